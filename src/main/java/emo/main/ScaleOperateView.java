/*
 * Draws a live preview while the user pinch-zooms a spreadsheet, a text document or a slide view,
 * or a plain bitmap. One of initForSS, initForWP or initForPG binds the target view and its scale
 * cache and registers this view as the cache's callback, so notifyInvalidate repaints it; init and
 * init2 instead supply a bitmap that is drawn through a matrix. During the gesture updateScale or
 * update2 sets currentScale and requests a redraw, and confirmScale passes the final scale and
 * position to the table or slide. onDraw checks the WP cache first, then SS, then PG, and only
 * falls back to the bitmap when none is set.
 */
package emo.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import emo.commonkit.isf.IsfDrawingController;
import emo.pg.view.SlideEditView;
import emo.ss.ctrl.SheetView;
import emo.wp.control.EWord;
import emo.wp.control.ScrollBarRenderer;

public class ScaleOperateView extends View implements ScaleCacheAbstract.Callback {
    /**
     * 操作的对象只能是Excel表格、word文档或Ppt，由三个ScaleCache控制缓冲
     */

    // 与Excel表格、word文档或Ppt交互的表格
    private SheetView table;
    private EWord word;
    private SlideEditView slideView;

    private ScaleCacheSS scaleCacheSS;
    private ScaleCacheWP scaleCacheWP; //缩放WP
    private ScaleCachePG scaleCachePG; //缩放PG

    private boolean setToTable;

    // 最小缩放值
    private float minScale;

    // 最大缩放值
    private float maxScale;

    // 当前缩放值
    private float currentScale;

    // 最近的上一次缩放值
    private float lastScale;

    // 缩放起始值
    private float originScale;

    // 缩放起始距离
    private float originDistance;

    // 缓冲图像
    private Bitmap scaleBuffer;

    // 缩放中心点
    private final PointF pointCenter = new PointF();

    /**
     * 缩放的变化矩阵比例
     */
    private final Matrix matrix = new Matrix();

    public ScaleOperateView(Context context) {
        super(context);
    }

    private final RectF appViewPort = new RectF();
    private final RectF scaledViewPort = new RectF();

    /**
     * 初始化
     *
     * @param buffer 缓存图像
     */
    public void init(Bitmap buffer, PointF p1, PointF p2,
                     PointF center, float scale, float min, float max) {
        this.scaleBuffer = buffer;
        // The center's coordinates are copied into the final field, so the zoom pivot is not moved
        // if the caller later changes its own PointF.
        pointCenter.set(center.x, center.y);
        // getNewScale divides by this finger spacing, so p1 and p2 must be distinct points when
        // the gesture starts.
        this.originDistance = distance(p1, p2);
        this.originScale = scale;
        this.lastScale = scale;
        this.minScale = min;
        this.maxScale = max;

        // Here the matrix starts at the ratio to originScale, which is identity; updateScale later
        // replaces it with that ratio around pointCenter.
        matrix.reset();
        float s = this.lastScale / this.originScale;
        matrix.setScale(s, s);
    }

    /**
     * 初始化
     *
     * @param buffer 缓存图像
     */
    public void init2(Bitmap buffer, PointF center, float scale) {
        this.scaleBuffer = buffer;
        pointCenter.set(center);
        this.originScale = scale;
        this.lastScale = scale;

        // init2 leaves originDistance, minScale and maxScale as a previous init set them, so only
        // update2, which reads only originScale and pointCenter, is driven from this state alone.
        matrix.reset();
    }

    public void initForSS(SheetView table) {
        this.table = table;
        Utils.setNightModeView(getContext(), this, 0);
        if (this.scaleCacheSS == null) {
            // A nonzero split/freeze type selects the multi-region cache, but the choice is made
            // only when no cache exists yet, so a reused view keeps the class it chose first.
            if (table.getSplitFreezeType() != 0) {
                this.scaleCacheSS = new ScaleCacheMultiRegionSS();
            } else {
                this.scaleCacheSS = new ScaleCacheSS();
            }
            this.scaleCacheSS.setCallback(this);
            // setToTable is reset only together with a new cache, which freeBuffer forces by
            // nulling scaleCacheSS.
            setToTable = false;
        }
        scaleCacheSS.init(table);
        // Spreadsheet and text caches are prepared through a posted message at the app's current
        // scale, while the slide cache in initForPG is prepared immediately.
        scaleCacheSS.postPrepareCacheMessage(scaleCacheSS.getAppScale());
    }

