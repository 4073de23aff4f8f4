package emo.simpletext.control;

import android.view.View;

import app.commonobj.style.TextAttribute2;
import app.editor.ShapeObject;
import app.editor2.EditWordHolder;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEditor;
import doc.model.api.DocumentEvent;
import doc.model.api.Element2;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.DoorsRegistry;
import emo.graphics.objects.SolidObject;
import emo.main.MainApp;
import emo.simpletext.model.AttributeUtil;
import emo.commonkit.font.FontUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.control.EWord;
import emo.wp.funcs.WPBridge;
import app.editor.control.WordPageHelper;
import emo.wp.control.TextObject;
import emo.wp.control.TextObjectKit;
import emo.wp.control.WPManager;
import emo.wp.control.WordProcessor;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.zoom.ZoomHandler;
import emo.wp.model.WPDocument;
import layout.view.LayoutRoot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The text editing facade: what kind of text component or document content a type code is, the
 * offset areas, the active text view, and the registries of the text editing part (views and their
 * layout roots, the texts of cells and shapes, zooms). The registries are kept as services of the
 * application; getInstance and its other names give this facade, whose instance methods pass on
 * to them.
 * <p>
 * Component and content types: 0, 1 and 2 text documents (2 web layout), 3 headers and footers,
 * 4 notes, 5 comments, 6 and 15 to 18 plain text components, 7 text boxes and shape text of a
 * document, 8 presentation outline, 9 and 10 slide text, 11 cell editor, 12 shape text of sheets,
 * 13 table content, 14 sheet text boxes, 19 shape ranges, 25 read view.
 */
public final class TextControl {

    private static final TextControl INSTANCE = new TextControl();

    public static final int lowSpeed = 1;
    public static final int defaultSpeed = 2;
    public static final int mediumSpeed = 3;
    public static final int highSpeed = 5;
    public static final int maxSpeed = 8;

    /** Screen resolution (dots per inch, x and y) the text layout converts with. */
    public static final float[] dpi = { 96f, 96f };

    /** Font sizes of the size list (points), the steps of grow and shrink. */
    private static final float[] FONT_SIZES = { 5f, 5.5f, 6.5f, 7.5f, 8f, 9f, 10f, 10.5f, 11f, 12f, 14f, 16f, 18f, 20f, 22f,
            24f, 26f, 28f, 36f, 42f, 48f, 72f };

    private static SimpleTextView activeView;
    private static int scrollSpeed = defaultSpeed;
    private static boolean smoothScroll = true;
    private static boolean rulerUpdate = true;
    private static boolean fastMode;
    private static boolean pageKeyDown;
    private static boolean linkEditing;
    private static boolean outsideFocus;
    private static boolean editorFocused;
    private static boolean embeddedEditing;
    private static boolean caretSync;
    private static boolean protectedMode;
    private static boolean printPreview;
    private static long caretOffset = -1;
    private static int keyCount;
    private static final boolean[] keyStates = new boolean[8];

    private TextControl() {
    }

    // ================================================================ registries

    public static TextControl getInstance() { return INSTANCE; }
    public static WPManager getManager() {
        return (WPManager) WPManager.getManager3();
    }

    // The view registry under its other names.

    /** The registry of the texts of cells, text boxes and shapes. */
    public static TextObjectKit getTextManager() {
        TextObjectKit kit = (TextObjectKit) MainApp.getInstance().getService(TextObjectKit.class);
        if (kit == null) {
            kit = new TextObjectKit();
            MainApp.getInstance().registerService(TextObjectKit.class, kit);
        }
        return kit;
    }
    /** The view to repaint for a text view: the view itself. */
    public static View getPainter(SimpleTextView view) { return view; }

    /** Marks the start (or end) of an edit that a layout change must not interrupt. */
    /** The text of [start, end), cut to maxLength characters. */
    public static String getPlainText(Document2 doc, long start, long end, int maxLength) {
        long len = Math.max(0L, Math.min(end - start, maxLength));
        return len == 0 ? "" : doc.getTextString(start, len);
    }

    /** The shape anchored at offset of the document, or null. */
    public static ShapeObject getShapeAt(Document2 doc, long offset) {
        Element2 leaf = doc.getLeaf(offset);
        if (leaf == null || leaf.getType(doc) == 0) {
            return null;
        }
        Object o = emo.simpletext.model.ElementUtil.getObject(doc.getAuxSheet(), 49, leaf.getAttrsID());
        return o instanceof ShapeObject ? (ShapeObject) o : null;
    }

    /** Offset of the anchor of the shape being edited in the view, or -1. */
    public static long getEditObjectOffset(SimpleTextView view, ShapeObject shape) {
        if (shape == null) {
            return -1L;
        }
        Object data = shape.getDataByPointer();
        return data instanceof TextObject ? ((TextObject) data).getStartOffset() : -1L;
    }

    /** True when the paragraph at start is a special one (a table or a typed paragraph). */
    public static boolean isSpecialParagraph(SimpleTextView view, long start) {
        return emo.simpletext.model.ElementUtil.isSpecialParagraph(view.getDocument(), start);
    }

    /** Positions in text boxes and other areas than the view's own cannot take the operation. */
    public static boolean isUnsupportedPosition(SimpleTextView view, long offset) {
        long dot = view.getCaret().getDotOffset();
        return ElementFactory.getAreaType(offset) != ElementFactory.getAreaType(dot);
    }

    /** The balloon state of a text view (whether it shows comments beside the page). */
    public static emo.wp.funcs.comment.BalloonInfo getBalloonInfo(SimpleTextView view) {
        return view == null ? null : new emo.wp.control.BalloonControl(view);
    }

    /** The zoom settings of the views. */
    public static ZoomHandler getZoomManager() {
        ZoomHandler z = (ZoomHandler) MainApp.getInstance().getService(ZoomHandler.class);
        if (z == null) {
            z = new ZoomHandler();
            MainApp.getInstance().registerService(ZoomHandler.class, z);
        }
        return z;
    }

    // ---------------------------------------------------------------- instance side: the registries

    public LayoutRoot getIRoot(Document2 doc, int viewType) {
        return getManager().getIRoot(doc, viewType);
    }

    public SimpleTextView getEWord(Document2 doc) {
        return getManager().getEWord(doc);
    }

    public SimpleTextView[] getEWordArray(Document2 doc) {
        return getManager().getEWordArray(doc);
    }

    public Document2 getDocument(DoorsSheet sheet) {
        return getManager().getDocument(sheet);
    }

