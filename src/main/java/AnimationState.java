/**
 * Playback of one animation of a frame set: the animation, its step, the frame shown and the
 * loops left.
 */
public class AnimationState {

    /**
     * Index into the frame set's animations; -1 while nothing plays.
     */
    public int animation;
    public int step;
    /** The frame shown; -1 if none. */
    public int frame;
    /** Passes left; -1 plays forever. */
    public int loops;
    public boolean playing;

    public AnimationState() {
        reset();
    }

    public void reset() {
        animation = -1;
        step = 0;
        frame = -1;
        loops = 0;
        playing = false;
    }

    /** Stops playing and shows one frame. */
    public void show(int frame) {
        reset();
        this.frame = frame;
    }

    public void play(Frame set, int animation, int loops) {
        reset();
        // A missing set or animation leaves it stopped with frame -1.
        if (set == null || animation < 0 || animation >= set.getAnimationCount()) {
            return;
        }
        this.animation = animation;
        this.loops = loops;
        playing = true;
        frame = set.getAnimationFrame(animation, 0);
    }

    /** Moves one step on; the last pass stops on the animation's last frame. */
    public void update(Frame set) {
        if (!playing) {
            return;
        }
        step++;
        if (step >= set.getAnimationLength(animation)) {
            // Only positive counts go down, so -1 never reaches 0 and repeats forever; 0 and 1
            // both stop after one pass.
            if (loops > 0) {
                loops--;
            }
            if (loops == 0) {
                playing = false;
                // Back to the last step, so the last pass ends on the animation's last frame.
                step--;
            } else {
                step = 0;
            }
        }
        frame = set.getAnimationFrame(animation, step);
    }
}
