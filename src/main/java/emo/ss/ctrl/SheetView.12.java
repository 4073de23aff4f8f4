package emo.ss.ctrl;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.widget.AbsoluteLayout;
import com.android.java.awt.Dimension;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.image.w;
import emo.ss.ctrl.IVChart;
import emo.ss.ctrl.Mediator;
import app.editor.ShapeObject;
import app.editor2.EditWordHolder;
import app.sheet.autofilter.CellValidator;
import emo.ss.ctrl.FilterPanel;
import emo.ss.ctrl.CellEditorView;
import app.sheet.render.RangeRenderUtil;
import emo.ss.ctrl.AuditingController;
import app.selection2.RegionSelection;
import app.sheet.FreezeDivider;
import emo.ss.ctrl.SplitDivider;
import emo.ss.ctrl.ColumnHeader;
import app.sheet.CornerHeader;
import emo.ss.ctrl.RowHeader;
import emo.chart.control.VChart;
import emo.chart.model.ApplicationChart;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonkit.font.GraphicsContext;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.undo.EUndoManager;
import emo.graphics.GraphicsEditView;
import emo.graphics.function.GraphicsMediator;
import emo.interfaces.ss.CellEditorHost;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.IndexedValueListener;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SheetActionListener;
import emo.interfaces.ss.SheetEventListener;
import emo.interfaces.ss.SheetTableListener;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.TreeNode;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.ThreadWorker;
import emo.pg.model.Presentation;
import emo.simpletext.control.SimpleTextHelper;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextChangeListener;
import emo.simpletext.control.WordManager;
import emo.simpletext.model.TextUndoManager;
import emo.ss.beans.formulabar.FormulaBar;
import emo.ss.beans.select.CellSelection;
import emo.ss.beans.select.SelectListener;
import emo.ss.beans.select.SheetRangeSelection;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.kit.CellGeometry;
import emo.ss.kit.RangeAddressFormatter;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.list.TouchSelectionHandler;
import emo.ss.model.pivot.model.PivotDrawUtil;
import emo.ss.model.state.SelectionState;
import emo.ss.model.state.SheetViewModel;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.plugins.shape.SheetShapeController;
import emo.ss.plugins.shape.SheetShapeView;
import emo.ss.view.render.SheetRenderer;
import emo.spreadsheet.Sheet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.Lock;

