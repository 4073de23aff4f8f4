/*
 * Attaches press feedback animations to views through TouchDispatcher. Each attach method
 * registers a listener that starts a new 200 ms animation toward the pressed state on ACTION_DOWN.
 * On ACTION_UP or ACTION_CANCEL it starts a 250 ms animation back. Every listener returns false,
 * so the view still handles the event. The variants differ in what they animate: alpha of the
 * touched view or of another view, alpha capped through AlphaLimit by way of AlphaTouchListener,
 * or scale together with a stroke-width animator. The interpolator is shared with
 * AlphaTouchListener.
 */
package com.syrotro.ui.device;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.syrotro.appres.R;

/**
 * 设备端统一触控反馈：按压缩放、透明度与描边动画。
 *
 * 注意：触摸监听统一通过 TouchDispatcher 注册。
 */
public class TouchFeedback {

    // 按下/抬起的动画曲线
    static final TimeInterpolator interpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);

    /**
     * Rounds to the nearest whole pixel. At density 2.75, 3 dp gives (int)(8.25 + 0.5) = 8 px and
     * 1 dp gives (int)(2.75 + 0.5) = 3 px.
     */
    private static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Reads the noStrokeAlphaAnimation boolean from the app's res-auto namespace, using
     * defaultValue when the attribute is absent. When true, the view's background is removed and
     * the alpha fade is attached in its place. When false, the view is left as it was.
     */
    public static void applyNoStrokeAlpha(Context context, AttributeSet attrs, boolean defaultValue, View view){
        boolean noStrokeAlphaAnimation = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto","noStrokeAlphaAnimation", defaultValue);

        if(noStrokeAlphaAnimation){
            view.setBackground(null);
            attachAlphaFeedback(context, view);
        }
    }

    /**
     * Scales the view to 90% on ACTION_DOWN and back to 100% on ACTION_UP or ACTION_CANCEL. The target's background
     * must be a GradientDrawable, because every animation frame casts it.
     */
    public static void attachScaleFeedback(final Context context, final View target) {

        TouchDispatcher.attachListener(target, new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The scale animators act on the view passed to onTouch, while the stroke
                    // animator reads the background of the captured target.
                    ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.90f);
                    ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.90f);

                    ValueAnimator shadowAnimator = ValueAnimator.ofFloat(1.0f, 0.2f);
                    shadowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // 只取描边参数与背景，不修改描边
                            final int maxStroke = dpToPx(context, 3.0f);
                            final int minStroke = dpToPx(context, 1.0f);
                            float progress = (Float) animation.getAnimatedValue();
                            final GradientDrawable drawable = (GradientDrawable) target.getBackground();
                        }
                    });
                    // Both play() calls are anchored on scaleDownX, so scaleY and the stroke
                    // animator start together with it. setDuration on the set then gives all three
                    // 200 ms.
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(scaleDownX).with(scaleDownY);
                    animatorSet.play(scaleDownX).with(shadowAnimator);
                    animatorSet.setDuration(200);
                    animatorSet.start();
                }

                // 松手动画
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // The release animators start from the fixed values 0.90 and 0.2, not from
                    // whatever scale the press animation has reached.
                    ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(view, "scaleX", 0.90f, 1.0f);
                    ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(view, "scaleY", 0.90f, 1.0f);

                    ValueAnimator shadowAnimator = ValueAnimator.ofFloat(0.2f, 1.0f);
                    shadowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // 只取描边参数与背景，不修改描边
                            final int maxStroke = dpToPx(context, 3.0f);
                            float progress = (Float) animation.getAnimatedValue();
                            final GradientDrawable drawable = (GradientDrawable) target.getBackground();
                        }
                    });

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(scaleDownX).with(scaleDownY);
                    animatorSet.play(scaleDownX).with(shadowAnimator);
                    // Same grouping as on press, with 250 ms applied to all three animators.
                    animatorSet.setDuration(250);
                    animatorSet.start();
                }

                // Not consuming the event lets the view's own click and long-click handling
                // proceed.
                return false;
            }
        });
    }

    /**
     * 为 View 设置 vivo 系统资源中的列表按压背景（vigour_list_background_selector_light），资源不存在时不做处理。
     */
    public static void setListBackground(Context context, View target) {
        Resources res = context.getResources();
        // getIdentifier returns 0 when the package has no drawable of that name, which is what the
        // resId > 0 test relies on.
        int resId = res.getIdentifier("vigour_list_background_selector_light", "drawable", "vivo");
        if (resId > 0) {
            Drawable d = context.getResources().getDrawable(resId);
            if (d != null) target.setBackground(d);
        }
    }

    /**
     * Fades the touched view to 0.3 alpha on press and back to 1.0 on release or cancel. Disabled
     * targets are skipped. While the target is enabled, the parent is asked on every event not to
     * intercept, so a parent that honours the request will not take the gesture over.
     */
    public static void attachAlphaFeedback(final Context context, final View target) {
        TouchDispatcher.attachListener(target, new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View view, MotionEvent event) {
                if(!target.isEnabled()) {
                    return false;
                }
                target.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.3f);
                    alpha.setDuration(200);
                    alpha.setInterpolator(interpolator);
                    alpha.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP ||event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0.3f, 1.0f);
                    alpha.setDuration(250);
                    alpha.setInterpolator(interpolator);
                    alpha.start();
                }
                return false;
            }
        });
    }


    /**
     * Uses AlphaTouchListener, so each frame's alpha is capped by
     * alphaLimit.getViewAlphaMax(target). A null alphaLimit gives the plain 1.0 to 0.3 fade.
     */
    public static void attachAlphaFeedbackWithLimit(final Context context, final View target, AlphaLimit alphaLimit) {
        TouchDispatcher.attachListener(target, new AlphaTouchListener(target, alphaLimit));
    }

    /**
     * Looks up each id under root and skips ids that find no view. Each view found gets a
     * transparent background and the alpha fade, using the context taken from root.
     */
    public static void setTransparentBackgrounds(View root, int[] viewIds){
        Context context = root.getContext();
        for(int viewId : viewIds) {
            View view = root.findViewById(viewId);
            if (view != null) {
                view.setBackgroundResource(android.R.color.transparent);
                TouchFeedback.attachAlphaFeedback(context, view);
            }
        }
    }

    /**
     * Same fade as attachAlphaFeedback, but with no requestDisallowInterceptTouchEvent call, so a
     * parent may take the gesture. The ACTION_CANCEL the view then receives still fades it back to
     * 1.0.
     */
    public static void attachAlphaTouch(final Context context, final View target) {
        TouchDispatcher.attachListener(target, new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent event) {
                if(!target.isEnabled()) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.3f);
                    alpha.setDuration(200);
                    alpha.setInterpolator(interpolator);
                    alpha.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP ||event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0.3f, 1.0f);
                    alpha.setDuration(250);
                    alpha.setInterpolator(interpolator);
                    alpha.start();
                }
                return false;
            }
        });
    }

    /**
     * Listens on target but fades animated. The enabled check uses target, not animated, and the
     * parent is not asked to stop intercepting.
     */
    public static void attachAlphaFeedbackTo(final Context context, final View target, final View animated) {
        TouchDispatcher.attachListener(target, new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent event) {
                if(!target.isEnabled()) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(animated, "alpha", 1.0f, 0.3f);
                    alpha.setDuration(200);
                    alpha.setInterpolator(interpolator);
                    alpha.start();
                } else if (event.getAction() == MotionEvent.ACTION_UP ||event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(animated, "alpha", 0.3f, 1.0f);
                    alpha.setDuration(250);
                    alpha.setInterpolator(interpolator);
                    alpha.start();
                }
                return false;
            }
        });
    }

    /**
     * Shrinks the touched view to 90% while thinning the stroke of target's GradientDrawable
     * background, then restores both on release. A background of any other type makes the cast on
     * each frame throw.
     */
    public static void attachStrokePulse(final Context context, final View target) {

        TouchDispatcher.attachListener(target, new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.90f);
                    ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.90f);

                    ValueAnimator shadowAnimator = ValueAnimator.ofFloat(1.0f, 0.2f);
                    shadowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // At density 3, maxStroke is (int)(9 + 0.5) = 9 px and minStroke is 3
                            // px. Progress 1.0 gives 9 px and 0.5 gives 4 px. Progress 0.2 gives
                            // (int)1.8 = 1, which Math.max raises to the 3 px floor.
                            final int maxStroke = dpToPx(context, 3.0f);
                            final int minStroke = dpToPx(context, 1.0f);
                            float progress = (Float) animation.getAnimatedValue();
                            final int oldStroke = (int)(maxStroke*progress);
                            int strokeWidth = Math.max(oldStroke, minStroke);
                            final GradientDrawable drawable = (GradientDrawable) target.getBackground();
                            // The colour is read from resources and the stroke is set again on
                            // every frame.
                            drawable.setStroke(strokeWidth, context.getResources().getColor(R.color.yozo_pdf_ui_bg_color_red));
                        }
                    });
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(scaleDownX).with(scaleDownY);
                    animatorSet.play(scaleDownX).with(shadowAnimator);
                    animatorSet.setDuration(200);
                    animatorSet.start();
                }

                // 松手动画
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(view, "scaleX", 0.90f, 1.0f);
                    ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(view, "scaleY", 0.90f, 1.0f);

                    ValueAnimator shadowAnimator = ValueAnimator.ofFloat(0.2f, 1.0f);
                    shadowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            final int maxStroke = dpToPx(context, 3.0f);
                            float progress = (Float) animation.getAnimatedValue();
                            // Release trace at density 3: progress 0.2 gives (int)1.8 = 1 px and
                            // 1.0 gives 9 px. This path has no minStroke floor, so the stroke
                            // starts from 1 px.
                            final int oldStroke = (int)(maxStroke*progress);
                            int strokeWidth = Math.min(oldStroke, maxStroke);
                            final GradientDrawable drawable = (GradientDrawable) target.getBackground();
                            drawable.setStroke(strokeWidth, context.getResources().getColor(R.color.yozo_pdf_ui_bg_color_red));
                        }
                    });

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(scaleDownX).with(scaleDownY);
                    animatorSet.play(scaleDownX).with(shadowAnimator);
                    animatorSet.setDuration(250);
                    animatorSet.start();
                }

                return false;
            }
        });
    }

    /**
     * 按压透明度动画中 View 允许的最大透明度。
     */
    public interface AlphaLimit{
        /**
         * Called on every animation frame with the animating view, and the result caps alpha
         * through Math.min. With a cap of 0.5, a press fade holds at 0.5 until the animated value
         * drops below it, and a release fade stops rising at 0.5.
         */
        float getViewAlphaMax(View view);
    }
}
