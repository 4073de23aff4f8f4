package app.layout;

import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;

import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.graphics.function.ShapeHandleUtil;
import emo.wp.model.ParagraphModel;
import emo.wp.model.WPStyleManager;
import layout.view.LayoutView;

/**
 * The view of a paragraph in a text frame (view type 66): a paragraph view placed at the frame's
 * position on its page. Its lines and linked ranges are its children, as for any paragraph view.
 */
public class ContentElement extends PageContainerView {

    public ContentElement(Element2 element) {
        super(element);
    }

    @Override
    public int getType() {
        return 66;
    }

    /** The frame of the paragraph, or null when the document has no frame for it. */
    public ParagraphModel getParagraphModel() {
        Document2 doc = getDocument();
        if (doc == null || !(doc.getAttributeStyleManager() instanceof WPStyleManager)) {
            return null;
        }
        return ((WPStyleManager) doc.getAttributeStyleManager()).getFrameModel(getElement());
    }

    /** x of the frame: the frame's stored x when real, else the laid-out x on its page. */
    public float getX(boolean real) {
        if (real) {
            ParagraphModel frame = getParagraphModel();
            if (frame != null) {
                return frame.getFrameX();
            }
        }
        float x = 0.0F;
        for (LayoutView v = this; v != null && !(v instanceof PageView2); v = v.getParent()) {
            x += v.getX();
        }
        return x;
    }

    /** y of the frame: the frame's stored y when real, else the laid-out y on its page. */
    public float getY(boolean real) {
        if (real) {
            ParagraphModel frame = getParagraphModel();
            if (frame != null) {
                return frame.getFrameY();
            }
        }
        float y = 0.0F;
        for (LayoutView v = this; v != null && !(v instanceof PageView2); v = v.getParent()) {
            y += v.getY();
        }
        return y;
    }

    /** The frame's bounds on its page, scaled by zoom. */
    public Rectangle2D.Float getZoomedBounds(float zoom) {
        return new Rectangle2D.Float(getX(false) * zoom, getY(false) * zoom, getWidth() * zoom, getHeight() * zoom);
    }

    /** The eight resize handles of the bounds r (ShapeHandleUtil's order: corners, then edge middles). */
    public Point2D[] getHandlePoints(Rectangle2D.Float r) {
        return ShapeHandleUtil.computeHandlePoints(r.x, r.y, r.x + r.width, r.y + r.height, null, null);
    }
}
