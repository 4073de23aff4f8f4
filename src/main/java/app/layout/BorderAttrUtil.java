package app.layout;

import app.editor.ShapeObject;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ElementFactory;
import emo.wp.funcs.wpshape.WPShapeUtil;

/**
 * Layout-side helpers of the border, shading and section dialogs: which body offset (and so which
 * section) an offset in a text box or a header/footer belongs to.
 */
public final class BorderAttrUtil {

    /** Area number of the text of text boxes (the top four bits of an offset). */
    private static final int TEXT_BOX_AREA = 5;

    private BorderAttrUtil() {
    }

    /**
     * The body offset that an offset in a text box's text stands for: the offset of the leaf that
     * anchors the box (again for a box inside a box); other offsets are returned as they are.
     */
    public static long changeAutoShapeOffset(SimpleTextView view, long offset) {
        Document2 doc = view.getDocument();
        ShapeObject box;
        while (ElementFactory.getAreaIndex(offset) == TEXT_BOX_AREA
                && (box = WPShapeUtil.getTextBoxByOffset(doc, offset)) != null) {
            long anchor = doc.getPosition(box.getPositionID());
            if (anchor == offset || anchor < 0) {
                break;
            }
            offset = anchor;
        }
        return offset;
    }

    /**
     * An offset of the section that rules the text at offset: a text box's text belongs to the
     * section of its anchor, a header's or footer's (another area) to the section of the page that
     * shows it; body offsets are their own.
     */
    public static long getSectionOffset(SimpleTextView view, long offset) {
        offset = changeAutoShapeOffset(view, offset);
        if (ElementFactory.getAreaIndex(offset) != 0) {
            PageView2 page = BorderUtil.getPageView(view, offset, false);
            Element2 section = page != null ? page.getElement() : null;
            if (section != null) {
                return section.getStartOffset(view.getDocument());
            }
        }
        return offset;
    }
}
