/*
 * Keyboard navigation for a spreadsheet view: arrow keys, Tab and Enter, page up and down across
 * frozen or split panes, select-all and a strikethrough toggle. Every handler first asks the main
 * control's canSelection(). When it is false, the handler calls stopEditing() and works on the
 * view's CellSelection border. When it is true, the handler works on the SheetRangeSelection
 * model, and if the cell editor is a SimpleTextView it places each model change between
 * initActiveCompoundEdit() and fireUndoableEditUpdate(typing2). The main control's extend flag
 * changes each move: 1 acts like a held Shift, and 2 offsets or extends the selection and then
 * calls setFirstAction(true), so later offsets pass false as their first argument.
 */
package emo.ss.ctrl.navigation;

import android.view.View;

import com.android.java.awt.Rectangle;

import app.editor.ShapeObject;
import app.ui.labels2.MenuLabels;
import emo.chart.control.VChart;
import emo.commonkit.UndoHelper;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.graphics.function.GraphicsMediator;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.ss.beans.select.CellSelection;
import emo.ss.beans.select.SheetRangeSelection;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.copy.CopyHelper;
import emo.ss.model.copy.CopyHelper2;
import emo.system.link.ClipboardHelper;
import sheet.freeze.FreezePaneView;

import java.util.Vector;

/**
 * 单元格导航与快捷键处理：方向键、Tab/Enter、翻页、全选、删除线。
 */
public class CellNavigator implements com.android.java.awt.event.ActionListener {

    /** Tab 键移动时记录的起始列。 */
    private static int savedColumn;

    /** 方向键：移动活动单元格或扩展选区。 */
    static void moveCursorByArrow(SheetView sv, int k) {
        // Chart sheets ignore arrow navigation entirely.
        if (sv.getActiveSheet().getSheetChartFlag()) {
            return;
        }
        // Bit 0x100 of k asks for an extending move, and the low byte holds the key code that the
        // switch below reads through a byte cast. For example, k = 0x113 gives extMode true and
        // (byte) 0x13 = 19, an upward extend.
        boolean extMode = (k & 0x100) != 0;
        int rowDelta = 0, colDelta = 0;
        // 19 上、21 左、22 右，其余按下移处理
        switch ((byte) k) {
            case 19:
                rowDelta = -1;
                break;
            case 21:
                colDelta = -1;
                break;
            case 22:
                colDelta = 1;
                break;
            // Down and any key code not listed above both land here, so an unknown code still
            // moves one row down.
            default:
                rowDelta = 1;
                break;
        }
        // The starting cell is kept so that both paths below can tell whether the move stays
        // inside one merged range.
        int oldRow = sv.getActiveRow();
        int oldCol = sv.getActiveColumn();

        // Extend flag 1 has the same effect as holding Shift.
        boolean extend = extMode || MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() == 1;
        // In formula-select mode, when selection is not allowed, the key is consumed without
        // moving if stoppedFormulaSelect returns true and an edit is still open.
        if (MainApp.getInstance().getMainControl().getSsMainControl().isFormulaSelect()
                && !MainApp.getInstance().getMainControl().getSsMainControl().canSelection()
                && MainApp.getInstance().getMainControl().getSsMainControl().stoppedFormulaSelect(sv, 0)
                && MainApp.getInstance().getMainControl().getSsMainControl().isEditing()) {
            return;
        }

        if (MainApp.getInstance().getMainControl().getSsMainControl().canSelection()) {
            SheetRangeSelection rangeSelection = sv.getSelectRange();
            if (rangeSelection == null) {
                return;
            }

            // The old active cell of the range model is captured so that the scroll below can move
            // by the difference between the new and old positions.
            int oldActiveRow = rangeSelection.getActiveRow();
            int oldActiveCol = rangeSelection.getActiveColumn();
            int[] pos;
            // With extend flag 2, the active cell is offset instead of the range being rebuilt.
            // The first argument is true only until the first action has been recorded.
            if (MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() == 2) {
                View view = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditorComponent();
                if (view instanceof SimpleTextView) {
                    SimpleTextView tv = (SimpleTextView) view;
                    // The compound edit is opened before the selection change and reported after
                    // it, so the editor treats the change as one typing2 update.
                    tv.initActiveCompoundEdit();
                    pos = rangeSelection.offsetActiveCell(!MainApp.getInstance().getMainControl().getSsMainControl().isFirstAction(), rowDelta, colDelta);
                    MainApp.getInstance().getMainControl().getSsMainControl().setFirstAction(true);
                    tv.fireUndoableEditUpdate(MenuLabels.typing2);
                } else {
                    pos = rangeSelection.offsetActiveCell(!MainApp.getInstance().getMainControl().getSsMainControl().isFirstAction(), rowDelta, colDelta);
                    MainApp.getInstance().getMainControl().getSsMainControl().setFirstAction(true);
                }

            } else {
                View editor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditorComponent();
                if (editor instanceof SimpleTextView) {
                    SimpleTextView tv = (SimpleTextView) editor;
                    tv.initActiveCompoundEdit();
                    // Outside flag 2, the new range comes from the extend state and the current
                    // End mode.
                    pos = rangeSelection.getActiveRangeWithMode(rowDelta, colDelta, extend, MainApp.getInstance().getMainControl().getSsMainControl().isEndMode());
                    tv.fireUndoableEditUpdate(MenuLabels.typing2);
                } else {
                    pos = rangeSelection.getActiveRangeWithMode(rowDelta, colDelta, extend, MainApp.getInstance().getMainControl().getSsMainControl().isEndMode());
                }
            }
            // End mode lasts for a single move and is cleared whatever the result.
            MainApp.getInstance().getMainControl().getSsMainControl().clearEndMode();

            // A move that starts and ends inside the same merged range stops here without
            // scrolling or refreshing. For example, with A1:B2 merged, moving right from (0,0) to
            // (0,1) returns at once.
            Vector<BasicRange> ranges = sv.getActiveSheet().getMergeVector();
            if (ranges != null && ranges.size() > 0) {
                for (BasicRange r: ranges) {
                    if (r.contains(oldRow, oldCol) && r.contains(pos[0], pos[1])) {
                        return;
                    }
                }
            }
            // The scroll is relative. For example, an old active cell of (5,3) and a new one of
            // (6,3) scroll the active region by one row and no columns.
            sv.scrollToCell2(sv.getActiveRegionViewID(), pos[0] - oldActiveRow, pos[1] - oldActiveCol);
            sv.refreshSelection();
        } else {
            // The border path cannot move while an edit refuses to stop.
            if (!sv.stopEditing()) {
                return;
            }
            CellSelection sel = sv.getSelectBorder();
            if (sel == null) {
                return;
            } else {
                // extendSelectionTo either moves or extends the border and returns the new cell,
                // or returns null when there is nothing to move to.
                final int[] cell = sel.extendSelectionTo(rowDelta, colDelta, extend);
                // The copy marquee is cleared before the null check, so even a move that fails
                // drops the copy state, except with extend flag 2.
                if (MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() != 2) {
                    CopyHelper2.clearCopyState(sv.getModel());
                }
                if (cell == null) {
                    return;
                }
                Vector<BasicRange> ranges = sv.getActiveSheet().getMergeVector();
                if (ranges != null && ranges.size() > 0) {
                    for (BasicRange r: ranges) {
                        if (r.contains(oldRow, oldCol) && r.contains(cell[0], cell[1])) {
                            return;
                        }
                    }
                }
                // selectChecked may move the active cell into a different frozen pane when the
                // target lies outside the current one.
                selectChecked(sv, sv.getActiveRegionViewID(), cell[0], cell[1]);
            }
        }
    }

