package sk.minotra.master.screen;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that MainCanvas shows: ticks, painting, input, and the app being left and resumed.
 */
public interface IScreen {

    void update(long lTick);

    void paint(Graphics g);

    void keyPressed(int keyCode);

    void keyReleased(int keyCode);

    void pointerPressed(int x, int y);

    void pointerDragged(int x, int y);

    void pointerReleased(int x, int y);

    void beforeShow();

    void afterHide();

    void beforeInteruption();

    void afterInteruption();
}
