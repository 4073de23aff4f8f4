/*
 * Keeps a double-buffered bitmap cache of a scaled view, so drawing can reuse a bitmap that is
 * already rendered while a background thread renders the next one. Subclasses fill a cache in
 * prepareCache and blit it in the abstract drawCacheToCanvas. The public drawCacheToCanvas draws
 * the front cache under the caches lock; when that cache is missing or no longer covers the scaled
 * viewport, it posts a prepare message to a dedicated HandlerThread. handleMessage renders into
 * the back cache under prepareLock, swaps the two slots, then calls the Callback. init must run
 * before rendering, because all viewport math reads the app size, appScale and appViewPort.
 */
package emo.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;

import androidx.annotation.Nullable;

import com.syrotro.office.base.R;

import java.util.Arrays;

public abstract class ScaleCacheAbstract implements Handler.Callback {
    private static final String TAG = ScaleCacheAbstract.class.getSimpleName();

    /**
     * Upper bound on how much larger, per axis, the cached content may be than the content visible
     * at the current scale; cacheBoundsReadyCommon rejects a bigger cache because its fixed-size
     * bitmap would be stretched too far.
     */
    protected final static float CACHE_MAX = 1.4f;
    protected final static float CACHE_MIN = 1.2f;

    /**
     * One render buffer: a bitmap with its canvas, the pixel size last requested, the scale it was
     * drawn at and the content rectangle it covers. A scale of -1 and an empty viewPort mark it as
     * not drawn.
     */
    public static class Cache {
        public Bitmap bitmap;
        public Canvas canvas;
        public int width;
        public int height;
        public float scale = -1;
        public RectF viewPort = new RectF();

        protected Cache() {
        }

        /**
         * Reuses the existing bitmap when it is at least w by h, so width and height may be
         * smaller than the bitmap itself. Only a bitmap that is too small on either axis is
         * recycled and reallocated, and each new canvas gets night mode applied through Utils.
         */
        void create(int w, int h) {
            if (bitmap != null) {
                if (bitmap.getWidth() < w || bitmap.getHeight() < h) {
                    bitmap.recycle();
                    bitmap = null;
                    canvas = null;
                }
            }
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                Utils.setNightModeCanvas(MainTool.getContext(), canvas, 0);
            }

            width = w;
            height = h;
        }

        /**
         * A cache becomes drawable only after a subclass sets a positive scale and a non-empty
         * viewPort; create alone leaves scale at -1.
         */
        boolean ready() {
            return bitmap != null && scale > 0 && !viewPort.isEmpty();
        }

        /**
         * Recycles the bitmap and returns every field to the not-drawn state, so ready() is false
         * afterwards.
         */
        void reset() {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            canvas = null;
            scale = -1;
            width = 0;
            height = 0;
            viewPort.setEmpty();
        }

