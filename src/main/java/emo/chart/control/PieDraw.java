package emo.chart.control;

import app.chart.render.AppUtil;
import app.chart.render.Figure;

import com.android.java.awt.Graphics;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Shape;
import com.android.java.awt.geom.Arc2D;
import com.android.java.awt.geom.Area;
import com.android.java.awt.geom.Ellipse2D;

import emo.commonkit.ChartAttrUtil;

/**
 * Pie groups (chart type 3): the first series of the group, one slice per point in proportion to
 * its absolute value, clockwise from the first slice angle (group attribute -126, degrees from
 * twelve o'clock) in a circle centred in the plot area. Points take a colour each unless vary
 * colours (-458) is 0. Doughnuts draw every series as a ring around a hole.
 */
public class PieDraw extends Figure {

    /** Slices [ring][point] in view pixels as last painted; null for empty points. */
    protected Shape[][] slices = new Shape[0][];

    /** The hole's diameter as a fraction of the whole (0: a pie). */
    protected double getHoleRatio() {
        return 0;
    }

    /** How far each slice is moved out from the centre, as a fraction of the radius. */
    protected double getExplosion() {
        return 0;
    }

    /** The number of series drawn (a pie draws only the first). */
    protected int getRingCount() {
        return seriesIndexes == null ? 0 : Math.min(1, seriesIndexes.length);
    }

    @Override
    protected void computePoints(boolean limit, boolean marks) {
        // slices are laid out against the plot area at paint time; pies have no axes
    }

    @Override
    protected boolean isVaryColors() {
        return ChartAttrUtil.readIntAttrWithRow(chart.isheet, chart.chartIndex, 196608, axisKind, -458) != 0;
    }

    @Override
    public void paint(Graphics g, boolean printFlag, int colorPrintOption, float sx, float sy) {
        if (disabled || chart == null || seriesIndexes == null) {
            return;
        }
        Rectangle plot = chart.getChartArea().getViewPlotRect(sx, sy);
        int rings = getRingCount();
        slices = new Shape[rings][];
        double explosion = getExplosion();
        double radius = Math.min(plot.width, plot.height) / 2.0 / (1 + explosion);
        double cx = plot.x + plot.width / 2.0;
        double cy = plot.y + plot.height / 2.0;
        int first = ChartAttrUtil.readIntAttrWithRow(chart.isheet, chart.chartIndex, 196608, groupIndex, -126);
        double start = 90 - Math.max(0, first);
        double hole = getHoleRatio();
        boolean vary = isVaryColors();
        readColors();
        for (int r = 0; r < rings; r++) {
            double[] values = chart.getYValues(seriesIndexes[r]);
            int count = values == null ? 0 : Math.min(values.length, chart.getMaxPointNum());
            slices[r] = new Shape[count];
            double total = 0;
            for (int j = 0; j < count; j++) {
                total += valid(values[j]) ? Math.abs(values[j]) : 0;
            }
            if (total == 0) {
                continue;
            }
            double outer = radius * (hole + (1 - hole) * (r + 1) / rings);
            double inner = radius * (hole + (1 - hole) * r / rings);
            double angle = start;
            for (int j = 0; j < count; j++) {
                if (!valid(values[j]) || values[j] == 0) {
                    continue;
                }
                double extent = -360.0 * Math.abs(values[j]) / total;
                double mid = Math.toRadians(angle + extent / 2);
                double ox = cx + Math.cos(mid) * explosion * radius;
                double oy = cy - Math.sin(mid) * explosion * radius;
                Area slice = new Area(new Arc2D.Double(ox - outer, oy - outer, outer * 2, outer * 2, angle, extent,
                        Arc2D.PIE));
                if (inner > 0) {
                    slice.subtract(new Area(new Ellipse2D.Double(ox - inner, oy - inner, inner * 2, inner * 2)));
                }
                angle += extent;
                slices[r][j] = slice;
                paintSlice(g, slice, r, j, count, vary, printFlag, colorPrintOption, sx);
            }
        }
    }

    /**
     * Fills and outlines point j (of count) of the series at position r in shape: the point's fill
     * record (68), else with vary colours the point's automatic colour, else the series' fill (66)
     * or automatic colour (also for a record of kind -210 automatic, 0); the line record as
     * getLineIndex, unless its kind is none (1).
     */
    protected void paintSlice(Graphics g, Shape shape, int r, int j, int count, boolean vary, boolean printFlag,
            int colorPrintOption, float sx) {
        int fill = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 327680, (seriesIndexes[r] << 16) + j,
                68);
        if (fill == -1 && !vary) {
            fill = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 655360, seriesIndexes[r], 66);
        }
        int n = vary ? j : seriesIndexes[r];
        int nLast = vary ? count - 1 : last;
        AppUtil.drawFillPath(chart.isheet, -1, fill, g, shape, 0, 0, 0, 0, null,
                ChartAttrUtil.readIntAttrChecked(chart.isheet, 268435479, fill, -210) < 1
                        ? AppUtil.getSeriesColor(n, nLast, userSet, setInUse, autoSet) : null, printFlag,
                colorPrintOption, false, false);
        int line = getLineIndex(r, j);
        if (line >= 0 && ChartAttrUtil.readIntAttrChecked(chart.isheet, 268435487, line, -155) != 1) {
            AppUtil.drawStyledShape(chart.isheet, n, line, g, shape, printFlag, colorPrintOption, nLast, userSet,
                    setInUse, autoSet, style, sx);
        }
    }

    @Override
    public boolean containsPoint(int dataIndex, Point p, float sx, float sy) {
        int r = indexOfSeries(dataIndex >> 16);
        int j = dataIndex & 0xffff;
        return r >= 0 && r < slices.length && j < slices[r].length && slices[r][j] != null
                && slices[r][j].contains(p.x, p.y);
    }

    /** The data index (series << 16) + point of the slice under p (view pixels), or -1. */
    @Override
    public int hitTest(int mode, Point p, float sx, float sy) {
        for (int r = slices.length - 1; r >= 0; r--) {
            for (int j = 0; j < slices[r].length; j++) {
                if (slices[r][j] != null && slices[r][j].contains(p.x, p.y)) {
                    return (seriesIndexes[r] << 16) + j;
                }
            }
        }
        return -1;
    }

    @Override
    public void dispose() {
        slices = new Shape[0][];
        super.dispose();
    }
}
