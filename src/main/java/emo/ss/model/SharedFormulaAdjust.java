/*
 * Shifts, splits or rebuilds the shared formulas touched when whole rows, whole columns or blocks
 * of cells are inserted or deleted on a set of sheets, and wraps the result in an undoable edit.
 * createRowEdit and createColumnEdit call adjustAll, which handles one range at a time. For each
 * range it scans every book that references the edited sheets, classifies each shared formula by
 * whether its own area and/or its source ranges are hit, and hands the hits to adjustSharedData.
 * Formulas that move whole are cloned into copiedFormulas before being changed, and split-off
 * parts go into splitRecords. updateArrays freezes both lists, and SharedFormulaAdjustingEdit
 * swaps those snapshots and index assignments back and forth on undo and redo.
 */
package emo.ss.model;

import app.calc.function.FormulaUtil;
import app.calc.function.RangeRef;

import emo.commonkit.SheetUtils;
import emo.commonobj.RangeAddress;
import emo.doors.BasicRange;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.FormulaRange;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.recalc.DepUtil;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.model.data.SharedData;
import emo.spreadsheet.Sheet;
import emo.ss1.data.Formula;

import java.util.ArrayList;
import java.util.Vector;

public final class SharedFormulaAdjust {

    /**
     * Stays -1 until adjustAll sets it; isAffected returns false for any value other than 0 to 3,
     * and adjustToken returns true.
     */
    private int adjustMode;   //0整行，1整列，2单元格上下移动，3单元格左右移动
    private SpreadsheetBook book;
    private Vector<BasicRange> ranges;   //要插入或者删除的范围
    private FormulaRange[] targets;      //因插入或者删除范围而需要受到影响的共享公式
    /**
     * Filled once in the constructor; containsSheetId and containsAllSheetIds test sheet
     * membership against this array, and adjustAll reads the first entry to choose table or
     * ordinary sheets.
     */
    private int[]
            sheetIds;  //涉及要插入或者删除范围所在的表id
    private boolean forward;   //true为插入，false为删除
    /**
     * Pre-change clones of shared formulas that were moved whole; each clone keeps the index of
     * the live formula it replaces on undo. Recreated by every adjustAll call.
     */
    private Vector<FormulaRange> copiedFormulas;
    /**
     * One record per split made by splitFormula in the current adjustAll call.
     */
    private Vector<SharedFormulaSplit> splitRecords;
    private RangeRef refAdjuster;  //工作用。引用重建类
    /**
     * Frozen copy of copiedFormulas made by updateArrays at the end of adjustAll and passed to the
     * undo edit.
     */
    private FormulaRange[] changedFormulas;
    private SharedFormulaSplit[] changedSplits;

    /**
     * The raw rangeList is expected to hold BasicRange elements, because adjustAll casts them back
     * when it reads ranges.
     */
    public SharedFormulaAdjust(SpreadsheetBook book, Worksheet[] sheets, Vector rangeList) {
        this.book = book;
        adjustMode = -1;
        ranges = new Vector<BasicRange>();
        ranges.addAll(rangeList);
        sheetIds = new int[sheets.length];
        for (int i = 0; i < sheets.length; i++) {
            sheetIds[i] = sheets[i].getID();
        }
        refAdjuster = FormulaUtil.getCellHelper();
    }

    /**
     * Acts on the adjust type that adjustAll just stored on each shared formula for this range.
     * Formulas with any other type are left untouched.
     */
    private void adjustSharedData(FormulaRange[] shareds, BasicRange range) {
        int l = shareds.length;
        for (int i = 0; i < l; i++) {
            SharedData share = (SharedData) shareds[i];
            switch (share.getAdjustType()) {
                case 0: //公式在被影响的范围里，引用的范围不受影响
                    // adjustFormula works on one rectangle, so shifting or splitting the block as
                    // a whole is only done when exactly one range is being inserted or deleted.
                    if (ranges.size() == 1) {
                        //直接调整公式本身
                        adjustFormula(share, range);
                        break;
                    }
                    //多个范围时逐个单元格重建公式 无break
                case 2:
                    adjustSingle(share);
                    break;
                case 1: //公式不在范围里，引用的范围受影响
                    // FormulaUtil receives this object, so it can reach refAdjuster and
                    // addCopiedFormula during the adjustment. A null result means no dependency
                    // refresh is done.
                    FormulaRange end = FormulaUtil.adjustSharedFormula(share, range, this);
                    if (end != null) {
                        // The returned range is passed with flag false and the adjusted share with
                        // flag true, the same before/after pattern used around every change in
                        // this class.
                        DepUtil.recalcFormulaAt((Sheet) end.getSheet(), end.getStartRow(), end.getStartColumn(), end, false);
                        DepUtil.recalcFormulaAt((Sheet) share.getSheet(), share.getStartRow(), share.getStartColumn(), share, true);
                    }
                    break;
            }
        }
    }

