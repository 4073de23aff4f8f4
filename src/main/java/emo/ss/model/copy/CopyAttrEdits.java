/*
 * Builds undoable edits that copy whole-column or whole-row formatting from a source CopyRange to
 * a destination CopyRange. createAttrEdit chooses the column path when the source spans 65536
 * rows, or else the row path when it spans 16384 columns. Each path writes attribute indexes,
 * widths or heights, and hidden states into the destination sheet. It records the earlier values
 * as it goes and packs a range-attribute edit and an EHeaderEdit into one ECompoundEdit.
 * createFullRangeEdit chains such a copy with clearing the source attributes and resetting the
 * source geometry. Every method casts its SheetViewInfo arguments to CopyRange, so callers must
 * pass that type.
 */
package emo.ss.model.copy;

import com.android.java.awt.Rectangle;

import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.SheetViewInfo;
import emo.interfaces.ss.Worksheet;
import emo.ss1.EditDispatcher;
import emo.ss.filter.CellAttrUtil;
import emo.ss1.undo.UndoEdit;

/**
 * Holds only static builders and keeps no instance state; the column, row and reset builders
 * change the sheets at once and return the edit describing those changes.
 */
public class CopyAttrEdits {

    /**
     * 构造整列或整行的属性修改项.
     * @param src 源区域信息
     * @param dst 目标区域信息
     * @param isTransAt 是否与目标原有属性合并
     * @return 属性修改项, 否则为 null
     */
    protected static UndoEdit2 createAttrEdit(SheetViewInfo src, SheetViewInfo dst, boolean isTransAt) {
        UndoEdit2 columnEdit = null;
        UndoEdit2 rowEdit = null;
        CopyRange range = (CopyRange) src;
        int rows = range.rowCount;
        int cols = range.columnCount;
        DoorsSheet sheet = src.getSheet();
        if (sheet != null) {
            if (sheet.getParent() != null) {
                // The full-height test runs first, so a range that is both full-height and
                // full-width takes the column path. A null sheet, a sheet with no parent, or a
                // partial range leaves both edits null, and the method then returns null.
                if (rows == 65536) {
                    columnEdit = createColumnAttrEdit(src, dst, isTransAt);
                } else if (cols == 16384) {
                    rowEdit = createRowAttrEdit(src, dst, isTransAt);
                }
            }
        }
        if (columnEdit == null) {
            return rowEdit;
        } else {
            return columnEdit;
        }
    }

