/*
 * A LinearLayout that plays press feedback when touched and can draw a rounded stroke around
 * itself. Each touch passes through dispatchTouchEvent into doAnim. A down event builds and starts
 * an AnimatorSet for the scale, alpha, background-tint shadow and stroke-width effects picked by
 * the mAnimType bits, and a release builds the reverse set. The down listeners write the live
 * values into fields, and the up animator starts from those fields, so a release continues from
 * wherever the press had reached. Style attributes read once in the constructor set durations,
 * interpolators, end values and stroke and corner settings, and onDraw paints the stroke with the
 * animated width and the current corner radius.
 */
package com.torviria.widget.vlinearmenu;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;

import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VThemeIconUtils;

public class AnimLinearLayout extends LinearLayout {


   /**
    * Bit flags that are combined with |. For example ANIM_SCALE | ANIM_ALPHA = 1 | 4 = 5 plays
    * only scale and alpha, and ANIM_ALL is 15.
    */
   public static final int ANIM_NONE = 0;
   public static final int ANIM_SCALE = 1;
   public static final int ANIM_SHADOW = 1 << 1;
   public static final int ANIM_ALPHA = 1 << 2;
   public static final int ANIM_STROKE = 1 << 3;
   public static final int ANIM_ALL = ANIM_SCALE | ANIM_SHADOW | ANIM_ALPHA | ANIM_STROKE;

    private Context mContext;
    private int mDurationDown;
    private int mDurationUp;
    private Interpolator mInterpolatorDown;
    private Interpolator mInterpolatorUp;
    private float mScaleEndX = 0.95F;
    private float mScaleEndY = 0.95F;
    private float mAlphaEnd = 0.2F;
    /**
     * Tint colour reached at the end of a full press, blended with MULTIPLY by updateShadowTint.
     */
    private int mShadowEnd;
    private boolean mAnimEnable;
    /**
     * mSaleX, mSaleY and mCurrentAlpha are written only by the down animator's listeners and are
     * read by createUpAnimator as its start values.
     */
    private float mSaleX;
    private float mSaleY;
    private float mCurrentAlpha;
    /**
     * Latest tint written by either shadow animator, which becomes the start colour of the next
     * release.
     */
    private int mShadowColor;
    /**
     * Milliseconds the down animation had played when the finger lifted. A value of 0 makes the
     * release use mDurationUp.
     */
    private long mCurrentProcess;
    private AnimatorSet mAnimatorDown;
    private AnimatorSet mAnimatorUp;
    private boolean mStrokeEnable = false;

    /**
     * The stroke width animates only when this flag, mStrokeEnable and the ANIM_STROKE bit are all
     * set.
     */
    private boolean mStrokeAnimEnalbe = false;
    private Paint mPaint;
    private int mStrokeColor = 0xff579cf8;
    private int mStrokeWidth = 9;
    private int mStrokeEndWidth = 3;
    /**
     * Width actually painted by drawStroke. It starts at mStrokeWidth and is moved by the stroke
     * animators.
     */
    private float mCurrentStrokeWidth;

    private int mCornerRadius = 0;
    private boolean mFilletEnable = true;
    private int mCornerFillet = 0;

    private int mAnimType = ANIM_NONE;

    /**
     * White under a MULTIPLY tint leaves the background colours unchanged, so this is the resting
     * tint.
     */
    private static final int SHADOW_START = Color.parseColor("#ffffff");
    private static final float SACLE_START = 1.0F;
    private static final float ALPHA_START = 1.0F;


    public AnimLinearLayout(Context context) {
        this(context, (AttributeSet)null);
    }

