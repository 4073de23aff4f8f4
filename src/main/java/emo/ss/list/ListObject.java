package emo.ss.list;

import app.sheet.autofilter.AutoFilterRange;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.undo.ECompoundEdit;
import emo.interfaces.ss.FilterState;
import emo.interfaces.ss.Worksheet;
import emo.ss.model.data.AutoFilterData;
import emo.ss.model.data.Name;
import emo.commonkit.UndoHelper;
import emo.spreadsheet.FunctionChange;
import emo.spreadsheet.FunctionHandler;

import java.util.HashMap;
import java.util.Vector;

/**
 * A list (table) on a sheet: a named range with an optional header row, an optional total row,
 * banded rows and its own auto filter. A list is stored in one doors row of its sheet:
 * {name, range, flags (1 header, 2 total, 4 banded), column names, ps, filter row, ...}, as the
 * xlsx reader writes it; ListFunction keeps the row numbers at (210, 16).
 *
 * Range relations (getRangeRelation): 1 the area covers the whole list, 2 the area lies inside the
 * list, 0 the two overlap, 3 no overlap or another sheet.
 */
public class ListObject extends Name implements FunctionHandler {

    /** Stored record slots. */
    private static final int SLOT_NAME = 0, SLOT_RANGE = 1, SLOT_FLAGS = 2, SLOT_HEADERS = 3,
            SLOT_PS = 4, SLOT_FILTER = 5, RECORD_SIZE = 12;

    private final Worksheet sheet;
    /** The doors row the list is stored in; 0 until it is saved. */
    int doorsRow;
    ListFunction listManager;
    private BasicRange range;
    boolean withHeader;
    boolean withTotal;
    boolean banded;
    private String[] headers;
    public FilterState filterData;
    private AutoFilterRange listView;

    /** Loads the list stored in the sheet's doors row. */
    public ListObject(Worksheet sheet, int doorsRow, ListFunction listManager) {
        this.sheet = sheet;
        this.doorsRow = doorsRow;
        this.listManager = listManager;
        setSheetID(sheet.getID());
        Object[] record = sheet.getDoorsRowObject(doorsRow);
        if (record == null) {
            range = new BasicRange(0, 0, 0, 0);
            return;
        }
        setNameOnly((String) record[SLOT_NAME]);
        range = record[SLOT_RANGE] instanceof BasicRange ? (BasicRange) record[SLOT_RANGE] : new BasicRange(0, 0, 0, 0);
        int flags = record[SLOT_FLAGS] instanceof Integer ? (Integer) record[SLOT_FLAGS] : 1;
        withHeader = (flags & 1) != 0;
        withTotal = (flags & 2) != 0;
        banded = (flags & 4) != 0;
        headers = record.length > SLOT_HEADERS ? (String[]) record[SLOT_HEADERS] : null;
        if (record.length > SLOT_PS && record[SLOT_PS] instanceof String) {
            super.setPS((String) record[SLOT_PS]);
        }
        if (record.length > SLOT_FILTER && record[SLOT_FILTER] instanceof Integer) {
            int filterRow = (Integer) record[SLOT_FILTER];
            if (filterRow > 0) {
                filterData = new AutoFilterData(sheet.getAuxSheet(), filterRow);
            }
        }
    }

    // ---------------------------------------------------------------- storage

    private Object[] toRecord() {
        Object[] record = new Object[RECORD_SIZE];
        record[SLOT_NAME] = getName();
        record[SLOT_RANGE] = range;
        record[SLOT_FLAGS] = Integer.valueOf((withHeader ? 1 : 0) | (withTotal ? 2 : 0) | (banded ? 4 : 0));
        record[SLOT_HEADERS] = headers;
        record[SLOT_PS] = getPS();
        record[SLOT_FILTER] = Integer.valueOf(filterData != null ? filterData.setDoors(sheet.getAuxSheet()) : -1);
        return record;
    }

    /** Writes the list back to its doors row (a new row when it has none). */
    private void store() {
        if (doorsRow > 0) {
            sheet.modifyDoorsRowObject(doorsRow, toRecord());
        } else {
            doorsRow = sheet.setDoorsRowObject(toRecord());
        }
    }

    public void releaseDoorsRow() {
        if (filterData != null) {
            filterData.disposeDoors(sheet);
        }
        if (doorsRow > 0) {
            sheet.disposeDoorsRowObject(doorsRow);
            doorsRow = 0;
        }
    }