    /** Tab / Enter 键：移动活动单元格，复制状态下 Enter 执行粘贴。 */
    public static void handleTab(SheetView sv, int modifiers) {
        // target starts as this view but is replaced by the editor's parent view while a cell edit
        // is open, so the move goes to the sheet that owns the editor.
        SheetView target = sv;
        if (sv.getActiveSheet().getSheetChartFlag()) {
            return;
        }
        // Bit 0x100 means Shift and bit 0x400 means Ctrl. The low byte of modifiers is the key
        // code.
        boolean shift = (modifiers & 0x100) != 0;
        boolean ctrl  = (modifiers & 0x400) != 0;
        // 61 为 Tab 键，其余按 Enter 处理
        boolean forward = (byte) modifiers == 61;
        boolean jump;
        int inputFlag;
        // Ctrl+Shift sets input flag 2 and Ctrl+Enter sets 1, and neither moves the cursor. Every
        // other combination, Ctrl+Tab included, sets -4 and moves.
        if (ctrl && shift) {
            jump = false;
            inputFlag = 2;
        } else if (ctrl && !forward) {
            jump = false;
            inputFlag = 1;
        } else {
            inputFlag = -4;
            jump = true;
        }

        sv.setInputFlag(inputFlag);

        Worksheet sheet = sv.getActiveSheet();
        int viewID = sv.getActiveSheetViewID();
        // The starting position is read through the sheet view ID. It is used for the hidden-cell
        // check and as the base for End mode.
        int oldRow = sheet.getActiveRow(viewID);
        int oldCol = sheet.getActiveColumn(viewID);

        sheet.getSelectVector();
        int deltaRow;
        int deltaCol;
        // The deltas are Tab (0,1), Shift+Tab (0,-1), Enter (1,0) and Shift+Enter (-1,0). Ctrl
        // combinations that do not move get (0,0).
        if (jump && shift && forward) {
            deltaRow = 0;
            deltaCol = -1;
        } else if (jump && !shift && forward) {
            deltaRow = 0;
            deltaCol = 1;
        } else if (jump && shift && !forward) {
            deltaCol = 0;
            deltaRow = -1;
        } else if (jump && !shift && !forward) {
            deltaCol = 0;
            deltaRow = 1;
        } else {
            deltaRow = 0;
            deltaCol = 0;
        }
        // A plain Enter, pressed while not editing, with a copied source of object type 0, no link
        // paste available and an active copy mode, pastes into the current selection instead of
        // moving.
        if (ClipboardHelper.isSourceObjectType(0) && !forward
                && !ctrl && !shift
                && !sv.isEditing()
                && !CopyHelper.canPasteLink() && CopyHelper2.getCopyMode() > 0) {
            SpreadsheetBook book = sv.getModel();
            int[] rangeInfo = book.getSelectID();
            // needClear is set before the paste. CopyHelper2.clearCopyState() runs afterward only if
            // needClear is still true.
            CopyHelper2.needClear = true;
            // In format painter mode the copy state is cleared and nothing is pasted.
            if (UndoHelper.getFormatPainterMode() > 0) {
                CopyHelper2.clearCopyState(book);
            } else {
                // The paste manager is disposed before the paste, so the paste starts from a fresh
                // manager.
                book.getPasteManager().dispose();
                CopyHelper2.paste(book, sheet, rangeInfo, sheet.getSelectVector(), -1);
            }
            if (CopyHelper2.needClear) {
                CopyHelper2.clearCopyState();
            }
            // After the paste branch the active cell stays where it was.
            return;
        }
        boolean editing = false;
        // While editing, any chart tip is hidden, the owning view becomes the target and receives
        // the same input flag, and editing is marked so that status flags are set around the
        // cursor move.
        if (MainApp.getInstance().getMainControl().getSsMainControl().isEditing()) {
            View view = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor().getEditorView();
            if (view instanceof VChart) {
                ((VChart) view).hideTip();
            }
            target = (SheetView) view.getParent();
            target.setInputFlag(inputFlag);
            editing = true;
        }

        // The same formula-select guard as for arrow keys: the key is consumed if selection has
        // stopped and the edit is still open.
        if (MainApp.getInstance().getMainControl().getSsMainControl().isFormulaSelect()
                && MainApp.getInstance().getMainControl().getSsMainControl().stoppedFormulaSelect(sv, 0)
                && MainApp.getInstance().getMainControl().getSsMainControl().isEditing()) {
            return;
        }
        // The editing state is recorded before stopEditing runs, so the recalculation below
        // happens only when this key press ended an edit.
        boolean old_ss = MainApp.getInstance().getMainControl().getSsMainControl().isEditing();

        // stopEditing is called whether or not jump is set. Only a successful stop combined with a
        // moving key enters this block.
        if (target.stopEditing() && jump) {
            // If the starting row or column is hidden, nothing moves and the method returns.
            if (!sheet.isRowHide(oldRow) && !sheet.isColumnHide(oldCol)) {
                if (!forward) {
                    // Enter in End mode jumps along the current row to the last visible column.
                    // Only the column of the result is used, because the row is overwritten with
                    // oldRow. Shift extends by the column difference instead of selecting a single
                    // cell.
                    if (MainApp.getInstance().getMainControl().getSsMainControl().isEndMode()) {
                        int[] cell = SheetLayoutUtil.getLastVisibleCell(sheet);
                        cell[0] = oldRow;

                        CellSelection sel = target.getSelectBorder();
                        if (shift) {
                            sel.extendSelection(0, cell[1] - oldCol);
                        } else {
                            sel.selectCell(cell[0], cell[1], false);
                        }

                        target.setActiveCell(-1, cell[0], cell[1]);
                        return;
                    }
                    // 按输入后的移动方向调整位移
                    int viewFlag = target.getSheetFlags(true);
                    if (viewFlag == 1) {
                        deltaCol = deltaRow * 1;
                        deltaRow = 0;
                    } else if (viewFlag == 2) {
                        deltaRow = -deltaRow;
                    } else if (viewFlag == 3) {
                        deltaCol = deltaRow * -1;
                        deltaRow = 0;
                    }
                }

                // moveSelection returning false means the cursor itself must move. Returning true
                // means the move stayed inside the selection, so only the active cell is refreshed
                // from the sheet.
                if (!target.getSelectBorder().moveSelection(deltaRow, deltaCol, forward)) {
                    // For Enter, a getSheetFlags(false) value of 4 leaves the cursor where it is.
                    if (target.getSheetFlags(false) == 4 && !forward) {
                        return;
                    }
                    // Status flag 1 is set before the cursor move and -2 after it, and only when
                    // the move ends an edit.
                    if (editing) {
                        target.setStatusFlags(1);
                    }
                    // Tab sets input flag 8. The first unshifted Tab while flag 16 is clear sets
                    // 16 and stores the active column in savedColumn. Later Tabs leave savedColumn
                    // alone while flag 16 stays set.
                    if (forward) {
                        target.setInputFlag(8);
                        if (!shift && !target.hasInputFlag(16)) {
                            target.setInputFlag(16);
                            savedColumn = target.getActiveColumn();
                        }
                    }
                    // moveCursor returns the new cell, which then becomes the active cell of the
                    // target view.
                    int[] cell = target.getSelectBorder().moveCursor(deltaRow, deltaCol, true, !forward);
                    if (editing) {
                        target.setStatusFlags(-2);
                    }
                    target.setActiveCell(-1, cell[0], cell[1]);
                } else {
                    target.setActiveCell(-1,
                            sheet.getActiveRow(viewID), sheet.getActiveColumn(viewID));
                    if (old_ss) {
                        // Only an edit ended by this key press triggers recalculation over the
                        // target's selection.
                        MainApp.getInstance().getMainControl().getSsMainControl().calculateRange(target.getSelectVector(), target.getActiveSheet());
                    }
                }
            }
            return;
        }
        // Reached when editing did not stop or the key does not move. The selection is still
        // recalculated as long as no edit is open.
        if (!MainApp.getInstance().getMainControl().getSsMainControl().isEditing()) {
            MainApp.getInstance().getMainControl().getSsMainControl().calculateRange(target.getSelectVector(), target.getActiveSheet());
        }
    }

