package com.torviria.core.utils;

import java.lang.reflect.Method;

/**
 * Stand-in for the maker's UI library helper that reads system properties. It reads them
 * through android.os.SystemProperties; a property the system does not have gives the default.
 */
public class VSystemPropertiesUtils {

    public static String get(String key, String defaultValue) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, defaultValue);
            return value == null || value.isEmpty() ? defaultValue : value;
        } catch (Throwable e) {
            return defaultValue;
        }
    }

    public static int get(String key, int defaultValue) {
        try {
            return Integer.parseInt(get(key, String.valueOf(defaultValue)).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
