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
}
