/*
 * Exercises GridBase through a small subclass, placing cells with addCell and reading them back
 * with getCellAt after row and column inserts, deletes and a range shift. Other tests walk the
 * cells with the forward and reverse span iterators and check the pending-change flag and
 * nextDataRow.
 */
package emo.ss1.rowview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The sheet's sparse cell grid: placing cells, inserting and deleting rows and columns, walking. */
public class GridBaseTest {

    /** Blocks of 4 rows, so moves cross block borders. */
    static class Grid extends GridBase<String> {
        Grid() {
            super(2, 2);
        }

        /**
         * createBlock is the factory for the grid's blocks, so each block built here gets the
         * grid's blockRows and blockCols.
         */
        @Override
        RowBase<String> createBlock() {
            return new RowBase<>(blockRows, blockCols);
        }
    }

    @Test
    public void insertingAndDeletingRowsMovesTheRowsBelow() {
        Grid g = new Grid();
        g.addCell(3, 1, "a");
        g.addCell(5, 2, "b");
        assertEquals(5, g.getMaxDataRow());
        // Three rows go in at row 4. "a" at row 3 is above them and stays, while "b" moves from
        // row 5 to row 8, leaving row 5 empty.
        g.insertRows(4, 3);
        assertEquals("a", g.getCellAt(3, 1));
        assertEquals("b", g.getCellAt(8, 2));
        assertNull(g.getCellAt(5, 2));
        // Deleting rows 2 and 3 removes "a" and pulls "b" up from row 8 to row 6, which becomes
        // the last data row.
        g.deleteRows(2, 2);
        assertNull(g.getCellAt(3, 1));
        assertEquals("b", g.getCellAt(6, 2));
        assertEquals(6, g.getMaxDataRow());
    }

    @Test
    public void insertingAndRemovingColumnsMovesTheCellsRight() {
        Grid g = new Grid();
        g.addCell(1, 1, "a");
        g.addCell(1, 3, "c");
        // Two columns go in at column 2, so "c" moves from column 3 to column 5, the last data
        // column of row 1.
        g.insertColumnRange(2, 2);
        assertEquals("a", g.getCellAt(1, 1));
        assertEquals("c", g.getCellAt(1, 5));
        assertEquals(5, g.getMaxDataCol(1));
        // Removing column 1 drops "a" and pulls "c" back from column 5 to column 4.
        g.removeColumnRange(1, 1);
        assertEquals("c", g.getCellAt(1, 4));
        assertEquals(4, g.getMaxColumnIndex());
    }

    @Test
    public void shiftingARangeDownLeavesOtherColumns() {
        Grid g = new Grid();
        g.addCell(2, 1, "a");
        g.addCell(2, 3, "x");
        // The cell in column 1 moves two rows down, while column 3 of the same row stays where it
        // is.
        g.shiftRangeDown(2, 1, 3, 2);
        assertEquals("a", g.getCellAt(4, 1));
        assertEquals("x", g.getCellAt(2, 3));
        assertNull(g.getCellAt(2, 1));
    }

    @Test
    public void spanIteratorsWalkRowsForwardAndBack() {
        Grid g = new Grid();
        g.addCell(1, 1, "a");
        g.addCell(1, 2, "b");
        g.addCell(6, 1, "c");
        // The forward walk goes row by row and left to right within a row, giving "a1b1c6". getRow
        // reports the row of the cell just returned.
        PositionIterator<String> it = g.new BaseSpanIterator<String>(1, 1, 9, 9);
        StringBuilder seen = new StringBuilder();
        while (it.hasNext()) {
            seen.append(it.next()).append(it.getRow());
        }
        assertEquals("a1b1c6", seen.toString());
        it = g.new BaseReverseSpanIterator<String>(1, 1, 9, 9);
        seen.setLength(0);
        while (it.hasNext()) {
            seen.append(it.next());
        }
        assertEquals("cba", seen.toString());
    }

    @Test
    public void changesAreReportedOnce() {
        Grid g = new Grid();
        // A new grid starts with one pending change; consuming it clears the flag until addCell
        // sets it again.
        assertTrue(g.consumeFirstPending());
        assertFalse(g.consumeFirstPending());
        g.addCell(1, 1, "a");
        assertTrue(g.consumeFirstPending());
        // Only row 1 holds data, so nothing follows row 2 and the call gives -1, while from row 0
        // it finds row 1.
        assertEquals(-1, g.nextDataRow(2));
        assertEquals(1, g.nextDataRow(0));
    }
}
