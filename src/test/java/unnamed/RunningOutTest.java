package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import transit.Midlet;

public class RunningOutTest {
    /**
     * Running dry with money pays the 100 fee and refills; without money it ends on the game-over
     * screen and the title, and the next game plays on, its first run never paying.
     */
    @Test
    public void feeRefillsElseGameOverThenANewGamePlays() throws Exception {
        GameDriver.startToTitle(GameDriver.LEFT_SOFT);
        TitleDriver.newGame(0, 0);
        Player car = GameSaveManager.gameCore;
        GameSaveManager.newGame = false;
        Player.money = 1000;
        car.fuel = 0;
        assertTrue(GameDriver.awaitState(11));
        assertTrue(StringTable.getString(64).startsWith("1#0" + MainCanvas.messageBox.lines[0]));
        PlayDriver.closeMessage();
        // towed to the base, where the menu opens
        assertEquals(1, Midlet.screenState);
        assertEquals(900, Player.money);
        assertEquals(car.maxFuel, car.fuel);
        PlayDriver.resume();

        Player.money = 50;
        car.energy = 0;
        assertTrue(GameDriver.awaitState(11));
        assertTrue(StringTable.getString(63).startsWith("1#0" + MainCanvas.messageBox.lines[0]));
        PlayDriver.closeMessage();
        assertTrue(GameDriver.awaitState(3));
        assertTrue(GameDriver.awaitState(-2));
        assertEquals(Midlet.GAMECANVAS, Midlet.currentScreen);

        TitleDriver.newGame(1, GameDriver.RIGHT_SOFT);
        assertFalse(Player.gameOver);
        car = GameSaveManager.gameCore;
        car.fuel = 0;
        assertTrue(GameDriver.awaitState(11));
        PlayDriver.closeMessage();
        // the first run begins again
        assertTrue(GameDriver.awaitState(11));
        assertTrue(Portal.showing);
        PlayDriver.closeMessage();
        assertTrue(GameDriver.awaitState(0));
        Thread.sleep(500);
        assertEquals(0, Midlet.screenState);
        assertEquals(5000, Player.money);
        assertEquals(car.maxFuel, car.fuel);
    }
}
