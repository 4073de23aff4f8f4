package emo.table.model;

import app.table.model.CellFormat;
import app.table.model.Table;
import app.table.model.TableAttr;
import emo.table.model.TableCell;
import app.table.model.TableElement;
import app.table.model.TableNode;
import app.table.model.TableRow;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import doc.model.api.Element2;
import app.doc.util.ShortTableSearch;
import emo.table.model.LayoutHelper;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.system.link.ClipItem;
import emo.system.link.ClipboardHelper;
import emo.system.link.pastelink.PasteLinkFlags;
import emo.table.model.undo.CellInsertUndo;
import emo.table.model.undo.ElementEdit;
import emo.table.model.undo.OffsetUndo;
import emo.wp.model.WPClipItemInfo;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.List;

// Static helpers that edit the cells, rows and ranges of tables inside a document.
public class TableRangeEditor {

    private static void removeCellRanges(Document2 doc, Table table, int[][] ranges,
                                         DocumentEvent rangeEvent, DocumentEvent editEvent) {
        int rangeCount = ranges.length;
        Worksheet worksheet = TableUtils.getSheetByID(doc, table.getSheetID());

        for (int i = rangeCount - 1; i >= 0; i--) {
            TableRow row = table.getRow(ranges[i][0]);
            int startCol = ranges[i][1];
            for (int col = ranges[i][2]; col >= startCol; col--) {
                if (row == null) {
                    continue;
                }
                TableCell cell = row.getCell(col);
                if (cell == null || cell.isSelected()) {
                    continue;
                }
                long cellStart = cell.getStartOffset();
                long cellEnd = cell.getEndOffset();
                if (cellEnd <= cellStart) {
                    continue;
                }
                boolean tracking = doc.isTrackRevisions();
                if (tracking) {
                    doc.setTrackRevisions(false);
                }

                CellFormat format = cell.getFormat();
                boolean hasItalic = format.isItalic();
                boolean hasUnderline = format.isUnderline();
                BasicRange range = cell.getRange();
                int startRow = range.r0();
                int startColNo = range.c0();
                int endRow = range.r1();
                int endColNo = range.c1();

                if (hasItalic) {
                    format.setItalic(false);
                }
                if (hasUnderline) {
                    format.setBold(false);
                    setCellValueWithUndo(doc, worksheet, range.r0(), range.c0(), null);
                }

                for (int r = startRow; r <= endRow; r++) {
                    for (int c = startColNo; c <= endColNo; c++) {
                        int attrIndex = createCellAttr(doc, table, worksheet, r, c);
                        setCellAttrIndex(doc, worksheet, r, c, attrIndex);
                    }
                }

                TableNode deleted = deleteCellUndoable(table, cell, editEvent);
                rangeEvent.setTableRange(deleted);
                ((WPDocument) doc).removeForFtRevision(cellStart, cellEnd - cellStart);

                if (tracking) {
                    doc.setTrackRevisions(true);
                }
            }
        }
    }

    public static long splitTableAt(Document2 doc, Table table, long offset, boolean inheritRegion,
                                    boolean horizontalSplit) {
        TableRow row = table.getRow(offset, doc);
        long rowStart = row.getStartOffset();
        int rowIndex = row.getIndex();
        int splitColumn = row.findCell(doc, offset).getRange().getStartColumn();

        if (horizontalSplit && rowIndex == 0) {
            return insertParagraphBreak(doc, table);
        }
        if (!horizontalSplit && (splitColumn == 0 || splitColumn == table.getEndCol())) {
            return offset;
        }

        updateRowContent(doc, table, horizontalSplit, rowIndex, splitColumn);
        boolean removeTrailingBreak = false;
        PasteLinkFlags.setInitialized(true);

        Table rootTable = TableUtils.findRootTable(table.getEndOffset(), doc);
        long anchorOffset;
        if (table.getParent() == null && rootTable != null) {
            anchorOffset = table.getEndOffset();
            doc.insertString(anchorOffset, String.valueOf('\n'), null, null, 0x1);
            removeTrailingBreak = true;
        } else {
            anchorOffset = table.getEndOffset();
        }

        Table splitTable;
        if (horizontalSplit) {
            splitTable = createRowsBlock(doc, anchorOffset, table, rowIndex, table.getEndRow(), inheritRegion);
            TableRow firstRow = table.getRow(rowIndex);
            TableRow lastRow = table.getRow(table.getEndRow());
            selectRowRange(doc, table, firstRow, lastRow);
        } else {
            splitTable = createColumnBlock(doc, anchorOffset, table, splitColumn, inheritRegion);
        }

        PasteLinkFlags.setInitialized(false);
        TableAttr newAttr = splitTable.getTableAttr();
        TableAttr oldAttr = table.getTableAttr();
        if (!newAttr.isResizable()) {
            newAttr.setRightPad(splitTable.getWidth());
            oldAttr.setRightPad(table.getWidth());
        }

        if (removeTrailingBreak) {
            doc.remove(splitTable.getEndOffset(), 1L);
        }

        return rowStart;
    }

