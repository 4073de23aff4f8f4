/*
 * Holds a process-wide debug switch and a fixed version name and code.
 */
package com.vivo.ic.webview;

public class BuildInfo {
    private static boolean sDebug = false;
    private static final String VERSION_NAME = "4.1.1.1";
    private static final int VERSION_CODE = 41101;

    public static boolean isDebug() {
        return sDebug;
    }

    /**
     * LogUtils caches its decision on the first log call, so changing this afterwards does not
     * turn logging on or off.
     */
    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static int getVersionCode() {
        return VERSION_CODE;
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }
}