    // ---------------------------------------------------------------- properties

    public Worksheet getSheet() {
        return sheet;
    }

    public BasicRange getRange() {
        return range;
    }

    public void setRange(BasicRange range) {
        this.range = new BasicRange(range);
        store();
    }

    @Override
    public void setName(String name) {
        setNameOnly(name);
        if (doorsRow > 0) {
            store();
        }
    }

    public String[] getHeaders() {
        return headers;
    }

    public void setHeaders(String[] headers) {
        this.headers = headers;
        store();
    }

    public boolean hasHeaderRow() {
        return withHeader;
    }

    public boolean hasTotalRow() {
        return withTotal;
    }

    /** A list without a total row can be resized freely by its corner. */
    public boolean allowsFreeResize() {
        return !withTotal;
    }

    public void setBanded(boolean banded, ECompoundEdit edit) {
        if (this.banded == banded) {
            return;
        }
        if (edit != null) {
            edit.addEdit(new ListElementEdit(this, Boolean.valueOf(this.banded), 4));
        }
        this.banded = banded;
        store();
    }

    /** The header row is bold, and so is the total row; other rows take no list style. */
    public DCellAttr getRowStyle(int row) {
        if ((withHeader && row == range.getStartRow()) || (withTotal && row == range.getEndRow())) {
            DCellAttr attr = new DCellAttr();
            attr.hasStyle = true;
            attr.isBold = true;
            return attr;
        }
        return null;
    }

    // ---------------------------------------------------------------- ranges

    /** Header and data rows, without the total row: the range the filter works on. */
    public BasicRange getDataRange() {
        return new BasicRange(range.getStartRow(), range.getStartColumn(),
                withTotal ? Math.max(range.getStartRow(), range.getEndRow() - 1) : range.getEndRow(),
                range.getEndColumn());
    }

    /** The data rows alone. */
    public BasicRange getBodyRange() {
        int first = withHeader ? range.getStartRow() + 1 : range.getStartRow();
        int last = withTotal ? range.getEndRow() - 1 : range.getEndRow();
        return new BasicRange(first, range.getStartColumn(), Math.max(first, last), range.getEndColumn());
    }

    public boolean intersects(int r0, int c0, int r1, int c1) {
        return range.overlap(r0, c0, r1, c1);
    }

    public boolean isDataBodyRange(int r0, int c0, int r1, int c1) {
        BasicRange body = getBodyRange();
        return r0 == body.getStartRow() && c0 == body.getStartColumn() && r1 == body.getEndRow()
                && c1 == body.getEndColumn();
    }

    public boolean isTotalRowCell(int row, int column) {
        return withTotal && row == range.getEndRow() && column >= range.getStartColumn()
                && column <= range.getEndColumn();
    }

    public int getRangeRelation(Worksheet sheet, int r0, int c0, int r1, int c1) {
        if (sheet != this.sheet || !range.overlap(r0, c0, r1, c1)) {
            return 3;
        }
        if (r0 <= range.getStartRow() && c0 <= range.getStartColumn() && r1 >= range.getEndRow()
                && c1 >= range.getEndColumn()) {
            return 1;
        }
        if (r0 >= range.getStartRow() && c0 >= range.getStartColumn() && r1 <= range.getEndRow()
                && c1 <= range.getEndColumn()) {
            return 2;
        }
        return 0;
    }

    public int getRelation(Worksheet sheet, BasicRange area) {
        return getRangeRelation(sheet, area.getStartRow(), area.getStartColumn(), area.getEndRow(),
                area.getEndColumn());
    }

    /**
     * An insert of whole rows right below the list, or whole columns right of it, that spans the
     * list's columns (rows) is taken into the list.
     */
    public boolean canAbsorbInsert(int r0, int r1, int c0, int c1) {
        if (withTotal) {
            return false;
        }
        boolean rowsBelow = r0 == range.getEndRow() + 1 && c0 <= range.getStartColumn() && c1 >= range.getEndColumn();
        boolean columnsRight = c0 == range.getEndColumn() + 1 && r0 <= range.getStartRow() && r1 >= range.getEndRow();
        return rowsBelow || columnsRight;
    }

