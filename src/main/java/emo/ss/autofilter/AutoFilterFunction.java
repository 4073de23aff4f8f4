/*
 * Keeps a sheet's auto-filter state and adjusts it when the sheet reports structural changes,
 * acting as the function handler with ID 5 that each constructor registers with the sheet.
 * funChanged sends change type 5 to shiftColumnsForRanges and type 9 to shiftRowsForRanges. These
 * narrow, move or drop the filter range and its per-column conditions, recording an undo edit
 * first when given a compound edit. setAfd swaps the filter object and fires add, modify or remove
 * events. save writes the filter to the auxiliary sheet and stores its row ID where the int[]
 * constructor reads it back.
 */
package emo.ss.autofilter;

import com.android.java.awt.Color;

import emo.commonkit.SheetUtils;
import emo.commonobj.CellRange;
import emo.doors.BasicRange;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.doors.undo.ECompoundEdit;
import emo.interfaces.ss.FilterState;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.dialog.filter.AutoFilter;
import emo.ss.model.data.AutoFilterData;
import emo.ss.model.data.SortCondition;
import emo.ss.model.undo.ExtendEdit;
import emo.spreadsheet.FunctionChange;
import emo.spreadsheet.FunctionHandler;

public class AutoFilterFunction implements FunctionHandler {
    private Worksheet sheet;
    private FilterState afd;

    public AutoFilterFunction(Worksheet sheet) {
        sheet.registerFunListener(this);
        this.sheet = sheet;
    }

    /**
     * obj must be an int[] whose first entry is the row ID that save stored; any other obj leaves
     * the filter null.
     */
    public AutoFilterFunction(Worksheet sheet, Object obj) {
        if (obj instanceof int[]) {
            int[] t = (int[]) obj;
            DoorsSheet doorsSheet = sheet.getAuxSheet();
            afd = new AutoFilterData(doorsSheet, t[0]);
        }
        sheet.registerFunListener(this);
        this.sheet = sheet;
    }

    // 显示从 r0 开始的各行，恢复行头颜色并清除筛选保存的行信息
    private void showRows(int r0, int r1) {
        SpreadsheetBook bk = sheet.getBook();
        if (bk != null) {
            DoorsSheet doorsSheet = bk.getDoorsSheet(sheet.getID());
            if (doorsSheet != null) {
                // r1 arrives as a row count past r0 and becomes the last row; e.g. r0=3, r1=7
                // shows rows 3 to 10.
                r1 += r0;
                for (; r0 <= r1; r0++) {
                    sheet.setRowHide(r0, false);
                    sheet.setRowHeaderForeGround(r0, Color.black);
                }
                // These are the slots hasFilterDoors checks, so it turns false afterwards.
                doorsSheet.setDoorsUnit(216, 2, null);
                doorsSheet.setDoorsUnit(216, 1, null);
                doorsSheet.setDoorsUnit(216, 0, null);
            }
        }
    }

    /**
     * 按给定区域调整筛选范围，addEdits 不为 null 时记录撤销信息。
     */
    private void shiftRowsInRange(int r0, int c0, int rlen, int clen, ECompoundEdit addEdits) {
        // Despite its name, col holds the filter's header row.
        int col = afd.getRow(), col0 = afd.getStartCol(), col1 = afd.getEndCol();
        // When SheetUtils.containsRect matches the one-row header strip across the filter columns
        // with the given rectangle, the change is handled as a removal of the rectangle's columns.
        if (SheetUtils.containsRect(col, col0, 1, col1 - col0 + 1, r0, c0, rlen, clen)) {
            shiftColumnsInRange(c0, clen, addEdits);
        } else if (col <= r0 + rlen - 1 && col >= r0) {
            if (c0 + clen - 1 < col0) {
                if (addEdits != null) {
                    // Cloned before the shift so the undo edit holds the old bounds.
                    addEdits.addEdit(new ExtendEdit.FilterEdit(sheet, (FilterState) ((CellAttributeSet) afd).clone()));
                }
                afd.setStartCol(afd.getStartCol() - clen);
                afd.setEndCol(afd.getEndCol() - clen);
                sheet.fireEvents(68719476736L);
            }
        }
    }