    public AnimLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.VAnimLayout);
    }

    public AnimLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        // The TypedArray must be recycled once every attribute below has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnimLinearLayout, defStyleAttr, defStyleRes);
        mDurationDown = a.getInteger(R.styleable.AnimLinearLayout_durationDown, 250);
        mDurationUp = a.getInteger(R.styleable.AnimLinearLayout_durationUp, 250);
        // The casts require both interpolator resources to be path interpolators; any other kind
        // throws ClassCastException.
        mInterpolatorDown = (PathInterpolator) AnimationUtils.loadInterpolator(mContext,
                a.getResourceId(R.styleable.AnimLinearLayout_interpolatorDown, R.anim.torviria_vlinearmenu_anim_layout_touch_down_interpolator_rom13_5));
        mInterpolatorUp = (PathInterpolator) AnimationUtils.loadInterpolator(mContext,
                a.getResourceId(R.styleable.AnimLinearLayout_interpolatorUp, R.anim.torviria_vlinearmenu_anim_layout_touch_up_interpolator_rom13_5));
        mScaleEndX = a.getFloat(R.styleable.AnimLinearLayout_scaleX, 0.95F);
        mScaleEndY = a.getFloat(R.styleable.AnimLinearLayout_scaleY, 0.95F);
        mAnimEnable = a.getBoolean(R.styleable.AnimLinearLayout_enableAnim, false);
        mAlphaEnd = a.getFloat(R.styleable.AnimLinearLayout_alpahEnd, mAlphaEnd);
        mShadowEnd = a.getColor(R.styleable.AnimLinearLayout_shadowColorEnd, Color.parseColor("#b2b2b2"));
        // The default is ANIM_NONE, so with no attribute and no setAnimType call nothing animates
        // even when enableAnim is true.
        mAnimType = a.getInt(R.styleable.AnimLinearLayout_animLayoutType, mAnimType);
        mStrokeWidth = a.getDimensionPixelSize(R.styleable.AnimLinearLayout_strokeWidth, mStrokeWidth);
        mStrokeEndWidth = a.getDimensionPixelSize(R.styleable.AnimLinearLayout_strokeEndWidth, mStrokeEndWidth);
        mStrokeEnable = a.getBoolean(R.styleable.AnimLinearLayout_strokeEnable, mStrokeEnable);
        mStrokeAnimEnalbe = a.getBoolean(R.styleable.AnimLinearLayout_strokeAnimEnable, mStrokeAnimEnalbe);
        // Set after the width is read, so the first draw uses the full configured width.
        mCurrentStrokeWidth = mStrokeWidth;
        mFilletEnable = a.getBoolean(R.styleable.AnimLinearLayout_filletEnable, true);
        // With fillet enabled, the radius comes from the resource that VThemeIconUtils returns
        // from the four level dimensions, and the cornerRadius and cornerFillet attributes are not
        // read.
        if (mFilletEnable) {

                mCornerRadius = VResUtils.getDimensionPixelSize(mContext,
                 VThemeIconUtils.getSystemFilletRadiusResIdByLevel(R.dimen.torviria_vlinearmenu_corner_radius_leve0_rom13_5,
                R.dimen.torviria_vlinearmenu_corner_radius_leve1_rom13_5,
                R.dimen.torviria_vlinearmenu_corner_radius_leve2_rom13_5,
                R.dimen.torviria_vlinearmenu_corner_radius_leve3_rom13_5));


        } else {
            mCornerRadius = a.getDimensionPixelSize(R.styleable.AnimLinearLayout_cornerRadius, mCornerRadius);
            mCornerFillet = a.getDimensionPixelSize(R.styleable.AnimLinearLayout_cornerFillet, mCornerFillet);
        }
        mStrokeColor = a.getColor(R.styleable.AnimLinearLayout_strokeColor, mStrokeColor);
        a.recycle();
        // A ViewGroup skips its own drawing by default; without this, onDraw never draws the
        // stroke of a layout that has no background.
        setWillNotDraw(false);
    }

    private void doAnim(MotionEvent event){
        // The mask check counts a type with no bits inside ANIM_ALL (for example 16) as no
        // animation.
        if(!isEnabled() || !mAnimEnable || (mAnimType & ANIM_ALL) == ANIM_NONE){
            return;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                doDownAnim();
                break;
            // Cancel and outside are handled like a lift, so the view goes back to rest when a
            // gesture is taken away.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                doUpAnim();
                break;
            default:
                break;
        }

    }

    private void doDownAnim() {
        // Stopping any running release first lets a quick second press restart from the fixed
        // start values (scale 1.0, white, mStrokeWidth).
        resetAnim();
        mAnimatorDown = createDownAnimator();
        if(null != mAnimatorDown) {
            mAnimatorDown.start();
        }

    }

    private void doUpAnim() {
        // AnimatorSet.getCurrentPlayTime exists only from API 26, so older devices fall back to 0
        // and a full mDurationUp. The time is read before resetAnim cancels the down set.
        if (mAnimatorDown != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mCurrentProcess = mAnimatorDown.getCurrentPlayTime();
        } else {
            mCurrentProcess = 0;
        }
        resetAnim();
        mAnimatorUp = createUpAnimator();
        if(null != mAnimatorUp) {
            mAnimatorUp.start();
        }
    }

    private void resetAnim() {
        if (null != mAnimatorDown && mAnimatorDown.isRunning()) {
            mAnimatorDown.cancel();
        }
        if (null != mAnimatorUp && mAnimatorUp.isRunning()) {
            mAnimatorUp.cancel();
        }
    }

    /**
     * All five animators and their listeners are always built, but only those picked by the
     * mAnimType bits join the set. Being protected, subclasses can supply their own set.
     */
    protected AnimatorSet createDownAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator valueAnimatorColor = ValueAnimator.ofArgb(SHADOW_START, mShadowEnd);
        ValueAnimator valueAnimatorStroke = ValueAnimator.ofFloat(mStrokeWidth, mStrokeEndWidth);

        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(this, "scaleX", new float[]{SACLE_START, this.mScaleEndX});
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(this, "scaleY", new float[]{SACLE_START, this.mScaleEndY});
        ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofFloat(this, "alpha", new float[]{ALPHA_START, this.mAlphaEnd});
        // Each playTogether call adds nodes that start with the set, so separate calls still run
        // in parallel.
        if ((mAnimType & ANIM_SCALE) != ANIM_NONE){
            animatorSet.playTogether(objectAnimatorX);
            animatorSet.playTogether(objectAnimatorY);
        }
        if ((mAnimType & ANIM_ALPHA) != ANIM_NONE){
            animatorSet.playTogether(objectAnimatorAlpha);
        }
        if ((mAnimType & ANIM_SHADOW) != ANIM_NONE){
            animatorSet.playTogether(valueAnimatorColor);
        }
        if ((mAnimType & ANIM_STROKE) != ANIM_NONE && mStrokeEnable && mStrokeAnimEnalbe){
            animatorSet.playTogether(valueAnimatorStroke);
        }

        // The set's duration and interpolator replace those of every child animator added to it.
        animatorSet.setDuration(this.mDurationDown);
        animatorSet.setInterpolator(this.mInterpolatorDown);
        valueAnimatorColor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mShadowColor = (int) animation.getAnimatedValue();
                updateShadowTint(mShadowColor);
            }
        });
        valueAnimatorStroke.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mCurrentStrokeWidth = (float) valueAnimator.getAnimatedValue();
                // Stroke width is only used in onDraw, so a redraw is requested. The scale and
                // alpha properties redraw the view on their own.
                invalidate();
            }
        });
        objectAnimatorX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSaleX = (float) animation.getAnimatedValue();
            }
        });
        objectAnimatorY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSaleY = (float) animation.getAnimatedValue();
            }
        });
        objectAnimatorAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrentAlpha = (float) animation.getAnimatedValue();
            }
        });
        return animatorSet;
    }

    /**
     * Starts each effect from the value the down listeners last stored, so a press cut short
     * reverses from its partial state.
     */
    protected AnimatorSet createUpAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator colorHolder = ValueAnimator.ofArgb(mShadowColor, SHADOW_START);
        ValueAnimator valueAnimatorStroke = ValueAnimator.ofFloat(mCurrentStrokeWidth, mStrokeWidth);
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(this, "scaleX", new float[]{mSaleX, SACLE_START});
        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(this, "scaleY", new float[]{mSaleY, SACLE_START});
        ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofFloat(this, "alpha", new float[]{mCurrentAlpha, ALPHA_START});
        if ((mAnimType & ANIM_SCALE) != ANIM_NONE){
            animatorSet.playTogether(objectAnimatorX);
            animatorSet.playTogether(objectAnimatorY);
        }
        if ((mAnimType & ANIM_ALPHA) != ANIM_NONE){
            animatorSet.playTogether(objectAnimatorAlpha);
        }
        if ((mAnimType & ANIM_SHADOW) != ANIM_NONE){
            animatorSet.playTogether(colorHolder);
        }
        if ((mAnimType & ANIM_STROKE) != ANIM_NONE && mStrokeEnable && mStrokeAnimEnalbe){
            animatorSet.playTogether(valueAnimatorStroke);
        }
        // Example: a release after 120 ms of a 250 ms press runs the return in 120 ms. If no play
        // time was captured, it uses mDurationUp (250 ms by default).
        animatorSet.setDuration(mCurrentProcess <= 0L ? mDurationUp : mCurrentProcess);
        animatorSet.setInterpolator(mInterpolatorUp);
        colorHolder.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mShadowColor = (int) animation.getAnimatedValue();
                updateShadowTint(mShadowColor);
            }
        });
        valueAnimatorStroke.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mCurrentStrokeWidth = (float) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        return animatorSet;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The animation is triggered before dispatch, whether or not a child consumes the event,
        // and the event is passed on unchanged.
        doAnim(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The radius is recomputed only when fillet is on, and the view redraws only if the pixel
        // size changed.
        if (mFilletEnable) {
            int defaultCornerRadius =VThemeIconUtils.getSystemFilletRadiusResIdByLevel(R.dimen.torviria_vlinearmenu_corner_radius_leve0_rom13_5,
                R.dimen.torviria_vlinearmenu_corner_radius_leve1_rom13_5, R.dimen.torviria_vlinearmenu_corner_radius_leve2_rom13_5,
                R.dimen.torviria_vlinearmenu_corner_radius_leve3_rom13_5);
            int curRadius = VResUtils.getDimensionPixelSize(mContext, defaultCornerRadius);
            if (mCornerRadius != curRadius) {
                mCornerRadius = curRadius;
                invalidate();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Children are drawn after onDraw, so they cover the stroke where they overlap.
        drawStroke(canvas);
    }

    private void drawStroke(Canvas canvas) {
        if (mStrokeEnable) {
            if (mPaint == null) {
                mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            // When disabled, the stroke keeps its RGB but its alpha is scaled by 0.3.
            mPaint.setColor(isEnabled() ? mStrokeColor : getDisableColor(mStrokeColor, (float) 0.3));
            mPaint.setStrokeWidth(mCurrentStrokeWidth);
            // The rectangle is inset by half of mStrokeWidth (integer division, 9 / 2 = 4) because
            // a stroke is centred on its path. The inset uses the base width, so an animated width
            // keeps the same path.
            canvas.drawRoundRect(mStrokeWidth / 2, mStrokeWidth / 2, getWidth() - mStrokeWidth / 2, getHeight() - mStrokeWidth / 2, mCornerRadius, mCornerRadius, mPaint);
        }
    }

    /**
     * Example: 0xff579cf8 has alpha 255, and 255 × 0.3 = 76.5 truncates to 76 (0x4c), giving
     * 0x4c579cf8.
     */
    private int getDisableColor(int normalColor, float factor) {
        return ((int) (Color.alpha(normalColor) * factor) << 24) | (0xffffff & normalColor);
    }

    /**
     * These setters only store values; stroke changes show on the next redraw and animation
     * changes on the next touch.
     */
    public void setAnimEnable(boolean animEnable) {
        this.mAnimEnable = animEnable;
    }

    public void setAnimType(int type) {
        this.mAnimType = type;
    }

    public void setStrokeAnimEnable(boolean enable) {
        this.mStrokeAnimEnalbe = enable;
    }

    public void setStrokeColor(int strokeColor) {
        this.mStrokeColor = strokeColor;
    }

    public void setStrokeEnable(boolean strokeEnable) {
        this.mStrokeEnable = strokeEnable;
    }

    /**
     * MULTIPLY darkens the background by the tint. For example, channel 0xb2 (178) scales each
     * background channel to about 70%.
     */
    public void updateShadowTint(int color) {
        setBackgroundTintList(ColorStateList.valueOf(color));
        setBackgroundTintMode(PorterDuff.Mode.MULTIPLY);
    }

}
