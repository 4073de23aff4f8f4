/*
 * Holds fixed tables for document properties: zero-length arrays, five int code lists, two
 * alphabetical name lists, and shared colors and characters. Every field is computed once when the
 * interface is initialized, and defaultRangeStart reads FormatTables.rangeTable, so FormatTables
 * is initialized first.
 */
package doc.props;

import com.android.java.awt.Color;

import office.formats.FormatTables;

public interface DocPropertyTables {
	public final static int[] emptyInts = new int[0];
	public final static long[] emptyLongs = new long[0];
	public final static int[] codeTableA = new int[] { -306, -305, -304, -303,
			106, 107, 108, -302, -301, -300, -299, -298, -297, -296, -295,
			-294, -293, -292, -290, -289, -288, 51, 62, -286, -284, -283, 150,
			-279, 109, 151, -15, -616, 187 };
	/**
	 * Matches codeTableA up to and including -15, except that -289 is dropped; after -15 the two
	 * lists differ.
	 */
	public final static int[] codeTableB = new int[] { -306, -305, -304, -303,
			106, 107, 108, -302, -301, -300, -299, -298, -297, -296, -295,
			-294, -293, -292, -290, -288, 51, 62, -286, -284, -283, 150, -279,
			109, 151, -15, -266, -7, 152, -6, -141, -272, -278, -277, 127, 111,
			110, -276, -275, -274, -273 };
	public final static int[] codeTableC = new int[] { -329, -328, -327, -326,
			-325, -324, -323, -322, -321, -320, -319, -318, -317, 47, 48, 49,
			50, 145, -309, -308, 153, 154, -54, -10, 151, -15, -312 };
	/**
	 * Starts like codeTableC but without -320 and -319, and adds four more codes at the end.
	 */
	public final static int[] codeTableD = new int[] { -329, -328, -327, -326,
			-325, -324, -323, -322, -321, -318, -317, 47, 48, 49, 50, 145, -309,
			-308, 153, 154, -54, -10, 151, -15, -312, -53, -52, -314, -48 };
	/**
	 * All five codes come from codeTableC; -320 is among them even though codeTableD omits it.
	 */
	public final static int[] codeTableE = new int[] { -329, -327, -326, -325,
			-320 };
	/**
	 * Twenty-three names in ascending alphabetical order; inserting a name shifts the index of
	 * every name after it.
	 */
	public final static String[] documentSummaryNames = new String[] { "Author",
			"Bytes", "Category", "Characters", "CharactersWithSpaces",
			"Comments", "Company", "CreateTime", "KeyWords", "LastPrinted",
			"LastSavedBy", "LastSavedTime", "Lines", "Manager",
			"NameofApplication", "Pages", "Paragraphs", "RevisionNumber",
			"Subject", "Template", "Title", "TotalEditingTime", "Words" };
	/**
	 * Fifteen names, also in ascending alphabetical order.
	 */
	public final static String[] documentInfoNames = new String[] { "Author",
			"Comments", "CreateDate", "EditTime", "FileName", "FileSize",
			"Keywords", "LastSavedBy", "NumChars", "NumPages", "NumWords",
			"PrintDate", "Subject", "Template", "Title" };
	public final static Color grayColor = new Color(153, 153, 153);
	public final static char[] whitespaceChars = new char[] { ' ', '\r' };
	/**
	 * Reads row 7 of FormatTables.rangeTable, which is the single-value row {600003}, so the value
	 * is 600003.
	 */
	public final static int defaultRangeStart = FormatTables.rangeTable[7][0];
	public final static char[] emptyChars = new char[0];
	public final static Color[] paletteColors = new Color[] {
			new Color(255, 0, 0), new Color(0, 0, 255), new Color(0, 255, 0),
			new Color(128, 0, 128), new Color(128, 128, 0),
			new Color(0, 128, 128), new Color(255, 255, 0),
			new Color(128, 128, 128) };
	/**
	 * Nineteen colors: the thirteen named Color constants, followed by six colors built from RGB
	 * values.
	 */
	public final static Color[] namedColors = new Color[] { Color.black,
			Color.blue, Color.cyan, Color.darkGray, Color.gray, Color.green,
			Color.lightGray, Color.magenta, Color.orange, Color.pink,
			Color.red, Color.white, Color.yellow, new Color(0, 0, 128),
			new Color(0, 128, 128), new Color(0, 128, 0),
			new Color(128, 0, 128), new Color(128, 0, 0),
			new Color(128, 128, 0) };
}
