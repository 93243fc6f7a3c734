/*
 * Axis-aligned box given by two corner points, tested against other boxes and against map tiles of
 * LevelMap.tileSize pixels.
 */
package unnamed;

public final class Hitbox {
  public Point topLeft;
  public Point bottomRight;

  public Hitbox(Point topLeft, Point bottomRight) {
    this.topLeft = topLeft;
    this.bottomRight = bottomRight;
  }

  public final boolean intersects(Hitbox other) {
    // The comparisons are strict, so boxes that only share an edge do not intersect.
    if (bottomRight.x > other.topLeft.x
        && topLeft.x < other.bottomRight.x
        && bottomRight.y > other.topLeft.y
        && topLeft.y < other.bottomRight.y) {
      return true;
    }
    return false;
  }

  public final boolean containsTile(int col, int row) {
    int tileX = col * LevelMap.tileSize;
    int tileY = row * LevelMap.tileSize;
    // Allows 2 pixels of slack before the tile's left and top edges.
    if (bottomRight.x >= tileX - 2
        && topLeft.x < tileX + LevelMap.tileSize
        && bottomRight.y > tileY - 2
        && topLeft.y < tileY + LevelMap.tileSize) {
      return true;
    }
    return false;
  }
}
