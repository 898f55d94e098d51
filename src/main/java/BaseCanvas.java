import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas that runs the frame loop: onStart once, onRender every frame, onUpdate when the canvas is
 * shown again and onStop at the end. It owns the offscreen buffer, the key slots, the pointer
 * states and the reads of the packed resource data.
 */
public abstract class BaseCanvas extends Canvas implements Runnable {

    /** Screen shown by the game; -1 ends the frame loop and the MIDlet. */
    public static int screenId;
    /** Graphics of the offscreen image that is painted to the canvas every frame. */
    public static Graphics buffer;
    /** The canvas that receives the keys. */
    public static BaseCanvas keyHandler;
    /** Place of the last pointer press. */
    public static int pointerX;
    public static int pointerY;

    private static int screenWidth = 176;
    private static int screenHeight = 208;
    private static int frameTime = 33;
    private static int idleDelay = 1000;
    private static boolean soundEnabled;

    // Key slots: pressed since the last frame (pending), pressed in this frame (triggered), down.
    private static final boolean[] pendingKeys = new boolean[20];
    private static final boolean[] triggeredKeys = new boolean[20];
    private static final boolean[] heldKeys = new boolean[20];
    private static final Hashtable keyMappings = new Hashtable();

    // Pointer events: the pending ones become this frame's at the start of the frame.
    private static boolean pendingPress;
    private static boolean pendingRelease;
    private static boolean pressed;
    private static boolean released;
    private static int pendingPressX;
    private static int pendingPressY;
    private static int pendingReleaseX;
    private static int pendingReleaseY;
    private static int releaseX;
    private static int releaseY;
    private static int currentX = -1;
    private static int currentY = -1;

    // Resource data being read, and the resource files kept in memory.
    private static DataInputStream data;
    private static int dataPosition;
    private static final Hashtable resourceFiles = new Hashtable();

    private final MIDlet midlet;
    private Image offscreen;
    private volatile boolean running;
    private volatile boolean resumed;

    /**
     * The buffer size is read here, so setScreenWidth and setScreenHeight apply only to canvases
     * made after them. The newest canvas receives the keys.
     */
    public BaseCanvas(Object main, Object display) {
        midlet = (MIDlet) main;
        setFullScreenMode(true);
        offscreen = Image.createImage(screenWidth, screenHeight);
        buffer = offscreen.getGraphics();
        keyHandler = this;
    }

    public static void setScreenWidth(int width) {
        screenWidth = width;
    }

    public static void setScreenHeight(int height) {
        screenHeight = height;
    }

    public static void setFrameRate(int fps) {
        // Whole milliseconds: 30 fps gives 33 ms, and 0 fps throws ArithmeticException.
        frameTime = 1000 / fps;
    }

    /**
     * Sets the delay between two passes of the loop while the canvas is hidden.
     */
    public static void setIdleDelay(int ms) {
        idleDelay = ms;
    }

    /** Starts the frame loop in its own thread. */
    public void start() {
        running = true;
        new Thread(this).start();
    }

    /** Ends the frame loop; onStop runs in the loop's thread. */
    public void stop() {
        running = false;
    }

    public void run() {
        onStart();
        while (running && screenId != -1) {
            long begin = System.currentTimeMillis();
            long delay = idleDelay;
            // A hidden canvas does no frame and waits idleDelay.
            if (TextRenderer.isDisplayed(this)) {
                step();
                // The rest of the frame: with 33 ms frames and a 20 ms step it sleeps 13 ms. An
                // overrun gives a negative delay, raised to 1 ms below.
                delay = frameTime - (System.currentTimeMillis() - begin);
            }
            try {
                Thread.sleep(Math.max(1, delay));
            } catch (InterruptedException e) {
            }
        }
        onStop();
        // running is still true only when screenId -1 ended the loop. After stop it is false, and
        // the MIDlet is not told to end again.
        if (running) {
            midlet.notifyDestroyed();
        }
    }

