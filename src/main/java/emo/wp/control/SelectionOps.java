package emo.wp.control;

import app.ui.labels2.MenuLabels;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.pastelink.PasteLinkHandler;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;

import app.editor.ShapeObject;
import app.layout.BorderUtil;
import app.layout.PageView2;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.doors.DoorsSheet;
import emo.pg.ptext.PGViewState;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.undo.UndoEdit2;
import emo.wp.model.WPDocument;
import layout.view.FloatRectangle;
import layout.view.LayoutView;

/**
 * Editing and selection operations of a word-processing view: typing, deleting, selecting and
 * moving the caret, hit tests of the mouse point, and the views a document is edited in.
 * <p>
 * Offsets carry their area in the top bits ({@link ElementFactory}); points are in the view's
 * pixels and are divided by its zoom before the layout is asked.
 */
public final class SelectionOps {

    private SelectionOps() {
    }

    // ------------------------------------------------------------------ views

    /**
     * The editor of a word-processing document (the main text component), with the managers of
     * the normal view (view type 0: caret, highlighter, mouse, input) installed, as the callers
     * use its caret at once.
     */
    public static SimpleTextView createEditor(Document2 doc) {
        EWord editor = new EWord(doc, 0);
        editor.setViewState(0);
        return editor;
    }

    /** A view showing the document in pages. */
    public static SimpleTextView createPageView(Document2 doc) {
        return new EWord(doc, 2);
    }

    /** A text editor of the given component type over the document of the sheet. */
    public static SimpleTextView createTextEditor(DoorsSheet sheet, int componentType) {
        EWord editor = new EWord(new WPDocument(sheet, componentType), componentType);
        editor.setViewState(componentType == 10 || componentType == 14 ? new PGViewState(editor, componentType)
                : new WPControlMode(editor, componentType));
        return editor;
    }

    /** The view that edits for the given one (a view that stands for another hands on to it). */
    public static SimpleTextView resolveView(SimpleTextView view) {
        return view != null ? TextControl.getEditHost(view) : null;
    }

    /** Nothing is kept between documents. */
    public static void dispose() {
    }

    /** Lays the view's document out again. */
    public static void relayout(SimpleTextView view) {
        LayoutView root = BorderUtil.getRoot(view);
        if (root instanceof layout.view.LayoutRoot) {
            ((layout.view.LayoutRoot) root).relayout();
        }
        view.repaint();
    }

    /** Tells the view's listeners that the view changed. */
    public static void fireViewEvent(SimpleTextView view) {
        view.startViewEvent();
    }

    // ------------------------------------------------------------------ typing and deleting

    /**
     * Replaces the selection with the text (the caret goes after it), as an edit the view fires:
     * replaceSelection moves the caret and records the undo step only for an auto-firing view,
     * which the document's own view is not (as SimpleTextView's own edits do, the flag is set for
     * this edit and put back).
     */
    public static void insertText(String text, SimpleTextView view, boolean undoable, boolean jumpToEnd) {
        long start = view.getSelectionStart();
        long end = view.getSelectionEnd();
        boolean isFireEvent = view.isAutoFireEvent();
        view.setAutoFireEvent(true);
        view.replaceSelection(text, Math.min(start, end), Math.max(start, end), null, !undoable);
        view.setAutoFireEvent(isFireEvent);
    }

    /**
     * Replaces [start, end) with the text, typed by key or given by the input method (composing).
     * The caret goes after the text.
     */
    public static void insertText(String text, SimpleTextView view, boolean undoable, boolean replace, long start,
            long end, boolean composing) {
        view.replaceSelection(text, Math.min(start, end), Math.max(start, end), null, !undoable);
    }

    public static void insertText(String text, SimpleTextView view) {
        insertText(text, view, true, true);
    }

