/*
 * Decides whether to show iQOO content: the brand from Build.BRAND, read lazily and cached, must
 * equal iQOO ignoring case, and the API level must be 29 or above.
 */
package com.syrotro.utils;

import android.os.Build;
import android.text.TextUtils;

public class VersionUtil {
    private static String sBranchName ;
    public static String getBranchName() {
        // A null or empty cache re-reads Build.BRAND, so an empty brand is fetched again on every
        // call.
        if (TextUtils.isEmpty(sBranchName)) {
            sBranchName = Build.BRAND;
        }
        return sBranchName;
    }

    public static boolean isIQOO(){
        if ("iQOO".equalsIgnoreCase(getBranchName())) return true;
        return false;
    }
    // 是否超过Android Q
    public static boolean isOverAndroidQ() {
        return Build.VERSION.SDK_INT >= 29; // Android10 系统
    }

    public static boolean isNeedShowIQOO(){
        return isIQOO() && isOverAndroidQ();
    }
}
