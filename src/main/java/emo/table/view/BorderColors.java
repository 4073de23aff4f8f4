package emo.table.view;

import com.android.java.awt.Color;

/**
 * The colours of the three-dimensional table border styles: style 22 is raised (its lit side,
 * left and top, lighter than the line colour, the other side darker), style 23 is sunk (the other
 * way round). getColors gives {left/top, line, right/bottom}; other styles have no colour set.
 */
public final class BorderColors {

    private BorderColors() {
    }

    public static Color[] getColors(int style, Color color) {
        if (color == null) {
            color = Color.black;
        }
        switch (style) {
            case 22:
                return new Color[] {color.brighter(), color, color.darker()};
            case 23:
                return new Color[] {color.darker(), color, color.brighter()};
            default:
                return null;
        }
    }
}