    public Document2 getDocFowWP(DoorsSheet sheet) {
        return getManager().getDocFowWP(sheet);
    }

    public void registerdocSheetForWP(Document2 doc, DoorsSheet sheet) {
        getManager().registerdocSheetForWP(doc, sheet);
    }

    public void fireViewChangedUpdate(Document2 doc, DocumentEvent event) {
        getManager().fireViewChangedUpdate(doc, event);
    }

    public void updateStructure(SimpleTextView view, DocumentEvent event) {
        getManager().updateStructure(view, event);
    }

    public void checkOtherWordOffset(SimpleTextView view) {
        getManager().checkOtherWordOffset(view);
    }

    public SimpleTextView getTextEditor(DoorsSheet sheet, int type) {
        return getTextManager().getTextEditor(sheet, type);
    }

    public void disposeSheetTable() {
        getTextManager().disposeSheetTable();
    }

    public app.solid.ViewZoomSetting getCurrentViewZoomData(SimpleTextView view) {
        return getZoomManager().getCurrentViewZoomData(view);
    }

    public float getCurrentViweZoom(SimpleTextView view) {
        return getZoomManager().getCurrentViweZoom(view);
    }

    /** The view's window changed size: the zoom is recomputed for the page it shows. */
    public void windowSizeChanged(SimpleTextView view) {
        getZoomManager().windowSizeChanged(view);
    }

    // ================================================================ the active view

    /** The text view being edited: the one last activated, else the editor of the text document pane. */
    public static SimpleTextView getActiveView() {
        if (activeView != null && !activeView.isBeginDispose()) {
            return activeView;
        }
        MainApp app = MainApp.getInstance();
        Object pane = app == null ? null : app.getApplicationPane();
        if (pane instanceof WordProcessor) {
            return ((WordProcessor) pane).getEditor();
        }
        return null;
    }

    public static void setActiveView(SimpleTextView view) {
        activeView = view;
    }

    /**
     * The text editor now editing, as the application pane gives it (info 0): in a sheet the cell
     * editor while a cell is edited, else the editor of the shape whose text is edited; null when none.
     */
    public static SimpleTextView getCurrentEditor() {
        MainApp app = MainApp.getInstance();
        Object editor = app == null ? null : app.getApplicationPane().getApplicationInfo(0, null);
        return editor instanceof SimpleTextView ? (SimpleTextView) editor : null;
    }

    private static WordPageHelper textHelper;

    /**
     * The word processor's services for the other editors (sheets, slides, shapes): paste of text
     * boxes and styles, page views of graphics, comments, watermarks. One instance (WPBridge).
     */
    public static WordPageHelper getTextHelper() {
        if (textHelper == null) {
            textHelper = new WPBridge();
        }
        return textHelper;
    }

    public static EWord getActiveWord() {
        SimpleTextView v = getActiveView();
        return v instanceof EWord ? (EWord) v : null;
    }

    /** The main text view a view belongs to (a text box's host document view, else itself). */
    public static SimpleTextView getMainTextControl(SimpleTextView view) {
        SimpleTextView main = view == null ? null : getManager().getEWord(view.getDocument());
        return main != null ? main : view;
    }

    public static SimpleTextView forView(EWord view) {
        return view;
    }

    public static SimpleTextView getEditHost(SimpleTextView view) {
        return view;
    }

    public static SimpleTextView getPdfView(SimpleTextView view) {
        return view;
    }

    /** The application pane (a WordProcessor) that holds the view, or null. */
    public static Object getWordProcessor(SimpleTextView view) {
        MainApp app = MainApp.getInstance();
        Object pane = app == null ? null : app.getApplicationPane();
        return pane instanceof WordProcessor ? pane : null;
    }

    public static EditWordHolder getEditWordHolder(SimpleTextView view) {
        Object wp = getWordProcessor(view);
        return wp instanceof EditWordHolder ? (EditWordHolder) wp : null;
    }

    /** Refreshes a view after a change made outside its document events. */
    public static void refreshView(SimpleTextView view) {
        if (view != null) {
            view.postInvalidate();
        }
    }

    public static void notifyLayout(SimpleTextView view, long start, long end) {
        refreshView(view);
    }

    /** Lays the view out again from a paragraph (index, offset in it); as notifyLayout, the view is refreshed. */
    public static void fireLayoutEvent(SimpleTextView view, int paragraph, long offsetInParagraph) {
        refreshView(view);
    }

    public static void flush() {
        SimpleTextView v = getActiveView();
        if (v != null) {
            v.postInvalidate();
        }
    }

    /** The visible part of a view, in view coordinates (its scroll position and size). */
    public static Rectangle getVisibleBounds(SimpleTextView view, boolean includeScroll) {
        return new Rectangle(includeScroll ? view.getScrollX() : 0, includeScroll ? view.getScrollY() : 0, view.getWidth(),
                view.getHeight());
    }

    // ================================================================ component and content types

    public static boolean isWordType(int t) { return t == 0 || t == 1 || t == 2 || t == 25; }
    public static boolean isPageLayoutType(int t) { return t == 0 || t == 1; }
    /** The layout view: WpViewModeHandler.installLayoutView gives the view component type 23. */
    public static boolean isLayoutMode(int t) { return t == 23; }
    public static boolean isComplexScriptType(int t) { return isWordType(t) || isPresentationType(t); }
    public static boolean isRichContentType(int t) { return isWordType(t) || t == 3 || t == 4; }
    public static boolean isFloatSupported(int t) { return isWordType(t) || t == 3; }
    public static boolean isTableEnabled(int t) { return isWordType(t) || t == 3 || t == 4 || t == 7; }
    public static boolean hasSelectionHandles(int t) { return isWordType(t) || isTextBoxType(t) || isPresentationType(t); }
    public static boolean isFullRepaintType(int t) { return isTextBoxType(t) || isPresentationType(t); }
    public static boolean isReadOnlyComponent(int t) { return t == 25; }
    public static boolean isSecondaryProduct(int t) { return t == 15 || t == 16 || t == 17 || t == 18; }

    public static boolean isHeaderFooterType(int t) { return t == 3; }
    public static boolean isNoteType(int t) { return t == 4; }
    public static boolean isCommentType(int t) { return t == 5; }

