/*
 * Drives ECompoundEdit and EUndoManager with Append, a test edit that adds a word to a plain list
 * when built and removes it on undo. compound groups Append edits and ends the group before it
 * goes to the manager. The tests check undo and redo order across groups, that a new edit after an
 * undo drops the redo, the manager's limit on kept edits, and an unfinished group.
 */
package emo.doors.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import emo.simpletext.model.undo.UndoEdit2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Compound edits on the undo list, undone and redone as the editors record them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the manifest's Application does not compile yet
public class EUndoManagerTest {

    /** Appends one word to a document; undo takes it off again. */
    static class Append extends EAbstractUndoableEdit {
        final List<String> doc;
        final String word;

        /**
         * The word is added in the constructor, so the edit counts as done as soon as it exists;
         * undo and redo then take it off and put it back.
         */
        Append(List<String> doc, String word) {
            this.doc = doc;
            this.word = word;
            doc.add(word);
        }

        @Override
        public boolean undo() {
            // super.undo decides whether this edit may be undone now. Only after it agrees is the
            // list changed, so a refused undo leaves the list alone.
            if (!super.undo()) {
                return false;
            }
            // The removed word must be this edit's own, which holds only when edits are undone
            // last first.
            assertEquals(word, doc.remove(doc.size() - 1));
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            doc.add(word);
            return true;
        }
    }

    private static ECompoundEdit compound(List<String> doc, String... words) {
        ECompoundEdit edit = new ECompoundEdit();
        for (String w : words) {
            edit.addEdit(new Append(doc, w));
        }
        // end closes the group. Until then the group's canUndo is false, as the last test shows.
        edit.end();
        return edit;
    }

    @Test
    public void compoundEditUndoesItsPartsLastFirstAndRedoesThemInOrder() {
        List<String> doc = new ArrayList<>();
        EUndoManager manager = new EUndoManager();
        manager.addEdit(compound(doc, "a", "b", "c"));
        manager.addEdit(compound(doc, "d"));

        assertTrue(manager.undo());
        assertEquals("[a, b, c]", doc.toString());
        // Undoing the first group takes off c, b, a in that order; the assertion in Append.undo
        // fails on any other order.
        assertTrue(manager.undo());
        assertEquals("[]", doc.toString());
        assertFalse(manager.canUndo());
        assertFalse(manager.undo());

        assertTrue(manager.redo());
        assertEquals("[a, b, c]", doc.toString());
        assertTrue(manager.canRedo());
    }

    @Test
    public void newEditAfterUndoDropsTheRedoAndTheLimitDropsTheOldest() {
        List<String> doc = new ArrayList<>();
        EUndoManager manager = new EUndoManager(2);
        manager.addEdit(compound(doc, "a"));
        manager.addEdit(compound(doc, "b"));
        assertTrue(manager.undo());
        ECompoundEdit c = compound(doc, "c");
        // Adding c after b was undone discards b's redo.
        manager.addEdit(c);
        assertFalse(manager.canRedo());
        assertSame(c, manager.editToBeUndone());

        manager.addEdit(compound(doc, "d"));
        // Edits a, c and d were added, and the limit of 2 keeps only c and d. Undoing both leaves
        // [a], which can no longer be undone.
        assertEquals(2, manager.getEdits().size());
        assertTrue(manager.undo());
        assertTrue(manager.undo());
        assertFalse(manager.canUndo());
        assertEquals("[a]", doc.toString());
    }

    @Test
    public void anEditStillInProgressIsNotUndone() {
        List<String> doc = new ArrayList<>();
        ECompoundEdit open = new ECompoundEdit();
        open.addEdit(new Append(doc, "x"));
        assertFalse(open.canUndo());
        open.end();
        // Once ended, the group can be undone and its undo removes x.
        assertTrue(open.undo());
        assertTrue(doc.isEmpty());
    }
}
