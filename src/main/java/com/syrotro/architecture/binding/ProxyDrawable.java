/*
 * Keeps the drawable added under the one-element state set {0} so package code can fetch it
 * through getOriginDrawable.
 */
package com.syrotro.architecture.binding;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 带状态的Drawable
 */
public class ProxyDrawable extends StateListDrawable {
    private Drawable originDrawable;

    @Override
    public void addState(int[] stateSet, Drawable drawable) {
        // A later {0} call replaces the stored drawable; super still registers every state.
        if (stateSet != null && stateSet.length == 1 && stateSet[0] == 0) {
            this.originDrawable = drawable;
        }
        super.addState(stateSet, drawable);
    }

    Drawable getOriginDrawable() {
        return originDrawable;
    }
}
