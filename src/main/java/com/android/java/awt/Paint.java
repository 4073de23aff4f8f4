package com.android.java.awt;

import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.image.ColorModel;

/**
 * A source of colours for filling and stroking.
 */
public interface Paint {

    /**
     * Creates the context that produces the colours for one fill: deviceBounds is the device-space
     * area drawn, userBounds the same area in user space and xform maps user to device space.
     */
    PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds,
                               AffineTransform xform, RenderingHints hints);
}
