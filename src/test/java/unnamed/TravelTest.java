/*
 * Wins the first city, then drives out on its east road and checks the message shown on leaving.
 * It waits until play resumes in city 2, where money and tickets are unchanged, fuel is above zero
 * and no higher than on leaving, and the car stands on row 27 near the west edge.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import transit.Midlet;

public class TravelTest {
    /** City 1 won, its road east leads to city 2, which is entered at the exit leading back. */
    @Test
    public void fromCityOneToCityTwo() throws Exception {
        MissionDriver.winFirstCity();
        Player car = GameSaveManager.gameCore;
        // Two tickets are set so that the check after arrival can show they carry over.
        car.ticketCount = 2;
        int money = Player.money;

        MissionDriver.driveOut(49, 27, 4);
        TextBox box = MainCanvas.messageBox;
        // The expected text joins string 13 without its first three characters, string 105 and
        // string 14, and is compared with the first two box lines joined by a space.
        assertEquals(StringTable.getString(13).substring(3) + " " + StringTable.getString(105) + " "
                + StringTable.getString(14), box.lines[0] + " " + box.lines[1]);
        PlayDriver.closeMessage();
        assertEquals(Midlet.PLAYCANVAS, Midlet.currentScreen);
        int fuel = car.fuel;
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return Midlet.currentScreen == Midlet.MAINCANVAS && Midlet.screenState == 0;
            }
        }));
        World city = GameSaveManager.currentLevel;
        assertEquals(2, city.levelId);
        assertEquals(9, city.actors[0].body.cell.x);
        assertEquals(money, Player.money);
        assertEquals(2, car.ticketCount);
        // Fuel may drop during the crossing but must not be refilled.
        assertTrue(car.fuel > 0 && car.fuel <= fuel);
        assertEquals(27, car.tile.y);
        assertTrue(car.tile.x <= 2);
        // the way back is open; the road to city 4 stays shut
        assertEquals(1, city.tileMap.tileGrid[0][27]);
        assertEquals(125, city.tileMap.tileGrid[27][49]);
    }
}
