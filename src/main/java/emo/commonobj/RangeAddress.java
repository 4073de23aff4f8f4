package emo.commonobj;

/**
 * A rectangle of cells on a span of sheets of one book: the book's name, the ids of the first and
 * last sheet (-1 for none), the inclusive row and column bounds and whether each bound is
 * absolute.
 */
public class RangeAddress implements Cloneable {
    public String bookName = "";
    public int startSheetId = -1;
    public int endSheetId = -1;
    public int startRow;
    public int endRow;
    public int startColumn;
    public int endColumn;
    public boolean startRowAbsolute;
    public boolean endRowAbsolute;
    public boolean startColumnAbsolute;
    public boolean endColumnAbsolute;

    public RangeAddress() {
    }

    public RangeAddress(String bookName, int startSheetId, int endSheetId, int startRow, int endRow,
            int startColumn, int endColumn) {
        this.bookName = bookName == null ? "" : bookName;
        this.startSheetId = startSheetId;
        this.endSheetId = endSheetId;
        this.startRow = startRow;
        this.endRow = endRow;
        this.startColumn = startColumn;
        this.endColumn = endColumn;
    }

    public boolean contains(int row, int col) {
        return row >= startRow && row <= endRow && col >= startColumn && col <= endColumn;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RangeAddress)) {
            return false;
        }
        RangeAddress r = (RangeAddress) obj;
        return bookName.equals(r.bookName) && startSheetId == r.startSheetId && endSheetId == r.endSheetId
                && startRow == r.startRow && endRow == r.endRow && startColumn == r.startColumn
                && endColumn == r.endColumn;
    }

    @Override
    public int hashCode() {
        return ((startRow * 31 + startColumn) * 31 + endRow) * 31 + endColumn;
    }
}
