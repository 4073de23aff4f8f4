/*
 * Word-processor caret built on SimpleTextCaret. updateSelection, moveCaret, moveToOffset,
 * applySelection and setSelection move the dot and mark and rebuild the highlighter, field and
 * track highlights. updateCaretBounds turns the dot into caretX, caretY, caretWidth and
 * caretLength from the layout's caret rect and the font at the dot, clipped to visibleRect.
 * drawCaret paints from those fields, so it shows whatever the last update computed and paints
 * nothing while layoutValid is false. showCaretAt scrolls the host or a text object's root view to
 * bring the caret into view, and defers through CaretLayoutListener while the dot is not laid out.
 */
package emo.wp.control;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

import app.editor.EditorController;
import emo.graphics.objects.SolidObject;
import app.layout.table.view.TableCellView;
import app.layout.table.view.TableView;
import app.editor2.TextObjectEditor;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.FloatRectangle;
import layout.view.LayoutView;
import app.solid.SolidLinkUtils;
import app.solid.ViewZoomSetting;
import app.layout.BorderUtil;
import app.layout.PageLayoutView;
import app.layout.PageView2;
import app.layout.SimpleRootView;
import app.layout.SelectionHelper;

import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;
import com.android.java.awt.Insets;
import com.android.java.awt.Rectangle;
import com.cydetia.swing.SwingUtilities;
import com.syrotro.talraVel.WPTalraVelHelper;

import emo.commonkit.ShapeHelper;
import emo.commonkit.Units;
import emo.commonkit.font.FontCache;
import emo.commonkit.i18n.BidiUtils;
import emo.commonpg.PGTextUtils;
import emo.interfacekit.table.CellUtil;
import emo.interfacekit.table.FTDelegate;
import emo.interfacekit.table.TableSpanUtil;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.pg.view.SlideEditView;
import emo.simpletext.control.CaretRangeHandler;
import emo.simpletext.control.WordLayout;
import emo.simpletext.control.SimpleTextCaret;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutEvent;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.formField.FormFieldUtility;
import emo.wp.funcs.textFrame.TextFrameUtil;
import emo.wp.funcs.track.TrackHandler;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

/**
 * WP专用光标绘制
 */
public class WPCaretHandler extends SimpleTextCaret {

    /**
     * Zero means no page is chosen, and getDisplayOffset then falls back to the dot. No code in
     * this class assigns it.
     */
    private int pageNumber; // 根据设定的页码能获取此页的起始字符串偏移位置。

    /**
     * drawCaret paints nothing while this is false. Every updateCaretBounds sets it back to true
     * before checking again.
     */
    private boolean layoutValid = true;     //上次updateCaret是否正常
    /** Selection handles shown with the caret (nothing sets it: handles stay off). */
    private boolean showHandle;
    /** Start and end of the free-table selection the caret holds (kept and put back by text-focus undo). */
    private long[] ftRange;

    public long[] getFtRange() {
        return ftRange;
    }

    public void setFtRange(long[] ftRange) {
        this.ftRange = ftRange;
    }
    /** The first scroll after a caret update (nothing sets it). */
    private boolean firstScroll;

    /**
     * The offset from the previous updateSelection in app type 1, or -1 before the first one. The
     * -1 start keeps that first call from refreshing the input attributes.
     */
    private long lastCaretOffset = -1;


    /**
     * Reused as the output of the table and media clip computations. It can be replaced by their
     * result, including null; updateCaretBounds recreates it when needed.
     */
    private FloatRectangle cachedRect;
    /**
     * Scratch rectangle handed to SelectionOps.checkCaretRect in updateCaretBounds. dispose sets
     * it to null.
     */
    private Rectangle visibleRect2;

    /**
     * The last caret box given to updateLayoutRect, exposed by getLayoutRect. A change in its
     * bottom edge makes an enclosing SlideEditView relayout its editor.
     */
    private Rect layoutRect;
    /** Metrics of the character at the caret, filled by the word info's getFont ([1]: the most caret length). */
    private final float[] charMetrics = new float[3];
    /**
     * Separate output for the second font lookup (the character with forward bias), so the
     * charMetrics values from the first lookup stay usable in the same computation.
     */
    private final float[] charMetrics2 = new float[3];
    /** The anchor point in unzoomed coordinates, handed to the caret rect lookups. */
    private final FloatRectangle tempPoint = new FloatRectangle();
    /** The selection is being extended by scrolling. */
    private boolean scrollSelect;
    /** The caret is kept hidden (not drawn). */
    private boolean caretHidden;
    /** The line height at the caret, from the font metrics. */
    private int lineHeight;
    /** Whether the caret was visible when the view lost the focus. */
    private boolean lastSelectionOffset;

    /**
     * Allocates the scratch rectangles that the caret bound and clip computations reuse.
     */
    public WPCaretHandler(SimpleTextView view) {
        super(view);
        new DocAttrs();

        cachedRect = new FloatRectangle();
        visibleRect2 = new Rectangle();
        layoutRect = new Rect();
        if (showHandle) {
            setVisibleFlag(true);
        }
    }

    /** The view of this caret, for its layout listener (CaretLayoutListener). */
    SimpleTextView getHost() {
        return host;
    }

    /**
     * Stores the new caret box. Only a change in the bottom edge walks up the view hierarchy for a
     * SlideEditView and asks it to relayout the editor. A caret whose bottom stays the same
     * therefore causes no relayout, and without such an ancestor only the rectangle changes.
     */
    private void updateLayoutRect(int left, int top, int right, int bottom) {
        int oldBottom = layoutRect.bottom;
        layoutRect.set(left, top, right, bottom);
        if (bottom != oldBottom) {
            ViewParent parent = host;
            SlideEditView slideView = null;
            // The host itself is not tested. The search starts at its parent and stops at the
            // first SlideEditView or at the top of the hierarchy, where getParent returns null.
            while (parent != null) {
                parent = parent.getParent();
                if (parent instanceof SlideEditView) {
                    slideView = (SlideEditView) parent;
                    break;
                }
            }
            if (slideView != null) {
                slideView.relayoutEditor();
            }
        }
    }

    /**
     * True only when both offsets fall in the two area types tested here, in any combination.
     * updateSelection uses it to ignore such moves while dragging.
     */
    public static boolean isBoundaryPair(long dotoffset, long markOffset) {

        if ((ElementFactory.getAreaType(dotoffset) == 1152921504606846976L
                        || ElementFactory.getAreaType(dotoffset) == 2305843009213693952L)
                && (ElementFactory.getAreaType(markOffset) == 1152921504606846976L
                || ElementFactory.getAreaType(markOffset) == 2305843009213693952L)) {
            return true;
        }
        return false;
    }

    /**
     * Maps an offset to its caret rectangle in unzoomed coordinates. The anchor is divided by the
     * zoom first: anchor x 300 at zoom 1.5 gives 200. A null or zero-sized first result is retried
     * with the opposite bias. A nonempty cell caret rectangle then replaces the position and
     * extent on one axis, rounded to the nearest integer: y and height when
     * SelectionOps.isVertical holds at the dot, x and width otherwise. The pooled rect2 is
     * disposed after use.
     */
    @Override
    public FloatRectangle getSelectedView(long offset, boolean isBack, FloatRectangle r) {
        float zoom = host.getZoom();
        tempPoint.x = (int) (anchorPoint.x / zoom);
        tempPoint.y = (int) (anchorPoint.y / zoom);
        FloatRectangle rect = host.getUI().getView().modelToView(offset, tempPoint, isBack, r);
        // A zero-by-zero rectangle counts as no result. The retry passes the first result back in
        // as the output object.
        if ((rect == null) || ((rect.width == 0) && (rect.height == 0))) {
            isBack = !isBack;
            rect = host.getUI().getView().modelToView(offset, tempPoint, isBack, rect);
        }
        if ((rect != null) && !((rect.width == 0) && (rect.height == 0))) {
            FloatRectangle rect2 = FloatRectangle.getInstance();
            rect2 = BorderUtil.getCellCaretRect(host, offset, tempPoint.x, tempPoint.y, isBack, 1.0F, rect2);
            if ((rect2 != null) && rect2.width != 0 && rect2.height != 0) {
                if (SelectionOps.isVertical(host, dotOffset)) {
                    rect.y = (int) (rect2.getY() + 0.5);
                    rect.height = (int) (rect2.getHeight() + 0.5);
                } else {
                    rect.x = (int) (rect2.getX() + 0.5);
                    rect.width = (int) (rect2.getWidth() + 0.5);
                }
            }
            if (rect2 != null) {
                rect2.dispose();
            }
        }
        return rect;
    }

