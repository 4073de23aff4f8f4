/*
 * Static helpers for the tables of a document, where each Table object sits in row 89 of the
 * document's aux sheet. Offset lookups go from an offset to its paragraph, then through the 16048
 * entry of that paragraph's other-attribute table to the stored Table, and then to its rows and
 * cells. The document also keeps a table list ordered by end offset. The binary searches here
 * depend on that order, and addTableToList, relayoutOffsets and sortTables keep it. Loading and
 * lazy set-up run the same steps for each table: attach the document, build attributes and rows,
 * link its worksheet, add an FTHandler, then insert it into the list in order. Several list scans
 * also remove entries whose last position no longer resolves to a table with an element, so they
 * change the shared list as they read it.
 */
package emo.interfacekit.table;

import app.doc.util.ShortTableSearch;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.table.model.CellFormat;
import app.table.model.Table;
import app.table.model.TableAttr;
import app.table.model.TableCell;
import app.table.model.TableElement;
import app.table.model.TableRow;
import app.util.DoorSheetUtils;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.commonkit.ClassFactory;
import emo.commonkit.ColorUtil;
import emo.commonkit.SheetUtils;
import emo.commonkit.Units;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.info.SheetOptions;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.table.model.FTHandler;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.view.DocAttrs;
import emo.wp.control.TextObject;
import emo.wp.model.ParagraphModel;
import emo.wp.model.WPStyleManager;

import com.android.java.awt.Color;

import java.util.ArrayList;
import java.util.Vector;

public class TableUtils {

    /**
     * Unit 3 is taken as already converted; any other unit goes through Units.fromUnit first. The
     * value is then scaled by 1000, rounded with Units.round and scaled back, which keeps three
     * decimals: 1.23456 becomes Units.round(1234.56) / 1000.
     */
    public static float roundToPrecision(float value, int unit) {
        if (unit != 3) value = Units.fromUnit(value, unit);
        return Units.round(value * 1000f) / 1000f;
    }

    /**
     * The int cast drops the fraction before Units.truncate sees the value, so 2.7189 reaches it
     * as 2718 and comes back near 2.718. Products beyond the int range are clamped by the cast.
     */
    public static float truncateToPrecision(float value) {
        return Units.truncate((int) (value * 1000)) / 1000f;
    }

    /**
     * Reads only row 0. Each entry is the padding plus indent of that column's cell format, and a
     * column with no cell in row 0 stays 0. The result has exactly getColCount() entries.
     */
    public static float[] getColumnWidths(Table table) {
        int colCount = table.getColCount();
        float[] widths = new float[colCount];

        for (int col = 0; col < colCount; col++) {
            TableCell cell = table.getCell(0, col);
            if (cell != null) {
                // Cells that are not merged are replaced by their left cell before the format is
                // read.
                if (!cell.isMerged()) {
                    cell = cell.getLeftCell();
                }

                CellFormat format = cell.getFormat();
                widths[col] = format.getPadding() + format.getIndent();
            }
        }

        return widths;
    }

    /**
     * A null table is ignored. Each row flag is reset to 0, which undoes the flag 1 that
     * resizeTable puts on rescaled rows. The flag is only written when it is not already 0.
     */
    public static void clearRowFlags(Table table) {
        if (table == null) return;

        int rowCount = table.getRowCount();
        for (int row = 0; row < rowCount; row++) {
            TableRow tableRow = table.getRow(row);
            if (tableRow.getFlags().getFlag() != 0) {
                tableRow.getFlags().setFlag(0);
            }
        }
    }

    /**
     * Adds the grid widths of every column the cell spans, both ends included, and subtracts the
     * table padding once. With repeat-header set, the sum becomes a percentage of totalWidth. For
     * example, columns 2..4 of widths 30, 40 and 50 with padding 5 give 115, which is 25 when
     * totalWidth is 460. A zero totalWidth gives a non-finite float, not an exception.
     */
    public static float getSpanWidth(Table table, TableCell cell, float totalWidth) {
        TableAttr attr = table.getTableAttr();
        float padding = table.getTableAttr().getPadding();
        BasicRange range = cell.getRange();
        int startCol = range.getStartColumn();
        int endCol = range.getEndColumn();
        float sum = 0f;
        for (; startCol <= endCol; startCol++) {
            sum += table.getColumnWidthForGrid(startCol);
        }
        sum -= padding;
        if (attr.isRepeatHeader()) {
            sum = sum * 100f / totalWidth;
        }

        return sum;
    }

    /**
     * Scales the grid to the target size only when the average change per column, or per row, is
     * at least one unit. Widths are scaled by targetWidth/totalWidth, and row heights by
     * targetHeight/totalHeight after padding is taken off. Widths and heights are the current
     * sizes, one per grid column and one per row.
     */
    public static void resizeTable(float targetWidth, float targetHeight, float[] widths,
                                   float[] heights, Table table) {
        TableAttr attr = table.getTableAttr();
        float padding = attr.getPadding();
        // The last entry of widths is left out of the column count and the total, so widths must
        // hold one more entry than the columns to scale.
        int colCount = widths.length - 1;
        int row = 0;

        float totalWidth = 0f;
        for (int col = 0; col < colCount; col++) {
            totalWidth += widths[col];
        }
        int rowCount = heights.length;
        float totalHeight = 0f;
        for (int i = 0; i < rowCount; i++) {
            totalHeight += heights[i];
        }

        // For example, a target of 310 against a total of 300 over 3 columns averages 3.33 per
        // column, which passes the test, so every width is scaled by 310/300. A gap of 2 over 3
        // columns (0.67 each) leaves the widths as they are.
        if (Math.abs((targetWidth - totalWidth) / colCount) >= 1f) {
            // Split is turned off and the direction flag is set to 4 before the new widths are
            // written.
            attr.setAllowSplit(false);
            attr.setDirectionFlag((byte) 4);
            float ratio = targetWidth / totalWidth;
            for (int col = 0; col < colCount; col++) {
                table.setColumnWidthForGrid(col, widths[col] * ratio);
            }
            // Must follow the width updates, because recalcRowOffsets reads the grid widths just
            // set.
            TableUtils.recalcRowOffsets(table);
            if (!attr.isResizable()) {
                // Only tables that are not resizable get the target width as their right pad.
                table.getTableAttr().setRightPad(targetWidth);
            }
        }

        // Heights has no excluded entry, so all of it counts toward the total and every row takes
        // part.
        if (Math.abs((targetHeight - totalHeight) / rowCount) >= 1f) {
            float ratio = targetHeight / totalHeight;
            // With padding, the first and last rows lose 1.5 times the padding and inner rows lose
            // it once, before scaling. For example, padding 4, heights {20, 30, 20} and ratio 1.1
            // give 15.4, 28.6 and 15.4.
            if (padding > 0) {
                for (; row < rowCount; row++) {
                    TableRow tableRow = table.getRow(row);
                    if (tableRow != null) {
                        // Each rescaled row gets flag 1, which clearRowFlags later resets to 0.
                        tableRow.getFlags().setFlag(1);
                        float rowHeight = (row != 0 && row != rowCount - 1)
                                ? (heights[row] - padding)
                                : (heights[row] - padding * 1.5f);
                        table.setRowHeightForGrid(row, rowHeight * ratio);
                    }
                }
            } else {
                for (; row < rowCount; row++) {
                    TableRow tableRow = table.getRow(row);
                    if (tableRow != null) {
                        tableRow.getFlags().setFlag(1);
                        table.setRowHeightForGrid(row, heights[row] * ratio);
                    }
                }
            }
        }
    }

