/*
 * Names every sound the game plays. The SOUND_* ids run 0 to 24 and are positions in
 * GAME_SOUND_FILES, which holds 25 paths, so each id must equal its entry's index; the three
 * MUSIC_* values are paths themselves rather than ids. Every path starts with a slash, which
 * SoundManager strips before opening the file from the assets.
 */
package sk.minotra.master;

/**
 * The sound files: SOUND_* ids index GAME_SOUND_FILES, the short effects; MUSIC_* are the tracks
 * that loop behind the menu, the game and the result table.
 */
public class Sounds {

    public static final int SOUND_MENU_OK = 0;
    public static final int SOUND_MENU_CANCEL = 1;
    public static final int SOUND_GAME_SELECT_TILE = 2;
    public static final int SOUND_GAME_DESELECT_TILE = 3;
    public static final int SOUND_GAME_APPEARS_TILE = 4;
    public static final int SOUND_GAME_MOVE_CURSOR_FREE = 5;
    public static final int SOUND_GAME_MOVE_CURSOR_BLOCKED = 6;
    /**
     * The six line sounds take the consecutive ids 7 to 12, e.g. SOUND_GAME_LINE_DISAPPEARS_1 + 2
     * equals SOUND_GAME_LINE_DISAPPEARS_3.
     */
    public static final int SOUND_GAME_LINE_DISAPPEARS_1 = 7;
    public static final int SOUND_GAME_LINE_DISAPPEARS_2 = 8;
    public static final int SOUND_GAME_LINE_DISAPPEARS_3 = 9;
    public static final int SOUND_GAME_LINE_DISAPPEARS_4 = 10;
    public static final int SOUND_GAME_LINE_DISAPPEARS_5 = 11;
    public static final int SOUND_GAME_LINE_DISAPPEARS_6 = 12;
    public static final int SOUND_GAME_LEVEL_UP = 13;
    public static final int SOUND_GAME_USE_UNDO = 14;
    public static final int SOUND_GAME_MORE_LINES_SINGLE_MOVE = 15;
    public static final int SOUND_GAME_SELECT_MOVE_ANYWHERE = 16;
    public static final int SOUND_GAME_DESELECT_MOVE_ANYWHERE = 17;
    public static final int SOUND_RESULT_SHOW_LINE = 18;
    public static final int SOUND_RESULT_SCORE_COUNTING = 19;
    public static final int SOUND_RESULT_BEST_SCORE = 20;
    public static final int SOUND_RESULT_MEDAL_BRONZE = 21;
    public static final int SOUND_RESULT_MEDAL_SILVER = 22;
    public static final int SOUND_RESULT_MEDAL_GOLD = 23;
    public static final int SOUND_RESULT_PARTICLES = 24;

    /**
     * Kept in id order: a new sound needs a constant equal to the next index and its path at that
     * same position, since inserting in the middle shifts every later id.
     */
    public static final String[] GAME_SOUND_FILES = {
            "/sounds/menu_ok.wav",
            "/sounds/menu_cancel.wav",
            "/sounds/select_tile.wav",
            "/sounds/deselect_tile.wav",
            "/sounds/appears_tile.wav",
            "/sounds/cursor_free.wav",
            "/sounds/cursor_blocked.wav",
            "/sounds/line_1.wav",
            "/sounds/line_2.wav",
            "/sounds/line_3.wav",
            "/sounds/line_4.wav",
            "/sounds/line_5.wav",
            "/sounds/line_6.wav",
            "/sounds/level_up.wav",
            "/sounds/use_undo.wav",
            "/sounds/more_lines.wav",
            "/sounds/select_anywhere.wav",
            "/sounds/deselect_anywhere.wav",
            "/sounds/result_line.wav",
            "/sounds/result_counting.wav",
            "/sounds/result_best.wav",
            "/sounds/medal_bronze.wav",
            "/sounds/medal_silver.wav",
            "/sounds/medal_gold.wav",
            "/sounds/particles.wav"};

    /**
     * Not in GAME_SOUND_FILES, so no SOUND_* id selects them; a caller passes the path itself.
     */
    public static final String MUSIC_MENU = "/sounds/music_menu.wav";
    public static final String MUSIC_GAME = "/sounds/music_game.wav";
    public static final String MUSIC_RESULT = "/sounds/music_result.wav";
}
