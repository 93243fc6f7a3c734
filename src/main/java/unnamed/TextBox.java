/*
 * Shows paged text near the bottom of the screen beside a sprite chosen by each page's type.
 * setText parses the pages and wraps the first one. advance moves on by spriteCount+1 lines, then
 * to the next page, and hides the box after the last page. paint draws the visible lines only when
 * MainCanvas.needsRedraw is set. The sprites are static, so each new TextBox replaces them for all
 * instances.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextBox {
	public TextBox() {
		this((byte) 0, (byte) 0, (byte) 0);
	}

	public TextBox(byte frameRange, byte baseFrame, byte animCount) {
		this.visible = false;
		this.pages = null;
		this.pageTypes = null;
		this.currentPage = 0;
		this.margin = 5;
		this.firstLine = 0;
		this.spriteCount = 2;
		this.frameRange = frameRange;
		this.baseFrame = baseFrame;
		this.animCount = animCount;
		cursorSprite = new FrameSprite(new SpriteSheet("/imagem.lum"), new int[] { 6 + baseFrame, 11, 12 }, new byte[3]);
		// indentX comes from this sprite's offset and sets the text indent used by both wrapLines
		// and paint.
		indentX = cursorSprite.offset.x;
	}

	// Text format: page count, then for each page '#', a one-digit page type and the page text.
	public final void setText(String text) {
		int pageStart = 0;
		int pageIndex = 0;
		this.currentPage = 0;
		this.firstLine = 0;
		this.pages = null;
		this.pageTypes = null;

		for (int i = 0; i < text.length(); ++i) {
			if (text.charAt(i) == 35) {
				if (pageStart == 0) {
					// Example: for "2#0Hello#1World", the 2 before the first '#' sizes both
					// arrays, type 0 goes to page 0 and pageStart becomes 2; the next '#' yields
					// pages[0] "Hello" and type 1, and the tail gives pages[1] "World".
					this.pages = new String[Integer.valueOf(text.substring(0, i)).intValue()];
					this.pageTypes = new byte[Integer.valueOf(text.substring(0, i)).intValue()];
					StringBuffer conv = new StringBuffer(String.valueOf(text.charAt(i + 1)));
					this.pageTypes[pageIndex] = (byte) Integer.valueOf(conv.toString()).intValue();
					if (this.animCount != 0) {
						this.loadAlternateSprite(this.pageTypes[pageIndex]);
					}

					pageStart = i + 1;
				} else {
					// pageStart+1 skips the type digit that follows each '#'.
					this.pages[pageIndex] = text.substring(pageStart + 1, i);
					StringBuffer conv = new StringBuffer(String.valueOf(text.charAt(i + 1)));
					this.pageTypes[pageIndex + 1] = (byte) Integer.valueOf(conv.toString()).intValue();
					pageStart = i + 1;
					++pageIndex;
					if (this.animCount != 0) {
						this.loadAlternateSprite(this.pageTypes[pageIndex]);
					}
				}
			}
		}

		this.pages[pageIndex] = text.substring(pageStart + 1, text.length());
		this.wrapLines(this.pages[0]);
		this.visible = true;
	}

	private void loadAlternateSprite(byte type) {
		// Only a page whose type equals animCount gets a new alternate sprite, with a random frame
		// below frameRange other than baseFrame; frameRange must offer such a frame, or the loop
		// never ends.
		if (type <= this.animCount) {
			if (type == this.animCount) {
				do {
					this.randomFrame = (byte) Screen.randomInt(this.frameRange);
				} while (this.randomFrame == this.baseFrame);

				alternateSprite = new FrameSprite(new SpriteSheet("/imagem.lum"), new int[] { 6 + this.randomFrame }, new byte[1], new byte[1]);
			}

		}
	}

	private void wrapLines(String text) {
		int lineStart = 0;
		int spaceIndex = -1;
		int charsPerLine = 1;
		this.lineCount = 0;
		if (this.lines == null) {
			// The 20-entry array is reused for every page, so a page may wrap to at most 20 lines.
			this.lines = new String[20];
		}

		for (int i = 0; i < text.length(); ++i) {
			if (text.charAt(i) == ' ' || text.charAt(i) == '\n') {
				spaceIndex = i;
			}

			// Each character counts as 8 pixels: with width 128, margin 5 and indentX 0 the limit
			// is 118, so a break happens when the 15th character is reached.
			if (text.charAt(i) == '\n' || charsPerLine * 8 > Screen.width - 2 * this.margin - this.indentX) {
				// A word wider than the line is cut before i, at a space put in there.
				if (spaceIndex < lineStart) {
					text = text.substring(0, i) + ' ' + text.substring(i);
					spaceIndex = i;
				}
				this.lines[this.lineCount] = text.substring(lineStart, spaceIndex);
				// The loop's ++i then moves on to the new line's first character.
				lineStart = spaceIndex + 1;
				i = spaceIndex;
				charsPerLine = 0;
				++this.lineCount;
			}

			++charsPerLine;
		}

		this.lines[this.lineCount] = text.substring(lineStart, text.length());
	}

	public final boolean advance() {
		// lineCount is the last line's index, so the page ends once firstLine passes it.
		this.firstLine += this.spriteCount + 1;
		if (this.firstLine > this.lineCount) {
			++this.currentPage;
			if (this.currentPage >= this.pages.length) {
				this.visible = false;
				this.currentPage = 0;
				return false;
			}

			this.firstLine = 0;
			this.wrapLines(this.pages[this.currentPage]);
		}

		return true;
	}

	public final void paint(Graphics g) {
		if (MainCanvas.needsRedraw) {
			if (!this.visible) {
				return;
			}

			g.setClip(0, 0, Screen.width, Screen.height);
			int endLine;
			// endLine is an inclusive offset of at most spriteCount, so up to spriteCount+1 lines
			// are drawn, fewer on the last screen of a page.
			if (this.lineCount >= this.spriteCount) {
				if (this.firstLine + this.spriteCount < this.lineCount) {
					endLine = this.spriteCount;
				} else {
					endLine = this.lineCount - this.firstLine;
				}
			} else {
				endLine = this.lineCount;
			}

			int textX = this.indentX;
			if (this.pageTypes[this.currentPage] == 0) {
				cursorSprite.paint(g, 0, Screen.height - cursorSprite.size.y - Assets.font.size.y, (byte) 0);
			} else {
				// Pages of any type other than 0 put the sprite on the right and shift the text
				// left by indentX instead of right.
				textX = -textX;
				if (this.pageTypes[this.currentPage] < this.animCount) {
					cursorSprite.paint(g, Screen.width - cursorSprite.size.x, Screen.height - cursorSprite.size.y - Assets.font.size.y, this.pageTypes[this.currentPage]);
				} else {
					alternateSprite.paint(g, Screen.width - alternateSprite.size.x, Screen.height - alternateSprite.size.y - Assets.font.size.y, (byte) 0);
				}
			}

			for (byte i = 0; i <= endLine; ++i) {
				// Lines are 11 pixels apart, the first starting 35 pixels plus the font height
				// above the bottom.
				Assets.font.drawLine(g, this.lines[i + this.firstLine], textX + Screen.centerY - 5, Screen.height - 35 + i * 11 - Assets.font.size.y, (byte) 1);
			}

		}
	}

	private byte randomFrame;
	private final byte frameRange;
	private final byte baseFrame;
	private final byte animCount;
	public static Sprite cursorSprite;
	public static Sprite alternateSprite;
	public boolean visible;
	private String[] pages;
	private byte[] pageTypes;
	public byte currentPage;
	private byte margin;
	public String[] lines;
	public byte lineCount;
	private int firstLine;
	private byte spriteCount;
	private int indentX;
}