    /**
     * Row count comes from the table's child count. For each row whose first cell starts after
     * grid column 0, the widths of the columns before it, minus padding (as a percentage when
     * repeat-header is set), are stored through setRowHeight. Every merged cell, except in the
     * row's last child slot, gets its span width from getSpanWidth as its format spacing.
     */
    public static void recalcRowOffsets(Table table) {
        int rowCount = table.getChildrenCount();
        float tableWidth = table.getWidth();
        float padding = table.getTableAttr().getPadding();

        for (int i = 0; i < rowCount; i++) {
            TableRow row = table.getRow(i);
            int startCol = row.getCell(0).getRange().getStartColumn();
            // Rows that start at column 0 keep their stored value.
            if (startCol > 0) {
                float offset = 0f;
                for (int col = 0; col < startCol; col++) {
                    offset += table.getColumnWidthForGrid(col);
                }
                offset -= padding;
                if (table.getTableAttr().isRepeatHeader()) {
                    offset = offset * 100f / tableWidth;
                }
                row.setRowHeight(offset);
            }

            // The last child of each row is skipped, as deleteCellRange also does for a start row.
            int cellCount = row.getChildrenCount() - 1;
            for (int col = 0; col < cellCount; col++) {
                TableCell cell = row.getCell(col);
                if (cell.isMerged()) {
                    float cellWidth = getSpanWidth(table, cell, tableWidth);
                    cell.getFormat().setSpacing(cellWidth);
                }
            }
        }
    }

    /**
     * Acts only when a minimum width is set or the table is wider than the target. A resizable
     * table converts its width to a percentage of the target (600 against 500 gives 120), but a
     * nested one is left alone. Any other table stores its width in points as the right pad.
     */
    public static void updateTableWidth(Table table, float targetWidth) {
        TableAttr attr = table.getTableAttr();
        float width = table.getWidth();
        if (attr.getMinWidth() != 0f || width > targetWidth) {
            if (attr.isResizable()) {
                if (table.getParent() != null) return;
                width = width * 100f / targetWidth;
            }
            attr.setRightPad(width);
        }
    }

    /**
     * After the range [rangeStart, rangeStart + rangeLength), checks the table holding the
     * position just before the range and the one at its end. If they can be merged, the second is
     * merged into the first. Nothing happens at offset 0, or when the range end passes the area
     * end reported for rangeStart.
     */
    public static void mergeAroundRange(Document2 doc, long rangeStart, long rangeLength) {
        Table firstTable, secondTable;
        if (rangeStart > 0) {
            long pos = rangeStart + rangeLength;
            if (pos <= doc.getAreaEndOffset(rangeStart)) {
                long prevOffset = rangeStart - 1;
                TableElement startTable = TableUtils.findTableAt(prevOffset, doc);
                if (startTable == null) return;
                TableElement parent = startTable.getParent();
                // Root tables are compared with root tables. Nested tables are looked up among the
                // sub-tables of the parent cell that holds each offset, so only tables in the same
                // parent take part.
                if (parent == null) {
                    firstTable = TableUtils.findRootTable(prevOffset, doc);
                    secondTable = TableUtils.findRootTable(pos, doc);
                } else {
                    firstTable = TableUtils.findNestedTable((Table) parent, prevOffset, doc);
                    secondTable = TableUtils.findNestedTable((Table) parent, pos, doc);
                }
                if (firstTable == null || secondTable == null) return;
                if (TableUtils.canMergeTables(firstTable, secondTable)) {
                    firstTable.mergeTables(doc, secondTable);
                }
            }
        }
    }

    /**
     * Returns -1 for negative input. If start is in a table, that table's start is returned.
     * Otherwise it returns the smallest start of the tables between start and end, or, when there
     * are none, the start of the root table at end (or -1).
     */
    public static long getStartOffsetOfRange(Document2 doc, long start, long end) {
        if (start < 0 || end < 0) return -1;
        long offset = start;
        TableElement cur = TableUtils.findTableAt(offset, doc);
        if (cur != null) {
            return cur.getStartOffset();
        } else {
            Table[] tables = TableUtils.getTablesBetween(doc, offset, end);
            int tableCount = tables.length;
            // The array from getTablesBetween always ends in a null slot, so a length under 2
            // means no tables were found.
            if (tableCount < 2) {
                cur = TableUtils.findRootTable(end, doc);
                if (cur != null) {
                    offset = cur.getStartOffset();
                } else {
                    offset = -1;
                }
            } else {
                long tableStart = tables[0].getStartOffset();
                offset = tableStart;
                for (int i = 0; i < tableCount; i++) {
                    cur = tables[i];
                    // The null check skips the trailing slot.
                    if (cur != null) {
                        offset = Math.min(offset, cur.getStartOffset());
                    }
                }
            }
        }
        return offset;
    }

    // The returned array always has one trailing null slot.
    public static Table[] getTablesBetween(Document2 doc, long start, long end) {
        long offset = start;
        ArrayList<Table> tables = TableUtils.getTables(doc);
        if (tables != null && tables.size() != 0) {
            int startIndex = TableUtils.findInsertIndex(tables, offset);
            int endIndex = TableUtils.findIndexByOffset(tables, end);
            if (startIndex != -1 && endIndex != -1 && startIndex <= endIndex) {
                TableElement startTable = TableUtils.findTableAt(offset, doc);
                int tableCount;
                Table[] tableArray;
                // When start is inside a table but not at its first position, the slice is
                // filtered to tables starting at or after start, which drops the table that
                // encloses start.
                if (startTable != null && startTable.getStartOffset() != offset) {
                    ArrayList<Table> matched = new ArrayList<>();
                    tableCount = endIndex - startIndex + 1;
                    for (int i = 0; i < tableCount; i++) {
                        Table table = tables.get(startIndex + i);
                        if (table.getStartOffset() >= offset) {
                            matched.add(table);
                        }
                    }
                    tableCount = matched.size();
                    tableArray = new Table[tableCount + 1];
                    for (int i = 0; i < tableCount; i++) {
                        tableArray[i] = matched.get(i);
                    }
                } else {
                    tableCount = endIndex - startIndex + 1;
                    tableArray = new Table[tableCount + 1];
                    for (int i = 0; i < tableCount; i++) {
                        tableArray[i] = tables.get(startIndex + i);
                    }
                }
                return tableArray;
            }
            return new Table[1];
        }
        return new Table[1];
    }

    /**
     * Identical tables return themselves. When both have parents, a shared parent is returned;
     * otherwise the search repeats with source's parent against the same target. When either has
     * no parent, the one that ends later is returned, or target on a tie: with source ending at
     * 100 and target at 80, the result is source.
     */
    public static Table commonAncestor(Table source, Table target) {
        if (source != target) {
            long targetEnd = target.getEndOffset();
            long sourceEnd = source.getEndOffset();
            Table targetParent = (Table) target.getParent();
            Table sourceParent = (Table) source.getParent();
            if (targetParent != null && sourceParent != null) {
                if (targetParent == sourceParent) {
                    return targetParent;
                } else {
                    return commonAncestor(sourceParent, target);
                }
            } else {
                return sourceEnd <= targetEnd ? target : source;
            }
        }
        return source;
    }

    /**
     * Only the first and last entries of offsets count. The last one is treated as exclusive, so
     * end - 1 is looked up when end is past start. Null is returned when either end is outside a
     * table.
     */
    public static Table getCommonTable(Document2 doc, long[] offsets) {
        long start = offsets[0];
        long end = offsets[offsets.length - 1];
        Table first = TableUtils.findTableAt(start, doc);
        Table last = TableUtils.findTableAt(start < end ? end - 1 : start, doc);
        if (first != null && last != null) {
            return commonAncestor(first, last);
        }
        return null;
    }

