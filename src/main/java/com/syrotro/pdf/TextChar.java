/*
 * A rectangle on the page paired with the character that occupies it.
 */
package com.syrotro.pdf;

import android.graphics.RectF;

public class TextChar extends RectF {
    /** 此选区对应的字符 */
    public char c;

    public TextChar(float left ,float top ,float right,float bottom, char c) {
        super(left,top,right,bottom);
        this.c = c;
    }
}