    /** 按方向键分发：19 上、21 左、22 右，其余为下。 */
    static void dispatchArrowKey(final SheetView sv, int modifiers) {
        // Uses the same low-byte key-code decoding as moveCursorByArrow. Here the full modifiers
        // value is passed on so that each handler can read Shift from it.
        switch ((byte) modifiers) {
            case 19:
                moveUp(sv, modifiers);
                break;
            case 21:
                moveLeft(sv, modifiers);
                break;
            case 22:
                moveRight(sv, modifiers);
                break;
            default:
                moveDown(sv, modifiers);
                break;
        }
    }

    /** 从 column 起按 step 逐列扣减 width 像素，直到用尽或越界，返回停止处的列。 */
    private static int advanceColumns(SheetView sv, int column, int width, int step) {
        // The loop subtracts one column width per step and returns the column one past the last
        // one consumed. For example, widths of 64 with width 100 and step -1 from column 10 give
        // 36, then -28, and return 8. With step -1 the result can be -1, and column 16384 is the
        // upper bound.
        while (width > 0 && (step > 0 && column < 16384 || step < 0 && column >= 0)) {
            width -= sv.getColumnWidth(column);
            column += step;
        }
        return column;
    }

    /** 从 row 起按 step 逐行扣减 height 像素，直到用尽或越界，返回停止处的行。 */
    private static int advanceRows(SheetView sv, int row, int height, int step) {
        // This is the row version of advanceColumns, bounded by row 65536 going down and by row 0
        // going up. It likewise returns the row one past the last one consumed.
        while (height > 0 && (step > 0 && row < 65536 || step < 0 && row >= 0)) {
            height -= sv.getRowHeight(row);
            row += step;
        }
        return row;
    }

    /**
     * Returns the column stored by the last unshifted Tab that set input flag 16.
     */
    public static int getSavedColumn() { return savedColumn; }

    /** 无动作：本类只以静态方法使用，从不创建实例。 */
    @Override
    public void actionPerformed(com.android.java.awt.event.ActionEvent e) {
    }

    /** 左方向键 */
    static void moveLeft(SheetView sv, int modifiers) {
        boolean shift = (modifiers & 0x100) != 0;
        boolean ctrl  = (modifiers & 0x400) != 0;

        // Border path: the edit has to stop before the cursor can move left.
        if (!MainApp.getInstance().getMainControl().getSsMainControl().canSelection()) {
            if (!sv.stopEditing()) {
                return;
            }
            CellSelection border = sv.getSelectBorder();
            if (border != null) {
                // The key does nothing when the last border range both starts and ends in column
                // 0.
                final int firstCol = border.getLastStartColumn();
                if (firstCol == border.getLastEndColumn() && firstCol == 0) {
                    return;
                }
                Worksheet sheet = sv.getActiveSheet();
                int curRow = sheet.getActiveRow();
                // The destination column comes from SheetLayoutUtil.findPrevDataColumn, searched
                // from the active cell of the current row.
                int col = SheetLayoutUtil.findPrevDataColumn(sheet, curRow, sheet.getActiveColumn());
                // Without Shift or extend flag 1, flag 2 extends the border by the column
                // difference and any other flag selects the single target cell. Shift or flag 1
                // instead extends to the data edge on the left.
                if (MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() != 1 && !shift) {
                    if (MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() == 2) {
                        border.extendSelection(0, col - sheet.getActiveColumn());
                        MainApp.getInstance().getMainControl().getSsMainControl().setFirstAction(true);
                    } else {
                        border.selectCell(curRow, col, false);
                    }
                    sv.setActiveCell(-1, curRow, col);
                } else {
                    int[] cell = border.extendToDataEdge(0, -1);
                    sv.setActiveCell(-1, cell[0], cell[1]);
                }
            }
        } else {
            SheetRangeSelection selectionModel = sv.getSelectRange();
            if (selectionModel == null) {
                return;
            }
            // A negative active row or column in the range model falls back to the view's own
            // active cell.
            int activeCol = selectionModel.getActiveColumn();
            int activeRow = selectionModel.getActiveRow();
            if (activeCol < 0) {
                activeCol = sv.getActiveColumn();
            }
            if (activeRow < 0) {
                activeRow = sv.getActiveRow();
            }
            // In this path the search uses the model's current sheet rather than
            // sv.getActiveSheet().
            int col = SheetLayoutUtil.findPrevDataColumn(sv.getModel().getSheet(), activeRow, activeCol);
            if (MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() != 1 && !shift) {
                if (MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() == 2) {
                    View editor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditorComponent();
                    if (editor instanceof SimpleTextView) {
                        SimpleTextView tv = (SimpleTextView) editor;
                        tv.initActiveCompoundEdit();
                        // Flag 2 offsets the model's active cell by the column difference and
                        // keeps the existing range.
                        selectionModel.offsetActiveCell(!MainApp.getInstance().getMainControl().getSsMainControl().isFirstAction(), 0, col - selectionModel.getActiveColumn());
                        tv.fireUndoableEditUpdate(MenuLabels.typing2);
                    } else {
                        selectionModel.offsetActiveCell(!MainApp.getInstance().getMainControl().getSsMainControl().isFirstAction(), 0, col - selectionModel.getActiveColumn());
                    }
                    MainApp.getInstance().getMainControl().getSsMainControl().setFirstAction(true);
                } else {
                    // A plain move collapses the range model before setting the new active cell,
                    // so no earlier ranges remain.
                    selectionModel.clearSelection();
                    View editor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditorComponent();
                    if (editor instanceof SimpleTextView) {
                        SimpleTextView ste = (SimpleTextView) editor;
                        ste.initActiveCompoundEdit();
                        selectionModel.setActiveCell(activeRow, col);
                        ste.fireUndoableEditUpdate(MenuLabels.typing2);
                    } else {
                        selectionModel.setActiveCell(activeRow, col);
                    }
                }
                // Both the model and the view are set to the same cell. The view uses the active
                // region ID.
                sv.setActiveCell(sv.getActiveRegionViewID(), activeRow, col);
            } else {
                int[] cell;
                View editor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditorComponent();
                if (editor instanceof SimpleTextView) {
                    SimpleTextView tv = (SimpleTextView) editor;
                    tv.initActiveCompoundEdit();
                    // Shift or flag 1 extends the range model to the left data edge and makes the
                    // returned cell active.
                    cell = selectionModel.extendSelectionToEdge(0, -1);
                    tv.fireUndoableEditUpdate(MenuLabels.typing2);
                } else {
                    cell = selectionModel.extendSelectionToEdge(0, -1);
                }
                sv.setActiveCell(sv.getActiveRegionViewID(), cell[0], cell[1]);
            }

            sv.refreshSelection();
        }
    }

