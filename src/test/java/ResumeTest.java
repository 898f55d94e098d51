import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResumeTest {

    @Test
    public void showingTheCanvasAgainSendsARunningLevelToThePauseMenu() throws Exception {
        Phone.toMainMenu();
        Phone.toLevel(0);
        Phone.canvas.hideNotify();
        Phone.canvas.showNotify();
        Phone.frames(1);
        assertEquals(8, Phone.screen());
        Phone.fire();
        assertEquals(10, Phone.screen());
    }
}
