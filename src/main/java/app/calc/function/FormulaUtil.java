package app.calc.function;

import app.formula.parser.CellRef;
import emo.commonobj.CellReference;
import emo.commonobj.RangeAddress;
import emo.doors.BasicRange;
import emo.doors.DoorsWorkbook;
import emo.doors.object.FormulaCommonError;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.FormulaRange;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.parser.token.ACellToken;
import emo.ss.calc.parser.token.ANameToken;
import emo.ss.calc.parser.token.ARangeToken;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.parser.token.CellToken;
import emo.ss.calc.parser.token.DoubleToken;
import emo.ss.calc.parser.token.ExtToken;
import emo.ss.calc.parser.token.FieldToken;
import emo.ss.calc.parser.token.FunToken;
import emo.ss.calc.parser.token.JumpToken;
import emo.ss.calc.parser.token.LongToken;
import emo.ss.calc.parser.token.MatrixToken;
import emo.ss.calc.parser.token.NameToken;
import emo.ss.calc.parser.token.ObjectToken;
import emo.ss.calc.parser.token.RangeToken;
import emo.ss.calc.recalc.Recalculator.BookRangeKey;
import emo.ss.calc.recalc.Recalculator.CellKey;
import emo.ss.calc.recalc.Recalculator.IndexedRangeKey;
import emo.ss.calc.recalc.Recalculator.RangeKey;
import emo.ss.calc.recalc.Recalculator.SheetCellKey;
import emo.ss.calc.recalc.Recalculator.SheetRangeKey;
import emo.ss.model.FormulaAdjusting;
import emo.ss.model.SharedFormulaAdjust;
import emo.ss.model.copy.CopyRange;
import emo.ss.model.data.SharedData;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.ss1.data.Formula;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Vector;

/**
 * What the sheet does with the token arrays of formulas: moving their references when a formula
 * is copied, moved or filled, when rows, columns or cells are inserted or deleted and when sheets
 * are copied or moved; listing the cells they read; and storing them as bytes.
 */
public final class FormulaUtil {

    /**
     * Highest zero-based row index, so 1048576 rows. A shifted reference past it becomes #REF!,
     * and whole-column ranges are widened up to it when collected.
     */
    private static final int MAX_ROW = 1048575;
    /**
     * Highest zero-based column index, so 16384 columns. Column values are stored as short, and
     * this bound keeps them in range.
     */
    private static final int MAX_COL = 16383;

    /**
     * Every member is static, so no instance is ever made.
     */
    private FormulaUtil() {
    }

    // ---------------------------------------------------------------- token kinds

    private static boolean isCellOrRange(CToken t) {
        // The type and the Java class must both match. A token whose type is 3 but which is not a
        // CellToken is not treated as a reference, so the casts in the callers cannot fail.
        short type = t.getType();
        return (type == 3 || type == 17) && t instanceof CellToken || (type == 4 || type == 18) && t instanceof RangeToken;
    }

    /**
     * For a type-1 formula with a sheet, this returns the shared block's tokens as they read at
     * (row, col). Otherwise it returns the formula's own array, which callers pass through
     * cloneTokens before changing it. A null formula gives null.
     */
    private static CToken[] tokensOf(SheetFormula f, Worksheet sheet, int row, int col) {
        if (f == null) {
            return null;
        }
        if (f.getFormulaType() == 1 && sheet != null) {
            return getSharedFormulaTokens(f.getIndex(), row, col, sheet);
        }
        return f.getTokenArray();
    }

    // ---------------------------------------------------------------- moving references

    /**
     * Moves the references of the tokens by rows and columns: the relative parts only, or every
     * part. A part pushed off the sheet turns the reference into #REF!. Returns the tokens, which
     * are changed in place.
     */
    private static CToken[] shiftTokens(CToken[] tokens, int dr, int dc, boolean relativeOnly) {
        // With nothing to move, the same array comes back, and null stays null.
        if (tokens == null || dr == 0 && dc == 0) {
            return tokens;
        }
        for (int i = 0; i < tokens.length; i++) {
            CToken t = tokens[i];
            // Each coordinate moves when relativeOnly is false or when that coordinate's relative
            // flag is set. Example: row 4 with bRowRel set and dr 2 becomes 6; with bRowRel clear
            // and relativeOnly true it stays 4.
            if (t instanceof CellToken && (t.type == 3 || t.type == 17)) {
                CellToken c = (CellToken) t;
                int r = !relativeOnly || c.bRowRel ? c.row + dr : c.row;
                int k = !relativeOnly || c.bColRel ? c.col + dc : c.col;
                // The slot is replaced by a new #REF! token rather than edited, so after the call
                // tokens[i] can be a different object from the one passed in.
                if (r < 0 || r > MAX_ROW || k < 0 || k > MAX_COL) {
                    tokens[i] = refErrorToken(t);
                } else {
                    c.row = r;
                    // The cast cannot lose digits, because k was just checked against MAX_COL.
                    c.col = (short) k;
                }
            } else if (t instanceof RangeToken && (t.type == 4 || t.type == 18)) {
                RangeToken g = (RangeToken) t;
                // A negative startRow means the range spans all rows, and its row parts are never
                // moved. A negative startCol does the same for columns.
                boolean wholeCols = g.startRow < 0;
                boolean wholeRows = g.startCol < 0;
                int sr = g.startRow;
                int er = g.endRow;
                int sc = g.startCol;
                int ec = g.endCol;
                if (!wholeCols) {
                    sr = !relativeOnly || g.bStartRowRel ? sr + dr : sr;
                    er = !relativeOnly || g.bEndRowRel ? er + dr : er;
                }
                if (!wholeRows) {
                    sc = !relativeOnly || g.bStartColRel ? sc + dc : sc;
                    ec = !relativeOnly || g.bEndColRel ? ec + dc : ec;
                }
                // If either end falls off the sheet, the whole range becomes #REF!; it is not
                // clipped to the sheet.
                if (!wholeCols && (sr < 0 || er > MAX_ROW || sr > MAX_ROW || er < 0)
                        || !wholeRows && (sc < 0 || ec > MAX_COL || sc > MAX_COL || ec < 0)) {
                    tokens[i] = refErrorToken(t);
                } else {
                    // The ends are put back in order because only one end may have moved. Example:
                    // start row 5 absolute, end row 7 relative, dr -4 gives an end of 3, so the
                    // range is stored as rows 3 to 5.
                    g.startRow = Math.min(sr, er);
                    g.endRow = Math.max(sr, er);
                    g.startCol = (short) Math.min(sc, ec);
                    g.endCol = (short) Math.max(sc, ec);
                }
            }
        }
        return tokens;
    }

    /**
     * init builds the static token tables before ERROR_TOKEN is read. The clone keeps the shared
     * table entry unchanged when forcedArrayState is set. Copying that state from the replaced
     * token keeps the formula's array-entry status.
     */
    private static CToken refErrorToken(CToken old) {
        CToken.init();
        CToken e = (CToken) CToken.ERROR_TOKEN[6].clone();
        e.forcedArrayState = old.forcedArrayState;
        return e;
    }

    /**
     * A shared (type-1) formula gets a fresh type-0 Formula instead of its clone, since its
     * shifted tokens now belong to one cell. Every result is marked for recalculation.
     */
    private static Formula copyOf(SheetFormula f, CToken[] tokens) {
        Formula copy = (Formula) ((Formula) f).clone();
        if (f.getFormulaType() == 1) {
            copy = new Formula(0);
        }
        copy.setTokenArray(tokens);
        copy.setNeedCalculate(true);
        return copy;
    }

    /**
     * A temporary Formula is used so that cloneTokenArray can do the cloning. Null passes through
     * as null.
     */
    private static CToken[] cloneTokens(CToken[] tokens) {
        if (tokens == null) {
            return null;
        }
        Formula f = new Formula();
        f.setTokenArray(tokens);
        return f.cloneTokenArray();
    }

