/*
 * Stand-in for the J2ME Canvas of the maker's J2ME-on-Android layer: an Android View whose
 * onDraw is the Canvas's paint. Its size is the screen's, known before any layout.
 */
package javax.microedition.lcdui;

import android.view.View;

import inlogic.android.app.InlogicMidletActivity;

public abstract class Canvas {

    public final View view = new View(InlogicMidletActivity.DEFAULT_ACTIVITY) {
        @Override
        protected void onDraw(android.graphics.Canvas canvas) {
            paint(new Graphics(canvas));
        }
    };

    public int getWidth() {
        return InlogicMidletActivity.DEFAULT_ACTIVITY.getScreenWidth();
    }

    public int getHeight() {
        return InlogicMidletActivity.DEFAULT_ACTIVITY.getScreenHeight();
    }

    public final void repaint() {
        view.invalidate();
    }

    protected abstract void paint(Graphics g);

    public void pointerPressed(int x, int y) {
    }

    public void pointerDragged(int x, int y) {
    }

    public void pointerReleased(int x, int y) {
    }

    public void keyPressed(int keyCode) {
    }

    public void keyReleased(int keyCode) {
    }

    public void showNotify() {
    }

    public void hideNotify() {
    }
}