    /**
     * The outer loop is per range. targets and each formula's adjust type are overwritten for
     * every range, but copiedFormulas and splitRecords build up across all ranges until
     * updateArrays runs once at the end.
     */
    private void adjustAll(boolean forward, int adjustMode) {
        this.forward = forward;   //插入或删除
        this.adjustMode = adjustMode;  //整行、整列或单元格移动方式
        copiedFormulas = new Vector<FormulaRange>();
        splitRecords = new Vector<SharedFormulaSplit>();
        Vector formulaList = new Vector();
        // The edited book itself is added if missing, because its own shared formulas can sit in,
        // or refer to, the changed area.
        Vector<SpreadsheetBook> references = SheetFormulaUtil.getReferencingBooks(book, sheetIds); //搜集引用了的文档，注意包括自己
        if (!references.contains(book)) {
            references.add(book);
        }
        // When the first sheet id's number type is 10, table sheets are scanned and sheets outside
        // sheetIds are skipped. Otherwise every ordinary sheet of every referencing book is
        // scanned, and isAffected does the filtering.
        boolean isTable = SheetUtils.getNumberType(sheetIds[0]) == 10;
        int rl = ranges.size();
        for (int i = 0; i < rl; i++) {  //每个范围逐个处理
            BasicRange thatRange = ranges.get(i);
            formulaList.clear();
            int bl = references.size();   //引用个数
            for (int j = 0; j < bl; j++) {  //每个引用
                SpreadsheetBook referenceBook = references.get(j);
                Vector<Worksheet> sheets = isTable ? referenceBook.getTableSheetVector() : referenceBook.getSheetVector();
                for (int k = sheets.size() - 1; k >= 0; k--) {  //搜集引用的所有表里的共享公式
                    Worksheet sheet = sheets.get(k);
                    if (isTable && !containsSheetId(sheet.getID())) {  //跳过不相关的表
                        continue;
                    }
                    FormulaRange[] shares;
                    if ((shares = sheet.getSharedDataArray()) != null) {
                        for (FormulaRange share : shares) {   //对每一个共享公式考虑是否受影响
                            if (share == null) {
                                continue;
                            }
                            // inThisRange is about where the shared formula lives; referThisRange
                            // is about what it reads. Both true gives type 2 (rebuild each cell),
                            // only sources gives 1, only location gives 0, and neither skips the
                            // formula.
                            boolean inThisRange = false, referThisRange = false;
                            if (isAffected(referenceBook, share.getRangeAddress(), thatRange)) {
                                inThisRange = true;
                            }
                            if (hasAffectedSource(referenceBook, share, thatRange)) {
                                referThisRange = true;
                            }
                            if (inThisRange && referThisRange) {
                                share.setAdjustType(2);
                            } else if (!inThisRange && referThisRange) {
                                share.setAdjustType(1);
                            } else if (inThisRange && !referThisRange) {
                                share.setAdjustType(0);
                            } else {
                                continue;
                            }
                            formulaList.add(share);

                        }
                    }
                }
            }
            targets = (FormulaRange[]) formulaList.toArray(new FormulaRange[0]);
            // The range is cloned so widening it here leaves the stored range unchanged for later
            // use.
            BasicRange newRange = (BasicRange) thatRange.clone();
            //按选区的情况修改默认的范围
            if (this.adjustMode == 0) {    //整行时列取满
                newRange.setStartColumn(0);
                newRange.setEndColumn(16383);
            } else if (this.adjustMode == 1) {   //整列时行取满
                newRange.setStartRow(0);
                newRange.setEndRow(65535);
            }
            adjustSharedData(targets, newRange);
        }
        updateArrays();
    }

