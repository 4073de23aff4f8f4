package com.vivo.widget.hover.target;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

import com.vivo.widget.hover.view.TargetView;

/**
 * Stand-in for the maker's hover library smooth target animation: the library's follow
 * animations (FollowHelper), with the end of the press and of the release reported to the
 * listener (the dynamic and radial helpers wait for them).
 */
public class SmoothAnimHelper extends FollowHelper {

    private static final long DURATION = 217;

    @Override
    public void actionDown(TargetView targetView) {
        if (targetView == null) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(targetView, "scale", targetView.getScaleCoefficient(), 1f),
                ObjectAnimator.ofFloat(targetView, "alpha", targetView.getOriginAlpha(), targetView.getAlphaCoefficient()));
        set.setDuration(DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mListener != null) {
                    mListener.onActionDownEnd();
                }
            }
        });
        set.start();
    }

    @Override
    public void actionUp(TargetView targetView) {
        if (targetView == null) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(targetView, "scale", 1f, targetView.getScaleCoefficient()),
                ObjectAnimator.ofFloat(targetView, "alpha", targetView.getAlphaCoefficient(), targetView.getOriginAlpha()));
        set.setDuration(DURATION);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mListener != null) {
                    mListener.onActionUpEnd();
                }
            }
        });
        set.start();
    }
}
