package emo.simpletext.model;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.LayoutInfo;
import emo.doors.DoorsSheet;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.view.DocAttrs;
import emo.wp.model.TextUtils2;

import java.text.BreakIterator;
import java.util.ArrayList;

/**
 * Makes the elements of the text model and answers where things are.
 * <p>
 * An offset is a long: the top four bits name the area (0 body text, 1 headers, 2 footers,
 * 3 footnotes, 4 endnotes, 5 text of cells, text boxes and shapes), bits 32 to 59 the range in
 * that area (the column of its compose element in the range row), the low 32 bits the position
 * in the range. Every area is a run of paragraph rows: a ParagraphElement in column 0, its leaves
 * in the columns after it; the last leaf of a paragraph ends with the paragraph mark.
 */
public class ElementFactory {

    public static final long AREA_MASK = 0xF000000000000000L;
    public static final long RANGE_MASK = 0x0FFFFFFF00000000L;
    public static final long LOW_MASK = 0x00000000FFFFFFFFL;
    public static final long BODY = 0L;
    public static final long HEADER = 0x1000000000000000L;
    public static final long FOOTER = 0x2000000000000000L;
    public static final long FOOTNOTE = 0x3000000000000000L;
    public static final long ENDNOTE = 0x4000000000000000L;
    public static final long CELL = 0x5000000000000000L;

    /** Attribute types of the shared library: document, section, paragraph, leaf. */
    public static final int DOC_ATTR = 268435467;
    public static final int SECTION_ATTR = 268435468;
    public static final int PARA_ATTR = 268435469;
    public static final int LEAF_ATTR = 268435470;

    protected ElementFactory() {
    }

    // ---------------------------------------------------------------- offset parts

    public static long getAreaType(long offset) {
        return offset & AREA_MASK;
    }

    /** The area number, 0 to 15. */
    public static int getAreaIndex(long offset) {
        return (int) (offset >>> 60);
    }

    /** The range part (bits 32 to 59). */
    public static int getRangeIndex(long offset) {
        return (int) ((offset & RANGE_MASK) >>> 32);
    }

    public static long getLowOffset(long offset) {
        return offset & LOW_MASK;
    }

    public static long makeOffset(long area, int range, long low) {
        return area | (((long) range << 32) & RANGE_MASK) | (low & LOW_MASK);
    }

    // ---------------------------------------------------------------- element creation

    private static int attrIndex(Document2 doc, AttributeSet2 attrs, int type) {
        if (attrs == null) {
            return 0;
        }
        short[] a = attrs.getAttributes(doc);
        return doc.getSharedAttrLib().addAttrs(a == null ? new short[0] : a, type);
    }

    public static ParagraphElement createParagraph(Document2 doc, AttributeSet2 attrs, long start, long end) {
        ParagraphElement p = new ParagraphElement(attrIndex(doc, attrs, PARA_ATTR), start, end, doc);
        if (attrs != null && attrs.getOtherAttr() != null && attrs.getOtherAttr() != attrs.getAttributes(doc)) {
            p.setOtherAttr(attrs.getOtherAttr().clone());
        }
        return p;
    }

    public static Text newText(Document2 doc, AttributeSet2 attrs, char[] chars) {
        if (attrs != null && emo.wp.model.TextUtils2.hasKanaAttr(attrs.getAttributes(doc))) {
            // attributes kept apart from the shared ones (a field's hidden code): as the word builder makes its leaves
            return (Text) emo.wp.model.TextUtils2.createTextElement(doc, attrs, chars == null ? new char[0] : chars);
        }
        return new Text(attrIndex(doc, attrs, LEAF_ATTR), chars == null ? new char[0] : chars, doc);
    }

    /** One text leaf with the given characters (the leaf attributes of the document default). */
    public static Element2 createElements(Document2 doc, AttributeSet2 attrs, char[] chars) {
        return newText(doc, attrs, chars);
    }

    /**
     * The leaves of an inserted string: one Text for each paragraph piece, every piece but the
     * last ending with its paragraph mark. Without attributes the pieces take the attributes of
     * the leaf at the insertion point.
     */
    public static Element2[] createElements(ChangeEvent chg, String text, AttributeSet2 attrs) {
        Document2 doc = chg.getDocument();
        return createElements(doc, chg.getOffset(), text.toCharArray(), attrs);
    }

