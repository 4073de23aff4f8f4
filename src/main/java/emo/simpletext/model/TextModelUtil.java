package emo.simpletext.model;

import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.LayoutInfo;
import app.table.model.Table;
import app.table.model.TableCell;
import app.table.model.TableRow;
import emo.table.model.TableChangeEvent;
import emo.doors.DoorsSheet;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The structural edits of the text model, done on the rows of the area of an offset (see
 * ElementFactory): inserting leaves (splitting paragraphs at paragraph marks), removing a range
 * (joining paragraphs), splitting leaves at attribute boundaries and merging them again. The
 * document comes from the ChangeEvent, which also receives a ComposeState for every paragraph
 * change; the area iterator is told so that sections and ranges follow the rows.
 */
public class TextModelUtil {

    public static final TextModelUtil INSTANCE = new TextModelUtil();

    private TextModelUtil() {
    }

    // ---------------------------------------------------------------- static helpers

    // ---------------------------------------------------------------- row primitives

    private static ArrayList<Element2> leaves(DoorsSheet sheet, int row) {
        ArrayList<Element2> list = new ArrayList<Element2>();
        int n = sheet.getColumnCount(row);
        for (int c = 1; c < n; c++) {
            Object o = sheet.getCellObject(row, c);
            if (o instanceof Element2) {
                list.add((Element2) o);
            }
        }
        return list;
    }

    private static void writeRow(DoorsSheet sheet, int row, Element2 para, ArrayList<Element2> list) {
        Object[] cells = new Object[list.size() + 1];
        cells[0] = para;
        for (int i = 0; i < list.size(); i++) {
            cells[i + 1] = list.get(i);
        }
        // a table cell's sheet (DelegatingSheet) modifies only rows that hold cells: a new row is put
        sheet.setSingleRowObjectForFC(row, cells);
    }

    private static void insertRows(DoorsSheet sheet, int row, int count) {
        if (count > 0 && row < sheet.getRowCount()) {
            sheet.insertSysRows(row, count);
        }
    }

    private static char[] chars(Element2 leaf) {
        return leaf instanceof Text ? ((Text) leaf).getChars() : null;
    }

    private static boolean endsWithMark(Element2 leaf) {
        char[] c = chars(leaf);
        return c != null && c.length > 0 && ElementFactory.isParagraphMark(c[c.length - 1]);
    }

    /** A text leaf with the characters [from, to) of text, with its attributes. */
    private static Text part(Document2 doc, Text text, int from, int to) {
        char[] c = text.getChars();
        char[] p = new char[to - from];
        System.arraycopy(c, from, p, 0, p.length);
        Text t = new Text(text.getAttrsID(), p, doc);
        if (text.getOtherAttr() != null) {
            t.setOtherAttr(text.getOtherAttr().clone());
        }
        return t;
    }

    private static ParagraphElement newParagraphLike(Document2 doc, Element2 para) {
        ParagraphElement p = new ParagraphElement(para.getAttrsID(), 0, 0, doc);
        if (para.getOtherAttr() != null) {
            p.setOtherAttr(para.getOtherAttr().clone());
        }
        return p;
    }

    /** Splits the leaves of list so that a leaf boundary is at rel (chars from the row start). */
    private static int splitAt(Document2 doc, ArrayList<Element2> list, long rel) {
        long pos = 0;
        for (int i = 0; i < list.size(); i++) {
            Element2 leaf = list.get(i);
            long len = leaf.getLength(doc);
            if (rel == pos) {
                return i;
            }
            if (rel < pos + len) {
                if (leaf instanceof Text) {
                    int cut = (int) (rel - pos);
                    Text t = (Text) leaf;
                    int tl = t.getChars().length;
                    list.set(i, part(doc, t, 0, cut));
                    list.add(i + 1, part(doc, t, cut, tl));
                    return i + 1;
                }
                return i + 1;
            }
            pos += len;
        }
        return list.size();
    }

    private static ComposeElement root(Document2 doc, long offset) {
        return ElementFactory.getRootOf(doc, offset);
    }