    /** 上方向键 */
    static void moveUp(SheetView sv, int modifiers) {
        boolean shift = (modifiers & 0x100) != 0;
        boolean ctrl = (modifiers & 0x400) != 0;
        if (!MainApp.getInstance().getMainControl().getSsMainControl().canSelection()) {
            if (!sv.stopEditing()) {
                return;
            }
            CellSelection sel = sv.getSelectBorder();
            if (sel != null) {
                // The key does nothing when the first row and the last end row of the border are
                // both 0.
                int firstRow = sel.getFirstRow();
                if (firstRow == sel.getLastEndRow() && firstRow == 0) {
                    return;
                }
                Worksheet sheet = sv.getActiveSheet();
                int curCol = sheet.getActiveColumn();
                int row = SheetLayoutUtil.findPrevDataRow(sheet, sheet.getActiveRow(), curCol);
                if (MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() != 1 && !shift) {
                    if (MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() == 2) {
                        sel.extendSelection(row - sheet.getActiveRow(), 0);
                        MainApp.getInstance().getMainControl().getSsMainControl().setFirstAction(true);
                        // The flag 2 branch sets the view's active cell with ID -1, while the
                        // plain branch below uses -2.
                        sv.setActiveCell(-1, row, curCol);
                    } else {
                        sel.selectCell(row, curCol, false);
                        sv.setActiveCell(-2, row, curCol);
                    }
                } else {
                    int[] cell = sel.extendToDataEdge(-1, 0);
                    sv.setActiveCell(-1, cell[0], cell[1]);
                }
            }
        } else {
            SheetRangeSelection selectionModel = sv.getSelectRange();
            if (selectionModel == null) {
                return;
            }

            int ac = selectionModel.getActiveColumn();
            int ar = selectionModel.getActiveRow();
            if (ac < 0) {
                ac = sv.getActiveColumn();
            }
            if (ar < 0) {
                ar = sv.getActiveRow();
            }
            int row = SheetLayoutUtil.findPrevDataRow(sv.getModel().getSheet(), ar, ac);
            SimpleTextView ste;
            if (MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() != 1 && !shift) {
                if (MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() == 2) {
                    // Flag 2 offsets the model's active row by the distance to the row that was
                    // found.
                    selectionModel.offsetActiveCell(!MainApp.getInstance().getMainControl().getSsMainControl().isFirstAction(), row - selectionModel.getActiveRow(), 0);
                    MainApp.getInstance().getMainControl().getSsMainControl().setFirstAction(true);
                    sv.setActiveCell(sv.getActiveRegionViewID(), row, ac);
                } else {
                    // In this branch the view's active cell is set before the model is cleared and
                    // updated, which is the reverse of the order in moveLeft.
                    sv.setActiveCell(sv.getActiveRegionViewID(), row, ac);
                    selectionModel.clearSelection();
                    View editor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditorComponent();
                    if (editor instanceof SimpleTextView) {
                        ste = (SimpleTextView) editor;
                        ste.initActiveCompoundEdit();
                        selectionModel.setActiveCell(row, ac);
                        ste.fireUndoableEditUpdate(MenuLabels.typing2);
                    } else {
                        selectionModel.setActiveCell(row, ac);
                    }
                }
            } else {
                int[] cell;
                View editor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditorComponent();
                if (editor instanceof SimpleTextView) {
                    ste = (SimpleTextView) editor;
                    ste.initActiveCompoundEdit();
                    // The view's active cell follows the data-edge result while the compound edit
                    // is still open.
                    cell = selectionModel.extendSelectionToEdge(-1, 0);
                    sv.setActiveCell(sv.getActiveRegionViewID(), cell[0], cell[1]);
                    ste.fireUndoableEditUpdate(MenuLabels.typing2);
                } else {
                    cell = selectionModel.extendSelectionToEdge(-1, 0);
                    sv.setActiveCell(sv.getActiveRegionViewID(), cell[0], cell[1]);
                }
            }

            sv.refreshSelection();
        }
    }

    /** 右方向键 */
    static void moveRight(SheetView sv, int modifiers) {
        boolean shift = (modifiers & 0x100) != 0;
        boolean ctrl = (modifiers & 0x400) != 0;
        if (!MainApp.getInstance().getMainControl().getSsMainControl().canSelection()) {
            if (!sv.stopEditing()) {
                return;
            }
            CellSelection border = sv.getSelectBorder();
            if (border != null) {
                final int firstCol = border.getLastStartColumn();
                // The key does nothing when the last border range starts and ends in column 16383,
                // the final column.
                if (firstCol == border.getLastEndColumn() && firstCol == 16383) {
                    return;
                }
                Worksheet sheet = sv.getActiveSheet();
                int curRow = sheet.getActiveRow();
                int col = SheetLayoutUtil.findNextDataColumn(sheet, curRow, sheet.getActiveColumn());
                if (MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() != 1 && !shift) {
                    if (MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() == 2) {
                        border.extendSelection(0, col - sheet.getActiveColumn());
                        MainApp.getInstance().getMainControl().getSsMainControl().setFirstAction(true);
                        sv.setActiveCell(-2, curRow, col);
                    } else {
                        // When the sheet's only merged range spans every column, 0 to 16383, and
                        // starts on the current row, a plain right move is ignored.
                        Vector<BasicRange> mergeRanges = sv.getModel().getSheet().getMergeVector();
                        if (mergeRanges != null && mergeRanges.size() == 1) {
                            BasicRange range = mergeRanges.get(0);
                            if (range.getStartColumn() == 0 && range.getEndColumn() == 16383
                                    && curRow == range.getStartRow()) {
                                return;
                            }
                        }
                        // The row is capped at 65535 and the column at 16383 before selecting. For
                        // example, a found column of 16384 becomes 16383.
                        if (curRow > 65535) {
                            curRow = 65535;
                        }
                        if (col > 16383) {
                            col = 16383;
                        }
                        border.selectCell(curRow, col, false);

                        sv.setActiveCell(-2, curRow, col);
                    }
                } else {
                    int[] cell = border.extendToDataEdge(0, 1);
                    sv.setActiveCell(-2, cell[0], cell[1]);
                }
            }
        } else {
            SheetRangeSelection selectionModel = sv.getSelectRange();
            if (selectionModel == null) {
                return;
            }

            int ac = selectionModel.getActiveColumn();
            int ar = selectionModel.getActiveRow();
            if (ac < 0) {
                ac = sv.getActiveColumn();
            }
            if (ar < 0) {
                ar = sv.getActiveRow();
            }
            int col = SheetLayoutUtil.findNextDataColumn(sv.getModel().getSheet(), ar, ac);

            if (MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() != 1 && !shift) {
                if (MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() == 2) {
                    View editor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditorComponent();
                    if (editor instanceof SimpleTextView) {
                        SimpleTextView ste = (SimpleTextView) editor;
                        ste.initActiveCompoundEdit();
                        // With flag 2, the model's active cell is offset to column 16383, while
                        // the view's active cell is set to the found column below.
                        selectionModel.offsetActiveCell(!MainApp.getInstance().getMainControl().getSsMainControl().isFirstAction(), 0, 16383 - selectionModel.getActiveColumn());
                        ste.fireUndoableEditUpdate(MenuLabels.typing2);
                    } else {
                        selectionModel.offsetActiveCell(!MainApp.getInstance().getMainControl().getSsMainControl().isFirstAction(), 0, 16383 - selectionModel.getActiveColumn());
                    }
                    MainApp.getInstance().getMainControl().getSsMainControl().setFirstAction(true);
                    sv.setActiveCell(sv.getActiveRegionViewID(), ar, col);
                } else {
                    // The same caps as in the border path apply before the range model is
                    // collapsed and moved.
                    if (ar > 65535) {
                        ar = 65535;
                    }
                    if (col > 16383) {
                        col = 16383;
                    }
                    selectionModel.clearSelection();
                    View editor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditorComponent();
                    if (editor instanceof SimpleTextView) {
                        SimpleTextView ste = (SimpleTextView) editor;
                        ste.initActiveCompoundEdit();
                        selectionModel.setActiveCell(ar, col);
                        ste.fireUndoableEditUpdate(MenuLabels.typing2);
                    } else {
                        selectionModel.setActiveCell(ar, col);
                    }
                    sv.setActiveCell(sv.getActiveRegionViewID(), ar, col);
                }
            } else {
                int[] cell;
                View editor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditorComponent();
                if (editor instanceof SimpleTextView) {
                    SimpleTextView ste = (SimpleTextView) editor;
                    ste.initActiveCompoundEdit();
                    // Shift or flag 1 extends the range model to the right data edge.
                    cell = selectionModel.extendSelectionToEdge(0, 1);
                    sv.setActiveCell(sv.getActiveRegionViewID(), cell[0], cell[1]);
                    ste.fireUndoableEditUpdate(MenuLabels.typing2);
                } else {
                    cell = selectionModel.extendSelectionToEdge(0, 1);
                    sv.setActiveCell(sv.getActiveRegionViewID(), cell[0], cell[1]);
                }
            }
            sv.refreshSelection();
        }
    }

