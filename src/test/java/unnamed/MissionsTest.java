/*
 * Plays city 1 of a new game from the first run to its win. At each stage it checks money, the
 * mission arrow and saved record bytes. The signal taken first must stay saved after later mission
 * saves. The win must clear tile 125 from the exit cell. saved opens store "1", reads one byte and
 * closes the store on each call, so it sees what was last written.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import transit.Midlet;

public class MissionsTest {
    /**
     * The first run's mission starts at any actor; then the base's list starts the next one; the
     * arrow points at each step and the last step pays, marks and saves; all done opens an exit.
     */
    @Test
    public void firstRunThenTheBaseListUntilTheCityIsWon() throws Exception {
        GameDriver.startToTitle(GameDriver.LEFT_SOFT);
        TitleDriver.newGame(0, 0);
        final World city = GameSaveManager.currentLevel;
        // The last signal is taken before any mission, so the record 15 check later shows that the
        // mission saves kept it.
        final int last = city.tileMap.signals.length - 1;
        PlayDriver.placeOn(city.tileMap.signals[last].area);
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return city.tileMap.signals[last] == null;
            }
        }));
        // Money is read after the signal pickup, so the difference checked after the first run is
        // the mission's reward alone.
        int money = Player.money;

        MissionDriver.touch(1);
        assertTrue(Portal.showing);
        assertEquals(0, city.script.sceneIndex);
        assertEquals(city.script.currentStep().position.x, GameSaveManager.missionArrow.worldPos.x);
        assertEquals(city.script.currentStep().position.y, GameSaveManager.missionArrow.worldPos.y);
        MissionDriver.finish();
        assertFalse(GameSaveManager.newGame);
        assertEquals(money + city.script.reward, Player.money);
        assertEquals("true", GameSaveManager.displayTexts[3]);
        assertEquals(1, saved(11, 0));
        assertEquals("a taken signal stays saved", 1, saved(15, last));

        MissionDriver.toBase();
        PlayDriver.pauseMenu(1);
        assertTrue(GameDriver.awaitState(9));
        // One DOWN moves from the list's first entry to its second, which the test expects to be
        // scene 1.
        GameDriver.key(GameDriver.action(Canvas.DOWN));
        GameDriver.key(GameDriver.action(Canvas.FIRE));
        assertTrue(GameDriver.awaitState(11));
        assertEquals(1, city.script.sceneIndex);
        PlayDriver.closeMessage();
        money = Player.money;
        MissionDriver.finish();
        // The second mission pays 1500, measured from the money read after its intro.
        assertEquals(money + 1500, Player.money);
        assertEquals(1, saved(11, 1));
        assertEquals(2, GameSaveManager.collectedCount);
        // the win message follows, and the city's exit to city 2 opens
        assertEquals(0, Midlet.screenState);
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                ItemSlot exit = GameSaveManager.currentLevel.tileMap.obstacles[0];
                // The exit cell is column 49 at the row held in the first obstacle's size.y. The
                // wait ends once that cell no longer holds tile 125.
                return GameSaveManager.currentLevel.tileMap.tileGrid[49][exit.size.y] != 125;
            }
        }));
    }

    /**
     * A record index past the stored bytes would throw here.
     */
    private static int saved(int record, int index) {
        SaveStore store = new SaveStore("1");
        byte[] flags = store.readRecord(record);
        store.close();
        return flags[index];
    }
}