    /**
     * After an edit of a table cell's paragraphs (rows paragraph rows added at row, len
     * characters): the cell's end row and the rows and offsets of the table's later cells follow,
     * and the area's rows after the table move by len (after a nested table, its cell's rows and
     * later cells, out to the area).
     */
    static void moveAfterCell(Document2 doc, TableCell cell, int row, int rows, long len) {
        if (cell == null) {
            return;
        }
        Table table = (Table) cell.getParent().getParent();
        boolean after = false;
        for (int i = 0; i < table.getRows().size(); i++) {
            TableRow r = table.getRows().get(i);
            for (int j = 0; j < r.getChildrenCount(); j++) {
                Object value = r.getCell(j).getCellValue();
                if (value instanceof ComposeElement && (after || value == cell.getCellValue())) {
                    ComposeElement e = (ComposeElement) value;
                    ElementUtil.shiftRange(doc, e, row, rows, true);
                    if (after) {
                        shiftRows(doc, e.getSheet(), e.getStartParaRow(doc), e.getEndParaRow(doc), len);
                    }
                }
                after |= value == cell.getCellValue();
            }
        }
        TableCell outer = ParagraphUtil.cellAbove(doc, cell.getStartOffset(), cell);
        if (outer != null) {
            // a nested table: the outer cell's rows after it, then the outer table's later cells and the area, follow
            ComposeElement value = (ComposeElement) outer.getCellValue();
            shiftRows(doc, value.getSheet(), rowOf(doc, value, table.getStartOffset()) + 1, value.getEndParaRow(doc), len);
            moveAfterCell(doc, outer, row, 0, len);
            return;
        }
        ComposeElement area = root(doc, table.getStartOffset());
        shiftRows(doc, area.getSheet(), rowOf(doc, area, table.getStartOffset()) + 1, area.getEndParaRow(doc), len);
    }

    /** The row of offset, clamped to the rows of root. */
    private static int rowOf(Document2 doc, ComposeElement root, long offset) {
        return ElementUtil.findChildIndex(doc, root.getSheet(), root.getStartParaRow(doc), root.getEndParaRow(doc), offset);
    }

    /** Shifts the offsets of the rows [from, to) of sheet, and of the cells of the tables among them, by delta. */
    static void shiftRows(Document2 doc, DoorsSheet sheet, int from, int to, long delta) {
        if (delta == 0) {
            return;
        }
        for (int r = from; r < to; r++) {
            Object o = sheet.getCellObject(r, 0);
            if (o instanceof ParagraphElement) {
                ((ParagraphElement) o).changeOffset(delta);
                if (ParagraphUtil.isTableParagraph(doc, (ParagraphElement) o)) {
                    Table table = ParagraphUtil.getTable(doc, (ParagraphElement) o);
                    for (int i = 0; table != null && i < table.getRowCount(); i++) {
                        TableRow tr = table.getRow(i);
                        for (int j = 0; j < tr.getChildrenCount(); j++) {
                            Object value = tr.getCell(j).getCellValue();
                            if (value instanceof ComposeElement) {
                                ComposeElement e = (ComposeElement) value;
                                shiftRows(doc, e.getSheet(), e.getStartParaRow(doc), e.getEndParaRow(doc), delta);
                            }
                        }
                    }
                }
            }
        }
    }

    private static void notifyRows(Document2 doc, long offset, ChangeEvent chg, ComposeElement root, ComposeState state) {
        chg.addChange(state);
        int delta = state.getAddedElements().length - state.getRemovedElements().length;
        // a table cell's rows are not the area iterator's: they follow in moveAfterCell
        if (delta != 0 && root == root(doc, offset)) {
            LayoutInfo it = doc.getIterator(offset);
            if (it != null) {
                it.updateComposeElement(chg, root);
            }
        } else if (delta != 0) {
            TableCell cell = ParagraphUtil.innermostCell(doc, offset);
            if (cell != null) {
                // nor the page's paragraphs: the page takes the change as one of the cell's table (an area director)
                Table table = (Table) cell.getParent().getParent();
                chg.setTableRange(new TableChangeEvent(table, table, -1, null, null, 256));
            }
        }
    }

    // ---------------------------------------------------------------- whole rows

    /**
     * Replaces count rows of parent's paragraph sheet from startRow on by the given rows (each one
     * a whole row: column 0 its paragraph or table element, then its leaves), as the table undo
     * edits put captured rows back. The parent's end row and the offsets of the rows after follow,
     * and the change goes into chg.
     */
    public void replaceRows(long offset, Element2 parent, int startRow, Element2[][] rows, int count, ChangeEvent chg) {
        replaceRows(offset, parent, startRow, rows, count, chg, true);
    }