    public static boolean isSimpleTextType(int t) { return t == 6 || (t >= 15 && t <= 18); }
    /** One-line simple text components (15, 17): their text is centred when empty (initRootViewLocation). */
    public static boolean isTextFieldType(int t) { return t == 15 || t == 17; }
    /** Multi-line simple text components (16, as the formula bar's text area, and 18). */
    public static boolean isTextAreaType(int t) { return t == 16 || t == 18; }
    public static boolean isSpecialContentType(int t) { return isSimpleTextType(t) || isPresentationType(t); }
    public static boolean isTextBoxType(int t) { return t == 7 || t == 14 || t == 19; }
    public static boolean isEmbeddedComponent(int t) { return t == 7 || t == 12 || t == 14 || t == 19; }
    /** Components whose document holds floating shapes (WPShapeModel's current objects). */
    public static boolean isShapeComponent(int t) { return isFloatSupported(t); }
    public static boolean isNestedEditor(int t) { return isEmbeddedComponent(t) || t == 13; }
    public static boolean isMediaType(int t) { return t == 19; }

    /** Presentation editors and their documents: 8, 9, 10 and 14, the slides' text boxes (PUndoManager installs on 14 and 10). */
    public static boolean isPresentationType(int t) { return t == 8 || t == 9 || t == 10 || t == 14; }
    public static boolean isSlideType(int t) { return t == 9 || t == 10; }

    /** The presentation content types, as BNUtility.isInPG (8 outline, 11 notes; 12, sheet text, is not one: callers test `type == 12 ||` beside it). */
    public static boolean isSheetType(int t) { return t == 8 || t == 9 || t == 10 || t == 11 || t == 14; }
    /**
     * The spreadsheet's text components, whose edits are keyed by the book's selected sheets
     * (EWord.fireActiveCompoundEdit): a sheet shape's text, 12. No line shows another sheet
     * component type; the presentation types (isSheetType) have no spreadsheet book.
     */
    public static boolean isSpreadsheetComponent(int t) { return t == 12; }
    public static boolean isCellType(int t) { return t == 11 || t == 13; }
    public static boolean isFormulaView(int t) { return t == 11; }
    /**
     * View types of a text document that take the two-finger wheel toggle: the editing views that
     * WpViewModeHandler installs with the wheel on (0 normal, 1 outline, 2 page, 23 layout, 27
     * draft); the read views 25 and 28 turn it off.
     */
    public static boolean isWheelScrollView(int t) { return t == 0 || t == 1 || t == 2 || t == 23 || t == 27; }
    public static boolean isTableContentType(int t) { return t == 13; }

    // the type names the editing functions use
    public static boolean isSubDocumentType(int t) { return t == 3 || t == 4 || t == 5; }
    /** Character width adjustment works in text documents only. */
    public static boolean isAdjustWidthDisabled(int t) { return !isWordType(t); }

    /** The colour scheme of a theme colours the text of slides and shapes. */
    public static boolean supportsColorScheme(int t) { return isPresentationType(t) || isEmbeddedComponent(t); }
    public static boolean needsViewSwitch(int viewType) { return viewType != 0 && viewType != 10; }

    public static int getDocType(Document2 doc) { return doc == null ? -1 : doc.getContentType(); }

    /** Whether offset is where a view line of the view starts (the end of the line before it). */
    public static boolean isLineBoundary(SimpleTextView view, long offset, boolean bias) {
        app.layout.LineLayoutView line = app.layout.BorderUtil.getLineView(view, offset, bias);
        return line != null && offset > 0 && line.getStartOffset(view.getDocument()) == offset;
    }

    /**
     * A key of a caret position: equal offsets give equal keys (WPAttributeControl keeps the
     * highlight colour while the caret's key stays the same).
     */
    public static int toCaretKey(long offset) {
        return Long.hashCode(offset);
    }

    /**
     * Outline level (0-8, 9 body text) of the paragraph at offset in the active view: what the
     * status control buckets after every caret move (WpStatusControl.updateLastLevel).
     */
    public static int getParagraphLevel(long offset) {
        SimpleTextView view = getActiveView();
        Document2 doc = view == null ? null : view.getDocument();
        Element2 para = doc == null ? null : doc.getParagraph(offset);
        int level = para == null ? 9 : doc.getAttributeStyleManager().getParaLevel(para.getAttributes());
        return level < 0 || level > 9 ? 9 : level;
    }

    // ================================================================ offsets

    /** True when offset lies in the text of a comment. */
    public static boolean isCommentOffset(long offset) {
        return emo.wp.control.CommentEditor.isCommentOffset(offset);
    }

    /** True when offset lies in the text of a text box or shape. */
    public static boolean isInTextBox(long offset) { return isShapeOffset(offset) && !isCommentOffset(offset); }

    public static boolean isMainOffset(long offset) { return ElementFactory.getAreaType(offset) == ElementFactory.BODY; }
    public static boolean isOutsideMainText(long offset) { return !isMainOffset(offset); }
    public static boolean isPageOffset(long offset) {
        long a = ElementFactory.getAreaType(offset);
        return a == ElementFactory.HEADER || a == ElementFactory.FOOTER;
    }
    public static boolean isShapeOffset(long offset) { return ElementFactory.getAreaType(offset) == ElementFactory.CELL; }
    public static boolean isValidOffset(long offset) { return offset >= 0; }
    /** The text area a hit offset lies in: 0 the main text, else the area number (header 1 ... cell 5). */
    public static int getHitFlag(long offset) { return (int) (ElementFactory.getAreaType(offset) >>> 60); }

    // ================================================================ document questions

    /** The offset lies in a tracked insertion or deletion. */
    public static boolean isRevisionAt(Document2 doc, long offset) {
        Element2 leaf = doc.getLeaf(offset);
        return leaf != null && doc.getAttributeStyleManager().getRevision(leaf) != null;
    }

    /** Areas whose edits are never tracked: everything but the body. */
    public static boolean isNoTrackArea(WPDocument doc, long offset) { return !isMainOffset(offset); }
    public static boolean isTrackExempt(Document2 doc, long offset) { return !isMainOffset(offset); }

    /** A table may be edited when changes are not tracked, or the position is not in a tracked change. */
    public static boolean canEditTable(Document2 doc, long offset) {
        return !doc.isTrackRevisions() || !isRevisionAt(doc, offset);
    }

    /** The offset is in a protected range of a protected document. */
    public static boolean isProtected(Document2 doc, long offset) {
        return protectedMode && isMainOffset(offset);
    }

    public static boolean isProtected() { return protectedMode; }

