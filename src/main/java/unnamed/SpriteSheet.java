/*
 * Holds a packed sprite resource in memory and unpacks one image at a time into a PngImageBuilder.
 * The constructor reads a three-byte big-endian length and then fills data. decodeImage reads an
 * 8-byte header record for the frame and uses it to locate a palette block and a pixel block; each
 * call overwrites the decoding fields.
 */
package unnamed;

import java.io.InputStream;

public final class SpriteSheet
{
    private byte data[];

    private int paletteCount;

    private int colorsPerPalette;

    private int paletteOffset;

    private int pixelOffset;

    private int width;

    private int height;

    private int transparentIndex;

    private byte palette[];

    private byte pixels[];

    public SpriteSheet(String path)
    {
        try
        {
            InputStream file = getClass().getResourceAsStream(path);
            data = new byte[(file.read() << 16) + (file.read() << 8) + (file.read() & 255)];
            int bytes = 0;
            int bytesRead = 0;
            // read can return fewer bytes than requested, so this loops until the buffer is full
            // or the stream ends.
            do
            {
                bytes = file.read(data, bytesRead, data.length - bytesRead);
                bytesRead += bytes;
            } while (bytes != -1 && bytesRead < data.length);
            file.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public final PngImageBuilder decodeImage(int frame, int palette)
    {
        long startTime = System.currentTimeMillis();
        // Starting at -1 lets each header read use pre-increment; frame n's record begins at byte
        // n*8, so frame 3 reads bytes 24 to 31.
        int headerIndex = -1;
        if (frame > 0)
        {
            headerIndex = frame * 8 - 1;
        }

        paletteCount = data[++headerIndex] & 255;
        colorsPerPalette = data[++headerIndex] & 255;

        if (palette >= paletteCount)
        {
            System.out.println("palette pedida acima do maximo");
            palette = 0;
        }

        // Both offsets are three-byte big-endian values.
        this.paletteOffset = (data[++headerIndex] & 255) << 16 | (data[++headerIndex] & 255) << 8 | data[++headerIndex] & 255;
        this.pixelOffset = (data[++headerIndex] & 255) << 16 | (data[++headerIndex] & 255) << 8 | data[++headerIndex] & 255;
        headerIndex = this.paletteOffset;

        this.palette = new byte[colorsPerPalette * 3];
        transparentIndex = data[headerIndex];
        // The palette block starts with the transparent index, and the palettes follow at a stride
        // of their length plus one. With 4 colours, giving 12 RGB bytes, palette 2 starts at
        // paletteOffset + 1 + 2*13, which is paletteOffset + 27.
        int readIndex = headerIndex + (1 + palette * (this.palette.length + 1));
        System.arraycopy(data, readIndex, this.palette, 0, this.palette.length);

        headerIndex = this.pixelOffset;
        // Width and height are one byte each, so neither can exceed 255; one palette-index byte
        // per pixel follows them.
        width = data[headerIndex] & 255;
        height = data[headerIndex + 1] & 255;
        headerIndex += 2;
        pixels = new byte[width * height];

        System.arraycopy(data, headerIndex, this.pixels, 0, pixels.length);

        PngImageBuilder image = new PngImageBuilder(pixels, width, height, this.palette, transparentIndex);
        System.out.println(new StringBuffer("leitura da img demorou ").append(System.currentTimeMillis() - startTime).append("ms").toString());
        return image;
    }
}
