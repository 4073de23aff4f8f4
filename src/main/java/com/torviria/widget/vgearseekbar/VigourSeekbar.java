/*
 * A seek bar view that draws its own thumb over the inherited progress drawable, thickens the
 * track and resizes the thumb while a touch is held, and can show a popup bubble with the value
 * above the thumb. Touches enter through onTouchEvent: a down near the thumb starts the grow
 * animation, a sideways move past the touch slop starts a drag that feeds trackTouchEvent, and an
 * up either ends the drag or, for a tap, moves progress to the tapped point. Every progress change
 * goes through setProgressInternal, which notifies OnSeekBarChangeListener and moves the thumb
 * through setThumbPos, while size and animation changes go through updateThumbAndTrackPos. Colors
 * come from global theme drawables when present, otherwise from user calls or system color
 * callbacks, and flags record which source the user chose so setSeekbarViewDefaultColor can
 * restore it. The constructor must set a thumb before setupVigourTheme reads its intrinsic height,
 * and it builds the toast view last.
 */
package com.torviria.widget.vgearseekbar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewOutlineProvider;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Abstract base; drawTrack, drawThumb and onKeyChange are package-private hooks that subclasses in
 * this package can override.
 */
public abstract class VigourSeekbar extends VBaseSeekbar {
    /**
     * Sentinel for mMovingX, which starts at the same value; triggerToast uses the finger position
     * only when mMovingX differs from it.
     */
    private static final int INVALID_MOVING_X = -10000;
    private static final int NO_ALPHA = 255;
    /**
     * Current track thickness in pixels, animated between minHeight and maxHeight; drawCircleRect
     * masks the track only while this is above minHeight.
     */
    private int currentHeigh;
    /**
     * Side length of the square thumb bounds that setThumbPos builds, starting at the thumb's
     * intrinsic height and animated toward maxHeight while pressed.
     */
    private int currentThumbHeight;
    private boolean isFollowRadius;
    /**
     * Snapshot of currentHeigh taken when a shrink starts, so the shrink runs from wherever the
     * grow animation stopped rather than from maxHeight.
     */
    private int mAnimEndHeight;
    private int mAnimEndThumbHeight;
    @ColorInt
    private int mDisableColor;
    @ColorInt
    private int mEnableColor;
    private Bitmap mMaxSrcBitmap;
    private Bitmap mMidSrcBitmap;
    private Bitmap mMinSrcBitmap;
    private OnSeekBarChangeListener mOnSeekBarChangeListener;
    private Paint mPaint;
    @ColorInt
    private int mProgressBgColor;
    @ColorInt
    private int mProgressColor;
    @ColorInt
    private int mSecondaryProgressColor;
    private PathInterpolator mShrinkPathInterpolator;
    private PathInterpolator mStrengthenPathInterpolator;
    private Drawable mThumb;
    private int mThumbOffset;
    private int mToastBgColor;
    private VProgressSeekbarCompat.OnToastListener mToastListener;
    private TextView mToastTextView;
    /**
     * Position of the last ACTION_DOWN; ACTION_MOVE compares against it for the touch-slop tests.
     */
    private float mTouchDownX;
    private float mTouchDownY;
    /**
     * Progress units added to the value computed in trackTouchEvent, but only when the touch lies
     * inside the track.
     */
    float mTouchProgressOffset;
    private PathInterpolator mTranslateInterpolator;
    private Drawable mUserProgressDrawable;
    private Drawable mUserThumb;
    private int midSrcHeight;
    private int minSrcHeight;
    private int oldOrientation;
    private ValueAnimator shrinkThumbAnimator;
    private int shrink_anim_time;
    private ValueAnimator strengthenThumbAnimator;
    private int strengthen_anim_time;
    private ValueAnimator translateAnimator;
    private int translate_anim_time;
    private boolean allowDispatchTouchEvent = false;
    private int mKeyProgressIncrement = 1;
    private float mDisabledAlpha = 0.5f;
    /**
     * Latest finger X during a drag, used to place the toast; reset to the sentinel on up and
     * cancel.
     */
    private float mMovingX = -10000.0f;
    private boolean mIsDragging;
    private boolean mIsTouching;
    /**
     * Set when a vertical move hands the gesture to the parent; the following up or cancel clears
     * it and returns false without changing progress.
     */
    private boolean mIsTouchAbandoned = false;
    /**
     * Fraction added to the scale that trackTouchEvent computes from the finger position.
     */
    private float mTouchThumbOffset = 0.0f;
    /**
     * The caller's exclusion rects are kept apart from mGestureExclusionRects so the thumb rect
     * can be rebuilt and merged in again after every thumb move.
     */
    private List<Rect> mUserGestureExclusionRects = Collections.emptyList();
    private final List<Rect> mGestureExclusionRects = new ArrayList();
    private final Rect mThumbRect = new Rect();
    private boolean mMirrorForRtl = false;
    /**
     * A value of zero or below makes setupVigourTheme fall back to the dimension resources for
     * maxHeight and minHeight.
     */
    private int maxHeight = -1;
    private int minHeight = -1;
    private int currentThumbPosition = 0;
    private boolean clickAnimEnable = true;
    private boolean strengthRoundEnable = true;
    private boolean isThumbFromUser = false;
    private boolean isProgressDrawableFromUser = false;
    /**
     * True from startStrengthenAnim until startShrinkAnim; onTouchEvent reads it to tell a touch
     * that began on the thumb from one that began elsewhere.
     */
    private boolean startStrengthenAnim = false;
    private boolean isFollowSystemColor = false;
    private boolean isSetThumbColor = false;
    private boolean isSetProgressColor = false;
    private boolean isHover = false;
    private PopupWindow mToastWindow = null;
    private View mToastView = null;
    private boolean isToastEnabled = false;
    private boolean isToastValid = false;
    /**
     * When true, the toast hides itself mToastDelayTime milliseconds (700) after the last show or
     * update, unless a finger is still down.
     */
    private boolean mIsToastDelayed = true;
    private long mToastDelayTime = 700;
    private int mToastYOffset = 0;
    private boolean isSetToastColor = false;
    /**
     * Posts the popup show and update calls and the delayed dismissal; new Handler() binds to the
     * looper of the thread that builds the view.
     */
    private Handler mDelayHandler = new Handler();
    private DelayedToast mDelayedToast = new DelayedToast();
    private StateListDrawable mGlobalThemeDrawable;
    private LayerDrawable mGlobalThemeProgressDrawable;
    private int mGlobalThemeToastBgId;
    private Context mContext;
    private boolean isApplyGlobalTheme;
    /**
     * Distance in pixels a move must exceed before it counts as a drag or as a vertical escape in
     * onTouchEvent.
     */
    private int mScaledTouchSlop;
    /**
     * Upper bound for the side of the square gesture-exclusion rect built around the thumb.
     */
    private int mThumbExclusionMaxSize;

    /**
     * True only when the popup exists and is on screen; show and update use it to choose between
     * opening the popup and moving it.
     */
    private boolean isShow() {
        PopupWindow popupWindow = this.mToastWindow;
        return popupWindow != null && popupWindow.isShowing();
    }

    public VigourSeekbar(Context context) {
        this(context, null);
    }

