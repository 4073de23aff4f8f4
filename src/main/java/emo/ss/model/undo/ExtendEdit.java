/*
 * Holds the undoable edits for spreadsheet model changes, each a static nested class that extends
 * EAbstractUndoableEdit. Every undo() and redo() first calls the superclass method and returns
 * false when it refuses, so no model change happens then. Most edits work as a swap: they store
 * one state, and each call installs that state and keeps the state it replaced, so one private
 * method serves both directions. RangeEdit instead replays an insert, delete or overwrite of rows,
 * columns or blocks from two UndoRange snapshots. Several edits hold the book's reset flag at
 * false while they work and restore it in a finally block.
 */
package emo.ss.model.undo;

import app.util.TextStyle;
import app.formula.parser.CellRef;

import emo.commonkit.SheetUtils;
import emo.commonobj.Picture;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.info.SheetOptions;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.FilterState;
import emo.interfaces.ss.RowColumnFormat;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.recalc.DepUtil;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.dialog.filter.AutoFilter;
import emo.ss.model.ConditionalFormat;
import emo.ss.model.ConditionalFormatManager;
import emo.ss.model.ExtendCellUtil;
import emo.ss.model.ValidationRange;
import emo.ss.model.data.Name;
import emo.ss.model.data.ProtectData;
import emo.ss.model.funcs.NameFunction;
import emo.ss.model.state.SheetView;
import emo.ss.pastelink.PasteLinkHelper;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.ss.filter.RangeOps;
import emo.ss1.undo.UndoRange;

import java.util.Vector;

/**
 * Holds no state of its own and serves only as a namespace for the nested edit classes.
 */
public class ExtendEdit {

    /**
     * Records a structural change as two UndoRange snapshots, removed and added. Redo turns
     * removed into added and undo passes the pair the other way round. When one side is null, the
     * change is a pure insert or delete.
     */
    public static class RangeEdit extends EAbstractUndoableEdit {

        private UndoRange added;
        private UndoRange removed;
        /**
         * Passed unchanged to every setCell call this edit makes.
         */
        private int params = 0;
        private boolean isVertical;
        /**
         * Copy of the sheet's selection entries, filled by saveSelection and written back by
         * updateSelect.
         */
        private Vector<BasicRange> select = new Vector<BasicRange>();
        private Worksheet sheet;
        private SpreadsheetBook book;

        /**
         * The sheet comes from added when present, otherwise from removed, so at least one
         * snapshot must be non-null or a NullPointerException follows. The selection is captured
         * at this moment.
         */
        public RangeEdit(UndoRange removed, UndoRange added, boolean isVertical, int params) {
            this.removed = removed;
            this.added = added;
            this.isVertical = isVertical;
            this.params = params;
            Worksheet sheet = null;
            if (added != null) {
                sheet = added.getModel();
            } else {
                sheet = removed.getModel();
            }
            this.sheet = sheet;
            book = sheet.getBook();
            saveSelection();
        }

        /**
         * Empties a snapshot's cell grid slot by slot. A Picture value is first cleared against
         * the aux sheet, passing 24 and the aux sheet's ID. A null grid or a null row is skipped.
         */
        private void clear(UndoRange range) {
            if (range == null) {
                return;
            }
            CellModel[][] cels = range.getCells();
            int length = cels != null ? cels.length : 0;
            for (int i = 0; i < length; i++) {
                if (cels[i] != null) {
                    int jLength = cels[i].length;
                    for (int j = 0; j < jLength; j++) {
                        if (cels[i][j] != null) {
                            if (cels[i][j].getCellValue() instanceof Picture) {
                                ((Picture) cels[i][j].getCellValue()).clear(sheet.getAuxSheet(), 24, sheet.getAuxSheet().getID());
                            }
                            cels[i][j] = null;
                        }
                    }
                }
            }
        }

        // range types: 10 columns, 20 cell block, 30 rows
        private void replaceRange(UndoRange removed, UndoRange added, boolean isVertical, int params) {
            // No target range means the area the removed snapshot covers is deleted. Comments are
            // shifted by ExtendCellUtil before the sheet itself shifts. Type 50 is handled like
            // rows, and any other type changes nothing.
            if (added == null) {
                int row = removed.getStartRow();
                int col = removed.getStartColumn();
                int rows = removed.getRowSpan();
                int cols = removed.getColumnSpan();
                int type = removed.getType();
                switch (type) {
                    case 10:
                        ExtendCellUtil.deleteColumnsShiftComments(this.sheet, col, cols);
                        this.sheet.deleteColumns(col, cols);
                        break;
                    case 20:
                        // isVertical picks the shift direction for a cell block: up when true,
                        // left otherwise.
                        if (isVertical) {
                            ExtendCellUtil.deleteRowBlockShiftComments(this.sheet, row, col, rows, cols);
                            this.sheet.deleteRangeShiftToUp(row, col, rows, cols);
                        } else {
                            ExtendCellUtil.deleteColumnBlockShiftComments(this.sheet, row, col, rows, cols);
                            this.sheet.deleteRangeShiftToLeft(row, col, rows, cols);
                        }
                        break;
                    case 30:
                    case 50:
                        ExtendCellUtil.deleteRowsShiftComments(this.sheet, row, rows);
                        this.sheet.deleteRows(row, rows);
                        break;
                }
            } else if (removed == null) {
                int row = added.getStartRow();
                int col = added.getStartColumn();
                int rows = added.getRowSpan();
                int cols = added.getColumnSpan();
                int type = added.getType();
                switch (type) {
                    case 10:
                        ExtendCellUtil.insertColumnsShiftComments(this.sheet, col, cols);
                        this.sheet.insertColumns(col, cols);
                        break;
                    case 20:
                        if (isVertical) {
                            ExtendCellUtil.insertRowBlockShiftComments(this.sheet, row, col, rows, cols);
                            this.sheet.insertRangeShiftToDown(row, col, rows, cols, false);
                        } else {
                            ExtendCellUtil.insertColumnBlockShiftComments(this.sheet, row, col, rows, cols);
                            this.sheet.insertRangeShiftToRight(row, col, rows, cols);
                        }
                        break;
                    case 30:
                    case 50:
                        ExtendCellUtil.insertRowsShiftComments(this.sheet, row, rows);
                        this.sheet.insertRows(row, rows);
                        break;
                    default:
                        return;
                }
                // Passing added twice takes both the position and the cells from the same
                // snapshot.
                setRangeCell(added, added, params);
            } else {
                // Both snapshots are present, so the area is overwritten in place: position from
                // removed, content from added.
                setRangeCell(removed, added, params);
            }
        }

