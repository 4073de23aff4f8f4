/*
 * Builds and projects the 3D model of a chart. refresh derives the box size from the category and
 * row counts and the height and depth percents, builds the ChartParams, and sets the offsets so
 * that the projected box is centred in the plot rectangle. project and setScreen map model points
 * to chart-area positions using those offsets, so refresh must run first; project forces it
 * through params(), but setScreen, which ChartElement calls directly, does not. getDataPoints
 * lazily builds one DataPoint per series and category. It computes stacked or plain value bounds,
 * shapes them as surface cells, ribbons or bars, projects them, and fills missing cells with empty
 * points.
 */
package app.chart.grid;

import com.android.java.awt.Rectangle;

import emo.chart.control.ChartAttributes;
import emo.chart.control.VAxis;
import emo.chart.control.VChart;
import emo.chart.control.VChartArea;
import emo.commonkit.ChartAttrUtil;

/**
 * The 3D model of a chart: a box of width x height x depth model units centred on the origin
 * (categories along x, one unit each; values along y, or along x for horizontal bars; series rows
 * along z for charts with series depth), the data points built in it, and the projection of model
 * points into the plot rectangle of the chart area (ChartParams, PointTransform).
 */
public class ChartView {

    /** Model width of one category. */
    private static final double UNIT = 20.0;

    /**
     * The single settings object behind both getView3D and getProperties, and the source of the
     * chart, counts, angles and percents.
     */
    private ChartAttributes attributes;
    /**
     * Box extents in model units, written only by refresh; they stay 0 until refresh runs.
     */
    private double width;
    private double height;
    private double depth;
    /**
     * Chart-area position of the projected model origin, set in refresh so the centre of the
     * projected box lands on the centre of the plot rectangle.
     */
    private double offsetX;
    private double offsetY;
    private double plotWidth;
    private double plotHeight;
    /**
     * Null until refresh runs and again after release; params() rebuilds it on demand.
     */
    private ChartParams params;
    /**
     * Cache for getDataPoints, cleared by refresh and release so the next call rebuilds with
     * current sizes and values.
     */
    private DataPoint[][] dataPoints;

    public ChartView(ChartAttributes attributes) {
        this.attributes = attributes;
    }

    public void setAttributes(ChartAttributes attributes) {
        this.attributes = attributes;
    }

    public VChart getChart() {
        return attributes.getChart();
    }

    /** The 3D view settings (rotation, elevation, perspective, axes). */
    public ChartAttributes getView3D() {
        return attributes;
    }

