/*
 * Keeps undo and redo records for spreadsheet edits: merged ranges, cell and row/column
 * attributes, cell contents, sizes, zoom, hiding, tab colors and book unit data. Most records
 * store one "other" value and swap it with the sheet's current value in a shared undoOrRedo, so
 * the same code runs for both undo and redo as long as the two calls alternate. Each undo or redo
 * first asks the EAbstractUndoableEdit base class and changes nothing when it returns false.
 * clear() drops the sheet and snapshot references, so a record must not be undone or redone after
 * it. createEdit is the factory that picks a range snapshot type from a border index.
 */
package emo.ss1.undo;

import com.android.java.awt.Color;

import emo.commonkit.CellFactory;
import emo.commonkit.SheetUtils;
import emo.commonobj.Picture;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.WorkBookDocument;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.calc.recalc.DepUtil;
import emo.ss.pastelink.PasteLinkHelper;
import emo.spreadsheet.CellTable;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.SheetTransfer;
import emo.ss.filter.CellAttrUtils;
import emo.ss1.rowview.PositionIterator;
import emo.ss1.rowview.RangeBlock;

import java.util.List;
import java.util.Vector;

public class UndoEdit {

    /**
     * Picks the UndoRange snapshot from the border index of the after position. Index 10 gives a
     * columns snapshot over beforeColumn..afterColumn, 30 gives a rows snapshot over
     * beforeRow..afterRow, and 50 gives a row-and-column snapshot that uses no coordinates. Any
     * other index gives a plain cell range snapshot.
     */
    public static UndoRange createEdit(Worksheet worksheet, int beforeRow, int beforeColumn, int afterRow, int afterColumn, boolean afterWhole) {
        int borderIndex = CellAttrUtils.getBorderIndex(afterRow, afterColumn);
        if (borderIndex == 10) {
            return new UndoRange.ColumnsSnapshot(worksheet, beforeColumn, afterColumn, afterWhole);
        }
        if (borderIndex == 30) {
            return new UndoRange.RowsSnapshot(worksheet, beforeRow, afterRow, afterWhole);
        }
        if (borderIndex == 50) {
            return new UndoRange.RowColumnSnapshot(worksheet, afterWhole);
        }
        return new UndoRange.CellRangeSnapshot(worksheet, beforeRow, beforeColumn, afterRow, afterColumn, afterWhole);
    }

    /**
     * Unlike the swapping records, this one keeps an ordered log of single merge-range changes.
     * Redo replays the log and undo inverts it, so the log must describe what happened to the
     * merge vector, in the order it happened.
     */
    public static class MergeCacheEdit extends EAbstractUndoableEdit {

        private Worksheet sheet;
        /**
         * Parallel to flags: entry i of cache is the range, and entry i of flags tells whether
         * that step added it (true) or removed it (false).
         */
        private Vector<BasicRange> cache;
        private Vector<Boolean> flags;
        private SpreadsheetBook book;

        public MergeCacheEdit(SpreadsheetBook book, Worksheet sheet) {
            cache = new Vector<>();
            flags = new Vector<>();
            this.book = book;
            this.sheet = sheet;
        }

        /**
         * A null range adds nothing to either vector, which keeps cache and flags the same length.
         */
        public void add(BasicRange range, boolean create) {
            if (range != null) {
                cache.add(range);
                flags.add(Boolean.valueOf(create));
            }
        }

        /**
         * isEmpty reads cache directly, so it must not be called once clear has set cache to null.
         */
        @Override
        public void clear() {
            super.clear();
            sheet = null;
            if (flags != null) {
                flags.clear();
                flags = null;
            }
            if (cache != null) {
                cache.clear();
                cache = null;
            }
        }

        @Override
        public boolean isEmpty() {
            return cache.isEmpty();
        }

