package com.vivo.penengine.impl;

import android.util.Log;

/**
 * Stand-in for the phone maker's pen engine SDK log: the platform log.
 */
public final class EngineLog {

    private EngineLog() {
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
