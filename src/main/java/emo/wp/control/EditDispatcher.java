package emo.wp.control;

import emo.simpletext.model.ESimpleAttributeSet;
import com.android.java.awt.Rectangle;

import android.util.Log;
import android.view.KeyEvent;

import app.layout.BorderUtil;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ParagraphUtil;
import layout.view.LayoutView;

/**
 * Key-driven editing of a word-processing view (caret moves, line start and end, new lines) and
 * the offset bounds those edits stay in (areas, lines, words, text).
 */
public final class EditDispatcher {

    private static final String TAG = "EditDispatcher";

    private EditDispatcher() {
    }

    // ------------------------------------------------------------------ offsets

    /** The offset clamped into the text of its area (before the area's last mark). */
    public static long M1(Document2 doc, long offset) {
        long start = doc.getAreaStartOffset(offset);
        long end = doc.getAreaEndOffset(offset) - 1;
        return Math.max(start, Math.min(offset, end));
    }

    /** Reports an exception of one view while the others go on. */
    public static void G2(Exception e) {
        Log.w(TAG, e);
    }

    public static long getAreaStartOffset(Document2 doc, long offset) {
        return doc.getAreaStartOffset(offset);
    }

    public static long getAreaEndOffset(Document2 doc, long offset) {
        return doc.getAreaEndOffset(offset);
    }

    /** Last text offset of the area (its final paragraph mark). */
    public static long getTextEnd(Document2 doc, long offset) {
        return doc.getAreaEndOffset(offset) - 1;
    }

    private static SimpleTextView viewOf(Document2 doc) {
        SimpleTextView v = TextControl.getActiveView();
        return v != null && v.getDocument() == doc ? v : null;
    }

    /** Start of the laid-out line at offset (the paragraph start when not laid out). */
    public static long getLineStart(Document2 doc, long offset) {
        SimpleTextView v = viewOf(doc);
        LayoutView line = v != null ? BorderUtil.getLineView(v, offset, false) : null;
        if (line != null) {
            return line.getStartOffset(doc);
        }
        Element2 p = doc.getParagraph(offset);
        return p != null ? p.getStartOffset(doc) : offset;
    }

    /** End of the laid-out line at offset (the paragraph end when not laid out). */
    public static long getLineEnd(Document2 doc, long offset) {
        SimpleTextView v = viewOf(doc);
        LayoutView line = v != null ? BorderUtil.getLineView(v, offset, false) : null;
        if (line != null) {
            return line.getEndOffset(doc);
        }
        Element2 p = doc.getParagraph(offset);
        return p != null ? p.getEndOffset(doc) : offset;
    }

    /** Start of the word at offset. */
    public static long getWordStart(Document2 doc, long offset) {
        long start = doc.getAreaStartOffset(offset);
        long p = offset;
        while (p > start && Character.isLetterOrDigit(doc.getChar(p - 1))) {
            p--;
        }
        return p;
    }

    /** End of the word at offset. */
    public static long getWordEnd(Document2 doc, long offset) {
        long end = doc.getAreaEndOffset(offset) - 1;
        long p = offset;
        while (p < end && Character.isLetterOrDigit(doc.getChar(p))) {
            p++;
        }
        return p;
    }

    public static boolean containsTable(Document2 doc) {
        long end = doc.getAreaEndOffset(0L);
        for (long p = 0L; p < end;) {
            Element2 para = doc.getParagraph(p);
            if (para == null) {
                return false;
            }
            if (ParagraphUtil.isTableParagraph(doc, para)) {
                return true;
            }
            p = para.getEndOffset(doc);
        }
        return false;
    }

    public static boolean isSelectionInTable(SimpleTextView view, long start, long end) {
        Document2 doc = view.getDocument();
        return ParagraphUtil.isTableParagraph(doc, doc.getParagraph(start))
                || ParagraphUtil.isTableParagraph(doc, doc.getParagraph(Math.max(start, end - 1)));
    }

    /** Offset where the paragraph mark of the paragraph at offset starts its view. */
    public static long resolveOffset(SimpleTextView view, long offset) {
        return BorderUtil.getLineStartOffset(view, offset, false);
    }

    // ------------------------------------------------------------------ views

    /** Lays the view out up to offset, so that the offset can be shown. */
    public static void prepareArea(SimpleTextView view, long offset, boolean bias) {
        LayoutView root = BorderUtil.getRoot(view);
        if (root instanceof app.layout.PageLayoutView) {
            ((app.layout.PageLayoutView) root).layoutTo(offset, -1L, -1L);
        }
    }

    /** Repaints the active view. */
    public static void refreshViews() {
        SimpleTextView v = TextControl.getActiveView();
        if (v != null) {
            v.postInvalidate();
        }
    }

    /**
     * A text box of the view is selected (or being edited): its shape mediator's text box state is
     * not 0, as the caption and adjust-width code test a selected text box.
     */
    public static boolean isTextBoxSelected(SimpleTextView view) {
        app.editor.EditorController mediator = view.getMediator();
        return mediator != null && mediator.getTextBoxState() != 0;
    }

    /**
     * Where a drop cap of the paragraph at offset would start: the paragraph's first character, or -1 when the
     * paragraph holds only its mark (no letter to drop). WPStatusManager.canFirstWord enables the drop-cap command
     * only when there is one.
     */
    public static long getDropCapOffset(SimpleTextView view, long offset) {
        Document2 doc = view.getDocument();
        Element2 para = doc == null ? null : doc.getParagraph(offset);
        if (para == null) {
            return -1;
        }
        long start = para.getStartOffset(doc);
        return para.getEndOffset(doc) - start > 1 ? start : -1;
    }

