/*
 * Captures a rectangular or multi-area spreadsheet selection for copy, cut and paste. It records
 * the source book, sheet and bounds, and flags whether cells hold comments, charts or embedded
 * application values. It can also snapshot cells together with row and column formatting, so the
 * copy keeps its content after the source is edited. Readers such as getCell, getCellAttrIndex,
 * getRowHight and getColWidth first consult a supplied workbook binder, then the snapshot, then
 * the live sheet. Before an edit, cutpastable, pastable and moveable check merges, array formulas
 * and protection and return a status string. getTextForSystem renders the copy as tab- and
 * newline-separated text, and realSave or saveBinder move the copy onto another workbook.
 */
package emo.ss.model.copy;

import com.android.java.awt.Rectangle;
import com.cydetia.swing.SwingUtilities;

import app.content.ContentHolder;
import app.util.AwManager;
import emo.chart.model.ApplicationChart;
import emo.commonkit.CellFactory;
import emo.commonobj.AttrHelper;
import emo.commonobj.DCellAttr;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.doors.object.FormulaCommonError;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SheetViewInfo;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.ss.model.ExtendCellUtil;
import emo.ss.model.MultiCalculationSupport;
import emo.spreadsheet.ExtendedCell;
import emo.spreadsheet.Sheet;
import emo.ss.filter.RangeOps;
import emo.ss1.rowview.PositionIterator;
import emo.system.link.ClipItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

/**
 * The constructors and initData leave the snapshot empty, so until saveBinder or realSave runs,
 * every accessor reads the live sheet and sees its current state.
 */
public class CopyRange implements Cloneable, Serializable, ContentHolder, SheetViewInfo {
    private static final byte MASK_MERGE = 1;
    private static final byte MASK_OTHERAPP = 32;
    private static final byte MASK_PROTECT = 16;
    private static final byte MASK_TABLE = 2;
    private static final long serialVersionUID = 1;
    /**
     * Snapshot of the used area, indexed by row offset and then column offset. While it is
     * non-null, isDataSaved is true and getCell and getCellAttrIndex read from it instead of the
     * sheet. It is transient, so it is not serialized.
     */
    private transient CellModel[][] cellsData;
    /**
     * Cached result of scanClipSS, built on the first getClipStruct call and reused afterwards.
     */
    private ArrayList<ArrayList> clipStruct;
    /**
     * Per-column attribute indexes, widths and hidden flags for the used columns, filled by
     * saveRowColumnData; when present they replace live sheet lookups in the column accessors.
     */
    private int[] colsAttrIndex;
    private boolean[] colsHide;
    private int[] colsWidth;
    private transient DoorsWorkbook commentBinder;
    private transient ContentHolder[] commentNodes;
    private transient boolean hasRealSave;
    /**
     * Set only through setChartObject and read by hasChartObject; it is independent of hasChart,
     * which comes from scanning cell values.
     */
    private boolean isChartObject;
    protected boolean isRow;
    /**
     * Merged regions of the sheet that fall inside this block, in absolute sheet coordinates;
     * getMergeVector rebuilds it whenever its size differs from the sheet's list.
     */
    private Vector<BasicRange> mergeVector;
    private int[] mutiArray;
    int[] pgdataRowColumn;
    /**
     * Per-row attribute indexes, heights and hidden flags for the used rows, filled together with
     * the column arrays by saveRowColumnData.
     */
    private int[] rowsAttrIndex;
    private int[] rowsHeight;
    private boolean[] rowsHide;
    private boolean shapeInContainer;
    /**
     * Sheet-level attribute index captured by saveRowColumnData; it is the last fallback in the
     * snapshot branch of getCellAttrIndex.
     */
    private int sheetAttrIndex;
    private int sheetViewID;
    /**
     * Top-left cell and size of the copied block, with -1 meaning not initialised; a row of -1
     * together with a set shapeRow marks an object-only copy for isAllObject.
     */
    public int row = -1;
    public int column = -1;
    public int rowCount = -1;
    public int columnCount = -1;
    /**
     * Size of the part of the block that holds data or formatting, never above rowCount and
     * columnCount and at least 1 once getUsedRowColumnCount has run; snapshots and the snapshot
     * text export cover only this area.
     */
    int usedRowsCount = -1;
    int usedColumnsCount = -1;
    /**
     * Any shapeRow other than -1 makes getClipStruct return null.
     */
    int shapeRow = -1;
    int shapeCol = -1;
    public String bookName;
    public int sheetID;
    /**
     * Live source book and sheet; both are transient, so a deserialized copy has neither and the
     * accessors take their null-sheet paths.
     */
    private transient SpreadsheetBook book;
    private transient Worksheet sheet;
    private boolean isFormCopy;
    private boolean multiSheet;
    /**
     * Grid of areas for a multi-area copy. rangesNum is the grid's row count times its first row's
     * length, and multiRange and multiClip hold one entry per area in row-major order.
     */
    private BasicRange[][] ranges;
    private int rangesNum;
    private boolean isMulti;
    public BasicRange[] multiRange;
    protected ClipItem[] multiClip;
    /**
     * These three flags are set by the construction scans: hasComment for an extended cell with
     * extended attributes, hasChart for a chart value, and haveOtherApp for an AttrHelper value.
     */
    private boolean hasComment;
    private boolean hasChart;
    private boolean haveOtherApp;

    /**
     * Leaves every field at its default, with positions and counts at -1 and no book or sheet
     * attached.
     */
    public CopyRange() {
    }

    /**
     * Binds to a book and sheet without bounds, so row, column and the counts stay -1. Both
     * arguments must be non-null, since the book name and sheet id are read first.
     */
    public CopyRange(SpreadsheetBook book, Worksheet sheet) {
        this.bookName = book.getBookName();
        this.sheetID = sheet.getID();
        this.book = book;
        this.sheet = sheet;
        this.isFormCopy = sheet != null ? sheet.isFormSheet() : false;
    }

    /**
     * Delegates to initData with inclusive end coordinates, so (0, 0, 2, 3) gives rowCount 3 and
     * columnCount 4.
     */
    public CopyRange(SpreadsheetBook book, Worksheet sheet, int startRow, int startColumn, int endRow, int endColumn) {
        this.initData(book, sheet, startRow, startColumn, endRow, endColumn, true);
    }

