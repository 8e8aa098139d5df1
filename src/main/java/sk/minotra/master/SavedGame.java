/*
 * Snapshots the running game as static fields and writes them to one private file in a fixed
 * binary order that load reads back field by field. The layout is 33 ints and 3 booleans, then
 * each array prefixed by its length: per box its coordinates, type, step and empty flag; per
 * cleared box its type; per preview slot its id and type; and the two byte arrays raw. isSaved
 * tells whether the file exists and delete removes it, so a caller can check before calling load.
 */
package sk.minotra.master;

import android.content.Context;

import inlogic.android.app.InlogicMidletActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The running game that ScreenMain.saveGame hands over, kept in the app's private storage until
 * it is continued or deleted.
 */
public class SavedGame {

    static final String FILE = "savedgame";

    public static int iSubscreen;
    public static int iSelectedItem;
    public static int iLevel;
    public static int iLinesToNextLevel;
    public static int iScore;
    public static int iPomScore;
    public static int iCombos;
    public static int iEmptyBoxes;
    public static int iCheats;
    public static int iUndo;
    public static int iSelectedBox;
    public static int iDestinationBox;
    public static int iCompletedLines;
    public static int iClearedBoxes;
    public static int iClearStep;
    public static int iUndoStep;
    public static int iResultStep;
    public static int iResultIntroStep;
    public static int iResultCounter;
    public static int iResultIntroCounter;
    public static int iResultMedalCounter;
    public static int iMedal;
    public static int iMedalFrame;
    public static int iStartMoveBoxId;
    public static int iDestMoveBoxId;
    public static int iShowedMedal;
    public static int iShowedScore;
    public static int iShowedHighScore;
    public static int iUndoCounter;
    public static int iBoxStepCounter;
    public static int iAddNextCounter;
    public static int iCheatsUsed;
    public static int iScoreAdded;
    public static boolean bSelectedBox;
    public static boolean bCheatsActive;
    public static boolean bUndoUsed;

    public static Box[] boxes;
    public static BoxCleared[] boxesCleared;
    public static BoxUpNext[] boxesUpNext;
    public static byte[] upNext;
    public static byte[] upNextPrepared;

    /**
     * Checks only that the file exists, not that it holds a whole game.
     */
    public static boolean isSaved() {
        return InlogicMidletActivity.DEFAULT_ACTIVITY.getFileStreamPath(FILE).exists();
    }

    public static void delete() {
        InlogicMidletActivity.DEFAULT_ACTIVITY.deleteFile(FILE);
    }

    public static void save() {
        try (DataOutputStream out = new DataOutputStream(InlogicMidletActivity.DEFAULT_ACTIVITY.openFileOutput(FILE, Context.MODE_PRIVATE))) {
            // This order is the file format: load reads the same 33 values in the same sequence,
            // so a field added, removed or moved must change both places, or every later value
            // shifts by four bytes.
            int[] values = {iSubscreen, iSelectedItem, iLevel, iLinesToNextLevel, iScore, iPomScore, iCombos,
                    iEmptyBoxes, iCheats, iUndo, iSelectedBox, iDestinationBox, iCompletedLines, iClearedBoxes,
                    iClearStep, iUndoStep, iResultStep, iResultIntroStep, iResultCounter, iResultIntroCounter,
                    iResultMedalCounter, iMedal, iMedalFrame, iStartMoveBoxId, iDestMoveBoxId, iShowedMedal,
                    iShowedScore, iShowedHighScore, iUndoCounter, iBoxStepCounter, iAddNextCounter, iCheatsUsed,
                    iScoreAdded};
            for (int i = 0; i < values.length; i++) {
                out.writeInt(values[i]);
            }
            out.writeBoolean(bSelectedBox);
            out.writeBoolean(bCheatsActive);
            out.writeBoolean(bUndoUsed);

            // boxes and every other array must be set before save, as their lengths are read here.
            // Only coordinates, type, step and the empty flag are kept per box; the selection,
            // availability, destination and trace flags are not written.
            out.writeInt(boxes.length);
            for (int i = 0; i < boxes.length; i++) {
                out.writeInt(boxes[i].iCoordX);
                out.writeInt(boxes[i].iCoordY);
                out.writeInt(boxes[i].iType);
                out.writeInt(boxes[i].iStep);
                out.writeBoolean(boxes[i].bEmpty);
            }
            out.writeInt(boxesCleared.length);
            for (int i = 0; i < boxesCleared.length; i++) {
                out.writeInt(boxesCleared[i].iType);
            }
            out.writeInt(boxesUpNext.length);
            for (int i = 0; i < boxesUpNext.length; i++) {
                out.writeInt(boxesUpNext[i].id);
                out.writeInt(boxesUpNext[i].iType);
            }
            // Each byte array is stored as an int length followed by that many raw bytes, which
            // load reads back with readFully.
            out.writeInt(upNext.length);
            out.write(upNext);
            out.writeInt(upNextPrepared.length);
            out.write(upNextPrepared);
        } catch (IOException e) {
            System.out.println("game not saved: " + e);
        }
    }