    /** 下方向键 */
    static void moveDown(SheetView sv, int modifiers) {
        boolean shift = (modifiers & 0x100) != 0;
        boolean ctrl = (modifiers & 0x400) != 0;
        if (!MainApp.getInstance().getMainControl().getSsMainControl().canSelection()) {
            if (!sv.stopEditing()) {
                return;
            }
            CellSelection sz = sv.getSelectBorder();
            if (sz != null) {
                int firstRow = sz.getFirstRow();
                // The key does nothing when the border's first row and last end row are both
                // 65535, the final row.
                if (firstRow == sz.getLastEndRow() && firstRow == 65535) {
                    return;
                }

                Worksheet sheet = sv.getActiveSheet();
                int curRow = sheet.getActiveRow();
                int curCol = sheet.getActiveColumn();
                int row = SheetLayoutUtil.findNextDataRow(sheet, curRow, curCol);
                if (MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() != 1 && !shift) {
                    if (MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() == 2) {
                        sz.extendSelection(row - sheet.getActiveRow(), 0);
                        MainApp.getInstance().getMainControl().getSsMainControl().setFirstAction(true);
                        sv.setActiveCell(-1, row, curCol);
                    } else {
                        // A single merged range covering the whole sheet, rows 0 to 65535 and
                        // columns 0 to 16383, blocks a plain down move.
                        Vector<BasicRange> mergeRanges = sv.getModel().getSheet().getMergeVector();
                        if (mergeRanges != null && mergeRanges.size() == 1) {
                            BasicRange range = mergeRanges.get(0);
                            if (range.getStartRow() == 0 && range.getStartColumn() == 0
                                    && range.getEndRow() == 65535 && range.getEndColumn() == 16383) {
                                return;
                            }
                        }
                        // Caps the row at 65535 and the column at 16383 before selecting the
                        // single cell.
                        if (row > 65535) {
                            row = 65535;
                        }
                        if (curCol > 16383) {
                            curCol = 16383;
                        }
                        sz.selectCell(row, curCol, false);
                        sv.setActiveCell(-2, row, curCol);
                    }
                } else {
                    int[] cell = sz.extendToDataEdge(1, 0);
                    sv.setActiveCell(-1, cell[0], cell[1]);
                }
            }
        } else {
            SheetRangeSelection selectionModel = sv.getSelectRange();
            if (selectionModel == null) {
                return;
            }

            int ar = selectionModel.getActiveRow();
            if (ar < 0) {
                ar = sv.getActiveRow();
            }
            // On the range model, an active cell already on row 65535 makes the key do nothing.
            if (ar == 65535) {
                return;
            }
            int curCol = selectionModel.getActiveColumn();
            if (curCol < 0) {
                curCol = sv.getActiveColumn();
            }
            int row = SheetLayoutUtil.findNextDataRow(sv.getModel().getSheet(), ar, curCol);
            if (MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() != 1 && !shift) {
                if (MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() == 2) {
                    View editor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditorComponent();
                    if (editor instanceof SimpleTextView) {
                        SimpleTextView ste = (SimpleTextView) editor;
                        ste.initActiveCompoundEdit();
                        // With flag 2, the model's active row is offset to 65535, while the view
                        // receives the row that was found.
                        selectionModel.offsetActiveCell(!MainApp.getInstance().getMainControl().getSsMainControl().isFirstAction(), 65535 - selectionModel.getActiveRow(), 0);
                        ste.fireUndoableEditUpdate(MenuLabels.typing2);
                    } else {
                        selectionModel.offsetActiveCell(!MainApp.getInstance().getMainControl().getSsMainControl().isFirstAction(), 65535 - selectionModel.getActiveRow(), 0);
                    }
                    MainApp.getInstance().getMainControl().getSsMainControl().setFirstAction(true);
                    sv.setActiveCell(sv.getActiveRegionViewID(), row, curCol);
                } else {
                    // Caps the found row and the column before the range model is collapsed and
                    // moved.
                    if (row > 65535) {
                        row = 65535;
                    }
                    if (curCol > 16383) {
                        curCol = 16383;
                    }
                    selectionModel.clearSelection();
                    View editor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditorComponent();
                    if (editor instanceof SimpleTextView) {
                        SimpleTextView ste = (SimpleTextView) editor;
                        ste.initActiveCompoundEdit();
                        selectionModel.setActiveCell(row, curCol);
                        ste.fireUndoableEditUpdate(MenuLabels.typing2);
                    } else {
                        selectionModel.setActiveCell(row, curCol);
                    }
                    sv.setActiveCell(sv.getActiveRegionViewID(), row, curCol);
                }
            } else {
                int[] cell;
                View editor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditorComponent();
                if (editor instanceof SimpleTextView) {
                    SimpleTextView ste = (SimpleTextView) editor;
                    ste.initActiveCompoundEdit();
                    // Shift or flag 1 extends the range model to the lower data edge.
                    cell = selectionModel.extendSelectionToEdge(1, 0);
                    sv.setActiveCell(sv.getActiveRegionViewID(), cell[0], cell[1]);
                    ste.fireUndoableEditUpdate(MenuLabels.typing2);
                } else {
                    cell = selectionModel.extendSelectionToEdge(1, 0);
                    sv.setActiveCell(sv.getActiveRegionViewID(), cell[0], cell[1]);
                }
            }

            sv.refreshSelection();
        }
    }

    /** 向下翻页；Ctrl 时切换到下一个工作表。 */
    static void nextSheet(SheetView sv, int i, long l) {
        // On a chart sheet the tip is hidden, but handling continues.
        if (sv.getActiveSheet().getSheetChartFlag()) {
            sv.getSheetChart().hideTip();
        }
        boolean shift = (i & 0x100) != 0;
        boolean alt = (i & 0x200) != 0;
        boolean ctrl = (i & 0x400) != 0;
        // reflow is true on the border path. The same value is passed to the tab bar when
        // switching sheets.
        boolean reflow = !MainApp.getInstance().getMainControl().getSsMainControl().canSelection();

        // Ctrl without Alt switches to the next sheet and is blocked while editing. With Shift,
        // the auto-shape manager is reset, the shifted switch is used and the extend flag is
        // cancelled.
        if (ctrl && !alt) {
            if (sv.isEditing()) {
                return;
            }

            if (shift) {
                MainApp.getInstance().getMainControl().getAutoShapeManager().reset();
                sv.getSheetTabBar().setNextShiftActiveSheet(reflow);
                MainApp.getInstance().getMainControl().getSsMainControl().cancelExtFlag();
            } else {
                sv.getSheetTabBar().setNextActiveSheet(reflow);
            }
            return;
        }
        // Any other combination moves one screen forward through moveAcrossPanes.
        moveAcrossPanes(sv, i, 1);
    }

