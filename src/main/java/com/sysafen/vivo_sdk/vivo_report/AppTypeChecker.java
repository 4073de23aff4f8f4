package com.sysafen.vivo_sdk.vivo_report;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Whether this build of the application may send usage reports: only as an application that the
 * phone maker ships with the system (a system application, or an update of one).
 */
public final class AppTypeChecker {

    private AppTypeChecker() {
    }

    public static boolean isTrackerAllowed(Context context) {
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }
}
