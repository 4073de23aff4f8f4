/*
 * Creates a new PenEngineInitializer on each call and calls init with the application before
 * start.
 */
package com.syrotro.ui.device;

import android.app.Application;

import com.syrotro.ui.device.PenEngineInitializer;

/**
 * 设备侧笔引擎初始化。
 */
public class StylusInitializer {

    public static void initialize(Application application) {
        PenEngineInitializer penEngineInitializer = new PenEngineInitializer();
        penEngineInitializer.init(application);
        penEngineInitializer.start();
    }

}
