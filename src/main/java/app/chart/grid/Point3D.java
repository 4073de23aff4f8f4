package app.chart.grid;

/**
 * A point of the 3D chart model: x to the right, y up, z away from the viewer. After projection
 * (PointTransform) x and y are the point on the drawing plane and z its depth (the eye sits at
 * z = -viewDistance); screenX/screenY are then its place in the chart area (ChartElement).
 */
public class Point3D implements Cloneable {
    private double x;
    private double y;
    private double z;
    private double screenX;
    private double screenY;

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

    public double getScreenX() {
        return screenX;
    }

    public double getScreenY() {
        return screenY;
    }

    public void setScreen(double screenX, double screenY) {
        this.screenX = screenX;
        this.screenY = screenY;
    }

    @Override
    public Point3D clone() {
        try {
            return (Point3D) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
