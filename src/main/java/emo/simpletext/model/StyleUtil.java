package emo.simpletext.model;

import app.doc.util.ShortTableSearch;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;

/**
 * Attribute-array helpers named after styles, and the hyperlink character style that documents
 * without built-in styles get on demand.
 */
public class StyleUtil {

    /** Name of the hyperlink character style. */
    public static final String HYPERLINK = "Hyperlink";

    private StyleUtil() {
    }

    public static boolean hasAttribute(short[] attrs, int key) { return AttributeUtil.hasAttr(attrs, key); }
    public static boolean hasAttribute(ESimpleAttributeSet set, int key) { return AttributeUtil.hasAttribute(set, key); }
    public static boolean hasAttribute(AttributeSet2 set, int key, Document2 doc) { return AttributeUtil.hasAttribute(set, key, doc); }
    public static short[] setAttribute(short[] attrs, int key, int value) { return AttributeUtil.setAttr(attrs, key, value); }
    public static void setAttribute(ESimpleAttributeSet set, int key, int value) { AttributeUtil.setAttr(set, key, value); }

    /** Index of the hyperlink style of doc; the style is added when missing. */
    public static int getHyperlinkStyleIndex(Document2 doc) {
        STAttrStyleManager m = doc.getAttributeStyleManager();
        int index = m.getStyleIndex(HYPERLINK);
        if (index < 0) {
            index = addHyperlinkStyle(doc);
        }
        return index;
    }

    /** Adds the hyperlink character style (blue, single underline) unless doc has it; gives its index. */
    public static int addHyperlinkStyle(Document2 doc) {
        STAttrStyleManager m = doc.getAttributeStyleManager();
        int index = m.getStyleIndex(HYPERLINK);
        if (index >= 0) {
            return index;
        }
        short[] attrs = AttributeUtil.setAttr(new short[0], -303, 0xFF0000FF);
        attrs = AttributeUtil.setAttr(attrs, -301, 1);
        return m.addStyle(attrs, HYPERLINK, -1);
    }
}
