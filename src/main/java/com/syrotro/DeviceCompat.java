package com.syrotro;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * Device differences the frame allows for.
 */
public class DeviceCompat {

    /**
     * Whether the navigation bar stays at the bottom edge in every orientation, as on large
     * screens (smallest width 600dp and more); on phones it moves to a side in landscape.
     */
    public static boolean keepsNavBarStatus(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600;
    }
}
