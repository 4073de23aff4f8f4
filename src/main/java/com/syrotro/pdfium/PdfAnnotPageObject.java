/*
 * Pairs a native page-object handle with the handle of its annotation, plus the object's index,
 * type and a fill color packed as one Android color int.
 */
package com.syrotro.pdfium;

import android.graphics.Color;

public class PdfAnnotPageObject {
    // pageAnotObj指针
    private long nativeAnnotPageObjectPtr;
    // pageAnot的指针
    private long nativeAnnotPtr;
    // 位置
    private int index;
    // 类型
    private int type;
    // 颜色
    private int fillColor;

    public PdfAnnotPageObject(long nativeAnnotPageObjectPtr, long nativeAnnotPtr, int index,
                              int type) {
        this.nativeAnnotPageObjectPtr = nativeAnnotPageObjectPtr;
        this.nativeAnnotPtr = nativeAnnotPtr;
        this.index = index;
        this.type = type;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getIndex() {
        return index;
    }

    public long getNativeAnnotPageObjectPtr() {
        return nativeAnnotPageObjectPtr;
    }

    public long getNativeAnnotPtr() {
        return nativeAnnotPtr;
    }

    public int getType() {
        return type;
    }

    /**
     * Packs the first four array elements into one color int with Color.argb; an array shorter
     * than four throws ArrayIndexOutOfBoundsException.
     */
    public void setFillColor(int[] rgba) {
        this.fillColor = Color.argb(rgba[0], rgba[1], rgba[2], rgba[3]);
    }
}