    /** 向上翻页；Ctrl 时切换到上一个工作表，Alt 时横向翻页。 */
    static void movePage(SheetView sv, int i) {
        if (sv.getActiveSheet().getSheetChartFlag()) {
            sv.getSheetChart().hideTip();
        }
        boolean extend = false;
        boolean shift = (i & 0x100) != 0;
        boolean alt = (i & 0x200) != 0;
        boolean ctrl = (i & 0x400) != 0;
        boolean reflow = !MainApp.getInstance().getMainControl().getSsMainControl().canSelection();
        // On the border path, an edit that will not stop blocks both the sheet switch and the page
        // move.
        if (reflow && !sv.stopEditing()) {
            return;
        }

        if (ctrl && !alt) { /* CTRL + PAGE UP */
            if (sv.isEditing()) {
                return;
            }
            if (shift) {
                MainApp.getInstance().getMainControl().getAutoShapeManager().reset();
                sv.getSheetTabBar().setPreShiftActiveSheet(reflow);
                MainApp.getInstance().getMainControl().getSsMainControl().cancelExtFlag();
            } else {
                sv.getSheetTabBar().setPreviousActiveSheet(reflow);
            }
            return;
        }
        int viewID = sv.getActiveSheetViewID();
        // The sheet's view state for this view ID supplies the split or freeze type, the extents,
        // the origins and the split positions used below.
        emo.ss.model.state.SheetView sinfo = (emo.ss.model.state.SheetView) sv.getActiveSheet().getSheetViewModel(viewID);
        final int flags = sinfo.getSplitFreezeType();
        int index;
        int rv;
        int startIndex;
        int len;

        // With Alt the page is horizontal and len starts as the view width. Bit 8 limits the walk
        // to the split column, takes the split offset off len and uses region 1. Bit 2 gives even
        // regions the split offset as len and odd regions the rest of the width.
        if (alt) {
            len = sinfo.getExtentX();
            if ((flags & 8) != 0) {
                index = sinfo.getSplitX();
                len -= sv.getSplitX() - sinfo.getOriginX();
                rv = 1;
            } else if ((flags & 2) != 0) {
                rv = sv.getActiveRegionViewID();
                int offset = sv.getSplitX() - sinfo.getOriginX();
                if (FreezePaneView.isEven(rv)) {
                    len = offset;
                } else {
                    len -= offset;
                }
                index = 0;
            } else {
                index = 0;
                rv = 0;
            }
            startIndex = sv.getRegionStartColumn(rv);
        } else {
            // This is the vertical version. Bit 4 limits the walk to the split row and uses region
            // 2. Bit 1 lets atMostOne decide whether len is the split offset or the remaining
            // height.
            len = sinfo.getExtentY();
            if ((flags & 4) != 0) {
                index = sinfo.getSplitY();
                len -= sv.getSplitY() - sinfo.getOriginY();
                rv = 2;
            } else if ((flags & 1) != 0) {
                rv = sv.getActiveRegionViewID();
                int offset = sv.getSplitY() - sinfo.getOriginY();
                len = !FreezePaneView.atMostOne(rv) ? len - offset : offset;
                index = 0;
            } else {
                index = 0;
                rv = 0;
            }
            startIndex = sv.getRegionStartRow(rv);
        }

        // 自起始位置向前累减一屏宽度/高度，得到翻页后的位置
        int target;
        // Walks backward from the region's start, subtracting row heights or column widths until
        // one screen is used up or the lower bound is reached, then steps forward again if it
        // overshot. For example, with start 10, bound 0, len 50 and rows of 20 px, len goes 30,
        // 10, -10, target ends at 7 and is corrected to 8, giving dr = -2.
        if (startIndex > index) {
            // An extent of zero still moves one row or column back.
            if (len == 0) {
                target = startIndex - 1;
            } else {
                target = startIndex;
                while (len > 0 && target > index) {
                    target--;
                    len -= alt ? sv.getColumnWidth(target) : sv.getRowHeight(target);
                }
                if (len < 0) {
                    target++;
                }
            }
        } else {
            // At or before the lower bound the target is the start itself, so the delta is zero.
            target = startIndex;
        }

        int dr;
        int dc;
        if (alt) {
            dr = 0;
            dc = target - startIndex;
        } else {
            dr = target - startIndex;
            dc = 0;
        }
        if (shift || MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() == 1) {
            extend = true;
        }
        if (!reflow) {
            // The range-model path. Alt with no column delta and extending moves to the first
            // column and returns immediately, without a refresh and without setFirstAction. Under
            // flag 2 the active cell is offset by the zero delta instead.
            if (alt && dc == 0 && extend) {
                if (MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() != 2) {
                    View editor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditorComponent();
                    if (editor instanceof SimpleTextView) {
                        SimpleTextView ste = (SimpleTextView) editor;
                        ste.initActiveCompoundEdit();
                        sv.getSelectRange().moveToFirstColumn(extend);
                        ste.fireUndoableEditUpdate(MenuLabels.typing2);
                    } else {
                        sv.getSelectRange().moveToFirstColumn(extend);
                    }
                    return;
                }
                View editor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditorComponent();
                if (editor instanceof SimpleTextView) {
                    SimpleTextView ste = (SimpleTextView) editor;
                    ste.initActiveCompoundEdit();
                    sv.getSelectRange().offsetActiveCell(!MainApp.getInstance().getMainControl().getSsMainControl().isFirstAction(), dr, dc);
                    ste.fireUndoableEditUpdate(MenuLabels.typing2);
                } else {
                    sv.getSelectRange().offsetActiveCell(!MainApp.getInstance().getMainControl().getSsMainControl().isFirstAction(), dr, dc);
                }
            } else if (alt || dr != 0 || !extend) {
                // This branch covers any Alt page, a nonzero row delta, or a move that does not
                // extend. Flag 2 offsets the active cell, a zero delta without flag 2 returns, and
                // any other case rebuilds the range with getActiveRangeAt.
                if (MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() == 2) {
                    View editor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditorComponent();
                    if (editor instanceof SimpleTextView) {
                        SimpleTextView ste = (SimpleTextView) editor;
                        ste.initActiveCompoundEdit();
                        sv.getSelectRange().offsetActiveCell(!MainApp.getInstance().getMainControl().getSsMainControl().isFirstAction(), dr, dc);
                        ste.fireUndoableEditUpdate(MenuLabels.typing2);
                    } else {
                        sv.getSelectRange().offsetActiveCell(!MainApp.getInstance().getMainControl().getSsMainControl().isFirstAction(), dr, dc);
                    }
                    MainApp.getInstance().getMainControl().getSsMainControl().setFirstAction(true);
                } else {
                    if (dr == 0 && dc == 0) {
                        return;
                    }
                    View editor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditorComponent();
                    if (editor instanceof SimpleTextView) {
                        SimpleTextView ste = (SimpleTextView) editor;
                        ste.initActiveCompoundEdit();
                        sv.getSelectRange().getActiveRangeAt(dr, dc, extend);
                        ste.fireUndoableEditUpdate(MenuLabels.typing2);
                    } else {
                        sv.getSelectRange().getActiveRangeAt(dr, dc, extend);
                    }
                }
                // Scrolls the chosen region by the same delta and refreshes, then returns before
                // the setFirstAction call at the end.
                sv.scrollToCell2(rv, dr, dc);
                sv.refreshSelection();
                return;
            } else {
                // This is the vertical case with no row delta while extending. Without flag 2 it
                // moves to the first row and returns, and with flag 2 it offsets by the zero
                // delta.
                if (MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() != 2) {
                    View editor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditorComponent();
                    if (editor instanceof SimpleTextView) {
                        SimpleTextView ste = (SimpleTextView) editor;
                        ste.initActiveCompoundEdit();
                        sv.getSelectRange().moveToFirstRow(extend);
                        ste.fireUndoableEditUpdate(MenuLabels.typing2);
                    } else {
                        sv.getSelectRange().moveToFirstRow(extend);
                    }
                    return;
                }
                View editor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditorComponent();
                if (editor instanceof SimpleTextView) {
                    SimpleTextView ste = (SimpleTextView) editor;
                    ste.initActiveCompoundEdit();
                    sv.getSelectRange().offsetActiveCell(!MainApp.getInstance().getMainControl().getSsMainControl().isFirstAction(), dr, dc);
                    ste.fireUndoableEditUpdate(MenuLabels.typing2);
                } else {
                    sv.getSelectRange().offsetActiveCell(!MainApp.getInstance().getMainControl().getSsMainControl().isFirstAction(), dr, dc);
                }
            }
        } else {
            CellSelection sz;
            // On the border path, a horizontal extend with no column delta scrolls to the start
            // column only when bit 8 is clear. Flag 2 extends by the delta instead.
            if (alt && dc == 0 && extend) {
                if (MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() != 2) {
                    if ((flags & 8) == 0) {
                        sv.getSelectBorder().scrollToStartColumn(extend);
                    }
                    return;
                }
                sz = sv.getSelectBorder();
                sz.extendSelection(dr, dc);
            } else if (!alt && dr == 0 && extend) {
                // A vertical extend with no row delta works the same way but checks bit 4. Under
                // flag 2 it always scrolls to the start row and then resets the extend flag.
                if (MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() != 2) {
                    if ((flags & 4) == 0) {
                        sv.getSelectBorder().scrollToStartRow(extend);
                    }
                    return;
                }
                sv.getSelectBorder().scrollToStartRow(extend);
                MainApp.getInstance().getMainControl().getSsMainControl().setExtendFlag("");
            } else {
                // The general case scrolls first, then moves the selection by the delta, or
                // extends it under flag 2.
                sv.scrollToCell2(rv, dr, dc);
                int extendFlag = MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag();
                sz = sv.getSelectBorder();
                if (extendFlag != 2) {
                    sz.moveSelection(dr, dc, extend);
                    return;
                }
                sz.extendSelection(dr, dc);
            }
        }
        // Reached only by the flag 2 and extend branches that do not return early, and marks that
        // the first action has happened.
        MainApp.getInstance().getMainControl().getSsMainControl().setFirstAction(true);
    }

