/*
 * Bitmap cache for zooming the text reading view. init captures the scroll view's content size,
 * zoom and visible viewport. prepareCache renders the view's content into a cache canvas at a
 * reduced scale, and drawCacheToCanvas maps that bitmap back onto the current viewport. The view
 * is held until dispose clears it, after which prepared caches are only filled with white.
 */
package com.syrotro.vivo.txtreader.control;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.Gravity;

import com.syrotro.vivo.txtreader.ui.widget.TxtScrollView;

import emo.main.ScaleCacheAbstract;
import emo.main.Utils;

/**
 * 文本阅读模式下的图片视图缓存实现类
 */
public class ScaleCacheTxt extends ScaleCacheAbstract {

    private static final String TAG = ScaleCacheTxt.class.getSimpleName();
    private TxtScrollView txtScrollView;
    private static final int VIEWPORT_GRAVITY = Gravity.CENTER_HORIZONTAL | Gravity.TOP;


    @Override
    public void dispose() {
        super.dispose();
        txtScrollView = null;
    }

    @Override
    protected void drawCacheToCanvas(Canvas canvas, Cache cacheInfo, float appScale,RectF appViewPort) {
        // Ratio of the current zoom to the zoom the cache was made at. The offsets below are in
        // cache bitmap pixels and are scaled along with the canvas. Example: a cache viewport with
        // left 0 and width 1000, held in a 500-pixel-wide bitmap, with an app viewport left of
        // 200, gives cacheLeft 200 / 1000 * 500 = 100.
        float scale = appScale / cacheInfo.scale;
        float cacheLeft = (appViewPort.left - cacheInfo.viewPort.left) /
                cacheInfo.viewPort.width() * cacheInfo.width;
        float cacheTop = (appViewPort.top - cacheInfo.viewPort.top) /
                cacheInfo.viewPort.height() * cacheInfo.height;
        canvas.save();
        canvas.scale(scale, scale);
        canvas.drawBitmap(cacheInfo.bitmap, -cacheLeft, -cacheTop,
                getCacheBitmapPaint());
        canvas.restore();
    }

    @Override
    protected void getDefaultScalePivot(PointF pivotPoint) {
        pivotPoint.set(0.5F, 0.5F);
    }

    @Override
    protected int getViewPortGravity() {
        return VIEWPORT_GRAVITY;
    }

    @Override
    protected void getViewPortPadding(RectF padding) {
        padding.setEmpty();
    }

    public void init(TxtScrollView view) {
        int documentLayoutWidth = view.getContentWidth();
        int documentLayoutHeight = view.getContentHeight();
        float scale = view.getZoomValue();
        RectF appViewPort = new RectF();
        appViewPort.left = view.getScrollX();
        appViewPort.top = view.getScrollY();
        appViewPort.right = appViewPort.left + view.getWidth();
        appViewPort.bottom = appViewPort.top + view.getHeight();
        // a narrower document is centered horizontally in the viewport
        if (documentLayoutWidth < appViewPort.width()) {
            // The new left is negative; for example, content 800 wide in a 1000-wide view gives
            // (800 - 1000) / 2 = -100.
            appViewPort.offsetTo(
                    (documentLayoutWidth - appViewPort.width()) / 2, appViewPort.top);
        }
        init(documentLayoutWidth, documentLayoutHeight, scale, appViewPort);
        txtScrollView = view;
    }

    @Override
    protected void prepareCache(Cache cacheInfo, float appScale) {
        // adjust scale to improve the cache match rate
        appScale = appScale / 1.2f;

        // Cache scale relative to the scale recorded at init. For example, a requested 1.2 becomes
        // 1.0 above, and with an init scale of 2.0 this gives 0.5.
        float scale = appScale / this.appScale;

        RectF cacheViewPort = getScaledViewPort(scale, null, null);

        if (log) {
            Log.d(TAG, "got cacheViewPort is:" + cacheViewPort + ", cacheScale is:" + appScale);
        }

        Canvas canvas = cacheInfo.canvas;
        canvas.save();
        canvas.drawColor(Color.WHITE);
        canvas.scale(scale, scale);
        RectF appViewPort = new RectF();
        getAppViewPort(appViewPort);
        // A negative left means init centered a narrow document, so the content is shifted by that
        // same amount before moving to the cache viewport origin.
        if (appViewPort.left < 0) {
            canvas.translate(appViewPort.left, 0);
        }
        canvas.translate(-cacheViewPort.left, -cacheViewPort.top);

        if (txtScrollView != null) {
            Utils.setNightModeCanvas(txtScrollView.getContext(), canvas, 0);
            txtScrollView.paintContent(canvas);
        }

        canvas.restore();
        // Recording the scale and viewport here lets drawCacheToCanvas map this bitmap back later.
        cacheInfo.scale = appScale;
        cacheInfo.viewPort.set(cacheViewPort);

        if (log) {
            Log.d(TAG, "cache prepared:" + cacheInfo.scale + "|" + cacheInfo.viewPort);
        }
    }
}
