package emo.chart.control;

import app.chart.render.AxisLabel;
import app.chart.render.Range;

import com.android.java.awt.BasicStroke;
import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Stroke;

import emo.commonkit.ChartAttrUtil;
import emo.doors.DoorsSheet;

import java.math.BigDecimal;
import java.util.Vector;

/**
 * The view of one chart axis: its scale (limits, units, crossing value), where it lies beside the
 * plot rectangle of the chart area, its tick labels (annotations) and their extents, and the
 * drawing of its line, ticks, labels and grid lines.
 * <p>
 * Axis numbers: 0 primary category (x), 1 primary value (y), 2 secondary x, 3 secondary y, 4 depth
 * (z). The axis reads its settings from the chart model (object type 131072, index axisNo):
 * <ul>
 * <li>(29, -140) scale flags: bit 0-4 automatic min, max, major, minor, crossing; bit 7 values in
 * reverse order; bit 8 the other axis crosses at the maximum; bit 9 the value axis crosses between
 * categories (not on the tick marks); bits 10-15 the same automatic flags of a time axis.</li>
 * <li>doubles 135 min, 136 max, 137 major unit, 138 minor unit, 139 crossing value; (29, -468)
 * time min, (29, -469) time max, (29, -470) base unit (0 days, 1 months, 2 years).</li>
 * <li>-189 style bits: kind (1 value, 4 date categories, 8 text categories); major tick 0x10 none,
 * 0x40 inside, 0x20 outside, 0x80 cross; minor tick 0x100, 0x400, 0x200, 0x800; label position
 * 0x1000 none, 0x4000 low, 0x2000 high, 0x8000 next to the axis; bit 16 multi-level categories.</li>
 * <li>-190 line flags: bit 1 major grid lines, bit 6 minor grid lines.</li>
 * <li>(26, -255) label angle, (26, -256) 1 for stacked (vertical) text, 10 the text attribute,
 * 25 the number format (shared string 124 of attribute type 268435485, its type under -260).</li>
 * </ul>
 * The chart types set by setChartType: bit 0 horizontal bars, bit 1 radar, bit 2 scatter or
 * bubble (the x axis holds values), bit 3 pie or doughnut (no axes), bit 4 other category charts.
 */
public class VAxis {

    private static final int AXIS = 131072;
    private static final int LABEL_GAP = 2;
    private static final Color LINE_COLOR = new Color(0x86, 0x86, 0x86);
    private static final Color GRID_COLOR = new Color(0xd9, 0xd9, 0xd9);

    public VChart chart;
    public int axisNo;
    /** The smallest distance between two x values; Double.MAX_VALUE until a series gives one. */
    public double step = Double.MAX_VALUE;
    /** Space the axis needs across its line: ticks, gap and the widest (or highest) label. */
    public int extents_ortho;
    /** How far the last label reaches past the plot along the axis (right or bottom end). */
    public int extents_major;
    /** How far the first label reaches past the plot along the axis (left or top end). */
    public int extents_minor;
    public int tickLength = 4;
    /** Distance between the axis line and the edge of its band. */
    public int offset;
    public Vector<AxisLabel> valueLabels = new Vector<AxisLabel>();
    /** The axis this one crosses (x0 and y1, x2 and y3). */
    public VAxis otherAxis;
    /** An axis whose side a hidden secondary axis takes. */
    public VAxis placementAxis;
    public boolean reversed;

    private final Rectangle bounds = new Rectangle();
    private boolean visible = true;
    private int chartType;
    private Range limits = new Range();
    private double min = 0;
    private double max = 1;
    private double majorUnit = 1;
    private double minorUnit = 0.2;
    private double origin;
    /** Pixel of the axis line: x for a vertical axis, y for a horizontal one. */
    private int linePosition;
    private int viewCategoryType = -1;
    private boolean multiLabels;
    private Rectangle radarExtent;
    private boolean between;

    public VAxis(VChart chart, int axisNo) {
        this.chart = chart;
        this.axisNo = axisNo;
    }

    // ------------------------------------------------------------------ model attributes

    private DoorsSheet sheet() {
        return chart.isheet;
    }

    private int scaleFlags() {
        return ChartAttrUtil.readIntAttrFull(sheet(), chart.chartIndex, AXIS, axisNo, 29, -140);
    }

    private int styleBits() {
        int bits = ChartAttrUtil.readIntAttrStored(sheet(), chart.chartIndex, AXIS, axisNo, -189);
        return bits == Integer.MAX_VALUE ? 0 : bits;
    }

    private void setStyleBits(int bits) {
        ChartAttrUtil.setIntAttrWithDefaults(sheet(), chart.chartIndex, AXIS, axisNo, -189, bits);
    }

    private int lineFlags() {
        int flags = ChartAttrUtil.readIntAttrStored(sheet(), chart.chartIndex, AXIS, axisNo, -190);
        return flags == Integer.MAX_VALUE ? 0 : flags;
    }

    private void setLineFlag(int bit, boolean on) {
        ChartAttrUtil.setIntAttrWithDefaults(sheet(), chart.chartIndex, AXIS, axisNo, -190,
                ChartAttrUtil.setBitFlag(lineFlags(), on, bit));
    }

