package unnamed;

/**
 * Play state of one animation track of a Sprite2, as Marquee drives it: the track header
 * (segment count, data offset, repeats), the segment being played and the time spent in it, the
 * segment's offset and the draw point it has moved.
 */
public final class AnimState {
    public Sprite2 sprite;
    public char segmentCount;
    public char dataOffset;
    public byte repeats;
    public short currentX;
    public short currentY;
    public char elapsed;
    public int segmentIndex;
    public byte shownPriority;
    public short shownSegment;
    public byte flipFlags;
    public int drawX;
    public int drawY;

    public AnimState(Sprite2 sprite) {
        this.sprite = sprite;
    }

    /**
     * Jumps to segment pos with no time spent in it and takes that segment's offset, packed like
     * the size words Marquee reads (signed 10 bits at 12..21 for X and at 2..11 for Y). A negative
     * pos keeps the segment and only puts the draw point back on the current offset.
     */
    public final void update(int pos) {
        if (pos >= 0) {
            segmentIndex = pos;
            shownSegment = (short) pos;
            elapsed = 0;
            shownPriority = 0;
            // A track's size words start at its dataOffset.
            int size = sprite.sizes[dataOffset + pos];
            // Shifting left 10 puts bit 21 in the sign bit, and >> 22 keeps bits 12..21 with their
            // sign.
            currentX = (short) ((size << 10) >> 22);
            // The same for bits 2..11: << 20 puts bit 11 in the sign bit.
            currentY = (short) ((size << 20) >> 22);
        }
        // This also runs for a negative pos, so the draw point goes back to the offset.
        drawX = currentX;
        drawY = currentY;
    }
}
