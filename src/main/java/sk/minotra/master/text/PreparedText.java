package sk.minotra.master.text;

import java.util.Vector;

import sk.minotra.master.graphics.GFont;

/**
 * Text wrapped into lines for one font: words fill a line up to the given width, and "\n" starts
 * a new line. A word wider than the width stands on a line of its own.
 */
public class PreparedText {

    private final GFont font;
    private final Vector<String> lines = new Vector<String>();

    public PreparedText(GFont font) {
        this.font = font;
    }

    public void prepareText(String text, int width) {
        lines.removeAllElements();
        String[] paragraphs = text.split("\n", -1);
        for (int p = 0; p < paragraphs.length; p++) {
            String line = "";
            String[] words = paragraphs[p].split(" ");
            for (int w = 0; w < words.length; w++) {
                if (words[w].length() == 0) {
                    continue;
                }
                String longer = line.length() == 0 ? words[w] : line + " " + words[w];
                if (line.length() > 0 && font.stringWidth(longer.toCharArray()) > width) {
                    lines.addElement(line);
                    line = words[w];
                } else {
                    line = longer;
                }
            }
            lines.addElement(line);
        }
    }

    public int getTextHeight() {
        return lines.size() * font.getHeight();
    }

    public String getText(int i) {
        return lines.elementAt(i);
    }
}
