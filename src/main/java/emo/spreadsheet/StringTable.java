/*
 * Keeps strings in slots where removal leaves a null hole that a later add can reuse, so an index
 * stays stable once it is assigned. Each mutation that receives a DoorsSheet mirrors the changed
 * slot into that sheet, passing the caller's i through. A null sheet skips this mirroring, except
 * in replace, which writes to the sheet unconditionally.
 */
package emo.spreadsheet;

import emo.commonkit.number.TextUtil;
import emo.doors.DoorsSheet;

public class StringTable {

    public String[] items;

    public StringTable() {
        items = new String[0];
    }

    public StringTable(int i) {
        items = new String[i];
    }

    public boolean containsFrom(String s, int start) {
        if (s == null || s.length() == 0 || items == null || items.length <= start) {
            return false;
        }
        int i = items.length;
        // Scans from the end down to start inclusive. For example, with 4 items and start 2,
        // indices 3 and 2 are checked.
        while (i-- > start) {
            if (s.equals(items[i])) {
                return true;
            }
        }

        return false;
    }

    public int size() {
        // Returning -1 separates a null array from an empty one.
        return items == null ? -1 : items.length;
    }

    public int add(DoorsSheet w, int i, String d, boolean exactMatch) {
        int blankIndex = -1;
        // A single backward pass both looks for a match and remembers the highest-indexed null
        // slot. A match at any index wins over reusing a hole.
        for (int k = items.length; k-- > 0;) {
            if (items[k] == null) {
                if (blankIndex == -1) {
                    blankIndex = k;
                }
            } else if (exactMatch) {
                if (d.equals(items[k])) {
                    return k;
                }
            } else {
                if (TextUtil.equalsNormalized(d, items[k])) {
                    return k;
                }
            }
        }
        String[] it = items;
        // Reusing a hole keeps the array length unchanged.
        if (blankIndex != -1) {
            items[blankIndex] = d;
            if (w != null) {
                w.setDoorsUnitSave(i, blankIndex, d);
            }
            return blankIndex;
        }

        // With no match and no hole, the array grows by one and d goes at the old length. For
        // example, 3 items give index 3.
        it = new String[items.length + 1];
        System.arraycopy(items, 0, it, 0, items.length);
        it[items.length] = d;
        if (w != null) {
            w.setDoorsUnitSave(i, items.length, d);
        }
        items = it;
        return items.length - 1;
    }

    public String get(int index) {
        if (items != null && index < items.length) {
            return items[index];
        }
        return null;
    }

    public void remove(DoorsSheet w, int i, int idx) {
        if (idx < size()) {
            // An already-empty slot returns early, so the sheet is not written to again.
            if (items[idx] == null) {
                return;
            }
            items[idx] = null;
            if (w != null) {
                w.setDoorsUnit(i, idx, null, 0);
            }
        }
    }

    public void replace(DoorsSheet w, int i, String s, String r) {
        // Only the highest-indexed exact match is replaced, and w must not be null here.
        for (int k = items.length; k-- > 0;) {
            if (items[k] == null) {
                continue;
            }
            if (s.equals(items[k])) {
                items[k] = r;
                w.setDoorsUnitSave(i, k, r);
                return;
            }
        }
    }

    public void set(DoorsSheet w, int i, int index, String value) {
        // Out-of-range indices are ignored rather than growing the array.
        if (items == null || items.length <= index || index < 0) {
            return;
        }
        items[index] = value;
        if (w != null) {
            w.setDoorsUnitSave(i, index, value);
        }
    }

}