    /** 按 step 屏翻页，必要时跨越冻结窗格并滚动视图。 */
    private static void moveAcrossPanes(SheetView sv, int modifiers, int step) {
        boolean shift = (modifiers & 0x100) != 0;
        boolean alt = (modifiers & 0x200) != 0;
        boolean ctrl  = (modifiers & 0x400) != 0;
        boolean reflow = !MainApp.getInstance().getMainControl().getSsMainControl().canSelection();

        // The border is fetched up front but is used only on the reflow path.
        final CellSelection sz = sv.getSelectBorder();
        final boolean extend = shift || MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() == 1;

        int rv = sv.getActiveRegionViewID();
        final int flags = sv.getSplitFreezeType();
        int offset;
        int nextScrollFlag;

        // With Alt on an even region under bit 8, the move is measured from the neighbouring
        // region from offsetByOne. When extending, nextScrollFlag 1 scrolls after the move.
        // Otherwise offset is that region's start column minus the current column, so the jump
        // counts from the pane start.
        if (alt) {
            if ((flags & 8) == 0 || !FreezePaneView.isEven(rv)) {
                offset = 0;
                nextScrollFlag = 0;
            } else {
                rv = FreezePaneView.offsetByOne(rv);
                if (extend) {
                    offset = 0;
                    nextScrollFlag = 1;
                } else {
                    int old = sv.getRegionStartColumn(rv);
                    int current = reflow ? sv.getActiveColumn() : sv.getSelectRange().getActiveColumn();
                    offset = old - current;
                    nextScrollFlag = 0;
                }
            }
        } else if ((flags & 4) == 0 || !FreezePaneView.atMostOne(rv)) {
            offset = 0;
            nextScrollFlag = 0;
        } else {
            rv = FreezePaneView.offsetByTwo(rv);
            if (extend) {
                offset = 0;
                nextScrollFlag = -1;
            } else {
                int old = sv.getRegionStartRow(rv);
                int current = reflow ? sv.getActiveRow() : sv.getSelectRange().getActiveRow();
                offset = old - current;
                nextScrollFlag = 0;
            }
        }
        int nextX = sv.getRegionStartColumn(rv);
        int nextY = sv.getRegionStartRow(rv);
        boolean valid;
        int rowViews;
        int colViews;
        if (alt) {
            // The target column lies one visible width times step past the region's first pixel.
            // If it equals the region start, it moves one further to guarantee progress. At 16383
            // or beyond it is capped and the move is marked invalid, so no pre-scroll happens.
            int x = sv.getColumnStartPosition(rv);
            int column = sv.getColumnAt(rv, x + (sv.getVisibleColumnEdge(rv) - x) * step, false);
            if (column == nextX) {
                column++;
            }
            if (column >= 16383) {
                column = 16383;
                valid = false;
            } else {
                valid = true;
            }
            rowViews = 0;
            // The column delta is the distance from the region's start column plus the pane
            // offset. For example, a start of 20, a target of 35 and an offset of 0 give colViews
            // = 15.
            colViews = column - nextX + offset;
            nextX = column;
        } else {
            int y = sv.getRowStartPosition(rv);
            // The row target works like the column case, using the region's row edge and a cap of
            // 65535.
            int row = sv.getRowAt(rv, y + (sv.getRowEnd(rv) - y) * step, false);
            if (row == nextY) {
                row++;
            }
            if (row >= 65535) {
                row = 65535;
                valid = false;
            } else {
                valid = true;
            }
            rowViews = row - nextY + offset;
            nextY = row;
            colViews = 0;
        }

        // The border path. The edit must stop first, a valid non-extending move scrolls before the
        // selection changes, and flag 2 extends by the delta while any other flag extends or moves
        // to it.
        if (reflow) {
            if (!sv.stopEditing()) {
                return;
            }
            if (nextScrollFlag == 0 && valid) {
                sv.scrollToCell(rv, nextY, nextX);
            }
            int[] pos;
            if (MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() == 2) {
                pos = sz.extendSelection(rowViews, colViews);
                MainApp.getInstance().getMainControl().getSsMainControl().setFirstAction(true);
            } else {
                pos = sz.extendSelectionTo(rowViews, colViews, extend);
            }
            // After an extending move the view scrolls so that the result stays visible. Flag 1
            // keeps the region's start row with the result column, and flag -1 keeps the result
            // row with the region's start column.
            if (nextScrollFlag == 1 && valid) {
                sv.scrollToCell(rv, nextY, pos[1]);
            } else if (nextScrollFlag == -1 && valid) {
                sv.scrollToCell(rv, pos[0], nextX);
            }

        } else {
            // On the range model, a capped move that does not extend does nothing.
            if (!valid && !extend) {
                return;
            }

            if (valid && nextScrollFlag == 0) {
                sv.scrollToCell(rv, nextY, nextX);
            }

            int[] pos;
            if (MainApp.getInstance().getMainControl().getSsMainControl().getExtendFlag() == 2) {
                View editor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditorComponent();
                if (editor instanceof SimpleTextView) {
                    SimpleTextView ste = (SimpleTextView) editor;
                    ste.initActiveCompoundEdit();
                    pos = sv.getSelectRange().offsetActiveCell(!MainApp.getInstance().getMainControl().getSsMainControl().isFirstAction(), rowViews, colViews);
                    ste.fireUndoableEditUpdate(MenuLabels.typing2);
                } else {
                    pos = sv.getSelectRange().offsetActiveCell(!MainApp.getInstance().getMainControl().getSsMainControl().isFirstAction(), rowViews, colViews);
                }
                MainApp.getInstance().getMainControl().getSsMainControl().setFirstAction(true);
            } else {
                View editor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditorComponent();
                if (editor instanceof SimpleTextView) {
                    SimpleTextView ste = (SimpleTextView) editor;
                    ste.initActiveCompoundEdit();
                    pos = sv.getSelectRange().getActiveRangeAt(rowViews, colViews, extend);
                    ste.fireUndoableEditUpdate(MenuLabels.typing2);
                } else {
                    pos = sv.getSelectRange().getActiveRangeAt(rowViews, colViews, extend);
                }
            }

            if (nextScrollFlag == 1 && valid) {
                sv.scrollToCell(rv, nextY, pos[1]);
            } else if (nextScrollFlag == -1 && valid) {
                sv.scrollToCell(rv, pos[0], nextX);
            }
            // Only the range-model path refreshes the selection here.
            sv.refreshSelection();
        }
    }

