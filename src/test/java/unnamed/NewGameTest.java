/*
 * Checks three new games in one run. The first, with no save yet, starts play at once with vehicle
 * 2. The next two meet the overwrite question, answered with the left and then the right soft key.
 * Vehicle stats come from readPlayerRecord: byte 1 is top speed, byte 2 times 1000 is fuel and
 * byte 3 times 10 is energy.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import transit.Midlet;

public class NewGameTest {
    /**
     * A first game starts at once with the picked vehicle; later ones ask whether to save over the
     * existing game, and both answers start play.
     */
    @Test
    public void pickerStartsPlayAndAsksBeforeOverwritingASave() throws Exception {
        GameDriver.startToTitle(GameDriver.RIGHT_SOFT);
        TitleDriver.newGame(2, 0);
        assertEquals(Midlet.MAINCANVAS, Midlet.currentScreen);
        assertEquals(1, GameSaveManager.currentLevel.levelId);
        byte[] stats = GameSaveManager.readPlayerRecord((byte) 2);
        assertEquals(stats[1], GameSaveManager.gameCore.topSpeed);
        assertEquals(stats[2] * 1000, GameSaveManager.gameCore.fuel);
        assertEquals(stats[3] * 10, GameSaveManager.gameCore.energy);
        assertTrue(GameSaveManager.saveEnabled);

        PlayDriver.saveAndQuit();
        TitleDriver.newGame(4, GameDriver.LEFT_SOFT);
        // The left soft key leaves saveEnabled false and the right one sets it true. Play starts
        // with the picked vehicle either way.
        assertFalse(GameSaveManager.saveEnabled);
        assertEquals(GameSaveManager.readPlayerRecord((byte) 4)[1], GameSaveManager.gameCore.topSpeed);

        PlayDriver.saveAndQuit();
        TitleDriver.newGame(0, GameDriver.RIGHT_SOFT);
        assertTrue(GameSaveManager.saveEnabled);
        assertEquals(GameSaveManager.readPlayerRecord((byte) 0)[1], GameSaveManager.gameCore.topSpeed);
    }
}
