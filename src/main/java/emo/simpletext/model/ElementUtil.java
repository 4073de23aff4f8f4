package emo.simpletext.model;

import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;

import java.util.ArrayList;

/**
 * Cell access for the text model. A text area is kept in a sheet: each row is one paragraph, its
 * ParagraphElement in column 0 and its leaves (Text and other runs) in columns 1 and on. Other rows
 * of the auxiliary sheets are object tables (49 shapes, 65 comments, 77/78 shape layers, 84/86 page
 * blocks, 89 tables, 90 styles, 91 work tables, 93 pictures), addressed by column. Writes go
 * through the sheet and mark the document modified.
 */
public class ElementUtil {

    private ElementUtil() {
    }

    // ---------------------------------------------------------------- reads

    public static Object getObject(DoorsSheet sheet, int row, int col) {
        if (sheet == null || row < 0 || col < 0 || col >= sheet.getColumnCount(row)) {
            return null;
        }
        return sheet.getCellObject(row, col);
    }

    public static Object getObject(DoorsSheet sheet, int row, Integer col) {
        return col == null ? null : getObject(sheet, row, col.intValue());
    }

    public static Element2 getElement(DoorsSheet sheet, int row, int col) {
        Object o = getObject(sheet, row, col);
        return o instanceof Element2 ? (Element2) o : null;
    }



    /** Used columns of a row (for a paragraph row: the paragraph plus its leaves). */
    public static int getColumnCount(DoorsSheet sheet, int row) {
        return sheet == null || row < 0 ? 0 : sheet.getColumnCount(row);
    }


    /** Number of non-empty cells in an object row. */
    public static int countSheetItems(DoorsSheet sheet, int row) {
        int n = 0;
        for (int c = getColumnCount(sheet, row) - 1; c >= 0; c--) {
            if (sheet.getCellObject(row, c) != null) {
                n++;
            }
        }
        return n;
    }

    /** The row index of a paragraph row in its sheet (rows are their own index). */
    public static int getSheetIndex(DoorsSheet sheet, int row) {
        return row;
    }

    /** A short description of a run, for debugging output. */
    public static String getRunInfo(DoorsSheet sheet, int row, int col) {
        Object o = getObject(sheet, row, col);
        if (o == null) {
            return "null";
        }
        if (o instanceof Element2) {
            Element2 e = (Element2) o;
            return o.getClass().getSimpleName() + "(" + e.getLength(null) + ")";
        }
        return o.getClass().getSimpleName();
    }

    /**
     * The paragraph row of [from, to) whose offset range holds offset: a binary search over the
     * start offsets of the paragraphs in column 0. The last row is returned for an offset past
     * the end.
     */
    public static int findChildIndex(Document2 doc, DoorsSheet sheet, int from, int to, long offset) {
        int lo = from;
        int hi = to - 1;
        while (lo < hi) {
            int mid = (lo + hi + 1) >>> 1;
            Element2 e = getElement(sheet, mid, 0);
            if (e != null && e.getStartOffset(doc) <= offset) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }
        return lo;
    }

    // ---------------------------------------------------------------- document helpers

    public static SharedAttrLib getAttrLib(Document2 doc) {
        return doc.getSharedAttrLib();
    }


    public static int getDocType(Document2 doc) {
        return doc == null ? 0 : doc.getContentType();
    }

    /** Records attribute changes of a document by marking its system sheet modified. */
    public static class AttrChangeRecorder {
        private final Document2 doc;

        AttrChangeRecorder(Document2 doc) {
            this.doc = doc;
        }

        public void record(int row, int col, int pos, int attrType, int attrIndex, int sheetId) {
            if (doc != null && doc.getSysSheet() != null) {
                doc.getSysSheet().setSaveFlag(true);
            }
        }

    }

    public static AttrChangeRecorder getEditRecorder(Document2 doc) {
        return new AttrChangeRecorder(doc);
    }


