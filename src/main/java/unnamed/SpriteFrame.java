/*
 * A single animation frame cut from a sheet image. putFrame unpacks a ten-short record into
 * offset, source, size, timing and tile fields, and draw shifts by the offset and blits the source
 * region with Graphics.drawRegion. loadImages gives a whole frame array one image. getDrawX,
 * getDrawY and draw mirror the offset when transform bit 2 (horizontal mirror) or bit 1 (vertical
 * mirror) is set, and the static flip helpers mirror raw pixel buffers in the same way. copyFrames
 * replaces each frame with a copy unless the first frame reports itself shared.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteFrame
    extends Drawable
{

    /**
     * Copies offset, size, timing, tile and flag, setting both width/height and
     * frameWidth/frameHeight; the target's sourceX, sourceY and image stay as they were.
     */
    final void copyTo(SpriteFrame frame)
    {
        frame.frameX = frameX;
        frame.frameY = frameY;
        frame.width = frame.frameWidth = frameWidth;
        frame.height = frame.frameHeight = frameHeight;
        frame.delay = delay;
        frame.repeats = repeats;
        frame.tileIndex = tileIndex;
        frame.duration = duration;
        frame.flag = flag;
    }

    /**
     * Mirroring reflects the frame across x = 0: frameX 3 with frameWidth 10 gives -13, so the
     * frame spans -13 to -3 instead of 3 to 13.
     */
    public final int getDrawX(int transform)
    {
        if ((transform & 2) == 0)
            return frameX;
        else
            return -(frameX + frameWidth);
    }

    /**
     * Same reflection for the vertical mirror bit, using frameY and frameHeight.
     */
    public final int getDrawY(int transform)
    {
        if ((transform & 1) == 0)
            return frameY;
        else
            return -(frameY + frameHeight);
    }

    public final int getHeight()
    {
        return frameHeight;
    }

    /**
     * Flips a row-major buffer in place. Mode 3 reverses the whole array, which turns the image
     * 180 degrees; bit 2 reverses each row and bit 1 reverses each column.
     */
    static void flipIntPixels(int[] pixels, int width, int height, int mode)
    {
        int i;
        if (mode == 3)
        {
            i = pixels.length - 1;
            // Swaps from both ends until the indexes meet; with six entries the pairs 0-5, 1-4 and
            // 2-3 swap, and the loop stops at n = 3, i = 2.
            for (int n = 0; n < i; n++)
            {
                int t = pixels[n];
                pixels[n] = pixels[i];
                pixels[i] = t;
                i--;
            }

            return;
        }
        if ((mode & 2) != 0)
        {
            int y = 0;
            for (int j = 0; j < height; j++)
            {
                int g = y;
                int h = (y + width) - 1;
                // Half the width, rounded down, so an odd row keeps its middle pixel; width 5
                // swaps 0-4 and 1-3.
                int m = width >>> 1;
                for (int k = 0; k < m; k++)
                {
                    int t = pixels[g];
                    pixels[g] = pixels[h];
                    pixels[h] = t;
                    g++;
                    h--;
                }

                y += width;
            }

        }
        if ((mode & 1) != 0)
        {
            for (int l = 0; l < width; l++)
            {
                int g = l;
                // h starts on the last row of column l, and both cursors move a whole row per
                // swap.
                int h = l + width * (height - 1);
                int m = height >>> 1;
                for (int n = 0; n < m; n++)
                {
                    int t = pixels[g];
                    pixels[g] = pixels[h];
                    pixels[h] = t;
                    g += width;
                    h -= width;
                }

            }

        }
    }

    /**
     * Byte counterpart of flipIntPixels with the same modes and traversal.
     */
    static void flipBytePixels(byte[] pixels, int width, int height, int mode)
    {
        int i;
        if (mode == 3)
        {
            i = pixels.length - 1;
            for (int n = 0; n < i; n++)
            {
                byte t = pixels[n];
                pixels[n] = pixels[i];
                pixels[i] = t;
                i--;
            }

            return;
        }
        if ((mode & 2) != 0)
        {
            int y = 0;
            for (int j = 0; j < height; j++)
            {
                int g = y;
                int h = (y + width) - 1;
                int m = width >>> 1;
                for (int k = 0; k < m; k++)
                {
                    byte t = pixels[g];
                    pixels[g] = pixels[h];
                    pixels[h] = t;
                    g++;
                    h--;
                }

                y += width;
            }

        }
        if ((mode & 1) != 0)
        {
            for (int l = 0; l < width; l++)
            {
                int g = l;
                int h = l + width * (height - 1);
                int m = height >>> 1;
                for (int n = 0; n < m; n++)
                {
                    byte t = pixels[g];
                    pixels[g] = pixels[h];
                    pixels[h] = t;
                    g += width;
                    h -= width;
                }

            }

        }
    }

    /**
     * Anchor 20 is Graphics.TOP | Graphics.LEFT, so the shifted x, y is the top-left corner of the
     * drawn region; the same transform mirrors the pixels.
     */
    public void draw(Graphics g, int x, int y, int transform)
    {
        boolean keepX = (transform & 2) == 0;
        x += keepX ? frameX : -(frameX + frameWidth);
        boolean keepY = (transform & 1) == 0;
        y += keepY ? frameY : -(frameY + frameHeight);
        short width = frameWidth;
        short height = frameHeight;
        short sx = sourceX;
        short sy = sourceY;

        // A frame with zero or negative size draws nothing.
        if (width > 0 && height > 0)
            g.drawRegion(image, sx, sy, width, height, transform, x, y, 20);
    }

    static void loadImages(SpriteFrame spriteframe[], int resId, byte imageData[])
    {
        // The image is loaded once and shared by every frame; an empty array still loads it.
        Image image = SpriteLoader.loadImage(resId, imageData);
        for (int idx = 0; idx < spriteframe.length; idx++)
            spriteframe[idx].image = image;

    }

    /**
     * Record layout: 0-1 offset, 2-3 source position, 4-5 size, 6 delay, 7 repeats, 8 packed tile
     * index and flag, 9 duration.
     */
    final void putFrame(short[] frame)
    {
        frameX = frame[0];
        frameY = frame[1];
        sourceX = frame[2];
        sourceY = frame[3];
        width = frameWidth = frame[4];
        height = frameHeight = frame[5];
        delay = frame[6];
        repeats = frame[7];
        tileIndex = (short) (frame[8] & 0x7fff);
        duration = frame[9];
        // frame[8] widens with sign bits before >>> 15, so 0x8005 as a short gives tileIndex 5 and
        // flag (byte) -1, while any non-negative entry gives flag 0.
        flag = (byte) (frame[8] >>> 15);
    }

    SpriteFrame()
    {
    }

    public short frameX;
    public short frameY;
    public short frameWidth;
    public short frameHeight;
    public short width, height; // frameWidth and frameHeight under the names the screens read
    public short delay;
    public short repeats;
    public short tileIndex;
    public short duration;
    // top bit of the packed tile index
    private byte flag;
    short sourceX;
    short sourceY;
    Image image;

    public SpriteFrame copy()
    {
        return new MirroredFrame(this);
    }

    public boolean isShared()
    {
        return false;
    }

    public void update(int deltaTicks)
    {
    }

    public static void copyFrames(SpriteFrame spriteframe[])
    {
        // The first frame's isShared decides for the whole array. The base class reports false, so
        // an array of plain frames has every slot replaced by its copy, and an empty array is left
        // alone.
        if (spriteframe.length > 0 && !spriteframe[0].isShared())
        {
            for (int idx = 0; idx < spriteframe.length; idx++)
                spriteframe[idx] = spriteframe[idx].copy();

        }
    }
}
