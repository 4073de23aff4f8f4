package app.autosave;

/**
 * A value of a doors sheet as the binder stores it: the sheet's id, the row and column, and the
 * value. Row -65536 carries the capacity to reserve in the sheet.
 */
public class ObjectRecord {

    public int sheetId;
    public int row;
    public int column;
    public Object value;

    public void set(int sheetId, int row, int column, Object value) {
        this.sheetId = sheetId;
        this.row = row;
        this.column = column;
        this.value = value;
    }
}
