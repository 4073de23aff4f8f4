package emo.wp.model;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import doc.model.api.Element2;
import doc.model.api.LayoutInfo;
import emo.doors.DoorsSheet;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ComposeState;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.Text;
import emo.system.link.ClipItem;
import layout.view.LayoutView;

/**
 * The rows of the body text of a document. Its paragraphs are rows of the document's system
 * sheet from paraStartRow on; the area root (a compose element over all of them) is kept at
 * (ROOT_ROW, 0) and the sections at (rangeRow, 0 ...), each over a run of the paragraph rows.
 * A new document gets one section with one empty paragraph.
 */
public class ElemIterator implements LayoutInfo {

    /** Row of the area root. */
    public static final int ROOT_ROW = 22;
    /** Row of the sections (one column each): the row the .docx reader fills and the .doc/.rtf/.docx writers read. */
    public static final int SECTION_ROW = 101;
    /** First paragraph row of the body (the row where the .docx reader starts the body, FieldImporter.defaultColor). */
    public static final int BODY_PARA_ROW = 111;

    protected Document2 doc;
    protected DoorsSheet sheet;
    protected int rangeRow = SECTION_ROW;
    protected int paraStartRow = BODY_PARA_ROW;
    private ComposeElement root;
    /** The roots of the header, footer, footnote and endnote areas (by area, 1 to 4). */
    private final ComposeElement[] areaRoots = new ComposeElement[5];

    public ElemIterator(Document2 doc) {
        this.doc = doc;
        this.sheet = doc.getSysSheet();
    }

    /** Puts the ranges of this area in row instead of the section row. */
    protected void resetRangeStartRow(int row) {
        this.rangeRow = row;
    }

    // ---------------------------------------------------------------- rows

    /**
     * The root over the paragraph rows: from the first section's start row to the last section's
     * end row (the sections are what the readers and edits keep up to date); with no section
     * yet, found in its cell or built from the rows.
     */
    protected ComposeElement root() {
        int n = getRangeCount(0);
        if (n > 0) {
            int start = getRange(0, 0).getStartParaRow(doc);
            int end = getRange(0, n - 1).getEndParaRow(doc);
            if (root == null) {
                root = new ComposeElement(sheet, start, end, 0, (short) 100);
                sheet.setCellObjectForFC(ROOT_ROW, 0, root);
            } else {
                root.setStartParaRow(start);
                root.setEndParaRow(end);
            }
            return root;
        }
        if (root != null) {
            return root;
        }
        Object o = sheet.getCellObject(ROOT_ROW, 0);
        if (o instanceof ComposeElement) {
            root = (ComposeElement) o;
            return root;
        }
        int end = paraStartRow;
        while (sheet.getCellObject(end, 0) instanceof ParagraphElement) {
            end++;
        }
        if (end == paraStartRow) {
            return null;
        }
        root = new ComposeElement(sheet, paraStartRow, end, 0, (short) 100);
        sheet.setCellObjectForFC(ROOT_ROW, 0, root);
        return root;
    }

    @Override
    public void initDocument() {
        if (sheet.getCellObject(paraStartRow, 0) instanceof ParagraphElement) {
            root();
            if (getRangeCount(0) == 0) {
                ComposeElement section = new ComposeElement(sheet, paraStartRow, root().getEndParaRow(doc), 0, (short) 101);
                sheet.setCellObjectForFC(rangeRow, 0, section);
            }
            return;
        }
        Element2 para = ElementFactory.createParagraph(doc, new ESimpleAttributeSet(), 0, 1);
        Element2 mark = new Text(0, new char[] { '\n' }, doc);
        sheet.modifyRowObject(paraStartRow, new Object[] { para, mark });
        root = new ComposeElement(sheet, paraStartRow, paraStartRow + 1, 0, (short) 100);
        sheet.setCellObjectForFC(ROOT_ROW, 0, root);
        ComposeElement section = new ComposeElement(sheet, paraStartRow, paraStartRow + 1, 0, (short) 101);
        sheet.setCellObjectForFC(rangeRow, 0, section);
        WPAttributeUtil.initDocument(doc);
    }

