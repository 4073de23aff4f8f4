package emo.ss1.rowview;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Sparse grid of cells kept in blocks of rows: row r is in block r &gt;&gt; blockShift at offset
 * r &amp; (blockRows - 1). Indexes are the grid's own: a sheet keeps its column headers in row 0 and
 * its row headers in column 0, so sheet cell (r, c) is grid cell (r + 1, c + 1).
 */
public abstract class GridBase<T> implements Cloneable {
    protected final int blockShift;
    protected final int offsetShift;
    protected final int blockRows;
    protected final int blockCols;
    protected RowBase<T>[] blocks;
    private boolean pending = true;

    @SuppressWarnings("unchecked")
    protected GridBase(int blockShift, int colShift) {
        this.blockShift = blockShift;
        this.offsetShift = 32 - blockShift;
        this.blockRows = 1 << blockShift;
        this.blockCols = 1 << colShift;
        this.blocks = new RowBase[0];
    }

    /** A new, empty block. */
    abstract RowBase<T> createBlock();

    /** Called after a cell of the column changed. */
    public void onColumnChanged(int col) {
    }

    /** Called after rows from row on were inserted or deleted. */
    public void onRowsReset(int row) {
    }

    private void changed(int row, int col) {
        pending = true;
        onColumnChanged(col);
    }

    /**
     * Reports once that the grid changed since the last call; starts true so the first call
     * returns true.
     */
    public boolean consumeFirstPending() {
        boolean p = pending;
        pending = false;
        return p;
    }

    /** Block blockIndex (colBlock is always 0: blocks span all columns), made when create is set. */
    @SuppressWarnings("unchecked")
    RowBase<T> getBlock(int blockIndex, int colBlock, boolean create) {
        if (blockIndex < 0) {
            return null;
        }
        if (blockIndex >= blocks.length) {
            if (!create) {
                return null;
            }
            RowBase<T>[] grown = new RowBase[Math.max(blockIndex + 1, blocks.length * 2)];
            System.arraycopy(blocks, 0, grown, 0, blocks.length);
            blocks = grown;
        }
        RowBase<T> b = blocks[blockIndex];
        if (b == null && create) {
            b = blocks[blockIndex] = createBlock();
        }
        return b;
    }

    private int offset(int row) {
        return row << offsetShift >>> offsetShift;
    }

    public T getCellAt(int row, int col) {
        RowBase<T> b = getBlock(row >> blockShift, 0, false);
        return b == null ? null : b.getCell(offset(row), col);
    }

    /** Stores a non-null cell; returns the cell it replaced. */
    public T addCell(int row, int col, T cell) {
        if (cell == null) {
            return getCellAt(row, col);
        }
        return replaceCell(row, col, cell);
    }

    /** Stores a cell, null removing it; returns the cell it replaced. */
    public T replaceCell(int row, int col, T cell) {
        if (row < 0 || col < 0) {
            return null;
        }
        RowBase<T> b = getBlock(row >> blockShift, 0, cell != null);
        if (b == null) {
            return null;
        }
        T old = b.setCell(offset(row), col, cell);
        changed(row, col);
        return old;
    }

    /** The row's cells by column (not a copy), or null when it has none. */
    public Object[] getRowArray(int row) {
        RowBase<T> b = getBlock(row >> blockShift, 0, false);
        return b == null ? null : b.getRow(offset(row));
    }

    /** Stores the row's cells by column (the array itself), null removing the row. */
    public void putRowCells(int row, Object[] cells) {
        RowBase<T> b = getBlock(row >> blockShift, 0, cells != null);
        if (b != null) {
            b.setRow(offset(row), cells);
        }
    }

    /**
     * Rows from limit on lie outside the sheet: those below last (exclusive) are dropped.
     */
    public void setRowRange(int limit, int last) {
        for (int r = limit; r < last; r++) {
            putRowCells(r, null);
        }
    }