    /**
     * Deletes the selection, or the character before the caret when nothing is selected (not
     * past the start of the caret's area), as one undo step (SimpleTextView.remove with
     * restorDot false records it; the shorter forms pass restorDot true).
     */
    public static void backspace(SimpleTextView view) {
        Document2 doc = view.getDocument();
        long start = view.getSelectionStart();
        long end = view.getSelectionEnd();
        if (start != end) {
            boolean isFireEvent = view.isAutoFireEvent();
            view.setAutoFireEvent(true);
            view.remove(Math.min(start, end), Math.abs(end - start), false, true, true);
            view.setAutoFireEvent(isFireEvent);
            view.getCaret().moveCaret(Math.min(start, end));
            return;
        }
        long dot = view.getCaret().getDotOffset();
        if (dot <= doc.getAreaStartOffset(dot)) {
            return;
        }
        int len = 1;
        if (dot >= 2 && Character.isLowSurrogate(doc.getChar(dot - 1)) && Character.isHighSurrogate(doc.getChar(dot - 2))) {
            len = 2;
        }
        // as insertText: the removal fires the view event (the page lays the change out) only in an auto-firing view
        boolean isFireEvent = view.isAutoFireEvent();
        view.setAutoFireEvent(true);
        view.remove(dot - len, len, false, true, true);
        view.setAutoFireEvent(isFireEvent);
        view.getCaret().moveCaret(dot - len);
    }

    /** Backspace in a table cell: a cell never loses its last paragraph mark. */
    public static void backspaceInCell(SimpleTextView view) {
        long dot = view.getCaret().getDotOffset();
        Document2 doc = view.getDocument();
        Element2 para = doc.getParagraph(dot);
        if (view.getSelectionStart() == view.getSelectionEnd() && para != null && dot == para.getStartOffset(doc)
                && dot == doc.getAreaStartOffset(dot)) {
            return;
        }
        backspace(view);
    }

    /** Raises (up) or lowers the left indent of the selected paragraphs by one tab stop. */
    public static void indent(SimpleTextView view, boolean up) {
        Document2 doc = view.getDocument();
        long start = view.getSelectionStart();
        long end = view.getSelectionEnd();
        Element2 para = ParagraphUtil.computeParagraph(doc, start);
        STAttrStyleManager sm = doc.getAttributeStyleManager();
        float indent = para != null ? sm.getParaLeftIndent(para) : 0.0F;
        float step = doc.getAttributeStyleManager().getDocTab((AttributeSet2) doc);
        float value = Math.max(0.0F, indent + (up ? step : -step));
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        sm.setParaLeftIndent(attrs, value);
        ((WPDocument) doc).setParagraphAttributes(Math.min(start, end), Math.max(1L, Math.abs(end - start)), attrs);
    }

    /** Applies a named paragraph style to the selection. */
    public static void applyStyle(SimpleTextView view, String styleName, Object undo, String undoName) {
        Document2 doc = view.getDocument();
        int index = doc.getAttributeStyleManager().getStyleIndex(styleName);
        if (index < 0) {
            return;
        }
        long start = Math.min(view.getSelectionStart(), view.getSelectionEnd());
        long end = Math.max(view.getSelectionStart(), view.getSelectionEnd());
        view.initActiveCompoundEdit();
        ((WPDocument) doc).setParagraphStyle(start, Math.max(1L, end - start), index);
        view.fireUndoableEditUpdate(undoName);
    }

    /** The format painter: copies the character format of the caret to the ranges. */
    public static UndoEdit2 pasteAttributes(SimpleTextView view, long[] ranges, boolean all) {
        Document2 doc = view.getDocument();
        AttributeSet2 input = view.getInputAttributes();
        if (ranges == null || input == null) {
            return null;
        }
        for (int i = 2; i + 1 < ranges.length; i += 2) {
            long start = Math.min(ranges[i], ranges[i + 1]);
            long len = Math.abs(ranges[i + 1] - ranges[i]);
            if (len > 0) {
                ((WPDocument) doc).setLeafAttributes(start, len, input);
            }
        }
        return null;
    }

    public static UndoEdit2 formatRange(SimpleTextView view, long[] ranges, boolean a, boolean b) {
        return pasteAttributes(view, ranges, a);
    }

    // ------------------------------------------------------------------ selection and caret

    /** Selects [start, end) (the dot at end); select sets a selection, else the caret is put at start. */
    public static void select(SimpleTextView view, long start, long end, boolean scroll) {
        if (start == end) {
            view.getCaret().moveCaret(start);
        } else {
            view.select(start, end);
        }
    }

    public static void resetSelection(SimpleTextView view, long offset) {
        view.getCaret().moveCaret(offset);
    }

