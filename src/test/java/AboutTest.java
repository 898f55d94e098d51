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
        Phone.softRight();
        assertEquals(4, Phone.screen());
    }
}
