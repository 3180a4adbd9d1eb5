package unnamed;

import java.io.DataInputStream;

/**
 * A table resource: its open stream and its size in bytes.
 */
public final class SpriteStream {

    public final DataInputStream stream;
    public final int size;

    /**
     * The size is passed in because the stream does not carry its length.
     */
    SpriteStream(DataInputStream stream, int size) {
        this.stream = stream;
        this.size = size;
    }
}