    private double readDouble(int key) {
        return ChartAttrUtil.readDoubleAttr(sheet(), chart.chartIndex, AXIS, axisNo, key);
    }

    /** Reads settings that do not depend on data: direction and the crossing axis. */
    public void init() {
        reversed = ChartAttrUtil.isBitSet(scaleFlags(), 7);
        valueLabels.clear();
        otherAxis = findOtherAxis();
        radarExtent = null;
    }

    private VAxis findOtherAxis() {
        VChartArea area = chart.getChartArea();
        if (area == null) {
            return null;
        }
        switch (axisNo) {
            case 0:
                return area.getYAxes(0);
            case 1:
                return area.getXAxes(0);
            case 2:
                return area.getYAxes(1);
            case 3:
                return area.getXAxes(1);
            default:
                return null;
        }
    }

    public void dispose() {
        for (int i = 0; i < valueLabels.size(); i++) {
            valueLabels.get(i).clear();
        }
        valueLabels.clear();
        otherAxis = null;
        placementAxis = null;
        radarExtent = null;
    }

    // ------------------------------------------------------------------ kind

    public void setChartType(int type) {
        this.chartType = type;
    }

    public int getChartType() {
        return chartType;
    }

    public boolean isXAxis() {
        return axisNo == 0 || axisNo == 2;
    }

    public boolean isBarType() {
        return (chartType & 1) != 0;
    }

    public boolean isRadar() {
        return (chartType & 2) != 0;
    }

    /** Drops the cached placement of the radar labels; true when this is a radar axis. */
    public boolean invalidateRadar() {
        radarExtent = null;
        return isRadar();
    }

    public boolean isCircle() {
        return (chartType & 8) != 0;
    }

    /** An x axis of a scatter or bubble chart, which holds values instead of categories. */
    public boolean isXValueType() {
        return (chartType & 4) != 0 && isXAxis();
    }

    public boolean isVertical() {
        if (axisNo == 4) {
            return false;
        }
        return isXAxis() == isBarType();
    }

