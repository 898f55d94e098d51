import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen element built from a short[]: resource id, x, y, then the frame to show, or for id 100
 * (a colour box) its width and height. Ids above 100 are single images; lower ids are frame sets,
 * and a picture of set 5 also becomes the shared background. It is drawn only when flag 256 is
 * set, never while flag 64 is set.
 */
public class Sprite {

    /** The picture behind the current screen. */
    public static Image background;

    private static final int PICTURES = 5;

    public Frame frames;
    public Image image;
    public short x;
    public short y;
    public short baseX;
    public short baseY;

    private final int id;
    /**
     * Flag 256 starts set, so a new sprite is drawn on its first draw call.
     */
    private int flags = 256;
    private int color;
    private int width;
    private int height;
    private final AnimationState animation = new AnimationState();
    private final int[] bounds = new int[4];

    public Sprite(short[] def) {
        id = def[0];
        x = baseX = def[1];
        y = baseY = def[2];
        // A colour box loads no frames and has no image. Its size comes from def[3] and def[4],
        // which must be present.
        if (id == 100) {
            width = def[3];
            height = def[4];
            return;
        }
        ResourceBank.loadFrames(id);
        if (id > 100) {
            // Ids above 100 use only the image of their frame set.
            image = ResourceBank.frames[id].image;
            return;
        }
        frames = ResourceBank.frames[id];
        // def[3] is optional. Without it the sprite shows no frame (-1).
        animation.show((def.length > 3) ? def[3] : -1);
        // Only the first picture sprite paints the shared background. Later ones keep the existing
        // background until it is set back to null.
        if (id == PICTURES && background == null) {
            background = Image.createImage(176, 208);
            frames.drawFrame(background.getGraphics(), animation.frame, 0, 0, 0);
        }
    }

    public void setPosition(int x, int y) {
        this.x = (short) x;
        this.y = (short) y;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setFlags(int flag) {
        flags |= flag;
    }

    public void clearFlags(int flag) {
        flags &= ~flag;
    }

    public boolean hasFlags(int flag) {
        return (flags & flag) != 0;
    }

    /** Shows frame n (-1 none). */
    public void setAnimation(int n) {
        animation.show(n);
    }

    /** Plays an animation loops times (-1 forever); the one already playing goes on. */
    public void setAnimation(int anim, int loops) {
        // Asking again for the animation already playing does not restart it or reset its loop
        // count.
        if (animation.playing && animation.animation == anim) {
            return;
        }
        animation.play(frames, anim, loops);
    }

    public boolean isPlaying() {
        return animation.playing;
    }

    public boolean isAnimationDone() {
        return !animation.playing;
    }

    public int getCurrentFrame() {
        return animation.frame;
    }

    /** Moves the animation on; a new frame must be drawn again. */
    public void update() {
        int frame = animation.frame;
        animation.update(frames);
        if (frame != animation.frame) {
            // A changed frame marks the sprite for drawing again. An unchanged one stays skipped
            // by draw.
            flags |= 256;
        }
    }

    /** left, top, right and bottom. */
    public int[] getBounds() {
        if (frames != null) {
            // While no frame is shown (-1), the bounds are those of frame 0.
            frames.getRect(bounds, Math.max(0, animation.frame), 0, x, y, 0);
        } else {
            int w = (image != null) ? image.getWidth() : width;
            int h = (image != null) ? image.getHeight() : height;
            bounds[0] = x;
            bounds[1] = y;
            bounds[2] = x + w;
            bounds[3] = y + h;
        }
        return bounds;
    }

    public void draw(Graphics g, int ox, int oy) {
        // Flag 64 hides the sprite whatever else is set. Without flag 256 there is nothing new to
        // draw.
        if ((flags & 64) != 0 || (flags & 256) == 0) {
            return;
        }
        // Drawing clears flag 256, so the sprite is drawn once until update or setFlags(256) marks
        // it again.
        flags &= ~256;
        if (frames != null) {
            frames.drawFrame(g, animation.frame, x + ox, y + oy, 0);
        } else if (image != null) {
            g.drawImage(image, x + ox, y + oy, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(color);
            g.fillRect(x + ox, y + oy, width, height);
        }
    }
}
