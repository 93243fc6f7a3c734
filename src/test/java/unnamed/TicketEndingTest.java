package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import transit.Midlet;

public class TicketEndingTest {
    /** Out of a first run, the ninth ticket warns and the tenth, with under 5000, ends the game. */
    @Test
    public void ninthTicketWarnsTenthEndsTheGame() throws Exception {
        GameDriver.startToTitle(GameDriver.LEFT_SOFT);
        TitleDriver.newGame(0, 0);
        final Player2 car = GameSaveManager.gameCore;
        GameSaveManager.newGame = false;
        car.itemCount = 8;
        Player2.money = 4000;
        LevelMap.animFrame = 0;
        GameSaveManager.currentLevel.tileMap.trafficTimer.setInterval(7000);
        GameDriver.press(GameDriver.action(Canvas.UP));
        assertTrue(GameDriver.awaitState(11));
        assertEquals(9, car.itemCount);
        assertTrue(StringTable.getString(54).startsWith("1#0" + MainCanvas.messageBox.lines[0]));
        GameDriver.key(GameDriver.RIGHT_SOFT);
        assertTrue(GameDriver.awaitState(0));
        LevelMap.animFrame = 0;
        GameSaveManager.currentLevel.tileMap.trafficTimer.setInterval(7000);
        assertTrue(GameDriver.awaitState(3));
        GameDriver.release(GameDriver.action(Canvas.UP));
        assertEquals(10, car.itemCount);
        assertTrue(Player2.paused);
        assertTrue("back to the title", GameDriver.awaitState(-2));
        assertEquals(Midlet.GAMECANVAS, Midlet.currentScreen);
    }
}
