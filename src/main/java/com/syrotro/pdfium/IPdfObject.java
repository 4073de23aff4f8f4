package com.syrotro.pdfium;

import android.graphics.RectF;

/**
 * Something on a PDF page that has a place: a character, a text line, a page object or an
 * annotation. The rectangle is in page points with the origin at the top left.
 */
public interface IPdfObject {
    RectF getRectF();
}
