/*
 * Defines an ellipse by its frame and answers queries two ways. Bounds and containment come
 * straight from frame arithmetic. path() traces four cubic quarter arcs through appendOval. The
 * Float and Double subclasses differ only in how they store the frame, with Float narrowing every
 * coordinate in setFrame.
 */
package com.android.java.awt.geom;

/**
 * An ellipse inscribed in a rectangular frame.
 */
public abstract class Ellipse2D extends RectangularShape {
    /** Kappa: control point distance of a cubic quarter circle on the unit circle. */
    static final double CTRL = 0.5522847498307933;

    /** An ellipse with float coordinates. */
    public static class Float extends Ellipse2D {
        public float x;
        public float y;
        public float width;
        public float height;

        public Float() {
        }

        public Float(float x, float y, float w, float h) {
            setFrame(x, y, w, h);
        }

        @Override
        public double getX() {
            return x;
        }

        @Override
        public double getY() {
            return y;
        }

        @Override
        public double getWidth() {
            return width;
        }

        @Override
        public double getHeight() {
            return height;
        }

        @Override
        public boolean isEmpty() {
            return width <= 0.0f || height <= 0.0f;
        }

        @Override
        public void setFrame(double x, double y, double w, double h) {
            this.x = (float) x;
            this.y = (float) y;
            this.width = (float) w;
            this.height = (float) h;
        }
    }

    /** An ellipse with double coordinates. */
    public static class Double extends Ellipse2D {
        public double x;
        public double y;
        public double width;
        public double height;

        public Double(double x, double y, double w, double h) {
            setFrame(x, y, w, h);
        }

        @Override
        public double getX() {
            return x;
        }

        @Override
        public double getY() {
            return y;
        }

        @Override
        public double getWidth() {
            return width;
        }

        @Override
        public double getHeight() {
            return height;
        }

        @Override
        public boolean isEmpty() {
            return width <= 0.0 || height <= 0.0;
        }

        @Override
        public void setFrame(double x, double y, double w, double h) {
            this.x = x;
            this.y = y;
            this.width = w;
            this.height = h;
        }
    }

    protected Ellipse2D() {
    }

    @Override
    public Rectangle2D getBounds2D() {
        // The bounding box is the frame itself, not computed from the path.
        return new Rectangle2D.Double(getX(), getY(), getWidth(), getHeight());
    }

    @Override
    public boolean contains(double x, double y) {
        double w = getWidth();
        double h = getHeight();
        // An empty frame contains no point, which also avoids dividing by a zero width or height.
        if (w <= 0.0 || h <= 0.0) {
            return false;
        }
        // Scales the frame to a unit square centred at the origin; a point is inside when its
        // distance from the centre is under 0.5, boundary excluded. Example: for frame (0, 0, 10,
        // 4), point (5, 2) gives 0 and is inside. Point (10, 2) gives nx 0.5, square 0.25, and is
        // outside.
        double nx = (x - getX()) / w - 0.5;
        double ny = (y - getY()) / h - 0.5;
        return nx * nx + ny * ny < 0.25;
    }

    @Override
    GeneralPath path() {
        double x = getX();
        double y = getY();
        double w = getWidth();
        double h = getHeight();
        // Capacity 6 holds the move, four curves and the close.
        GeneralPath p = new GeneralPath(PathIterator.WIND_NON_ZERO, 6);
        appendOval(p, x, y, w, h);
        p.closePath();
        return p;
    }

    /** Adds four cubic quarter arcs that trace the oval, starting at its right-middle point. */
    static void appendOval(GeneralPath p, double x, double y, double w, double h) {
        double cx = x + w / 2;
        double cy = y + h / 2;
        double rx = w / 2;
        double ry = h / 2;
        // The control offsets are CTRL times each radius, so the quarter arcs follow an ellipse
        // rather than a circle when width and height differ.
        double kx = rx * CTRL;
        double ky = ry * CTRL;
        p.moveTo((float) (cx + rx), (float) cy);
        // In y-down device space the pieces go right, bottom, left, then top, which runs clockwise
        // on screen. The last piece ends exactly on the starting point.
        p.curveTo((float) (cx + rx), (float) (cy + ky), (float) (cx + kx), (float) (cy + ry), (float) cx, (float) (cy + ry));
        p.curveTo((float) (cx - kx), (float) (cy + ry), (float) (cx - rx), (float) (cy + ky), (float) (cx - rx), (float) cy);
        p.curveTo((float) (cx - rx), (float) (cy - ky), (float) (cx - kx), (float) (cy - ry), (float) cx, (float) (cy - ry));
        p.curveTo((float) (cx + kx), (float) (cy - ry), (float) (cx + rx), (float) (cy - ky), (float) (cx + rx), (float) cy);
    }
}
