package emo.commonkit;

import emo.commonobj.CellReference;
import emo.interfaces.ss.Worksheet;

/**
 * Reads the text of one formula reference: an optional book and sheet prefix ("[a.xlsx]S1!",
 * "'My sheet'!", "S1:S3!") before a cell ("$A$1"), a range ("A1:B2"), whole columns ("A:C"),
 * whole rows ("1:3") or a defined name. In R1C1 style the cell part is written "R1C1",
 * "R[-1]C[2]", "R2" or "C3:C5", relative parts counted from the formula's cell.
 */
public final class CellParser {
    /** Columns A to XFD. */
    public static final int MAX_COLUMNS = 16384;
    /** Rows 1 to 1048576. */
    public static final int MAX_ROWS = 1048576;
    /** The sheet's rows, 1 to 65536: what a whole column spans. */
    private static final int SHEET_ROWS = 65536;

    private CellParser() {
    }

    /**
     * Returns null when the text is neither a reference nor a possible name. r1c1 null means the
     * book's own reference style.
     */
    public static CellReference parseCell(String text, Worksheet sheet, int row, int col, Boolean r1c1) {
        if (text == null || text.length() == 0) {
            return null;
        }
        boolean rc = r1c1 != null ? r1c1.booleanValue()
                : sheet != null && sheet.getBook() != null && sheet.getBook().isRCFlag();
        CellReference ref = new CellReference();
        ref.book = sheet;
        String part = text;
        int bang = lastBang(text);
        if (bang >= 0) {
            if (!readPrefix(text.substring(0, bang), ref)) {
                return null;
            }
            part = text.substring(bang + 1);
        } else if (text.charAt(0) == '[') {
            // "[Book.xlsx]Name": a name of another book without a sheet.
            int close = text.indexOf(']');
            if (close < 0) {
                return null;
            }
            ref.setAddress(text.substring(1, close));
            part = text.substring(close + 1);
        }
        if (part.length() == 0) {
            return null;
        }
        if (rc ? readR1C1(part, ref, row, col) : readA1(part, ref)) {
            return ref;
        }
        if (!isName(part)) {
            return null;
        }
        ref.startRow = ref.startCol = ref.endRow = ref.endCol = -1;
        ref.rangeName = part;
        return ref;
    }

