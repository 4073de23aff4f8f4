package com.android.java.awt;

import com.android.java.awt.image.ColorModel;
import com.android.java.awt.image.Raster;

/**
 * Produces the device-space colours of a Paint, a rectangle at a time.
 */
public interface PaintContext {

    ColorModel getColorModel();

    /** The colours of the device rectangle (x, y, w, h); may hold more than w x h pixels. */
    Raster getRaster(int x, int y, int w, int h);
}
