package com.vivo.cowork.sdk;

import android.util.Log;

/**
 * Stand-in for the phone maker's cowork SDK log: the platform log.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
