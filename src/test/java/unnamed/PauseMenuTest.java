/*
 * Walks the pause menu of a first-run game entry by entry, checking the state each reaches and
 * that it returns. It then toggles sound and pays tickets. pauseApp opens the menu in state 1.
 * Entries 1 and 2 give messages during a first run, 3 opens the map in state 4, 4 reaches state
 * 13, and 5 and 6 turn sound off and on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import transit.Midlet;

public class PauseMenuTest {
    /** Every pause-menu entry reaches its screen and comes back; tickets are paid at the base. */
    @Test
    public void eachEntryAndPayingTicketsAtTheBase() throws Exception {
        GameDriver.startToTitle(GameDriver.RIGHT_SOFT);
        TitleDriver.newGame(0, 0);

        // Calling pauseApp directly opens the menu, and entry 0 closes it back to state 0.
        Midlet.instance.pauseApp();
        assertEquals(1, Midlet.screenState);
        PlayDriver.pauseMenu(0);
        assertTrue(GameDriver.awaitState(0));

        // a first run has no missions list and no tickets to pay
        int[] entries = {1, 2};
        // Entry 1 shows text 90 and entry 2 shows text 88 while no mission is done.
        int[] texts = {90, 88};
        for (int i = 0; i < entries.length; i++) {
            PlayDriver.pauseMenu(entries[i]);
            assertTrue(GameDriver.awaitState(11));
            assertTrue(StringTable.getString(texts[i]).startsWith("1#0" + MainCanvas.messageBox.lines[0]));
            PlayDriver.closeMessage();
            assertTrue(GameDriver.awaitState(0));
        }

        // the map draws whole with the car on the last column
        GameSaveManager.gameCore.position.x = 49 * LevelMap.tileSize + 10;
        GameSaveManager.gameCore.position.y = 3 * LevelMap.tileSize + 10;
        GameSaveManager.gameCore.updateHitbox();
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return GameSaveManager.gameCore.tile.x == 49;
            }
        }));
        PlayDriver.pauseMenu(3);
        assertTrue(GameDriver.awaitState(4));
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return !GameSaveManager.currentLevel.tileMap.needsRedraw;
            }
        }));
        // Key code 53, the MIDP code of the 5 key, moves the map from state 4 to 5. Each left soft
        // key then steps back, from 5 to 4 and from 4 to the menu.
        GameDriver.key(53);
        assertEquals(5, Midlet.screenState);
        GameDriver.key(GameDriver.LEFT_SOFT);
        assertEquals(4, Midlet.screenState);
        GameDriver.key(GameDriver.LEFT_SOFT);
        assertTrue(GameDriver.awaitState(1));

        PlayDriver.pauseMenu(4);
        assertTrue(GameDriver.awaitState(13));
        GameDriver.key(GameDriver.RIGHT_SOFT);
        assertTrue(GameDriver.awaitState(1));

        PlayDriver.pauseMenu(5);
        assertTrue(GameDriver.awaitState(1));
        assertFalse(Midlet.feedback.soundOn);
        PlayDriver.pauseMenu(6);
        assertTrue(GameDriver.awaitState(1));
        assertTrue(Midlet.feedback.soundOn);
        PlayDriver.resume();

        MissionDriver.touch(1);
        MissionDriver.finish();
        Player car = GameSaveManager.gameCore;
        // Three tickets and 5000 money are set by hand. Away from the base, entry 2 shows text 87
        // and takes no money.
        car.ticketCount = 3;
        Player.money = 5000;
        PlayDriver.pauseMenu(2);
        assertTrue(GameDriver.awaitState(11));
        assertTrue(StringTable.getString(87).startsWith("1#0" + MainCanvas.messageBox.lines[0]));
        PlayDriver.closeMessage();
        MissionDriver.toBase();
        PlayDriver.pauseMenu(2);
        assertTrue(GameDriver.awaitState(11));
        // At the base each ticket costs 1050, so 5000 - 3 * 1050 = 1850 is left and the count
        // drops to 0.
        assertEquals(5000 - 3 * 1050, Player.money);
        assertEquals(0, car.ticketCount);
    }
}
