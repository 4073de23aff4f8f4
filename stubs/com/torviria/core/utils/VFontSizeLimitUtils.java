package com.torviria.core.utils;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Stand-in for the maker's UI library helper that caps the system font scale for a text view:
 * level 1 to 7 stand for the scales 0.8 ... 2.0; a larger system scale is brought down to the
 * cap of the given level.
 */
public class VFontSizeLimitUtils {

    private static final float[] LEVEL_SCALES = {0.8f, 0.9f, 1.0f, 1.12f, 1.25f, 1.6f, 2.0f};

    public static void resetFontsizeIfneeded(Context context, TextView textView, int maxLevel) {
        if (context == null || textView == null || maxLevel < 1) {
            return;
        }
        float maxScale = LEVEL_SCALES[Math.min(maxLevel, LEVEL_SCALES.length) - 1];
        float scale = context.getResources().getConfiguration().fontScale;
        if (scale > maxScale) {
            float density = context.getResources().getDisplayMetrics().scaledDensity;
            float sp = textView.getTextSize() / density;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, sp * maxScale);
        }
    }
}
