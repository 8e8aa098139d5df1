/*
 * Drives a tile-matching puzzle on a 7 × 7 board together with its intro, menus, pause screens and
 * result table, and keeps its state, per-tick logic, painting, touch input, layout and saving as
 * instance members of one class. update advances one tick and paint draws the current state; both
 * dispatch on iScreen (intro, menu or game) and then on iSubscreen. Screen changes go through
 * nextScreen, which waits three ticks, or through nextScreenNow, which applies at once; both end
 * in setNextScreen, which switches music and runs the setup of the new subscreen. In play each
 * move triggers a line check that leads either to a timed clearing animation or to a timed drop of
 * preview tiles, and undo, pause and saving first bring any such animation to a settled board.
 */
package sk.minotra.master.screen;

import android.graphics.Bitmap;

import inlogic.android.app.InlogicMidletActivity;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import sk.minotra.master.BFS;
import sk.minotra.master.Box;
import sk.minotra.master.BoxCleared;
import sk.minotra.master.BoxUpNext;
import sk.minotra.master.MainCanvas;
import sk.minotra.master.Profile;
import sk.minotra.master.Resources;
import sk.minotra.master.SavedGame;
import sk.minotra.master.Sounds;
import sk.minotra.master.X;
import sk.minotra.master.fx.SoundManager;
import sk.minotra.master.graphics.GFont;
import sk.minotra.master.text.PreparedText;
import sk.minotra.master.util.Particles;
import sk.minotra.master.util.RandomNum;
import sk.minotra.master.util.Rectangle;

/**
 * All members are package-visible and share one set of fields across the update, paint and input
 * paths, so setup methods must run before the code that reads their results: initGraphics before
 * any layout, initMenu before any menu or dialog is drawn (it sets iMenuY, which setRectDialog
 * reads), and initGame before the board is painted.
 */
public class ScreenMain implements IScreen {

    /**
     * Canvas this screen belongs to; it supplies the interruption flag that update checks, the
     * repaint request and the sound manager used for music.
     */
    MainCanvas mainCanvas;

    /**
     * Intro subscreens, entered in order 0 to 3: the first two load resources and chain straight
     * on through nextScreenNow, and the last two are timed full-screen images.
     */
    public final static byte INTRO_INIT_GRAPHICS = 0;
    public final static byte INTRO_INIT_PARAMETERS = 1;
    public final static byte INTRO_LOGO_INLOGIC = 2;
    public final static byte INTRO_SPLASH = 3;

    /**
     * Menu subscreens; values 5 to 8 are yes/no questions that share paintMenuLabel, the yes and
     * no corner icons and the same touch handling.
     */
    public final static byte MENU_MAIN = 0;
    public final static byte MENU_SELECT_LEVEL = 1;
    public final static byte MENU_SETTINGS = 2;
    public final static byte MENU_INSTRUCTIONS = 3;
    public final static byte MENU_ABOUT = 4;
    public final static byte MENU_QUIT = 5;
    public final static byte MENU_RESET = 6;
    public final static byte MENU_LOSE_SAVED_GAME = 7;
    public final static byte MENU_MORE_GAMES = 8;

    /**
     * Item indexes held in iSelectedItem after a tap on rectMenu, for the menu without the
     * Continue item.
     */
    public final static byte ID_MENU_NEW_GAME = 0;//when no saved game
    public final static byte ID_INSTRUCTIONS = 1;
    public final static byte ID_SETTINGS = 2;
    public final static byte ID_ABOUT = 3;
    public final static byte ID_MORE_GAMES = 4;

    /**
     * With a saved game Continue takes index 0 and every other item moves down by one, so confirm
     * and back pick the index set by bSavedGame.
     */
    public final static byte ID_MENU_CONTINUE_2 = 0; //when saved game
    public final static byte ID_MENU_NEW_GAME_2 = 1;
    public final static byte ID_INSTRUCTIONS_2 = 2;
    public final static byte ID_SETTINGS_2 = 3;
    public final static byte ID_ABOUT_2 = 4;
    public final static byte ID_MORE_GAMES_2 = 5;

    /**
     * Index of each entry in sSettingsItems and rectSettings.
     */
    public final static byte ID_SETTINGS_SOUNDS = 0;
    public final static byte ID_SETTINGS_RESET = 1;

    /**
     * Index of each entry in sPauseItems and rectPauseMenu.
     */
    public final static byte ID_PAUSE_SOUNDS = 0;
    public final static byte ID_PAUSE_INSTRUCTIONS = 1;
    public final static byte ID_PAUSE_QUIT_TO_MENU = 2;

    /**
     * Game subscreens. ADD_BOXES, CLEAR_LINE and UNDO are timed animations that return to
     * GAME_MAIN by themselves; the three PAUSE values hide the board and show the menu background
     * instead.
     */
    public final static byte GAME_READY = 0;
    public final static byte GAME_ADD_BOXES = 1;
    public final static byte GAME_MAIN = 2;
    public final static byte GAME_CLEAR_LINE = 3;
    public final static byte GAME_UNDO = 4;
    public final static byte GAME_OVER = 5;
    public final static byte GAME_PAUSE = 6;
    public final static byte GAME_PAUSE_INSTRUCTIONS = 7;
    public final static byte GAME_PAUSE_QUIT_TO_MENU = 8;

    /**
     * Top-level screen values held in iScreen and iNextScreen.
     */
    public final static byte SCREEN_INTRO = 0;
    public final static byte SCREEN_MENU = 1;
    public final static byte SCREEN_GAME = 2;

    /**
     * Frame indexes into sprBonusIcons for the cheat and undo buttons.
     */
    public final static byte BONUS_UNDO = 0;
    public final static byte BONUS_UNDO_INACTIVE = 1;
    public final static byte BONUS_CHEAT = 2;
    public final static byte BONUS_CHEAT_SELECTED = 3;
    public final static byte BONUS_CHEAT_INACTIVE = 4;

    /**
     * Frame indexes into sprIcons for the icons drawn on the two corner buttons.
     */
    public final static byte ICON_YES = 0;
    public final static byte ICON_NO = 1;
    public final static byte ICON_MENU = 2;
    public final static byte ICON_BACK = 3;
    public final static byte ICON_PAUSE = 4;
    public final static byte ICON_QUIT = 5;

    /**
     * Tile colours 0 to 4 double as frame indexes into the tile, preview and selector sprites;
     * BOX_EMPTY is the frame used for a locked row's tiles and for the blocked-target marker, and
     * BOX_TYPE_NONE marks an unused slot in upNext, upNextPrepared and the undo records.
     */
    public final static byte TOTAL_BOX_TYPES = 5;
    public final static byte BOX_TYPE_1 = 0;
    public final static byte BOX_TYPE_2 = 1;
    public final static byte BOX_TYPE_3 = 2;
    public final static byte BOX_TYPE_4 = 3;
    public final static byte BOX_TYPE_5 = 4;
    public final static byte BOX_EMPTY = 5;
    public final static byte BOX_TYPE_NONE = -1;

    /**
     * Main menu lengths without and with the Continue item; initMenu uses one less of each when
     * bMoreGames is false, which drops the last item.
     */
    public final static byte TOTAL_MAIN_MENU = 5;
    public final static byte TOTAL_MAIN_MENU_2 = 6;
    public final static byte TOTAL_SETTINGS = 2;
    public final static byte TOTAL_PAUSE = 3;

    /**
     * Six preview slots; TOTAL_BOXES is the 7 × 7 board kept in one flat array, and
     * TOTAL_BOXES_LINE is the length of a row or column.
     */
    public final static byte TOTAL_UP_NEXT = 6;
    public final static byte TOTAL_BOXES = 49;
    public final static byte TOTAL_BOXES_LINE = 7;
    /**
     * Number of level-select rows. iLevel can rise past the last row index during play, and
     * Profile.iHighestLevel is clamped to this value when it is raised.
     */
    public final static byte TOTAL_LEVELS = 4;

    /**
     * Frames in each medal sprite; the result screen steps iMedalFrame through them.
     */
    public final static byte TOTAL_MEDAL_FRAMES = 6;

    /**
     * Starting stock of cheats and undos for a new game; both are capped at 99 when more are
     * earned.
     */
    public final static byte CHEATS_COUNT = 2;
    public final static byte UNDO_COUNT = 2;

    /**
     * Ticks each intro image stays up unless a tap or back cuts the count to 1.
     */
    public final static byte INTRO_DELAY = 60;
    /**
     * Base wait between animation steps: a counter set to 2 counts down over two ticks and its
     * owner acts on the third.
     */
    public final static byte BASIC_DELAY = 2;

    public final static byte ADD_NEXT_DELAY = BASIC_DELAY;
    /**
     * Ticks between stages of the result table; the first reveal waits half of it.
     */
    public final static byte RESULT_DELAY = 18;

    /**
     * Cleared lines needed per level; the progress bar is also divided into this many equal units.
     */
    public final static byte LINES_TO_NEXT_LEVEL = 40;

    /**
     * Points for one cleared run, indexed by run length minus 4: a run of 4 gives 20, 5 gives 28,
     * 6 gives 36 and a full line of 7 gives 44, before the combo multiplier.
     */
    public final static byte[] LINE_CLEARED_SCORE = {20, 28, 36, 44};
    /**
     * Best-score thresholds for bronze, silver and gold; a best of 2600 fails 4000, passes 2500
     * and earns medal 2.
     */
    public final static int[] MIN_SCORE_FOR_MEDAL = {1000, 2500, 4000};

    /**
     * Ticks left on the current intro image.
     */
    int iIntroDelay = INTRO_DELAY;

    /**
     * True while a long setup method runs; update does nothing and the instructions text is not
     * painted until it is cleared.
     */
    boolean bWorking = false;
    /**
     * Copy of SavedGame.isSaved() as read by initMenu; it selects the main menu layout, the index
     * set used by confirm and back, and whether initGame restores or resets.
     */
    boolean bSavedGame = false;
    /**
     * Set by initMenu from the package name; when true the main menu keeps its last item.
     */
    boolean bMoreGames = false;
    /**
     * Set by the sound toggle in settings or pause; the next transition calls changeSound instead
     * of switching screens, and is cleared when it does.
     */
    boolean bChangeSound = false;

    int iScreen;
    int iSubscreen;
    /**
     * Index of the highlighted button in the current list, -1 for none; transitions replace it
     * with the target list's index.
     */
    int iSelectedItem;

    /**
     * Running game state: iLevel counts from 0, iLinesToNextLevel counts down from 40, iScore is
     * the total, and iEmptyBoxes counts free cells alongside each box's bEmpty flag.
     */
    int iLevel = 0;
    int iLinesToNextLevel = LINES_TO_NEXT_LEVEL;
    int iScore = 0;
    /**
     * Sum of the run points found by the latest line check, before the combo multiplier; iCombos
     * counts line clears since the last move that cleared nothing and multiplies each move's
     * points.
     */
    int iPomScore = 0;
    int iCombos = 0;
    int iEmptyBoxes = TOTAL_BOXES;
    int iCheats = CHEATS_COUNT;
    int iUndo = UNDO_COUNT;
    /**
     * Index of the selected tile and of the cell currently marked as its target, each -1 when
     * none.
     */
    int iSelectedBox = -1;
    int iDestinationBox = -1;

    /**
     * Lines found by the latest check, the boxes the last clear emptied, and the stage of the
     * clearing animation.
     */
    int iCompletedLines = 0;
    int iClearedBoxes = 0;
    int iClearStep = 0;

    /**
     * Stage of the undo animation, 0 to 3; saveGame sets -1 after completing an undo at once.
     */
    int iUndoStep = 0;

    int iResultStep = 0;
    int iResultIntroStep = 0;
    int iResultCounter = 0;
    int iResultIntroCounter = 0;
    int iResultMedalCounter = 0;
    /**
     * Medal earned by the best score (0 none, 1 bronze, 2 silver, 3 gold) and the current frame of
     * its animation.
     */
    int iMedal = 0;
    int iMedalFrame = 0;

    /**
     * Source and target cell of the last move, kept so undo can move the tile back.
     */
    int iStartMoveBoxId = -1;
    int iDestMoveBoxId = -1;

    /**
     * Tick count in the game screen, wrapped back to 0 past 100000; the medal animation reads it
     * modulo 48.
     */
    int updateCounter = 0;

    /**
     * Values the result table shows while they count up towards iMedal, iScore and a new best;
     * they start from the profile and from 0.
     */
    int iShowedMedal = 0;
    int iShowedScore = 0;
    int iShowedHighScore = 0;

    /**
     * Separate tick counters for the undo stages, the tile step and clear stages, and the tile
     * drops.
     */
    int iUndoCounter = UNDO_COUNT;
    int iBoxStepCounter = BASIC_DELAY;
    int iAddNextCounter = ADD_NEXT_DELAY;

    /**
     * Cheats that undo adds back to the stock; negative when a multi-line move earned cheats that
     * undo must take away.
     */
    int iCheatsUsed = 0;
    /**
     * Points the last move added, subtracted again by undo.
     */
    int iScoreAdded = 0;
    /**
     * 0 right after a check made with move-anywhere armed, 1 after any later check; decides
     * whether a pending cheat refund survives.
     */
    int iCheatsInitCounter = 0;

    boolean bGameOver = false;
    boolean bSelectedBox = false;
    boolean bCheatsActive = false;
    /**
     * True while undo is not allowed: set at game start and by undo, cleared by each move, so at
     * most one undo follows a move.
     */
    boolean bUndoUsed = true;
    boolean bResultScoreCalculate = false;
    boolean bResultMedalCalculate = false;
    boolean bDragInstructions = false;
    /**
     * Selects the abbreviated score and best labels and adds the abbreviation note to the
     * instructions; initMenu sets it to true.
     */
    boolean bShort = false;

    /**
     * Board cells in flat order, the undo record of tiles removed by the last clear, and the undo
     * record of where each dropped tile landed.
     */
    Box[] boxes = new Box[TOTAL_BOXES];
    BoxCleared[] boxesCleared = new BoxCleared[TOTAL_BOXES];
    BoxUpNext[] boxesUpNext = new BoxUpNext[TOTAL_UP_NEXT];
    /**
     * Preview tiles shown under Next, and the tiles waiting to drop during GAME_ADD_BOXES; each
     * slot holds a colour or BOX_TYPE_NONE.
     */
    byte[] upNext = new byte[TOTAL_UP_NEXT];
    byte[] upNextPrepared = new byte[TOTAL_UP_NEXT];

    //text content
    String sEnableMusic;
    /**
     * Texts loaded by initTexts; the short versions of score and best are drawn while bShort is
     * true.
     */
    String sLevel;
    String sScore;//long version
    String sScoreShort;//short version
    String sBest;//long version
    String sBestShort;//short version
    String sNext;
    String sGameOver;
    String sContinue;
    String sNewGame;
    String sInstructions;
    String sSettings;
    String sAbout;
    String sMoreGames;
    String sMoreGamesQ;
    String sExitQ;
    String sSounds;
    String sOn;
    String sOff;
    String sReset;
    String sResetQ;
    String sQuitToMenu;
    String sQuitToMenuQ;
    String sLoseSavedGameQ;

    /**
     * Images and sprites assigned by initGraphics from the loaded resource tables.
     */
    Image imgLogo;
    Image imgSplash;
    Image imgBg;
    Image imgBgMenu;
    Image imgBgBonusNumber;
    Image imgTile;
    Image imgTileUnavailable;
    Image imgLock;
    Image imgMedalEmpty;
    Image imgShadow;

    Sprite sprIcons;
    Sprite sprMenuBtn;
    Sprite sprMenuBtnSelected;
    Sprite sprMenuBtnInactive;
    Sprite sprBonusIcons;
    Sprite sprArrows;
    Sprite sprDialog; // 9-slice icon (3x3)
    Sprite sprLabelDialog; // 9-slice icon (1x3)
    Sprite sprTiles;
    Sprite sprTiles2;
    Sprite sprNextTiles;
    Sprite sprSelector;
    Sprite sprLevelProgress; // 9-slice icon (1x3)
    Sprite sprMedalBronze;
    Sprite sprMedalSilver;
    Sprite sprMedalGold;
    Sprite sprFirework;

    /**
     * fontMain draws every label and list; fontNumbers draws only the counts on the bonus badges.
     */
    GFont fontMain;
    GFont fontNumbers;

    /**
     * Touch areas: rectControls[0] is the left corner button and [1] the right one, and rectBoxes
     * matches boxes index for index.
     */
    Rectangle[] rectControls = new Rectangle[2];
    Rectangle[] rectArrows = new Rectangle[2];
    Rectangle[] rectBoxes = new Rectangle[TOTAL_BOXES];
    Rectangle[] rectUpNext = new Rectangle[TOTAL_UP_NEXT];
    Rectangle[] rectBonusButtons = new Rectangle[2];
    /**
     * Game labels: 0 level and progress, 1 next tiles, 2 score and best at the bottom, 3 combo
     * multiplier at the bottom left.
     */
    Rectangle[] rectGameLabel = new Rectangle[4];
    Rectangle rectLevelProgress;
    Rectangle rectDialog;
    Rectangle rectMenuLabel;
    /**
     * Button rectangles for each list, built by initMenu; paintMenu pairs them index for index
     * with the label lists.
     */
    Rectangle[] rectMenu;
    Rectangle[] rectPauseMenu;
    Rectangle[] rectSettings;
    Rectangle[] rectSelectLevel;

    /**
     * Word-wrapped text shared by the question label and the instructions; whichever setter ran
     * last owns it, so each screen sets it again on entry.
     */
    PreparedText prepText;

    /**
     * Label lists for the main, settings and pause buttons, built by initMenu; changeSound
     * rewrites the first entry of settings or pause.
     */
    String[] sMenuItems;
    String[] sSettingsItems;
    String[] sPauseItems;

    /**
     * Layout metrics derived from sprite and screen sizes by initParameters, initMenu and
     * initGame.
     */
    int iControlsBarHeight;
    int iGeneralShiftX;
    int iStatusBarHeight;
    int iBoxWidth;
    int iBoxHeight;
    int iFieldX;
    int iFieldY;
    int iSpace;
    int iLabelHeight;
    int iMenuY;

    /**
     * Pending scroll distance that updateInstructions applies, the current scroll offset, and its
     * upper bound, which is negative when the text fits.
     */
    private int iTextShiftY = 0;
    private int iInstructionsShiftY = 0;
    private int iInstructionsMaxShiftY = 0;

    /**
     * Ticks left before a delayed transition fires, and the screen, subscreen and highlight it
     * will apply.
     */
    int iNextScreenStep = 0;
    int iNextScreen = 0;
    int iNextSubscreen = 0;
    int iNextSelectedItem = 0;

    /**
     * True while a tapped button should be drawn pressed; cleared on release or when the delayed
     * transition fires.
     */
    boolean bPressed;
    /**
     * bPause marks a paused game and mutes the line sounds of the check saveGame runs from pause;
     * bLoading hides screen content while setNextScreen rebuilds.
     */
    boolean bPause = false;
    boolean bLoading = false;

    public ScreenMain(MainCanvas mainCanvas) {
        this.mainCanvas = mainCanvas;
    }

    /**
     * Advances one tick unless the canvas reports an interruption or a setup method is working:
     * first a delayed transition, then the timers of the current subscreen, then a repaint
     * request. In GAME_MAIN the board is scanned on every tick and the game ends as soon as no
     * empty cell is left or iEmptyBoxes reaches zero; the early return skips the repaint for that
     * tick.
     */
    public void update(long lTick) {
        if (!mainCanvas.isInterrupted() && !bWorking) {
            updateNextScreen();
            switch (iScreen) {
                case SCREEN_INTRO:
                    switch (iSubscreen) {
                        case INTRO_LOGO_INLOGIC:
                            // The logo stays INTRO_DELAY ticks, then the counter reloads for the
                            // splash.
                            if (iIntroDelay > 0) {
                                iIntroDelay--;
                                if (iIntroDelay <= 0) {
                                    iIntroDelay = INTRO_DELAY;
                                    nextScreenNow(SCREEN_INTRO, INTRO_SPLASH);
                                }
                            }
                            break;

                        case INTRO_SPLASH:
                            if (iIntroDelay > 0) {
                                iIntroDelay--;
                                if (iIntroDelay <= 0) {
                                    iIntroDelay = INTRO_DELAY;
                                    // Menu layout must exist before the menu screen paints, so
                                    // initMenu runs before the switch.
                                    initMenu();
                                    nextScreenNow(SCREEN_MENU, MENU_MAIN, 0, true);
                                }
                            }
                            break;
                    }
                    break;

                case SCREEN_MENU:
                    switch (iSubscreen) {
                        case MENU_INSTRUCTIONS:
                            updateInstructions();
                            break;
                    }
                    break;

                case SCREEN_GAME:
                    // Wraps past 100000 back to 0; the medal cycle only reads it modulo 48.
                    updateCounter++;
                    if (updateCounter > 100000) {
                        updateCounter = 0;
                    }
                    // Checked on every tick of GAME_MAIN, so a board filled by the last drop or
                    // restored full from a save also ends here.
                    if (iSubscreen == GAME_MAIN && !bGameOver) {
                        int pom = 0;
                        for (int i = 0; i < boxes.length; i++) {
                            if (boxes[i].bEmpty) {
                                pom++;
                            }
                        }
                        if (pom == 0 || iEmptyBoxes <= 0) {
                            gameOver();
                            return;
                        }
                    }
                    switch (iSubscreen) {
                        case GAME_MAIN:
                            updateBoxStep();
                            break;

                        // Drops run alongside tile animations; the drop and animation counters are
                        // separate.
                        case GAME_ADD_BOXES:
                            updateBoxStep();
                            updateAddNextBox();
                            break;

                        case GAME_UNDO:
                            updateBoxStep();
                            updateUndo();
                            break;

                        // Clearing uses iBoxStepCounter as its stage timer instead of ticking tile
                        // steps.
                        case GAME_CLEAR_LINE:
                            updateClearLines();
                            break;

                        case GAME_OVER:
                            if (iShowedMedal > 0) {
                                // While a medal is shown its frame steps up by one on each tick
                                // where updateCounter % 48 is below TOTAL_MEDAL_FRAMES - 1 and
                                // returns to 0 on all other ticks, so a short run of frames plays
                                // once per 48-tick cycle; updateResultMedal resets updateCounter
                                // so a newly won medal starts its run at once.
                                if (updateCounter % 48 < TOTAL_MEDAL_FRAMES - 1) {
                                    iMedalFrame++;
                                } else {
                                    iMedalFrame = 0;
                                }
                            }
                            // The intro reveal hands over to iResultCounter, and the score and
                            // medal counters each set that counter again when done, which moves
                            // updateResultStep to its next stage.
                            updateResultStep();
                            updateResultIntroStep();
                            updateResultScore();
                            updateResultMedal();
                            // Particles exist only after initResultParticles; initGameOver clears
                            // old ones.
                            Particles.update();
                            break;

                        case GAME_PAUSE_INSTRUCTIONS:
                            updateInstructions();
                            break;
                    }
                    break;
            }
            mainCanvas.repaint();
        }
    }