    /**
     * replaceRows for the rows of tables replaced by the rows of tables of the same cells (two tables joined, and back by
     * the join's undo and redo): a table's row holds only a one-character anchor, its text is its cells', which stays, so
     * the rows after keep their offsets.
     */
    public void replaceChildren(long offset, Element2 parent, int startRow, Element2[][] rows, int count, ChangeEvent chg) {
        // a section's rows are its area's (as applyInsert's): the area's root takes them, so the page is told of the rows
        // and not of a change in the table at offset
        Document2 doc = chg.getDocument();
        replaceRows(offset, parent == ElementFactory.findSection(doc, offset) ? root(doc, offset) : parent, startRow, rows, count, chg, false);
    }

    private void replaceRows(long offset, Element2 parent, int startRow, Element2[][] rows, int count, ChangeEvent chg,
            boolean shift) {
        Document2 doc = chg.getDocument();
        Element2[][] removed = replaceSheetRows(doc, parent, startRow, rows, count, offset, shift);
        if (parent instanceof ComposeElement) {
            Element2[] heads = new Element2[rows == null ? 0 : rows.length];
            for (int i = 0; i < heads.length; i++) {
                heads[i] = rows[i] != null && rows[i].length > 0 ? rows[i][0] : null;
            }
            Element2[] old = new Element2[removed.length];
            for (int i = 0; i < old.length; i++) {
                old[i] = removed[i].length > 0 ? removed[i][0] : null;
            }
            notifyRows(doc, offset, chg, (ComposeElement) parent,
                    new ComposeState(doc, parent, startRow - ((ComposeElement) parent).getStartParaRow(doc), startRow, old, heads));
        }
    }

    /**
     * The sheet step of replaceRows: the rows removed are given back. The new rows' paragraphs are
     * laid out from the start of the first removed paragraph (else from offset), and the rows
     * after them up to the parent's end are shifted by the change in length.
     */
    static Element2[][] replaceSheetRows(Document2 doc, Element2 parent, int startRow, Element2[][] rows, int count,
            long offset) {
        return replaceSheetRows(doc, parent, startRow, rows, count, offset, true);
    }

    private static Element2[][] replaceSheetRows(Document2 doc, Element2 parent, int startRow, Element2[][] rows, int count,
            long offset, boolean shift) {
        DoorsSheet sheet = parent instanceof ComposeElement ? ((ComposeElement) parent).getSheet() : parent.getSheet(doc);
        int end = parent instanceof ComposeElement ? ((ComposeElement) parent).getEndParaRow(doc) : sheet.getRowCount();
        int n = rows == null ? 0 : rows.length;
        Element2[][] removed = new Element2[Math.max(count, 0)][];
        long oldLength = 0;
        long start = offset;
        for (int i = 0; i < removed.length; i++) {
            int r = startRow + i;
            int cols = ElementUtil.getColumnCount(sheet, r);
            removed[i] = new Element2[Math.max(cols, 0)];
            for (int c = 0; c < cols; c++) {
                Object o = sheet.getCellObject(r, c);
                removed[i][c] = o instanceof Element2 ? (Element2) o : null;
            }
            Object head = cols > 0 ? sheet.getCellObject(r, 0) : null;
            if (head instanceof ParagraphElement) {
                if (i == 0) {
                    start = ((ParagraphElement) head).getStartOffset();
                }
                oldLength += ParagraphUtil.getParaTextLength(doc, sheet, r);
            }
        }
        if (removed.length > 0) {
            sheet.deleteSysRows(startRow, removed.length);
        }
        if (n > 0) {
            if (startRow < sheet.getRowCount()) {
                sheet.insertSysRows(startRow, n);
            }
            for (int i = 0; i < n; i++) {
                Element2[] row = rows[i] == null ? new Element2[0] : rows[i];
                Object[] cells = new Object[row.length];
                System.arraycopy(row, 0, cells, 0, row.length);
                sheet.modifyRowObject(startRow + i, cells);
            }
        }
        int delta = n - removed.length;
        if (parent instanceof ComposeElement && delta != 0) {
            ((ComposeElement) parent).setEndParaRow(end + delta);
        }
        long newEnd = ParagraphUtil.relayoutOffsets(doc, sheet, startRow, startRow + n, start);
        shiftRows(doc, sheet, startRow + n, end + delta, shift ? (newEnd - start) - oldLength : 0);
        sheet.setSaveFlag(true);
        return removed;
    }

    // ---------------------------------------------------------------- insert