    /**
     * 构造列属性修改项.
     * @param src 源区域信息,范围包括整列
     * @param dst 目标区域信息,同上.
     * @param isTransAt 是否与目标原有属性合并
     * @return 列属性修改项.
     */
    protected static EAbstractUndoableEdit createColumnAttrEdit(SheetViewInfo src, SheetViewInfo dst, boolean isTransAt) {
        ECompoundEdit compountEdit = new ECompoundEdit();
        int isSameBook = (src.getBookName() == dst.getBookName()) ? 1: 0; //是否同一个工作簿
        int isSameSheet = (isSameBook != 0 && src.getSheetID() == dst.getSheetID()) ? 1 : 0; //是否同一个工作表

        int startCol = ((CopyRange) src).column;
        int columnCount = ((CopyRange) src).columnCount;
        int dstColumn = ((CopyRange) dst).column;
        int dstColumnCount = ((CopyRange) dst).columnCount;
        // The source block is repeated across the destination, e.g. 7 destination columns over 3
        // source columns give times 2 and rest 1: two full passes of 3 and a last pass of 1.
        int times = dstColumnCount / columnCount;
        int rest = dstColumnCount % columnCount;

        Worksheet sheet = src.getSheet();
        Worksheet dstSheet = dst.getSheet();
        /*
         先记录在修改之前目标的属性，再修改它们.
         */
        int[] heights = new int[dstColumnCount];
        boolean[] hidden = new boolean[dstColumnCount];
        boolean[] flags = new boolean[dstColumnCount];

        int endCol = dstColumnCount + dstColumn - 1;
        // Added before any column is touched; it covers destination columns dstColumn..endCol,
        // with -1 given for both row bounds.
        compountEdit.addEdit(new UndoEdit.RangeAttrEdit(dstSheet, -1, dstColumn, -1, endCol));
        int cols = ((CopyRange) src).columnCount;

        // The book's reset flag is saved and cleared for the writes below, and the finally block
        // restores it even if a write throws.
        boolean isbook = dstSheet.getBook().getResetFlag();
        dstSheet.getBook().resetFlag(false);
        Rectangle srcRange = new Rectangle(0, startCol, 1, cols + startCol - 1);
        boolean intersects = srcRange.intersects(0.0, dstColumn, 1.0, endCol);

        int[] attrs1 = ((CopyRange) src).getColsAttrIndex();
        // When source and destination share a sheet and overlap, the source indexes are read into
        // a fresh array first, because writes to destination columns could otherwise change source
        // columns that are still to be read.
        if (isSameSheet != 0 && intersects) {
            // 源和目标在同一工作表且相交时,先取出修改前的源列属性
            attrs1 = new int[cols];
            for (int i = 0; i < cols; i++) {
                attrs1[i] = sheet.getColAttrIndex(i + startCol);
            }
        }
        // 目标工作簿的属性库
        CellAttrSource libSet = dstSheet.getBook().getLibSet();
        try {
            int fatherAttr = -1;
            // The source sheet's own attribute, moved into the destination library when the books
            // differ, serves as the fallback for columns that carry no attribute of their own.
            if (sheet.getAttrIndex() != -1) {
                fatherAttr = sheet.getAttrIndex();
                if (isSameBook == 0) {
                    fatherAttr = SharedAttrLib.transferAttr(sheet.getParent().getSharedAttrLib(), dstSheet.getParent().getSharedAttrLib(), 268435484, fatherAttr, 0);
                }
            }

            for (int current = 0; current <= times; current++) {
                // On pass current the block starts at dstColumn + current * columnCount; with
                // columnCount 3, pass 2 starts at dstColumn + 6. When rest is 0, the last pass has
                // count 0 and writes nothing.
                int dstStart = dstColumn + current * columnCount;
                int count = columnCount;
                if (current == times) {
                    count = rest;
                }

                for (int i = count - 1; i >= 0; i--) {
                	int attr;
                	// The snapshot or the source's CopyRange attribute array is used when present;
                	// otherwise the index is read live from the source sheet.
                	if (attrs1 != null) {
                		attr = attrs1[i];
                	} else {
                		attr = sheet.getColAttrIndex(startCol + i);
                	}
                    //属性类型有效并且是不同工作簿
                    if (attr != -1 && isSameBook == 0) {
                        attr = SharedAttrLib.transferAttr(sheet.getParent().getSharedAttrLib(), dstSheet.getParent().getSharedAttrLib(),
                                268435484, attr, 0);
                    }
                    // An empty source attribute is replaced by the sheet-level fallback only when
                    // the sheets differ; within one sheet, -1 is written as is.
                    if (attr == -1 && isSameSheet == 0) {
                        attr = fatherAttr;
                    }
                    // When merging, the copied attribute is combined with the attribute the
                    // destination column holds before this write.
                    if (isTransAt) {
                        // 与目标原有属性合并
                        attr = ((EditDispatcher) libSet).appendMerge(attr, dstSheet.getColAttrIndex(dstStart + i), (short) 8);
                    }

                    int dstCol = dstStart + i;
                    dstSheet.setColAttrIndex(dstCol, attr, 2);
                    // index runs over 0..dstColumnCount-1 across all passes, e.g. pass 1, i 2,
                    // columnCount 3 gives index 5, so each destination column has one slot in the
                    // record arrays.
                    int index = (current * columnCount) + i;
                    // Width and manual flag are read before setColumnWidth overwrites them, so the
                    // arrays hold the destination's earlier state.
                    heights[index] = dstSheet.getColumnWidth(dstCol, true);
                    flags[index] = dstSheet.isColumnManualModify(dstCol);
                    int srcCol = startCol + i;
                    dstSheet.setColumnWidth(dstCol, sheet.getColumnWidth(srcCol, true), true);
                    // The earlier hidden state is always recorded, but the hide state is set only
                    // when it differs from the source column's.
                    hidden[index] = dstSheet.isColumnHide(dstCol);
                    if (hidden[index] != sheet.isColumnHide(srcCol)) {
                        dstSheet.setColumnHide(dstCol, sheet.isColumnHide(srcCol));
                    }
                }
            }

            //记录修改项.
            EHeaderEdit hedit = new EHeaderEdit(-startCol, -dstColumn, times, heights, hidden, false, flags);
            hedit.setBookSheet(((CopyRange) src).bookName, ((CopyRange) dst).bookName, ((CopyRange) src).sheetID, ((CopyRange) dst).sheetID);
            compountEdit.addEdit(hedit);
        } finally {
            //恢复原有的 flag
            dstSheet.getBook().resetFlag(isbook);
        }
        // Closes the compound so no further edits join it.
        compountEdit.end();
        return compountEdit;
    }

