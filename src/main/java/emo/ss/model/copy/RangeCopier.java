/*
 * Copies a rectangular range into another place by writing, into each destination cell, a formula
 * that refers to the matching source cell, rather than the cell's value. copyRange turns undo on
 * and forwards to copyRangeToBook. copyRangeToBook pairs each selected source sheet with a target
 * sheet and checks every destination before it writes anything. It then calls copyRangeCell once
 * per sheet pair. copyRangeCell wraps copyRangeData between a range-content undo step and a
 * track-change undo step, and clears the static TrackOperate counters before and after.
 * copyRangeData builds one formula, shares it over a multi-cell destination, copies number formats
 * and registers name references.
 */
package emo.ss.model.copy;

import app.calc.function.FormulaCalculator;
import app.formula.parser.FormulaParser2;
import app.ui.labels.HistoryLabels;
import app.util.AwManager;
import emo.commonkit.ClassFactory;
import emo.commonkit.UndoHelper;
import emo.commonkit.media.Media;
import emo.doors.BasicRange;
import emo.doors.SharedAttrLib;
import emo.doors.undo.ECompoundEdit;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.ChangeRecord;
import emo.interfaces.ss.FormulaRange;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SheetViewInfo;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.recalc.DepUtil;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.model.TrackOperate;
import emo.ss.model.data.SharedData;
import emo.ss.model.undo.SSStateEdit;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.Sheet;
import emo.ss1.undo.UndoEdit;
import emo.ss.filter.RangeOps;
import emo.ss.pastelink.PasteLinkHelper;

import java.io.File;
import java.util.Vector;

/**
 * Handles copying a range of cells from one location to another.
 * Supports same-book copying, cross-book copying (drag-and-paste between workbooks).
 */
public class RangeCopier {

    /**
     * Copy range, recording undo.
     */
    public static boolean copyRange(int srcRow, int srcCol, int rowCount, int colCount,
            int dstRow, int dstCol, SpreadsheetBook sourceBook, SpreadsheetBook targetBook) {
        // Undo is always recorded on this path; a caller that must not record calls
        // copyRangeToBook with false.
        return copyRangeToBook(srcRow, srcCol, rowCount, colCount, dstRow, dstCol,
                sourceBook, targetBook, true);
    }

