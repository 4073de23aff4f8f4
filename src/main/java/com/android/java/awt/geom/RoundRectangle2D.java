/*
 * Describes a rectangle with elliptical corners by a frame plus an arc size, in float or double
 * precision through two nested subclasses that store the six values. setFrame keeps the current
 * arcs while it moves or resizes the frame. path() builds the outline anew on each call, and the
 * inherited containment, intersection and iterator methods all work from that outline. Bounds come
 * straight from the frame.
 */
package com.android.java.awt.geom;

/**
 * A rectangle with rounded corners; arcWidth and arcHeight are the corner ellipse's size.
 */
public abstract class RoundRectangle2D extends RectangularShape {

    /** A round rectangle with float coordinates. */
    public static class Float extends RoundRectangle2D {
        public float x;
        public float y;
        public float width;
        public float height;
        public float arcwidth;
        public float archeight;

        public Float(float x, float y, float w, float h, float arcw, float arch) {
            setRoundRect(x, y, w, h, arcw, arch);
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
        public double getArcWidth() {
            return arcwidth;
        }

        @Override
        public double getArcHeight() {
            return archeight;
        }

        @Override
        public boolean isEmpty() {
            return width <= 0.0f || height <= 0.0f;
        }

        @Override
        public void setRoundRect(double x, double y, double w, double h, double arcw, double arch) {
            // Each double is narrowed to float when stored, including values that arrive through
            // setFrame.
            this.x = (float) x;
            this.y = (float) y;
            this.width = (float) w;
            this.height = (float) h;
            this.arcwidth = (float) arcw;
            this.archeight = (float) arch;
        }
    }

    /** A round rectangle with double coordinates. */
    public static class Double extends RoundRectangle2D {
        public double x;
        public double y;
        public double width;
        public double height;
        public double arcwidth;
        public double archeight;

        public Double(double x, double y, double w, double h, double arcw, double arch) {
            setRoundRect(x, y, w, h, arcw, arch);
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
        public double getArcWidth() {
            return arcwidth;
        }

        @Override
        public double getArcHeight() {
            return archeight;
        }

        @Override
        public boolean isEmpty() {
            return width <= 0.0 || height <= 0.0;
        }

        @Override
        public void setRoundRect(double x, double y, double w, double h, double arcw, double arch) {
            this.x = x;
            this.y = y;
            this.width = w;
            this.height = h;
            this.arcwidth = arcw;
            this.archeight = arch;
        }
    }

    protected RoundRectangle2D() {
    }

    public abstract double getArcWidth();

    public abstract double getArcHeight();

    public abstract void setRoundRect(double x, double y, double w, double h, double arcw, double arch);

    @Override
    public void setFrame(double x, double y, double w, double h) {
        // Passes the current arc size back in, so moving or resizing the frame never changes the
        // corner arcs.
        setRoundRect(x, y, w, h, getArcWidth(), getArcHeight());
    }

    @Override
    public Rectangle2D getBounds2D() {
        // Always a Double rectangle, even for the float subclass. It comes from the frame alone,
        // because the corners never reach past it.
        return new Rectangle2D.Double(getX(), getY(), getWidth(), getHeight());
    }

    @Override
    GeneralPath path() {
        double x = getX();
        double y = getY();
        double w = getWidth();
        double h = getHeight();
        // Each radius is half the arc size, capped at half the side. With w = 10, an arc width of
        // 4 gives rx = 2, while an arc width of 30 gives rx = 5, so the two top corners meet with
        // no straight edge between them. abs() stops a negative arc or side from giving a negative
        // radius.
        double rx = Math.min(Math.abs(getArcWidth()), Math.abs(w)) / 2;
        double ry = Math.min(Math.abs(getArcHeight()), Math.abs(h)) / 2;
        // kx and ky place each curve's control points. A control point sits rx * CTRL past the
        // corner's tangent point toward the corner, which is kx from the corner itself.
        double kx = rx * (1 - Ellipse2D.CTRL);
        double ky = ry * (1 - Ellipse2D.CTRL);
        GeneralPath p = new GeneralPath(PathIterator.WIND_NON_ZERO, 10);
        // The outline starts just after the top-left corner. It runs along the top, down the
        // right, back along the bottom and up the left, with one cubic per corner from tangent
        // point to tangent point. closePath then joins it back to the start.
        p.moveTo((float) (x + rx), (float) y);
        p.lineTo((float) (x + w - rx), (float) y);
        p.curveTo((float) (x + w - kx), (float) y, (float) (x + w), (float) (y + ky), (float) (x + w), (float) (y + ry));
        p.lineTo((float) (x + w), (float) (y + h - ry));
        p.curveTo((float) (x + w), (float) (y + h - ky), (float) (x + w - kx), (float) (y + h), (float) (x + w - rx), (float) (y + h));
        p.lineTo((float) (x + rx), (float) (y + h));
        p.curveTo((float) (x + kx), (float) (y + h), (float) x, (float) (y + h - ky), (float) x, (float) (y + h - ry));
        p.lineTo((float) x, (float) (y + ry));
        p.curveTo((float) x, (float) (y + ky), (float) (x + kx), (float) y, (float) (x + rx), (float) y);
        p.closePath();
        return p;
    }
}
