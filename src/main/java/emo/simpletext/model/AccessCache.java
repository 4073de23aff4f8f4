package emo.simpletext.model;

import doc.model.api.Document2;
import doc.model.api.Element2;

/**
 * Answers the reads of one offset area of a document. The last paragraph found is remembered
 * and checked first, so that reads moving through a paragraph (typing, painting a line) do not
 * search the rows again; any change of the document clears it (WPDocument calls invalidate).
 */
public class AccessCache {

    private Element2 lastParagraph;
    private long lastStart = -1;
    private long lastEnd = -1;

    public void clear() {
        lastParagraph = null;
        lastStart = lastEnd = -1;
    }

    public Element2 computeParagraph(Document2 doc, long offset) {
        if (lastParagraph != null && offset >= lastStart && offset < lastEnd
                && lastParagraph.getStartOffset(doc) == lastStart && lastParagraph.getEndOffset(doc) == lastEnd) {
            return lastParagraph;
        }
        Element2 p = ElementFactory.getParagraphAt(doc, offset);
        if (p != null) {
            lastParagraph = p;
            lastStart = p.getStartOffset(doc);
            lastEnd = p.getEndOffset(doc);
        }
        return p;
    }

    public Element2 computeLeaf(Document2 doc, long offset) {
        return ParagraphUtil.computeLeaf(doc, offset);
    }

    public long computeLeafStart(Document2 doc, long offset) {
        return ParagraphUtil.computeLeafStart(doc, offset);
    }

    public long computeLeafEnd(Document2 doc, long offset) {
        return ParagraphUtil.computeLeafEnd(doc, offset);
    }

    public char computeChar(Document2 doc, long offset) {
        return ParagraphUtil.computeChar(doc, offset);
    }

    public ESegment computeText(Document2 doc, long offset, long length) {
        return ParagraphUtil.computeText(doc, offset, length);
    }

    public Element2 computeRange(Document2 doc, long offset) {
        return ElementFactory.findSection(doc, offset);
    }

    public long computeAreaEnd(Document2 doc, long offset) {
        return ParagraphUtil.computeAreaEnd(doc, offset);
    }

    public long computeAreaStart(Document2 doc, long offset) {
        return ParagraphUtil.computeAreaStart(doc, offset);
    }
}
