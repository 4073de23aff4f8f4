/*
 * Places a 3D chart axis on the projected model box and draws it there. buildTicks picks the box
 * edge from the view's rotation and the axis number, makes tick points and label centres in model
 * space, projects them through the view, and keeps the screen x/y in the ticks and anchors arrays.
 * makeAnnotations fills valueLabels, layoutAnnotations moves each label outward from the projected
 * centre past its anchor, and draw and hitTest use the first and last ticks as the axis line.
 * reset, or a layout with no ticks, must run before draw or hitTest can show or find anything.
 */
package app.chart.grid;

import app.chart.render.AxisLabel;

import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;

import emo.chart.control.ChartAttributes;
import emo.chart.control.VAxis;
import emo.chart.control.VChart;

/**
 * An axis of a 3D chart: its scale, labels and settings are VAxis', its line runs along an edge of
 * the projected model box: the category axis (0) along the front bottom edge, the value axis (1)
 * up the front edge of the side wall (the two swap for horizontal bars), the series axis (4) along
 * the bottom edge opposite the side wall. Labels sit outside the box beside their ticks.
 */
public class ChartAxis extends VAxis {

    /**
     * Axis and tick colour for screen drawing; draw uses black instead when printing in mode 1.
     */
    private static final Color LINE = new Color(0x86, 0x86, 0x86);
    /**
     * Pixels left between the end of a tick and the label's edge.
     */
    private static final int GAP = 2;

    private ChartView view;
    private boolean mirrored;
    /** Projected tick points, chart-area coordinates in x and y. */
    private Point3D[] ticks = new Point3D[0];
    /** Projected label anchors (category or row centres, value ticks). */
    private Point3D[] anchors = new Point3D[0];

    /**
     * No ticks are built here; layoutAnnotations builds them on first use if reset has not run.
     */
    public ChartAxis(ChartView view, int axisType) {
        super(view.getChart(), axisType);
        this.view = view;
    }

    /** Rebinds the view and axis number and projects the ticks again. */
    public void reset(ChartView view, int axisType, boolean mirrored) {
        this.view = view;
        this.axisNo = axisType;
        this.mirrored = mirrored;
        this.chart = view.getChart();
        buildTicks();
    }

    public Point3D[] getTicks() {
        return ticks;
    }

    /** Where the axis' labels are anchored, first to last. */
    public Point3D[] getTexImagePoints() {
        return anchors.length > 0 ? anchors : ticks;
    }

    private boolean categories() {
        return axisNo == 0 || axisNo == 2;
    }

    /**
     * Works in model coordinates centred on the box, with half sizes w, h, d. The rotation chooses
     * the near face (zNear is -d while cos is not negative) and the side wall (sideX is -w while
     * sin is not negative), so the edges follow the viewer as the chart turns.
     */
    private void buildTicks() {
        double w = view.getWidth() / 2.0;
        double h = view.getHeight() / 2.0;
        double d = view.getDepth() / 2.0;
        double a = Math.toRadians(view.getProperties().getRotation());
        double zNear = Math.cos(a) >= 0 ? -d : d;
        double sideX = Math.sin(a) >= 0 ? -w : w;
        double unit = view.getUnit();
        boolean horizontal = view.isHorizontal();
        Point3D[] t;
        Point3D[] c;
        if (axisNo == 4) {
            // The series axis runs in depth on the x face opposite the side wall, with rows+1 tick
            // boundaries and one centre per row.
            int rows = view.getProperties().getCountZ();
            double rowDepth = view.getDepth() / rows;
            t = new Point3D[rows + 1];
            c = new Point3D[rows];
            for (int k = 0; k <= rows; k++) {
                t[k] = new Point3D(-sideX, -h, -d + k * rowDepth);
                if (k < rows) {
                    c[k] = new Point3D(-sideX, -h, -d + (k + 0.5) * rowDepth);
                }
            }
        } else if (categories()) {
            int count = view.getProperties().getCountX();
            t = new Point3D[count + 1];
            c = new Point3D[count];
            for (int k = 0; k <= count; k++) {
                // Categories step by the view's unit from the low edge, e.g. four categories give
                // ticks at -w, -w+unit, …, -w+4·unit and centres half a unit past each tick but
                // the last.
                double along = -(horizontal ? h : w) + k * unit;
                t[k] = horizontal ? new Point3D(sideX, along, zNear) : new Point3D(along, -h, zNear);
                if (k < count) {
                    double mid = along + unit / 2.0;
                    c[k] = horizontal ? new Point3D(sideX, mid, zNear) : new Point3D(mid, -h, zNear);
                }
            }
        } else {
            double min = getMin();
            double max = getMax();
            double major = getMajorUnitValue();
            // Intervals between value ticks, capped at 1000; e.g. min 0, max 100, major 20 gives 5
            // intervals and 6 ticks at 0, 20, …, 100. Without a usable major unit or range, one
            // interval spans min to max.
            int count = major > 0 && max > min ? (int) Math.min(1000, Math.round((max - min) / major)) : 1;
            t = new Point3D[count + 1];
            for (int k = 0; k <= count; k++) {
                double v = view.scaleOf(min + k * (count == 0 ? 0 : (max - min) / count));
                // On horizontal bars the value runs along x, so the scaled value is stretched by
                // width/height.
                t[k] = horizontal ? new Point3D(v * view.getWidth() / view.getHeight(), -h, zNear)
                        : new Point3D(sideX, v, zNear);
            }
            // Value axes have no separate label centres; getTexImagePoints then falls back to the
            // ticks.
            c = new Point3D[0];
        }
        // Both arrays are projected in one call; screen then reads the results back.
        view.project(new Point3D[][]{t, c});
        ticks = screen(t);
        anchors = screen(c);
    }

