/*
 * Wraps android.util.Log so each message is logged under a tag prefixed with "SpringKit-", and
 * only when a flag fixed at class load allows it. The flag is on for eng or branddebug builds, or
 * when the log-control property is "yes" and persist.debug.springkit is "true".
 */
package com.syrotro.popupwindow.springkit.utils;

import android.os.Build;
import android.util.Log;

public class LogKit {
    private static final String  TAG                    = "SpringKit-";
    public static final  String  KEY_SPRING_KIT_DEBUG   = "persist.debug.springkit";
    public static final  boolean SPRING_KIT_DEBUG       = VivoUtils.getPropertyString(KEY_SPRING_KIT_DEBUG, "false").equals("true");
    public static final  String  KEY_VIVO_LOG_CTRL      = "persist.sys.log.ctrl";
    public static final  boolean IS_ENG                 = "eng".equals(Build.TYPE) || "branddebug".equals(Build.TYPE);
    private static       boolean sIsLogCtrlOpen         = false;
    private static       boolean sLogEnable             = false;

    static {
        try {
            sIsLogCtrlOpen = VivoUtils.getPropertyString(KEY_VIVO_LOG_CTRL, "no").equals("yes");
            // Static initializers run in textual order, so SPRING_KIT_DEBUG and IS_ENG are already
            // set when this line runs.
            sLogEnable = IS_ENG || (sIsLogCtrlOpen && SPRING_KIT_DEBUG);
        } catch (Exception e) {
            // If the read throws, sLogEnable keeps its false default, so this call logs nothing.
            LogKit.e("", e.getMessage());
        }
    }

    public static void v(String tag, String msg) {
        if (sLogEnable) {
            Log.v(TAG + tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (sLogEnable) {
            Log.d(TAG + tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sLogEnable) {
            Log.i(TAG + tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (sLogEnable) {
            Log.w(TAG + tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (sLogEnable) {
            Log.e(TAG + tag, msg);
        }
    }
}
