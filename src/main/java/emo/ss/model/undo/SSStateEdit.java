/*
 * Records a spreadsheet's selection state as a compound undo edit, so that undoing or redoing its
 * child edits also restores the user's selection and view. That state is the anchor sheet, active
 * cell, selected ranges, view and pane region. The constructor snapshots the current state, and
 * setters let callers overwrite the two range lists, the active cell or the pane values before the
 * edit is used. Undo and redo both run the parent's child edits first and then one shared restore
 * routine. That routine switches back to the anchor sheet, scrolls, settles the shape or chart
 * selection, reapplies selectVector, and finally swaps selectVector with lastVector so the next
 * call restores the other state. Consecutive edits can be merged: the merged edit keeps its own
 * first selection and takes the later edit's last one.
 */
package emo.ss.model.undo;

import app.chart.view.ChartController;
import doc.model.api.Mergeable;
import app.editor.AttributeResolver;
import app.editor.ShapeObject;
import app.editor.EditorController;
import emo.chart.control.VChart;
import emo.chart.dialog.wizard.SeriesRangeBuilder;
import emo.chart.model.ApplicationChart;
import emo.commonkit.SheetUtils;
import emo.doors.BasicRange;
import emo.doors.info.SheetOptions;
import emo.doors.undo.ECompoundEdit;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.SelectionAttrs;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.ctrl.SheetView;
import emo.ss.model.state.SelectionState;
import emo.spreadsheet.Sheet;

import java.util.Vector;

/**
 * 用于实现 "选择区域" 改变的撤消编辑
 * */
public class SSStateEdit extends ECompoundEdit implements Mergeable {

    /**
     * Sheet ID and active cell captured at construction; restore returns to this sheet and
     * reapplies this row and column together with selectVector.
     */
    private int anchorSheetID, activeRow, activeColumn;

    /**
     * Two deep-copied range lists: selectVector is the one the next undo or redo restores and
     * lastVector the other; they trade places after each restore.
     */
    private Vector lastVector, selectVector;

    /**
     * Active view ID and the mode of its active region, used to choose the pane to scroll and the
     * view that receives the restored selection.
     */
    private int viewID, regionID;

    /**
     * Pane values read for regionID at construction or set by setViewModelStart, passed to
     * scrollToCell on restore.
     */
    private int startViewRow, startViewCol;

    /**
     * When true and the graphics are linked or the auto-hide option is on, restore keeps the
     * current shape selection instead of reapplying cell ranges.
     */
    private boolean isAutoShapeUndo = false;

    private int code;

    /**
     * When true, restore leaves a different active sheet in place instead of switching back to
     * anchorSheetID.
     */
    private boolean checkUndoActiveSheet = false;

    /**
     * Marks an edit made during text editing; restore then skips recalculation and does not stop
     * the editor.
     */
    private boolean isTextEdit;

    /**
     * Passes need as true, so lastVector keeps its own copy of the current selection.
     */
    public SSStateEdit(SpreadsheetBook book, boolean isAutoShapeUndo) {
        this(true, book, isAutoShapeUndo);
    }

    public SSStateEdit(boolean need, SpreadsheetBook book, boolean isAutoShapeUndo) {
        this(need, book, false, isAutoShapeUndo, false);
    }

    public SSStateEdit(boolean need, SpreadsheetBook book, boolean checkUndoActiveSheet, boolean isAutoShapeUndo) {
        this(need, book, isAutoShapeUndo);
        this.checkUndoActiveSheet = checkUndoActiveSheet;
    }

