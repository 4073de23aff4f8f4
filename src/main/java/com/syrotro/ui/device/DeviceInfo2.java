/*
 * Static queries about the device: real screen size and aspect ratio, a system font-size property,
 * a ROM version number and whether the platform reports the device as foldable. The ROM version is
 * read once and cached in SdkVersion.cachedOsVersion. isFolded combines that version with the real
 * display metrics. The foldable flag is cached in a static field after its first reflective
 * lookup.
 */
package com.syrotro.ui.device;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.Method;

import app.compat.ReflectionUtils2;
import app.compat.SdkVersion;

public class DeviceInfo2 {
    /**
     * Null until isFoldable first runs; after that it holds the lookup's result for the life of
     * the process.
     */
    private static Boolean foldable = null;

    /**
     * Depends only on the SDK level: 1 on P or newer and -1 below. The three flags do not affect
     * the result.
     */
    public static int getCutoutRank(boolean isFoldable, boolean isSamsungDevice, boolean isEmuiDevice) {
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            result = 1;
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * Looks up a hidden platform class by reflection and compares its static getDeviceType result
     * with "foldable". Any failure, such as the class being absent, is logged and treated as not
     * foldable.
     */
    private static boolean isFoldableDevice() {
        try {
            Class<?> FtFeatureUtils = Class.forName("android.util.FtDeviceInfo");
            Method getFeature = FtFeatureUtils.getDeclaredMethod("getDeviceType");
            getFeature.setAccessible(true);
            return TextUtils.equals("foldable", (String) getFeature.invoke(null));
        } catch (Exception e) {
            Log.e("getFoldDevice", e.getMessage());
            return false;
        }
    }

    /**
     * Uses getRealMetrics, so the size covers the whole display rather than just the app window.
     */
    public static int getRealHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    public static int getRealWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Parses the system font-size property as an integer. If the property is missing or not a
     * number, parsing throws and 450 is returned.
     */
    public static int getFontSize() {
        String fontSize = ReflectionUtils2.getSystemProperty("persist.system.vivo.fontsize");
        int systemSize;
        try {
            systemSize = Integer.valueOf(fontSize);
        } catch (Exception e) {
            e.printStackTrace();
            systemSize = 450;
        }
        return systemSize;
    }

    /**
     * A cached value of 0 or more is returned without another lookup. On R and newer the version
     * comes from ReflectionUtils2.readOsVersion. On older versions it comes from a system property
     * with any "rom_" prefix stripped, so "rom_13.0" parses to 13.0. A missing or unparsable value
     * is cached as 0, so that lookup is not repeated.
     */
    public static float getRomVersion() {
        if (SdkVersion.cachedOsVersion >= 0.0F) {
            return SdkVersion.cachedOsVersion;
        } else {
            float version;
            if (SdkVersion.isAtLeastR()) {
                version = ReflectionUtils2.readOsVersion();
                SdkVersion.cachedOsVersion = version;
                return version;
            } else {
                String content = ReflectionUtils2.getSystemPropertyOrDefault("ro.vivo.rom.version", "unkown");
                if (content.contains("rom_")) {
                    content = content.replace("rom_", "");
                }
                SdkVersion.cachedOsVersion = 0.0F;
                if (!"unkown".equals(content)) {
                    try {
                        SdkVersion.cachedOsVersion = Float.parseFloat(content);
                    } catch (NumberFormatException e) {
                    }
                }

                return SdkVersion.cachedOsVersion;
            }
        }
    }

    public static boolean isRomAtLeast13() {
        return getRomVersion() >= 13.0F;
    }

    public static boolean isRomAtLeast14() {
        return getRomVersion() >= 14.0F;
    }

    public static boolean isFoldable() {
        if (foldable == null) {
            foldable = isFoldableDevice();
        }
        return foldable;
    }

    /**
     * Divides the long side by the short side and compares the result with 1.8. For example,
     * 2400x1080 gives about 2.22, a long screen, while 1920x1080 gives about 1.78, which is not.
     */
    public static boolean isLongScreen(Context context) {
        float height = getRealHeight(context);
        float width = getRealWidth(context);
        float ratioOfLongSide = 0.0F;
        if (height > width) {
            ratioOfLongSide = height / width;
        } else {
            ratioOfLongSide = width / height;
        }
        return ratioOfLongSide >= 1.8F;
    }

    /**
     * True when the display's long-to-short ratio is below 1.8, the opposite of isLongScreen. Only
     * a known ROM version below 13 short-circuits to false.
     */
    public static boolean isFolded(Context context) {
        // an unknown ROM version (0) still falls through to the aspect ratio check
        float romVersion = getRomVersion();
        if (romVersion > 0.0F && romVersion < 13.0F) {
            return false;
        }

        Context appContext = context.getApplicationContext();
        float height = getRealHeight(appContext);
        float width = getRealWidth(appContext);
        float ratioOfLongSide = 0.0F;
        if (height > width) {
            ratioOfLongSide = height / width;
        } else {
            ratioOfLongSide = width / height;
        }
        return ratioOfLongSide < 1.8F;
    }

}
