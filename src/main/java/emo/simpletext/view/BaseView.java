package emo.simpletext.view;

import android.graphics.Canvas;
import android.view.View;

import com.android.java.awt.Paint;

import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import doc.model.api.Element2;
import emo.commonkit.Border;
import emo.commonkit.font.GraphicsContext;
import layout.view.FloatBounds;
import layout.view.FloatRectangle;
import layout.view.LayoutRoot;
import layout.view.LayoutSource;
import layout.view.LayoutView;
import layout.view.ScaleProvider;

/**
 * Base of the layout views: a node of the view tree built over the document's elements.
 * <p>
 * A view keeps its element, its place among its siblings (a doubly linked list from the
 * parent's first child), its location (origin, relative to the parent's origin), its size and
 * the insets around it. The layout span on an axis is the size plus both insets and the layout
 * location is the origin less the leading inset. Coordinates given to {@link #viewToModel} are
 * in the parent's system, and {@link #modelToView} answers in the parent's system too, so a
 * container hands both on to the child that holds the position.
 * <p>
 * The root of a tree is the first ancestor that is a {@link LayoutRoot}; the container (the
 * Android view showing the document) and the document come from that root.
 */
public class BaseView implements LayoutView {

    /** The element this view shows. */
    protected Element2 element;
    protected LayoutView parent;
    protected LayoutView nextView;
    protected LayoutView preView;
    /** First and last child. */
    protected LayoutView childView;
    protected LayoutView lastChild;
    protected int childCount;
    /** The next fragment of the same element (a paragraph continued on the next page). */
    protected LayoutView nextFrag;
    protected float originX;
    protected float originY;
    protected float width;
    protected float height;
    protected float topInset;
    protected float leftInset;
    protected float bottomInset;
    protected float rightInset;
    /** Text flow: 0 and 1 horizontal (left to right, right to left), 2 and 3 vertical. */
    protected short direction;
    /** Border drawn around the view (character or paragraph border), or null. */
    protected Border border;
    /** Shading painted behind the view, or null. */
    protected Paint shading;
    protected boolean hidden;
    protected boolean invalidate;

    public BaseView() {
    }

    public BaseView(Element2 element) {
        this.element = element;
    }

    // ---- size and location

    @Override
    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public float getX() {
        return originX;
    }

    @Override
    public float getY() {
        return originY;
    }

    @Override
    public void setX(float x) {
        originX = x;
    }

    @Override
    public void setY(float y) {
        originY = y;
    }

    @Override
    public void setLocation(float x, float y) {
        originX = x;
        originY = y;
    }

