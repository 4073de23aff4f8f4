package emo.wp.control;

import com.android.java.awt.Point;

import app.editor.ShapeObject;
import app.layout.BorderUtil;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ParagraphUtil;

/**
 * Helpers of the word-processing controls: paragraph and word bounds, editable bounds, and the
 * flags the automatic formatting sets while it runs.
 */
public final class WPControlUtil {

    /** Set once the automatic formatting of the current edit has run (border lines, lists, extras). */
    public static boolean isAutoFormatDone;
    public static boolean isListFormatDone;
    public static boolean isExtraFormatDone;

    private WPControlUtil() {
    }

    public static long getAreaEnd(Document2 doc, long offset) {
        return doc.getAreaEndOffset(offset);
    }

    /** The end of the area of offset: an edit starts before it (at the closing mark at the latest). */
    public static long getEditableEnd(Document2 doc, long offset) {
        return doc.getAreaEndOffset(offset);
    }

    public static Element2 getParagraph(SimpleTextView view, long offset, boolean bias) {
        Document2 doc = view.getDocument();
        if (bias && offset > doc.getAreaStartOffset(offset)) {
            Element2 p = doc.getParagraph(offset);
            if (p != null && p.getStartOffset(doc) == offset) {
                return doc.getParagraph(offset - 1);
            }
        }
        return doc.getParagraph(offset);
    }

    /** End of the leaf at offset (a run of one script). */
    public static long getScriptRangeEnd(Document2 doc, long offset) {
        return doc.getLeafEndOffset(offset);
    }

    public static long getWordStart(SimpleTextView view, long offset) {
        return EditDispatcher.getWordStart(view.getDocument(), offset);
    }

    public static long getWordEnd(SimpleTextView view, long offset) {
        return EditDispatcher.getWordEnd(view.getDocument(), offset);
    }

    /** Number of characters of [start, start + length) that are tracked deletions. */
    public static long getTrackedDeleteCount(SimpleTextView view, long start, long length) {
        Document2 doc = view.getDocument();
        if (!doc.isTrackRevisions()) {
            return 0L;
        }
        long count = 0L;
        for (long p = start; p < start + length; p++) {
            if (TextControl.isRevisionAt(doc, p)) {
                count++;
            }
        }
        return count;
    }

    public static boolean isBusy(SimpleTextView view) {
        return view.isBeginDispose();
    }

    /** The caret follows the text direction in text documents. */
    public static boolean isCaretDirectionEnabled(Document2 doc) {
        return TextControl.isWordType(doc.getContentType());
    }

    /** Comment balloons are laid out vertically in page views of text documents. */
    public static boolean isVerticalBalloon(Document2 doc) {
        return TextControl.isWordType(doc.getContentType());
    }

    /** Default line spacing of the document (its normal paragraphs' value). */
    public static float getDefaultLineSpace(Document2 doc) {
        Element2 p = doc.getParagraph(0L);
        return p != null ? doc.getAttributeStyleManager().getParaLineSpaceValue((AttributeSet2) p) : 1.0F;
    }

    /** offset lies in the text of a shape (a text box) of a text document's view of the component type. */
    public static boolean isShapePosition(int componentType, long offset) {
        return TextControl.isWordType(componentType) && TextControl.isShapeOffset(offset);
    }

    /** The offset at the view point p (document coordinates), or pos when there is no point. */
    public static long getOffsetAtPoint(SimpleTextView view, long pos, Point p) {
        return p == null ? pos : BorderUtil.viewToModel(view, p.x, p.y);
    }
}
