/*
 * Entry MIDlet: the constructor records the instance in singleton so the static quitApp can reach
 * it, and startApp builds one MainCanvas on its first call and shows that same canvas again on
 * later calls.
 */
package sk.minotra.master;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the app descriptor names. startApp shows one MainCanvas.
 */
public class X extends MIDlet {

    public static X singleton;

    MainCanvas mainCanvas;

    public X() {
        singleton = this;
    }

    public void startApp() {
        if (mainCanvas == null) {
            mainCanvas = new MainCanvas();
        }
        Display.getDisplay(this).setCurrent(mainCanvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        MainCanvas.soundManager.Stop();
    }

    public static void quitApp() {
        singleton.destroyApp(true);
        singleton.notifyDestroyed();
    }
}
