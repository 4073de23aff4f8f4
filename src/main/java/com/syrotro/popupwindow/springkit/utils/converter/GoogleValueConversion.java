/*
 * Converts Rebound tension and friction, and AE frequency and decay, into Google stiffness and
 * damping ratio. The one-argument dampingRatioFromAfterEffect reads the static stiffness stored by
 * the last stiffnessFromAfterEffect call.
 */
package com.syrotro.popupwindow.springkit.utils.converter;

import android.util.Log;

/**
 * Rebound、AE 参数到 GoogleSpring 参数的换算
 */
public class GoogleValueConversion {
    private static final String TAG             = "GoogleValueConversion";
    public static        double stiffness       = 0.0;

    // Rebound 的张力直接作为刚度
    public static double stiffnessFromRebound(double reboundTension) {
        return reboundTension;
    }

    public static double dampingRatioFromRebound(double rebounceMass, double reboundFriction) {
        // Example: mass 4 and friction 2 give 2 / (2·2) = 0.5.
        return reboundFriction / (2.0 * Math.sqrt(rebounceMass));
    }

    public static double stiffnessFromAfterEffect(double frequency, double afterEffectDecay) {
        // stiffness = (2.2·decay)² + (2π·2.5·frequency)², rounded through float; decay 1 and
        // frequency 1 give about 251.58.
        return stiffness = (float) ((afterEffectDecay * 2.2) * (afterEffectDecay * 2.2) + Math.pow(frequency * 2.5 * Math.PI * 2, 2));
    }

    // 阻尼比，跟频率没关系
    public static double dampingRatioFromAfterEffect(double afterEffectDecay, double stiffness) {
        return (float) (afterEffectDecay * 2.2 / Math.sqrt(stiffness));
    }

    // 阻尼比，跟频率没关系
    public static double dampingRatioFromAfterEffect(double afterEffectDecay) {
        // With stiffness still 0 this only logs, and the division yields Infinity, or NaN when
        // decay is 0.
        if (stiffness == 0.0f) {
            Log.e(TAG, "Please get stiffness first!!");
        }
        return (float) (afterEffectDecay * 2.2 / Math.sqrt(stiffness));
    }


}
