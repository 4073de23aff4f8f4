/*
 * Holds a picture's format code, pixel size, file suffixes, vector and animation flags and
 * physical DPI, all set once in the constructor and read back through the IMetedata getters. The
 * six-argument constructor passes its values on to the eight-argument one.
 */
package emo.commonkit.image;

/**
 * Picture metadata as a parser reads it. Picture types: 1 JPEG, 2 PNG, 3 GIF, 4 BMP, 5 WebP,
 * 0 another raster format; 11 EMF, 12 WMF.
 */
public class PictureMetedata implements IMetedata {

    public static final int TYPE_OTHER = 0;
    public static final int TYPE_JPEG = 1;
    public static final int TYPE_PNG = 2;
    public static final int TYPE_GIF = 3;
    public static final int TYPE_BMP = 4;
    public static final int TYPE_WEBP = 5;
    public static final int TYPE_EMF = 11;
    public static final int TYPE_WMF = 12;

    private final int pictureType;
    private final int width;
    private final int height;
    private final String[] suffix;
    private final boolean vectorGraph;
    private final boolean supportAnimation;
    private final float widthDpi;
    private final float heightDpi;

    public PictureMetedata(int pictureType, int width, int height, String[] suffix, boolean vectorGraph,
            boolean supportAnimation) {
        // Both DPI values become 0f, so getPhysicalWidthDpi and getPhysicalHeightDpi return 0 for
        // metadata built this way.
        this(pictureType, width, height, suffix, vectorGraph, supportAnimation, 0f, 0f);
    }

    public PictureMetedata(int pictureType, int width, int height, String[] suffix, boolean vectorGraph,
            boolean supportAnimation, float widthDpi, float heightDpi) {
        this.pictureType = pictureType;
        this.width = width;
        this.height = height;
        // A null suffix becomes a one-element array holding an empty string, so getSuffix never
        // returns null.
        this.suffix = suffix != null ? suffix : new String[]{""};
        this.vectorGraph = vectorGraph;
        this.supportAnimation = supportAnimation;
        this.widthDpi = widthDpi;
        this.heightDpi = heightDpi;
    }

    @Override
    public int getPictureType() {
        return pictureType;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public float getPhysicalWidthDpi() {
        return widthDpi;
    }

    @Override
    public float getPhysicalHeightDpi() {
        return heightDpi;
    }

    @Override
    public String[] getSuffix() {
        // Returns the stored array itself, so a caller that changes its elements changes this
        // metadata too.
        return suffix;
    }

    @Override
    public boolean isSupportAnimation() {
        return supportAnimation;
    }

    @Override
    public boolean isVectorGraph() {
        return vectorGraph;
    }
}
