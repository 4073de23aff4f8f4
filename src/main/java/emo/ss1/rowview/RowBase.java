package emo.ss1.rowview;

/**
 * One block of a grid's rows: rows[offset] holds the cells of that row by column, null for a row
 * with no cell. Arrays grow as cells are set and never hold more than maxRows rows.
 */
public class RowBase<T> implements Cloneable {
    /** Rows of the block that have cells; shorter than maxRows when the last rows are empty. */
    protected Object[][] rows;
    /** Rows one block can hold. */
    protected final int maxRows;
    /** First capacity of a row's column array. */
    protected final int initialCols;

    public RowBase(int maxRows, int initialCols) {
        this.maxRows = maxRows;
        this.initialCols = Math.max(1, initialCols);
        this.rows = new Object[0][];
    }

    @SuppressWarnings("unchecked")
    public T getCell(int row, int col) {
        if (row < 0 || row >= rows.length || col < 0) {
            return null;
        }
        Object[] r = rows[row];
        return r == null || col >= r.length ? null : (T) r[col];
    }

    /** Stores a cell (null removes it) and returns the one it replaced. */
    @SuppressWarnings("unchecked")
    public T setCell(int row, int col, T cell) {
        if (cell == null && (row >= rows.length || rows[row] == null || col >= rows[row].length)) {
            return null;
        }
        if (row >= rows.length) {
            Object[][] grown = new Object[Math.min(maxRows, Math.max(row + 1, rows.length * 2))][];
            System.arraycopy(rows, 0, grown, 0, rows.length);
            rows = grown;
        }
        Object[] r = rows[row];
        if (r == null) {
            r = rows[row] = new Object[Math.max(initialCols, col + 1)];
        } else if (col >= r.length) {
            Object[] grown = new Object[Math.max(col + 1, r.length * 2)];
            System.arraycopy(r, 0, grown, 0, r.length);
            r = rows[row] = grown;
        }
        T old = (T) r[col];
        r[col] = cell;
        onCellChanged(row, col, cell == null ? 0 : 1);
        return old;
    }

    /** The row's column array (not a copy), or null. */
    Object[] getRow(int row) {
        return row >= 0 && row < rows.length ? rows[row] : null;
    }

    void setRow(int row, Object[] cells) {
        if (cells == null && row >= rows.length) {
            return;
        }
        if (row >= rows.length) {
            Object[][] grown = new Object[Math.min(maxRows, Math.max(row + 1, rows.length * 2))][];
            System.arraycopy(rows, 0, grown, 0, rows.length);
            rows = grown;
        }
        rows[row] = cells;
        onCellChanged(row, 0, 2);
    }

    /** Index of the last column of a row that holds a cell, or -1. */
    int lastColumn(int row) {
        Object[] r = getRow(row);
        if (r == null) {
            return -1;
        }
        for (int c = r.length - 1; c >= 0; c--) {
            if (r[c] != null) {
                return c;
            }
        }
        return -1;
    }

    int firstColumn(int row) {
        Object[] r = getRow(row);
        if (r == null) {
            return -1;
        }
        for (int c = 0; c < r.length; c++) {
            if (r[c] != null) {
                return c;
            }
        }
        return -1;
    }

    /** Called after a cell changed: kind 0 removed, 1 set, 2 whole row replaced. */
    void onCellChanged(int row, int col, int kind) {
    }

    @Override
    public Object clone() {
        try {
            @SuppressWarnings("unchecked")
            RowBase<T> copy = (RowBase<T>) super.clone();
            copy.rows = new Object[rows.length][];
            for (int i = 0; i < rows.length; i++) {
                copy.rows[i] = rows[i] == null ? null : rows[i].clone();
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public void dispose() {
        rows = new Object[0][];
    }
}
