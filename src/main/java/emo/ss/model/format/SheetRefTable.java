package emo.ss.model.format;

import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.interfaces.ss.ReferenceManager;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss1.ReferValues;
import emo.ss1.rowview.PositionIterator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

/**
 * The book's table of sheet references that formulas name by index (a token's tableIndex): each
 * entry is {path, file, first sheet, last sheet}, with an empty file for this book's own sheets.
 * For another file the last values read from it are kept, so that formulas still compute while
 * that book is closed. The table is saved in the book's doors sheet 600007, in the one row the
 * file readers leave alone (TABLE_ROW): column 0 the entries' names, column 1 their kept values
 * (pairs of key and value). The readers write that sheet themselves: the .xls reader its sheet
 * references in row 1 (getExternInfo) and row 2, the .xlsx reader from row 4 on one block per
 * outside book - a head row {directory, file, number, sheet names, rows of the block, inner flag,
 * then per cached sheet its index into the names and its row count} followed by the cached rows
 * {row, first column, last column, values from column 3}. Those cached values serve an entry
 * naming that file and sheet until it has values of its own.
 */
public class SheetRefTable implements ReferenceManager {

    private static final int DOORS_SHEET = 600007;
    /** The row of doors sheet 600007 that holds this table; rows 1, 2 and 4 on are the readers'. */
    private static final int TABLE_ROW = 3;
    /** The first head row of the outside books' blocks the .xlsx reader writes. */
    private static final int READER_FIRST_ROW = 4;

    private final SpreadsheetBook book;
    private final List<String[]> refs = new ArrayList<>();
    private final List<TreeMap<Long, Object>> values = new ArrayList<>();
    private boolean dirty;
    private boolean suspended;

    public SheetRefTable(SpreadsheetBook book) {
        this.book = book;
    }

    private static long key(int sheetIndex, int row, int col) {
        return ((long) (sheetIndex + 1) << 32) | ((long) row << 14) | col;
    }

    private static boolean same(String a, String b) {
        return (a == null ? "" : a).equalsIgnoreCase(b == null ? "" : b);
    }

    // ---- entries -------------------------------------------------------------------------------

    public int getCount() {
        return refs.size();
    }

    /** The index of the entry for these names; a new entry is made when there is none. */
    @Override
    public int findNameIndex(String path, String file, String sheetName, String lastSheet) {
        for (int i = 0; i < refs.size(); i++) {
            String[] r = refs.get(i);
            if (same(r[0], path) && same(r[1], file) && same(r[2], sheetName) && same(r[3], lastSheet)) {
                return i;
            }
        }
        refs.add(new String[] {path == null ? "" : path, file == null ? "" : file,
                sheetName == null ? "" : sheetName, lastSheet == null ? "" : lastSheet});
        values.add(new TreeMap<>());
        seedFromReader(refs.size() - 1);
        dirty = true;
        store();
        return refs.size() - 1;
    }

    /** The entry of another book's table, found or made in this one. */
    public int findRefIndex(SheetRefTable other, int index) {
        String[] r = other == null ? null : other.getRefText(index);
        if (r == null) {
            return -1;
        }
        String file = r[1];
        if (file.length() == 0) {
            file = other.book.getOnlyName();
        } else if (same(file, book.getOnlyName())) {
            file = "";
        }
        return findNameIndex(file.length() == 0 ? "" : r[0], file, r[2], r[3]);
    }

    /** {path, file, first sheet, last sheet} of the entry; null when there is none. */
    @Override
    public String[] getRefText(int index) {
        return index < 0 || index >= refs.size() ? null : refs.get(index).clone();
    }

    /** The book the entry names, when it is open, and the indexes of its first and last sheet. */
    public Object[] getReference(int index) {
        String[] r = index < 0 || index >= refs.size() ? null : refs.get(index);
        if (r == null) {
            return null;
        }
        SpreadsheetBook target = bookOf(r);
        int first = -1;
        int last = -1;
        if (target != null) {
            first = target.getSheetIndex(r[2]);
            last = r[3].length() == 0 ? first : target.getSheetIndex(r[3]);
            if (first > last) {
                int t = first;
                first = last;
                last = t;
            }
        }
        return new Object[] {target, new int[] {first, last}};
    }

