package emo.graphics.wordart;

/**
 * Angle and intersection helpers for arcs, ellipses and arrow cutting.
 */
public final class EllipseMath {

    private EllipseMath() {
    }

    /**
     * The direction from (x1, y1) to (x2, y2) in radians, in view coordinates (y down).
     */
    public static double getAngle(double x1, double y1, float x2, float y2) {
        return Math.atan2(y2 - y1, x2 - x1);
    }

    /**
     * The parametric angle (degrees) of the point of an ellipse of the given width and height
     * that lies at the geometric angle (degrees) from its centre.
     */
    public static double toEllipseAngle(float width, float height, double angle) {
        if (width == 0 || height == 0) {
            return angle;
        }
        double a = Math.toRadians(angle);
        return Math.toDegrees(Math.atan2(Math.sin(a) * Math.abs(width), Math.cos(a) * Math.abs(height)));
    }

    /**
     * A straight segment from (x1, y1) to (x2, y2).
     */
    public static class LineSegment {
        public double x1;
        public double y1;
        public double x2;
        public double y2;

        public LineSegment(double x1, double y1, double x2, double y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }
    }

    /**
     * Intersects a circle with the line through a segment.
     */
    public static class CircleLineIntersector {
        public double centerX;
        public double centerY;
        public double radius;

        /**
         * The crossing points of the circle with the line through the segment as x, y pairs (one
         * pair when the line touches the circle), or null when they do not meet.
         */
        public double[] getIntersections(LineSegment line) {
            double dx = line.x2 - line.x1;
            double dy = line.y2 - line.y1;
            double fx = line.x1 - centerX;
            double fy = line.y1 - centerY;
            double a = dx * dx + dy * dy;
            if (a == 0) {
                return null;
            }
            double b = 2 * (fx * dx + fy * dy);
            double c = fx * fx + fy * fy - radius * radius;
            double disc = b * b - 4 * a * c;
            if (disc < 0) {
                return null;
            }
            if (disc == 0) {
                double t = -b / (2 * a);
                return new double[]{line.x1 + t * dx, line.y1 + t * dy};
            }
            double root = Math.sqrt(disc);
            double t1 = (-b - root) / (2 * a);
            double t2 = (-b + root) / (2 * a);
            return new double[]{line.x1 + t1 * dx, line.y1 + t1 * dy, line.x1 + t2 * dx, line.y1 + t2 * dy};
        }
    }
}
