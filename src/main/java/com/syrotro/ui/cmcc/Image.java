package com.syrotro.ui.cmcc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A picture from a drawable resource, as a bitmap (loaded on first use).
 */
public class Image {

    private final Context context;
    private final int resId;
    private Bitmap bitmap;

    public Image(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }

    public Bitmap getBitmap() {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            if (bitmap == null) {
                // not a bitmap file (a shape or vector drawable): draw it
                Drawable d = context.getDrawable(resId);
                int w = Math.max(1, d.getIntrinsicWidth());
                int h = Math.max(1, d.getIntrinsicHeight());
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                d.setBounds(0, 0, w, h);
                d.draw(canvas);
            }
        }
        return bitmap;
    }
}
