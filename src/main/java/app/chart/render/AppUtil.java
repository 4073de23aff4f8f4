package app.chart.render;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.Color;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.CubicCurve2D;
import com.android.java.awt.geom.Ellipse2D;
import com.android.java.awt.geom.Line2D;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.RoundRectangle2D;

import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.FontCache;
import emo.doors.DoorsSheet;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Shared helpers of the chart drawing: scratch objects that the drawing code fills and reuses on
 * the drawing thread (so a value lasts only until its next user), number rounding, date axis units
 * and the hit areas of points and segments.
 */
public final class AppUtil {

    private AppUtil() {
    }

    /** Scratch text buffers; each user clears them before use. */
    public static final StringBuffer sharedBuffer = new StringBuffer();
    public static final StringBuffer buffer = new StringBuffer();
    public static final StringBuffer textBuffer = new StringBuffer();
    public static final StringBuffer separatorBuffer = new StringBuffer();

    /** Scratch point that ChartLabelRenderer.getPointLocation returns. */
    public static final Point point = new Point();
    /** Scratch rectangles for shadows and hit tests. */
    public static final Rectangle2D.Float rect = new Rectangle2D.Float();
    public static final Rectangle2D.Float tempRect = new Rectangle2D.Float();
    public static final Rectangle2D.Float sharedRect = new Rectangle2D.Float();
    public static final Rectangle hitRect = new Rectangle();
    /** Scratch frame of a bubble (an ellipse in its bounding box). */
    public static final Ellipse2D.Float frame = new Ellipse2D.Float();
    /** Scratch curve for smoothed line segments. */
    public static final CubicCurve2D.Float curve = new CubicCurve2D.Float();
    /** Scratch rounded rectangle of a chart area with rounded corners. */
    public static final RoundRectangle2D.Float roundRect = new RoundRectangle2D.Float(0, 0, 0, 0, 0, 0);

    /** Half the side of the square in which a click hits a point marker. */
    private static final int MARKER_HIT = 4;
    /** A line is hit within 3 pixels either side. */
    public static final BasicStroke hitStroke = new BasicStroke(6f);

    private static final Calendar calendar = new GregorianCalendar();

    /** value rounded half up to the given number of decimals. */
    public static double roundTo(int decimals, double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return new BigDecimal(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    /** The calendar toTimeUnit leaves at the last date it converted. */
    public static Calendar getCalendar() {
        return calendar;
    }

    /**
     * Sets the shared calendar to a spreadsheet date (serial day, 1900 system: day 1 is
     * 1900-01-01 and the serial 60 stands for the 29 February 1900 that the system counts) and
     * returns it in the base unit of a date axis: 0 the serial day itself, 1 the month (0-11) of
     * the date, 2 the year.
     */
    public static int toTimeUnit(double serial, int baseUnit) {
        long days = (long) Math.floor(serial);
        calendar.clear();
        calendar.set(1899, Calendar.DECEMBER, 31);
        calendar.add(Calendar.DAY_OF_MONTH, (int) (days < 60 ? days : days - 1));
        switch (baseUnit) {
            case 1:
                return calendar.get(Calendar.MONTH);
            case 2:
                return calendar.get(Calendar.YEAR);
            default:
                return (int) days;
        }
    }

    /** The square in which a click hits the marker of a point at (x, y). */
    public static Rectangle getMarkerBounds(int x, int y) {
        return new Rectangle(x - MARKER_HIT, y - MARKER_HIT, 2 * MARKER_HIT + 1, 2 * MARKER_HIT + 1);
    }

    /** The area in which a click hits the straight segment from (x1, y1) to (x2, y2). */
    public static Shape createLineHitShape(double x1, double y1, double x2, double y2) {
        return hitStroke.a(new Line2D.Double(x1, y1, x2, y2));
    }

    /**
     * The chart series colours without a colour set: the file palette's chart fills (entries
     * 24-31) for series 0-7, then its chart lines (32-39); callers add 8 to a series index to get
     * its line colour.
     */
    private static final int[] PALETTE = {0x9999ff, 0x993366, 0xffffcc, 0xccffff, 0x660066, 0xff8080,
            0x0066cc, 0xccccff, 0x000080, 0xff00ff, 0xffff00, 0x00ffff, 0x800080, 0x800000, 0x008080,
            0x0000ff};

    /** The colour set in use: the user's (16432), else the automatic one (16629), else -1. */
    private static int colourSet(int userSet, int autoSet) {
        return userSet >= 0 ? userSet : autoSet >= 0 ? autoSet : -1;
    }

    /**
     * Item code (BorderStyles) of series or point n of a chart whose last series or point index is
     * last, under the chart's colour set attributes 16432 (user), 16431 (set in use) and 16629
     * (automatic).
     */
    public static int getTrendIndex(int n, int last, int userSet, int setInUse, int autoSet) {
        int set = colourSet(userSet, autoSet);
        return BorderStyles.SERIES + Math.max(0, Math.min(last, 99)) + 100 * (Math.max(0, n) % 100)
                + 10000 * (set + 1);
    }

    /** Automatic colour of series or point n (see getTrendIndex); the file palette without a set. */
    public static Color getSeriesColor(int n, int last, int userSet, int setInUse, int autoSet) {
        int set = colourSet(userSet, autoSet);
        if (set < 0) {
            return getSeriesColor(n);
        }
        return BorderStyles.paletteColor(set, Math.max(0, n), last);
    }

    /** Palette colour of series n (n + 8: its line colour). */
    public static Color getSeriesColor(int n) {
        return new Color(PALETTE[Math.floorMod(n, PALETTE.length)]);
    }

    /** Metrics of the font of the text attributes at attrIndex of the sheet's book. */
    public static EIOCmpstFontMetrics getFontMetrics(int attrIndex, DoorsSheet sheet) {
        return FontCache.getCmpstMetrics(FontCache.getFontByAttrs(attrIndex, sheet.getParent()));
    }
}