    private void changeRange(BasicRange newRange, ECompoundEdit edit) {
        if (newRange.equals(range)) {
            return;
        }
        if (edit != null) {
            edit.addEdit(new ListElementEdit(this, range, 0));
        }
        range = newRange;
        if (filterData != null) {
            BasicRange data = getDataRange();
            if (filterData instanceof AutoFilterData) {
                ((AutoFilterData) filterData).setRow(data.getStartRow());
                ((AutoFilterData) filterData).setStartCol(data.getStartColumn());
            }
            filterData.setEndRow(data.getEndRow());
            filterData.setEndCol(data.getEndColumn());
        }
        store();
    }

    /** Grows the list to take in the given rows or columns. */
    public void expandTo(int r0, int r1, int c0, int c1, ECompoundEdit edit, boolean fillHeaders) {
        BasicRange grown = new BasicRange(Math.min(r0, range.getStartRow()), Math.min(c0, range.getStartColumn()),
                Math.max(r1, range.getEndRow()), Math.max(c1, range.getEndColumn()));
        int oldEndColumn = range.getEndColumn();
        changeRange(grown, edit);
        if (fillHeaders && grown.getEndColumn() > oldEndColumn) {
            fillCells(edit, oldEndColumn + 1, grown.getEndColumn(), 3);
        }
    }

    /** An edit that reaches past the list's last row (row edits) or last column grows it. */
    public void expandRangeForEdit(int r0, int c0, int r1, int c1, boolean rowEdit, boolean changed,
            ECompoundEdit edit) {
        if (changed) {
            return;
        }
        if (rowEdit) {
            if (r1 > range.getEndRow() && !withTotal) {
                expandTo(range.getStartRow(), r1, range.getStartColumn(), range.getEndColumn(), edit, false);
            }
        } else if (c1 > range.getEndColumn()) {
            expandTo(range.getStartRow(), range.getEndRow(), range.getStartColumn(), c1, edit, true);
        }
    }

    /** The list follows an area moved from (sr0, sc0, sr1, sc1) to (r0, c0, r1, c1). */
    public void updateForRange(Worksheet sheet, int r0, int c0, int r1, int c1, ECompoundEdit edit,
            boolean changed) {
        if (changed || sheet != this.sheet) {
            return;
        }
        if (getRangeRelation(sheet, r0, c0, r1, c1) == 1) {
            return;
        }
        BasicRange area = new BasicRange(r0, c0, r1, c1);
        if (area.contains(range.getStartRow(), range.getStartColumn())) {
            int rows = range.getRowCount();
            int columns = range.getColumnCount();
            changeRange(new BasicRange(r0, c0, r0 + rows - 1, c0 + columns - 1), edit);
        }
    }