    /**
     * Handles a shared formula whose area is hit but whose sources are not. If the whole block
     * lies past the change, it is moved in place under the same index. Otherwise the part past the
     * change is split off into a new shared formula by splitFormula.
     */
    private void adjustFormula(FormulaRange original, BasicRange range) {
        RangeAddress ra = original.getRangeAddress();
        int rstar = range.getStartRow(), rend = range.getEndRow();
        int cstar = range.getStartColumn(), cend = range.getEndColumn();
        int frow = original.getFormulaRow(), fcol = original.getFormulaCol();
        int ostar = original.getStartRow(), oend = original.getEndRow();
        int cs = original.getStartColumn(), ce = original.getEndColumn();
        Worksheet sheet = original.getSheet();
        // cr and cc tell whether the formula has relative name references in the row or column
        // direction. Dependencies and cell refresh are only redone for the direction being
        // shifted.
        boolean cr = FormulaUtil.hasRelativeNameRef(sheet, original.getFormula(), true);
        boolean cc = FormulaUtil.hasRelativeNameRef(sheet, original.getFormula(), false);

        int newRStar = 0, newREnd = 0, newCStar = 0, newCEnd = 0, newFRow = 0, newFCol = 0;
        SheetFormula newFormula;
        int incx = 0, incy = 0;
        FormulaRange copy;
        switch (adjustMode) {
            case 0:   //整行
            case 2:   //单元格上下移动
                // incy is the row count of the range; for rows 4..5 it is 2.
                incy = rend - rstar + 1;
                if (forward) {
                    // Moving whole requires the block's columns to lie inside the range's columns
                    // and the insert to start at or above the block. For example, inserting rows
                    // 4..5 moves a block at rows 10..12 to rows 12..14 and its anchor row down by
                    // 2.
                    if (ra.startColumn >= cstar && ra.endColumn <= cend && rstar <= ra.startRow) { //被调公式整个在插入位置下方
                        //不需要分割
                        if (cr) {
                            DepUtil.recalcFormulaAt((Sheet) sheet, frow, fcol, original, false);
                        }
                        // The clone is taken before any setter runs, so the snapshot keeps the old
                        // position and index for undo.
                        copy = (FormulaRange) ((CellAttributeSet) original).clone();
                        copiedFormulas.add(copy);
                        newFRow = frow + incy;
                        original.setFormulaRow(newFRow);
                        original.setStartRow(ostar + incy);
                        original.setEndRow(oend + incy);
                        // reCompute runs after all three setters, and setSharedData stores the
                        // moved object back under its unchanged index.
                        original.reCompute();
                        sheet.setSharedData(original.getIndex(), original);
                        if (cr) {
                            DepUtil.recalcFormulaAt((Sheet) sheet, newFRow, fcol, original, true);
                            refreshCells(sheet, copy);
                        }
                        break;
                    } else { //需要分割
                        // Example: block rows 2..10, insert rows 5..6 (incy 2). The new part spans
                        // rows 7..12 over the shared columns, and its formula is rebuilt as it
                        // read at old row 5, then anchored at row 7.
                        newRStar = Math.max(ra.startRow, rstar) + incy;
                        newCStar = Math.max(cstar, ra.startColumn);
                        newREnd = ra.endRow + incy;
                        newCEnd = Math.min(cend, ra.endColumn);
                        newFormula = FormulaUtil.rebuildFormula(original.getFormula(), newCStar - fcol, newRStar - incy - frow, sheet, newRStar, newCStar, true);
                        // Negated so that splitFormula looks cells up back at their pre-insert
                        // rows (7-2=5 in the example).
                        incy = -incy;
                    }
                } else {
                    // For a delete, the block moves whole only if the deleted rows end at or above
                    // its first row and its columns lie inside the range.
                    if (ra.startColumn >= cstar && ra.endColumn <= cend && rend <= ra.startRow) { //被调公式整个在删除范围下方
                        //不需要分割
                        if (cr) {
                            DepUtil.recalcFormulaAt((Sheet) sheet, frow, fcol, original, false);
                        }
                        copy = (FormulaRange) ((CellAttributeSet) original).clone();
                        copiedFormulas.add(copy);
                        newFRow = frow - incy;
                        original.setFormulaRow(newFRow);
                        original.setStartRow(ostar - incy);
                        original.setEndRow(oend - incy);
                        original.reCompute();
                        sheet.setSharedData(original.getIndex(), original);
                        if (cr) {
                            DepUtil.recalcFormulaAt((Sheet) sheet, newFRow, fcol, original, true);
                            refreshCells(sheet, copy);
                        }
                        break;
                    } else { //需要分割
                        newRStar = rstar;
                        newCStar = Math.max(cstar, ra.startColumn);
                        // Example: block ends at row 10 and rows 5..6 are deleted. Then newRStar
                        // is 5 and newREnd is 10-6+5 = 9. The formula is rebuilt as it read at row
                        // rend+1, the first row below the deleted block.
                        newREnd = ra.endRow - rend + rstar;
                        newCEnd = Math.min(cend, ra.endColumn);
                        newFormula = FormulaUtil.rebuildFormula(original.getFormula(), newCStar - fcol, rend - frow + 1, sheet, newRStar, newCStar, true);
                    }
                }
                // Column shift is 0 here; incy is negative after an insert and positive after a
                // delete, and it selects where the member cells are looked up.
                splitFormula(sheet, original, newRStar, newCStar, newREnd, newCEnd, newFormula, incy, 0, cr);
                break;
            case 1:   //整列
            case 3:   //单元格左右移动
                // incx is the column count of the range; for columns 3..4 it is 2.
                incx = cend - cstar + 1;
                if (forward) {
                    // Moving whole requires the range's rows to cover the block's rows and the
                    // insert to start at or left of the block.
                    if (cstar <= ra.startColumn && rstar <= ra.startRow && rend >= ra.endRow) { //被调公式整个在插入位置右边
                        //不需要分割
                        if (cc) {
                            DepUtil.recalcFormulaAt((Sheet) sheet, frow, fcol, original, false);
                        }
                        copy = (FormulaRange) ((CellAttributeSet) original).clone();
                        copiedFormulas.add(copy);
                        newFCol = fcol + incx;
                        original.setFormulaCol(newFCol);
                        original.setStartColumn(cs + incx);
                        original.setEndColumn(ce + incx);
                        original.reCompute();
                        sheet.setSharedData(original.getIndex(), original);
                        if (cc) {
                            DepUtil.recalcFormulaAt((Sheet) sheet, frow, newFCol, original, true);
                            refreshCells(sheet, copy);
                        }
                        break;
                    } else { //需要分割
                        newRStar = Math.max(rstar, ra.startRow);
                        // Mirrors the row case: the right-hand part starts at the later of the two
                        // start columns, shifted by incx, and keeps the overlapping rows only.
                        newCStar = Math.max(ra.startColumn, cstar) + incx;
                        newREnd = Math.min(rend, ra.endRow);
                        newCEnd = ra.endColumn + incx;
                        newFormula = FormulaUtil.rebuildFormula(original.getFormula(), newCStar - incx - fcol, newRStar - frow, sheet, newRStar, newCStar, true);
                        // Negated, as in the row case, so that splitFormula looks cells up at
                        // their pre-insert columns.
                        incx = -incx;
                    }
                } else {
                    // The block moves whole only if the deleted columns end at or left of its
                    // first column and the range's rows cover the block's rows.
                    if (cend <= ra.startColumn && rstar <= ra.startRow && rend >= ra.endRow) { //被调公式整个在删除范围右边
                        //不需要分割
                        if (cc) {
                            DepUtil.recalcFormulaAt((Sheet) sheet, frow, fcol, original, false);
                        }
                        copy = (FormulaRange) ((CellAttributeSet) original).clone();
                        copiedFormulas.add(copy);
                        newFCol = fcol - incx;
                        original.setFormulaCol(newFCol);
                        original.setStartColumn(cs - incx);
                        original.setEndColumn(ce - incx);
                        original.reCompute();
                        sheet.setSharedData(original.getIndex(), original);
                        if (cc) {
                            DepUtil.recalcFormulaAt((Sheet) sheet, frow, newFCol, original, true);
                            refreshCells(sheet, copy);
                        }
                        break;
                    } else { //需要分割
                        newRStar = Math.max(rstar, ra.startRow);
                        newCStar = cstar;
                        newREnd = Math.min(rend, ra.endRow);
                        // Example: deleting columns 3..4 from a block on columns 1..8 gives
                        // newCStar 3 and newCEnd 8-(4-3) = 7. The formula is rebuilt relative to
                        // the column just right of the deleted block.
                        newCEnd = ra.endColumn - (cend - newCStar);
                        newFormula = FormulaUtil.rebuildFormula(original.getFormula(), 1 + (cend - fcol), newRStar - frow, sheet, newRStar, newCStar, true);
                    }
                }
                splitFormula(sheet, original, newRStar, newCStar, newREnd, newCEnd, newFormula, 0, incx, cc);
                break;
        }
    }

