/*
 * Gives borderless buttons press feedback by fading their alpha. A touch listener, added through
 * MultiOnTouchListener so it coexists with other touch listeners, animates alpha down on press and
 * back up on release or cancel. The bulk helpers clear the background or make it transparent
 * before attaching the listener, chosen either by view ids or by a layout attribute.
 */
package com.syrotro.vivo.office.vivo_sdk;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;

/**
 * Vivo button animation - (Vivo is different from Android native);
 * VIVO 系统按钮动画 - 不带边框的按钮
 */

public class VivoButtonAnimationUtil {

    /**
     * Shared by every animation: a cubic path with control points (0.25, 0.45) and (0.3, 1).
     */
    private static final TimeInterpolator noStrokeButtonAnimationInterpolator =
            new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);

    private VivoButtonAnimationUtil() {
    }

    public static void setNoStrokeButtonAnimation(final Context context, final View view) {
        //must set view background null
        MultiOnTouchListener.addOnTouchListener(view, new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disabled views get no animation and no change to parent interception.
                if (view.isEnabled()) {
                    // Asks the parent chain not to intercept the rest of this gesture.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    final ObjectAnimator objectAnimator;

                    float startAlpha;
                    float endAlpha;
                    long duration;
                    // A press fades alpha from 1 to 0.3 over 200 ms, and a release or cancel fades
                    // it from 0.3 to 1 over 250 ms; both start from fixed values rather than the
                    // current alpha, and moves and other actions do not animate.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        startAlpha = 1f;
                        endAlpha = 0.3f;
                        duration = 200L;
                        objectAnimator = ObjectAnimator.ofFloat(v, "alpha", startAlpha, endAlpha);
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        startAlpha = 0.3f;
                        endAlpha = 1f;
                        duration = 250L;
                        objectAnimator = ObjectAnimator.ofFloat(v, "alpha", startAlpha, endAlpha);
                    } else {
                        return false;
                    }

                    objectAnimator.setDuration(duration);
                    objectAnimator.setInterpolator(noStrokeButtonAnimationInterpolator);
                    objectAnimator.start();

                }
                //Important
                return false;
            }
        });
    }

    public static void setNoStrokeButtonAnimation(View parentView, int[] viewIdArray) {
        Context context = parentView.getContext();
        for (int viewId : viewIdArray) {
            // Ids not found under the parent are skipped.
            View view = parentView.findViewById(viewId);
            if (null != view) {
                //Important - Make sure to set only the background color; you need to set the transparent color again.
                view.setBackgroundResource(android.R.color.transparent);
                VivoButtonAnimationUtil.setNoStrokeButtonAnimation(context, view);
            }
        }
    }

    /**
     * Setting the property animation through AttributeSet
     */
    public static void setAttrNoStrokeAlphaAnimation(Context context, AttributeSet attrs, boolean animationEnable, View targetView) {
        // The attribute is read from the app's res-auto namespace, with animationEnable as the
        // default when it is absent.
        boolean noStrokeAlphaAnimation = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "noStrokeAlphaAnimation", animationEnable);
        if (noStrokeAlphaAnimation) {
            targetView.setBackground(null);
            setNoStrokeButtonAnimation(context, targetView);
        }
    }



    private static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
