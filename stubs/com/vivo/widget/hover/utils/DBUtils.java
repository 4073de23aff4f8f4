package com.vivo.widget.hover.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for the maker's hover library settings helper: reads a secure system setting, the
 * default when the system has none.
 */
public class DBUtils {

    public static int getValueFromSettingSecure(Context context, String name, int defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        return Settings.Secure.getInt(context.getContentResolver(), name, defaultValue);
    }
}
