package emo.simpletext.model;

import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.LayoutInfo;

/**
 * The areas of one kind of a document's text: the sections of the body, or (in subclasses) the
 * headers, footers, footnotes or endnotes. The areas are the ranges that the document's iterator
 * keeps for the kind's offsets (the kind is the area in the top bits of an offset, see
 * {@link ElementFactory}).
 */
public class SectionAreaDirector extends AbstractModelElement {

    /** First offset of the kind of text. */
    protected final long area;

    public SectionAreaDirector(Document2 document) {
        this(document, ElementFactory.BODY);
    }

    protected SectionAreaDirector(Document2 document, long area) {
        super(document);
        this.area = area;
    }

    private LayoutInfo iterator() {
        return document.getIterator(area);
    }

    @Override
    public int getAreaCount() {
        LayoutInfo it = iterator();
        return it == null ? 0 : it.getRangeCount(area);
    }

    @Override
    public Element2 getArea(int index) {
        LayoutInfo it = iterator();
        return it == null || index < 0 || index >= getAreaCount() ? null : it.getRange(area, index);
    }

    @Override
    public int getAreaIndex(long offset) {
        LayoutInfo it = iterator();
        return it == null ? -1 : it.getRangeIndex(offset);
    }

    @Override
    public Element2 getAreaAt(long offset) {
        int index = getAreaIndex(offset);
        return index < 0 ? null : getArea(index);
    }

    /** The areas that overlap [start, end). */
    @Override
    public Element2[] getAreas(long start, long end) {
        int first = getAreaIndex(start);
        int last = getAreaIndex(Math.max(start, end - 1));
        if (first < 0 || last < first) {
            return new Element2[0];
        }
        Element2[] out = new Element2[last - first + 1];
        for (int i = first; i <= last; i++) {
            out[i - first] = getArea(i);
        }
        return out;
    }

    /** offset is the first offset of one of the areas. */
    public boolean isSectionStart(Document2 doc, long offset) {
        Element2 a = getAreaAt(offset);
        return a != null && a.getStartOffset(doc) == offset;
    }

    /** The areas are the iterator's ranges; removing text keeps them in step by itself. */
    @Override
    public void remove(long offset, long length) {
    }

    /**
     * After a section break is inserted at offset (WPDocument.minsertBreak, through
     * TextUtils2.refreshHeaderAndSection): the area of this kind that holds the break ends with the
     * break's paragraph, and the paragraphs after it make a new area with its attributes
     * (ElementFactory.insertSection, as WPDocument.repairDoc splits the last section). An offset
     * of another kind of text leaves this kind's areas as they are.
     */
    public void refresh(Document2 doc, long offset) {
        if (ElementFactory.getAreaType(offset) != area) {
            return;
        }
        int index = getAreaIndex(offset);
        ComposeElement section = (ComposeElement) getArea(index);
        int after = section.getEndParaRow(doc) - ElementFactory.getParagraphRow(doc, offset) - 1;
        if (after > 0) {
            ElementFactory.insertSection(doc, 101, index, after, false);
        }
    }
}
