package app.chart.render;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Paint;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.CubicCurve2D;
import com.android.java.awt.geom.Ellipse2D;
import com.android.java.awt.geom.GeneralPath;
import com.android.java.awt.geom.Line2D;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.RectangularShape;
import com.android.java.awt.geom.RoundRectangle2D;

import emo.commonkit.BitFlags;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.ColorUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.Units;
import emo.commonpg.PGRenderUtils;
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
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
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
        return hitStroke.createStrokedShape(new Line2D.Double(x1, y1, x2, y2));
    }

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

    /**
     * Automatic fill of an up (up true) or down bar of a chart without a built-in style: white up
     * bars and black down bars; the colour set attributes (16432 user, 16431 in use) name series
     * colours only and leave the bars alone.
     */
    public static Color getAutoColor(int userSet, int setInUse, boolean up) {
        return up ? Color.white : Color.black;
    }

    /**
     * Palette colour of series n without a colour set: the file palette's chart fills (entries
     * 24-31) for 0-7, its chart lines (32-39) for 8-15; callers add 8 to get a series' line colour.
     */
    public static Color getSeriesColor(int n) {
        return BitFlags.palette[24 + Math.floorMod(n, 16)];
    }

    /** Metrics of the font of the text attributes at attrIndex of the sheet's book. */
    public static EIOCmpstFontMetrics getFontMetrics(int attrIndex, DoorsSheet sheet) {
        return FontCache.getCmpstMetrics(FontCache.getFontByAttrs(attrIndex, sheet.getParent()));
    }

    /** Whether a number format shows negative values in red: "[Red]" opens its second section. */
    public static boolean isRedNegativeFormat(String format) {
        if (format == null) {
            return false;
        }
        String f = format.toLowerCase();
        int start = f.indexOf(';');
        if (start < 0) {
            return false;
        }
        int end = f.indexOf(';', start + 1);
        int red = f.indexOf("[red]", start);
        return red > start && (end < 0 || red < end);
    }

    /**
     * Width in pixels of the chart line whose line attributes (268435487) stand at lineIndex: its
     * weight -153 is the record weight plus 2 (1 hairline, 2 single, 3 double, 4 triple; unset
     * single), drawn 0.5, 1, 2 and 3 pixels wide. Callers pass -1 as objectIndex (the chart's own
     * lines).
     */
    public static float getLineWidth(DoorsSheet sheet, int objectIndex, int lineIndex) {
        int weight = lineIndex < 0 ? Integer.MAX_VALUE
                : ChartAttrUtil.readIntAttrOrDefault(sheet, 268435487, lineIndex, -153, false);
        if (weight == Integer.MAX_VALUE || weight == -1) {
            weight = 2;
        }
        return weight <= 1 ? 0.5f : weight - 1;
    }

    /**
     * Whether a chart line is drawn outside the chart's scale (the caller undoes the scale so
     * that the line keeps its width in pixels): on a scaled chart, each line that is drawn (line
     * kind -155 other than 1, none).
     */
    public static boolean isScaledLine(DoorsSheet sheet, int lineIndex, boolean scaled) {
        return scaled && (lineIndex < 0
                || ChartAttrUtil.readIntAttrChecked(sheet, 268435487, lineIndex, -155) != 1);
    }

    /** Colour of chart shadows. */
    private static final Color SHADOW = new Color(0x80, 0x80, 0x80);

    /**
     * Fills the rectangle (x, y, w, h) with the chart fill whose attributes (268435479) stand at
     * fillIndex (nothing when that fill is off), in the colour mode (1 gray, 2 black and white).
     * objectIndex (-3, a chart part) and colorIndex (-1) are the callers' fixed values.
     */
    public static void fillArea(DoorsSheet sheet, int objectIndex, int fillIndex, Graphics g, float x, float y,
            float w, float h, int colorIndex, boolean print, int colorMode, boolean shadow) {
        fillArea(sheet, objectIndex, fillIndex, g, x, y, w, h, colorIndex, print, colorMode, shadow, null);
    }

    /** As above; a paint given (a built-in style's fill) replaces the stored fill. */
    public static void fillArea(DoorsSheet sheet, int objectIndex, int fillIndex, Graphics g, float x, float y,
            float w, float h, int colorIndex, boolean print, int colorMode, boolean shadow, Paint paint) {
        Rectangle2D.Float area = new Rectangle2D.Float(x, y, w, h);
        Paint p = paint;
        if (p == null) {
            if (fillIndex < 0) {
                return;
            }
            p = FillPaintKit.createFillPaint(sheet.getParent().getSharedAttrLib(), 268435479, fillIndex, area,
                    true, null, colorMode, !print, shadow ? 2 : 0);
        } else if (p instanceof Color && colorMode == 1) {
            p = PGRenderUtils.toGray((Color) p);
        }
        if (p == null) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        Paint old = g2.getPaint();
        g2.setPaint(p);
        g2.fill(area);
        g2.setPaint(old);
    }

    /**
     * Draws the shadow of a chart part: its rectangle in gray, offset down and to the right by
     * offset pixels (direction 2, the one the chart parts use). Black-and-white mode (2) draws none.
     */
    public static void drawShadow(Graphics2D g, Rectangle2D.Float area, int direction, int offset, int colorMode) {
        if (colorMode == 2 || offset <= 0) {
            return;
        }
        Paint old = g.getPaint();
        g.setPaint(SHADOW);
        g.fill(new Rectangle2D.Float(area.x + offset, area.y + offset, area.width, area.height));
        g.setPaint(old);
    }

    /**
     * Shadow of the chart area (x, y, w, h), offset as above; arc above 0 rounds its corners (the
     * rounded chart area), -1 keeps them square.
     */
    public static void drawShadow(DoorsSheet sheet, Graphics g, int x, int y, int w, int h, int arc,
            int direction, int offset, int colorMode) {
        if (colorMode == 2 || offset <= 0) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g;
        Paint old = g2.getPaint();
        g2.setPaint(SHADOW);
        if (arc > 0) {
            g2.fill(new RoundRectangle2D.Float(x + offset, y + offset, w, h, arc, arc));
        } else {
            g2.fill(new Rectangle2D.Float(x + offset, y + offset, w, h));
        }
        g2.setPaint(old);
    }

    /** Automatic marker types of the classic styles, by series: diamond, square, triangle, x, star, circle, plus. */
    private static final int[] AUTO_MARKERS = {2, 1, 3, 4, 5, 8, 9};

    /**
     * Marker type (-162: 0 none, 1 square, 2 diamond, 3 triangle, 4 x, 5 star, 6 short bar, 7 long
     * bar, 8 circle, 9 plus) that series n gets automatically: circles under the current style
     * gallery (style 201 and above), else the classic cycle.
     */
    public static int getDefaultMarkerType(int n, int style) {
        return style >= 201 ? 8 : AUTO_MARKERS[Math.floorMod(n, AUTO_MARKERS.length)];
    }

    /** Whether a marker type is drawn with lines only (x, star, bars, plus), so it has no fill. */
    public static boolean isLineMarker(int type) {
        return type == 4 || type == 5 || type == 6 || type == 7 || type == 9;
    }

    /**
     * Colour of a chart part's line (attributes 268435487 at lineIndex) of line kind (-155): none
     * for kind 1, its stored colour (-151), else black. objectIndex is the part (-3) the callers pass.
     */
    public static Color getLineColor(DoorsSheet sheet, int objectIndex, int lineIndex, int kind) {
        if (kind == 1) {
            return null;
        }
        int rgb = lineIndex < 0 ? Integer.MAX_VALUE
                : ChartAttrUtil.readIntAttrOrDefault(sheet, 268435487, lineIndex, -151, false);
        return rgb == Integer.MAX_VALUE ? Color.black : ColorUtil.toColor(rgb);
    }

    /**
     * Line colour of series n: none for line kind 1, its stored colour for kind 2, else the
     * automatic colour (the palette's line colours, n + 8, without a colour set).
     */
    public static Color getLineColor(DoorsSheet sheet, int n, int lineIndex, int kind, int last, int userSet,
            int setInUse, int autoSet) {
        if (kind == 1) {
            return null;
        }
        if (kind == 2 && lineIndex >= 0) {
            int rgb = ChartAttrUtil.readIntAttrOrDefault(sheet, 268435487, lineIndex, -151, false);
            if (rgb != Integer.MAX_VALUE) {
                return ColorUtil.toColor(rgb);
            }
        }
        return getSeriesColor(colourSet(userSet, autoSet) < 0 ? n + 8 : n, last, userSet, setInUse, autoSet);
    }

    /** Dash patterns of line style -154 in line widths: 0 and 1 solid, 2 dash, 3 dot, 4 dash dot, 5 dash dot dot. */
    private static final float[][] DASHES = {null, null, {4, 3}, {1, 2}, {4, 2, 1, 2}, {4, 2, 1, 2, 1, 2}};

    /**
     * Draws the outline of the rectangle (x, y, w, h) with a chart part's line (attributes
     * 268435487 at lineIndex). width (points, before scale), dash (-154), color and kind (-155)
     * replace the stored values unless they are -1 / null; kind 1 draws nothing. Colour mode 1 draws
     * gray, 2 black.
     */
    public static void drawBorder(boolean outline, DoorsSheet sheet, int objectIndex, int lineIndex, Graphics g,
            float x, float y, float w, float h, float width, int dash, Color color, int kind, boolean print,
            int colorMode, float scale) {
        if (outline) {
            drawLine(sheet, objectIndex, lineIndex, g, new Rectangle2D.Float(x, y, w, h), width, dash, color, kind,
                    BasicStroke.JOIN_MITER, BasicStroke.CAP_BUTT, colorMode, scale);
        }
    }

    /**
     * As drawBorder for the chart area's rectangle (x, y, w, h), with corners rounded by arc (-1:
     * square) and the stroke's join and cap (BasicStroke codes).
     */
    public static void drawStroke(DoorsSheet sheet, int objectIndex, int lineIndex, Graphics g, int x, int y, int w,
            int h, int arc, float width, int dash, Color color, int kind, int join, int cap, boolean print,
            int colorMode, float scale) {
        Shape shape = arc > 0 ? new RoundRectangle2D.Float(x, y, w, h, arc, arc) : new Rectangle2D.Float(x, y, w, h);
        drawLine(sheet, objectIndex, lineIndex, g, shape, width, dash, color, kind, join, cap, colorMode, scale);
    }

    private static void drawLine(DoorsSheet sheet, int objectIndex, int lineIndex, Graphics g, Shape shape,
            float width, int dash, Color color, int kind, int join, int cap, int colorMode, float scale) {
        if (kind == -1) {
            kind = lineIndex < 0 ? 0 : ChartAttrUtil.readIntAttrChecked(sheet, 268435487, lineIndex, -155);
        }
        if (kind == 1) {
            return;
        }
        if (width < 0) {
            width = getLineWidth(sheet, objectIndex, lineIndex);
        }
        if (dash == -1 && lineIndex >= 0) {
            dash = ChartAttrUtil.readIntAttrChecked(sheet, 268435487, lineIndex, -154);
        }
        Color c = color != null ? color : getLineColor(sheet, objectIndex, lineIndex, kind);
        if (c == null) {
            return;
        }
        if (colorMode == 1) {
            c = PGRenderUtils.toGray(c);
        } else if (colorMode == 2) {
            c = Color.black;
        }
        float lw = Math.max(0.5f, width * (scale > 0 ? scale : 1));
        Graphics2D g2 = (Graphics2D) g;
        com.android.java.awt.Stroke oldStroke = g2.getStroke();
        Paint old = g2.getPaint();
        g2.setStroke(new BasicStroke(lw, cap, join, 10f, dashPattern(dash, lw), 0f));
        g2.setPaint(c);
        g2.draw(shape);
        g2.setPaint(old);
        g2.setStroke(oldStroke);
    }

    private static float[] dashPattern(int dash, float lineWidth) {
        float[] pattern = dash > 1 && dash < DASHES.length ? DASHES[dash].clone() : null;
        if (pattern != null) {
            for (int k = 0; k < pattern.length; k++) {
                pattern[k] *= lineWidth;
            }
        }
        return pattern;
    }

    /**
     * Draws a marker of type (see getDefaultMarkerType; 0 none) centred on (x, y), size pixels
     * wide: filled with fill unless fillStyle is -2 (or the marker is made of lines), outlined with
     * border unless borderStyle is -2, lineWidth pixels wide. outlineOnly leaves out the fill.
     */
    public static void drawMarker(Graphics g, int type, int x, int y, int size, Color border, Color fill,
            int borderStyle, int fillStyle, boolean outlineOnly, int lineWidth) {
        if (type <= 0 || size <= 0) {
            return;
        }
        float r = size / 2f;
        GeneralPath path = new GeneralPath();
        switch (type) {
            case 2:
                path.moveTo(x, y - r);
                path.lineTo(x + r, y);
                path.lineTo(x, y + r);
                path.lineTo(x - r, y);
                path.closePath();
                break;
            case 3:
                path.moveTo(x, y - r);
                path.lineTo(x + r, y + r);
                path.lineTo(x - r, y + r);
                path.closePath();
                break;
            case 4:
                path.moveTo(x - r, y - r);
                path.lineTo(x + r, y + r);
                path.moveTo(x - r, y + r);
                path.lineTo(x + r, y - r);
                break;
            case 5:
                path.moveTo(x - r, y - r);
                path.lineTo(x + r, y + r);
                path.moveTo(x - r, y + r);
                path.lineTo(x + r, y - r);
                path.moveTo(x, y - r);
                path.lineTo(x, y + r);
                break;
            case 6:
                path.moveTo(x - r, y);
                path.lineTo(x + r, y);
                break;
            case 7:
                path.moveTo(x - 2 * r, y);
                path.lineTo(x + 2 * r, y);
                break;
            case 9:
                path.moveTo(x - r, y);
                path.lineTo(x + r, y);
                path.moveTo(x, y - r);
                path.lineTo(x, y + r);
                break;
            default:
                break;
        }
        Shape shape = type == 8 ? new Ellipse2D.Float(x - r, y - r, size, size)
                : type == 1 || type > 9 ? new Rectangle2D.Float(x - r, y - r, size, size) : path;
        Graphics2D g2 = (Graphics2D) g;
        Paint old = g2.getPaint();
        com.android.java.awt.Stroke oldStroke = g2.getStroke();
        if (!outlineOnly && fill != null && fillStyle != -2 && !isLineMarker(type)) {
            g2.setPaint(fill);
            g2.fill(shape);
        }
        if (border != null && borderStyle != -2) {
            g2.setStroke(new BasicStroke(Math.max(1, lineWidth)));
            g2.setPaint(border);
            g2.draw(shape);
        }
        g2.setPaint(old);
        g2.setStroke(oldStroke);
    }

    /**
     * Outlines the rectangle (x, y, w, h) in a colour a built-in style gives, lineWidth points
     * (times scale) wide with line style dash (-154 codes).
     */
    public static void drawShapeOutline(boolean outline, Graphics g, float x, float y, float w, float h,
            boolean print, float scale, int colorMode, Color color, float lineWidth, int dash) {
        if (outline && color != null) {
            drawLine(null, -3, -1, g, new Rectangle2D.Float(x, y, w, h), lineWidth, dash, color, 0,
                    BasicStroke.JOIN_MITER, BasicStroke.CAP_BUTT, colorMode, scale);
        }
    }

    /** drawShapeOutline with a solid line one point wide. */
    public static void drawColorBorder(boolean outline, Graphics g, float x, float y, float w, float h,
            boolean print, float scale, int colorMode, Color color) {
        drawShapeOutline(outline, g, x, y, w, h, print, scale, colorMode, color, 1f, 0);
    }

    /** Outlines a bubble (its frame's ellipse) in the colour the chart style gives (style: the chart's). */
    public static void drawBubbleOutline(Graphics g, RectangularShape bubble, float scale, int colorMode, int style,
            Color color, int lineWidth, int dash) {
        if (color != null) {
            drawLine(null, -3, -1, g, bubble, lineWidth, dash, color, 0, BasicStroke.JOIN_MITER,
                    BasicStroke.CAP_BUTT, colorMode, scale);
        }
    }

    /**
     * text broken into lines at the end offsets that TextLayout.computeSegmentWidths leaves from
     * slot 2 of sizes on (slot 0 the widest line, 1 the height): the lines joined by '\n'.
     */
    public static String wrapText(String text, float[] sizes) {
        if (text == null || sizes == null || sizes.length < 3) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length() + sizes.length);
        int len = text.length();
        int prev = 0;
        for (int k = 2; k < sizes.length && prev < len; k++) {
            int end = Math.max(prev, Math.min(len, (int) sizes[k]));
            appendLine(out, text, prev, end);
            prev = end;
        }
        if (prev < len) {
            appendLine(out, text, prev, len);
        }
        return out.toString();
    }

    public static String wrapBuffer(StringBuffer text, float[] sizes) {
        return text == null ? null : wrapText(text.toString(), sizes);
    }

    /**
     * text broken into lines at a text layout's line starts (offsets, the first one that of the
     * text's start): the lines joined by '\n'.
     */
    public static String splitByLineStarts(String text, long[] lineStarts) {
        if (text == null || lineStarts == null || lineStarts.length < 2) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length() + lineStarts.length);
        int len = text.length();
        int prev = 0;
        for (int k = 1; k < lineStarts.length && prev < len; k++) {
            int end = (int) Math.max(prev, Math.min(len, lineStarts[k] - lineStarts[0]));
            appendLine(out, text, prev, end);
            prev = end;
        }
        if (prev < len) {
            appendLine(out, text, prev, len);
        }
        return out.toString();
    }

    /** Appends text[start, end) as a line (without its own line break) after a '\n' if out has lines. */
    private static void appendLine(StringBuilder out, String text, int start, int end) {
        while (end > start && (text.charAt(end - 1) == '\n' || text.charAt(end - 1) == '\r')) {
            end--;
        }
        if (out.length() > 0 || start > 0) {
            out.append('\n');
        }
        out.append(text, start, end);
    }

    /**
     * Draws the automatic marker of series n (last: the last series index; userSet, setInUse and
     * autoSet the colour set attributes; style the built-in style 16630) at (x, y): its default
     * type, 7 points (the style's size under a style) times scale, in the series colour (the
     * palette's line colours without a colour set or style), the style's outline and fill.
     * Colour mode 1 draws gray, 2 black on white. legend: drawn in a legend key.
     */
    public static void drawDefaultMarker(int n, Graphics g, int x, int y, int borderWidth, float scale,
            int colorMode, int last, int userSet, int setInUse, int autoSet, int style, boolean legend) {
        int type = getDefaultMarkerType(n, style);
        int points = style > 0 ? BorderStyles.getTrendMarkerSize(style) : 7;
        Color base = getSeriesColor(colourSet(userSet, autoSet) < 0 && style <= 0 ? n + 8 : n, last, userSet,
                setInUse, autoSet);
        Color border = base;
        Color fill = base;
        if (style > 0) {
            border = BorderStyles.getTrendMarkerBorderColor(style, base);
            fill = BorderStyles.getTrendMarkerFillColor(style, base);
        }
        paintMarker(g, type, x, y, (int) (points * Units.pixelScale * scale), border, fill, -1, -1, borderWidth,
                colorMode);
    }

    /**
     * Draws the marker of series n with its marker attributes (268435490 at markerIndex: type
     * -162, size -161 points, outline -157 and fill -156 colours, -159/-158 -2 = off), each unset one
     * taken from the automatic marker (drawDefaultMarker). -1 as markerIndex draws the automatic one.
     */
    public static void drawStyledMarker(DoorsSheet sheet, int n, int markerIndex, Graphics g, int x, int y,
            boolean legend, int borderWidth, float scale, int colorMode, int last, int userSet, int setInUse,
            int autoSet, int style) {
        if (markerIndex < 0) {
            drawDefaultMarker(n, g, x, y, borderWidth, scale, colorMode, last, userSet, setInUse, autoSet, style,
                    legend);
            return;
        }
        int type = ChartAttrUtil.readIntAttrChecked(sheet, 268435490, markerIndex, -162);
        if (type == -1) {
            type = getDefaultMarkerType(n, style);
        }
        int points = ChartAttrUtil.readIntAttrOrDefault(sheet, 268435490, markerIndex, -161, false);
        if (points == Integer.MAX_VALUE) {
            points = style > 0 ? BorderStyles.getTrendMarkerSize(style) : 7;
        }
        Color base = getSeriesColor(colourSet(userSet, autoSet) < 0 && style <= 0 ? n + 8 : n, last, userSet,
                setInUse, autoSet);
        int borderRgb = ChartAttrUtil.readIntAttrOrDefault(sheet, 268435490, markerIndex, -157, false);
        int fillRgb = ChartAttrUtil.readIntAttrOrDefault(sheet, 268435490, markerIndex, -156, false);
        Color border = borderRgb != Integer.MAX_VALUE ? ColorUtil.toColor(borderRgb)
                : style > 0 ? BorderStyles.getTrendMarkerBorderColor(style, base) : base;
        Color fill = fillRgb != Integer.MAX_VALUE ? ColorUtil.toColor(fillRgb)
                : style > 0 ? BorderStyles.getTrendMarkerFillColor(style, base) : base;
        paintMarker(g, type, x, y, (int) (points * Units.pixelScale * scale), border, fill,
                ChartAttrUtil.readIntAttrChecked(sheet, 268435490, markerIndex, -159),
                ChartAttrUtil.readIntAttrChecked(sheet, 268435490, markerIndex, -158), borderWidth, colorMode);
    }

    private static void paintMarker(Graphics g, int type, int x, int y, int size, Color border, Color fill,
            int borderStyle, int fillStyle, int borderWidth, int colorMode) {
        if (colorMode == 1) {
            border = border == null ? null : PGRenderUtils.toGray(border);
            fill = fill == null ? null : PGRenderUtils.toGray(fill);
        } else if (colorMode == 2) {
            border = border == null ? null : Color.black;
            fill = fill == null ? null : Color.white;
        }
        drawMarker(g, type, x, y, size, border, fill, borderStyle, fillStyle, false, borderWidth);
    }

    /**
     * Draws the automatic line of series n from (x1, y1) to (x2, y2): without a style the series'
     * line colour one pixel wide, under a built-in style its colour and line width (points times
     * scale). Colour mode 1 draws gray, 2 black. chartType is the chart's type (all draw alike).
     */
    public static void drawDefaultLine(int n, Graphics g, int x1, int y1, int x2, int y2, int colorMode, int last,
            int userSet, int setInUse, int autoSet, int style, float scale, int chartType) {
        drawDefaultSegment(n, g, x1, y1, x2, y2, colorMode, last, userSet, setInUse, autoSet, style, scale);
    }

    public static void drawDefaultSegment(int n, Graphics g, int x1, int y1, int x2, int y2, int colorMode, int last,
            int userSet, int setInUse, int autoSet, int style, float scale) {
        Color c;
        float width;
        if (style > 0) {
            c = BorderStyles.getLineColor(style, getTrendIndex(n, last, userSet, setInUse, autoSet));
            width = BorderStyles.getTrendBorderWidth(style) * Units.pixelScale * scale;
        } else {
            c = getSeriesColor(colourSet(userSet, autoSet) < 0 ? n + 8 : n, last, userSet, setInUse, autoSet);
            width = 1f;
        }
        if (c == null) {
            return;
        }
        drawLine(null, -1, -1, g, new Line2D.Float(x1, y1, x2, y2), width, 0, c, 0, BasicStroke.JOIN_ROUND,
                BasicStroke.CAP_ROUND, colorMode, 1f);
    }

    /** Fills shape with paint (colour mode 1 gray, 2 white), keeping g's paint. */
    private static void fillWith(Graphics g, Shape shape, Paint paint, int colorMode) {
        if (paint == null) {
            return;
        }
        if (paint instanceof Color && colorMode == 1) {
            paint = PGRenderUtils.toGray((Color) paint);
        } else if (colorMode == 2) {
            paint = Color.white;
        }
        Graphics2D g2 = (Graphics2D) g;
        Paint old = g2.getPaint();
        g2.setPaint(paint);
        g2.fill(shape);
        g2.setPaint(old);
    }

    /** The stored fill (268435479 at fillIndex) of a series or point over bounds, or null when off. */
    private static Paint storedFill(DoorsSheet sheet, int fillIndex, Shape bounds, boolean print, int colorMode) {
        if (fillIndex < 0) {
            return null;
        }
        return FillPaintKit.createFillPaint(sheet.getParent().getSharedAttrLib(), 268435479, fillIndex, bounds, true,
                null, colorMode, !print, 0);
    }

    /**
     * Fills the key or point rectangle (x, y, w, h) of series or point n with paint (a style's,
     * computed by the caller), or its automatic colour when paint is null.
     */
    public static void fillDefaultShape(int n, Graphics g, float x, float y, float w, float h, int colorIndex,
            Paint paint, int colorMode) {
        fillWith(g, new Rectangle2D.Float(x, y, w, h), paint != null ? paint : getSeriesColor(n), colorMode);
    }

    /**
     * Fills the rectangle (x, y, w, h) of series or point n with its stored fill (fillIndex), or
     * paint, or its automatic colour (last and the colour set attributes, see getSeriesColor).
     */
    public static void fillShape(DoorsSheet sheet, int n, int fillIndex, Graphics g, float x, float y, float w,
            float h, int colorIndex, boolean print, int colorMode, boolean compatible, boolean shadow,
            boolean threeD, int last, int userSet, int setInUse, int autoSet, Paint paint) {
        Rectangle2D.Float area = new Rectangle2D.Float(x, y, w, h);
        Paint p = paint != null ? paint : storedFill(sheet, fillIndex, area, print, colorMode);
        if (p == null) {
            p = getSeriesColor(n, last, userSet, setInUse, autoSet);
        }
        fillWith(g, area, p, colorMode);
    }

    /** Fills a bubble (its frame's ellipse) of series n with its automatic or style fill. */
    public static void fillDefaultBubble(int n, Graphics g, RectangularShape bubble, int colorMode, int last,
            int userSet, int setInUse, int autoSet, int style, boolean print) {
        Paint p = style > 0 ? BorderStyles.getFillPaint(style, getTrendIndex(n, last, userSet, setInUse, autoSet),
                bubble.getBounds()) : getSeriesColor(n, last, userSet, setInUse, autoSet);
        fillWith(g, bubble, p, colorMode);
    }

    /** Fills a bubble of series n with its stored fill (fillIndex), else its automatic colour. */
    public static void fillBubble(DoorsSheet sheet, int n, int fillIndex, Graphics g, RectangularShape bubble,
            Paint paint, Color color, int colorIndex, boolean print, int colorMode, int last, int userSet,
            int setInUse, int autoSet) {
        Paint p = paint != null ? paint : color != null ? color : storedFill(sheet, fillIndex, bubble, print, colorMode);
        if (p == null) {
            p = getSeriesColor(n, last, userSet, setInUse, autoSet);
        }
        fillWith(g, bubble, p, colorMode);
    }

    /**
     * Outline of an up (up true) or down bar without a line record: the built-in style's bar line
     * (26 up, 27 down), else black, one pixel.
     */
    public static void drawDefaultBar(Graphics g, int x, int y, int w, int h, boolean up, int colorMode, int userSet,
            int setInUse, int style) {
        Color c = style > 0 ? BorderStyles.getLineColor(style, up ? 26 : 27) : Color.black;
        if (c != null) {
            drawLine(null, -1, -1, g, new Rectangle2D.Float(x, y, w, h), 1f, 0, c, 0, BasicStroke.JOIN_MITER,
                    BasicStroke.CAP_BUTT, colorMode, 1f);
        }
    }

    /** Outline of an up (objectIndex -5) or down (-6) bar with its line record at lineIndex. */
    public static void drawBarBorder(DoorsSheet sheet, int objectIndex, int lineIndex, Graphics g, float x, float y,
            float w, float h, int colorIndex, boolean print, int colorMode, boolean shadow) {
        drawBorder(true, sheet, objectIndex, lineIndex, g, x, y, w, h, -1f, -1, null, -1, print, colorMode, 1f);
    }

    /** Fills a bar with a built-in style's colour and outlines it in border (none when null). */
    public static void fillThemedBar(boolean fill, Graphics g, int x, int y, int w, int h, boolean print, float scale,
            int colorMode, Color color, Color border, int dash) {
        Rectangle2D.Float area = new Rectangle2D.Float(x, y, w, h);
        if (fill) {
            fillWith(g, area, color, colorMode);
        }
        if (border != null) {
            drawLine(null, -1, -1, g, area, 1f, dash, border, 0, BasicStroke.JOIN_MITER, BasicStroke.CAP_BUTT,
                    colorMode, 1f);
        }
    }

    /** Fills a bar that has no fill record and no style: white. */
    public static void fillDefaultBar(boolean fill, Graphics g, int x, int y, int w, int h, boolean print, float scale,
            int colorMode) {
        if (fill) {
            fillWith(g, new Rectangle2D.Float(x, y, w, h), Color.white, colorMode);
        }
    }

    /** Fills a bar with its fill record (268435479 at fillIndex); colour replaces it when given. */
    public static void fillBar(boolean fill, DoorsSheet sheet, int objectIndex, int fillIndex, Graphics g, float x,
            float y, float w, float h, float width, int dash, Color color, int kind, boolean print, int colorMode,
            float scale) {
        if (!fill) {
            return;
        }
        Rectangle2D.Float area = new Rectangle2D.Float(x, y, w, h);
        fillWith(g, area, color != null ? color : storedFill(sheet, fillIndex, area, print, colorMode), colorMode);
    }

    /**
     * Fills the chart area shape (the rounded chart area) with paint (a built-in style's), else
     * its fill record (268435479 at fillIndex), else white when sheetChart (a chart sheet, an automatic chart area).
     */
    public static void drawFillPath(DoorsSheet sheet, int objectIndex, int fillIndex, Graphics g, Shape area,
            int x, int y, int w, int h, Paint paint, Color color, boolean print, int colorMode, boolean shadow,
            boolean sheetChart) {
        Paint p = paint != null ? paint : color != null ? color : storedFill(sheet, fillIndex, area, print, colorMode);
        if (p == null && sheetChart) {
            p = Color.white;
        }
        fillWith(g, area, p, colorMode);
    }

    /**
     * Plot area colours of the preset fills 32..39 (row type - 32, as r, g, b): the palette's entries
     * 32..39 (BitFlags.DEFAULT_PALETTE, the chart entries of the sheet palette).
     */
    public static final int[][] presetColors = new int[8][];

    static {
        for (int i = 0; i < presetColors.length; i++) {
            Color c = BitFlags.DEFAULT_PALETTE[32 + i];
            presetColors[i] = new int[] {c.getRed(), c.getGreen(), c.getBlue()};
        }
    }

    /**
     * drawFillPath of area (not a chart on a sheet) with insets: each of left, top, right, bottom
     * that is 0 or more moves that edge of the area's bounds inward by so many pixels; -1 keeps it.
     */
    public static void fillShape(DoorsSheet sheet, int objectIndex, int fillIndex, Graphics g, Shape area, int x,
            int y, int w, int h, Paint paint, Color color, boolean print, int colorMode, boolean shadow, int left,
            int top, int right, int bottom) {
        Shape fillArea = area;
        if (left >= 0 || top >= 0 || right >= 0 || bottom >= 0) {
            Rectangle2D b = area.getBounds2D();
            double l = Math.max(left, 0), t = Math.max(top, 0);
            fillArea = new Rectangle2D.Double(b.getX() + l, b.getY() + t,
                    Math.max(0, b.getWidth() - l - Math.max(right, 0)),
                    Math.max(0, b.getHeight() - t - Math.max(bottom, 0)));
        }
        drawFillPath(sheet, objectIndex, fillIndex, g, fillArea, x, y, w, h, paint, color, print, colorMode, shadow,
                false);
    }

    /** drawFillPath over the rectangle (x, y, w, h). */
    public static void drawFill(DoorsSheet sheet, int objectIndex, int fillIndex, Graphics g, float x, float y, int w,
            int h, int colorIndex, boolean print, int colorMode, boolean shadow, boolean sheetChart, boolean threeD,
            int left, int top, int right, int bottom, Paint paint) {
        drawFillPath(sheet, objectIndex, fillIndex, g, new Rectangle2D.Float(x, y, w, h), 0, -1, -1, -1, paint, null,
                print, colorMode, shadow, sheetChart);
    }

    /**
     * Drop line (item 44) or high-low line (41) from (x1, y1) to (x2, y2) in model units (times
     * sx, sy) without a line record: the built-in style's colour, else black. bounds is the line's
     * hit area, which the callers keep.
     */
    public static void drawDefaultVerticalLine(Graphics g, int x1, int y1, int x2, int y2, float sx, float sy,
            int colorMode, int userSet, int style, int item, Rectangle bounds) {
        Color c = style > 0 ? BorderStyles.getLineColor(style, item) : Color.black;
        if (c != null) {
            drawLine(null, -1, -1, g, new Line2D.Float(x1 * sx, y1 * sy, x2 * sx, y2 * sy), 1f, 0, c, 0,
                    BasicStroke.JOIN_MITER, BasicStroke.CAP_BUTT, colorMode, 1f);
        }
    }

    /** As drawDefaultVerticalLine with the line record at lineIndex. */
    public static void drawStyledVerticalLine(DoorsSheet sheet, int lineIndex, Graphics g, int x1, int y1, int x2,
            int y2, boolean print, int colorMode, float sx, float sy) {
        drawLine(sheet, -1, lineIndex, g, new Line2D.Float(x1 * sx, y1 * sy, x2 * sx, y2 * sy), -1f, -1, null, -1,
                BasicStroke.JOIN_MITER, BasicStroke.CAP_BUTT, colorMode, 1f);
    }

    /**
     * Line colour of series n with its line record: the given colour, else the record's colour,
     * else the automatic one (see getLineColor); null for line kind 1.
     */
    private static Color seriesLine(DoorsSheet sheet, int n, int lineIndex, Color color, int kind, int last,
            int userSet, int setInUse, int autoSet) {
        if (kind == -1) {
            kind = lineIndex < 0 ? 0 : ChartAttrUtil.readIntAttrChecked(sheet, 268435487, lineIndex, -155);
        }
        if (kind == 1) {
            return null;
        }
        return color != null ? color : getLineColor(sheet, n, lineIndex, 2, last, userSet, setInUse, autoSet);
    }

    /**
     * Segment of series n from (x1, y1) to (x2, y2) (model units times sx, sy) with its line record
     * at lineIndex; width, dash, color and kind replace the record's unless -1 / null.
     */
    public static void drawStyledLine(boolean draw, DoorsSheet sheet, int n, int lineIndex, Graphics g, int x1,
            int y1, int x2, int y2, float width, int dash, Color color, int kind, int join, int cap, boolean print,
            int colorMode, float sx, float sy, int last, int userSet, int setInUse, int autoSet) {
        Color c = seriesLine(sheet, n, lineIndex, color, kind, last, userSet, setInUse, autoSet);
        if (draw && c != null) {
            drawLine(sheet, -1, lineIndex, g, new Line2D.Float(x1 * sx, y1 * sy, x2 * sx, y2 * sy), width, dash, c,
                    0, join, cap, colorMode, Math.min(sx, sy));
        }
    }

    /** A legend key's line of series n from (x1, y1) to (x2, y2) (pixels), widths times scale. */
    public static void drawSeriesLine(boolean draw, DoorsSheet sheet, int n, int lineIndex, Graphics g, int x1,
            int y1, int x2, int y2, float width, int dash, Color color, int kind, boolean print, int colorMode,
            int last, int userSet, int setInUse, int autoSet, float scale) {
        Color c = seriesLine(sheet, n, lineIndex, color, kind, last, userSet, setInUse, autoSet);
        if (draw && c != null) {
            drawLine(sheet, -1, lineIndex, g, new Line2D.Float(x1, y1, x2, y2), width, dash, c, 0,
                    BasicStroke.JOIN_ROUND, BasicStroke.CAP_BUTT, colorMode, scale);
        }
    }

    /**
     * Outline (a smoothed series line) of series n with its line record, else in the style's or
     * the automatic colour.
     */
    public static void drawStyledShape(DoorsSheet sheet, int n, int lineIndex, Graphics g, Shape shape, boolean print,
            int colorMode, int last, int userSet, int setInUse, int autoSet, int style, float scale) {
        int kind = lineIndex < 0 ? 0 : ChartAttrUtil.readIntAttrChecked(sheet, 268435487, lineIndex, -155);
        Color c = style > 0 && kind < 1
                ? BorderStyles.getLineColor(style, getTrendIndex(n, last, userSet, setInUse, autoSet))
                : seriesLine(sheet, n, lineIndex, null, kind, last, userSet, setInUse, autoSet);
        if (c != null) {
            drawLine(sheet, -1, lineIndex, g, shape, -1f, -1, c, 0, BasicStroke.JOIN_ROUND, BasicStroke.CAP_ROUND,
                    colorMode, scale);
        }
    }

    /**
     * Strokes path with a chart part's line (attributes 268435487 at lineIndex): width (points,
     * before scale), dash (-154), colour and kind (-155) replace the stored values unless -1 / null;
     * join and cap are BasicStroke codes. The 3D grid lines and edges draw through this.
     */
    public static void drawPath(DoorsSheet sheet, int objectIndex, int lineIndex, Graphics g, Shape path,
            float width, int dash, Color color, int kind, int join, int cap, boolean print, int colorMode,
            float scale) {
        drawLine(sheet, objectIndex, lineIndex, g, path, width, dash, color, kind, join, cap, colorMode, scale);
    }

    /** Outline of a bubble with its line record at lineIndex. */
    public static void drawBubbleBorder(DoorsSheet sheet, int lineIndex, Graphics g, RectangularShape bubble,
            boolean print, int colorMode, float scale) {
        drawLine(sheet, -1, lineIndex, g, bubble, -1f, -1, null, -1, BasicStroke.JOIN_MITER, BasicStroke.CAP_BUTT,
                colorMode, scale);
    }
}
