package emo.ss.ctrl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Scroller;
import com.android.java.awt.Dimension;
import com.android.java.awt.Point;
import com.android.java.awt.image.w;
import doc.model.api.DocumentEvent;
import emo.ss.ctrl.SplitDivider;
import rowheader.ColumnHeaderController;
import emo.commonkit.ColorUtil;
import emo.commonkit.font.GraphicsContext;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.interfaces.ss.IndexedValueListener;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SheetActionListener;
import emo.interfaces.ss.SheetEventListener;
import emo.interfaces.ss.SheetTableListener;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.ScaleCacheSS;
import emo.main.Utils;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextChangeListener;
import emo.ss.beans.select.CellSelection;
import emo.ss.beans.select.SelectListener;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.list.TouchSelectionHandler;
import emo.ss.model.state.SelectionState;
import emo.ss.model.state.SheetViewModel;
import emo.ss.plugins.shape.SheetShapeView;
import emo.ss.view.render.SheetRenderer;

/**
 * View that draws a worksheet in up to four panes from one shared back bitmap, and serves numbered
 * commands through dispatch. Pane state is read under this object's monitor while drawing.
 */
public class SheetView extends AbsoluteLayout implements SheetTableListener, SheetActionListener, SelectListener, SheetEventListener,
          IndexedValueListener, w, AttributedObject, TextChangeListener, View.OnFocusChangeListener, View.OnTouchListener, View.OnKeyListener, Runnable, PivotCellProvider,
          View.OnHoverListener {
    private SheetViewModel sheetViewModel;
    private SheetRenderer renderer;
    private Worksheet currentSheet;
    private CellSelection selectionModel;
    private SheetLayout layout;
    private ColumnHeaderController columnHeader;
    private SheetTabBar tabBar;
    private SplitDivider splitDivider;

    private Scroller scroller;
    private TouchSelectionHandler listView;
    private GestureDetector gestureDetector;
    private SheetShapeView shapeView;

    private int dragStartX;
    private int dragStartX2;
    private int dragStartX3;
    private int dragDistance;
    private int dragStartY2;
    private int dragStartY3;
    private boolean allowEdit;
    private int downX;
    private int downY;
    private int anchorRow;
    private int anchorCol;

    private Point lastTouchPoint;
    private boolean isTouchHandled;
    private boolean needsRedraw;
    private Bitmap backBitmap2;
    private int pendingDx;
    private int pendingColOffset;
    private int computedDx;
    private int computedDy;
    private int cachedRowCount;
    private int cachedRowOffset;
    private int cachedRenderX;
    private int cachedRenderY;
    private int cachedRenderWidth;
    private int cachedRenderHeight;
    private int cachedSplitRow;
    private int cachedSplitColumn;
    private int frozenColumnsWidth;
    private int chartOffset;
    private int frozenColumnScrollX;
    private int frozenRowScrollY;
    private int cornerScrollX;
    private int cornerScrollY;
    private int bottomCornerScrollY;
    private int bottomCornerScrollX;
    private int minRow;
    private int minCol;
    private int bottomLeftX;
    private int bottomTopY;
    private int cachedMarkWidth;
    private int cachedHeight;
    private int cellTopX;
    private Rect cellBounds;
    private Rect clipRect;
    private Rect clipRect2;
    private Rect cellRect;
    private Rect cellRect2;
    private Rect cellRect3;
    private Rect bottomLeftQuadrant;
    private Rect bottomPaneRect;
    private Paint paint;
    private Drawable backgroundDrawable;
    private int activeColumnIndex;
    private boolean hasTopLeftRegion;
    private boolean hasTopRightRegion;
    private boolean cornerPaneVisible;
    private boolean bottomPaneVisible;
    private int leftPaneStartColumn;
    private int leftPaneEndColumn;
    private int cornerStartRow;
    private int cornerStartColumn;
    private int bottomStartRow;
    private int bottomStartColumn;
    private ScaleCacheSS scaleCache;
    int cursorIndex;
    public boolean isDataLoaded = false;

    private final boolean readOnly;
    public Drawable arrowLeft;
    public Drawable arrowRight;
    public Drawable arrowUp;
    public Drawable arrowDown;

    private Dimension viewSize;

    // Generic command entry point: the command id selects the operation to run.
    @Override
    public Object dispatch(int command, Object arg) {
        Boolean yes = true;
        Boolean no = false;
        boolean flag = true;
        switch(command) {
            case 1:
                this.rebuildLayout();
                break;
            case 2:
                this.onSheetChanged((Worksheet)arg);
                break;
            case 3:
                this.finishEditing();
                break;
            case 4:
                this.changeShapeSelection((Boolean)arg);
                break;
            case 5:
                this.setRowIndex((Integer)arg);
                break;
            case 6:
            case 28:
            case 38:
            case 47:
            default:
                break;
            case 7:
                Object[] hitArgs = (Object[])arg;
                // arg must be an Object[] of at least three entries, with the first two non-null
                // Integers. The third entry is read only for null or non-null; non-null sets the
                // flag to true whatever its value.
                return !this.hitTestSelection((Integer)hitArgs[0], (Integer)hitArgs[1], hitArgs[2] == null ? false : flag) ? no : yes;
            case 8:
                return ColorUtil.valueOf(this.getActiveColumn());
            case 9:
                return ColorUtil.valueOf(this.getActiveRegionViewID());
            case 10:
                return ColorUtil.valueOf(this.getActiveRow());
            case 11:
                return this.getActiveSheet();
            case 12:
                return ColorUtil.valueOf(this.getActiveSheetViewID());
            case 13:
                return this.getCellEditor();
            case 14:
                return ColorUtil.valueOf(this.getColumnOffset((Integer)arg));
            case 15:
                return ColorUtil.valueOf(this.getRowOffset((Integer)arg));
            case 16:
                return this.getChartMediator();
            case 17:
                return this.getEquUndoManger();
            case 18:
                this.getFreezeDivider().refresh();
                break;
            case 19:
                this.getHSplitDivider().refresh();
                break;
            case 20:
                return this.getIVChart();
            case 21:
                return this.getMediator();
            case 22:
                return this.getMediatorComponent();
            case 23:
                return this.getModel();
            case 24:
                return this.getPreSheetID();
            case 25:
                return this.getSelectBorder();
            case 26:
                return this.getSheetChart();
            case 27:
                return this.getSheetTabBar();
            case 29:
                return this.getTextUndoManger();
            case 30:
                return this.getPaneBounds((Integer)arg);
            case 31:
                return ColorUtil.valueOf(this.getSheetFocusColumn((Integer)arg));
            case 32:
                return ColorUtil.valueOf(this.getSheetFocusRow((Integer)arg));
            case 33:
                return this.getZoom();
            case 34:
                this.clearUndoHistory();
                break;
            case 35:
                this.installUndoManager((SimpleTextView)arg);
                break;
            case 36:
                return !this.isEditing() ? no : yes;
            case 37:
                return !this.isRightToLeft() ? no : yes;
            case 39:
                this.activateView();
                break;
            case 40:
                this.setActiveSheet((Integer)arg);
                break;
            case 41:
                this.setChartDataArea((BasicRange[])arg);
                break;
            case 42:
                Object[] selectArgs = (Object[])arg;
                this.selectRange((BasicRange)selectArgs[0], (Boolean)selectArgs[1]);
                break;
            case 43:
                this.resetViewState();
                break;
            case 44:
                this.cancelScroll();
                break;
            case 45:
                // A null arg restores the saved view state; any other arg must be a Float zoom
                // factor.
                if(arg == null) {
                    this.restoreViewState();
                } else {
                    this.setZoom((Float)arg);
                }
                break;
            case 46:
                return !this.stopEditing() ? no : yes;
            case 48:
                return this.computeFitZoom();
            case 49:
                this.setWorkbook((SimpleTextView)arg);
                break;
            case 50:
                return this.getTabBarHeight((Integer)arg);
            case 51:
                // arg must be an int[] with at least three entries, passed through in order.
                int[] cellArgs = (int[])arg;
                this.setActiveCell(cellArgs[0], cellArgs[1], cellArgs[2]);
                break;
            case 52:
                this.discardEdits();
                break;
            case 53:
                this.updateHandles();
                break;
            case 54:
                int[] rectArgs = (int[])arg;
                // The fourth entry is inverted: 0 passes true, any other value passes false.
                return this.computeCellRect(rectArgs[0], rectArgs[1], rectArgs[2], rectArgs[3] != 0 ? false : flag);
            case 55:
                return this.getSelectSheetsID();
            case 56:
                return this.getRowHeaderWidth();
            case 57:
                return this.getColumnHeaderHeight();
        }

        return null;
    }

    /**
     * Returns 0 when the pane is missing, so a missing pane reads the same as row 0. The pane
     * object is cast to SelectionState.
     */
    public int getSheetFocusRow(int paneId) {
        SelectionState state = (SelectionState)this.sheetViewModel.getPane(paneId);
        return state == null ? 0 : state.getFocusRow();
    }

    public int getSheetFocusColumn(int paneId) {
        SelectionState state = (SelectionState)this.sheetViewModel.getPane(paneId);
        return state == null ? 0 : state.getFocusColumn();
    }

    @Override
    public void changedUpdate(DocumentEvent event) {
        this.refreshSelection();
    }

    /**
     * minRow and minCol hold the last scroller position already applied, so each frame scrolls
     * only by the difference. For example, last 100 and current 130 scrolls the content by 30. If
     * scrollContentBy returns false, the fling is force-finished. A frame with no movement keeps
     * the fling running without invalidating.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if(this.scroller != null) {
            if(!this.scroller.isFinished()) {
                this.scroller.computeScrollOffset();
                int currX = this.scroller.getCurrX();
                int currY = this.scroller.getCurrY();
                boolean keepScrolling;
                if(currX == this.minRow && currY == this.minCol) {
                    keepScrolling = true;
                } else {
                    keepScrolling = this.scrollContentBy(currX - this.minRow, currY - this.minCol);
                    this.invalidate();
                    this.minRow = currX;
                    this.minCol = currY;
                }

                if(!keepScrolling) {
                    this.scroller.forceFinished(true);
                }
            }

        }
    }

    public void enableTouch() {
        this.enableInteraction(true);
    }

    /**
     * 1 returns the total row height, 0 the total column width, and any other value returns -1.
     */
    public int getViewTotalSize(int orientation) {
        if(orientation == 1) {
            return this.currentSheet.getViewTotalRowHeight();
        } else {
            return orientation == 0?this.currentSheet.getViewTotalColumnWidth():-1;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Night mode is applied to the canvas before either drawing path runs.
        Utils.setNightModeCanvas(this.getContext(), canvas, 0);
        try {
            ScaleCacheSS cache = this.scaleCache;
            // With a scale cache present, only the cached image and its temporary overlay are
            // drawn. Live panes, overlays, child views and arrows are all skipped until the cache
            // is gone.
            if(cache != null) {
                canvas.save();
                cache.drawCacheToCanvas(canvas, cache.getCacheScale());
                canvas.restore();
                cache.drawTemp(canvas, cache.getCacheScale());
                return;
            }

            GraphicsContext graphics = GraphicsContext.createGraphics(this.getContext(), canvas, this.paint);
            synchronized(this) {
                // Scroll amounts not yet baked into the back bitmap; every pane shifts by these
                // when drawn.
                int offsetX = this.pendingDx + this.computedDx;
                int offsetY = this.pendingColOffset + this.computedDy;
                // Scroll offsets used for each of the four panes (0 to 3).
                int pane3OffsetX;
                int pane1OffsetY;
                int pane2OffsetX;
                int pane0OffsetX;
                int pane0OffsetY;
                boolean drawn;
                // If a draw is already in progress or beginPaint refuses, no cell layer or overlay
                // is painted. All pane offsets then fall back to the full offset so later code
                // sees defined values, and child views are still drawn.
                if(!this.isDrawing() && this.renderer.beginPaint(graphics)) {
                    // A fresh render already includes the current scroll, so the pending offsets
                    // are cleared together with it. Clearing them without re-rendering would make
                    // the panes jump back.
                    if(!this.needsRedraw) {
                        this.initBuffers();
                        this.renderInBackground(true);
                        this.saveState();
                        this.pendingDx = 0;
                        this.pendingColOffset = 0;
                        this.computedDx = 0;
                        this.computedDy = 0;
                        offsetX = 0 + 0;
                        offsetY = 0 + 0;
                    } else if(this.sheetViewModel.getExtentX() != this.frozenColumnsWidth || this.sheetViewModel.getExtentY() != this.chartOffset) {
                        this.updateFrozenRects();
                    }

                    this.isTouchHandled = false;
                    // Frozen panes do not scroll along their frozen axis. This pane gets X offset
                    // 0 when the corner pane is shown, and Y offset 0 when the bottom pane is
                    // shown.
                    if(this.hasTopLeftRegion) {
                        if(this.cornerPaneVisible) {
                            pane0OffsetX = 0;
                        } else {
                            pane0OffsetX = offsetX;
                        }

                        if(this.bottomPaneVisible) {
                            pane0OffsetY = 0;
                        } else {
                            pane0OffsetY = offsetY;
                        }

                        // Each pane follows the same order. First clip to its screen rect and
                        // paint the background over the whole pane. Then move to the pane origin
                        // and clip to the size of its source area. Finally shift by the scroll
                        // offset and copy from the shared bitmap. Swapping the clip and translate
                        // steps would leave part of the pane without background.
                        canvas.save();
                        canvas.clipRect(this.cellRect);
                        this.backgroundDrawable.draw(canvas);
                        Rect pane = this.cellRect;
                        // The translate takes the render origin minus the pane's scroll. For
                        // example, left 40, cachedRenderX 200 and frozenColumnScrollX 150 give 40
                        // - (200 - 150) = -10.
                        canvas.translate(pane.left - (this.cachedRenderX - this.frozenColumnScrollX), pane.top - (this.cachedRenderY - this.dragStartY2));
                        canvas.clipRect(0, 0, this.cellRect3.width(), this.cellRect3.height());
                        canvas.translate(-pane0OffsetX, -pane0OffsetY);
                        drawWrappedBitmap(canvas, this.backBitmap2, this.cellRect3, this.downX, this.downY);
                        canvas.restore();
                    } else {
                        pane0OffsetX = offsetX;
                        pane0OffsetY = offsetY;
                    }

                    // This pane always scrolls horizontally. It is fixed vertically only while the
                    // bottom pane is shown.
                    if(this.cornerPaneVisible) {
                        if(this.bottomPaneVisible) {
                            pane1OffsetY = 0;
                        } else {
                            pane1OffsetY = offsetY;
                        }

                        canvas.save();
                        canvas.clipRect(this.clipRect);
                        this.backgroundDrawable.draw(canvas);
                        Rect pane = this.clipRect;
                        canvas.translate(pane.left - (this.cachedRenderWidth - this.cellTopX), pane.top - (this.cachedRenderHeight - this.frozenRowScrollY));
                        canvas.clipRect(0, 0, this.cellBounds.width(), this.cellBounds.height());
                        canvas.translate(-offsetX, -pane1OffsetY);
                        drawWrappedBitmap(canvas, this.backBitmap2, this.cellBounds, this.leftPaneStartColumn, this.leftPaneEndColumn);
                        canvas.restore();
                    } else {
                        pane1OffsetY = offsetY;
                    }

                    // This pane always scrolls vertically. It is fixed horizontally only while the
                    // corner pane is shown.
                    if(this.bottomPaneVisible) {
                        if(this.cornerPaneVisible) {
                            pane2OffsetX = 0;
                        } else {
                            pane2OffsetX = offsetX;
                        }

                        canvas.save();
                        canvas.clipRect(this.cellRect2);
                        this.backgroundDrawable.draw(canvas);
                        Rect pane = this.cellRect2;
                        canvas.translate(pane.left - (this.cachedSplitRow - this.cornerScrollX), pane.top - (this.cachedSplitColumn - this.cornerScrollY));
                        canvas.clipRect(0, 0, this.bottomLeftQuadrant.width(), this.bottomLeftQuadrant.height());
                        canvas.translate(-pane2OffsetX, -offsetY);
                        drawWrappedBitmap(canvas, this.backBitmap2, this.bottomLeftQuadrant, this.cornerStartRow, this.cornerStartColumn);
                        canvas.restore();
                    } else {
                        pane2OffsetX = offsetX;
                    }

                    // This pane scrolls on both axes with the full offset.
                    if(this.hasTopRightRegion) {
                        canvas.save();
                        canvas.clipRect(this.bottomPaneRect);
                        this.backgroundDrawable.draw(canvas);
                        Rect pane = this.bottomPaneRect;
                        canvas.translate(pane.left - (this.bottomLeftX - this.bottomCornerScrollY), pane.top - (this.bottomTopY - this.bottomCornerScrollX));
                        canvas.clipRect(0, 0, this.clipRect2.width(), this.clipRect2.height());
                        canvas.translate(-offsetX, -offsetY);
                        drawWrappedBitmap(canvas, this.backBitmap2, this.clipRect2, this.bottomStartRow, this.bottomStartColumn);
                        canvas.restore();
                    }

                    pane3OffsetX = offsetX;
                    drawn = true;
                } else {
                    pane0OffsetX = offsetX;
                    pane2OffsetX = pane0OffsetX;
                    pane3OffsetX = pane2OffsetX;
                    pane0OffsetY = offsetY;
                    pane1OffsetY = pane0OffsetY;
                    drawn = false;
                }

                // When not editing, cells and selection layers are painted before the child views,
                // so children appear on top. While editing, the same layers are painted after the
                // children instead, so they cover them.
                boolean editing = this.isEditing();
                if(drawn && !editing) {
                    this.renderer.paint(graphics, graphics.getClipBounds(), this.pendingDx, this.pendingColOffset);
                    if(this.hasTopLeftRegion) {
                        // The last argument is the pane index (0 to 3). It must match the rect,
                        // origin and offsets passed with it.
                        this.drawSelectionLayer(graphics, this.cellRect, this.cachedRenderX, this.cachedRenderY, pane0OffsetX, pane0OffsetY, 0);
                    }

                    if(this.cornerPaneVisible) {
                        this.drawSelectionLayer(graphics, this.clipRect, this.cachedRenderWidth, this.cachedRenderHeight, offsetX, pane1OffsetY, 1);
                    }

                    if(this.bottomPaneVisible) {
                        this.drawSelectionLayer(graphics, this.cellRect2, this.cachedSplitRow, this.cachedSplitColumn, pane2OffsetX, offsetY, 2);
                    }

                    if(this.hasTopRightRegion) {
                        this.drawSelectionLayer(graphics, this.bottomPaneRect, this.bottomLeftX, this.bottomTopY, pane3OffsetX, offsetY, 3);
                    }
                }

                // One-shot notice after loading. It fires on the first dispatchDraw that reaches
                // this point, even if beginPaint refused.
                if(this.isDataLoaded) {
                    this.isDataLoaded = false;
                    MainApp.getInstance().getIsfKit().onSheetDrawn();
                }

                super.dispatchDraw(canvas);
                if(drawn) {
                    if(editing) {
                        this.renderer.paint(graphics, graphics.getClipBounds(), this.pendingDx, this.pendingColOffset);
                        if(this.hasTopLeftRegion) {
                            this.drawSelectionLayer(graphics, this.cellRect, this.cachedRenderX, this.cachedRenderY, pane0OffsetX, pane0OffsetY, 0);
                        }

                        if(this.cornerPaneVisible) {
                            this.drawSelectionLayer(graphics, this.clipRect, this.cachedRenderWidth, this.cachedRenderHeight, offsetX, pane1OffsetY, 1);
                        }

                        if(this.bottomPaneVisible) {
                            this.drawSelectionLayer(graphics, this.cellRect2, this.cachedSplitRow, this.cachedSplitColumn, pane2OffsetX, offsetY, 2);
                        }

                        if(this.hasTopRightRegion) {
                            this.drawSelectionLayer(graphics, this.bottomPaneRect, this.bottomLeftX, this.bottomTopY, pane3OffsetX, offsetY, 3);
                        }
                    }

                    // Drawn after the selection layers and before the handle overlay.
                    this.drawLayerBackground(graphics);
                    int mode = this.selectionModel.getMode();
                    // The handle overlay appears only when editing is not allowed, the mode is 1
                    // to 6, and at least one range is selected. Only the first range is used.
                    if(!this.allowEdit && mode >= 1 && mode <= 6) {
                        BasicRange[] ranges = this.selectionModel.getSelectedRanges();
                        if(ranges != null && ranges.length > 0) {
                            BasicRange range = ranges[0];
                            // Modes 5 and 6 anchor the overlay at a range corner. Modes 2 and 4
                            // anchor it at a column edge. The remaining modes anchor it at a row
                            // edge.
                            if(mode != 5 && mode != 6) {
                                int region;
                                int paneX;
                                int paneY;
                                Rect paneRect;
                                if(mode != 2 && mode != 4) {
                                    // edgeCrossed returning 0 selects the start row; any other
                                    // value selects the end row.
                                    int edge = this.selectionModel.edgeCrossed(range);
                                    int rowHeaderWidth;
                                    // Without a view model the header is assumed to be present.
                                    if(this.getSheetViewModel() != null ? this.getSheetViewModel().hasHeader() : true) {
                                        rowHeaderWidth = this.getRowHeaderWidth();
                                    } else {
                                        rowHeaderWidth = 0;
                                    }
                                    // Horizontal middle of the cell area right of the row header.
                                    // For example, width 1000 and header 60 give 60 + 940 / 2 =
                                    // 530.
                                    int centerX = rowHeaderWidth + (this.getWidth() - rowHeaderWidth) / 2;
                                    int row;
                                    if(edge == 0) {
                                        row = range.getStartRow();
                                    } else {
                                        row = range.getEndRow();
                                    }
                                    // The pane is found at the screen point given by that middle x
                                    // and the y of the chosen row.
                                    region = SheetLayoutUtil.findRegion(this, false, centerX,
                                            this.getRowPosition(SheetLayoutUtil.findRegion(this, true, 0, row), row, true));

                                    // The region picks the pane rect, render origin and offsets.
                                    // The pane0 variables are reused to hold the chosen pane's
                                    // offsets. Region 0 or any other value keeps the top-left pane
                                    // and its earlier offsets.
                                    if(region == 1) {
                                        paneRect = this.clipRect;
                                        paneX = this.cachedRenderWidth;
                                        paneY = this.cachedRenderHeight;
                                        pane0OffsetX = offsetX;
                                        pane0OffsetY = pane1OffsetY;
                                    } else if(region == 2) {
                                        paneRect = this.cellRect2;
                                        paneX = this.cachedSplitRow;
                                        paneY = this.cachedSplitColumn;
                                        pane0OffsetX = pane2OffsetX;
                                        pane0OffsetY = offsetY;
                                    } else if(region == 3) {
                                        paneRect = this.bottomPaneRect;
                                        paneX = this.bottomLeftX;
                                        paneY = this.bottomTopY;
                                        pane0OffsetX = pane3OffsetX;
                                        pane0OffsetY = offsetY;
                                    } else {
                                        paneRect = this.cellRect;
                                        paneX = this.cachedRenderX;
                                        paneY = this.cachedRenderY;
                                    }
                                } else {
                                    int column;
                                    // getEdgeFlag returning 0 selects the start column; any other
                                    // value selects the end column.
                                    if(this.selectionModel.getEdgeFlag(range) == 0) {
                                        column = range.getStartColumn();
                                    } else {
                                        column = range.getEndColumn();
                                    }
                                    int columnX = this.getColumnPosition(SheetLayoutUtil.findRegion(this, true, column, 0), column, true);
                                    int columnHeaderHeight;
                                    if(this.getSheetViewModel() != null ? this.getSheetViewModel().hasHeader() : true) {
                                        columnHeaderHeight = this.getColumnHeaderHeight();
                                    } else {
                                        columnHeaderHeight = 0;
                                    }
                                    // Column-based modes use the column's x and the vertical
                                    // middle of the area below the column header.
                                    region = SheetLayoutUtil.findRegion(this, false, columnX,
                                            columnHeaderHeight + (this.getHeight() - columnHeaderHeight) / 2);

                                    if(region == 1) {
                                        paneRect = this.clipRect;
                                        paneX = this.cachedRenderWidth;
                                        paneY = this.cachedRenderHeight;
                                        pane0OffsetX = offsetX;
                                        pane0OffsetY = pane1OffsetY;
                                    } else if(region == 2) {
                                        paneRect = this.cellRect2;
                                        paneX = this.cachedSplitRow;
                                        paneY = this.cachedSplitColumn;
                                        pane0OffsetX = pane2OffsetX;
                                        pane0OffsetY = offsetY;
                                    } else if(region == 3) {
                                        paneRect = this.bottomPaneRect;
                                        paneX = this.bottomLeftX;
                                        paneY = this.bottomTopY;
                                        pane0OffsetX = pane3OffsetX;
                                        pane0OffsetY = offsetY;
                                    } else {
                                        paneRect = this.cellRect;
                                        paneX = this.cachedRenderX;
                                        paneY = this.cachedRenderY;
                                    }
                                }

                                this.drawOverlayLayer(graphics, paneRect, paneX, paneY, pane0OffsetX, pane0OffsetY, region);
                            } else {
                                // Corner 1 is start row / end column, 2 is end row / start column,
                                // and 3 is end row / end column. Every other value uses start row
                                // / start column.
                                int corner = this.selectionModel.classifyRange(range);
                                int row;
                                int column;
                                if(corner != 1) {
                                    if(corner != 2) {
                                        if(corner == 3) {
                                            row = range.getEndRow();
                                            column = range.getEndColumn();
                                        } else {
                                            row = range.getStartRow();
                                            column = range.getStartColumn();
                                        }
                                    } else {
                                        row = range.getEndRow();
                                        column = range.getStartColumn();
                                    }
                                } else {
                                    row = range.getStartRow();
                                    column = range.getEndColumn();
                                }

                                // Here the pane is found from the cell itself rather than from a
                                // screen point.
                                int region = SheetLayoutUtil.findRegion(this, true, column, row);
                                Rect paneRect;
                                int paneX;
                                int paneY;
                                if(region == 1) {
                                    paneRect = this.clipRect;
                                    paneX = this.cachedRenderWidth;
                                    paneY = this.cachedRenderHeight;
                                    pane0OffsetX = offsetX;
                                    pane0OffsetY = pane1OffsetY;
                                } else if(region == 2) {
                                    paneRect = this.cellRect2;
                                    paneX = this.cachedSplitRow;
                                    paneY = this.cachedSplitColumn;
                                    pane0OffsetX = pane2OffsetX;
                                    pane0OffsetY = offsetY;
                                } else if(region == 3) {
                                    paneRect = this.bottomPaneRect;
                                    paneX = this.bottomLeftX;
                                    paneY = this.bottomTopY;
                                    pane0OffsetX = pane3OffsetX;
                                    pane0OffsetY = offsetY;
                                } else {
                                    paneRect = this.cellRect;
                                    paneX = this.cachedRenderX;
                                    paneY = this.cachedRenderY;
                                }

                                this.drawOverlayLayer(graphics, paneRect, paneX, paneY, pane0OffsetX, pane0OffsetY, region);
                            }
                        }
                    }
                }

                // endPaint pairs with a beginPaint that succeeded; it is skipped when painting was
                // refused.
                if(drawn) {
                    this.renderer.endPaint(graphics);
                }
            }

            // Arrow drawing happens outside the lock and also when beginPaint refused. A negative
            // coordinate hides a pair, and so does a missing drawable.
            if(this.readOnly) {
                if(this.dragStartX2 >= 0 && this.dragStartX3 >= 0 && this.arrowUp != null && this.arrowDown != null) {
                    Drawable upArrow = this.arrowUp;
                    // Arrow sizes are read from the drawables' current bounds, so those bounds
                    // must be set to the intended size beforehand or the arrows collapse to
                    // nothing.
                    int upLeft = this.dragStartX2 - this.arrowUp.getBounds().width() / 2;
                    // The up arrow sits dragDistance above the point and is centred on it
                    // horizontally. For example, point (300, 400), a 20x30 arrow and distance 10
                    // give left 290 and top 400 - 30 - 10 = 360.
                    int upTop = this.dragStartX3 - this.arrowUp.getBounds().height() - this.dragDistance;
                    int upWidth = this.arrowUp.getBounds().width();
                    int upHeight = this.arrowUp.getBounds().height();
                    upArrow.setBounds(upLeft, upTop, upWidth + upLeft, upHeight + upTop);
                    this.arrowUp.draw(canvas);
                    Drawable downArrow = this.arrowDown;
                    int downLeft = this.dragStartX2 - this.arrowDown.getBounds().width() / 2;
                    // The down arrow starts dragDistance below the point.
                    int downTop = this.dragStartX3 + this.dragDistance;
                    int downWidth = this.arrowDown.getBounds().width();
                    int downHeight = this.arrowDown.getBounds().height();
                    downArrow.setBounds(downLeft, downTop, downWidth + downLeft, downHeight + downTop);
                    this.arrowDown.draw(canvas);
                }

                if(this.anchorRow >= 0 && this.anchorCol >= 0 && this.arrowLeft != null && this.arrowRight != null) {
                    Drawable leftArrow = this.arrowLeft;
                    // The left and right pair brackets (anchorRow, anchorCol) horizontally, each
                    // arrow dragDistance from the point and centred on it vertically.
                    int leftLeft = this.anchorRow - this.arrowLeft.getBounds().width() - this.dragDistance;
                    int leftTop = this.anchorCol - this.arrowLeft.getBounds().height() / 2;
                    int leftWidth = this.arrowLeft.getBounds().width();
                    int leftHeight = this.arrowLeft.getBounds().height();
                    leftArrow.setBounds(leftLeft, leftTop, leftWidth + leftLeft, leftHeight + leftTop);
                    this.arrowLeft.draw(canvas);
                    Drawable rightArrow = this.arrowRight;
                    int rightLeft = this.anchorRow + this.dragDistance;
                    int rightTop = this.anchorCol - this.arrowRight.getBounds().height() / 2;
                    int rightWidth = this.arrowRight.getBounds().width();
                    int rightHeight = this.arrowRight.getBounds().height();
                    rightArrow.setBounds(rightLeft, rightTop, rightWidth + rightLeft, rightHeight + rightTop);
                    this.arrowRight.draw(canvas);
                }
            }

            // Disposed only after the arrows are drawn; the scale-cache path returns before any
            // graphics are created.
            graphics.dispose();
        } catch (Exception e) {
           e.printStackTrace();
        }

    }
}
