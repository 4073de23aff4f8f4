/*
 * Draws a filled rounded-rectangle hover indicator and animates it between a larger outer shape
 * and an inner shape fitted to the hovered target as the pointer enters and leaves, plus a
 * scale-and-alpha pulse on press and release. enter and exit each build or reuse one ValueAnimator
 * whose update listener copies width, height, radius and alpha into mCurrentShape, moves the view
 * by position deltas and invalidates, so onDraw paints mCurrentShape centred on the pivot. Press
 * and release share two ObjectAnimators that drive the view's own scaleX, scaleY and alpha. Each
 * animator started while its opposite runs takes the opposite's current values as its start and
 * cancels it, so a reversal stays continuous. The isEntering, isExiting, isDowning and isUpping
 * flags drop repeat calls while their animation runs. enter reads its start size from the outer
 * shape set by init, and HoverEffect.mCurrentPointerStyle picks the colour blending and pointer
 * icon handling.
 */
package com.vivo.widget.hover.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.view.PointerIcon;
import android.view.animation.PathInterpolator;

import androidx.core.content.ContextCompat;

import com.vivo.widget.hover.HoverEffect;
import com.vivo.widget.hover.R;
import com.vivo.widget.hover.base.AbsHoverView;
import com.vivo.widget.hover.core.ColorHSV;
import com.vivo.widget.hover.core.HoverShape;
import com.vivo.widget.hover.utils.LogUtils;
import com.vivo.widget.hover.utils.PointerUtils;
import com.vivo.widget.hover.utils.ReflectionUtils;

public class MultiShadowView extends AbsHoverView {
    /**
     * Built on the first press and reused after that; later presses only replace its value
     * holders.
     */
    private ObjectAnimator mDownAnimator;
    private ValueAnimator mEnterAnimator;
    private ValueAnimator mExitAnimator;
    /**
     * True from the start to the end of an enter or exit animation; isInAnimation reports it.
     */
    private boolean inAnimation = false;
    private final Context mContext;
    /**
     * The shape onDraw paints after the first frame; the enter and exit update listeners overwrite
     * it on every frame.
     */
    private final HoverShape mCurrentShape;
    /**
     * Blends between black and white for pointer style 1 when the dark style is in use; enter and
     * exit set its endpoints in opposite order.
     */
    private final ColorHSV mDarkColor;
    /**
     * Shared by all four animators, so enter, exit, press and release use the same easing curve.
     */
    private final PathInterpolator mInterpolator = new PathInterpolator(0.1f, 0.17f, 0.29f, 1.0f);
    /**
     * Target of the enter animation and start of the exit animation; each enter call replaces it
     * with a shape sized to the hovered rect.
     */
    private HoverShape mInnerShape;
    private final InputManager mInputManager;
    /**
     * Last position the exit listener applied, so each exit frame moves the view only by the
     * change since the previous frame.
     */
    private int mLastX;
    private int mLastY;
    /**
     * Rect passed to the most recent enter call; the enter listener measures its deltas from this
     * rect's centre and moves it along with the view.
     */
    private Rect mEnterOuterRect;
    private Paint mPaint;
    /**
     * Centre of the outer rect in view-local coordinates; onDraw centres the rounded rect on this
     * point.
     */
    private int mPivotX;
    private int mPivotY;
    /**
     * Set by init; enter starts from it and exit ends at it, except for pointer styles 3 and 4,
     * which stay at the inner size.
     */
    private HoverShape mOuterShape;
    /**
     * Blends between the two shadow background colour resources for pointer style 2.
     */
    private final ColorHSV mStyleColor;
    private ObjectAnimator mUpAnimator;
    /**
     * Single instance, so removeCallbacks in removeCallback can find and drop it by identity.
     */
    private final CheckTimeout mCheckTimeout = new CheckTimeout();
    /**
     * removeCallback only removes the pending timeout when this is true, and the timeout clears it
     * once it has run.
     */
    private boolean hasWork;
    /**
     * Set when an animation is built and cleared in that animator's end listener; a repeat enter,
     * exit, down or up call is logged and ignored while its flag is set.
     */
    private boolean isEntering = false;
    private boolean isExiting = false;
    private boolean isUpping = false;
    private boolean isDowning = false;