        /**
         * Writes the cells of added at the origin of removed. The media cells of removed are
         * released first. Types 10 and 30 also restore the header cells stored at index -1, and
         * type 50 moves the origin one up and one left so the loops also cover the headers.
         */
        private void setRangeCell(UndoRange removed, UndoRange added, int params) {
            if (removed == null || added == null) {
                return;
            }
            Worksheet sheet = removed.getModel();
            int row = removed.getStartRow();
            int col = removed.getStartColumn();
            int type = removed.getType();
            CellModel[][] cels = added.getCells();
            RangeOps.releaseMediaCells(removed.getCells());

            switch (type) {
                case 10:
                    // Assumes added is a ColumnsSnapshot whenever removed has type 10; otherwise
                    // the cast throws.
                    UndoRange.ColumnsSnapshot cor = (UndoRange.ColumnsSnapshot)added;
                    //行列头恢复
                    CellModel[] rowHeaders = cor.getHeaderCells();
                    if (rowHeaders != null) {
                        int headLen = rowHeaders.length;
                        for (int i = 0; i < headLen; i++) {
                            sheet.setCell(-1, col + i, rowHeaders[i], params);
                        }
                        // Clears header slots that the snapshot lacks. For example, columnCount 5
                        // and headLen 3 set the headers at col+4 and col+3 to null.
                        for (int i = cor.columnCount - 1; i >= headLen; i--) { //将新overset单元格设为null
                            sheet.setCell(-1, col + i, null, params);
                        }
                    }
                    break;
                case 30:
                    UndoRange.RowsSnapshot rss = (UndoRange.RowsSnapshot)added;
                    //行列头恢复
                    CellModel[] colHeaders = rss.getHeaderCells();
                    if (colHeaders != null) {
                        int headLen = colHeaders.length;
                        for (int i = 0; i < headLen; i++) {
                            // Skips setCell when the same header object is already in place.
                            if (sheet.getCell(row + i, -1) != colHeaders[i]) {
                                sheet.setCell(row + i, -1, colHeaders[i], params);
                            }
                        }

                        //多出新overset单元格设为null
                        int start = row + headLen;
                        // The clearing loop stops at the last data row. For example, with row 10,
                        // rowSpan 5 and headLen 2, rows 14 down to 12 are cleared as long as
                        // getMaxDataRow() exceeds 14.
                        for (int i = Math.min(row + rss.getRowSpan() - 1, sheet.getMaxDataRow() - 1);
                             i >= start; i--) {
                            sheet.setCell(i, -1, null, params);
                        }
                    }
                    break;
                case 50:
                    // start at the row and column headers
                    row--;
                    col--;
                    break;
            }

            int rows, cols;
            if (type == 50) { // whole sheet including headers
                rows = 65537;
                cols = 16385;
            } else {
                rows = removed.getRowSpan();
                cols = removed.getColumnSpan();
            }

            // A null grid copies nothing, though the header work above has already run.
            if (cels != null) {
                int length = cels.length;
                //如果cels长度为0，则说明删除了cels的单元格，在添加时应考虑把单元格删除。
                if (length == 0) {
                    // ce is the inclusive last column. For example, start 2 with span 3 gives ce
                    // 4, and every non-null cell in columns 2 to 4 is cleared from getMaxRow(2, 4)
                    // - 1 down to row 0.
                    int cs = removed.getStartColumn(), ce = removed.getColumnSpan() + cs - 1;
                    for (int i = sheet.getMaxRow(cs, ce) - 1; i >= 0; i--) {
                        for (int j = ce; j >= cs; j--) {
                            if (sheet.getCell(i, j) != null) {
                                sheet.setCell(i, j, null, params);
                            }
                        }
                    }
                    return;
                }

                // Walks the full target size, even when the snapshot grid is shorter or ragged. A
                // position outside the grid, or a null snapshot cell, clears any existing sheet
                // cell there. Each formula's recalculated flag is set from sheet.isCalculated()
                // before insertion.
                for (int i = 0; i < rows; i++) {
                    for (int j = 0; j < cols; j++) {
                        if (i < length && cels[i] != null && j < cels[i].length) {
                            if (cels[i][j] != null) {
                                Object value = cels[i][j].getCellValue();
                                if (value instanceof SheetFormula) {
                                    SheetFormula formula = (SheetFormula) value;
                                    formula.setRecalculated(sheet.isCalculated());
                                }
                                sheet.setCell(row + i, col + j, cels[i][j], params);
                            } else if (sheet.getCell(row + i, col + j) != null) {
                                sheet.setCell(row + i, col + j, null, params);
                            }
                        } else //如果超出长度部分,则应考虑某些单元格是不为空的,也要删除掉
                        {
                            if (sheet.getCell(row + i, col + j) != null) {
                                sheet.setCell(row + i, col + j, null, params);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void clear() {
            // Releases the selection copy and both snapshots. clear(UndoRange) runs before the
            // snapshot's own clear so that pictures are cleared while the cells are still present.
            super.clear();
            if (select != null) {
                select.clear();
                select = null;
            }
            if (added != null) {
                clear(added);
                added.clear();
                added = null;
            }
            if (removed != null) {
                clear(removed);
                removed.clear();
                removed = null;
            }
            sheet = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }

            // The previous flag is saved and restored in finally, so an exception during the
            // replay still restores it.
            boolean b = book.getResetFlag();
            book.resetFlag(false);
            try {
                replaceRange(removed, added, isVertical, params);
            } finally {
                book.resetFlag(b);
            }

            return true;
        }

        /**
         * Appends to select, so a second call adds the current entries after those already stored.
         */
        public void saveSelection() {
            Vector vector = sheet.getSelectVector();
            if (vector != null) {
                select.addAll(vector);
            }
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }

            boolean b = book.getResetFlag();
            book.resetFlag(false);
            try {
                // Same replay as redo, with the snapshots swapped. When the edited sheet is not
                // the book's current sheet, fireChangeSheet is raised with 0 and the active view
                // ID.
                replaceRange(added, removed, isVertical, params);

                if (!(sheet.equals(book.getSheet()))) {
                    book.fireChangeSheet(0, book.getActiveViewID());
                }
            } finally {
                book.resetFlag(b);
            }

            return true;
        }

        /**
         * Replaces the contents of the sheet's live selection vector with the saved copy. It
         * relies on getSelectVector returning non-null.
         */
        public void updateSelect() {
            Vector vector = sheet.getSelectVector();
            vector.removeAllElements();
            if (select != null) {
                vector.addAll(select);

            }
        }
    }

    /**
     * Moves the freeze or split position of every sheet view after rows or columns are inserted or
     * deleted. Undoing an insert and redoing a delete pull the positions back; the other two cases
     * push them forward.
     */
    public static class FreezeRowColumnEdit extends EAbstractUndoableEdit {

        private boolean isInsert;
        private UndoRange range;
        private Worksheet sheet;

        public FreezeRowColumnEdit(Worksheet sheet, boolean isInsert, UndoRange range) {
            this.sheet = sheet;
            this.isInsert = isInsert;
            this.range = range;
        }

        // range type 30: rows, 10: columns; 0xc masks the split/freeze type bits
        private void undoOrRedo(boolean isUndo) {
            if (range == null) {
                return;
            }
            int type = range.getType();
            int start = range.getStartRow(), rows = range.getRowSpan();
            int startCol = range.getStartColumn(), cols = range.getColumnSpan();
            SheetView[] sv = (SheetView[])sheet.getAllSheetViewModel();
            int length = sv != null ? sv.length : 0;
            // Removal branch. For rows with splitY 10, start 3 and rows 4, the last removed row is
            // 6, so the split becomes 6. With splitY 5, inside the removed rows, it becomes 3. The
            // result is then raised to minY + 1 when it is not greater than minY, which is the
            // first pane's start row for rows and its column count for columns. Splits at or
            // before the start are left alone.
            if ((isInsert && isUndo)
                    || (!isInsert && !isUndo)) {
                switch (type) {
                    case 30:
                        for (int i = 0; i < length; i++) {
                            if ((sv[i].getSplitFreezeType() & 0xc) != 0) {
                                int splitY = sv[i].getSplitY();
                                if (splitY > start) {
                                    int y = splitY > (start + rows - 1) ? (splitY - rows) : start;
                                    int minY = sv[i].getPaneStartRow(0);
                                    sv[i].setSplitY(y > minY ? y : minY + 1);
                                }
                            }
                        }
                        break;
                    case 10:
                        for (int i = 0; i < length; i++) {
                            if ((sv[i].getSplitFreezeType() & 0xc) != 0) {
                                int splitX = sv[i].getSplitX();
                                if (splitX > startCol) {
                                    int x = splitX > (startCol + cols - 1) ? (splitX - cols) : startCol;
                                    int minX = sv[i].getPaneColumnCount(0);
                                    sv[i].setSplitX(x > minX ? x : minX + 1);
                                }
                            }
                        }
                        break;
                }
            } else {
                switch (type) {
                    case 30:
                        for (int i = 0; sv != null && i < length; i++) {
                            if ((sv[i].getSplitFreezeType() & 0xc) != 0) {
                                int splitY = sv[i].getSplitY();
                                if (splitY > start) {
                                    // Pushes a split after the start down by the inserted count,
                                    // capped at SheetOptions.maxRowCount. Example: splitY 10 plus 3
                                    // rows gives 13.
                                    sv[i].setSplitY(splitY + rows > SheetOptions.maxRowCount ? SheetOptions.maxRowCount : splitY + rows);
                                }
                            }
                        }
                        break;
                    case 10:
                        for (int i = 0; i < length; i++) {
                            if ((sv[i].getSplitFreezeType() & 0xc) != 0) {
                                int splitX = sv[i].getSplitX();
                                if (splitX > startCol) {
                                    // Column counterpart of the row push, capped at
                                    // SheetOptions.maxColumnCount. For example, splitX 5 plus 2
                                    // columns gives 7.
                                    sv[i].setSplitX(splitX + cols > SheetOptions.maxColumnCount ? SheetOptions.maxColumnCount : splitX + cols);
                                }
                            }
                        }
                        break;
                }
            }
        }

        @Override
        public void clear() {
            super.clear();
            sheet = null;
            range = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            undoOrRedo(false);
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            undoOrRedo(true);
            return true;
        }
    }

    /**
     * Toggles one row's height or hidden state, or one column's width or hidden state. The fields
     * hold the value to apply next, and each call stores the value it replaced, so undo and redo
     * run the same code.
     */
    public static class HeaderChangeEdit extends EAbstractUndoableEdit {

        private boolean hide;
        private int hw;
        private boolean manualModify;
        private boolean isHide;
        private int id;
        private Worksheet sheet;
        private int params;

        public HeaderChangeEdit(Worksheet sheet, int id, boolean hide, int hw, boolean manualModify,
                                boolean isHide) {
            // Uses 0 for params.
            this(sheet, id, hide, hw, manualModify, isHide, 0);
        }

        public HeaderChangeEdit(Worksheet sheet, int id, boolean hide, int hw, boolean manualModify,
                                boolean isHide, int params) {
            this.sheet = sheet;
            this.id = id;
            this.hide = hide;
            this.hw = hw;
            this.manualModify = manualModify;
            this.isHide = isHide;
            this.params = params;
        }

        // a positive id is row + 1, a non-positive one is -(column + 1)
        private void undoOrRedo() {
            // Keeps the book's reset flag at false during the change and restores the saved value
            // in finally.
            SpreadsheetBook book = sheet.getBook();
            boolean b = book.getResetFlag();
            book.resetFlag(false);
            try {
                if (id > 0) {
                    // A positive id selects a row; for example, id 5 is row 4.
                    int row = id - 1;
                    if (isHide) {
                        boolean hideTmp = sheet.isRowHide(row);

                        sheet.setRowHide(row, hide, params);

                        // hide now holds the prior state, which the next call will apply.
                        // hasRowHidden is set from that value and hiddenRows is reset to 0.
                        hide = hideTmp;
                        ((Sheet)sheet).hasRowHidden = hide ? (byte) 1 : (byte) 0;
                        ((Sheet)sheet).hiddenRows = 0;
                    } else {
                        // Both the height and the manual-modify flag are read before the set, so
                        // the next call restores both.
                        int hwTmp = sheet.getRowHeight(row);
                        boolean mm = sheet.isRowManualModify(row);

                        sheet.setRowHeight(row, hw, manualModify, params);

                        hw = hwTmp;
                        manualModify = mm;
                    }
                    // Only the row branch unlinks paste links, across columns 0 through 16383 of
                    // that row.
                    PasteLinkHelper.unlinkInRange(sheet, row, 0, row, 16383);
                } else {
                    // For example, id -3 is column 2.
                    int col = -id - 1;

                    if (isHide) {
                        boolean hideTmp = sheet.isColumnHide(col);

                        sheet.setColumnHide(col, hide, params);

                        hide = hideTmp;
                        ((Sheet)sheet).hasColumnHidden = hide ? (byte) 1 : (byte) 0;
                        ((Sheet)sheet).hiddenColumns = 0;
                    } else {
                        int hwTmp = sheet.getColumnWidth(col, true);
                        boolean mm = sheet.isColumnManualModify(col);

                        sheet.setColumnWidth(col, hw, manualModify, params);

                        hw = hwTmp;
                        manualModify = mm;
                    }
                }
            } finally {
                book.resetFlag(b);
            }
        }

        @Override
        public void clear() {
            super.clear();
            sheet = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            undoOrRedo();
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            undoOrRedo();
            return true;
        }
    }

    /**
     * Swaps the row header objects of rows start to end. The type bits decide which cached totals
     * are reset and which events are fired; the flags can be combined with bitwise OR.
     */
    public static class HeadersChangeEdit extends EAbstractUndoableEdit {

        public static final byte ROW_HIDE = 0x01;
        public static final byte COL_HIDE = 0x02;
        public static final byte ROW_HEIGHT = 0x04;
        public static final byte COL_WIDTH = 0x08;
        /**
         * No branch in undoOrRedo tests OTHERS, so this bit adds no work there.
         */
        public static final byte OTHERS = 0x10;
        private Worksheet sheet;
        private byte type;
        private int start, end;
        private int params;
        /**
         * Snapshot indexed from start, or null when no row in the range had a header.
         */
        private RowColumnFormat[] headerItem;

        public HeadersChangeEdit(Worksheet sheet, int startRow, int endRow) {
            this(sheet, startRow, endRow, (byte) 0, 0);
        }

        public HeadersChangeEdit(Worksheet sheet, int startRow, int endRow, byte type) {
            this(sheet, startRow, endRow, type, 0);
        }

        public HeadersChangeEdit(Worksheet sheet, int startRow, int endRow, byte type, int params) {
            this.sheet = sheet;
            this.start = startRow;
            this.end = endRow;
            this.type = type;
            this.params = params;
            // The snapshot is taken here, so the edit must be built before the headers change.
            headerItem = getHeaderItems();
        }

        /**
         * Scans downward from min(end, getMaxDataRow(-1) - 1), so the array ends at the last
         * non-null header. For example, start 10, end 20 and headers at rows 12 and 15 give length
         * 6, with entries at index 2 and index 5. The result is null when the range has no header.
         */
        private RowColumnFormat[] getHeaderItems() {
            int last = Math.min(end, sheet.getMaxDataRow(-1) - 1);
            RowColumnFormat[] items = null;
            RowColumnFormat item;
            for (int i = last; i >= start; i--) {
                item = sheet.getRowHeader(i);
                if (item != null) {
                    if (items == null) {
                        items = new RowColumnFormat[i - start + 1];
                    }
                    items[i - start] = item;
                }
            }
            return items;
        }

        private void undoOrRedo() {
            // The current headers are read before the restore and become the snapshot for the next
            // call.
            RowColumnFormat[] items = getHeaderItems();

            //change header item
            int length = headerItem != null ? headerItem.length : 0;
            // Null entries inside the snapshot are also written, which clears those rows' headers.
            for (int i = 0; i < length; i++) {
                sheet.setRowHeader(start + i, headerItem[i], params);
            }

            int iMax = sheet.getMaxRow() - 1;
            // Clears rows after the snapshot's end. For example, start 10, length 6 and end 20
            // clear rows 20 down to 16, bounded by getMaxRow() - 1.
            for (int i = Math.min(end, iMax), last = start + length - 1; i > last; --i) {
                sheet.setRowHeader(i, null, params);
            }
            headerItem = items;
            // Each flag resets its hidden counters or totals (-1 for totals) and fires its own
            // event. ROW_HEIGHT also unlinks paste links in rows start to end.
            if ((type & ROW_HIDE) != 0) {
                ((Sheet)sheet).hasRowHidden = 0;
                ((Sheet)sheet).hiddenRows = 0;
                ((Sheet)sheet).totalRowHeight = -1;

                sheet.fireEvents(16L);
            }
            if ((type & COL_HIDE) != 0) {
                ((Sheet)sheet).hasColumnHidden = 0;
                ((Sheet)sheet).hiddenColumns = 0;
                ((Sheet)sheet).totalColumnWidth = -1;

                sheet.fireEvents(32L);
            }
            if ((type & ROW_HEIGHT) != 0) {
                ((Sheet)sheet).totalRowHeight = -1;

                PasteLinkHelper.unlinkInRange(sheet, start, 0, end, 16383);
                sheet.fireEvents(4L);
            }
            if ((type & COL_WIDTH) != 0) {
                ((Sheet)sheet).totalColumnWidth = -1;

                sheet.fireEvents(8L);
            }
        }

        @Override
        public void clear() {
            super.clear();
            sheet = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            undoOrRedo();
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            undoOrRedo();
            return true;
        }
    }

    /**
     * Keeps the array that SheetUtils.deepCopy returns for the given ProtectData, not the caller's
     * array itself.
     */
    public static class ProtectEdit extends EAbstractUndoableEdit {

        private ProtectData[] pdata;
        Worksheet sheet;

        public ProtectEdit(Worksheet sheet, ProtectData[] pdata) {
            this.sheet = sheet;
            this.pdata = (ProtectData[])SheetUtils.deepCopy(pdata);
        }

        private void undoOrRedo() {
        }

        @Override
        public void clear() {
            super.clear();
            if (pdata != null) {
                // Nulls each slot before dropping the array.
                for (int i = pdata.length - 1; i >= 0; i--) {
                    pdata[i] = null;
                }
                pdata = null;
            }
            sheet = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            undoOrRedo();
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            undoOrRedo();
            return true;
        }
    }

    /**
     * Swaps either the sheet's validation list or its conditional formats, chosen by type.
     */
    public static class ValidationEdit extends EAbstractUndoableEdit {

        public static final int VALIDATION = 0;
        public static final int CONDITION = 1;
        private Worksheet sheet;
        private Vector saveVector;
        private int type;

        /**
         * Stores clone() of each element. A null sVec leaves saveVector empty, so the first call
         * installs an empty list.
         */
        public ValidationEdit(Worksheet sheet, Vector sVec, int type) {
            this.sheet = sheet;
            saveVector = new Vector();
            this.type = type;
            if (sVec == null) {
                return;
            }
            int len = sVec.size();

            // Each element is cast to ValidationRange or ConditionalFormat according to type; a
            // mismatch throws ClassCastException.
            if (type == VALIDATION) {
                for (int i = 0; i < len; i++) {
                    saveVector.add(((ValidationRange)sVec.get(i)).clone());
                }
            } else {
                for (int i = 0; i < len; i++) {
                    saveVector.add(((ConditionalFormat)sVec.get(i)).clone());
                }
            }
        }

        private void undoOrRedo() {
            // Does nothing when the sheet or its aux sheet is missing.
            if (sheet == null || sheet.getAuxSheet() == null) {
                return;
            }
            // The current list, when non-null, is copied before the saved list is installed. It
            // becomes saveVector for the next call; a null current list leaves null for the next
            // call.
            Vector v = null;
            if (type == VALIDATION) {
                if (sheet.getValidationVector() != null) {
                    v = new Vector((Vector) SheetUtils.deepCopy(sheet.getValidationVector()));
                }
                sheet.setValidationVector(saveVector);
            } else {
                if (sheet.getConditionalFormatVector() != null) {
                    v = new Vector((Vector) SheetUtils.deepCopy(sheet.getConditionalFormatVector()));
                }

                // function 4: conditional format manager
                ConditionalFormatManager cfm = (ConditionalFormatManager)sheet.
                        getFunction(4);
                // When getFunction(4) returns null, a new ConditionalFormatManager is built for
                // the sheet and given the saved formats.
                if (cfm == null) {
                    cfm = new ConditionalFormatManager(sheet);
                }
                cfm.setFormats(saveVector);
            }
            saveVector = v;

            // Fired for both types.
            sheet.fireEvents(16777216L);
        }

        @Override
        public void clear() {
            super.clear();
            if (saveVector != null) {
                saveVector.clear();
                saveVector = null;
            }
            sheet = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            undoOrRedo();
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            undoOrRedo();
            return true;
        }
    }

    /**
     * Swaps the sheet's auto-filter state together with three doors units of group 0 that hold
     * filter row data.
     */
    public static class FilterEdit extends EAbstractUndoableEdit {

        private Worksheet sheet;
        private FilterState autoFilterData;
        private Object allRows;
        private Object hideRows;
        private Object blueRows;

        // filter row data lives in doors unit group 0: item 1 all rows, 2 hidden rows, 0 blue rows
        public FilterEdit(Worksheet sheet, FilterState autoFilterData) {
            this.sheet = sheet;
            this.autoFilterData = autoFilterData;
            SpreadsheetBook book = sheet.getBook();
            // The units are captured only when the book and the aux sheet exist; otherwise they
            // stay null.
            if (book != null) {
                DoorsSheet asheet = sheet.getAuxSheet();
                if (asheet != null) {
                    allRows = SheetUtils.deepCopy(
                            asheet.getDoorsUnit(0, 1));
                    hideRows = SheetUtils.deepCopy(
                            asheet.getDoorsUnit(0, 2));
                    blueRows = SheetUtils.deepCopy(
                            asheet.getDoorsUnit(0, 0));
                }
            }
        }

        private void undoOrRedo() {
            // The copy of the current filter data becomes the stored state after the swap. With no
            // current filter data the method returns and changes nothing.
            FilterState autoFilterDataTmp = (FilterState) SheetUtils.deepCopy(((Sheet)sheet).getAutoFilterData());
            if (autoFilterDataTmp == null) {
                return;
            }

            AutoFilter af = autoFilterDataTmp.getAutoFilter();
            // When the copy has no AutoFilter, a new one is linked in both directions with the
            // stored filter data, not with the copy.
            if(af == null) {
                af = new AutoFilter();
                autoFilterData.setAutoFilter(af);
                af.setAutoFilter(autoFilterData);
            }
            // hasUodo stays true from here until after the event is fired.
            af.hasUodo = true;
            ((Sheet)sheet).setAutoFilterData((FilterState) SheetUtils.deepCopy(autoFilterData));
            if (sheet.getBook() != null) {
                DoorsSheet asheet = sheet.getAuxSheet();
                if (asheet != null) {
                    // The current units are copied before they are overwritten, and the copies
                    // become the stored units. Unit 52 of group 1 then receives the newly
                    // installed filter data.
                    Object currentAllRows = SheetUtils.deepCopy(asheet.getDoorsUnit(0, 1));
                    Object currentHideRows = SheetUtils.deepCopy(asheet.getDoorsUnit(0, 2));
                    Object currentBlueRows = SheetUtils.deepCopy(asheet.getDoorsUnit(0, 0));
                    asheet.setDoorsUnit(0, 1, allRows);
                    asheet.setDoorsUnit(0, 2, hideRows);
                    asheet.setDoorsUnit(0, 0, blueRows);
                    allRows = currentAllRows;
                    hideRows = currentHideRows;
                    blueRows = currentBlueRows;
                    asheet.setDoorsUnit(1, 52, ((Sheet)sheet).getAutoFilterData());
                    // autoFilterData is replaced only inside this branch; without a book or aux
                    // sheet it stays the same for the next call.
                    autoFilterData = autoFilterDataTmp;
                }
            }
            sheet.fireEvents(68719476736L);
            af.hasUodo = false;
        }

        @Override
        public void clear() {
            super.clear();
            sheet = null;
            clearData();
        }

        /**
         * Public, so the snapshots can be dropped while the sheet reference is kept.
         */
        public void clearData() {
            autoFilterData = null;
            hideRows = null;
            allRows = null;
            blueRows = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            undoOrRedo();
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            undoOrRedo();
            return true;
        }
    }

    /**
     * Swaps one extended attribute type over a block of cells, storing one index per cell.
     */
    public static class OthersAttrEdit extends EAbstractUndoableEdit {

        private int sr, sc;
        private int[][] others;
        private Worksheet sheet;
        private int type;
        private int params;

        public OthersAttrEdit(Worksheet sheet, int startRow, int startCol, int rows, int cols, int type) {
            this(sheet, startRow, startCol, rows, cols, type, 0);
        }

        public OthersAttrEdit(Worksheet sheet, int startRow, int startCol, int rows, int cols, int type, int params) {
            this.sheet = sheet;
            sr = startRow;
            sc = startCol;
            this.type = type;
            this.params = params;
            DoorsSheet asheet = sheet.getAuxSheet();
            int index;
            // rows and cols are used as inclusive end indices: startRow 2 with rows 5 gives 4
            // rows, 2 to 5.
            others = new int[rows - startRow + 1][cols - startCol + 1];
            for (int row = 0; row < others.length; row++) {
                for (int col = 0; col < others[row].length; col++) {
                    index = sheet.getExtAttrIndex(startRow + row, startCol + col, type);
                    // For types 32716, 32709 and 16249 the raw index is kept. Any other type
                    // stores a fresh AttrUtil.copyAttr copy on the aux sheet when
                    // SheetUtils.checkFlag accepts the index, and Integer.MAX_VALUE otherwise.
                    if (type == 32716 ||
                        type == 32709 ||
                        type == 16249) {
                        others[row][col] = index;
                    } else {
                        others[row][col] = SheetUtils.checkFlag(index) ? AttrUtil.copyAttr(type, index, asheet, asheet, 0)
                                : Integer.MAX_VALUE;
                    }
                }
            }
        }

        /**
         * For each cell, the current index is read, the stored one is set when checkFlag accepts
         * it or the attribute is deleted otherwise, and then the current index is stored. This
         * makes the calls alternate.
         */
        private void undoOrRedo() {
            int index;
            for (int row = 0, len = others.length; row < len; row++) {
                for (int col = 0, l = others[row].length; col < l; col++) {
                    index = sheet.getExtAttrIndex(sr + row, sc + col, type);
                    if (SheetUtils.checkFlag(others[row][col])) {
                        sheet.setExtAttrIndex(sr + row, sc + col, type, others[row][col], params);
                    } else {
                        sheet.deleteExtAttrIndex(sr + row, sc + col, type, params);
                    }
                    others[row][col] = index;
                }
            }
            // For type 32716, TextStyle.instance.hidden ends up equal to
            // ExtendCellUtil.hasPendingCommentChanges(sheet).
            if (type == 32716) {
                if (!ExtendCellUtil.hasPendingCommentChanges(sheet)) {
                    TextStyle.instance.hidden = false;
                } else {
                    TextStyle.instance.hidden = true;
                }
            }
            if (type == 32716) {
                ((SSShapeObjectManager)sheet.getShapeModel()).setCurrentCommentObject(null);
            }
        }

        @Override
        public void clear() {
            super.clear();
            sheet = null;
            others = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            undoOrRedo();
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            undoOrRedo();
            if (type == 32716) {
                ((SSShapeObjectManager)sheet.getShapeModel()).setCurrentCommentObject(null);
            }
            return true;
        }
    }

    /**
     * Single-cell form of OthersAttrEdit. Only 32716 and 32709 skip the copy here, so type 16249
     * is copied, unlike in the block form.
     */
    public static class CellOthersAttrEdit extends EAbstractUndoableEdit {

        private int row, col;
        private int value;
        private Worksheet sheet;
        private int type;
        private int params;

        public CellOthersAttrEdit(Worksheet sheet, int row, int col, int type) {
            this(sheet, row, col, type, 0);
        }

        public CellOthersAttrEdit(Worksheet sheet, int row, int col, int type, int params) {
            this.sheet = sheet;
            this.row = row;
            this.col = col;
            this.type = type;
            this.params = params;
            DoorsSheet asheet = sheet.getAuxSheet();
            value = sheet.getExtAttrIndex(row, col, type);
            if (type != 32716 && type != 32709 && SheetUtils.checkFlag(value)) {
                value = AttrUtil.copyAttr(type, value, asheet, asheet, 0);
            }
        }

        /**
         * Same swap as the block form: apply the stored value or delete, then keep the replaced
         * index.
         */
        private void undoOrRedo() {
            int index = sheet.getExtAttrIndex(row, col, type);
            if (SheetUtils.checkFlag(value)) {
                sheet.setExtAttrIndex(row, col, type, value, params);
            } else {
                sheet.deleteExtAttrIndex(row, col, type, params);
            }
            value = index;
            if (type == 32716) {
                if (!ExtendCellUtil.hasPendingCommentChanges(sheet)) {
                    TextStyle.instance.hidden = false;
                } else {
                    TextStyle.instance.hidden = true;
                }
            }
            if (type == 32716) {
                ((SSShapeObjectManager)sheet.getShapeModel()).setCurrentCommentObject(null);
            }
        }

        @Override
        public void clear() {
            super.clear();
            sheet = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            undoOrRedo();
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            undoOrRedo();
            if (type == 32716) {
                ((SSShapeObjectManager)sheet.getShapeModel()).setCurrentCommentObject(null);
            }
            return true;
        }
    }

    /**
     * Swaps the book's defined-name list with a snapshot. It compares the two lists to find the
     * one name that was deleted, changed or added, recalculates around that name, and installs the
     * snapshot.
     */
    public static class NamedRangeEdit extends EAbstractUndoableEdit {

        private SpreadsheetBook book;
        private Vector<DefinedName> nameVec;
        private static final long serialVersionUID = 1L;

        public NamedRangeEdit(SpreadsheetBook book) {
            // Snapshots the book's current named vector.
            this(book, book.getNamedVector());
        }

        public NamedRangeEdit(SpreadsheetBook book, Vector vector) {
            this.book = book;
            nameVec = (Vector<DefinedName>)SheetUtils.deepCopy(vector);
        }

        private void undoOrRedo() {
            if (book == null) {
                return;
            }
            Vector<DefinedName> vector = book.getNamedVector();
            int mLen = vector == null ? 0 : vector.size();
            int vLen = nameVec == null ? 0 : nameVec.size();
            // selStack 0 means the snapshot has a name the live list lacks, 1 means a formula
            // differs at the same index, and 2 means the live list has a name the snapshot lacks.
            // newIndex indexes the snapshot for 0 and the live list for 1 and 2. -1 means no
            // targeted recalculation.
            int selStack = -1;
            int newIndex = -1;
            //1.比较nameVector和vector的长度.
            if (mLen < vLen) {
                if (mLen != 0) {
                    DefinedName definedName;
                    for (int i = 0; i < vLen; i++) {
                        definedName = nameVec.get(i);
                        if (!vector.contains(definedName)) {
                            selStack = 0;
                            newIndex = i;
                            break;
                        }
                    }
                } else if (vLen == 1) {
                    selStack = 0;
                    newIndex = 0;
                }
            } else if (mLen == vLen) {
                //2.如果长度相同，一一比较每个namerange的formula.
                DefinedName name1, name2;
                for (int i = 0; i < mLen; i++) {
                    name1 = nameVec.get(i);
                    name2 = vector.get(i);
                    // Formulas are compared by reference with !=, not with equals.
                    if (name1.getFormula() != name2.getFormula()) {
                        selStack = 1;
                        newIndex = i;
                        break;
                    }
                }
            } else if (vLen != 0) { //3.如果vector长度长是增加操作
                DefinedName definedName;
                for (int i = 0; i < mLen; i++) {
                    definedName = vector.get(i);
                    if (!nameVec.contains(definedName)) {
                        selStack = 2;
                        newIndex = i;
                        break;
                    }
                }
            } else if (mLen == 1) {
                selStack = 2;
                newIndex = 0;
            }
            if ((selStack == 1) || (selStack == 2)) { //处理change name object 和 add object
                DefinedName definedName1 = vector.get(newIndex);
                if (selStack == 1) { //change reference
                    DefinedName definedName2 = nameVec.get(newIndex);
                    String key1 = definedName1.getName();
                    String key2 = definedName2.getName();
                    // When the changed name also differs in key, book references are renamed from
                    // the live key to the snapshot key.
                    if (!key1.equals(key2)) {
                        ((WorkBook)book).replaceRangeName(key1, key2);
                    }
                }

                DepUtil.recalcObject(book, definedName1, false, false);

                if (selStack == 2) {
                    // The live slot gets a clone. The original object then gets the reference text
                    // "=*NAME?" and is recalculated with true.
                    vector.set(newIndex, (DefinedName)((Name)definedName1).clone());
                    definedName1.setReferenceContants(book, "=*NAME?");
                    DepUtil.recalcObject(book, definedName1, true, false);
                }
            }

            // Installs the snapshot into the book's name function, creating the function when
            // needed.
            NameFunction nf = NameFunction.getOrCreateFunction(book, true);
            nf.replaceAllNames(nameVec);

            // For cases 0 and 1 the snapshot entry at newIndex is recalculated. In case 1 the
            // index is valid in both lists because their lengths match.
            if (selStack == 0 || selStack == 1) {
                DepUtil.recalcObject(book, nameVec.get(newIndex), true, false);
            }

            //recalculation
            if (vector != null && vector.size() > 0) {
                Recalculator.recalcBookEntry(book);
            } else if (nameVec != null && nameVec.size() > 0) {
                Recalculator.recalcBookEntry(book);
            }

            // The list read at the start becomes the snapshot for the next call.
            nameVec = vector;
            if (book.getSheet() != null) {
                book.getSheet().fireEvents(536870912L);
            }
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            undoOrRedo();
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            undoOrRedo();
            return true;
        }
    }

    /**
     * Type above 31 means a name update through NameFunction.updateCells. Otherwise the sign of
     * type records direction: positive can be undone and negative redone, and undoRedo flips the
     * sign. Only type 2 changes data in undoRedo.
     */
    public static class SheetEdit extends EAbstractUndoableEdit {

        private int type;
        private Worksheet sheet;
        private SpreadsheetBook book;
        private static final long serialVersionUID = 1L;
        private String name;
        private Object value;

        public SheetEdit(Worksheet sheet, int type) {
            this.sheet = sheet;
            this.type = type;
            book = sheet.getBook();
        }

        public SheetEdit(Worksheet sheet, int type, String name, DefinedName value) {
            this(sheet, type);
            this.name = name;
            this.value = value;
        }

        /**
         * Leaves sheet null, so this form serves book-level types such as 2.
         */
        public SheetEdit(SpreadsheetBook book, Vector vector, int type) {
            this.book = book;
            this.value = vector != null
                    ? SheetUtils.deepCopy(vector) : vector;
            this.type = type;
        }

        private void nameUndoRedo(boolean isUndo) {
            // low two bits: 0 delete, 1 add, 2 recover
            int operable = type & 3;
            // On undo, delete (0) becomes recover (2) and any other non-add value becomes delete.
            // For example, type 32 undoes as 2, type 35 as 0, and type 33 stays 1.
            if (isUndo & operable != 1) {
                if (operable == 0) {
                    operable = 2;
                } else {
                    operable = 0;
                }
            }
            // NameFunction.changedCells is a static buffer. It is emptied or created before
            // updateCells fills it, and its entries are then copied into an array for
            // recalcNewRangesStatic. Nothing is recalculated when it stays empty.
            Vector<CellRef> reCells = NameFunction.changedCells;
            if (reCells == null) {
                NameFunction.changedCells = new Vector<CellRef>();
            } else {
                reCells.clear();
            }
            NameFunction.updateCells(sheet, name, operable);
            int size = NameFunction.changedCells.size();
            if (size > 0) {
                CellRef[] cellRefs = new CellRef[size];
                for (int i = 0; i < size; i++) {
                    cellRefs[i] = NameFunction.changedCells.elementAt(i);
                }
                Recalculator.recalcNewRangesStatic(book, cellRefs);
            }
        }

        @Override
        public void clear() {
            book = null;
            sheet = null;
            value = null;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }

            // Redo acts only on types above 31 or on negative types. Passing -type hands undoRedo
            // the positive code, and undoRedo's flip makes type positive again. For example, type
            // 2 becomes -2 after undo and 2 after redo.
            if (type > 31) {
                nameUndoRedo(false);
            } else if (type < 0) {

                undoRedo(-type);
            }
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }

            if (type > 31) {
                nameUndoRedo(true);
            } else if (type > 0) {
                undoRedo(type);
            }

            return true;
        }

        @SuppressWarnings("unchecked")
        protected void undoRedo(int type) {
            if (type == 2) {
                // Copies the current names, installs the stored vector, and refreshes the print
                // name of each DefinedName entry. The copy then becomes the stored value for the
                // next call.
                Vector<DefinedName> vec = (Vector<DefinedName>)SheetUtils.deepCopy(book.getNamedVector());
                NameFunction nf = NameFunction.getFunction(book);
                nf.replaceAllNames((Vector<DefinedName>)value);

                if (value != null) {
                    int num = ((Vector)value).size();
                    DefinedName oName;
                    for (int i = 0; i < num; i++) {
                        Object obj= ((Vector)value).elementAt(i);
                        if(obj instanceof DefinedName) {
                            oName = (DefinedName)obj;
                            NameFunction.refreshPrintName(oName.getRangeName(), book, true, true);
                        }
                    }
                }
                value = vec;
            }
            // a negative type marks the edit as undone
            this.type = -this.type;
        }
    }
}
