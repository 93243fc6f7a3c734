/*
 * Draws text from one image that holds a grid of glyph cells, spacing letters by per-glyph pixel
 * widths read from a companion .fnt file. charToIndex maps a character to its cell. drawChar clips
 * to that glyph's width and offsets the image so only that cell shows. drawLine lays out a string
 * glyph by glyph, and several fields are scratch state shared by these calls.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont extends TextRenderer {
  public static byte spacing = 5;
  public Image image;
  private Point grid;
  private int charIndex;
  private byte baseChar;
  private int lineStartX;
  private byte[] charWidths = new byte[155];
  private char currentChar;
  private int textWidth;

  public BitmapFont(String name) {
    load(name, (byte) 33, new Point(32, 5));
  }

  private void load(String name, byte baseChar, Point cells) {
    InputStream resourceAsStream =
        getClass()
            .getResourceAsStream(new StringBuffer(String.valueOf(name)).append(".fnt").toString());
    int total = 0;
    int index = 0;
    try {
      if (resourceAsStream == null) {
        return;
      }
      byte value = (byte) resourceAsStream.read();
      for (; value != -1 || index < 155; index++, value = (byte) resourceAsStream.read()) {
        charWidths[index] = value;
      }
      resourceAsStream.close();
    } catch (IOException e) {
      IOException caught = e;
      e.printStackTrace();
    }
    try {
      image =
          Image.createImage(new StringBuffer(String.valueOf(name)).append(".png").toString());
    } catch (IOException e) {}
    this.baseChar = baseChar;
    grid = cells;
    // Cell size is image size divided by the grid, so a 320 by 60 image on the 32 by 5 grid gives
    // 10 by 12 pixel cells.
    super.size = new Point((byte) (image.getWidth() / cells.x), (byte) (image.getHeight() / cells.y));
    System.gc();
  }

  public final int measure(String text) {
    int total = 0;
    for (int index = 0; index < text.length(); index++) {
      if (text.charAt(index) == ' ') {
        total += spacing;
      } else {
        total += charWidths[charToIndex(text.charAt(index))];
      }
    }
    return total;
  }

  private void drawChar(Graphics graphics, int index, int x, int y) {
    if (index >= 0) {
      graphics.setClip(x, y, charWidths[index], super.size.y);
      int col = index % grid.x * super.size.x;
      int row = index / grid.x * super.size.y;
      // Cell 32 on the 32-column grid is column 0, row 1, so the image is drawn one cell height
      // above y and the clip shows only that cell.
      graphics.drawImage(image, x - col, y - row, 0);
    }
  }

  private int charToIndex(char ch) {
    if (ch > 'z') {
      // Above 'z' a further 69 is subtracted, so 200 gives cell 98; 'A' gives 32, and space gives
      // -1, which callers treat as a blank.
      return ch - 69 - baseChar;
    }
    return ch - baseChar;
  }

  public final void drawLine(Graphics graphics, String text, int x, int y, byte align) {
    textWidth = 0;
    if (align != 4) {
      for (int index = 0; index < text.length(); index++) {
        currentChar = text.charAt(index);
        charIndex = charToIndex(currentChar);
        if (charIndex >= 0) {
          textWidth += charWidths[charIndex];
        } else {
          textWidth += spacing;
        }
      }
    }
    if (align == 8) {
      x -= textWidth;
    } else if (align == 1) {
      x -= textWidth / 2;
    }
    lineStartX = x;
    for (int index = 0; index < text.length(); index++) {
      // x advances by the previous glyph's width, or by spacing for a blank, before each glyph; a
      // preceding newline skips this because x was already reset.
      if (index > 0 && text.charAt(index - 1) != '\n') {
        currentChar = text.charAt(index - 1);
        charIndex = charToIndex(currentChar);
        if (charIndex >= 0) {
          x += charWidths[charIndex];
        } else {
          x += spacing;
        }
      }
      currentChar = text.charAt(index);
      charIndex = charToIndex(currentChar);
      drawChar(graphics, charIndex, x, y);
      if (text.charAt(index) == '\n') {
        x = lineStartX;
        y += super.size.y;
      }
    }
  }
}
