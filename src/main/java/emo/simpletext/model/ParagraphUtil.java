package emo.simpletext.model;

import app.table.model.Table;
import app.table.model.TableCell;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.doors.DoorsSheet;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.wp.model.WPDocument;

import java.util.ArrayList;

/**
 * Reads of the text model that walk its rows: the paragraph, leaf, character and text at an
 * offset, the ends of an area, and the offset bookkeeping after a change (insertIntoRoot,
 * removeFromRoot). The paragraph of an offset is found by a binary search over the start
 * offsets of the rows of its root (ElementFactory.getRootOf), its leaf by summing leaf lengths.
 */
public class ParagraphUtil {

    private ParagraphUtil() {
    }

    /** Position of offset in its paragraph row: {row, column of the leaf, offset of the leaf start}. */
    public static long[] locate(Document2 doc, long offset) {
        return locate(doc, rootAt(doc, offset), offset);
    }

    /**
     * The table cell at offset when the row of root that holds offset is a table's paragraph (the
     * table's text is its cells' paragraphs, getTableChars), else null.
     */
    private static TableCell cellAt(Document2 doc, ComposeElement root, long offset) {
        Table table = tableAt(doc, root, offset);
        TableCell cell = table != null ? table.getCell(offset, doc) : null;
        return cell != null && cell.getCellValue() instanceof ComposeElement ? cell : null;
    }

    /** The table whose paragraph is the row of root that holds offset, else null. */
    private static Table tableAt(Document2 doc, ComposeElement root, long offset) {
        if (root == null || root.getEndParaRow(doc) <= root.getStartParaRow(doc)) {
            return null;
        }
        Element2 para = ElementUtil.getElement(root.getSheet(),
                ElementUtil.findChildIndex(doc, root.getSheet(), root.getStartParaRow(doc), root.getEndParaRow(doc), offset), 0);
        return isTableParagraph(doc, para) ? getTable(doc, para) : null;
    }

    /**
     * The innermost table cell holding offset (its value: the compose element over its paragraph rows), or
     * null outside tables: the area root's row of a table is the table's paragraph, whose text is
     * its cells' paragraphs (getTableChars).
     */
    static TableCell innermostCell(Document2 doc, long offset) {
        return cellAbove(doc, offset, null);
    }

    /**
     * The cell holding offset whose table holds the cell below, found at offset (null when below's table is the area's or below
     * is not found there); below null: the innermost.
     */
    static TableCell cellAbove(Document2 doc, long offset, TableCell below) {
        TableCell cell = null;
        TableCell inner = cellAt(doc, ElementFactory.getRootOf(doc, offset), offset);
        for (; inner != null && (below == null || inner.getCellValue() != below.getCellValue());
                inner = cellAt(doc, (ComposeElement) inner.getCellValue(), offset)) {
            cell = inner;
        }
        return below == null || inner != null ? cell : null;
    }

    /** The compose element whose paragraph rows hold offset: the area's root, or the innermost table cell's. */
    private static ComposeElement rootAt(Document2 doc, long offset) {
        TableCell cell = innermostCell(doc, offset);
        return cell != null ? (ComposeElement) cell.getCellValue() : ElementFactory.getRootOf(doc, offset);
    }

    private static long[] locate(Document2 doc, ComposeElement root, long offset) {
        if (root == null) {
            return null;
        }
        DoorsSheet sheet = root.getSheet();
        int start = root.getStartParaRow(doc);
        int end = root.getEndParaRow(doc);
        if (end <= start) {
            return null;
        }
        int row = ElementUtil.findChildIndex(doc, sheet, start, end, offset);
        Element2 para = ElementUtil.getElement(sheet, row, 0);
        if (para == null) {
            return null;
        }
        long pos = para.getStartOffset(doc);
        int n = ElementUtil.getColumnCount(sheet, row);
        int last = -1;
        long lastPos = pos;
        for (int c = 1; c < n; c++) {
            Element2 leaf = ElementUtil.getElement(sheet, row, c);
            if (leaf == null) {
                continue;
            }
            long len = leaf.getLength(doc);
            if (offset < pos + len) {
                return new long[] { row, c, pos };
            }
            last = c;
            lastPos = pos;
            pos += len;
        }
        return new long[] { row, last, lastPos };
    }

    public static Element2 computeLeaf(Document2 doc, long offset) {
        ComposeElement root = rootAt(doc, offset);
        long[] at = locate(doc, root, offset);
        if (at == null || at[1] < 0) {
            return null;
        }
        return ElementUtil.getElement(root.getSheet(), (int) at[0], (int) at[1]);
    }

