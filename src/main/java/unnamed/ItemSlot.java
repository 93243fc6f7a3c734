/*
 * Plain holder for an item slot's kind, size and position, with no behaviour.
 */
package unnamed;

public final class ItemSlot {
  public Point size;
  public byte kind;
  public int posX;
  public int posY;

  public ItemSlot(int width, int height, byte kind, int x, int y) {
    size = new Point(width, height);
    this.kind = kind;
    posX = x;
    posY = y;
  }
}