    /**
     * The leaves of a paragraph, in order: the row of the paragraph sheet at its offset (a paragraph's own
     * getSheet is a table's cell sheet, and only a table paragraph has one).
     */
    public static Element2[] getParagraphLeaves(Document2 doc, Element2 para) {
        DoorsSheet sheet = doc.getSheet(para.getStartOffset(doc));
        int row = sheet == null ? -1 : findRow(doc, sheet, para);
        if (row < 0) {
            return new Element2[0];
        }
        int n = getColumnCount(sheet, row);
        ArrayList<Element2> list = new ArrayList<Element2>();
        for (int c = 1; c < n; c++) {
            Element2 e = getElement(sheet, row, c);
            if (e != null) {
                list.add(e);
            }
        }
        return list.toArray(new Element2[list.size()]);
    }

    private static int findRow(Document2 doc, DoorsSheet sheet, Element2 para) {
        int rows = sheet.getRowCount();
        int r = findChildIndex(doc, sheet, 0, rows, para.getStartOffset(doc));
        if (r >= 0 && r < rows && getObject(sheet, r, 0) == para) {
            return r;
        }
        for (r = 0; r < rows; r++) {
            if (getObject(sheet, r, 0) == para) {
                return r;
            }
        }
        return -1;
    }

    /** The leaves overlapping [start, start + length), in document order. */
    public static Element2[] getRangeLeaves(Document2 doc, long start, long length) {
        ArrayList<Element2> list = new ArrayList<Element2>();
        long end = start + Math.max(length, 0);
        long pos = start;
        while (true) {
            Element2 leaf = doc.getLeaf(pos);
            if (leaf == null) {
                break;
            }
            if (list.isEmpty() || list.get(list.size() - 1) != leaf) {
                list.add(leaf);
            }
            long leafEnd = doc.getLeafEndOffset(pos);
            if (leafEnd <= pos || leafEnd >= end) {
                break;
            }
            pos = leafEnd;
        }
        return list.toArray(new Element2[list.size()]);
    }


    /** A table paragraph: one holding the paragraphs of its cells (type 0). */
    public static boolean isNestedParagraph(Document2 doc, Element2 element) {
        Element2 para = element.getElementType() == 111 ? element : doc.getParagraph(element.getStartOffset(doc));
        if (para == null) {
            return false;
        }
        return para.getType(doc) == 0;
    }

    public static boolean isTableCellPara(Document2 doc, long offset) {
        Element2 para = doc.getParagraph(offset);
        return para != null && isNestedParagraph(doc, para);
    }

    /** A table paragraph or a paragraph carrying a special type (-311). */
    public static boolean isSpecialParagraph(Document2 doc, long offset) {
        Element2 para = doc.getParagraph(offset);
        return para != null && AttributeUtil.isParagraphSpecial(para.getAttributes(doc));
    }

    // ---------------------------------------------------------------- writes

    /** Writes value to (row, col), growing the row, and marks the sheet modified. */
    public static void setObject(Document2 doc, DoorsSheet sheet, int row, int col, Object value) {
        if (sheet == null || row < 0 || col < 0) {
            return;
        }
        sheet.setCellObjectForFC(row, col, value);
        sheet.setSaveFlag(true);
    }

    public static void setCellObject(Document2 doc, DoorsSheet sheet, int row, int col, Object value) { setObject(doc, sheet, row, col, value); }
    public static void setAuxData(Document2 doc, DoorsSheet sheet, int row, int col, Object value) { setObject(doc, sheet, row, col, value); }
    public static void setAuxValue(Document2 doc, DoorsSheet sheet, int row, int col, Object value) { setObject(doc, sheet, row, col, value); }
    public static void setSheetValue(Document2 doc, DoorsSheet sheet, int row, int col, Object value) { setObject(doc, sheet, row, col, value); }
    public static void setAuxData(Document2 doc, DoorsSheet sheet, int row, int col, int value) { setObject(doc, sheet, row, col, Integer.valueOf(value)); }
    public static void setAuxValue(Document2 doc, DoorsSheet sheet, int row, int col, int value) { setObject(doc, sheet, row, col, Integer.valueOf(value)); }
    public static void setCellObject(Document2 doc, DoorsSheet sheet, int row, int col, int value) { setObject(doc, sheet, row, col, Integer.valueOf(value)); }
    public static void setSheetValue(Document2 doc, DoorsSheet sheet, int row, int col, int value) { setObject(doc, sheet, row, col, Integer.valueOf(value)); }