    private SpreadsheetBook bookOf(String[] r) {
        if (r[1].length() == 0 || same(r[1], book.getOnlyName())) {
            return book;
        }
        DoorsWorkbook workbook = DoorsRegistry.findBook(r[1]);
        return workbook == null ? null : workbook.getDocumentInfo();
    }

    private boolean refersTo(String[] r, SpreadsheetBook other) {
        return other != null && (other == book ? r[1].length() == 0 : same(r[1], other.getOnlyName()));
    }

    // ---- values --------------------------------------------------------------------------------

    private Worksheet sheetOf(int index, int sheetIndex) {
        Object[] ref = getReference(index);
        if (ref == null || ref[0] == null) {
            return null;
        }
        int[] span = (int[]) ref[1];
        int i = sheetIndex >= 0 ? sheetIndex : span[0];
        return i < 0 ? null : ((SpreadsheetBook) ref[0]).getSheetFromIndex(i);
    }

    /** The value of a cell of the entry's sheet: read from the open book, else the kept one. */
    public Object getReferData(int index, int sheetIndex, int row, int col) {
        if (index < 0 || index >= refs.size()) {
            return ReferValues.NO_DATA;
        }
        Worksheet sheet = sheetOf(index, sheetIndex);
        if (sheet != null) {
            Object cell = sheet.getCellValue(row, col);
            if (cell instanceof emo.interfaces.ss.SheetFormula) {
                cell = sheet.getCellValueForFormula(row, col, null);
            }
            return cell;
        }
        Object v = values.get(index).get(key(sheetIndex, row, col));
        if (v == null && sheetIndex >= 0) {
            v = values.get(index).get(key(-1, row, col));
        }
        return v == null ? ReferValues.NO_DATA : v;
    }

    public Object[][] getReferDataArray(int index, int startRow, int startCol, int endRow, int endCol) {
        Object[][] data = new Object[Math.max(0, endRow - startRow + 1)][Math.max(0, endCol - startCol + 1)];
        for (int r = 0; r < data.length; r++) {
            for (int c = 0; c < data[r].length; c++) {
                Object v = getReferData(index, -1, startRow + r, startCol + c);
                data[r][c] = v == ReferValues.NO_DATA ? null : v;
            }
        }
        return data;
    }

    /** The last row of the entry's sheet that holds a value, -1 when none is known. */
    public int getMaxDataRow(int index, int sheetIndex) {
        Worksheet sheet = sheetOf(index, sheetIndex);
        if (sheet != null) {
            return sheet.getMaxDataRow() - 1;
        }
        int max = -1;
        if (index >= 0 && index < values.size()) {
            long sheetKey = sheetIndex + 1L;
            for (Long k : values.get(index).keySet()) {
                // Values kept without a sheet (key sheet 0, seedFromReader) belong to every sheet.
                if ((k >>> 32) == sheetKey || (k >>> 32) == 0 || sheetIndex < 0) {
                    max = Math.max(max, (int) ((k >>> 14) & 0x3FFFF));
                }
            }
        }
        return max;
    }

    /** The kept values of the entry inside the area, by row then column. */
    public PositionIterator<Object> getReferIterator(int index, int sheetIndex, int endSheetIndex, int startRow,
            int startCol, int endRow, int endCol) {
        final List<long[]> cells = new ArrayList<>();
        final List<Object> found = new ArrayList<>();
        if (index >= 0 && index < values.size()) {
            for (Map.Entry<Long, Object> e : values.get(index).entrySet()) {
                long k = e.getKey();
                int s = (int) (k >>> 32) - 1;
                int row = (int) ((k >>> 14) & 0x3FFFF);
                int col = (int) (k & 0x3FFF);
                boolean inSheets = sheetIndex < 0 || s < 0 || s >= sheetIndex && s <= Math.max(sheetIndex, endSheetIndex);
                if (inSheets && row >= startRow && row <= endRow && col >= startCol && col <= endCol) {
                    cells.add(new long[] {row, col});
                    found.add(e.getValue());
                }
            }
        }
        return new PositionIterator<Object>() {
            private int next;

            @Override
            public boolean hasNext() {
                return next < found.size();
            }

            @Override
            public Object next() {
                if (next >= found.size()) {
                    throw new NoSuchElementException();
                }
                return found.get(next++);
            }

            @Override
            public int getRow() {
                return (int) cells.get(next - 1)[0];
            }

            @Override
            public int getCol() {
                return (int) cells.get(next - 1)[1];
            }
        };
    }

