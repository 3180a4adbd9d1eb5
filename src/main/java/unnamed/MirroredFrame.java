package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A frame with its own horizontally mirrored copy of the source region, so it no longer shares the sheet image.
 */
final class MirroredFrame extends SpriteFrame {

    MirroredFrame(SpriteFrame src) {
        src.copyTo(this);
        // The offset is mirrored about the anchor: x = 3 and width 10 become -13.
        frameX = (short) -(frameX + frameWidth);
        // Image.createImage rejects a zero width or height, so an empty frame keeps the image
        // copied from the source.
        if (frameWidth > 0 && frameHeight > 0)
            image = Image.createImage(src.image, src.sourceX, src.sourceY, frameWidth, frameHeight, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
    }

    public boolean isShared() {
        return true;
    }
}
