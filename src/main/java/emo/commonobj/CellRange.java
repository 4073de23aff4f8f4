/*
 * Holds a rectangle of cells as inclusive row and column bounds plus a sheet id, and turns it into
 * an address string. All four bounds start at -1, and format treats a firstRow of -1 as an unset
 * range.
 */
package emo.commonobj;

import emo.commonkit.SheetUtils;
import emo.interfaces.ss.Worksheet;

/**
 * 单元格区域
 */
public class CellRange {
    /**
     * 工作表ID
     */
    public int sheetId;
    /**
     * 最上面
     */
    public int firstRow = -1;
    /**
     * 最下面
     */
    public int lastRow = -1;
    /**
     * 最左边
     */
    public int firstCol = -1;
    /**
     * 最右边
     */
    public int lastCol = -1;

    /**
     * 构造
     */
    public CellRange() {
    }

    /**
     * 构造
     * @param firstRow 行，最上面
     * @param lastRow 行，最下面
     * @param firstCol 列，最左边
     * @param lastCol 列，最右边
     */
    public CellRange(int firstRow, int lastRow, int firstCol, int lastCol) {
        this.firstRow = firstRow;
        this.lastRow = lastRow;
        this.firstCol = firstCol;
        this.lastCol = lastCol;
    }

    /**
     * 格式化单元格区域
     * @param sheet 工作表
     * @return 区域地址，未设置区域时返回空字符串
     */
    public String format(Worksheet sheet) {
        // Only firstRow is checked, so a range left as the no-argument constructor built it
        // formats as an empty string.
        if (this.firstRow == -1) {
            return "";
        }
        StringBuffer ss = new StringBuffer();
        int sheetId = this.sheetId;
        // A sheetId of 0 or less, or one equal to the given sheet's ID, gives a bare address;
        // otherwise the name of that sheet, looked up through the given sheet's book, is quoted
        // and followed by '!'.
        if (sheetId > 0 && sheetId != sheet.getID()) {
            ss.append('\'');
            ss.append(sheet.getBook().getSheet(this.sheetId).getName());
            ss.append('\'');
            ss.append('!');
        }

        int left = this.firstCol;
        int top = this.firstRow;
        // Bounds are inclusive, so one is added: columns 2 to 4 give a width of 3.
        int width = this.lastCol - left + 1;
        int height = this.lastRow - top + 1;
        ss.append(SheetUtils.toRangeAddress(left, top, width, height));
        return ss.toString();
    }

    public int getLastCol() {
        return lastCol;
    }

    public int getLastRow() {
        return lastRow;
    }

    public int getFirstCol() {
        return firstCol;
    }

    public int getFirstRow() {
        return firstRow;
    }
}
