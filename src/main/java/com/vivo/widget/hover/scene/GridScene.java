/*
 * Keeps a hover scene with two hit regions rebuilt from a target list: the union of the non-empty
 * hot spots other than the lowest one, and the lowest hot spot on its own. The region list starts
 * empty, so setEffectRegion has to run before isCursorInRegion can report a hit. offsetHoverRegion
 * then moves the hover view by a scaled step.
 */
package com.vivo.widget.hover.scene;

import android.graphics.Rect;

import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.view.TargetView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GridScene extends Scene {
    private final List<Rect> effectRegions = new ArrayList<>();

    public GridScene() {
        super();
    }

    public GridScene(float targetMoveX, float targetMoveY, float hoverMoveX, float hoverMoveY) {
        this.targetMoveX = targetMoveX;
        this.targetMoveY = targetMoveY;
        this.hoverMoveX = hoverMoveX;
        this.hoverMoveY = hoverMoveY;
    }

    public GridScene(long duration) {
        this.moveDuration = duration;
    }

    public GridScene(long duration, float targetMoveX, float targetMoveY, float hoverMoveX, float hoverMoveY) {
        this.moveDuration = duration;
        this.targetMoveX = targetMoveX;
        this.targetMoveY = targetMoveY;
        this.hoverMoveX = hoverMoveX;
        this.hoverMoveY = hoverMoveY;
    }

    @Override
    public List<Rect> getEffectRegion() {
        // Returns the live list, so a later setEffectRegion call changes what the caller already
        // holds.
        return effectRegions;
    }

    @Override
    public boolean isCursorInRegion(int x, int y, Scene oldScene) {
        boolean result = false;

        // A point inside either region counts as a hit, and oldScene is not consulted.
        for (Rect effectRegion : effectRegions) {
            if (effectRegion.contains(x, y)) {
                result = true;
                break;
            }
        }

        return result;
    }

    @Override
    public void offsetHoverRegion(int direction, int distance, int verticalAndHorizontalDistance, int diagonalDistance,
                                  Rect bounds, TargetView newTarget, AbsHoverView hover) {
        // Decor style uses this scene's hoverMoveX/Y, and other styles use the view's own
        // coefficients; for example, direction 2 with hoverMoveX 1.5 adds 3 to translationX.
        float x = direction * (hover.isDecorStyle() ? this.hoverMoveX : hover.getMoveCoefficientX());
        float y = distance * (hover.isDecorStyle() ? this.hoverMoveY : hover.getMoveCoefficientY());
        hover.setTranslationX(hover.getTranslationX() + x);
        hover.setTranslationY(hover.getTranslationY() + y);
    }

    @Override
    public void setEffectRegion(List<TargetView> targetViews) {
        // Sorts the caller's list in place using TargetView's own ordering, so bottomIndex below
        // is a position in the sorted list.
        Collections.sort(targetViews);
        effectRegions.clear();
        if (targetViews.size() == 0) {
            return;
        }

        // Starts from an empty rect whose bottom is 0, and the strict comparison keeps the first
        // of any tied hot spots; if no hot spot reaches below 0, this rect stays empty.
        Rect bottomRegion = new Rect();
        int bottomIndex = 0;
        for (int i = 0; i < targetViews.size(); ++i) {
            if (targetViews.get(i).getHotSpot().bottom > bottomRegion.bottom) {
                bottomRegion.set(targetViews.get(i).getHotSpot());
                bottomIndex = i;
            }
        }

        // Example: sorted hot spots (0,0,100,100), (120,0,220,100) and (0,120,100,220) give
        // (0,0,220,100) here, plus (0,120,100,220) as the bottom region, leaving the strip between
        // the rows uncovered.
        Rect allRegion = new Rect(targetViews.get(0).getHotSpot());
        for (int i = 0; i < targetViews.size(); i++) {
            if (i != bottomIndex && !targetViews.get(i).getHotSpot().isEmpty()) {
                allRegion.union(targetViews.get(i).getHotSpot());
            }
        }
        effectRegions.add(allRegion);
        effectRegions.add(bottomRegion);
    }
}