    /**
     * Fills the fields with new objects holding the stored values.
     */
    public static void load() {
        try (DataInputStream in = new DataInputStream(InlogicMidletActivity.DEFAULT_ACTIVITY.openFileInput(FILE))) {
            iSubscreen = in.readInt();
            iSelectedItem = in.readInt();
            iLevel = in.readInt();
            iLinesToNextLevel = in.readInt();
            iScore = in.readInt();
            iPomScore = in.readInt();
            iCombos = in.readInt();
            iEmptyBoxes = in.readInt();
            iCheats = in.readInt();
            iUndo = in.readInt();
            iSelectedBox = in.readInt();
            iDestinationBox = in.readInt();
            iCompletedLines = in.readInt();
            iClearedBoxes = in.readInt();
            iClearStep = in.readInt();
            iUndoStep = in.readInt();
            iResultStep = in.readInt();
            iResultIntroStep = in.readInt();
            iResultCounter = in.readInt();
            iResultIntroCounter = in.readInt();
            iResultMedalCounter = in.readInt();
            iMedal = in.readInt();
            iMedalFrame = in.readInt();
            iStartMoveBoxId = in.readInt();
            iDestMoveBoxId = in.readInt();
            iShowedMedal = in.readInt();
            iShowedScore = in.readInt();
            iShowedHighScore = in.readInt();
            iUndoCounter = in.readInt();
            iBoxStepCounter = in.readInt();
            iAddNextCounter = in.readInt();
            iCheatsUsed = in.readInt();
            iScoreAdded = in.readInt();
            bSelectedBox = in.readBoolean();
            bCheatsActive = in.readBoolean();
            bUndoUsed = in.readBoolean();

            // Each Box is rebuilt through its constructor, which runs init, so the flags that were
            // not stored come back at their init values: not selected, available, no destination
            // and no trace.
            boxes = new Box[in.readInt()];
            for (int i = 0; i < boxes.length; i++) {
                boxes[i] = new Box(in.readInt(), in.readInt());
                int type = in.readInt();
                int step = in.readInt();
                // A cell stored as empty keeps its init state and drops the type and step read for
                // it. For an occupied cell setType sets iStep to APPEAR_STEPS, so the stored step
                // is written over it afterwards to resume the animation where it stopped, e.g. 1
                // rather than 3.
                if (!in.readBoolean()) {
                    boxes[i].setType(type);
                    boxes[i].iStep = step;
                }
            }
            boxesCleared = new BoxCleared[in.readInt()];
            for (int i = 0; i < boxesCleared.length; i++) {
                boxesCleared[i] = new BoxCleared();
                boxesCleared[i].iType = in.readInt();
            }
            boxesUpNext = new BoxUpNext[in.readInt()];
            for (int i = 0; i < boxesUpNext.length; i++) {
                boxesUpNext[i] = new BoxUpNext();
                // set restores both the box id and the type in one call.
                boxesUpNext[i].set(in.readInt(), in.readInt());
            }
            upNext = new byte[in.readInt()];
            in.readFully(upNext);
            upNextPrepared = new byte[in.readInt()];
            in.readFully(upNextPrepared);
        } catch (IOException e) {
            // A short or missing file ends loading here: fields read before the failure hold
            // stored values while the rest keep what they held before load.
            System.out.println("saved game not loaded: " + e);
        }
    }
}