    private void shiftRowsForRanges(BasicRange[] rangeList, ECompoundEdit addEdits) {
        // Walks the ranges from last to first, one call per range.
        for (int n = rangeList.length - 1; n >= 0; n--) {
            BasicRange temp = rangeList[n];
            shiftRowsInRange(temp.r0(), temp.c0(), temp.getRowCount(), temp.getColumnCount(), addEdits);
        }
    }

    /**
     * 移除从 c0 开始的 clen 列后调整筛选范围及各列条件，addEdits 不为 null 时记录撤销信息。
     */
    private void shiftColumnsInRange(int c0, int clen, ECompoundEdit addEdits) {
        int col0 = afd.getStartCol(), col1 = afd.getEndCol();
        int c1 = c0 + clen - 1;

        // 筛选区域全部被移除
        if (c0 <= col0 && c1 >= col1) {
            // The start range is read before setAfd(null) drops the filter; showRows then takes
            // its last row as a count past the first.
            CellRange range=afd.getStartRange();
            setAfd(null);
            showRows(range.getFirstRow(), range.getLastRow() - range.getFirstRow());
            return;
        }
        // 移除的列全部在筛选区域左侧
        if (c1 < col0) {
            if (addEdits != null) {
                addEdits.addEdit(new ExtendEdit.FilterEdit(sheet, (FilterState) ((CellAttributeSet) afd).clone()));
            }
            afd.setStartCol(afd.getStartCol() - clen);
            afd.setEndCol(afd.getEndCol() - clen);
            // Passing the same object still fires the modify event because a filter is already
            // set.
            setAfd(afd);
            sheet.fireEvents(68719476736L);
        }
        // 移除的列与筛选区域相交
        else if ((c0 >= col0 && c0 <= col1)
                || (col0 >= c0 && col0 <= c1)) {
            AutoFilter autoFilter = afd.getAutoFilter();
            if(autoFilter == null){
                autoFilter = new AutoFilter();
                afd.setAutoFilter(autoFilter);
            }
            // hasUodo is set for the span of this update and cleared at its end.
            autoFilter.hasUodo = true;
            // When the removal reaches past the filter's end, clen is cut to the columns inside
            // it; e.g. filter 2 to 6 and removal 4 to 9 give clen 3.
            boolean c1Covered = c1 < col1;
            if (!c1Covered) {
                clen = col1 - c0 + 1;
            }
            SortCondition[] sc = ((AutoFilterData) afd).getFilteredData();
            int[] operator = afd.getOperator();
            // len is the new column count; offSet and offEnd bound the removed columns relative to
            // the filter, end exclusive; array2Len counts the kept columns on their right. A
            // removal starting left of the filter gives a negative offSet, moved to 0 while len
            // gets back the outside columns.
            int len = sc.length - clen, offSet = c0 - col0, offEnd = offSet + clen;
            int array2Len = sc.length - offEnd;
            if(offSet < 0) {
                len -= offSet;
                offSet = 0;
            }
            if(addEdits != null) {
                addEdits.addEdit(new ExtendEdit.FilterEdit(sheet, (FilterState) ((CellAttributeSet) afd).clone()));
            }
            boolean hasChanged = false;
            // Resets the removed slots and zeroes their operators; any nonzero operator among them
            // means the filtered rows must be recomputed.
            for (int i = offSet; i < offEnd; i++) {
                sc[i] = new SortCondition();
                if (!hasChanged && operator[i] > 0) {
                    hasChanged = true;
                }
                operator[i] = 0;
            }

            // Trace with filter 3 to 7 and removal 1 to 4: offSet becomes 0, offEnd 2, len 3. The
            // bounds move left by 2 to 1..5 and clen drops to 2, so the end becomes 3 and newSc
            // takes old slots 2 to 4.
            if(c0 < col0) {
                int off = col0 - c0;
                afd.setStartCol(afd.getStartCol() - off);
                afd.setEndCol(afd.getEndCol() - off);
                clen -= off;
            }
            SortCondition[] newSc = new SortCondition[len];
            // A right-hand part exists only when the removal ends inside the filter.
            if (c1Covered) {
                System.arraycopy(sc, offEnd, newSc, offSet, array2Len);
            }
            System.arraycopy(sc, 0, newSc, 0, offSet);
            int[] newOp = new int[len];
            System.arraycopy(operator, 0, newOp, 0, offSet);
            if (c1Covered) {
                System.arraycopy(operator, offEnd, newOp, offSet, array2Len);
            }

            afd.setEndCol(afd.getEndCol() - clen);
            afd.setFilteredData(newSc);
            afd.setOperator(newOp);
            setAfd(afd);
            // The whole sheet view is redrawn only when a removed column carried a condition.
            if(hasChanged){
                autoFilter.changeSheetViewAll(sheet, null, afd);
            }
            sheet.fireEvents(68719476736L);
            autoFilter.hasUodo = false;
        }
    }

