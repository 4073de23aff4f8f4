/*
 * Draws a filled hover shape over a parent ViewGroup and animates it as the pointer enters and
 * leaves a target, and as the user presses and releases. init sets the outer shape and places the
 * view; enter records the inner shape and pivot, centres the view on the pointer, then runs an
 * animator that moves and resizes it toward the target rect's centre; exit runs the reverse
 * animator back to the pointer and hides the view at the end. actionDown and actionUp run
 * scale-and-alpha press and release animations. Each animator of a pair reads the running other's
 * current values as its start and cancels it, so a reversal mid-way continues from the shape's
 * present state. The update listeners write mCurrentShape each frame, and onDraw paints it as a
 * rounded rect around the pivot.
 */
package com.vivo.widget.hover.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.PointerIcon;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import androidx.core.content.ContextCompat;

import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.R;
import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.core.HoverShape;
import com.vivo.widget.hover.utils.PointerUtils;
import com.vivo.widget.hover.utils.ReflectionUtils;

/**
 * mBackgroundColor and the dark and normal alpha start and end values used below are inherited
 * from AbsHoverView.
 */
public class ShadowView extends AbsHoverView {
    private final String TAG = "ShadowView";
    private final Context mContext;
    private final ViewGroup mParent;
    /**
     * Live geometry that onDraw reads; the enter and exit update listeners and updateShape write
     * it, so the reference stays fixed while its values change.
     */
    private final HoverShape mCurrentShape;
    /**
     * Cubic easing curve from (0,0) to (1,1) with control points (0.1,0.17) and (0.29,1), shared
     * by all four animators, each of which runs for 150 ms.
     */
    private final PathInterpolator mInterpolator = new PathInterpolator(0.1F, 0.17F, 0.29F, 1);
    /**
     * Written by init; it is the default start of the enter animation and the end of the exit
     * animation.
     */
    private HoverShape mOuterShape;
    /**
     * Replaced on every enter call; it is the end of the enter animation and the default start of
     * the exit animation.
     */
    private HoverShape mInnerShape;
    // 绘制
    private Paint mPaint;
    /**
     * Centre of the rounded rect in view coordinates. enter sets it to half the rect size.
     */
    private int mPivotX;
    private int mPivotY;
    /**
     * Makes the first onDraw paint a circle from the outer shape; it is cleared after that draw.
     */
    private boolean first = true;
    /**
     * Previous animated position of the exit animation, used to turn each frame's absolute
     * position into an offset.
     */
    private int mLastX, mLastY;
    // 进场退场动画
    private ValueAnimator mEnterAnimator, mExitAnimator;
    /**
     * These hold the caller's Rect objects rather than copies, so the offset calls in the
     * listeners move the caller's rect too.
     */
    private Rect mEnterRect, mExitRect;
    // 点击动画
    private ObjectAnimator mDownAnimator, mUpAnimator;
    /**
     * Set in the start listeners and cleared in the end listeners of the enter and exit animators;
     * isInAnimation reports it.
     */
    private boolean inAnimation = false;

    public ShadowView(Context context, ViewGroup parent) {
        super(context);
        // 初始化参数
        mContext = context;
        mInnerShape = new HoverShape();
        mOuterShape = new HoverShape();
        mCurrentShape = new HoverShape();
        mParent = parent;
        // initPaint reads mContext and mBackgroundColor, so it must run after mContext is assigned
        // above.
        initPaint();
        // 夜间模式反射
        ReflectionUtils.setNightMode(this, 0);
    }