    /**
     * At index 0 the first list entry is returned as is. Otherwise entries 0 to currentIndex - 1
     * are searched for one containing offset, falling back to current. In an end-sorted list those
     * entries end no later than current, so a nested table that holds offset is preferred over its
     * enclosing table.
     */
    public static Table resolveTable(ArrayList<Table> tableList, Table current, int currentIndex, long offset) {
        if (currentIndex == 0) {
            return tableList.get(currentIndex);
        } else {
            Table found = TableUtils.findContainingTable(tableList, offset, currentIndex - 1);
            return found != null ? found : current;
        }
    }

    /**
     * The search is in list order up to maxIndex inclusive; the range check takes the start but
     * not the end.
     */
    private static Table findContainingTable(ArrayList<Table> tableList, long offset, int maxIndex) {
        for (int i = 0; i <= maxIndex; i++) {
            Table table = tableList.get(i);
            if (offset >= table.getStartOffset() && offset < table.getEndOffset()) {
                return table;
            }
        }
        return null;
    }

    /**
     * Only sub-tables of the parent cell holding offset are searched. A missing cell or a null
     * sub-table list gives null.
     */
    public static Table findNestedTable(Table parent, long offset, Document2 doc) {
        TableCell cell = parent.getCell(offset, doc);
        if (cell == null) return null;

        ArrayList<Table> subTables = cell.getSubTables();
        int count = subTables != null ? subTables.size() : 0;

        for (int i = 0; i < count; i++) {
            Table sub = subTables.get(i);
            if (offset >= sub.getStartOffset() && offset < sub.getEndOffset()) {
                return sub;
            }
        }
        return null;
    }

    /**
     * Insertion sort on end offset using adjacent swaps. The loop stops as soon as the previous
     * end is no greater, so tables with equal ends keep their order. The worst case takes
     * quadratic time on the list length.
     */
    public static void sortTablesByEnd(ArrayList<Table> tables) {
        int size = tables.size();
        for (int i = 0; i < size; i++) {
            int j = i;
            while (j > 0) {
                int prev = j - 1;
                long endJ = tables.get(j).getEndOffset();
                long endPrev = tables.get(prev).getEndOffset();
                if (endPrev <= endJ) {
                    break;
                }
                TableUtils.swapTables(tables, j, prev);
                j = prev;
            }
        }
    }

    /**
     * Works by remove and insert. For the adjacent call from sortTablesByEnd with i = 1 and j = 0
     * on {A, B}: temp is B, the list goes to {A}, then {A, A}, then {A}, and ends as {B, A}.
     */
    public static void swapTables(ArrayList<Table> list, int i, int j) {
        Table temp = list.get(i);
        list.remove(i);
        list.add(i, list.get(j));
        list.remove(j);
        list.add(j, temp);
    }

    /**
     * True when some table lies wholly inside [start, end], both ends included. The scan also
     * removes stale entries from the document's own list.
     */
    public static boolean containsTableInRange(Document2 doc, long start, long end) {
        ArrayList<Table> tables = doc.getTableList();

        int i = 0;
        while (i < tables.size()) {
            Table cur = tables.get(i);
            Table tableElem = TableUtils.findTableAt(cur.getEndOffset() - 1, doc);
            // An entry whose last position no longer maps to a table with an element is removed.
            // The index does not advance, because the next entry moves into this slot.
            if (tableElem == null || tableElem.getElement() == null) {
                tables.remove(cur);
            } else {
                if (start <= cur.getStartOffset() && end >= cur.getEndOffset()) {
                    return true;
                }
                i++;
            }
        }
        return false;
    }

    /**
     * True when the range and a table share any position, both treated as closed ranges. A range
     * ending exactly at a table's start therefore counts. Stale entries are removed as in
     * containsTableInRange.
     */
    public static boolean intersectsTable(Document2 doc, long start, long end) {
        ArrayList<Table> tables = doc.getTableList();

        int i = 0;
        while (i < tables.size()) {
            Table cur = tables.get(i);
            Table tableElem = TableUtils.findTableAt(cur.getEndOffset() - 1, doc);
            if (tableElem == null || tableElem.getElement() == null) {
                tables.remove(cur);
            } else {
                long curStart = cur.getStartOffset();
                long curEnd = cur.getEndOffset();
                if ((start <= curStart && end >= curStart) ||
                        (start >= curStart && start <= curEnd)) {
                    return true;
                }
                i++;
            }
        }
        return false;
    }

    /**
     * Compares anchoring, alignment types, wrap distances, overlap and move-with-text flags. X or
     * Y is compared only when that alignment type is -1, since the two types are already known to
     * be equal at that point.
     */
    public static boolean hasSameLayout(Table t1, Table t2) {
        if (t1.getHorAlignTo() != t2.getHorAlignTo()) return false;
        if (t1.getHorAlignType() != t2.getHorAlignType()) return false;
        if (t1.getHorAlignType() == -1 && t1.getX() != t2.getX()) return false;
        if (t1.getVerAlignTo() != t2.getVerAlignTo()) return false;
        if (t1.getVerAlignType() != t2.getVerAlignType()) return false;
        if (t1.getVerAlignType() == -1 && t1.getY() != t2.getY()) return false;
        if (t1.getLevelLeft() != t2.getLevelLeft()) return false;
        if (t1.getLevelRight() != t2.getLevelRight()) return false;
        if (t1.getLevelUp() != t2.getLevelUp()) return false;
        if (t1.getLevelDown() != t2.getLevelDown()) return false;
        if (t1.isAllowOverlap() != t2.isAllowOverlap()) return false;
        return t1.isMovedByText() == t2.isMovedByText();
    }

    /**
     * A table never merges with itself. If either alignment is 2, the result depends only on the
     * pair being 2 and 0, and the remaining checks are skipped. Otherwise the tables need the same
     * parent, the same surround state, the same layout when surrounded, the same left indent and
     * auto-fit, no hidden revision at the first table's last position, and matching frame models.
     */
    public static boolean canMergeTables(Table t1, Table t2) {
        if (t1 == t2) return false;

        int align1 = t1.getTableAttr().getAlignment();
        int align2 = t2.getTableAttr().getAlignment();
        if (align1 == 2 || align2 == 2) {
            // With alignments 2 and 0 the result is true; with 2 and 2, or 2 and 1, it is false.
            return align1 != align2 && (align1 == 0 || align2 == 0);
        }

        if (t1.getParent() != t2.getParent()) return false;

        TableAttr attr1 = t1.getTableAttr();
        TableAttr attr2 = t2.getTableAttr();
        if (attr1.isSurrounded() && !attr2.isSurrounded() || !attr1.isSurrounded() && attr2.isSurrounded()) return false;
        if (attr1.isSurrounded() && attr2.isSurrounded() && !hasSameLayout(t1, t2)) return false;
        if (attr1.getLeftIndent() != attr2.getLeftIndent() || attr1.isAutoFit() != attr2.isAutoFit()) return false;

        Document2 doc = t1.getDocument();
        long checkPos = t1.getEndOffset() - 1;

        Element2 leaf = doc.getLeaf(checkPos);
        AttributeSet2 leafAttrs = leaf.getAttributes();

        Element2 para = doc.getParagraph(checkPos);
        AttributeSet2 paraAttrs = para.getAttributes();

        // The leaf and paragraph at the last position of t1 are checked together; a hidden
        // revision there blocks the merge.
        if (doc.getAttributeStyleManager().isReversionHidden(leafAttrs, paraAttrs, new DocAttrs())) {
            return false;
        }

        Element2 secondPara = doc.getParagraph0(t2.getStartOffset());
        ParagraphModel paraStyle2 = ((WPStyleManager) doc.getAttributeStyleManager()).getFrameModel(secondPara);

        // When the second table's first paragraph has no frame model, the first table's frame
        // model is not checked.
        if (paraStyle2 != null) {
            Element2 firstPara = doc.getParagraph0(t1.getStartOffset());
            ParagraphModel paraStyle1 = ((WPStyleManager) doc.getAttributeStyleManager()).getFrameModel(firstPara);
            return paraStyle1 != null && paraStyle1.equals(paraStyle2);
        }
        return true;
    }

