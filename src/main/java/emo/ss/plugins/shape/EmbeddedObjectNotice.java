package emo.ss.plugins.shape;

import app.editor.EditHandler;
import emo.graphics.GraphicsEditView;
import emo.graphics.function.GraphicsMediator;
import emo.main.MainApp;

/**
 * Told when a text box that holds an embedded media object (object type 5 or 6) is removed from a
 * sheet (SSShapeObjectManager): media that the active shape view is playing stops, as it does when
 * a slide's media objects go away.
 */
public final class EmbeddedObjectNotice {

    private EmbeddedObjectNotice() {
    }

    public static void notifyRemoved() {
        GraphicsMediator mediator = MainApp.getInstance().getActiveMediator();
        EditHandler view = mediator != null ? mediator.getView() : null;
        if (view instanceof GraphicsEditView) {
            ((GraphicsEditView) view).stopMedia(true);
        }
    }
}