    /**
     * 构造行属性项(源目标均行范围).
     * @param src 源区域信息,范围包括整行
     * @param dst 目标区域信息,同上.
     * @param isTransAt 是否与目标原有属性合并
     * @return 行属性修改项.
     */
    protected static EAbstractUndoableEdit createRowAttrEdit(SheetViewInfo src, SheetViewInfo dst, boolean isTransAt) {
        ECompoundEdit compountEdit = new ECompoundEdit();
        int isSameBook = (src.getBookName() == dst.getBookName()) ? 1: 0; //是否同一个工作簿
        int isSameSheet = (isSameBook != 0 && src.getSheetID() == dst.getSheetID()) ? 1 : 0; //是否同一个工作表

        int startRow = ((CopyRange) src).row;
        int rows = ((CopyRange) src).rowCount;
        int dstRow = ((CopyRange) dst).row;
        int dstRowCount = ((CopyRange) dst).rowCount;
        // Same tiling as the column case, e.g. 10 destination rows over 4 source rows give times 2
        // and rest 2.
        int times = dstRowCount / rows;
        int rest = dstRowCount % rows;

        Worksheet sheet = src.getSheet();
        Worksheet dstSheet = dst.getSheet();
        /*
         先记录在修改之前目标的行的几何属性, 再修改它们.
         */
        int[] heights = new int[dstRowCount];
        boolean[] hidden = new boolean[dstRowCount];
        boolean[] flags = new boolean[dstRowCount];

        int endRow = dstRow + dstRowCount - 1;
        compountEdit.addEdit(new UndoEdit.RangeAttrEdit(dstSheet, dstRow, -1, endRow, -1));

        boolean isbook = dstSheet.getBook().getResetFlag();
        dstSheet.getBook().resetFlag(false);
        // The overlap test compares source rows startRow..startRow+rows-1 with the destination
        // rows, using a unit-width strip for the column axis.
        Rectangle srcRange = new Rectangle(startRow, 0, rows, 1);
        boolean intersects = srcRange.intersects(dstRow, 0.0, dstRowCount, 1.0);

        int[] attrs1 = ((CopyRange) src).getRowsAttrIndex();
        // Within one sheet, overlapping rows are snapshotted first so that rows already
        // overwritten are not read back as source values.
        if (isSameSheet != 0 && intersects) {
            // 源和目标在同一工作表且相交时,先取出修改前的源行属性
        	attrs1 = new int[rows];
        	for (int i = 0; i < rows; i++) {
        		attrs1[i] = sheet.getRowAttrIndex(i + startRow);
        	}
        }
        // 目标工作簿的属性库
        CellAttrSource libSet = dstSheet.getBook().getLibSet();
        try {
            int fatherAttr = -1;
            if (sheet.getAttrIndex() != -1) {
                fatherAttr = sheet.getAttrIndex();
                if (isSameBook == 0) {
                    fatherAttr = SharedAttrLib.transferAttr(sheet.getParent().getSharedAttrLib(), dstSheet.getParent().getSharedAttrLib(), 268435484, fatherAttr, 0);
                }
            }

            // rowCount holds the same value as rows; the passes, offsets and record indexes below
            // all use it.
            int rowCount = ((CopyRange) src).rowCount;
            for (int current = 0; current <= times; current++) {
                int sRow = dstRow + current * rowCount;
                int count = rowCount;
                if (current == times) {
                    count = rest;
                }

                for (int i = count - 1; i >= 0; i--) {
                	int attr;
                	if (attrs1 != null) {
                		attr = attrs1[i];
                	} else {
                		attr = sheet.getRowAttrIndex(startRow + i);
                	}
                    //属性类型有效并且是不同工作簿
                    if (attr != -1 && isSameBook == 0) {
                        attr = SharedAttrLib.transferAttr(sheet.getParent().getSharedAttrLib(), dstSheet.getParent().getSharedAttrLib(),
                                268435484, attr, 0);
                    }
                    if (attr == -1 && isSameSheet == 0) {
                        attr = fatherAttr;
                    }
                    if (isTransAt) {
                        // 与目标原有属性合并
                        attr = ((EditDispatcher) libSet).appendMerge(attr, dstSheet.getRowAttrIndex(sRow + i), (short) 8);
                    }

                    int dstR = sRow + i;
                    dstSheet.setRowAttrIndex(dstR, attr, 2);
                    int index = (current * rowCount) + i;
                    // Height and manual flag are captured before setRowHeight and hidden state
                    // before setRowHide, so the edit holds the pre-copy geometry.
                    heights[index] = dstSheet.getRowHeight(dstR, true);
                    flags[index] = dstSheet.isRowManualModify(dstR);
                    int srcR = startRow + i;
                    dstSheet.setRowHeight(dstR, sheet.getRowHeight(srcR, true), true);
                    hidden[index] = dstSheet.isRowHide(dstR);
                    if (hidden[index] != sheet.isRowHide(srcR)) {
                        dstSheet.setRowHide(dstR, sheet.isRowHide(srcR));
                    }
                }
            }

            //记录修改项.
            EHeaderEdit hedit = new EHeaderEdit(startRow, dstRow, times, heights, hidden, true, flags);
            hedit.setBookSheet(((CopyRange) src).bookName, ((CopyRange) dst).bookName, ((CopyRange) src).sheetID, ((CopyRange) dst).sheetID);
            compountEdit.addEdit(hedit);
        } finally {
            //恢复原有的 flag
            dstSheet.getBook().resetFlag(isbook);
        }
        compountEdit.end();
        return compountEdit;
    }

