/*
 * Loads a compact sprite description from a resource stream and later draws or measures it. load
 * fills parallel arrays in one fixed order, and the other methods decode their packed ints: each
 * entry of ranges selects a run of entries, and each entry names a SpriteFrame in parts together
 * with a signed offset and two flip bits. setParts has to supply the frames before paint or
 * getBounds, because both index parts by each entry's top ten bits.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Sprite made of SpriteFrame parts; each label index selects a run of packed placement entries in
 * the entries array, and those entries are drawn or measured together.
 */
public final class Sprite2 {
    private SpriteFrame[] parts;
    public int[] animations;
    public byte[] kinds;
    public int[] sizes;
    /**
     * Start offset of each index's run within coords and tags.
     */
    private char[] labels;
    /**
     * Start offset into entries in the high 16 bits, coordinate count from bit 8, and entry count
     * in the low byte.
     */
    private int[] ranges;
    /**
     * Each entry packs the part index in bits 22-31, a signed 10-bit dx in bits 12-21, a signed
     * 10-bit dy in bits 2-11 and the flip flags in bits 0-1; for example, dx -2 comes back through
     * entry << 10 >> 22.
     */
    private int[] entries;
    private int[] coords;
    private char[] tags;
    public char[] codes;
    private ClipRect[] boundsCache;
    private static int[] scratch = new int[4];
    private static DataInputStream input;

    Sprite2() {}

    /**
     * Computes each index's bounds once and then returns the cached rectangle.
     */
    public final ClipRect getBounds(int index) {
        if (boundsCache == null) {
            boundsCache = new ClipRect[ranges.length];
        }
        ClipRect clipRect;
        if ((clipRect = boundsCache[index]) == null) {
            int packed;
            int start;
            int end = (start = (packed = ranges[index]) >>> 16) + (packed
                            & 255);
            int minX = Integer.MAX_VALUE;
            int minY = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int maxY = Integer.MIN_VALUE;
            while (start < end) {
                int entry;
                int flag = (entry = entries[start++]) & 3;
                SpriteFrame frame;
                int x = (frame = parts[entry >>> 22]).frameX
                                + (entry << 10 >> 22);
                int y = frame.frameY + (entry << 20 >> 22);
                // Flag 2 mirrors horizontally about the origin: a part at x 4 with width 10 then
                // spans -14 to -4.
                if ((flag & 2) != 0) {
                    x = -(x + frame.frameWidth);
                }
                if ((flag & 1) != 0) {
                    y = -(y + frame.frameHeight);
                }
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                maxX = Math.max(maxX, x + frame.frameWidth);
                maxY = Math.max(maxY, y + frame.frameHeight);
            }
            scratch[0] = minX;
            scratch[1] = minY;
            // An empty run leaves the minimums at MAX_VALUE, so its size is reported as 0 by 0.
            scratch[2] = (minX == Integer.MAX_VALUE && maxX == Integer.MIN_VALUE)
                            ? 0
                            : maxX - minX;
            scratch[3] = (minY == Integer.MAX_VALUE && maxY == Integer.MIN_VALUE)
                            ? 0
                            : maxY - minY;
            clipRect = new ClipRect(scratch);
            boundsCache[index] = clipRect;
            return clipRect;
        }
        return clipRect;
    }

    /**
     * Each part's base position is shifted by the entry's offset for the draw and restored
     * straight after, since parts are shared between entries and getBounds reads the unshifted
     * values.
     */
    public final void paint(Graphics graphics, int index, int x, int y,
                    int flipMask) {
        int packed;
        int start;
        int end = (start = (packed = ranges[index]) >>> 16) + (packed
                        & 255);
        while (start < end) {
            int entry;
            int dx = (entry = entries[start++]) << 10 >> 22;
            int dy = entry << 20 >> 22;
            SpriteFrame frame = parts[entry >>> 22];
            frame.frameX += dx;
            frame.frameY += dy;
            // XOR lets the caller's flip toggle each part's own flags: an entry flag of 2 drawn
            // with mask 2 is drawn unflipped.
            frame.draw(graphics, x, y, entry & 3 ^ flipMask);
            frame.frameX -= dx;
            frame.frameY -= dy;
        }
    }

    public final void draw(Graphics graphics, int index, int x, int y, int flipMask) {
        paint(graphics, index, x, y, flipMask);
    }

    public final void setParts(SpriteFrame[] frames) {
        this.parts = frames;
    }