    /**
     * Only shapes flagged as free tables, whose data is a TextObject, are resolved. The table is
     * looked up at the start of the text range in that object's own document.
     */
    public static Table getTableAtObject(ShapeObject shape) {
        if (shape == null || !shape.isPGFreeTable()) return null;

        ShapeEditor editor = shape.getDataByPointer();
        if (!(editor instanceof TextObject)) return null;

        ComposeElement elem = ((TextObject) editor).getRange();
        Document2 doc = ((TextObject) editor).getEWord().getDocument();
        long offset = elem.getStartOffset(doc);
        return TableUtils.findTableAt(offset, doc);
    }

    /**
     * Inserts at the place findSortedIndex finds, so the end order holds. For example, ends {10,
     * 30, 50} and a new end of 40 give index 2. A new end equal to an existing one goes before it.
     */
    public static void addTableToList(Document2 doc, Table table) {
        ArrayList<Table> tables = TableUtils.getTables(doc);
        long endOffset = table.getEndOffset();
        int index = TableUtils.findSortedIndex(tables, endOffset);
        tables.add(index, table);
    }

    public static ArrayList<Table> getTables(Document2 doc) {
        return doc.getTableList();
    }

    public static DoorsWorkbook getBookOf(Document2 doc) {
        return doc.getAuxSheet().getParent();
    }

    /**
     * The book can be null; loadTables, getOrCreateTable and createSheetId check for that, and
     * getSheetByID does not.
     */
    public static SpreadsheetBook getWorkBook(Document2 doc) {
        return getBookOf(doc).getWorkBook();
    }

    /**
     * Registers the document's aux sheet ID as linked in the table worksheet's aux data. It then
     * writes cell (1, 4) back with its own current value, which runs the sheet's modify path
     * without changing the cell's content.
     */
    public static void syncSheetData(int sheetID, Document2 doc) {
        DoorsSheet auxSheet = getAuxSheetByID(sheetID, doc);
        auxSheet.getParentDoorsData().addLinkedSheet(doc.getAuxSheet().getID());
        auxSheet.modifyCellObject(1, 4, auxSheet.getCellObject(1, 4));
    }

