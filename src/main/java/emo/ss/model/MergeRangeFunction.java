/*
 * Keeps a sheet's list of merged cell ranges and registers itself as a function listener on that
 * sheet when it is constructed. Ranges come from the constructor array, from addRange or from
 * setRanges, and the first two also stamp merge attributes on the cells. canOperate vetoes a
 * type-28 change when a source range fails the merge check. funChanged copies the list on type 34
 * and drops it on type 35, and save writes the list under doors keys 201 and 17. The outer row and
 * column bounds of all ranges are cached lazily behind rangesDirty.
 */
package emo.ss.model;

import emo.commonkit.SheetUtils;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.undo.ECompoundEdit;
import emo.interfaces.ss.Worksheet;
import emo.spreadsheet.FunctionChange;
import emo.spreadsheet.FunctionHandler;
import emo.ss.filter.CellAttrUtil;
import emo.ss.filter.MergeOps;

import java.util.Vector;

public class MergeRangeFunction implements FunctionHandler {
    private Worksheet sheet;

    private Vector<BasicRange> ranges;

    /**
     * Set by addRange and setRanges and cleared by computeBounds. Edits made directly to the
     * vector returned by getRanges do not set it.
     */
    private boolean rangesDirty = true;
    /**
     * These stay -1 until computeBounds meets at least one range. With a null or empty list they
     * keep whatever values they held before.
     */
    private int minRow = -1;
    private int maxRow = -1;
    private int minCol = -1;
    private int maxCol = -1;

    public MergeRangeFunction(Worksheet sheet) {
        this.sheet = sheet;
        sheet.registerFunListener(this);
    }

    public MergeRangeFunction(Worksheet sheet, Object range) {
        this.sheet = sheet;
        sheet.registerFunListener(this);
        // The range argument must be a BasicRange array, or this cast throws ClassCastException.
        ranges = SheetUtils.toRangeVector((BasicRange[]) range);
        if (ranges != null) {
            // Initialize merged cell attributes
            DCellAttr cda = new DCellAttr();
            cda.isMerge = true;
            cda.setMerge = true;
            // Every range gets the same merge attribute with argument 3200, whereas addRange
            // passes 1024.
            for (int i = ranges.size() - 1; i >= 0; i--) {
                BasicRange bs = ranges.get(i);
                CellAttrUtil.applyRangeAttrWithFit(sheet.getBook(), sheet,
                        bs.getStartRow(), bs.getStartColumn(), bs.getEndRow(), bs.getEndColumn(), cda, 3200);
            }
        }
    }

    /**
     * True selects the row-based MergeOps check and false the per-cell check. The range argument
     * is only passed through.
     */
    private boolean checkRanges(BasicRange[] ranges, boolean rowStrict, int range) {
        if (rowStrict) {
            return canEditRangesStrict(ranges, range);
        } else {
            return canEditRanges(ranges, range);
        }
    }

    /**
     * The first range seeds all four bounds and later ones can only widen them. Example: ranges
     * (r0,c0,r1,c1) = (2,1,4,3) and (0,5,1,6) give rows 0..4 and columns 1..6.
     */
    private void computeBounds() {
        int size = ranges != null ? ranges.size() : 0;
        for (int i = 0; i < size; i++) {
            BasicRange bs = ranges.get(i);
            int r0 = bs.r0();
            int c0 = bs.c0();
            int r1 = bs.r1();
            int c1 = bs.c1();

            if (i > 0) {
                if (r0 < minRow) {
                    minRow = r0;
                }
                if (c0 < minCol) {
                    minCol = c0;
                }
                if (r1 > maxRow) {
                    maxRow = r1;
                }
                if (c1 > maxCol) {
                    maxCol = c1;
                }
            } else {
                minRow = r0;
                minCol = c0;
                maxRow = r1;
                maxCol = c1;
            }
        }
        rangesDirty = false;
    }

    /**
     * Checks from the last array element backwards and stops at the first range MergeOps rejects.
     * An empty array passes.
     */
    public boolean canEditRanges(BasicRange[] ranges, int range) {
        for (int i = ranges.length - 1; i >= 0; i--) {
            BasicRange bs = ranges[i];
            if (!MergeOps.canMergeCells(sheet, bs.r0(), bs.c0(), bs.r1(), bs.c1())) {
                return false;
            }
        }
        return true;
    }

