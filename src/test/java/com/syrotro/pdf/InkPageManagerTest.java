/*
 * Tests the one undo/redo history that the ink edits of every page share. Edits are recorded
 * through per-page handles from getPage, and are undone and redone both through the singleton
 * manager and through one page's revoke. Each stub edit from edit() appends "undo name" or "redo
 * name" to a shared log, so the log shows the order of the calls.
 */
package com.syrotro.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The PDF title bar's undo/redo: the newest ink edit of any page goes first; a new edit drops what could be redone. */
public class InkPageManagerTest {

    @Test
    public void undoTakesBackTheNewestEditOnAnyPageAndANewEditDropsRedo() {
        InkPageManager manager = InkPageManager.getInstance();
        // The manager is a process-wide singleton, so the history from earlier tests is cleared
        // first.
        manager.clear();
        List<String> log = new ArrayList<>();
        InkPageManager.getPage(0).record(edit("a0", log));
        InkPageManager.getPage(3).record(edit("b3", log));
        InkPageManager.getPage(0).record(edit("c0", log));

        // The global history is a0, b3, c0, so two undos take c0 and then b3, no matter which page
        // each edit came from.
        manager.undo();
        manager.undo();
        assertEquals("[undo c0, undo b3]", log.toString());
        assertTrue(InkPageManager.getPage(0).canRevoke());
        assertFalse(InkPageManager.getPage(3).canRevoke());

        manager.redo();
        assertEquals("the edit undone last comes back first", "redo b3", log.get(2));
        // Recording d5 empties the redo stack, so the next redo does nothing and the log stays at
        // three entries.
        InkPageManager.getPage(5).record(edit("d5", log));
        assertFalse(manager.canRedo());
        manager.redo();
        assertEquals(3, log.size());

        // The page-local revoke undoes a0, page 0's only remaining edit, and the manager's undo
        // then takes d5, the newest remaining edit. b3 is left done.
        InkPageManager.getPage(0).revoke();
        manager.undo();
        assertEquals("[undo c0, undo b3, redo b3, undo a0, undo d5]", log.toString());
        manager.clear();
    }

    /**
     * Returns a stub edit that records only its calls in log, prefixed with undo or redo and
     * tagged with name.
     */
    private static InkPageManager.Edit edit(final String name, final List<String> log) {
        return new InkPageManager.Edit() {
            @Override
            public void undo() {
                log.add("undo " + name);
            }

            @Override
            public void redo() {
                log.add("redo " + name);
            }
        };
    }
}
