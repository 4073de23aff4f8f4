package com.syrotro.pdf;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * Undo history of ink edits, kept per page. The ink view records each stroke it adds and each
 * annotation it erases on the page's history; revoke() takes back the page's last edit, and the
 * title bar's undo()/redo() take back or redo the last edit of any page.
 */
public class InkPageManager {

    /** One ink edit that can be taken back. */
    public interface Edit {
        void undo();

        void redo();
    }

    /** The edits of one page, newest last. */
    public static class PageHistory {
        private final Deque<Edit> done = new ArrayDeque<>();
        private final Deque<Edit> undone = new ArrayDeque<>();

        public void record(Edit edit) {
            done.addLast(edit);
            INSTANCE.order.addLast(this);
            // A new edit drops what could be redone, on every page.
            for (PageHistory history : INSTANCE.pages.values()) {
                history.undone.clear();
            }
            INSTANCE.redoOrder.clear();
        }

        public boolean canRevoke() {
            return !done.isEmpty();
        }

        public void revoke() {
            if (done.isEmpty()) return;
            Edit edit = done.removeLast();
            edit.undo();
            undone.addLast(edit);
            INSTANCE.order.removeLastOccurrence(this);
            INSTANCE.redoOrder.addLast(this);
        }

        private void restore() {
            if (undone.isEmpty()) return;
            Edit edit = undone.removeLast();
            edit.redo();
            done.addLast(edit);
            INSTANCE.redoOrder.removeLastOccurrence(this);
            INSTANCE.order.addLast(this);
        }
    }

    private static final InkPageManager INSTANCE = new InkPageManager();

    private final Map<Integer, PageHistory> pages = new HashMap<>();
    /** The page of each edit that can be undone, newest last. */
    private final Deque<PageHistory> order = new ArrayDeque<>();
    /** The page of each edit that can be redone, the latest undone last. */
    private final Deque<PageHistory> redoOrder = new ArrayDeque<>();

    public static InkPageManager getInstance() {
        return INSTANCE;
    }

    public static PageHistory getPage(int page) {
        PageHistory history = INSTANCE.pages.get(page);
        if (history == null) {
            history = new PageHistory();
            INSTANCE.pages.put(page, history);
        }
        return history;
    }

    public boolean canUndo() {
        for (PageHistory history : pages.values()) {
            if (!history.done.isEmpty()) return true;
        }
        return false;
    }

    public boolean canRedo() {
        for (PageHistory history : pages.values()) {
            if (!history.undone.isEmpty()) return true;
        }
        return false;
    }

    /** Takes back the newest edit, on whichever page it was made. */
    public void undo() {
        if (!order.isEmpty()) {
            order.peekLast().revoke();
        }
    }

    /** Makes again the edit undone last. */
    public void redo() {
        if (!redoOrder.isEmpty()) {
            redoOrder.peekLast().restore();
        }
    }

    /** Forgets every page's edits, once they are written into the document. */
    public void clear() {
        pages.clear();
        order.clear();
        redoOrder.clear();
    }
}
