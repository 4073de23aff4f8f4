package com.torviria.core.utils;

import android.content.Context;

/**
 * Stand-in for the maker's UI library global-theme helper. A global theme is a resource set of
 * the maker's system package; it applies only when the application opts in
 * (setAdaptedGlobalTheme) and the system holds the named resource, otherwise the widget keeps
 * its own resource.
 */
public class VGlobalThemeUtils {

    private static boolean sAdaptedGlobalTheme = false;

    public static void setAdaptedGlobalTheme(boolean adaptedGlobalTheme) {
        sAdaptedGlobalTheme = adaptedGlobalTheme;
    }

    public static boolean isApplyGlobalTheme(Context context) {
        return sAdaptedGlobalTheme && context != null
                && context.getResources().getIdentifier("vigour_linear_view_divider_light", "drawable", "vivo") != 0;
    }

    public static int getGlobalIdentifier(Context context, String name, String type, String packageName) {
        if (!isApplyGlobalTheme(context)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, packageName);
    }

    public static int getGlobalIdentifier(Context context, int defaultId, boolean applyGlobalTheme, String name, String type, String packageName) {
        if (!applyGlobalTheme) {
            return defaultId;
        }
        int id = context.getResources().getIdentifier(name, type, packageName);
        return id != 0 ? id : defaultId;
    }
}
