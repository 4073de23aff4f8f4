package com.syrotro.pdfium;

/**
 * Limits of PdfiumCore's page cache: how many pages stay open, how many are closed at once when
 * there are more, and above how many page objects a page's objects are not read.
 */
public class PlaybackController {
    public static int maxOpenPageCount = 10;
    public static int closePageCount = 5;
    public static int maxPageObjectCount = 5000;
}