    /**
     * Type-0 formulas with several ranges, and all type-2 formulas, are rebuilt cell by cell
     * through adjustCells.
     */
    private void adjustSingle(FormulaRange share) {
        adjustCells(share);
    }

    /**
     * Walks the rectangle of the given range, which is the pre-move area when a snapshot is
     * passed. Only type-1 formulas whose index equals the range's index are reported as changed.
     */
    private void refreshCells(Worksheet sheet, FormulaRange copy) {
        int rstart = copy.getStartRow(), rend = copy.getEndRow(), cstart = copy.getStartColumn(), cend = copy.getEndColumn();
        int index = copy.getIndex();
        for (int k = rstart; k <= rend; k++) {
            for (int m = cstart; m <= cend; m++) {
                Object o = sheet.getCellValue(k, m);
                SheetFormula formula;
                if (o instanceof SheetFormula && (formula = (SheetFormula) o).getFormulaType() == 1 && formula.getIndex() == index) {
                    Recalculator.onCellChanged(sheet, k, m, formula);
                }
            }
        }
    }

    /**
     * Copies the cached scan state from one shared formula to another. With deep set, only the
     * list object is cloned and its elements stay shared, as ArrayList.clone does. A deep copy
     * needs a non-null list in from.
     */
    static void copyShareData(SharedData from, SharedData to, boolean deep) {
        to.hasStructScaned = from.hasStructScaned;
        to.tokenCounter = from.tokenCounter;
        to.specialFunctionCounter = from.specialFunctionCounter;
        to.selectiveFunctionCounter = from.selectiveFunctionCounter;
        ArrayList list = from.specialFunctionStruct;
        to.specialFunctionStruct = deep ? (ArrayList) list.clone() : list;
    }

