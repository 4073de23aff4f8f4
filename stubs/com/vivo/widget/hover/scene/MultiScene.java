package com.vivo.widget.hover.scene;

import android.graphics.Rect;
import android.view.View;

import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.view.TargetView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's hover library scene of several scenes: each target carries its own
 * scene; the targets are grouped by it, each scene gets its group's effect region, and every
 * question about a target (region, hover offset, move time and coefficients) goes to that
 * target's scene.
 */
public class MultiScene extends Scene {

    private final Map<Scene, List<TargetView>> mScenes = new LinkedHashMap<>();

    @Override
    public boolean isCursorInRegion(int x, int y, Scene lastEffectScene) {
        if (lastEffectScene != null) {
            return lastEffectScene.isCursorInRegion(x, y, lastEffectScene);
        }
        for (Scene scene : mScenes.keySet()) {
            if (scene.isCursorInRegion(x, y, null)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setEffectRegion(List<TargetView> views) {
        mScenes.clear();
        for (TargetView target : views) {
            Scene scene = target.getScene();
            if (scene != null) {
                mScenes.computeIfAbsent(scene, key -> new ArrayList<>()).add(target);
            }
        }
        for (Map.Entry<Scene, List<TargetView>> entry : mScenes.entrySet()) {
            entry.getKey().setEffectRegion(entry.getValue());
        }
    }

    @Override
    public void setEffectSceneAndRegion(Map<View, List<TargetView>> map) {
        List<TargetView> all = new ArrayList<>();
        for (List<TargetView> targets : map.values()) {
            all.addAll(targets);
        }
        setEffectRegion(all);
    }

    @Override
    public List<Rect> getEffectRegion() {
        List<Rect> regions = new ArrayList<>();
        for (Scene scene : mScenes.keySet()) {
            regions.addAll(scene.getEffectRegion());
        }
        return regions;
    }

    @Override
    public void offsetHoverRegion(int currentX, int currentY, int cursorX, int cursorY, Rect view,
                                  TargetView targetView, AbsHoverView hoverView) {
        Scene scene = getCurrentScene(targetView);
        if (scene != null) {
            scene.offsetHoverRegion(currentX, currentY, cursorX, cursorY, view, targetView, hoverView);
        }
    }

    @Override
    public long getCurrentMoveDuration(TargetView tView) {
        Scene scene = getCurrentScene(tView);
        return scene != null ? scene.getMoveDuration() : super.getCurrentMoveDuration(tView);
    }

    @Override
    public Scene getCurrentScene(TargetView tView) {
        return tView != null ? tView.getScene() : null;
    }

    @Override
    public float[] getCurrentTargetMoveCoefficient(TargetView tView) {
        Scene scene = getCurrentScene(tView);
        return scene != null ? scene.getCurrentTargetMoveCoefficient(tView) : super.getCurrentTargetMoveCoefficient(tView);
    }
}
