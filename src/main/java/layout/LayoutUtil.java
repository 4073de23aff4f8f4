package layout;

import doc.model.api.Document2;

/**
 * Layout measures of the text model.
 */
public final class LayoutUtil {

    private LayoutUtil() {
    }

    /**
     * The width in points of one character for indents given in characters: the font size of the
     * text at offset in its paragraph.
     */
    public static float getCharUnit(Document2 doc, long offset) {
        return doc.getAttributeStyleManager().getFontSize(doc.getLeaf(offset), doc.getParagraph(offset));
    }
}
