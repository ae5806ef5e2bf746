/*
 * Static color tables and integer helpers for halving, rating and naming colors.
 */
package tools;

import android.graphics.Color;

/**
 * Helper class for color calculations
 *
 */
public final class ColorUtils {
	public static final String[] colorNames = { "white", "ltgray", "dkgray", "black" };

	/**
	 * Row i belongs to colorNames[i]: its first entry is that named color and its second is black
	 * or white to contrast with it.
	 */
	public static final int colorSchemes[][] = new int[][] {
		{ Color.WHITE, Color.BLACK, Color.BLUE, Color.rgb(0, 64, 255) },
		{ Color.LTGRAY, Color.BLACK, Color.BLUE, Color.rgb(0, 64, 255) },
		{ Color.DKGRAY, Color.WHITE, Color.YELLOW, Color.rgb(255, 191, 0) },
		{ Color.BLACK, Color.WHITE, Color.YELLOW, Color.rgb(255, 191, 0) }
	};
	
	public static final int palette[] = new int[] {
	        0xff0000, 0xff0040, 0xff0080, 0xff00bf, 0xff00ff, 0xbf00ff,
	        0x8000ff, 0x4000ff, 0x0000ff, 0x0040ff, 0x0080ff,
	        0x00bfff, 0x00ffff, 0x00ffbf, 0x00ff80, 0x00ff40, 0x00ff00,
	        0x40ff00, 0x80ff00, 0xbfff00, 0xffff00, 0xffbf00, 0xff8000,
	        0xff4000
	};
	
	public static int darken(int color) {
		// Color.rgb forces full alpha; halving 0xff8040 gives red 127, green 64, blue 32.
		return Color.rgb(Color.red(color) / 2, Color.green(color) / 2, Color.blue(color) / 2);	
	}
	
	public static boolean isDark(int color) {
		return (Color.red(color) + Color.green(color) < 256);	
	}
	
	public static int brightness(int color) {
		// Weights are per thousand, so pure red scores 255 * 299 / 1000 = 76.
		return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;	
	}
	
	public static int colorIndex(String name) {
		int index = colorNames.length;
		// The loop stops at 0 without comparing, so an unknown name returns 0, the same as white.
		while (--index > 0 && ! colorNames[index].equals(name))
			;
		return index;
    }
	
}