    public static boolean isSolidAt(Document2 doc, long offset) {
        Element2 leaf = doc.getLeaf(offset);
        return leaf != null && doc.getAttributeStyleManager().getAutoshape(leaf) >= 0;
    }

    public static boolean hasSolid(SimpleTextView view, long offset) { return isSolidAt(view.getDocument(), offset); }
    public static boolean isObjectAt(SimpleTextView view, long offset, boolean before) {
        return isSolidAt(view.getDocument(), before ? offset - 1 : offset);
    }

    public static boolean isInTable(SimpleTextView view, long offset) {
        Element2 p = view.getDocument().getParagraph(offset);
        return p != null && emo.simpletext.model.ParagraphUtil.isTableParagraph(view.getDocument(), p);
    }

    /** The character at offset is the paragraph mark (or, with before, the one before offset is). */
    public static boolean isParagraphMarkAt(SimpleTextView view, long offset, boolean before) {
        Document2 doc = view.getDocument();
        long pos = before ? offset - 1 : offset;
        if (pos < 0) {
            return false;
        }
        char c = doc.getChar(pos);
        return ElementFactory.isParagraphMark(c);
    }

    /** Moving back over offset is needed when it follows a paragraph mark at the end of a selection. */
    public static boolean shouldMoveBack(SimpleTextView view, long offset, boolean atEnd) {
        return atEnd && offset > 0 && isParagraphMarkAt(view, offset, true);
    }

    /** Start of the line (the paragraph) of offset: in a table, the paragraph of its innermost cell; count -2 (the callers'). */
    public static long getLineStart(Document2 doc, long offset, int count) {
        Element2 p = emo.simpletext.model.ParagraphUtil.computeParagraph(doc, offset);
        return p == null ? offset : p.getStartOffset(doc);
    }

    public static int getParagraphStyleIndex(Document2 doc, Element2 para) {
        return AttributeUtil.getAttr(para.getAttributes(doc), -307);
    }

    // ================================================================ text direction and selection

    public static Integer getTextDirection(SimpleTextView view) {
        Document2 doc = view.getDocument();
        Element2 p = doc.getParagraph(view.getCaret().getFocusOffset());
        return Integer.valueOf(p == null ? 0 : doc.getAttributeStyleManager().getDirection(p));
    }

    public static Integer getTextRotation(SimpleTextView view) {
        Document2 doc = view.getDocument();
        Element2 s = doc.getSection(view.getCaret().getFocusOffset());
        return Integer.valueOf(s == null ? 0 : doc.getAttributeStyleManager().getTextDirection(s));
    }

    /** Direction of the paragraphs of [start, end): 0 or 1 when they agree, -1 when they differ. */
    public static int getRangeTextDirection(SimpleTextView view, long start, long end) {
        Document2 doc = view.getDocument();
        int dir = -2;
        long pos = start;
        while (pos < Math.max(end, start + 1)) {
            Element2 p = doc.getParagraph(pos);
            if (p == null) {
                break;
            }
            int d = doc.getAttributeStyleManager().getDirection(p);
            if (dir != -2 && d != dir) {
                return -1;
            }
            dir = d;
            long next = p.getEndOffset(doc);
            if (next <= pos) {
                break;
            }
            pos = next;
        }
        return dir == -2 ? 0 : dir;
    }

    public static int getSelectionTextDirection(SimpleTextView view) {
        return getRangeTextDirection(view, view.getSelectionStart(), view.getSelectionEnd());
    }

    public static boolean getSelectTextStatus(SimpleTextView view) {
        return view.getSelectionStart() != view.getSelectionEnd();
    }

    /** Selects the word (or, with extend, extends the selection to the word) at offset. */
    public static void selectBlock(SimpleTextView view, long offset, boolean extend) {
        long start = ElementFactory.getWordStart(view, offset);
        long end = ElementFactory.getWordEnd(view, offset);
        if (extend) {
            view.getCaret().moveToOffset(end, true);
        } else {
            view.select(start, end);
        }
    }

    /** A click at offset: places the caret there; false when the view cannot take it. */
    public static boolean handleClickAt(SimpleTextView view, long offset, Point point, int clicks, boolean shift, boolean alt) {
        if (offset < 0) {
            return false;
        }
        view.getCaret().moveToOffset(offset, shift);
        return true;
    }

    /** The next offset from start toward point on the same line, for dragging. */
    public static long getNextOffset(EWord view, long start, long point) {
        return point >= start ? Math.min(point, view.getDocument().getAreaEndOffset(start) - 1) : Math.max(point, 0);
    }

    /**
     * Cuts a selection array ({count, n, start1, end1, ...}; n is kept) into runs of Latin and of East Asian
     * text when attrs sets a font name (106 Latin, 107 Asian), so that each run takes its own
     * font: returns {the new selection array, one type per range: 1 Latin run, 2 Asian run}.
     * Null when attrs sets no font name or the selection is empty: the callers keep their ranges.
     */
    public static long[][] splitRanges(SimpleTextView view, AttributeSet2 attrs, long[] selection) {
        Document2 doc = view.getDocument();
        if (selection == null || selection.length < 4 || attrs == null
                || !AttributeUtil.hasAttribute(attrs, 106, doc) && !AttributeUtil.hasAttribute(attrs, 107, doc)) {
            return null;
        }
        ArrayList<long[]> list = new ArrayList<long[]>();
        for (int i = 1; i <= selection[0] && 2 * i + 1 < selection.length; i++) {
            long pos = Math.min(selection[2 * i], selection[2 * i + 1]);
            long end = Math.max(selection[2 * i], selection[2 * i + 1]);
            while (pos < end) {
                boolean asian = FontUtil.isAsianChar(doc.getChar(pos));
                long runEnd = pos + 1;
                while (runEnd < end && FontUtil.isAsianChar(doc.getChar(runEnd)) == asian) {
                    runEnd++;
                }
                list.add(new long[] { pos, runEnd, asian ? 2 : 1 });
                pos = runEnd;
            }
        }
        if (list.isEmpty()) {
            return null;
        }
        long[] ranges = new long[2 + 2 * list.size()];
        long[] types = new long[list.size()];
        ranges[0] = list.size();
        ranges[1] = selection[1];
        for (int i = 0; i < list.size(); i++) {
            long[] run = list.get(i);
            ranges[2 + 2 * i] = run[0];
            ranges[3 + 2 * i] = run[1];
            types[i] = run[2];
        }
        return new long[][] { ranges, types };
    }

