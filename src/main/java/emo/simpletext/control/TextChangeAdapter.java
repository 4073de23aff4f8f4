/*
 * Base TextChangeListener whose updateStructure, removeUpdate and insertUpdate bodies are empty.
 * removeUpdate and insertUpdate are extra methods that the interface does not declare.
 */
package emo.simpletext.control;

import doc.model.api.DocumentEvent;

/**
 * 文字改变能力的基类
 */
public class TextChangeAdapter implements TextChangeListener {
    @Override
    public void changedUpdate(DocumentEvent value) {
        throw null;
    }

    @Override
    public void updateStructure(DocumentEvent value) {
    }
    public void removeUpdate(DocumentEvent value) {
    }

    public void insertUpdate(DocumentEvent value) {
    }
}
