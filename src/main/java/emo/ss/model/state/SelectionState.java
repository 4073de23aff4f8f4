package emo.ss.model.state;

import com.android.java.awt.geom.Point2D;
import emo.commonkit.ColorUtil;
import emo.commonkit.SheetUtils;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.TreeNode;
import emo.interfaces.ss.Worksheet;
import emo.ss.filter.RangeOps;

import java.util.Vector;

/**
 * Selection of one sheet; changes to start, active and ranges are written to row doorsRow of that
 * sheet once doorsRow is above 250.
 */
public class SelectionState  implements AttributedObject, PivotCellProvider {

    private int startRow;
    private int startColumn;
    private int endRow;
    private int endColumn;
    private int focusRow;
    private int focusColumn;
    private int activeRow;
    private int activeColumn;
    private int doorsRow;
    private boolean selected;
    private boolean customRange;
    private int mode;

    private Vector<BasicRange> selectRanges;
    private SpreadsheetBook book;
    private Worksheet sheet;

    /**
     * No sheet or book here, so nothing is written back, and loadState(null) needs bindSheet or
     * attachSheet first.
     */
    public SelectionState(int shareMode) {
        this.mode = shareMode;
        selectRanges = new Vector<BasicRange>(1);
        // Starts with one range at 0,0 so the vector is never empty at first.
        selectRanges.add(new BasicRange(0, 0, 0, 0));
    }

    protected SelectionState(Worksheet ws, int smode) {
        this.book = ws.getBook();
        this.sheet = ws;
        this.mode = smode;
        selectRanges = new Vector<BasicRange>(1);
        selectRanges.add(new BasicRange(0, 0, 0, 0));
    }

    /**
     * @return the focusRow
     */
    public int getFocusRow() {
        return focusRow;
    }

    /**
     * @return the focusColumn
     */
    public int getFocusColumn() {
        return focusColumn;
    }

    public boolean isSelected() {
        return selected;
    }

    public void loadState(Object[] values) {
        // With null input the stored row is read; slots 0 to 5 follow the order of toValues.
        if (values == null) values = book.getDoorsRowObject(sheet.getID(), doorsRow);
        if (values == null) return;

        if (values[0] instanceof Integer) {
            startRow = (Integer) values[0];
            // move the start row up over hidden rows directly above it
            while (startRow - 1 >= 0 && sheet.isRowHide(startRow - 1)) {
                startRow--;
            }
        }
        if (values[1] instanceof Integer) {
            startColumn = (Integer) values[1];
        }
        if (values[2] instanceof Integer) {
            activeRow = (Integer) values[2];
        }
        if (values[3] instanceof Integer) {
            activeColumn = (Integer) values[3];
        }
        if (values[4] instanceof BasicRange[]) {
            // Replaces the whole vector rather than merging into it.
            this.selectRanges = SheetUtils.toRangeVector((BasicRange[]) values[4]);
        }
        if (values[5] instanceof Integer) {
            mode = (Integer) values[5];
        }

    }

    /**
     * @param activeColumn the activeColumn to set
     */
    protected void setActiveColumn(int activeColumn) {
        this.activeColumn = activeColumn;
        // Slots: 0 startRow, 1 startColumn, 2 activeRow, 3 activeColumn, 4 ranges.
        if (sheet != null && doorsRow > 250) {
            sheet.setDoorsObject(doorsRow, 3, activeColumn);
        }
    }

    /**
     * @param row the activeRow to set
     */
    protected void setActiveRow(int row) {
        activeRow = row;
        if (sheet != null && doorsRow > 250) {
            sheet.setDoorsObject(doorsRow, 2, row);
        }
    }

    /**
     * @param row the doorsRow to set
     */
    public void setDoorsRow(int row) {
        this.doorsRow = row;
    }

