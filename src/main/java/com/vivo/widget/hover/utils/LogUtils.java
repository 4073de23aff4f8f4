/*
 * Writes debug, error, info, verbose and warning messages to the Android log under one fixed tag.
 * Each message is prefixed with the calling class and method, read from the current thread's
 * stack. All output depends on one static flag that starts off and is set by init, so nothing is
 * logged until init(true) runs.
 */
package com.vivo.widget.hover.utils;

import android.util.Log;

public class LogUtils {
    /**
     * Checked by every log method on each call; while it is false, the stack walk and string
     * building are skipped as well as the output.
     */
    private static boolean debuggable = false;

    private static final String TAG = "HoverEffectDebug";

    private LogUtils() { /* cannot be instantiated */ }

    public static void d(String msg) {
        if (debuggable) {
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            // Frame 3 is taken as the caller. The lower frames belong to the stack-trace call and
            // to this method, so a call routed through another helper would report that helper
            // instead.
            StackTraceElement traceElement = elements[3];
            String className = traceElement.getClassName();
            String methodName = traceElement.getMethodName();
            // Example: d("x") called from Foo.bar logs "Foo#bar--> x", with Foo as its fully
            // qualified name.
            msg = className + "#" + methodName + "--> " + msg;
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (debuggable) {
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            StackTraceElement traceElement = elements[3];
            String className = traceElement.getClassName();
            String methodName = traceElement.getMethodName();
            msg = className + "#" + methodName + "--> " + msg;
            Log.e(TAG, msg);
        }
    }

    public static void i(String msg) {
        if (debuggable) {
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            StackTraceElement traceElement = elements[3];
            String className = traceElement.getClassName();
            String methodName = traceElement.getMethodName();
            msg = className + "#" + methodName + "--> " + msg;
            Log.i(TAG, msg);
        }
    }

    /**
     * Enables or disables logging.
     *
     * @param debuggable whether log output is written
     */
    public static void init(boolean debuggable) {
        LogUtils.debuggable = debuggable;
    }

    public static void v(String msg) {
        if (debuggable) {
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            StackTraceElement traceElement = elements[3];
            String className = traceElement.getClassName();
            String methodName = traceElement.getMethodName();
            msg = className + "#" + methodName + "--> " + msg;
            Log.v(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (debuggable) {
            StackTraceElement[] elements = Thread.currentThread().getStackTrace();
            StackTraceElement traceElement = elements[3];
            String className = traceElement.getClassName();
            String methodName = traceElement.getMethodName();
            msg = className + "#" + methodName + "--> " + msg;
            Log.w(TAG, msg);
        }
    }
}
