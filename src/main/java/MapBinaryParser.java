import java.util.Hashtable;

/**
 * Binary Map Parser
 */
public class MapBinaryParser {
    // map size

    private int width;
    private int height;
    private final DataSource source;
    private Hashtable layerProperties = new Hashtable();
    private Hashtable tileProperties = new Hashtable();

    /** 
     * Create a MapBinaryParser
     * @param source source data to pass parsed data to.
     */
    public MapBinaryParser(DataSource source) {
        this.source = source;
    }

    /**
     * Loads a level from the given resource and passes its data to the
     * DataSource.
     * @param binaryAd The path of the binary resource.
     * @param binaryKey O valor da chave do binário para ser carregado.
     */
    public void loadLevel(String binaryAd, int binaryKey) {
        // The key is set before readHeader, so every read below comes after it. closeData runs
        // in the finally block, also when the load throws.
        BaseCanvas.openData(binaryAd); // Inicializa a leitura dos dados binários.
        try {
            BaseCanvas.setDataKey(binaryKey); // Define a chave do arquivo binário.
            readHeader(); // Faz a leitura do cabeçalho.
            int count = BaseCanvas.readInt(); // Lê a quantidade layers (camadas).
            // A count of 0 or less reads no layers.
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    // Processa conforme o tipo do layer.
                    int type = BaseCanvas.readInt();

                    switch (type) {
                        case 0x00: { // Layer desenho.
                            readTileLayer();

                            break;
                        }
                        case 0x01: { // Layer objetos.
                            readObjectLayer();

                            break;
                        }

                        default: {
                            // An unknown type aborts the load.
                            throw new RuntimeException("MapBinaryParserloadLevelFromResource: Unknown layer type: " + type);
                        }
                    }
                }
            }
        } finally {
            BaseCanvas.closeData(); // Finaliza a leitura dos dados binários.
        }
    }

    /**
     * Lê o cabeçalho da fase.
     */
    private void readHeader() {
        // Dois valores ignorados.
        BaseCanvas.readInt();
        BaseCanvas.readInt();

        LevelHeader obj = LevelHeader.getInstance();
        obj.clear();

        width = BaseCanvas.readInt();
        height = BaseCanvas.readInt();

        obj.width = width;
        obj.height = height;

        obj.tileWidth = BaseCanvas.readInt();
        obj.tileHeight = BaseCanvas.readInt();
        readProperties(obj.properties);
        source.onHeader(obj);
    }

    /**
     * Lê o layer da fase.
     */
    private void readTileLayer() {
        BinaryTileLayer tiledLayer = BinaryTileLayer.getInstance();
        tiledLayer.clear();

        tiledLayer.id = BaseCanvas.readInt();
        // Priority is scaled by 1000, so 3 becomes 3000.
        tiledLayer.priority = BaseCanvas.readInt() * 1000;
        tiledLayer.tilesetImage = BaseCanvas.readInt();

        int len = BaseCanvas.readInt();

        int xx = 0;
        int yy = 0;
        // Indexed [column][row] and filled row by row. With width 3, the fourth value lands in
        // [0][1]. More than width*height values overflow the array; fewer leave zeros.
        int[][] data = new int[width][height];
        for (int i = 0; i < len; i++) {
            if (xx >= width) {
                xx = 0;
                yy++;
            }
            data[xx][yy] = BaseCanvas.readInt();
            xx++;
        }
        tiledLayer.data = data;
        readProperties(tiledLayer.properties);
        source.onTileLayer(tiledLayer);
    }

    /**
     * Lê o layer dos objetos.
     */
    private void readObjectLayer() {
        BinaryObjectLayer objetLayer = BinaryObjectLayer.getInstance();
        objetLayer.binaryName = BaseCanvas.readInt();
        objetLayer.priority = BaseCanvas.readInt() * 1000;
        objetLayer.objectsCount = BaseCanvas.readInt();
        // Called before the layer's objects are read, so the receiver sees the layer first.
        source.onObjectLayer(objetLayer);

        int len = objetLayer.objectsCount;
        for (int i = 0; i < len; i++) {
            readObject(objetLayer.priority);
        }
        readProperties(layerProperties);
    }

    /**
     * Lê o objeto.
     */
    private void readObject(int priority) {
        // One shared instance, cleared and refilled for each object.
        ObjectData obj = ObjectData.getInstance();
        obj.clear();

        obj.id = BaseCanvas.readInt();
        obj.type = BaseCanvas.readInt();
        obj.x = BaseCanvas.readInt();
        obj.y = BaseCanvas.readInt();
        obj.width = BaseCanvas.readInt();
        obj.height = BaseCanvas.readInt();

        readProperties(obj.properties);
        // Each object takes its layer's already scaled priority.
        obj.priority = priority;
        source.onObject(obj);
    }

    /**
     * Importar as propriedades personalizadas do tilemap.
     * @param properties The hashtable that will contain the tilemap custom
     * properties.
     */
    private static void readProperties(Hashtable properties) {
        // Stream layout is a count, then for each entry a key length, the key bytes and an int
        // value. A count of 0 or less reads nothing, and a repeated key replaces the earlier
        // value.
        int len = BaseCanvas.readInt(); // Quantidade de key-values das propriedades.
        if (len > 0) {

            String key;
            int value;
            for (int i = 0; i < len; i++) {
                // Lê o valor de cada propriedade.
                key = readString(BaseCanvas.readInt()); // Lê a chave da propriedade.
                value = BaseCanvas.readInt();
                properties.put(key, new Integer(value));
            }
        }
    }

    /**
     * Lê uma string específica.
     */
    public static String readString(int length) {
        byte[] value = BaseCanvas.readBytes(length);
        // Decoded with the platform default encoding.
        return new String(value);
    }
}
