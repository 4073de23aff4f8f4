package emo.doors;

import office.formats.FormatTables;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The sheets of a book, by id, in the order they were made or registered. WorkBookDocument keeps
 * its sheets here; a sheet made here is a BaseSheet of the book.
 */
public class CellWriter {

    private DoorsWorkbook book;
    private final Map<Integer, DoorsSheet> sheets = new LinkedHashMap<>();

    public CellWriter(DoorsWorkbook book) {
        this.book = book;
        // a new book's fixed sheets (the single-id kinds of FormatTables.rangeTable), which the
        // workbook and the readers use by id without making them: its own sheet 0 (WorkBook.initBook)
        // and the settings sheets from 600001 (600001, 600006, 600009, 600010 ...). Not 600002, made
        // by getSharedAttrLib, which tells a new book's library by its absence, nor 265537, a worksheet's.
        for (int[] ids : FormatTables.rangeTable) {
            if (ids.length == 1 && ids[0] != 600002 && ids[0] != 265537) {
                createSheet(ids[0], AttrUtil.getSheetAppType(ids[0]), 0);
            }
        }
    }

    /** Adds sheet under its id, taking the place of a sheet with the same id. */
    public synchronized void registerSheet(DoorsSheet sheet) {
        if (sheet != null) {
            sheets.put(sheet.getID(), sheet);
        }
    }

    /** A new sheet with the id for the given application type (0 sheet, 1 text, 2 slides), registered. */
    public synchronized DoorsSheet createSheet(int id, int appType, int rows) {
        BaseSheet sheet = rows > 0 ? new BaseSheet(book, appType, id, rows, 8) : new BaseSheet(book, appType, id);
        sheets.put(id, sheet);
        return sheet;
    }

    /** Takes sheet out of the book; another sheet that now has its id stays. */
    public synchronized void removeSheet(DoorsSheet sheet) {
        if (sheet != null && sheets.get(sheet.getID()) == sheet) {
            sheets.remove(sheet.getID());
        }
    }

    public synchronized DoorsSheet getDoorsSheet(int id) {
        return sheets.get(id);
    }

    /** The index-th sheet in order, or null. */
    public synchronized DoorsSheet getSheetAt(int index) {
        if (index < 0 || index >= sheets.size()) {
            return null;
        }
        return new ArrayList<>(sheets.values()).get(index);
    }

    /** The first sheet whose type is type, or null. */
    public synchronized DoorsSheet getSheetByType(int type) {
        for (DoorsSheet sheet : sheets.values()) {
            if (sheet.getType() == type) {
                return sheet;
            }
        }
        return null;
    }

    public synchronized int[] getSheetIDs() {
        int[] ids = new int[sheets.size()];
        int i = 0;
        for (Integer id : sheets.keySet()) {
            ids[i++] = id;
        }
        return ids;
    }

    public synchronized void dispose() {
        sheets.clear();
        book = null;
    }
}
