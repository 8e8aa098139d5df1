/*
 * Loads, caches and releases the game's images, frame-split sprites, bitmap fonts and language
 * text in public static arrays indexed by the integer id constants declared here. initGraphicsDirs
 * must run before any image, sprite or font load so that paths point at the folder for the screen
 * size, and initLangDirs must run before loadText for the language folder. Each load method builds
 * a path from its id, reads the file through createImage and, except for text, stores the result
 * only when the slot is empty. The free methods null slots so that a later load reads the file
 * again.
 */
package sk.minotra.master;

import inlogic.android.app.InlogicMidletActivity;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import sk.minotra.master.graphics.GFont;
import sk.minotra.master.text.ResourceBundle;

public class Resources {

	/**
	 * Image ids index resImgs and must stay below TOTAL_IMGS, which sizes that array.
	 */
	public static final int IMG_ROTATE = 0;
	public static final int IMG_LOGO_INLOGIC = 1;
	public static final int IMG_SPLASH = 2;
	public static final int IMG_BG = 3;

	public static final int IMG_BG_MENU = 4;
	public static final int IMG_BG_BONUS_NUMBER = 5;
	public static final int IMG_LOCK = 6;
	public static final int IMG_MEDAL_EMPTY = 7;
	public static final int IMG_TILE = 8;
	public static final int IMG_TILE_UNAVAILABLE = 9;
	public static final int IMG_BG_SHADOW = 10;

	public static final int TOTAL_IMGS = 11;

	/**
	 * Sprite ids index resSprs and start at 1, so loadSprite has no case for slot 0 and leaves it
	 * untouched; TOTAL_SPRS must stay one above the highest id.
	 */
	public static final int SPR_ICONS = 1;
	public static final int SPR_BONUS_ICONS = 2;
	public static final int SPR_MENU_BTN = 3;
	public static final int SPR_MENU_BTN_SELECTED = 4;
	public static final int SPR_MENU_BTN_INACTIVE = 5;
	public static final int SPR_DIALOG = 6;
	public static final int SPR_LABEL_DIALOG = 7;
	public static final int SPR_ARROWS = 8;
	public static final int SPR_TILES = 9;
	public static final int SPR_TILES_2 = 10;
	public static final int SPR_NEXT_TILES = 11;
	public static final int SPR_SELECTOR = 12;
	public static final int SPR_LEVEL_PROGRESS = 13;
	public static final int SPR_MEDAL_BRONZE = 14;
	public static final int SPR_MEDAL_SILVER = 15;
	public static final int SPR_MEDAL_GOLD = 16;
	public static final int SPR_FIREWORK = 17;

	public static final int TOTAL_SPRS = 18;

	public static final int GFONT_MAIN = 0;
	public static final int GFONT_NUMBERS = 1;

	public static final int TOTAL_GFONTS = 2;

	public static final int TEXT_MAIN = 0;

	public static final int TOTAL_TEXTS = 1;

	/**
	 * Both folders stay "/" until initGraphicsDirs runs, so loads before it look in the resource
	 * root.
	 */
	static private String graphicsBaseDir = "/";
	static private String graphicsDisplayDir = "/";

	/**
	 * Shared caches read directly by other classes; a null slot means not loaded, freed, or failed
	 * to load.
	 */
	public static Image[] resImgs = new Image[TOTAL_IMGS];
	public static Sprite[] resSprs = new Sprite[TOTAL_SPRS];
	public static GFont[] resGFonts = new GFont[TOTAL_GFONTS];
	/**
	 * Set by initLangDirs; loadText prefixes it to the text file name.
	 */
	private static String langDir = "/";

	public static String langCode = "";
	public static ResourceBundle[] resTexts = new ResourceBundle[TOTAL_TEXTS];
	public static boolean sysFont = false;