    private static void moveCellRangesToAux(Document2 doc, Table table, int[][] ranges) {
        TableCell targetCell = table.getRow(ranges[0][0]).getCell(ranges[0][1]);
        TableCell refCell = table.getRow(ranges[0][0]).getCell(ranges[0][2]);
        AttributeSet2 paraAttrs = doc.getParagraph(refCell.getStartOffset()).getAttributes();
        ESimpleAttributeSet paraSet = paraAttrs.getAttributes(doc) != null ? new ESimpleAttributeSet(paraAttrs, doc)
                : new ESimpleAttributeSet(new short[]{-9, 0, 0});
        int rangeCount = ranges.length;
        List<TableCell> copiedCells = new ArrayList();
        boolean tracking = doc.isTrackRevisions();
        if (tracking) {
            doc.setTrackRevisions(false);
        }
        for (int i = 0; i < rangeCount; i++) {
            TableRow row = table.getRow(ranges[i][0]);
            for (int col = ranges[i][1]; col <= ranges[i][2]; col++) {
                TableCell sourceCell = row.getCell(col);
                copiedCells.add(sourceCell);
                if (!sourceCell.isBottomRight()) {
                    ClipItem clip = ClipboardHelper.newItem();
                    WPClipItemInfo info = new WPClipItemInfo();
                    info.setPasteinSrcCopyDoc(true);
                    clip.setAssistant(info);
                    long start = sourceCell.getStartOffset();
                    long end = sourceCell.getEndOffset();
                    PasteLinkFlags.setInitialized(true);
                    doc.copy(start, end - start, clip);
                    ((WPDocument) doc).mremove(start, end - start - 1);
                    doc.paste(targetCell.getEndOffset() - 1, clip);
                    clip.dispose();
                    PasteLinkFlags.setInitialized(false);
                }
            }
        }
        DoorsSheet auxSheet = table.getSheet().getAuxSheet();
        if (!targetCell.isBottomRight()) {
            removeLastParagraph(auxSheet, (ComposeElement) targetCell.getCellValue(), targetCell, doc);
        } else {
            long cellStart = targetCell.getStartOffset();
            ((WPDocument) doc).msetParagraphAttributes(cellStart, 1L, paraSet);
        }
        doc.setTrackRevisions(tracking);
    }

    private static long[][] getRowCellOffsets(Table table, int[] colRange, boolean atStart) {
        int targetCol;
        if (atStart) {
            targetCol = colRange[0];
        } else {
            targetCol = colRange[0] + 1;
        }
        int startRow = table.getStartRow();
        int endRow = table.getEndRow();
        int rowCount = table.getRowCount();
        long[][] offsets = new long[rowCount][2];
        for (int r = startRow; r <= endRow; r++) {
            TableElement cell = table.getCellForGrid(r, targetCol);
            if (cell == null) {
                offsets[r][0] = 0L;
                offsets[r][1] = 0L;
            } else {
                offsets[r][0] = cell.getStartOffset();
                offsets[r][1] = cell.getIndex();
            }
        }
        return offsets;
    }

