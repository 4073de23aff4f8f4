/*
 * Holds a title, column width, level and eleven boolean flags and persists them as a fourteen-slot
 * row object in a spreadsheet book. The reading constructor fills each field from the slots in the
 * same order setDoors writes them, and setDoors modifies the existing row when doorsRow is
 * positive or appends one and records its number; dispose releases the row.
 */
package emo.ss.model.importdata;

import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.SpreadsheetBook;

/**
 * @Description    存储用户所选的导入信息
 **/

public class ImportOption implements CellAttributeSet {

    /**
     * 创建存贮这些东东的文档
     */
    public int doorsRow;


    private String title;

    /**
     * 列宽，缺省为 60
     */
    private int columnWidth;

    /**
     * 级别，缺省为 1
     */
    private int level;

    private boolean bold;

    private boolean italic;

    private boolean locked;

    private boolean visible;

    private boolean enabled;

    private boolean wrapText;

    private boolean hidden;

    private boolean keepFormat;

    private boolean keepStyle;

    private boolean keepValue;

    private boolean keepNote;

    /**
     * 存储用户所选的导入信息
     */
    public ImportOption() {
        visible = true;
        enabled = true;
        wrapText = true;
        columnWidth = 60;
        keepFormat = true;
        keepStyle = true;
        keepValue = true;
        keepNote = true;
        level = 1;
    }

    /**
     * 从doors中读取存储的信息
     **/
    public ImportOption(SpreadsheetBook book, int sheetId, int systemId){
        doorsRow = systemId;
        // Every slot from 0 to 13 must be present; a null slot fails when unboxed.
        Object obj[] = book.getDoorsRowObject(sheetId, systemId);
        title = (String)obj[0];
        columnWidth = ((Integer)obj[1]).intValue();
        level = ((Integer)obj[2]).intValue();

        visible = ((Boolean)obj[3]).booleanValue();
        enabled = ((Boolean)obj[4]).booleanValue();
        wrapText = ((Boolean)obj[5]).booleanValue();
        hidden = ((Boolean)obj[6]).booleanValue();
        locked = ((Boolean)obj[7]).booleanValue();

        bold = ((Boolean)obj[8]).booleanValue();
        keepFormat = ((Boolean)obj[9]).booleanValue();
        italic = ((Boolean)obj[10]).booleanValue();
        keepStyle = ((Boolean)obj[11]).booleanValue();
        keepValue = ((Boolean)obj[12]).booleanValue();
        keepNote = ((Boolean)obj[13]).booleanValue();
    }


    public void dispose(DoorsSheet sheet) {
        // A row number of 0 means nothing is stored; resetting it makes a later setDoors append
        // afresh.
        if (doorsRow > 0) {
            sheet.disposeRowObject(doorsRow);
            doorsRow = 0;
        }
    }

    /**
     * 表格的列宽
     */
    public int getColumnWidth() {
        return columnWidth;
    }

    /**
     * 判断表格是否是隐藏的
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * 克隆对象
     */
    @Override
    public Object clone(){
        try {
            ImportOption attr = (ImportOption)super.clone();
            // The copy has no row of its own, so its first setDoors appends instead of overwriting
            // the original's row.
            attr.doorsRow = 0;
            return attr;
        }catch(CloneNotSupportedException ex){}
        // If cloning fails, the same instance is returned.
        return this;
    }



    /**
     * 回写doors
     */
    public int setDoors(SpreadsheetBook book, int sheetId) {
        if (doorsRow > 0) {
            book.modifyRowObject(sheetId, doorsRow, new Object[]{title, columnWidth, level, visible, enabled, wrapText, hidden, locked, bold, keepFormat, italic, keepStyle, keepValue, keepNote});
        } else {
            doorsRow = book.setDoorsRowObject(sheetId, new Object[]{title, columnWidth, level, visible, enabled, wrapText, hidden, locked, bold, keepFormat, italic, keepStyle, keepValue, keepNote});
        }
        return doorsRow;
    }


}
