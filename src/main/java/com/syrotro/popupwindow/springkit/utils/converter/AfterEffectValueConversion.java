/*
 * Converts Google spring mass, damping and stiffness into AE decay and frequency. The one-argument
 * freqFromGoogle reads the static decay left by the last decayFromGoogle call, so that call must
 * come first.
 */
package com.syrotro.popupwindow.springkit.utils.converter;

import android.util.Log;

/**
 * AE 参数与 GoogleSpring 参数之间的换算
 */
public class AfterEffectValueConversion {
    private static final String TAG            = "AEValueConversion";
    public static        double decay          = 0.0;

    // ref: Google Spring API
    public static double decayFromGoogle(double googleMass, double googleDamping) {
        // Example: mass 1 and damping 22 give a decay of 10.
        return decay = googleDamping * Math.sqrt(googleMass) / 2.2;
    }

    // ref: Google Spring API
    public static double freqFromGoogle(double googleStiffness) {
        if (decay == 0.0f) {
            Log.e(TAG, "Please get decay first!!");
        }
        // Stiffness at or below decay squared gives 0; decay 10 and stiffness 1500 give √1400 /
        // (2π·2.5) ≈ 2.38.
        return googleStiffness > decay * decay ? Math.sqrt(googleStiffness - decay * decay) / 2 / Math.PI / 2.5 : 0;
    }


    public static double freqFromGoogle(double googleStiffness, double stiffnessToDecay) {
        return googleStiffness > stiffnessToDecay * stiffnessToDecay ? Math.sqrt(googleStiffness - stiffnessToDecay * stiffnessToDecay) / 2 / Math.PI / 2.5 : 0;
    }
}
