/*
 * Pairs a bitmap with a selection flag and an index; neither constructor sets the index, so it
 * starts at zero.
 */
package com.syrotro.export_picture;

import android.graphics.Bitmap;

public class PicItem {

    public Bitmap bitmap;

    public int index;

    public boolean selected;

    public PicItem(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public PicItem(Bitmap bitmap, boolean selected) {
        this.bitmap = bitmap;
        this.selected = selected;
    }
}