    private void shiftColumnsForRanges(BasicRange[] rangeList, ECompoundEdit addEdits) {
        for (int n = rangeList.length - 1; n >= 0; n--) {
            BasicRange temp = rangeList[n];
            shiftColumnsInRange(temp.c0(), temp.getColumnCount(), addEdits);
        }
    }

    /**
     * Returns null with no filter. Otherwise the new handler, registered with the target sheet by
     * its constructor, holds a deep copy of the filter.
     */
    public Object copyForSheet(Worksheet sheet) {
        if (afd != null) {
            AutoFilterFunction fun = new AutoFilterFunction(sheet);
            fun.afd = (FilterState) SheetUtils.deepCopy(afd);
            return fun;
        }
        return null;
    }

    @Override
    public int getFunID() {
        return 5;
    }

    @Override
    public void save() {
        // The row ID from setDoors is stored as a one-element int[] under (210,9). With no filter,
        // any row recorded there is disposed before the slot is cleared.
        if (afd != null) {
            int id = afd.setDoors(sheet.getAuxSheet());
            Object obj = new int[]{id};
            sheet.setDoorsObject(210, 9, obj);
        } else {
            Object obj = sheet.getDoorsObject(210, 9);
            if (obj instanceof int[]) {
                sheet.disposeDoorsRow(((int[]) obj)[0]);
            }
            sheet.setDoorsObject(210, 9, null);
        }
    }

    @Override
    public void dispose() {
        SheetUtils.disposeObject(afd);
        afd = null;
    }

    @Override
    public void funChanged(FunctionChange change, ECompoundEdit addEdits) {
        // Does nothing without a filter and acts only when isChanged is false; type 34 copies the
        // filter to the first target sheet.
        if (afd == null) {
            return;
        }
        if (!change.isChanged()) {
            switch (change.getType()) {
                case 5: {
                    shiftColumnsForRanges(change.getSourceRanges(), addEdits);
                    break;
                }

                case 9: {
                    shiftRowsForRanges(change.getSourceRanges(), addEdits);
                    break;
                }

                case 34: {
                    // The returned handler is not kept here; its constructor has already
                    // registered it with the target sheet.
                    copyForSheet(change.getTargetSheets()[0]);
                    break;
                }
            }
        }
    }

    @Override
    public void checkViewStatus(Worksheet sheet, BasicRange[] ranges, int r0, int c0) {
        FilterState afd = this.afd;
    }

    @Override
    public Object canOperate(FunctionChange change, boolean forWriteOp, int do_write)  {
        return null;
    }

    public FilterState getAfd() {
        return afd;
    }

    public boolean hasAutoFilter() {
        return afd != null;
    }

    public boolean hasFilterDoors() {
        // True when (216,2) or, failing that, (216,0) holds a non-empty int[].
        Object obj = sheet.getDoorsObject(216, 2);
        if (obj != null && ((int[]) obj).length > 0) {
            return true;
        } else {
            obj = sheet.getDoorsObject(216, 0);
            if (obj != null && ((int[]) obj).length > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * 设置筛选数据，并按新增、修改或移除触发相应的事件。
     */
    public void setAfd(FilterState afd) {
        // The book's reset flag is forced off while events fire and restored in finally, even if a
        // listener throws. Passing null with no filter set fires no event.
        SpreadsheetBook book = sheet.getBook();
        boolean flag = book.getResetFlag();
        book.resetFlag(false);
        try {
            if (this.afd != null) {
                if (afd == null) {
                    this.afd = null;
                    sheet.fireEvents(8589934592L);
                } else {
                    this.afd = afd;
                    sheet.fireEvents(17179869184L);
                }
            }
            else {
                if (afd != null) {
                    this.afd = afd;
                    sheet.fireEvents(4294967296L);
                }
            }
        } finally {
            book.resetFlag(flag);
        }
    }

}