    public PointF getPointCenter() {
        return pointCenter;
    }

    public void initForWP(EWord w) {
        initForWP(w, null);
    }

    public void initForWP(EWord w, PointF pivot) {
        this.word = w;
        Utils.setNightModeView(getContext(), this, 0);
        if (this.scaleCacheWP == null) {
            this.scaleCacheWP = new ScaleCacheWP();
            this.scaleCacheWP.setCallback(this);
        }
        // The pivot is set on every call, so the one-argument overload replaces any earlier pivot
        // with null.
        this.scaleCacheWP.setScalePivot(pivot);
        scaleCacheWP.init(w);
        scaleCacheWP.postPrepareCacheMessage(scaleCacheWP.getAppScale());
    }

    public void initForPG(SlideEditView s) {
        this.slideView = s;
        Utils.setNightModeView(getContext(), this, 0);
        if (this.scaleCachePG == null) {
            this.scaleCachePG = new ScaleCachePG();
            this.scaleCachePG.setCallback(this);
        }
        this.scaleCachePG.init(s);
        this.scaleCachePG.prepareCacheNow(this.scaleCachePG.getAppScale());
    }

    public void freeBuffer() {
        // With all three caches nulled, onDraw falls back to the bitmap path.
        word = null;
        if (scaleCacheWP != null) {
            scaleCacheWP.dispose();
            scaleCacheWP = null;
        }
        table = null;
        // 缓冲已交给表格时不释放
        if (!setToTable && scaleCacheSS != null)
            scaleCacheSS.dispose();
        // The field is cleared even when the table now owns the cache, so the next initForSS
        // builds a fresh cache.
        scaleCacheSS = null;
        slideView = null;
        if (scaleCachePG != null) {
            scaleCachePG.dispose();
            scaleCachePG = null;
        }
    }

    public void update2(float scale) {
        currentScale = scale;
        // The factor is relative to the gesture's starting scale: originScale 1.0 and scale 1.5
        // give m 1.5, drawing the bitmap 1.5 times larger around pointCenter.
        float m = currentScale / originScale;
        matrix.reset();
        matrix.postScale(m, m, pointCenter.x, pointCenter.y);
        postInvalidate();
    }

    /**
     * 更新当前缩放值
     *
     * @param p1 缩放第一个点
     * @param p2 缩放第二个点
     *           <i>在缩放中，该方法不断地被调用</i>
     */
    public float updateScale(PointF p1, PointF p2) {
        // The clamped value is stored before the matrix is rebuilt, so onDraw draws the caches at
        // this same scale.
        currentScale = getNewScale(p1,p2);
        updateScale();
        return currentScale;
    }

    private void updateScale() {
        float m = currentScale / originScale;
        matrix.reset();
        matrix.postScale(m, m, pointCenter.x, pointCenter.y);
        postInvalidate();
    }

    private float getNewScale(PointF p1, PointF p2) {
        // Example: originDistance 200, current spacing 300, originScale 1.2 give m 1.5 and last
        // 1.8, which is kept with bounds 0.5 to 4; a spacing of 1000 gives 6.0, clamped to 4.
        float m = distance(p1, p2) / originDistance;
        float last = originScale * m;
        return Math.min(Math.max(last, minScale), maxScale);
    }

    /**
     * 确认创建第二次缓冲
     */
    public float confirmScale(PointF p1, PointF p2) {
        // This local shadows the field, so the field keeps the last value from updateScale and
        // onDraw still uses it.
        float currentScale = getNewScale(p1,p2);
        if (scaleCacheSS != null) {
            scaleCacheSS.saveTablePosition(currentScale);
            table.applyScaleCache(scaleCacheSS, false);
            // Once the table holds the cache, freeBuffer must not dispose it.
            setToTable = true;
        }

        if (scaleCachePG != null) {
            scaleCachePG.saveSlidePosition(currentScale);
            PointF position = this.scaleCachePG.getCacheSlidePosition();
            // The slide view is moved to the negated cached position, and nothing moves when the
            // cache reports no position.
            if (position != null) {
                slideView.setScaledViewLocation(new PointF(-position.x, -position.y));
            }
        }
        return currentScale;
    }

