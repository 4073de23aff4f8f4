/*
 * Hover view whose shape is a fixed template path. The template is stretched to the view's current
 * size each time the path is rebuilt.
 */
package com.vivo.widget.hover.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * 径向渐变
 */
public class RadiaPathView extends RadialView {
    /**
     * Template path and the width and height it was drawn for; the caller's Path object is kept,
     * not copied.
     */
    private final Path mStdPath;
    private final float mStdWidth;
    private final float mStdHeight;

    public RadiaPathView(@NonNull Context context, @NonNull Path path, float width, float height) {
        super(context);
        mStdPath = path;
        mStdWidth = width;
        mStdHeight = height;
        // Gives mPath the unscaled shape until the first size change rebuilds it.
        mPath.set(mStdPath);
    }

    public RadiaPathView(@NonNull View view, @NonNull Path path, float width, float height) {
        super(view);
        mStdPath = path;
        mStdWidth = width;
        mStdHeight = height;
        mPath.set(mStdPath);
    }

    @Override
    public void endAnimator() {
    }

    @Override
    public void updateBackground() {

    }

    @Override
    protected void updatePath() {
        mPath.set(mStdPath);
        Matrix matrix = new Matrix();
        // Each scale factor is current size over template size. Example: a 100x50 template in a
        // 200x100 view gives 2 and 2, so template point (50,25) lands at (100,50).
        matrix.setScale(getWidth() / mStdWidth, getHeight() / mStdHeight);
        mPath.transform(matrix);
    }

    @Override
    public void updateShape(int newBgSize, int newDarkBgSize) {
    }
}
