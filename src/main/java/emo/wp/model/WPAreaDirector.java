package emo.wp.model;

import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.doors.DoorsSheet;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SectionAreaDirector;

/**
 * The director of one kind of a word document's text (the body's sections, headers, footers,
 * footnotes or endnotes, see {@link WPDocument#getAreaDirector(short)}): the word processor's
 * queries over the kind's areas.
 */
public class WPAreaDirector extends SectionAreaDirector {

    public WPAreaDirector(Document2 document) {
        super(document);
    }

    protected WPAreaDirector(Document2 document, long area) {
        super(document, area);
    }

    /** offset lies in one of the areas of this kind. */
    public boolean containsOffset(Document2 doc, long offset) {
        return ElementFactory.getAreaType(offset) == area && getAreaIndex(offset) >= 0;
    }

    /**
     * The empty header and footer texts of a document read without any (TextUtils2.initHeaderSheet,
     * from the .doc reader): three headers and three footers (even, odd and first page, the slots
     * of a section) of one empty paragraph each, in the rows [rowcount, rowcount + 6) of the
     * sheet, header text from ElementFactory.HEADER and footer text from ElementFactory.FOOTER, in
     * the header (31) and footer (32) styles, as the reader builds an empty slot.
     */
    public void initSheet(Document2 doc, DoorsSheet sheet, int rowcount) {
        initSheet(doc, sheet, rowcount, 3);
    }

    /** As initSheet, with slots headers and footers (three a section) from row rowcount on. */
    public void initSheet(Document2 doc, DoorsSheet sheet, int rowcount, int slots) {
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        int row = rowcount;
        for (int kind = 0; kind < 2; kind++) {
            boolean header = kind == 0;
            ESimpleAttributeSet attrs = new ESimpleAttributeSet();
            asm.setBasedStyle(attrs, asm.getStyleIndexByID(header ? 31 : 32));
            long offset = header ? ElementFactory.HEADER : ElementFactory.FOOTER;
            for (int slot = 0; slot < slots; slot++) {
                Object[] objs = new Object[] { TextUtils2.createParagraph(doc, attrs, offset, offset + 1L),
                        TextUtils2.newText(doc, null, new char[] { '\n' }) };
                offset++;
                sheet.setSingleRowObjectForFC(row, objs);
                Element2 area = header ? TextUtils2.newHeader(doc, row, row + 1) : TextUtils2.newFooter(doc, row, row + 1);
                sheet.setCellObjectForFC(header ? 102 : 103, slot, area);
                row++;
            }
        }
    }

    /**
     * After the text of area row changed: the areas are the iterator's ranges, which the change
     * event has already moved, so nothing is kept here to refresh (as updateArea and refresh).
     */
    public void refreshArea(Document2 doc, int row, short type) {
    }

    /**
     * After areas were inserted at insertAreaIndex or removed (delType): the areas are the
     * iterator's ranges, kept in step by the edit itself (as refreshArea).
     */
    public void applyChange(int insertAreaIndex, int delType, short areaType, Document2 doc) {
    }

    /**
     * The change of the areas [start, end) of kind line that an edit reports: the areas are the
     * iterator's ranges, kept in step by the edit itself (as refreshArea).
     */
    public void notifyChange(Document2 doc, int line, int startOffset, int endOffset, Element2[] start, Element2[] end) {
    }

    /** The area at index holds only its paragraph mark (an empty header, footer or note text). */
    private boolean isEmpty(Document2 doc, Element2 a) {
        return a == null || a.getEndOffset(doc) - a.getStartOffset(doc) <= 1L;
    }

    /**
     * The area at index of this kind is empty (only its paragraph mark): the writers write no
     * text for it (DocWriter) and leave it out after the first section, so that the section takes
     * the one before it (BaseExporter.writeSectionPart).
     */
    public boolean checkArea(Document2 doc, int type, int index) {
        return isEmpty(doc, getArea(index));
    }

    /**
     * elem is one of this kind's areas and still the default one, holding only its paragraph
     * mark (WordPageHelper.isDefaultHF).
     */
    public boolean canEdit(Document2 doc, Element2 elem) {
        for (int i = 0, n = getAreaCount(); i < n; i++) {
            if (getArea(i) == elem) {
                return isEmpty(doc, elem);
            }
        }
        return false;
    }

    /** Some area of this kind holds text (find goes through the headers and footers then). */
    public boolean isEnabled(Document2 doc) {
        for (int i = 0, n = getAreaCount(); i < n; i++) {
            if (!isEmpty(doc, getArea(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The index of the area that section index shows in slot (0 even, 1 odd, 2 first page; three
     * slots a section): its own when the section has one, else the one of the nearest section
     * before it that has (a section without its own header or footer takes the previous one's);
     * -1 when none has.
     */
    public int findAreaIndex(Document2 doc, int index, int slot, int type) {
        for (int s = index; s >= 0; s--) {
            int i = s * 3 + slot;
            if (i < getAreaCount() && getArea(i) != null) {
                return i;
            }
        }
        return -1;
    }

    /** [offset, offset + length) lies inside one area of this kind. */
    public boolean checkRange(Document2 doc, int offset, int length, int type) {
        int index = getAreaIndex(offset);
        return index >= 0 && index == getAreaIndex(offset + Math.max(0, length - 1));
    }
}
