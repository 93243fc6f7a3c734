package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import transit.Midlet;

public class ContinueTest {
    /** Save and quit, then Continue, brings back the city, money, tickets, vehicle and done missions. */
    @Test
    public void saveAndQuitThenContinue() throws Exception {
        GameDriver.startToTitle(GameDriver.LEFT_SOFT);
        TitleDriver.newGame(3, 0);
        final World city = GameSaveManager.currentLevel;
        MissionDriver.touch(1);
        MissionDriver.finish();
        PlayDriver.placeOn(city.tileMap.signals[1].area);
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return city.tileMap.signals[1] == null;
            }
        }));
        GameSaveManager.gameCore.ticketCount = 2;
        int money = Player.money;
        PlayDriver.saveAndQuit();

        TitleDriver.select(0);
        assertTrue(GameDriver.awaitState(0));
        check(money);

        // as after the game is started anew with this save present: the car starts at the base
        PlayDriver.saveAndQuit();
        GameCanvas.screenMode = 1;
        TitleDriver.select(0);
        // stopped on the base, the car finds the pause menu open at once
        assertTrue(GameDriver.awaitState(1));
        check(money);
        World again = GameSaveManager.currentLevel;
        assertTrue(again.actors[0].done);
        assertNull(again.tileMap.signals[1]);
        assertEquals(GameSaveManager.originX, GameSaveManager.gameCore.position.x);
    }

    private static void check(int money) {
        assertEquals(Midlet.MAINCANVAS, Midlet.currentScreen);
        assertEquals(1, GameSaveManager.currentLevel.levelId);
        assertEquals(money, Player.money);
        assertEquals(2, GameSaveManager.gameCore.ticketCount);
        assertEquals(GameSaveManager.readPlayerRecord((byte) 3)[1], GameSaveManager.gameCore.topSpeed);
        assertEquals(1, GameSaveManager.stateFlags[0]);
        assertEquals("true", GameSaveManager.displayTexts[3]);
        assertEquals(1, GameSaveManager.secondaryFlags[1]);
        assertEquals(1, GameSaveManager.collectedCount);
    }
}