    /** Drops the view's text selection; the caret stays where it is. */
    public static void resetSelection(SimpleTextView view) {
        view.getCaret().resetSelection();
    }

    public static void moveCaret(SimpleTextView view, long offset, boolean back) {
        view.getCaret().selectAt(offset, back);
    }

    public static void moveCaret(SimpleTextView view, long mark, long dot, boolean back) {
        select(view, mark, dot, false);
    }

    /** Sets the selection from mark to dot; extend keeps the current mark. */
    public static void updateSelection(boolean extend, SimpleTextView view, long last, long mark, long dot,
            boolean selecting, boolean scroll, boolean back) {
        if (extend && selecting) {
            view.getCaret().extendSelection(dot);
        } else {
            select(view, mark, dot, scroll);
        }
    }

    public static void applySelectionRange(boolean extend, SimpleTextView view, long focus, long start, long end,
            boolean scroll, boolean back) {
        select(view, start, end, scroll);
    }

    /** Refreshes the selection shown. */
    public static void refreshSelection(SimpleTextView view) {
        view.getCaret().refresh();
        view.repaint();
    }

    public static boolean hasNoSelection(SimpleTextView view) {
        return view.getSelectionStart() == view.getSelectionEnd();
    }

    public static boolean isSelectionActive(SimpleTextView view) {
        return !hasNoSelection(view);
    }

    public static boolean isSelectionEnabled(SimpleTextView view) {
        return view.isEnabled();
    }

    /** 1 when text is selected, 0 when not. */
    public static int getSelectTextStatus(SimpleTextView view) {
        return hasNoSelection(view) ? 0 : 1;
    }

    public static boolean isInSelection(SimpleTextView view, long a, long b) {
        long s = view.getSelectionStart();
        long e = view.getSelectionEnd();
        return Math.min(a, b) >= Math.min(s, e) && Math.max(a, b) <= Math.max(s, e);
    }

    public static boolean isReversed(SimpleTextView view, long offset) {
        return view.getCaret().isMarkedBack();
    }

    /** True when the caret cannot be moved (read only view). */
    public static boolean isCaretBlocked(SimpleTextView view) {
        return !view.isEditable();
    }

    /** True when [start, end) may not be edited (protected or read-only document). */
    public static boolean isProtected(SimpleTextView view, long start, long end) {
        return !view.isEditable();
    }

    public static boolean isRestrictedView(SimpleTextView view) {
        return !view.isEditable();
    }

    // ------------------------------------------------------------------ offsets

    /** True for offsets in text boxes (area 5) of a word-processing view. */
    public static boolean isTextObjectOffset(int componentType, long offset) {
        return ElementFactory.getAreaType(offset) == 5764607523034234880L;
    }

    public static boolean isInCurrentArea(SimpleTextView view, long offset, boolean b) {
        long dot = view.getCaret().getDotOffset();
        return ElementFactory.getAreaType(offset) == ElementFactory.getAreaType(dot);
    }

    public static boolean isInOtherArea(SimpleTextView view, long offset) {
        return !isInCurrentArea(view, offset, true);
    }

    public static Element2 getCurrentSection(SimpleTextView view) {
        return view.getDocument().getSection(view.getCaret().getDotOffset());
    }

    public static Element2 getSectionElement(SimpleTextView view, long offset) {
        return view.getDocument().getSection(offset);
    }

    public static long getParagraphStart(SimpleTextView view, long offset) {
        Element2 p = view.getDocument().getParagraph(offset);
        return p != null ? p.getStartOffset(view.getDocument()) : offset;
    }

    /** Start of the line holding offset. */
    public static long getLineAnchor(SimpleTextView view, long offset) {
        return BorderUtil.getLineStartOffset(view, offset, false);
    }

    public static boolean isLineStart(LayoutView line, Document2 doc, long offset) {
        return line.getStartOffset(doc) == offset;
    }

    /** End of the view (line) holding offset. */
    public static long getViewEndOffset(SimpleTextView view, long offset) {
        LayoutView line = BorderUtil.getLineView(view, offset, false);
        return line != null ? line.getEndOffset(view.getDocument()) : offset;
    }

