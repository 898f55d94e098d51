import java.util.Hashtable;

/**
 * One object of an object layer.
 */
public class ObjectData {

    /**
     * One shared instance. The parser clears and refills it for every object.
     */
    private static ObjectData instance;

    // Singleton instantiation
    public static ObjectData getInstance() {
        if (instance == null) {
            instance = new ObjectData();
        }
        return instance;
    }
    public int id;
    public int type;
    /** place and size in map units. */
    public int x;
    public int y;
    public int width;
    public int height;
    /** the object layer's priority. */
    public int priority;
    /** object properties. */
    public Hashtable properties = new Hashtable();

    /**
     * Private: getInstance hands out the only instance.
     */
    private ObjectData() {
    }

    void clear() {
        // All fields return to 0 and the same properties table is emptied, so nothing from the
        // previous object survives.
        id = type = x = y = width = height = priority = 0;
        properties.clear();
    }
}
