package emo.simpletext.model;

import doc.model.api.Document2;
import doc.model.api.Element2;

/**
 * Offset questions (see ElementFactory for the offset parts) under the names the fields,
 * bookmarks and hyperlinks use.
 */
public class OffsetUtil {

    private OffsetUtil() {
    }

    public static long getAreaEnd(Document2 doc, long offset) {
        return doc.getAreaEndOffset(offset);
    }

    /** The paragraph count of the area of offset. */
    public static int getParagraphCount(Document2 doc, long offset) {
        return doc.getParagraphCount0(offset);
    }

    /** The key a view registry files the view of offset under: its paragraph start. */
    public static long getPosition(Document2 doc, long offset) {
        Element2 p = doc.getParagraph(offset);
        return p == null ? offset : p.getStartOffset(doc);
    }

    public static Element2 getSectionElement(Document2 doc, long offset) {
        return doc.getSection(offset);
    }

    public static ESegment getSegment(Document2 doc, long offset, long length) {
        return doc.getText(offset, length);
    }

    public static ESegment getTextSegment(Document2 doc, long offset, long length) {
        return doc.getText(offset, length);
    }

    /**
     * The first offset from offset on that is not hidden text (the start of a hidden run moves
     * past it).
     */
    public static long getHiddenOffset(Document2 doc, long offset) {
        STAttrStyleManager m = doc.getAttributeStyleManager();
        long end = doc.getAreaEndOffset(offset);
        long pos = offset;
        while (pos < end) {
            Element2 leaf = doc.getLeaf(pos);
            if (leaf == null || !m.isHidden(leaf)) {
                break;
            }
            pos = doc.getLeafEndOffset(pos);
        }
        return pos;
    }

    /**
     * Inserts the range triple insert (start, length, flag) into the list of triples at triple
     * index at (in triples from from on), giving the new list.
     */
    public static int[] l0(int at, int from, int[] insert, int[] list) {
        int pos = Math.min(Math.max((at + from) * 3, 0), list.length);
        int[] r = new int[list.length + insert.length];
        System.arraycopy(list, 0, r, 0, pos);
        System.arraycopy(insert, 0, r, pos, insert.length);
        System.arraycopy(list, pos, r, pos + insert.length, list.length - pos);
        return r;
    }
}
