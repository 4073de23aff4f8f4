/*
 * Answers version checks. Android API checks compare Build.VERSION.SDK_INT with API-level
 * constants. ROM checks compare a parsed ROM version number with float thresholds. All checks are
 * inclusive except isVersionAboveTen. The ROM version is read once and cached in
 * sCurrentRomVersion. isNeedUpgrade separately decides, from a stored timestamp, whether the
 * upgrade prompt may show again.
 */
package com.syrotro.utils;

import android.content.Context;
import android.os.Build;

import com.syrotro.upgrade.UpgradeContants;
import com.syrotro.vivo.office.vivo_sdk.util.ReflectionUnit;

import push.sdk.UpnpLog;

public class VersionUtils {
    private static final String TAG = "RomUtils";
    public static final int ANDROID_VERSION_SIX = 23;
    public static final int ANDROID_VERSION_EIGHT = 26;
    public static final int ANDROID_VERSION_NINE = 28;
    public static final int ANDROID_VERSION_TEN = 29;
    public static final int ANDROID_VERSION_ELEVEN = 30;

    public static final float ROM_VERSION_THREEPOINTTWO = 3.2f;
    public static final float ROM_VERSION_FOUR = 4.0f;
    public static final float ROM_VERSION_FOUR_4_5 = 4.5f;
    public static final float ROM_VERSION_FIVE = 5.0f;
    public static final float ROM_VERSION_NINE = 9.0f;
    public static final float ROM_VERSION_NINE_9_2 = 9.2f;
    public static final float ROM_VERSION_TEN = 10.0f;
    public static final float ROM_VERSION_ELEVEN = 11.0f;
    public static final float ROM_VERSION_ELEVEN_11_5 = 11.5f;
    public static final float ROM_VERSION_TWELVE = 12.0f;
    /**
     * Holds -1 until getVivoRomVersion stores a value; 0 means the version could not be read. Any
     * value of 0 or more is returned from then on without reading again.
     */
    public static float sCurrentRomVersion = -1.0f;

    public static int getVivoAndroidVersionInt() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isAboveSix() {
        return (getVivoAndroidVersionInt() >= ANDROID_VERSION_SIX);
    }
    public static boolean isAboveELEVEN() {
        return getVivoAndroidVersionInt()>=ANDROID_VERSION_ELEVEN;
    }

    public static boolean isAboveNine() {
        return getVivoAndroidVersionInt() >= ANDROID_VERSION_NINE;
    }

    public static boolean isAboveTen() {
        return (getVivoAndroidVersionInt() >= ANDROID_VERSION_TEN);
    }
    public static boolean isVersionAboveTen(){
        // Strictly greater than API 29, so unlike isAboveTen it is false on API 29 itself.
        return getVivoAndroidVersionInt() > ANDROID_VERSION_TEN;
    }

    public static float getVivoRomVersion() {
        if (sCurrentRomVersion >= 0) {
            return sCurrentRomVersion;
        } else {
            if (isAboveELEVEN()){
                // On API 30 and above, the value from ReflectionUnit.getOsVersion is cached as is;
                // a negative result would make the next call read it again.
                sCurrentRomVersion =  ReflectionUnit.getOsVersion();
                return sCurrentRomVersion;
            }

            // Below API 30 the version comes from a system property with any "rom_" prefix
            // stripped, so "rom_9.2" parses to 9.2f.
            String version = ReflectionUnit.getSystemProperties("ro.vivo.rom.version", "unkown");
            if (version.contains("rom_")) {
                version = version.replace("rom_", "");
            }
            // Set before parsing, so an unknown or unparsable value leaves 0, which fails every
            // ROM threshold check and is still cached.
            sCurrentRomVersion = 0;
            if (!"unkown".equals(version)) {
                try {
                    sCurrentRomVersion = Float.parseFloat(version);
                } catch (NumberFormatException e) {
                    UpnpLog.logWithLevel(android.util.Log.DEBUG, TAG, "getVivoRomVersion===version:" + version, e);
                }
            }
        }
        return sCurrentRomVersion;
    }

    public static boolean isRomVersionAboveNine() {
        return (getVivoRomVersion() >= ROM_VERSION_NINE);
    }

    // 是否大于等于10版本
    public static boolean isRomVersionAboveTen() {
        return (getVivoRomVersion() >= ROM_VERSION_TEN);
    }

    // 是否大于four5版本
    public static boolean isRomVersionAboveFOUR_FIVE() {
        return (getVivoRomVersion() >= ROM_VERSION_FOUR_4_5);
    }

    /**
     * 是否大于9.2.0 版本
     */
    public static boolean isRomVersionAboveNine_two() {
        // Inclusive: a parsed 9.2f equals ROM_VERSION_NINE_9_2 and passes.
        return (getVivoRomVersion() >= ROM_VERSION_NINE_9_2);
    }


    public static boolean isRomVersionAboveELEVEN() {
        return (getVivoRomVersion() >= ROM_VERSION_ELEVEN);
    }
    public static boolean isRomVersionAboveTWELVE() {
        return (getVivoRomVersion() >= ROM_VERSION_TWELVE);
    }
    public static boolean isRomVersionAboveELEVEN_FIVE(){
        return (getVivoRomVersion() >= ROM_VERSION_ELEVEN_11_5);
    }

    /**
     * Whether a newer version found by the automatic check may be offered now: the upgrade prompt
     * stores the time it was last shown ("update remind time", written by UpgradeService and
     * UpgradeActivity when the prompt ends); it is shown again once a day has passed since then.
     */
    public static boolean isNeedUpgrade(Context context) {
        Object lastRemind = new SharePrefsHelper(context, "Yozo_InsertShape")
                .getObject(UpgradeContants.UPDATEREMINDTIME);
        // A missing value, or one that is not a Long, counts as never reminded, so the prompt is
        // allowed.
        if (!(lastRemind instanceof Long)) {
            return true;
        }
        // 24L * 60 * 60 * 1000 is 86,400,000 ms, one day. If the clock now reads earlier than the
        // stored time, the difference is negative and the prompt stays hidden.
        return System.currentTimeMillis() - (Long) lastRemind >= 24L * 60 * 60 * 1000;
    }
}
