/*
 * Opens help through Options and turns pages with Right until the position stops changing, keeping
 * each distinct wrapped text. Then Left and taps on the right and left of the screen must move
 * forward and back.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class HelpTest {

    /**
     * Folds the text index and the page index into one number, for example text 4, page 2 gives
     * 402, so one compare sees a change of either.
     */
    private static int page() throws Exception {
        return ((Integer) Phone.field("helpTextIndex")).intValue() * 100 + ((Integer) Phone.field("pageIndex")).intValue();
    }

    @Test
    public void sixteenPagesOfTextsWithTheirIconsTurnedByKeysAndTaps() throws Exception {
        Phone.toMainMenu();
        Phone.down();
        Phone.fire();
        Phone.down();
        Phone.down();
        Phone.fire();
        assertEquals(7, Phone.screen());
        int[] order = (int[]) Phone.field("helpTexts");
        // A pointer device: the touch controls come first.
        assertEquals(30, order[0]);
        assertEquals(16, order.length);
        Vector texts = new Vector();
        int last = -1;
        // Right on the very last page leaves the position unchanged, which is what ends this loop.
        while (page() != last) {
            last = page();
            String shown = (String) Phone.field("wrappedText");
            if (!texts.contains(shown)) {
                texts.addElement(shown);
            }
            // Text index 4 is checked to show exactly one icon row, id 9.
            if (last / 100 == 4) {
                assertArrayEquals(new int[] { 9 }, (int[]) Phone.field("rowIds"));
            }
            Phone.right();
        }
        assertEquals(15, last / 100);
        assertEquals(16, texts.size());
        Phone.left();
        assertTrue(page() < last);
        Phone.tap(150, 50);
        assertEquals(last, page());
        Phone.tap(20, 50);
        assertTrue(page() < last);
    }
}
