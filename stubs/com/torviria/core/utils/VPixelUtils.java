package com.torviria.core.utils;

import android.content.res.Resources;

/**
 * Stand-in for the maker's UI library pixel helper: dp to pixels at the system density.
 */
public class VPixelUtils {

    public static int dp2Px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dp2Px(int dp) {
        return dp2Px((float) dp);
    }
}