    public static void appendCellText(Table table, DoorsWorkbook workbook,
                                      StringBuffer output) {
        int startRow = table.getStartRow();
        int endRow = table.getEndRow();
        int startCol = table.getStartCol();
        int endCol = table.getEndCol() - 1;
        Worksheet sheet = (Worksheet) workbook.getDoorsSheet(table.getSheetID());
        DoorsSheet auxSheet = sheet.getAuxSheet();
        DoorsSheet auxSheetWrapper = workbook.getDoorsSheetByData(auxSheet.getParentDoorsData().getDataId());

        for (int row = startRow; row <= endRow; row++) {
            for (int col = startCol; col <= endCol; col++) {
                Object value = TableUtils.getCellElement(sheet, row, col);
                if (value != null && (value instanceof ComposeElement)) {
                    ComposeElement element = (ComposeElement) value;
                    int firstParaRow = element.getStartParaRow(null);
                    int lastParaRow = element.getEndParaRow(null);
                    for (int paraRow = firstParaRow; paraRow < lastParaRow; paraRow++) {
                        int elementCount = 0;
                        ParagraphElement paragraph = (ParagraphElement) ElementUtil.getElementAt(auxSheet, paraRow, 0);
                        // A paragraph may point to a nested table; its text is collected recursively.
                        Table nestedTable = (Table) auxSheetWrapper.getCellObject(89,
                                ShortTableSearch.findValue(paragraph.getOtherAttr(), 16048));
                        if (nestedTable != null) {
                            appendCellText(nestedTable, workbook, output);
                        } else {
                            int totalElementCount = ElementUtil.getElementCount(auxSheet, paraRow);
                            while (elementCount < totalElementCount) {
                                Object contentElement = ElementUtil.getElementAt(auxSheet, paraRow, ++elementCount);
                                if (contentElement instanceof Text) {
                                    Text content = (Text) contentElement;
                                    new StringBuffer(content.getText());
                                    output.append(content.getText());
                                }
                            }
                        }
                    }
                }
                if (col == endCol && output.length() > 0 && output.toString().endsWith("\r")) {
                    output.replace(output.length() - 1, output.length() - 1, "\n");
                }
            }
        }
    }

    // Merges ranges that share a row. The second group, when present, holds the rows whose
    // merged parts neither touched nor contained each other.
    private static int[][][] splitRangeGroups(int[][] ranges) {
        int rowCount = ranges.length;
        int rangeCount = rowCount;
        int[][] splitRanges = new int[rowCount][3];
        boolean splitNeeded = false;
        for (int i = rowCount - 1; i > 0; i--) {
            if (ranges[i][0] == ranges[i - 1][0]) {
                int prevStart = ranges[i - 1][1];
                int currentStart = ranges[i][1];
                int prevEnd = ranges[i - 1][2];
                int currentEnd = ranges[i][2];
                ranges[i - 1][1] = Math.min(ranges[i][1], ranges[i - 1][1]);
                ranges[i - 1][2] = Math.max(ranges[i][2], ranges[i - 1][2]);
                for (int j = i; j < rowCount - 1; j++) {
                    swapRangeEntries(ranges, j, j + 1);
                }
                rangeCount--;
                boolean touchesPrev = Math.abs(prevEnd - currentStart) == 1;
                boolean touchesNext = Math.abs(prevStart - currentEnd) == 1;
                boolean sameRange = prevStart <= currentStart && prevEnd >= currentEnd
                        || prevStart >= currentStart && prevEnd <= currentEnd;
                if (!touchesPrev && !touchesNext && !sameRange) {
                    splitRanges[i] = ranges[i];
                    splitNeeded = true;
                }
            }
        }
        int[][] mergedRanges = new int[rangeCount][3];
        System.arraycopy(ranges, 0, mergedRanges, 0, rangeCount);
        if (splitNeeded) {
            return new int[][][]{mergedRanges, splitRanges};
        }
        return new int[][][]{mergedRanges};
    }

