package emo.simpletext.control;

import emo.commonkit.Units;

/**
 * Converts lengths between points (stored in documents) and layout pixels (96 per inch).
 */
public final class TextUnitUtil {

    private TextUnitUtil() {
    }

    /** Points to layout pixels. */
    public static float toPixel(float points) {
        return points * Units.PIXELS_PER_POINT;
    }

    public static float toPixels(float points) {
        return toPixel(points);
    }

    public static float toPixels(int points) {
        return toPixel((float) points);
    }



    /** A length as a section's paper size keeps it: to 1/100 (TextControl.setSectionSize stores it times 100). */
    public static float roundToUnits(float value) {
        return Math.round(value * 100) / 100f;
    }

    /** Layout pixels to points. */
    public static float toPoint(float pixels) {
        return pixels / Units.PIXELS_PER_POINT;
    }


    /** Converts a point given in points to layout pixels, in place (as convertUnit does a length). */
    public static void convertPoint(com.android.java.awt.geom.Point2D.Float point) {
        point.x = toPixel(point.x);
        point.y = toPixel(point.y);
    }

    /**
     * The mirrored form of a border line style: the thin/thick line pairs (8/9, 11/12, 14/15,
     * 20/21, 22/23, the pairs ArrowStyle's symmetric-pair test knows) swap, so the far sides of a
     * box repeat the near sides' style the other way round. Any other style is returned as is.
     */
    public static int convertLineStyle(int style) {
        switch (style) {
            case 8: return 9;
            case 9: return 8;
            case 11: return 12;
            case 12: return 11;
            case 14: return 15;
            case 15: return 14;
            case 20: return 21;
            case 21: return 20;
            case 22: return 23;
            case 23: return 22;
            default: return style;
        }
    }
}