    public static Element2[] createElements(Document2 doc, long offset, char[] chars, AttributeSet2 attrs) {
        short[] a = attrs != null ? attrs.getAttributes(doc) : null;
        // keys that a leaf keeps apart from the shared ones (its revision marks, ...): the word
        // model's leaf builder makes the leaves and puts them on each leaf itself
        AttributeSet2 own = a != null && TextUtils2.hasKanaAttr(a) ? attrs : null;
        int index = own != null ? 0 : attrs != null ? attrIndex(doc, attrs, LEAF_ATTR) : inheritedLeafAttr(doc, offset);
        ArrayList<Element2> list = new ArrayList<Element2>();
        int from = 0;
        for (int i = 0; i < chars.length; i++) {
            if (isParagraphMark(chars[i])) {
                list.add(leaf(doc, index, own, copy(chars, from, i + 1)));
                from = i + 1;
            }
        }
        if (from < chars.length || list.isEmpty()) {
            list.add(leaf(doc, index, own, copy(chars, from, chars.length)));
        }
        return list.toArray(new Element2[list.size()]);
    }

    private static Element2 leaf(Document2 doc, int index, AttributeSet2 own, char[] chars) {
        return own != null ? TextUtils2.createTextElement(doc, own, chars) : new Text(index, chars, doc);
    }

    public static Element2[] createElementsFromTexts(Document2 doc, long offset, String[] texts, AttributeSet2[] attrs) {
        ArrayList<Element2> list = new ArrayList<Element2>();
        for (int i = 0; i < texts.length; i++) {
            Element2[] part = createElements(doc, offset, texts[i].toCharArray(), attrs != null && i < attrs.length ? attrs[i] : null);
            for (Element2 e : part) {
                list.add(e);
            }
        }
        return list.toArray(new Element2[list.size()]);
    }

    private static char[] copy(char[] chars, int from, int to) {
        char[] c = new char[to - from];
        System.arraycopy(chars, from, c, 0, c.length);
        return c;
    }

    /** A paragraph ends with '\n' ('\r'), or with a section break '\f' that also ends its section. */
    public static boolean isParagraphMark(char c) {
        return c == '\n' || c == '\r' || c == '\f';
    }

    /** The attribute index of the leaf text typed at offset continues: the leaf before it. */
    public static int inheritedLeafAttr(Document2 doc, long offset) {
        Element2 leaf = null;
        Element2 para = doc.getParagraph(offset);
        if (para != null && para.getStartOffset(doc) < offset) {
            leaf = doc.getLeaf(offset - 1);
        }
        if (leaf == null) {
            leaf = doc.getLeaf(offset);
        }
        return leaf == null ? 0 : leaf.getAttrsID();
    }

    /** A compose element of the given type in sheet over one new paragraph row. */
    public static ComposeElement createComposeElement(Document2 doc, DoorsSheet sheet, short type) {
        int row = Math.max(sheet.getRowCount(), 100);
        // one paragraph row: every first-commit caller puts its paragraph (column 0) and leaf
        // (column 1) at the start row and sets no end (TableUtils.createComposeElement,
        // TableRangeEditor.createCellElement, DefaultText, ChartSeriesLabel)
        return new ComposeElement(sheet, row, row + 1, 0, type);
    }

    /** A compose element of the given type over paragraph rows [startRow, endRow) of the document's sheet. */
    public static ComposeElement createElement(Document2 doc, int attrId, int startRow, int endRow, short type) {
        DoorsSheet sheet = doc.getIterator(0).getRangeSheet(0);
        return new ComposeElement(sheet, startRow, endRow, attrId, type);
    }

    public static ComposeElement createElement(Document2 doc, AttributeSet2 attrs, int startRow, int endRow, short type) {
        return createElement(doc, attrIndex(doc, attrs, SECTION_ATTR), startRow, endRow, type);
    }

    /**
     * Gives range to the settings of from: a copy of from's shared section attributes and of its other
     * attributes. SolidLinkUtils, when the head of a linked text box chain is taken out, writes the next box's
     * settings onto the head's range before the next box takes that range over; SolidLinkUndoEdit saves and
     * restores exactly these two values of the head's range.
     */
    public static void syncRange(ComposeElement from, ComposeElement range) {
        range.setAttrsID(from.cloneShareAttr(), null);
        range.setOtherAttr(from.cloneOtherAttr());
    }

    /**
     * The section over the body rows [startRow, endRow) that a reader has read since the last
     * section it emitted (FieldImporter once its loader has run), or null when it read none after it.
     */
    public static ComposeElement createContent(Document2 doc, AttributeSet2 attrs, int startRow, int endRow) {
        return startRow < endRow ? createRangeElement(doc, attrs, startRow, endRow) : null;
    }

