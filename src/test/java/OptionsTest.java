/*
 * Fire on the first option flips sound on and then off without leaving screen 6. The third option
 * opens screen 7, and the right soft key returns to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest {

    @Test
    public void soundTogglesInPlaceAndTheItemsOpenTheirScreens() throws Exception {
        Phone.toMainMenu();
        Phone.down();
        Phone.fire();
        assertEquals(6, Phone.screen());
        Phone.fire();
        assertTrue(BaseCanvas.isSoundEnabled());
        assertEquals(6, Phone.screen());
        Phone.fire();
        assertFalse(BaseCanvas.isSoundEnabled());
        Phone.down();
        Phone.down();
        Phone.fire();
        assertEquals(7, Phone.screen());
        Phone.softRight();
        assertEquals(4, Phone.screen());
        // Reopens Options with Down and fire, then Up moves to the item that opens screen 11.
        Phone.down();
        Phone.fire();
        Phone.up();
        Phone.fire();
        assertEquals(11, Phone.screen());
        Phone.softRight();
        assertEquals(4, Phone.screen());
    }
}
