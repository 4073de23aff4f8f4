/*
 * Draws a magnifier bubble: a background drawable sized to the content plus the drawable's
 * padding, with a bitmap drawn inside that padding. update stores the bitmap, turns the touch
 * point into the bubble's top-left corner and calls invalidate, which leads to onDraw. onDraw
 * expects update to have supplied a bitmap first, and recycle frees that bitmap.
 */
package com.syrotro.pdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

@SuppressLint("ViewConstructor")
public class PdfMagnifierView extends View {
    // 位图，气泡图片
    protected Drawable mForeground;

    // 资源图片的大小 (imageWidth/imageHeight 包括内边距)
    protected int mWidth, mHeight;
    /**
     * Content size plus the drawable's padding on both sides; for example w = 200 with 10 px left
     * and right padding gives imageWidth 220.
     */
    protected int imageWidth,imageHeight;

    // 触摸点对应的位置 x,y
    protected int mX, mY;

    // 上边距
    protected int mTop;

    // 画笔
    protected Paint mPaint;

    private Bitmap offImage;

    /**
     * Top-left corner of the bubble in this view's coordinates, set by update and -1 until then.
     */
    private float mRawX = -1.0F;
    private float mRawY = -1.0F;

    private Rect mPaddingRect;

    /**
     * @param context Android的上下文，用于获取资源
     * @param drawable 目标 Drawable(放大镜背景)
     * @param w 内容的宽
     * @param h 内容的高
     * @param top 上边距
     */
    public PdfMagnifierView(Context context, Drawable drawable, int w, int h, int top) {
        super(context);
        mForeground = drawable;
        mWidth = w;
        mHeight = h;
        mPaint = new Paint();
        mTop = top;

        mPaddingRect = new Rect();
        // getPadding fills the rect with the drawable's padding; with no padding the rect stays at
        // zero and the image size equals the content size.
        mForeground.getPadding(mPaddingRect);
        imageWidth = mWidth + mPaddingRect.left + mPaddingRect.right;
        imageHeight = mHeight + mPaddingRect.top + mPaddingRect.bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 保存当前 Canvas 状态
        canvas.save();

        //放大镜的背景图片
        Rect rect = new Rect(0,0,imageWidth,imageHeight);
        // Offsetting by the float position truncates it toward zero, so the background and the
        // bitmap can differ by under a pixel.
        rect.offset((int) mRawX, (int) mRawY);
        mForeground.setBounds(rect);
        mForeground.draw(canvas);

        // The bitmap is inset by the left and top padding so that it sits inside the padded area
        // of the background.
        canvas.drawBitmap(offImage, mRawX + mPaddingRect.left, mRawY + mPaddingRect.top, mPaint);
        // 画完后恢复 Canvas 状态
        canvas.restore();
    }

    public void recycle(){
        // A second call does nothing because the field is already null; the next update must pass
        // a new bitmap before drawing.
        if(null!=offImage&&!offImage.isRecycled()){
            offImage.recycle();
            offImage = null;
        }
    }

    public void update(View parent, MotionEvent motionEvent, Bitmap off1) {
        offImage = off1;
        mRawX = motionEvent.getX();
        mRawY = motionEvent.getY();
        Rect rect2 = new Rect();
        parent.getGlobalVisibleRect(rect2);
        // Centres the bubble on the touch x, then shifts it by the parent's global left edge; the
        // width is halved as an int first, so touch x 300, width 201 and parent left 0 give mRawX
        // = 300 - 100 + 0 = 200.
        float top = offImage.getWidth() / 2;
        mRawX = mRawX - top;
        mRawX += rect2.left;
        // Only x gets the parent's global offset; y is the raw touch y lifted by a fixed 90 px.
        mRawY -= 90;

        // The touch point in the parent's scrolled content coordinates, with y 100 px above the
        // finger.
        mX = (int) motionEvent.getX() + parent.getScrollX();
        mY = (int) motionEvent.getY() - 100 + parent.getScrollY();

        invalidate();
    }
}
