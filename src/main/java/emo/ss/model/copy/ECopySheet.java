/*
 * Copies one worksheet's cells, header attributes, merged ranges, background, default sizes,
 * gridlines, validations and conditional formats onto another worksheet, and packages the change
 * as a compound undoable edit. copySheetEdit builds that compound edit. First it adds an
 * ECopySheetEdit snapshot of the target's sheet-level settings. When sharing is active it also
 * reads the target's old cell values before copySheetContent overwrites them, and passes them to
 * TrackOperate afterwards. copySheetContent does the copying; with a null compound edit it skips
 * clearing and per-cell copying and reapplies only shared data and sheet-level settings.
 * storeSharedFormulas puts a saved shared-formula array back during undo.
 */
package emo.ss.model.copy;

import app.calc.function.FormulaUtil;
import app.util.AwManager;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;

import com.android.java.awt.Color;

import emo.chart.model.ApplicationChart;
import emo.commonkit.SheetUtils;
import emo.commonobj.AttrHelper;
import emo.commonobj.Picture;
import emo.commonobj.chart.Chart;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.FormulaRange;
import emo.interfaces.ss.Worksheet;
import emo.interfaces.ss.SheetFormula;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.ss.beans.group.GroupEditFactory;
import emo.ss.calc.recalc.DepUtil;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.TrackOperate;
import emo.ss.model.pivot.model.PivotTableUtils;
import emo.ss.plugins.shape.SheetShapeController;
import emo.spreadsheet.ExtendedCell;
import emo.spreadsheet.Sheet;
import emo.ss1.rowview.PositionIterator;
import emo.ss1.undo.UndoEdit;
import emo.ss.filter.RangeOps;

import java.io.File;
import java.util.Vector;

public class ECopySheet {
    /**
     * The ECopySheetEdit is constructed before copySheetContent runs, so it captures the target as
     * it was before the copy. The group edit is added only when the source sheet has a parent. The
     * returned compound edit has already been ended.
     */
    public static UndoEdit2 copySheetEdit(Worksheet source, Worksheet target) {
        Object[][] cellValues;
        ECompoundEdit eCompoundEdit = new ECompoundEdit();
        eCompoundEdit.addEdit(new ECopySheetEdit(source, target));
        if (source.getParent() != null) {
            eCompoundEdit.addEdit(GroupEditFactory.createSheetEdit(source, target));
        }
        boolean isSharingActive = RangeOps.isSharingActive(target.getBook());
        if (isSharingActive) {
            // keep the target's previous values for TrackOperate
            int maxDataRow = target.getMaxDataRow() - 1;
            int maxDataColumn = target.getMaxDataColumn() - 1;
            // cellValues is left null when the target reports no data rows or no data columns.
            if (maxDataRow >= 0 && maxDataColumn >= 0) {
                cellValues = new Object[maxDataRow + 1][];
            } else {
                cellValues = null;
            }
            while (maxDataRow >= 0) {
                int rowEnd = target.getRowEnd(maxDataRow) - 1;
                if (rowEnd >= 0) {
                    cellValues[maxDataRow] = new Object[rowEnd + 1];
                    for (int col = rowEnd; col >= 0; col--) {
                        cellValues[maxDataRow][col] = target.getCellValue(maxDataRow, col);
                    }
                }
                maxDataRow--;
            }
        } else {
            cellValues = null;
        }
        copySheetContent(source, target, eCompoundEdit);
        // Runs after the copy so TrackOperate can compare the captured old values with the new
        // ones. The counter is then reset and the warning flag cleared, so the next tracked
        // operation starts from zero.
        if (isSharingActive) {
            TrackOperate.recordArrayValues(cellValues, target);
            eCompoundEdit.addEdit(new TrackOperate.MultiTrackEdit(target.getBook(), TrackOperate.trackCount));
            TrackOperate.trackCount = 0;
            TrackOperate.warnedTooMany = false;
        }
        if (source.getParent() != null) {
            TrackOperate.refreshAllHeaders(source.getBook());
        }
        eCompoundEdit.end();
        return eCompoundEdit;
    }

