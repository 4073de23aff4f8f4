/*
 * Finds text, cell formats or comment text in spreadsheet cells, and either collects every match
 * into a shared result model or moves the selection to the next match. findAndSelect sets a static
 * collecting model and runs one full scan from the first cell. During that scan matchCell records
 * each hit and returns false so the scan keeps going; findAndSelect then drops the collecting
 * model and selects the first recorded cell. findNext and findPrevious step one match at a time
 * from the active cell. The matched-cell keys and the result model are static, so paintFoundCell,
 * getFoundCount and findIndexOfActiveCell read what the last findAndSelect left until
 * clearFindResults empties them. Option array indexes are: 0 matchWord, 1 matchWhole, 7 scan order
 * (0 scans row by row), 8 look-in area, 9 matchCase, 10 all sheets.
 */
package emo.ss.dialog.edit;

import com.android.java.awt.Color;
import com.syrotro.office.base.R;

import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import app.util.AwManager;
import emo.commonkit.SheetUtils;
import emo.commonkit.font.GraphicsContext;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.SheetLayoutUtil;

import java.util.Vector;

/**
 * Holds per-instance scan state (book, current sheet, saved selection and saved cursor) on top of
 * RangeEditHelper, whose inherited selectOnly flag decides whether a hit is only selected or also
 * becomes the active cell with a formula-bar update.
 */
public class CellFindController extends RangeEditHelper {
    /**
     * Result model of the latest findAndSelect; each match is stored in address as three entries
     * (sheet id, row, column), which is why readers divide its size by 3.
     */
    static FindTableModel activeFindModel = null;
    protected Worksheet activeSheet;
    protected SpreadsheetBook book2;
    private Vector<BasicRange> savedSelection;
    /**
     * True only for findAndSelect's scan, which then starts at cell (0,0) instead of one step past
     * the cursor.
     */
    private boolean restartSearch = false;
    /**
     * Set when findAndSelect cleared earlier results, so that a following search with no hits
     * fires the sheet event once.
     */
    private boolean hadResults = false;
    /**
     * Non-null only while findAndSelect's scan runs; while set, matchCell records hits here and
     * reports false so the scan visits every cell.
     */
    static FindTableModel resultModel = null;
    /**
     * Active cell saved by findAndSelect; searchFromCursor selects it instead of the reached cell
     * when the user cancels.
     */
    private int savedRow;
    private int savedColumn;

    /**
     * Keys of the form Sheet_<id>Row_<r>Column_<c>; matchCell uses them to skip duplicate hits and
     * paintFoundCell to decide what to highlight.
     */
    private static Vector<String> matchedCellKeys = new Vector<String>();
    /**
     * Refreshed from the autofilter state of each sheet a scan enters; while true, cells in hidden
     * rows or columns never match.
     */
    private static boolean skipHiddenCells = false;
    /**
     * Static so matchComment, which takes no case flag, sees the value the last search set.
     */
    private static boolean matchCase;

    /** The search runs over the given book; book2 is the book the search methods read. */
    public CellFindController(SpreadsheetBook book) {
        super(book);
        this.book2 = book;
    }

    /**
     * Returns 0 when no findAndSelect result is held.
     */
    public static int getFoundCount() {
        return activeFindModel != null ? activeFindModel.address.size() / 3 : 0;
    }

    /**
     * Highlights cell (r, c) only on phone builds, and only if the last collected results contain
     * it for the view's active sheet.
     */
    public static void paintFoundCell(GraphicsContext g2d, int r, int c) {
        if (matchedCellKeys.size() == 0) {
            return;
        }
        if (SystemConfig.PHONE) {
            SheetView table = MainApp.getInstance().getActiveTable();
            if (table == null) {
                return;
            }

            Color c2 = g2d.getColor();
            com.android.java.awt.Composite comp = g2d.getComposite();
            int color = MainApp.getInstance().getResources().getColor(R.color.yozo_ui_ss_cell_find_select_color);
            Color selectColor = new Color(color);

            // Must build the key exactly as matchCell does, or no cell is highlighted.
            String key = "Sheet_" + table.getActiveSheet().getID() + "Row_" + r + "Column_" + c;
            if (!matchedCellKeys.contains(key)) {
                return;
            }
            int width = table.getColumnWidth(c);
            int height = table.getRowHeight(r);

            // For a merged block the whole area is tinted from its anchor cell, using the scaled
            // height of its rows and the summed width of its columns.
            BasicRange mergeRng = SheetLayoutUtil.findMergedRange(table.getActiveSheet(), r, c);
            if (mergeRng != null) {
                r = mergeRng.getStartRow();
                c = mergeRng.getStartColumn();
                height = table.getScaledRowHeight(mergeRng.getStartRow(), mergeRng.getEndRow());
                width = table.getColumnsWidthSum(mergeRng.getStartColumn(), mergeRng.getEndColumn());
            }
            if (c < 0 || r < 0) {
                return;
            }
            int x = table.getColumnOffset(c);
            int y = table.getRowOffset(r);

            g2d.setColor(selectColor);
            // Paints at 30% opacity, then restores the caller's color and composite so later
            // drawing is unaffected.
            g2d.setComposite(com.android.java.awt.AlphaComposite.getInstance(3, 0.3f));
            g2d.fillRect(x, y, width, height);
            g2d.setColor(c2);
            g2d.setComposite(comp);
        }
    }

