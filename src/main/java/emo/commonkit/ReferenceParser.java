package emo.commonkit;

import app.calc.function.RangeRef;
import emo.commonobj.CellRange;
import emo.commonobj.CellReference;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;

/**
 * Reads reference text typed in dialogs and given to INDIRECT: a cell or range, with or without
 * a sheet ("Sheet1!A1:B2"), or a defined name. The cell part is read by {@link CellParser}.
 */
public final class ReferenceParser {
    private ReferenceParser() {
    }

    private static String strip(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        return t.startsWith("=") ? t.substring(1).trim() : t;
    }

    private static boolean isCellOrRange(CellReference ref) {
        return ref != null && ref.rangeName.length() == 0 && (ref.startRow >= 0 || ref.startCol >= 0);
    }

    /** A cell or range (no name); r1c1 reads R1C1 text. Null for anything else. */
    public static CellReference parseReference(String text, Worksheet sheet, int row, int col, boolean r1c1) {
        CellReference ref = CellParser.parseCell(strip(text), sheet, row, col, Boolean.valueOf(r1c1));
        return isCellOrRange(ref) ? ref : null;
    }

    /** A cell, range or name in the book's reference style; null when the text is none. */
    public static CellReference parseReference(String text, Worksheet sheet, int row, int col) {
        String t = strip(text);
        return t == null || t.length() == 0 ? null : CellParser.parseCell(t, sheet, row, col, null);
    }

    /** The rows and columns of a cell or range on the book's active sheet; null when the text is none. */
    public static CellRange parseReference(String text, SpreadsheetBook book, int row, int col) {
        return parseRange(text, book, book == null ? null : book.getSheet(), row, col);
    }

    private static CellRange parseRange(String text, SpreadsheetBook book, Worksheet sheet, int row, int col) {
        CellReference ref = CellParser.parseCell(strip(text), sheet, row, col, null);
        if (!isCellOrRange(ref)) {
            return null;
        }
        CellRange range = new CellRange(ref.startRow, ref.endRow < 0 ? ref.startRow : ref.endRow, ref.startCol,
                ref.endCol < 0 ? ref.startCol : ref.endCol);
        range.sheetId = ref.sheetName.length() == 0 || book == null ? sheet == null ? -1 : sheet.getID()
                : book.getSheetID(ref.sheetName);
        return range;
    }

    /**
     * A cell or range as a RangeRef (bounds and relative flags); null when the text is none. A whole
     * column has rows -1..-1 and a whole row columns -1..-1 (no rows / columns given).
     */
    public static RangeRef parseReference(String text, Worksheet sheet) {
        RangeRef r = parseRange(text, sheet);
        if (r != null && r.startRow == 0 && r.endRow == 65535) {
            r.startRow = r.endRow = -1;
        }
        if (r != null && r.startCol == 0 && r.endCol == 16383) {
            r.startCol = r.endCol = -1;
        }
        return r;
    }

    /**
     * A cell or range as a RangeRef (bounds and relative flags, whole spans as the sheet's); null
     * when the text is none.
     */
    public static RangeRef parseRange(String text, Worksheet sheet) {
        CellReference ref = CellParser.parseCell(strip(text), sheet, 0, 0, null);
        if (!isCellOrRange(ref)) {
            return null;
        }
        RangeRef r = RangeRef.of(ref);
        if (ref.sheetName.length() > 0 && sheet != null) {
            r.startSheetId = sheet.getBook().getSheetID(ref.sheetName);
            r.endSheetId = ref.otherSheet.length() > 0 ? sheet.getBook().getSheetID(ref.otherSheet) : r.startSheetId;
        }
        return r;
    }

    /**
     * The text read as a reference, for telling names from addresses: a name gives a reference of
     * type 107 (or 15 with a sheet); with areaRef, "A:A"-like spans count as addresses too.
     */
    public static CellReference parseNameReference(String text, Worksheet sheet, boolean areaRef) {
        CellReference ref = CellParser.parseCell(strip(text), sheet, 0, 0, Boolean.FALSE);
        if (ref == null) {
            return null;
        }
        if (!areaRef && ref.rangeName.length() == 0 && (ref.startRow < 0 || ref.startCol < 0)) {
            // A whole-row or whole-column span is not taken as an address here.
            ref.startRow = ref.startCol = ref.endRow = ref.endCol = -1;
            ref.rangeName = strip(text);
            ref.resetType();
        }
        return ref;
    }

    /** The bounds of a cell or range; null when the text is none. */
    public static CellRange parseBounds(String text, Worksheet sheet) {
        return parseRange(text, sheet == null ? null : sheet.getBook(), sheet, 0, 0);
    }

    /** The text read as a name of the sheet, null when it is no valid name. */
    public static CellReference parseSheetReference(String text, Worksheet sheet) {
        String t = strip(text);
        if (!CellParser.isName(t)) {
            return null;
        }
        CellReference ref = CellParser.parseCell(t, sheet, 0, 0, Boolean.FALSE);
        return ref != null && ref.rangeName.length() > 0 ? ref : null;
    }
}
