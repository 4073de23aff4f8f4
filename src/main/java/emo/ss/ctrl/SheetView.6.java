package emo.ss.ctrl;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;
import com.android.java.awt.Dimension;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.image.ImageObserver;
import emo.ss.ctrl.DeviceScale;
import app.editor.ShapeObject;
import sheet.layout.SheetLayout;
import app.util.TextStyle;
import app.sheet.autofilter.CellValidator;
import app.sheet.keys.InCellEditor;
import rowheader.ColumnHeaderController;
import emo.ss.ctrl.HeaderSupport;
import rowheader.RowHeaderController;
import sheet.freeze.FreezePaneView;
import app.selection2.TraceManager;
import emo.chart.control.VChart;
import emo.commonkit.SheetUtils;
import emo.commonobj.DCellAttr;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.graphics.function.GraphicsMediator;
import emo.interfaces.ss.CellEditorHost;
import emo.interfaces.ss.IndexedValueListener;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SheetActionListener;
import emo.interfaces.ss.SheetEventListener;
import emo.interfaces.ss.SheetTableListener;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextChangeListener;
import emo.simpletext.model.ComposeElement;
import emo.ss.beans.group.GroupEditFactory;
import emo.ss.beans.select.CellSelection;
import emo.ss.beans.select.RangeSelector;
import emo.ss.beans.select.SelectListener;
import emo.ss.beans.tabbar.SheetTabBar;
import emo.ss.list.RowToolBar;
import emo.ss.model.event.RangeChangeListener;
import emo.ss.model.state.SelectionState;
import emo.ss.model.state.SheetSetting;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.plugins.shape.SheetShapeController;
import emo.ss.plugins.shape.SheetShapeView;
import emo.spreadsheet.Sheet;
import emo.ss.filter.RangeOps;
import java.util.Vector;

/**
 * View of a spreadsheet. It holds the cell editor, the shape view, the headers
 * and the tab bar, and receives key and touch messages.
 */
