package emo.table.model;

import app.table.model.Table;
import app.table.model.TableCell;
import app.table.model.TableElement;
import emo.table.model.TableRow;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import doc.model.api.Element2;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.table.model.undo.TableEditUndo;
import emo.table.model.undo.TableOpUndo;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.list.ListHandler;
import emo.wp.model.WPDocument;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class TableRangeEditor {

    public static long[] copyRangeCells(Document2 doc, long[] rangeArray, boolean isVertical, int partCount, int columnCount) {
        ListHandler lh;
        if (FUtilities.existHandler(5, doc)) {
            lh = (ListHandler) doc.getHandler(5);
        } else {
            lh = null;
        }
        ArrayList<Integer> selectList = new ArrayList<>();
        Table companyData = null;
        try {
            doc.writeLock();
            long iStartOffsetF = rangeArray[0];
            companyData = TableUtils.findTableOfRange(doc, rangeArray);
            if (companyData == null) {
                return rangeArray;
            }
            if (lh != null) {
                long[] toBeUpdateRangeArray = new long[]{companyData.getStartOffset(), companyData.getEndOffset()};
                ArrayList<Integer> listArray = BNUtility.getSelectListArray(doc, toBeUpdateRangeArray[0], toBeUpdateRangeArray[1], null);
                BNUtility.addListUpdateEdit(doc, lh, toBeUpdateRangeArray, listArray, true, true);
                if (listArray != null) {
                    int count = listArray.size();
                    for (int id = 0; id < count; id++) {
                        selectList.add(listArray.get(id));
                    }
                }
                lh.updateLock();
            }
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(new TableEditUndo(companyData));
            }
            TableElement startCell = companyData.getCell(iStartOffsetF, doc);
            int rowIndex = startCell.getParent().getIndex();
            int cellCount = rangeArray.length / 2;
            int[] cellIndex = new int[cellCount];
            for (int i2 = 0; i2 < cellCount; i2++) {
                cellIndex[i2] = companyData.getCell(iStartOffsetF, doc).getIndex();
            }
            long beginEventLength = rangeArray[rangeArray.length - 1] - iStartOffsetF;
            if (beginEventLength < 1L) {
                beginEventLength = 1L;
            }
            DocumentEvent beginEvent = createRangeEvent(doc, iStartOffsetF, beginEventLength, 4);
            DocumentEvent endEvent = null;
            boolean singleCell = false;
            if (isSingleCellSpan(doc, companyData, rangeArray)) {
                singleCell = true;
            }
            int[][] splitDistribArray;
            int[][] splitCellRecord;
            if (isVertical || singleCell) {
                if (!singleCell) {
                    startCell = toCellRangeAttrs(doc, companyData, rangeArray);
                }
                if (startCell == null) {
                    return rangeArray;
                }
                if (doc.getUndoFlag()) {
                    endEvent = createRangeEvent(doc, iStartOffsetF, beginEventLength, 4);
                    doc.fireUndoableEditUpdate(new TableOpUndo(companyData, endEvent, 9, 0));
                }
                BasicRange range = startCell.getRange();
                splitDistribArray = (int[][]) Array.newInstance(int.class, new int[]{1, 3});
                splitDistribArray[0][0] = startCell.getParent().getIndex();
                splitDistribArray[0][1] = startCell.getIndex();
                splitDistribArray[0][2] = startCell.getIndex();
                if (partCount > 1) {
                    int rowCount = range.getRowCount();
                    if (rowCount > 1) {
                        int startRow = range.getStartRow();
                        int startColumn = range.getStartColumn();
                        int endRow = range.getEndRow();
                        int endColumn = range.getEndColumn();
                        if (rowCount % partCount == 0 && rowCount != partCount) {
                            // Split the merged cell into equal blocks of rows.
                            int planRowCount = rowCount / partCount;
                            int i4 = endRow;
                            while (i4 > planRowCount + startRow) {
                                i4 -= planRowCount;
                                int splitRow = i4 + 1;
                                splitCellAtRow(doc, companyData, companyData.getCellForGrid(splitRow, startColumn), splitRow, beginEvent, endEvent);
                            }
                            splitDistribArray = (int[][]) Array.newInstance(int.class, new int[]{partCount, 3});
                            int part = 0;
                            while (startRow <= endRow && part < partCount) {
                                int index1 = companyData.getCellForGrid(startRow, startColumn).getIndex();
                                int index2 = companyData.getCellForGrid(startRow, endColumn).getIndex();
                                splitDistribArray[part][0] = startRow;
                                splitDistribArray[part][1] = index1;
                                splitDistribArray[part][2] = index2;
                                startRow += planRowCount;
                                part++;
                            }
                        } else {
                            for (int i4 = endRow; i4 > startRow; i4--) {
                                splitCellAtRow(doc, companyData, companyData.getCellForGrid(i4, startColumn), i4, beginEvent, endEvent);
                            }
                            splitDistribArray = (int[][]) Array.newInstance(int.class, new int[]{rowCount, 3});
                            for (int i4 = startRow; i4 <= endRow; i4++) {
                                int index1 = companyData.getCellForGrid(i4, startColumn).getIndex();
                                int index2 = companyData.getCellForGrid(i4, endColumn).getIndex();
                                int i5 = i4 - startRow;
                                splitDistribArray[i5][0] = i4;
                                splitDistribArray[i5][1] = index1;
                                splitDistribArray[i5][2] = index2;
                            }
                        }
                    } else {
                        splitDistribArray = splitRowIntoParts(doc, companyData, splitDistribArray, partCount, beginEvent, endEvent);
                    }
                }
                distributeCellWidths(doc, companyData, splitDistribArray, columnCount, beginEvent, endEvent);
                splitCellRecord = null;
            } else {
                if (doc.getUndoFlag()) {
                    endEvent = createRangeEvent(doc, iStartOffsetF, beginEventLength, 4);
                    doc.fireUndoableEditUpdate(new TableOpUndo(companyData, endEvent, 9, 0));
                }
                splitDistribArray = getSelectedRowSpans(doc, companyData, rangeArray);
                isWholeTableRange(companyData, splitDistribArray);
                if (splitDistribArray.length == 1 && partCount > 1) {
                    TableRow blockRow = companyData.getRow(splitDistribArray[0][0]);
                    TableElement blockStart = blockRow.getCellAt(splitDistribArray[0][1]);
                    TableElement blockEnd = blockRow.getCellAt(splitDistribArray[0][2]);
                    BasicRange blockRange = blockStart.getRange();
                    if (blockRange.getRowCount() > 1) {
                        int startRow = blockRange.getStartRow();
                        int startColumn = blockRange.getStartColumn();
                        int endRow = blockRange.getEndRow();
                        int endColumn = blockEnd.getRange().getEndColumn();
                        int nRowCount = blockRange.getRowCount();
                        splitDistribArray = (int[][]) Array.newInstance(int.class, new int[]{nRowCount, 3});
                        for (int i4 = endRow; i4 > startRow; i4--) {
                            splitCellAtRow(doc, companyData, companyData.getCellForGrid(i4, startColumn), i4, beginEvent, endEvent);
                        }
                        for (int i4 = startRow; i4 <= endRow; i4++) {
                            int index1 = companyData.getCellForGrid(i4, startColumn).getIndex();
                            int index2 = companyData.getCellForGrid(i4, endColumn).getIndex();
                            int i5 = i4 - startRow;
                            splitDistribArray[i5][0] = i4;
                            splitDistribArray[i5][1] = index1;
                            splitDistribArray[i5][2] = index2;
                        }
                    } else {
                        splitDistribArray = splitRowIntoParts(doc, companyData, splitDistribArray, partCount, beginEvent, endEvent);
                    }
                }
                splitCellRecord = countCellsPerRange(companyData, splitDistribArray);
                distributeCellWidths(doc, companyData, splitDistribArray, columnCount, beginEvent, endEvent);
            }
            TableUtils.recalcRowOffsets(companyData);
            normalizeMergeRanges(doc, companyData);
            TableCell[][] startAttrCells;
            if (isVertical) {
                startAttrCells = (TableCell[][]) Array.newInstance(TableCell.class, new int[]{1, columnCount});
                for (int i6 = 0; i6 < columnCount; i6++) {
                    startAttrCells[0][i6] = companyData.getCell(rowIndex, cellIndex[0] + i6);
                }
            } else {
                int rowTotal = rangeArray.length / 2;
                startAttrCells = (TableCell[][]) Array.newInstance(TableCell.class, new int[]{rowTotal, columnCount});
                for (int i2 = 0; i2 < rowTotal; i2++) {
                    for (int i6 = 0; i6 < columnCount; i6++) {
                        startAttrCells[i2][i6] = companyData.getCell(rowIndex + i2, cellIndex[i2] + i6);
                    }
                }
            }
            fillComposeCells(doc, companyData, startAttrCells, columnCount);
            long[] toRangeArray;
            if (!isVertical && !singleCell) {
                int length = splitDistribArray.length;
                toRangeArray = new long[length * 2];
                for (int i2 = 0; i2 < length; i2++) {
                    TableCell startCell_temp_af = companyData.getCell(splitDistribArray[i2][0], splitDistribArray[i2][1]);
                    toRangeArray[i2 * 2] = startCell_temp_af.getStartOffset();
                    int childrenCount = companyData.getRow(splitDistribArray[i2][0]).getChildrenCount();
                    int index = splitDistribArray[i2][1] + splitCellRecord[i2][0] * columnCount - 1 - splitCellRecord[i2][1];
                    if (index >= childrenCount) {
                        index = childrenCount - 1;
                    }
                    TableCell endCell_temp_af = companyData.getCell(splitDistribArray[i2][0], index);
                    if (endCell_temp_af.isFormula()) {
                        toRangeArray[i2 * 2 + 1] = endCell_temp_af.getStartOffset();
                    } else {
                        toRangeArray[i2 * 2 + 1] = endCell_temp_af.getEndOffset();
                    }
                }
            } else {
                int length = splitDistribArray.length;
                toRangeArray = new long[length * 2];
                for (int i2 = 0; i2 < length; i2++) {
                    TableCell startCell_temp = companyData.getCell(splitDistribArray[i2][0], splitDistribArray[i2][1]);
                    if (startCell_temp.isFormula()) {
                        startCell_temp = startCell_temp.getLeftCell();
                    }
                    toRangeArray[i2 * 2] = startCell_temp.getStartOffset();
                    TableCell endCell_temp = companyData.getCell(splitDistribArray[i2][0], splitDistribArray[i2][1] + columnCount - 1);
                    if (endCell_temp.isFormula()) {
                        endCell_temp = endCell_temp.getLeftCell();
                    }
                    toRangeArray[i2 * 2 + 1] = endCell_temp.getEndOffset();
                }
            }
            if (doc.getUndoFlag()) {
                doc.fireUndoableEditUpdate(new TableOpUndo(companyData, beginEvent, 9, 1));
            }
            fireTableEvent(doc, companyData, beginEvent);
            return toRangeArray;
        } finally {
            // Always release the list lock and the document write lock.
            if (lh != null) {
                lh.updateUnlock();
                if (companyData != null) {
                    long[] toBeUpdateRangeArray = new long[]{companyData.getStartOffset(), companyData.getEndOffset()};
                    ArrayList<Integer> listArray = BNUtility.getSelectListArray(doc, toBeUpdateRangeArray[0], toBeUpdateRangeArray[1], null);
                    BNUtility.addListUpdateEdit(doc, lh, toBeUpdateRangeArray, listArray, false, true);
                    if (listArray != null) {
                        int count = listArray.size();
                        for (int i = 0; i < count; i++) {
                            selectList.add(listArray.get(i));
                        }
                    }
                    lh.updateBNSequence(selectList, false, toBeUpdateRangeArray, true);
                }
            }
            doc.writeUnlock();
        }
    }

    protected static ComposeElement insertParagraphElement(DoorsSheet ds, Document2 doc, long startPos) {
        Element2 paragraphElement = ElementFactory.createLeaf(doc, null, new char[]{'\r'});
        ComposeElement element = (ComposeElement) ElementFactory.createCompose(doc, ds, (short) 10000);
        int rowIndex = element.getStartParaRow(doc);
        ElementUtil.setElement(doc, ds, rowIndex, 0, ElementFactory.createTextLeaf(doc, null, startPos, 1 + startPos));
        ElementUtil.setElement(doc, ds, rowIndex, 1, paragraphElement);
        return element;
    }

    // Replaces the control character found at the start of the string with spaces throughout.
    private static String replaceControlChars(String strCell) {
        if (strCell == null) {
            return "";
        }
        if (strCell.length() == 0) {
            return strCell;
        }
        switch (strCell.charAt(0)) {
            case '\u0001':
                return strCell.replace('\u0001', ' ');
            case '\u0002':
                return strCell.replace('\u0002', ' ');
            case '\u0005':
                return strCell.replace('\u0005', ' ');
            case '\u0006':
                return strCell.replace('\u0006', ' ');
            case '\u0007':
                return strCell.replace('\u0007', ' ');
            case '\b':
                return strCell.replace('\b', ' ');
            case '\n':
                return strCell.replace('\n', ' ');
            case '\u000b':
                return strCell.replace('\u000b', ' ');
            case '\f':
                return strCell.replace('\f', ' ');
            case '\r':
                return strCell.replace('\r', ' ');
            case '\u000e':
                return strCell.replace('\u000e', ' ');
            case '\u000f':
                return strCell.replace('\u000f', ' ');
            case '\u2002':
                return strCell.replace('\u2002', ' ');
            case '\u2003':
                return strCell.replace('\u2003', ' ');
            case '\u0640':
                return strCell.replace('\u0640', ' ');
            case '\uffff':
                return strCell.replace('\uffff', ' ');
            default:
                return strCell;
        }
    }

    protected static DCellAttr getCellAttr(Worksheet sheet) {
        return sheet.getBook().getLibSet().getAttr(sheet.getAttrIndex());
    }

    private static boolean isWholeRowSelected(Document2 doc, Table companyData, long[] rangeArray) {
        return getRowSpans(doc, companyData, rangeArray).length == companyData.getChildrenCount();
    }

    public static void deleteRowsRange(Document2 doc, long[] rangeArray) {
        Table companyData = TableUtils.findTableOfRange(doc, rangeArray);
        if (companyData != null) {
            int[][] rowArray = getRowSpans(doc, companyData, rangeArray);
            if (doc.isTrackRevisions() && doc.getContentType() >= 0 && doc.getContentType() <= 5) {
                for (int i = rowArray.length - 1; i >= 0; i--) {
                    TableRow rowElem = companyData.getRow(rowArray[i][0]);
                    int startColumn = rowArray[i][1];
                    int endColumn = rowArray[i][2];
                    while (endColumn >= startColumn) {
                        if (rowElem != null) {
                            TableElement cell = rowElem.getCellAt(endColumn);
                            if (cell != null) {
                                long startOffset = cell.getStartOffset();
                                long endOffset = cell.getEndOffset();
                                if (endOffset > startOffset) {
                                    ((WPDocument) doc).getTracker().remove(startOffset, endOffset - startOffset);
                                }
                            }
                        }
                        endColumn--;
                    }
                }
                return;
            }
            if (rowArray.length == companyData.getChildrenCount()) {
                removeTableContent(companyData);
            } else {
                deleteRowRanges(doc, companyData, rowArray);
            }
        }
    }

    public static long[] applyRowHeightsAndCopy(Document2 doc, long[] rangeArray, boolean isVertical, int partCount, int columnCount, float[] rowHeights) {
        if (isVertical && partCount > 1 && partCount >= rangeArray.length / 2) {
            int heightSize = rowHeights.length;
            Table companyData = TableUtils.findTableOfRange(doc, rangeArray);
            if (companyData == null) {
                return rangeArray;
            }
            TableRow dRow = companyData.getRow(rangeArray[0], doc);
            int nRowIndex = dRow.getIndex();
            if (rangeArray.length != 2 || dRow.getRowAttr().getHeight() != 0.0f) {
                for (int nIndex = 0; nIndex < heightSize; nIndex++) {
                    if (companyData.getRow(nRowIndex + nIndex).getRowAttr().getHeightRule() != 1) {
                        companyData.setRowHeightForGrid(nRowIndex + nIndex, rowHeights[nIndex]);
                    }
                }
            }
        }
        return copyRangeCells(doc, rangeArray, isVertical, partCount, columnCount);
    }

    protected static DocumentEvent createRangeEvent(Document2 doc, long startPos, long rangeLength, int type) {
        long length = rangeLength < 1L ? 1L : rangeLength;
        long start = startPos < 0L ? 0L : startPos;
        return ((WPDocument) doc).createSpecialEvent(doc, start, length, type, 0);
    }

    private static void adjustFormulasAfterDelete(Document2 doc, Table companyData, int[][] rowArray, boolean isVertical) {
        if (isVertical) {
            int rowSize = rowArray.length;
            if (canMerge() && rowArray[rowSize - 1][2] >= rowArray[0][1]) {
                UndoEdit2 undo = TableUtils.getWorkBook(doc).adjustFTFormula(TableUtils.getSheetByID(doc, companyData.getSheetID()), rowArray[0][0], rowArray[0][1], rowArray[rowSize - 1][0], rowArray[rowSize - 1][2], true, false, false);
                if (doc.getUndoFlag()) {
                    doc.fireUndoableEditUpdate(undo);
                }
            }
        }
    }

    protected static DCellAttr getSheetCellAttr(Document2 doc, int sheetID) {
        Worksheet sheet = TableUtils.getSheetByID(doc, sheetID);
        return TableUtils.getWorkBook(doc).getLibSet().getAttr(sheet.getAttrIndex());
    }

    private static boolean isBlockSelectable(Table companyData, int[][] rowArray, int[] xRange) {
        if (rowArray.length == companyData.getRowCount()) {
            return true;
        }
        int startRow = companyData.getCell(rowArray[0][0], rowArray[0][1]).getRange().getStartRow();
        int endRow = companyData.getCell(rowArray[rowArray.length - 1][0], rowArray[rowArray.length - 1][1]).getRange().getEndRow();
        if (startRow == companyData.getStartRow() && endRow == companyData.getEndRow()) {
            for (int[] subRow : rowArray) {
                for (int j = subRow[1]; j <= subRow[2]; j++) {
                    if (!companyData.getCell(subRow[0], j).isSelected()) {
                        BasicRange bRange = companyData.getCell(subRow[0], j).getRange();
                        if (bRange.getStartColumn() > xRange[1] && bRange.getEndColumn() < xRange[0]) {
                            return false;
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }
}
