/*
 * Base for drawable sprites: subclasses paint a frame, and paintClipped first either replaces the
 * clip or narrows it to size at the given point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {
	public abstract void paint(Graphics g, int x, int y, byte frame);

	public final void paintClipped(Graphics g, int x, int y, byte frame, boolean useSetClip) {
		if (useSetClip) {
			g.setClip(x, y, size.x, size.y);
		} else {
			g.clipRect(x, y, size.x, size.y);
		}
		paint(g, x, y, frame);
	}

	public Point gridSize;

	public Point size;

	public Point offset;
}
