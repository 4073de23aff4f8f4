/*
 * Maps a fixed palette of twenty localized color labels to Color values and also holds calendar
 * name lists. The static block fills colorNames in the same order that colorByName tests its
 * labels, so colorByIndex turns a palette position into a label and then into a color. Any label
 * or index the table does not know resolves to black instead of failing.
 */
package app.color;

import office.ui.formats.OptionKeyStrings;

import com.android.java.awt.Color;

import emo.commonkit.ColorUtil;
import emo.ebeans.Theme;
import app.ui.labels.UnitAndColorLabels;

public class ColorTable {
	/**
	 * Taken from the first entry of Theme.fontFamilies when the class loads, not from one of the
	 * color labels.
	 */
	public static final String defaultLabel;
	public static final String[] colorNames;
	
	static {
		String[] fonts = Theme.fontFamilies;
		String colorName = fonts[2];
		defaultLabel = fonts[0];
		// Order matters here: position i is the palette index that colorByIndex uses, so inserting
		// or moving a label shifts every later color. For example, index 0 is optionKey50, which
		// colorByName resolves to Theme.shadowColor, and index 2 is optionKey14, which resolves to
		// blue.
		colorNames = new String[] {
			OptionKeyStrings.optionKey50, OptionKeyStrings.optionKey1, OptionKeyStrings.optionKey14, OptionKeyStrings.optionKey29, UnitAndColorLabels.colorObject5,
			UnitAndColorLabels.colorObject6, OptionKeyStrings.optionKey28, UnitAndColorLabels.colorObject8, UnitAndColorLabels.colorObject9, OptionKeyStrings.optionKey26,
			UnitAndColorLabels.colorObject11, OptionKeyStrings.optionKey17, OptionKeyStrings.optionKey40, OptionKeyStrings.optionKey27, OptionKeyStrings.optionKey6,
			OptionKeyStrings.optionKey13, OptionKeyStrings.optionKey12, OptionKeyStrings.optionKey23, OptionKeyStrings.optionKey9, OptionKeyStrings.optionKey11
			};
	}
	
	/**
	 * Each element is a single string of names separated by a comma and a space, so readers must
	 * split it; elements 0 to 3 hold English day and month names in short and full form.
	 */
	public static final String[] calendarNames = new String[] {
		"Sun, Mon, Tue, Wed, Thu, Fri, Sat",// dayInWeekAbb
		"Sunday, Monday, Tuesday, Wednesday, Thursday, Friday, Saturday",// dayInWeek
		"Jan, Feb, Mar, Apr, May, Jun, Jul, Aug, Sep, Oct, Nov, Dec",// monthAbb
		"January, February, March, April, May, June, July, August, September, October, November, December",// month
		"\u65e5, \u4e00, \u4e8c, \u4e09, \u56db, \u4e94, \u516d", //dayInWeekAbb
		"\u661f\u671f\u65e5, \u661f\u671f\u4e00, \u661f\u671f\u4e8c, \u661f\u671f\u4e09, \u661f\u671f\u56db, \u661f\u671f\u4e94, \u661f\u671f\u516d", //dayInWeek
		"\u4e00\u6708, \u4e8c\u6708, \u4e09\u6708, \u56db\u6708, \u4e94\u6708, \u516d\u6708, \u4e03\u6708, \u516b\u6708, \u4e5d\u6708, \u5341\u6708, \u5341\u4e00\u6708, \u5341\u4e8c\u6708",//month
		"\u7b2c\u4e00\u5b63, \u7b2c\u4e8c\u5b63, \u7b2c\u4e09\u5b63, \u7b2c\u56db\u5b63",//quarter
		"\u6b63\u6708, \u4e8c\u6708, \u4e09\u6708, \u56db\u6708, \u4e94\u6708, \u516d\u6708, \u4e03\u6708, \u516b\u6708, \u4e5d\u6708, \u5341\u6708, \u5341\u4e00\u6708, \u814a\u6708",//农历月份
		"\u5b50, \u4e11, \u5bc5, \u536f, \u8fb0, \u5df3, \u5348, \u672a, \u7533, \u9149, \u620c, \u4ea5",// 地支
		"\u7532, \u4e59, \u4e19, \u4e01, \u620a, \u5df1, \u5e9a, \u8f9b, \u58ec, \u7678"// 天干
	};
	
	public static Color colorByIndex(int index) {
		// With exactly twenty labels, index 20 or higher falls back to black instead of reading
		// past the end of the array.
		if (index >= colorNames.length) {
			return Color.black;
		}
		return colorByName(colorNames[index]);
	}
	
	public static Color colorByName(String str) {
		// Null and empty labels give black, the same result as an unknown label, so a caller
		// cannot tell a missing label from a real black entry.
		if (str == null || str.length() < 1)
			return Color.black;
		// Matching uses String.equals, so a label must match exactly, including case; colorObject0
		// and optionKey1 both map to black, but only optionKey1 appears in colorNames.
		if (str.equals(UnitAndColorLabels.colorObject0) || str.equals(OptionKeyStrings.optionKey1))
			return Color.black;
		else if (str.equals(OptionKeyStrings.optionKey50))
			return Theme.shadowColor;
		else if (str.equals(OptionKeyStrings.optionKey14))
			return Color.blue;
		else if (str.equals(OptionKeyStrings.optionKey29))
			return Color.cyan;
		else if (str.equals(UnitAndColorLabels.colorObject5))
			return Color.darkGray;
		else if (str.equals(UnitAndColorLabels.colorObject6))
			return Color.gray;
		else if (str.equals(OptionKeyStrings.optionKey28))
			return Color.green;
		else if (str.equals(UnitAndColorLabels.colorObject8))
			return Color.lightGray;
		else if (str.equals(UnitAndColorLabels.colorObject9))
			return Color.magenta;
		else if (str.equals(OptionKeyStrings.optionKey26))
			return Color.orange;
		else if (str.equals(UnitAndColorLabels.colorObject11))
			return Color.pink;
		else if (str.equals(OptionKeyStrings.optionKey17))
			return Color.red;
		else if (str.equals(OptionKeyStrings.optionKey40))
			return Color.white;
		else if (str.equals(OptionKeyStrings.optionKey27))
			return Color.yellow;
		else if (str.equals(OptionKeyStrings.optionKey6))
			return ColorUtil.getColor(0, 0, 128);
		else if (str.equals(OptionKeyStrings.optionKey13))
			return ColorUtil.getColor(0, 128, 128);
		else if (str.equals(OptionKeyStrings.optionKey12))
			return ColorUtil.getColor(0, 128, 0);
		else if (str.equals(OptionKeyStrings.optionKey23))
			return ColorUtil.getColor(128, 0, 128);
		else if (str.equals(OptionKeyStrings.optionKey9))
			return ColorUtil.getColor(128, 0, 0);	
		else if (str.equals(OptionKeyStrings.optionKey11))
			return ColorUtil.getColor(128, 128, 0);
		else
			return Color.black;
	}
}
