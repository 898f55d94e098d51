import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * The game on MicroEmulator's default device, in this process and without a window: the canvas
 * is shown and its frames are run by the test, one step at a time.
 */
public class Phone {

    static GameMIDlet midlet;
    static GameCanvas canvas;
    private static boolean deviceReady;

    /** A new MIDlet owning a new canvas, shown, with onStart run; the record store lives in memory. */
    static GameCanvas start() throws Exception {
        // The emulator device is set up once per process and reused by later starts.
        if (!deviceReady) {
            Headless headless = new Headless();
            // Headless keeps its Common emulator private; reflection reaches it to pass the
            // in-memory record store argument.
            Field field = Headless.class.getDeclaredField("emulator");
            field.setAccessible(true);
            List<String> args = new ArrayList<String>();
            args.add("--rms");
            args.add("memory");
            ((Common) field.get(headless)).initParams(args,
                    new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                    J2SEDevice.class);
            deviceReady = true;
        }
        midlet = new GameMIDlet();
        UiConstants.display = Display.getDisplay(midlet);
        canvas = new GameCanvas(midlet, UiConstants.display);
        // The canvas goes into the MIDlet's private field, so the MIDlet holds the same canvas the
        // test steps.
        Field owned = GameMIDlet.class.getDeclaredField("canvas");
        owned.setAccessible(true);
        owned.set(midlet, canvas);
        UiConstants.display.setCurrent(canvas);
        canvas.onStart();
        return canvas;
    }

    /**
     * screenId is static, so it reads the current screen whatever canvas is shown.
     */
    static int screen() {
        return BaseCanvas.screenId;
    }

    /**
     * Frames run back to back with no delay; screens that wait on the clock need until instead.
     */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.step();
        }
    }

    /**
     * Runs frames, 33 ms apart, until the screen shows, and one more to start it; false if it did
     * not show within the time.
     */
    static boolean until(int screen, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // The 33 ms sleep lets time-based screens advance; the wall-clock limit ends the wait if
        // the screen never shows.
        while (screen() != screen && System.currentTimeMillis() < end) {
            canvas.step();
            Thread.sleep(33);
        }
        if (screen() == screen) {
            canvas.step();
        }
        return screen() == screen;
    }

    /** Presses and releases a key, then runs two frames. */
    static void key(int keyCode) {
        // Release follows press at once, so the canvas sees one whole key stroke before the frames
        // run.
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        frames(2);
    }

    static void fire() {
        key(canvas.getKeyCode(Canvas.FIRE));
    }

    static void up() {
        key(canvas.getKeyCode(Canvas.UP));
    }

    static void down() {
        key(canvas.getKeyCode(Canvas.DOWN));
    }

    static void left() {
        key(canvas.getKeyCode(Canvas.LEFT));
    }

    static void right() {
        key(canvas.getKeyCode(Canvas.RIGHT));
    }

    static void softLeft() {
        // Left soft key code as the canvas takes it; -7 is the right one.
        key(-6);
    }

    static void softRight() {
        key(-7);
    }

    /** From the start to the main menu: English, sound off, any key on the picture. */
    static void toMainMenu() throws Exception {
        start();
        assertTrue(until(1, 8000));
        // Fire takes each first choice: the first language, no sound, then any key on the picture.
        fire();
        assertTrue(until(2, 2000));
        fire();
        assertTrue(until(3, 2000));
        fire();
        assertTrue(until(4, 1000));
    }

    /** From the main menu to the first frame of a level's play, through the gallery and intro. */
    static void toLevel(int slot) throws Exception {
        fire();
        assertEquals(12, screen());
        // One frame runs the gallery before its cursor is moved slot times to the right.
        frames(1);
        for (int i = 0; i < slot; i++) {
            right();
        }
        fire();
        assertTrue(until(15, 2000));
        frames(1);
        softRight();
        // If the load outlasts the wait, 30 more frames finish it and fire starts play.
        assertTrue(until(10, 2000) || loadedAndPressed());
        frames(1);
    }

    private static boolean loadedAndPressed() throws Exception {
        frames(30);
        fire();
        return until(10, 1000);
    }

    /**
     * Puts a board of the given goal in place of the level's and plays it: rows from top to
     * bottom, one digit a cell (0 empty).
     */
    static void board(int goal, String... rows) {
        // The level's resources and tile size are loaded first; the board then replaces its size,
        // goal and grid.
        ResourceBank.loadLevelPart(0);
        ResourceBank.loadFrames(3);
        GameWorld.loadTileSize();
        GameWorld.init(canvas);
        ResourceBank.columns = rows[0].length();
        ResourceBank.rows = rows.length;
        ResourceBank.goal = goal;
        // Indexed [column][row], sized by the first row: a longer later row goes out of range, a
        // shorter one leaves empty cells.
        TouchInput[][] grid = new TouchInput[ResourceBank.columns][ResourceBank.rows];
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                // '0' gives 0, an empty cell; the colour is also the tile's animation index.
                int colour = rows[y].charAt(x) - '0';
                if (colour > 0) {
                    TouchInput t = new TouchInput(colour);
                    t.setFrames(ResourceBank.frames[3]);
                    t.setAnimation(colour);
                    t.column = x;
                    t.row = y;
                    // Each tile sits at its cell's pixel, e.g. cell (1,2) at (tileWidth, 2 *
                    // tileHeight).
                    t.setPosition(x * GameWorld.getTileWidth(), y * GameWorld.getTileHeight());
                    grid[x][y] = t;
                }
            }
        }
        // Origin 0,0 makes tile positions screen positions, which playToTheEnd taps.
        ResourceBank.boardX = 0;
        ResourceBank.boardY = 0;
        GameWorld.setMap(grid, 0, 0);
        TouchInput.init(0);
        ResourceBank.loadLevelPart(9);
    }

    /** A tile that has a tile of its colour to its right or below it; null if none. */
    static TouchInput tileOfAGroup() {
        for (int x = 0; x < ResourceBank.columns; x++) {
            for (int y = 0; y < ResourceBank.rows; y++) {
                TouchInput t = GameWorld.getTile(x, y);
                // Looks one cell past the edge, so getTile must give null outside the board.
                TouchInput right = GameWorld.getTile(x + 1, y);
                TouchInput below = GameWorld.getTile(x, y + 1);
                // Checking only right and below still finds every group of two or more, as each
                // has such a pair.
                if (t != null && ((right != null && right.colour == t.colour) || (below != null && below.colour == t.colour))) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Taps groups until the level ends and the results open. */
    static void playToTheEnd() throws Exception {
        TouchInput t;
        // Stops when play leaves screen 10 or no group is left.
        while (screen() == 10 && (t = tileOfAGroup()) != null) {
            // +5 lands inside the tile; 40 frames let falls and slides end before the next search.
            tap(t.posX + 5, t.posY + 5);
            frames(40);
        }
        assertTrue(until(14, 3000));
    }

    /** A private static field of GameCanvas. */
    static Object field(String name) throws Exception {
        return field(GameCanvas.class, name);
    }

    /**
     * Reads with a null receiver, so it works only for static fields.
     */
    static Object field(Class owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Taps a point of the 176x208 screen, then runs three frames. */
    static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
        frames(3);
    }
}