    /** The paragraph holding offset: in a table, the paragraph of its innermost cell. */
    public static Element2 computeParagraph(Document2 doc, long offset) {
        ComposeElement root = rootAt(doc, offset);
        long[] at = locate(doc, root, offset);
        return at == null ? null : ElementUtil.getElement(root.getSheet(), (int) at[0], 0);
    }

    public static long computeLeafStart(Document2 doc, long offset) {
        long[] at = locate(doc, offset);
        return at == null ? offset : at[2];
    }

    public static long computeLeafEnd(Document2 doc, long offset) {
        ComposeElement root = rootAt(doc, offset);
        long[] at = locate(doc, root, offset);
        if (at == null || at[1] < 0) {
            return offset;
        }
        Element2 leaf = ElementUtil.getElement(root.getSheet(), (int) at[0], (int) at[1]);
        return at[2] + (leaf == null ? 0 : leaf.getLength(doc));
    }

    public static char computeChar(Document2 doc, long offset) {
        ComposeElement root = rootAt(doc, offset);
        long[] at = locate(doc, root, offset);
        if (at == null || at[1] < 0) {
            return '\0';
        }
        Element2 leaf = ElementUtil.getElement(root.getSheet(), (int) at[0], (int) at[1]);
        if (leaf instanceof Text) {
            char[] chars = ((Text) leaf).getChars();
            int i = (int) (offset - at[2]);
            return i >= 0 && i < chars.length ? chars[i] : '\0';
        }
        return '\0';
    }

    /** The characters of [offset, offset + length), as one segment; leaves without text count as blanks. */
    public static ESegment computeText(Document2 doc, long offset, long length) {
        char[] out = new char[(int) Math.max(length, 0)];
        int filled = 0;
        ComposeElement root = ElementFactory.getRootOf(doc, offset);
        long[] at = locate(doc, root, offset);
        if (root != null && at != null && at[1] >= 0) {
            DoorsSheet sheet = root.getSheet();
            int row = (int) at[0];
            int col = (int) at[1];
            long pos = at[2];
            int endRow = root.getEndParaRow(doc);
            while (filled < out.length && row < endRow) {
                Element2 para = ElementUtil.getElement(sheet, row, 0);
                if (isTableParagraph(doc, para)) {
                    // a table's text is its cells' paragraphs, row by row
                    char[] text = getTableChars(doc, para);
                    int from = (int) Math.max(0, offset + filled - pos);
                    for (int i = from; i < text.length && filled < out.length; i++) {
                        out[filled++] = text[i];
                    }
                    pos += text.length;
                    row++;
                    col = 1;
                    continue;
                }
                int n = ElementUtil.getColumnCount(sheet, row);
                for (; col < n && filled < out.length; col++) {
                    Element2 leaf = ElementUtil.getElement(sheet, row, col);
                    if (leaf == null) {
                        continue;
                    }
                    int len = (int) leaf.getLength(doc);
                    int from = (int) Math.max(0, offset + filled - pos);
                    char[] chars = leaf instanceof Text ? ((Text) leaf).getChars() : null;
                    for (int i = from; i < len && filled < out.length; i++) {
                        out[filled++] = chars != null && i < chars.length ? chars[i] : ' ';
                    }
                    pos += len;
                }
                row++;
                col = 1;
            }
        }
        ESegment seg = new ESegment();
        seg.reinit(out, offset, 0, filled);
        return seg;
    }

    /**
     * The characters of a table paragraph: the leaves of its cells' paragraph rows, cell by cell in the table's order (the
     * rows of a cell the table bar inserted stand at the end of the sheet).
     */
    private static char[] getTableChars(Document2 doc, Element2 para) {
        Table table = getTable(doc, para);
        DoorsSheet cells = getSheetOf(doc, table);
        StringBuilder sb = new StringBuilder();
        for (app.table.model.TableRow tableRow : table.getRows()) {
            for (TableCell cell : tableRow.getChildren()) {
                if (!(cell.getCellValue() instanceof ComposeElement)) {
                    continue;
                }
                ComposeElement value = (ComposeElement) cell.getCellValue();
                for (int r = value.getStartParaRow(doc); r < value.getEndParaRow(doc); r++) {
                    Element2 row = ElementUtil.getElement(cells, r, 0);
                    if (isTableParagraph(doc, row)) {
                        // a table in a cell
                        sb.append(getTableChars(doc, row));
                        continue;
                    }
                    int n = ElementUtil.getColumnCount(cells, r);
                    for (int c = 1; c < n; c++) {
                        Object leaf = cells.getCellObject(r, c);
                        if (leaf instanceof Text) {
                            sb.append(((Text) leaf).getChars());
                        }
                    }
                }
            }
        }
        return sb.toString().toCharArray();
    }

