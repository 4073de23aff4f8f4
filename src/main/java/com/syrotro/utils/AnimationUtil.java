/*
 * Plays animations loaded from animation resources to show or hide toolbars and titles, and adds a
 * velocity threshold and an instant show or hide. Every named helper delegates to animationInShow
 * or animationOutHide. Both attach a listener that runs the caller's callback when the animation
 * ends. The show path makes the view visible before animating, while the hide path changes
 * visibility only after the animation finishes.
 */
package com.syrotro.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.syrotro.appres.R;

public class AnimationUtil {

    private AnimationUtil() {
    }

    /**
     * 底部工具栏从底部飞入显示
     *
     * @param view 目标控件
     * @param run  抵达目标位置执行
     */
    public static void bottomToolbarSlideInShow(View view, Runnable run) {
        animationInShow(view, R.anim.yozo_ui_bottom_toolbar_slide_in_400, run);
    }

    /**
     * 底部工具栏往底部飞出隐藏
     *
     * @param view 目标控件
     * @param run  抵达目标位置执行
     */
    public static void bottomToolbarSlideOutHide(View view, Runnable run) {
        animationOutHide(view, R.anim.yozo_ui_bottom_toolbar_slide_out_400, run);
    }

    /**
     * 标题工具栏飞入显示
     *
     * @param view 目标控件
     * @param run  抵达目标位置执行
     */
    public static void titleToolbarSlideInShow(View view, Runnable run) {
        animationInShow(view, R.anim.yozo_ui_title_toolbar_slide_in_400, run);
    }

    /**
     * 标题工具栏飞出隐藏
     *
     * @param view 目标控件
     * @param run  抵达目标位置执行
     */
    public static void titleToolbarSlideOutHide(View view, boolean isGoneOutHide, Runnable run) {
        // isGoneOutHide picks GONE when true and INVISIBLE when false once the animation ends.
        animationOutHide(view, R.anim.yozo_ui_title_toolbar_slide_out_400, isGoneOutHide, run);
    }

    /**
     * 标题淡入显示
     *
     * @param view 目标控件
     * @param run  动画结束后执行
     */
    public static void titleFadeInShow(View view, Runnable run) {
        animationInShow(view, R.anim.yozo_ui_title_fade_in_300, run);
    }

    /**
     * 标题淡出隐藏（Gone）
     *
     * @param view 目标控件
     * @param run  动画结束后执行
     */
    public static void titleFadeOutHide(View view, Runnable run) {
        animationOutHide(view, R.anim.yozo_ui_title_fade_out_300, run);
    }

    /**
     * 标题淡出至不可见（Invisible）
     *
     * @param view 目标控件
     * @param run  动画结束后执行
     */
    public static void titleFadeOutInvisible(View view, Runnable run) {
        animationOutInvisible(view, R.anim.yozo_ui_title_fade_out_300, run);
    }

    /**
     * 入场动画从不可见到可见状态
     */
    public static void animationInShow(final View view, int animId, final Runnable run) {
        // A fresh Animation is loaded on each call, so each call gets its own listener and
        // callback.
        final Animation animation = AnimationUtils.loadAnimation(view.getContext(), animId);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (run != null) {
                    run.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Made visible first so the entering animation is drawn from its first frame; a null
        // callback is allowed.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    /**
     * This overload always ends in GONE.
     */
    public static void animationOutHide(final View view, int animId, final Runnable run) {
        animationOutHide(view, animId, true, run);
    }

    /**
     * 出场动画从可见状态到 Gone 或者不可见
     *
     * @param animId  动画文件
     * @param isGone  为 false 表示 Invisible
     * @param endsRun 结束后执行
     */
    public static void animationOutHide(final View view, int animId, final boolean isGone, final Runnable endsRun) {
        // A null callback is skipped, but the visibility change at the end still happens.
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), animId);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only here, so the view stays drawn while it animates out, and
                // the callback already sees the final state.
                view.setVisibility(isGone ? View.GONE : View.INVISIBLE);
                if (endsRun != null) {
                    endsRun.run();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    public static void animationOutInvisible(View view, int animId, Runnable endsRun) {
        animationOutHide(view, animId, false, endsRun);
    }

    /**
     * 通过速度值判断是否应该用动画
     *
     * @param velocityY Y 速度
     * @return 绝对值大于 1500 返回 true，否则 false，不校验正负
     */
    public static boolean shouldUseAnimByVelocity(float velocityY) {
        // The comparison is strict, so 1500 and -1500 give false while -1501 gives true.
        return Math.abs(velocityY) > 1500;
    }

    /**
     * 无动画显示或者隐藏（Gone）
     *
     * @param view   控件
     * @param isShow 是否显示
     */
    public static void showOrHideNoAnimation(final View view, boolean isShow) {
        // Stops any animation still attached to the view, then switches visibility directly
        // without waiting for an end callback.
        view.clearAnimation();
        view.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
