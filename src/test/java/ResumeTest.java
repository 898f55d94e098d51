/*
 * Pausing and restarting the MIDlet during play opens screen 8, and fire returns to play. On the
 * results and intro screens, the same screen stays and the centre of the offscreen buffer is drawn
 * the same.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ResumeTest {

    @Test
    public void theHostResumingTheMidletPausesARunningLevelAndDrawsTheResultsAndTheIntroAgain() throws Exception {
        Phone.toMainMenu();
        Phone.toLevel(0);
        Phone.midlet.pauseApp();
        Phone.midlet.startApp();
        Phone.frames(1);
        assertEquals(8, Phone.screen());
        Phone.fire();
        assertEquals(10, Phone.screen());

        // The results card, and then the level intro, are drawn again after a resume.
        Phone.board(0, "11");
        Phone.fire();
        assertTrue(Phone.until(14, 3000));
        drawnAgainAfterAResume(14);
        Phone.fire();
        assertTrue(Phone.until(15, 3000));
        Phone.frames(2);
        drawnAgainAfterAResume(15);
    }

    /**
     * A non-black pixel is required first, so a blank buffer cannot pass; after the resume and two
     * frames, the screen and colour must match.
     */
    private static void drawnAgainAfterAResume(int screen) throws Exception {
        int shown = centrePixel();
        assertTrue(shown != 0);
        Phone.midlet.pauseApp();
        Phone.midlet.startApp();
        Phone.frames(2);
        assertEquals(screen, Phone.screen());
        assertEquals(shown, centrePixel());
    }

    /** The colour of the middle of the offscreen buffer, without its alpha. */
    private static int centrePixel() throws Exception {
        // offscreen belongs to BaseCanvas, and (88, 104) is the middle of the 176x208 screen.
        Field field = BaseCanvas.class.getDeclaredField("offscreen");
        field.setAccessible(true);
        int[] pixel = new int[1];
        ((Image) field.get(Phone.canvas)).getRGB(pixel, 0, 1, 88, 104, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }
}