    @Override
    public Element2 getRootElement(long offset) {
        long area = ElementFactory.getAreaType(offset);
        if (area == ElementFactory.BODY) {
            return root();
        }
        if (area >= ElementFactory.HEADER && area <= ElementFactory.ENDNOTE) {
            return areaRoot((int) (area >>> 60));
        }
        return null;
    }

    /**
     * The root over the rows of the headers (area 1), footers (2), footnotes (3) or endnotes (4):
     * one offset space over all the ranges of the area's range row (101 + area), from the first
     * range's start row to the last one's end row; null while the area has none.
     */
    private ComposeElement areaRoot(int area) {
        int row = SECTION_ROW + area;
        int n = ElementUtil.getColumnCount(sheet, row);
        ComposeElement first = null;
        ComposeElement last = null;
        for (int c = 0; c < n; c++) {
            Object o = sheet.getCellObject(row, c);
            if (o instanceof ComposeElement) {
                if (first == null) {
                    first = (ComposeElement) o;
                }
                last = (ComposeElement) o;
            }
        }
        if (first == null) {
            return null;
        }
        ComposeElement r = areaRoots[area];
        if (r == null) {
            r = new ComposeElement(sheet, first.getStartParaRow(doc), last.getEndParaRow(doc), 0, (short) 100);
            areaRoots[area] = r;
        } else {
            r.setStartParaRow(first.getStartParaRow(doc));
            r.setEndParaRow(last.getEndParaRow(doc));
        }
        return r;
    }

    @Override
    public DoorsSheet getParagraphSheet(long offset) {
        return sheet;
    }

    @Override
    public DoorsSheet getRangeSheet(long offset) {
        return sheet;
    }

    @Override
    public int getRangeRow(long offset) {
        // headers, footers, footnotes and endnotes (areas 1-4) at rows 102-105, the rows the readers
        // fill and the writers read; the body's sections (and a subclass's own area) at rangeRow
        int area = (int) (ElementFactory.getAreaType(offset) >>> 60);
        return area >= 1 && area <= 4 ? SECTION_ROW + area : rangeRow;
    }

    @Override
    public int getDocParaStartRow(long offset) {
        return paraStartRow;
    }

    @Override
    public int getDocParaEndRow(long offset) {
        ComposeElement r = (ComposeElement) getRootElement(offset);
        return r == null ? paraStartRow : r.getEndParaRow(doc);
    }

    @Override
    public int getStartParagraphRow(long offset) {
        ComposeElement r = (ComposeElement) getRootElement(offset);
        return r == null ? paraStartRow : r.getStartParaRow(doc);
    }

    @Override
    public int getEndParagraphRow(long offset) {
        return getDocParaEndRow(offset);
    }

    @Override
    public int getParagraphCount(long offset) {
        return getEndParagraphRow(offset) - getStartParagraphRow(offset);
    }

    // ---------------------------------------------------------------- ranges (sections)

    @Override
    public int getRangeCount(long offset) {
        int n = ElementUtil.getColumnCount(getRangeSheet(offset), getRangeRow(offset));
        int count = 0;
        for (int c = 0; c < n; c++) {
            if (getRangeSheet(offset).getCellObject(getRangeRow(offset), c) instanceof ComposeElement) {
                count = c + 1;
            }
        }
        return count;
    }

    @Override
    public ComposeElement getRange(long offset, int index) {
        if (index < 0) {
            return null;
        }
        Object o = ElementUtil.getObject(getRangeSheet(offset), getRangeRow(offset), index);
        return o instanceof ComposeElement ? (ComposeElement) o : null;
    }

    /** The section whose rows hold the paragraph of offset (the last one past the end). */
    @Override
    public int getRangeIndex(long offset) {
        int row = ElementFactory.getParagraphRow(doc, offset);
        int n = getRangeCount(offset);
        for (int i = 0; i < n; i++) {
            ComposeElement s = getRange(offset, i);
            if (s != null && row >= s.getStartParaRow(doc) && row < s.getEndParaRow(doc)) {
                return i;
            }
        }
        return Math.max(0, n - 1);
    }

