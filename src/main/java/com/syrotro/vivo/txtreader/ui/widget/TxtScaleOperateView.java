/*
 * Shows a pinch-zoom preview and reports the zoom scale it chooses. A caller starts a gesture with
 * init, which gives the two starting finger points, the pinch center, the starting scale and the
 * clamp bounds. initForTxt may also attach a ScaleCacheTxt; once attached, drawing comes from that
 * cache or from the scroll view's own painting, and the bitmap is no longer used. Each two-finger
 * move recomputes the clamped scale and the bitmap matrix, redraws and calls onChanged; the final
 * ACTION_UP calls onConfirm. freeBuffer drops the cache and the scroll view, and recycles the
 * bitmap.
 */
package com.syrotro.vivo.txtreader.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.syrotro.vivo.txtreader.control.ScaleCacheTxt;

import emo.main.ScaleCacheAbstract;
import emo.main.Utils;

public class TxtScaleOperateView extends View implements ScaleCacheAbstract.Callback {
    private OnZoomChangedListener callback2;

    /**
     * onChanged gets the clamped scale on every two-finger move; onConfirm gets the same kind of
     * value once, together with the pinch center.
     */
    public interface OnZoomChangedListener{
        void onChanged(float appScale);

        void onConfirm(float appScale, PointF pointCenter);
    }

    private ScaleCacheTxt scaleCacheTxt;

    public TxtScaleOperateView(Context context, OnZoomChangedListener callback2) {
        super(context);
        this.callback2 = callback2;
        Utils.setNightModeView(context, this, 0);
    }

    private Bitmap scaleBuffer;

    /**
     * originScale is the scale when the gesture starts; minScale and maxScale bound every computed
     * scale.
     */
    private float originScale;
    private float minScale;
    private float maxScale;

    /**
     * currentScale is the value onDraw renders at; it starts at originScale and changes only in
     * updateScale.
     */
    private float currentScale;

    private Matrix matrix;

    private PointF point1;
    private PointF point2;
    /**
     * init stores the caller's pinch-center object itself, unlike point1 and point2, whose
     * coordinates are copied.
     */
    private PointF pointCenter;
    private RectF appViewPort;
    private RectF scaledViewPort;
    private TxtScrollView txtScrollView;
    /**
     * originDistance is the finger distance passed to init, and every scale is that ratio applied
     * to originScale.
     */
    private float originDistance;

    {
        point1 = new PointF();
        point2 = new PointF();
        pointCenter = new PointF();
        matrix = new Matrix();
        appViewPort = new RectF();
        scaledViewPort = new RectF();
    }

    private static float distance(PointF point1, PointF point2) {
        return (float) Math.hypot(point1.x - point2.x, point1.y - point2.y);
    }

    public void confirmScale() {
        if (callback2 != null) {
            // Example: fingers 200 px apart at init and 300 px apart now, with originScale 1.0,
            // give 1.5; with maxScale 1.2 the value sent is 1.2.
            float scale = distance(point1, point2) / originDistance;
            scale = originScale * scale;
            scale = Math.max(scale, minScale);
            scale = Math.min(scale, maxScale);

            callback2.onConfirm(scale, pointCenter);
        }
    }

    /**
     * After this, onDraw draws nothing until init or initForTxt supplies new content; callers must
     * not use the bitmap they passed to init again.
     */
    public void freeBuffer() {
        txtScrollView = null;
        if (scaleCacheTxt != null) {
            scaleCacheTxt.dispose();
            scaleCacheTxt = null;
        }

        if (scaleBuffer != null) {
            scaleBuffer.recycle();
            scaleBuffer = null;
        }
    }

