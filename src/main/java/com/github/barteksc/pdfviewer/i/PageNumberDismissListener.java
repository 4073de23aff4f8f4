package com.github.barteksc.pdfviewer.i;

/**
 * Implements this interface to receive events from PdfView when page number view disappears
 */
public interface PageNumberDismissListener {
    /**
     * Called when page number disappears
     */
    void onPageNumberDismiss();
}