    /**
     * Moves to a found cell. Returns true on every path, including when protection stops the
     * selection, so callers treat any reached hit as a success.
     */
    private boolean selectFoundCell(int r, int c) {
        Vector<BasicRange> v = new Vector<BasicRange>();
        v.add(new BasicRange(r, c, r, c));
        SheetView table = MainApp.getInstance().getActiveTable();
        // In select-only mode the view's existing selection is cleared and only this single cell
        // is selected; the active cell and formula bar stay as they are.
        if (selectOnly) {
            if (table != null) {
                table.getSelectRange().clearSelection();
            }
            selectRanges(v);
        } else {
            Worksheet sheet = book2.getSheet();
            sheet.setActiveCell(r, c);
            DCellAttr attr = sheet.getViewAttribute(r, c);
            // With protection on, bit 1 of the protect option must be set for a locked cell and
            // bit 2 for an unlocked one; otherwise the active cell has already moved but the
            // selection, formula bar and scrolling are left alone.
            int protOption = sheet.getProtectOption();
            if (sheet.isProtected() && attr != null && (attr.isLocked && (protOption & 1) == 0 || !attr.isLocked && (protOption & 2) == 0)) {
                return true;
            }
            book2.setSelectVector(v);
            book2.fireEvents(sheet, book2.getActiveViewID(), 262144L);
            MainApp.getInstance().getMainControl().formulaBar.setFormulaBar(r, c, "");
            MainApp.getInstance().getMainControl().formulaBar.setAddress(toCellAddress(r, c));
            scrollToSelection(table, r, c, r, c, false);
        }
        return true;
    }

    /**
     * Makes sheetId active. If it is already among the selected sheets the multi-sheet selection
     * is kept; otherwise the selection is replaced by that sheet alone, by its index.
     */
    private static void activateSheet(SpreadsheetBook workingBook, int sheetId) {
        Vector<Integer> selectSheetID = workingBook.getSelectSheetID();
        boolean selected = false;
        int len = selectSheetID.size();
        for (int i = 0; i < len; i++) {
            if (sheetId == selectSheetID.get(i).intValue()) {
                selected = true;
                break;
            }
        }
        if (selected) {
            workingBook.setActiveSheet(sheetId);
            workingBook.setSelectSheetsIndex(workingBook.getSelectSheetsIndex(), 1048576L);
        } else {
            workingBook.setActiveSheet(sheetId);
            int si = workingBook.getSheetIndex(sheetId);
            workingBook.setSelectSheetsIndex(new int[]{si}, 1048576L);
        }
    }

    /**
     * Collects every match in one pass and optionally selects the first. runSearch runs with
     * resultModel set, so it normally returns false after visiting all cells and the hits sit in
     * activeFindModel; the first hit's row and column are address entries 1 and 2. When a is true
     * and the user cancelled, the saved active cell is selected instead.
     */
    public void findAndSelect(int[] searchOptions, String lookFor, DCellAttr cdefaults, boolean a) {
        // Old keys must go first, or matchCell would treat the same cells as already found and not
        // record them in the new model.
        if (matchedCellKeys.size() > 0) {
            clearFindResults();
            hadResults = true;
        }
        restartSearch = true;
        savedRow = (book2.getSheet()).getActiveRow();
        savedColumn = (book2.getSheet()).getActiveColumn();
        resultModel = activeFindModel = new FindTableModel(book2);
        runSearch(searchOptions, lookFor, cdefaults, book2.getSheet());
        // Cleared before selecting so later findNext calls match one cell at a time instead of
        // collecting.
        resultModel = null;
        if (activeFindModel.getRowCount() > 0) {
            int r = activeFindModel.address.get(1);
            int c = activeFindModel.address.get(2);
            if (a) {
                if (MainApp.getInstance().isSearchingCancelled()) {
                    r = savedRow;
                    c = savedColumn;
                }
                selectFoundCell(r, c);
            }
        } else if (hadResults) {
            hadResults = false;
            (book2.getSheet()).fireEvents(16777216L);
        }
    }

