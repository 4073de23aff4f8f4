package emo.ss.ctrl;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsoluteLayout;

import sheet.layout.SheetLayout;
import app.autosave.RealTimeSaver;
import app.editor.ShapeObject;
import app.editor2.SelectionHandler;
import app.sheet.keys.InCellEditor;
import app.selection2.TraceManager;
import sheet.freeze.FreezePaneView;
import rowheader.ColumnHeaderController;
import rowheader.RowHeaderController;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.image.w;
import emo.chart.control.VChart;
import emo.chart.model.ApplicationChart;
import emo.commonkit.UndoHelper;
import emo.commonkit.font.GraphicsContext;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.graphics.ShapeTouchHandler;
import emo.interfaces.ss.CellEditor;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.IndexedValueListener;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SheetActionListener;
import emo.interfaces.ss.SheetEventListener;
import emo.interfaces.ss.SheetTableListener;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.ThreadWorker;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextChangeListener;
import emo.simpletext.model.TextUndoManager;
import emo.ss.beans.formulabar.FormulaBar;
import emo.ss.beans.select.CellSelection;
import emo.ss.beans.select.SelectListener;
import emo.ss.beans.select.SheetRangeSelection;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.model.state.SelectionState;
import emo.ss.model.state.SheetViewModel;
import emo.ss.plugins.shape.ShapeMediator;
import emo.ss.plugins.shape.SheetShapeView;
import emo.ss.view.render.SheetRenderer;
import emo.spreadsheet.Cell;

/**
 * Spreadsheet grid view that hosts the in-cell editor, splits the sheet into up to four panes (ids
 * 0 to 3) and forwards sheet switches to the tab bar.
 */
