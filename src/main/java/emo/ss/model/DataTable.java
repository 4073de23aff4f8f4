/*
 * Stores data-table definitions for each sheet in the workbook's row-object storage and rebuilds
 * their result cells. Each table is saved as a row of nine ints: type, start row and column, end
 * row and column, first input row and column, and second input row and column. The row keys are
 * listed under unit (210, 14) of the sheet. loadTables and loadAllTables read these rows back into
 * maps keyed by buildKey, and writeTables replaces them. recalcTable puts each header value into
 * the input cell or cells, recalculates silently, copies the result into the body cell and then
 * restores the inputs. Remove, move, copy and input-change operations write the new maps at once
 * and return undo edits that rewrite the old or new map.
 */
package emo.ss.model;

import app.calc.function.FormulaUtil;
import app.formula.parser.CopyRange2;
import app.calc.TableEntry;
import app.autosave.RealTimeSaver;
import doc.model.api.Element2;

import emo.commonkit.ClassFactory;
import emo.commonkit.ColorUtil;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.object.FormulaCommonError;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.recalc.DepUtil;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.pastelink.PasteLinkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class DataTable {

    /**
     * Set once when the class loads, from whether the undo level is 0, and later changed only by
     * setTracking. It decides whether refreshIfTracked, refreshIfTrackedAfterEdit and the
     * ChangeVariableEdit dirty marking do anything.
     */
    private static boolean trackingEnabled = UndoHelper.getUndoLevel() == 0;
    /**
     * Reused by every buildKey call. buildKey is synchronized on the class, so two threads never
     * share the buffer while a key is being built.
     */
    private static StringBuffer keyBuffer = new StringBuffer(50);
    /**
     * Used only inside the synchronized flushChangedTables, which fills it and clears it in the
     * same call, so it is empty between calls.
     */
    private static HashMap<String, TableEntry> pendingTables = new HashMap<String, TableEntry>();

    /**
     * Writes only into a cell that already holds a formula, so plain or empty cells in the table
     * body are left untouched. A null result is stored as ColorUtil.NULL_VALUE rather than null.
     */
    private static void setFormulaResult(Worksheet ws, int row, int col, Object value) {
        Object cell = ws.getCellValue(row, col);
        if (cell instanceof SheetFormula) {
            if (value == null)
                value = ColorUtil.NULL_VALUE;
            ((SheetFormula) cell).setValue(value);
        }
    }

    /**
     * Always passes true, so every map written through here is bracketed by the before and after
     * data-table recalculation calls in DepUtil.
     */
    public static void writeTableMap(String bookName, int sheetID, HashMap map, int flags) {
        writeTables(bookName, sheetID, map, flags, true);
    }

    /**
     * Replaces all stored tables of one sheet with the values in the table map. It returns without
     * change when the book or sheet cannot be found. The optional DepUtil calls run before the old
     * rows are disposed and after the new unit is written.
     */
    public static void writeTables(String bookName, int sheetID, HashMap table, int flags, boolean previousPiecewiseFunction) {
        SpreadsheetBook book = getTableBook(bookName);
        if (book == null || book.getDoorsSheet(sheetID) == null) {
            return;
        }
        if (previousPiecewiseFunction) {
            DepUtil.recalcDataTables(bookName, sheetID, false);
        }
        // Old rows must be disposed first; otherwise their keys would be dropped from the unit
        // while the row objects stayed in storage.
        clearDoorsUnit(book, sheetID);
        RealTimeSaver autoSaver = book.getMainSave();
        // Bit 0 of flags selects the auto-recover setting used while the rows are written. The
        // setting is changed only when it differs from the current one, and it is put back after
        // the loop. Example: flags 1 with current false sets it to true, then back to false.
        boolean currentReadOnlyStatus = autoSaver.isReadOnlyAllowed();
        boolean newStatus = (flags & 1) != 0;
        boolean dirtyBook = newStatus ^ currentReadOnlyStatus;
        if (dirtyBook) {
            autoSaver.setAutoRecover(newStatus);
        }
        Iterator en = table.entrySet().iterator();
        int[] keys = new int[table.size()];
        int index = 0;
        while (en.hasNext()) {
            TableEntry entry = ((Map.Entry<String, TableEntry>) en.next()).getValue();
            if (entry == null) {
                continue;
            }
            // The order of the nine ints is the record layout that loadTables and loadAllTables
            // read back by index, so both sides must change together.
            keys[index] = book.setDoorsRowObject(sheetID, new Object[]{new int[]{entry.getType(), entry.getStartRow(), entry.getStartColumn(), entry.getEndRow(), entry.getEndColumn(),
                                                                                 entry.getRefRow(), entry.getRefCol(), entry.getRef2Row(), entry.getRef2Col()}});
            ++index;
        }
        if (dirtyBook) {
            autoSaver.setAutoRecover(currentReadOnlyStatus);
        }
        // The same unit id pair (210, 14) is read by loadTables, loadAllTables and clearDoorsUnit.
        book.setDoorsUnit(sheetID, 210, 14, keys, flags);
        if (previousPiecewiseFunction) {
            DepUtil.recalcDataTables(bookName, sheetID, true);
        }
    }

    /**
     * Gives every formula cell in the table body the range tokens built from the entry's type and
     * input references. Both loops stop before the start row and column, so the header row and
     * header column are skipped. Example: start (2,3) and end (5,6) visit rows 5 to 3 and columns
     * 6 to 4.
     */
    public static void applyTokensToRange(Worksheet ws, TableEntry entry) {
        CToken[] tokens = FormulaUtil.makeRangeTokens(entry.getType(), entry.refRow, entry.refCol, entry.ref2Row, entry.ref2Col);
        int firstRow = entry.getStartRow();
        int firstCol = entry.getStartColumn();
        int lastRow = entry.getEndRow();
        int lastCol = entry.getEndColumn();
        for (int r = lastRow; r > firstRow; --r) {
            for (int c = lastCol; c > firstCol; --c) {
                Object cell = ws.getCellValue(r, c);
                if (!(cell instanceof SheetFormula)) continue;
                SheetFormula sf = (SheetFormula) cell;
                sf.setTokenArray(tokens);
            }
        }
    }

    /**
     * Covers the same body area as applyTokensToRange. It changes only formulas of type 3, the
     * type that createFormulaCell requests, so other formulas in the range keep their tokens.
     */
    public static void setRangeTokens(String bookName, int sheetID, int firstRow, int firstCol, int lastRow, int lastCol, CToken[] tokens) {
        Worksheet ws = getTableBook(bookName).getSheet(sheetID);
        for (int r = lastRow; r > firstRow; --r) {
            for (int c = lastCol; c > firstCol; --c) {
                Object cell = ws.getCellValue(r, c);
                if (!(cell instanceof SheetFormula)) continue;
                SheetFormula sf = (SheetFormula) cell;
                if (sf.getFormulaType() != 3) continue;
                sf.setTokenArray(tokens);
            }
        }
    }

    /**
     * Rebuilds each entry's tokens from its current input references and pushes them into its
     * body. ChangeVariableEdit calls this after it moves or invalidates references.
     */
    static void resetTokens(HashMap<String, TableEntry> map) {
        Set<Map.Entry<String, TableEntry>> entries = map.entrySet();
        for (Map.Entry<String, TableEntry> entry : entries) {
            TableEntry te = entry.getValue();
            CToken[] tokens = FormulaUtil.makeRangeTokens(te.getType(), te.getRefRow(), te.getRefCol(), te.getRef2Row(), te.getRef2Col());
            setRangeTokens(te.getBookName(), te.getSheetID(), te.getStartRow(), te.getStartColumn(), te.getEndRow(), te.getEndColumn(), tokens);
        }
    }

    /**
     * The returned edit applies the input-reference change inside its constructor, so calling this
     * already changes the stored tables.
     */
    public static UndoEdit2 createChangeVariableEdit(String bookName, int sheetID, int dR, int dC, int aR, int aC, int eR, int eC) {
        return new ChangeVariableEdit(bookName, sheetID, dR, dC, aR, aC, eR, eC);
    }

    /**
     * Disposes each stored row from last to first, then empties the key unit so that loaders see
     * no tables for the sheet.
     */
    public static void clearDoorsUnit(SpreadsheetBook book, int sheetID) {
        Object entry = book.getDoorsUnit(sheetID, 210, 14);
        if (entry == null) {
            return;
        }
        int[] keys = (int[]) entry;
        for (int i = keys.length - 1; i >= 0; --i) {
            book.disposeRowObject(sheetID, keys[i]);
        }
        book.setDoorsUnit(sheetID, 210, 14, null, 0);
    }

    /**
     * Clones every entry so that later changes to the source map's entries do not reach the copy.
     * A null map gives null.
     */
    static HashMap<String, TableEntry> copyMap(HashMap<String, TableEntry> old) {
        if (old == null) return null;
        Set entrys = old.entrySet();
        Iterator it = entrys.iterator();
        HashMap<String, TableEntry> newOne = new HashMap<String, TableEntry>();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            newOne.put((String) entry.getKey(), (TableEntry) ((TableEntry) entry.getValue()).clone());
        }
        return newOne;
    }

    /**
     * oldMap and newMap are shallow copies that share entry objects with the loaded map. The
     * removal is written immediately, and the returned edit only replays the two maps.
     */
    public static UndoEdit2 removeTableKey(String bookName, int sheetID, int row, int col) {
        HashMap<String, TableEntry> oldMap = new HashMap<String, TableEntry>();
        HashMap<String, TableEntry> newMap = new HashMap<String, TableEntry>();
        HashMap<String, TableEntry> ret = loadTables(bookName, sheetID);
        oldMap.putAll(ret);
        // Tables are keyed by their start cell, so row and col must be the table's top-left corner
        // for the removal to match.
        String key = DataTable.buildKey(bookName, sheetID, row, col);
        ret.remove(key);
        newMap.putAll(ret);
        DataTable.writeTableMap(bookName, sheetID, ret, 0);
        return new TableKeyEdit(bookName, sheetID, oldMap, newMap);
    }

    /**
     * Resolves a book name to its SpreadsheetBook through the registry's DoorsWorkbook.
     */
    static SpreadsheetBook getTableBook(String bookName) {
        DoorsWorkbook book = DoorsRegistry.findBook(bookName);
        return book.getDocumentInfo();
    }

    /**
     * Returns the computed value for a formula, plain text for a text element, and the raw cell
     * object (possibly null) otherwise. recalcTable compares and copies these values.
     */
    public static Object getCellDisplayValue(Worksheet ws, int r, int c) {
        Object cell = ws.getCellValue(r, c);
        Object value = cell;
        if (cell instanceof SheetFormula) {
            value = ((SheetFormula) cell).getValue();
        } else if (cell instanceof Element2) {
            value = SheetUtils.getPlainText((Element2) cell);
        }
        return value;
    }

    /**
     * Key format is row|col|sheetID|bookName, for example buildKey("Book1", 4, 2, 3) gives
     * "2|3|4|Book1". toString copies the buffer, so the returned key survives the next call.
     */
    public static synchronized String buildKey(String bookName, int sheetID, int row, int col) {
        keyBuffer.setLength(0);
        StringBuffer sb = keyBuffer;
        sb.append(row);
        sb.append('|');
        sb.append(col);
        sb.append('|');
        sb.append(sheetID);
        sb.append('|');
        sb.append(bookName);
        return sb.toString();
    }

    /**
     * Returns null rather than an empty array when the sheet has no tables. Each range covers the
     * whole table, including its header row and column.
     */
    public static CopyRange2[] getTableRanges(String bookName, int sheetID) {
        HashMap<String, TableEntry> map = loadTables(bookName, sheetID);
        if (map.size() == 0) {
            return null;
        }
        ArrayList ret = new ArrayList(3);
        for (Map.Entry<String, TableEntry> entry : map.entrySet()) {
            TableEntry te = entry.getValue();
            ret.add(new CopyRange2(1, te.getStartRow(), te.getStartColumn(), te.getEndRow(), te.getEndColumn()));
        }
        return (CopyRange2[]) ret.toArray(new CopyRange2[ret.size()]);
    }

    /**
     * Builds a formula cell of type 3 holding the given tokens and cached value. A null value is
     * stored as ColorUtil.NULL_VALUE, as in setFormulaResult.
     */
    public static SheetFormula createFormulaCell(Object value, CToken[] tokens) {
        Object cv = value;
        if (value == null)
            cv = ColorUtil.NULL_VALUE;
        SheetFormula sf = (SheetFormula) ClassFactory.newInstance("emo.ss1.data.Formula", 3);
        sf.setTokenArray(tokens);
        sf.setValue(cv);
        return sf;
    }

    /**
     * Collects the tables of every registered workbook into one map. Sheet type 10 reads the table
     * sheet list, 0 reads the normal sheet list, and -1 joins both. Each entry is named by the
     * workbook's getAuthor() value, which is also used in its key.
     */
    protected static HashMap<String, TableEntry> loadAllTables(int sheetType) {
        HashMap<String, TableEntry> map = new HashMap<String, TableEntry>();
        Vector<DoorsWorkbook> ss = DoorsRegistry.getBooks();
        if (ss == null) {
            return map;
        }
        Vector sheets = null;
        int size = ss.size();
        for (int i = 0; i < size; ++i) {
            DoorsWorkbook db = ss.get(i);
            SpreadsheetBook book = db.getDocumentInfo();
            if (book == null) continue;
            String name = db.getAuthor();
            switch (sheetType) {
                case 10: {
                    sheets = book.getTableSheetVector();
                    break;
                }
                case 0: {
                    sheets = book.getSheetVector();
                    break;
                }
                // When only one of the two lists exists, that list is used alone. The joined copy
                // is made only when both are present, and it is the last case, so no break is
                // needed.
                case -1: {
                    sheets = book.getSheetVector();
                    Vector<Worksheet> tables = book.getTableSheetVector();
                    if (sheets == null) {
                        sheets = tables;
                        break;
                    }
                    if (tables == null) break;
                    Vector result = new Vector<Worksheet>(sheets.size() + tables.size());
                    result.addAll(sheets);
                    result.addAll(tables);
                    sheets = result;
                }
            }
            if (sheets == null) continue;
            int siz = sheets.size();
            for (int j = 0; j < siz; ++j) {
                int sheetID = ((Worksheet) sheets.get(j)).getID();
                Object row = book.getDoorsUnit(sheetID, 210, 14);
                if (row == null) continue;
                int[] keys = (int[]) row;
                for (int k = 0; k < keys.length; ++k) {
                    Object value = book.getDoorsRowObject(sheetID, keys[k])[0];
                    int[] record = (int[]) value;
                    TableEntry entry = new TableEntry();
                    entry.setBookName(name);
                    entry.setSheetID(sheetID);
                    entry.setType(record[0]);
                    entry.setStartRow(record[1]);
                    entry.setStartColumn(record[2]);
                    entry.setEndRow(record[3]);
                    entry.setEndColumn(record[4]);
                    entry.setRefRow(record[5]);
                    entry.setRefCol(record[6]);
                    entry.setRef2Row(record[7]);
                    entry.setRef2Col(record[8]);
                    String key = DataTable.buildKey(name, sheetID, record[1], record[2]);
                    map.put(key, entry);
                }
            }
        }
        return map;
    }

    /**
     * Never returns null. A missing book, sheet or key unit gives a fresh empty map, and callers
     * may change the result freely.
     */
    public static HashMap<String, TableEntry> loadTables(String bookName, int sheetID) {
        HashMap<String, TableEntry> map = new HashMap<String, TableEntry>();
        DoorsWorkbook db = DoorsRegistry.findBook(bookName);
        if (db == null) {
            return map;
        }
        SpreadsheetBook book = DataTable.getTableBook(bookName);
        if (book == null || book.getDoorsSheet(sheetID) == null) {
            return map;
        }
        Object row = book.getDoorsUnit(sheetID, 210, 14);
        if (row == null) {
            return map;
        }
        int[] keys = (int[]) row;
        for (int i = 0; i < keys.length; ++i) {
            // Field 0 of each stored row object is the int[9] record written by writeTables.
            Object value = book.getDoorsRowObject(sheetID, keys[i])[0];
            int[] record = (int[]) value;
            TableEntry entry = new TableEntry();
            entry.setBookName(bookName);
            entry.setSheetID(sheetID);
            entry.setType(record[0]);
            entry.setStartRow(record[1]);
            entry.setStartColumn(record[2]);
            entry.setEndRow(record[3]);
            entry.setEndColumn(record[4]);
            entry.setRefRow(record[5]);
            entry.setRefCol(record[6]);
            entry.setRef2Row(record[7]);
            entry.setRef2Col(record[8]);
            String key = DataTable.buildKey(bookName, sheetID, record[1], record[2]);
            map.put(key, entry);
        }
        return map;
    }

    /**
     * Gathers the changed entries by key, clears their dirty flags, recalculates them and fires
     * one sheet event. The list is walked from the end, so when two entries share a start cell,
     * the one earlier in the list is kept.
     */
    public static synchronized void flushChangedTables(SpreadsheetBook book, ArrayList<TableEntry> list) {
        if (book == null) {
            return;
        }
        Worksheet ws = book.getSheet();
        if (ws == null) {
            return;
        }
        for (int index = list.size() - 1; index >= 0; --index) {
            TableEntry entry = list.get(index);
            String key = DataTable.buildKey(entry.getBookName(), entry.getSheetID(), entry.getStartRow(), entry.getStartColumn());
            pendingTables.put(key, entry);
            entry.dirty = false;
        }
        DataTable.updateTables(pendingTables, ws);
        pendingTables.clear();
    }

    /**
     * Shifts the tables whose start cells are listed in vector by rowCount rows and columnCount
     * columns. Their input references are not moved. Every old key is removed before any moved
     * entry is added, so a table that lands on another moved table's old corner is not deleted.
     */
    public static UndoEdit2 moveTables(String bookName, int sheetID, int rowCount, int columnCount, Vector vector) {
        HashMap<String, TableEntry> oldMap = new HashMap<String, TableEntry>();
        HashMap<String, TableEntry> newMap = new HashMap<String, TableEntry>();
        HashMap<String, TableEntry> map = loadTables(bookName, sheetID);
        oldMap.putAll(map);
        newMap.putAll(map);
        int size = vector.size();
        for (int i = 0; i < size; ++i) {
            int[] poi = (int[]) vector.get(i);
            String key = DataTable.buildKey(bookName, sheetID, poi[0], poi[1]);
            newMap.remove(key);
        }
        for (int i = 0; i < size; ++i) {
            int[] poi = (int[]) vector.get(i);
            int sr = poi[0];
            int sc = poi[1];
            int tr = sr + rowCount;
            int tc = sc + columnCount;
            String oldKey = DataTable.buildKey(bookName, sheetID, sr, sc);
            String newKey = DataTable.buildKey(bookName, sheetID, tr, tc);
            // Each listed start cell must key a loaded table. The span is kept, for example
            // (3,1)-(6,4) moved by 2 rows and 1 column becomes (5,2)-(8,5).
            TableEntry newEntry = (TableEntry) map.get(oldKey).clone();
            int rowSpan = newEntry.getEndRow() - sr;
            int colSpan = newEntry.getEndColumn() - sc;
            newEntry.setStartRow(tr);
            newEntry.setStartColumn(tc);
            newEntry.setEndRow(tr + rowSpan);
            newEntry.setEndColumn(tc + colSpan);
            newMap.put(newKey, newEntry);
        }
        DataTable.writeTableMap(bookName, sheetID, newMap, 0);
        return new TableKeyEdit(bookName, sheetID, oldMap, newMap);
    }

    /**
     * Clones the source sheet's tables onto the destination sheet with the destination book and
     * sheet set, and rekeys them. The source sheet is written with the empty newSource map. The
     * destination map holds only the copies, so its previous tables are replaced. Both changes are
     * grouped in one compound edit, so one undo restores both sheets.
     */
    public static UndoEdit2 copyTables(String bookName, int sheetID, String destBook, int destID) {
        HashMap<String, TableEntry> oldSource = DataTable.loadTables(bookName, sheetID);
        HashMap<String, TableEntry> newSource = new HashMap<String, TableEntry>();
        HashMap<String, TableEntry> oldDest = DataTable.loadTables(destBook, destID);
        HashMap<String, TableEntry> newDest = new HashMap<String, TableEntry>();
        Iterator<Map.Entry<String, TableEntry>> it = oldSource.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, TableEntry> entry = it.next();
            TableEntry te = entry.getValue();
            te = (TableEntry) te.clone();
            te.setBookName(destBook);
            te.setSheetID(destID);
            String key = DataTable.buildKey(destBook, destID, te.getStartRow(), te.getStartColumn());
            newDest.put(key, te);
        }
        ECompoundEdit cmp = new ECompoundEdit();
        DataTable.writeTableMap(bookName, sheetID, newSource, 0);
        cmp.addEdit(new TableKeyEdit(bookName, sheetID, oldSource, newSource));
        DataTable.writeTableMap(destBook, destID, newDest, 0);
        cmp.addEdit(new TableKeyEdit(destBook, destID, oldDest, newDest));
        cmp.end();
        return cmp;
    }

    public static void refreshTables(SpreadsheetBook book) {
        DataTable.refreshBookTables(book);
    }

    /**
     * The table set is chosen from the number type of the active sheet's id, and tables of every
     * registered book of that type are recalculated. The change event is fired on this book's
     * active sheet.
     */
    private static void refreshBookTables(SpreadsheetBook book) {
        if (book == null) {
            return;
        }
        Worksheet ws = book.getSheet();
        if (ws == null) {
            return;
        }
        int sheetType = SheetUtils.getNumberType(ws.getID());
        HashMap<String, TableEntry> map = DataTable.loadAllTables(sheetType);
        DataTable.updateTables(map, ws);
    }

    /**
     * Recalculates every entry before firing event 2 once, so listeners see all tables updated
     * together.
     */
    private static void updateTables(HashMap map, Worksheet ws) {
        if (map == null || map.size() == 0) {
            return;
        }
        Set<Map.Entry> entrys = (Set<Map.Entry>) map.entrySet();
        for (Map.Entry entry : entrys) {
            TableEntry enty = (TableEntry) entry.getValue();
            DataTable.recalcTable(enty);
        }
        if (ws != null) {
            ws.fireEvents(2);
        }
    }

    /**
     * Behaves the same as refreshIfTrackedAfterEdit: a refresh runs only while tracking is
     * enabled.
     */
    public static void refreshIfTracked(SpreadsheetBook book) {
        if (trackingEnabled) {
            DataTable.refreshBookTables(book);
        }
    }

    public static void refreshIfTrackedAfterEdit(SpreadsheetBook book) {
        if (trackingEnabled) {
            DataTable.refreshBookTables(book);
        }
    }

    /**
     * Refills the table's body cells. The header row and header column are never written.
     */
    static void recalcTable(TableEntry table) {
        if (table == null) {
            return;
        }
        boolean cellNotEmpty = false;
        String bookName = table.getBookName();
        int sheetID = table.getSheetID();
        int type = table.getType();
        int startRow = table.getStartRow();
        int startColumn = table.getStartColumn();
        int endRow = table.getEndRow();
        int endColumn = table.getEndColumn();
        int refRowEntry1 = table.getRefRow();
        int refColEntry1 = table.getRefCol();
        int row2Entry = table.getRef2Row();
        int col2Entry = table.getRef2Col();
        SpreadsheetBook book = DataTable.getTableBook(bookName);
        Worksheet ws = book.getSheet(sheetID);
        // A negative first input, or a negative second input for type 2, is how ChangeVariableEdit
        // marks a reference that was overwritten.
        if (refRowEntry1 < 0 || refColEntry1 < 0 || type == 2 && (row2Entry < 0 || col2Entry < 0)) {
            // An input cell reference is invalid: every result cell gets error 13
            for (int col = endColumn; col > startColumn; --col) {
                for (int row = endRow; row > startRow; --row) {
                    DataTable.setFormulaResult(ws, row, col, FormulaCommonError.getError(13));
                }
            }
            // The recalculation and link update cover the whole table, including headers. Example:
            // start (2,3) and end (5,6) update links for 4 rows and 4 columns starting at (2,3).
            Recalculator.onRefRangeRecalc(bookName, sheetID, startRow, startColumn, endRow, endColumn);
            PasteLinkHelper.updateLinksInRange(startRow, startColumn, endRow - startRow + 1, endColumn - startColumn + 1, ws);
            return;
        }
        // The inputs' current contents are saved so that they can be put back after the
        // substitution loops, leaving the sheet as the user had it.
        Object oldValue1 = ws.getCellValue(refRowEntry1, refColEntry1);
        Object oldValue2 = type == 2 ? ws.getCellValue(row2Entry, col2Entry) : null;
        // Type 0 runs by column. Each header value from the start row goes into the single input
        // cell, and after a silent recalc the value shown in the start column of each row is
        // copied into that row's body cell.
        if (type == 0) {
            for (int column = startColumn + 1; column <= endColumn; ++column) {
                DataTable.setRawCellValue(ws, refRowEntry1, refColEntry1, DataTable.getCellDisplayValue(ws, startRow, column));
                Recalculator.onCellRecalcSilently(ws, refRowEntry1, refColEntry1);
                for (int row = startRow + 1; row <= endRow; ++row) {
                    Object oldValue = DataTable.getCellDisplayValue(ws, row, startColumn);
                    Object oldCell = ws.getCellValue(row, column);
                    Object cell = DataTable.getCellDisplayValue(ws, row, startColumn);
                    // A cell is written only when valuesEqual reports a difference. Any write sets
                    // cellNotEmpty, which triggers the body recalculation at the end.
                    if (!emo.ss.filter.FormulaUtil.valuesEqual(oldCell, cell)) {
                        DataTable.setFormulaResult(ws, row, column, cell);
                        if (cell != null && !cell.equals(oldValue)) {
                            PasteLinkHelper.updateLinksInRange(row, column, 1, 1, ws);
                        }
                        cellNotEmpty = true;
                    }
                }
            }
            // Restoring and recalculating the input makes its dependents show the original results
            // again instead of the value from the last column.
            DataTable.setRawCellValue(ws, refRowEntry1, refColEntry1, oldValue1);
            Recalculator.onCellRecalcSilently(ws, refRowEntry1, refColEntry1);
        } else if (type == 1) {
            for (int row = startRow + 1; row <= endRow; ++row) {
                DataTable.setRawCellValue(ws, refRowEntry1, refColEntry1, DataTable.getCellDisplayValue(ws, row, startColumn));
                Recalculator.onCellRecalcSilently(ws, refRowEntry1, refColEntry1);
                for (int column = startColumn + 1; column <= endColumn; ++column) {
                    Object oldValue = DataTable.getCellDisplayValue(ws, startRow, column);
                    Object oldCell = ws.getCellValue(row, column);
                    Object cell = DataTable.getCellDisplayValue(ws, startRow, column);
                    if (!emo.ss.filter.FormulaUtil.valuesEqual(oldCell, cell)) {
                        DataTable.setFormulaResult(ws, row, column, cell);
                        if (cell != null && !cell.equals(oldValue)) {
                            PasteLinkHelper.updateLinksInRange(row, column, 1, 1, ws);
                        }
                        cellNotEmpty = true;
                    }
                }
            }
            DataTable.setRawCellValue(ws, refRowEntry1, refColEntry1, oldValue1);
            Recalculator.onCellRecalcSilently(ws, refRowEntry1, refColEntry1);
        } else {
            Object rowArrayOld = DataTable.getCellDisplayValue(ws, startRow, startColumn);
            for (int row = startRow + 1; row <= endRow; ++row) {
                Object rowHeadValue = DataTable.getCellDisplayValue(ws, row, startColumn);
                DataTable.setRawCellValue(ws, row2Entry, col2Entry, rowHeadValue);
                int column = startColumn + 1;
                // The first column's header is read before the inner loop and re-read only for
                // later columns.
                Object colHeadValue = DataTable.getCellDisplayValue(ws, startRow, column);
                Recalculator.onCellRecalcSilently(ws, row2Entry, col2Entry);
                for (int col = column; col <= endColumn; ++col) {
                    if (col > column) {
                        colHeadValue = DataTable.getCellDisplayValue(ws, startRow, col);
                    }
                    DataTable.setRawCellValue(ws, refRowEntry1, refColEntry1, colHeadValue);
                    Recalculator.onCellRecalcSilently(ws, refRowEntry1, refColEntry1);
                    Object oldCell = ws.getCellValue(row, col);
                    Object cell = DataTable.getCellDisplayValue(ws, startRow, startColumn);
                    if (!emo.ss.filter.FormulaUtil.valuesEqual(oldCell, cell)) {
                        DataTable.setFormulaResult(ws, row, col, cell);
                        if (cell != null && !cell.equals(rowArrayOld)) {
                            PasteLinkHelper.updateLinksInRange(row, col, 1, 1, ws);
                        }
                        cellNotEmpty = true;
                    }
                }
            }
            // Both inputs are restored in turn, and each is recalculated so that its dependents
            // return to their original values.
            DataTable.setRawCellValue(ws, refRowEntry1, refColEntry1, oldValue1);
            Recalculator.onCellRecalcSilently(ws, refRowEntry1, refColEntry1);
            DataTable.setRawCellValue(ws, row2Entry, col2Entry, oldValue2);
            Recalculator.onCellRecalcSilently(ws, row2Entry, col2Entry);
        }
        // Only the body area is recalculated, one row and column inside the headers, and only when
        // some cell was written.
        if (cellNotEmpty) {
            Recalculator.onRefRangeRecalc(bookName, sheetID, startRow + 1, startColumn + 1, endRow, endColumn);
        }
    }

    /**
     * Writes the value straight into the cell with mode 0; it is used here to substitute input
     * values and restore them.
     */
    private static void setRawCellValue(Worksheet ws, int row, int col, Object value) {
        ws.setCellValue(row, col, value, 0);
    }

    public static void clearTracking(boolean flag) {
    }

    /**
     * Switching tracking from off to on refreshes the book's tables first, so tables changed while
     * tracking was off are brought up to date.
     */
    public static void setTracking(SpreadsheetBook book, boolean flag) {
        if (flag && !trackingEnabled) {
            DataTable.refreshBookTables(book);
        }
        trackingEnabled = flag;
    }

    /**
     * Undo edit that stores whole before and after table maps for one sheet. Undo writes the old
     * map back; redo writes the new map and then refreshes tables when tracking is on.
     */
    static class TableKeyEdit extends EAbstractUndoableEdit {
        private static final long serialVersionUID = 1L;
        private String bookName;
        private int sheetID;
        private HashMap<String, TableEntry> oldMap;
        private HashMap<String, TableEntry> newMap;

        TableKeyEdit(String bookName, int sheetID, HashMap<String, TableEntry> old, HashMap<String, TableEntry> newOne) {
            this.bookName = bookName;
            this.sheetID = sheetID;
            oldMap = old;
            newMap = newOne;
        }

        @Override
        public void clear() {
        }

        @Override
        public boolean redo() {
            super.redo();
            DataTable.writeTableMap(bookName, sheetID, newMap, 0);
            DataTable.refreshIfTrackedAfterEdit(DataTable.getTableBook(bookName));
            return true;
        }

        @Override
        public boolean undo() {
            super.undo();
            DataTable.writeTableMap(bookName, sheetID, oldMap, 0);
            return true;
        }
    }

    /**
     * Undo edit for moving a block of cells that table inputs may point into. The constructor
     * applies the change at once. fromMap and toMap are deep copies taken before and after; both
     * stay null and changed stays false when nothing was affected, so undo and redo then only call
     * the base class.
     */
    static class ChangeVariableEdit extends EAbstractUndoableEdit {
        private static final long serialVersionUID = 1L;
        private String bookName;
        private int sheetID;
        private HashMap<String, TableEntry> fromMap;
        private HashMap<String, TableEntry> toMap;
        private boolean changed;

        ChangeVariableEdit(String bookName, int sheetID, int dR, int dC, int aR, int aC, int eR, int eC) {
            this.bookName = bookName;
            this.sheetID = sheetID;
            changeVariable(dR, dC, aR, aC, eR, eC);
        }

        /**
         * dR,dC is the moved block's top-left corner, aR,aC is where it lands, and eR,eC is its
         * height and width. Each input inside the moved block is shifted by the offset. Each input
         * inside the landing area is set to -1, which recalcTable shows as error 13. Example:
         * d=(10,2), a=(20,2), e=(3,1) moves an input at (11,2) to (21,2), while an input already
         * at (21,2) becomes -1.
         */
        private void changeVariable(int dR, int dC, int aR, int aC, int eR, int eC) {
            HashMap<String, TableEntry> ret = DataTable.loadTables(bookName, sheetID);
            if (ret.isEmpty()) {
                return;
            }
            int columnCount = aC - dC;
            int rowCount = aR - dR;
            fromMap = DataTable.copyMap(ret);
            Set<Map.Entry<String, TableEntry>> collection = ret.entrySet();
            for (Map.Entry<String, TableEntry> entry : collection) {
                Object valueTmp;
                TableEntry te = entry.getValue();
                int type = te.getType();
                int ref1Row = te.getRefRow();
                int ref1Col = te.getRefCol();
                int ref2Row = te.getRef2Row();
                int ref2Col = te.getRef2Col();
                boolean flag = false;
                // All four tests use the reference values read before any change, so a shifted
                // reference is not cleared just because it now lies in the landing area. An
                // original reference inside both blocks ends up as -1, because the clearing test
                // runs second.
                if (ref1Row >= dR && ref1Row < dR + eR && ref1Col >= dC && ref1Col < dC + eC) {
                    valueTmp = ref1Row + rowCount;
                    te.setRefRow((Integer) valueTmp);
                    valueTmp = ref1Col + columnCount;
                    te.setRefCol((Integer) valueTmp);
                    flag = true;
                }
                if (type == 2 && ref2Row >= dR && ref2Row < dR + eR && ref2Col >= dC && ref2Col < dC + eC) {
                    valueTmp = ref2Row + rowCount;
                    te.setRef2Row((Integer) valueTmp);
                    valueTmp = ref2Col + columnCount;
                    te.setRef2Col((Integer) valueTmp);
                    flag = true;
                }
                if (ref1Row >= aR && ref1Row < aR + eR && ref1Col >= aC && ref1Col < aC + eC) {
                    te.setRefRow(-1);
                    te.setRefCol(-1);
                    flag = true;
                }
                if (type == 2 && ref2Row >= aR && ref2Row < aR + eR && ref2Col >= aC && ref2Col < aC + eC) {
                    te.setRef2Row(-1);
                    te.setRef2Col(-1);
                    flag = true;
                }
                if (!flag) continue;
                changed = true;
                // Dirty marking happens only while tracking is on, but changed is set either way
                // so that the new map is written.
                if (!DataTable.trackingEnabled) continue;
                setDirtyFlag(te);
            }
            // The table map is written and the tokens are rebuilt only when some reference moved
            // or was cleared; otherwise storage is left as it was.
            if (changed) {
                toMap = DataTable.copyMap(ret);
                DataTable.writeTableMap(bookName, sheetID, toMap, 0);
                DataTable.resetTokens(toMap);
            }
        }

        /**
         * Sets flag bit 8192 on the cell at the table's bottom-right corner. That cell is cast to
         * SheetFormula, so it is expected to hold a formula.
         */
        private void setDirtyFlag(TableEntry te) {
            SpreadsheetBook book = DataTable.getTableBook(bookName);
            Worksheet ws = book.getSheet(sheetID);
            Object cell = ws.getCellValue(te.getEndRow(), te.getEndColumn());
            ((SheetFormula) cell).setFlag(true, 8192);
        }

        @Override
        public void clear() {
        }

        /**
         * When tracking is on, every table in the chosen map is marked dirty, not just the changed
         * ones. The map is then written back and its tokens are rebuilt so that the body formulas
         * follow the restored references.
         */
        private void undoRedo(boolean undo) {
            HashMap<String, TableEntry> ret;
            Set<Map.Entry<String, TableEntry>> collection;
            Iterator<Map.Entry<String, TableEntry>> it;
            ret = undo ? fromMap : toMap;
            if (changed) {
                if (DataTable.trackingEnabled) {
                    collection = ret.entrySet();
                    it = collection.iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, TableEntry> entry = it.next();
                        setDirtyFlag(entry.getValue());
                    }
                }
                DataTable.writeTableMap(bookName, sheetID, ret, 0);
                DataTable.resetTokens(ret);
            }
        }

        @Override
        public boolean redo() {
            // The base class runs before the table map is rewritten, and its result is returned
            // unchanged.
            boolean ret = super.redo();
            undoRedo(false);
            return ret;
        }

        @Override
        public boolean undo() {
            boolean ret = super.undo();
            undoRedo(true);
            return ret;
        }
    }
}
