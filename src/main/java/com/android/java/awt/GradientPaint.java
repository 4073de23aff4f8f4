/*
 * Stores two end points and two colours and turns them into per-pixel colours when a renderer asks
 * createContext for a PaintContext. The context maps each device pixel centre back to user space
 * through the inverse transform and projects it onto the line from point 1 to point 2 to get a
 * fraction t. colorAt then blends the two ARGB colours at t, clamped or reflected depending on
 * cyclic. All fields are final and the points are copied in and returned as copies.
 */
package com.android.java.awt;

import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.NoninvertibleTransformException;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.image.ColorModel;
import com.android.java.awt.image.Raster;
import com.android.java.awt.image.WritableRaster;

/**
 * A linear colour gradient from color1 at point 1 to color2 at point 2; beyond the points the end
 * colours continue, or, when cyclic, the gradient repeats back and forth.
 */
public class GradientPaint implements Paint {
    private final Point2D.Float p1;
    private final Point2D.Float p2;
    private final Color color1;
    private final Color color2;
    private final boolean cyclic;

    public GradientPaint(float x1, float y1, Color color1, float x2, float y2, Color color2) {
        this(x1, y1, color1, x2, y2, color2, false);
    }

    public GradientPaint(Point2D pt1, Color color1, Point2D pt2, Color color2) {
        this((float) pt1.getX(), (float) pt1.getY(), color1, (float) pt2.getX(), (float) pt2.getY(), color2, false);
    }

    public GradientPaint(float x1, float y1, Color color1, float x2, float y2, Color color2, boolean cyclic) {
        // Null colours are rejected here, so colorAt can read both colours without checks.
        if (color1 == null || color2 == null) {
            throw new NullPointerException("Colors cannot be null");
        }
        this.p1 = new Point2D.Float(x1, y1);
        this.p2 = new Point2D.Float(x2, y2);
        this.color1 = color1;
        this.color2 = color2;
        this.cyclic = cyclic;
    }

    public Point2D getPoint1() {
        return new Point2D.Float(p1.x, p1.y);
    }

    public Point2D getPoint2() {
        return new Point2D.Float(p2.x, p2.y);
    }

    public Color getColor1() {
        return color1;
    }

    public Color getColor2() {
        return color2;
    }

    /** Same as {@link #getColor1()}. */
    public Color getStartColor() {
        return color1;
    }

    /** Same as {@link #getColor2()}. */
    public Color getEndColor() {
        return color2;
    }

    public boolean isCyclic() {
        return cyclic;
    }

    /** The colour at fraction t of the way from point 1 to point 2. */
    int colorAt(double t) {
        if (cyclic) {
            // Reflects t with period 2: 1.3 becomes 0.7, -0.4 becomes 1.6 and then 0.4, and 2.25
            // becomes 0.25.
            t = t % 2.0;
            if (t < 0) {
                t += 2.0;
            }
            if (t > 1.0) {
                t = 2.0 - t;
            }
        } else {
            // Without cycling, t is clamped, so -0.4 gives color1 and 1.3 gives color2.
            t = Math.max(0.0, Math.min(1.0, t));
        }
        int c1 = color1.getRGB();
        int c2 = color2.getRGB();
        int argb = 0;
        // Each of the four 8-bit channels, alpha included, is interpolated on its own and rounded
        // half up; a channel going from 0 to 255 at t 0.5 gives 128.
        for (int shift = 0; shift < 32; shift += 8) {
            int a = (c1 >>> shift) & 0xff;
            int b = (c2 >>> shift) & 0xff;
            argb |= ((int) (a + (b - a) * t + 0.5) & 0xff) << shift;
        }
        return argb;
    }

    @Override
    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
                                      final AffineTransform xform, RenderingHints hints) {
        final AffineTransform inverse;
        try {
            inverse = xform == null ? new AffineTransform() : xform.createInverse();
        } catch (NoninvertibleTransformException e) {
            // A non-invertible transform cannot map pixels back to user space, so color1's own
            // paint context is used instead.
            return color1.createContext(cm, deviceBounds, userBounds, xform, hints);
        }
        final double dx = p2.x - p1.x;
        final double dy = p2.y - p1.y;
        // This is the squared length, so dividing the dot product by it gives t without a square
        // root. With p1 (0,0) and p2 (10,0), pixel centre x 5.5 gives 55/100, which is 0.55.
        final double len = dx * dx + dy * dy;
        return new PaintContext() {
            @Override
            public ColorModel getColorModel() {
                return ColorModel.getRGBdefault();
            }

            @Override
            public Raster getRaster(int x, int y, int w, int h) {
                WritableRaster r = ColorModel.getRGBdefault().createCompatibleWritableRaster(w, h);
                // Packed ARGB ints are written straight into bank 0 in row-major order, at index
                // j*w+i.
                int[] data = r.getDataBuffer().getBankData()[0];
                double[] pt = new double[2];
                for (int j = 0; j < h; j++) {
                    for (int i = 0; i < w; i++) {
                        // Adding 0.5 samples each pixel at its centre rather than at its corner.
                        pt[0] = x + i + 0.5;
                        pt[1] = y + j + 0.5;
                        inverse.transform(pt, 0, pt, 0, 1);
                        // When the two points coincide, len is 0 and every pixel takes t 0, so the
                        // whole area gets color1.
                        double t = len == 0 ? 0 : ((pt[0] - p1.x) * dx + (pt[1] - p1.y) * dy) / len;
                        data[j * w + i] = colorAt(t);
                    }
                }
                return r;
            }
        };
    }
}
