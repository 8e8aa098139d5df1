package sk.minotra.master.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;
import org.junit.runner.RunWith;

import sk.minotra.master.BFS;
import sk.minotra.master.Box;
import sk.minotra.master.Profile;
import sk.minotra.master.Resources;
import sk.minotra.master.SavedGame;
import sk.minotra.master.Start;
import sk.minotra.master.X;
import sk.minotra.master.graphics.GFont;
import sk.minotra.master.text.PreparedText;
import sk.minotra.master.text.ResourceBundle;

/**
 * The rules that the game rests on: paths, lines, scoring, undo, cheats, game over, medals,
 * storage, graphics folders, fonts and texts. Boards are written as 7 rows of 7 cells, space
 * separated: '.' is empty, '0' to '4' a tile of that type; box id = y * 7 + x.
 */
@RunWith(Start.Runner.class)
public class RulesTest {

    static final byte N = ScreenMain.BOX_TYPE_NONE;
    static final String EMPTY = "....... ....... ....... ....... ....... ....... .......";
    /** Row 3, column 3 and the diagonal from (0,0) each lack only (3,3). */
    static final String THREE_LINES = "0..0... .0.0... ..00... 000.... ....... ....... ......0";

    final Start app = new Start();
    ScreenMain s;

    /** Launches the app and starts level 1, which drops the first three tiles. */
    void newGame() throws Exception {
        app.launch();
        s = app.screen();
        app.tap(s.rectMenu[ScreenMain.ID_MENU_NEW_GAME]);
        startLevel1();
    }

    void startLevel1() {
        app.run(300);
        app.tap(s.rectSelectLevel[0]);
        app.run(1500);
        assertEquals(ScreenMain.GAME_MAIN, s.iSubscreen);
    }

    static int id(int x, int y) {
        return y * 7 + x;
    }

    void setBoard(String rows) {
        s.iEmptyBoxes = ScreenMain.TOTAL_BOXES;
        for (int i = 0; i < ScreenMain.TOTAL_BOXES; i++) {
            char c = rows.charAt(i + i / 7);
            s.boxes[i].init();
            if (c != '.') {
                s.boxes[i].setType(c - '0');
                s.boxes[i].iStep = 0;
                s.iEmptyBoxes--;
            }
        }
    }