	/**
	 * The base folder is chosen by width alone up to 540, then by height, so for example w 600, h
	 * 1024 gives "/600x1024/" and w 720, h 1280 gives "/720x1280/".
	 */
	public static void initGraphicsDirs(int w, int h) {


		if (w <= 240) {
			graphicsBaseDir = "/240x320/";
		} else if (w <= 320) {
			graphicsBaseDir = "/320x480/";
		}  else if (w <= 360) {
			graphicsBaseDir = "/360x640/";
		} else if (w <= 480) {
			graphicsBaseDir = "/480x640/";
		} else if (w <= 540) {
			graphicsBaseDir = "/540x960/";
		} else if (h <= 1024) {
			graphicsBaseDir = "/600x1024/";
		} else if (h <= 1440) {
			graphicsBaseDir = "/720x1280/";
		} else {
			graphicsBaseDir = "/1080x1920/";
		}

		// The display folder is built from the activity's reported screen size, not from w and h,
		// and only the splash image is read from it.
		graphicsDisplayDir = "/" + InlogicMidletActivity.DEFAULT_ACTIVITY.getScreenWidth() + "x" + InlogicMidletActivity
				.DEFAULT_ACTIVITY.getScreenHeight() + "/";

		// Known sizes that have their own art folder are mapped here, so w 800, h 1232 and w 768,
		// h 1280 both use "/800x1280/".
		if (w == 720 && h == 1232) {
			graphicsDisplayDir = "/720x1280/";
		} else if ((w == 800 && h == 1232) || (w==768 && h==1280)) {
			graphicsDisplayDir = "/800x1280/";
		} else if (w == 900 && h == 1356) {
			graphicsDisplayDir = "/900x1440/";
		} else if (w == 1080 && h == 1848) {
			graphicsDisplayDir = "/1080x1920/";
		} else if (w == 1280 && h == 1836) {
			graphicsDisplayDir = "/1280x1920/";
		}
	}

	/**
	 * Vytvori Image zo suboru v resources pomocou volania funkcie createImage z lcdui.Image
	 * 
	 * @param name cesta k suboru
	 * @return Image, alebo null ak sa ho nepodarilo nacitat
	 */
	public static Image createImage(String name) {
		Image img = null;
		try {
			// Each requested path is printed, and "null" follows when loading failed.
			System.out.println(name);
			// Any Throwable, including a missing file, is swallowed so img stays null and callers
			// must check for null.
			img = Image.createImage(name);
		} catch (Throwable e) {
		}

		if (img == null) {
			System.out.println("null");
		}
		return img;
	}

	/**
	 * Vytvori Sprite z Image rozdeleneho na rovnako velke casti
	 * 
	 * @param img Image pouzity ako sprite
	 * @param cols pocet casti vodorovne (sirka obrazka sa deli tymto cislom)
	 * @param rows pocet casti zvisle (vyska obrazka sa deli tymto cislom)
	 * @return Sprite, alebo null pri chybe
	 */
	public static Sprite createSprite(Image img, int cols, int rows) {
		Sprite spr = null;
		try {
			// For example, a 120 px wide image with cols 6 gives 20 px frames.
			int imgWidth = img.getWidth() / cols;
			int imgHeight = img.getHeight() / rows;
			spr = new Sprite(img, imgWidth, imgHeight);
		} catch (Exception e) {
		}

		return spr;
	}

	/**
	 * Reads the file for imgId into resImgs only when that slot is null, so repeated calls reuse
	 * the cached image; a failed load leaves null and the next call tries again.
	 */
	public static void loadImage(int imgId) {

		String imagePath = null;

		// An id without a case leaves imagePath null and nothing is loaded.
		switch (imgId) {
		case IMG_ROTATE:
			imagePath = graphicsBaseDir + "rot.png";
			break;
		case IMG_LOGO_INLOGIC:
			imagePath = graphicsBaseDir + "logo.png";
			break;
		case IMG_SPLASH:
			// Only the splash uses the display-size folder; every other image comes from the base
			// folder.
			imagePath = graphicsDisplayDir + "splash.png";
			break;
		case IMG_BG:
			imagePath = graphicsBaseDir + "background.png";
			break;

		case IMG_TILE:
			imagePath = graphicsBaseDir + "tile.png";
			break;
		case IMG_TILE_UNAVAILABLE:
			imagePath = graphicsBaseDir + "tile-2.png";
			break;
		case IMG_BG_MENU:
			imagePath = graphicsBaseDir + "background-menu.png";
			break;
		case IMG_BG_BONUS_NUMBER:
			imagePath = graphicsBaseDir + "bonusy-2.png";
			break;
		case IMG_LOCK:
			imagePath = graphicsBaseDir + "kladka.png";
			break;
		case IMG_MEDAL_EMPTY:
			imagePath = graphicsBaseDir + "medal-prazdne.png";
			break;
		case IMG_BG_SHADOW:
			imagePath = graphicsBaseDir + "bg-shadow.png";
			break;
		default:
			break;
		}

		if (imagePath != null) {
			if (resImgs[imgId] == null) {
				resImgs[imgId] = createImage(imagePath);
			}
		}

	}