    // Rebuilds the cells of fromRow between startCol and endCol with the cell layout of toRow.
    private static void moveCellRange(Document2 doc, Table table, int fromRow, int toRow,
                                      int startCol, int endCol, DocumentEvent rangeEvent,
                                      DocumentEvent editEvent) {
        if (fromRow == toRow) {
            return;
        }
        TableElement destStart = table.getCellForGrid(toRow, startCol);
        TableElement destEnd = table.getCellForGrid(toRow, endCol);
        int destStartIndex = destStart.getIndex();
        int destEndIndex = destEnd.getIndex();

        TableElement sourceStart = table.getCellForGrid(fromRow, startCol);
        TableElement sourceEnd = table.getCellForGrid(fromRow, endCol);
        int sourceStartIndex = sourceStart.getIndex();
        int sourceEndIndex = sourceEnd.getIndex();

        TableCell[] sourceCells = new TableCell[sourceEndIndex - sourceStartIndex + 1];
        for (int i = sourceStartIndex; i <= sourceEndIndex; i++) {
            int idx = i - sourceStartIndex;
            sourceCells[idx] = table.getCell(fromRow, i);
            sourceCells[idx].clearContent();
        }
        TableCell[] destCells = new TableCell[destEndIndex - destStartIndex + 1];
        for (int i = destStartIndex; i <= destEndIndex; i++) {
            destCells[i - destStartIndex] = table.getCell(toRow, i);
        }
        if (!hasRangeChanged(sourceCells, destCells)) {
            return;
        }

        long sourceRegionStart = sourceStart.getStartOffset();
        long sourceRegionEnd = sourceEnd.getEndOffset();
        long sourceRegionLength = sourceRegionEnd - sourceRegionStart;
        long formulaRegionLength = 0L;
        for (int i = destStartIndex; i <= destEndIndex; i++) {
            if (!destCells[i - destStartIndex].isFormula()) {
                formulaRegionLength++;
            }
        }
        long moveDelta = formulaRegionLength;
        if (doc.getUndoFlag()) {
            OffsetUndo flagUndo = new OffsetUndo(doc, table, table.getStartOffset(),
                    1L, 2, 0);
            doc.fireUndoableEditUpdate(flagUndo);
        }

        if (sourceRegionLength != moveDelta) {
            boolean hasUndo = doc.getUndoFlag();
            if (sourceRegionLength > moveDelta) {
                if (hasUndo) {
                    OffsetUndo sourceUndo = new OffsetUndo(doc, table, sourceRegionStart,
                            sourceRegionLength - moveDelta, 1, 1);
                    doc.fireUndoableEditUpdate(sourceUndo);
                }
                removeRangeOffsets(doc, table, sourceRegionStart, sourceRegionLength - moveDelta);
            } else {
                if (hasUndo) {
                    OffsetUndo blankUndo = new OffsetUndo(doc, table, sourceRegionEnd,
                            moveDelta - sourceRegionLength, 0, 1);
                    doc.fireUndoableEditUpdate(blankUndo);
                }
                doc.insertOffset(sourceRegionEnd, moveDelta - sourceRegionLength, true);
            }
        }

        for (int i = sourceStartIndex; i <= sourceEndIndex; i++) {
            sourceCells[i - sourceStartIndex].setCellValue(null);
        }

        TableCell[] newCells = new TableCell[destEndIndex - destStartIndex + 1];
        TableRow destRow = table.getRow(fromRow);
        DoorsSheet auxSheet = TableUtils.getAuxSheetByID(table.getSheetID(), doc);
        long currentOffset = sourceRegionStart;
        for (int i = destStartIndex; i <= destEndIndex; i++) {
            int idx = i - destStartIndex;
            BasicRange oldRange = destCells[idx].getRange();
            BasicRange newRange = new BasicRange(fromRow, oldRange.c0(),
                    oldRange.getRowCount() + fromRow - 1, oldRange.c1());
            TableCell copyCell = new DefaultTableCell(destRow, newRange);
            if (!destCells[idx].isFormula()) {
                copyCell.setCellValue(createComposeElement(auxSheet, doc, currentOffset));
                currentOffset++;
            }
            newCells[idx] = copyCell;
        }
        destRow.replace(doc, sourceStartIndex, sourceEndIndex - sourceStartIndex + 1,
                newCells, rangeEvent, editEvent);

        boolean hasUndo = doc.getUndoFlag();
        if (sourceRegionLength > moveDelta) {
            if (hasUndo) {
                OffsetUndo sourceUndo = new OffsetUndo(doc, table, sourceRegionStart,
                        sourceRegionLength - moveDelta, 1, 0);
                doc.fireUndoableEditUpdate(sourceUndo);
            }
        } else if (hasUndo) {
            OffsetUndo blankUndo = new OffsetUndo(doc, table, sourceRegionEnd,
                    moveDelta - sourceRegionLength, 0, 0);
            doc.fireUndoableEditUpdate(blankUndo);
        }
        if (doc.getUndoFlag()) {
            OffsetUndo flagUndo = new OffsetUndo(doc, table, table.getStartOffset(),
                    1L, 2, 1);
            doc.fireUndoableEditUpdate(flagUndo);
        }
    }