    /**
     * A false isAutoShapeUndo is recomputed. It is first set from the sheet's shape model; then,
     * on a sheet flagged as a chart sheet whose active table has a sheet chart, it is set from
     * whether that chart has selected objects, overriding the shape check. Both range lists start
     * as separate deep copies of the current selection, and when need is false lastVector is
     * dropped.
     */
    public SSStateEdit(boolean need, SpreadsheetBook book, boolean checkUndoActiveSheet, boolean isAutoShapeUndo, boolean isTextEdit) {
        if (!isAutoShapeUndo) {
            if (book.getSheet().getShapeModel().call(8, null) != null) {
                isAutoShapeUndo = true;
            } else {
                isAutoShapeUndo = false;
            }
            if (book != null && book.getSheet() != null && book.getSheet().getSheetChartFlag()) {
                SheetView sheetView = MainApp.getInstance().getActiveTable();
                if (sheetView != null && sheetView.getSheetChart() != null) {
                    if (sheetView.getSheetChart().getChartMediator().getSelectedObjects() != null) {
                        isAutoShapeUndo = true;
                    } else {
                        isAutoShapeUndo = false;
                    }
                }
            }
        }
        this.isAutoShapeUndo = isAutoShapeUndo;
        this.checkUndoActiveSheet = checkUndoActiveSheet;
        this.isTextEdit = isTextEdit;
        anchorSheetID = book.getSheet().getID();
        Worksheet sheet = book.getSheet(anchorSheetID);
        activeRow = sheet.getActiveRow();
        activeColumn = sheet.getActiveColumn();
        Vector vector = sheet.getSelectVector();
        if (vector != null) {
            selectVector = (Vector) SheetUtils.deepCopy(vector);
            lastVector = (Vector) SheetUtils.deepCopy(vector);
        }
        if (!need) {
            lastVector = null;
        }
        viewID = book.getActiveViewID();
        Sheet _book = (Sheet) sheet;
        // regionID stays 0 when the view has no active region model, and the pane values stay 0
        // when there is no sheet view model.
        SelectionState vid = _book.getActiveRegionViewModel(viewID);
        if (vid != null) {
            regionID = vid.getMode();
        }
        if (_book.getSheetViewModel(viewID) != null) {
            startViewRow = ((emo.ss.model.state.SheetView) sheet.getSheetViewModel(viewID)).getPaneStartRow(regionID);
            startViewCol = ((emo.ss.model.state.SheetView) sheet.getSheetViewModel(viewID)).getPaneColumnCount(regionID);
        }

    }