	public static void freeImage(int imgId) {
		resImgs[imgId] = null;
	}

	/**
	 * Loads each listed id in order; a null array throws, and an id outside 0 to TOTAL_IMGS-1
	 * throws ArrayIndexOutOfBoundsException once it reaches the slot check.
	 */
	public static void loadImages(int[] imgs) {
		int s = imgs.length;

		for (int i = 0; i < s; i++) {
			loadImage(imgs[i]);
		}
	}

	/**
	 * Nulls the listed slots directly rather than through freeImage, with the same effect.
	 */
	public static void freeImages(int[] imgs) {
		int s = imgs.length;

		for (int i = 0; i < s; i++) {
			resImgs[imgs[i]] = null;
		}
	}

	/**
	 * Picks the file and its frame grid for sprId, then builds the Sprite once while the slot is
	 * empty.
	 */
	public static void loadSprite(int sprId) {
		String imagePath = null;

		// number of sub images - horizontal
		int cols = 1;
		// number of sub images - vertical
		int rows = 1;
		switch (sprId) {
		case SPR_ICONS:
			imagePath = graphicsBaseDir + "ikonky.png";
			cols = 6;
			rows = 1;
			break;
		case SPR_BONUS_ICONS:
			imagePath = graphicsBaseDir + "bonusy.png";
			cols = 5;
			rows = 1;
			break;
		case SPR_MENU_BTN:
			imagePath = graphicsBaseDir + "btn-menu-2.png";
			cols = 3;
			rows = 1;
			break;
		case SPR_MENU_BTN_SELECTED:
			imagePath = graphicsBaseDir + "btn-menu-1.png";
			cols = 3;
			rows = 1;
			break;
		case SPR_MENU_BTN_INACTIVE:
			imagePath = graphicsBaseDir + "btn-menu-3.png";
			cols = 3;
			rows = 1;
			break;
		case SPR_DIALOG:
			imagePath = graphicsBaseDir + "dialog.png";
			cols = 3;
			rows = 3;
			break;
		case SPR_LABEL_DIALOG:
			imagePath = graphicsBaseDir + "info.png";
			cols = 3;
			rows = 1;
			break;
		case SPR_ARROWS:
			imagePath = graphicsBaseDir + "sipka.png";
			cols = 1;
			rows = 2;
			break;
		case SPR_TILES:
			imagePath = graphicsBaseDir + "tiles.png";
			cols = 5;
			rows = 1;
			break;
		case SPR_TILES_2:
			imagePath = graphicsBaseDir + "tiles-2.png";
			cols = 5;
			rows = 1;
			break;
		case SPR_NEXT_TILES:
			imagePath = graphicsBaseDir + "next.png";
			cols = 6;
			rows = 1;
			break;
		case SPR_SELECTOR:
			imagePath = graphicsBaseDir + "selector.png";
			cols = 6;
			rows = 1;
			break;
		case SPR_LEVEL_PROGRESS:
			imagePath = graphicsBaseDir + "level-progress.png";
			cols = 3;
			rows = 1;
			break;
		case SPR_MEDAL_BRONZE:
			imagePath = graphicsBaseDir + "medal-bronz.png";
			cols = 6;
			rows = 1;
			break;
		case SPR_MEDAL_SILVER:
			imagePath = graphicsBaseDir + "medal-striebro.png";
			cols = 6;
			rows = 1;
			break;
		case SPR_MEDAL_GOLD:
			imagePath = graphicsBaseDir + "medal-zlato.png";
			cols = 6;
			rows = 1;
			break;
		case SPR_FIREWORK:
			imagePath = graphicsBaseDir + "firework.png";
			cols = 12;
			rows = 1;
			break;
		default:
			break;
		}

		if (imagePath != null) {
			if (resSprs[sprId] == null) {
				// If createImage returns null, createSprite catches the resulting exception and
				// the slot stays null.
				resSprs[sprId] = createSprite(createImage(imagePath), cols,
						rows);
			}
		}
	}

