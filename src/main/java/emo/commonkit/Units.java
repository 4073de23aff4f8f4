package emo.commonkit;

import android.content.Context;
import android.content.res.Resources;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import com.android.java.awt.Color;

import emo.commonobj.DCellAttr;
import emo.doors.DoorsSheet;

/**
 * Lengths of the engine. Stored lengths are in points (1/72 inch); the view lays out in pixels of
 * a 96 dpi screen, so one point is 4/3 of a layout pixel. The many scale constants below are that
 * factor under the names their users know it by. Android dp go to device pixels through the
 * display density.
 * <p>
 * Display units (convert, toUnit, fromUnit): 0 inch, 1 centimetre, 2 millimetre, 3 point, 4 pica,
 * 5 character (10.5 pt, the width of a default Chinese character).
 */
public final class Units {

    /** Layout pixels per point. */
    public static final float PIXELS_PER_POINT = 96f / 72f;

    public static final int DPI = 96;
    public static final float SCREEN_DPI = 96f;
    public static final float screenDpi = 96f;
    public static final float dpi = 96f;
    public static final float pixelPerInch = 96f;
    public static final float pixelsPerInch = 96f;
    public static final float unitsPerInch = 96f;
    /** Layout pixels per centimetre. */
    public static final float unitsPerCm = 96f / 2.54f;
    /** Layout pixels per inch, as an int, for the sizes derived from it. */
    public static final int baseUnit = 96;

    /** Thousandths of a point per layout pixel. */
    public static final float resolution = 750f;

    /** Twips per layout pixel. */
    public static final float TWIPS_PER_UNIT = 15f;

    /** Zoom of a view that has none stored. */
    public static final float DEFAULT_SCALE = 1f;

    /** Insets read in points stay in points. */
    public static final float unit = 1f;

    /** Screen-independent scale of a chart row height. */
    public static final float inchesToPixel = 1f;

    /** Device pixels per dp. */
    public static final float density = Resources.getSystem().getDisplayMetrics().density;

    /** Width of one character of the character unit, in points. */
    public static final float CHAR_POINTS = 10.5f;

    public static final float SCALE = PIXELS_PER_POINT;
    public static final float scale = PIXELS_PER_POINT;
    public static final float UNIT_SCALE = PIXELS_PER_POINT;
    public static final float UNITS_PER_POINT = PIXELS_PER_POINT;
    public static final float UNIT = PIXELS_PER_POINT;
    public static final float POINT_SCALE = PIXELS_PER_POINT;
    public static final float PIXEL_SCALE = PIXELS_PER_POINT;
    public static final float PIXELS_PER_UNIT = PIXELS_PER_POINT;
    public static final float PIXCOEF = PIXELS_PER_POINT;
    public static final float LENGTH_FACTOR = PIXELS_PER_POINT;
    public static final float b = PIXELS_PER_POINT;
    public static final float baseScale = PIXELS_PER_POINT;
    public static final float charWidth = PIXELS_PER_POINT;
    public static final float coordScale = PIXELS_PER_POINT;
    public static final float cssScale = PIXELS_PER_POINT;
    public static final float defaultScale = PIXELS_PER_POINT;
    public static final float dpiScale = PIXELS_PER_POINT;
    public static final float factor = PIXELS_PER_POINT;
    public static final float fontScale = PIXELS_PER_POINT;
    public static final float lengthScale = PIXELS_PER_POINT;
    public static final float marginScale = PIXELS_PER_POINT;
    /** Layout pixels per centimetre, for the page setup lengths (DialogAction.getPageSizeAndMargins gives cm). */
    public static final float pageScale = unitsPerCm;
    public static final float pixelFactor = PIXELS_PER_POINT;
    public static final float pixelPerPoint = PIXELS_PER_POINT;
    public static final float pixelRatio = PIXELS_PER_POINT;
    public static final float pixelScale = PIXELS_PER_POINT;
    public static final float pixelsPerPoint = PIXELS_PER_POINT;
    /** Layout pixels per centimetre, as pageScale (WordProcessor action 834: page width in cm to pixels). */
    public static final float pixelsPerUnit = unitsPerCm;
    public static final float pointFactor = PIXELS_PER_POINT;
    public static final float pointScale = PIXELS_PER_POINT;
    public static final float ratio = PIXELS_PER_POINT;
    public static final float roundingStep = PIXELS_PER_POINT;
    public static final float scaleFactor = PIXELS_PER_POINT;
    public static final float scaleRatio = PIXELS_PER_POINT;
    public static final float scaleUnit = PIXELS_PER_POINT;
    public static final float screenScale = PIXELS_PER_POINT;
    public static final float sizeUnit = PIXELS_PER_POINT;
    public static final float unitScale = PIXELS_PER_POINT;
    public static final float unitSize = PIXELS_PER_POINT;
    public static final float unitsPerPoint = PIXELS_PER_POINT;

    /** Points per unit of each display unit. */
    private static final float[] POINTS_PER = {72f, 72f / 2.54f, 72f / 25.4f, 1f, 12f, CHAR_POINTS};

    private static final String[] UNIT_NAMES = {"in", "cm", "mm", "pt", "pc", "ch"};

    private Units() {
    }