    private void initPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setDither(true);
        mPaint.setStrokeWidth(5);
        mPaint.setStyle(Paint.Style.FILL);
        // mBackgroundColor is a colour resource id. enter, exit and updateBackground reapply it
        // because the style 2 listeners overwrite the paint colour on each frame.
        mPaint.setColor(ContextCompat.getColor(mContext, mBackgroundColor));
    }

    // 暗色模式判断
    private boolean isDarkMode() {
        Configuration configuration = mContext.getResources().getConfiguration();
        // The mask keeps only the night bits of uiMode, so the other bits stored in uiMode do not
        // affect the check.
        int currentNightMode = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
            return true;
        } else {
            return false;
        }
    }

    // "灰色阴影"按下动画
    private ObjectAnimator setDownAnimator() {

        // The press animation scales from 1 to 0.92 and fades alpha from the start value to the
        // end value. If the release is still running, its current scale and alpha become the start
        // instead; for example, scaleX 0.96 means this animation runs from 0.96 to 0.92, with no
        // jump back to 1.
        float alpha = isDarkMode() ? mDarkAlphaStart : mNormalAlphaStart;
        float startScaleX = 1;
        float startScaleY = 1;
        if (mUpAnimator != null && mUpAnimator.isRunning()) {
            startScaleX = (float) mUpAnimator.getAnimatedValue("scaleX");
            startScaleY = (float) mUpAnimator.getAnimatedValue("scaleY");
            alpha = (float) mUpAnimator.getAnimatedValue("alpha");
            mUpAnimator.cancel();
        }
        // 缩放比例移动
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", startScaleX, 0.92f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", startScaleY, 0.92f);
        PropertyValuesHolder alphaAnimation = PropertyValuesHolder.ofFloat("alpha", alpha,
                isDarkMode() ? mDarkAlphaEnd : mNormalAlphaEnd);
        // The animator is created once with this view as target, so the "scaleX", "scaleY" and
        // "alpha" names resolve to the View setters. Later calls only swap the value holders.
        if (mDownAnimator == null) {
            mDownAnimator = ObjectAnimator.ofPropertyValuesHolder(this, scaleX, scaleY, alphaAnimation);
            mDownAnimator.setInterpolator(mInterpolator);
            mDownAnimator.setDuration(150);
        } else {
            mDownAnimator.setValues(scaleX, scaleY, alphaAnimation);
        }
        return mDownAnimator;
    }

    // "灰色阴影"进场粘性动画
    private ValueAnimator setEnterAnimator(int x, int y, Rect resRect, Rect targetRect) {
        // 动画初始的大小
        int startWidth = mOuterShape.getWidth();
        // By default the shape starts at the outer shape's size, radius and alpha, placed at (x,
        // y).
        int startHeight = mOuterShape.getHeight();
        int startRadius = mOuterShape.getRadius();
        int startX = x;
        int startY = y;
        float startAlpha = mOuterShape.getAlpha();
        // Both colours are converted to HSV. In style 2 the update listener interpolates each
        // component linearly with the eased fraction; for example, a component going from 0.2 to
        // 0.9 is 0.55 at fraction 0.5.
        int startColor = mContext.getColor(R.color.vigour_shadow_dark_background);
        int endColor = mContext.getColor(R.color.vigour_shadow_light_background);
        float[] from = new float[3];
        float[] to = new float[3];
        float[] hsv = new float[3];
        Color.colorToHSV(startColor, from);
        Color.colorToHSV(endColor, to);
        // Integer value animated from 9 toward 1 and passed to PointerUtils.setPointerIcon on each
        // frame in styles 3 and 4.
        int arrow = 9;
        // In styles 3 and 4 the start size already equals the inner shape, so the shape only moves
        // and fades in from alpha 0.
        if (HoverEffect.mCurrentPointerStyle == 3 ||
                HoverEffect.mCurrentPointerStyle == 4) {
            startWidth = mInnerShape.getWidth();
            startHeight = mInnerShape.getHeight();
            startRadius = mInnerShape.getRadius();
            startAlpha = 0;
        }
        // Cancelling the running exit fires its end listener, which hides the view and restores
        // the arrow icon. The start listener below then makes the view visible again.
        if (mExitAnimator != null && mExitAnimator.isRunning()) {
            startX = (int) mExitAnimator.getAnimatedValue("positionX");
            startY = (int) mExitAnimator.getAnimatedValue("positionY");
            startWidth = (int) mExitAnimator.getAnimatedValue("width");
            startHeight = (int) mExitAnimator.getAnimatedValue("height");
            startRadius = (int) mExitAnimator.getAnimatedValue("radius");
            startAlpha = (float) mExitAnimator.getAnimatedValue("alpha");
            arrow = (int) mExitAnimator.getAnimatedValue("arrow");
            mExitAnimator.cancel();
        }
        // Position ends at the target rect's centre; size, radius and alpha end at the inner shape
        // set by enter.
        PropertyValuesHolder X = PropertyValuesHolder.ofInt("positionX", startX, targetRect.centerX());
        PropertyValuesHolder Y = PropertyValuesHolder.ofInt("positionY", startY, targetRect.centerY());
        PropertyValuesHolder width = PropertyValuesHolder.ofInt("width", startWidth, mInnerShape.getWidth());
        PropertyValuesHolder height = PropertyValuesHolder.ofInt("height", startHeight, mInnerShape.getHeight());
        PropertyValuesHolder radius = PropertyValuesHolder.ofInt("radius", startRadius, mInnerShape.getRadius());
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", startAlpha, mInnerShape.getAlpha());
        PropertyValuesHolder progress = PropertyValuesHolder.ofFloat("color", 0, 1);
        PropertyValuesHolder mouseStyle = PropertyValuesHolder.ofInt("arrow", arrow, 1);
        // The listeners are attached only when the animator is first created. Later calls replace
        // the values through setValues and the rect through mEnterRect.
        mEnterRect = resRect;
        if (mEnterAnimator == null) {
            mEnterAnimator = new ValueAnimator();
            mEnterAnimator.setInterpolator(mInterpolator);
            mEnterAnimator.setDuration(150);
            mEnterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (HoverEffect.mCurrentPointerStyle == 2) {
                        hsv[0] = from[0] + (to[0] - from[0]) * (animation.getAnimatedFraction());
                        hsv[1] = from[1] + (to[1] - from[1]) * (animation.getAnimatedFraction());
                        hsv[2] = from[2] + (to[2] - from[2]) * (animation.getAnimatedFraction());
                        mPaint.setColor(Color.HSVToColor(hsv));
                    }
                    if (HoverEffect.mCurrentPointerStyle == 3 ||
                            HoverEffect.mCurrentPointerStyle == 4) {
                        int mouseStyle = (int) animation.getAnimatedValue("arrow");
                        PointerUtils.setPointerIcon(mContext, mParent, mouseStyle,
                                HoverEffect.mCurrentPointerStyle == 3);
                    }
                    // Each frame computes the gap between the animated position and the rect's
                    // present centre, then offsets the rect by that gap. For example, a centre of
                    // (100,100) and a positionX of 110 gives x = 10, which moves the centre to
                    // 110.
                    int x = (int) animation.getAnimatedValue("positionX") - mEnterRect.centerX();
                    int y = (int) animation.getAnimatedValue("positionY") - mEnterRect.centerY();
                    mCurrentShape.setWidth((int) animation.getAnimatedValue("width"));
                    mCurrentShape.setHeight((int) animation.getAnimatedValue("height"));
                    mCurrentShape.setRadius((int) animation.getAnimatedValue("radius"));
                    mCurrentShape.setAlpha((float) animation.getAnimatedValue("alpha"));
                    mEnterRect.offset(x, y);
                    layout(mEnterRect.left, mEnterRect.top, mEnterRect.right, mEnterRect.bottom);
                    // Besides the alpha stored in the shape, the view's own alpha is set, so the
                    // whole view fades.
                    setAlpha(mCurrentShape.getAlpha());
                    invalidate();
                }
            });
            mEnterAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Styles 3 and 4 hide the system pointer only once the enter has finished;
                    // styles 1 and 2 hide it when the enter starts (below). Because cancel also
                    // reaches this method, an interrupted enter still applies it.
                    if (HoverEffect.mCurrentPointerStyle == 3
                            || HoverEffect.mCurrentPointerStyle == 4) {
                        ReflectionUtils.interceptPointerIcon(mParent, true);
                        mParent.setPointerIcon(PointerIcon.getSystemIcon(mContext, PointerIcon.TYPE_NULL));
                    }
                    inAnimation = false;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    setVisibility(VISIBLE);
                    if (HoverEffect.mCurrentPointerStyle == 1 ||
                            HoverEffect.mCurrentPointerStyle == 2) {
                        ReflectionUtils.interceptPointerIcon(mParent, true);
                        mParent.setPointerIcon(PointerIcon.getSystemIcon(mContext, PointerIcon.TYPE_NULL));
                    }
                    inAnimation = true;
                }
            });
        }
        // Holder names here must match the names the listeners read, or getAnimatedValue returns
        // null and the casts fail.
        mEnterAnimator.setValues(X, Y, width, height, radius, alpha, progress, mouseStyle);
        return mEnterAnimator;
    }

    // "灰色阴影"退场粘性动画
    private ValueAnimator setExitAnimator(int x, int y, Rect targetRect) {
        int startWidth = mInnerShape.getWidth();
        int startHeight = mInnerShape.getHeight();
        int startRadius = mInnerShape.getRadius();
        // By default the shape starts as the inner shape at the target's centre and moves back to
        // (x, y), while the animated value runs from 1 toward 9, the reverse of the enter.
        int startX = targetRect.centerX();
        int startY = targetRect.centerY();
        float startAlpha = mInnerShape.getAlpha();
        int startColor = mContext.getColor(R.color.vigour_shadow_light_background);
        int endColor = mContext.getColor(R.color.vigour_shadow_dark_background);
        float[] from = new float[3];
        float[] to = new float[3];
        float[] hsv = new float[3];
        Color.colorToHSV(startColor, from);
        Color.colorToHSV(endColor, to);
        int arrow = 1;
        // Mirrors the enter hand-off: a running enter supplies the current values and is
        // cancelled, which fires its end listener before this animation starts.
        if (mEnterAnimator != null && mEnterAnimator.isRunning()) {
            startX = (int) mEnterAnimator.getAnimatedValue("positionX");
            startY = (int) mEnterAnimator.getAnimatedValue("positionY");
            startWidth = (int) mEnterAnimator.getAnimatedValue("width");
            startHeight = (int) mEnterAnimator.getAnimatedValue("height");
            startRadius = (int) mEnterAnimator.getAnimatedValue("radius");
            startAlpha = (float) mEnterAnimator.getAnimatedValue("alpha");
            arrow = (int) mEnterAnimator.getAnimatedValue("arrow");
            mEnterAnimator.cancel();
        }
        // Seeds the previous position so the first frame's offset is measured from the start
        // point.
        mLastX = startX;
        mLastY = startY;
        int width = mOuterShape.getWidth();
        int height = mOuterShape.getHeight();
        int radius = mOuterShape.getRadius();
        float alpha = mOuterShape.getAlpha();
        // Styles 3 and 4 keep the inner size and fade to alpha 0, instead of growing back to the
        // outer shape.
        if (HoverEffect.mCurrentPointerStyle == 3
                || HoverEffect.mCurrentPointerStyle == 4) {
            width = mInnerShape.getWidth();
            height = mInnerShape.getHeight();
            radius = mInnerShape.getRadius();
            alpha = 0;
        }
        PropertyValuesHolder X = PropertyValuesHolder.ofInt("positionX", startX, x);
        PropertyValuesHolder Y = PropertyValuesHolder.ofInt("positionY", startY, y);
        PropertyValuesHolder width1 = PropertyValuesHolder.ofInt("width", startWidth, width);
        PropertyValuesHolder height1 = PropertyValuesHolder.ofInt("height", startHeight, height);
        PropertyValuesHolder radius1 = PropertyValuesHolder.ofInt("radius", startRadius, radius);
        PropertyValuesHolder alpha1 = PropertyValuesHolder.ofFloat("alpha", startAlpha, alpha);
        PropertyValuesHolder progress = PropertyValuesHolder.ofFloat("color", 0, 1);
        PropertyValuesHolder mouseStyle = PropertyValuesHolder.ofInt("arrow", arrow, 9);
        mExitRect = targetRect;
        if (mExitAnimator == null) {
            mExitAnimator = new ValueAnimator();
            mExitAnimator.setInterpolator(mInterpolator);
            mExitAnimator.setDuration(150);
            mExitAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (HoverEffect.mCurrentPointerStyle == 2) {
                        hsv[0] = from[0] + (to[0] - from[0]) * (animation.getAnimatedFraction());
                        hsv[1] = from[1] + (to[1] - from[1]) * (animation.getAnimatedFraction());
                        hsv[2] = from[2] + (to[2] - from[2]) * (animation.getAnimatedFraction());
                        mPaint.setColor(Color.HSVToColor(hsv));
                    }
                    if (HoverEffect.mCurrentPointerStyle == 3 ||
                            HoverEffect.mCurrentPointerStyle == 4) {
                        int mouseStyle = (int) animation.getAnimatedValue("arrow");
                        PointerUtils.setPointerIcon(mContext, mParent, mouseStyle,
                                HoverEffect.mCurrentPointerStyle == 3);
                    }
                    // Unlike the enter, the offset is the change since the last frame. For
                    // example, mLastX 200 and an animated value of 190 shift the rect left by 10,
                    // and mLastX becomes 190.
                    int x = (int) animation.getAnimatedValue("positionX") - mLastX;
                    int y = (int) animation.getAnimatedValue("positionY") - mLastY;
                    mLastX = (int) animation.getAnimatedValue("positionX");
                    mLastY = (int) animation.getAnimatedValue("positionY");
                    mCurrentShape.setWidth((int) animation.getAnimatedValue("width"));
                    mCurrentShape.setHeight((int) animation.getAnimatedValue("height"));
                    mCurrentShape.setRadius((int) animation.getAnimatedValue("radius"));
                    mCurrentShape.setAlpha((float) animation.getAnimatedValue("alpha"));
                    mExitRect.offset(x, y);
                    layout(mExitRect.left, mExitRect.top, mExitRect.right, mExitRect.bottom);
                    setAlpha(mCurrentShape.getAlpha());
                    invalidate();
                }
            });
            mExitAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Stops intercepting the pointer icon, shows the arrow and hides the view.
                    // This also runs when a new enter cancels this animation.
                    ReflectionUtils.interceptPointerIcon(mParent, false);
                    mParent.setPointerIcon(PointerIcon.getSystemIcon(mContext, PointerIcon.TYPE_ARROW));
                    setVisibility(INVISIBLE);
                    inAnimation = false;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    inAnimation = true;
                }
            });
        }
        mExitAnimator.setValues(X, Y, width1, height1, radius1, alpha1, progress, mouseStyle);
        return mExitAnimator;
    }

    // "灰色阴影"抬起动画
    private ObjectAnimator setUpAnimator() {
        // The release animation mirrors the press: scale goes from 0.92 to 1 and alpha from the
        // end value back to the start value. A running press supplies the current values instead
        // and is cancelled.
        float alpha = isDarkMode() ? mDarkAlphaEnd : mNormalAlphaEnd;
        float startScaleX = 0.92f;
        float startScaleY = 0.92f;
        if (mDownAnimator != null && mDownAnimator.isRunning()) {
            startScaleX = (float) mDownAnimator.getAnimatedValue("scaleX");
            startScaleY = (float) mDownAnimator.getAnimatedValue("scaleY");
            alpha = (float) mDownAnimator.getAnimatedValue("alpha");
            mDownAnimator.cancel();
        }
        // 缩放比例移动
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", startScaleX, 1);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", startScaleY, 1);
        PropertyValuesHolder alphaAnimation = PropertyValuesHolder.ofFloat("alpha", alpha,
                isDarkMode() ? mDarkAlphaStart : mNormalAlphaStart);
        if (mUpAnimator == null) {
            mUpAnimator = ObjectAnimator.ofPropertyValuesHolder(this, scaleX, scaleY, alphaAnimation);
            mUpAnimator.setInterpolator(mInterpolator);
            mUpAnimator.setDuration(150);
        } else {
            mUpAnimator.setValues(scaleX, scaleY, alphaAnimation);
        }
        return mUpAnimator;
    }

    @Override
    public void actionDown(int x, int y) {
        // The coordinates are ignored; the press effect scales around the View's own pivot.
        setDownAnimator().start();
    }

    @Override
    public void actionUp(int x, int y) {
        setUpAnimator().start();
    }

    @Override
    public void endAnimator() {
        // end(), unlike cancel(), jumps to the final values and runs the end listeners, so the
        // view is left in its finished state.
        if (mEnterAnimator != null && mEnterAnimator.isRunning()) {
            mEnterAnimator.end();
        }
        if (mExitAnimator != null && mExitAnimator.isRunning()) {
            mExitAnimator.end();
        }
    }

    @Override
    public void enter(int x, int y, int radius, Rect rect, Rect targetRect) {
        // Resets the paint colour, because a previous style 2 animation may have left it at an
        // interpolated value.
        mPaint.setColor(ContextCompat.getColor(mContext, mBackgroundColor));
        setInnerShape(new HoverShape(rect.width(), rect.height(), radius,
                isDarkMode() ? mDarkAlphaStart : mNormalAlphaStart));
        // Half the rect size becomes the pivot and centres the view on the pointer. For example,
        // an 80x40 rect at (200,100) gives pivot (40,20) and a layout of (160,80) to (240,120).
        int innerRadiusX = rect.width() / 2;
        int innerRadiusY = rect.height() / 2;
        setPivot(innerRadiusX, innerRadiusY);
        layout(x - innerRadiusX, y - innerRadiusY, x + innerRadiusX, y + innerRadiusY);
        setEnterAnimator(x, y, rect, targetRect).start();
    }

    @Override
    public void exit(int x, int y, Rect targetRect) {
        mPaint.setColor(ContextCompat.getColor(mContext, mBackgroundColor));
        setExitAnimator(x, y, targetRect).start();
    }

    @Override
    public void init(Rect rect, int radius, Bitmap bitmap) {
        // The outer shape takes the rect's size and the given radius, with a fixed alpha. The view
        // is placed at the rect, and that alpha is applied at once.
        setOuterShape(new HoverShape(rect.width(), rect.height(), radius, 0.5546577F));
        layout(rect.left, rect.top, rect.right, rect.bottom);
        setAlpha(mOuterShape.getAlpha());
    }

    public void initView(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    @Override
    public boolean isInAnimation() {
        return inAnimation;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is centred at (r, r) with radius r, so it fills the top-left 2r square of the
        // view.
        if (first) {
            canvas.drawCircle(mOuterShape.getRadius(), mOuterShape.getRadius(), mOuterShape.getRadius(), mPaint);
            first = false;
        } else {
            // The rounded rect is centred on the pivot; for example, pivot (40,20) and a 60x30
            // shape give (10,5) to (70,35).
            float rectLeft = (mPivotX - (float) mCurrentShape.getWidth() / 2);
            float rectTop = (mPivotY - (float) mCurrentShape.getHeight() / 2);
            float rectRight = (mPivotX + (float) mCurrentShape.getWidth() / 2);
            float rectBottom = (mPivotY + (float) mCurrentShape.getHeight() / 2);
            canvas.drawRoundRect(rectLeft, rectTop, rectRight, rectBottom,
                    (float) mCurrentShape.getRadius(), (float) mCurrentShape.getRadius(), mPaint);
        }
    }

    public void setInnerShape(HoverShape shape) {
        // The shape's values are copied into value holders when setEnterAnimator runs, so
        // replacing it does not affect an animation that is already running.
        mInnerShape = shape;
    }

    public void setOuterShape(HoverShape shape) {
        mOuterShape = shape;
    }

    @Override
    public void setPivot(int x, int y) {
        // These fields place the drawn shape only; the scale animations use the View's own pivot,
        // which this method does not change.
        mPivotX = x;
        mPivotY = y;
    }

    @Override
    public void updateBackground() {
        mPaint.setColor(ContextCompat.getColor(mContext, mBackgroundColor));
    }

    @Override
    public void updateShape(int width, int height) {
        // Only width and height change; radius and alpha stay as the last animation frame left
        // them, and onDraw uses the new size on its next draw.
        mCurrentShape.setWidth(width);
        mCurrentShape.setHeight(height);
    }
}
