package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Composite;

/**
 * The composite of a metafile bitmap drawn with a raster operation that MfImageUtil does not work
 * out itself: the operation code and the device context it applies in. Android's canvas has no
 * ternary raster operations, so the graphics context draws the bitmap with it as a plain copy.
 */
public class CS implements Composite {

    private final int rasterOperation;
    private final IDCEnvironment env;

    public CS(int rasterOperation, IDCEnvironment env) {
        this.rasterOperation = rasterOperation;
        this.env = env;
    }
}
