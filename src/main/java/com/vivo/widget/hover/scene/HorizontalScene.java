/*
 * Holds a hover scene whose hit area is one rectangle bounding the hot spots of visible targets
 * whose hot spot and outer rect are both non-empty. setEffectRegion builds that box and
 * isCursorInRegion tests a point against it. offsetHoverRegion shifts the hover view by a step
 * scaled with this scene's coefficients or the view's.
 */
package com.vivo.widget.hover.scene;

import android.graphics.Rect;
import android.view.View;

import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.view.TargetView;

import java.util.ArrayList;
import java.util.List;

public class HorizontalScene extends Scene {
    private final Rect effectRegion = new Rect();

    public HorizontalScene() {
        super();
    }

    public HorizontalScene(float targetMoveX, float targetMoveY, float hoverMoveX, float hoverMoveY) {
        this.targetMoveX = targetMoveX;
        this.targetMoveY = targetMoveY;
        this.hoverMoveX = hoverMoveX;
        this.hoverMoveY = hoverMoveY;
    }

    public HorizontalScene(long duration) {
        this.moveDuration = duration;
    }

    public HorizontalScene(long duration, float targetMoveX, float targetMoveY, float hoverMoveX, float hoverMoveY) {
        this.moveDuration = duration;
        this.targetMoveX = targetMoveX;
        this.targetMoveY = targetMoveY;
        this.hoverMoveX = hoverMoveX;
        this.hoverMoveY = hoverMoveY;
    }

    @Override
    public List<Rect> getEffectRegion() {
        // The list is new on each call but holds the field itself, not a copy, so it reflects
        // later setEffectRegion calls.
        List<Rect> regions = new ArrayList<>();
        regions.add(effectRegion);
        return regions;
    }

    @Override
    public boolean isCursorInRegion(int x, int y, Scene oldScene) {
        // Only this box decides a hit; the previous scene plays no part.
        return effectRegion.contains(x, y);
    }

    @Override
    public void offsetHoverRegion(int direction, int distance, int verticalAndHorizontalDistance,
                                  int diagonalDistance, Rect bounds, TargetView newTarget, AbsHoverView hover) {
        // Decor style takes this scene's hoverMoveX/Y, and other styles take the view's
        // coefficients; direction 3 with a coefficient of 2 moves translationX by 6.
        float x = direction * (hover.isDecorStyle() ? this.hoverMoveX : hover.getMoveCoefficientX());
        float y = distance * (hover.isDecorStyle() ? this.hoverMoveY : hover.getMoveCoefficientY());
        hover.setTranslationX(hover.getTranslationX() + x);
        hover.setTranslationY(hover.getTranslationY() + y);
    }

    @Override
    public void setEffectRegion(List<TargetView> targetViews) {
        // The minimum edges start at Integer.MAX_VALUE and the maximum edges at 0, so if no target
        // qualifies the rect ends as (MAX, MAX, 0, 0), which is empty, and contains() then rejects
        // every point.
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
            // Example: hot spots (10,20,50,60) and (70,20,110,60) widen the box to (10,20,110,60).
            Rect region = targetViews.get(i).getHotSpot();
            left = Math.min(left, region.left);
            top = Math.min(top, region.top);
            right = Math.max(right, region.right);
            bottom = Math.max(bottom, region.bottom);
        }

        effectRegion.set(left, top, right, bottom);
    }
}
