package com.syrotro.pdf;

import android.util.Log;

/**
 * Trace log of the PDF viewer's casting and presentation steps, written to the Android log under
 * the tag "DocumentHelper2".
 */
public class DocumentHelper2 {
    private static final String TAG = "DocumentHelper2";

    private DocumentHelper2() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void writeLog(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message, Throwable e) {
        Log.e(TAG, message, e);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
