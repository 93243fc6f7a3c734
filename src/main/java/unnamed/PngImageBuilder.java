/*
 * Builds an 8-bit palette PNG in memory from index bytes, a palette and an optional transparency
 * count, then hands it to Image.createImage. Before that, transform can mirror or rotate the index
 * bytes, swapping width and height for quarter turns. createImage writes the signature and IHDR,
 * PLTE, an optional tRNS, one IDAT holding an uncompressed zlib stream, and IEND, filling in
 * lengths and checksums as it goes. The buffer, write position and chunk start are static and
 * shared by every instance, so only one build may run at a time.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PngImageBuilder {
	public PngImageBuilder(byte[] pixels, int width, int height, byte[] palette, int transparentCount) {
		this.setPixels(pixels, width, height);
		this.setPalette(palette, transparentCount);
	}

	private void setPixels(byte[] pixels, int width, int height) {
		this.pixels = pixels;
		this.width = width;
		this.height = height;
	}

	private void setPalette(byte[] palette, int transparentCount) {
		this.palette = palette;
		this.transparentCount = transparentCount;
	}

	// Mirrors (modes 0-2) or rotates by a quarter turn (modes 3-4) the pixel data.
	public final void transform(byte mode) {
		long startTime = System.currentTimeMillis();
		pos = 0;
		buffer = new byte[this.pixels.length];
		switch (mode) {
		case -1:
			return;
		case 0:
			for (int row = 0; row < this.height; ++row) {
				// Case 0 copies each row backwards from that row's last pixel, a left-right
				// mirror.
				int src = (row + 1) * this.width - 1;
				for (int col = 0; col < this.width; ++col) {
					buffer[pos++] = this.pixels[src--];
				}
			}
			break;
		case 1:
			for (int row = 0; row < this.height; ++row) {
				// Case 1 keeps each row intact but takes the rows from the bottom up, an
				// upside-down flip.
				int src = (this.height - row - 1) * this.width;
				for (int col = 0; col < this.width; ++col) {
					buffer[pos++] = this.pixels[src++];
				}
			}
			break;
		case 2:
			for (int row = 0; row < this.height; ++row) {
				// Case 2 reads the matching bottom-up row backwards, so the image is turned half
				// round.
				int src = (this.height - row) * this.width - 1;
				for (int col = 0; col < this.width; ++col) {
					buffer[pos++] = this.pixels[src--];
				}
			}
			break;
		case 3: {
			int oldWidth = this.width;
			this.width = this.height;
			this.height = oldWidth;
			// Example: old 2 wide by 3 high with rows ab, cd, ef; base is 4, so new row 0 reads e,
			// c, a and row 1 reads f, d, b, a clockwise quarter turn.
			int base = (this.width - 1) * this.height;
			for (int row = 0; row < this.height; ++row) {
				int src = base + row;
				for (int col = 0; col < this.width; ++col) {
					buffer[pos++] = this.pixels[src];
					src -= this.height;
				}
			}
			break;
		}
		case 4: {
			int oldWidth = this.width;
			this.width = this.height;
			this.height = oldWidth;
			// base is the last old column; new row r reads old column width-1-r from top to
			// bottom, the opposite quarter turn to case 3.
			int base = this.height - 1;
			for (int row = 0; row < this.height; ++row) {
				int src = base - row;
				for (int col = 0; col < this.width; ++col) {
					buffer[pos++] = this.pixels[src];
					src += this.height;
				}
			}
			break;
		}
		default:
			break;
		}
		this.pixels = buffer;
		buffer = null;
		System.out.println(new StringBuffer("Transformation Demorou ")
				.append(System.currentTimeMillis() - startTime).append("ms").toString());
	}

	public final Image createImage() {
		// Room is made for the palette, one filter byte plus width pixels per row, and 80 bytes of
		// fixed chunk framing; tRNS adds 12 framing bytes plus transparentCount+1 alpha bytes.
		bufferSize = this.palette.length + (this.width + 1) * this.height + 80;
		if (this.transparentCount > -1) {
			bufferSize += 13 + this.transparentCount;
		}

		buffer = new byte[bufferSize];

		int i;
		for (i = 0; i < header.length; ++i) {
			buffer[i] = header[i];
		}

		// width and height of the IHDR chunk
		pos = 16;
		writeInt((long) this.width);
		writeInt((long) this.height);
		// i now equals header.length, so the IHDR CRC lands right after the header; it covers the
		// 17 bytes from offset 12, the chunk type plus its 13 data bytes.
		pos = i;
		writeInt(crc(buffer, 12, 17));
		writeInt((long) this.palette.length);
		chunkStart = pos;
		// "PLTE"
		writeInt(1347179589L);

		for (i = 0; i < this.palette.length; buffer[pos++] = this.palette[i++]) {
			;
		}

		writeInt(crc(buffer, chunkStart, pos - chunkStart));
		if (this.transparentCount > -1) {
			// The alpha data is transparentCount bytes of 255 and then one 0, so earlier entries
			// are opaque, entry transparentCount is fully transparent, and later entries stay
			// opaque.
			writeInt((long) (this.transparentCount + 1));
			chunkStart = pos;
			// "tRNS"
			writeInt(1951551059L);

			for (i = 0; i < this.transparentCount; ++i) {
				buffer[pos++] = -1;
			}

			buffer[pos++] = 0;
			writeInt(crc(buffer, chunkStart, pos - chunkStart));
		}

		// The chunk length is the raw data size i plus 11: two zlib header bytes, one block header
		// byte, four length and complement bytes, and four Adler-32 bytes.
		writeInt((long) ((i = (this.width + 1) * this.height) + 11));
		chunkStart = pos;
		// "IDAT": zlib header followed by a single stored (uncompressed) block
		writeInt(1229209940L);
		buffer[pos++] = 120;
		buffer[pos++] = -38;
		// The value 1 marks a final stored block; its two-byte little-endian length follows, so
		// (width+1)*height must not exceed 65535.
		buffer[pos++] = 1;
		buffer[pos++] = (byte) (i & 255);
		buffer[pos++] = (byte) (i >>> 8 & 255);
		// Each complement reads the byte two places back, the matching length byte just written.
		buffer[pos] = (byte) (~buffer[pos - 2]);
		++pos;
		buffer[pos] = (byte) (~buffer[pos - 2]);
		++pos;
		int dataStart = pos;

		int j;
		int k;
		for (k = j = 0; j < this.height; ++j) {
			// filter type "none" for each row
			buffer[pos++] = 0;

			for (int x = 0; x < this.width; ++x) {
				buffer[pos++] = this.pixels[k++];
			}
		}

		// Adler-32 checksum of the uncompressed data
		int sum = 1;
		k = j = 0;

		// Example: one row of width 1 with pixel 5 gives data 0, 5; sum goes 1, 1, 6 and k goes 0,
		// 1, 7, so 0x00070006 is written.
		for (j = 0; j < i; ++j) {
			sum += buffer[dataStart + j] & 255;
			k += sum;
			sum %= 65521;
			k %= 65521;
		}

		writeInt((long) (k << 16 | sum));
		// chunkStart was taken after the length field, so this CRC covers the chunk type through
		// the Adler-32 value.
		writeInt(crc(buffer, chunkStart, pos - chunkStart));

		for (i = 0; i < trailer.length; buffer[pos++] = trailer[i++]) {
			;
		}

		Image image = Image.createImage(buffer, 0, pos);
		buffer = null;
		return image;
	}

	private static void writeInt(long value) {
		buffer[pos++] = (byte) (int) (255L & value >>> 24);
		buffer[pos++] = (byte) (int) (255L & value >>> 16);
		buffer[pos++] = (byte) (int) (255L & value >>> 8);
		buffer[pos++] = (byte) (int) (255L & value);
	}

	/**
	 * Runs the table-driven CRC over length bytes from offset, starting from all ones and
	 * inverting at the end, then masks the result to an unsigned 32-bit value for writeInt.
	 */
	private static final long crc(byte[] data, int offset, int length) {
		int value = -1;

		while (--length >= 0) {
			value = crcTable[(value ^ data[offset++]) & 255] ^ value >>> 8;
		}

		return ~value & 0xffffffffL;
	}

	private static int[] crcTable = new int[256];
	private static int pos = 0;
	private static int chunkStart = 0;
	private static int bufferSize = 0;
	private static byte[] buffer = null;
	// PNG signature and IHDR chunk start (8-bit palette image)
	private static final byte[] header;
	// IEND chunk
	private static final byte[] trailer;
	public byte[] pixels;
	public byte[] palette;
	public int width;
	public int height;
	private int transparentCount;

	static {
		header = new byte[] { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 0, 0, 0, 0, 0, 8, 3, 0, 0, 0 };
		trailer = new byte[] { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 };

		// Fills crcTable once at class load; each entry is n put through eight shift-and-xor
		// steps, one per bit, for the byte-at-a-time loop in crc.
		for (int n = 0; n < 256; ++n) {
			int c = n;
			int bit = 8;

			while (--bit >= 0) {
				if ((c & 1) != 0) {
					c = -306674912 ^ c >>> 1;
				} else {
					c >>>= 1;
				}
			}

			crcTable[n] = c;
		}

	}
}
