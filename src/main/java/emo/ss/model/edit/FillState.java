package emo.ss.model.edit;

import emo.doors.BasicRange;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;

import java.util.Vector;

/**
 * The selection a fill works on, taken when the fill is made: the selected sheets (ids), the
 * selected ranges of the active sheet as {startColumn, startRow, endColumn, endRow}, and their
 * bounding box. loadLine walks the lines the fill repeats across (rows of a horizontal fill,
 * columns of a vertical one) and gives, for one line, the stretches of the ranges along the fill.
 */
public class FillState {

    /** The last row and column index of a sheet. */
    private static final int MAX_ROW = 65535;
    private static final int MAX_COLUMN = 16383;
    /** Bit of the fill option that drops the values and formats the state would carry. */
    private static final int DISCARD = 1;

    /** Ids of the sheets the fill writes (the selected sheets, or the active one). */
    public int[] sheetIndexes;
    /** The selected ranges, {startColumn, startRow, endColumn, endRow} each. */
    public int[][] ranges;
    public int startRow, endRow, startCol, endCol;
    /** true: the selection stays as it was after the fill (undo does not restore an older one). */
    public boolean selectionKept;
    /** Set by loadLine: the line (row or column index) and its stretches starts[i]..ends[i]. */
    public int line;
    public int[] starts, ends;
    private boolean vertical;

    /**
     * The state of the book's active selection, or null when the book has no active sheet or
     * nothing is selected. allSheets takes every selected sheet, else only the active one.
     */
    public static FillState create(SpreadsheetBook book, boolean keepSelection, boolean allSheets) {
        if (book == null) {
            return null;
        }
        Worksheet active = book.getSheet();
        if (active == null) {
            return null;
        }
        Vector<BasicRange> select = active.getSelectVector();
        if (select == null || select.isEmpty()) {
            return null;
        }
        FillState state = new FillState();
        int count = select.size();
        state.ranges = new int[count][];
        state.startRow = state.startCol = Integer.MAX_VALUE;
        state.endRow = state.endCol = -1;
        for (int i = 0; i < count; i++) {
            BasicRange r = select.get(i);
            state.ranges[i] = new int[] {r.getStartColumn(), r.getStartRow(), r.getEndColumn(), r.getEndRow()};
            state.startRow = Math.min(state.startRow, r.getStartRow());
            state.startCol = Math.min(state.startCol, r.getStartColumn());
            state.endRow = Math.max(state.endRow, r.getEndRow());
            state.endCol = Math.max(state.endCol, r.getEndColumn());
        }
        Worksheet[] sheets = allSheets ? book.getSelectSheets() : null;
        if (sheets == null || sheets.length == 0) {
            sheets = new Worksheet[] {active};
        }
        state.sheetIndexes = new int[sheets.length];
        for (int i = 0; i < sheets.length; i++) {
            state.sheetIndexes[i] = sheets[i].getID();
        }
        state.selectionKept = keepSelection;
        return state;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    /**
     * Loads line number index (0 = the first line of the bounding box) into line, starts and ends
     * and returns how many stretches it has (0 when no range crosses it), or -1 past the last line.
     */
    public int loadLine(int index) {
        int first = vertical ? startCol : startRow;
        int last = vertical ? endCol : endRow;
        int at = first + index;
        if (index < 0 || at > last) {
            return -1;
        }
        line = at;
        int n = ranges.length;
        if (starts == null || starts.length < n) {
            starts = new int[n];
            ends = new int[n];
        }
        int count = 0;
        for (int i = 0; i < n; i++) {
            int[] r = ranges[i];
            int lineStart = vertical ? r[0] : r[1];
            int lineEnd = vertical ? r[2] : r[3];
            if (at < lineStart || at > lineEnd) {
                continue;
            }
            // Stretches are kept in order along the fill.
            int s = vertical ? r[1] : r[0];
            int e = vertical ? r[3] : r[2];
            int k = count++;
            while (k > 0 && starts[k - 1] > s) {
                starts[k] = starts[k - 1];
                ends[k] = ends[k - 1];
                k--;
            }
            starts[k] = s;
            ends[k] = e;
        }
        return count;
    }

    public boolean isSingleRange() {
        return ranges.length == 1;
    }

    /** true when every range covers all the lines of the bounding box (each line has one stretch per range). */
    public boolean hasLineCount() {
        for (int[] r : ranges) {
            if (vertical ? r[0] != startCol || r[2] != endCol : r[1] != startRow || r[3] != endRow) {
                return false;
            }
        }
        return true;
    }

    /** true when a range is whole rows or whole columns. */
    public boolean isWholeSelection() {
        for (int[] r : ranges) {
            if (r[0] == 0 && r[2] >= MAX_COLUMN || r[1] == 0 && r[3] >= MAX_ROW) {
                return true;
            }
        }
        return false;
    }

    /** true when the fill option drops the values and formats this state would carry. */
    public boolean discards(int option) {
        return (option & DISCARD) != 0;
    }

    public void dispose() {
        ranges = null;
        starts = null;
        ends = null;
        sheetIndexes = null;
    }
}
