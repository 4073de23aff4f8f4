package emo.ss.ctrl;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import app.render.ScreenScale;
import app.sheet.AuditingManager;
import sheet.freeze.FreezePaneView;
import rowheader.ColumnHeaderController;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.image.ImageObserver;
import com.syrotro.office.IYozoApplication;
import emo.commonkit.CommonUtil;
import emo.commonkit.font.GraphicsContext;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.interfaces.ss.IndexedValueListener;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SheetActionListener;
import emo.interfaces.ss.SheetEventListener;
import emo.interfaces.ss.SheetTableListener;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextChangeListener;
import emo.simpletext.model.TextUndoManager;
import emo.ss.beans.select.CellSelection;
import emo.ss.beans.select.SelectListener;
import emo.ss.beans.select.SheetRangeSelection;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.state.SelectionState;
import emo.ss.model.state.SheetViewModel;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.plugins.shape.ShapeView;
import emo.ss.plugins.shape.ShapeViewHost;
import emo.ss.view.render.SheetRenderer;
import java.util.Vector;

public class SheetView extends AbsoluteLayout implements SheetTableListener, SheetActionListener, SelectListener,
        SheetEventListener, IndexedValueListener, ImageObserver, AttributedObject, TextChangeListener, View.OnFocusChangeListener, View.OnTouchListener, View.OnKeyListener, Runnable, PivotCellProvider, View.OnHoverListener {

    private class MessageHandler extends Handler {
        MessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be an Integer, and arg1 and arg2 go to the scroll call unchanged.
            // Unknown codes throw.
            switch (msg.what) {
                case 1:
                    SheetView.this.scrollToCell(((Integer) msg.obj).intValue(), msg.arg1, msg.arg2);
                    return;
                case 2:
                    SheetView.this.scrollToCell2(((Integer) msg.obj).intValue(), msg.arg1, msg.arg2);
                    return;
                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

    private int topLeftEndRow;
    private int topLeftEndColumn;
    private int topLeftOffsetX;
    private boolean allowEdit;
    private int topLeftOffsetY;
    private int topRightScrollX;
    private int topRightScrollY;
    private int topRightStartRow;
    private int topRightStartColumn;
    private int topRightEndRow;
    private SheetRenderer renderer;
    private int topRightEndColumn;
    private int topRightOffsetX;
    private int topRightOffsetY;
    private Bitmap backBitmap;
    private int bottomLeftScrollX;
    private Canvas canvas;
    private int bottomLeftScrollY;
    private GraphicsContext fontCache;
    private int bottomLeftStartRow;
    private int bottomLeftStartColumn;
    private Bitmap backBitmap2;
    private int bottomLeftEndRow;
    private Canvas backCanvas;
    private int frozenColumnsWidth;
    private int bottomLeftEndColumn;
    private int chartOffset;
    private int bottomLeftOffsetX;
    private TextUndoManager undoManager2;
    private boolean hasTopLeftRegion;
    private int bottomLeftOffsetY;
    private boolean hasTopRightRegion;
    private int bottomRightScrollX;
    private boolean cornerPaneVisible;
    private int bottomRightScrollY;
    private boolean bottomPaneVisible;
    private int bottomRightStartRow;
    private int bottomRightStartColumn;
    private int bottomRightEndRow;
    private int bottomRightEndColumn;
    private int bottomRightOffsetX;
    private int bottomRightOffsetY;
    private ShapeView shapeView;
    private boolean needsRedraw;
    private boolean dirty2;
    private int savedScrollX;
    private int savedScrollY;
    private int savedScrollState;
    private int[] cellSizes;
    int cachedHeight;
    private int topLeftScrollX;
    private int topLeftScrollY;
    private int topLeftStartRow;
    private int cachedWidth;
    private int topLeftStartColumn;
    private int activeRowIndex;
    private int activeColumnIndex;
    private Rectangle activeRegionBounds;
    private Rect cellRect;
    private Rect clipRect;
    private Rect cellRect2;
    private Rect bottomPaneRect;
    private Rect cellRect3;
    private Rect cellBounds;
    private Rect bottomLeftQuadrant;
    private Rect clipRect2;
    private Point lastTouchPoint;
    private boolean enterKeyEvent;
    private IYozoApplication.AppScrollInterface scrollInterface;
    private Runnable layoutRunnable;
    private Runnable clearScrollRunnable;
    private SpreadsheetBook workBook;
    private int activeViewId;
    private Worksheet activeSheet;
    private SheetViewModel sheetViewModel;
    private ColumnHeaderController columnHeader;
    private CellSelection selectionModel;
    private SheetRangeSelection rangeSelector;
    private AuditingManager auditingController;
    private CellEditorHost cellEditorHost;
    private SheetTabBar tabBar;
    private FreezePaneView freezePaneView;

    private static int scaleByFour(int i) {
        return i * 4;
    }

    // Allocates the off-screen buffers and splits them into the four pane quadrants.
    private void initBuffers() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
        // The buffers are square, with a side 1.5 times the larger screen dimension and a floor of
        // 1024, so one allocation fits both orientations. A 1080 by 2340 display gives 2340 and a
        // side of 3510.
        int max = Math.max(Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels), 1024);
        int i = max + (max / 2);
        // Buffers only grow: smaller ones are recycled and replaced, larger ones are kept. Both
        // bitmaps are always replaced together, so backBitmap2 is set whenever backBitmap is.
        if (backBitmap != null && (backBitmap.getWidth() < i || backBitmap.getHeight() < i)) {
            backBitmap.recycle();
            backBitmap = Bitmap.createBitmap(i, i, Bitmap.Config.RGB_565);
            backBitmap2.recycle();
            backBitmap2 = Bitmap.createBitmap(i, i, Bitmap.Config.RGB_565);
        }
        if (backBitmap == null) {
            backBitmap = Bitmap.createBitmap(i, i, Bitmap.Config.RGB_565);
            backBitmap2 = Bitmap.createBitmap(i, i, Bitmap.Config.RGB_565);
        }
        // Existing canvases are rebound because the bitmaps above may have been replaced.
        if (canvas == null) {
            canvas = new Canvas(backBitmap);
            backCanvas = new Canvas(backBitmap2);
        } else {
            canvas.setBitmap(backBitmap);
            backCanvas.setBitmap(backBitmap2);
        }
        if (fontCache == null) {
            fontCache = GraphicsContext.createGraphics(getContext(), canvas, new Paint());
        }
        // This must run before the split below, which reads cellRect and the pane flags set here.
        updateFrozenRects();
        int i2 = (i - frozenColumnsWidth) / 2;
        int i3 = (i - chartOffset) / 2;
        // The four quadrants tile the square. Without the matching pane, the top-left quadrant
        // takes the full side and the quadrants beside or below it become empty.
        int width = hasTopRightRegion ? cellRect.width() : i;
        int height = cornerPaneVisible ? cellRect.height() : i;
        cellRect3.left = 0;
        cellRect3.top = 0;
        cellRect3.right = width;
        cellRect3.bottom = height;
        cellBounds.left = width;
        cellBounds.top = 0;
        cellBounds.right = i;
        cellBounds.bottom = height;
        bottomLeftQuadrant.left = 0;
        bottomLeftQuadrant.top = height;
        bottomLeftQuadrant.right = width;
        bottomLeftQuadrant.bottom = i;
        clipRect2.left = width;
        clipRect2.top = height;
        clipRect2.right = i;
        clipRect2.bottom = i;
        // Every per-pane scroll position and cell range is zeroed because the buffer contents no
        // longer match them. needsRedraw forces a full repaint.
        topLeftScrollX = 0;
        topLeftScrollY = 0;
        topLeftStartRow = 0;
        topLeftStartColumn = 0;
        topLeftEndRow = 0;
        topLeftEndColumn = 0;
        topLeftOffsetX = 0;
        topLeftOffsetY = 0;
        topRightScrollX = 0;
        topRightScrollY = 0;
        topRightStartRow = 0;
        topRightStartColumn = 0;
        topRightEndRow = 0;
        topRightEndColumn = 0;
        topRightOffsetX = 0;
        topRightOffsetY = 0;
        bottomLeftScrollX = 0;
        bottomLeftScrollY = 0;
        bottomLeftStartRow = 0;
        bottomLeftStartColumn = 0;
        bottomLeftEndRow = 0;
        bottomLeftEndColumn = 0;
        bottomLeftOffsetX = 0;
        bottomLeftOffsetY = 0;
        bottomRightScrollX = 0;
        bottomRightScrollY = 0;
        bottomRightStartRow = 0;
        bottomRightStartColumn = 0;
        bottomRightEndRow = 0;
        bottomRightEndColumn = 0;
        bottomRightOffsetX = 0;
        bottomRightOffsetY = 0;
        dirty2 = false;
        needsRedraw = true;
    }

    // Scrolls so that the selected range becomes visible; returns false when it already is.
    private boolean ensureSelectionVisible() {
        BasicRange range = selectionModel.getActiveRange();
        int activeRegionViewID = getActiveRegionViewID();
        int row = getRegionStartRow(activeRegionViewID);
        int viewEndRow = getRowEdge(activeRegionViewID);
        int column = getRegionStartColumn(activeRegionViewID);
        int viewEndColumn = getColumnEdge(activeRegionViewID);
        int startRow = range.getStartRow();
        int endRow = range.getEndRow();
        int startColumn = range.getStartColumn();
        int endColumn = range.getEndColumn();
        // Nothing is scrolled when the range lies inside the visible rows row..viewEndRow and
        // columns column..viewEndColumn.
        if (row <= startRow && viewEndRow >= endRow && column <= startColumn && viewEndColumn >= endColumn) {
            return false;
        }
        // A range at least as tall as the view cannot fit. If the view starts above the range, the
        // target becomes the last row of a view starting at startRow: visible 10..30 with range
        // 40..80 gives 40 + 20 - 1 = 59. Otherwise the current start row is kept.
        if (endRow - startRow >= viewEndRow - row) {
            if (row < startRow) {
                row = startRow + viewEndRow - row - 1;
            }
        } else if (row >= startRow) {
            row = startRow;
        } else {
            row = endRow;
        }
        // Columns follow the same rules, with the same minus-one target.
        if (endColumn - startColumn >= viewEndColumn - column) {
            if (column <= startColumn) {
                column = startColumn + viewEndColumn - column - 1;
            }
        } else if (column >= startColumn) {
            column = startColumn;
        } else {
            column = endColumn;
        }
        return scrollCellIntoView(-1, row, column);
    }

    private void createShapeView(ShapeViewHost host) {
        // shapeView is assigned before the host registers it and before it is added under the name
        // "drawCanvas".
        host.registerView(shapeView = new ShapeView(getContext(), host, false));
        addNamedView(shapeView, "drawCanvas");
    }

    private void updateSelectSheets(int[] iArr, int[] iArr2) {
        // updateEditingSheet runs only after both the sheet ids and cellSizes are stored.
        tabBar.getSheetsModel().setSheetIds(iArr);
        cellSizes = iArr2;
        rangeSelector.updateEditingSheet();
    }

    private void mergeSelectRanges(int i, BasicRange[] basicRangeArr, Vector<BasicRange> vector, boolean z) {
        int i2 = 0;
        // Any overlap among the first i ranges aborts the whole operation, including the selection
        // update at the end.
        for (int i3 = 0; i3 < i; i3++) {
            for (int i4 = i3 + 1; i4 < i; i4++) {
                if (basicRangeArr[i3].intersects(basicRangeArr[i4])) {
                    return;
                }
            }
        }
        // Traces are cleared only when the merge succeeded and an auditing controller exists. This
        // loop covers every element of the array, not just the first i.
        if (workBook.mergeCells(workBook.getSelectSheets(), vector, z) && auditingController != null) {
            int length = basicRangeArr.length;
            while (i2 < length) {
                BasicRange basicRange = basicRangeArr[i2];
                int startRow = basicRange.getStartRow();
                int startColumn = basicRange.getStartColumn();
                // Row and column ends are inclusive: a range starting at row 5 with 3 rows ends at
                // row 7.
                auditingController.removeTracesWithin(startRow, startColumn, (basicRange.getRowCount() + startRow) - 1, (basicRange.getColumnCount() + startColumn) - 1);
                auditingController.removeTracesInRect(startRow, startColumn, (basicRange.getRowCount() + startRow) - 1, (basicRange.getColumnCount() + startColumn) - 1);
                i2++;
            }
        }
        // This runs whether or not the merge succeeded.
        setSelectVector(vector);
    }

    private void drawSelectionLayer(GraphicsContext graphicsContext, Rect rect, int i, int i2, int i3, int i4, int i5) {
        Canvas canvas = graphicsContext.getCanvas();
        canvas.save();
        canvas.clipRect(rect);
        // These translations map sheet coordinates into rect: first to rect's corner, then back by
        // the scroll (i, i2) and the offset (i3, i4). storeBounds receives the same sums.
        canvas.translate((float) rect.left, (float) rect.top);
        canvas.translate((float) (-i), (float) (-i2));
        canvas.translate((float) (-i3), (float) (-i4));
        // The cell selection is drawn only when editing is not allowed; the range selector is
        // always drawn.
        if (!allowEdit) {
            selectionModel.storeBounds(i + i3, i2 + i4, rect.width(), rect.height(), i5);
            selectionModel.drawSelection(graphicsContext);
        }
        rangeSelector.drawSelection(graphicsContext);
        canvas.restore();
    }

    private Rect getRegionRect(int i) {
        SelectionState selectionState = (SelectionState) sheetViewModel.getPane(i);
        // Returns null when the view model has no pane with this index.
        if (selectionState == null) {
            return null;
        }
        int focusRow = selectionState.getFocusRow();
        // focusRow + columnEdge - 1 reduces to getRegionEndX(i, false) - 1, so the end column is
        // the one under the region's last x position.
        int columnEdge = getRegionEndX(i, false) - focusRow;
        int rowEdge = getRowEdge(i);
        int endColumn = getColumnAt(i | 0x20 | 0x10, (focusRow + columnEdge) - 1, false);
        // The result holds cell indices, not pixels. Left and top are the pane's start column and
        // row; right and bottom are its end column and row.
        return new Rect(selectionState.getStartColumn(), selectionState.getStartRow(), endColumn, rowEdge);
    }

    // Draws the bitmap region shifted by (i, i2), wrapping the four pieces around its edges.
    public static void drawWrappedBitmap(Canvas canvas, Bitmap bitmap, Rect rect, int i, int i2) {
        // The source rect is treated as a ring buffer whose logical origin is at (rect.left + i,
        // rect.top + i2). The four pieces are copied so that this origin lands at the canvas
        // origin and the result fills width by height from (0, 0). For a 100-wide rect with i =
        // 30, source x 30..100 goes to 0..70 and source x 0..30 goes to 70..100.
        Rect rect2 = new Rect();
        Rect rect3 = new Rect();
        int width = rect.width();
        int height = rect.height();
        rect2.left = rect.left + i;
        rect2.top = rect.top + i2;
        rect2.right = rect.right;
        rect2.bottom = rect.bottom;
        // Empty pieces are skipped, so with i or i2 at 0 only one or two draws happen.
        if (!rect2.isEmpty()) {
            rect3.left = 0 + 0;
            rect3.top = 0 + 0;
            rect3.right = 0 + (rect2.width() + 0);
            rect3.bottom = 0 + (rect3.top + rect2.height());
            canvas.drawBitmap(bitmap, rect2, rect3, null);
        }
        // The strip left of the wrap column is drawn against the right edge of the destination.
        rect2.left = rect.left;
        rect2.top = rect.top + i2;
        rect2.right = rect.left + i;
        rect2.bottom = rect.bottom;
        if (!rect2.isEmpty()) {
            rect3.right = 0 + width;
            rect3.top = 0 + 0;
            rect3.left = rect3.right - rect2.width();
            rect3.bottom = 0 + (rect3.top + rect2.height());
            canvas.drawBitmap(bitmap, rect2, rect3, null);
        }
        // The strip above the wrap row is drawn against the bottom edge.
        rect2.left = rect.left + i;
        rect2.top = rect.top;
        rect2.right = rect.right;
        rect2.bottom = rect.top + i2;
        if (!rect2.isEmpty()) {
            rect3.left = 0 + 0;
            rect3.bottom = 0 + height;
            rect3.right = 0 + (0 + rect2.width());
            rect3.top = rect3.bottom - rect2.height();
            canvas.drawBitmap(bitmap, rect2, rect3, null);
        }
        // The corner above and left of the origin is drawn into the bottom-right corner.
        rect2.left = rect.left;
        rect2.top = rect.top;
        rect2.right = rect.left + i;
        rect2.bottom = rect.top + i2;
        if (!rect2.isEmpty()) {
            rect3.right = 0 + width;
            rect3.bottom = 0 + height;
            rect3.left = rect3.right - rect2.width();
            rect3.top = rect3.bottom - rect2.height();
            canvas.drawBitmap(bitmap, rect2, rect3, null);
        }
    }

    private void drawLayerBackground(GraphicsContext graphicsContext) {
        Canvas canvas = graphicsContext.getCanvas();
        canvas.save();
        // The drag bitmap is drawn only when editing is not allowed.
        if (!this.allowEdit) {
            this.selectionModel.drawDragBitmap(graphicsContext);
        }
        canvas.restore();
    }

    // Reads the pane extents and bounds of the four frozen-pane regions.
    private void updateFrozenRects() {
        boolean z;
        boolean z2 = true;
        this.frozenColumnsWidth = this.sheetViewModel.getExtentX();
        this.chartOffset = this.sheetViewModel.getExtentY();
        SelectionState[] panes = this.sheetViewModel.getPanes();
        // Pane slots map as follows: 3 fills bottomPaneRect, 1 clipRect, 2 cellRect2, and 0
        // cellRect. An absent pane leaves its rect empty.
        if (panes[3] != null) {
            z = true;
        } else {
            z = false;
        }
        this.bottomPaneVisible = z;
        // The bottom pane is read first because clipRect's bottom is cut at its top when it
        // exists.
        if (this.bottomPaneVisible) {
            Rectangle paneBounds = getPaneBounds(3);
            this.bottomPaneRect.left = paneBounds.x;
            this.bottomPaneRect.top = paneBounds.y;
            this.bottomPaneRect.right = this.bottomPaneRect.left + paneBounds.width;
            this.bottomPaneRect.bottom = this.bottomPaneRect.top + paneBounds.height;
        } else {
            this.bottomPaneRect.setEmpty();
        }
        if (panes[1] != null) {
            z = true;
        } else {
            z = false;
        }
        this.hasTopRightRegion = z;
        if (this.hasTopRightRegion) {
            Rectangle paneBounds2 = getPaneBounds(1);
            this.clipRect.left = paneBounds2.x;
            this.clipRect.top = paneBounds2.y;
            this.clipRect.right = this.clipRect.left + paneBounds2.width;
            this.clipRect.bottom = this.bottomPaneVisible ? this.bottomPaneRect.top : this.clipRect.top + paneBounds2.height;
        } else {
            this.clipRect.setEmpty();
        }
        if (panes[2] != null) {
            z = true;
        } else {
            z = false;
        }
        this.cornerPaneVisible = z;
        // cellRect2 is read before cellRect for the same reason: cellRect's bottom stops at its
        // top.
        if (this.cornerPaneVisible) {
            Rectangle paneBounds3 = getPaneBounds(2);
            this.cellRect2.left = paneBounds3.x;
            this.cellRect2.top = paneBounds3.y;
            this.cellRect2.right = this.cellRect2.left + paneBounds3.width;
            this.cellRect2.bottom = this.cellRect2.top + paneBounds3.height;
        } else {
            this.cellRect2.setEmpty();
        }
        if (panes[0] == null) {
            z2 = false;
        }
        this.hasTopLeftRegion = z2;
        if (this.hasTopLeftRegion) {
            Rectangle paneBounds4 = getPaneBounds(0);
            this.cellRect.left = paneBounds4.x;
            this.cellRect.top = paneBounds4.y;
            this.cellRect.right = this.cellRect.left + paneBounds4.width;
            this.cellRect.bottom = this.cornerPaneVisible ? this.cellRect2.top : this.cellRect.top + paneBounds4.height;
            return;
        }
        this.cellRect.setEmpty();
    }

    private void drawCellOverlay(GraphicsContext graphicsContext, Rect rect, int i, int i2, int i3, int i4, int i5) {
        // Nothing is drawn when cachedWidth is 3.
        if (this.cachedWidth != 3) {
            Canvas canvas = graphicsContext.getCanvas();
            canvas.save();
            // This uses the same mapping as drawSelectionLayer but does not clip to rect.
            canvas.translate((float) rect.left, (float) rect.top);
            canvas.translate((float) (-i), (float) (-i2));
            canvas.translate((float) (-i3), (float) (-i4));
            if (!this.allowEdit) {
                this.selectionModel.storeBounds(i + i3, i2 + i4, rect.width(), rect.height(), i5);
                this.selectionModel.drawHandles(graphicsContext);
            }
            canvas.restore();
        }
    }

    private void addNamedView(View view, String str) {
        // Adds the view as a child and registers it with the cell editor host under str.
        super.addView(view);
        this.cellEditorHost.attachView(str, view);
    }

    private void setZoomAndRefresh(float f, RectF rectF) {
        float f2;
        float zoom = getZoom();
        int[] selectSheetsID = getSelectSheetsID();
        SSShapeObjectManager sSShapeObjectManager = (SSShapeObjectManager) this.activeSheet.getShapeModel();
        // f is the factor stored on the sheet; f2 scales it by ScreenScale.zoomFactor so it can be
        // compared with getZoom().
        f2 = ScreenScale.zoomFactor * f;
        if (selectSheetsID.length > 1) {
            // With several selected sheets, the book's reset flag is turned off while each sheet
            // is updated and is restored afterwards.
            boolean resetFlag = this.workBook.getResetFlag();
            this.workBook.resetFlag(false);
            for (int length = selectSheetsID.length - 1; length >= 0; length--) {
                Worksheet sheet = this.workBook.getSheet(selectSheetsID[length]);
                // Zooms are compared as whole percents, so 1.254 and 1.251 both count as 125 and
                // are not reapplied.
                if (((int) (sheet.getZoomPercent() * 100.0f)) != ((int) (100.0f * f))) {
                    sheet.setZoomPercent(f, this.activeViewId, 324);
                }
            }
            this.workBook.resetFlag(resetFlag);
        } else if (zoom == f2) {
            applyScaleCache(null, true);
            if (rectF != null) {
                scrollToSelection(0.0f, 0.0f, rectF.left, rectF.top, rectF.width(), rectF.height(), true);
            } else {
                postInvalidate();
                MainApp.getInstance().getIsfKit().refreshKit();
            }
            return;
        } else {
            this.activeSheet.setZoomPercent(f, this.activeViewId, 324);
        }
        if (zoom != f2) {
            setShapeZoom(f);
            sSShapeObjectManager.getAutoShapeUtil().onZoomChanged(zoom, f, this.shapeView);
            if (rectF != null) {
                scrollToSelection(0.0f, 0.0f, rectF.left, rectF.top, rectF.width(), rectF.height(), true);
            }
            // The kit state refresh runs 200 ms after a zoom change.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainApp.getInstance().getIsfKit().refreshKitState(true, false, false);
                }
            }, 200L);
        }
        post(new Runnable() {
            @Override
            public void run() {
                YozoApplication.getInstance().performActionFromApplication(13, null);
            }
        });
        // Removing the callback first keeps at most one clearScrollRunnable pending.
        removeCallbacks(this.clearScrollRunnable);
        post(this.clearScrollRunnable);
        // Focus is requested after the other posted actions.
        post(new Runnable() {
            @Override
            public void run() {
                SheetView.this.requestFocus();
            }
        });
    }

    private void drawCellContent(SelectionState selectionState, Rect rect, Rect rect2, Rect rect3, Rect rect4, int i, int i2, int i3, int i4) {
        // This moves rect3 into rect2's coordinates and changes the caller's rect.
        rect3.offset(rect2.left, rect2.top);
        int i5 = rect3.left - rect4.left - i + selectionState.getFocusRow();
        int i6 = rect3.top - rect4.top - i2 + selectionState.getFocusColumn();
        this.canvas.save();
        this.canvas.clipRect(rect3);
        this.canvas.translate((float) i5, (float) i6);
        int left = rect4.left;
        int top = rect4.top;
        int width = rect4.width();
        int height = rect4.height();
        this.renderer.drawCellBackground(this.fontCache, selectionState, left, top, width, height);
        // Text is positioned with a further translation stacked on the one used for the
        // background.
        this.canvas.translate((float) ((-rect.left) + i3 + i), (float) ((-rect.top) + i4 + i2));
        this.renderer.drawCellText(this.fontCache, selectionState, left, top);
        this.canvas.restore();
    }

    // Positions the cell editor over the active cell, or moves it off screen when the cell is outside this region.
    private void layoutCellEditor(int i, int i2, int i3, int i4) {
        // Only the view and sheet currently being edited position the editor.
        if (MainApp.getInstance().getMainControl().getSsMainControl().getEditViewID() == this.activeViewId && MainApp.getInstance().getMainControl().getSsMainControl().getEditSheetID() == this.activeSheet.getID()) {
            View cellEditorComponent = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditorComponent();
            int activeRow = getActiveRow();
            int activeColumn = getActiveColumn();
            int activeRegionViewID = getActiveRegionViewID();
            BasicRange findMergedRange = SheetLayoutUtil.findMergedRange(this.activeSheet, activeRow, activeColumn);
            // A merged cell is edited at its top-left cell, in the region that holds that cell.
            if (findMergedRange != null) {
                activeRegionViewID = SheetLayoutUtil.resolveRegionId(this, true, findMergedRange.getStartColumn(), findMergedRange.getStartRow());
            }
            int paneStartRow = sheetViewModel.getPaneStartRow(activeRegionViewID);
            int paneStartColumn = sheetViewModel.getPaneStartColumn(activeRegionViewID);
            int rowEdge = getRowEdge(activeRegionViewID);
            int columnEdge = getColumnEdge(activeRegionViewID);
            BasicRange findMergedRange2 = SheetLayoutUtil.findMergedRange(this.activeSheet, activeRow, activeColumn);
            if (findMergedRange2 != null) {
                activeRow = findMergedRange2.getStartRow();
                activeColumn = findMergedRange2.getStartColumn();
            }
            boolean inRegion = activeRow >= paneStartRow && activeRow <= rowEdge && activeColumn >= paneStartColumn && activeColumn <= columnEdge;
            // x is measured from the activeColumnIndex field, while the region check uses the
            // local activeColumn.
            int x = getColumnOffsetAt(activeRegionViewID, this.activeColumnIndex, true);
            int y;
            if (inRegion) {
                if (isRightToLeft()) {
                    // Right-to-left layouts mirror x across the view width.
                    x = getWidth() - x - cellEditorComponent.getWidth();
                }
                y = getRowOffsetAt(activeRegionViewID, this.activeRowIndex, true);
                if (cellEditorComponent instanceof SimpleTextView) {
                    SimpleTextView simpleTextView = (SimpleTextView) cellEditorComponent;
                    // The editor is at least one row tall and grows with its zoomed content
                    // height.
                    float height = simpleTextView.getUI().getContentView().getHeight() * simpleTextView.getZoom();
                    float max = Math.max(getRowHeight(this.activeRowIndex), height);
                    simpleTextView.setBounds(x, y, cellEditorComponent.getWidth(), Math.round(max));
                } else {
                    cellEditorComponent.layout(x, y, cellEditorComponent.getWidth() + x, cellEditorComponent.getHeight() + y);
                }
            } else {
                // A column outside the region puts the editor one width left of the view. In
                // right-to-left layouts, getWidth() - x * 2 becomes getWidth() plus twice the
                // editor width, which lies past the right edge.
                if (activeColumn < paneStartColumn || activeColumn > columnEdge) {
                    x = -cellEditorComponent.getWidth();
                    if (isRightToLeft()) {
                        x = getWidth() - x * 2;
                    }
                }
                // The editor is parked below the area; for example, i2 = 0 and i4 = 800 give y =
                // 1600.
                y = (i4 * 2) + i2;
                cellEditorComponent.layout(x, y, cellEditorComponent.getWidth() + x, cellEditorComponent.getHeight() + y);
            }
            // If the editor still overlaps the area minus its headers, the layout is refreshed.
            if ((cellEditorComponent instanceof SimpleTextView) && CommonUtil.rectIntersect(i, i2, i3 - getRowHeaderWidth(), i4 - getColumnHeaderHeight(), cellEditorComponent.getLeft(), cellEditorComponent.getTop(), cellEditorComponent.getWidth(), cellEditorComponent.getHeight())) {
                refreshLayout();
            }
        }
    }

    // Scrolls by the given amounts, limited to 80 horizontally and 40 vertically.
    private void scrollByDelta(int i, int i2) {
        // Magnitudes are clamped and the sign is kept: (-150, 25) scrolls by (-80, 25).
        int dx = Math.abs(i);
        if (dx > 80) {
            dx = 80;
        }
        if (i < 0) {
            dx = -dx;
        }
        int dy = Math.abs(i2);
        if (dy > 40) {
            dy = 40;
        }
        scrollViewBy(dx, i2 < 0 ? -dy : dy);
    }

    private static boolean sharedFlag;

    public static boolean getSharedFlag() {
        return sharedFlag;
    }
}
