/*
 * Draws a filled dot of adjustable radius and color at the centre of its bounds, optionally over a
 * white disc that shows as a ring. Each update method replaces one drawing input. The size comes
 * from the measure spec, with 200px used when the parent gives only an upper bound.
 */
package com.syrotro.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import emo.main.OfficeBaseApplication;
import emo.main.Utils;

public class LineWidthRingIndicator extends View {

    private Paint mCirclePaint;
    private Paint mWhiteRingPaint;
    /**
     * Radius in pixels, starting at 1dp converted for the current density.
     */
    private float circleRadius = Utils.dip2px(OfficeBaseApplication.getInstance(), 1);

    public LineWidthRingIndicator(Context context) {
        this(context, null);
    }

    public LineWidthRingIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineWidthRingIndicator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mCirclePaint = new Paint();
        // The dot paint keeps the Paint default color until updateColor is called.
        mCirclePaint.setStyle(Paint.Style.FILL);
    }

    private void drawCircle(Canvas canvas) {
        if (mWhiteRingPaint != null) {
            // The white disc is drawn first and is 1.4 times the radius, so the dot covers its
            // middle and leaves a band. A 10px radius gives a 14px disc and a 4px white ring. The
            // centre uses integer division, so odd sizes round down.
            canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, circleRadius * 1.4f, mWhiteRingPaint);
        }
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, circleRadius, mCirclePaint);
    }

    /**
     * EXACTLY uses the given size and AT_MOST always yields 200px whatever the bound. UNSPECIFIED
     * falls back to the spec's size value.
     */
    private int measureHeight(int spec) {
        int mode = MeasureSpec.getMode(spec);
        int val = MeasureSpec.getSize(spec);
        int r;
        if (mode == MeasureSpec.EXACTLY) {
            r = val;
        } else if (mode == MeasureSpec.AT_MOST) {
            r = 200;
        } else {
            r = val;
        }
        return r;
    }

    private int measureWidth(int spec) {
        int r = 0;
        int mode = MeasureSpec.getMode(spec);
        int val = MeasureSpec.getSize(spec);
        // Unlike the height, an UNSPECIFIED width stays 0.
        if (mode == MeasureSpec.EXACTLY) {
            r = val;
        } else if (mode == MeasureSpec.AT_MOST) {
            r = 200;
        }
        return r;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawCircle(canvas);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        this.setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * The value is used directly as a pixel radius.
     */
    public void updateCircleRadiu(float radiu) {
        circleRadius = radiu;
        invalidate();
    }

    public void updateColor(int color) {
        mCirclePaint.setColor(color);
        invalidate();
    }

    /**
     * No invalidate here, so adding or removing the ring shows only on the next redraw, for
     * example after updateColor or updateCircleRadiu.
     */
    public void updateWhiteRing(boolean hasWhite) {
        if (hasWhite) {
            mWhiteRingPaint = new Paint();
            mWhiteRingPaint.setStyle(Paint.Style.FILL);
            mWhiteRingPaint.setColor(Color.WHITE);
        } else {
            mWhiteRingPaint = null;
        }
    }

}
