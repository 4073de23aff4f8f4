/*
 * Holds the bounds of a cell or range reference, a relative flag for each row and column bound,
 * two sheet IDs, a reference text and a book-table index. Its static setters write one bound or
 * flag into a parsed token. An instance is filled either by of, from a CellReference, or by
 * loadFromToken, from a token. While refIndex is not -1, the getters that take a book look up the
 * text or sheet ID in that book and cache the answer in the field. When the lookup finds nothing,
 * they return the stored value instead.
 */
package app.calc.function;

import emo.commonobj.CellReference;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.parser.token.CellToken;
import emo.ss.calc.parser.token.RangeToken;

public final class RangeRef {
    public int startCol;
    public int endCol;
    /**
     * -1 means no entry in the book's reference table, so the book-taking getters return the
     * stored values.
     */
    public int refIndex;
    public int startSheetId;
    public int endSheetId;
    public boolean startColRel;
    public boolean endColRel;
    public boolean startRowRel;
    public boolean endRowRel;
    public String refText;
    public int startRow;
    public int endRow;

    /**
     * Sheet IDs start at -1, and refIndex stays 0 until of or loadFromToken sets it.
     */
    RangeRef() {
        this.startSheetId = -1;
        this.endSheetId = -1;
    }

    /**
     * Token types 3 and 17 are handled as cell tokens and types 4 and 18 as range tokens; any
     * other type is left unchanged. A cell token has a single col field, so this method and
     * setStartColumn write the same place. The column is narrowed to short, so 70000 is stored as
     * 4464.
     */
    public static void setEndColumn(int col, CToken token) {
        short type = token.getType();
        switch (type) {
            case 3:
            case 17:
                ((CellToken) token).col = (short) col;
                break;
            case 4:
            case 18:
                ((RangeToken) token).endCol = (short) col;
                break;
        }
    }

    /**
     * Same type dispatch as the bound setters; for a cell token, the start and end column flags
     * are one field.
     */
    static void setEndColRelative(boolean rel, CToken token) {
        short type = token.getType();
        switch (type) {
            case 3:
            case 17:
                ((CellToken) token).bColRel = rel;
                break;
            case 4:
            case 18:
                ((RangeToken) token).bEndColRel = rel;
                break;
        }
    }

    /**
     * Rows are stored as int with no narrowing; a cell token's single row field is shared with
     * setStartRow.
     */
    public static void setEndRow(int row, CToken token) {
        short type = token.getType();
        switch (type) {
            case 3:
            case 17:
                ((CellToken) token).row = row;
                break;
            case 4:
            case 18:
                ((RangeToken) token).endRow = row;
                break;
        }
    }

    static void setEndRowRelative(boolean rel, CToken token) {
        short type = token.getType();
        switch (type) {
            case 3:
            case 17:
                ((CellToken) token).bRowRel = rel;
                break;
            case 4:
            case 18:
                ((RangeToken) token).bEndRowRel = rel;
                break;
        }
    }

    public static void setStartColumn(int col, CToken token) {
        short type = token.getType();
        switch (type) {
            case 3:
            case 17:
                ((CellToken) token).col = (short) col;
                break;
            case 4:
            case 18:
                ((RangeToken) token).startCol = (short) col;
                break;
        }
    }

    static void setStartColRelative(boolean rel, CToken token) {
        short type = token.getType();
        switch (type) {
            case 3:
            case 17:
                ((CellToken) token).bColRel = rel;
                break;
            case 4:
            case 18:
                ((RangeToken) token).bStartColRel = rel;
                break;
        }
    }

    public static void setStartRow(int row, CToken token) {
        short type = token.getType();
        switch (type) {
            case 3:
            case 17:
                ((CellToken) token).row = row;
                break;
            case 4:
            case 18:
                ((RangeToken) token).startRow = row;
                break;
        }
    }

    static void setStartRowRelative(boolean rel, CToken token) {
        short type = token.getType();
        switch (type) {
            case 3:
            case 17:
                ((CellToken) token).bRowRel = rel;
                break;
            case 4:
            case 18:
                ((RangeToken) token).bStartRowRel = rel;
                break;
        }
    }

    public int getEndCol() {
        return this.endCol;
    }

    public int getEndRow() {
        return this.endRow;
    }

