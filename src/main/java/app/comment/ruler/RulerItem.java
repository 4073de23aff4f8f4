package app.comment.ruler;

import com.android.java.awt.Graphics;

/**
 * A tab stop on the ruler (types 11-16), at a position in view pixels; -1 until it is laid out.
 */
public class RulerItem extends Element2 {

    public RulerItem(int type, float position) {
        super(type);
        this.position = position;
    }

    public RulerItem(int type, int index, float position) {
        super(type, index);
        this.position = position;
    }

    @Override
    public void draw(Graphics g) {
        ERulerView view = getView();
        if (view == null || position < 0) {
            return;
        }
        MarkerDrawer.drawTabMarker(g, RulerPainter.toRoundedInt(position),
                ERulerView.getEndMargin(view, view.getOrientation()), getType());
    }
}
