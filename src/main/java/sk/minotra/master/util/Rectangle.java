/*
 * Integer rectangle with its top-left at x, y; the centre getters halve with a shift, rounding
 * down, so x 10 and width 5 give a centre of 12.
 */
package sk.minotra.master.util;

public class Rectangle {

    public int x;
    public int y;
    public int width;
    public int height;

    public Rectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getCenterX() {
        return x + (width >> 1);
    }

    public int getCenterY() {
        return y + (height >> 1);
    }

    public int getRight() {
        return x + width;
    }

    public int getBottom() {
        return y + height;
    }

    /**
     * The right and bottom edges lie outside, so neighbouring rectangles never share a point.
     */
    public boolean contains(int px, int py) {
        // With x 10 and width 5, px 10 to 14 lie inside and 15 does not.
        return px >= x && px < x + width && py >= y && py < y + height;
    }
}
