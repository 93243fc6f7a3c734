/*
 * A new game starts with no tickets. Running a red light through PlayDriver must raise the count
 * to exactly one and leave the map's awaitingTap flag set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TicketsTest {
    /** Driving down into a junction while its north-south light is red adds a ticket. */
    @Test
    public void crossingOnRedAddsATicket() throws Exception {
        GameDriver.startToTitle(GameDriver.LEFT_SOFT);
        TitleDriver.newGame(0, 0);
        final Player car = GameSaveManager.gameCore;
        assertEquals(0, car.ticketCount);
        PlayDriver.runRedLight(15);
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return car.ticketCount > 0;
            }
        }));
        assertEquals(1, car.ticketCount);
        assertTrue(GameSaveManager.currentLevel.tileMap.awaitingTap);
    }
}