    /**
     * Copy range with explicit control over undo recording.
     */
    public static boolean copyRangeToBook(int srcRow, int srcCol, int rowCount, int colCount,
            int dstRow, int dstCol, SpreadsheetBook sourceBook, SpreadsheetBook targetBook,
            boolean recordUndo) {

        // Destination range, selected after the copy
        Vector<BasicRange> anchorRanges = new Vector<BasicRange>();
        // The anchor has the source's size, e.g. dstRow 4, dstCol 2, 3 rows and 2 columns give
        // rows 4 to 6 and columns 2 to 3.
        anchorRanges.add(new BasicRange(dstRow, dstCol,
                dstRow + rowCount - 1, dstCol + colCount - 1));

        String sourceBookName = sourceBook.getBookName();
        String targetBookName = targetBook.getBookName();

        // Kept so the recorded undo step can hold the selection that was active before the paste.
        Vector<BasicRange> previousSelection = targetBook.getSelectVector();
        int[] sourceSheetIds = sourceBook.getSelectID();
        int targetActiveSheet = targetBook.getSheetIndex(targetBook.getSheet());
        // One target sheet index per selected source sheet; entry 0 is always the target book's
        // active sheet.
        int[] targetSheetIndices = new int[sourceSheetIds.length];
        targetSheetIndices[0] = targetActiveSheet;

        // In this branch source sheet i goes to the sheet i places after the target's active
        // sheet.
        if (sourceBookName != targetBookName) {
            // Cross-book paste: distribute across consecutive sheets in target
            for (int i = 1; i < sourceSheetIds.length; i++) {
                int nextIndex = targetActiveSheet + i;
                // If the target has too few sheets, an error is shown and false is returned before
                // any cell is written.
                if (targetBook.getSheetFromIndex(nextIndex) == null) {
                    AwManager.showErrorKey("w10005");
                    return false;
                }
                targetSheetIndices[i] = nextIndex;
            }
            // The chosen sheets become the target book's selected sheets.
            targetBook.setSelectSheetsIndex(targetSheetIndices);
        } else {
            // Both loops below read this array at every index of sourceSheetIds, so it must have
            // at least that many entries.
            targetSheetIndices = targetBook.getSelectSheetsIndex();
        }

        // A null edit makes copyRangeCell record nothing.
        ECompoundEdit compoundEdit = recordUndo ? new ECompoundEdit() : null;

        // Every sheet is checked before any is copied. A paste error or a link state of 2 returns
        // false at once. finishPaste, the event, the selection and the undo recording are then
        // skipped.
        for (int i = sourceSheetIds.length - 1; i >= 0; i--) {
            int tgtSheetId = targetBook.getSheetFromIndex(targetSheetIndices[i]).getID();
            SheetViewInfo dstInfo = CopyHelper2.createRange(
                    targetBookName, tgtSheetId, dstRow, dstCol, rowCount, colCount);

            // pastable returns the literal "CORRECT" when the range can take the paste; any other
            // result is an error key that is shown.
            String pasteError = dstInfo.pastable((byte) -1);
            if (pasteError != "CORRECT") {
                AwManager.showErrorKey(pasteError);
                return false;
            }

            // Link state 2 stops the paste without showing a message here.
            if (RangeOps.checkPasteLinkState(
                    dstInfo.getSheet(), dstRow, dstCol, rowCount, colCount) == 2) {
                return false;
            }
        }

        // Sheets are copied from last to first, in the same order as the checking loop.
        for (int i = sourceSheetIds.length - 1; i >= 0; i--) {
            int srcSheetId = sourceSheetIds[i];
            int tgtSheetId = targetBook.getSheetFromIndex(targetSheetIndices[i]).getID();

            SheetViewInfo srcInfo = CopyHelper2.createRange(
                    sourceBookName, srcSheetId, srcRow, srcCol, rowCount, colCount);
            SheetViewInfo dstInfo = CopyHelper2.createRange(
                    targetBookName, tgtSheetId, dstRow, dstCol, rowCount, colCount);

            // Each sheet pair adds its own steps to the one shared compound edit.
            copyRangeCell(srcInfo, dstInfo, compoundEdit);
        }

        // finishPaste runs once after all sheets, not once per sheet.
        CopyHelper2.finishPaste();
        if (targetBook.getSheet() != null) {
            // The event is fired only when the target book has an active sheet.
            targetBook.getSheet().fireEvents(1073741824L);
        }
        // The pasted destination becomes the new selection.
        targetBook.setSelectVector(anchorRanges, true);

        if (compoundEdit != null) {
            // The compound edit is ended before it is recorded under a fixed label.
            compoundEdit.end();
            UndoHelper.recordEdit(compoundEdit, targetBook, "\u62d6\u653e");
            // The edit just recorded is read back from the undo manager so that the old and the
            // new selection can be attached to it.
            ECompoundEdit currentEdit = (ECompoundEdit) UndoHelper.getCurrentUndoManager().editToBeUndone();
            if (currentEdit != null) {
                ((SSStateEdit) currentEdit).setSelectVector(previousSelection, anchorRanges);
            }
        }
        return true;
    }

    /**
     * Copies srcInfo into dstInfo, recording the undo steps in edit when it is not null.
     */
    public static void copyRangeCell(SheetViewInfo srcInfo, SheetViewInfo dstInfo, ECompoundEdit edit) {
        // The static counters are zeroed so that trackCount counts only the change records made by
        // this copy; they are zeroed again at the end so that no later operation inherits them.
        TrackOperate.trackCount = 0;
        TrackOperate.warnedTooMany = false;

        if (edit != null) {
            CopyRange dstRange = (CopyRange) dstInfo;
            int row = dstRange.row;
            int col = dstRange.column;
            // Added before any data changes; it spans the destination rectangle, e.g. row 2,
            // column 1 with 3 rows and 2 columns gives rows 2 to 4 and columns 1 to 2.
            edit.addEdit(new UndoEdit.RangeContentEdit(
                    dstInfo.getSheet(), row, col,
                    row + dstRange.rowCount - 1, col + dstRange.columnCount - 1));
        }

        copyRangeData(srcInfo, dstInfo);

        if (edit != null) {
            // Carries the number of change records that copyRangeData added through TrackOperate.
            edit.addEdit(new TrackOperate.MultiTrackEdit(dstInfo.getBook(), TrackOperate.trackCount));
        }

        TrackOperate.trackCount = 0;
        TrackOperate.warnedTooMany = false;
    }