    // 计算两点间的距离
    private static float distance(PointF p1, PointF p2) {
        float x = p1.x - p2.x;
        float y = p1.y - p2.y;
        // Math.hypot gives the Euclidean distance sqrt(x*x + y*y).
        return (float) Math.hypot(x, y);
    }

    @Override
    public void notifyInvalidate() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Utils.setNightModeCanvas(MainTool.getContext(), canvas, 0);
        if(scaleCacheWP != null){
            // A true result means the cached image was drawn, so the live redraw below is skipped.
            if (scaleCacheWP.drawCacheToCanvas(canvas, this.currentScale)) {
                return;
            }
            scaleCacheWP.getAppViewPort(appViewPort);
            scaleCacheWP.getScaledViewPort(currentScale, scaledViewPort);
            // If no cached image was drawn, the live view is redrawn and stretched by the ratio of
            // the app viewport to the scaled viewport; for example widths 1000 and 800 give scaleX
            // 1.25. The scale pivot (-distanceX, -distanceY) is the canvas point that the
            // translate before it places at the view origin, and it stays there.
            float distanceX = appViewPort.left - scaledViewPort.left;
            float distanceY = appViewPort.top - scaledViewPort.top;
            float scaleX = appViewPort.width() / scaledViewPort.width();
            float scaleY = appViewPort.height() / scaledViewPort.height();

            canvas.save();
            canvas.translate(distanceX, distanceY);
            canvas.scale(scaleX, scaleY, -distanceX, -distanceY);
            canvas.translate(-word.getScrollX(), -word.getScrollY());
            // The scroll bar is hidden only while the buffer is drawn, so the preview shows none
            // and the document keeps it afterwards.
            ScrollBarRenderer.getInstance().setHidden(true);
            word.drawCurrentBuffer(canvas);
            ScrollBarRenderer.getInstance().setHidden(false);
            if (MainApp.getInstance().isSignView()) {
                IsfDrawingController controller = MainApp.getInstance().getIsfKit().getIsfManager();
                // Ink is drawn at originScale, on top of a canvas that is already stretched for
                // the preview.
                controller.drawAll(canvas, 0.0F, 0.0F, originScale, originScale);
            }
        }else if (scaleCacheSS != null) {
            if (!scaleCacheSS.drawCacheToCanvas(canvas, this.currentScale)) {
                scaleCacheSS.getAppViewPort(appViewPort);
                scaleCacheSS.getScaledViewPort(currentScale, scaledViewPort);
                float distanceX = appViewPort.left - scaledViewPort.left;
                float distanceY = appViewPort.top - scaledViewPort.top;
                float scaleX = appViewPort.width() / scaledViewPort.width();
                float scaleY = appViewPort.height() / scaledViewPort.height();

                canvas.save();
                canvas.translate(distanceX, distanceY);
                canvas.scale(scaleX, scaleY, -distanceX, -distanceY);
                // Pane snapshots are drawn before the translate to the table's view origin; the
                // mediator component is drawn after it, in the table's view coordinates.
                table.drawPaneSnapshots(canvas);
                canvas.translate(table.getViewX(), table.getViewY());
                table.getMediatorComponent().draw(canvas);

                if (MainApp.getInstance().isSignView()) {
                    IsfDrawingController controller = MainApp.getInstance().getIsfKit().getIsfManager();
                    controller.draw(canvas);
                }

                canvas.restore();
            }
            // drawTemp runs on both the cached and the live path; this branch returns because it
            // has already restored its own save.
            scaleCacheSS.drawTemp(canvas, this.currentScale);
            return;
        } else if(scaleCachePG != null){
            if (scaleCachePG.drawCacheToCanvas(canvas, this.currentScale)) {
                return;
            }
            scaleCachePG.getAppViewPort(appViewPort);
            scaleCachePG.getScaledViewPort(currentScale, scaledViewPort);
            float distanceX = appViewPort.left - scaledViewPort.left;
            float distanceY = appViewPort.top - scaledViewPort.top;
            float scaleX = appViewPort.width() / scaledViewPort.width();
            float scaleY = appViewPort.height() / scaledViewPort.height();

            canvas.save();
            canvas.translate(distanceX, distanceY);
            canvas.scale(scaleX, scaleY, -distanceX, -distanceY);
            slideView.draw(canvas);
        } else {
            if (scaleBuffer != null)
                canvas.drawBitmap(scaleBuffer, matrix, null);
            return;
        }

        // This restore matches the save made by the WP or PG branch when it drew live.
        canvas.restore();
    }

}
