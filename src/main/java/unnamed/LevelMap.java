/*
 * Holds one level's map. The constructor cuts road pieces out of image sheets, then loadLevel
 * reads a "/<n>.lvl" resource into a column-major tile grid, followed in stream order by routes,
 * gas stations and mechanics, obstacles and signals. moveTo and the scrollTo/update pair move a
 * clamped camera, and updateVisibleRange turns the camera into an inclusive cell range. Each
 * frame, draw paints that range and counts signal cells into activeCount, which drawSemaphores
 * then uses up over the same range, so it must follow draw. update also cycles the static
 * animFrame light phase read by drawSemaphores and hasTrafficAt, and drawMiniMap paints the whole
 * grid as a small overview.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import transit.Midlet;

public final class LevelMap {
    /**
     * Map pixel shown at the screen centre. moveTo keeps it between centerX and map width minus
     * centerX, and the same way vertically.
     */
    public Point cameraPos;
    /**
     * Cell of cameraPos at the last moveTo. The route lookup reruns only when this cell changes.
     */
    private Point cameraCell;
    /**
     * Number of frames in the building sheet (grid columns times rows), used by draw to wrap
     * building tile codes.
     */
    private int buildingFrameCount;
    /**
     * Goal of an animated scroll. update advances scrollStep from 1 and divides the remaining
     * distance by 21 minus scrollStep.
     */
    private Point scrollTarget;
    private int scrollStep;
    /**
     * Drives animFrame: update sets it to 7000 ms on entering even phases and 3000 ms on entering
     * odd ones.
     */
    public IntervalTimer trafficTimer;
    /**
     * Times the pause after a collision before awaitingTap clears, and the later expiry that sets
     * tapReady again.
     */
    public IntervalTimer pauseTimer;
    /**
     * Read modulo 3 for the marker ring size and modulo 2 for the blink phase; no method here
     * changes it.
     */
    public byte flashFrame;
    public byte routeCount;
    /**
     * Index of the route that contains the camera cell, or -1 until moveTo finds one.
     */
    public byte selectedIndex;
    public Bounds[] routes;
    /**
     * Column-major: tileGrid[col][row]. As draw decodes them, codes up to 14 are plain road, 15 to
     * 19 are signal junctions, 20 to 24 are signal junctions with tunnel pieces, 25 to 28 are
     * other road pieces, 29 to 41 are border pieces and codes above 41 are buildings.
     */
    public byte[][] tileGrid;
    /**
     * x is the column count and y the row count.
     */
    public Point mapSize;
    public Tile[] signals;
    public Tile[] gasStations;
    public byte[] gasPrices;
    public Tile[] mechanics;
    public byte[] mechanicPrices;
    public ItemSlot[] obstacles;
    public int obstacleCount;
    private byte levelId;
    public Point exitCell;
    /**
     * Scratch holder for the last phase byte read by readSignals.
     */
    private byte signalPhase;
    /**
     * Inclusive visible cell range. updateVisibleRange rebuilds it, and draw and drawSemaphores
     * walk it.
     */
    public int firstCol;
    public int firstRow;
    public int lastCol;
    public int lastRow;
    public boolean scrolling;
    /**
     * First header byte of the level file, passed to every signal Tile.
     */
    private int levelVariant;
    /**
     * Mini-map cell size in pixels, set by drawMiniMap and read by fillMiniCell and
     * drawMiniNeighbourhood.
     */
    public int cellWidth;
    public int cellHeight;
    /**
     * Shared loop counters. Many methods here, among them moveTo and the level readers, reuse
     * them, so their values after any call are leftovers.
     */
    public int scanCol;
    public int scanRow;
    /**
     * Pixel position of the cell being drawn. update also stores the per-step scroll delta in
     * them.
     */
    public int drawX;
    public int drawY;
    /**
     * Despite the name, holds the screen size in whole tiles, Screen.width / tileSize by
     * Screen.height / tileSize. For example, a 176 px wide screen with 46 px tiles gives 3
     * columns.
     */
    private static Point viewCenterCell;
    /**
     * Traffic-light phase 0 to 3, advanced by update. hasTrafficAt tests left and right neighbours
     * only in phases 2 and 3, and upper and lower neighbours only in phases 0 and 1.
     */
    public static byte animFrame;
    /**
     * Scratch for the two clamped grid cells that readObstacles saves and overwrites.
     */
    private byte clampedCol;
    private byte clampedRow;
    private byte clampedCol2;
    private byte clampedRow2;
    /**
     * drawSemaphores checks for collisions only while this is true. onCollision clears it, and
     * update sets it again on a later pause-timer expiry.
     */
    private boolean tapReady;
    /**
     * Edge length of one map cell in pixels. It is taken from the first road tile, whose width is
     * the road sheet's width.
     */
    public static byte tileSize;
    public GridSheet buildingSprites;
    public GridSheet semaphoreSprites;
    public Image[] roadTiles;
    public Image[] tunnelTiles;
    public Image[] edgeTiles;
    public Image[] junctionTiles;
    /**
     * drawMiniMapAt paints only while this is set and clears it when done, so callers set it to
     * request one repaint.
     */
    public boolean needsRedraw;
    /**
     * When set, the next draw puts back the saved tiles of obstacles whose kind equals targetKind,
     * then clears it.
     */
    public static boolean obstacleNeedsRestore = false;
    /**
     * Number of signal cells painted by the latest draw. drawSemaphores counts it down and stops
     * at zero.
     */
    public static byte activeCount;
    private String[] routeNames;
    /**
     * Obstacle kind whose tiles draw restores; readObstacles chooses it from the level number.
     */
    public static byte targetKind;
    public static byte startSpeed = 1;
    /**
     * Name of the route last entered, also handed to Bounds.setErrorMessage.
     */
    public static String currentLabel;
    /**
     * Set by onCollision. While it is true, update holds the pause until the pause timer fires.
     */
    public boolean awaitingTap = false;

    public LevelMap(final byte lvl) {
        this.levelId = lvl;
        // Sprites must load first: tileSize comes from the first road tile, and viewCenterCell
        // below divides by tileSize.
        this.loadSprites();
        LevelMap.tileSize = (byte)this.roadTiles[0].getWidth();
        this.cameraPos = new Point(0, 0);
        this.cameraCell = new Point(0, 0);
        this.scrollTarget = new Point(0, 0);
        // loadLevel must run before any moveTo, because the clamping reads mapSize.
        this.loadLevel(lvl);
        Screen.centerX = Screen.width / 2;
        Screen.centerY = Screen.height / 2;
        LevelMap.viewCenterCell = new Point(Screen.width / LevelMap.tileSize, Screen.height / LevelMap.tileSize);
        this.selectedIndex = -1;
        // The first traffic wait is 7000 ms, the same as every even phase, which fits animFrame
        // starting at 0.
        this.trafficTimer = new IntervalTimer(7000);
        new IntervalTimer(300);
        this.pauseTimer = new IntervalTimer(1000);
        System.gc();
    }

    /**
     * Builds each sheet only once; the null checks let repeated calls skip work already done. The
     * road pieces are cut last.
     */
    private void loadSprites() {
        Assets.prepare();
        if (this.buildingSprites == null) {
            final String string = "/tiles_buildings.png";
            Image image = null;
            try {
                image = Image.createImage(string);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            final int width = image.getWidth();
            final int height = image.getHeight();
            System.gc();
            this.buildingSprites = new GridSheet(string, new Point(width / 46, height / 46));
            this.buildingFrameCount = this.buildingSprites.gridSize.x * this.buildingSprites.gridSize.y;
        }
        if (this.semaphoreSprites == null) {
            // A 3 by 4 grid gives 12 light frames, which drawSemaphores indexes 0 to 11.
            this.semaphoreSprites = new GridSheet("/semaphores.png", new Point(3, 4));
        }
        this.loadRoadTiles();
        System.gc();
    }

    // Cuts the road, edge, tunnel and junction pieces out of the road tile sheet.
    private void loadRoadTiles() {
        // Runs only while a set is missing. Each piece is cut by creating a blank image of the
        // piece's size and drawing the whole sheet into it at a negative offset, so only the
        // region starting at that offset lands inside.
        if (this.roadTiles == null || this.edgeTiles == null) {
            Image image;
            try {
                image = Image.createImage("/tiles_road.png");
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
            // Four square road tiles, each as wide as the sheet, stacked down from the top of the
            // sheet: tile k starts at y = k times the width.
            this.roadTiles = new Image[4];
            this.roadTiles[0] = Image.createImage(image.getWidth(), image.getWidth());
            this.roadTiles[1] = Image.createImage(image.getWidth(), image.getWidth());
            this.roadTiles[2] = Image.createImage(image.getWidth(), image.getWidth());
            this.roadTiles[3] = Image.createImage(image.getWidth(), image.getWidth());
            this.roadTiles[0].getGraphics().drawImage(image, 0, 0, 0);
            this.roadTiles[1].getGraphics().drawImage(image, 0, -image.getWidth(), 0);
            this.roadTiles[2].getGraphics().drawImage(image, 0, -image.getWidth() * 2, 0);
            this.roadTiles[3].getGraphics().drawImage(image, 0, -image.getWidth() * 3, 0);
            // Edge strips 6 px thick. Strips 0 and 1 span a tile horizontally, 2 and 3 span it
            // vertically, and 4 to 7 are 6 by 6 squares. drawRoadTile puts 0 on top, 1 at the
            // bottom, 2 on the left and 3 on the right.
            this.edgeTiles = new Image[8];
            this.edgeTiles[0] = Image.createImage(image.getWidth(), 6);
            this.edgeTiles[1] = Image.createImage(image.getWidth(), 6);
            this.edgeTiles[2] = Image.createImage(6, image.getWidth());
            this.edgeTiles[3] = Image.createImage(6, image.getWidth());
            this.edgeTiles[4] = Image.createImage(6, 6);
            this.edgeTiles[5] = Image.createImage(6, 6);
            this.edgeTiles[6] = Image.createImage(6, 6);
            this.edgeTiles[7] = Image.createImage(6, 6);
            this.edgeTiles[0].getGraphics().drawImage(image, 0, 0, 0);
            this.edgeTiles[1].getGraphics().drawImage(image, 0, -40, 0);
            this.edgeTiles[2].getGraphics().drawImage(image, 0, -92, 0);
            this.edgeTiles[3].getGraphics().drawImage(image, -40, -92, 0);
            this.edgeTiles[4].getGraphics().drawImage(image, -47, 0, 0);
            this.edgeTiles[5].getGraphics().drawImage(image, -47, -40, 0);
            this.edgeTiles[6].getGraphics().drawImage(image, -86, 0, 0);
            this.edgeTiles[7].getGraphics().drawImage(image, -86, -40, 0);
            // Tunnel mouths: an upright 5 by 8 piece and a flat 8 by 5 piece, which drawSemaphores
            // places on the sides of a junction.
            this.tunnelTiles = new Image[2];
            this.tunnelTiles[0] = Image.createImage(5, 8);
            this.tunnelTiles[1] = Image.createImage(8, 5);
            this.tunnelTiles[0].getGraphics().drawImage(image, -18, -219, 0);
            this.tunnelTiles[1].getGraphics().drawImage(image, -23, -219, 0);
            // Pieces for drawBorderTile: 0 and 1 are 46 by 9 bands for top and bottom, 2 and 3 are
            // 9 by 46 bands for left and right, and 4 to 11 are small corner squares.
            this.junctionTiles = new Image[12];
            this.junctionTiles[0] = Image.createImage(46, 9);
            this.junctionTiles[1] = Image.createImage(46, 9);
            this.junctionTiles[2] = Image.createImage(9, 46);
            this.junctionTiles[3] = Image.createImage(9, 46);
            this.junctionTiles[0].getGraphics().drawImage(image, 0, -230, 0);
            this.junctionTiles[1].getGraphics().drawImage(image, 0, -239, 0);
            this.junctionTiles[2].getGraphics().drawImage(image, 0, -184, 0);
            this.junctionTiles[3].getGraphics().drawImage(image, -9, -184, 0);
            this.junctionTiles[4] = Image.createImage(9, 8);
            this.junctionTiles[5] = Image.createImage(9, 8);
            this.junctionTiles[6] = Image.createImage(9, 9);
            this.junctionTiles[7] = Image.createImage(9, 9);
            this.junctionTiles[4].getGraphics().drawImage(image, -27, -192, 0);
            this.junctionTiles[5].getGraphics().drawImage(image, -18, -192, 0);
            this.junctionTiles[6].getGraphics().drawImage(image, -27, -184, 0);
            this.junctionTiles[7].getGraphics().drawImage(image, -18, -184, 0);
            this.junctionTiles[8] = Image.createImage(9, 9);
            this.junctionTiles[9] = Image.createImage(9, 9);
            this.junctionTiles[10] = Image.createImage(9, 9);
            this.junctionTiles[11] = Image.createImage(9, 9);
            this.junctionTiles[8].getGraphics().drawImage(image, -27, -210, 0);
            this.junctionTiles[9].getGraphics().drawImage(image, -18, -210, 0);
            this.junctionTiles[10].getGraphics().drawImage(image, -27, -201, 0);
            this.junctionTiles[11].getGraphics().drawImage(image, -18, -201, 0);
            System.gc();
        }
    }

    /**
     * Moves relative to the current camera. moveTo still clamps, so a step that would pass the map
     * edge stops at the edge.
     */
    private void scrollBy(final int n, final int n2) {
        this.moveTo(this.cameraPos.x + n, this.cameraPos.y + n2);
    }

    /**
     * Sets the camera and clamps it, refreshes the route selection when the camera cell changes,
     * and rebuilds the visible range.
     */
    public final void moveTo(final int x, final int y) {
        this.cameraPos.x = x;
        this.cameraPos.y = y;
        // The camera is a view centre and is clamped so the view stays on the map. For 20 columns
        // of 46 px and centerX 88, x stays within 88 to 920 - 88 = 832.
        if (this.cameraPos.x - Screen.centerX < 0) {
            this.cameraPos.x = Screen.centerX;
        }
        else if (this.cameraPos.x + Screen.centerX > this.mapSize.x * LevelMap.tileSize) {
            this.cameraPos.x = this.mapSize.x * LevelMap.tileSize - Screen.centerX;
        }
        if (this.cameraPos.y - Screen.centerY < 0) {
            this.cameraPos.y = Screen.centerY;
        }
        else if (this.cameraPos.y + Screen.centerY > this.mapSize.y * LevelMap.tileSize) {
            this.cameraPos.y = this.mapSize.y * LevelMap.tileSize - Screen.centerY;
        }
        // scanCol and scanRow hold the camera cell only briefly; they are copied into cameraCell
        // and then reused as the route loop index.
        this.scanCol = this.cameraPos.x / LevelMap.tileSize;
        this.scanRow = this.cameraPos.y / LevelMap.tileSize;
        if (this.cameraCell.x != this.scanCol || this.cameraCell.y != this.scanRow) {
            this.cameraCell.x = this.scanCol;
            this.cameraCell.y = this.scanRow;
            // Each route whose Bounds contains the cell and is not already selected becomes
            // selected, so with overlapping routes the highest matching index wins. When the cell
            // is in no route, the old selection and label stay.
            for (this.scanCol = 0; this.scanCol < this.routeCount; ++this.scanCol) {
                if (this.routes[this.scanCol].contains(this.cameraCell) && this.scanCol != this.selectedIndex) {
                    this.selectedIndex = (byte)this.scanCol;
                    LevelMap.currentLabel = this.routeNames[this.scanCol];
                    Bounds.setErrorMessage(LevelMap.currentLabel);
                }
            }
        }
        this.updateVisibleRange();
    }

    /**
     * Only records the goal. The camera moves in update, over at most 20 calls.
     */
    public final void scrollTo(final int x, final int y) {
        this.scrollTarget.x = x;
        this.scrollTarget.y = y;
        this.scrolling = true;
        this.scrollStep = 1;
    }

    /**
     * Parses the level stream in a fixed order. Each reader consumes its own section, so the order
     * of the calls must match the file layout.
     */
    public final void loadLevel(final byte b) {
        this.awaitingTap = false;
        // Level 3, for example, reads "/3.lvl".
        final InputStream resourceAsStream = this.getClass().getResourceAsStream(new StringBuffer("/").append(b).append(".lvl").toString());
        try {
            // Header: a variant byte, then the row count, then the column count; mapSize is built
            // as (columns, rows).
            this.levelVariant = resourceAsStream.read();
            final int read = resourceAsStream.read();
            final int read2 = resourceAsStream.read();
            this.mapSize = new Point(read2, read);
        }
        catch (Exception ex3) {
            ex3.printStackTrace();
        }
        // One array per column; each read fills one column of mapSize.y bytes from the stream.
        this.tileGrid = new byte[this.mapSize.x][this.mapSize.y];
        try {
            for (this.scanCol = 0; this.scanCol < this.mapSize.x; ++this.scanCol) {
                resourceAsStream.read(this.tileGrid[this.scanCol]);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        this.readRoutes(resourceAsStream);
        this.readGasStationsAndMechanics(resourceAsStream);
        // Obstacles overwrite cells of tileGrid, so they must be read after the grid.
        this.readObstacles(resourceAsStream, b);
        this.readSignals(resourceAsStream);
        try {
            resourceAsStream.close();
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
        System.gc();
    }

    /**
     * Layout: a count byte, then three bytes per signal: column, row and phase. Java evaluates
     * arguments left to right, so the reads happen in that order, and the phase is stored in
     * signalPhase and passed twice.
     */
    private void readSignals(final InputStream inputStream) {
        try {
            this.signals = new Tile[inputStream.read()];
            for (this.scanCol = 0; this.scanCol < this.signals.length; ++this.scanCol) {
                this.signals[this.scanCol] = new Tile(inputStream.read(), inputStream.read(), (byte)12, this.signalPhase = (byte)inputStream.read(), false, (byte)this.levelVariant, this.signalPhase);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Layout: a count byte, then seven bytes per route: four Bounds values, a byte that is
     * skipped, and a 16-bit id with the low byte first. For example, the bytes 0x2C, 0x01 give
     * 300. The id also selects the route's name from StringTable.
     */
    private void readRoutes(final InputStream inputStream) {
        try {
            final byte routeCount = (byte)inputStream.read();
            this.routeCount = routeCount;
            this.routes = new Bounds[routeCount];
            this.routeNames = new String[this.routeCount];
            for (this.scanCol = 0; this.scanCol < this.routeCount; ++this.scanCol) {
                final int read = inputStream.read();
                final int read2 = inputStream.read();
                final int read3 = inputStream.read();
                final int read4 = inputStream.read();
                // one byte per route is not used
                inputStream.read();
                this.routes[this.scanCol] = new Bounds(read, read2, read3, read4, inputStream.read() | inputStream.read() << 8);
                this.routeNames[this.scanCol] = StringTable.getString(this.routes[this.scanCol].id);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Layout: a count byte, then five bytes per obstacle for ItemSlot. Each obstacle overwrites
     * one or two grid cells after saving their old codes in obstacleTileBackup, which draw later
     * uses to undo the change.
     */
    private void readObstacles(final InputStream inputStream, final byte b) {
        try {
            this.obstacleCount = inputStream.read();
            this.obstacles = new ItemSlot[this.obstacleCount];
            // six bytes per obstacle: old tile, column, row for both cells it covers
            LevelMap.obstacleTileBackup = new byte[this.obstacleCount * 6];
            for (this.scanCol = 0; this.scanCol < this.obstacleCount; ++this.scanCol) {
                this.obstacles[this.scanCol] = new ItemSlot((byte)inputStream.read(), (byte)inputStream.read(), (byte)inputStream.read(), inputStream.read(), inputStream.read());
                // The position is clamped to 0 to 49 on each axis. Inside that range both saved
                // cells are the same cell; below 0 they are cells 0 and 1, and above 49 they are
                // cells 49 and 48.
                if (this.obstacles[this.scanCol].size.x < 0) {
                    this.clampedCol = 0;
                    this.clampedCol2 = 1;
                }
                else if (this.obstacles[this.scanCol].size.x > 49) {
                    this.clampedCol = 49;
                    this.clampedCol2 = 48;
                }
                else {
                    this.clampedCol = (byte)this.obstacles[this.scanCol].size.x;
                    this.clampedCol2 = (byte)this.obstacles[this.scanCol].size.x;
                }
                if (this.obstacles[this.scanCol].size.y < 0) {
                    this.clampedRow = 0;
                    this.clampedRow2 = 1;
                }
                else if (this.obstacles[this.scanCol].size.y > 49) {
                    this.clampedRow = 49;
                    this.clampedRow2 = 48;
                }
                else {
                    this.clampedRow = (byte)this.obstacles[this.scanCol].size.y;
                    this.clampedRow2 = (byte)this.obstacles[this.scanCol].size.y;
                }
                // All backup reads happen before the two writes below, so each entry keeps the
                // code the cell held before this obstacle.
                LevelMap.obstacleTileBackup[this.scanCol * 6] = this.tileGrid[this.clampedCol][this.clampedRow];
                LevelMap.obstacleTileBackup[this.scanCol * 6 + 1] = this.clampedCol;
                LevelMap.obstacleTileBackup[this.scanCol * 6 + 2] = this.clampedRow;
                LevelMap.obstacleTileBackup[this.scanCol * 6 + 3] = this.tileGrid[this.clampedCol2][this.clampedRow2];
                LevelMap.obstacleTileBackup[this.scanCol * 6 + 4] = this.clampedCol2;
                LevelMap.obstacleTileBackup[this.scanCol * 6 + 5] = this.clampedRow2;
                // When both cells coincide, the second write replaces the 125 with the
                // roadOffsetToTileIndex code.
                this.tileGrid[this.clampedCol][this.clampedRow] = 125;
                this.tileGrid[this.clampedCol2][this.clampedRow2] = roadOffsetToTileIndex(b, (byte)this.scanCol);
            }
            // Levels other than 1 to 4 leave the static targetKind as the previous level set it.
            switch (b) {
                case 1: {
                    LevelMap.targetKind = 2;
                    break;
                }
                case 2: {
                    LevelMap.targetKind = 4;
                    break;
                }
                case 3: {
                    LevelMap.targetKind = 1;
                    break;
                }
                case 4: {
                    LevelMap.targetKind = 3;
                    break;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Picks the road code written into an obstacle's second cell: obstacle 0 gets one code per
     * level and every other obstacle gets another. For example, level 2 gives 10 for obstacle 0
     * and 1 for the rest, and levels outside 1 to 4 give 0. Every result is at most 14, so draw
     * paints it as plain road.
     */
    private static byte roadOffsetToTileIndex(final byte b, final byte b2) {
        byte b3 = 0;
        switch (b) {
            case 1: {
                b3 = 5;
                if (b2 == 0) {
                    b3 = 11;
                    break;
                }
                break;
            }
            case 2: {
                b3 = 1;
                if (b2 == 0) {
                    b3 = 10;
                    break;
                }
                break;
            }
            case 3: {
                b3 = 7;
                if (b2 == 0) {
                    b3 = 9;
                    break;
                }
                break;
            }
            case 4: {
                b3 = 9;
                if (b2 == 0) {
                    b3 = 10;
                    break;
                }
                break;
            }
        }
        return b3;
    }

    /**
     * Reads two bytes and lets ByteUtils.readShort combine them. Any exception thrown while
     * reading or combining yields 0.
     */
    public static int readShort(final InputStream inputStream) {
        try {
            final byte[] array = new byte[2];
            array[0] = (byte)inputStream.read();
            array[1] = (byte)inputStream.read();
            return ByteUtils.readShort(array);
        }
        catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Layout: a count byte and three bytes (column, row, price) per gas station, the same again
     * for mechanics, then two bytes for the exit cell. The fourth Tile argument is 0 for gas
     * stations and 1 for mechanics.
     */
    private void readGasStationsAndMechanics(final InputStream inputStream) {
        try {
            final int b = inputStream.read();
            this.gasStations = new Tile[b];
            this.gasPrices = new byte[b];
            for (int i = 0; i < b; ++i) {
                this.gasStations[i] = new Tile((byte)inputStream.read(), (byte)inputStream.read(), (byte)12, (byte)0, this.levelId);
                this.gasPrices[i] = (byte)inputStream.read();
            }
            final int b2 = inputStream.read();
            this.mechanics = new Tile[b2];
            this.mechanicPrices = new byte[b2];
            for (this.scanCol = 0; this.scanCol < b2; ++this.scanCol) {
                this.mechanics[this.scanCol] = new Tile((byte)inputStream.read(), (byte)inputStream.read(), (byte)12, (byte)1, this.levelId);
                this.mechanicPrices[this.scanCol] = (byte)inputStream.read();
            }
            this.exitCell = new Point((byte)inputStream.read(), (byte)inputStream.read());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Derives from cameraPos the inclusive cell range that draw and drawSemaphores walk: one cell
     * of margin on each side, kept inside the grid.
     */
    public final void updateVisibleRange() {
        // The first visible cell is stepped back one for a margin. With camera x 300, centerX 88
        // and 46 px tiles: (300 - 88)/46 = 4, so firstCol is 3, and lastCol is 3 + 3 + 2 = 8,
        // capped at the map edge.
        this.firstCol = (this.cameraPos.x - Screen.centerX) / LevelMap.tileSize;
        this.firstRow = (this.cameraPos.y - Screen.centerY) / LevelMap.tileSize;
        if (this.firstCol < 0) {
            this.firstCol = 0;
        }
        else if (this.firstCol > 0) {
            --this.firstCol;
        }
        if (this.firstRow <= 0) {
            this.firstRow = 0;
        }
        else if (this.firstRow > 0) {
            --this.firstRow;
        }
        // viewCenterCell holds the screen size in tiles, so the range spans one screen plus the
        // margins.
        this.lastCol = this.firstCol + LevelMap.viewCenterCell.x + 2;
        this.lastRow = this.firstRow + LevelMap.viewCenterCell.y + 2;
        if (this.lastCol >= this.mapSize.x) {
            this.lastCol = this.mapSize.x - 1;
        }
        if (this.lastRow >= this.mapSize.y) {
            this.lastRow = this.mapSize.y - 1;
        }
    }

    /**
     * True when the vehicle's hitbox covers cell (n, n2) and also a neighbour whose direction fits
     * both the light phase and the vehicle's facing. For example, animFrame 2, facing 3 and a
     * hitbox on (n, n2) and (n - 1, n2) give true. The same with animFrame 0 gives true only if
     * the hitbox also covers (n, n2 + 1).
     */
    private static boolean hasTrafficAt(final int n, final int n2) {
        boolean b = false;
        if (GameSaveManager.gameCore.hitbox.containsTile(n, n2)) {
            // Facing ranges tested: 1 to 7 with the left neighbour, 9 to 15 with the right one, 5
            // to 11 with the upper one, and above 12 or below 4 with the lower one.
            if (GameSaveManager.gameCore.hitbox.containsTile(n - 1, n2) && LevelMap.animFrame > 1 && GameSaveManager.gameCore.facing > 0 && GameSaveManager.gameCore.facing < 8) {
                b = true;
            }
            else if (GameSaveManager.gameCore.hitbox.containsTile(n + 1, n2) && LevelMap.animFrame > 1 && GameSaveManager.gameCore.facing < 16 && GameSaveManager.gameCore.facing > 8) {
                b = true;
            }
            else if (GameSaveManager.gameCore.hitbox.containsTile(n, n2 - 1) && LevelMap.animFrame < 2 && GameSaveManager.gameCore.facing < 12 && GameSaveManager.gameCore.facing > 4) {
                b = true;
            }
            else if (GameSaveManager.gameCore.hitbox.containsTile(n, n2 + 1) && LevelMap.animFrame < 2 && (GameSaveManager.gameCore.facing > 12 || GameSaveManager.gameCore.facing < 4)) {
                b = true;
            }
        }
        return b;
    }

    /**
     * Called once per frame: advances any scroll, runs the pause after a collision, then steps the
     * light phase.
     */
    public final void update() {
        if (this.scrolling) {
            // The divisor 21 minus scrollStep reaches 0 at step 21, which happens only if 20 steps
            // did not reach the target, for example because the target lies beyond the clamp.
            // Scrolling then stops instead of dividing by zero.
            if (20 - this.scrollStep + 1 == 0) {
                this.scrolling = false;
                return;
            }
            // Each step covers the remaining distance divided by the remaining steps, so step 20
            // divides by 1 and lands exactly. For 200 px, step 1 moves 10 and step 2 moves 190 /
            // 19 = 10; leftovers from truncation are absorbed by the last step.
            this.drawX = (this.scrollTarget.x - this.cameraPos.x) / (20 - this.scrollStep + 1);
            this.drawY = (this.scrollTarget.y - this.cameraPos.y) / (20 - this.scrollStep + 1);
            if (this.cameraPos.x != this.scrollTarget.x) {
                // The axes move in separate scrollBy calls; each call clamps and refreshes the
                // route selection and the visible range.
                this.scrollBy(this.drawX, 0);
            }
            if (this.cameraPos.y != this.scrollTarget.y) {
                this.scrollBy(0, this.drawY);
            }
            this.updateVisibleRange();
            this.scrolling = (this.cameraPos.x != this.scrollTarget.x || this.cameraPos.y != this.scrollTarget.y);
            ++this.scrollStep;
        }
        // onCollision sets awaitingTap. It clears here on a pause-timer expiry, unless newGame is
        // set.
        if (this.awaitingTap) {
            if (this.pauseTimer.checkElapsed()) {
                // While GameSaveManager.newGame holds, this returns every frame before the traffic timer is
                // checked, so the lights stay frozen.
                if (GameSaveManager.newGame) {
                    // While a portal is showing, the pause instead switches to screen state 11
                    // with StringTable entry 16 in the message box.
                    if (Portal.showing) {
                        MainCanvas.pendingCheck = false;
                        MainCanvas.messageBox.setText(StringTable.getString(16));
                        Midlet.screenState = 11;
                        MainCanvas.needsRedraw = true;
                    }
                    return;
                }
                this.pauseTimer.setInterval(1000);
                this.awaitingTap = false;
            }
        }
        else if (!this.tapReady && this.pauseTimer.checkElapsed()) {
            this.tapReady = true;
        }
        if (this.trafficTimer.checkElapsed()) {
            // The phase goes 0, 1, 2, 3, 0. Entering an odd phase sets the next wait to 3000 ms,
            // and entering an even one sets it to 7000 ms.
            LevelMap.animFrame = (byte)(++LevelMap.animFrame % 4);
            if (LevelMap.animFrame % 2 == 1) {
                this.trafficTimer.setInterval(3000);
            }
            else {
                this.trafficTimer.setInterval(7000);
            }
        }
    }

    /**
     * Draws a ring centred on (n, n2) whose diameter cycles through 2, 4 and 6 px with flashFrame
     * % 3; flashFrame 4, for example, gives the 4 px ring.
     */
    public final void drawMarkerRing(final Graphics graphics, final int n, final int n2) {
        graphics.setColor(16711680);
        switch (this.flashFrame % 3) {
            case 0: {
                graphics.drawArc(n - 1, n2 - 1, 2, 2, 0, 360);
                break;
            }
            case 1: {
                graphics.drawArc(n - 2, n2 - 2, 4, 4, 0, 360);
                break;
            }
            case 2: {
                graphics.drawArc(n - 3, n2 - 3, 6, 6, 0, 360);
                break;
            }
        }
    }

    /**
     * Fills the mini-map cell at drawX, drawY, which the caller sets, with a colour chosen from
     * the tile code passed in. Signal codes 15 to 24 and codes 26 to 28 also get a drawDot marker.
     */
    private void fillMiniCell(final Graphics graphics, final int color) {
        // Code 25 is tested first; otherwise it would enter the 26 to 28 branch, which has no case
        // for it.
        if (color == 25) {
            graphics.setColor(887040);
        }
        else {
            if (color <= 14) {
                graphics.setColor(3496287);
            }
            else {
                if (color <= 19) {
                    graphics.setColor(3496287);
                    graphics.fillRect(this.drawX, this.drawY, this.cellWidth, this.cellHeight);
                    drawDot(graphics, this.drawX, this.drawY, 14540253, 4909125);
                    return;
                }
                if (color <= 24) {
                    graphics.setColor(3496287);
                    graphics.fillRect(this.drawX, this.drawY, this.cellWidth, this.cellHeight);
                    drawDot(graphics, this.drawX, this.drawY, 16777215, 4909125);
                    return;
                }
                if (color <= 28) {
                    graphics.setColor(14540253);
                    graphics.fillRect(this.drawX, this.drawY, this.cellWidth, this.cellHeight);
                    switch (color) {
                        case 26: {
                            drawDot(graphics, this.drawX, this.drawY, 16711680, 10878976);
                            break;
                        }
                        case 27: {
                            drawDot(graphics, this.drawX, this.drawY, 16763904, 13938950);
                            break;
                        }
                        case 28: {
                            drawDot(graphics, this.drawX, this.drawY, 43519, 21630);
                            break;
                        }
                    }
                    return;
                }
                if (color <= 41) {
                    graphics.setColor(4888053);
                }
                else if (color <= 125) {
                    graphics.setColor(14540253);
                }
            }
        }
        graphics.fillRect(this.drawX, this.drawY, this.cellWidth, this.cellHeight);
    }

    /**
     * Repaints the 3 by 3 block of cells around (n, n2) at offset (n3, n4). It uses cellWidth and
     * cellHeight from drawMiniMap and skips cells outside the grid of
     * GameSaveManager.currentLevel.tileMap.
     */
    private void drawMiniNeighbourhood(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        for (this.scanCol = n - 1; this.scanCol <= n + 1; ++this.scanCol) {
            for (this.scanRow = n2 - 1; this.scanRow <= n2 + 1; ++this.scanRow) {
                if (this.scanCol < GameSaveManager.currentLevel.tileMap.mapSize.x && this.scanRow < GameSaveManager.currentLevel.tileMap.mapSize.y && this.scanCol >= 0 && this.scanRow >= 0) {
                    this.drawX = this.scanCol * this.cellWidth + n3;
                    this.drawY = this.scanRow * this.cellHeight + n4;
                    this.fillMiniCell(graphics, this.tileGrid[this.scanCol][this.scanRow]);
                }
            }
        }
        // Dot cells are painted again in a second pass because drawDot reaches one pixel past its
        // 2 by 2 centre, and a later plain fill of a neighbour would cut it off.
        for (this.scanCol = n - 1; this.scanCol <= n + 1; ++this.scanCol) {
            for (this.scanRow = n2 - 1; this.scanRow <= n2 + 1; ++this.scanRow) {
                if (this.scanCol < GameSaveManager.currentLevel.tileMap.mapSize.x && this.scanRow < GameSaveManager.currentLevel.tileMap.mapSize.y && this.scanCol >= 0 && this.scanRow >= 0 && this.tileGrid[this.scanCol][this.scanRow] > 14 && this.tileGrid[this.scanCol][this.scanRow] <= 28) {
                    this.drawX = this.scanCol * this.cellWidth + n3;
                    this.drawY = this.scanRow * this.cellHeight + n4;
                    this.fillMiniCell(graphics, this.tileGrid[this.scanCol][this.scanRow]);
                }
            }
        }
    }

    /**
     * Draws a 4 by 4 plus in color2 with a 2 by 2 centre in color at (n, n2); the arms reach one
     * pixel left of and above (n, n2).
     */
    public static void drawDot(final Graphics graphics, final int n, final int n2, final int color, final int color2) {
        graphics.setColor(color2);
        graphics.fillRect(n, n2 - 1, 2, 4);
        graphics.fillRect(n - 1, n2, 4, 2);
        graphics.setColor(color);
        graphics.fillRect(n, n2, 2, 2);
    }

    /**
     * Draws only when flashFrame is even: a 4 by 4 square at (n - 1, n2 - 1) inside a 7 px circle.
     */
    public final void drawBlinkingMarker(final Graphics graphics, final int n, final int n2) {
        if (this.flashFrame % 2 == 0) {
            graphics.setColor(16711680);
            graphics.fillRect(n - 1, n2 - 1, 4, 4);
            graphics.drawArc(n - 3, n2 - 3, 7, 7, 0, 360);
        }
    }

    /**
     * Cell size is the screen size divided by the grid size, truncated, and the leftover is split
     * between both sides. For a 176 by 208 screen and a 50 by 50 grid, cells are 3 by 4 px, the
     * map is 150 by 200 px, and it starts at (13, 4).
     */
    public final void drawMiniMap(final Graphics graphics) {
        this.cellWidth = Screen.width / this.mapSize.x;
        this.cellHeight = Screen.height / this.mapSize.y;
        this.drawMiniMapAt(graphics, (Screen.width - this.cellWidth * this.mapSize.x) / 2, (Screen.height - this.cellHeight * this.mapSize.y) / 2, this.cellWidth, this.cellHeight);
    }

    /**
     * Paints only when needsRedraw is set: the frame, every cell, the dot cells again on top, then
     * the neighbourhoods and markers of the player and actors, and the legend hint.
     */
    private void drawMiniMapAt(final Graphics graphics, final int n, final int n2, final int n3, final int n4) {
        if (this.needsRedraw) {
            Assets.frame.draw(graphics, n - 4, n2 - 4, n3 * this.mapSize.x + 7, n4 * this.mapSize.y + 7, false);
            graphics.setClip(0, 0, Screen.width, Screen.height);
            for (this.scanCol = 0; this.scanCol < this.mapSize.x; ++this.scanCol) {
                for (this.scanRow = 0; this.scanRow < this.mapSize.y; ++this.scanRow) {
                    this.drawX = this.scanCol * n3 + n;
                    this.drawY = this.scanRow * n4 + n2;
                    this.fillMiniCell(graphics, this.tileGrid[this.scanCol][this.scanRow]);
                }
            }
            // Second pass for the dot cells, for the same overlap reason as in
            // drawMiniNeighbourhood.
            for (this.scanCol = 0; this.scanCol < this.mapSize.x; ++this.scanCol) {
                for (this.scanRow = 0; this.scanRow < this.mapSize.y; ++this.scanRow) {
                    if (this.tileGrid[this.scanCol][this.scanRow] > 14 && this.tileGrid[this.scanCol][this.scanRow] <= 28) {
                        this.drawX = this.scanCol * n3 + n;
                        this.drawY = this.scanRow * n4 + n2;
                        this.fillMiniCell(graphics, this.tileGrid[this.scanCol][this.scanRow]);
                    }
                }
            }
            this.drawMiniNeighbourhood(graphics, GameSaveManager.gameCore.tile.x, GameSaveManager.gameCore.tile.y, n, n2);
            // With no portal showing, every actor not yet done gets a ring. With a portal showing,
            // only the current step's cell gets one, and only when its lifetime equals the level
            // id.
            if (!Portal.showing) {
                for (int i = 0; i < GameSaveManager.currentLevel.actors.length; ++i) {
                    if (!GameSaveManager.currentLevel.actors[i].done) {
                        this.drawMiniNeighbourhood(graphics, GameSaveManager.currentLevel.actors[i].body.cell.x, GameSaveManager.currentLevel.actors[i].body.cell.y, n, n2);
                    }
                }
                for (int j = 0; j < GameSaveManager.currentLevel.actors.length; ++j) {
                    if (!GameSaveManager.currentLevel.actors[j].done) {
                        this.drawMarkerRing(graphics, GameSaveManager.currentLevel.actors[j].body.cell.x * n3 + n, GameSaveManager.currentLevel.actors[j].body.cell.y * n4 + n2);
                    }
                }
            }
            else if (GameSaveManager.currentLevel.currentStep().lifetime == GameSaveManager.currentLevel.levelId) {
                this.drawMiniNeighbourhood(graphics, GameSaveManager.currentLevel.currentStep().cell.x, GameSaveManager.currentLevel.currentStep().cell.y, n, n2);
                this.drawMarkerRing(graphics, GameSaveManager.currentLevel.currentStep().cell.x * n3 + n, GameSaveManager.currentLevel.currentStep().cell.y * n4 + n2);
            }
            // The player's pixel position becomes a cell by dividing by tileSize; x 230 with 46 px
            // tiles, for example, is column 5.
            this.drawX = GameSaveManager.gameCore.position.x / LevelMap.tileSize * n3 + n;
            this.drawY = GameSaveManager.gameCore.position.y / LevelMap.tileSize * n4 + n2;
            this.drawBlinkingMarker(graphics, this.drawX, this.drawY);
            MainCanvas.arrowSprite.paintClipped(graphics, 1, Screen.height - GameCanvas.arrowSprite.size.y - 5, (byte)2, true);
            Assets.font.drawText(graphics, "5 - Legend", Screen.centerX, Screen.height - Assets.font.size.y - 1, (byte)1);
            this.needsRedraw = false;
        }
    }

    /**
     * Handles a crossing of a red light: a sound, one more ticket, a full-screen flash and the
     * start of the pause that update waits out.
     */
    private void onCollision(final Graphics graphics) {
        if (Midlet.feedback.soundOn) {
            SoundPlayer.playSound((byte)0, (byte)1);
        }
        GameSaveManager.gameCore.ticketCount++;
        graphics.setColor(16777215);
        // draw translates the graphics into map space, so minus the translation is the screen's
        // top-left corner; the clip and fill therefore cover exactly the visible screen.
        graphics.setClip(-graphics.getTranslateX(), -graphics.getTranslateY(), Screen.width, Screen.height);
        graphics.fillRect(-graphics.getTranslateX(), -graphics.getTranslateY(), Screen.width, Screen.height);
        this.awaitingTap = true;
        MainCanvas.pendingCheck = false;
        this.tapReady = false;
        this.pauseTimer.setInterval(1000);
        // Once the count passes 8, the game switches to screen state 6.
        if (GameSaveManager.gameCore.ticketCount > 8) {
            Midlet.screenState = 6;
        }
    }

    // Draws the traffic lights of the visible junctions; a red light crossed by the vehicle counts as a collision.
    public final void drawSemaphores(final Graphics graphics) {
        // Walks the visible range column by column in the same order as draw, but stops as soon as
        // activeCount, counted by draw, reaches zero, which is right after the last signal cell.
        // It must therefore run after draw, with the range unchanged.
        this.scanCol = this.firstCol;
        this.scanRow = this.firstRow;
        while (LevelMap.activeCount > 0 && this.scanCol <= this.lastCol) {
            if (this.tileGrid[this.scanCol][this.scanRow] > 14 && this.tileGrid[this.scanCol][this.scanRow] <= 24) {
                final int x = this.scanCol * LevelMap.tileSize;
                final int y = this.scanRow * LevelMap.tileSize;
                // drawRoadTile left the clip on a single tile, and lights and tunnel pieces stick
                // out past it, so the clip is widened to the whole screen in map coordinates.
                graphics.setClip(-graphics.getTranslateX(), -graphics.getTranslateY(), Screen.width, Screen.height);
                // Codes 20 to 24 draw their tunnel pieces and fall through to the matching case
                // from 15 to 19 for the same lights. Code 15 has four lights, and 16 to 19 each
                // leave out one side. Light frames follow animFrame: phase 0 gives frames 6, 0, 5
                // and 11 for the top, bottom, left and right lights, and phase 2 gives 8, 2, 3 and
                // 9.
                switch (this.tileGrid[this.scanCol][this.scanRow]) {
                    case 20: {
                        graphics.drawImage(this.tunnelTiles[1], x + 12, y - 4, 0);
                        graphics.drawImage(this.tunnelTiles[1], x + 28, y + 47, 0);
                        graphics.drawImage(this.tunnelTiles[0], x - 5, y + 28, 0);
                        graphics.drawImage(this.tunnelTiles[0], x + 39, y + 12, 0);
                    }
                    case 15: {
                        this.semaphoreSprites.drawClipped(graphics, x + 10, y - 5, (byte)((LevelMap.animFrame < 2) ? 6 : (10 - LevelMap.animFrame)), false);
                        this.semaphoreSprites.drawClipped(graphics, x + 23, y + 38, (byte)((LevelMap.animFrame < 2) ? 0 : (4 - LevelMap.animFrame)), false);
                        this.semaphoreSprites.drawClipped(graphics, x - 5, y + 23, (byte)((LevelMap.animFrame > 1) ? 3 : (5 - LevelMap.animFrame)), false);
                        this.semaphoreSprites.drawClipped(graphics, x + 38, y + 10, (byte)((LevelMap.animFrame > 1) ? 9 : (11 - LevelMap.animFrame)), false);
                        break;
                    }
                    case 21: {
                        graphics.drawImage(this.tunnelTiles[1], x + 12, y - 4, 0);
                        graphics.drawImage(this.tunnelTiles[1], x + 28, y + 47, 0);
                        graphics.drawImage(this.tunnelTiles[0], x + 39, y + 12, 0);
                    }
                    case 16: {
                        this.semaphoreSprites.drawClipped(graphics, x + 10, y - 5, (byte)((LevelMap.animFrame < 2) ? 6 : (10 - LevelMap.animFrame)), false);
                        this.semaphoreSprites.drawClipped(graphics, x + 23, y + 38, (byte)((LevelMap.animFrame < 2) ? 0 : (4 - LevelMap.animFrame)), false);
                        this.semaphoreSprites.drawClipped(graphics, x + 38, y + 10, (byte)((LevelMap.animFrame > 1) ? 9 : (11 - LevelMap.animFrame)), false);
                        break;
                    }
                    case 22: {
                        graphics.drawImage(this.tunnelTiles[1], x + 12, y - 4, 0);
                        graphics.drawImage(this.tunnelTiles[1], x + 28, y + 47, 0);
                        graphics.drawImage(this.tunnelTiles[0], x - 5, y + 28, 0);
                    }
                    case 17: {
                        this.semaphoreSprites.drawClipped(graphics, x + 10, y - 5, (byte)((LevelMap.animFrame < 2) ? 6 : (10 - LevelMap.animFrame)), false);
                        this.semaphoreSprites.drawClipped(graphics, x + 23, y + 38, (byte)((LevelMap.animFrame < 2) ? 0 : (4 - LevelMap.animFrame)), false);
                        this.semaphoreSprites.drawClipped(graphics, x - 5, y + 23, (byte)((LevelMap.animFrame > 1) ? 3 : (5 - LevelMap.animFrame)), false);
                        break;
                    }
                    case 23: {
                        graphics.drawImage(this.tunnelTiles[1], x + 12, y - 4, 0);
                        graphics.drawImage(this.tunnelTiles[0], x - 5, y + 28, 0);
                        graphics.drawImage(this.tunnelTiles[0], x + 39, y + 12, 0);
                    }
                    case 18: {
                        this.semaphoreSprites.drawClipped(graphics, x + 10, y - 5, (byte)((LevelMap.animFrame < 2) ? 6 : (10 - LevelMap.animFrame)), false);
                        this.semaphoreSprites.drawClipped(graphics, x - 5, y + 23, (byte)((LevelMap.animFrame > 1) ? 3 : (5 - LevelMap.animFrame)), false);
                        this.semaphoreSprites.drawClipped(graphics, x + 38, y + 10, (byte)((LevelMap.animFrame > 1) ? 9 : (11 - LevelMap.animFrame)), false);
                        break;
                    }
                    case 24: {
                        graphics.drawImage(this.tunnelTiles[1], x + 28, y + 47, 0);
                        graphics.drawImage(this.tunnelTiles[0], x - 5, y + 28, 0);
                        graphics.drawImage(this.tunnelTiles[0], x + 39, y + 12, 0);
                    }
                    case 19: {
                        this.semaphoreSprites.drawClipped(graphics, x + 23, y + 38, (byte)((LevelMap.animFrame < 2) ? 0 : (4 - LevelMap.animFrame)), false);
                        this.semaphoreSprites.drawClipped(graphics, x - 5, y + 23, (byte)((LevelMap.animFrame > 1) ? 3 : (5 - LevelMap.animFrame)), false);
                        this.semaphoreSprites.drawClipped(graphics, x + 38, y + 10, (byte)((LevelMap.animFrame > 1) ? 9 : (11 - LevelMap.animFrame)), false);
                        break;
                    }
                }
                --LevelMap.activeCount;
                // Collisions are checked only on tunnel junctions (codes 20 to 24), only while
                // tapReady is true, and only when gameCore exists.
                if (GameSaveManager.gameCore != null && this.tileGrid[this.scanCol][this.scanRow] > 19 && this.tapReady && hasTrafficAt(this.scanCol, this.scanRow)) {
                    this.onCollision(graphics);
                }
            }
            // Moves down the column, then wraps to the top row of the next column.
            if (++this.scanRow > this.lastRow) {
                this.scanRow = this.firstRow;
                ++this.scanCol;
            }
        }
    }

    /**
     * Paints the visible cells, then the gas stations and mechanics, and leaves the graphics
     * translated into map space for drawSemaphores.
     */
    public final void draw(final Graphics graphics) {
        this.updateVisibleRange();
        // Graphics.translate adds to the current translation, so the existing offset is added back
        // first. The net result puts map pixel (cameraPos.x - centerX, cameraPos.y - centerY) at
        // the screen's top-left corner.
        graphics.translate(-(this.cameraPos.x - Screen.centerX - graphics.getTranslateX()), -(this.cameraPos.y - Screen.centerY - graphics.getTranslateY()));
        // Reset here and counted up below for each signal cell, for drawSemaphores to use.
        LevelMap.activeCount = 0;
        // Restores both saved cells of every obstacle of the target kind before painting, so the
        // change shows in this frame.
        if (LevelMap.obstacleNeedsRestore) {
            for (byte b = 0; b < this.obstacleCount; ++b) {
                if (this.obstacles[b].kind == LevelMap.targetKind) {
                    this.tileGrid[LevelMap.obstacleTileBackup[b * 6 + 1]][LevelMap.obstacleTileBackup[b * 6 + 2]] = LevelMap.obstacleTileBackup[b * 6];
                    this.tileGrid[LevelMap.obstacleTileBackup[b * 6 + 4]][LevelMap.obstacleTileBackup[b * 6 + 5]] = LevelMap.obstacleTileBackup[b * 6 + 3];
                }
            }
            LevelMap.obstacleNeedsRestore = false;
        }
        for (this.scanCol = this.firstCol; this.scanCol <= this.lastCol; ++this.scanCol) {
            for (this.scanRow = this.firstRow; this.scanRow <= this.lastRow; ++this.scanRow) {
                this.drawX = this.scanCol * LevelMap.tileSize;
                this.drawY = this.scanRow * LevelMap.tileSize;
                // Signal codes 15 to 19 and 20 to 24 paint road pieces 2 to 6, so 17 and 22 both
                // give 4. Codes 25 to 28 give pieces 15 to 18, and codes 29 to 41 give border
                // pieces 0 to 12.
                if (this.tileGrid[this.scanCol][this.scanRow] <= 14) {
                    this.drawRoadTile(graphics, this.drawX, this.drawY, this.tileGrid[this.scanCol][this.scanRow]);
                }
                else if (this.tileGrid[this.scanCol][this.scanRow] <= 19) {
                    this.drawRoadTile(graphics, this.drawX, this.drawY, (byte)(this.tileGrid[this.scanCol][this.scanRow] - 13));
                    ++LevelMap.activeCount;
                }
                else if (this.tileGrid[this.scanCol][this.scanRow] <= 24) {
                    this.drawRoadTile(graphics, this.drawX, this.drawY, (byte)(this.tileGrid[this.scanCol][this.scanRow] - 18));
                    ++LevelMap.activeCount;
                }
                else if (this.tileGrid[this.scanCol][this.scanRow] <= 28) {
                    this.drawRoadTile(graphics, this.drawX, this.drawY, (byte)(this.tileGrid[this.scanCol][this.scanRow] - 10));
                }
                else if (this.tileGrid[this.scanCol][this.scanRow] <= 41) {
                    this.drawBorderTile(graphics, this.drawX, this.drawY, (byte)(this.tileGrid[this.scanCol][this.scanRow] - 29));
                }
                else {
                    // Building codes start at 42 for frame 0 and wrap over the sheet; code 125
                    // with 50 frames gives (125 - 42) % 50 = 33.
                    this.buildingSprites.drawClipped(graphics, this.drawX, this.drawY, (byte)((this.tileGrid[this.scanCol][this.scanRow] - 41 - 1) % this.buildingFrameCount), false);
                }
            }
        }
        // Gas stations and mechanics are drawn after all the tiles, so they appear over them.
        for (this.scanCol = 0; this.scanCol < this.gasStations.length; ++this.scanCol) {
            this.gasStations[this.scanCol].draw(graphics);
        }
        for (this.scanCol = 0; this.scanCol < this.mechanics.length; ++this.scanCol) {
            this.mechanics[this.scanCol].draw(graphics);
        }
    }

    /**
     * Clips to one tile and paints a road piece, adding edge strips for some pieces: strip 0 on
     * top, 1 at the bottom, 2 on the left and 3 on the right, with two strips each for pieces 11
     * to 14. Pieces 16 to 18 reuse piece 2, and values outside 0 to 18 paint nothing.
     */
    private void drawRoadTile(final Graphics graphics, final int n, final int n2, final byte b) {
        graphics.setClip(n, n2, LevelMap.tileSize, LevelMap.tileSize);
        switch (b) {
            case 0: {
                graphics.drawImage(this.roadTiles[2], n, n2, 0);
                break;
            }
            case 1: {
                graphics.drawImage(this.roadTiles[0], n, n2, 0);
                break;
            }
            case 2: {
                graphics.drawImage(this.roadTiles[1], n, n2, 0);
                break;
            }
            case 3: {
                graphics.drawImage(this.roadTiles[1], n, n2, 0);
                graphics.drawImage(this.edgeTiles[2], n, n2, 0);
                break;
            }
            case 4: {
                graphics.drawImage(this.roadTiles[1], n, n2, 0);
                // Edge strips are placed against the tile's far edges relative to (n + tileSize,
                // n2 + tileSize).
                graphics.drawImage(this.edgeTiles[3], n + LevelMap.tileSize, n2, Graphics.TOP | Graphics.RIGHT);
                break;
            }
            case 5: {
                graphics.drawImage(this.roadTiles[1], n, n2, 0);
                graphics.drawImage(this.edgeTiles[1], n, n2 + LevelMap.tileSize, Graphics.BOTTOM | Graphics.LEFT);
                break;
            }
            case 6: {
                graphics.drawImage(this.roadTiles[1], n, n2, 0);
                graphics.drawImage(this.edgeTiles[0], n, n2, 0);
                break;
            }
            case 7: {
                graphics.drawImage(this.roadTiles[2], n, n2, 0);
                graphics.drawImage(this.edgeTiles[0], n, n2, 0);
                break;
            }
            case 8: {
                graphics.drawImage(this.roadTiles[2], n, n2, 0);
                graphics.drawImage(this.edgeTiles[1], n, n2 + LevelMap.tileSize, Graphics.BOTTOM | Graphics.LEFT);
                break;
            }
            case 9: {
                graphics.drawImage(this.roadTiles[0], n, n2, 0);
                graphics.drawImage(this.edgeTiles[2], n, n2, 0);
                break;
            }
            case 10: {
                graphics.drawImage(this.roadTiles[0], n, n2, 0);
                graphics.drawImage(this.edgeTiles[3], n + LevelMap.tileSize, n2, Graphics.TOP | Graphics.RIGHT);
                break;
            }
            case 11: {
                graphics.drawImage(this.roadTiles[1], n, n2, 0);
                graphics.drawImage(this.edgeTiles[2], n, n2, 0);
                graphics.drawImage(this.edgeTiles[0], n, n2, 0);
                break;
            }
            case 12: {
                graphics.drawImage(this.roadTiles[1], n, n2, 0);
                graphics.drawImage(this.edgeTiles[3], n + LevelMap.tileSize, n2, Graphics.TOP | Graphics.RIGHT);
                graphics.drawImage(this.edgeTiles[0], n, n2, 0);
                break;
            }
            case 13: {
                graphics.drawImage(this.roadTiles[1], n, n2, 0);
                graphics.drawImage(this.edgeTiles[2], n, n2, 0);
                graphics.drawImage(this.edgeTiles[1], n, n2 + LevelMap.tileSize, Graphics.BOTTOM | Graphics.LEFT);
                break;
            }
            case 14: {
                graphics.drawImage(this.roadTiles[1], n, n2, 0);
                graphics.drawImage(this.edgeTiles[3], n + LevelMap.tileSize, n2, Graphics.TOP | Graphics.RIGHT);
                graphics.drawImage(this.edgeTiles[1], n, n2 + LevelMap.tileSize, Graphics.BOTTOM | Graphics.LEFT);
                break;
            }
            case 15: {
                graphics.drawImage(this.roadTiles[3], n, n2, 0);
                break;
            }
            case 16:
            case 17: {
                this.drawRoadTile(graphics, n, n2, (byte)2);
                break;
            }
            case 18: {
                this.drawRoadTile(graphics, n, n2, (byte)2);
                break;
            }
        }
    }

    /**
     * Fills the tile with a solid colour, then overlays border bands: band 0 on top, 1 at the
     * bottom (anchored at the bottom edge), 2 on the left and 3 on the right (anchored at the
     * right edge). Pieces 0, 2, 5 and 7 add a corner square where two bands meet, 8 to 11 draw one
     * corner square alone, and other values leave the plain fill.
     */
    private void drawBorderTile(final Graphics graphics, final int n, final int n2, final byte b) {
        graphics.setClip(n, n2, LevelMap.tileSize, LevelMap.tileSize);
        graphics.setColor(5215432);
        graphics.fillRect(n, n2, LevelMap.tileSize, LevelMap.tileSize);
        switch (b) {
            case 0: {
                graphics.drawImage(this.junctionTiles[0], n, n2, 0);
                graphics.drawImage(this.junctionTiles[2], n, n2, 0);
                graphics.drawImage(this.junctionTiles[4], n, n2, 0);
                break;
            }
            case 1: {
                graphics.drawImage(this.junctionTiles[0], n, n2, 0);
                break;
            }
            case 2: {
                graphics.drawImage(this.junctionTiles[0], n, n2, 0);
                graphics.drawImage(this.junctionTiles[3], n + LevelMap.tileSize, n2, Graphics.TOP | Graphics.RIGHT);
                graphics.drawImage(this.junctionTiles[5], n + LevelMap.tileSize, n2, Graphics.TOP | Graphics.RIGHT);
                break;
            }
            case 3: {
                graphics.drawImage(this.junctionTiles[3], n + LevelMap.tileSize, n2, Graphics.TOP | Graphics.RIGHT);
                break;
            }
            case 4: {
                graphics.drawImage(this.junctionTiles[2], n, n2, 0);
                break;
            }
            case 5: {
                graphics.drawImage(this.junctionTiles[2], n, n2, 0);
                graphics.drawImage(this.junctionTiles[1], n, n2 + LevelMap.tileSize, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawImage(this.junctionTiles[6], n, n2 + LevelMap.tileSize, Graphics.BOTTOM | Graphics.LEFT);
                break;
            }
            case 6: {
                graphics.drawImage(this.junctionTiles[1], n, n2 + LevelMap.tileSize, Graphics.BOTTOM | Graphics.LEFT);
                break;
            }
            case 7: {
                graphics.drawImage(this.junctionTiles[1], n, n2 + LevelMap.tileSize, Graphics.BOTTOM | Graphics.LEFT);
                graphics.drawImage(this.junctionTiles[3], n + LevelMap.tileSize, n2, Graphics.TOP | Graphics.RIGHT);
                graphics.drawImage(this.junctionTiles[7], n + LevelMap.tileSize, n2 + LevelMap.tileSize, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            }
            case 8: {
                graphics.drawImage(this.junctionTiles[8], n, n2, 0);
                break;
            }
            case 9: {
                graphics.drawImage(this.junctionTiles[9], n + LevelMap.tileSize, n2, Graphics.TOP | Graphics.RIGHT);
                break;
            }
            case 10: {
                graphics.drawImage(this.junctionTiles[11], n + LevelMap.tileSize, n2 + LevelMap.tileSize, Graphics.BOTTOM | Graphics.RIGHT);
                break;
            }
            case 11: {
                graphics.drawImage(this.junctionTiles[10], n, n2 + LevelMap.tileSize, Graphics.BOTTOM | Graphics.LEFT);
                break;
            }
        }
    }

    /**
     * Static, so each loadLevel replaces it for every LevelMap. readObstacles fills it and draw
     * reads it back.
     */
    public static byte[] obstacleTileBackup;
}
