/*
 * Paints a spreadsheet view that may be split into up to four panes (left-top, right-top,
 * left-bottom, right-bottom) into a scaled bitmap cache, then draws that cache back to the screen
 * with the split lines on top. init reads the table's view position, scroll offsets, per-pane
 * start positions, which panes exist and the split position, and hands a viewport to the base
 * class; it also sets the table that later calls use. prepareCache paints each existing pane under
 * the table's lock, clipping and translating so that each pane lands in its own part of the cache.
 * saveTablePosition records a scale that restoreTablePosition then uses to rescale the table's
 * scroll offsets.
 */
package emo.main;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.android.java.awt.GraphicsUtil;
import com.android.java.awt.geom.Point2D;

import emo.ss.ctrl.SheetView;
import emo.ss.model.state.SelectionState;

public class ScaleCacheMultiRegionSS extends ScaleCacheSS {
    private static final String TAG = ScaleCacheMultiRegionSS.class.getSimpleName();

    /**
     * Start points in sheet units, filled in init from column and row start positions. The table's
     * pane index order is LT=0, RT=1, LB=2, RB=3, which differs from the order these fields are
     * declared in.
     */
    private Point regionStartLT = new Point();            // LeftTop区域起始坐标
    private Point regionStartLB = new Point();            // LeftBottom区域起始坐标
    private Point regionStartRT = new Point();            // RightTop区域起始坐标
    private Point regionStartRB = new Point();            // RightBottom区域起始坐标

    private boolean hasRegionLT;        // 是否展示LeftTop区域
    private boolean hasRegionLB;        // 是否展示LeftBottom区域
    private boolean hasRegionRT;        // 是否展示RightTop区域
    private boolean hasRegionRB;        // 是否展示RightBottom区域

    /**
     * Stored relative to the view origin: init subtracts tableViewX/Y from the table's split
     * position. For example, a split y of 250 with tableViewY 50 is stored as 200.
     */
    private Point tableSplitPos = new Point();   // 拆分条所在的位置
    /**
     * Black stroke of width 1, used only by drawTemp for the split lines.
     */
    private Paint linePaint = new Paint();

    public ScaleCacheMultiRegionSS() {
        linePaint.setColor(Color.BLACK);
        linePaint.setStrokeWidth(1);
    }

    @Override
    protected void drawCacheToCanvas(Canvas canvas, ScaleCacheAbstract.Cache cache, final float scale, RectF viewPort) {
        final float cacheScaleToScreenScale = scale / cache.scale;      // 缓存scale相对于当前屏幕显示的缩放比例
        final float viewScale = scale / appScale;
        final float drawX = tableViewX * viewScale;
        final float drawY = tableViewY * viewScale;
        canvas.save();
        canvas.translate(drawX, drawY);
        canvas.scale(cacheScaleToScreenScale, cacheScaleToScreenScale);
        canvas.drawBitmap(cache.bitmap, 0, 0, getCacheBitmapPaint());
        canvas.restore();
    }

    @Override
    public void drawTemp(Canvas canvas, final float scale) {
        // The base drawing runs first so that the split lines end up on top of it.
        super.drawTemp(canvas, scale);
        final float viewScale = scale / appScale;
        if (hasRegionLB) {        // 左下角区域存在时，绘制横线分割
            // The stored split is relative to the view origin, so the view position is added back
            // before scaling. With tableViewY 50, split 200 and viewScale 2, the line is drawn at
            // y = 500.
            final float y = (tableViewY + tableSplitPos.y) * viewScale;
            canvas.drawLine(0, y, canvas.getWidth(), y, linePaint);
        }
        if (hasRegionRT) {        // 右上角区域存在时，绘制竖线分割
            final float x = (tableViewX + tableSplitPos.x) * viewScale;
            canvas.drawLine(x, 0, x, canvas.getHeight(), linePaint);
        }
    }

    @Override
    protected void getDefaultScalePivot(PointF pivot) {
        // The pivot is always the origin, whatever the viewport.
        pivot.set(0, 0);
    }

