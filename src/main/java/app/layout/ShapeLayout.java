package app.layout;

import app.editor.ShapeObject;
import com.android.java.awt.geom.Point2D;
import emo.simpletext.control.SimpleTextView;
import layout.view.FloatRectangle;
import layout.view.LayoutView;

/**
 * Where the layout puts the marks of floating shapes: the anchor mark of a shape stands at the
 * start of the line that holds its anchor character.
 */
public final class ShapeLayout {

    private ShapeLayout() {
    }

    /**
     * The anchor point of shape, whose anchor character is at offset, in root units (unzoomed): the
     * top left corner of the line holding offset in word; when that line is not laid out, of the
     * line holding view (the leaf view of the shape's current anchor).
     */
    public static Point2D getAnchorPoint(SimpleTextView word, LayoutView view, ShapeObject shape, long offset) {
        LayoutView line = BorderUtil.getLineView(word, offset, false);
        if (line == null) {
            line = view;
            while (line.getParent() != null && line.getType() != 1) {
                line = line.getParent();
            }
            if (line.getType() != 1) {
                line = view;
            }
        }
        FloatRectangle r = BorderUtil.getViewInComponent(line, new FloatRectangle());
        return new Point2D.Float(r.x, r.y);
    }
}
