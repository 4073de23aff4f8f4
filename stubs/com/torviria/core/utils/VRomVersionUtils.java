package com.torviria.core.utils;

import android.content.Context;

/**
 * Stand-in for the maker's UI library helper that tells the version of the maker's system UI.
 * The version is read from the system property the maker's system sets; on a system without it
 * the version is 0, so the widgets take their oldest style. An application may set the version
 * the widgets follow (setMergedRomVersion).
 */
public class VRomVersionUtils {

    private static float sMergedRomVersion = -1f;

    public static float getCurrentRomVersion() {
        String version = VSystemPropertiesUtils.get("ro.vivo.os.version", "");
        try {
            return version.isEmpty() ? 0f : Float.parseFloat(version.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public static float getMergedRomVersion(Context context) {
        return sMergedRomVersion >= 0f ? sMergedRomVersion : getCurrentRomVersion();
    }

    public static void setMergedRomVersion(float romVersion) {
        sMergedRomVersion = romVersion;
    }
}
