/*
 * Keeps two lists held by the sheet view controller: the array of formula-trace selections, and a
 * RegionBuffer of validation-marked cells with their on-screen rectangles. The trace removal
 * methods read the array through getFormulaTraceCell, build a shorter array, and hand it back with
 * setFormulaTrace. The one exception is that a single trace's cell list can be shrunk in place
 * through RegionSelection.remove. The validation methods keep the buffer's coordinates and regions
 * arrays parallel: regions[i] is the pixel rectangle for the {row, col} pair in coordinates[i],
 * stretched over the whole block when that cell lies in a merge. Formula-trace events only
 * invalidate the controller.
 */
package app.selection2;

import com.android.java.awt.Rectangle;

import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.interfaces.ss.FormulaTraceEvent;
import emo.interfaces.ss.FormulaTraceListener;
import emo.ss1.data.Formula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.ctrl.SheetView;

import java.util.Vector;

/**
 * Listens for formula-trace events and edits the controller's trace array and validation buffer.
 * After dispose the controller reference is null, so no method that reads it can be called.
 */
public class TraceManager implements FormulaTraceListener, AttributedObject {

    /**
     * Every trace array and validation buffer is read from and written back to this controller.
     */
    private SheetView controller;

    public TraceManager(SheetView controller) {
        this.controller = controller;
        new BasicRange();
        new Rectangle(0, 0, 0, 0);
        Worksheet sheet = controller.getActiveSheet();
        bindSheet(sheet);
    }

    /**
     * Drops the whole trace at idx when its only content is this one cell: exactly one xs entry,
     * no bounds, and that entry equals (row, col). Otherwise it removes only that cell from the
     * trace. The array may come back shorter, so callers must use the returned value.
     */
    private RegionSelection[] updateOrRemove(RegionSelection[] traces, int idx,int row,int col) {
        if (traces[idx].xs.length == 1
                && traces[idx].bounds.length == 0
                && traces[idx].xs[0] == row
                && traces[idx].ys[0] == col) {
            // Entries before idx keep their positions and entries after it shift down one. For
            // example, with length 3 and idx 1, slots 0 and 2 become slots 0 and 1.
            RegionSelection[] trimmed = new RegionSelection[traces.length - 1];
            System.arraycopy(traces, 0, trimmed, 0, idx);
            System.arraycopy(traces, idx + 1, trimmed, idx, trimmed.length - idx);
            traces = trimmed;
        } else {
            traces[idx].remove(row, col);
        }
        return traces;
    }

    /**
     * xs and ys are parallel row and column lists for each trace. A match at the trace's skipIndex
     * entry is ignored. An empty array is returned unchanged.
     */
    private RegionSelection[] removeTraceAtCell(RegionSelection[] traces, int row,int col) {
        int traceCount = traces.length;
        if (traceCount == 0) {
            return traces;
        }

        int regionCount;
        for (int i = 0; i < traceCount; i++) {
            regionCount = traces[i].xs.length;
            for (int j = 0; j < regionCount; j++) {
                if (traces[i].xs[j] == row && traces[i].ys[j] == col
                        && traces[i].skipIndex != j) {
                    traces = updateOrRemove(traces, i, row, col);

                    // When a trace was dropped, the entry now at i is the one that followed it. So
                    // i steps back to visit it, and traceCount shrinks so the loop bound matches
                    // the new length.
                    if (traceCount > traces.length) {
                        traceCount = traces.length;
                        --i;
                    }
                    // At most one matching cell is handled per trace on each call.
                    break;
                }
            }
        }
        return traces;
    }

    /**
     * Gives the pixel bounds of a cell in pane 0. If the cell lies in a merge, the bounds are the
     * union of the rectangles of the merge's top-left and bottom-right cells.
     */
    private Rectangle getMergedRect(SheetView controller, int row, int col) {
        Vector<BasicRange> merges = controller.getActiveSheet().getMergeVector();
        Rectangle rect = null;
        if (merges != null) {
            for (BasicRange range : merges) {
                if (range.contains(row, col)) {
                    int startRow = range.getStartRow();
                    int endRow = range.getEndRow();
                    int startCol = range.getStartColumn();
                    int endCol = range.getEndColumn();

                    rect = controller.getBoundsInRegion(0, startRow, startCol, false);
                    rect = rect.union(controller.getBoundsInRegion(0, endRow, endCol, false));

                    if (rect == null) {
                        rect = controller.getBoundsInRegion(0, row, col, false);
                        return rect;
                    }
                    break;
                }
            }
        }
        // No merge list, or no merge contains the cell: the cell's own rectangle is used.
        if (rect == null) {
            rect = controller.getBoundsInRegion(0, row, col, false);
        }
        return rect;
    }