	public static void freeSprite(int sprId) {
		resSprs[sprId] = null;
	}

	public static void loadSprites(int[] sprs) {
		int s = sprs.length;

		for (int i = 0; i < s; i++) {
			Resources.loadSprite(sprs[i]);
		}
	}

	public static void freeSprites(int[] sprs) {
		int s = sprs.length;

		for (int i = 0; i < s; i++) {
			resSprs[sprs[i]] = null;
		}
	}

	/**
	 * Builds the main bitmap font: charLayout lists the glyphs in image order and fontCharsWidth
	 * gives each glyph's width for the art size picked by the image height.
	 */
	private static GFont createGFontMain(Image gfImg) {

		char[] charLayout = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
				'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V',
				'W', 'X', 'Y', 'Z', 'Á', 'À', 'Ä', 'Â', 'Ã', 'Ç', 'Č', 'Ê',
				'É', 'È', 'Ë', 'Í', 'Ì', 'Ï', 'Î', 'Ľ', 'Ñ', 'Ň', 'Ó', 'Ò',
				'Ö', 'Ô', 'Õ', 'Ú', 'Ù', 'Ü', 'Û', 'Š', 'Ś', 'Ť', 'Ý', 'Ž', '$',
				'£', '¥', '#', '*', '@', '\\', '€', '®', '©', '™', '[', '(',
				'{', '}', ')', ']', '|', '%', '°', '<', '>', '+', '-', '=',
				';', ',', '.', ':', '"', '\'', '!', '?', '—', '÷', '0', '1',
				'2', '3', '4', '5', '6', '7', '8', '9', 'ß', 'Đ', '¡', '¿', '/' };

		short[] fontCharsWidth = null;
		short spaceBetweenChars = 0;

