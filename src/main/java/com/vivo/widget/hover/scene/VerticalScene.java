/*
 * Builds a hover scene whose single hit area is the box around the hot spots of the visible
 * targets, skipping those with an empty hot spot or outer rect. setEffectRegion fills the box,
 * which isCursorInRegion and getEffectRegion then read. offsetHoverRegion moves the hover view by
 * a step taken from this scene's or the view's coefficients.
 */
package com.vivo.widget.hover.scene;

import android.graphics.Rect;
import android.view.View;

import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.view.TargetView;

import java.util.ArrayList;
import java.util.List;

public class VerticalScene extends Scene {
    private final Rect effectRegion = new Rect();

    public VerticalScene() {
        super();
    }

    public VerticalScene(float targetMoveX, float targetMoveY, float hoverMoveX, float hoverMoveY) {
        this.targetMoveX = targetMoveX;
        this.targetMoveY = targetMoveY;
        this.hoverMoveX = hoverMoveX;
        this.hoverMoveY = hoverMoveY;
    }

    public VerticalScene(long duration) {
        this.moveDuration = duration;
    }

    public VerticalScene(long duration, float targetMoveX, float targetMoveY, float hoverMoveX, float hoverMoveY) {
        this.moveDuration = duration;
        this.targetMoveX = targetMoveX;
        this.targetMoveY = targetMoveY;
        this.hoverMoveX = hoverMoveX;
        this.hoverMoveY = hoverMoveY;
    }

    @Override
    public List<Rect> getEffectRegion() {
        // A fresh list on each call, holding a reference to the field rather than a copy.
        List<Rect> regions = new ArrayList<>();
        regions.add(effectRegion);
        return regions;
    }

    @Override
    public boolean isCursorInRegion(int x, int y, Scene oldScene) {
        // The old scene argument does not affect the result.
        return effectRegion.contains(x, y);
    }

    @Override
    public void offsetHoverRegion(int direction, int distance, int verticalAndHorizontalDistance,
                                  int diagonalDistance, Rect bounds, TargetView newTarget, AbsHoverView hover) {
        // Decor style scales by hoverMoveX/Y, and other styles by the view's coefficients; for
        // example, direction 1 with hoverMoveX 8 adds 8 to translationX.
        float x = direction * (hover.isDecorStyle() ? this.hoverMoveX : hover.getMoveCoefficientX());
        float y = distance * (hover.isDecorStyle() ? this.hoverMoveY : hover.getMoveCoefficientY());
        hover.setTranslationX(hover.getTranslationX() + x);
        hover.setTranslationY(hover.getTranslationY() + y);
    }

    @Override
    public void setEffectRegion(List<TargetView> targetViews) {
        // If every target is skipped, the rect becomes (MAX, MAX, 0, 0), which is empty, so
        // contains() returns false for all points.
        int left = Integer.MAX_VALUE;
        int right = 0;
        int top = Integer.MAX_VALUE;
        int bottom = 0;
        for (int i = 0; i < targetViews.size(); ++i) {
            if (targetViews.get(i).getTargetView().getVisibility() != View.VISIBLE
                    || targetViews.get(i).getHotSpot().isEmpty()
                    || targetViews.get(i).getOuterRect().isEmpty()) {
                continue;
            }
            // Example: hot spots (5,10,95,50) and (5,60,95,100) give a box of (5,10,95,100).
            Rect region = targetViews.get(i).getHotSpot();
            left = Math.min(left, region.left);
            top = Math.min(top, region.top);
            right = Math.max(right, region.right);
            bottom = Math.max(bottom, region.bottom);
        }

        effectRegion.set(left, top, right, bottom);
    }
}
