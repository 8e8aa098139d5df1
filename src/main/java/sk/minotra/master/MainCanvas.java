/*
 * Wraps the single screen and drives it from Android's main looper: run performs one screen update
 * and posts itself again TICK_MS later, so about 25 updates a second arrive while the canvas is
 * shown. showNotify starts that chain and hideNotify cancels it, while painting and input are
 * forwarded straight to the screen on the same looper.
 */
package sk.minotra.master;

import android.os.Handler;
import android.os.Looper;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import sk.minotra.master.fx.SoundManager;
import sk.minotra.master.screen.IScreen;
import sk.minotra.master.screen.ScreenMain;

/**
 * Holds the screen and drives it: a tick every TICK_MS on the main looper while shown, so ticks
 * and input never run at the same time.
 */
public class MainCanvas extends Canvas implements Runnable {

    public static final int TICK_MS = 40;

    public static int WIDTH;
    public static int HEIGHT;
    /**
     * Set on every press before the screen sees it, so any reader of this static gets the y of the
     * latest press.
     */
    public static int lastPointerPressedY;
    public static SoundManager soundManager = new SoundManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IScreen screen;
    private boolean bInterrupted = false;
    private boolean bShown = false;
    /**
     * Counts ticks from zero; update receives the value from before the increment.
     */
    private long lTick = 0;

    public MainCanvas() {
        WIDTH = getWidth();
        HEIGHT = getHeight();
        Resources.initGraphicsDirs(WIDTH, HEIGHT);
        screen = new ScreenMain(this);
        screen.beforeShow();
    }

    public boolean isInterrupted() {
        return bInterrupted;
    }

    public void run() {
        // Once hidden, the chain stops here even if a post was already queued.
        if (bShown) {
            screen.update(lTick++);
            handler.postDelayed(this, TICK_MS);
        }
    }

    protected void paint(Graphics g) {
        screen.paint(g);
    }

    public void pointerPressed(int x, int y) {
        lastPointerPressedY = y;
        screen.pointerPressed(x, y);
    }

    public void pointerDragged(int x, int y) {
        screen.pointerDragged(x, y);
    }

    public void pointerReleased(int x, int y) {
        screen.pointerReleased(x, y);
    }

    public void keyPressed(int keyCode) {
        screen.keyPressed(keyCode);
    }

    public void keyReleased(int keyCode) {
        screen.keyReleased(keyCode);
    }

    public void showNotify() {
        if (bInterrupted) {
            bInterrupted = false;
            screen.afterInteruption();
        }
        // Without this guard a second showNotify would start a second chain of posts and double
        // the tick rate.
        if (!bShown) {
            bShown = true;
            handler.postDelayed(this, TICK_MS);
        }
    }

    public void hideNotify() {
        bShown = false;
        // Drops the pending post; bInterrupted makes the next showNotify call afterInteruption
        // before ticking resumes.
        handler.removeCallbacks(this);
        bInterrupted = true;
        screen.beforeInteruption();
    }
}
