/*
 * Static helpers that find formulas depending on given sheets and then either flag them for
 * recalculation or report their cells. recalcSheets and recalcPairs drive recalcSheet, which walks
 * every formula cell of a target book and asks FormulaUtil whether its tokens point at the changed
 * sheet indexes. It then flips each cell's recalculated flag and notifies Recalculator when such a
 * reference exists. findReferences uses findMatchingCells and collectFormulaTokens to gather the
 * cells whose formulas refer to a rectangle on a given sheet, in that sheet's book and in
 * referencing books.
 */
package emo.ss.model;

import app.calc.function.FormulaUtil;

import app.formula.parser.CellRef;
import emo.commonobj.RangeAddress;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.FormulaRange;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.model.data.SharedData;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.SheetTransfer;
import emo.ss1.rowview.PositionIterator;

import java.util.Vector;

public final class SheetFormulaUtil {
    /**
     * Sheet ids are turned into indexes in the changed book before any scan. Only books that
     * getReferencingBooks reports are visited, and the changed sheets themselves are skipped in
     * them.
     */
    public static void recalcSheets(SpreadsheetBook book, int[] sheetIds) {
        int sheetCount = sheetIds.length;
        int[] indexes = new int[sheetCount];
        for (int i = sheetCount - 1; i >= 0; i--) {
            indexes[i] = book.getSheetIndex(sheetIds[i]);
        }

        Vector<SpreadsheetBook> referers = getReferencingBooks(book, sheetIds);
        for (int i = referers.size() - 1; i >= 0; i--) {
            recalcSheet(referers.get(i), book, sheetIds, indexes, false);
        }
    }

    /**
     * The array alternates a target book with an int array of sheet indexes, so its length must be
     * even. With circularToSelf true, every sheet of each target book is scanned and no sheet ids
     * are passed.
     */
    public static void recalcPairs(SpreadsheetBook book, Object[] targetPairs) {
        if (targetPairs == null) {
            return;
        }

        int pairCount = targetPairs.length;
        for (int i = 0; i < pairCount; i += 2) {
            recalcSheet((SpreadsheetBook) targetPairs[i], book, null, (int[]) targetPairs[i + 1], true);
        }
    }

    /**
     * The sheet's isCalculated flag works as a toggle. A formula is handled only while its
     * recalculated flag still equals the sheet's flag, handling sets it to the opposite value, and
     * the sheet's flag is flipped at the end. Cells of a shared or array group that were flipped
     * together are therefore skipped when the scan reaches them later.
     */
    private static void recalcSheet(SpreadsheetBook targetBook, SpreadsheetBook changedBook, int[] changedSheetIds, int[] changedIndexes, boolean circularToSelf) {
        Vector<Worksheet> sheets = targetBook.getSheetVector();
        for (int i = sheets.size() - 1; i >= 0; i--) {
            Worksheet sheet = sheets.get(i);
            if (circularToSelf || !isSheetIncluded(changedBook, changedSheetIds, sheet)) {
                boolean calculated = sheet.isCalculated();
                boolean circularCalc = false;
                int maxDataRow = sheet.getMaxDataRow();
                // getMaxDataRow and getRowEnd serve as exclusive upper bounds.
                for (int row = 0; row < maxDataRow; row++) {
                    int rowEnd = sheet.getRowEnd(row);
                    for (int col = 0; col < rowEnd; col++) {
                        Object value = sheet.getCellValue(row, col);
                        if (!(value instanceof SheetFormula)) {
                            continue;
                        }
                        SheetFormula formula = (SheetFormula) value;
                        int type = formula.getFormulaType();
                        // Type 3 formulas are never handled. Example: with sheet flag false and
                        // cell flag false, false^false=false, so the cell is processed and set to
                        // true; a second visit gives true^false=true and skips it.
                        if (type == 3 || formula.hasRecalculated() ^ calculated) {
                            continue;
                        }

                        CToken[] tokens;
                        int index = -1;
                        SharedData sd = null;
                        if (type == 1) {
                            index = formula.getIndex();
                            // A shared formula reads its tokens from the shared entry at its
                            // index, so one reference check covers the whole group.
                            sd = (SharedData) sheet.getSharedDataArray()[index];
                            tokens = sd.getFormula().getTokenArray();
                        } else {
                            tokens = formula.getTokenArray();
                        }

                        boolean circular = FormulaUtil.referencesIndexes(targetBook, sheet, tokens, changedBook, changedIndexes, circularToSelf);
                        if (type == 1) {
                            int startRow = sd.startRow;
                            int endRow = sd.endRow;
                            int startCol = sd.startColumn;
                            int endCol = sd.endColumn;
                            // Only cells in the shared rectangle that are type-1 formulas with the
                            // same index are flipped. Other formulas inside the rectangle wait for
                            // their own visit.
                            for (int r = startRow; r <= endRow; r++) {
                                for (int c = startCol; c <= endCol; c++) {
                                    Object temp = sheet.getCellValue(r, c);
                                    if (!(temp instanceof SheetFormula)) {
                                        continue;
                                    }
                                    SheetFormula sf = (SheetFormula) temp;
                                    if (sf.getFormulaType() == 1 && sf.getIndex() == index) {
                                        recalcCell((Sheet) sheet, r, c, sf, !calculated, circular);
                                    }
                                }
                            }
                        } else if (type == 2) {
                            // With no range found, only this cell is flipped, and the same formula
                            // will be met again at its other cells.
                            BasicRange range = ArrayFormula.getRange(sheet, formula.getIndex());
                            if (range != null) {
                                int startRow = range.getStartRow();
                                int endRow = range.getEndRow();
                                int startCol = range.getStartColumn();
                                int endCol = range.getEndColumn();
                                for (int r = startRow; r <= endRow; r++) {
                                    for (int c = startCol; c <= endCol; c++) {
                                        Object temp = sheet.getCellValue(r, c);
                                        if (temp instanceof SheetFormula) {
                                            recalcCell((Sheet) sheet, r, c, (SheetFormula) temp, !calculated, circular);
                                        }
                                    }
                                }
                            } else {
                                recalcCell((Sheet) sheet, row, col, formula, !calculated, circular);
                            }
                        } else {
                            recalcCell((Sheet) sheet, row, col, formula, !calculated, circular);
                        }
                        // One circular cell is enough to set the sheet's circular flag after the
                        // scan. The flag is never cleared here.
                        if (circular) {
                            circularCalc = true;
                        }
                    }
                }
                sheet.setCalculated(!calculated);
                if (circularCalc) {
                    sheet.setCircularFlag(true);
                }
            }
        }
    }

