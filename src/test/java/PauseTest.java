/*
 * Pauses a running level by the left soft key and by the on-screen button. Resuming must keep the
 * clock and the same tile objects, Down then fire restarts level 0 at its intro, and Up then fire
 * leaves for the main menu and clears the world's canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

    @Test
    public void pauseByKeyOrButtonThenContinueAsItWasRestartOrMainMenu() throws Exception {
        Phone.toMainMenu();
        Phone.toLevel(0);
        TouchInput tile = GameWorld.getTile(0, 0);
        Phone.softLeft();
        assertEquals(8, Phone.screen());
        // Over a second passes while paused, yet one play frame later the time must equal this
        // reading.
        int time = ResourceBank.getTime();
        Thread.sleep(1100);
        Phone.fire();
        assertEquals(10, Phone.screen());
        Phone.frames(1);
        assertEquals(time, ResourceBank.getTime());
        assertSame(tile, GameWorld.getTile(0, 0));

        // The button's rectangle is read as x, y first; a tap five pixels inside must pause.
        int[] button = TouchInput.getButtonRect();
        Phone.tap(button[0] + 5, button[1] + 5);
        assertEquals(8, Phone.screen());
        Phone.down();
        Phone.fire();
        assertTrue(Phone.until(15, 2000));
        assertEquals(0, ResourceBank.getLevel());

        Phone.softRight();
        Phone.frames(30);
        Phone.fire();
        Phone.frames(1);
        assertEquals(10, Phone.screen());
        Phone.softLeft();
        Phone.up();
        Phone.fire();
        assertEquals(4, Phone.screen());
        assertNull(GameWorld.getGameCanvas());
    }
}
