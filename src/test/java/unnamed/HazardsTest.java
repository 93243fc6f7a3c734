package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import transit.Midlet;

public class HazardsTest {
    /** Tile 25 slows the car and drains it; driving into water (29-41) wrecks it. */
    @Test
    public void slowTileDrainsAndWaterWrecks() throws Exception {
        GameDriver.startToTitle(GameDriver.LEFT_SOFT);
        TitleDriver.newGame(0, 0);
        final Player car = GameSaveManager.gameCore;
        final LevelMap map = GameSaveManager.currentLevel.tileMap;
        // onto the slow spur east of the road, driving on east
        car.facing = 4;
        car.position.x = 16 * LevelMap.tileSize;
        car.position.y = 6 * LevelMap.tileSize + 12;
        car.updateHitbox();
        assertEquals(25, map.tileGrid[car.tile.x][car.tile.y]);
        car.speed = 2;
        final int energy = car.energy;
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return car.speed < 2 && car.energy < energy;
            }
        }));

        // on the road beside the water, driving east into it
        car.speed = 0;
        car.position.x = 27 * LevelMap.tileSize + 10;
        car.position.y = 5 * LevelMap.tileSize + 12;
        car.updateHitbox();
        GameDriver.press(GameDriver.action(Canvas.UP));
        assertTrue(GameDriver.awaitState(11));
        GameDriver.release(GameDriver.action(Canvas.UP));
        assertEquals(0, car.energy);
        assertTrue(StringTable.getString(63).startsWith("1#0" + MainCanvas.messageBox.lines[0]));
        assertEquals(11, Midlet.screenState);
    }
}
