/**
 * A tile of the board (a Mover of one colour, -1 for none) and, statically, the player's input on
 * the level: the cursor over the cells and the pause button.
 */
public class TouchInput extends Mover {

    /** Frame of the board tiles drawn over a tile that holds a bonus. */
    public static final int BONUS_MARK = 5;

    /** Top of the pause button, in the bottom-left corner. */
    public static int buttonTop = 208 - 20;
    /**
     * Built once from buttonTop's starting value, {0, 188, 36, 208}. Later changes to buttonTop do
     * not move it.
     */
    private static final int[] buttonRect = { 0, buttonTop, 36, 208 };

    /** The cell under the cursor. */
    public static int cursorX;
    public static int cursorY;

    public final int colour;
    public int column;
    public int row;
    public int bonus;

    public TouchInput(int colour) {
        this.colour = colour;
    }

    /** Puts the cursor on the bottom row of a column, after the level is parsed. */
    public static void init(int column) {
        cursorX = column;
        cursorY = ResourceBank.rows - 1;
    }

    /** left, top, right and bottom of the pause button. */
    public static int[] getButtonRect() {
        return buttonRect;
    }

    /**
     * Moves the cursor by the arrow keys and tells in cell the cell picked in this frame: the one
     * under the cursor on fire or 5, or the tile under a tap.
     */
    public static boolean pick(int[] cell) {
        // Only one arrow takes effect per frame, checked in this order. The cursor never leaves
        // the board.
        if (BaseCanvas.isLeftPressed() && cursorX > 0) {
            cursorX--;
        } else if (BaseCanvas.isRightPressed() && cursorX < ResourceBank.columns - 1) {
            cursorX++;
        } else if (BaseCanvas.isUpPressed() && cursorY > 0) {
            cursorY--;
        } else if (BaseCanvas.isDownPressed() && cursorY < ResourceBank.rows - 1) {
            cursorY++;
        }
        // Fire or the key in slot 11 picks the cell under the cursor.
        boolean picked = BaseCanvas.isFirePressed() || BaseCanvas.isKeyTriggered(11);
        // Only taps above the button row select tiles. A tap on an empty spot leaves the cursor
        // and the pick as they were.
        if (BaseCanvas.pointerPressedIn(0, 0, 176, buttonTop)) {
            TouchInput[] touched = GameWorld.getNeighbours(BaseCanvas.pointerX, BaseCanvas.pointerY);
            if (touched != null && touched[0] != null) {
                cursorX = touched[0].column;
                cursorY = touched[0].row;
                picked = true;
            }
        }
        cell[0] = cursorX;
        cell[1] = cursorY;
        return picked;
    }

    /** Starts moving down and left to a new place, stopping there on each axis. */
    public void slideTo(int x, int y) {
        // Only moves down or left start a slide. A target above or to the right of the tile is
        // ignored on that axis.
        if (y > posY) {
            accY = 1;
            limitY = 1;
            stopY = y;
        }
        if (x < posX) {
            accX = -1;
            limitX = -1;
            stopX = x;
        }
    }

    public boolean isMoving() {
        // A slide runs until both axis limits are cleared back to 0.
        return limitX != 0 || limitY != 0;
    }
}
