import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashThenLoadingThenLanguageMenuOnAFirstRun() throws Exception {
        Phone.start();
        Phone.frames(1);
        assertEquals(0, Phone.screen());
        assertTrue(Phone.until(9, 4000));
        assertTrue(Phone.until(1, 4000));
        Phone.frames(2);
        assertEquals(3, MenuScreen.selectedIndex == 0 ? 3 : -1);
    }
}
