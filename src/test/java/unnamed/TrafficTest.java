/*
 * Starts a new game and polls the city's vehicles in four stages. At least three become active,
 * and one active vehicle with positive speed moves from its snapshot position. No active vehicle
 * may stand on a tile code above 24, and one active vehicle ends up blocked with speed 0.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TrafficTest {
    /** Cars come in at the view's edge, drive along the roads and stop at lights or behind others. */
    @Test
    public void carsAppearDriveAndStop() throws Exception {
        GameDriver.startToTitle(GameDriver.LEFT_SOFT);
        TitleDriver.newGame(0, 0);
        assertTrue("cars come", GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return active() >= 3;
            }
        }));
        final World city = GameSaveManager.currentLevel;
        // The snapshot stores x and y interleaved, so vehicle i sits at 2*i and 2*i+1; with 5
        // units the array holds 10 entries.
        final int[] start = new int[city.units.length * 2];
        for (int i = 0; i < city.units.length; i++) {
            start[2 * i] = city.units[i].position.x;
            start[2 * i + 1] = city.units[i].position.y;
        }
        assertTrue("and drive", GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                for (int i = 0; i < city.units.length; i++) {
                    Vehicle v = city.units[i];
                    // Both checks are needed: a vehicle that has moved but now has speed 0 does
                    // not count.
                    if (v.active && v.speed > 0 && (v.position.x != start[2 * i] || v.position.y != start[2 * i + 1])) {
                        return true;
                    }
                }
                return false;
            }
        }));
        assertTrue("on the roads", GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                for (int i = 0; i < city.units.length; i++) {
                    Vehicle v = city.units[i];
                    // Codes above 24 count as off-road here; ShopTest shows 26 and 27 for the gas
                    // station and the mechanic.
                    if (v.active && city.tileMap.tileGrid[v.cell.x][v.cell.y] > 24) {
                        return false;
                    }
                }
                return true;
            }
        }));
        assertTrue("and stop", GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                for (int i = 0; i < city.units.length; i++) {
                    if (city.units[i].active && city.units[i].blocked && city.units[i].speed == 0) {
                        return true;
                    }
                }
                return false;
            }
        }));
    }

    /**
     * Only the first Vehicle.count slots of units are checked here, while the other loops walk all
     * of units.length.
     */
    private static int active() {
        int n = 0;
        for (int i = 0; i < Vehicle.count; i++) {
            if (GameSaveManager.currentLevel.units[i].active) {
                n++;
            }
        }
        return n;
    }
}
