/*
 * Carries a worksheet event. The sheet doubles as the EventObject source, alongside a workbook, a
 * value and an int id, next to a set of constants.
 */
package emo.interfaces.ss;

import java.util.EventObject;

@SuppressWarnings("serial")
public class MSheetEvent extends EventObject{
    /**
     * Each constant after NONE is a distinct single bit, 0x01 through 0x80, so no two overlap.
     */
    public static final int NONE  = 0;
    public static final int ACTIVATE  = 0x00000001;
    public static final int DEACTIVATE = 0x00000002;
    public static final int VALUE_CHANGED = 0x00000004;
    public static final int CALCULATED = 0x00000008;
    public static final int BEFORE_DOUBLE_CLICK = 0x00000010;
    public static final int BEFORE_RIGHT_CLICK = 0x00000020;
    public static final int FOLLOW_HYPER_LINK = 0x00000040;
    public static final int SELECTION_CHANGE = 0x00000080;
    private Object book;
    private Object sheet;
    private Object value;
    private int id;


    /**
     * @param sheet 事件发生的Sheet，同时作为事件源
     */
    public MSheetEvent(Object sheet, Object book, Object value, int id) {
        super(sheet);
        this.sheet = sheet;
        this.book = book;
        this.value = value;
        this.id = id;
    }

    public int getID(){
        return id;
    }

    /**
     * 获取事件所属的Sheet
     * @return
     */
    public Worksheet getSheet() {
        // Casts the stored Object, so a sheet that is not a Worksheet throws ClassCastException
        // here, as a non-SpreadsheetBook book does in getWorkbook.
        return (Worksheet) sheet;
    }

    /**
     * 获取事件值
     * @return
     */
    public Object getValue() {
        return value;
    }

    /**
     * 获取事件所属的工作簿
     * @return
     */
    public SpreadsheetBook getWorkbook() {
        return (SpreadsheetBook) book;
    }

}
