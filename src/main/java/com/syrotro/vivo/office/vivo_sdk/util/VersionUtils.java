/*
 * Answers version questions by comparing the Android API level and a vendor ROM version number
 * against fixed thresholds. API checks read Build.VERSION.SDK_INT on every call. ROM checks go
 * through getVivoRomVersion, which works the value out once and caches it in sCurrentRomVersion.
 * From API 30 on, the value comes from ReflectionUnit.getOsVersion; below that, it is parsed from
 * a system property.
 */
package com.syrotro.vivo.office.vivo_sdk.util;

import android.os.Build;

import com.syrotro.architecture.tools.Loger;

public class VersionUtils {
	
	private static final String TAG = "RomUtils";
	
	public static final int ANDROID_VERSION_SIX    = 23;
	public static final int ANDROID_VERSION_EIGHT  = 26;
	public static final int ANDROID_VERSION_NINE  = 28;
	public static final int ANDROID_VERSION_TEN  = 29;
	public static final int ANDROID_VERSION_ELEVEN  = 30;
	
	public static final float ROM_VERSION_THREEPOINTTWO = (float) 3.2;
	public static final float ROM_VERSION_FOUR = (float) 4.0;
	public static final float ROM_VERSION_FOUR_4_5 = (float) 4.5;
	public static final float ROM_VERSION_FIVE = (float) 5.0;
	public static final float ROM_VERSION_NINE = (float) 9.0;
	public static final float ROM_VERSION_NINE_9_2 = (float) 9.2;
	public static final float ROM_VERSION_TEN = (float) 10.0;
	public static final float ROM_VERSION_ELEVEN = (float) 11.0;
	public static final float ROM_VERSION_ELEVEN_11_5 = (float) 11.5;
    public static final float ROM_VERSION_TWELVE = (float) 12.0;

	/**
	 * A negative value means "not computed". Because the field is public and mutable, writing a
	 * negative value here makes the next call compute the version again.
	 */
	public static float sCurrentRomVersion = -1;
	
	public static int getVivoAndroidVersionInt() {
		return Build.VERSION.SDK_INT;
	}
	
	/**
	 * Strictly greater than 29, unlike isAboveTen's >=. On API 29 this gives false while
	 * isAboveTen gives true.
	 */
	public static boolean isVersionAboveTen() {
		return getVivoAndroidVersionInt() > ANDROID_VERSION_TEN;
	}
	
	public static boolean isAboveTen(){
		return getVivoAndroidVersionInt() >= ANDROID_VERSION_TEN;
	}
	
	/**
	 * Float comparison: a ROM of 11.5 passes this check and isRomVersionAboveELEVEN. A ROM of 11.0
	 * passes only the latter.
	 */
	public static boolean isRomVersionAboveELEVEN_FIVE() {
		return getVivoRomVersion() >= ROM_VERSION_ELEVEN_11_5;
	}
	
	public static boolean isRomVersionAboveELEVEN() {
		return getVivoRomVersion() >= ROM_VERSION_ELEVEN;
	}
	
	public static boolean isRomVersionAboveTen() {
		return getVivoRomVersion() >= ROM_VERSION_TEN;
	}
	
	public static boolean isRomVersionAboveNine() {
		return getVivoRomVersion() >= ROM_VERSION_NINE;
	}

	public static boolean isRomVersionAboveTWELVE() {
		return getVivoRomVersion() >= ROM_VERSION_TWELVE;
	}
	
	public static boolean isRomVersionAboveNine_two() {
		return getVivoRomVersion() >= ROM_VERSION_NINE_9_2;
	}
	
	
	public static boolean isAboveELEVEN() {
		return getVivoAndroidVersionInt() >= ANDROID_VERSION_ELEVEN;
	}

	public static boolean isAboveNine() {
		return getVivoAndroidVersionInt() >= ANDROID_VERSION_NINE;
	}
	
	public static boolean isRomVersionAboveFOUR_FIVE(){
		return getVivoRomVersion() >= ROM_VERSION_FOUR_4_5;
	}

    public static boolean isAboveSix(){
        return getVivoAndroidVersionInt() >= ANDROID_VERSION_SIX;
    }
	
	public static float getVivoRomVersion() {
		// A failure result of 0 is also cached, so a failed read is never retried.
		if (sCurrentRomVersion >= 0) {
			return sCurrentRomVersion;
		}
		String vivoShowVersion = "unkown";
		if(isAboveELEVEN()){
			sCurrentRomVersion = ReflectionUnit.getOsVersion();
			return sCurrentRomVersion;
		}
			// A missing property or a reflection failure leaves the "unkown" sentinel, which is
			// never parsed.
			vivoShowVersion = ReflectionUnit.getSystemProperties("ro.vivo.rom.version",vivoShowVersion);

		if(vivoShowVersion.contains("rom_")){
			// For example, "rom_3.2" becomes "3.2" and then 3.2f. replace removes every
			// occurrence, not just a leading one.
			vivoShowVersion = vivoShowVersion.replace("rom_","");
		}
		
		// Set before parsing so that an unknown or unparsable value ends up cached as 0 instead of
		// -1.
		sCurrentRomVersion = 0.0f;
		
		if (!"unkown".equals(vivoShowVersion)) {
			try {
				sCurrentRomVersion = Float.parseFloat(vivoShowVersion);
			} catch (NumberFormatException e) {
				Loger.e(TAG, "getVivoRomVersion===version:"+vivoShowVersion + e);
			}
		}
		
		return sCurrentRomVersion;
    }


}
