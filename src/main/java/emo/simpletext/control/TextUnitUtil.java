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

    public static float toPixel(int points) {
        return toPixel((float) points);
    }

    public static float toPixels(float points) {
        return toPixel(points);
    }

    public static float toPixels(int points) {
        return toPixel((float) points);
    }

    public static float toLayoutUnit(float points) {
        return toPixel(points);
    }

    public static float convertUnit(float points) {
        return toPixel(points);
    }

    /** Layout pixels to points. */
    public static float toPoint(float pixels) {
        return pixels / Units.PIXELS_PER_POINT;
    }

    public static float convertValue(float pixels) {
        return toPoint(pixels);
    }

    /** Converts a point given in points to layout pixels, in place (as convertUnit does a length). */
    public static void convertPoint(com.android.java.awt.geom.Point2D.Float point) {
        point.x = toPixel(point.x);
        point.y = toPixel(point.y);
    }
}
