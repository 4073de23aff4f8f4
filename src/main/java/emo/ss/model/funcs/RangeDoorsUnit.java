/*
 * Wraps one row of a book's doors-unit data, whose numbered slots hold the covered rectangle, the
 * local and load-on-open flags, and the linked book name, path, sheet name and sheet ID, all read
 * and written through getDoorsUnit and setDoorsUnit. One constructor reads an existing row by its
 * index; the other fills a fresh ten-slot row and registers it with the book. getBook resolves the
 * target workbook, opening it from disk when it is neither local nor registered, and hasBook and
 * getSheetName build on that lookup.
 */
package emo.ss.model.funcs;

import app.autosave.RealTimeSaver;
import app.util.AwManager;
import emo.commonkit.UndoHelper;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.interfaces.ss.SpreadsheetBook;

public final class RangeDoorsUnit implements CellAttributeSet {

    /**
     * Inclusive extents of rect, so rows 3 to 5 give a rowCount of 3.
     */
    private int rowCount = -1;
    private int colCount = -1;
    /**
     * Bounds in the order minRow, maxRow, minColumn, maxColumn; the getters read indices 0 to 3.
     */
    private int[] rect;   //选择区域
    private SpreadsheetBook book;  //数据模型
    /**
     * Sheet index used as the first key of every slot access; it is not the sheet ID kept in slot
     * 9.
     */
    private int sheetId;
    /**
     * Row of this unit within that sheet's doors data, used as the second key of every slot
     * access.
     */
    private int rowIndex;

    /**
     * 构造拖动的区域值
     *
     * @param b     数据模型
     * @param sheetIndex
     * @param uIndex
     */
    public RangeDoorsUnit(SpreadsheetBook b, int sheetIndex, int uIndex) {
        rowIndex = uIndex;
        this.book = b;
        this.sheetId = sheetIndex;
        // Slot 0 holds the rectangle; the counts below derive from it, e.g. rows 2 to 6 give
        // rowCount 5.
        rect = (int[]) b.getDoorsUnit(sheetId, rowIndex, 0);   //读取起始行，末行，起始列，末列
        rowCount = getMaxRow() - getMinRow() + 1;
        colCount = getMaxColumn() - getMinColumn() + 1;
    }

    public RangeDoorsUnit(SpreadsheetBook b, int sheetIndex, int sheetID, int minR, int maxR, int minC, int maxC, boolean lc, boolean en) {
        this.book = b;
        this.sheetId = sheetIndex;
        // Slot layout: 0 rectangle, 1 readable, 2 local, 3 load on open, 4 a false flag, 5 to 8
        // empty strings, 9 sheet ID; the getters read 6 as book name, 7 as path and 8 as sheet
        // name.
        Object[] value = new Object[10];
        rect = new int[4];
        rect[0] = minR;
        rect[1] = maxR;
        rect[2] = minC;
        rect[3] = maxC;
        rowCount = maxR - minR + 1;
        colCount = maxC - minC + 1;
        value[0] = rect;
        value[1] = Boolean.TRUE;  //是否可读
        value[2] = lc;  //是否本地
        value[3] = en;  //打开文档时是否加载外部更新
        value[4] = Boolean.FALSE;
        value[5] = "";
        value[6] = "";
        value[7] = "";
        value[8] = "";
        value[9] = sheetID;
        // With no book nothing is registered and rowIndex stays 0, and the slot getters, which all
        // go through book, cannot be used.
        if (book != null) {
            this.rowIndex = b.setDoorsRowObject(sheetIndex, value);
        }
    }

    private boolean readFlag() {
        // Slot 3 is the load-on-open flag; an unset slot falls back to the default from
        // UndoHelper.
        Boolean b = ((Boolean) book.getDoorsUnit(sheetId, rowIndex, 3));
        if (b == null) {
            return UndoHelper.getDefaultLoadRemote();
        }
        return b.booleanValue();
    }

    public String getBookName() {
        // A non-empty string in slot 6 names the linked book; otherwise the owning book's own name
        // is used.
        Object sr = book.getDoorsUnit(sheetId, rowIndex, 6);
        if (sr instanceof String) {
            String e = (String) sr;
            if (!e.equals("")) {
                return e;
            }
        }
        return book.getBookName();
    }

    public String getPath() {
        Object sr = book.getDoorsUnit(sheetId, rowIndex, 7);
        if (sr instanceof String) {
            String e = (String) sr;
            if (!e.equals("")) {
                return e;
            }
        }
        return "";
    }