    /**
     * Inserts the leaves vals (len characters) at offset. A leaf ending with a paragraph mark ends
     * a paragraph: the paragraph of offset is split there, each new paragraph taking the
     * attributes of the split one.
     */
    public void applyInsert(long offset, long len, Element2[] vals, int type, ChangeEvent chg) {
        Document2 doc = chg.getDocument();
        TableCell cell = ParagraphUtil.innermostCell(doc, offset);
        ComposeElement root = cell != null ? (ComposeElement) cell.getCellValue() : root(doc, offset);
        if (root == null || vals == null || vals.length == 0) {
            return;
        }
        DoorsSheet sheet = root.getSheet();
        int end = root.getEndParaRow(doc);
        int row = rowOf(doc, root, offset);
        ParagraphElement para = (ParagraphElement) sheet.getCellObject(row, 0);
        long paraStart = para.getStartOffset();
        long paraEnd = para.getEndOffset();
        // paragraphs of a clip (WPClipItemInfo.getRootElements): each paragraph element goes before
        // its leaves, the last one only marks the end; they are not leaves
        ArrayList<Element2> marks = new ArrayList<Element2>();
        ArrayList<Element2> items = new ArrayList<Element2>();
        for (Element2 v : vals) {
            (v instanceof ParagraphElement ? marks : items).add(v);
        }
        vals = items.toArray(new Element2[0]);
        if (offset >= paraEnd) {
            if (!marks.isEmpty() && vals.length > 0 && endsWithMark(vals[vals.length - 1])) {
                // whole paragraphs at the area end: rows after the last one, or in place of an area's
                // empty paragraph (no characters, no mark: TextUtils2.setupComposeElement)
                appendRows(doc, root, sheet, row, vals, marks, paraEnd, paraEnd == paraStart ? para : null, chg);
                doc.getPM().removeMarks(paraEnd, len);
                doc.getPM().moveMark(paraEnd, len);
                return;
            }
            offset = Math.max(paraStart, paraEnd - 1);
        }
        long rel = offset - paraStart;
        ArrayList<Element2> list = leaves(sheet, row);

        // Typing: text without a paragraph mark next to a text leaf of the same attributes grows
        // that leaf (the leaf before a boundary is preferred, unless it ends the paragraph).
        if (vals.length == 1 && vals[0] instanceof Text && !endsWithMark(vals[0])) {
            long pos = 0;
            for (int i = 0; i < list.size(); i++) {
                Element2 leaf = list.get(i);
                long l = leaf.getLength(doc);
                boolean candidate = (rel > pos && rel < pos + l) || (rel == pos + l && rel > pos && !endsWithMark(leaf))
                        || (rel == pos && i == 0);
                if (candidate) {
                    if (leaf instanceof Text && leaf.getAttrsID() == vals[0].getAttrsID()
                            && Arrays.equals(leaf.getOtherAttr(), vals[0].getOtherAttr())) {
                        ((Text) leaf).insertString((int) (rel - pos), ((Text) vals[0]).getChars());
                        para.changeEndOffs(len);
                        shiftRows(doc, sheet, row + 1, end, len);
                        moveAfterCell(doc, cell, row, 0, len);
                        doc.getPM().removeMarks(offset, len);
                        doc.getPM().moveMark(offset, len);
                        return;
                    }
                    if (rel < pos + l) {
                        break;
                    }
                }
                if (rel < pos + l) {
                    break;
                }
                pos += l;
            }
        }

        int at = splitAt(doc, list, rel);
        list.addAll(at, Arrays.asList(vals));

        // Paragraph pieces: a mark before the last leaf ends a paragraph.
        ArrayList<ArrayList<Element2>> groups = new ArrayList<ArrayList<Element2>>();
        ArrayList<Element2> current = new ArrayList<Element2>();
        for (int i = 0; i < list.size(); i++) {
            Element2 leaf = list.get(i);
            if (leaf.getLength(doc) == 0 && leaf instanceof Text && list.size() > 1) {
                continue;
            }
            current.add(leaf);
            if (endsWithMark(leaf) && i < list.size() - 1) {
                groups.add(current);
                current = new ArrayList<Element2>();
            }
        }
        if (!current.isEmpty() || groups.isEmpty()) {
            groups.add(current);
        }

        int added = groups.size() - 1;
        // a clip's paragraph takes the attributes of its paragraph element; the last piece keeps
        // the mark (and attributes) of the paragraph it was put into
        ParagraphElement first = added > 0 && !marks.isEmpty() ? newParagraphLike(doc, marks.get(0)) : para;
        writeRow(sheet, row, first, groups.get(0));
        Element2[] heads = new Element2[groups.size()];
        heads[0] = first;
        if (added > 0) {
            insertRows(sheet, row + 1, added);
            for (int g = 1; g < groups.size(); g++) {
                ParagraphElement np = newParagraphLike(doc, g < added && g < marks.size() ? marks.get(g) : para);
                heads[g] = np;
                writeRow(sheet, row + g, np, groups.get(g));
            }
        }
        ParagraphUtil.relayoutOffsets(doc, sheet, row, row + 1 + added, paraStart);
        shiftRows(doc, sheet, row + 1 + added, end + added, len);
        moveAfterCell(doc, cell, row, added, len);
        doc.getPM().removeMarks(offset, len);
        doc.getPM().moveMark(offset, len);
        if (added > 0) {
            notifyRows(doc, offset, chg, root, new ComposeState(doc, root, row - root.getStartParaRow(doc), row, new Element2[] { para }, heads));
        }
    }

