/*
 * Static helpers for density-based size conversion, full-screen toggling, finding the Activity
 * behind a view, colour darkness, URL encoding, and device traits read by reflection from platform
 * classes that may not exist. Lookups that can fail fall back to a default rather than throwing.
 * Device type, ear height, ear-screen support and product name are cached in static fields on
 * first use. Each cache has its own marker for "not yet known": an empty string, -1, null, or an
 * empty name.
 */
package com.vivo.ic.webview.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

public class AppUtils {
    private static final String PROP_VIVO_NAME = "ro.vivo.market.name";
    private static final String PROP_VIVO_IN_NAME = "ro.vivo.internet.name";
    private static Method mSystemPropertiesGetMethod = null;
    private static final int FEATURE_EAR_PHONE_MASK = 0x20;
    private static Boolean sIsEarScreen = null;
    /**
     * -1 means not looked up yet; any value above -1 is returned directly from then on.
     */
    private static int sEarHeight = -1;
    private static String sProductName = null;
    private static final String DEVICE_TYPE_FOLDABLE = "foldable";
    private static final String DEVICE_TYPE_PHONE = "phone";
    private static final String DEVICE_TYPE_TABLET = "tablet";
    /**
     * Empty means not resolved yet; once set, it is never queried again.
     */
    private static String mDeviceType = "";

