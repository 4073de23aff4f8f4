package com.torviria.widget.dialog;

import android.content.Context;

import com.torviria.core.utils.VGlobalThemeUtils;

/**
 * Stand-in for the maker's UI library dialog helper: whether the dialog takes the maker's global
 * theme (see VGlobalThemeUtils).
 */
public class VDialogUtils {

    public static boolean isApplyGlobalTheme(Context context) {
        return VGlobalThemeUtils.isApplyGlobalTheme(context);
    }
}
