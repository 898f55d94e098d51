/**
 * Builds the board from a parsed level: the header sizes and places the board, the tile layer's
 * cells (0 empty, 1 to 4 a colour) become tiles, and each object adds its "value" property as a
 * bonus to the tile on its cell.
 */
public class ResourceSource implements DataSource {

    private final Frame tiles;
    private TouchInput[][] grid;
    private int unitWidth;
    private int unitHeight;

    /**
     * @param tiles Frame set of the tiles; null for the board tiles (set 3).
     */
    public ResourceSource(Frame tiles) {
        // A null set falls back to the board tiles, frame set 3, so tiles built here and in other
        // places share frames.
        this.tiles = (tiles != null) ? tiles : ResourceBank.frames[3];
    }

    public void onHeader(LevelHeader header) {
        // The grid is indexed [column][row]. onTileLayer walks its bounds, so the layer data must
        // be at least header width by header height.
        grid = new TouchInput[header.width][header.height];
        unitWidth = header.tileWidth;
        unitHeight = header.tileHeight;
        Integer goal = (Integer) header.properties.get("goal");
        ResourceBank.columns = header.width;
        ResourceBank.rows = header.height;
        // A level without a "goal" property gets a goal of 0.
        ResourceBank.goal = (goal != null) ? goal.intValue() : 0;
        // Centred across, standing on the pause button's row.
        ResourceBank.boardX = (176 - header.width * GameWorld.getTileWidth()) / 2;
        // The board's bottom edge sits 2 pixels above the pause button's top.
        ResourceBank.boardY = TouchInput.buttonTop - 2 - header.height * GameWorld.getTileHeight();
        // This must come after boardX and boardY are set, because the world takes the board
        // position from them.
        GameWorld.setMap(grid, ResourceBank.boardX, ResourceBank.boardY);
    }

    public void onTileLayer(BinaryTileLayer layer) {
        for (int x = 0; x < grid.length; x++) {
            for (int y = 0; y < grid[x].length; y++) {
                // Cell value 0 leaves the grid cell null. Only values above 0 become tiles.
                if (layer.data[x][y] > 0) {
                    TouchInput tile = new TouchInput(layer.data[x][y]);
                    tile.setFrames(tiles);
                    tile.setAnimation(tile.colour);
                    tile.column = x;
                    tile.row = y;
                    tile.setPosition(ResourceBank.boardX + x * GameWorld.getTileWidth(),
                            ResourceBank.boardY + y * GameWorld.getTileHeight());
                    grid[x][y] = tile;
                }
            }
        }
    }

    public void onObjectLayer(BinaryObjectLayer layer) {
    }

    public void onObject(ObjectData object) {
        // Object coordinates are in map units, so they are divided by the header's tile size
        // rather than the on-screen tile size. For example, 36,10 with 18x10 tiles is cell (2,1).
        TouchInput tile = GameWorld.getTile(object.x / unitWidth, object.y / unitHeight);
        Integer value = (Integer) object.properties.get("value");
        if (tile != null && value != null) {
            // Bonuses add up, so several objects on one cell give that tile their sum.
            tile.bonus += value.intValue();
            tile.setSelectedIndex(TouchInput.BONUS_MARK);
        }
    }
}
