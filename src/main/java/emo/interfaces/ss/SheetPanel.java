/*
 * Declares a panel attached to a sheet view. It holds selected ranges, a selected row and column,
 * an active and a current index, a flag byte, and an ECompoundEdit that callers store with
 * setCompoundEdit and read back with getCompoundEdit.
 */
package emo.interfaces.ss;

import emo.doors.BasicRange;
import emo.doors.undo.ECompoundEdit;
import emo.ss.ctrl.SheetView;

import java.util.Vector;

public interface SheetPanel {
    public void setSelectedRow(int i);

    public void setEditing(boolean b);

    public boolean isSelectionEmpty();

    public void setHide(boolean b);

    public void setCompoundEdit(ECompoundEdit ecompundedit);

    public void setSelectedColumn(int i);

    public Vector<BasicRange> getSelectedRanges();

    public void clearSelection();

    public void dispose();

    public ECompoundEdit getCompoundEdit();

    public void setSelectedRanges(Vector<BasicRange> vector);

    public int getActiveIndex();

    public byte getFlag();

    /**
     * Binds the panel to a SheetView with a type, apart from the worksheet given by setSheet.
     */
    public void attachTable(SheetView table, int type);

    public int getCurrentIndex();

    public boolean isVisible();

    public void setSheet(Worksheet sheet);

    /** Turns the paste marking of the copied range on or off. */
    public void setActive(boolean active);

    /** Whether a paste also takes the copied columns' widths. */
    public boolean isMatchColumnWidth();
}
