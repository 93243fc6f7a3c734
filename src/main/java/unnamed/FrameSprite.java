/*
 * Decodes one image per frame from a sprite sheet, pairing each id with the palette at the same
 * index and, in the second constructor, the transform at that index, and then paints any frame by
 * its index. Size comes from the first frame, the offset is that frame's centre, and the grid is
 * one row holding every frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameSprite extends Sprite {

	public FrameSprite(SpriteSheet sheet, int[] ids, byte[] palettes) {
		frames = new Image[ids.length];
		for (int i = 0; i < ids.length; i++) {
			PngImageBuilder bitmap = sheet.decodeImage(ids[i], palettes[i]);
			frames[i] = bitmap.createImage();

		}
		size = new Point(frames[0].getWidth(), frames[0].getHeight());
		offset = new Point(size.x / 2, size.y / 2);
		gridSize = new Point(ids.length, 1);
	}

	public FrameSprite(SpriteSheet sheet, int[] ids, byte[] palettes,
			byte[] transforms) {
		frames = new Image[ids.length];
		for (int i = 0; i < ids.length; i++) {
			PngImageBuilder bitmap = sheet.decodeImage(ids[i], palettes[i]);
			bitmap.transform(transforms[i]);
			frames[i] = bitmap.createImage();
		}
		size = new Point(frames[0].getWidth(), frames[0].getHeight());
		offset = new Point(size.x / 2, size.y / 2);
		gridSize = new Point(frames.length, 1);
	}

	public final void paint(Graphics g, int x, int y, byte frameIndex) {
		g.drawImage(frames[frameIndex], x, y, 0);
	}

	public Image[] frames;
}