    /**
     * Moves the caret to l and drops any range or highlight. It is skipped for a negative l, for a
     * boundary-pair move while dragging, and for one area type unless the host is component type
     * 11 or has a text object. After deciding whether multi-select mode survives, it adjusts the
     * offset, places the mark, re-adds field and track highlights at the dot, refreshes input
     * attributes and, when isScroll is set, scrolls to the caret.
     */
    @Override
    public void updateSelection(long l, boolean isMultiSelect, boolean isMark, boolean isScroll, boolean delayMove) {
        // The pair test compares the previous dot with the new offset. It runs before the
        // negative-offset check.
        if (isBoundaryPair(prevDotOffset, l) && MainApp.getInstance().isDragging()) {
            return;
        }
        if (l < 0) {
            return;
        }
        // Handler 22 is cast to TrackHandler. An active track-find area is reset before any caret
        // move.
        TrackHandler th = (TrackHandler) host.getDocument().getHandler(22);
        if (th.getTrackerFind().getArea() != null) {
            th.getTrackerFind().reset();
        }
        if (host.isAltSelectMode()) {
            host.setAltSelectMode(false);
        }
        // A count other than -1 is treated as a visible highlight. It is cleared, highlight
        // painting is re-enabled and the caret made visible before the move.
        if (host.getHighlighter().getCount() != -1) {
            host.getCaret().setVisible(true);
            host.getHighlighter().setPaintEnabled(true);
            host.getHighlighter().clearAll();
            host.getHighlighter().updateRanges(
                    false,
                    null, -1);
            host.invalidate();
        }
        host.getHighlighter().setWordSelect(false);
        Document2 doc = host.getDocument();
        // Offsets in this area type are ignored unless the host is component type 11 or edits a
        // text object.
        if (ElementFactory.getAreaType(l) == 5764607523034234880L && host.getComponentType() != 11
                && host.getTextObject() == null) {
            return;
        }
        long startOffset = doc.getAreaStartOffset(l);
        setMarked(isMark);
        // Multi-select mode survives only while marking or displaying together, and only between
        // compatible areas. Compatible means the same area type (for type 5 also the same solid
        // object type), or either side in area type 1 or 2. Without marking the highlight is
        // cleared; an incompatible area resets the caret.
        if (!isMark && !host.isDisplayTogether()) {
            host.setMultiSelectMode(false);
            reset();
        } else {
            // dotOffset still holds the previous caret position here, so the two indices compare
            // the old area with the new one.
            int cType = ElementFactory.getAreaIndex(l);
            int lastType = ElementFactory.getAreaIndex(dotOffset);
            if (cType == lastType) {
                if (cType == 5) {
                    SolidObject so1 = (SolidObject) SolidLinkUtils.findSolidAt(doc,
                            l);
                    SolidObject so2 = (SolidObject) SolidLinkUtils.findSolidAt(doc,
                            dotOffset);
                    if (so1 != null && so2 != null && so1.getObjectType() != so2.getObjectType()) {
                        host.setMultiSelectMode(false);
                        resetCaret();
                    }
                }
            } else if (cType != 1 && lastType != 2 && cType != 2 && lastType != 1) {
                host.setMultiSelectMode(false);
                resetCaret();
            }
        }
        // 置空选择列表
        selectionArray = null;
        // Field highlights are cleared when nothing is marked or the previous selection was empty.
        if ((dotOffset == markOffset) || !isMark) {
            host.getFieldHighlighter().clearAll();
        }
        setForceRedraw(true);
        // Tells the next moveToOffset or applySelection to decide the multi-select mode afresh. It
        // also stops applySelection from removing the old ranges first.
        pendingUpdate = true;
        // An l inside its area becomes the start offset. One at or past its comment area end is
        // pulled back to one before that end: with CommentEditor.getAreaEnd 100 and l 100,
        // startOffset becomes 99. An l at its area start stays there.
        if (l > startOffset) {
            startOffset = l;
            if (l > 0 && l >= CommentEditor.getAreaEnd(doc, l)) {
                startOffset = CommentEditor.getAreaEnd(doc, startOffset) - 1;
            }
        }
        setMultiSelect(isMultiSelect);
        long s = startOffset;
        // If the adjustment moves the offset, multi-select goes off both on the caret and in the
        // local flag. That local flag is the one selectLinkAtOffset receives below.
        if (!EditorUtil.isAdjustDisabled()) {
            s = EditorUtil.adjustOffset(host, startOffset, true);
            if (s != startOffset) {
                setMultiSelect(false);
                isMultiSelect = false;
            }
        }

        boolean selLink = false;
        // Only while a solid object's text is being edited. selLink keeps what selectLinkAtOffset
        // returns, and a true value also triggers the input attribute refresh below.
        if (host.getMediator().getView().isEditing() && host.getTextObject() != null) {
            SolidObject solidObject = (SolidObject) host.getTextObject().getSolidObject();
            selLink = SolidLinkUtil.selectLinkAtOffset(host, solidObject, dotOffset, s, isMultiSelect);
        }

        // With delayMove the mark is not moved to s.
        if (!delayMove) {
            setMarkOffset(s);
        }
        removeAt(s);
        // Field and track highlights are re-added as empty ranges at the new dot, for word-type
        // documents only.
        if (FUtilities.hasField(host.getDocument())
                && TextControl.isWordType(doc.getContentType())) {
            FieldHandler h = (FieldHandler) doc.getHandler(4);
            h.addHighlight(dotOffset, dotOffset, host.getFieldHighlighter());
        }
        if (TextControl.isWordType(doc.getContentType())) {
            th.addHighlight(dotOffset, dotOffset, host, marked);
        }
        PGTextUtils.selectTextRange(host, s, s);
        // App type 1 refreshes the input attributes only when the offset differs from the one
        // recorded last time. Other app types refresh on every call with caret magic or a link.
        if (MainApp.getInstance().getAppType() == 1) {
            if (lastCaretOffset >= 0 && lastCaretOffset != s
                    && (isCaretMagicEnabled() || selLink)) {
                host.getInputAttrManager().refresh();
            }
            lastCaretOffset = s;
        } else if (isCaretMagicEnabled() || selLink) {
            host.getInputAttrManager().refresh();
        }

        if (!isReadOnly()) {
            host.postInvalidate();
        }
        if (isCaretMagicEnabled()) {
            host.setNeedCaretMagic(true);
            resetCaret();
        }
        clearCaret();

        // No scroll happens while dragging or while WPTalraVelHelper.isInTalraVelMode is set. For
        // word-type hosts a WpTouchMouseManager's running scroll is stopped before refreshCaret
        // scrolls to the caret.
        if (isScroll && !MainApp.getInstance().isDragging() && !WPTalraVelHelper.isInTalraVelMode) {
            if (TextControl.isWordType(host.getComponentType())) {
                if (host.getMouseManager() instanceof WpTouchMouseManager) {
                    ((WpTouchMouseManager) host.getMouseManager()).stopScroll();
                }
            }
            refreshCaret();
        }

        EditorController mediator = host.getMediator();
        // isSolidSelected is false while editing, or when getSelectedObjects(2) is null. Only then
        // is the table selection updated, with all three offsets at the new dot.
        boolean isSolidSelected = mediator.getView().isEditing() || mediator.getSelectedObjects(2) == null ? false : true;
        long[] offsets = new long[3];
        offsets[0] = dotOffset;
        offsets[1] = dotOffset;
        offsets[2] = dotOffset;
        if (!isSolidSelected) {
            CellUtil.updateTableSelection(host, offsets);
        }
    }

    /**
     * Sets the multi-select flag to whether offset lies inside its leaf view rather than at its
     * start. Without a leaf view the flag is cleared. Dot and mark are left alone.
     */
    @Override
    public void selectOffset(long offset) {
        Document2 doc = host.getDocument();
        LayoutView lv = BorderUtil.getLeafView(host, offset, false);
        if(lv != null && offset != lv.getStartOffset(doc)){
            setMultiSelect(true);
        }else{
            setMultiSelect(false);
        }
    }

    /**
     * In the formula editor, an offset right after a space or an ideographic space (U+3000) looks
     * up its leaf view with backward bias, so the view before the space is used. The offset > 0
     * test keeps getChar(offset - 1) in range.
     */
    @Override
    public void moveCaret(long offset) {
        Document2 doc = host.getDocument();
        LayoutView lv;
        if (host.isFormulaEditor()  && doc != null && offset > 0) {
            char c = doc.getChar(offset - 1);
            if (c ==' ' || c == '\u3000') {
                lv = this.getWordLayoutView(host, offset, true);
            } else {
                lv = this.getWordLayoutView(host, offset, false);
            }
        } else {
            lv = this.getWordLayoutView(host, offset, false);
        }
        // The not-at-line-start result is passed on as the multi-select flag. Marking is off (the
        // highlight goes) and the caret is scrolled to, as the base caret's moveCaret does.
        boolean back = lv != null ? !SelectionOps.isLineStart(lv, doc,offset): false;
        updateSelection(offset,back,false,true, false);

    }

    /**
     * Returns the caret clip rectangle of the table cell holding offset, or null when no table,
     * row or cell is found there. With sx set, p is scaled by the zoom only for the table lookup,
     * and the result is scaled by the zoom about the position of a first child view of type 16 or
     * 14. Example: child x 10, cell x 30, zoom 2 gives (30 - 10) * 2 + 10 = 50. rect is zeroed and
     * reused when given, but the returned object may be another one from getViewInComponent or
     * wrapLayout.
     */
    protected FloatRectangle computeTableCaretRect(SimpleTextView host, FloatRectangle rect, boolean sx,
            com.android.java.awt.geom.Point2D.Float p, long offset) {
        float temz = 0.0f;
        float xx = p.x;
        float yy = p.y;
        // p is scaled in place for the lookup, so its values are saved in xx and yy first and put
        // back right after.
        if (sx) {
            temz = host.getZoom();
            p.x *= temz;
            p.y *= temz;
        }
        float rowx = 0;
        float rowy = 0;
        LayoutView editorView = host.getUI().getView();
        if (editorView != null) {
            LayoutView rowView = editorView.getChildView();
            if (rowView != null) {
                int rowType = rowView.getType();

                if (rowType == 16 || rowType == 14) {
                    rowx = rowView.getX();
                    rowy = rowView.getY();
                }
            }
        }
        TableView tableView = CellUtil.getTableView(host, offset, false, p);
        p.x = xx;
        p.y = yy;
        if (tableView != null) {
            TableView rowView = (TableView) CellUtil.getRowView(tableView, offset, false);
            if (rowView != null) {
                TableCellView cell = TableSpanUtil.getCellView(rowView, offset, false);
                if (cell != null) {
                    if (rect == null) {
                        rect = new FloatRectangle();
                    } else {
                        rect.setBounds(0, 0, 0, 0);
                    }

                    // For these two area types the cell position is also mapped through the page
                    // view under the point, when one is found.
                    long hat = ElementFactory.getAreaType(offset);
                    if (hat == 1152921504606846976L
                            || hat == 2305843009213693952L) {
                        rect = BorderUtil.getViewInComponent(cell, rect);
                        PageView2 p2 = BorderUtil
                                .getPageViewAt(host, p.x,
                                        p.y);
                        if (p2 != null) {
                            rect = BorderUtil.getViewInComponent(p2, rect);
                        }
                    } else {
                        rect = BorderUtil.getViewInComponent(cell, rect);
                    }
                    // The cell position taken before wrapLayout is added to wrapLayout's result.
                    // The zoom passed in is 1 unless sx is set.
                    float x = rect.x;
                    float y = rect.y;
                    float s = sx ? host.getZoom() : 1.0F;
                    rect = cell.wrapLayout(rect, s);
                    rect.setBounds(x + rect.x, y
                            + rect.y, rect.width,
                            rect.height);
                    rect.x -= rowx;
                    rect.y -= rowy;
                    if (sx) {
                        rect.x *= temz;
                        rect.y *= temz;
                        rect.width *=temz;
                        rect.height *=temz;
                    }
                    rect.x += rowx;
                    rect.y += rowy;
                    return rect;
                }
            }
        }
        return null;
    }

