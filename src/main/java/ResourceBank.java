import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The frame sets by number, and the level being played: its loading, its rules, its drawing and
 * its results.
 *
 * A picked tile with a tile of its colour beside it removes that whole group (moves + 1, points +
 * n x (n - 1)); tiles fall into gaps and columns slide left over empty ones. When no group is left,
 * the level is completed with at most "goal" tiles left, else failed.
 */
public class ResourceBank {

    /**
     * n in loadFrames and unloadFrames must be below 128.
     */
    public static final Frame[] frames = new Frame[128];

    /** The first level of the gallery. */
    public static int startLevel;

    // The board, set by ResourceSource when the level is parsed.
    static int columns;
    static int rows;
    static int boardX;
    static int boardY;
    static int goal;

    // 0 not loaded, 1 playing, 2 completed, 3 failed.
    private static int state;
    private static int level;
    private static boolean active;
    private static boolean paused;
    private static long lastTick;
    private static long playTime;
    private static long endTime;
    private static int points;
    private static int moves;
    private static int bonus;
    private static int stars;
    private static boolean newRecord;
    /** Stars of the last finished play, 0 for a failed one; -1 after a fresh pick. */
    private static int lastResult = -1;
    /** The total score, kept in the save record. */
    private static int storedValue;
    private static final int[] cell = new int[2];

    /**
     * Loads frame set n from the frame pack "/0": frame rectangles, animations and the image.
     */
    public static void loadFrames(int n) {
        // Loaded once; unloadFrames lets the next call read it again.
        if (frames[n] != null) {
            return;
        }
        // Entry n holds the frame count, four ints per frame, the animation count, each
        // animation's length and frames, then the image length and bytes. The ints are narrowed to
        // shorts.
        BaseCanvas.openData("/0");
        BaseCanvas.setDataKey(n);
        short[] rects = new short[BaseCanvas.readInt() * 4];
        for (int i = 0; i < rects.length; i++) {
            rects[i] = (short) BaseCanvas.readInt();
        }
        short[][] animations = new short[BaseCanvas.readInt()][];
        for (int i = 0; i < animations.length; i++) {
            animations[i] = new short[BaseCanvas.readInt()];
            for (int j = 0; j < animations[i].length; j++) {
                animations[i][j] = (short) BaseCanvas.readInt();
            }
        }
        byte[] png = BaseCanvas.readBytes(BaseCanvas.readInt());
        BaseCanvas.closeData();
        frames[n] = new Frame(Image.createImage(png, 0, png.length), rects, animations);
    }

    public static void unloadFrames(int n) {
        frames[n] = null;
    }

    // ---- the level ----

    public static void setLevel(int id) {
        level = id;
    }

    public static int getLevel() {
        return level;
    }

    /** The level's entry in the level pack. */
    public static int getLevelKey() {
        return level;
    }

    /** One of the ten steps that load the level. */
    public static void loadLevelPart(int part) {
        // Parts 4 to 8 do nothing. Only part 9 starts play, so update does nothing while state is
        // 0 until it runs.
        switch (part) {
            case 0:
                releaseLevel();
                state = 0;
                points = moves = bonus = stars = 0;
                playTime = endTime = lastTick = 0;
                newRecord = false;
                break;
            case 1:
                loadFrames(3);
                break;
            case 2:
                GameWorld.loadTileSize();
                break;
            case 3:
                GameWorld.init((GameCanvas) BaseCanvas.keyHandler);
                break;
            case 9:
                state = 1;
                active = true;
                paused = false;
                break;
        }
    }

    public static void releaseLevel() {
        GameWorld.release();
        unloadFrames(3);
        active = false;
    }

    /** Forgets the level's results; the intro shows its first text again. */
    public static void resetGame() {
        lastResult = -1;
        newRecord = false;
    }

    public static int getState() {
        return state;
    }

    public static void setActive(boolean on) {
        active = on;
    }

    /** The clock stops while paused. */
    public static void setPaused(boolean on) {
        paused = on;
        // A zero lastTick makes the next update restart the clock rather than count the paused
        // time.
        lastTick = 0;
    }