    @Override
    public int getStartRangeCol(long offset) {
        return 0;
    }

    @Override
    public int getEndRangeCol(long offset) {
        return Math.max(0, getRangeCount(offset) - 1);
    }

    @Override
    public int getStartParaIndex(long offset) {
        ComposeElement s = getRange(offset, getRangeIndex(offset));
        return s == null ? 0 : s.getStartParaRow(doc) - getStartParagraphRow(offset);
    }

    @Override
    public long getAreaStartOffset(Document2 d, long offset) {
        ComposeElement r = (ComposeElement) getRootElement(offset);
        if (r == null) {
            return ElementFactory.getAreaType(offset);
        }
        Element2 p = ElementUtil.getElement(r.getSheet(), r.getStartParaRow(d), 0);
        return p == null ? 0 : p.getStartOffset(d);
    }

    @Override
    public long getAreaEndOffset(Document2 d, long offset) {
        ComposeElement r = (ComposeElement) getRootElement(offset);
        if (r == null) {
            return ElementFactory.getAreaType(offset);
        }
        Element2 p = ElementUtil.getElement(r.getSheet(), r.getEndParaRow(d) - 1, 0);
        return p == null ? 0 : p.getEndOffset(d);
    }

    /**
     * Paragraph rows were added or removed at the row of the event's last compose state: the
     * range holding that row grows or shrinks, the ranges after it move.
     */
    @Override
    public void updateComposeElement(DocumentEvent evt, ComposeElement element) {
        ComposeState state = evt.getCurrentElement();
        if (state == null) {
            return;
        }
        int delta = state.getAddedElements().length - state.getRemovedElements().length;
        if (delta == 0) {
            return;
        }
        int row = state.getStartRow();
        // the root follows the sections (root())
        shiftRanges(getRangeSheet(evt.getOffset()), getRangeRow(evt.getOffset()), row, delta);
        // the headers, footers and notes keep their rows in the same sheet: the areas after the change move with the rows
        for (int r = SECTION_ROW; rangeRow == SECTION_ROW && r <= SECTION_ROW + 4; r++) {
            if (r != getRangeRow(evt.getOffset())) {
                ElementUtil.shiftRanges(doc, sheet, r, row, delta, false);
            }
        }
    }

    /** Moves the compose elements of range row rangeRow after a change of delta rows at row. */
    protected void shiftRanges(DoorsSheet rangeSheet, int rangeRow, int row, int delta) {
        ElementUtil.shiftRanges(doc, rangeSheet, rangeRow, row, delta, true);
    }

    // ---------------------------------------------------------------- edits

    /** Body text uses '\n' as its paragraph mark. */
    @Override
    public String preInsertString(long offset, String str, AttributeSet2 attrs) {
        return str == null ? null : str.replace("\r\n", "\n").replace('\r', '\n');
    }

    @Override
    public boolean isRemoveJoinPre(long offset, long len, DocumentEvent evt, short type) {
        return true;
    }

    /** A copy of [offset, offset + len) covers whole sections. */
    public boolean isCopySection(long offset, long len) {
        return false;
    }

    @Override
    public void postRemove(long offset, long len) {
    }

    @Override
    public void removeSection(long offset, long len) {
    }

    @Override
    public void prevPaste(long offset, ClipItem item) {
    }

    @Override
    public void postPaste(long offset, ClipItem item) {
    }

    @Override
    public void replace(long offset, long len, String str, AttributeSet2 attrs) {
        if (len > 0) {
            doc.remove(offset, len);
        }
        if (str != null && str.length() > 0) {
            doc.insertString(offset, str, attrs);
        }
    }

    /**
     * The views a change of the body reaches: the root the document's view holds (the page layout,
     * which finds the changed paragraphs from the event's offset itself).
     */
    @Override
    public LayoutView[] getView(DocumentEvent evt, LayoutView view) {
        return view == null ? null : new LayoutView[] { view };
    }

    @Override
    public void dispose() {
        root = null;
    }
}
