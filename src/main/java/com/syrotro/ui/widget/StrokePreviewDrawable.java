package com.syrotro.ui.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

/**
 * Preview of an ink stroke: a wave in the pen's colour and width. Type 1 (the highlighter) is
 * drawn half transparent, as its ink is.
 */
public class StrokePreviewDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;

    /**
     * @param type   pen type (1 is the highlighter)
     * @param color  ink colour
     * @param width  stroke width in pixels
     * @param size   width and height of the preview in pixels
     */
    public StrokePreviewDrawable(int type, int color, float width, int size) {
        this.size = size;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);
        paint.setStrokeWidth(Math.min(width, size / 3f));
        if (type == 1) {
            paint.setAlpha(128);
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect b = getBounds();
        float pad = paint.getStrokeWidth();
        float left = b.left + pad;
        float right = b.right - pad;
        float midY = b.exactCenterY();
        float amp = (b.height() - 2 * pad) / 4f;
        Path path = new Path();
        path.moveTo(left, midY);
        float third = (right - left) / 3f;
        path.cubicTo(left + third, midY - amp, left + 2 * third, midY + amp, right, midY);
        canvas.drawPath(path, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
