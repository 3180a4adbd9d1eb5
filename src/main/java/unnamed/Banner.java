package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation drawn frame by frame: either a composed Sprite2 (loadPanel) whose parts come from
 * the sheet, or the sheet's frames on their own (loadSheet only). frames holds the sheet images.
 */
public final class Banner {
    public Image[] frames;
    private Sprite2 panel;
    private SpriteFrame[] sheet;

    public final void loadPanel(int resId) {
        panel = SpriteLoader.loadSprite2(resId);
        // loadSheet may run before or after this; whichever runs second gives the panel its parts.
        if (sheet != null) {
            panel.setParts(sheet);
        }
    }

    public final void loadSheet(int resId) {
        sheet = SpriteLoader.loadSprites(resId);
        frames = new Image[sheet.length];
        for (int i = 0; i < sheet.length; i++) {
            frames[i] = sheet[i].image;
        }
        if (panel != null) {
            panel.setParts(sheet);
        }
    }

    /** Number of frames in the sheet. */
    public final int frameCount() {
        // Needs loadSheet first, and not after release.
        return sheet.length;
    }

    /** Height of the tallest sheet frame. */
    public final int getHeight() {
        int h = 0;
        for (int i = 0; i < sheet.length; i++) {
            h = Math.max(h, sheet[i].frameHeight);
        }
        return h;
    }

    /** Draws frame at (x, y); flip is the mirror transform (2 = horizontal). */
    public final void draw(Graphics g, int flip, int frame, int x, int y) {
        if (panel != null) {
            // With a panel, frame counts the panel's composed frames, not the sheet's.
            panel.paint(g, frame, x, y, flip);
        }
        else {
            sheet[frame].draw(g, x, y, flip);
        }
    }

    /** Bounds of one composed frame (shop icons). */
    public final ClipRect getIconSize(int frame) {
        // Needs loadPanel first.
        return panel.getBounds(frame);
    }

    /** Draws step 0..3 of the 4-frame animation that starts at frame. */
    public final void drawIcon(Graphics g, int frame, int step, int x, int y) {
        // Never mirrored; step is added to the first frame.
        draw(g, 0, frame + step, x, y);
    }

    /** Drops the animation data. */
    public final void release() {
        // The frames array stays until unload.
        panel = null;
        sheet = null;
    }

    /** Drops the frame images. */
    public final void unload() {
        frames = null;
    }
}