    /**
     * The recalculated flag is set in every case, but Recalculator hears about the cell only when
     * its formula referenced the changed sheets.
     */
    private static void recalcCell(Sheet sheet, int row, int col, SheetFormula sf, boolean state, boolean circular) {
        sf.setRecalculated(state);
        if (circular) {
            Recalculator.onCellChanged(sheet, row, col, sf);
        }
    }

    /**
     * Converts all three ids to indexes in the book and tests whether the third lies between the
     * first two, inclusive. Example: start at index 1, end at index 3 and target at index 2 gives
     * true; a start index after the end index always gives false.
     */
    private static boolean isSheetBetween(SpreadsheetBook book, int start, int end, int index) {
        int minIndex = book.getSheetIndex(start);
        int maxIndex = book.getSheetIndex(end);
        return minIndex <= (index = book.getSheetIndex(index)) && index <= maxIndex;
    }

    /**
     * Only sheets of the same book can match. The sheet is cast to Sheet to read its id, which is
     * then compared with each listed id.
     */
    public static boolean isSheetIncluded(SpreadsheetBook book, int[] ids, Worksheet sheet) {
        if (sheet.getBook() != book) {
            return false;
        }
        int id = ((Sheet) sheet).id;
        for (int i = ids.length - 1; i >= 0; i--) {
            if (id == ids[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each registered book that has document info is added at most once, as soon as isRefTo
     * reports a reference to any listed sheet of target. The target book itself can be added when
     * it refers to its own sheets.
     */
    public static Vector<SpreadsheetBook> getReferencingBooks(SpreadsheetBook target, int[] ignoreIds) {
        Vector<SpreadsheetBook> active = new Vector<SpreadsheetBook>();
        Vector<DoorsWorkbook> books = DoorsRegistry.getBooks();
        for (int i = books.size() - 1; i >= 0; i--) {
            SpreadsheetBook book = books.get(i).getDocumentInfo();
            if (book == null) {
                continue;
            }
            for (int j = ignoreIds.length - 1; j >= 0; j--) {
                if (book.isRefTo(target, target.getSheet(ignoreIds[j]))) {
                    active.add(book);
                    break;
                }
            }
        }
        return active;
    }

    /**
     * temp is a single scratch vector reused for every formula's tokens.
     */
    public static Vector<CellRef> findReferences(String bookName, int sheetRef, int startRow, int startCol, int endRow, int endCol) {
        Vector<CellRef> refs = new Vector<CellRef>();
        Vector<Object> temp = new Vector<Object>();

        DoorsWorkbook workbook = DoorsRegistry.findBook(bookName);
        SpreadsheetBook book = workbook.getDocumentInfo();

        Worksheet sheet = book.getSheet(sheetRef);
        BasicRange range = new BasicRange(startRow, startCol, endRow, endCol);

        // A sheetRef of 100000 or more limits the search to that one sheet, and no referencing
        // books are searched.
        if (sheetRef >= 100000) {
            findMatchingCells(sheet, bookName, sheetRef, range, true, refs, temp);
            return refs;
        }

        Vector<Worksheet> sheets = book.getSheetVector();
        for (int i = sheets.size() - 1; i >= 0; i--) {
            findMatchingCells(sheets.get(i), bookName, sheetRef, range, true, refs, temp);
        }

        // Books found here are scanned with similarBooks false, so their results carry their own
        // book names and only single-sheet ranges count.
        SpreadsheetBook books[] = SheetTransfer.findReferencingBooks(book, sheet);
        if (books == null) return refs;
        for (int i = 0; i < books.length; i++) {
            book = books[i];
            if (book == null) {
                continue;
            }

            sheets = book.getSheetVector();
            for (int j = sheets.size() - 1; j >= 0; j--) {
                findMatchingCells(sheets.get(j), bookName, sheetRef, range, false, refs, temp);
            }
        }
        return refs;
    }

    /**
     * For a shared formula, the tokens of the group's anchor formula are read with this cell's
     * offset from the anchor. Example: an anchor at row 2, column 1 and a cell at row 5, column 3
     * give offsets 3 and 2. Other formulas use offsets 0 and 0.
     */
    public static void collectFormulaTokens(SpreadsheetBook book, Worksheet sheet, int row, int col, SheetFormula sf, Vector<Object> out) {
        if (sf.getFormulaType() == 1) {
            FormulaRange fr = sheet.getSharedDataArray()[sf.getIndex()];
            FormulaUtil.collectRefKeys(out, fr.getFormula().getTokenArray(), true,
                    row - fr.getFormulaRow(), col - fr.getFormulaCol(), book, sheet);
        } else {
            FormulaUtil.collectRefKeys(out, sf.getTokenArray(), true, 0, 0, book, sheet);
        }
    }

    private static void findMatchingCells(Worksheet sheet, String bookName, int sheetRef, BasicRange range,
                                          boolean similarBooks, Vector<CellRef> refs, Vector<Object> tempTokens) {
        SpreadsheetBook book = sheet.getBook();
        // ownerBookName labels the results: it is the searched book name when similarBooks is
        // true, otherwise the name of the sheet's own book.
        String ownerBookName = similarBooks ? bookName : book.getBookName();
        int sheetID = sheet.getID();

        PositionIterator<CellModel> it = sheet.iterator();
        while (it.hasNext()) {
            Object value = it.next().getCellValue();
            if (!(value instanceof SheetFormula)) {
                continue;
            }

            SheetFormula sf = (SheetFormula) value;
            if (sf.getFormulaType() == 3) {
                continue;
            }

            int row = it.getRow();
            int col = it.getCol();
            // An array formula is examined only at the top-left cell of its range, so it is
            // reported once. When no range is found, every cell of the array is examined.
            if (sf.getFormulaType() == 2) {
                BasicRange abr = ArrayFormula.getRange(sheet, sf.getIndex());
                if (abr != null) {
                    int r = abr.getStartRow();
                    int c = abr.getStartColumn();
                    if (row != r || col != c) {
                        continue;
                    }
                }
            }

            tempTokens.clear();
            collectFormulaTokens(book, sheet, row, col, sf, tempTokens);
            boolean found = false;
            for (int i = tempTokens.size() - 1; i >= 0; i--) {
                Object temp = tempTokens.get(i);
                if (temp instanceof CellRef) {
                    CellRef cr = (CellRef) temp;
                    // A single-cell reference matches when its sheet id equals sheetRef, its cell
                    // lies in the range and its book name equals bookName. Tokens of any other
                    // kind are handled as RangeAddress below.
                    if (cr.sheetId == sheetRef && range.contains(cr.row, cr.col) && cr.bookName.equals(bookName)) {
                        found = true;
                        break;
                    }
                } else {
                    RangeAddress ra = (RangeAddress) temp;
                    if (range.overlap(ra.startRow, ra.startColumn, ra.endRow, ra.endColumn) && ra.bookName.equals(bookName)) {
                        // In the searched book, a sheet span counts if sheetRef lies between its
                        // start and end sheets. From other books, only a span consisting of
                        // exactly sheet sheetRef counts.
                        if (similarBooks) {
                            if (isSheetBetween(DoorsRegistry.findBook(ra.bookName).getDocumentInfo(), ra.startSheetId, ra.endSheetId, sheetRef)) {
                                found = true;
                                break;
                            }
                        } else {
                            if (ra.startSheetId == sheetRef && ra.startSheetId == ra.endSheetId) {
                                found = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (found) {
                // The reported cell is the formula cell itself, tagged with ownerBookName and this
                // sheet's id. Each formula cell is added at most once, because the token loop
                // breaks on the first match.
                refs.add(new CellRef(ownerBookName, sheetID, row, col));
            }
        }
    }
}
