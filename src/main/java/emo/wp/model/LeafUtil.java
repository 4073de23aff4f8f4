package emo.wp.model;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;

/**
 * Leaf helpers of the text model.
 */
public final class LeafUtil {

    private LeafUtil() {
    }

    /** A copy of the leaf attributes attrSet holds, its other attributes merged in. */
    public static ESimpleAttributeSet getLeafAttr(Document2 doc, AttributeSet2 attrSet) {
        return new ESimpleAttributeSet(attrSet, doc);
    }

    /**
     * The length of the note reference mark at location: the leaves from location on that carry
     * the mark's note text type; 0 when location holds no mark.
     */
    public static long getNoteMarkLength(Document2 doc, long location) {
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        Element2 leaf = doc.getLeaf(location);
        int type = leaf == null ? 0 : sm.getNoteTextType(leaf.getAttributes());
        long end = location;
        while (type != 0 && leaf != null && sm.getNoteTextType(leaf.getAttributes()) == type) {
            long next = doc.getLeafEndOffset(end);
            if (next <= end) {
                break;
            }
            end = next;
            leaf = doc.getLeaf(end);
        }
        return end - location;
    }

    /**
     * Whether an object's leaf starts in the range [start, start + len): a leaf that does not
     * stand as plain text (a shape anchor, a note reference, a circled or united character, a
     * phonetic guide over several characters - what TextUtils2.getPlainText blanks as objects).
     */
    public static boolean containsObjectStart(Document2 doc, long start, long len) {
        long end = start + len;
        for (long pos = start; pos < end;) {
            Element2 leaf = doc.getLeaf(pos);
            long next = doc.getLeafEndOffset(pos);
            if (leaf == null || next <= pos) {
                break;
            }
            if (isObjectLeaf(doc, leaf) && doc.getLeafStartOffset(pos) >= start) {
                return true;
            }
            pos = next;
        }
        return false;
    }

    /** Whether an object's leaf (as containsObjectStart) ends in the range (start, start + len]. */
    public static boolean containsObjectEnd(Document2 doc, long start, long len) {
        long end = start + len;
        for (long pos = start; pos < end;) {
            Element2 leaf = doc.getLeaf(pos);
            long next = doc.getLeafEndOffset(pos);
            if (leaf == null || next <= pos) {
                break;
            }
            if (isObjectLeaf(doc, leaf) && next <= end) {
                return true;
            }
            pos = next;
        }
        return false;
    }

    private static boolean isObjectLeaf(Document2 doc, Element2 leaf) {
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        return TextUtils2.isCircledOrUnited(leaf, doc) || sm.getAutoshape(leaf) >= 0 || sm.getNoteType(leaf) > 0
                || (sm.getPinYin(leaf) != null && leaf.getLength(doc) > 1);
    }
}
