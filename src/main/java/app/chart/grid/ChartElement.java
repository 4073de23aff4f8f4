package app.chart.grid;

import com.android.java.awt.Graphics;
import com.android.java.awt.Point;
import com.android.java.awt.geom.GeneralPath;

/**
 * A part of the 3D chart drawn from model points (grid lines, floor, walls): the points are built
 * in model units (buildGrid), projected with the view's parameters (loadChartParams,
 * transformPoints) and drawn at x * scale + offsetX, offsetY - y * scale in the chart area.
 */
public abstract class ChartElement {

    protected ChartView view;
    protected Point3D[][] majorPoints;
    protected Point3D origin;
    protected double range;
    protected double scale;

    protected ChartElement() {
    }

    protected ChartElement(ChartView view) {
        this.view = view;
        init();
    }

    public void init() {
        loadChartParams();
        buildGrid();
        transformPoints();
    }

    protected void loadChartParams() {
        ChartParams params = new ChartParams(view);
        origin = params.getOrigin();
        range = params.getRange();
        scale = params.getScale();
    }

    protected abstract void buildGrid();

    protected void transformPoints() {
        PointTransform.transform(majorPoints, origin, range, view.getProperties().getRotation(),
                view.getProperties().getPerspective(), view.getProperties().getElevation());
        view.setScreen(majorPoints, scale);
    }

    public void reset(ChartView view) {
        this.view = view;
        init();
    }

    public void clear() {
        if (majorPoints != null) {
            for (Point3D[] row : majorPoints) {
                if (row != null) {
                    for (int j = 0; j < row.length; j++) {
                        row[j] = null;
                    }
                }
            }
        }
    }

    /** The closed outline of projected points, zoomed by sx, sy. */
    protected GeneralPath outline(Point3D[] points, float sx, float sy) {
        GeneralPath path = new GeneralPath();
        for (int i = 0; i < points.length; i++) {
            float x = (float) (points[i].getX() * scale + view.getOffsetX()) * sx;
            float y = (float) (view.getOffsetY() - points[i].getY() * scale) * sy;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.closePath();
        return path;
    }

    protected boolean contains(Point3D[] points, Point p, float sx, float sy) {
        return points != null && points.length > 2 && points[0] != null && outline(points, sx, sy).contains(p.x, p.y);
    }

    public abstract void draw(Graphics g, boolean print, int colorMode, float sx, float sy);

    public abstract int hitTest(int mode, Point p, float sx, float sy);
}
