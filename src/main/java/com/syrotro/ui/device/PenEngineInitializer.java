package com.syrotro.ui.device;

import android.app.Application;

import com.vivo.penengine.manager.LoadManager;

/**
 * Loads the phone's pen engine for stylus drawing, when the phone has one (StylusCompat finds it).
 */
public class PenEngineInitializer {

    private Application application;

    public void init(Application application) {
        this.application = application;
    }

    /**
     * Loads the engine; without init or without an engine on the phone nothing is loaded.
     */
    public void start() {
        if (application != null && StylusCompat.penEngineAvailable) {
            LoadManager.initLoad(application);
        }
    }
}
