/*
 * Holds one conditional format: a set of inclusive cell ranges, the rule items that apply to them,
 * and the row it occupies in a hidden sheet of row objects. The DoorsSheet constructor reads that
 * row back, saveToRow writes it and release disposes it. A rowIndex of 0 means no row is held, and
 * clone resets it so that a copy never overwrites the original's row. subtractRange, the overlap
 * queries and containsCell work only on the range list, while the first start row and column
 * accessors read just the first range.
 */
package emo.ss.model;

import com.android.java.awt.Rectangle;
import com.cydetia.swing.SwingUtilities;

import emo.commonkit.SheetUtils;
import emo.doors.BasicRange;
import emo.doors.BookChangeHandler;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.SpreadsheetBook;
import emo.ss.model.data.CellItemList;

import java.util.Vector;

/***
 * 条件格式定义
 */
public class ConditionalFormat implements CellAttributeSet, BookChangeHandler {
    private BasicRange[] ranges; //条件格式的使用范围
    private CellItemList ruleData; //规则数据
    /**
     * Zero means no row is allocated yet: saveToRow then appends a new row, and clone and release
     * set it back to zero.
     */
    private int rowIndex; //条件格式在隐藏表中的行索引

    public ConditionalFormat(int srow, int scol, int rcount, int ccount,
                             CellItemList itemList) {
        // End coordinates are inclusive, so srow 2 with rcount 3 covers rows 2 to 4.
        this.ranges = new BasicRange[]{new BasicRange(srow, scol, srow + rcount - 1,
                scol + ccount - 1)};
        this.ruleData = itemList;
    }

    public ConditionalFormat(DoorsSheet ds, int index) {
        this.rowIndex = index; //索引同时将是条件格式的ID号
        Object[] rowObjs = ds.getRowObject(index);
        // Column 6 holds the range array when present; otherwise columns 1 to 4 give start row,
        // start column, row count and column count of one rectangle. Column 5 supplies the int
        // array the rule list is rebuilt from in either case.
        if (rowObjs.length > 6 && rowObjs[6] != null) { //新的非连续的格式
            this.ranges = (BasicRange[]) rowObjs[6];
        } else { //老的为连续的格式
            int srow = (Integer) rowObjs[1];
            int scol = (Integer) rowObjs[2];
            int rcount = (Integer) rowObjs[3];
            int ccount = (Integer) rowObjs[4];
            this.ranges = new BasicRange[]{new BasicRange(srow, scol, srow + rcount - 1, scol + ccount - 1)};
        }
        this.ruleData = new CellItemList(ds, (int[]) rowObjs[5]);
    }

    public ConditionalFormat(BasicRange[] ranges, CellItemList itemList) {
        this.ranges = ranges;
        this.ruleData = itemList;
    }

    /**
     * Cuts the given inclusive rectangle out of every range and then adds that rectangle as a
     * range of its own, so afterwards it is covered once alongside the uncovered pieces.
     */
    public void subtractRange(int srow, int scol, int erow, int ecol) {
        // Rectangle takes x as column and y as row, with width and height as counts, hence the +1
        // on the inclusive bounds.
        Rectangle removeRect = new Rectangle(scol, srow, ecol - scol + 1, erow - srow + 1);
        Vector<BasicRange> list = new Vector<>();
        for (int i = 0; i < ranges.length; i++) {
            BasicRange range = ranges[i];
            int startRow = range.getStartRow();
            int startColumn = range.getStartColumn();
            int rowCount = range.getRowCount();
            int columnCount = range.getColumnCount();
            Rectangle src = new Rectangle(startColumn, startRow, columnCount, rowCount);
            Rectangle[] diffRect = SwingUtilities.computeDifference(src, removeRect);
            // With an empty difference the range is kept only when the removed rectangle does not
            // cover it wholly; a wholly covered range is dropped.
            if (diffRect.length > 0) {
                for (int j = 0; j < diffRect.length; j++) {
                    Rectangle rec = diffRect[j];
                    // Pieces convert back to inclusive bounds by subtracting one from x+width and
                    // y+height.
                    BasicRange newRange = new BasicRange(rec.y, rec.x, rec.y + rec.height - 1, rec.x + rec.width - 1);
                    list.add(newRange);
                }
            } else if (!SwingUtilities.isRectangleContainingRectangle(removeRect, src)) {
                list.add(range);
            }
        }
        BasicRange srcRange = new BasicRange(srow, scol, erow, ecol);
        list.add(srcRange);
        ranges = new BasicRange[list.size()];
        list.toArray(ranges);
    }


    /**
     * Yields 2 as soon as one range wholly contains the query, otherwise 1 if any range overlaps
     * it, else 0. A later disjoint range skips the assignment, so an earlier 1 is never reset.
     * Example: with one range on rows 0-9 and columns 0-3, query (2,1,5,2) gives 2 and (8,2,12,2)
     * gives 1.
     */
    public int getOverlapType(int r0, int c0, int r1, int c1) {
        int re = 0;
        for (int i = 0; i < ranges.length; i++) {
            BasicRange srcRange = ranges[i];
            int srcR0 = srcRange.getStartRow();
            int srcC0 = srcRange.getStartColumn();
            int srcR1 = srcRange.getEndRow();
            int srcC1 = srcRange.getEndColumn();
            if (r1 < srcR0 || r0 > srcR1 || c1 < srcC0 || c0 > srcC1) {
                continue;
            } else if (r0 >= srcR0 && r1 <= srcR1 && c0 >= srcC0 && c1 <= srcC1) {
                re = 2;
            } else {
                re = 1;
            }
            if (re == 2) {
                return re;
            }
        }
        return re;
    }

