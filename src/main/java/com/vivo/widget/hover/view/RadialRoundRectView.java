package com.vivo.widget.hover.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Hover view shaped as a rounded rectangle that fills its bounds, using the corner radius passed
 * to init or enter.
 */
public class RadialRoundRectView extends RadialView {

    public RadialRoundRectView(@NonNull Context context) {
        super(context);
    }

    public RadialRoundRectView(@NonNull View view) {
        super(view);
    }

    @Override
    public void endAnimator() {
    }

    @Override
    public void enter(int delayMillis, int duration, int radius, Rect oriPivotRect, Rect scalePivotRect) {
        // Set before super.enter, because its layout call can trigger onSizeChanged, which
        // rebuilds the path with this radius. The updatePath below covers the case where the size
        // did not change.
        mRadius = radius;
        super.enter(delayMillis, duration, radius, oriPivotRect, scalePivotRect);
        updatePath();
    }

    @Override
    public void init(Rect viewRect, int radius, Bitmap bitmap) {
        super.init(viewRect, radius, bitmap);
        mRadius = radius;
        updatePath();
    }

    @Override
    public void updateBackground() {

    }

    private int mRadius;

    @Override
    protected void updatePath() {
        // Reset first, because addRoundRect appends to whatever the path already holds.
        mPath.reset();
        mPath.addRoundRect(0, 0, getWidth(), getHeight(), mRadius, mRadius, Path.Direction.CCW);
    }

    @Override
    public void updateShape(int newBgSize, int newDarkBgSize) {

    }
}
