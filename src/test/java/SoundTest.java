/*
 * Checks that a screen transition started at the main menu plays on effect channel 0 only after
 * sound is switched on, and that switching sound off stops it and leaves all three sound slots
 * null.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoundTest {

    @Test
    public void transitionsPlayOnChannelZeroOnlyWithSoundOnAndTurningItOffReleasesThem() throws Exception {
        Phone.toMainMenu();
        GameCanvas.startTransition(1, 0);
        assertFalse(Effects.isPlaying(0));
        // One step down and two fire presses; the assertions that follow show sound is then on and
        // channel 0 playing.
        Phone.down();
        Phone.fire();
        Phone.fire();
        assertTrue(BaseCanvas.isSoundEnabled());
        assertTrue(Effects.isPlaying(0));
        Phone.fire();
        assertFalse(BaseCanvas.isSoundEnabled());
        assertFalse(Effects.isPlaying(0));
        assertArrayEquals(new Object[3], (Object[]) Phone.field(Effects.class, "sounds"));
    }
}