    /**
     * Reads a sprite from the stream of the given resource id. Any exception stops reading silently
     * and returns a partly filled sprite, so later arrays may stay null.
     */
    static Sprite2 load(int resId) {
        Sprite2 sprite = new Sprite2();
        try {
            (input = SpriteLoader.openStream(resId)).read();
            int count = input.readChar();
            sprite.animations = new int[count];
            int total = readRunLengths(sprite.animations);
            for (int v = 0; v < count; v++) {
                // Adds a 6-bit field at bits 10-15 next to each run's length.
                sprite.animations[v] |= (63 & readSignedInt()) << 10;
            }
            sprite.kinds = new byte[total];
            sprite.sizes = new int[total];
            for (int k = 0; k < total; k++) {
                count = readSmallInt();
                // The low byte becomes the kind, and the bits above it seed the size before
                // readBitFields adds more.
                sprite.kinds[k] = (byte) count;
                sprite.sizes[k] = count >> 8;
            }
            readBitFields(sprite.sizes);
            char labelCount = input.readChar();
            sprite.labels = new char[labelCount];
            sprite.ranges = new int[labelCount];
            int entryCount = readRunLengths(sprite.ranges);
            sprite.entries = new int[entryCount];
            int bitsLeft = 0;
            // Flags come four to a byte, high pair first: a byte of binary 11010010 gives 3, 1, 0,
            // 2.
            for (int f = 0; f < entryCount; f++) {
                if (bitsLeft == 0) {
                    count = readSmallInt();
                    bitsLeft = 8;
                }
                bitsLeft -= 2;
                sprite.entries[f] = 3 & count >> bitsLeft;
            }
            readBitFields(sprite.entries);
            int coordTotal = 0;
            // Adds each index's coordinate count at bit 8 of ranges and records its running start
            // in labels.
            for (int r = 0; r < labelCount; r++) {
                int len = readSmallInt();
                sprite.ranges[r] |= len << 8;
                sprite.labels[r] = (char) coordTotal;
                coordTotal += len;
            }
            sprite.coords = new int[coordTotal];
            sprite.tags = new char[coordTotal];
            int c1 = 0;
            // Coordinates are filled in three passes: a signed value in bits 21-31, a second
            // signed value in bits 10-20, and a small value in the low bits.
            while (c1 < coordTotal) {
                sprite.coords[c1++] = readSignedInt() << 21;
            }
            int c2 = 0;
            while (c2 < coordTotal) {
                int[] coordArr = sprite.coords;
                int slot = c2;
                c2++;
                coordArr[slot] |= (readSignedInt() << 21) >>> 11;
            }
            int c3 = 0;
            while (c3 < coordTotal) {
                int[] coordArr = sprite.coords;
                int slot = c3;
                c3++;
                coordArr[slot] |= readSmallInt();
            }
            int t1 = 0;
            // Tags take the first value shifted up by 6 and OR in the second.
            while (t1 < coordTotal) {
                sprite.tags[t1++] = (char) (readSmallInt() << 6);
            }
            int t2 = 0;
            while (t2 < coordTotal) {
                char[] tagArr = sprite.tags;
                int slot = t2;
                t2++;
                tagArr[slot] |= (char) readSmallInt();
            }
            char codeCount = input.readChar();
            sprite.codes = new char[codeCount];
            for (int c = 0; c < codeCount; c++) {
                sprite.codes[c] = (char) readSmallInt();
            }
        } catch (Exception e) {
        }
        // Closes and drops the shared stream whether or not loading succeeded.
        try {
            // The close sits inside its own try, so a null stream left by a failed open is
            // absorbed here too.
            input.close();
        } catch (Exception e) {
        }
        input = null;
        return sprite;
    }

    /**
     * Values 0-254 take one byte; 255 escapes to a 16-bit value, so 300 is stored as 255 followed
     * by two bytes.
     */
    private static int readSmallInt() throws IOException {
        int read;
        if ((read = input.read()) == 255) {
            return input.readChar();
        }
        return read;
    }

    /**
     * A byte from -127 to 127 stands for itself; -128 escapes to a signed 16-bit value.
     */
    private static int readSignedInt() throws IOException {
        byte readByte;
        if ((readByte = input.readByte()) == -128) {
            return input.readShort();
        }
        return readByte;
    }

    // Each entry holds its start offset in the high 16 bits and its length below.
    private static int readRunLengths(int[] values) throws IOException {
        // Lengths 3, 2 and 4 give the values 3, (3 << 16) | 2 and (5 << 16) | 4, and return 9.
        int offset = 0;
        for (int index = 0; index < values.length;) {
            int len = readSmallInt();
            values[index++] = offset << 16 | len;
            offset = offset + len;
        }
        return offset;
    }

    /**
     * Adds three fields to each value, with the same layout as entries: an unsigned part number in
     * bits 22-31 and two signed 10-bit values in bits 12-21 and bits 2-11.
     */
    private static void readBitFields(int[] values) throws IOException {
        int length = values.length;
        int p1 = 0;
        while (p1 < length) {
            int slot = p1;
            p1++;
            values[slot] |= readSmallInt() << 22;
        }
        int p2 = 0;
        while (p2 < length) {
            int slot = p2;
            p2++;
            values[slot] |= (readSignedInt() << 22) >>> 10;
        }
        int p3 = 0;
        while (p3 < length) {
            int slot = p3;
            p3++;
            values[slot] |= (readSignedInt() << 22) >>> 20;
        }
    }
}
