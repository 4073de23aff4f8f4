package emo.wp.control;

import app.editor.EditHandler;
import app.layout.PageView2;
import app.solid.ViewZoomSetting;
import emo.graphics.function.GraphicsMediator;
import emo.simpletext.control.SimpleTextCaret;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;

/**
 * Keeps what the user sees of a word view (zoom, picture-clip mode, place on the page) across an
 * edit that relayouts the document: an undo or redo, or a zoom change.
 */
public final class ViewStateHelper {

    private ViewStateHelper() {
    }

    /** Before an undo that relayouts the document: the caret stops following each step. */
    public static void prepareEditor(SimpleTextView editor) {
        if (editor != null && editor.getUI() != null && editor.getUI().getCaretHandler() != null) {
            editor.stopSingleViewEvent();
        }
    }

    /** An undo or redo may run: the view has an undo manager and its undo is not paused. */
    public static boolean canUndoRedo(SimpleTextView editor) {
        return editor != null && editor.getUndoManager() != null && !editor.isPauseUndo();
    }

    /**
     * After an undo or redo: the zoom the view had before the edit is put back when the edit changed
     * it, the picture-clip mode likewise, the caret follows the view again and is scrolled into view.
     */
    public static void restoreViewState(SimpleTextView editor, ViewZoomSetting before, boolean pictureClip) {
        if (editor == null) {
            return;
        }
        ViewZoomSetting now = TextControl.getZoomManager().getCurrentViewZoomData(editor);
        if (before != null && !before.equals(now)) {
            TextControl.getZoomManager().setCurrentViewZoomData(editor, before, true);
        }
        GraphicsMediator mediator = editor.getMediator();
        EditHandler handler = mediator == null ? null : mediator.getView();
        if (handler != null && handler.isPictureClip() != pictureClip) {
            handler.setPictureClip(pictureClip);
        }
        editor.startViewEvent();
        if (editor.getCaret() instanceof SimpleTextCaret) {
            ((SimpleTextCaret) editor.getCaret()).scrollToCaret();
        }
    }

    /**
     * After a zoom change: a caret that was visible is kept in view; otherwise the scroll position
     * is scaled by the zoom change, kept on the page that was at the top of the view.
     */
    public static void adjustAfterZoom(SimpleTextView view, float oldZoom, boolean caretVisible, PageView2 topPage) {
        if (view == null) {
            return;
        }
        if (caretVisible && view.getCaret() instanceof SimpleTextCaret) {
            ((SimpleTextCaret) view.getCaret()).scrollToCaret();
            return;
        }
        float zoom = view.getZoom();
        if (oldZoom <= 0 || zoom <= 0) {
            return;
        }
        float ratio = zoom / oldZoom;
        int x = Math.round(view.getScrollX() * ratio);
        int y = Math.round(view.getScrollY() * ratio);
        if (topPage != null) {
            int pageTop = Math.round(topPage.getY() * zoom);
            int pageBottom = Math.round((topPage.getY() + topPage.getHeight()) * zoom);
            if (y < pageTop || y >= pageBottom) {
                y = pageTop;
            }
        }
        view.scrollTo(Math.max(0, x), Math.max(0, y));
    }
}