    /**
     * Turns the book's reset flag off for the whole copy and restores the earlier value in the
     * finally block. The restore also happens on the early return when the sharing check rejects
     * the copy.
     */
    public static void copySheetContent(Worksheet source, Worksheet target, ECompoundEdit eCompoundEdit) {
        boolean resetFlag = target.getBook().getResetFlag();
        try {
            target.getBook().resetFlag(false);
            // Describes the source sheet over the full grid used throughout this method, starting
            // at row 0 and column 0.
            String buildRangeText = CopyHelper.buildRangeText(source.getBook().getBookName(), source.getID(), 0, 0, 65536, 16384);
            if (RangeOps.isSharingActive(target.getBook()) && buildRangeText != null) {
                // the text is read in entries of five characters
                for (int i = 0; i < buildRangeText.length() / 5; i++) {
                    // With sharing active, any five-character entry whose first character equals 2
                    // aborts the copy with an error before the target is touched. Trailing
                    // characters short of a full entry are never examined: a text of length 12
                    // checks only offsets 0 and 5.
                    if (buildRangeText.charAt(i * 5) == 2) {
                        AwManager.showErrorKey("w11031");
                        return;
                    }
                }
            }
            DepUtil.recalcSharedData(target, false);
            if (eCompoundEdit != null) {
                // Records undo state for the row headers, the column headers and the whole cell
                // grid before the clear. The multi-calculation undo is then taken, and only after
                // that are its records wiped and marked unmodified, so undo can bring them back.
                eCompoundEdit.addEdit(new UndoEdit.RangeContentEdit(target, -1, -1, 65535, -1));
                eCompoundEdit.addEdit(new UndoEdit.RangeContentEdit(target, -1, -1, -1, 16383));
                eCompoundEdit.addEdit(CopyHelper.clearRangeWithUndo(target, 0, 0, 65535, 16383, 0));
                eCompoundEdit.addEdit(MultiCalculationSupport.createUndoOfType(target.getBook(), 0));
                MultiCalculationSupport.clearRecords(target.getBook());
                MultiCalculationSupport.setModified(target.getBook(), false);
                // Iteration runs from the source's copy-minimum row and column to its last row and
                // column; getMaxRow and getMaxColumn are used minus one as the last index.
                // copyFlags takes one value when the books differ and another when they are the
                // same.
                int[] copyMinRowCol = source.getCopyMinRowCol();
                int startRow = copyMinRowCol[0];
                int startCol = copyMinRowCol[1];
                int maxRow = source.getMaxRow() - 1;
                int maxColumn = source.getMaxColumn() - 1;
                PositionIterator<CellModel> it = source.iterator(startRow, startCol, maxRow, maxColumn);
                int copyFlags = source.getBook() != target.getBook() ? 1409286144 : 1342177280;
                while (it.hasNext()) {
                    CellModel next = it.next();
                    int row = it.getRow();
                    int col = it.getCol();
                    if (next == null) {
                        continue;
                    }
                    // plain cells within the same book are shared, everything else is copied with its attributes
                    boolean plainCell = target.getBook() == source.getBook() && !(next instanceof ExtendedCell)
                            && (next == null || !(next.getCellValue() instanceof Picture))
                            && (next == null || !(next.getCellValue() instanceof ApplicationChart))
                            && (next == null || !(next.getCellValue() instanceof ComposeElement))
                            && (next == null || !(next.getCellValue() instanceof SheetFormula));
                    // Non-plain cells go through copyCellAttrs with copyFlags; plain cells are
                    // placed into the target with setCell.
                    if (!plainCell) {
                        AttrUtil.copyCellAttrs(source, row, col, target, row, col, copyFlags);
                    } else {
                        target.setCell(row, col, next);
                    }
                    // Reads back what landed in the target and fixes it up. An AttrHelper value is
                    // converted against the source's parent, or cleared when there is none. A
                    // chart is saved into the target parent's main save. A SheetFormula is
                    // replaced by its computed value when its type is 3 or the source is a form
                    // sheet.
                    Object cellValue = target.getCellValue(row, col);
                    if (cellValue instanceof AttrHelper) {
                        if (source.getParent() == null) {
                            target.setCellValue(row, col, null);
                        } else {
                            target.setCellValue(row, col, ((AttrHelper) cellValue).convert(source.getParent()));
                        }
                    } else if (cellValue instanceof ApplicationChart) {
                        Chart modelChart = ((ApplicationChart) cellValue).getModelChart();
                        if (modelChart != null) {
                            modelChart.justSave(target.getParent().getMainSave(), ((ApplicationChart) cellValue).getSheet(), ((ApplicationChart) cellValue).getIndex(), 0, false, 0);
                        }
                    } else if (cellValue instanceof SheetFormula) {
                        SheetFormula sheetFormula = (SheetFormula) cellValue;
                        if (sheetFormula.getFormulaType() == 3 || source.isFormSheet()) {
                            target.setCellValue(row, col, sheetFormula.getValue());
                        }
                    }
                }
                // The multi-calculation sheet-copy edit is added only when the range description
                // is non-empty.
                if (buildRangeText != null && buildRangeText.length() != 0) {
                    eCompoundEdit.addEdit(MultiCalculationSupport.createSheetCopyEdit(source, target));
                }
                // row header attributes
                while (maxRow >= 0) {
                    // Column -1 addresses the row header; the loop walks from the last row down to
                    // row 0.
                    AttrUtil.copyCellAttrs(source, maxRow, -1, target, maxRow, -1, copyFlags);
                    maxRow--;
                }
                // column header attributes
                while (maxColumn >= 0) {
                    // Row -1 addresses the column header, walked from the last column down to
                    // column 0.
                    AttrUtil.copyCellAttrs(source, -1, maxColumn, target, -1, maxColumn, copyFlags);
                    maxColumn--;
                }
                PivotTableUtils.copyPivots(source, target, eCompoundEdit);
            }
            // Runs on both paths, including redo with a null edit; the dependency undo is recorded
            // right after it only when a compound edit exists.
            source.sharedDataCopy(target);
            if (eCompoundEdit != null) {
                eCompoundEdit.addEdit(DepUtil.createUndoEdit(target));
            }
            // The merge list is deep-copied, so later merge changes on either sheet do not touch
            // the other sheet's list.
            target.setMergeVector((Vector) SheetUtils.deepCopy(source.getMergeVector()));
            String background = source.getBackground();
            if (background != null) {
                target.setSheetPicture(new File(background));
            } else {
                // A source without a background clears both the target's picture and its
                // background.
                target.setSheetPicture((com.android.java.awt.Image) null);
                target.setBackground(null);
            }
            if (eCompoundEdit != null) {
                Worksheet[] sourceSheets = {source};
                Worksheet[] targetSheets = {target};
                // Formula cells are updated between the books only on the first run, not on redo.
                FormulaUtil.updateSheetCells(source.getBook(), target.getBook(), sourceSheets, targetSheets, true);
            }
            // When the default widths already match, event 8 is fired instead, so views refresh
            // either way; rows use the same pattern with event 4.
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
            // Hide flags are only switched on here. A target that already hides rows or columns
            // keeps doing so even when the source does not.
            if (source.isRowHide()) {
                target.setRowHide(true);
            }
            if (source.isColumnHide()) {
                target.setColumnHide(true);
            }
            // Maps the style across libraries: the source book's attribute at the source index is
            // looked up in the target book's library. A source index below 0 leaves the target's
            // index unchanged.
            if (source.getAttrIndex() > -1) {
                target.setAttrIndex(target.getBook().getLibSet().getAttrIndex(source.getBook().getLibSet().getCellAttrByIndex(source.getAttrIndex())));
            }
            // The local recalculation runs before conditional formats and validations are copied.
            Recalculator.onLocalRecalc(target.getBook(), target);
            CopyHelper.copyConditionalFormats(source, target, source.getBook(), target.getBook());
            target.setValidationVector((Vector) SheetUtils.deepCopy(source.getValidationVector()));
            target.setGridlineFlag(source.hasGridline());
            target.setGridlineColor(source.getGridlineColor());
            ((Sheet) target).hasRowHidden = 0;
            ((Sheet) target).hasColumnHidden = 0;
            ((Sheet) target).hiddenRows = 0;
            ((Sheet) target).hiddenColumns = 0;
            // Fired after the target's hidden-row and hidden-column counters on Sheet have been
            // zeroed.
            target.fireEvents(16777216L);
        } finally {
            target.getBook().resetFlag(resetFlag);
        }
    }

