package sk.minotra.master.graphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font: the glyphs stand side by side in one image strip, in layout order, each as wide
 * as its entry in widths. Characters follow each other with spacing pixels between them; one not
 * in the layout, such as a space, advances by spaceWidth and draws nothing.
 */
public class GFont {

    private final Image image;
    private final char[] layout;
    private final short[] widths;
    private final int[] offsets;
    private final short spacing;
    private final short spaceWidth;

    public GFont(Image image, char[] layout, short[] widths, short spacing, short spaceWidth) {
        this.image = image;
        this.layout = layout;
        this.widths = widths;
        this.spacing = spacing;
        this.spaceWidth = spaceWidth;
        offsets = new int[layout.length];
        for (int i = 1; i < layout.length; i++) {
            offsets[i] = offsets[i - 1] + widths[i - 1];
        }
    }

    public int getHeight() {
        return image.getHeight();
    }

    private int indexOf(char c) {
        for (int i = 0; i < layout.length; i++) {
            if (layout[i] == c) {
                return i;
            }
        }
        return -1;
    }

    /** The width of the glyph at index i in the layout, or spaceWidth for -1. */
    private int charWidth(int i) {
        return i == -1 ? spaceWidth : widths[i];
    }

    public int stringWidth(char[] text) {
        int width = 0;
        for (int i = 0; i < text.length; i++) {
            width += charWidth(indexOf(text[i])) + spacing;
        }
        return text.length == 0 ? 0 : width - spacing;
    }

    /**
     * anchor places x at the text's LEFT (the default), RIGHT or HCENTER; y is its TOP.
     */
    public void drawString(Graphics g, char[] text, int x, int y, int anchor) {
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= stringWidth(text);
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x -= stringWidth(text) >> 1;
        }
        for (int i = 0; i < text.length; i++) {
            int c = indexOf(text[i]);
            if (c != -1) {
                g.drawRegion(image, offsets[c], 0, widths[c], image.getHeight(), 0, x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += charWidth(c) + spacing;
        }
    }
}
