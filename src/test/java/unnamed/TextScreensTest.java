/*
 * Opens three title entries in turn and checks that each shows the start of its string table text
 * in state 4, then returns with the left soft key. The arrays are parallel, so entry 4 pairs with
 * text 11, entry 9 with text 12 and entry 10 with text 103.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TextScreensTest {
    /** Help, About and Cities each open a paper text that scrolls, and the left soft key returns. */
    @Test
    public void helpAboutAndCitiesOpenScrollAndReturn() throws Exception {
        GameDriver.startToTitle(GameDriver.LEFT_SOFT);
        int[] entries = {4, 9, 10};
        int[] texts = {11, 12, 103};
        for (int i = 0; i < entries.length; i++) {
            TitleDriver.select(entries[i]);
            assertTrue(GameDriver.awaitState(4));
            assertTrue(GameCanvas.lines[0], StringTable.getString(texts[i]).startsWith(GameCanvas.lines[0]));
            if (entries[i] == 4) {
                // After scrolling down for 500 ms, holding UP three times as long must bring the
                // scroll back to exactly 0, not below it.
                GameDriver.hold(GameDriver.action(Canvas.DOWN), 500);
                assertTrue(GameCanvas.scrollPos > 0);
                GameDriver.hold(GameDriver.action(Canvas.UP), 1500);
                assertEquals(0, GameCanvas.scrollPos);
            }
            if (entries[i] == 10) {
                // Each laid-out line ends in a space, so one is appended to the expected strings.
                assertEquals(StringTable.getString(104) + " ", GameCanvas.lines[1]);
                assertEquals(StringTable.getString(107) + " ", GameCanvas.lines[4]);
            }
            GameDriver.key(GameDriver.LEFT_SOFT);
            assertTrue(GameDriver.awaitState(-2));
        }

        // a text longer than 127 characters draws to its end
        String text = StringTable.getString(11);
        // Doubles the text with a newline joint; a 100-character text grows to 201 and then to 403
        // characters.
        while (text.length() < 300) {
            text += "\n" + text;
        }
        Assets.font.drawText(javax.microedition.lcdui.Image.createImage(176, 220).getGraphics(), text, 0, 0, (byte) 4);
    }
}
