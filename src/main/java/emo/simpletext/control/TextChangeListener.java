/*
 * Event listener with two callbacks, changedUpdate and updateStructure, each receiving a
 * DocumentEvent.
 */
package emo.simpletext.control;

import doc.model.api.DocumentEvent;

import java.util.EventListener;

public interface TextChangeListener extends EventListener {
    void changedUpdate(DocumentEvent event);
    void updateStructure(DocumentEvent event);
}