    /** Sets leaf attributes on [start, start + length) of the view's document. */
    public static void setRangeAttributes(SimpleTextView view, long start, long length, AttributeSet2 attrs) {
        view.getDocument().setLeafAttributes(start, length, attrs);
    }

    /** Sets the attributes on the range and on the paragraph mark that ends it. */
    public static void applyToParagraphEnd(SimpleTextView view, long start, long length, AttributeSet2 attrs) {
        Document2 doc = view.getDocument();
        Element2 p = doc.getParagraph(start + Math.max(length - 1, 0));
        long end = p == null ? start + length : p.getEndOffset(doc);
        doc.setLeafAttributes(start, Math.max(length, end - start), attrs);
    }

    /** The attribute value of key shared by [from, to), or Integer.MIN_VALUE when it varies. */
    public static int getIntValueAt(SimpleTextView view, long from, long to) {
        Document2 doc = view.getDocument();
        Element2 leaf = doc.getLeaf(from);
        if (leaf == null) {
            return Integer.MIN_VALUE;
        }
        int id = leaf.getAttrsID();
        long pos = doc.getLeafEndOffset(from);
        while (pos < to) {
            Element2 next = doc.getLeaf(pos);
            long nextEnd = doc.getLeafEndOffset(pos);
            if (next == null || nextEnd <= pos) {
                break;
            }
            if (next.getAttrsID() != id) {
                return Integer.MIN_VALUE;
            }
            pos = nextEnd;
        }
        return id;
    }

    // ================================================================ attributes

    public static ESimpleAttributeSet createAttributeSet(Document2 doc, AttributeSet2 attrs) {
        return attrs == null ? new ESimpleAttributeSet() : new ESimpleAttributeSet(attrs, doc);
    }

    public static ESimpleAttributeSet toSimpleAttributes(DocumentEditor editor, AttributeSet2 attrs) {
        return createAttributeSet(editor instanceof Document2 ? (Document2) editor : null, attrs);
    }

    /** The paragraph attributes of the paragraph at the caret of a view (index 0) or its section (1). */
    public static ESimpleAttributeSet getParaAttrs(SimpleTextView view, int which) {
        Document2 doc = view.getDocument();
        long pos = view.getCaret().getFocusOffset();
        Element2 e = which == 0 ? doc.getParagraph(pos) : doc.getSection(pos);
        return createAttributeSet(doc, e);
    }

    /** Writes the set character attributes of a text attribute record into set. */
    public static void applyCharFormat(STAttrStyleManager m, ESimpleAttributeSet set, TextAttribute2 attr) {
        if (attr.isBoldSetFlag()) {
            m.setBold(set, attr.isBold());
        }
        if (attr.isSpaceSet()) {
            m.setItalic(set, attr.isItalic());
        }
        if (attr.getFontSize() > 0) {
            m.setFontSize(set, attr.getFontSize());
        }
        if (attr.isUnderlineSet()) {
            m.setUnderlineType(set, attr.isUnderlined() ? 1 : 0);
        }
    }

    /** Copies the set values of from into to. */
    public static void mergeTextAttribute(TextAttribute2 to, TextAttribute2 from) {
        if (from.isBoldSetFlag()) {
            to.setBoldSet(true);
            to.setBold(from.isBold());
        }
        if (from.isSpaceSet()) {
            to.setItalicSet(true);
            to.setItalic(from.isItalic());
        }
        if (from.getFontSize() > 0) {
            to.setFontSize(from.getFontSize());
        }
        if (from.isUnderlineSet()) {
            to.setUnderlineSet(true);
            to.setUnderline(from.isUnderlined());
        }
        if (from.isFontIdSet()) {
            to.setFontIdSet(true);
            to.setFontId(from.getFontId());
        }
    }

    /** One record with the values all records share. */
    public static TextAttribute2 combineTextAttributes(TextAttribute2[] attrs) {
        TextAttribute2 r = new TextAttribute2();
        if (attrs == null || attrs.length == 0) {
            return r;
        }
        mergeTextAttribute(r, attrs[0]);
        for (int i = 1; i < attrs.length; i++) {
            if (attrs[i].isBold() != r.isBold()) {
                r.setBoldSet(false);
            }
            if (attrs[i].isItalic() != r.isItalic()) {
                r.setItalicSet(false);
            }
            if (attrs[i].getFontSize() != r.getFontSize()) {
                r.setFontSize(0);
            }
        }
        return r;
    }

    // ================================================================ editing helpers of the key, mouse and input handlers

    /** The caret keys (Android key codes: arrows, page up/down, home, end): they move, they do not edit. */
    public static boolean isNavigationKey(int keyCode) {
        switch (keyCode) {
            case 19: case 20: case 21: case 22: case 92: case 93: case 122: case 123:
                return true;
            default:
                return false;
        }
    }

    /** After a caret move by key: the typing format is taken from the new position and the caret is shown. */
    public static void afterCaretMove(SimpleTextView view, long offset) {
        InputAttrManager input = view.getInputAttrManager();
        if (input != null) {
            input.refresh();
        }
        Rectangle rect = view.getUI() != null ? view.getUI().getCaretRect(offset, false) : null;
        if (rect != null) {
            view.scrollRectToVisible(rect);
        }
    }

    /**
     * The start of the object range that covers [start, end]: a range ending in the middle of a placeholder
     * or an embedded object is widened back to the object's start; otherwise start is kept.
     */
    public static long adjustOffset(SimpleTextView view, long start, long end) {
        Document2 doc = view.getDocument();
        if (end <= start || end > doc.getAreaEndOffset(start)) {
            return start;
        }
        Element2 leaf = doc.getLeaf(end - 1);
        long leafStart = leaf.getStartOffset(doc);
        if (leafStart < start && doc.getAttributeStyleManager().getPlaceHolder(leaf.getAttributes()) > 0) {
            return leafStart;
        }
        return start;
    }

    /** Widens the range {anchor, focus, old focus} so that it neither starts nor ends inside a placeholder. */
    public static void adjustRange(SimpleTextView view, long[] range) {
        long min = Math.min(range[0], range[1]);
        long max = Math.max(range[0], range[1]);
        long start = adjustOffset(view, min, min + 1);
        if (range[0] <= range[1]) {
            range[0] = start;
        } else {
            range[1] = start;
        }
        if (max > min) {
            Document2 doc = view.getDocument();
            Element2 leaf = doc.getLeaf(max - 1);
            if (doc.getAttributeStyleManager().getPlaceHolder(leaf.getAttributes()) > 0) {
                long leafEnd = leaf.getEndOffset(doc);
                if (range[0] <= range[1]) {
                    range[1] = leafEnd;
                } else {
                    range[0] = leafEnd;
                }
            }
        }
    }

