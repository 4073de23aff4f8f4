/*
 * Integer codes 0 to 3 for the parent, drawing, eraser and sign modes.
 */
package com.syrotro.pdf;

public class PDFCons {
    public static final int MODE_PARENT = 0;
    public static final int MODE_DRAWING = 1;
    public static final int MODE_ERASER = 2;
    public static final int MODE_SIGN = 3;
}
