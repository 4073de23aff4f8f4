/*
 * Static logging helpers that write to VLog under the fixed tag TorviRiaDebug, all gated by one
 * shared flag that init sets. The one-argument variants prefix the message with the caller's class
 * and method, read from the current thread's stack trace. The two- and three-argument variants
 * instead append the caller's tag to the base tag. When the flag is false, every method returns
 * without logging.
 */
package com.torviria.widget.drawable;

import vivo.util.VLog;

/**
 * 日志工具类
 *
 */
public class VLogUtils {
    /**
     * Starts true, so logging is on until init(false) is called; every logging method reads this
     * one static flag.
     */
    private static boolean debuggable = true;
    private static final String TAG = "TorviRiaDebug";

    public static void d(String msg) {
        if (debuggable) {
            // Index 3 is taken as the frame of the code that called this method, giving output
            // like "com.x.Foo#bar--> msg"; putting another helper between the caller and this
            // method would shift the frames and report the wrong caller.
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            VLog.d(TAG, stackTraceElement.getClassName() + "#" + stackTraceElement.getMethodName() + "--> " + msg);
        }
    }

    public static void d(String tag, String msg) {
        if (debuggable) {
            // The tag becomes "TorviRiaDebug/<tag>", so callers can filter by their own suffix.
            VLog.d(TAG + "/" + tag, msg);
        }
    }

    public static void e(String msg) {
        if (debuggable) {
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            VLog.e(TAG, stackTraceElement.getClassName() + "#" + stackTraceElement.getMethodName() + "--> " + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (debuggable) {
            VLog.e(TAG + "/" + tag, msg);
        }
    }

    /**
     * The exception is passed through to VLog, so its stack trace is logged along with the
     * message.
     */
    public static void e(String tag, String msg, Exception e) {
        if (debuggable) {
            VLog.e(TAG + "/" + tag, msg, e);
        }
    }

    public static void i(String msg) {
        if (debuggable) {
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            VLog.i(TAG, stackTraceElement.getClassName() + "#" + stackTraceElement.getMethodName() + "--> " + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debuggable) {
            VLog.i(TAG + "/" + tag, msg);
        }
    }

    /**
     * Turns every logging method on or off at once, for example init(false) for release builds.
     */
    public static void init(boolean enabled) {
        debuggable = enabled;
    }

    public static void v(String msg) {
        if (debuggable) {
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            VLog.v(TAG, stackTraceElement.getClassName() + "#" + stackTraceElement.getMethodName() + "--> " + msg);
        }
    }

    public static void w(String msg) {
        if (debuggable) {
            StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[3];
            VLog.w(TAG, stackTraceElement.getClassName() + "#" + stackTraceElement.getMethodName() + "--> " + msg);
        }
    }

    public static void w(String tag, String msg) {
        if (debuggable) {
            VLog.w(TAG + "/" + tag, msg);
        }
    }
}