    // ---------------------------------------------------------------- points and layout pixels

    public static float toPixel(float points) {
        return points * PIXELS_PER_POINT;
    }

    public static float toPixels(float points) {
        return toPixel(points);
    }

    public static int fromPoints(float points) {
        return Math.round(points * PIXELS_PER_POINT);
    }

    public static int convert(float points) {
        return fromPoints(points);
    }

    public static int convert(int points) {
        return fromPoints(points);
    }

    public static float fromPixel(float pixels) {
        return pixels / PIXELS_PER_POINT;
    }

    public static int toTwips(float points) {
        return Math.round(points * 20f);
    }

    public static float twipsToPoint(short twips) {
        return twips / 20f;
    }

    public static float fromCentimeter(float cm) {
        return cm * POINTS_PER[1];
    }

    public static float cmToUnit(double cm) {
        return fromCentimeter((float) cm);
    }

    public static float toCentimeter(float points) {
        return points / POINTS_PER[1];
    }

    /** Characters of the character unit for a length in layout pixels. */
    public static float pixelsToChars(float pixels) {
        return fromPixel(pixels) / CHAR_POINTS;
    }

    public static float charsToUnits(float chars) {
        return toPixel(chars * CHAR_POINTS);
    }

    /** Layout units are layout pixels already (charsToUnits/pixelsToChars): a length in whole pixels. */
    public static float unitsToPixels(float units) {
        return Math.round(units);
    }

    /** Layout units as layout pixels, unrounded. */
    public static float unitsToPixelsExact(float units) {
        return units;
    }

    // ---------------------------------------------------------------- display units

    /** A length in points given in display unit u. */
    public static float convert(float points, int u) {
        return points / POINTS_PER[checkUnit(u)];
    }

    /** Display unit u back to points. */
    public static float fromUnit(float value, int u) {
        return value * POINTS_PER[checkUnit(u)];
    }

    public static float convert(float value, int from, int to) {
        return convert(fromUnit(value, from), to);
    }

    private static int checkUnit(int u) {
        return u < 0 || u >= POINTS_PER.length ? 3 : u;
    }

    /** The unit the dialogs and status show lengths in (the settings' unit type); points until set. */
    private static int mainUnit = 3;

    public static void setMainUnit(int u) {
        mainUnit = checkUnit(u);
    }

    /** A length in points in the main unit. */
    public static float toDisplayUnit(float points) {
        return convert(points, mainUnit);
    }

    public static String getUnitName() {
        return UNIT_NAMES[mainUnit];
    }

    // ---------------------------------------------------------------- dp and device pixels

    private static float densityOf(Context context) {
        return context == null ? density : context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * densityOf(context) + 0.5f);
    }

    public static float dpToPixels(Context context, float dp) {
        return dp * densityOf(context);
    }

    public static float toPixel(Context context, float dp) {
        return dpToPixels(context, dp);
    }

    public static float toPixels(Context context, float dp) {
        return dpToPixels(context, dp);
    }

    public static int toDevicePixels(Context context, float pixels) {
        return (int) (pixels * densityOf(context) + 0.5f);
    }

    // ---------------------------------------------------------------- rounding

    public static float round(float value) {
        return Math.round(value);
    }

    public static int roundToInt(float value) {
        return Math.round(value);
    }

    public static int toInt(float value) {
        return Math.round(value);
    }

    /** Rounds to one decimal, as lengths are shown. */
    public static float roundValue(float value) {
        return Math.round(value * 10f) / 10f;
    }

    /** Stored thousandths are kept as they are; these name the step where they are read. */
    public static int truncate(int value) {
        return value;
    }

    public static int decode(int stored) {
        return stored;
    }

    public static int indexToValue(int stored) {
        return stored;
    }

    public static int toDisplayValue(int stored) {
        return stored;
    }

    // ---------------------------------------------------------------- other helpers

    public static boolean isSameColor(Color a, Color b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.getRGB() == b.getRGB();
    }

    /** The cell attributes a sheet's cells have when nothing is set. */
    public static DCellAttr defaultCellAttr(DoorsSheet sheet) {
        return new DCellAttr();
    }

    /**
     * Sorts texts by their number value (texts that are not numbers after all numbers, by text);
     * descending reverses the order.
     */
    @SuppressWarnings("unchecked")
    public static void sortStrings(Vector<String> texts, boolean descending) {
        Comparator<String> c = new Comparator<String>() {
            @Override
            public int compare(String x, String y) {
                Double dx = parse(x), dy = parse(y);
                if (dx != null && dy != null) {
                    return Double.compare(dx, dy);
                }
                if (dx != null) {
                    return -1;
                }
                if (dy != null) {
                    return 1;
                }
                return String.valueOf(x).compareTo(String.valueOf(y));
            }
        };
        Collections.sort(texts, descending ? Collections.reverseOrder(c) : c);
    }

    private static Double parse(String s) {
        if (s == null) {
            return null;
        }
        try {
            return Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Sorts comparable items, ascending or not. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void sortList(List list, boolean ascending) {
        if (list == null) {
            return;
        }
        Collections.sort(list, ascending ? (Comparator) Comparator.naturalOrder()
                : (Comparator) Comparator.reverseOrder());
    }
}