    private static void swapRangeEntries(int[][] ranges, int first, int second) {
        int[] temp = ranges[first];
        ranges[first] = ranges[second];
        ranges[second] = temp;
    }

    protected static ComposeElement createCellElement(DoorsSheet auxSheet,
                                                      Document2 doc, long offset, int attrIndex) {
        Element2 blankText = ElementFactory.createTextElement(doc, null, new char[0]);
        ComposeElement composite = (ComposeElement) ElementFactory.createComposeElement(doc, auxSheet, (short) 10000);
        int paraRow = composite.getStartParaRow(doc);

        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        STAttrStyleManager manager = doc.getAttributeStyleManager();
        manager.setBasedStyle(attrs, attrIndex);
        manager.setHideBulletNumber(attrs, true);
        manager.setParaSpecialIndentValue(attrs, 0.0f);

        Element2 paraAttr = ElementFactory.createAttrElement(doc, attrs, offset, offset + 1L);
        ElementUtil.setElementAt(doc, auxSheet, paraRow, 0, paraAttr);
        ElementUtil.setElementAt(doc, auxSheet, paraRow, 1, blankText);
        return composite;
    }

    protected static Object getCellValueAt(Document2 doc, int sheetID, int row, int col) {
        Worksheet sheet = TableUtils.getSheetByID(doc, sheetID);
        return TableUtils.getCellElement(sheet, row, col);
    }

