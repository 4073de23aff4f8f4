/*
 * Registers hover targets for a view group's direct children once the group is laid out, when
 * child sizes are known. A one-shot layout listener collects each child with its size enlarged by
 * 8 percent and converted to dp. It then either resizes existing targets or adds new ones under a
 * horizontal scene, and updates HoverEffectManager.hoverTargets.
 */
package com.sysafen.vivo_sdk.vivo_report;

import android.view.View;
import android.view.ViewGroup;

import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.scene.HorizontalScene;
import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.architecture.tools.Loger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class HoverTargetAttacher {
    static void attachHoverTargets(HoverEffect hoverEffect, ViewGroup viewParent) {
        viewParent.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // Parallel lists: index i in each describes child i.
                List<View> hoverTargets = new ArrayList<>();
                List<Integer> widthList = new ArrayList<>();
                List<Integer> heightList = new ArrayList<>();

                for (int i = 0; i < viewParent.getChildCount(); i++) {
                    View child = viewParent.getChildAt(i);
                    hoverTargets.add(child);
                    // A 100 px wide child is passed as px2dp(108.0), truncated to int.
                    widthList.add((int) DensityUtil.px2dp(child.getWidth() * 1.08f));
                    heightList.add((int) DensityUtil.px2dp(child.getHeight() * 1.08f));
                }

                Map<HoverEffect, List<ViewGroup>> registered = HoverEffectManager.hoverTargets;
                // A group already listed for this effect only gets new dimensions; otherwise its
                // children are added as new targets.
                if (registered.containsKey(hoverEffect) && registered.get(hoverEffect).contains(viewParent)) {
                    Loger.d("ajust targets");
                    hoverEffect.setTargetsDimension(viewParent, widthList, heightList);
                } else {
                    Loger.d("add targets");
                    hoverEffect.addHoverTargets(hoverTargets, viewParent, new HorizontalScene(), widthList, heightList, 10);
                    List<ViewGroup> hoverViews = new ArrayList<>();
                    // When the effect already has a list, the group is appended to that same list
                    // and the put stores it back.
                    if (registered.containsKey(hoverEffect)) {
                        hoverViews = registered.get(hoverEffect);
                        hoverViews.add(viewParent);
                    }
                    registered.put(hoverEffect, hoverViews);
                }

                // Matches the 1.08 factor used for the target sizes and applies in both branches.
                hoverEffect.setTargetScaleCoefficient(1.08f);

                // Removing the listener makes this run once per attach call; later layout changes
                // do not refresh the targets.
                viewParent.removeOnLayoutChangeListener(this);
            }
        });
    }
}