    public static ComposeElement createRangeElement(Document2 doc, AttributeSet2 attrs, int startRow, int endRow) {
        DoorsSheet sheet = doc.getIterator(0).getRangeSheet(0);
        return new ComposeElement(sheet, startRow, endRow, attrIndex(doc, attrs, SECTION_ATTR), (short) 101);
    }

    /**
     * A text range of the cell area in the auxiliary sheet: rows appended at its end, one for each
     * row of elements (paragraph in column 0, leaves after it), registered in the range row so
     * that its column becomes part of its offsets.
     */
    public static ComposeElement createRange(int type, Document2 doc, DoorsSheet sheet, Element2[][] rows) {
        int start = Math.max(sheet.getRowCount(), 100);
        long pos = 0;
        for (int r = 0; r < rows.length; r++) {
            long len = 0;
            for (int c = 1; c < rows[r].length; c++) {
                if (rows[r][c] != null) {
                    len += rows[r][c].getLength(doc);
                }
            }
            for (int c = 0; c < rows[r].length; c++) {
                sheet.setCellObjectForFC(start + r, c, rows[r][c]);
            }
            if (rows[r].length > 0 && rows[r][0] instanceof ParagraphElement) {
                ParagraphElement p = (ParagraphElement) rows[r][0];
                p.setStartOffs(pos);
                p.setEndOffs(pos + len);
            }
            pos += len;
        }
        ComposeElement range = new ComposeElement(sheet, start, start + rows.length, 0, (short) (type == 19 ? 350 : 350));
        range.setDataByPointer(doc, sheet);
        return range;
    }

    /** A text range holding one paragraph with the given text (a paragraph mark is added). */
    public static ComposeElement createTextRange(int type, Document2 doc, Text text) {
        DoorsSheet sheet = doc.getAuxSheet();
        char[] chars = text.getChars();
        Element2[] row;
        if (chars.length > 0 && isParagraphMark(chars[chars.length - 1])) {
            row = new Element2[] { createParagraph(doc, null, 0, chars.length), text };
        } else {
            row = new Element2[] { createParagraph(doc, null, 0, chars.length + 1), text,
                    new Text(text.getAttrsID(), new char[] { '\r' }, doc) };
        }
        return createRange(type, doc, sheet, new Element2[][] { row });
    }

    /** An empty text range: one paragraph holding only its mark. */
    public static ComposeElement createRange(int type, Document2 doc) {
        return createTextRange(type, doc, new Text(0, new char[] { '\r' }, doc));
    }

    public static ComposeElement createShapeRange(int type, Document2 doc, boolean paint) {
        ComposeElement range = createRange(type, doc);
        range.setPaintEle(paint);
        return range;
    }

    public static ComposeElement createShapeTextRange(int type, Document2 doc, Text text, boolean paint) {
        ComposeElement range = createTextRange(type, doc, text);
        range.setPaintEle(paint);
        return range;
    }

    // ---------------------------------------------------------------- lookups

    /** The compose element holding the paragraph rows of offset (an area root or a cell range). */
    public static ComposeElement getRootOf(Document2 doc, long offset) {
        LayoutInfo it = doc.getIterator(offset);
        if (it == null) {
            return null;
        }
        Element2 root = it.getRootElement(offset);
        return root instanceof ComposeElement ? (ComposeElement) root : null;
    }

    /** The row of the paragraph holding offset, or -1. */
    public static int getParagraphRow(Document2 doc, long offset) {
        ComposeElement root = getRootOf(doc, offset);
        if (root == null) {
            return -1;
        }
        int start = root.getStartParaRow(doc);
        int end = root.getEndParaRow(doc);
        if (end <= start) {
            return -1;
        }
        return ElementUtil.findChildIndex(doc, root.getSheet(), start, end, offset);
    }

    public static Element2 getParagraphAt(Document2 doc, long offset) {
        ComposeElement root = getRootOf(doc, offset);
        int row = getParagraphRow(doc, offset);
        return row < 0 ? null : ElementUtil.getElement(root.getSheet(), row, 0);
    }

    /** Index of the paragraph of offset among the paragraphs of its area (or range). */
    public static int getParagraphIndex(Document2 doc, long offset) {
        ComposeElement root = getRootOf(doc, offset);
        int row = getParagraphRow(doc, offset);
        return row < 0 ? -1 : row - root.getStartParaRow(doc);
    }

    /** First paragraph row of the area (or range) of offset. */
    public static int getParagraphBase(Document2 doc, long offset) {
        ComposeElement root = getRootOf(doc, offset);
        return root == null ? 0 : root.getStartParaRow(doc);
    }