    /**
     * 构建整列或整行的属性修改项.
     * @param src 源区域信息,范围包括整列.
     * @param dst 目标区域信息,同上.
     * @return 修改项.
     */
    protected static UndoEdit2 createFullRangeEdit(SheetViewInfo src, SheetViewInfo dst) {
        int startRow = ((CopyRange) src).row;
        int rows     = ((CopyRange) src).rowCount;
        int startCol = ((CopyRange) src).column;
        int columns  = ((CopyRange) src).columnCount;
        Worksheet sheet = src.getSheet();
        if (sheet == null) {
            return null;
         }
        ECompoundEdit edit = new ECompoundEdit();

        //删除原有属性，将行或列高复位.
        EAbstractUndoableEdit edit2 = null;
        // Copies to the destination without merging, then clears the source columns' attributes
        // and resets their widths and hidden states, giving a three-part compound.
        if (rows == 65536) {
            edit.addEdit(createColumnAttrEdit(src, dst, false));
            edit.addEdit(CellAttrUtil.clearColumnAttrs(sheet, startCol, startCol + columns - 1, 4));
            edit2 = createColumnResetEdit(src);
            edit.addEdit(edit2);
        } else if (columns == 16384) {
            edit.addEdit(createRowAttrEdit(src, dst, false));
            edit.addEdit(CellAttrUtil.clearRowAttrIndexes(sheet, startRow, startRow + rows - 1, 4));
            edit2 = createRowResetEdit(src);
            edit.addEdit(edit2);
        }
        // If the source is neither full-height nor full-width, the compound is ended and returned
        // with no edits.
        edit.end();
        return edit;
    }


    /*
     * 列几何复原修改.
     */
    private static EAbstractUndoableEdit createColumnResetEdit(SheetViewInfo info) {
        ECompoundEdit edit = new ECompoundEdit();
        int begin = ((CopyRange) info).column;
        int column = ((CopyRange) info).columnCount;
        Worksheet sheet = info.getSheet();
        int[] heights = new int[column];
        boolean[] hidden = new boolean[column];
        boolean[] manual = new boolean[column];
        // Each column's width, manual flag and hidden state are recorded, and the column is then
        // set to the sheet's global width and shown.
        for (int i = column - 1; i >= 0; i--) {
            heights[i] = sheet.getColumnWidth(begin + i, true);
            sheet.setColumnWidth(begin + i, sheet.getGlobalColumnWidth(), false);
            manual[i] = sheet.isColumnManualModify(begin + i);
            hidden[i] = sheet.isColumnHide(begin + i);
            sheet.setColumnHide(begin + i, false);
        }
        // Source and destination are the same range here, and times is 1, so the edit covers one
        // block of column positions.
        EHeaderEdit hedit = new EHeaderEdit(-begin, -begin, 1, heights, hidden, false, manual);
        hedit.setBookSheet(((CopyRange) info).bookName, ((CopyRange) info).bookName, ((CopyRange) info).sheetID, ((CopyRange) info).sheetID);
        edit.addEdit(hedit);
        edit.end();
        return edit;
    }
    /*
     * 行几何复原修改.
     */
    private static EAbstractUndoableEdit createRowResetEdit(SheetViewInfo info) {
        ECompoundEdit edit = new ECompoundEdit();
        int begin = ((CopyRange) info).row;
        int rowcount = ((CopyRange) info).rowCount;
        Worksheet sheet = info.getSheet();
        int[] heights = new int[rowcount];
        boolean[] hidden = new boolean[rowcount];
        boolean[] manual = new boolean[rowcount];
        // The manual flag is read before setRowHeight runs, then the row gets the sheet's global
        // height and is shown.
        for (int i = rowcount - 1; i >= 0; i--) {
            int idx = begin + i;
            heights[i] = sheet.getRowHeight(idx, true);
            manual[i] = sheet.isRowManualModify(idx);
            sheet.setRowHeight(idx, sheet.getGlobalRowHeight(), false);
            hidden[i] = sheet.isRowHide(idx);
            sheet.setRowHide(idx, false);
        }
        EHeaderEdit hedit = new EHeaderEdit(begin, begin, 1, heights, hidden, true, manual);
        hedit.setBookSheet(((CopyRange) info).bookName, ((CopyRange) info).bookName, ((CopyRange) info).sheetID, ((CopyRange) info).sheetID);
        edit.addEdit(hedit);
        edit.end();
        return edit;
    }
}
