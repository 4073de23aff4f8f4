/*
 * Holds a schema name and five flags named table, view, alias, systemTable and order, and stores
 * them two ways: as a six-slot row object in a spreadsheet book and as a binary record through
 * BinderFile. The three-argument constructor and setDoors read and write the row, dispose or
 * disposeDoors release it, and readContent and writeContent handle the binary form. Both forms use
 * one field order: schema, table, view, systemTable, alias, order.
 */
package emo.ss.model.importdata;

import app.autosave.BinderFile;

import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.SpreadsheetBook;

import java.io.IOException;
import java.io.Serializable;

/**
 * @Description    为分页选择表，存储用户所选的信息
 **/

public class TableOption implements Serializable, CellAttributeSet {
    /**
     * 模式
     */
    private String schem;

    /**
     * 表
     */
    private boolean table;

    /**
     * 视图
     */
    private boolean view;

    /**
     * 别名
     */
    private boolean alias;

    /**
     * 系统表
     */
    private boolean systemTable;

    /**
     * 创建存贮这些东东的文档
     */
    private int doorsRow;

    /**
     * 排序表
     */
    private boolean order;

    /**
     * 为分页选择表，存储用户所选的信息
     */
    public TableOption(){
        // Only order starts false; schem stays null and doorsRow 0, so the first setDoors appends
        // a row.
        table = true;
        view = true;
        alias = true;
        systemTable = true;
    }

    /**
     * 为分页选择表，存储用户所选的信息
     */
    public TableOption(SpreadsheetBook book, int sheetId, int systemId){
        doorsRow = systemId;
        // Slot order follows setDoors, not the field declarations: systemTable comes before alias.
        Object obj[] = book.getDoorsRowObject(sheetId, systemId);
        schem = (String)obj[0];
        table = ((Boolean)obj[1]).booleanValue();
        view = ((Boolean)obj[2]).booleanValue();
        systemTable = ((Boolean)obj[3]).booleanValue();
        alias = ((Boolean)obj[4]).booleanValue();
        order = ((Boolean)obj[5]).booleanValue();
    }

    /**
     * 释放doors中存储的行对象
     */
    public static void disposeDoors(SpreadsheetBook book, int sheetId, int row) {
        // Releases the row only when it exists and has at least five slots; a missing or shorter
        // row is left alone.
        Object obj[] = book.getDoorsRowObject(sheetId, row);
        if (obj != null && obj.length >= 5) {
            book.disposeRowObject(sheetId, row);
        }
    }


    /**
     * 克隆对象
     */
    @Override
    public Object clone(){
        try {
            TableOption attr = (TableOption)super.clone();
            // The copy has no row of its own, so its setDoors appends instead of overwriting the
            // original's row.
            attr.doorsRow = 0;
            return attr;
        }catch(CloneNotSupportedException ex){}
        // If cloning fails, the same instance is returned.
        return this;
    }

    public void dispose(DoorsSheet sheet) {
        if (doorsRow > 0) {
            // The schema name is dropped along with the stored row.
            schem = null;
            sheet.disposeRowObject(doorsRow);
            doorsRow = 0;
        }
    }

    public String getSchem() {
        return schem;
    }

    public boolean isAlias() {
        return alias;
    }

    public boolean isOrder() {
        return order;
    }

    public boolean isSystemTable() {
        return systemTable;
    }

    public boolean isTable() {
        return table;
    }

    public boolean isView() {
        return view;
    }

    /**
     * 从二进制读取备份数据.
     */
    public TableOption readContent(BinderFile file) throws IOException {
        // Reads in exactly the order writeContent writes; changing one requires the same change in
        // the other. Returns this so the call can be chained.
        schem = file.readString();
        table = file.readBoolean();
        view = file.readBoolean();
        systemTable = file.readBoolean();
        alias = file.readBoolean();
        order = file.readBoolean();
        return this;
    }

    public void setAlias(boolean alias) {
        this.alias = alias;
    }

    /**
     * 回写doors
     */
    public int setDoors(SpreadsheetBook book, int sheetId) {
        if (doorsRow > 0) {
            // An existing row is overwritten in place; otherwise a new row is appended and its
            // number kept for later writes.
            book.setDoorsRowArray(sheetId, doorsRow, new Object[]{schem, table, view, systemTable, alias, order});
        } else {
            doorsRow = book.setDoorsRowObject(sheetId, new Object[]{schem, table, view, systemTable, alias, order});
        }
        return doorsRow;
    }

    public void setOrder(boolean order) {
        this.order = order;
    }

    public void setSchem(String schem) {
        this.schem = schem;
    }

    public void setSystemTable(boolean systemTable) {
        this.systemTable = systemTable;
    }

    public void setTable(boolean table) {
        this.table = table;
    }

    public void setView(boolean view) {
        this.view = view;
    }

    /**
     * 备份保存数据,写入二进制.
     */
    public void writeContent(BinderFile file) throws IOException {
        file.writeString(schem);
        file.writeBoolean(table);
        file.writeBoolean(view);
        file.writeBoolean(systemTable);
        file.writeBoolean(alias);
        file.writeBoolean(order);
    }
}
