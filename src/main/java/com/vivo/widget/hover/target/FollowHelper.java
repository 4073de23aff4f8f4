/*
 * Animates one hover target through its pointer lifecycle: hover grows it to its scale
 * coefficient, a press shrinks it to 1 and fades it, a release reverses both, and exit returns
 * scale and translation to their origins. Each call builds new animators from values read off the
 * TargetView. All share one 217 ms duration and one curve, and move shifts the wrapped view's
 * translation directly, which the exit animations later undo.
 */
package com.vivo.widget.hover.target;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.vivo.widget.hover.base.TargetEventHelper;
import com.vivo.widget.hover.view.TargetView;

public class FollowHelper extends TargetEventHelper {

    /**
     * Cubic Bézier from (0,0) to (1,1) with control points (0.25, 0.45) and (0.3, 1), shared by
     * every animation here: it rises fast and settles slowly.
     */
    private final PathInterpolator pathInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);

    @Override
    public void enter(TargetView targetView) {
        if (targetView == null) {
            return;
        }
        // Starts from a fixed 1, not the current scale, so an enter that interrupts a running
        // animation jumps to 1 first; ObjectAnimator drives "scale" through the TargetView's
        // setScale setter.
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
        // Scale-down and fade run as one motion; alpha starts from the origin alpha whatever its
        // current value.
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
        // While pressed and moving, alpha goes from the pressed value up to full opacity 1.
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
        set.playTogether(
            ObjectAnimator.ofFloat(targetView, "scale", 1f, targetView.getScaleCoefficient()),
            ObjectAnimator.ofFloat(targetView, "alpha", targetView.getAlphaCoefficient(), targetView.getOriginAlpha())
        );
        set.setDuration(217);
        set.setInterpolator(pathInterpolator);
        set.start();
    }

    @Override
    public void actionUpWithExit(TargetView targetView) {
        if (targetView == null) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        // Translation starts from the wrapped view's current offset, so what move accumulated is
        // animated back to the origin instead of snapping.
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
        // Same tracks as actionUpWithExit except alpha, which enter leaves untouched.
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
        // Offsets add up across calls: with x = 10 and a move coefficient of 0.2, each call adds 2
        // px to translationX.
        view.setTranslationX(view.getTranslationX() + x * targetView.getMoveCoefficientX());
        view.setTranslationY(view.getTranslationY() + y * targetView.getMoveCoefficientY());
    }
}
