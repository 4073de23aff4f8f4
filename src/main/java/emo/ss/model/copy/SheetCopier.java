/*
 * Moves one sheet's content into another sheet and builds the undo steps for the move.
 * buildCopyEdit and buildCopyEditWithCells each put track, group and cut edits into one compound
 * edit, run their copy method and end the edit. copySheetContent copies cell attributes over the
 * used area, together with shared data, merges, the background, default sizes, hidden flags, the
 * sheet attribute, conditional formats, validation and gridlines, and then resets the source.
 * copySheetCells does the same but shares plain cells within one book, converts some cell values,
 * and adds validation and comment edits. Both keep the target book's reset flag off during the
 * copy and restore it in finally.
 */
package emo.ss.model.copy;

import app.calc.function.FormulaUtil;

import app.content.ContentHolder;
import app.util.AwManager;
import emo.chart.model.ApplicationChart;
import emo.commonkit.SheetUtils;
import emo.commonobj.AttrHelper;
import emo.commonobj.Picture;
import emo.commonobj.chart.Chart;
import emo.doors.AttrUtil;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.ss.beans.group.GroupEditFactory;
import emo.ss.calc.recalc.DepUtil;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.TrackOperate;
import emo.ss.model.undo.ExtendEdit;
import emo.spreadsheet.ExtendedCell;
import emo.spreadsheet.Sheet;
import emo.ss.filter.RangeOps;

import com.android.java.awt.Image;

import java.io.File;
import java.util.Vector;

public class SheetCopier {

    /**
     * The group edit is added only when the source sheet has a parent.
     */
    public static UndoEdit2 buildCopyEdit(Worksheet source, Worksheet target) {
        ECompoundEdit edit = new ECompoundEdit();
        edit.addEdit(TrackOperate.buildSheetCopyEdit(source, target));
        if(source.getParent() != null){
            edit.addEdit(GroupEditFactory.createSheetEdit(source, target));
        }
        edit.addEdit(new ECutSheetEdit(source, target));
        copySheetContent(source, target, edit);
        edit.end();
        return edit;
    }

    /**
     * The holders are passed on to the comment copy in copySheetCells.
     */
    protected static UndoEdit2 buildCopyEditWithCells(Worksheet source, Worksheet target, ContentHolder[] holders) {
        ECompoundEdit edit = new ECompoundEdit();
        edit.addEdit(TrackOperate.buildSheetCopyEdit(source, target));
        if (source.getParent() != null) {
            edit.addEdit(GroupEditFactory.createSheetEdit(source, target));
        }
        edit.addEdit(new ECutSheetEdit(source, target));
        copySheetCells(source, target, holders, edit);
        edit.end();
        return edit;
    }