    /**
     * Runs the stages after the table is revealed; each time iResultCounter runs out the stage
     * advances. Stage 1 starts the score count, stage 2 replaces the shown best when the score
     * beats it and otherwise jumps to 4, and stage 3 picks the medal from the best and counts it
     * up if it beats the shown one, otherwise jumping to 4. The stage-4 block runs once, on the
     * tick the stage reaches 4, because the outer test fails on later ticks.
     */
    public void updateResultStep() {
        if (iResultStep < 4) {
            if (iResultCounter > 0) {
                iResultCounter--;
                if (iResultCounter <= 0) {
                    iResultStep++;
                    if (iResultStep == 1) {
                        bResultScoreCalculate = true;
                    } else if (iResultStep == 2) {
                        // Example: a score of 3000 against a shown best of 2000 sets the best to
                        // 3000 and waits RESULT_DELAY ticks before the medal stage.
                        if (iShowedScore > iShowedHighScore) {
                            playSoundResultBestScore();
                            iShowedHighScore = iShowedScore;
                            iResultCounter = RESULT_DELAY;
                        } else {
                            iResultStep = 4;
                        }
                    } else if (iResultStep == 3) {
                        // Thresholds are tested from gold down, so only the highest medal reached
                        // is kept.
                        if (iShowedHighScore >= MIN_SCORE_FOR_MEDAL[2]) {
                            iMedal = 3;
                        } else if (iShowedHighScore >= MIN_SCORE_FOR_MEDAL[1]) {
                            iMedal = 2;
                        } else if (iShowedHighScore >= MIN_SCORE_FOR_MEDAL[0]) {
                            iMedal = 1;
                        } else {
                            iMedal = 0;
                        }
                        if (iMedal > iShowedMedal) {
                            iResultMedalCounter = RESULT_DELAY;
                            bResultMedalCalculate = true;
                        } else {
                            iResultStep = 4;
                        }
                    }
                }
            }
            // Persists the outcome: best score and medal take the shown values, which started from
            // the profile and only rose, and the highest unlocked level follows iLevel, capped at
            // TOTAL_LEVELS.
            if (iResultStep >= 4) {
                boolean bParticles = false;

                // Fireworks play only when the best score or medal improved; otherwise the cancel
                // sound plays.
                if (iShowedHighScore > Profile.iBestScore || iShowedMedal > Profile.iBestMedal) {
                    bParticles = true;

                }

                Profile.iBestScore = iShowedHighScore;
                Profile.iBestMedal = iShowedMedal;
                if (iLevel > Profile.iHighestLevel) {
                    Profile.iHighestLevel = iLevel;
                    if (Profile.iHighestLevel > TOTAL_LEVELS) {
                        Profile.iHighestLevel = TOTAL_LEVELS;
                    }
                }
                Profile.save();

                // The finished game can no longer be continued from the menu.
                SavedGame.delete();

                if (bParticles) {
                    initResultParticles();
                } else {
                    playSoundMenuCancel();
                }
            }
        }
    }

    /**
     * Reveals the table in four stages, the first after the half wait set by initGameOver and each
     * later one RESULT_DELAY ticks after the previous; stages 2 to 4 play a line sound, and stage
     * 4 arms iResultCounter so updateResultStep starts.
     */
    public void updateResultIntroStep() {
        if (iResultIntroStep < 4) {
            if (iResultIntroCounter > 0) {
                iResultIntroCounter--;
                if (iResultIntroCounter <= 0) {
                    iResultIntroStep++;
                    iResultIntroCounter = RESULT_DELAY;
                    // Stage 1 shows only the dialog and medal, without a sound.
                    if (iResultIntroStep > 1) {
                        playSoundResultShowLine();
                    }
                    if (iResultIntroStep >= 4) {
                        // Hands over to updateResultStep.
                        iResultCounter = RESULT_DELAY;
                    }
                }
            }
        }
    }

    /**
     * Counts the shown score up in steps of a tenth of the final score, at least 1, so counting
     * takes about ten ticks. Example: 256 steps by 25 up to 250, then 275 is clamped to 256 on the
     * eleventh tick. When done it arms iResultCounter for the next stage; a score of 0 finishes on
     * the first call through the else branch.
     */
    public void updateResultScore() {
        if (bResultScoreCalculate) {
            if (iShowedScore < iScore) {
                int iStep = iScore / 10;
                if (iStep < 1) {
                    iStep = 1;
                }
                playSoundResultScoreCounting();
                iShowedScore += iStep;
                if (iShowedScore >= iScore) {
                    iShowedScore = iScore;
                    bResultScoreCalculate = false;
                    iResultCounter = RESULT_DELAY;
                }
            } else {
                iShowedScore = iScore;
                bResultScoreCalculate = false;
                iResultCounter = RESULT_DELAY;
            }
        }
    }

    /**
     * Raises the shown medal one level every RESULT_DELAY ticks, each time with its sound and a
     * fresh animation cycle, until it equals iMedal, then arms iResultCounter so the sequence
     * reaches stage 4. Example: a shown bronze and an earned gold plays silver, then gold, 18
     * ticks apart.
     */
    public void updateResultMedal() {
        if (bResultMedalCalculate) {
            if (iShowedMedal < iMedal) {
                if (iResultMedalCounter > 0) {
                    iResultMedalCounter--;
                    if (iResultMedalCounter <= 0) {
                        iShowedMedal++;
                        iMedalFrame = 0;
                        updateCounter = 0;
                        iResultMedalCounter = RESULT_DELAY;
                        playSoundResultMedal();
                    }
                }
            } else {
                iShowedMedal = iMedal;
                bResultMedalCalculate = false;
                iResultCounter = RESULT_DELAY;
            }
        }
    }

    /**
     * Replays the last move backwards in three stages BASIC_DELAY ticks apart: restore the tiles
     * the clear removed, lift the tiles dropped after the move and put them back in the preview,
     * then move the tile back to its start cell. Stage 3 returns to GAME_MAIN. A stage with
     * nothing to restore sets no wait, so the next stage runs on the following tick.
     */
    public void updateUndo() {
        if (iUndoCounter > 0) {
            iUndoCounter--;
        } else {
            int counter;
            switch (iUndoStep) {
                case 0: {
                    counter = 0;
                    // Tiles recorded by the last clear get their colours back and their records
                    // are reset.
                    for (int i = 0; i < boxes.length; i++) {
                        if (boxesCleared[i].iType != BOX_TYPE_NONE) {
                            boxes[i].setType(boxesCleared[i].iType);
                            boxesCleared[i].init();
                            counter++;
                        }
                    }

                    // Lines counted by the undone clear no longer count towards the next level.
                    iLinesToNextLevel += iCompletedLines;
                    iCompletedLines = 0;

                    // Restored tiles occupy cells again.
                    if (counter > 0) {
                        iEmptyBoxes -= counter;
                        iUndoCounter = BASIC_DELAY;
                        playSoundGameAppearsTile();
                    }
                    iUndoStep = 1;
                }
                break;

                case 1: {
                    counter = 0;
                    // Each dropped tile returns to the preview slot it came from, and its cell is
                    // emptied.
                    for (int i = 0; i < boxesUpNext.length; i++) {
                        if (boxesUpNext[i].iType != BOX_TYPE_NONE) {
                            upNext[i] = (byte) boxesUpNext[i].iType;
                            boxes[boxesUpNext[i].id].init();
                            boxesUpNext[i].init();
                            counter++;
                        }
                    }

                    // Preview slots past the restored ones are emptied; the drop queue is filled
                    // from slot 0 upward, so the restored tiles sit in slots 0 to counter - 1.
                    if (counter > 0) {
                        iEmptyBoxes += counter;

                        for (int i = counter; i < upNext.length; i++) {
                            upNext[i] = BOX_TYPE_NONE;
                        }

                        iUndoCounter = BASIC_DELAY;
                        playSoundGameMoveCursorFree();
                    }
                    iUndoStep = 2;
                }
                break;

                case 2: {
                    // Both ids were recorded by moveBox and are reset to -1 once used.
                    boxes[iStartMoveBoxId].setType(boxes[iDestMoveBoxId].iType);
                    boxes[iDestMoveBoxId].init();

                    iStartMoveBoxId = -1;
                    iDestMoveBoxId = -1;

                    // Last wait before returning to play.
                    iUndoCounter = BASIC_DELAY;
                    iUndoStep = 3;
                    playSoundGameDeselectTile();
                }
                break;

                case 3:
                    nextScreenNow(SCREEN_GAME, GAME_MAIN);
                    break;
            }
        }
    }

    /**
     * Runs the clearing animation set up by setNextScreen: stage 0 waits, stage 1 draws the marked
     * tiles with sprTiles2 (paintField tests iClearStep == 1), stage 2 stops tile animations and
     * empties the marked cells, and stage 3 returns to GAME_MAIN. Each stage waits BASIC_DELAY
     * ticks after the previous one.
     */
    public void updateClearLines() {
        if (iBoxStepCounter > 0) {
            iBoxStepCounter--;
        } else {
            switch (iClearStep) {
                case 0:
                    iBoxStepCounter = BASIC_DELAY;
                    iClearStep = 1;
                    break;

                case 1:
                    iBoxStepCounter = BASIC_DELAY;
                    iClearStep = 2;
                    break;

                case 2:
                    // Stops every remaining tile animation before the marked cells are emptied.
                    for (int i = 0; i < boxes.length; i++) {
                        if (!boxes[i].bEmpty) {
                            if (boxes[i].iStep > 0) {
                                boxes[i].iStep = 0;
                            }
                        }
                    }
                    // The marks in boxesCleared stay after this so undo can still restore the
                    // removed tiles.
                    clearCompletedLines();
                    iBoxStepCounter = BASIC_DELAY;
                    iClearStep = 3;
                    break;

                case 3:
                    nextScreenNow(SCREEN_GAME, GAME_MAIN);
                    break;
            }
        }
    }

    /**
     * Ticks tile animations down: every BASIC_DELAY ticks each occupied box with iStep above zero
     * loses one step. The counter is rearmed only while some box still had steps, so with no
     * animation it stays at zero and every tick rescans.
     */
    public void updateBoxStep() {
        if (iBoxStepCounter > 0) {
            iBoxStepCounter--;
        } else {
            for (int i = 0; i < boxes.length; i++) {
                if (!boxes[i].bEmpty) {
                    if (boxes[i].iStep > 0) {
                        boxes[i].iStep--;
                        iBoxStepCounter = BASIC_DELAY;
                    }
                }
            }
        }
    }

    /**
     * Drops one prepared tile every ADD_NEXT_DELAY ticks, lowest slot first, returning after each.
     * When no prepared tile is left it refills the preview and checks lines without asking for
     * more drops, so dropped tiles that complete a run are cleared and otherwise play returns to
     * GAME_MAIN.
     */
    public void updateAddNextBox() {
        if (iAddNextCounter <= 0) {
            // The return after each placement keeps the ADD_NEXT_DELAY spacing between drops.
            for (int i = 0; i < upNextPrepared.length; i++) {
                if (upNextPrepared[i] != BOX_TYPE_NONE && !bGameOver) {
                    int pom = 0;
                    for (int j = 0; j < boxes.length; j++) {
                        if (boxes[j].bEmpty) {
                            pom++;
                        }
                    }
                    // addNextBox loops until it finds an empty cell, so it must not run on a full
                    // board; this check ends the game instead.
                    if (pom == 0 || iEmptyBoxes <= 0) {
                        gameOver();
                        return;
                    } else {
                        playSoundGameAppearsTile();
                        addNextBox(i, upNextPrepared[i]);
                        upNextPrepared[i] = BOX_TYPE_NONE;
                        iAddNextCounter = ADD_NEXT_DELAY;
                        return;
                    }
                }
            }
            generateUpNext();
            checkCompletedLines(false, true);
        } else {
            iAddNextCounter--;
        }
    }

    /**
     * Draws the background, then the current screen unless setNextScreen is mid-change, then the
     * corner buttons on top.
     */
    public void paint(Graphics g) {
        paintBg(g);
        if (!bLoading) {
            switch (iScreen) {
                case SCREEN_INTRO:
                    switch (iSubscreen) {
                        case INTRO_LOGO_INLOGIC:
                            paintLogoInlogic(g);
                            break;

                        case INTRO_SPLASH:
                            paintSplash(g);
                            break;
                    }
                    break;

                case SCREEN_MENU:
                    switch (iSubscreen) {
                        case MENU_MAIN:
                            paintMenu(g, rectMenu, sMenuItems);
                            break;

                        case MENU_SELECT_LEVEL:
                            paintSelectLevel(g);
                            break;

                        case MENU_SETTINGS:
                            paintMenu(g, rectSettings, sSettingsItems);
                            break;

                        case MENU_INSTRUCTIONS:
                            paintInstructions(g);
                            break;

                        case MENU_ABOUT:
                            paintAbout(g);
                            break;

                        case MENU_QUIT:
                        case MENU_RESET:
                        case MENU_LOSE_SAVED_GAME:
                        case MENU_MORE_GAMES:
                            paintMenuLabel(g);
                            break;
                    }
                    break;

                case SCREEN_GAME:
                    // The board and its labels are hidden behind every pause subscreen.
                    if (iSubscreen != GAME_PAUSE && iSubscreen != GAME_PAUSE_INSTRUCTIONS && iSubscreen != GAME_PAUSE_QUIT_TO_MENU) {
                        paintGameLabels(g);
                        paintField(g);
                    }

                    switch (iSubscreen) {
                        case GAME_OVER:
                            paintShadow(g);
                            paintResultTable(g);
                            Particles.paint(g);
                            break;

                        case GAME_PAUSE:
                            paintMenu(g, rectPauseMenu, sPauseItems);
                            break;

                        case GAME_PAUSE_INSTRUCTIONS:
                            paintInstructions(g);
                            break;

                        case GAME_PAUSE_QUIT_TO_MENU:
                            paintMenuLabel(g);
                            break;
                    }
                    break;
            }
        }
        paintControls(g);
    }

    /**
     * Uses the menu background for menus and pause subscreens and the game background elsewhere;
     * each draw is skipped while its image is null.
     */
    public void paintBg(Graphics g) {
        // The logo subscreen draws over the game background.
        if (iScreen == SCREEN_INTRO && iSubscreen == INTRO_LOGO_INLOGIC) {
            if (imgBg != null) {
                g.drawImage(imgBg, MainCanvas.WIDTH >> 1, MainCanvas.HEIGHT >> 1, Graphics.VCENTER | Graphics.HCENTER);
            }
        } else if (iScreen == SCREEN_MENU || (iScreen == SCREEN_GAME && (iSubscreen == GAME_PAUSE || iSubscreen == GAME_PAUSE_INSTRUCTIONS || iSubscreen == GAME_PAUSE_QUIT_TO_MENU))) {
            if (imgBgMenu != null) {
                g.drawImage(imgBgMenu, MainCanvas.WIDTH >> 1, MainCanvas.HEIGHT >> 1, Graphics.VCENTER | Graphics.HCENTER);
            }
        } else {
            if (imgBg != null) {
                g.drawImage(imgBg, MainCanvas.WIDTH >> 1, MainCanvas.HEIGHT >> 1, Graphics.VCENTER | Graphics.HCENTER);
            }
        }
    }

    public void paintLogoInlogic(Graphics g) {
        g.drawImage(imgLogo, MainCanvas.WIDTH >> 1, MainCanvas.HEIGHT >> 1, Graphics.VCENTER | Graphics.HCENTER);
    }

    public void paintSplash(Graphics g) {
        g.drawImage(imgSplash, MainCanvas.WIDTH >> 1, MainCanvas.HEIGHT >> 1, Graphics.VCENTER | Graphics.HCENTER);
    }

    /**
     * Picks corner icons per subscreen: questions get yes and no, lists get back or quit, play
     * gets pause, and the result table gets yes only once its sequence has finished.
     */
    public void paintControls(Graphics g) {
        switch (iScreen) {
            case SCREEN_MENU:
                switch (iSubscreen) {
                    case MENU_MAIN:
                        paintRightButton(g, ICON_QUIT);
                        break;

                    case MENU_SELECT_LEVEL:
                    case MENU_SETTINGS:
                        paintRightButton(g, ICON_BACK);
                        break;

                    case MENU_INSTRUCTIONS:
                    case MENU_ABOUT:
                        paintRightButton(g, ICON_BACK);
                        break;

                    case MENU_QUIT:
                    case MENU_RESET:
                    case MENU_LOSE_SAVED_GAME:
                    case MENU_MORE_GAMES:
                        paintLeftButton(g, ICON_YES);
                        paintRightButton(g, ICON_NO);
                        break;
                }
                break;

            case SCREEN_GAME:
                switch (iSubscreen) {
                    case GAME_OVER:
                        if (iResultStep >= 4) {
                            paintLeftButton(g, ICON_YES);
                        }
                        break;

                    case GAME_PAUSE:
                        paintRightButton(g, ICON_BACK);
                        break;

                    case GAME_PAUSE_INSTRUCTIONS:
                        paintRightButton(g, ICON_BACK);
                        break;

                    case GAME_PAUSE_QUIT_TO_MENU:
                        paintLeftButton(g, ICON_YES);
                        paintRightButton(g, ICON_NO);
                        break;

                    default:
                        paintRightButton(g, ICON_PAUSE);
                        break;
                }
                break;
        }
    }

    /**
     * Centres an icon frame in the left control rectangle; both corner buttons use the centre
     * height of rectControls[0], which shares its row with rectControls[1].
     */
    public void paintLeftButton(Graphics g, int iFrame) {
        int x = rectControls[0].getCenterX() - (sprIcons.getWidth() >> 1);
        int y = rectControls[0].getCenterY() - (sprIcons.getHeight() >> 1);
        // Screens 160 px tall or less move the icon up one pixel.
        if (MainCanvas.HEIGHT <= 160) {
            y--;//menu buttons fix
        }
        sprIcons.setFrame(iFrame);
        sprIcons.setPosition(x, y);
        sprIcons.paint(g);
    }

    public void paintRightButton(Graphics g, int iFrame) {
        int x = rectControls[1].getCenterX() - (sprIcons.getWidth() >> 1);
        int y = rectControls[0].getCenterY() - (sprIcons.getHeight() >> 1);
        if (MainCanvas.HEIGHT <= 160) {
            y--;//menu buttons fix
        }
        sprIcons.setFrame(iFrame);
        sprIcons.setPosition(x, y);
        sprIcons.paint(g);
    }

