/*
 * Applies each frame of the 0.3 to 1.0 release fade to the shared view, so alpha never rises above
 * the AlphaLimit's maximum when a limit is set.
 */
package com.syrotro.ui.device;

import android.animation.ValueAnimator;

class ReleaseUpdateListener implements ValueAnimator.AnimatorUpdateListener{
    final AlphaTouchListener listener;
    final ValueAnimator animator;
    ReleaseUpdateListener(AlphaTouchListener listener, ValueAnimator animator){
        this.listener = listener;
        this.animator = animator;
    }
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // animator is the instance this listener was added to, so it matches the animation
        // argument.
        float progress = (Float) animator.getAnimatedValue();
        float alpha = (null != listener.alphaLimit) ? Math.min(progress, listener.alphaLimit.getViewAlphaMax(listener.view)) : progress;
        listener.view.setAlpha(alpha);
    }
}