    /**
     * Decides whether a caret may be painted now. Read mode, a suspended or blocked caret, and a
     * disabled, non-editable or hidden host all refuse. Otherwise a caret needs no selection
     * array, a highlight count of -1 and a focus offset that is not hidden. While dragging, a
     * selection or highlight does not block it. Every refusal except read mode and a blocked caret
     * also turns smooth painting off.
     */
    @Override
    protected boolean canDrawCaret() {
        if (host.isReadMode()) {
            return false;
        }
        if (isSuspend()) {
            setSmooth(false);
            return false;
        }
        if (SelectionOps.isCaretBlocked(host)) {
            return false;
        }
        if (host.isEnabled() && host.isEditable() && host.isVisible()) {
            if (this.getSelectionArray() == null && host.getHighlighter().getCount() == -1) {
                if (BorderUtil.isHiddenOffset(host,
                        getFocusOffset())) {
                    setSmooth(false);
                    return false;
                }
                return true;
            } else if (MainApp.getInstance().isDragging()) {
                return true;
            }
            setSmooth(false);
            return false;
        } else {
            setSmooth(false);
            return false;
        }
    }

    // 获取光标显示位置的偏移量
    public long getDisplayOffset() {
        if (!TextControl.isWordType(host.getComponentType())) {
            return dotOffset;
        }
        // With a page number set, a word-type host reports that page's start position from the
        // document's getPM2 instead of the dot.
        if (pageNumber == 0) {
            return dotOffset;
        }
        return ((WPDocument)host.getDocument()).getPM2().getPosition(pageNumber);
    }

    /**
     * Acts when the selection spans exactly one offset at a shape anchor, in component type 0
     * outside word mode. The shape at the lower end is then selected through the mediator
     * (deSelectAll with that shape, selected, repainted, synchronized). An already selected shape
     * is left as it is.
     */
    @Override
    protected void onSelectionChanged() {
        if (Math.abs(markOffset - dotOffset) == 1 && SelectionOps.isShapeAnchor(host)
                && host.getComponentType() == 0 && !isWordMode()) {
            SolidObject shape = (SolidObject) WPShapeUtil.getShapeByOffset(host.getDocument(), Math.min(
                    markOffset,
                    dotOffset));
            if (!shape.isSelected()) {
                host.getMediator().deSelectAll(shape);
                shape.setSelected(host.getMediator().getView(), true);
                host.repaint2();
                host.getMediator().synchronizeState(shape);
            }
        }
    }

    public Rect getLayoutRect() {
        return layoutRect;
    }

	/**
	 * Tells caret listeners about the move through a CaretRangeHandler, created on first use, then
	 * updates the free-table delegate and text frames from the previous and new dot. For non-word
	 * hosts the free-table caret goes one before the dot when a range exists and the bias is
	 * backward: dot 10, mark 4 and isBack true give 9.
	 */
	@Override
	public void clearCaret() {
		if (caretUpdater == null) {
			caretUpdater = new CaretRangeHandler(host);
		}

		host.fireCaretUpdate(caretUpdater);

		if (!TextControl.isWordType(host.getComponentType())) {
			FTDelegate.updateCaret(host, dotOffset == markOffset || !isBack ? dotOffset : dotOffset - 1);
		}

		if (host instanceof EWord) {
			host.invalidate();
		}
		FTDelegate.fireViewUpdate(host, prevDotOffset, dotOffset, false);
		TextFrameUtil.updateTextFrame(host, prevDotOffset, dotOffset);
	}

	@Override
	public LayoutView getWordLayoutView(SimpleTextView host, long offset, boolean backward) {
		return BorderUtil.getLeafView(host, offset, backward);
	}

	/**
	 * For word-type hosts, returns bit flags for where the caret lies relative to the visible
	 * rect, or -1 for other hosts or an all-zero caret rect. The unzoomed rect is scaled by the
	 * current view zoom. At or left of the left edge gives 2, at or past the right edge 8. A
	 * bottom at or past the visible bottom adds 1, a top above the visible top adds 4, and a caret
	 * inside gives 0. Example: visible y 0 to 500, caret y 480 height 30 gives 1. The zoomed x and
	 * y are also stored in caretBounds.
	 */
	@Override
	protected int getLineIndex(long offset, boolean back) {
		if (TextControl.isWordType(host.getComponentType())) {
			int result = 0;
			float zoom = TextControl.getZoomManager().getCurrentViweZoom(host);
			FloatRectangle rr = FloatRectangle.getInstance();
			FloatRectangle r = getSelectedView(offset, back, rr);
			if ((r != null)  && !((r.width == 0) && (r.height == 0)&& (r.x == 0)&& (r.y == 0))) {
				int x = (int) r.getX();
				int y = (int) r.getY();
				int h = (int) r.height;
				if (visibleRect == null) {
					visibleRect = new Rectangle();
				}
				host.computeVisibleRect(visibleRect);
				x = (int) (x * zoom);
				y = (int) (y * zoom);
				h = (int) (h * zoom);
				caretBounds.x = x;
				caretBounds.y = y;
				if (x <= visibleRect.x) {
					result = 2;
				} else if (visibleRect.x + visibleRect.width <= x) {
					result = 8;
				}
				if (visibleRect.y + visibleRect.height <= y + h) {
					result |= 1;
				} else if (visibleRect.y > y) {
					result |= 4;
				}
				if (r != null) {
					r.dispose();
				}
				return result;
			}
			else{
				rr.dispose();
			}
		}
		return -1;
	}

