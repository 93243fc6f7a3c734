/*
 * Starts from eight tickets and 4000 money and runs two red lights. The ninth ticket must bring a
 * warning message and play must go on. The tenth must set gameOver and reach state -2 on the game
 * canvas.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import transit.Midlet;

public class TicketEndingTest {
    /** Out of a first run, the ninth ticket warns and the tenth, with under 5000, ends the game. */
    @Test
    public void ninthTicketWarnsTenthEndsTheGame() throws Exception {
        GameDriver.startToTitle(GameDriver.LEFT_SOFT);
        TitleDriver.newGame(0, 0);
        final Player car = GameSaveManager.gameCore;
        // Clearing newGame makes the checks below run as in a game past its first run.
        GameSaveManager.newGame = false;
        car.ticketCount = 8;
        Player.money = 4000;
        PlayDriver.runRedLight(15);
        assertTrue(GameDriver.awaitState(11));
        assertEquals(9, car.ticketCount);
        // The first line of the message box must follow the "1#0" prefix at the start of string
        // 54.
        assertTrue(StringTable.getString(54).startsWith("1#0" + MainCanvas.messageBox.lines[0]));
        PlayDriver.closeMessage();
        assertTrue(GameDriver.awaitState(0));
        PlayDriver.runRedLight(21);
        assertTrue(GameDriver.awaitState(3));
        assertEquals(10, car.ticketCount);
        assertTrue(Player.gameOver);
        assertTrue("back to the title", GameDriver.awaitState(-2));
        assertEquals(Midlet.GAMECANVAS, Midlet.currentScreen);
    }
}
