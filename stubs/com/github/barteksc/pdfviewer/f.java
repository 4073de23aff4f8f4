package com.github.barteksc.pdfviewer;

import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.pdfium.util.SizeF;

/**
 * Stand-in for the PDF viewer library (a fork of AndroidPdfViewer whose class names are shortened): the open document of a viewer, its pages in the order shown (all, or the chosen ones)
 * and their sizes in points.
 */
public class f {

    private final PdfiumCore mCore;
    private final PdfDocument mDocument;
    private final int[] mPages;

    f(PdfiumCore core, PdfDocument document, int[] pages) {
        mCore = core;
        mDocument = document;
        mPages = pages;
    }

    /** The pdfium core the document was opened with. */
    public PdfiumCore q() {
        return mCore;
    }

    /** The document. */
    public PdfDocument f() {
        return mDocument;
    }

    /** The number of pages shown. */
    public int getPagesCount() {
        return mPages.length;
    }

    /** The document's index of the shown page at the position. */
    public int documentPage(int position) {
        return mPages[position];
    }

    /** The size in points of the shown page at the position. */
    public SizeF n(int position) {
        return mCore.getPagePointSize(mDocument, mPages[position]);
    }

    void dispose() {
        mCore.closeDocument(mDocument);
    }
}