    //范围相对于this范围而言，是否受其影响
    private boolean isAffected(SpreadsheetBook reference, RangeAddress refedRange, BasicRange thisRange) {
        // A non-empty bookName resolves the book through DoorsRegistry; an unknown name yields
        // null, which never equals book, so the reference is treated as unaffected.
        String name = refedRange.bookName;
        if (name != null && name.length() != 0) {    //带有文档名时按名称取所在文档
            DoorsWorkbook formulaBox = DoorsRegistry.findBook(name);
            if (formulaBox != null) {
                reference = formulaBox.getDocumentInfo();
            } else {
                reference = null;
            }
        }

        if (book != reference) {
            return false;
        }

        // Every sheet in the reference's sheet span has to be among the edited sheets; a 3D span
        // that reaches even one other sheet is left alone.
        if (!containsAllSheetIds(refedRange.startSheetId, refedRange.endSheetId)) {
            return false;
        }

        // Anything ending at or past the start of the change counts. For example, in mode 0 with
        // rows inserted from row 8, rows 3..8 count and rows 3..7 do not. Modes 2 and 3 also
        // require overlap with the range's columns or rows.
        switch (adjustMode) {
            case 0:   //整行
                return refedRange.endRow >= thisRange.getStartRow();
            case 1:   //整列
                return refedRange.endColumn >= thisRange.getStartColumn();
            case 2:   //单元格上下移动
                return refedRange.endColumn >= thisRange.getStartColumn() && refedRange.startColumn <= thisRange.getEndColumn()
                        && refedRange.endRow >= thisRange.getStartRow();
            case 3:   //单元格左右移动
                return refedRange.endRow >= thisRange.getStartRow() && refedRange.startRow <= thisRange.getEndRow()
                        && refedRange.endColumn >= thisRange.getStartColumn();
        }
        return false;
    }


    /**
     * An end of -1 stands for a single sheet, and a reversed pair is swapped. For example, (7, 5)
     * checks ids 5, 6 and 7.
     */
    private boolean containsAllSheetIds(int start, int end) {
        if (end == -1) {
            end = start;
        }
        if (end < start) {
            int temp = start;
            start = end;
            end = temp;
        }
        for (int i = start; i <= end; i++) {
            if (!containsSheetId(i)) {
                return false;
            }
        }
        return true;
    }

    //查是否有这公式中要被影响的范围
    private boolean hasAffectedSource(SpreadsheetBook reference, FormulaRange rf, BasicRange range) {
        // Returns as soon as any one source range is affected.
        Vector sources = rf.getSourceRangeVector();
        for (int i = sources.size() - 1; i >= 0; i--) {
            RangeAddress rr = (RangeAddress) sources.get(i);
            if (isAffected(reference, rr, range)) {
                return true;
            }
        }
        return false;
    }

    private void updateArrays() {
        Vector<FormulaRange> temp1 = copiedFormulas;
        changedFormulas = temp1.toArray(new FormulaRange[temp1.size()]);
        Vector<SharedFormulaSplit> temp2 = splitRecords;
        changedSplits = temp2.toArray(new SharedFormulaSplit[temp2.size()]);
    }

    /**
     * Creates a new shared formula over the given rectangle, anchored at its top-left cell, and
     * copies the original's scan state into it deeply. It gets a fresh index from the sheet, and
     * its dependencies are registered before member cells are moved onto it.
     */
    private void splitFormula(Worksheet sheet, FormulaRange original, int newRStar, int newCStar, int newREnd, int newCEnd, SheetFormula newFormula,
                              int incy, int incx, boolean compute) {
        SharedData newSharedData = new SharedData(sheet, newRStar, newCStar, newRStar, newCStar, newREnd, newCEnd, newFormula);
        copyShareData((SharedData) original, newSharedData, true);
        int index = original.getIndex();
        //为新生成的分割部分，再确定其新的索引
        int newIndex = sheet.getSharedFormulaIndex(newSharedData);
        newSharedData.setIndex(newIndex);
        DepUtil.recalcFormulaAt((Sheet) sheet, newRStar, newCStar, newSharedData, true);
        //后改原有的索引
        for (int m = newRStar; m <= newREnd; m++) {
            for (int n = newCStar; n <= newCEnd; n++) {
                // Cells are looked up at the rectangle shifted by incy/incx, while onCellChanged
                // is reported at the unshifted coordinates. Only cells still pointing at the
                // original index are moved to the new one.
                Object o = sheet.getCellValue(m + incy, n + incx);
                SheetFormula kc;
                if (o instanceof SheetFormula && (kc = (SheetFormula) o).getFormulaType() == 1 && kc.getIndex() == index) {
                    kc.setIndex(newIndex);
                    if (compute) {
                        Recalculator.onCellChanged(sheet, m, n, kc);
                    }
                }
            }
        }
        //记录分割，供撤销恢复使用
        BasicRange sqr = new BasicRange(newRStar + incy, newCStar + incx, newREnd + incy, newCEnd + incx);
        splitRecords.add(new SharedFormulaSplit(sheet, index, newIndex, sqr));
    }

    /**
     * copiedFormulas only exists after adjustAll has started, so this is only usable while an
     * adjustment is running.
     */
    public void addCopiedFormula(FormulaRange share) {
        copiedFormulas.add(share);
    }

