/*
 * Makes a tile at a grid cell act as a trigger. onTouch starts level scripts through World when
 * the player's hitbox overlaps the tile. draw paints the tile unless it sits on the tile map's
 * exit cell. Camera reads the static showing flag to decide whether its arrow is placed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Portal {

    public Tile body;
    public boolean armed;
    public int levelIndex;
    public boolean done;
    public static boolean showing;

    public Portal(final int col, final int row, final int sprite,
                  final boolean arm, final int lvl, final byte index) {
        armed = arm;
        levelIndex = lvl;
        done = false;
        body = new Tile(col, row, (byte) sprite, (byte) 0, true, (byte) 0, 1);
    }

    /**
     * On a new game, actor 0's script is started and ticked once. If armed, the given actor's
     * script follows, with its index kept in MainCanvas.activeActor. Both run when both
     * conditions hold.
     */
    public final void onTouch(final Hitbox playerHit, final int actorIndex) {
        // Nothing here marks the touch as handled, so every call with an overlapping hitbox starts
        // the scripts again.
        if (playerHit.intersects(body.area)) {
            if (GameSaveManager.newGame) {
                World.startScript(GameSaveManager.currentLevel.
                        actors[0].levelIndex, GameSaveManager.currentLevel.levelId, 0);
                GameSaveManager.currentLevel.script.begin();
            }
            if (armed) {
                MainCanvas.activeActor = actorIndex;
                World.startScript(GameSaveManager.currentLevel.actors
                                [MainCanvas.activeActor].levelIndex,
                        GameSaveManager.currentLevel.levelId, MainCanvas.activeActor);
                GameSaveManager.currentLevel.script.begin();
            }
        }
    }

    public final void draw(final Graphics graphics) {
        if (body.cell.x == GameSaveManager.currentLevel.tileMap.exitCell.x
                && body.cell.y == GameSaveManager.currentLevel.tileMap.exitCell.y) {
            return;
        }
        body.draw(graphics);
    }
}