    /**
     * With a table entry, the two text parts from the book are joined and cached in refText,
     * replacing any text set earlier.
     */
    public String getRefText(SpreadsheetBook book) {
        if (this.refIndex != -1) {
            String[] parts = book.getRefText(this.refIndex);
            this.refText = parts[0].concat(parts[1]);
        }
        return this.refText;
    }

    public int getStartCol() {
        return this.startCol;
    }

    public int getRefIndex() {
        return this.refIndex;
    }

    /**
     * The book entry holds the source book in slot 0 and an int array of sheet indexes in slot 1,
     * whose element 1 is the end sheet. A found sheet's ID is cached; a missing entry, book or
     * sheet leaves the stored ID.
     */
    public int getEndSheetId(SpreadsheetBook book) {
        if (this.refIndex != -1) {
            Object[] ref = book.getReference(this.refIndex);
            if (ref != null && ref[0] != null) {
                SpreadsheetBook srcBook = (SpreadsheetBook) ref[0];
                int[] sheets = (int[]) ref[1];
                Worksheet sheet = srcBook.getSheetFromIndex(sheets[1]);
                if (sheet == null) {
                    return this.endSheetId;
                } else {
                    int id = sheet.getID();
                    this.endSheetId = id;
                    return id;
                }
            } else {
                return this.endSheetId;
            }
        }
        return this.endSheetId;
    }

    public int getStartRow() {
        return this.startRow;
    }

    /**
     * Mirrors getEndSheetId but reads element 0 of the sheet-index array.
     */
    public int getStartSheetId(SpreadsheetBook book) {
        if (this.refIndex != -1) {
            Object[] ref = book.getReference(this.refIndex);
            if (ref == null || ref[0] == null) {
                return this.startSheetId;
            } else {
                SpreadsheetBook srcBook = (SpreadsheetBook) ref[0];
                int[] sheets = (int[]) ref[1];
                Worksheet sheet = srcBook.getSheetFromIndex(sheets[0]);
                if (sheet == null) {
                    return this.startSheetId;
                } else {
                    int id = sheet.getID();
                    this.startSheetId = id;
                    return id;
                }
            }
        } else {
            return this.startSheetId;
        }
    }

    public boolean isEndColRel() {
        return this.endColRel;
    }

    public boolean isEndRowRel() {
        return this.endRowRel;
    }

    public boolean isStartColRel() {
        return this.startColRel;
    }

    public boolean isStartRowRel() {
        return this.startRowRel;
    }

    /** A holder with the bounds and relative flags of a reference; no book lookup. */
    public static RangeRef of(CellReference ref) {
        RangeRef r = new RangeRef();
        r.startRow = ref.startRow;
        // Each relative flag is the inverse of the reference's matching absolute flag.
        r.startRowRel = !ref.startRowAbs;
        r.startCol = ref.startCol;
        r.startColRel = !ref.startColAbs;
        r.endRow = ref.endRow;
        r.endRowRel = !ref.endRowAbs;
        r.endCol = ref.endCol;
        r.endColRel = !ref.endColAbs;
        r.refText = ref.path.concat(ref.fileName);
        // Index -1 makes the book-taking getters return the text set here and the sheet IDs, which
        // stay at -1.
        r.refIndex = -1;
        return r;
    }

    /**
     * startSheetId comes from getSheetIndex and endSheetId from getSheetIdOfBook. refText is path
     * followed by the file name, and refIndex comes from tableIndex.
     */
    void loadFromToken(CToken token) {
        CellReference ref = new CellReference();
        // A fresh reference is filled from the token with null as the second argument and then
        // copied out, inverting the absolute flags as of does.
        ref.setFromToken(token, null);
        this.startRow = ref.startRow;
        this.startRowRel = !ref.startRowAbs;
        this.startCol = ref.startCol;
        this.startColRel = !ref.startColAbs;
        this.endRow = ref.endRow;
        this.endRowRel = !ref.endRowAbs;
        this.endCol = ref.endCol;
        this.endColRel = !ref.endColAbs;
        this.startSheetId = ref.getSheetIndex();
        this.endSheetId = ref.getSheetIdOfBook();
        this.refText = ref.path.concat(ref.fileName);
        this.refIndex = ref.tableIndex;
    }
}
