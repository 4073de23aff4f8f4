package layout;

import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.simpletext.model.STAttrStyleManager;

/**
 * Layout measures of the text model.
 */
public final class LayoutUtil {

    private static final LayoutUtil INSTANCE = new LayoutUtil();

    private LayoutUtil() {
    }

    /** The shared instance, whose range finders WPAttributeControl calls. */
    public static LayoutUtil instance() {
        return INSTANCE;
    }

    /**
     * The width in points of one character for indents given in characters: the font size of the
     * text at offset in its paragraph.
     */
    public static float getCharUnit(Document2 doc, long offset) {
        return doc.getAttributeStyleManager().getFontSize(doc.getLeaf(offset), doc.getParagraph(offset));
    }

    /**
     * Start of the run of "two lines in one" text (leaves whose double-line value is set, above 0)
     * that holds offset, within its paragraph; offset itself when the text there is not such a run.
     */
    public long findRangeStart(Document2 doc, STAttrStyleManager sm, long offset) {
        Element2 para = doc.getParagraph(offset);
        long paraStart = para != null ? para.getStartOffset(doc) : 0L;
        long start = offset;
        Element2 leaf = doc.getLeaf(offset);
        while (leaf != null && sm.getDoubleline(leaf.getAttributes()) > 0) {
            long s = leaf.getStartOffset(doc);
            if (s >= start && start != offset) {
                break;
            }
            start = s;
            if (start <= paraStart) {
                break;
            }
            leaf = doc.getLeaf(start - 1);
        }
        return start;
    }

    /**
     * End (exclusive) of the run of "two lines in one" text that holds offset, within its
     * paragraph; offset itself when the text there is not such a run.
     */
    public long findRangeEnd(Document2 doc, STAttrStyleManager sm, long offset) {
        Element2 para = doc.getParagraph(offset);
        long paraEnd = para != null ? para.getEndOffset(doc) : Long.MAX_VALUE;
        long end = offset;
        Element2 leaf = doc.getLeaf(offset);
        while (leaf != null && sm.getDoubleline(leaf.getAttributes()) > 0) {
            long e = leaf.getEndOffset(doc);
            if (e <= end) {
                break;
            }
            end = e;
            if (end >= paraEnd) {
                break;
            }
            leaf = doc.getLeaf(end);
        }
        return end;
    }
}