    /**
     * Start of the laid-out run (leaf view) that holds offset, -1 when offset is not laid out. It keeps the
     * offset's area bits: SmartArtTextHandler.caretUpdate goes on only for a caret in laid-out text of the
     * text-box area (5).
     */
    public static long getLayoutOffset(SimpleTextView view, long offset) {
        LayoutView leaf = BorderUtil.getLeafView(view, offset, false);
        return leaf != null ? leaf.getStartOffset(view.getDocument()) : -1L;
    }

    /** True when offset lies in laid-out text. */
    public static boolean isLayoutOffset(SimpleTextView view, long offset) {
        return BorderUtil.getLeafView(view, offset, false) != null;
    }

    public static boolean isAtCellEnd(SimpleTextView view, long offset) {
        Document2 doc = view.getDocument();
        return offset == doc.getAreaEndOffset(offset) - 1;
    }

    public static boolean isVertical(SimpleTextView view, long offset) {
        short d = BorderUtil.getViewDirection(view, offset);
        return d == 2 || d == 3;
    }

    public static boolean isPageView(SimpleTextView view) {
        return BorderUtil.getRoot(view) instanceof app.layout.PageLayoutView;
    }

    public static boolean isRightAlignedWrap(SimpleTextView view) {
        Document2 doc = view.getDocument();
        Element2 p = doc.getParagraph(view.getCaret().getDotOffset());
        return p != null && doc.getAttributeStyleManager().getParaAlignType(p) == 2;
    }

    /** Width and height of the line holding offset. */
    public static float[] getTextBounds(SimpleTextView view, long offset, boolean bias) {
        LayoutView line = BorderUtil.getLineView(view, offset, bias);
        return line != null ? new float[] { line.getWidth(), line.getHeight() } : new float[2];
    }

    // ------------------------------------------------------------------ points

    public static long offsetAt(SimpleTextView view, Point p) {
        float zoom = view.getZoom();
        return BorderUtil.viewToModel(view, p.x / zoom, p.y / zoom);
    }

    /** True when the point lies on the text of the line at offset. */
    public static boolean hitsTextArea(SimpleTextView view, long offset, Point p, int dir, boolean touch) {
        LayoutView line = BorderUtil.getLineView(view, offset, false);
        if (line == null) {
            return false;
        }
        FloatRectangle r = BorderUtil.getViewInComponent(line, new FloatRectangle());
        float zoom = view.getZoom();
        return r.contains(p.x / zoom, p.y / zoom);
    }

    /** 1 when the point hits the text at offset, 0 when not. */
    public static int hitTest(SimpleTextView view, long offset, Point p, int dir, boolean a, boolean pressed) {
        return hitsTextArea(view, offset, p, dir, pressed) ? 1 : 0;
    }

    /**
     * Puts the caret at the point clicked; false when the point is outside the text, or when the release ends with a
     * selection (a drag's): it stays, and the caller refreshes the input attributes for it.
     */
    public static boolean handleClick(SimpleTextView view, long offset, Point p, int dir, boolean pressed) {
        if (offset < 0 || view.isSelect()) {
            return false;
        }
        view.getCaret().moveCaret(offset);
        return true;
    }

    /** Ends a drag: the selection stays where the drag left it. */
    public static void finishDrag(SimpleTextView view) {
        view.getCaret().setDragging(false);
    }

    /**
     * The selection handle under the point: 1 on the caret's handle, -1 elsewhere (the touch
     * classification, WpViewModeHandler, reads 0 and 1 as the two handles, so "no handle" is -1).
     */
    public static int getHandleHit(SimpleTextView view, long offset, Point p) {
        Rectangle r = view.getCaret().getHandleRect();
        return r != null && r.contains(p.x, p.y) ? 1 : -1;
    }

    /** Images are laid out as floating objects, not in the text: a text point hits none. */
    public static int getImageHit(SimpleTextView view, long offset, Point p, int dir, boolean a, boolean touch) {
        return 0;
    }

    public static boolean hitsFieldLink(SimpleTextView view, long offset, Point p) {
        return false;
    }

    public static boolean hitsMarker(SimpleTextView view, long offset, Point p) {
        return false;
    }

    public static boolean hitsProofreadMark(SimpleTextView view, long offset, Point p) {
        return false;
    }

    public static boolean isGrayZoneActive(SimpleTextView view) {
        return false;
    }

