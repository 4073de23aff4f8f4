/*
 * Wraps the SDK level for version checks and holds a shared OS version field starting at -1.
 */
package app.compat;

import android.os.Build;

public class SdkVersion {

	public static int getSdkInt() {
		return Build.VERSION.SDK_INT;
	}
	public static boolean isAtLeastR() {
		return getSdkInt() >= Build.VERSION_CODES.R;
	}

	public static float cachedOsVersion = -1;

}