    /**
     * For each non-null range, marks it changed, recomputes it, and registers an array of formula
     * row, formula column, covered range and formula through setDoorsRowObject. The returned id is
     * stored at the range's position, so a null entry leaves id 0. The array becomes the sheet's
     * share data and the ids are stored with setDoorsObject(210, 15, …). A null or empty array
     * stores null ids.
     */
    protected static void storeSharedFormulas(Worksheet sheet, FormulaRange[] ranges) {
        int[] ids;
        if (ranges != null && ranges.length != 0) {
            int length = ranges.length;
            int[] rowIds = new int[length];
            for (int i = 0; i < length; i++) {
                FormulaRange formulaRange = ranges[i];
                if (formulaRange != null) {
                    formulaRange.setChanged(true);
                    formulaRange.reCompute();
                    rowIds[i] = sheet.setDoorsRowObject(new Object[]{new Integer(formulaRange.getFormulaRow()), new Integer(formulaRange.getFormulaCol()), new BasicRange(formulaRange.getStartRow(), formulaRange.getStartColumn(), formulaRange.getEndRow(), formulaRange.getEndColumn()), formulaRange.getFormula()});
                }
            }
            sheet.setShareDataArray(ranges);
            ids = rowIds;
        } else {
            ids = null;
            sheet.setShareDataArray(ranges);
        }
        sheet.setDoorsObject(210, 15, ids);
    }

