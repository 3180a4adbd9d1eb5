package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The canvas's text side: bitmap fonts (sprite sheets whose frame i is the glyph of char 32+i,
 * frameWidth the advance, frameHeight the line height), the current language's text table and
 * the shared wrapped-text block. The one instance draws text as renderer and
 * looks it up as strings.
 */
public class TextRenderer extends GameCanvas {
    /**
     * Both fields point at the one instance set by the constructor; before it runs they are null.
     */
    public static TextRenderer renderer, strings;
    /** Fonts: 2049 title (also the button font), 2050 body, 2051 small. */
    public static SpriteFrame[] titleFont, bodyFont, smallFont;
    /** The font drawString uses, and its line height (lineHeight = fontHeight). */
    static SpriteFrame[] currentFont;
    public static int lineHeight, fontHeight;
    /** Distance between lines of the scrolling message box (the body font's line height). */
    public static int lineSpacing;
    /** The wrapped text block shared by the dialogs and menus. */
    public static final TextBlock wrapper = new TextBlock();
    private static String[] table;

    public TextRenderer(MIDlet midlet) {
        this.midlet = midlet;
        // Set first, so that anything the loads below reach through renderer or strings sees this
        // instance.
        renderer = strings = this;
        titleFont = SpriteLoader.loadSprites(2049);
        bodyFont = SpriteLoader.loadSprites(2050);
        smallFont = SpriteLoader.loadSprites(2051);
        // Fixed from the body font here; setFont does not change it.
        lineSpacing = bodyFont[0].frameHeight;
        setFont(bodyFont);
        // Fonts are loaded before the table, so both exist before any text is drawn or looked up.
        setLanguage(0);
    }

    /** Loads the text table of language 0..5 (en, fr, de, it, es, ptbr); -1 (unknown) gives English. */
    public static void setLanguage(int language) {
        // Reads resource 1024 + language; any negative value falls back to 1024.
        SpriteLoader.open(1024 + (language < 0 ? 0 : language));
        String[] loaded = new String[DataReader.readInt()];
        for (int i = 0; i < loaded.length; i++) {
            loaded[i] = DataReader.readString();
        }
        SpriteLoader.close();
        // Swapped in only after the whole table is read, so a read that throws leaves the previous
        // table in use.
        table = loaded;
    }

    public final String get(int id) {
        return table[id];
    }

    public final void setFont(SpriteFrame[] glyphs) {
        currentFont = glyphs;
        // Frame 0's height is used as the line height for every glyph in the sheet.
        lineHeight = fontHeight = glyphs[0].frameHeight;
    }

    private static SpriteFrame glyph(char c) {
        // Chars below 32 or past the sheet's last frame draw as '?', so the sheet must reach frame
        // 31. For example, 'A' (65) uses frame 33.
        return currentFont[c >= 32 && c - 32 < currentFont.length ? c - 32 : '?' - 32];
    }

    public final int stringWidth(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            w += glyph(text.charAt(i)).frameWidth;
        }
        return w;
    }

    /** Draws one line in the current font at an lcdui anchor (HCENTER/LEFT/RIGHT with TOP/VCENTER/BOTTOM). */
    public final void drawString(Graphics g, String text, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            // Half the width, rounded down: a 37-pixel string starts 18 pixels left of x.
            x -= stringWidth(text) >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= stringWidth(text);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= lineHeight >> 1;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            y -= lineHeight;
        }
        for (int i = 0; i < text.length(); i++) {
            SpriteFrame f = glyph(text.charAt(i));
            f.draw(g, x, y, 0);
            x += f.frameWidth;
        }
    }
}
