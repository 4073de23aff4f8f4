package app.chart.grid;

import com.android.java.awt.Point;

/**
 * One slice of a 3D area point, for its labels: faces[0] holds vertex j and its mirror of the
 * point's front face, faces[1] the same of the back face (ChartElementRenderer builds them).
 */
public class ExpandedDataPoint extends DataPoint {

    /** Which vertex pair of the point this slice is (0 the base edge, 1 the value edge of an area). */
    public int sliceIndex;

    @Override
    public Point3D getLabelAnchor() {
        return getTopCenter();
    }

    /** Middle of the slice's front pair. */
    @Override
    public Point3D getTopCenter() {
        Point3D a = faces[0][0];
        Point3D b = faces[0][1];
        Point3D c = new Point3D((a.getX() + b.getX()) / 2, (a.getY() + b.getY()) / 2, (a.getZ() + b.getZ()) / 2);
        c.setScreen((a.getScreenX() + b.getScreenX()) / 2, (a.getScreenY() + b.getScreenY()) / 2);
        return c;
    }

    @Override
    public Point getSlicePoint() {
        Point3D c = getTopCenter();
        return new Point((int) c.getScreenX(), (int) c.getScreenY());
    }

    @Override
    public Point getEdgePoint(boolean side) {
        return getSlicePoint();
    }
}
