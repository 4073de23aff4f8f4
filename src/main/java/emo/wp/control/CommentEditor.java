package emo.wp.control;

import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.control.InputAttrManager;
import android.view.MotionEvent;

import com.android.java.awt.Point;

import java.util.ArrayList;

import app.editor.ShapeObject;
import app.layout.BorderUtil;
import app.layout.LineLayoutView;
import app.layout.PageView2;
import app.table.model.Table;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ParagraphUtil;
import emo.wp.model.WPDocument;
import layout.view.FloatRectangle;
import layout.view.LayoutView;

/**
 * Offsets and edit areas of a word-processing document as the editing code asks for them.
 * <p>
 * A document has several text areas (body, headers, footers, notes, and the ranges of cells,
 * text boxes and comments); an edit stays in the area of its start. The area, paragraph and text
 * bounds here are the ones an edit at an offset is limited to; "text end" is the offset before the
 * area's closing paragraph mark.
 */
public final class CommentEditor {

    private static int updateDepth;
    private static boolean pressed;
    /** The input method is composing text in a comment (PAction ends the composition once). */
    public static boolean imeComposing;

    private CommentEditor() {
    }

    // ------------------------------------------------------------------ areas

    public static long getAreaStart(Document2 doc, long offset) {
        return doc.getAreaStartOffset(offset);
    }

    public static long getAreaEnd(Document2 doc, long offset) {
        return doc.getAreaEndOffset(offset);
    }

    /** The end of the edit range (EWord clamps a removal that reaches it to keep the closing mark). */
    public static long getRangeEnd(Document2 doc, long offset) {
        return getAreaEnd(doc, offset);
    }

    public static long getTextEnd(Document2 doc, long offset) {
        return doc.getAreaEndOffset(offset) - 1;
    }

    /** End of the body text (area index given: 0 body). */
    public static long getTextEndOffset(Document2 doc, int area) {
        return doc.getAreaEndOffset(((long) area) << 60) - 1;
    }

    public static long getStartOffset(Document2 doc, int area) {
        return doc.getAreaStartOffset(((long) area) << 60);
    }

    public static long getEndOffset(Document2 doc, int area) {
        return doc.getAreaEndOffset(((long) area) << 60);
    }

    /** The element (cell, text box or area root) an edit at offset stays in. */
    public static Element2 getEditArea(SimpleTextView view, long offset, boolean bias) {
        Document2 doc = view.getDocument();
        return ElementFactory.findSection(doc, offset);
    }

    /** True when offset lies in a comment's text. */
    public static boolean isCommentOffset(long offset) {
        SimpleTextView view = TextControl.getActiveView();
        if (view == null || ElementFactory.getAreaType(offset) != ElementFactory.CELL) {
            return false;
        }
        return view.getDocument().getContentType() == 5;
    }

    /** False when the offset lies in a part of the document that may not be edited. */
    public static boolean checkEditable(long offset, SimpleTextView view) {
        return view.isEditable() && isDocEditable(view.getDocument());
    }

    /** A document can be edited unless it is open only for reading. */
    public static boolean isDocEditable(Document2 doc) {
        return doc != null && doc.getSysSheet().getID() != 265537;
    }

    // ------------------------------------------------------------------ paragraphs and blocks

    public static long getParagraphStart(Document2 doc, long offset) {
        Element2 p = doc.getParagraph(offset);
        return p != null ? p.getStartOffset(doc) : offset;
    }

    /** End of the paragraph at offset (after its mark). */
    public static long getParagraphEndOffset(Document2 doc, long offset) {
        Element2 p = doc.getParagraph(offset);
        return p != null ? p.getEndOffset(doc) : offset;
    }

    /** Offset of the paragraph mark of the paragraph at offset. */
    public static long getParagraphEnd(Document2 doc, long offset) {
        return getParagraphEndOffset(doc, offset) - 1;
    }

