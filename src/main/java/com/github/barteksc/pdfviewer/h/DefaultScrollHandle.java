/*
 * ScrollHandle implementation whose constructor takes a PDFView but keeps nothing.
 */
package com.github.barteksc.pdfviewer.h;

import com.github.barteksc.pdfviewer.PDFView;

public class DefaultScrollHandle implements ScrollHandle{

    public DefaultScrollHandle(PDFView pdfView) {
    }
}
