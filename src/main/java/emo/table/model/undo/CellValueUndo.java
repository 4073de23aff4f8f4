package emo.table.model.undo;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableUtils;

/**
 * Undo step for the value of one cell of a table's sheet. Made with the old and new value, undo
 * puts the old value back and redo the new one. Made with the cell's element, value and value
 * attribute index (key 32708) before the cell is cleared, undo puts all three back and redo clears
 * the cell again (no value, index -1), as TableRangeEditor clears it.
 */
public class CellValueUndo extends EAbstractUndoableEdit {

    /** Attribute key of the cell's value index. */
    private static final int VALUE_INDEX_KEY = 32708;

    private Worksheet sheet;
    private final int row;
    private final int col;
    private Object oldValue;
    private Object newValue;
    private Object element;
    private final int valueIndex;
    private final boolean cleared;

    public CellValueUndo(Worksheet sheet, int row, int col, Object oldValue, Object newValue) {
        this.sheet = sheet;
        this.row = row;
        this.col = col;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.valueIndex = -1;
        this.cleared = false;
    }

    public CellValueUndo(Worksheet sheet, int row, int col, Object element, Object value, int valueIndex) {
        this.sheet = sheet;
        this.row = row;
        this.col = col;
        this.element = element;
        this.oldValue = value;
        this.valueIndex = valueIndex;
        this.cleared = true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        if (cleared) {
            // The cleared cell's element stays in the aux sheet, so its old index refers to it
            // again; without an index the element is stored anew.
            if (valueIndex >= 0 || element == null) {
                TableUtils.setCellExtAttr(sheet, row, col, VALUE_INDEX_KEY, valueIndex);
            } else {
                TableUtils.setCellElement(sheet, row, col, element);
            }
        }
        sheet.setCellValue(row, col, oldValue);
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        if (cleared) {
            TableUtils.setCellExtAttr(sheet, row, col, VALUE_INDEX_KEY, -1);
            sheet.setCellValue(row, col, null);
        } else {
            sheet.setCellValue(row, col, newValue);
        }
        return true;
    }

    @Override
    public void die() {
        super.die();
        sheet = null;
        oldValue = null;
        newValue = null;
        element = null;
    }
}
