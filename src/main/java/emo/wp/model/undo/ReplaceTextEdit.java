/*
 * Swaps a text range between its old and new strings through replaceText. Redo replaces length
 * characters at offset with newText. Undo replaces newText's length there with oldText, because
 * after redo the range holds newText.
 */
package emo.wp.model.undo;

import doc.model.api.Document2;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.wp.model.WPDocument;

/**
 * 替换文本。
 */
public class ReplaceTextEdit extends EAbstractUndoableEdit {
    private Document2 doc;
    private long offset;
    private long length;
    private String oldText;
    private String newText;

    public ReplaceTextEdit(Document2 doc, long offset, long length, String oldText, String newText) {
        this.doc = doc;
        this.offset = offset;
        this.length = length;
        this.oldText = oldText;
        this.newText = newText;
    }

    @Override
    public void die() {
        doc = null;
        oldText = newText = null;
    }

    @Override
    public boolean redo() {
        super.redo();
        ((WPDocument) doc).replaceText(offset, length, newText, false);
        return true;
    }

    @Override
    public boolean undo() {
        super.undo();
        ((WPDocument) doc).replaceText(offset, newText.length(), oldText, false);
        return true;
    }
}
