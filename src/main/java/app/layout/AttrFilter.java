package app.layout;

import app.editor2.CheckerController;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import emo.simpletext.view.BaseView;
import layout.view.ErrorPainter;
import layout.view.FloatRectangle;
import layout.view.LayoutRoot;
import layout.view.LayoutSource;
import layout.view.LayoutView;

/**
 * Base of the page layout roots (the paged view and the multi-page view).
 * <p>
 * A root sits under the text view's container view, which gives it its document and Android
 * view. It keeps the laid-out size of all pages (layoutWidth, layoutHeight) that the container is
 * resized to, the number of pages laid out per layout step (the page mode) and the view state.
 * The members of {@link LayoutRoot} that the roots name otherwise are answered from those names
 * here (user data is the attachment, the shading is the background paint, the update event is
 * the last event, the default source is the secondary layout, the error painter is the checker).
 */
public abstract class AttrFilter extends BaseView implements LayoutRoot {

    /** Width and height taken by all laid-out pages. */
    protected float layoutWidth;
    protected float layoutHeight;
    /** Pages laid out per step, set from the document's page count; null until set. */
    protected Integer pageModeState;
    /** 0 created, 2 initialised. */
    protected int viewState;
    private float pageWidth;
    private float pageHeight;

    /** Sets the number of pages laid out per layout step. */
    public void setPageMode(int mode) {
        pageModeState = Integer.valueOf(mode);
    }

    /** Pages laid out per layout step (50 until set). */
    public int getPageMode() {
        return pageModeState != null ? pageModeState.intValue() : 50;
    }

    /** Disposes the given view and, when all is set, the views linked after it. */
    public void releaseViews(LayoutView first, boolean all) {
        LayoutView v = first;
        while (v != null) {
            LayoutView next = all ? v.getNextView() : null;
            v.setParent(null);
            v.dispose();
            v = next;
        }
    }

    public abstract void layoutTo(long bodyEnd, long footNoteEnd, long endNoteEnd);

    public abstract int getFillType();

    public abstract int getFillMode();

    public abstract com.android.java.awt.Paint getBackgroundPaint();

    public abstract com.android.java.awt.Image getFillImage();

    public abstract Object getAttachment();

    public abstract void runLayout();

    public abstract void ensureVisibleLayout(float x, float y);

    public abstract DocumentEvent getLastEvent();

    public abstract boolean isLayoutBehind(float x, float y);

    public abstract void documentChanged(Document2 doc);

    public abstract LayoutSource getSecondaryLayout();

    public abstract int getPageIndexOf(LayoutView view);

    public abstract CheckerController getChecker();

    @Override
    public Object getUserData() {
        return getAttachment();
    }

    @Override
    public com.android.java.awt.Paint getShading2() {
        return getBackgroundPaint();
    }

    @Override
    public DocumentEvent getUpdateEvent() {
        return getLastEvent();
    }

    @Override
    public LayoutSource getDefaultSource() {
        return getSecondaryLayout();
    }

    @Override
    public ErrorPainter getErrorPainter() {
        return getChecker();
    }

    @Override
    public void attachDocument(Document2 doc) {
        documentChanged(doc);
    }

    @Override
    public boolean containsPosition(float x, float y) {
        return layoutContains(x, y);
    }

    /** Marks the views overlapping [start, end] for layout again. */
    @Override
    public void invalidateRange(long start, long end, long mode) {
        Document2 doc = getDocument();
        for (LayoutView v = getChildView(); v != null; v = v.getNextView()) {
            if (doc == null || v.getStartOffset(doc) <= end && start <= v.getEndOffset(doc)) {
                v.setInvalidate(true);
            }
        }
    }

    @Override
    public int getLayoutVersion() {
        return viewState;
    }

    @Override
    public int getRevision() {
        return viewState;
    }

    @Override
    public com.android.java.awt.Image getPageSetup() {
        return null;
    }

    @Override
    public void setPageSize(float width, float height) {
        pageWidth = width;
        pageHeight = height;
    }

    @Override
    public void relayout() {
        invalidateRange(0L, Long.MAX_VALUE, 0L);
    }

    @Override
    public FloatRectangle getVisibleBounds() {
        return getViewBounds(new FloatRectangle());
    }
}
