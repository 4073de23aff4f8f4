/*
 * A horizontal seek bar whose track carries a set of tick positions that progress snaps onto when
 * a drag or key press comes near one, with a haptic pulse when a tick is hit exactly. onTouchEvent
 * sorts each gesture into a tap, a drag or an abandoned touch, trackTouchEvent turns the x
 * coordinate into progress, and setProgressInternal snaps, vibrates, notifies the listener and
 * moves the thumb through setThumbPos. While pressed, the thumb grows and then shrinks back
 * through two ValueAnimators that rewrite mCurrentThumbWidth and mCurrentThumbHeight and lay the
 * thumb out again. Each frame draws the track, the tick marks, a rounded mask over the track and
 * then the thumb. setTickProgress has to run before the first draw with a tick mark and before any
 * progress change, because those paths read mTickProgress directly.
 */
package com.torviria.widget.vgearseekbar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VTickProgressBar extends VBaseSeekbar {
    private static final String TAG = "VTickProgressBar";
    private Paint mPaint;
    /**
     * Full opacity for Drawable.setAlpha; the disabled track alpha is this times mDisabledAlpha,
     * so 255 * 0.5 gives 127.
     */
    private final static int NO_ALPHA = 0xFF;
    /**
     * Mask bitmaps built by resetSrcBitmap at three heights; drawCircleRect replaces mMidSrcBitmap
     * through makeCircleSrc on each draw that passes its height checks.
     */
    private Bitmap mMaxSrcBitmap;
    private Bitmap mMidSrcBitmap;
    private Bitmap mMinSrcBitmap;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; once set, ACTION_MOVE feeds
     * trackTouchEvent directly instead of testing the touch slop.
     */
    private boolean mIsDragging;
    private boolean mIsTouching;
    /**
     * Index of the tick that last vibrated; setTickProgress seeds it with the starting tick so
     * that tick does not buzz when drawTickMarks first applies it.
     */
    private int mPreVibratorTick = -1;
    /**
     * Progress value at the last vibration, or -1 before any, which disables the re-arm distance
     * check in setProgressInternal.
     */
    private int mPreVibratorProgress = -1;
    /**
     * Lets the same tick vibrate a second time once progress has moved more than three snap gaps
     * away from mPreVibratorProgress; cleared after each vibration.
     */
    private boolean allowVibratorTick = false;
    private boolean enableVibrator = true;
    private boolean isSetThumbColor = false;
    /**
     * Colours passed to setThumbColor, kept so setSeekbarViewDefaultColor can rebuild the thumb
     * with them after system colouring is switched off.
     */
    @ColorInt
    private int mEnableColor;
    @ColorInt
    private int mDisableColor;
    private Drawable mUserThumb;
    private Drawable mUserProgressDrawable;
    /**
     * Records that setThumb supplied the thumb, so the default-colour path restores mUserThumb
     * instead of tinting the built-in drawable.
     */
    private boolean isThumbFromUser = false;
    private boolean isProgressDrawableFromUser = false;
    /**
     * Touch-down position, used to measure horizontal and vertical travel against mScaledTouchSlop
     * in ACTION_MOVE.
     */
    private float mTouchDownX = 0.0f;
    private float mTouchDownY = 0.0f;
    /**
     * Gap between thumb and finger at touch-down as a fraction of track width; trackTouchEvent
     * adds it to the scale so the thumb does not jump under the finger.
     */
    private float mTouchThumbOffset = 0.0f;

    /**
     * Distance in pixels a touch may travel before it counts as a horizontal drag or a vertical
     * scroll.
     */
    private int mScaledTouchSlop;

    /**
     * Progress units added to the computed value in trackTouchEvent when the touch lies inside the
     * padded track.
     */
    float mTouchProgressOffset;
    /**
     * Sentinel for "no x recorded"; while mMovingX and mLastMovingX both hold it,
     * setProgressInternal sees no leftward motion.
     */
    private static final int INVALID_MOVING_X = -10000;

    /**
     * Mask heights derived in resetSrcBitmap from maxHeight and minHeight.
     */
    private int midSrcHeight;
    private int minSrcHeight;
    /**
     * Thumb position in pixels from the start of the padded track, rounded from scale * available
     * in setThumbPos; ACTION_DOWN compares the touch against it.
     */
    private int currentThumbPosition = 0;
    /**
     * elapsedRealtime of the last vibration; a new one needs more than 200 ms since then.
     */
    private long mPreVibratorTime;
    /**
     * True from startStrengthenAnim until startShrinkAnim; tells ACTION_UP whether the press began
     * on the thumb and therefore whether to animate a tap.
     */
    private boolean startStrengthenAnim = false;
    private boolean isFollowSystemColor = false;
    /**
     * While false, dispatchTouchEvent stops the parent from intercepting between ACTION_DOWN and
     * ACTION_UP.
     */
    private boolean allowDispatchTouchEvent = false;
    /**
     * Rectangles set through setSystemGestureExclusionRects; merged with the thumb rectangle each
     * time the thumb moves.
     */
    @NonNull
    private List<Rect> mUserGestureExclusionRects = Collections.emptyList();
    /**
     * Reused list holding the thumb rectangle plus the user rectangles; cleared and rebuilt on
     * each update.
     */
    @NonNull
    private final List<Rect> mGestureExclusionRects = new ArrayList<>();
    /**
     * Upper bound, in pixels, on the side of the grown thumb exclusion rectangle.
     */
    private int mThumbExclusionMaxSize;
    private final Rect mThumbRect = new Rect();

    /**
     * Height of the rounded mask; drawCircleRect draws nothing unless it exceeds a positive
     * minHeight.
     */
    private int currentHeigh;
    /**
     * Animated thumb size; setThumbPos uses mCurrentThumbHeight for both the width and the height
     * of the thumb bounds.
     */
    private int mCurrentThumbWidth;
    private int mCurrentThumbHeight;
    /**
     * -1 means unset, so setupVigourTheme falls back to the dimension resources.
     */
    private int maxHeight = -1;
    private int minHeight = -1;
    /**
     * Durations in milliseconds read from integer resources for the grow animation and the tap
     * translation.
     */
    private int shrink_anim_time, translate_anim_time;
    private ValueAnimator mShrinkThumbAnimator;//恢复动画
    private ValueAnimator mThumbAnimator;//放大动画
    private ValueAnimator translateAnimator;//移动位置动画

    /**
     * Orientation at the last configuration, compared in onConfigurationChanged.
     */
    private int oldOrientation;

    public VTickProgressBar(Context context) {
        this(context, null);
    }

    public VTickProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.Widget_TorviRia_SeekBar_Level_os2_5);
    }

    public VTickProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.Widget_TorviRia_SeekBar_Level_os2_5);
    }

    /**
     * Progress values of the ticks, in the order they are drawn; mCurrentTick indexes this array,
     * and snapping and getLevel search it.
     */
    private int[] mTickProgress;
    private int mCurrentTick;
    private boolean mMirrorForRtl = false;
    /**
     * Set by setTickProgress so the next drawTickMarks moves progress onto
     * mTickProgress[mCurrentTick] once the view has a size.
     */
    private boolean mRefreshTick = false;
    private Drawable mTickMark;
    private Drawable mThumb;
    /**
     * Horizontal shift subtracted from the left padding for hotspot and exclusion bounds and added
     * to the mask width in drawCircleRect.
     */
    private int mThumbOffset;
    /**
     * Intrinsic thumb size captured by the grow animation and used as the target size of the
     * shrink animation.
     */
    private int mThumbWidth;
    private int mThumbHeight;
    /**
     * Progress step for each plus, minus or D-pad key press in onKeyDown.
     */
    private int mKeyProgressIncrement = 1;
    /**
     * Multiplier for the track alpha while disabled; values of 1 or above leave the alpha alone.
     */
    private float mDisabledAlpha = 0.5f;

    private Vibrator mVibrator;

    private Context mContext;
    private PathInterpolator mTranslateInterpolator;

    /**
     * Set when a touch turns out to be vertical before the thumb was pressed; ACTION_UP and
     * ACTION_CANCEL then clear it and return false without changing progress.
     */
    private boolean mIsTouchAbandoned = false;
    private float mMovingX = INVALID_MOVING_X;
    private float mLastMovingX = INVALID_MOVING_X;
    /**
     * Snap distance in progress units, recomputed in each setProgressInternal call from the track
     * width.
     */
    private int mStickProgressGap;

    /**
     * Whether a global theme applies; when it does and mGlobalThemeDrawable exists, that drawable
     * is the thumb and both size animations are skipped.
     */
    private boolean isApplyGlobalTheme;
    private StateListDrawable mGlobalThemeDrawable;

    public VTickProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The global theme check runs first because it decides which thumb drawable is installed
        // below.
        isApplyGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(context);
        VReflectionUtils.setNightMode(this, 0);
        mContext = context;
        if (isApplyGlobalTheme) {
            // Builds a normal, pressed and disabled thumb selector from global theme resources
            // looked up by name; a null selector falls through to the default thumb.
            int idThumbNormal = VGlobalThemeUtils.getGlobalIdentifier(context, "vigour_seek_thumb_normal_light", "drawable", "vivo");
            int idThumbPressed = VGlobalThemeUtils.getGlobalIdentifier(mContext, "vigour_seek_thumb_pressed_light", "drawable", "vivo");
            int idThumbDisable = VGlobalThemeUtils.getGlobalIdentifier(mContext, "vigour_seek_thumb_selected_light", "drawable", "vivo");
            mGlobalThemeDrawable = VSeekbarUtil.createThumbSelector(VResUtils.getDrawable(mContext, idThumbNormal),
                    VResUtils.getDrawable(mContext, idThumbPressed),
                    VResUtils.getDrawable(mContext, idThumbDisable));
            if (mGlobalThemeDrawable != null) {
                setThumbInternal(mGlobalThemeDrawable);
            }
        }

        // Default thumb: vector drawables filled with the track gradient end colour when enabled
        // and start colour when disabled, combined into a selector.
        if (!isApplyGlobalTheme || mGlobalThemeDrawable == null) {
            Drawable enableDrawable = VSeekbarUtil.setVecFillColor(mContext, R.drawable.torviria_seekbar_thumb_normal_light_enable_rom13_5, "SEEKBAR_THUMB_ROM13_5", getResources().getColor(R.color.torviria_seekbar_track_gradient_endColor_rom13_5));
            Drawable disableDrawable = VSeekbarUtil.setVecFillColor(mContext, R.drawable.torviria_seekbar_thumb_normal_light_disable_rom13_5, "SEEKBAR_THUMB_ROM13_5", getResources().getColor(R.color.torviria_seekbar_track_gradient_startColor_rom13_5));
            setThumbInternal(VSeekbarUtil.createThumbSelector(context,
                    enableDrawable,
                    disableDrawable));
        }
        // Tick marks, the mask, touch mapping and the thumb all mirror their x positions in
        // right-to-left layouts.
        mMirrorForRtl = true;
        // Tick mark is a square gradient drawable whose sides are seekbar_gear_width pixels.
        setTickMark(VSeekbarUtil.createGradientDrawable(
                getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width),
                getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width),
                getResources().getColor(R.color.torviria_seekbar_color_seekbar_tick_mark_rom13_5),
                false, 0.0f));
        // Uses the internal setter so isProgressDrawableFromUser stays false for the built-in
        // track.
        setProgressDrawableInternal(getResources().getDrawable(R.drawable.torviria_seekbar_level_horizontal_light_rom13_5));
        setThumbOffset(context.getResources().getDimensionPixelSize(R.dimen.seekbar_thumb_offset));

        mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThumbExclusionMaxSize = getResources().getDimensionPixelSize(R.dimen.seekbar_thumb_exclusion_max_size);
        // Has to run after a thumb is installed above, since it reads mThumb's intrinsic size, and
        // it creates the mPaint that drawing needs.
        setupVigourTheme();

        // getSystemService(Class) needs API 23; below that mVibrator stays null and vibrate() does
        // nothing.
        if (Build.VERSION.SDK_INT >= 23) {
            mVibrator = this.getContext().getSystemService(Vibrator.class);
        }
    }

    /**
     * Moves the draw callback from the old tick mark to the new one and copies layout direction
     * and drawable state across, so the mark invalidates this view and shows the right state at
     * once.
     */
    public void setTickMark(Drawable d) {
        if (mTickMark != null) {
            mTickMark.setCallback(null);
        }

        mTickMark = d;

        if (d != null) {
            d.setCallback(this);
            if (Build.VERSION.SDK_INT >= 23) {
                d.setLayoutDirection(getLayoutDirection());
            }
            if (d.isStateful()) {
                d.setState(getDrawableState());
            }
        }
        invalidate();
    }

    public Drawable getThumb() {
        return mThumb;
    }

    public int getThumbOffset() {
        return mThumbOffset;
    }

    public void setThumbOffset(int thumbOffset) {
        mThumbOffset = thumbOffset;
        invalidate();
    }

    /**
     * Records the drawable as user-supplied so setSeekbarViewDefaultColor can bring it back, then
     * installs it.
     */
    public void setThumb(Drawable d) {
        isThumbFromUser = true;
        mUserThumb = d;
        setThumbInternal(d);
    }

    /**
     * Installs a thumb without marking it as user-supplied; used by the theme and colour paths.
     */
    public void setThumbInternal(Drawable thumb) {
        boolean needUpdate;
        // Replacing a different existing thumb detaches the old one and triggers the size and
        // state refresh below; installing the first thumb or the same one does not.
        if (mThumb != null && thumb != mThumb) {
            mThumb.setCallback(null);
            needUpdate = true;
        } else {
            needUpdate = false;
        }

        if (thumb != null) {
            thumb.setCallback(this);
            if (canResolveLayoutDirection() && Build.VERSION.SDK_INT >= 23) {
                thumb.setLayoutDirection(getLayoutDirection());
            }
            if (needUpdate) {
                // Layout is requested only when the intrinsic size changes, because onMeasure
                // takes the thumb height into account.
                if (thumb.getIntrinsicWidth() != mThumb.getIntrinsicWidth() || thumb.getIntrinsicHeight() != mThumb.getIntrinsicHeight()) {
                    requestLayout();
                }
            }
            mThumb = thumb;
            invalidate();
            // State is copied only on replacement so a swapped-in selector shows pressed or
            // disabled correctly without waiting for the next state change.
            if (needUpdate && thumb != null && thumb.isStateful()) {
                int[] state = getDrawableState();
                thumb.setState(state);
            }
        }
    }

    public Drawable getTickMark() {
        return mTickMark;
    }

    /**
     * Stores the tick array by reference and the starting tick index; the progress move is
     * deferred to the next drawTickMarks, and the vibration memory is reset so the starting tick
     * stays silent.
     */
    public void setTickProgress(int[] tickProgress, int currentTick) {
        mTickProgress = tickProgress;
        mCurrentTick = currentTick;
        mRefreshTick = true;
        mPreVibratorProgress = -1;
        mPreVibratorTick = currentTick;
        invalidate();
    }

    /**
     * Dims the track while disabled and pushes the view state into the thumb and tick mark,
     * invalidating each only when its state actually changed.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable progressDrawable = getProgressDrawable();
        if (progressDrawable != null && mDisabledAlpha < 1.0f) {
            // With the default mDisabledAlpha of 0.5 the disabled track gets alpha 127; enabled it
            // returns to 255.
            progressDrawable.setAlpha(isEnabled() ? NO_ALPHA : (int) (NO_ALPHA * mDisabledAlpha));
        }//滑杆非enable状态的半透明

        if (mThumb != null) {
            if (mThumb.isStateful()) {
                if (mThumb.setState(getDrawableState())) {
                    invalidateDrawable(mThumb);
                }
            }
        }

        if (mTickMark != null) {
            if (mTickMark.isStateful()) {
                if (mTickMark.setState(getDrawableState())) {
                    invalidateDrawable(mTickMark);
                }
            }
        }
    }

    /**
     * Linear search for an exact match returning the first index, or -1; with ticks {0, 50, 100},
     * progress 50 gives 1 and 49 gives -1.
     */
    private int getLevel(int progress) {
        final int N = mTickProgress.length;
        for (int i = 0; i < N; i++) {
            if (progress == mTickProgress[i]) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (mThumb != null) {
            mThumb.jumpToCurrentState();
        }

        if (mTickMark != null) {
            mTickMark.jumpToCurrentState();
        }
    }

    /**
     * Calls VReflectionUtils.setCanvasNightMode with 0 on the canvas before children draw, as
     * onDraw and the mask canvases also do.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        super.dispatchDraw(canvas);
    }

    /**
     * Unless allowDispatchTouchEvent is set, the parent is barred from intercepting from
     * ACTION_DOWN until ACTION_UP, so a scrolling container cannot take a drag away.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!allowDispatchTouchEvent) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Forwards the touch hotspot to the thumb so a ripple in the thumb drawable starts under the
     * finger.
     */
    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (mThumb != null) {
            mThumb.setHotspot(x, y);
        }
    }

    /**
     * Moves the background hotspot to the touch point; called from trackTouchEvent for each
     * tracked position.
     */
    private void setHotspot(float x, float y) {
        Drawable background = getBackground();
        if (background != null) {
            background.setHotspot(x, y);
        }
    }

    /**
     * Draw order matters: the base class draws the track, the tick marks go over it, the mask then
     * trims the track to its rounded shape, and the thumb is drawn last so it stays on top.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        super.onDraw(canvas);
        drawTickMarks(canvas);
        drawCircleRect(canvas);
        drawThumb(canvas);
    }

    /**
     * Masks the track with a rounded bar of height currentHeigh, using DST_IN so existing pixels
     * survive only where the white rounded shape is opaque.
     */
    private void drawCircleRect(Canvas canvas) {
        int mWidth = getWidth();
        int mHeight = getHeight();
        // Mask width is the padded track width plus mThumbOffset, so it spans the area the thumb
        // can reach.
        int mRight = mWidth - getPaddingLeft() - getPaddingRight() + mThumbOffset;

        // Vertical centring fallback; with height 40 and currentHeigh 10 it gives (40 - 10 - 1) /
        // 2 = 14, and it is replaced by the track drawable's top when there is one.
        int mTop = (mHeight - currentHeigh - 1) / 2;
        // Nothing is masked unless the mask is taller than a positive minHeight, or when the track
        // has no width.
        if (minHeight <= 0 || currentHeigh <= minHeight) {
            return;
        }
        if (mRight <= 0) {
            return;
        }
        mMidSrcBitmap = makeCircleSrc(mRight, currentHeigh);
        if (getCurrentDrawableCompat() != null) {
            mTop = getCurrentDrawableCompat().getBounds().top;
        }
        int left = getPaddingLeft();
        int top = mTop;
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The paint is shared with the mask builders, so it is reset before DST_IN is set, and the
        // mode is cleared afterwards so later drawing blends normally.
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // In right-to-left layouts the mask starts at paddingLeft minus mThumbOffset so it covers
        // the mirrored thumb range.
        if (isLayoutRtl() && mMirrorForRtl) {
            canvas.drawBitmap(mMidSrcBitmap, getPaddingLeft() - mThumbOffset, top, mPaint);
        } else {
            canvas.drawBitmap(mMidSrcBitmap, left, top, mPaint);
        }
        mPaint.setXfermode(null);
    }

    /**
     * Draws one tick mark per entry of mTickProgress, centred vertically and spaced by progress
     * distance along the padded track.
     */
    private void drawTickMarks(Canvas canvas) {
        if (mTickMark != null) {
            // The first draw after setTickProgress applies the starting tick here, once width and
            // range are known; silent is false, but mPreVibratorTick already matches so no
            // vibration follows.
            if (mRefreshTick) {
                setProgressInternal(mTickProgress[mCurrentTick], false, false);
                mRefreshTick = false;
            }
            VReflectionUtils.setCanvasNightMode(canvas, 0);

            final int N = mTickProgress.length;
            if (N > 0) {
                final int tickMarkWidth = mTickMark.getIntrinsicWidth();
                final int tickMarkHeight = mTickMark.getIntrinsicHeight();

                // A negative intrinsic size means the drawable has none, so a half size of 1 pixel
                // is used instead.
                final int halfTickMarkWidth = tickMarkWidth >= 0 ? tickMarkWidth / 2 : 1;
                final int halfTickMarkHeight = tickMarkHeight >= 0 ? tickMarkHeight / 2 : 1;
                mTickMark.setBounds(-halfTickMarkWidth, -halfTickMarkHeight, halfTickMarkWidth,
                        halfTickMarkHeight);

                final int drawWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                // Pixels per progress unit; with a 300 px track and range 0 to 100, dx is 3.
                final float dx = drawWidth / (float) (getMax() - getMinCompat());
                final int myLeft = getPaddingLeft();
                final float myCentreY = getHeight() / 2.0f;
                // The translations accumulate across marks, so the canvas is saved here and
                // restored once all marks are drawn.
                final int saveCount = canvas.save();
                if (isLayoutRtl() && mMirrorForRtl) {
                    // Right-to-left starts at the right edge of the track and walks left by the
                    // same distances as the left-to-right branch, which mirrors the layout.
                    canvas.translate(myLeft + drawWidth - halfTickMarkWidth, myCentreY);
                    canvas.translate(-dx * (mTickProgress[0] - getMinCompat()), 0.0f);
                    for (int i = 0; i < N; i++) {
                        if (i == N - 1) {
                            if (mTickProgress[i] == getMax()) {
                                canvas.translate(tickMarkWidth, 0.0f);
                            }
                            mTickMark.draw(canvas);
                        } else {
                            mTickMark.draw(canvas);
                            canvas.translate(-dx * (mTickProgress[i + 1] - mTickProgress[i]), 0.0f);
                        }
                    }
                } else {
                    // Example: halfTickMarkWidth 4 and ticks {0, 50, 100} put marks at
                    // paddingLeft+4, +154 and +304; the last equals max, so it moves back by the 8
                    // px mark width to +296 and stays inside the 300 px track.
                    canvas.translate(myLeft + halfTickMarkWidth, myCentreY);
                    canvas.translate(dx * (mTickProgress[0] - getMinCompat()), 0.0f);
                    for (int i = 0; i < N; i++) {
                        if (i == N - 1) {//最后一个tick
                            if (mTickProgress[i] == getMax()) {
                                canvas.translate(-tickMarkWidth, 0.0f);
                            }
                            mTickMark.draw(canvas);
                        } else {
                            mTickMark.draw(canvas);
                            canvas.translate(dx * (mTickProgress[i + 1] - mTickProgress[i]), 0.0f);
                        }
                    }
                }
                canvas.restoreToCount(saveCount);
            }
        }
    }

    /**
     * Thumb bounds start at currentThumbPosition and are mCurrentThumbHeight wide, so shifting
     * left by half that height centres the thumb on its position; position 120 and height 24 draws
     * it from 108 to 132 past the left padding.
     */
    void drawThumb(Canvas canvas) {
        if (mThumb != null) {
            final int saveCount = canvas.save();
            // Translate the padding. For the x, we need to allow the thumb to
            // draw in its extra space
            final int left = getPaddingLeft();
            final int top = getPaddingTop();
            canvas.translate(left - (mCurrentThumbHeight / 2), top);
            mThumb.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * Desired width is the track's intrinsic width clamped between the min and max widths; desired
     * height is the largest of the thumb height, the min height and the track height capped at the
     * max height; padding is added before resolving against the specs.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getCurrentDrawableCompat();
        Drawable thumb = mThumb;
        int thumbHeight = thumb == null ? 0 : thumb.getIntrinsicHeight();
        // The max height does not incorporate padding, whereas the height
        // parameter does.
        int dw = 0;
        int dh = 0;
        if (d != null) {
            dw = Math.max(getMinWidthCompat(), Math.min(getMaxWidthCompat(), d.getIntrinsicWidth()));
            int trackHeight = Math.min(getMaxHeightCompat(), d.getIntrinsicHeight());
            dh = Math.max(thumbHeight, Math.max(getMinHeightCompat(), trackHeight));
        }
        dw += getPaddingLeft() + getPaddingRight();
        dh += getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(resolveSizeAndState(dw, widthMeasureSpec, 0),
                resolveSizeAndState(dh, heightMeasureSpec, 0));
    }

    /**
     * New size means new track and thumb bounds, and new mask bitmaps sized to the new track
     * width.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateThumbAndTrackPos(w, h);
        resetSrcBitmap();
    }

    /**
     * Builds a white pill-shaped mask whose corner radius is half its height; for height 10 the
     * radius is 5. The previous mMidSrcBitmap is recycled first, so nothing may still hold it for
     * drawing.
     */
    private Bitmap makeCircleSrc(int w, int h) {
        if (mMidSrcBitmap != null) {
            mMidSrcBitmap.recycle();
        }
        mMidSrcBitmap = Bitmap.createBitmap(mContext.getResources().getDisplayMetrics(), w, h,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mMidSrcBitmap);
        VReflectionUtils.setCanvasNightMode(canvas, 0);

        mPaint.setColor(Color.WHITE);
        int x = h / 2;
        int y = h / 2;
        float rx = x;
        float ry = y;//圆角的x,y
        canvas.drawRoundRect(0, 0, w, h, rx, ry, mPaint);

        return mMidSrcBitmap;
    }

    /**
     * Same pill shape as makeCircleSrc, painted red into a fresh bitmap that is not recycled here.
     */
    private Bitmap makeSrc(int w, int h) {
        Bitmap src = Bitmap.createBitmap(mContext.getResources().getDisplayMetrics(), w, h,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(src);
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        mPaint.setColor(Color.RED);
        int x = h / 2;
        int y = h / 2;
        float rx = x;
        float ry = y;//圆角的x,y
        canvas.drawRoundRect(0, 0, w, h, rx, ry, mPaint);
        return src;
    }

    /**
     * Derives the mask heights between min and max; with maxHeight 20 and minHeight 8,
     * minSrcHeight is 14 and midSrcHeight is 17. Skipped while the track has no width or
     * currentHeigh is not positive.
     */
    private void resetSrcBitmap() {
        int drawWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (drawWidth <= 0 || currentHeigh <= 0) {
            return;
        }
        minSrcHeight = (maxHeight + minHeight) / 2;
        midSrcHeight = (maxHeight + minSrcHeight) / 2;
        if (maxHeight > 0) {
            mMaxSrcBitmap = makeSrc(drawWidth, maxHeight);
        }
        if (minSrcHeight > 0) {
            mMinSrcBitmap = makeSrc(drawWidth, minSrcHeight);
        }
        if (midSrcHeight > 0) {
            mMidSrcBitmap = makeSrc(drawWidth, midSrcHeight);
        }
    }

    /**
     * Sets the track heights, animation settings and paint once from resources; values already set
     * through setMaxHeight or setMinHeight are kept.
     */
    private void setupVigourTheme() {
        oldOrientation = getResources().getConfiguration().orientation;
        maxHeight = maxHeight > 0 ? maxHeight : mContext.getResources().getDimensionPixelSize(R.dimen.vigour_seekbar_maxHeight);
        currentHeigh = minHeight > 0 ? minHeight : mContext.getResources().getDimensionPixelSize(R.dimen.vigour_seekbar_minHeight);
        minHeight = currentHeigh;

        if (Build.VERSION.SDK_INT >= 29) {
            // setMinWidth on a ProgressBar needs API 29, so older levels skip it.
            setMinWidth(currentHeigh);//至少要设置一个minWidth
        }
        // A software layer gives this view its own bitmap, so the DST_IN mask in drawCircleRect
        // acts only on pixels this view has drawn.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mTranslateInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(getContext(), R.anim.torviria_seekbar_translate_interpolar_rom14_0);
        shrink_anim_time = mContext.getResources().getInteger(R.integer.vigour_seekbar_shrink_time);
        translate_anim_time = mContext.getResources().getInteger(R.integer.torviria_seekbar_translate_time);

        // The animated thumb size starts at the intrinsic size of the thumb installed by the
        // constructor.
        mCurrentThumbHeight = mThumb.getIntrinsicHeight();
        mCurrentThumbWidth = mThumb.getIntrinsicWidth();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Grows the rectangle in place to at least minHeight in both directions, giving the odd extra
     * pixel to the top or left; height 20 with minHeight 25 moves top up by 3 and bottom down by
     * 2.
     */
    public void growRectTo(Rect r, int minHeight) {
        final int heightDiff = minHeight - r.height();
        if (heightDiff > 0) {
            r.top -= (heightDiff + 1) / 2;
            r.bottom += heightDiff / 2;
        }
        final int widthDiff = minHeight - r.width();
        if (widthDiff > 0) {
            r.left -= (widthDiff + 1) / 2;
            r.right += widthDiff / 2;
        }
    }

    /**
     * Reports the thumb area, grown to a touchable size, plus any user rectangles as regions where
     * system gestures must not start; without a thumb, only the user rectangles are passed on.
     */
    private void updateGestureExclusionRects() {
        final int sdkVersion = Build.VERSION.SDK_INT;
        Drawable thumb = mThumb;
        if (thumb == null) {
            if (sdkVersion >= 29) {
                super.setSystemGestureExclusionRects(mUserGestureExclusionRects);
            }
            return;
        }
        mGestureExclusionRects.clear();
        // Exclude the bounds of the thumb.
        thumb.copyBounds(mThumbRect);
        // Thumb bounds are relative to the padded track, so they are shifted into view coordinates
        // before they are reported.
        mThumbRect.offset((getPaddingStart() - mThumbOffset), getPaddingTop());
        // Growth is capped by both the view height and mThumbExclusionMaxSize.
        growRectTo(mThumbRect, Math.min(getHeight(), mThumbExclusionMaxSize));
        mGestureExclusionRects.add(mThumbRect);
        mGestureExclusionRects.addAll(mUserGestureExclusionRects);

        if (sdkVersion >= 29) {
            super.setSystemGestureExclusionRects(mGestureExclusionRects);
        }
    }

    /**
     * Keeps the caller's list by reference so later thumb moves can merge it again, then reports
     * the merged set at once.
     */
    @Override
    public void setSystemGestureExclusionRects(@NonNull List<Rect> rects) {
        mUserGestureExclusionRects = rects;
        updateGestureExclusionRects();
    }

    /**
     * Empty hook called after a key press changes progress.
     */
    void onKeyChange() {

    }

    /**
     * Plus, equals and D-pad right step forward, minus and D-pad left step back, and right-to-left
     * flips the sign again; so in RTL, D-pad left becomes +1. Returns true only when progress
     * actually changed, otherwise the base class handles the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isEnabled()) {
            int progressIncrement = mKeyProgressIncrement;
            switch (keyCode) {
                case KeyEvent.KEYCODE_MINUS:
                    progressIncrement = -progressIncrement;
                    // fallthrough to increment
                case KeyEvent.KEYCODE_PLUS:
                case KeyEvent.KEYCODE_EQUALS:
                    if (isLayoutRtl()) {
                        progressIncrement = -progressIncrement;
                    }
                    // Goes through the full path with silent false, so a key step can snap onto a
                    // nearby tick and vibrate; mMovingX stays at its sentinel, so snapping treats
                    // the move as rightward.
                    if (setProgressInternal(getProgress() + progressIncrement, true, true, false)) {
                        onKeyChange();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    progressIncrement = -progressIncrement;
                    // fallthrough to increment
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (isLayoutRtl()) {
                        progressIncrement = -progressIncrement;
                    }
                    if (setProgressInternal(getProgress() + progressIncrement, true, true, false)) {
                        onKeyChange();
                        return true;
                    }
                    break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Callbacks fired by this bar: onProgressChanged from setProgressInternal, and the tracking
     * pair from onStartTrackingTouch and onStopTrackingTouch.
     */
    public interface OnSeekBarChangeListener {
        /**
         * Notification that the progress level has changed. Clients can use the
         * fromUser parameter to distinguish user-initiated changes from those
         * that occurred programmatically.
         *
         * @param seekBar
         *            The SeekBar whose progress has changed
         * @param progress
         *            The current progress level.
         * @param fromUser
         *            True if the progress change was initiated by the user.
         */
        void onProgressChanged(VTickProgressBar seekBar, int progress, boolean fromUser);

        /**
         * Notification that the user has started a touch gesture.
         *
         * @param seekBar
         *            The SeekBar in which the touch gesture began
         */
        void onStartTrackingTouch(VTickProgressBar seekBar);

        /**
         * Notification that the user has finished a touch gesture.
         *
         * @param seekBar
         *            The SeekBar in which the touch gesture began
         */
        void onStopTrackingTouch(VTickProgressBar seekBar);
    }

    /**
     * Single listener slot; setting another one replaces it, and null turns callbacks off.
     */
    private OnSeekBarChangeListener onSeekBarChangeListener;

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        onSeekBarChangeListener = l;
    }

    /**
     * Pulses only when vibration is enabled on this bar, the named system property reads "1"
     * (default "0"), a Vibrator exists and the haptic feedback setting is non-zero (default 1).
     */
    private void vibrate() {
        if (!enableVibrator)
            return;
        String has_vol = "persist.vivo.support.lra";
        String hasvib = VSeekbarUtil.getSystemPropString(has_vol, "0");
        boolean lra = "1".equals(hasvib);
        if ((mVibrator != null) && lra) {
            boolean isVibrator = (Settings.System.getInt(getContext().getContentResolver(),
                    Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0);
            if (!isVibrator) {
                return;
            }
            // Calls vibratorPro(int, long, int) on the Vibrator through reflection with fixed
            // arguments; if the method is missing or the call fails, the exception is printed and
            // no vibration happens.
            Class<?> clazz = mVibrator.getClass();
            try {
                Method method = clazz.getDeclaredMethod("vibratorPro", int.class, long.class, int.class);
                if (method != null) {
                    method.invoke(mVibrator, 113, -1, -1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets mIsDragging before the listener runs, so the listener sees the bar as dragging.
     */
    void onStartTrackingTouch() {
        mIsDragging = true;
        if (onSeekBarChangeListener != null) {
            onSeekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    void onStopTrackingTouch() {
        mIsDragging = false;
        if (onSeekBarChangeListener != null) {
            onSeekBarChangeListener.onStopTrackingTouch(this);
        }
    }

    /**
     * Reads the layout direction directly from View.getLayoutDirection.
     */
    @Override
    public boolean isLayoutRtl() {
        return (this.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
    }

    //点击事件处理
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar consumes no touches, so the parent gets them.
        if (!isEnabled()) {
            return false;
        }

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mIsTouching = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                int width = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
                if (mThumb != null) {
                    // Example: progress 50 of 0..100 is 0.5; a touch 160 px into a 300 px track is
                    // 0.533, so the offset is about -10 px. If that exceeds getThumbOffset, the
                    // offset is dropped and the thumb will jump to the finger.
                    float touchProgress = (getProgress() - getMinCompat()) / (float) (getMax() - getMinCompat());
                    float touchPos = event.getX() - getPaddingLeft();
                    mTouchThumbOffset = touchProgress - (touchPos / (float) width);
                    float offset = mTouchThumbOffset * width;
                    float absOffset = Math.abs(offset);
                    if (absOffset > getThumbOffset()) {
                        mTouchThumbOffset = 0.0f;
                    }
                }
                mTouchDownX = event.getX();
                mTouchDownY = event.getY();
                // 按下位置与小球的距离不超过小球高度时，进行放大
                boolean isPressPos;
                if (isLayoutRtl() && mMirrorForRtl) {
                    isPressPos = Math.abs(mTouchDownX - getPaddingRight() - width + currentThumbPosition) <= mCurrentThumbHeight;
                } else {
                    isPressPos = Math.abs(mTouchDownX - getPaddingLeft() - currentThumbPosition) <= mCurrentThumbHeight;
                }
                if (isPressPos) {
                    startStrengthenAnim();//放大小球动画
                }
                break;
            // Before a drag starts, vertical travel past the slop, or moving above the view, gives
            // the gesture back to the parent, but only if the thumb was not pressed; horizontal
            // travel past the slop starts the drag.
            case MotionEvent.ACTION_MOVE: {
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mIsDragging) {
                    mMovingX = event.getX();
                    trackTouchEvent(event, false);
                } else {
                    final float x = event.getX();
                    final float y = event.getY();
                    boolean moveTooMuchVertical = Math.abs(y - mTouchDownY) > mScaledTouchSlop;
                    if ((moveTooMuchVertical || y < 0) && !startStrengthenAnim) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        mIsTouchAbandoned = true;
                        return false;
                    }
                    // An abandoned gesture ignores further moves until ACTION_UP or ACTION_CANCEL
                    // clears the flag.
                    if (mIsTouchAbandoned) {
                        break;
                    }
                    if (Math.abs(x - mTouchDownX) > mScaledTouchSlop) {
                        if (!startStrengthenAnim) {
                            startStrengthenAnim();//放大小球动画
                        }
                        startDrag(event);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                mMovingX = INVALID_MOVING_X;
                mIsTouching = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mIsTouchAbandoned) {
                    mIsTouchAbandoned = false;
                    return false;
                }
                // A tap: tracking is opened and progress set once. When the tap missed the thumb,
                // the thumb animates to the tap point and tracking stops when the animation ends;
                // when it hit the thumb, progress is set directly and tracking stops here.
                if (!mIsDragging) {
                    mIsDragging = true;
                    onStartTrackingTouch();
                    trackTouchEvent(event, !startStrengthenAnim);
                    mIsDragging = false;
                    if (startStrengthenAnim) {
                        onStopTrackingTouch();
                    }
                } else {
                    // Ends a drag by applying the last x, then resets both x records so the next
                    // gesture's snapping starts with no direction.
                    mMovingX = event.getX();
                    trackTouchEvent(event, false);
                    mMovingX = INVALID_MOVING_X;
                    mLastMovingX = INVALID_MOVING_X;
                    mIsDragging = false;
                    onStopTrackingTouch();
                    setPressed(false);
                }
                // Every completed, non-abandoned gesture runs the shrink animation; it only does
                // something when the thumb had grown.
                startShrinkAnim();
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                mMovingX = INVALID_MOVING_X;
                mIsTouching = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mIsTouchAbandoned) {
                    mIsTouchAbandoned = false;
                    return false;
                }
                // A cancelled drag ends tracking without applying a final position.
                if (mIsDragging) {
                    mIsDragging = false;
                    onStopTrackingTouch();
                    setPressed(false);
                }
                startShrinkAnim();
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Tries to claim the user's drag motion, and requests disallowing any
     * ancestors from stealing events in the drag.
     */
    private void attemptClaimDrag() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Enters the pressed and dragging state, notifies the listener, applies the current x at once
     * so the thumb follows from the first move, and claims the gesture from ancestors.
     */
    private void startDrag(MotionEvent event) {
        setPressed(true);
        if (mThumb != null) {
            invalidate(mThumb.getBounds());
        }

        mIsDragging = true;
        onStartTrackingTouch();
        trackTouchEvent(event, false);
        attemptClaimDrag();
    }

    /**
     * Progress as a 0 to 1 fraction of the range; a range of 0 or less gives 0 instead of dividing
     * by zero. With range 0..200 and progress 50 it returns 0.25.
     */
    private float getScale() {
        int min = getMinCompat();
        int max = getMax();
        int range = max - min;
        return range > 0 ? (getProgress() - min) / (float) range : 0;
    }

    /**
     * Maps the touch x to progress and applies it either at once or through a short translation
     * animation when bAnim is set.
     */
    private void trackTouchEvent(MotionEvent event, boolean bAnim) {
        final int x = Math.round(event.getX());
        final int y = Math.round(event.getY());
        final int width = getWidth();
        final int available = width - getPaddingLeft() - getPaddingRight();
        final boolean isLayoutRtl = isLayoutRtl();
        float scale;
        float progress = 0;
        // Outside the padded track the scale is pinned to 0 or 1 and the thumb offset is ignored;
        // right-to-left measures from the right edge, so the far left gives 1.
        if (isLayoutRtl && mMirrorForRtl) {
            if (x > (width - getPaddingLeft())) {
                scale = 0;
            } else if (x < (getPaddingLeft())) {
                scale = 1;
            } else {
                scale = (available - x + getPaddingLeft()) / (float) available + mTouchThumbOffset;
                progress = mTouchProgressOffset;
            }
        } else {
            if (x < getPaddingLeft()) {
                scale = 0;
            } else if (x > width - getPaddingRight()) {
                scale = 1;
            } else {
                // Example: paddingLeft 20, view width 340 (available 300) and x 170 give (170 -
                // 20) / 300 = 0.5, which with range 0..100 and no offsets is progress 50.
                scale = (x - getPaddingLeft()) / (float) available + mTouchThumbOffset;
                progress = mTouchProgressOffset;
            }
        }
        final int range = getMax() - getMinCompat();
        final float finalProgress = progress + (scale * range + getMinCompat());

        setHotspot(x, y);
        if (bAnim) {
            // The animation runs from the current progress to the target and uses the two-argument
            // setter each frame, so no snapping, vibration or listener call happens on the way.
            translateAnimator = ValueAnimator.ofFloat((float) getProgress(), finalProgress);
            translateAnimator.setInterpolator(mTranslateInterpolator);
            translateAnimator.setDuration(translate_anim_time);
            translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float time = (float) animation.getAnimatedValue();
                    int temp = Math.round(time);
                    setProgressInternal(temp, false);
                }
            });//移动到指定位置

            translateAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The end applies the rounded target silently, which still reports it to the
                    // listener even when unchanged, then closes tracking for the tap.
                    setProgressInternal(Math.round(finalProgress), true, false, true);
                    onStopTrackingTouch();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    setProgressInternal(Math.round(finalProgress), true, false, true);
                    onStopTrackingTouch();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            if (translateAnimator != null) {
                translateAnimator.start();
            }
        } else {
            // Direct path used while dragging; snapping and vibration apply and the listener fires
            // on change.
            setProgressInternal(Math.round(finalProgress), true, false, false);
        }
    }

    /**
     * Same as the four-argument form with silent false.
     */
    public boolean setProgressInternal(int progress, boolean fromUser, boolean mIsDragging) {
        return setProgressInternal(progress, fromUser, mIsDragging, false);
    }

    /**
     * Central setter: snaps near ticks in the direction of motion, stores progress, vibrates on an
     * exact tick, notifies the listener and moves the thumb. Returns whether the stored progress
     * changed.
     */
    public boolean setProgressInternal(int progress, boolean fromUser, boolean mIsDragging, boolean silent) {
        int oldProgress = getProgress();
        int available = getWidth() - getPaddingEnd() - getPaddingStart();
        if (available > 0) {
            // Snap distance in progress units; range 100 over 300 px gives 100 * STICK_TO_GAP /
            // 300 with integer division. With no width yet it falls back to one hundredth of the
            // range, 1 for range 100.
            mStickProgressGap = (getMax() - getMinCompat()) * VAbsSeekbarNewStyle.STICK_TO_GAP / available;
        } else {
            mStickProgressGap = (getMax() - getMinCompat()) / 100;
        }

        // Only motion toward a tick snaps. Left to right with tick 50 and gap 3: moving right, 48
        // becomes 50; past it, 52 stays 52. Right-to-left swaps the comparisons because x runs the
        // other way. When several ticks are in reach, the last one checked wins.
        boolean isMovingLeft = mMovingX < mLastMovingX;
        int N1 = mTickProgress.length;
        for (int i = 0; i < N1; i++) {
            if (Math.abs(progress - mTickProgress[i]) < mStickProgressGap) {
                boolean stickFlag = false;
                if (isLayoutRtl() && mMirrorForRtl) {
                    if (isMovingLeft) {
                        if (progress < mTickProgress[i]) {
                            stickFlag = true;
                        }
                    } else {
                        if (progress > mTickProgress[i]) {
                            stickFlag = true;
                        }
                    }
                } else {
                    if (isMovingLeft) {
                        if (progress > mTickProgress[i]) {
                            stickFlag = true;
                        }
                    } else {
                        if (progress < mTickProgress[i]) {
                            stickFlag = true;
                        }
                    }
                }
                if (stickFlag) {
                    progress = mTickProgress[i];
                }
            }
        }
        // The x record moves on after every call, so the next call compares against this one.
        mLastMovingX = mMovingX;
        setProgressCompat(progress, mIsDragging);

        // once progress has moved far enough from the last vibrated progress,
        // allow the next tick to vibrate again
        if (Math.abs(progress - mPreVibratorProgress) > (mStickProgressGap * 3) && mPreVibratorProgress != -1) {
            allowVibratorTick = true;
        }

        // Vibrates only when progress sits exactly on a tick, more than 200 ms have passed since
        // the last pulse, and the tick differs from the last one or has been re-armed.
        if (!silent) {
            int level = getLevel(Math.round(progress));
            if (level != -1) {
                float diff = Math.abs(progress - mTickProgress[level]);
                if (diff == 0) {
                    if ((SystemClock.elapsedRealtime() - mPreVibratorTime) > 200) {
                        if ((mPreVibratorTick != level) || allowVibratorTick) {
                            vibrate();
                            mPreVibratorTime = SystemClock.elapsedRealtime();
                            mPreVibratorTick = level;
                            allowVibratorTick = false;
                            mPreVibratorProgress = progress;
                        }
                    }
                }
            }
        }

        // silent callers still get a callback even when the value did not change. The end of a tap
        // animation relies on this to report the final value. The value is reported as clamped.
        int newProgress = getProgress();
        // The listener receives getProgress() read back after setting, not the requested value.
        if (onSeekBarChangeListener != null && (oldProgress != newProgress || silent)) {
            onSeekBarChangeListener.onProgressChanged(this, newProgress, fromUser);
        }
        // Integer.MIN_VALUE keeps the thumb's current top and bottom, so only its x position
        // changes here.
        setThumbPos(getWidth(), getThumb(), getScale(), Integer.MIN_VALUE);
        invalidate();
        return newProgress != oldProgress;
    }

    /**
     * Shrinks the thumb back to its intrinsic size over 250 ms, but only if it had grown and no
     * global theme thumb is shown; the flag is cleared in every case, and a running grow animation
     * is cancelled first.
     */
    private void startShrinkAnim() {
        boolean mIsShrink = startStrengthenAnim;
        startStrengthenAnim = false;
        boolean isShowGlobalTheme = false;
        if (isApplyGlobalTheme && mGlobalThemeDrawable != null) {
            isShowGlobalTheme = true;
        }
        if (!isShowGlobalTheme && mIsShrink) {
            if (mThumbAnimator != null && mThumbAnimator.isRunning()) {
                mThumbAnimator.cancel();
            }
            mShrinkThumbAnimator = ValueAnimator.ofFloat(0, 1f);
            PathInterpolator mTranslateInterpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);
            mShrinkThumbAnimator.setDuration(250);
            mShrinkThumbAnimator.setInterpolator(mTranslateInterpolator);
            mShrinkThumbAnimator.start();
            mShrinkThumbAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    if (mThumb != null) {
                        // Each frame removes the animated fraction of the remaining difference, so
                        // the size reaches the target when the value hits 1; 28 px towards 24 at
                        // value 0.5 gives 26.
                        mCurrentThumbWidth -= (int) ((mCurrentThumbWidth - mThumbWidth) * value);
                        mCurrentThumbHeight -= (int) (value * (mCurrentThumbHeight - mThumbHeight));
                    }
                    updateThumbAndTrackPos(getWidth(), getHeight());
                }
            });
        }
    }


    /**
     * Marks the thumb as pressed and, unless a global theme thumb is shown, grows it by 4 dp over
     * the shrink duration read fresh from resources, cancelling any running shrink.
     */
    private void startStrengthenAnim() {
        boolean mIsStrengthen = true;
        startStrengthenAnim = mIsStrengthen;
        boolean isShowGlobalTheme = false;
        if (isApplyGlobalTheme && mGlobalThemeDrawable != null) {
            isShowGlobalTheme = true;
        }
        if (!isShowGlobalTheme && mIsStrengthen) {
            shrink_anim_time = mContext.getResources().getInteger(R.integer.vigour_seekbar_shrink_time);
            int animTime = shrink_anim_time;
            mThumbAnimator = ValueAnimator.ofFloat(0, 1f);
            PathInterpolator interpolator = new PathInterpolator(0.25f, 0.45f, 0.3f, 1.0f);
            mThumbAnimator.setInterpolator(interpolator);
            mThumbAnimator.setDuration(animTime);
            int addPx1 = VSeekbarUtil.dp2px(mContext, 4);
            if (mShrinkThumbAnimator != null && mShrinkThumbAnimator.isRunning()) {
                mShrinkThumbAnimator.cancel();
            }
            mThumbAnimator.start();

            mThumbAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    if (mThumb != null) {
                        mThumbWidth = mThumb.getIntrinsicWidth();
                        mThumbHeight = mThumb.getIntrinsicHeight();
                        // Grows from the intrinsic size read each frame; a 24 px thumb at density
                        // 2 (4 dp = 8 px) ends at 32 px.
                        mCurrentThumbWidth = mThumbWidth + (int) (addPx1 * value);
                        mCurrentThumbHeight = mThumbHeight + (int) (value * addPx1);
                    }
                    updateThumbAndTrackPos(getWidth(), getHeight());
                }
            });
        }
    }

    /**
     * Lightweight setter for the tap animation frames: stores progress and moves the thumb, with
     * no snapping, vibration, listener call or change check, and always returns true.
     */
    private boolean setProgressInternal(int progress, boolean fromUser) {
        setProgressCompat(progress, fromUser);
        setThumbPos(getWidth(), getThumb(), getScale(), Integer.MIN_VALUE);
        return true;
    }

    /**
     * Lays out the track and thumb vertically inside the padding and places the thumb at the
     * current progress.
     */
    private void updateThumbAndTrackPos(int w, int h) {
        final int paddedHeight = h - getPaddingTop() - getPaddingBottom();
        final Drawable track = getCurrentDrawableCompat();
        final Drawable thumb = mThumb;
        // The max height does not incorporate padding, whereas the height
        // parameter does.
        final int trackHeight = Math.min(getMaxHeightCompat(), paddedHeight);
        final int thumbHeight = thumb == null ? 0 : thumb.getIntrinsicHeight();

        // Center the larger of the thumb and track, then center the smaller one within it.
        final int trackOffset;
        final int thumbOffset;
        if (thumbHeight > trackHeight) {
            thumbOffset = (paddedHeight - thumbHeight) / 2;
            trackOffset = thumbOffset + (thumbHeight - trackHeight) / 2;
        } else {
            trackOffset = (paddedHeight - trackHeight) / 2;
            thumbOffset = trackOffset + (trackHeight - thumbHeight) / 2;
        }

        if (track != null) {
            // Track bounds start at 0 because the base class draws the track translated by the
            // left padding.
            final int trackWidth = w - getPaddingEnd() - getPaddingStart();
            track.setBounds(0, trackOffset, trackWidth, trackOffset + trackHeight);
        }

        if (thumb != null) {
            setThumbPos(w, thumb, getScale(), thumbOffset);
        }
    }

    /**
     * Sets the thumb bounds as a square of side mCurrentThumbHeight whose left edge is the
     * progress position (mirrored in right-to-left), matches the background hotspot to it and
     * refreshes the gesture exclusion area.
     */
    private void setThumbPos(int w, Drawable thumb, float scale, int offset) {
        int thumbWidth = mCurrentThumbHeight;
        int top, bottom;
        int left;
        int right;
        final int available = w - getPaddingLeft() - getPaddingRight();
        // Rounds to the nearest pixel; scale 0.25 of a 300 px track gives 75.
        currentThumbPosition = (int) (scale * available + 0.5f);

        if (offset == Integer.MIN_VALUE) {
            Rect oldBounds = thumb.getBounds();
            top = oldBounds.top;
            bottom = oldBounds.bottom;
        } else {
            // Centres the animated size on the intrinsic one; intrinsic 24, current 32 and offset
            // 8 give top 4 and bottom 36, the same centre as an unscaled thumb.
            top = offset + (thumb.getIntrinsicHeight() - mCurrentThumbHeight) / 2;
            bottom = top + thumbWidth;
        }
        if (isLayoutRtl() && mMirrorForRtl) {
            left = (available - currentThumbPosition);
            right = left + thumbWidth;
        } else {
            left = currentThumbPosition;
            right = left + thumbWidth;
        }

        final Drawable background = getBackground();
        if (background != null) {
            // Hotspot bounds are shifted into view coordinates using the left padding minus
            // mThumbOffset.
            final int offsetX = getPaddingLeft() - mThumbOffset;
            final int offsetY = getPaddingTop();
            background.setHotspotBounds(left + offsetX, top + offsetY, right + offsetX, bottom + offsetY);
        }

        //小球的左上，右下
        thumb.setBounds(left, top, right, bottom);
        updateGestureExclusionRects();
    }


    /**
     * Thumb and tick mark must be recognised here for their invalidations and animations to redraw
     * this view.
     */
    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        return who == mThumb || who == mTickMark || super.verifyDrawable(who);
    }

    /**
     * Stores the height used for the mask bitmaps in resetSrcBitmap instead of passing it to the
     * base class.
     */
    @Override
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * Also resets the current mask height, so drawCircleRect will not mask until currentHeigh
     * exceeds this value.
     */
    @Override
    public void setMinHeight(int minHeight) {
        this.minHeight = minHeight;
        currentHeigh = this.minHeight;
    }


    /**
     * An orientation change drops mMaxSrcBitmap and records the new orientation; other
     * configuration changes leave the bitmaps alone.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (oldOrientation != newConfig.orientation) {
            mMaxSrcBitmap = null;
            oldOrientation = newConfig.orientation;//横竖屏切换处理
        }
    }

    /**
     * Stores the colours so the default-colour path can restore them later. While system colours
     * are followed, enabled and available, the system colour stays and nothing is repainted;
     * otherwise the thumb is rebuilt and laid out, since the new drawable has no bounds yet.
     */
    public void setThumbColor(@ColorInt int enableColor, @ColorInt int disableColor) {
        isSetThumbColor = true;
        mEnableColor = enableColor;
        mDisableColor = disableColor;
        boolean colorModeEnable = VThemeIconUtils.isSystemColorModeEnable();
        int systemPrimaryColor = VThemeIconUtils.getSystemPrimaryColor();
        if (isFollowSystemColor && colorModeEnable && systemPrimaryColor != -1) {
            return;
        }
        changeThumbColor(enableColor, disableColor);
        updateThumbAndTrackPos(getWidth(), getHeight());
    }

    /**
     * The global theme thumb, when present, takes precedence over any colour; otherwise both
     * states are tinted vectors combined into a selector.
     */
    private void changeThumbColor(int enableColor, int disableColor) {
        if (isApplyGlobalTheme && mGlobalThemeDrawable != null) {
            setThumbInternal(mGlobalThemeDrawable);
        } else {
            Drawable enableDrawable = VSeekbarUtil.setVecFillColor(mContext, R.drawable.torviria_seekbar_thumb_normal_light_enable_rom13_5, "SEEKBAR_THUMB_ROM13_5", enableColor);
            Drawable disableDrawable = VSeekbarUtil.setVecFillColor(mContext, R.drawable.torviria_seekbar_thumb_normal_light_disable_rom13_5, "SEEKBAR_THUMB_ROM13_5", disableColor);
            setThumbInternal(VSeekbarUtil.createThumbSelector(mContext, enableDrawable, disableDrawable));
        }
    }

    /**
     * Does nothing when the setting is unchanged; otherwise reapplies colours through
     * VThemeIconUtils.
     */
    public void enableFollowSystemColor(boolean enabled) {
        if (isFollowSystemColor == enabled) {
            return;
        }
        isFollowSystemColor = enabled;
        setColorFromSystem();
    }

    public void enableVibrator(boolean enabled) {
        enableVibrator = enabled;
    }

    /**
     * Hands VThemeIconUtils.setSystemColorOS4 four callbacks; which one runs is decided inside
     * that utility from the flag and the system state.
     */
    private void setColorFromSystem() {
        VThemeIconUtils.setSystemColorOS4(getContext(), isFollowSystemColor, new VThemeIconUtils.ISystemColorRom14() {

            @Override
            public void setSystemColorByDayModeRom14(int[] colors) {
                setSeekbarSystemColorByDayModeRom14(colors);
            }

            @Override
            public void setSystemColorNightModeRom14(int[] colors) {
                setSeekbarSystemColorNightModeRom14(colors);
            }

            @Override
            public void setSystemColorRom13AndLess(float value) {
                setSeekbarSystemColorRom13AndLess(value);
            }

            @Override
            public void setViewDefaultColor() {
                setSeekbarViewDefaultColor();
            }
        });
    }

    /**
     * Day palette: thumb from colors[2], track fill from colors[11], tick marks from colors[9], so
     * the array needs at least 12 entries.
     */
    private void setSeekbarSystemColorByDayModeRom14(int[] colors) {
        changeThumbColor(colors[2], colors[2]);
        setProgressDrawableInternal(VSeekbarUtil.setVecFillColor(mContext, R.drawable.torviria_seekbar_level_horizontal_light_rom13_5, "GEARSEEKBAR_PROGRESS_ROM13_5", colors[11]));
        setTickMark(mTickMark = VSeekbarUtil.createGradientDrawable(getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), colors[9], false, 0.0f));
    }

    /**
     * Night palette: thumb from colors[1], track from colors[7], tick marks from colors[9], so at
     * least 10 entries are needed.
     */
    private void setSeekbarSystemColorNightModeRom14(int[] colors) {
        changeThumbColor(colors[1], colors[1]);
        setProgressDrawableInternal(VSeekbarUtil.setVecFillColor(mContext, R.drawable.torviria_seekbar_level_horizontal_light_rom13_5, "GEARSEEKBAR_PROGRESS_ROM13_5", colors[7]));
        setTickMark(mTickMark = VSeekbarUtil.createGradientDrawable(getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), colors[9], false, 0.0f));
    }

    /**
     * The angle argument is not used; the thumb takes the system primary colour, and -1 means none
     * is available so nothing changes.
     */
    private void setSeekbarSystemColorRom13AndLess(float angleY) {
        int systemColor = VThemeIconUtils.getSystemPrimaryColor();
        if (systemColor == -1) {
            return;
        }
        changeThumbColor(systemColor, systemColor);
    }

    /**
     * Fallback order: colours from setThumbColor first, then a thumb from setThumb, then the theme
     * main colour; a theme colour of 0 leaves the current thumb as it is.
     */
    private void setSeekbarViewDefaultColor() {
        if (isSetThumbColor) {
            changeThumbColor(mEnableColor, mDisableColor);
        } else if (isThumbFromUser && mUserThumb != null) {
            setThumbInternal(mUserThumb);
        } else {
            int themeColor = VThemeIconUtils.getThemeMainColor(mContext);
            if (themeColor != 0) {
                changeThumbColor(themeColor, themeColor);
            }
        }
    }

    /**
     * Marks the track drawable as user-supplied; the internal setter used by the constructor and
     * the system palettes leaves that flag alone.
     */
    @Override
    public void setProgressDrawable(Drawable d) {
        isProgressDrawableFromUser = true;
        mUserProgressDrawable = d;
        setProgressDrawableInternal(d);
    }

    private void setProgressDrawableInternal(Drawable d) {
        super.setProgressDrawable(d);
    }
}
