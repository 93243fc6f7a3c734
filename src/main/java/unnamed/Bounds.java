/*
 * A rectangle stored as four byte edges plus an int id, whose contains test is inclusive on every
 * edge; setErrorMessage separately fills the MainCanvas banner fields.
 */
package unnamed;

import transit.Midlet;

public final class Bounds {
	public Bounds(int l, int t, int r, int b, int d) {
		// Each edge is narrowed to a byte, so coordinates outside -128 to 127 wrap around.
		left = (byte) l;
		top = (byte) t;
		right = (byte) (r);
		bottom = (byte) (b);
		id = d;
	}

	public static void setErrorMessage(String message) {
		// The banner is only shown when screenState is 0.
		if (Midlet.screenState == 0) {
			MainCanvas.bannerText = message;
			MainCanvas.bannerActive = true;
			MainCanvas.bannerRedraw = 1;
		}
	}

	public final boolean contains(Point point) {
		return point.x >= this.left && point.y >= this.top && point.x <= right && point.y <= bottom;
	}

	public byte left;
	public byte top;
	public byte right;
	public byte bottom;
	public int id;
}
