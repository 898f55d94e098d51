/**
 * Static holder for tile map geometry, a 60-slot Mover pool and one shared result buffer for tile
 * queries.
 */
public class GameWorld {

    // Canvas do jogo.
    private static GameCanvas gameCanvas;

    // Pool de objetos.
    private static Mover[] objectPool;
    
    private static int poolCount;

    // Grade de tiles do mapa.
    private static TouchInput[][] tileGrid;
    
    private static int originX;
    
    private static int originY;
    
    private static int mapWidth;
    
    private static int mapHeight;
    
    // Tamanho da tiles em píxel.
    private static int tileWidth;
    
    private static int tileHeight;
    
    private static int cursorX;
    
    private static int cursorY;

    /**
     * Array com o ponteiro dos vizinhos.
     */
    private static TouchInput[] neighbourBuffer;

    /**
     * Construtor privado - ninguém mais pode inicializar este objeto.
     */
    private GameWorld() {
    }

    /**
     * Inicializa o mundo do jogo.
     *
     */
    public static void init(GameCanvas gc) {
        gameCanvas = gc; // Atribui a canvas do jogo.
        // neighbourBuffer is created inside loadLevel, so tile queries need init to have run
        // first.
        loadLevel(); // Carrega a fase.
        initPool(); // Cria o pool de objetos.
    }

    /**
     * Obtém a GameCanvas que o mundo do jogo está usando.
     *
     * @return A canvas do jogo.
     */
    public static GameCanvas getGameCanvas() {
        return gameCanvas;
    }

    /**
     * Elimina o mundo de todos os objetos que ele contém.
     */
    public static void release() {
        tileGrid = null;
        objectPool = null;
        gameCanvas = null;
        neighbourBuffer = null;
    }

    /**
     * Inicializa o pool de objetos do mundo do jogo.
     *
     */
    private static void initPool() {
        poolCount = 0;
        // Every slot starts filled, and poolCount counts the non-null slots.
        objectPool = new Mover[60];
        for (int i = 0; i < objectPool.length; i++) {
            objectPool[i] = new TouchInput(-1);
            poolCount++;
        }
    }

    /**
     * Obtém um objeto do pool.
     *
     * @return O primeiro item de pool a ser encontrado (ele é retirado do pool)
     * ou null se nenhum é encontrado.
     */
    public static Mover acquirePoolItem() {
        Mover obj = null;
        if (poolCount > 0) {
            for (int i = 0; i < objectPool.length; i++) {
                if (objectPool[i] == null) {
                    continue;
                }
                obj = objectPool[i];
                // The slot is nulled so the same object is not handed out twice. An empty pool
                // returns null.
                objectPool[i] = null;
                poolCount--;
                break;
            }
        }
        return obj;
    }

    /**
     * Devolve um item ao pool.
     *
     * @param obj O item a ser devolvido ao pool e reiniciado.
     */
    public static void releasePoolItem(Mover obj) {
        // An object returned to a full pool is neither stored nor reset.
        if (poolCount < objectPool.length) {
            for (int i = 0; i < objectPool.length; i++) {
                if (objectPool[i] != null) {
                    continue;
                }
                objectPool[i] = obj;
                // Reset on return, so acquirePoolItem hands out a cleared Mover.
                obj.reset();
                poolCount++;
                return;
            }
        }
    }

    /**
     * Carrega o mapa contido nos recursos.
     *
     */
    private static void loadLevel() {
        // Nine slots hold a center tile plus eight neighbours; getTilesAlongLine also stops at
        // this length. Both queries return this same array, so the next call overwrites the
        // previous result.
        neighbourBuffer = new TouchInput[9];
        // Cria a fonte dos dados lidos.
        ResourceSource source = new ResourceSource(null);
        MapBinaryParser parser = new MapBinaryParser(source); // Cria o parser tilemap.
        try {
            // Any parse failure, including an unknown layer type, is reported here and not
            // rethrown, so init still goes on to initPool.
            parser.loadLevel("/6", ResourceBank.getLevelKey()); // Carrega a fase.
            TouchInput.init(0);
        } catch (Throwable e) {
            BaseCanvas.debugAssert(false, "Error loading level");
            e.printStackTrace();
        }
    }

