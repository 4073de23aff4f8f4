package emo.wp.control;

/**
 * The mouse manager of a text view whose comments are edited in the comment window: the window
 * hands it the comment to edit and reports when the edit ends. Only the older comment window and
 * dialog of com.syrotro.ui.popwindow call it (after an instanceof test on the view's mouse
 * manager); nothing creates that window and no mouse manager of the tree is one, so those calls
 * are not reached.
 */
public interface CommentMouseManager {

    /** Shows the comment at index for editing: its range start..end (inclusive), text and head. */
    void showEditComment(long start, long end, String text, String head, int index);

    /** Ends the comment edit; cancelled when nothing was saved, else the commented range. */
    void finishCommentEdit(boolean cancelled, long start, long end);
}
