package emo.graphics.function;

import app.editor.EditorController;

import emo.main.MainApp;

/**
 * The drawing function (tool) of the active editor: when it is turned off, the active mediator
 * leaves its shape insertion mode.
 */
public final class FunctionState {

    private static boolean active;

    private FunctionState() {
    }

    /**
     * Updates the drawing function: active on or off, for the given target and view (null: the
     * active mediator's); repaint asks the view to repaint.
     */
    public static void update(boolean on, Object target, Object view, boolean repaint) {
        active = on;
        if (on) {
            return;
        }
        MainApp app = MainApp.getInstance();
        EditorController mediator = app == null ? null : app.getActiveMediator();
        if (mediator instanceof GraphicsMediator) {
            ((GraphicsMediator) mediator).setShapeMode(0, 0);
        }
    }

    public static boolean isActive() {
        return active;
    }
}
