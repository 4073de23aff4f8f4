package emo.ss1.rowview;

import emo.interfaces.ss.CellModel;

import java.util.Arrays;

/**
 * Row numbers split into a block index (r >> blockShift) and an offset in the low bits.
 */
public class RowGrid extends GridBase<CellModel> {

    private boolean refreshPending = true;

    public RowGrid() {
        this(6, 8);
    }

    public RowGrid(int i, int i1) {
        super(i, i1);
    }

    /**
     * Skips rows that nextDataRow reports but whose getMaxDataCol is 0; -1 once none remain.
     */
    public int getExactDataNextRow(int i) {
        for (int r = nextDataRow(i); r >= 0; r = nextDataRow(r + 1)) {
            if (this.getMaxDataCol(r) > 0) {
                return r;
            }
        }
        return -1;
    }

    public int getMaxColumn(int i, int i1) {
        // Row 0's extent is always included, whatever range is asked for.
        return Math.max(super.getMaxColumnInRange(i, i1), this.getMaxDataCol(0));
    }

    public int getViewNextRow(int r) {
        int blockIndex = r >> blockShift;
        // Shifting left then unsigned right keeps the low bits. For example, with blockShift 4 and
        // offsetShift 28, row 37 gives block 2 and offset 5.
        int offset = (r << offsetShift >>> offsetShift);
        int count = blocks.length;
        for (int i = blockIndex; i < count; ++i) {
            RowViewCache blk = (RowViewCache) getBlock(i, 0, false);
            if (blk == null) {
                // A missing block holds no hidden rows, so its first row is visible, or r itself
                // for the starting block.
                return (i != blockIndex) ? (i << blockShift) : r;
            }
            int row = blk.getViewNextRow(offset);
            if (row >= 0) {
                return (i << blockShift) | row;
            }
            // Blocks after the first are scanned from their first row.
            offset = 0;
        }
        // Past all allocated blocks every row is visible, so r comes back unchanged.
        if (blockIndex >= count) {
            return r;
        }
        // Every allocated row from r on is hidden, so the first row after the blocks is next; -1
        // when that passes 65536.
        int prd = count << blockShift;
        return (prd <= 65536) ? prd : -1;
    }

    public int getViewPreRow(int i) {
        int d = i >> blockShift;
        int d2 = (i << offsetShift >>> offsetShift);
        while (d >= 0) {
            RowViewCache p1 = (RowViewCache) this.getBlock(d, 0, false);
            if (p1 == null) {
                return (d != (i >> blockShift)) ? ((d << blockShift) | (blockRows - 1)) : i;
            }
            d2 = p1.getViewPreRow(d2);
            if (d2 >= 0) {
                return d << blockShift | d2;
            }
            // Blocks before the first are scanned from their last row.
            d2 = blockRows - 1;
            --d;
        }
        return -1;
    }

    public PositionIterator iterator() {
        return new CellIterator();
    }

    public PositionIterator iterator(int i, int i1, int i2, int i3) {
        return new SpanIterator(i, i1, i2, i3);
    }

    public PositionIterator iterator(int i, int i1, int i2, int i3, boolean b1) {
        // b1 picks row-wise reverse iteration; otherwise span-wise reverse.
        return b1 ? new ReverseRowIterator(i, i1, i2, i3) : new ReverseSpanIterator(i, i1, i2, i3);
    }

    public PositionIterator iteratorRow() {

        return new RowIterator();
    }

    public GridBase<CellModel>.RowsIterator iteratorRows(int i, int i1, int i2, int i3) {
        return new RowsIterator(i, i1, i2, i3);
    }

    @Override
    public void onColumnChanged(int i) {
        // Only column 0 edits request a refresh, matching RowViewCache, which reads row state from
        // column 0.
        if (i == 0)
            this.refreshPending = true;
    }


    @Override
    RowViewCache createBlock() {
        return new RowViewCache(blockRows, blockCols);
    }

    public CellModel[] getRowData(int i) {
        // Returns null for an absent row; Arrays.copyOf throws ArrayStoreException if an element
        // is not a CellModel.
        Object[] v = super.getRowArray(i);
        if (v != null) {
            CellModel[] ret = new CellModel[v.length];
            Class<? extends CellModel[]> t = ret.getClass();
            return Arrays.copyOf(v, v.length, t);
        }
        return null;
    }


    /**
     * Reports a pending refresh once and clears it; the flag starts true, so the first call
     * returns true.
     */
    public boolean consumeRefresh() {
        if (this.refreshPending) {
            this.refreshPending = false;
            return true;
        }
        return false;
    }

    /**
     * Each iterator here reports row and column one below the base iterator's values.
     */
    class RowIterator extends BaseRowIterator<CellModel> {

        public int getCol() {
            return super.getCol() - 1;
        }

        public int getRow() {
            return super.getRow() - 1;
        }
    }

    class CellIterator extends BaseCellIterator<CellModel> {

        public int getCol() {
            return super.getCol() - 1;
        }

        public int getRow() {
            return super.getRow() - 1;
        }
    }

    class SpanIterator extends BaseSpanIterator<CellModel> {

        public SpanIterator(int i, int i1, int i2, int i3) {
            super(i, i1, i2, i3);
        }

        public int getCol() {
            return super.getCol() - 1;
        }

        public int getRow() {
            return super.getRow() - 1;
        }
    }

    class ReverseSpanIterator extends BaseReverseSpanIterator<CellModel> {

        public ReverseSpanIterator(int i, int i1, int i2, int i3) {
            super(i, i1, i2, i3);
        }

        public int getCol() {
            return super.getCol() - 1;
        }

        public int getRow() {
            return super.getRow() - 1;
        }
    }


    class ReverseRowIterator extends BaseReverseRowIterator<CellModel> {

        public ReverseRowIterator(int i, int i1, int i2, int i3) {
            super(i, i1, i2, i3);
        }

        public int getCol() {
            return super.getCol() - 1;
        }

        public int getRow() {
            return super.getRow() - 1;
        }
    }
}
