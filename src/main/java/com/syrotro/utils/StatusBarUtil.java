package com.syrotro.utils;

import android.content.Context;
import android.view.Window;

/**
 * The status bar helpers under one name: the window's (com.syrotro.vivo.setting.StatusBarUtil)
 * and the activity's (ActivityStatusBarUtil), which extends the first.
 */
public class StatusBarUtil extends ActivityStatusBarUtil {

    /**
     * The height of the system status bar above the window, whether or not the window is at the
     * top of the screen (a split-screen window below another still gets the full height).
     */
    public static int getStatusBarHeight(Context context, Window window) {
        return getStatusBarHeight(window != null ? window.getContext() : context);
    }
}