    /** End of the area (or range) of offset: the end of its last paragraph. */
    public static long computeAreaEnd(Document2 doc, long offset) {
        ComposeElement root = ElementFactory.getRootOf(doc, offset);
        if (root == null || root.getEndParaRow(doc) <= root.getStartParaRow(doc)) {
            return offset & (ElementFactory.AREA_MASK | ElementFactory.RANGE_MASK);
        }
        Element2 last = ElementUtil.getElement(root.getSheet(), root.getEndParaRow(doc) - 1, 0);
        return last == null ? 0 : last.getEndOffset(doc);
    }

    public static long computeAreaStart(Document2 doc, long offset) {
        ComposeElement root = ElementFactory.getRootOf(doc, offset);
        if (root == null || root.getEndParaRow(doc) <= root.getStartParaRow(doc)) {
            return offset & (ElementFactory.AREA_MASK | ElementFactory.RANGE_MASK);
        }
        Element2 first = ElementUtil.getElement(root.getSheet(), root.getStartParaRow(doc), 0);
        return first == null ? 0 : first.getStartOffset(doc);
    }

    // ---------------------------------------------------------------- removing

    /**
     * How much of [offset, offset + length) may be removed: never the last paragraph mark of the
     * area, and nothing before the area start.
     */
    public static long getRemovableLength(Document2 doc, long offset, long length) {
        long end = doc.getAreaEndOffset(offset);
        if (offset >= end - 1 || length <= 0) {
            return 0;
        }
        // whole last paragraphs go with the area's last mark: the mark before them then ends the area
        if (removesLastParagraphs(doc, offset, length)) {
            return end - offset;
        }
        return Math.min(length, end - 1 - offset);
    }

    /** [offset, offset + length) holds the area's last paragraphs whole, and a paragraph is before them. */
    public static boolean removesLastParagraphs(Document2 doc, long offset, long length) {
        return offset + length >= doc.getAreaEndOffset(offset) && offset > doc.getAreaStartOffset(offset)
                && doc.getParagraph(offset).getStartOffset(doc) == offset;
    }

    /** Characters of the range that a remove keeps (the area's last paragraph mark). */
    public static long countNotRemoved(Document2 doc, long offset, long length) {
        return length - getRemovableLength(doc, offset, length);
    }

    /** The remove joins paragraphs, which the area iterator tidies afterwards. */
    public static boolean needsPostRemove(Document2 doc, long offset, long length) {
        if (length <= 0) {
            return false;
        }
        Element2 p0 = doc.getParagraph(offset);
        Element2 p1 = doc.getParagraph(offset + length);
        return p0 != p1;
    }

    // ---------------------------------------------------------------- offset bookkeeping

    /**
     * Text of length was inserted at offset: the paragraph holding it grows, every later
     * paragraph of the root moves. An insert at a paragraph start counts to that paragraph (not
     * to the one before); with qualifier true, unless its leaves are still as long as it is: then
     * whole paragraph rows go in before it, and it moves. qualifier false: its leaf grows after
     * the call (replaceText), so it grows. At an offset in a table's cell the root is that cell's (the innermost): then the
     * table's later cells and what follows the table move too, as applyInsert moves them.
     */
    public static void insertIntoRoot(Document2 doc, Element2 rootElement, long offset, long length, boolean qualifier) {
        TableCell cell = innermostCell(doc, offset);
        if (cell != null) {
            rootElement = (Element2) cell.getCellValue();
        }
        if (!(rootElement instanceof ComposeElement)) {
            return;
        }
        ComposeElement root = (ComposeElement) rootElement;
        DoorsSheet sheet = root.getSheet();
        int start = root.getStartParaRow(doc);
        int end = root.getEndParaRow(doc);
        int target = -1;
        for (int r = start; r < end; r++) {
            Object o = sheet.getCellObject(r, 0);
            if (!(o instanceof ParagraphElement)) {
                continue;
            }
            ParagraphElement p = (ParagraphElement) o;
            long ps = p.getStartOffset();
            long pe = p.getEndOffset();
            if (target < 0) {
                boolean inside = ps <= offset && offset < pe;
                if (inside && ps == offset && qualifier && getParaTextLength(doc, sheet, r) == pe - ps) {
                    target = r;
                    p.changeOffset(length);
                    continue;
                }
                // after the area's last mark only leaves that grew its paragraph count: whole rows go after it
                if (inside || (pe == offset && r == end - 1 && getParaTextLength(doc, sheet, r) != pe - ps)) {
                    target = r;
                    p.changeEndOffs(length);
                    continue;
                }
            }
            if (target >= 0 || ps > offset) {
                TextModelUtil.shiftRows(doc, sheet, r, r + 1, length); // a later table's cells move with its paragraph
            }
        }
        TextModelUtil.moveAfterCell(doc, cell, 0, 0, length);
    }

