package com.android.java.awt.image;

/**
 * Produces the image of another producer as changed by a filter.
 */
public class FilteredImageSource implements ImageProducer {
    private final ImageProducer src;
    private final ImageFilter filter;

    public FilteredImageSource(ImageProducer orig, ImageFilter imgf) {
        src = orig;
        filter = imgf;
    }

    @Override
    public BufferedImage produce() {
        return filter.filter(src.produce());
    }
}