    /**
     * insert chooses mode 2 (cells shift vertically) when true and mode 3 (cells shift sideways)
     * when false; forward chooses insert or delete. The compound edit is ended before it is
     * returned.
     */
    public UndoEdit2 createColumnEdit(boolean forward, boolean insert) {
        ECompoundEdit editEvent = new ECompoundEdit();
        adjustAll(forward, insert ? 2 : 3);
        editEvent.addEdit(new SharedFormulaAdjustingEdit(changedFormulas, changedSplits));
        editEvent.end();
        return editEvent;
    }

    /**
     * insert chooses mode 0 when true and mode 1 when false.
     */
    public UndoEdit2 createRowEdit(boolean forward, boolean insert) {
        ECompoundEdit editEvent = new ECompoundEdit();
        adjustAll(forward, insert ? 0 : 1);
        editEvent.addEdit(new SharedFormulaAdjustingEdit(changedFormulas, changedSplits));
        editEvent.end();
        return editEvent;
    }

    public RangeRef getRefAdjuster() {
        return refAdjuster;
    }

    public boolean containsSheetId(int id) {
        for (int i = sheetIds.length - 1; i >= 0; i--) {
            if (sheetIds[i] == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将公式中被影响的范围重建
     *
     * @param rangeAddress 公式引用里的要被影响的范围
     * @param cct          范围所在的token
     * @param fRange       this范围
     */
    public boolean adjustToken(RangeAddress rangeAddress, CToken cct, BasicRange fRange) {
        // w is the range's row count and h its column count. New bounds are taken from
        // refAdjuster's current start and end, not from rangeAddress. An end of -1 there means no
        // end bound is written. Returns false when the token was shifted or needed no change, and
        // true otherwise.
        int farStarRow, farStarCol, farEndRow, farEndCol;
        int w = fRange.getRowCount();
        int h = fRange.getColumnCount();
        if (adjustMode == 0) {   //整行
            int startRow = rangeAddress.startRow;
            // A reference ending above the changed rows keeps its position.
            if (rangeAddress.endRow < fRange.getStartRow()) {
                return false;
            }
            // Example: inserting 3 rows at row 10 moves a reference on rows 12..20 to rows 15..23.
            // If either bound would go past row 65535, true is returned. The start bound may
            // already have been written when only the end overflows.
            if (forward && fRange.getStartRow() <= startRow) {//插入
                farStarRow = refAdjuster.getStartRow() + w;
                if (farStarRow > 65535) {
                    return true;
                }
                RangeRef.setStartRow(farStarRow, cct);
                if (refAdjuster.getEndRow() != -1) {
                    farEndRow = refAdjuster.getEndRow() + w;
                    if (farEndRow > 65535) {
                        return true;
                    }
                    RangeRef.setEndRow(farEndRow, cct);
                }
                return false;
            } else if (!forward && fRange.getEndRow() < startRow) {//删除
                RangeRef.setStartRow(refAdjuster.getStartRow() - w, cct);
                if (refAdjuster.getEndRow() != -1) {
                    RangeRef.setEndRow(refAdjuster.getEndRow() - w, cct);
                }
                return false;
            } else {
                return true;
            }
        } else if (adjustMode == 1) { //整列
            int startCol = rangeAddress.startColumn;
            if (rangeAddress.endColumn < fRange.getStartColumn()) {
                return false;
            }
            if (forward && fRange.getStartColumn() <= startCol) {  //插入
                farStarCol = refAdjuster.getStartCol() + h;
                if (farStarCol > 16383) {
                    return true;
                }
                RangeRef.setStartColumn(farStarCol, cct);
                if (refAdjuster.getEndCol() != -1) {
                    farEndCol = refAdjuster.getEndCol() + h;
                    if (farEndCol > 16383) {
                        return true;
                    }
                    RangeRef.setEndColumn(farEndCol, cct);
                }
                return false;
            } else if (!forward && fRange.getEndColumn() < startCol) {//删除
                RangeRef.setStartColumn(refAdjuster.getStartCol() - h, cct);
                if (refAdjuster.getEndCol() != -1) {
                    RangeRef.setEndColumn(refAdjuster.getEndCol() - h, cct);
                }
                return false;
            } else {
                return true;
            }
        } else if (adjustMode == 2) {     //单元格上下移动
            int startRow = rangeAddress.startRow;
            int startCol = rangeAddress.startColumn;
            int endRow = rangeAddress.endRow;
            int endCol = rangeAddress.endColumn;
            // In the cell-move modes, a reference must also overlap the range's columns (or rows
            // in mode 3) to be touched at all.
            if (endRow < fRange.getStartRow() || fRange.getEndColumn() < startCol || fRange.getStartColumn() > endCol) { //不受影响
                return false;
            }
            // Only a reference whose columns lie inside the moved columns shifts. A partial
            // overlap returns true because the cells it spans no longer move together.
            if (forward && fRange.getStartColumn() <= startCol && fRange.getEndColumn() >= endCol && fRange.getStartRow() <= startRow) {//插入
                farStarRow = refAdjuster.getStartRow() + w;
                if (farStarRow > 65535) {
                    return true;
                }
                RangeRef.setStartRow(farStarRow, cct);
                if (refAdjuster.getEndRow() != -1) {
                    farEndRow = refAdjuster.getEndRow() + w;
                    if (farEndRow > 65535) {
                        return true;
                    }
                    RangeRef.setEndRow(farEndRow, cct);
                }
                return false;
            } else if (!forward && fRange.getStartColumn() <= startCol && fRange.getEndColumn() >= endCol && fRange.getEndRow() < startRow) {//删除
                RangeRef.setStartRow(refAdjuster.getStartRow() - w, cct);
                if (refAdjuster.getEndRow() != -1) {
                    RangeRef.setEndRow(refAdjuster.getEndRow() - w, cct);
                }
                return false;
            } else {
                return true;
            }
        } else if (adjustMode == 3) { //单元格左右移动
            int startRow = rangeAddress.startRow;
            int startCol = rangeAddress.startColumn;
            int endRow = rangeAddress.endRow;
            // Mirrors mode 2 with rows and columns swapped, using h and the last column index
            // 16383.
            if (rangeAddress.endColumn < fRange.getStartColumn() || fRange.getEndRow() < startRow || fRange.getStartRow() > endRow) { //不受影响
                return false;
            }
            if (forward && fRange.getStartRow() <= startRow && fRange.getEndRow() >= endRow && fRange.getStartColumn() <= startCol) {//插入
                farStarCol = refAdjuster.getStartCol() + h;
                if (farStarCol > 16383) {
                    return true;
                }
                RangeRef.setStartColumn(farStarCol, cct);
                if (refAdjuster.getEndCol() != -1) {
                    farEndCol = refAdjuster.getEndCol() + h;
                    if (farEndCol > 16383) {
                        return true;
                    }
                    RangeRef.setEndColumn(farEndCol, cct);
                }
                return false;
            } else if (!forward && fRange.getStartRow() <= startRow && fRange.getEndRow() >= endRow && fRange.getEndColumn() < startCol) {//删除
                RangeRef.setStartColumn(refAdjuster.getStartCol() - h, cct);
                if (refAdjuster.getEndCol() != -1) {
                    RangeRef.setEndColumn(refAdjuster.getEndCol() - h, cct);
                }
                return false;
            } else {
                return true;
            }

        }
        return true;
    }


    /**
     * 重建调整，被影响的共享公式中各个单元格的公式
     */
    public void adjustCells(FormulaRange shared) {
        // Used where the whole shared block cannot be moved or split. Each member cell gets its
        // own formula rebuilt from the shared one, offset by its distance from the anchor cell.
        int index = shared.getIndex();
        RangeAddress ra = shared.getRangeAddress();
        int frow = shared.getFormulaRow(), fcol = shared.getFormulaCol();
        Worksheet sheet = shared.getSheet();
        Sheet es = (Sheet) sheet;
        // The shared formula's dependencies are handled with flag false before its cells are
        // replaced; each new cell formula is then registered with flag true.
        DepUtil.recalcFormulaAt(es, shared.getStartRow(), shared.getStartColumn(), shared, false);
        int rs = ra.startRow, cs = ra.startColumn, re = ra.endRow, ce = ra.endColumn;
        for (int row = rs; row <= re; row++) {
            for (int col = cs; col <= ce; col++) {
                Object value = sheet.getCellValue(row, col);
                SheetFormula formula;
                SheetFormula newFormula;
                if (value instanceof SheetFormula && (formula = (SheetFormula) value).getFormulaType() == 1 && formula.getIndex() == index) {
                    newFormula = FormulaUtil.rebuildFormula(shared.getFormula(), col - fcol, row - frow, sheet, row, col, true);
                    // Flag 0x4000 is carried over to the rebuilt formula, and such formulas are
                    // recalculated statically before being stored.
                    if (formula.getFlag(0x4000)) {
                        newFormula.setFlag(true, 0x4000);
                        Recalculator.recalcFormulaStatic(sheet, (Formula) newFormula);
                    }
                    // The old cached value is copied onto the rebuilt formula, so the cell keeps
                    // showing the same value until it is recalculated.
                    emo.ss.filter.FormulaUtil.setCellValue(newFormula, formula.getValue());
                    sheet.setCellValue(row, col, newFormula, 0);
                    DepUtil.recalcFormulaAt(es, row, col, newFormula, true);
                }
            }
        }
    }


    /**
     * Undo and redo use the same swap. Each call exchanges the live shared formulas with the
     * stored ones and flips the split index assignments, so calls must alternate.
     */
    class SharedFormulaAdjustingEdit extends EAbstractUndoableEdit {

        private FormulaRange[] changeList;
        private SharedFormulaSplit[] splitList;

        SharedFormulaAdjustingEdit(FormulaRange[] changeList, SharedFormulaSplit[] splitList) {
            // Cloned because undoRedo overwrites changeList slots. The edit then owns its own
            // array, separate from the outer one.
            this.changeList = changeList.clone();
            this.splitList = (SharedFormulaSplit[]) splitList.clone();
        }

        private void undoRedo(boolean isUndo) {

            int l = changeList.length;
            for (int i = 0; i < l; i++) {   //撤消前改后，恢复前还原
                FormulaRange oldFormula = changeList[i];
                Worksheet sheet = oldFormula.getSheet();
                // Sheets whose aux sheet is null are skipped, both here and in the split loop.
                if (sheet.getAuxSheet() == null) {
                    continue;
                }
                int index = oldFormula.getIndex();
                FormulaRange newFormula = sheet.getSharedData(index);
                DepUtil.recalcFormulaAt((Sheet) sheet, newFormula.getStartRow(), newFormula.getStartColumn(), newFormula, false);
                // The live formula's scan state is shared into the snapshot before the snapshot
                // replaces it under the same index.
                copyShareData((SharedData) newFormula, (SharedData) oldFormula, false);
                sheet.setSharedData(index, oldFormula);
                DepUtil.recalcFormulaAt((Sheet) sheet, oldFormula.getStartRow(), oldFormula.getStartColumn(), oldFormula, true);
                if (FormulaUtil.hasRelativeNameRef(sheet, oldFormula.getFormula(), true) || FormulaUtil.hasRelativeNameRef(sheet, oldFormula.getFormula(), false)) { //有引用
                    // On undo the snapshot's area is refreshed, and on redo the area of the
                    // formula being put back is refreshed.
                    refreshCells(sheet, isUndo ? oldFormula : newFormula);
                }
                // Keeping the displaced formula in the slot is what lets the next call swap it
                // back.
                changeList[i] = newFormula;
            }

            //重新恢复分割
            l = splitList.length;
            for (int i = 0; i < l; i++) {
                SharedFormulaSplit split = splitList[i];
                Worksheet sheet = split.sheet;
                if (sheet.getAuxSheet() == null) {
                    continue;
                }
                // Undo moves cells from the split-off index back to the original one; redo moves
                // them the other way.
                int oldIndex = isUndo ? split.newIndex : split.oldIndex;
                int newIndex = isUndo ? split.oldIndex : split.newIndex;
                SharedData oldShare = (SharedData) sheet.getSharedData(oldIndex);
                SharedData newShare = (SharedData) sheet.getSharedData(newIndex);
                boolean willRecalc = FormulaUtil.hasRelativeNameRef(sheet, newShare.getFormula(), true) || FormulaUtil.hasRelativeNameRef(sheet, newShare.getFormula(), false);
                BasicRange sqr = split.range;
                int rs = sqr.getStartRow(), cs = sqr.getStartColumn(), re = sqr.getEndRow(), ce = sqr.getEndColumn();
                for (int row = rs; row <= re; row++) {
                    for (int col = cs; col <= ce; col++) {
                        Object value = sheet.getCellValue(row, col);
                        SheetFormula formula;
                        if (value instanceof SheetFormula && (formula = (SheetFormula) value).getFormulaType() == 1 && formula.getIndex() == oldIndex) {
                            formula.setIndex(newIndex);
                            if (willRecalc) {
                                Recalculator.onCellChanged(sheet, row, col, formula);
                            }
                        }
                    }
                }

                // Scan state is carried to the receiving formula only when it has none of its own.
                if (oldShare.hasStructScaned && !newShare.hasStructScaned) {
                    copyShareData(oldShare, newShare, true);
                }
                // After undo the split-off formula gets the false call; after redo it gets the
                // true call.
                if (isUndo) {
                    DepUtil.recalcFormulaAt((Sheet) sheet, oldShare.getStartRow(), oldShare.getStartColumn(), oldShare, false);
                } else {
                    DepUtil.recalcFormulaAt((Sheet) sheet, newShare.getStartRow(), newShare.getStartColumn(), newShare, true);
                }
            }
        }

        @Override
        public boolean redo() {
            // undoRedo only runs when the base edit accepts the transition.
            if (!super.redo()) {
                return false;
            }
            undoRedo(false);
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            undoRedo(true);
            return true;
        }


    }

    /**
     * One split made by splitFormula: the sheet, the index the cells had, the index they were
     * given, and the rectangle (in lookup coordinates) to walk when re-pointing them.
     */
    class SharedFormulaSplit {
        Worksheet sheet;
        int oldIndex;
        int newIndex;
        BasicRange range;

        SharedFormulaSplit(Worksheet sheet, int oldIndex, int newIndex, BasicRange range) {
            this.sheet = sheet;
            this.oldIndex = oldIndex;
            this.newIndex = newIndex;
            this.range = range;
        }
    }

}
