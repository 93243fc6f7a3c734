/*
 * Draws a framed box from a nine-frame tile sheet. Frames 0, 2, 4 and 6 are the corners, 1, 3, 5
 * and 7 the edges, and 8 the fill. drawBox paints the fill first, so the frame is painted over it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TiledBox {

    public Sprite tiles;

    public TiledBox(final String sheetFile) {
        tiles = new TiledImage(sheetFile, new Point(9, 1));
    }

    public final void drawBox(final Graphics g, final int col,
                        final int row, final int width,
                        final int height, final boolean fill) {
        if (fill) {
            drawTiles(g, col, row, width, height);
        }
        drawFrame(g, col, row, width, height);
    }

    public final void drawTiles(final Graphics g, final int col,
                          final int row, final int width,
                          final int height) {
        // The fill starts one tile in and steps while a whole tile still fits before the far edge.
        // Width 32 with 8-pixel tiles gives x = col+8, col+16, col+24.
        for (int x = col + tiles.size.x;
             x <= col + width - tiles.size.x; x += tiles.size.x) {
            for (int y = row + tiles.size.y;
                 y <= row + height - tiles.size.y; y += tiles.size.y) {
                tiles.paintClipped(g, x, y, (byte) 8, true);
            }
        }
    }

    private void drawFrame(final Graphics g, final int col,
                           final int row, final int width,
                           final int height) {
        int w = width;
        int h = height;
        // The extra pixel shifts the right and bottom pieces. Width 32 with 8-pixel tiles puts top
        // edges at col+8, 16 and 24, and the right corner at col+25.
        w++;
        h++;
        tiles.paintClipped(g, col, row, (byte) 0, true);
        int x = col + tiles.size.x;
        // The do-while paints at least one edge tile per side, even for a box narrower than three
        // tiles.
        do {
            tiles.paintClipped(g, x, row, (byte) 1, true);
            tiles.paintClipped(g, x, row + h - tiles.size.y,
                    (byte) 5, true);
        } while ((x += tiles.size.x) < col + w - tiles.size.x);
        tiles.paintClipped(g, col + w - tiles.size.x, row, (byte) 2, true);
        int y = row + tiles.size.y;
        do {
            tiles.paintClipped(g, col, y, (byte) 7, true);
            tiles.paintClipped(g, col + w - tiles.size.x, y, (byte) 3, true);
        } while ((y += tiles.size.y) < row + h - tiles.size.y);
        tiles.paintClipped(g, col + w - tiles.size.x,
                row + h - tiles.size.y, (byte) 4, true);
        tiles.paintClipped(g, col, row + h - tiles.size.y, (byte) 6, true);
    }
}
