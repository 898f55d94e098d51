/*
 * Up from the first item wraps to index 2 and Down wraps back to 0, so the menu has three items. A
 * stray tap is ignored, while the left soft key and a tap inside an item's bounds open their
 * screens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MenusTest {

    @Test
    public void mainMenuWrapsAndOpensItsItemsByKeysAndTaps() throws Exception {
        Phone.toMainMenu();
        assertFalse(BaseCanvas.isSoundEnabled());
        Phone.up();
        assertEquals(2, MenuScreen.selectedIndex);
        Phone.down();
        assertEquals(0, MenuScreen.selectedIndex);
        // A tap outside every item changes nothing.
        Phone.tap(2, 2);
        assertEquals(4, Phone.screen());
        assertEquals(0, MenuScreen.selectedIndex);
        Phone.up();
        Phone.softLeft();
        assertEquals(13, Phone.screen());
        Phone.fire();
        assertEquals(4, Phone.screen());
        // Bounds of the second item's sprite; a tap two pixels inside its top-left corner must
        // open screen 6.
        int[] options = ((Sprite[]) Phone.field(MenuScreen.class, "items"))[1].getBounds();
        Phone.tap(options[0] + 2, options[1] + 2);
        assertEquals(6, Phone.screen());
        Phone.softRight();
        assertEquals(4, Phone.screen());
        Phone.fire();
        assertEquals(12, Phone.screen());
    }
}