    private class CheckTimeout implements Runnable {
        @Override
        public void run() {
            LogUtils.d("run callback");
            hasWork = false;
            setVisibility(INVISIBLE);
            // The pointer reset is posted, so it runs on a later pass of the view's message queue,
            // after the visibility change has been handled.
            post(new Runnable() {
                @Override
                public void run() {
                    ReflectionUtils.interceptPointerIcon(mDecor, false);
                    ReflectionUtils.setPointerIcon(mInputManager, PointerIcon.TYPE_DEFAULT);
                    mDecor.setPointerIcon(PointerIcon.getSystemIcon(mContext, PointerIcon.TYPE_DEFAULT));
                }
            });
        }
    }

    /**
     * The three shapes are created empty so the animators can read their sizes even before init
     * and enter supply real ones.
     */
    public MultiShadowView(Context context) {
        super(context);
        mCurrentShape = new HoverShape();
        mInnerShape = new HoverShape();
        mOuterShape = new HoverShape();
        this.mContext = context;
        // initPaint reads mContext, so the context must be stored before this call.
        initPaint();
        ReflectionUtils.setNightMode(this, 0);
        this.mInputManager = context.getSystemService(InputManager.class);
        this.mDarkColor = new ColorHSV();
        this.mStyleColor = new ColorHSV();
    }

    private void initPaint() {
        // Flag 1 is Paint.ANTI_ALIAS_FLAG; dithering and FILL give a smooth solid shape.
        this.mPaint = new Paint(1);
        this.mPaint.setDither(true);
        this.mPaint.setStyle(Paint.Style.FILL);
        this.mPaint.setColor(ContextCompat.getColor(this.mContext, this.mBackgroundColor));
    }

    private boolean isDarkMode() {
        // 48 and 32 are Configuration.UI_MODE_NIGHT_MASK and UI_MODE_NIGHT_YES, so this is true
        // only when the system night mode is on.
        return (this.mContext.getResources().getConfiguration().uiMode & 48) == 32;
    }

