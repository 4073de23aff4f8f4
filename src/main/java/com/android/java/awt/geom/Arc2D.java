/*
 * Stores an arc as a frame, start angle, extent and closure type, and turns it into a path of
 * cubic Bezier pieces on demand. path() splits the extent into pieces of at most 90 degrees.
 * Bounds come from that path, so they follow the current fields. The closure type is checked in
 * setArcType, which both the constructor and setArc pass through.
 */
package com.android.java.awt.geom;

/**
 * An elliptical arc: a part of the ellipse in a frame, from a start angle over an extent, both
 * in degrees, counter-clockwise on screen, with 0 at three o'clock.
 */
public abstract class Arc2D extends RectangularShape {
    public static final int OPEN = 0;
    public static final int CHORD = 1;
    public static final int PIE = 2;

    /**
     * Always one of OPEN, CHORD or PIE, since the only assignment sits in setArcType after the
     * range check.
     */
    private int type;

    /** An arc with double coordinates. */
    public static class Double extends Arc2D {
        public double x;
        public double y;
        public double width;
        public double height;
        public double start;
        public double extent;

        public Double() {
            super(OPEN);
        }

        public Double(double x, double y, double w, double h, double start, double extent, int type) {
            super(type);
            this.x = x;
            this.y = y;
            this.width = w;
            this.height = h;
            this.start = start;
            this.extent = extent;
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
        public double getAngleStart() {
            return start;
        }

        @Override
        public double getAngleExtent() {
            return extent;
        }

        @Override
        public boolean isEmpty() {
            return width <= 0.0 || height <= 0.0;
        }

        @Override
        public void setArc(double x, double y, double w, double h, double angSt, double angExt, int closure) {
            setArcType(closure);
            this.x = x;
            this.y = y;
            this.width = w;
            this.height = h;
            this.start = angSt;
            this.extent = angExt;
        }
    }

    protected Arc2D(int type) {
        setArcType(type);
    }

    public abstract double getAngleStart();

    public abstract double getAngleExtent();

    public abstract void setArc(double x, double y, double w, double h, double angSt, double angExt, int closure);

    public int getArcType() {
        return type;
    }

    public void setArcType(int type) {
        if (type < OPEN || type > PIE) {
            throw new IllegalArgumentException("invalid type for Arc: " + type);
        }
        this.type = type;
    }

    @Override
    public void setFrame(double x, double y, double w, double h) {
        // Changing the frame keeps the current angles and closure type.
        setArc(x, y, w, h, getAngleStart(), getAngleExtent(), type);
    }

    @Override
    public Rectangle2D getBounds2D() {
        return path().getBounds2D();
    }

    @Override
    GeneralPath path() {
        double rx = getWidth() / 2;
        double ry = getHeight() / 2;
        double cx = getX() + rx;
        double cy = getY() + ry;
        // Sweeps longer than a full turn are clamped to one turn either way.
        double ext = Math.max(-360, Math.min(360, getAngleExtent()));
        double a = Math.toRadians(getAngleStart());
        // The small epsilon stops exact multiples of 90 from gaining an extra piece through
        // rounding. The minimum of one keeps a zero extent as a single degenerate curve. Example:
        // 135 degrees gives ceil(1.5) = 2 pieces of 67.5 degrees.
        int segments = Math.max(1, (int) Math.ceil(Math.abs(ext) / 90.0 - 1e-9));
        double step = Math.toRadians(ext) / segments;
        // Control length for a cubic arc of angle step on the unit circle: a 90 degree step gives
        // 4/3 tan(22.5 degrees), about 0.5523, which matches Ellipse2D.CTRL.
        double k = 4.0 / 3.0 * Math.tan(step / 4);
        GeneralPath p = new GeneralPath(PathIterator.WIND_NON_ZERO, segments + 3);
        float sx = (float) (cx + Math.cos(a) * rx);
        // Sine terms are subtracted because screen y grows downward, which makes positive angles
        // turn counter-clockwise on screen.
        float sy = (float) (cy - Math.sin(a) * ry);
        // A pie starts at the centre and runs out to the arc start; closing it later draws the
        // second radius back to the centre.
        if (type == PIE) {
            p.moveTo((float) cx, (float) cy);
            p.lineTo(sx, sy);
        } else {
            p.moveTo(sx, sy);
        }
        for (int i = 0; i < segments; i++) {
            double b = a + step;
            // Control points lie on the tangents at both ends of the piece, k radii away from the
            // end points.
            double c1 = Math.cos(a) - k * Math.sin(a);
            double s1 = Math.sin(a) + k * Math.cos(a);
            double c2 = Math.cos(b) + k * Math.sin(b);
            double s2 = Math.sin(b) - k * Math.cos(b);
            p.curveTo((float) (cx + c1 * rx), (float) (cy - s1 * ry), (float) (cx + c2 * rx), (float) (cy - s2 * ry),
                    (float) (cx + Math.cos(b) * rx), (float) (cy - Math.sin(b) * ry));
            a = b;
        }
        // CHORD closes with a straight line between the arc ends, while OPEN stays open.
        if (type != OPEN) {
            p.closePath();
        }
        return p;
    }
}