    /** A shared formula's tokens as they read at (row, col) of its block. */
    public static CToken[] getSharedFormulaTokens(int index, int row, int col, Worksheet sheet) {
        // The block's stored tokens are written for its anchor (formulaRow, formulaCol). Only the
        // relative parts are shifted, by the distance from the anchor. Example: anchor (2, 1),
        // asked for (5, 1), gives dr 3 and dc 0. A missing block or block formula gives null.
        FormulaRange fr = sheet.getSharedData(index);
        if (fr == null || fr.getFormula() == null) {
            return null;
        }
        CToken[] tokens = cloneTokens(fr.getFormula().getTokenArray());
        return shiftTokens(tokens, row - fr.getFormulaRow(), col - fr.getFormulaCol(), true);
    }

    /** A shared formula turned into a formula of its own at (row, col). */
    public static SheetFormula sharedFormulaAt(SheetFormula formula, Worksheet sheet, int row, int col) {
        // A non-shared formula comes back as it is. So does a shared one whose block cannot be
        // found. Otherwise the result is a type-0 Formula with that cell's tokens and the shared
        // formula's value.
        if (formula.getFormulaType() != 1) {
            return formula;
        }
        CToken[] tokens = getSharedFormulaTokens(formula.getIndex(), row, col, sheet);
        if (tokens == null) {
            return formula;
        }
        Formula f = new Formula(0);
        f.setTokenArray(tokens);
        f.setValue(formula.getValue());
        return f;
    }

    /** Kept for callers that take the moved copy of a cell's formula. */
    public static SheetFormula shiftFormula(SheetFormula f, int dr, int dc) {
        // The tokens are cloned, only their relative parts are shifted, and copyOf wraps the
        // result.
        return copyOf(f, shiftTokens(cloneTokens(f.getTokenArray()), dr, dc, true));
    }

    /**
     * A copy of the formula of cell (row, col) for a cell dr rows and dc columns away: with
     * shiftRelative its relative references move along, as when a cell is copied. keepType keeps
     * the formula's kind (such as the offset-based formulas of conditional formats).
     */
    public static SheetFormula shiftFormulaCopy(SheetFormula f, int dr, int dc, Worksheet sheet, int row, int col,
            boolean shiftRelative, boolean keepType) {
        // Shared blocks are resolved at (row, col) before cloning, so the shift starts from this
        // cell's reading and not from the block anchor's.
        CToken[] tokens = cloneTokens(tokensOf(f, sheet, row, col));
        if (shiftRelative) {
            shiftTokens(tokens, dr, dc, true);
        }
        Formula copy;
        // With keepType, a non-shared formula is cloned whole, keeping its type and other state.
        // Otherwise a new Formula gets type 0 for shared formulas or the same type, and only the
        // value is carried over.
        if (keepType && f.getFormulaType() != 1) {
            copy = (Formula) ((Formula) f).clone();
        } else {
            copy = new Formula(f.getFormulaType() == 1 ? 0 : f.getFormulaType());
            copy.setValue(f.getValue());
        }
        copy.setTokenArray(tokens);
        copy.setNeedCalculate(true);
        return copy;
    }

    /** The formula with every reference moved by dr rows and dc columns. */
    public static Object offsetReferences(SheetFormula f, int dr, int dc) {
        // relativeOnly is false here, so absolute parts such as $A$1 move as well.
        return copyOf(f, shiftTokens(cloneTokens(f.getTokenArray()), dr, dc, false));
    }

    /**
     * One copy of f per range, each moved from the first range's top-left cell to its own (a
     * conditional format's formula is written for the first range of its area).
     */
    public static SheetFormula[] cloneForRanges(SheetFormula f, BasicRange[] ranges) {
        // At least one range is needed, since ranges[0] is read unconditionally. Example: first
        // range at (2, 3), second at (10, 3): the second copy moves 8 rows, and the first moves by
        // zero. rebuildFormula takes dc before dr.
        SheetFormula[] result = new SheetFormula[ranges.length];
        int row0 = ranges[0].getStartRow();
        int col0 = ranges[0].getStartColumn();
        for (int i = 0; i < ranges.length; i++) {
            int row = ranges[i].getStartRow();
            int col = ranges[i].getStartColumn();
            result[i] = rebuildFormula(f, col - col0, row - row0, null, row, col, true);
        }
        return result;
    }

    /** The formula as it reads dr rows and dc columns from where it was written. */
    public static SheetFormula rebuildFormula(SheetFormula f, int dc, int dr, Worksheet sheet, int row, int col,
            boolean relativeOnly) {
        // The formula's own token array is shifted, without resolving a shared block. The column
        // offset comes before the row offset in the parameter list.
        return copyOf(f, shiftTokens(cloneTokens(f.getTokenArray()), dr, dc, relativeOnly));
    }

    /** Whether f1 at (r1, c1) reads the same cells relative to itself as f2 does at (r2, c2). */
    public static boolean formulasEqualShifted(Worksheet sheet, SheetFormula f1, int r1, int c1, SheetFormula f2,
            int r2, int c2) {
        // Only a is cloned, because only a is shifted; b is compared as it reads. Two nulls count
        // as equal, one null as unequal. Example: f1 at row 1 reads relative row 0, f2 at row 3
        // reads row 2; after shifting by 2, a reads row 2 and matches.
        CToken[] a = cloneTokens(tokensOf(f1, sheet, r1, c1));
        CToken[] b = tokensOf(f2, sheet, r2, c2);
        if (a == null || b == null) {
            return a == b;
        }
        shiftTokens(a, r2 - r1, c2 - c1, true);
        Formula fa = new Formula();
        fa.setTokenArray(a);
        return fa.equalsTokenArray(b);
    }

    /** A moved cell's formula: relative references follow the move from (sr, sc) to (dr, dc). */
    public static Object moveFormula(SpreadsheetBook desBook, SpreadsheetBook srcBook, SheetFormula f, Worksheet desSheet,
            Worksheet srcSheet, int srcRow, int srcCol, int desRow, int desCol, boolean keepType) {
        // The offset is destination minus source, and the tokens are resolved from the source
        // sheet at the source cell. Between books, the table indexes of the moved copy are rebound
        // in place with no sheet rename.
        SheetFormula moved = shiftFormulaCopy(f, desRow - srcRow, desCol - srcCol, srcSheet, srcRow, srcCol, true, keepType);
        if (desBook != srcBook) {
            rebindTokens(moved.getTokenArray(), srcBook, desBook, null, null);
        }
        return moved;
    }

    public static Object moveTokens(SheetFormula f, SpreadsheetBook desBook, SpreadsheetBook srcBook, int sheetId,
            Worksheet desSheet, int srcRow, int srcCol, int desRow, int desCol, boolean keepType) {
        // The source sheet is looked up by sheetId in srcBook. When there is no source book or the
        // sheet is missing, desSheet is used instead.
        Worksheet srcSheet = srcBook == null ? desSheet : srcBook.getSheet(sheetId);
        return moveFormula(desBook, srcBook, f, desSheet, srcSheet == null ? desSheet : srcSheet, srcRow, srcCol,
                desRow, desCol, keepType);
    }

    public static Object offsetFormula(SpreadsheetBook desBook, SpreadsheetBook srcBook, SheetFormula f, Worksheet desSheet,
            Worksheet srcSheet, int srcRow, int srcCol, int desRow, int desCol, boolean keepType) {
        // Same as moveFormula, with desSheet standing in for a null source sheet.
        return moveFormula(desBook, srcBook, f, desSheet, srcSheet == null ? desSheet : srcSheet, srcRow, srcCol,
                desRow, desCol, keepType);
    }

    /** The position's reference text is shifted by (-dr, -dc) for the offset formula mode. */
    public static void shiftRefTrimmed(CellReference ref, int dr, int dc) {
        // A part moves only when it is not absolute and not negative, so whole-row or whole-column
        // parts stay put.
        if (!ref.startRowAbs && ref.startRow >= 0) {
            ref.startRow += dr;
        }
        if (!ref.startColAbs && ref.startCol >= 0) {
            ref.startCol += dc;
        }
        if (!ref.endRowAbs && ref.endRow >= 0) {
            ref.endRow += dr;
        }
        if (!ref.endColAbs && ref.endCol >= 0) {
            ref.endCol += dc;
        }
    }

