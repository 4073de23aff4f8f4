package app.comment.ruler;

/**
 * Handler of a vertical ruler: the top and bottom margins (types 7 and 8) of the page.
 */
public class DoorsItem extends RulerTouchHandler {

    /** Trailing margin of the page, in view pixels (start is the page's length here). */
    float end;

    /** borders hold the page's x, y, width and height, paddings its top, left, bottom and right margins. */
    @Override
    void updateMetrics() {
        float scale = view.animating ? info.scale : 1.0f;
        offset = scale * info.borders[1];
        start = scale * info.borders[3];
        padding = scale * info.paddings[0];
        end = scale * info.paddings[2];
    }

    @Override
    void buildNodes() {
        root.add(RulerNodeFactory.createNode(7));
        root.add(RulerNodeFactory.createNode(8));
    }

    @Override
    void layoutNodes() {
        int n = root.getChildCount();
        for (int i = 0; i < n; i++) {
            Element2 node = root.getChild(i);
            if (node.getType() == 7) {
                node.setValue((int) (offset + padding));
            } else if (node.getType() == 8) {
                node.setValue((int) (offset + start - end));
            }
        }
    }
}