    /** False when the caret rectangle lies outside the visible rectangle. */
    public static boolean checkCaretRect(Rectangle visible, long offset, boolean back, int x, int y,
            SimpleTextView view) {
        return visible == null || visible.contains(x, y);
    }

    // ------------------------------------------------------------------ characters and leaves

    public static boolean isAllBlank(char[] chars) {
        for (char c : chars) {
            if (!Character.isWhitespace(c) && c != '\u3000') {
                return false;
            }
        }
        return true;
    }

    /** True when every character is a control or mark character (below a blank). */
    public static boolean isAllSpecialChars(char[] chars) {
        for (char c : chars) {
            if (c >= ' ') {
                return false;
            }
        }
        return true;
    }

    /** True for a leaf that shows a placeholder in place of text (its length given). */
    public static boolean isPlaceholderLeaf(Element2 leaf, int length) {
        return leaf != null && leaf.getType(null) != 0 && length <= 1;
    }

    // ------------------------------------------------------------------ shapes and text boxes

    public static boolean hasTextObject(ShapeObject[] shapes) {
        if (shapes != null) {
            for (ShapeObject s : shapes) {
                if (s != null && s.getDataByPointer() instanceof TextObject) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isAllTextObjects(ShapeObject[] shapes) {
        if (shapes == null || shapes.length == 0) {
            return false;
        }
        for (ShapeObject s : shapes) {
            if (s == null || !(s.getDataByPointer() instanceof TextObject)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isSameShape(ShapeObject a, ShapeObject b) {
        return a == b;
    }

    public static ShapeObject getShapeAt(SimpleTextView view) {
        return null;
    }

    public static boolean canSelectShape(SimpleTextView view, long offset, boolean b) {
        return false;
    }

    /**
     * The one character selected is a shape's anchor: a shape stands at the selection start, as
     * WPSelectionHelper tests a one-unit selection before it selects the shape (getShapeByOffset).
     */
    public static boolean isShapeAnchor(SimpleTextView view) {
        Document2 doc = view.getDocument();
        long start = Math.min(view.getSelectionStart(), view.getSelectionEnd());
        return doc != null && WPShapeUtil.getShapeByOffset(doc, start) != null;
    }

    /** Deletes the view's selection (one undo step), as the view's actions delete. */
    public static void deleteSelection(SimpleTextView view) {
        long[] selection = view.getSelectionArray();
        if (selection == null) {
            return;
        }
        view.initActiveCompoundEdit();
        view.getActionManager().delete(view, selection);
        view.fireUndoableEditUpdate(MenuLabels.clear);
    }

    /** Offset of the first anchored shape of the list, or -1. */
    public static long getObjectsOffset(Document2 doc, ShapeObject[] shapes) {
        long first = -1L;
        if (shapes != null) {
            for (ShapeObject shape : shapes) {
                long offset = shape == null ? -1L : WPShapeUtil.getShapeOffset(doc, shape);
                if (offset >= 0 && (first < 0 || offset < first)) {
                    first = offset;
                }
            }
        }
        return first;
    }

    /** offset lies in pasted-link text of the view's document (handler 1). */
    public static boolean isLinkSelection(SimpleTextView view, long offset) {
        Object handler = view.getDocument().getHandler(1);
        return handler instanceof PasteLinkHandler && ((PasteLinkHandler) handler).isInsideLink(offset);
    }

    public static void moveTextBox(SimpleTextView view, ShapeObject shape, double offset) {
    }

    /**
     * Sets the box the text of a range is laid out in: the paper size and the margins (the text
     * box's insets) of its section, where a text box keeps them (TextControl.setTextBoxSize sets the
     * size alone).
     */
    public static void setTextBoxSize(Document2 doc, ComposeElement range, float width, float height, float top,
            float left, float bottom, float right) {
        STAttrStyleManager m = doc.getAttributeStyleManager();
        ESimpleAttributeSet set = new ESimpleAttributeSet();
        TextControl.setSectionSize(m, set, width, height);
        m.setSectionMargin(set, m.createMargin(top, bottom, left, right, 0, 0, 0, 0, 0, 0, 0));
        doc.setSectionAttributes(range.getStartOffset(doc), range.getLength(doc), set);
    }

}
