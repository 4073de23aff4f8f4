package emo.ss.ctrl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AbsoluteLayout;
import app.chart.view.ChartController;
import app.chart.view.ChartObjectModel;
import app.editor.EditHandler;
import app.editor.EditorController;
import app.editor.ShapeObject;
import app.model.ProtectionState;
import app.sheet.render.RangeRenderUtil;
import app.selection2.TraceManager;
import sheet.freeze.FreezePaneView;
import rowheader.ColumnHeaderController;
import app.sheet.CornerHeaderController;
import rowheader.RowHeaderController;

import com.android.java.awt.Color;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.image.w;
import emo.chart.control.VChart;
import emo.chart.model.ApplicationChart;
import emo.commonkit.UndoHelper;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.font.GraphicsFactory;
import emo.commonobj.AddressRange;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.SelectionFlags;
import emo.doors.undo.ECompoundEdit;
import emo.ebeans.Theme;
import emo.graphics.GraphicsEditView;
import emo.graphics.function.GraphicsEvent;
import emo.graphics.function.GraphicsMediator;
import emo.interfaces.ss.IndexedValueListener;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SheetActionListener;
import emo.interfaces.ss.SheetEventListener;
import emo.interfaces.ss.SheetTableListener;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.ThreadWorker;
import emo.simpletext.control.CaretView;
import emo.simpletext.control.TextChangeListener;
import emo.ss.beans.select.CellSelection;
import emo.ss.beans.select.SelectListener;
import emo.ss.beans.select.SheetRangeSelection;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.model.data.LinkRangeValue;
import emo.ss.model.event.RangeChangeListener;
import emo.ss.model.undo.SSStateEdit;
import emo.ss.model.state.SheetViewModel;
import emo.ss.plugins.shape.SheetShapeController;
import emo.ss.plugins.shape.SheetShapeModel;
import emo.ss.plugins.shape.SheetShapeView;
import java.util.Vector;