    /**
     * @param endColumn the endColumn to set
     */
    public void setEndColumn(int endColumn) {
        this.endColumn = endColumn;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * A custom range is a region given from outside (an embedded table's visible cells) rather
     * than a pane of the sheet view: the shape layer paints it from its own origin, without the
     * pane's scroll offsets.
     */
    public boolean isCustomRange() {
        return customRange;
    }

    public void setCustomRange(boolean customRange) {
        this.customRange = customRange;
    }

    @Override
    public Object getPivotValue(int rowindex, Object columnObject) {
        int k = 0;
        switch (rowindex) {
            case 0:
                k = getStartRow();
                break;
            case 1:
                k = getStartColumn();
                break;
            default:
                return null;
        }
        return ColorUtil.valueOf(k);
    }

    /**
     * Same effect as attachSheet.
     */
    public void bindSheet(Worksheet ws) {
        this.book = ws.getBook();
        this.sheet = ws;
    }

    public void attachSheet(Worksheet ws) {
        this.book = ws.getBook();
        this.sheet = ws;
    }

    @Override
    public void dispose() {
        // Leaves selectRanges null; copyFor needs it set.
        if (this.selectRanges != null) {
            this.selectRanges.clear();
            this.selectRanges = null;
        }
    }

    /**
     * 复制自身生成新的SelectionState
     */
    public SelectionState copyFor(Worksheet ws) {
        // doorsRow, endRow, endColumn and selected are not copied; doorsRow stays 0, so the copy
        // writes nothing back. Each range is cloned, so the two states share no BasicRange.
        SelectionState sm = new SelectionState(ws, this.mode);
        sm.focusRow = this.focusRow;
        sm.focusColumn = this.focusColumn;
        sm.startColumn = this.startColumn;
        sm.startRow = this.startRow;
        sm.activeColumn = this.activeColumn;
        sm.activeRow = this.activeRow;
        sm.mode = this.mode;
        int size = this.selectRanges.size();
        sm.selectRanges = new Vector<BasicRange>(size);
        BasicRange range;
        for (int i = 0; i < size; i++) {
            range = (BasicRange) this.selectRanges.get(i).clone();
            sm.selectRanges.add(range);
        }
        return sm;
    }

    /**
     * @return the activeColumn
     */
    public int getActiveColumn() {
        return activeColumn;
    }

    /**
     * @return the activeRow
     */
    public int getActiveRow() {
        return activeRow;
    }

    /**
     * @return the book
     */
    public SpreadsheetBook getBook() {
        return book;
    }

    /**
     * @return the endRow
     */
    public int getEndRow() {
        return endRow;
    }

    @Override
    public TreeNode[][] getPivotCell() {
        return null;
    }

    /**
     * @return the selectRanges
     */
    public Vector<BasicRange> getSelectVector() {
        return selectRanges;
    }

    public int getSheetID() {
        // 0 while no sheet is bound.
        return sheet != null ? sheet.getID() : 0;
    }

    /**
     * @return the startRow
     */
    public int getStartRow() {
        return startRow;
    }

    /**
     * The pane's origin: where the sheet's top-left corner lies, at zoom 1, relative to the pane's
     * first shown cell (startRow, startColumn) - the column widths and row heights scrolled past,
     * negated. SheetShapeController hands it to the pane's shape touch handler as its location.
     */
    public Point2D getOrigin() {
        float x = 0;
        float y = 0;
        if (sheet != null) {
            for (int c = 0; c < startColumn; c++) {
                x += sheet.getViewColumnWidth(c, 1f);
            }
            for (int r = 0; r < startRow; r++) {
                y += sheet.getViewRowHeight(r, 1f);
            }
        }
        return new Point2D.Float(-x, -y);
    }

    /**
     * @return the doorsRow
     */
    public int getDoorsRow() {
        return doorsRow;
    }

    /**
     * @param startColumn the startColumn to set
     */
    public void setStartColumn(int startColumn) {
        this.startColumn = startColumn;
        if (sheet != null && doorsRow > 250) {
            sheet.setDoorsObject(doorsRow, 1, startColumn);
        }
    }

    /**
     * @return the endColumn
     */
    public int getEndColumn() {
        return endColumn;
    }

    /**
     * @param row the focusRow to set
     */
    public void setFocusRow(int row) {
        this.focusRow = row;
    }

    /**
     * @param row the focusRow to set
     * @param column the focusColumn to set
     */
    protected void setFocusCell(int row, int column) {
        setFocusRow(row);
        setFocusColumn(column);
    }

    /**
     * @param column the focusColumn to set
     */
    public void setFocusColumn(int column) {
        this.focusColumn = column;
    }

    /**
     * @return the mode
     */
    public int getMode() {
        return mode;
    }

    public Object[] toValues() {
        // End, focus and selected are not stored; loadState reads these six slots by position.
        return new Object[]{startRow, startColumn, activeRow, activeColumn,
                RangeOps.toRangeArray(selectRanges), mode};
    }

    /**
     * @param row the activeRow to set
     * @param column the activeColumn to set
     */
    protected void setActiveCell(int row, int column) {
        // Writes slots 2 and 3 as two separate updates.
        this.setActiveRow(row);
        this.setActiveColumn(column);
    }

    /**
     * @param endRow the endRow to set
     */
    public void setEndRow(int endRow) {
        // End and focus values are kept in memory only and never written back.
        this.endRow = endRow;
    }

    /**
     * @param rv the selectRanges to set
     */
    protected void setSelectVector(Vector<BasicRange> rv) {
        // Null becomes an empty vector, not the single 0,0 range of the constructors; the given
        // vector is kept without a copy.
        this.selectRanges = rv == null ? new Vector<BasicRange>(0) : rv;
        if (sheet != null && doorsRow > 250) {
            sheet.setDoorsObject(doorsRow, 4, RangeOps.toRangeArray(selectRanges));
        }
    }

    /**
     * @param startRow the startRow to set
     */
    public void setStartRow(int startRow) {
        this.startRow = startRow;
        if (sheet != null && doorsRow > 250) {
            sheet.setDoorsObject(doorsRow, 0, startRow);
        }
    }

    /**
     * @return the startColumn
     */
    public int getStartColumn() {
        return startColumn;
    }

    
}
