/*
 * Stand-in for the maker's J2ME-on-Android host activity (no registry serves it): it starts the
 * MIDlet that the app descriptor names, shows the Canvas made current and hands Android's input
 * and lifecycle on in J2ME form. Only the members that the game calls.
 */
package inlogic.android.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.InputStream;
import java.util.Properties;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

public class InlogicMidletActivity extends Activity {

    /** The J2ME key code of the soft key that the Android back key stands for. */
    static final int KEY_BACK = -7;

    public static InlogicMidletActivity DEFAULT_ACTIVITY;

    /** The app descriptor: J2ME "Key: Value" lines, which Properties reads as they are. */
    public final Properties appProperties = new Properties();

    /** The Canvas that Display.setCurrent made current. */
    public Canvas current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DEFAULT_ACTIVITY = this;
        try (InputStream in = getAssets().open("midlet.jad")) {
            appProperties.load(in);
            String[] midlet = appProperties.getProperty("MIDlet-1").split(",");
            MIDlet m = (MIDlet) Class.forName(midlet[midlet.length - 1].trim()).getDeclaredConstructor().newInstance();
            m.startApp();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (current != null) {
            current.showNotify();
        }
    }

    @Override
    protected void onPause() {
        if (current != null) {
            current.hideNotify();
        }
        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (current != null) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    current.pointerPressed(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    current.pointerDragged(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    current.pointerReleased(x, y);
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && current != null) {
            current.keyPressed(KEY_BACK);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && current != null) {
            current.keyReleased(KEY_BACK);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
