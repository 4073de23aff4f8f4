package com.vivo.connect.logger;

import android.util.Log;

/**
 * Stand-in for the phone maker's connection SDK log: the platform log, with the SDK's tag
 * prefix, writing only messages at or above the set level (Log.VERBOSE .. Log.ERROR).
 */
public final class EasyLog {

    private static String sPrefix = "";
    private static int sLevel = Log.VERBOSE;

    private EasyLog() {
    }

    public static void setPrefix(String prefix) {
        sPrefix = prefix == null ? "" : prefix;
    }

    public static void setLevel(int level) {
        sLevel = level;
    }

    public static void d(String tag, String msg) {
        if (sLevel <= Log.DEBUG) {
            Log.d(sPrefix + tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sLevel <= Log.INFO) {
            Log.i(sPrefix + tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (sLevel <= Log.WARN) {
            Log.w(sPrefix + tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (sLevel <= Log.ERROR) {
            Log.e(sPrefix + tag, msg);
        }
    }
}