    public int getRangeOverlapType(BasicRange range) {
        return getOverlapType(range.r0(), range.c0(), range.r1(), range.c1());
    }

    @Override
    public void changeBookAndID(SpreadsheetBook oldBook, SpreadsheetBook newBook, int oldId, int newId) {
        // Only the rule items are rebound to the new book and ID; the ranges are left as they are.
        ruleData.changeBookAndID(oldBook, newBook, oldId, newId);
    }

    @Override
    public Object clone() {
        // Ranges are deep-copied so that resizing the copy's ranges, as the copy code does, leaves
        // this format's ranges untouched. rowIndex 0 makes the copy allocate its own row in
        // saveToRow.
        CellItemList cl = (CellItemList) ruleData.clone();
        BasicRange[] newRanges = (BasicRange[]) SheetUtils.deepCopy(ranges);
        ConditionalFormat cf = new ConditionalFormat(newRanges, cl);
        cf.rowIndex = 0;
        return cf;
    }

    /***
     * 包括单元格
     */
    public boolean containsCell(int r, int c) {
        for (int i = 0; i < ranges.length; i++) {
            if (ranges[i].contains(r, c))
                return true;
        }
        return false;
    }

    /***
     * 删除此项信息。
     * @param ws
     */
    public void release(DoorsSheet ws) {
        if (ruleData != null) { //避免重复的release
            ruleData.releaseAll(ws);
            // Nulling ruleData is what marks the format as released; rowIndex is still reset on a
            // repeated call.
            ruleData = null; //已经释放了
            ws.getMainSheet().disposeRowObject(rowIndex);
        }
        rowIndex = 0;
    }

    /**
     * Ignores order: the lengths must match and each own range must equal some given range. The
     * check runs one way only, so two equal ranges on this side can both pair with the same given
     * range.
     */
    public boolean equalsRanges(BasicRange[] ranges) {
        if (this.ranges.length != ranges.length) {
            return false;
        }
        for (int i = 0; i < this.ranges.length; i++) {
            BasicRange srcRange = this.ranges[i];
            // True here means no equal range has been found yet.
            boolean isCoincide = true;
            for (int j = 0; j < ranges.length; j++) {
                if (srcRange.equals(ranges[j])) {
                    isCoincide = false;
                    break;
                }
            }
            if (isCoincide) {
                return false;
            }
        }
        return true;
    }

    public int getFirstRangeColumnCount() {
        // Reads only the first range, so this and the other first-range accessors throw on an
        // empty range array.
        return ranges[0].getColumnCount();
    }

    public int getRowCount() {
        return ranges[0].getRowCount();
    }

    public int getMaxEndColumn() {
        // Starting from 0 makes an empty array return 0; getMaxEndRow behaves the same way.
        int col = 0;
        for (BasicRange range : ranges) {
            col = Math.max(col, range.getEndColumn());
        }
        return col;
    }

    public int getFirstStartColumn() {
        return ranges[0].getStartColumn();
    }

    public CellItemList getRuleData() {
        return ruleData;
    }

    public BasicRange[] getRanges() {
        return ranges;
    }

    public int getMaxEndRow() {
        int row = 0;
        for (BasicRange range : ranges) {
            row = Math.max(row, range.getEndRow());
        }
        return row;
    }

    public int getFirstStartRow() {
        return ranges[0].getStartRow();
    }

    public int saveToRow(DoorsSheet ws) {
        // Writes the seven columns the DoorsSheet constructor reads: column 0 the row's own index,
        // 1 to 4 values taken from the first range, 5 the written rule items and 6 the full range
        // array.
        int srow = ranges[0].r0();
        int scol = ranges[0].c1();
        int rcount = ranges[0].getRowCount();
        int ccount = ranges[0].getColumnCount();

        if (rowIndex > 0) { //如果已经分配的时候,直接更新即可
            ws.setCellObjectForFC(rowIndex, 1, srow);
            ws.setCellObjectForFC(rowIndex, 2, scol);
            ws.setCellObjectForFC(rowIndex, 3, rcount);
            ws.setCellObjectForFC(rowIndex, 4, ccount);
            int[] arr = ruleData.writeAll(ws);
            ws.setCellObjectForFC(rowIndex, 5, arr);
            ws.setCellObjectForFC(rowIndex, 6, ranges);
        } else {
            Object[] row = new Object[]{0, srow, scol, rcount, ccount,
                    ruleData.writeAll(ws), ranges};
            // The placeholder 0 in column 0 is replaced with the index setSingleRowObject returns,
            // so the row records its own index.
            rowIndex = ws.setSingleRowObject(row);
            ws.setCellObjectForFC(rowIndex, 0, rowIndex);
        }
        return rowIndex;
    }

    public void setRanges(BasicRange[] ranges) {
        this.ranges = ranges;
    }

    @Override
    public String toString() {
        String re = "";
        if (ranges != null) {
            for (int i = 0; i < ranges.length; i++) {
                re += ranges[i].toString();
            }
        }
        // After release ruleData is null, and string concatenation then appends the text null.
        re += ruleData;
        return re;
    }

}