public class SheetView extends AbsoluteLayout
        implements SheetTableListener, SheetActionListener, SelectListener,
        SheetEventListener, IndexedValueListener, w, AttributedObject,
        TextChangeListener, View.OnFocusChangeListener, View.OnTouchListener,
        View.OnKeyListener, Runnable, PivotCellProvider, View.OnHoverListener {


    private static Float borderScale;
    int cursorIndex;
    protected Window hostWindow;

    private int dirtyFlags;
    private SimpleTextView caretHelper;
    private TextUndoManager textUndoManager1;
    private SheetRenderer renderer;
    private GraphicsContext fontCache;
    /**
     * 编辑界面的撤销管理器
     */
    private TextUndoManager textUndoManager2;
    private boolean bottomPaneVisible;
    private int leftPaneEndColumn;
    private int cornerStartRow;
    private SheetShapeView shapeView;
    private int caretRow;
    private int cachedRowCount;
    private int cachedColumnOffset;
    private int cachedFreezeRow;
    private CellModel cachedCell;
    private Worksheet activeSheet2;
    private int cachedRenderX;
    private boolean isInitialized;
    private int cachedSplitRow;
    private VChart chartView;
    /**
     * Asks the worker thread to refresh by sending message 12345 with TRUE. It is skipped while
     * the application is missing or being disposed, and activateSheet and showSheet cancel any
     * pending copy.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            MainApp app = MainApp.getInstance();
            if (null != app && !app.willDispose()) {
                if (null != worker) {
                    worker.getHandler().obtainMessage(12345, Boolean.TRUE).sendToTarget();
                }
            }
        }
    };
    private final Point localPoint;
    private int activeRowIndex;
    private int activeColumnIndex;
    private int mouseState;
    private Rect workingRect;
    private Rect clipRect;
    private Point lastTouchPoint;
    private Point lastPoint;
    private boolean enterKeyEvent;
    public Drawable arrowUp;
    public Drawable arrowDown;
    private ThreadWorker worker;
    private SpreadsheetBook workBook;
    private int activeViewId;
    private Worksheet activeSheet;
    private int mode;
    private SheetViewModel sheetViewModel;
    private RowHeaderController rowHeader;
    private ColumnHeaderController columnHeader;
    private CellSelection selectionModel;
    private SheetRangeSelection rangeSelector;
    private SheetTouchController eventProcessor;
    private TraceManager auditingController;
    private SheetTabBar tabBar;
    private FreezePaneView freezePane;

    /**
     * Returns the pane's top-left corner, with width and height from getRegionSize. A paneId
     * outside 0..3 returns an empty rectangle at 0,0.
     */
    public Rectangle getPaneBounds(int paneId) {
        Rectangle result = new Rectangle();
        int originX = sheetViewModel.getOriginX();
        int originY = sheetViewModel.getOriginY();
        int width = this.getRegionSize(0, paneId);
        int height = this.getRegionSize(1, paneId);
        int splitX = this.getSplitX();
        int splitY = this.getSplitY();
        int freezeType = sheetViewModel.getSplitFreezeType();
        // Freeze types 3 and 2 shift the vertical split line by the tab bar margin, and types 3
        // and 1 shift the horizontal one. getPaneSizeBounds applies the same shift, so the two
        // methods agree.
        if (freezeType == 3 || freezeType == 2) {
            splitX = splitX + SheetLayout.tabBarMargin;
        }
        if (freezeType == 3 || freezeType == 1) {
            splitY = splitY + SheetLayout.tabBarMargin;
        }

        switch (paneId) {
            case 0:
                result.x = originX;
                result.y = originY;
                break;
            case 1:
                // A split of 0 means there is no split on that axis, so the pane starts at the
                // sheet origin.
                if (splitX != 0) {
                    result.x = splitX;
                } else {
                    result.x = originX;
                }
                result.y = originY;
                break;
            case 2:
                result.x = originX;
                if (splitY == 0) {
                    result.y = originY;
                } else {
                    result.y = splitY;
                }
                break;
            case 3:
                if (splitX == 0) {
                    result.x = originX;
                } else {
                    result.x = splitX;
                }
                if (splitY == 0) {
                    result.y = originY;
                } else {
                    result.y = splitY;
                }
                break;
            default:
                return result;
        }

        result.width = width;
        result.height = height;
        return result;
    }

    /**
     * Returns -1 when no shape touch listener is installed.
     */
    public int getMouseContainState(MotionEvent e) {
        ShapeMediator mediator = getMediator();
        ShapeTouchHandler listener = mediator.getMouseListener();
        int result = -1;
        if (listener != null) {
            // Converts view coordinates into content coordinates by removing the row header width
            // and the column header height. localPoint is shared and overwritten on every call.
            localPoint.setLocation(e.getX() - this.rowHeader.getCurrentRowHeaderWidth(),
                    e.getY() - this.columnHeader.getRowHeight());
            result = listener.getContainState(localPoint).getState();
        }

        return result;
    }

    /**
     * Only the low 16 bits of flag select a case. For example 65560 (0x10018) acts as 24. Flags 1,
     * 27 and 41 are ignored.
     */
    public void setStateFlags(int flag, Object value) {
        switch ((short) flag) {
            case 1:
                break;
            case 24:
                int state = this.dirtyFlags;
                if (value != null) {
                    // Bit 0 is set and the renderer redraws. Clearing uses & -2, which is the same
                    // as & ~1, and it also resets the selection border.
                    this.dirtyFlags = state | 1;
                    if (this.renderer != null) {
                        this.renderer.redraw(0L, false, 0, 0);
                    }
                } else {
                    this.dirtyFlags = state & -2;
                    this.getSelectBorder().reset();
                }
                break;
            case 27:
                break;
            case 39:
                int flag1 = 2;
                if (flag == 39) {
                    // Within this case flag1 is always 4098, which covers bits 1 and 12 (2 +
                    // 4096). A non-null value also resets mouseState to -1.
                    flag1 = 4098;
                    if (value != null) {
                        this.mouseState = -1;
                    }
                }

                state = this.dirtyFlags;
                if (value != null) {
                    this.dirtyFlags = state | flag1;
                } else {
                    this.dirtyFlags = state & ~flag1;
                }
                break;
            case 41:
                break;
            default:
                // Any other flag stores value as the host window. A non-Window value throws
                // ClassCastException, and null is accepted.
                this.hostWindow = (Window) value;
        }

    }

    protected boolean canEditSelection() {

        // Short-circuits: when selection is already allowed, it returns true without stopping the
        // edit. Otherwise the edit must stop, and in mode 0 the tab bar edit must also commit.
        return MainApp.getInstance().getMainControl().getSsMainControl().canSelection() || this.stopEditing() && (this.mode != 0 || this.tabBar.commitEdit());
    }

    @Override
    public void onChanged() {
        this.rangeSelector.updateCrossSheet(false);
        CellEditor tempHandle = getSsMainControl().getCellEditor();
        if (tempHandle instanceof InCellEditor) {
            ((InCellEditor) tempHandle).getCellObject().stopEdit(this);
        }

        // The edited-sheet reference is dropped before stopCellEditing runs, so the stop is not
        // applied against the old sheet.
        this.activeSheet2 = null;
        if (getSsMainControl().canSelection())
            getSsMainControl().setCanSelection(false);
        this.stopCellEditing();
        this.updateFormulaBar();
        // If the active cell is flagged as a circular reference, the status bar shows its address.
        if (null != this.auditingController && this.auditingController.isFlaggedCell(this.activeSheet, this.activeRowIndex, this.activeColumnIndex)) {
            String address = this.getRangeString(this.activeRowIndex, this.activeColumnIndex, this.activeRowIndex, this.activeColumnIndex);
            getSsMainControl().setStatus(activeSheet, "就绪            循环引用" + address);
            getSsMainControl().setFirstAction(false);
        }
        MainApp.getInstance().getMainControl().formulaBar.cancelButtonClick();
        if (getSsMainControl().isFormulaSelect()) {
            getSsMainControl().setFormulaSelectFlag(false, false);
        }
        this.postInvalidate();

        //每次切换工作表就隐藏光标
        MainApp.getInstance().getMainControl().formulaBar.getFormula().getCaret().setVisible(false);
        MainApp.getInstance().getMainControl().formulaBar.formulaSelect(0, 0);

        // Selection state is synced last, after editing, the formula bar and the caret have been
        // reset.
        int pActiveRow = this.selectionModel.getActiveRow();
        int pActiveColumn = this.selectionModel.getActiveColumn();
        syncSelectionState(pActiveRow, pActiveColumn);
    }

    /**
     * Returns each pane's origin and size, so the panes tile the extent. For example, with originX
     * 40, extentX 1000 and split 300, pane 0 spans width 260 and pane 1 starts at 300 with width
     * 740. A paneId outside 0..3 returns an empty rectangle.
     */
    public Rectangle getPaneSizeBounds(int paneId) {
        Rectangle result = new Rectangle();
        int originX = this.sheetViewModel.getOriginX();
        int originY = this.sheetViewModel.getOriginY();
        int extentX = this.sheetViewModel.getExtentX();
        int extentY = this.sheetViewModel.getExtentY();
        int splitHorizontal = this.getSplitX();
        int splitVertical = this.getSplitY();
        int freezeType = this.sheetViewModel.getSplitFreezeType();
        if (freezeType == 3 || freezeType == 2) {
            splitHorizontal = splitHorizontal + SheetLayout.tabBarMargin;
        }

        if (freezeType == 3 || freezeType == 1) {
            splitVertical = splitVertical + SheetLayout.tabBarMargin;
        }

        switch (paneId) {
            case 0:
                //主面板，直接就是原始值
                result.x = originX;
                result.y = originY;
                result.width = splitHorizontal == 0 ? extentX : (splitHorizontal - originX);
                result.height = splitVertical == 0 ? extentY : (splitVertical - originY);
                break;
            case 1:

                if (splitHorizontal == 0) {
                    result.x = originX;
                    result.width = extentX;
                } else {
                    result.x = splitHorizontal;
                    result.width = extentX - splitHorizontal + originX;
                }


                result.y = originY;
                result.height = splitVertical == 0 ? extentY : (splitVertical - originY);
                break;
            case 2:
                result.x = originX;
                if (splitVertical == 0) {
                    result.y = originY;
                    result.height = extentY;
                } else {
                    result.y = splitVertical;
                    result.height = extentY - splitVertical + originY;
                }


                result.width = splitHorizontal == 0 ? extentX : (splitHorizontal - originX);


                break;
            case 3:
                if (splitHorizontal == 0) {
                    result.x = originX;
                    result.width = extentX;
                } else {
                    result.x = splitHorizontal;
                    result.width = extentX - splitHorizontal + originX;
                }

                if (splitVertical == 0) {
                    result.y = originY;
                    result.height = extentY;
                } else {
                    result.y = splitVertical;
                    result.height = extentY - splitVertical + originY;
                }

        }

        return result;

    }

    public void hideSoftInputIfShown() {
        if (this.isEditing() || MainApp.getInstance().isShowSoftInput()) {
            this.stopEditing();
            MainApp.getInstance().hideSoftInput();
        }
    }

    /**
     * Returns false in read-only view, sign view or while saving. Rows must be 0..65535 and
     * columns 0..16383.
     */
    public boolean startEditing(int row, int column, boolean preferKeyboard, boolean keyboardTriggered, boolean moveCaretToEnd) {

        if (MainApp.getInstance().isReadOnlyView() || MainApp.getInstance().isSignView() || MainApp.getInstance().isSavingFile()) {
            return false;
        }

        if (row < 0 || row >= 0x10000 || column < 0 || column >= 0x4000) {
            return false;
        }

        boolean startedEditing = false;

        if (!this.activeSheet.isChartSheet()) {
            this.activeSheet2 = this.activeSheet;
            // Editing a merged area always targets its top-left cell.
            BasicRange mergedRange = SheetLayoutUtil.findMergedRange(this.activeSheet2, row, column);
            int editRow = row;
            int editColumn = column;
            if (mergedRange != null) {
                editRow = mergedRange.getStartRow();
                editColumn = mergedRange.getStartColumn();
            }

            Object cellValue = this.getCellValue(editRow, editColumn);
            CellEditor cellEditor = this.getObjectHandler(cellValue);
            if (cellEditor != null && !this.isCellEditBlocked(editRow, editColumn)) {
                boolean activationChanged = this.setActiveCell(-1, editRow, editColumn);
                Rectangle cellRect;
                if (mergedRange != null) {
                    cellRect = this.getCellRectangle(mergedRange.getStartRow(), mergedRange.getStartColumn());
                    // For a merged area the editor covers the summed row heights and column
                    // widths.
                    cellRect.height = this.getScaledRowHeight(mergedRange.getStartRow(), mergedRange.getEndRow());
                    cellRect.width = this.getColumnsWidthSum(mergedRange.getStartColumn(), mergedRange.getEndColumn());
                } else {
                    cellRect = this.getCellRectangle(editRow, editColumn);
                }

                if (this.isRightToLeft()) {
                    // Mirrors x for right-to-left layout. For example, view width 800, x 100 and
                    // width 50 gives 651.
                    cellRect.x = this.getWidth() - cellRect.x - cellRect.width + 1;
                }

                RealTimeSaver save = this.workBook.getMainSave();
                boolean canRecoverBackup = save.isReadOnlyAllowed();
                //如果正在是实时保存状态的话,就先停掉!
                save.setAutoRecover(false);
                try {
                    View editView = this.createEditView(cellEditor, cellValue, editRow, editColumn, cellRect, true);
                    Utils.setNightModeView(this.getContext(), editView, 0);
                    this.cachedCell = this.activeSheet.getCell(editRow, editColumn);
                    if (this.cachedCell != null) {
                        // Keeps a clone of the cell, in the auxiliary sheet, as it was before the
                        // edit.
                        this.cachedCell = (Cell) this.cachedCell.clone(this.activeSheet.getAuxSheet(), -1, this.activeSheet.getAuxSheet(), -1, 0, false);
                    }

                    if (editView == null) {
                        this.stopCellEditing();
                        return false;
                    }
                    // 4 and 0 are View.INVISIBLE and View.VISIBLE. A previously hidden editor is
                    // shown again.
                    if (editView.getVisibility() == 4) {
                        editView.setVisibility(0);
                    }
                    boolean simpleTextMode = false;
                    if (cellEditor instanceof InCellEditor) {
                        SimpleTextView caretHelper = this.caretHelper;
                        // The previous in-cell text view is disposed only when a different view
                        // replaces it.
                        if (caretHelper != null && caretHelper != editView) {
                            caretHelper.dispose();
                        }
                        this.caretHelper = (SimpleTextView) editView;
                        simpleTextMode = true;
                    }
                    //记录当前编辑的工作表ID
                    MainApp.getInstance().getMainControl().getSsMainControl().setEditSheetID(this.activeSheet.getID());
                    ViewGroup oldParent = (ViewGroup) editView.getParent();
                    // A view that still has a parent cannot be added with addView, so it is
                    // detached first.
                    if (oldParent != null) {
                        oldParent.removeView(editView);
                    }

                    this.addView(editView);
                    MainApp.getInstance().getMainControl().getSsMainControl().setEditViewID(this.activeViewId);
                    MainApp.getInstance().getMainControl().getSsMainControl().setExtendFlag("");
                    MainApp.getInstance().getMainControl().getSsMainControl().setCellEditor(cellEditor);
                    // Removing before adding keeps this view registered only once, even when
                    // editing restarts.
                    cellEditor.removeEditListener(this);
                    cellEditor.addEditListener(this);
                    this.activeRowIndex = editRow;
                    this.activeColumnIndex = editColumn;
                    MainApp.getInstance().getMainControl().getSsMainControl().setFirstMouseDoubleClick(true);
                    CopyHelper2.setCopyMode(((byte) 0));
                    if (cellEditor != null) {
                        if (simpleTextMode) {
                            this.installUndoManager(((InCellEditor) cellEditor).getCellEditor());

                            ((InCellEditor) cellEditor).updateCellInfo();
                            ((InCellEditor) cellEditor).getCellObject().beginEdit(this, cellRect.x, cellRect.y, cellRect.width, cellRect.height - 1, 0.0D, this.getZoom());
                            editView.setVisibility(0);
                            MainApp.getInstance().updateUndo(this.textUndoManager2);
                            this.layoutEditor(keyboardTriggered);
                            this.invalidateView();
                            ((SimpleTextView) editView).addViewChangeListener(this);
                            // With preferKeyboard the editor takes focus. Otherwise only the caret
                            // is shown and focus stays with owner 0.
                            if (preferKeyboard) {
                                MainApp.getInstance().getMainControl().getSsMainControl().setFocusOwner(1);
                                editView.requestFocus();
                            } else {
                                MainApp.getInstance().getMainControl().getSsMainControl().setFocusOwner(0);
                                ((SimpleTextView) editView).getCaret().setVisible(true);
                            }
                            editView.scrollTo(0, 0);
                        }

                        MainApp.getInstance().getMainControl().getSsMainControl().setEditingFlag(this.activeSheet, true);
                    }

                    // 编辑的单元格整行或整列被隐藏且宽度为0时，隐藏编辑框
                    if (mergedRange != null && this.activeSheet.isRowHide(mergedRange.getEndRow()) && this.activeSheet.isRowHide(mergedRange.getStartRow()) || mergedRange != null && this.activeSheet.isColumnHide(mergedRange.getEndColumn()) && this.activeSheet.isColumnHide(mergedRange.getStartColumn())) {
                        if (simpleTextMode && cellRect.width == 0) {
                            ((SimpleTextView) editView).getCaret().setVisible(false);
                            editView.setVisibility(4);
                        }
                    } else if (mergedRange == null) {
                        if ((this.activeSheet.isRowHide(row) || this.activeSheet.isColumnHide(column)) && (simpleTextMode && cellRect.width == 0)) {
                            ((SimpleTextView) editView).getCaret().setVisible(false);
                            editView.setVisibility(4);
                        }
                    }

                    //激活编辑框赋值
                    if (simpleTextMode) {
                        this.onModelEvent((FormulaBar) MainApp.getInstance().getMainControl().getFormulaBar());
                    }


                    CopyHelper2.clearCopyState();
                    CopyHelper2.setCopyActive(false);
                    if (editView instanceof SimpleTextView) {
                        SimpleTextView textView = (SimpleTextView) editView;
                        if (activationChanged) {
                            textView.getCaret().setVisible(true);
                        }

                        // Enter-key activation keeps the caret where it is. Otherwise
                        // moveCaretToEnd places it at the end of the text area and opens the soft
                        // keyboard.
                        if (!this.enterKeyEvent && moveCaretToEnd) {
                            SelectionHandler caret = textView.getCaret();
                            long offset = textView.getDocument().getAreaEndOffset(caret.getFocusOffset());
                            textView.getCaret().moveCaret(offset);
                            textView.calculateCaretPos();
                            textView.showSoftInput();
                        }

                        // In a chart's embedded table this sends action code 2 and returns without
                        // sending code 12.
                        if ((MainApp.getInstance().getAppType() == 2 || MainApp.getInstance().getAppType() == 1) && this.isInChartEmbedTable()) {
                            YozoApplication.getInstance().performActionFromApplication(462, new Object[]{2, -1, null});
                            return true;
                        }

                        YozoApplication.getInstance().performActionFromApplication(462, new Object[]{12, -1, null});
                    }
                } finally {
                    save.setAutoRecover(canRecoverBackup);
                }
                return true;
            } else {
                // startedEditing stays false on every path that reaches here.
                return startedEditing;
            }
        } else {
            return startedEditing;
        }
    }

    /**
     * dimension 1 measures rows (height), dimension 0 measures columns (width), and any other
     * value returns -1.
     */
    public int getRegionSize(int dimension, int index) {
        int start;
        int end;
        if (dimension == 1) {
            end = this.getRowEdge(index, true);
            start = this.getRowOffset(index);
        } else {
            if (dimension != 0) {
                return -1;
            }

            end = this.getColumnEdge(index, true);
            start = this.getColumnOffset(index);
        }

        return end - start;
    }

    public void invalidateRegion(int offsetX, int offsetY, int width, int height) {
        // Converts width and height into right and bottom edges. For example, (10, 20, 100, 50)
        // invalidates 10,20 to 110,70.
        this.postInvalidate(offsetX, offsetY, width + offsetX, height + offsetY);
    }

    public boolean stopEditing() {
        boolean stopped = true;
        boolean isEditing = this.isEditing();
        if (isEditing) {
            // Result is true only if the active editor reported active and the main control no
            // longer reports editing afterwards. When nothing was being edited, only the second
            // check applies.
            stopped = this.getSsMainControl().getCellEditor().isActive();

            ShapeObject[] editShpObj = null;
            if (MainApp.getInstance().getAppType() == 2 || MainApp.getInstance().getAppType() == 1) {
                editShpObj = MainApp.getInstance().getActiveMediator().getSelectedObjects();
            }

            // Selection of an application chart sends action code 2, and anything else sends 3.
            if (editShpObj != null && editShpObj[0] != null && editShpObj[0].getDataByPointer() instanceof ApplicationChart) {
                YozoApplication.getInstance().performActionFromApplication(462, new Object[]{2, -1, null});
            } else {
                YozoApplication.getInstance().performActionFromApplication(462, new Object[]{3, -1, null});
            }
        }

        if (this.chartView != null) {
            this.chartView.stopEdit();
        }

        if (this.shapeView != null && this.shapeView.isChartTitleEditing()) {
            this.shapeView.stopChartEdit();
        }

        this.setInputFlag(-4);
        return stopped && !this.getSsMainControl().isEditing();
    }

    /**
     * 完成编辑，编辑完成后的操作
     */
    public void finishEditing() {
        MainApp.getInstance().getMainControl().formulaBar.stopAddressEditing();
        // Mode 0 also commits any pending tab bar edit.
        if (this.mode == 0) {
            this.tabBar.commitEdit();
        }
        if (this.getSsMainControl().getCellEditor() != null) {
            this.getSsMainControl().getCellEditor().stopEditing();
        } else {
            // When no cell editor exists, copy state is cleared, copying is re-enabled and the
            // selected range is cleared.
            CopyHelper2.clearCopyState();
            CopyHelper2.setCopyActive(true);
            this.getSelectRange().clearAll();
        }
        UndoHelper.getCurrentUndoManager().resetStandardBar();
        if (!this.isEditing()) {
            // The active cell is re-applied only after editing has actually ended.
            setActiveCell(getActiveRegionViewID(), this.getActiveRow(), this.getActiveColumn());
        }
        YozoApplication.getInstance().performActionFromApplication(462, new Object[]{3, -1, null});
    }

    public int getRegionStartColumn(int paneId) {
        SelectionState pane = (SelectionState) sheetViewModel.getPane(paneId);
        // A missing pane reports column 0.
        return pane == null ? 0 : pane.getStartColumn();
    }

    public void activateSheet(final int sheetIndex) {
        // Stops fling scrolling and drops any queued refreshes before switching, so refreshes
        // queued before the switch do not run after it.
        this.eventProcessor.stopFling();
        this.removeCallbacks(this.refreshTask);
        this.removeCallbacks(this.refreshRunnable);
        Handler workerHandler = this.worker.getHandler();
        workerHandler.removeMessages(12345);
        if (MainApp.getInstance() != null && MainApp.getInstance().isExportPdf()) {
            // PDF export switches directly on the UI thread.
            MainApp.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tabBar.setActiveSheet(sheetIndex);
                    tabBar.setVisibleSheet(sheetIndex);
                    YozoApplication.getInstance().performActionFromApplication(462, new Object[]{3, -1, null});
                }
            });
        } else {
            // Otherwise the switch goes through the worker queue and then back to this view's UI
            // queue, so it runs after work already queued on the worker thread.
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    SheetView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            tabBar.setActiveSheet(sheetIndex);
                            tabBar.setVisibleSheet(sheetIndex);
                            YozoApplication.getInstance().performActionFromApplication(462, new Object[]{3, -1, null});
                        }
                    });
                }
            });
        }
    }

    public boolean allowFocusChange(boolean forward) {
        // Always false.
        return false;
    }

    public int getRegionStartRow(int regionViewID) {
        SelectionState pane = (SelectionState) this.sheetViewModel.getPane(regionViewID);
        // A missing pane reports row 0.
        return pane == null ? 0 : pane.getStartRow();
    }

    /**
     * Same cancel-then-switch order as activateSheet, but it switches the tab bar to the sheet
     * instead of only activating it.
     */
    public void showSheet(final int sheetIndex) {
        this.eventProcessor.stopFling();
        this.removeCallbacks(this.refreshTask);
        this.removeCallbacks(this.refreshRunnable);
        Handler workerHandler = this.worker.getHandler();
        workerHandler.removeMessages(12345);
        if (MainApp.getInstance() != null && MainApp.getInstance().isExportPdf()) {
            MainApp.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tabBar.switchSheet(sheetIndex, true, true);
                    tabBar.setVisibleSheet(sheetIndex);
                    YozoApplication.getInstance().performActionFromApplication(462, new Object[]{3, -1, null});
                }
            });
        } else {
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    SheetView.this.post(new Runnable() {
                        @Override
                        public void run() {
                            tabBar.switchSheet(sheetIndex, true, true);
                            tabBar.setVisibleSheet(sheetIndex);
                            YozoApplication.getInstance().performActionFromApplication(462, new Object[]{3, -1, null});
                        }
                    });
                }
            });
        }
    }


}