    /**
     * With a null edit no undo steps are made, and the cell-attribute loop, the formula updates
     * and the clearing of source cells are skipped; sheet-level settings and shared data still
     * move.
     */
    public static void copySheetContent(Worksheet source, Worksheet target, ECompoundEdit edit) {
        boolean oldFlag = target.getBook().getResetFlag();
        try {
            // The reset flag is off during the copy; finally restores the old value, even after
            // the early return below.
            target.getBook().resetFlag(false);
            // If the source yields range text and the target book is shared, an error is shown and
            // nothing is copied.
            String rangeText = CopyHelper.buildRangeText(source.getBook().getBookName(), source.getID(), 0, 0, 65536, 16384);
            if (rangeText != null && rangeText.length() > 0) {
                if (RangeOps.isSharingActive(target.getBook())) {
                    AwManager.showErrorKey("w11031");
                    return;
                }
            }
            // Shared data in both sheets is recalculated before it is copied.
            emo.ss.calc.recalc.DepUtil.recalcSharedData(source, false);
            emo.ss.calc.recalc.DepUtil.recalcSharedData(target, false);
            if (edit != null) {
                // The four content edits capture both sheets before any change; the target is then
                // cleared with its own undo step.
                edit.addEdit(new emo.ss1.undo.UndoEdit.RangeContentEdit(target, -1, -1, 65535, -1));
                edit.addEdit(new emo.ss1.undo.UndoEdit.RangeContentEdit(target, -1, -1, -1, 16383));
                edit.addEdit(new emo.ss1.undo.UndoEdit.RangeContentEdit(source, -1, -1, 65535, -1));
                edit.addEdit(new emo.ss1.undo.UndoEdit.RangeContentEdit(source, -1, -1, -1, 16383));
                edit.addEdit(CopyHelper.clearRangeWithUndo(target, 0, 0, 65536, 16384, 4));
                // The target book's multi-calculation records are saved for undo, then cleared and
                // marked unmodified.
                edit.addEdit(MultiCalculationSupport.createUndoOfType(target.getBook(), 0));
                MultiCalculationSupport.clearRecords(target.getBook());
                MultiCalculationSupport.setModified(target.getBook(), false);
                int k = source.getMaxRow();
                int k1 = source.getMaxColumn();
                // The copy mask uses a different value when the books differ; the empty same-book
                // branch keeps the first value.
                int all = 1342177280;
                boolean sourceWb = source.getBook() == target.getBook();
                if (sourceWb) {
                } else {
                    all = 1409286144;
                }
                // Rows and columns run from the last used index down to -1, so index -1 is visited
                // on both axes.
                int p = k - 1;
                while (p >= -1) {
                    int m = k1 - 1;
                    while (m >= -1) {
                        emo.doors.AttrUtil.copyCellAttrs(source, p, m, target, p, m, all);
                        m--;
                    }
                    p--;
                }
                // Added only after every cell attribute has been copied.
                edit.addEdit(MultiCalculationSupport.createSheetCopyEdit(source, target));
            }
            // Shared data is copied whether or not an edit is given.
            source.sharedDataCopy(target);
            if (edit != null) {
                edit.addEdit(DepUtil.createUndoEdit(target));
            }
            target.setMergeVector((Vector) SheetUtils.deepCopy(source.getMergeVector()));
            // A background path sets the target picture from that file; without a path, both the
            // target picture and the background are cleared.
            String bk = source.getBackground();
            if (bk != null) {
                target.setSheetPicture(new File(bk));
            } else {
                target.setSheetPicture((Image) null);
                target.setBackground(null);
            }
            if (edit != null) {
                Worksheet[] source1 = {source};
                Worksheet[] target1 = {target};
                FormulaUtil.updateSheetCells(source.getBook(), target.getBook(), source1, target1, false);
                FormulaUtil.updateSheetCells(source.getBook(), target.getBook(), source1, target1, false);
            }
            // When the default column width already matches, only an event is fired; the row
            // height below follows the same rule.
            if (source.getGlobalColumnWidth() != target.getGlobalColumnWidth()) {
                target.setStandardColumnWidth(source.getGlobalColumnWidth());
            } else {
                target.fireEvents(8L);
            }
            if (source.getGlobalRowHeight() != target.getGlobalRowHeight()) {
                target.setStandardRowHeight(source.getGlobalRowHeight());
            } else {
                target.fireEvents(4L);
            }
            // The hidden flags are only turned on in the target, never turned off.
            if (source.isRowHide()) {
                target.setRowHide(true);
            }
            if (source.isColumnHide()) {
                target.setColumnHide(true);
            }
            // The source's sheet-wide attribute is passed as an object to the target library to
            // get a target index; the source's index is then set to -1.
            if (source.getAttrIndex() > -1) {
                target.setAttrIndex(target.getBook().getLibSet().getAttrIndex(source.getBook().getLibSet().getCellAttrByIndex(source.getAttrIndex())));
                source.setAttrIndex(-1);
            }
            CopyHelper.copyConditionalFormats(source, target, source.getBook(), target.getBook());
            target.setValidationVector((Vector) SheetUtils.deepCopy(source.getValidationVector()));
            target.setGridlineFlag(source.hasGridline());
            target.setGridlineColor(source.getGridlineColor());
            if (edit != null) {
                // The source cells and their multi-calculation state are cleared with undo only
                // when an edit is given.
                edit.addEdit(CopyHelper.clearRangeWithUndo(source, 0, 0, 65536, 16384, 4));
                edit.addEdit(MultiCalculationSupport.createUndoOfType(source.getBook(), 0));
            }
            // The source is reset to gridlines on, no gridline color, no merges and no picture or
            // background.
            source.setGridlineFlag(true);
            source.setGridlineColor(null);
            source.setMergeVector(new Vector());
            source.setSheetPicture((Image) null);
            source.setBackground(null);
            target.fireEvents(16777216L);
        } finally {
            target.getBook().resetFlag(oldFlag);
        }
    }