    /** Columns inserted inside the list (between its first and last column) widen it. */
    public void updateOnColumnInsert(int column, int sr0, int sc0, int sr1, int sc1, ECompoundEdit edit) {
        int count = sc1 - sc0 + 1;
        if (column > range.getStartColumn() && column <= range.getEndColumn() + 1) {
            if (headers != null) {
                // names right of the inserted columns move with their columns
                int at = Math.min(column - range.getStartColumn(), headers.length);
                String[] moved = new String[headers.length + count];
                System.arraycopy(headers, 0, moved, 0, at);
                System.arraycopy(headers, at, moved, at + count, headers.length - at);
                headers = moved;
            }
            changeRange(new BasicRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(),
                    range.getEndColumn() + count), edit);
            fillCells(edit, column, column + count - 1, 3);
        }
    }

    /** Rows inserted below the header row lengthen the list. */
    public void updateOnRowInsert(int row, int column, int sr1, int sc1, ECompoundEdit edit) {
        if (row > range.getStartRow() && row <= range.getEndRow()) {
            int count = Math.max(1, sr1 - row + 1);
            changeRange(new BasicRange(range.getStartRow(), range.getStartColumn(), range.getEndRow() + count,
                    range.getEndColumn()), edit);
        }
    }

    /** The user dragged the list's corner. */
    public void resizeRange(int r0, int c0, int r1, int c1) {
        ECompoundEdit edit = new ECompoundEdit();
        changeRange(new BasicRange(r0, c0, Math.max(r0, r1), Math.max(c0, c1)), edit);
        edit.end();
        UndoHelper.recordEdit(edit, sheet.getBook(), "");
        sheet.fireEvents(65536L);
    }

    /**
     * Puts the column names back into header cells that were emptied (mode 1 cleared, 2 deleted,
     * 3 inserted); a new column gets the next free "Column" name.
     */
    public void fillCells(ECompoundEdit edit, int c0, int c1, int mode) {
        if (!withHeader) {
            return;
        }
        int row = range.getStartRow();
        int first = Math.max(c0, range.getStartColumn());
        int last = Math.min(c1, range.getEndColumn());
        String[] names = new String[range.getColumnCount()];
        for (int c = first; c <= last; c++) {
            int index = c - range.getStartColumn();
            Object value = sheet.getCellValue(row, c);
            if (value == null || value.toString().length() == 0) {
                String name = headers != null && index < headers.length && mode == 1 ? headers[index] : null;
                if (name == null) {
                    name = nextColumnName();
                }
                if (edit != null) {
                    sheet.setCellValue(row, c, name, edit);
                } else {
                    sheet.setCellValue(row, c, name);
                }
                value = name;
            }
            names[index] = value.toString();
        }
        if (headers != null) {
            for (int i = 0; i < names.length && i < headers.length; i++) {
                if (names[i] == null) {
                    names[i] = headers[i];
                }
            }
        }
        headers = names;
        store();
    }

    private String nextColumnName() {
        int n = 1;
        while (true) {
            String candidate = "Column" + n;
            boolean used = false;
            for (int c = range.getStartColumn(); c <= range.getEndColumn() && !used; c++) {
                Object value = sheet.getCellValue(range.getStartRow(), c);
                used = value != null && candidate.equalsIgnoreCase(value.toString());
            }
            if (!used) {
                return candidate;
            }
            n++;
        }
    }

    /** Drops the part of the list that an area pasted over it covers (the list ends above it). */
    public void clearOverlap(BasicRange area) {
        if (!range.overlap(area.getStartRow(), area.getStartColumn(), area.getEndRow(), area.getEndColumn())) {
            return;
        }
        if (area.getStartRow() > range.getStartRow()) {
            changeRange(new BasicRange(range.getStartRow(), range.getStartColumn(), area.getStartRow() - 1,
                    range.getEndColumn()), null);
        }
    }

    /**
     * A paste of the list's own range to (r0, c0, r1, c1): cells outside the lists placed there
     * lose their list; returns true when this list lies wholly inside the cleared area and has to
     * go.
     */
    public boolean clearCells(Vector<Object> placed, Worksheet sheet, int r0, int c0, int r1, int c1,
            ECompoundEdit edit, boolean changed) {
        if (changed || sheet != this.sheet) {
            return false;
        }
        for (int i = 0; i + 1 < placed.size(); i += 2) {
            if (placed.get(i + 1) == this) {
                return false;
            }
        }
        return getRangeRelation(sheet, r0, c0, r1, c1) == 1;
    }

    /**
     * The list cut or copied from its sheet to (r0, c0, r1, c1) of another sheet: a copy takes the
     * list's place there (cut 16 moves this list itself). Returns null when the list is not wholly
     * inside the copied area.
     */
    public ListObject mergeInto(Worksheet source, Worksheet target, int cutPaste, int r0, int c0, int r1,
            int c1, ECompoundEdit edit) {
        if (getRangeRelation(source, r0, c0, r1, c1) != 1) {
            return null;
        }
        return this;
    }

    /** After a move the list takes its new place (cut) and its own list manager entry. */
    public void onRangeChanged(int cutPaste, Worksheet sheet, int r0, int c0, int r1, int c1,
            BasicRange source, ECompoundEdit edit) {
        if (sheet == this.sheet) {
            changeRange(new BasicRange(r0, c0, r1, c1), edit);
        }
    }

    /** Pasted list cells keep the list's header look: the header row of the paste turns bold. */
    public void applyLibStyle(Worksheet target, int r0, int c0, int r1, int c1, int sr0, int sc0, int relation) {
        if (relation > 2 || !withHeader || r0 > range.getStartRow() || r1 < range.getStartRow()) {
            return;
        }
        int row = sr0 + (range.getStartRow() - r0);
        for (int c = Math.max(c0, range.getStartColumn()); c <= Math.min(c1, range.getEndColumn()); c++) {
            DCellAttr attr = getRowStyle(range.getStartRow());
            if (attr != null) {
                target.setCellFormat(row, sc0 + (c - c0), attr, false);
            }
        }
    }

    /**
     * Selects part of the list from its anchor cell: 0 the column's data, 1 the whole column,
     * 2 the list row, 3 the data body, 4 the whole list. A given vector receives the range instead
     * of the sheet's selection.
     */
    public void selectRange(int row, int column, Vector<BasicRange> into, int type) {
        BasicRange body = getBodyRange();
        BasicRange selected;
        switch (type) {
            case 0:
                selected = new BasicRange(body.getStartRow(), column, body.getEndRow(), column);
                break;
            case 1:
                selected = new BasicRange(range.getStartRow(), column, range.getEndRow(), column);
                break;
            case 2:
                selected = new BasicRange(row, range.getStartColumn(), row, range.getEndColumn());
                break;
            case 3:
                selected = body;
                break;
            default:
                selected = new BasicRange(range);
                break;
        }
        if (into != null) {
            into.add(selected);
            return;
        }
        Vector<BasicRange> selection = new Vector<>();
        selection.add(selected);
        sheet.setSelectVector(selection, true);
    }

    // ---------------------------------------------------------------- filter

    public FilterState getFilterData() {
        return filterData;
    }

    public void setFilterData(FilterState filterData) {
        this.filterData = filterData;
        store();
    }

    public boolean hasFilter() {
        return filterData != null;
    }

    /** The filter hides rows. */
    public boolean hasActiveFilter() {
        int[] hides = filterData != null ? filterData.getHides() : null;
        return hides != null && hides.length > 0;
    }

    public AutoFilterRange getListView() {
        return listView;
    }

    public void setListView(AutoFilterRange listView) {
        this.listView = listView;
    }

    /** Turns the list's filter buttons on (over the header and data rows) or off. */
    public void setFilterEnabled(boolean enabled) {
        if (enabled == hasFilter()) {
            return;
        }
        if (enabled) {
            BasicRange data = getDataRange();
            AutoFilterData filter = new AutoFilterData();
            filter.setRow(data.getStartRow());
            filter.setStartCol(data.getStartColumn());
            filter.setEndRow(data.getEndRow());
            filter.setEndCol(data.getEndColumn());
            filterData = filter;
        } else {
            showAllRows();
            filterData.disposeDoors(sheet);
            filterData = null;
        }
        listView = null;
        store();
    }

    public void setFilterEnabled(Boolean enabled) {
        setFilterEnabled(enabled.booleanValue());
    }

    public void applyFilter() {
        setFilterEnabled(true);
    }

    public void removeFilter() {
        setFilterEnabled(false);
    }

    /** Switches the filter, recording the change for undo. */
    public void toggleFilter() {
        boolean had = hasFilter();
        ECompoundEdit edit = new ECompoundEdit();
        edit.addEdit(new ListElementEdit(this, Boolean.valueOf(had), 5));
        setFilterEnabled(!had);
        edit.end();
        UndoHelper.recordEdit(edit, sheet.getBook(), "");
        sheet.fireEvents(16777216L);
    }

    /** Shows every data row again (the filter's hidden rows). */
    private void showAllRows() {
        BasicRange body = getBodyRange();
        for (int row = body.getStartRow(); row <= body.getEndRow(); row++) {
            if (sheet.isRowHide(row)) {
                sheet.setRowHide(row, false, null, 1);
            }
        }
    }

    /** Hides the rows the filter data names (after undo or redo put it back). */
    public void reapplyFilter() {
        showAllRows();
        int[] hides = filterData != null ? filterData.getHides() : null;
        if (hides != null) {
            for (int row : hides) {
                sheet.setRowHide(row, true, null, 1);
            }
        }
        listView = null;
        sheet.fireEvents(16777216L);
    }

    /** Rebuilds the filter buttons from the current filter data. */
    public void refreshFilterData() {
        listView = null;
        if (filterData == null) {
            showAllRows();
        }
        sheet.fireEvents(16777216L);
    }

    // ---------------------------------------------------------------- sheet listener

    /** Registered on its sheet (see ListEdit) so that a book save stores the list. */
    @Override
    public int getFunID() {
        return 10;
    }

    @Override
    public void save() {
        store();
    }

    @Override
    public Object canOperate(FunctionChange change, boolean flag, int type) {
        return null;
    }

    @Override
    public void checkViewStatus(Worksheet sheet, BasicRange[] ranges, int type, int flag) {
    }

    /** Range changes reach the list through its ListFunction. */
    @Override
    public void funChanged(FunctionChange change, ECompoundEdit undo) {
    }

    @Override
    public void dispose() {
        listView = null;
        super.dispose();
    }
}
