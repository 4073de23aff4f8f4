package emo.wp.control;

import emo.simpletext.control.SimpleTextView;

/**
 * Typed input that the text view must not take: WpShortcutControl.insertString inserts the string
 * only when tryHandleInput has not taken it.
 */
public final class ErrorSink {

    private ErrorSink() {
    }

    /**
     * Takes the input when the selection it would replace may not be edited (a protected or
     * read-only view): the string is dropped and true is returned. False lets the caller insert it.
     */
    public static boolean tryHandleInput(SimpleTextView view, String input) {
        long start = view.getSelectionStart();
        long end = view.getSelectionEnd();
        return SelectionOps.isProtected(view, Math.min(start, end), Math.max(start, end));
    }
}
