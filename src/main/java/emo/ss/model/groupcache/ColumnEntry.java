/*
 * Extends LineCell with an integer key, -1 when unset, stored as slot 4 of a five-slot worksheet
 * row object whose slots 0 to 3 hold the stored row number, cell id, dirty and locked flags. The
 * loading constructor reads the key back from that row, saveRow rewrites it or appends a new row,
 * and equality compares cell id and key.
 */
package emo.ss.model.groupcache;

import emo.interfaces.ss.Worksheet;

public class ColumnEntry extends LineCell {
	
    private int key;
    
    ColumnEntry(int rowId) {
        super(rowId);
        key = -1;
    }

    ColumnEntry(int rowId, Worksheet ownSheet, boolean load, int cellId) {
        super(rowId, ownSheet, load, cellId);
        key = -1;
        // A null slot 4 leaves the key at -1.
        Object obj[] = ownSheet.getDoorsRowObject(rowId);
        if(obj[4] != null)
            key = ((Integer)obj[4]).intValue();
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof ColumnEntry))
            return false;
        ColumnEntry ce = (ColumnEntry)obj;
        if(getCellId() != ce.getCellId())
            return false;
        return key == ce.getKey();
    }

    @Override
    public int saveRow(Worksheet ownSheet, boolean delRow) {
        // delRow forces a fresh row: zeroing storedRow sends the write to the append branch
        // instead of overwriting the old row.
        if(delRow)
            storedRow = 0;
        if(storedRow != 0) {
            ownSheet.setDoorsObject(storedRow, 1, cellId);
            ownSheet.setDoorsObject(storedRow, 2, dirty);
            ownSheet.setDoorsObject(storedRow, 3, locked);
            ownSheet.setDoorsObject(storedRow, 4, key);
        } else {
            storedRow = ownSheet.setDoorsRowObject(new Object[] {
                storedRow, cellId, dirty, locked, key
            });
            // Slot 0 is appended as 0 because the new row number is only known afterwards; it is
            // then patched so the row records its own index.
            ownSheet.setDoorsObject(storedRow, 0, Integer.valueOf(storedRow));
        }
        return storedRow;
    }

    @Override
    public ColumnEntry copy() {
        // Built with the constructor that reads nothing from a worksheet; the key is copied by
        // hand because that constructor resets it to -1.
        ColumnEntry newColumnEntry = new ColumnEntry(cellId);
        newColumnEntry.dirty = dirty;
        newColumnEntry.locked = locked;
        newColumnEntry.key = key;
        return newColumnEntry;
    }

    public int getKey() {
        return key;
    }
    
}