    /**
     * Continues from one step past the active cell, since restartSearch is false here.
     */
    public boolean findNext(int[] searchOptions, String lookFor, DCellAttr cdefaults) {
        restartSearch = false;
        return runSearch(searchOptions, lookFor, cdefaults, book2.getSheet());
    }

    /**
     * Walks backwards along each row from the right, starting at the cell left of the active one.
     * Example with active cell (2,1) and data bounds 5 by 5: it tests (2,0), then wraps to (1,5),
     * (1,4) and so on, and from (0,0) to (5,5). It fails, with an error in edit view, on reaching
     * the start cell again; chart sheets and an empty search string fail at once in edit view.
     */
    public boolean findPrevious(Worksheet sheet, String lookFor, int[] searchOptions, DCellAttr cdefaults) {
        if (sheet.isChartSheet() && MainApp.getInstance().isEditView()) {
            AwManager.showErrorKey("we0064");
            return false;
        }
        if (lookFor.length() == 0 && MainApp.getInstance().isEditView()) {
            AwManager.showErrorKey("we0064");
            return false;
        }
        int r = sheet.getActiveRow();
        int startColumn = sheet.getActiveColumn();
        int c = startColumn - 1;
        int maxDataRow = sheet.getMaxDataRow();
        int maxDataColumn = sheet.getMaxDataColumn();
        // Clamping the stop cell into the data area lets the wrapping walk reach it even when the
        // cursor lies beyond the last data row or column.
        int startRow = r > maxDataRow ? maxDataRow : r;
        if (startColumn > maxDataColumn) {
            startColumn = maxDataColumn;
        }
        CellFindController.matchCase = (searchOptions[9] == 1);
        boolean matchWord = (searchOptions[0] == 1);
        boolean matchWhole = (searchOptions[1] == 1);
        // Unlike searchFromCursor, this walk stays on the given sheet.
        skipHiddenCells = SheetUtils.hasAutoFilter(book2, sheet);
        // walk backwards cell by cell, wrapping from the first cell to the last data cell
        while (!matchCell(sheet, searchOptions[8], matchWord, matchWhole, r, c, lookFor, cdefaults)) {
            if (r == startRow && c == startColumn) {
                if (MainApp.getInstance().isEditView()) {
                    AwManager.showErrorKey("we0064");
                }
                return false;
            }
            if (c <= 0) {
                if (r == 0) {
                    r = maxDataRow;
                } else {
                    r--;
                }
                c = maxDataColumn;
                continue;
            }
            c--;
        }
        return selectFoundCell(r, c);
    }

    /**
     * Returns false at once for a null sheet. Otherwise refreshes the saved selection, copies the
     * option flags into the static state matchCell uses, and scans; on a hit it fires an event on
     * activeSheet, which after wrapping across sheets may differ from the sheet passed in.
     */
    private boolean runSearch(int[] searchOptions, String lookFor, DCellAttr cdefaults, Worksheet sheet) {
        if (sheet == null) {
            return false;
        }
        prepareSearch(searchOptions, lookFor, cdefaults);
        rebindSheet(sheet);
        CellFindController.matchCase = (searchOptions[9] == 1);
        boolean matchWord = (searchOptions[0] == 1);
        boolean matchWhole = (searchOptions[1] == 1);
        // Without a format filter only the data bounds are read; with one, the inherited initSheet
        // prepares the sheet.
        if (cdefaults == null) {
            updateBounds(sheet);
        } else {
            initSheet(sheet);
        }
        boolean found = searchFromCursor(searchOptions[8], matchWord, matchWhole, searchOptions[10] != 0, lookFor, cdefaults, searchOptions[7] == 0);
        if (found) {
            if (activeSheet != null) {
                activeSheet.fireEvents(16777216L);
            }
            return true;
        }
        return false;
    }

