/*
 * Supplies a nine-entry string array, built by a method that also creates colors, fonts and
 * integers it discards, plus small operator and weight tables.
 */
package ui.strings;

import com.android.java.awt.Color;
import com.android.java.awt.Font;

import emo.commonkit.ColorUtil;
import emo.ebeans.Theme;

public interface UiStrings {
	/**
	 * Initialized before operatorSymbols, because fields initialize in textual order.
	 */
	public final static String[] uiStrings = initUiStrings();
	/**
	 * Index 0 is empty, so indexes 1 to 4 give +, -, * and /.
	 */
	public final static String[] operatorSymbols = { "", "+", "-", "*", "/" };
	public final static int[] unitWeights = { 1, 1 };
	public final static int[] zeroWeights = { 0, 0 };

	// Only the returned array is kept; the other calls run for their side effects.
	static String[] initUiStrings() {
		new Color(255, 255, 220);
		new Font(Theme.defaultFontName, 1, 14);
		new Font(Theme.defaultFontName, 0, 12);
		new Font(Theme.defaultFontName, 1, 12);
		Integer defaultValue = ColorUtil.defaultInteger;
		ColorUtil.valueOf(200);
		ColorUtil.valueOf(300);
		ColorUtil.valueOf(150);
		ColorUtil.valueOf(400);
		ColorUtil.valueOf(-30000);
		return new String[] { "'", "'", "^", "\"", "\\", "'", "^", "'", "" };
	}
}