    /** Keeps the values of the entry's area (entry index, area) read from its open book. */
    public void updateRefCells(int index, int startRow, int startCol, int endRow, int endCol) {
        Object[] ref = getReference(index);
        if (ref == null || ref[0] == null || ref[0] == book) {
            return;
        }
        int[] span = (int[]) ref[1];
        SpreadsheetBook target = (SpreadsheetBook) ref[0];
        for (int s = span[0]; s <= span[1] && s >= 0; s++) {
            Worksheet sheet = target.getSheetFromIndex(s);
            if (sheet == null) {
                continue;
            }
            int lastRow = Math.min(endRow, sheet.getMaxDataRow() - 1);
            for (int r = startRow; r <= lastRow; r++) {
                for (int c = startCol; c <= endCol; c++) {
                    Object v = sheet.getCellValue(r, c);
                    if (v instanceof emo.interfaces.ss.SheetFormula) {
                        v = sheet.getCellValueForFormula(r, c, null);
                    }
                    if (v == null) {
                        values.get(index).remove(key(s, r, c));
                    } else {
                        values.get(index).put(key(s, r, c), v);
                    }
                }
            }
        }
        dirty = true;
        store();
    }

    @Override
    public void updateRange(int index, int startRow, int startCol, int endRow, int endCol) {
        updateRefCells(index, startRow, startCol, endRow, endCol);
    }

    /** Keeps every value now readable from the open books the entries name. */
    public void refreshAll() {
        if (suspended) {
            return;
        }
        for (int i = 0; i < refs.size(); i++) {
            Object[] ref = getReference(i);
            if (ref != null && ref[0] != null && ref[0] != book) {
                int[] span = (int[]) ref[1];
                Worksheet sheet = span[0] < 0 ? null : ((SpreadsheetBook) ref[0]).getSheetFromIndex(span[0]);
                if (sheet != null) {
                    updateRefCells(i, 0, 0, sheet.getMaxDataRow() - 1, Math.max(0, sheet.getMaxDataColumn() - 1));
                }
            }
        }
    }

    /** The values kept for a book that is closing: they serve while it is away. */
    public void removeBook(SpreadsheetBook closing) {
        for (int i = 0; i < refs.size(); i++) {
            if (refersTo(refs.get(i), closing) && closing != book) {
                int[] span = (int[]) getReference(i)[1];
                Worksheet sheet = span[0] < 0 ? null : closing.getSheetFromIndex(span[0]);
                if (sheet != null) {
                    updateRefCells(i, 0, 0, sheet.getMaxDataRow() - 1, Math.max(0, sheet.getMaxDataColumn() - 1));
                }
            }
        }
    }

    /** The indexes of the entries that name the book, null when none does. */
    public int[] remapSheets(SpreadsheetBook other, boolean background) {
        int[] found = new int[refs.size()];
        int n = 0;
        for (int i = 0; i < refs.size(); i++) {
            if (refersTo(refs.get(i), other)) {
                found[n++] = i;
            }
        }
        if (n == 0) {
            return null;
        }
        int[] result = new int[n];
        System.arraycopy(found, 0, result, 0, n);
        return result;
    }

    public void updateBookNames(SpreadsheetBook other) {
        refreshAll();
    }

    /** A sheet of the book was renamed: the entries naming it follow. */
    public void renameSheetEntry(SpreadsheetBook other, String oldName, String newName) {
        for (String[] r : refs) {
            if (refersTo(r, other)) {
                if (same(r[2], oldName)) {
                    r[2] = newName;
                    dirty = true;
                }
                if (same(r[3], oldName)) {
                    r[3] = newName;
                    dirty = true;
                }
            }
        }
    }

