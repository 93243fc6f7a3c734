/*
 * Converts between big-endian byte arrays and ints; readShort reads an unsigned 16-bit value
 * offset by 32768, so bytes 0x80 0x00 give 0.
 */
package unnamed;

public final class ByteUtils {
  public static int readShort(byte[] bytes) {
    return (bytes[0] << 8 & 0xff00 | bytes[1] & 0xff) - 32768;
  }

  public static int readInt(byte[] bytes) {
    return bytes[0] << 24 & -16777216
        | bytes[1] << 16 & 0xff0000
        | bytes[2] << 8 & 0xff00
        | bytes[3] & 0xff;
  }

  public static byte[] toBytes(int value) {
    byte[] result;
    (result = new byte[4])[0] = (byte) (value >> 24);
    result[1] = (byte) (value >> 16);
    result[2] = (byte) (value >> 8);
    result[3] = (byte) value;
    return result;
  }
}
