package emo.ss.beans.select;

import emo.ss.ctrl.SheetView;

/** A sheet view's selection renderer: SheetView creates and keeps one; nothing calls it yet. */
public class SelectionRenderer {

    private final SheetView view;

    public SelectionRenderer(SheetView view) {
        this.view = view;
    }
}