    /**
     * Draws one button per rectangle with its label centred; the item at iSelectedItem uses the
     * pressed art while bPressed is true. rect and items must have the same length, as initMenu
     * builds them.
     */
    public void paintMenu(Graphics g, Rectangle[] rect, String[] items) {
        for (int i = 0; i < rect.length; i++) {
            if (i == iSelectedItem && bPressed) {
                paintButton(g, rect[i], 1);
            } else {
                paintButton(g, rect[i], 0);
            }

            int iStringWidth = fontMain.stringWidth(items[i].toCharArray());

            fontMain.drawString(g, items[i].toCharArray(), rect[i].getCenterX() - (iStringWidth >> 1), rect[i].getCenterY() - (fontMain.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
        }
    }

    public void paintInstructions(Graphics g) {
        paintDialog(g, rectDialog);
        if (!bWorking) {
            paintInstructionsText(g);
        }
    }

    /**
     * Scrolls the prepared instructions inside the dialog: an arrow appears at each end that still
     * hides text, drawing is clipped to the band between the arrows, and only lines within one
     * line height of that band are drawn. Each line's y is its row times the font height, moved up
     * by iInstructionsShiftY.
     */
    public void paintInstructionsText(Graphics g) {
        // The text band sits two arrow heights inside the dialog at top and bottom; the arrows sit
        // in that margin.
        int iTextYUp = rectDialog.y + (sprArrows.getHeight() << 1);
        int iTextYDown = rectDialog.getBottom() - (sprArrows.getHeight() << 1);

        if (iInstructionsShiftY > 0) {
            sprArrows.setFrame(0);
            sprArrows.setPosition(rectArrows[0].x, rectArrows[0].y);
            sprArrows.paint(g);
        }
        if (iInstructionsShiftY < iInstructionsMaxShiftY) {
            sprArrows.setFrame(1);
            sprArrows.setPosition(rectArrows[1].x, rectArrows[1].y);
            sprArrows.paint(g);
        }

        g.setClip(0, iTextYUp, MainCanvas.WIDTH, iTextYDown - iTextYUp);

        int iTextSpaceHeight = rectDialog.height - (sprArrows.getHeight() << 1);

        int iLines = prepText.getTextHeight() / fontMain.getHeight();//number of lines

        for (int i = 0; i < iLines; i++) {
            int iY = (fontMain.getHeight() * i) + iTextYUp - iInstructionsShiftY;
            // Lines more than a line height outside the band are skipped; lines partly outside are
            // cut by the clip.
            if ((iY > (rectDialog.getCenterY() - (iTextSpaceHeight >> 1) - fontMain.getHeight())) && ((iY + fontMain.getHeight()) < (rectDialog.getCenterY() + (iTextSpaceHeight >> 1) + fontMain.getHeight()))) {
                fontMain.drawString(g, prepText.getText(i).toCharArray(), MainCanvas.WIDTH >> 1, iY, Graphics.TOP | Graphics.HCENTER);
            }
        }
        // Clip goes back to the full screen so later drawing is not cut.
        g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
    }

    /**
     * Centres the logo and two text lines as one block inside the dialog, shrinking the block to
     * at most 31/32 of the dialog height; the name and version come from the application
     * properties.
     */
    public void paintAbout(Graphics g) {
        paintDialog(g, rectDialog);

        // Block height: logo, two text lines and half a line of spacing.
        int iHeight = imgLogo.getHeight() + (fontMain.getHeight() << 1) + (fontMain.getHeight() >> 1);
        if (iHeight > (rectDialog.height - (rectDialog.height >> 5))) {
            iHeight = rectDialog.height - (rectDialog.height >> 5);
        }

        int pomY = rectDialog.getCenterY() - (iHeight >> 1);
        g.drawImage(imgLogo, (MainCanvas.WIDTH >> 1) - (imgLogo.getWidth() >> 1), pomY, Graphics.TOP | Graphics.LEFT);

        // The text lines sit at the bottom of the block: the name two lines above its bottom, the
        // version one line above.
        pomY = rectDialog.getCenterY() + (iHeight >> 1) - (fontMain.getHeight() << 1);
        String s = X.singleton.getAppProperty("MIDlet-Name").toUpperCase();
        int iStringWidth = fontMain.stringWidth(s.toCharArray());
        fontMain.drawString(g, s.toCharArray(), (MainCanvas.WIDTH >> 1) - (iStringWidth >> 1), pomY, Graphics.TOP | Graphics.LEFT);

        pomY += fontMain.getHeight();
        s = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_VERSION) + " " + X.singleton.getAppProperty("MIDlet-Version").toUpperCase();
        iStringWidth = fontMain.stringWidth(s.toCharArray());
        fontMain.drawString(g, s.toCharArray(), (MainCanvas.WIDTH >> 1) - (iStringWidth >> 1), pomY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Each row shows its level label and 3 + index tiles, the number generateUpNext drops per turn
     * at that level. Label and tile columns are placed from the widest case, the label for level
     * TOTAL_LEVELS + 1 and six tiles, so every row lines up. Rows above Profile.iHighestLevel are
     * drawn inactive with empty tiles and a lock.
     */
    public void paintSelectLevel(Graphics g) {
        String str = sLevel + " " + (TOTAL_LEVELS + 1);
        int iStringWidth = fontMain.stringWidth(str.toCharArray());

        int iTilesWidth = (sprNextTiles.getWidth() * (TOTAL_LEVELS + 2)) + (iSpace * (TOTAL_LEVELS + 1));

        int iTotalWidth = iStringWidth + iTilesWidth + (iGeneralShiftX << 1);

        int iX1 = rectSelectLevel[0].getCenterX() - (iTotalWidth >> 1);

        int iX2 = rectSelectLevel[0].getCenterX() + (iTotalWidth >> 1) - iTilesWidth;

        // Fixed colour pattern for the decorative tiles; row i uses the first 3 + i entries.
        byte[] iTilesColors = new byte[TOTAL_LEVELS + 2];
        iTilesColors[0] = BOX_TYPE_2;
        iTilesColors[1] = BOX_TYPE_1;
        iTilesColors[2] = BOX_TYPE_5;
        iTilesColors[3] = BOX_TYPE_4;
        iTilesColors[4] = BOX_TYPE_3;
        iTilesColors[5] = BOX_TYPE_2;

        int iMinTilesCount = TOTAL_LEVELS - 1;

        for (int i = 0; i < rectSelectLevel.length; i++) {
            // A row above the highest unlocked level counts as locked, so row 0 is always open.
            if (i > Profile.iHighestLevel) {
                paintButton(g, rectSelectLevel[i], 2);
            } else if (i == iSelectedItem && bPressed) {
                paintButton(g, rectSelectLevel[i], 1);
            } else {
                paintButton(g, rectSelectLevel[i], 0);
            }

            str = sLevel + " " + (i + 1);
            fontMain.drawString(g, str.toCharArray(), iX1, rectSelectLevel[i].getCenterY() - (fontMain.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);

            for (int j = 0; j < (iMinTilesCount + i); j++) {
                if (i > Profile.iHighestLevel) {
                    sprNextTiles.setFrame(BOX_EMPTY);
                } else {
                    sprNextTiles.setFrame(iTilesColors[j]);
                }
                sprNextTiles.setPosition((sprNextTiles.getWidth() + iSpace) * j + iX2, rectSelectLevel[i].getCenterY() - (sprNextTiles.getHeight() >> 1));
                sprNextTiles.paint(g);
            }

            if (i > Profile.iHighestLevel) {
                // The lock hangs three quarters of its width past the button's right edge.
                g.drawImage(imgLock, rectSelectLevel[i].getRight() - (imgLock.getWidth() >> 2), rectSelectLevel[i].getCenterY() - (imgLock.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Draws a one-row nine-slice button: frame 0 left cap, frame 1 repeated middle, frame 2 right
     * cap, with one extra middle placed right before the right cap to fill any gap the whole-piece
     * count leaves. Example with 10 px pieces and a right edge at x + 105: eight middles from x +
     * 10 to x + 80, the filler at x + 85 and the cap at x + 95. iType 0, 1 and 2 pick normal,
     * pressed and inactive art; frame and position are set on a new Sprite built from the shared
     * one.
     */
    public void paintButton(Graphics g, Rectangle rect, int iType) {
        Sprite sprNewButton = null;
        switch (iType) {
            case 0:
                sprNewButton = new Sprite(sprMenuBtn);
                break;
            case 1:
                sprNewButton = new Sprite(sprMenuBtnSelected);
                break;
            case 2:
                sprNewButton = new Sprite(sprMenuBtnInactive);
                break;
        }
        if (sprNewButton != null) {
            int iCount = (rect.width - (sprNewButton.getWidth() << 1)) / sprNewButton.getWidth();

            int iX = rect.x;
            int iY = rect.y;

            sprNewButton.setFrame(0);
            sprNewButton.setPosition(iX, iY);
            sprNewButton.paint(g);

            sprNewButton.setFrame(1);
            for (int i = 0; i < iCount; i++) {
                iX += sprNewButton.getWidth();
                sprNewButton.setPosition(iX, iY);
                sprNewButton.paint(g);
            }

            iX = rect.getRight() - (sprNewButton.getWidth() << 1);
            // On a button narrower than two pieces the filler is skipped.
            if (iX > rect.x) {
                sprNewButton.setPosition(iX, iY);
                sprNewButton.paint(g);
            }

            iX += sprNewButton.getWidth();
            sprNewButton.setFrame(2);
            sprNewButton.setPosition(iX, iY);
            sprNewButton.paint(g);
        }
    }

    /**
     * Centres the prepared question line by line inside rectMenuLabel; setMenuLabel must have run
     * for the current question, since it fills prepText and sizes the label.
     */
    public void paintMenuLabel(Graphics g) {
        paintDialog(g, rectMenuLabel);
        int iTextHeight = prepText.getTextHeight();
        // Number of wrapped lines; the whole block is centred on the label's middle.
        int iLines = iTextHeight / fontMain.getHeight();
        String[] sLines = new String[iLines];

        for (int i = 0; i < sLines.length; i++) {
            sLines[i] = prepText.getText(i);
            int iStringWidth = fontMain.stringWidth(sLines[i].toCharArray());
            fontMain.drawString(g, sLines[i].toCharArray(), rectMenuLabel.getCenterX() - (iStringWidth >> 1), (rectMenuLabel.getCenterY() - (iTextHeight >> 1)) + (fontMain.getHeight() * i), Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Paints the top level and next labels, the bottom score and multiplier labels and the bonus
     * buttons; the score label holds a left-aligned score and a right-aligned best.
     */
    public void paintGameLabels(Graphics g) {
        //level label
        paintLabelDialog(g, rectGameLabel[0]);
        String s = sLevel + " " + (iLevel + 1);
        fontMain.drawString(g, s.toCharArray(), rectGameLabel[0].x + iGeneralShiftX, rectGameLabel[0].getCenterY() - (fontMain.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
        paintLevelProgress(g);
        //up next label
        paintLabelDialog(g, rectGameLabel[1]);
        s = sNext + ":";
        fontMain.drawString(g, s.toCharArray(), rectGameLabel[1].x + iGeneralShiftX, rectGameLabel[1].getCenterY() - (fontMain.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
        paintUpNext(g);
        //score label
        paintLabelDialog(g, rectGameLabel[2]);
        if (bShort) {
            s = sScoreShort + ": " + iScore;
        } else {
            s = sScore + ": " + iScore;
        }
        // Score text starts two paddings in; landscape screens move it further in by an eighth of
        // the label, portrait screens 480 px or wider move it half a padding out, and the best
        // text mirrors this from the right.
        int iPomX = rectGameLabel[2].x + (iGeneralShiftX << 1);
        if (MainCanvas.WIDTH > MainCanvas.HEIGHT) {
            iPomX += (rectGameLabel[2].width >> 3);
        } else {
            if (MainCanvas.WIDTH >= 480) {
                iPomX -= (iGeneralShiftX >> 1);
            }
        }
        fontMain.drawString(g, s.toCharArray(), iPomX, rectGameLabel[2].getCenterY() - (fontMain.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
        if (bShort) {
            s = sBestShort + ": " + Profile.iBestScore;
        } else {
            s = sBest + ": " + Profile.iBestScore;
        }
        iPomX = rectGameLabel[2].getRight() - (iGeneralShiftX << 1);
        if (MainCanvas.WIDTH > MainCanvas.HEIGHT) {
            iPomX -= (rectGameLabel[2].width >> 3);
        } else {
            if (MainCanvas.WIDTH >= 480) {
                iPomX += (iGeneralShiftX >> 1);
            }
        }
        fontMain.drawString(g, s.toCharArray(), iPomX, rectGameLabel[2].getCenterY() - (fontMain.getHeight() >> 1), Graphics.TOP | Graphics.RIGHT);

        //multiplier label
        if (iSubscreen != GAME_OVER) {
            // The multiplier label is hidden on the result screen.
            paintLabelDialog(g, rectGameLabel[3]);
            s = iCombos + "X";
            int iStringWidth = fontMain.stringWidth(s.toCharArray());
            fontMain.drawString(g, s.toCharArray(), rectGameLabel[3].getCenterX() + (iGeneralShiftX >> 1) - (iStringWidth >> 1) + 1, rectGameLabel[3].getCenterY() - (fontMain.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
        }

        paintBonusButtons(g);
    }

    /**
     * The cheat icon shows selected while armed, normal while any remain and inactive at zero; the
     * undo icon is active only when the last move can be undone and undos remain. Each count sits
     * on a badge centred on its icon's bottom-right corner.
     */
    public void paintBonusButtons(Graphics g) {
        if (bCheatsActive) {
            sprBonusIcons.setFrame(BONUS_CHEAT_SELECTED);
        } else if (!bCheatsActive && iCheats > 0) {
            sprBonusIcons.setFrame(BONUS_CHEAT);
        } else {
            sprBonusIcons.setFrame(BONUS_CHEAT_INACTIVE);
        }
        sprBonusIcons.setPosition(rectBonusButtons[0].x, rectBonusButtons[0].y);
        sprBonusIcons.paint(g);
        g.drawImage(imgBgBonusNumber, rectBonusButtons[0].getRight() - (imgBgBonusNumber.getWidth() >> 1), rectBonusButtons[0].getBottom() - (imgBgBonusNumber.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
        String s = iCheats + "";
        int iStringWidth = fontNumbers.stringWidth(s.toCharArray());
        fontNumbers.drawString(g, s.toCharArray(), rectBonusButtons[0].getRight() - (iStringWidth >> 1) + 1, rectBonusButtons[0].getBottom() - (fontNumbers.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);

        if (!bUndoUsed && iUndo > 0) {
            sprBonusIcons.setFrame(BONUS_UNDO);
        } else {
            sprBonusIcons.setFrame(BONUS_UNDO_INACTIVE);
        }
        sprBonusIcons.setPosition(rectBonusButtons[1].x, rectBonusButtons[1].y);
        sprBonusIcons.paint(g);
        g.drawImage(imgBgBonusNumber, rectBonusButtons[1].getRight() - (imgBgBonusNumber.getWidth() >> 1), rectBonusButtons[1].getBottom() - (imgBgBonusNumber.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
        s = iUndo + "";
        iStringWidth = fontNumbers.stringWidth(s.toCharArray());
        fontNumbers.drawString(g, s.toCharArray(), rectBonusButtons[1].getRight() - (iStringWidth >> 1) + 1, rectBonusButtons[1].getBottom() - (fontNumbers.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
    }

    public void paintLabelDialog(Graphics g, Rectangle rect) {
        // Number of whole middle pieces between the two caps; the layout is the same as
        // paintButton, on the label sprite.
        int iCount = (rect.width - (sprLabelDialog.getWidth() << 1)) / sprLabelDialog.getWidth();

        int iX = rect.x;
        int iY = rect.y;

        sprLabelDialog.setFrame(0);
        sprLabelDialog.setPosition(iX, iY);
        sprLabelDialog.paint(g);

        sprLabelDialog.setFrame(1);
        for (int i = 0; i < iCount; i++) {
            iX += sprLabelDialog.getWidth();
            sprLabelDialog.setPosition(iX, iY);
            sprLabelDialog.paint(g);
        }

        iX = rect.getRight() - (sprLabelDialog.getWidth() << 1);
        if (iX > rect.x) {
            sprLabelDialog.setPosition(iX, iY);
            sprLabelDialog.paint(g);
        }

        iX += sprLabelDialog.getWidth();
        sprLabelDialog.setFrame(2);
        sprLabelDialog.setPosition(iX, iY);
        sprLabelDialog.paint(g);
    }

    /**
     * Shows each preview slot, falling back to upNextPrepared where upNext is empty; hidden while
     * tiles drop and on the result screen.
     */
    public void paintUpNext(Graphics g) {
        if (iScreen == SCREEN_GAME && (iSubscreen != GAME_ADD_BOXES && iSubscreen != GAME_OVER)) {
            for (int i = 0; i < upNext.length; i++) {
                if (upNext[i] != BOX_TYPE_NONE || upNextPrepared[i] != BOX_TYPE_NONE) {
                    int type;
                    if (upNext[i] != BOX_TYPE_NONE) {
                        type = upNext[i];
                    } else {
                        type = upNextPrepared[i];
                    }
                    sprNextTiles.setFrame(type);
                    sprNextTiles.setPosition(rectUpNext[i].x, rectUpNext[i].y);
                    sprNextTiles.paint(g);
                }
            }
        }
    }

    /**
     * Fills the bar in proportion to cleared lines: one unit is the bar's free width divided by
     * 40, the two end caps are always shown, and a clip cuts pieces drawn past the filled width.
     * Example: a 210 px bar with 10 px caps gives 4 px units, so 15 cleared lines (25 left) draw
     * 20 + 60 = 80 px.
     */
    public void paintLevelProgress(Graphics g) {
        int iMinWidth = sprLevelProgress.getWidth() << 1;
        int iWidth = (rectLevelProgress.width - iMinWidth) / LINES_TO_NEXT_LEVEL;

        int iLevelProgressWidth = iMinWidth + ((LINES_TO_NEXT_LEVEL - iLinesToNextLevel) * iWidth);

        int iCount = (iLevelProgressWidth - (sprLevelProgress.getWidth() << 1)) / sprLevelProgress.getWidth();

        // The clip limits drawing to the filled part; the right cap is drawn at the filled width.
        g.setClip(rectLevelProgress.x, 0, iLevelProgressWidth, MainCanvas.HEIGHT);

        int iX = rectLevelProgress.x;
        int iY = rectLevelProgress.y;

        sprLevelProgress.setFrame(0);
        sprLevelProgress.setPosition(iX, iY);
        sprLevelProgress.paint(g);

        sprLevelProgress.setFrame(1);
        for (int i = 0; i < iCount; i++) {
            iX += sprLevelProgress.getWidth();
            sprLevelProgress.setPosition(iX, iY);
            sprLevelProgress.paint(g);
        }

        iX = rectLevelProgress.x + iLevelProgressWidth - (sprLevelProgress.getWidth() << 1);
        if (iX > rectLevelProgress.x) {
            sprLevelProgress.setPosition(iX, iY);
            sprLevelProgress.paint(g);
        }

        iX += sprLevelProgress.getWidth();
        sprLevelProgress.setFrame(2);
        sprLevelProgress.setPosition(iX, iY);
        sprLevelProgress.paint(g);

        g.setClip(0, 0, MainCanvas.WIDTH, MainCanvas.HEIGHT);
    }

    /**
     * Paints the board in layers: cell backgrounds, resting and animated tiles, the planned path
     * in the selected colour, the selected tile on top, then target and animation markers.
     */
    public void paintField(Graphics g) {
        //empty boxes
        for (int i = 0; i < boxes.length; i++) {
            // Only empty cells can show the unavailable background; occupied cells always get the
            // normal one.
            if (boxes[i].bEmpty && !boxes[i].bAvailable) {
                g.drawImage(imgTileUnavailable, rectBoxes[i].getCenterX() - (imgTileUnavailable.getWidth() >> 1), rectBoxes[i].getCenterY() - (imgTileUnavailable.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(imgTile, rectBoxes[i].getCenterX() - (imgTile.getWidth() >> 1), rectBoxes[i].getCenterY() - (imgTile.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
            }
        }

        //check for complete or start movement
        for (int i = 0; i < boxes.length; i++) {
            if (!boxes[i].bEmpty && boxes[i].iStep > 0) {
                // During clear stage 1 animated tiles use sprTiles2, the same art as a selected
                // tile.
                if (iClearStep != 1) {
                    sprTiles.setFrame(boxes[i].iType);
                    sprTiles.setPosition(rectBoxes[i].getCenterX() - (sprTiles.getWidth() >> 1), rectBoxes[i].getCenterY() - (sprTiles.getHeight() >> 1));
                    sprTiles.paint(g);
                } else {
                    sprTiles2.setFrame(boxes[i].iType);
                    sprTiles2.setPosition(rectBoxes[i].getCenterX() - (sprTiles2.getWidth() >> 1), rectBoxes[i].getCenterY() - (sprTiles2.getHeight() >> 1));
                    sprTiles2.paint(g);
                }
            } else {
                // The selected tile is skipped here and drawn later above the path.
                if (!boxes[i].bEmpty && !boxes[i].bSelected) {
                    sprTiles.setFrame(boxes[i].iType);
                    sprTiles.setPosition(rectBoxes[i].getCenterX() - (sprTiles.getWidth() >> 1), rectBoxes[i].getCenterY() - (sprTiles.getHeight() >> 1));
                    sprTiles.paint(g);
                }
            }
        }

        // Path cells show the preview-size tile in the selected tile's colour.
        if (iSelectedBox != -1) {
            //trace
            for (int i = 0; i < boxes.length; i++) {
                if (boxes[i].bTrace) {
                    sprNextTiles.setFrame(boxes[iSelectedBox].iType);
                    sprNextTiles.setPosition(rectBoxes[i].getCenterX() - (sprNextTiles.getWidth() >> 1), rectBoxes[i].getCenterY() - (sprNextTiles.getHeight() >> 1));
                    sprNextTiles.paint(g);
                }
            }
        }

        for (int i = 0; i < boxes.length; i++) {
            if (!boxes[i].bEmpty && boxes[i].bSelected) {
                sprTiles2.setFrame(boxes[i].iType);
                sprTiles2.setPosition(rectBoxes[i].getCenterX() - (sprTiles2.getWidth() >> 1), rectBoxes[i].getCenterY() - (sprTiles2.getHeight() >> 1));
                sprTiles2.paint(g);
            }
        }

        //selectors
        for (int i = 0; i < boxes.length; i++) {
            // A reachable target gets a marker in the selected tile's colour and a blocked target
            // the BOX_EMPTY marker; animated tiles outside clear stage 1 and outside the drop
            // phase get a marker in their own colour.
            if (boxes[i].bEmpty && boxes[i].bDestination) {
                if (iSelectedBox != -1) {
                    sprSelector.setFrame(boxes[iSelectedBox].iType);
                    sprSelector.setPosition(rectBoxes[i].getCenterX() - (sprSelector.getWidth() >> 1), rectBoxes[i].getCenterY() - (sprSelector.getHeight() >> 1));
                    sprSelector.paint(g);
                }
            } else if (boxes[i].bDestination2) {
                if (iSelectedBox != -1) {
                    sprSelector.setFrame(BOX_EMPTY);
                    sprSelector.setPosition(rectBoxes[i].getCenterX() - (sprSelector.getWidth() >> 1), rectBoxes[i].getCenterY() - (sprSelector.getHeight() >> 1));
                    sprSelector.paint(g);
                }
            } else if (!boxes[i].bEmpty && boxes[i].iStep > 0 && iClearStep != 1 && iSubscreen != GAME_ADD_BOXES) {
                sprSelector.setFrame(boxes[i].iType);
                sprSelector.setPosition(rectBoxes[i].getCenterX() - (sprSelector.getWidth() >> 1), rectBoxes[i].getCenterY() - (sprSelector.getHeight() >> 1));
                sprSelector.paint(g);
            }
        }
    }

    /**
     * Tiles the shadow image over the whole screen; one extra column and row cover any remainder.
     */
    public void paintShadow(Graphics g) {
        if (imgShadow != null) {
            int iCountX = ((MainCanvas.WIDTH / imgShadow.getWidth()) + 1);
            int iCountY = ((MainCanvas.HEIGHT / imgShadow.getHeight()) + 1);

            for (int i = 0; i < iCountX; i++) {
                for (int j = 0; j < iCountY; j++) {
                    g.drawImage(imgShadow, i * imgShadow.getWidth(), j * imgShadow.getHeight(), Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Reveals the result dialog in the order of iResultIntroStep: dialog and medal at 1, the
     * game-over line at 2, the score at 3 and the best at 4. The content block is the medal plus
     * three and a half lines, centred in the dialog, with the text lines ending at its bottom.
     */
    public void paintResultTable(Graphics g) {
        if (iResultIntroStep >= 1) {
            paintDialog(g, rectDialog);

            int iHeight = imgMedalEmpty.getHeight() + (fontMain.getHeight() * 3) + (fontMain.getHeight() >> 1);// texts lines
            int iY = rectDialog.getCenterY() - (iHeight >> 1);

            // Medal 0 shows the empty medal image; 1 to 3 animate their sprite with iMedalFrame.
            switch (iShowedMedal) {
                case 0:
                    g.drawImage(imgMedalEmpty, (MainCanvas.WIDTH >> 1) - (imgMedalEmpty.getWidth() >> 1), iY, Graphics.TOP | Graphics.LEFT);
                    break;
                case 1:
                    sprMedalBronze.setFrame(iMedalFrame);
                    sprMedalBronze.setPosition((MainCanvas.WIDTH >> 1) - (sprMedalBronze.getWidth() >> 1), iY);
                    sprMedalBronze.paint(g);
                    break;
                case 2:
                    sprMedalSilver.setFrame(iMedalFrame);
                    sprMedalSilver.setPosition((MainCanvas.WIDTH >> 1) - (sprMedalSilver.getWidth() >> 1), iY);
                    sprMedalSilver.paint(g);
                    break;
                case 3:
                    sprMedalGold.setFrame(iMedalFrame);
                    sprMedalGold.setPosition((MainCanvas.WIDTH >> 1) - (sprMedalGold.getWidth() >> 1), iY);
                    sprMedalGold.paint(g);
                    break;
            }

            if (iResultIntroStep >= 2) {
                iY = rectDialog.getCenterY() + (iHeight >> 1) - (fontMain.getHeight() * 3);
                int iStringWidth = fontMain.stringWidth(sGameOver.toCharArray());
                fontMain.drawString(g, sGameOver.toCharArray(), (MainCanvas.WIDTH >> 1) - (iStringWidth >> 1), iY, Graphics.TOP | Graphics.LEFT);
                if (iResultIntroStep >= 3) {
                    iY += fontMain.getHeight();
                    String s = sScore + ": " + iShowedScore;
                    iStringWidth = fontMain.stringWidth(s.toCharArray());
                    fontMain.drawString(g, s.toCharArray(), (MainCanvas.WIDTH >> 1) - (iStringWidth >> 1), iY, Graphics.TOP | Graphics.LEFT);
                    if (iResultIntroStep >= 4) {
                        iY += fontMain.getHeight();
                        s = sBest + ": " + iShowedHighScore;
                        iStringWidth = fontMain.stringWidth(s.toCharArray());
                        fontMain.drawString(g, s.toCharArray(), (MainCanvas.WIDTH >> 1) - (iStringWidth >> 1), iY, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
    }

    /**
     * Nine-slice dialog: frames 0-2 form the top row, 3-5 the middle rows and 6-8 the bottom row.
     * Middle rows repeat iCountY times below the top, then one more middle row is aligned to the
     * bottom to close any gap, then the bottom row follows; each row uses the same filler piece as
     * paintButton.
     */
    public void paintDialog(Graphics g, Rectangle rect) {
        int iCountX = (rect.width - (sprDialog.getWidth() << 1)) / sprDialog.getWidth();
        // Whole middle pieces across and down between the corner pieces.
        int iCountY = (rect.height - (sprDialog.getHeight() << 1)) / sprDialog.getHeight();

        int iX = rect.x;
        int iY = rect.y;

        sprDialog.setFrame(0);
        sprDialog.setPosition(iX, iY);
        sprDialog.paint(g);
        sprDialog.setFrame(1);
        for (int i = 0; i < iCountX; i++) {
            iX += sprDialog.getWidth();
            sprDialog.setPosition(iX, iY);
            sprDialog.paint(g);
        }
        iX = rect.getRight() - (sprDialog.getWidth() << 1);
        if (iX > rect.x) {
            sprDialog.setPosition(iX, iY);
            sprDialog.paint(g);
        }
        iX += sprDialog.getWidth();
        sprDialog.setFrame(2);
        sprDialog.setPosition(iX, iY);
        sprDialog.paint(g);

        for (int j = 0; j < iCountY; j++) {
            iX = rect.x;
            iY += sprDialog.getHeight();
            sprDialog.setFrame(3);
            sprDialog.setPosition(iX, iY);
            sprDialog.paint(g);
            sprDialog.setFrame(4);
            for (int i = 0; i < iCountX; i++) {
                iX += sprDialog.getWidth();
                sprDialog.setPosition(iX, iY);
                sprDialog.paint(g);
            }
            iX = rect.getRight() - (sprDialog.getWidth() << 1);
            if (iX > rect.x) {
                sprDialog.setPosition(iX, iY);
                sprDialog.paint(g);
            }
            iX += sprDialog.getWidth();
            sprDialog.setFrame(5);
            sprDialog.setPosition(iX, iY);
            sprDialog.paint(g);
        }

        iX = rect.x;
        // Extra middle row placed flush above the bottom row, covering any remainder of the
        // height.
        iY = rect.getBottom() - (sprDialog.getHeight() << 1);
        sprDialog.setFrame(3);
        sprDialog.setPosition(iX, iY);
        sprDialog.paint(g);

        sprDialog.setFrame(4);
        for (int i = 0; i < iCountX; i++) {
            iX += sprDialog.getWidth();
            sprDialog.setPosition(iX, iY);
            sprDialog.paint(g);
        }
        iX = rect.getRight() - (sprDialog.getWidth() << 1);
        if (iX > rect.x) {
            sprDialog.setPosition(iX, iY);
            sprDialog.paint(g);
        }
        iX += sprDialog.getWidth();
        sprDialog.setFrame(5);
        sprDialog.setPosition(iX, iY);
        sprDialog.paint(g);

        // The bottom row sits one piece height above the rectangle's bottom.
        iX = rect.x;
        iY += sprDialog.getHeight();
        sprDialog.setFrame(6);
        sprDialog.setPosition(iX, iY);
        sprDialog.paint(g);

        sprDialog.setFrame(7);
        for (int i = 0; i < iCountX; i++) {
            iX += sprDialog.getWidth();
            sprDialog.setPosition(iX, iY);
            sprDialog.paint(g);
        }

        iX = rect.getRight() - (sprDialog.getWidth() << 1);
        if (iX > rect.x) {
            sprDialog.setPosition(iX, iY);
            sprDialog.paint(g);
        }
        iX += sprDialog.getWidth();
        sprDialog.setFrame(8);
        sprDialog.setPosition(iX, iY);
        sprDialog.paint(g);
    }

    public void keyPressed(int keyCode) {
    }

    /**
     * Maps one platform key code to back, ignored while a delayed transition is pending.
     */
    public void keyReleased(int keyCode) {
        if (keyCode == -7) {
            if (iNextScreenStep <= 0) {
                back();
            }
        }
    }

    /**
     * Routes a touch by screen and subscreen, ignored while a delayed transition is pending. List
     * buttons record iSelectedItem and set bPressed before confirm, so the button draws pressed
     * until release or until the transition fires. In the game screen the second switch reads
     * iSubscreen again after the first may have changed it.
     */
    public void pointerPressed(int x, int y) {
        if (iNextScreenStep <= 0) {
            switch (iScreen) {
                case SCREEN_INTRO:
                    switch (iSubscreen) {
                        case INTRO_SPLASH:
                            confirm();
                            break;
                        case INTRO_LOGO_INLOGIC:
                            confirm();
                            break;
                    }
                    break;

                case SCREEN_MENU:
                    switch (iSubscreen) {
                        case MENU_MAIN:
                            // A hit records the item and ends the handling.
                            for (int i = 0; i < rectMenu.length; i++) {
                                if (rectMenu[i].contains(x, y)) {
                                    iSelectedItem = i;
                                    bPressed = true;
                                    confirm();
                                    return;
                                }
                            }
                            if (rectControls[1].contains(x, y)) {
                                back();
                            }
                            break;

                        case MENU_SELECT_LEVEL:
                            for (int i = 0; i < rectSelectLevel.length; i++) {
                                if (rectSelectLevel[i].contains(x, y)) {
                                    // Locked levels only play the cancel sound.
                                    if (i <= Profile.iHighestLevel) {
                                        iSelectedItem = i;
                                        bPressed = true;
                                        confirm();
                                    } else {
                                        playSoundMenuCancel();
                                    }
                                    return;
                                }
                            }
                            if (rectControls[1].contains(x, y)) {
                                back();
                            }
                            break;

                        case MENU_SETTINGS:
                            for (int i = 0; i < rectSettings.length; i++) {
                                if (rectSettings[i].contains(x, y)) {
                                    iSelectedItem = i;
                                    bPressed = true;
                                    confirm();
                                    return;
                                }
                            }
                            if (rectControls[1].contains(x, y)) {
                                back();
                            }
                            break;

                        // Arrows step the text by one line; a press inside the dialog starts drag
                        // scrolling.
                        case MENU_INSTRUCTIONS:
                            if (rectControls[1].contains(x, y)) {
                                back();
                            } else if (rectArrows[0].contains(x, y)) {
                                shiftTextDown();
                            } else if (rectArrows[1].contains(x, y)) {
                                shiftTextUp();
                            } else if (isPressedInstructionsText(x, y)) {
                                bDragInstructions = true;
                            }
                            break;

                        case MENU_ABOUT:
                            if (rectControls[1].contains(x, y)) {
                                back();
                            }
                            break;

                        case MENU_QUIT:
                        case MENU_RESET:
                        case MENU_LOSE_SAVED_GAME:
                        case MENU_MORE_GAMES:
                            // Yes and no are tested separately; the two rectangles sit at opposite
                            // corners.
                            if (rectControls[0].contains(x, y)) {
                                confirm();
                            }
                            if (rectControls[1].contains(x, y)) {
                                back();
                            }
                            break;
                    }
                    break;

                case SCREEN_GAME:
                    switch (iSubscreen) {
                        case GAME_READY:
                        case GAME_ADD_BOXES:
                        case GAME_MAIN:
                        case GAME_CLEAR_LINE:
                        case GAME_UNDO:
                        case GAME_PAUSE:
                            // The right corner button pauses play or, on the pause list, leaves
                            // it.
                            if (rectControls[1].contains(x, y)) {
                                back();
                            }
                            break;

                        case GAME_OVER:
                            // initMenu rebuilds the menus so the deleted saved game no longer
                            // shows Continue before confirm moves to level select.
                            if (iResultStep >= 4 && rectControls[0].contains(x, y)) {
                                initMenu();
                                confirm();
                            }
                            break;

                        case GAME_PAUSE_INSTRUCTIONS:
                            if (rectControls[1].contains(x, y)) {
                                back();
                                return;
                            } else if (rectArrows[0].contains(x, y)) {
                                shiftTextDown();
                                return;
                            } else if (rectArrows[1].contains(x, y)) {
                                shiftTextUp();
                                return;
                            } else if (isPressedInstructionsText(x, y)) {
                                bDragInstructions = true;
                            }
                            break;

                        case GAME_PAUSE_QUIT_TO_MENU:
                            if (rectControls[0].contains(x, y)) {
                                confirm();
                            }
                            if (rectControls[1].contains(x, y)) {
                                back();
                            }
                            break;
                    }
                    switch (iSubscreen) {
                        case GAME_MAIN:
                            // Board cells are tested before the bonus buttons; the first hit ends
                            // the handling.
                            for (int i = 0; i < rectBoxes.length; i++) {
                                if (rectBoxes[i].contains(x, y)) {
                                    selectBox(i);
                                    return;
                                }
                            }

                            for (int i = 0; i < rectBonusButtons.length; i++) {
                                if (rectBonusButtons[i].contains(x, y)) {
                                    selectIcon(i);
                                    return;
                                }
                            }
                            break;

                        case GAME_PAUSE:
                            for (int i = 0; i < rectPauseMenu.length; i++) {
                                if (rectPauseMenu[i].contains(x, y)) {
                                    iSelectedItem = i;
                                    bPressed = true;
                                    confirm();
                                    return;
                                }
                            }
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Scrolls one line towards the end of the text, clamped at the maximum; does nothing when the
     * text already fits.
     */
    public void shiftTextUp() {
        if (iInstructionsShiftY < iInstructionsMaxShiftY) {
            iInstructionsShiftY += fontMain.getHeight();
            if (iInstructionsShiftY > iInstructionsMaxShiftY) {
                iInstructionsShiftY = iInstructionsMaxShiftY;
            }
            playSoundGameAppearsTile();
        }
    }

    /**
     * Scrolls one line back towards the start, clamped at 0.
     */
    public void shiftTextDown() {
        if (iInstructionsShiftY > 0) {
            iInstructionsShiftY -= fontMain.getHeight();
            if (iInstructionsShiftY < 0) {
                iInstructionsShiftY = 0;
            }
            playSoundGameAppearsTile();
        }
    }

    /**
     * Acts on the selected item of the current subscreen. Most items start a delayed nextScreen;
     * questions first call setMenuLabel for their text; a sound toggle sets bChangeSound and
     * targets the same subscreen, so only the sound changes when the delay ends. On intro screens
     * it cuts the wait to one tick.
     */
    public void confirm() {
        switch (iScreen) {
            case SCREEN_INTRO:
                switch (iSubscreen) {
                    case INTRO_SPLASH:
                    case INTRO_LOGO_INLOGIC:
                        // Leaves one tick so update performs the change itself.
                        if (iIntroDelay > 1) {
                            iIntroDelay = 1;
                        }
                        break;
                }
                break;

            case SCREEN_MENU:
                playSoundMenuOk();
                switch (iSubscreen) {
                    case MENU_MAIN:
                        // The index sets differ with and without a saved game, because Continue
                        // shifts the list.
                        if (bSavedGame) {
                            switch (iSelectedItem) {
                                case ID_MENU_CONTINUE_2:
                                    nextScreen(SCREEN_GAME, GAME_READY, 0);
                                    break;

                                case ID_MENU_NEW_GAME_2:
                                    setMenuLabel(sLoseSavedGameQ);
                                    nextScreen(SCREEN_MENU, MENU_LOSE_SAVED_GAME);
                                    break;

                                case ID_INSTRUCTIONS_2:
                                    nextScreen(SCREEN_MENU, MENU_INSTRUCTIONS);
                                    break;

                                case ID_SETTINGS_2:
                                    nextScreen(SCREEN_MENU, MENU_SETTINGS, ID_SETTINGS_SOUNDS);
                                    break;

                                case ID_ABOUT_2:
                                    nextScreen(SCREEN_MENU, MENU_ABOUT);
                                    break;

                                case ID_MORE_GAMES_2:
                                    setMenuLabel(sMoreGamesQ);
                                    nextScreen(SCREEN_MENU, MENU_MORE_GAMES);
                                    break;
                            }
                        } else {
                            switch (iSelectedItem) {
                                case ID_MENU_NEW_GAME:
                                    nextScreen(SCREEN_MENU, MENU_SELECT_LEVEL, 0);
                                    break;

                                case ID_INSTRUCTIONS:
                                    nextScreen(SCREEN_MENU, MENU_INSTRUCTIONS);
                                    break;

                                case ID_SETTINGS:
                                    nextScreen(SCREEN_MENU, MENU_SETTINGS, ID_SETTINGS_SOUNDS);
                                    break;

                                case ID_ABOUT:
                                    nextScreen(SCREEN_MENU, MENU_ABOUT);
                                    break;

                                case ID_MORE_GAMES:
                                    setMenuLabel(sMoreGamesQ);
                                    nextScreen(SCREEN_MENU, MENU_MORE_GAMES);
                                    break;
                            }
                        }
                        break;

                    case MENU_SELECT_LEVEL:
                        // The chosen row index becomes the starting level; initGame then runs on
                        // GAME_READY.
                        iLevel = iSelectedItem;
                        nextScreen(SCREEN_GAME, GAME_READY, 0);
                        break;

                    case MENU_SETTINGS:
                        switch (iSelectedItem) {
                            case ID_SETTINGS_SOUNDS:
                                // The toggle is deferred to the end of the three-tick delay; the
                                // target stays the settings list.
                                bChangeSound = true;
                                nextScreen(SCREEN_MENU, MENU_SETTINGS);
                                break;

                            case ID_SETTINGS_RESET:
                                setMenuLabel(sResetQ);
                                nextScreen(SCREEN_MENU, MENU_RESET);
                                break;
                        }
                        break;

                    // Quits without a delay.
                    case MENU_QUIT:
                        quit();
                        break;

                    case MENU_RESET:
                        reset();
                        // After reset the settings list returns with the reset item highlighted.
                        nextScreen(SCREEN_MENU, MENU_SETTINGS, ID_SETTINGS_RESET);
                        break;

                    case MENU_LOSE_SAVED_GAME:
                        // Starting over discards the saved game, and initMenu rebuilds the shorter
                        // menu before level select.
                        SavedGame.delete();
                        bSavedGame = false;
                        initMenu();
                        nextScreen(SCREEN_MENU, MENU_SELECT_LEVEL, 0);
                        break;

                    case MENU_MORE_GAMES:
                        moreGames();
                        break;
                }
                break;

            case SCREEN_GAME:
                playSoundMenuOk();
                switch (iSubscreen) {
                    case GAME_OVER:
                        // Returns to level select with the level just played as the highlight
                        // index.
                        nextScreen(SCREEN_MENU, MENU_SELECT_LEVEL, iLevel);
                        break;

                    case GAME_PAUSE:
                        switch (iSelectedItem) {
                            case ID_PAUSE_SOUNDS:
                                bChangeSound = true;
                                nextScreen(SCREEN_GAME, GAME_PAUSE);
                                break;

                            case ID_PAUSE_INSTRUCTIONS:
                                nextScreen(SCREEN_GAME, GAME_PAUSE_INSTRUCTIONS);
                                break;

                            case ID_PAUSE_QUIT_TO_MENU:
                                setMenuLabel(sQuitToMenuQ);
                                nextScreen(SCREEN_GAME, GAME_PAUSE_QUIT_TO_MENU);
                                break;
                        }
                        break;

                    case GAME_PAUSE_QUIT_TO_MENU:
                        initMenu();
                        nextScreen(SCREEN_MENU, MENU_MAIN, 0);
                        break;
                }
                break;
        }
    }

    /**
     * Steps back one level of the menu tree, passing where given the index of the item that was
     * left so the parent list can highlight it. In play it pauses, and on a finished result table
     * it acts like yes.
     */
    public void back() {
        switch (iScreen) {
            case SCREEN_INTRO:
                switch (iSubscreen) {
                    case INTRO_SPLASH:
                    case INTRO_LOGO_INLOGIC:
                        if (iIntroDelay > 1) {
                            iIntroDelay = 1;
                        }
                        break;

                }
                break;

            case SCREEN_MENU:
                playSoundMenuCancel();
                switch (iSubscreen) {
                    case MENU_MAIN:
                        // Back on the main menu asks whether to quit.
                        setMenuLabel(sExitQ);
                        nextScreen(SCREEN_MENU, MENU_QUIT);
                        break;

                    case MENU_SELECT_LEVEL:
                        nextScreen(SCREEN_MENU, MENU_MAIN, 0);
                        break;

                    case MENU_SETTINGS:
                        if (bSavedGame) {
                            nextScreen(SCREEN_MENU, MENU_MAIN, ID_SETTINGS_2);
                        } else {
                            nextScreen(SCREEN_MENU, MENU_MAIN, ID_SETTINGS);
                        }
                        break;

                    case MENU_INSTRUCTIONS:
                        if (bSavedGame) {
                            nextScreen(SCREEN_MENU, MENU_MAIN, ID_INSTRUCTIONS_2);
                        } else {
                            nextScreen(SCREEN_MENU, MENU_MAIN, ID_INSTRUCTIONS);
                        }
                        break;

                    case MENU_ABOUT:
                        if (bSavedGame) {
                            nextScreen(SCREEN_MENU, MENU_MAIN, ID_ABOUT_2);
                        } else {
                            nextScreen(SCREEN_MENU, MENU_MAIN, ID_ABOUT);
                        }
                        break;

                    case MENU_QUIT:
                        nextScreen(SCREEN_MENU, MENU_MAIN);
                        break;

                    case MENU_RESET:
                        nextScreen(SCREEN_MENU, MENU_SETTINGS, ID_SETTINGS_RESET);
                        break;

                    case MENU_LOSE_SAVED_GAME:
                        nextScreen(SCREEN_MENU, MENU_MAIN, ID_MENU_NEW_GAME_2);
                        break;

                    case MENU_MORE_GAMES:
                        if (bSavedGame) {
                            nextScreen(SCREEN_MENU, MENU_MAIN, ID_MORE_GAMES_2);
                        } else {
                            nextScreen(SCREEN_MENU, MENU_MAIN, ID_MORE_GAMES);
                        }
                        break;
                }
                break;

            case SCREEN_GAME:
                playSoundMenuCancel();
                switch (iSubscreen) {
                    case GAME_READY:
                    case GAME_MAIN:
                    case GAME_ADD_BOXES:
                    case GAME_CLEAR_LINE:
                    case GAME_UNDO:
                        // Pausing also saves the game.
                        pause(true);
                        break;

                    case GAME_OVER:
                        // Back on the finished result table behaves like the yes button.
                        if (iResultStep >= 4) {
                            initMenu();
                            confirm();
                        }
                        break;

                    case GAME_PAUSE:
                        unpause();
                        break;

                    case GAME_PAUSE_INSTRUCTIONS:
                        nextScreen(SCREEN_GAME, GAME_PAUSE, ID_PAUSE_INSTRUCTIONS);
                        break;

                    case GAME_PAUSE_QUIT_TO_MENU:
                        nextScreen(SCREEN_GAME, GAME_PAUSE, ID_PAUSE_QUIT_TO_MENU);
                        break;
                }
                break;
        }
    }

    /**
     * Wraps a question to the label width minus a sixteenth and sets the label height to one line
     * more than the text. Example: two lines of a 20 px font give a 60 px label.
     */
    public void setMenuLabel(String str) {
        if (prepText == null) {
            prepText = new PreparedText(fontMain);
        }
        int iWidth = rectMenuLabel.width - (rectMenuLabel.width >> 4);
        prepText.prepareText(str, iWidth);
        int iHeight = prepText.getTextHeight();
        int iLines = iHeight / fontMain.getHeight();

        if (iLines < 1) {
            iLines = 1;
        }

        rectMenuLabel.height = (iLines + 1) * fontMain.getHeight();
    }

    /**
     * Builds the instructions text, wraps it to the dialog width minus a sixteenth, resets
     * scrolling, sets the maximum offset to the text height minus the visible band, and places the
     * two arrow touch areas just outside that band. Needs rectDialog from setRectDialog.
     */
    public void setInstructions() {
        bWorking = true;
        // The touch controls text always follows the instructions after a blank line.
        String s = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_INSTRUCTIONS_TEXT) + "\n\n" + Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_CONTROLS_TEXT_TOUCH);
        if (bShort) {
            s += "\n\n" + Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_ABBREVIATION_DESCRIPTION);
        }

        if (prepText == null) {
            prepText = new PreparedText(fontMain);
        }
        int iWidth = rectDialog.width - (rectDialog.width >> 4);
        prepText.prepareText(s, iWidth);

        int iTextYUp = rectDialog.y + (sprArrows.getHeight() << 1);
        int iTextYDown = rectDialog.getBottom() - (sprArrows.getHeight() << 1);
        int iTextHeight = iTextYDown - iTextYUp;

        iTextShiftY = 0;
        iInstructionsShiftY = 0;
        iInstructionsMaxShiftY = prepText.getTextHeight() - iTextHeight;

        int iX = (MainCanvas.WIDTH >> 1) - (sprArrows.getWidth() >> 1);
        // The top arrow sits one and a half arrow heights above the band, the bottom arrow half an
        // arrow height below it.
        int iY0 = iTextYUp - sprArrows.getHeight() - (sprArrows.getHeight() >> 1);
        int iY1 = iTextYDown + (sprArrows.getHeight() >> 1);
        rectArrows[0] = new Rectangle(iX, iY0, sprArrows.getWidth(), sprArrows.getHeight());
        rectArrows[1] = new Rectangle(iX, iY1, sprArrows.getWidth(), sprArrows.getHeight());

        bDragInstructions = false;

        bWorking = false;
    }

    /**
     * Applies pending scroll with momentum: each tick the offset moves by iTextShiftY and stops at
     * either end. While dragging the pending amount is used up at once; after release it shrinks
     * by HEIGHT / 64 each tick. Example on a 640 px screen: a pending 35 moves the text 35, 25, 15
     * and 5 px, 80 px in all.
     */
    public void updateInstructions() {
        if (iTextShiftY < 0) {
            if (iInstructionsShiftY > 0) {
                iInstructionsShiftY += iTextShiftY;
                if (iInstructionsShiftY <= 0) {
                    iInstructionsShiftY = 0;
                    iTextShiftY = 0;
                } else {
                    // While dragging the pending distance is consumed in one tick so the text
                    // follows the finger.
                    if (bDragInstructions) {
                        iTextShiftY = 0;
                    } else {
                        // After release the remainder shrinks towards 0 by HEIGHT / 64 each tick.
                        iTextShiftY += MainCanvas.HEIGHT >> 6;
                        if (iTextShiftY > 0) {
                            iTextShiftY = 0;
                        }
                    }
                }
            } else {
                // Already at the start, so pending upward scroll is dropped.
                iTextShiftY = 0;
            }
        }

        if (iTextShiftY > 0) {
            if (iInstructionsShiftY < iInstructionsMaxShiftY) {
                iInstructionsShiftY += iTextShiftY;
                if (iInstructionsShiftY >= iInstructionsMaxShiftY) {
                    iInstructionsShiftY = iInstructionsMaxShiftY;
                    iTextShiftY = 0;
                } else {
                    if (bDragInstructions) {
                        iTextShiftY = 0;
                    } else {
                        iTextShiftY -= MainCanvas.HEIGHT >> 6;
                        if (iTextShiftY < 0) {
                            iTextShiftY = 0;
                        }
                    }
                }
            } else {
                iTextShiftY = 0;
            }
        }
    }

    /**
     * Strict inside test, so a touch on the dialog's edge does not start a drag.
     */
    public boolean isPressedInstructionsText(int x, int y) {
        return (x > rectDialog.x && x < rectDialog.getRight() && y > rectDialog.y && y < rectDialog.getBottom());
    }

    /**
     * Opens the about screen immediately.
     */
    public void moreGames() {
        nextScreenNow(SCREEN_MENU, MENU_ABOUT);
    }

    public void quit() {
        X.quitApp();
    }

    public void soundOn() {
        Profile.bMusic = true;
        mainCanvas.soundManager.SetSoundOn(true);
    }

    public void soundOff() {
        Profile.bMusic = false;
        mainCanvas.soundManager.SetSoundOn(false);
    }

    /**
     * Flips and saves the music setting, restarting the menu track when turning on, and rewrites
     * the sound label of the list that owns the toggle: settings in the menu, the pause list
     * otherwise.
     */
    public void changeSound() {
        Profile.bMusic = !Profile.bMusic;
        Profile.save();

        if (Profile.bMusic) {
            soundOn();
            mainCanvas.soundManager.Stop();
            // The menu track is the one setNextScreen plays for both menus and the pause list.
            mainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
            playSoundMenuOk();
        } else {
            soundOff();
            mainCanvas.soundManager.Stop();
        }

        if (iScreen == SCREEN_MENU) {
            // The label text was built by initMenu before the change, so it is rewritten here.
            sSettingsItems[0] = sSounds + " " + (Profile.bMusic ? sOn : sOff);
        } else {
            sPauseItems[0] = sSounds + " " + (Profile.bMusic ? sOn : sOff);
        }
    }

    /**
     * Snapshots the game, settling any animation first, raises the highest unlocked level, and
     * shows the pause list. bMusic false, used on interruption, keeps menu music from starting.
     * Does nothing once the game has ended.
     */
    public void pause(boolean bMusic) {
        if (!bGameOver) {
            bPause = true;
            saveGame();
            // Reaching a level unlocks it even if the game is not finished.
            if (iLevel > Profile.iHighestLevel) {
                Profile.iHighestLevel = iLevel;
                if (Profile.iHighestLevel > TOTAL_LEVELS) {
                    Profile.iHighestLevel = TOTAL_LEVELS;
                }
                Profile.save();
            }
            nextScreenNow(SCREEN_GAME, GAME_PAUSE, 0, bMusic);
        }
    }

    /**
     * Leaves the pause list; a game that ended meanwhile goes to the result screen instead of
     * play.
     */
    public void unpause() {
        bPause = false;
        if (bGameOver) {
            gameOver();
        } else {
            nextScreenNow(SCREEN_GAME, GAME_MAIN);
        }
    }

    /**
     * Bonus button 0 toggles move-anywhere while cheats remain, and button 1 asks for an undo.
     */
    public void selectIcon(int id) {
        switch (id) {
            case 0:
                if (iCheats > 0) {
                    // The toggle does not spend a cheat; checkCompletedLines spends it when a move
                    // is made while armed.
                    bCheatsActive = !bCheatsActive;
                    playSoundGameClickMoveAnywhere();
                    // With a tile selected reachability is recalculated: armed makes every empty
                    // cell available, disarmed runs BFS again.
                    if (iSelectedBox != -1) {
                        checkUnavailableBoxes();
                    }
                }
                break;

            case 1:
                undo();
                break;
        }
    }

    /**
     * Allowed when undos remain and the last move has not been undone. It reverses the bookkeeping
     * at once: one combo step less, cheats adjusted by iCheatsUsed and capped at 99, and the
     * move's points subtracted. It then drops any selection and starts the GAME_UNDO animation,
     * which restores the board.
     */
    public void undo() {
        if (iUndo > 0) {
            if (!bUndoUsed) {
                playSoundGameUseUndo();
                if (iCombos > 0) {
                    iCombos--;
                }
                // A positive value refunds a spent cheat, a negative one takes back cheats the
                // move earned.
                if (iCheatsUsed != 0) {
                    iCheats += iCheatsUsed;
                    if (iCheats > 99) {
                        iCheats = 99;
                    }
                    iCheatsUsed = 0;
                }
                if (bCheatsActive) {
                    bCheatsActive = false;
                }
                if (iScoreAdded != 0) {
                    iScore -= iScoreAdded;
                    iScoreAdded = 0;
                }

                iUndo--;
                bUndoUsed = true;
                iUndoCounter = BASIC_DELAY;
                iUndoStep = 0;

                // Selection, target and path markers are dropped before the animation.
                if (iSelectedBox != -1) {
                    boxes[iSelectedBox].bSelected = false;
                    iSelectedBox = -1;
                    setAllBoxesAvailable();
                }
                if (iDestinationBox != -1) {
                    boxes[iDestinationBox].bDestination = false;
                    boxes[iDestinationBox].bDestination2 = false;
                    iDestinationBox = -1;
                }

                setNoTrace();
                nextScreenNow(SCREEN_GAME, GAME_UNDO);
            }
        }
    }

    /**
     * Tap logic: an occupied cell selects, deselects or switches the selected tile; an empty
     * reachable cell receives the selected tile; an empty unreachable cell is marked blocked, and
     * the release that follows drops the selection in pointerReleased.
     */
    public void selectBox(int id) {
        if (!boxes[id].bEmpty) {
            if (iSelectedBox == -1) {
                playSoundGameSelectTile();
                iSelectedBox = id;
                boxes[iSelectedBox].bSelected = true;
                checkUnavailableBoxes();
            } else if (iSelectedBox == id) {
                playSoundGameDeselectTile();
                boxes[iSelectedBox].bSelected = false;
                iSelectedBox = -1;
                setAllBoxesAvailable();
            } else {
                playSoundGameSelectTile();
                boxes[iSelectedBox].bSelected = false;
                iSelectedBox = id;
                boxes[iSelectedBox].bSelected = true;
                checkUnavailableBoxes();
            }
        } else {
            if (iSelectedBox != -1) {
                if (boxes[id].bAvailable) {
                    // Undo records are reset right before the move so they hold only its effects.
                    initBoxesCleared();
                    initBoxesUpNext();
                    iDestinationBox = id;
                    moveBox();
                    setAllBoxesAvailable();
                } else {
                    playSoundGameMoveCursorBlocked();
                    // The blocked target is marked; pointerReleased then deselects.
                    iDestinationBox = id;
                    boxes[iDestinationBox].bDestination2 = true;
                }
            } else {
                playSoundGameMoveCursorBlocked();
            }
        }
    }

    /**
     * Marks each empty cell reachable or not from the selected tile by BFS over the board; in
     * move-anywhere mode, or with no selection, every empty cell is made available.
     */
    public void checkUnavailableBoxes() {
        if (!bCheatsActive && iSelectedBox != -1) {
            // The BFS result is read by box index, and only empty cells take its value.
            boolean[] bAvailablePom = BFS.getAvailableBoxes(iSelectedBox, boxes);
            for (int i = 0; i < boxes.length; i++) {
                if (boxes[i].bEmpty) {
                    if (bAvailablePom[i]) {
                        boxes[i].bAvailable = true;
                    } else {
                        boxes[i].bAvailable = false;
                    }
                }
            }
        } else {
            setAllBoxesAvailable();
        }
    }

    public void setAllBoxesAvailable() {
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i].bEmpty) {
                if (!boxes[i].bAvailable) {
                    boxes[i].bAvailable = true;
                }
            }
        }
    }

    /**
     * Moves the selected tile's colour to the target cell and empties the source, keeping both ids
     * for undo, then checks lines with tile drops requested. Clearing bUndoUsed makes this move
     * undoable.
     */
    public void moveBox() {
        iBoxStepCounter = BASIC_DELAY;
        iStartMoveBoxId = iSelectedBox;
        iDestMoveBoxId = iDestinationBox;
        boxes[iDestinationBox].setType(boxes[iSelectedBox].iType);
        boxes[iSelectedBox].init();
        setNoTrace();
        iSelectedBox = -1;
        iDestinationBox = -1;
        // With drops requested, a move that clears nothing is followed by the preview tiles
        // dropping.
        checkCompletedLines(true, true);
        if (bUndoUsed) {
            bUndoUsed = false;
        }
    }

    /**
     * Scans 7 rows, 7 columns and the 7 diagonals in each direction that hold at least four cells,
     * letting evaluateLine mark runs of four or more in boxesCleared and sum their points. It then
     * settles cheats, score, level and sounds and picks the next subscreen: GAME_CLEAR_LINE when
     * something cleared, else GAME_ADD_BOXES when bGenerateUpNext is true, else GAME_MAIN. With
     * bNextScreen false the clear and main cases set iSubscreen directly without a transition, as
     * saveGame needs.
     */
    public void checkCompletedLines(boolean bGenerateUpNext, boolean bNextScreen) {
        iCompletedLines = 0;
        iPomScore = 0;
        // Holds the box ids of one line; slots past a short diagonal stay -1, which evaluateLine
        // treats as a gap.
        int[] iLine = new int[TOTAL_BOXES_LINE];

        //horizontal
        int pom;
        for (int i = 0; i < TOTAL_BOXES_LINE; i++) {
            for (int j = 0; j < TOTAL_BOXES_LINE; j++) {
                iLine[j] = -1;
                // Row i: x runs across while y stays fixed.
                pom = getBoxIdByCoords(j, i);
                if (pom != -1) {
                    iLine[j] = pom;
                } else {
                    System.out.println("ERROR");
                }
            }
            evaluateLine(iLine);
        }

        //vertical
        for (int i = 0; i < TOTAL_BOXES_LINE; i++) {
            for (int j = 0; j < TOTAL_BOXES_LINE; j++) {
                iLine[j] = -1;
                // Column i: x stays fixed while y runs down.
                pom = getBoxIdByCoords(i, j);
                if (pom != -1) {
                    iLine[j] = pom;
                } else {
                    System.out.println("ERROR");
                }
            }
            evaluateLine(iLine);
        }

        int pomX;
        int pomY;

        //inclined up to down (right)
        int pomStartX = 0;
        // Down-right diagonals start at (0,3), move up the left column to (0,0), then along the
        // top row to (3,0), giving lengths 4, 5, 6, 7, 6, 5, 4; each walk stops at the right or
        // bottom edge.
        int pomStartY = TOTAL_BOXES_LINE >> 1;

        for (int i = 0; i < TOTAL_BOXES_LINE; i++) {
            for (int j = 0; j < TOTAL_BOXES_LINE; j++) {
                iLine[j] = -1;
            }
            pomX = pomStartX;
            pomY = pomStartY;
            for (int j = 0; j < TOTAL_BOXES_LINE; j++) {
                pom = getBoxIdByCoords(pomX, pomY);
                if (pom != -1) {
                    iLine[j] = pom;
                } else {
                    System.out.println("ERROR");
                }
                if (pomX == TOTAL_BOXES_LINE - 1 || pomY == TOTAL_BOXES_LINE - 1) {
                    break;
                }
                pomX++;
                pomY++;
            }
            evaluateLine(iLine);
            if (pomStartY > 0) {
                pomStartY--;
            } else {
                pomStartX++;
            }
        }

        //inclined up to down (left)
        pomStartX = 0;
        // Up-right diagonals start at (0,3), move down the left column to (0,6), then along the
        // bottom row to (3,6). A walk stops when x reaches the start y or y reaches the start x:
        // from (0,3) it ends at (3,0), from (1,6) at (6,1), again giving lengths 4 to 7 and back
        // to 4.
        pomStartY = TOTAL_BOXES_LINE >> 1;

        for (int i = 0; i < TOTAL_BOXES_LINE; i++) {
            for (int j = 0; j < TOTAL_BOXES_LINE; j++) {
                iLine[j] = -1;
            }
            pomX = pomStartX;
            pomY = pomStartY;
            for (int j = 0; j < TOTAL_BOXES_LINE; j++) {
                pom = getBoxIdByCoords(pomX, pomY);
                if (pom != -1) {
                    iLine[j] = pom;
                } else {
                    System.out.println("ERROR");
                }
                if (pomX == pomStartY || pomY == pomStartX) {
                    break;
                }
                pomX++;
                pomY--;
            }
            evaluateLine(iLine);
            if (pomStartY < TOTAL_BOXES_LINE - 1) {
                pomStartY++;
            } else {
                pomStartX++;
            }
        }

        // A check made with move-anywhere armed spends one cheat and records it as refundable. The
        // first later check without a cheat only advances iCheatsInitCounter and keeps the refund;
        // checks after that clear it, as does any clearing check once the counter is above 0.
        if (bCheatsActive) {
            bCheatsActive = false;
            iCheats--;
            iCheatsUsed = 1;
            iCheatsInitCounter = 0;
        } else {
            if (iCheatsInitCounter == 0) {
                iCheatsInitCounter++;
            } else {
                iCheatsUsed = 0;
            }
        }

        if (iCompletedLines > 0) {

            if (iCheatsInitCounter > 0) {
                iCheatsUsed = 0;
            }

            // Points are the lines' sum times the combo count, which evaluateLine raised once per
            // line. Example: a first line of 4 after a move that cleared nothing gives 20 × 1; a
            // line of 5 on the next move gives 28 × 2 = 56; two lines of 4 in one move from a
            // combo of 0 give 40 × 2 = 80.
            iScoreAdded = iPomScore * iCombos;
            iScore += iPomScore * iCombos;
            iLinesToNextLevel -= iCompletedLines;
            // Leftover lines carry into the next level; each level-up grants an undo, capped at
            // 99, and fills empty preview slots up to the new level's count.
            if (iLinesToNextLevel <= 0) {
                // Sounds are muted while bPause is set, which is the case when saveGame runs this
                // check from pause.
                if (!bPause) {
                    playSoundGameLevelUp();
                }
                iLevel++;
                iLinesToNextLevel += LINES_TO_NEXT_LEVEL;
                iUndo++;
                if (iUndo > 99) {
                    iUndo = 99;
                }
                generateUpNextPlus();
            }
            if (iCompletedLines >= 2) {
                if (!bPause) {
                    playSoundGameMoreLinesSingleMove();
                }
                // Each line beyond the first earns a cheat, and iCheatsUsed falls by the same
                // amount so undo takes them back. Past the cap of 99 the excess returns to
                // iCheatsUsed: from 98 cheats and no refund, three lines give 100 and -2, then 99
                // and -1, so undo returns the stock to 98.
                iCheats += (iCompletedLines - 1);
                iCheatsUsed -= (iCompletedLines - 1);
                if (iCheats > 99) {
                    pom = iCheats - 99;
                    iCheats -= pom;
                    iCheatsUsed += pom;
                }
            } else {
                if (!bPause) {
                    playSoundGameLineDisappears();
                }
            }
            // Clearing starts through setNextScreen, which marks the recorded tiles for animation.
            if (bNextScreen) {
                nextScreenNow(SCREEN_GAME, GAME_CLEAR_LINE);
            } else {
                iSubscreen = GAME_CLEAR_LINE;
            }
        } else {
            // The deselect sound marks a move that cleared nothing, only when the check runs in
            // GAME_MAIN right after a move and not after the drops.
            if (!bPause && iSubscreen == GAME_MAIN) {
                playSoundGameDeselectTile();
            }

            // A move that clears nothing ends the combo streak.
            iCombos = 0;
            iScoreAdded = 0;

            // Preview tiles move to the drop queue, both timers are rearmed and the drops start.
            if (bGenerateUpNext) {
                initBoxesCleared();
                addUpNextToPrepared();
                iBoxStepCounter = BASIC_DELAY;
                iAddNextCounter = ADD_NEXT_DELAY;
                nextScreenNow(SCREEN_GAME, GAME_ADD_BOXES);
            } else {
                if (bNextScreen) {
                    nextScreenNow(SCREEN_GAME, GAME_MAIN);
                } else {
                    iSubscreen = GAME_MAIN;
                }
            }
        }
    }

    /**
     * Empties every cell recorded in boxesCleared and counts them; the records stay so undo can
     * restore them.
     */
    public void clearCompletedLines() {
        iClearedBoxes = 0;
        for (int i = 0; i < boxes.length; i++) {
            if (boxesCleared[i].iType != BOX_TYPE_NONE) {
                iClearedBoxes++;
                boxes[i].init();
            }
        }
    }

    /**
     * Finds a run of four or more same-coloured tiles in one line. A seven-cell line can hold only
     * one such run, whose length and last index end in iCompletedCounter and iCompletedLastId. The
     * run's cells are recorded in boxesCleared, its length is added to iEmptyBoxes, and the line
     * counts once for lines, combo and points. Example: colours A A B B B B B give a run of 5
     * ending at index 6, worth 28.
     */
    public void evaluateLine(int[] iLine) {
        int iActualType = BOX_TYPE_NONE;
        int iActualCounter = 0;
        int iCompletedCounter = 0;
        int iCompletedLastId = -1;

        for (int i = 0; i < iLine.length; i++) {
            // An empty cell or a -1 slot ends the current run.
            if (iLine[i] != -1 && !boxes[iLine[i]].bEmpty) {
                if (boxes[iLine[i]].iType != iActualType) {
                    iActualType = boxes[iLine[i]].iType;
                    iActualCounter = 1;
                } else {
                    iActualCounter++;
                    // From the fourth matching tile on, the run length and last index are recorded
                    // again on every tile, so the final values cover the whole run.
                    if (iActualCounter >= 4) {
                        iCompletedCounter = iActualCounter;
                        iCompletedLastId = i;
                    }
                }
            } else {
                iActualCounter = 0;
                iActualType = BOX_TYPE_NONE;
            }
        }
        if (iCompletedCounter >= 4 && iCompletedLastId != -1) {
            iEmptyBoxes += iCompletedCounter;
            iCompletedLines++;
            iCombos++;
            iPomScore += LINE_CLEARED_SCORE[iCompletedCounter - 4];
            // The run's cells are walked back from its last index; a cell shared with another
            // line's run is recorded twice with the same colour.
            for (int i = 0; i < iCompletedCounter; i++) {
                int id = iLine[iCompletedLastId - i];
                boxesCleared[id].iType = boxes[id].iType;
            }
        }
    }

    /**
     * Linear search over all boxes, so it does not depend on the storage order.
     */
    public int getBoxIdByCoords(int iCoordX, int iCoordY) {
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i].iCoordX == iCoordX && boxes[i].iCoordY == iCoordY) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Fresh undo records for the clear, with the cleared count reset.
     */
    public void initBoxesCleared() {
        for (int i = 0; i < boxesCleared.length; i++) {
            boxesCleared[i] = new BoxCleared();
        }
        iClearedBoxes = 0;
    }

    public void initBoxesUpNext() {
        for (int i = 0; i < boxesUpNext.length; i++) {
            boxesUpNext[i] = new BoxUpNext();
        }
    }

    /**
     * Creates 49 boxes with nested loops, passing the inner index first; other code finds cells
     * only through each box's own coordinates.
     */
    public void initBoxes() {
        int id = 0;
        for (int i = 0; i < TOTAL_BOXES_LINE; i++) {
            for (int j = 0; j < TOTAL_BOXES_LINE; j++) {
                boxes[id] = new Box(j, i);
                id++;
            }
        }
    }

    /**
     * Drag handling: in the instructions it feeds the scroll with the vertical distance since the
     * last point and leaves drag mode when the finger leaves the dialog. On the board with a tile
     * selected it moves the target marker to the cell under the finger, computing a path when the
     * cell is reachable and showing a blocked marker otherwise.
     */
    public void pointerDragged(int x, int y) {
        switch (iScreen) {
            case SCREEN_MENU:
                switch (iSubscreen) {
                    case MENU_INSTRUCTIONS:
                        if (bDragInstructions) {
                            // Leaving the dialog ends drag mode but keeps the pending distance,
                            // which then coasts out.
                            if (!isPressedInstructionsText(x, y)) {
                                bDragInstructions = false;
                            }
                            // A finger moving up gives a positive distance, which scrolls towards
                            // the end of the text.
                            iTextShiftY += MainCanvas.lastPointerPressedY - y;
                            MainCanvas.lastPointerPressedY = y;
                        }
                        break;
                }

                break;

            case SCREEN_GAME:
                if (iSubscreen != GAME_OVER && iSubscreen != GAME_PAUSE && iSubscreen != GAME_PAUSE_INSTRUCTIONS && iSubscreen != GAME_PAUSE_QUIT_TO_MENU) {
                    if (iSelectedBox != -1) {
                        for (int i = 0; i < rectBoxes.length; i++) {
                            if (rectBoxes[i].contains(x, y)) {
                                // Staying on the same cell changes nothing.
                                if (i != iDestinationBox) {
                                    if (iDestinationBox != -1) {
                                        boxes[iDestinationBox].bDestination = false;
                                        boxes[iDestinationBox].bDestination2 = false;
                                    }

                                    // On the selected cell itself no target is set until the
                                    // finger has already marked another cell.
                                    if (iDestinationBox != -1 || iSelectedBox != i) {
                                        iDestinationBox = i;
                                        // The target must differ from the selected cell, be empty
                                        // and be reachable.
                                        if (i != iSelectedBox && boxes[i].bEmpty && boxes[i].bAvailable) {
                                            playSoundGameMoveCursorFree();
                                            boxes[iDestinationBox].bDestination = true;
                                            checkTrace();
                                        } else {
                                            playSoundGameMoveCursorBlocked();
                                            boxes[iDestinationBox].bDestination2 = true;
                                            setNoTrace();
                                        }
                                    }
                                }
                                return;
                            }
                        }
                    }
                }

                switch (iSubscreen) {
                    case GAME_PAUSE_INSTRUCTIONS:
                        if (bDragInstructions) {
                            if (!isPressedInstructionsText(x, y)) {
                                bDragInstructions = false;
                            }
                            iTextShiftY += MainCanvas.lastPointerPressedY - y;
                            MainCanvas.lastPointerPressedY = y;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Clears the reachable-target flag of the current target and every path flag; the blocked flag
     * is left to the caller.
     */
    public void setNoTrace() {
        if (iDestinationBox != -1) {
            boxes[iDestinationBox].bDestination = false;
        }
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i].bTrace) {
                boxes[i].bTrace = false;
            }
        }
    }

    /**
     * Marks the cells on the path from the selected tile to the target as BFS.getTrace returns it
     * for the current move-anywhere setting.
     */
    public void checkTrace() {
        boolean[] bTracePom = BFS.getTrace(iSelectedBox, iDestinationBox, boxes, bCheatsActive);

        for (int i = 0; i < boxes.length; i++) {
            if (bTracePom[i]) {
                boxes[i].bTrace = true;
            } else {
                boxes[i].bTrace = false;
            }
        }
    }

    /**
     * Ends a drag: with both a selected tile and a target it moves the tile if the target is
     * available, otherwise plays the deselect sound, and then clears the selection and target. A
     * plain tap on a tile leaves no target, so its selection survives the release.
     */
    public void pointerReleased(int x, int y) {
        switch (iScreen) {
            case SCREEN_MENU:
                switch (iSubscreen) {
                    case MENU_INSTRUCTIONS:
                        if (bDragInstructions) {
                            bDragInstructions = false;
                        }
                        break;
                }

                break;

            case SCREEN_GAME:
                if (iSubscreen != GAME_OVER && iSubscreen != GAME_PAUSE && iSubscreen != GAME_PAUSE_INSTRUCTIONS && iSubscreen != GAME_PAUSE_QUIT_TO_MENU) {
                    if (iSelectedBox != -1 && iDestinationBox != -1) {
                        if (boxes[iDestinationBox].bAvailable) {
                            initBoxesCleared();
                            initBoxesUpNext();
                            moveBox();
                            setAllBoxesAvailable();
                        } else {
                            playSoundGameDeselectTile();
                            setAllBoxesAvailable();
                        }
                        // After a move both ids are already -1; these checks clean up the blocked
                        // case.
                        if (iDestinationBox != -1) {
                            boxes[iDestinationBox].bDestination = false;
                            boxes[iDestinationBox].bDestination2 = false;
                            iDestinationBox = -1;
                        }
                        if (iSelectedBox != -1) {
                            boxes[iSelectedBox].bSelected = false;
                            iSelectedBox = -1;
                        }
                    }
                }

                switch (iSubscreen) {
                    case GAME_PAUSE_INSTRUCTIONS:
                        if (bDragInstructions) {
                            bDragInstructions = false;
                        }
                        break;
                }
                break;
        }
        // A release ends the pressed look even if the delayed transition has not fired yet.
        if (bPressed) {
            bPressed = false;
        }
    }

    public void afterHide() {
    }

    /**
     * Loads the profile and starts the intro at resource loading.
     */
    public void beforeShow() {
        Profile.load();
        nextScreenNow(SCREEN_INTRO, 0);
    }

    /**
     * Stops sound and pauses a running game, saving it without starting menu music.
     */
    public void beforeInteruption() {
        if (iScreen != SCREEN_INTRO) {
            mainCanvas.soundManager.Stop();
            // Only play subscreens are paused; a game already on a pause subscreen stays there.
            if (iScreen == SCREEN_GAME && iSubscreen != GAME_PAUSE && iSubscreen != GAME_PAUSE_INSTRUCTIONS && iSubscreen != GAME_PAUSE_QUIT_TO_MENU) {
                pause(false);
            }
        }
    }

    /**
     * Restarts the track that fits the current screen: play subscreens get game music, the result
     * table result music, and everything else menu music.
     */
    public void afterInteruption() {
        if (iScreen != SCREEN_INTRO) {
            mainCanvas.soundManager.Stop();
            if (iScreen == SCREEN_GAME && (iSubscreen == GAME_MAIN || iSubscreen == GAME_CLEAR_LINE || iSubscreen == GAME_ADD_BOXES || iSubscreen == GAME_UNDO || iSubscreen == GAME_READY)) {
                mainCanvas.soundManager.Play(Sounds.MUSIC_GAME, -1);
            } else if (iScreen == SCREEN_GAME && iSubscreen == GAME_OVER) {
                mainCanvas.soundManager.Play(Sounds.MUSIC_RESULT, -1);
            } else {
                mainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
            }
        }
    }

    /**
     * Loads the text table for the detected language and caches every label used by the menus and
     * play.
     */
    public void initTexts() {
        Resources.initLangDirs(getLangCode());

        Resources.loadText(Resources.TEXT_MAIN);

        sEnableMusic = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_ENABLE_MUSIC_QUESTION);
        sLevel = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_LEVEL);
        sScore = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_SCORE);
        sScoreShort = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_SCORE_SHORT);
        sBest = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_BEST);
        sBestShort = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_BEST_SHORT);
        sNext = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_NEXT);
        sGameOver = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_GAME_OVER);
        sContinue = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_CONTINUE);
        sNewGame = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_NEW_GAME);
        sInstructions = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_INSTRUCTIONS);
        sSettings = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_SETTINGS);
        sAbout = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_ABOUT);
        sMoreGames = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_MORE_GAMES);
        sMoreGamesQ = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_MORE_GAMES_QUESTION);
        sExitQ = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_EXIT_QUESTION);
        sSounds = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_SOUND);
        sReset = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_RESET);
        sResetQ = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_RESET_QUESTION);
        sQuitToMenu = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_QUIT_TO_MENU);
        sQuitToMenuQ = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_QUIT_TO_MENU_QUESTION);
        sLoseSavedGameQ = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_LOSE_SAVED_GAME_QUESTION);
        sOn = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_ON);
        sOff = Resources.resTexts[Resources.TEXT_MAIN].getHashedString(Resources.TEXT_MAIN_OFF);
    }

    /**
     * Uses the first two letters of the locale property when it starts with one of the supported
     * codes, otherwise falls back to en.
     */
    private String getLangCode() {
        String strDefaultLanguage = MIDlet.DEFAULT_MIDLET.getAppProperty("locale");
        boolean bSupported = false;

        bSupported |= strDefaultLanguage.startsWith("en");
        bSupported |= strDefaultLanguage.startsWith("de");
        bSupported |= strDefaultLanguage.startsWith("fr");
        bSupported |= strDefaultLanguage.startsWith("es");
        bSupported |= strDefaultLanguage.startsWith("pt");

        if (bSupported) {
            strDefaultLanguage = strDefaultLanguage.substring(0, 2);
        } else {
            strDefaultLanguage = "en";
        }
        return strDefaultLanguage;
    }

    /**
     * Counts down a delayed transition; on its last tick it releases the pressed button, then
     * either toggles the sound, leaving the screen as it is, or applies the target.
     */
    public void updateNextScreen() {
        if (iNextScreenStep > 0) {
            iNextScreenStep--;
            if (iNextScreenStep <= 0) {
                iNextScreenStep = 0;
                if (bPressed) {
                    bPressed = false;
                }

                // A pending sound toggle replaces the screen change; the toggle's target is the
                // current subscreen anyway.
                if( bChangeSound )
                {
                    bChangeSound = false;
                    changeSound();
                }
                else
                    setNextScreen( true );
            }
        }
    }

    /**
     * Immediate transition that keeps the current highlight and applies the music rules.
     */
    public void nextScreenNow( int iNextScreen, int iNextSubscreen )
    {
        nextScreenNow( iNextScreen, iNextSubscreen, iSelectedItem, true );
    }

    /**
     * Applies a transition at once; a pending sound toggle takes its place exactly as in
     * updateNextScreen.
     */
    public void nextScreenNow( int iNextScreen, int iNextSubscreen, int iNextSelectedItem, boolean bMusic )
    {
        this.iNextScreen = iNextScreen;
        this.iNextSubscreen = iNextSubscreen;
        this.iNextSelectedItem = iNextSelectedItem;

        if( bChangeSound )
        {
            bChangeSound = false;
            changeSound();
        }
        else
            setNextScreen( bMusic );
    }

    public void nextScreen(int iNextScreen, int iNextSubscreen) {
        nextScreen(iNextScreen, iNextSubscreen, iSelectedItem);
    }

    /**
     * Queues a transition three ticks ahead; input is ignored until it fires.
     */
    public void nextScreen(int iNextScreen, int iNextSubscreen, int iNextSelectedItem) {
        this.iNextScreen = iNextScreen;
        this.iNextSubscreen = iNextSubscreen;
        this.iNextSelectedItem = iNextSelectedItem;

        iNextScreenStep = 3;
    }

    /**
     * Applies iNextScreen, iNextSubscreen and iNextSelectedItem. Music is chosen before the fields
     * change because the rules compare the old screen with the new one. Some targets then run
     * setup code, which may call nextScreenNow and nest a further change inside this call.
     */
    public void setNextScreen(boolean bMusic) {
        bLoading = true;
        // The dialog rectangle, and for instructions the wrapped text, is rebuilt from iNextScreen
        // and iNextSubscreen, which are already set.
        if ((iNextScreen == SCREEN_MENU && (iNextSubscreen == MENU_ABOUT || iNextSubscreen == MENU_INSTRUCTIONS)) || (iNextScreen == SCREEN_GAME && iNextSubscreen == GAME_PAUSE_INSTRUCTIONS)) {
            setRectDialog();
        }

        if( bMusic )
        {
            // iScreen still holds the old screen here; intro to menu and menu to game each switch
            // tracks.
            if (iScreen == SCREEN_INTRO && iNextScreen == SCREEN_MENU) {
                MainCanvas.soundManager.Stop();
                MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
            } else if (iScreen == SCREEN_MENU && iNextScreen == SCREEN_GAME) {
                MainCanvas.soundManager.Stop();
                MainCanvas.soundManager.Play(Sounds.MUSIC_GAME, -1);
            } else if (iScreen == SCREEN_GAME) {
                // Entering pause from play starts menu music, while returning from pause
                // instructions or the quit question does not restart it; leaving the result table
                // for the menu also starts menu music.
                if ((iSubscreen != GAME_PAUSE_INSTRUCTIONS && iSubscreen != GAME_PAUSE_QUIT_TO_MENU && iNextSubscreen == GAME_PAUSE) || (iSubscreen == GAME_OVER && iNextScreen == SCREEN_MENU)) {
                    MainCanvas.soundManager.Stop();
                    MainCanvas.soundManager.Play(Sounds.MUSIC_MENU, -1);
                } else if (iSubscreen == GAME_PAUSE && iNextSubscreen != GAME_PAUSE_INSTRUCTIONS && iNextSubscreen != GAME_PAUSE_QUIT_TO_MENU) {
                    MainCanvas.soundManager.Stop();
                    MainCanvas.soundManager.Play(Sounds.MUSIC_GAME, -1);
                } else if (iNextSubscreen == GAME_OVER) {
                    MainCanvas.soundManager.Stop();
                    MainCanvas.soundManager.Play(Sounds.MUSIC_RESULT, -1);
                }
            }
        }

        iScreen = iNextScreen;
        iSubscreen = iNextSubscreen;
        iSelectedItem = iNextSelectedItem;
        switch (iScreen) {
            case SCREEN_INTRO:
                switch (iSubscreen) {
                    // Resource loading and parameter setup each chain to the next intro subscreen
                    // themselves.
                    case INTRO_INIT_GRAPHICS:
                        initGraphics();
                        break;

                    case INTRO_INIT_PARAMETERS:
                        initParameters();
                        break;
                }
                break;

            case SCREEN_GAME:
                switch (iSubscreen) {
                    case GAME_READY:
                        initGame();
                        break;

                    case GAME_CLEAR_LINE:
                        // Marks every cell recorded by evaluateLine for animation and restarts the
                        // clear stages.
                        for (int i = 0; i < boxes.length; i++) {
                            if (boxesCleared[i].iType != BOX_TYPE_NONE) {
                                boxes[i].iStep = 1;
                            }
                        }
                        iClearStep = 0;
                        break;
                }
                break;
        }

        // Cleared only after any nested transition has also finished.
        bLoading = false;
    }

    /**
     * Loads fonts, images and sprites; images and sprites both load with ARGB_8888, and the config
     * then drops to ARGB_4444 for anything loaded later. Fields take consecutive resource slots
     * starting at 1, so the order of the assignments must match the resource ids.
     */
    public void initGraphics() {
        bWorking = true;

        // GFONT LOAD /////////////////////////////////////////////////////////
        int[] fontIds = new int[]{Resources.GFONT_MAIN, Resources.GFONT_NUMBERS};
        Resources.loadGFonts(fontIds);

        // IMAGE LOAD ARGB_8888 ///////////////////////////////////////////////
        Image.setImageConfig(Bitmap.Config.ARGB_8888);
        int[] imgIds = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

        Resources.loadImages(imgIds);

        // SPRITE LOAD ////////////////////////////////////////////////////////
        int[] sprIds = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};

        Resources.loadSprites(sprIds);

        // IMAGE LOAD ARGB_4444 ///////////////////////////////////////////////
        Image.setImageConfig(Bitmap.Config.ARGB_4444);

        // GFONT ASSIGN ///////////////////////////////////////////////////////
        fontMain = Resources.resGFonts[Resources.GFONT_MAIN];
        fontNumbers = Resources.resGFonts[Resources.GFONT_NUMBERS];

        // IMAGE ASSIGN ///////////////////////////////////////////////////////
        int id = 1;
        imgLogo = Resources.resImgs[id++];
        imgSplash = Resources.resImgs[id++];
        imgBg = Resources.resImgs[id++];
        imgBgMenu = Resources.resImgs[id++];
        imgBgBonusNumber = Resources.resImgs[id++];
        imgLock = Resources.resImgs[id++];
        imgMedalEmpty = Resources.resImgs[id++];
        imgTile = Resources.resImgs[id++];
        imgTileUnavailable = Resources.resImgs[id++];
        imgShadow = Resources.resImgs[id++];

        // SPRITE ASSIGN //////////////////////////////////////////////////////
        id = 1;
        sprIcons = Resources.resSprs[id++];
        sprBonusIcons = Resources.resSprs[id++];
        sprMenuBtn = Resources.resSprs[id++];
        sprMenuBtnSelected = Resources.resSprs[id++];
        sprMenuBtnInactive = Resources.resSprs[id++];
        sprDialog = Resources.resSprs[id++];
        sprLabelDialog = Resources.resSprs[id++];
        sprArrows = Resources.resSprs[id++];
        sprTiles = Resources.resSprs[id++];
        sprTiles2 = Resources.resSprs[id++];
        sprNextTiles = Resources.resSprs[id++];
        sprSelector = Resources.resSprs[id++];
        sprLevelProgress = Resources.resSprs[id++];
        sprMedalBronze = Resources.resSprs[id++];
        sprMedalSilver = Resources.resSprs[id++];
        sprMedalGold = Resources.resSprs[id++];
        sprFirework = Resources.resSprs[id++];

        // Chains straight into parameter setup, still inside the current setNextScreen call.
        nextScreenNow(SCREEN_INTRO, INTRO_INIT_PARAMETERS);

        bWorking = false;
    }

    /**
     * Loads texts, derives the control bar size and padding from the icon sprite, places the two
     * corner touch areas, applies the saved sound setting and starts the logo.
     */
    public void initParameters() {
        bWorking = true;

        initTexts();

        iControlsBarHeight = sprIcons.getHeight() + (sprIcons.getHeight() >> 3);
        // Horizontal padding is a quarter icon width less 2, at least 2 px.
        iGeneralShiftX = (sprIcons.getWidth() >> 2) - 2;
        if (iGeneralShiftX < 2) {
            iGeneralShiftX = 2;
        }

        // Each corner touch area is an icon width plus a quarter wide and the bar height tall.
        int iControlWidth = sprIcons.getWidth() + (sprIcons.getWidth() >> 2);
        rectControls[0] = new Rectangle(0, MainCanvas.HEIGHT - iControlsBarHeight, iControlWidth, iControlsBarHeight);
        rectControls[1] = new Rectangle(MainCanvas.WIDTH - iControlWidth, MainCanvas.HEIGHT - iControlsBarHeight, iControlWidth, iControlsBarHeight);

        if (Profile.bMusic) {
            mainCanvas.soundManager.SetSoundOn(true);
        } else {
            mainCanvas.soundManager.SetSoundOn(false);
        }
        // Reloaded so the logo gets the full delay.
        iIntroDelay = INTRO_DELAY;
        nextScreenNow(SCREEN_INTRO, INTRO_LOGO_INLOGIC);

        bWorking = false;
    }

    /**
     * Sizes rectDialog for the target screen in the space between iMenuY and the control bar, so
     * initMenu must have set iMenuY first. About gets a dialog sized to the logo plus four lines;
     * instructions take the full space, extended upward on tall screens, and then get their text
     * prepared.
     */
    public void setRectDialog() {
        // Free height below iMenuY: the screen less the icon height and half a font line.
        int iPomHeight = MainCanvas.HEIGHT - iMenuY - sprIcons.getHeight() - fontMain.getHeight() + (fontMain.getHeight() >> 1);
        int iWidth;
        int iHeight;
        int iY;

        if (iNextScreen == SCREEN_MENU && iNextSubscreen == MENU_ABOUT) {
            // The about dialog is three quarters of the width, or of the height on landscape
            // screens.
            iWidth = MainCanvas.WIDTH - (MainCanvas.WIDTH >> 2);
            if (MainCanvas.WIDTH > MainCanvas.HEIGHT) {
                iWidth = MainCanvas.HEIGHT - (MainCanvas.HEIGHT >> 2);
            }
            iHeight = imgLogo.getHeight() + (fontMain.getHeight() << 2);
            if (iHeight > iPomHeight) {
                iHeight = iPomHeight;
            }

            // Centred vertically in the free height.
            iY = iMenuY + (iPomHeight >> 1) - (iHeight >> 1);
            rectDialog = new Rectangle((MainCanvas.WIDTH >> 1) - (iWidth >> 1), iY, iWidth, iHeight);
        } else {
            // Instructions use seven eighths of the width.
            iWidth = MainCanvas.WIDTH - (MainCanvas.WIDTH >> 3);
            iHeight = iPomHeight;

            iY = iMenuY + (iPomHeight >> 1) - (iHeight >> 1);

            int pom = 0;
            // Extra height by screen class: half a line on the largest screens, one line at 480 ×
            // 640 and up, two lines at 360 × 640 and up, none below.
            if (MainCanvas.WIDTH >= 720 && MainCanvas.HEIGHT > 1200) {
                pom = fontMain.getHeight() >> 1;
            } else if (MainCanvas.WIDTH >= 480 && MainCanvas.HEIGHT >= 640) {
                pom = fontMain.getHeight();
            } else if (MainCanvas.WIDTH >= 360 && MainCanvas.HEIGHT >= 640) {
                pom = fontMain.getHeight() << 1;
            }

            // Because iHeight equals iPomHeight, the dialog top lands exactly pom pixels above
            // iMenuY. Example: pom 20 moves the top 20 px up and adds 20 px of height.
            if (pom > 0) {
                iPomHeight += pom;
                iHeight = iPomHeight;
                iY = iMenuY - pom + (iPomHeight >> 1) - (iHeight >> 1);
            }

            rectDialog = new Rectangle((MainCanvas.WIDTH >> 1) - (iWidth >> 1), iY, iWidth, iHeight);
            setInstructions();
        }
    }

    /**
     * Builds every menu layout and label list from the current screen size, texts and saved-game
     * state, and computes the board spacing initGame uses later. Button lists are stacked below
     * iMenuY with equal gaps taken from the free height.
     */
    public void initMenu() {
        bPressed = false;
        // -1 means no button is highlighted.
        iSelectedItem = -1;

        if (SavedGame.isSaved()) {
            bSavedGame = true;
        } else {
            bSavedGame = false;
        }

        int iTotalMenuItems;
        // The last main menu item is kept only when the package name contains either marker.
        if (InlogicMidletActivity.DEFAULT_ACTIVITY.getPackageName().contains(".nook")
                || InlogicMidletActivity.DEFAULT_ACTIVITY.getPackageName().contains(".kindle")) {
            bMoreGames = true;
            if (bSavedGame) {
                iTotalMenuItems = TOTAL_MAIN_MENU_2;
            } else {
                iTotalMenuItems = TOTAL_MAIN_MENU;
            }
        } else {
            bMoreGames = false;
            if (bSavedGame) {
                iTotalMenuItems = TOTAL_MAIN_MENU_2 - 1;
            } else {
                iTotalMenuItems = TOTAL_MAIN_MENU - 1;
            }
        }

        // Menu buttons are two thirds of the shorter screen side wide.
        int iButtonWidth = (MainCanvas.WIDTH << 1) / 3;
        if (MainCanvas.WIDTH > MainCanvas.HEIGHT) {
            iButtonWidth = (MainCanvas.HEIGHT << 1) / 3;
        }
        // iMenuY sits two font lines above the screen middle on tall screens, one and a half lines
        // above otherwise.
        if (MainCanvas.WIDTH >= 360 && MainCanvas.HEIGHT >= 640) {
            iMenuY = (MainCanvas.HEIGHT >> 1) - (fontMain.getHeight() << 1);
        } else {
            iMenuY = (MainCanvas.HEIGHT >> 1) - fontMain.getHeight() - (fontMain.getHeight() >> 1);
        }

        int iPomHeight = MainCanvas.HEIGHT - iMenuY - sprIcons.getHeight() - (fontMain.getHeight() >> 1);
        // Gap between buttons: the free height less all buttons, shared among count + 3 gaps, with
        // the first button two gaps below iMenuY. Example: 400 px free, 50 px buttons and 4 items
        // give (400 - 200) / 7 = 28, so the first button sits 56 px below iMenuY.
        int iSpaceY = (iPomHeight - (sprMenuBtn.getHeight() * iTotalMenuItems)) / (iTotalMenuItems + 3);

        if (iSpaceY < 1) {
            iSpaceY = 1;
        }
        
        int iY = iMenuY + (iSpaceY << 1);

        rectMenu = new Rectangle[iTotalMenuItems];
        for (int i = 0; i < iTotalMenuItems; i++) {
            rectMenu[i] = new Rectangle((MainCanvas.WIDTH >> 1) - (iButtonWidth >> 1), iY, iButtonWidth, sprMenuBtn.getHeight());
            iY += sprMenuBtn.getHeight() + iSpaceY;
        }
        //check menu items vs general height
        if (rectMenu[iTotalMenuItems - 1].getBottom() > (MainCanvas.HEIGHT - sprIcons.getHeight() - (sprIcons.getHeight() >> 2))) {
            // When the last button reaches into the control bar plus a quarter icon, the whole
            // list moves up by the overlap.
            int pomShiftY = rectMenu[iTotalMenuItems - 1].getBottom() - (MainCanvas.HEIGHT - sprIcons.getHeight() - (sprIcons.getHeight() >> 2));
            for (int i = 0; i < iTotalMenuItems; i++) {
                rectMenu[i].y -= pomShiftY;
            }
        }

        // The pause list shares its free height among twice its item count in gaps.
        iSpaceY = (iPomHeight - (sprMenuBtn.getHeight() * TOTAL_PAUSE)) / (TOTAL_PAUSE << 1);
        if (iSpaceY < 1) {
            iSpaceY = 1;
        }
        iY = iMenuY + (iSpaceY << 1);
        rectPauseMenu = new Rectangle[TOTAL_PAUSE];
        for (int i = 0; i < TOTAL_PAUSE; i++) {
            rectPauseMenu[i] = new Rectangle((MainCanvas.WIDTH >> 1) - (iButtonWidth >> 1), iY, iButtonWidth, sprMenuBtn.getHeight());
            iY += sprMenuBtn.getHeight() + iSpaceY;
        }
        // One font height and language pair widens the pause buttons by an eighth.
        if (fontMain.getHeight() == 22 && Resources.langCode.compareTo("pt") == 0) {
            int pomWidth = iButtonWidth + (iButtonWidth >> 3);
            for (int i = 0; i < TOTAL_PAUSE; i++) {
                rectPauseMenu[i].width = pomWidth;
                rectPauseMenu[i].x = (MainCanvas.WIDTH >> 1) - (pomWidth >> 1);
            }
        }

        // Settings rows use the same count + 3 gap rule as the main menu.
        iSpaceY = (iPomHeight - (sprMenuBtn.getHeight() * TOTAL_SETTINGS)) / (TOTAL_SETTINGS + 3);
        if (iSpaceY < 1) {
            iSpaceY = 1;
        }
        iY = iMenuY + (iSpaceY << 1);
        rectSettings = new Rectangle[TOTAL_SETTINGS];
        for (int i = 0; i < TOTAL_SETTINGS; i++) {
            rectSettings[i] = new Rectangle((MainCanvas.WIDTH >> 1) - (iButtonWidth >> 1), iY, iButtonWidth, sprMenuBtn.getHeight());
            iY += sprMenuBtn.getHeight() + iSpaceY;
        }

        // Both lists put the optional item last, so copying a shorter prefix drops it.
        String[] MAIN_MENU_ITEMS = {sNewGame,
            sInstructions,
            sSettings,
            sAbout,
            sMoreGames};

        String[] MAIN_MENU_ITEMS_2 = {sContinue,
            sNewGame,
            sInstructions,
            sSettings,
            sAbout,
            sMoreGames};

        // The sound items carry the current on or off state in their text.
        String[] PAUSE_ITEMS = new String[TOTAL_PAUSE];
        PAUSE_ITEMS[ID_PAUSE_SOUNDS] = sSounds + " " + (Profile.bMusic ? sOn : sOff);
        PAUSE_ITEMS[ID_PAUSE_INSTRUCTIONS] = sInstructions;
        PAUSE_ITEMS[ID_PAUSE_QUIT_TO_MENU] = sQuitToMenu;

        String[] SETTINGS_ITEMS = new String[TOTAL_SETTINGS];
        SETTINGS_ITEMS[ID_SETTINGS_SOUNDS] = sSounds + " " + (Profile.bMusic ? sOn : sOff);
        SETTINGS_ITEMS[ID_SETTINGS_RESET] = sReset;

        if (bMoreGames) {
            if (bSavedGame) {
                sMenuItems = new String[TOTAL_MAIN_MENU_2];
                for (int i = 0; i < sMenuItems.length; i++) {
                    sMenuItems[i] = MAIN_MENU_ITEMS_2[i];
                }
            } else {
                sMenuItems = new String[TOTAL_MAIN_MENU];
                for (int i = 0; i < sMenuItems.length; i++) {
                    sMenuItems[i] = MAIN_MENU_ITEMS[i];
                }
            }
        } else {
            if (bSavedGame) {
                sMenuItems = new String[TOTAL_MAIN_MENU_2 - 1];
                for (int i = 0; i < sMenuItems.length; i++) {
                    sMenuItems[i] = MAIN_MENU_ITEMS_2[i];
                }
            } else {
                sMenuItems = new String[TOTAL_MAIN_MENU - 1];
                for (int i = 0; i < sMenuItems.length; i++) {
                    sMenuItems[i] = MAIN_MENU_ITEMS[i];
                }
            }
        }

        sPauseItems = new String[TOTAL_PAUSE];
        for (int i = 0; i < sPauseItems.length; i++) {
            sPauseItems[i] = PAUSE_ITEMS[i];
        }

        sSettingsItems = new String[TOTAL_SETTINGS];
        for (int i = 0; i < sSettingsItems.length; i++) {
            sSettingsItems[i] = SETTINGS_ITEMS[i];
        }

        // Cell size comes from the tile image; the gap scales with cell width on screens 540 px or
        // wider, at least 2 px, and is 1 px otherwise.
        iBoxWidth = imgTile.getWidth();
        iBoxHeight = imgTile.getHeight();
        if (MainCanvas.WIDTH >= 540) {
            iSpace = iBoxWidth >> 6;
            if (iSpace < 2) {
                iSpace = 2;
            }
        } else {
            iSpace = 1;
        }

        // Level buttons start at three quarters of the shorter screen side.
        iButtonWidth = (MainCanvas.WIDTH * 3) >> 2;
        if (MainCanvas.WIDTH > MainCanvas.HEIGHT) {
            iButtonWidth = (MainCanvas.HEIGHT * 3) >> 2;
        }
        String str = sLevel + " " + (TOTAL_LEVELS + 1);
        int iStringWidth = fontMain.stringWidth(str.toCharArray());

        int iTilesWidth = (sprNextTiles.getWidth() * (TOTAL_LEVELS + 2)) + (iSpace * (TOTAL_LEVELS + 1));

        // The level buttons widen when the widest label, six tiles and padding need more room.
        int iTotalWidth = iStringWidth + iTilesWidth + (iGeneralShiftX * (TOTAL_LEVELS + 2));
        if (iTotalWidth > iButtonWidth) {
            iButtonWidth = iTotalWidth;
        }

        // Four level rows share gaps of (free height - 4 buttons) / 7.
        iSpaceY = (iPomHeight - (sprMenuBtn.getHeight() * TOTAL_LEVELS)) / (TOTAL_LEVELS + 3);
        if (iSpaceY < 1) {
            iSpaceY = 1;
        }
        iY = iMenuY + (iSpaceY << 1);

        // Level buttons shift left by an eighth of the lock width, which paintSelectLevel hangs
        // past their right edge.
        int iShiftX = imgLock.getWidth() >> 3;
        rectSelectLevel = new Rectangle[TOTAL_LEVELS];
        for (int i = 0; i < TOTAL_LEVELS; i++) {
            rectSelectLevel[i] = new Rectangle((MainCanvas.WIDTH >> 1) - (iButtonWidth >> 1) - iShiftX, iY, iButtonWidth, sprMenuBtn.getHeight());
            iY += sprMenuBtn.getHeight() + iSpaceY;
        }

        int iLabelWidth = MainCanvas.WIDTH - (MainCanvas.WIDTH >> 3);
        int iLabelHeight = fontMain.getHeight();
        iY = iMenuY + iLabelHeight;
        // The label's height is replaced by setMenuLabel for each question.
        rectMenuLabel = new Rectangle((MainCanvas.WIDTH >> 1) - (iLabelWidth >> 1), iY, iLabelWidth, iLabelHeight);

        bShort = true;
    }

    /**
     * Runs on GAME_READY: restores every game field from SavedGame when a save exists, otherwise
     * resets them. It then lays out labels, progress bar, preview slots, bonus buttons and the
     * board, and for a new game generates the first preview and sends it straight to the drop
     * queue so the opening tiles start dropping at once.
     */
    public void initGame() {
        bWorking = true;

        bPause = false;
        bGameOver = false;

        // Restores every field saveGame writes, so the two lists must stay in step.
        if (bSavedGame) {
            SavedGame.load();

            iSubscreen = SavedGame.iSubscreen;
            iSelectedItem = SavedGame.iSelectedItem;
            iLevel = SavedGame.iLevel;
            iLinesToNextLevel = SavedGame.iLinesToNextLevel;
            iScore = SavedGame.iScore;
            iPomScore = SavedGame.iPomScore;
            iCombos = SavedGame.iCombos;
            iEmptyBoxes = SavedGame.iEmptyBoxes;
            iCheats = SavedGame.iCheats;
            iUndo = SavedGame.iUndo;
            iSelectedBox = SavedGame.iSelectedBox;
            iDestinationBox = SavedGame.iDestinationBox;
            iCompletedLines = SavedGame.iCompletedLines;
            iClearedBoxes = SavedGame.iClearedBoxes;
            iClearStep = SavedGame.iClearStep;
            iUndoStep = SavedGame.iUndoStep;
            iResultStep = SavedGame.iResultStep;
            iResultIntroStep = SavedGame.iResultIntroStep;
            iResultCounter = SavedGame.iResultCounter;
            iResultIntroCounter = SavedGame.iResultIntroCounter;
            iResultMedalCounter = SavedGame.iResultMedalCounter;
            iMedal = SavedGame.iMedal;
            iMedalFrame = SavedGame.iMedalFrame;
            iStartMoveBoxId = SavedGame.iStartMoveBoxId;
            iDestMoveBoxId = SavedGame.iDestMoveBoxId;
            iShowedMedal = SavedGame.iShowedMedal;
            iShowedScore = SavedGame.iShowedScore;
            iShowedHighScore = SavedGame.iShowedHighScore;
            iUndoCounter = SavedGame.iUndoCounter;
            iBoxStepCounter = SavedGame.iBoxStepCounter;
            iAddNextCounter = SavedGame.iAddNextCounter;
            iCheatsUsed = SavedGame.iCheatsUsed;
            iScoreAdded = SavedGame.iScoreAdded;
            bSelectedBox = SavedGame.bSelectedBox;
            bUndoUsed = SavedGame.bUndoUsed;
        } else {
            iLinesToNextLevel = LINES_TO_NEXT_LEVEL;
            iScore = 0;
            iPomScore = 0;
            iCombos = 0;
            iEmptyBoxes = TOTAL_BOXES;
            iCheats = CHEATS_COUNT;
            iUndo = UNDO_COUNT;
            iSelectedBox = -1;
            iDestinationBox = -1;
            iCompletedLines = 0;
            iClearedBoxes = 0;
            iClearStep = 0;
            iUndoStep = 0;
            iResultStep = 0;
            iResultIntroStep = 0;
            iResultCounter = 0;
            iResultIntroCounter = 0;
            iResultMedalCounter = 0;
            iMedal = 0;
            iMedalFrame = 0;
            iStartMoveBoxId = -1;
            iDestMoveBoxId = -1;
            iShowedMedal = 0;
            iShowedScore = 0;
            iShowedHighScore = 0;
            iUndoCounter = BASIC_DELAY;
            iBoxStepCounter = BASIC_DELAY;
            iAddNextCounter = ADD_NEXT_DELAY;
            iCheatsUsed = 0;
            iScoreAdded = 0;
            bGameOver = false;
            bSelectedBox = false;
            bUndoUsed = true;
            bResultScoreCalculate = false;
            bResultMedalCalculate = false;
        }
        // Move-anywhere is never armed on entry, whatever the save holds.
        bCheatsActive = false;
        // A saved pause subscreen resumes as GAME_MAIN; saveGame has already settled the animation
        // subscreens.
        if (iSubscreen == GAME_PAUSE || iSubscreen == GAME_PAUSE_INSTRUCTIONS || iSubscreen == GAME_PAUSE_QUIT_TO_MENU) {
            iSubscreen = GAME_MAIN;
        }
        updateCounter = 0;

        // Each status row is the label height plus a quarter, plus another quarter on screens 400
        // px or taller; two rows form the top bar.
        iLabelHeight = sprLabelDialog.getHeight() + (sprLabelDialog.getHeight() >> 2);
        if (MainCanvas.HEIGHT >= 400) {
            iLabelHeight += (sprLabelDialog.getHeight() >> 2);
        }

        iStatusBarHeight = iLabelHeight << 1;

        int iLabelShift = 0;
        // One-pixel label shift on very small screens.
        if (MainCanvas.WIDTH == 128 || MainCanvas.HEIGHT <= 176) {
            iLabelShift = 1;
        }

        // The gap between bonus buttons is half the padding, at least 1 px.
        int iButtonSpaceX = iGeneralShiftX >> 1;
        if (iButtonSpaceX < 1) {
            iButtonSpaceX = 1;
        }
        int iBonusButtonWidth = sprBonusIcons.getWidth() + iButtonSpaceX;

        iBonusButtonWidth += (imgBgBonusNumber.getWidth() >> 1);
        // Two bonus buttons, each the icon plus a gap and half a badge, reserve the right end of
        // the top bar.
        int iBonusButtonsWidth = (iBonusButtonWidth << 1) + (iButtonSpaceX << 1);

        // The level label spans from the left padding to the bonus buttons.
        int iLabelWidth = MainCanvas.WIDTH - iBonusButtonsWidth - (iGeneralShiftX << 1);
        rectGameLabel[0] = new Rectangle(iGeneralShiftX - iLabelShift, (iLabelHeight >> 1) - (sprLabelDialog.getHeight() >> 1), iLabelWidth, sprLabelDialog.getHeight());

        // Next label width: text, padding, six preview tiles and five gaps, widened by one gap
        // when still narrower than the level label.
        iLabelWidth = fontMain.stringWidth((sNext + ":").toCharArray()) + iGeneralShiftX * 3 + (sprNextTiles.getWidth() * TOTAL_UP_NEXT) + iSpace * (TOTAL_UP_NEXT - 1);
        if (iLabelWidth < rectGameLabel[0].width) {
            iLabelWidth += iSpace;
        }
        rectGameLabel[1] = new Rectangle(iGeneralShiftX - iLabelShift, iLabelHeight + (iLabelHeight >> 1) - (sprLabelDialog.getHeight() >> 1), iLabelWidth, sprLabelDialog.getHeight());
        if (MainCanvas.WIDTH == 176 && MainCanvas.HEIGHT == 220) {
            rectGameLabel[1].y -= (iLabelHeight >> 3);
        }

        // The score label spans the bottom bar between the two corner buttons.
        iLabelWidth = MainCanvas.WIDTH - (rectControls[0].width << 1) - iGeneralShiftX;
        rectGameLabel[2] = new Rectangle((MainCanvas.WIDTH >> 1) - (iLabelWidth >> 1), MainCanvas.HEIGHT - (iControlsBarHeight >> 1) - (sprLabelDialog.getHeight() >> 1) - iLabelShift, iLabelWidth, sprLabelDialog.getHeight());

        iLabelWidth = (sprDialog.getWidth() << 1) + fontMain.stringWidth("00X".toCharArray()) + (iGeneralShiftX >> 1) - 4;
        // The multiplier label starts one dialog piece left of the screen, hiding its left cap,
        // and is trimmed to end 4 px before the score label.
        rectGameLabel[3] = new Rectangle(-sprDialog.getWidth(), MainCanvas.HEIGHT - (iControlsBarHeight >> 1) - (sprLabelDialog.getHeight() >> 1) - iLabelShift, iLabelWidth, sprLabelDialog.getHeight());
        if (rectGameLabel[3].getRight() > (rectGameLabel[2].x - 4)) {
            int pom = rectGameLabel[3].getRight() - (rectGameLabel[2].x - 4);
            rectGameLabel[3].width = rectGameLabel[3].width - pom;
        }

        int iStringWidth = fontMain.stringWidth((sLevel + " " + (iLevel + 1)).toCharArray());
        int iLevelProgressX = rectGameLabel[0].x + (iGeneralShiftX * 3) + iStringWidth;
        // The progress bar fills the level label after its text, with padding on both sides.
        int iLevelProgressMaxWidth = rectGameLabel[0].width - (iGeneralShiftX << 2) - iStringWidth;
        rectLevelProgress = new Rectangle(iLevelProgressX, rectGameLabel[0].getCenterY() - (sprLevelProgress.getHeight() >> 1), iLevelProgressMaxWidth, sprLevelProgress.getHeight());

        iStringWidth = fontMain.stringWidth((sNext + ":").toCharArray());
        // Preview slots start two paddings after the Next text and step by tile width plus gap.
        int iUpNextX = rectGameLabel[1].x + (iGeneralShiftX << 1) + iStringWidth;

        for (int i = 0; i < rectUpNext.length; i++) {
            rectUpNext[i] = new Rectangle((sprNextTiles.getWidth() + iSpace) * i + iUpNextX, rectGameLabel[1].getCenterY() - (sprNextTiles.getHeight() >> 1), sprNextTiles.getWidth(), sprNextTiles.getHeight());
        }

        // The cheat button sits first and the undo button to its right.
        int iBonusIconsX = MainCanvas.WIDTH - iBonusButtonsWidth;
        rectBonusButtons[0] = new Rectangle(iBonusIconsX, (iLabelHeight >> 1) - (sprBonusIcons.getHeight() >> 1), sprBonusIcons.getWidth(), sprBonusIcons.getHeight());

        iBonusIconsX = MainCanvas.WIDTH - iBonusButtonWidth - iButtonSpaceX;
        rectBonusButtons[1] = new Rectangle(iBonusIconsX, (iLabelHeight >> 1) - (sprBonusIcons.getHeight() >> 1), sprBonusIcons.getWidth(), sprBonusIcons.getHeight());

        // Keeps both buttons at least 1 px below the top edge.
        for (int i = 0; i < rectBonusButtons.length; i++) {
            if (rectBonusButtons[i].y < 1) {
                rectBonusButtons[i].y = 1;
            }
        }

        // The board is centred horizontally and between the top bar and the control bar. Example:
        // 60 px cells with 1 px gaps make 426 px, so a 480 px screen starts the board at x 27.
        int pom = (iBoxWidth * TOTAL_BOXES_LINE) + (iSpace * (TOTAL_BOXES_LINE - 1));
        iFieldX = ((MainCanvas.WIDTH - pom) >> 1);
        pom = (iBoxHeight * TOTAL_BOXES_LINE) + (iSpace * (TOTAL_BOXES_LINE - 1));
        int iFieldSpaceY = ((MainCanvas.HEIGHT - iStatusBarHeight - iControlsBarHeight - pom) >> 1);
        iFieldY = iStatusBarHeight + iFieldSpaceY;

        // New arrays, then filled from the save or for a new game.
        boxes = new Box[TOTAL_BOXES];
        boxesCleared = new BoxCleared[TOTAL_BOXES];
        boxesUpNext = new BoxUpNext[TOTAL_UP_NEXT];
        upNext = new byte[TOTAL_UP_NEXT];
        upNextPrepared = new byte[TOTAL_UP_NEXT];

        if (bSavedGame) {
            for (int i = 0; i < boxes.length; i++) {
                boxes[i] = SavedGame.boxes[i];
            }

            // Touch rectangles follow each box's grid coordinates, gaps included.
            for (int i = 0; i < TOTAL_BOXES; i++) {
                int pomX = iFieldX + (boxes[i].iCoordX * (iBoxWidth + iSpace));
                int pomY = iFieldY + (boxes[i].iCoordY * (iBoxHeight + iSpace));
                rectBoxes[i] = new Rectangle(pomX, pomY, iBoxWidth, iBoxHeight);
            }

            for (int i = 0; i < boxesCleared.length; i++) {
                boxesCleared[i] = SavedGame.boxesCleared[i];
            }

            for (int i = 0; i < boxesUpNext.length; i++) {
                boxesUpNext[i] = SavedGame.boxesUpNext[i];
            }

            for (int i = 0; i < upNext.length; i++) {
                upNext[i] = SavedGame.upNext[i];
            }

            for (int i = 0; i < upNextPrepared.length; i++) {
                upNextPrepared[i] = SavedGame.upNextPrepared[i];
            }
        } else {
            initBoxes();

            for (int i = 0; i < TOTAL_BOXES; i++) {
                int pomX = iFieldX + (boxes[i].iCoordX * (iBoxWidth + iSpace));
                int pomY = iFieldY + (boxes[i].iCoordY * (iBoxHeight + iSpace));
                rectBoxes[i] = new Rectangle(pomX, pomY, iBoxWidth, iBoxHeight);
            }

            initBoxesCleared();

            for (int i = 0; i < upNext.length; i++) {
                upNext[i] = BOX_TYPE_NONE;
                upNextPrepared[i] = BOX_TYPE_NONE;
                boxesUpNext[i] = new BoxUpNext();
            }

            generateUpNext();
            addUpNextToPrepared();

            iBoxStepCounter = BASIC_DELAY;
            iAddNextCounter = ADD_NEXT_DELAY;

            // Nested transition from inside setNextScreen; the music rules see the game screen on
            // both sides and change nothing.
            nextScreenNow(SCREEN_GAME, GAME_ADD_BOXES);
        }

        bWorking = false;
    }

    /**
     * Sizes the result dialog and starts the shown medal and best from the profile, so the table
     * only counts up past them, and the shown score from 0; the first reveal comes after half a
     * RESULT_DELAY. It overwrites rectDialog, which setRectDialog rebuilds whenever the
     * instructions or about screen opens again.
     */
    public void initGameOver() {
        bWorking = true;

        iResultStep = 0;
        iResultIntroStep = 0;
        int iWidth = MainCanvas.WIDTH - (MainCanvas.WIDTH >> 2) + (MainCanvas.WIDTH >> 5);

        // Landscape screens use three quarters of the height instead.
        if (MainCanvas.WIDTH > MainCanvas.HEIGHT) {
            iWidth = MainCanvas.HEIGHT - (MainCanvas.HEIGHT >> 2);
        } else {
            if (!(MainCanvas.WIDTH >= 320 && MainCanvas.HEIGHT >= 480)) {
                if (MainCanvas.WIDTH >= 240 && MainCanvas.HEIGHT >= 320) {
                    if (Resources.langCode.compareTo("es") == 0) {
                        iWidth += MainCanvas.WIDTH >> 5;
                    }
                }
            }
        }

        // Room for the medal and six text lines.
        int iHeight = imgMedalEmpty.getHeight() + (fontMain.getHeight() * 6);

        rectDialog = new Rectangle((MainCanvas.WIDTH >> 1) - (iWidth >> 1), (MainCanvas.HEIGHT >> 1) - (iHeight >> 1), iWidth, iHeight);

        iShowedMedal = Profile.iBestMedal;
        iShowedScore = 0;
        iShowedHighScore = Profile.iBestScore;

        iResultIntroCounter = RESULT_DELAY >> 1;

        Particles.resetParticles();

        bWorking = false;
    }

    /**
     * Fills the first iLevel + 3 preview slots, at most six, with random colours and empties the
     * rest. Example: level 0 drops 3 tiles per turn, level 3 and above drops 6.
     */
    public void generateUpNext() {
        int count = iLevel + 3;

        if (count > TOTAL_UP_NEXT) {
            count = TOTAL_UP_NEXT;
        }

        for (int i = 0; i < TOTAL_UP_NEXT; i++) {
            upNext[i] = BOX_TYPE_NONE;
        }

        for (int i = 0; i < count; i++) {
            upNext[i] = (byte) RandomNum.getRandomUInt(TOTAL_BOX_TYPES);
        }
    }

    /**
     * Fills only empty slots within the new level's count, keeping existing preview tiles.
     */
    public void generateUpNextPlus() {
        int count = iLevel + 3;
        if (count > TOTAL_UP_NEXT) {
            count = TOTAL_UP_NEXT;
        }

        for (int i = 0; i < count; i++) {
            if (upNext[i] == BOX_TYPE_NONE) {
                upNext[i] = (byte) RandomNum.getRandomUInt(TOTAL_BOX_TYPES);
            }
        }
    }

    /**
     * Moves each preview tile into the drop slot of the same index and empties the preview slot.
     */
    public void addUpNextToPrepared() {
        for (int i = 0; i < TOTAL_UP_NEXT; i++) {
            if (upNext[i] != BOX_TYPE_NONE) {
                upNextPrepared[i] = upNext[i];
                upNext[i] = BOX_TYPE_NONE;
            }
        }
    }

    /**
     * Puts a tile on a random empty cell: up to 50 random picks, then a forward scan with
     * wrap-around. Requires at least one empty cell. The cell and colour go into boxesUpNext so
     * undo can lift the tile again.
     */
    public void addNextBox(int idUpNext, byte upNextType) {
        int id = RandomNum.getRandomUInt(TOTAL_BOXES);
        int counter = 0;
        while (!boxes[id].bEmpty) {
            if (counter < 50) {
                id = RandomNum.getRandomUInt(TOTAL_BOXES);
            } else {
                id = (id + 1) % TOTAL_BOXES;
            }
            counter++;
        }
        // Kept alongside the bEmpty flags; update ends the game when either says the board is
        // full.
        iEmptyBoxes--;
        boxes[id].setType(upNextType);
        boxesUpNext[idUpNext].set(id, upNextType);
    }

    /**
     * Marks the game as ended, sets up the result table and switches to it at once.
     */
    public void gameOver() {
        bGameOver = true;
        initGameOver();
        nextScreenNow(SCREEN_GAME, GAME_OVER);
    }

    /**
     * Clears best score, medal and unlocked levels, deletes any saved game and rebuilds the menus
     * without Continue.
     */
    public void reset() {
        Profile.iBestScore = 0;
        Profile.iBestMedal = 0;
        Profile.iHighestLevel = 0;
        Profile.save();

        SavedGame.delete();
        bSavedGame = false;

        initMenu();

    }

    /**
     * Brings the game to a settled board before saving: animations stop, pending drops are placed
     * at once, a pending clear is applied and a running undo is completed in one go. Order
     * matters: the drops' line check can switch to GAME_CLEAR_LINE, which the next block then
     * completes. A full board during the drops ends the game and returns without saving.
     */
    public void saveGame() {
        for (int i = 0; i < boxes.length; i++) {
            // Animations stop first so no tile is saved mid-step.
            if (!boxes[i].bEmpty) {
                if (boxes[i].iStep > 0) {
                    boxes[i].iStep = 0;
                }
            }
        }

        if (iSubscreen == GAME_ADD_BOXES) {


            // Places every remaining drop at once, without waits or sounds.
            for (int i = 0; i < upNextPrepared.length; i++) {
                if (upNextPrepared[i] != BOX_TYPE_NONE && !bGameOver) {
                    int pom = 0;
                    for (int j = 0; j < boxes.length; j++) {
                        if (boxes[j].bEmpty) {
                            pom++;
                        }
                    }
                    if (pom == 0 || iEmptyBoxes <= 0) {
                        gameOver();
                        return;
                    } else {
                        addNextBox(i, upNextPrepared[i]);
                        upNextPrepared[i] = BOX_TYPE_NONE;
                    }
                }
            }
            // Same refill and line check as at the end of updateAddNextBox.
            generateUpNext();
            // No drops and no transition; the check may set GAME_CLEAR_LINE or GAME_MAIN directly.
            checkCompletedLines(false, false);
        }

        if (iSubscreen == GAME_CLEAR_LINE) {
            clearCompletedLines();
            // -1 marks a clear completed here instead of in updateClearLines.
            iClearStep = -1;
            iSubscreen = GAME_MAIN;
        }

        // The same three undo stages as updateUndo, without waits or sounds.
        if (iSubscreen == GAME_UNDO) {
            int counter = 0;
            for (int i = 0; i < boxes.length; i++) {
                if (boxesCleared[i].iType != BOX_TYPE_NONE) {
                    boxes[i].setType(boxesCleared[i].iType);
                    boxesCleared[i].init();
                    counter++;
                }
            }

            iLinesToNextLevel += iCompletedLines;
            iCompletedLines = 0;

            if (counter > 0) {
                iEmptyBoxes -= counter;
            }

            counter = 0;
            for (int i = 0; i < boxesUpNext.length; i++) {
                if (boxesUpNext[i].iType != BOX_TYPE_NONE) {
                    upNext[i] = (byte) boxesUpNext[i].iType;
                    boxes[boxesUpNext[i].id].init();
                    boxesUpNext[i].init();
                    counter++;
                }
            }

            if (counter > 0) {
                iEmptyBoxes += counter;

                for (int i = counter; i < upNext.length; i++) {
                    upNext[i] = BOX_TYPE_NONE;
                }
            }

            // From step 3 on, updateUndo has already moved the tile back and reset both ids.
            if (iUndoStep < 3) {
                boxes[iStartMoveBoxId].setType(boxes[iDestMoveBoxId].iType);
                boxes[iDestMoveBoxId].init();
            }

            iStartMoveBoxId = -1;
            iDestMoveBoxId = -1;

            iUndoStep = -1;
            iSubscreen = GAME_MAIN;
        }

        // Selection and markers are not saved.
        if (iSelectedBox != -1) {
            boxes[iSelectedBox].bSelected = false;
            iSelectedBox = -1;
            setAllBoxesAvailable();
        }
        if (iDestinationBox != -1) {
            boxes[iDestinationBox].bDestination = false;
            boxes[iDestinationBox].bDestination2 = false;
            iDestinationBox = -1;
        }
        setNoTrace();

        SavedGame.iSubscreen = iSubscreen;
        SavedGame.iSelectedItem = iSelectedItem;
        SavedGame.iLevel = iLevel;
        SavedGame.iLinesToNextLevel = iLinesToNextLevel;
        SavedGame.iScore = iScore;
        SavedGame.iPomScore = iPomScore;
        SavedGame.iCombos = iCombos;
        SavedGame.iEmptyBoxes = iEmptyBoxes;
        SavedGame.iCheats = iCheats;
        SavedGame.iUndo = iUndo;
        SavedGame.iSelectedBox = iSelectedBox;
        SavedGame.iDestinationBox = iDestinationBox;
        SavedGame.iCompletedLines = iCompletedLines;
        SavedGame.iClearedBoxes = iClearedBoxes;
        SavedGame.iClearStep = iClearStep;
        SavedGame.iUndoStep = iUndoStep;
        SavedGame.iResultStep = iResultStep;
        SavedGame.iResultIntroStep = iResultIntroStep;
        SavedGame.iResultCounter = iResultCounter;
        SavedGame.iResultIntroCounter = iResultIntroCounter;
        SavedGame.iResultMedalCounter = iResultMedalCounter;
        SavedGame.iMedal = iMedal;
        SavedGame.iMedalFrame = iMedalFrame;
        SavedGame.iStartMoveBoxId = iStartMoveBoxId;
        SavedGame.iDestMoveBoxId = iDestMoveBoxId;
        SavedGame.iShowedMedal = iShowedMedal;
        SavedGame.iShowedScore = iShowedScore;
        SavedGame.iShowedHighScore = iShowedHighScore;
        SavedGame.iUndoCounter = iUndoCounter;
        SavedGame.iBoxStepCounter = iBoxStepCounter;
        SavedGame.iAddNextCounter = iAddNextCounter;
        SavedGame.iCheatsUsed = iCheatsUsed;
        SavedGame.iScoreAdded = iScoreAdded;
        SavedGame.bSelectedBox = bSelectedBox;
        SavedGame.bCheatsActive = bCheatsActive;
        SavedGame.bUndoUsed = bUndoUsed;
        // Arrays are rebuilt for SavedGame and filled slot by slot.
        SavedGame.boxes = new Box[TOTAL_BOXES];
        for (int i = 0; i < boxes.length; i++) {
            SavedGame.boxes[i] = boxes[i];
        }
        SavedGame.boxesCleared = new BoxCleared[TOTAL_BOXES];
        for (int i = 0; i < boxesCleared.length; i++) {
            SavedGame.boxesCleared[i] = boxesCleared[i];
        }
        SavedGame.boxesUpNext = new BoxUpNext[TOTAL_UP_NEXT];
        for (int i = 0; i < boxesUpNext.length; i++) {
            SavedGame.boxesUpNext[i] = boxesUpNext[i];
        }
        SavedGame.upNext = new byte[TOTAL_UP_NEXT];
        for (int i = 0; i < upNext.length; i++) {
            SavedGame.upNext[i] = upNext[i];
        }
        SavedGame.upNextPrepared = new byte[TOTAL_UP_NEXT];
        for (int i = 0; i < upNextPrepared.length; i++) {
            SavedGame.upNextPrepared[i] = upNextPrepared[i];
        }
        SavedGame.save();
    }

    ///////////////////////////////////////////////
    //PARTICLES
    ///////////////////////////////////////////////
    public void createParticles(int mX, int mY, int mBaseLife, int mLife, int mCount) {
        // The speed bound is a sixth of the shorter screen side, used for both axes.
        int particlesSpeed = 0;
        if (MainCanvas.WIDTH <= MainCanvas.HEIGHT) {
            particlesSpeed = MainCanvas.WIDTH / 6;
        } else {
            particlesSpeed = MainCanvas.HEIGHT / 6;
        }

        final int mVelX = particlesSpeed;
        final int mVelY = particlesSpeed;

        int life = 0;
        int randFrame = 0;
        int velX = 0, velY = 0;
        for (int i = 0; i < mCount; i++) {
            life = mBaseLife + RandomNum.getRandomUInt(mLife);
            randFrame = RandomNum.getRandomUInt(12);

            // Particles split into four quarters by index, one per diagonal direction: with 30
            // particles indexes 0-6 go right and down, 7-14 left and down, 15-21 left and up, and
            // 22-29 right and up.
            if (i < (mCount >> 2)) {
                velX = RandomNum.getRandomUInt(mVelX);
                velY = RandomNum.getRandomUInt(mVelY);
            } else if (i < (mCount >> 1)) {
                velX = -RandomNum.getRandomUInt(mVelX);
                velY = RandomNum.getRandomUInt(mVelY);
            } else if (i < (mCount >> 1) + (mCount >> 2)) {
                velX = -RandomNum.getRandomUInt(mVelX);
                velY = -RandomNum.getRandomUInt(mVelY);
            } else {
                velX = RandomNum.getRandomUInt(mVelX);
                velY = -RandomNum.getRandomUInt(mVelY);
            }

            Particles.createParticle(mX, mY, velX, velY, 0, 0, sprFirework, randFrame, life);
        }
    }

    /**
     * Fireworks burst from the dialog centre: 30 particles, each living 5 ticks plus a random part
     * bounded by 25.
     */
    public void initResultParticles() {
        playSoundResultParticles();
        createParticles(rectDialog.getCenterX(), rectDialog.getCenterY(), 5, 25, 30);
    }

    ///////////////////////////////////////////////
    //SOUND METHODS
    ///////////////////////////////////////////////
    public void playSoundMenuOk() {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_MENU_OK]);
    }

    public void playSoundMenuCancel() {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_MENU_CANCEL]);
    }

    public void playSoundGameSelectTile() {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_SELECT_TILE]);
    }

    public void playSoundGameDeselectTile() {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_DESELECT_TILE]);
    }

    public void playSoundGameAppearsTile() {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_APPEARS_TILE]);
    }

    public void playSoundGameMoveCursorFree() {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_MOVE_CURSOR_FREE]);
    }

    public void playSoundGameMoveCursorBlocked() {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_MOVE_CURSOR_BLOCKED]);
    }

    /**
     * The line sound rises with the combo count, and combos of 6 and above share the last sound; a
     * streak of 0 uses the first.
     */
    public void playSoundGameLineDisappears() {

        if (iCombos <= 1)//1
        {
            SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_LINE_DISAPPEARS_1]);
        } else if (iCombos <= 2)//2
        {
            SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_LINE_DISAPPEARS_2]);
        } else if (iCombos <= 3)//3
        {
            SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_LINE_DISAPPEARS_3]);
        } else if (iCombos <= 4)//4
        {
            SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_LINE_DISAPPEARS_4]);
        } else if (iCombos <= 5)//5
        {
            SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_LINE_DISAPPEARS_5]);
        } else {
            SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_LINE_DISAPPEARS_6]);
        }
    }

    public void playSoundGameLevelUp() {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_LEVEL_UP]);
    }

    public void playSoundGameUseUndo() {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_USE_UNDO]);
    }

    public void playSoundGameMoreLinesSingleMove() {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_MORE_LINES_SINGLE_MOVE]);
    }

    /**
     * The sound follows the state after the toggle: armed or disarmed.
     */
    public void playSoundGameClickMoveAnywhere() {
        if (bCheatsActive) {
            SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_SELECT_MOVE_ANYWHERE]);
        } else {
            SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_DESELECT_MOVE_ANYWHERE]);
        }
    }

    public void playSoundResultShowLine() {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_RESULT_SHOW_LINE]);
    }

    public void playSoundResultScoreCounting() {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_RESULT_SCORE_COUNTING]);
    }

    public void playSoundResultBestScore() {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_RESULT_BEST_SCORE]);
    }

    /**
     * Sound for the medal just reached; medal 0 plays nothing.
     */
    public void playSoundResultMedal() {
        if (iShowedMedal == 1) {
            SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_RESULT_MEDAL_BRONZE]);
        } else if (iShowedMedal == 2) {
            SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_RESULT_MEDAL_SILVER]);
        } else if (iShowedMedal == 3) {
            SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_RESULT_MEDAL_GOLD]);
        }
    }

    public void playSoundResultParticles() {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_RESULT_PARTICLES]);
    }
}
