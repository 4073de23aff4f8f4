/*
 * Checks the reader's undo manager against a small ITxtView that keeps one paragraph in a
 * StringBuilder. Each typed piece is first inserted at the end of that text and then wrapped in a
 * TxtInsertUndoEdit that records the string, the selection before it and the cursor after it, so
 * undo and redo change the same builder the test reads. The tests show that inserts added without
 * editBreak merge into one step, and that adding an edit after an undo drops the redo.
 */
package com.syrotro.vivo.txtreader.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrotro.vivo.txtreader.beans.TxtUndoInfo;
import com.syrotro.vivo.txtreader.ui.widget.ITxtView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Typing into the TXT reader and undoing / redoing it through its undo manager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the manifest's Application does not compile yet
public class TxtUndoManagerTest {

    /** One paragraph of text, edited as the reader's view edits it. */
    static class Text implements ITxtView {
        /**
         * Positions are offsets into this builder; the line arguments are ignored because only one
         * paragraph is kept.
         */
        final StringBuilder text = new StringBuilder();
        public void setSelection(int sl, int sp, int el, int ep) { }
        public void insertText(String s, int line, int pos) { text.insert(pos, s); }
        public void insertText(String s, int line, int pos, boolean finished) { insertText(s, line, pos); }
        /**
         * Only the start and end positions are used, with the end exclusive as
         * StringBuilder.delete treats it.
         */
        public void deleteText(int sl, int sp, int el, int ep) { text.delete(sp, ep); }
        public void deleteText(int sl, int sp, int el, int ep, boolean finished) { deleteText(sl, sp, el, ep); }
        public void DragUndoSelect() { }
        public void DragRedoSelect() { }
    }

    /**
     * Typing "c" after "ab" gives start 2, so the selection is collapsed at 2 and the cursor is
     * set to 3.
     */
    private static TxtInsertUndoEdit type(Text view, String s) {
        int start = view.text.length();
        view.insertText(s, 0, start);
        TxtInsertUndoEdit edit = new TxtInsertUndoEdit(view, new TxtUndoInfo());
        edit.setInsertStr(s);
        edit.setSelectInfo(0, start, 0, start);
        edit.setCursorInfo(0, start + s.length());
        return edit;
    }

    @Test
    public void typingMergesIntoOneStepThatUndoesAndRedoes() {
        Text view = new Text();
        TxtUndoManager manager = new TxtUndoManager();
        manager.addActiveEdit(type(view, "ab"));
        manager.addActiveEdit(type(view, "c"));
        // "ab" and "c" went in with no break between them, so they are one entry and the next add
        // goes to index 1.
        assertEquals(1, manager.getIndexOfNextAdd());

        assertTrue(manager.undo());
        assertEquals("", view.text.toString());
        assertFalse(manager.canUndo());

        assertTrue(manager.redo());
        assertEquals("abc", view.text.toString());
    }

    @Test
    public void aNewEditAfterUndoDropsTheRedo() {
        Text view = new Text();
        TxtUndoManager manager = new TxtUndoManager();
        manager.addActiveEdit(type(view, "a"));
        // The break keeps "b" out of the step that holds "a".
        manager.editBreak();
        manager.addActiveEdit(type(view, "b"));
        assertTrue(manager.undo());
        assertEquals("a", view.text.toString());

        // The text is now "ax", and the undone "b" can no longer be redone.
        manager.addActiveEdit(type(view, "x"));
        assertFalse(manager.canRedo());
        // Asks for up to five steps; fewer remain, yet it still reports success and empties the
        // text.
        assertTrue(manager.compoundUndo(5));
        assertEquals("", view.text.toString());
    }
}