        /**
         * When the sheet has no merge vector, nothing is replayed, but redo still reports success.
         */
        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            Vector<BasicRange> mergeVec = sheet.getMergeVector();
            if (mergeVec != null) {
                int len = cache.size();
                for (int i = 0; i < len; i++) {
                    // Redo replays the recorded steps in order. Undo below walks them in reverse
                    // order with each step inverted.
                    if (flags.get(i)) {
                        mergeVec.add(cache.get(i));
                    } else {
                        mergeVec.remove(cache.get(i));
                    }
                }
                // Hands the vector, now changed in place, back through setMergeVector.
                sheet.setMergeVector(sheet.getMergeVector());
                // A sheet change event is fired only when this record's sheet is not the book's
                // current sheet.
                if (sheet != book.getSheet()) {
                    book.fireChangeSheet(0, book.getActiveViewID());
                }
            }
            return true;
        }

        /**
         * Undo walks the log backward and inverts each step. For example, the log [add A, remove
         * B] is undone as add B, then remove A, which puts the vector back as it was before A was
         * added.
         */
        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            Vector<BasicRange> mergeVec = sheet.getMergeVector();
            if (mergeVec != null) {
                int len = cache.size();
                for (int i = len - 1; i >= 0; i--) {
                    if (flags.get(i)) {
                        mergeVec.remove(cache.get(i));
                    } else {
                        mergeVec.add(cache.get(i));
                    }
                }
                sheet.setMergeVector(sheet.getMergeVector());
                sheet.fireEvents(4096L);
            }
            return true;
        }
    }

    /**
     * Records the per-cell attribute indexes of a rectangle. Each undo or redo writes the stored
     * indexes into the sheet and keeps the ones it replaced.
     */
    public static class RangeAttrEdit extends EAbstractUndoableEdit {

        private Worksheet sheet;
        private int params;
        private int sr;
        private int sc;
        private int er;
        private int ec;
        /**
         * A jagged array: row r is sheet row sr + r, and entry i is column sc + i. Rows and
         * columns after the last one holding an attribute are left out, and the whole array is
         * null when no cell in the range has one. Inside a row, cells without an attribute hold 0.
         */
        private int[][] attrIndex;

        /**
         * Used only for whole-sheet ranges (rangeType 3): the sheet-level attribute index, swapped
         * alongside the cell indexes.
         */
        private int sheetAttrIndex;
        private int rangeType;

        public RangeAttrEdit(Worksheet s, int sr, int sc, int er, int ec) {
            this(s, sr, sc, er, ec, 0);
        }

        public RangeAttrEdit(Worksheet s, int sr, int sc, int er, int ec, int params) {
            this.sheet = s;
            this.sr = sr;
            this.sc = sc;
            this.er = er;
            this.ec = ec;
            this.params = params;
            rangeType = SheetUtils.getRangeType(sr, sc, er, ec);
            // whole rows, whole columns or the whole sheet also cover the header row/column
            switch (rangeType) {
                case 1:
                    this.sr = this.sr - 1;
                    break;
                case 2:
                    this.sc = this.sc - 1;
                    break;
                case 3:
                    this.sr = this.sr - 1;
                    this.sc = this.sc - 1;
                    sheetAttrIndex = s.getAttrIndex();
                    break;
                default:
                    break;
            }
            // The snapshot is taken after sr and sc have been adjusted, so it includes the header
            // row or column.
            attrIndex = getAttrIndex();
        }

        /**
         * Scans from the bottom-right corner toward sr/sc. The first attribute found in a row
         * fixes that row's array length, and the first row found fixes the outer length. Example:
         * sr = sc = 0, with attributes only at (1,1) = 7 and (0,3) = 5. Row 1 gives [0,7] and
         * creates an outer array of 2. Row 0 gives [0,0,0,5]. The result is {[0,0,0,5],[0,7]}.
         */
        private int[][] getAttrIndex() {
            int len_c;
            CellTable sdata = sheet.getSheetData();
            if (sdata == null) {
                return (int[][]) null;
            }
            // Row r of the sheet is read from the table at r + 1 (see getRowEnd(sr + r + 1)
            // below), so getMaxRow() - 1 is the last sheet row. The scan is clamped to it and to
            // er.
            int maxr = Math.min(sdata.getMaxRow() - 1, er);
            // The range starts below the last stored row, so there is nothing to record.
            if (maxr < sr) {
                return (int[][]) null;
            }
            // Only the header row (-1) is in range. It is skipped when its stored end, at table
            // index 0, does not reach sc.
            if (maxr == -1) {
                if (sdata.getRowEnd(0) - 1 < sc) {
                    return (int[][]) null;
                }
            }
            int len_r = maxr - sr + 1;
            int[][] attrIndex = (int[][]) null;

            for (int r = len_r - 1; r >= 0; r--) {
                // Clamps the columns of this row to its stored end, using the same one-row table
                // offset as above.
                int maxc = Math.min(sdata.getRowEnd(sr + r + 1) - 1, ec);
                if (maxc == -1 && sheet.getRowAttrIndex(sr + r) != -1) {
                    maxc = -1;
                }
                if (maxc >= sc) {
                    len_c = maxc - sc + 1;
                    int[] iArr = (int[]) null;
                    for (int i = len_c - 1; i >= 0; i--) {
                        int attr = sheet.getAttrIndex(sr + r, sc + i);
                        if (attr != -1) {
                            if (iArr == null) {
                                // Since columns are walked right to left, the first hit is the
                                // rightmost attribute, and it sizes the row array exactly.
                                iArr = new int[i + 1];
                            }
                            iArr[i] = attr;
                        }
                    }
                    if (iArr != null) {
                        if (attrIndex == null) {
                            // The lowest row that has any attribute sizes the outer array. Rows
                            // above it with no attributes stay null.
                            attrIndex = new int[r + 1][];
                        }
                        attrIndex[r] = iArr;
                    }
                }
            }
            return attrIndex;
        }

        @Override
        public void clear() {
            super.clear();
            this.sheet = null;
            this.attrIndex = (int[][]) null;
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

        /**
         * Snapshots the current attributes first, then writes the stored ones, then keeps the
         * fresh snapshot for the next call. Writing before the snapshot would lose the state
         * needed for the opposite direction.
         */
        protected void undoOrRedo() {
            CellTable sdata = sheet.getSheetData();
            if (sdata == null) {
                return;
            }
            // The sheet-level attribute is exchanged the same way, but only for whole-sheet
            // ranges.
            if (rangeType == 3) {
                int index = sheet.getAttrIndex();
                sheet.setAttrIndex(sheetAttrIndex);
                sheetAttrIndex = index;
            }
            int[][] attrIndex = getAttrIndex();
            int len_r = this.attrIndex != null ? this.attrIndex.length : 0;
            for (int r = len_r - 1; r >= 0; r--) {
                int len_c = this.attrIndex[r] != null ? this.attrIndex[r].length : 0;
                for (int i = len_c - 1; i >= 0; i--) {
                    // A 0 entry means the cell had no attribute in the snapshot, so it is written
                    // as -1.
                    sheet.setAttrIndex(sr + r, sc + i, this.attrIndex[r][i] == 0 ? -1 : this.attrIndex[r][i], params);
                }

                // Cells to the right of the stored row array, up to the row's current end, had no
                // attribute in the snapshot and are cleared. For example, with sc = 0, a stored
                // length of 2 and a current end of 5, columns 4, 3 and 2 get -1. A null row array
                // clears the whole row up to maxc.
                int maxc = Math.min(sdata.getRowEnd(sr + r + 1) - 1, ec);
                for (int i = maxc; i >= sc + len_c; i--) {
                    sheet.setAttrIndex(sr + r, i, -1, params);
                }
            }

            int maxr = Math.min(sdata.getMaxRow() - 1, er);

            // Rows below the stored array that now hold data had no attributes in the snapshot.
            // Every cell in them within sc..ec is reset to -1 through the iterator, with 1024
            // added to params.
            if (sr + len_r <= maxr) {
                PositionIterator<CellModel> it = sheet.iterator(sr + len_r, sc, maxr, ec);
                while (it.hasNext()) {
                    CellModel cell = it.next();
                    int r = it.getRow();
                    int c = it.getCol();
                    cell = cell.setAttrIndex(-1);
                    sheet.setCell(r, c, cell, params | 1024);
                }
            }

            // The attributes read before writing become the stored state for the opposite
            // direction.
            this.attrIndex = attrIndex;
            sheet.fireEvents(16777216L);
            if (!sheet.isFTSheet()) {
                SheetTransfer.resetChartModel();
            }
            if (MainApp.getInstance().getAppType() == 2) {
                if (MainApp.getInstance().getActiveTable() == null) {
                    MainApp.getInstance().getPptSlideView().invalidate();
                }
                MainApp.getInstance().actionEvent(663, Boolean.TRUE);
            }
        }
    }

    /**
     * Records the full contents of a range as RangeBlocks. Each undo or redo puts the stored
     * blocks back into the sheet and keeps the blocks it replaced.
     */
    public static class RangeContentEdit extends EAbstractUndoableEdit {

        private Worksheet sheet;
        private int params;
        private int sr;
        private int sc;
        private int er;
        private int ec;
        /**
         * Holds RangeBlock objects from getRangeContent, and the list is replaced by a fresh one
         * on each undo or redo.
         */
        private List list;
        /**
         * When true, the range-scoped content event is not fired on undo or redo. The general
         * event is still fired.
         */
        private boolean isAttr;
        private int rangeType;
        private int sheetAttrIndex;

        public RangeContentEdit(Worksheet s, int sr, int sc, int er, int ec) {
            this(s, sr, sc, er, ec, 0);
        }

        public RangeContentEdit(Worksheet s, int sr, int sc, int er, int ec, int params) {
            this(s, sr, sc, er, ec, false, false, params);
        }

        /**
         * whole is passed to getCells: when true, the captured cells are kept as the sheet
         * returned them rather than cloned into the aux sheet.
         */
        public RangeContentEdit(Worksheet s, int sr, int sc, int er, int ec, boolean whole, boolean isAttr) {
            this(s, sr, sc, er, ec, whole, isAttr, 0);
        }

        private RangeContentEdit(Worksheet s, int sr, int sc, int er, int ec, boolean whole, boolean isAttr, int params) {
            this.sheet = s;
            this.sr = sr;
            this.sc = sc;
            this.er = er;
            this.ec = ec;
            this.isAttr = isAttr;
            this.params = params;
            rangeType = SheetUtils.getRangeType(sr, sc, er, ec);
            // whole rows, whole columns or the whole sheet also cover the header row/column
            switch (rangeType) {
                case 1:
                    this.sr = this.sr - 1;
                    break;
                case 2:
                    this.sc = this.sc - 1;
                    break;
                case 3:
                    this.sr = this.sr - 1;
                    this.sc = this.sc - 1;
                    sheetAttrIndex = s.getAttrIndex();
                    break;
                default:
                    break;
            }
            list = getCells(whole);
        }

        /**
         * Calls Picture.clear on every picture value in the block, against the aux sheet, before
         * the block itself is cleared. Nothing happens when the sheet has no aux sheet.
         */
        private void clear(RangeBlock rblock) {
            Object oCell;
            DoorsSheet auxSheet = sheet.getAuxSheet();
            Object[][] oCells = rblock.getCells();
            int len_r = oCells != null ? oCells.length : 0;
            for (int r = 0; r < len_r; r++) {
                int len_c = oCells[r] != null ? oCells[r].length : 0;
                for (int c = 0; c < len_c; c++) {
                    if (oCells[r][c] != null) {
                        oCell = ((CellModel) oCells[r][c]).getCellValue();
                    } else {
                        oCell = null;
                    }
                    if (oCell instanceof Picture && auxSheet != null) {
                        ((Picture) oCell).clear(auxSheet, 24, auxSheet.getID());
                    }
                }
            }

        }

        /**
         * Each stored block has its pictures cleared and is then cleared itself, before the list
         * is dropped.
         */
        @Override
        public void clear() {
            super.clear();
            int len = list != null ? list.size() : 0;
            for (int i = 0; i < len; i++) {
                RangeBlock rblock = (RangeBlock) list.get(i);
                clear(rblock);
                rblock.clear();
            }
            if (list != null) {
                list.clear();
                list = null;
            }
            sheet = null;
        }

        /**
         * With clear true, it returns the blocks exactly as the sheet gives them. Otherwise each
         * non-empty cell is replaced in place by its clone made against the aux sheet, and the
         * changed array is written back with setCells.
         */
        private List<RangeBlock> getCells(boolean clear) {
            List<RangeBlock> cells = sheet.getRangeContent(sr, sc, er, ec);
            if (clear) {
                return cells;
            }
            DoorsSheet auxSheet = sheet.getAuxSheet();
            for (int n = cells.size() - 1; n >= 0; n--) {
                RangeBlock rblock = cells.get(n);
                Object[][] oCells = rblock.getCells();
                if (oCells != null) {
                    for (int r = oCells.length - 1; r >= 0; r--) {
                        if (oCells[r] != null) {
                            for (int i = oCells[r].length - 1; i >= 0; i--) {
                                CellModel cell = (CellModel) oCells[r][i];
                                if (!CellFactory.isEmptyCell(cell)) {
                                    cell = (CellModel) cell.clone(auxSheet, -1, auxSheet, -1, 0, false);
                                    oCells[r][i] = cell;
                                }
                            }
                        }
                    }
                    rblock.setCells(oCells);
                }
            }
            return cells;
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

        /**
         * The order matters. The current contents are captured first, then dependencies are
         * recalculated over the range, the stored blocks are written, and the sheet range is
         * recalculated. Only then does the captured list replace the stored one for the opposite
         * direction.
         */
        private void undoOrRedo() {
            if (rangeType == 3) {
                int index = sheet.getAttrIndex();
                sheet.setAttrIndex(sheetAttrIndex);
                sheetAttrIndex = index;
            }
            List<RangeBlock> cells = getCells(true);
            DepUtil.recalcRange((Sheet) sheet, sr, sc, er, ec);
            sheet.setRangeContent(list);
            DepUtil.recalcSheetRange((Sheet) sheet, sr, sc, er, ec);
            list = cells;
            if (!isAttr) {
                sheet.fireEvents(sr, sc, er, ec, 8796093022208L);
            }
            sheet.fireEvents(16777216L);
            // Paste links are updated over the range's height and width. For example, sr = 2 and
            // er = 5 give 4 rows.
            PasteLinkHelper.updateLinksInRange(sr, sc, er - sr + 1, ec - sc + 1, sheet);
            if (MainApp.getInstance().getAppType() == 2) {
                if (MainApp.getInstance().getActiveTable() == null) {
                    MainApp.getInstance().getPptSlideView().invalidate();
                }
                MainApp.getInstance().actionEvent(663, Boolean.TRUE);
            }
        }
    }

    /**
     * Swaps the attribute index of one cell. The sheet is written only when the two values differ,
     * and when they are equal the stored value already matches, so nothing is lost.
     */
    public static class CellAttrEdit extends EAbstractUndoableEdit {

        private Worksheet sheet;
        private int row;
        private int col;
        private int attrIndex;
        private int params;

        /**
         * a is the index that the first undo writes back into cell (r, c).
         */
        public CellAttrEdit(Worksheet s, int r, int c, int a, int p) {
            this.sheet = s;
            this.row = r;
            this.col = c;
            this.attrIndex = a;
            this.params = p;
        }

        private void undoOrRedo() {
            int index = sheet.getAttrIndex(row, col);
            if (index != attrIndex) {
                sheet.setAttrIndex(row, col, attrIndex, params);
                this.attrIndex = index;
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
     * Swaps the attribute indexes of a run of whole rows or whole columns starting at sRC. The
     * array position i stands for row or column sRC + i.
     */
    public static class RowColAttrEdit extends EAbstractUndoableEdit {

        protected Worksheet sheet;
        protected int sRC;
        protected boolean isRow;
        protected int[] attrIndex;

        /**
         * Reads the current indexes of sRC..eRC. For example, sRC = 3 and eRC = 5 read 3, 4 and 5.
         * eRC below sRC - 1 makes the length negative and the array creation throws.
         */
        public RowColAttrEdit(Worksheet s, int sRC, int eRC, boolean isRow) {
            this.sheet = s;
            this.sRC = sRC;
            this.isRow = isRow;
            int len = eRC - sRC + 1;
            attrIndex = new int[len];
            for (int i = 0; i < len; i++) {
                attrIndex[i] = isRow ? s.getRowAttrIndex(sRC + i) : s.getColAttrIndex(sRC + i);
            }
        }

        /**
         * The caller's array is kept as is, and every undo or redo overwrites its entries with the
         * values it replaces.
         */
        public RowColAttrEdit(Worksheet s, int sRC, int[] attrIndex, boolean isRow) {
            this.sheet = s;
            this.sRC = sRC;
            this.isRow = isRow;
            this.attrIndex = attrIndex;
        }

        @Override
        public void clear() {
            super.clear();
            this.sheet = null;
            this.attrIndex = (int[]) null;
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

        /**
         * Each element is swapped one at a time: the sheet's current index is read, the stored one
         * is written with params 0, and the read value is stored.
         */
        protected void undoOrRedo() {
            int len = attrIndex.length;
            if (isRow) {
                for (int i = 0; i < len; i++) {
                    int index = sheet.getRowAttrIndex(sRC + i);
                    sheet.setRowAttrIndex(sRC + i, attrIndex[i], 0);
                    attrIndex[i] = index;
                }
            } else {
                for (int i = 0; i < len; i++) {
                    int index = sheet.getColAttrIndex(sRC + i);
                    sheet.setColAttrIndex(sRC + i, attrIndex[i], 0);
                    attrIndex[i] = index;
                }
            }
        }
    }

    /**
     * Swaps a single row height or column width. The value is read with the second argument true
     * both at construction and on every swap, so the stored and restored values are read the same
     * way.
     */
    public static class RowColHWEdit extends EAbstractUndoableEdit {

        private Worksheet sheet;
        private int index;
        private boolean isRow;
        private int value;

        public RowColHWEdit(Worksheet s, int n, boolean isRow) {
            sheet = s;
            index = n;
            this.isRow = isRow;
            value = isRow ? s.getRowHeight(index, true) : s.getColumnWidth(index, true);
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

        protected void undoOrRedo() {
            int tmp;
            if (isRow) {
                tmp = sheet.getRowHeight(index, true);
                sheet.setRowHeight(index, value, false, 32);
            } else {
                tmp = sheet.getColumnWidth(index, true);
                sheet.setColumnWidth(index, value, false, 32);
            }
            value = tmp;
        }
    }

    /**
     * zoom is the percent the first undo restores for view viewID. Each swap then keeps that
     * view's replaced percent.
     */
    public static class ZoomEdit extends EAbstractUndoableEdit {

        private Worksheet sheet;
        private float zoom;
        private int viewID;

        public ZoomEdit(Worksheet s, float zoom, int viewID) {
            this.sheet = s;
            this.zoom = zoom;
            this.viewID = viewID;
        }

        private void undoOrRedo() {
            float percent = sheet.getZoomPercent(viewID);
            sheet.setZoomPercent(zoom, viewID);
            zoom = percent;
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
     * Swaps the sheet's hide byte. For rows (rowOrCol true) it resets the sheet's cached total row
     * height and hidden-row counters before firing the row event. For columns it resets the column
     * fields instead.
     */
    public static class RowColumnHideEdit extends EAbstractUndoableEdit {

        private Worksheet sheet;
        private byte hide;
        private boolean rowOrCol;

        public RowColumnHideEdit(Worksheet s, byte hide, boolean rowOrCol) {
            this.sheet = s;
            this.hide = hide;
            this.rowOrCol = rowOrCol;
        }

        private void undoOrRedo() {
            byte h = sheet.getHide();
            sheet.setHide(hide);
            hide = h;
            if (rowOrCol) {
                ((Sheet) sheet).totalRowHeight = -1;
                ((Sheet) sheet).hasRowHidden = 0;
                ((Sheet) sheet).hiddenRows = 0;
                sheet.fireEvents(16L);
            } else {
                ((Sheet) sheet).totalColumnWidth = -1;
                ((Sheet) sheet).hasColumnHidden = 0;
                ((Sheet) sheet).hiddenColumns = 0;
                sheet.fireEvents(32L);
            }
        }

        @Override
        public void clear() {
            super.clear();
            this.sheet = null;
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
     * Swaps the sheet's global row height or column width. For rows it also swaps the
     * manual-modify byte and records it in the doors unit table under 201 and 5.
     */
    public static class GlobalEdit extends EAbstractUndoableEdit {

        private Worksheet sheet;
        private int globalSize;
        private byte manual;
        private boolean isRow;

        public GlobalEdit(Worksheet s, int globalSize, byte manual, boolean isRow) {
            this.sheet = s;
            this.globalSize = globalSize;
            this.manual = manual;
            this.isRow = isRow;
        }

        private void undoOrRedo() {
            Worksheet s;
            SpreadsheetBook book = sheet.getBook();
            boolean b = book.getResetFlag();
            // The book's reset flag is off while the values change, and the finally block puts the
            // old flag back even if a setter throws.
            book.resetFlag(false);
            try {
                int v;
                if (isRow) {
                    v = sheet.getGlobalRowHeight();
                    sheet.setGlobalRowHeight(globalSize);
                    globalSize = v;
                    byte b1 = sheet.getManModify();
                    sheet.setManModify(manual);
                    s = sheet;
                    ((Sheet) s).parent.setDoorsUnit(s.getID(), 201, 5, manual);
                    manual = b1;

                    ((Sheet) sheet).totalRowHeight = -1;
                    sheet.fireEvents(4L);
                } else {
                    v = sheet.getGlobalColumnWidth();
                    sheet.setGlobalColumnWidth(globalSize);
                    globalSize = v;
                    ((Sheet) sheet).totalColumnWidth = -1;
                    sheet.fireEvents(8L);
                }
            } finally {
                book.resetFlag(b);
            }
        }

        @Override
        public void clear() {
            super.clear();
            this.sheet = null;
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
     * Swaps the sheet's whole merge vector. The one-argument constructor stores the result of
     * SheetUtils.deepCopy of the vector the sheet holds at construction.
     */
    public static class MergeEdit extends EAbstractUndoableEdit {

        private Worksheet sheet;
        private Vector<BasicRange> rangeVec;

        public MergeEdit(Worksheet s) {
            this(s, (Vector) SheetUtils.deepCopy(s.getMergeVector()));
        }

        public MergeEdit(Worksheet s, Vector<BasicRange> rangeVec) {
            this.sheet = s;
            this.rangeVec = rangeVec;
        }

        /**
         * No copy is made during the swap: the vector object taken out of the sheet becomes the
         * stored one and is handed back on the next call.
         */
        private void undoOrRedo() {
            Vector<BasicRange> v = sheet.getMergeVector();
            sheet.setMergeVector(rangeVec);
            rangeVec = v;
            sheet.fireEvents(4096L);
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
     * Swaps the sheet-level attribute index. undoRedo always returns true, so the result of undo
     * or redo depends only on the base class.
     */
    public static class OriginEdit extends EAbstractUndoableEdit {

        private Worksheet sheet;
        private int index;

        public OriginEdit(Worksheet s) {
            this(s, s.getAttrIndex());
        }

        public OriginEdit(Worksheet s, int a) {
            this.sheet = s;
            this.index = a;
        }

        private boolean undoRedo() {
            int a = sheet.getAttrIndex();
            sheet.setAttrIndex(index);
            index = a;
            return true;
        }

        @Override
        public void clear() {
            super.clear();
            this.sheet = null;
        }

        @Override
        public boolean redo() {
            return !super.redo() ? false : undoRedo();
        }

        @Override
        public boolean undo() {
            return !super.undo() ? false : undoRedo();
        }
    }

    /**
     * Swaps the sheet's right-to-left table flag. The public constructor records the flag as it is
     * at construction.
     */
    public static class RightToLeftEdit extends EAbstractUndoableEdit {

        private Worksheet sheet;
        private boolean rightToLeftView;

        public RightToLeftEdit(Worksheet s) {
            this(s, s.getRightToLeftForTable());
        }

        private RightToLeftEdit(Worksheet s, boolean rightToLeftView) {
            this.sheet = s;
            this.rightToLeftView = rightToLeftView;
        }

        private boolean undoRedo() {
            boolean b = sheet.getRightToLeftForTable();
            sheet.setRightToLeftForTable(rightToLeftView);
            rightToLeftView = b;
            return true;
        }

        @Override
        public void clear() {
            super.clear();
            this.sheet = null;
        }

        @Override
        public boolean redo() {
            return !super.redo() ? false : undoRedo();
        }

        @Override
        public boolean undo() {
            return !super.undo() ? false : undoRedo();
        }
    }

    /**
     * Keeps a copy of the book's unit table. Each swap takes a fresh copy of the live table,
     * writes slots 4 and 5 of each unit's first int array back from the saved copy, and then keeps
     * the fresh copy.
     */
    public static class AppEdit extends EAbstractUndoableEdit {

        private Object[][] appInfo;
        private SpreadsheetBook book;

        public AppEdit(SpreadsheetBook book, Object[][] appInfo) {
            this.book = book;
            this.appInfo = (Object[][]) SheetUtils.deepCopy(appInfo);
        }

        private void undoOrRedo() {
            // After clear sets book to null, undo and redo change nothing.
            if (book != null) {
                Object[][] app = (Object[][]) SheetUtils.deepCopy(((WorkBookDocument) book.getParent()).unitTable);
                if (appInfo != null && appInfo.length > 0) {
                    // restore entries 4 and 5 of each unit's first int array from the saved copy
                    for (int i = appInfo.length; i > 0; i--) {
                        int[] iTemp = (int[]) appInfo[i - 1][0];
                        int[] iTemp1 = (int[]) ((WorkBookDocument) book.getParent()).unitTable[i - 1][0];
                        iTemp1[4] = iTemp[4];
                        iTemp1[5] = iTemp[5];
                    }
                }
                // The whole live table was copied before the writes, so the next call restores
                // slots 4 and 5 from their values just before this one.
                appInfo = app;
            }
        }

        @Override
        public void clear() {
            super.clear();
            this.book = null;
            this.appInfo = (Object[][]) null;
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
     * Swaps the sheet's tab font color. The color read at construction is the one the first undo
     * restores, written with params each time.
     */
    public static class TabFontColorEdit extends EAbstractUndoableEdit {

        private Worksheet sheet;
        private Color color;
        private int params;

        public TabFontColorEdit(Worksheet s, int p) {
            this.sheet = s;
            this.color = s.getTabFontColor();
            this.params = p;
        }

        private void undoOrRedo() {
            Color fgcolor = sheet.getTabFontColor();
            sheet.setTabFontColor(this.color, params);
            this.color = fgcolor;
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
     * Swaps the sheet's tab color. It works like the font color record: it is captured at
     * construction and then exchanged with the current color on each call.
     */
    public static class TabColorEdit extends EAbstractUndoableEdit {

        private Worksheet sheet;
        private Color color;
        private int params;

        public TabColorEdit(Worksheet s, int p) {
            this.sheet = s;
            this.color = s.getTabColor();
            this.params = p;
        }

        private void undoOrRedo() {
            Color fgcolor = sheet.getTabColor();
            sheet.setTabColor(color, params);
            color = fgcolor;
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
}
