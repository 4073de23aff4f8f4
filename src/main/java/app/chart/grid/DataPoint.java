package app.chart.grid;

import app.chart.render.AppUtil;
import app.chart.render.BorderStyles;

import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Paint;
import com.android.java.awt.Point;
import com.android.java.awt.geom.GeneralPath;

import emo.chart.control.VChart;
import emo.chart.model.ChartDataUtils;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.FillPaintKit;

/**
 * One data point of a 3D chart as a prism: faces[0] is its front polygon, faces[1] the back one
 * (the same number of vertices, projected by the view; a bar's are bottom-left, bottom-right,
 * top-right, top-left). The sides join vertex k and k + 1 of both. A surface cell has two equal
 * faces. Points are filled with their series' (or point's) fill record, else the automatic colour,
 * shaded by face.
 */
public class DataPoint {

    public Point3D[][] faces;
    /** The chart's built-in style (others 16630), for the style colours. */
    public int style;
    /** The model index of the point's series. */
    public int seriesNumber;
    /** The category (point) index. */
    public int pointNumber;
    /** Index into the automatic colours (series position, or value band of a surface cell). */
    int colorIndex;
    /** A missing value: nothing is drawn or hit. */
    boolean empty;

    protected ChartView view;

    public DataPoint() {
    }

    public DataPoint(ChartView view, int seriesNumber, int pointNumber, Point3D[][] faces) {
        this.view = view;
        this.seriesNumber = seriesNumber;
        this.pointNumber = pointNumber;
        this.faces = faces;
    }

    public int getSeriesIndex() {
        return seriesNumber;
    }

    public int getSeriesId() {
        return seriesNumber;
    }

    public int getPointIndex() {
        return pointNumber;
    }

    /** {point index, series index}. */
    public int[] getIndices() {
        return new int[]{pointNumber, seriesNumber};
    }

    private static Point3D centroid(Point3D[] points) {
        double x = 0;
        double y = 0;
        double z = 0;
        double sx = 0;
        double sy = 0;
        int n = 0;
        for (Point3D p : points) {
            if (p != null) {
                x += p.getX();
                y += p.getY();
                z += p.getZ();
                sx += p.getScreenX();
                sy += p.getScreenY();
                n++;
            }
        }
        Point3D c = n == 0 ? new Point3D() : new Point3D(x / n, y / n, z / n);
        if (n > 0) {
            c.setScreen(sx / n, sy / n);
        }
        return c;
    }

    private static Point3D middle(Point3D a, Point3D b) {
        Point3D c = new Point3D((a.getX() + b.getX()) / 2, (a.getY() + b.getY()) / 2, (a.getZ() + b.getZ()) / 2);
        c.setScreen((a.getScreenX() + b.getScreenX()) / 2, (a.getScreenY() + b.getScreenY()) / 2);
        return c;
    }

    /** Centre of all vertices. */
    public Point3D getCenter() {
        Point3D[] all = new Point3D[faces[0].length + faces[1].length];
        System.arraycopy(faces[0], 0, all, 0, faces[0].length);
        System.arraycopy(faces[1], 0, all, faces[0].length, faces[1].length);
        return centroid(all);
    }

    /** Centre of the front face (true) or of the back face. */
    public Point3D getCorner(boolean front) {
        return centroid(faces[front ? 0 : 1]);
    }

    /** Where a label with a stored offset is anchored: the centre of the front face. */
    public Point3D getLabelAnchor() {
        return centroid(faces[0]);
    }

    /** Middle of the front face's value end (a bar's top edge, vertices 2 and 3). */
    public Point3D getTopCenter() {
        Point3D[] f = faces[0];
        return f.length >= 4 ? middle(f[2], f[3]) : centroid(f);
    }

    /**
     * Chart-area point at the value end of the front face: of a horizontal bar (side true, the
     * middle of vertices 2 and 3 that lie on the right), else the top edge's middle.
     */
    public Point getEdgePoint(boolean side) {
        if (empty) {
            return null;
        }
        Point3D p = getTopCenter();
        return new Point((int) p.getScreenX(), (int) p.getScreenY());
    }

    /** Chart-area centre of the front face (the middle of a slice for expanded points). */
    public Point getSlicePoint() {
        if (empty) {
            return null;
        }
        Point3D c = centroid(faces[0]);
        return new Point((int) c.getScreenX(), (int) c.getScreenY());
    }