    public void renameSheetValues(SpreadsheetBook other, boolean isCopyBook) {
        refreshAll();
    }

    /** The book was saved as another file: the entries naming the old file name the new one. */
    public void updateRefNames(String dirPath, String oldFile, String newPath, String newFile) {
        for (String[] r : refs) {
            if (r[1].length() > 0 && same(r[1], oldFile)) {
                r[0] = newPath == null ? "" : newPath;
                r[1] = newFile == null ? "" : newFile;
                dirty = true;
            }
        }
    }

    @Override
    public void replaceRefText(SpreadsheetBook newBook, String[] newText, String[] oldText) {
        for (String[] r : refs) {
            if (same(r[0], oldText[0]) && same(r[1], oldText[1])) {
                r[0] = newText[0];
                r[1] = newText[1];
                dirty = true;
            }
        }
    }

    /** Whether an entry names a sheet of the other book called like the sheet. */
    public boolean isRefInSheet(SpreadsheetBook other, Worksheet sheet) {
        for (String[] r : refs) {
            if (refersTo(r, other) && (same(r[2], sheet.getName()) || same(r[3], sheet.getName()))) {
                return true;
            }
        }
        return false;
    }

    /** Whether some formula may read another file. */
    public boolean hasFormulaRefs() {
        for (String[] r : refs) {
            if (r[1].length() > 0) {
                return true;
            }
        }
        return false;
    }

    /** Entries no formula uses any more keep their index but give up their kept values. */
    public void removeUnused(boolean[] used) {
        for (int i = 0; i < values.size(); i++) {
            if (used == null || i >= used.length || !used[i]) {
                values.get(i).clear();
            }
        }
        dirty = true;
        store();
    }

    public void clearCaches() {
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** While suspended (a book being opened) nothing is refreshed or written. */
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
        store();
    }

    // ---- ReferenceManager ------------------------------------------------------------------------

    /** The entries whose kept values hold the row. */
    @Override
    public int[] getReferencedRows(int row) {
        int[] found = new int[values.size()];
        int n = 0;
        for (int i = 0; i < values.size(); i++) {
            for (Long k : values.get(i).keySet()) {
                if ((int) ((k >>> 14) & 0x3FFFF) == row) {
                    found[n++] = i;
                    break;
                }
            }
        }
        int[] result = new int[n];
        System.arraycopy(found, 0, result, 0, n);
        return result;
    }

    /** The doors row of entry index: the table's row, which holds every entry. */
    @Override
    public int getRow(int index) {
        return TABLE_ROW;
    }

    /**
     * The book's doors sheet 600007, made when the book has none yet: the file readers write their
     * outside references into it while a book is read.
     */
    @Override
    public DoorsSheet getSheet() {
        DoorsSheet sheet = book.getDoorsSheet(DOORS_SHEET);
        if (sheet == null && book.getParent() != null) {
            sheet = book.getParent().getOrCreateSheet(DOORS_SHEET);
        }
        return sheet;
    }

    // ---- storage -------------------------------------------------------------------------------

    /** Reads the table from the book's doors sheet. */
    public void loadRefTable() {
        refs.clear();
        values.clear();
        DoorsSheet sheet = book.getDoorsSheet(DOORS_SHEET);
        if (sheet == null) {
            return;
        }
        Object names = sheet.getDoorsUnit(TABLE_ROW, 0);
        Object kept = sheet.getDoorsUnit(TABLE_ROW, 1);
        Object[] entries = names instanceof Object[] ? (Object[]) names : new Object[0];
        Object[] keptValues = kept instanceof Object[] ? (Object[]) kept : new Object[0];
        for (int e = 0; e < entries.length; e++) {
            String[] r = entries[e] instanceof String[] ? ((String[]) entries[e]).clone() : null;
            refs.add(r != null && r.length == 4 ? r : new String[] {"", "", "", ""});
            TreeMap<Long, Object> map = new TreeMap<>();
            if (e < keptValues.length && keptValues[e] instanceof Object[]) {
                Object[] pairs = (Object[]) keptValues[e];
                for (int i = 0; i + 1 < pairs.length; i += 2) {
                    if (pairs[i] instanceof Long) {
                        map.put((Long) pairs[i], pairs[i + 1]);
                    }
                }
            }
            values.add(map);
            seedFromReader(e);
        }
        dirty = false;
    }