	/**
	 * Brings the caret at offset into view. When the dot is not laid out yet, or the caret or
	 * visible rect comes back empty, the request is kept in pendingDot and pendingBack. Component
	 * types 15, 17, 12 and 7 and auto-scroll hosts scroll their root view by the overflow and
	 * return. Offsets in a text object scroll that object's root view. Otherwise, when scrollView
	 * is set, caretBounds is set with a margin around the caret and the host scrolls to it.
	 */
	public void showCaretAt(long offset, boolean back, boolean scrollView) {
		if (host.isPauseEvent()) {
			return;
		}
		// 布局未就绪时，等待布局完成后再显示光标
		if (!host.isLegalDot(offset, back)) {
			pendingDot = offset;
			pendingBack = back;
			// The scroll flag goes into the listener, so the retried call scrolls the same way.
			BorderUtil.addLayoutListener(host, new CaretLayoutListener(this, offset, back, scrollView));
			return;
		}
		FloatRectangle rr = FloatRectangle.getInstance();
		FloatRectangle r = getSelectedView(offset, back, rr);
		if (r == null || (r.width == 0 && r.height == 0)) {
			pendingDot = offset;
			pendingBack = back;
			rr.dispose();
			return;
		}
		int x = (int) r.getX();
		int y = (int) r.getY();
		// Width is at least 2: a 0.5-wide rect gives 2, a 3.7-wide one gives 3.
		int w = (int) (r.width > 2 ? r.width :2F);
		int h = (int) r.height;
		// A usable rect clears the pending request, but a current layout event of type 1 keeps it
		// pending.
		pendingDot = -1;
		pendingBack = false;
		LayoutEvent currentEvent = host.getCurrentLayoutEvent();
		if (currentEvent != null && currentEvent.getEventType() == 1) {
			pendingDot = offset;
			pendingBack = back;
		}
		float z = host.getZoom();
		// The anchor is turned into unzoomed coordinates as in getSelectedView and handed to
		// getVisibleRect through scratchPoint.
		tempPoint.x = anchorPoint.x / z;
		tempPoint.y = anchorPoint.y / z;
		scratchPoint.x = tempPoint.x;
		scratchPoint.y = tempPoint.y;
		visibleRect = getVisibleRect(host, visibleRect, offset, false, scratchPoint);
		// An empty or all-zero visible rect leaves the request pending. An embedded component that
		// already has a parent goes on anyway.
		if ((visibleRect == null || (visibleRect.width == 0 && visibleRect.height == 0 && visibleRect.x == 0 && visibleRect.y == 0))
				&& !(TextControl.isEmbeddedComponent(host.getComponentType()) && host.getParent() != null)) {
			r.dispose();
			pendingDot = offset;
			pendingBack = back;
			return;
		}
		LayoutView lv = host.getUI().getView().getChild();
		// Only the low four bits count. Values other than 0 and 4 take the first branch of each
		// direction test below.
		int type = TextControl.getTextDirection(host).intValue() & 0xf;
		int hType = host.getComponentType();
		// These hosts scroll their own root view. Each axis scrolls by how far the caret lies
		// outside the visible rect, then the host is invalidated. scrollView is not used on this
		// path.
		if (hType == 15 || hType == 17 || hType == 12 || hType == 7 || host.isAutoSrcollByCaret()) {
			if (visibleRect.width == 0 || visibleRect.height == 0) {
				r.dispose();
				return;
			}
			SimpleRootView pv = (SimpleRootView) lv;
			float y2 = pv.getScrollY(), x2 = pv.getScrollX();
			int reviseWidth;
			// Only types 15 and 17 widen the horizontal check by the host's left inset. Types 12
			// and 7 get no horizontal check in the else branch below and no vertical one in this
			// branch.
			if (hType != 15 && hType != 17) {
				reviseWidth = 0;
			} else {
				reviseWidth = host.getInsets().left;
			}
			if (type != 0 && type != 4) {
				if (hType != 12 && hType != 7) {
					if (y > visibleRect.y) {
						if (y >= visibleRect.y + visibleRect.height) {
							y -= visibleRect.height;
							y2 -= y;
							pv.scrollTo(x2, y2);
						}
					} else {
						y2 -= y;
						pv.scrollTo(x2, y2);
					}
				}
				// Example: visible x 0 width 300, caret x 290 w 20 gives right 310, 10 past the
				// edge, so scrollX drops by 10. A caret at or left of the visible x scrolls by its
				// x.
				if (x > visibleRect.x) {
					int right = x + w;
					if (right >= visibleRect.x + visibleRect.width) {
						x = right - visibleRect.x - visibleRect.width;
						x2 -= x;
						pv.scrollTo(x2, y2);
					}
				} else {
					x2 -= x;
					pv.scrollTo(x2, y2);
				}
			} else {
				if (hType != 12 && hType != 7) {
					int left = x - reviseWidth;
					if (left <= visibleRect.x) {
						x2 -= left;
						pv.scrollTo(x2, y2);
					} else {
						int right = x + reviseWidth;
						if (right >= visibleRect.x + visibleRect.width) {
							x2 -= right - visibleRect.width;
							pv.scrollTo(x2, y2);
						}
					}
				}
				// Example: visible y 100 height 200, caret y 280 h 40 gives bottom 320. That is 20
				// past 300, so scrollY drops by 20. A caret at or above the visible y scrolls by
				// its y.
				if (y > visibleRect.y) {
					int bottom = y + h;
					if (bottom >= visibleRect.y + visibleRect.height) {
						y = bottom - visibleRect.y - visibleRect.height;
						y2 -= y;
						pv.scrollTo(x2, y2);
					}
				} else {
					y2 -= y;
					pv.scrollTo(x2, y2);
				}
			}
			host.invalidate();
			r.dispose();
			return;
		}
		// Offsets inside a text object scroll that object's root instead. The method stops early
		// during scroll selection, with an empty visible rect, while a comment shape is being
		// edited, without a PageLayoutView, or when no root is found for the offset.
		if (SelectionOps.isTextObjectOffset(host.getComponentType(),offset)) {
			if (scrollSelect) {
				r.dispose();
				return;
			}
			Document2 wpDoc = host.getDocument();
			if( visibleRect.width == 0 && visibleRect.height == 0){
				r.dispose();
				return;
			}
			CommentHandler commHandler = (CommentHandler)wpDoc.getHandler(3);
			if (commHandler.getEditCommentShape(host) != null) {
				r.dispose();
				return;
			}
			if (!(lv instanceof PageLayoutView)) {
				r.dispose();
				return;
			}
			SimpleRootView pv = ((PageLayoutView) lv).findTextObjectRoot(offset, back);
			if (pv == null) {
				r.dispose();
				return;
			}
            TextObjectEditor textEditor = host.getTextObject();
			// draw 为 true 表示无需滚动文本对象内容
			boolean draw = false;
			// Scrolling is tried only with caret blink enabled. If the text editor's own root
			// differs from the found one (compared by hash code), the method ends here.
			if (isCaretBlinkEnabled()) {
				if (textEditor != null) {
					SimpleRootView v = ((TextObject) textEditor).getSimpleRoot();
					if (v != null && v.hashCode() != pv.hashCode()) {
						r.dispose();
						return;
					}
				}
				float y2 = pv.getScrollY(), x2 = pv.getScrollX();
				// A root already flagged on the tested axis (flag 0 for x, 1 for y) is left as it
				// is. Otherwise a caret before the visible start scrolls by the gap. One that ends
				// inside, or sits within 2 pixels of the start, is drawn as is. One past the end
				// scrolls by its overflow.
				if (type != 0 && type != 4) {
					if (pv.getScrollFlag((byte) 0) != 0) {
						draw = true;
					} else {
						if (x < visibleRect.x) {
							x2 -= (x - visibleRect.x);
							pv.scrollTo(x2, y2);
						} else if (x + w < visibleRect.x + visibleRect.width || Math.abs(x - visibleRect.x) <= 2) {
							draw = true;
						} else {
							x2 -= (x + w - visibleRect.x - visibleRect.width);
							pv.scrollTo(x2, y2);
						}
					}
				} else {
					if (pv.getScrollFlag((byte) 1) != 0) {
						draw = true;
					} else {
						if (y < visibleRect.y) {
							y2 -= y - visibleRect.y;
							pv.scrollTo(x2, y2);
						} else if (y + h < visibleRect.y + visibleRect.height || Math.abs(y - visibleRect.y) <= 2) {
							draw = true;
						} else {
							y2 -= (y + h - visibleRect.y - visibleRect.height);
							pv.scrollTo(x2, y2);
						}
					}
				}
			}
			if (!isReadOnly()) {
				host.postInvalidate();
			}
			// When draw is false, including when blink is off, the shape's edit area is repainted
			// with 10 extra pixels on each side, or the whole host without a shape. The caret rect
			// is then looked up again, and x, y, w and h are refreshed from it.
			if (!draw) {
                SolidObject shapeObject = (textEditor != null) ? (SolidObject) textEditor.getSolidObject() : null;
                if (shapeObject != null) {
                    com.android.java.awt.geom.RectangularShape realRect = WPShapeUtil.getRealEditRect(host, shapeObject, anchorPoint);
                    host.repaint((int) realRect.getX() - 10, (int) realRect.getY() - 10, (int) realRect.getWidth() + 20, (int) realRect.getHeight() + 20);
                }else {
                    host.invalidate();
                }
                r = getSelectedView(offset, back, r);
                if (r != null) {
                    x = (int) r.getX();
                    y = (int) r.getY();
                    w = (int) (r.width > 2 ? r.width :2F);
                    h = (int) r.height;
                }
            }
		}
		// Only the copied x, y, w and h are used after this point.
		if (r != null){
			r.dispose();
		}
		// Without scrollView the call ends here, after any text-object scrolling above.
		if (!scrollView) {
			return;
		}
		if (visibleRect == null) {
			visibleRect = new Rectangle();
		}
		host.computeVisibleRect(visibleRect);
		// On phones, word-type hosts shrink the visible rect by two values requested from the
		// application. The first (key 756) moves the top down and reduces the height. The second
		// (key 640) reduces the height as well.
		if (SystemConfig.PHONE && TextControl.isWordType(host.getComponentType())) {
			float m = (Float) YozoApplication.getInstance().requestValueFromApplication(756);
			int h_status_bar =  (Integer) YozoApplication.getInstance().requestValueFromApplication(640);
			visibleRect.height = (int) ((visibleRect.height - h_status_bar) - m);
			visibleRect.y = (int) ((visibleRect.y) + m);
		}
		// The caret box is scaled by the zoom before it is compared with the host's visible rect.
		x = (int) (x * z);
		y = (int) (y * z);
		w = (int) (w * z);
		h = (int) (h * z);

		caretBounds.x = x;
		caretBounds.y = y;
		boolean scroll;
		// In this branch the caret's w is compared with the visible height. A caret left of view
		// moves 80 further left, one past the right moves 100 right, and one above or below moves
		// 50. The rect handed to scrollRectToVisible therefore holds a margin beyond the caret. A
		// w at least as large as the visible height starts scroll at false on the x axis, but a y
		// that is out of view still sets it.
		if (type != 0 && type != 4) {
			if (x <= visibleRect.x) {
				if (w - visibleRect.height >= 0) {
					scroll = false;
				} else {
					x -= 80;
					caretBounds.x = x;
					scroll = true;
				}
			} else if (visibleRect.x + visibleRect.width > x + w || w - visibleRect.height >= 0) {
				scroll = false;
			} else {
				x += 100;
				caretBounds.x = x;
				scroll = true;
			}
			if (visibleRect.y + visibleRect.height <= y) {
				y += 50;
				caretBounds.y = y;
				scroll = true;
			} else if (visibleRect.y > y) {
				y -= 50;
				caretBounds.y = y;
				scroll = true;
			}
		} else {
			// A caret at or left of the visible left edge moves 80 further left. For word types in
			// zoom type 2 it then stays no further left than the page's text start. That start is
			// view page space, plus the section's left margin, plus getCenterOffset when show
			// option mode is 0, all times the zoom. Example: space 20, margin 90, center 0, zoom 1
			// gives 110, so a caretBounds.x of 30 becomes 110.
			if (x <= visibleRect.x) {
				x -= 80;
				caretBounds.x = x;
				if (TextControl.isWordType(host.getComponentType())) {
					ViewZoomSetting settings = TextControl.getZoomManager().getCurrentViewZoomData(host);
					if (settings != null && settings.getZoomType() == 2) {
						Document2 doc = host.getDocument();
						Element2 section = doc.getSection(dotOffset);
						WPStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
						float x1 = styleManager.getLeftMargin(styleManager.getSectionMargin(section));
						float paperSize;
						if (((WPDocument) doc).getTracker().getShowOptionMode() == 0) {
							short[] paperAttrs = styleManager.getSectionPaper(section.getAttributes());
							float paperWidth = styleManager.getPaperWidth(paperAttrs);
							float scale = Units.scale;
							paperSize = BorderUtil.getCenterOffset(doc, null, paperWidth * scale,
									styleManager.getLeftMargin(paperAttrs) * scale,
									styleManager.getRightMargin(paperAttrs) * scale, host);
						} else {
							paperSize = 0;
						}
						x = (int) ((host.getViewPageSpace() + x1 + paperSize) * host.getZoom());
						if (caretBounds.x < x) {
							caretBounds.x = x;
						}
					}
				}

				scroll = true;
			} else if (visibleRect.x + visibleRect.width > x) {
				scroll = false;
			} else {
				// Component type 8 adds the 100 margin only away from a line start. Other hosts
				// always add it. Word types in zoom type 2 then keep caretBounds.x no further
				// right than the host width, minus page space, right margin and getCenterOffset in
				// show option mode 1, all times the zoom.
				if (host.getComponentType() == 8) {
					if (offset != BorderUtil.getLineStartOffset(host, offset, false)) {
						x += 100;
					}
					caretBounds.x = x;
				} else {
					x += 100;
					caretBounds.x = x;
					if (TextControl.isWordType(host.getComponentType())) {
						ViewZoomSetting settings = TextControl.getZoomManager().getCurrentViewZoomData(host);
						if (settings != null && settings.getZoomType() == 2) {
							Document2 doc = host.getDocument();
							Element2 section = doc.getSection(dotOffset);
							WPStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();
							float x1 = styleManager.getRightMargin(styleManager.getSectionMargin(section.getAttributes()));
							float paperSize;
							if (((WPDocument) doc).getTracker().getShowOptionMode() == 1) {
								short[] paperAttrs = styleManager.getSectionPaper(section.getAttributes());
								float paperWidth = styleManager.getPaperWidth(paperAttrs);
								float scale = Units.scale;
								paperSize = BorderUtil.getCenterOffset(doc, null, paperWidth * scale,
										styleManager.getLeftMargin(paperAttrs) * scale,
										styleManager.getRightMargin(paperAttrs) * scale, host);
							} else {
								paperSize = 0;
							}
							x = (int) (host.getWidth() - (host.getViewPageSpace() + x1 + paperSize) * host.getZoom());
							if (caretBounds.x > x) {
								caretBounds.x = x;
							}
						}
					}

				}
				scroll = true;
			}
			// A bottom at or past the visible bottom may scroll. In the formula editor, a caret no
			// taller than the view scrolls only when strictly past, with no margin. Elsewhere it
			// scrolls when shorter than the view or more than a view height below its top, with 50
			// extra for word types.
			if (visibleRect.y + visibleRect.height <= y + h) {
				if (host.isFormulaEditor() && h - visibleRect.height <= 0) {
					if (visibleRect.y + visibleRect.height < y + h) {
						caretBounds.y = y;
						scroll = true;
					}
				} else if (h - visibleRect.height < 0 || y - visibleRect.y > visibleRect.height){
					if (TextControl.isWordType(host.getComponentType())) {
						y += 50;
					}
					caretBounds.y = y;
					scroll = true;
				}

			} else if (visibleRect.y > y) {
				if (!host.isFormulaEditor() || h - visibleRect.height > 0) {
					if (h - visibleRect.height < 0) {
						if (TextControl.isWordType(host.getComponentType())) {
							y -= 50;
						}
						caretBounds.y = y;
						scroll = true;
					}
				} else {
					caretBounds.y = y;
					scroll = true;
				}
			}
		}

		caretBounds.width = w;
		caretBounds.height = h;
		// The host's RS manager, when present, is locked during the scroll and unlocked after it.
		if (scroll) {
			if(host.getRSManager() !=null){
				host.getRSManager().setLocked(true);
			}
			// When firstScroll is set, it is cleared and the view is moved so that its top sits 80
			// above the caret rect's top, instead of scrolling caretBounds into view.
			if (firstScroll) {
				firstScroll = false;
				Rectangle rect = host.getUI().getCaretRectWithBounds(getFocusOffset(), false,  getGeometry());
				if ((rect != null) && !((rect.width == 0) && (rect.height == 0))) {
					double visibleX = host.getVisibleRect().getX();
					rect.width = (rect.width > 2 ? rect.width : 2);
					rect.height = (rect.height > 2 ? rect.height : 2);
					host.adjustViewLocation((int) visibleX, (int)(rect.getY()) - 80);
				}
			} else {
				host.scrollRectToVisible(caretBounds);
			}
			if(host.getRSManager() !=null){
				host.getRSManager().setLocked(false);
			}
		}
	}

