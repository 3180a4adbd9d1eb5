/*
 * Plays a sprite animation read from packed tables: the header gives the segment count, the start
 * offset in the tables and a repeat count, and each segment gives a duration code, a display
 * priority, a frame and a position offset. advance moves time forward through the segments,
 * looping while repeats remain, then interpolates the offset toward the next segment and adds the
 * change, flipped or swapped by flipFlags, to the draw position. paint draws the frame chosen
 * during advance and clears the priority for the next advance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Marquee {
    boolean finished = false;
    AnimState player;
    private int position;
    private int subPosition;

    public Marquee(Sprite2 sprite) {
        player = new AnimState(sprite);
        // packed header: low 10 bits segment count, high 16 bits data offset, bits 10..15 repeat count
        int data = player.sprite.animations[1];
        player.segmentCount = (char) (data & 1023);
        player.dataOffset = (char) (data >>> 16);
        // The shift pair sign-extends the six-bit field, so a field of 63 becomes -1 and loops
        // forever, and 2 plays through twice.
        player.repeats = (byte) ((data << 16) >> 26);
        player.update(0);
        player.currentX = 0;
        player.currentY = 0;
        player.update(-1);
    }

    public final void setPosition(int pos) {
        if (player != null) {
            if (pos >= player.segmentCount) {
                pos = player.segmentCount - 1;
            }
            player.update(pos);
        } else {
            position = pos;
            if (position >= 0) {
                position = -1;
            }
        }
    }

    public final void advance(int ticks) {
        if (player != null) {
            // A segment's duration is codes indexed by the low six bits of its kind entry; whole
            // segments are consumed until the remaining ticks fit inside the current one.
            if (player.repeats != 0 && player.segmentCount != 0) {
                int ticksInSegment = player.elapsed + ticks;
                int shownSegment = player.segmentIndex;
                int segmentTicks;
                for (;;) {
                    segmentTicks = player.sprite.codes[player.sprite.kinds[player.dataOffset + player.segmentIndex] & 63];
                    if (ticksInSegment < segmentTicks) {
                        break;
                    }
                    ticksInSegment -= segmentTicks;
                    if (++player.segmentIndex == player.segmentCount) {
                        // A positive repeat count is spent on each wrap; when it reaches 0
                        // playback holds on the last segment with its time full.
                        if (player.repeats > 0 && --player.repeats == 0) {
                            player.segmentIndex--;
                            ticksInSegment = segmentTicks;
                            break;
                        }
                        player.segmentIndex = 0;
                        // On a wrap the last segment's offset is subtracted from the current
                        // point, so the next delta keeps going in the same direction and the
                        // motion builds up loop after loop.
                        int lastSize = player.sprite.sizes[player.dataOffset + (player.segmentCount - 1)];
                        player.currentX -= (lastSize << 10) >> 22;
                        player.currentY -= (lastSize << 20) >> 22;
                    }
                    // Bits 6..7 give the priority; the segment with the highest priority passed
                    // since the last paint is the one shown, and priority 3 stops advancing at
                    // once.
                    int priority = player.sprite.kinds[player.dataOffset + player.segmentIndex] >> 6 & 3;
                    if (player.shownPriority <= priority) {
                        player.shownPriority = (byte) priority;
                        shownSegment = player.segmentIndex;
                        if (priority == 3) {
                            break;
                        }
                    }
                }
                int size = player.sprite.sizes[player.dataOffset + player.segmentIndex];
                // The offsets are signed ten-bit fields, x from bits 12..21 and y from bits 2..11;
                // the low two bits turn on interpolation.
                int moveX = (size << 10) >> 22;
                int moveY = (size << 20) >> 22;
                if ((size & 3) > 0
                        && player.repeats != 0
                        && (player.segmentIndex + 1 != player.segmentCount
                        || player.repeats != 1)) {
                    // interpolate toward the following segment's offset
                    int baseX = 0;
                    int baseY = 0;
                    int nextIdx;
                    if (player.segmentIndex + 1 == player.segmentCount) {
                        baseX = moveX;
                        baseY = moveY;
                        nextIdx = 0;
                    } else {
                        nextIdx = player.segmentIndex + 1;
                    }
                    int nextSize = player.sprite.sizes[player.dataOffset + nextIdx];
                    int targetX = baseX + ((nextSize << 10) >> 22);
                    int targetY = baseY + ((nextSize << 20) >> 22);
                    // Twelve-bit fixed point: 3 of 6 ticks gives scale 2048, so an x offset of 10
                    // heading for 20 becomes 10 + (10 * 2048 >> 12) = 15.
                    int scale = (ticksInSegment << 12) / segmentTicks;
                    moveX += ((targetX - moveX) * scale) >> 12;
                    moveY += ((targetY - moveY) * scale) >> 12;
                }
                int deltaX = moveX - player.currentX;
                int deltaY = moveY - player.currentY;
                player.elapsed = (char) ticksInSegment;
                player.currentX = (short) moveX;
                player.currentY = (short) moveY;
                player.shownSegment = (short) shownSegment;
                // Bit 4 swaps the axes, and bits 2 and 1 negate the x and y movement.
                int flags = player.flipFlags;
                if (flags == 0) {
                    player.drawX += deltaX;
                    player.drawY += deltaY;
                } else if ((flags & 4) == 0) {
                    player.drawX += (flags & 2) == 0 ? deltaX : -deltaX;
                    player.drawY += (flags & 1) == 0 ? deltaY : -deltaY;
                } else {
                    player.drawX += (flags & 1) == 0 ? deltaY : -deltaY;
                    player.drawY += (flags & 2) == 0 ? deltaX : -deltaX;
                }
            }
            // Finished is set only once playback rests on the last segment with no repeats left.
            if (player.segmentIndex == player.segmentCount - 1
                    && (player.repeats < 0 ? (byte) -1 : player.repeats) == 0) {
                finished = true;
            }
        } else {
            if (!finished) {
                if (position < 0) {
                    if (position >= 0) {
                        subPosition += ticks;
                        if (subPosition >= 0) {
                            subPosition = 0;
                            position++;
                            if (position >= 0) {
                                position = -1;
                                finished = true;
                            }
                        }
                    }
                }
            }
        }
    }

    public final void paint(Graphics target, int drawX, int drawY) {
        if (player != null) {
            player.drawX += drawX;
            player.drawY += drawY;
            if (player.sprite != null
                    && player.segmentCount != 0) {
                // The top ten bits of the shown segment's entry select the sprite frame.
                int frameIdx = player.sprite.sizes[player.dataOffset + player.shownSegment] >>> 22;
                player.sprite.paint(target, frameIdx, player.drawX, player.drawY, player.flipFlags);
                // Clearing the priority lets the next advance pick a shown segment again from
                // scratch.
                player.shownPriority = (byte) 0;
            }
            player.drawX -= drawX;
            player.drawY -= drawY;
            return;
        }
        ((AnimatedImage) null).paint(target, drawX, drawY, 0);
    }
}
