package com.android.java.awt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.java.awt.image.BufferedImage;
import com.android.java.awt.image.ImageProducer;

/**
 * Makes images and font metrics.
 */
public class Toolkit {
    private static final Toolkit DEFAULT = new Toolkit();

    protected Toolkit() {
    }

    public static Toolkit getDefaultToolkit() {
        return DEFAULT;
    }

    /** Same as {@link #getDefaultToolkit()}. */
    public static Toolkit getDefault() {
        return DEFAULT;
    }

    /** Same as {@link #getDefaultToolkit()}. */
    public static Toolkit getInstance() {
        return DEFAULT;
    }

    /** Same as {@link #getDefaultToolkit()}. */
    public static Toolkit f() {
        return DEFAULT;
    }

    public Image createImage(ImageProducer producer) {
        return producer.produce();
    }

    /** Decodes PNG, JPEG, GIF, BMP or WebP data; null when the bytes are not an image. */
    public Image createImage(byte[] data, int offset, int length) {
        return image(BitmapFactory.decodeByteArray(data, offset, length));
    }

    /** Loads an image file; null when it cannot be read as an image. */
    public Image getImage(String filename) {
        return image(BitmapFactory.decodeFile(filename));
    }

    /** Same as {@link #getImage(String)}. */
    public Image j(String filename) {
        return getImage(filename);
    }

    private static Image image(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        if (!bitmap.isMutable() || bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        return new BufferedImage(bitmap, bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
    }

    public FontMetrics getFontMetrics(Font font) {
        return new FontMetrics(font);
    }
}
