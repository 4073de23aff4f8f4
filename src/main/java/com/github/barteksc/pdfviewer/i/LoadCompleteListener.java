package com.github.barteksc.pdfviewer.i;

/**
 * Implements this interface to receive events from PdfView when loading of PDF document is complete
 */
public interface LoadCompleteListener {
    /**
     * Called when document is loaded
     *
     * @param nbPages          number of pages in the document
     */
    void loadComplete(int nbPages);
}
