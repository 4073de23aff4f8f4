package com.android.java.awt.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.GraphicsContext;
import com.android.java.awt.Image;

/**
 * An image whose pixels live in an android.graphics.Bitmap (ARGB_8888).
 */
public class BufferedImage extends Image implements RenderedImage {
    public static final int TYPE_CUSTOM = 0;
    public static final int TYPE_INT_RGB = 1;
    public static final int TYPE_INT_ARGB = 2;
    public static final int TYPE_INT_ARGB_PRE = 3;
    public static final int TYPE_INT_BGR = 4;
    public static final int TYPE_3BYTE_BGR = 5;
    public static final int TYPE_4BYTE_ABGR = 6;
    public static final int TYPE_4BYTE_ABGR_PRE = 7;

    private Bitmap bitmap;
    private final int imageType;
    private Paint paint;
    private Canvas canvas;

    /** A new image; types without alpha start opaque black, the others transparent. */
    public BufferedImage(int width, int height, int imageType) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Width (" + width + ") and height (" + height + ") cannot be <= 0");
        }
        this.imageType = imageType;
        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (!hasAlpha(imageType)) {
            bitmap.eraseColor(0xff000000);
        }
    }

    /** An image over an existing bitmap, which keeps its own size. */
    public BufferedImage(Bitmap bitmap, int width, int height, int imageType) {
        this.bitmap = bitmap;
        this.imageType = imageType;
    }

    private static boolean hasAlpha(int type) {
        return type == TYPE_INT_ARGB || type == TYPE_INT_ARGB_PRE || type == TYPE_4BYTE_ABGR
                || type == TYPE_4BYTE_ABGR_PRE || type == TYPE_CUSTOM;
    }

    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    @Override
    public int getWidth(ImageObserver observer) {
        return getWidth();
    }

    @Override
    public int getHeight(ImageObserver observer) {
        return getHeight();
    }

    public int getType() {
        return imageType;
    }

    /** Same as {@link #getType()}. */
    public int getImageType() {
        return imageType;
    }

    public ColorModel getColorModel() {
        return hasAlpha(imageType) ? ColorModel.getRGBdefault() : ColorModel.OPAQUE;
    }

    /** The bitmap holding the pixels; null once the image is flushed. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Same as {@link #getBitmap()}. */
    public Bitmap j() {
        return bitmap;
    }

    /** Same as {@link #getBitmap()}. */
    public Bitmap toBitmap() {
        return bitmap;
    }

    /** Same as {@link #getBitmap()}. */
    public Bitmap getRasterBitmap() {
        return bitmap;
    }

    /** Same as {@link #getBitmap()}. */
    public Bitmap getImage() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        canvas = null;
    }

    /**
     * The canvas that draws straight into the bitmap: the same one at each call, so that a save, translate and
     * restore made through several calls pair up on it.
     */
    public Canvas getCanvas() {
        if (canvas == null) {
            canvas = new Canvas(bitmap);
        }
        return canvas;
    }

    /** An anti-aliased paint kept with this image for drawing on its canvas. */
    public Paint getPaint() {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
        return paint;
    }

    public Graphics2D createGraphics() {
        return new GraphicsContext(bitmap);
    }

    @Override
    public Graphics getGraphics() {
        return createGraphics();
    }

    /** The pixel at (x, y) as 0xAARRGGBB. */
    public int getRGB(int x, int y) {
        return bitmap.getPixel(x, y);
    }

    public void setRGB(int x, int y, int rgb) {
        bitmap.setPixel(x, y, hasAlpha(imageType) ? rgb : rgb | 0xff000000);
    }

    /** A raster whose setPixel writes into this image. */
    public WritableRaster getRaster() {
        return new WritableRaster(getWidth(), getHeight(), null) {
            @Override
            public void setPixel(int x, int y, int[] samples) {
                int a = samples.length > 3 ? samples[3] : 255;
                setRGB(x, y, (a & 0xff) << 24 | (samples[0] & 0xff) << 16 | (samples[1] & 0xff) << 8 | (samples[2] & 0xff));
            }
        };
    }

    @Override
    public ImageProducer getSource() {
        return new ImageProducer() {
            @Override
            public BufferedImage produce() {
                return new BufferedImage(bitmap.copy(Bitmap.Config.ARGB_8888, true), getWidth(), getHeight(), imageType);
            }
        };
    }

    @Override
    public Object getProperty(String name, ImageObserver observer) {
        return UndefinedProperty;
    }

    /** Recycles the bitmap; the image holds no pixels afterwards. */
    @Override
    public void flush() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        canvas = null;
    }

    /** Same as {@link #flush()}. */
    public void release() {
        flush();
    }
}
