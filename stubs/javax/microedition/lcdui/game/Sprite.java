/*
 * Stand-in for the J2ME Sprite of the maker's J2ME-on-Android layer: equal frames cut from one
 * image, numbered row by row.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Paints the chosen frame of one image at the sprite's position; setFrame accepts any index,
 * unlike MIDP, which throws IndexOutOfBoundsException outside the frame sequence.
 */
public class Sprite {

    private final Image image;
    private final int frameWidth;
    private final int frameHeight;
    private int frame;
    private int x;
    private int y;

    public Sprite(Image image, int frameWidth, int frameHeight) {
        if (frameWidth <= 0 || frameHeight <= 0 || image.getWidth() % frameWidth != 0
                || image.getHeight() % frameHeight != 0) {
            throw new IllegalArgumentException("frame size does not divide the image");
        }
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
    }

    public Sprite(Sprite s) {
        this(s.image, s.frameWidth, s.frameHeight);
        frame = s.frame;
        x = s.x;
        y = s.y;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getWidth() {
        return frameWidth;
    }

    public int getHeight() {
        return frameHeight;
    }

    public void paint(Graphics g) {
        int columns = image.getWidth() / frameWidth;
        g.drawRegion(image, (frame % columns) * frameWidth, (frame / columns) * frameHeight, frameWidth, frameHeight, 0,
                x, y, Graphics.TOP | Graphics.LEFT);
    }
}