    /** Makes the blocks that hold rows row0 to row1 (columns need no room: rows grow). */
    public void ensureCapacity(int row0, int col0, int row1, int col1) {
        for (int bi = Math.max(0, row0) >> blockShift; bi <= row1 >> blockShift; bi++) {
            getBlock(bi, 0, true);
        }
    }

    /** The first column from col on in the row that holds a cell, 0 when there is none. */
    public int getNextCol(int row, int col) {
        Object[] cells = getRowArray(row);
        int last = getMaxDataCol(row);
        for (int c = col; cells != null && c <= last; c++) {
            if (cells[c] != null) {
                return c;
            }
        }
        return 0;
    }

    /** The last column up to col in the row that holds a cell, 0 when there is none. */
    public int getPreCol(int row, int col) {
        Object[] cells = getRowArray(row);
        for (int c = Math.min(col, getMaxDataCol(row)); cells != null && c > 0; c--) {
            if (cells[c] != null) {
                return c;
            }
        }
        return 0;
    }

    /** The last row that holds a cell, 0 when there is none. */
    public int getMaxDataRow() {
        for (int bi = blocks.length - 1; bi >= 0; bi--) {
            RowBase<T> b = blocks[bi];
            if (b == null) {
                continue;
            }
            for (int o = b.rows.length - 1; o >= 0; o--) {
                if (b.lastColumn(o) >= 0) {
                    return (bi << blockShift) | o;
                }
            }
        }
        return 0;
    }

    /** Rows the grid spans: the same as getMaxDataRow. */
    public int getMaxRow() {
        return getMaxDataRow();
    }

    /** The last row with a cell in column col, 0 when there is none. */
    public int getMaxDataRow(int col) {
        return getMaxDataRow(col, col);
    }

    /** The last row with a cell in columns col0 to col1, 0 when there is none. */
    public int getMaxDataRow(int col0, int col1) {
        for (int r = getMaxDataRow(); r > 0; r--) {
            Object[] cells = getRowArray(r);
            if (cells == null) {
                continue;
            }
            for (int c = Math.max(0, col0); c <= col1 && c < cells.length; c++) {
                if (cells[c] != null) {
                    return r;
                }
            }
        }
        return 0;
    }

    /** The last column of the row that holds a cell, -1 when none does. */
    public int getMaxDataCol(int row) {
        RowBase<T> b = getBlock(row >> blockShift, 0, false);
        return b == null ? -1 : b.lastColumn(offset(row));
    }

    /** The first column of the row that holds a cell, -1 when none does. */
    public int getRowStart(int row) {
        RowBase<T> b = getBlock(row >> blockShift, 0, false);
        return b == null ? -1 : b.firstColumn(offset(row));
    }

    /** The last column that holds a cell in any row, -1 when none does. */
    public int getMaxColumnIndex() {
        return getMaxColumnInRange(0, getMaxDataRow());
    }

    /** The last column with a cell in rows row0 to row1. */
    public int getMaxColumnInRange(int row0, int row1) {
        int max = -1;
        for (int r = Math.max(0, row0); r <= row1; r++) {
            max = Math.max(max, getMaxDataCol(r));
        }
        return max;
    }

    /** The last column with a cell in the count rows from row on. */
    public int getMaxColumnInRows(int row, int count) {
        return getMaxColumnInRange(row, row + count - 1);
    }

    /** The first row from row on that holds a cell, -1 when there is none. */
    public int nextDataRow(int row) {
        int last = getMaxDataRow();
        for (int r = Math.max(0, row); r <= last; r++) {
            if (getMaxDataCol(r) >= 0) {
                return r;
            }
        }
        return -1;
    }

    /** Moves the rows from row on down by count. */
    public void insertRows(int row, int count) {
        if (count <= 0) {
            return;
        }
        for (int r = getMaxDataRow(); r >= row; r--) {
            putRowCells(r + count, getRowArray(r));
            putRowCells(r, null);
        }
        pending = true;
        onRowsReset(row);
    }

