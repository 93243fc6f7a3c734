/*
 * Answers the sound question with the right soft key and picks title entry 11. Reflection on
 * MIDlet's private destroyed field then checks that the game was destroyed.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;

import transit.Midlet;

public class ExitTest {
    @Test
    public void exitEntryDestroysTheMidlet() throws Exception {
        GameDriver.startToTitle(GameDriver.RIGHT_SOFT);
        TitleDriver.select(11);
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue(destroyed.getBoolean(Midlet.instance));
    }
}
