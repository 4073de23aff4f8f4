package emo.wp.control;

import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.wp.funcs.bookmark.Bookmark;

/**
 * Checks whether an edit may happen at an offset or range of a view, and the offset adjustments
 * a selection gets (offsets kept inside the text of their area).
 */
public final class EditorUtil {

    private EditorUtil() {
    }

    /** The document may be edited; not whether the view is in edit mode (action 456 enters it). */
    public static boolean canEdit(SimpleTextView view) {
        return view != null && CommentEditor.isDocEditable(view.getDocument());
    }

    /** True when [start, start + length) may be edited. */
    public static boolean canEdit(SimpleTextView view, long start, long length) {
        return canEdit(view) && isValidRange(view.getDocument(), start, start + length);
    }

    public static boolean isEditableOffset(SimpleTextView view, long offset, boolean bias) {
        return canEdit(view) && isValidOffset(view, offset);
    }

    public static boolean isProtectedPosition(SimpleTextView view, long offset) {
        return !canEdit(view);
    }

    /** A bookmark protects its text when it is a protected range (type 15). */
    public static boolean isProtected(Document2 doc, Bookmark bookmark) {
        return bookmark != null && bookmark.getType() == 15;
    }

    public static boolean isFormatLocked(SimpleTextView view, boolean unused) {
        return !canEdit(view);
    }

    public static boolean isTouchEditable(SimpleTextView view) {
        return canEdit(view) && !view.isReadMode();
    }

    public static boolean isEditorReady(SimpleTextView view) {
        return view != null && view.getDocument() != null;
    }

    /** Keys are allowed unless the view is read only (then only moving keys). */
    public static boolean isKeyAllowed(SimpleTextView view, int mask, int index) {
        return canEdit(view) || mask == 0;
    }

    public static boolean isAdjustDisabled() {
        return false;
    }

    public static boolean needsRangeAdjust(Document2 doc) {
        return doc != null && TextControl.isWordType(doc.getContentType());
    }

    // ------------------------------------------------------------------ offsets

    public static boolean isValidOffset(SimpleTextView view, long offset) {
        Document2 doc = view.getDocument();
        return offset >= doc.getAreaStartOffset(offset) && offset < doc.getAreaEndOffset(offset);
    }

    /** Both ends lie in the same area of the document. */
    public static boolean isValidRange(Document2 doc, long start, long end) {
        return start <= end && start >= doc.getAreaStartOffset(start) && end <= doc.getAreaEndOffset(start);
    }

    public static boolean isSelectable(Document2 doc, long offset) {
        return offset >= 0 && offset < doc.getAreaEndOffset(offset);
    }

    /** The offset clamped into the text of its area. */
    public static long adjustOffset(SimpleTextView view, long offset, boolean start) {
        return EditDispatcher.M1(view.getDocument(), offset);
    }

    /** Clamps each range of the selection array ([count, _, start, end, ...]) into its area. */
    public static void adjustRange(SimpleTextView view, long[] ranges) {
        if (ranges == null) {
            return;
        }
        for (int i = 2; i < ranges.length; i++) {
            ranges[i] = adjustOffset(view, ranges[i], (i & 1) == 0);
        }
    }

    // ------------------------------------------------------------------ documents

    /** 3 for a read-only document, 0 otherwise. */
    public static int getDocMode(Document2 doc) {
        return CommentEditor.isDocEditable(doc) ? 0 : 3;
    }

    // ------------------------------------------------------------------ fields

    /** The code of the field at the caret of the active view, or null. */
    public static String getFieldText(Document2 doc) {
        SimpleTextView view = TextControl.getActiveView();
        if (view == null || view.getDocument() != doc) {
            return null;
        }
        return emo.wp.funcs.field.FieldUtility.getFieldCode(doc, view.getCaret().getDotOffset());
    }

    /** Inserts (or replaces) the field of the given type with the code text at the selection. */
    public static void setFieldText(SimpleTextView view, int type, String text, Object unused, String param) {
        long start = Math.min(view.getSelectionStart(), view.getSelectionEnd());
        long end = Math.max(view.getSelectionStart(), view.getSelectionEnd());
        emo.wp.funcs.field.FieldUtility.insertField(view, start, end, text, param);
    }

    /** Removes the field at the caret, keeping its result text. */
    public static void removeField(SimpleTextView view) {
        emo.wp.funcs.field.FieldUtility.unlinkField(view, view.getCaret().getDotOffset());
    }

    /**
     * The stamp in the name of an editable-range (permission) bookmark, "everyone^stamp;index" as the
     * readers and writers build it: the time given in seconds, or now for a negative time, as seconds
     * since 1970 (names made in the same pass differ by their index).
     */
    public static String getStamp(int time) {
        long seconds = time < 0 ? System.currentTimeMillis() / 1000L : time;
        return Long.toString(seconds);
    }
}
