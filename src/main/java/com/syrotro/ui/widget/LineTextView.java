/*
 * Draws the normal text view and then, while needPaintLine is true, a white anti-aliased stroke
 * from the view's top-left corner to its bottom-right corner.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.syrotro.office.base.R;

import emo.main.Utils;

public class LineTextView extends AppCompatTextView {

    private Paint linePaint;
    private int lineColor;

    /**
     * Defaults to true, so the diagonal shows unless a caller turns it off; onDraw reads it on
     * every draw pass.
     */
    private boolean needPaintLine = true;

    public LineTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lineColor = getResources().getColor(R.color.white);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(Utils.dip2px(getContext(), 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The line is drawn after super.onDraw so it lies on top of the background and text; (0,0)
        // to (width,height) spans the full view bounds.
        super.onDraw(canvas);
        if (needPaintLine) {
            canvas.drawLine(0, 0, getWidth(), getHeight(), linePaint);
        }
    }

    public void setNeedPaintLine(boolean needPaintLine) {
        this.needPaintLine = needPaintLine;
    }
}