    /** Index of the '!' that ends the prefix, skipping quoted parts; -1 when there is none. */
    private static int lastBang(String text) {
        boolean quoted = false;
        int bang = -1;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (c == '!' && !quoted) {
                bang = i;
            }
        }
        return bang;
    }

    /** Fills path, file and sheet names from the text before '!'. */
    private static boolean readPrefix(String prefix, CellReference ref) {
        if (prefix.length() == 0) {
            return false;
        }
        if (prefix.length() >= 2 && prefix.charAt(0) == '\'' && prefix.charAt(prefix.length() - 1) == '\'') {
            prefix = prefix.substring(1, prefix.length() - 1).replace("''", "'");
        }
        int open = prefix.indexOf('[');
        int close = prefix.indexOf(']');
        if (open >= 0 && close > open) {
            String file = prefix.substring(0, open) + prefix.substring(open + 1, close);
            ref.setAddress(file);
            prefix = prefix.substring(close + 1);
        }
        if (prefix.length() == 0) {
            return false;
        }
        int colon = prefix.indexOf(':');
        if (colon >= 0) {
            ref.sheetName = prefix.substring(0, colon);
            ref.otherSheet = prefix.substring(colon + 1);
            if (ref.sheetName.length() == 0 || ref.otherSheet.length() == 0) {
                return false;
            }
            if (ref.otherSheet.equalsIgnoreCase(ref.sheetName)) {
                ref.otherSheet = "";
            }
        } else {
            ref.sheetName = prefix;
        }
        return true;
    }

    private static boolean readA1(String part, CellReference ref) {
        int colon = part.indexOf(':');
        String first = colon < 0 ? part : part.substring(0, colon);
        String second = colon < 0 ? null : part.substring(colon + 1);
        int[] a = new int[4];
        int kind = readA1Part(first, a);
        if (kind == 0) {
            return false;
        }
        if (second == null) {
            if (kind != 3) {
                return false;
            }
            setStart(ref, a);
            return true;
        }
        int[] b = new int[4];
        if (readA1Part(second, b) != kind) {
            return false;
        }
        setSpan(ref, a, b, kind);
        return true;
    }

    /**
     * Reads "$A$1" (kind 3), "$A" (kind 1, a column) or "$1" (kind 2, a row) into
     * {row, rowAbs, col, colAbs}; 0 when the text is none of them.
     */
    private static int readA1Part(String s, int[] out) {
        int i = 0;
        int n = s.length();
        boolean colAbs = false;
        if (i < n && s.charAt(i) == '$') {
            colAbs = true;
            i++;
        }
        int colStart = i;
        int col = 0;
        while (i < n && isLetter(s.charAt(i))) {
            col = col * 26 + (Character.toUpperCase(s.charAt(i)) - 'A' + 1);
            i++;
            if (i - colStart > 3) {
                return 0;
            }
        }
        boolean hasCol = i > colStart;
        boolean rowAbs = false;
        if (i < n && s.charAt(i) == '$') {
            rowAbs = true;
            i++;
        }
        int rowStart = i;
        long row = 0;
        while (i < n && s.charAt(i) >= '0' && s.charAt(i) <= '9') {
            row = row * 10 + (s.charAt(i) - '0');
            i++;
            if (row > MAX_ROWS) {
                return 0;
            }
        }
        boolean hasRow = i > rowStart;
        if (i != n) {
            return 0;
        }
        if (hasCol && col > MAX_COLUMNS) {
            return 0;
        }
        if (hasRow && row < 1) {
            return 0;
        }
        if (hasCol && hasRow) {
            out[0] = (int) row - 1;
            out[1] = rowAbs ? 1 : 0;
            out[2] = col - 1;
            out[3] = colAbs ? 1 : 0;
            return 3;
        }
        if (hasCol && !rowAbs) {
            out[0] = -1;
            out[2] = col - 1;
            out[3] = colAbs ? 1 : 0;
            return 1;
        }
        if (hasRow && !hasCol) {
            // In "$1" the '$' was read as the column's, but it marks the row.
            out[0] = (int) row - 1;
            out[1] = colAbs || rowAbs ? 1 : 0;
            out[2] = -1;
            return 2;
        }
        return 0;
    }

    private static boolean readR1C1(String part, CellReference ref, int row, int col) {
        int colon = part.indexOf(':');
        String first = colon < 0 ? part : part.substring(0, colon);
        String second = colon < 0 ? null : part.substring(colon + 1);
        int[] a = new int[4];
        int kind = readR1C1Part(first, a, row, col);
        if (kind == 0) {
            return false;
        }
        if (second == null) {
            if (kind == 3) {
                setStart(ref, a);
            } else {
                // "R2" or "C3" alone is the whole row or column.
                setSpan(ref, a, a, kind);
            }
            return true;
        }
        int[] b = new int[4];
        if (readR1C1Part(second, b, row, col) != kind) {
            return false;
        }
        setSpan(ref, a, b, kind);
        return true;
    }

    /** Like readA1Part for "R1C1" forms; relative parts are added to the formula's cell. */
    private static int readR1C1Part(String s, int[] out, int baseRow, int baseCol) {
        int n = s.length();
        int i = 0;
        boolean hasRow = false;
        boolean hasCol = false;
        int[] pos = new int[1];
        if (i < n && Character.toUpperCase(s.charAt(i)) == 'R') {
            hasRow = true;
            pos[0] = i + 1;
            long[] v = readRcNumber(s, pos);
            if (v == null) {
                return 0;
            }
            i = pos[0];
            if (v[1] == 1) {
                if (v[0] < 1 || v[0] > MAX_ROWS) {
                    return 0;
                }
                out[0] = (int) v[0] - 1;
                out[1] = 1;
            } else {
                out[0] = (int) (baseRow + v[0]);
                out[1] = 0;
            }
        }
        if (i < n && Character.toUpperCase(s.charAt(i)) == 'C') {
            hasCol = true;
            pos[0] = i + 1;
            long[] v = readRcNumber(s, pos);
            if (v == null) {
                return 0;
            }
            i = pos[0];
            if (v[1] == 1) {
                if (v[0] < 1 || v[0] > MAX_COLUMNS) {
                    return 0;
                }
                out[2] = (int) v[0] - 1;
                out[3] = 1;
            } else {
                out[2] = (int) (baseCol + v[0]);
                out[3] = 0;
            }
        }
        if (i != n || (!hasRow && !hasCol)) {
            return 0;
        }
        if (hasRow && (out[0] < 0 || out[0] >= MAX_ROWS)) {
            return 0;
        }
        if (hasCol && (out[2] < 0 || out[2] >= MAX_COLUMNS)) {
            return 0;
        }
        if (hasRow && hasCol) {
            return 3;
        }
        if (hasCol) {
            out[0] = -1;
            return 1;
        }
        out[2] = -1;
        return 2;
    }

    /**
     * Reads the number after R or C: "5" gives {5, 1} (absolute), "[-2]" gives {-2, 0} and nothing
     * gives {0, 0}. pos[0] moves past what was read; null for a malformed number.
     */
    private static long[] readRcNumber(String s, int[] pos) {
        int i = pos[0];
        int n = s.length();
        if (i < n && s.charAt(i) == '[') {
            int close = s.indexOf(']', i);
            if (close < 0) {
                return null;
            }
            try {
                long v = Long.parseLong(s.substring(i + 1, close));
                pos[0] = close + 1;
                return new long[]{v, 0};
            } catch (NumberFormatException e) {
                return null;
            }
        }
        int start = i;
        long v = 0;
        while (i < n && s.charAt(i) >= '0' && s.charAt(i) <= '9') {
            v = v * 10 + (s.charAt(i) - '0');
            if (v > MAX_ROWS) {
                return null;
            }
            i++;
        }
        pos[0] = i;
        return i > start ? new long[]{v, 1} : new long[]{0, 0};
    }

    private static void setStart(CellReference ref, int[] a) {
        ref.startRow = a[0];
        ref.startRowAbs = a[1] == 1;
        ref.startCol = a[2];
        ref.startColAbs = a[3] == 1;
        ref.endRow = -1;
        ref.endCol = -1;
    }

    /**
     * Orders the two corners so the start is the top left one. Whole columns span the sheet's
     * rows and whole rows its columns, as the sheet's own ranges do; a range starting on the sheet
     * ends at its last row at the latest.
     */
    private static void setSpan(CellReference ref, int[] a, int[] b, int kind) {
        boolean swapRow = kind != 1 && a[0] > b[0];
        boolean swapCol = kind != 2 && a[2] > b[2];
        ref.startRow = kind == 1 ? 0 : swapRow ? b[0] : a[0];
        ref.startRowAbs = (swapRow ? b[1] : a[1]) == 1;
        int endRow = kind == 1 ? SHEET_ROWS - 1 : swapRow ? a[0] : b[0];
        ref.endRow = ref.startRow < SHEET_ROWS ? Math.min(endRow, SHEET_ROWS - 1) : endRow;
        ref.endRowAbs = (swapRow ? a[1] : b[1]) == 1;
        ref.startCol = kind == 2 ? 0 : swapCol ? b[2] : a[2];
        ref.startColAbs = (swapCol ? b[3] : a[3]) == 1;
        ref.endCol = kind == 2 ? MAX_COLUMNS - 1 : swapCol ? a[2] : b[2];
        ref.endColAbs = (swapCol ? a[3] : b[3]) == 1;
    }

    private static boolean isLetter(char c) {
        return c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z';
    }

    /**
     * A defined name starts with a letter, '_' or '\' (or any non-ASCII letter) and goes on with
     * letters, digits, '_', '.' or '\'.
     */
    public static boolean isName(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        char c = s.charAt(0);
        if (!(Character.isLetter(c) || c == '_' || c == '\\')) {
            return false;
        }
        for (int i = 1; i < s.length(); i++) {
            c = s.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '\\' || c == '?')) {
                return false;
            }
        }
        return true;
    }
}