    /**
     * Text ending at endOffset, of length, was removed: paragraphs after it move back, the one
     * holding it shrinks. Text removed in a table's cell is the cell's (the innermost): then the table's later cells and
     * what follows the table move back too, as applyRemove moves them.
     */
    public static void removeFromRoot(Document2 doc, Element2 rootElement, long endOffset, long length, boolean qualifier) {
        if (!(rootElement instanceof ComposeElement)) {
            return;
        }
        long startOffset = endOffset - length;
        // whole table cells in the range (a merge's covered cells): their paragraph rows go
        long stop = endOffset;
        for (TableCell cell = innermostCell(doc, startOffset); cell != null && cell.getStartOffset() == startOffset
                && cell.getEndOffset() <= stop; cell = innermostCell(doc, startOffset)) {
            long cut = cell.getEndOffset() - startOffset;
            removeCellRows(doc, cell, cut);
            stop -= cut;
        }
        TableCell cell = stop == endOffset ? innermostCell(doc, startOffset) : null;
        ComposeElement root = (ComposeElement) (cell != null ? cell.getCellValue() : rootElement);
        Table table = tableAt(doc, root, startOffset);
        if (table != null) {
            // offsets in a table that no cell holds (a cell already out of its row): the table's later cells move back
            moveCellsFrom(doc, table, stop, startOffset - stop);
        }
        DoorsSheet sheet = root.getSheet();
        int start = root.getStartParaRow(doc);
        int end = root.getEndParaRow(doc);
        for (int r = start; r < end; r++) {
            Object o = sheet.getCellObject(r, 0);
            if (!(o instanceof ParagraphElement)) {
                continue;
            }
            ParagraphElement p = (ParagraphElement) o;
            long ps = p.getStartOffset();
            long pe = p.getEndOffset();
            if (ps >= endOffset) {
                TextModelUtil.shiftRows(doc, sheet, r, r + 1, -length);
            } else if (pe > startOffset) {
                long cut = Math.min(pe, endOffset) - Math.max(ps, startOffset);
                if (ps > startOffset) {
                    p.setStartOffs(startOffset);
                }
                p.setEndOffs(p.getStartOffset() + (pe - ps) - cut);
            }
        }
        TextModelUtil.moveAfterCell(doc, cell, 0, 0, -length);
    }

    /** The cells of table starting at offset or after it: their offsets (and their nested tables') move by len. */
    private static void moveCellsFrom(Document2 doc, Table table, long offset, long len) {
        for (app.table.model.TableRow row : table.getRows()) { // the rows it holds: an undo may have taken one out before its end row
            for (int j = 0; j < row.getChildrenCount(); j++) {
                TableCell c = row.getCell(j);
                if (c.getCellValue() instanceof ComposeElement && c.getStartOffset() >= offset) {
                    ComposeElement e = (ComposeElement) c.getCellValue();
                    TextModelUtil.shiftRows(doc, e.getSheet(), e.getStartParaRow(doc), e.getEndParaRow(doc), len);
                }
            }
        }
    }

    /** The paragraph rows of a removed table cell go; the rows and offsets of the table's later cells follow. */
    private static void removeCellRows(Document2 doc, TableCell cell, long len) {
        ComposeElement value = (ComposeElement) cell.getCellValue();
        int row = value.getStartParaRow(doc);
        int count = value.getEndParaRow(doc) - row;
        if (doc.getUndoFlag()) {
            doc.fireUndoableEditUpdate(new CellRowsEdit(doc, cell, row, count));
        }
        ElementUtil.removeRows(value.getSheet(), value, row, count);
        moveLaterCells(doc, cell, row, -count, -len);
    }

    /**
     * Undo of removeCellRows: the removed cell's paragraph rows (with their leaves) go back, the table's later cells' rows follow.
     * It stands in for the edit of the removed offsets fired just before it (or the cell removed before it in the same removal):
     * redo takes the cell's rows as they are then, and redoes that edit, whose removal takes them again.
     */
    private static class CellRowsEdit extends emo.doors.undo.EAbstractUndoableEdit {
        private final Document2 doc;
        private final TableCell cell;
        private final int row;
        private final Object[][] rows;
        private emo.simpletext.model.undo.UndoEdit2 prior;

        CellRowsEdit(Document2 doc, TableCell cell, int row, int count) {
            this.doc = doc;
            this.cell = cell;
            this.row = row;
            rows = new Object[count][];
            take(row);
        }

