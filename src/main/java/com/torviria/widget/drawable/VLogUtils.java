package com.torviria.widget.drawable;

import vivo.util.VLog;

/**
 * 日志工具类
 *
 */
public class VLogUtils {
    /**
     * Logging is on by default until init(false) is called.
     */
    private static boolean debuggable = true;
    private static final String TAG = "TorviRiaDebug";

    public static void d(String str) {
        if (debuggable) {
            // Index 3 is meant to be the direct caller; routing this call through another helper
            // adds a frame and logs the helper's name instead.
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            VLog.d(TAG, stackTraceElement.getClassName() + "#" + stackTraceElement.getMethodName() + "--> " + str);
        }
    }

    public static void d(String str, String str2) {
        if (debuggable) {
            // The tag becomes "TorviRiaDebug/<str>", so callers can filter by their own suffix.
            VLog.d(TAG + "/" + str, str2);
        }
    }

    public static void e(String str) {
        if (debuggable) {
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            VLog.e(TAG, stackTraceElement.getClassName() + "#" + stackTraceElement.getMethodName() + "--> " + str);
        }
    }

    public static void e(String str, String str2) {
        if (debuggable) {
            VLog.e(TAG + "/" + str, str2);
        }
    }

    public static void e(String str, String str2, Exception exc) {
        if (debuggable) {
            VLog.e(TAG + "/" + str, str2, exc);
        }
    }

    public static void i(String str) {
        if (debuggable) {
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            VLog.i(TAG, stackTraceElement.getClassName() + "#" + stackTraceElement.getMethodName() + "--> " + str);
        }
    }

    public static void i(String str, String str2) {
        if (debuggable) {
            VLog.i(TAG + "/" + str, str2);
        }
    }

    /**
     * Turns output from every method here on or off, for later calls only.
     */
    public static void init(boolean z) {
        debuggable = z;
    }

    public static void v(String str) {
        if (debuggable) {
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            VLog.v(TAG, stackTraceElement.getClassName() + "#" + stackTraceElement.getMethodName() + "--> " + str);
        }
    }

    public static void w(String str) {
        if (debuggable) {
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            VLog.w(TAG, stackTraceElement.getClassName() + "#" + stackTraceElement.getMethodName() + "--> " + str);
        }
    }

    public static void w(String str, String str2) {
        if (debuggable) {
            VLog.w(TAG + "/" + str, str2);
        }
    }
}
