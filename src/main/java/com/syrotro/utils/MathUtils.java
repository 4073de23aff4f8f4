/*
 * Display helpers: byte counts to decimal-unit size strings, dp to pixels.
 */
package com.syrotro.utils;

import android.content.Context;

public class MathUtils {
    public static String getFileSize(long size) {
        long kb = size / 1000;
        if (kb < 1000) {
            // Multiplying by 100 first keeps two truncated decimals: 1536 gives 1.53KB.
            long x = size * 100L / 1000L;
            float y = x / 100f;
            return y+"KB";
        } else {
            long m = size / 1000L / 1000L;
            if (m < 1000L) {
                long q = size * 100L / 1000L / 1000L;
                float p = q / 100f;
                return p+"M";
            } else {
                long w = size * 100L / 1000L / 1000L / 1000L;
                float z = w / 100f;
                return z+"G" ;
            }
        }
    }

    public static int dpToPx(Context context, int dp){
        float density = context.getResources().getDisplayMetrics().density;

        // Adding 0.5 rounds positives: 3 dp at density 1.5 gives 5 px.
        return (int) (dp * density + 0.5);
    }
}
