/**
 * Receives the parts of a level as MapBinaryParser reads them.
 */
public interface DataSource {

    void onHeader(LevelHeader header);

    void onTileLayer(BinaryTileLayer layer);

    void onObjectLayer(BinaryObjectLayer layer);

    /**
     * object is the single ObjectData, refilled for the next object; copy what must be kept.
     */
    void onObject(ObjectData object);
}
