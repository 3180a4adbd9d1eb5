/*
 * Decodes little-endian values from the byte source BaseCanvas.readByte: readShort takes two bytes
 * and readInt four, and readString takes an int length followed by one byte per char.
 */
package unnamed;

public final class DataReader {

    public static short readShort() {
        byte byte0 =  (byte) (BaseCanvas.readByte());
        byte byte1 =  (byte) (BaseCanvas.readByte());
        // The first byte is the low one, so bytes 0x34 then 0x12 give 0x1234.
        return (short) (((byte1 & 0xff) << 8 | byte0 & 0xff));
    }

    public static int readInt() {
        byte byte0 =  (byte) (BaseCanvas.readByte());
        byte byte1 =  (byte) (BaseCanvas.readByte());
        byte byte2 =  (byte) (BaseCanvas.readByte());
        byte byte3 =  (byte) (BaseCanvas.readByte());
        int i = (byte3 & 0xff) << 8 | byte2 & 0xff;
        i <<= 8;
        i |= byte1 & 0xff;
        i <<= 8;
        i |= byte0 & 0xff;
        return i;
    }

    public static String readString() {
        int i = readInt();
        // A negative length read from the stream makes this allocation throw
        // NegativeArraySizeException.
        char chars[] = new char[i];
        for (int j = 0; j < chars.length; j++)
            chars[j] = (char) (BaseCanvas.readByte());

        return String.valueOf(chars);
    }
}