    /**
     * Shared by undo and redo and run after the child edits; it returns at once when no table is
     * active, leaving the range lists unswapped.
     */
    private void undoOrRedo() {
        SheetView activeTable = MainApp.getInstance().getActiveTable();
        if (activeTable == null) {
            return;
        }
        int id = activeTable.getActiveSheet().getID();
        // Switches back unless checkUndoActiveSheet asks to keep whichever sheet is now active.
        if (id != anchorSheetID && !checkUndoActiveSheet)
            activeTable.setActiveSheet(anchorSheetID);

        Worksheet worksheet = activeTable.getActiveSheet();
        // In page break preview an event is fired, except while a page border is being dragged.
        if (worksheet.isPageBreakPreview() && !worksheet.isPageBorderDrag()) {
            worksheet.fireEvents(1073741824L);
        }

        // 仅包含一个isf手写编辑时，不滚动视图
        boolean blnIsfEdit = (edits != null && edits.size() == 1 && edits.get(0) instanceof emo.commonkit.isf.undo.IsfCompoundEdit);

        if (!blnIsfEdit) {
            activeTable.scrollToCell(regionID, startViewRow, startViewCol);
        }

        GraphicsMediator chartMediatorGetSelected = activeTable.getMediator();
        ShapeObject[] selectedObjects = chartMediatorGetSelected.getSelectedObjects();
        MainApp.getInstance().getMainControl().getAutoShapeManager();
        boolean i = AttributeResolver.currentGraphics.isLinked();
        // Shape path: the selected objects are kept so they are synchronized below. Otherwise
        // everything is deselected and selectedObjects is set to null.
        if (isAutoShapeUndo && (i || SheetOptions.isDoorsAutoHide())) {
            // 文本编辑时不重新计算
            if (!this.isTextEdit && this.bookSheetFlag != null && this.bookSheetFlag[0] != null && !this.bookSheetFlag[0].startsWith("c")) {
                emo.ss.calc.recalc.Recalculator.onActiveRecalc(worksheet.getBook());
            }

            // Resets the sheet chart's selected item to -1 while objects remain selected.
            if (activeTable.getSheetChart() != null && selectedObjects != null) {
                activeTable.getSheetChart().setSelectedItem(-1);
            }
        } else {
            if (worksheet.getSheetChartFlag() && !SheetOptions.isDoorsAutoHide()) {
                VChart sheetChart = activeTable.getSheetChart();
                if (sheetChart != null) {
                    sheetChart.getChartMediator().deSelectAll();
                }
            }
            EditorController chartController = activeTable.getChartMediator();

            if (chartController instanceof ChartController) {
                if (chartController.getSelectedObjects() != null) {
                    chartController.deSelectAll();
                }
            }

            if (selectedObjects != null) {
                chartMediatorGetSelected.deSelectAll();
            }
            // Null here sends control to the cell-selection branch below.
            selectedObjects = null;
        }
        if (selectedObjects != null) {
            if (activeTable.getMediatorComponent().getEditMode() != 1) {
                activeTable.getMediator().synchronizeState(selectedObjects);
            }
            // A single selected object of type 3 holding an ApplicationChart whose select item is
            // 0 gets its series ranges refreshed.
            if (selectedObjects.length == 1 && selectedObjects[0].getObjectType() == 3 &&
                    selectedObjects[0].getDataByPointer() instanceof ApplicationChart) {
                VChart vChart = ((ApplicationChart) selectedObjects[0].getDataByPointer()).getVChart();
                if (vChart.getSelectItem() == 0) {
                    SeriesRangeBuilder.refreshChartRanges(vChart);
                }
            }

            // 文本编辑时不结束编辑
            if (activeTable.getMediatorComponent().isEditing() && !this.isTextEdit) {
                activeTable.getMediatorComponent().stopEdit();
            }
            activeTable.setEditingMode(false);
            activeTable.getMediatorComponent().requestFocus();
            activeTable.invalidate();
        } else {
            // On a chart sheet no ranges are restored. The table selection is reset, through the
            // auto shape manager, and the formula bar address is blanked, but only when neither
            // the chart controller nor the sheet chart is editing or holds a selection.
            if (activeTable.getActiveSheet().getSheetChartFlag()) {
                EditorController chartController = activeTable.getChartMediator();
                boolean b = true;
                if ((chartController != null) && (chartController instanceof ChartController)) {
                    if (chartController.getView().isEditing() || chartController.getSelectedObjects() != null) {
                        b = false;
                    } else {
                        VChart sheetChart = activeTable.getSheetChart();
                        if (sheetChart != null) {
                            if (sheetChart.getChartMediator().getSelectedObjects() != null) {
                                b = false;
                            }
                        }
                    }
                }
                if (b) {
                    activeTable.clearSelection();
                    SelectionAttrs attrs = new SelectionAttrs(activeTable.getMediator());
                    attrs.setSelected(true);
                    MainApp.getInstance().getMainControl().getAutoShapeManager().resolve(new int[]{32}, attrs);
                    if (MainApp.getInstance().getMainControl().formulaBar != null) {
                        MainApp.getInstance().getMainControl().formulaBar.setAddress("");
                    }
                }
            } else {
                activeTable.getMediator().synchronizeState((ShapeObject) null);
                Object[] ranges = activeTable.getSolidAndVChart();
                // Ranges are restored only when getSolidAndVChart gives no second element; the
                // sheet gets a deep copy so clear(), which empties selectVector in place, cannot
                // alter the sheet's list.
                if (ranges == null || ranges[1] == null) {
                    Vector selectVector = this.selectVector;
                    if (selectVector != null && selectVector.size() > 0) {
                        SeriesRangeBuilder.clearSharedState();
                        activeTable.getActiveSheet().setSelectVector((Vector) SheetUtils.deepCopy(selectVector), activeRow, activeColumn, viewID, false);
                        activeTable.refreshSelection();
                        activeTable.setGainFocus(false);
                        boolean oldKeyScrolling = false;
                        // 滚屏期间临时打开键盘滚屏标志
                        if (!blnIsfEdit) {
                            // The old flag is saved and put back right after updateSelection, so
                            // key scrolling is on only for this one update.
                            oldKeyScrolling = MainApp.getInstance().getMainControl().getSsMainControl().isKeyScrolling();
                            MainApp.getInstance().getMainControl().getSsMainControl().setKeyScrolling(true);
                            activeTable.updateSelection(true);
                            MainApp.getInstance().getMainControl().getSsMainControl().setKeyScrolling(oldKeyScrolling);
                            activeTable.invalidateView();
                        }
                    }
                }
                MainApp.getInstance().getMainControl().getSsMainControl().setStatus(worksheet);
            }
        }

        if (activeTable.getMediatorComponent().getEditMode() != 1) {
            activeTable.getMediator().synchronizeState(selectedObjects);
        }
        // 交换两次操作的选择区域
        Vector cpvector = (Vector) SheetUtils.deepCopy(lastVector);
        lastVector = selectVector;
        selectVector = cpvector;

    }

