package com.syrotro.utils;

/**
 * The status bar helpers under one name: the window's (com.syrotro.vivo.setting.StatusBarUtil)
 * and the activity's (ActivityStatusBarUtil), which extends the first.
 */
public class StatusBarUtil extends ActivityStatusBarUtil {
}
