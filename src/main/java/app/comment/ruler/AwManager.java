package app.comment.ruler;

import android.view.View;

/**
 * Handler of a horizontal ruler: page margins (types 9 and 10), the tick groups of columns (18), table
 * cell widths (26) and edges (27), and tab stops placed by a tap.
 */
public class AwManager extends RulerTouchHandler {

    /** Reading direction of the ruler. */
    public static final class Settings {
        public boolean rightToLeft;
    }

    final Settings settings = new Settings();
    /** The view whose width a right-to-left ruler is mirrored in: the ruler itself. */
    View extent;
    /** Page origin and leading margin: the origin of positions taken from a tap. */
    float leftInset;
    float rightInset;
    /** Trailing margin and page length, in view pixels. */
    float tail;
    float length;

    /** borders hold the page's x, y, width and height, paddings its top, left, bottom and right margins. */
    @Override
    void updateMetrics() {
        float scale = view.animating ? info.scale : 1.0f;
        settings.rightToLeft = info.decoration != 0;
        extent = view;
        offset = scale * info.borders[0];
        start = scale * info.paddings[1];
        tail = scale * info.paddings[3];
        length = scale * info.borders[2];
        padding = scale * info.insets[3];
        leftInset = offset;
        rightInset = start;
    }

    @Override
    void buildNodes() {
        root.add(RulerNodeFactory.createNode(9));
        root.add(RulerNodeFactory.createNode(10));
        if (info.getTickCount() > 1) {
            root.add(RulerNodeFactory.createNode(18));
        }
        if (info.widths != null) {
            root.add(RulerNodeFactory.createNode(26));
        }
        if (info.edges != null) {
            root.add(RulerNodeFactory.createNode(27));
        }
    }

    @Override
    void layoutNodes() {
        int n = root.getChildCount();
        for (int i = 0; i < n; i++) {
            Element2 node = root.getChild(i);
            switch (node.getType()) {
                case 9:
                    node.setValue((int) (offset + start));
                    break;
                case 10:
                    node.setValue((int) (offset + length - tail));
                    break;
                case 18:
                    ((RulerTickGroup) node).updateTickLayout();
                    break;
                case 26:
                case 27:
                    ((RulerTickGroup) node).relayout();
                    break;
                default:
                    break;
            }
        }
    }

    /** Keeps the page start in view after the ruler was resized. */
    public void adjustScroll() {
        if (view == null || info == null) {
            return;
        }
        modeRelease();
        int visible = view.getWidth();
        int page = (int) (offset + length);
        if (visible > 0 && page > visible && view.getScrollX() > offset) {
            view.scrollTo((int) offset, view.getScrollY());
        }
        view.postInvalidate();
    }
}
