package com.vivo.vcodetransfer.util;

import android.util.Log;

/**
 * Stand-in for the phone maker's data-transfer SDK log: the platform log.
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
