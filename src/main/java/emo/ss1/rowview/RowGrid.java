/*
 * A grid of CellModel cells whose blocks are RowViewCache objects, adding visible-row navigation
 * and position iterators on top of GridBase. getViewNextRow and getViewPreRow split a row into a
 * block index and an offset, then ask each block for its nearest visible row. They treat a missing
 * block as having every row visible. Every iterator here reports row and column one lower than its
 * GridBase counterpart. A pending-refresh flag, raised at construction and by any change in column
 * 0, is read and cleared by consumeRefresh.
 */
package emo.ss1.rowview;

import emo.interfaces.ss.CellModel;

import java.util.Arrays;

public class RowGrid extends GridBase<CellModel> {

    private boolean refreshPending = true;

    public RowGrid() {
        this(6, 8);
    }

    public RowGrid(int blockShift, int colShift) {
        super(blockShift, colShift);
    }

    /**
     * Walks the rows given by nextDataRow and returns the first whose getMaxDataCol is above 0. A
     * negative row from nextDataRow ends the walk with -1.
     */
    public int getExactDataNextRow(int row) {
        for (int r = nextDataRow(row); r >= 0; r = nextDataRow(r + 1)) {
            if (this.getMaxDataCol(r) > 0) {
                return r;
            }
        }
        return -1;
    }

    /**
     * Row 0's maximum data column always takes part, even when row 0 lies outside row0..row1.
     */
    public int getMaxColumn(int row0, int row1) {
        return Math.max(super.getMaxColumnInRange(row0, row1), this.getMaxDataCol(0));
    }

    /**
     * The high bits of r pick the block and the low bits the offset in it; after the first block,
     * the search restarts at offset 0. A missing block gives r itself if it is r's own block, and
     * otherwise that block's first row. If r lies past every block, it is returned unchanged. If
     * every block is scanned without finding a visible row, the row just past the last block is
     * returned, or -1 when that exceeds 65536.
     */
    public int getViewNextRow(int r) {
        int blockIndex = r >> blockShift;
        int offset = (r << offsetShift >>> offsetShift);
        int count = blocks.length;
        for (int i = blockIndex; i < count; ++i) {
            RowViewCache blk = (RowViewCache) getBlock(i, 0, false);
            if (blk == null) {
                return (i != blockIndex) ? (i << blockShift) : r;
            }
            int row = blk.getViewNextRow(offset);
            if (row >= 0) {
                return (i << blockShift) | row;
            }
            offset = 0;
        }
        if (blockIndex >= count) {
            return r;
        }
        int prd = count << blockShift;
        return (prd <= 65536) ? prd : -1;
    }

    /**
     * Mirrors getViewNextRow backwards: a missing block gives r in r's own block, and otherwise
     * that block's last row. Each earlier block is searched from its last offset, blockRows - 1,
     * and -1 means no visible row at or before r.
     */
    public int getViewPreRow(int r) {
        int blockIndex = r >> blockShift;
        int offset = (r << offsetShift >>> offsetShift);
        while (blockIndex >= 0) {
            RowViewCache blk = (RowViewCache) this.getBlock(blockIndex, 0, false);
            if (blk == null) {
                return (blockIndex != (r >> blockShift)) ? ((blockIndex << blockShift) | (blockRows - 1)) : r;
            }
            offset = blk.getViewPreRow(offset);
            if (offset >= 0) {
                return blockIndex << blockShift | offset;
            }
            offset = blockRows - 1;
            --blockIndex;
        }
        return -1;
    }

    public PositionIterator iterator() {
        return new CellIterator();
    }

    public PositionIterator iterator(int row0, int col0, int row1, int col1) {
        return new SpanIterator(row0, col0, row1, col1);
    }

    public PositionIterator iterator(int row0, int col0, int row1, int col1, boolean byRow) {
        // byRow picks row-wise reverse iteration; otherwise span-wise reverse.
        return byRow ? new ReverseRowIterator(row0, col0, row1, col1) : new ReverseSpanIterator(row0, col0, row1, col1);
    }

    public PositionIterator iteratorRow() {

        return new RowIterator();
    }

    public GridBase<CellModel>.RowsIterator iteratorRows(int row0, int col0, int row1, int col1) {
        return new RowsIterator(row0, col0, row1, col1);
    }

    /**
     * Only column 0 decides row visibility, so only changes there raise the refresh flag.
     */
    @Override
    public void onColumnChanged(int i) {
        if (i == 0)
            this.refreshPending = true;
    }


    /**
     * The casts to RowViewCache in the navigation methods depend on every block being made here.
     */
    @Override
    RowViewCache createBlock() {
        return new RowViewCache(blockRows, blockCols);
    }

    /**
     * The empty typed array only supplies the CellModel[] class for Arrays.copyOf, which copies
     * the row into a new array of that type. Returns null when the row has no array.
     */
    public CellModel[] getRowData(int i) {
        Object[] v = super.getRowArray(i);
        if (v != null) {
            CellModel[] ret = new CellModel[v.length];
            Class<? extends CellModel[]> t = ret.getClass();
            return Arrays.copyOf(v, v.length, t);
        }
        return null;
    }


    /**
     * Test-and-clear: returns true once per raised flag, then false until the flag is raised
     * again.
     */
    public boolean consumeRefresh() {
        if (this.refreshPending) {
            this.refreshPending = false;
            return true;
        }
        return false;
    }

    /**
     * Like the other iterator classes below, shifts the base row and column down by one.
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

        public SpanIterator(int row0, int col0, int row1, int col1) {
            super(row0, col0, row1, col1);
        }

        public int getCol() {
            return super.getCol() - 1;
        }

        public int getRow() {
            return super.getRow() - 1;
        }
    }

    class ReverseSpanIterator extends BaseReverseSpanIterator<CellModel> {

        public ReverseSpanIterator(int row0, int col0, int row1, int col1) {
            super(row0, col0, row1, col1);
        }

        public int getCol() {
            return super.getCol() - 1;
        }

        public int getRow() {
            return super.getRow() - 1;
        }
    }


    class ReverseRowIterator extends BaseReverseRowIterator<CellModel> {

        public ReverseRowIterator(int row0, int col0, int row1, int col1) {
            super(row0, col0, row1, col1);
        }

        public int getCol() {
            return super.getCol() - 1;
        }

        public int getRow() {
            return super.getRow() - 1;
        }
    }
}
