package com.syrotro.pdfium;

/**
 * Metadata of an image page object: its pixel size and resolution.
 */
public class PdfImageObjectMetaData {
    private int width;
    private int height;
    private float horizontalDpi;
    private float verticalDpi;

    public PdfImageObjectMetaData(int width, int height, float horizontalDpi, float verticalDpi) {
        this.width = width;
        this.height = height;
        this.horizontalDpi = horizontalDpi;
        this.verticalDpi = verticalDpi;
    }
}
