package emo.commonkit;

import com.android.java.awt.Color;

import emo.commonkit.border.BorderStroke;
import emo.commonkit.border.CompositeBorder;
import emo.dialog.layout.LayoutFactory;

/**
 * Makes cell border lines and their corner joins, and measures line styles (the numbering
 * LayoutFactory lays out).
 */
public final class BorderFactory {

    /** Stands in for pure black where a style paints two shades of its colour. */
    public static final Color DEFAULT_COLOR = new Color(64, 64, 64);

    private BorderFactory() {
    }

    /** A line of the style, colour and width; null for no line (a negative style). */
    public static BorderStroke createStroke(int type, Color color, float width) {
        return type < 0 ? null : new BorderStroke(type, color, width);
    }

    /** The join of the arms up, right, down and left at a corner; null when no arm has a line. */
    public static CompositeBorder createComposite(BorderStroke up, BorderStroke right, BorderStroke down,
                                                  BorderStroke left) {
        if (up == null && right == null && down == null && left == null) {
            return null;
        }
        return new CompositeBorder(up, right, down, left);
    }

    /** Thickness of a line of the style and width, in pixels. */
    public static float computeWidth(int type, float width) {
        return LayoutFactory.create(type, width).getSize();
    }

}