public class SheetView extends AbsoluteLayout implements SheetTableListener, 
SheetActionListener, SelectListener,
SheetEventListener, IndexedValueListener, w,
AttributedObject, TextChangeListener, View.OnFocusChangeListener, View.OnTouchListener,
View.OnKeyListener, Runnable, PivotCellProvider, View.OnHoverListener {

	private static boolean sharedFlag;
	private static Float sharedFloat;
    private boolean allowEdit;
    private int pane1SnapshotX;
    private int pane1SnapshotY;
    private int pane2SnapshotX;
    private int pane2SnapshotY;
    private int pane3SnapshotX;
    private int pane3SnapshotY;
    private int pane4SnapshotX;
    private CaretView caretView;
    private int pane4SnapshotY;
    private GraphicsContext fontCache;
    private int savedScrollX;
    private int savedScrollY;
    private Bitmap snapshotBitmap;
    private int savedRegion;
    private Canvas snapshotCanvas;
    private int pendingRow;
    private int pendingColumn;
    private boolean pane1Visible;
    private int pane1DrawX;
    private boolean pane2Visible;
    private int pane1DrawY;
    private boolean pane3Visible;
    private int pane2DrawX;
    private boolean pane4Visible;
    private int pane2DrawY;
    private int pane3DrawX;
    private int pane3DrawY;
    private int pane4DrawX;
    private SheetShapeController shapeMediator;
    private int pane4DrawY;
    private SheetShapeView shapeView;
    private boolean isTouchHandled;
    private int dragStartX2;
    private int dragStartY2;
    private int viewWidth;
    private int viewHeight;
    private GraphicsMediator chartMediatorHolder;
    private EditHandler chartMediatorView;
    private int pane1ScrollX;
    private int pane1ScrollY;
    private int pane2ScrollX;
    private int pane2ScrollY;
    private int pane3ScrollX;
    private int pane3ScrollY;
    private int pane4ScrollX;
    private int pane4ScrollY;
    int viewFlags;
    private int lastTouchAction;
    private long lastPostTime;
    private VChart activeChart;

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            MainApp app = MainApp.getInstance();
            if (app == null || app.willDispose()) return;
            ThreadWorker w = worker;
            if (w != null) {
                w.getHandler().obtainMessage(12345,
                        Boolean.TRUE).sendToTarget();
            }
        }

    };

    private int layoutMode;
    private Paint paint;
    private Rect pane1Clip;
    private Rect pane2Clip;
    private Rect pane3Clip;
    private Rect pane4Clip;
    private Rect pane1Source;
    private Rect pane2Source;
    private Rect pane3Source;
    private Rect pane4Source;
    private Point touchPoint;
    private int touchSlop;
    private Runnable layoutRunnable;
    public Drawable selectionHandle;
    public Drawable selectionHandleStart;
    public Drawable selectionHandleEnd;
    private Drawable paneBackground;
    private ThreadWorker worker;
    private int[] cellSpanBuffer;
    private SpreadsheetBook model;
    private Worksheet activeSheet;
    private int mode;
    private SheetViewModel sheetViewModel;
    private CornerHeaderController headerCorner;
    private RowHeaderController rowHeader;
    private ColumnHeaderController columnHeader;
    private CellSelection cellSelection;
    private SheetRangeSelection rangeSelector;
    private SheetEventProcessor eventProcessor;
    private TraceManager auditingController;
    private SheetTabBar tabBar;
    private FreezePaneView freezePane;
    private GestureDetector gestureDetector;
    
    /**
     * Traces are removed only when the model merges across and an auditing manager exists, but the
     * selection vector is always written back, even when it is empty or nothing changed.
     */
    public void fixMergedSelection(){
    	Vector<BasicRange> v = getSelectVector();
    	int size = v.size();
    	if (model.mergeAcross() && auditingController != null){
    		for(int i=0; i<size; i++){
    			BasicRange range = v.elementAt(i);
    			int r = range.getStartRow();
    			int c = range.getStartColumn();
    			int rows = range.getEndRow() - r + 1;
    			int cols = range.getEndColumn() - c + 1;
    			// rows and cols are rebuilt from the range, so r+rows-1 and c+cols-1 are the
    			// range's own end row and end column.
    			auditingController.removeTracesWithin(r,c,(r+rows-1),(c+cols-1));
    			auditingController.removeTracesInRect(r,c,(r+rows-1),(c+cols-1));
    		}
    	}
    	setSelectVector(v);
    }

    /**
     * Picks one of four states. A shape is active, or this is a chart sheet. Or a formula is being
     * picked on another sheet or view. Or it is plain cell selection. The corner header then takes
     * whichever selection mode was set last.
     */
    public void updateSelectionState() {
        if (!((SheetShapeModel) activeSheet.getShapeModel()).isShapeActive()) {
            if (activeSheet.getSheetChartFlag()) {
                if (getSsMainControl().isFormulaSelect()) {
                    shapeView.setDrawBorder(false);
                } else {
                    shapeView.setDrawBorder(true);
                }
                cellSelection.setSelectionMode(4);
                rowHeader.setActive(false);
                columnHeader.setActive(false);
                this.headerCorner.setActive(false);
                setCellEditActive(false);
                getSsMainControl().setSum("");
                EditorController chartMediator = getChartMediator();
                // Non-zero means a deselect event is fired to the shape manager once the chart
                // branches are done.
                int deselectShapes;
                if (chartMediator != null && chartMediator instanceof ChartController) {
                    ((ChartObjectModel) chartMediator.getModel()).refresh();
                    ShapeObject[] selectedObjects = chartMediator.getSelectedObjects();
                    if (!chartMediator.getView().isEditing() && selectedObjects == null) {
                        deselectShapes = 1;
                    } else {
                        chartMediator.synchronizeState(selectedObjects);
                        deselectShapes = 0;
                    }
                    if (selectedObjects != null && selectedObjects.length == 1
                            && selectedObjects[0].getObjectType() == 3
                            && selectedObjects[0].getDataByPointer() instanceof ApplicationChart) {
                        ApplicationChart chartData = (ApplicationChart) selectedObjects[0].getDataByPointer();
                        int selectItem = chartData.getVChart().getSelectItem();
                        // The chart object itself counts as selected only when no item inside it
                        // is picked (negative, but not -2) and the chart is not already flagged
                        // selected.
                        if (selectItem < 0 && selectItem != -2 && !chartData.isSelected()) {
                            chartMediator.setObjectSelected(true);
                        } else {
                            chartMediator.setObjectSelected(false);
                        }
                    }
                    // With no selection on the mediator, the active chart's own selection still
                    // prevents the deselect event.
                    if (selectedObjects == null) {
                        VChart chart = this.activeChart;
                        if (chart != null) {
                            ShapeObject[] chartObjects = chart.getChartMediator().getSelectedObjects();
                            if (chartObjects != null) {
                                this.activeChart.getChartMediator().synchronizeState(chartObjects);
                                deselectShapes = 0;
                            }
                        }
                    }
                    // This runs after synchronizeState, so a locked selection keeps the objects
                    // that were just synchronized.
                    if (!SelectionFlags.isSelectionLocked()) {
                        chartMediator.deSelectAll();
                    }
                } else if (activeSheet.getSheetChartFlag()) {
                    VChart chart = this.activeChart;
                    if (chart != null && chart.getSelectItem() < 0) {
                        deselectShapes = 0;
                    } else {
                        deselectShapes = 1;
                    }
                } else {
                    deselectShapes = 1;
                }
                if (deselectShapes != 0) {
                    GraphicsEvent event = new GraphicsEvent(shapeMediator);
                    event.setDeselect(true);
                    MainApp.getInstance().getMainControl().getAutoShapeManager().fireEvent(new int[]{32}, event);
                }
                // The shared protection flag is refreshed only on the chart-sheet path.
                ProtectionState.sheetProtected = activeSheet.isProtected() ? 1 : 0;
            } else if (getSsMainControl().isFormulaSelect() && (getSsMainControl().getEditSheetID() != activeSheet.getID()
                    || getSsMainControl().getEditViewID() != getActiveSheetViewID())) {
                cellSelection.setSelectionMode(-6);
                rowHeader.setActive(false);
                columnHeader.setActive(false);
                this.headerCorner.setActive(false);
                setCellEditActive(false);
                if (!isEditing()) {
                    syncActiveCell();
                }
            } else {
                if (getSsMainControl().isFormulaSelect()) {
                    shapeView.setDrawBorder(false);
                } else {
                    shapeView.setDrawBorder(true);
                }
                cellSelection.setSelectionMode(-5);
                cellSelection.setSelectionMode(1);
                rowHeader.setActive(true);
                columnHeader.setActive(true);
                this.headerCorner.setActive(true);
                setCellEditActive(false);
                BasicRange[] ranges = sheetViewModel.getRanges();
                // While a formula is being picked, the selector keeps its current ranges instead
                // of taking the view model's.
                if (!getSsMainControl().isFormulaSelect()) {
                    rangeSelector.setRanges(ranges);
                }
                if (getSsMainControl().getQuickFunctionType() != 0) {
                    getSsMainControl().calculateRange(getSelectVector(), activeSheet);
                }
                requestFocus();
                if (!isEditing()) {
                    syncActiveCell();
                }
            }
            if (MainApp.getInstance().getMainControl().formulaBar != null) {
                MainApp.getInstance().getMainControl().formulaBar.refreshBarStatus(2);
            }
            // In every non-shape path the mediator's object flag ends up cleared.
            shapeMediator.setObjectSelected(false);
        } else {
            ShapeObject[] selectedObjects = shapeMediator.getSelectedObjects();
            if (getSsMainControl().isFormulaSelect()) {
                shapeView.setDrawBorder(false);
                refreshFormulaSelection();
                requestFocus();
            } else {
                shapeView.setDrawBorder(true);
                if (selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0].getObjectType() == 3
                        && !shapeMediator.isObjectSelect()) {
                    shapeView.setChartEdit(true);
                }
                shapeMediator.synchronizeState(selectedObjects);
                shapeView.requestFocus();
            }
            cellSelection.setSelectionMode(-6);
            rowHeader.setActive(false);
            columnHeader.setActive(false);
            this.headerCorner.setActive(false);
            setCellEditActive(false);
            BasicRange[] ranges = sheetViewModel.getRanges();
            if (!getSsMainControl().isFormulaSelect()) {
                rangeSelector.setRanges(ranges);
            }
            rangeSelector.update();
            if (selectedObjects != null && selectedObjects.length == 1 && selectedObjects[0].getObjectType() == 3
                    && selectedObjects[0].getDataByPointer() instanceof ApplicationChart) {
                ApplicationChart chartData = (ApplicationChart) selectedObjects[0].getDataByPointer();
                int selectItem = chartData.getVChart().getSelectItem();
                if (selectItem < 0 && selectItem != -2 && !chartData.isSelected()) {
                    shapeMediator.setObjectSelected(true);
                } else {
                    shapeMediator.setObjectSelected(false);
                }
            }
        }
        CornerHeaderController corner = this.headerCorner;
        if (corner != null) {
            corner.setSelectionMode(cellSelection.getSelectionMode());
        }
    }

    public void addRangeChangeListener(RangeChangeListener listener) {
        rangeSelector.addRangeChangeListener(listener);
    }

    /**
     * Renders the cells under a view-pixel rectangle into a bitmap. It then draws the shapes over
     * them and returns the shape view's draw-object flag. Any exception is printed and reported as
     * false.
     */
    public boolean drawRangeToBitmap(Bitmap subBmp, Rect range, Color bkColor, boolean headerFlag){
        try {
            int sr = getRowAtY(range.top);
            int sc = getColumnAtX(range.left);
            int er = getRowAtY(range.bottom);
            int ec = getColumnAtX(range.right);
            // The rectangle must map to real rows and columns on all four edges. The bitmap must
            // exist, must not be recycled, and must match the rectangle's size exactly.
            if (sr < 0 || sc < 0 || er < 0 || ec < 0 || range.right <= range.left ||
                    range.bottom <= range.top ||
                    subBmp == null || subBmp.isRecycled() ||
                    subBmp.getWidth() != range.width() || subBmp.getHeight() != range.height()) return false;
            LinkRangeValue rv = new LinkRangeValue(getActiveSheet().getID(), 
                    sr, sc, er, ec);
            rv.setHasHeader(headerFlag);
            rv.setBookName(getModel().getBookName());
            rv.setDisplay(true);
            rv.setHasGrid(true);
            Canvas canvas = new Canvas(subBmp);
            GraphicsContext gc = GraphicsContext.createGraphics(
                    getContext(), canvas, new Paint());
            if (gc != null) {
                //取选区第一行和第一列，从第0或1开始累加，算出y和x
                int x = range.left - (sc > 0 ? getColumnsWidthSum(0, sc-1) : 0);
                int y = range.top - (sr > 0 ? getScaledRowHeight(0, sr-1) : 0);
                int w = range.width() + x;
                // w and h grow by the same offset so the clip still covers the whole range after
                // translating by -x, -y.
                int h = range.height() + y;
                gc.saveCanvas();
                gc.translate(-x, -y);
                gc.clipRect(x, y, w, h);
                gc.setColor(bkColor);
                // The background is filled before the cells so that transparent cells show
                // bkColor.
                gc.fillRect(0, 0, w, h);
                RangeRenderUtil.paintRange(this.getModel(), 
                        gc, 0, 0, w, h, 
                        rv, true, getZoom(), getZoom(), 0);
                gc.restoreCanvas();
                // The second pass draws shapes in sheet pixels, so translating by -range.left and
                // -range.top maps range.left to bitmap column 0.
                gc.saveCanvas();
                gc.translate(-range.left, -range.top);
                gc.clipRect(range.left, range.top, range.right, range.bottom);
                GraphicsMediator m = MainApp.getInstance().getActiveMediator();
                chartMediatorHolder = m;
                EditHandler v = m.getView();
                chartMediatorView = v;
                ((SheetShapeView)v).setDrawObject(false);
                ((GraphicsEditView)v).draw(canvas);
                if (getActiveSheet().isChartSheet()) {
                    draw(canvas);
                }
                gc.restoreCanvas();
                gc.dispose();
            }
            // The flag was set false before draw(), so true here means the shape view set it again
            // while drawing.
            return ((SheetShapeView)chartMediatorView).isDrawObject();
        } catch (Exception e) {
          e.printStackTrace();
        }
        return false;
    }
    
    public int getRowEnd(int viewId) {
        return 0;
    }
    
    /**
     * Adds the delta to the scroll position, clamped by the event processor. Returns true only
     * when the clamped position moved. The repaint posts and callbacks below are sent even when it
     * did not move.
     */
    public boolean scrollViewBy(int scrollx, int scrolly) {
        // Restarting the 200 ms delay means refreshTask fires only once scrolling has paused for
        // that long.
        removeCallbacks(refreshTask);
        postDelayed(refreshTask, 200);
        boolean xChanged = false;
        boolean yChanged = false;
        boolean changed = true;
        // Uses the same monitor as drawPaneSnapshots.
        synchronized (this) {
            int oldx = dragStartX2;
            int oldy = dragStartY2;
            dragStartX2 += scrollx;
            dragStartX2 = eventProcessor.getScrollableDeltaX(dragStartX2);
            dragStartY2 += scrolly;
            dragStartY2 = eventProcessor.getScrollableDeltaY(dragStartY2);
            xChanged = (dragStartX2 != oldx);
            yChanged = (dragStartY2 != oldy);
        }
        Handler h = worker.getHandler();
        // Drops every queued message 12345, including one sent by refreshTask, so at most one
        // stays pending.
        h.removeMessages(12345);
        long t = SystemClock.uptimeMillis() - lastPostTime;
        // Less than 50 ms after lastPostTime, the message is delayed by 50 ms instead of being
        // sent at once.
        if(t >= 50){
           h.sendEmptyMessage(12345);
        }else{
            h.sendEmptyMessageDelayed(12345, 50);
        }
        // Reposting after removal leaves a single layoutRunnable in the queue however many scroll
        // steps arrive.
        removeCallbacks(layoutRunnable);
        post(layoutRunnable);
        MainApp.getInstance().getIsfKit().onViewScrolled();
        MainApp.getInstance().callBack(279, scrollx, scrolly);
        if (xChanged || yChanged) {
            changed = true;
        } else {
            changed = false;
        }
        return changed;
    }

    public void restoreViewState() {
        float[] s = computeFitZoom();
        setZoom(s[0]);
        scrollToCell(getActiveRegionViewID(), (int) s[1], (int) s[2]);
        // The top undo edit, when it is an SSStateEdit, gets the same truncated indices that were
        // just scrolled to.
        ECompoundEdit undo = (ECompoundEdit) UndoHelper.getCurrentUndoManager()
                .editToBeUndone();
        if (undo != null && undo instanceof SSStateEdit) {
            ((SSStateEdit) undo).setViewModelStart((int) s[1], (int) s[2]);
        }
    }

    public void onSheetChanged(Worksheet sheet) {
        if (mode == 0) {
            tabBar.insertSheetBefore(sheet);
        }
    }

    public boolean drawRangeWithBackground(Bitmap subBmp, Rect range, boolean isHeader){
       return drawRangeToBitmap(subBmp, range, Theme.highlightText, isHeader);
    }

    public Object getCellValue(int r, int c) {
        return activeSheet.getCellValue(r, c);
    }
    
    public void invalidateView() {
        requestRedraw(false);
    }

    public void postRangeUpdate(final float zoom, final RectF bounds) {
        // setZoomAndRefresh runs on the worker's handler thread, not on the caller's thread.
        worker.getHandler().post(new Runnable() {
            @Override
            public void run() {
              SheetView.this.setZoomAndRefresh(zoom, bounds);
            }
        });
    }

    public void setHighlightIds(int[] ids) {
        // The trace manager is created and registered as an auditing listener only once, on first
        // use.
        if (auditingController == null) {
            auditingController = new TraceManager(this);
            model.addAuditingListener(auditingController);
        }
        auditingController.addValidateAddress(ids);
        clearScrollPending();
    }

    public boolean drawRangeToCanvas(Canvas canvas, Rect range){
        try {
            int sr = getRowAtY(range.top);
            int sc = getColumnAtX(range.left);
            int er = getRowAtY(range.bottom);
            int ec = getColumnAtX(range.right);
            if (sr < 0 || sc < 0 || er < 0 || ec < 0 ||
                    range.right <= range.left || range.bottom <= range.top) return false;
            LinkRangeValue rv = new LinkRangeValue(
                    getActiveSheet().getID(), sr, sc, er, ec);
            rv.setHasHeader(false);
            rv.setBookName(getModel().getBookName());
            rv.setDisplay(true);
            rv.setHasGrid(true);
            GraphicsContext gc = GraphicsFactory.create(getContext(), canvas);
            if (gc != null) {
                //取选区第一行和第一列，从第0或1开始累加，算出y和x
                int x = range.left - (sc > 0 ? getColumnsWidthSum(0, sc-1) : 0);
                int y = range.top - (sr > 0 ? getScaledRowHeight(0, sr-1) : 0);
                int w = range.width() + x;
                int h = range.height() + y;
                gc.saveCanvas();
                gc.translate(-x, -y);
                gc.clipRect(x, y, w, h);
                gc.setColor(Theme.highlightText);
                gc.fillRect(0, 0, w, h);
                RangeRenderUtil.paintRange(this.getModel(), 
                        gc, 0, 0, w, h, 
                        rv, true, getZoom(), getZoom(), 0);
                gc.restoreCanvas();
                gc.saveCanvas();
                gc.translate(-range.left, -range.top);
                gc.clipRect(range.left, range.top, range.right, range.bottom);
                GraphicsMediator m = MainApp.getInstance().getActiveMediator();
                chartMediatorHolder = m;
                EditHandler v = m.getView();
                chartMediatorView = v;
                SheetShapeView csv = ((SheetShapeView)v);
                csv.setDrawObject(false);
                ((GraphicsEditView)v).setForPdf(true);
                ((GraphicsEditView)v).draw(canvas);
                if (getActiveSheet().isChartSheet()) {
                    draw(canvas);
                }
                gc.restoreCanvas();
                ((GraphicsEditView)v).setForPdf(false);
            }
            return ((SheetShapeView)chartMediatorView).isDrawObject();
        } catch (Exception e) {
          e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Returns the region's cached horizontal edge, computing it first when
     * the cache entry is still unset.
     */
    public int getCachedRegionRight(int viewId) {
        // Cache slot is chosen by parity: even view ids read slot 21 and odd ones slot 30, so
        // views of equal parity share a right edge. A negative entry means not yet computed.
        int p;
        if ((viewId & 1) == 0)
            p = 21;
        else
            p = 30;
        if (cellSpanBuffer[p] < 0)
            computeRegionRight(viewId, true);
        return cellSpanBuffer[p];
    }

    public void postInvalidateRegion(int left, int top, int right, int bottom) {
        postInvalidate(left, top, right, bottom);
    }

    public void scrollToActiveCell(float offset) {
        int viewId = getActiveRegionViewID();
        int top = getRegionTop(viewId);
        int left = getRegionLeft(viewId);
        int bottom = getRegionBottom(viewId);
        int right = getRegionRight(viewId);
        int x = getColumnX(getActiveColumn());
        // Centres the active column. Example: region left 0 and right 800 with the column at x
        // 1000 scroll right by 600.
        x -= (int)(left + (right - left) * 0.5f);
        int y = getRowY(getActiveRow());
        // offset is the fraction of region height where the active row should land. Example: top
        // 0, bottom 400, offset 0.25 and row y 500 scroll down by 400.
        y -= (int) (top + (bottom - top) * offset);
        scrollViewBy(x, y);
        invalidate();
    }

    /**
     * Returns the region's cached vertical edge, computing it first when
     * the cache entry is still unset.
     */
    public int getCachedRegionBottom(int viewId) {
        // Views 0 and 1 read slot 3 and all higher ids slot 12, so they share a bottom edge. A
        // negative entry means not yet computed.
        int p;
        if (viewId < 2)
            p = 3;
        else
            p = 12;
        if (cellSpanBuffer[p] < 0)
            computeRegionBottom(viewId, true);
        return cellSpanBuffer[p];
    }

    public void requestRedraw(boolean immediately) {
        // The flag is sticky: true sets it, false never clears it here.
        isTouchHandled = isTouchHandled || immediately;
        postInvalidate();
    }

    public void setChartAreaMode(boolean editMode) {
        allowEdit = editMode;
        // Entering edit mode clears the chart data area. Leaving it resets the range selector.
        if (editMode) setChartDataArea(null);
        else rangeSelector.resetSelection();
    }

    public void drawPaneSnapshots(Canvas canvas) {
        synchronized (this) {
            if (pane1Visible) {
                canvas.save();
                canvas.clipRect(pane1Clip);
                // The background fills the whole pane first, so any part the shifted bitmap no
                // longer covers is not left stale.
                paneBackground.draw(canvas);
                Rect rect = pane1Clip;
                // The snapshot bitmap is shifted by how far the pane has scrolled since it was
                // captured, so it follows the scroll without re-rendering. Example: snapshot at
                // scroll x 100 and scroll now 130 draw it 30 px further left.
                canvas.translate(rect.left - (pane1ScrollX - pane1SnapshotX), rect.top - (pane1ScrollY - pane1SnapshotY));
                canvas.clipRect(0, 0, pane1Source.width(), pane1Source.height());
                drawBitmapRegion(canvas, snapshotBitmap, pane1Source, pane1DrawX, pane1DrawY);
                canvas.restore();
            }
            if (pane2Visible) {
                canvas.save();
                canvas.clipRect(pane2Clip);
                paneBackground.draw(canvas);
                Rect rect = pane2Clip;
                canvas.translate(rect.left - (pane2ScrollX - pane2SnapshotX), rect.top - (pane2ScrollY - pane2SnapshotY));
                canvas.clipRect(0, 0, pane2Source.width(), pane2Source.height());
                drawBitmapRegion(canvas, snapshotBitmap, pane2Source, pane2DrawX, pane2DrawY);
                canvas.restore();
            }
            if (pane3Visible) {
                canvas.save();
                canvas.clipRect(this.pane3Clip);
                paneBackground.draw(canvas);
                Rect rect = this.pane3Clip;
                canvas.translate(rect.left - (pane3ScrollX - pane3SnapshotX), rect.top - (pane3ScrollY - pane3SnapshotY));
                canvas.clipRect(0, 0, pane3Source.width(), pane3Source.height());
                drawBitmapRegion(canvas, snapshotBitmap, pane3Source, pane3DrawX, pane3DrawY);
                canvas.restore();
            }
            if (pane4Visible) {
                canvas.save();
                canvas.clipRect(this.pane4Clip);
                paneBackground.draw(canvas);
                Rect rect = this.pane4Clip;
                canvas.translate(rect.left - (pane4ScrollX - pane4SnapshotX), rect.top - (pane4ScrollY - pane4SnapshotY));
                canvas.clipRect(0, 0, pane4Source.width(), pane4Source.height());
                drawBitmapRegion(canvas, snapshotBitmap, pane4Source, pane4DrawX, pane4DrawY);
                canvas.restore();
            }
        }
    }

    public int getRegionRight(int viewId) {
        return computeRegionRight(viewId, true);
    }

    /**
     * Tells whether one of the two numbers has at least four digits and
     * more digits than the other.
     */
    public boolean hasMagnitudeGap(int first, int second) {
        // Each loop counts digits minus one. Zero, single-digit and negative inputs all count as
        // 0.
        int rest = first / 10;
        boolean result = false;
        int firstDigits = 0;
        for (; rest > 0; rest /= 10) {
            firstDigits++;
        }
        int restSecond = second / 10;
        int secondDigits = 0;
        for (; restSecond > 0; restSecond /= 10) {
            secondDigits++;
        }
        // Example: 1234 and 56 give counts 3 and 0, which is true. 1234 and 5678 give 3 and 3,
        // which is false because neither count is larger.
        return secondDigits >= 3 && secondDigits > firstDigits || firstDigits >= 3 && firstDigits > secondDigits ? true : result;
    }

    public void highlightChartAddress(String address) {
        if (rangeSelector != null) {
            AddressRange[] ranges = activeSheet.parseAddressForChart(address);
            // A null or empty parse adds nothing. Every parsed range is added with the flag true.
            if (ranges != null && ranges.length > 0) {
                for (int i = 0; i < ranges.length; i++) {
                    rangeSelector.addRange(ranges[i].startRow, ranges[i].startColumn,
                            ranges[i].endRow, ranges[i].endColumn, true);
                }
            }
        }
    }

    public void scrollSelectionIntoView(float offset) {
        GraphicsMediator mediator = this.shapeMediator;
        ShapeObject[] objects;
        if (mediator == null) {
            objects = null;
        } else {
            objects = mediator.getSelectedObjects();
        }
        // With a shape selected, only the first selected object is scrolled to, at half the width
        // and offset of the height.
        if (objects != null && objects[0] != null) {
            scrollToRect(0.5F, offset, objects[0].getX(), objects[0].getY(),
                    objects[0].getWidth(), objects[0].getHeight(), false);
            return;
        }
        int viewId = getActiveRegionViewID();
        int top = getRegionTop(viewId);
        int bottom = getRegionBottom(viewId);
        Rectangle bounds = getRegionBounds(viewId);
        float distance = getRowY(getActiveRow()) - bounds.y;
        // Scrolls only downward, and only when the active row lies more than 40% of the region
        // height below its top. Example: height 500 gives a limit of 200, so a row 350 px down
        // scrolls by 150.
        float limit = (bottom - top) * 0.4F;
        if (distance > limit) {
            scrollViewBy(0, (int) (distance - limit));
        }
    }
}
