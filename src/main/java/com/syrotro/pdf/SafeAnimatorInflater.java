/*
 * Runs the info animator once on a target view as soon as the object is built, making the view
 * visible when the animation starts and invisible when it ends.
 */
package com.syrotro.pdf;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

import com.syrotro.vivo.pdf.R;

public class SafeAnimatorInflater{

    private View mView;
    /**
       *@Description:创建一个SafeAnimator对象
       *@Param: [c, resId, target]
       */
    @SuppressLint("NewApi")
    public SafeAnimatorInflater(Activity c, int resId, View target){
        // The animator resource is fixed here and cast to AnimatorSet, so the root of that
        // resource must be a set.
        AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(c,
                R.animator.yozopdf_info);
        mView = target;
        set.setTarget(mView );
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                mView.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        set.start();
    }
}
