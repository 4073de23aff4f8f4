/*
 * Holds one cell's id and its dirty and locked flags, and moves them to and from a worksheet
 * storage row whose columns 0 to 3 hold the row id, the cell id, dirty and locked. The storage
 * constructor reads that row, saveRow writes or updates it, and dispose frees it. storedRow links
 * the object to its row, and 0 means it holds none.
 */
package emo.ss.model.groupcache;

import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.TreeNode;
import emo.interfaces.ss.Worksheet;

public class LineCell implements PivotCellProvider {
    int cellId;
    boolean dirty; // 是否被标记。
    boolean locked;
    int storedRow;

    /**
     * A stored cell id of -1 is replaced by maxCellId, both here and in storage. LineItem passes
     * its cell count minus one, so with four cells -1 becomes 3. The row number is kept only when
     * saveToFile is true.
     */
    LineCell(int id, Worksheet doorsFile, boolean saveToFile, int maxCellId) {
        if (saveToFile)
            this.storedRow = id;
        Object[] ps = doorsFile.getDoorsRowObject(id);
        if (ps[1] != null && (cellId = ((Integer) ps[1]).intValue()) == -1) {
            doorsFile.setDoorsObject(id, 1, maxCellId);
            cellId = maxCellId;
        }
        if (ps[2] != null) {
            this.dirty = (Boolean) ps[2];
        }
        if (ps[3] != null) {
            this.locked = (Boolean) ps[3];
        }
    }

    LineCell(int id) {
        cellId = id;
    }

    /**
     * storedRow is not carried over, so the copy's first saveRow writes a new row.
     */
    public LineCell copy() {
        LineCell copy = new LineCell(cellId);
        copy.dirty = dirty;
        copy.locked = locked;
        return copy;
    }

    @Override
    public Object getPivotValue(int t1, Object t2) {
        return null;
    }

    public void dispose(Worksheet stored) {

        if (storedRow > 0)
        {
            stored.disposeDoorsRowObject(storedRow);
            storedRow = 0;
        }
    }

    public int getCellId() {
        return cellId;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setDirty(boolean b) {
        this.dirty = b;
    }

    @Override
    public TreeNode[][] getPivotCell()
    {
        return null;
    }

    /**
     * saveToFile forces a new row. A new row is written with 0 in column 0, which is then patched
     * with the id the worksheet returned, so each row stores its own id.
     */
    public int saveRow(Worksheet stored, boolean saveToFile) {
        if (saveToFile)
            storedRow = 0;
        if (storedRow != 0)
        {
            stored.setDoorsObject(storedRow, 1, cellId);
            stored.setDoorsObject(storedRow, 2, dirty);
            stored.setDoorsObject(storedRow, 3, locked);
        }
        else {
            storedRow = stored.setDoorsRowObject(new Object[]{
                    storedRow,
                    cellId,
                    dirty,
                    locked
            });
            stored.setDoorsObject(storedRow, 0, storedRow);
        }
        return storedRow;
    }
}
