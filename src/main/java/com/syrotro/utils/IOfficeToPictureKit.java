package com.syrotro.utils;

/**
 * Turns a document's first page into a picture (OfficeToPictureKit, used by the thumbnail
 * service): one conversion at a time, its result to the listener.
 */
public interface IOfficeToPictureKit {

    void setConversionListener(IConversionListener conversionListener);

    void doConversion4FirstBitmap(String filePath);

    boolean isRunning();

    void cancel();

    void dispose();
}
