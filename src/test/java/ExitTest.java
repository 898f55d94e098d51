/*
 * Checks the exit question opened from the main menu's wrapped-to item: the first fire on screen
 * 13 returns to screen 4, and Down then fire makes the screen id -1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExitTest {

    @Test
    public void noGoesBackAndYesEndsTheMidlet() throws Exception {
        Phone.toMainMenu();
        Phone.up();
        Phone.fire();
        assertEquals(13, Phone.screen());
        assertEquals("Exit the game?", TextRenderer.getText(27));
        Phone.fire();
        assertEquals(4, Phone.screen());
        Phone.up();
        Phone.fire();
        Phone.down();
        Phone.fire();
        assertEquals(-1, Phone.screen());
    }
}
