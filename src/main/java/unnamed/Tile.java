/*
 * Places an item on the level grid: the constructor turns a cell and a sub-position code into a
 * centred pixel position with a matching hitbox, and draw renders the chosen frame there.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Tile 
{
   public Point cell, position;
   public int kind;
   public Hitbox area;   

   public byte lifetime, frame;
   
   public Tile(int x, int y, byte value, byte frame, byte lifetime)
   {
      this(x, y, value, frame, true, lifetime, 0);
   }

   public Tile(int x, int y, byte value, byte frame, boolean hidden, byte lifetime, int kind)
   {
      this.cell = new Point(x, y);

      int nx = (x * LevelMap.tileSize);
      int ny = (y * LevelMap.tileSize);
      this.frame = frame;
      this.lifetime = (byte)(lifetime + 1);
      this.kind = kind;

      // value selects one of the quarter-tile sub-positions inside the cell
      int x2 = LevelMap.tileSize / 4;
      // The column is value % 5 and the row is value / 5, in steps of tileSize/4, so the five
      // columns run from the cell's left edge to its right edge. For example, a value of 7 gives
      // column 2, row 1.
      ny += x2 * (value / 5);
      ny -= Assets.itemsSheet.frameSize.y / 2;
      nx += x2 * (value % 5);
      nx -= Assets.itemsSheet.frameSize.x / 2;

      this.area = new Hitbox(new Point(nx, ny), new Point(nx + Assets.itemsSheet.frameSize.x, ny + Assets.itemsSheet.frameSize.y));
      this.position = new Point(nx, ny);
   }

   public final void draw(Graphics g)
   {
      Assets.itemsSheet.drawClipped(g, position.x, position.y, frame, false);
   }
}