    private GeneralPath path(Point3D[] points, float sx, float sy) {
        GeneralPath path = new GeneralPath();
        for (int i = 0; i < points.length; i++) {
            float x = (float) points[i].getScreenX() * sx;
            float y = (float) points[i].getScreenY() * sy;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.closePath();
        return path;
    }

    /** The side polygons between vertex k and k + 1 of the front and back faces. */
    private Point3D[][] sides() {
        Point3D[] f = faces[0];
        Point3D[] b = faces[1];
        int n = Math.min(f.length, b.length);
        Point3D[][] sides = new Point3D[n][];
        for (int k = 0; k < n; k++) {
            int k1 = (k + 1) % n;
            sides[k] = new Point3D[]{f[k], f[k1], b[k1], b[k]};
        }
        return sides;
    }

    private Color baseColor(boolean print, int colorMode) {
        VChart chart = view.getChart();
        int n = colorIndex;
        int last = ChartDataUtils.getLastSeriesIndex(chart.isheet, chart.chartIndex);
        int userSet = ChartAttrUtil.getLabelFlag(chart.isheet, chart.chartIndex);
        int setInUse = ChartAttrUtil.getChartAttr16431(chart.isheet, chart.chartIndex);
        int autoSet = ChartAttrUtil.getChartAttr16629(chart.isheet, chart.chartIndex);
        if (chart.getChartType() != 13) {
            int fill = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 327680,
                    (seriesNumber << 16) + pointNumber, 68);
            if (fill == -1) {
                fill = ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 655360, seriesNumber, 66);
            }
            if (fill != -1) {
                Paint p = FillPaintKit.createFillPaint(chart.isheet.getParent().getSharedAttrLib(), 268435479, fill,
                        path(faces[0], 1, 1), true, null, colorMode, !print, 0);
                if (p instanceof Color) {
                    return (Color) p;
                }
            }
        }
        if (style > 0) {
            Paint p = BorderStyles.getFillPaint(style, AppUtil.getTrendIndex(n, last, userSet, setInUse, autoSet));
            if (p instanceof Color) {
                return (Color) p;
            }
        }
        return AppUtil.getSeriesColor(n, last, userSet, setInUse, autoSet);
    }

    private static Color shade(Color c, double f) {
        int r = (int) Math.max(0, Math.min(255, c.getRed() * f));
        int g = (int) Math.max(0, Math.min(255, c.getGreen() * f));
        int b = (int) Math.max(0, Math.min(255, c.getBlue() * f));
        return new Color(r, g, b);
    }

    /** Shade of side k of a four-sided prism: bottom, right, top, left. */
    private static double sideShade(int k, int n) {
        if (n != 4) {
            return 0.85;
        }
        switch (k) {
            case 0:
                return 0.7;
            case 2:
                return 1.15;
            default:
                return 0.8;
        }
    }

    private void paintFace(Graphics g, Point3D[] face, Color color, boolean print, int colorMode, float sx,
            float sy) {
        GeneralPath p = path(face, sx, sy);
        AppUtil.drawFillPath(view.getChart().isheet, -1, -1, g, p, 0, 0, 0, 0, null, color, print, colorMode, false,
                false);
        VChart chart = view.getChart();
        int line = chart.getChartType() == 13 ? -1 : ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex,
                655360, seriesNumber, 72);
        AppUtil.drawPath(chart.isheet, -1, line, g, p, line < 0 ? 0.5f : -1f, -1, line < 0 ? shade(color, 0.6) : null,
                line < 0 ? 0 : -1, 0, 0, print, colorMode, sx);
    }

    /** Draws the whole prism, farthest face first. */
    public void draw(Graphics g, boolean print, int colorMode, float sx, float sy) {
        if (empty || faces == null) {
            return;
        }
        Color base = baseColor(print, colorMode);
        Point3D[][] sides = sides();
        int count = sides.length + 2;
        Point3D[][] all = new Point3D[count][];
        Color[] colors = new Color[count];
        double[] depth = new double[count];
        all[0] = faces[1];
        colors[0] = base;
        all[1] = faces[0];
        colors[1] = base;
        for (int k = 0; k < sides.length; k++) {
            all[k + 2] = sides[k];
            colors[k + 2] = shade(base, sideShade(k, sides.length));
        }
        Integer[] order = new Integer[count];
        for (int i = 0; i < count; i++) {
            depth[i] = centroid(all[i]).getZ();
            order[i] = i;
        }
        java.util.Arrays.sort(order, (a, b) -> Double.compare(depth[b], depth[a]));
        for (int i : order) {
            paintFace(g, all[i], colors[i], print, colorMode, sx, sy);
        }
    }

    /** One layer of the prism for charts drawn in passes: 0 the back face, 1 the sides, 2 the front. */
    public void drawPass(Graphics g, boolean print, int colorMode, float sx, float sy, int pass) {
        if (empty || faces == null) {
            return;
        }
        Color base = baseColor(print, colorMode);
        if (pass == 0) {
            paintFace(g, faces[1], base, print, colorMode, sx, sy);
        } else if (pass == 2) {
            paintFace(g, faces[0], base, print, colorMode, sx, sy);
        } else {
            Point3D[][] sides = sides();
            for (int k = 0; k < sides.length; k++) {
                paintFace(g, sides[k], shade(base, sideShade(k, sides.length)), print, colorMode, sx, sy);
            }
        }
    }

    /** Whether p (zoomed by sx, sy) lies on the point's projected outline. */
    public boolean contains(Point p, float sx, float sy) {
        if (empty || faces == null) {
            return false;
        }
        if (path(faces[0], sx, sy).contains(p.x, p.y) || path(faces[1], sx, sy).contains(p.x, p.y)) {
            return true;
        }
        for (Point3D[] side : sides()) {
            if (path(side, sx, sy).contains(p.x, p.y)) {
                return true;
            }
        }
        return false;
    }

    /** ((series + 1) << 16) + point + 1 when p is on the point, else 0. */
    public int hitTest(int mode, Point p, float sx, float sy) {
        return contains(p, sx, sy) ? ((seriesNumber + 1) << 16) + pointNumber + 1 : 0;
    }
}
