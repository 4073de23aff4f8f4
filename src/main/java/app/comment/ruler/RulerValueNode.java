package app.comment.ruler;

import com.android.java.awt.Graphics;

/**
 * A marker that holds one value on the ruler: an indent, a margin or page edge (7-10), or one edge of a tick,
 * column or cell (20-29, drawn by their groups).
 */
public class RulerValueNode extends Element2 {

    public RulerValueNode(int type, int index) {
        super(type, index);
    }

    public RulerValueNode(int type, int index, int flags) {
        super(type, index, flags);
    }

    @Override
    public void draw(Graphics g) {
        int type = getType();
        if ((type >= 7 && type <= 10) || type >= 20) {
            return;
        }
        ERulerView view = getView();
        if (view == null) {
            return;
        }
        if (view.getOrientation() == 1) {
            g.fillRect(RulerConstants.START_OFFSET, RulerPainter.toRoundedInt(position) - 1,
                    ERulerView.getEndMargin(view, 1), 2);
            return;
        }
        int style = type == 0 || type == 2 ? 0 : 1;
        MarkerDrawer.drawArrowMarker(g, RulerPainter.toRoundedInt(position),
                ERulerView.getEndMargin(view, view.getOrientation()), style);
    }
}