    /** 调整视口让活动单元可见（向左上偏移半屏）。 */
    static void ensureActiveVisible(SheetView sv) {
        // The rectangle covers the visible pixel bounds of the active region.
        Rectangle r = new Rectangle();
        int viewID = sv.getActiveRegionViewID();
        r.x = sv.getColumnStartPosition(viewID);
        r.y = sv.getRowStartPosition(viewID);
        r.width  = sv.getVisibleColumnEdge(viewID) - r.x;
        r.height = sv.getRowEnd(viewID) - r.y;
        int row = sv.getActiveRow();
        int col = sv.getActiveColumn();
        // If the active cell's point is already inside the visible area, nothing scrolls.
        boolean containsActive = r.contains(sv.getCellPoint(row, col));
        if (!containsActive) {
            // The view scrolls so that the active cell sits about half a screen from the top-left
            // corner. For example, with a height of 400, rows of 20 px and active row 30,
            // advanceRows consumes rows 30 to 21 and returns 20, and adding 1 makes row 21 the top
            // row.
            int toRow = advanceRows(sv, row, r.height / 2, -1) + 1;
            int toCol = advanceColumns(sv, col, r.width / 2, -1) + 1;
            sv.scrollToCell(viewID, toRow, toCol);
        }
    }

    /** 设置活动单元格；目标越出冻结窗格时改到对应窗格。 */
    private static void selectChecked(SheetView sv, int pView, int row, int column) {
        int fz = sv.getActiveSheet().getSplitFreezeType();
        // On the border path with bit 4 or 8 set, the active region is first switched to the pane
        // that contains the target cell.
        if (!MainApp.getInstance().getMainControl().getSsMainControl().canSelection()) {
            if ((fz & 0xc) != 0) {
                int viewIndex = SheetLayoutUtil.getRegionAt(sv, true, column, row);
                sv.setActiveRegionViewID(viewIndex);
            }
        }

        // With bit 4 and a pView accepted by atMostOne, a target above the pane's first row
        // activates region 2 at the sheet's split row. A target past the pane's row edge activates
        // region 2 at the target row.
        if ((fz & 4) != 0 && (FreezePaneView.atMostOne(pView))) {
            int oy = sv.getRegionStartRow(pView);
            int ly = sv.getRowEdge(pView);

            if (row < oy) {
                sv.setActiveCell(2, sv.getActiveSheet().getSplitY(), column);
                return;
            } else if (row > ly) {
                sv.setActiveCell(2, row, column);
                return;
            }
        }
        // With bit 8 and an even pView, column targets are handled the same way, using region 1
        // and the sheet's split column.
        if ((fz & 8) != 0 && (FreezePaneView.isEven(pView))) {
            int ox = sv.getRegionStartColumn(pView);
            int lx = sv.getColumnEdge(pView);

            if (column < ox) {
                sv.setActiveCell(1, row, sv.getActiveSheet().getSplitX());
                return;
            } else if (column > lx) {
                sv.setActiveCell(1, row, column);
                return;
            }
        }
        // A target inside the pane keeps pView.
        sv.setActiveCell(pView, row, column);
    }

    /** 重设活动单元格。 */
    static void resetActiveCell(SheetView sv) {
        int viewId = sv.getActiveRegionViewID();
        int row = sv.getActiveRow();
        int col = sv.getActiveColumn();
        // Reapplies the current active cell and collapses the border onto that single cell.
        sv.setActiveCell(viewId, row, col);
        sv.getSelectBorder().selectCell(row, col, false);
    }


    /**
     * 全选
     */
    public static void selectAll(SheetView sv) {
        // A null view does nothing.
        if (sv != null) {
            GraphicsMediator mediator = sv.getMediator();
            if (mediator != null) {
                ShapeObject objs[] = mediator.getSelectedObjects();
                // When any shapes are selected, select-all selects every shape instead of the
                // cells.
                if (objs != null && objs.length > 0) {
                    mediator.selectAll();
                    return;
                }
            }
            Worksheet sheet = sv.getActiveSheet();
            int col = sheet.getActiveColumn();
            int row = sheet.getActiveRow();
            Vector<BasicRange> sv1 = new Vector<BasicRange>();
            BasicRange range = new BasicRange();
            // One range covers rows 0 to 65535 and columns 0 to 16383. The active cell stays where
            // it was.
            range.set(0, 0, 65535, 16383);
            sv1.add(range);
            sheet.setSelectVector(sv1, row, col, -1, true);
        }
    }

    /** 切换活动单元格的删除线。 */
    static void toggleStrikethrough(SheetView sv) {
        int r = sv.getActiveRow();
        int c = sv.getActiveColumn();
        // The current attribute can be null, and a null attribute is treated as having no
        // strikethrough.
        DCellAttr attribute =
            sv.getActiveSheet().getAttribute(r, c);
        // The change is carried by a new DCellAttr with only the strikethrough fields set.
        DCellAttr attr = new DCellAttr();
        attr.hasDelLine = true;
        // Toggles the strikethrough: a nonzero current type turns it off (0), and zero or a
        // missing attribute turns it on (1).
        attr.delLineType = attribute != null && attribute.delLineType != 0 ? 0 : 1;
        SpreadsheetBook book = sv.getModel();
        // The result of changeRangeFormat(attr, 4) is passed with the book and a fixed label to
        // UndoHelper.recordEdit.
        UndoHelper.recordEdit(book.changeRangeFormat(attr, 4), book, "\u8bbe\u7f6e\u5355\u5143\u683c\u683c\u5f0f");
    }
}
