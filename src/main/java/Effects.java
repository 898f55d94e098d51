import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * An animated object drawn from a frame set at (posX, posY) into the canvas buffer; statically,
 * the sound effects and their channels.
 */
public class Effects {

    public int posX;
    public int posY;
    protected Frame frameSet;
    protected AnimationState animation = new AnimationState();
    protected int transform;
    protected boolean hidden;
    protected int width;
    protected int height;

    public void resetState() {
        posX = 0;
        posY = 0;
        frameSet = null;
        animation.reset();
        transform = 0;
        hidden = false;
        width = 0;
        height = 0;
    }

    public Frame getFrameSet() {
        return frameSet;
    }

    public void setFrames(Frame frames) {
        frameSet = frames;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getCurrentFrame() {
        return animation.frame;
    }

    public int getTransform() {
        return transform;
    }

    /** Plays the frame set's animation over and over. */
    public void setAnimation(int anim) {
        // -1 loops never reach 0, so it never stops. An animation the frame set lacks leaves frame
        // -1, which draws nothing.
        animation.play(frameSet, anim, -1);
    }

    public void updateFrame() {
        animation.update(frameSet);
    }

    public void paintContent() {
        if (!hidden && frameSet != null) {
            frameSet.drawFrame(BaseCanvas.buffer, getCurrentFrame(), posX, posY, transform);
        }
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    /**
     * Draws a box from (x0, y0) to (x1, y1) out of nine frames: the centre repeated over the inside,
     * the four corners, and the top, left, right and bottom edges repeated along the sides.
     */
    public static void drawPanel(Graphics g, Frame set, int x0, int y0, int x1, int y1, int centre,
            int topLeft, int top, int topRight, int left, int right, int bottomLeft, int bottom,
            int bottomRight) {
        // Every corner and edge takes the size of topLeft: with 8 by 8 corners and a box 0 to 40
        // wide, the centre fills 8 to 32.
        int cw = set.getWidth(topLeft);
        int ch = set.getHeight(topLeft);
        fill(g, set, centre, x0 + cw, y0 + ch, x1 - cw, y1 - ch);
        fill(g, set, top, x0 + cw, y0, x1 - cw, y0 + ch);
        fill(g, set, bottom, x0 + cw, y1 - ch, x1 - cw, y1);
        fill(g, set, left, x0, y0 + ch, x0 + cw, y1 - ch);
        fill(g, set, right, x1 - cw, y0 + ch, x1, y1 - ch);
        set.drawFrame(g, topLeft, x0, y0, 0);
        set.drawFrame(g, topRight, x1 - cw, y0, 0);
        set.drawFrame(g, bottomLeft, x0, y1 - ch, 0);
        set.drawFrame(g, bottomRight, x1 - cw, y1 - ch, 0);
    }

    private static void fill(Graphics g, Frame set, int frame, int x0, int y0, int x1, int y1) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // clipRect intersects with the clip already set, so the last tiles are cut at the box and
        // nothing draws outside the caller's clip.
        g.clipRect(x0, y0, x1 - x0, y1 - y0);
        for (int y = y0; y < y1; y += set.getHeight(frame)) {
            for (int x = x0; x < x1; x += set.getWidth(frame)) {
                set.drawFrame(g, frame, x, y, 0);
            }
        }
        // Back to the caller's clip, or later drawing would stay inside this box.
        g.setClip(cx, cy, cw, ch);
    }

    // ---- sounds: loaded into slots, played on channels ----

    private static Player[] sounds;
    private static String[] soundNames;
    private static int[] channelSound;
    private static int[] channelPriority;

    public static void allocateSounds(int count) {
        // Closes the old players before the arrays are replaced. There are as many channels as
        // sound slots.
        releaseAll();
        sounds = new Player[count];
        soundNames = new String[count];
        channelSound = new int[count];
        channelPriority = new int[count];
        for (int i = 0; i < count; i++) {
            channelSound[i] = -1;
        }
    }

    public static void loadSound(String resource, int slot) throws Exception {
        soundNames[slot] = resource;
        sounds[slot] = createPlayer(resource);
    }

    /** A player that has ended is closed by the host: its slot loads it again for the next play. */
    private static final PlayerListener ENDS = new PlayerListener() {
        // The end of playback, stop and close all free the slot; play then makes a new player from
        // soundNames.
        public void playerUpdate(Player player, String event, Object data) {
            if (END_OF_MEDIA.equals(event) || STOPPED.equals(event) || CLOSED.equals(event)) {
                for (int i = 0; sounds != null && i < sounds.length; i++) {
                    if (sounds[i] == player) {
                        sounds[i] = null;
                    }
                }
            }
        }
    };

    private static Player createPlayer(String resource) throws Exception {
        InputStream in = Effects.class.getResourceAsStream(resource);
        Player player = Manager.createPlayer(in, "audio/x-wav");
        player.addPlayerListener(ENDS);
        player.realize();
        player.prefetch();
        return player;
    }

    /**
     * Plays sound slot sound on a channel, unless sound is off or the channel plays a sound of a
     * higher priority. A released sound is loaded again.
     */
    public static void play(int channel, int sound, int priority, int volume, int loops) {
        if (!BaseCanvas.isSoundEnabled() || sounds == null || sound >= sounds.length) {
            return;
        }
        // An equal or higher priority takes over a playing channel; a lower one is dropped.
        if (isPlaying(channel) && priority < channelPriority[channel]) {
            return;
        }
        try {
            stopChannel(channel);
            if (sounds[sound] == null) {
                sounds[sound] = createPlayer(soundNames[sound]);
            }
            Player player = sounds[sound];
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume);
            }
            player.setLoopCount(loops);
            player.start();
            // Set only after start succeeds, so a failed play leaves the channel free.
            channelSound[channel] = sound;
            channelPriority[channel] = priority;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A sound started on the channel has not ended. */
    public static boolean isPlaying(int channel) {
        // A sound counts as playing until the listener nulls its slot's player. A channel with no
        // sound holds -1.
        return channelSound != null && channelSound[channel] >= 0 && sounds[channelSound[channel]] != null;
    }

    private static void stopChannel(int channel) throws Exception {
        if (isPlaying(channel)) {
            sounds[channelSound[channel]].stop();
        }
        // Freed even when its sound has already ended.
        channelSound[channel] = -1;
    }

    /** Frees the channels whose sound has ended. */
    public static void update() {
        if (channelSound == null) {
            return;
        }
        for (int i = 0; i < channelSound.length; i++) {
            if (!isPlaying(i)) {
                channelSound[i] = -1;
            }
        }
    }

    public static void stopAll() {
        if (channelSound == null) {
            return;
        }
        for (int i = 0; i < channelSound.length; i++) {
            try {
                stopChannel(i);
            } catch (Exception e) {
            }
        }
    }

    /** Closes every player; the slots keep their resource for the next play. */
    public static void releaseAll() {
        if (sounds == null) {
            return;
        }
        stopAll();
        for (int i = 0; i < sounds.length; i++) {
            if (sounds[i] != null) {
                sounds[i].close();
                sounds[i] = null;
            }
        }
    }
}