    /**
     * Fills the destination with formulas that refer to the source cells, takes over
     * the source attributes, registers name references and, while sharing, change tracking.
     */
    static void copyRangeData(SheetViewInfo srcInfo, SheetViewInfo dstInfo) {
        // A multi-range source is ignored, and nothing is written.
        if (srcInfo.isMulti()) {
            return;
        }

        CopyRange srcRange = (CopyRange) srcInfo;
        int srcRow = srcRange.row;
        int srcCol = srcRange.column;

        CopyRange dstRange = (CopyRange) dstInfo;
        int dstRow = dstRange.row;
        int dstCol = dstRange.column;
        // Row and column counts come from the destination range, not from the source range.
        int rowCount = dstRange.rowCount;
        int colCount = dstRange.columnCount;

        // With asOneCell every destination cell refers to the single source cell at srcRow,
        // srcCol.
        boolean asOneCell = srcInfo.isAsOneCell();
        String targetBookName = dstInfo.getBookName();
        int targetSheetId = dstInfo.getSheetID();
        Worksheet targetSheet = dstInfo.getSheet();
        Worksheet sourceSheet = srcInfo.getSheet();

        SpreadsheetBook sourceBook = srcInfo.getBook();
        SpreadsheetBook targetBook = dstInfo.getBook();

        CellAttrSource sourceAttrLib = sourceBook.getLibSet();
        CellAttrSource targetAttrLib = targetBook.getLibSet();

        SharedAttrLib sourceShared = sourceBook.getSharedAttrLib();
        SharedAttrLib targetShared = targetBook.getSharedAttrLib();

        // Change records are made only while sharing is active and range edits are not being
        // skipped.
        boolean trackChanges = RangeOps.isSharingActive(targetBook)
                && !UndoHelper.skipRangeEdits;

        // Reference prefix when the source is in another book or sheet
        String formulaPrefix = "=";
        String srcBookName = srcInfo.getBookName();
        // For another book the prefix holds the folder, the file name in brackets and the sheet,
        // e.g. a book named dir/a.xls with sheet S1 and "/" as separator gives ='dir/[a.xls]S1'!.
        if (!srcBookName.equals(targetBookName)) {
            int lastSep = srcBookName.lastIndexOf(File.separator);
            if (lastSep > -1) {
                lastSep++;
                formulaPrefix = "='"
                        + srcBookName.substring(0, lastSep) + "["
                        + srcBookName.substring(lastSep, srcBookName.length()) + "]"
                        + sourceSheet.getName() + "'!";
            } else {
                // When the name has no separator, the folder and file come from the source book's
                // own path and name accessors.
                formulaPrefix = "='" + sourceBook.getNamePath()
                        + "[" + sourceBook.getOnlyName() + "]"
                        + sourceSheet.getName() + "'!";
            }
        } else if (srcInfo.getSheetID() != targetSheetId) {
            // Same book but another sheet: only the quoted sheet name is used.
            formulaPrefix = "='" + sourceSheet.getName() + "'!";
        }

        // Build the formula that refers to the source range
        String rangeRef = CopyHelper.formatRangeAddress(srcRow, srcCol, dstRow, dstCol, asOneCell);
        SheetFormula templateFormula = (SheetFormula) FormulaParser2.parse(
                formulaPrefix + rangeRef, targetSheet, dstRow, dstCol);
        FormulaCalculator.calcCell(templateFormula, targetSheet, dstRow, dstCol);

        // Create shared formula group if multiple cells
        SheetFormula formulaRef = templateFormula;
        FormulaRange sharedData = null;

        // A single cell keeps the parsed formula itself. A larger destination gets one shared
        // formula over the whole rectangle, which is indexed in the sheet and recalculated from
        // its first cell.
        if (dstRange.rowCount * dstRange.columnCount != 1) {
            sharedData = new SharedData(
                    targetSheet, dstRow, dstCol, dstRow, dstCol,
                    dstRow + rowCount - 1, dstCol + colCount - 1, formulaRef);
            int sharedIndex = targetSheet.getSharedFormulaIndex(sharedData);
            sharedData.setIndex(sharedIndex);
            DepUtil.recalcFormulaAt((Sheet) targetSheet, dstRow, dstCol, sharedData, true);
        }

        // Register name references when the source is another sheet
        int nameListIdx = -1;
        // Name references are registered only when the sheets differ and the source book's parent
        // is not named ClipItem.
        if (sourceSheet != targetSheet
                && !sourceBook.getParent().getBookName().equals("ClipItem")) {
            nameListIdx = targetBook.getNamesIndex(
                    sourceBook.getNamePath(),
                    sourceBook.getOnlyName(),
                    srcInfo.getSheet().getName(),
                    srcInfo.getSheet().getName());
        }

        // Copy cell data to each target cell
        for (int r = rowCount - 1; r >= 0; r--) {
            for (int c = colCount - 1; c >= 0; c--) {
                SheetFormula formulaToUse;
                if (sharedData != null) {
                    formulaToUse = sharedData.getSharedFormula();
                } else {
                    formulaToUse = formulaRef;
                }

                int curRow = dstRow + r;
                int curCol = dstCol + c;
                Object existingValue = targetSheet.getCellValue(curRow, curCol);
                // Media held by a cell is released before the cell is overwritten.
                if (existingValue instanceof Media) {
                    CopyHelper2.releaseMedia(existingValue);
                }

                if (trackChanges) {
                    // The record holds the old cell value and the new formula; the index it gets
                    // is stored in the cell's extended attribute.
                    ChangeRecord record = (ChangeRecord) ClassFactory.newInstance(
                            "emo.ss.model.data.TrackObject",
                            HistoryLabels.cellChange,
                            targetSheetId,
                            targetSheet.getCellValue(curRow, curCol),
                            formulaToUse,
                            curRow, curCol, targetBook);
                    int newIdx = TrackOperate.recordTrackChange(targetBook, record);
                    targetSheet.setExtAttrIndex(curRow, curCol, 16249, newIdx);
                }

                // Resolve attribute index
                int srcAttrRow = asOneCell ? srcRow : srcRow + r;
                int srcAttrCol = asOneCell ? srcCol : srcCol + c;
                int attrIdx = ((EditDispatcher) sourceAttrLib).getNumberIndex(
                        sourceSheet.getAttrIndex(srcAttrRow, srcAttrCol), true);
                // Only a number format index of 1 or more is copied. Across different attribute
                // libraries it is first copied into the target's shared library, then merged into
                // the destination cell's full attribute index.
                if (attrIdx >= 1) {
                    if (sourceAttrLib != targetAttrLib) {
                        attrIdx = SharedAttrLib.copyAttr(
                                sourceShared, targetShared, 268435485, attrIdx, 0);
                    }
                    int dstAttrIdx = targetSheet.getEntireAttrIndex(curRow, curCol);
                    dstAttrIdx = ((EditDispatcher) targetAttrLib).setNumberOptions(
                            dstAttrIdx, attrIdx);
                    targetSheet.setAttrIndex(curRow, curCol, dstAttrIdx, 0);
                }

                // Set the cell formula
                targetSheet.setCellValue(curRow, curCol, formulaToUse, 0);

                // Register the referenced source cell
                if (nameListIdx != -1) {
                    // With asOneCell only the single source cell is registered.
                    int namedRow = asOneCell ? srcRow : srcRow + r;
                    int namedCol = asOneCell ? srcCol : srcCol + c;
                    targetBook.registReferData(nameListIdx, namedRow, namedCol, namedRow, namedCol);
                }
            }
        }

        // After every cell is written, the sheet fires its event, links in the destination are
        // updated and dependants of the destination rectangle are recalculated.
        targetSheet.fireEvents(4L);
        PasteLinkHelper.updateLinksInRange(dstRow, dstCol, rowCount, colCount, targetSheet);
        Recalculator.onRangeChanged(targetSheet.getBook(), targetSheet, dstRow, dstCol,
                dstRow + rowCount - 1, dstCol + colCount - 1);
    }
}