    /**
     * The edit must not be null, because the steps after the first block add to it without a
     * check.
     */
    private static void copySheetCells(Worksheet source, Worksheet target, ContentHolder[] holders, ECompoundEdit edit) {
        boolean oldFlag = target.getBook().getResetFlag();
        try {
            // Same reset-flag handling and sharing check as copySheetContent.
            target.getBook().resetFlag(false);
            String rangeText = CopyHelper.buildRangeText(source.getBook().getBookName(), source.getID(), 0, 0, 65536, 16384);
            if (rangeText != null && rangeText.length() > 0) {
                if (RangeOps.isSharingActive(target.getBook())) {
                    AwManager.showErrorKey("w11031");
                    return;
                }
            }
            if (edit != null) {
                edit.addEdit(new emo.ss1.undo.UndoEdit.RangeContentEdit(target, -1, -1, 65535, -1));
                edit.addEdit(new emo.ss1.undo.UndoEdit.RangeContentEdit(target, -1, -1, -1, 16383));
                edit.addEdit(new emo.ss1.undo.UndoEdit.RangeContentEdit(source, -1, -1, 65535, -1));
                edit.addEdit(new emo.ss1.undo.UndoEdit.RangeContentEdit(source, -1, -1, -1, 16383));
                edit.addEdit(CopyHelper.clearRangeWithUndo(target, 0, 0, 65536, 16384, 4));
                // The cell loop starts at the source's copy minimum row and column, not at 0.
                int[] minRC = source.getCopyMinRowCol();
                int minRow = minRC[0];
                int minCol = minRC[1];
                int maxRow = source.getMaxRow();
                int maxCol = source.getMaxColumn();
                int all = 1342177280;
                boolean sourceWb = source.getBook() == target.getBook();
                if (sourceWb) {
                } else {
                    all = 1409286144;
                }
                int row = maxRow - 1;
                // Cells are walked from bottom-right to top-left, and empty cells are skipped.
                while (row >= minRow) {
                    int col = maxCol - 1;
                    while (col >= minCol) {
                        CellModel cell = source.getCell(row, col);
                        if (cell != null) {
                            // Plain cells of the same book are shared, all others are copied
                            boolean shareCell = target.getBook() == source.getBook() && !(cell instanceof ExtendedCell);
                            // Pictures, application charts and compose elements are never shared,
                            // so those cells get their attributes copied instead.
                            if (shareCell) {
                                shareCell = cell == null || !(cell.getCellValue() instanceof Picture);
                            }
                            if (shareCell) {
                                shareCell = cell == null || !(cell.getCellValue() instanceof ApplicationChart);
                            }
                            if (shareCell) {
                                shareCell = cell == null || !(cell.getCellValue() instanceof ComposeElement);
                            }
                            if (!shareCell) {
                                AttrUtil.copyCellAttrs(source, row, col, target, row, col, all);
                            } else {
                                target.setCell(row, col, cell);
                            }
                            // After placement, an AttrHelper value is converted against the
                            // source's parent, or cleared if there is none; a chart value with a
                            // model chart is saved through the target parent's main save.
                            Object obj = target.getCellValue(row, col);
                            if (obj instanceof AttrHelper) {
                                if (source.getParent() != null) {
                                    target.setCellValue(row, col, ((AttrHelper) obj).convert(source.getParent()));
                                } else {
                                    target.setCellValue(row, col, null);
                                }
                            } else if (obj instanceof ApplicationChart) {
                                Chart modelChart = ((ApplicationChart) obj).getModelChart();
                                if (modelChart != null) {
                                    modelChart.justSave(target.getParent().getMainSave(), ((ApplicationChart) obj).getSheet(), ((ApplicationChart) obj).getIndex(), 0, false, 0);
                                }
                            }
                        }
                        col--;
                    }
                    row--;
                }
                // Column -1 of each row, then row -1 of each column, is copied from the last used
                // index down to 0; these two loops ignore the copy minimum.
                row = maxRow - 1;
                while (row >= 0) {
                    AttrUtil.copyCellAttrs(source, row, -1, target, row, -1, all);
                    row--;
                }
                int col = maxCol - 1;
                while (col >= 0) {
                    AttrUtil.copyCellAttrs(source, -1, col, target, -1, col, all);
                    col--;
                }
            }
            // Shared data is copied to the target, then the source's shared data array is cleared.
            source.sharedDataCopy(target);
            source.setShareDataArray(null);
            edit.addEdit(MultiCalculationSupport.createSheetCopyEdit(source, target));
            edit.addEdit(DepUtil.createUndoEdit(target));
            target.setMergeVector((Vector) SheetUtils.deepCopy(source.getMergeVector()));
            String bk = source.getBackground();
            if (bk != null) {
                target.setSheetPicture(new File(bk));
            } else {
                target.setSheetPicture((Image) null);
                target.setBackground(null);
            }
            Worksheet[] source1 = {source};
            Worksheet[] target1 = {target};
            FormulaUtil.updateSheetCells(source.getBook(), target.getBook(), source1, target1, false);
            FormulaUtil.updateSheetCells(source.getBook(), target.getBook(), source1, target1, false);
            if (source.getGlobalColumnWidth() != target.getGlobalColumnWidth()) {
                target.setStandardColumnWidth(source.getGlobalColumnWidth());
            } else {
                target.fireEvents(8L);
            }
            if (source.getGlobalRowHeight() != target.getGlobalRowHeight()) {
                target.setStandardRowHeight(source.getGlobalRowHeight());
            } else {
                target.fireEvents(4L);
            }
            if (source.isRowHide()) {
                target.setRowHide(true);
            }
            if (source.isColumnHide()) {
                target.setColumnHide(true);
            }
            if (source.getAttrIndex() > -1) {
                target.setAttrIndex(target.getBook().getLibSet().getAttrIndex(source.getBook().getLibSet().getCellAttrByIndex(source.getAttrIndex())));
                source.setAttrIndex(-1);
            }
            // The target's conditional format vector and validation vector are each saved in an
            // edit before they are replaced.
            ExtendEdit.ValidationEdit edit2 = new ExtendEdit.ValidationEdit(target, target.getConditionalFormatVector(), 1);
            edit.addEdit(edit2);
            CopyHelper.copyConditionalFormats(source, target, source.getBook(), target.getBook());
            edit2 = new ExtendEdit.ValidationEdit(target, target.getValidationVector(), 0);
            edit.addEdit(edit2);
            target.setValidationVector((Vector) SheetUtils.deepCopy(source.getValidationVector()));
            target.setGridlineFlag(source.hasGridline());
            target.setGridlineColor(source.getGridlineColor());
            // Comments are copied only when the target book is not recovering.
            if (!target.getBook().isRecovering()) {
                edit.addEdit(CommentCopier.copyCommentsToSheet(source, target, holders));
            }
            // The source is reset to defaults; the target's hidden-row and hidden-column counters
            // are then set to 0.
            source.setGridlineFlag(true);
            source.setGridlineColor(null);
            source.setMergeVector(new Vector());
            source.setSheetPicture((Image) null);
            source.setBackground(null);
            ((Sheet) target).hasRowHidden = 0;
            ((Sheet) target).hasColumnHidden = 0;
            ((Sheet) target).hiddenRows = 0;
            ((Sheet) target).hiddenColumns = 0;
            target.fireEvents(16777216L);
        } finally {
            target.getBook().resetFlag(oldFlag);
        }
    }
}