    /** Start of the word before offset (ctrl+left): blanks before the caret are skipped first by the caller. */
    public static long previousWordOffset(SimpleTextView view, long offset) {
        Document2 doc = view.getDocument();
        long areaStart = doc.getAreaStartOffset(offset);
        if (offset <= areaStart) {
            return areaStart;
        }
        long start = ElementFactory.getWordStart(view, offset);
        return start < offset ? start : ElementFactory.getWordStart(view, offset - 1);
    }

    /** The range [start, end) holds the paragraph mark at its end (before) or start. */
    public static boolean isRangeAtParaMark(SimpleTextView view, long start, long end, boolean before) {
        if (end <= start) {
            return false;
        }
        return isParagraphMarkAt(view, before ? end : start, before);
    }

    /** A character after which typing starts a new word (blanks, punctuation, breaks). */
    public static boolean isBreakChar(char c) {
        return Character.isWhitespace(c) || c == '\u3000' || ElementFactory.isParagraphMark(c)
                || !Character.isLetterOrDigit(c) && c != '\'' && c != '_';
    }

    /**
     * The case of a text for shift+F3: 0 no letters, 1 all lower case, 2 first letter capital and the
     * rest lower case, 3 all capitals, -1 mixed.
     */
    public static int getCaseType(String text) {
        boolean lower = false;
        boolean upper = false;
        boolean firstUpper = false;
        boolean seenLetter = false;
        boolean restUpper = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isLetter(c)) {
                continue;
            }
            boolean up = Character.isUpperCase(c);
            if (!seenLetter) {
                firstUpper = up;
                seenLetter = true;
            } else if (up) {
                restUpper = true;
            }
            lower |= Character.isLowerCase(c);
            upper |= up;
        }
        if (!seenLetter) {
            return 0;
        }
        if (!upper) {
            return 1;
        }
        if (!lower) {
            return 3;
        }
        return firstUpper && !restUpper ? 2 : -1;
    }

    /** The document's protection mode (0 none, 1 tracked changes, 2 comments, 3 forms, more read only). */
    public static int getProtectType(Document2 doc) {
        return doc.getAttributeStyleManager().getDocProtectMode((AttributeSet2) doc);
    }

    /** The section type of the section at offset of the active view (0 continuous, else a new-page kind). */
    public static int getSectionType(long offset) {
        SimpleTextView view = getActiveView();
        if (view == null) {
            return 0;
        }
        Document2 doc = view.getDocument();
        Element2 section = doc.getSection(offset);
        return section == null ? 0 : doc.getAttributeStyleManager().getSectionType(section.getAttributes());
    }

    /** The offset lies in a text form field of the active view. */
    public static boolean isInFormField(long offset) {
        SimpleTextView view = getActiveView();
        return view != null && emo.wp.funcs.formField.FormFieldUtility.hasFormField(view, offset, offset);
    }

    /** The chars hold far-east text (or the script says so). */
    public static boolean containsFarEastText(char[] chars, boolean farEastScript) {
        if (farEastScript) {
            return true;
        }
        if (chars == null) {
            return false;
        }
        for (char c : chars) {
            if (!isLatinChar(c) && Character.UnicodeScript.of(c) != Character.UnicodeScript.COMMON) {
                return true;
            }
        }
        return false;
    }

    /** A character written with the Latin font: ASCII, Latin-1 and the Latin extended blocks. */
    public static boolean isLatinChar(char c) {
        return c < 0x0250 || c >= 0x1E00 && c < 0x1F00;
    }

    /**
     * The font name for the character c: the far-east name for far-east characters, the complex-script
     * name for complex scripts, else the Latin name.
     */
    public static String resolveFontName(Document2 doc, char c, short[] attrs, short[] paraAttrs, boolean fallBack,
            String latinName, String asiaName, String complexName) {
        STAttrStyleManager m = doc.getAttributeStyleManager();
        if (isLatinChar(c)) {
            return latinName;
        }
        if (emo.commonkit.font.FontUtil.isAsianChar(c, m.isFarEastScript(attrs, paraAttrs, fallBack),
                isSlideType(doc.getContentType()) ? 1 : 0)) {
            return asiaName;
        }
        if (emo.commonkit.font.FontUtil.isComplexChar(c)) {
            return complexName;
        }
        return latinName;
    }

    /** Fills the values that target leaves unset from source (the format already in the text). */
    public static void applyAttribute(TextAttribute2 source, TextAttribute2 target) {
        if (!target.isBoldSetFlag() && source.isBoldSetFlag()) {
            target.setBoldSet(true);
            target.setBold(source.isBold());
        }
        if (!target.isSpaceSet() && source.isSpaceSet()) {
            target.setItalicSet(true);
            target.setItalic(source.isItalic());
        }
        if (target.getFontSize() <= 0 && source.getFontSize() > 0) {
            target.setFontSize(source.getFontSize());
        }
        if (!target.isUnderlineSet() && source.isUnderlineSet()) {
            target.setUnderlineSet(true);
            target.setUnderline(source.isUnderlined());
        }
        if (!target.isFontIdSet() && source.isFontIdSet()) {
            target.setFontIdSet(true);
            target.setFontId(source.getFontId());
        }
    }

    // ================================================================ font sizes

    public static float[] getFontSizeList() {
        return FONT_SIZES.clone();
    }

    /** The next size of the list above (grow) or below size; beyond the list, one point more or less. */
    public static float nextFontSize(float size, float[] list, boolean grow) {
        if (grow) {
            for (float s : list) {
                if (s > size) {
                    return s;
                }
            }
            return size + 1;
        }
        for (int i = list.length - 1; i >= 0; i--) {
            if (list[i] < size) {
                return list[i];
            }
        }
        return Math.max(1, size - 1);
    }

    /** A size typed by the user (points), or -1 when it is not a number. */
    public static float parseFontSize(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Grows or shrinks the font size of each leaf of [start, end) by one point. */
    public static void stepFontSize(DocumentEditor editor, long start, long end, boolean grow) {
        stepSizes(editor, start, end, grow, false, 1F);
    }

    /** Grows or shrinks the font size of each leaf of [start, end) to the next size of the list. */
    public static void stepFontSizeByList(DocumentEditor editor, long start, long end, boolean grow) {
        stepSizes(editor, start, end, grow, true, 1F);
    }

    /**
     * Grows or shrinks the font size of each leaf of [start, end) by amount points (a shape's text
     * following the size change of its box).
     */
    public static void adjustFontSize(DocumentEditor editor, long start, long end, boolean grow, float amount) {
        stepSizes(editor, start, end, grow, false, amount);
    }

    private static void stepSizes(DocumentEditor editor, long start, long end, boolean grow, boolean byList,
            float amount) {
        if (!(editor instanceof Document2)) {
            return;
        }
        Document2 doc = (Document2) editor;
        STAttrStyleManager m = doc.getAttributeStyleManager();
        long pos = start;
        while (pos < end) {
            Element2 leaf = doc.getLeaf(pos);
            long leafEnd = Math.min(end, doc.getLeafEndOffset(pos));
            if (leaf == null || leafEnd <= pos) {
                break;
            }
            float size = m.getFontSize(leaf, emo.simpletext.model.ParagraphUtil.computeParagraph(doc, pos));
            float next = byList ? nextFontSize(size, FONT_SIZES, grow) : (grow ? size + amount : Math.max(1, size - amount));
            ESimpleAttributeSet set = new ESimpleAttributeSet();
            m.setFontSize(set, next);
            doc.setLeafAttributes(pos, leafEnd - pos, set);
            pos = leafEnd;
        }
    }

    /** Scales the font size of the selected leaves by factor. */
    public static void scaleFontSize(SimpleTextView view, long[] selection, double factor) {
        Document2 doc = view.getDocument();
        STAttrStyleManager m = doc.getAttributeStyleManager();
        for (int i = 0; i + 1 < selection.length; i += 2) {
            long pos = selection[i];
            long end = selection[i + 1];
            while (pos < end) {
                Element2 leaf = doc.getLeaf(pos);
                long leafEnd = Math.min(end, doc.getLeafEndOffset(pos));
                if (leaf == null || leafEnd <= pos) {
                    break;
                }
                ESimpleAttributeSet set = new ESimpleAttributeSet();
                m.setFontSize(set, (float) (m.getFontSize(leaf) * factor));
                doc.setLeafAttributes(pos, leafEnd - pos, set);
                pos = leafEnd;
            }
        }
    }

    // ================================================================ sections and text boxes

    /** Sets the paper size (points) of a section attribute set: its paper block (getSectionPaper). */
    public static void setSectionSize(STAttrStyleManager m, ESimpleAttributeSet section, float width, float height) {
        m.setSectionPaper(section, m.setPaperHeight(m.setPaperWidth(m.getSectionPaper(section), width), height));
    }

    /** Sets the paper size of the section of a text range (a text box or shape text). */
    public static void setTextBoxSize(Document2 doc, ComposeElement range, float width, float height, boolean relayout) {
        ESimpleAttributeSet set = new ESimpleAttributeSet();
        setSectionSize(doc.getAttributeStyleManager(), set, width, height);
        long start = range.getStartOffset(doc);
        doc.setSectionAttributes(start, range.getLength(doc), set);
    }

    /**
     * Sets the paragraphs of count-prefixed ranges ({count, 0, start1, end1, ...}) left to right
     * or right to left (the paragraph direction attribute the paragraph dialog writes: 0 / 1).
     */
    public static void setParagraphDirection(Document2 doc, long[] ranges, boolean leftToRight) {
        if (ranges == null || ranges.length < 4) {
            return;
        }
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        doc.getAttributeStyleManager().setDirection(attrs, leftToRight ? 0 : 1);
        for (int i = 1; i <= ranges[0] && 2 * i + 1 < ranges.length; i++) {
            long start = Math.min(ranges[2 * i], ranges[2 * i + 1]);
            long end = Math.max(ranges[2 * i], ranges[2 * i + 1]);
            doc.setParagraphAttributes(start, Math.max(1L, end - start), attrs);
        }
    }

    /**
     * The style manager of the text a shape mediator is editing (its word, the text control of the
     * shape in text editing), or null: what a format applied to the selected shapes builds its
     * attribute set with, as ApplyAttrToShape takes the found text control's document manager.
     */
    public static STAttrStyleManager getStyleManager(app.editor.EditorController mediator) {
        SimpleTextView word = mediator == null ? null : mediator.getWord();
        return word == null || word.getDocument() == null ? null : word.getDocument().getAttributeStyleManager();
    }

    /** The undo manager of the text a shape mediator is editing (its word), or null. */
    public static doc.model.api.UndoManager getUndoManager(app.editor.EditorController mediator) {
        SimpleTextView word = mediator == null ? null : mediator.getWord();
        return word == null ? null : word.getUndoManager();
    }

    /**
     * After a text box's text was laid out again, its view recomputes the box (auto-fit size and
     * repaint) from the text, as the shape text views do after a change (recalcTextBox type 0).
     */
    public static void refreshTextBox(ShapeObject shape, app.editor.EditorController mediator) {
        if (shape != null && mediator != null && mediator.getView() != null) {
            mediator.getView().recalcTextBox(shape, 0);
        }
    }

    /**
     * Applies an attribute set to the whole text of a text object (chart titles and labels, slide text
     * boxes): mode 0 to its characters, 1 to its paragraphs, 2 to its section (the box's vertical
     * alignment and size).
     */
    public static void applyTextAttributes(app.editor2.TextObjectEditor text, AttributeSet2 attrs, int mode) {
        long start = text.getStartOffset();
        long end = text.getEndOffset();
        if (attrs == null || start < 0 || end < start) {
            return;
        }
        Document2 doc = text.beginEditDoc();
        if (mode == 1) {
            doc.setParagraphAttributes(start, end - start, attrs);
        } else if (mode == 2) {
            doc.setSectionAttributes(start, end - start, attrs);
        } else {
            doc.setLeafAttributes(start, end - start, attrs);
        }
        text.endEditDoc(doc);
    }

    /**
     * Applies attrs to the text of each selected text box (mode as applyTextAttributes: 0
     * characters, 1 paragraphs, 2 section) and names the edit undoName in the active view's undo
     * list, as the ruler's plain-text path does with document.setParagraphAttributes. The shape
     * being edited and the text cursor are the caller's state when it chose this path (text boxes
     * selected as objects); each box takes the attributes on all its text.
     */
    public static void applyToShapes(ShapeObject editing, ShapeObject[] shapes, AttributeSet2 attrs, int mode,
            long caret, String undoName) {
        if (shapes == null || attrs == null) {
            return;
        }
        for (ShapeObject shape : shapes) {
            Object data = shape == null ? null : shape.getDataByPointer();
            if (data instanceof app.editor2.TextObjectEditor) {
                applyTextAttributes((app.editor2.TextObjectEditor) data, attrs, mode);
            }
        }
        SimpleTextView view = getActiveView();
        if (view != null) {
            view.fireUndoableEditUpdate(undoName);
        }
    }

    // ================================================================ shapes

    /** Offset of the anchor leaf of a shape in a view's document, or -1. */
    public static long getObjectOffset(SimpleTextView view, ShapeObject shape) {
        return shape == null ? -1 : emo.wp.funcs.wpshape.WPShapeUtil.getShapeOffset(view.getDocument(), shape);
    }

    /** The caret offset of the text of a shape mediator's selected text object, or -1. */
    public static long getTextCursor(WPShapeMediator mediator) {
        SimpleTextView v = mediator == null ? null : mediator.getTextEditor();
        return v == null ? -1 : v.getCaret().getFocusOffset();
    }

    /** A shape moved to the mediator's document lays out again there. */
    public static void attachMediator(ShapeObject shape, WPShapeMediator mediator) {
        shape.setWantDoLayout();
    }

    /**
     * After its text was replaced (a paste into a text box, CopyHelper), the text object's shape
     * is marked to lay out again, as setValidated(text, false) does for a TextObject.
     */
    public static void updateObject(app.editor2.TextObjectEditor text) {
        ShapeObject shape = text.getSolidObject();
        if (shape != null) {
            shape.setWantDoLayout();
        }
    }

    /** Marks the layout of a text object to be redone (valid false). */
    public static void setValidated(TextObject text, boolean valid) {
        if (!valid && text.getSolidObject() != null) {
            text.getSolidObject().setWantDoLayout();
        }
    }

    // ================================================================ names and formats

    public static String buildBookmarkName(String project, String bookmark) {
        return bookmark == null || bookmark.length() == 0 ? project : project + "!" + bookmark;
    }

    public static String buildLinkName(String project, String kind, String index) {
        return project + kind + index;
    }

    /** Pads text on the left with pad up to the length of width. */
    public static String padText(String text, String pad, String width) {
        StringBuilder b = new StringBuilder(text);
        while (b.length() < width.length()) {
            b.insert(0, pad);
        }
        return b.toString();
    }

    /** The date format of date fields: with the time (long) or the date alone. */
    public static String getDateTimeFormat(boolean withTime) {
        String p = withTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        return new SimpleDateFormat(p, Locale.getDefault()).toPattern();
    }

    // ================================================================ editing state switches

    public static void setScrollSpeed(int speed) { scrollSpeed = speed; }
    public static int getScrollSpeed() { return scrollSpeed; }
    public static void setSmoothScroll(boolean on) { smoothScroll = on; }
    public static boolean isSmoothScroll() { return smoothScroll; }
    public static void setRulerUpdate(boolean on) { rulerUpdate = on; }
    /**
     * The read-view bar's step of a text view's status update (WPStatusManager.setReadViewBar; the
     * base StatusManager.setReadViewBar is empty). The read view's bar keeps no state of its own in
     * this program (ViewControllerWP asks isReadViewMode and the page when it shows it), so there
     * is nothing to update here.
     */
    public static void updateReadView(SimpleTextView view) {
    }

    public static boolean isRulerUpdate() { return rulerUpdate; }
    public static void setFastMode(boolean on) { fastMode = on; }
    public static boolean isFastMode() { return fastMode; }
    /**
     * Whether the slide editor's delayed full repaint (DelayListener, on the render timer) may run:
     * not while a held scroll key keeps the view in fast mode; the timer asks again on its next tick.
     */
    public static boolean canDelayPaint() { return !fastMode; }
    public static void setPageKeyDown(boolean on) { pageKeyDown = on; }
    public static boolean isPageKeyDown() { return pageKeyDown; }
    public static void setLinkEditing(boolean on) { linkEditing = on; }
    public static boolean isLinkEditing() { return linkEditing; }
    public static void setOutsideFocus(boolean on) { outsideFocus = on; }
    public static void setEditorFocused(boolean on) { editorFocused = on; }
    public static boolean isEmbeddedEditing() { return embeddedEditing; }
    public static void setEmbeddedEditing(boolean on) { embeddedEditing = on; }
    public static boolean isCaretSyncMode() { return caretSync; }
    public static boolean isPrintPreview() { return printPreview; }
    public static void setPrintPreview(boolean on) { printPreview = on; }
    /**
     * Keeps the offset the table edit works at and answers its area (getHitFlag: 0 body text, 1-4 headers,
     * footers and notes, 5 text boxes and cells); FTTableController gives vertical cell text its autofit only
     * in body text.
     */
    public static int setCaretOffset(long offset) {
        caretOffset = offset;
        return getHitFlag(offset);
    }

    public static void setKeyState(int key, boolean down) {
        if (key >= 0 && key < keyStates.length) {
            keyStates[key] = down;
        }
        if (down) {
            keyCount++;
        } else {
            keyCount = 0;
        }
    }

    /** Key presses since the keys were last released (for key repeat acceleration). */
    public static int getKeyCount() { return keyCount; }

    /** A key that does not change the document (moves, copy, select all). */
    public static boolean isReadOnlyKey(int modifiers, int keyCode) {
        switch (keyCode) {
            case android.view.KeyEvent.KEYCODE_DPAD_LEFT:
            case android.view.KeyEvent.KEYCODE_DPAD_RIGHT:
            case android.view.KeyEvent.KEYCODE_DPAD_UP:
            case android.view.KeyEvent.KEYCODE_DPAD_DOWN:
            case android.view.KeyEvent.KEYCODE_PAGE_UP:
            case android.view.KeyEvent.KEYCODE_PAGE_DOWN:
            case android.view.KeyEvent.KEYCODE_MOVE_HOME:
            case android.view.KeyEvent.KEYCODE_MOVE_END:
                return true;
            case android.view.KeyEvent.KEYCODE_C:
            case android.view.KeyEvent.KEYCODE_A:
                return (modifiers & android.view.KeyEvent.META_CTRL_ON) != 0;
            default:
                return false;
        }
    }

    /** The parts joined in order (a sheet link's "Sheet!A1" style reference text). */
    public static String concat(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            text.append(part);
        }
        return text.toString();
    }
}
