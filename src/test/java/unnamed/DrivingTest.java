/*
 * Drives a new game by keys and checks speed, fuel, braking, reversing, steering and wall damage.
 * It then loads a taller map and draws one frame of a one-column sheet. Keys go through GameDriver
 * on the host's event thread, while the car's fields are read straight from the shared static game
 * state. Each check therefore polls until the frame loop has caught up. The map and sheet checks
 * run after pauseApp has been called on the game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class DrivingTest {
    /** UP speeds up and burns fuel, DOWN brakes, then reverses, RIGHT steers, a wall costs energy. */
    @Test
    public void accelerateBrakeReverseSteerAndHitAWall() throws Exception {
        GameDriver.startToTitle(GameDriver.LEFT_SOFT);
        TitleDriver.newGame(0, 0);
        final Player car = GameSaveManager.gameCore;
        int startY = car.position.y;
        // A new game starts at facing 8. In that facing UP moves the car to larger y, as the check
        // after the first wait shows.
        assertEquals(8, car.facing);

        GameDriver.press(GameDriver.action(Canvas.UP));
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return car.speed == car.topSpeed;
            }
        }));
        assertTrue(car.position.y > startY);
        assertTrue(car.fuel < car.maxFuel);
        assertTrue(car.speedBars > 0);
        GameDriver.release(GameDriver.action(Canvas.UP));

        // The test expects a one-second hold of DOWN to stop the car from top speed without
        // starting to reverse, so speed reads exactly 0.
        GameDriver.hold(GameDriver.action(Canvas.DOWN), 1000);
        assertEquals(0, car.speed);
        // A second DOWN press from rest reverses the car until speed settles at -2.
        GameDriver.press(GameDriver.action(Canvas.DOWN));
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return car.speed == -2;
            }
        }));
        GameDriver.release(GameDriver.action(Canvas.DOWN));

        GameDriver.press(GameDriver.action(Canvas.UP));
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return car.speed > 1;
            }
        }));

        // RIGHT turns facing from 8 to 12 or more while UP stays held, so the car drives on in the
        // new heading until it meets a wall.
        GameDriver.press(GameDriver.action(Canvas.RIGHT));
        assertTrue(GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return car.facing >= 12;
            }
        }));
        GameDriver.release(GameDriver.action(Canvas.RIGHT));
        assertTrue("a wall costs energy", GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return car.energy < car.maxEnergy;
            }
        }));
        GameDriver.release(GameDriver.action(Canvas.UP));

        // a map one row taller than wide (test data: city 1 with its last row doubled) keeps its cells
        transit.Midlet.instance.pauseApp();
        LevelMap map = GameSaveManager.currentLevel.tileMap;
        int signals = map.signals.length;
        // Index order is [column][row], so [49][50] is the extra last row, and it must equal row
        // 49 at column 49. The load must also leave the signal count unchanged.
        map.loadLevel((byte) 5);
        assertEquals(51, map.mapSize.y);
        assertEquals(20, map.tileGrid[3][27]);
        assertEquals(map.tileGrid[49][49], map.tileGrid[49][50]);
        assertEquals(signals, map.signals.length);

        // a sheet of one column draws frame 2 from its third row
        Image image = Image.createImage(24, 8);
        Graphics g = image.getGraphics();
        // Point(1, 4) gives the sheet one column and four rows. Frame 2 is drawn at 0,0 into a
        // 24x8 image.
        new GridSheet("/semaphores.png", new Point(1, 4)).draw(g, 0, 0, (byte) 2);
        int[] pixel = new int[1];
        // The call reads a single 1x1 pixel at x 4, y 2 with offset 0 and scan length 1. The mask
        // drops alpha before the compare.
        image.getRGB(pixel, 0, 1, 4, 2, 1, 1);
        assertEquals(0xFF0000, pixel[0] & 0xFFFFFF);
    }
}
