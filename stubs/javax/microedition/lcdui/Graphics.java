/*
 * Stand-in for the J2ME Graphics of the maker's J2ME-on-Android layer, drawing on an Android
 * Canvas. As in J2ME, setClip replaces the clip instead of intersecting it.
 */
package javax.microedition.lcdui;

import android.graphics.Rect;

public class Graphics {

    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;

    private final android.graphics.Canvas canvas;
    private final int base;

    public Graphics(android.graphics.Canvas canvas) {
        this.canvas = canvas;
        base = canvas.save();
    }

    public void setClip(int x, int y, int width, int height) {
        canvas.restoreToCount(base);
        canvas.save();
        canvas.clipRect(x, y, x + width, y + height);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), 0, x, y, anchor);
    }

    /** Only the untransformed region (transform 0) is drawn. */
    public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor) {
        if ((anchor & HCENTER) != 0) {
            xDest -= width >> 1;
        } else if ((anchor & RIGHT) != 0) {
            xDest -= width;
        }
        if ((anchor & VCENTER) != 0) {
            yDest -= height >> 1;
        } else if ((anchor & BOTTOM) != 0) {
            yDest -= height;
        }
        canvas.drawBitmap(src.bitmap, new Rect(xSrc, ySrc, xSrc + width, ySrc + height),
                new Rect(xDest, yDest, xDest + width, yDest + height), null);
    }
}