    public boolean canEditRangesStrict(BasicRange[] ranges, int range) {
        for (int i = ranges.length - 1; i >= 0; i--) {
            BasicRange bs = ranges[i];
            if (!MergeOps.canMergeRows(sheet, bs.r0(), bs.c0(), bs.r1(), bs.c1())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Object canOperate(FunctionChange change, boolean flag, int range) {
        BasicRange[] ranges = change.getSourceRanges();
        int type = change.getType();
        Boolean result = null;
        if (type == 28) {
            Object data = change.getData();
            if (data instanceof Boolean) {
                if (!checkRanges(ranges, ((Boolean) data).booleanValue(), range)) {
                    result = Boolean.FALSE;
                }
            }
        }
        return result;
    }

    @Override
    public void checkViewStatus(Worksheet book, BasicRange[] ranges, int startRow, int startColumn) {
    }

    @Override
    public void dispose() {
        if (ranges != null) {
            ranges.clear();
            ranges = null;
        }
    }

    /**
     * The target instance is built with the one-argument constructor and filled through setRanges,
     * so no merge attributes are applied to the target's cells here. An empty or null list does
     * nothing.
     */
    public void transferTo(Worksheet source) {
        if (ranges != null && ranges.size() > 0) {
            MergeRangeFunction newFunction = new MergeRangeFunction(source);
            newFunction.setRanges((Vector<BasicRange>) SheetUtils.deepCopy(ranges));
        }
    }

    /**
     * Returns the range nearest the end of the list that overlaps the query rectangle, not only
     * one that fully contains it. Example: a stored range of rows 2..5 and columns 1..3 matches
     * query (4,0)-(6,1), because 4<=5, 0<=3, 6>=2 and 1>=1.
     */
    public BasicRange findContainingRange(int startRow, int startColumn, int endRow, int endColumn) {
        if (ranges == null || ranges.size() == 0) {
            return null;
        }
        BasicRange result = null;
        int size = ranges.size();
        for (int i = size - 1; i >= 0; i--) {
            BasicRange range = ranges.get(i);
            if (range != null) {
                if (startRow <= range.getEndRow() && startColumn <= range.getEndColumn()
                        && endRow >= range.getStartRow() && endColumn >= range.getStartColumn()) {
                    result = range;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void funChanged(FunctionChange change, ECompoundEdit undo) {
        if (change.isChanged()) {
            return;
        }
        BasicRange[] ranges = change.getSourceRanges();
        Worksheet sheets[] = change.getTargetSheets();
        BasicRange[] nRange = change.getTargetRanges();

        // Type 34 hands the list to the first target sheet, and type 35 discards it.
        switch (change.getType()) {
            case 34:
                transferTo(sheets[0]);
                break;
            case 35:
                this.dispose();
                break;
        }
    }

    public Vector<BasicRange> getRanges() {
        return this.ranges;
    }

    @Override
    public int getFunID() {
        return 2;
    }

    public int locateRange(int row, int col) {
        return MergeOps.mergeStateAt(ranges, row, col);
    }

    /**
     * True only when some range spans exactly columns 0 through 16383 and its rows include row.
     * Example: a single range of rows 3..4 and columns 0..16383 gives true for row 4 and false for
     * row 5.
     */
    public boolean isRowMerged(int row) {
        if (rangesDirty) {
            computeBounds();
        }
        // Quick rejection from the cached bounds: unless they run exactly from column 0 to 16383,
        // the per-range loop is not attempted.
        if (minCol != 0 || maxCol != 16383) {
            return false;
        }
        if (ranges == null) {
            return false;
        } else {
            for (int i = ranges.size() - 1; i >= 0; i--) {
                BasicRange r = ranges.elementAt(i);
                if (r.c0() == 0 && r.c1() == 16383) {
                    if (row <= r.r1() && row >= r.r0()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Coordinates are stored as given, without ordering them, and the attributes are applied at
     * once with argument 1024.
     */
    public void addRange(int row1, int col1, int row2, int col2) {
        if (ranges == null) {
            ranges = new Vector<BasicRange>();
        }
        ranges.add(new BasicRange(row1, col1, row2, col2));
        rangesDirty = true;
        DCellAttr cda = new DCellAttr();
        cda.isMerge = true;
        cda.setMerge = true;
        CellAttrUtil.applyRangeAttrWithFit(sheet.getBook(), sheet, row1, col1, row2, col2, cda, 1024);
    }

    /**
     * Stores the caller's vector itself, so later edits by the caller change this list. The cached
     * bounds are marked for recomputation.
     */
    public void setRanges(Vector<BasicRange> v) {
        this.ranges = v;
        rangesDirty = true;
    }

    @Override
    public void save() {
        if (ranges == null) {
            sheet.setDoorsObject(201, 17, null);
            return;
        }
        int count = ranges.size();
        if (count == 0) {
            sheet.setDoorsObject(201, 17, null);
            return;
        }
        BasicRange[] nrs = new BasicRange[count];
        ranges.toArray(nrs);
        sheet.setDoorsObject(201, 17, nrs);
    }
}
