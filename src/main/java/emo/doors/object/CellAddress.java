/*
 * Keeps a cell range together with the sheets and book it belongs to. The rows and columns live in
 * BasicRange; this type adds a start and end sheet id, the book's name and path, and the reference
 * flags. Equality and hashing build on the inherited bounds.
 */
package emo.doors.object;

import emo.doors.BasicRange;

/**
 * A cell range on one sheet or across sheets (start and end sheet ids) of a book, named by the
 * book's name and path; reference flags mark absolute rows and columns.
 */
public class CellAddress extends BasicRange {

    private static final long serialVersionUID = 1L;

    private int startSheetID;
    private int endSheetID;
    private String bookName;
    private String bookPath;
    private int startFlags;
    private int endFlags;

    public CellAddress() {
    }

    /**
     * The row and column arguments come in a different order from the other constructor, but both
     * hand super start row, start column, end row, end column.
     */
    public CellAddress(int startSheetID, int endSheetID, int startRow, int endRow, int startColumn, int endColumn,
            String bookName, String bookPath) {
        super(startRow, startColumn, endRow, endColumn);
        this.startSheetID = startSheetID;
        this.endSheetID = endSheetID;
        this.bookName = bookName;
        this.bookPath = bookPath;
    }

    /**
     * The second sheet id becomes the end sheet id, and the book name and path stay null.
     */
    public CellAddress(int sheetID, int bookSheetID, int startRow, int startColumn, int endRow, int endColumn,
            int startFlags, int endFlags) {
        super(startRow, startColumn, endRow, endColumn);
        this.startSheetID = sheetID;
        this.endSheetID = bookSheetID;
        this.startFlags = startFlags;
        this.endFlags = endFlags;
    }

    /**
     * Same value as getStartSheetID.
     */
    public int getSheetID() {
        return startSheetID;
    }

    public int getStartSheetID() {
        return startSheetID;
    }

    public void setStartSheetID(int id) {
        startSheetID = id;
    }

    public int getEndSheetID() {
        return endSheetID;
    }

    public void setEndSheetID(int id) {
        endSheetID = id;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String name) {
        bookName = name;
    }

    public String getBookPath() {
        return bookPath;
    }

    public void setBookPath(String path) {
        bookPath = path;
    }

    /** The book's path and name together. */
    public String getAbsoluteBookName() {
        if (bookName == null) {
            return null;
        }
        // No separator is put between the two parts: path "/docs/" and name "a.xls" give
        // "/docs/a.xls".
        return bookPath == null ? bookName : bookPath.concat(bookName);
    }

    public int getStartFlags() {
        return startFlags;
    }

    public int getEndFlags() {
        return endFlags;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CellAddress) || !super.equals(obj)) {
            return false;
        }
        CellAddress a = (CellAddress) obj;
        // Book path and flags are left out, so addresses that differ only there are equal.
        return startSheetID == a.startSheetID && endSheetID == a.endSheetID
                && (bookName == null ? a.bookName == null : bookName.equals(a.bookName));
    }

    @Override
    public int hashCode() {
        // For rows 0 to 1, columns 0 to 2 and start sheet 5: ((0*31+0)*31+1)*31+2+5 = 38.
        return ((getStartRow() * 31 + getStartColumn()) * 31 + getEndRow()) * 31 + getEndColumn() + startSheetID;
    }
}
