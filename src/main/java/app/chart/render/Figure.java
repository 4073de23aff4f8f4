package app.chart.render;

import com.android.java.awt.Graphics;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;

import emo.chart.control.VChartArea;
import emo.chart.model.ChartDataUtils;
import emo.commonkit.ChartAttrUtil;

/**
 * Base of the chart draws that lay a series group out as points (lines and XY scatter): the pixel
 * position of each point of each series of the group (seriesPoints), the drop lines (upperMarks,
 * group attribute -122) and the high-low lines (lowerMarks, attribute -121) between them, and the
 * up/down bar flags. Subclasses paint and hit test the points; a figure by itself draws nothing
 * and hits nothing.
 */
public class Figure extends ChartLabelRenderer {

    protected SeriesPoints[] seriesPoints = new SeriesPoints[0];
    /** Drop lines: one vertical line per category from its highest point to the category axis. */
    protected Rectangle[] upperMarks;
    /** High-low lines: one vertical line per category from its highest to its lowest point. */
    protected Rectangle[] lowerMarks;
    /** Bit 0 set when some last-series value is at or below the first series, bit 1 when above. */
    protected int upDownFlags;
    private boolean layoutValid;

    /** Reads the series of the group again and lays their points out. */
    public void refresh() {
        resetLayout();
        refreshPoints(false);
    }

    /**
     * Lays the points out again against the current axes; true when an axis limit had to widen
     * (subclasses that can overflow the plot report that).
     */
    @Override
    public boolean relayout() {
        resetLayout();
        computePoints(false, true);
        return false;
    }

    /** Points that reach past the axis limits ask for the axis parameters to be computed again. */
    @Override
    public boolean needsAxisRecalc() {
        return relayout();
    }

    protected void resetLayout() {
        layoutValid = false;
    }

    protected boolean isLayoutValid() {
        return layoutValid;
    }

    /** With keepSeries the series list of the group is kept, otherwise it is read again. */
    protected void refreshPoints(boolean keepSeries) {
        if (!keepSeries || seriesIndexes == null) {
            initSeries();
        }
        computePoints(false, true);
    }

    /** Whether a stacked subtype of a line chart stacks the series of this group. */
    protected boolean isStackedGroup() {
        int sub = getSubType();
        return getChartType() == 2 && (sub == 1 || sub == 2 || sub == 4 || sub == 5);
    }

    private void resolveAxes() {
        if (chart == null) {
            return;
        }
        VChartArea area = chart.getChartArea();
        if (area == null) {
            return;
        }
        boolean secondary = axisKind != 58;
        if (categoryAxis == null) {
            categoryAxis = area.getXAxes(secondary ? 1 : 0);
            if (categoryAxis == null) {
                categoryAxis = area.getXAxes(0);
            }
        }
        if (valueAxis == null) {
            valueAxis = area.getYAxes(secondary ? 1 : 0);
            if (valueAxis == null) {
                valueAxis = area.getYAxes(0);
            }
        }
    }

    private boolean isValue(double v) {
        return !Double.isNaN(v) && !Double.isInfinite(v) && v != missingValue;
    }

    /**
     * Computes the pixel of every point. With limit the pixels are kept inside the axes; the drop
     * and high-low lines are built with them when the group shows them.
     */
    protected void computePoints(boolean limit, boolean marks) {
        upperMarks = null;
        lowerMarks = null;
        resolveAxes();
        if (chart == null || disabled || seriesIndexes == null || categoryAxis == null || valueAxis == null) {
            seriesPoints = new SeriesPoints[0];
            layoutValid = true;
            return;
        }
        int count = chart.getMaxPointNum();
        int seriesTotal = seriesIndexes.length;
        boolean xy = getChartType() == 4;
        double[] categoryX = xy ? null : computeXValues();
        double[][] stack = null;
        if (isStackedGroup()) {
            stack = new double[seriesTotal][];
            boolean percent = getSubType() == 2 || getSubType() == 5;
            accumulateStacks(new double[count], new double[count], new double[count], stack, count, percent,
                    missingValue, valueAxis);
        }
        SeriesPoints[] points = new SeriesPoints[seriesTotal];
        int originPixel = valueAxis.toPixel(valueAxis.getOrigin(), true);
        for (int s = 0; s < seriesTotal; s++) {
            double[] ys = stack != null ? stack[s] : chart.getYValues(seriesIndexes[s]);
            double[] xs = xy ? chart.getXValues(seriesIndexes[s]) : categoryX;
            SeriesPoints sp = new SeriesPoints(count);
            for (int i = 0; i < count; i++) {
                double x = xs != null && i < xs.length ? xs[i] : i;
                double y = ys != null && i < ys.length ? ys[i] : missingValue;
                boolean valid = isValue(x) && isValue(y);
                sp.valid[i] = valid;
                sp.polygon.xpoints[i] = categoryAxis.toPixel(isValue(x) ? x : i, limit);
                sp.polygon.ypoints[i] = valid ? valueAxis.toPixel(y, limit) : originPixel;
            }
            points[s] = sp;
        }
        seriesPoints = points;
        if (!xy) {
            if (ChartAttrUtil.readIntAttrWithRow(chart.isheet, chart.chartIndex, 196608, groupIndex, -122) == 1) {
                upperMarks = buildMarks(count, originPixel, true);
            }
            if (ChartAttrUtil.readIntAttrWithRow(chart.isheet, chart.chartIndex, 196608, groupIndex, -121) == 1) {
                lowerMarks = buildMarks(count, originPixel, false);
            }
        }
        layoutValid = true;
    }

