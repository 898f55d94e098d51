import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResumeTest {

    @Test
    public void theHostResumingTheMidletSendsARunningLevelToThePauseMenu() throws Exception {
        Phone.toMainMenu();
        Phone.toLevel(0);
        Phone.midlet.pauseApp();
        Phone.midlet.startApp();
        Phone.frames(1);
        assertEquals(8, Phone.screen());
        Phone.fire();
        assertEquals(10, Phone.screen());
    }
}
