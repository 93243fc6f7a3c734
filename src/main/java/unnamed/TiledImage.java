package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Grid sheet: gridSize holds the column and row counts, size one frame and offset its centre.
 */
public final class TiledImage extends Sprite {
	private int[] xOffsets;
	private int[] yOffsets;
	public Image image;
	
	public TiledImage(String name, Point xy) {
		loadImage(name);
		setup(this.image, xy);
	}
	
	public TiledImage(Image image, Point xy) {
		setup(image, xy);
	}
	
	private void setup(Image image, Point xy) {
		super.gridSize = xy;
		this.image = image;
		// initGrid reads super.gridSize, so gridSize must be set first.
		initGrid();

		final int length = xy.x * xy.y;
		xOffsets = new int[length];
		yOffsets = new int[xOffsets.length];
	
		// Negative draw offsets that bring each frame of the grid to the draw position
		for (int frame = 0; frame < xOffsets.length; frame++) {
			xOffsets[frame] = -(frame % xy.x * size.x);
			yOffsets[frame] = -(frame / xy.x * size.y);
		}
	}
	
	private void initGrid() {
		// A 96x64 image in a 3x2 grid gives 32x32 frames, offset (16,16); frame 4 draws at
		// (-32,-32).
		this.size = new Point(image.getWidth() / super.gridSize.x, image.getHeight() / super.gridSize.y);
		super.offset = new Point(this.size.x / 2, this.size.y / 2);
	}

	private void loadImage(String name) {
		try {
			this.image = Image.createImage(name);
		} catch (IOException e) { e.printStackTrace(); }
	}
	
	/**
	 * number must be below columns*rows. Anchor 0 places the sheet's top-left corner.
	 */
	public final void paint(Graphics g, int x, int y, byte number) {
		g.drawImage(this.image, x + xOffsets[number], y + yOffsets[number], 0);
	}
	
	public final void release() {
		this.image = null;
	}
}
