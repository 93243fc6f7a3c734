/*
 * Loads one image and divides it into a grid of equal frames. A chosen frame is drawn by clipping
 * to the frame's size at the target point, then drawing the whole image shifted so that frame
 * falls inside the clip.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GridSheet {
	public Point gridSize;
	public Point frameSize;
	public Image image;

	public GridSheet(String path, Point gridSize) {
		this.gridSize = gridSize;
		loadImage(path);
		computeFrameSize();
	}

	private void computeFrameSize() {
		frameSize = new Point(0, 0);
		frameSize.x = image.getWidth() / gridSize.x;
		frameSize.y = image.getHeight() / gridSize.y;
	}

	private void loadImage(String path) {
		try {
			if (image != null) {
				return;
			}

			image = Image.createImage(path);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public final void draw(Graphics g, int x, int y, byte frame) {
		drawClipped(g, x, y, frame, true);
	}

	public final void drawClipped(Graphics g, int x, int y, byte frame, boolean reset) {
		// With reset true the clip is intersected with the current clip; otherwise it replaces it.
		if (reset) {
			g.clipRect(x, y, this.frameSize.x, this.frameSize.y);
		} else {
			g.setClip(x, y, this.frameSize.x, this.frameSize.y);
		}

		int srcX;
		int srcY;
		if (this.gridSize.y == 1) {
			srcX = frame * this.frameSize.x;
			srcY = 0;
		} else {
			// Frames run row by row: with 4 columns and 16x16 frames, frame 5 is column 1, row 1,
			// so srcX and srcY are both 16.
			srcX = frame % this.gridSize.x * this.frameSize.x;
			srcY = frame / this.gridSize.x * this.frameSize.y;
		}

		g.drawImage(image, x - srcX, y - srcY, 0);
	}
}