    // ---------------------------------------------------------------- cut and paste

    private static BasicRange rangeOf(CopyRange r) {
        // The copy range's counts become inclusive ends. Example: row 4 with rowCount 3 gives rows
        // 4 to 6.
        return new BasicRange(r.row, r.column, r.row + r.rowCount - 1, r.column + r.columnCount - 1);
    }

    /** Whether a formula value reads any cell of the source range of a cut. */
    public static boolean formulaTouchesRange(CopyRange source, CopyRange target, Object value, SpreadsheetBook book) {
        // A value that is not a formula never touches the range. Cells are tested by containment
        // and ranges by overlap, so a range that only partly covers the source still counts.
        if (!(value instanceof SheetFormula)) {
            return false;
        }
        CToken[] tokens = ((SheetFormula) value).getTokenArray();
        if (tokens == null) {
            return false;
        }
        BasicRange src = rangeOf(source);
        for (CToken t : tokens) {
            if (t instanceof CellToken && (t.type == 3 || t.type == 17)) {
                CellToken c = (CellToken) t;
                if (src.contains(c.row, c.col)) {
                    return true;
                }
            } else if (t instanceof RangeToken && (t.type == 4 || t.type == 18)) {
                RangeToken g = (RangeToken) t;
                if (src.overlap(g.startRow, g.startCol, g.endRow, g.endCol)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The cast selects the Object overload. Without it, the call would resolve to this method and
     * recurse.
     */
    public static boolean formulaTouchesRange(CopyRange source, CopyRange target, SheetFormula value, SpreadsheetBook book) {
        return formulaTouchesRange(source, target, (Object) value, book);
    }

    /**
     * A formula after a cut from source to target: references lying wholly in the source move
     * with the cells.
     */
    public static Object shiftCopiedFormula(CopyRange source, CopyRange target, Object value, SpreadsheetBook book,
            Worksheet sheet) {
        // A value that is not a formula comes back unchanged.
        if (!(value instanceof SheetFormula)) {
            return value;
        }
        int dr = target.row - source.row;
        int dc = target.column - source.column;
        BasicRange src = rangeOf(source);
        // All parts of a cell inside the source move by the full cut distance, absolute ones too.
        // A range moves only when both corners are inside. Example: cutting A1:B2 to D5 moves
        // A1:A2 to D5:D6 but leaves A1:C1 where it is.
        CToken[] tokens = cloneTokens(((SheetFormula) value).getTokenArray());
        for (int i = 0; tokens != null && i < tokens.length; i++) {
            CToken t = tokens[i];
            if (t instanceof CellToken && (t.type == 3 || t.type == 17)) {
                CellToken c = (CellToken) t;
                if (src.contains(c.row, c.col)) {
                    shiftTokens(new CToken[]{c}, dr, dc, false);
                }
            } else if (t instanceof RangeToken && (t.type == 4 || t.type == 18)) {
                RangeToken g = (RangeToken) t;
                if (src.contains(g.startRow, g.startCol) && src.contains(g.endRow, g.endCol)) {
                    // The one-element array lets shiftTokens swap in a #REF! token, which is then
                    // copied back into the slot.
                    CToken[] one = {g};
                    shiftTokens(one, dr, dc, false);
                    tokens[i] = one[0];
                }
            }
        }
        return copyOf((SheetFormula) value, tokens);
    }

    public static Object shiftCopiedFormula(CopyRange source, CopyRange target, SheetFormula value, SpreadsheetBook book,
            Worksheet sheet) {
        // The cast selects the Object overload rather than calling this method again.
        return shiftCopiedFormula(source, target, (Object) value, book, sheet);
    }

    /** A formula copied from source to target: its relative references move by the distance. */
    public static Object copyFormulaWithRefs(CopyRange source, CopyRange target, Object value, SpreadsheetBook book,
            Worksheet sheet, boolean relativeOnly) {
        // Unlike a cut, every reference moves according to relativeOnly, wherever it points.
        if (!(value instanceof SheetFormula)) {
            return value;
        }
        int dr = target.row - source.row;
        int dc = target.column - source.column;
        return copyOf((SheetFormula) value, shiftTokens(cloneTokens(((SheetFormula) value).getTokenArray()), dr, dc,
                relativeOnly));
    }

    /**
     * Points the sheet-qualified references of a formula copied from one book into another (or
     * from one sheet name to another) at the same-named sheets of the new book.
     */
    public static Object rebindRefs(SpreadsheetBook srcBook, SpreadsheetBook book, Object value, String srcName,
            String targetName, int srcSheetId, int targetSheetId, boolean innerBook) {
        if (!(value instanceof SheetFormula)) {
            return value;
        }
        // The rebinding is done on the cloned tokens, which copyOf then wraps.
        CToken[] tokens = cloneTokens(((SheetFormula) value).getTokenArray());
        rebindTokens(tokens, srcBook, book, srcName, targetName);
        return copyOf((SheetFormula) value, tokens);
    }

    /**
     * Re-registers each sheet-qualified reference's table entry in book: the same path, file and
     * sheets, with sheet srcName renamed to targetName when given.
     */
    private static void rebindTokens(CToken[] tokens, SpreadsheetBook srcBook, SpreadsheetBook book, String srcName,
            String targetName) {
        // A null argument of any kind leaves the tokens unchanged.
        if (tokens == null || srcBook == null || book == null) {
            return;
        }
        for (CToken t : tokens) {
            int tableIndex;
            if (t instanceof ACellToken) {
                tableIndex = ((ACellToken) t).tableIndex;
            } else if (t instanceof ARangeToken) {
                tableIndex = ((ARangeToken) t).tableIndex;
            } else if (t instanceof ANameToken) {
                tableIndex = ((ANameToken) t).tableIndex;
            } else {
                continue;
            }
            // A negative table index means the token has no table entry, so it is skipped.
            if (tableIndex < 0) {
                continue;
            }
            // getRefText gives four strings: entries 0 and 1 are passed on as path and file, and
            // entries 2 and 3 as the first and last sheet names.
            String[] refs = srcBook.getRefText(tableIndex);
            if (refs == null) {
                continue;
            }
            String first = refs[2];
            String last = refs[3];
            // Renaming happens only when both names are given, compared without case, and each end
            // is checked on its own. Example: Sheet1:Sheet3 with srcName Sheet3 becomes
            // Sheet1:targetName.
            if (srcName != null && targetName != null) {
                if (srcName.equalsIgnoreCase(first)) {
                    first = targetName;
                }
                if (srcName.equalsIgnoreCase(last)) {
                    last = targetName;
                }
            }
            // Nulls are replaced with empty strings before the lookup. The index from book
            // replaces the one from srcBook, so afterwards the token holds an index into book.
            int index = book.getNamesIndex(refs[0] == null ? "" : refs[0], refs[1] == null ? "" : refs[1],
                    first == null ? "" : first, last == null ? "" : last);
            // The same instanceof order as above picks the setter. Only ANameToken reaches the
            // else branch, because every other kind was skipped by continue.
            if (t instanceof ACellToken) {
                ((ACellToken) t).setTableIndex(index);
            } else if (t instanceof ARangeToken) {
                ((ARangeToken) t).setTableIndex(index);
            } else {
                ((ANameToken) t).setTableIndex(index);
            }
        }
    }

    /**
     * Walks each cell of every target sheet, up to getMaxRow and each row's end. Type-1 (shared)
     * formulas are skipped, and other formulas have their tokens rebound in place. A null source
     * or target array does nothing.
     */
    public static void updateSheetCells(SpreadsheetBook srcBook, SpreadsheetBook desBook, Worksheet[] source,
            Worksheet[] target, boolean rename) {
        if (source == null || target == null) {
            return;
        }
        for (Worksheet sheet : target) {
            if (sheet == null) {
                continue;
            }
            int rows = sheet.getMaxRow();
            for (int r = 0; r < rows; r++) {
                int cols = sheet.getRowEnd(r);
                for (int c = 0; c < cols; c++) {
                    Object v = sheet.getCellValue(r, c);
                    if (v instanceof SheetFormula && ((SheetFormula) v).getFormulaType() != 1) {
                        updateTokenRefs(srcBook, desBook, source, target, ((SheetFormula) v).getTokenArray(), rename);
                    }
                }
            }
        }
    }

    /** Points references to source[i] in the tokens at target[i]. */
    public static void updateTokenRefs(SpreadsheetBook srcBook, SpreadsheetBook desBook, Worksheet[] source,
            Worksheet[] target, CToken[] tokens, boolean rename) {
        if (tokens == null) {
            return;
        }
        // Sheets are paired by position, up to the shorter array. The pairs are applied one after
        // another to the same tokens, so with A renamed to B and then B to C, a reference to A
        // ends at C.
        int n = Math.min(source.length, target.length);
        for (int i = 0; i < n; i++) {
            if (source[i] != null && target[i] != null) {
                rebindTokens(tokens, srcBook, desBook, source[i].getName(), target[i].getName());
            }
        }
    }

    // ---------------------------------------------------------------- insert and delete

    /** Holder of the reference being looked at by the insert and delete rules. */
    public static RangeRef getCellHelper() {
        // Each call returns a new holder. The adjusting methods below use the FormulaAdjusting's
        // own holder from getCellAddress2 instead.
        return new RangeRef();
    }

    /**
     * Loads a reference token of a formula on sheet sheetId into the holder; plain references
     * belong to the formula's own sheet.
     */
    private static void load(RangeRef holder, CToken token, int sheetId) {
        // Types 3 and 4 carry no sheet, so they get the given sheet id and refIndex -1. Other
        // types keep what loadFromToken read from the token.
        holder.loadFromToken(token);
        if (token.type == 3 || token.type == 4) {
            holder.startSheetId = sheetId;
            holder.endSheetId = sheetId;
            holder.refIndex = -1;
        }
    }

    /**
     * Applies the current insert or delete to every cell and range reference of the formula.
     * Returns bit 1 when a reference moved and bit 2 when one was cut away (it becomes #REF!).
     */
    public static int adjustFormulaRefs(SpreadsheetBook ref, SpreadsheetBook book, int sheetId, SheetFormula f,
            FormulaAdjusting adjusting) {
        // The formula's own array is edited in place.
        CToken[] tokens = f.getTokenArray();
        if (tokens == null) {
            return 0;
        }
        int result = 0;
        RangeRef holder = adjusting.getCellAddress2();
        for (int i = 0; i < tokens.length; i++) {
            CToken t = tokens[i];
            if (!isCellOrRange(t)) {
                continue;
            }
            // The clone is taken first because isChangeAddress may change t in place, and
            // comparing with it is how movement is detected. load must run before the check, since
            // the holder belongs to adjusting.
            CToken before = (CToken) t.clone();
            load(holder, t, sheetId);
            if (!adjusting.isChangeAddress(t, ref, book)) {
                // When the check fails, the reference becomes #REF! and bit 2 is set. Bits from
                // different tokens combine, so a result of 3 means both things happened.
                tokens[i] = refErrorToken(t);
                result |= 2;
            } else if (!before.equals(t)) {
                result |= 1;
            }
        }
        // The array is set back and a recalculation flagged only when some reference changed.
        if (result != 0) {
            f.setTokenArray(tokens);
            f.setNeedCalculate(true);
        }
        return result;
    }


    /** Applies the current insert or delete to the references of a defined name's tokens. */
    public static void adjustNamesOnDelete(SpreadsheetBook book, CToken[] tokens, FormulaAdjusting adjusting) {
        // The tokens are edited in place. Plain references are loaded with sheet id -1, since a
        // name's tokens are not tied to one sheet here.
        if (tokens == null) {
            return;
        }
        RangeRef holder = adjusting.getCellAddress2();
        for (int i = 0; i < tokens.length; i++) {
            CToken t = tokens[i];
            if (!isCellOrRange(t)) {
                continue;
            }
            load(holder, t, -1);
            if (!adjusting.isChangeName(t, book, book)) {
                tokens[i] = refErrorToken(t);
            }
        }
    }

    /** After an insert, a formula that reads a linked range is calculated again. */
    public static void updateLinkRange(SheetFormula f, SpreadsheetBook book) {
        // The first token of either type flags a recalculation and ends the scan. Otherwise the
        // flag is left as it was.
        CToken[] tokens = f.getTokenArray();
        if (tokens == null) {
            return;
        }
        for (CToken t : tokens) {
            if (t.type == 800 || t.type == 117) {
                f.setNeedCalculate(true);
                return;
            }
        }
    }

    /**
     * Moves a shared formula's block with the current insert or delete; returns the block as it
     * stands afterwards, or null when the block was cut away.
     */
    public static FormulaRange adjustSharedFormula(SharedData share, BasicRange range, SharedFormulaAdjust adjust) {
        // A null range means the block was cut away, so null is returned. Otherwise the share's
        // bounds are overwritten with the range, the anchor is pulled inside, and the same share
        // object is returned.
        if (range == null) {
            return null;
        }
        share.startRow = range.getStartRow();
        share.startColumn = range.getStartColumn();
        share.endRow = range.getEndRow();
        share.endColumn = range.getEndColumn();
        adjustSharedRange(share);
        return share;
    }

    /** Keeps the block's anchor inside the block. */
    public static void adjustSharedRange(SharedData share) {
        // An anchor outside the block snaps to its smaller row or column. Example: block rows 10
        // to 15 with anchor row 8 gives anchor row 10. min and max allow ends given in either
        // order.
        if (share.formulaRow < Math.min(share.startRow, share.endRow)
                || share.formulaRow > Math.max(share.startRow, share.endRow)) {
            share.formulaRow = Math.min(share.startRow, share.endRow);
        }
        if (share.formulaCol < Math.min(share.startColumn, share.endColumn)
                || share.formulaCol > Math.max(share.startColumn, share.endColumn)) {
            share.formulaCol = Math.min(share.startColumn, share.endColumn);
        }
    }

    // ---------------------------------------------------------------- questions about tokens

    /** Whether the formula (a shared formula's tokens for type 1) holds a token of the type. */
    public static boolean containsTokenType(Worksheet sheet, SheetFormula formula, int type) {
        // For type 1 with a sheet, the block's anchor tokens are scanned. Token types do not
        // change with position, so this is enough. A missing block gives false.
        CToken[] tokens = formula.getFormulaType() == 1 && sheet != null
                ? sheet.getSharedData(formula.getIndex()) == null ? null
                : sheet.getSharedData(formula.getIndex()).getFormula().getTokenArray()
                : formula.getTokenArray();
        if (tokens == null) {
            return false;
        }
        for (CToken t : tokens) {
            if (t.type == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the formula uses a defined name whose references are relative in rows (rowDir) or
     * in columns, so that its value depends on where the formula is.
     */
    public static boolean hasRelativeNameRef(Worksheet sheet, SheetFormula formula, boolean rowDir) {
        // Without a sheet the result is always false, even for a non-shared formula, since names
        // are looked up in the sheet's book.
        CToken[] tokens = formula.getFormulaType() == 1 && sheet != null && sheet.getSharedData(formula.getIndex()) != null
                ? sheet.getSharedData(formula.getIndex()).getFormula().getTokenArray()
                : formula.getTokenArray();
        if (tokens == null || sheet == null) {
            return false;
        }
        for (CToken t : tokens) {
            // Only NameToken that is not ANameToken is followed. The & 0xffff reads the short
            // nameIndex as unsigned.
            if (!(t instanceof NameToken) || t instanceof ANameToken) {
                continue;
            }
            SheetFormula nameFormula = nameFormula(sheet.getBook(), ((NameToken) t).nameIndex & 0xffff);
            if (nameFormula == null || nameFormula.getTokenArray() == null) {
                continue;
            }
            // One relative flag in the chosen direction is enough; for a range, either end counts.
            for (CToken n : nameFormula.getTokenArray()) {
                if (n instanceof CellToken && (rowDir ? ((CellToken) n).bRowRel : ((CellToken) n).bColRel)) {
                    return true;
                }
                if (n instanceof RangeToken) {
                    RangeToken g = (RangeToken) n;
                    if (rowDir ? g.bStartRowRel || g.bEndRowRel : g.bStartColRel || g.bEndColRel) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The index is turned into the name's text, and the defined names are then searched without
     * case. The first match wins, and no match gives null.
     */
    private static SheetFormula nameFormula(SpreadsheetBook book, int index) {
        if (book == null) {
            return null;
        }
        String name = book.getRangeName(index);
        Vector<DefinedName> names = book.getNamedVector();
        if (name == null || names == null) {
            return null;
        }
        for (DefinedName d : names) {
            if (name.equalsIgnoreCase(d.getRangeName())) {
                return d.getFormula();
            }
        }
        return null;
    }

    public static boolean usesNameIndex(CToken[] tokens, int index) {
        if (tokens == null) {
            return false;
        }
        for (CToken t : tokens) {
            // The mask reads nameIndex as unsigned 16 bits, so an index above 32767 that is stored
            // negative still compares equal.
            if (t instanceof NameToken && (((NameToken) t).nameIndex & 0xffff) == index) {
                return true;
            }
        }
        return false;
    }

    /** Formulas holding SUBTOTAL, which the subtotal functions skip when they read a range. */
    public static boolean usesSpecialFunction(SheetFormula formula, Worksheet sheet) {
        // Flag 32768 answers true without scanning; otherwise the token types are scanned.
        if (formula.getFlag(32768)) {
            return true;
        }
        return containsTokenType(sheet, formula, 469);
    }

    /**
     * Whether the tokens read a sheet of changedBook whose index is in changedIndexes; plain
     * references count for sheet itself when circularToSelf is set.
     */
    public static boolean referencesIndexes(SpreadsheetBook targetBook, Worksheet sheet, CToken[] tokens,
            SpreadsheetBook changedBook, int[] changedIndexes, boolean circularToSelf) {
        // Null tokens or null indexes give false.
        if (tokens == null || changedIndexes == null) {
            return false;
        }
        for (CToken t : tokens) {
            int tableIndex = -1;
            if (t instanceof ACellToken) {
                tableIndex = ((ACellToken) t).tableIndex;
            } else if (t instanceof ARangeToken) {
                tableIndex = ((ARangeToken) t).tableIndex;
            } else if (circularToSelf && (t.type == 3 || t.type == 4) && targetBook == changedBook) {
                int own = targetBook.getSheetIndex(sheet);
                for (int idx : changedIndexes) {
                    if (idx == own) {
                        return true;
                    }
                }
                continue;
            } else {
                continue;
            }
            // getReference gives the target book and a span of first and last sheet index. Only
            // references into changedBook count, and an index hits when it lies in the inclusive
            // span. Example: span {2, 4} with changed {3} gives true.
            Object[] ref = tableIndex < 0 ? null : targetBook.getReference(tableIndex);
            if (ref == null || ref[0] != changedBook) {
                continue;
            }
            int[] span = (int[]) ref[1];
            for (int idx : changedIndexes) {
                if (idx >= span[0] && idx <= span[1]) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The cell and range references in the tokens, in order. */
    public static Vector<CellReference> collectCellRefs(CToken[] tokens, Worksheet sheet, int row, int col) {
        // The result is never null; null tokens give an empty Vector. Tokens that fromToken cannot
        // turn into a reference are left out.
        Vector<CellReference> refs = new Vector<>();
        if (tokens == null) {
            return refs;
        }
        for (CToken t : tokens) {
            if (isCellOrRange(t)) {
                CellReference ref = CellReference.fromToken(t, sheet);
                if (ref != null) {
                    refs.add(ref);
                }
            }
        }
        return refs;
    }

    /**
     * Adds a key for each cell or range the tokens read: a CellKey or RangeKey on the formula's own
     * sheet (with the absolute flags), a SheetCellKey or SheetRangeKey on another sheet of the
     * book, a BookRangeKey over several sheets, or an IndexedRangeKey for a book that is not open.
     */
    public static void collectRecalcDeps(SpreadsheetBook book, Worksheet sheet, int row, int col, CToken[] tokens,
            Object unused, ArrayList<CellKey> out, boolean shared, boolean b2, boolean b3, boolean b4) {
        // Collection starts at depth 0 of name nesting.
        collectDeps(book, sheet, tokens, out, 0);
    }

    private static void collectDeps(SpreadsheetBook book, Worksheet sheet, CToken[] tokens, ArrayList<CellKey> out,
            int depth) {
        // The depth limit ends recursion through names that use names, including a name that uses
        // itself: names nested up to 8 levels are read.
        if (tokens == null || depth > 8) {
            return;
        }
        for (CToken t : tokens) {
            short type = t.type;
            if ((type == 3 || type == 17) && t instanceof CellToken) {
                CellToken c = (CellToken) t;
                CellKey key;
                // A type-17 token goes through keyFor, where r1 = -1 marks a single cell. A null
                // key, from a sheet that is not a Sheet, is skipped.
                if (type == 17) {
                    key = keyFor(book, sheet, ((ACellToken) t).tableIndex, c.row, c.col, -1, -1);
                    if (key == null) {
                        continue;
                    }
                } else {
                    key = new CellKey(c.row, c.col);
                }
                // The flags record absolute parts: true when that part is not relative.
                key.rowFlag = !c.bRowRel;
                key.colFlag = !c.bColRel;
                out.add(key);
            } else if ((type == 4 || type == 18) && t instanceof RangeToken) {
                RangeToken g = (RangeToken) t;
                // Whole ranges are widened to the full sheet. Example: startRow -1 gives rows 0 to
                // 1048575. The end is chosen by testing startRow, not endRow.
                int sr = g.startRow < 0 ? 0 : g.startRow;
                int er = g.startRow < 0 ? MAX_ROW : g.endRow;
                int sc = g.startCol < 0 ? 0 : g.startCol;
                int ec = g.startCol < 0 ? MAX_COL : g.endCol;
                CellKey key;
                if (type == 18 && t instanceof ARangeToken) {
                    key = keyFor(book, sheet, ((ARangeToken) t).tableIndex, sr, sc, er, ec);
                    if (key == null) {
                        continue;
                    }
                } else {
                    key = new RangeKey(sr, sc, er, ec);
                }
                // Start flags are set on every key, but end flags only when the key is a RangeKey.
                key.rowFlag = !g.bStartRowRel;
                key.colFlag = !g.bStartColRel;
                if (key instanceof RangeKey) {
                    ((RangeKey) key).endRowFlag = !g.bEndRowRel;
                    ((RangeKey) key).endColFlag = !g.bEndColRel;
                }
                out.add(key);
            } else if (type == 107 && t instanceof NameToken) {
                SheetFormula nf = nameFormula(book, ((NameToken) t).nameIndex & 0xffff);
                if (nf != null) {
                    collectDeps(book, sheet, nf.getTokenArray(), out, depth + 1);
                }
            }
        }
    }

    private static CellKey keyFor(SpreadsheetBook book, Worksheet sheet, int tableIndex, int r0, int c0, int r1, int c1) {
        // With no table index or no book, the key is on the formula's own sheet; r1 < 0 means a
        // single cell.
        if (tableIndex < 0 || book == null) {
            return r1 < 0 ? new CellKey(r0, c0) : new RangeKey(r0, c0, r1, c1);
        }
        Object[] ref = book.getReference(tableIndex);
        // A reference whose book is null gets an IndexedRangeKey by table index, and a single cell
        // is given as a one-cell range.
        if (ref == null || ref[0] == null) {
            return new IndexedRangeKey(tableIndex, r0, c0, r1 < 0 ? r0 : r1, c1 < 0 ? c0 : c1);
        }
        SpreadsheetBook target = (SpreadsheetBook) ref[0];
        int[] span = (int[]) ref[1];
        // A span over several sheets, or any other book, gets a BookRangeKey.
        if (span[0] != span[1] || target != book) {
            return new BookRangeKey(target, span[0], span[1], r0, c0, r1 < 0 ? r0 : r1, c1 < 0 ? c0 : c1);
        }
        // For one sheet of the same book, a non-Sheet gives null, which the caller drops. The
        // formula's own sheet gets a plain key, and any other sheet a sheet key.
        Worksheet s = target.getSheetFromIndex(span[0]);
        if (!(s instanceof Sheet)) {
            return null;
        }
        if (s == sheet) {
            return r1 < 0 ? new CellKey(r0, c0) : new RangeKey(r0, c0, r1, c1);
        }
        return r1 < 0 ? new SheetCellKey((Sheet) s, r0, c0) : new SheetRangeKey((Sheet) s, r0, c0, r1, c1);
    }

    /**
     * Adds a CellRef for each single cell and a RangeAddress for each range the tokens read, with
     * relative parts moved by (dr, dc) when shift is set (a shared formula read away from its
     * anchor).
     */
    public static void collectRefKeys(Vector<Object> out, CToken[] tokens, boolean shift, int dr, int dc,
            SpreadsheetBook book, Worksheet sheet) {
        if (tokens == null) {
            return;
        }
        // The shift is applied to the cloned array.
        CToken[] copy = cloneTokens(tokens);
        if (shift) {
            shiftTokens(copy, dr, dc, true);
        }
        String bookName = book == null ? "" : book.getBookName();
        for (CToken t : copy) {
            // Each token starts from the formula's own sheet and book, and a table entry below may
            // replace them.
            int sheetId = sheet.getID();
            int endSheetId = sheetId;
            String name = bookName;
            int tableIndex = t instanceof ACellToken ? ((ACellToken) t).tableIndex
                    : t instanceof ARangeToken ? ((ARangeToken) t).tableIndex : -1;
            // For a referenced book that is open, the sheet ids come from the span's ends. A
            // missing start sheet gives -1, and a missing end falls back to the start.
            if (tableIndex >= 0 && book != null) {
                Object[] ref = book.getReference(tableIndex);
                if (ref != null && ref[0] != null) {
                    SpreadsheetBook target = (SpreadsheetBook) ref[0];
                    int[] span = (int[]) ref[1];
                    Worksheet startSheet = target.getSheetFromIndex(span[0]);
                    Worksheet endSheet = target.getSheetFromIndex(span[1]);
                    sheetId = startSheet == null ? -1 : startSheet.getID();
                    endSheetId = endSheet == null ? sheetId : endSheet.getID();
                    name = target.getBookName();
                }
            }
            if ((t.type == 3 || t.type == 17) && t instanceof CellToken) {
                CellToken c = (CellToken) t;
                // A cell spanning several sheets becomes a one-cell RangeAddress. Cell references
                // carry no absolute flags; ranges do.
                if (sheetId == endSheetId) {
                    out.add(new CellRef(name, sheetId, c.row, c.col));
                } else {
                    out.add(new RangeAddress(name, sheetId, endSheetId, c.row, c.row, c.col, c.col));
                }
            } else if ((t.type == 4 || t.type == 18) && t instanceof RangeToken) {
                RangeToken g = (RangeToken) t;
                // Whole ranges are widened as in collectDeps.
                RangeAddress ra = new RangeAddress(name, sheetId, endSheetId, g.startRow < 0 ? 0 : g.startRow,
                        g.startRow < 0 ? MAX_ROW : g.endRow, g.startCol < 0 ? 0 : g.startCol,
                        g.startCol < 0 ? MAX_COL : g.endCol);
                ra.startRowAbsolute = !g.bStartRowRel;
                ra.startColumnAbsolute = !g.bStartColRel;
                ra.endRowAbsolute = !g.bEndRowRel;
                ra.endColumnAbsolute = !g.bEndColRel;
                out.add(ra);
            }
        }
    }

    /**
     * Marks in tokenFlags[sheet index][0] each sheet of the book the tokens read, and keeps the
     * tokens of formulas that read another sheet.
     */
    public static void collectReferencedTables(CToken[] tokens, WorkBook book, int sheetId, boolean[][] tokenFlags,
            Vector<CToken[]> formulaTokens) {
        // Null tokens or a null book do nothing.
        if (tokens == null || book == null) {
            return;
        }
        boolean other = false;
        for (CToken t : tokens) {
            int tableIndex = t instanceof ACellToken ? ((ACellToken) t).tableIndex
                    : t instanceof ARangeToken ? ((ARangeToken) t).tableIndex : -1;
            int first;
            int last;
            // Table entries count only when they point into this same book, and such a match marks
            // the formula as reading another sheet.
            if (tableIndex >= 0) {
                Object[] ref = book.getReference(tableIndex);
                if (ref == null || ref[0] != book) {
                    continue;
                }
                int[] span = (int[]) ref[1];
                first = span[0];
                last = span[1];
                other = true;
            } else if (t.type == 3 || t.type == 4) {
                Worksheet own = book.getSheet(sheetId);
                first = last = own == null ? -1 : book.getSheetIndex(own);
            } else {
                continue;
            }
            // Marks every index in the inclusive span, within the array and only in non-null,
            // non-empty rows. Example: span {1, 3} marks sheets 1, 2 and 3.
            for (int s = first; s >= 0 && s <= last && s < tokenFlags.length; s++) {
                if (tokenFlags[s] != null && tokenFlags[s].length > 0) {
                    tokenFlags[s][0] = true;
                }
            }
        }
        // The tokens of formulas that read only their own sheet are not kept.
        if (other && formulaTokens != null) {
            formulaTokens.add(tokens);
        }
    }

    // ---------------------------------------------------------------- storing tokens as bytes

    /** Big-endian int in bytes 3 to 6 (after the 2-byte type and the flag byte). */
    public static int readIntOperand(byte[] bytes) {
        // Reads what indexBytes writes. Example: bytes 3 to 6 of 00 00 01 02 give 258.
        return (bytes[3] & 0xff) << 24 | (bytes[4] & 0xff) << 16 | (bytes[5] & 0xff) << 8 | bytes[6] & 0xff;
    }

    public static int readShortOperand(byte[] bytes, int start) {
        // Two bytes, high first, giving 0 to 65535.
        return (bytes[start] & 0xff) << 8 | bytes[start + 1] & 0xff;
    }

    public static int readByteOperand(byte[] bytes, int start) {
        // One byte as unsigned, 0 to 255.
        return bytes[start] & 0xff;
    }

    /** The stored form of a shared formula's cell: type, flag byte and the block index. */
    public static byte[] indexBytes(int index) {
        // Seven bytes: two type bytes, a zero flag byte, then the index high byte first.
        // readIntOperand gets the index back.
        return new byte[]{0, 1, 0, (byte) (index >> 24), (byte) (index >> 16), (byte) (index >> 8), (byte) index};
    }

    /** Keeps the formula's need-calculation flag (4) in the flag byte. */
    public static void setCalcFlag(byte[] stack, Formula formula) {
        // Only bit 0 of byte 2 is set, and other bits are left alone. When flag 4 is clear the
        // byte is not touched.
        if (formula.getFlag(4)) {
            stack[2] |= 1;
        }
    }

    public static void applyArrayFlag(byte flag, Formula formula) {
        // Only bit 0 is read. A clear bit leaves the formula's flag as it was and never clears it.
        if ((flag & 1) != 0) {
            formula.setNeedCalculate(true);
        }
    }

    /** Type-3 formulas keep only their value; the text itself is not stored. */
    public static void storeFormulaText(Worksheet sheet, int row, int col, Formula formula) {
        // Only the recalculation flag is set, so the value is worked out again.
        formula.setNeedCalculate(true);
    }

    /** A book whose sheets have more than 65536 rows stores references with 3-byte rows. */
    public static void setLargeFormatFlag(DoorsWorkbook book) {
    }

    /** Turns the formula's tokens into its stored bytes. */
    public static void compileFormula(DoorsWorkbook book, SheetFormula formula) {
        // The layout is a 2-byte token count, then each token from writeToken. A formula that is
        // not a Formula, or has no tokens, keeps its stack.
        CToken[] tokens = formula.getTokenArray();
        if (!(formula instanceof Formula) || tokens == null) {
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeShort(out, tokens.length);
        for (CToken t : tokens) {
            writeToken(out, t, book);
        }
        ((Formula) formula).setStack(out.toByteArray());
    }

    public static void compileFormula(DoorsWorkbook book, Formula formula) {
        compileFormula(book, (SheetFormula) formula);
    }

    /** Rebuilds the formula's tokens from its stored bytes. */
    public static void decompileFormula(DoorsWorkbook book, SheetFormula formula) {
        if (!(formula instanceof Formula)) {
            return;
        }
        // A null stack, or one shorter than the count, leaves the tokens unchanged. The jump-table
        // list is new for each formula, so tables are shared only within one formula.
        byte[] b = ((Formula) formula).getStack();
        if (b == null || b.length < 2) {
            return;
        }
        int[] pos = {0};
        // pos is a one-element cursor that every read helper advances, so the reads must follow
        // exactly the order of the writes.
        int count = readShort(b, pos);
        CToken[] tokens = new CToken[count];
        ArrayList<short[]> tables = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            tokens[i] = readToken(b, pos, book, tables);
        }
        formula.setTokenArray(tokens);
    }

    public static void decompileFormula(DoorsWorkbook book, Formula formula) {
        decompileFormula(book, (SheetFormula) formula);
    }

    private static void writeShort(ByteArrayOutputStream out, int v) {
        // write(int) keeps the low 8 bits, so the high byte goes first. Example: 300 becomes 1,
        // 44.
        out.write(v >> 8);
        out.write(v);
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        // An int is written as two shorts, high first; a long as two ints.
        writeShort(out, v >> 16);
        writeShort(out, v);
    }

    private static void writeLong(ByteArrayOutputStream out, long v) {
        writeInt(out, (int) (v >> 32));
        writeInt(out, (int) v);
    }

    private static void writeString(ByteArrayOutputStream out, String s) {
        // A null string is written with length 0 and reads back as an empty string, not null.
        byte[] b = s == null ? new byte[0] : s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        writeInt(out, b.length);
        out.write(b, 0, b.length);
    }

    private static int readShort(byte[] b, int[] pos) {
        // Unsigned, high byte first; the cursor moves by two.
        int v = (b[pos[0]] & 0xff) << 8 | b[pos[0] + 1] & 0xff;
        pos[0] += 2;
        return v;
    }

    private static int readInt(byte[] b, int[] pos) {
        // The first short fills the high half. Example: -1 was written as ffff ffff and reads back
        // as -1, so a table index of -1 survives.
        return readShort(b, pos) << 16 | readShort(b, pos);
    }

    private static long readLong(byte[] b, int[] pos) {
        // The low int is masked so its sign bits do not spread into the high half.
        return (long) readInt(b, pos) << 32 | readInt(b, pos) & 0xffffffffL;
    }

    private static String readString(byte[] b, int[] pos) {
        int n = readInt(b, pos);
        // A 4-byte length, then that many UTF-8 bytes, after which the cursor moves past them.
        String s = new String(b, pos[0], n, java.nio.charset.StandardCharsets.UTF_8);
        pos[0] += n;
        return s;
    }

    /**
     * One token: kind byte, type, forced array state, then the token's own fields. Kinds: 0 plain,
     * 1 long, 2 double, 3 cell, 4 range, 5 name, 6 function, 7 external function, 8 jump, 9
     * object text, 10 matrix, 11 field.
     */
    private static void writeToken(ByteArrayOutputStream out, CToken t, DoorsWorkbook book) {
        // The order of the checks matters. ExtToken is tested before FunToken, since it is also
        // read as one through nPar, and would otherwise be written as kind 6 without strExternal.
        // ObjectToken counts only with a null or String obj; any other token falls to kind 0.
        int kind;
        if (t instanceof LongToken) {
            kind = 1;
        } else if (t instanceof DoubleToken) {
            kind = 2;
        } else if (t instanceof CellToken) {
            kind = 3;
        } else if (t instanceof RangeToken) {
            kind = 4;
        } else if (t instanceof NameToken) {
            kind = 5;
        } else if (t instanceof ExtToken) {
            kind = 7;
        } else if (t instanceof FunToken) {
            kind = 6;
        } else if (t instanceof JumpToken) {
            kind = 8;
        } else if (t instanceof ObjectToken && (((ObjectToken) t).obj == null || ((ObjectToken) t).obj instanceof String)) {
            kind = 9;
        } else if (t instanceof MatrixToken) {
            kind = 10;
        } else if (t instanceof FieldToken) {
            kind = 11;
        } else {
            kind = 0;
        }
        // Every token begins with a kind byte, a 2-byte type and the forcedArrayState byte.
        out.write(kind);
        writeShort(out, t.type);
        out.write(t.forcedArrayState);
        switch (kind) {
            case 1:
                writeLong(out, ((LongToken) t).value);
                break;
            case 2:
                writeLong(out, Double.doubleToLongBits(((DoubleToken) t).value));
                break;
            case 3: {
                CellToken c = (CellToken) t;
                // A 4-byte row, a 2-byte column, a flag byte (bit 1 row relative, bit 2 column
                // relative), then the table index, or -1 when the token is not an ACellToken.
                writeInt(out, c.row);
                writeShort(out, c.col);
                out.write((c.bRowRel ? 1 : 0) | (c.bColRel ? 2 : 0));
                writeInt(out, t instanceof ACellToken ? ((ACellToken) t).tableIndex : -1);
                break;
            }
            case 4: {
                RangeToken g = (RangeToken) t;
                writeInt(out, g.startRow);
                writeShort(out, g.startCol);
                writeInt(out, g.endRow);
                writeShort(out, g.endCol);
                // Bits 1, 2, 4 and 8 are start row, start column, end row and end column relative.
                out.write((g.bStartRowRel ? 1 : 0) | (g.bStartColRel ? 2 : 0) | (g.bEndRowRel ? 4 : 0)
                        | (g.bEndColRel ? 8 : 0));
                writeInt(out, t instanceof ARangeToken ? ((ARangeToken) t).tableIndex : -1);
                break;
            }
            case 5:
                // A 2-byte name index, then the table index, or -1 when the token is not an
                // ANameToken.
                writeShort(out, ((NameToken) t).nameIndex);
                writeInt(out, t instanceof ANameToken ? ((ANameToken) t).tableIndex : -1);
                break;
            case 6:
                // The argument count as a single byte.
                out.write(((FunToken) t).nPar);
                break;
            case 7:
                out.write(((FunToken) t).nPar);
                writeString(out, ((ExtToken) t).strExternal);
                break;
            case 8: {
                short[] table = ((JumpToken) t).jumpTable;
                // A 2-byte table length, then each 2-byte entry; a null table is written as length
                // 0.
                writeShort(out, table == null ? 0 : table.length);
                for (int k = 0; table != null && k < table.length; k++) {
                    writeShort(out, table[k]);
                }
                break;
            }
            case 9:
                writeString(out, (String) ((ObjectToken) t).obj);
                break;
            case 10: {
                MatrixToken m = (MatrixToken) t;
                // The dimensions are masked as unsigned, and the values are written row by row.
                int rows = m.nRow & 0xffff;
                int cols = m.nCol & 0xffff;
                writeShort(out, rows);
                writeShort(out, cols);
                for (int r = 0; r < rows; r++) {
                    for (int c = 0; c < cols; c++) {
                        writeValue(out, m.getObject(r, c));
                    }
                }
                break;
            }
            case 11:
                // fieldItem and then itemArea, as 8-byte values.
                writeLong(out, ((FieldToken) t).fieldItem);
                writeLong(out, ((FieldToken) t).itemArea);
                break;
            default:
                break;
        }
    }

    private static void writeValue(ByteArrayOutputStream out, Object v) {
        // Value tags: 1 number as double bits, 2 string, 3 false, 4 true, 5 error with a type
        // byte, and 0 for anything else, null included, which reads back as null.
        if (v instanceof Number) {
            out.write(1);
            writeLong(out, Double.doubleToLongBits(((Number) v).doubleValue()));
        } else if (v instanceof String) {
            out.write(2);
            writeString(out, (String) v);
        } else if (v instanceof Boolean) {
            out.write(((Boolean) v) ? 4 : 3);
        } else if (v instanceof FormulaCommonError) {
            out.write(5);
            out.write(((FormulaCommonError) v).getErrorType());
        } else {
            out.write(0);
        }
    }

    private static Object readValue(byte[] b, int[] pos) {
        int kind = b[pos[0]++];
        switch (kind) {
            case 1: {
                double d = Double.longBitsToDouble(readLong(b, pos));
                // Whole numbers come back as Long, others as Double. Example: Integer 3 returns as
                // Long 3, and 2.5 stays Double.
                return d == (long) d ? (Object) Long.valueOf((long) d) : (Object) Double.valueOf(d);
            }
            case 2:
                return readString(b, pos);
            case 3:
                return Boolean.FALSE;
            case 4:
                return Boolean.TRUE;
            case 5:
                // The error comes back from its single type byte.
                return FormulaCommonError.getError(b[pos[0]++]);
            default:
                return null;
        }
    }

    private static CToken readToken(byte[] b, int[] pos, DoorsWorkbook book, ArrayList<short[]> tables) {
        // The header is read in the order writeToken wrote it: kind, type, forced state.
        int kind = b[pos[0]++];
        short type = (short) readShort(b, pos);
        byte forced = b[pos[0]++];
        CToken t;
        switch (kind) {
            case 1:
                t = new LongToken(readLong(b, pos));
                break;
            case 2:
                t = new DoubleToken(Double.longBitsToDouble(readLong(b, pos)));
                break;
            case 3: {
                int row = readInt(b, pos);
                // The column is cast to short to restore its sign. The row is a full int, so -1
                // for whole columns survives.
                int col = (short) readShort(b, pos);
                int flags = b[pos[0]++];
                int tableIndex = readInt(b, pos);
                // Type 17 is rebuilt as ACellToken with its table index. Other types become a
                // plain CellToken, and the stored index is dropped.
                CellToken c = type == 17 ? new ACellToken(row, col, (flags & 1) != 0, (flags & 2) != 0)
                        : new CellToken(row, col, (flags & 1) != 0, (flags & 2) != 0);
                if (c instanceof ACellToken) {
                    ((ACellToken) c).setTableIndex(tableIndex);
                }
                t = c;
                break;
            }
            case 4: {
                int sr = readInt(b, pos);
                int sc = (short) readShort(b, pos);
                int er = readInt(b, pos);
                int ec = (short) readShort(b, pos);
                int flags = b[pos[0]++];
                int tableIndex = readInt(b, pos);
                // Type 18 is rebuilt as ARangeToken with its table index; other types become a
                // plain RangeToken.
                RangeToken g = type == 18
                        ? new ARangeToken(sr, sc, er, ec, (flags & 1) != 0, (flags & 2) != 0, (flags & 4) != 0,
                        (flags & 8) != 0)
                        : new RangeToken(sr, sc, er, ec, (flags & 1) != 0, (flags & 2) != 0, (flags & 4) != 0,
                        (flags & 8) != 0);
                if (g instanceof ARangeToken) {
                    ((ARangeToken) g).setTableIndex(tableIndex);
                }
                t = g;
                break;
            }
            case 5: {
                short index = (short) readShort(b, pos);
                int tableIndex = readInt(b, pos);
                // Type 15 is rebuilt as ANameToken; other types drop the stored table index.
                if (type == 15) {
                    ANameToken n = new ANameToken(index);
                    n.setTableIndex(tableIndex);
                    t = n;
                } else {
                    t = new NameToken(index);
                }
                break;
            }
            case 6:
                // The stored type and a one-byte argument count.
                t = new FunToken(type, b[pos[0]++]);
                break;
            case 7: {
                byte n = b[pos[0]++];
                // The count is read before the string, matching the write order.
                t = new ExtToken(readString(b, pos), n);
                break;
            }
            case 8: {
                int n = readShort(b, pos);
                short[] table = new short[n];
                for (int k = 0; k < n; k++) {
                    table[k] = (short) readShort(b, pos);
                }
                // Jump tokens of one function share their table, as the parser made them.
                short[] shared = null;
                // Tables are compared by content. A match already in the list is reused, so equal
                // tables become one shared array again; the first occurrence is added.
                for (short[] s : tables) {
                    if (java.util.Arrays.equals(s, table)) {
                        shared = s;
                        break;
                    }
                }
                if (shared == null) {
                    tables.add(table);
                    shared = table;
                }
                t = new JumpToken(type, shared);
                break;
            }
            case 9:
                t = new ObjectToken(type, readString(b, pos));
                break;
            case 10: {
                int rows = readShort(b, pos);
                int cols = readShort(b, pos);
                // rows times cols values, read in the row-by-row order of writeValue.
                Object[] values = new Object[rows * cols];
                for (int k = 0; k < values.length; k++) {
                    values[k] = readValue(b, pos);
                }
                t = new MatrixToken(rows, cols, values);
                break;
            }
            case 11:
                // Java evaluates the arguments left to right, which matches the write order of
                // fieldItem and then itemArea.
                t = new FieldToken(readLong(b, pos), readLong(b, pos));
                break;
            default:
                // Kind 0 carries no fields, so the token is rebuilt from its type alone.
                t = sharedToken(type);
                break;
        }
        // The stored state is applied last, over whatever the constructor or clone set.
        t.forcedArrayState = forced;
        return t;
    }

    /** The parser's shared operator and constant tokens, found by type. */
    private static CToken sharedToken(short type) {
        // The named constants are searched first, then LOGICAL_TOKEN, then ERROR_TOKEN, and the
        // first type match is cloned. An unknown type gives a bare CToken of that type.
        CToken.init();
        CToken[] all = {CToken.NULL_TOKEN, CToken.TRUE_TOKEN, CToken.FALSE_TOKEN, CToken.PLUS_SIGN_TOKEN,
                CToken.MINUS_SIGN_TOKEN, CToken.PERCENT_TOKEN, CToken.PLUS_TOKEN, CToken.MINUS_TOKEN,
                CToken.MULTIPLY_TOKEN, CToken.DIVIDE_TOKEN, CToken.POWER_TOKEN, CToken.CONCAT_TOKEN,
                CToken.INTERSECT_TOKEN, CToken.RANGOR_TOKEN, CToken.UNION_TOKEN, CToken.CIRCULAR_BRACKET_TOKEN};
        for (CToken t : all) {
            if (t.type == type) {
                return (CToken) t.clone();
            }
        }
        for (CToken t : CToken.LOGICAL_TOKEN) {
            if (t.type == type) {
                return (CToken) t.clone();
            }
        }
        for (CToken t : CToken.ERROR_TOKEN) {
            if (t.type == type) {
                return (CToken) t.clone();
            }
        }
        return new CToken(type);
    }

    /**
     * Tokens of a data table's cells, {=TABLE(ref1,ref2)}: type 0 substitutes the header row into
     * the row input cell (r1, c1), type 1 the header column into the column input cell (r1, c1),
     * type 2 both, the column input being (r2, c2). A slot without an input cell holds the empty
     * argument token. The references are relative, as FormulaText prints them.
     */
    public static CToken[] makeRangeTokens(int type, int r1, int c1, int r2, int c2) {
        // Example: type 1 with (4, 2) gives {empty, cell(4, 2)}, and type 0 gives {cell(r1, c1),
        // empty}. r2 and c2 are read only for type 2, and any type other than 1 or 2 is built as
        // type 0.
        CToken first = type == 1 ? (CToken) CToken.NULL_TOKEN.clone() : new CellToken(r1, c1, true, true);
        CToken second;
        if (type == 1) {
            second = new CellToken(r1, c1, true, true);
        } else if (type == 2) {
            second = new CellToken(r2, c2, true, true);
        } else {
            second = (CToken) CToken.NULL_TOKEN.clone();
        }
        return new CToken[]{first, second};
    }
}