	@Override
	public LayoutView getLineViewAt(SimpleTextView host, long offset, boolean backward) {
		return BorderUtil.getLineView(host, offset, backward);
	}

	/**
	 * Recomputes the caret at the dot: caretX and caretY, caretLength, caretWidth, italic slant,
	 * bidi marker, clipped visibleRect, layoutRect and anchor point. caretLength runs along y when
	 * switchXY is set and along x otherwise, with caretWidth on the other axis. layoutValid is
	 * reset first and set false when the visible rect is empty or SelectionOps.checkCaretRect
	 * refuses, which keeps drawCaret from painting. Any exception ends the update silently,
	 * leaving fields written so far.
	 */
	@Override
	protected void updateCaretBounds() {
		layoutValid = true;
        // 光标无法绘制时，不应该装入新的光标位置数据
        if (!canDrawCaret()) {
            return;
        }

		if (caretEnabled) {
			try {
				Document2 doc = host.getDocument();
				float z = TextControl.getZoomManager().getCurrentViweZoom(host);
				boolean switchXY = isVertical(host, dotOffset);
				int hName = host.getComponentType();

				STAttrStyleManager sm = doc.getAttributeStyleManager();
				WordLayout hostUI = this.host.getUI();
				// An empty first rect flips the bias, and the flipped value is used for the font
				// lookups and checks below.
				boolean back = isBack;
				Rectangle caretRect = hostUI.getCaretRectWithBounds(
                        dotOffset,  back, anchorPoint);
				if (caretRect == null ||(caretRect.width == 0&&caretRect.height== 0)) {
					back = !back;
					caretRect = hostUI.
							getCaretRectWithBounds(
							dotOffset, back, anchorPoint);
				}
				if(caretRect != null && !(caretRect.width == 0&&caretRect.height== 0)) {
					// During scroll selection the caret is laid out as switchXY whatever the text
					// direction.
					if (scrollSelect) {
						switchXY = true;
					}
					caretX = (int) caretRect.getX();
					caretY = (int) caretRect.getY();
					// Both extents are at least 2. Example: a 1 by 18 rect with switchXY gives
					// width 2 and length 18.
					caretWidth = switchXY ? (caretRect.width > 2? caretRect.width: 2):
							(caretRect.height > 2? caretRect.height: 2);

					caretLength = switchXY ? (caretRect.height > 2? caretRect.height: 2):
							(caretRect.width > 2? caretRect.width: 2);
					AttributeSet2 as = this.host.getInputAttributes();
					// ds steps back one unless the selection start is an area or paragraph start,
					// so the attributes come from the character before the caret. Example:
					// selection start 57 in a paragraph starting at 50 reads 56.
					long ds = this.host.getSelectionStart();
					long mainDs = doc.getAreaStartOffset(ds);
					Element2 paragraph1 = doc.getParagraph(ds);
					long paraStart = paragraph1.getStartOffset(doc);
					boolean ratdds = (ds == mainDs) || (ds == paraStart);
					if (!ratdds) {
						ds--;
					}
					AttributeSet2 as1 = doc.getLeaf(ds).getAttributes();
					AttributeSet2 as2 = doc.getParagraph(ds).getAttributes();
					// Font size or italic set in the input attributes take priority over the
					// character and paragraph attributes at ds.
					boolean userInputFontSize = AttributeUtil.hasAttribute(as, -304, doc);
					boolean userInputItalic = AttributeUtil.hasAttribute(as, -305, doc);
					int fSize = (int) (userInputFontSize ? sm.getFontSize(as) : sm.getFontSize(as1, as2));
					boolean italic = sm.isItalicForView(as1, as2) ? true
							: userInputItalic ? sm.isItalic(as) : sm.isItalic(as1, as2);
					// Italic shows only outside component types 19, 14, 7, 12, 0 and media types.
					// needPriorUserSetting further limits it to hosts where
					// CommentEditor.isWpEditor holds.
					boolean italicAllowed = hName == 19 || TextControl.isMediaType(hName)
							|| hName == 14 || hName == 7 || hName == 12 || hName == 0
							? false : italic;
					boolean needPriorUserSetting = !CommentEditor.isWpEditor(host) ? false : italicAllowed;
					int wordFSize = (int)host.getWordInfo().getFontSizeAt(dotOffset);
					// False only for a WP editor host whose attribute font size differs from the
					// word info's size at the dot. That case takes the caret length from the font
					// size in the else branch below.
					boolean needSetLength = !(CommentEditor.isWpEditor(host) && fSize != wordFSize);
					italicOffset = 0;
					// getFontAt fills charMetrics for the character at the dot. A null font skips
					// all length and position refinement, leaving the rect-based values.
					Font font = host.getWordInfo().getFontAt(dotOffset, back, charMetrics);
					if (font != null) {
						FontMetrics fm = getFontMetrics(font);
						// The character width at the dot, zoomed, is used as the ascent. A
						// negative width falls back to the font's zoomed ascent.
						float fmAcent = ((TextStyleControl)host.getWordInfo()).getCharWidth(dotOffset,
								back) * z;
						if ( fmAcent < 0) {
							fmAcent = fm.getAscent() * z;
						}
						float fmDesent = fm.getDescent() * z;
						float fmLeading;
						fmLeading = TextControl.isWordType(hName) ? fm.getLeading() * z:0;
						float fmHeight = fmDesent + fmAcent;
						// lineHeight is the zoomed ascent plus descent, and caretLength starts at
						// that plus 2.
						lineHeight = (int) fmHeight;
						// charMetrics[0] is zoomed in place and added as is below, while
						// charMetrics[2] stays unzoomed and is multiplied by z where used.
						charMetrics[0] *= z;
						if (needSetLength) {
							caretLength = lineHeight + 2;
							LayoutView wordView = getWordLayoutView(host, dotOffset, isBack);
							int align = sm.getChineseAlignType(paragraph1);
							if (switchXY) {
								int aa = caretY;
								// At the start of a word view, and not at an area or paragraph
								// start, the caret takes the length of the next character's font.
								// It is shifted by the paragraph's Chinese align type: 0 none, 1
								// half the length, 3 the whole length, other values the ascent.
								if (!ratdds && wordView != null && wordView.getStartOffset(doc) == dotOffset) {
									Font font2 = host.getWordInfo().getFontAt(
											dotOffset, true,charMetrics2);
									if(font2 != null) {
										FontMetrics fm2 = FontCache.getMetrics(font2);
										int newCaretLength = (int) ((fm2.getAscent() * z + fm2.getDescent() * z)) + 2; // 更新光标大小
										caretLength = newCaretLength;
										int disScent = align == 0 ? 0
												: align == 1 ? newCaretLength / 2
												: align == 3 ? newCaretLength
												: (int) (fm2.getAscent() * z);
										caretY += (int)(fmLeading+charMetrics[2] * z
												- disScent );
									}else{
										caretY += (int)(fmLeading+ charMetrics[0]);
									}
								} else {
									caretY += (int)(fmLeading+charMetrics[0]);
								}
								// Script type 1 cuts the length to 48% plus a pad of 2z + 1 and
								// moves down half the pad. Type 2 moves by 52% of the length minus
								// 2z. Example at zoom 1 and length 20: type 1 gives caretY + 1 and
								// length 9 + 3 = 12. Type 2 gives caretY + 8 and length 9 + 4 =
								// 13.
								int scriptType = sm.getScriptType(as);
								if (scriptType == 1) {
									int offset = ((int) (z * 2) + 1);
									caretY = caretY + offset / 2;
									caretLength = (int) (caretLength * 0.48f) ;
									caretLength += offset;
								} else if (scriptType == 2) {
									int offset = (int) (z * 2);
									int oldLength = caretLength;
									float shift = oldLength * 0.52f;
									caretY = caretY + (int) shift - offset;
									caretLength = (int) (oldLength - shift) + offset * 2;
								}
								// The caret never starts before the rect's own position.
								if (caretY <= aa)
									caretY = aa;

							} else {
								// The same steps on the x axis, with script types 1 and 2 swapped
								// in role. Word views of direction 2 subtract the caret length and
								// use the disDescent rule. The others use scent, which is negative
								// for align types other than 0.
								int aa = caretX;
								if (!ratdds && wordView != null && wordView.getStartOffset(doc) == dotOffset) {

									Font font2 = host.getWordInfo()
											.getFontAt(dotOffset, true,
													charMetrics2);
									if(font2 !=null) {
										FontMetrics fm2 = FontCache.getMetrics(font2);

										caretLength = (int) ((fm2.getAscent() * z + fm2.getDescent() * z)) + 2 ; // 更新光标大小
										if (wordView.getDirection() == 2) {
											// Align 0 gives 0, align 1 or 4 half the length, align
											// 3 the whole length, and other values the zoomed
											// ascent.
											int disDescent = align == 0 ? 0
													: align != 1 && align != 4
													? align == 3 ? caretLength
													: (int) (fm2.getAscent() * z) : caretLength / 2;

											caretX += (int)(fmLeading
													+ charMetrics[2] * z
													+ disDescent
													- caretLength);

										}else {
											int scent = align == 0 ? 0
													: align == 1 ? -caretLength / 2
													: align == 3 ? -caretLength
													: -caretLength + (int) (fm2.getDescent() * z);

											caretX += (int)(fmLeading
													+ charMetrics[2] * z + scent);
										}
									}else{
										caretX += (int)(fmLeading+ charMetrics[0]);
									}
								} else {
									caretX += (int)(fmLeading+ charMetrics[0]);
								}
								int scriptType = sm.getScriptType(as);
								if (scriptType == 2) {
									int offset = ((int) (z * 2) + 1);
									caretX = caretX + offset / 2;
									caretLength = (int) (caretLength * 0.48f);
									caretLength += offset;
								} else if (scriptType == 1) {
									int offset = (int) (2 * z);
									int oldLength = caretLength;
									float shift = oldLength * 0.52f;
									caretX = caretX + (int) shift - offset;
									caretLength = (int) (oldLength - shift) + offset * 2;
								}

								if (caretX <= aa)
									caretX = aa;
							}
						} else{
                            // The length becomes 7/5 of the font size, zoomed. The start moves by
                            // leading, charMetrics[0] and the uncovered part of the ascent,
                            // fmAcent - tx1 * fmAcent / fmHeight. Example: size 10 at zoom 1 gives
                            // 14, and ascent 12 with height 16 gives 12 - 10.5 = 1.5. If the start
                            // does not pass the rect's start, the old start and length come back.
                            int tLength = caretLength;
                            int tx1 = (int)(fSize* 7/5* z);
                            if (switchXY) {
                                int aa = caretY;
                                caretY = (int) (aa + (fmLeading
                                        + charMetrics[0] + (fmAcent - tx1 * fmAcent / fmHeight)));
                                caretLength = tx1;
                                if (caretY <= aa) {
                                    caretY = aa;
                                    caretLength = tLength;
                                }
                            } else {
                                int aa = caretX;
                                caretX = (int) (aa + (fmLeading
                                        + charMetrics[0] + (fmAcent - tx1 * fmAcent / fmHeight)));
                                caretLength = tx1;
                                if (caretX <= aa) {
                                    caretX = aa;
                                    caretLength = tLength;
                                }
                            }
                        }
						// Example: a charMetrics[1] of 15 at zoom 2 caps a length of 40 at 30.
						if (charMetrics[1] > 0
								&& caretLength > (charMetrics[1] * z)) {
							caretLength = (int)(charMetrics[1] * z);
						}
					}
					// The slant needs a non-bidi character before the caret. italicOffset is
					// caretLength * tan(0.16), halved, and replaces the width. Example: length 20
					// gives 3, then 1.
					charBuf[0] = doc.getChar(ds);
					boolean isBidiText = BidiUtils.requiresBidi(charBuf);
					if (needPriorUserSetting && !isBidiText) {
						italicCaret = true;
						italicOffset = (int) (caretLength * Math.tan(0.16)) / 2;
						caretWidth = (italicOffset); // 重置光标宽度
					} else {
						italicCaret = false;
					}
					// Width is at least 3 more than before, or italicOffset + 2 if that is larger.
					// Example: 2 becomes 5.
					int newCaretWidth = (caretWidth + 3 >= italicOffset + 1) ? (caretWidth + 3) : (italicOffset + 2);
					caretWidth = newCaretWidth; // 更新光标宽度
					if (minCaretWidth > caretWidth) {
						caretWidth = minCaretWidth;
					}
					// The length is capped at the host height with switchXY, or at the host width
					// minus 2 otherwise.
					if (switchXY) {
						if (caretLength >= host.getHeight()) {
							caretLength = host.getHeight();
						}
					} else if(caretLength >= host.getWidth()){
						caretLength = host.getWidth() - 2;
					}
					// An empty visible rect marks the layout invalid and ends the update before
					// any clipping or anchor change.
					visibleRect = getVisibleRect(host, visibleRect, dotOffset, true, anchorPoint);
					if (visibleRect == null ||( visibleRect.width == 0&&visibleRect.height== 0)){
						layoutValid = false;
						setSmooth(false);
						return;
					}
					// Word types remove the host insets from the visible rect, but only when it is
					// larger than them on both axes.
					if (TextControl.isWordType(hName)) {
						Insets insets = host.getInsets();
						if (visibleRect.width > insets.left + insets.right
								&& visibleRect.height > insets.top + insets.bottom) {
							visibleRect.x += insets.left;
							visibleRect.width -= (insets.left + insets.right);
							visibleRect.y += insets.top;
							visibleRect.height -= (insets.top + insets.bottom);
						}
					}
					if (!SelectionOps.checkCaretRect(visibleRect2, dotOffset, back, caretX, caretY, host)) {
						layoutValid = false;
						setSmooth(false);
						return;
					}
					// When CommentEditor.isCellAdjustNeeded holds or the line view has type 66,
					// the clip comes from computeTableCaretRect, except during scroll selection.
					// Component type 0 in the three area types listed uses the media caret rect
					// instead.
					boolean handleAppr = CommentEditor.isCellAdjustNeeded(doc);
					LayoutView lv = getLineViewAt(host, dotOffset, false) ;
					if (lv != null && lv.getType() == 66) {
						handleAppr = true;
					}
					boolean mediaCaret = hName == 0;
					long type = ElementFactory.getAreaType(dotOffset);
					if (type != 0L && type != 3458764513820540928L && type != 4611686018427387904L) {
						mediaCaret = false;
					}
					if (cachedRect == null) {
						cachedRect = new FloatRectangle();
					}
					FloatRectangle clipRect;
					if (handleAppr && !scrollSelect) {
						clipRect = computeTableCaretRect(host, cachedRect, true, anchorPoint, dotOffset);
					} else if (mediaCaret) {
						clipRect = cachedRect;
						BorderUtil.getMediaCaretRect(host, dotOffset, back, clipRect, true);
					} else {
						clipRect = null;
					}
					cachedRect = clipRect;
					// A clip with any zero coordinate or extent is ignored. Otherwise it grows by
					// 1 on each extent and is intersected with the visible rect.
					if (clipRect != null && clipRect.x != 0 && clipRect.y != 0 && clipRect.width != 0 && clipRect.height != 0) {
						clipRect.width += 1;
						clipRect.height += 1;
						visibleRect = SwingUtilities.computeIntersection((int) clipRect.x, (int) clipRect.y, (int) clipRect.width, (int) clipRect.height, visibleRect);
					}
					// For these hosts, a caret whose far edge crosses the visible rect is pulled
					// to 1 pixel inside it, not below 0. This applies to x with switchXY and to y
					// otherwise.
					if (TextControl.isWordType(hName) || (hName == 10 || hName == 12
							|| hName == 19 || SelectionOps.isTextObjectOffset(hName, dotOffset))) {
						if (switchXY) {
							if (caretX + caretWidth > visibleRect.x + visibleRect.width) {
								caretX = (visibleRect.x + visibleRect.width - 1) > 0 ? visibleRect.x + visibleRect.width - 1 : 0;
							}
						} else {
							if (caretY + caretWidth > visibleRect.y + visibleRect.height) {
								caretY = (visibleRect.y + visibleRect.height - 1) > 0 ? visibleRect.y + visibleRect.height - 1 : 0;
							}
						}
					}
					// A hidden caret keeps the old anchor point.
					if (!caretHidden) {
						anchorPoint.setLocation(caretX, caretY);
					}
					// The direction comes from the bidi run before the caret when the bias is
					// backward and that stays in the area. An offset at the area end reads one
					// earlier. The marker is a closed triangle with legs of caretLength / 7, for
					// example 3 for a length of 21, pointing by direction 0 or not.
					if (isBidiText ) {
						long bidiOffset = dotOffset;
						if (back && bidiOffset - 1 >= doc.getAreaStartOffset(bidiOffset)) {
							bidiOffset --;
						}
						byte direction = doc.getBidiRun(bidiOffset == doc.getAreaEndOffset(bidiOffset) ? bidiOffset - 1 : bidiOffset)
								.getBidiDirection(doc);
						int w = (int)caretStroke.w();
						if (switchXY) {
							arrowX[0] = arrowX[1] = caretX + (direction==0? w-1:0);
							arrowX[2] = caretX + (direction==0? caretLength/7 + caretWidth/2:-caretLength/7);
							arrowY[2] = caretY; arrowY[0] = caretY; arrowY[1] = caretY + caretLength/7;

						}else{
							arrowX[2] = caretX; arrowX[0] = caretX; arrowX[1] = caretX + caretLength/7;
							arrowY[0] = arrowY[1] = caretY + (direction==0? w-1:0);
							arrowY[2] = caretY + (direction==0? caretLength/7 + caretWidth/2:-caretLength/7);
						}

						caretPath = new Path();
						caretPath.moveTo(arrowX[0], arrowY[0]);
						caretPath.lineTo(arrowX[1],arrowY[1]);
						caretPath.lineTo(arrowX[2], arrowY[2]);
						caretPath.close();
					}
					// The visible rect is narrowed to the caret box, and drawCaret clips to it.
					// caretX moves right by 1 when its slanted start plus 1 equals the clipped x,
					// and back by 1 at or past the host width.
					if (switchXY) {
						visibleRect = SwingUtilities.computeIntersection(caretX, caretY, caretWidth, caretLength, visibleRect);
						if (caretX + italicOffset + 1 == visibleRect.x) {
							caretX = caretX + 1;
						}
						if (caretX >= host.getWidth()) {
							caretX--;
						}
						if (scrollSelect) {
							caretLength = caretRect.height;
						}
						// Only a change in the box's bottom edge triggers a slide editor relayout:
						// caretY + caretLength here, caretY + italicOffset in the other branch.
						updateLayoutRect(caretX + italicOffset, caretY, caretX, caretY + caretLength);
					} else {
						setForceHorizontal(false);
						updateLayoutRect(caretX, caretY, caretX + caretLength, caretY + italicOffset);
					}
				}else{
					setSmooth(false);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Cleans up the base caret, then drops the two rectangles owned here.
	 */
	@Override
	public void dispose() {
		super.dispose();
		visibleRect2 = null;
		cachedRect = null;

	}

	@Override
	protected boolean isVertical(SimpleTextView view, long offset) {
		return SelectionOps.isVertical(view, offset);
	}

	/**
	 * extend is passed to showCaretAt as the bias, and scrolling is always requested.
	 */
	@Override
	public void showAt(long offset, boolean extend) {
		showCaretAt(offset, extend, true);
	}

	/**
	 * Moves the dot to dot while keeping the mark, making a range. Negative offsets are ignored.
	 * In a text box being edited outside word mode, the dot is clamped into the box: before its
	 * start to the start with multi-select off, at or past its end to the end with it on. Both
	 * ends are adjusted, the highlighter and field and track highlights are updated, and listeners
	 * are told through clearCaret.
	 */
	@Override
	public void moveToOffset(final long dot, boolean setMultiSelect) {
		if (dot == -1 || dot < 0) {
			return;
		}
		TrackHandler th = (TrackHandler)host.getDocument().getHandler(22);
		if (th.getTrackerFind().getArea() != null) {
			th.getTrackerFind().reset();
		}
		long convertedDot = dot;

		if (!isWordMode() && host.getMediator().getView().isEditing()) {
			TextObjectEditor textObjectEditor = host.getTextObject();
			if (textObjectEditor != null && ShapeHelper.isTextBox(textObjectEditor.getSolidObject())) {
				long startOffset = textObjectEditor.getStartOffset();
				long endOffset = textObjectEditor.getEndOffset();
				if (startOffset != -1 && endOffset != -1) {
					if (dot < startOffset) {
						setMultiSelect = false;
						convertedDot = startOffset;

					}
					if (convertedDot >= endOffset) {
						setMultiSelect = true;
						convertedDot = endOffset;
					}
				}
			}
		}
		// Nothing happens when the selection is empty and the dot would not move.
		if (this.dotOffset == markOffset && convertedDot == dotOffset) {
			return;
		}

		long anotherEndMark = markOffset;

		// The end that comes first is adjusted with true and the later one with false.
		if (convertedDot <= anotherEndMark) {
			convertedDot = EditorUtil.adjustOffset(host, convertedDot, true);
			anotherEndMark = EditorUtil.adjustOffset(host, markOffset, false);

		} else {
			convertedDot = EditorUtil.adjustOffset(host, convertedDot, false);
			anotherEndMark = EditorUtil.adjustOffset(host, markOffset, true);
		}
        // The adjusted mark is stored before the area check, so it stays adjusted even when the
        // call returns next.
        markOffset = anotherEndMark;

		WPHighlightControl hightlighter = (WPHighlightControl) host.getHighlighter();
		int type1 = ElementFactory.getAreaIndex(markOffset);
		int type2 = ElementFactory.getAreaIndex(convertedDot);
		// A new dot in a different area from the mark ends the call without selecting.
		if (type1 != type2) {
			return;
		}

		// 置空选择列表
		selectionArray = null;
		if (isReadOnly()) {
			host.invalidate();
		}
		setMultiSelect(setMultiSelect);
		// clampRange fills mark, new dot and old dot. A mark changed by the united-character
		// adjustment is applied, and the new dot goes to hideAt.
		long[] currArr = clampRange(markOffset, convertedDot);
		tmpSelection = currArr;
		if (currArr[0] != markOffset) {
			setMarkOffset(currArr[0]);
		}
		hideAt(tmpSelection[1]);
		long mark = markOffset;
		long position = dotOffset;
		// forward is true when the mark lies after the dot.
		boolean forward = mark > position;
		// After clamping, an empty selection sets multi-select from whether the dot lies inside
		// its leaf view, as selectOffset does.
		if (this.markOffset == dotOffset) {
			LayoutView lv = BorderUtil.getLeafView(this.host, convertedDot, false);
			if (lv != null && convertedDot != lv.getStartOffset(host.getDocument())) {
				setMultiSelect(true);
			} else {
				setMultiSelect(false);
			}
		}

		updateSelectionState(forward, markOffset, dotOffset);
		// Ranges update unless selectionState is 2. A backward-marked selection while touch
		// dragging updates even then.
		if (selectionState != 2 || (isMarkedBack() && host.getMouseManager().getTouchState().isDragging())) {
			if (pendingUpdate) {
				// Only on the first update after updateSelection: multi-select mode turns on for a
				// backward-marked selection whose highlighter's first offset is above 0.
				if (this.isMarkedBack() && hightlighter.getOffsets()[0] > 0) {
					this.host.setMultiSelectMode(true);
				} else {
					this.host.setMultiSelectMode(false);
				}
			}
			hightlighter.setRange(pendingUpdate, markOffset, dotOffset,false,true);
			if (FUtilities.existHandler(4, host.getDocument()) && TextControl.isWordType(host.getDocument().getContentType())) {
				FieldHandler h = (FieldHandler) host.getDocument().getHandler(4);
				h.addHighlight(markOffset, dotOffset, host.getFieldHighlighter());
			}
			if (TextControl.isWordType(host.getDocument().getContentType())) {
				th.addHighlight(markOffset, dotOffset, host, marked);
			}
			// PGTextUtils gets the range as new dot then mark, and only with caret blink enabled.
			if (caretBlinkEnabled) {
				PGTextUtils.selectTextRange(host, convertedDot, markOffset);
			}
			pendingUpdate = false;
		}
		onSelectionChanged();
		if (isCaretMagicEnabled()) {
			this.host.setNeedCaretMagic(true);
			resetCaret();
		}

		if(isCaretMagicEnabled()){
			host.getInputAttrManager().refresh();
		}

		clearCaret();
	}


	/**
	 * Replaces the highlighted ranges with the pairs in selection (start, end, start, end, ...).
	 * Each pair is adjusted for doc type 6 or when EditorUtil.needsRangeAdjust holds, and only
	 * pairs with a selectable start are written back and highlighted. type picks the ends: 0 puts
	 * the mark at the first start and hideAt at the last end, 1 first end and last start, 2 last
	 * start and first end, 3 last end and first start, 4 only hideAt at the first start. The
	 * length must be even, and for type 0 to 3 nonzero. With cursor set, the caret is shown again
	 * at the dot from before the call.
	 */
	@Override
	public void applySelection(long[] selection, int type, boolean cursor, boolean selectionOnly) {
		TrackHandler trackHandler = (TrackHandler)host.getDocument().getHandler(22);
		if (trackHandler.getTrackerFind().getArea() != null) {
			trackHandler.getTrackerFind().reset();
		}
		int len = selection.length;
		WPHighlightControl hightlighter = (WPHighlightControl) host.getHighlighter();
		long tempDot = dotOffset;
		if (!pendingUpdate) {
			hightlighter.removeRanges(selectionArray);
		}
		selectionArray = selection;
		for (int i = 0; i < len; i = i + 2) {
			long[] tmp = new long[2];
			tmp[0] = selection[i];
			tmp[1] = selection[i + 1];
			if (TextControl.getDocType(host.getDocument()) == 6
					|| EditorUtil.needsRangeAdjust(host.getDocument())) {
				EditorUtil.adjustRange(host, tmp);
			}

			if (EditorUtil.isSelectable(host.getDocument(), tmp[0])) {
				selection[i] = tmp[0];
				selection[i + 1] = tmp[1];
				hightlighter.setRange(true, selection[i], selection[i + 1],false,false);
			}
			if (TextControl.isWordType(host.getDocument().getContentType())) {
				trackHandler.addHighlight(selection[i], selection[i + 1], host, true);
			}
		}
		if (pendingUpdate) {
			// Multi-select mode is decided only on the first update after updateSelection. Here
			// the highlighter's first offset must be above 1.
			if (this.isMarkedBack() && hightlighter.getOffsets()[0] > 1) {
				this.host.setMultiSelectMode(true);
			} else {
				this.host.setMultiSelectMode(false);
			}
		}
		pendingUpdate = false;
		long i = 0;
		if (type == 0) {
			setMarkOffset(selection[0]);
			i = selection[len - 1];
			hideAt(i);
		} else if (type == 1) {
			setMarkOffset(selection[1]);
			i = selection[len - 2];
			hideAt(i);
		} else if (type == 2) {
			setMarkOffset(selection[len - 2]);
			i = selection[1];
			hideAt(i);
		} else if (type == 3) {
			setMarkOffset(selection[len - 1]);
			i = selection[0];
			hideAt(i);
		} else if (type == 4) {
			i = selection[0];
			hideAt(i);
		}
		setMultiSelect(selectionOnly);
		if (cursor) {
			showAt(tempDot, selectionOnly);
		}
	}

	/**
	 * Paints the caret that updateCaretBounds computed. The caret color is used at full alpha when
	 * read-only, and translucent white otherwise. A bidi marker is filled first. switchXY carets
	 * draw a minCaretWidth bar clipped to visibleRect, a dashed line while dragging, or handles
	 * when enabled. Other carets draw a line plus a bar along x. Exceptions are swallowed, and the
	 * canvas is restored in every case.
	 */
	@Override
	protected void drawCaret(Canvas g) {
		if (SystemConfig.IS_DOCUMENT_CONVERSION) {
			return;
		}
		if (layoutValid == false) {
			return;
		}
		if(!canDrawCaret()){
			return;
		}
		if (caretEnabled && this.isVisible()) {
			if (g != null) {
				g.save();
				try {
					Document2 doc = host.getDocument();
					boolean switchXYCoords = isVertical(host, dotOffset);
					caretPaint.setColor(getCaretColor());
                    if (!isReadOnly()) {
                        caretPaint.setColor(Color.WHITE);
                        caretPaint.setAlpha(80);
                    }else {
                        caretPaint.setAlpha(255);
                    }
					if(scrollSelect){
						switchXYCoords = true;
					}
					// For editable carets the anchor point follows the drawn position on each
					// draw.
					if (!this.isReadOnly()) {
						anchorPoint.setLocation(caretX, caretY);
					}
					// The bidi test reads the same character as updateCaretBounds: the one before
					// the selection start, unless at an area or paragraph start.
					long ds = host.getSelectionStart();
					long mainDs = doc.getAreaStartOffset(ds);
					long paraStart = doc.getParagraph(ds).getStartOffset(doc);

					boolean ratdds = (ds == mainDs) || (ds == paraStart);
					if (!ratdds) {
						ds--;
					}
					charBuf[0] = doc.getChar(ds);
					boolean isBidiText = BidiUtils.requiresBidi(charBuf);

					if (isBidiText) {
						caretPaint.setStyle(Paint.Style.FILL);
						g.drawPath(caretPath, caretPaint);
					}


					caretPaint.setStrokeWidth(italicCaret ? 2.0f : 1.5f);
					if (switchXYCoords) {
						if (useHandle && showHandle && getSelectionArray() == null) {
							drawHandle(g, false);
							// This return still restores the canvas through finally but skips
							// setSmooth.
							return;
						} else if (MainApp.getInstance().isDragging()) {
							Rectangle rectangle = this.visibleRect;
							// Canvas.clipRect takes left, top, right and bottom here, so the
							// visible rect's edges are passed, 1 wider on the left.
							g.clipRect(rectangle.x - 1, rectangle.y, rectangle.x + rectangle.width, rectangle.y + rectangle.height);
							caretPaint.setStyle(Paint.Style.FILL);
							Paint lineStyle = new Paint();
							lineStyle.setStrokeWidth(10);
							lineStyle.setColor(Color.parseColor("#579CF8"));
							DashPathEffect dp = new DashPathEffect(new float[]{8, 3}, 0);
							lineStyle.setPathEffect(dp);
							lineStyle.setStyle(Paint.Style.FILL);
							g.drawLine(caretX + italicOffset, caretY, caretX + italicOffset + minCaretWidth, caretY + caretLength, lineStyle);
						} else {
							final int left, top, right, bottom;
							Rectangle rectangle = this.visibleRect;
							g.clipRect(rectangle.x - 1, rectangle.y, rectangle.x + rectangle.width + 2, rectangle.y + rectangle.height);
							caretPaint.setStyle(Paint.Style.FILL);
							left = caretX + italicOffset;
							top = caretY;
							right = caretX + italicOffset + minCaretWidth;
							bottom = caretY + caretLength;
							g.drawRect(left, top, right, bottom, caretPaint);
						}

					} else {
						{
							// 画一条横线
							Rectangle rectangle = visibleRect = SwingUtilities.computeIntersection(caretX, caretY, caretLength, caretWidth, visibleRect);
							// The visible rect has just been narrowed to the caret box and stored.
							// The clip adds 1 above and 2 below it.
							g.clipRect(rectangle.x, rectangle.y - 1, rectangle.x + rectangle.width, rectangle.y + rectangle.height + 2);
							caretPaint.setStyle(Paint.Style.STROKE);
							g.drawLine(caretX, caretY, caretX + caretLength, caretY + italicOffset, caretPaint);
							caretPaint.setStyle(Paint.Style.FILL);
							g.drawRect(caretX, caretY, caretX + caretLength, caretY + italicOffset + minCaretWidth, caretPaint);
						}
					}
					// Smooth painting is on after a draw that completes, unless the caret is
					// hidden.
					setSmooth(!caretHidden);
				} catch (Exception localException1) {
				}finally{
					g.restore();
				}
			}
		}
	}

	/**
	 * On gaining focus, word hosts mark the editor focused and stop if the host is inactive. The
	 * caret is then shown unless a selected object hides it, ink marking is on, or a fill-state
	 * form field is active, which gets its field selected instead. On losing focus nothing happens
	 * while the caret still reports focus. Otherwise the caret is hidden and its old visibility is
	 * kept in lastSelectionOffset, and active hosts skip the final invalidate.
	 */
	@Override
	public void onFocusChange(View view, boolean selected) {
		if (selected) {
			if (TextControl.isWordType(host.getComponentType())) {
				TextControl.setOutsideFocus(false);
				TextControl.setEditorFocused(true);
                if (!host.isActive()) {
                    return;
                }
			}
			if (isFocused() && caretHidden) {
				host.repaint2( caretX, caretY, caretWidth, caretLength);
			}
			app.editor.ShapeObject[] shapes = host.getMediator().getSelectedObjects();

			if (!WPShapeUtil.isSelectObjectNoNeedCaret(host) && (shapes == null || !SolidLinkUtils.isCaretHidingObject(shapes[0]))) {
				if (host.getMediator().getView() != null && !host.getMediator().getView().isInkMark() && !FormFieldUtility.isFillFormField(host)) {
					setVisible(true);
				}
			}
			if(FormFieldUtility.isFillFormField(host)){
				FormFieldUtility.selectFillStateFormField(host, false);
			}

		} else {
			if (isFocused()) {
				return;
			}
            // Repaints a square twice the caret length on each side, starting half a length above
            // and left of the caret.
            if (caretHidden && host.getUI().getView() != null) {
                host.repaint(caretX - caretLength / 2, caretY - caretLength / 2, 2 * caretLength, 2 * caretLength);
            }
			boolean lvisible = visible;
			setVisible(false);
			lastSelectionOffset = lvisible;

			if (host.isActive()) {
				return;
			}
		}
		host.invalidate();
	}

	/**
	 * Writes into the shared tmpSelection as mark, new dot, old dot, and may return that same
	 * array. A dot at or before its area start snaps to the start. A dot past its area end snaps
	 * to the current dot's area end. With caretBlinkEnabled a new dot inside a united (combined)
	 * character moves to that character's edge away from the mark.
	 */
	protected long[] clampRange(long anotherEndMark,long newDot){
        Document2 doc = host.getDocument();
        long mainStartOffset = doc.getAreaStartOffset(newDot);
        long mainEndOffset = doc.getAreaEndOffset(dotOffset);

        if (newDot <= mainStartOffset) {
            newDot = mainStartOffset;
        } else if (newDot > doc.getAreaEndOffset(newDot)) {
            newDot = mainEndOffset;
        }
        // The result may be tmpSelection itself, so the next call overwrites it. tmpSelection
        // needs at least three slots.
        tmpSelection[0] = anotherEndMark;
        tmpSelection[1] = newDot;
        tmpSelection[2] = dotOffset;
        if (caretBlinkEnabled) {
            return SelectionHelper.adjustSelectionForUnitedChar(host, tmpSelection);
        }
        return tmpSelection;
    }


    @Override
	public void refreshCaret() {
        // Shows and scrolls to the current dot with its current bias.
        showAt(dotOffset, isBack);
    }


    /** Moves the selection's mark (its other end) to offset; the dot stays. */
    protected void setMarkOffset(long offset) {
        this.markOffset = offset;
    }

    /**
     * The bias at the selection's start. The caret keeps one bias, the dot's (isBack): the start
     * has it when the dot is the start (a selection made backwards), else the mark's forward bias.
     */
    public boolean getStartBias() {
        return dotOffset < markOffset && isBack;
    }

    /** The bias at the selection's end: the dot's when the dot is the end, else forward. */
    public boolean getEndBias() {
        return dotOffset >= markOffset && isBack;
    }

    /**
     * Selects the ranges of array (a selection array {count, n, s1, e1, ...}: the highlighted
     * ranges, as restoreSelection sets them) with the mark at start and the dot at end, each
     * clamped into its area with its own bias; the caret keeps the end's.
     */
    public void setSelection(long[] array, long start, long end, boolean startBias, boolean endBias) {
        this.selectionArray = array;
        // The highlighter takes the array as given. No pair is adjusted as in applySelection.
        this.host.getHighlighter().setOffsets(array);
        // The flag is set to the start's bias before the mark is stored and to the end's bias
        // before hideAt runs.
        setMultiSelect(startBias);
        setMarkOffset(start);
        setMultiSelect(endBias);
        hideAt(end);
    }
}