		// The image height must match one of these cases, because the width table is only assigned
		// inside them.
		switch (gfImg.getHeight()) {
		case 22: {
			spaceBetweenChars = 0;
			fontCharsWidth = new short[] { 11, 9, 10, 11, 8, 8, 11, 10, 5,
					5, 11, 7, 14, 11, 12, 8, 14, 10, 8, 10, 11, 11, 16, 10,
					10, 12, 11, 11, 11, 11, 11, 10, 10, 11, 8, 8, 8, 5, 5,
					7, 7, 8, 11, 12, 11, 11, 12, 11, 12, 10, 11, 11, 10, 9,
					8, 10, 10, 10, 8, 10, 10, 10, 8, 14, 9, 10, 10, 12, 13,
					6, 6, 8, 7, 6, 5, 4, 13, 6, 8, 8, 9, 6, 9, 5, 5, 5, 4,
					6, 3, 4, 7, 17, 9, 9, 7, 9, 9, 9, 9, 9, 9, 8, 10, 9, 12,
					5, 7, 9, 8 };
		}
			break;
		case 44: {
			spaceBetweenChars = 2;
			fontCharsWidth = new short[] { 25, 20, 21, 25, 17, 17, 23, 24, 7,
					11, 23, 17, 33, 25, 26, 18, 33, 22, 19, 22, 24, 25, 36, 24,
					23, 23, 26, 26, 25, 26, 25, 22, 22, 24, 17, 17, 18, 10, 10,
					14, 14, 16, 25, 25, 26, 26, 27, 27, 27, 23, 23, 24, 22, 19,
					19, 22, 23, 24, 19, 23, 23, 22, 17, 33, 18, 22, 27, 27, 29,
					11, 13, 14, 13, 12, 10, 5, 30, 13, 17, 17, 19, 12, 20, 10,
					9, 9, 10, 14, 6, 9, 14, 49, 19, 20, 14, 18, 19, 20, 18, 19,
					19, 20, 19, 20, 29, 8, 15, 19, 16 };

		}
			break;
		case 67: {
			spaceBetweenChars = 4;
			fontCharsWidth = new short[] { 34, 26, 29, 33, 23, 22, 31, 31, 9,
					13, 33, 22, 46, 33, 36, 25, 44, 30, 26, 30, 32, 34, 50, 33,
					32, 32, 35, 35, 35, 35, 35, 29, 29, 33, 23, 23, 23, 13, 13,
					20, 19, 22, 33, 33, 36, 36, 36, 36, 36, 32, 32, 32, 30, 26,
					26, 30, 32, 32, 26, 31, 31, 29, 24, 44, 25, 29, 37, 37, 40,
					14, 17, 18, 17, 17, 14, 5, 42, 17, 23, 23, 27, 15, 27, 13,
					12, 11, 11, 19, 8, 11, 20, 68, 28, 27, 19, 25, 27, 28, 25,
					27, 26, 27, 27, 27, 39, 11, 20, 27, 20 };
		}
			break;
		// At this height the image uses a different glyph order, so the layout array is replaced
		// along with the widths.
		case 32: {
			charLayout = new char[] { 'A', 'Æ', 'B', 'C', 'D', 'Ð', 'E', 'F',
					'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'Ø', 'P', 'Q',
					'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'Á', 'À', 'Ä',
					'Å', 'Â', 'Ã', 'Ç', 'Č', 'Ď', 'É', 'È', 'Ë', 'Ê', 'Ě', 'Í',
					'Ì', 'Ï', 'Î', 'İ', 'Ľ', 'Ň', 'Ñ', 'Ó', 'Ò', 'Ö', 'Ô', 'Õ',
					'Ú', 'Ù', 'Ü', 'Û', 'Ů', 'Ŕ', 'Ř', 'Ś', 'Š', 'Ť', 'Ž', 'Č',
					'Ğ', 'Ş', 'Ý', 'ß', '$', '£', '¥', '#', '&', '*', '@', '\\',
					'\\', '€', '©', '®', '™', '[', '(', '{', '}', ')', ']', '|',
					'%', '°', '<', '>', '+', '=', '÷', '~', '^', '’', '.', ',',
					':', ';', '/', '/', '\'', '"', '!', '?', '¡', '¿', '_', '-',
					'1', '2', '3', '4', '5', '6', '7', '8', '9', '0' };
			spaceBetweenChars = 2;
			fontCharsWidth = new short[] { 17, 23, 13, 14, 16, 19, 12, 11, 17,
					16, 4, 10, 15, 12, 21, 16, 18, 18, 13, 18, 14, 13, 15, 16,
					17, 24, 16, 16, 15, 17, 16, 17, 17, 16, 17, 15, 15, 17, 12,
					13, 12, 12, 12, 7, 7, 9, 9, 5, 11, 15, 17, 18, 18, 19, 18,
					19, 15, 15, 16, 15, 16, 14, 14, 13, 13, 15, 15, 15, 17, 13,
					16, 14, 12, 13, 15, 14, 17, 12, 19, 9, 9, 15, 18, 10, 17, 6,
					6, 8, 7, 6, 6, 4, 22, 8, 14, 14, 15, 15, 15, 15, 14, 6, 5,
					5, 5, 6, 9, 11, 5, 10, 5, 10, 4, 10, 15, 7, 8, 13, 13, 15,
					13, 14, 13, 14, 13, 14, 12 };
		}
			break;
		case 101: {
			spaceBetweenChars = 8;
			fontCharsWidth = new short[] { 50, 38, 42, 48, 34, 33, 46, 46, 13,
					19, 48, 32, 67, 48, 52, 36, 65, 44, 37, 44, 46, 50, 72, 47,
					46, 46, 51, 50, 51, 51, 52, 42, 42, 48, 33, 33, 33, 18, 18,
					28, 27, 32, 48, 48, 52, 52, 52, 52, 52, 46, 46, 46, 44, 37,
					37, 44, 46, 46, 38, 44, 44, 41, 35, 64, 37, 41, 53, 53, 59,
					19, 23, 25, 25, 23, 19, 7, 60, 23, 32, 32, 38, 21, 38, 18,
					16, 15, 15, 27, 11, 15, 28, 99, 38, 38, 27, 35, 37, 41, 37,
					38, 37, 38, 38, 26, 57, 16, 28, 39, 24 };

		}
			break;
		default:
			break;
		}

