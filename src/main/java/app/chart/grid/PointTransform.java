package app.chart.grid;

/**
 * Projects points of the 3D chart model onto the drawing plane: moved by -origin, turned about
 * the vertical axis by the rotation, tilted about the horizontal axis by the elevation (positive
 * looks from above), then divided by depth for the perspective. After it x and y lie on the
 * plane (y up) and z is the depth, the eye at z = -ChartParams.eyeDistance(range, perspective).
 */
public final class PointTransform {

    private PointTransform() {
    }

    public static void transform(Point3D[][] points, Point3D origin, double range, int rotation, int perspective,
            int tilt) {
        if (points == null) {
            return;
        }
        for (Point3D[] row : points) {
            transform(row, origin, range, rotation, perspective, tilt);
        }
    }

    public static void transform(Point3D[] points, Point3D origin, double range, int rotation, int perspective,
            int tilt) {
        if (points == null) {
            return;
        }
        double a = Math.toRadians(rotation);
        double e = Math.toRadians(tilt);
        double cosA = Math.cos(a);
        double sinA = Math.sin(a);
        double cosE = Math.cos(e);
        double sinE = Math.sin(e);
        double eye = ChartParams.eyeDistance(range, perspective);
        for (Point3D p : points) {
            if (p == null) {
                continue;
            }
            double x = p.getX() - origin.getX();
            double y = p.getY() - origin.getY();
            double z = p.getZ() - origin.getZ();
            // Turning by a positive rotation brings the left side (x < 0) to the back.
            double x1 = x * cosA + z * sinA;
            double z1 = -x * sinA + z * cosA;
            double y2 = y * cosE + z1 * sinE;
            double z2 = -y * sinE + z1 * cosE;
            double f = eye / (eye + z2);
            p.set(x1 * f, y2 * f, z2);
        }
    }
}
