package com.vivo.seckeysdk.utils;

import android.util.Log;

/**
 * Stand-in for the phone maker's security-key SDK log: the platform log.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