    /**
     * Returns the first range that contains the cell, in array order, or null for a null or empty
     * array.
     */
    private BasicRange findRange(BasicRange[] ranges,int row,int col) {
        if (ranges == null || ranges.length == 0) {
            return null;
        }

        for (int i = 0; i < ranges.length; i++) {
            if (ranges[i].contains(row, col)) {
                return ranges[i];
            }
        }
        return null;
    }

    /**
     * When one of the ranges contains the cell, the value is read from that range's top-left cell
     * instead. The result is bit 4096 of the formula's flags, and false for any value that is not
     * a Formula.
     */
    private boolean hasFlagAt(Worksheet sheet, int row, int col, BasicRange[] ranges) {
        BasicRange range = findRange(ranges, row, col);
        if (range != null) {
            row = range.getStartRow();
            col = range.getStartColumn();
        }
        Object value = sheet.getCellValue(row, col);
        if (value instanceof Formula) {
            return ((Formula) value).getFlag(4096);
        }
        return false;
    }

    /**
     * Dirty traces are never matched. The index of the first clean trace anchored at (row, col) is
     * returned, or -1 if there is none.
     */
    private int indexOfTrace(int row, int col) {
        RegionSelection[] selections = controller.getFormulaTraceCell();
        int traceCount = selections.length;
        for (int i = 0; i < traceCount; i++) {
            if (!selections[i].dirty && selections[i].anchorRow == row
                    && selections[i].anchorCol == col) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns false both for a null array and for an empty one.
     */
    public boolean hasTraces() {
        RegionSelection[] selections = controller.getFormulaTraceCell();
        return selections != null && selections.length > 0;
    }

    /**
     * Only reads the sheet's ID; nothing is stored.
     */
    public void bindSheet(Worksheet sheet) {
        sheet.getID();
    }

    /**
     * Removes the clean trace anchored at the active cell and returns false when there is none.
     * The model's reset flag is off while this runs. The finally block restores its earlier value
     * on every exit, including the early return.
     */
    public boolean removeActiveTrace() {
        SpreadsheetBook model = controller.getModel();
        boolean state0 = model.getResetFlag();
        model.resetFlag(false);
        try {
            int row = controller.getActiveRow();
            int col = controller.getActiveColumn();
            RegionSelection[] selections = controller.getFormulaTraceCell();
            int anchorIndex = indexOfTrace(row, col);
            if (anchorIndex == -1) {
                return false;
            }

            int traceCount = selections.length;
            // The new array is one shorter. For example, with 4 traces and anchorIndex 2, slots 0
            // and 1 are copied, then slot 3 moves into slot 2.
            RegionSelection[] trimmed = new RegionSelection[traceCount - 1];
            System.arraycopy(selections, 0, trimmed, 0, anchorIndex);
            System.arraycopy(selections, anchorIndex + 1, trimmed, anchorIndex, traceCount - anchorIndex - 1);
            controller.setFormulaTrace(trimmed);
            if (controller.isPageBreakPreview()) {
                model.getSheet().fireEvents(1073741824L);
            }
        } finally {
            model.resetFlag(state0);
        }
        return true;
    }

    /**
     * Drops every clean trace whose anchor lies inside the inclusive block row1..row2 by
     * col1..col2, and always returns true. Matching slots are set to null in the array the
     * controller returned, and the compacted copy is then stored.
     */
    public boolean removeTracesWithin(int row1,int col1,int row2,int col2) {
        RegionSelection[] selections = controller.getFormulaTraceCell();
        int traceCount = selections.length;
        if (traceCount <= 0) {
            return true;
        }
        int remaining = traceCount;
        for (int i = 0; i < traceCount; i++) {
            if (!selections[i].dirty
                    && selections[i].anchorRow >= row1
                    && selections[i].anchorRow <= row2
                    && selections[i].anchorCol >= col1
                    && selections[i].anchorCol <= col2) {
                selections[i] = null;
                remaining--;
            }
        }

        // remaining counts the non-null slots, so the survivors fill the new array exactly and
        // keep their order.
        RegionSelection[] tempSelections = new RegionSelection[remaining];
        for (int i = 0, j = 0; i < traceCount; i++) {
            if (selections[i] != null) {
                tempSelections[j] = selections[i];
                j++;
            }
        }
        controller.setFormulaTrace(tempSelections);
        return true;
    }

    /**
     * Unlike removeTracesWithin, this matches on each cell listed inside a trace, not on its
     * anchor. It visits every cell of the inclusive block row by row and always returns true.
     */
    public boolean removeTracesInRect(int row1,int col1,int row2,int col2) {
        RegionSelection[] traces = controller.getFormulaTraceCell();
        if (traces.length <= 0) {
            return true;
        }
        for (int row = row1; row <= row2; ++row) {
            for (int col = col1; col <= col2; ++col) {
                traces = removeTraceAtCell(traces, row, col);
                // This break leaves only the inner loop. For later rows, removeTraceAtCell returns
                // an empty array at once.
                if (traces.length <= 0) {
                    break;
                }
            }
        }
        controller.setFormulaTrace(traces);
        return true;
    }

    @Override
    public void onFormulaTrace(FormulaTraceEvent event) {
        controller.invalidate();
    }

    /**
     * Each entry of addresses is a {row, col} pair, and a null or empty argument clears the list.
     * The controller's buffer is reused, or a new one is made. The addresses array is stored as it
     * is, and one rectangle is computed for each entry.
     */
    public void setValidateAddresses(int[][] addresses) {
        if (addresses == null || addresses.length == 0) {
            clearValidateAddresses();
            return;
        }

        RegionBuffer buffer = controller.getValidateAddress();
        if (buffer == null) {
            buffer = new RegionBuffer();
        }

        buffer.coordinates = addresses;
        int count = addresses.length;
        if (count < 1) {
            return;
        }

        buffer.regions = new Rectangle[count];

        // The first merge that contains the address sets its rectangle. The origin comes from the
        // merge's top-left cell, the width is the summed width of the merged columns, and the
        // height is the scaled height of the merged rows.
        Vector<BasicRange> merges = controller.getActiveSheet().getMergeVector();
        int mergeCount = merges == null ? 0 : merges.size();
        for (int idx = 0; idx < count; idx++) {
            boolean notInMerge = true;
            for (int j = 0; j < mergeCount; j++) {
                BasicRange range = merges.get(j);
                if (range.contains(addresses[idx][0], addresses[idx][1])) {
                    notInMerge = false;
                    int startRow = range.getStartRow();
                    int endRow = range.getEndRow();
                    int startColumn = range.getStartColumn();
                    int endColumn = range.getEndColumn();

                    // The top-left cell lies inside the same merge, so getMergedRect returns the
                    // union rectangle. Its width and height are then replaced by the summed sizes.
                    buffer.regions[idx] = getMergedRect(controller, startRow, startColumn);
                    buffer.regions[idx].width = controller.getColumnsWidthSum(startColumn, endColumn);
                    buffer.regions[idx].height = controller.getScaledRowHeight(startRow, endRow);
                    break;
                }
            }
            if (notInMerge) {
                buffer.regions[idx] = getMergedRect(controller, addresses[idx][0], addresses[idx][1]);
            }
        }
        controller.setValidateAddress(buffer);
    }

    /**
     * Appends one {row, col} pair and its rectangle. A null coord, or a pair that is already
     * listed, is ignored. Existing rectangles are copied as they are, and only the new one is
     * computed. When the buffer has no pairs yet, setValidateAddresses does the work.
     */
    public void addValidateAddress(int[] coord) {
        if (coord == null) {
            return;
        }

        RegionBuffer buffer = controller.getValidateAddress();
        if (buffer == null) {
            buffer = new RegionBuffer();
        }

        int[][] coordinates = buffer.coordinates;
        int initCount = coordinates.length;
        if (initCount > 0) {
            boolean exists = false;
            for (int i = 0; i < coordinates.length; i++) {
                if (coordinates[i][0] == coord[0]
                        && coordinates[i][1] == coord[1]) {
                    exists = true;
                    break;
                }
            }

            if (exists) {
                return;
            }

            int[][] temp = new int[coordinates.length + 1][2];
            System.arraycopy(coordinates, 0, temp, 0, coordinates.length);
            // The last row of temp becomes the caller's coord array itself, not a copy of its
            // values.
            temp[coordinates.length] = coord;

            Rectangle[] regions = new Rectangle[temp.length];

            System.arraycopy(buffer.regions, 0, regions, 0, coordinates.length);

            Vector<BasicRange> merges = controller.getActiveSheet().getMergeVector();

            int mergeCount = merges == null ? 0 : merges.size();
            for (int i = 0; i < mergeCount; i++) {
                BasicRange range = merges.get(i);
                if (range.contains(coord[0], coord[1])) {
                    regions[coordinates.length] = getMergedRect(controller, range.getStartRow(), range.getStartColumn());
                    regions[coordinates.length].width = controller.getColumnsWidthSum(range.getStartColumn(), range.getEndColumn());
                    regions[coordinates.length].height = controller.getScaledRowHeight(range.getStartRow(), range.getEndRow());
                    break;
                }
            }

            // A null slot here means no merge contained the new cell.
            if (regions[coordinates.length] == null) {
                regions[coordinates.length] = getMergedRect(controller, coord[0],coord[1]);
            }
            coordinates = temp;

            buffer.coordinates = coordinates;
            buffer.regions = regions;

            controller.setValidateAddress(buffer);
        } else {
            int[][] single = new int[1][2];
            single[0] = coord;

            setValidateAddresses(single);
        }
    }

    /**
     * Leaves zero-length arrays rather than nulls, so code that reads coordinates.length sees 0.
     * Does nothing when the controller has no buffer.
     */
    public void clearValidateAddresses() {
        RegionBuffer buffer = controller.getValidateAddress();
        if (buffer == null) {
            return;
        }
        buffer.coordinates = new int[0][0];
        buffer.regions = new Rectangle[0];
        controller.setValidateAddress(buffer);
    }

    @Override
    public void dispose() {
        controller = null;
    }

    /**
     * Removes the first pair equal to (row, col) and the rectangle at the same index, keeping both
     * arrays parallel. For example, with length 3 and paramIndex 0, entries 1 and 2 move to slots
     * 0 and 1. A missing buffer, an empty list or no match leaves everything unchanged.
     */
    public void removeValidateAddress(int row,int col) {
        RegionBuffer buffer = controller.getValidateAddress();
        if (buffer == null) {
            return;
        }
        int[][] coordinates = buffer.coordinates;
        if (coordinates == null || coordinates.length < 1) {
            return;
        }
        int length = coordinates.length;
        Rectangle[] regions = buffer.regions;
        boolean found = false;
        int paramIndex = -1;
        for (int i = 0; i < length; i++) {
            if (coordinates[i][0] == row
                    && coordinates[i][1] == col) {
                paramIndex = i;
                found = true;
                break;
            }
        }
        if (!found) {
            return;
        }
        int[][] temp = new int[length - 1][2];
        buffer.coordinates = temp;
        buffer.regions = new Rectangle[length - 1];
        System.arraycopy(coordinates, 0, temp, 0, paramIndex);
        System.arraycopy(regions, 0, buffer.regions, 0, paramIndex);
        System.arraycopy(coordinates, paramIndex + 1, buffer.coordinates, paramIndex, length - paramIndex - 1);
        System.arraycopy(regions, paramIndex + 1, buffer.regions, paramIndex, length - paramIndex - 1);
        controller.setValidateAddress(buffer);
    }

    /**
     * No ranges are passed, so the flag is read from (row, col) itself.
     */
    public boolean isFlaggedCell(Worksheet sheet,int row,int col) {
        return hasFlagAt(sheet, row, col, null);
    }
}