    private static boolean hasLockedCell(Table table, int[][] ranges) {
        int rangeCount = ranges.length;
        for (int i = 0; i < rangeCount; i++) {
            TableRow row = table.getRow(ranges[i][0]);
            for (int col = ranges[i][1]; col <= ranges[i][2]; col++) {
                TableCell cell = row.getCell(col);
                if (cell.getFormat().isUnderline()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int[][][] mergeRangeGroups(int[][][] groups) {
        int groupCount = groups.length;
        if (groupCount == 1) {
            return groups;
        }
        int mergedCount = 0;
        for (int i = 0; i + 1 < groupCount; i++) {
            if (!isSameLayout(groups[i], groups[i + 1])) {
                continue;
            }
            int cellCount = groups[i + 1].length;
            for (int j = 0; j < cellCount; j++) {
                groups[i + 1][j][1] = Math.min(groups[i][j][1], groups[i + 1][j][1]);
                groups[i + 1][j][2] = Math.max(groups[i][j][2], groups[i + 1][j][2]);
            }
            // Moves the merged-away group to the front, where it is cut off below.
            for (int k = i; k >= 1; k--) {
                swapRangeGroups(groups, k, k - 1);
            }
            mergedCount++;
        }
        if (mergedCount == 0) {
            return groups;
        }
        int resultCount = groupCount - mergedCount;
        int[][][] result = new int[resultCount][][];
        System.arraycopy(groups, mergedCount, result, 0, resultCount);
        return result;
    }

    private static void resetCellRanges(Document2 doc, Table table, int row,
                                        int startCol, int endCol, DocumentEvent rangeEvent,
                                        DocumentEvent editEvent) {
        TableElement startCell = table.getCellForGrid(row, startCol);
        TableElement endCell = table.getCellForGrid(row, endCol);
        int startIndex = startCell.getIndex();
        int endIndex = endCell.getIndex();

        for (int i = startIndex; i <= endIndex; i++) {
            TableCell cell = table.getCell(row, i);
            BasicRange range = cell.getRange();
            if (cell.isFormula()) {
                DoorsSheet auxSheet = TableUtils.getAuxSheetByID(table.getSheetID(), doc);
                long offset = cell.getStartOffset();
                if (doc.getUndoFlag()) {
                    CellInsertUndo undo = new CellInsertUndo(doc, offset, 1L, 0);
                    doc.fireUndoableEditUpdate(undo);
                }
                doc.insertOffset(offset, 1L, true);
                cell.setCellValue(createComposeElement(auxSheet, doc, offset));
            } else if (range.getRowCount() > 1) {
                if (doc.getUndoFlag()) {
                    ElementEdit undo = new ElementEdit(table,
                            row, i, range.clone(), 1);
                    doc.fireUndoableEditUpdate(undo);
                }
                cell.setRange(new BasicRange(range.r0(), range.c0(),
                        range.r0(), range.c1()));
            } else {
                continue;
            }
            TableNode deleted = deleteCellUndoable(table, cell, editEvent);
            rangeEvent.setTableRange(deleted);
        }
    }

    private static void swapRangeGroups(int[][][] groups, int first, int second) {
        int[][] temp = groups[first];
        groups[first] = groups[second];
        groups[second] = temp;
    }

    public static ComposeElement createCellElementWithAttrs(DoorsSheet auxSheet, Document2 doc,
                                                            long offset, AttributeSet2 attrs, AttributeSet2 textAttrs) {
        LayoutHelper.getInstance().applyLayout(textAttrs, doc);
        STAttrStyleManager manager = doc.getAttributeStyleManager();
        ESimpleAttributeSet paraAttrs;
        if (attrs != null) {
            paraAttrs = new ESimpleAttributeSet(attrs, doc);
            manager.setParaWorkTable(paraAttrs, Integer.MIN_VALUE);
            manager.setParaSpecialType(paraAttrs, Integer.MIN_VALUE);
            manager.setNeedRaoPai(paraAttrs, false);
            AttributeUtil.setIntAttribute(paraAttrs, 16362, Integer.MIN_VALUE);
        } else {
            paraAttrs = null;
        }

        Element2 blankText = ElementFactory.createTextElement(doc, textAttrs, new char[0]);
        ComposeElement composite = (ComposeElement) ElementFactory.createComposeElement(doc, auxSheet, (short) 10000);
        int paraRow = composite.getStartParaRow(doc);

        Element2 paraAttr = ElementFactory.createAttrElement(doc, paraAttrs, offset, offset + 1L);
        paraAttr.setAttrsID(manager.addAttrToElement(paraAttr, null, paraAttrs), doc);
        manager.resetAttrMemory();
        ElementUtil.setElementAt(doc, auxSheet, paraRow, 0, paraAttr);
        ElementUtil.setElementAt(doc, auxSheet, paraRow, 1, blankText);
        return composite;
    }

    public static SheetFormula getEmbeddedCellValue(Worksheet sheet, int row, int col) {
        Object value = sheet.getCellValue(row, col);
        if (value != null && (value instanceof SheetFormula)) {
            return (SheetFormula) value;
        }
        return null;
    }

    private static boolean isRangeAtRightEdge(Table table, int[][] ranges) {
        int rangeCount = ranges.length;
        int startRow = ranges[0][0];
        int endRow = ranges[rangeCount - 1][0] + rangeCount;
        int tableEndRow = table.getEndRow();
        if (endRow > tableEndRow) {
            endRow = tableEndRow;
        }

        TableCell firstCell = table.getCell(ranges[0][0], ranges[0][1]);
        TableElement referenceCell = table.getCell(ranges[0][0], ranges[0][2]);
        if (firstCell.isSelected() && rangeCount > 1) {
            for (int i = 1; i < rangeCount; i++) {
                TableCell candidate = table.getCell(ranges[i][0], ranges[i][1]);
                if (!candidate.isSelected()) {
                    referenceCell = table.getCell(ranges[i][0], ranges[i][2]);
                }
            }
        }
        int targetCol = referenceCell.getRange().getEndColumn();
        for (int row = startRow; row <= endRow; row++) {
            TableCell cell = table.getCellForGrid(row, targetCol);
            if (cell != null && !cell.isSelected()) {
                continue;
            }
            TableRow tableRow = table.getRow(row);
            int lastCol = tableRow.getCell(tableRow.getChildrenCount() - 1).getRange().getEndColumn();
            if (targetCol >= lastCol) {
                return true;
            }
        }
        return false;
    }
}
