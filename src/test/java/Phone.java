import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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

    /** A new MIDlet and canvas, shown, with onStart run; the record store lives in memory. */
    static GameCanvas start() throws Exception {
        if (!deviceReady) {
            Headless headless = new Headless();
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
        UiConstants.display.setCurrent(canvas);
        canvas.onStart();
        return canvas;
    }

    static int screen() {
        return BaseCanvas.screenId;
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.step();
        }
    }

    /** Runs frames, 33 ms apart, until the screen shows; false if it did not within the time. */
    static boolean until(int screen, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (screen() != screen && System.currentTimeMillis() < end) {
            canvas.step();
            Thread.sleep(33);
        }
        return screen() == screen;
    }

    /** Presses and releases a key, then runs two frames. */
    static void key(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        frames(2);
    }

    /** Taps a point of the 176x208 screen, then runs three frames. */
    static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
        frames(3);
    }
}
