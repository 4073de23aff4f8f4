package emo.commonkit;

import emo.doors.BasicRange;
import emo.main.MainApp;
import emo.simpletext.model.TextUndoManager;
import emo.simpletext.model.undo.UndoEdit2;

import java.util.Vector;

/**
 * The undo list of the documents. Each edit carries flags naming what it touched: the flag kind
 * (normalEdit or chartEdit), one character for the sheet or object id, then the book name. When a
 * book is renamed, closed or a sheet removed, the edits that touch it are renamed or dropped.
 * It is a text undo manager too, so that the text editors of cells and shapes in a sheet record
 * into the book's undo list (installUndoManager).
 */
public class SSUndoManager extends TextUndoManager {

    private static final long serialVersionUID = 1L;

    /** Flag kind of edits of cells, text and shapes. */
    public static final char normalEdit = 'N';

    /** Flag kind of edits of charts. */
    public static final char chartEdit = 'C';

    /** A limit of 0 or less takes the undo levels set in the options. */
    public SSUndoManager(int limit) {
        super(limit > 0 ? limit : UndoHelper.getUndoLimit());
    }

    private static boolean touchesBook(UndoEdit2 edit, String book) {
        String[] flags = edit.getBookSheetFlag();
        if (flags == null || book == null) {
            return false;
        }
        for (String f : flags) {
            if (f != null && f.length() >= 2 && f.substring(2).equals(book)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasFlag(UndoEdit2 edit, String flag) {
        String[] flags = edit.getBookSheetFlag();
        if (flags == null) {
            return false;
        }
        for (String f : flags) {
            if (flag.equals(f)) {
                return true;
            }
        }
        return false;
    }

    /** Drops, newest first, every edit that touches the book. */
    public synchronized void discardAllEditsInCertainBook(String book) {
        for (int i = edits.size() - 1; i >= 0; i--) {
            if (touchesBook((UndoEdit2) edits.elementAt(i), book)) {
                trimEdits(i, i);
            }
        }
        MainApp.getInstance().updateUndo(this);
    }

    public synchronized void discardAllEditsInCertainBook(String book, int mode) {
        discardAllEditsInCertainBook(book);
    }

    private void discardFlag(String flag) {
        for (int i = edits.size() - 1; i >= 0; i--) {
            if (hasFlag((UndoEdit2) edits.elementAt(i), flag)) {
                trimEdits(i, i);
            }
        }
        MainApp.getInstance().updateUndo(this);
    }

    /** Drops the edits of one sheet (its id character) of the book. */
    public synchronized void discardAllEditsInCertainSheet(String book, int sheetId) {
        discardFlag("" + normalEdit + (char) sheetId + book);
    }

    public synchronized void discardAllChartEditsInCertainSheet(String book, int sheetId) {
        discardFlag("" + chartEdit + (char) sheetId + book);
    }

    /** Edits keep pointing at a renamed book. */
    public synchronized void changeBookName(String oldName, String newName) {
        for (int i = 0; i < edits.size(); i++) {
            String[] flags = ((UndoEdit2) edits.elementAt(i)).getBookSheetFlag();
            if (flags == null) {
                continue;
            }
            for (int k = 0; k < flags.length; k++) {
                String f = flags[k];
                if (f != null && f.length() >= 2 && f.substring(2).equals(oldName)) {
                    flags[k] = f.substring(0, 2) + newName;
                }
            }
        }
    }

    /** Refreshes the undo and redo buttons. */
    public void resetStandardBar() {
        MainApp.getInstance().updateUndo(this);
    }

    /** The name of the cell at row, col (both from 0), as A1. */
    static String cellName(int row, int col) {
        StringBuilder b = new StringBuilder();
        int c = col + 1;
        while (c > 0) {
            int r = (c - 1) % 26;
            b.insert(0, (char) ('A' + r));
            c = (c - 1) / 26;
        }
        return b.append(row + 1).toString();
    }

    /** The undo text of an edit of one cell: the action followed by the cell. */
    public static String getUndoRedoText(String text, int row, int col, int type) {
        return text + " " + cellName(row, col);
    }

    /** The undo text of an edit of a range of cells. */
    public static String getUndoRedoText(String text, int row1, int col1, int row2, int col2, int type) {
        String a = cellName(row1, col1);
        String b = cellName(row2, col2);
        return text + " " + (a.equals(b) ? a : a + ":" + b);
    }

    /** The undo text of an edit of the selected ranges, listed with commas. */
    public static String getUndoRedoText(String text, Vector<BasicRange> ranges, int type) {
        StringBuilder b = new StringBuilder(text);
        if (ranges != null) {
            for (int i = 0; i < ranges.size(); i++) {
                BasicRange r = ranges.get(i);
                b.append(i == 0 ? " " : ",");
                String s = cellName(r.getStartRow(), r.getStartColumn());
                String e = cellName(r.getEndRow(), r.getEndColumn());
                b.append(s.equals(e) ? s : s + ":" + e);
            }
        }
        return b.toString();
    }
}
