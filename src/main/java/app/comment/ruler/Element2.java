package app.comment.ruler;

import android.view.MotionEvent;

import com.android.java.awt.Graphics;
import com.android.java.awt.Rectangle;

/**
 * A node of a ruler's marker tree: a marker (indent, margin, tab, column or cell edge) or a group of them.
 * The type says what the marker edits (see RulerNodeFactory), position is its x (or y) on the ruler in view
 * pixels. The root of the tree is bound to its ruler view; the other nodes find it through their parents.
 */
public abstract class Element2 {

    private final int type;
    private final int index;
    private final int flags;
    private Element2 parent;
    private ERulerView view;

    /** Position on the ruler, in view pixels. */
    float position;

    /** Position when the current drag began. */
    float pressPosition;

    Element2(int type) {
        this(type, 0, 0);
    }

    public Element2(int type, int index) {
        this(type, index, 0);
    }

    public Element2(int type, int index, int flags) {
        this.type = type;
        this.index = index;
        this.flags = flags;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public int getFlags() {
        return flags;
    }

    public Element2 getParent() {
        return parent;
    }

    /** Hangs this node under the given parent (null detaches it). */
    public void addChild(Element2 parent) {
        this.parent = parent;
    }

    void setView(ERulerView view) {
        this.view = view;
    }

    public ERulerView getView() {
        return parent != null ? parent.getView() : view;
    }

    public int getChildCount() {
        return 0;
    }

    public float getPosition() {
        return position;
    }

    public void setValue(int value) {
        position = value;
    }

    /** Hit box of a marker: a box a marker wide centred on its position, across the band. */
    public Rectangle computeBounds(Rectangle b) {
        int w = MarkerDrawer.MARKER_HALF_WIDTH + 2;
        ERulerView view = getView();
        if (view != null && view.getOrientation() == 1) {
            b.x = 0;
            b.y = (int) position - w;
            b.width = view.getWidth();
            b.height = w * 2;
            return b;
        }
        b.x = (int) position - w;
        b.y = RulerConstants.TICK_UPPER_Y;
        b.width = w * 2;
        b.height = view != null ? view.getHeight() : RulerConstants.RULER_SIZE;
        return b;
    }

    public Element2 findNodeAt(int x, int y) {
        return computeBounds(new Rectangle()).contains(x, y) ? this : null;
    }

    public void onPress(MotionEvent event) {
        pressPosition = position;
    }

    /** Follows the finger along the ruler; snap rounds to the ruler's grid. */
    public void onMove(MotionEvent event, boolean snap) {
        ERulerView view = getView();
        if (view == null) {
            return;
        }
        float pos = view.getOrientation() == 0 ? event.getX() + view.getScrollX() : event.getY() + view.getScrollY();
        if (snap) {
            float scale = view.animating ? view.info.scale : 1.0f;
            pos = RulerPainter.roundToStep(view.getGridSpacing(), scale, pos);
        }
        position = pos;
        view.setMovedType(type);
        view.postInvalidate();
    }

    /**
     * Hands the move to the ruler's info: margins and page edges through their deltas, table columns and
     * cell widths through the width and edge lists, indents and tabs as a move from lastStart to lastEnd.
     */
    public void onRelease(MotionEvent event) {
        ERulerView view = getView();
        if (view == null || position == pressPosition) {
            return;
        }
        ERulerInfo info = view.getERulerInfo();
        float scale = view.animating && info.scale != 0 ? info.scale : 1.0f;
        float delta = (position - pressPosition) / scale;
        switch (type) {
            case 9:
                info.deltas[0] += delta;
                view.applyEdgeMove(type);
                break;
            case 7:
                info.deltas[1] += delta;
                view.applyEdgeMove(type);
                break;
            case 10:
                info.deltas[2] += delta;
                view.applyEdgeMove(type);
                break;
            case 8:
                info.deltas[3] += delta;
                view.applyEdgeMove(type);
                break;
            case 28:
                if (info.widths != null && index > 0 && index - 1 < info.widths.length) {
                    info.setWidthAt(index - 1, info.getWidthAt(index - 1) + delta);
                    if (index < info.widths.length) {
                        info.setWidthAt(index, info.getWidthAt(index) - delta);
                    }
                    view.applyCustomLine(26);
                }
                break;
            case 29:
                if (info.edges != null && index > 0 && index - 1 < info.edges.length) {
                    info.edges[index - 1] += delta;
                    if (index < info.edges.length) {
                        info.edges[index] -= delta;
                    }
                    view.applyCustomLine(27);
                }
                break;
            default:
                info.lastStart = pressPosition / scale;
                info.lastEnd = position / scale;
                view.applyHorizontalMove(type);
                break;
        }
        view.postInvalidate();
    }

    public void draw(Graphics g) {
    }
}