    /** The settings with the data counts the grid is laid out on. */
    public ChartAttributes getProperties() {
        return attributes;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getDepth() {
        return depth;
    }

    public double getUnit() {
        return UNIT;
    }

    /** Chart-area x of the projected model origin (before zoom). */
    public double getOffsetX() {
        return offsetX;
    }

    /** Chart-area y of the projected model origin (before zoom). */
    public double getOffsetY() {
        return offsetY;
    }

    double getPlotWidth() {
        return plotWidth;
    }

    double getPlotHeight() {
        return plotHeight;
    }

    /** Categories run top to bottom and values left to right (3D bar subtypes of horizontal types). */
    public boolean isHorizontal() {
        int type = getChart().getChartType();
        int sub = getChart().getChartSubType();
        // For example, type 1 with subtype 4 is horizontal, while type 5 or type 13 with the same
        // subtype is not.
        return sub >= 3 && sub <= 5 && type != 0 && type != 5 && type != 13;
    }

    private VAxis valueAxis() {
        VChartArea area = getChart().getChartArea();
        // Null when the chart has no chart area; callers then fall back to a 0..1 scale or a base
        // of 0.
        return area == null ? null : area.getYAxes(0);
    }

    /** The model coordinate along the height of a value on the value axis' scale. */
    public double scaleOf(double value) {
        VAxis axis = valueAxis();
        double min = axis == null ? 0 : axis.getMin();
        double max = axis == null ? 1 : axis.getMax();
        // An empty or inverted axis range puts every value on the floor of the box.
        if (max <= min) {
            return -height / 2.0;
        }
        // Clamps to the axis range and maps it linearly onto -height/2..height/2; with min 0, max
        // 100 and height 200, the value 25 gives 0.25 * 200 - 100 = -50, and 150 is clamped to
        // 100, giving 100.
        double v = Math.max(min, Math.min(max, value));
        return (v - min) / (max - min) * height - height / 2.0;
    }

    /** The value of point of series (model series index), NaN when missing. */
    public double getValue(int series, int point) {
        double[] values = getChart().getYValues(series);
        // Indexes past the end of the series, or a series with no values, read as missing.
        if (values == null || point < 0 || point >= values.length) {
            return Double.NaN;
        }
        return values[point];
    }

    /** Re-reads the sizes from the settings and the plot rectangle, and drops the built points. */
    public void refresh() {
        VChart chart = getChart();
        int countX = attributes.getCountX();
        int rows = attributes.getCountZ();
        // One UNIT per category; for example, 4 categories give 80, and a height percent of 50
        // gives a value extent of 40. Horizontal charts swap the two extents.
        double categories = countX * UNIT;
        double valueExtent = categories * attributes.getHeightPercent() / 100.0;
        if (isHorizontal()) {
            height = categories;
            width = valueExtent;
        } else {
            width = categories;
            height = valueExtent;
        }
        // For example, 3 rows at 100 percent give a depth of 60.
        depth = rows * UNIT * attributes.getPercent() / 100.0;
        Rectangle plot = chart.getChartArea() == null ? null : chart.getChartArea().getPlotRect();
        // Without a plot rectangle, the whole model size is used, with each side at least 1.
        if (plot == null) {
            plot = new Rectangle(0, 0, Math.max(1, chart.getModelWidth()), Math.max(1, chart.getModelHeight()));
        }
        plotWidth = plot.width;
        plotHeight = plot.height;
        // ChartParams reads width, height, depth and the plot size back from this view, so they
        // must be assigned first.
        params = new ChartParams(this);
        double scale = params.getScale();
        // Projected x maps to x * scale + offsetX, and y is flipped as offsetY - y * scale. For a
        // plot at 0,0 of 400 by 300 with scale 2 and projected centre (5, -3), this gives offsetX
        // = 200 - 10 = 190 and offsetY = 150 - 6 = 144, which puts the centre on (200, 150).
        offsetX = plot.x + plot.width / 2.0 - params.getCenterX() * scale;
        offsetY = plot.y + plot.height / 2.0 + params.getCenterY() * scale;
        // Built points depend on the sizes just changed, so they are discarded.
        dataPoints = null;
    }

    public void release() {
        // Sizes and offsets are kept; only the cached points and parameters are dropped.
        dataPoints = null;
        params = null;
    }

    private ChartParams params() {
        if (params == null) {
            refresh();
        }
        return params;
    }

    /** Projects model points in place and sets their chart-area positions. */
    public void project(Point3D[][] points) {
        // Uses the same origin, range and angles that ChartParams used to fit the box, so
        // projected points agree with the computed scale and centre.
        ChartParams p = params();
        PointTransform.transform(points, p.getOrigin(), p.getRange(), attributes.getRotation(),
                attributes.getPerspective(), attributes.getElevation());
        setScreen(points, p.getScale());
    }

    /**
     * Null rows and null entries are skipped; positions use the offsets from the last refresh,
     * without zoom.
     */
    void setScreen(Point3D[][] points, double scale) {
        if (points == null) {
            return;
        }
        for (Point3D[] row : points) {
            if (row == null) {
                continue;
            }
            for (Point3D q : row) {
                if (q != null) {
                    q.setScreen(q.getX() * scale + offsetX, offsetY - q.getY() * scale);
                }
            }
        }
    }

    /**
     * The data points, [series position][category] (surfaces: [row gap][column gap]), built and
     * projected on first use after refresh.
     */
    public DataPoint[][] getDataPoints() {
        if (dataPoints == null) {
            dataPoints = buildPoints();
        }
        return dataPoints;
    }

    private DataPoint[][] buildPoints() {
        VChart chart = getChart();
        int type = chart.getChartType();
        int sub = chart.getChartSubType();
        int[] series = chart.getSeriesArray();
        // At least one series row is built; with a null series array every value is missing.
        int n = series == null || series.length == 0 ? 1 : series.length;
        int m = attributes.getCountX();
        int rows = attributes.getCountZ();
        int style = ChartAttrUtil.readIntSimple(chart.isheet, chart.chartIndex, 196608, 16630);
        double rowDepth = depth / rows;
        double[][] values = new double[n][m];
        for (int s = 0; s < n; s++) {
            for (int i = 0; i < m; i++) {
                double v = series == null ? Double.NaN : getValue(series[s], i);
                // Blank mode 1 plots missing values as zero instead of leaving a gap.
                if (Double.isNaN(v) && attributes.getBlankMode() == 1) {
                    v = 0;
                }
                values[s][i] = v;
            }
        }
        // Subtype 4 stacks values, and subtype 5 stacks them as percentages of the category total.
        boolean stacked = sub == 4 || sub == 5;
        boolean percent = sub == 5;
        double[][] lower = new double[n][m];
        double[][] upper = new double[n][m];
        VAxis axis = valueAxis();
        // Plain bars rise from 0 clamped into the axis range; for example, an axis of 10..50 gives
        // a base of 10, and an axis of -20..30 gives 0.
        double base = axis == null ? 0 : Math.max(axis.getMin(), Math.min(axis.getMax(), 0));
        for (int i = 0; i < m; i++) {
            // The sum of absolute values over non-missing series is the 100 percent reference for
            // percent stacking.
            double total = 0;
            for (int s = 0; s < n; s++) {
                if (!Double.isNaN(values[s][i])) {
                    total += Math.abs(values[s][i]);
                }
            }
            double pos = 0;
            double neg = 0;
            for (int s = 0; s < n; s++) {
                double v = values[s][i];
                if (Double.isNaN(v)) {
                    // Missing values get NaN bounds, which the shape builders below skip or
                    // bridge.
                    lower[s][i] = upper[s][i] = Double.NaN;
                    continue;
                }
                // Positive and negative values stack separately from 0. For values 3, -2 and 5,
                // the bounds are 0..3, 0..-2 and 3..8; in percent mode the total is 10, so they
                // become 30, -20 and 50, stacking to 0..30, 0..-20 and 30..80.
                if (percent) {
                    v = total == 0 ? 0 : v * 100.0 / total;
                }
                // Surfaces (type 13) never stack, but in percent mode they still use the converted
                // value.
                if (stacked && type != 13) {
                    if (v >= 0) {
                        lower[s][i] = pos;
                        pos += v;
                        upper[s][i] = pos;
                    } else {
                        lower[s][i] = neg;
                        neg += v;
                        upper[s][i] = neg;
                    }
                } else {
                    lower[s][i] = base;
                    upper[s][i] = v;
                }
            }
        }

        DataPoint[][] grid;
        // Surfaces have one cell per gap between neighbouring series and categories, with at least
        // one cell. The clamped s1 and i1 make a single row or column reuse its own edge points.
        if (type == 13) {
            int r = Math.max(1, n - 1);
            int c = Math.max(1, m - 1);
            grid = new DataPoint[r][c];
            for (int s = 0; s < r; s++) {
                for (int i = 0; i < c; i++) {
                    int s1 = Math.min(n - 1, s + 1);
                    int i1 = Math.min(m - 1, i + 1);
                    Point3D[] quad = {
                        surfacePoint(i, s, values[s][i], m, n),
                        surfacePoint(i1, s, values[s][i1], m, n),
                        surfacePoint(i1, s1, values[s1][i1], m, n),
                        surfacePoint(i, s1, values[s1][i], m, n)};
                    // The back face has the same positions as the top quad; it is a separate copy
                    // because projection changes points in place.
                    Point3D[] back = new Point3D[4];
                    for (int k = 0; k < 4; k++) {
                        back[k] = quad[k].clone();
                    }
                    // The colour band is the average of the non-missing corner values counted in
                    // major units from the axis minimum; for example, min 0, unit 20 and average
                    // 45 give band 2. Negative bands become 0.
                    double avg = 0;
                    int count = 0;
                    for (double v : new double[]{values[s][i], values[s][i1], values[s1][i1], values[s1][i]}) {
                        if (!Double.isNaN(v)) {
                            avg += v;
                            count++;
                        }
                    }
                    int band = 0;
                    if (count > 0 && axis != null && axis.getMajorUnitValue() > 0) {
                        band = (int) Math.floor((avg / count - axis.getMin()) / axis.getMajorUnitValue());
                    }
                    grid[s][i] = new DataPoint(this, series == null ? s : series[s], i, new Point3D[][]{quad, back});
                    grid[s][i].colorIndex = Math.max(0, band);
                    grid[s][i].style = style;
                }
            }
        } else if (type == 5 || (type == 2 && sub == 6)) {
            int c = Math.max(1, m - 1);
            grid = new DataPoint[n][c];
            // For type 2 subtype 6, the ribbon is a thin band of height / 100 centred on the value
            // rather than a fill down to the lower bound.
            double thick = height / 200.0;
            for (int s = 0; s < n; s++) {
                // Each ribbon takes the middle 60 percent of its row; with one row, every series
                // shares the front row.
                double z0 = -depth / 2.0 + (rows > 1 ? s : 0) * rowDepth + rowDepth * 0.2;
                double z1 = z0 + rowDepth * 0.6;
                for (int i = 0; i < c; i++) {
                    int i1 = Math.min(m - 1, i + 1);
                    double xa = -width / 2.0 + (i + 0.5) * UNIT;
                    // A single category gets a half-unit ribbon instead of a zero-width one.
                    double xb = m == 1 ? xa + UNIT / 2.0 : -width / 2.0 + (i1 + 0.5) * UNIT;
                    double ta = upper[s][i];
                    double tb = upper[s][i1];
                    // When one end is missing, the other end's value is copied; when both are
                    // missing the cell is left null for fillEmpty.
                    if (Double.isNaN(ta) || Double.isNaN(tb)) {
                        if (Double.isNaN(ta) && Double.isNaN(tb)) {
                            continue;
                        }
                        ta = Double.isNaN(ta) ? tb : ta;
                        tb = Double.isNaN(tb) ? ta : tb;
                    }
                    double ya;
                    double yb;
                    double ba;
                    double bb;
                    if (type == 5) {
                        ya = scaleOf(ta);
                        yb = scaleOf(tb);
                        // The area fills down to the stacked lower bound, or to the base when that
                        // bound is missing.
                        ba = scaleOf(Double.isNaN(lower[s][i]) ? base : lower[s][i]);
                        bb = scaleOf(Double.isNaN(lower[s][i1]) ? base : lower[s][i1]);
                    } else {
                        ya = scaleOf(ta) + thick;
                        yb = scaleOf(tb) + thick;
                        ba = ya - 2 * thick;
                        bb = yb - 2 * thick;
                    }
                    grid[s][i] = new DataPoint(this, series == null ? s : series[s], i, new Point3D[][]{
                        {new Point3D(xa, ba, z0), new Point3D(xa, ya, z0), new Point3D(xb, yb, z0), new Point3D(xb, bb, z0)},
                        {new Point3D(xa, ba, z1), new Point3D(xa, ya, z1), new Point3D(xb, yb, z1), new Point3D(xb, bb, z1)}});
                    grid[s][i].colorIndex = s;
                    grid[s][i].style = style;
                }
            }
        } else {
            grid = new DataPoint[n][m];
            boolean horizontal = isHorizontal();
            double along = horizontal ? height : width;
            for (int s = 0; s < n; s++) {
                for (int i = 0; i < m; i++) {
                    if (Double.isNaN(upper[s][i])) {
                        continue;
                    }
                    double c0;
                    double c1;
                    double z0;
                    double z1;
                    double start = -along / 2.0 + i * UNIT;
                    // Bars take the middle 60 percent of the category when series sit in separate
                    // rows, are stacked, or are alone. Otherwise series share 80 percent side by
                    // side; with 4 series each is 4 wide, and series 2 spans start + 10 to start +
                    // 14.
                    if (rows > 1 || stacked || n == 1) {
                        c0 = start + UNIT * 0.2;
                        c1 = start + UNIT * 0.8;
                    } else {
                        double w = UNIT * 0.8 / n;
                        c0 = start + UNIT * 0.1 + s * w;
                        c1 = c0 + w;
                    }
                    double rowStart = -depth / 2.0 + (rows > 1 ? s : 0) * rowDepth;
                    z0 = rowStart + rowDepth * 0.2;
                    z1 = rowStart + rowDepth * 0.8;
                    double v0 = scaleOf(lower[s][i]);
                    double v1 = scaleOf(upper[s][i]);
                    // In horizontal charts height holds the category extent, so values scaled over
                    // height are rescaled to the width, the value extent; with height 80 and width
                    // 40, -40..40 becomes -20..20.
                    if (horizontal) {
                        v0 = v0 * width / height;
                        v1 = v1 * width / height;
                    }
                    // Cones and pyramids (11, 12) narrow towards the value end.
                    double taper = type == 11 || type == 12 ? 0.3 : 1.0;
                    // The value-end face is shrunk around the bar centre by the taper; for c0 = 2
                    // and c1 = 14 with taper 0.3, it spans 6.2..9.8 instead of 2..14.
                    double mid = (c0 + c1) / 2.0;
                    double half = (c1 - c0) / 2.0 * taper;
                    double zm = (z0 + z1) / 2.0;
                    double zh = (z1 - z0) / 2.0 * taper;
                    Point3D[] front;
                    Point3D[] back;
                    // Horizontal bars put the value on x and the category on y; depth stays on z.
                    if (horizontal) {
                        front = new Point3D[]{new Point3D(v0, c0, z0), new Point3D(v0, c1, z0),
                            new Point3D(v1, mid + half, zm - zh), new Point3D(v1, mid - half, zm - zh)};
                        back = new Point3D[]{new Point3D(v0, c0, z1), new Point3D(v0, c1, z1),
                            new Point3D(v1, mid + half, zm + zh), new Point3D(v1, mid - half, zm + zh)};
                    } else {
                        front = new Point3D[]{new Point3D(c0, v0, z0), new Point3D(c1, v0, z0),
                            new Point3D(mid + half, v1, zm - zh), new Point3D(mid - half, v1, zm - zh)};
                        back = new Point3D[]{new Point3D(c0, v0, z1), new Point3D(c1, v0, z1),
                            new Point3D(mid + half, v1, zm + zh), new Point3D(mid - half, v1, zm + zh)};
                    }
                    grid[s][i] = new DataPoint(this, series == null ? s : series[s], i, new Point3D[][]{front, back});
                    grid[s][i].colorIndex = s;
                    grid[s][i].style = style;
                }
            }
        }
        // Null cells are missing values; they are projected when fillEmpty replaces them.
        for (DataPoint[] row : grid) {
            for (DataPoint p : row) {
                if (p != null) {
                    project(p.faces);
                }
            }
        }
        return fillEmpty(grid);
    }

    /** Empty cells (missing values) get a point with no faces so that the grid has no holes. */
    private DataPoint[][] fillEmpty(DataPoint[][] grid) {
        // Replacement points have faces of default points that are still projected, so their
        // screen positions are set like those of any other point.
        for (int s = 0; s < grid.length; s++) {
            for (int i = 0; i < grid[s].length; i++) {
                if (grid[s][i] == null) {
                    Point3D[] face = {new Point3D(), new Point3D(), new Point3D(), new Point3D()};
                    Point3D[] back = {new Point3D(), new Point3D(), new Point3D(), new Point3D()};
                    int[] series = getChart().getSeriesArray();
                    // The grid row index is used as the series number when there is no series
                    // array or the row lies past its end.
                    grid[s][i] = new DataPoint(this, series == null || s >= series.length ? s : series[s], i,
                            new Point3D[][]{face, back});
                    grid[s][i].empty = true;
                    project(grid[s][i].faces);
                }
            }
        }
        return grid;
    }

    private Point3D surfacePoint(int i, int s, double value, int m, int n) {
        // The point sits at the centre of its category and of its series row, with depth split
        // over all series. A missing value is drawn at the height of 0.
        double x = -width / 2.0 + (i + 0.5) * UNIT;
        double rowDepth = depth / Math.max(1, n);
        double z = -depth / 2.0 + (s + 0.5) * rowDepth;
        double y = Double.isNaN(value) ? scaleOf(0) : scaleOf(value);
        return new Point3D(x, y, z);
    }
}