        /** Keeps the objects of the cell's rows from the sheet's row from on. */
        private void take(int from) {
            DoorsSheet sheet = ((ComposeElement) cell.getCellValue()).getSheet();
            for (int r = 0; r < rows.length; r++) {
                rows[r] = new Object[ElementUtil.getColumnCount(sheet, from + r)];
                for (int c = 0; c < rows[r].length; c++) {
                    rows[r][c] = sheet.getCellObject(from + r, c);
                }
            }
        }

        @Override
        public boolean replaceEdit(emo.simpletext.model.undo.UndoEdit2 anEdit) {
            if (anEdit instanceof emo.table.model.undo.CellInsertUndo || anEdit instanceof CellRowsEdit) {
                prior = anEdit;
                return true;
            }
            return false;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            // the steps undone after this one changed or replaced the objects of its rows
            take(((ComposeElement) cell.getCellValue()).getStartParaRow(doc));
            if (prior != null) {
                prior.redo();
            }
            return true;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            ComposeElement value = (ComposeElement) cell.getCellValue();
            DoorsSheet sheet = value.getSheet();
            sheet.insertSysRows(row, rows.length);
            for (int r = 0; r < rows.length; r++) {
                for (int c = 0; c < rows[r].length; c++) {
                    sheet.setCellObjectForFC(row + r, c, rows[r][c]);
                }
            }
            moveLaterCells(doc, cell, row, rows.length, 0L);
            value.setEndParaRow(value.getEndParaRow(doc) + rows.length);
            ParagraphElement first = (ParagraphElement) rows[0][0];
            long at = first.getStartOffset();
            if (prior != null) {
                prior.undo();
            }
            // the offsets put back at the cell's start may move its own rows too: they stand where they were taken
            TextModelUtil.shiftRows(doc, sheet, value.getStartParaRow(doc), value.getEndParaRow(doc), at - first.getStartOffset());
            return true;
        }
    }

    /** The cells of cell's table after it: their paragraph rows move by rows from row on, their offsets (and their nested tables') by len. */
    private static void moveLaterCells(Document2 doc, TableCell cell, int row, int rows, long len) {
        Table table = (Table) cell.getParent().getParent();
        boolean after = false;
        for (int i = 0; i < table.getRowCount(); i++) {
            app.table.model.TableRow r = table.getRow(i);
            for (int j = 0; j < r.getChildrenCount(); j++) {
                Object o = r.getCell(j).getCellValue();
                if (after && o instanceof ComposeElement) {
                    ComposeElement e = (ComposeElement) o;
                    ElementUtil.shiftRange(doc, e, row, rows, false);
                    TextModelUtil.shiftRows(doc, e.getSheet(), e.getStartParaRow(doc), e.getEndParaRow(doc), len);
                }
                after |= o == cell.getCellValue();
            }
        }
    }

    /**
     * Recomputes the offsets of the paragraph rows [fromRow, endRow) of a root from their leaf
     * lengths, starting at startOffset.
     */
    public static long relayoutOffsets(Document2 doc, DoorsSheet sheet, int fromRow, int endRow, long startOffset) {
        long pos = startOffset;
        for (int r = fromRow; r < endRow; r++) {
            Object o = sheet.getCellObject(r, 0);
            if (o instanceof ParagraphElement) {
                ParagraphElement p = (ParagraphElement) o;
                long len = getParaTextLength(doc, sheet, r);
                p.setStartOffs(pos);
                p.setEndOffs(pos + len);
                pos += len;
            }
        }
        return pos;
    }

    /**
     * Places the paragraphs of a text range (a cell's or shape's text, ElementFactory.createRange)
     * at offset: their offsets are recomputed from their leaf lengths, the first starting at
     * offset. CopyHelper calls it for a range it has just built, ComposeElementKit for a cell value
     * whose paragraphs must be refreshed.
     */
    public static long insertElement(Document2 doc, ComposeElement range, long offset) {
        return relayoutOffsets(doc, range.getSheet(), range.getStartParaRow(doc), range.getEndParaRow(doc), offset);
    }

    /** Sum of the leaf lengths of a paragraph row. */
    public static long getParaTextLength(Document2 doc, DoorsSheet sheet, int row) {
        long len = 0;
        int n = ElementUtil.getColumnCount(sheet, row);
        for (int c = 1; c < n; c++) {
            Element2 leaf = ElementUtil.getElement(sheet, row, c);
            if (leaf != null) {
                len += leaf.getLength(doc);
            }
        }
        return len;
    }