    /**
     * Removes the cells [from, from + count) of an object row of elem: the cells after them move
     * left, so the row gets shorter (ComposeElementKit drops children appended to a row this way).
     */
    public static void removeElements(Document2 doc, ComposeElement elem, DoorsSheet sheet, int row, int from, int count,
            Object unused) {
        if (sheet == null || row < 0 || from < 0 || count <= 0) {
            return;
        }
        sheet.delCellValueForWP(row, from, count);
        sheet.setSaveFlag(true);
    }

    /**
     * Clears the cells [from, from + count) of an object row, each through the object's own
     * clear so that its shared attributes are released.
     */
    public static void clearBlockData(Document2 doc, DoorsSheet sheet, int row, int from, int count, Object unused) {
        for (int c = from; c < from + count; c++) {
            setObject(doc, sheet, row, c, null);
        }
    }

    // ---------------------------------------------------------------- row structure

    /**
     * Replaces cells of row: removeCount cells from col on are deleted and the new elements put in
     * their place (the first-commit callers pass a column of a range row, the first one too).
     */
    public static void replaceElements(Document2 doc, DoorsSheet sheet, int row, int col, int removeCount, Element2[] items) {
        for (int i = 0; i < removeCount; i++) {
            sheet.delRowObjectOneValue(row, col);
        }
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                sheet.insertRowObjectOneValue(row, col + i, items[i]);
            }
        }
        sheet.setSaveFlag(true);
    }

    /**
     * Replaces rows of a section: removeCount rows from row on are deleted and one row is inserted
     * for each new element (in its column 0); the section's end row follows the change.
     */
    public static void replaceElementsInElement(ComposeElement section, Document2 doc, DoorsSheet sheet, int row, int removeCount,
            Element2[] items) {
        if (removeCount > 0) {
            sheet.deleteSysRows(row, removeCount);
        }
        int n = items == null ? 0 : items.length;
        if (n > 0) {
            sheet.insertSysRows(row, n);
            for (int i = 0; i < n; i++) {
                sheet.setCellObjectForFC(row + i, 0, items[i]);
            }
        }
        sheet.setSaveFlag(true);
        int delta = (items == null ? 0 : items.length) - removeCount;
        section.setEndParaRow(section.getEndParaRow(doc) + delta);
    }

    /** Replaces the cells [col, col + count) of row by items (one cell each). */
    public static void replaceRowElements(Document2 doc, DoorsSheet sheet, int row, int col, int count, Element2[] items) {
        replaceElements(doc, sheet, row, Math.max(col, 1), count, items);
        if (col == 0 && items != null && items.length > 0) {
            sheet.setCellObjectForFC(row, 0, items[0]);
        }
    }

    /**
     * Inserts a new row at row for each item, the item at column col (TextUtils2.composeParagraphs
     * puts in a row for each new paragraph, then its leaves with insert2). The ranges of the
     * sheet's range row (text boxes, notes) that lie after row move with the rows.
     */
    public static void insert0(Object unused, Document2 doc, DoorsSheet sheet, int row, int col, Element2[] items) {
        int n = items == null ? 0 : items.length;
        sheet.insertSysRows(row, n);
        for (int i = 0; i < n; i++) {
            sheet.setCellObjectForFC(row + i, col, items[i]);
        }
        if (n > 0) {
            shiftRanges(doc, sheet, CellElemIterator.RANGE_ROW, row, n, false);
        }
        sheet.setSaveFlag(true);
    }

    /**
     * Moves the compose elements of range row rangeRow of sheet after delta paragraph rows were
     * added (or removed if negative) at row (shiftRange).
     */
    public static void shiftRanges(Document2 doc, DoorsSheet sheet, int rangeRow, int row, int delta, boolean grow) {
        int n = getColumnCount(sheet, rangeRow);
        for (int c = 0; c < n; c++) {
            Object o = sheet.getCellObject(rangeRow, c);
            if (o instanceof ComposeElement) {
                shiftRange(doc, (ComposeElement) o, row, delta, grow);
            }
        }
    }

    /**
     * Moves a compose element after delta paragraph rows were added (or removed) at row: with grow,
     * an element starting after row moves and one holding row grows; without, an element starting
     * at or after row moves.
     */
    public static void shiftRange(Document2 doc, ComposeElement element, int row, int delta, boolean grow) {
        int start = element.getStartParaRow(doc);
        int end = element.getEndParaRow(doc);
        if (grow ? start > row : start >= row) {
            element.setStartParaRow(start + delta);
            element.setEndParaRow(end + delta);
        } else if (grow && row < end) {
            element.setEndParaRow(end + delta);
        }
    }

    /** Inserts items into row at column col, after removing removeCount cells there. */
    public static void insert2(Document2 doc, DoorsSheet sheet, int row, int col, int removeCount, Element2[] items) {
        replaceElements(doc, sheet, row, col, removeCount, items);
    }

    /**
     * Gives a compose element (a text box, cell or note area) its own rows: count rows from its
     * start row are made in the sheet, and the element ends after them.
     */
    public static void initRows(DoorsSheet sheet, ComposeElement elem, int startRow, int count) {
        int start = Math.max(startRow, sheet.getRowCount());
        sheet.insertSysRows(start, count);
        elem.setStartParaRow(start);
        elem.setEndParaRow(start + count - 1);
    }


    /** Deletes count rows from row on, and shrinks the element's row range by them. */
    public static void removeRows(DoorsSheet sheet, ComposeElement elem, int row, int count) {
        if (count <= 0) {
            return;
        }
        sheet.deleteSysRows(row, count);
        elem.setEndParaRow(elem.getEndParaRow(null) - count);
        sheet.setSaveFlag(true);
    }

    // ---------------------------------------------------------------- Home / End on a view line

    /**
     * The Home key's target: the start of the view line holding offset (bias: the line that ends at
     * offset when offset is a line boundary).
     */
    public static long getHomeOffset(emo.simpletext.control.SimpleTextView view, long offset, boolean bias) {
        return app.layout.BorderUtil.getLineStartOffset(view, offset, bias);
    }

    /** The start of the view line holding offset. */
    public static long getViewLineStart(emo.simpletext.control.SimpleTextView view, long offset) {
        return getHomeOffset(view, offset, false);
    }

    /** The end of the view line holding offset (the End key's target). */
    public static long getViewLineEnd(emo.simpletext.control.SimpleTextView view, long offset) {
        return getEndKeyOffset(view, offset, false);
    }

    /**
     * The End key's target: the end of the view line holding offset, before its paragraph mark or
     * line break when the line ends with one.
     */
    public static long getEndKeyOffset(emo.simpletext.control.SimpleTextView view, long offset, boolean bias) {
        layout.view.LayoutView line = app.layout.BorderUtil.getLineView(view, offset, bias);
        Document2 doc = view.getDocument();
        if (line == null || doc == null) {
            return offset;
        }
        long start = line.getStartOffset(doc);
        long end = line.getEndOffset(doc);
        if (end > start) {
            String last = doc.getTextString(end - 1, 1);
            if (last != null && last.length() == 1) {
                char c = last.charAt(0);
                if (c == '\n' || c == '\r' || c == '\u000b' || c == '\f') {
                    end--;
                }
            }
        }
        return end;
    }


}
