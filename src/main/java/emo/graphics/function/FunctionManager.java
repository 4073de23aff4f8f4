package emo.graphics.function;

import app.editor.EditorController;

import emo.main.MainApp;

/**
 * The active drawing function of the shape toolbar: refreshing it brings the toolbar state in line
 * with the active selection.
 */
public class FunctionManager {

    public void refreshState() {
        MainApp app = MainApp.getInstance();
        EditorController mediator = app == null ? null : app.getActiveMediator();
        if (mediator != null) {
            mediator.synchronizeState(mediator.getSelectedObjects());
        }
    }
}
