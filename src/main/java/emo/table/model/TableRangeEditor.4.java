package emo.table.model;

import emo.table.model.CalcObject;
import emo.table.model.Row;
import emo.table.model.StructureEdit;
import app.table.model.Table;
import app.table.model.TableCell;
import app.table.model.TableNode;
import doc.model.api.AttributeSet;
import emo.table.model.EditContext;
import app.model.TextDocument;
import emo.fc.html.TextElement;
import emo.table.model.AttrReader;
import app.doc.util.ElementLocator;
import emo.table.model.StyleDefaults;

import emo.commonkit.UnitConverter;
import emo.commonkit.ValueFormatter;
import emo.commonkit.media.Media;
import app.table.model.CellFormat;
import emo.commonobj.DCellAttr;
import emo.commonobj.FormattedValue;
import emo.commonobj.Picture;
import emo.doors.AuxSheet;
import emo.doors.BasicRange;
import emo.doors.DoorsBook;
import emo.doors.DoorsUtil;
import emo.doors.object.FormulaCommonError;
import emo.doors.undo.UndoEdit;
import emo.interfacekit.table.TableKit;
import emo.interfaces.ss.CellContent;
import emo.interfaces.ss.Sheet;
import emo.interfaces.ss.SheetCell;
import emo.interfaces.ss.TextValue;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementStore;
import emo.simpletext.model.OtherAttrs;
import emo.simpletext.model.ParaTable;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.simpletext.model.TextEvent;
import emo.table.model.undo.CellStructureEdit;
import emo.table.model.undo.ExtAttrEdit;
import emo.table.model.undo.InsertTableEdit;
import emo.wp.model.WPDocument;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class TableRangeEditor {

    /** Builds [row, firstCell, lastCell] ranges covering whole rows and applies them. */
    private static void applyRowRange(TextDocument document, Table table, Row startRow, Row endRow) {
        // The end row must not come before the start row, or the array size turns negative. For
        // example, rows 2..4 give three ranges starting at cell 0.
        int startIndex = startRow.getIndex();
        int endIndex = endRow.getIndex();
        int[] dims = new int[2];
        dims[1] = 3;
        dims[0] = endIndex - startIndex + 1;
        int[][] ranges = (int[][]) Array.newInstance(int.class, dims);
        for (int rowIndex = startIndex; rowIndex <= endIndex; rowIndex++) {
            int slot = rowIndex - startIndex;
            ranges[slot][0] = rowIndex;
            ranges[slot][1] = 0;
            ranges[slot][2] = table.getRow(rowIndex).getChildrenCount() - 1;
        }
        applyCellRanges(document, table, ranges);
    }

    /**
     * Walks ranges bottom-up and each row's cells right to left, so the cells a split adds never
     * shift the indices of cells still to be visited.
     */
    private static void splitCellsHorizontally(TextDocument document, Table table, int[][] ranges, int parts,
            EditContext firstContext, EditContext secondContext) {
        for (int rangeIndex = ranges.length - 1; rangeIndex >= 0; rangeIndex--) {
            Row row = table.getRow(ranges[rangeIndex][0]);
            int firstCell = ranges[rangeIndex][1];
            for (int cellIndex = ranges[rangeIndex][2]; cellIndex >= firstCell; cellIndex--) {
                TableCell cell = row.getCell(cellIndex);
                if (!cell.isMergedPart()) {
                    float width = cell.getWidth();
                    // every part needs at least 16 units of width
                    float minWidth = parts * 16;
                    if (width < minWidth) {
                        int endColumn = cell.getRange().getEndColumn();
                        table.setColumnWidthForGrid(endColumn, table.getColumnWidthForGrid(endColumn) + (minWidth - width));
                        width = minWidth;
                    }
                    float partWidth = width / parts;
                    // Splits parts-1 times, each time on the cell the previous split returned. A
                    // null return keeps the old width for the next step.
                    for (int part = 0; part < parts - 1; part++) {
                        cell = splitCell(document, table, cell, width - partWidth, firstContext, secondContext);
                        if (cell != null) {
                            width = cell.getWidth();
                        }
                    }
                }
            }
        }
    }

    protected static StructureEdit createRemoveCellEdit(Table table, TableCell cell, EditContext context) {
        TextDocument document = table.getDocument();
        // The undo edit is posted only while undo recording is on. The structure edit is returned
        // either way.
        if (document.getUndoFlag()) {
            document.fireUndoableEditUpdate(new CellStructureEdit(table, cell, context, 4));
        }
        // The cell's parent must be a Row.
        TableNode parent = (Row) cell.getParent();
        int index = cell.getIndex();
        // The same single-cell array serves as both node arrays of the edit.
        TableNode[] nodes = {cell};
        return new TableStructureEdit(table, parent, parent.getIndex(), index, nodes, nodes, 4);
    }

    public static String getDisplayText(CellContent content, Sheet sheet) {
        Object value = content.getValue();
        // Checked in this order. CalcObject and Picture values both show error string 13, and
        // anything else goes to ValueFormatter.
        if (value instanceof FormattedValue) {
            return ((FormattedValue) value).toDisplayString(sheet.getParent());
        }
        if (value instanceof Media) {
            return ((Media) value).getMediaName();
        }
        if (value instanceof FormulaCommonError) {
            return ((FormulaCommonError) value).getCommonErrorString();
        }
        if (value instanceof CalcObject) {
            return FormulaCommonError.getCommonErrorString(13);
        }
        if (value instanceof Picture) {
            return FormulaCommonError.getCommonErrorString(13);
        }
        if (value instanceof TextValue) {
            return value.toString();
        }
        return ValueFormatter.format(value);
    }

    protected static DCellAttr copySheetCellAttr(Sheet sheet) {
        DCellAttr attr = getSheetCellAttr(sheet);
        if (attr != null) {
            // Returns a clone, not the sheet's own instance. The result is null when the sheet has
            // none.
            return (DCellAttr) attr.clone();
        }
        return null;
    }

    /** True when every range starts at the first cell and ends at the last (or second to last) cell of its row. */
    private static boolean coversFullRows(Table table, int[][] ranges) {
        int length = ranges.length;
        if (length > 0) {
            for (int rangeIndex = 0; rangeIndex < length; rangeIndex++) {
                TableNode row = table.getRow(ranges[rangeIndex][0]);
                // Since && binds tighter than ||, this fails when the range does not start at cell
                // 0, or when it ends at neither of the last two cells.
                if (ranges[rangeIndex][1] != 0 || ranges[rangeIndex][2] != row.getChildrenCount() - 2
                        && ranges[rangeIndex][2] != row.getChildrenCount() - 1) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public static void deleteTableAt(long offset, TextDocument document) {
        // Nothing happens when no element is found at the offset or no table contains it.
        if (ElementLocator.locate(document, offset) == null) {
            return;
        }
        Table table = TableKit.getTableAt(offset, document);
        if (table != null) {
            removeTable(table);
        }
    }

    private static int[][] splitRows(TextDocument document, Table table, int[][] ranges, int parts,
            EditContext firstContext, EditContext secondContext) {
        Row row = table.getRow(ranges[0][0]);
        // Only the first range's row is split, and its height is shared equally. For example, a
        // height of 60 in 3 parts gives three rows of 20.
        float rowHeight = table.getRowHeightForGrid(ranges[0][0]) / parts;
        int childrenCount = row.getChildrenCount();
        // Formats are copied before rows are inserted, so every new row repeats the original row's
        // cell formats.
        CellFormat[] formats = new CellFormat[childrenCount];
        for (int cellIndex = 0; cellIndex < childrenCount; cellIndex++) {
            formats[cellIndex] = row.getCell(cellIndex).getCellData().getFormat().copy();
        }
        int extraRows;
        int insertCount = extraRows = parts - 1;
        insertRowsWithFormats(document, table, ranges, extraRows, formats, firstContext, secondContext);
        adjustRowIndices(document, table, ranges[0][0], insertCount);
        // The original row followed by the parts-1 new rows. With parts of 1, nothing is inserted.
        int lastRow = ranges[0][0] + parts - 1;
        for (int rowIndex = ranges[0][0]; rowIndex <= lastRow; rowIndex++) {
            table.setRowHeightForGrid(rowIndex, rowHeight);
        }
        int[] dims = new int[2];
        dims[1] = 3;
        dims[0] = parts;
        // One range per resulting row, each with the first range's cell span.
        int[][] result = (int[][]) Array.newInstance(int.class, dims);
        for (int slot = 0; slot < result.length; slot++) {
            result[slot][0] = ranges[0][0] + slot;
            result[slot][1] = ranges[0][1];
            result[slot][2] = ranges[0][2];
        }
        return result;
    }

    private static Table createTableModel(TextDocument document, long offset, int rowCount, int colCount,
            TextElement[][] elements, AttributeSet attributes) {
        int sheetId = TableKit.newSheetId(document);
        // Sheet range is rows 0..rowCount-1 and columns 0..colCount-1. Both counts must be at
        // least 1.
        Table table = new FTModel(offset, sheetId, 0, 0, rowCount - 1, colCount - 1);
        TableKit.initSheet(sheetId, document);
        int objectIndex = document.getAuxSheet().setCellObject(89, table);
        table.setDocument(document);
        table.setTableAttr(new TableAttr(table));
        // The object index from the aux sheet is written into the leaf's attributes. The same
        // array is then set on the paragraph, so both refer to this table.
        short[] otherAttr = OtherAttrs.setAttr(elements[0][1].getOtherAttr(), 16048, objectIndex);
        elements[0][1].setOtherAttr(otherAttr);
        table.setElement(elements[0][0]);
        ESimpleAttributeSet set = new ESimpleAttributeSet(attributes, document);
        STAttrStyleManager attributeStyleManager = document.getAttributeStyleManager();
        attributeStyleManager.setParaSpecialType(set, 0);
        attributeStyleManager.setParaAlignType(set, attributeStyleManager.getParaAlignType(attributes));
        int addAttrToElement = attributeStyleManager.addAttrToElement(elements[0][0], null, set);
        elements[0][0].setAttrsID(addAttrToElement, document);
        elements[0][0].setOtherAttr(otherAttr);
        attributeStyleManager.resetAttrMemory();
        return table;
    }

    /** Collects the row header cells of both tables, the first table's rows first. */
    private static SheetCell[] collectRowCells(TextDocument document, Table first, Table second) {
        int rowCount = first.getRowCount();
        int total = second.getRowCount() + rowCount;
        SheetCell[] cells = new SheetCell[total];
        Sheet firstSheet = TableKit.getSheet(document, first.getSheetID());
        Sheet secondSheet = TableKit.getSheet(document, second.getSheetID());
        for (int index = 0; index < total; index++) {
            // Second-table rows follow the first. For example, with 3 first rows, index 4 reads
            // row 1 of the second table.
            cells[index] = index < rowCount ? firstSheet.getCell(index, -1) : secondSheet.getCell(index - rowCount, -1);
        }
        return cells;
    }

    public static DCellAttr copyDocCellAttr(TextDocument document, int index) {
        DCellAttr attr = getDocCellAttr(document, index);
        if (attr != null) {
            // Returns a clone, not the document's own instance. The result is null when there is
            // none.
            return (DCellAttr) attr.clone();
        }
        return null;
    }

    /** True when the ranges cover every row of the table from its first to its last (or second to last) cell. */
    private static boolean coversWholeTable(Table table, int[][] ranges) {
        int rowCount = table.getRowCount();
        // Matches ranges to rows by position only: ranges[i] is checked against row i, and
        // ranges[i][0] is never read. A table with no rows and an empty ranges array counts as
        // covered.
        if (rowCount == ranges.length) {
            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                int childrenCount = table.getRow(rowIndex).getChildrenCount();
                if (ranges[rowIndex][1] != 0) {
                    return false;
                }
                if (ranges[rowIndex][2] != childrenCount - 1) {
                    int lastCell = ranges[rowIndex][2];
                    childrenCount -= 2;
                    if (lastCell != childrenCount) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    public static void removeTable(Table table) {
        long startOffset = table.getStartOffset();
        long endOffset = table.getEndOffset();
        // Removes the table's whole span, from start to end offset.
        table.getDocument().remove(startOffset, endOffset - startOffset);
    }

    /** Inserts an empty paragraph next to the table and returns its offset. */
    private static long insertParagraphBefore(TextDocument document, Table table) {
        long startOffset = table.getStartOffset();
        Table parent = (Table) table.getParent();
        // For a nested table, the boundary is the start of the enclosing cell's content; otherwise
        // it is the start of the section.
        long sectionStart = (parent == null ? ElementFactory.getSection(document, startOffset)
                : (ComposeElement) parent.getCell(startOffset, document).getCellValue()).getStartOffset(document);
        int insertInside = 1;
        int atSectionStart;
        if (startOffset == sectionStart) {
            atSectionStart = 1;
        } else {
            atSectionStart = 0;
        }
        long previousOffset = startOffset - 1L;
        TableNode previousTable = TableKit.getTableAt(previousOffset, document);
        // With no table right before this one, the case is handled like a section start.
        if (previousTable == null && table != null) {
            atSectionStart = 1;
        }
        int adjacentTable = atSectionStart != 0 || previousTable == null
                || previousTable.getEndOffset() != table.getStartOffset() ? 0 : 1;
        boolean special = atSectionStart != 0 ? false
                : isSpecialParagraph(document, (ParagraphElement) document.getParagraph(previousOffset), null);
        // The paragraph goes inside the preceding text, at its last offset, only when none of
        // these hold. Otherwise the break is inserted at the table's own start.
        if (atSectionStart != 0 || adjacentTable != 0 || special) {
            insertInside = 0;
        }
        String lineBreak = String.valueOf('\n');
        ESimpleAttributeSet set = new ESimpleAttributeSet(new short[]{-9, 0, 0});
        if (table.getParent() == null && insertInside == 0) {
            document.insertString(startOffset, lineBreak, null, null, 1);
            ((WPDocument) document).msetParagraphAttributes(startOffset, 1L, set);
            return startOffset;
        }
        if (insertInside != 0) {
            startOffset = previousOffset;
        }
        document.insertString(startOffset, lineBreak, null);
        ((WPDocument) document).msetParagraphAttributes(insertInside != 0 ? startOffset + 1L : startOffset, 1L, set);
        // Returns the offset of the new empty paragraph, one past the insertion point when
        // inserted inside.
        return insertInside != 0 ? startOffset + 1L : startOffset;
    }

    private static TextElement[][] createTableElements(TextDocument document, TextElement element, long offset) {
        // A 1x2 array: [0][0] is a paragraph spanning offset..offset+1, and [0][1] is a leaf
        // holding a single '\r'.
        TextElement[][] elements = (TextElement[][]) Array.newInstance(TextElement.class, 1, 2);
        char[] chars = {'\r'};
        elements[0][1] = ElementFactory.createLeaf(document, null, chars);
        elements[0][0] = ElementFactory.createParagraph(document, null, offset, offset + 1L);
        return elements;
    }

    private static float getExtAttrValue(Sheet sheet, int row, int col, boolean raw) {
        int extAttrIndex = sheet.getExtAttrIndex(row, col, 16265);
        if (!DoorsUtil.isValidIndex(extAttrIndex)) {
            return 0.0F;
        }
        // The index itself is the stored value, in thousandths. For example, 2500 gives 2.5 raw;
        // otherwise it is unit-converted first. An invalid index yields 0.
        float value = extAttrIndex;
        if (raw) {
            return value / 1000.0F;
        }
        return UnitConverter.convertUnit(value) / 1000.0F;
    }

    private static int[][] getAllCellRanges(Table table) {
        int childrenCount = table.getChildrenCount();
        int[] dims = new int[2];
        dims[1] = 3;
        dims[0] = childrenCount;
        int[][] ranges = (int[][]) Array.newInstance(int.class, dims);
        // The table's children count is taken as its row count.
        for (int rowIndex = 0; rowIndex < childrenCount; rowIndex++) {
            ranges[rowIndex][0] = rowIndex;
            ranges[rowIndex][1] = 0;
            ranges[rowIndex][2] = table.getRow(rowIndex).getChildrenCount() - 1;
        }
        return ranges;
    }

    public static boolean isWholeTableSelected(TextDocument document, Table table, long[] offsets) {
        // Only the first set of ranges from the selection is tested.
        return coversWholeTable(table, getSelectionRanges(document, table, offsets)[0]);
    }

    private static void removeTableRange(Table table) {
        long startOffset = table.getStartOffset();
        long endOffset = table.getEndOffset();
        removeRange(table.getDocument(), startOffset, endOffset - startOffset);
    }

    public static long resolveOffset(TextDocument document, long offset, boolean flag) {
        return resolveOffsetAt(document, offset, flag, true);
    }

    public static Table insertTable(int styleIndex, long offset, AttributeSet attributes, boolean doubleBreak,
            TextDocument document, int sheetId, int endRow, int endCol, boolean setStart) {
        String breaks = doubleBreak ? "\n\n" : "\n";
        // With a double break, the table starts one past offset, behind the first break.
        FTModel model = new FTModel(offset + breaks.length() - 1L, sheetId, 0, 0, endRow, endCol);
        TableKit.initSheet(sheetId, document);
        int objectIndex = document.getAuxSheet().setCellObject(89, model);
        model.setDocument(document);
        model.setTableAttr(new TableAttr(model));
        model.getTableAttr().setStyleIndex(styleIndex);
        model.createRows();
        if (setStart) {
            // Applied before the elements exist, so the start matches the model's offset.
            setTableStart(model, offset + (long) (doubleBreak ? 1 : 0));
        }
        TextEvent event = new TextEvent(document, offset, breaks.length(), 1, 0);
        StyleDefaults.getInstance().apply(attributes, document);
        TextElement[] elements = ElementFactory.createElements(event, breaks, attributes);
        ElementStore.INSTANCE.insertElements(offset, breaks.length(), elements, -2, event);
        document.getBidiStrategy().updateRange(document, offset, breaks.length(), true);
        long tableLength = model.getEndOffset() - model.getStartOffset();
        // Reserves the remaining length of the table's span after the inserted breaks.
        document.insertOffset(offset + (doubleBreak ? 2 : 1), tableLength - 1L, true);
        TextElement paragraph;
        if (doubleBreak) {
            // With two breaks, the elements are paragraph, leaf, paragraph, leaf. The table is
            // tied to the second pair.
            paragraph = elements[2];
        } else {
            paragraph = elements[0];
        }
        TextElement leaf = doubleBreak ? elements[3] : elements[1];
        short[] otherAttr = paragraph.getOtherAttr();
        // Works on a copy of the paragraph's array, or on null when it has none. The result holds
        // the object index under 16048 and is shared by the leaf and the paragraph.
        short[] tableAttr = OtherAttrs.setAttr(otherAttr != null ? (short[]) otherAttr.clone() : otherAttr, 16048,
                objectIndex);
        leaf.setOtherAttr(tableAttr);
        model.setElement(paragraph);
        ESimpleAttributeSet set = new ESimpleAttributeSet();
        STAttrStyleManager attributeStyleManager = document.getAttributeStyleManager();
        attributeStyleManager.setParaSpecialType(set, 0);
        // Direction 0 gives alignment 0. Any other direction gives 2.
        if (model.getTableAttr().getDirection() == 0) {
            attributeStyleManager.setParaAlignType(set, 0);
        } else {
            attributeStyleManager.setParaAlignType(set, 2);
        }
        attributeStyleManager.setParaLevel(set, 0);
        paragraph.setAttrsID(attributeStyleManager.addAttrToElement(paragraph, null, set), document);
        attributeStyleManager.resetAttrMemory();
        paragraph.setOtherAttr(tableAttr);
        document.addHandler(17, new FTHandler(document));
        // The undo edit is posted only while undo recording is on. It captures everything needed
        // to reverse the insert.
        if (document.getUndoFlag()) {
            document.fireUndoableEditUpdate(new InsertTableEdit(document, model, offset, objectIndex, elements, breaks,
                    doubleBreak, tableLength, tableAttr));
        }
        if (setStart) {
            TableKit.refresh(document);
        }
        TableKit.addTable(document, model);
        ((WPDocument) document).fireInsertUpdate(event);
        attributeStyleManager.resetAttrMemory();
        long tableOffset = offset + breaks.length() - 1L;
        Table parent = (Table) model.getParent();
        if (parent != null) {
            TableCell cell = parent.getCell(tableOffset, document);
            new ArrayList<>(1).add(cell);
        }
        return model;
    }

    protected static int findCellIndex(Row row, int column) {
        int high = row.getChildrenCount() - 1;
        int low = 0;
        while (low <= high) {
            // Since + binds tighter than >>, this is (low + high) >> 1. Cells must be sorted by
            // column and must not overlap. For example, with cells spanning columns 0-1, 2 and
            // 3-5, column 4 gives index 2. The result is -1 when no cell covers the column.
            int middle = low + high >> 1;
            BasicRange range = row.getCell(middle).getRange();
            if (range.getStartColumn() <= column && column <= range.getEndColumn()) {
                return middle;
            }
            if (column < range.getStartColumn()) {
                middle--;
                high = middle;
                continue;
            }
            middle++;
            low = middle;
        }
        return -1;
    }

    /** Cumulative left edges of the grid columns, with one extra entry past the last column. */
    private static float[] getColumnPositions(Table table, float indent, boolean ignoreIndent) {
        if (ignoreIndent) {
            indent = 0.0F;
        } else if (indent > 0.0F) {
            // The indent is subtracted at every step, so the offset it causes grows with the
            // column index.
            indent = (float) (indent * 0.21375661375661378);
        }
        int colCount = table.getColCount();
        float[] positions = new float[colCount + 1];
        for (int col = 1; col < colCount; col++) {
            int previous = col - 1;
            positions[col] = table.getColumnWidthForGrid(previous) + positions[previous] - indent;
        }
        // The extra entry is a fixed 12 past the last column's left edge, not that column's width.
        // For example, widths 50 and 60 give [0, 50, 62]. The table needs at least one column.
        positions[colCount] = positions[colCount - 1] + 12.0F;
        return positions;
    }

    public static boolean isSpecialParagraph(TextDocument document, ParagraphElement element, Text text) {
        if (text != null) {
            AttributeSet attributes = text.getAttributes();
            if (document.getAttributeStyleManager().getTarget(attributes) > 0) {
                return true;
            }
        }
        int attribute = document.getAttributeStyleManager().getAttribute(element.getAttributes(), -311);
        // A text with a positive target is special without looking at the paragraph. The element
        // must not be null.
        return attribute == 0 || attribute == 1 || attribute == 2 || attribute == -48;
    }

    protected static void clearCellContents(TextDocument document, Table table, int[][] ranges) {
        // Runs bottom-up and right to left, so removing one cell's text does not move the offsets
        // of the cells still to be cleared, which all lie earlier in the document.
        for (int rangeIndex = ranges.length - 1; rangeIndex >= 0; rangeIndex--) {
            Row row = table.getRow(ranges[rangeIndex][0]);
            int firstCell = ranges[rangeIndex][1];
            for (int cellIndex = ranges[rangeIndex][2]; cellIndex >= firstCell; cellIndex--) {
                if (row != null) {
                    TableCell cell = row.getCell(cellIndex);
                    if (cell != null && !cell.isPlaceholder()) {
                        long startOffset = cell.getStartOffset();
                        long endOffset = cell.getEndOffset();
                        if (endOffset > startOffset) {
                            // remove without recording revisions
                            boolean trackRevisions = document.isTrackRevisions();
                            if (trackRevisions) {
                                document.setTrackRevisions(false);
                            }
                            ((WPDocument) document).removeForFtRevision(startOffset, endOffset - startOffset);
                            if (trackRevisions) {
                                document.setTrackRevisions(true);
                            }
                        }
                    }
                }
            }
        }
    }

    public static long resolveOffsetAt(TextDocument document, long offset, boolean flag, boolean secondFlag) {
        return resolveTableOffset(document, TableKit.getTableAt(offset, document), offset, flag, secondFlag);
    }

    public static Table insertDefaultTable(long offset, AttributeSet attributes, boolean doubleBreak,
            TextDocument document, int sheetId, int endRow, int endCol, boolean setStart) {
        return insertTable(0, offset, attributes, doubleBreak, document, sheetId, endRow, endCol, setStart);
    }

    /**
     * Same search as findCellIndex, limited to cell indices low..high inclusive.
     */
    protected static int findCellIndexInRange(Row row, int column, int low, int high) {
        while (low <= high) {
            int middle = low + high >> 1;
            BasicRange range = row.getCell(middle).getRange();
            if (range.getStartColumn() <= column && column <= range.getEndColumn()) {
                return middle;
            }
            if (column < range.getStartColumn()) {
                middle--;
                high = middle;
                continue;
            }
            middle++;
            low = middle;
        }
        return -1;
    }

    /** Concatenates the text of all cells, nested tables included; each row ends with a line feed. */
    public static String getPlainText(Table table, DoorsBook book) {
        int startRow = table.getStartRow();
        int endRow = table.getEndRow();
        int startCol = table.getStartCol();
        // The last grid column is excluded from the text.
        int lastCol = table.getEndCol() - 1;
        Sheet doorsSheet = (Sheet) book.getDoorsSheet(table.getSheetID());
        AuxSheet auxSheet = doorsSheet.getAuxSheet();
        AuxSheet parentAuxSheet = book.getAuxSheetById(auxSheet.getParentDoorsData().getId());
        String text = "";
        for (; startRow <= endRow; startRow++) {
            for (int col = startCol; col <= lastCol; col++) {
                Object cellObject = TableKit.getCellObject(doorsSheet, startRow, col);
                if (cellObject != null && cellObject instanceof ComposeElement) {
                    ComposeElement element = (ComposeElement) cellObject;
                    int startParaRow = element.getStartParaRow(null);
                    int endParaRow = element.getEndParaRow(null);
                    for (; startParaRow < endParaRow; startParaRow++) {
                        // A paragraph whose attributes point to a table object is a nested table;
                        // its text is produced recursively.
                        Table nestedTable = (Table) parentAuxSheet.getCellObject(89,
                                AttrReader.read(((ParagraphElement) ParaTable.getElement(auxSheet, startParaRow, 0))
                                .getOtherAttr(), 16048));
                        if (nestedTable != null) {
                            text = text.concat(getPlainText(nestedTable, book));
                        } else {
                            int elementCount = ParaTable.getElementCount(auxSheet, startParaRow);
                            int elementIndex = 0;
                            while (elementIndex < elementCount) {
                                // Incremented before the read, so elements 1..elementCount are
                                // visited and element 0 is skipped.
                                elementIndex++;
                                Object child = ParaTable.getElement(auxSheet, startParaRow, elementIndex);
                                if (child instanceof Text) {
                                    text = text.concat(((Text) child).getText());
                                }
                            }
                        }
                    }
                }
                // At the row's last column, a trailing '\r' becomes '\n'. Text that does not end
                // with '\r' is left as is.
                if (col == lastCol && text.length() > 0 && text.endsWith("\r")) {
                    text = text.substring(0, text.length() - 1) + "\n";
                }
            }
        }
        return text;
    }

    protected static UndoEdit updateCellBlock(TextDocument document, int sheetId, int row, int col, int rowSpan,
            int colSpan) {
        // Nothing is done when neither span is positive. The result is null in every case.
        if (rowSpan <= 0 && colSpan <= 0) {
            return null;
        }
        Sheet sheet = TableKit.getSheet(document, sheetId);
        int endRow = row + rowSpan - 1;
        int endCol = col + colSpan - 1;
        int[] start = findMergeStart(sheet, row, col, endRow, endCol);
        CellContent content;
        int attrValue;
        if (start != null) {
            TableKit.getCellObject(sheet, start[0], start[1]);
            content = getCellContent(sheet, start[0], start[1]);
            attrValue = getExtAttr(sheet, start[0], start[1], 32708);
        } else {
            attrValue = -1;
            content = null;
        }
        // When the block's merge start lies elsewhere, its attribute and content are moved to
        // (row, col). With no merge start, -1 is written.
        if (start == null || start[0] != row || start[1] != col) {
            if (document.getUndoFlag()) {
                int extAttrIndex = sheet.getExtAttrIndex(row, col, 32708);
                document.fireUndoableEditUpdate(new ExtAttrEdit(sheet, row, col, 32708,
                        extAttrIndex == Integer.MAX_VALUE ? -1 : extAttrIndex, attrValue));
            }
            TableKit.setExtAttr(sheet, row, col, 32708, attrValue);
            if (content != null) {
                setCellContent(document, sheet, row, col, content);
            }
        }
        updateMergeRange(document, sheet, row, col, endRow, endCol, true);
        return null;
    }
}
