/*
 * Builds the game canvas on the first start, shows it and starts its frame loop; later starts,
 * pauses and destroys go on to the canvas's showNotify, hideNotify and stop.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game canvas and starts its frame loop.
 */
public class GameMIDlet extends MIDlet {

    private GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            UiConstants.display = Display.getDisplay(this);
            canvas = new GameCanvas(this, UiConstants.display);
            UiConstants.display.setCurrent(canvas);
            canvas.start();
        } else {
            canvas.showNotify();
        }
    }

    protected void pauseApp() {
        canvas.hideNotify();
    }

    protected void destroyApp(boolean unconditional) {
        // The loop thread then leaves its loop, runs onStop and skips notifyDestroyed, since
        // running is false.
        canvas.stop();
    }
}