    /** Removes count rows from row on and moves the rows below up. */
    public void deleteRows(int row, int count) {
        if (count <= 0) {
            return;
        }
        int last = getMaxDataRow();
        for (int r = row; r <= last; r++) {
            putRowCells(r, r + count <= last ? getRowArray(r + count) : null);
        }
        pending = true;
        onRowsReset(row);
    }

    /** Moves the columns from col on right by count in every row. */
    public void insertColumnRange(int col, int count) {
        int last = getMaxDataRow();
        for (int r = 0; r <= last; r++) {
            Object[] cells = getRowArray(r);
            if (cells == null || cells.length <= col) {
                continue;
            }
            int used = getMaxDataCol(r) + 1;
            if (used <= col) {
                continue;
            }
            Object[] grown = new Object[used + count];
            System.arraycopy(cells, 0, grown, 0, col);
            System.arraycopy(cells, col, grown, col + count, used - col);
            putRowCells(r, grown);
        }
        pending = true;
        onColumnChanged(col);
    }

    /** Removes count columns from col on in every row and moves the columns after them left. */
    public void removeColumnRange(int col, int count) {
        int last = getMaxDataRow();
        for (int r = 0; r <= last; r++) {
            Object[] cells = getRowArray(r);
            if (cells == null || cells.length <= col) {
                continue;
            }
            Object[] shrunk = new Object[cells.length];
            System.arraycopy(cells, 0, shrunk, 0, col);
            if (col + count < cells.length) {
                System.arraycopy(cells, col + count, shrunk, col, cells.length - col - count);
            }
            putRowCells(r, shrunk);
        }
        pending = true;
        onColumnChanged(col);
    }

    /**
     * Opens rows row0 to row1 in columns col0 to col1: the cells there and below move down by
     * row1 - row0 + 1 rows, the other columns stay.
     */
    public void shiftRangeDown(int row0, int col0, int row1, int col1) {
        int n = row1 - row0 + 1;
        if (n <= 0) {
            return;
        }
        for (int r = getMaxDataRow(); r >= row0; r--) {
            for (int c = col0; c <= col1; c++) {
                T cell = getCellAt(r, c);
                if (cell != null || getCellAt(r + n, c) != null) {
                    replaceCell(r + n, c, cell);
                    replaceCell(r, c, null);
                }
            }
        }
    }