    /**
     * Empties both range lists in place and drops them after the parent's clear.
     */
    @Override
    public void clear() {
        super.clear();
        if (selectVector != null) {
            selectVector.removeAllElements();
            selectVector = null;
        }
        if (lastVector != null) {
            lastVector.removeAllElements();
            lastVector = null;
        }
    }

    /**
     * Returns true whatever the parent's redo returns; the selection is restored after the child
     * edits are redone.
     */
    @Override
    public boolean redo() {
        super.redo();
        undoOrRedo();
        return true;
    }

    /**
     * Overrides the active cell that restore applies with selectVector.
     */
    public void setActiveRowCol(int row, int col) {
        this.activeRow = row;
        this.activeColumn = col;
    }

    /**
     * Stores a deep copy, so later changes to the caller's list do not reach the restored
     * selection.
     */
    public void setSelectVector(Vector vector) {
        this.selectVector = (Vector) SheetUtils.deepCopy(vector);
    }

    public void setSelectVector(Vector vector, Vector lastVector) {
        this.selectVector = (Vector) SheetUtils.deepCopy(vector);
        this.lastVector = (Vector) SheetUtils.deepCopy(lastVector);
    }

    /**
     * Each array's four ints go to BasicRange in the order 1, 0, 3, 2; for cur {2, 5, 8, 9} that
     * is BasicRange(5, 2, 9, 8). Both lists end with exactly one range.
     */
    public void setSelectVector(int[] cur, int[] last) {
        this.selectVector = new Vector();
        this.selectVector.add(new BasicRange(cur[1], cur[0], cur[3], cur[2]));
        this.lastVector = new Vector();
        this.lastVector.add(new BasicRange(last[1], last[0], last[3], last[2]));
    }

    /**
     * Overrides the pane values that restore passes to scrollToCell.
     */
    public void setViewModelStart(int startViewRow, int startViewCol) {
        this.startViewRow = startViewRow;
        this.startViewCol = startViewCol;
    }

    /**
     * Returns true whatever the parent's undo returns, then restores the selection.
     */
    @Override
    public boolean undo() {
        super.undo();
        undoOrRedo();
        return true;
    }

    /**
     * Returns true for any other SSStateEdit and false for itself or another type. Both child
     * lists must be non-empty, since Vector.lastElement throws on an empty list. When each holds
     * one child of the same Mergeable class and those two merge, nothing else is added; otherwise
     * all the other's children are appended and its list is cleared. This edit keeps its own
     * selectVector, takes the other's lastVector, and the other edit is killed.
     */
    @Override
    public boolean uniteEdit(Mergeable mergeable) {
        int i = 0;
        if (this == mergeable || !(mergeable instanceof SSStateEdit)) {
            return false;
        }
        SSStateEdit edit = (SSStateEdit) mergeable;
        Vector vector = this.getEdits();
        Vector edits = edit.getEdits();
        Object last1 = vector.lastElement();
        Object o = edits.lastElement();
        if (vector.size() == 1 && last1 instanceof Mergeable &&
                edits.size() == 1 && o instanceof Mergeable &&
                last1.getClass() == o.getClass()) {
            if (((Mergeable) last1).uniteEdit((Mergeable) o)) {
                i++;
            }
        }
        if (i == 0) {
            vector.addAll(edits);
            edits.clear();
        }
        lastVector = edit.lastVector;

        edit.die();
        return true;
    }
}