    /**
     * Scans from the cursor for the next cell matchCell accepts, wrapping to (0,0) of a single
     * sheet or to the next sheet in sheetIds. With searchDown it walks along each row, then to the
     * next row; otherwise down each column, then to the next column. On a hit or a cancel it
     * selects the cell through selectFoundCell. It returns false when the walk comes back to its
     * start without a hit, on chart sheets, and when there is no sheet or no data.
     */
    private boolean searchFromCursor(int searchArea, boolean matchWord, boolean matchWhole, boolean allSheets, String lookFor, DCellAttr cdefaultsrow, boolean searchDown) {
        if(activeSheet.getSheetChartFlag()){
            return false;
        }
        SpreadsheetBook workingBook = book2;
        int[] sheetIds = null;
        // All-sheets mode uses every visible sheet; otherwise only the sheets currently selected.
        if (allSheets) {
            sheetIds = getVisibleSheetIds(workingBook);
        } else {
            Vector<Integer> v = workingBook.getSelectSheetID();
            int si = v.size();
            sheetIds = new int[si];
            for (int i = 0; i < si; i++) {
                sheetIds[i] = v.get(i).intValue();
            }
        }
        if (sheetIds == null || sheetIds.length == 0) {
            return false;
        }
        int sr = activeSheet.getActiveRow();
        int sc = activeSheet.getActiveColumn();
        SheetView table = MainApp.getInstance().getActiveTable();
        // In select-only mode the view's selection cursor, not the sheet's active cell, is the
        // start.
        if (table != null && selectOnly) {
            sr = table.getSelectRange().getActiveRow();
            sc = table.getSelectRange().getActiveColumn();
        }
        int tr = sr;
        int tc = sc;
        // Stepping one cell in the scan direction keeps findNext from matching the cell it already
        // stands on; a fresh search starts from the top-left instead.
        if (!restartSearch) {
            if (searchDown) {
                tc++;
            } else {
                tr++;
            }
        } else {
            sr = sc = tr = tc = 0;
        }

        // Both bounds are reduced by one; a sheet whose data bounds are 0 yields -1 here and ends
        // the search.
        int maxrow = activeSheet.getMaxDataRow() - 1;
        int maxcol = activeSheet.getMaxDataColumn() - 1;
        if (maxrow < 0 || maxcol < 0) {
            return false;
        }
        int columnlen = 0;
        int rowlen = 0;
        boolean sheetChanged = false;
        int initialSheetIndex = 0;
        int sheetId = activeSheet.getID();
        // Finds where the starting sheet sits in sheetIds so the cyclic sheet index sii starts
        // there; if it is absent, sii starts at 0.
        for (int i = 0; i < sheetIds.length; i++) {
            if (sheetIds[i] == sheetId) {
                initialSheetIndex = i;
            }
        }
        int sii = initialSheetIndex;
        int si = sheetIds.length;
        skipHiddenCells = SheetUtils.hasAutoFilter(workingBook, activeSheet);
        MainApp.getInstance().setSearchingCancelled(false);
        if (!searchDown) {
            for (int i = maxrow; i >= 0; i--) {
                if (activeSheet.getMaxDataCol(maxrow) == 0) {
                    --maxrow;
                    break;
                }
            }
            if (sc > maxcol) {
                sr = maxrow;
                sc = maxcol;
            }
            // rowlen bounds the walk down the current column; reaching it moves on to the next
            // column.
            rowlen = activeSheet.getMaxDataRow(tc);
            int startAgainRows = 0;
            int startAgainCols = 0;
            int moved = 0;
            while (tc > maxcol || tr > maxrow || !matchCell(activeSheet, searchArea, matchWord, matchWhole, tr, tc, lookFor, cdefaultsrow)) {
                if (MainApp.getInstance().isSearchingCancelled()) {
                    break;
                }
                // Stops without a hit once both edge flags are set and the cursor is past the last
                // column or at the last row, or once it is back at the start column on the
                // starting sheet after at least one step.
                if ((startAgainRows == 1 && startAgainCols == 1 && (tc > maxcol || tr >= maxrow))
                        || ((tr == sr || tr > rowlen) && tc == sc && sheetIds[sii] == sheetId && moved == 1)) {
                    return false;
                }

                if (tc == 0) {
                    startAgainRows = 1;
                }
                if (tc == maxcol) {
                    startAgainCols = 1;
                }
                // End of a column: go to the next column, or after the last column wrap to (0,0)
                // on a single sheet or to the first cell of the next sheet in sheetIds, cycling
                // back to the first id.
                if (tr >= rowlen) {
                    if (tc >= maxcol) {
                        if (si == 1) {
                            rowlen = activeSheet.getMaxDataRow(0);
                            tr = 0;
                            tc = 0;
                        } else {
                            sii++;
                            if (sii == si) {
                                sii = 0;
                            }
                            if (sheetIds[sii] == sheetId) {
                                activeSheet = workingBook.getSheet(sheetId);
                                maxrow = activeSheet.getMaxRow();
                                maxcol = activeSheet.getMaxColumn();
                                rowlen = activeSheet.getMaxDataRow(0);
                                tr = 0;
                                tc = 0;
                                sheetChanged = false;
                            } else {
                                activeSheet = workingBook.getSheet(sheetIds[sii]);
                                boolean filter = SheetUtils.hasAutoFilter(workingBook, activeSheet);
                                skipHiddenCells = filter;
                                maxrow = activeSheet.getMaxRow();
                                maxcol = activeSheet.getMaxColumn();
                                rowlen = activeSheet.getMaxDataRow(0);
                                tr = 0;
                                tc = 0;
                                sheetChanged = true;
                            }
                        }
                    } else {
                        tc++;
                        rowlen = activeSheet.getMaxDataRow(tc);
                        tr = 0;
                    }
                } else {
                    tr++;
                }
                moved = 1;
            }
        } else {
            for (int i = maxcol; i >= 0; i--) {
                if (activeSheet.getMaxDataRow(maxcol) == 0) {
                    --maxcol;
                    break;
                }
            }
            if (sr > maxrow) {
                sr = maxrow;
                sc = maxcol;
            }
            // columnlen bounds the walk along the current row.
            columnlen = activeSheet.getMaxDataCol(tr);
            int startAgainRows = 0;
            int startAgainCols = 0;
            int moved = 0;
            while (tr > maxrow || tc > maxcol || !matchCell(activeSheet, searchArea, matchWord, matchWhole, tr, tc, lookFor, cdefaultsrow)) {
                if (MainApp.getInstance().isSearchingCancelled()) {
                    break;
                }
                // Fails once the walk has touched the first and last rows and is back on the start
                // row, at or past the start column, on the starting sheet.
                if (startAgainRows == 1 && startAgainCols == 1 && tr == sr && (tc == sc || tc >= columnlen) && sheetIds[sii] == sheetId && moved == 1) {
                    return false;
                }

                if (tr == 0) {
                    startAgainRows = 1;
                }
                if (tr == maxrow) {
                    startAgainCols = 1;
                }
                // End of a row: go to the next row, or after the last row wrap the same way as the
                // column-wise branch.
                if (tc >= columnlen) {
                    if (tr >= maxrow) {
                        moved = 1;
                        if (si == 1) {
                            columnlen = activeSheet.getMaxDataCol(0);
                            tr = 0;
                            tc = 0;
                        } else {
                            // Moves sii cyclically to the next sheet id and loads that sheet's
                            // bounds from its data extent, starting at its origin; sheetChanged
                            // ends true only if the final sheet is not the starting one.
                            sii++;
                            if (sii == si) {
                                sii = 0;
                            }
                            if (sheetIds[sii] == sheetId) {
                                activeSheet = workingBook.getSheet(sheetId);
                                maxrow = activeSheet.getMaxDataRow();
                                maxcol = activeSheet.getMaxDataColumn();
                                columnlen = activeSheet.getMaxDataCol(0);
                                tr = 0;
                                tc = 0;
                                sheetChanged = false;
                            } else {
                                activeSheet = workingBook.getSheet(sheetIds[sii]);
                                boolean filter = SheetUtils.hasAutoFilter(workingBook, activeSheet);
                                skipHiddenCells = filter;
                                maxrow = activeSheet.getMaxDataRow();
                                maxcol = activeSheet.getMaxDataColumn();
                                columnlen = activeSheet.getMaxDataCol(0);
                                tr = 0;
                                tc = 0;
                                sheetChanged = true;
                            }
                        }
                    } else {
                        moved = 1;
                        tr++;
                        columnlen = activeSheet.getMaxDataCol(tr);
                        tc = 0;
                    }
                } else {
                    moved = 1;
                    tc++;
                }
            }
        }
        // The book's active sheet is switched before selecting, because selectFoundCell acts on
        // book2's current sheet.
        if (sheetChanged) {
            activateSheet(workingBook, sheetIds[sii]);
        }
        // A cancel breaks the loop on whatever cell was reached; the position saved by
        // findAndSelect is selected instead.
        if (MainApp.getInstance().isSearchingCancelled()) {
            tr = savedRow;
            tc = savedColumn;
        }
        return selectFoundCell(tr, tc);
    }

