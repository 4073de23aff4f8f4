/*
 * A block of CellModel rows that answers which rows are visible. A row counts as hidden only when
 * its column 0 cell holds a RowColumnFormat whose isHide is true. The first visibility query scans
 * the whole block and records whether any row is visible, later queries reuse that record, and any
 * change in column 0 discards it.
 */
package emo.ss1.rowview;

import emo.commonkit.SheetUtils;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.RowColumnFormat;

public class RowViewCache extends RowBase<CellModel> implements Cloneable {

    // -1: not scanned yet, 0: the block has a visible row, 1: every row is hidden
    private short visibilityState = -1;

    public RowViewCache(int i, int i1) {
        super(i, i1);
    }

    /**
     * Rows with no column 0 cell, or with a different value there, count as visible.
     */
    private boolean isRowHide(int i) {
        CellModel p1 = getCell(i, 0);
        if (p1 != null) {
            Object v = p1.getCellValue();
            return v instanceof RowColumnFormat && ((RowColumnFormat) v).isHide();
        }
        return false;
    }

    /**
     * Only column 0 decides visibility, so only changes there drop the cached state.
     */
    @Override
    void onCellChanged(int i, int i1, int i2) {
        if (i1 == 0)
            visibilityState = -1;
    }

    @Override
    public Object clone() {
        RowViewCache lcRowCache = (RowViewCache) super.clone();
        lcRowCache.rows = (Object[][]) SheetUtils.deepCopy(rows);
        return lcRowCache;
    }

    @Override
    public void dispose() {
        SheetUtils.disposeObject(rows);
        super.dispose();
    }

    /**
     * The first call scans from i up to maxRows and then the rows before i. It returns the first
     * visible row at or after i; if a visible row lies only before i, it returns -1 but records
     * that one exists; if there is none, it records that. Once every row is known to be hidden, it
     * returns -1 straight away. Otherwise, offsets at or past rows.length are returned as they
     * are. A forward scan that finds nothing returns rows.length when that is below maxRows, and
     * -1 otherwise.
     */
    int getViewNextRow(int i) {
        if (visibilityState == -1) {
            for (int r = i; r < maxRows; ++r) {
                if (!isRowHide(r)) {
                    visibilityState = 0;
                    return r;
                }
            }
            for (int r2 = 0; r2 < i; ++r2) {
                if (!isRowHide(r2)) {
                    visibilityState = 0;
                    return -1;
                }
            }
            visibilityState = 1;
            return -1;
        }
        if (visibilityState == 1) {
            return -1;
        }
        int m = rows.length;
        if (i >= m) {
            return i;
        }
        for (int r3 = i; r3 < m; ++r3) {
            if (!isRowHide(r3)) {
                return r3;
            }
        }
        return (m < maxRows) ? m : -1;
    }

    /**
     * Backward counterpart of getViewNextRow: the first call scans from i down to 0 and then after
     * i to record whether any row is visible. Later calls search from i down to 0, except that
     * offsets at or past rows.length are returned unchanged.
     */
    int getViewPreRow(int i) {
        if (visibilityState == -1) {
            for (int r = i; r >= 0; --r) {
                if (!isRowHide(r)) {
                    visibilityState = 0;
                    return r;
                }
            }
            for (int r2 = i + 1; r2 < maxRows; ++r2) {
                if (!isRowHide(r2)) {
                    visibilityState = 0;
                    return -1;
                }
            }
            visibilityState = 1;
            return -1;
        }
        if (visibilityState == 1) {
            return -1;
        }
        int m = rows.length;
        if (i >= m) {
            return i;
        }
        int r = i;
        while (r >= 0) {
            if (!isRowHide(r)) {
                return r;
            }
            --r;
        }
        return -1;
    }


}
