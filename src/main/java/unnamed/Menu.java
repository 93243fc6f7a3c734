/*
 * Keeps a list of labels, an enabled flag for each label and a selected index, and turns arrow
 * keys into selection moves that wrap around and skip disabled entries. In direction 0 only the
 * selected label is drawn, and the arrows cycle through the labels. In direction 1 the enabled
 * labels are drawn as a vertical list with a dot beside the selected one. draw returns the
 * selected row's y for list menus and 0 otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class Menu {
  private BitmapFont font;
  public String[] labels;
  private boolean[] enabled;
  /**
   * Starts at 0, so the first label is the initial choice.
   */
  public byte selected;
  private byte direction;
  private int startY;
  public int itemX;
  private int rowY;
  private byte alignment;
  public int selectedY = 0;

  public Menu(BitmapFont font, byte direction, String[] labels, int itemX, int startY, byte alignment) {
    this.font = font;
    this.direction = direction;
    this.labels = labels;
    this.startY = startY;
    this.itemX = itemX;
    this.alignment = alignment;
    enabled = new boolean[labels.length];
    for (byte index = 0; index < enabled.length; index++) {
      enabled[index] = true;
    }
  }

  public final void disable(byte index) {
    enabled[index] = false;
  }

  public final void enable(byte index) {
    enabled[index] = true;
  }

  /**
   * UP and DOWN move the selection in either direction mode. LEFT and RIGHT act only in direction
   * 0.
   */
  public final void handleKey(int key) {
    switch (key) {
      case Canvas.UP:
        onUpKey();
        return;
      case Canvas.LEFT:
        onLeftKey();
        return;
      case Canvas.RIGHT:
        onRightKey();
        break;
      case Canvas.DOWN:
        onDownKey();
        return;
      default:
        break;
    }
  }

  private void onUpKey() {
    if (direction == 0) {
      moveForward();
      return;
    }
    if (direction == 1) {
      moveBackward();
    }
  }

  private void onDownKey() {
    if (direction == 0) {
      moveBackward();
      return;
    }
    if (direction == 1) {
      moveForward();
    }
  }

  private void onLeftKey() {
    if (direction == 0) {
      moveBackward();
    }
  }

  private void onRightKey() {
    if (direction == 0) {
      moveForward();
    }
  }

  private void moveBackward() {
    selected--;
    if (selected < 0) {
      // Wraps to the end: with four labels, moving back from 0 gives 3.
      selected = (byte) (labels.length - 1);
    }
    // At least one label must stay enabled, or this skip loop never ends.
    while (!enabled[selected]) {
      selected--;
      if (selected < 0) {
        selected = (byte) (labels.length - 1);
      }
    }
  }

  private void moveForward() {
    selected++;
    if (selected > labels.length - 1) {
      selected = 0;
    }
    while (!enabled[selected]) {
      selected++;
      if (selected > labels.length - 1) {
        selected = 0;
      }
    }
  }

  private void drawSelected(Graphics graphics) {
    while (!enabled[selected]) {
      selected++;
    }
    font.drawText(graphics, labels[selected], itemX, startY, alignment);
  }

  private int drawList(Graphics graphics) {
    rowY = startY;
    for (byte index = 0; index < labels.length; index++) {
      if (enabled[index]) {
        font.drawText(graphics, labels[index], itemX, rowY, alignment);
        if (selected == index) {
          graphics.setColor(0);
          if (alignment == 4) {
            // Alignment 4 puts the 10-pixel dot 15 pixels left of itemX; alignment 8 puts it 15
            // pixels right of itemX.
            graphics.setClip(itemX - 15, rowY, 10, 10);
            graphics.fillArc(itemX - 15, rowY, 10, 10, 0, 360);
          } else if (alignment == 8) {
            graphics.setClip(itemX + 15, rowY, 10, 10);
            graphics.fillArc(itemX + 15, rowY, 10, 10, 0, 360);
          }
          selectedY = rowY;
        }
        // Only enabled rows take space, 11 pixels apart, so disabled entries leave no gap.
        rowY += 11;
      }
    }
    // If the selected row was not drawn, selectedY keeps its earlier value.
    return selectedY;
  }

  public final int draw(Graphics graphics) {
    if (direction == 0) {
      drawSelected(graphics);
    } else if (direction == 1) {
      return drawList(graphics);
    }
    return 0;
  }
}
