/*
 * Puts the car on the first gas station and then on the first mechanic of the city, and checks
 * that each refill is charged at that place's first listed price.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShopTest {
    /** Standing at the gas station buys fuel, at the mechanic energy, each at its price. */
    @Test
    public void gasStationSellsFuelAndMechanicEnergy() throws Exception {
        GameDriver.startToTitle(GameDriver.LEFT_SOFT);
        TitleDriver.newGame(0, 0);
        final Player car = GameSaveManager.gameCore;
        final LevelMap map = GameSaveManager.currentLevel.tileMap;
        final int money = Player.money;
        // Fuel is set to 1000 and energy later to 10, so that any rise can be seen and priced.
        car.fuel = 1000;
        PlayDriver.placeOn(map.gasStations[0].area);
        // Tile code 26 under the car shows that it stands on the station.
        assertEquals(26, map.tileGrid[car.tile.x][car.tile.y]);
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return car.fuel > 1000;
            }
        }));
        // Fuel is priced in whole steps of 80. A rise from 1000 to 1240 counts as 3 units, charged
        // 3 times gasPrices[0].
        int bought = (car.fuel - 1000) / 80;
        assertEquals(money - bought * map.gasPrices[0], Player.money);

        final int before = Player.money;
        car.energy = 10;
        PlayDriver.placeOn(map.mechanics[0].area);
        assertEquals(27, map.tileGrid[car.tile.x][car.tile.y]);
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return car.energy > 10;
            }
        }));
        // Energy is priced per point. A rise from 10 to 14 costs 4 times mechanicPrices[0].
        assertEquals(before - (car.energy - 10) * map.mechanicPrices[0], Player.money);
    }
}
