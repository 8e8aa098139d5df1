/*
 * Stand-in for the J2ME MIDlet class of the maker's J2ME-on-Android layer: properties come from
 * the app descriptor that the host activity read, "locale" from the device's locale.
 */
package javax.microedition.midlet;

import inlogic.android.app.InlogicMidletActivity;

public abstract class MIDlet {

    public static MIDlet DEFAULT_MIDLET;

    protected MIDlet() {
        DEFAULT_MIDLET = this;
    }

    public String getAppProperty(String key) {
        InlogicMidletActivity activity = InlogicMidletActivity.DEFAULT_ACTIVITY;
        if ("locale".equals(key)) {
            return activity.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
        }
        return activity.appProperties.getProperty(key);
    }

    public abstract void startApp();

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional);

    public final void notifyDestroyed() {
        InlogicMidletActivity.DEFAULT_ACTIVITY.finish();
    }
}