    /**
     * Multiplies by display density and adds 0.5 so the cast rounds to nearest for positive
     * values: 10 at density 2.75 gives 27.5 + 0.5 = 28.
     */
    public static int dp2sp(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5F);
    }

    /**
     * Inverse of dp2sp using the same density: 28 at density 2.75 gives 10.18 + 0.5, which
     * truncates to 10.
     */
    public static int sp2dp(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().density;
        return (int) (spValue / fontScale + 0.5F);
    }

    /**
     * Does nothing unless context is an Activity. The view's system UI visibility changes only
     * when a view is given, but the window flag is always updated.
     */
    public static void fullScreen(Context context, boolean fullScreen, View view) {
        if (context instanceof Activity) {
            Activity ac = (Activity) context;
            Window window = ac.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            int visibility;
            if (view != null) {
                int newVisibility;
                if (fullScreen) {
                    newVisibility = 5638;
                } else {
                    newVisibility = 0;
                }

                view.setSystemUiVisibility(newVisibility);
            }

            visibility = params.flags;
            int newFlag;
            if (fullScreen) {
                newFlag = visibility | 1024;
            } else {
                // -1025 is the bitwise complement of 1024, so this clears just that bit and leaves
                // the other window flags as they were.
                newFlag = visibility & -1025;
            }

            params.flags = newFlag;
            // The layout params must be set back on the window for the flag change to apply.
            window.setAttributes(params);
        }

    }

    /**
     * Climbs the parent chain recursively until a view's context is an Activity. Returns null for
     * a null view, or when the top of the chain is reached without finding one.
     */
    public static Activity getActivity(View view) {
        if (view == null) {
            return null;
        } else {
            Context context = view.getContext();
            if (context != null && context instanceof Activity) {
                return (Activity) context;
            } else {
                ViewParent viewParent = view.getParent();
                return viewParent instanceof View ? getActivity((View) viewParent) : null;
            }
        }
    }

    /**
     * Asks FtDeviceInfo.getDeviceType through reflection. A missing class or method, a failing
     * call or an empty answer all resolve to "phone", so the result is never empty and is cached
     * after the first call.
     */
    public static String getDeviceType() {
        if (!TextUtils.isEmpty(mDeviceType)) {
            return mDeviceType;
        } else {
            try {
                Class<?> c = Class.forName("android.util.FtDeviceInfo");
                Method get = c.getDeclaredMethod("getDeviceType");
                get.setAccessible(true);
                String type = (String) get.invoke(null);
                if (!TextUtils.isEmpty(type)) {
                    mDeviceType = type;
                } else {
                    mDeviceType = "phone";
                }
            } catch (Exception e) {
                mDeviceType = "phone";
            }

            return mDeviceType;
        }
    }

    public static boolean isFoldDevice() {
        String deviceType = getDeviceType();
        return TextUtils.equals("foldable", deviceType);
    }

    public static boolean isPadDevice() {
        String deviceType = getDeviceType();
        return TextUtils.equals("tablet", deviceType);
    }

    /**
     * If the lookup class or method is missing, 0 is cached for good. If the call throws an access
     * or invocation error, or returns something other than an Integer, 0 is returned without
     * caching, so the next call tries again.
     */
    public static int getEarHeight(Context context) {
        if (sEarHeight > -1) {
            return sEarHeight;
        } else {
            Class<?> c = null;
            Method method = null;

            try {
                c = Class.forName("android.util.FtDeviceInfo");
                method = c.getMethod("getEarHeight", Context.class);
                method.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (method != null) {
                Object result = null;

                try {
                    result = method.invoke(null, context);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

                if (result instanceof Integer) {
                    sEarHeight = (Integer) result;
                    return sEarHeight;
                }
            } else {
                sEarHeight = 0;
            }

            return 0;
        }
    }

    /**
     * Asks FtFeature.isFeatureSupport(0x20) through reflection. Unlike getEarHeight, every handled
     * failure caches false, so after the first call the answer never changes.
     */
    public static boolean isEarScreen() {
        if (sIsEarScreen != null) {
            return sIsEarScreen;
        } else {
            Class<?> c = null;
            Method method = null;

            try {
                c = Class.forName("android.util.FtFeature");
                method = c.getMethod("isFeatureSupport", new Class[]{Integer.TYPE});
                method.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (method != null) {
                Object result = null;

                try {
                    result = method.invoke(null, FEATURE_EAR_PHONE_MASK);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

                if (result instanceof Boolean) {
                    sIsEarScreen = (Boolean) result;
                    return sIsEarScreen;
                }
            }

            if (null == sIsEarScreen) {
                sIsEarScreen = false;
            }

            return sIsEarScreen;
        }
    }

    /**
     * Weights the channels 0.299, 0.587 and 0.114 to get brightness from 0 to 1, and calls the
     * colour dark when one minus that is at least 0.5: grey 127 gives darkness 0.502 (dark), grey
     * 128 gives 0.498 (light).
     */
    public static boolean isColorDark(int rgb) {
        double darkness = 1.0D - (0.299D * (double) Color.red(rgb) + 0.587D * (double) Color.green(rgb) + 0.114D * (double) Color.blue(rgb)) / 255.0D;
        return darkness >= 0.5D;
    }

    /**
     * Reads the resource id from a hidden internal class by reflection, then resolves it to
     * pixels; any failure prints the trace and returns 0. Nothing is cached, so each call repeats
     * the lookup.
     */
    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;

        try {
            c = Class.forName("com.android.internal.R$dimen");
            Field field = c.getField("status_bar_height");
            field.setAccessible(true);
            int x = field.getInt(c);
            return context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean isInMultiWindowMode(Activity activity) {
        if (activity == null) {
            return false;
        } else {
            // isInMultiWindowMode exists only from API 24, so older versions report false without
            // calling it.
            return Build.VERSION.SDK_INT >= 24 ? activity.isInMultiWindowMode() : false;
        }
    }

    /**
     * Null or empty input gives "". Otherwise the text is form-encoded as UTF-8, so "a b&c"
     * becomes "a+b%26c"; if encoding throws, the input is returned unchanged.
     */
    public static String encodeUTF(String content) {
        String result = "";
        if (!TextUtils.isEmpty(content)) {
            try {
                result = URLEncoder.encode(content, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                result = content;
            }

            return result;
        } else {
            return result;
        }
    }

    /**
     * Tries the internet-name property, then the market-name property, treating empty or "unknown"
     * as absent. A found name gets "vivo " in front unless it already contains vivo in any letter
     * case, so "Abc" becomes "vivo Abc". With neither property set, Build.MODEL is used. A
     * non-empty result is cached.
     */
    public static String getProductName() {
        if (!TextUtils.isEmpty(sProductName)) {
            return sProductName;
        } else {
            sProductName = getSystemProperties("ro.vivo.internet.name", "unknown");
            if (!TextUtils.isEmpty(sProductName) && !"unknown".equals(sProductName)) {
                if (!sProductName.toLowerCase().contains("vivo")) {
                    sProductName = "vivo " + sProductName;
                }

                return sProductName;
            } else {
                sProductName = getSystemProperties("ro.vivo.market.name", "unknown");
                if (!"unknown".equals(sProductName) && !TextUtils.isEmpty(sProductName)) {
                    if (!sProductName.toLowerCase().contains("vivo")) {
                        sProductName = "vivo " + sProductName;
                    }
                } else {
                    sProductName = Build.MODEL;
                }

                return sProductName;
            }
        }
    }

    /**
     * Calls the static SystemProperties.get(key) by reflection; the null receiver is accepted
     * because the method is static. A missing class, any other exception, or an empty or null
     * value all give defaultValue. The method is looked up again on every call and stored in the
     * static field.
     */
    public static String getSystemProperties(String key, String defaultValue) {
        String value = null;

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            mSystemPropertiesGetMethod = c.getMethod("get", new Class[]{String.class});
            value = (String) mSystemPropertiesGetMethod.invoke(value, key);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(value)) {
            value = defaultValue;
        }

        return value;
    }
}
