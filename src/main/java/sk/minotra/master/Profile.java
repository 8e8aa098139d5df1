/*
 * Reads and writes the best score, best medal, highest level and music setting as a 13-byte file:
 * three ints and then one boolean, in the same order on both sides.
 */
package sk.minotra.master;

import android.content.Context;

import inlogic.android.app.InlogicMidletActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The player's lasting records, kept in the app's private storage.
 */
public class Profile {

    static final String FILE = "profile";

    public static int iBestScore;
    public static int iBestMedal;
    public static int iHighestLevel;
    public static boolean bMusic;

    /**
     * Without a stored profile (the first start) everything starts from zero, with sound on.
     */
    public static void load() {
        // Defaults are set first, so a missing or short file leaves every field not yet read at
        // its default, and the error is swallowed.
        iBestScore = 0;
        iBestMedal = 0;
        iHighestLevel = 0;
        bMusic = true;
        try (DataInputStream in = new DataInputStream(InlogicMidletActivity.DEFAULT_ACTIVITY.openFileInput(FILE))) {
            iBestScore = in.readInt();
            iBestMedal = in.readInt();
            iHighestLevel = in.readInt();
            bMusic = in.readBoolean();
        } catch (IOException e) {
        }
    }

    public static void save() {
        // MODE_PRIVATE replaces any earlier file; a failed write is only printed.
        try (DataOutputStream out = new DataOutputStream(InlogicMidletActivity.DEFAULT_ACTIVITY.openFileOutput(FILE, Context.MODE_PRIVATE))) {
            out.writeInt(iBestScore);
            out.writeInt(iBestMedal);
            out.writeInt(iHighestLevel);
            out.writeBoolean(bMusic);
        } catch (IOException e) {
            System.out.println("profile not saved: " + e);
        }
    }
}