    /** The row after the last paragraph row of the area (or range) of offset. */
    public static int getLastIndex(Document2 doc, long offset) {
        ComposeElement root = getRootOf(doc, offset);
        return root == null ? 0 : root.getEndParaRow(doc);
    }

    /** The paragraphs of a compose element, in row order. */
    public static Element2[] getParagraphsOf(Document2 doc, ComposeElement parent) {
        int start = parent.getStartParaRow(doc);
        int end = parent.getEndParaRow(doc);
        ArrayList<Element2> list = new ArrayList<Element2>();
        for (int r = start; r < end; r++) {
            Element2 p = ElementUtil.getElement(parent.getSheet(), r, 0);
            if (p != null) {
                list.add(p);
            }
        }
        return list.toArray(new Element2[list.size()]);
    }

    /** The sections overlapping [start, start + length). */
    public static Element2[] getParagraphsInRange(Document2 doc, long start, long length) {
        ArrayList<Element2> list = new ArrayList<Element2>();
        int count = doc.getSectionCount();
        for (int i = 0; i < count; i++) {
            Element2 s = doc.getSectionElement(i);
            if (s != null && s.getStartOffset(doc) < start + Math.max(length, 1) && s.getEndOffset(doc) > start) {
                list.add(s);
            }
        }
        return list.toArray(new Element2[list.size()]);
    }

    /** Number of leaves of a paragraph. */
    public static int getLeafCount(Document2 doc, Element2 para) {
        return Math.max(0, ElementUtil.getParagraphLeaves(doc, para).length);
    }

    /** Column of the leaf holding offset in its paragraph row (1 for the first leaf). */
    public static int getLeafIndex(Document2 doc, long offset) {
        ComposeElement root = getRootOf(doc, offset);
        int row = getParagraphRow(doc, offset);
        if (row < 0) {
            return -1;
        }
        DoorsSheet sheet = root.getSheet();
        Element2 para = ElementUtil.getElement(sheet, row, 0);
        long pos = para.getStartOffset(doc);
        int n = ElementUtil.getColumnCount(sheet, row);
        for (int c = 1; c < n; c++) {
            Element2 leaf = ElementUtil.getElement(sheet, row, c);
            if (leaf == null) {
                continue;
            }
            long len = leaf.getLength(doc);
            if (offset < pos + len) {
                return c;
            }
            pos += len;
        }
        return n - 1;
    }

    /** The section (or area range) that holds offset. */
    public static Element2 findSection(Document2 doc, long offset) {
        LayoutInfo it = doc.getIterator(offset);
        return it == null ? null : it.getRange(offset, it.getRangeIndex(offset));
    }

    /** The first offset of the area of offset, the key of its root (Document2.getRoot). */
    public static long findRootAt(Document2 doc, long offset) {
        return getAreaType(offset) == CELL ? offset & (AREA_MASK | RANGE_MASK) : getAreaType(offset);
    }

    /** Index of the range of offset among the ranges of its area, times three for header kinds. */
    public static int getPositionIndex(Document2 doc, long offset) {
        LayoutInfo it = doc.getIterator(offset);
        return it == null ? 0 : it.getRangeIndex(offset);
    }

    /** Index a section inserted at offset gets: after the section holding offset. */
    public static int getSectionInsertIndex(Document2 doc, long offset) {
        LayoutInfo it = doc.getIterator(offset);
        return it == null ? 0 : it.getRangeIndex(offset) + 1;
    }

    public static ESegment getSegment(Document2 doc, long start, long length) {
        return doc.getText(start, length);
    }

    /**
     * Index of the triple (start, length, type) of spans, kept in start order, before which a span
     * starting at start goes: the first triple starting after start, or the count of triples.
     */
    public static int findSpanIndex(int[] spans, int start) {
        int index = 0;
        while (index * 3 + 2 < spans.length && spans[index * 3] <= start) {
            index++;
        }
        return index;
    }

    /**
     * Index of the entry (a triple: start, length, flag, as the spell check states keep them) of
     * ranges that holds offset, or -1.
     */
    public static int findIndex(int[] ranges, int offset) {
        for (int i = 0; i + 2 < ranges.length; i += 3) {
            if (ranges[i] <= offset && offset < ranges[i] + ranges[i + 1]) {
                return i / 3;
            }
        }
        return -1;
    }

    /** Index of the paragraph at pos among the paragraphs from row (the start row of its area) on. */
    public static int getParaIndex(Document2 doc, int row, long pos) {
        return getParagraphRow(doc, pos) - row;
    }