		// The last entry of the width table is passed as the final argument, so each table's order
		// and length must match the image it is used with.
		return new GFont(gfImg, charLayout, fontCharsWidth, spaceBetweenChars,
				fontCharsWidth[fontCharsWidth.length - 1]);

	}

	private static GFont createGFontNumbers(Image gfImg) {
		// The digit images carry ten glyphs, but each width table has eleven entries; the extra
		// last one is what goes into the final GFont argument.
		char[] charLayout = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

		short[] fontCharsWidth = null;
		short spaceBetweenChars = 0;

		// As with the main font, only these image heights set a width table, for example height 22
		// gives digit widths of 8 to 11 with 3 pixels between characters.
		switch (gfImg.getHeight()) {
		case 12: {
			spaceBetweenChars = 1;
			fontCharsWidth = new short[] { 7, 6, 8, 8, 8, 8, 8, 7, 8, 8, 4 };
		}
			break;
		case 15: {
			spaceBetweenChars = 2;
			fontCharsWidth = new short[] { 7, 5, 7, 7, 7, 7, 7, 7, 7, 7, 5 };
		}
			break;
		case 22: {
			spaceBetweenChars = 3;
			fontCharsWidth = new short[] { 11, 8, 11, 11, 11, 11, 11, 11, 11,
					11, 7 };
		}
			break;
		case 27: {
			spaceBetweenChars = 4;
			fontCharsWidth = new short[] { 20, 15, 20, 20, 22, 19, 20, 19, 20,
					20, 9 };
		}
			break;
		case 31: {
			spaceBetweenChars = 5;
			fontCharsWidth = new short[] { 22, 17, 22, 23, 24, 22, 22, 21, 22,
					22, 10 };
		}
			break;
		case 50: {
			spaceBetweenChars = 6;
			fontCharsWidth = new short[] { 35, 26, 34, 35, 38, 33, 35, 34, 35,
					35, 16 };
		}
			break;
		default:
			break;
		}

		return new GFont(gfImg, charLayout, fontCharsWidth, spaceBetweenChars,
				fontCharsWidth[fontCharsWidth.length - 1]);

	}

	/**
	 * Loads a font once per slot; if its image fails to load the slot stays null and a later call
	 * retries.
	 */
	public static void loadGFont(int gFontId) {

		if (resGFonts[gFontId] == null) {
			Image gfImg = null;
			switch (gFontId) {
			case GFONT_MAIN:
				gfImg = createImage(graphicsBaseDir + "fontMain.png");
				if (gfImg != null) {
					resGFonts[gFontId] = createGFontMain(gfImg);
				}
				break;
			case GFONT_NUMBERS:
				gfImg = createImage(graphicsBaseDir + "fontNumbers.png");
				if (gfImg != null) {
					resGFonts[gFontId] = createGFontNumbers(gfImg);
				}
				break;
			default:
				break;
			}
		}
	}

	public static void freeGFont(int gFontId) {
		resGFonts[gFontId] = null;
	}

	/**
	 * Loads each listed font id in turn through loadGFont, so ids already loaded are skipped.
	 */
	public static void loadGFonts(int[] gFontIds) {
		int s = gFontIds.length;

		for (int i = 0; i < s; i++) {
			Resources.loadGFont(gFontIds[i]);
		}
	}

	public static void freeGFonts(int[] gFontIds) {
		int s = gFontIds.length;

		for (int i = 0; i < s; i++) {
			resGFonts[gFontIds[i]] = null;
		}
	}

	/**
	 * Must run before loadText, for example "en" makes it read "/lang/en/m.csr". It also resets
	 * sysFont to false on every language change.
	 */
	public static void initLangDirs(String lang) {

		langCode = lang;
		langDir = "/lang/" + lang + "/";

		sysFont = false;

	}

	/**
	 * Unlike the other loaders, this always builds a new bundle and replaces any bundle already in
	 * the slot.
	 */
	public static void loadText(int textId) {

		String langName = null;

		// An id without a case leaves langName null, and that null is passed to the bundle
		// constructor.
		switch (textId) {
		case TEXT_MAIN:
			langName = langDir + "m.csr";

			break;

		default:
			break;
		}

		resTexts[textId] = new ResourceBundle(X.singleton, langName);
	}

	public static void freeText(int textId) {
		resTexts[textId] = null;
	}

	/**
	 * Clears images, sprites and fonts but leaves resTexts loaded, so text must be freed
	 * separately with freeText.
	 */
	public static void freeAllResources() {
		int i;

		for (i = 0; i < resImgs.length; i++) {
			resImgs[i] = null;
		}
		for (i = 0; i < resSprs.length; i++) {
			resSprs[i] = null;
		}
		for (i = 0; i < resGFonts.length; i++) {
			resGFonts[i] = null;
		}
	}

	/* texty */

	public static final int TEXT_MAIN_MENU = 5;
	/**
	 * Numeric ids for entries of the text resources; they are declared out of numeric order, so
	 * any new id must be checked against every value here to stay unique.
	 */
	public static final int TEXT_MAIN_PLAY = 7;
	public static final int TEXT_MAIN_CONTINUE = 10;
	public static final int TEXT_MAIN_NEW_GAME = 11;
	public static final int TEXT_MAIN_SETTINGS = 12;
	public static final int TEXT_MAIN_BACK = 6;
	public static final int TEXT_MAIN_ABOUT = 13;
	public static final int TEXT_MAIN_YES = 3;
	public static final int TEXT_MAIN_NO = 4;
	public static final int TEXT_MAIN_MORE_GAMES = 14;
	public static final int TEXT_MAIN_MORE_GAMES_QUESTION = 23;
	public static final int TEXT_MAIN_ENABLE_MUSIC_QUESTION = 2;
	public static final int TEXT_MAIN_CONTINUE_QUESTION = 25;
	public static final int TEXT_MAIN_LOSE_SAVED_GAME_QUESTION = 24;
	public static final int TEXT_MAIN_EXIT_QUESTION = 15;
	public static final int TEXT_MAIN_INSTRUCTIONS = 8;
	public static final int TEXT_MAIN_SOUND = 9;
	public static final int TEXT_MAIN_VERSION = 22;
	public static final int TEXT_MAIN_ON = 20;
	public static final int TEXT_MAIN_OFF = 21;
	public static final int TEXT_MAIN_RESET = 16;
	public static final int TEXT_MAIN_RESET_QUESTION = 17;
	public static final int TEXT_MAIN_QUIT_TO_MENU = 18;
	public static final int TEXT_MAIN_QUIT_TO_MENU_QUESTION = 19;
	public static final int TEXT_MAIN_SCORE = 27;
	public static final int TEXT_MAIN_SCORE_SHORT = 28;
	public static final int TEXT_MAIN_BEST = 29;
	public static final int TEXT_MAIN_BEST_SHORT = 30;
	public static final int TEXT_MAIN_NEXT = 31;
	public static final int TEXT_MAIN_GAME_OVER = 32;

	/**
	 * These three ids sit next to each other at 41 to 43, just after the instructions text at 40.
	 */
	public static final int TEXT_MAIN_CONTROLS_TEXT_TOUCH = 41;
	public static final int TEXT_MAIN_CONTROLS_TEXT_KEYBOARD = 42;
	public static final int TEXT_MAIN_ABBREVIATION_DESCRIPTION = 43;

	public static final int TEXT_MAIN_INSTRUCTIONS_TEXT = 40;

	/**
	 * The medal, pause and level ids fill gaps left between 26 and 36 in the list above.
	 */
	public static final int TEXT_MAIN_MEDAL = 36;

	public static final int TEXT_MAIN_PAUSE = 35;

	public static final int TEXT_MAIN_LEVEL = 26;

}
