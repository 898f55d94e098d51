/*
 * Holds one lazily created, shared record of a tile layer: its id, priority, tileset image key,
 * properties and a two-dimensional grid of cell values. Callers run clear before filling it for a
 * new layer; otherwise the fields keep the previous layer's values.
 */
import java.util.Hashtable;

/**
 * Tiled binary layer
 */
public class BinaryTileLayer {

    private static BinaryTileLayer instance;

    // Singleton instantiation
    public static BinaryTileLayer getInstance() {
        if (instance == null) {
            instance = new BinaryTileLayer();
        }
        return instance;
    }
    /** layer id. */
    public int id;
    /** layer priority. */
    public int priority;
    /** layer tileset image key. */
    public int tilesetImage;
    /** layer properties. */
    public Hashtable properties = new Hashtable();
    /** layer data. */
    public int[][] data;

    private BinaryTileLayer() {
    }

    /**
     * The properties table is emptied in place rather than replaced, so any holder of that
     * Hashtable sees it empty too.
     */
    void clear() {
        data = null;
        id =
                priority =
                tilesetImage = 0;
        properties.clear();
    }

    /**
     * The data grid is left out.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("BinaryDataTiledLayer [");
        sb.append("id=").append(id);
        sb.append(", priority=").append(priority);
        sb.append(", tilesetImage=").append(tilesetImage);
        sb.append(", properties=").append(properties);
        sb.append("]");
        return sb.toString();
    }
}
