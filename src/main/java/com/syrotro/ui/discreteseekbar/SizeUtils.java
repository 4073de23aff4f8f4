package com.syrotro.ui.discreteseekbar;

import android.content.Context;

/**
 * Size conversions of the seek bar views.
 */
public class SizeUtils {

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
