/*
 * Draws a fixed-size filled triangle, 12dp wide and 7dp tall, pointing down. Its path is built
 * once in the constructor, and only its color can be changed later.
 */
package com.syrotro.ui.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 箭头绘制
 */

public class ArrowView extends View {

    private final int mWidth;
    private final int mHeight;
    private final Path mPath;
    private final Paint mPaint;

    public ArrowView(Context context) {
        this(context, null);
    }

    public ArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


        // Sizes are converted to pixels once, so the arrow keeps the same density-scaled size
        // whatever its layout asks for.
        mWidth = SizeUtils.dp2px(context, 12);
        mHeight = SizeUtils.dp2px(context, 7);

        mPath = new Path();

        // The path runs top-left, top-right, bottom-centre and then closes, so the apex points
        // down.
        mPath.moveTo(0, 0);

        mPath.lineTo(mWidth, 0);

        mPath.lineTo(mWidth / 2f, mHeight);

        mPath.close();


        mPaint = new Paint();

        mPaint.setAntiAlias(true);

        mPaint.setStrokeWidth(1f);


    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Measure specs are ignored and the view always reports exactly the arrow's size.
        setMeasuredDimension(mWidth, mHeight);

    }

    void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

}