    /** The paragraphs of leaves (each ended by a mark) as new rows after row, the last of root. */
    private static void appendRows(Document2 doc, ComposeElement root, DoorsSheet sheet, int row, Element2[] leaves,
            ArrayList<Element2> marks, long start, ParagraphElement empty, ChangeEvent chg) {
        ArrayList<Element2[]> rows = new ArrayList<Element2[]>();
        ArrayList<Element2> current = new ArrayList<Element2>();
        for (Element2 leaf : leaves) {
            current.add(leaf);
            if (endsWithMark(leaf)) {
                Element2 like = marks.get(Math.min(rows.size(), marks.size() - 1));
                current.add(0, newParagraphLike(doc, like));
                rows.add(current.toArray(new Element2[0]));
                current = new ArrayList<Element2>();
            }
        }
        Element2[] heads = new Element2[rows.size()];
        int at = empty == null ? row + 1 : row;
        insertRows(sheet, row + 1, rows.size() - (row + 1 - at));
        for (int i = 0; i < rows.size(); i++) {
            heads[i] = rows.get(i)[0];
            sheet.modifyRowObject(at + i, rows.get(i));
        }
        ParagraphUtil.relayoutOffsets(doc, sheet, at, at + rows.size(), start);
        notifyRows(doc, start, chg, root, new ComposeState(doc, root, at - root.getStartParaRow(doc), at,
                empty == null ? new Element2[0] : new Element2[] { empty }, heads));
    }

    // ---------------------------------------------------------------- remove

    /**
     * Removes [offset, offset + len). Paragraph marks removed join their paragraph with the next:
     * the first paragraph of the range stays and takes the rest of the last one.
     */
    public void applyRemove(long offset, long len, ChangeEvent chg) {
        Document2 doc = chg.getDocument();
        TableCell cell = ParagraphUtil.innermostCell(doc, offset);
        ComposeElement root = cell != null ? (ComposeElement) cell.getCellValue() : root(doc, offset);
        if (root == null || len <= 0) {
            return;
        }
        DoorsSheet sheet = root.getSheet();
        int end = root.getEndParaRow(doc);
        if (ParagraphUtil.removesLastParagraphs(doc, offset, len)) {
            // whole last paragraphs (ParagraphUtil.getRemovableLength): the mark before them goes, the last one stays
            offset--;
        }
        long stop = offset + len;
        int r0 = rowOf(doc, root, offset);
        int r1 = rowOf(doc, root, stop);
        ParagraphElement p0 = (ParagraphElement) sheet.getCellObject(r0, 0);
        ParagraphElement p1 = (ParagraphElement) sheet.getCellObject(r1, 0);
        long p0Start = p0.getStartOffset();

        ArrayList<Element2> first = leaves(sheet, r0);
        int cut0 = splitAt(doc, first, offset - p0Start);
        ArrayList<Element2> kept = new ArrayList<Element2>(first.subList(0, cut0));

        ArrayList<Element2> last = r1 == r0 ? first : leaves(sheet, r1);
        long lastStart = r1 == r0 ? p0Start : p1.getStartOffset();
        if (r1 == r0) {
            // first was split at offset already; split the rest at stop.
            ArrayList<Element2> rest = new ArrayList<Element2>(first.subList(cut0, first.size()));
            int cut1 = splitAt(doc, rest, stop - offset);
            kept.addAll(rest.subList(cut1, rest.size()));
        } else {
            int cut1 = splitAt(doc, last, stop - lastStart);
            kept.addAll(last.subList(cut1, last.size()));
        }
        for (int i = kept.size() - 1; i >= 0 && kept.size() > 1; i--) {
            if (kept.get(i) instanceof Text && kept.get(i).getLength(doc) == 0) {
                kept.remove(i);
            }
        }
        Element2[] removedHeads = new Element2[r1 - r0 + 1];
        for (int r = r0; r <= r1; r++) {
            removedHeads[r - r0] = (Element2) sheet.getCellObject(r, 0);
        }
        // Whole paragraphs from p0's start: the paragraph after them stays with its own attributes (as
        // WPDocument.backJoinParaEdit expects: no paragraph attribute undo then).
        if (r1 > r0 && offset == p0Start && stop == lastStart) {
            p0 = p1;
        }
        writeRow(sheet, r0, p0, kept);
        int gone = r1 - r0;
        if (gone > 0) {
            sheet.deleteSysRows(r0 + 1, gone);
        }
        ParagraphUtil.relayoutOffsets(doc, sheet, r0, r0 + 1, p0Start);
        shiftRows(doc, sheet, r0 + 1, end - gone, -len);
        moveAfterCell(doc, cell, r0, -gone, -len);
        doc.getPM().removeMarks(offset, -len);
        if (gone > 0) {
            notifyRows(doc, offset, chg, root, new ComposeState(doc, root, r0 - root.getStartParaRow(doc), r0, removedHeads, new Element2[] { p0 }));
        }
    }

