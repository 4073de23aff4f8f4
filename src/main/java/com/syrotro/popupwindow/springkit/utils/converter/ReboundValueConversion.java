/*
 * Converts Google stiffness and damping ratio to Rebound tension and friction, reversing the
 * Rebound formulas above; mass 4 and ratio 0.5 give friction 2.
 */
package com.syrotro.popupwindow.springkit.utils.converter;

/**
 * GoogleSpring 参数到 Rebound 参数的换算
 */
public class ReboundValueConversion {

    /**
     * 刚度直接作为张力
     */
    public static double tensionFromStiffness(double googleStiffness) {
        return googleStiffness ;
    }

    public static double frictionFromDampingRatio(double dampingRatio, double rebounceMass) {
        return dampingRatio * 2.0 * Math.sqrt(rebounceMass);
    }
}