    /**
     * Snapshot of the target's sheet-level state taken at construction: merged ranges (each
     * cloned), background file, attribute index, gridline flag and colour, shared-formula array,
     * default width and height, and hide flags. Cell contents are not held here.
     */
    static class ECopySheetEdit extends EAbstractUndoableEdit {
        int attrIndex;
        private boolean gridLine;
        private Color gridLineColor;
        private int globalCW;
        private int globalRH;
        private boolean isColumnHide;
        private boolean isRowHide;
        private Vector<BasicRange> mergeVector;
        private File sheetPicture;
        private Worksheet from = null;
        private Worksheet to = null;
        private FormulaRange[] sda = null;

        ECopySheetEdit(Worksheet from, Worksheet to) {
            Vector<BasicRange> mergeVector = to.getMergeVector();
            this.mergeVector = new Vector<>();
            if (mergeVector != null) {
                int size = mergeVector.size();
                for (int i = 0; i < size; i++) {
                    this.mergeVector.add((BasicRange) mergeVector.get(i).clone());
                }
            }
            String background = to.getBackground();
            if (background != null) {
                this.sheetPicture = new File(background);
            }
            this.attrIndex = to.getAttrIndex();
            this.from = from;
            this.to = to;
            this.gridLine = to.hasGridline();
            this.gridLineColor = to.getGridlineColor();
            this.sda = to.getSharedDataArray();
            this.globalCW = to.getGlobalColumnWidth();
            this.globalRH = to.getGlobalRowHeight();
            this.isRowHide = to.isRowHide();
            this.isColumnHide = to.isColumnHide();
        }

        @Override
        public void clear() {
            super.clear();
            this.mergeVector = null;
            this.from = null;
            this.to = null;
        }

        @Override
        public boolean redo() {
            // Fails when either sheet's book is gone. Otherwise it reruns copySheetContent with no
            // compound edit, so only shared data and sheet-level settings are reapplied, and then
            // fires two events.
            if (!super.redo() || this.to.getBook() == null || this.from.getBook() == null) {
                return false;
            }
            ECopySheet.copySheetContent(this.from, this.to, null);
            this.to.fireEvents(262144L);
            this.to.fireEvents(16777216L);
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo() || this.to.getBook() == null || this.from.getBook() == null) {
                return false;
            }
            // Restores the snapshot onto the target. Shared formulas are stored again before
            // recalcSharedData, so the dependency recalculation sees the restored array.
            this.to.setMergeVector(this.mergeVector);
            File file = this.sheetPicture;
            if (file != null) {
                this.to.setSheetPicture(file);
            } else {
                this.to.setSheetPicture((com.android.java.awt.Image) null);
                this.to.setBackground(null);
            }
            this.to.setGridlineFlag(this.gridLine);
            this.to.setGridlineColor(this.gridLineColor);
            this.to.setAttrIndex(this.attrIndex);
            // As in the copy, an unchanged width still fires event 8 so views refresh; event 4
            // plays the same role for the row height.
            if (this.globalCW != this.to.getGlobalColumnWidth()) {
                this.to.setStandardColumnWidth(this.globalCW);
            } else {
                this.to.fireEvents(8L);
            }
            if (this.globalRH != this.to.getGlobalRowHeight()) {
                this.to.setStandardRowHeight(this.globalRH);
            } else {
                this.to.fireEvents(4L);
            }
            this.to.setRowHide(this.isRowHide);
            this.to.setColumnHide(this.isColumnHide);
            ECopySheet.storeSharedFormulas(this.to, this.sda);
            DepUtil.recalcSharedData(this.to, true);
            this.to.fireEvents(16777216L);
            return true;
        }
    }

    /**
     * Undo and redo do the same thing: re-lay out the text editor and refresh the text box through
     * the shape controller. clear drops the shape and the controller but keeps the text editor.
     */
    public static class ConfigTextBoxEdit extends EAbstractUndoableEdit {
        private TextObjectEditor textObject;
        private ShapeObject solid = null;
        private SheetShapeController mediator = null;

        public ConfigTextBoxEdit(ShapeObject solid, TextObjectEditor textObject, SheetShapeController mediator) {
            this.solid = solid;
            this.textObject = textObject;
            this.mediator = mediator;
        }

        @Override
        public void clear() {
            super.clear();
            this.solid = null;
            this.mediator = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            this.textObject.dolayout();
            TextControl.refreshTextBox(this.solid, this.mediator);
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            this.textObject.dolayout();
            TextControl.refreshTextBox(this.solid, this.mediator);
            return true;
        }
    }
}