    // ---------------------------------------------------------------- leaf boundaries

    /** Splits leaves so that offset and offset + len fall on leaf boundaries. */
    public void applyAttributes(long offset, long len, ChangeEvent chg, Object attrs) {
        Document2 doc = chg.getDocument();
        splitAtOffset(doc, offset);
        splitAtOffset(doc, offset + len);
    }

    /** Splits the leaves at both ends of [offset, offset + len) before a style is set on them. */
    public void applyStyle(long offset, long len, ChangeEvent chg) {
        applyAttributes(offset, len, chg, null);
    }

    public void splitLeaves(long offset, long len, ChangeEvent chg) {
        applyAttributes(offset, len, chg, null);
    }

    public void splitLeaf(long offset, long len, ChangeEvent chg) {
        applyAttributes(offset, len, chg, null);
    }

    private void splitAtOffset(Document2 doc, long offset) {
        TableCell cell = ParagraphUtil.innermostCell(doc, offset);
        ComposeElement root = cell != null ? (ComposeElement) cell.getCellValue() : root(doc, offset);
        if (root == null) {
            return;
        }
        DoorsSheet sheet = root.getSheet();
        int row = rowOf(doc, root, offset);
        ParagraphElement para = (ParagraphElement) sheet.getCellObject(row, 0);
        long rel = offset - para.getStartOffset();
        if (rel <= 0 || offset >= para.getEndOffset()) {
            return;
        }
        ArrayList<Element2> list = leaves(sheet, row);
        int before = list.size();
        splitAt(doc, list, rel);
        if (list.size() != before) {
            writeRow(sheet, row, para, list);
        }
    }

    /**
     * Joins neighbouring text leaves of equal attributes in the paragraphs of [offset, offset +
     * len), and drops empty text leaves.
     */
    public void refreshRange(Document2 doc, long offset, long len) {
        TableCell cell = ParagraphUtil.innermostCell(doc, offset);
        ComposeElement root = cell != null ? (ComposeElement) cell.getCellValue() : root(doc, offset);
        if (root == null) {
            return;
        }
        DoorsSheet sheet = root.getSheet();
        int r0 = rowOf(doc, root, offset);
        int r1 = rowOf(doc, root, offset + Math.max(len, 0));
        for (int row = r0; row <= r1; row++) {
            Object head = sheet.getCellObject(row, 0);
            if (!(head instanceof Element2)) {
                continue;
            }
            ArrayList<Element2> list = leaves(sheet, row);
            boolean changed = false;
            for (int i = list.size() - 1; i >= 0; i--) {
                Element2 e = list.get(i);
                if (e instanceof Text && e.getLength(doc) == 0 && list.size() > 1) {
                    list.remove(i);
                    changed = true;
                    continue;
                }
                if (i > 0) {
                    Element2 prev = list.get(i - 1);
                    if (prev instanceof Text && e instanceof Text && !endsWithMark(prev) && prev.getAttrsID() == e.getAttrsID()
                            && Arrays.equals(prev.getOtherAttr(), e.getOtherAttr())) {
                        ((Text) prev).insertString(((Text) prev).getChars().length, ((Text) e).getChars());
                        list.remove(i);
                        changed = true;
                    }
                }
            }
            if (changed) {
                writeRow(sheet, row, (Element2) head, list);
            }
        }
    }

}
