/*
 * Turns a target list into a list of separate hit regions, one per run of closely spaced hot
 * spots. setEffectRegion sorts the targets and walks neighbouring pairs, growing or closing the
 * current run. isCursorInRegion reports a hit when any run contains the point, and
 * offsetHoverRegion moves the hover view by a coefficient-scaled step.
 */
package com.vivo.widget.hover.scene;

import android.graphics.Rect;

import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.view.TargetView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A scene made of several separate regions; neighbouring hot spots are split into a new region
 * wherever the gap between them is wider than the hot spot before it.
 */
public class SegmentScene extends Scene {
    private final List<Rect> effectRegions = new ArrayList<>();

    public SegmentScene() {
        super();
    }

    public SegmentScene(float targetMoveX, float targetMoveY, float hoverMoveX, float hoverMoveY) {
        this.targetMoveX = targetMoveX;
        this.targetMoveY = targetMoveY;
        this.hoverMoveX = hoverMoveX;
        this.hoverMoveY = hoverMoveY;
    }

    public SegmentScene(long duration) {
        this.moveDuration = duration;
    }

    public SegmentScene(long duration, float targetMoveX, float targetMoveY, float hoverMoveX, float hoverMoveY) {
        this.moveDuration = duration;
        this.targetMoveX = targetMoveX;
        this.targetMoveY = targetMoveY;
        this.hoverMoveX = hoverMoveX;
        this.hoverMoveY = hoverMoveY;
    }

    @Override
    public List<Rect> getEffectRegion() {
        // Hands out the live list, which setEffectRegion clears and refills.
        return effectRegions;
    }

    @Override
    public boolean isCursorInRegion(int x, int y, Scene oldScene) {
        boolean result = false;

        // The previous scene is ignored; the first run that contains the point ends the search.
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
        // Uses hoverMoveX/Y under decor style, and the view's coefficients otherwise; direction -1
        // with coefficient 4 moves translationX by -4.
        float x = direction * (hover.isDecorStyle() ? this.hoverMoveX : hover.getMoveCoefficientX());
        float y = distance * (hover.isDecorStyle() ? this.hoverMoveY : hover.getMoveCoefficientY());
        hover.setTranslationX(hover.getTranslationX() + x);
        hover.setTranslationY(hover.getTranslationY() + y);
    }

    @Override
    public void setEffectRegion(List<TargetView> targetViews) {
        // The sort reorders the caller's list in place, and the gap test relies on that order.
        Collections.sort(targetViews);
        effectRegions.clear();
        // An empty list leaves no regions, so every cursor test returns false.
        if (targetViews.size() == 0) {
            return;
        }

        Rect allRegion = new Rect(targetViews.get(0).getHotSpot());
        // The gap is measured against the single hot spot at i, not the width of the run built so
        // far. Example: (0,0,40,40) then (50,0,90,40) has a gap of 10, which is not more than 40,
        // so they merge into (0,0,90,40); next, (200,0,240,40) has a gap of 110, which is more
        // than 40, so a new run starts.
        for (int i = 0; i < targetViews.size() - 1; i++) {
            Rect currentRect = targetViews.get(i).getHotSpot();
            Rect nextRect = targetViews.get(i + 1).getHotSpot();
            if (nextRect.left - currentRect.right > currentRect.width()) {
                // Stores a copy, because allRegion is reset and reused for the next run.
                effectRegions.add(new Rect(allRegion));
                allRegion.set(nextRect);
            } else {
                allRegion.union(nextRect);
            }
        }

        // Adds the last open run; a single target therefore yields exactly one region.
        effectRegions.add(new Rect(allRegion));
    }
}
