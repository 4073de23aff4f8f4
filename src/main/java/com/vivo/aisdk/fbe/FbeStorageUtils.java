/*
 * Wraps the API-level checks and Context calls for file-based encryption storage. Each method
 * first checks for Android N and returns a fixed fallback below it. Hidden framework methods are
 * reached by reflection, and lookup or invocation failures are logged and turned into false or
 * null rather than thrown.
 */
package com.vivo.aisdk.fbe;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.vivo.aisdk.support.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Helpers for device and credential protected storage contexts.
 */
public class FbeStorageUtils {
    private static final String TAG = "ContextCompat";

    public static boolean isAtLeastN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Returns true at once for a device-protected Context. Otherwise it reads the package's
     * ApplicationInfo and asks both the partial and the full direct-boot-aware checks through
     * reflection. A missing package or an unreachable method yields false.
     */
    public static boolean isDirectBootAware(Context context) {
        if (!isAtLeastN()) {
            return false;
        }
        if (context.isDeviceProtectedStorage()) {
            return true;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 16384);

            if (packageInfo != null && packageInfo.applicationInfo != null) {
                LogUtils.d(TAG, "app info " + packageInfo.applicationInfo);

                Method isPartlyAware = ApplicationInfo.class.getDeclaredMethod("isPartiallyDirectBootAware");
                Method isAware = ApplicationInfo.class.getDeclaredMethod("isDirectBootAware");
                return (boolean) isPartlyAware.invoke(packageInfo.applicationInfo) || (boolean) isAware.invoke(packageInfo.applicationInfo);
            } else {
                LogUtils.i(TAG, "package info is null!");
                return false;
            }

        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "get appInfo error!!! " + e.getMessage());
            return false;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            LogUtils.e(TAG, " Get isDirectBootAware " + e.getMessage());
            return false;
        }
    }

    /**
     * Below N the input Context itself is returned, since there is only one storage area. On N and
     * later the credential-protected Context comes from a reflective call, or null if that call
     * fails.
     */
    public static Context createCeContext(Context context) {
        if (context == null) {
            LogUtils.i(TAG, "createCEContext Context is null");
            return null;
        }
        if (!isAtLeastN()) {
            return context;
        }
        try {
            Method ceContext = Context.class.getDeclaredMethod("createCredentialProtectedStorageContext");
            return (Context) ceContext.invoke(context);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            LogUtils.e(TAG, "createCEContext error : ", e);
            return null;
        }
    }

    public static Context createDeContext(Context context) {
        if (context == null) {
            LogUtils.i(TAG, "createDEContext context is null");
            return null;
        }
        // Unlike createCeContext, this returns null below N, which makes FbeCompat fall back to
        // the base Context.
        if (!isAtLeastN()) {
            return null;
        }
        try {
            return context.createDeviceProtectedStorageContext();
        } catch (Exception e) {
            LogUtils.e(TAG, "createDEContext error : ", e);
            return null;
        }
    }

    /**
     * Short-circuits so isDeviceProtectedStorage, added in N, is never called on older versions.
     */
    public static boolean isDeviceProtected(Context context) {
        return isAtLeastN() && context.isDeviceProtectedStorage();
    }

    /**
     * The method is reached by reflection, and reflection failures give false, the same result as
     * an older device.
     */
    public static boolean isCredentialProtected(Context context) {
        if (!isAtLeastN()) {
            return false;
        }
        try {
            Method isCEContext = Context.class.getDeclaredMethod("isCredentialProtectedStorage");
            return (Boolean) isCEContext.invoke(context);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            LogUtils.e(TAG, "createCEContext error : ", e);
            return false;
        }
    }

}