    /**
     * Gives the attribute that format matching compares against. For a merged block it returns a
     * clone of the anchor cell's attribute with right and bottom borders taken from the block's
     * edge; with onlyFirstCell, other cells of the block give null so a block is tested once.
     * Unmerged cells give their view attribute, else the book default, else a new DCellAttr.
     */
    public static DCellAttr getMergedCellAttr(Worksheet sheet, int row, int col, boolean onlyFirstCell) {
        DCellAttr attrnext = null;
        DCellAttr attr1;
        BasicRange mrng = sheet.getIntersectMerge(row, col, row, col);
        if (mrng != null) {
            int r1 = mrng.getStartRow();
            int c1 = mrng.getStartColumn();
            if (onlyFirstCell) {
                if (row != r1 || col != c1) {
                    return null;
                }
            }
            attr1 = (DCellAttr)(sheet.getAttribute(r1, c1).clone());
            int r2 = mrng.getEndRow();
            int c2 = mrng.getEndColumn();
            // The right border comes from the left border of the cell just right of the
            // bottom-right corner when that one has a type (lbType 0 or more), else from the
            // corner cell's own right border, else none.
            DCellAttr attrn = sheet.getViewAttribute(r2, c2 + 1);
            if (attrn != null && attrn.lbType >= 0) {
                attr1.hasRightB = attrn.hasLeftB;
                attr1.rbType = attrn.lbType;
                attr1.rbColor = attrn.lbColor;
                attr1.rbWidth = attrn.lbWidth;
            } else {
                attrnext = sheet.getViewAttribute(r2, c2);
                if (attrnext != null) {
                    attr1.hasRightB = attrnext.hasRightB;
                    attr1.rbType = attrnext.rbType;
                    attr1.rbColor = attrnext.rbColor;
                    attr1.rbWidth = attrnext.rbWidth;
                } else {
                    attr1.hasRightB = false;
                    attr1.rbType = -1;
                    attr1.rbColor = null;
                    attr1.rbWidth = 0.0f;
                }
            }
            // The bottom border follows the same order using the cell below the corner and its top
            // border; attrnext is reused if already read.
            attrn = sheet.getViewAttribute(r2 + 1, c2);
            if (attrn == null || attrn.tbType < 0) {
                if (attrnext == null) {
                    attrnext = sheet.getViewAttribute(r2, c2);
                }
                if (attrnext == null) {
                    attr1.hasBottomB = false;
                    attr1.bbType = -1;
                    attr1.bbColor = null;
                    attr1.bbWidth = 0.0f;
                    return attr1;
                }
                attr1.hasBottomB = attrnext.hasBottomB;
                attr1.bbType = attrnext.bbType;
                attr1.bbColor = attrnext.bbColor;
                attr1.bbWidth = attrnext.bbWidth;
            } else {
                attr1.hasBottomB = attrn.hasTopB;
                attr1.bbType = attrn.tbType;
                attr1.bbColor = attrn.tbColor;
                attr1.bbWidth = attrn.tbWidth;
            }
        } else {
            attr1 = sheet.getViewAttribute(row, col);
            if (attr1 == null) {
                attr1 = sheet.getBook().getDefAttr();
                if (attr1 == null) {
                    attr1 = new DCellAttr();
                }
            }
        }
        return attr1;
    }