        @Override
        public String toString() {
            return "Cache{" +
                    "width=" + width +
                    ", height=" + height +
                    ", scale=" + scale +
                    ", viewPort=" + viewPort +
                    '}';
        }
    }

    public boolean log = false;

    private boolean disposed = false;
    private final static int MESSAGE_PREPARE_CACHE = 11111;
    private int appWidth, appHeight;
    protected float appScale;
    private PointF appScalePivot;

    private HandlerThread handlerThread;
    private Handler threadHandler;
    /**
     * Slot 0 is the front cache read by drawing, and slot 1 is the back cache written by
     * preparation. swapCache exchanges them under the caches lock, which drawCacheToCanvas also
     * holds, so a draw never sees a half-done swap.
     */
    private final Cache[] caches = new Cache[2];

    private final RectF appViewPort = new RectF();
    /**
     * Serializes rendering, so the handler thread and prepareCacheNow never write the back cache
     * at the same time.
     */
    private final Object prepareLock = new Object();

    private final Paint cachePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    /**
     * Scratch objects reused by getScaledViewPort and the draw path to avoid allocating on every
     * frame.
     */
    private final RectF viewPort = new RectF();
    private final PointF scalePivot = new PointF();
    private final RectF padding = new RectF();

    protected ScaleCacheAbstract() {
        // NORM_PRIORITY + 5 equals Thread.MAX_PRIORITY, 10, so preparation runs at the highest
        // Java thread priority.
        handlerThread = new HandlerThread("ScaleCacheThread", Thread.NORM_PRIORITY + 5);
        handlerThread.start();
        threadHandler = new Handler(handlerThread.getLooper(), this);
    }

    /**
     * Invoked from handleMessage after a successful swap, so it runs on the cache thread, not on
     * the thread that posted the request.
     */
    public interface Callback {
        void notifyInvalidate();
    }

    private Callback callback;

    /**
     * May return null until the first swap, because only slot 1 is created lazily; the caller
     * checks for null.
     */
    private Cache getCacheForDrawToCanvas() {
        return caches[0];
    }

    /**
     * Lazily creates the back cache and sizes it to the app viewport rounded to whole pixels, e.g.
     * 1080.4 by 1919.6 gives 1080 by 1920. After dispose the cache is returned without being
     * resized.
     */
    private Cache getCacheForPrepare() {
        Cache cache = caches[1];
        if (cache == null) {
            cache = new Cache();
            caches[1] = cache;
        }

        // Locks the cache object itself, as dispose does, so a reset cannot recycle the bitmap
        // while it is being resized.
        synchronized (cache) {
            if (!disposed)
                cache.create(Math.round(appViewPort.width()), Math.round(appViewPort.height()));
        }
        return cache;
    }

    private void swapCache() {
        synchronized (caches) {
            Cache cache = caches[0];
            caches[0] = caches[1];
            caches[1] = cache;
        }
    }

    /**
     * Subclass hook for the reuse test; by default it defers to cacheBoundsReadyCommon.
     */
    protected boolean cacheBoundsReady(Cache cache, float currScale, RectF viewPort) {
        return cacheBoundsReadyCommon(cache, currScale, viewPort);
    }

    protected boolean cacheBoundsReadyCommon(Cache cache, float currScale, RectF viewPort) {
        if (!cache.viewPort.contains(viewPort)) {
            if (log) {
                Log.d(TAG, "!cache.viewPort.contains(viewPort)");
                Log.d(TAG, "cacheViewPort:" + cache.viewPort + ", scaledViewPort:" + viewPort);
            }
            return false;
        }

        // scaleFromApp is the zoom relative to appScale, and the visible content width is the
        // appViewPort width divided by it. Example: appViewPort 1000 wide, appScale 1 and
        // currScale 2 give 500 visible, so a cache covering more than 700 (500 × 1.4) is rejected
        // and redrawn.
        float scaleFromApp = currScale / appScale;
        if (cache.viewPort.width() > appViewPort.width() / scaleFromApp * CACHE_MAX ||
                cache.viewPort.height() > appViewPort.height() / scaleFromApp * CACHE_MAX) {
            if (log) {
                Log.d(TAG, "cacheViewPort.size > appViewPort.size / scaleFromApp * MAX_SCALE");
                Log.d(TAG, "cacheViewPort:" + cache.viewPort + ", appViewPort:" + appViewPort + ", scaleFromApp:" + scaleFromApp);
            }
            return false;
        }
        return true;
    }

    /**
     * Sets disposed first, so a render already running skips its swap and callback. It then drops
     * pending prepares, stops the looper and resets each cache under its own lock.
     * postPrepareCacheMessage must not be called after this, since the handler is cleared.
     */
    public void dispose() {
        disposed = true;
        threadHandler.removeMessages(MESSAGE_PREPARE_CACHE);
        threadHandler = null;
        handlerThread.quit();
        handlerThread = null;
        for (Cache c : caches) {
            if (c != null)
                synchronized (c) {
                    c.reset();
                }
        }
        Arrays.fill(caches, null);
        callback = null;
    }

    public boolean isDisposed() {
        return disposed;
    }

    protected abstract void prepareCache(Cache cache, float currScale);

    protected abstract void drawCacheToCanvas(Canvas canvas, Cache cache, float currScale, RectF scaledViewPort);

    /**
     * Returns true only when a ready front cache was drawn. Unless that cache also passes the
     * bounds test, a prepare at currScale is requested, so a missing cache, a pan or a zoom beyond
     * its limits triggers a background refresh.
     */
    public final boolean drawCacheToCanvas(Canvas canvas, float currScale) {
        boolean result = false;
        boolean cacheBoundsReady = false;
        synchronized (caches) {
            Cache cache = getCacheForDrawToCanvas();
            if (cache != null && cache.ready()) {
                // Fills the shared viewPort and matrix with the region visible at currScale, which
                // the subclass uses to place the bitmap.
                getScaledViewPort(currScale / appScale, viewPort, matrix);
                drawCacheToCanvas(canvas, cache, currScale, viewPort);
                result = true;
                cacheBoundsReady = cacheBoundsReady(cache, currScale, viewPort);

            } else {
                if (log) Log.d(TAG, "cache not ready !!!!!!!!!!!!!!!!!!!!!!");
            }

            if (!cacheBoundsReady) {
                if (log) Log.d(TAG, "will send prepare cache message, scale:" + currScale);
                postPrepareCacheMessage(currScale);
            }
        }
        // With log on, draws an X across the app viewport to mark cached frames.
        if (log) {
            canvas.drawLine(0, 0, appViewPort.width(), appViewPort.height(), cachePaint);
            canvas.drawLine(appViewPort.width(), 0, 0, appViewPort.height(), cachePaint);
        }
        return result;
    }

    protected Paint getCacheBitmapPaint() {
        return cachePaint;
    }

    /**
     * Drops any queued prepare before posting, so rapid scale changes coalesce and only the latest
     * scale is rendered; a render that is already running is not interrupted.
     */
    public final void postPrepareCacheMessage(float currScale) {
        threadHandler.removeMessages(MESSAGE_PREPARE_CACHE);
        threadHandler.obtainMessage(MESSAGE_PREPARE_CACHE, currScale).sendToTarget();
    }

    @Override
    public final boolean handleMessage(Message msg) {
        if (msg.what == MESSAGE_PREPARE_CACHE) {
            try {
                // obtainMessage boxed the scale into a Float, which is unboxed here.
                float currScale = (float) msg.obj;
                if (log) {
                    Log.d(TAG, "=========================================MESSAGE_PREPARE_CACHE=========================================");
                    Log.d(TAG, "currScale:" + currScale);
                    Log.d(TAG, "app size:(" + appWidth + "," + appHeight + "), app scale:" + appScale + ", app viewPort:" + appViewPort);
                }
                if (disposed)
                    return true;
                synchronized (prepareLock) {
                    try {
                        // The MainApp drawing-cache flag is raised only while prepareCache runs,
                        // and finally clears it even if rendering throws.
                        MainApp.setDrawingCache(true);
                        prepareCache(getCacheForPrepare(), currScale);
                    } finally {
                        MainApp.setDrawingCache(false);
                    }
                    // Checked again because dispose can run while prepareCache renders; in that
                    // case neither the swap nor the callback follows.
                    if (disposed)
                        return true;
                    swapCache();
                }

                // Copied to a local so a concurrent setCallback(null) or dispose cannot clear it
                // between the null check and the call.
                Callback callback = this.callback;
                if (callback != null) {
                    callback.notifyInvalidate();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    /**
     * Records the app size, base scale and viewport used by all scale and clamping math; RectF.set
     * copies the caller's rect, so later changes to it have no effect.
     */
    protected void init(int width, int height, float appScale, RectF appViewPort) {
        this.appWidth = width;
        this.appHeight = height;
        this.appScale = appScale;
        this.appViewPort.set(appViewPort);
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }


    public final void getAppViewPort(RectF appViewPort) {
        if (appViewPort != null)
            appViewPort.set(this.appViewPort);
    }

    public final float getAppScale() {
        return appScale;
    }

    /**
     * Stores a copy of the pivot, and null falls back to the subclass default. getScaledViewPort
     * multiplies the pivot by the viewport width and height, so it is a fraction of the viewport.
     */
    public final void setScalePivot(PointF pivot) {
        if (pivot != null)
            this.appScalePivot = new PointF(pivot.x, pivot.y);
        else
            this.appScalePivot = null;
    }

    protected abstract void getDefaultScalePivot(PointF pivot);

    public final void getScalePivot(PointF pivot) {
        if (appScalePivot != null)
            pivot.set(appScalePivot);
        else
            getDefaultScalePivot(pivot);
    }

    protected abstract int getViewPortGravity();

    protected abstract void getViewPortPadding(RectF padding);

    /**
     * Maps appViewPort to the content rectangle visible at scaleFromApp, then clamps or aligns it
     * against the app bounds widened by padding. A null out argument is replaced by a newly
     * allocated object.
     */
    protected final RectF getScaledViewPort(float scaleFromApp, @Nullable RectF outRectF, @Nullable Matrix outMatrix) {
        if (outRectF == null) {
            outRectF = new RectF(appViewPort);
        } else {
            outRectF.set(appViewPort);
        }
        getScalePivot(scalePivot);
        getViewPortPadding(padding);
        if (outMatrix == null) {
            outMatrix = new Matrix();
        } else {
            outMatrix.reset();
        }
        // Scaling by the inverse zoom about the pivot shrinks the rect when zooming in. Example:
        // 0,0,1000,800 with pivot 0.5,0.5 at scaleFromApp 2 becomes 250,200,750,600.
        float scale = 1 / scaleFromApp;
        outMatrix.setScale(scale, scale, outRectF.left + outRectF.width() * scalePivot.x, outRectF.top + outRectF.height() * scalePivot.y);
        outMatrix.mapRect(outRectF);

        // 视口超出可用范围时按 gravity 对齐，否则限制在可用范围内
        int viewPortGravity = getViewPortGravity();
        float viewLeft = -padding.left;
        float viewRight = appWidth + padding.right;
        float offsetX = outRectF.left;
        // A rect wider than the span cannot fit, so gravity picks the edge, and any value other
        // than LEFT or RIGHT centers it. Example: padding 20 on each side and appWidth 1080 give a
        // span from -20 to 1100; a centered 1200-wide rect gets offsetX -60.
        if (outRectF.width() > viewRight - viewLeft) {
            switch (viewPortGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.LEFT:
                    offsetX = viewLeft;
                    break;
                case Gravity.RIGHT:
                    offsetX = viewRight - outRectF.width();
                    break;
                default:
                    offsetX = viewLeft + (viewRight - viewLeft - outRectF.width()) / 2;
                    break;
            }
        } else {
            // Otherwise the rect fits and is shifted back inside; at most one of these two checks
            // can apply.
            if (outRectF.left < viewLeft) {
                offsetX = viewLeft;
            }
            if (outRectF.right > viewRight) {
                offsetX = viewRight - outRectF.width();
            }
        }
        float viewTop = -padding.top;
        float viewBottom = appHeight + padding.bottom;
        float offsetY = outRectF.top;
        // The vertical axis follows the same rules, using the vertical gravity mask with TOP and
        // BOTTOM.
        if (outRectF.height() > viewBottom - viewTop) {
            switch (viewPortGravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.TOP:
                    offsetY = viewTop;
                    break;
                case Gravity.BOTTOM:
                    offsetY = viewBottom - outRectF.height();
                    break;
                default:
                    offsetY = viewTop + (viewBottom - viewTop - outRectF.height()) / 2;
                    break;
            }
        } else {
            if (outRectF.top < viewTop) {
                offsetY = viewTop;
            }
            if (outRectF.bottom > viewBottom) {
                offsetY = viewBottom - outRectF.height();
            }
        }
        outRectF.offsetTo(offsetX, offsetY);
        return outRectF;
    }

    /**
     * Takes an absolute scale, converts it to a ratio of appScale, and copies the result out of
     * the shared scratch rect.
     */
    public void getScaledViewPort(float scale, RectF rectF) {
        getScaledViewPort(scale / getAppScale(), viewPort, matrix);
        rectF.set(viewPort);
    }

    protected int getAppViewBackgroundColor(Context context) {
        return context.getResources().getColor(R.color.yozo_app_view_background_default);
    }

    /**
     * Renders and swaps synchronously on the calling thread under the same prepareLock. Unlike
     * handleMessage, it sets no drawing-cache flag, checks no disposed state and sends no
     * callback.
     */
    public void prepareCacheNow(float currScale) {
        synchronized (prepareLock) {
            prepareCache(getCacheForPrepare(), currScale);
            swapCache();
        }
    }
}