    public VigourSeekbar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public VigourSeekbar(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, R.style.Widget_TorviRia_SeekBar);
    }

    public VigourSeekbar(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        // Read once; every later color call checks this flag together with the global theme
        // drawables before using any other color source.
        this.isApplyGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(context);
        VReflectionUtils.setNightMode(this, 0);
        this.mContext = context;
        if (this.isApplyGlobalTheme) {
            // Looks up three thumb drawables by resource name; if createThumbSelector returns null
            // the default thumb below is used instead.
            int normalThumbId = VGlobalThemeUtils.getGlobalIdentifier(this.mContext, "vigour_seek_thumb_normal_light", "drawable", "vivo");
            int pressedThumbId = VGlobalThemeUtils.getGlobalIdentifier(this.mContext, "vigour_seek_thumb_pressed_light", "drawable", "vivo");
            int selectedThumbId = VGlobalThemeUtils.getGlobalIdentifier(this.mContext, "vigour_seek_thumb_selected_light", "drawable", "vivo");
            this.mGlobalThemeDrawable = VSeekbarUtil.createThumbSelector(VResUtils.getDrawable(this.mContext, normalThumbId), VResUtils.getDrawable(this.mContext, pressedThumbId), VResUtils.getDrawable(this.mContext, selectedThumbId));
            if (this.mGlobalThemeDrawable != null) {
                setThumbInternal(this.mGlobalThemeDrawable);
            }
        }
        // Default thumb: a selector of two tinted vector drawables, one for the enabled state and
        // one for the disabled state.
        if (!this.isApplyGlobalTheme || this.mGlobalThemeDrawable == null) {
            setThumbInternal(VSeekbarUtil.createThumbSelector(context, VSeekbarUtil.setVecFillColor(this.mContext, R.drawable.torviria_seekbar_thumb_normal_light_enable_rom13_5, "SEEKBAR_THUMB_ROM13_5", getResources().getColor(R.color.torviria_seekbar_track_gradient_endColor_rom13_5)), VSeekbarUtil.setVecFillColor(this.mContext, R.drawable.torviria_seekbar_thumb_normal_light_disable_rom13_5, "SEEKBAR_THUMB_ROM13_5", getResources().getColor(R.color.torviria_seekbar_track_gradient_startColor_rom13_5))));
        }
        this.mMirrorForRtl = true;
        // The thumb offset enters both the track mask width and the gesture-exclusion rect
        // position.
        setThumbOffset(context.getResources().getDimensionPixelSize(R.dimen.vigour_seekbar_thumbOffset));
        this.mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.mThumbExclusionMaxSize = getResources().getDimensionPixelSize(R.dimen.seekbar_thumb_exclusion_max_size);
        // Must follow the thumb setup because setupVigourTheme reads mThumb.getIntrinsicHeight();
        // it also settles minHeight, which the progress drawables below are built with.
        setupVigourTheme();
        if (this.isApplyGlobalTheme) {
            int backgroundId = VGlobalThemeUtils.getGlobalIdentifier(this.mContext, "vigour_progress_horizontal_background_bg_light", "drawable", "vivo");
            int progressId = VGlobalThemeUtils.getGlobalIdentifier(this.mContext, "vigour_progress_horizontal_progress_bg_light", "drawable", "vivo");
            int secondaryId = VGlobalThemeUtils.getGlobalIdentifier(this.mContext, "vigour_progress_horizontal_secondery_bg_light", "drawable", "vivo");
            Context themeContext = this.mContext;
            this.mGlobalThemeProgressDrawable = VSeekbarUtil.createCustomSeekBarDrawable(themeContext, VResUtils.getDrawable(themeContext, backgroundId), VResUtils.getDrawable(this.mContext, progressId), VResUtils.getDrawable(this.mContext, secondaryId), this.minHeight);
            if (this.mGlobalThemeProgressDrawable != null) {
                setProgressDrawableInternal(this.mGlobalThemeProgressDrawable);
            }
        }
        if (!this.isApplyGlobalTheme || this.mGlobalThemeProgressDrawable == null) {
            // Default progress drawable built from three resource colors through the overload that
            // takes no height.
            setProgressDrawableInternal(VSeekbarUtil.createCustomSeekBarDrawable(context, context.getResources().getColor(R.color.torviria_seekbar_color_seekbar_background_rom13_5), context.getResources().getColor(R.color.torviria_seekbar_track_gradient_startColor_rom13_5), context.getResources().getColor(R.color.torviria_seekbar_progress_horizontal_second_color_rom13_5)));
        }
        // Built last because initToastView reads isApplyGlobalTheme and the theme color
        // identifiers.
        initToastView();
    }

    /**
     * Read by makeSrc and makeCircleSrc: true gives a corner radius of half the bitmap height, so
     * the masked track gets round ends; false gives square corners.
     */
    public void enableStrengthRound(boolean enable) {
        this.strengthRoundEnable = enable;
    }

    /**
     * Enlarges rect in place to at least size on each axis, splitting the growth evenly and giving
     * the odd pixel to the top or left; it never shrinks. A rect 30 high grown to 48 moves top up
     * 9 and bottom down 9; grown to 49 it moves top up 10 and bottom down 9.
     */
    public void growRectTo(Rect rect, int size) {
        int height = size - rect.height();
        if (height > 0) {
            int topGrow = (height + 1) / 2;
            rect.top -= topGrow;
            rect.bottom += height - topGrow;
        }
        int width = size - rect.width();
        if (width > 0) {
            int leftGrow = (width + 1) / 2;
            rect.left -= leftGrow;
            rect.right += width - leftGrow;
        }
    }

    @Override
    public boolean isLayoutRtl() {
        // 1 is View.LAYOUT_DIRECTION_RTL; every mirrored calculation in this class also requires
        // mMirrorForRtl.
        return getLayoutDirection() == 1;
    }

    public Drawable getThumb() {
        return this.mThumb;
    }

    public int getThumbOffset() {
        return this.mThumbOffset;
    }

    /**
     * When true, dispatchTouchEvent leaves the parent's interception alone, though onTouchEvent
     * still calls requestDisallowInterceptTouchEvent on its own.
     */
    public void setAllowDispatchTouchEvent(boolean allow) {
        this.allowDispatchTouchEvent = allow;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        if (!this.allowDispatchTouchEvent) {
            // Keep the parent from intercepting the gesture until the finger is lifted.
            int action = motionEvent.getAction();
            if (action == 0) {
                getParent().requestDisallowInterceptTouchEvent(true);
            } else if (action == 1) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * When false, a tap sets the final progress at once instead of running the translate animation
     * in trackTouchEvent.
     */
    public void enableClickAnim(boolean enable) {
        this.clickAnimEnable = enable;
    }

    /**
     * Checked first in triggerToast, so with this off no toast is shown, moved or timed.
     */
    public void enableToast(boolean enable) {
        this.isToastEnabled = enable;
    }

    /**
     * Does nothing when the flag is unchanged; otherwise colors are re-resolved at once through
     * setColorFromSystem.
     */
    public void enableFollowSystemColor(boolean followSystemColor) {
        if (this.isFollowSystemColor == followSystemColor) {
            return;
        }
        this.isFollowSystemColor = followSystemColor;
        setColorFromSystem();
    }

    /**
     * The colors are stored and flagged so setSeekbarViewDefaultColor can reapply them later.
     * While following system color with system color mode on and a primary color other than -1,
     * they are only stored and the thumb keeps its system color.
     */
    public void setThumbColor(@ColorInt int enableColor, @ColorInt int disableColor) {
        this.isThumbFromUser = false;
        this.isSetThumbColor = true;
        this.mEnableColor = enableColor;
        this.mDisableColor = disableColor;
        boolean isSystemColorModeEnable = VThemeIconUtils.isSystemColorModeEnable();
        int systemPrimaryColor = VThemeIconUtils.getSystemPrimaryColor();
        if (this.isFollowSystemColor && isSystemColorModeEnable && systemPrimaryColor != -1) {
            return;
        }
        changeThumbColor(enableColor, disableColor);
    }

    public void setProgressColor(@ColorInt int bgColor, @ColorInt int progressColor, @ColorInt int secondaryColor) {
        // With a global theme progress drawable present, that drawable wins and the given colors
        // are not stored at all.
        if (this.isApplyGlobalTheme && this.mGlobalThemeProgressDrawable != null) {
            setProgressDrawableInternal(this.mGlobalThemeProgressDrawable);
            return;
        }
        this.isProgressDrawableFromUser = false;
        this.isSetProgressColor = true;
        this.mProgressBgColor = bgColor;
        this.mProgressColor = progressColor;
        this.mSecondaryProgressColor = secondaryColor;
        boolean isSystemColorModeEnable = VThemeIconUtils.isSystemColorModeEnable();
        int systemPrimaryColor = VThemeIconUtils.getSystemPrimaryColor();
        if (this.isFollowSystemColor && isSystemColorModeEnable && systemPrimaryColor != -1) {
            return;
        }
        setProgressDrawableInternal(VSeekbarUtil.createCustomSeekBarDrawable(this.mContext, bgColor, progressColor, secondaryColor, this.minHeight));
        // Gives the freshly built drawable bounds for the current track height and puts the thumb
        // back in place.
        updateThumbAndTrackPos(getWidth(), getHeight());
    }

    /**
     * Same store-then-maybe-apply pattern as setThumbColor, for the toast background.
     */
    public void setToastColor(@ColorInt int color) {
        this.isSetToastColor = true;
        this.mToastBgColor = color;
        boolean isSystemColorModeEnable = VThemeIconUtils.isSystemColorModeEnable();
        int systemPrimaryColor = VThemeIconUtils.getSystemPrimaryColor();
        if (this.isFollowSystemColor && isSystemColorModeEnable && systemPrimaryColor != -1) {
            return;
        }
        changeToastColor(color, false);
    }

    /**
     * A missing toast text view or the value -1 makes this a no-op.
     */
    public void setToastTextColor(@ColorInt int color) {
        TextView textView = this.mToastTextView;
        if (textView == null || color == -1) {
            return;
        }
        textView.setTextColor(color);
    }

    public void setFollowRadius(boolean followRadius) {
        this.isFollowRadius = followRadius;
        checkFollowRadius();
    }

    /**
     * Level 1 falls into the default branch of setToastRadius, so a toast that does not follow the
     * system gets 8 dp corners.
     */
    protected void checkFollowRadius() {
        if (!this.isFollowRadius) {
            setToastRadius(1);
        } else {
            setToastRadius(VThemeIconUtils.getSystemFilletLevel());
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable progressDrawable = getProgressDrawable();
        if (progressDrawable != null) {
            float disabledAlpha = this.mDisabledAlpha;
            if (disabledAlpha < 1.0f) {
                progressDrawable.setAlpha(isEnabled() ? 255 : (int) (this.mDisabledAlpha * 255.0f));
            }
        }
        Drawable drawable = this.mThumb;
        if (drawable == null || !drawable.isStateful() || !drawable.setState(getDrawableState())) {
            return;
        }
        invalidateDrawable(drawable);
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        Drawable drawable = this.mThumb;
        if (drawable != null) {
            drawable.jumpToCurrentState();
        }
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable drawable) {
        return drawable == this.mThumb || super.verifyDrawable(drawable);
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        Drawable drawable = this.mThumb;
        if (drawable != null) {
            drawable.setHotspot(x, y);
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable currentDrawableCompat = getCurrentDrawableCompat();
        Drawable drawable = this.mThumb;
        int intrinsicHeight = drawable == null ? 0 : drawable.getIntrinsicHeight();
        int width = 0;
        int height = 0;
        if (currentDrawableCompat != null) {
            width = Math.max(getMinWidthCompat(), Math.min(getMaxWidthCompat(), currentDrawableCompat.getIntrinsicWidth()));
            height = Math.max(intrinsicHeight, Math.max(getMinHeightCompat(), Math.min(getMaxHeightCompat(), currentDrawableCompat.getIntrinsicHeight())));
        }
        setMeasuredDimension(ProgressBar.resolveSizeAndState(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec, 0), ProgressBar.resolveSizeAndState(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec, 0));
    }

    /**
     * Places the thumb as a square of side currentThumbHeight, its left edge at the track position
     * for the current scale; drawThumb later shifts it left by half a side so it sits centered.
     * For width 300, padding 20 on each side and scale 0.25, available is 260 and the position is
     * 65; in mirrored RTL the left edge becomes 260 - 65 = 195.
     */
    private void setThumbPos(int width, Drawable drawable, float scale, int offset) {
        int top;
        int bottom;
        int thumbHeight = this.currentThumbHeight;
        int available = (width - getPaddingLeft()) - getPaddingRight();
        float availableWidth = available;
        this.currentThumbPosition = (int) ((scale * availableWidth) + 0.5f);
        // Integer.MIN_VALUE, passed by the setProgressInternal overloads, keeps the current
        // vertical bounds so a progress change moves the thumb only sideways.
        if (offset == Integer.MIN_VALUE) {
            Rect bounds = drawable.getBounds();
            top = bounds.top;
            bottom = bounds.bottom;
        } else {
            // Centers the grown square on the intrinsic thumb height. With an intrinsic height of
            // 24, a current height of 30 and an offset of 10: (24 - 30) / 2 + 10 = -3 + 10 = 7.
            top = ((drawable.getIntrinsicHeight() - this.currentThumbHeight) / 2) + offset;
            bottom = top + thumbHeight;
        }
        int left;
        if (isLayoutRtl() && this.mMirrorForRtl) {
            left = available - this.currentThumbPosition;
        } else {
            left = this.currentThumbPosition;
        }
        int right = left + thumbHeight;
        Drawable background = getBackground();
        if (background != null) {
            // Thumb bounds are relative to the track origin, so padding and the thumb offset are
            // added to give the background its hotspot in view coordinates.
            int hotspotLeft = getPaddingLeft() - this.mThumbOffset;
            int paddingTop = getPaddingTop();
            background.setHotspotBounds(hotspotLeft + left, paddingTop + top, hotspotLeft + right, paddingTop + bottom);
        }
        drawable.setBounds(left, top, right, bottom);
        // Runs after every thumb move so the system gesture exclusion area follows the thumb.
        updateGestureExclusionRects();
    }

    /**
     * Called after a key press or accessibility action has changed progress; empty here.
     */
    void onKeyChange() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        if (isEnabled()) {
            int increment = this.mKeyProgressIncrement;
            if (keyCode != 21) {
                if (keyCode != 22) {
                    if (keyCode == 69) {
                        increment = -increment;
                    } else if (keyCode != 70 && keyCode != 81) {
                        return super.onKeyDown(keyCode, keyEvent);
                    }
                }
            } else {
                increment = -increment;
            }
            if (isLayoutRtl()) {
                increment = -increment;
            }
            if (setProgressInternal(getProgress() + increment, true, true, false)) {
                onKeyChange();
                return true;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        if (super.performAccessibilityAction(action, arguments)) {
            return true;
        }
        if (!isEnabled()) {
            return false;
        }
        if ((getProgress() <= getMinCompat() && action == 8192) || (getProgress() >= getMax() && action == 4096)) {
            return false;
        }
        if ((action != 4096 && action != 8192) || !canUserSetProgress()) {
            return false;
        }
        // Step is 5 percent of the range, rounded, never below 1: a range of 100 gives 5, a range
        // of 30 gives round(1.5) = 2, and a range of 10 gives round(0.5) = 1.
        int step = Math.max(1, Math.round((getMax() - getMinCompat()) / 20.0f));
        if (action == 8192) {
            step = -step;
        }
        if (setProgressInternal(getProgress() + step, true, true, false)) {
            onKeyChange();
            return true;
        }
        return false;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        super.onDraw(canvas);
        drawTrack(canvas);
        drawThumb(canvas);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        updateThumbAndTrackPos(width, height);
        resetSrcBitmap();
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (this.oldOrientation != configuration.orientation) {
            this.mMaxSrcBitmap = null;
            this.oldOrientation = configuration.orientation;
        }
        setColorFromSystem();
        updateThumbAndTrackPos(getWidth(), getHeight());
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            dismissToast();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // 8 is View.GONE and 4 is View.INVISIBLE; the toast is hidden for either.
        if (visibility == 8 || visibility == 4) {
            dismissToast();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (this.mIsToastDelayed) {
            this.mDelayHandler.removeCallbacks(this.mDelayedToast);
        }
        PopupWindow popupWindow = this.mToastWindow;
        if (popupWindow != null && popupWindow.isShowing()) {
            this.mToastWindow.dismiss();
        }
        super.onDetachedFromWindow();
    }

    void drawThumb(Canvas canvas) {
        Drawable drawable = this.mThumb;
        if (drawable != null) {
            int save = canvas.save();
            // Shifts the canvas to the track origin and back by half the thumb side, so the
            // thumb's center lands on its track position.
            canvas.translate(getPaddingLeft() - (this.currentThumbHeight / 2), getPaddingTop());
            drawable.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    /**
     * Draws a rounded rectangle bitmap in DST_IN mode, which keeps only the pixels already drawn
     * by the progress drawable that lie under the bitmap's opaque area, giving the thickened track
     * rounded ends. This runs on the software layer chosen in setupVigourTheme.
     */
    private void drawCircleRect(Canvas canvas) {
        // The mask is widened by the thumb offset so it covers the whole drawn track.
        int trackWidth = ((getWidth() - getPaddingLeft()) - getPaddingRight()) + this.mThumbOffset;
        int minTrackHeight = this.minHeight;
        // Only mask the track while it is thicker than its resting height.
        if (minTrackHeight <= 0 || this.currentHeigh <= minTrackHeight || trackWidth <= 0) {
            return;
        }
        // Rebuilt at the current height on every frame while thickened; makeCircleSrc recycles the
        // previous bitmap first.
        this.mMidSrcBitmap = makeCircleSrc(trackWidth, this.currentHeigh);
        // Aligns the mask with the progress drawable bounds that updateThumbAndTrackPos set,
        // centering it in the view only when no drawable exists.
        int top = getCurrentDrawableCompat() != null ? getCurrentDrawableCompat().getBounds().top : ((getHeight() - this.currentHeigh) - 1) / 2;
        // Flag value 3 sets ANTI_ALIAS_FLAG and FILTER_BITMAP_FLAG for the bitmap draw.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        this.mPaint.reset();
        this.mPaint.setAntiAlias(true);
        this.mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // In mirrored RTL the mask starts one thumb offset further left, matching the extra width
        // added above.
        if (isLayoutRtl() && this.mMirrorForRtl) {
            canvas.drawBitmap(this.mMidSrcBitmap, getPaddingLeft() - this.mThumbOffset, top, this.mPaint);
        } else {
            canvas.drawBitmap(this.mMidSrcBitmap, getPaddingLeft(), top, this.mPaint);
        }
        // Clearing the transfer mode matters because makeSrc and makeCircleSrc reuse mPaint to
        // draw their bitmaps.
        this.mPaint.setXfermode(null);
    }

    /**
     * Package-private hook; this version only applies the rounded mask.
     */
    void drawTrack(Canvas canvas) {
        drawCircleRect(canvas);
    }

    private void setHotspot(float x, float y) {
        Drawable background = getBackground();
        if (background != null) {
            background.setHotspot(x, y);
        }
    }

    /**
     * Marks the view pressed, redraws the thumb, flags the drag, notifies the listener, jumps
     * progress to the finger without animation and then claims the gesture from the parent, in
     * that order.
     */
    private void startDrag(MotionEvent motionEvent) {
        setPressed(true);
        if (this.mThumb != null) {
            invalidate(this.mThumb.getBounds());
        }
        this.mIsDragging = true;
        onStartTrackingTouch();
        trackTouchEvent(motionEvent, false);
        attemptClaimDrag();
    }

    private void attemptClaimDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Maps a touch X to progress. For width 300 and padding 20 on each side the track is 260 wide:
     * x = 150 gives scale 130 / 260 = 0.5, so progress 50 on a 0 to 100 range. Left of the padding
     * gives 0; right of the track keeps scale 1.0, the maximum.
     */
    private void trackTouchEvent(MotionEvent motionEvent, boolean animate) {
        final float x = motionEvent.getX();
        float y = motionEvent.getY();
        int width = getWidth();
        int trackWidth = (width - getPaddingLeft()) - getPaddingRight();
        float scale = 1.0f;
        float progressOffset = 0.0f;
        // Mirrored RTL reads the track from the right: x = 150 gives (260 - 150 + 20) / 260 = 0.5,
        // past the right edge gives 0 and left of the padding keeps 1.0.
        if (isLayoutRtl() && this.mMirrorForRtl) {
            if (x > width - getPaddingLeft()) {
                scale = 0.0f;
            } else if (!(x < getPaddingLeft())) {
                scale = (((trackWidth - x) + getPaddingLeft()) / trackWidth) + this.mTouchThumbOffset;
                progressOffset = this.mTouchProgressOffset;
            }
        } else if (x < getPaddingLeft()) {
            scale = 0.0f;
        } else if (!(x > width - getPaddingRight())) {
            scale = ((x - getPaddingLeft()) / trackWidth) + this.mTouchThumbOffset;
            progressOffset = this.mTouchProgressOffset;
        }
        final float finalProgress = progressOffset + ((scale * (getMax() - getMinCompat())) + getMinCompat());
        setHotspot(x, y);
        // The non-animated path used during drags sets progress with fromUser true and does not
        // end tracking.
        if (!animate) {
            setProgressInternal(Math.round(finalProgress), true, false);
            return;
        }
        // A tap animates from the current progress to the target. Each frame uses the two-argument
        // setProgressInternal, which skips the listener, and moves the toast. On end or cancel the
        // final value is set with forceNotify, so the listener always receives it, and then
        // tracking ends.
        if (this.clickAnimEnable) {
            final float startProgress = getProgress();
            ValueAnimator ofFloat = ValueAnimator.ofFloat(startProgress, finalProgress);
            ofFloat.setInterpolator(this.mTranslateInterpolator);
            ofFloat.setDuration(this.translate_anim_time);
            this.translateAnimator = ofFloat;
            ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                    VigourSeekbar.this.setProgressInternal(Math.round(floatValue), false);
                    VigourSeekbar.this.triggerToast(Math.round(finalProgress), Math.round(floatValue));
                }
            });
            this.translateAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    VigourSeekbar.this.setProgressInternal(Math.round(finalProgress), true, false, true);
                    VigourSeekbar.this.onStopTrackingTouch();
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    VigourSeekbar.this.setProgressInternal(Math.round(finalProgress), true, false, true);
                    VigourSeekbar.this.onStopTrackingTouch();
                }
            });
            // Shows the toast at once with the starting value so it appears before the first
            // animation frame.
            triggerToast(Math.round(finalProgress), Math.round(startProgress));
            ValueAnimator valueAnimator = this.translateAnimator;
            if (valueAnimator != null) {
                valueAnimator.start();
                return;
            }
            return;
        }
        // With click animation off, the tap lands in one step and tracking ends right away.
        setProgressInternal(Math.round(finalProgress), true, false, false);
        onStopTrackingTouch();
    }

    /**
     * Sets the flag even when the global theme skips the animation, so touch handling still knows
     * the touch began on the thumb. Each frame sets currentHeigh = min + (max - min) * f and moves
     * the thumb side from its intrinsic height toward maxHeight: with min 4, max 20 and f 0.5 the
     * track is 12, and a 24 px thumb is 22, shrinking toward maxHeight because it starts larger.
     */
    private void startStrengthenAnim() {
        this.startStrengthenAnim = true;
        if (this.isApplyGlobalTheme && this.mGlobalThemeDrawable != null) {
            return;
        }
        this.shrinkThumbAnimator.cancel();
        this.strengthenThumbAnimator.start();
        // Old listeners are removed before the new one is added, so frames are not applied twice
        // after repeated presses.
        this.strengthenThumbAnimator.removeAllUpdateListeners();
        this.strengthenThumbAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                VigourSeekbar.this.currentHeigh = (int) (VigourSeekbar.this.minHeight + ((VigourSeekbar.this.maxHeight - VigourSeekbar.this.minHeight) * floatValue));
                VigourSeekbar.this.currentThumbHeight = (int) (VigourSeekbar.this.mThumb.getIntrinsicHeight() + ((VigourSeekbar.this.maxHeight - VigourSeekbar.this.mThumb.getIntrinsicHeight()) * floatValue));
                VigourSeekbar vigourSeekbar = VigourSeekbar.this;
                vigourSeekbar.updateThumbAndTrackPos(vigourSeekbar.getWidth(), VigourSeekbar.this.getHeight());
            }
        });
    }

    /**
     * Runs from the snapshot back to the resting sizes, with a duration in proportion to how far
     * the track grew. With shrink time 300, min 4, max 20 and current 12 the duration is 300 * 8 /
     * 16 = 150 ms; when the track never grew the difference is 0 and so is the duration.
     */
    private void startShrinkAnim() {
        this.startStrengthenAnim = false;
        if (this.isApplyGlobalTheme && this.mGlobalThemeDrawable != null) {
            return;
        }
        this.strengthenThumbAnimator.cancel();
        this.mAnimEndHeight = this.currentHeigh;
        this.mAnimEndThumbHeight = this.currentThumbHeight;
        this.shrinkThumbAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // Shorter shrink when the track has not fully expanded yet.
        this.shrinkThumbAnimator.setDuration((this.shrink_anim_time * (this.currentHeigh - this.minHeight)) / (this.maxHeight - this.minHeight));
        this.shrinkThumbAnimator.start();
        this.shrinkThumbAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                // Interpolates from the snapshot to minHeight for the track and to the intrinsic
                // height for the thumb.
                VigourSeekbar.this.currentHeigh = (int) (VigourSeekbar.this.mAnimEndHeight + ((VigourSeekbar.this.minHeight - VigourSeekbar.this.mAnimEndHeight) * floatValue));
                VigourSeekbar.this.currentThumbHeight = (int) (VigourSeekbar.this.mAnimEndThumbHeight + ((VigourSeekbar.this.mThumb.getIntrinsicHeight() - VigourSeekbar.this.mAnimEndThumbHeight) * floatValue));
                VigourSeekbar vigourSeekbar = VigourSeekbar.this;
                vigourSeekbar.updateThumbAndTrackPos(vigourSeekbar.getWidth(), VigourSeekbar.this.getHeight());
            }
        });
    }

    /**
     * Maps the fillet level to a corner radius in dp: 0 gives 3, 2 gives 11, 3 gives 15 and any
     * other value 8. Before the toast views exist it does nothing.
     */
    private void setToastRadius(int filletLevel) {
        if (this.mToastTextView == null || this.mToastView == null) {
            return;
        }
        int radiusDp;
        if (filletLevel == 0) {
            radiusDp = 3;
        } else if (filletLevel == 2) {
            radiusDp = 11;
        } else if (filletLevel == 3) {
            radiusDp = 15;
        } else {
            radiusDp = 8;
        }
        setViewRadius(this.mToastView, VResUtils.dp2Px(radiusDp));
    }

    /**
     * Rounds the view by clipping it to a rounded outline of the given radius in pixels,
     * recomputed from the view's size each time the outline is queried.
     */
    private void setViewRadius(View view, final float radius) {
        if (view != null) {
            view.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View outlineView, Outline outline) {
                    outline.setRoundRect(0, 0, outlineView.getWidth(), outlineView.getHeight(), radius);
                }
            });
            view.setClipToOutline(true);
        }
    }

    /**
     * Cancels the pending auto-dismiss before hiding, so a later delayed run cannot act on a popup
     * reopened since.
     */
    public void dismissToast() {
        if (this.mIsToastDelayed && this.mDelayHandler != null && this.mDelayedToast != null) {
            this.mDelayHandler.removeCallbacks(this.mDelayedToast);
        }
        PopupWindow popupWindow = this.mToastWindow;
        if (popupWindow != null && popupWindow.isShowing()) {
            this.mToastWindow.dismiss();
        }
    }

    /**
     * Delayed dismissal: it hides the popup only while the finger is up, so a finger held still
     * keeps the bubble, and the touch end then arms it again through triggerToast.
     */
    private class DelayedToast implements Runnable {
        private DelayedToast() {
        }

        @Override
        public void run() {
            if (VigourSeekbar.this.mToastWindow.isShowing() && VigourSeekbar.this.mIsToastDelayed && !VigourSeekbar.this.mIsTouching) {
                VigourSeekbar.this.mToastWindow.dismiss();
            }
        }
    }

    /**
     * A negative targetProgress shows the current progress. The text is set before
     * transToastLocation measures the view, since the size depends on the text. Opening the popup
     * is posted to the handler and so runs on a later message, and each call pushes the
     * auto-dismiss back by mToastDelayTime.
     */
    private void show(final int x, int progress, int targetProgress) {
        if (targetProgress < 0) {
            targetProgress = progress;
        }
        setToastContent(targetProgress);
        final int[] location = new int[2];
        transToastLocation(location, x);
        if (this.isToastValid) {
            if (!isShow()) {
                this.mDelayHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        VigourSeekbar.this.mToastWindow.showAsDropDown(VigourSeekbar.this, location[0], location[1]);
                        if (VigourSeekbar.this.mToastView != null) {
                            VigourSeekbar.this.mToastView.startAnimation(AnimationUtils.loadAnimation(VigourSeekbar.this.mContext, R.anim.torviria_seekbar_popup_view_show_rom14_0));
                        }
                    }
                });
            }
            if (this.mIsToastDelayed) {
                this.mDelayHandler.removeCallbacks(this.mDelayedToast);
                this.mDelayHandler.postDelayed(this.mDelayedToast, this.mToastDelayTime);
                return;
            }
            return;
        }
        dismissSpecialCase();
    }

    /**
     * Moves an open popup only; -1 for width and height leaves the popup's size as it is. Like
     * show, it pushes the auto-dismiss back.
     */
    private void update(int x, int progress, int targetProgress) {
        if (targetProgress < 0) {
            targetProgress = progress;
        }
        setToastContent(targetProgress);
        final int[] location = new int[2];
        transToastLocation(location, x);
        if (this.isToastValid) {
            if (isShow()) {
                this.mDelayHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        VigourSeekbar.this.mToastWindow.update(VigourSeekbar.this, location[0], location[1], -1, -1);
                    }
                });
                if (this.mIsToastDelayed) {
                    this.mDelayHandler.removeCallbacks(this.mDelayedToast);
                    this.mDelayHandler.postDelayed(this.mDelayedToast, this.mToastDelayTime);
                    return;
                }
                return;
            }
            return;
        }
        dismissSpecialCase();
    }

    /**
     * Centers the taller of thumb and track in the content height, which the local named
     * paddingTop holds. For height 60 with no padding, a 24 px thumb and a 4 px track: thumbTop =
     * 18 and trackTop = 10 + 18 = 28. With a 30 px track: trackTop = 15 and thumbTop = 15 + 3 =
     * 18.
     */
    private void updateThumbAndTrackPos(int width, int height) {
        int thumbTop;
        int trackTop;
        Drawable currentDrawableCompat = getCurrentDrawableCompat();
        Drawable drawable = this.mThumb;
        int paddingTop = (height - getPaddingTop()) - getPaddingBottom();
        // Uses the intrinsic thumb height, not currentThumbHeight; setThumbPos then centers the
        // grown square on this.
        int intrinsicHeight = drawable == null ? 0 : drawable.getIntrinsicHeight();
        int trackHeight = this.currentHeigh;
        // Center the taller of thumb and track, then center the other inside it.
        if (intrinsicHeight > trackHeight) {
            thumbTop = (paddingTop - intrinsicHeight) / 2;
            trackTop = ((intrinsicHeight - trackHeight) / 2) + thumbTop;
        } else {
            trackTop = (paddingTop - trackHeight) / 2;
            thumbTop = trackTop + ((trackHeight - intrinsicHeight) / 2);
        }
        if (currentDrawableCompat != null) {
            // Bounds are relative to the track origin, whose width is the content width.
            currentDrawableCompat.setBounds(0, trackTop, (width - getPaddingRight()) - getPaddingLeft(), trackTop + trackHeight);
        }
        if (drawable != null) {
            setThumbPos(width, drawable, getScale(), thumbTop);
        }
    }

    /**
     * Fraction of the range covered by progress: min 0, max 200 and progress 50 give 0.25. A range
     * of zero or below gives 0, so nothing is divided by zero.
     */
    private float getScale() {
        int minCompat = getMinCompat();
        int range = getMax() - minCompat;
        return range > 0 ? (float) (getProgress() - minCompat) / range : 0.0f;
    }

    /**
     * VThemeIconUtils picks which of the four callbacks to run from isFollowSystemColor and the
     * system state.
     */
    private void setColorFromSystem() {
        VThemeIconUtils.setSystemColorOS4(getContext(), this.isFollowSystemColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorRom13AndLess(float rom) {
                VigourSeekbar.this.setSeekbarSystemColorRom13AndLess(rom);
            }

            @Override
            public void setSystemColorByDayModeRom14(int[] colors) {
                VigourSeekbar.this.setSeekbarSystemColorByDayModeRom14(colors);
            }

            @Override
            public void setSystemColorNightModeRom14(int[] colors) {
                VigourSeekbar.this.setSeekbarSystemColorNightModeRom14(colors);
            }

            @Override
            public void setViewDefaultColor() {
                VigourSeekbar.this.setSeekbarViewDefaultColor();
            }
        });
    }

    /**
     * Index values select colors from the array VThemeIconUtils supplies; the thumb uses one color
     * for enabled and disabled, and the toast text turns black when isBlackSystemColor reports
     * true.
     */
    private void setSeekbarSystemColorNightModeRom14(int[] colors) {
        changeThumbColor(colors[1], colors[1]);
        changeProgressColor(colors[7], colors[1]);
        changeToastColor(colors[1], VThemeIconUtils.isBlackSystemColor(colors));
    }

    private void setSeekbarSystemColorByDayModeRom14(int[] colors) {
        changeThumbColor(colors[2], colors[2]);
        changeProgressColor(colors[11], colors[2]);
        changeToastColor(colors[2], false);
    }

    /**
     * Acts only when a system primary color is available (not -1); otherwise the current colors
     * stay.
     */
    private void setSeekbarSystemColorRom13AndLess(float rom) {
        int systemPrimaryColor = VThemeIconUtils.getSystemPrimaryColor();
        if (systemPrimaryColor != -1) {
            changeThumbColor(systemPrimaryColor, systemPrimaryColor);
            changeProgressColor(this.mContext.getResources().getColor(R.color.torviria_seekbar_color_seekbar_background_rom13_5), systemPrimaryColor);
            changeToastColor(systemPrimaryColor, false);
        }
    }

    /**
     * Restores user or theme colors in priority order. Progress: global theme drawable, then user
     * colors, then user drawable, then the theme main color, where 0 leaves the current drawable.
     * Thumb: user colors, then user thumb, then the theme main color. Toast: user color, else the
     * theme main color, where 0 leaves the toast unchanged.
     */
    private void setSeekbarViewDefaultColor() {
        Drawable drawable;
        if (this.isApplyGlobalTheme && (drawable = this.mGlobalThemeProgressDrawable) != null) {
            setProgressDrawableInternal(drawable);
        } else if (this.isSetProgressColor) {
            setProgressDrawableInternal(VSeekbarUtil.createCustomSeekBarDrawable(this.mContext, this.mProgressBgColor, this.mProgressColor, this.mSecondaryProgressColor, this.minHeight));
        } else if (this.isProgressDrawableFromUser && this.mUserProgressDrawable != null) {
            setProgressDrawableInternal(this.mUserProgressDrawable);
        } else {
            int themeMainColor = VThemeIconUtils.getThemeMainColor(this.mContext);
            if (themeMainColor != 0) {
                setProgressDrawableInternal(VSeekbarUtil.createCustomSeekBarDrawable(this.mContext, this.mContext.getResources().getColor(R.color.torviria_seekbar_color_seekbar_background_rom13_5), themeMainColor, this.mContext.getResources().getColor(R.color.torviria_seekbar_progress_horizontal_second_color_rom13_5), this.minHeight));
            }
        }
        if (this.isSetThumbColor) {
            changeThumbColor(this.mEnableColor, this.mDisableColor);
        } else if (this.isThumbFromUser && this.mUserThumb != null) {
            setThumbInternal(this.mUserThumb);
        } else {
            int thumbThemeColor = VThemeIconUtils.getThemeMainColor(this.mContext);
            if (thumbThemeColor != 0) {
                changeThumbColor(thumbThemeColor, thumbThemeColor);
            }
        }
        int toastColor;
        if (this.isSetToastColor) {
            toastColor = this.mToastBgColor;
        } else {
            toastColor = VThemeIconUtils.getThemeMainColor(this.mContext);
            if (toastColor == 0) {
                return;
            }
        }
        changeToastColor(toastColor, false);
    }

    /**
     * Builds a new rectangle background on each call (shape 0 is RECTANGLE) with no corner radius,
     * since rounding comes from the outline that checkFollowRadius reapplies at the end. A global
     * theme toast color replaces the argument, and then blackText has no effect.
     */
    private void changeToastColor(int color, boolean blackText) {
        if (this.mToastTextView == null) {
            return;
        }
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(0);
        gradientDrawable.setCornerRadius(VResUtils.dp2Px(0));
        if (this.isApplyGlobalTheme && this.mGlobalThemeToastBgId > 0) {
            gradientDrawable.setColor(VResUtils.getColor(this.mContext, this.mGlobalThemeToastBgId));
            this.mToastTextView.setBackground(gradientDrawable);
        } else {
            gradientDrawable.setColor(color);
            this.mToastTextView.setBackground(gradientDrawable);
            if (blackText) {
                this.mToastTextView.setTextColor(Color.parseColor("#000000"));
            }
        }
        checkFollowRadius();
    }

    /**
     * A global theme thumb replaces the given colors; otherwise the two tinted vectors are rebuilt
     * and wrapped in a new selector.
     */
    private void changeThumbColor(@ColorInt int enableColor, @ColorInt int disableColor) {
        if (this.isApplyGlobalTheme && this.mGlobalThemeDrawable != null) {
            setThumbInternal(this.mGlobalThemeDrawable);
        } else {
            setThumbInternal(VSeekbarUtil.createThumbSelector(this.mContext, VSeekbarUtil.setVecFillColor(this.mContext, R.drawable.torviria_seekbar_thumb_normal_light_enable_rom13_5, "SEEKBAR_THUMB_ROM13_5", enableColor), VSeekbarUtil.setVecFillColor(this.mContext, R.drawable.torviria_seekbar_thumb_normal_light_disable_rom13_5, "SEEKBAR_THUMB_ROM13_5", disableColor)));
        }
    }

    /**
     * The third color is derived from progressColor by VSeekbarUtil.getDisableColor with factor
     * 0.46f.
     */
    private void changeProgressColor(int bgColor, int progressColor) {
        if (this.isApplyGlobalTheme && this.mGlobalThemeProgressDrawable != null) {
            setProgressDrawableInternal(this.mGlobalThemeProgressDrawable);
        } else {
            setProgressDrawableInternal(VSeekbarUtil.createCustomSeekBarDrawable(this.mContext, bgColor, progressColor, VSeekbarUtil.getDisableColor(progressColor, 0.46f), this.minHeight));
        }
    }

    void onStartTrackingTouch() {
        OnSeekBarChangeListener onSeekBarChangeListener = this.mOnSeekBarChangeListener;
        if (onSeekBarChangeListener != null) {
            onSeekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    void onStopTrackingTouch() {
        OnSeekBarChangeListener onSeekBarChangeListener = this.mOnSeekBarChangeListener;
        if (onSeekBarChangeListener != null) {
            onSeekBarChangeListener.onStopTrackingTouch(this);
        }
    }

    /**
     * Accessibility actions are refused while indeterminate or disabled.
     */
    boolean canUserSetProgress() {
        return !isIndeterminate() && isEnabled();
    }

    /**
     * Disabled views return false so touches pass through. Touches away from the thumb are still
     * consumed; a later sideways move past the slop starts a drag, and an up counts as a tap.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!isEnabled()) {
            return false;
        }
        int action = motionEvent.getAction();
        if (action != 0) {
            if (action == 1) {
                // ACTION_UP: a tap whose touch began on the thumb jumps without animation and ends
                // tracking here; other taps animate and end tracking when the animator ends. A
                // drag takes the final finger position and ends. Both then shrink the track.
                this.mMovingX = -10000.0f;
                this.mIsTouching = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (this.mIsTouchAbandoned) {
                    this.mIsTouchAbandoned = false;
                    return false;
                }
                if (!this.mIsDragging) {
                    this.mIsDragging = true;
                    onStartTrackingTouch();
                    trackTouchEvent(motionEvent, !this.startStrengthenAnim);
                    this.mIsDragging = false;
                    if (this.startStrengthenAnim) {
                        onStopTrackingTouch();
                    }
                } else {
                    trackTouchEvent(motionEvent, false);
                    this.mIsDragging = false;
                    onStopTrackingTouch();
                    setPressed(false);
                }
                startShrinkAnim();
                triggerToast(-1, -1);
                invalidate();
                return true;
            }
            if (action != 2) {
                if (action != 3) {
                    return true;
                }
                // ACTION_CANCEL ends any drag without touching progress, then shrinks the track
                // like an up.
                this.mMovingX = -10000.0f;
                this.mIsTouching = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (this.mIsTouchAbandoned) {
                    this.mIsTouchAbandoned = false;
                    return false;
                }
                if (this.mIsDragging) {
                    this.mIsDragging = false;
                    onStopTrackingTouch();
                    setPressed(false);
                }
                startShrinkAnim();
                triggerToast(-1, -1);
                invalidate();
                return true;
            }
            getParent().requestDisallowInterceptTouchEvent(true);
            if (!this.mIsDragging) {
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                // A mostly vertical move that did not start on the thumb is handed back to the parent.
                if ((Math.abs(y - this.mTouchDownY) > this.mScaledTouchSlop || y < 0.0f) && !this.startStrengthenAnim) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    this.mIsTouchAbandoned = true;
                    return false;
                }
                if (!this.mIsTouchAbandoned && Math.abs(x - this.mTouchDownX) > this.mScaledTouchSlop) {
                    // A drag that began away from the thumb starts the grow animation here, at the
                    // moment the drag is recognized.
                    if (!this.startStrengthenAnim) {
                        startStrengthenAnim();
                    }
                    triggerToast(-1, -1);
                    startDrag(motionEvent);
                }
            } else {
                // While dragging, the finger X is stored so the toast follows the finger, not the
                // rounded progress.
                this.mMovingX = motionEvent.getX();
                trackTouchEvent(motionEvent, false);
                triggerToast(-1, -1);
            }
        } else {
            this.mIsTouching = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            // ACTION_DOWN grows the track only when the touch lies within one thumb side of the
            // thumb horizontally. With padding 20, position 130 and side 24, a down at 140 gives
            // |140 - 20 - 130| = 10, close enough; in mirrored RTL the distance is |(x -
            // paddingRight) - trackWidth + position|.
            int trackWidth = (getWidth() - getPaddingLeft()) - getPaddingRight();
            this.mTouchDownX = motionEvent.getX();
            this.mTouchDownY = motionEvent.getY();
            if (!isLayoutRtl() || !this.mMirrorForRtl) {
                if (Math.abs(this.mTouchDownX - getPaddingLeft() - this.currentThumbPosition) > this.currentThumbHeight) {
                    return true;
                }
            } else if (Math.abs(((this.mTouchDownX - getPaddingRight()) - trackWidth) + this.currentThumbPosition) > this.currentThumbHeight) {
                return true;
            }
            startStrengthenAnim();
            triggerToast(-1, -1);
        }
        return true;
    }

    /**
     * Offsets for showAsDropDown, which measures from the view's bottom-left corner. A 100 px wide
     * toast at x 150 gives 100. For a view 60 high, a 39 px offset and a 90 px toast, y = -30 - 39
     * - 90 = -159, placing the toast's bottom 39 px above the view's vertical middle.
     */
    private void transToastLocation(int[] location, int x) {
        // Both measure specs are 0, which is UNSPECIFIED, so the toast takes its natural size.
        this.mToastView.measure(0, 0);
        location[0] = x - (this.mToastView.getMeasuredWidth() / 2);
        location[1] = (-(getHeight() / 2)) - this.mToastYOffset;
        location[1] = location[1] - this.mToastView.getMeasuredHeight();
    }

    /**
     * The first argument is the value to display and the second the progress that sets the
     * position; a negative position value means the current progress.
     */
    private void triggerToast(int targetProgress, int progress) {
        int position;
        int offset;
        if (!this.isToastEnabled) {
            return;
        }
        if (progress < 0) {
            progress = getProgress();
        }
        int width = getWidth();
        int trackWidth = (width - getPaddingLeft()) - getPaddingRight();
        int range = getMax() - getMinCompat();
        float scale = (float) (progress - getMinCompat()) / range;
        // During a drag the toast follows the finger clamped to the track; in mirrored RTL the
        // result is mMovingX - width.
        if (this.mIsDragging && this.mMovingX != -10000.0f) {
            if (this.mMovingX <= getPaddingLeft()) {
                this.mMovingX = getPaddingLeft();
            }
            if (this.mMovingX >= width - getPaddingRight()) {
                this.mMovingX = width - getPaddingRight();
            }
            if (isLayoutRtl() && this.mMirrorForRtl) {
                position = -width;
                offset = (int) this.mMovingX;
            } else {
                position = (int) this.mMovingX;
                offset = 0;
            }
        } else if (isLayoutRtl() && this.mMirrorForRtl) {
            position = -((int) (trackWidth * scale));
            offset = -getPaddingRight();
        } else {
            position = (int) (trackWidth * scale);
            offset = getPaddingLeft();
        }
        int x = position + offset;
        if (!isShow()) {
            show(x, progress, targetProgress);
        } else {
            update(x, progress, targetProgress);
        }
    }

    /**
     * Closes at once only when auto-dismiss is off; with it on, DelayedToast closes the popup
     * later.
     */
    private void dismissSpecialCase() {
        if (this.mToastWindow.isShowing() && !this.mIsToastDelayed) {
            this.mToastWindow.dismiss();
        }
    }

    /**
     * Positive heights set earlier are kept, otherwise the dimension resources apply, and the
     * current track height resets to the resting height. Layer type 1 is LAYER_TYPE_SOFTWARE, the
     * layer the DST_IN mask draws on. mThumb must already be set, because its intrinsic height
     * seeds currentThumbHeight.
     */
    public void setupVigourTheme() {
        this.oldOrientation = getResources().getConfiguration().orientation;
        this.maxHeight = this.maxHeight > 0 ? this.maxHeight : this.mContext.getResources().getDimensionPixelSize(R.dimen.vigour_seekbar_maxHeight);
        int dimensionPixelSize = this.minHeight > 0 ? this.minHeight : this.mContext.getResources().getDimensionPixelSize(R.dimen.vigour_seekbar_minHeight);
        this.currentHeigh = dimensionPixelSize;
        this.minHeight = dimensionPixelSize;
        if (Build.VERSION.SDK_INT >= 29) {
            // On API 29 and above the minimum width is set to the resting track height.
            setMinWidth(this.minHeight);
        }
        setLayerType(1, null);
        this.mStrengthenPathInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(getContext(), R.anim.torviria_seekbar_strengthen_interpolator_rom13_5);
        this.mShrinkPathInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(getContext(), R.anim.torviria_seekbar_shrink_interpolator_rom13_5);
        this.mTranslateInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(getContext(), R.anim.torviria_seekbar_translate_interpolar_rom14_0);
        this.strengthen_anim_time = this.mContext.getResources().getInteger(R.integer.vigour_seekbar_shrengthen_time);
        this.shrink_anim_time = this.mContext.getResources().getInteger(R.integer.vigour_seekbar_shrink_time);
        this.translate_anim_time = this.mContext.getResources().getInteger(R.integer.torviria_seekbar_translate_time);
        this.strengthenThumbAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.shrinkThumbAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        this.currentThumbHeight = this.mThumb.getIntrinsicHeight();
        this.strengthenThumbAnimator.setInterpolator(this.mStrengthenPathInterpolator);
        this.strengthenThumbAnimator.setDuration(this.strengthen_anim_time);
        this.shrinkThumbAnimator.setInterpolator(this.mShrinkPathInterpolator);
        this.shrinkThumbAnimator.setDuration(this.shrink_anim_time);
        // trackTouchEvent builds a new animator for each animated tap; this one gives the field an
        // initial value.
        this.translateAnimator = ValueAnimator.ofFloat(0.0f, 100.0f);
        this.translateAnimator.setInterpolator(this.mTranslateInterpolator);
        this.translateAnimator.setDuration(this.translate_anim_time);
        // Flag value 1 is ANTI_ALIAS_FLAG; the paint is shared by the mask draw and both bitmap
        // builders.
        this.mPaint = new Paint(1);
    }

    /**
     * The popup wraps its content (-2 is WRAP_CONTENT). The vertical offset is 13 dp truncated to
     * pixels: at density 2.75 that is 35.75, stored as 35. A global theme toast color tints the
     * existing background with SRC_ATOP.
     */
    private void initToastView() {
        this.isFollowRadius = VThemeIconUtils.getFollowSystemFillet();
        this.mToastView = LayoutInflater.from(this.mContext).inflate(R.layout.torviria_layout_seekbar_toast_rom14_0, null);
        this.mToastWindow = new PopupWindow(this.mToastView, -2, -2);
        this.mToastWindow.setAnimationStyle(R.style.Widget_TorviRia_SeekBar_PopupAnimation);
        this.mToastTextView = (TextView) this.mToastView.findViewById(R.id.torviria_toast_textview);
        VReflectionUtils.setNightMode(this.mToastTextView, 0);
        if (VRomVersionUtils.getMergedRomVersion(this.mContext) >= 14.0f) {
            VTextWeightUtils.setTextWeight60(this.mToastTextView);
        }
        this.mToastYOffset = (int) (this.mContext.getResources().getDisplayMetrics().density * 13.0f);
        this.mGlobalThemeToastBgId = VGlobalThemeUtils.getGlobalIdentifier(this.mContext, R.color.torviria_vseekbar_toast_color_rom14_0, this.isApplyGlobalTheme, "torviria_vseekbar_toast_color_rom14_0", "color", "vivo");
        if (this.isApplyGlobalTheme && this.mGlobalThemeToastBgId > 0) {
            TextView textView = this.mToastTextView;
            if (textView != null && textView.getBackground() != null) {
                this.mToastTextView.getBackground().setColorFilter(new PorterDuffColorFilter(VResUtils.getColor(this.mContext, this.mGlobalThemeToastBgId), PorterDuff.Mode.SRC_ATOP));
            }
        }
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        this.mOnSeekBarChangeListener = onSeekBarChangeListener;
    }

    /**
     * Records the drawable as the user's choice and clears the user-color flag, so
     * setSeekbarViewDefaultColor restores this drawable.
     */
    @Override
    public void setProgressDrawable(Drawable drawable) {
        this.isSetProgressColor = false;
        this.isProgressDrawableFromUser = true;
        this.mUserProgressDrawable = drawable;
        setProgressDrawableInternal(drawable);
    }

    /**
     * Sets the drawable without touching the user-choice bookkeeping; every theme and system path
     * uses this.
     */
    private void setProgressDrawableInternal(Drawable drawable) {
        super.setProgressDrawable(drawable);
    }

    /**
     * Records the user's thumb and resets the animated side to its intrinsic height, 0 for null.
     */
    public void setThumb(Drawable drawable) {
        this.isSetThumbColor = false;
        this.isThumbFromUser = true;
        this.mUserThumb = drawable;
        this.currentThumbHeight = drawable != null ? drawable.getIntrinsicHeight() : 0;
        setThumbInternal(drawable);
    }

    /**
     * Unhooks the old thumb, hooks the new one and matches the layout direction on API 23 and
     * above. Layout is requested only when the size differs, and the thumb is placed only when it
     * replaced another one, so the first thumb is placed later by onSizeChanged. Setting the same
     * drawable again only redraws.
     */
    private void setThumbInternal(Drawable drawable) {
        boolean changed;
        Drawable oldThumb = this.mThumb;
        if (oldThumb != null && drawable != oldThumb) {
            oldThumb.setCallback(null);
            changed = true;
        } else {
            changed = false;
        }
        if (drawable != null) {
            drawable.setCallback(this);
            if (canResolveLayoutDirection() && Build.VERSION.SDK_INT >= 23) {
                drawable.setLayoutDirection(getLayoutDirection());
            }
            // mThumb still holds the old thumb here, so this compares new against old sizes; the
            // assignment has to come after this check.
            if (changed && (drawable.getIntrinsicWidth() != this.mThumb.getIntrinsicWidth() || drawable.getIntrinsicHeight() != this.mThumb.getIntrinsicHeight())) {
                requestLayout();
            }
        }
        this.mThumb = drawable;
        invalidate();
        if (!changed) {
            return;
        }
        updateThumbAndTrackPos(getWidth(), getHeight());
        if (drawable != null && drawable.isStateful()) {
            drawable.setState(getDrawableState());
        }
    }

    public void setThumbOffset(int thumbOffset) {
        this.mThumbOffset = thumbOffset;
        invalidate();
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        return SeekBar.class.getName();
    }

    /**
     * Frame-by-frame setter for the tap animation: it never calls the listener and always returns
     * true.
     */
    private boolean setProgressInternal(int progress, boolean animate) {
        if (Build.VERSION.SDK_INT >= 24) {
            super.setProgress(progress, animate);
        } else {
            super.setProgress(progress);
        }
        setThumbPos(getWidth(), getThumb(), getScale(), Integer.MIN_VALUE);
        return true;
    }

    public boolean setProgressInternal(int progress, boolean fromUser, boolean animate) {
        return setProgressInternal(progress, fromUser, animate, false);
    }

    /**
     * Returns true only when getProgress() reads differently afterward, whatever value was passed,
     * so a key press at the end of the range is handed on to the superclass. The listener runs on
     * a change or when forceNotify is set, which the tap animation uses to always report its final
     * value.
     */
    public boolean setProgressInternal(int progress, boolean fromUser, boolean animate, boolean forceNotify) {
        boolean result;
        int oldProgress = getProgress();
        if (Build.VERSION.SDK_INT >= 24) {
            super.setProgress(progress, animate);
            result = true;
        } else {
            super.setProgress(progress);
            result = true;
        }
        int newProgress = getProgress();
        result = newProgress != oldProgress;
        if (this.mOnSeekBarChangeListener != null && (newProgress != oldProgress || forceNotify)) {
            this.mOnSeekBarChangeListener.onProgressChanged(this, newProgress, fromUser);
        }
        setThumbPos(getWidth(), getThumb(), getScale(), Integer.MIN_VALUE);
        invalidate();
        return result;
    }

    /**
     * Stores the resting track height and resets the current height to it; the track mask and new
     * progress drawables use it.
     */
    @Override
    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
        this.currentHeigh = minHeight;
    }

    /**
     * Stores the pressed track height that the grow animation targets.
     */
    @Override
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setToastListener(VProgressSeekbarCompat.OnToastListener onToastListener) {
        this.mToastListener = onToastListener;
    }

    /**
     * Without a listener the text is progress as a percent of max in integer math: progress 30
     * with max 200 gives 15. isToastValid stays false when there is no text view, which makes show
     * and update fall through to dismissSpecialCase.
     */
    private void setToastContent(int progress) {
        this.isToastValid = false;
        TextView textView = this.mToastTextView;
        if (textView != null) {
            VProgressSeekbarCompat.OnToastListener onToastListener = this.mToastListener;
            if (onToastListener != null) {
                textView.setText(onToastListener.getText(progress));
            } else {
                textView.setText("" + progress * 100 / getMax());
            }
            this.isToastValid = true;
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        super.onInitializeAccessibilityEvent(accessibilityEvent);
        this.isHover = accessibilityEvent.getEventType() == 32768;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo accessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(accessibilityNodeInfo);
        if (isEnabled()) {
            int progress = getProgress();
            if (progress > getMinCompat()) {
                accessibilityNodeInfo.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
            }
            if (progress < getMax()) {
                accessibilityNodeInfo.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
            }
            if (progress >= getMax()) {
                accessibilityNodeInfo.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
            }
            if (progress <= getMinCompat()) {
                accessibilityNodeInfo.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
            }
        }
    }

    @Override
    public void setSystemGestureExclusionRects(@NonNull List<Rect> rects) {
        this.mUserGestureExclusionRects = rects;
        updateGestureExclusionRects();
    }

    /**
     * Converts the thumb bounds to view coordinates and grows them to min(view height,
     * mThumbExclusionMaxSize): a 24 px thumb in a 60 px view with a 48 px cap becomes 48 square,
     * 12 px more on each side. The list is cleared first, so the one reused rect never appears
     * twice. setSystemGestureExclusionRects exists from API 29.
     */
    private void updateGestureExclusionRects() {
        if (this.mThumb == null) {
            if (Build.VERSION.SDK_INT >= 29) {
                super.setSystemGestureExclusionRects(this.mUserGestureExclusionRects);
            }
            return;
        }
        this.mGestureExclusionRects.clear();
        this.mThumb.copyBounds(this.mThumbRect);
        this.mThumbRect.offset(getPaddingStart() - this.mThumbOffset, getPaddingTop());
        growRectTo(this.mThumbRect, Math.min(getHeight(), this.mThumbExclusionMaxSize));
        this.mGestureExclusionRects.add(this.mThumbRect);
        this.mGestureExclusionRects.addAll(this.mUserGestureExclusionRects);
        if (Build.VERSION.SDK_INT >= 29) {
            super.setSystemGestureExclusionRects(this.mGestureExclusionRects);
        }
    }

    /**
     * Fills a bitmap of the given size with an opaque red (-65536 is 0xFFFF0000) rounded
     * rectangle.
     */
    private Bitmap makeSrc(int width, int height) {
        Bitmap createBitmap = Bitmap.createBitmap(this.mContext.getResources().getDisplayMetrics(), width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        this.mPaint.setColor(-65536);
        canvas.drawRoundRect(0.0f, 0.0f, width, height, this.strengthRoundEnable ? height / 2 : 0.0f, this.strengthRoundEnable ? height / 2 : 0.0f, this.mPaint);
        return createBitmap;
    }

    /**
     * Builds masks at three heights; with min 4 and max 20, minSrcHeight is 12 and midSrcHeight
     * 16. Skipped while the view has no width or no track height.
     */
    private void resetSrcBitmap() {
        int trackWidth = (getWidth() - getPaddingLeft()) - getPaddingRight();
        if (trackWidth <= 0 || this.currentHeigh <= 0) {
            return;
        }
        this.minSrcHeight = (this.maxHeight + this.minHeight) / 2;
        this.midSrcHeight = (this.maxHeight + this.minSrcHeight) / 2;
        if (this.maxHeight > 0) {
            this.mMaxSrcBitmap = makeSrc(trackWidth, this.maxHeight);
        }
        if (this.minSrcHeight > 0) {
            this.mMinSrcBitmap = makeSrc(trackWidth, this.minSrcHeight);
        }
        if (this.midSrcHeight > 0) {
            this.mMidSrcBitmap = makeSrc(trackWidth, this.midSrcHeight);
        }
    }

    /**
     * Recycles the previous mask before allocating, since drawCircleRect calls this on every
     * thickened frame. DST_IN reads only the source alpha, so opaque white (-1) keeps every pixel
     * inside the rounded shape.
     */
    private Bitmap makeCircleSrc(int width, int height) {
        Bitmap bitmap = this.mMidSrcBitmap;
        if (bitmap != null) {
            bitmap.recycle();
        }
        this.mMidSrcBitmap = Bitmap.createBitmap(this.mContext.getResources().getDisplayMetrics(), width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(this.mMidSrcBitmap);
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        this.mPaint.setColor(-1);
        canvas.drawRoundRect(0.0f, 0.0f, width, height, this.strengthRoundEnable ? height / 2 : 0.0f, this.strengthRoundEnable ? height / 2 : 0.0f, this.mPaint);
        return this.mMidSrcBitmap;
    }

    /**
     * Callbacks for this class's own setters and touch flow; onProgressChanged fires from
     * setProgressInternal, and the tracking pair wraps each drag or tap.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(VigourSeekbar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VigourSeekbar seekBar);

        void onStopTrackingTouch(VigourSeekbar seekBar);
    }
}
