/*
 * Draws a bordered panel from a nine-cell sprite sheet: cells 0 to 7 are border pieces placed
 * clockwise from the top-left corner, and cell 8 is the tile repeated to fill the inside. draw
 * optionally fills first, then drawBorder lays the corners and repeats edge pieces along each
 * side. A clip is set before every sprite so pieces stay inside the panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FrameDrawer {
  private int margin = 3;
  public GridSheet sprites;
  private Point minCorner;
  private Point maxCorner;

  public FrameDrawer(String path) {
    sprites = new GridSheet(path, new Point(9, 1));
    // Both corners stay null within this class, so isVisible returns true for every position.
    minCorner = null;
    maxCorner = null;
  }

  public final void draw(Graphics graphics, int x, int y, int width, int height, boolean clip) {
    if (clip) {
      // Fill tiles go down before the border, so the border is drawn over their edges.
      drawTiles(graphics, x, y, width, height);
      graphics.setClip(x, y, width, height);
    }
    drawBorder(graphics, x, y, width, height);
  }

  private void drawTiles(Graphics graphics, int x, int y, int width, int height) {
    // Tiles continue while less than half a tile would spill past the edge; with x 0, width 40 and
    // 8-pixel tiles, columns 0 through 36 are drawn and the inset clip trims the overhang.
    for (int col = x; col <= width + x - sprites.frameSize.x / 2; col += sprites.frameSize.x) {
      for (int row = y; row <= height + y - sprites.frameSize.y / 2; row += sprites.frameSize.y) {
        if (isVisible(col, row)) {
          // The clip is inset by margin on each side, so the fill stops margin pixels inside the
          // outer edge.
          graphics.setClip(
              x + margin, y + margin, width - margin * 2 + 1, height - margin * 2);

          sprites.draw(graphics, col, row, (byte) 8);
        }
      }
    }
  }

  private boolean isVisible(int x, int y) {
    if (minCorner != null
        && (x <= minCorner.x - sprites.frameSize.x || x > maxCorner.x
            || y <= minCorner.y - sprites.frameSize.x || y > maxCorner.y)) {

      return false;
    }

    return true;
  }

  private void drawBorder(Graphics graphics, int x, int y, int width, int height) {
    // Widening by one makes the clip include the last pixel column and row at x + width and y +
    // height.
    width++;
    height++;
    if (isVisible(x, y)) {
      graphics.setClip(x, y, width, height);

      sprites.draw(graphics, x, y, (byte) 0);
    }
    int i = x + sprites.frameSize.x;
    // The do-while draws at least one edge piece even when the panel is too narrow to fit one
    // between the corners.
    do {
      if (isVisible(i, y)) {
        graphics.setClip(x, y, width, height);

        sprites.draw(graphics, i, y, (byte) 1);
      }
    } while ((i += sprites.frameSize.x) < width + x - sprites.frameSize.x);
    if (isVisible(x + width - sprites.frameSize.x, y)) {
      graphics.setClip(x, y, width, height);
      sprites.draw(graphics, x + width - sprites.frameSize.x, y, (byte) 2);
    }
    int i2 = y + sprites.frameSize.y;
    do {
      if (isVisible(x + width - sprites.frameSize.x, i2)) {
        graphics.setClip(x, y, width, height);
        sprites.draw(graphics, x + width - sprites.frameSize.x, i2, (byte) 3);
      }
    } while ((i2 += sprites.frameSize.y) < height + y - sprites.frameSize.y);
    if (isVisible(x + width - sprites.frameSize.x, y + height - sprites.frameSize.y)) {
      graphics.setClip(x, y, width, height);
      sprites.draw(
          graphics, x + width - sprites.frameSize.x, y + height - sprites.frameSize.y, (byte) 4);
    }
    int i3 = x + sprites.frameSize.x;
    do {
      if (isVisible(i3, y + height - sprites.frameSize.y)) {
        graphics.setClip(x, y, width, height);
        sprites.draw(graphics, i3, y + height - sprites.frameSize.y, (byte) 5);
      }
    } while ((i3 += sprites.frameSize.x) < width + x - sprites.frameSize.x);
    if (isVisible(x, y + height - sprites.frameSize.y)) {
      graphics.setClip(x, y, width, height);
      sprites.draw(graphics, x, y + height - sprites.frameSize.y, (byte) 6);
    }
    int i4 = y + sprites.frameSize.y;
    do {
      if (isVisible(x, i4)) {
        graphics.setClip(x, y, width, height);
        sprites.draw(graphics, x, i4, (byte) 7);
      }
    } while ((i4 += sprites.frameSize.y) < height + y - sprites.frameSize.y);
  }
}
