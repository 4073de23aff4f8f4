package app.layout;

import android.view.View;

import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.ViewSpan;
import emo.wp.model.WPStyleManager;
import layout.view.LayoutView;

/**
 * Layout of the single-column roots ({@link LayoutContext}): the paragraph views are laid out
 * one under the other at the left position and wrap width that the subclass's
 * {@link LayoutHelper} members give (measureChild by outline level, adjustOffset from the
 * available width). The walk over the views is the root's {@link LayoutContext#state}.
 */
public abstract class LayoutBase implements LayoutHelper {

    /** The root laid out. */
    protected LayoutContext context;
    /** The view to lay out next. */
    protected LayoutView cursor;
    protected Document2 document;
    protected WPStyleManager styleManager;
    /** Document-wide view attributes. */
    protected DocAttrs docAttrs = new DocAttrs();
    /** Page (section) attributes of the view laid out. */
    protected LayoutState pageState = new LayoutState();
    /** Paragraph attributes of the view laid out. */
    protected ViewSpan paraView = new ViewSpan();
    /** Paragraph indexes of the root's views. */
    protected LayoutContext.ViewIndex colorUtil;
    /** Layout mode bits handed to the paragraph layout. */
    protected int renderFlags;
    /** Top of the next view. */
    protected float prevY;
    /** Left edge of the views. */
    protected float startX;
    /** Outline level carried from the previous paragraph. */
    protected int paraLevel;
    /** End of the body text. */
    protected long areaEndOffset;
    /** Views laid out (the walk's index at the end of a pass). */
    protected int pageIndex;
    /** Index of the last view laid out. */
    public int lastEntry;
    protected int zoom = 100;
    protected final Object lock = new Object();

    /**
     * Binds the layout to the root given as toView (from the paragraph at first) and returns
     * null: the views are laid out by {@link #refreshLayout}.
     */
    public LayoutView layoutFragment(float x, float y, float width, float height, long first, long last,
            LayoutView toView) {
        synchronized (lock) {
            if (!(toView instanceof LayoutContext)) {
                return null;
            }
            context = (LayoutContext) toView;
            // The runs read the root's kind: the outline (14) shows text in the style's font
            // (TextRunView2/3, CharView), the normal (16) and reading (68) views their own fonts.
            docAttrs.viewInfo.viewType = context.viewType;
            docAttrs.viewInfo.normalView = context.viewType != 14 && context.viewType != 27;
            colorUtil = context.colorUtil;
            document = context.getDocument();
            if (document == null) {
                return null;
            }
            areaEndOffset = document.getAreaEndOffset(0L);
            styleManager = (WPStyleManager) document.getAttributeStyleManager();
            int index = colorUtil.paragraphIndexAt(first, document);
            context.state.setParagraphIndex(index == Integer.MAX_VALUE ? 0 : index);
            context.state.setAnchorIndex(index == Integer.MAX_VALUE ? 0 : index);
            prevY = 0.0F;
            paraLevel = 0;
            cursor = context.state.firstView();
            return null;
        }
    }

    /** Lays the views out again: from the top when the walk was reset, else from the cursor. */
    public void refreshLayout() {
        synchronized (lock) {
            if (context == null) {
                return;
            }
            if (context.state.dirty) {
                prevY = 0.0F;
                pageIndex = 0;
                paraLevel = 0;
                context.state.setParagraphIndex(0);
                context.state.dirty = false;
                cursor = context.state.firstView();
            }
            relayout();
        }
    }

    /** Lays out the views left, to the end of the document. */
    public void relayout() {
        if (document == null) {
            return;
        }
        layoutPages(document.getLength(0L), Integer.MAX_VALUE);
    }

    /** Builds the root's views again and restarts the layout. */
    public void rebuild() {
        if (context == null) {
            return;
        }
        context.rebuildViews();
        context.resetLayout();
        cursor = null;
        prevY = 0.0F;
        pageIndex = 0;
    }

    /**
     * Lays out views from the cursor one under the other until a view ends past endOffset or
     * limit views are done.
     */
    protected void layoutPages(long endOffset, int limit) {
        if (context == null || cursor == null) {
            finishLayout(false);
            return;
        }
        synchronized (context) {
            document = cursor.getDocument();
            areaEndOffset = document.getAreaEndOffset(0L);
            styleManager = (WPStyleManager) document.getAttributeStyleManager();
            float available = availableWidth();
            int done = 0;
            boolean reachedLimit = false;
            long laidTo = 0L;
            while (cursor != null && laidTo <= endOffset) {
                if (done >= limit) {
                    reachedLimit = true;
                    break;
                }
                Element2 element = cursor.getElement();
                Element2 section = document.getSection(cursor.getStartOffset(document));
                if (section != null) {
                    styleManager.fillPageAttrForView(section.getAttributes(), pageState);
                }
                cursor.setHidden(false);
                int level = element != null ? styleManager.getParaLevel(element.getAttributes()) : 0;
                float x = measureChild(cursor, level);
                float width = Math.max(1.0F, adjustOffset(available) - x);
                attachView(cursor);
                try {
                    ParagraphLayout.layoutParagraph(document, docAttrs, pageState, paraView, (Paintable) cursor,
                            null, null, x, prevY, width, Float.MAX_VALUE, areaEndOffset, true, getLayoutMode());
                } catch (RuntimeException e) {
                    // a paragraph that cannot be laid out keeps its old lines
                }
                cursor.setInvalidate(false);
                prevY += cursor.getLayoutSpan((byte) 1);
                laidTo = cursor.getEndOffset(document);
                done++;
                cursor = context.state.nextPart();
                if (cursor != null) {
                    ((Paintable) cursor).setOffset(0);
                }
                cursor = context.state.firstView();
            }
            int index = context.state.getIndex();
            pageIndex = cursor == null ? index + 1 : index;
            finishLayout(reachedLimit);
        }
    }

    /** Width the container gives the text, in layout units. */
    private float availableWidth() {
        View c = context.getContainer();
        if (c instanceof SimpleTextView) {
            SimpleTextView v = (SimpleTextView) c;
            float z = v.getZoom() > 0 ? v.getZoom() : 1.0F;
            int w = v.getVisibleRect().width;
            return (w != 0 ? w : 984) / z;
        }
        return 984.0F;
    }

    /**
     * Ends a layout pass: the last view laid out, whether the walk reached the end (reachedLimit:
     * it stopped at its view limit), and the root sized to its views.
     */
    protected void finishLayout(boolean reachedLimit) {
        if (context == null) {
            return;
        }
        int size = context.children.getSize();
        lastEntry = Math.min(Math.max(pageIndex - 1, 0), size - 1);
        LayoutView last = lastEntry >= 0 ? context.children.getViewAt(lastEntry) : null;
        long end = last != null && document != null ? last.getEndOffset(document) : 0L;
        context.state.finish(cursor == null && !reachedLimit, end);
        context.layoutPending = reachedLimit || cursor != null;
        context.reset();
        context.repaintRect(null);
    }
}