    /**
     * Builds a multi-area copy from a grid of ranges. rowCount sums the row counts down the grid's
     * first column, and columnCount sums the column counts across its first row. For example, a
     * 2×2 grid whose first column holds areas of 3 and 4 rows gives rowCount 7. Unlike initData,
     * the used counts are set equal to the full counts.
     */
    public CopyRange(SpreadsheetBook book, Worksheet sheet, BasicRange[][] ranges, boolean isFormat) {
        this.bookName = book.getBookName();
        this.sheetID = sheet.getID();
        this.book = book;
        this.sheet = sheet;
        this.multiSheet = book.getSelectSheetID().size() > 1;
        this.isFormCopy = sheet != null ? sheet.isFormSheet() : false;
        this.ranges = ranges;
        // The grid must be non-empty and each row as long as the first, because the count and the
        // flat arrays are sized from ranges[0].length.
        this.rangesNum = ranges.length * ranges[0].length;
        this.isMulti = true;
        this.multiRange = new BasicRange[this.rangesNum];
        this.multiClip = new ClipItem[this.rangesNum];
        int rowNum = ranges.length;
        int colNum = ranges[0].length;
        this.row = ranges[0][0].getStartRow();
        this.column = ranges[0][0].getStartColumn();
        this.rowCount = 0;
        this.columnCount = 0;
        for (int i = 0; i < rowNum; ++i) {
            this.rowCount += ranges[i][0].getRowCount();
        }
        for (int i = 0; i < colNum; ++i) {
            this.columnCount += ranges[0][i].getColumnCount();
        }
        this.usedRowsCount = this.rowCount;
        this.usedColumnsCount = this.columnCount;
        if (sheet != null) {
            int num = 0;
            for (int i = 0; i < rowNum; ++i) {
                for (int j = 0; j < colNum; ++j) {
                    BasicRange range = ranges[i][j];
                    int startRow2 = range.getStartRow();
                    int startCol2 = range.getStartColumn();
                    int endRow2 = range.getEndRow();
                    int endCol2 = range.getEndColumn();
                    this.multiRange[num] = new BasicRange(startRow2, startCol2, endRow2, endCol2);
                    // Each area gets its own clip, created before the bounds are clamped, so the
                    // clip covers the whole area while the scan below covers only cells holding
                    // data.
                    this.multiClip[num++] = CopyHelper2.createClip(book, sheet, startRow2, startCol2, range.getRowCount(), range.getColumnCount(), isFormat);
                    // Clamp the end to the sheet's last row and column with cell data, so empty
                    // space beyond them is not scanned.
                    if (sheet.getMaxCellDataRow() < endRow2) {
                        endRow2 = sheet.getMaxCellDataRow();
                    }
                    if (sheet.getMaxCellDataColumn() < endCol2) {
                        endCol2 = sheet.getMaxCellDataColumn();
                    }
                    // The scan runs backwards over the clamped area. A chart value skips the
                    // AttrHelper test for that cell, so one cell sets at most one of hasChart and
                    // haveOtherApp, while hasComment is tested independently.
                    for (int k = endRow2; k >= startRow2; --k) {
                        for (int l = endCol2; l >= startCol2; --l) {
                            CellModel cell = sheet.getCell(k, l);
                            if (cell == null) continue;
                            if (cell instanceof ExtendedCell && ExtendCellUtil.hasExtAttrAt(sheet, k, l)) {
                                this.hasComment = true;
                            }
                            if (cell.getCellValue() instanceof ApplicationChart) {
                                this.hasChart = true;
                                continue;
                            }
                            if (!(cell.getCellValue() instanceof AttrHelper)) continue;
                            this.haveOtherApp = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the cell at offset (r, c) from the block's top-left in the given sheet and returns
     * null when the sheet is null. A non-shareable ExtendedCell is cloned into the sheet's aux
     * sheet, so the caller gets a copy. An AttrHelper value in that clone is replaced by its form
     * converted for the sheet's parent.
     */
    private CellModel getCell1(Worksheet sheet, int r, int c) {
        CellModel cell = sheet == null ? null : sheet.getCell(this.row + r, this.column + c);
        if (cell instanceof ExtendedCell && !CellFactory.isShareable(cell)) {
            CellModel other;
            DoorsSheet da2 = sheet.getAuxSheet();
            cell = other = (CellModel)cell.clone(da2, -1, da2, -1, 0, false);
            if (other != null && cell.getCellValue() instanceof AttrHelper) {
                cell = cell.setCellValue(((AttrHelper)cell.getCellValue()).convert(sheet.getParent()));
            }
        }
        return cell;
    }

    /**
     * With withDefault, the index falls back from cell to row, then to column, then to the sheet's
     * own index, so a plain cell in a formatted row gets the row's index. Without withDefault, the
     * displayed attribute is looked up in the book's library set. The result is -1 when the sheet
     * is null.
     */
    private int getCellAttrIndex1(Worksheet sheet, int r, int c, boolean withDefault) {
        int aid = -1;
        if (sheet != null) {
            if (withDefault) {
                aid = sheet.getAttrIndex(this.row + r, this.column + c);
                if (aid == -1) {
                    aid = sheet.getRowAttrIndex(this.row + r);
                }
                if (aid == -1) {
                    aid = sheet.getColAttrIndex(this.column + c);
                }
                aid = aid == -1 ? sheet.getAttrIndex() : aid;
            } else {
                DCellAttr dca = sheet.getViewAttribute(this.row + r, this.column + c);
                aid = sheet.getBook().getLibSet().getAttrIndex(dca);
            }
        }
        return aid;
    }

    /**
     * Derives the used area from the sheet's max data row and column relative to the block's
     * start, clamped to the range from 1 to the count. For example, row 2, rowCount 5 and max data
     * row 10 give 8, which is clamped to 5; a max data row of 2 gives 0, which is raised to 1.
     * Without a sheet the full counts are used.
     */
    private void getUsedRowColumnCount() {
        int tcol;
        this.usedRowsCount = this.sheet == null ? this.rowCount : this.sheet.getMaxDataRow() - this.row;
        this.usedColumnsCount = tcol = this.sheet == null ? this.columnCount : this.sheet.getMaxDataColumn() - this.column;
        if (this.usedRowsCount > this.rowCount) {
            this.usedRowsCount = this.rowCount;
        }
        if (tcol > this.columnCount) {
            tcol = this.columnCount;
            this.usedColumnsCount = this.columnCount;
        }
        if (this.usedRowsCount < 1) {
            this.usedRowsCount = 1;
        }
        this.usedColumnsCount = tcol < 1 ? 1 : tcol;
        // If any used row has a row attribute index other than -1, the used width becomes the full
        // columnCount. This pass is skipped when columnCount is 16384.
        if (this.sheet != null && this.columnCount != 16384) {
            for (int i = this.usedRowsCount - 1; i >= 0; --i) {
                if (this.sheet.getRowAttrIndex(this.row + i) == -1) continue;
                this.usedColumnsCount = this.columnCount;
            }
        }
        // Likewise, any used column with its own attribute index widens usedRowsCount to rowCount,
        // unless rowCount is 65536. This pass runs after the row pass, so it scans the possibly
        // widened column count.
        if (this.sheet != null && this.rowCount != 65536) {
            for (int i = this.usedColumnsCount - 1; i >= 0; --i) {
                if (this.sheet.getColAttrIndex(this.column + i) == -1) continue;
                this.usedRowsCount = this.rowCount;
            }
        }
    }

    private void initSaveData() {
        if (this.sheet != null && this.sheet.getParent() != null && this.usedRowsCount > 0 && this.usedColumnsCount > 0) {
            this.saveRowColumnData(null);
            DoorsSheet da2 = this.sheet.getAuxSheet();
            this.cellsData = new CellModel[this.usedRowsCount][this.usedColumnsCount];
            for (int i = 0; i < this.usedRowsCount; ++i) {
                for (int j = 0; j < this.usedColumnsCount; ++j) {
                    CellModel cell = this.sheet.getCell(this.row + i, this.column + j);
                    this.cellsData[i][j] = cell instanceof ExtendedCell && !CellFactory.isShareable(cell) ? (CellModel)cell.clone(da2, -1, da2, -1, 0, false) : cell;
                    if (this.cellsData[i][j] == null || !(this.cellsData[i][j].getCellValue() instanceof AttrHelper)) continue;
                    this.cellsData[i][j] = this.cellsData[i][j].setCellValue(((AttrHelper)this.cellsData[i][j].getCellValue()).convert(this.sheet.getParent()));
                }
            }
        }
    }

    /**
     * Records the attribute index, height or width, and hidden flag of each used row and column,
     * plus the sheet's own index, so the accessors can answer after the source changes. With a
     * target workbook, each attribute is also copied into the target's shared library and applied
     * to the target sheet with the same sheetID, which must exist there. The method does nothing
     * without a sheet or a parent.
     */
    private void saveRowColumnData(DoorsWorkbook db2) {
        if (this.sheet != null && this.sheet.getParent() != null) {
            this.rowsAttrIndex = new int[this.usedRowsCount];
            this.colsAttrIndex = new int[this.usedColumnsCount];
            this.sheetAttrIndex = this.sheet.getAttrIndex();
            Worksheet mSheet = null;
            SpreadsheetBook mBook = null;
            if (db2 != null) {
                mBook = db2.getDocumentInfo();
                mSheet = mBook.getSheet(this.sheetID);
                // The target sheet receives the index returned by copyAttr from this book's
                // library into the target's, while the arrays here keep the source sheet's own
                // indexes.
                mSheet.setAttrIndex(SharedAttrLib.copyAttr(this.book.getSharedAttrLib(), mBook.getSharedAttrLib(), 268435484, this.sheetAttrIndex, 0));
            }
            this.rowsHeight = new int[this.usedRowsCount];
            this.colsWidth = new int[this.usedColumnsCount];
            this.rowsHide = new boolean[this.usedRowsCount];
            this.colsHide = new boolean[this.usedColumnsCount];
            for (int i = 0; i < this.usedRowsCount; ++i) {
                this.rowsAttrIndex[i] = this.sheet.getRowAttrIndex(this.row + i);
                if (db2 != null) {
                    mSheet.setRowAttrIndex(this.row + i, SharedAttrLib.copyAttr(this.book.getSharedAttrLib(), mBook.getSharedAttrLib(), 268435484, this.rowsAttrIndex[i], 0), 0);
                }
                this.rowsHeight[i] = this.sheet.getRowHeight(this.row + i);
                this.rowsHide[i] = this.sheet.isRowHide(this.row + i);
            }
            for (int j = 0; j < this.usedColumnsCount; ++j) {
                this.colsAttrIndex[j] = this.sheet.getColAttrIndex(this.column + j);
                if (db2 != null) {
                    mSheet.setColAttrIndex(this.column + j, SharedAttrLib.copyAttr(this.book.getSharedAttrLib(), mBook.getSharedAttrLib(), 268435484, this.colsAttrIndex[j], 0), 0);
                }
                this.colsWidth[j] = this.sheet.getColumnWidth(this.column + j);
                this.colsHide[j] = this.sheet.isColumnHide(this.column + j);
            }
        }
    }

    /**
     * Builds, for each row offset of the clip, the list of column offsets where a cell begins. A
     * merged region contributes only its first column, and the columns it spans are skipped.
     */
    private ArrayList<ArrayList> scanClipSS(ClipItem cpClipItem) {
        ArrayList<ArrayList> pgclipStruct = new ArrayList<ArrayList>();
        CopyRange copyRange = (CopyRange)cpClipItem.getAssistant();
        int usedRows = 0;
        int usedCols = 0;
        // For a multi-area copy the extent runs from the first area's start to the last area's
        // end, with the width capped at 63 columns.
        if (copyRange.isMulti()) {
            BasicRange[] multiRanges = copyRange.getMultiRange();
            BasicRange start = multiRanges[0];
            usedRows = start.getStartRow();
            usedCols = start.getStartColumn();
            BasicRange ending = multiRanges[multiRanges.length - 1];
            int endRow = ending.getEndRow();
            int endColumn = ending.getEndColumn();
            usedRows = endRow - usedRows + 1;
            usedCols = Math.min(63, endColumn - usedCols + 1);
        } else {
            usedRows = copyRange.getUsedRowsCount();
            usedCols = Math.min(63, copyRange.getUsedColumnsCount());
            // Small copies use their full size; otherwise at least 10 rows and columns are
            // scanned. For example, rowCount 40 with 4 used rows gives 10, and columnCount 100
            // with 80 used columns gives min(63, 80) = 63.
            usedRows = copyRange.getRowsCount() < 10 ? copyRange.getRowsCount() : Math.max(10, usedRows);
            usedCols = copyRange.getColumnsCount() < 10 ? copyRange.getColumnsCount() : Math.max(10, usedCols);
        }
        Vector<BasicRange> mergeVector = copyRange.getMerge();
        int mergeNum = mergeVector != null ? mergeVector.size() : 0;
        // Turns the counts into inclusive last offsets for the <= loops below.
        usedRows = 0 + usedRows - 1;
        usedCols = 0 + usedCols - 1;
        DoorsWorkbook db2 = cpClipItem.getDataBinder();
        for (int i = 0; i <= usedRows; ++i) {
            ArrayList<Integer> pgCols = new ArrayList<Integer>();
            pgclipStruct.add(pgCols);
            int j = 0;
            while (j <= usedCols) {
                // An empty cell still gets its own entry.
                if (copyRange.getCell(db2, i, j) == null) {
                    pgCols.add(j);
                } else {
                    boolean set = false;
                    DCellAttr dca = copyRange.getCellAttr(db2, i, j);
                    // For a merged cell the offset is recorded once and j jumps to the merge's
                    // last column. A merge over columns 2 to 4 found at j = 2 sets j to 4, and the
                    // ++j below moves on to 5. mergeVector comes from getMerge and so uses
                    // offsets, the same as i and j.
                    if (dca != null && dca.isMerge) {
                        for (int m = 0; m < mergeNum; ++m) {
                            BasicRange range = mergeVector.get(m);
                            if (!range.contains(i, j)) continue;
                            pgCols.add(j);
                            set = true;
                            j = range.getEndColumn() - range.getStartColumn() + j;
                            break;
                        }
                        if (set) {
                            set = false;
                            ++j;
                            continue;
                        }
                    }
                    pgCols.add(j);
                }
                ++j;
            }
        }
        return pgclipStruct;
    }

    /**
     * Acts only when a binder is supplied and the item came from the system; the item is then
     * prepared by SheetRangeCopier.
     */
    private void setBinder(DoorsWorkbook db2, ClipItem it) {
        if (db2 == null) {
            return;
        }
        if (it.isFromSystem()) {
            SheetRangeCopier.prepareClipItem(it);
        }
    }

    /**
     * Builds the undoable cut edit through ECut, passing null as its second argument and the flags
     * unchanged.
     */
    public UndoEdit2 cut(ClipItem cpClipItem, byte cpFlags) {
        return ECut.buildCutEdit(cpClipItem, null, this, cpFlags);
    }

    /**
     * Checks whether this block may be cut and pasted onto range. Each bit of method turns on one
     * check, tried in order: 1 for merge conflicts, 2 for array formulas, 0x10 for protection and
     * 0x20 for embedded application values. The first failing check returns its code, and
     * "CORRECT" means every enabled check passed.
     */
    public String cutpastable(CopyRange range, byte method) {
        int j;
        // These rectangles hold the row in x, the column in y, the row count in width and the
        // column count in height; the loops below read them back the same way.
        Rectangle self = new Rectangle(this.row, this.column, this.rowCount, this.columnCount);
        Rectangle to = new Rectangle(range.row, range.column, range.rowCount, range.columnCount);
        // When the difference yields no rectangles, the source rectangle alone is checked.
        Rectangle[] ds = SwingUtilities.computeDifference(self, to);
        if (ds.length == 0) {
            ds = new Rectangle[]{self};
        }
        if ((method & 1) > 0 && CopyHelper.hasMergeConflict(this.sheet, this.row, this.column, this.rowCount, this.columnCount)) {
            return "w10008";
        }
        // Array-target records are cleared first. On failure the book's modified flag is set to
        // false before returning, and it is set to true once every rectangle passes; rectangle
        // ends are inclusive, as in x + width - 1.
        if ((method & 2) > 0) {
            MultiCalculationSupport.clearRecords(this.book);
            for (j = 0; j < ds.length; ++j) {
                if (!MultiCalculationSupport.checkArrayTarget(this.bookName, this.sheetID, ds[j].x, ds[j].y, ds[j].x + ds[j].width - 1, ds[j].y + ds[j].height - 1)) {
                    MultiCalculationSupport.setModified(this.book, false);
                    return "w10013";
                }
                if (MultiCalculationSupport.checkArrayTarget(this.bookName, this.sheetID, ds[j].x, ds[j].y, ds[j].x + ds[j].width - 1, ds[j].y + ds[j].height - 1)) continue;
                MultiCalculationSupport.setModified(this.book, false);
                return "w10203";
            }
            MultiCalculationSupport.setModified(this.book, true);
        }
        boolean skipProtect = false;
        // On a protected sheet, protection checks are skipped when option bits 0x20 and 0x100 are
        // both set and the block spans rows 0 to 65535. They are also skipped when bits 0x40 and
        // 0x200 are both set and it spans columns 0 to 16383.
        if (this.sheet.isProtected()) {
            int mrow = this.row + this.rowCount - 1;
            int mcol = this.column + this.columnCount - 1;
            int val = this.sheet.getProtectOption();
            if ((val & 0x20) != 0 && (val & 0x100) != 0 && this.row == 0 && mrow == 65535) {
                skipProtect = true;
            }
            if ((val & 0x40) != 0 && (val & 0x200) != 0 && this.column == 0 && mcol == 16383) {
                skipProtect = true;
            }
        }
        // If the checks are not skipped, protection on either the source block or the destination
        // block stops the operation.
        if (!skipProtect && (method & 0x10) > 0 && (this.book.isProtected(this.sheet, this.row, this.column, this.rowCount, this.columnCount) || this.book.isProtected(this.sheet, range.row, range.column, range.rowCount, range.columnCount))) {
            return "w11392";
        }
        // Scans every cell of each difference rectangle, backwards from the far corner, and fails
        // on the first AttrHelper value; the scan runs only if the construction scan found such a
        // value.
        if ((method & 0x20) > 0 && this.haveOtherApp) {
            for (j = 0; j < ds.length; ++j) {
                int x = ds[j].x;
                int y = ds[j].y;
                for (int i = ds[j].width - 1; i >= 0; --i) {
                    for (int k = ds[j].height - 1; k >= 0; --k) {
                        if (!(this.sheet.getCellValue(x + i, y + k) instanceof AttrHelper)) continue;
                        return "w10505";
                    }
                }
            }
        }
        return "CORRECT";
    }

    @Override
    public boolean equalsSelect(BasicRange basicRange, boolean all) {
        if (!all && basicRange.getRowCount() == 1 && basicRange.getColumnCount() == 1) {
            return this.row == basicRange.getStartRow() && this.column == basicRange.getStartColumn();
        }
        return this.row == basicRange.getStartRow() && this.column == basicRange.getStartColumn() && this.rowCount == basicRange.getRowCount() && this.columnCount == basicRange.getColumnCount();
    }

    @Override
    public SpreadsheetBook getBook() {
        return this.book;
    }

    @Override
    public String getBookName() {
        return this.bookName;
    }

    @Override
    public CellModel getCell(DoorsWorkbook db2, int r, int c) {
        if (db2 != null) {
            DoorsSheet da2 = db2.getSheetByID(this.sheetID);
            return this.getCell1((Worksheet)da2, r, c);
        }
        if (this.cellsData != null) {
            if (r >= this.cellsData.length || c >= this.cellsData[0].length) {
                return null;
            }
            return this.cellsData[r][c];
        }
        return this.getCell1(this.sheet, r, c);
    }

    @Override
    public DCellAttr getCellAttr(DoorsWorkbook db2, int row, int column) {
        DCellAttr dca = null;
        if (db2 != null) {
            Worksheet mSheet = (Worksheet)db2.getSheetByID(this.sheetID);
            if (mSheet != null && mSheet.getBook() != null && mSheet.getBook().getLibSet() != null) {
                SpreadsheetBook mBook = mSheet.getBook();
                int aid = this.getCellAttrIndex(db2, row, column);
                return mBook.getLibSet().getCellAttrByIndex(aid);
            }
        }
        if (this.sheet != null && this.sheet.getBook() != null && this.sheet.getBook().getLibSet() != null) {
            dca = this.sheet.getBook().getLibSet().getCellAttrByIndex(this.getCellAttrIndex(null, row, column));
        }
        return dca;
    }

    @Override
    public int getCellAttrIndex(DoorsWorkbook db2, int r, int c) {
        return this.getCellAttrIndex(db2, r, c, true);
    }

    @Override
    public int getCellAttrIndex(DoorsWorkbook db2, int r, int c, boolean withDefault) {
        int aid = -1;
        if (db2 != null) {
            DoorsSheet da2 = db2.getSheetByID(this.sheetID);
            return this.getCellAttrIndex1((Worksheet)da2, r, c, withDefault);
        }
        if (this.cellsData != null) {
            if (r >= this.cellsData.length || c >= this.cellsData[0].length) {
                return -1;
            }
            aid = this.cellsData[r][c] == null ? -1 : this.cellsData[r][c].getAttrIndex();
            // For example, a snapshot cell with index -1 in a row whose saved index is 7 resolves
            // to 7 without looking at the column.
            if ((aid = aid == -1 ? (this.rowsAttrIndex == null ? -1 : this.rowsAttrIndex[r]) : aid) == -1) {
                aid = this.colsAttrIndex == null ? -1 : this.colsAttrIndex[c];
            }
            if (aid == -1) {
                aid = this.sheetAttrIndex;
            }
        } else {
            aid = this.getCellAttrIndex1(this.sheet, r, c, withDefault);
        }
        return aid == -1 || this.sheet == null ? -1 : aid;
    }

    @Override
    public ArrayList<ArrayList> getClipStruct(ClipItem cpClipItem) {
        if (this.clipStruct == null) {
            if (this.shapeRow != -1) {
                return null;
            }
            if ((this.sheet == null || ((Sheet)this.sheet).getSheetData() == null) && this.cellsData == null) {
                return null;
            }
            this.clipStruct = this.scanClipSS(cpClipItem);
        }
        return this.clipStruct;
    }

    @Override
    public int getColWidth(int i) {
        if (this.colsWidth != null) {
            if (i >= this.colsWidth.length) {
                return 0;
            }
            return this.colsWidth[i];
        }
        return this.sheet == null ? 0 : this.sheet.getColumnWidth(this.column + i);
    }

    protected int[] getColsAttrIndex() {
        return this.colsAttrIndex;
    }

    @Override
    public int getColumn() {
        return this.column;
    }

    @Override
    public int getColumnsCount() {
        return this.columnCount;
    }

    @Override
    public DoorsWorkbook getCommentBinder() {
        if (this.commentBinder == null) {
            this.commentBinder = DoorsRegistry.createBinder();
        }
        return this.commentBinder;
    }

    @Override
    public ContentHolder[] getCommentNodes() {
        return this.commentNodes;
    }

    @Override
    public Object getContent(int type, Object ... args) {
        switch (type) {
            case 0: {
                return this.getRow();
            }
            case 1: {
                return this.getColumn();
            }
            case 2: {
                return this.getRowsCount();
            }
            case 3: {
                return this.getColumnsCount();
            }
            case 4: {
                return this.getClipStruct((ClipItem)args[0]);
            }
            case 6: {
                return this.getBook();
            }
            case 7: {
                return this.getCell(null, (Integer)args[0], (Integer)args[1]);
            }
            case 9: {
                return this.getCellAttrIndex(null, (Integer)args[0], (Integer)args[1]);
            }
            case 16: {
                return this.getUsedRowsCount();
            }
            case 17: {
                return this.getUsedColumnsCount();
            }
            case 10: {
                return this.getSheetAttrIndex();
            }
            case 11: {
                return this.getSheet();
            }
            case 12: {
                return this.getMerge();
            }
            case 13: {
                return this.getRowHight((Integer)args[0]);
            }
            case 14: {
                return this.getColWidth((Integer)args[0]);
            }
            case 15: {
                return this.getMultiRange();
            }
            case 28: {
                return this.getTextForSystem((ClipItem)args[0]);
            }
        }
        return null;
    }

    @Override
    public Vector<BasicRange> getMerge() {
        this.getMergeVector();
        if (this.mergeVector.size() > 0) {
            Vector<BasicRange> v = new Vector<BasicRange>();
            for (int i = this.mergeVector.size() - 1; i >= 0; --i) {
                BasicRange range = this.mergeVector.get(i);
                int rstartRow = range.getStartRow() - this.row;
                int rstartCol = range.getStartColumn() - this.column;
                int rendRow = range.getEndRow() - this.row;
                int rendCol = range.getEndColumn() - this.column;
                v.add(new BasicRange(rstartRow, rstartCol, rendRow, rendCol));
            }
            return v;
        }
        return this.mergeVector;
    }

    public Vector<BasicRange> getMergeVector() {
        // Rebuilds the absolute merge cache when it does not exist, when the sheet has no merge
        // list, or when the counts differ; a list of the same size keeps the old cache.
        Vector<BasicRange> v = null;
        if (this.sheet != null) {
            v = this.sheet.getMergeVector();
        }
        if (this.mergeVector == null || v == null || this.mergeVector.size() != v.size()) {
            int mergeN = v != null ? v.size() : 0;
            this.mergeVector = new Vector<BasicRange>();
            int mlast = this.row + this.rowCount - 1;
            int nlast = this.column + this.columnCount - 1;
            for (int i = 0; i < mergeN; ++i) {
                BasicRange range = v.elementAt(i);
                int startRow = range.getStartRow();
                int startCol = range.getStartColumn();
                int endRow = range.getEndRow();
                int endCol = range.getEndColumn();
                // A merge is kept only if it starts inside the block and ends at or before the
                // block's last column. A merge running below the last row is still kept if it
                // starts above that row and the block ends before column 16383. For example, for
                // block rows 0 to 9, a merge over rows 5 to 12 stays, while one over rows 9 to 12
                // is dropped.
                if (startRow < this.row || startCol < this.column || endCol > nlast || endRow > mlast && (mlast <= startRow || nlast >= 16383)) continue;
                this.mergeVector.add((BasicRange)range.clone());
            }
        }
        return this.mergeVector;
    }

    @Override
    public BasicRange[] getMultiRange() {
        return this.multiRange;
    }

    @Override
    public int getMutiN() {
        return this.rangesNum;
    }

    protected BasicRange[][] getRanges() {
        return this.ranges;
    }

    @Override
    public int getRow() {
        return this.row;
    }

    @Override
    public int getRowHight(int i) {
        if (this.rowsHeight != null) {
            if (i >= this.rowsHeight.length) {
                return 0;
            }
            return this.rowsHeight[i];
        }
        return this.sheet == null ? 0 : this.sheet.getRowHeight(this.row + i);
    }

    protected int[] getRowsAttrIndex() {
        return this.rowsAttrIndex;
    }

    @Override
    public int getRowsCount() {
        return this.rowCount;
    }

    @Override
    public BasicRange getSelect() {
        return new BasicRange(this.row, this.column, this.row + this.rowCount - 1, this.column + this.columnCount - 1);
    }

    public int getShapeCol() {
        return this.shapeCol;
    }

    public int getShapeRow() {
        return this.shapeRow;
    }

    @Override
    public Worksheet getSheet() {
        return this.sheet;
    }

    @Override
    public int getSheetAttrIndex() {
        return this.sheetAttrIndex;
    }

    @Override
    public int getSheetID() {
        return this.sheetID;
    }

    @Override
    public int getSheetViewID() {
        return this.sheetViewID;
    }

    /**
     * Renders the item's assistant copy as plain text, with tabs between cells and newlines
     * between rows. The text comes from one of three sources: the snapshot, the live multi-area
     * ranges, or the item's root entries. Any exception yields null, as do a missing assistant, an
     * assistant that is not a CopyRange, and an empty used area.
     */
    public String getTextForSystem(ClipItem item) {
        Worksheet mSheet;
        SpreadsheetBook mBook;
        boolean ret;
        try {
            int[][][] arrRoots;
            int[] head1;
            int endColumn;
            int startColumn;
            int endRow;
            int startRow;
            BasicRange[] ranges;
            if (item.getAssistant() == null) {
                return null;
            }
            CopyRange copyRange = null;
            if (item.getAssistant() instanceof CopyRange) {
                copyRange = (CopyRange)item.getAssistant();
            } else {
                return null;
            }
            int usedRows = copyRange.usedRowsCount;
            int usedCols = copyRange.usedColumnsCount;
            if (usedRows <= 0 || usedCols <= 0) {
                return null;
            }
            StringBuffer buffer = new StringBuffer();
            Worksheet mSheet2 = copyRange.getSheet();
            mBook = copyRange.getBook();
            // A book without a parent, read from an item whose source type is not -1, is served
            // from the item's data binder instead; a missing binder yields an empty string rather
            // than null.
            if (mBook.getParent() == null && item.getSourceObjectType() != -1) {
                if (item.getDataBinder() == null) {
                    return "";
                }
                mBook = item.getDataBinder().getDocumentInfo();
                if (mBook == null) {
                    return null;
                }
                mSheet = mBook.getSheet(copyRange.getSheetID());
            } else {
                mSheet = mSheet2;
            }
            // In the snapshot branch only the used area is rendered, and the display-formulas and
            // display-zero arguments of cellToText are passed as false.
            if (copyRange.isDataSaved()) {
                usedRows = copyRange.getUsedRowsCount();
                usedCols = copyRange.getUsedColumnsCount();
                int startRow3 = copyRange.getRow();
                int startCol3 = copyRange.getColumn();
                for (int i2 = 0; i2 < usedRows; ++i2) {
                    for (int j2 = 0; j2 < usedCols; ++j2) {
                        CellModel cell = copyRange.getCell(item.getDataBinder(), i2, j2);
                        if (cell == null || cell.getCellValue() == null) {
                            // An empty cell still emits its separator, except after the last
                            // column, so later columns keep their positions.
                            if (j2 == usedCols - 1) continue;
                            buffer.append('\t');
                            continue;
                        }
                        Object elem = cell.getCellValue();
                        // Booleans are upper-cased, so true becomes TRUE; strings are copied
                        // unchanged.
                        if (elem instanceof Boolean) {
                            buffer.append(elem.toString().toUpperCase());
                        } else if (elem instanceof String) {
                            buffer.append(elem);
                        } else {
                            StringBuffer txtBuf = CopyHelper.cellToText(elem, false, startRow3 + i2, startCol3 + j2, mSheet, mBook, false, false);
                            // Line feeds inside a cell's text become carriage returns, so they are
                            // not read as the row separator.
                            for (int k = txtBuf.length() - 1; k >= 0; --k) {
                                if (txtBuf.charAt(k) != '\n') continue;
                                txtBuf.setCharAt(k, '\r');
                            }
                            buffer.append(txtBuf);
                        }
                        if (j2 == usedCols - 1) continue;
                        buffer.append('\t');
                    }
                    if (i2 == usedRows - 1) continue;
                    buffer.append('\n');
                }
                return buffer.toString();
            }
            if (mBook.getSheetVector() == null) {
                return null;
            }
            // ret is true only when getDisplayZero returns 1, and test follows the sheet's
            // display-formulas setting; both are passed to cellToText below.
            ret = mBook != null && mBook.getDisplayZero() == 1;
            boolean test = mSheet == null ? false : mSheet.getDisplayFormulas();
            if (copyRange.isMulti()) {
                ranges = copyRange.getMultiRange();
                // In the multi-area branch, each area is clamped to the sheet's max data row and
                // column minus one.
                int maxRow = mSheet.getMaxDataRow() - 1;
                int maxColumn = mSheet.getMaxDataColumn() - 1;
                int count = ranges.length;
                for (int i = 0; i < count; ++i) {
                    BasicRange rect = ranges[i];
                    startRow = rect.getStartRow();
                    startColumn = rect.getStartColumn();
                    endRow = rect.getEndRow();
                    endColumn = rect.getEndColumn();
                    if (endRow > maxRow) {
                        endRow = maxRow;
                    }
                    if (endColumn > maxColumn) {
                        endColumn = maxColumn;
                    }
                    for (int r = startRow; r <= endRow; ++r) {
                        for (int j = startColumn; j <= endColumn; ++j) {
                            CellModel cell = (CellModel)mSheet.getDoorsUnit(r, j);
                            if (cell == null || cell.getCellValue() == null) {
                                if (j == endColumn) continue;
                                buffer.append('\t');
                                continue;
                            }
                            Object elem = cell.getCellValue();
                            if (elem instanceof Boolean) {
                                buffer.append(elem.toString().toUpperCase());
                            } else if (elem instanceof String) {
                                buffer.append(elem);
                            } else {
                                StringBuffer txtBuf = CopyHelper.cellToText(elem, test, r, j, mSheet, mBook, ret, mBook.isCellLockOrHidden(mSheet, r, j, 1, 1) == 2);
                                for (int k = txtBuf.length() - 1; k >= 0; --k) {
                                    if (txtBuf.charAt(k) != '\n') continue;
                                    txtBuf.setCharAt(k, '\r');
                                }
                                buffer.append(txtBuf);
                            }
                            if (j == endColumn) continue;
                            buffer.append('\t');
                        }
                        // Rows of consecutive areas are joined by newlines too; only the last row
                        // of the last area ends without one.
                        if (i == count - 1 && r == endRow) continue;
                        buffer.append('\n');
                    }
                }
                return new String(buffer);
            }
            // In the roots branch, the bounds start at getCopyMinRowCol when it is available and
            // end at the sheet's max row and column minus one, or at 65535 and 16383 without a
            // sheet.
            startRow = 0;
            startColumn = 0;
            int[] head = mSheet == null ? null : mSheet.getCopyMinRowCol();
            if (head != null) {
                startRow = head[0];
                startColumn = head[1];
            }
            endRow = mSheet == null ? 65535 : mSheet.getMaxRow(0, 16383) - 1;
            endColumn = mSheet == null ? 16383 : mSheet.getMaxColumn(0, 65535) - 1;
            int len = (arrRoots = item.getRoots()).length;
            for (int m = 0; m < len; ++m) {
                int num;
                int[][] elements = arrRoots[m];
                int len2 = elements.length;
                for (int j = 0; j < len2; ++j) {
                    head1 = elements[j];
                    // Only entries whose element 1 equals 983040 are used, and only when the
                    // item's source type is not -1. Elements 3 to 6 narrow the start and end
                    // bounds, and element 2 selects the binder sheet. The bounds are not reset
                    // between entries, so each entry is intersected with all earlier ones.
                    if (head1[1] != 983040 || item.getSourceObjectType() == -1) continue;
                    startRow = Math.max(startRow, head1[3]);
                    startColumn = Math.max(startColumn, head1[4]);
                    endRow = Math.min(endRow, head1[5]);
                    endColumn = Math.min(endColumn, head1[6]);
                    DoorsSheet sheet = item.getDataBinder().getDoorsSheet(head1[2]);
                    for (int r = startRow; r <= endRow; ++r) {
                        for (num = startColumn; num <= endColumn; ++num) {
                            CellModel cell = (CellModel)sheet.getDoorsUnit(r, num);
                            if (cell != null && cell.getCellValue() != null) {
                                // a hidden cell with a value is left out together with its separator
                                if (!item.getShow() && (((Worksheet)sheet).isRowHide(r) || ((Worksheet)sheet).isColumnHide(num))) continue;
                                Object elem = cell.getCellValue();
                                if (elem instanceof Boolean) {
                                    buffer.append(elem.toString().toUpperCase());
                                } else if (elem instanceof String) {
                                    buffer.append(elem);
                                } else {
                                    StringBuffer txtBuf = CopyHelper.cellToText(elem, test, r, num, mSheet, mBook, ret, mBook.isCellLockOrHidden(mSheet, r, num, 1, 1) == 2);
                                    for (int k = txtBuf.length() - 1; k >= 0; --k) {
                                        if (txtBuf.charAt(k) != '\n') continue;
                                        txtBuf.setCharAt(k, '\r');
                                    }
                                    buffer.append(txtBuf);
                                }
                            }
                            // Separators are decided by the entry's own end column and end row,
                            // not by the narrowed bounds.
                            if (num == head1[6]) continue;
                            buffer.append('\t');
                        }
                        if (r == head1[5]) continue;
                        buffer.append('\n');
                    }
                }
            }
            return buffer.toString();
        }
        catch (Exception e) {
            return null;
        }
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getUsedColumnsCount() {
        return this.usedColumnsCount;
    }

    @Override
    public int getUsedRowsCount() {
        return this.usedRowsCount;
    }

    @Override
    public boolean hasChart() {
        return this.hasChart;
    }

    public boolean hasChartObject() {
        return this.isChartObject;
    }

    @Override
    public boolean hasComment() {
        return this.hasComment;
    }

    @Override
    public boolean hasMergeCell() {
        // Refreshes the merge cache first, so the answer follows the sheet's current merges.
        this.getMergeVector();
        return this.mergeVector != null && this.mergeVector.size() > 0;
    }

    /**
     * Sets the block from inclusive bounds, computes the used area, and stores a single-entry
     * multiRange. A null book leaves bookName untouched, and a null sheet leaves sheetID unchanged
     * and skips the scan.
     */
    protected void initData(SpreadsheetBook book, Worksheet sheet, int row, int column, int endRow, int endColumn, boolean withData) {
        this.book = book;
        this.sheet = sheet;
        this.row = row;
        this.column = column;
        this.rowCount = endRow - row + 1;
        this.columnCount = endColumn - column + 1;
        this.multiSheet = book != null && book.getSelectSheetID().size() > 1;
        this.isFormCopy = sheet != null ? sheet.isFormSheet() : false;
        this.getUsedRowColumnCount();
        if (book != null) {
            this.bookName = book.getBookName();
        }
        if (sheet != null) {
            this.sheetID = sheet.getID();
        }
        this.multiRange = new BasicRange[]{new BasicRange(row, column, endRow, endColumn)};
        if (sheet != null) {
            // The scan covers only the used area computed above. A chart value skips the
            // AttrHelper test for that cell, as in the multi-area constructor.
            PositionIterator<CellModel> it = sheet.iterator(this.row, this.column, this.row + this.usedRowsCount - 1, this.column + this.usedColumnsCount - 1);
            while (it.hasNext()) {
                CellModel cell = it.next();
                if (cell instanceof ExtendedCell && ExtendCellUtil.hasExtAttrAt(sheet, it.getRow(), it.getCol())) {
                    this.hasComment = true;
                }
                if (cell.getCellValue() instanceof ApplicationChart) {
                    this.hasChart = true;
                    continue;
                }
                if (!(cell.getCellValue() instanceof AttrHelper)) continue;
                this.haveOtherApp = true;
            }
        }
    }

    public void initData(ClipItem clipItem) {
    }

    @Override
    public boolean isAllObject() {
        // True only when a shape row is set and the block has no start row.
        return this.shapeRow != -1 && this.row == -1;
    }

    @Override
    public boolean isAsOneCell() {
        // True for a single cell, or for a block that exactly matches one merged region.
        return this.isOneMergeCell() || this.rowCount == 1 && this.columnCount == 1;
    }

    public boolean isChartCell() {
        // True for a single cell flagged as holding a chart; a merged block is never counted.
        return this.hasChart && this.rowCount == 1 && this.columnCount == 1;
    }

    @Override
    public boolean isColHide(int i) {
        if (this.colsHide != null) {
            if (i >= this.colsHide.length) {
                return false;
            }
            return this.colsHide[i];
        }
        return this.sheet == null ? false : this.sheet.isColumnHide(this.column + i);
    }

    @Override
    public boolean isDataSaved() {
        return this.cellsData != null;
    }

    @Override
    public boolean isFormCopy() {
        return this.isFormCopy;
    }

    public boolean isInter(CopyRange copyRange) {
        // Tests overlap on inclusive bounds within the same book and sheet: rows 0–4 and 4–8
        // intersect at row 4, while rows 0–4 and 5–8 do not. An argument with a null bookName
        // never intersects.
        return copyRange.bookName != null && copyRange.bookName.equals(this.bookName) && copyRange.sheetID == this.sheetID && this.row + this.rowCount - 1 >= copyRange.row && copyRange.row + copyRange.rowCount - 1 >= this.row && this.column + this.columnCount - 1 >= copyRange.column && copyRange.column + copyRange.columnCount - 1 >= this.column;
    }

    @Override
    public boolean isMulti() {
        return this.isMulti;
    }

    protected boolean isMultiSheet() {
        return this.multiSheet;
    }

    @Override
    public boolean isOneCellAndObj() {
        boolean yes = this.isAsOneCell();
        if (yes && this.sheet != null) {
            Object value = this.sheet.getCellValue(this.row, this.column);
            if (value instanceof SheetFormula) {
                value = ((SheetFormula)value).getValue();
            }
            return !(value instanceof Number || value instanceof Boolean || value instanceof String || value instanceof ComposeElement || value instanceof FormulaCommonError);
        }
        return false;
    }

    public boolean isOneMergeCell() {
        // True only when the cache holds exactly one merge and it matches the block's bounds; it
        // also requires a sheet with a parent.
        this.getMergeVector();
        if (this.sheet != null && this.sheet.getParent() != null && this.mergeVector != null && this.mergeVector.size() == 1) {
            BasicRange range = this.mergeVector.get(0);
            int ftrow = range.getStartRow();
            int ftcol = range.getStartColumn();
            int ltrow = range.getEndRow();
            int ltcol = range.getEndColumn();
            return this.row == ftrow && this.column == ftcol && this.row + this.rowCount - 1 == ltrow && this.column + this.columnCount - 1 == ltcol;
        }
        return false;
    }

    public boolean isRow() {
        return this.isRow;
    }

    @Override
    public boolean isRowHide(int i) {
        if (this.rowsHide != null) {
            if (i >= this.rowsHide.length) {
                return false;
            }
            return this.rowsHide[i];
        }
        return this.sheet == null ? false : this.sheet.isRowHide(this.row + i);
    }

    protected boolean isShapeInContainer() {
        return this.shapeInContainer;
    }

    @Override
    public boolean isSheet() {
        return this.rowCount == 65536 && this.columnCount == 16384;
    }

    @Override
    public boolean isType(int type) {
        switch (type) {
            case 0: {
                return this.isAllObject();
            }
            case 1: {
                return this.isAsOneCell();
            }
            case 2: {
                return this.isOneCellAndObj();
            }
            case 3: {
                return this.isChartCell();
            }
            case 4: {
                return this.hasChart();
            }
            case 5: {
                return this.isFormCopy();
            }
            case 6: {
                return this.isMulti();
            }
            case 15: {
                return this.isAllObject();
            }
        }
        return false;
    }

    @Override
    public String moveable(byte cpFlags) {
        return this.moveable(cpFlags, true);
    }

    /**
     * Uses the same flag bits as cutpastable but checks only this block. Bit 1 tests overlap with
     * merges, and bit 2 checks data tables, passing withData, before array formulas. Bit 0x10
     * checks protection when a book is attached. The first failing code is returned, otherwise
     * "CORRECT".
     */
    protected String moveable(byte cpFlags, boolean withData) {
        if ((cpFlags & 1) > 0 && CopyHelper.overlapsMergeRange(this.sheet, this.row, this.column, this.rowCount, this.columnCount)) {
            return "w10008";
        }
        if ((cpFlags & 2) > 0) {
            MultiCalculationSupport.clearRecords(this.book);
            if (!MultiCalculationSupport.checkDataTableTargetEx(this.bookName, this.sheetID, this.row, this.column, this.row + this.rowCount - 1, this.column + this.columnCount - 1, withData)) {
                MultiCalculationSupport.setModified(this.book, false);
                return "w10013";
            }
            if (!MultiCalculationSupport.checkArrayTarget(this.bookName, this.sheetID, this.row, this.column, this.row + this.rowCount - 1, this.column + this.columnCount - 1)) {
                MultiCalculationSupport.setModified(this.book, false);
                return "w10203";
            }
            MultiCalculationSupport.setModified(this.book, true);
        }
        if ((cpFlags & 0x10) > 0 && this.book != null && this.book.isProtected(this.sheet, this.row, this.column, this.rowCount, this.columnCount)) {
            return "w11392";
        }
        return "CORRECT";
    }

    @Override
    public void operateContent(int action, Object ... args) {
        switch (action) {
            case 0: {
                DoorsWorkbook db2 = (DoorsWorkbook)args[0];
                ClipItem it = (ClipItem)args[1];
                this.setBinder(db2, it);
                break;
            }
            case 1: {
                if (this.isAllObject()) break;
                ClipItem it = (ClipItem)args[1];
                this.initData(it);
                break;
            }
            case 2: {
                DoorsWorkbook tdb = (DoorsWorkbook)args[0];
                DoorsWorkbook parent = (DoorsWorkbook)args[1];
                this.realSave(tdb, parent);
                break;
            }
        }
    }

    public String parseToMacro() {
        // Encodes the sheet id through intToChars, then row, column, row count and column count as
        // one char each. The char cast keeps only the low 16 bits, so 65536 is written as 0. If
        // mutiArray is set, its length and its entries follow, one char each.
        StringBuffer buffer = new StringBuffer();
        buffer.append(AttrUtil.intToChars(this.sheetID));
        buffer.append((char)this.row);
        buffer.append((char)this.column);
        buffer.append((char)this.rowCount);
        buffer.append((char)this.columnCount);
        if (this.mutiArray != null) {
            int n = this.mutiArray.length;
            buffer.append((char)n);
            for (int i = 0; i < n; ++i) {
                buffer.append((char)this.mutiArray[i]);
            }
        }
        return new String(buffer);
    }

    @Override
    public String pastable(byte cpFlags) {
        if ((cpFlags & 1) > 0 && CopyHelper.hasMergeConflict(this.sheet, this.row, this.column, this.rowCount, this.columnCount)) {
            return "w10008";
        }
        if ((cpFlags & 2) > 0) {
            MultiCalculationSupport.clearRecords(this.book);
            if (!MultiCalculationSupport.checkArrayTarget(this.bookName, this.sheetID, this.row, this.column, this.row + this.rowCount - 1, this.column + this.columnCount - 1)) {
                MultiCalculationSupport.setModified(this.book, false);
                return "w10013";
            }
            if (!MultiCalculationSupport.checkArrayTarget(this.bookName, this.sheetID, this.row, this.column, this.row + this.rowCount - 1, this.column + this.columnCount - 1)) {
                MultiCalculationSupport.setModified(this.book, false);
                return "w10203";
            }
            MultiCalculationSupport.setModified(this.book, true);
        }
        // Despite its name, true here means the range protection check below runs. On a protected
        // sheet it becomes false only when option bit 0x20 is set and the block spans rows 0 to
        // 65535, or when bit 0x40 is set and it spans columns 0 to 16383.
        boolean skipRowProtect = true;
        if ((cpFlags & 0x10) > 0) {
            int mrow = this.row + this.rowCount - 1;
            int mcol = this.column + this.columnCount - 1;
            if (this.sheet.isProtected()) {
                int val = this.sheet.getProtectOption();
                skipRowProtect = false;
                if ((val & 0x20) == 0 || this.row != 0 || mrow != 65535) {
                    skipRowProtect = true;
                }
                boolean skipColProtect = false;
                skipColProtect = (val & 0x40) == 0 || this.column != 0 || mcol != 16383 ? true : false;
                if (!skipColProtect) {
                    skipRowProtect = false;
                }
            }
            if (skipRowProtect) {
                // Flag values -72 and -71 use checkRangeProtected with mode 4, and any other flags
                // use canEditRangeNoDialog; a true result from either returns the protection code.
                if (cpFlags == -72 || cpFlags == -71) {
                    if (RangeOps.checkRangeProtected(this.sheet, this.row, this.column, mrow, mcol, 4, false, false)) {
                        return "w11392";
                    }
                } else if (RangeOps.canEditRangeNoDialog(this.sheet, this.row, this.column, mrow, mcol)) {
                    return "w11392";
                }
            }
        }
        // Unlike cutpastable, this fails on the construction-time flag alone, without reading any
        // target cells.
        if ((cpFlags & 0x20) > 0 && this.haveOtherApp) {
            return "w10505";
        }
        if ((cpFlags & 2) > 0) {
            boolean disable = true;
            disable = AwManager.isDisabled();
            AwManager.setDisabled(true);
            AwManager.setDisabled(disable);
        }
        return "CORRECT";
    }

    /**
     * Moves the copy onto the target workbook tdb, but only when the sheet still belongs to
     * parent; otherwise nothing changes. Object-only copies and copies without a sheet just drop
     * the snapshot.
     */
    public void realSave(DoorsWorkbook tdb, DoorsWorkbook parent) {
        if (this.sheet == null || this.isAllObject()) {
            this.cellsData = null;
            return;
        }
        if (this.sheet.getParent() == parent) {
            Worksheet mSheet = (Worksheet)tdb.getSheetByID(this.sheetID);
            if (this.hasRealSave) {
                this.book = tdb.getDocumentInfo();
                this.bookName = this.book.getBookName();
                this.sheet = mSheet;
                return;
            }
            // Without a snapshot, the block is copied into tdb through saveBinder. With a
            // snapshot, each saved cell is cloned from the source sheet onto the target sheet, and
            // the row and column data are copied along with their attributes.
            if (this.cellsData == null) {
                this.saveBinder(tdb);
            } else {
                for (int i = 0; i < this.usedRowsCount; ++i) {
                    for (int j = 0; j < this.usedColumnsCount; ++j) {
                        if (this.cellsData[i][j] == null) continue;
                        this.cellsData[i][j] = (CellModel)this.cellsData[i][j].clone(this.sheet, -1, mSheet, -1, 0, true);
                    }
                }
                this.saveRowColumnData(tdb);
            }
            // From here on book, bookName and sheet point at tdb, so later reads no longer touch
            // the source.
            this.book = tdb.getDocumentInfo();
            this.bookName = this.book.getBookName();
            this.sheet = mSheet;
        }
    }

    @Override
    public void saveBinder(DoorsWorkbook db2) {
        if (db2 != null) {
            SheetRangeCopier.copyRangeTo(this, db2);
            this.book = db2.getDocumentInfo();
            this.sheet = this.book.getSheet(this.sheetID);
            this.bookName = this.book.getBookName();
        } else if (this.cellsData == null) {
            this.saveRowColumnData(null);
            this.cellsData = new CellModel[this.usedRowsCount][this.usedColumnsCount];
            for (int i = 0; i < this.usedRowsCount; ++i) {
                for (int j = 0; j < this.usedColumnsCount; ++j) {
                    this.cellsData[i][j] = this.sheet.getCell(this.row + i, this.column + j);
                }
            }
        }
    }

    @Override
    public void saveToBinder(DoorsWorkbook db2) {
        if (db2 != null) {
            SheetRangeCopier.copyRangeTo(this, db2);
        }
    }

    @Override
    public void setChartObject(boolean isChartObject) {
        this.isChartObject = isChartObject;
    }

    @Override
    public void setCommentNodes(ContentHolder[] commentNodes) {
        this.commentNodes = commentNodes;
    }

    @Override
    public void setMulti(boolean isMulti) {
        this.isMulti = isMulti;
    }

    @Override
    public void setShapeCol(int shapeCol) {
        this.shapeCol = shapeCol;
    }

    public void setShapeInContainer(boolean shapeInContainer) {
        this.shapeInContainer = shapeInContainer;
    }

    @Override
    public void setShapeRow(int shapeRow) {
        this.shapeRow = shapeRow;
    }

    protected void setSheetViewID(int sheetViewID) {
        this.sheetViewID = sheetViewID;
    }
}
