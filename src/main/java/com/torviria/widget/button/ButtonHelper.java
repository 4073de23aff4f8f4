/*
 * Holds the drawing, colour, animation and layout state for a button view, so the host can forward
 * its work here. initButtonView must run first: it stores the host and either builds an icon and a
 * title inside a LinearLayout or uses a Button host as its own title. initButtonAttr then reads
 * the styled attributes, and the host calls onDrawHelper from its draw pass to paint a filled or
 * stroked rounded rectangle and push the current text colour. Press feedback comes from
 * animateDown and animateUp, which hand their in-flight values to each other. State buttons
 * instead fade between stored selected and unselected colours, which updateColorAndFillet and
 * refreshNightModeColor can recompute from system theme colours.
 */
package com.torviria.widget.button;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.widget.drawable.VLogUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ButtonHelper {

    /**
     * Both interpolators use the same cubic curve; the down one also drives the state-button
     * colour fades in commonStateButtonAnim and stateButtonClickAnim.
     */
    static final Interpolator mDownInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);
    static final Interpolator mUpInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1f);
    /**
     * Draw types are compared with ==, not as bits, so DRAW_FILL (3) is a mode of its own and not
     * DRAW_NONE plus DRAW_STROKE.
     */
    public static final int DRAW_NONE = 1;
    public static final int DRAW_STROKE = DRAW_NONE << 1;
    public static final int DRAW_FILL = 3;
    /**
     * ANIM_SCALE (1) and ANIM_ALPHA (2) are tested as bits in the press update listeners.
     * ANIM_STATE (5) marks a state button: animateDown and animateUp return at once for it, and
     * the colour-switch animations are used instead.
     */
    public static final int ANIM_SCALE = DRAW_NONE;
    public static final int ANIM_ALPHA = DRAW_STROKE;
    public static final int ANIM_SHADOW = 4;
    public static final int ANIM_STATE = 5;
    private static final String TAG = "ButtonHelper";
    /**
     * Compared with VThemeIconUtils.getSystemFilletLevel() in updateColorAndFillet; only the small
     * level remaps the radius, and any other level restores mDefaultFillet.
     */
    private static final int CORNER_RADIUS_SMALL_LEVEL = 0;
    private static final int CORNER_RADIUS_DEFAULT_LEVEL = 1;
    private static final int CORNER_RADIUS_MEDIUM_LEVEL = 2;
    private static final int CORNER_RADIUS_LARGE_LEVEL = 3;
    public static final int STYLE_ID_VBUTTON = R.style.VButton;
    public static final int STYLE_ID_VBUTTON_S = R.style.VButton_S;
    public static final int STYLE_ID_VBUTTON_L = R.style.VButton_L;
    public static final int STYLE_ID_VBUTTON_M = R.style.VButton_M;
    public static final int STYLE_ID_VBUTTON_XL = R.style.VButton_XL;
    public static final int STYLE_ID_AnimLayout_Small = R.style.AnimLayout_Small;
    public static final int STYLE_ID_AnimLayout_Scale_Small = R.style.AnimLayout_Scale_Small;
    public static final int STYLE_ID_AnimLayout_Alpha = R.style.AnimLayout_Alpha;
    public static final int STYLE_ID_AnimLayout_Shadow = R.style.AnimLayout_Shadow;
    public static final int STYLE_ID_AnimLayout_Scale_Shadow = R.style.AnimLayout_Scale_Shadow;
    public static final int STYLE_ID_AnimLayout_Scale_Stroke = R.style.AnimLayout_Scale_Stroke;
    public static final int STYLE_ID_AnimLayout_Alpha_Stroke = R.style.AnimLayout_Alpha_Stroke;
    /**
     * Paint, path and rectangle are allocated once and reused on every draw; the path and
     * rectangle are used only below API 21, where drawRoundRect with float bounds is not
     * available.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Path mPath = new Path();
    private final RectF mRectF = new RectF();
    /**
     * Alpha that the press animation moves the view to, and the alpha given to a visible icon
     * while the button is disabled.
     */
    private final float mAlpha = 0.3f;
    /**
     * End value of the animated "shadow" channel; the press animators compute it but leave its use
     * to the animation listener.
     */
    private final int mShadowColor = 0xb2b2b2;
    private Context mContext;
    /**
     * The mode used until the drawType attribute or setDrawType replaces it.
     */
    private int mDrawType = DRAW_STROKE;
    private float mScaleX, mScaleY;
    private ValueAnimator mDownAnimator, mUpAnimator;
    private boolean mEnableAnim;
    private int mTextColor;
    private ColorStateList mTextColorStateList;
    /**
     * mStrokeWidth is the resting width and mStrokeScaleWidth the pressed width.
     * mCurrentStrokeWidth is what the press animators write and what onDrawHelper paints the
     * stroke with.
     */
    private float mStrokeWidth, mCurrentStrokeWidth, mStrokeScaleWidth;
    /**
     * mDefaultFillet keeps the configured radius so updateColorAndFillet can map it to a system
     * corner level and later restore it, while mFillet is the radius that is drawn.
     */
    private int mFillet, mDefaultFillet;
    private int mFillColor, mStrokeColor;
    private ValueAnimator mStateFillAnimator, mStateTextAnimator;
    private int mIconResourceId;
    private boolean mFollowColor;
    private boolean mFollowFillet;
    private boolean isApplyTheme;
    private VButtonAnimationListener mVButtonAnimationListener;
    /**
     * Working state-button colours. They may be replaced by theme-derived values, while the
     * matching Def fields below keep the configured values that every recomputation starts from.
     */
    private int mStateButtonSelectedColor, mStateButtonUnSelectedColor;
    private int mStateButtonUnSelectedTextColor, mStateButtonSelectedTextColor;
    private int mStateButtonUnSelectedColorDef, mStateButtonSelectedColorDef;
    private int mStateButtonUnSelectedTextColorDef, mStateButtonSelectedTextColorDef;
    private boolean mIsDefaultSelected;
    /**
     * Alpha factor applied to fill, stroke and text colours while disabled; it starts at the same
     * 0.3 as mAlpha.
     */
    private float mEnableAlpha = mAlpha;
    private boolean mIsNeedAlpha;
    private int mMaxLine;
    /**
     * Resource ids behind the default colours, or 0 when the attribute was absent or given as a
     * literal; only non-zero ids are re-resolved in refreshNightModeColor.
     */
    private int mDefaultStrokeColorResourceId, mDefaultFillColorResourceId, mDefaultTextColorResourceId;
    private int mDefaultTextColor, mDefaultStrokeColor, mDefaultFillColor;
    private ColorStateList mDefaultTextColorStateList;
    /**
     * Host view, plus the title and icon children that initButtonView creates or, for a Button
     * host, the host itself as title.
     */
    private View mView;
    private TextView mVButtonTitleView;
    private ImageView mVButtonIconView;
    private int mAnimType;
    private boolean mstateButtonDefaultAnim;
    private int mButtonIconMargin;
    private Button mBaseButton;

    public ButtonHelper() {
    }

    /**
     * Animates any int colour property on the target through ArgbEvaluator over 250 ms, so the
     * channels blend and the raw integer is not interpolated. ObjectAnimator finds the setter by
     * the property name.
     */
    public static void commonStateButtonAnim(Object target, String property, int startColor, int endColor) {
        ValueAnimator valueAnimator = ObjectAnimator.ofInt(target, property, startColor, endColor);
        valueAnimator.setDuration(250);
        valueAnimator.setInterpolator(mDownInterpolator);
        valueAnimator.setEvaluator(new ArgbEvaluator());
        valueAnimator.start();
    }

    /**
     * Returns the state-button fill for ROM 13 and below, and also sets mStrokeColor to the
     * primary colour. A transparent or gray-resource configured fill keeps the passed current
     * value. The blue resource, an opaque colour or disabled alpha-following take the primary
     * colour; any other partly transparent colour takes the primary at 10% opacity.
     */
    private int fillColorSys3_0(int colorPrimaryRom13, int buttonSelectedFillColor, int mStateButtonSelectedColor) {
        mStrokeColor = colorPrimaryRom13;
        if (Color.alpha(buttonSelectedFillColor) != 0 && buttonSelectedFillColor != mContext.getResources().getColor(R.color.torviria_button_fill_gray_color_rom13_0)) {
            if (buttonSelectedFillColor == mContext.getResources().getColor(R.color.torviria_button_vivo_blue_rom13_0) || Color.alpha(buttonSelectedFillColor) == 255 || !mIsNeedAlpha) {
                mStateButtonSelectedColor = colorPrimaryRom13;
            } else {
                mStateButtonSelectedColor = changeOpacity(colorPrimaryRom13, 10);
            }
        }
        return mStateButtonSelectedColor;
    }

    /**
     * ROM 14 day variant. It starts from the configured colour, so a transparent one is returned
     * unchanged. The gray resource maps to systemColor[12], and the blue resource, an opaque
     * colour or disabled alpha-following map to systemColor[2]; anything else maps to
     * systemColor[2] at 10% opacity. The third parameter is overwritten before it is read.
     */
    private int fillColorSys4_0(int[] systemColor, int buttonSelectedFillColor, int mStateButtonSelectedColor) {
        mStateButtonSelectedColor = buttonSelectedFillColor;

        if (Color.alpha(buttonSelectedFillColor) != 0) {
            if (buttonSelectedFillColor == mContext.getResources().getColor(R.color.torviria_button_fill_gray_color_rom13_0)) {
                mStateButtonSelectedColor = systemColor[12];
            } else if (buttonSelectedFillColor == mContext.getResources().getColor(R.color.torviria_button_vivo_blue_rom13_0) || Color.alpha(buttonSelectedFillColor) == 255 || !mIsNeedAlpha) {
                mStateButtonSelectedColor = systemColor[2];
            } else {
                mStateButtonSelectedColor = changeOpacity(systemColor[2], 10);
            }
        }
        return mStateButtonSelectedColor;
    }

    /**
     * ROM 14 night variant. The gray resource becomes systemColor[12] at 12% opacity. The blue
     * resource in either day or night form, a fixed literal colour converted to night mode, an
     * opaque colour or disabled alpha-following become systemColor[1]. Other translucent colours
     * become 20% of systemColor[1] when isBlackSystemColor holds, else 10% of systemColor[2].
     */
    private int fillColorSysNight4_0(int[] systemColor, int buttonSelectedFillColor, int mStateButtonSelectedColor) {
        mStateButtonSelectedColor = buttonSelectedFillColor;

        if (Color.alpha(buttonSelectedFillColor) != 0) {
            if (buttonSelectedFillColor == mContext.getResources().getColor(R.color.torviria_button_fill_gray_color_rom13_0)) {
                mStateButtonSelectedColor = changeOpacity(systemColor[12], 12);
            } else if (buttonSelectedFillColor == mContext.getResources().getColor(R.color.torviria_button_vivo_blue_rom13_0) || buttonSelectedFillColor == VThemeIconUtils.changeToNightModeColor(mContext.getResources().getColor(R.color.torviria_button_vivo_blue_rom13_0)) || buttonSelectedFillColor == VThemeIconUtils.changeToNightModeColor(Color.parseColor("#579CF8")) || Color.alpha(buttonSelectedFillColor) == 255 || !mIsNeedAlpha) {
                mStateButtonSelectedColor = systemColor[1];
            } else {
                if (VThemeIconUtils.isBlackSystemColor(systemColor)) {
                    mStateButtonSelectedColor = changeOpacity(systemColor[1], 20);
                } else {
                    mStateButtonSelectedColor = changeOpacity(systemColor[2], 10);
                }
            }
        }
        return mStateButtonSelectedColor;
    }

    /**
     * Scales only the alpha channel and keeps RGB. Example: 0xFF3366CC with 0.3 gives alpha
     * (int)(255 * 0.3) = 76 = 0x4C, so 0x4C3366CC.
     */
    private int getDisableColor(int originalColor, float disableAlpha) {
        return ((int) (Color.alpha(originalColor) * disableAlpha) << 24) | (originalColor & 0x00FFFFFF);
    }

    /**
     * Shows the selected colours only when the button is a state button configured as selected by
     * default; otherwise it leaves the current fill and text colour alone.
     */
    private void initStateButton() {
        VLogUtils.d(TAG, "initStateButton mIsDefaultSelected=" + mIsDefaultSelected + ",text=" + getButtonTextView().getText());
        if (mIsDefaultSelected && mAnimType == ANIM_STATE) {
            mFillColor = mStateButtonSelectedColor;
            mTextColor = mStateButtonSelectedTextColor;
            adapterButtonColor(mVButtonTitleView, mTextColor);
        }
    }

    /**
     * Debounce for the state-button animations: true means less than MIN_CLICK_DELAY ms since the
     * last accepted click, and only accepted clicks move lastClickTime. The first call always
     * passes because lastClickTime starts at 0. Math.abs also lets a backwards clock jump larger
     * than the delay through.
     */
    private boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (Math.abs(time - lastClickTime) > MIN_CLICK_DELAY) {
            lastClickTime = time;
            return false;
        }
        return true;
    }

    private long MIN_CLICK_DELAY = 250;
    private long lastClickTime = 0;

    /**
     * Color.rgb forces alpha to 255, so the comparisons ignore transparency. A configured colour
     * whose RGB is white, #333333 or black keeps the passed current value; any other colour is
     * replaced by colorAccent, which is also applied to the title at once.
     */
    private int textColorSys3_0(int colorAccent, int buttonSelectedTextColor, int mStateButtonSelectedTextColor) {
        if (Color.rgb(Color.red(buttonSelectedTextColor), Color.green(buttonSelectedTextColor), Color.blue(buttonSelectedTextColor)) != Color.parseColor("#ffffff") && Color.rgb(Color.red(buttonSelectedTextColor), Color.green(buttonSelectedTextColor), Color.blue(buttonSelectedTextColor)) != Color.parseColor("#333333") && Color.rgb(Color.red(buttonSelectedTextColor), Color.green(buttonSelectedTextColor), Color.blue(buttonSelectedTextColor)) != Color.parseColor("#000000")) {
            adapterButtonColor(mVButtonTitleView, colorAccent);
            mStateButtonSelectedTextColor = colorAccent;
        }
        return mStateButtonSelectedTextColor;
    }

    /**
     * Same neutral-colour test as the ROM 13 version, but it maps to systemColor[2] and does not
     * touch the title view.
     */
    private int textColorSys4_0(int[] systemColor, int buttonSelectedTextColor, int mStateButtonSelectedTextColor) {
        if (Color.rgb(Color.red(buttonSelectedTextColor), Color.green(buttonSelectedTextColor), Color.blue(buttonSelectedTextColor)) != Color.parseColor("#ffffff") && Color.rgb(Color.red(buttonSelectedTextColor), Color.green(buttonSelectedTextColor), Color.blue(buttonSelectedTextColor)) != Color.parseColor("#333333") && Color.rgb(Color.red(buttonSelectedTextColor), Color.green(buttonSelectedTextColor), Color.blue(buttonSelectedTextColor)) != Color.parseColor("#000000")) {
            mStateButtonSelectedTextColor = systemColor[2];
        }
        return mStateButtonSelectedTextColor;
    }

    /**
     * At night black is not treated as neutral, so only white and #333333 keep their value; other
     * colours take systemColor[1]. A white configured text on a white current fill turns black
     * when isBlackSystemColor holds. Both changes are applied to the title immediately.
     */
    private int textColorSysNight4_0(int[] systemColor, int buttonSelectedTextColor, int mStateButtonSelectedTextColor) {
        if (Color.rgb(Color.red(buttonSelectedTextColor), Color.green(buttonSelectedTextColor), Color.blue(buttonSelectedTextColor)) != Color.parseColor("#ffffff") && Color.rgb(Color.red(buttonSelectedTextColor), Color.green(buttonSelectedTextColor), Color.blue(buttonSelectedTextColor)) != Color.parseColor("#333333")) {
            mStateButtonSelectedTextColor = systemColor[1];
            adapterButtonColor(mVButtonTitleView, mStateButtonSelectedTextColor);
        } else if (Color.rgb(Color.red(buttonSelectedTextColor), Color.green(buttonSelectedTextColor), Color.blue(buttonSelectedTextColor)) == Color.parseColor("#ffffff") && Color.rgb(Color.red(mFillColor), Color.green(mFillColor), Color.blue(mFillColor)) == Color.parseColor("#ffffff") && Color.rgb(Color.red(buttonSelectedTextColor), Color.green(buttonSelectedTextColor), Color.blue(buttonSelectedTextColor)) != Color.parseColor("#000000")) {
            if (VThemeIconUtils.isBlackSystemColor(systemColor)) {
                mStateButtonSelectedTextColor = Color.parseColor("#000000");
                adapterButtonColor(mVButtonTitleView, mStateButtonSelectedTextColor);
            }
        }
        return mStateButtonSelectedTextColor;
    }

    /**
     * Themes colours from the single system primary colour; when
     * VThemeIconUtils.getSystemPrimaryColor() returns -1, nothing is changed.
     */
    private void updateColorRom13(int systemColorMode) {
        int colorPrimaryRom13 = VThemeIconUtils.getSystemPrimaryColor();
        if (colorPrimaryRom13 != -1) {
            mStrokeColor = colorPrimaryRom13;

            // Same fill rule as fillColorSys3_0, applied to the normal fill from
            // mDefaultFillColor: transparent and gray-resource fills stay as they are.
            if (Color.alpha(mDefaultFillColor) != 0 && mDefaultFillColor != mContext.getResources().getColor(R.color.torviria_button_fill_gray_color_rom13_0)) {
                if (mDefaultFillColor == mContext.getResources().getColor(R.color.torviria_button_vivo_blue_rom13_0) || Color.alpha(mDefaultFillColor) == 255 || !mIsNeedAlpha) {
                    mFillColor = colorPrimaryRom13;
                } else {
                    mFillColor = changeOpacity(colorPrimaryRom13, 10);
                }
            }

            // Text follows the primary colour only if the default text RGB is not white, #333333
            // or black and the button is not a state button.
            if (!(Color.rgb(Color.red(mDefaultTextColor), Color.green(mDefaultTextColor), Color.blue(mDefaultTextColor)) == Color.parseColor("#ffffff")
                    || Color.rgb(Color.red(mDefaultTextColor), Color.green(mDefaultTextColor), Color.blue(mDefaultTextColor)) == Color.parseColor("#333333")
                    || Color.rgb(Color.red(mDefaultTextColor), Color.green(mDefaultTextColor), Color.blue(mDefaultTextColor)) == Color.parseColor("#000000")
                    || mAnimType == ANIM_STATE)) {
                adapterButtonColor(mVButtonTitleView, colorPrimaryRom13);
                mTextColor = colorPrimaryRom13;
            }
            // State buttons recompute all four state colours from their configured values, then
            // pick a pair by comparing the current fill with the new selected colour.
            if (mAnimType == ANIM_STATE) {
                mStateButtonSelectedColor = fillColorSys3_0(colorPrimaryRom13, mStateButtonSelectedColorDef, mStateButtonSelectedColor);
                mStateButtonUnSelectedColor = fillColorSys3_0(colorPrimaryRom13, mStateButtonUnSelectedColorDef, mStateButtonUnSelectedColor);
                mStateButtonSelectedTextColor = textColorSys3_0(colorPrimaryRom13, mStateButtonSelectedTextColorDef, mStateButtonSelectedTextColor);
                mStateButtonUnSelectedTextColor = textColorSys3_0(colorPrimaryRom13, mStateButtonUnSelectedTextColorDef, mStateButtonUnSelectedTextColor);
                if (getStateDefaultSelected()) {
                    mFillColor = mStateButtonSelectedColor;
                    mTextColor = mStateButtonSelectedTextColor;
                } else {
                    mFillColor = mStateButtonUnSelectedColor;
                    mTextColor = mStateButtonUnSelectedTextColor;
                }
                initStateButton();
            }
        }
    }

    /**
     * Only a LinearLayout host has an icon child. The icon gets an end margin only when text is
     * visible beside it, and 0 when it is alone; with the icon hidden, the margin is left as it
     * was.
     */
    private void updatePosition() {
        if (mView instanceof LinearLayout) {
            boolean iconVisible = mVButtonIconView.getVisibility() == View.VISIBLE;
            boolean titleVisible = mVButtonTitleView.getVisibility() == View.VISIBLE;
            LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams) mVButtonIconView.getLayoutParams();
            LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams) mVButtonTitleView.getLayoutParams();
            if (iconVisible && titleVisible) {
                iconLayoutParams.setMarginEnd(mButtonIconMargin);
            } else if (iconVisible) {
                iconLayoutParams.setMarginEnd(0);
            }
            mVButtonIconView.setLayoutParams(iconLayoutParams);
        }
    }

    /**
     * VBaseButton titles go through its two-argument setTextColor, and any other TextView uses the
     * standard setter.
     */
    public void adapterButtonColor(TextView adapterButtonText, int textColor) {
        if (adapterButtonText instanceof VBaseButton) {
            ((VBaseButton) adapterButtonText).setTextColor(textColor, false);
        } else {
            adapterButtonText.setTextColor(textColor);
        }
    }

    public void adapterButtonColor(TextView adapterButtonText, ColorStateList textColor) {
        if (adapterButtonText instanceof VBaseButton) {
            ((VBaseButton) adapterButtonText).setTextColor(textColor, false);
        } else {
            adapterButtonText.setTextColor(textColor);
        }
    }

    /**
     * Starts the press-in animation and does nothing for state buttons. The animator and its
     * listener are built once on first use and reused, with new start and end values on each
     * press.
     */
    public void animateDown() {
        if (mAnimType == ANIM_STATE) return;
        if (mDownAnimator == null) {
            mDownAnimator = new ValueAnimator();
            mDownAnimator.setDuration(200);
            mDownAnimator.setInterpolator(mDownInterpolator);
            mDownAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Scale is applied only when the ANIM_SCALE bit is set in mAnimType, but the
                    // animated stroke width is stored only in that branch too, so the stroke width
                    // changes only when scaling is enabled.
                    if ((mAnimType & ANIM_SCALE) != 0) {
                        // The pivot is reset to the centre on every frame so the scale stays
                        // centred even if the size changed since the last press.
                        mView.setPivotX(mView.getWidth() >> 1);
                        mView.setPivotY(mView.getHeight() >> 1);
                        mView.setScaleX((float) animation.getAnimatedValue("scaleX"));
                        mView.setScaleY((float) animation.getAnimatedValue("scaleY"));
                        mCurrentStrokeWidth = (float) animation.getAnimatedValue("strokeWidth");
                    }
                    if ((mAnimType & ANIM_ALPHA) != 0) {
                        mView.setAlpha((float) animation.getAnimatedValue("alpha"));
                    }
                    if (mVButtonAnimationListener != null) {
                        mVButtonAnimationListener.setAnimationDownListener(animation);
                    }
                    mView.invalidate();
                }
            });
        }
        // Start values for a button at rest. 0xffffff is the resting "shadow" value, and its alpha
        // byte is 0.
        float scaleX = 1, scaleY = 1, strokeWidth = mStrokeWidth, alpha = 1;
        int shadow = 0xffffff;
        // If the release animation is still running, the press starts from its current values and
        // cancels it, so reversing quickly does not jump.
        if (mUpAnimator != null && mUpAnimator.isRunning()) {
            scaleX = (float) mUpAnimator.getAnimatedValue("scaleX");
            scaleY = (float) mUpAnimator.getAnimatedValue("scaleY");
            strokeWidth = (float) mUpAnimator.getAnimatedValue("strokeWidth");
            alpha = (float) mUpAnimator.getAnimatedValue("alpha");
            shadow = (int) mUpAnimator.getAnimatedValue("shadow");

            mUpAnimator.cancel();
        }
        // Press targets: the configured scale (0.9 by default), the pressed stroke width, alpha
        // mAlpha and the shadow colour, which is blended by ArgbEvaluator.
        PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("scaleX", scaleX, mScaleX);
        PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("scaleY", scaleY, mScaleY);
        PropertyValuesHolder pvh3 = PropertyValuesHolder.ofFloat("strokeWidth", strokeWidth, mStrokeScaleWidth);
        PropertyValuesHolder pvh4 = PropertyValuesHolder.ofFloat("alpha", alpha, mAlpha);
        PropertyValuesHolder pvh5 = PropertyValuesHolder.ofInt("shadow", shadow, mShadowColor);
        pvh5.setEvaluator(new ArgbEvaluator());
        mDownAnimator.setValues(pvh1, pvh2, pvh3, pvh4, pvh5);
        mDownAnimator.start();
    }

    /**
     * Mirror of animateDown: it returns to scale 1, the resting stroke width, alpha 1 and a
     * 0xffffff shadow over 250 ms, and takes over the values of a running press animation.
     */
    public void animateUp() {
        if (mAnimType == ANIM_STATE) return;
        if (mUpAnimator == null) {
            mUpAnimator = new ValueAnimator();
            mUpAnimator.setDuration(250);
            mUpAnimator.setInterpolator(mUpInterpolator);
            mUpAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if ((mAnimType & ANIM_SCALE) != 0) {
                        mView.setPivotX(mView.getWidth() >> 1);
                        mView.setPivotY(mView.getHeight() >> 1);
                        mView.setScaleX((float) animation.getAnimatedValue("scaleX"));
                        mView.setScaleY((float) animation.getAnimatedValue("scaleY"));
                        mCurrentStrokeWidth = (float) animation.getAnimatedValue("strokeWidth");
                    }
                    if ((mAnimType & ANIM_ALPHA) != 0) {
                        mView.setAlpha((float) animation.getAnimatedValue("alpha"));
                    }
                    if (mVButtonAnimationListener != null) {
                        mVButtonAnimationListener.setAnimationUpListener(animation);
                    }
                    mView.invalidate();
                }
            });
        }
        // With no press animation running, the release starts from the fully pressed values, so
        // calling animateUp alone still animates from the pressed look.
        float scaleX = mScaleX, scaleY = mScaleY, strokeWidth = mStrokeScaleWidth, alpha = mAlpha;
        int shadow = mShadowColor;
        if (mDownAnimator != null && mDownAnimator.isRunning()) {
            scaleX = (float) mDownAnimator.getAnimatedValue("scaleX");
            scaleY = (float) mDownAnimator.getAnimatedValue("scaleY");
            strokeWidth = (float) mDownAnimator.getAnimatedValue("strokeWidth");
            alpha = (float) mDownAnimator.getAnimatedValue("alpha");
            shadow = (int) mDownAnimator.getAnimatedValue("shadow");

            mDownAnimator.cancel();
        }
        PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("scaleX", scaleX, 1);
        PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("scaleY", scaleY, 1);
        PropertyValuesHolder pvh3 = PropertyValuesHolder.ofFloat("strokeWidth", strokeWidth, mStrokeWidth);
        PropertyValuesHolder pvh4 = PropertyValuesHolder.ofFloat("alpha", alpha, 1);
        PropertyValuesHolder pvh5 = PropertyValuesHolder.ofInt("shadow", shadow, 0xffffff);
        pvh5.setEvaluator(new ArgbEvaluator());
        mUpAnimator.setValues(pvh1, pvh2, pvh3, pvh4, pvh5);
        mUpAnimator.start();
    }

    /**
     * Multiplies the existing alpha by percent/100, rounding twice. Example: percent 20 gives
     * round(51.0) = 51, so an opaque colour gets alpha 51; a colour with alpha 128 gets round(128
     * * 51 / 255) = round(25.6) = 26.
     */
    public int changeOpacity(int color, int percent) {
        int alphaValue = (int) Math.round(percent * 2.55);
        return Color.argb((int) Math.round(Color.alpha(color) * (alphaValue / 255.0)), Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Rounds dp times display density, so dp 30 at density 3 gives 90 px.
     */
    public int dp2Px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    public int getAnimType() {
        return mAnimType;
    }

    public ImageView getButtonIconView() {
        return mVButtonIconView;
    }

    /**
     * vbutton文字view
     */
    public TextView getButtonTextView() {
        return mVButtonTitleView;
    }

    public int getCurrentTextColor() {
        return mTextColor;
    }

    public int getDefaultTextColor() {
        return mDefaultTextColor;
    }

    public ColorStateList getDefaultTextColorList() {
        return mDefaultTextColorStateList;
    }

    public int getDrawType() {
        return mDrawType;
    }

    public boolean getEnableAnim() {
        return mEnableAnim;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public boolean getFollowColor() {
        return mFollowColor;
    }

    public int getStateButtonSelectedColor() {
        return mStateButtonSelectedColor;
    }

    /**
     * Selection is not stored as a flag: it is inferred by comparing the current fill with the
     * selected fill, so it reads true whenever the two colours are equal.
     */
    public boolean getStateDefaultSelected() {
        return mFillColor == mStateButtonSelectedColor;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;

    }

    /**
     * initButtonView must have run first. This method uses mView and mVButtonTitleView, in places
     * without a null check, and setIcon does nothing until an icon view exists.
     */
    public void initButtonAttr(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        mContext = context;
        isApplyTheme = VGlobalThemeUtils.isApplyGlobalTheme(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VButton, defStyleAttr, defStyleRes);

        mScaleX = a.getFloat(R.styleable.VButton_scaleX, 0.9f);
        mScaleY = a.getFloat(R.styleable.VButton_scaleY, 0.9f);
        // Resting stroke width defaults to 3 dp and the pressed width (strokeScaleWidth) to 2 dp.
        mStrokeWidth = a.getDimensionPixelSize(R.styleable.VButton_strokeWidth, dp2Px(context, 3));
        mCurrentStrokeWidth = mStrokeWidth;
        mStrokeScaleWidth = a.getDimensionPixelSize(R.styleable.VButton_strokeScaleWidth, dp2Px(context, 2));
        // The 30 dp default is kept so the code below can tell whether the fillet attribute left
        // the default in place.
        int defaultFillet = dp2Px(context, 30);
        mDefaultFillet = a.getDimensionPixelSize(R.styleable.VButton_fillet, defaultFillet);
        mFillet = mDefaultFillet;
        mMaxLine = a.getInt(R.styleable.VButton_android_maxLines, 2);
        if (null != mVButtonTitleView) {
            mVButtonTitleView.setMaxLines(mMaxLine);
        }
        // Below merged ROM 13, a default radius becomes 12 dp, a minimum height above 40 dp is
        // capped at 40 dp and vertical padding is removed; an explicit fillet attribute is left
        // unchanged.
        if (VRomVersionUtils.getMergedRomVersion(mContext) < 13.0f && mDefaultFillet == defaultFillet) {
            mFillet = dp2Px(mContext, 12f);
            mDefaultFillet = mFillet;
            if (mView.getMinimumHeight() > dp2Px(mContext, 40f)) {
                setMinHeight(dp2Px(mContext, 40f));
            }
            mView.setPadding(mView.getPaddingLeft(), 0, mView.getPaddingRight(), 0);
        }
        // getResourceId returns 0 for a literal colour, which is what refreshNightModeColor tests
        // to decide whether to re-resolve.
        mDefaultStrokeColorResourceId = a.getResourceId(R.styleable.VButton_strokeColor, 0);
        int themeMainColor = VThemeIconUtils.getThemeMainColor(context);
        // Stroke and fill both default to the theme's button main colour, which itself falls back
        // to the theme main colour.
        int torviria_button_main_color = VThemeIconUtils.getThemeColor(context, "torviria.button.main_color", themeMainColor);
        mDefaultStrokeColor = a.getColor(R.styleable.VButton_strokeColor, torviria_button_main_color);
        mStrokeColor = mDefaultStrokeColor;
        mDefaultFillColor = a.getColor(R.styleable.VButton_fillColor, torviria_button_main_color);
        mDefaultFillColorResourceId = a.getResourceId(R.styleable.VButton_fillColor, 0);
        mFillColor = mDefaultFillColor;
        mEnableAnim = a.getBoolean(R.styleable.VButton_enableAnim, true);
        setFontWeight(a.getInteger(R.styleable.VButton_fontWeight, 75));
        mButtonIconMargin = a.getDimensionPixelSize(R.styleable.VButton_vbuttonIconMargin, dp2Px(context, 8));
        mVButtonTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(R.styleable.VButton_android_textSize, 16));
        mVButtonTitleView.setIncludeFontPadding(a.getBoolean(R.styleable.VButton_android_includeFontPadding, true));

        mDrawType = a.getInt(R.styleable.VButton_drawType, mDrawType);
        // Default animation type by ROM: alpha fade from 14 on, scale at 13.5 and below; an
        // explicit vButtonAnimType attribute wins in both ranges.
        if (VRomVersionUtils.getMergedRomVersion(context) >= 14.0f) {
            mAnimType = a.getInt(R.styleable.VButton_vButtonAnimType, ANIM_ALPHA);
        } else if (VRomVersionUtils.getMergedRomVersion(context) <= 13.5f) {
            mAnimType = a.getInt(R.styleable.VButton_vButtonAnimType, ANIM_SCALE);
        }
        mIconResourceId = a.getResourceId(R.styleable.VButton_icon, 0);
        // setIcon and setText also set child visibility and call updatePosition, so the icon
        // margin matches what was declared.
        setIcon(a.getDrawable(R.styleable.VButton_icon));
        setText(a.getString(R.styleable.VButton_android_text));
        mDefaultTextColorResourceId = a.getResourceId(R.styleable.VButton_android_textColor, 0);
        // Without an explicit textColor, dialog buttons use the theme main colour and other
        // buttons the gray text resource, each passed through the theme colour lookup.
        // setTextColor then stores it as both the default and the current colour.
        int colorSecondary = a.getColor(R.styleable.VButton_android_textColor, VThemeIconUtils.getThemeColor(context, "torviria.button.text_color", !a.getBoolean(R.styleable.VButton_isDialogButton, false) ? mContext.getResources().getColor(R.color.torviria_button_fill_gray_text_color_rom13_0) : themeMainColor));
        mTextColor = colorSecondary;
        mDefaultTextColor = colorSecondary;
        setTextColor(mTextColor);
        // followColor and followFillet default to the system-wide follow settings from
        // VThemeIconUtils.
        mFollowColor = a.getBoolean(R.styleable.VButton_followColor, VThemeIconUtils.getFollowSystemColor());
        mFollowFillet = a.getBoolean(R.styleable.VButton_followFillet, VThemeIconUtils.getFollowSystemFillet());
        mIsNeedAlpha = a.getBoolean(R.styleable.VButton_vfollowColorAlpha, true);
        this.mView.setEnabled(a.getBoolean(R.styleable.VButton_android_enabled, true));
        // State-button defaults: unselected fill falls back to the default fill, selected fill to
        // 0 (fully transparent), unselected text to the default text and selected text to the main
        // colour. Each is also copied into its Def field.
        mStateButtonUnSelectedColor = a.getColor(R.styleable.VButton_stateButtonDefaultColor, mDefaultFillColor);
        mStateButtonUnSelectedColorDef = mStateButtonUnSelectedColor;
        mStateButtonSelectedColor = a.getColor(R.styleable.VButton_stateButtonSelectedColor, 0);
        mStateButtonSelectedColorDef = mStateButtonSelectedColor;
        mStateButtonUnSelectedTextColor = a.getColor(R.styleable.VButton_stateButtonDefaultTextColor, mDefaultTextColor);
        mStateButtonUnSelectedTextColorDef = mStateButtonUnSelectedTextColor;
        mStateButtonSelectedTextColor = a.getColor(R.styleable.VButton_stateButtonSelectedTextColor, torviria_button_main_color);
        mStateButtonSelectedTextColorDef = mStateButtonSelectedTextColor;
        mIsDefaultSelected = a.getBoolean(R.styleable.VButton_stateButtonDefaultSelected, false);
        mstateButtonDefaultAnim = a.getBoolean(R.styleable.VButton_stateButtonDefaultAnim, true);
        // Recycled only after every attribute is read; the TypedArray must not be used after this.
        a.recycle();
        // Needed so a LinearLayout host, which skips drawing by default, still reaches its draw
        // pass and onDrawHelper.
        mView.setWillNotDraw(false);
        // Run after the state colours and mIsDefaultSelected are read, so a default-selected state
        // button starts with its selected colours.
        initStateButton();
        initStateButtonTextMarquee(false);
    }

    /**
     * Sets up the host. A LinearLayout gets a centred horizontal row with an icon child followed
     * by a title child, both hidden until setIcon or setText shows them; each child is created
     * only if it does not exist yet.
     */
    public void initButtonView(View view) {
        mView = view;
        if (view instanceof LinearLayout) {
            ((LinearLayout) mView).setOrientation(LinearLayout.HORIZONTAL);
            ((LinearLayout) mView).setGravity(Gravity.CENTER); // 图标文字居中
            if (null == mVButtonIconView) {
                mVButtonIconView = new ImageView(((LinearLayout) mView).getContext());
                mVButtonIconView.setId(R.id.vbutton_icon);
                mVButtonIconView.setVisibility(View.GONE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                try {
                    if (null != mVButtonIconView) {
                        ((LinearLayout) mView).addView(mVButtonIconView, params);
                    }
                } catch (Exception e) {
                    // A failure to add the icon is only logged, and the title is still created.
                    VLogUtils.d(TAG, "mIconView init error:" + e.toString());
                }
            }
            if (null == mVButtonTitleView) {
                mVButtonTitleView = new TextView(((LinearLayout) mView).getContext());
                mVButtonTitleView.setMaxLines(2);
                mVButtonTitleView.setEllipsize(TextUtils.TruncateAt.END);
                mVButtonTitleView.setId(R.id.vbutton_title);
                mVButtonTitleView.setVisibility(View.GONE);
                mVButtonTitleView.setGravity(Gravity.CENTER);//文字居中
                // The title reports itself as a Button to accessibility services, so the composite
                // reads as a button and not as plain text.
                mVButtonTitleView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        info.setClassName(Button.class.getName());
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((LinearLayout) mView).addView(mVButtonTitleView, params);
            }
        } else if (view instanceof Button) { //除自定义vbutton外，其它情况基本视为BaseButton或者不支持
            mVButtonTitleView = (Button) view;
        }
    }

    /**
     * Only for state buttons: the title becomes one line with an end ellipsis. When the locale
     * country is not CN, a LinearLayout host always uses the marquee, whatever the argument says.
     */
    public void initStateButtonTextMarquee(boolean isAutoMarquee) {
        if (mAnimType == ANIM_STATE && mVButtonTitleView != null) {
            mVButtonTitleView.setMaxLines(1);
            mVButtonTitleView.setEllipsize(TextUtils.TruncateAt.END);
            if (!TextUtils.equals(mContext.getResources().getConfiguration().locale.getCountry(), "CN")) {
                if (mView instanceof LinearLayout) {
                    isAutoMarquee = true;
                }
            }
            if (isAutoMarquee) {
                // This replaces any click listener already set on the host. The marquee starts
                // only on the first click, which switches the title to a single focusable line and
                // requests focus, because a marquee scrolls only while it has focus; it repeats
                // three times.
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mVButtonTitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);//跑马灯
                        mVButtonTitleView.setMarqueeRepeatLimit(3);
                        mVButtonTitleView.setFocusable(true);
                        mVButtonTitleView.setSingleLine(true);
                        mVButtonTitleView.setFocusableInTouchMode(true);//按钮默认是不能获取焦点的
                        mView.requestFocus();//并让其获取焦点。
                    }
                });
            }
        }
    }

    public void needSysColorAlpha(boolean isNeedAlpha) {
        mIsNeedAlpha = isNeedAlpha;
    }

    /**
     * Called from the host's draw pass. It paints the background for the current draw type and
     * reapplies the text colour each time, so colour changes made by setters and theme updates
     * show on the next draw.
     */
    public void onDrawHelper(Canvas canvas, int viewWidth, int viewHeight, boolean isEnable) {
        int sdk = Build.VERSION.SDK_INT;
        // The inset uses the resting width even while mCurrentStrokeWidth is animated, so the
        // outline stays in the same place and only its thickness changes.
        float strokeWidthHalf = mStrokeWidth / 2;
        if (mVButtonIconView != null && mVButtonIconView.getVisibility() == View.VISIBLE) {
            mVButtonIconView.setAlpha(isEnable ? 1f : mAlpha);
        }
        // Fill mode covers the full bounds with stroke width 0 and dims the fill while disabled.
        if (mDrawType == DRAW_FILL) {
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setStrokeWidth(0);
            int fillColor = mFillColor;
            if (!isEnable) {
                fillColor = getDisableColor(fillColor, mEnableAlpha);
            }
            // A text ColorStateList takes precedence and is applied without dimming, leaving
            // disabled colours to the list itself.
            if (null != mTextColorStateList) {
                adapterButtonColor(mVButtonTitleView, mTextColorStateList);
            } else {
                int textColor = mTextColor;
                if (!isEnable) {
                    textColor = getDisableColor(textColor, mEnableAlpha);
                }
                adapterButtonColor(mVButtonTitleView, textColor);
            }
            mPaint.setColor(fillColor);
            // On API 21 and above the float-bounds drawRoundRect is used directly; older levels go
            // through the reused path and rectangle.
            if (sdk >= 21) {
                canvas.drawRoundRect(0, 0, viewWidth, viewHeight, mFillet, mFillet, mPaint);
            } else {
                mPath.reset();
                mRectF.set(0, 0, viewWidth, viewHeight);
                mPath.addRoundRect(mRectF, mFillet, mFillet, Path.Direction.CW);
                canvas.drawPath(mPath, mPaint);
            }
        }
        // Stroke mode also sets the title to the stroke colour, so in this mode mTextColor and any
        // text ColorStateList are not shown.
        if (mDrawType == DRAW_STROKE) {
            int strokeColor = mStrokeColor;
            if (!isEnable) {
                strokeColor = getDisableColor(strokeColor, mEnableAlpha);
            }
            adapterButtonColor(mVButtonTitleView, strokeColor);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mCurrentStrokeWidth);
            mPaint.setColor(strokeColor);
            if (sdk >= 21) {
                canvas.drawRoundRect(strokeWidthHalf, strokeWidthHalf, viewWidth - strokeWidthHalf, viewHeight - strokeWidthHalf, mFillet, mFillet, mPaint);
            } else {
                mPath.reset();
                mRectF.set(strokeWidthHalf, strokeWidthHalf, viewWidth - strokeWidthHalf, viewHeight - strokeWidthHalf);
                mPath.addRoundRect(mRectF, mFillet, mFillet, Path.Direction.CW);
                canvas.drawPath(mPath, mPaint);
            }
        }
        // No background is drawn; only the text colour is applied, with the same precedence and
        // dimming as fill mode.
        if (mDrawType == DRAW_NONE) {
            if (null != mTextColorStateList) {
                adapterButtonColor(mVButtonTitleView, mTextColorStateList);
            } else {
                int textColor = mTextColor;
                if (!isEnable) {
                    textColor = getDisableColor(textColor, mEnableAlpha);
                }
                adapterButtonColor(mVButtonTitleView, textColor);
            }
        }
    }

    /**
     * Re-resolves colours from resource ids against the current resources, for example after a
     * night-mode change. Colours given as literals or set in code keep their values. It ends with
     * initStateButton so a default-selected state button shows its selected colours again.
     */
    public void refreshNightModeColor() {
        if (mDefaultTextColorResourceId != 0) {
            mDefaultTextColor = mContext.getResources().getColor(mDefaultTextColorResourceId);
            mTextColor = mDefaultTextColor;
            setTextColor(mTextColor);
        }
        if (mDefaultStrokeColorResourceId != 0) {
            mDefaultStrokeColor = mContext.getResources().getColor(mDefaultStrokeColorResourceId);
            mStrokeColor = mDefaultStrokeColor;
        }

        if (mIconResourceId != 0) {
            setIcon(mIconResourceId);
        }
        if (mDefaultFillColorResourceId != 0) {
            setFillColor(mContext.getResources().getColor(mDefaultFillColorResourceId));
        }
        initStateButton();
    }

    public void setAnimType(int animType) {
        mAnimType = animType;
    }

    /**
     * Stores the default and current text colour without touching the view; onDrawHelper applies
     * it on the next draw.
     */
    public void setBaseTextColor(int textColor) {
        mDefaultTextColor = textColor;
        mTextColor = mDefaultTextColor;
    }

    /**
     * Like the int overload, it stores the list without applying it; a non-null list then takes
     * precedence over mTextColor in onDrawHelper.
     */
    public void setBaseTextColor(ColorStateList textColor) {
        mDefaultTextColorStateList = textColor;
        mTextColorStateList = mDefaultTextColorStateList;
    }

    public void setButtonAnimationListener(VButtonAnimationListener listener) {
        mVButtonAnimationListener = listener;
    }

    /**
     * Reapplies the margin at once, and only while both icon and text are visible.
     */
    public void setButtonIconMargin(int iconTextMargin) {
        mButtonIconMargin = iconTextMargin;
        updatePosition();
    }

    /**
     * Invalidates only on a real change. Values other than the three draw types draw no background
     * and leave the text colour as it is.
     */
    public void setDrawType(int drawType) {
        if (mDrawType != drawType) {
            mDrawType = drawType;
            mView.invalidate();
        }
    }

    public void setEnableAnim(boolean enableAnim) {
        mEnableAnim = enableAnim;
    }

    /**
     * The parameter is an alpha factor, not a colour: 0.5, for example, halves the alpha of every
     * disabled colour.
     */
    public void setEnableColor(float enableColor) {
        mEnableAlpha = enableColor;
    }

    /**
     * It also becomes the default fill that theme updates start from. stateButtonClickAnim calls
     * this setter on every animation frame through the "FillColor" property.
     */
    public void setFillColor(int fillColor) {
        if (mFillColor != fillColor) {
            mFillColor = fillColor;
            mDefaultFillColor = mFillColor;
            mView.invalidate();
        }
    }

    /**
     * Also resets mDefaultFillet, so a later follow-fillet mapping starts from this radius.
     */
    public void setFillet(int fillet) {
        if (mFillet != fillet) {
            mFillet = fillet;
            mDefaultFillet = mFillet;
            mView.invalidate();
        }
    }

    /**
     * Recomputes colours and radius only when the flag actually changes.
     */
    public void setFollowColor(boolean followColor) {
        if (mFollowColor != followColor) {
            mFollowColor = followColor;
            updateColorAndFillet();
        }
    }

    public void setFollowFillet(boolean followFillet) {
        if (mFollowFillet != followFillet) {
            mFollowFillet = followFillet;
            updateColorAndFillet();
        }
    }

    public void setFontWeight(int fontWeight) {
        VTextWeightUtils.setTextWeightCustom(mVButtonTitleView, fontWeight);
    }

    /**
     * -1 hides the icon and keeps the stored id. Any other id is remembered for
     * refreshNightModeColor and shown; without an icon view, that is with a Button host, nothing
     * happens.
     */
    public void setIcon(int resId) {
        if (null != mVButtonIconView) {
            if (resId == -1) {
                mVButtonIconView.setVisibility(View.GONE);
            } else {
                mIconResourceId = resId;
                mVButtonIconView.setVisibility(View.VISIBLE);
                mVButtonIconView.setImageResource(resId);
            }
            updatePosition();
        }
    }

    /**
     * null hides the icon. A Drawable does not update mIconResourceId, so refreshNightModeColor
     * may bring back an earlier resource icon.
     */
    public void setIcon(Drawable icon) {
        if (null != mVButtonIconView) {
            if (icon == null) {
                mVButtonIconView.setVisibility(View.GONE);
            } else {
                mVButtonIconView.setVisibility(View.VISIBLE);
                mVButtonIconView.setImageDrawable(icon);
            }
            updatePosition();
        }
    }

    /**
     * 现在button不推荐使用，请使用局部接口
     */
    @Deprecated
    public void setMaxHeight(int maxHeight) {
        if (null != mVButtonTitleView) {
            mVButtonTitleView.setMaxHeight(maxHeight);
        }
    }

    /**
     * 现在button不推荐使用，请使用局部接口
     */
    @Deprecated
    public void setMaxWidth(int maxWidth) {
        if (null != mVButtonTitleView) {
            mVButtonTitleView.setMaxWidth(maxWidth);
        }
    }

    /**
     * Sets the host's minimum size, not the title's.
     */
    public void setMinHeight(int minHeight) {
        if (null != mView) {
            mView.setMinimumHeight(minHeight);
        }
    }

    public void setMinWidth(int minWidth) {
        if (null != mView) {
            mView.setMinimumWidth(minWidth);
        }
    }

    /**
     * A 0 argument keeps the current colour for that slot, so fully transparent black cannot be
     * set this way. Each result becomes both the working and the Def value, and the button then
     * shows the unselected fill and text.
     */
    public void setStateButtonColor(int stateButtonDefaultColor, int stateButtonSelectedColor, int stateButtonDefaultTextColor, int stateButtonSelectedTextColor) {
        stateButtonDefaultColor = stateButtonDefaultColor == 0 ? mStateButtonUnSelectedColor : stateButtonDefaultColor;
        mStateButtonUnSelectedColor = stateButtonDefaultColor;
        mStateButtonUnSelectedColorDef = mStateButtonUnSelectedColor;
        stateButtonSelectedColor = stateButtonSelectedColor == 0 ? mStateButtonSelectedColor : stateButtonSelectedColor;
        mStateButtonSelectedColor = stateButtonSelectedColor;
        mStateButtonSelectedColorDef = mStateButtonSelectedColor;
        stateButtonDefaultTextColor = stateButtonDefaultTextColor == 0 ? mStateButtonUnSelectedTextColor : stateButtonDefaultTextColor;
        mStateButtonUnSelectedTextColor = stateButtonDefaultTextColor;
        mStateButtonUnSelectedTextColorDef = mStateButtonUnSelectedTextColor;
        stateButtonSelectedTextColor = stateButtonSelectedTextColor == 0 ? mStateButtonSelectedTextColor : stateButtonSelectedTextColor;
        mStateButtonSelectedTextColor = stateButtonSelectedTextColor;
        mStateButtonSelectedTextColorDef = mStateButtonSelectedTextColor;
        setFillColor(stateButtonDefaultColor);
        setTextColor(mStateButtonUnSelectedTextColorDef);
    }

    /**
     * Selecting applies the selected colours at once. Deselecting only clears the flag and leaves
     * the current colours as they are.
     */
    public void setStateDefaultSelected(boolean isDefaultSelected) {
        mIsDefaultSelected = isDefaultSelected;
        initStateButton();
    }

    public void setStrokeColor(int strokeColor) {
        if (mStrokeColor != strokeColor) {
            mStrokeColor = strokeColor;
            mDefaultStrokeColor = mStrokeColor;
            mView.invalidate();
        }
    }

    /**
     * The int is compared with the float field; a change resets the animated width too and
     * redraws.
     */
    public void setStrokeWidth(int strokeWidth) {
        if (mStrokeWidth != strokeWidth) {
            mStrokeWidth = strokeWidth;
            mCurrentStrokeWidth = mStrokeWidth;
            mView.invalidate();

        }
    }

    /**
     * For a LinearLayout host, null text hides the title, and an empty non-null string keeps it
     * visible. updatePosition then adjusts the icon margin.
     */
    public void setText(CharSequence charSequence) {
        if (mView instanceof LinearLayout) {
            mVButtonTitleView.setVisibility(charSequence == null ? View.GONE : View.VISIBLE);
        }
        mVButtonTitleView.setText(charSequence);
        updatePosition();
    }

    /**
     * Replaces the default text colour as well, and is the setter that stateButtonClickAnim drives
     * each frame through the "TextColor" property.
     */
    public void setTextColor(int color) {
        mDefaultTextColor = color;
        mTextColor = mDefaultTextColor;
        adapterButtonColor(mVButtonTitleView, mTextColor);
    }

    /**
     * The list is kept as both default and current, and onDrawHelper reapplies it on each draw.
     */
    public void setTextColor(ColorStateList color) {
        mDefaultTextColorStateList = color;
        mTextColorStateList = mDefaultTextColorStateList;
        adapterButtonColor(mVButtonTitleView, mTextColorStateList);
    }

    public void setTextMaxHeight(int maxHeight) {
        if (null != mVButtonTitleView) {
            mVButtonTitleView.setMaxHeight(maxHeight);
        }
    }

    public void setTextMaxWidth(int maxWidth) {
        if (null != mVButtonTitleView) {
            mVButtonTitleView.setMaxWidth(maxWidth);
        }
    }

    /**
     * Fades from unselected to selected colours; stateButtonResetAnim is the reverse.
     */
    public void stateButtonClickAnim() {
        VLogUtils.d(TAG, "stateButtonClickAnim");
        stateButtonClickAnim(mStateButtonUnSelectedColor, mStateButtonSelectedColor, mStateButtonUnSelectedTextColor, mStateButtonSelectedTextColor);
    }

    /**
     * Debounced through isFastClick. Each channel starts only if the current colour equals its
     * start colour, so calling it on a button already in the target state changes nothing.
     */
    public void stateButtonClickAnim(int unSelectedFillColor, int selectedFillColor, int textColor, int selectedTextColor) {
        if (isFastClick()) return;
        if (unSelectedFillColor == mFillColor) {
            // ObjectAnimator finds setFillColor(int) by the property name, so each frame sets the
            // fill, overwrites mDefaultFillColor and invalidates the host.
            mStateFillAnimator = ObjectAnimator.ofInt(this, "FillColor", unSelectedFillColor, selectedFillColor);
            mStateFillAnimator.setDuration(250);
            mStateFillAnimator.setInterpolator(mDownInterpolator);
            mStateFillAnimator.setEvaluator(new ArgbEvaluator());
            mStateFillAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The end listener writes the final colour to the field directly, so it is
                    // exact even if the last animated frame landed slightly short.
                    mFillColor = selectedFillColor;
                }
            });
            mStateFillAnimator.start();
        }

        // The text channel is checked independently of the fill, so either one can animate without
        // the other.
        if (mTextColor == textColor) {
            // Drives setTextColor(int) each frame, which also overwrites mDefaultTextColor.
            mStateTextAnimator = ObjectAnimator.ofInt(this, "TextColor", textColor, selectedTextColor);
            mStateTextAnimator.setDuration(250);
            mStateTextAnimator.setInterpolator(mDownInterpolator);
            mStateTextAnimator.setEvaluator(new ArgbEvaluator());
            mStateTextAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mTextColor = selectedTextColor;
                    // The final text colour is pushed to the title as well, because the field
                    // write alone would not update the view until the next draw.
                    adapterButtonColor(mVButtonTitleView, mTextColor);
                }
            });
            mStateTextAnimator.start();
        }
    }


    /**
     * Swaps start and end to go from selected back to unselected, under the same debounce and
     * start-colour checks.
     */
    public void stateButtonResetAnim() {
        VLogUtils.d(TAG, "stateButtonResetAnim");
        stateButtonClickAnim(mStateButtonSelectedColor, mStateButtonUnSelectedColor, mStateButtonSelectedTextColor, mStateButtonUnSelectedTextColor);
    }

    /**
     * Reapplies theme-following colours through VThemeIconUtils.setSystemColorOS4, which receives
     * one callback object for ROM 14 day, ROM 14 night, ROM 13 and below, and restoring defaults.
     * Then, if mFollowFillet is set, it maps the radius to the system corner level. It ends by
     * invalidating the host.
     */
    public void updateColorAndFillet() {
        VLogUtils.d(TAG, "mFollowColor=" + mFollowColor + ",getFollowSystemColor=" + VThemeIconUtils.getFollowSystemColor());
        int systemColorMode = VThemeIconUtils.getSystemColorMode();
        int systemFilletLevel = VThemeIconUtils.getSystemFilletLevel();


        // Colour following is active only when this button and the system setting both follow.
        VThemeIconUtils.setSystemColorOS4(mContext, mFollowColor && VThemeIconUtils.getFollowSystemColor(), new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorByDayModeRom14(int[] systemColor) {
                // Stroke takes systemColor[2]. The fill uses the same rules as fillColorSys4_0
                // applied to mDefaultFillColor, with a transparent default fill kept transparent.
                mStrokeColor = systemColor[2];
                mFillColor = systemColor[2];
                if (Color.alpha(mDefaultFillColor) == 0) {
                    mFillColor = mDefaultFillColor;
                } else if (mDefaultFillColor == mContext.getResources().getColor(R.color.torviria_button_fill_gray_color_rom13_0)) {
                    mFillColor = systemColor[12];
                } else if (mDefaultFillColor == mContext.getResources().getColor(R.color.torviria_button_vivo_blue_rom13_0) || Color.alpha(mDefaultFillColor) == 255 || !mIsNeedAlpha) {
                    mFillColor = systemColor[2];
                } else {
                    mFillColor = systemColor[2];
                    mFillColor = changeOpacity(mFillColor, 10);
                }
                // Text follows the stroke colour unless the default text RGB is white, #333333 or
                // black, or the button is a state button.
                if (!(Color.rgb(Color.red(mDefaultTextColor), Color.green(mDefaultTextColor), Color.blue(mDefaultTextColor)) == Color.parseColor("#ffffff")
                        || Color.rgb(Color.red(mDefaultTextColor), Color.green(mDefaultTextColor), Color.blue(mDefaultTextColor)) == Color.parseColor("#333333")
                        || Color.rgb(Color.red(mDefaultTextColor), Color.green(mDefaultTextColor), Color.blue(mDefaultTextColor)) == Color.parseColor("#000000")
                        || mAnimType == ANIM_STATE)) {

                    adapterButtonColor(mVButtonTitleView, mStrokeColor);
                    mTextColor = mStrokeColor;
                }

                // State colours are recomputed from the Def values, then a pair is picked by
                // comparing the current fill with the recomputed selected colour.
                if (mAnimType == ANIM_STATE) {
                    mStateButtonSelectedColor = fillColorSys4_0(systemColor, mStateButtonSelectedColorDef, mStateButtonSelectedColor);
                    mStateButtonUnSelectedColor = fillColorSys4_0(systemColor, mStateButtonUnSelectedColorDef, mStateButtonUnSelectedColor);

                    mStateButtonSelectedTextColor = textColorSys4_0(systemColor, mStateButtonSelectedTextColorDef, mStateButtonSelectedTextColor);
                    mStateButtonUnSelectedTextColor = textColorSys4_0(systemColor, mStateButtonUnSelectedTextColorDef, mStateButtonUnSelectedTextColor);

                    if (getStateDefaultSelected()) {
                        mFillColor = mStateButtonSelectedColor;
                        mTextColor = mStateButtonSelectedTextColor;
                    } else {
                        mFillColor = mStateButtonUnSelectedColor;
                        mTextColor = mStateButtonUnSelectedTextColor;
                    }
                    initStateButton();
                }
            }

            @Override
            public void setSystemColorNightModeRom14(int[] systemColor) {
                // The night counterpart uses systemColor[1] for stroke and the opaque fill, with
                // fill rules matching fillColorSysNight4_0.
                mStrokeColor = systemColor[1];
                mFillColor = systemColor[1];
                if (Color.alpha(mDefaultFillColor) == 0) {
                    mFillColor = mDefaultFillColor;
                } else if (mDefaultFillColor == mContext.getResources().getColor(R.color.torviria_button_fill_gray_color_rom13_0)) {
                    mFillColor = systemColor[12];
                    mFillColor = changeOpacity(mFillColor, 12);
                } else if (mDefaultFillColor == mContext.getResources().getColor(R.color.torviria_button_vivo_blue_rom13_0) || mDefaultFillColor == VThemeIconUtils.changeToNightModeColor(mContext.getResources().getColor(R.color.torviria_button_vivo_blue_rom13_0)) || mDefaultFillColor == VThemeIconUtils.changeToNightModeColor(Color.parseColor("#579CF8")) || Color.alpha(mDefaultFillColor) == 255 || !mIsNeedAlpha) {
                    mFillColor = systemColor[1];
                } else {
                    if (VThemeIconUtils.isBlackSystemColor(systemColor)) {
                        mFillColor = systemColor[1];
                        mFillColor = changeOpacity(mFillColor, 20);
                    } else {
                        mFillColor = systemColor[2];
                        mFillColor = changeOpacity(mFillColor, 10);
                    }
                }
                // At night only white and #333333 count as neutral; a black default text follows
                // the stroke colour.
                if (!(Color.rgb(Color.red(mDefaultTextColor), Color.green(mDefaultTextColor), Color.blue(mDefaultTextColor)) == Color.parseColor("#ffffff")
                        || Color.rgb(Color.red(mDefaultTextColor), Color.green(mDefaultTextColor), Color.blue(mDefaultTextColor)) == Color.parseColor("#333333")
                        || mAnimType == ANIM_STATE)) {

                    adapterButtonColor(mVButtonTitleView, mStrokeColor);
                    mTextColor = mStrokeColor;
                } else if (Color.rgb(Color.red(mDefaultTextColor), Color.green(mDefaultTextColor), Color.blue(mDefaultTextColor)) == Color.parseColor("#ffffff") && Color.rgb(Color.red(mFillColor), Color.green(mFillColor), Color.blue(mFillColor)) == Color.parseColor("#ffffff") && Color.rgb(Color.red(mDefaultTextColor), Color.green(mDefaultTextColor), Color.blue(mDefaultTextColor)) != Color.parseColor("#000000")) {
                    if (VThemeIconUtils.isBlackSystemColor(systemColor)) {
                        mTextColor = Color.parseColor("#000000");
                        adapterButtonColor(mVButtonTitleView, mTextColor);
                    }
                }
                if (mAnimType == ANIM_STATE) {
                    mStateButtonSelectedColor = fillColorSysNight4_0(systemColor, mStateButtonSelectedColorDef, mStateButtonSelectedColor);
                    mStateButtonUnSelectedColor = fillColorSysNight4_0(systemColor, mStateButtonUnSelectedColorDef, mStateButtonUnSelectedColor);

                    mStateButtonSelectedTextColor = textColorSysNight4_0(systemColor, mStateButtonSelectedTextColorDef, mStateButtonSelectedTextColor);
                    mStateButtonUnSelectedTextColor = textColorSysNight4_0(systemColor, mStateButtonUnSelectedTextColorDef, mStateButtonUnSelectedTextColor);

                    if (getStateDefaultSelected()) {
                        mFillColor = mStateButtonSelectedColor;
                        mTextColor = mStateButtonSelectedTextColor;
                    } else {
                        mFillColor = mStateButtonUnSelectedColor;
                        mTextColor = mStateButtonUnSelectedTextColor;
                    }
                    initStateButton();
                }
            }

            @Override
            public void setSystemColorRom13AndLess(float systemVersion) {
                // The colour-mode value is passed on but not read by updateColorRom13;
                // initStateButton runs again afterwards, so a default-selected state button shows
                // its selected colours.
                updateColorRom13(systemColorMode);
                initStateButton();
            }

            @Override
            public void setViewDefaultColor() {
                // Restores configured stroke, fill and text colours. State buttons also get their
                // Def colours back and then reapply the default-selected state.
                mStrokeColor = mDefaultStrokeColor;
                mFillColor = mDefaultFillColor;
                setTextColor(mDefaultTextColor);

                if (mAnimType == ANIM_STATE) {
                    mStateButtonUnSelectedTextColor = mStateButtonUnSelectedTextColorDef;
                    mStateButtonSelectedTextColor = mStateButtonSelectedTextColorDef;

                    mStateButtonUnSelectedColor = mStateButtonUnSelectedColorDef;
                    mStateButtonSelectedColor = mStateButtonSelectedColorDef;
                    initStateButton();
                }
            }
        });
        // At the small corner level, only the three known defaults are remapped: 30 dp to 10, 23
        // dp to 7, 12 dp to 4; at density 3, 90 px becomes 30 px. Other radii stay as drawn, and
        // any other level restores mDefaultFillet.
        if (mFollowFillet) {
            int fillet = mDefaultFillet;
            if (systemFilletLevel == CORNER_RADIUS_SMALL_LEVEL) {
                if (fillet == dp2Px(mContext, 30)) {
                    fillet = dp2Px(mContext, 10);
                    mFillet = fillet;
                } else if (mDefaultFillet == dp2Px(mContext, 23)) {
                    fillet = dp2Px(mContext, 7);
                    mFillet = fillet;
                } else if (mDefaultFillet == dp2Px(mContext, 12)) {
                    fillet = dp2Px(mContext, 4);
                    mFillet = fillet;
                }
            } else {
                mFillet = fillet;
            }
            // A GradientDrawable background on the host, or else on the title, gets the same
            // radius, so a drawable background matches the radius onDrawHelper paints with.
            if (mView != null && mView.getBackground() instanceof GradientDrawable) {
                GradientDrawable myGrad = (GradientDrawable) mView.getBackground();
                if (myGrad != null) {
                    myGrad.setCornerRadius(mFillet);
                    mView.setBackground(myGrad);
                }
            }  else if ((mVButtonTitleView != null && mVButtonTitleView.getBackground() instanceof GradientDrawable)) {
                GradientDrawable myGrad = (GradientDrawable) mVButtonTitleView.getBackground();
                if (myGrad != null) {
                    myGrad.setCornerRadius(mFillet);
                    mVButtonTitleView.setBackground(myGrad);
                }
            }

        }
        // Runs whether or not fillet following is on, so the recomputed colours are drawn.
        mView.invalidate();
    }

    /**
     * Receives the press animators on every frame, after this class has applied scale and alpha.
     * From the animator it can read the scaleX, scaleY, strokeWidth, alpha and shadow values.
     */
    public interface VButtonAnimationListener {
        void setAnimationDownListener(ValueAnimator valueAnimator);

        void setAnimationUpListener(ValueAnimator valueAnimator);

    }

    /**
     * Source-retention annotations that name the animation-type and draw-type groups.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AnimType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DrawType {
    }

}