    /**
     * After a sheet's text boxes were read from its aux sheet (SSShapeObjectManager
     * .clearCompositeData), the document that edits them forgets the attributes and the style it
     * cached for texts read before, as CopyHelper does after a text moved to another sheet, so its
     * next reads take them from this sheet's texts.
     */
    public static void clearSheetText(emo.interfaces.ss.Worksheet sheet, Document2 doc) {
        if (sheet == null || doc == null) {
            return;
        }
        doc.getAttributeStyleManager().resetAttrMemory();
        AttributeUtil.resetStyles(doc);
    }

    /** Recomputes the paragraph offsets of every root of a document after it was read. */
    public static void initParagraphs(DoorsSheet sheet, Document2 doc) {
        ComposeElement root = ElementFactory.getRootOf(doc, 0);
        if (root != null) {
            relayoutOffsets(doc, root.getSheet(), root.getStartParaRow(doc), root.getEndParaRow(doc),
                    ElementUtil.getElement(root.getSheet(), root.getStartParaRow(doc), 0) == null ? 0
                            : ElementUtil.getElement(root.getSheet(), root.getStartParaRow(doc), 0).getStartOffset(doc));
        }
    }

    // ---------------------------------------------------------------- rows and children

    /** Index of the leaf of row that holds offset among the row's leaves (its column less 1, as WPPasteHandler reads it). */
    public static int getLeafIndex(Document2 doc, DoorsSheet sheet, int row, long offset) {
        Element2 para = ElementUtil.getElement(sheet, row, 0);
        if (para == null) {
            return -1;
        }
        long pos = para.getStartOffset(doc);
        int n = ElementUtil.getColumnCount(sheet, row);
        for (int c = 1; c < n; c++) {
            Element2 leaf = ElementUtil.getElement(sheet, row, c);
            if (leaf == null) {
                continue;
            }
            long len = leaf.getLength(doc);
            if (offset < pos + len) {
                return c - 1;
            }
            pos += len;
        }
        return n - 2;
    }

    /** Index of the paragraph of offset among the rows [start, end) of sheet. */
    public static int getParagraphIndex(Document2 doc, DoorsSheet sheet, int start, int end, long offset) {
        return ElementUtil.findChildIndex(doc, sheet, start, end, offset) - start;
    }

    /** Paragraph index of offset relative to its parent element's first row. */
    public static int getRowOffset(Document2 doc, long offset, Element2 owner) {
        if (owner instanceof ComposeElement) {
            return ((ComposeElement) owner).getStartParaRow(doc);
        }
        ComposeElement root = ElementFactory.getRootOf(doc, offset);
        return root == null ? 0 : root.getStartParaRow(doc);
    }

    /*
     * A table's children are its cells, indexed as ParagraphElement.getChildOfIndex reads them: the
     * table row in the high 32 bits, the column in the low 32 bits (rows [start, end] of the grid
     * whose cell paragraphs sheet holds, tableCell). The cells follow each other in offsets, row by row.
     */

    public static Element2 getChildAt(Document2 doc, DoorsSheet sheet, int start, int end, long offset) {
        return cellOf(doc, sheet, getChildIndexOf(doc, sheet, start, end, offset));
    }

    /** The index of the cell holding offset; before the table the first cell's, after it the last's. */
    public static long getChildIndexOf(Document2 doc, DoorsSheet sheet, int start, int end, long offset) {
        for (long i = getStartIndexOf(doc, sheet, start, end); i <= getEndIndexOf(doc, sheet, start, end);
                i = getNextIndexOf(doc, sheet, start, end, i)) {
            if (offset < cellOf(doc, sheet, i).getEndOffset(doc)) {
                return i;
            }
        }
        return getEndIndexOf(doc, sheet, start, end);
    }

    /** The cell at row, col of the table, or null. */
    public static Element2 getCellOf(Document2 doc, DoorsSheet sheet, int row, int col) {
        Worksheet grid = getGrid(doc, sheet);
        Object o = grid == null ? null : TableUtils.getCellElement(grid, row, col);
        return o instanceof ComposeElement ? (ComposeElement) o : null;
    }

    private static Element2 cellOf(Document2 doc, DoorsSheet sheet, long index) {
        return getCellOf(doc, sheet, (int) (index >> 32), (int) index);
    }

    public static long getStartIndexOf(Document2 doc, DoorsSheet sheet, int start, int end) {
        return cellIndex(doc, sheet, start, true);
    }

    public static long getEndIndexOf(Document2 doc, DoorsSheet sheet, int start, int end) {
        return cellIndex(doc, sheet, end, false);
    }