    /** The book is closing: the table is written one last time and let go. */
    public void releaseAll() {
        store();
        refs.clear();
        values.clear();
    }

    /** Writes the table to the book's doors sheet when it changed. */
    private void store() {
        if (!dirty || refs.isEmpty() || suspended) {
            return;
        }
        DoorsSheet sheet = book.getParent().getOrCreateSheet(DOORS_SHEET);
        Object[] names = new Object[refs.size()];
        Object[] kept = new Object[refs.size()];
        for (int i = 0; i < refs.size(); i++) {
            names[i] = refs.get(i).clone();
            Object[] pairs = new Object[values.get(i).size() * 2];
            int n = 0;
            for (Map.Entry<Long, Object> e : values.get(i).entrySet()) {
                pairs[n++] = e.getKey();
                pairs[n++] = e.getValue();
            }
            kept[i] = pairs;
        }
        sheet.setDoorsUnit(TABLE_ROW, 0, names);
        sheet.setDoorsUnit(TABLE_ROW, 1, kept);
        dirty = false;
    }


    /**
     * Gives an entry that has no kept values yet the values the .xlsx reader cached for its file
     * and first sheet (the blocks from READER_FIRST_ROW on, see the class comment).
     */
    private void seedFromReader(int index) {
        String[] r = refs.get(index);
        TreeMap<Long, Object> kept = values.get(index);
        DoorsSheet sheet = book.getDoorsSheet(DOORS_SHEET);
        if (sheet == null || !kept.isEmpty() || r[1].length() == 0) {
            return;
        }
        int head = READER_FIRST_ROW;
        while (sheet.getDoorsUnit(head, 3) instanceof String[]) {
            String[] sheetNames = (String[]) sheet.getDoorsUnit(head, 3);
            Object file = sheet.getDoorsUnit(head, 1);
            boolean sameFile = file instanceof String && same((String) file, r[1]);
            int dataRow = head + 1;
            for (int k = 0; sheet.getDoorsUnit(head, 6 + 3 * k) instanceof Integer; k++) {
                int sheetId = (Integer) sheet.getDoorsUnit(head, 6 + 3 * k);
                Object count = sheet.getDoorsUnit(head, 7 + 3 * k);
                int rows = count instanceof Integer ? (Integer) count : 0;
                boolean sameSheet = sheetId >= 0 && sheetId < sheetNames.length && same(sheetNames[sheetId], r[2]);
                for (int j = 0; j < rows && sameFile && sameSheet; j++) {
                    readCachedRow(sheet, dataRow + j, kept);
                }
                dataRow += Math.max(0, rows);
            }
            Object blockRows = sheet.getDoorsUnit(head, 4);
            head += blockRows instanceof Integer && (Integer) blockRows > 0 ? (Integer) blockRows : 1;
        }
    }

    /** One cached row {row, first column, last column, values from column 3} into kept. */
    private static void readCachedRow(DoorsSheet sheet, int doorsRow, TreeMap<Long, Object> kept) {
        Object row = sheet.getDoorsUnit(doorsRow, 0);
        Object first = sheet.getDoorsUnit(doorsRow, 1);
        Object last = sheet.getDoorsUnit(doorsRow, 2);
        if (!(row instanceof Integer) || !(first instanceof Integer) || !(last instanceof Integer)) {
            return;
        }
        for (int c = (Integer) first; c <= (Integer) last; c++) {
            Object v = sheet.getDoorsUnit(doorsRow, 3 + c - (Integer) first);
            if (v != null) {
                kept.put(key(-1, (Integer) row, c), v);
            }
        }
    }

    public void rebuildIndex() {
        if (refs.isEmpty()) {
            loadRefTable();
        }
    }
}
