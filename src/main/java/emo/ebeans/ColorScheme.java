package emo.ebeans;

import com.android.java.awt.Color;

/**
 * The colours of a sheet's own surfaces: the cell area, its grid lines, the row and column
 * header area and the corner between the scroll bars.
 */
public class ColorScheme {

    public static Color sheetBackground = Color.WHITE;
    public static Color gridColor = new Color(0xD4, 0xD4, 0xD4);
    public static Color headerArea = new Color(0xF2, 0xF2, 0xF2);
    public static Color scrollCorner = new Color(0xE6, 0xE6, 0xE6);
}
