/*
 * Draws a hover highlight: a faint flat white fill of a subclass-defined shape, with a radial
 * gradient over it whose centre follows the inherited current point. Subclasses build mPath in
 * view coordinates in updatePath, which runs on every size change together with updateGradient.
 * Each of the four animation methods cancels the AnimatorSet stored in one field before starting a
 * new set there, so only one set drives scale, translation and alpha at a time.
 */
package com.vivo.widget.hover.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.PointerIcon;
import android.view.View;
import android.view.animation.PathInterpolator;

import androidx.annotation.NonNull;

import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.utils.LogUtils;

public abstract class RadialView extends AbsHoverView {

    private static final String TAG = "RadialView";

    protected final Path mPath = new Path();
    private final Path mDrawPath = new Path();
    private final Paint mPaint = new Paint();
    private RadialGradient mGradient;

    private final PathInterpolator interpolator = new PathInterpolator(0.1f, 0.17f, 0.29f, 1f);
    protected int mBgAlpha = 16;
    /**
     * White with alpha falling from 0x88 to fully transparent, paired index by index with mStops,
     * which are fractions of the gradient radius.
     */
    protected int[] mColors = new int[]{0x88ffffff, 0x32ffffff, 0x16ffffff, 0x0};
    protected float[] mStops = new float[]{0.06f, 0.36f, 0.64f, 1f};
    private AnimatorSet animator = null;
    /**
     * Baseline translation set by initTranslation; press and exit animate back to it.
     */
    private float initTranslationX = 0;
    private float initTranslationY = 0;
    private View mParent;
    /**
     * Shared end listener that clears the field when a set finishes or is cancelled.
     */
    private final AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            LogUtils.d("onAnimationEnd: ");
            if (animator != null) {
                animator.removeAllListeners();
                animator = null;
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            LogUtils.d("onAnimationStart");
        }
    };

    public RadialView(@NonNull Context context) {
        super(context);
        mPaint.setAntiAlias(true);
    }

    public RadialView(@NonNull View view) {
        this(view.getContext());
        mParent = view;
    }

    @Override
    public void actionDown(int delayMillis, int duration) {
        // Cancelling a running set fires its end listeners first; its listeners are then dropped
        // so it cannot fire again later.
        if (animator != null) {
            AnimatorSet previous = animator;
            previous.cancel();
            previous.removeAllListeners();
        }
        // Starts from the current values, so an interrupted animation continues without a jump.
        // Press returns to scale 1 and the baseline position over a fixed 150 ms.
        ObjectAnimator animator11 = ObjectAnimator.ofFloat(this, "scaleX", getScaleX(), 1f);
        ObjectAnimator animator22 = ObjectAnimator.ofFloat(this, "scaleY", getScaleY(), 1f);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(this, "translationX", getTranslationX(), initTranslationX);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), initTranslationY);

        animator = new AnimatorSet();
        animator.playTogether(animator11, animator22, animator3, animator4);
        animator.setDuration(150);
        animator.setInterpolator(interpolator);
        animator.addListener(animatorListenerAdapter);
        animator.start();
    }

    @Override
    public void actionUp(int delayMillis, int duration) {
        if (animator != null) {
            AnimatorSet previous = animator;
            previous.cancel();
            previous.removeAllListeners();
        }
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(this, "scaleX", getScaleX(), mScaleCoefficient);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(this, "scaleY", getScaleY(), mScaleCoefficient);

        animator = new AnimatorSet();
        animator.playTogether(animator1, animator2);
        animator.setDuration(150);
        animator.setInterpolator(interpolator);
        animator.addListener(animatorListenerAdapter);
        animator.start();
    }

    @Override
    public void enter(int delayMillis, int duration, int radius, Rect oriPivotRect, Rect scalePivotRect) {
        // Layout runs first so that a size change reaches onSizeChanged and rebuilds the path and
        // gradient before the first animated frame.
        layout(oriPivotRect.left, oriPivotRect.top, oriPivotRect.right, oriPivotRect.bottom);
        if (animator != null) {
            AnimatorSet previous = animator;
            previous.cancel();
            previous.removeAllListeners();
        }
        // Unlike the other animations, these start from fixed values, so enter always begins at
        // scale 1 and fully transparent.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(this, "scaleX", 1f, mScaleCoefficient);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(this, "scaleY", 1f, mScaleCoefficient);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);

        animator = new AnimatorSet();
        animator.playTogether(animator1, animator2, animator3);
        animator.setDuration(150);
        animator.setInterpolator(interpolator);
        animator.addListener(animatorListenerAdapter);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                setVisibility(View.VISIBLE);
                if (mParent != null) {
                    // Hides the parent's pointer while the highlight shows; skipped when the view
                    // was built from a Context alone.
                    mParent.setPointerIcon(PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_NULL));
                }
            }
        });
        animator.start();
    }

    @Override
    public void exit(int delayMillis, int duration, Rect scalePivotRect) {
        if (animator != null) {
            AnimatorSet previous = animator;
            previous.cancel();
            previous.removeAllListeners();
        }
        // Exit takes 117 ms and returns scale and translation to their baselines while fading out.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(this, "scaleX", getScaleX(), 1f);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(this, "scaleY", getScaleY(), 1f);
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(this, "translationX", getTranslationX(), initTranslationX);
        ObjectAnimator animator6 = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), initTranslationY);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);

        animator = new AnimatorSet();
        animator.playTogether(animator1, animator2, animator3, animator5, animator6);
        animator.setDuration(117);
        animator.setInterpolator(interpolator);
        animator.addListener(animatorListenerAdapter);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // If a later enter cancels this set, this listener still runs, before the new
                // start listener shows the view again.
                setVisibility(View.INVISIBLE);
                if (mParent != null) {
                    mParent.setPointerIcon(PointerIcon.getSystemIcon(mParent.getContext(), PointerIcon.TYPE_DEFAULT));
                }
            }
        });
        animator.start();
    }

    @Override
    public void init(Rect viewRect, int radius, Bitmap bitmap) {

    }

    @Override
    public boolean isInAnimation() {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();

        mDrawPath.set(mPath);
        // The offset and the canvas translate cancel each other for the path, so the shape stays
        // in place. The gradient, which RadialGradient centres at (0,0), lands on (mCurrentX,
        // mCurrentY).
        mDrawPath.offset(-mCurrentX, -mCurrentY);
        canvas.translate(mCurrentX, mCurrentY);
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(mBgAlpha);
        // The paint is reused, so the gradient shader from the previous frame must be cleared for
        // this flat pass.
        mPaint.setShader(null);
        canvas.drawPath(mDrawPath, mPaint);
        // Full paint alpha for the gradient pass, so its opacity comes from the gradient colours
        // alone.
        mPaint.setAlpha(255);
        if (mGradient != null) {
            mPaint.setShader(mGradient);
            canvas.drawPath(mDrawPath, mPaint);
        }

        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updatePath();
        updateGradient();
    }

    public void setBgAlpha(int bgAlpha) {
        mBgAlpha = bgAlpha;
    }

    /**
     * @param colors @ColorInt 颜色值
     * @param stops  stops.length == colors.length
     */
    public void setGradient(@NonNull int[] colors, @NonNull float[] stops) {
        if (colors == null || stops == null) {
            return;
        }
        // Null, empty or mismatched arrays are ignored and the previous gradient is kept. Accepted
        // arrays are stored without copying.
        if (!(colors.length == stops.length && colors.length != 0)) {
            return;
        }
        mColors = colors;
        mStops = stops;

        updateGradient();
    }

    protected void updateGradient() {
        // RadialGradient rejects a radius of zero or less, so the gradient stays null until the
        // view has a size, and onDraw skips that pass. A 200x80 view gets radius 200, and CLAMP
        // paints the last colour beyond it.
        mGradient = (getWidth() > 0 && getHeight() > 0)
                ? new RadialGradient(0, 0, Math.max(getWidth(), getHeight()), mColors,
                mStops, Shader.TileMode.CLAMP)
                : null;
    }

    protected abstract void updatePath();

    public void initTranslation(float x, float y) {
        initTranslationX = x;
        initTranslationY = y;
        setTranslationX(initTranslationX);
        setTranslationY(initTranslationY);
    }
}
