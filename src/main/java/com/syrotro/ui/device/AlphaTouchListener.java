/*
 * Fades a view's alpha on touch, capped by an optional limit. ACTION_DOWN starts a new 200 ms
 * animator from 1.0 to 0.3 driven by a PressUpdateListener. ACTION_UP or ACTION_CANCEL starts a
 * 250 ms animator from 0.3 back to 1.0 driven by a ReleaseUpdateListener. Both listeners read this
 * object's view and alphaLimit fields on every frame.
 */
package com.syrotro.ui.device;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

class AlphaTouchListener implements View.OnTouchListener{
    final View view;
    /**
     * May be null, in which case the animated value is used as alpha unchanged.
     */
    final TouchFeedback.AlphaLimit alphaLimit;
    AlphaTouchListener(View view, TouchFeedback.AlphaLimit alphaLimit) {
        this.view = view;
        this.alphaLimit = alphaLimit;
    }

    @Override
    public boolean onTouch(final View v, MotionEvent event) {
        // A disabled view returns before the intercept request, so its parent keeps normal
        // interception.
        if(!view.isEnabled()) {
            return false;
        }
        /* 按压期间禁止父容器拦截触摸事件 */
        view.getParent().requestDisallowInterceptTouchEvent(true);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:{
                ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.3f);
                alphaAnimator.setDuration(200);
                alphaAnimator.setInterpolator(TouchFeedback.interpolator);

                alphaAnimator.addUpdateListener(new PressUpdateListener(this,alphaAnimator));
                alphaAnimator.start();
            }break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:{
                ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0.3f, 1.0f);
                alphaAnimator.setDuration(250);
                alphaAnimator.setInterpolator(TouchFeedback.interpolator);

                alphaAnimator.addUpdateListener(new ReleaseUpdateListener(this, alphaAnimator));
                alphaAnimator.start();
            }break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }

}