    /**
     * Ids of sheets that are not hidden, skipping id 0, in book order. The array is trimmed to the
     * kept count; with four sheets and one hidden the result has three ids.
     */
    static int[] getVisibleSheetIds(SpreadsheetBook wb) {
        Vector<Worksheet> sheets = wb.getSheetVector();
        int ss = sheets.size();
        int[] ids = new int[ss];
        int x = 0;
        for (int i = 0; i < ss; i++) {
            boolean hidden = sheets.get(i).isHide();
            if (hidden) {
                continue;
            }
            int id = sheets.get(i).getID();
            if (id == 0) {
                continue;
            }
            ids[x] = id;
            x++;
        }
        if (x != ss) {
            int[] newids = new int[x];
            while (--x >= 0) {
                newids[x] = ids[x];
            }
            return newids;
        }
        return ids;
    }

    /**
     * Decides whether cell (r, c) matches; lookIn 2 searches comments, 0 the displayed text, other
     * values the display string of simple values. Checks run in order: hidden cells under an
     * autofilter, comment text, the format filter, then text. An empty lookFor matches on format
     * alone. While resultModel is set, a hit is recorded and false is returned so the scan goes
     * on; true then only means the result limit was passed and the scan must stop.
     */
    public static boolean matchCell(Worksheet sheet, int lookIn, boolean matchWord, boolean matchWhole, int r, int c, String lookFor, DCellAttr cdefaults) {
        if (skipHiddenCells && (sheet.isRowHide(r) || sheet.isColumnHide(c))) {
            return false;
        }
        // Text recorded for non-formula hits; only formula hits store their shown text in the
        // model.
        String cti = "";
        if (lookIn == 2) {
            boolean found = matchComment(sheet, matchWord, matchWhole, r, c, lookFor);
            if (found) {
                if (resultModel != null) {
                    resultModel.addAddress(sheet.getID(), r, c, cti);
                    // Past 65535 entries the entry at 65536 is removed and the limit error shown.
                    if (resultModel.formula.size() > 65535) {
                        resultModel.remove(65536);
                        AwManager.showErrorKey("w20493");
                        return true;
                    }

                    return false;
                }
            }
            return found;
        }
        SpreadsheetBook wb = sheet.getBook();
        if (cdefaults != null) {
            // onlyFirstCell means only a merged block's anchor can pass the format check.
            DCellAttr attr2 = getMergedCellAttr(sheet, r, c, true);
            boolean match = attr2 == null ? false : TextFinder.matchAttr(cdefaults, attr2, sheet);
            if (!match) {
                return false;
            }
        }

        if (lookFor == null || lookFor.length() == 0) {
            if (resultModel != null) {
                //从单元格中获取的数据
                String cti2 = "";
                Object re = sheet.getCellValue(r, c);
                if (re != null) {
                    cti2 = SheetUtils.toDisplayString(wb, re, sheet.getAttribute(r, c, 1048576));
                }
                resultModel.addAddress(sheet.getID(), r, c, (re instanceof SheetFormula) ? cti2 : cti);
                if (resultModel.formula.size() > 65536) {
                    AwManager.showErrorKey("w20493");
                    return true;
                }
                return false;
            }
            return true;
        }

        Object ret = sheet.getCellValue(r, c);
        if (ret == null) {
            return false;
        }
        String cti2 = "";
        if (lookIn == 0) {
            // A formula in a hidden cell of a protected sheet is searched as empty text, so it
            // does not match.
            if (sheet.isProtected() && sheet.getViewAttribute(r, c) != null && sheet.getViewAttribute(r, c).isHidden && ret instanceof SheetFormula) {
                cti2 = cti;
            } else {
                cti2 = SheetView.getCellText(sheet.getBook(), sheet, r, c, ret, sheet.getViewAttribute(r, c), true);
            }
        } else if (SheetUtils.isSimpleValue(ret)) {
            cti2 = SheetUtils.toDisplayString(wb, ret, sheet.getAttribute(r, c, 1048576));
        }
        if (cti2.length() == 0) {
            return false;
        }
        // A leading apostrophe is dropped only when the cell's attribute marks it as one; in other
        // cells it stays part of the searched text.
        if (cti2.charAt(0) == '\'') {
            DCellAttr attr2 = sheet.getAttribute(r, c);
            if (attr2 != null && attr2.isApostrophe) {
                cti2 = cti2.substring(1);
            }
        }
        boolean found = false;
        if (TextFinder.findMatch(lookFor, cti2, matchWord, matchCase, true, matchWhole, 0) != null) {
            found = true;
        }
        if (found) {
            if (resultModel != null) {
                // A cell already in matchedCellKeys is not added to the model again.
                String key = "Sheet_" + sheet.getID() + "Row_" + r + "Column_" + c;
                if (!matchedCellKeys.contains(key)) {
                    matchedCellKeys.add(key);
                    resultModel.addAddress(sheet.getID(), r, c, (ret instanceof SheetFormula) ? cti2 : cti);
                }
                if (resultModel.formula.size() > 65536) {
                    AwManager.showErrorKey("w20493");
                    return true;
                }
                return false;
            }
        }

        return found;
    }

