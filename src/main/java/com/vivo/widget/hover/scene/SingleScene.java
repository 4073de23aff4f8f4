/*
 * The effect box is built only from targets that are visible and whose hot spot and outer rect are
 * both non-empty. isCursorInRegion checks points against that box, and offsetHoverRegion adds a
 * scaled step to the hover view's translation. The constructors fill the inherited move duration
 * and target and hover coefficients.
 */
package com.vivo.widget.hover.scene;

import android.graphics.Rect;
import android.view.View;

import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.view.TargetView;

import java.util.ArrayList;
import java.util.List;

/**
 * A scene whose effect region is the single bounding rectangle of all visible targets.
 */
public class SingleScene extends Scene {
    private final Rect effectRegion = new Rect();

    public SingleScene() {
        super();
    }

    public SingleScene(float targetMoveX, float targetMoveY, float hoverMoveX, float hoverMoveY) {
        this.targetMoveX = targetMoveX;
        this.targetMoveY = targetMoveY;
        this.hoverMoveX = hoverMoveX;
        this.hoverMoveY = hoverMoveY;
    }

    public SingleScene(long hoverDuration) {
        this.moveDuration = hoverDuration;
    }

    public SingleScene(long hoverDuration, float targetMoveX, float targetMoveY, float hoverMoveX, float hoverMoveY) {
        this.moveDuration = hoverDuration;
        this.targetMoveX = targetMoveX;
        this.targetMoveY = targetMoveY;
        this.hoverMoveX = hoverMoveX;
        this.hoverMoveY = hoverMoveY;
    }

    @Override
    public List<Rect> getEffectRegion() {
        // Wraps the field itself in a fresh list, so callers see later updates to the rect.
        List<Rect> regions = new ArrayList<>();
        regions.add(effectRegion);

        return regions;
    }

    @Override
    public boolean isCursorInRegion(int x, int y, Scene oldScene) {
        // The old scene is not used; membership in the box alone decides.
        return effectRegion.contains(x, y);
    }

    @Override
    public void offsetHoverRegion(int direction, int distance, int verticalAndHorizontalDistance, int diagonalDistance,
                                  Rect bounds, TargetView newTarget, AbsHoverView hover) {
        // When the hover view is in decor style the step uses hoverMoveX/Y, and otherwise it uses
        // the view's coefficients; distance 5 times hoverMoveY 0.5 adds 2.5 to translationY.
        float x = direction * (hover.isDecorStyle() ? this.hoverMoveX : hover.getMoveCoefficientX());
        float y = distance * (hover.isDecorStyle() ? this.hoverMoveY : hover.getMoveCoefficientY());
        hover.setTranslationX(hover.getTranslationX() + x);
        hover.setTranslationY(hover.getTranslationY() + y);
    }

    @Override
    public void setEffectRegion(List<TargetView> targetViews) {
        // With no qualifying target, these seeds leave the rect at (MAX, MAX, 0, 0); since left is
        // not less than right that rect is empty, so no point is inside.
        int left = Integer.MAX_VALUE;
        int right = 0;
        int top = Integer.MAX_VALUE;
        int bottom = 0;
        // Hidden targets, and targets with an empty hot spot or outer rect, add nothing to the
        // box.
        for (int i = 0; i < targetViews.size(); ++i) {
            if (targetViews.get(i).getTargetView().getVisibility() != View.VISIBLE
                    || targetViews.get(i).getHotSpot().isEmpty()
                    || targetViews.get(i).getOuterRect().isEmpty()) {
                continue;
            }
            // Example: (0,0,30,30) and (0,40,30,70) grow the box to (0,0,30,70).
            Rect region = targetViews.get(i).getHotSpot();
            left = Math.min(left, region.left);
            top = Math.min(top, region.top);
            right = Math.max(right, region.right);
            bottom = Math.max(bottom, region.bottom);
        }

        effectRegion.set(left, top, right, bottom);
    }
}