    /** Closes rows row0 to row1 in columns col0 to col1: the cells below move up into them. */
    public void shiftRangeUp(int row0, int col0, int row1, int col1) {
        int n = row1 - row0 + 1;
        int last = getMaxDataRow();
        for (int r = row0; r <= last; r++) {
            for (int c = col0; c <= col1; c++) {
                replaceCell(r, c, r + n <= last ? getCellAt(r + n, c) : null);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object clone() {
        try {
            GridBase<T> copy = (GridBase<T>) super.clone();
            copy.blocks = blocks.clone();
            for (int i = 0; i < blocks.length; i++) {
                if (blocks[i] != null) {
                    copy.blocks[i] = (RowBase<T>) blocks[i].clone();
                }
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public void dispose() {
        for (RowBase<T> b : blocks) {
            if (b != null) {
                b.dispose();
            }
        }
        blocks = blocks.clone();
        java.util.Arrays.fill(blocks, null);
    }

    // ---------------------------------------------------------------- iterators

    /**
     * Walks the cells of rows row0 to row1 and columns col0 to col1 in row order (or backwards),
     * skipping empty places.
     */
    private abstract class Walker<E> implements PositionIterator<E> {
        final int row0;
        final int col0;
        final int row1;
        final int col1;
        final boolean reverseRows;
        final boolean reverseCols;
        int row;
        int col;
        int nextRow;
        int nextCol;
        boolean ready;

        Walker(int row0, int col0, int row1, int col1, boolean reverseRows, boolean reverseCols) {
            this.row0 = row0;
            this.col0 = col0;
            this.row1 = Math.min(row1, getMaxDataRow());
            this.col1 = col1;
            this.reverseRows = reverseRows;
            this.reverseCols = reverseCols;
            this.nextRow = reverseRows ? this.row1 : row0;
            this.nextCol = Integer.MIN_VALUE;
        }

        private boolean advance() {
            while (reverseRows ? nextRow >= row0 : nextRow <= row1) {
                int last = Math.min(col1, getMaxDataCol(nextRow));
                if (nextCol == Integer.MIN_VALUE) {
                    nextCol = reverseCols ? last : col0;
                }
                while (reverseCols ? nextCol >= col0 : nextCol <= last) {
                    if (getCellAt(nextRow, nextCol) != null) {
                        return true;
                    }
                    nextCol += reverseCols ? -1 : 1;
                }
                nextRow += reverseRows ? -1 : 1;
                nextCol = Integer.MIN_VALUE;
            }
            return false;
        }

        /**
         * Moves to the next cell: getRow and getCol give its place, next its cell (callers walk
         * with hasNext and getRow/getCol alone, or read next after hasNext).
         */
        @Override
        public boolean hasNext() {
            ready = advance();
            if (ready) {
                row = nextRow;
                col = nextCol;
                nextCol += reverseCols ? -1 : 1;
            }
            return ready;
        }

        @Override
        @SuppressWarnings("unchecked")
        public E next() {
            if (!ready && !hasNext()) {
                throw new NoSuchElementException();
            }
            ready = false;
            return (E) getCellAt(row, col);
        }

        @Override
        public int getRow() {
            return row;
        }

        @Override
        public int getCol() {
            return col;
        }
    }

    /** Every cell of the sheet area (rows and columns from 1), row by row. */
    public class BaseCellIterator<E> extends Walker<E> {
        public BaseCellIterator() {
            super(1, 1, Integer.MAX_VALUE, Integer.MAX_VALUE, false, false);
        }
    }

    /** Every cell of the sheet area, row by row; used to find the first cell of a kind. */
    public class BaseRowIterator<E> extends Walker<E> {
        public BaseRowIterator() {
            super(1, 1, Integer.MAX_VALUE, Integer.MAX_VALUE, false, false);
        }
    }

    /** The cells of a rectangle, row by row. */
    public class BaseSpanIterator<E> extends Walker<E> {
        public BaseSpanIterator(int row0, int col0, int row1, int col1) {
            super(row0, col0, row1, col1, false, false);
        }
    }

    /** The cells of a rectangle from its last cell back to its first. */
    public class BaseReverseSpanIterator<E> extends Walker<E> {
        public BaseReverseSpanIterator(int row0, int col0, int row1, int col1) {
            super(row0, col0, row1, col1, true, true);
        }
    }

    /** The cells of a rectangle from its last row up, each row left to right. */
    public class BaseReverseRowIterator<E> extends Walker<E> {
        public BaseReverseRowIterator(int row0, int col0, int row1, int col1) {
            super(row0, col0, row1, col1, true, false);
        }
    }

    /**
     * The rows of a rectangle that hold cells: each next gives the row's cells from col0 to col1
     * (a new array), getRow the row.
     */
    public class RowsIterator implements Iterator<Object[]> {
        private final int col0;
        private final int col1;
        private final int row1;
        private int nextRow;
        private int row = -1;

        public RowsIterator(int row0, int col0, int row1, int col1) {
            this.col0 = col0;
            this.col1 = col1;
            this.row1 = Math.min(row1, getMaxDataRow());
            this.nextRow = nextDataRow(row0);
        }

        @Override
        public boolean hasNext() {
            return nextRow >= 0 && nextRow <= row1;
        }

        @Override
        public Object[] next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            row = nextRow;
            Object[] out = new Object[col1 - col0 + 1];
            Object[] cells = getRowArray(row);
            for (int c = col0; cells != null && c <= col1 && c < cells.length; c++) {
                out[c - col0] = cells[c];
            }
            nextRow = nextDataRow(row + 1);
            return out;
        }

        public int getRow() {
            return row;
        }
    }
}
