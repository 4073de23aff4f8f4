/*
 * Forwards logging at five levels to VLog under the single tag CommonWebView, with the caller's
 * tag put in front of the message. Nothing is logged unless debug mode is on and VLog is present.
 */
package com.vivo.ic.webview;

import vivo.util.VLog;

public class LogUtils {
    private static final String TAG = "CommonWebView";
    /**
     * Null means the check has not run yet; after the first call it stays true or false for the
     * life of the process.
     */
    private static Boolean sIsVLogEnable;

    /**
     * True only if BuildInfo.isDebug() is set and VLog loads with all five (String, String)
     * methods; any lookup failure prints the trace and caches false.
     */
    private static boolean isVLogEnable() {
        if (sIsVLogEnable == null) {
            if (BuildInfo.isDebug()) {
                try {
                    Class<?> clazz = Class.forName("vivo.util.VLog");
                    clazz.getMethod("v", new Class[]{String.class, String.class});
                    clazz.getMethod("i", new Class[]{String.class, String.class});
                    clazz.getMethod("d", new Class[]{String.class, String.class});
                    clazz.getMethod("w", new Class[]{String.class, String.class});
                    clazz.getMethod("e", new Class[]{String.class, String.class});
                    sIsVLogEnable = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    sIsVLogEnable = false;
                }
            } else {
                sIsVLogEnable = false;
            }
        }

        return sIsVLogEnable;
    }

    public static void v(String tag, String msg) {
        if (isVLogEnable()) {
            // Example: tag "Page" and msg "loaded" are logged as "Page >>> loaded".
            VLog.v("CommonWebView", tag + " >>> " + msg);
        }

    }

    public static void d(String tag, String msg) {
        if (isVLogEnable()) {
            VLog.d("CommonWebView", tag + " >>> " + msg);
        }

    }

    public static void i(String tag, String msg) {
        if (isVLogEnable()) {
            VLog.i("CommonWebView", tag + " >>> " + msg);
        }

    }

    public static void w(String tag, String msg) {
        if (isVLogEnable()) {
            VLog.w("CommonWebView", tag + " >>> " + msg);
        }

    }

    public static void e(String tag, String msg) {
        if (isVLogEnable()) {
            VLog.e("CommonWebView", tag + " >>> " + msg);
        }

    }
}