    /**
     * Simple-text content is skipped. The table count is the column count of row 89. When it is
     * positive, the document list is replaced by a new empty one and every stored table that has a
     * workbook and a worksheet is initialised and inserted in end order.
     */
    public static void loadTables(Document2 doc) {
        if (TextControl.isSimpleTextType(doc.getContentType())) {
            return;
        }

        int tableCount = ElementUtil.getColumnCount(doc.getAuxSheet(), 89);

        if (tableCount > 0) {
            doc.setTableList(new ArrayList<>());
            for (int idx = 0; idx < tableCount; idx++) {
                Object obj = doc.getAuxSheet().getCellObject(89, idx);
                if (obj != null) {
                    Table table = (Table) obj;
                    SpreadsheetBook book = TableUtils.getWorkBook(doc);
                    if (book != null) {
                        Worksheet sheetRef = book.getSheet(table.getSheetID());
                        if (sheetRef != null) {
                            // A dirty sheet with no merge vector gets one built from copies of the
                            // stored BasicRange array, so the vector holds its own range objects.
                            if (sheetRef.getMergeVector() == null && sheetRef.getParent().isDirty()) {
                                Object mergeObj = sheetRef.getDoorsObject(201, 17);
                                if (mergeObj instanceof BasicRange[]) {
                                    BasicRange[] ranges = (BasicRange[]) mergeObj;
                                    int len = ranges.length;
                                    BasicRange[] rangeCopy = new BasicRange[len];
                                    for (int r = 0; r < len; r++) {
                                        rangeCopy[r] = new BasicRange(ranges[r]);
                                    }
                                    sheetRef.setMergeVector(SheetUtils.toRangeVector(rangeCopy));
                                }
                            }
                            table.setDocument(doc);
                            table.setTableAttr(table.createTableAttr());
                            // A table whose rows cannot be built is cleared from row 89 and left
                            // out of the list.
                            if (table.createRows() == null) {
                                ElementUtil.setObject(doc, doc.getAuxSheet(), 89, idx, null);
                            } else {
                                TableUtils.syncSheetData(table.getSheetID(), doc);
                                // A new FTHandler is added for each table that loads.
                                doc.addHandler(17, new FTHandler(doc));
                                TableUtils.addTableToList(doc, table);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the same steps as loadTables for one table, creating the list when absent. The result
     * of createRows is ignored here.
     */
    public static void registerTable(Document2 doc, Table table) {
        if (doc.getTableList() == null) {
            doc.setTableList(new ArrayList<>());
        }
        table.setDocument(doc);
        table.setTableAttr(table.createTableAttr());
        table.createRows();
        TableUtils.syncSheetData(table.getSheetID(), doc);
        doc.addHandler(17, new FTHandler(doc));
        TableUtils.addTableToList(doc, table);
    }

    /**
     * Empties the document's list in place; the list must exist.
     */
    public static void clearTables(Document2 doc) {
        getTables(doc).clear();
    }

    /**
     * The new compose element on sheet holds, in its first paragraph row, a paragraph spanning
     * offset to offset + text.length() at column 0 and a text leaf with the characters at column
     * 1.
     */
    public static ComposeElement createComposeElement(DoorsSheet sheet, Document2 doc, long offset, String text) {
        Element2 leaf = ElementFactory.newText(doc, null, text.toCharArray());
        ComposeElement element = (ComposeElement) ElementFactory.createComposeElement(doc, sheet, (short) 10000);
        int startParaRow = element.getStartParaRow(doc);
        ElementUtil.setObject(doc, sheet, startParaRow, 0,
                ElementFactory.createParagraph(doc, null, offset, offset + text.length()));
        ElementUtil.setObject(doc, sheet, startParaRow, 1, leaf);
        return element;
    }

    /**
     * The object is stored in row 23 of the aux sheet, and its index, or -1 for null, is written
     * as extended attribute 32708. The value argument goes through as the last argument of
     * setExtAttrIndex.
     */
    public static void setCellElementAt(Worksheet sheet, int row, int col, Object cellObj, int value) {
        int flag = cellObj != null ? sheet.getAuxSheet().setCellObject(23, cellObj) : -1;
        setCellExtAttrFull(sheet, row, col, 32708, flag, value);
    }

    /**
     * An index of -1 means nothing is stored. When the row 23 slot is empty, the plain cell value
     * is used if it is a ComposeElement.
     */
    public static Object getCellElement(Worksheet sheet, int row, int col) {
        int index = sheet.getExtAttrIndex(row, col, 32708);
        if (index == -1) return null;

        Object auxObj = sheet.getAuxSheet().getCellObject(23, index);
        if (auxObj == null) {
            Object val = sheet.getCellValue(row, col);
            if (val instanceof ComposeElement) {
                return val;
            }
        }
        return auxObj;
    }

    /**
     * Same as setCellElementAt, with 1 as the final argument.
     */
    public static void setCellElement(Worksheet sheet, int row, int col, Object cellObj) {
        int index = cellObj != null ? sheet.getAuxSheet().setCellObject(23, cellObj) : -1;
        setCellExtAttr(sheet, row, col, 32708, index);
    }

    /**
     * Null entries, such as the trailing slot from getTablesBetween, are skipped. Each table
     * leaves the list, its element loses its other-attribute table, and its row 89 slot is
     * cleared.
     */
    public static void removeTables(Document2 doc, Table[] tables) {
        ArrayList<Table> list = getTables(doc);
        int len = tables.length;
        for (int i = 0; i < len; i++) {
            Table table = tables[i];
            if (table != null) {
                list.remove(table);
                Element2 elem = table.getElement();
                if (elem != null) {
                    // The 16048 index has to be read before setOtherAttr(null), because afterwards
                    // the element no longer holds it.
                    int idx = ShortTableSearch.findValue(elem.getOtherAttr(), 16048);
                    elem.setOtherAttr(null);
                    if (ElementUtil.getObject(doc.getAuxSheet(), 89, idx) != null) {
                        ElementUtil.setObject(doc, doc.getAuxSheet(), 89, idx, null);
                    }
                }
            }
        }
    }

    /**
     * The range is offset to offset + length.
     */
    public static void removeTablesInRange(Document2 doc, long offset, long length) {
        removeTables(doc, getTablesBetween(doc, offset, length + offset));
    }

    /**
     * The trailing null slot is not counted. Each table re-lays itself out from the position
     * returned by the one before, starting at 0. The last position is returned, or 0 when no table
     * is in range.
     */
    public static int pasteTables(Document2 doc, long offset, long length) {
        Table[] tables = getTablesBetween(doc, offset, length + offset);
        int count = tables.length - 1;
        int pos = 0;
        if (count > 0) {
            int i = 0;
            while (i < count) {
                int newPos = tables[i].rejustTableAfterPaste(doc, pos);
                i++;
                pos = newPos;
            }
        }
        return pos;
    }

    /**
     * Gives the cells consecutive start offsets from startOffset in row order. The length added
     * for each cell is read after its new start is set. The document list is re-sorted afterwards,
     * because end offsets may have moved.
     */
    public static void relayoutOffsets(Table table, long startOffset) {
        int rowCount = table.getRowCount();
        long offset = startOffset;
        for (int i = 0; i < rowCount; i++) {
            TableRow row = table.getRow(i);
            int cellCount = row.getChildrenCount();
            for (int j = 0; j < cellCount; j++) {
                TableCell cell = row.getCell(j);
                cell.setStartOffset(offset);
                offset += cell.getEndOffset() - cell.getStartOffset();
            }
        }
        TableUtils.sortTables(table.getDocument());
    }

    /**
     * A missing workbook or worksheet causes a NullPointerException here.
     */
    public static DoorsSheet getAuxSheetByID(int sheetID, Document2 doc) {
        return getSheetByID(doc, sheetID).getAuxSheet();
    }

    public static Worksheet getSheetByID(Document2 doc, int id) {
        SpreadsheetBook book = TableUtils.getWorkBook(doc);
        return book.getSheet(id);
    }

    /**
     * When the document has no spreadsheet book, one is created by class name with the document's
     * workbook as its argument. A new FT sheet is added and its ID returned.
     */
    public static int createSheetId(Document2 doc) {
        SpreadsheetBook book = getWorkBook(doc);
        if (book == null) {
            book = (SpreadsheetBook) ClassFactory.newInstance("emo.ss1.WorkBook", getBookOf(doc));
        }
        return book.addFTSheet().getID();
    }

    /**
     * The table's row and column bounds are passed on to the worksheet's transition call.
     */
    public static void convertToSheet(Document2 doc, Table table) {
        getSheetByID(doc, table.getSheetID()).transitionFTToSS(doc,
                table.getStartRow(), table.getStartCol(), table.getEndRow(), table.getEndCol());
    }

    /**
     * A null list is tolerated.
     */
    public static void sortTables(Document2 doc) {
        ArrayList<Table> tables = TableUtils.getTables(doc);
        if (tables != null) {
            TableUtils.sortTablesByEnd(tables);
        }
    }

    /**
     * Collects tables without a parent in list order, which is end order, while removing stale
     * entries from the document's list.
     */
    public static ArrayList<Table> getRootTables(Document2 doc) {
        ArrayList<Table> allTables = doc.getTableList();
        ArrayList<Table> roots = new ArrayList<>();

        int i = 0;
        while (i < allTables.size()) {
            Table cur = allTables.get(i);
            Table elem = TableUtils.findTableAt(cur.getEndOffset() - 1, doc);
            if (elem == null || elem.getElement() == null) {
                allTables.remove(cur);
            } else {
                if (cur.getParent() == null) {
                    roots.add(cur);
                }
                i++;
            }
        }
        return roots;
    }

    /**
     * Any other table that starts at or after the parent's start and ends strictly before its end
     * is included, deeper descendants as well as direct ones. Stale entries are removed as the
     * list is scanned.
     */
    public static ArrayList<Table> getNestedTables(Table parent, Document2 doc) {
        ArrayList<Table> children = new ArrayList<>();
        long start = parent.getStartOffset();
        long end = parent.getEndOffset();
        ArrayList<Table> allTables = doc.getTableList();

        int i = 0;
        while (i < allTables.size()) {
            Table cur = allTables.get(i);
            Table elem = TableUtils.findTableAt(cur.getEndOffset() - 1, doc);
            if (elem == null || elem.getElement() == null) {
                allTables.remove(cur);
            } else {
                if (!cur.equals(parent) && cur.getStartOffset() >= start && cur.getEndOffset() < end) {
                    children.add(cur);
                }
                i++;
            }
        }
        return children;
    }

    /**
     * Both offsets are looked up in the table at offset1, so offset2 must fall in that same table
     * to match a cell. Two offsets with no cell both give null, which compares equal.
     */
    public static boolean isSameCell(long offset1, long offset2, Document2 doc) {
        Table tbl = TableUtils.findTableAt(offset1, doc);
        if (tbl != null) {
            TableCell cell1 = tbl.getCell(offset1, doc);
            TableCell cell2 = tbl.getCell(offset2, doc);
            return cell1 == cell2;
        }
        return false;
    }

    /**
     * The same comparison against a given table; null gives false.
     */
    public static boolean isSameCellIn(Table table, long offset1, long offset2, Document2 doc) {
        if (table == null) return false;

        TableCell cell1 = table.getCell(offset1, doc);
        TableCell cell2 = table.getCell(offset2, doc);
        return cell1 == cell2;
    }

    /**
     * True only at the table's last position, end - 1.
     */
    public static boolean isAtTableEnd(long pos, Document2 doc) {
        TableElement table = TableUtils.findTableAt(pos, doc);
        return table != null && pos == table.getEndOffset() - 1;
    }

    /**
     * area[0] holds the pair count, area[1] is not read, and the pairs of start and end follow
     * from area[2]. For count 2 and pairs (10, 20) and (30, 40), the table found at 39 is accepted
     * at once if it spans exactly 10 to 40. Otherwise each pair must lie inside the table and
     * begin at a cell start and end at a cell end.
     */
    public static boolean isCompleteTable(long[] area, Document2 doc) {
        long start, end;
        int count = (int) area[0];

        long[] offsets = new long[2 * count];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = area[i + 2];
        }

        start = offsets[0];
        end = offsets[offsets.length - 1];
        Table table = TableUtils.findTableAt(start < end ? end - 1 : start, doc);
        if (table == null) return false;

        if (table.getStartOffset() == offsets[0] && table.getEndOffset() == offsets[offsets.length - 1]) return true;

        for (int i = 0; i < count; i++) {
            start = offsets[2 * i];
            end = offsets[2 * i + 1];

            if (table.getStartOffset() > start || end > table.getEndOffset()) return false;

            TableElement startElem = table.getCell(start, doc);
            TableElement endElem = table.getCell(end > start ? end - 1 : start, doc);

            if (startElem.getStartOffset() != start || endElem.getEndOffset() != end) return false;
        }

        return true;
    }

    /**
     * Returns the isSelected flag of the cell at offset; a null table or a missing cell gives
     * false.
     */
    public static boolean isMergedAt(Table table, long offset, Document2 doc) {
        if (table != null) {
            TableCell cell = table.getCell(offset, doc);
            if (cell != null) {
                return cell.isSelected();
            }
        }
        return false;
    }

    /**
     * The same check, with the table found from the offset.
     */
    public static boolean isMergedCellAt(long offset, Document2 doc) {
        Table table = TableUtils.findTableAt(offset, doc);
        if (table != null) {
            TableCell cell = table.getCell(offset, doc);
            return cell != null && cell.isSelected();
        }
        return false;
    }

    /**
     * False when there is no cell or the cell's isSelected flag is set. Otherwise true only when
     * offset is within the cell's first paragraph, its start included and its end not.
     */
    public static boolean isInCellFirstParagraph(long offset, Document2 doc) {
        Table table = TableUtils.findTableAt(offset, doc);
        if (table != null) {
            TableCell cell = table.getCell(offset, doc);
            if (cell == null || cell.isSelected()) {
                return false;
            }
            Element2 para = (Element2) cell.getParagraphs().get(0);
            if (offset >= para.getStartOffset(doc) && offset < para.getEndOffset(doc)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the content of cells but never removes them, working from the end backwards. Across
     * rows, it clears end-row cells 0 to endCellIndex, then the start-row cells from
     * startCellIndex up to the last child but one, then every child of each row in between. Within
     * one row, it clears startCellIndex to endCellIndex. Nothing happens if either end has no
     * cell.
     */
    public static void deleteCellRange(Table table, long start, long length, Document2 doc) {
        TableElement startCell = table.getCell(start, doc);
        if (startCell == null) return;
        // The range is exclusive, so the last position used is start + length - 1.
        TableElement endCell = table.getCell(start + length - 1, doc);
        if (endCell == null) return;

        TableRow startRow = (TableRow) startCell.getParent();
        TableRow endRow = (TableRow) endCell.getParent();

        int startRowIndex = startCell.getParent().getIndex();
        int endRowIndex = endRow.getIndex();
        int endCellIndex = endCell.getIndex();
        int startCellIndex = startCell.getIndex();

        if (startRowIndex != endRowIndex) {
            while (endCellIndex >= 0) {
                TableCell c = endRow.getCell(endCellIndex);
                c.clearContent();
                --endCellIndex;
            }
            int colIdx = startRow.getChildrenCount() - 2;
            while (colIdx >= startCellIndex) {
                TableCell c = startRow.getCell(colIdx);
                c.clearContent();
                --colIdx;
            }
            if (endRowIndex - startRowIndex > 1) {
                int rowIdx = endRowIndex - 1;
                while (rowIdx > startRowIndex) {
                    TableRow r = table.getRow(rowIdx);
                    int numCells = r.getChildrenCount();
                    int i = numCells - 1;
                    while (i >= 0) {
                        TableCell c = r.getCell(i);
                        c.clearContent();
                        --i;
                    }
                    --rowIdx;
                }
            }
        } else {
            while (endCellIndex >= startCellIndex) {
                TableCell c = startRow.getCell(endCellIndex);
                c.clearContent();
                --endCellIndex;
            }
        }
    }

    /**
     * Runs deleteCellRange unless inFormula is set and full-screen display is off.
     */
    public static void deleteCellsIf(Table table, long start, long length, Document2 doc, boolean inFormula) {
        boolean condition = !inFormula || SheetOptions.isShowFullScreen();
        if (condition) {
            TableUtils.deleteCellRange(table, start, length, doc);
        }
    }

    /**
     * True when offset is the first position of the cell that holds it.
     */
    public static boolean isTableStart(long offset, Document2 doc) {
        Table table = TableUtils.findTableAt(offset, doc);
        return isCellStartAt(table, offset, doc);
    }

    public static boolean isCellStartAt(Table table, long offset, Document2 doc) {
        if (table != null) {
            TableCell cell = table.getCell(offset, doc);
            return cell != null && cell.getStartOffset() == offset;
        }
        return false;
    }

    /**
     * The table is found at offset, but the cell at offset - 1, so true when offset is one past a
     * cell's end and the table at offset holds that cell.
     */
    public static boolean isTableEnd(long offset, Document2 doc) {
        Table table = TableUtils.findTableAt(offset, doc);
        return isCellEndAt(table, offset, doc);
    }

    public static boolean isCellEndAt(Table table, long offset, Document2 doc) {
        if (table != null) {
            TableCell cell = table.getCell(offset - 1, doc);
            return cell != null && cell.getEndOffset() == offset;
        }
        return false;
    }

    /**
     * True when the element's other-attribute table has a 16048 entry.
     */
    public static boolean isTableElement(Element2 elem, Document2 doc) {
        return elem != null && elem.getOtherAttr() != null &&
                ShortTableSearch.findValue(elem.getOtherAttr(), 16048) >= 0;
    }

    /**
     * End is exclusive: start and end - 1 must be in the same table and in the same non-null cell.
     */
    public static boolean isInSingleCell(long start, long end, Document2 doc) {
        Table tableEnd = TableUtils.findTableAt(end - 1, doc);
        Table tableStart = TableUtils.findTableAt(start, doc);
        if (tableStart != null && tableEnd != null && tableStart == tableEnd) {
            TableCell cellStart = tableStart.getCell(start, doc);
            TableCell cellEnd = tableStart.getCell(end - 1, doc);
            return cellStart != null && cellEnd != null && cellStart == cellEnd;
        }
        return false;
    }

    /**
     * Uses the sorted list search instead of the paragraph attribute.
     */
    public static boolean hasTableAt(Document2 doc, long offset) {
        return hasTables(doc) && TableUtils.findTableByOffset(doc, offset) != null;
    }

    /**
     * Negative offsets give null.
     */
    public static Element2 getElementAt(Document2 doc, long offset) {
        if (offset < 0) {
            return null;
        }
        return doc.getParagraph0(offset);
    }

    /** Whether the offset lies in the table's range (its start included, its end not). */
    public static boolean isOffsetInTable(Table table, long offset, Document2 doc) {
        return table != null && offset >= table.getStartOffset() && offset < table.getEndOffset();
    }

    /**
     * Does no set-up, unlike getOrCreateTable, so the table it returns may not yet have
     * attributes.
     */
    public static Table findTableAt(long offset, Document2 doc) {
        Element2 elem = getElementAt(doc, offset);
        if (elem != null) {
            return getTableOfElement(elem, doc);
        }
        return null;
    }

    /**
     * Walks parent links to the table with no parent.
     */
    public static Table findRootTable(long offset, Document2 doc) {
        TableElement elem = findTableAt(offset, doc);
        if (elem != null) {
            // walk up to the outermost table
            for (; elem.getParent() != null; elem = elem.getParent()) {
            }
            return (Table) elem;
        }
        return null;
    }

    /**
     * Returns the row 89 slot at the element's 16048 index.
     */
    public static Table getTableOfElement(Element2 elem, Document2 doc) {
        if (isTableElement(elem, doc)) {
            int extIndex = ShortTableSearch.findValue(elem.getOtherAttr(), 16048);
            return (Table) doc.getAuxSheet().getCellObject(89, extIndex);
        }
        return null;
    }

    // Like getTableOfElement, but initializes the table on first access.
    public static Table getOrCreateTable(Element2 elem, Document2 doc) {
        boolean isTable = isTableElement(elem, doc);
        Worksheet sheet = null;
        if (isTable) {
            int extIndex = ShortTableSearch.findValue(elem.getOtherAttr(), 16048);
            Table table = (Table) doc.getAuxSheet().getCellObject(89, extIndex);
            if (table != null && table.getElementForOpen() == null) {
                table.setElement(elem);
            }
            if (table != null && table.getTableAttr() == null) {
                if (getWorkBook(doc) != null) {
                    sheet = getSheetByID(doc, table.getSheetID());
                }
                if (sheet != null) {
                    if (sheet.getMergeVector() == null && sheet.getParent().isDirty()) {
                        Object mergeObj = sheet.getDoorsObject(201, 17);
                        if (mergeObj instanceof BasicRange[]) {
                            BasicRange[] ranges = (BasicRange[]) mergeObj;
                            int len = ranges.length;
                            BasicRange[] rangeCopy = new BasicRange[len];
                            for (int r = 0; r < len; r++) {
                                rangeCopy[r] = new BasicRange(ranges[r]);
                            }
                            sheet.setMergeVector(SheetUtils.toRangeVector(rangeCopy));
                        }
                    }
                    table.setDocument(doc);
                    table.setTableAttr(table.createTableAttr());
                    table.createRows();
                    TableUtils.syncSheetData(table.getSheetID(), doc);
                    doc.addHandler(17, new FTHandler(doc));
                    TableUtils.addTableToList(doc, table);
                }
            }
            return table;
        }
        return null;
    }

    public static boolean hasTables(Document2 doc) {
        ArrayList<Table> tables = doc.getTableList();
        return tables != null && tables.size() > 0;
    }

    /**
     * Binary search over the end-sorted list. In Java, low + high >> 1 is (low + high) >> 1,
     * because addition binds tighter than the shift.
     */
    public static Table findTableByOffset(Document2 doc, long offset) {
        ArrayList<Table> tables = TableUtils.getTables(doc);
        int count = tables.size();
        if (count > 0) {
            int low = 0;
            int high = count - 1;
            while (low <= high) {
                int mid = low + high >> 1;
                Table tbl = tables.get(mid);
                long end = tbl.getEndOffset();
                // On a hit, resolveTable may swap in an earlier entry that also contains offset.
                if (offset >= tbl.getStartOffset() && offset < end) {
                    return resolveTable(tables, tbl, mid, offset);
                } else if (offset >= end) {
                    low = mid + 1;
                } else {
                    // When offset is before this end, a later table starting at or before offset
                    // is tried. An earlier table that contains offset wins over that candidate,
                    // but the candidate is still returned even if its end is not checked.
                    Table candidate = TableUtils.findTableFrom(tables, offset, mid + 1);
                    if (candidate != null) {
                        Table resolved = resolveTable(tables, candidate, mid, offset);
                        if (resolved != null && resolved.containOffset(offset)) {
                            return resolved;
                        }
                        return candidate;
                    }
                    high = mid - 1;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first entry from start whose start offset is at or before offset; its end offset
     * is not checked.
     */
    public static Table findTableFrom(ArrayList<Table> list, long offset, int start) {
        int count = list.size();
        for (; start < count; ++start) {
            Table tbl = list.get(start);
            if (offset < tbl.getStartOffset()) continue;
            return tbl;
        }
        return null;
    }

    // Binary search over tables sorted by end offset.
    public static int findInsertIndex(ArrayList<Table> tables, long offset) {
        int size = tables.size();
        if (size > 0) {
            int low = 0;
            int high;
            int last = high = size - 1;
            while (low <= high) {
                int mid = low + high >> 1;
                long end = tables.get(mid).getEndOffset();
                if (offset > end) {
                    if (mid == last) {
                        return size;
                    }
                    low = mid + 1;
                    if (offset < tables.get(low).getEndOffset()) {
                        return low;
                    }
                    if (offset == tables.get(low).getEndOffset()) {
                        return mid + 2;
                    }
                    continue;
                }
                if (offset >= end) {
                    return mid + 1;
                }
                // At index 0 the first table is kept only when offset is at or before its start:
                // with that table spanning 0 to 10, offset 5 gives 1.
                if (mid == 0) {
                    return tables.get(mid).getStartOffset() < offset ? mid + 1 : mid;
                }
                high = mid - 1;
                if (offset >= tables.get(high).getEndOffset()) {
                    return mid;
                }
            }
        }
        return -1;
    }

    /**
     * Gives the insertion index that keeps end order, or 0 for an empty list. With ends {10, 30,
     * 50}: 5 gives 0, 40 gives 2 and 60 gives 3.
     */
    public static int findSortedIndex(ArrayList<Table> tables, long endOffset) {
        int size = tables.size();
        int low = 0;
        if (size > 0) {
            int last = size - 1;
            int high = last;
            while (low <= high) {
                int mid = low + high >> 1;
                if (endOffset > tables.get(mid).getEndOffset()) {
                    if (mid == last) {
                        return size;
                    }
                    low = mid + 1;
                    if (endOffset < tables.get(low).getEndOffset()) {
                        return low;
                    }
                    continue;
                }
                if (mid == 0) {
                    return mid;
                }
                high = mid - 1;
                if (endOffset > tables.get(high).getEndOffset()) {
                    return mid;
                }
            }
            return last;
        }
        return 0;
    }

    /**
     * Gives the index of the last table whose end is at or before offset, or -1 when offset is
     * before the first end. With ends {10, 30, 50}: 20 gives 0, 40 gives 1, 50 gives 2 and 5 gives
     * -1.
     */
    public static int findIndexByOffset(ArrayList<Table> tables, long offset) {
        int size = tables.size();
        if (size > 0) {
            int low = 0;
            int last = size - 1;
            int high = last;
            while (low <= high) {
                int mid = low + high >> 1;
                long end = tables.get(mid).getEndOffset();
                if (offset > end) {
                    if (mid == last) {
                        return last;
                    }
                    low = mid + 1;
                    if (offset < tables.get(low).getEndOffset()) {
                        return mid;
                    }
                    if (offset == tables.get(low).getEndOffset()) {
                        return low;
                    }
                    continue;
                }
                if (offset >= end) {
                    return mid;
                }
                if (mid == 0) {
                    return -1;
                }
                high = mid - 1;
                if (offset >= tables.get(high).getEndOffset()) {
                    return high;
                }
            }
        }
        return -1;
    }

    /**
     * For each sheet of type 1 whose app type is not 4, collects the sheet ID of every table
     * stored in its row 89. Duplicates are kept. With no tables the result is null rather than an
     * empty array.
     */
    public static int[] getTableSheetIds(DoorsWorkbook workbook) {
        int[] sheetIDs = workbook.getSheetIDs();
        int count = sheetIDs.length;
        ArrayList<Integer> ids = new ArrayList<>();
        MainApp.getInstance().getMainControl().getNavigation();
        DoorSheetUtils.getUniqueIds(workbook);
        for (int i = 0; i < count; ++i) {
            DoorsSheet sheet = workbook.getDoorsSheet(sheetIDs[i]);
            if (sheet != null && sheet.getAppType() != 4 && sheet.getType() == 1) {
                int rowLength = sheet.getRowDataLength(89);
                if (rowLength > 0) {
                    for (int k = 0; k < rowLength; ++k) {
                        Object obj = sheet.getCellObject(89, k);
                        if (obj == null) continue;
                        int sheetID = ((Table) obj).getSheetID();
                        ids.add(sheetID);
                    }
                }
            }
        }
        if (ids.size() > 0) {
            int j = 0;
            Object[] array = ids.toArray();
            int len = array.length;
            int[] idArr = new int[len];
            while (j < len) {
                idArr[j] = (Integer) array[j];
                ++j;
            }
            return idArr;
        }
        return null;
    }

    /**
     * The cell's attribute index is resolved through the book's lib set.
     */
    public static DCellAttr getCellAttr(Worksheet sheet, int row, int col) {
        return sheet.getBook().getLibSet().getCellAttrByIndex(sheet.getAttrIndex(row, col));
    }

    /**
     * The same lookup with the worksheet found by ID.
     */
    public static DCellAttr getCellAttr(Document2 doc, int sheetID, int row, int col) {
        Worksheet sheet = getSheetByID(doc, sheetID);
        return sheet.getBook().getLibSet().getCellAttrByIndex(sheet.getAttrIndex(row, col));
    }

    /**
     * The attribute is converted to its lib set index, with 1 as the final argument.
     */
    public static void setCellAttr(Worksheet sheet, int row, int col, DCellAttr attr) {
        sheet.setAttrIndex(row, col, sheet.getBook().getLibSet().getAttrIndex(attr), 1);
    }

    /**
     * Returns a clone so that edits leave the looked-up attribute unchanged, or a new default
     * attribute when the cell has none.
     */
    public static DCellAttr copyCellAttr(Worksheet sheet, int row, int col) {
        DCellAttr attr = TableUtils.getCellAttr(sheet, row, col);
        return attr != null ? (DCellAttr) attr.clone() : new DCellAttr();
    }

    public static DCellAttr copyCellAttr(Document2 doc, int sheetID, int row, int col) {
        DCellAttr attr = TableUtils.getCellAttr(doc, sheetID, row, col);
        return attr != null ? (DCellAttr) attr.clone() : new DCellAttr();
    }

    /**
     * Splits an ARGB int; the masks undo the sign extension of >>. For example, 0x80FF0000 gives
     * red 255, green 0, blue 0 and alpha 128.
     */
    public static Color toColor(int argb) {
        return ColorUtil.getColor(argb >> 16 & 0xff, argb >> 8 & 0xff, argb >> 0 & 0xff, argb >> 24 & 0xff);
    }

    /**
     * Only cells whose attribute has isMerge set are searched. The first merge range in the vector
     * that contains the cell is returned, or null.
     */
    public static BasicRange getMergedRange(Worksheet sheet, int row, int col) {
        DCellAttr attr = TableUtils.getCellAttr(sheet, row, col);
        if (attr != null && attr.isMerge) {
            Vector<BasicRange> merges = sheet.getMergeVector();
            if (merges != null) {
                int len = merges.size();

                for (int i = 0; i < len; ++i) {
                    BasicRange merge = merges.get(i);
                    if (merge == null || !merge.contains(row, col)) continue;
                    return merge;
                }
            }
            // the cell is flagged as merged but no merge range covers it
            if (attr.isMerge) {
                // Writes back a copy with setMerge set and isMerge cleared, so the next call for
                // this cell returns null without searching.
                attr = TableUtils.copyCellAttr(sheet, row, col);
                attr.setMerge = true;
                attr.isMerge = false;
                TableUtils.setCellAttr(sheet, row, col, attr);
            }
        }
        return null;
    }

    /**
     * Final argument fixed at 1.
     */
    public static void setCellExtAttr(Worksheet sheet, int row, int col, int type, int index) {
        sheet.setExtAttrIndex(row, col, type, index, 1);
    }

    /**
     * Passes k through as the final argument.
     */
    public static void setCellExtAttrFull(Worksheet sheet, int row, int col, int type, int index, int k) {
        sheet.setExtAttrIndex(row, col, type, index, k);
    }

    // Other forms of the lookups above that callers use.

    public static boolean isCellEnd(long offset, Document2 doc) {
        // Gives the same result as isTableEnd.
        Table table = findTableAt(offset, doc);
        return table != null && isCellEndAt(table, offset, doc);
    }

    // Lookups by offset that callers of the table model use.

    public static boolean isInTable(long offset, Document2 doc) {
        return findTableAt(offset, doc) != null;
    }

    public static Table findTableInRange(Document2 doc, long start, long end) {
        return TableCellUtil.getTable(doc, start, end);
    }

    /**
     * Null when offset is outside any table or the table has no cell there.
     */
    public static TableCell getCell(long offset, Document2 doc) {
        Table table = findTableAt(offset, doc);
        return table == null ? null : table.getCell(offset, doc);
    }

    public static boolean isTableCellOffset(Document2 doc, long offset) {
        return getCell(offset, doc) != null;
    }

    /** The offset is the end mark of a cell (its last position). */
    public static boolean isCellMark(long offset, Document2 doc) {
        TableCell cell = getCell(offset, doc);
        return cell != null && offset == cell.getEndOffset() - 1;
    }

    /** The offset is the last position of a table row. */
    public static boolean isTableRowEnd(long offset, Document2 doc) {
        return isTableRowEnd(findTableAt(offset, doc), offset, doc);
    }

    /** [start, end) covers whole rows of one table: it starts where a row starts and ends where a row ends. */
    public static boolean isWholeRowRange(Document2 doc, long start, long end) {
        // Empty or reversed ranges give false. Both rows are looked up in the table at start.
        Table table = findTableAt(start, doc);
        if (table == null || end <= start) {
            return false;
        }
        TableRow first = table.getRow(start, doc);
        TableRow last = table.getRow(end - 1, doc);
        return first != null && last != null && first.getStartOffset() == start && last.getEndOffset() == end;
    }

    /** The offset is the last position (end mark) of a table: deleting it would cut into the table. */
    public static boolean isTableBoundary(Document2 doc, long offset) {
        Table table = findTableAt(offset, doc);
        return table != null && offset == table.getEndOffset() - 1;
    }

    /** The offset is the last position of a row of table (false without a table). */
    public static boolean isTableRowEnd(Table table, long offset, Document2 doc) {
        // A null table or an offset outside any row gives false.
        TableRow row = table == null ? null : table.getRow(offset, doc);
        return row != null && offset == row.getEndOffset() - 1;
    }

    /** Cell and row end marks, which list numbering passes over. */
    public static boolean shouldSkip(long offset, Document2 doc) {
        // True at either kind of end mark.
        return isCellMark(offset, doc) || isTableRowEnd(offset, doc);
    }

    /** The element carries a table (its table attribute). */

    public static Object getCellObject(DoorsSheet sheet, int row, int col) {
        // Worksheets are read through the extended attribute lookup of getCellElement; any other
        // sheet is read directly.
        return sheet instanceof Worksheet ? getCellElement((Worksheet) sheet, row, col) : sheet.getCellObject(row, col);
    }

    /**
     * The cast requires a Worksheet; any other sheet throws ClassCastException.
     */
    public static void setExtAttr(DoorsSheet sheet, int row, int col, int type, int index) {
        setCellExtAttr((Worksheet) sheet, row, col, type, index);
    }

    /** Puts the table list back in end-offset order, before a table is added to it. */

    public static int getSelectType(SimpleTextView view) {
        return TableCellUtil.getSelectType(view);
    }
}
