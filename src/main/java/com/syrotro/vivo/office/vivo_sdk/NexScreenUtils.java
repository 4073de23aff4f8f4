/*
 * Answers screen questions for fold and wide devices: whether the device reports itself as
 * foldable, the real display size and the ROM version. From these it decides whether the screen
 * gets a tablet or phone layout and which cutout mode to use. The ROM version is kept in
 * VersionUtils.sCurrentRomVersion and the fold flag in sIsFoldDevice, so later calls reuse them.
 */
package com.syrotro.vivo.office.vivo_sdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.syrotro.vivo.office.vivo_sdk.util.ReflectionUnit;
import com.syrotro.vivo.office.vivo_sdk.util.VersionUtils;

import java.lang.reflect.Method;

public class NexScreenUtils {
    // 1.8
    private static final float FOLD_RATIO = 1.8f;
    public static final float ROM_VERSION_THIRTEEN = 13.0f;
    /**
     * Null until isFoldDevice first runs, after which it holds the looked-up answer.
     */
    private static Boolean sIsFoldDevice;


    //获取折叠屏状态
    private static boolean getFoldDevice() {
        try {
            // Reads the device type by reflection from a platform class; only the exact string
            // "foldable" gives true, and any failure is logged and gives false.
            Class<?> clazz = Class.forName("android.util.FtDeviceInfo");
            Method method = clazz.getDeclaredMethod("getDeviceType");
            method.setAccessible(true);
            return TextUtils.equals("foldable",
                    (String) method.invoke(null));
        } catch (Exception e) {
            Log.e("getFoldDevice", e.getMessage());
        }
        return false;
    }


    /**
     * api 28(P) 以上：折叠屏或横屏时返回 SHORT_EDGES，否则返回 NEVER；
     * api 28 以下返回 -1
     *
     * @param isShortEdge 未使用
     */
    public static int getNexDeviceDisplayCutoutMode(boolean isFzDevice,
                                                    boolean isShortEdge, boolean isLandscape) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return -1;
        }

        // For example, a portrait device that is not foldable gets NEVER, while a foldable device
        // gets SHORT_EDGES in any orientation.
        return isFzDevice || isLandscape ?
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES :
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
    }

    public static int getRealWindowHeight(Context context) {
        WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Real metrics cover the full display, including system bars, not just the app's window
        // area.
        window.getDefaultDisplay().getRealMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public static int getRealWindowWidth(Context context) {
        WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        window.getDefaultDisplay().getRealMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static boolean isFoldDevice() {
        if (sIsFoldDevice == null) {
            sIsFoldDevice = getFoldDevice();
        }
        return sIsFoldDevice;
    }


    /**
     * 判断 ROM 版本是不是大于13，
     * 如果是则判断当前屏幕比例是不是平板的比例，
     * 用宽度和高度比例来判定是否使用平板布局
     */
    public static boolean isDeviceFoldAndScreenAsPad(@NonNull Context context) {
        // 首先判断系统版本，13.0以前的系统处理折叠屏依然使用手机布局
        float romVersion = getVivoRomVersion();
        // An unknown version of 0 does not return here and falls through to the ratio check.
        if (romVersion > 0 && romVersion < ROM_VERSION_THIRTEEN) {
            return false;
        }

        // 判断是平板的比例
        Context appContext = context.getApplicationContext();
        float windowHeight = getRealWindowHeight(appContext);
        float widthHeight = getRealWindowWidth(appContext);
        float ratio = windowHeight;
        // The long side is divided by the short side, so orientation does not matter: 2400 by 1080
        // gives about 2.22 and a phone layout, while 1800 by 2000 gives about 1.11 and a pad
        // layout.
        if (windowHeight > widthHeight) {
            ratio = windowHeight / widthHeight;
        } else {
            ratio = widthHeight / windowHeight;
        }
        return ratio < FOLD_RATIO;
    }

    /**
     * 判断屏幕比例是否不小于 1.8，是则使用手机布局
     */
    public static boolean isDeviceFoldAndScreenAsPhone(Context context) {
        float windowHeight = getRealWindowHeight(context);
        float widthHeight = getRealWindowWidth(context);
        float ratio = windowHeight;
        if (windowHeight > widthHeight) {
            ratio = windowHeight / widthHeight;
        } else {
            ratio = widthHeight / windowHeight;
        }
        // Uses the same ratio as isDeviceFoldAndScreenAsPad, but without the ROM check and with
        // the given context; a ratio of exactly 1.8 counts as a phone.
        return ratio >= FOLD_RATIO;
    }

    public static float getVivoRomVersion() {
        // Any stored value of 0 or more is returned without another lookup.
        if (VersionUtils.sCurrentRomVersion >= 0.0f) {
            return VersionUtils.sCurrentRomVersion;
        }

        if (VersionUtils.isAboveELEVEN()) {
           return VersionUtils.sCurrentRomVersion = ReflectionUnit.getOsVersion();
        }

        // The property value loses its "rom_" prefix, so "rom_12.0" parses to 12.0; a missing
        // property or unparsable text leaves 0.
        String systemSkin = ReflectionUnit.getSystemProperties("ro.vivo.rom.version", "unkown");
        if (systemSkin.contains("rom_")) {
            systemSkin = systemSkin.replace("rom_", "");
        }
        VersionUtils.sCurrentRomVersion = 0;
        if (!"unkown".equals(systemSkin)) {
            try {
                VersionUtils.sCurrentRomVersion = Float.parseFloat(systemSkin);
            } catch (NumberFormatException ignore) {
            }
        }
        return VersionUtils.sCurrentRomVersion;
    }

    /**
     * 判断 Vivo ROM 版本是否大于等于 13.0
     */
    public static boolean isRomVersionAboveTHIRTEEN() {
        return getVivoRomVersion() >= ROM_VERSION_THIRTEEN;
    }

}