    String board() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < ScreenMain.TOTAL_BOXES; i++) {
            b.append(i > 0 && i % 7 == 0 ? " " : "").append(s.boxes[i].bEmpty ? '.' : (char) ('0' + s.boxes[i].iType));
        }
        return b.toString();
    }

    /** Sets the preview; the slots not given are unused. */
    void setNext(int... types) {
        for (int i = 0; i < ScreenMain.TOTAL_UP_NEXT; i++) {
            s.upNext[i] = i < types.length ? (byte) types[i] : N;
        }
    }

    /** Taps the tile at from, then the cell at to, and lets the animations finish. */
    void move(int from, int to) {
        app.tap(s.rectBoxes[from]);
        app.tap(s.rectBoxes[to]);
        app.run(1000);
    }

    void undo() {
        app.tap(s.rectBonusButtons[1]);
        app.run(1000);
    }

    @Test
    public void pathsGoAroundTilesOnlyWithoutTheCheat() {
        Box[] boxes = new Box[ScreenMain.TOTAL_BOXES];
        for (int i = 0; i < boxes.length; i++) {
            boxes[i] = new Box(i % 7, i / 7);
        }
        // The tile at (0,0); a wall down column 3 with a gap at (3,6).
        boxes[0].setType(0);
        for (int y = 0; y < 6; y++) {
            boxes[id(3, y)].setType(1);
        }
        boolean[] available = BFS.getAvailableBoxes(0, boxes);
        for (int i = 0; i < boxes.length; i++) {
            assertEquals("cell " + i, boxes[i].bEmpty, available[i]);
        }
        int dest = id(6, 0);
        boolean[] trace = BFS.getTrace(0, dest, boxes, false);
        assertFalse(trace[0]);
        assertTrue(trace[dest]);
        assertTrue(trace[id(3, 6)]);
        // Walking the trace from the start reaches dest in 18 steps, the shortest way round.
        int at = 0;
        int steps = 0;
        while (at != dest) {
            int next = -1;
            for (int i = 0; i < boxes.length; i++) {
                if (trace[i] && Math.abs(i % 7 - at % 7) + Math.abs(i / 7 - at / 7) == 1) {
                    next = i;
                }
            }
            assertNotEquals("trace broken at " + at, -1, next);
            assertTrue(boxes[next].bEmpty);
            trace[next] = false;
            at = next;
            steps++;
        }
        assertEquals(18, steps);
        assertEquals(0, count(trace));
        // With the cheat the trace goes straight through the wall.
        trace = BFS.getTrace(0, dest, boxes, true);
        assertEquals(6, count(trace));
        assertTrue(trace[id(3, 0)]);
        // Closing the gap cuts the right side off; nothing is traced to it.
        boxes[id(3, 6)].setType(1);
        available = BFS.getAvailableBoxes(0, boxes);
        assertTrue(available[id(2, 0)]);
        assertFalse(available[id(4, 0)]);
        assertEquals(0, count(BFS.getTrace(0, dest, boxes, false)));
        // No diagonal steps: boxed in by (1,0) and (0,1), (1,1) is out of reach.
        boxes[id(1, 0)].setType(2);
        boxes[id(0, 1)].setType(2);
        assertEquals(0, count(BFS.getAvailableBoxes(0, boxes)));
    }

    static int count(boolean[] cells) {
        int n = 0;
        for (int i = 0; i < cells.length; i++) {
            n += cells[i] ? 1 : 0;
        }
        return n;
    }

    @Test
    public void linesOfFourToSevenClearInEveryDirection() throws Exception {
        newGame();
        // x, y, step x, step y, length: rows, columns, both diagonals, also the short corner ones
        int[][] runs = {{1, 2, 1, 0, 4}, {5, 0, 0, 1, 7}, {0, 3, 1, 1, 4}, {3, 0, 1, 1, 4}, {0, 1, 1, 1, 6},
                {0, 3, 1, -1, 4}, {1, 6, 1, -1, 5}, {3, 6, 1, -1, 4}};
        for (int[] r : runs) {
            setBoard(EMPTY);
            boolean[] run = new boolean[ScreenMain.TOTAL_BOXES];
            for (int k = 0; k < r[4]; k++) {
                int i = id(r[0] + k * r[2], r[1] + k * r[3]);
                run[i] = true;
                s.boxes[i].setType(2);
            }
            s.initBoxesCleared();
            s.checkCompletedLines(false, false);
            String name = r[0] + "," + r[1] + " +" + r[2] + "," + r[3] + " x" + r[4];
            assertEquals(name, 1, s.iCompletedLines);
            assertEquals(name, ScreenMain.LINE_CLEARED_SCORE[r[4] - 4], s.iPomScore);
            for (int i = 0; i < run.length; i++) {
                assertEquals(name + " cell " + i, run[i] ? 2 : -1, s.boxesCleared[i].iType);
            }
        }
        // Runs of three, split by another type or by a gap, clear nothing.
        setBoard("2220222 2.2.... 2..2... ....... 2...... 2...... 2......");
        s.initBoxesCleared();
        s.checkCompletedLines(false, false);
        assertEquals(0, s.iCompletedLines);
        assertEquals(0, s.iPomScore);
    }

    @Test
    public void comboMultipliesLineScoresUntilAMoveWithoutLines() throws Exception {
        newGame();
        setBoard("000.... 333.... .....1. ...3.1. 2....1. ..111.. 1.....0");
        setNext();
        move(id(6, 6), id(3, 0));
        assertEquals(20, s.iScore);
        assertEquals(1, s.iCombos);
        // Column 5 and row 5 at once: (20 + 20) x 3.
        move(id(0, 6), id(5, 5));
        assertEquals(2, s.iCompletedLines);
        assertEquals("....... 333.... ....... ...3... 2...... ....... .......", board());
        assertEquals(3, s.iCombos);
        assertEquals(20 + 40 * 3, s.iScore);
        assertEquals(ScreenMain.CHEATS_COUNT + 1, s.iCheats);
        move(id(0, 4), id(1, 4));
        assertEquals(0, s.iCombos);
        assertEquals(140, s.iScore);
        move(id(3, 3), id(3, 1));
        assertEquals(1, s.iCombos);
        assertEquals(160, s.iScore);
    }

    @Test
    public void levelUpCarriesTheOvershootOver() throws Exception {
        newGame();
        setBoard(THREE_LINES);
        byte[] preview = s.upNext.clone();
        s.iLinesToNextLevel = 2;
        move(id(6, 6), id(3, 3));
        assertEquals(3, s.iCompletedLines);
        assertEquals(39, s.iLinesToNextLevel);
        assertEquals(1, s.iLevel);
        assertEquals(ScreenMain.UNDO_COUNT + 1, s.iUndo);
        // The preview keeps its tiles and grows to level + 3.
        for (int i = 0; i < 3; i++) {
            assertNotEquals(N, preview[i]);
            assertEquals(preview[i], s.upNext[i]);
        }
        assertNotEquals(N, s.upNext[3]);
        assertEquals(N, s.upNext[4]);
    }

    @Test
    public void undoRestoresTheLastMoveOnce() throws Exception {
        newGame();
        String before = "000.... ....... ....... ....... ....... ....... ......0";
        setBoard(before);
        s.iScore = 100;
        s.iCombos = 1;
        move(id(6, 6), id(3, 0));
        assertEquals(140, s.iScore);
        undo();
        assertEquals(before, board());
        assertEquals(100, s.iScore);
        assertEquals(1, s.iCombos);
        assertEquals(ScreenMain.LINES_TO_NEXT_LEVEL, s.iLinesToNextLevel);
        assertEquals(ScreenMain.UNDO_COUNT - 1, s.iUndo);
        undo();
        assertEquals(ScreenMain.GAME_MAIN, s.iSubscreen);
        assertEquals(ScreenMain.UNDO_COUNT - 1, s.iUndo);
        assertEquals(before, board());
        // A move without lines drops the preview; undo takes it back off the board.
        setNext(4, 4, 4);
        move(id(6, 6), id(6, 5));
        assertEquals(ScreenMain.TOTAL_BOXES - 7, s.iEmptyBoxes);
        undo();
        assertEquals(before, board());
        assertArrayEquals(new byte[] {4, 4, 4, N, N, N}, s.upNext);
        assertEquals(ScreenMain.TOTAL_BOXES - 4, s.iEmptyBoxes);
        assertEquals(0, s.iUndo);
        // With no undo left, nothing is taken back.
        setNext();
        move(id(6, 6), id(6, 5));
        undo();
        assertEquals(0, s.iUndo);
        assertTrue(s.boxes[id(6, 6)].bEmpty);
    }

    @Test
    public void extraLinesEarnCheatsUpTo99() throws Exception {
        newGame();
        setNext();
        s.iUndo = 5;
        // Three lines in one move: two bonus cheats, which undo takes back.
        setBoard(THREE_LINES);
        move(id(6, 6), id(3, 3));
        assertEquals(ScreenMain.CHEATS_COUNT + 2, s.iCheats);
        undo();
        assertEquals(ScreenMain.CHEATS_COUNT, s.iCheats);
        s.iCheats = 98;
        move(id(6, 6), id(3, 3));
        assertEquals(99, s.iCheats);
        undo();
        assertEquals(98, s.iCheats);
    }

    @Test
    public void aFullBoardEndsTheGame() throws Exception {
        newGame();
        // One tile fills the board: the next tick ends the game. Three tiles: the second finds
        // no cell. After the first game over, OK on the result opens the level list.
        for (int tiles = 1; tiles <= 3; tiles += 2) {
            if (tiles == 3) {
                app.run(9000);
                app.tap(s.rectControls[0]);
                startLevel1();
            }
            // No two neighbours in any direction share a type, so no line can form.
            for (int i = 0; i < ScreenMain.TOTAL_BOXES; i++) {
                s.boxes[i].setType((i % 7 + 2 * (i / 7)) % 5);
                s.boxes[i].iStep = 0;
            }
            s.boxes[48].init();
            s.iEmptyBoxes = 1;
            setNext(tiles == 1 ? new int[] {2} : new int[] {2, 2, 2});
            move(47, 48);
            assertEquals(-1, board().indexOf('.'));
            assertTrue(s.bGameOver);
            assertEquals(ScreenMain.GAME_OVER, s.iSubscreen);
        }
    }

    @Test
    public void medalFollowsTheBestScore() throws Exception {
        newGame();
        // this game's score, then the best score and medal after the result table
        Profile.iBestScore = 0;
        Profile.iBestMedal = 0;
        int[][] games = {{999, 999, 0}, {1000, 1000, 1}, {2499, 2499, 1}, {2500, 2500, 2}, {3999, 3999, 2},
                {4000, 4000, 3}, {900, 4000, 3}};
        for (int[] g : games) {
            s.iScore = g[0];
            s.gameOver();
            app.run(9000);
            assertEquals(4, s.iResultStep);
            assertEquals("score " + g[0], g[1], Profile.iBestScore);
            assertEquals("score " + g[0], g[2], Profile.iBestMedal);
            assertEquals("score " + g[0], g[2], s.iShowedMedal);
        }
        Profile.load();
        assertEquals(4000, Profile.iBestScore);
        assertEquals(3, Profile.iBestMedal);
    }

    @Test
    public void profileAndSavedGameRoundTripThroughStorage() throws Exception {
        newGame();
        Profile.iBestScore = 1234;
        Profile.iBestMedal = 1;
        Profile.iHighestLevel = 2;
        Profile.bMusic = false;
        Profile.save();
        Profile.iBestScore = 0;
        Profile.iBestMedal = 0;
        Profile.iHighestLevel = 0;
        Profile.bMusic = true;
        Profile.load();
        assertEquals(1234, Profile.iBestScore);
        assertEquals(1, Profile.iBestMedal);
        assertEquals(2, Profile.iHighestLevel);
        assertFalse(Profile.bMusic);
        // Without a stored profile (first start) all starts from zero with sound on.
        app.activity.deleteFile("profile");
        Profile.load();
        assertEquals(0, Profile.iBestScore + Profile.iBestMedal + Profile.iHighestLevel);
        assertTrue(Profile.bMusic);

        setBoard("0123401 ....... ..2.... ....... ...4... ....... ......3");
        setNext(1, 2, 3, 4);
        s.iScore = 345;
        s.iCombos = 2;
        s.iCheats = 7;
        s.iUndo = 3;
        s.iLinesToNextLevel = 17;
        s.pause(true);
        assertTrue(SavedGame.isSaved());
        SavedGame.boxes = null;
        SavedGame.upNext = null;
        SavedGame.iScore = SavedGame.iCombos = SavedGame.iCheats = SavedGame.iUndo = SavedGame.iLinesToNextLevel = 0;
        SavedGame.iEmptyBoxes = 0;
        SavedGame.load();
        assertEquals(345, SavedGame.iScore);
        assertEquals(2, SavedGame.iCombos);
        assertEquals(7, SavedGame.iCheats);
        assertEquals(3, SavedGame.iUndo);
        assertEquals(17, SavedGame.iLinesToNextLevel);
        assertEquals(ScreenMain.TOTAL_BOXES - 10, SavedGame.iEmptyBoxes);
        assertArrayEquals(new byte[] {1, 2, 3, 4, N, N}, SavedGame.upNext);
        for (int i = 0; i < ScreenMain.TOTAL_BOXES; i++) {
            Box b = SavedGame.boxes[i];
            assertNotSame(s.boxes[i], b);
            assertEquals(i % 7, b.iCoordX);
            assertEquals(i / 7, b.iCoordY);
            assertEquals(s.boxes[i].bEmpty, b.bEmpty);
            assertEquals(s.boxes[i].iType, b.iType);
        }
        SavedGame.delete();
        assertFalse(SavedGame.isSaved());
    }

    static String dir(String name) throws Exception {
        Field field = Resources.class.getDeclaredField(name);
        field.setAccessible(true);
        return (String) field.get(null);
    }

    @Test
    public void graphicsFoldersFollowTheScreenSize() throws Exception {
        app.launch();
        // width, height, folder of the graphics, folder of the splash (else the real 360x640)
        String[] sizes = {"240 320 240x320 360x640", "241 2000 320x480 360x640", "320 480 320x480 360x640",
                "321 480 360x640 360x640", "360 640 360x640 360x640", "361 640 480x640 360x640",
                "480 800 480x640 360x640", "481 800 540x960 360x640", "540 2000 540x960 360x640",
                "541 1024 600x1024 360x640", "600 1025 720x1280 360x640", "800 1440 720x1280 360x640",
                "720 1441 1080x1920 360x640", "720 1280 720x1280 360x640", "720 1232 720x1280 720x1280",
                "800 1232 720x1280 800x1280", "768 1280 720x1280 800x1280", "900 1356 720x1280 900x1440",
                "1080 1848 1080x1920 1080x1920", "1280 1836 1080x1920 1280x1920"};
        for (String size : sizes) {
            String[] v = size.split(" ");
            Resources.initGraphicsDirs(Integer.parseInt(v[0]), Integer.parseInt(v[1]));
            assertEquals(size, "/" + v[2] + "/", dir("graphicsBaseDir"));
            assertEquals(size, "/" + v[3] + "/", dir("graphicsDisplayDir"));
            // Both folders exist with the files read from them.
            app.activity.getAssets().open(v[2] + "/fontMain.png").close();
            app.activity.getAssets().open(v[3] + "/splash.png").close();
        }
        Resources.initGraphicsDirs(360, 640);
    }

    /** The first and last column that drawString paints into a 200 px wide bitmap. */
    static int[] painted(GFont font, char[] text, int x, int anchor) {
        Bitmap bitmap = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
        font.drawString(new Graphics(new Canvas(bitmap)), text, x, 5, anchor);
        int[] columns = {-1, -1};
        for (int cx = 0; cx < 200; cx++) {
            for (int cy = 0; cy < 40; cy++) {
                if (Color.alpha(bitmap.getPixel(cx, cy)) != 0) {
                    columns[0] = columns[0] == -1 ? cx : columns[0];
                    columns[1] = cx;
                    break;
                }
            }
        }
        return columns;
    }

    @Test
    public void fontMeasuresAndAnchorsText() throws Exception {
        app.launch();
        s = app.screen();
        // At 360x640 the digits are 7 px wide, "1" 5 px, 2 px apart; a space advances 5 px.
        GFont font = s.fontNumbers;
        assertEquals(0, font.stringWidth(new char[0]));
        assertEquals(5, font.stringWidth("1".toCharArray()));
        assertEquals(5 + 2 + 7, font.stringWidth("10".toCharArray()));
        assertEquals(7 + 2 + 5 + 2 + 7, font.stringWidth("0 0".toCharArray()));
        // The main font has no spacing; "A" is 11 px, "B" 9 px and a space 8 px.
        assertEquals(11 + 8 + 9, s.fontMain.stringWidth("A B".toCharArray()));

        char[] text = "1 0".toCharArray();
        int width = font.stringWidth(text);
        int[] left = painted(font, text, 10, Graphics.TOP | Graphics.LEFT);
        assertTrue(left[0] >= 10 && left[1] < 10 + width && left[1] > 10 + width - 7);
        int[] right = painted(font, text, 100, Graphics.TOP | Graphics.RIGHT);
        assertArrayEquals(new int[] {left[0] + 90 - width, left[1] + 90 - width}, right);
        int[] centre = painted(font, text, 100, Graphics.TOP | Graphics.HCENTER);
        assertArrayEquals(new int[] {left[0] + 90 - width / 2, left[1] + 90 - width / 2}, centre);
    }

    void assertLines(PreparedText text, String... lines) {
        assertEquals(lines.length * s.fontMain.getHeight(), text.getTextHeight());
        for (int i = 0; i < lines.length; i++) {
            assertEquals(lines[i], text.getText(i));
        }
    }

    @Test
    public void preparedTextWrapsToTheWidthAndBreaksLines() throws Exception {
        app.launch();
        s = app.screen();
        PreparedText text = new PreparedText(s.fontMain);
        int width = s.fontMain.stringWidth("AB AB".toCharArray());
        text.prepareText("AB AB AB", width);
        assertLines(text, "AB AB", "AB");
        text.prepareText("AB AB AB", width - 1);
        assertLines(text, "AB", "AB", "AB");
        // A word wider than the width stands alone.
        text.prepareText("ABCDEF AB", s.fontMain.stringWidth("AB".toCharArray()));
        assertLines(text, "ABCDEF", "AB");
        text.prepareText("AB\n\nAB AB", width);
        assertLines(text, "AB", "", "AB AB");
    }

    @Test
    public void textsAreReadByIdFromTheLanguageFile() throws Exception {
        app.launch();
        ResourceBundle en = new ResourceBundle(X.singleton, "/lang/en/m.csr");
        assertEquals("NEW GAME", en.getHashedString(11));
        assertEquals("GAME OVER", en.getHashedString(32));
        String help = en.getHashedString(40);
        assertTrue(help.startsWith("THE BOARD HAS 7 BY 7 CELLS."));
        assertTrue(help.contains("ONTO THE BOARD.\nMOVE A TILE"));
        assertNull(en.getHashedString(1));
        // The files are UTF-8.
        assertEquals("\u00dcBER", new ResourceBundle(X.singleton, "/lang/de/m.csr").getHashedString(13));
        // A missing file leaves the bundle empty.
        assertNull(new ResourceBundle(X.singleton, "/lang/xx/m.csr").getHashedString(11));
    }
}
