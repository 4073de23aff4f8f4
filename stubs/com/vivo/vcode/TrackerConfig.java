package com.vivo.vcode;

import android.app.Application;

/**
 * Stand-in for the phone maker's usage-report SDK settings: whether reporting is on, the
 * application it was started for, and the module identifier it reports under.
 */
public final class TrackerConfig {

    private static volatile boolean sTrackerEnable;
    private static volatile Application sApplication;
    private static volatile String sModuleId;
    private static volatile int sIdentifierType;

    private TrackerConfig() {
    }

    public static void init(Application application, boolean debug) {
        sApplication = application;
    }

    public static void setTrackerEnable(boolean enable) {
        sTrackerEnable = enable;
    }

    public static boolean isTrackerEnable() {
        return sTrackerEnable;
    }

    /** The module the reports go under, and which device identifiers it may use (bit flags). */
    public static void setIdentifier(String moduleId, int identifierType) {
        sModuleId = moduleId;
        sIdentifierType = identifierType;
    }

    static boolean isInitialized() {
        return sApplication != null;
    }
}