    @Override
    public void init(SheetView table) {
        if (log) Log.d(TAG, "init...");
        // The table zoom is converted with scaleDown. The result becomes the initial cache scale
        // given to the base init below.
        final float scale = SheetView.scaleDown(table.getZoom());
        super.tableViewX = table.getViewX();
        super.tableViewY = table.getViewY();
        super.tableOffsetX = table.getOffsetX();
        super.tableOffsetY = table.getOffsetY();

        regionStartLT.set(table.getColumnStartPosition(0), table.getRowStartPosition(0));
        regionStartRT.set(table.getColumnStartPosition(1), table.getRowStartPosition(1));
        regionStartLB.set(table.getColumnStartPosition(2), table.getRowStartPosition(2));
        regionStartRB.set(table.getColumnStartPosition(3), table.getRowStartPosition(3));

        // Each pane's presence flag comes from hyperlinkStatus with the pane's index and a null
        // second argument. prepareCache and drawTemp branch on these flags.
        this.hasRegionLT = table.hyperlinkStatus(0, null);
        this.hasRegionRT = table.hyperlinkStatus(1, null);
        this.hasRegionLB = table.hyperlinkStatus(2, null);
        this.hasRegionRB = table.hyperlinkStatus(3, null);

        tableSplitPos.set(table.getSplitX(), table.getSplitY());
        tableSplitPos.offset(-tableViewX, -tableViewY);
        if (log) {
            Log.d(TAG, String.format("table view position:(%d, %d)", tableViewX, tableViewY));
            Log.d(TAG, String.format("table offset position:(%d, %d)", tableOffsetX, tableOffsetY));
            Log.d(TAG, String.format("table split position:(%d, %d)", tableSplitPos.x, tableSplitPos.y));
            Log.d(TAG, "region start LT:" + regionStartLT);
            Log.d(TAG, "region start RT:" + regionStartRT);
            Log.d(TAG, "region start LB:" + regionStartLB);
            Log.d(TAG, "region start RB:" + regionStartRB);
        }
        final float width = table.getWidth();
        final float height = table.getHeight();
        RectF viewPort = new RectF();
        // The viewport starts at the left-top pane's start point and spans the table's full width
        // and height in sheet units.
        viewPort.left = regionStartLT.x;
        viewPort.top = regionStartLT.y;
        viewPort.right = viewPort.left + width;
        viewPort.bottom = viewPort.top + height;
        // The base init receives the viewport's right and bottom edges times 30, rounded. For
        // example, a right edge of 1000 gives 30000.
        init(Math.round(viewPort.right * 30), Math.round(viewPort.bottom * 30), scale, viewPort);
        // Assigned only after the base init. prepareCache and restoreTablePosition read this
        // field, so they need init to have run first.
        this.table = table;
    }

