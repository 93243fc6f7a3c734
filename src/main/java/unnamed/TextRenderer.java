/*
 * Draws multi-line text by splitting on '\n' and handing each line to the subclass's drawLine,
 * stepping down size.y pixels per line. size must be set before drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class TextRenderer {

    public Point size;

    public final void drawText(final Graphics g, final String text,
                               final int x, final int y,
                               final byte style) {
        final int length = text.length();
        int lastBreak = 0;
        int lineY = y;
        for (int i = 0; i < length; i++) {
            if (text.charAt(i) == '\n') {
                // The segment holds no newline, so this call only forwards it to drawLine.
                drawText(g, text.substring(lastBreak, i), x, lineY, style);
                lineY += size.y;
                lastBreak = i + 1;
            }
        }
        // Last segment. For empty text or a trailing newline it is an empty string; "a\nb" draws
        // "b" at y + size.y.
        drawLine(g, text.substring(lastBreak, length), x, lineY, style);
    }

    public abstract void drawLine(Graphics g, String text,
                                  int x, int y, byte style);
}