    /** The cell that starts where the cell at index ends; past the last cell, an index after end's. */
    public static long getNextIndexOf(Document2 doc, DoorsSheet sheet, int start, int end, long index) {
        long at = cellOf(doc, sheet, index).getEndOffset(doc);
        for (int r = (int) (index >> 32), c = (int) index + 1; r <= end; r++, c = 0) {
            for (int n = columnsOf(doc, sheet, r); c <= n; c++) {
                Element2 cell = textCell(doc, sheet, r, c);
                if (cell != null && cell.getStartOffset(doc) == at) {
                    return ((long) r << 32) | c;
                }
            }
        }
        return (long) (end + 1) << 32;
    }

    /** The cell that ends where the cell at index starts; before the first cell, an index before start's. */
    public static long getPrevIndexOf(Document2 doc, DoorsSheet sheet, int start, int end, long index) {
        long at = cellOf(doc, sheet, index).getStartOffset(doc);
        for (int r = (int) (index >> 32), c = (int) index - 1; r >= start; c = columnsOf(doc, sheet, --r)) {
            for (; c >= 0; c--) {
                Element2 cell = textCell(doc, sheet, r, c);
                if (cell != null && cell.getEndOffset(doc) == at) {
                    return ((long) r << 32) | c;
                }
            }
        }
        return ((long) start << 32) - 1;
    }

    /** The index of the first cell (or the last: the row end) of table row row. */
    private static long cellIndex(Document2 doc, DoorsSheet sheet, int row, boolean first) {
        long found = (long) row << 32;
        for (int c = 0, n = columnsOf(doc, sheet, row); c <= n; c++) {
            if (textCell(doc, sheet, row, c) != null) {
                found = ((long) row << 32) | c;
                if (first) {
                    break;
                }
            }
        }
        return found;
    }

    /** The cell at row, col if it holds text (a merge leaves an empty cell where it covers one). */
    private static Element2 textCell(Document2 doc, DoorsSheet sheet, int row, int col) {
        Element2 cell = getCellOf(doc, sheet, row, col);
        return cell != null && cell.getLength(doc) > 0 ? cell : null;
    }

    /**
     * The last column that may hold a cell of table row row: a Word table has at most 63 columns, and
     * the row end stands after them.
     */
    private static int columnsOf(Document2 doc, DoorsSheet sheet, int row) {
        Worksheet grid = getGrid(doc, sheet);
        return grid instanceof DoorsSheet ? Math.max(((DoorsSheet) grid).getColumnCount(row), 64) : -1;
    }

    /** The grid of the table whose cell paragraphs sheet holds (its aux sheet). */
    private static Worksheet getGrid(Document2 doc, DoorsSheet sheet) {
        SpreadsheetBook book = doc.getSysSheet().getParent().getBook();
        return book.getSheet(sheet.getID() >= 100000 ? sheet.getID() - 100000 : sheet.getID());
    }

    public static long getStartOffsetOf(Document2 doc, DoorsSheet sheet, int start, int end) {
        ComposeElement cell = tableCell(doc, sheet, start, true);
        return cell == null ? 0 : cell.getStartOffset(doc);
    }

    public static long getEndOffsetOf(Document2 doc, DoorsSheet sheet, int start, int end) {
        ComposeElement cell = tableCell(doc, sheet, end, false);
        return cell == null ? 0 : cell.getEndOffset(doc);
    }

