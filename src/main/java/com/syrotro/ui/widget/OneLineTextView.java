/*
 * Shrinks the text size on every draw until the current text fits the view's width minus its
 * horizontal padding. refitText measures with a copy of the view's paint, steps the size down one
 * pixel at a time and applies the result in pixels.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class OneLineTextView extends AppCompatTextView {

    private float cTextSize;
    private Paint testPaint;


    public OneLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void refitText(String text, int textWidth) {
        if (textWidth > 0) {
            testPaint = new Paint();
            // Trial sizes go on a copy, so the paint used for drawing is untouched until
            // setTextSize.
            testPaint.set(this.getPaint());
            // 存储可用宽度
            int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
            int bit = text.length();
            float[] widths = new float[bit];
            Rect r = new Rect();
            // 获取text宽度
            testPaint.getTextBounds(text, 0, bit, r);
            int width = r.width();
            // The search starts from the current size and only goes down, so shorter text later
            // never grows back.
            cTextSize = this.getTextSize();
            // Example: 200px available and text measuring 230px at size 40px; the loop tries 39,
            // 38 and so on until the rounded-up width is at most 200.
            while (width > availableWidth) {
                cTextSize -= 1;
                testPaint.setTextSize(cTextSize);
                width = (int) Math.ceil(testPaint.measureText(text));
            }
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, cTextSize);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.refitText(this.getText().toString(), this.getWidth());
    }
}
