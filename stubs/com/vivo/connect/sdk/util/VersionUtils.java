package com.vivo.connect.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the phone maker's connection SDK version helper: the installed version of the
 * maker's connection service, -1 when it is not installed.
 */
public final class VersionUtils {

    static final String CONNECT_BASE_PACKAGE = "com.vivo.connbase";

    private VersionUtils() {
    }

    public static int getConnectBaseVersion(Context context) {
        if (context == null) {
            return -1;
        }
        try {
            return (int) context.getPackageManager().getPackageInfo(CONNECT_BASE_PACKAGE, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
