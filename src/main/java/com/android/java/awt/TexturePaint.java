/*
 * Tiles a bitmap over the plane for fills. Each device pixel is mapped back to user space through
 * the inverse of the paint transform. It is then sampled from the anchor-sized tile that covers
 * it. The constructors capture the image and a clone of the anchor rectangle. createContext builds
 * a context that samples the bitmap again on every raster request. With no image, or an anchor of
 * zero or negative size, rasters come back with no pixel written.
 */
package com.android.java.awt;

import android.graphics.Bitmap;

import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.NoninvertibleTransformException;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.image.BufferedImage;
import com.android.java.awt.image.ColorModel;
import com.android.java.awt.image.Raster;
import com.android.java.awt.image.WritableRaster;

/**
 * Fills with copies of an image, one copy per anchor rectangle, repeated in every direction.
 * It also carries a layout option and an alpha (0..255) that the renderers read.
 */
public class TexturePaint implements Paint {
    private final BufferedImage image;
    private final Rectangle2D anchor;
    private int option;
    private int alpha = 255;

    public TexturePaint(BufferedImage txtr, Rectangle2D anchor) {
        this.image = txtr;
        this.anchor = (Rectangle2D) anchor.clone();
    }

    /** A texture of the bitmap's pixels; a null bitmap gives a texture without an image, which paints nothing. */
    public TexturePaint(Bitmap txtr, Rectangle2D anchor) {
        // A non-null bitmap is passed to a TYPE_INT_ARGB BufferedImage of the bitmap's own width
        // and height.
        this(txtr == null ? null : new BufferedImage(txtr, txtr.getWidth(), txtr.getHeight(), BufferedImage.TYPE_INT_ARGB), anchor);
    }

    public TexturePaint(BufferedImage txtr, Rectangle2D anchor, int option, int alpha) {
        this(txtr, anchor);
        this.option = option;
        this.alpha = alpha;
    }

    public BufferedImage getImage() {
        return image;
    }

    /** The image's bitmap, or null when there is no image. */
    public Bitmap getBitmap() {
        return image == null ? null : image.getBitmap();
    }

    public Rectangle2D getAnchorRect() {
        return (Rectangle2D) anchor.clone();
    }

    public int getOption() {
        return option;
    }

    public void setOption(int option) {
        this.option = option;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
                                      AffineTransform xform, RenderingHints hints) {
        final AffineTransform inverse;
        try {
            // A null transform means user and device space coincide, so the identity serves as the
            // inverse. A singular transform cannot map pixels back, so the fill falls back to the
            // context of solid black.
            inverse = xform == null ? new AffineTransform() : xform.createInverse();
        } catch (NoninvertibleTransformException e) {
            return Color.black.createContext(cm, deviceBounds, userBounds, xform, hints);
        }
        final Bitmap bitmap = getBitmap();
        return new PaintContext() {
            @Override
            public ColorModel getColorModel() {
                return ColorModel.getRGBdefault();
            }

            @Override
            public Raster getRaster(int x, int y, int w, int h) {
                WritableRaster r = ColorModel.getRGBdefault().createCompatibleWritableRaster(w, h);
                int[] data = r.getDataBuffer().getBankData()[0];
                if (bitmap == null || anchor.getWidth() <= 0 || anchor.getHeight() <= 0) {
                    return r;
                }
                int bw = bitmap.getWidth();
                int bh = bitmap.getHeight();
                double[] pt = new double[2];
                for (int j = 0; j < h; j++) {
                    for (int i = 0; i < w; i++) {
                        // Samples at the pixel centre, then maps that point into user space.
                        pt[0] = x + i + 0.5;
                        pt[1] = y + j + 0.5;
                        inverse.transform(pt, 0, pt, 0, 1);
                        // u and v count tiles from the anchor corner. Subtracting the floor keeps
                        // only the fraction within one tile, so points left of or above the anchor
                        // wrap around. Example: anchor x 10 and width 20 with user x 5 gives u
                        // -0.25, fraction 0.75, so the column is 0.75 times the bitmap width.
                        double u = (pt[0] - anchor.getX()) / anchor.getWidth();
                        double v = (pt[1] - anchor.getY()) / anchor.getHeight();
                        int sx = (int) ((u - Math.floor(u)) * bw);
                        int sy = (int) ((v - Math.floor(v)) * bh);
                        // Clamping keeps the index inside the bitmap should the fraction times the
                        // size round up to the size itself.
                        data[j * w + i] = bitmap.getPixel(Math.min(sx, bw - 1), Math.min(sy, bh - 1));
                    }
                }
                return r;
            }
        };
    }
}