    /**
     * The first cell (or the last: the row end) of table row row of the table whose cell
     * paragraphs sheet holds (getSheetOf: the aux sheet of the table's grid, a sheet of the book).
     */
    private static ComposeElement tableCell(Document2 doc, DoorsSheet sheet, int row, boolean first) {
        ComposeElement found = null;
        for (int c = 0, n = columnsOf(doc, sheet, row); c <= n; c++) {
            Element2 cell = getCellOf(doc, sheet, row, c);
            if (cell != null) {
                found = (ComposeElement) cell;
                if (first) {
                    break;
                }
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- tables

    public static Table getTable(Document2 doc, Element2 para) {
        return TableUtils.getOrCreateTable(para, doc);
    }

    public static boolean isTableParagraph(Document2 doc, Element2 para) {
        return para != null && para.getElementType() == 111 && para.getType(doc) == 0;
    }

    /** The sheet that holds the paragraphs of a table's cells. */
    public static DoorsSheet getSheetOf(Document2 doc, Table table) {
        DoorsSheet s = doc.getSysSheet().getParent().getDoorsSheet(table.getSheetID() + 100000);
        return s != null ? s : doc.getSysSheet().getParent().getDoorsSheet(table.getSheetID());
    }

    /** Two tables at these offsets may merge: both offsets are in tables of the same area. */
    public static boolean canMergeTable(Document2 doc, long pos, long other) {
        Element2 p = doc.getParagraph(pos);
        return isTableParagraph(doc, p) && ElementFactory.getAreaType(pos) == ElementFactory.getAreaType(other);
    }

    // ---------------------------------------------------------------- element lists

    public static Element2[] getParagraphs(Document2 doc, Element2 parent) {
        if (parent instanceof ComposeElement) {
            return ElementFactory.getParagraphsOf(doc, (ComposeElement) parent);
        }
        return new Element2[] { parent };
    }

    /** The paragraphs overlapping [start, end). */
    public static Element2[] getParagraphElements(Document2 doc, long start, long end) {
        ArrayList<Element2> list = new ArrayList<Element2>();
        long pos = start;
        while (true) {
            Element2 p = doc.getParagraph(pos);
            if (p == null || list.contains(p)) {
                break;
            }
            list.add(p);
            long pe = p.getEndOffset(doc);
            if (pe >= end || pe <= pos) {
                break;
            }
            pos = pe;
        }
        return list.toArray(new Element2[list.size()]);
    }

    public static Element2[] getLeaves(Document2 doc, long start, long end) {
        return ElementUtil.getRangeLeaves(doc, start, end - start);
    }

    /** The element holding [offset, offset + length): a cell's value, a table paragraph, the range over several paragraphs, else null. */
    public static Element2 getCommonElement(Document2 doc, long offset, long length) {
        // within one cell: the cell's value, whose paragraph rows WPPasteHandler.locateSheets copies
        TableCell cell = innermostCell(doc, offset);
        if (cell != null && offset + length <= cell.getEndOffset()) {
            return (Element2) cell.getCellValue();
        }
        Element2 p0 = doc.getParagraph(offset);
        Element2 p1 = doc.getParagraph(offset + Math.max(length - 1, 0));
        if (p0 == p1) {
            // one paragraph has a common element only as a table's: the first-commit callers read
            // null as "not in a table" (SelectionList.classifyRange) and ask it for its table sheet
            // (WPPasteHandler.locateSheets, ParagraphElement.getSheet: tables only); text without
            // sections (slide and notes text) has its range, as several paragraphs have
            if (isTableParagraph(doc, p0)) {
                return p0;
            }
            return doc.getSection(offset) == null ? doc.getRange(offset) : null;
        }
        // several paragraphs have a common element only when one range holds them all
        Element2 range = doc.getRange(offset);
        return range == doc.getRange(offset + length - 1) ? range : null;
    }

    public static Element2 getRangeElement(Document2 doc, long offset, long length) {
        return doc.getRange(offset);
    }

    /** The paragraph path at offset. */
    public static ElementCursor[] getElementCursors(Document2 doc, long offset) {
        ElementCursor c = doc.getParagraphPath(offset);
        return c == null ? new ElementCursor[0] : new ElementCursor[] { c };
    }

    public static boolean isEmptyParagraphAt(Document2 doc, long offset) {
        Element2 p = doc.getParagraph(offset);
        return p != null && p.getEndOffset(doc) - p.getStartOffset(doc) <= 1;
    }

    /**
     * Replaces elements of a section's rows: with col 0 the rows of oldItems at row become one row per
     * new element (the callers pass 1 as removeCount for an insert too); otherwise cells of row are replaced (ElementUtil.replaceElements), and the
     * section's end follows.
     */
    public static void replaceCells(ComposeElement section, Document2 doc, int row, int col, int removeCount, Element2[] oldItems,
            Element2[] newItems) {
        if (col == 0) {
            long end = section.getEndOffset(doc);
            int rows = section.getEndParaRow(doc);
            TableCell cell = innermostCell(doc, section.getStartOffset(doc));
            ElementUtil.replaceElementsInElement(section, doc, section.getSheet(), row, oldItems.length, newItems);
            // a table cell's paragraphs: the table's later cells follow its rows and text
            if (cell != null && cell.getCellValue() == section) {
                moveLaterCells(doc, cell, row, section.getEndParaRow(doc) - rows, section.getEndOffset(doc) - end);
            }
        } else {
            ElementUtil.replaceElements(doc, section.getSheet(), row, col, removeCount, newItems);
        }
    }

    /**
     * Replaces count paragraph rows of a cell (or other compose element) from startRow on by the
     * given whole rows, without an event (the caller fires one for the table).
     */
    public static void replaceParagraphs(ComposeElement parent, Document2 doc, int startRow, Element2[][] rows, int count) {
        TextModelUtil.replaceSheetRows(doc, parent, startRow, rows, count, parent.getStartOffset(doc));
    }
}
