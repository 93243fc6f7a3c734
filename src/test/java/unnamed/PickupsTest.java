/*
 * Visits every signal of a new game's first city with fuel set to 1000 and energy set to 10, and
 * checks what each kind pays. Kinds other than 4 must vanish from the shared signals array and be
 * flagged both in memory and in record 15. Kind 4 stays in place and costs energy instead.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PickupsTest {
    /** Fuel, energy and money signals are taken once and stay taken in the save; kind 4 hurts. */
    @Test
    public void eachSignalKindPaysOnceAndIsSaved() throws Exception {
        GameDriver.startToTitle(GameDriver.LEFT_SOFT);
        TitleDriver.newGame(0, 0);
        final Player car = GameSaveManager.gameCore;
        final Tile[] signals = GameSaveManager.currentLevel.tileMap.signals;
        int money = Player.money;
        for (int i = 0; i < signals.length; i++) {
            final int index = i;
            int kind = signals[i].kind;
            car.fuel = 1000;
            car.energy = 10;
            int count = GameSaveManager.secondaryCount;
            if (kind == 4) {
                // Kind 4 is touched while rolling at speed 1. The car stops again once energy
                // falls below 8, and secondaryCount must rise by one only.
                car.speed = 1;
            }
            PlayDriver.placeOn(signals[i].area);
            if (kind == 4) {
                assertTrue(GameDriver.await(new GameDriver.Condition() {
                    public boolean holds() {
                        return car.energy < 8;
                    }
                }));
                car.speed = 0;
                assertEquals("touched over frames, counted once", count + 1, GameSaveManager.secondaryCount);
                continue;
            }
            assertTrue(GameDriver.await(new GameDriver.Condition() {
                public boolean holds() {
                    return signals[index] == null;
                }
            }));
            // Kind 0 brings fuel to 1200, kind 1 raises energy to 310 or the cap, and kind 2 adds
            // 450 money. Other kinds leave fuel, energy and money as they were.
            assertEquals(kind == 0 ? 1200 : 1000, car.fuel);
            assertEquals(kind == 1 ? Math.min(310, car.maxEnergy) : 10, car.energy);
            if (kind == 2) {
                money += 450;
            }
            assertEquals(money, Player.money);
            assertEquals(1, GameSaveManager.secondaryFlags[i]);
            SaveStore store = new SaveStore("1");
            assertEquals(1, store.readRecord(15)[i]);
            store.close();
        }
        // Signal 0 must be a kind that is taken and nulled, not kind 4.
        assertNull(signals[0]);
    }
}
