package app.chart.render;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.CubicCurve2D;
import com.android.java.awt.geom.Ellipse2D;
import com.android.java.awt.geom.Line2D;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.RoundRectangle2D;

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
}