    /**
     * One frame of the level: the clock, the moving tiles, then a pick when nothing moves; at the
     * end, after a second, the results are kept and shown.
     */
    public static void update() {
        if (state == 0 || !active) {
            return;
        }
        long now = System.currentTimeMillis();
        if (state == 1) {
            // The first frame after a start or a pause adds no time; it only sets lastTick.
            if (!paused && lastTick > 0) {
                playTime += now - lastTick;
            }
            lastTick = now;
            // No pick and no end check while tiles still slide.
            if (moveTiles()) {
                return;
            }
            if (TouchInput.pick(cell)) {
                removeGroup(cell[0], cell[1]);
            } else if (!hasGroup()) {
                endLevel(now);
            }
        } else if (now - endTime >= 1000) {
            finishLevel();
        }
    }

    /** Moves every tile one frame on; true while one still moves. */
    private static boolean moveTiles() {
        boolean moving = false;
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                TouchInput tile = GameWorld.getTile(x, y);
                if (tile != null && tile.isMoving()) {
                    // A fixed 33 ms per frame, not the real elapsed time.
                    tile.update(33);
                    moving = moving || tile.isMoving();
                }
            }
        }
        return moving;
    }

    /**
     * Removes the group of one colour that holds the cell, if it has two tiles or more, adds its
     * moves, points and bonus, and lets the board settle.
     */
    static boolean removeGroup(int column, int row) {
        TouchInput first = GameWorld.getTile(column, row);
        if (first == null) {
            return false;
        }
        // group is both the result and the queue: count grows while i walks it, and columns * rows
        // bounds any group.
        TouchInput[] group = new TouchInput[columns * rows];
        group[0] = first;
        int count = 1;
        for (int i = 0; i < count; i++) {
            TouchInput t = group[i];
            TouchInput[] around = { GameWorld.getTile(t.column - 1, t.row), GameWorld.getTile(t.column + 1, t.row),
                GameWorld.getTile(t.column, t.row - 1), GameWorld.getTile(t.column, t.row + 1) };
            for (int j = 0; j < around.length; j++) {
                // indexOf keeps a tile from being queued twice; the first tile is entry 0.
                if (around[j] != null && around[j].colour == first.colour && indexOf(group, count, around[j]) < 0) {
                    group[count++] = around[j];
                }
            }
        }
        // A lone tile is not removed and costs no move.
        if (count < 2) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            bonus += group[i].bonus;
            GameWorld.setTile(group[i].column, group[i].row, null);
        }
        moves++;
        // 2 tiles give 2 points, 5 tiles give 20.
        points += count * (count - 1);
        settle();
        return true;
    }

    private static int indexOf(TouchInput[] tiles, int count, TouchInput tile) {
        for (int i = 0; i < count; i++) {
            if (tiles[i] == tile) {
                return i;
            }
        }
        return -1;
    }

    /** Tiles fall into the gaps below them, then columns slide left over the empty ones. */
    static void settle() {
        // to is the next column to fill. It moves on only past a column that kept a tile, which
        // slides empty columns out.
        int to = 0;
        for (int x = 0; x < columns; x++) {
            int bottom = rows - 1;
            for (int y = rows - 1; y >= 0; y--) {
                TouchInput tile = GameWorld.getTile(x, y);
                if (tile != null) {
                    // Cleared before being set: when the tile stays where it is, the other order
                    // would erase it. The target column is x itself or one already emptied, and
                    // bottom is never above y, so no tile is overwritten.
                    GameWorld.setTile(x, y, null);
                    GameWorld.setTile(to, bottom, tile);
                    tile.column = to;
                    tile.row = bottom;
                    tile.slideTo(boardX + to * GameWorld.getTileWidth(), boardY + bottom * GameWorld.getTileHeight());
                    bottom--;
                }
            }
            if (bottom < rows - 1) {
                to++;
            }
        }
    }

    /** A tile has a tile of its colour to its right or below it. */
    static boolean hasGroup() {
        // Checking right and below is enough, because every neighbouring pair is seen from its
        // left or upper tile.
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                TouchInput tile = GameWorld.getTile(x, y);
                if (tile != null && (sameColour(tile, GameWorld.getTile(x + 1, y)) || sameColour(tile, GameWorld.getTile(x, y + 1)))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean sameColour(TouchInput a, TouchInput b) {
        return b != null && a.colour == b.colour;
    }

    /** Completed with at most goal tiles left: 3 stars when none is, 2 with at most half of goal. */
    static void endLevel(long now) {
        int left = 0;
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                if (GameWorld.getTile(x, y) != null) {
                    left++;
                }
            }
        }
        if (left <= goal) {
            state = 2;
            // With goal 10, 0 left gives 3 stars, 5 left gives 2, 6 left gives 1 and 11 left
            // fails. With goal 0 only a cleared board completes.
            stars = (left == 0) ? 3 : (left * 2 <= goal) ? 2 : 1;
        } else {
            state = 3;
            stars = 0;
        }
        lastResult = stars;
        endTime = now;
    }

    /**
     * A completed level opens the next slot and, when its score beats the slot's best, keeps its
     * stars and score there and adds the gain to the total; then the results screen opens.
     */
    private static void finishLevel() {
        if (state == 2) {
            GameCanvas.unlockSlot(level);
            int score = points + bonus;
            int best = GameCanvas.getSlotValue(level);
            // A tie is no record. The total grows by the gain only: a best of 120 and a score of
            // 150 add 30.
            if (score > best) {
                GameCanvas.storeSlot(level, (byte) stars, score);
                newRecord = true;
                storedValue += score - best;
            }
            // Saved only after a completed level.
            GameCanvas.saveGame(true);
        }
        active = false;
        GameCanvas.setScreen(14);
    }

    /** Draws the board, the cursor, moves and points and the pause button. */
    public static void paint(Graphics g) {
        g.setColor(0x102040);
        g.fillRect(0, 0, 176, 208);
        TextRenderer.setFont(0);
        TextRenderer.drawString(g, TextRenderer.getText(56) + ": " + moves, 2, 2, Graphics.LEFT);
        TextRenderer.drawString(g, TextRenderer.getText(54) + ": " + points, 174, 2, Graphics.RIGHT);
        int tw = GameWorld.getTileWidth();
        int th = GameWorld.getTileHeight();
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                TouchInput tile = GameWorld.getTile(x, y);
                if (tile != null) {
                    tile.paintContent();
                }
            }
        }
        if (state == 1) {
            g.setColor(0xFFFFFF);
            // drawRect covers width + 1 pixels, so tw - 1 outlines exactly one tile.
            g.drawRect(boardX + TouchInput.cursorX * tw, boardY + TouchInput.cursorY * th, tw - 1, th - 1);
        }
        int[] rect = TouchInput.getButtonRect();
        g.setColor(0x404080);
        g.fillRect(rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1]);
        g.setColor(0xFFFFFF);
        // Two 3 by 10 bars, the pause sign, inside the button.
        g.fillRect(rect[0] + 13, rect[1] + 5, 3, 10);
        g.fillRect(rect[0] + 20, rect[1] + 5, 3, 10);
    }

    // ---- results ----

    public static boolean isLevelCompleted() {
        return state == 2;
    }

    public static byte getStars() {
        return (byte) stars;
    }

    public static int getPoints() {
        return points;
    }

    /** Seconds of unpaused play. */
    public static int getTime() {
        // Whole seconds, rounded down: 1999 ms is 1.
        return (int) (playTime / 1000);
    }

    public static int getMoves() {
        return moves;
    }

    public static int getBonus() {
        return bonus;
    }

    public static boolean isNewRecord() {
        return newRecord;
    }

    public static int getTotalScore() {
        return storedValue;
    }

    public static int getStoredValue() {
        return storedValue;
    }

    public static void setStoredValue(int value) {
        storedValue = value;
    }

    public static boolean isPerfectFinish() {
        // The -1 left after a fresh pick matches none of these four.
        return lastResult == 3;
    }

    public static boolean isGreatFinish() {
        return lastResult == 2;
    }

    public static boolean isGoodFinish() {
        return lastResult == 1;
    }

    public static boolean isPoorFinish() {
        return lastResult == 0;
    }
}