    /**
     * Copies each projected point into a new one whose x and y are the screen position and whose z
     * is kept, so callers can read getX/getY as chart-area coordinates.
     */
    private static Point3D[] screen(Point3D[] points) {
        Point3D[] out = new Point3D[points.length];
        for (int i = 0; i < points.length; i++) {
            out[i] = new Point3D(points[i].getScreenX(), points[i].getScreenY(), points[i].getZ());
            out[i].setScreen(points[i].getScreenX(), points[i].getScreenY());
        }
        return out;
    }

    @Override
    public void makeAnnotations() {
        // Axes other than the series axis keep VAxis' labels; the series axis gets one label per
        // series name instead.
        if (axisNo != 4) {
            super.makeAnnotations();
            return;
        }
        // Old labels are cleared one by one before the list is emptied, so a hidden axis or a
        // chart with no series ends with no labels.
        for (int i = 0; i < valueLabels.size(); i++) {
            valueLabels.get(i).clear();
        }
        valueLabels.clear();
        if (!isVisible()) {
            return;
        }
        int[] series = chart.getSeriesArray();
        if (series == null) {
            return;
        }
        for (int i = 0; i < series.length; i++) {
            valueLabels.add(new AxisLabel(i, chart.getNameValue(series[i], 3), this));
        }
    }

    /** The label's tick or centre: category/row index, or the value for a value axis. */
    private Point3D anchorOf(AxisLabel label, int i) {
        // A value label is snapped to the nearest tick by its position in the range: min 0, max
        // 100, six ticks and value 40 give f = 2, so ticks[2]. Out-of-range values clamp to the
        // end ticks.
        if (!categories() && axisNo != 4) {
            double min = getMin();
            double max = getMax();
            if (ticks.length == 0 || max <= min) {
                return null;
            }
            double f = (label.getValue() - min) / (max - min) * (ticks.length - 1);
            int k = (int) Math.max(0, Math.min(ticks.length - 1, Math.round(f)));
            return ticks[k];
        }
        // A category label's index is its value less the rounded-up minimum (min 1, value 3 gives
        // centre 2); a series label uses its list position. Either is clamped into the anchors
        // array.
        int k = axisNo == 4 ? i : (int) Math.round(label.getValue() - Math.ceil(getMin()));
        if (anchors.length == 0) {
            return null;
        }
        return anchors[Math.max(0, Math.min(anchors.length - 1, k))];
    }

    /** Labels are placed outside the box, away from the projected centre. */
    @Override
    public void layoutAnnotations() {
        if (view == null) {
            super.layoutAnnotations();
            return;
        }
        if (ticks.length == 0) {
            buildTicks();
        }
        // The view's offsets serve as the projected centre from which labels are pushed outward.
        double cx = view.getOffsetX();
        double cy = view.getOffsetY();
        for (int i = 0; i < valueLabels.size(); i++) {
            AxisLabel label = valueLabels.get(i);
            Point3D p = anchorOf(label, i);
            if (p == null) {
                continue;
            }
            double dx = p.getX() - cx;
            double dy = p.getY() - cy;
            double len = Math.hypot(dx, dy);
            // An anchor on the centre has no direction, so its label goes straight along positive
            // y.
            if (len < 1e-6) {
                dx = 0;
                dy = 1;
            } else {
                dx /= len;
                dy /= len;
            }
            // The distance grows with the label's half extent along the push direction. With
            // direction (1, 0), tickLength 5 and width 40, reach is 5 + 2 + 20 = 27, leaving the
            // label's near edge 7 pixels past the anchor.
            double reach = tickLength + GAP + Math.abs(dx) * label.getWidth() / 2.0 + Math.abs(dy) * label.getHeight() / 2.0;
            double lx = p.getX() + dx * reach;
            double ly = p.getY() + dy * reach;
            // The label's top-left corner is its centre less half its size.
            label.setLocation((int) (lx - label.getWidth() / 2.0), (int) (ly - label.getHeight() / 2.0));
        }
    }

