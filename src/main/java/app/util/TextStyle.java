package app.util;

import com.android.java.awt.Color;

import java.util.HashMap;

public final class TextStyle {

	/**
	 * The constructor is private, so this instance is the only one. Every caller shares and
	 * overwrites its public fields.
	 */
	public static final TextStyle instance = new TextStyle();

	public boolean wrap, shrink;
	public boolean italic, strike;
	public boolean locked, hidden;
	public boolean visible;
	/** While set, the sheet's shape layer ignores touches (SheetShapeTouchHandler); nothing sets it yet. */
	public boolean suspended;
	public boolean bold, underline;

	public Color color;
	/** Font name and colour-scheme index of the text the status is taken from. */
	public String fontName;
	public int fontScheme;
	public String text;
	public int fontSize;
	public int fontStyle;
	public int alignment, spacing;
	public byte lineType;
	public float scale;

	public HashMap<Integer, Boolean> attributes = new HashMap<Integer, Boolean>();

	public static boolean debugMode, previewMode, compactMode;
	/** Text selection and extend-selection modes; SheetPane.unselect clears them, nothing reads them yet. */
	public static boolean selectFlag, extendFlag;

	private TextStyle(){}

}
