/*
 * Starts a new game and checks the district banner twice. It rises with table text 108 for the
 * starting district and then clears. It rises again with text 109 after the car is moved to column
 * 33, and clears again. Each step polls through GameDriver.await, so the banner must appear and
 * clear within the wait's limit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DistrictBannerTest {
    /** Driving into another district slides its name down from the top and back. */
    @Test
    public void enteringADistrictRaisesItsBanner() throws Exception {
        GameDriver.startToTitle(GameDriver.LEFT_SOFT);
        TitleDriver.newGame(0, 0);
        // the district the car starts in is named first
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return MainCanvas.bannerActive;
            }
        }));
        assertEquals(StringTable.getString(108), MainCanvas.bannerText);
        // Waiting for the first banner to clear before the car is moved keeps the second rise
        // apart from the first.
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return !MainCanvas.bannerActive;
            }
        }));
        Player car = GameSaveManager.gameCore;
        // Column 33 plus 10 pixels puts the car in the district named by text 109. updateHitbox
        // must follow so that the next frame sees the new tile.
        car.position.x = 33 * LevelMap.tileSize + 10;
        car.updateHitbox();
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return MainCanvas.bannerActive;
            }
        }));
        assertEquals(StringTable.getString(109), MainCanvas.bannerText);
        assertTrue("it slides back", GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return !MainCanvas.bannerActive;
            }
        }));
    }
}
