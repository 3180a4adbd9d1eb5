/*
 * Static entry points over one shared ResourceCache for images, raw bytes, ints, streams and
 * tables. decodeSprites reads a header from a resource stream, derives a width for each field from
 * two bitmasks, builds SpriteFrame objects, lets SpriteFrame.loadImages attach their images, then
 * unpacks each frame's properties from a payload stored column by column. The decode uses static
 * scratch arrays that are allocated on first use and overwritten on every call, so one decode runs
 * at a time. swapPalette edits a PNG byte buffer in place, and open and close set and clear the
 * data read through BaseCanvas.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class SpriteLoader {

    /**
     * One cache serves every load; clearCache empties it.
     */
    private static final ResourceCache cache = new ResourceCache();
    private static boolean[] flags;
    private static byte[] fieldWidths;
    private static short[] fieldValues;
    private static char imageId;
    /**
     * Position inside the PNG buffer, counted from off, reached by swapPalette's chunk scan; it is
     * static and overwritten on each call.
     */
    private static int offset;

    private SpriteLoader() {
    }

    public static SpriteFrame[] loadSprites(int resId) {
        return loadSprites(resId, null);
    }

    public static SpriteFrame[] loadSprites(int resId,
                                         byte[] data) {
        // The stream comes from the cache for resId, and data is passed through to the image
        // loading step.
        return decodeSprites(resId, data, openStream(resId));
    }

    private static SpriteFrame[] decodeSprites(int resId, byte[] data, DataInputStream stream) {
        try {
            // Keeps the top six bits of resId (mask 0xFC00) and ORs in the char read from the
            // stream.
            imageId = ((char) (stream.readChar() | resId & 0xFC00));
            // One header byte is read and discarded.
            stream.readByte();
            // The payload is 4 bytes shorter than the stored length, matching the two 2-byte chars
            // read before it.
            byte[] payload = new byte[stream.readShort() - 4];
            char bitmask1 = stream.readChar();
            char bitmask2 = stream.readChar();
            stream.readFully(payload);
            // The scratch arrays are allocated on the first decode and reused after that.
            if (SpriteLoader.flags == null) {
                flags = new boolean[20];
                fieldWidths =
                        new byte[10];
                fieldValues =
                        new short[10];
            }
            // Masks 0x8000 down to 0x1000 copy the top four bits of bitmask2 into flags 16 to 19.
            for (int i = 32768, j = 0; j < 4;
                 j++, i >>= 1)
                flags[j + 16] =
                        (bitmask2 & i) != 0;
            
            // The low 12 bits give the frame count; bitmask2 0x8003 sets flag 16 and gives 3
            // frames.
            int frameCount = bitmask2 & 0xFFF;
            
            // The sense is inverted: flags[i] is true where bit i of bitmask1 is clear, so a clear
            // bit 0 marks group 0 as present.
            for (int i = 0; i < 16; i++)
                flags[i] =
                        (bitmask1 >> i & 0x1) == 0;
            // per-property width: 0 = absent, 1 = byte, 2 = short
            int flagIndex = 5;
            int byteIndex = 0;
            // Group 0 covers 2 fields and groups 1–2 cover 4 each, giving 10 fields, which matches
            // fieldValues.length. Flag 5 onward picks byte or short width per present field.
            for (int group = 0;
                 group < 3; group++) {
                for (int j = 0;
                     j < (group == 0 ? 2 :
                          4); j++)
                    fieldWidths[byteIndex++] =
                            (byte) (flags[group] ?
                                    (flags[flagIndex++] ? 2 : 1) :
                                     0);
            }
            SpriteFrame[] frames =
                    new SpriteFrame[frameCount];
            // Frames exist before loadImages is called so it can fill them in.
            for (int i = 0; i < frameCount; i++)
                frames[i] =
                        new SpriteFrame();
            // Images are attached before properties are unpacked.
            SpriteFrame.loadImages(frames, imageId,
                                   data);
            // properties are stored column-wise: all frames of one property, then the next
            for (int i = 0; i < frameCount; i++) {
                int pos = 0;
                for (int field = 0; field < fieldValues.length; field++) {
                    int property = 0;
                    int shift;
                    // A width of 0 gives shift -1, so an absent field is skipped and stored as 0
                    // without moving pos.
                    if ((shift = fieldWidths[field] - 1) >= 0) {
                        // at skips the i earlier entries of this column; pos then jumps past the
                        // remaining frameCount - i entries. With 3 frames of shorts at i=1, at =
                        // pos + 2 and pos advances by 4.
                        int at = pos + (i << shift);
                        if (shift == 0) {
                            property = payload[at];
                            // Fields 0, 1, 6 and 7 keep the byte's sign and the others are read as
                            // 0 to 255; byte 0xFF gives -1 for field 6 but 255 for field 2.
                            if (field > 1 && field != 6 && field != 7)
                                property &= 0xFF;
                        } else {
                            // Two-byte fields are read high byte first.
                            property = (payload[at] & 0xFF) << 8 |
                                       payload[at + 1] & 0xFF;
                        }
                        pos = at + (frameCount - i << shift);
                    }
                    fieldValues[field] =
                            ((short) property);
                }
                // The same fieldValues array is handed to every frame, refilled each time.
                frames[i].putFrame(fieldValues);
            }
            return frames;
        } catch (Exception ex) {
            // Any read or decode exception makes the whole call return null rather than a partial
            // array.
            return null;
        }
    }

    public static Image createImage(
            byte[] data, int off,
            int len) {
        return Image.createImage(data, off, len);
    }

    public static Image loadImage(int resId) {
        return loadImage(resId, null);
    }

    public static Image loadImage(int resId,
                                     byte[] data) {
        return cache.loadImage(resId, data);
    }

    /**
     * Swaps pal into the PLTE data of a PNG held in data at off, in place; pal receives the old
     * bytes so a second call restores them, and the PLTE CRC is recomputed each time. It stops at
     * IEND, and a null pal does nothing.
     */
    public static void swapPalette(byte[] data, int off, byte[] pal) {
        if (pal != null) {
            DataInputStream stream =
                    openBuffer(data, off, data.length - off);
            try {
                // Skips the 8-byte PNG signature; offset then counts from off.
                stream.skipBytes(8);
                offset = 8;
                int paletteLength = -1;
                while (true) {
                    // Each chunk starts with a 4-byte length and a 4-byte type; after these two
                    // reads, offset points at the chunk's data.
                    int chunkLength = stream.readInt();
                    int chunkType = stream.readInt();
                    offset += 8;
                    if (1347179589 == chunkType) {
                        paletteLength = chunkLength;
                        break;
                    }
                    if (1229278788 == chunkType)
                        break;
                    // Skipping length + 4 passes the data and the 4-byte CRC of a chunk that does
                    // not match.
                    stream.skipBytes(chunkLength + 4);
                    offset += chunkLength + 4;
                }
                if (paletteLength != -1) {
                    // Swaps byte for byte from the start of the chunk data, so afterwards pal
                    // holds the bytes it replaced.
                    for (int i = 0, j = off + offset;
                     i < pal.length;
                     i++) {
                        byte old = data[j];
                        data[j++] =
                                pal[i];
                        pal[i] = 
                                old;
                    }
                    // CRC-32 over the chunk type and data, starting 4 bytes before the data, with
                    // the reflected polynomial 0xEDB88320 and an initial value of -1.
                    int crc = -1;
                    for (int i = off + offset - 4; i < off + offset + paletteLength; i++) {
                        crc ^= data[i] & 0xFF;
                        for (int k = 0; k < 8; k++)
                            crc = crc >>> 1 ^ (-(crc & 1) & 0xEDB88320);
                    }
                    // The complemented CRC is written after the data, high byte first, with shifts
                    // of 24, 16, 8 and 0.
                    for (int i = 0, j = off + offset + paletteLength; i < 4; i++)
                        data[j + i] = (byte) (~crc >>> 24 - 8 * i);
                }
            } catch (Exception ex) {
            }
        }
    }

    public static byte[] loadBytes(int resId) {
        return cache.getBytes(resId);
    }

    public static int readInt(int resId) {
        return cache.getInt(resId);
    }

    public static DataInputStream openStream(
            int resId) {
        DataInputStream stream =
                cache.openStream(resId);
        // Marks the start so the stream can be reset to it where mark is supported.
        if (stream.markSupported())
            stream.mark(0);
        return stream;
    }

    public static void clearCache() {
        cache.clear();
    }

    public static Sprite2 loadSprite2(int resId) {
        return Sprite2.load(resId);
    }

    /** Makes resId the current data resource read by BaseCanvas.readByte and readBoolean. */
    public static void open(int resId) {
        // open and close work as a pair around reads from BaseCanvas.data; open also rewinds
        // dataPos to 0.
        BaseCanvas.data = cache.getBytes(resId);
        BaseCanvas.dataPos = 0;
    }

    public static void close() {
        BaseCanvas.data = null;
    }

    public static DataInputStream openBuffer(
            byte[] data, int off, int len) {
        ByteArrayInputStream input =
                new ByteArrayInputStream(data, off, len);
        return new DataInputStream(input);
    }

    public static SpriteStream loadTable(int resId) {
        DataInputStream stream = openStream(resId);
        // The size comes from the cache alongside the stream and goes with it into the
        // SpriteStream.
        int size = cache.getSize(resId);
        return new SpriteStream(stream, size);
    }
}
