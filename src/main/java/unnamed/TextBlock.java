package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped to a width on spaces and '\n' with the renderer's current font. As the scrolling
 * message box (GameCanvas.messageWidget) it shows a window of lines inside bounds.
 */
public final class TextBlock {
    /** Message box area; its width is the wrap width of show. */
    public final Rect bounds = new Rect();
    /** Horizontal room left around the message box inside its panel. */
    public int margin = 20;
    String[] lines = new String[0];
    private int wrapWidth, lineStep;
    /** The message box's first shown line and number of lines shown. */
    int top, visibleLines;

    public final void layout(TextRenderer renderer, String text, int maxWidth) {
        Vector out = new Vector();
        int start = 0;
        // The <= makes a trailing '\n' add an empty last line. Empty text gives one empty line.
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String para = text.substring(start, end);
            int from = 0;
            while (true) {
                int cut = para.length();
                // A paragraph's remaining text that fits goes out whole as one line.
                if (renderer.stringWidth(para.substring(from)) > maxWidth) {
                    // The last space that keeps the line inside the width; a longer word stays whole.
                    cut = para.indexOf(' ', from);
                    if (cut < 0) {
                        cut = para.length();
                    }
                    int next = para.indexOf(' ', cut + 1);
                    // The cut moves on while the text up to the next space still fits.
                    while (next >= 0 && renderer.stringWidth(para.substring(from, next)) <= maxWidth) {
                        cut = next;
                        next = para.indexOf(' ', next + 1);
                    }
                }
                // The space at the cut is left out of both lines.
                out.addElement(para.substring(from, cut));
                if (cut >= para.length()) {
                    break;
                }
                // Only one space is skipped, so a run of spaces leaves the rest at the start of
                // the next line.
                from = cut + 1;
            }
            start = end + 1;
        }
        lines = new String[out.size()];
        out.copyInto(lines);
        // The wrap width and line step are fixed here. drawWrapped aligns with them, and a later
        // change to TextRenderer.lineHeight takes effect only at the next layout.
        wrapWidth = maxWidth;
        lineStep = TextRenderer.lineHeight;
        // New text always shows from its first line.
        top = 0;
    }

    public final int getHeight() {
        // Before any layout there are no lines, so the height is 0.
        return lines.length * lineStep;
    }

    /** Draws every line from (x, y) down; x is the block's left, HCENTER centres lines in the wrap width. */
    public final void drawWrapped(Graphics g, int x, int y, int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            // x is the block's left edge, so centred or right-aligned lines are shifted to the
            // middle or right of the wrap width.
            x += wrapWidth >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x += wrapWidth;
        }
        for (int i = 0; i < lines.length; i++) {
            // Any vertical anchor bits passed in are replaced by TOP, so lines always stack
            // downwards by the line step.
            TextRenderer.renderer.drawString(g, lines[i], x, y + i * lineStep, anchor & (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT) | Graphics.TOP);
        }
    }

    /** Message box: wraps the text to bounds.width in the body font, showing visibleLines lines from the first. */
    public final void show(String text, int visibleLines) {
        TextRenderer.renderer.setFont(TextRenderer.bodyFont);
        layout(TextRenderer.renderer, text, bounds.width);
        this.visibleLines = visibleLines;
    }

    /** Scrolls the message box by a line: true back toward the start, false on toward the end. */
    public final void scroll(boolean back) {
        if (back) {
            // Scrolling back stops at the first line.
            if (top > 0) {
                top--;
            }
        } else if (top + visibleLines < lines.length) {
            top++;
        }
    }

    /** Draws the message box's visible lines from y, clipped to them. */
    public final void paint(Graphics g, int y) {
        TextRenderer.renderer.setFont(TextRenderer.bodyFont);
        // The clip is left set on return; anything drawn after this must set its own.
        g.setClip(bounds.x, y, bounds.width, visibleLines * lineStep);
        for (int i = top; i < lines.length && i < top + visibleLines; i++) {
            // Lines are centred in bounds and drawn from y, not from bounds.y.
            TextRenderer.renderer.drawString(g, lines[i], bounds.x + (bounds.width >> 1), y + (i - top) * lineStep, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
