/*
 * Drives the phone from the main menu into screen 11, checks that its message is language text 22
 * wrapped as the scroll area wraps it, then taps the back soft button and expects screen 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class AboutTest {

    @Test
    public void aboutShowsItsTextInThePanelAndGoesBack() throws Exception {
        Phone.toMainMenu();
        Phone.down();
        Phone.fire();
        Phone.up();
        Phone.fire();
        assertEquals(11, Phone.screen());
        assertEquals(TextRenderer.formatText(TextRenderer.getText(22)), Phone.field("messageText"));
        assertNotNull(MenuScreen.itemPanels[0]);
        // A tap on the back soft button works as the right soft key.
        int[] back = GameCanvas.mapSprites[2].getBounds();
        Phone.tap(back[0] + 2, back[1] + 2);
        // The tap is only handled on the next frame, so one frame must pass before the screen is
        // read.
        Phone.frames(1);
        assertEquals(4, Phone.screen());
    }
}
