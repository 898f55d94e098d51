/*
 * Holds one lazily created, shared record of an object layer's key, priority, object count and
 * properties table. Every caller of getInstance gets the same object, and nothing here clears it,
 * so fields keep the last values written until overwritten. toString formats all four fields on
 * one line.
 */
import java.util.Hashtable;

/**
 * Binary object layer
 */
public class BinaryObjectLayer {

    private static BinaryObjectLayer instance;

    // Singleton instantiation
    public static BinaryObjectLayer getInstance() {
        if (instance == null) {
            instance = new BinaryObjectLayer();
        }
        return instance;
    }
    /** layer key name. */
    public int binaryName;
    /** layer priority. */
    public int priority;
    /** layer objects count. */
    public int objectsCount;
    /** layer properties. */
    public Hashtable properties = new Hashtable();

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private BinaryObjectLayer() {
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("BinaryDataObjectLayer [");
        sb.append("binaryName=").append(binaryName);
        sb.append(", priority=").append(priority);
        sb.append(", objectsCount=").append(objectsCount);
        sb.append(", properties=").append(properties);
        sb.append("]");
        return sb.toString();
    }
}
