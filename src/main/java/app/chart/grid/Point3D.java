package app.chart.grid;

/**
 * A point of the 3D chart model: x to the right, y up, z towards the viewer. After projection
 * (PointTransform) x and y are the point on the drawing plane and z its depth.
 */
public class Point3D {
    private double x;
    private double y;
    private double z;

    public Point3D() {
    }

    public Point3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void set(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }
}
