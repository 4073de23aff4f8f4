package com.vivo.aiengine.find.device.sdk.impl.util;

import android.util.Log;

/**
 * Stand-in for the phone maker's device-finding SDK log: the platform log.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