    /**
     * One vertical line per category: from the highest point to the axis (drop lines) or to the
     * lowest point (high-low lines, which need two valid points). Categories without such points
     * stay null.
     */
    private Rectangle[] buildMarks(int count, int axisPixel, boolean toAxis) {
        Rectangle[] result = new Rectangle[count];
        for (int i = 0; i < count; i++) {
            int top = Integer.MAX_VALUE;
            int bottom = Integer.MIN_VALUE;
            int x = 0;
            int found = 0;
            for (SeriesPoints sp : seriesPoints) {
                if (sp.isValid(i)) {
                    int y = sp.polygon.ypoints[i];
                    x = sp.polygon.xpoints[i];
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                    found++;
                }
            }
            if (toAxis && found > 0) {
                int from = Math.min(top, axisPixel);
                int to = Math.max(top, axisPixel);
                result[i] = new Rectangle(x, from, 0, to - from);
            } else if (!toAxis && found > 1) {
                result[i] = new Rectangle(x, top, 0, bottom - top);
            }
        }
        return result;
    }

    /** The colour set attributes of the chart (see AppUtil.getSeriesColor) and its built-in style. */
    protected int last;
    protected int userSet;
    protected int setInUse;
    protected int autoSet;
    protected int style;

    /** Reads the colour set attributes and the style that the draws pass to AppUtil's fills. */
    protected void readColors() {
        last = ChartDataUtils.getLastSeriesIndex(chart.isheet, chart.chartIndex);
        userSet = ChartAttrUtil.getLabelFlag(chart.isheet, chart.chartIndex);
        setInUse = ChartAttrUtil.getChartAttr16431(chart.isheet, chart.chartIndex);
        autoSet = ChartAttrUtil.getChartAttr16629(chart.isheet, chart.chartIndex);
        style = ChartAttrUtil.getChartAttr16630(chart.isheet, chart.chartIndex);
    }

    /** Whether v is a value to draw: finite and not the missing value. */
    protected boolean valid(double v) {
        return !Double.isNaN(v) && !Double.isInfinite(v) && v != missingValue;
    }

    /** Whether the points of the group take a colour each (vary colours by point, attribute -458). */
    protected boolean isVaryColors() {
        return ChartAttrUtil.readIntAttrWithRow(chart.isheet, chart.chartIndex, 196608, axisKind, -458) == 1;
    }

    /** The fill record of point j of the series at position i: its own (68), else the series' (66). */
    protected int getFillIndex(int i, int j) {
        int fill = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 327680, (seriesIndexes[i] << 16) + j, 68);
        return fill != -1 ? fill : ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 655360, seriesIndexes[i], 66);
    }

    /** The line record of point j of the series at position i: its own (74), else the series' (72). */
    protected int getLineIndex(int i, int j) {
        int line = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 327680, (seriesIndexes[i] << 16) + j, 74);
        return line != -1 ? line : ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 655360, seriesIndexes[i], 72);
    }

    /** The up/down state was already derived from the current points. */
    protected boolean isUpDownCached() {
        return upDownFlags != 0;
    }

    /** Paints the group; a figure without its own drawing paints nothing. */
    public void paint(Graphics g, boolean printFlag, int colorPrintOption, float sx, float sy) {
    }

    /** Whether the point or series dataIndex lies under p. */
    public boolean containsPoint(int dataIndex, Point p, float sx, float sy) {
        return false;
    }

    /** The data index under p, or -1. */
    public int hitTest(int mode, Point p, float sx, float sy) {
        return -1;
    }

    @Override
    public void drawLabels(Graphics g, boolean printFlag, int colorPrintOption, float sx, float sy) {
        paint(g, printFlag, colorPrintOption, sx, sy);
    }

    @Override
    public boolean containsLabelAt(int dataIndex, Point p, float sx, float sy) {
        return containsPoint(dataIndex, p, sx, sy);
    }

    @Override
    public int hitTestIndex(int mode, Point p, float sx, float sy) {
        return hitTest(mode, p, sx, sy);
    }

    /** The anchor {x, y} of the label of point index of the series at position series, or null. */
    @Override
    public int[] computeLabelSizes(int series, int index) {
        if (series < 0 || series >= seriesPoints.length || !seriesPoints[series].isValid(index)) {
            return null;
        }
        return new int[]{seriesPoints[series].polygon.xpoints[index], seriesPoints[series].polygon.ypoints[index]};
    }

    @Override
    public void dispose() {
        seriesPoints = new SeriesPoints[0];
        upperMarks = null;
        lowerMarks = null;
        super.dispose();
    }
}
