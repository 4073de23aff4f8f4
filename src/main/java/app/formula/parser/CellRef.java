package app.formula.parser;

/**
 * One cell of a book: the book's name, the sheet's id and the cell's row and column.
 */
public class CellRef {
    public String bookName;
    public int sheetId;
    public int row;
    public int col;

    public CellRef(String bookName, int sheetId, int row, int col) {
        this.bookName = bookName == null ? "" : bookName;
        this.sheetId = sheetId;
        this.row = row;
        this.col = col;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CellRef)) {
            return false;
        }
        CellRef c = (CellRef) obj;
        return sheetId == c.sheetId && row == c.row && col == c.col && bookName.equals(c.bookName);
    }

    /** A copy of this cell reference (the undo records keep their own copy). */
    @Override
    public CellRef clone() {
        return new CellRef(bookName, sheetId, row, col);
    }

    @Override
    public int hashCode() {
        return (sheetId * 31 + row) * 31 + col;
    }
}
