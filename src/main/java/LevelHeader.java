import java.util.Hashtable;

/**
 * Level header: map and tile size and the level's properties.
 */
public class LevelHeader {

    /**
     * One shared instance. The parser clears and refills it for every level.
     */
    private static LevelHeader instance;

    // Singleton instantiation
    public static LevelHeader getInstance() {
        if (instance == null) {
            instance = new LevelHeader();
        }
        return instance;
    }
    /** map size in tiles. */
    public int width;
    public int height;
    /** tile size in map units. */
    public int tileWidth;
    public int tileHeight;
    /** level properties. */
    public Hashtable properties = new Hashtable();

    /**
     * Private: getInstance hands out the only instance.
     */
    private LevelHeader() {
    }

    void clear() {
        width = height = tileWidth = tileHeight = 0;
        // The same table is emptied, so a reference to it kept from an earlier level empties too.
        properties.clear();
    }
}
