/*
 * Checks on the title menu that each sound entry and each vibration entry flips its setting and
 * moves the cursor to its partner entry, which changes the set of entries the arrow keys cycle
 * through.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import transit.Midlet;

public class SettingsTest {
    /** Each entry of a pair flips its setting and hands the cursor to the other entry. */
    @Test
    public void soundAndVibrationPairsFlipTheirSettings() throws Exception {
        GameDriver.startToTitle(GameDriver.RIGHT_SOFT);
        TitleDriver.select(5);
        // Entry 5 has just turned sound off, so the cursor now sits on entry 6.
        assertFalse(Midlet.feedback.soundOn);
        assertEquals(6, GameCanvas.menu.selected);
        // Entry 5 has left the ring and 6 has joined it, while of the vibration pair only 8 is
        // offered.
        assertEquals("6 8 9 10 11 1 4 6", TitleDriver.cycle(Canvas.RIGHT));
        TitleDriver.select(6);
        assertTrue(Midlet.feedback.soundOn);
        assertEquals(5, GameCanvas.menu.selected);

        TitleDriver.select(8);
        assertTrue(Midlet.feedback.vibrationOn);
        assertEquals(7, GameCanvas.menu.selected);
        assertEquals("7 9 10 11 1 4 5 7", TitleDriver.cycle(Canvas.RIGHT));
        TitleDriver.select(7);
        assertFalse(Midlet.feedback.vibrationOn);
        assertEquals(8, GameCanvas.menu.selected);
    }
}