    /**
     * Obtém os Tiles vizinhos de um ponto.
     *
     * @param xp Posição X do ponto.
     * @param yp Posição Y do ponto.
     *
     * @return Um ponteiro para os tiles dos vizinhos, ou null se não existir
     * algo nesta área.
     */
    public static TouchInput[] getNeighbours(int xp, int yp) {
        // certifica se o ponto está dentro do mapa.
        if (!BaseCanvas.isInside(xp, yp, originX, originY, originX + mapWidth, originY + mapHeight)) {
            return null;
        }

        // Integer division. With originX 0 and tileWidth 24, xp 50 gives column 2. A tileWidth of
        // 0, before loadTileSize has set it, throws ArithmeticException.
        int x = (xp - originX) / tileWidth; // Converte o ponto para coluna e linha de tile.
        int y = (yp - originY) / tileHeight;

        int count = 0; // Quantidade de vizinhos armazenados.
        TouchInput t = null;
        // Tiles are collected only for columns below 9 and rows below 18. The center is stored
        // even when null, so index 0 can be null while the result is non-null.
        if ((x < 9) && (y < 18)) {
            neighbourBuffer[count++] = tileGrid[x][y]; // Adiciona o tile central.
            // Obtém os tiles das quatro direções.
            if ((t = getTile(x, y + 1)) != null) {
                neighbourBuffer[count++] = t;
            }
            if ((t = getTile(x, y - 1)) != null) {
                neighbourBuffer[count++] = t;
            }
            if ((t = getTile(x - 1, y)) != null) {
                neighbourBuffer[count++] = t;
            }
            if ((t = getTile(x + 1, y)) != null) {
                neighbourBuffer[count++] = t;
            }

            // Obtém os tiles diagonais.
            if ((t = getTile(x + 1, y + 1)) != null) {
                neighbourBuffer[count++] = t;
            }
            if ((t = getTile(x - 1, y - 1)) != null) {
                neighbourBuffer[count++] = t;
            }
            if ((t = getTile(x - 1, y + 1)) != null) {
                neighbourBuffer[count++] = t;
            }
            if ((t = getTile(x + 1, y - 1)) != null) {
                neighbourBuffer[count++] = t;
            }

            // Limpa o resto do vetor.
            for (int i = count; i < neighbourBuffer.length; i++) {
                neighbourBuffer[i] = null;
            }

        }
        return (count > 0) ? neighbourBuffer : null;
    }

    /**
     * Obtém um Tile específico.
     *
     * @param x Posição em X do tile.
     * @param y Posição em Y do tile.
     *
     * @return O tile, ou null se a posição estiver fora do mapa.
     */
    public static TouchInput getTile(int x, int y) {
        if ((x < 0) || (x >= tileGrid.length) || (y < 0) || (y >= tileGrid[x].length)) {
            return null;
        }
        return tileGrid[x][y];
    }

