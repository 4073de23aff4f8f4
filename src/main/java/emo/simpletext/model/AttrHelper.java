package emo.simpletext.model;

import app.doc.util.ShortTableSearch;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import emo.doors.AbstractDoorsObject;

/**
 * Attribute-array helpers used by the style manager and the model elements; the array work is
 * AttributeUtil's. A triple whose key is 32685 is a disabled entry that readers skip.
 */
public class AttrHelper {

    /** Key written over a triple that has been disabled. */
    public static final short MARKER = 32685;

    private AttrHelper() {
    }

    /** The character attributes of a style with the element's own attributes over them. */
    public static short[] mergeLeafAttributes(short[] styleAttrs, short[] attrs) {
        return AttributeUtil.mergeAttributes(AttributeUtil.copyAttrs(styleAttrs), attrs);
    }

    public static short[] mergeParaAttributes(short[] styleAttrs, short[] attrs) {
        return AttributeUtil.mergeAttributes(AttributeUtil.copyAttrs(styleAttrs), attrs);
    }

    /** A copy of attrs whose triple for key is disabled (its key becomes MARKER). */
    public static short[] withMarker(short[] attrs, int key) {
        int i = AttributeUtil.findAttrIndex(attrs, key);
        if (i < 0) {
            return attrs;
        }
        short[] copy = attrs.clone();
        copy[i] = MARKER;
        return copy;
    }

    /**
     * The attribute index an element shows in a revision view. Under key 16362 an element keeps
     * the index it had before a tracked format change; the original views (modes 2 and 3) show
     * that one, the others the current index.
     */
    public static int getRevisionAttrsId(AbstractDoorsObject element, int revisionViewMode) {
        if (revisionViewMode == 2 || revisionViewMode == 3) {
            int original = AttributeUtil.getAttr(element.getOthers(), 16362);
            if (original != Integer.MIN_VALUE && original >= 0) {
                return original;
            }
        }
        return element.getSharedAttrIndex();
    }
}
