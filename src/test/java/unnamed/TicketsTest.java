package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TicketsTest {
    /** Driving down into a junction while its north-south light is red adds a ticket. */
    @Test
    public void crossingOnRedAddsATicket() throws Exception {
        GameDriver.startToTitle(GameDriver.LEFT_SOFT);
        TitleDriver.newGame(0, 0);
        final Player2 car = GameSaveManager.gameCore;
        assertEquals(0, car.itemCount);
        // the light phases are global: start a red phase for north-south traffic
        LevelMap.animFrame = 0;
        GameSaveManager.currentLevel.tileMap.trafficTimer.setInterval(7000);
        GameDriver.press(GameDriver.action(Canvas.UP));
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return car.itemCount > 0;
            }
        }));
        GameDriver.release(GameDriver.action(Canvas.UP));
        assertEquals(1, car.itemCount);
        assertTrue(GameSaveManager.currentLevel.tileMap.awaitingTap);
    }
}