    /**
     * Obtém os tiles ao longo de uma reta entre dois pontos.
     *
     * @param x0 Ponto X0 da reta.
     * @param y0 Ponto Y0 da reta.
     * @param x1 Ponto X1 da reta.
     * @param y1 Ponto Y1 da reta.
     * @param part primeiro obtém o eixo X ou Y.
     *
     * @return à uma array referenciada, ou null se nenhum é encontrado.
     */
    public static TouchInput[] getTilesAlongLine(int x0, int y0, int x1, int y1, int part) {
        int count = 0;
        TouchInput t = null;

        // Obtém os sentidos da linha.
        int xInc = (x0 > x1) ? -1 : 1;
        int yInc = (y0 > y1) ? -1 : 1;

        int startTileX = (x0 - originX) / tileWidth;
        int startTileY = (y0 - originY) / tileHeight;

        int endTileX = (x1 - originX) / tileWidth;
        int endTileY = (y1 - originY) / tileHeight;

        // Quantidade de colunas e linhas de tiles cobertas pela linha.
        int cols = Math.abs(endTileX - startTileX) + 1;
        int rows = Math.abs(endTileY - startTileY) + 1;

        // part 0 walks row by row and any other value walks column by column. Once the nine slots
        // fill, this order decides which tiles are kept.
        if (part == 0) { // Primeiro obtém X.
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {
                    if (count >= neighbourBuffer.length) {
                        // Setting i to rows also ends the outer loop.
                        i = rows;
                        break;
                    } // Array cheio.
                    if ((t = getTile(startTileX + (j * xInc), startTileY + (i * yInc))) != null) {
                        neighbourBuffer[count++] = t;
                    }
                }
            }
        } else { // Primeiro obtém Y.
            for (int i = 0; i < cols; i++) {
                for (int j = 0; j < rows; j++) {
                    if (count >= neighbourBuffer.length) {
                        i = cols;
                        break;
                    } // Array cheio.
                    if ((t = getTile(startTileX + (i * xInc), startTileY + (j * yInc))) != null) {
                        neighbourBuffer[count++] = t;
                    }
                }
            }
        }
        // Limpa o resto do array.
        for (int i = count; i < neighbourBuffer.length; i++) {
            neighbourBuffer[i] = null;
        }
        return (count > 0) ? neighbourBuffer : null;
    }

    // these arrays are to be used by clipSegment only!
    private static final int[] intersectA = new int[2];
    private static final int[] intersectB = new int[2];

    /**
     * Projeta um retângulo em movimento sobre outro.
     * @param source O retângulo de origem.
     * @param clip O retângulo usado para o "corte".
     * @param lineX O movimento em X.
     * @param lineY O movimento em Y.
     * @param result Recebe o ponto projetado, ou (-1, -1) se nenhum.
     *
     * @return true se o ponto escolhido vem do corte na borda X do clip.
     */
    public static final boolean clipSegment(int[] source, int[] clip,
            int lineX, int lineY, int[] result) {
        // Initialize the result, clears out the contents.
        result[0] = -1;
        result[1] = -1;

        // Set up the X-coordinates.
        int boundsXS = (lineX > 0) ? (clip[0] - source[2]) : (clip[2] - source[0]);
        int pointXS = (lineX > 0) ? source[2] : source[0];

        // Set up the Y-coordinates.
        int boundsYS = (lineY > 0) ? (clip[1] - source[3]) : (clip[3] - source[1]);
        int pointYS = (lineY > 0) ? source[3] : source[1];

        // Get the source tile size.
        int tileW = source[2] - source[0];
        int tileH = source[3] - source[1];
        boolean intersectAA = false;
        boolean intersectAB = false;
        int inter = 0;

        // Avoid calculations when a direction movement is 0.
        if (lineX != 0) {
            // The Y travel needed to cover the X gap, truncated toward zero. lineX 20, lineY 10
            // and boundsXS 10 give 5.
            inter = lineY * boundsXS / lineX;
            // Counts as a hit only if the gap is reached within this move.
            if ((Math.abs(inter) <= Math.abs(lineY))
                    && (Math.abs(boundsXS) <= Math.abs(lineX))) {
                if ((lineY <= 0) && ((pointYS + inter) <= clip[3]) && ((pointYS + inter + tileH) >= clip[1])) {
                    intersectAA = true;
                    // The result is the source's top-left corner at contact. For downward motion
                    // pointYS is the bottom edge, so tileH is subtracted.
                    intersectA[0] = source[0] + boundsXS;
                    intersectA[1] = pointYS + inter;
                } else if ((lineY > 0) && ((pointYS + inter) >= clip[1]) && ((pointYS + inter - tileH) <= clip[3])) {
                    intersectAA = true;
                    intersectA[0] = source[0] + boundsXS;
                    intersectA[1] = pointYS + inter - tileH;
                }
            }
        }

        // Avoid calculations when a direction movement is 0.
        if (lineY != 0) {
            inter = lineX * boundsYS / lineY;
            if ((Math.abs(inter) <= Math.abs(lineX))
                    && (Math.abs(boundsYS) <= Math.abs(lineY))) {
                if ((lineX <= 0) && ((pointXS + inter) <= clip[2]) && ((pointXS + inter + tileW) >= clip[0])) {
                    intersectAB = true;
                    intersectB[0] = pointXS + inter;
                    intersectB[1] = source[1] + boundsYS;
                } else if ((lineX > 0) && ((pointXS + inter) >= clip[0]) && ((pointXS + inter - tileW) <= clip[2])) {
                    intersectAB = true;
                    intersectB[0] = pointXS + inter - tileW;
                    intersectB[1] = source[1] + boundsYS;
                }
            }
        }

        // Return the projected point that is closer to the source.
        // If no projection is found we return false.
        if (intersectAB && intersectAA) {
            // When both edges are hit, the nearer one in X is chosen, and a tie goes to the X
            // edge.
            if (Math.abs(intersectA[0] - pointXS) <= Math.abs(intersectB[0] - pointXS)) {
                result[0] = intersectA[0];
                result[1] = intersectA[1];
                return (true);
            } else {
                result[0] = intersectB[0];
                result[1] = intersectB[1];
                return (false);
            }
        } else if (intersectAB) {
            result[0] = intersectB[0];
            result[1] = intersectB[1];
            return (false);
        } else if (intersectAA) {
            result[0] = intersectA[0];
            result[1] = intersectA[1];
            return (true);
        } else {
            // No hit leaves (-1, -1) and returns false, the same return value as a Y-edge hit, so
            // callers must check result.
            return (false);
        }
    }

    /**
     * Põe o mapa lido: os tiles por coluna e linha e o canto superior esquerdo na tela.
     */
    static void setMap(TouchInput[][] grid, int x, int y) {
        tileGrid = grid;
        mapWidth = grid.length * tileWidth;
        mapHeight = (grid.length > 0) ? grid[0].length * tileHeight : 0;
        originX = x;
        originY = y;
    }

    /**
     * Põe um tile (ou null) numa coluna e linha do mapa.
     */
    static void setTile(int x, int y, TouchInput t) {
        tileGrid[x][y] = t;
    }

    /**
     * Carrega o tamanho da tile.
     */
    public static void loadTileSize() {
        // Uses frame 0 of frames[3]. If that image is not loaded, the sizes keep their previous
        // values, which start at 0.
        Frame tile = ResourceBank.frames[3];
        if (tile != null) {
            tileWidth = tile.getWidth(0);
            tileHeight = tile.getHeight(0);
        }
    }

    /**
     * Obtém a largura em pixel.
     */
    public static int getTileWidth() {
        return tileWidth;
    }

    /**
     * Obtém a altura em pixel.
     */
    public static int getTileHeight() {
        return tileHeight;
    }
}
