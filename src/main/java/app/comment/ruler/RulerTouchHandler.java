package app.comment.ruler;

import android.view.MotionEvent;
import android.view.View;

import com.android.java.awt.Graphics;

import emo.commonkit.font.GraphicsContext;

/**
 * The touch and paint handler of a ruler view: it keeps the ruler's marker tree, lays it out from the
 * ruler's info, paints the scale (RulerPainter) and the markers, and turns a drag of a marker into the
 * info's edits (Element2.onRelease). AwManager serves horizontal rulers, DoorsItem vertical ones.
 */
public abstract class RulerTouchHandler implements View.OnTouchListener {

    ERulerView view;
    ERulerInfo info;
    RulerPainter painter;
    /** Root of the marker tree. */
    final ElementGroup root = new ElementGroup(17);
    /** The marker being dragged, and a copy of it as it was when the drag began. */
    Element2 hovered;
    Element2 anchor;
    /** Layout mode of the ruler (ERulerInfo.mode). */
    int mode;

    /** Origin of the page on the ruler and its leading margin, in view pixels. */
    float offset;
    float start;
    float padding;

    /** Binds the handler to its ruler: it paints it and takes its touches. */
    public void attach(ERulerView ruler) {
        view = ruler;
        info = ruler.getERulerInfo();
        painter = new RulerPainter(ruler);
        root.setView(ruler);
        ruler.setOnTouchListener(this);
        mode = info != null ? info.mode : 0;
        modeDrag();
    }

    /** The ruler's info changed: lays the markers out again and repaints. */
    public void onDataChanged(ERulerView ruler) {
        info = ruler.getERulerInfo();
        modeRelease();
        ruler.postInvalidate();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /** Builds the marker tree for the current info and mode, and lays it out. */
    public void modeDrag() {
        hovered = null;
        anchor = null;
        root.clear();
        if (view == null || info == null) {
            return;
        }
        updateMetrics();
        buildNodes();
        layoutNodes();
    }

    /** Ends a drag: the markers go back to the positions the info gives. */
    public void modeRelease() {
        hovered = null;
        anchor = null;
        if (view == null || info == null) {
            return;
        }
        updateMetrics();
        layoutNodes();
    }

    /** Cancels a drag: the dragged marker returns to where it began. */
    public void modeCancel() {
        if (hovered != null && anchor != null) {
            hovered.position = anchor.position;
        }
        hovered = null;
        anchor = null;
    }

    public void draw(GraphicsContext g, ERulerView ruler) {
        if (info == null || painter == null) {
            return;
        }
        painter.drawBackground(g);
        painter.paint(g);
        painter.drawSubdivisions(g);
        drawNodes(g);
    }

    void drawNodes(Graphics g) {
        root.draw(g);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (info == null || info.getKind() == 1) {
            return false;
        }
        int x = (int) event.getX() + v.getScrollX();
        int y = (int) event.getY() + v.getScrollY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                hovered = root.findNodeAt(x, y);
                if (hovered == null) {
                    return false;
                }
                anchor = new RulerItem(hovered.getType(), hovered.getIndex(), hovered.position);
                hovered.onPress(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (hovered == null) {
                    return false;
                }
                hovered.onMove(event, info.snapped);
                view.postInvalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (hovered == null) {
                    return false;
                }
                hovered.onRelease(event);
                modeRelease();
                view.postInvalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                modeCancel();
                view.postInvalidate();
                return true;
            default:
                return false;
        }
    }

    /** Reads the page's place on the ruler from the info. */
    abstract void updateMetrics();

    /** Puts the markers of this ruler's kind into the root. */
    abstract void buildNodes();

    /** Places the markers from the info and the metrics. */
    abstract void layoutNodes();
}
