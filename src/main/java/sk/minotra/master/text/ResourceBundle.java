package sk.minotra.master.text;

import inlogic.android.app.InlogicMidletActivity;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.microedition.midlet.MIDlet;

/**
 * The numbered strings of one text file in the app's assets: UTF-8 lines "id=text", where "\n"
 * in a text stands for a line break.
 */
public class ResourceBundle {

    private final Properties strings = new Properties();

    public ResourceBundle(MIDlet midlet, String path) {
        try (Reader in = new InputStreamReader(InlogicMidletActivity.DEFAULT_ACTIVITY.getAssets().open(path.substring(1)), StandardCharsets.UTF_8)) {
            strings.load(in);
        } catch (Exception e) {
            System.out.println("texts not loaded: " + path);
        }
    }

    public String getHashedString(int id) {
        return strings.getProperty(Integer.toString(id));
    }
}
