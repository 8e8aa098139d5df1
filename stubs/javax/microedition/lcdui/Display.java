/*
 * Stand-in for the J2ME Display of the maker's J2ME-on-Android layer: the current Canvas becomes
 * the host activity's content view and receives its input.
 */
package javax.microedition.lcdui;

import inlogic.android.app.InlogicMidletActivity;

import javax.microedition.midlet.MIDlet;

public class Display {

    private static final Display DISPLAY = new Display();

    public static Display getDisplay(MIDlet midlet) {
        return DISPLAY;
    }

    public void setCurrent(Canvas canvas) {
        InlogicMidletActivity activity = InlogicMidletActivity.DEFAULT_ACTIVITY;
        activity.current = canvas;
        activity.setContentView(canvas.view);
    }
}