    public int getMinColumn() {
        return rect[2];
    }

    /**
     * 克隆
     * @return Object 克隆的区域单元
     */
    @Override
    public Object clone() {
        // The copy goes through the second constructor, so it registers a new row in the book with
        // this unit's rectangle, sheet ID and flags, and slots 6 to 8 of that row start as empty
        // strings.
        RangeDoorsUnit rdu = new RangeDoorsUnit(book, sheetId, this.getSheetId(),
                this.getMinRow(), this.getMaxRow(), this.getMinColumn(), this.getMaxColumn(), this.isLocal(), this.readFlag());
        rdu.rowCount = rowCount;
        rdu.colCount = colCount;
        rdu.sheetId = sheetId;
        return rdu;
    }

    public int getMinRow() {
        return rect[0];
    }

    public SpreadsheetBook getBook() {
        // A local unit resolves to its own book without any registry lookup.
        if (isLocal()) {
            return book;
        }
        DoorsWorkbook workbook = DoorsRegistry.findBook(getBookName());
        if (workbook == null) {
            // The AwManager disabled state is saved, forced on while the document opens, then
            // restored.
            boolean b = AwManager.isDisabled();
            AwManager.setDisabled(true);
            // Path and book name are joined with no separator added between them.
            workbook = RealTimeSaver.openDocument(getPath().concat(getBookName()), false);
            AwManager.setDisabled(b);
            DoorsRegistry.release();
            if (workbook == null) {
                return null;
            }
        }
        return workbook.getDocumentInfo();
    }

    public int getSheetId() {
        // Slot 9 must hold an Integer; unboxing an unset slot throws.
        return ((Integer) book.getDoorsUnit(sheetId, rowIndex, 9));
    }

    public String getSheetName() {
        String sheetname = null;
        // hasBook and the next line each run getBook, which may open the document; when the book
        // is reachable its name for the stored ID wins and slot 8 is only a fallback.
        if (hasBook()) {
            sheetname = getBook().getSheetName(getSheetId());
            if (sheetname == null) {
                Object sr = book.getDoorsUnit(sheetId, rowIndex, 8);
                if (sr instanceof String) {
                    String e = (String) sr;
                    if (!e.equals("")) {
                        return e;
                    }
                }
            }
        } else {
            Object sr = book.getDoorsUnit(sheetId, rowIndex, 8);
            if (sr instanceof String) {
                String e = (String) sr;
                if (!e.equals("")) {
                    return e;
                }
            }
            sheetname = "";
        }
        // Every path ends in a non-empty slot value, the book's name or an empty string, so null
        // is never returned.
        return sheetname != null ? sheetname : "";
    }

    public int getMaxColumn() {
        return rect[3];
    }

    public int getMaxRow() {
        return rect[1];
    }

    public boolean hasBook() {
        return getBook() != null;
    }

    public boolean isLocal() {
        // Slot 2 is the local flag; unset counts as not local, which sends getBook to the
        // registry.
        Boolean b = (Boolean) book.getDoorsUnit(sheetId, rowIndex, 2);
        if (b == null) {
            return false;
        }
        return b.booleanValue();
    }

    public void setLocal(boolean b) {
        book.setDoorsUnit(sheetId, rowIndex, 2, Boolean.valueOf(b));
    }

    public void setBookName(String name) {
        book.setDoorsUnit(sheetId, rowIndex, 6, name);
    }

    public void setPath(String path) {
        book.setDoorsUnit(sheetId, rowIndex, 7, path);
    }

    public void setSheetId(int id) {
        book.setDoorsUnit(sheetId, rowIndex, 9, Integer.valueOf(id));
    }

    @Override
    public String toString() {
        // The sheet id printed here is the sheet index field, not the slot 9 ID.
        StringBuffer buf = (new StringBuffer()).append("path:").append(getPath()).append(";book name:").append(getBookName()).append("\n").append("sheet id:").append(this.sheetId).append(";sheet name:").append(this.getSheetName()).append("\n").append("minRow:").append(this.getMinRow()).append(";maxRow:").append(this.getMaxRow()).append(";minCol:").append(this.getMinColumn()).append(";maxCol:").append(this.getMaxColumn()).append(";rowcount :").append(rowCount).append(";colCount").append(colCount);
        return buf.toString();
    }
}