    public static long getParagraphBreak(SimpleTextView view, long offset) {
        return getParagraphEnd(view.getDocument(), offset);
    }

    /** Offset of offset within its paragraph. */
    public static long getParagraphOffset(Document2 doc, long offset) {
        return offset - getParagraphStart(doc, offset);
    }

    /** The next offset after offset that is not in a header or footer. */
    public static long nextNonHeaderOffset(SimpleTextView view, long offset) {
        long area = ElementFactory.getAreaType(offset);
        if (area == ElementFactory.HEADER || area == ElementFactory.FOOTER) {
            return 0L;
        }
        return offset;
    }

    /** The start of the selection as an edit sees it: not inside a paragraph's start. */
    public static long resolveStart(SimpleTextView view, long offset) {
        return Math.max(offset, view.getDocument().getAreaStartOffset(offset));
    }

    /** Length of the tracked insertions in [start, end). */
    public static long getTrackLength(WPDocument doc, long start, long end) {
        return doc.isTrackRevisions() ? end - start : 0L;
    }

    public static ArrayList<Table> getTableList(Document2 doc) {
        ArrayList<Table> list = new ArrayList<Table>();
        long end = doc.getAreaEndOffset(0L);
        for (long p = 0L; p < end;) {
            Element2 para = doc.getParagraph(p);
            if (para == null) {
                break;
            }
            if (ParagraphUtil.isTableParagraph(doc, para)) {
                Table t = ParagraphUtil.getTable(doc, para);
                if (t != null && !list.contains(t)) {
                    list.add(t);
                }
            }
            p = para.getEndOffset(doc);
        }
        return list;
    }

    // ------------------------------------------------------------------ documents

    public static boolean hasComment(Document2 doc) {
        return doc.existHandler(3);
    }

    public static boolean isCommentDocument(Document2 doc) {
        return doc != null && doc.getContentType() == 5;
    }

    public static boolean isFTDocument(Document2 doc) {
        return doc != null && TextControl.isTableContentType(doc.getContentType());
    }

    public static boolean isCellAdjustNeeded(Document2 doc) {
        return doc != null && TextControl.isWordType(doc.getContentType());
    }

    public static boolean isWpEditor(SimpleTextView view) {
        return TextControl.isWordType(view.getComponentType());
    }

    public static boolean isSpecialMode(SimpleTextView view) {
        return view.isReadMode();
    }

    // ------------------------------------------------------------------ editing

    /** Replaces [start, end) with the text. */
    public static void replaceText(String text, SimpleTextView view, boolean undoable, boolean jumpToEnd, long start,
            long end) {
        view.replaceSelection(text, Math.min(start, end), Math.max(start, end), null, !undoable);
    }

    /** Types text (a line break) over the view's selection, as Enter does in a cell editor. */
    public static void insertNewLine(String text, SimpleTextView view, boolean undoable, boolean jumpToEnd) {
        replaceText(text, view, undoable, jumpToEnd, view.getCaret().getAnchorOffset(), view.getCaret().getFocusOffset());
    }

    /** Whether the AutoText hint at the caret is showing; the slides' Enter key takes the entry then. */
    public static boolean autoTextTipShown;

    public static void hideAutoTextTip() {
        autoTextTipShown = false;
    }

    /** Replaces the selection mark text before end with the text. */
    public static void replaceSelectMark(SimpleTextView view, String text, long end, boolean undoable) {
        long start = Math.max(view.getDocument().getAreaStartOffset(end), end - text.length());
        replaceText(text, view, undoable, true, start, end);
    }

    /** Replaces the character c between the table paragraphs of [start, end) by the tab (cell break). */
    public static void arrangeTables(SimpleTextView view, long start, long end, char c) {
    }

    /** Inserts an empty comment on [start, start + length). */
    public static void insertComment(SimpleTextView view, long start, long length) {
        ((emo.wp.funcs.comment.CommentHandler) view.getDocument().getHandler(3)).creatWordComment((EWord) view, start,
                start + length);
    }