    @Override
    public void setBounds(float x, float y, float width, float height) {
        originX = x;
        originY = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public float getTopInset() {
        return topInset;
    }

    @Override
    public float getLeftInset() {
        return leftInset;
    }

    @Override
    public float getBottomInset() {
        return bottomInset;
    }

    @Override
    public float getRightInset() {
        return rightInset;
    }

    @Override
    public void setTopInset(float inset) {
        topInset = inset;
    }

    @Override
    public void setLeftInset(float inset) {
        leftInset = inset;
    }

    @Override
    public void setBottomInset(float inset) {
        bottomInset = inset;
    }

    @Override
    public void setRightInset(float inset) {
        rightInset = inset;
    }

    /** Size on the axis (0 horizontal, 1 vertical) with both insets. */
    @Override
    public float getLayoutSpan(byte axis) {
        return axis == 0 ? leftInset + width + rightInset : topInset + height + bottomInset;
    }

    /** Origin on the axis less the leading inset. */
    @Override
    public float getLayoutLocation(byte axis) {
        return axis == 0 ? originX - leftInset : originY - topInset;
    }

    /** Bounds in the parent's coordinates (origin and size, insets left out). */
    @Override
    public FloatRectangle getViewBounds(FloatRectangle r) {
        if (r == null) {
            r = new FloatRectangle();
        }
        r.setBounds(originX, originY, width, height);
        return r;
    }

    @Override
    public FloatBounds getBounds() {
        return getViewBounds(new FloatRectangle());
    }

    /** True when the point (parent's coordinates) lies in the view's bounds. */
    @Override
    public boolean contains(float x, float y) {
        return x >= originX && x <= originX + width && y >= originY && y <= originY + height;
    }

    @Override
    public boolean layoutContains(float x, float y) {
        float left = getLayoutLocation((byte) 0);
        float top = getLayoutLocation((byte) 1);
        return x >= left && x <= left + getLayoutSpan((byte) 0) && y >= top && y <= top + getLayoutSpan((byte) 1);
    }

    @Override
    public boolean isInPaintArea(float x, float y, float width, float height) {
        float left = getLayoutLocation((byte) 0);
        float top = getLayoutLocation((byte) 1);
        return left < x + width && x < left + getLayoutSpan((byte) 0) && top < y + height
                && y < top + getLayoutSpan((byte) 1);
    }

    @Override
    public float getAlignment(int axis) {
        return 0.5F;
    }

    @Override
    public float getAdjustPosition() {
        return 0.0F;
    }

    @Override
    public short getDirection() {
        return direction;
    }

    @Override
    public void setDirection(short direction) {
        this.direction = direction;
    }

    /**
     * The view was moved up into its parent's top inset: it starts above the parent's top by no
     * more than that inset (SimpleTextCaret then lifts the caret by the inset as well).
     */
    public boolean isTopAdjusted() {
        LayoutView p = getParent();
        return p != null && getY() < 0.0F && -getY() <= p.getTopInset();
    }

    @Override
    public Border getBorder() {
        return border;
    }

    /** Width of the border on a side (0 top, 1 left, 2 bottom, 3 right); the insets hold it. */
    @Override
    public float getBorderSize(byte side) {
        switch (side) {
            case 0:
                return topInset;
            case 1:
                return leftInset;
            case 2:
                return bottomInset;
            default:
                return rightInset;
        }
    }

    @Override
    public Paint getShading() {
        return shading;
    }

    // ---- tree

    @Override
    public LayoutView getParent() {
        return parent;
    }

    @Override
    public void setParent(LayoutView p) {
        parent = p;
    }

    @Override
    public LayoutView getNextView() {
        return nextView;
    }

    @Override
    public void setNextView(LayoutView next) {
        nextView = next;
    }

    @Override
    public LayoutView getPreView() {
        return preView;
    }

    @Override
    public void setPreView(LayoutView pre) {
        preView = pre;
    }

    @Override
    public LayoutView getNextFrag() {
        return nextFrag;
    }

    public void setNextFrag(LayoutView frag) {
        nextFrag = frag;
    }

    /** True when the view continues the element of a previous fragment. */
    @Override
    public boolean isFrag() {
        LayoutView pre = getPreView();
        for (LayoutView p = parent; pre == null && p != null; p = p.getParent()) {
            pre = p.getPreView();
            if (pre != null) {
                while (pre.getLastChild() != null && pre.getLastChild().getElement() != null) {
                    pre = pre.getLastChild();
                    if (pre.getElement() == element) {
                        break;
                    }
                }
            }
        }
        return pre != null && pre.getNextFrag() == this;
    }

    @Override
    public LayoutView getChildView() {
        return childView;
    }

    /** Drops all children and makes the given view (and the views linked after it) the children. */
    @Override
    public void setChildView(LayoutView child) {
        childView = child;
        lastChild = null;
        childCount = 0;
        for (LayoutView v = child; v != null; v = v.getNextView()) {
            v.setParent(this);
            lastChild = v;
            childCount++;
        }
        if (child != null) {
            child.setPreView(null);
        }
    }

    @Override
    public LayoutView getLastChild() {
        return lastChild;
    }

    @Override
    public int getChildCount() {
        return childCount;
    }

    /** The child at index i, or null. */
    public LayoutView getChildViewAt(int i) {
        LayoutView v = childView;
        for (; v != null && i > 0; i--) {
            v = v.getNextView();
        }
        return v;
    }

    @Override
    public void appendChild(LayoutView view) {
        if (view == null) {
            return;
        }
        view.setParent(this);
        view.setNextView(null);
        view.setPreView(lastChild);
        if (lastChild != null) {
            lastChild.setNextView(view);
        } else {
            childView = view;
        }
        lastChild = view;
        childCount++;
    }

    /** Inserts child after pre; a null pre puts it first. */
    @Override
    public void insertChild(LayoutView child, LayoutView pre) {
        if (child == null) {
            return;
        }
        if (pre == null || pre == lastChild) {
            if (pre == null && childView != null) {
                child.setParent(this);
                child.setPreView(null);
                child.setNextView(childView);
                childView.setPreView(child);
                childView = child;
                childCount++;
            } else {
                appendChild(child);
            }
            return;
        }
        LayoutView next = pre.getNextView();
        child.setParent(this);
        child.setPreView(pre);
        child.setNextView(next);
        pre.setNextView(child);
        if (next != null) {
            next.setPreView(child);
        }
        childCount++;
    }

    /** Unlinks the child; unless keep is set the child is disposed too. */
    @Override
    public void deleteChild(LayoutView view, boolean keep) {
        if (view == null || view.getParent() != this) {
            return;
        }
        LayoutView pre = view.getPreView();
        LayoutView next = view.getNextView();
        if (pre != null) {
            pre.setNextView(next);
        } else {
            childView = next;
        }
        if (next != null) {
            next.setPreView(pre);
        } else {
            lastChild = pre;
        }
        view.setPreView(null);
        view.setNextView(null);
        view.setParent(null);
        childCount--;
        if (!keep) {
            view.dispose();
        }
    }

    /** The first ancestor (or this view) that is a layout root. */
    @Override
    public LayoutRoot getRoot() {
        LayoutView v = this;
        while (v != null && !(v instanceof LayoutRoot)) {
            v = v.getParent();
        }
        return (LayoutRoot) v;
    }

    /** The Android view showing the document: asked of the nearest ancestor that holds one. */
    @Override
    public View getContainer() {
        LayoutView p = getParent();
        return p != null ? p.getContainer() : null;
    }

    @Override
    public Document2 getDocument() {
        LayoutView p = getParent();
        return p != null ? p.getDocument() : null;
    }

    @Override
    public Element2 getElement() {
        return element;
    }

    @Override
    public void setElement(Element2 element) {
        this.element = element;
    }

    // ---- offsets

    @Override
    public long getElemStart(Document2 doc) {
        return element != null ? element.getStartOffset(doc) : getStartOffset(doc);
    }

    @Override
    public long getElemEnd(Document2 doc) {
        return element != null ? element.getEndOffset(doc) : getEndOffset(doc);
    }

    /** Start of the first child, else of the element. */
    @Override
    public long getStartOffset(Document2 doc) {
        if (childView != null) {
            return childView.getStartOffset(doc);
        }
        return element != null ? element.getStartOffset(doc) : 0L;
    }

    /** End of the last child, else of the element. */
    @Override
    public long getEndOffset(Document2 doc) {
        if (lastChild != null) {
            return lastChild.getEndOffset(doc);
        }
        return element != null ? element.getEndOffset(doc) : 0L;
    }

    /** Start offset of the parent view (0 without one); leaves keep their offsets from it. */
    public long getParentStart(Document2 doc) {
        return parent != null ? parent.getStartOffset(doc) : 0L;
    }

    /**
     * True when p lies in this view: inside it, or on its start (unless before is set) or its end
     * (when before is set).
     */
    @Override
    public boolean containPosition(long p, boolean before) {
        Document2 doc = getDocument();
        long start = getStartOffset(doc);
        long end = getEndOffset(doc);
        return (start < p && p < end) || (p == start && !before) || (p == end && before);
    }

    @Override
    public LayoutView getChildView(long p) {
        return getChildView(p, false);
    }

    /**
     * The child that holds p: a boundary goes to the child before it when paraMark (the bias
     * towards the preceding position) is set, else to the child after it; past the children the
     * last child answers.
     */
    @Override
    public LayoutView getChildView(long p, boolean paraMark) {
        Document2 doc = getDocument();
        LayoutView found = null;
        for (LayoutView v = childView; v != null; v = v.getNextView()) {
            long start = v.getStartOffset(doc);
            long end = v.getEndOffset(doc);
            if (start < p && p < end || p == start && !paraMark || p == end && paraMark) {
                return v;
            }
            if (found == null && (p == start || p == end)) {
                found = v;
            }
        }
        if (found == null && childView != null) {
            found = p < childView.getStartOffset(doc) ? childView : lastChild;
        }
        return found;
    }

    /** Rectangle of position p in the parent's coordinates, from the child that holds it. */
    @Override
    public FloatRectangle modelToView(long p, boolean ifEdit, FloatRectangle r) {
        LayoutView child = getChildView(p, ifEdit);
        if (child == null) {
            r = getViewBounds(r);
            r.width = 0.0F;
            return r;
        }
        r = child.modelToView(p, ifEdit, r);
        if (r != null) {
            r.x += originX;
            r.y += originY;
        }
        return r;
    }

    @Override
    public FloatRectangle modelToView(long p, FloatRectangle bounds, boolean ifEdit, FloatRectangle r) {
        return modelToView(p, ifEdit, r);
    }

    /**
     * Position at the point (parent's coordinates): the child whose span holds the point on the
     * cross axis answers; between children the nearest one does.
     */
    @Override
    public long viewToModel(float x, float y, boolean[] bias, boolean firstLine) {
        float lx = x - originX;
        float ly = y - originY;
        LayoutView best = null;
        float bestDistance = Float.MAX_VALUE;
        boolean vertical = isLaidAcross();
        for (LayoutView v = childView; v != null; v = v.getNextView()) {
            if (v.isHidden()) {
                continue;
            }
            float start = v.getLayoutLocation(vertical ? (byte) 0 : (byte) 1);
            float span = v.getLayoutSpan(vertical ? (byte) 0 : (byte) 1);
            float c = vertical ? lx : ly;
            float distance = c < start ? start - c : (c > start + span ? c - start - span : 0.0F);
            float mStart = v.getLayoutLocation(vertical ? (byte) 1 : (byte) 0);
            float mc = vertical ? ly : lx;
            boolean inMain = mc >= mStart && mc <= mStart + v.getLayoutSpan(vertical ? (byte) 1 : (byte) 0);
            if (distance < bestDistance || (distance == 0.0F && !firstLine && inMain)) {
                bestDistance = distance;
                best = v;
                if (distance == 0.0F && !firstLine) {
                    // keep looking only for a child that also holds the point on the main axis
                    if (inMain) {
                        break;
                    }
                }
            }
        }
        if (best == null) {
            if (bias != null && bias.length > 0) {
                bias[0] = false;
            }
            return getStartOffset(getDocument());
        }
        return best.viewToModel(lx, ly, bias, firstLine);
    }

    /** Whether the children sit side by side along x (vertical text, 2 and 3) rather than one under the other. */
    protected boolean isLaidAcross() {
        return direction == 2 || direction == 3;
    }

    /** Next caret position from the child that holds posOffset; -1 when none can be found. */
    @Override
    public long getNextVisualPosition(long posOffset, boolean chkNext, boolean[] bias, byte size, float eX,
            float rowX, boolean fill, boolean fix) {
        LayoutView child = getChildView(posOffset, bias != null && bias.length > 0 && bias[0]);
        if (child == null) {
            return -1L;
        }
        long pos = child.getNextVisualPosition(posOffset, chkNext, bias, size, eX - originX, rowX, fill, fix);
        if (pos < 0) {
            LayoutView sibling = chkNext ? child.getNextView() : child.getPreView();
            if (sibling != null) {
                Document2 doc = getDocument();
                pos = chkNext ? sibling.getStartOffset(doc) : sibling.getEndOffset(doc);
            }
        }
        return pos;
    }

    @Override
    public long getPosStepOffset(long p, boolean ifEdit, boolean isVer, boolean[] check, boolean bool) {
        LayoutView child = getChildView(p, ifEdit);
        return child != null ? child.getPosStepOffset(p, ifEdit, isVer, check, bool) : -1L;
    }

    @Override
    public long getPosStepCoord(long p, boolean ifEdit, boolean isVer, boolean[] check, boolean bool) {
        LayoutView child = getChildView(p, ifEdit);
        return child != null ? child.getPosStepCoord(p, ifEdit, isVer, check, bool) : -1L;
    }

    // ---- state

    @Override
    public boolean isInvalidate() {
        return invalidate;
    }

    @Override
    public void setInvalidate(boolean invalidate) {
        this.invalidate = invalidate;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public void setHidden(boolean isHidden) {
        hidden = isHidden;
    }

    @Override
    public boolean isInline() {
        return true;
    }

    @Override
    public int getType() {
        return -1;
    }

    /** Passes the change on to the children that it touches. */
    @Override
    public void changedUpdate(DocumentEvent e) {
        Document2 doc = getDocument();
        for (LayoutView v = childView; v != null; v = v.getNextView()) {
            if (doc == null || (v.getStartOffset(doc) <= e.getOffset() + e.getLength()
                    && e.getOffset() <= v.getEndOffset(doc))) {
                v.changedUpdate(e);
            }
        }
        invalidate = true;
    }

    /**
     * Lays the view out in the given space. The base view only places its children one after
     * another down the axis and takes their extent; views with their own rules override it.
     * Returns null: nothing is left over for a next fragment.
     */
    @Override
    public LayoutView dolayout(float availableWidth, float availableHeight, float maxSpan, float maxReach,
            LayoutSource source) {
        float y = 0.0F;
        float w = 0.0F;
        for (LayoutView v = childView; v != null; v = v.getNextView()) {
            v.dolayout(availableWidth, availableHeight - y, maxSpan, maxReach, source);
            v.setLocation(v.getLeftInset(), y + v.getTopInset());
            y += v.getLayoutSpan((byte) 1);
            w = Math.max(w, v.getLayoutSpan((byte) 0));
        }
        width = Math.max(w, childView == null ? width : 0.0F);
        height = y;
        invalidate = false;
        return null;
    }

    /** Paints the children at the view's origin (x, y: the parent's origin). */
    @Override
    public void paint(Canvas canvas, GraphicsContext gc, ScaleProvider scaleProvider, float x, float y, float espX) {
        if (hidden) {
            return;
        }
        for (LayoutView v = childView; v != null; v = v.getNextView()) {
            v.paint(canvas, gc, scaleProvider, x + originX, y + originY, espX);
        }
    }

    /** The view was disposed (dispose drops its element) and shows no part of the document any more. */
    public boolean isRemoved() {
        return element == null;
    }

    /** Drops the children and the links, keeping the view for reuse. */
    @Override
    public void dispose() {
        LayoutView v = childView;
        while (v != null) {
            LayoutView next = v.getNextView();
            v.dispose();
            v = next;
        }
        childView = null;
        lastChild = null;
        childCount = 0;
        parent = null;
        nextView = null;
        preView = null;
        nextFrag = null;
        element = null;
        border = null;
        shading = null;
        originX = originY = width = height = 0.0F;
        topInset = leftInset = bottomInset = rightInset = 0.0F;
        direction = 0;
        hidden = false;
        invalidate = false;
    }

    @Override
    public void close() {
        dispose();
    }
}
