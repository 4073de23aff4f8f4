/*
 * Undo edit that tells TextFrameUtil the frame range between the stored offsets changed, but only
 * after the base UndoEdit2 step succeeds. The isUndo flag picks the direction that fires: true
 * fires only on undo, false only on redo.
 */
package emo.wp.model.undo;

import doc.model.api.Document2;
import emo.simpletext.model.undo.UndoEdit2;
import emo.wp.funcs.textFrame.TextFrameUtil;

public class FrameUndoEdit extends UndoEdit2 {
    private Document2 document;
    private long startOffset;
    private long endOffset;
    private boolean isUndo;

    public FrameUndoEdit(Document2 doc, long startOffset, long endOffset, boolean isUndo) {
        this.document = doc;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.isUndo = isUndo;
    }

    /**
     * Only drops the document reference; the offsets and flag are kept.
     */
    @Override
    public void die() {
        this.document = null;
    }

    @Override
    public boolean redo() {
        // When the base step refuses, no frame change is fired and false is returned; undo follows
        // the same rule.
        if (!super.redo()) {
            return false;
        }
        if (!isUndo) {
            TextFrameUtil.fireFrameChange(document, startOffset, endOffset, true);
        }
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        if (isUndo) {
            TextFrameUtil.fireFrameChange(document, startOffset, endOffset, true);
        }
        return true;
    }
}