    /**
     * 准备缓存
     */
    @Override
    protected void prepareCache(ScaleCacheAbstract.Cache cache, float scale) {
        // The requested scale is reduced by 1.2, so 2.4 becomes 2.0. On success this reduced
        // value, not the requested one, is stored in cache.scale.
        scale = scale / 1.2F;
        final float screenScale = scale;
        // This local shadows the cacheScale field that restoreTablePosition reads. The field is
        // not changed here.
        final float cacheScale = screenScale / appScale;
        RectF d = getScaledViewPort(cacheScale, null, null);
        // Converts the bitmap's pixel size back to sheet units. For example, a bitmap 1200 wide at
        // cacheScale 2 covers 600 units. The pane widths below are split from this content size.
        final float cacheContentWidth = cache.width / cacheScale;
        final float cacheContentHeight = cache.height / cacheScale;

        final RectF rect = new RectF();
        final Rect r = new Rect();
        final Point2D.Float pt = new Point2D.Float(0, 0);
        // Selection states are indexed in pane order LT, RT, LB, RB. That is the same index later
        // passed to drawOverlayAll and storeBounds.
        final SelectionState[] selectionStates = table.getSheetViewModel().getPanes();
        Canvas canvas = cache.canvas;
        Utils.setNightModeCanvas(MainTool.getContext(), canvas, 0);
        // The save count is kept so that the finally block can return the canvas to this exact
        // state, even if painting throws.
        final int loadLayer = canvas.save();
        canvas.drawColor(getAppViewBackgroundColor(table.getContext()));
        // From here on, drawing is in sheet units, and the scale maps them to cache pixels.
        canvas.scale(cacheScale, cacheScale);
        final ScaleCacheGraphics2D g2d = ScaleCacheGraphics2D.createGraphics(this, table.getContext(), canvas, new Paint());
        try {
            table.runLocked(new Runnable() {
                @Override
                public void run() {
                    float offsetX;
                    float offsetY;
                    if (hasRegionLT) {      // 左上角区域
                        if (log) Log.d(TAG, "paint region lt.");
                        // When a right-top pane exists, the left-top pane takes no horizontal
                        // scroll offset. The same holds vertically when a left-bottom pane exists.
                        // Otherwise the table's scroll offset applies.
                        offsetX = hasRegionRT ? 0 : tableOffsetX;
                        offsetY = hasRegionLB ? 0 : tableOffsetY;
                        rect.left = regionStartLT.x + offsetX;
                        rect.top = regionStartLT.y + offsetY;
                        // A neighbouring pane limits this one to the split position. Without one,
                        // it runs to the full cache content size.
                        rect.right = rect.left + (hasRegionRT ? tableSplitPos.x : cacheContentWidth);
                        rect.bottom = rect.top + (hasRegionLB ? tableSplitPos.y : cacheContentHeight);
                        rect.round(r);
                        SelectionState selectionState = selectionStates[0];
                        Object oldClip = GraphicsUtil.c(g2d);  // backup old clip
                        g2d.clipRect(0, 0, Math.round(hasRegionRT ? tableSplitPos.x : cacheContentWidth),
                                Math.round(hasRegionLB ? tableSplitPos.y : cacheContentHeight));
                        // The view position and the offset are undone before drawRegion and
                        // restored afterwards in reverse order, so that g2d's transform is
                        // unchanged for the overlay steps that follow.
                        g2d.translate(-tableViewX, -tableViewY);
                        g2d.translate(-offsetX, -offsetY);
                        table.getUI().drawRegion(g2d, selectionState, r.left, r.top, r.width(), r.height());
                        g2d.translate(offsetX, offsetY);
                        g2d.translate(tableViewX, tableViewY);

                        // 绘制各区域的遮罩和选择
                        float tx = -rect.left;
                        // These shifts place the pane's sheet top-left at cache (0,0), so
                        // overlays, selection and floating objects line up with the region drawn
                        // above.
                        float ty = -rect.top;
                        g2d.translate(tx, ty);
                        table.getUI().drawOverlayAll(g2d, 0);

                        // The select border is enabled only for this one drawSelection call.
                        // storeBounds tags the bounds with pane index 0.
                        table.getSelectBorder().setEnabled(true);
                        table.getSelectBorder().storeBounds((int) rect.left, (int) rect.top,
                                (int) rect.width(), (int) rect.height(), 0);
                        table.getSelectBorder().drawSelection(g2d);

                        table.getSelectBorder().setEnabled(false);
                        g2d.translate(-tx, -ty);

                        // 绘制浮动对象
                        g2d.translate(tx, ty);
                        table.getMediatorComponent().paintCurrentObjects(g2d, SheetView.toDeviceScale(appScale), pt);
                        g2d.translate(-tx, -ty);

                        // The clip saved before this pane is restored, so the next pane starts
                        // from the same clip.
                        GraphicsUtil.restore(g2d, oldClip);
                    }
                    if (hasRegionRT) {      // 右上角区域
                        if (log) Log.d(TAG, "paint region rt.");
                        // The right-top pane always takes the horizontal scroll offset. It skips
                        // the vertical offset only when a right-bottom pane exists below it.
                        offsetX = tableOffsetX;
                        offsetY = hasRegionRB ? 0 : tableOffsetY;
                        rect.left = regionStartRT.x + offsetX;
                        rect.top = regionStartRT.y + offsetY;
                        // The width is whatever content lies right of the split. For example,
                        // content 600 wide with split 200 leaves 400.
                        rect.right = rect.left + (cacheContentWidth - tableSplitPos.x);
                        rect.bottom = rect.top + (hasRegionLB ? tableSplitPos.y : cacheContentHeight);
                        rect.round(r);
                        SelectionState selectionState = selectionStates[1];
                        Object oldClip = GraphicsUtil.c(g2d);  // backup old clip
                        g2d.clipRect(tableSplitPos.x, 0, Math.round(cacheContentWidth - tableSplitPos.x),
                                Math.round(hasRegionLB ? tableSplitPos.y : cacheContentHeight));
                        g2d.translate(-tableViewX, -tableViewY);
                        g2d.translate(-offsetX, -offsetY);
                        table.getUI().drawRegion(g2d, selectionState, r.left, r.top, r.width(), r.height());
                        g2d.translate(offsetX, offsetY);
                        g2d.translate(tableViewX, tableViewY);

                        // 绘制各区域的遮罩和选择
                        float tx = tableSplitPos.x - rect.left;
                        float ty = -rect.top;
                        g2d.translate(tx, ty);
                        table.getUI().drawOverlayAll(g2d, 1);

                        table.getSelectBorder().setEnabled(true);
                        table.getSelectBorder().storeBounds((int) rect.left, (int) rect.top,
                                (int) rect.width(), (int) rect.height(), 1);
                        table.getSelectBorder().drawSelection(g2d);

                        table.getSelectBorder().setEnabled(false);
                        g2d.translate(-tx, -ty);

                        // 绘制浮动对象
                        g2d.translate(tx, ty);
                        table.getMediatorComponent().paintCurrentObjects(g2d, SheetView.toDeviceScale(appScale), pt);
                        g2d.translate(-tx, -ty);

                        GraphicsUtil.restore(g2d, oldClip);
                    }
                    if (hasRegionLB) {       // 左下角区域
                        if (log) Log.d(TAG, "paint region lb.");
                        offsetX = hasRegionRB ? 0 : tableOffsetX;
                        // The left-bottom pane always scrolls vertically. It skips the horizontal
                        // offset only when a right-bottom pane exists beside it.
                        offsetY = tableOffsetY;
                        rect.left = regionStartLB.x + offsetX;
                        rect.top = regionStartLB.y + offsetY;
                        rect.right = rect.left + (hasRegionRT ? tableSplitPos.x : cacheContentWidth);
                        rect.bottom = rect.top + (cacheContentHeight - tableSplitPos.y);
                        rect.round(r);
                        SelectionState selectionState = selectionStates[2];
                        Object oldClip = GraphicsUtil.c(g2d);  // backup old clip
                        g2d.clipRect(0, tableSplitPos.y, Math.round(hasRegionRT ? tableSplitPos.x : cacheContentWidth),
                                Math.round(cacheContentHeight - tableSplitPos.y));
                        g2d.translate(-tableViewX, -tableViewY);
                        g2d.translate(-offsetX, -offsetY);
                        table.getUI().drawRegion(g2d, selectionState, r.left, r.top, r.width(), r.height());
                        g2d.translate(offsetX, offsetY);
                        g2d.translate(tableViewX, tableViewY);

                        // 绘制各区域的遮罩和选择
                        float tx = -rect.left;
                        // The pane's sheet top is moved to cache y = split y, below the top panes.
                        float ty = tableSplitPos.y - rect.top;
                        g2d.translate(tx, ty);
                        table.getUI().drawOverlayAll(g2d, 2);

                        table.getSelectBorder().setEnabled(true);
                        table.getSelectBorder().storeBounds((int) rect.left, (int) rect.top,
                                (int) rect.width(), (int) rect.height(), 2);
                        table.getSelectBorder().drawSelection(g2d);

                        table.getSelectBorder().setEnabled(false);
                        g2d.translate(-tx, -ty);

                        // 绘制浮动对象
                        g2d.translate(tx, ty);
                        table.getMediatorComponent().paintCurrentObjects(g2d, SheetView.toDeviceScale(appScale), pt);
                        g2d.translate(-tx, -ty);

                        GraphicsUtil.restore(g2d, oldClip);
                    }
                    if (hasRegionRB) {      // 右下角区域
                        if (log) Log.d(TAG, "paint region rb.");
                        // The right-bottom pane takes both scroll offsets, and its content starts
                        // at the split point on both axes.
                        offsetX = tableOffsetX;
                        offsetY = tableOffsetY;
                        rect.left = regionStartRB.x + offsetX;
                        rect.top = regionStartRB.y + offsetY;
                        rect.right = rect.left + (cacheContentWidth - tableSplitPos.x);
                        rect.bottom = rect.top + (cacheContentHeight - tableSplitPos.y);
                        rect.round(r);
                        SelectionState selectionState = selectionStates[3];
                        Object oldClip = GraphicsUtil.c(g2d);  // backup old clip
                        g2d.clipRect(tableSplitPos.x, tableSplitPos.y, Math.round(cacheContentWidth - tableSplitPos.x),
                                Math.round(cacheContentHeight - tableSplitPos.y));
                        g2d.translate(-tableViewX, -tableViewY);
                        g2d.translate(-offsetX, -offsetY);
                        table.getUI().drawRegion(g2d, selectionState, r.left, r.top, r.width(), r.height());
                        g2d.translate(offsetX, offsetY);
                        g2d.translate(tableViewX, tableViewY);

                        // 绘制各区域的遮罩和选择
                        float tx = tableSplitPos.x - rect.left;
                        // Both shifts move the pane's sheet top-left to the split point in the
                        // cache.
                        float ty = tableSplitPos.y - rect.top;
                        g2d.translate(tx, ty);
                        table.getUI().drawOverlayAll(g2d, 3);

                        table.getSelectBorder().setEnabled(true);
                        table.getSelectBorder().storeBounds((int) rect.left, (int) rect.top,
                                (int) rect.width(), (int) rect.height(), 3);
                        table.getSelectBorder().drawSelection(g2d);

                        table.getSelectBorder().setEnabled(false);
                        g2d.translate(-tx, -ty);

                        // 绘制浮动对象
                        g2d.translate(tx, ty);
                        table.getMediatorComponent().paintCurrentObjects(g2d, SheetView.toDeviceScale(appScale), pt);
                        g2d.translate(-tx, -ty);

                        GraphicsUtil.restore(g2d, oldClip);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // On failure cache.scale is set to -1 and the method returns before the viewport is
            // updated. The finally block still disposes g2d and restores the canvas.
            cache.scale = -1;
            return;
        } finally {
            g2d.dispose();
            canvas.restoreToCount(loadLayer);
        }
        cache.scale = scale;
        // The viewport recorded is the one computed with the local cacheScale before painting
        // began.
        cache.viewPort.set(d);
        if (log) {
            Log.d(TAG, "cache prepared:" + cache.scale + "|" + cache.viewPort);
        }
    }

    @Override
    public void restoreTablePosition() {
        // Offsets are rescaled by the ratio of the saved scale to appScale and truncated to int.
        // For example, tableOffsetX 100 with cacheScale 3 and appScale 1.5 gives 200.
        final float rangeTimes = cacheScale / appScale;
        int x = (int) (tableOffsetX * rangeTimes);
        int y = (int) (tableOffsetY * rangeTimes);
        table.setOffsetX(x);
        table.setOffsetY(y);
    }

    @Override
    public void saveTablePosition(float scale) {
        // Only records the scale. restoreTablePosition depends on this value being set before it
        // runs.
        cacheScale = scale;
    }
}
