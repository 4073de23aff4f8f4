package com.syrotro;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * Easing along the cubic Bezier curve from (0,0) to (1,1) with control points (x1,y1) and
 * (x2,y2), as CSS cubic-bezier gives it.
 */
public class EaseCubicInterpolator implements Interpolator {

    private final Interpolator curve;

    public EaseCubicInterpolator(float x1, float y1, float x2, float y2) {
        curve = new PathInterpolator(x1, y1, x2, y2);
    }

    @Override
    public float getInterpolation(float input) {
        return curve.getInterpolation(input);
    }
}