    /**
     * Matches against the comment's plain text. matchWhole is done by comparing lengths first and
     * then searching without the whole flag: searching abc in abc passes, searching ab in abc is
     * rejected by length.
     */
    private static boolean matchComment(Worksheet sheet, boolean matchWord, boolean matchWhole, int r, int c, String lookFor) {
        boolean found = false;
        ShapeObject shape = sheet.getComment(r, c);
        if (shape == null) {
            return found;
        }
        TextObjectEditor eo = (TextObjectEditor) shape.getDataByPointer();
        String content = SheetUtils.getPlainText(eo.getValue());
        if (matchWhole && lookFor.length() > 0 && content.length() != lookFor.length()) {
            return found;
        }
        if (TextFinder.findMatch(lookFor, content, matchWord, matchCase, true, false, 0) != null) {
            found = true;
        }
        return found;
    }

    /**
     * Returns true only if results were cleared; matchedCellKeys is emptied only on that path.
     */
    public static boolean clearFindResults() {
        if (activeFindModel != null && activeFindModel.address != null && activeFindModel.address.size() > 0) {
            activeFindModel.clear();
            activeFindModel = null;
            matchedCellKeys.clear();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 1-based position of the active cell among the results, or 0 if absent. Rows and columns are
     * compared, not the sheet id, so a cell at the same place on another sheet also counts.
     */
    public static int findIndexOfActiveCell(Worksheet sheet) {
        if (activeFindModel != null) {
            int rc = sheet.getActiveRow();
            int cc = sheet.getActiveColumn();
            int size = activeFindModel.address.size() / 3;
            for (int i = 0; i < size; i++) {
                if (activeFindModel.address.get(i * 3 + 1) == rc && activeFindModel.address.get(i * 3 + 2) == cc) {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    /**
     * Binds the controller to the book's current sheet and snapshots that sheet's selection; the
     * selection must hold at least one range, because element 0 is read.
     */
    protected void initSelection(SpreadsheetBook bk, int[] info) {
        book2 = bk;
        activeSheet = bk.getSheet();
        savedSelection = (Vector<BasicRange>) (activeSheet.getSelectVector().clone());
        int size = savedSelection.size();
        BasicRange r = savedSelection.elementAt(0);
        if ((size > 1 || r.getEndRow() != r.getStartRow() || r.getEndColumn() != r.getStartColumn()) &&
            !(size == 1 && isMergeRange(activeSheet, r)) && (info == null || info[10] == 0) && !selectOnly) {
        }
    }

    @Override
    protected void setBook(SpreadsheetBook bk) {
        // Every book change also re-snapshots the selection.
        super.setBook(bk);
        initSelection(bk, null);
    }

    private void prepareSearch(int[] options, String lookFor, DCellAttr cdefaults) {
    }

    protected void updateBounds(Worksheet sheet) {
        sheet.getMaxDataRow();
        sheet.getMaxDataColumn();
    }

    /**
     * True only if some merged region has exactly the same four bounds as r; a range lying inside
     * a merge does not count.
     */
    protected boolean isMergeRange(Worksheet sheet, BasicRange r) {
        int sr1 = r.getStartRow();
        int lr1 = r.getEndRow();
        int sc1 = r.getStartColumn();
        int lc1 = r.getEndColumn();
        Vector<BasicRange> rv = sheet.getMergeVector();
        int rsize = rv != null ? rv.size() : 0;
        for (int i = 0; i < rsize; i++) {
            BasicRange range = rv.elementAt(i);
            int sr2 = range.getStartRow();
            int lr2 = range.getEndRow();
            int sc2 = range.getStartColumn();
            int lc2 = range.getEndColumn();
            if (sr1 == sr2 && lr1 == lr2 && sc1 == sc2 && lc1 == lc2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the snapshot when inputSheet is the bound sheet and its selection has the same size
     * and every range appears in the snapshot; otherwise rebinds through initSelection to the
     * book's current sheet.
     */
    private void rebindSheet(Worksheet inputSheet) {
        if (inputSheet == null) {
            return;
        }
        if (inputSheet == activeSheet) {
            Vector<BasicRange> v = inputSheet.getSelectVector();
            int si = v.size();
            if (savedSelection.size() == si) {
                // Counts down; si ends at -1 only if no range was missing from the snapshot.
                while (--si >= 0) {
                    if (!savedSelection.contains(v.get(si))) {
                        break;
                    }
                }
                if (si < 0) {
                    return;
                }
            }
        }
        initSelection(inputSheet.getBook(), null);
    }

}
