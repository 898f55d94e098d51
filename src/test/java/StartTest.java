/*
 * Starts the game fresh and checks its start-up screens: screen 0 on the first frame, screen 9 no
 * sooner than three seconds in, then screen 1, where moving down selects item 1 and text 4 reads
 * English.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashForThreeSecondsThenLoadingThenTheLanguageMenuOnAFirstRun() throws Exception {
        Phone.start();
        long begin = System.currentTimeMillis();
        Phone.frames(1);
        assertEquals(0, Phone.screen());
        assertTrue(Phone.until(9, 5000));
        assertTrue(System.currentTimeMillis() - begin >= 3000);
        assertTrue(Phone.until(1, 3000));
        Phone.down();
        assertEquals(1, MenuScreen.selectedIndex);
        assertEquals("English", TextRenderer.getText(4));
    }
}
