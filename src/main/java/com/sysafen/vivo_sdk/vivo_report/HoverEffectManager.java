/*
 * Holds one process-wide HoverEffect and binds view groups to it for the lifetime of a Lifecycle.
 * bindView hands each group to HoverTargetAttacher, which updates the shared hoverTargets map on
 * layout. It also adds an observer that undoes the binding on destroy. initialize must run first,
 * or bindView does nothing.
 */
package com.sysafen.vivo_sdk.vivo_report;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.vivo.widget.hover.HoverEffect;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HoverEffectManager {

    private static HoverEffect hoverEffect;
    private static boolean enabled = true;

    /**
     * Shared with HoverTargetAttacher: for each effect, the groups whose children later layouts
     * should resize rather than add again.
     */
    static final Map<HoverEffect, List<ViewGroup>> hoverTargets = new HashMap<>();

    @Deprecated
    public static void bindView(ViewGroup vg, @NonNull Lifecycle lifecycle) {
        if (!enabled) return;

        if (hoverEffect != null) {
            // Captured so cleanup acts on the effect bound now, even if initialize later replaces
            // the static one.
            final HoverEffect effect = hoverEffect;
            HoverTargetAttacher.attachHoverTargets(hoverEffect, vg);
            lifecycle.addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        // The observer unregisters itself, clears the group's targets and removes
                        // the group from every effect's list.
                        source.getLifecycle().removeObserver(this);
                        effect.clearTargetsByParent(vg);
                        for (List<ViewGroup> targets : hoverTargets.values()) {
                            targets.remove(vg);
                        }
                    }
                }
            });
        }
    }

    public static void initialize(HoverEffect hoverEffect) {
        // Debug is switched on unconditionally on every call.
        HoverEffect.enableDebug(true);
        HoverEffectManager.hoverEffect = hoverEffect;
    }
}
