/*
 * Runs the same scale, alpha and translation animations on a TargetView as FollowHelper, with two
 * differences. Release tells the inherited listener as soon as its animation starts. Move scales
 * pointer deltas by coefficients the caller passes, not by values stored on the target, so one
 * caller can move several targets with shared factors. Each call starts new animators with a 217
 * ms duration and the shared curve, and exit or actionUpWithExit animate the accumulated
 * translation back to the origin.
 */
package com.vivo.widget.hover.target;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.vivo.widget.hover.base.TargetEventHelper;
import com.vivo.widget.hover.view.TargetView;

public class MultiFollowHelper extends TargetEventHelper {

    /**
     * Cubic Bézier with control points (0.25, 0.45) and (0.3, 1), shared by every animation in
     * this class.
     */
    private final PathInterpolator pathInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);

    @Override
    public void enter(TargetView targetView) {
        if (targetView == null) {
            return;
        }
        // Fixed start of 1: an enter during another animation restarts the grow from unscaled.
        ObjectAnimator anim = ObjectAnimator.ofFloat(targetView, "scale", 1f, targetView.getScaleCoefficient());
        anim.setDuration(217);
        anim.setInterpolator(pathInterpolator);
        anim.start();
    }

    @Override
    public void actionDown(TargetView targetView) {
        if (targetView == null) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        // Press: scale returns to 1 while alpha fades from the origin alpha to the alpha
        // coefficient.
        set.playTogether(
            ObjectAnimator.ofFloat(targetView, "scale", targetView.getScaleCoefficient(), 1f),
            ObjectAnimator.ofFloat(targetView, "alpha", targetView.getOriginAlpha(), targetView.getAlphaCoefficient())
        );
        set.setDuration(217);
        set.setInterpolator(pathInterpolator);
        set.start();
    }

    @Override
    public void actionMove(TargetView targetView) {
        if (targetView == null) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        // Moving while pressed brings alpha from the pressed value up to 1.
        set.playTogether(ObjectAnimator.ofFloat(targetView, "alpha", targetView.getAlphaCoefficient(), 1f));
        set.setDuration(217);
        set.setInterpolator(pathInterpolator);
        set.start();
    }

    @Override
    public void actionUp(TargetView targetView) {
        if (targetView == null) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        // Reverses the press: scale back to the coefficient, alpha back to the origin alpha.
        set.playTogether(
            ObjectAnimator.ofFloat(targetView, "scale", 1f, targetView.getScaleCoefficient()),
            ObjectAnimator.ofFloat(targetView, "alpha", targetView.getAlphaCoefficient(), targetView.getOriginAlpha())
        );
        set.setDuration(217);
        set.setInterpolator(pathInterpolator);
        // The listener runs in onAnimationStart, so onActionUpEnd reaches mListener when the
        // release animation begins, about 217 ms before it finishes.
        set.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                // mListener is inherited and may be unset; then the animation still plays with no
                // callback.
                if (mListener == null) {
                    return;
                }
                mListener.onActionUpEnd();
            }
        });
        set.start();
    }

    @Override
    public void actionUpWithExit(TargetView targetView) {
        if (targetView == null) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        // Start values for translation are read from the wrapped view at call time, so the
        // animation begins from wherever move left it.
        set.playTogether(
            ObjectAnimator.ofFloat(targetView, "scale", targetView.getScaleCoefficient(), 1f),
            ObjectAnimator.ofFloat(targetView, "translationX", targetView.getTargetView().getTranslationX(), targetView.getOriginTranslationX()),
            ObjectAnimator.ofFloat(targetView, "translationY", targetView.getTargetView().getTranslationY(), targetView.getOriginTranslationY()),
            ObjectAnimator.ofFloat(targetView, "alpha", targetView.getAlphaCoefficient(), targetView.getOriginAlpha())
        );
        set.setDuration(217);
        set.setInterpolator(pathInterpolator);
        set.start();
    }

    @Override
    public void exit(TargetView targetView) {
        if (targetView == null) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        // Like actionUpWithExit but without the alpha track.
        set.playTogether(
            ObjectAnimator.ofFloat(targetView, "scale", targetView.getScaleCoefficient(), 1f),
            ObjectAnimator.ofFloat(targetView, "translationX", targetView.getTargetView().getTranslationX(), targetView.getOriginTranslationX()),
            ObjectAnimator.ofFloat(targetView, "translationY", targetView.getTargetView().getTranslationY(), targetView.getOriginTranslationY())
        );
        set.setDuration(217);
        set.setInterpolator(pathInterpolator);
        set.start();
    }

    @Override
    public void move(TargetView targetView, int x, int y, int currentX, int currentY, float translationXCoefficient, float translationYCoefficient) {
        if (targetView == null) {
            return;
        }
        View view = targetView.getTargetView();
        // Uses the caller's coefficients: x = 12 with translationXCoefficient 0.5 adds 6 px per
        // call, and repeated calls keep adding.
        view.setTranslationX(view.getTranslationX() + x * translationXCoefficient);
        view.setTranslationY(view.getTranslationY() + y * translationYCoefficient);
    }
}