    public boolean isReversed() {
        return reversed;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * 0 text categories, 1 values, 2 date categories. A multi-level category axis uses the view
     * category type that analyzeCategoryAxis found.
     */
    public int getAnnotationMethod() {
        if (axisNo == 1 || axisNo == 3 || isXValueType()) {
            return 1;
        }
        int bits = styleBits();
        if ((bits & 1) != 0 && axisNo != 4) {
            return 1;
        }
        if ((bits >> 16 & 1) == 1 && viewCategoryType != -1) {
            return viewCategoryType;
        }
        if ((bits & 4) != 0) {
            return 2;
        }
        return 0;
    }

    public void setViewCategoryType(int type) {
        this.viewCategoryType = type;
    }

    /** Finds whether the categories have more than one level of labels. */
    public void analyzeMultiLabels() {
        multiLabels = false;
        if (getAnnotationMethod() != 1 && (styleBits() >> 16 & 1) == 1) {
            String[][] labels = chart.getCategoryLabels();
            multiLabels = labels != null && labels.length > 1;
        }
    }

    public boolean isMultiLabels() {
        return multiLabels;
    }

    // ------------------------------------------------------------------ ticks and grid settings

    private static int decodeTick(int bits, int none, int inside, int outside, int cross, int dflt) {
        if ((bits & none) != 0) {
            return 0;
        }
        if ((bits & inside) != 0) {
            return 1;
        }
        if ((bits & outside) != 0) {
            return 2;
        }
        if ((bits & cross) != 0) {
            return 3;
        }
        return dflt;
    }

    private void encodeTick(int mask, int none, int inside, int outside, int cross, int value) {
        int bits = styleBits() & ~mask;
        bits |= value == 0 ? none : value == 1 ? inside : value == 2 ? outside : cross;
        setStyleBits(bits);
    }

    /** 0 none, 1 inside, 2 outside, 3 across the axis line. */
    public int getMajorTick() {
        return decodeTick(styleBits(), 0x10, 0x40, 0x20, 0x80, 2);
    }

    public void setMajorTick(int tick) {
        encodeTick(0xf0, 0x10, 0x40, 0x20, 0x80, tick);
    }

    public int getMinorTick() {
        return decodeTick(styleBits(), 0x100, 0x400, 0x200, 0x800, 0);
    }

    public void setMinorTick(int tick) {
        encodeTick(0xf00, 0x100, 0x400, 0x200, 0x800, tick);
    }

    /** Label position: 0 none, 1 low, 2 high, 3 next to the axis. */
    public int getTickMark() {
        return decodeTick(styleBits(), 0x1000, 0x4000, 0x2000, 0x8000, 3);
    }

    public void setTickMark(int position) {
        encodeTick(0xf000, 0x1000, 0x4000, 0x2000, 0x8000, position);
    }

    public boolean isGridVisible() {
        return (lineFlags() & 2) != 0;
    }

    public void setGridVisible(boolean visible) {
        setLineFlag(1, visible);
    }

    public boolean isMinorGridLineVisibled() {
        return (lineFlags() & 64) != 0;
    }

    public void setSubGridVisible(boolean visible) {
        setLineFlag(6, visible);
    }

    /** A category axis of a 3D chart drawn behind the series. */
    public boolean isBehindSeries() {
        return getAnnotationMethod() != 1;
    }

    public int getShareTextAttIndex(boolean useDefault) {
        int index = ChartAttrUtil.readIntAttrNoStore(sheet(), chart.chartIndex, AXIS, axisNo, 10, false);
        if (index == Integer.MAX_VALUE && useDefault) {
            index = ChartAttrUtil.getDefaultStyleId(sheet());
        }
        return index;
    }

    /** The label angle in degrees (positive counter-clockwise). */
    public int getDegree() {
        int angle = ChartAttrUtil.readIntAttrFull(sheet(), chart.chartIndex, AXIS, axisNo, 26, -255);
        return angle == Integer.MAX_VALUE ? 0 : angle;
    }

    public boolean isStackText() {
        return ChartAttrUtil.readIntAttrFull(sheet(), chart.chartIndex, AXIS, axisNo, 26, -256) == 1;
    }

    // ------------------------------------------------------------------ number format

    private int formatAttr() {
        return ChartAttrUtil.readIntAttrStored(sheet(), chart.chartIndex, AXIS, axisNo, 25);
    }

    /** The type of the number format the labels show; 0 general. */
    public int getFormatTypeForTB() {
        int attr = formatAttr();
        if (attr == -1 || attr == Integer.MAX_VALUE) {
            return 0;
        }
        return ChartAttrUtil.readIntAttrChecked(sheet(), 268435485, attr, -260);
    }

    public String getFormatStrForTB() {
        int attr = formatAttr();
        if (attr == -1 || attr == Integer.MAX_VALUE) {
            return null;
        }
        return ChartAttrUtil.readSharedStringAttr(sheet(), 268435485, attr, 124);
    }

    /** The text of the first shown label, which the decimal buttons start from. */
    public String getFormatValueForBar() {
        for (int i = 0; i < valueLabels.size(); i++) {
            AxisLabel label = valueLabels.get(i);
            if (label.enabled && label.text != null && label.text.trim().length() > 0) {
                return label.text.trim();
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ scale

    public void setLimits(Range range) {
        this.limits = range != null ? range : new Range();
    }

    /** The data limits the axis was given; callers may widen them in place. */
    public Range getLimits() {
        return limits;
    }

    public void clearLimits() {
        limits = new Range();
    }

    public boolean isDefaultMinValue() {
        return (scaleFlags() & 1) != 0;
    }

    public boolean isDefaultMaxValue() {
        return (scaleFlags() & 2) != 0;
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public double getMajorUnitValue() {
        return majorUnit;
    }

    public double getMinorUnitValue() {
        return minorUnit;
    }

    /** The value at which the other axis crosses this one. */
    public double getOrigin() {
        return origin;
    }

    /** Display unit the values are divided by; the chart model keeps none, so values show as they are. */
    public double getScaleUnit() {
        return 1.0D;
    }

    /** Base unit of a date axis: 0 days, 1 months, 2 years. */
    public int getBaseUnit() {
        int flags = scaleFlags();
        if ((flags & 4096) != 0) {
            return 0;
        }
        int unit = ChartAttrUtil.readIntAttrFull(sheet(), chart.chartIndex, AXIS, axisNo, 29, -470);
        return unit < 0 || unit > 2 ? 0 : unit;
    }

    /** The first date shown on a date axis (a serial day number). */
    public double getTimeMinValue() {
        if ((scaleFlags() & 1024) == 0) {
            int value = ChartAttrUtil.readIntAttrFull(sheet(), chart.chartIndex, AXIS, axisNo, 29, -468);
            if (value != Integer.MAX_VALUE) {
                return value;
            }
        }
        double[] values = chart.getCategoryValues();
        double first = Double.MAX_VALUE;
        if (values != null) {
            for (double v : values) {
                if (!Double.isNaN(v) && !Double.isInfinite(v) && v < first) {
                    first = v;
                }
            }
        }
        return first == Double.MAX_VALUE ? (limits.min <= limits.max ? limits.min : 0) : first;
    }

    /**
     * Works out min, max, units and the crossing value from the data limits and the settings.
     * Category axes run over category indexes; value axes get a rounded scale whose major unit is
     * 1, 2 or 5 times a power of ten with at most about ten intervals, as spreadsheets do.
     */
    public void calcAxisParams(boolean waterfall) {
        reversed = ChartAttrUtil.isBitSet(scaleFlags(), 7);
        between = getAnnotationMethod() != 1 && !isRadar() && ChartAttrUtil.isBitSet(scaleFlags(), 9);
        if (otherAxis == null) {
            otherAxis = findOtherAxis();
        }
        double lo = limits.min;
        double hi = limits.max;
        if (lo > hi) {
            lo = 0;
            hi = getAnnotationMethod() == 1 ? 1 : 0;
        }
        if (getAnnotationMethod() != 1 && !isRadar()) {
            min = lo;
            max = hi;
            majorUnit = 1;
            minorUnit = 1;
            int cross = ChartAttrUtil.readIntAttrFull(sheet(), chart.chartIndex, AXIS, axisNo, 29, -137);
            origin = cross == Integer.MAX_VALUE || cross < 1 ? min : min + cross - 1;
            if (between) {
                // between categories the other axis crosses at the edge of the category's slot
                origin -= 0.5;
            }
            return;
        }
        int flags = scaleFlags();
        boolean autoMin = (flags & 1) != 0;
        boolean autoMax = (flags & 2) != 0;
        boolean autoMajor = (flags & 4) != 0;
        boolean autoMinor = (flags & 8) != 0;
        boolean autoCross = (flags & 16) != 0;
        double fixedMin = autoMin ? Double.NaN : readDouble(135);
        double fixedMax = autoMax ? Double.NaN : readDouble(136);
        double[] scale = computeScale(lo, hi, fixedMin, fixedMax,
                autoMajor ? Double.NaN : readDouble(137));
        min = scale[0];
        max = scale[1];
        majorUnit = scale[2];
        double minor = autoMinor ? Double.NaN : readDouble(138);
        minorUnit = minor > 0 && !Double.isNaN(minor) ? minor : majorUnit / 5;
        double cross = autoCross ? 0 : readDouble(139);
        if (Double.isNaN(cross)) {
            cross = 0;
        }
        origin = Math.max(min, Math.min(max, cross));
    }

    /**
     * The rounded scale for data from lo to hi: {min, max, major unit}. A NaN fixed value is chosen
     * automatically. Positive data starts at zero unless its minimum is above five sixths of its
     * maximum (negative data ends at zero likewise); otherwise the data range is widened by 5% at
     * each automatic end before rounding out to whole major units, which are 1, 2 or 5 times a
     * power of ten giving at most about ten intervals.
     */
    public static double[] computeScale(double lo, double hi, double fixedMin, double fixedMax, double fixedMajor) {
        boolean autoMin = Double.isNaN(fixedMin);
        boolean autoMax = Double.isNaN(fixedMax);
        if (!autoMin) {
            lo = fixedMin;
        }
        if (!autoMax) {
            hi = fixedMax;
        }
        if (lo > hi) {
            double t = lo;
            lo = hi;
            hi = t;
        }
        if (autoMin && lo >= 0 && lo <= hi * 5 / 6) {
            lo = 0;
        }
        if (autoMax && hi <= 0 && hi >= lo * 5 / 6) {
            hi = 0;
        }
        boolean degenerate = lo == hi;
        if (degenerate) {
            if (hi == 0) {
                hi = 1;
            } else if (hi > 0) {
                lo = autoMin ? 0 : lo;
                hi = autoMax ? hi * 1.2 : hi;
            } else {
                hi = autoMax ? 0 : hi;
                lo = autoMin ? lo * 1.2 : lo;
            }
            if (lo == hi) {
                hi = lo + 1;
            }
        }
        double span = hi - lo;
        double hiAdj = autoMax && hi != 0 && !degenerate ? hi + span / 20 : hi;
        double loAdj = autoMin && lo != 0 && !degenerate ? lo - span / 20 : lo;
        if (lo >= 0) {
            loAdj = Math.max(loAdj, 0);
        }
        if (hi <= 0) {
            hiAdj = Math.min(hiAdj, 0);
        }
        double major = fixedMajor > 0 && !Double.isNaN(fixedMajor) ? fixedMajor : niceUnit((hiAdj - loAdj) / 10);
        double newMin = autoMin ? Math.floor(round(loAdj / major)) * major : lo;
        double newMax = autoMax ? Math.ceil(round(hiAdj / major)) * major : hi;
        return new double[]{round(newMin), round(newMax), major};
    }

    /** The smallest of 1, 2 or 5 times a power of ten that is at least raw. */
    public static double niceUnit(double raw) {
        if (raw <= 0 || Double.isNaN(raw) || Double.isInfinite(raw)) {
            return 1;
        }
        double power = Math.pow(10, Math.floor(Math.log10(raw)));
        double fraction = round(raw / power);
        double nice;
        if (fraction <= 1) {
            nice = 1;
        } else if (fraction <= 2) {
            nice = 2;
        } else if (fraction <= 5) {
            nice = 5;
        } else {
            nice = 10;
        }
        return round(nice * power);
    }

    private static double round(double v) {
        if (Double.isNaN(v) || Double.isInfinite(v)) {
            return v;
        }
        return new BigDecimal(v).round(new java.math.MathContext(12)).doubleValue();
    }

    /** Whether category positions sit between tick marks; fixed by calcAxisParams for toPixel. */
    private boolean isBetweenCategories() {
        return between;
    }

    private int axisStart() {
        return isVertical() ? bounds.y + bounds.height : bounds.x;
    }

    private int axisLength() {
        return isVertical() ? bounds.height : bounds.width;
    }

    /** Position of value along the axis as a fraction from its start (0) to its end (1). */
    private double fraction(double value) {
        double lo = min;
        double hi = max;
        if (isBetweenCategories()) {
            lo -= 0.5;
            hi += 0.5;
        }
        double f = hi == lo ? 0.5 : (value - lo) / (hi - lo);
        return reversed ? 1 - f : f;
    }

    public int toPixel(double value) {
        double f = fraction(value);
        double pos = isVertical() ? axisStart() - f * axisLength() : axisStart() + f * axisLength();
        return (int) Math.round(pos);
    }

    /** With limit the pixel is kept within the axis. */
    public int toPixel(double value, boolean limit) {
        int p = toPixel(value);
        if (limit) {
            if (isVertical()) {
                p = Math.max(bounds.y, Math.min(bounds.y + bounds.height, p));
            } else {
                p = Math.max(bounds.x, Math.min(bounds.x + bounds.width, p));
            }
        }
        return p;
    }

    public double toData(int pixel) {
        int length = axisLength();
        if (length == 0) {
            return min;
        }
        double f = isVertical() ? (double) (axisStart() - pixel) / length : (double) (pixel - axisStart()) / length;
        if (reversed) {
            f = 1 - f;
        }
        double lo = min;
        double hi = max;
        if (isBetweenCategories()) {
            lo -= 0.5;
            hi += 0.5;
        }
        return lo + f * (hi - lo);
    }

    // ------------------------------------------------------------------ place

    public void setBounds(int x, int y, int width, int height) {
        bounds.setBounds(x, y, width, height);
    }

    public void setLocation(int x, int y) {
        bounds.setLocation(x, y);
    }

    public void setSize(int width, int height) {
        bounds.setSize(width, height);
    }

    public int getLeft() {
        return bounds.x;
    }

    public int getTop() {
        return bounds.y;
    }

    public int getWidth() {
        return bounds.width;
    }

    public int getHeight() {
        return bounds.height;
    }

    private boolean isPrimary() {
        return axisNo == 0 || axisNo == 1 || axisNo == 4;
    }

    public boolean isLeftSide() {
        return isVertical() && isPrimary();
    }

    public boolean isRightSide() {
        return isVertical() && !isPrimary();
    }

    public boolean isTopSide() {
        return !isVertical() && !isPrimary();
    }

    public boolean isBottomSide() {
        return !isVertical() && isPrimary();
    }

    /** The side the axis takes once the crossing of the other axis is applied. */
    private boolean onFirstSide() {
        VAxis other = otherAxis != null ? otherAxis : placementAxis;
        // with a crossing axis every axis starts at the first side, as layoutOrigin puts its line (a secondary pair's crossing
        // at the maximum takes it to the far side)
        boolean first = isPrimary() || other != null;
        if (other != null) {
            if (ChartAttrUtil.isBitSet(other.scaleFlags(), 8)) {
                first = !first;
            }
            if (other.reversed) {
                first = !first;
            }
        }
        return first;
    }

    public boolean isNewLeftSide() {
        return isVertical() && onFirstSide();
    }

    public boolean isNewBottomSide() {
        return !isVertical() && onFirstSide();
    }

    /** 1 for an axis at the left or bottom of the plot, 2 at the right or top. */
    public int getAdjustedRealPlacement() {
        return onFirstSide() ? 1 : 2;
    }

    /**
     * Places the axis band against the plot rectangle of the chart area, as thick as its labels
     * (the chart area's layout widens it from there, so a band left from another orientation would
     * stay).
     */
    public void calcAnchors() {
        if (otherAxis == null) {
            otherAxis = findOtherAxis();
        }
        Rectangle plot = chart.getChartArea().getPlotRect();
        if (isVertical()) {
            int width = Math.max(extents_ortho, 0);
            int x = onFirstSide() ? plot.x - width : plot.x + plot.width;
            bounds.setBounds(x, plot.y, width, plot.height);
            linePosition = onFirstSide() ? plot.x : plot.x + plot.width;
        } else {
            int height = Math.max(extents_ortho, 0);
            int y = onFirstSide() ? plot.y + plot.height : plot.y - height;
            bounds.setBounds(plot.x, y, plot.width, height);
            linePosition = onFirstSide() ? plot.y + plot.height : plot.y;
        }
    }

    /** Lays the axis out against the current plot; the final pass also sizes it to its labels. */
    public void layoutAxis(boolean finalPass) {
        if (finalPass) {
            if (isVertical()) {
                bounds.width = Math.max(bounds.width, extents_ortho);
            } else {
                bounds.height = Math.max(bounds.height, extents_ortho);
            }
        }
        calcAnchors();
    }

    /** Moves the axis line to where the other axis has its crossing value. */
    public void layoutOrigin() {
        Rectangle plot = chart.getChartArea().getPlotRect();
        VAxis other = otherAxis;
        int tick = getTickMark();
        if (other == null || !other.isVisible() && other.axisLength() == 0) {
            return;
        }
        double crossValue = ChartAttrUtil.isBitSet(other.scaleFlags(), 8) ? other.getMax() + (other.between ? 0.5 : 0) : other.getOrigin();
        int p = other.toPixel(crossValue, true);
        if (isVertical()) {
            linePosition = tick == 1 || tick == 2 ? (onFirstSide() ? plot.x : plot.x + plot.width) : p;
        } else {
            linePosition = tick == 1 || tick == 2 ? (onFirstSide() ? plot.y + plot.height : plot.y) : p;
        }
    }

    /** The band grows to hold the labels when the line sits at the plot edge. */
    public void adjustForOrthoExtent() {
        if (!visible || isCircle() || isRadar()) {
            return;
        }
        if (isVertical()) {
            if (bounds.width < extents_ortho) {
                int grow = extents_ortho - bounds.width;
                bounds.width = extents_ortho;
                if (onFirstSide()) {
                    bounds.x -= grow;
                }
            }
        } else if (bounds.height < extents_ortho) {
            int grow = extents_ortho - bounds.height;
            bounds.height = extents_ortho;
            if (!onFirstSide()) {
                bounds.y -= grow;
            }
        }
    }

    // ------------------------------------------------------------------ annotations

    /** Builds the label of each major unit (value axes) or each category. */
    public void makeAnnotations() {
        for (int i = 0; i < valueLabels.size(); i++) {
            valueLabels.get(i).clear();
        }
        valueLabels.clear();
        if (!visible || isCircle() || getTickMark() == 0) {
            return;
        }
        if (getAnnotationMethod() == 1 || isRadar() && !isXAxis()) {
            int decimals = decimalsOf(majorUnit);
            int count = (int) Math.round((max - min) / majorUnit);
            for (int i = 0; i <= count && i <= 1000; i++) {
                double v = round(min + i * majorUnit);
                valueLabels.add(new AxisLabel(v, formatNumber(v, decimals), this));
            }
        } else {
            String[] names = categoryNames();
            int first = (int) Math.ceil(min);
            int last = (int) Math.floor(max);
            for (int i = first; i <= last && i - first <= 4000; i++) {
                String text = names != null && i >= 0 && i < names.length && names[i] != null ? names[i] : String.valueOf(i + 1);
                valueLabels.add(new AxisLabel(i, text, this));
            }
        }
    }

    private String[] categoryNames() {
        String[][] labels = chart.getFormatCategoryLabels();
        if (labels == null || labels.length == 0) {
            labels = chart.getCategoryLabels();
        }
        return labels != null && labels.length > 0 ? labels[0] : null;
    }

    private static int decimalsOf(double unit) {
        BigDecimal d = BigDecimal.valueOf(round(unit)).stripTrailingZeros();
        return Math.max(0, Math.min(10, d.scale()));
    }

    public static String formatNumber(double value, int decimals) {
        BigDecimal d = new BigDecimal(value).setScale(decimals, java.math.RoundingMode.HALF_UP);
        String text = d.toPlainString();
        return "-0".equals(text) ? "0" : text;
    }

    /** Measures the labels and works out the extents the axis needs. */
    public void calcAnnotationExtents() {
        extents_ortho = 0;
        extents_major = 0;
        extents_minor = 0;
        if (!visible || isCircle()) {
            return;
        }
        int tickOut = getMajorTick() == 2 || getMajorTick() == 3 ? tickLength : 0;
        int largest = 0;
        int angle = getDegree();
        for (int i = 0; i < valueLabels.size(); i++) {
            AxisLabel label = valueLabels.get(i);
            label.setVertical(isStackText());
            label.layout(Math.max(1, isVertical() ? chart.getChartArea().getPlotRect().width : slotSize()),
                    Math.max(1, chart.getChartArea().getPlotRect().height), angle, false);
            largest = Math.max(largest, isVertical() ? label.getWidth() : label.getHeight());
        }
        extents_ortho = valueLabels.isEmpty() ? tickOut : tickOut + LABEL_GAP + largest;
        if (!valueLabels.isEmpty()) {
            AxisLabel first = valueLabels.get(reversed ? valueLabels.size() - 1 : 0);
            AxisLabel last = valueLabels.get(reversed ? 0 : valueLabels.size() - 1);
            boolean atEnds = !isBetweenCategories();
            if (isVertical()) {
                extents_major = atEnds ? first.getHeight() / 2 : 0;
                extents_minor = atEnds ? last.getHeight() / 2 : 0;
            } else {
                extents_minor = atEnds ? first.getWidth() / 2 : 0;
                extents_major = atEnds ? last.getWidth() / 2 : 0;
            }
        }
    }

    private int slotSize() {
        int n = Math.max(1, valueLabels.size());
        return Math.max(1, axisLength() / n);
    }

    /** Places each label beside its tick. */
    public void layoutAnnotations() {
        if (isRadar() && isXAxis()) {
            layoutRadarLabels();
            return;
        }
        int tickOut = getMajorTick() == 2 || getMajorTick() == 3 ? tickLength : 0;
        boolean first = onFirstSide();
        for (int i = 0; i < valueLabels.size(); i++) {
            AxisLabel label = valueLabels.get(i);
            int p = toPixel(label.getValue());
            if (isVertical()) {
                int x = first ? linePosition - tickOut - LABEL_GAP - label.getWidth() : linePosition + tickOut + LABEL_GAP;
                label.setLocation(x, p - label.getHeight() / 2);
            } else {
                int y = first ? linePosition + tickOut + LABEL_GAP : linePosition - tickOut - LABEL_GAP - label.getHeight();
                label.setLocation(p - label.getWidth() / 2, y);
            }
        }
    }

    /** Radar category labels sit on a circle just outside the plot. */
    private void layoutRadarLabels() {
        Rectangle plot = chart.getChartArea().getPlotRect();
        int n = valueLabels.size();
        if (n == 0) {
            radarExtent = null;
            return;
        }
        double cx = plot.x + plot.width / 2.0;
        double cy = plot.y + plot.height / 2.0;
        double r = Math.min(plot.width, plot.height) / 2.0 + LABEL_GAP + tickLength;
        int left = Integer.MAX_VALUE;
        int top = Integer.MAX_VALUE;
        int right = Integer.MIN_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (int i = 0; i < n; i++) {
            AxisLabel label = valueLabels.get(i);
            double a = Math.PI / 2 - 2 * Math.PI * i / n;
            double x = cx + r * Math.cos(a);
            double y = cy - r * Math.sin(a);
            int lx = (int) (Math.cos(a) > 0.01 ? x : Math.cos(a) < -0.01 ? x - label.getWidth() : x - label.getWidth() / 2.0);
            int ly = (int) (Math.sin(a) > 0.01 ? y - label.getHeight() : Math.sin(a) < -0.01 ? y : y - label.getHeight() / 2.0);
            label.setLocation(lx, ly);
            left = Math.min(left, lx);
            top = Math.min(top, ly);
            right = Math.max(right, lx + label.getWidth());
            bottom = Math.max(bottom, ly + label.getHeight());
        }
        radarExtent = new Rectangle(left, top, right, bottom);
    }

    /** The area the radar category labels take: left, top, right and bottom coordinates. */
    public Rectangle getRadarCategoryExtend() {
        if (radarExtent == null && isRadar()) {
            layoutRadarLabels();
        }
        return radarExtent;
    }

    /** Hides category labels that would overlap the one before them (not a radar's, placed round its circle). */
    public void checkAnnotations() {
        if (getAnnotationMethod() == 1 || valueLabels.size() < 2) {
            return;
        }
        int interval = ChartAttrUtil.readIntAttrFull(sheet(), chart.chartIndex, AXIS, axisNo, 29, -139);
        boolean fixed = interval != Integer.MAX_VALUE && interval >= 1 && (scaleFlags() & 32) == 0;
        if (!fixed) {
            interval = 1;
            while (!isRadar() && interval < valueLabels.size() && overlaps(interval)) {
                interval++;
            }
        }
        for (int i = 0; i < valueLabels.size(); i++) {
            valueLabels.get(i).enabled = i % interval == 0;
        }
    }

    private boolean overlaps(int interval) {
        int lastEnd = Integer.MIN_VALUE;
        for (int i = 0; i < valueLabels.size(); i += interval) {
            AxisLabel label = valueLabels.get(isVertical() != reversed ? valueLabels.size() - 1 - i : i);
            int start = isVertical() ? label.getY() : label.getX();
            int size = isVertical() ? label.getHeight() : label.getWidth();
            if (start < lastEnd) {
                return true;
            }
            lastEnd = start + size;
        }
        return false;
    }

    /** Whether the axis shows labels. */
    public boolean isAnnoDrawn() {
        return visible && !isCircle() && getTickMark() != 0 && !valueLabels.isEmpty();
    }

    // ------------------------------------------------------------------ drawing

    private int[] tickPixels(boolean major) {
        if (getAnnotationMethod() != 1 && !isRadar()) {
            int n = (int) Math.round(max - min) + 1;
            boolean between = isBetweenCategories();
            int count = between ? n + 1 : n;
            int[] pixels = new int[Math.max(count, 0)];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = toPixel(min + i - (between ? 0.5 : 0));
            }
            return pixels;
        }
        double unit = major ? majorUnit : minorUnit;
        if (unit <= 0) {
            return new int[0];
        }
        int count = (int) Math.floor(round((max - min) / unit)) + 1;
        count = Math.min(count, 2000);
        int[] pixels = new int[count];
        for (int i = 0; i < count; i++) {
            pixels[i] = toPixel(min + i * unit);
        }
        return pixels;
    }

    private static int scale(int v, float s) {
        return Math.round(v * s);
    }

    private void drawTicks(Graphics g, boolean major, float sx, float sy) {
        int type = major ? getMajorTick() : getMinorTick();
        if (type == 0) {
            return;
        }
        int len = major ? tickLength : tickLength / 2;
        boolean first = onFirstSide();
        int out = type == 2 || type == 3 ? len : 0;
        int in = type == 1 || type == 3 ? len : 0;
        for (int p : tickPixels(major)) {
            if (isVertical()) {
                int a = first ? linePosition - out : linePosition - in;
                int b = first ? linePosition + in : linePosition + out;
                g.drawLine(scale(a, sx), scale(p, sy), scale(b, sx), scale(p, sy));
            } else {
                int a = first ? linePosition - in : linePosition - out;
                int b = first ? linePosition + out : linePosition + in;
                g.drawLine(scale(p, sx), scale(a, sy), scale(p, sx), scale(b, sy));
            }
        }
    }

    /** Draws the axis line and its tick marks. */
    public void draw(Graphics g, boolean print, int mode, float sx, float sy) {
        if (!visible || isCircle() || isRadar()) {
            return;
        }
        Color old = g.getColor();
        g.setColor(print && mode == 1 ? Color.black : LINE_COLOR);
        if (isVertical()) {
            g.drawLine(scale(linePosition, sx), scale(bounds.y, sy), scale(linePosition, sx), scale(bounds.y + bounds.height, sy));
        } else {
            g.drawLine(scale(bounds.x, sx), scale(linePosition, sy), scale(bounds.x + bounds.width, sx), scale(linePosition, sy));
        }
        drawTicks(g, true, sx, sy);
        drawTicks(g, false, sx, sy);
        g.setColor(old);
    }

    /** Draws the labels. */
    public void drawAnnotationsAndTitle(Graphics g, boolean print, int mode, float sx, float sy) {
        if (!isAnnoDrawn()) {
            return;
        }
        double angle = Math.toRadians(getDegree());
        for (int i = 0; i < valueLabels.size(); i++) {
            AxisLabel label = valueLabels.get(i);
            label.draw(g, angle, label.getWidth(), label.getHeight(), false, 0, 0, false, null, null, null, null, null, false,
                    (byte) 0, false, print ? 1 : 0, sx, sy);
        }
    }

    private void drawGridLines(Graphics2D g, boolean major, boolean print, int mode, float offsetX, float offsetY) {
        Rectangle plot = chart.getChartArea().getPlotRect();
        Color old = g.getColor();
        Stroke oldStroke = g.getStroke();
        g.setColor(print && mode == 1 ? Color.gray : major ? GRID_COLOR : GRID_COLOR.brighter());
        g.setStroke(new BasicStroke(1f));
        int ox = (int) offsetX;
        int oy = (int) offsetY;
        for (int p : tickPixels(major)) {
            if (isVertical()) {
                g.drawLine(plot.x + ox, p + oy, plot.x + plot.width + ox, p + oy);
            } else {
                g.drawLine(p + ox, plot.y + oy, p + ox, plot.y + plot.height + oy);
            }
        }
        g.setStroke(oldStroke);
        g.setColor(old);
    }

    /** Draws the major grid lines across the plot. */
    public void drawGrid(Graphics2D g, boolean print, int mode, float offsetX, float offsetY) {
        if (isCircle() || isRadar()) {
            return;
        }
        drawGridLines(g, true, print, mode, offsetX, offsetY);
    }

    /** Draws the minor grid lines when they are shown. */
    public void drawMinorGridLine(Graphics2D g, boolean highlight, double dx, double dy, boolean print, int mode,
                                  float offsetX, float offsetY) {
        if (!isMinorGridLineVisibled() || isCircle() || isRadar()) {
            return;
        }
        drawGridLines(g, false, print, mode, (float) (offsetX + dx), (float) (offsetY + dy));
    }

    private boolean nearLine(int[] pixels, Point p, float w, float h) {
        Rectangle plot = chart.getChartArea().getPlotRect();
        int tolerance = 3;
        for (int pixel : pixels) {
            if (isVertical()) {
                if (Math.abs(p.y - pixel * h) <= tolerance && p.x >= plot.x * w && p.x <= (plot.x + plot.width) * w) {
                    return true;
                }
            } else if (Math.abs(p.x - pixel * w) <= tolerance && p.y >= plot.y * h && p.y <= (plot.y + plot.height) * h) {
                return true;
            }
        }
        return false;
    }

    public boolean containsGridLine(int mode, Point p) {
        return isGridVisible() && nearLine(tickPixels(true), p, 1f, 1f);
    }

    public boolean containsMinorGridLine(int mode, Point p, float w, float h) {
        return isMinorGridLineVisibled() && nearLine(tickPixels(false), p, w, h);
    }

    /** Whether p (in view pixels) lies on the axis line, its ticks or its labels. */
    public boolean hitTest(int mode, Point p, float sx, float sy) {
        if (!visible || isCircle()) {
            return false;
        }
        Rectangle area = new Rectangle(scale(bounds.x, sx), scale(bounds.y, sy), scale(bounds.width, sx), scale(bounds.height, sy));
        if (isVertical()) {
            area.add(scale(linePosition, sx), scale(bounds.y, sy));
        } else {
            area.add(scale(bounds.x, sx), scale(linePosition, sy));
        }
        area.grow(3, 3);
        if (area.contains(p)) {
            return true;
        }
        for (int i = 0; i < valueLabels.size(); i++) {
            AxisLabel label = valueLabels.get(i);
            if (label.enabled && new Rectangle(scale(label.getX(), sx), scale(label.getY(), sy),
                    scale(label.getWidth(), sx), scale(label.getHeight(), sy)).contains(p)) {
                return true;
            }
        }
        return false;
    }
}