    public void init(Bitmap scaleBuffer, PointF point1, PointF point2, PointF pointCenter, float originScale, float minScale, float maxScale) {
        this.scaleBuffer = scaleBuffer;
        // Copying the coordinates means later touch updates do not change the caller's PointF
        // objects.
        this.point1.set(point1.x, point1.y);
        this.point2.set(point2.x, point2.y);
        this.pointCenter = pointCenter;
        originDistance = distance(point1, point2);
        this.originScale = originScale;
        this.minScale = minScale;
        this.maxScale = maxScale;
        currentScale = originScale;
        // An identity matrix shows the snapshot unscaled until the first move.
        matrix.reset();
    }

    public void initForTxt(TxtScrollView txtScrollView) {
        this.txtScrollView = txtScrollView;
        // The cache is built once and reused; registering this view lets the cache request redraws
        // through notifyInvalidate.
        if (scaleCacheTxt == null) {
            scaleCacheTxt = new ScaleCacheTxt();
            scaleCacheTxt.setCallback(this);
        }
        scaleCacheTxt.init(txtScrollView);
        // Asks the cache to prepare an image at the app's current scale.
        scaleCacheTxt.postPrepareCacheMessage(scaleCacheTxt.getAppScale());
    }

    @Override
    public void notifyInvalidate() {
        // Unlike invalidate, postInvalidate may be called from a thread other than the UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Utils.setNightModeCanvas(getContext(), canvas, 0);
        if (scaleCacheTxt != null) {
            // If the cache already holds an image for currentScale, drawing stops there; otherwise
            // the live content is painted with a transform.
            if (scaleCacheTxt.drawCacheToCanvas(canvas, currentScale)) {
                return;
            }
            scaleCacheTxt.getAppViewPort(appViewPort);
            scaleCacheTxt.getScaledViewPort(currentScale, scaledViewPort);

            // The offsets and ratios map the app viewport onto the scaled viewport. Example: an
            // app viewport 1000 px wide and a scaled viewport 500 px wide give scaleWidth 2, so
            // the content is drawn twice as large.
            float left = appViewPort.left - scaledViewPort.left;
            float top = appViewPort.top - scaledViewPort.top;

            float width = appViewPort.width();
            float height = appViewPort.height();
            float scaleWidth = width / scaledViewPort.width();
            float scaleHeight = height / scaledViewPort.height();

            // Save and restore keep these transforms from affecting later drawing on the same
            // canvas.
            canvas.save();

            canvas.translate(left, top);
            canvas.scale(scaleWidth, scaleHeight, -left, -top);
            // Subtracting the scroll offsets makes the scroll view paint the region it currently
            // shows.
            canvas.translate(-txtScrollView.getScrollX(), -txtScrollView.getScrollY());
            txtScrollView.paintContent(canvas);

            canvas.restore();

            return;
        }

        if (scaleBuffer != null) {
            canvas.drawBitmap(scaleBuffer, matrix, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int pointerCount = event.getPointerCount();
                // One-finger moves are ignored, and only the first two pointers count.
                if (pointerCount > 1) {
                    point1.x = event.getX(0);
                    point1.y = event.getY(0);

                    point2.x = event.getX(1);
                    point2.y = event.getY(1);
                    updateScale();
                }
                break;
            case MotionEvent.ACTION_UP:
                confirmScale();
                break;
        }

        // Returning true for every event, ACTION_DOWN included, keeps the move and up events
        // coming to this view.
        return true;
    }

    public void updateScale() {
        float scale = distance(point1, point2) / originDistance;
        scale = originScale * scale;
        scale = Math.max(scale, minScale);
        scale = Math.min(scale, maxScale);
        currentScale = scale;

        // The bitmap was captured at originScale, so its zoom is relative to it: currentScale 1.5
        // over originScale 1.0 scales the bitmap 1.5 times about the pinch center.
        float zoom = currentScale / originScale;
        matrix.reset();
        matrix.postScale(zoom, zoom, pointCenter.x, pointCenter.y);
        postInvalidate();

        if (callback2 != null) {
            callback2.onChanged(scale);
        }
    }
}