public class SheetView extends AbsoluteLayout implements SheetTableListener, SheetActionListener, SelectListener, SheetEventListener, IndexedValueListener, w, AttributedObject, TextChangeListener, View.OnFocusChangeListener, View.OnTouchListener, View.OnKeyListener, Runnable, PivotCellProvider, View.OnHoverListener {
    private int dirtyFlags;
    private int density;
    private BasicRange[] chartDataRanges;
    private String currentSelectRange;
    private SimpleTextView listener;
    private TextUndoManager undoManager;
    private SheetRenderer renderer;
    private SimpleTextHelper caretView;
    private Bitmap backBitmap;
    private Canvas contentContext;
    private long eventTime;
    private float flingVelocityY;
    private GraphicsContext gl;
    private boolean disposed;
    private Bitmap backBitmap2;
    private int lastWidth;
    private Canvas backCanvas;
    private AffineTransform arabicTransform;
    private TextUndoManager undoManager2;
    private SheetShapeController shapeMediator;
    private SheetShapeView shapeView;
    private int pendingDx;
    private int pendingColOffset;
    private int dragStartX1;
    private int dragStartX2;
    FreezeDivider freezeDivider;
    private CellModel cellEditorHost2;
    private float zoomScale;
    private Worksheet activeSheet2;
    private Presentation presentation;
    private int[] cellSizes;
    private int activeSheetId;
    private int dragStartX3;
    int cachedZoomFlag;
    int startFling;
    protected FilterPanel filterPanel;
    protected Window hostWindow;
    private long lastRefreshTime;
    private VChart chartView;
    // Asks the worker thread to refresh while the application is still alive.
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            MainApp instance = MainApp.getInstance();
            if (instance != null && !instance.willDispose()) {
                ThreadWorker worker = SheetView.this.worker;
                if (worker != null) {
                    worker.getHandler().obtainMessage(12345, Boolean.TRUE).sendToTarget();
                }
            }
        }
    };
    private int activeRowIndex;
    private int activeColumnIndex;
    private int menuId;
    protected Rect visibleRect;
    private Rect clipRect;
    private Rect dirtyRect;
    private Point touchPoint;
    private Point lastTouchPoint;
    private Dimension viewSize;
    private Rectangle viewBounds;
    private int scrollMode;
    private int dashSheetId;
    private Lock lock;
    private Drawable background;
    private WorkerCallback workerCallback;
    private ThreadWorker worker;
    private ActionHandler actionHandler;
    private SpreadsheetBook model;
    private int activeViewId;
    private Worksheet activeSheet;
    private int mode;
    private SheetViewModel viewModel;
    private float[] colMetrics;
    private CornerHeader corner;
    private RowHeader rowHeader;
    private ColumnHeader columnHeader;
    private CellSelection selectionModel;
    private SheetRangeSelection rangeSelector;
    private SheetTouchController eventProcessor;
    private AuditingController auditingController;
    private CellEditorSupport cellEditorHost;
    private SheetTabBar tabBar;
    private SheetController sheetController;
    private SplitDivider hSplitDivider;
    private SplitDivider vSplitDivider;
    private GestureDetector gestureDetector;
    private TouchSelectionHandler listView;

    @Override
    public void dispose() {
        PivotDrawUtil.init(this);
        this.disposed = true;
        this.eventProcessor.stopFling();
        // The worker is stopped before the undo history, model listeners and views below are
        // released.
        this.worker.quitAndWait();
        this.worker = null;
        this.workerCallback = null;
        removeAllViewsInLayout();
        // The undo scope depends on the number type of the sheet ID. Type 0 discards the book's
        // edits; any other type discards only this sheet's edits.
        if (SheetUtils.getNumberType(this.activeSheet.getID()) == 0) {
            UndoHelper.getCurrentUndoManager().discardAllEditsInCertainBook(this.model.getBookName());
        } else {
            UndoHelper.getCurrentUndoManager().discardAllEditsInCertainSheet(this.model.getBookName(), this.activeSheet.getID());
        }
        // This must stay ahead of the getTableCount() check below, so the table being disposed is
        // no longer counted when deciding whether it was the last one.
        getSsMainControl().decreaseTableCount();
        EUndoManager manager = this.undoManager2;
        if (manager != null) {
            manager.discardAllEdits();
            this.undoManager2 = null;
        }
        this.cellEditorHost.release();
        this.model.removeTableModelListener(this);
        this.model.removeAuditingListener(this.auditingController);
        this.eventProcessor.dispose();
        this.eventProcessor = null;
        this.shapeView.dispose();
        this.shapeView = null;
        this.shapeMediator.dispose();
        this.shapeMediator = null;
        this.selectionModel.dispose();
        this.selectionModel = null;
        this.rangeSelector.dispose();
        this.rangeSelector = null;
        this.rowHeader.dispose();
        this.rowHeader = null;
        this.columnHeader.dispose();
        this.columnHeader = null;
        this.corner.release();
        this.corner = null;
        if (this.tabBar != null) {
            this.tabBar.dispose();
            this.tabBar = null;
        }
        this.hSplitDivider.dispose();
        this.hSplitDivider = null;
        this.vSplitDivider.dispose();
        this.vSplitDivider = null;
        if (this.presentation != null) {
            this.presentation.dispose();
        }
        this.presentation = null;
        if (this.sheetController != null) {
            this.sheetController.dispose();
            this.sheetController = null;
        }
        if (this.auditingController != null) {
            this.auditingController.dispose();
            this.auditingController = null;
        }
        this.filterPanel = null;
        this.cellSizes = null;
        getSsMainControl().removeTransferSelectionListener(this);
        // Only the last open table frees the book-wide charts, shared control, layout cache and
        // formula bar. This is also the only place model and activeSheet are nulled, so nothing
        // after this block may use either of them.
        if (MainApp.getInstance().getMainControl().getSsMainControl().getTableCount() == 0) {
            Vector<Worksheet> s = this.model.getSheetVector();
            if (s != null) {
                int size = s.size();
                for (int i = 0; i < size; i++) {
                    Worksheet st = s.elementAt(i);
                    if (st.getSheetChartFlag()) {
                        ApplicationChart chart = (ApplicationChart) this.model.getIApplicationChart(st.getID());
                        if (chart != null) {
                            chart.dispose();
                        }
                    }
                }
            }
            if (this.chartView != null) {
                this.chartView.dispose();
                this.chartView = null;
            }
            getSsMainControl().dispose();
            SheetLayoutUtil.dispose();
            WordManager.clearCache();
            this.activeSheet = null;
            this.model = null;
            if (MainApp.getInstance().getMainControl().formulaBar != null) {
                MainApp.getInstance().getMainControl().formulaBar.clearField();
                ((FormulaBar) MainApp.getInstance().getMainControl().formulaBar).dispose();
                MainApp.getInstance().getMainControl().formulaBar = null;
            }
            getSsMainControl().refreshTrackInfo();
        }
        if (null != this.listener) {
            // The shared cell editor may still own this text view.
            CellEditorHost editor = SheetLayoutUtil.getComponent(CellEditorView.class);
            // The text view is disposed only when the shared cell editor does not hold it as its
            // current text view.
            if (editor == null || editor != null && editor.getTextView() != this.listener) {
                this.listener.dispose();
            }
        }
        this.listener = null;
        this.arabicTransform = null;
        this.cellEditorHost2 = null;
        this.activeSheet2 = null;
        this.hostWindow = null;
        this.undoManager = null;
        if (this.renderer != null) {
            this.renderer.release();
            this.renderer = null;
        }
        this.visibleRect = null;
        if (this.gl != null) {
            this.gl.dispose();
            this.gl = null;
        }
        this.contentContext = null;
        if (this.backBitmap != null) {
            this.backBitmap.recycle();
            this.backBitmap = null;
        }
        this.backCanvas = null;
        if (this.backBitmap2 != null) {
            this.backBitmap2.recycle();
            this.backBitmap2 = null;
        }
        this.touchPoint = null;
        this.lastTouchPoint = null;
        this.viewSize = null;
        this.viewBounds = null;
        this.gestureDetector = null;
        // Each callback is removed before its field is nulled. Calling removeCallbacks with the
        // cleared field would leave the posted runnable queued.
        removeCallbacks(this.hideEditorRunnable);
        this.hideEditorRunnable = null;
        removeCallbacks(this.showEditorRunnable);
        this.showEditorRunnable = null;
        removeCallbacks(this.refreshTask);
        this.refreshTask = null;
        removeCallbacks(this.refreshRunnable);
        this.refreshRunnable = null;
        Handler handler = this.actionHandler;
        if (handler != null) {
            // A null token removes every pending callback and message on this handler, not just
            // one kind.
            handler.removeCallbacksAndMessages(null);
            this.actionHandler = null;
        }
        RangeRenderUtil.releaseRenderers();
        CellGeometry.reset();
        this.background = null;
        if (this.caretView != null) {
            this.caretView.release();
            this.caretView = null;
        }
    }

    public void changeShapeSelection(boolean alwaysCopySelection) {
        // Nothing happens unless both the shape controller and the shape view exist.
        if (this.shapeMediator != null && this.shapeView != null) {
            if (((SSShapeObjectManager) this.activeSheet.getShapeModel()).hasSelectedObject()) {
                // A false argument clears the current shape selection, and on chart sheets it also
                // clears the chart view's selected item.
                if (!alwaysCopySelection) {
                    this.shapeMediator.clearSelectionDefault();
                    if (!this.activeSheet.getSheetChartFlag()) {
                        refreshChartSelection();
                    } else if (this.chartView != null) {
                        this.chartView.setSelectedItem(0, false);
                    }
                }
            } else if (this.activeSheet.getSheetChartFlag() && this.chartView != null && this.chartView.getApplicatinChart() != null) {
                this.chartView.getApplicatinChart().setSelected(true);
            }
            if (!alwaysCopySelection) {
                this.shapeMediator.deSelectAll();
            }
            this.shapeView.postInvalidate();
            // The auto-shape status is set to true exactly when the selection was cleared.
            this.model.changeAutoShapeStatus(!alwaysCopySelection);
            // Focus goes to the chart view on chart sheets and to this view otherwise.
            if (!this.activeSheet.getSheetChartFlag()) {
                requestFocus();
            } else if (this.chartView != null) {
                this.chartView.requestFocus();
            }
        }
    }

    public int getSheetSize(int dir) {
        // dir 1 gives the total row height and dir 0 the total column width. Any other value
        // returns -1.
        if (dir == 1) {
            return this.activeSheet.getTotalRowHeight();
        }
        if (dir == 0) {
            return this.activeSheet.getTotalColumnWidth();
        }
        return -1;
    }

    public void postRefresh() {
        // Both refresh runnables are cancelled first, so only the one refreshRunnable posted here
        // stays pending.
        removeCallbacks(this.refreshTask);
        removeCallbacks(this.refreshRunnable);
        post(this.refreshRunnable);
    }

    public void updateSelection(boolean check) {
        int row = this.activeSheet.getActiveRow(this.activeViewId);
        int col = this.activeSheet.getActiveColumn(this.activeViewId);
        Vector v = this.activeSheet.getSelectVector(this.activeViewId);
        this.selectionModel.selectRangesAt(v, row, col, check);
    }

    public void enableInteraction(boolean paint) {
        this.rowHeader.setMultiSelect(true);
        this.columnHeader.setInRangeSelect(true);
        // This runs only when dirtyFlags bit 8 is set and selection flag 1 is still clear. Setting
        // flag 1 makes it run once until that flag is cleared. Bit 4096 suppresses the cell
        // prompt.
        if ((this.dirtyFlags & 8) != 0 && (this.selectionModel.getSelectFlags() & 1) == 0) {
            this.selectionModel.setFlag(1);
            if ((this.dirtyFlags & 4096) == 0) {
                CellValidator.showCellPrompt(this);
            }
            // paint only controls the repaint. The flag and corner state change either way.
            if (paint) {
                this.selectionModel.refreshSelectionBounds();
            }
        }
        if (!this.corner.isActive()) {
            this.corner.setActive(true);
            if (paint) {
                this.corner.refresh();
            }
        }
    }

    public void requestRefresh() {
        removeCallbacks(this.refreshTask);
        post(this.refreshTask);
        Handler h = this.worker.getHandler();
        // This drops every queued 12345 message, including ones sent by earlier refreshTask runs,
        // so at most one from this call stays queued.
        h.removeMessages(12345);
        // The immediate message is sent only if at least 50 ms have passed since lastRefreshTime;
        // otherwise only the posted refreshTask sends one later. For example, 30 ms after a
        // refresh, nothing is sent here. The worker field must still be set, and dispose clears
        // it.
        if (SystemClock.uptimeMillis() - this.lastRefreshTime >= 50) {
            h.sendEmptyMessage(12345);
        }
    }

    public void runLocked(Runnable run) {
        this.lock.lock();
        try {
            run.run();
        } finally {
            this.lock.unlock();
        }
    }

    public String getRangeString(int startRow, int startCol, int endRow, int endCol) {
        // The range text is A1 style unless R1C1 mode is on.
        if (!UndoHelper.isDataTableRcMode()) {
            return SheetUtils.toRangeText(startRow, startCol, endRow, endCol);
        }
        return RangeAddressFormatter.formatR1C1Address(startRow, startCol, endRow, endCol);
    }

    public void invalidateParentView() {
        // This only acts in mode 1. It stops at the nearest SimpleTextView ancestor, and if no
        // EditWordHolder encloses that view, nothing is invalidated, not even the text view
        // itself.
        if (this.mode != 1) {
            return;
        }
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent instanceof SimpleTextView) {
                ViewParent root = parent.getParent();
                while (!(root instanceof EditWordHolder) && root != null) {
                    root = root.getParent();
                }
                if (root == null) {
                    return;
                }
                EditWordHolder holder = (EditWordHolder) root;
                SimpleTextView first = holder.getFirstWord();
                SimpleTextView next = holder.getNextWord();
                // The first and next word views are repainted unless they are the enclosing text
                // view, which gets invalidate() instead.
                if (parent != first && first != null) {
                    first.repaint();
                }
                if (parent != next && next != null) {
                    next.repaint();
                }
                ((View) parent).invalidate();
                break;
            }
            parent = parent.getParent();
        }
    }

    public void discardEdits() {
        if (this.undoManager != null) {
            this.undoManager.discardAllEdits();
        }
    }

    public Point getActiveCell() {
        return new Point(this.selectionModel.getActiveRow(), this.selectionModel.getActiveColumn());
    }

    public int getActiveColumn() {
        return this.activeSheet.getActiveColumn(this.activeViewId);
    }

    public int getActiveRegionViewID() {
        return this.viewModel.getActivePane();
    }

    public int getActiveRow() {
        return this.activeSheet.getActiveRow(this.activeViewId);
    }

    public Worksheet getActiveSheet() {
        return this.activeSheet;
    }

    public int getActiveSheetIndex() {
        return this.model.getSheetIndex(this.activeSheet.getID());
    }

    public int getActiveSheetViewID() {
        return this.activeViewId;
    }

    public Vector getAltDownList() {
        // A new empty vector is returned on each call.
        return new Vector();
    }

    // Horizontal mirror transform, rebuilt when the view width changes.
    public AffineTransform getArabicTran() {
        int width = getWidth();
        if (width != this.lastWidth) {
            this.arabicTransform = AffineTransform.getTranslateInstance((double) (width - 1), 0.0d);
            this.arabicTransform.scale(-1.0d, 1.0d);
            this.lastWidth = width;
        }
        return this.arabicTransform;
    }

    public CellEditorHost getCellEditor() {
        return getSsMainControl().getCellEditor();
    }

    public Mediator getChartMediator() {
        // While a chart is being edited, its own mediator takes precedence, falling back to the
        // shape controller if it has none.
        if (this.shapeView != null && this.shapeView.isChartEditing()) {
            Mediator chartMediator = this.shapeView.getChartMediator();
            return chartMediator == null ? this.shapeMediator : chartMediator;
        }
        return this.shapeMediator;
    }

    public BasicRange[] getChartRange() {
        return this.chartDataRanges;
    }

    public ColumnHeader getColumnHeader() {
        return this.columnHeader;
    }

    public int getColumnHeaderHeight() {
        // The height is 0 in full screen, when the view model has no header, or when the column
        // header is not yet set.
        if (MainApp.getInstance().isFullScreen()) {
            return 0;
        }
        return this.viewModel.hasHeader() ? this.columnHeader != null ? this.columnHeader.computeRowHeight(this.zoomScale) : 0 : 0;
    }

    /**
     * Valid columns are 0 to 16383. Any other index gives 0.
     */
    public int getColumnWidth(int col) {
        if (col >= 0 && col <= 16383) {
            // A negative cached metric means no cached value, so the width is computed instead.
            // Adding 0.5 and truncating rounds half up: 12.5 gives 13 and 12.4 gives 12.
            if (this.colMetrics[col] >= 0.0f) {
                return (int) (this.colMetrics[col] + 0.5f);
            }
            return (int) (getColumnWidthCached(col) + 0.5f);
        }
        return 0;
    }

    public CornerHeader getCorner() {
        return this.corner;
    }

    public int getCurrMinY() {
        // This is non-zero only when pane 2 exists.
        return this.viewModel.getPanes()[2] != null ? getSplitY() - getViewY() : 0;
    }

    public int getCurrStartX() {
        SelectionState[] panes = this.viewModel.getPanes();
        // Pane 1 is used if it exists; otherwise pane 0 is used.
        SelectionState s = panes[1] != null ? panes[1] : panes[0];
        return (s.getFocusRow() + this.viewModel.getFreezeRow()) + this.pendingDx;
    }

    public int getCurrStartY() {
        SelectionState[] panes = this.viewModel.getPanes();
        // Pane 2 is used if it exists; otherwise pane 0 is used.
        SelectionState s = panes[2] != null ? panes[2] : panes[0];
        return (s.getFocusColumn() + this.viewModel.getFreezeColumn()) + this.pendingColOffset;
    }

    public Point getCurrViewOffsetXY() {
        SelectionState[] panes = this.viewModel.getPanes();
        SelectionState s = panes[0];
        int[] pt = computeScrollOffset(null);
        // When pane 1 or pane 2 exists, the offset and scroll amounts on that axis are dropped and
        // only the negated focus value remains.
        int offX = panes[1] != null ? 0 : getOffsetX();
        int offY = panes[2] != null ? 0 : getOffsetY();
        int scrollOffX = panes[1] != null ? 0 : pt[0];
        int scrollOffY = panes[2] != null ? 0 : pt[1];
        return new Point(((-s.getFocusRow()) - offX) - scrollOffX, ((-s.getFocusColumn()) - offY) - scrollOffY);
    }

    public String getCurrentSelectRange() {
        return this.currentSelectRange;
    }

    public int getDashSheetID() {
        return this.dashSheetId;
    }

    public int getEditingColumn() {
        return this.activeColumnIndex;
    }

    public int getEditingRow() {
        return this.activeRowIndex;
    }

    public Worksheet getEditingSheet() {
        return this.activeSheet2;
    }

    public EUndoManager getEquUndoManger() {
        return this.undoManager;
    }

    public SheetTouchController getEventProcessor() {
        return this.eventProcessor;
    }

    public FilterPanel getFilterPanel() {
        return this.filterPanel;
    }

    public float getFlingVelocityY() {
        return this.flingVelocityY;
    }

    public int[] getFormulaSelectSheets() {
        // The array is created lazily with both entries set to the active sheet ID. The field
        // itself is returned, so writes by callers change what later calls see. dispose resets it
        // to null.
        if (cellSizes == null) {
            cellSizes = new int[]{this.activeSheet.getID(), this.activeSheet.getID()};
        }
        return cellSizes;
    }

    public String getFormulaSheetsName() {
        // This call must come first, because it fills cellSizes, which is read directly below.
        Worksheet ss = this.model.getSheet(getFormulaSelectSheets()[0]);
        String sheetName = "";
        if (ss != null) {
            sheetName = ss.getName();
        }
        // When the two IDs differ, the result is "first:last". A missing sheet's name is left out,
        // and if the first sheet is missing the text starts empty.
        if (cellSizes[0] != cellSizes[1]) {
            ss = this.model.getSheet(cellSizes[1]);
            if (ss != null) {
                sheetName = sheetName + ":" + ss.getName();
            }
        }
        return escapeQuotes(sheetName);
    }

    public RegionSelection[] getFormulaTraceCell() {
        return ((Sheet) this.activeSheet).getFormulaTrace();
    }

    public FreezeDivider getFreezeDivider() {
        // The divider is created on first request and reused afterwards.
        if (this.freezeDivider == null) {
            this.freezeDivider = new FreezeDivider(this);
        }
        return this.freezeDivider;
    }

    public Rect getGlobleRect() {
        // A new rectangle is returned on each call, so callers may keep or change it.
        Rect visibleRect = new Rect();
        getGlobalVisibleRect(visibleRect);
        return visibleRect;
    }

    public SplitDivider getHSplitDivider() {
        return this.hSplitDivider;
    }

    public IVChart getIVChart() {
        return getSheetChart();
    }

    public int getIndex() {
        return 0;
    }

    public TouchSelectionHandler getListView() {
        return this.listView;
    }

    public SheetShapeController getMediator() {
        return this.shapeMediator;
    }

    public SheetShapeView getMediatorComponent() {
        return (SheetShapeView) this.shapeMediator.getView();
    }

    public BasicRange getMergeCell(int row, int col) {
        return this.activeSheet.getMergeCell(row, col);
    }

    public SpreadsheetBook getModel() {
        return this.model;
    }

    public int getMouseInt() {
        return this.menuId;
    }

    public int getOffsetX() {
        return this.viewModel.getFreezeRow();
    }

    public int getOffsetY() {
        return this.viewModel.getFreezeColumn();
    }

    // Splits the used area, shapes included, into pages of 20 rows by 8 columns.
    public int[][] getPageArray() {
        List<Integer> xCoord = new ArrayList();
        List<Integer> yCoord = new ArrayList();
        GraphicsMediator gm = getMediator();
        int maxC = getActiveSheet().getSheetData().getMaxDataColumn();
        int maxR = getActiveSheet().getSheetData().getMaxDataRow();
        xCoord.clear();
        // The row loop includes maxR, while the column loop below stops before maxC.
        for(int i = 0; i <= maxR; ++i){
            xCoord.add(getActiveSheet().getMaxCellDataColumn(i));
        }
        if(xCoord.size()>0){
            maxC = Collections.max(xCoord);
        }
        for(int j = 0; j < maxC; ++j){
            yCoord.add(((Sheet) this.activeSheet).getMaxCellDataRow(j));
        }
        if(yCoord.size()>0){
            maxR = Collections.max(yCoord);
        }
        yCoord.clear();

        // The end row and end column of every current shape can widen the area past the cell data.
        ShapeObject[] objects = ((GraphicsEditView) gm.getView()).getCurrentObjects();
        if(null!=objects){
            for(int index = 0;index < objects.length;index++){
                maxC = Math.max(objects[index].getEndColumn(),maxC);
                maxR = Math.max(objects[index].getEndRow(),maxR);
            }
        }
        int m = 20;
        int n = 8;

        // This is ceiling division: 40 rows give 2 page rows, and 41 rows give 3.
        int pageRowNum = maxR%m == 0 ? maxR/m : maxR/m+1;
        int pageColNum = maxC%n == 0 ? maxC/n : maxC/n+1;
        int[][] pageArray = new int[pageRowNum*pageColNum][];
        int index = 0;
        for(int pageRow = 0; pageRow < pageRowNum; ++pageRow){
            for(int pageCol = 0; pageCol < pageColNum; ++pageCol){
                int[] temp = {pageRow, pageCol};
                pageArray[index++] = temp;
            }
        }
        return pageArray;
    }

    @Override
    public TreeNode[][] getPivotCell() {
        // This always returns an empty array.
        return new TreeNode[0][];
    }

    public int getPreSheetID() {
        return this.activeSheetId;
    }

    public int getRCRangeFlag() {
        return this.density;
    }
}
