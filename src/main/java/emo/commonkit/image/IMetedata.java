package emo.commonkit.image;

/**
 * What is known of a picture file before (or without) reading its pixels: its kind, its size in
 * pixels, its resolution, the file suffixes of its format, and whether it is drawn from vectors
 * or can animate.
 */
public interface IMetedata {

    /** 11 EMF, 12 WMF; raster kinds see PictureMetedata. */
    int getPictureType();

    int getWidth();

    int getHeight();

    /** Dots per inch stored in the file, 0 when it has none. */
    float getPhysicalWidthDpi();

    float getPhysicalHeightDpi();

    /** The format's file suffixes, the usual one first (for example {"png"}). */
    String[] getSuffix();

    boolean isSupportAnimation();

    boolean isVectorGraph();
}