    /**
     * Builds the press animation, which shrinks the view to 0.92 scale and moves alpha from the
     * style's start value to its end value over 150 ms.
     */
    private ObjectAnimator setDownAnimator() {
        this.isDowning = true;
        float startAlpha = this.mNormalAlphaStart;
        if (useDarkStyle()) {
            startAlpha = this.mDarkAlphaStart;
        }
        float startScaleX = 1.0f;
        float startScaleY = 1.0f;
        // If a release is still running, the press starts from its current values instead of from
        // rest. For example, a release halfway at scale 0.96 is cancelled and the press then runs
        // from 0.96 down to 0.92.
        if (!(this.mUpAnimator == null || !this.mUpAnimator.isRunning())) {
            startScaleX = (Float)this.mUpAnimator.getAnimatedValue("scaleX");
            startScaleY = (Float)this.mUpAnimator.getAnimatedValue("scaleY");
            startAlpha = (Float)this.mUpAnimator.getAnimatedValue("alpha");
            this.mUpAnimator.cancel();
        }
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", startScaleX, 0.92f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", startScaleY, 0.92f);
        float endAlpha = this.mNormalAlphaEnd;
        if (useDarkStyle()) {
            endAlpha = this.mDarkAlphaEnd;
        }
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", startAlpha, endAlpha);
        // The end listener is attached only once, when the animator is first created; later calls
        // just swap the value holders.
        if (this.mDownAnimator == null) {
            this.mDownAnimator = ObjectAnimator.ofPropertyValuesHolder(this, scaleX, scaleY, alpha);
            this.mDownAnimator.setInterpolator(this.mInterpolator);
            this.mDownAnimator.setDuration(150);
            this.mDownAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    isDowning = false;
                }
            });
        } else {
            this.mDownAnimator.setValues(scaleX, scaleY, alpha);
        }
        return this.mDownAnimator;
    }

    /**
     * Builds the enter animation: the view glides from (x, y) to the centre of rect while the
     * shape shrinks from the outer size to the inner size over 150 ms.
     */
    private ValueAnimator setEnterAnimator(int x, int y, Rect outerRect, Rect rect) {
        isEntering = true;
        // Style 2 blends from the dark resource colour to the light one, and style 1 under the
        // dark style blends from black to white; the update listener applies these each frame.
        if (HoverEffect.mCurrentPointerStyle == 2) {
            this.mStyleColor.setFrom(this.mContext.getColor(R.color.vigour_shadow_dark_background));
            this.mStyleColor.setTo(this.mContext.getColor(R.color.vigour_shadow_light_background));
        }
        if (useDarkStyle() && HoverEffect.mCurrentPointerStyle == 1) {
            this.mDarkColor.setFrom(Color.parseColor("#000000"));
            this.mDarkColor.setTo(Color.parseColor("#FFFFFF"));
        }
        int startWidth = this.mOuterShape.getWidth();
        int startHeight = this.mOuterShape.getHeight();
        int startRadius = this.mOuterShape.getRadius();
        float startAlpha = this.mOuterShape.getAlpha();
        // Styles 3 and 4 keep the inner size from the first frame and only fade in from alpha 0,
        // so no shrinking is visible.
        if (HoverEffect.mCurrentPointerStyle == 3 || HoverEffect.mCurrentPointerStyle == 4) {
            startAlpha = 0.0f;
            startWidth = this.mInnerShape.getWidth();
            startHeight = this.mInnerShape.getHeight();
            startRadius = this.mInnerShape.getRadius();
        }
        // The arrow value runs from 9 to 1 and is handed to PointerUtils each frame for styles 3
        // and 4.
        int startArrow = 9;
        // Reversing a running exit takes its current position-independent values as the new start
        // and cancels it; cancel also fires the exit end listener, which clears isExiting.
        if (!(this.mExitAnimator == null || !this.mExitAnimator.isRunning())) {
            startWidth = (Integer)this.mExitAnimator.getAnimatedValue("width");
            startHeight = (Integer)this.mExitAnimator.getAnimatedValue("height");
            startRadius = (Integer)this.mExitAnimator.getAnimatedValue("radius");
            startAlpha = (Float)this.mExitAnimator.getAnimatedValue("alpha");
            startArrow = (Integer)this.mExitAnimator.getAnimatedValue("arrow");
            this.mExitAnimator.cancel();
        }
        // The start and end values are copied into the holders now, so replacing mInnerShape later
        // does not change an animation already running.
        PropertyValuesHolder positionX = PropertyValuesHolder.ofInt("positionX", x, rect.centerX());
        PropertyValuesHolder positionY = PropertyValuesHolder.ofInt("positionY", y, rect.centerY());
        PropertyValuesHolder width = PropertyValuesHolder.ofInt("width", startWidth, this.mInnerShape.getWidth());
        PropertyValuesHolder height = PropertyValuesHolder.ofInt("height", startHeight, this.mInnerShape.getHeight());
        PropertyValuesHolder radius = PropertyValuesHolder.ofInt("radius", startRadius, this.mInnerShape.getRadius());
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", startAlpha, this.mInnerShape.getAlpha());
        PropertyValuesHolder color = PropertyValuesHolder.ofFloat("color", 0.0f, 1.0f);
        PropertyValuesHolder arrow = PropertyValuesHolder.ofInt("arrow", startArrow, 1);
        LogUtils.d("positionX: (" + x + ", " + rect.centerX() + ");positionY: (" + y + ", " + rect.centerY() + ");width: (" + startWidth + ", " + this.mInnerShape.getWidth() + ");" + "height: (" + startHeight + ", " + this.mInnerShape.getHeight() + ");radius: (" + startRadius + ", " + this.mInnerShape.getRadius() + ");" + "alpha: (" + startAlpha + ", " + this.mInnerShape.getAlpha() + ");color: (0, 1);arrow: (" + startArrow + ", 1);");
        this.mEnterOuterRect = outerRect;
        if (this.mEnterAnimator == null) {
            this.mEnterAnimator = new ValueAnimator();
            this.mEnterAnimator.setInterpolator(this.mInterpolator);
            this.mEnterAnimator.setDuration(150);
            this.mEnterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The paint colour is recomputed from the animated fraction on every frame, so
                    // the colour tracks the same easing as the size.
                    if (HoverEffect.mCurrentPointerStyle == 2) {
                        mStyleColor.calculate(animation.getAnimatedFraction());
                        mPaint.setColor(mStyleColor.getColor());
                    }
                    if (useDarkStyle() && HoverEffect.mCurrentPointerStyle == 1) {
                        mDarkColor.calculate(animation.getAnimatedFraction());
                        mPaint.setColor(mDarkColor.getColor());
                    }
                    if (HoverEffect.mCurrentPointerStyle == 3 || HoverEffect.mCurrentPointerStyle == 4) {
                        PointerUtils.setPointerIcon(mContext, mDecor, (Integer) animation.getAnimatedValue("arrow"), HoverEffect.mCurrentPointerStyle == 3);
                    }
                    // The delta is measured from the tracked rect's current center, not from the
                    // previous frame. The tracked rect is then moved by the same delta, so the next
                    // frame's delta is again relative to where the view now sits. The caller's Rect
                    // object is mutated.
                    int dX = ((Integer) animation.getAnimatedValue("positionX")) - mEnterOuterRect.centerX();
                    int dY = ((Integer) animation.getAnimatedValue("positionY")) - mEnterOuterRect.centerY();
                    // The shape is written before invalidate, so the next onDraw paints this
                    // frame's size, radius and alpha.
                    mCurrentShape.setWidth((Integer) animation.getAnimatedValue("width"));
                    mCurrentShape.setHeight((Integer) animation.getAnimatedValue("height"));
                    mCurrentShape.setRadius((Integer) animation.getAnimatedValue("radius"));
                    mCurrentShape.setAlpha((Float) animation.getAnimatedValue("alpha"));
                    mEnterOuterRect.offset(dX, dY);
                    offsetLeftAndRight(dX);
                    offsetTopAndBottom(dY);
                    // The view alpha follows the shape alpha, so fading is applied to the whole
                    // view rather than only the paint.
                    setAlpha(mCurrentShape.getAlpha());
                    invalidate();
                }
            });
            this.mEnterAnimator.addListener(new AnimatorListenerAdapter() {
                // Style 1 shows the view and posts the pointer hiding, style 2 hides the pointer
                // at once, and any other style only shows the view.
                public void onAnimationStart(Animator animation) {
                    if (HoverEffect.mCurrentPointerStyle == 1) {
                        setVisibility(VISIBLE);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                ReflectionUtils.interceptPointerIcon(mDecor, true);
                                ReflectionUtils.setPointerIcon(mInputManager, PointerIcon.TYPE_NULL);
                                mDecor.setPointerIcon(PointerIcon.getSystemIcon(mContext, PointerIcon.TYPE_NULL));
                            }
                        });
                    } else if (HoverEffect.mCurrentPointerStyle == 2) {
                        setVisibility(VISIBLE);
                        ReflectionUtils.interceptPointerIcon(mDecor, true);
                        mDecor.setPointerIcon(PointerIcon.getSystemIcon(mContext, PointerIcon.TYPE_NULL));
                    } else {
                        setVisibility(VISIBLE);
                    }
                    inAnimation = true;
                    if (mAnimatorListener != null) {
                        mAnimatorListener.onEnterAnimatorStart();
                    }
                }

                public void onAnimationEnd(Animator animation) {
                    // Styles 3 and 4 keep the system pointer until the end, because during the
                    // animation the arrow value drives the icon frame by frame.
                    if (HoverEffect.mCurrentPointerStyle == 3 || HoverEffect.mCurrentPointerStyle == 4) {
                        ReflectionUtils.interceptPointerIcon(mDecor, true);
                        mDecor.setPointerIcon(PointerIcon.getSystemIcon(mContext, PointerIcon.TYPE_NULL));
                    }
                    inAnimation = false;
                    isEntering = false;
                    if (mAnimatorListener != null) {
                        mAnimatorListener.onEnterAnimatorEnd();
                    }
                }
            });
        }
        this.mEnterAnimator.setValues(positionX, positionY, width, height, radius, alpha, color, arrow);
        return this.mEnterAnimator;
    }

    /**
     * Builds the exit animation: the view glides from the centre of rect to (x, y) while the shape
     * grows from the inner size back to the outer size over 150 ms.
     */
    private ValueAnimator setExitAnimator(int x, int y, Rect rect) {
        LogUtils.d("exit");
        isExiting = true;
        // The colour endpoints are the reverse of enter's, so an exit undoes the colour change
        // that enter made.
        if (HoverEffect.mCurrentPointerStyle == 2) {
            this.mStyleColor.setFrom(this.mContext.getColor(R.color.vigour_shadow_light_background));
            this.mStyleColor.setTo(this.mContext.getColor(R.color.vigour_shadow_dark_background));
        }
        if (useDarkStyle() && HoverEffect.mCurrentPointerStyle == 1) {
            this.mDarkColor.setFrom(Color.parseColor("#FFFFFF"));
            this.mDarkColor.setTo(Color.parseColor("#000000"));
        }
        int startX = rect.centerX();
        int startY = rect.centerY();
        int endWidth = this.mOuterShape.getWidth();
        int endHeight = this.mOuterShape.getHeight();
        int startWidth = this.mInnerShape.getWidth();
        int startHeight = this.mInnerShape.getHeight();
        int startRadius = this.mInnerShape.getRadius();
        float startAlpha = this.mInnerShape.getAlpha();
        int endRadius = this.mOuterShape.getRadius();
        float endAlpha = this.mOuterShape.getAlpha();
        // Styles 3 and 4 keep the inner size and fade to alpha 0 rather than growing back to the
        // outer shape.
        if (HoverEffect.mCurrentPointerStyle == 3 || HoverEffect.mCurrentPointerStyle == 4) {
            endWidth = this.mInnerShape.getWidth();
            endHeight = this.mInnerShape.getHeight();
            endRadius = this.mInnerShape.getRadius();
            endAlpha = 0.0f;
        }
        int startArrow = 1;
        // Leaving in the middle of an enter takes the enter animator's current position, size,
        // alpha and arrow as the start, then cancels it; cancel also fires the enter end listener,
        // clearing isEntering and inAnimation.
        if (!(this.mEnterAnimator == null || !this.mEnterAnimator.isRunning())) {
            startX = (Integer)this.mEnterAnimator.getAnimatedValue("positionX");
            startY = (Integer)this.mEnterAnimator.getAnimatedValue("positionY");
            startWidth = (Integer)this.mEnterAnimator.getAnimatedValue("width");
            startHeight = (Integer)this.mEnterAnimator.getAnimatedValue("height");
            startRadius = (Integer)this.mEnterAnimator.getAnimatedValue("radius");
            startAlpha = (Float)this.mEnterAnimator.getAnimatedValue("alpha");
            startArrow = (Integer)this.mEnterAnimator.getAnimatedValue("arrow");
            this.mEnterAnimator.cancel();
        }
        // Seeding the last position with the start point makes the first frame's delta zero. For
        // example, with a start of 100 and frames at 110 and then 125, the deltas are 10 and then
        // 15, so the view moves a total of 25.
        this.mLastX = startX;
        this.mLastY = startY;
        PropertyValuesHolder positionX = PropertyValuesHolder.ofInt("positionX", startX, x);
        PropertyValuesHolder positionY = PropertyValuesHolder.ofInt("positionY", startY, y);
        PropertyValuesHolder width = PropertyValuesHolder.ofInt("width", startWidth, endWidth);
        PropertyValuesHolder height = PropertyValuesHolder.ofInt("height", startHeight, endHeight);
        PropertyValuesHolder radius = PropertyValuesHolder.ofInt("radius", startRadius, endRadius);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", startAlpha, endAlpha);
        PropertyValuesHolder color = PropertyValuesHolder.ofFloat("color", 0.0f, 1.0f);
        PropertyValuesHolder arrow = PropertyValuesHolder.ofInt("arrow", startArrow, 9);
        LogUtils.d("positionX: (" + startX + ", " + x + ");positionY: (" + startY + ", " + y + ");width: (" + startWidth + ", " + endWidth + ");" + "height: (" + startHeight + ", " + endHeight + ");radius: (" + startRadius + ", " + endRadius + ");" + "alpha: (" + startAlpha + ", " + endAlpha + ");color: (0, 1);arrow: (" + startArrow + ", 9);");
        if (this.mExitAnimator == null) {
            this.mExitAnimator = new ValueAnimator();
            this.mExitAnimator.setInterpolator(this.mInterpolator);
            this.mExitAnimator.setDuration(150);
            // The rect captured here is the one from the call that first built the animator; the
            // listener offsets that object by each frame's delta.
            final Rect rect2 = rect;
            this.mExitAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (HoverEffect.mCurrentPointerStyle == 2) {
                        mStyleColor.calculate(animation.getAnimatedFraction());
                        mPaint.setColor(mStyleColor.getColor());
                    }
                    if (useDarkStyle() && HoverEffect.mCurrentPointerStyle == 1) {
                        mDarkColor.calculate(animation.getAnimatedFraction());
                        mPaint.setColor(mDarkColor.getColor());
                    }
                    if (HoverEffect.mCurrentPointerStyle == 3 || HoverEffect.mCurrentPointerStyle == 4) {
                        PointerUtils.setPointerIcon(mContext, mDecor, (Integer) animation.getAnimatedValue("arrow"), HoverEffect.mCurrentPointerStyle == 3);
                    }
                    int endX = (Integer) animation.getAnimatedValue("positionX");
                    int endY = (Integer) animation.getAnimatedValue("positionY");
                    int dX = endX - mLastX;
                    int dY = endY - mLastY;
                    mLastX = endX;
                    mLastY = endY;
                    mCurrentShape.setWidth((Integer) animation.getAnimatedValue("width"));
                    mCurrentShape.setHeight((Integer) animation.getAnimatedValue("height"));
                    mCurrentShape.setRadius((Integer) animation.getAnimatedValue("radius"));
                    mCurrentShape.setAlpha((Float) animation.getAnimatedValue("alpha"));
                    rect2.offset(dX, dY);
                    offsetLeftAndRight(dX);
                    offsetTopAndBottom(dY);
                    setAlpha(mCurrentShape.getAlpha());
                    invalidate();
                }
            });
            this.mExitAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationStart(Animator animation) {
                    inAnimation = true;
                    if (mAnimatorListener != null) {
                        mAnimatorListener.onExitAnimatorStart();
                    }
                }

                public void onAnimationEnd(Animator animation) {
                    // Style 1 hides the view and then posts the pointer restore; the other styles
                    // restore the default pointer first and hide the view afterwards.
                    if (HoverEffect.mCurrentPointerStyle == 1) {
                        setVisibility(INVISIBLE);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                ReflectionUtils.interceptPointerIcon(mDecor, false);
                                ReflectionUtils.setPointerIcon(mInputManager, PointerIcon.TYPE_DEFAULT);
                                mDecor.setPointerIcon(PointerIcon.getSystemIcon(mContext, PointerIcon.TYPE_DEFAULT));
                            }
                        });
                    } else {
                        ReflectionUtils.interceptPointerIcon(mDecor, false);
                        ReflectionUtils.setPointerIcon(mInputManager, PointerIcon.TYPE_DEFAULT);
                        mDecor.setPointerIcon(PointerIcon.getSystemIcon(mContext, PointerIcon.TYPE_DEFAULT));
                        setVisibility(INVISIBLE);
                    }
                    inAnimation = false;
                    isExiting = false;
                    if (mAnimatorListener != null) {
                        mAnimatorListener.onExitAnimatorEnd();
                    }
                }
            });
        }
        this.mExitAnimator.setValues(positionX, positionY, width, height, radius, alpha, color, arrow);
        return this.mExitAnimator;
    }

    /**
     * Mirror of the press animation: it scales back to 1.0 and returns alpha to the style's start
     * value. If a press is still running, it starts from that press's current values and cancels
     * it.
     */
    private ObjectAnimator setUpAnimator() {
        this.isUpping = true;
        float startAlpha = this.mNormalAlphaEnd;
        if (useDarkStyle()) {
            startAlpha = this.mDarkAlphaEnd;
        }
        float startScaleX = 0.92f;
        float startScaleY = 0.92f;
        if (!(this.mDownAnimator == null || !this.mDownAnimator.isRunning())) {
            startScaleX = (Float)this.mDownAnimator.getAnimatedValue("scaleX");
            startScaleY = (Float)this.mDownAnimator.getAnimatedValue("scaleY");
            startAlpha = (Float)this.mDownAnimator.getAnimatedValue("alpha");
            this.mDownAnimator.cancel();
        }
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", startScaleX, 1.0f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", startScaleY, 1.0f);
        float endAlpha = this.mNormalAlphaStart;
        if (useDarkStyle()) {
            endAlpha = this.mDarkAlphaStart;
        }
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", startAlpha, endAlpha);
        if (this.mUpAnimator == null) {
            this.mUpAnimator = ObjectAnimator.ofPropertyValuesHolder(this, scaleX, scaleY, alpha);
            this.mUpAnimator.setInterpolator(this.mInterpolator);
            this.mUpAnimator.setDuration(150);
            this.mUpAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    isUpping = false;
                }
            });
        } else {
            this.mUpAnimator.setValues(scaleX, scaleY, alpha);
        }
        return this.mUpAnimator;
    }

    /**
     * Returns true when dark mode is forced, or when the system is in night mode and light mode is
     * not forced; in every other case it returns false.
     */
    private boolean useDarkStyle() {
        if (useDarkMode) {
            return true;
        }
        if (isDarkMode()) {
            return !useLightMode;
        }
        return false;
    }

    /**
     * True only when the system is in night mode and the light style is forced; enter and exit
     * then paint black for pointer style 1.
     */
    private boolean useLightStyle() {
        return isDarkMode() && useLightMode;
    }

    /**
     * A press that arrives while a press animation is still running is ignored; the coordinates
     * are not used.
     */
    public void actionDown(int x, int y) {
        if (this.isDowning) {
            LogUtils.d("downing");
        } else {
            setDownAnimator().start();
        }
    }

    public void actionUp(int x, int y) {
        if (this.isUpping) {
            LogUtils.d("upping");
        } else {
            setUpAnimator().start();
        }
    }

    /**
     * end() jumps a running animator to its final values and fires its end listener, so the
     * visibility, pointer icon and flags settle at once.
     */
    public void endAnimator() {
        if (this.mEnterAnimator != null && this.mEnterAnimator.isRunning()) {
            this.mEnterAnimator.end();
        }
        if (this.mExitAnimator != null && this.mExitAnimator.isRunning()) {
            this.mExitAnimator.end();
        }
    }

    /**
     * Snaps a running release to full scale and its end alpha.
     */
    public void endUpAnimator() {
        if (this.mUpAnimator != null && this.mUpAnimator.isRunning()) {
            this.mUpAnimator.end();
        }
    }

    /**
     * The paint is reset to the background colour on every enter, so a colour left by a previous
     * style blend does not carry over.
     */
    public void enter(int x, int y, int radius, Rect outerRect, Rect rect) {
        this.mPaint.setColor(ContextCompat.getColor(this.mContext, this.mBackgroundColor));
        if (useLightStyle() && HoverEffect.mCurrentPointerStyle == 1) {
            this.mPaint.setColor(Color.parseColor("#000000"));
        }
        // The inner shape takes the hovered rect's size and starts at the dark or normal start
        // alpha, depending on the style in use.
        setInnerShape(new HoverShape(rect.width(), rect.height(), radius, useDarkStyle() ? this.mDarkAlphaStart : this.mNormalAlphaStart));
        // The layout box is outerRect-sized and centred on (x, y). For example, a 120 by 80 outer
        // rect at (300, 200) gives a pivot of (60, 40) and bounds of (240, 160, 360, 240).
        int pivotX = outerRect.width() / 2;
        int pivotY = outerRect.height() / 2;
        setPivot(pivotX, pivotY);
        updateLayout(x - pivotX, y - pivotY, pivotX + x, pivotY + y);
        // A second enter during a running enter keeps the new layout and inner shape but does not
        // restart the animation.
        if (this.isEntering) {
            LogUtils.d("entering");
        } else {
            setEnterAnimator(x, y, outerRect, rect).start();
        }
    }

    /**
     * Resets the paint the same way enter does, then starts the exit animation unless one is
     * already running.
     */
    public void exit(int x, int y, Rect rect) {
        this.mPaint.setColor(ContextCompat.getColor(this.mContext, this.mBackgroundColor));
        if (useLightStyle() && HoverEffect.mCurrentPointerStyle == 1) {
            this.mPaint.setColor(Color.parseColor("#000000"));
        }
        if (this.isExiting) {
            LogUtils.d("Exiting");
        } else {
            setExitAnimator(x, y, rect).start();
        }
    }

    /**
     * Sets the outer shape from rect, with the given radius and a fixed alpha, places the view
     * over rect and applies that alpha to the view.
     */
    public void init(Rect rect, int radius, Bitmap bitmap) {
        setOuterShape(new HoverShape(rect.width(), rect.height(), radius, 0.5546577f));
        updateLayout(rect.left, rect.top, rect.right, rect.bottom);
        setAlpha(this.mOuterShape.getAlpha());
    }

    public void initView(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public boolean isInAnimation() {
        return this.inAnimation;
    }

    protected void onDraw(Canvas canvas) {
        // The very first draw paints a circle of the outer radius centred at (radius, radius);
        // every later draw uses the animated rounded rect.
        if (isFirst) {
            canvas.drawCircle((float)this.mOuterShape.getRadius(), (float)this.mOuterShape.getRadius(), (float)this.mOuterShape.getRadius(), this.mPaint);
            isFirst = false;
            return;
        }
        // The rect is centred on the pivot. For example, a pivot of (60, 40) and a 100 by 50
        // current shape give edges at (10, 15, 110, 65), with corner radius
        // mCurrentShape.getRadius().
        canvas.drawRoundRect(((float)this.mPivotX) - (((float)this.mCurrentShape.getWidth()) / 2.0f), ((float)this.mPivotY) - (((float)this.mCurrentShape.getHeight()) / 2.0f), ((float)this.mPivotX) + (((float)this.mCurrentShape.getWidth()) / 2.0f), ((float)this.mPivotY) + (((float)this.mCurrentShape.getHeight()) / 2.0f), (float)this.mCurrentShape.getRadius(), (float)this.mCurrentShape.getRadius(), this.mPaint);
    }

    /**
     * Removes the pending timeout only when hasWork says one was posted, and then clears the flag.
     */
    public void removeCallback() {
        if (this.hasWork) {
            LogUtils.d("remove callback");
            removeCallbacks(this.mCheckTimeout);
            this.hasWork = false;
        }
    }

    /**
     * Takes effect at the next enter or exit setup, because the animators copy the shape's values
     * when they are built.
     */
    public void setInnerShape(HoverShape shape) {
        this.mInnerShape = shape;
    }

    public void setOuterShape(HoverShape shape) {
        this.mOuterShape = shape;
    }

    public void setPivot(int pivotX, int pivotY) {
        this.mPivotX = pivotX;
        this.mPivotY = pivotY;
    }

    /**
     * Changes only the paint colour; there is no invalidate, so the new colour shows on the next
     * draw.
     */
    public void updateBackground() {
        this.mPaint.setColor(ContextCompat.getColor(this.mContext, this.mBackgroundColor));
    }

    protected void updateDarkColor() {
        // A forced dark mode paints white with the dark start alpha; otherwise the view paints
        // black with the normal start alpha, and it redraws at once.
        float startAlpha;
        if (useDarkMode) {
            this.mPaint.setColor(Color.parseColor("#FFFFFF"));
            startAlpha = this.mDarkAlphaStart;
        } else {
            this.mPaint.setColor(Color.parseColor("#000000"));
            startAlpha = this.mNormalAlphaStart;
        }
        setAlpha(startAlpha);
        invalidate();
    }

    protected void updateLightColor() {
        // The inverse of updateDarkColor: a forced light mode paints black with the normal start
        // alpha, otherwise white with the dark start alpha.
        float startAlpha;
        if (useLightMode) {
            this.mPaint.setColor(Color.parseColor("#000000"));
            startAlpha = this.mNormalAlphaStart;
        } else {
            this.mPaint.setColor(Color.parseColor("#FFFFFF"));
            startAlpha = this.mDarkAlphaStart;
        }
        setAlpha(startAlpha);
        invalidate();
    }

    /**
     * Sets only the drawn width and height, leaving radius and alpha as they are, with no
     * invalidate; a running enter or exit overwrites these on its next frame.
     */
    public void updateShape(int width, int height) {
        this.mCurrentShape.setWidth(width);
        this.mCurrentShape.setHeight(height);
    }
}