    /**
     * Moves the ranges of range row rangeRow after count paragraph rows were added (or removed if
     * negative): with all, the ranges from column index on; else index is the changed paragraph
     * (counted from the area start): the range holding it grows and the ranges after it move.
     */
    public static void shiftParaRows(Document2 doc, int rangeRow, int index, int count, boolean all) {
        LayoutInfo it = doc.getIterator(0);
        DoorsSheet sheet = it.getRangeSheet(0);
        if (!all) {
            ElementUtil.shiftRanges(doc, sheet, rangeRow, getParagraphBase(doc, 0) + index, count, true);
            return;
        }
        int n = ElementUtil.getColumnCount(sheet, rangeRow);
        for (int c = index; c < n; c++) {
            Object o = sheet.getCellObject(rangeRow, c);
            if (o instanceof ComposeElement) {
                ComposeElement ce = (ComposeElement) o;
                ce.setStartParaRow(ce.getStartParaRow(doc) + count);
                ce.setEndParaRow(ce.getEndParaRow(doc) + count);
            }
        }
    }

    // ---------------------------------------------------------------- comparisons

    public static boolean hasSameAttrs(Element2 a, Element2 b) {
        return a != null && b != null && a.getAttrsID() == b.getAttrsID();
    }

    public static boolean isSameKind(Element2 a, Element2 b) {
        return a != null && b != null && a.getElementType() == b.getElementType() && a.getAttrsID() == b.getAttrsID();
    }

    /** The leaf is hidden text and hidden text is not shown. */
    public static boolean isHiddenForView(Document2 doc, DocAttrs docAttrs, Element2 leaf, Element2 para) {
        if (leaf == null) {
            return false;
        }
        STAttrStyleManager m = doc.getAttributeStyleManager();
        return m.isHidden(leaf) && (docAttrs == null || !docAttrs.showHidden);
    }

    // ---------------------------------------------------------------- words

    public static long getWordStart(SimpleTextView view, long offset) {
        Document2 doc = view.getDocument();
        Element2 para = doc.getParagraph(offset);
        long start = para.getStartOffset(doc);
        String text = doc.getTextString(start, para.getEndOffset(doc) - start);
        BreakIterator bi = BreakIterator.getWordInstance();
        bi.setText(text);
        int rel = (int) Math.min(Math.max(offset - start, 0), text.length());
        int b = bi.isBoundary(rel) ? rel : bi.preceding(rel);
        return start + Math.max(b, 0);
    }

    public static long getWordEnd(SimpleTextView view, long offset) {
        Document2 doc = view.getDocument();
        Element2 para = doc.getParagraph(offset);
        long start = para.getStartOffset(doc);
        String text = doc.getTextString(start, para.getEndOffset(doc) - start);
        BreakIterator bi = BreakIterator.getWordInstance();
        bi.setText(text);
        int rel = (int) Math.min(Math.max(offset - start, 0), text.length());
        int b = bi.following(Math.min(rel, Math.max(text.length() - 1, 0)));
        return start + (b == BreakIterator.DONE ? text.length() : b);
    }

    // ---------------------------------------------------------------- sections and areas

    /**
     * Splits the section at index into two at its paragraph boundary after count paragraphs from
     * its end (a section break); the new section takes a copy of the attributes.
     */
    public static void insertSection(Document2 doc, int type, int index, int count, boolean before) {
        LayoutInfo it = doc.getIterator(0);
        ComposeElement section = it.getRange(0, index);
        if (section == null) {
            return;
        }
        DoorsSheet rangeSheet = it.getRangeSheet(0);
        int rangeRow = it.getRangeRow(0);
        int end = section.getEndParaRow(doc);
        int split = Math.max(section.getStartParaRow(doc), end - count);
        if (split == section.getStartParaRow(doc)) {
            return;
        }
        ComposeElement next = new ComposeElement(section.getSheet(), split, end, section.getAttrsID(), (short) type);
        section.setEndParaRow(split);
        rangeSheet.insertRowObjectOneValue(rangeRow, index + 1, next);
        rangeSheet.setSaveFlag(true);
    }

    /** Inserts the element at the end of the area of the given content type (7: cells). */
    public static void insertElements(int contentType, Document2 doc, Element2 element, boolean select) {
        long end = doc.getAreaEndOffset(contentType == 7 ? CELL : BODY);
        String text = element.getText();
        if (text != null && text.length() > 0) {
            doc.insertString(Math.max(end - 1, 0), text, element.getAttributes(), false);
        }
    }
}