    @Override
    public void draw(Graphics g, boolean print, int mode, float sx, float sy) {
        if (!isVisible() || ticks.length < 2) {
            return;
        }
        Color old = g.getColor();
        g.setColor(print && mode == 1 ? Color.black : LINE);
        Point3D first = ticks[0];
        Point3D last = ticks[ticks.length - 1];
        // The axis line joins the first and last ticks, scaled by sx and sy like every point drawn
        // here.
        g.drawLine((int) (first.getX() * sx), (int) (first.getY() * sy), (int) (last.getX() * sx), (int) (last.getY() * sy));
        if (getMajorTick() != 0) {
            double cx = view.getOffsetX();
            double cy = view.getOffsetY();
            // Each tick is drawn along the line from the projected centre through it; a tick on
            // the centre has no direction and is skipped.
            for (Point3D p : ticks) {
                double dx = p.getX() - cx;
                double dy = p.getY() - cy;
                double len = Math.hypot(dx, dy);
                if (len < 1e-6) {
                    continue;
                }
                // Major tick mode 1 draws only inward, 2 only outward, any other non-zero mode
                // both ways, each tickLength long.
                double out = getMajorTick() == 1 ? 0 : tickLength;
                double in = getMajorTick() == 2 ? 0 : tickLength;
                g.drawLine((int) ((p.getX() - dx / len * in) * sx), (int) ((p.getY() - dy / len * in) * sy),
                        (int) ((p.getX() + dx / len * out) * sx), (int) ((p.getY() + dy / len * out) * sy));
            }
        }
        g.setColor(old);
    }

    @Override
    public boolean hitTest(int mode, Point p, float sx, float sy) {
        if (!isVisible() || ticks.length < 2) {
            return false;
        }
        Point3D a = ticks[0];
        Point3D b = ticks[ticks.length - 1];
        // A point within 3 pixels of the scaled axis line counts as a hit; after that the scaled
        // label boxes are tried.
        if (segmentDistance(a.getX() * sx, a.getY() * sy, b.getX() * sx, b.getY() * sy, p.x, p.y) <= 3) {
            return true;
        }
        for (int i = 0; i < valueLabels.size(); i++) {
            AxisLabel label = valueLabels.get(i);
            Rectangle r = new Rectangle((int) (label.getX() * sx), (int) (label.getY() * sy),
                    (int) (label.getWidth() * sx), (int) (label.getHeight() * sy));
            if (r.contains(p)) {
                return true;
            }
        }
        return false;
    }

    private static double segmentDistance(double x1, double y1, double x2, double y2, double px, double py) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double len2 = dx * dx + dy * dy;
        // t is the clamped projection of the point onto the segment, so points past either end
        // measure to that end; a zero-length segment measures to its start.
        double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((px - x1) * dx + (py - y1) * dy) / len2));
        return Math.hypot(px - (x1 + t * dx), py - (y1 + t * dy));
    }

    @Override
    public void dispose() {
        super.dispose();
        // Empty arrays make draw and hitTest do nothing until the ticks are built again.
        ticks = new Point3D[0];
        anchors = new Point3D[0];
    }

    /**
     * The projected ticks (chart-area coordinates) of the chart's category (0), value (1) and series
     * (2) axes, first to last; empty for an axis that is not drawn on the 3D model.
     */
    public static Point3D[][] getTickPoints(VChart chart) {
        emo.chart.control.VChartArea area = chart.getChartArea();
        VAxis[] axes = {area.getXAxes(0), area.getYAxes(0), area.getZAxes(0)};
        Point3D[][] points = new Point3D[axes.length][];
        for (int i = 0; i < axes.length; i++) {
            // An axis of another class gives an empty array rather than null.
            points[i] = axes[i] instanceof ChartAxis ? ((ChartAxis) axes[i]).getTicks() : new Point3D[0];
        }
        return points;
    }

    /**
     * Where the title of the axis of axisType goes beside the projected axis: {51} left, {52}
     * above, {53} right, {54} below.
     */
    public static int[] getTitleOffsets(VChart chart, int axisType) {
        int type = chart.getChartType();
        int sub = chart.getChartSubType();
        // Horizontal bars are taken as sub-types 3 to 5 for every chart type but 0, 5 and 13.
        boolean horizontal = sub >= 3 && sub <= 5 && type != 0 && type != 5 && type != 13;
        // Without a chart area the rotation comes from new attributes for the chart.
        ChartAttributes attr = chart.getChartArea() != null ? chart.getChartArea().getView3dAttr()
                : new ChartAttributes(chart);
        if (axisType == 4) {
            // The series axis title goes right while the rotation's sine is not negative, else
            // left.
            return new int[]{Math.sin(Math.toRadians(attr.getRotation())) >= 0 ? 53 : 51};
        }
        boolean categories = axisType == 0 || axisType == 2;
        // On upright charts the category title goes below and the value title left; horizontal
        // bars swap the two.
        return new int[]{categories != horizontal ? 54 : 51};
    }
}
