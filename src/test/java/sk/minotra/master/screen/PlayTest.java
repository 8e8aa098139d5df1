/*
 * Drives the game end to end through the Start harness, as a player would. Each test launches the
 * activity, reads its ScreenMain into s, taps rectangle centres or sends touch and back events,
 * and advances game time with run. It then checks the screen and subscreen, the music, the Profile
 * values and the saved game. The helpers share app and s, so s is read again after every launch or
 * open. board writes tiles straight into s.boxes and sets iEmptyBoxes to match, so a test can set
 * up a position without playing to it.
 */
package sk.minotra.master.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import inlogic.android.app.InlogicMidletActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import sk.minotra.master.MainCanvas;
import sk.minotra.master.Profile;
import sk.minotra.master.Resources;
import sk.minotra.master.SavedGame;
import sk.minotra.master.Sounds;
import sk.minotra.master.Start;
import sk.minotra.master.X;
import sk.minotra.master.util.Rectangle;

/**
 * The game as a player uses it: launched from the launcher intent, touched at the centres of the
 * rectangles ScreenMain builds, back key pressed.
 */
@RunWith(Start.Runner.class)
public class PlayTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own harness and
     * starts with s unset.
     */
    final Start app = new Start();
    /**
     * Stays null until launch or open is followed by app.screen(); every helper below reads it.
     */
    ScreenMain s;

    /** An activity whose package name marks a store with more games. */
    public static class KindleActivity extends InlogicMidletActivity {
        @Override
        public String getPackageName() {
            // Overriding only the package name starts the same activity as the store build;
            // moreGamesOnlyOnAStorePackageAsksThenShowsAbout expects a fifth menu entry from it.
            return "sk.minotra.master.kindle";
        }
    }

    void launch() throws Exception {
        // After a relaunch s must be read again, so tests that restart the app call launch again
        // instead of reusing s.
        app.launch();
        s = app.screen();
    }

    /** Taps the rectangle and lets the game run past the transition. */
    void tap(Rectangle r) {
        app.tap(r);
        // Running 400 after the tap lets the screen change finish before the next assertion; tests
        // that call app.tap directly check the state before that time passes.
        app.run(400);
    }

    void newGame() throws Exception {
        // Without a saved game the first menu entry is New Game, and level 0 is the first on the
        // level list; the run of 1000 lets the first tiles drop in.
        tap(s.rectMenu[0]);
        tap(s.rectSelectLevel[0]);
        app.run(1000);
    }

    /** Empties the board and puts tiles of the given type at the given cells, at rest. */
    void board(int type, int... ids) {
        // init empties every cell first, so tiles left from the level start do not stay next to
        // the ones placed here.
        for (int i = 0; i < s.boxes.length; i++) {
            s.boxes[i].init();
        }
        for (int id : ids) {
            s.boxes[id].setType(type);
            // Setting iStep to 0 puts the tile at rest rather than part way through a drop
            // animation.
            s.boxes[id].iStep = 0;
        }
        // The ids must be distinct: the count is TOTAL_BOXES minus the number of ids, so board(t,
        // 0, 1, 7, 48) leaves TOTAL_BOXES - 4 empty cells.
        s.iEmptyBoxes = ScreenMain.TOTAL_BOXES - ids.length;
    }

    int tiles() {
        int n = 0;
        for (int i = 0; i < s.boxes.length; i++) {
            // Counts the cells that are not empty, whatever their type.
            n += s.boxes[i].bEmpty ? 0 : 1;
        }
        return n;
    }

    @Test
    public void startShowsLogoThenSplashThenMenuWithMusic() throws Exception {
        app.open(InlogicMidletActivity.class);
        s = app.screen();
        assertEquals(ScreenMain.INTRO_LOGO_INLOGIC, s.iSubscreen);
        app.frame();
        // Runs INTRO_DELAY + 2 periods of 40, just past the logo delay, so the splash is showing
        // when it is checked.
        app.run(40L * (ScreenMain.INTRO_DELAY + 2));
        assertEquals(ScreenMain.INTRO_SPLASH, s.iSubscreen);
        app.frame();
        // Any point works on the splash; (10, 10) is tapped only to move on to the menu.
        app.tap(10, 10);
        app.run(120);
        assertEquals(ScreenMain.SCREEN_MENU, s.iScreen);
        assertEquals(ScreenMain.MENU_MAIN, s.iSubscreen);
        assertEquals(Sounds.MUSIC_MENU, app.music());
        app.frame();
    }

    @Test
    public void mainMenuListsContinueOnlyWithASavedGame() throws Exception {
        launch();
        // A fresh start has four entries with New Game first; after a pause saves the game, the
        // menu has five entries with Continue first.
        assertEquals(4, s.sMenuItems.length);
        assertEquals(s.sNewGame, s.sMenuItems[0]);
        newGame();
        tap(s.rectControls[1]);
        assertTrue(SavedGame.isSaved());
        tap(s.rectPauseMenu[ScreenMain.ID_PAUSE_QUIT_TO_MENU]);
        tap(s.rectControls[0]);
        assertEquals(ScreenMain.MENU_MAIN, s.iSubscreen);
        assertEquals(5, s.sMenuItems.length);
        assertEquals(s.sContinue, s.sMenuItems[0]);
        app.frame();
    }

    @Test
    public void lockedLevelStaysLockedAndUnlockedOneStarts() throws Exception {
        launch();
        tap(s.rectMenu[ScreenMain.ID_MENU_NEW_GAME]);
        assertEquals(ScreenMain.MENU_SELECT_LEVEL, s.iSubscreen);
        app.frame();
        // Clearing players makes sounds().get(0) the sound of the next tap, the cancel sound
        // played for level 1 in a fresh profile.
        app.players.clear();
        tap(s.rectSelectLevel[1]);
        assertEquals(ScreenMain.MENU_SELECT_LEVEL, s.iSubscreen);
        assertEquals(Sounds.GAME_SOUND_FILES[Sounds.SOUND_MENU_CANCEL], app.sounds().get(0));
        tap(s.rectSelectLevel[0]);
        assertEquals(ScreenMain.SCREEN_GAME, s.iScreen);
        assertEquals(0, s.iLevel);
        assertEquals(Sounds.MUSIC_GAME, app.music());
        app.run(1000);
        // Level 0 drops three tiles onto the board and shows three more in the preview.
        assertEquals(3, tiles());
        int preview = 0;
        for (int i = 0; i < ScreenMain.TOTAL_UP_NEXT; i++) {
            preview += s.upNext[i] != ScreenMain.BOX_TYPE_NONE ? 1 : 0;
        }
        assertEquals(3, preview);
        app.frame();
    }

    @Test
    public void moveBlockedCellAndDragThenPreviewDropsIn() throws Exception {
        launch();
        newGame();
        app.frame();
        // (0,0) walled in by (1,0) and (0,1); (6,6) free.
        board(ScreenMain.BOX_TYPE_1, 0, 1, 7, 48);
        // Only the first three preview slots hold types; the rest are -1.
        s.upNext = new byte[]{ScreenMain.BOX_TYPE_2, ScreenMain.BOX_TYPE_3, ScreenMain.BOX_TYPE_4, -1, -1, -1};
        // (0,0) is boxed in by (1,0) and (0,1), so the move to cell 24, (3,3), fails: the tile
        // stays, 24 stays empty and the selection is dropped.
        tap(s.rectBoxes[0]);
        assertTrue(s.boxes[0].bSelected);
        tap(s.rectBoxes[24]);
        assertTrue(s.boxes[0].bEmpty == false && s.boxes[24].bEmpty);
        assertFalse(s.boxes[0].bSelected);
        // A second tap on the selected tile at (6,6) selects it off again.
        tap(s.rectBoxes[48]);
        tap(s.rectBoxes[48]);
        assertFalse(s.boxes[48].bSelected);

        // Drag (6,6) up to (6,4): the trace follows, release drops it there.
        touch(MotionEvent.ACTION_DOWN, s.rectBoxes[48]);
        // Cells 41 and 34 are (6,5) and (6,4); moving through them marks the trace on both.
        touch(MotionEvent.ACTION_MOVE, s.rectBoxes[41]);
        touch(MotionEvent.ACTION_MOVE, s.rectBoxes[34]);
        assertTrue(s.boxes[34].bTrace && s.boxes[41].bTrace);
        app.frame();
        touch(MotionEvent.ACTION_UP, s.rectBoxes[34]);
        app.run(1000);
        // The drop-in tiles are of other types and may land anywhere, (6,6) included.
        assertEquals(ScreenMain.BOX_TYPE_1, s.boxes[34].iType);
        assertFalse(s.boxes[48].iType == ScreenMain.BOX_TYPE_1);
        // The four placed tiles plus the three preview tiles that drop in after a move without a
        // line give seven.
        assertEquals(4 + 3, tiles());
        assertEquals(ScreenMain.GAME_MAIN, s.iSubscreen);
        assertTrue(s.upNext[0] != ScreenMain.BOX_TYPE_NONE && s.upNext[2] != ScreenMain.BOX_TYPE_NONE);
        assertEquals(ScreenMain.BOX_TYPE_NONE, s.upNext[3]);
    }

    void touch(int action, Rectangle r) {
        // The event goes to the centre of the rectangle; the run of 40 lets the game handle it
        // before the next event.
        app.touch(action, r.getCenterX(), r.getCenterY());
        app.run(40);
    }

    @Test
    public void lineOfFourClearsAndScores() throws Exception {
        launch();
        newGame();
        // Cells 21, 22 and 23 are (0,3) to (2,3) and 45 is (3,6); moving 45 to 24, (3,3),
        // completes row 3 with four tiles.
        board(ScreenMain.BOX_TYPE_3, 21, 22, 23, 45);
        tap(s.rectBoxes[45]);
        tap(s.rectBoxes[24]);
        app.frame();
        app.run(1000);
        // The line clears all four tiles, and because a line formed nothing drops in, so the board
        // is empty.
        assertEquals(0, tiles());
        assertEquals(ScreenMain.LINE_CLEARED_SCORE[0], s.iScore);
        assertEquals(1, s.iCombos);
        assertEquals(ScreenMain.LINES_TO_NEXT_LEVEL - 1, s.iLinesToNextLevel);
        app.frame();
    }

    @Test
    public void cheatMovesAnywhereAndUndoTakesTheMoveBack() throws Exception {
        launch();
        newGame();
        // (0,0) is walled in by (1,0) and (0,1), so only the cheat lets it reach cell 30, (2,4).
        board(ScreenMain.BOX_TYPE_1, 0, 1, 7);
        s.upNext = new byte[]{ScreenMain.BOX_TYPE_2, -1, -1, -1, -1, -1};
        tap(s.rectBonusButtons[0]);
        assertTrue(s.bCheatsActive);
        app.frame();
        tap(s.rectBoxes[0]);
        tap(s.rectBoxes[30]);
        app.run(1000);
        assertEquals(ScreenMain.BOX_TYPE_1, s.boxes[30].iType);
        assertEquals(ScreenMain.CHEATS_COUNT - 1, s.iCheats);
        // The three placed tiles plus the one preview tile dropped after the move give four.
        assertEquals(4, tiles());

        tap(s.rectBonusButtons[1]);
        app.run(1000);
        // Undo puts the tile back at (0,0), lifts the dropped preview tile off the board, restores
        // the preview and returns the spent cheat.
        assertEquals(ScreenMain.BOX_TYPE_1, s.boxes[0].iType);
        assertTrue(s.boxes[30].bEmpty);
        assertEquals(3, tiles());
        assertEquals(ScreenMain.BOX_TYPE_2, s.upNext[0]);
        assertEquals(ScreenMain.CHEATS_COUNT, s.iCheats);
        assertEquals(ScreenMain.UNDO_COUNT - 1, s.iUndo);
        app.frame();
    }

    @Test
    public void leavingInTheLastStepOfAnUndoSavesTheMoveTakenBack() throws Exception {
        launch();
        newGame();
        board(ScreenMain.BOX_TYPE_1, 0);
        tap(s.rectBoxes[0]);
        tap(s.rectBoxes[1]);
        app.run(1000);
        // app.tap is used without the run so that the undo can be stepped one tick at a time.
        app.tap(s.rectBonusButtons[1]);
        // Ticks until the undo reaches step 3, up to 50 ticks, so the pause below falls inside
        // that last step.
        for (int i = 0; i < 50 && s.iUndoStep != 3; i++) {
            app.run(MainCanvas.TICK_MS);
        }
        assertEquals(3, s.iUndoStep);
        app.controller.pause();
        assertEquals(ScreenMain.GAME_PAUSE, s.iSubscreen);
        assertEquals(ScreenMain.BOX_TYPE_1, s.boxes[0].iType);
        assertTrue(s.boxes[1].bEmpty);
        assertTrue(SavedGame.isSaved());
    }

    @Test
    public void pauseTogglesSoundsShowsInstructionsAndQuitsToMenu() throws Exception {
        launch();
        newGame();
        // The pause control pauses the game and saves it at once, and the menu music replaces the
        // game music.
        tap(s.rectControls[1]);
        assertEquals(ScreenMain.GAME_PAUSE, s.iSubscreen);
        assertTrue(SavedGame.isSaved());
        assertEquals(Sounds.MUSIC_MENU, app.music());
        app.frame();
        tap(s.rectPauseMenu[ScreenMain.ID_PAUSE_SOUNDS]);
        assertFalse(Profile.bMusic);
        assertNull(app.music());
        tap(s.rectPauseMenu[ScreenMain.ID_PAUSE_INSTRUCTIONS]);
        assertEquals(ScreenMain.GAME_PAUSE_INSTRUCTIONS, s.iSubscreen);
        app.frame();
        tap(s.rectControls[1]);
        assertEquals(ScreenMain.GAME_PAUSE, s.iSubscreen);
        tap(s.rectPauseMenu[ScreenMain.ID_PAUSE_QUIT_TO_MENU]);
        assertEquals(ScreenMain.GAME_PAUSE_QUIT_TO_MENU, s.iSubscreen);
        app.frame();
        // On the quit question, control 1 cancels back to the pause menu and control 0 confirms
        // and goes to the main menu.
        tap(s.rectControls[1]);
        assertEquals(ScreenMain.GAME_PAUSE, s.iSubscreen);
        tap(s.rectPauseMenu[ScreenMain.ID_PAUSE_QUIT_TO_MENU]);
        tap(s.rectControls[0]);
        assertEquals(ScreenMain.SCREEN_MENU, s.iScreen);
        assertEquals(ScreenMain.MENU_MAIN, s.iSubscreen);
    }

    @Test
    public void continueRestoresTheGameAfterARestart() throws Exception {
        launch();
        newGame();
        // Cells 3, 17 and 40 get type 5 and the score is set to 120 so the restart has values to
        // restore.
        board(ScreenMain.BOX_TYPE_5, 3, 17, 40);
        s.iScore = 120;
        tap(s.rectControls[1]);
        // Destroying the activity ends the run; only what the pause wrote to storage survives into
        // the relaunch.
        app.controller.pause().stop().destroy();

        launch();
        assertEquals(s.sContinue, s.sMenuItems[0]);
        tap(s.rectMenu[ScreenMain.ID_MENU_CONTINUE_2]);
        assertEquals(ScreenMain.SCREEN_GAME, s.iScreen);
        assertEquals(ScreenMain.GAME_MAIN, s.iSubscreen);
        assertEquals(120, s.iScore);
        assertEquals(3, tiles());
        assertEquals(ScreenMain.BOX_TYPE_5, s.boxes[17].iType);
        app.frame();
    }

    @Test
    public void newGameWithASavedGameAsksBeforeLosingIt() throws Exception {
        launch();
        newGame();
        tap(s.rectControls[1]);
        tap(s.rectPauseMenu[ScreenMain.ID_PAUSE_QUIT_TO_MENU]);
        tap(s.rectControls[0]);
        // With a saved game the new-game entry asks first; control 1 keeps the save and control 0
        // deletes it and opens the level list.
        tap(s.rectMenu[ScreenMain.ID_MENU_NEW_GAME_2]);
        assertEquals(ScreenMain.MENU_LOSE_SAVED_GAME, s.iSubscreen);
        app.frame();
        tap(s.rectControls[1]);
        assertEquals(ScreenMain.MENU_MAIN, s.iSubscreen);
        assertTrue(SavedGame.isSaved());
        tap(s.rectMenu[ScreenMain.ID_MENU_NEW_GAME_2]);
        tap(s.rectControls[0]);
        assertEquals(ScreenMain.MENU_SELECT_LEVEL, s.iSubscreen);
        assertFalse(SavedGame.isSaved());
    }

    @Test
    public void gameOverCountsScoreRaisesBestAwardsMedalAndSaves() throws Exception {
        launch();
        newGame();
        // Pausing and resuming leaves a saved game, so the test can check that game over deletes
        // it.
        tap(s.rectControls[1]);
        tap(s.rectControls[1]);
        assertTrue(SavedGame.isSaved());
        for (int i = 0; i < s.boxes.length; i++) {
            // With more than three types, a step to any neighbour changes x + 2y by 1, 2 or 3 and
            // so changes the type, so no line forms on the full board.
            s.boxes[i].setType((s.boxes[i].iCoordX + 2 * s.boxes[i].iCoordY) % ScreenMain.TOTAL_BOX_TYPES);
            s.boxes[i].iStep = 0;
        }
        // A zero empty count lets the game notice the full board on the next ticks and end the
        // game.
        s.iEmptyBoxes = 0;
        s.iScore = 2600;
        app.run(400);
        assertEquals(ScreenMain.GAME_OVER, s.iSubscreen);
        assertEquals(Sounds.MUSIC_RESULT, app.music());
        // The long run lets the result table count the score up to 2600, which falls in the medal
        // 2 band.
        app.run(12000);
        app.frame();
        assertEquals(2600, s.iShowedScore);
        assertEquals(2600, Profile.iBestScore);
        assertEquals(2, Profile.iBestMedal);
        assertFalse(SavedGame.isSaved());
        // Clearing the field and loading again shows that the best score was written to storage,
        // not only kept in memory.
        Profile.iBestScore = 0;
        Profile.load();
        assertEquals(2600, Profile.iBestScore);
        tap(s.rectControls[0]);
        assertEquals(ScreenMain.MENU_SELECT_LEVEL, s.iSubscreen);
    }

    @Test
    public void instructionsScrollWithArrowsAndDrag() throws Exception {
        launch();
        tap(s.rectMenu[ScreenMain.ID_INSTRUCTIONS]);
        assertEquals(ScreenMain.MENU_INSTRUCTIONS, s.iSubscreen);
        app.frame();
        assertEquals(0, shiftY());
        tap(s.rectArrows[1]);
        int line = s.fontMain.getHeight();
        assertEquals(line, shiftY());
        touch(MotionEvent.ACTION_DOWN, s.rectDialog);
        // The first touch is at the dialog centre, y + height / 2; this rectangle's centre is y +
        // (height - 120) / 2, 60 px higher, so the text scrolls 60 px more.
        touch(MotionEvent.ACTION_MOVE, new Rectangle(0, s.rectDialog.y, s.rectDialog.getRight(), s.rectDialog.height - 120));
        touch(MotionEvent.ACTION_UP, new Rectangle(0, s.rectDialog.y, s.rectDialog.getRight(), s.rectDialog.height - 120));
        assertEquals(line + 60, shiftY());
        app.frame();
        tap(s.rectArrows[0]);
        // The up arrow takes back one font line, leaving only the 60 px from the drag.
        assertEquals(60, shiftY());
    }

    int shiftY() throws Exception {
        // iInstructionsShiftY is read by reflection; setAccessible lets the test read it whatever
        // its access.
        Field f = ScreenMain.class.getDeclaredField("iInstructionsShiftY");
        f.setAccessible(true);
        return f.getInt(s);
    }

    @Test
    public void settingsTurnSoundsOffAndOnAndReset() throws Exception {
        launch();
        Profile.iBestScore = 900;
        Profile.iHighestLevel = 2;
        // Stored values are saved first so the reset below has something to clear.
        Profile.save();
        tap(s.rectMenu[ScreenMain.ID_SETTINGS]);
        assertEquals(ScreenMain.MENU_SETTINGS, s.iSubscreen);
        app.frame();
        tap(s.rectSettings[ScreenMain.ID_SETTINGS_SOUNDS]);
        assertFalse(Profile.bMusic);
        assertNull(app.music());
        assertEquals(s.sSounds + " " + s.sOff, s.sSettingsItems[0]);
        app.players.clear();
        tap(s.rectSettings[ScreenMain.ID_SETTINGS_RESET]);
        // With sound off, the reset question opens without any player being created.
        assertTrue(app.players.isEmpty());
        tap(s.rectControls[1]);
        tap(s.rectSettings[ScreenMain.ID_SETTINGS_SOUNDS]);
        assertTrue(Profile.bMusic);
        assertEquals(Sounds.MUSIC_MENU, app.music());

        tap(s.rectSettings[ScreenMain.ID_SETTINGS_RESET]);
        assertEquals(ScreenMain.MENU_RESET, s.iSubscreen);
        app.frame();
        tap(s.rectControls[0]);
        assertEquals(ScreenMain.MENU_SETTINGS, s.iSubscreen);
        // After the reset, loading gives zero best score and highest level, while the sound
        // setting stays on.
        Profile.load();
        assertEquals(0, Profile.iBestScore);
        assertEquals(0, Profile.iHighestLevel);
        assertTrue(Profile.bMusic);
    }

    @Test
    public void aboutShowsNameAndVersionFromTheDescriptor() throws Exception {
        launch();
        tap(s.rectMenu[ScreenMain.ID_ABOUT]);
        assertEquals(ScreenMain.MENU_ABOUT, s.iSubscreen);
        // Name and version come from the application properties through getAppProperty.
        assertEquals("Master", X.singleton.getAppProperty("MIDlet-Name"));
        assertEquals("1.0.0", X.singleton.getAppProperty("MIDlet-Version"));
        app.frame();
        app.back();
        app.run(400);
        assertEquals(ScreenMain.MENU_MAIN, s.iSubscreen);
    }

    @Test
    public void moreGamesOnlyOnAStorePackageAsksThenShowsAbout() throws Exception {
        launch();
        assertFalse(s.bMoreGames);
        app.controller.pause().stop().destroy();
        // The first activity is destroyed before the store activity opens, and the run of 6000
        // carries it through the intro to the main menu.
        app.open(KindleActivity.class);
        app.run(6000);
        s = app.screen();
        assertEquals(5, s.sMenuItems.length);
        assertEquals(s.sMoreGames, s.sMenuItems[ScreenMain.ID_MORE_GAMES]);
        tap(s.rectMenu[ScreenMain.ID_MORE_GAMES]);
        assertEquals(ScreenMain.MENU_MORE_GAMES, s.iSubscreen);
        app.frame();
        // Confirming the more-games question opens the About subscreen.
        tap(s.rectControls[0]);
        assertEquals(ScreenMain.MENU_ABOUT, s.iSubscreen);
        app.frame();
    }

    @Test
    public void backOnTheMenuAsksThenQuits() throws Exception {
        launch();
        app.back();
        app.run(400);
        assertEquals(ScreenMain.MENU_QUIT, s.iSubscreen);
        app.frame();
        tap(s.rectControls[0]);
        // Confirming the quit question finishes the activity.
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void leavingPausesAndSavesTheGameAndStopsMusic() throws Exception {
        launch();
        newGame();
        assertEquals(Sounds.MUSIC_GAME, app.music());
        // Pausing the activity stops the music, pauses the game and saves it.
        app.controller.pause();
        assertNull(app.music());
        assertEquals(ScreenMain.GAME_PAUSE, s.iSubscreen);
        assertTrue(SavedGame.isSaved());
        app.controller.resume();
        app.run(400);
        // After resuming, the game stays on the pause menu, so the menu music plays and the game
        // music does not.
        assertEquals(Sounds.MUSIC_MENU, app.music());
        app.frame();
    }

    @Test
    public void textsFollowTheLocaleAndFallBackToEnglish() throws Exception {
        // With German qualifiers the German texts load, so New Game is not the English text.
        RuntimeEnvironment.setQualifiers("+de");
        launch();
        assertEquals("de", Resources.langCode);
        assertEquals(s.sNewGame, s.sMenuItems[0]);
        assertFalse("NEW GAME".equals(s.sNewGame));
        app.controller.pause().stop().destroy();
        // Japanese gives langCode "en" and the English texts.
        RuntimeEnvironment.setQualifiers("+ja");
        launch();
        assertEquals("en", Resources.langCode);
        assertEquals("NEW GAME", s.sNewGame);
    }

    @Test
    public void backKeyActsAsTheBackControl() throws Exception {
        launch();
        tap(s.rectMenu[ScreenMain.ID_MENU_NEW_GAME]);
        // Back on the level list returns to the main menu; in the game it opens the pause menu,
        // and pressed again it resumes play.
        app.back();
        app.run(400);
        assertEquals(ScreenMain.MENU_MAIN, s.iSubscreen);
        newGame();
        app.back();
        app.run(400);
        assertEquals(ScreenMain.GAME_PAUSE, s.iSubscreen);
        app.back();
        app.run(400);
        assertEquals(ScreenMain.GAME_MAIN, s.iSubscreen);
    }
}
