package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Raw resources by id, one file per id at /r/<id> in the jar; the bytes stay cached until clear.
 */
public final class ResourceCache {

    private final Hashtable entries = new Hashtable();

    public byte[] getBytes(int id) {
        // Hashtable needs object keys, so the id is boxed by hand.
        Integer key = new Integer(id);
        byte[] data = (byte[]) entries.get(key);
        if (data == null) {
            InputStream in = getClass().getResourceAsStream("/r/" + id);
            // A missing resource returns null and is not cached. openStream, getSize and getInt
            // then throw NullPointerException.
            if (in == null)
                return null;
            try {
                byte[] buf = new byte[4096];
                int len = 0;
                // The buffer always has room left when read is called, so read returns at least
                // one byte or -1 at the end.
                for (int n; (n = in.read(buf, len, buf.length - len)) > 0; ) {
                    len += n;
                    // The buffer doubles when full: 4096, then 8192, and so on.
                    if (len == buf.length) {
                        byte[] grown = new byte[len * 2];
                        System.arraycopy(buf, 0, grown, 0, len);
                        buf = grown;
                    }
                }
                in.close();
                data = new byte[len];
                System.arraycopy(buf, 0, data, 0, len);
            } catch (IOException e) {
                // Nothing is cached on failure, so the next call reads the resource again.
                return null;
            }
            // Every caller gets this same array, so changing it in place changes the cached
            // resource.
            entries.put(key, data);
        }
        return data;
    }

    public DataInputStream openStream(int id) {
        return new DataInputStream(new ByteArrayInputStream(getBytes(id)));
    }

    public int getSize(int id) {
        return getBytes(id).length;
    }

    /** The first 4 bytes, big-endian. */
    public int getInt(int id) {
        byte[] b = getBytes(id);
        // The & 0xFF keeps signed bytes from spreading ones into the result; bytes 00 00 01 02
        // give 258.
        return (b[0] & 0xFF) << 24 | (b[1] & 0xFF) << 16 | (b[2] & 0xFF) << 8 | b[3] & 0xFF;
    }

    /**
     * Decodes the PNG at id; a non-null palette is swapped into its PLTE for the decode and swapped back after.
     */
    public Image loadImage(int id, byte[] palette) {
        byte[] data = getBytes(id);
        // The swap works on the cached bytes themselves. The finally block swaps them back even
        // when decoding throws, so the cache keeps its own palette.
        SpriteLoader.swapPalette(data, 0, palette);
        try {
            return Image.createImage(data, 0, data.length);
        } finally {
            SpriteLoader.swapPalette(data, 0, palette);
        }
    }

    public void clear() {
        entries.clear();
    }
}
