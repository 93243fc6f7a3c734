/*
 * Plays a whole game through the driver classes. It wins city 1, drives out to cities 2, 4 and 3
 * in turn and finishes missions in each, then checks the three ending messages in order. travel
 * sets the car rolling out of a map edge, closes the travel question and waits until the new city
 * is playing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import transit.Midlet;

public class EndingTest {
    /**
     * Cities 1, 2, 4 and 3 won in turn, with one bonus mission: the ending's messages come, and
     * with nine marks the achievement.
     */
    @Test
    public void winningCityThreeEndsTheGame() throws Exception {
        MissionDriver.winFirstCity();
        // Each travel call gives an edge cell, a facing and the city it must reach: here column
        // 49, row 27, facing 4, to city 2.
        travel(49, 27, 4, 2);
        MissionDriver.fromList(2);
        MissionDriver.finish();
        travel(27, 49, 8, 4);
        MissionDriver.fromList(2);
        MissionDriver.finish();
        // resume returns to driving before actor 2 is touched. That mission and the list's second
        // one are both finished, which gives the bonus mission.
        travel(0, 27, 12, 3);
        PlayDriver.resume();
        MissionDriver.touch(2);
        MissionDriver.finish();
        MissionDriver.fromList(2);
        MissionDriver.finish();

        assertTrue(GameDriver.awaitState(11));
        assertTrue(StringTable.getString(95).startsWith("1#0" + MainCanvas.messageBox.lines[0]));
        PlayDriver.closeMessage();
        MissionDriver.park();
        assertTrue(GameDriver.awaitState(11));
        assertTrue(StringTable.getString(96).startsWith("1#0" + MainCanvas.messageBox.lines[0]));
        // The mark total of 9 is checked while the second ending message is showing, before the
        // third appears.
        assertEquals(9, GameSaveManager.markTotal);
        PlayDriver.closeMessage();
        assertTrue(GameDriver.awaitState(11));
        assertTrue(StringTable.getString(97).startsWith("1#0" + MainCanvas.messageBox.lines[0]));
    }

    private static void travel(int col, int row, int facing, final int city) throws Exception {
        MissionDriver.driveOut(col, row, facing);
        PlayDriver.closeMessage();
        // The wait needs the level id, the main canvas and screen state 0 together, so a city
        // still loading or a message still open does not count as arrival.
        if (!GameDriver.await(new GameDriver.Condition() {
            public boolean holds() {
                return GameSaveManager.currentLevel.levelId == city && Midlet.currentScreen == Midlet.MAINCANVAS
                        && Midlet.screenState == 0;
            }
        })) {
            throw new AssertionError("not in city " + city);
        }
    }
}
