package emo.graphics.function;

import app.editor.EditorController;

import java.util.EventObject;

/**
 * A shape event sent to the shape toolbar listeners: its source mediator and whether it asks for
 * the selection to be dropped.
 */
public class GraphicsEvent extends EventObject {

    private boolean deselect;

    public GraphicsEvent(EditorController source) {
        super(source);
    }

    public void setDeselect(boolean deselect) {
        this.deselect = deselect;
    }

    public boolean isDeselect() {
        return deselect;
    }

    public EditorController getMediator() {
        return (EditorController) getSource();
    }
}
