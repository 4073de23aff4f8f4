package com.syrotro.pdfium;

import java.io.IOException;

/**
 * Thrown when a document is opened without its password or with a wrong one.
 */
public class PdfPasswordException extends IOException {
    public PdfPasswordException() {
        super();
    }

    public PdfPasswordException(String detailMessage) {
        super(detailMessage);
    }
}