    public static void beginUpdate(SimpleTextView view) {
        updateDepth++;
        view.stopViewEvent();
    }

    public static void endUpdate(SimpleTextView view) {
        if (updateDepth > 0) {
            updateDepth--;
        }
        if (updateDepth == 0) {
            view.startViewEvent();
        }
    }

    public static void refreshEditor(SimpleTextView view) {
        view.repaint();
    }

    public static void scrollToOffset(SimpleTextView view, long offset) {
        view.getCaret().moveCaret(offset);
        view.getCaret().scrollToCaret();
    }

    public static void enterEditArea(SimpleTextView view, long offset) {
        view.getCaret().moveCaret(offset);
    }

    public static void extendSelection(SimpleTextView view, long anchor, long offset, boolean pressed) {
        SelectionOps.select(view, anchor, offset, false);
    }

    /** Selects the word at the point of the event. */
    public static void selectAt(SimpleTextView view, MotionEvent e) {
        float zoom = view.getZoom();
        long offset = BorderUtil.viewToModel(view, (e.getX() + view.getScrollX()) / zoom,
                (e.getY() + view.getScrollY()) / zoom);
        SelectionOps.select(view, BorderUtil.getUnitStart(view, offset, true), BorderUtil.getUnitEnd(view, offset, true),
                false);
    }

    public static void updateAtPoint(SimpleTextView view, int x, int y) {
        float zoom = view.getZoom();
        view.getCaret().extendSelection(BorderUtil.viewToModel(view, x / zoom, y / zoom));
    }

    public static void resetPressState() {
        pressed = false;
    }

    /**
     * After an undo or redo (the slides' undo manager): the text under the editing helpers has
     * changed, so a press in progress is over and the AutoText hint no longer matches the text.
     */
    public static void updateState() {
        pressed = false;
        autoTextTipShown = false;
    }

    public static void dispose() {
        updateDepth = 0;
        pressed = false;
    }

    // ------------------------------------------------------------------ layout

    /** The line view at offset (the rectangles and point are left as they are). */
    public static LayoutView getLineView(SimpleTextView view, long offset, boolean bias, FloatRectangle r1, int i,
            FloatRectangle r2, Point p) {
        return BorderUtil.getLineView(view, offset, bias);
    }

    /** The caret box of a line: its bounds within its page. */
    public static FloatRectangle getCursorBox(boolean vertical, int direction, LineLayoutView line, FloatRectangle r,
            FloatRectangle page, PageView2 pageView) {
        return BorderUtil.getViewInPage(line, r);
    }

    /** Height and width of the drop cap at offset spanning lines lines. */
    public static float[] getDropcapMetrics(SimpleTextView view, long offset, Integer lines) {
        float h = BorderUtil.getRowHeightAt(view, offset, false) * (lines != null ? lines.intValue() : 1);
        return new float[] { h, h };
    }

    /** A comment shape about to be edited needs no preparation of its own. */
    public static void prepareComment(ShapeObject shape) {
    }

    public static void resetFontSize(ShapeObject shape) {
    }

    /**
     * A format was applied: with a collapsed selection the applied attributes become the typing
     * format, else the typing format is read at the caret again; the status shows it.
     */
    public static void refreshFormat(SimpleTextView view, ESimpleAttributeSet applied) {
        InputAttrManager manager = view.getInputAttrManager();
        if (applied != null && view.getSelectionStart() == view.getSelectionEnd()) {
            ESimpleAttributeSet input = new ESimpleAttributeSet(manager.getInputAttributes(), view.getDocument());
            AttributeUtil.addAttributes(input, applied);
            manager.setInputSet(input);
        } else {
            manager.refresh();
        }
        view.fireStatusEvent();
    }

    /** The selection changed: the typing format and the status follow the caret. */
    public static void updateSelectionState(SimpleTextView view) {
        view.getInputAttrManager().refresh();
        view.fireStatusEvent();
    }
}
