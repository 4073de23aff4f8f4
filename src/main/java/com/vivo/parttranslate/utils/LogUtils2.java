/*
 * Reads Android system properties by reflecting on android.os.SystemProperties and sends log lines
 * to VLog under a tag prefixed with "VoiceTranslate-". Error and exception logs always go out;
 * debug logs go out only while logEnabled is true.
 */
package com.vivo.parttranslate.utils;

import android.os.Build;

import java.lang.reflect.Method;

import vivo.util.VLog;

public class LogUtils2 {
    /**
     * Evaluated once at class initialization: true when persist.sys.log.ctrl reads "yes" or the
     * build type is "eng". Later property changes are not picked up unless the field is
     * reassigned.
     */
    public static boolean logEnabled = "yes".equals(getSystemProperty("persist.sys.log.ctrl", "no")) || "eng".equals(Build.TYPE);

    static {
        // the root flag is read, but its result is not kept
        "1".equals(getSystemProperty("persist.sys.is_root", "unknow"));
    }

    /**
     * Finds only methods declared on cls itself, not inherited ones, and makes them callable even
     * when they are not public.
     */
    public static Method findAccessibleMethod(Class<?> cls, String str, Class<?>... clsArr) throws Exception {
        Method declaredMethod = cls.getDeclaredMethod(str, clsArr);
        declaredMethod.setAccessible(true);
        return declaredMethod;
    }

    public static String getSystemProperty(String key, String defaultValue) {
        try {
            Method findMethod = findAccessibleMethod(Class.forName("android.os.SystemProperties"), "get", String.class, String.class);
            defaultValue = (String) findMethod.invoke(null, key, defaultValue);
        } catch (Exception e) {
            VLog.w("VT-VLogit", "getSystemProperties exception, e = " + e);
        }
        return defaultValue;
    }

    public static final void logError(String tag, String text2) {
        VLog.e("VoiceTranslate-" + tag, text2);
    }

    public static final void logException(String tag, String text2, Throwable t) {
        VLog.e("VoiceTranslate-" + tag, text2, t);
    }

    public static final void logDebug(String tag, String text2) {
        if (logEnabled) {
            VLog.d("VoiceTranslate-" + tag, text2);
        }
    }
}
