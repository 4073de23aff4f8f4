package app.chart.grid;

/**
 * The projection parameters of a 3D chart view: the model's centre (origin), the radius of the
 * sphere around its box (range), the distance of the eye in front of the centre (from the
 * perspective setting) and the scale from projected model units to chart-area pixels that fits
 * the projected box into the plot rectangle.
 */
public class ChartParams {

    private final Point3D origin;
    private final double range;
    private final double viewDistance;
    private final double scale;
    private final double centerX;
    private final double centerY;

    public ChartParams(ChartView view) {
        double w = view.getWidth();
        double h = view.getHeight();
        double d = view.getDepth();
        origin = new Point3D(0, 0, 0);
        range = Math.max(1e-6, Math.sqrt(w * w + h * h + d * d) / 2.0);
        ChartAttributesView attrs = new ChartAttributesView(view);
        viewDistance = eyeDistance(range, attrs.perspective);

        // The eight corners of the box, projected; the scale fits their bounds into the plot.
        Point3D[][] corners = new Point3D[1][8];
        int k = 0;
        for (int i = -1; i <= 1; i += 2) {
            for (int j = -1; j <= 1; j += 2) {
                for (int l = -1; l <= 1; l += 2) {
                    corners[0][k++] = new Point3D(i * w / 2.0, j * h / 2.0, l * d / 2.0);
                }
            }
        }
        PointTransform.transform(corners, origin, range, attrs.rotation, attrs.perspective, attrs.tilt);
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (Point3D p : corners[0]) {
            minX = Math.min(minX, p.getX());
            maxX = Math.max(maxX, p.getX());
            minY = Math.min(minY, p.getY());
            maxY = Math.max(maxY, p.getY());
        }
        double spanX = Math.max(1e-6, maxX - minX);
        double spanY = Math.max(1e-6, maxY - minY);
        double pw = Math.max(1, view.getPlotWidth());
        double ph = Math.max(1, view.getPlotHeight());
        scale = Math.min(pw / spanX, ph / spanY);
        centerX = (minX + maxX) / 2.0;
        centerY = (minY + maxY) / 2.0;
    }

    /**
     * Eye distance for a perspective of 0..100: 0 (parallel projection) puts the eye far away;
     * 100 brings it to twice the range.
     */
    public static double eyeDistance(double range, int perspective) {
        if (perspective <= 0) {
            return range * 1000.0;
        }
        return range * (2.0 + 18.0 * (100 - Math.min(100, perspective)) / 100.0);
    }

    public Point3D getOrigin() {
        return origin;
    }

    public double getRange() {
        return range;
    }

    public double getViewDistance() {
        return viewDistance;
    }

    public double getScale() {
        return scale;
    }

    /** Centre of the projected box in projected units (the view centres it on the plot). */
    public double getCenterX() {
        return centerX;
    }

    public double getCenterY() {
        return centerY;
    }

    /** The angles read once from the view's attributes. */
    private static final class ChartAttributesView {
        final int rotation;
        final int perspective;
        final int tilt;

        ChartAttributesView(ChartView view) {
            rotation = view.getProperties().getRotation();
            perspective = view.getProperties().getPerspective();
            tilt = view.getProperties().getElevation();
        }
    }
}