    /** Headers and footers are edited in views that show them (page views). */
    public static boolean canEditHF(SimpleTextView view) {
        return TextControl.isPageLayoutType(view.getComponentType());
    }

    /** Ends an edit: the view's changes are sent to its listeners. */
    public static void finishEdit(SimpleTextView view) {
        view.startViewEvent();
    }

    // ------------------------------------------------------------------ keys

    /** Inserts a new paragraph at the caret. */
    public static void insertNewLine(SimpleTextView view) {
        SelectionOps.insertText("\n", view);
    }

    /** Moves the caret to the start of its line. */
    public static void moveToStart(SimpleTextView view, Rectangle bounds, boolean[] bias, Object unused, boolean a,
            boolean extend, int mode) {
        Document2 doc = view.getDocument();
        long dot = view.getCaret().getDotOffset();
        long target = getLineStart(doc, dot);
        if (extend) {
            view.getCaret().extendSelection(target);
        } else {
            view.getCaret().moveCaret(target);
        }
    }

    /** Moves the caret to the end of its line (before the line's break). */
    public static void moveToEnd(SimpleTextView view, Rectangle bounds, boolean[] bias, Object unused, boolean a,
            boolean extend, int mode) {
        Document2 doc = view.getDocument();
        long dot = view.getCaret().getDotOffset();
        long target = Math.max(dot, getLineEnd(doc, dot) - 1);
        if (extend) {
            view.getCaret().extendSelection(target);
        } else {
            view.getCaret().selectAt(target, true);
        }
    }

    private static long step(SimpleTextView view, int keyCode, long dot) {
        Document2 doc = view.getDocument();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return Math.max(doc.getAreaStartOffset(dot), dot - 1);
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return Math.min(doc.getAreaEndOffset(dot) - 1, dot + 1);
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                LayoutView line = BorderUtil.getLineView(view, dot, false);
                LayoutView next = line == null ? null
                        : keyCode == KeyEvent.KEYCODE_DPAD_UP ? line.getPreView() : line.getNextView();
                if (next == null && line != null) {
                    // the paragraph has no line there: the caret's x is hit a pixel at a time from just above or
                    // below the caret to the view's height or the area's last line, the lower (a slide box's view is
                    // one line high), and the first offset off this line is the next paragraph's or the table row's
                    Rectangle caretAt = view.getUI().getCaretRect(dot, false);
                    Rectangle last = view.getUI().getCaretRect(doc.getAreaEndOffset(dot) - 1, false);
                    int dy = caretAt == null || last == null ? 0 : keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1;
                    for (int y = dy == 0 ? -1 : dy < 0 ? caretAt.y - 1 : caretAt.y + caretAt.height; y >= 0 && y < (dy == 0 ? 0 : Math.max(view.getContentHeight(), last.y + last.height)); y += dy) {
                        long hit = view.getUI().getOffsetAtXY(caretAt.x, y, new boolean[1], false);
                        if (hit >= 0 && (hit < line.getStartOffset(doc) || hit >= line.getEndOffset(doc))) {
                            return hit;
                        }
                    }
                }
                if (next == null) {
                    return keyCode == KeyEvent.KEYCODE_DPAD_UP ? getLineStart(doc, dot)
                            : Math.max(dot, getLineEnd(doc, dot) - 1);
                }
                long column = dot - line.getStartOffset(doc);
                return Math.min(next.getStartOffset(doc) + column, next.getEndOffset(doc) - 1);
            }
            case KeyEvent.KEYCODE_MOVE_HOME:
                return getLineStart(doc, dot);
            case KeyEvent.KEYCODE_MOVE_END:
                return Math.max(dot, getLineEnd(doc, dot) - 1);
            default:
                return dot;
        }
    }

    /** Moves the caret by the arrow key: a selection collapses to its start (Left) or end (Right); Up steps from its start, Down from its end. */
    public static void moveCaretByKey(SimpleTextView view, int keyCode) {
        long dot = view.getCaret().getDotOffset(), mark = view.getCaret().getAnchorOffset();
        boolean back = keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_UP;
        long from = back ? Math.min(dot, mark) : Math.max(dot, mark);
        boolean sideways = keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
        view.getCaret().reset(); // the highlight goes, as a tap clears it and End resets the caret first
        view.getCaret().moveCaret(dot != mark && sideways ? from : step(view, keyCode, from));
    }

    /** Extends the selection by the arrow key: the dot steps and moves, the mark (anchor) stays. */
    public static void extendSelection(SimpleTextView view, int keyCode) {
        view.getCaret().jumpTo(step(view, keyCode, view.getCaret().getDotOffset()));
    }

    /** Sets the text direction of the paragraphs of the table cells given (their offsets). */
    public static void setTextDirectInTable(SimpleTextView view, long[] cells, int direction) {
        Document2 doc = view.getDocument();
        emo.simpletext.model.ESimpleAttributeSet attrs = new emo.simpletext.model.ESimpleAttributeSet();
        doc.getAttributeStyleManager().setTextDirection(attrs, direction);
        for (long offset : cells) {
            Element2 p = doc.getParagraph(offset);
            if (p != null) {
                ((emo.wp.model.WPDocument) doc).setParagraphAttributes(p.getStartOffset(doc),
                        p.getEndOffset(doc) - p.getStartOffset(doc), attrs);
            }
        }
    }

    /** Paragraph attributes of the view were set: its status and its ruler show them again. */
    public static void notifyParagraphAttributesChanged(SimpleTextView view, ESimpleAttributeSet attrs) {
        view.fireStatusEvent();
        view.fireRulerEvent();
    }
}