public class SheetView extends AbsoluteLayout implements
        SheetTableListener, SheetActionListener, SelectListener, SheetEventListener,
        IndexedValueListener, ImageObserver, AttributedObject,
        TextChangeListener, View.OnFocusChangeListener, View.OnTouchListener, View.OnKeyListener, Runnable,
        PivotCellProvider, View.OnHoverListener {

    private static boolean preparingCache;
    /**
     * Scale for column header and row header's width and height.
     */
    private static Float borderScale;
    private int anchorCol;
    private long lastDrawTime;
    private int minCol;
    private int cachedMarkY;
    /**
     * Shape mediator controller.
     */
    private SheetShapeController shapeMediator;
    /**
     * Shape view to show shapes.
     */
    private SheetShapeView shapeView;
    private int cachedMarkWidth;
    private int cachedHeight;
    private int caretRow;
    private GraphicsMediator graphicsMediator;
    private int bottomTopY;
    /**
     * Active sheet id.
     */
    private int activeSheetId;
    private int frozenColumnsWidth;
    int cursorIndex;
    private int cachedFreezeColumn;
    /**
     * For chart document.
     */
    private VChart chartView;
    private int cachedRowCount;
    private int dirtyFlags2;
    private boolean editing;
    private int activeRowIndex;
    private int activeColumnIndex;
    protected Rect visibleRect;
    private Rect cellRect2;
    private Rect clipRect2;
    private Point lastTouchPoint;
    private Point lastPoint;
    private Dimension viewSize;
    private Rectangle dirtyRect;
    private int dragStartY;
    private SpreadsheetBook model;
    private int activeViewId;
    /**
     * Current active sheet object.
     */
    private Worksheet activeSheet;
    private int mode;
    private emo.ss.model.state.SheetView sheetViewModel;
    private HeaderSupport columnHeader2;
    private RowHeaderController chartEventHandler;
    private ColumnHeaderController columnHeader;
    private CellSelection selectionModel;
    private RangeSelector rangeSelector;
    private TraceManager auditingController;
    private SheetTabBar tabBar;
    private SheetController editHelper;
    private FreezePaneView cellEditorHelper;
    private FreezePaneView frozenRowsArea;
    private RowToolBar listView;

    /**
     * Cancel the editing status.
     */
    private void stopCellEditing() {
        CellEditorHost editor = getCellEditor();

        // Returns without any change when another view owns the edit and this view does not host
        // the editor.
        if (getSsMainControl().getEditViewID() != activeViewId
                && (editor == null || editor.getEditorView().getParent() != this)) {
            return;
        }

        if (editor != null) {
            View editorView = editor.getEditorView();
            boolean cellEditor = editor instanceof InCellEditor;
            if (cellEditor) {
                // topSelected is true unless the edit value is a ComposeElement.
                boolean topSelected = !(editor.getEditValue() instanceof ComposeElement);
                InCellEditor cellHelper = (InCellEditor) editor;
                cellHelper.getCellObject().clear(topSelected);
                cellHelper.reset();
                SimpleTextView stv = (SimpleTextView) editorView;
                stv.removeViewChangeListener(this);
            }
            SheetView targetSheet = null;

            if (editorView != null) {
                ViewParent sheetTable = editorView.getParent();

                // The editor may sit inside nested layouts, so parents are walked up to the
                // enclosing SheetView, which need not be this one.
                while (sheetTable != null
                        && !(sheetTable instanceof SheetView)) {
                    sheetTable = sheetTable.getParent();
                }

                editor.removeEditListener(this);
                if (sheetTable != null) {
                    targetSheet = (SheetView) sheetTable;
                    targetSheet.removeView(editorView);

                }
            }
            if (editorView != null) {
                // The repaint covers one pixel beyond the editor's right and bottom edges.
                postInvalidateRegion(editorView.getLeft(), editorView.getTop(),
                        editorView.getRight() + 1, editorView.getBottom() + 1);
            }

            // Only the in-cell editor is unhooked from range changes and ends formula editing.
            if (cellEditor) {
                removeRangeChangeListener((RangeChangeListener) MainApp.getInstance()
                        .getMainControl().formulaBar);
                MainApp.getInstance().getMainControl().formulaBar
                        .editingStopped();
                getSsMainControl().setFormulaEdit(false);
            }
            getSsMainControl().setCellEditor(null);
            // Focus is taken back only when the editor was removed from a SheetView.
            if (targetSheet != null) {
                requestFocus();
            }
            // -1 marks that no cell is being edited.
            activeColumnIndex = -1;
            activeRowIndex = -1;
        }

        // These steps run even with no editor, so the edit flags and the edit view ID of -1 are
        // always reset.
        shapeView.setDrawBorder(true);
        getSsMainControl().setExtendFlag("");
        if (getSsMainControl().isFormulaSelect()) {
            getSsMainControl().setFormulaSelectFlag(false, false);
        }
        getSsMainControl().setEditingFlag(activeSheet, false);
        getSsMainControl().setEditViewID(-1);
        MainApp.getInstance().getMainControl().formulaBar
                .removeFormulaMessage(true);
    }

    /**
     * Get device scale with drawing scale.
     *
     * @param drawingScale Drawing scale.
     * @return The device scale.
     */
    public static float toDeviceScale(float drawingScale) {
        // For example, a drawing scale of 1.5 with a factor of 2 gives 3.0.
        return drawingScale * DeviceScale.factor;
    }

    /**
     * Judge if the cell is on an inserted page break.
     *
     * @param row    The row index.
     * @param column The column index.
     * @return True is the cell is on an inserted page break.
     */
    private boolean isInsertBreak(int row, int column) {
        // A cell counts when its column is in the horizontal list or its row is in the vertical
        // list. A null list is skipped.
        Vector hBreaks = activeSheet.getHInsertBreak();
        Vector vBreaks = activeSheet.getVInsertBreak();
        int i, c;
        if (hBreaks != null) {
            c = hBreaks.size();
            for (i = 0; i < c; i++) {
                if (column == ((Integer) hBreaks.get(i)).intValue()) {
                    return true;
                }
            }
        }
        if (vBreaks != null) {
            c = vBreaks.size();
            for (i = 0; i < c; i++) {
                if (row == ((Integer) vBreaks.get(i)).intValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Remove the auditing traces of the selection.
     *
     * @param type 1: every selected range; 2: the first selected range;
     *             otherwise the active trace.
     */
    private void applySelectionRanges(int type) {
        if (auditingController == null) {
            return;
        }

        int row, column, row1, column1, i, j;
        BasicRange range;
        Vector<BasicRange> ranges = getSelectVector();

        if (type == 1) {
            j = ranges.size();
            for (i = 0; i < j; i++) {
                range = ranges.elementAt(i);
                row = range.getStartRow();
                row1 = range.getEndRow();
                column = range.getStartColumn();
                column1 = range.getEndColumn();
                auditingController.removeTracesWithin(row, column, row1, column1);
            }
        } else if (type == 2) {
            // Type 2 needs at least one selected range, because elementAt(0) on an empty vector
            // throws ArrayIndexOutOfBoundsException.
            range = ranges.elementAt(0);
            row = range.getStartRow();
            row1 = range.getEndRow();
            column = range.getStartColumn();
            column1 = range.getEndColumn();
            auditingController.removeTracesWithin(row, column, row1, column1);
        } else {
            auditingController.removeActiveTrace();
        }
    }

    /**
     * Get the pane that contains a point.
     *
     * @param x The x position.
     * @param y The y position.
     * @return The index of the pane (0 to 3), or -1 if no pane contains the point.
     */
    private int getFreezeRegion(int x, int y) {
        int viewX = activeSheet.getViewX(activeViewId);
        int viewY = activeSheet.getViewY(activeViewId);

        SelectionState[] panes = ((emo.ss.model.state.SheetView) activeSheet
                .getSheetViewModel(activeViewId)).getPanes();

        // Panes are tested in order 0 to 3 and the first match wins. Bounds are strict, so a point
        // on an edge falls through, possibly to -1.
        if (panes[0] != null) {
            int width = getRegionSize(0, 0);
            int height = getRegionSize(1, 0);
            if (x > 0 && x < width + viewX
                    && y > 0 && y < height + viewY) {
                return 0;
            }
        }

        // For example, a split X of 200 and a margin of 8 make pane 1 accept only x above 208.
        int tabHeight;
        if ((activeSheet.getSplitFreezeType(activeViewId) & 3)
                != 0) {
            tabHeight = SheetLayout.tabBarMargin;
        } else {
            tabHeight = 0;
        }
        int temp = getSplitX() + tabHeight;
        if (panes[1] != null) {
            int width = getRegionSize(0, 1);
            int height = getRegionSize(1, 1);
            if (x > temp && x < temp + width
                    && y > 0 && y < height + viewY) {
                return 1;
            }
        }

        int tempY = getSplitY() + tabHeight;
        if (panes[2] != null) {
            int width = getRegionSize(0, 2);
            int height = getRegionSize(1, 2);
            if (x > 0 && x < viewX + width
                    && y > tempY && y < tempY + height) {
                return 2;
            }
        }

        if (panes[3] != null) {
            int width = getRegionSize(0, 3);
            int height = getRegionSize(1, 3);
            if (x > temp && x < temp + width
                    && y > tempY && y < tempY + height) {
                return 3;
            }
        }
        return -1;
    }

    /**
     * Stop cell, shape and chart editing.
     *
     * @param force Is force.
     * @return False if the editing could not be stopped.
     * @see #stopCellEditing()
     */
    private boolean stopAllEditing(boolean force) {
        // The range selector is disabled on every call, including one that returns false.
        rangeSelector.setEnabled(false);
        if (!MainApp.getInstance().getMainControl().getSsMainControl().canSelection()) {
            // When selection is not allowed and force is set, the editor must stop and, in mode 0,
            // the tab bar must commit. A failure returns false before shape and chart editing are
            // stopped.
            if (force) {
                if (!stopEditing()) {
                    return false;
                }
                if (mode == 0 && !tabBar.commitEdit()) {
                    return false;
                }
            }
            CellValidator.resetValidationState(this, false);
        }

        shapeView.stopEdit();
        shapeView.stopChartEdit();
        if (chartView != null &&
                chartView.getApplicatinChart() != null) {
            chartView.getApplicatinChart().stopEdit(shapeView);
        }

        invalidateView();
        return true;
    }

    private void refreshView() {
        CellValidator.refreshValidation(this, model, activeSheet, ((Sheet) activeSheet).isShow, false);
    }

    /**
     * Judge if the point is in sheet area.
     *
     * @param x X position.
     * @param y Y position.
     * @return Whether the point is in sheet area.
     */
    private boolean isPointInSheetArea(int x, int y) {
        if (activeSheet == null) {
            return false;
        }
        // A hit on the editor or the frozen rows area counts before any split test.
        boolean isEditor = cellEditorHelper != null && cellEditorHelper.containsPoint(x, y);
        boolean isFrozen = frozenRowsArea != null
                && frozenRowsArea.containsPoint(x, y);

        if (isEditor || isFrozen) {
            return true;
        }
        // With a split or freeze, the point must fall inside one of the panes.
        if ((activeSheet.getSplitFreezeType() & 3) != 0) {
            return getFreezeRegion(x, y) >= 0;
        } else {
            int sheetAreaX = getSheetViewEndX();
            int sheetAreaY = getSheetViewEndY();
            // Within the row header's x span, the sheet area reaches down by the row resizing
            // height. Within the column header's y span, it reaches right by the resize width.
            Rectangle r = chartEventHandler.getBounds();
            if (x > r.x && x < r.x + r.width) {
                sheetAreaY = sheetAreaY + chartEventHandler.getRowResizingHeight();
            }
            r = columnHeader.getHeaderRect();
            if (y > r.y && y < r.y + r.height) {
                sheetAreaX = sheetAreaX + columnHeader.getResizeWidth();
            }
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            int bottomBarHeight = viewHeight - getTabBarHeight(activeViewId);
            int rightBarWidth = viewWidth - getFrozenRowOffset(activeViewId);

            // The bottom strip left of rightBarWidth and the right strip above the bottom bar also
            // count.
            return (x >= 0 && x < sheetAreaX && y >= 0 && y < sheetAreaY) || (x >= 0
                    && x < rightBarWidth
                    && y >= bottomBarHeight && y < viewHeight) || (x >= rightBarWidth
                    && x < viewWidth && y >= 0
                    && y < bottomBarHeight);
        }
    }

    private void clearScrollPending() {
    }

    /**
     * Apply a sheet setting.
     *
     * @param setting Sheet settings.
     */
    private void applySheetModel(SheetSetting setting) {
        if (setting != null) {
            setSelectSheets(setting.getWidths());
            setActiveSheet(activeSheet.getID());
            if (mode == 0) {
                tabBar.setRatio(setting.getRatio());
            }

        } else {
            // Without a setting, sheet 1 is both selected and active.
            setSelectSheets(new int[]{1});
            setActiveSheet(1);
        }

        updateSelection(false);
        refreshSelection();
        columnHeader2.setSelectionBusy(selectionModel.isSelectionBusy());
        GroupEditFactory.refresh(this);

        // activeSheetId is recorded after the selection and group refresh.
        activeSheetId = activeSheet.getID();

    }

    /**
     * Scrolls one pane (0 to 3) by dx and dy. Returns the changed-bounds flags (24 for x, 6 for y,
     * 30 for both), or 0 when nothing moved, the view is hidden or off-screen, or a short drag did
     * not scroll.
     */
    private int scrollViewport(int pane, int dx, int dy, boolean stop) {
        if (dx == 0 && dy == 0) {
            return 0;
        }

        if (!isShown()) {
            return 0;
        }

        // Flags of the view bounds that change: 24 for x and width, 6 for y and height.
        int what = 0;
        if (dx != 0) {
            what |= 24;
        }
        if (dy != 0) {
            what |= 6;
        }


        int x = getViewX();
        int y = getViewY();
        int w = getViewWidth();
        int h = getViewHeight();

        int visibleWidth;
        int visibleHeight;
        // getGlobalVisibleRect writes into the shared visibleRect, so the write and both reads
        // happen under its lock.
        synchronized (visibleRect) {
            getGlobalVisibleRect(visibleRect);
            visibleWidth = visibleRect.width();
            visibleHeight = visibleRect.height();
        }
        // A null intersection means the view bounds are not on screen, and 0 is returned.
        int[] rr = intersectRect(0, 0, visibleWidth, visibleHeight, x, y, w,
                h);
        if (rr == null) {
            return 0;
        }
        if (isEditing()) {

            // rr is reassigned by the second intersectRect call below, so the editor bounds are
            // copied into finals before the runnable lays out the editor later on the UI thread.
            final int tempX = rr[0];
            final int tempY = rr[1];
            final int width = rr[2];
            final int height = rr[3];
            post(new Runnable() {
                @Override
                public void run() {
                    layoutCellEditor(tempX, tempY, width, height);
                }
            });
        } else if (mode != 0) {
            shapeView.refreshChartEdit();
            clearScrollPending();

            return what;
        }
        if (shapeView.refreshChartEdit()) {
            clearScrollPending();
            return what;
        }
        int _w = rr[2];
        int _h = rr[3];
        int regionX = getPaneX(pane);
        int regionY = getPaneY(pane);
        int regionW = getPaneEndX(pane, false) - regionX;
        int regionH = getPaneEndY(pane, false) - regionY;

        // Pane 0 starts at the view origin. Panes 1 and 3 start at the split X and panes 2 and 3
        // at the split Y, each shifted by the tab bar margin when the low two bits of the
        // split-freeze type are set.
        if (pane == 0) {
            regionX = x;
            regionY = y;
        } else if (pane == 1) {
            int tabHeight;
            if ((getSplitFreezeType() & 3)
                    != 0) {
                tabHeight = SheetLayout.tabBarMargin;
            } else {
                tabHeight = 0;
            }
            regionX = getSplitX() + tabHeight;
            regionY = y;
        } else if (pane == 2) {
            int tabHeight;
            if ((getSplitFreezeType() & 3)
                    != 0) {
                tabHeight = SheetLayout.tabBarMargin;
            } else {
                tabHeight = 0;
            }
            regionX = x;
            regionY = getSplitY() + tabHeight;
        } else if (pane == 3) {
            int tabHeight;
            if ((getSplitFreezeType() & 3)
                    != 0) {
                tabHeight = SheetLayout.tabBarMargin;
            } else {
                tabHeight = 0;
            }
            regionX = getSplitX() + tabHeight;
            regionY = getSplitY() + tabHeight;
        }
        // A non-positive origin falls back to the view origin.
        if (regionX <= 0) {
            regionX = x;
        }
        if (regionY <= 0) {
            regionY = y;
        }

        boolean scrolled;
        if ((rr = intersectRect(regionX, regionY, regionW, regionH, rr[0],
                rr[1], rr[2], rr[3])) == null) {
            clearScrollPending();
            return what;
        }
        // On an axis that does not move, the extent becomes the view origin plus the visible size.
        // For example, a y of 50 and a visible height of 600 give 650.
        if (dx == 0) {
            rr[2] = x + _w;
        }
        if (dy == 0) {
            rr[3] = y + _h;
        }
        scrolled = clampDragRegion(pane, dx, dy,
                lastTouchPoint, lastPoint, viewSize, dirtyRect,
                rr[2], rr[3]);

        if (!scrolled) {
            clearScrollPending();
            // && binds tighter than ||, so each half tests one axis. With dy 0 and a width of 400,
            // a dx of 200 or more still reports the flags although nothing scrolled.
            if (dx == 0 && Math.abs(dy) >= rr[3] / 2 || dy == 0 && Math.abs(dx) >= rr[2] / 2) {
                return what;
            }
            return 0;
        }
        return what;
    }

    /**
     * Update formula bar status.
     */
    private void updateFormulaBar() {
        // Only the active table with a model updates the formula bar.
        if (MainApp.getInstance().getActiveTable() == this && model != null) {
            int row = getActiveRow();
            int column = getActiveColumn();
            Object value = activeSheet.getCellValue(row, column);
            DCellAttr attr = activeSheet.getAttribute(row, column,
                    2097152);

            if (editHelper != null) {
                Vector<BasicRange> ranges = getSelectVector();
                // A null selection returns before the edit helper is notified.
                if (ranges == null) {
                    return;
                }
                int size = ranges.size();
                // Status is 1 for a protected sheet, 2 when a range has a conflicting reference,
                // and 0 otherwise.
                int status = activeSheet.isProtected() ? 1 : 0;

                Vector<ShapeObject> drawVector = ((SSShapeObjectManager) activeSheet
                        .getShapeModel()).getCommentObjects();
                // TextStyle.locked is static and shared. It is reset here and set true when any
                // selected range contains a comment's anchor cell.
                TextStyle.locked = false;
                int cellType = 0;
                for (int i = 0; i < size; i++) {
                    BasicRange range = ranges.get(i);
                    int sr = range.getStartRow();
                    int sc = range.getStartColumn();
                    int er = range.getEndRow();
                    int ec = range.getEndColumn();
                    // On a protected sheet the loop ends at once, so status stays 1, cellType
                    // stays 0 and locked stays false.
                    if (activeSheet.isProtected()) {
                        break;
                    }
                    if (RangeOps.hasConflictingRef(activeSheet, sr, sc, er, ec)) {
                        status = 2;
                    }
                    // cellType is 1 only for a single range whose range type is 3.
                    if (size == 1 && SheetUtils.getRangeType(sr, sc, er,
                            ec) == 3) {
                        cellType = 1;
                    }
                    if (drawVector != null) {
                        for (int j = 0; j < drawVector.size(); j++) {
                            if (range.contains(drawVector.get(j).getCommentRow(),
                                    drawVector.get(j).getCommentColumn())) {
                                TextStyle.locked = true;
                                break;
                            }
                        }
                    }
                }

                // breakType 2 wins when cellType is 1 and any page break exists. Otherwise it is 1
                // when the active cell is on an inserted break.
                int breakType = 0;
                if (cellType == 1 && (activeSheet.getHPageBreak() != null || activeSheet
                        .getVPageBreak() != null)) {
                    breakType = 2;
                } else if (isInsertBreak(row, column)) {
                    breakType = 1;
                }

                ShapeObject shape = activeSheet.getComment(row, column);
                int commentType = 0;

                // commentType is 0 for no comment, 2 for a visible, unhidden comment, and 1
                // otherwise.
                if (shape != null) {
                    commentType = shape.getCommentVisible() == 1 && shape.getHide() == 0 ? 2
                            : 1;
                }

                editHelper.onCellChanged(model, value, attr, commentType, status, breakType);
                updateStatusBar(false);
            }
        }
    }

    /**
     * Configure split pane (used to update spilt pane configuration).
     *
     * @param split        The sheet view model to split.
     * @param hSplitValue  The horizontal spilt value.
     * @param vSplitValue  The vertical spilt value.
     * @param vCoordinate  The row at the split.
     * @param hCoordinate  The column at the split.
     * @param isActive     Whether it is in active state.
     */
    private void configureSplitPanes(emo.ss.model.state.SheetView split, int hSplitValue,
                                     int vSplitValue,
                                     int vCoordinate, int hCoordinate,
                                     boolean isActive) {
        // Pane 0 always exists, and panes 1 to 3 are created or dropped to match the split. New
        // panes are read through states after createPane, so createPane must fill the array
        // getPanes returned.
        int pane = split.getActivePane();
        SelectionState[] states = split.getPanes();
        if (states[0] == null) {
            split.createPane(0);
        }
        // These are the summed sizes of the columns and rows before pane 0's start. A start of 0
        // passes -1 as the end index.
        int sx = getColumnsWidthSum(0, states[0].getStartColumn()
                - 1);
        int sy = getScaledRowHeight(0, states[0].getStartRow()
                - 1);
        split.setPaneColumnCount(0, sx);
        split.setPaneColumnStart(0, sy);

        // With no split on either axis, only pane 0 remains and it becomes active.
        if (hSplitValue <= 0 && vSplitValue <= 0) {
            split.setActivePane(0);
            split.removePane(1);
            split.removePane(2);
            split.removePane(3);
        } else {
            // With only vSplitValue set, panes 0 and 1 are kept, and pane 1 takes pane 0's start
            // row.
            if (hSplitValue <= 0 && vSplitValue > 0) {
                if (states[1] == null) {
                    split.createPane(1);
                }

                split.setPaneStartRow(1, states[0].getStartRow());
                int value;
                // With isActive, the split column comes from hCoordinate and is stored on pane 1.
                // Otherwise pane 1's own start column is reused.
                if (!isActive) {
                    value = states[1].getStartColumn();
                } else {
                    value = hCoordinate;
                }
                if (isActive) {
                    split.setPaneRowCount(1, value);
                }
                // For example, a split at column 3 with 64-pixel columns gives 192.
                split.setPaneColumnCount(1, getColumnsWidthSum(0, value
                        - 1));
                split.setPaneColumnStart(1, states[0].getFocusColumn());

                // Slots 2 and 3 are cleared directly in the array. An active pane that is gone
                // moves: 2 to 0 and 3 to 1.
                states[2] = null;
                states[3] = null;
                if (pane == 2) {
                    split.setActivePane(0);
                } else if (pane == 3) {
                    split.setActivePane(1);
                }
            } else if (hSplitValue > 0 && vSplitValue <= 0) {
                // With only hSplitValue set, panes 0 and 2 are kept. Pane 2's split row comes from
                // vCoordinate when isActive, and from its own start row otherwise.
                if (states[2] == null) {
                    split.createPane(2);
                }

                split.setPaneRowCount(2, states[0].getStartColumn());

                int value;
                if (!isActive) {
                    value = states[2].getStartRow();
                } else {
                    value = vCoordinate;
                }
                if (isActive) {
                    split.setPaneStartRow(2, value);
                }
                split.setPaneColumnStart(2, getScaledRowHeight(0, value - 1));
                split.setPaneColumnCount(2, states[0].getFocusRow());

                states[1] = null;
                states[3] = null;
                // This mirrors the case above: an active pane 1 falls back to 0, and 3 falls back
                // to 2.
                if (pane == 1) {
                    split.setActivePane(0);
                } else if (pane == 3) {
                    split.setActivePane(2);
                }
            } else if (hSplitValue > 0 && vSplitValue > 0) {
                // With both values set, panes 1 and 2 are updated as in the single-axis cases,
                // then pane 3 is added.
                if (states[1] == null) {
                    split.createPane(1);
                }
                split.setPaneStartRow(1, states[0].getStartRow());
                int value;
                if (isActive) {
                    value = hCoordinate;
                } else {
                    value = states[1].getStartColumn();
                }
                if (isActive) {
                    split.setPaneRowCount(1, value);
                }
                split.setPaneColumnCount(1, getColumnsWidthSum(0, value
                        - 1));
                split.setPaneColumnStart(1, states[0].getFocusColumn());

                if (states[2] == null) {
                    split.createPane(2);
                }

                split.setPaneRowCount(2, states[0].getStartColumn());
                int value2;
                if (isActive) {
                    value2 = vCoordinate;
                } else {
                    value2 = states[2].getStartRow();
                }
                if (isActive) {
                    split.setPaneStartRow(2, value2);
                }
                split.setPaneColumnStart(2, getScaledRowHeight(0, value2 - 1));
                split.setPaneColumnCount(2, states[0].getFocusRow());

                // Only a newly created pane 3 triggers the choice of active pane and the fresh
                // selections. An existing four-pane layout keeps both.
                if (states[3] == null) {
                    split.createPane(3);
                    int type = split.getSplitFreezeType();
                    int sr = getRegionStartRow(0);
                    int sc = getRowHeight2(0);
                    int er = getRowEdge(0);
                    int ec = getColumnEdge(0);
                    int row = split.getActiveRow(0);
                    int column = split.getActiveColumn(0);
                    // For type 3, pane 0 stays active when its active cell is pane 0's first cell
                    // or lies outside the bounds sr, sc, er and ec taken from pane 0.
                    if (type == 3 && ((row == sr && column == sc) || row < sr || column < sc ||
                            row > er || column > ec)) {
                        split.setActivePane(0);
                    } else {
                        split.setActivePane(3);
                    }

                    // For type 12, the quadrant of the active cell picks the pane and overrides
                    // the choice above. Rows before vCoordinate go to 0 or 1 and the rest go to 2
                    // or 3, split by hCoordinate.
                    if (type == 12) {
                        if (row < vCoordinate) {
                            if (column < hCoordinate) {
                                split.setActivePane(0);
                            } else {
                                split.setActivePane(1);
                            }
                        } else {
                            if (row >= vCoordinate) {
                                if (column < hCoordinate) {
                                    split.setActivePane(2);
                                } else {
                                    split.setActivePane(3);
                                }
                            }
                        }
                    }
                    // Deal with selection.
                    Vector<BasicRange> rv = new Vector<BasicRange>();
                    // Each pane gets a one-cell selection at its start cell, with pane 3 at the
                    // split cell. The active pane is then overwritten with the cell that was
                    // active in pane 0.
                    int r = states[0].getStartRow();
                    int c = states[0].getStartColumn();
                    rv.add(new BasicRange(r, c, r, c));
                    split.setSelectVector(0, rv);
                    split.setActiveCell(0, r, c);

                    rv = new Vector<BasicRange>();
                    r = states[1].getStartRow();
                    c = states[1].getStartColumn();
                    rv.add(new BasicRange(r, c, r, c));
                    split.setSelectVector(1, rv);
                    split.setActiveCell(1, r, c);

                    rv = new Vector<BasicRange>();
                    r = states[2].getStartRow();
                    c = states[2].getStartColumn();
                    rv.add(new BasicRange(r, c, r, c));
                    split.setSelectVector(2, rv);
                    split.setActiveCell(2, r, c);

                    rv = new Vector<BasicRange>();
                    rv.add(new BasicRange(vCoordinate, hCoordinate, vCoordinate,
                            hCoordinate));
                    split.setSelectVector(3, rv);
                    split.setActiveCell(3, vCoordinate, hCoordinate);


                    int pp = split.getActivePane();
                    rv = new Vector<BasicRange>();
                    rv.add(new BasicRange(row, column, row, column));
                    split.setSelectVector(pp, rv);
                    split.setActiveCell(pp, row, column);
                }

                // Pane 3 copies its values from panes 1 and 2, so those must be set before this
                // point.
                split.setPaneColumnCount(3, states[1].getFocusRow());
                split.setPaneColumnStart(3, states[2].getFocusColumn());
                split.setPaneStartRow(3, states[2].getStartRow());
                split.setPaneRowCount(3, states[1].getStartColumn());
            }
        }
    }

    /**
     * Update split panes.
     *
     * @param isActive  Whether it is in active state.
     */
    private void updateSplitPanes(boolean isActive) {
        // Caches are reset before the split offsets are turned into a row and column index.
        resetCaches(false, 0, 1);
        int x = getSplitX();
        int y = getSplitY();
        int type = sheetViewModel.getSplitFreezeType();

        // The tab bar margin is added to the width offset for types 3 and 2, and to the height
        // offset for types 3 and 1. For example, a split X of 200 with a margin of 8 gives 208 for
        // type 2.
        int width0 = type == 3
                || type == 2 ? x + SheetLayout.tabBarMargin : x;
        int height0 = type == 3
                || type == 1 ? y + SheetLayout.tabBarMargin : y;
        // yy holds the column and xx the row. A zero offset maps to index 0 without a lookup.
        int yy = width0 == 0 ? 0 : getColumnAt(0, width0, true);
        int xx = height0 != 0 ? getRowAt(0, height0, true) : 0;

        // The height offset goes in as hSplitValue and the width offset as vSplitValue. The row
        // goes in as vCoordinate and the column as hCoordinate.
        configureSplitPanes(sheetViewModel, height0, width0, xx, yy, isActive);
    }

    /**
     * Set border scale.
     *
     * @param scale Border scale.
     */
    public static synchronized void setBorderScale(Float scale) {
        SheetView.borderScale = scale;
    }

    /**
     * Set mediator controller.
     *
     * @param controller The mediator controller.
     */
    private void setMediator(SheetShapeController controller) {
        shapeMediator = controller;
        // The shape view is created on the first call only, but the zoom is applied on every call.
        if (shapeView == null) {
            addShapeView(controller);
        }
        shapeView.setViewScale(getZoom());
    }

    /**
     * Set preparing cache status.
     *
     * @param pc preparing cache status.
     */
    public static void setPreparingCache(boolean pc) {
        preparingCache = pc;
    }

}
