/*
 * Lazily created singleton that holds a controller object for the sheet view session. isAvailable
 * always returns false and createView returns null. As a result refresh always clears the
 * controller through the shared instance. attach, attachWithFlag and detach all end in doAttach,
 * whose body is empty, so they change no state. The controller field is the only state, and
 * setController is the only method that writes it.
 */
package emo.ss.model.render;

import android.view.View;

import emo.interfaces.ss.SheetObjects;
import emo.ss.ctrl.SheetView;
import emo.ss.model.groupcache.PivotDataModel;

public class ViewSessionManager {
    private static ViewSessionManager instance;
    private SheetObjects controller;

    private ViewSessionManager() {
    }

    /**
     * Because isAvailable is false, only the else branch runs, clearing the stored controller.
     */
    public static void refresh() {
        if (isAvailable()) {
            attach(null, null);
        } else {
            getInstance().setController(null, null);
        }
    }

    /**
     * The method modifier and the inner block take the same class lock, so concurrent first calls
     * still create exactly one instance.
     */
    public static synchronized ViewSessionManager getInstance() {
        ViewSessionManager viewSessionManager;
        synchronized (ViewSessionManager.class) {
            if (instance == null) {
                instance = new ViewSessionManager();
            }
            viewSessionManager = instance;
        }
        return viewSessionManager;
    }

    public static View createView() {
        return null;
    }

    public static boolean isAvailable() {
        return false;
    }

    public static void ensureAvailable(PivotDataModel model) {
        isAvailable();
    }

    public static void attach(SheetObjects sh, SheetView view) {
        doAttach(sh, view, true, false);
    }

    /**
     * Same as attach, except it passes flag through to doAttach.
     */
    public static void attachWithFlag(SheetObjects sh, SheetView view, boolean flag) {
        doAttach(sh, view, true, flag);
    }

    private static void doAttach(SheetObjects sh, SheetView view, boolean attached, boolean flag) {
    }

    public static void detach(boolean remove) {
        doAttach(null, null, false, false);
    }

    /**
     * Stores the sheet object as the controller; refresh passes null to clear it.
     */
    public void setController(SheetObjects sh, SheetView view) {
        this.controller = sh;
    }
}