    /**
     * One frame: the input that came in since the last frame becomes this frame's, the resume runs
     * if the canvas was shown again, then onRender, and the buffer goes to the screen.
     */
    public void step() {
        // keyMappings is the one lock shared with the key and pointer callbacks, so no press falls
        // between the copy and the clear.
        synchronized (keyMappings) {
            for (int i = 0; i < pendingKeys.length; i++) {
                triggeredKeys[i] = pendingKeys[i];
                pendingKeys[i] = false;
            }
            // A release that came with a press is this frame's only in the next one, so a tap
            // is a press in one frame and a release in the next.
            pressed = pendingPress;
            released = pendingRelease && !pendingPress;
            pendingRelease = pendingRelease && pendingPress;
            pendingPress = false;
            // Copied every frame, so pointerX and pointerY keep the last press place until a new
            // press comes.
            pointerX = pendingPressX;
            pointerY = pendingPressY;
            releaseX = pendingReleaseX;
            releaseY = pendingReleaseY;
        }
        if (resumed) {
            resumed = false;
            onUpdate();
        }
        onRender();
        repaint();
        serviceRepaints();
    }

    public void onStart() {
    }

    public abstract void onRender();

    public void onUpdate() {
    }

    public void onStop() {
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        // Only the strip below the buffer is blacked out; the buffer covers the rest from the
        // top-left corner.
        g.fillRect(0, screenHeight, getWidth(), getHeight() - screenHeight);
        g.drawImage(offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /** The resume: onUpdate runs at the start of the next frame. */
    public void showNotify() {
        resumed = true;
    }

    /** Keys released while the canvas is hidden never arrive, so none is kept down. */
    public void hideNotify() {
        clearKeyStates();
        clearPointerStates();
    }

    // ---- keys ----

    public static void initKeyMappings() {
        keyMappings.clear();
    }

    /**
     * Maps a device key code (or game action) to a key slot; a repeatable key triggers again on
     * every key repeat.
     */
    public static void setKeyMapping(boolean repeatable, int keyCode, int slot) {
        // A key code mapped again replaces its old mapping. slot must be below 20, the size of the
        // key arrays.
        keyMappings.put(new Integer(keyCode), new int[] { slot, repeatable ? 1 : 0 });
    }

    /** Keys without a mapping go to slot 0, which only isAnyKeyPressed reads. */
    private static int[] mappingOf(int keyCode) {
        int[] mapping = (int[]) keyMappings.get(new Integer(keyCode));
        return (mapping != null) ? mapping : new int[] { 0, 0 };
    }

    public void keyPressed(int keyCode) {
        int slot = mappingOf(keyCode)[0];
        synchronized (keyMappings) {
            // Seen as triggered only from the next frame's step.
            pendingKeys[slot] = true;
            heldKeys[slot] = true;
        }
    }

    public void keyRepeated(int keyCode) {
        int[] mapping = mappingOf(keyCode);
        if (mapping[1] != 0) {
            pendingKeys[mapping[0]] = true;
        }
    }

    public void keyReleased(int keyCode) {
        // Only held is cleared, so a press and a release between two frames still trigger once.
        heldKeys[mappingOf(keyCode)[0]] = false;
    }

    public static void clearKeyStates() {
        synchronized (keyMappings) {
            for (int i = 0; i < heldKeys.length; i++) {
                pendingKeys[i] = false;
                triggeredKeys[i] = false;
                heldKeys[i] = false;
            }
        }
    }

    /** A press of the slot in this frame. */
    public static boolean isKeyTriggered(int slot) {
        return triggeredKeys[slot];
    }

    /** The slot's key is still down. */
    public static boolean isKeyHeld(int slot) {
        return heldKeys[slot];
    }

    /**
     * Slots 1 to 5 are read as up, down, left, right and fire; setKeyMapping has to use the same
     * numbers.
     */
    public static boolean isUpPressed() {
        return triggeredKeys[1];
    }

    public static boolean isDownPressed() {
        return triggeredKeys[2];
    }

    public static boolean isLeftPressed() {
        return triggeredKeys[3];
    }

    public static boolean isRightPressed() {
        return triggeredKeys[4];
    }

    public static boolean isFirePressed() {
        return triggeredKeys[5];
    }

    /** The left soft key (select) or a tap anywhere. */
    public static boolean isConfirmPressed() {
        // The pointer counts on release, not on press, and a tap's release comes one frame after
        // its press.
        return triggeredKeys[18] || released;
    }

    /** Any key, or a tap. */
    public static boolean isAnyKeyPressed() {
        for (int i = 0; i < triggeredKeys.length; i++) {
            if (triggeredKeys[i]) {
                return true;
            }
        }
        return released;
    }

    // ---- pointer ----

    protected void pointerPressed(int x, int y) {
        synchronized (keyMappings) {
            pendingPress = true;
            pendingPressX = x;
            pendingPressY = y;
            currentX = x;
            currentY = y;
        }
    }

    protected void pointerDragged(int x, int y) {
        currentX = x;
        currentY = y;
    }

    protected void pointerReleased(int x, int y) {
        synchronized (keyMappings) {
            pendingRelease = true;
            pendingReleaseX = x;
            pendingReleaseY = y;
            currentX = x;
            currentY = y;
        }
    }

    public static void clearPointerStates() {
        synchronized (keyMappings) {
            pressed = false;
            released = false;
            pendingPress = false;
            pendingRelease = false;
        }
    }

    /** The pointer was pressed inside the box in this frame. */
    public static boolean pointerPressedIn(int x, int y, int w, int h) {
        return pressed && isInside(pointerX, pointerY, x, y, x + w, y + h);
    }

    /** The pointer was released inside the box in this frame. */
    public static boolean pointerReleasedIn(int x, int y, int w, int h) {
        return released && isInside(releaseX, releaseY, x, y, x + w, y + h);
    }

    /** The pointer is now inside the box. */
    public static boolean pointerInside(int x, int y, int w, int h) {
        // currentX and currentY start at -1, so before any pointer event no box at or right of 0
        // holds the pointer.
        return isInside(currentX, currentY, x, y, x + w, y + h);
    }

    public static boolean isInside(int px, int py, int x0, int y0, int x1, int y1) {
        // Half-open box: a box at 10 with width 20 holds 10 to 29.
        return px >= x0 && px < x1 && py >= y0 && py < y1;
    }

    // ---- sound flag ----

    public static void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static void debugAssert(boolean condition, String message) {
        if (!condition) {
            System.err.println("Assertion failed: " + message);
        }
    }

    // ---- resource data: a pack is an entry count, the entries' offsets, then the entries ----

    /** Reads a whole resource file and keeps it in memory for the next openData. */
    public static byte[] loadResourceFile(String name) throws IOException {
        byte[] file = readResource(name);
        // Kept by name until replaced; openData reads this copy before the class resource.
        resourceFiles.put(name, file);
        return file;
    }

    /** The bytes of a resource file. */
    static byte[] readResource(String name) throws IOException {
        InputStream in = BaseCanvas.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException("Missing resource " + name);
        }
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        // read returns -1 at the end, which stops the loop. An empty resource gives an empty
        // array.
        while ((n = in.read(chunk)) > 0) {
            file.write(chunk, 0, n);
        }
        in.close();
        return file.toByteArray();
    }

    public static void openData(String name) {
        byte[] file = (byte[]) resourceFiles.get(name);
        InputStream in = (file != null) ? new ByteArrayInputStream(file) : BaseCanvas.class.getResourceAsStream(name);
        if (in == null) {
            throw new RuntimeException("Missing resource " + name);
        }
        data = new DataInputStream(in);
        dataPosition = 0;
    }

    /** Positions the open data at the start of entry key. */
    public static void setDataKey(int key) {
        // Reads from the current position, so it must come right after openData. Offsets count
        // from the start of the data: for key 1 it reads the count and two offsets (12 bytes), and
        // an offset of 40 skips 28 more.
        int count = readInt();
        if (key < 0 || key >= count) {
            throw new RuntimeException("No entry " + key);
        }
        int offset = 0;
        for (int i = 0; i <= key; i++) {
            offset = readInt();
        }
        skip(offset - dataPosition);
    }

    private static void skip(int n) {
        try {
            data.skipBytes(n);
            dataPosition += n;
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public static int readInt() {
        try {
            // dataPosition counts the bytes read since openData; setDataKey subtracts it from an
            // entry's offset.
            dataPosition += 4;
            return data.readInt();
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public static byte[] readBytes(int length) {
        byte[] bytes = new byte[length];
        try {
            data.readFully(bytes);
            dataPosition += length;
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        return bytes;
    }

    public static void closeData() {
        try {
            data.close();
        } catch (IOException e) {
        }
        data = null;
    }

    // ---- save buffer: little-endian ints ----

    public static void writeInt(byte[] buffer, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            // Least significant byte first: 0x01020304 is written as 04 03 02 01.
            buffer[offset + i] = (byte) (value >> (8 * i));
        }
    }

    public static int readInt(byte[] buffer, int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // & 0xFF drops the sign a byte gets when widened; without it a byte of 0x80 would set
            // all the upper bits.
            value |= (buffer[offset + i] & 0xFF) << (8 * i);
        }
        return value;
    }

    public static byte readByte(byte[] buffer, int offset) {
        return buffer[offset];
    }
}
