package com.vivo.widget.hover.core;

import android.graphics.Rect;
import android.view.View;

import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.base.Scene;
import com.vivo.widget.hover.view.TargetView;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's hover library scene holder: the hover helpers ask their scene
 * through it where the effect applies, how the hover region follows the cursor, and how long and
 * how far a target moves.
 */
public class SceneContext {

    private final Scene mScene;

    public SceneContext(Scene scene) {
        mScene = scene;
    }

    public boolean isCursorInRegion(int x, int y, Scene lastEffectScene) {
        return mScene.isCursorInRegion(x, y, lastEffectScene);
    }

    public void setEffectRegion(List<TargetView> targets) {
        mScene.setEffectRegion(targets);
    }

    public void setEffectSceneAndRegion(Map<View, List<TargetView>> targets) {
        mScene.setEffectSceneAndRegion(targets);
    }

    public void offsetHoverRegion(int deltaX, int deltaY, int cursorX, int cursorY, Rect hoverRegion,
                                  TargetView target, AbsHoverView hoverView) {
        mScene.offsetHoverRegion(deltaX, deltaY, cursorX, cursorY, hoverRegion, target, hoverView);
    }

    public long getCurrentMoveDuration(TargetView target) {
        return mScene.getCurrentMoveDuration(target);
    }

    public Scene getCurrentScene(TargetView target) {
        return mScene.getCurrentScene(target);
    }

    public float[] getCurrentMoveCoefficient(TargetView target) {
        return mScene.getCurrentTargetMoveCoefficient(target);
    }
}
