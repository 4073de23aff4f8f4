/*
 * Draws a horizontal seek bar that is split into evenly spaced ticks, snaps its progress to those
 * ticks, and widens its track and thumb while the user presses it. Touch events go from
 * onTouchEvent to trackTouchEvent, which turns the finger's x into a progress and finds the
 * nearest tick with getLevelProgress. While dragging it sets that progress directly; otherwise it
 * animates to the tick through translateAnimator. The final value goes through
 * setProgressInternal, which sticks the value to ticks, slows the drag, vibrates, notifies the
 * listener and places the thumb. The tick table mLevelProgress and the index mCurrentTick are
 * shared by drawing, touch, keys, accessibility and the popup toast, and both are built from the
 * count given to setTickCount. Colors come from constructor defaults, a global theme, explicit
 * setters or system colors applied through setColorFromSystem.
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
import android.os.Vibrator;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.widget.drawable.VLogUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VTextWeightUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VAbsSeekbarNewStyle extends VBaseSeekbar {
    /**
     * Track colors stored by setProgressColor; setSeekbarViewDefaultColor rebuilds the progress
     * drawable from these three when isSetProgressColor is true.
     */
    @ColorInt
    private int mProgressColor;
    @ColorInt
    private int mProgressBgColor;
    @ColorInt
    private int mSecondaryProgressColor;

    /**
     * Thumb colors stored by setThumbColor, so that changeThumbColor can be applied again when
     * default colors are restored.
     */
    @ColorInt
    private int mEnableColor;
    @ColorInt
    private int mDisableColor;

    /**
     * Toast background from setToastColor; setSeekbarViewDefaultColor uses it instead of the theme
     * color while isSetToastColor is true.
     */
    private int mToastBgColor;

    /**
     * Color resource id resolved in initToastView; a positive id with the global theme active
     * overrides any color passed to changeToastColor.
     */
    private int mGlobalThemeToastBgId;

    /**
     * Obtained only on API 23 and above; while it stays null, vibrate does nothing.
     */
    private Vibrator mVibrator;
    /**
     * Exclusive version flags: isRom13_5 for 13.5 and above, isRom13 for the range from 13.0 up to
     * 13.5. Below 13 both are false, so the accessibility helper exposes only virtual view 0 and
     * getIndexForTick returns 0.
     */
    private boolean isRom13_5;
    private boolean isRom13;

    /**
     * Posts toast show and update runnables and schedules mDelayedToast to hide the toast after
     * mToastDelayTime.
     */
    private Handler mDelayHandler = new Handler();
    private DelayedToast mDelayedToast = new DelayedToast();

    /**
     * Rounded mask bitmaps built by resetSrcBitmap; drawCircleRect replaces mMidSrcBitmap with a
     * fresh one on every grown frame.
     */
    private Bitmap mMaxSrcBitmap;
    private Bitmap mMidSrcBitmap;
    private Bitmap mMinSrcBitmap;
    private int midSrcHeight;
    private int minSrcHeight;
    /**
     * Last orientation seen; onConfigurationChanged compares against it to drop the cached max
     * bitmap.
     */
    private int oldOrientation;
    /**
     * Drag slow-down constants: setProgressInternal moves progress by distance * 3 / (ratio + 4),
     * with ratio in [0, 1]. That keeps 75% of the move on a tick and 60% halfway between ticks.
     */
    private static final int SLIDE_FACTOR = 3;
    private static final int BASE_FACTOR = 4;
    /**
     * Full opacity; a disabled progress drawable gets (int) (255 * 0.5) = 127.
     */
    private static final int NO_ALPHA = 0xFF;
    private int strengthen_anim_time;
    private int shrink_anim_time;
    private static final String TAG = "VAbsSeekbarNewStyle";
    /**
     * Track height range; currentHeigh animates between minHeight at rest and maxHeight while
     * pressed.
     */
    private int maxHeight;
    private int minHeight;
    private int currentHeigh;
    /**
     * Side length of the square thumb bounds used by setThumbPos; it grows from the thumb's
     * intrinsic height to maxHeight during the press animation.
     */
    private int currentThumbHeight;
    private ValueAnimator strengthenThumbAnimator;
    private ValueAnimator shrinkThumbAnimator;
    private PathInterpolator mStrengthenPathInterpolator;
    private PathInterpolator mShrinkPathInterpolator;
    /**
     * Sentinel for "no finger position recorded", checked before mMovingX or mLastMoveX is used.
     */
    private static final int INVALID_MOVING_X = -10000;
    /**
     * Latest finger x while dragging; it feeds the drag direction and slow-down in
     * setProgressInternal and the toast position in triggerToast.
     */
    private float mMovingX = INVALID_MOVING_X;
    /**
     * Set when the gesture turns vertical before the press animation starts; later events return
     * false until UP or CANCEL clears it.
     */
    private boolean mIsTouchAbandoned = false;
    private float mTouchDownX;
    private float mTouchDownY;
    /**
     * Added to the touch fraction in trackTouchEvent; the shown code never changes it from 0.
     */
    private float mTouchThumbOffset = 0.0f;
    /**
     * Distance in pixels (2 dp) within which progress sticks to a tick; setProgressInternal
     * converts it to progress units.
     */
    public static final int STICK_TO_GAP = VResUtils.dp2Px(2);
    /**
     * Progress value of each tick, indexed by tick number; rebuilt by initLevelProgressRom13_5
     * whenever mRemeasure is set.
     */
    private int[] mLevelProgress;
    /**
     * While false, dispatchTouchEvent blocks parent interception on DOWN and allows it again on
     * UP.
     */
    private boolean allowDispatchTouchEvent = false;
    /**
     * Direction unit for key steps; onKeyDown multiplies it by one tick's span of progress.
     */
    private int mKeyProgressIncrement = 1;
    private float mDisabledAlpha = 0.5f;
    /**
     * Thumb's pixel offset from the track start, written by setThumbPos and used by the
     * ACTION_DOWN hit test.
     */
    private int currentThumbPosition = 0;
    private boolean isFollowRadius;
    /**
     * Track and thumb sizes captured when shrinking starts, so the shrink interpolates from
     * wherever the grow animation stopped.
     */
    private int mAnimEndHeight;
    private int mAnimEndThumbHeight;
    /**
     * Current tick index. mLastChangedLevel holds the last tick reported to the listener and
     * starts at -1, so the first tick reached is always reported.
     */
    private int mCurrentTick = 0;
    private int mLastChangedLevel = -1;
    private PathInterpolator mTranslateInterpolator;
    /**
     * When true, a tap that lands away from the grown thumb animates the progress to the tapped
     * tick.
     */
    private boolean clickAnimEnable = true;
    /**
     * Chooses corner radius height / 2 (pill ends) or 0 (square) for the mask bitmaps.
     */
    private boolean strengthRoundEnable = true;
    /**
     * These flags record which color source the caller chose last, and setSeekbarViewDefaultColor
     * restores colors in that priority.
     */
    private boolean isSetThumbColor = false;
    private boolean isThumbFromUser = false;
    private boolean isProgressDrawableFromUser = false;
    private boolean isSetProgressColor = false;
    /**
     * True from the press-grow animation until shrinking begins; onTouchEvent uses it to decide
     * whether a press counts as grabbing the thumb.
     */
    private boolean startStrengthenAnim = false;
    private boolean isFollowSystemColor = false;// 是否启动动态取色功能
    private OnSeekBarChangeListener mOnSeekBarChangeListener;
    private boolean isHover = false;// 无障碍播报时为hover事件
    private VGearSeekbarCompat.OnToastListener mToastListener;
    /**
     * Per-tick text for accessibility and the toast; while empty, accessibility reads percentages
     * from mLevelProgress and triggerToast shows nothing.
     */
    private List<String> mTickContentDes = new ArrayList<>();// tick的触摸内容（播报）

    private PopupWindow mToastWindow = null;
    private View mToastView = null;
    private TextView mToastTextView;
    private boolean isToastEnabled = false;
    /**
     * Vertical gap in pixels between the view's center line and the toast, computed in
     * initToastView.
     */
    private int mToastYOffset = 0;
    /**
     * Set by setToastContent; when false, show and update call dismissSpecialCase instead of
     * showing.
     */
    private boolean isToastValid = false;
    private boolean mIsToastDelayed = true;
    /**
     * Milliseconds the toast stays after its last show or update before mDelayedToast hides it.
     */
    private long mToastDelayTime = 700;
    private boolean isSetToastColor = false;

    private class DelayedToast implements Runnable {
        @Override
        public void run() {
            // Dismisses only when no finger is down, so the toast stays up while the user holds
            // the bar.
            if (mToastWindow.isShowing() && mIsToastDelayed && !mIsTouching) {
                mToastWindow.dismiss();
            }
        }
    }

    private SeekbarTouchHelper mSeekbarTouchHelper;

    /**
     * Exposes each tick as an accessibility virtual view whose id equals the tick index.
     */
    private class SeekbarTouchHelper extends ExploreByTouchHelper {

        private final Rect mTempRect = new Rect();

        public SeekbarTouchHelper(View host) {
            super(host);
        }

        /**
         * 把每一个划分的刻度都抽象成继承ExploreByTouchHelper类下的无障碍的view儿子
         */
        @Override
        protected int getVirtualViewAt(float x, float y) {
            // Hover and touch exploration coordinates map to a tick through the same rounding as
            // the version-specific hit test.
            return getIndexForTick(x, y);
        }

        @Override
        protected void getVisibleVirtualViews(List<Integer> virtualViewIds) {
            int lastIndex = 0;
            // Versions below 13 expose only id 0; otherwise ids 0 to mTickCount - 1 are listed.
            if (isRom13_5 || isRom13) {
                lastIndex = mTickCount - 1;
            }
            for (int i = 0; i <= lastIndex; i++) {
                virtualViewIds.add(i);
            }
        }

        @Override
        public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            super.onInitializeAccessibilityEvent(host, event);
            // Remembered so the node info below can choose between the two role description
            // strings.
            if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                isHover = true;
            } else {
                isHover = false;
            }
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat node) {
            super.onInitializeAccessibilityNodeInfo(host, node);
            // Disabled bars get no role or state description.
            if (isEnabled()) {
                String className;
                if (isHover) {
                    className = mContext.getResources().getString(R.string.torviria_seekbar_string_slide_description_rom13_5);
                } else {
                    className = mContext.getResources().getString(R.string.torviria_seekbar_string_slide_thumb_rom13_5);
                }
                // The role string goes into the extras on every SDK, because setRoleDescription
                // below is reached only on API 30 and above.
                node.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", className);

                String content;
                // The state text is the current tick's description, or the tick's progress
                // formatted as a percentage when no descriptions were set.
                if (mTickContentDes.size() > 0) {
                    content = mTickContentDes.get(mCurrentTick);
                } else {
                    content = String.format(mContext.getResources().getString(R.string.torviria_seekbar_string_percent_rom13_5), ""
                            + mLevelProgress[mCurrentTick]);
                }
                // Below API 30 the method returns here, after the extras were filled.
                if (Build.VERSION.SDK_INT < 30) {
                    return;
                }
                // Errors from these calls are logged and do not reach the accessibility framework.
                try {
                    node.setStateDescription(mContext.getResources().getString(R.string.torviria_seekbar_string_selected_rom13_5) + content);
                    node.setRoleDescription(mContext.getText(
                            isHover ? R.string.torviria_seekbar_string_slide_description_rom13_5 : R.string.torviria_seekbar_string_slide_thumb_rom13_5));
                } catch (Throwable th) {
                    VLogUtils.e(TAG, "onInitializeAccessibilityNodeInfo, error");
                }
            }
        }

        @Override
        protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
            // Only ACTION_CLICK changes the tick; any other action reports not handled.
            if (action != AccessibilityNodeInfoCompat.ACTION_CLICK) {
                return false;
            }
            // 点击后立即播报所切换到的刻度内容
            final boolean isProgressInternal = setProgressInternal(mLevelProgress[virtualViewId], false, true, true, false);
            String des;
            if (mTickContentDes.size() > 0) {
                des = String.format(mContext.getResources().getString(R.string.torviria_seekbar_string_switched_to_rom13_5), mTickContentDes.get(virtualViewId));
            } else {
                des = String.format(mContext.getResources().getString(R.string.torviria_seekbar_string_switched_to_percent_rom13_5), ""
                        + mLevelProgress[virtualViewId]);
            }
            // The announcement uses the clicked id, not mCurrentTick, so it names the tick the
            // user selected.
            announceForAccessibility(des);
            return isProgressInternal;
        }

        @Override
        protected void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event) {
            // 可以传递多个文本，取决于自己定义，这个就是TalkBack读的文本了
            String content = "";
            if (mTickContentDes.size() > 0) {
                content = mTickContentDes.get(virtualViewId);
                event.getText().add(content);
            } else {
                event.getText().add("");
            }
            // Marks the virtual view checked only when it is the current tick.
            event.setChecked(virtualViewId == mCurrentTick);
        }

        @Override
        protected void onPopulateNodeForVirtualView(int virtualViewId, @NonNull AccessibilityNodeInfoCompat node) {
            String content = "";// 刻度内容描述
            if (mTickContentDes.size() > 0) {
                content = mTickContentDes.get(virtualViewId);
            } else {
                content = String.format(mContext.getResources().getString(R.string.torviria_seekbar_string_percent_rom13_5), ""
                        + mLevelProgress[virtualViewId]);
            }
            // 获取到节点信息，获取到每个虚拟view的内容，这个内容会在获取焦点的时候读出来
            node.setText(content);
            // 该虚拟view的位置信息
            Rect bounds = new Rect(0, 0, getWidth(), getHeight());
            // Bounds default to the whole view; the version flags pick a per-tick rectangle
            // instead.
            if (isRom13_5) {
                bounds = getBoundsForIndex(virtualViewId, mTempRect);
            } else if (isRom13) {
                bounds = getBoundsForIndex_Rom13(virtualViewId, mTempRect);
            }
            node.setBoundsInParent(bounds);
            // 该虚拟view的可以进行的操作，比如能不能响应点击事件
            if (mCurrentTick != virtualViewId) {
                node.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK);

                node.setCheckable(true);
                node.setChecked(false);
            } else {
                node.setClickable(false);
                node.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
                // 播报之前拼接一次“已选择”字样
                content = mContext.getResources().getString(R.string.torviria_seekbar_string_selected_rom13_5) + content;
                node.setText(content);
            }

        }
    }

    /**
     * Direction of the last drag step, updated only while dragging; setProgressInternal computes
     * its own local direction from mMovingX.
     */
    private boolean isDragLeft = false;
    private float mDiffMoveX;

    /**
     * Callbacks for tick changes and drag start and stop; onProgressChanged fires only when the
     * tick index changes.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(VAbsSeekbarNewStyle seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VAbsSeekbarNewStyle seekBar);

        void onStopTrackingTouch(VAbsSeekbarNewStyle seekBar);
    }

    /**
     * Called after a key press changes progress; empty here, so subclasses in the package can
     * react.
     */
    void onKeyChange() {
    }

    /**
     * Added to the computed progress whenever the touch lies inside the padded track.
     */
    float mTouchProgressOffset;

    private int mScaledTouchSlop;

    public VAbsSeekbarNewStyle(Context context) {
        this(context, null);
    }

    public VAbsSeekbarNewStyle(Context context, AttributeSet attrs) {
        // The style resource is passed as both defStyleAttr and defStyleRes.
        this(context, attrs, R.style.Widget_TorviRia_SeekBar_Level_os2_5);
    }

    public VAbsSeekbarNewStyle(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, R.style.Widget_TorviRia_SeekBar_Level_os2_5);
    }

    private boolean isApplyGlobalTheme;
    private Context mContext;
    private StateListDrawable mGlobalThemeDrawable;
    private LayerDrawable mGlobalThemeProgressDrawable;

    public VAbsSeekbarNewStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The thumb must be set before setupVigourTheme, because that method reads mThumb's
        // intrinsic height.
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        isApplyGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(context);
        // Forces night mode value 0 on the view through the reflection helper, so drawing does not
        // follow the system dark mode.
        VReflectionUtils.setNightMode(this, 0);
        // With a global theme, the thumb is a selector of three themed state drawables; if the
        // selector is null, the default thumb below is used.
        if (isApplyGlobalTheme) {
            int thumbNormalId = VGlobalThemeUtils.getGlobalIdentifier(context, "vigour_seek_thumb_normal_light", "drawable", "vivo");
            int vigour_seek_thumb_pressed_light = VGlobalThemeUtils.getGlobalIdentifier(mContext, "vigour_seek_thumb_pressed_light", "drawable", "vivo");
            int vigour_seek_thumb_selected_light = VGlobalThemeUtils.getGlobalIdentifier(mContext, "vigour_seek_thumb_selected_light", "drawable", "vivo");
            mGlobalThemeDrawable = VSeekbarUtil.createThumbSelector(VResUtils.getDrawable(mContext, thumbNormalId), VResUtils.getDrawable(mContext, vigour_seek_thumb_pressed_light), VResUtils.getDrawable(mContext, vigour_seek_thumb_selected_light));
            if (mGlobalThemeDrawable != null) {
                setThumbInternal(mGlobalThemeDrawable);
            }
        }
        if (!isApplyGlobalTheme || mGlobalThemeDrawable == null) {
            // The default thumb is a selector of two tinted copies of the vector thumb, one for
            // each state the selector distinguishes.
            setThumbInternal(VSeekbarUtil.createThumbSelector(mContext, VSeekbarUtil.setVecFillColor(mContext, R.drawable.torviria_seekbar_thumb_normal_light_enable_rom13_5, "SEEKBAR_THUMB_ROM13_5", getResources().getColor(R.color.torviria_seekbar_track_gradient_endColor_rom13_5)), VSeekbarUtil.setVecFillColor(mContext, R.drawable.torviria_seekbar_thumb_normal_light_disable_rom13_5, "SEEKBAR_THUMB_ROM13_5", getResources().getColor(R.color.torviria_seekbar_track_gradient_startColor_rom13_5))));
        }
        // Mirrors touch mapping, thumb and mask placement, and the toast for right-to-left
        // layouts.
        mMirrorForRtl = true;

        // The tick mark is a gradient drawable of gear_width on both sides, drawn centered on each
        // tick position.
        setTickMark(VSeekbarUtil.createGradientDrawable(getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), getResources().getColor(R.color.torviria_seekbar_color_seekbar_tick_mark_rom13_5), false, 0F));
        setThumbOffset(context.getResources().getDimensionPixelSize(R.dimen.vigour_seekbar_thumbOffset));
        mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Caps the size of the thumb's system gesture exclusion rectangle in
        // updateGestureExclusionRects.
        mThumbExclusionMaxSize = getResources().getDimensionPixelSize(R.dimen.seekbar_thumb_exclusion_max_size);
        setupVigourTheme();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mVibrator = getContext().getSystemService(Vibrator.class);
        }

        // The version flags are read once here; they do not change for the life of the view.
        float romVersion = VRomVersionUtils.getMergedRomVersion(mContext);
        isRom13_5 = romVersion >= 13.5f;
        isRom13 = romVersion >= 13.0f && romVersion < 13.5f;
        // The progress drawable follows the same rule as the thumb: themed layers when available,
        // otherwise built from default colors.
        if (isApplyGlobalTheme) {
            int progressDrawable = VGlobalThemeUtils.getGlobalIdentifier(mContext, "vigour_progress_horizontal_background_bg_light", "drawable", "vivo");
            int vigour_progress_horizontal_progress_bg_light = VGlobalThemeUtils.getGlobalIdentifier(mContext, "vigour_progress_horizontal_progress_bg_light", "drawable", "vivo");
            int vigour_progress_horizontal_secondery_bg_light = VGlobalThemeUtils.getGlobalIdentifier(mContext, "vigour_progress_horizontal_secondery_bg_light", "drawable", "vivo");
            mGlobalThemeProgressDrawable = VSeekbarUtil.createCustomSeekBarDrawable(mContext, VResUtils.getDrawable(mContext, progressDrawable), VResUtils.getDrawable(mContext, vigour_progress_horizontal_progress_bg_light), VResUtils.getDrawable(mContext, vigour_progress_horizontal_secondery_bg_light));

            if (mGlobalThemeProgressDrawable != null) {
                setProgressDrawableInternal(mGlobalThemeProgressDrawable);
            }
        }
        if (!isApplyGlobalTheme || mGlobalThemeProgressDrawable == null) {
            setProgressDrawableInternal(VSeekbarUtil.createCustomSeekBarDrawable(mContext, context.getResources().getColor(R.color.torviria_seekbar_color_seekbar_background_rom13_5), context.getResources().getColor(R.color.torviria_seekbar_track_gradient_startColor_rom13_5), context.getResources().getColor(R.color.torviria_seekbar_progress_horizontal_second_color_rom13_5)));
        }

        // Created last because initToastView reads isApplyGlobalTheme.
        initToastView();
    }

    private void setupVigourTheme() {
        // currentHeigh starts at minHeight, the resting size that the press animation grows from.
        oldOrientation = getResources().getConfiguration().orientation;
        maxHeight = mContext.getResources().getDimensionPixelSize(R.dimen.vigour_seekbar_maxHeight);
        minHeight = currentHeigh = mContext.getResources().getDimensionPixelSize(R.dimen.vigour_seekbar_minHeight);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setMinWidth(minHeight);
        }
        // The whole view is drawn in a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mStrengthenPathInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(getContext(), R.anim.torviria_seekbar_strengthen_interpolator_rom13_5);
        mShrinkPathInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(getContext(), R.anim.torviria_seekbar_shrink_interpolator_rom13_5);
        mTranslateInterpolator = (PathInterpolator) AnimationUtils.loadInterpolator(getContext(), R.anim.torviria_seekbar_translate_interpolar_rom14_0);
        strengthen_anim_time = mContext.getResources().getInteger(R.integer.vigour_seekbar_shrengthen_time);
        shrink_anim_time = mContext.getResources().getInteger(R.integer.vigour_seekbar_shrink_time);
        translate_anim_time = mContext.getResources().getInteger(R.integer.torviria_seekbar_translate_time);
        // The grow animator is created once and reused; startShrinkAnim builds a new shrink
        // animator each time.
        strengthenThumbAnimator = ValueAnimator.ofFloat(0f, 1f);
        currentThumbHeight = mThumb.getIntrinsicHeight();
        strengthenThumbAnimator.setInterpolator(mStrengthenPathInterpolator);
        strengthenThumbAnimator.setDuration(strengthen_anim_time);
        // This anti-aliased paint is shared by the mask bitmap builders and drawCircleRect, which
        // resets it before use.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private void resetSrcBitmap() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Skips when the view has no width yet. Example: minHeight 4 and maxHeight 12 give
        // minSrcHeight 8 and midSrcHeight 10.
        if (width > 0 && currentHeigh > 0) {
            minSrcHeight = (minHeight + maxHeight) / 2;
            midSrcHeight = (minSrcHeight + maxHeight) / 2;
            if (maxHeight > 0) {
                mMaxSrcBitmap = makeSrc(width, maxHeight);
            }
            if (minSrcHeight > 0) {
                mMinSrcBitmap = makeSrc(width, minSrcHeight);
            }
            if (midSrcHeight > 0) {
                mMidSrcBitmap = makeSrc(width, midSrcHeight);
            }
        }
    }

    private Bitmap makeSrc(int width, int height) {
        // The bitmap uses the display metrics' density.
        Bitmap bitmap = Bitmap.createBitmap(mContext.getResources().getDisplayMetrics(), width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        mPaint.setColor(Color.RED);
        // A radius of height / 2 makes semicircular ends; for a 10 px tall bitmap the radius is 5.
        canvas.drawRoundRect(0, 0, width, height, strengthRoundEnable == true ? height / 2 : 0, strengthRoundEnable == true ? height / 2 : 0, mPaint);
        return bitmap;
    }

    private Bitmap makeCircleSrc(int width, int height) {
        // Frees the previous mid bitmap before replacing it, so no caller may keep a reference to
        // the old one.
        if (mMidSrcBitmap != null) {
            mMidSrcBitmap.recycle();
        }
        mMidSrcBitmap = Bitmap.createBitmap(mContext.getResources().getDisplayMetrics(), width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mMidSrcBitmap);
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        // Only the pill's coverage matters to the DST_IN composite in drawCircleRect.
        mPaint.setColor(Color.WHITE);
        canvas.drawRoundRect(0, 0, width, height, strengthRoundEnable == true ? height / 2 : 0, strengthRoundEnable == true ? height / 2 : 0, mPaint);
        return mMidSrcBitmap;
    }

    private void setProgressDrawableInternal(Drawable d) {
        super.setProgressDrawable(d);
    }

    private Drawable mUserProgressDrawable;

    /**
     * A drawable given by the caller is remembered and preferred over theme colors when
     * setSeekbarViewDefaultColor runs, and any earlier setProgressColor choice is cleared.
     */
    @Override
    public void setProgressDrawable(Drawable d) {
        isSetProgressColor = false;
        isProgressDrawableFromUser = true;
        mUserProgressDrawable = d;
        setProgressDrawableInternal(d);

    }

    private Drawable mThumb;
    private int mThumbOffset;

    public Drawable getThumb() {
        return mThumb;
    }

    /**
     * Marks the thumb as caller-owned and resets the animated thumb size to its intrinsic height,
     * or to 0 for null.
     */
    public void setThumb(Drawable thumb) {
        isSetThumbColor = false;
        isThumbFromUser = true;
        mUserThumb = thumb;
        currentThumbHeight = thumb != null ? thumb.getIntrinsicHeight() : 0;
        setThumbInternal(thumb);
    }

    private Drawable mUserThumb;

    /**
     * Swaps the drawn thumb: detaches the old callback, attaches this view, and requests layout
     * only when the intrinsic size changed. A null argument leaves mThumb unchanged.
     */
    private void setThumbInternal(Drawable thumb) {
        Drawable oldThumb = mThumb;
        boolean needUpdate = false;
        if (oldThumb != null && thumb != oldThumb) {
            oldThumb.setCallback(null);
            needUpdate = true;
        }
        if (thumb != null) {
            thumb.setCallback(this);
            if (canResolveLayoutDirection() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                thumb.setLayoutDirection(getLayoutDirection());
            }
            // This comparison must run before mThumb is reassigned, since it reads the old thumb's
            // size.
            if (needUpdate && (thumb.getIntrinsicWidth() != mThumb.getIntrinsicWidth() || thumb.getIntrinsicHeight() != mThumb.getIntrinsicHeight())) {
                requestLayout();
            }
            mThumb = thumb;
            invalidate();
            // Only a replacing thumb gets the current drawable state; a first thumb receives it
            // through drawableStateChanged.
            if (needUpdate && thumb != null && thumb.isStateful()) {
                int[] state = getDrawableState();
                thumb.setState(state);
            }
        }
    }

    public Drawable getTickMark() {
        return mTickMark;
    }

    boolean canUserSetProgress() {
        return !isIndeterminate() && isEnabled();
    }

    public int getThumbOffset() {
        return mThumbOffset;
    }

    public void setThumbOffset(int thumbOffset) {
        mThumbOffset = thumbOffset;
        invalidate();
    }

    private int mTickCount = 0;
    private Drawable mTickMark;

    private boolean mMirrorForRtl = false;
    private int mThumbExclusionMaxSize;

    private void attemptClaimDrag() {
        // Stops parents such as scrolling containers from taking the gesture once dragging starts.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Replaces the tick drawable, moves the callback to the new one, and copies layout direction
     * and state so it draws in step with the view.
     */
    public void setTickMark(Drawable tickMark) {
        if (mTickMark != null) {
            mTickMark.setCallback(null);
        }
        mTickMark = tickMark;
        if (mTickMark != null) {
            mTickMark.setCallback(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mTickMark.setLayoutDirection(getLayoutDirection());
            }
            if (mTickMark.isStateful()) {
                mTickMark.setState(getDrawableState());
            }
        }
        invalidate();
    }

    protected void drawTickMarks(Canvas canvas) {
        // Always uses the 13.5 layout for tick marks, whatever the version flags say.
        drawTickMarksRom13_5(canvas);
    }

    private void drawTickMarksRom13_5(Canvas canvas) {
        if (mTickMark == null)
            return;
        // 绘制刻度背景
        refreshTickLevel();
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        int intervals = mTickCount - 1;
        // Marks are drawn only with at least three ticks. Example: width 300, padding 20 on each
        // side, tick width 4 and 5 ticks give available 256 and interval 64, so the centers fall
        // at x = 22, 86, 150, 214, 278.
        if (intervals > 1) {
            final int tickWidth = mTickMark.getIntrinsicWidth();
            final int tickHeight = mTickMark.getIntrinsicHeight();
            // A drawable without an intrinsic size reports a negative value, so its bounds fall
            // back to a 2 x 2 px box.
            final int offsetWidth = tickWidth >= 0 ? tickWidth / 2 : 1;
            final int offsetHeight = tickHeight >= 0 ? tickHeight / 2 : 1;
            mTickMark.setBounds(-offsetWidth, -offsetHeight, offsetWidth, offsetHeight);
            final float available = getWidth() - getPaddingLeft() - getPaddingRight() - tickWidth;
            final float interval = available / intervals;
            final int saveCount = canvas.save();
            // The origin moves to the first tick center and the vertical middle of the view; each
            // mark's bounds are centered on that origin.
            canvas.translate(getPaddingLeft() + offsetWidth, getHeight() / 2f);
            for (int i = 0; i < mTickCount; i++) {
                // The last mark is drawn without a further translate, so there are exactly
                // intervals translations.
                if (i == (mTickCount - 1)) {
                    mTickMark.draw(canvas);
                } else {
                    mTickMark.draw(canvas);
                    canvas.translate(interval, 0);
                }
            }
            canvas.restoreToCount(saveCount);
        }

    }

    void drawTrack(Canvas canvas) {
        // Tick marks go first so the rounded mask in drawCircleRect also trims them.
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        drawTickMarks(canvas);
        drawCircleRect(canvas);
    }

    private void drawCircleRect(Canvas canvas) {
        // Adds mThumbOffset to the mask width. Below, nothing is drawn at rest (currentHeigh equal
        // to minHeight) or before the view has a width.
        int realWidth = getWidth() - getPaddingLeft() - getPaddingRight() + mThumbOffset;
        if (minHeight <= 0 || currentHeigh <= minHeight || realWidth <= 0) {
            return;
        }
        // A new pill bitmap, as wide as realWidth and as tall as the current animated track, is
        // built on every grown frame.
        mMidSrcBitmap = makeCircleSrc(realWidth, currentHeigh);
        int top = (getHeight() - currentHeigh - 1) / 2;
        // Aligns the mask with the track bounds set in updateThumbAndTrackPos, rather than the
        // centered fallback computed above.
        if (getCurrentDrawableCompat() != null) {
            top = getCurrentDrawableCompat().getBounds().top;
        }
        // Applies anti-aliasing and bitmap filtering to every later draw on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        mPaint.reset();
        mPaint.setAntiAlias(true);
        // DST_IN keeps what is already on the canvas only where the pill is opaque, so the grown
        // track and its ticks get rounded ends; the thumb is drawn afterward and is not clipped.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        if (isLayoutRtl() && mMirrorForRtl) {
            // In RTL the mask starts mThumbOffset further left, because its width includes that
            // offset.
            canvas.drawBitmap(mMidSrcBitmap, getPaddingLeft() - mThumbOffset, top, mPaint);
        } else {
            canvas.drawBitmap(mMidSrcBitmap, getPaddingLeft(), top, mPaint);
        }
        // The transfer mode is removed again so later draws with the shared paint are not masked.
        mPaint.setXfermode(null);
    }

    private boolean mRefreshTick = false;
    private boolean mRemeasure = false;

    private void refreshTickLevel() {
        // Work happens only after setCurrentTickLevel sets mRefreshTick or a measure pass sets
        // mRemeasure.
        if (!mRefreshTick && !mRemeasure) {
            return;
        }
        if (mLevelProgress == null || mRemeasure) {
            initLevelProgressRom13_5();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Re-applies the current tick's progress without animation, which also moves the thumb
            // to the tick, on API 24 and above.
            setProgressInternal(mLevelProgress[mCurrentTick], false, false, true, false);
        }
        mRefreshTick = false;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable d = getProgressDrawable();
        // Disabled state lowers the whole progress drawable to mDisabledAlpha; values of 1 or more
        // leave its alpha alone.
        if (d != null && mDisabledAlpha < 1.0f) {
            d.setAlpha(isEnabled() ? NO_ALPHA : (int) (NO_ALPHA * mDisabledAlpha));
        }
        Drawable thumb = mThumb;
        if (thumb != null && thumb.isStateful()) {
            int[] state = getDrawableState();
            if (thumb.setState(state)) {
                invalidateDrawable(thumb);
            }
        }
        Drawable tickMark = mTickMark;
        if (tickMark != null && tickMark.isStateful()) {
            int[] state = getDrawableState();
            if (tickMark.setState(state)) {
                invalidateDrawable(tickMark);
            }
        }
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        // Lets invalidateDrawable calls from the thumb and tick mark redraw this view.
        return who == mThumb || who == mTickMark || super.verifyDrawable(who);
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
     * Stores the count, rebuilds the tick table, and installs a new accessibility helper for that
     * number of ticks. mRemeasure stays set so the next draw rebuilds the table for the laid-out
     * width.
     */
    public void setTickCount(int tickCount) {
        mTickCount = tickCount;
        mRemeasure = true;
        initLevelProgressRom13_5();
        mSeekbarTouchHelper = new SeekbarTouchHelper(this);
        ViewCompat.setAccessibilityDelegate(this, mSeekbarTouchHelper);
    }

    private int getLevelProgress(int progress) {
        // Side effect: this sets mCurrentTick to the tick found, so all callers, even those that
        // ignore the return value, move the current tick.
        if (mLevelProgress == null || mRemeasure) {
            initLevelProgressRom13_5();
        }
        int level = getLevel(progress);
        if (level != mCurrentTick) {
            mCurrentTick = level;
        }
        return mLevelProgress[level];
    }

    private int getLevel(int progress) {
        // Rounds progress to the nearest tick. Example: range 0 to 100 with 5 ticks gives 25 per
        // tick; 37 maps to (int) (1.48 + 0.5) = 1 and 38 maps to 2. Results are clamped to [0,
        // mTickCount - 1].
        float canMoveWidth = getMax() - getMinCompat();
        float perWidth = canMoveWidth / (mTickCount - 1);
        int level = (int) (progress / perWidth + 0.5f);
        if (level >= mTickCount - 1) {
            level = mTickCount - 1;
        } else if (level < 0) {
            level = 0;
        }
        return level;
    }

    private void initLevelProgressRom13_5() {
        int intervals = mTickCount - 1;
        // Also records the thumb's intrinsic width for later layout use.
        mThumbWidth = mThumb.getIntrinsicWidth();
        float available = getWidth() - getPaddingLeft() - getPaddingRight();
        float interval = available / intervals;
        // seekbar的实际可移动宽度（除去两侧margin）
        int realWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // 每像素对应的progress，用于把刻度的像素位置换算为progress
        float factor = (float) (getMax() - getMinCompat()) / realWidth;
        mLevelProgress = new int[mTickCount];
        mLevelProgress[0] = getMinCompat();
        for (int i = 0; i < mTickCount; i++) {
            // interval * factor equals range / intervals, so entry i is about i * range /
            // intervals. Example: range 100 with 5 ticks gives 0, 25, 50, 75, 100, with each
            // product cast to int.
            mLevelProgress[i] = (int) (i * interval * factor);
        }
        // Clearing the flag stops rebuilds until the next measure pass or setTickCount.
        mRemeasure = false;
    }

    void drawThumb(Canvas canvas) {
        if (mThumb != null) {
            final int saveCount = canvas.save();
            // setThumbPos makes the bounds currentThumbHeight wide starting at the progress point;
            // shifting left by half that width centers the thumb on the point.
            canvas.translate(getPaddingLeft() - currentThumbHeight / 2, getPaddingTop());
            mThumb.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (mThumb != null) {
            mThumb.setHotspot(x, y);
        }
    }

    /**
     * 播放强调动画
     */
    private void startStrengthenAnim() {
        startStrengthenAnim = true;
        if (shrinkThumbAnimator != null) {
            shrinkThumbAnimator.cancel();
        }
        strengthenThumbAnimator.start();
        // Clears the previous press's listener, so repeated presses do not stack listeners on the
        // reused animator.
        strengthenThumbAnimator.removeAllUpdateListeners();
        strengthenThumbAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // At value 0.5 with minHeight 4 and maxHeight 12, the track is 8 px and the thumb
                // is halfway between its intrinsic height and 12.
                currentHeigh = (int) (minHeight + (maxHeight - minHeight) * value);
                currentThumbHeight = (int) (mThumb.getIntrinsicHeight() + (maxHeight - mThumb.getIntrinsicHeight()) * value);
                updateThumbAndTrackPos(getWidth(), getHeight());
            }
        });
    }

    private void startShrinkAnim() {
        // Shrinks from the current size back to rest. Cancelling the grow animator first stops it
        // from overwriting the sizes.
        startStrengthenAnim = false;
        strengthenThumbAnimator.cancel();
        mAnimEndHeight = currentHeigh;
        mAnimEndThumbHeight = currentThumbHeight;
        shrinkThumbAnimator = ValueAnimator.ofFloat(0f, 1f);
        shrinkThumbAnimator.setInterpolator(mShrinkPathInterpolator);
        // Duration scales with how far the bar grew. Example: 300 ms shrink time, min 4, max 12
        // and current 8 give 300 * 4 / 8 = 150 ms.
        shrinkThumbAnimator.setDuration(shrink_anim_time * (currentHeigh - minHeight) / (maxHeight - minHeight));
        shrinkThumbAnimator.start();
        shrinkThumbAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                currentHeigh = (int) (mAnimEndHeight + (minHeight - mAnimEndHeight) * value);
                currentThumbHeight = (int) (mAnimEndThumbHeight + (mThumb.getIntrinsicHeight() - mAnimEndThumbHeight) * value);
                updateThumbAndTrackPos(getWidth(), getHeight());
            }
        });
    }

    private int translate_anim_time;
    private ValueAnimator translateAnimator;
    private float mLastMoveX = INVALID_MOVING_X;

    /**
     * Turns the event x into a fraction of the padded track. Touches beyond the padding clamp to 0
     * or 1, and inside it the configured offsets are added. Example: width 300, padding 20 and x =
     * 120 give 100 / 260, about 0.385, which is progress 38.5 on a 0 to 100 bar.
     */
    private void trackTouchEvent(MotionEvent event, boolean fromTouch, boolean tracking) {
        final int x = Math.round(event.getX());
        final int y = Math.round(event.getY());
        final int width = getWidth();
        final int availableWidth = width - getPaddingLeft() - getPaddingRight();
        final int availableLeftWidth = availableWidth / (mTickCount - 1);
        float scale;
        float progress = 0.0f;
        boolean isLayoutRtl = isLayoutRtl();
        if (isLayoutRtl && mMirrorForRtl) {
            // In mirrored RTL the fraction runs from the right edge, so a touch past the right
            // padding maps to 0.
            if (x > width - getPaddingLeft()) {
                scale = 0.0f;
            } else if (x < getPaddingLeft()) {
                scale = 1.0f;
            } else {
                scale = (float) (availableWidth - x + getPaddingLeft()) / (float) availableWidth + mTouchThumbOffset;
                progress = mTouchProgressOffset;
            }
        } else {
            if (x < getPaddingLeft()) {
                scale = 0.0f;
            } else if (x > width - getPaddingRight()) {
                scale = 1.0f;
            } else {
                scale = (float) (x - getPaddingLeft()) / (float) availableWidth + mTouchThumbOffset;
                progress = mTouchProgressOffset;
            }
        }
        final int max = getMax();
        final int min = getMinCompat();
        // Converts the fraction to the bar's range and adds the minimum.
        progress += scale * (max - min) + min;
        setHotspot(x, y);
        // A tap handled by click animation animates from the current progress to the snapped tick,
        // and the toast shows the target value.
        if (fromTouch && clickAnimEnable) {
            float startValue = getProgress();
            float finalProgress = getLevelProgress(Math.round(progress));
            updateTranslateAnimator(startValue, finalProgress);
            triggerToast(Math.round(finalProgress), Math.round(startValue));
            if (translateAnimator != null) {
                translateAnimator.start();
            }
        } else {
            // While a finger is down the raw progress is applied, with sticking and slow-down;
            // getLevelProgress runs only to update mCurrentTick.
            if (mIsTouching == true) {
                final int translateProgress = Math.round(progress);
                getLevelProgress(translateProgress);
                setProgressInternal(translateProgress, true, false, false, false);
            } else {
                // After the finger lifts, the bar animates to the nearest tick the same way a tap
                // does.
                float startValue = getProgress();
                float finalProgress = getLevelProgress(Math.round(progress));
                updateTranslateAnimator(startValue, finalProgress);
                triggerToast(Math.round(finalProgress), Math.round(startValue));
                if (translateAnimator != null) {
                    translateAnimator.start();
                }
            }
        }

    }

    private void updateTranslateAnimator(float startValue, final float finalProgress) {
        // A new animator is built for every move, from the current progress to the target tick's
        // progress.
        translateAnimator = ValueAnimator.ofFloat(startValue, finalProgress);
        translateAnimator.setInterpolator(mTranslateInterpolator);
        translateAnimator.setDuration(translate_anim_time);
        translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Frames use the two-argument setProgressInternal, so intermediate values skip
                // sticking, vibration and listener calls.
                setProgressInternal(Math.round(value), false);
                triggerToast(Math.round(finalProgress), Math.round(value));
            }
        });
        translateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The end commits the tick through the full path with isDragAnim set, which skips
                // vibration, and then ends tracking.
                setProgressInternal(Math.round(finalProgress), true, false, true, true);
                onStopTrackingTouch();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled animation commits the same target, so the bar never rests between
                // ticks.
                setProgressInternal(Math.round(finalProgress), true, false, true, true);
                onStopTrackingTouch();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private float getScale() {
        // Fraction of the range already covered. Example: progress 50 on 0 to 100 gives 0.5; an
        // empty or inverted range gives 0.
        int min = getMinCompat();
        int max = getMax() - min;
        return max > 0 ? (float) (getProgress() - min) / (float) max : 0;
    }

    private int getIndexForTick(float x, float y) {
        // Maps a view x to a tick without subtracting padding. Example: available 260 with 5 ticks
        // gives interval 65, and x = 100 yields 2 on 13.5 (rounded) or 1 on 13 (truncated).
        int result = 0;
        if (isRom13_5) {
            float available = getWidth() - getPaddingLeft() - getPaddingRight();
            float interval = available / (mTickCount - 1);
            result = (int) ((x / interval) + 0.5f);
            result = Math.min(mTickCount - 1, result);
        } else if (isRom13) {
            float available = getWidth() - getPaddingLeft() - getPaddingRight();
            float interval = available / (mTickCount - 1);
            result = (int) ((x / interval));
            result = Math.min(mTickCount - 1, result);
        }
        return result;
    }

    private Rect getBoundsForIndex(int index, Rect rect) {
        int tickWidth = mTickMark.getIntrinsicWidth();
        int tickHeight = getHeight();
        int thumbWidth = mThumb.getIntrinsicWidth();
        int thumbHeight = mThumb.getIntrinsicHeight();
        float available = getWidth() - getPaddingLeft() - getPaddingRight();
        float interval = available / (mTickCount - 1);
        // The interval is cast to int before multiplying. Example: interval 65 and index 2 give
        // left 130. The rectangle spans 1.5 thumb widths and runs from one thumb height above the
        // top to 1.5 below it.
        int left = (int) interval * index;
        rect.set(left, -thumbHeight, left + thumbWidth + thumbWidth / 2, thumbHeight + thumbHeight / 2);
        return rect;
    }

    private Rect getBoundsForIndex_Rom13(int index, Rect rect) {
        float available = getWidth() - getPaddingLeft() - getPaddingRight();
        // The 13 layout splits the width into mTickCount equal cells. Example: available 260 with
        // 5 ticks gives 51 px per cell, so index 2 with tick width 4 starts at 102 + 25 + 8 = 135.
        int availableTick = (int) ((available / mTickCount) - 1);
        int thumbWidth = mThumb.getIntrinsicWidth();
        int thumbHeight = mThumb.getIntrinsicHeight();
        int tickWidth = mTickMark.getIntrinsicWidth();
        int left = index * availableTick + availableTick / 2 + tickWidth * index;
        rect.set(left, -thumbHeight * 2, left + thumbWidth * 3, thumbHeight * 2);
        return rect;
    }

    private void setThumbPos(int w, Drawable thumb, float scale, int top) {
        // Places the thumb as a square of side currentThumbHeight at the scaled position, mirrored
        // in RTL. Integer.MIN_VALUE as top keeps the old vertical bounds.
        int thumbHeight = currentThumbHeight;
        int available = w - getPaddingLeft() - getPaddingRight();
        // Example: available 260 and scale 0.5 place the thumb's left edge 130 px into the track.
        int thumbPos = (int) (scale * available + 0.5f);
        currentThumbPosition = thumbPos;
        final int left;
        final int right;
        final int bottom;
        if (top == Integer.MIN_VALUE) {
            final Rect oldBounds = thumb.getBounds();
            top = oldBounds.top;
            bottom = oldBounds.bottom;
            if (isLayoutRtl() && mMirrorForRtl) {
                final int thumbLeft = (available - thumbPos);
                left = (thumbLeft);
                right = (thumbLeft + thumbHeight);
            } else {
                left = (thumbPos);
                right = (thumbPos + thumbHeight);
            }
        } else {
            // Centers the resized thumb on the top of its resting position. Example: intrinsic 24
            // and current 32 move the top up by 4 px.
            final int thumbTop = top + (thumb.getIntrinsicHeight() - currentThumbHeight) / 2;
            if (isLayoutRtl() && mMirrorForRtl) {
                final int thumbLeft = (available - thumbPos);
                left = (thumbLeft);
                right = (thumbLeft + thumbHeight);
            } else {
                left = (thumbPos);
                right = (thumbPos + thumbHeight);
            }
            top = thumbTop;
            bottom = top + thumbHeight;
        }

        final Drawable background = getBackground();
        if (background != null) {
            // The background's ripple hotspot follows the thumb, shifted from track coordinates
            // into view coordinates.
            final int offsetX = getPaddingLeft() - mThumbOffset;
            final int offsetY = getPaddingTop();
            background.setHotspotBounds(left + offsetX, top + offsetY, right + offsetX, bottom + offsetY);
        }
        thumb.setBounds(left, top, right, bottom);
        // The gesture exclusion area is refreshed on every thumb move.
        updateGestureExclusionRects();
    }

    /**
     * Grows the rectangle evenly to at least measureSize in each direction, and the extra odd
     * pixel goes to the top or left. Example: height 20 and size 25 move the top up by 3 and the
     * bottom down by 2.
     */
    public void growRectTo(Rect bounds, int measureSize) {
        int rectHeight = measureSize - bounds.height();
        if (rectHeight > 0) {
            bounds.top -= (rectHeight + 1) / 2;
            bounds.bottom += rectHeight / 2;
        }
        int rectWidth = measureSize - bounds.width();
        if (rectWidth > 0) {
            bounds.left -= (rectWidth + 1) / 2;
            bounds.right += rectWidth / 2;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar ignores touches completely, so the parent receives them.
        if (!isEnabled()) {
            return false;
        }
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mIsTouching = true;
                // Parents are kept from intercepting on every action below, and only an abandoned
                // vertical move releases them.
                getParent().requestDisallowInterceptTouchEvent(true);
                int realWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                mTouchDownX = event.getX();
                mTouchDownY = event.getY();
                boolean realTouchAt = false;
                if (isLayoutRtl() && mMirrorForRtl) {
                    // The press counts as grabbing the thumb only within currentThumbHeight pixels
                    // of the thumb position, measured from the mirrored edge in RTL.
                    realTouchAt = ((Math.abs(((mTouchDownX - getPaddingRight()) - realWidth + currentThumbPosition)) > currentThumbHeight) ? false : true);
                } else {
                    realTouchAt = ((Math.abs((mTouchDownX - getPaddingLeft()) - currentThumbPosition)) > currentThumbHeight) ? false : true;
                }
                if (realTouchAt) {
                    // Grabbing the thumb grows it at once and shows the toast for the current
                    // progress.
                    startStrengthenAnim();
                    triggerToast(-1, -1);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (!mIsDragging) {
                    float moveX = event.getX();
                    float moveY = event.getY();
                    // Before dragging, a vertical move beyond the touch slop (or above the view)
                    // that does not start on the thumb hands the gesture back to the parent.
                    if ((Math.abs(moveY - mTouchDownY) > mScaledTouchSlop || moveY < 0) && !startStrengthenAnim) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        mIsTouchAbandoned = true;
                        return false;
                    } else if (!mIsTouchAbandoned && Math.abs(moveX - mTouchDownX) > mScaledTouchSlop) {
                        if (!startStrengthenAnim) {
                            startStrengthenAnim();
                        }
                        triggerToast(-1, -1);
                        startDrag(event);
                    }
                } else {
                    // The first move after a drag starts has no previous x, so direction and
                    // distance are computed from the second move on.
                    if (mLastMoveX != INVALID_MOVING_X) {
                        isDragLeft = event.getX() - mLastMoveX < 0;
                        mDiffMoveX = Math.abs(event.getX() - mLastMoveX);
                    }
                    mLastMoveX = event.getX();
                    // mMovingX must be set before trackTouchEvent, because setProgressInternal and
                    // triggerToast read it.
                    mMovingX = event.getX();
                    trackTouchEvent(event, false, true);
                    triggerToast(-1, -1);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mLastMoveX = INVALID_MOVING_X;
                mMovingX = INVALID_MOVING_X;
                mIsTouching = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                // A gesture already handed to the parent ends here, without shrinking or tracking.
                if (mIsTouchAbandoned) {
                    mIsTouchAbandoned = false;
                    return false;
                }
                if (mIsDragging) {
                    mIsDragging = false;
                    onStopTrackingTouch();
                    setPressed(false);
                }
                // Cancel leaves progress where it was and returns the bar to rest.
                startShrinkAnim();
                triggerToast(-1, -1);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                mLastMoveX = INVALID_MOVING_X;
                mMovingX = INVALID_MOVING_X;
                mIsTouching = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mIsTouchAbandoned) {
                    mIsTouchAbandoned = false;
                    return false;
                }
                // A tap with no drag runs a one-shot track. If it missed the thumb (bar not
                // grown), fromTouch is true and the click animation is used; a tap on the grown
                // thumb takes the lifted-finger path.
                if (!mIsDragging) {
                    mIsDragging = true;
                    onStartTrackingTouch();
                    trackTouchEvent(event, !startStrengthenAnim, false);
                    mIsDragging = false;
                    if (startStrengthenAnim) {
                        onStopTrackingTouch();
                    }
                } else {
                    // After a drag, the lifted-finger path animates to the nearest tick and the
                    // animation's end callback commits it.
                    trackTouchEvent(event, false, false);
                    mIsDragging = false;
                    onStopTrackingTouch();
                    setPressed(false);
                }
                // Every completed gesture ends by shrinking the bar back to rest.
                startShrinkAnim();
                triggerToast(-1, -1);
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            default:
                break;
        }
        return true;
    }

    private void startDrag(MotionEvent event) {
        // Pressed state and the thumb region are refreshed before the first progress update of the
        // drag.
        setPressed(true);
        if (mThumb != null) {
            // This may be within the padding region.
            invalidate(mThumb.getBounds());
        }
        mIsDragging = true;
        onStartTrackingTouch();
        trackTouchEvent(event, false, false);
        attemptClaimDrag();
    }

    void onStartTrackingTouch() {
        mIsDragging = true;
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStartTrackingTouch(this);
        }
    }

    void onStopTrackingTouch() {
        mIsDragging = false;
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onStopTrackingTouch(this);
        }
    }

    /**
     * Sets progress and moves the thumb only, with no snapping, vibration or listener call; used
     * for each animation frame.
     */
    private boolean setProgressInternal(int progress, boolean b) {
        setProgressCompat(progress, b);
        setThumbPos(getWidth(), getThumb(), getScale(), Integer.MIN_VALUE);
        return true;
    }

    private void setProgressRom13_5(int progress, boolean animsShowing) {
        int sdkVersion = Build.VERSION.SDK_INT;
        // Snaps to the nearest tick, which also updates mCurrentTick, and uses the animated
        // setProgress overload where API 24 provides it.
        int levelProgress = getLevelProgress(progress);
        if (sdkVersion >= Build.VERSION_CODES.N) {
            setProgress(levelProgress, animsShowing);
        } else {
            setProgress(levelProgress);
        }
    }

    private float mLastMovingX = INVALID_MOVING_X;
    private int mPreVibratorTick = -1;
    private int mPreVibratorProgress = -1;
    private boolean allowVibratorTick = false;

    public boolean setProgressInternal(int progress, boolean animsShowing, boolean changeState) {
        return setProgressInternal(progress, animsShowing, changeState, true, false);
    }

    /**
     * Full progress path: stick to nearby ticks, damp drag motion, apply the value snapped or raw,
     * vibrate on ticks, report tick changes, then move the thumb. Always returns true.
     */
    public boolean setProgressInternal(int progress, boolean animsShowing, boolean changeState, boolean isRom13_5, boolean isDragAnim) {
        int originProgress = getProgress();
        int available = getWidth() - getPaddingEnd() - getPaddingStart();
        int canMoveWidth = getMax() - getMinCompat();
        // Converts the 2 dp stick distance to progress units. Example: if 2 dp is 6 px, a 260 px
        // track on a 0 to 100 range gives 6 * 100 / 260 = 2. With no width it uses 1% of the
        // range.
        mStickProgressGap = available > 0 ? (STICK_TO_GAP * canMoveWidth) / available : canMoveWidth / 100;
        // Direction comes from the previous call's finger x, so the first call after a reset
        // compares with the -10000 sentinel.
        boolean isDragLeft = mMovingX < mLastMovingX;
        boolean isStick = false;
        // 靠近刻度时吸附到刻度上
        for (int i = 0; i < mLevelProgress.length; i++) {
            if (Math.abs(progress - mLevelProgress[i]) < mStickProgressGap) {
                if (isLayoutRtl() && mMirrorForRtl) {
                    if (isDragLeft ? progress < mLevelProgress[i] : progress > mLevelProgress[i]) {
                        isStick = true;
                    }
                } else {
                    if (isDragLeft ? progress > mLevelProgress[i] : progress < mLevelProgress[i]) {
                        isStick = true;
                    }
                }
                if (isStick) {
                    progress = mLevelProgress[i];
                }
            }
        }
        // Without sticking, a touch move keeps only part of the requested change. intervalProgress
        // is the pixel spacing between ticks, and movingOffsetX is the finger's pixel distance to
        // the nearest tick.
        if (!isStick && mIsTouching) {
            int intervalProgress = available / (mLevelProgress.length - 1);
            int halfIntervalProgress = intervalProgress / 2;
            float movingPaddingX = mMovingX - getPaddingLeft();
            float movingOffsetX = movingPaddingX % intervalProgress;
            float distance = Math.abs(progress - originProgress);
            movingOffsetX = movingOffsetX > halfIntervalProgress ? (intervalProgress - movingOffsetX) : movingOffsetX;
            // Example: 65 px spacing (half 32) with the finger 32 px from a tick gives factor 3 /
            // 5, so a requested change of 10 moves 6; on the tick it would move 7.
            int diff = (int) (distance * (SLIDE_FACTOR / (movingOffsetX / halfIntervalProgress + BASE_FACTOR)));
            boolean isLayoutRtl = isLayoutRtl();
            // The sign comes from the drag direction, flipped for mirrored RTL, and not from the
            // sign of the requested change.
            if (isDragLeft ? (!isLayoutRtl || !mMirrorForRtl) : (isLayoutRtl && mMirrorForRtl)) {
                progress = originProgress - diff;
            } else {
                progress = originProgress + diff;
            }
        }
        mLastMovingX = mMovingX;
        // This parameter, not the field of the same name, decides whether the value is snapped to
        // a tick.
        if (isRom13_5) {
            setProgressRom13_5(progress, changeState);
        } else {
            setProgressCompat(progress, changeState);
        }

        // Moving more than the stick gap away from the last vibration point allows the same tick
        // to vibrate again on return.
        if (Math.abs(progress - mPreVibratorProgress) > mStickProgressGap && mPreVibratorProgress != -1) {
            allowVibratorTick = true;
        }
        // Vibration happens only when progress lands exactly on a tick value and that tick is new
        // or vibration was allowed again; animation commits skip it.
        if (!isDragAnim) {
            int level = getLevel(Math.round(progress));
            if (level != -1 && Math.abs(progress - mLevelProgress[level]) == 0) {
                if (mPreVibratorTick != level || allowVibratorTick) {
                    vibrate();
                    mPreVibratorTick = level;
                    allowVibratorTick = false;
                    mPreVibratorProgress = progress;
                }
            }
        }
        if (mOnSeekBarChangeListener != null) {
            // The listener hears only tick changes, receiving the adjusted progress with
            // animsShowing as fromUser.
            if (mLastChangedLevel != mCurrentTick) {
                mLastChangedLevel = mCurrentTick;
                mOnSeekBarChangeListener.onProgressChanged(this, progress, animsShowing);
            }
        }
        setThumbPos(getWidth(), getThumb(), getScale(), Integer.MIN_VALUE);
        invalidate();
        return true;
    }

    private void changeProgressColor(int colorId, int splitColorId) {
        // The global theme's drawable takes precedence over any colors passed in.
        if (isApplyGlobalTheme && mGlobalThemeProgressDrawable != null) {
            setProgressDrawableInternal(mGlobalThemeProgressDrawable);
            return;
        }
        // The secondary layer color comes from splitColorId through getDisableColor at 0.46.
        setProgressDrawableInternal(VSeekbarUtil.createCustomSeekBarDrawable(mContext, colorId, splitColorId, VSeekbarUtil.getDisableColor(splitColorId, 0.46f)));
    }

    private void changeThumbColor(int colorId, int splitColorId) {
        // The global theme thumb, when present, wins over the passed colors.
        if (isApplyGlobalTheme && mGlobalThemeDrawable != null) {
            setThumbInternal(mGlobalThemeDrawable);
            return;
        }
        Drawable drawable = VSeekbarUtil.setVecFillColor(mContext, R.drawable.torviria_seekbar_thumb_normal_light_enable_rom13_5, "SEEKBAR_THUMB_ROM13_5", colorId);
        Drawable drawable1 = VSeekbarUtil.setVecFillColor(mContext, R.drawable.torviria_seekbar_thumb_normal_light_disable_rom13_5, "SEEKBAR_THUMB_ROM13_5", splitColorId);
        setThumbInternal(VSeekbarUtil.createThumbSelector(mContext, drawable, drawable1));
    }

    private void changeToastColor(int colorId, boolean isOs4Rom14) {
        // Needs the toast text view and its background; otherwise nothing changes.
        if (mToastTextView == null || mToastTextView.getBackground() == null) {
            return;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The background is a square-cornered rectangle; rounding comes from the outline set by
        // checkFollowRadius.
        drawable.setCornerRadius(VResUtils.dp2Px(0));
        if (isApplyGlobalTheme && mGlobalThemeToastBgId > 0) {
            drawable.setColor(VResUtils.getColor(mContext, mGlobalThemeToastBgId));
            mToastTextView.setBackground(drawable);
        } else {
            drawable.setColor(colorId);
            mToastTextView.setBackground(drawable);
            // When the system palette reports a black color, the toast text is switched to black.
            if (isOs4Rom14) {
                mToastTextView.setTextColor(Color.parseColor("#000000"));
            }
        }
        checkFollowRadius();
    }

    private void setSeekbarViewDefaultColor() {
        // Restores defaults in priority order: global theme, explicit setProgressColor colors,
        // caller drawable, then the theme's main color. A theme color of 0 leaves the current
        // progress drawable in place.
        Drawable progressDrawable = null;
        if (isApplyGlobalTheme && mGlobalThemeProgressDrawable != null) {
            progressDrawable = mGlobalThemeProgressDrawable;
            setProgressDrawableInternal(progressDrawable);
        } else if (isSetProgressColor) {
            progressDrawable = VSeekbarUtil.createCustomSeekBarDrawable(mContext, mProgressBgColor, mProgressColor, mSecondaryProgressColor);
            setProgressDrawableInternal(progressDrawable);
        } else if (isProgressDrawableFromUser && mUserProgressDrawable != null) {
            progressDrawable = mUserProgressDrawable;
            setProgressDrawableInternal(progressDrawable);
        } else {
            int themeMainColor = VThemeIconUtils.getThemeMainColor(mContext);
            if (themeMainColor != 0) {
                progressDrawable = VSeekbarUtil.createCustomSeekBarDrawable(mContext, mContext.getResources().getColor(R.color.torviria_seekbar_color_seekbar_background_rom13_5), themeMainColor, mContext.getResources().getColor(R.color.torviria_seekbar_progress_horizontal_second_color_rom13_5));
                setProgressDrawableInternal(progressDrawable);
            }
        }
        // The thumb follows the same order: explicit colors, caller thumb, then the theme color
        // when it is non-zero.
        if (isSetThumbColor) {
            changeThumbColor(mEnableColor, mDisableColor);
        } else if (isThumbFromUser && mUserThumb != null) {
            setThumbInternal(mUserThumb);
        } else {
            int themeMainColor = VThemeIconUtils.getThemeMainColor(mContext);
            if (themeMainColor != 0) {
                changeThumbColor(themeMainColor, themeMainColor);
            }
        }
        int themeMainColor = 0;
        // The toast uses its explicit color, or the theme color; a theme color of 0 returns
        // without changing the toast.
        if (isSetToastColor) {
            themeMainColor = mToastBgColor;
        } else {
            themeMainColor = VThemeIconUtils.getThemeMainColor(mContext);
            if (themeMainColor == 0) {
                return;
            }
        }
        changeToastColor(themeMainColor, false);
    }

    private void setSeekbarSystemColorByDayModeRom14(int[] colors) {
        // Day palette: index 2 tints the thumb, toast and progress, index 11 is the track
        // background, and index 9 colors the tick marks.
        changeThumbColor(colors[2], colors[2]);
        changeProgressColor(colors[11], colors[2]);
        boolean isOs4Rom14 = VThemeIconUtils.isBlackSystemColor(colors);
        changeToastColor(colors[2], isOs4Rom14);
        setTickMark(mTickMark = VSeekbarUtil.createGradientDrawable(getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), colors[9], false, 0F));
    }

    private void setSeekbarSystemColorNightModeRom14(int[] colors) {
        // Night palette: index 1 replaces index 2 and index 7 replaces index 11; tick marks still
        // use index 9.
        changeThumbColor(colors[1], colors[1]);
        changeProgressColor(colors[7], colors[1]);
        boolean isOs4Rom14 = VThemeIconUtils.isBlackSystemColor(colors);
        changeToastColor(colors[1], isOs4Rom14);
        setTickMark(mTickMark = VSeekbarUtil.createGradientDrawable(getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), getResources().getDimensionPixelSize(R.dimen.seekbar_gear_width), colors[9], false, 0F));
    }

    private void setSeekbarSystemColorRom13AndLess(final float colorType) {
        int systemPrimaryColor = VThemeIconUtils.getSystemPrimaryColor();
        // -1 means no system primary color, and the current colors are kept.
        if (systemPrimaryColor == -1) {
            return;
        }
        changeThumbColor(systemPrimaryColor, systemPrimaryColor);
        changeProgressColor(mContext.getResources().getColor(R.color.torviria_seekbar_color_seekbar_background_rom13_5), systemPrimaryColor);
        changeToastColor(systemPrimaryColor, false);
    }

    public void setFollowRadius(boolean followRadius) {
        isFollowRadius = followRadius;
        checkFollowRadius();
    }

    protected void checkFollowRadius() {
        // A bar that does not follow the system fillet uses level 1, which gives the default 8 dp
        // radius.
        int radiusLevel = !isFollowRadius ? 1 : VThemeIconUtils.getSystemFilletLevel();
        setToastRadius(radiusLevel);
    }

    private void setToastRadius(int radiusLevel) {
        if (mToastTextView == null || mToastView == null) {
            return;
        }
        // Levels 0, 2 and 3 give 3, 11 and 15 dp; every other level gives 8 dp.
        switch (radiusLevel) {
            case 0:
                setViewRadius(mToastView, VResUtils.dp2Px(3));
                break;
            case 2:
                setViewRadius(mToastView, VResUtils.dp2Px(11));
                break;
            case 3:
                setViewRadius(mToastView, VResUtils.dp2Px(15));
                break;
            default:
                setViewRadius(mToastView, VResUtils.dp2Px(8));
                break;
        }
    }

    public void enableStrengthRound(boolean enable) {
        // Takes effect the next time a mask bitmap is built.
        strengthRoundEnable = enable;
    }

    public void enableToast(boolean enable) {
        this.isToastEnabled = enable;
    }

    public void setThumbColor(@ColorInt int enableColor, @ColorInt int disableColor) {
        // Explicit thumb colors replace any caller thumb and are reapplied when defaults are
        // restored.
        this.isThumbFromUser = false;
        this.isSetThumbColor = true;
        this.mEnableColor = enableColor;
        this.mDisableColor = disableColor;
        changeThumbColor(enableColor, disableColor);
    }

    public void enableClickAnim(boolean enable) {
        this.clickAnimEnable = enable;
    }

    public void enableFollowSystemColor(boolean enable) {
        // Repeating the current setting does nothing; a change re-runs the system color selection.
        if (isFollowSystemColor == enable) {
            return;
        }
        isFollowSystemColor = enable;
        setColorFromSystem();

    }

    public void setTickContentDes(List<String> contentList) {
        // The list must cover every tick, so call this after setTickCount; a shorter list throws
        // IllegalArgumentException. The list object itself is stored.
        if (contentList.size() < mTickCount) {
            throw new IllegalArgumentException("contentDes list\u7684size\u5fc5\u987b\u5927\u4e8e\u7b49\u4e8e\u8bbe\u7f6etickcount");
        }
        mTickContentDes = contentList;
    }

    /**
     * 是否在到达刻度时震动
     */
    public void enableVibrator(boolean vibrator) {
        enableVibrator = vibrator;
    }

    private boolean enableVibrator = true;

    /**
     * 到达刻度时通过系统马达接口震动
     */
    private void vibrate() {
        // Vibrates only if enabled, a vibrator exists, the system property read through
        // VSeekbarUtil is "1", and haptic feedback is not turned off (a missing setting counts as
        // on).
        if (!enableVibrator) {
            return;
        }
        boolean support = "1".equals(VSeekbarUtil.getSystemPropString("persist.vivo.support.lra", "0"));
        if (mVibrator != null && support) {
            boolean vibratorEnable = Settings.System.getInt(getContext().getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) != 0;
            if (!vibratorEnable) {
                return;
            }
            // The vibrator's extended method is found by reflection; if it is absent or fails, the
            // stack trace is printed and no vibration happens.
            try {
                Class c = mVibrator.getClass();
                Method m2 = c.getDeclaredMethod("vibratorPro", int.class, long.class, int.class);
                if (m2 != null) {
                    m2.invoke(mVibrator, 113, -1, -1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setViewRadius(View view, float radius) {
        // Clips the view to a rounded rectangle of the given radius that follows the view's
        // current size.
        if (view == null) {
            return;
        }
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mOnSeekBarChangeListener = l;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the drawable's intrinsic width clamped to the min and max widths; height is at
        // least the thumb's intrinsic height; padding is added to both.
        Drawable d = getCurrentDrawableCompat();
        Drawable thumbDrawable = mThumb;
        int thumbHeight = thumbDrawable == null ? 0 : thumbDrawable.getIntrinsicHeight();
        int dw = 0;
        int dh = 0;
        if (d != null) {
            dw = Math.max(getMinWidthCompat(), Math.min(getMaxWidthCompat(), d.getIntrinsicWidth()));
            dh = Math.max(thumbHeight, Math.max(getMinHeightCompat(), Math.min(getMaxHeightCompat(), d.getIntrinsicHeight())));
        }
        dw += getPaddingLeft() + getPaddingRight();
        dh += getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(resolveSizeAndState(dw, widthMeasureSpec, 0), resolveSizeAndState(dh, heightMeasureSpec, 0));
        // Each measure pass marks the tick table stale, so the next draw rebuilds it for the new
        // size.
        mRemeasure = true;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        // The base drawing comes first, then ticks and the rounded mask, and the thumb last so the
        // mask does not clip it.
        super.onDraw(canvas);
        drawTrack(canvas);
        drawThumb(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The mask bitmaps are rebuilt for the new width after the track and thumb are
        // repositioned.
        updateThumbAndTrackPos(w, h);
        resetSrcBitmap();
    }

    private void updateThumbAndTrackPos(int w, int h) {
        // Centers whichever is taller and centers the other inside it. Example: padded height 40,
        // thumb 24 and track 4 give a thumb top of 8 and a track top of 18. This runs on every
        // grow or shrink frame.
        final int paddedHeight = h - getPaddingTop() - getPaddingBottom();
        final Drawable track = getCurrentDrawableCompat();
        final int thumbHeight = mThumb == null ? 0 : mThumb.getIntrinsicHeight();
        // Apply offset to whichever item is taller.
        final int offsetY;
        final int thumbOffsetY;
        if (thumbHeight > currentHeigh) {
            thumbOffsetY = (paddedHeight - thumbHeight) / 2;
            offsetY = thumbOffsetY + (thumbHeight - currentHeigh) / 2;
        } else {
            offsetY = (paddedHeight - currentHeigh) / 2;
            thumbOffsetY = offsetY + (currentHeigh - thumbHeight) / 2;
        }
        if (track != null) {
            // Canvas will be translated by the padding, so 0,0 is where we
            // start drawing
            track.setBounds(0, offsetY, w - getPaddingEnd() - getPaddingStart(), offsetY + currentHeigh);
        }
        if (mThumb != null) {
            // Canvas will be translated by the padding, so 0,0 is where we
            // start drawing
            setThumbPos(w, mThumb, getScale(), thumbOffsetY);
        }

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A change of orientation drops the cached max-height bitmap; colors and positions are
        // then reapplied for the new configuration.
        if (oldOrientation != newConfig.orientation) {
            mMaxSrcBitmap = null;
            oldOrientation = newConfig.orientation;
        }
        setColorFromSystem();
        updateThumbAndTrackPos(getWidth(), getHeight());
    }

    private boolean mIsDragging;
    private Paint mPaint;

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending auto-dismiss and closes the popup before the view leaves the window.
        if (mIsToastDelayed) {
            mDelayHandler.removeCallbacks(mDelayedToast);
        }
        if (mToastWindow != null && mToastWindow.isShowing()) {
            mToastWindow.dismiss();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);
        // Losing window focus hides the toast at once.
        if (!focus) {
            dismissToast();
        }
    }

    private void dismissToast() {
        if (mIsToastDelayed && mDelayHandler != null && mDelayedToast != null) {
            mDelayHandler.removeCallbacks(mDelayedToast);
        }
        if (mToastWindow != null && mToastWindow.isShowing()) {
            mToastWindow.dismiss();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The toast is also hidden when this view or an ancestor becomes gone or invisible.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            dismissToast();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Disabled bars pass every key to the default handling.
        if (!isEnabled()) {
            return super.onKeyDown(keyCode, event);
        }

        int increment = mKeyProgressIncrement;
        switch (keyCode) {
            // Left and minus step back one tick and fall through to share the step code; right,
            // plus and equals step forward.
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_MINUS:
                increment = -increment;
                // fall through

            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_PLUS:
            case KeyEvent.KEYCODE_EQUALS:
                break;

            default:
                return super.onKeyDown(keyCode, event);
        }
        // In RTL the arrow direction is reversed so the thumb moves with the arrow.
        if (isLayoutRtl()) {
            increment = -increment;
        }
        // Steps one tick span and snaps. Example: progress 50 on 0 to 100 with 5 ticks plus 25
        // gives 75, which maps to tick 3.
        if (setProgressInternal(getLevelProgress(getProgress() + increment * (getMax() - getMinCompat()) / (mTickCount - 1)), true, true, true, false)) {
            onKeyChange();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Accessibility reports the VAbsSeekbar class name.
        return VAbsSeekbar.class.getName();
    }

    @Override
    public boolean isLayoutRtl() {
        // Depends only on the resolved layout direction; mMirrorForRtl is checked separately by
        // callers.
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    public void setToastColor(@ColorInt int color) {
        // The color is stored either way; while system colors are followed and available, it is
        // applied later by setSeekbarViewDefaultColor instead of now.
        isSetToastColor = true;
        mToastBgColor = color;
        boolean isSystemColorMode = VThemeIconUtils.isSystemColorModeEnable();
        int systemPrimaryColor = VThemeIconUtils.getSystemPrimaryColor();
        if (isFollowSystemColor && isSystemColorMode && systemPrimaryColor != -1) {
            return;
        }
        changeToastColor(mToastBgColor, false);
    }

    public void setProgressColor(@ColorInt int progressBgColor, @ColorInt int progressColor, @ColorInt int secondaryProgressColor) {
        // Under an active global theme the call only reapplies the themed drawable and does not
        // store the colors.
        if (isApplyGlobalTheme && mGlobalThemeProgressDrawable != null) {
            setProgressDrawableInternal(mGlobalThemeProgressDrawable);
            return;
        }
        isProgressDrawableFromUser = false;
        isSetProgressColor = true;
        mProgressBgColor = progressBgColor;
        mProgressColor = progressColor;
        mSecondaryProgressColor = secondaryProgressColor;
        boolean isSystemColorMode = VThemeIconUtils.isSystemColorModeEnable();
        int systemPrimaryColor = VThemeIconUtils.getSystemPrimaryColor();
        // As with the toast color, a following system color defers the change, and the stored
        // colors are used when defaults are restored.
        if (isFollowSystemColor && isSystemColorMode && systemPrimaryColor != -1) {
            return;
        }
        setProgressDrawableInternal(VSeekbarUtil.createCustomSeekBarDrawable(mContext, progressBgColor, progressColor, secondaryProgressColor));
        updateThumbAndTrackPos(getWidth(), getHeight());
    }

    public void setToastListener(VGearSeekbarCompat.OnToastListener toastListener) {
        mToastListener = toastListener;
    }

    /**
     * 设置当前刻度
     */
    public void setCurrentTickLevel(int level) {
        // Needs at least two ticks; the level is clamped to the valid range.
        if (mTickCount > 1) {
            int maxLevel = mTickCount - 1;
            if (level >= maxLevel) {
                level = maxLevel;
            } else if (level < 0) {
                level = 0;
            }
            if (mCurrentTick != level) {
                mCurrentTick = level;
                // Records the new tick as already vibrated, so settling on it does not buzz.
                mPreVibratorTick = mCurrentTick;
                allowVibratorTick = false;
                mPreVibratorProgress = -1;
                // The actual progress change waits for the next draw, where refreshTickLevel
                // applies this tick's value.
                mRefreshTick = true;
                invalidate();
            }
        }
    }

    /**
     * 获取当前刻度
     */
    public int getCurrentTickLevel() {
        return mCurrentTick;
    }

    private int mStickProgressGap;

    private void setHotspot(float x, float y) {
        Drawable background = getBackground();
        if (background != null) {
            background.setHotspot(x, y);
        }
    }

    @Override
    public void setSystemGestureExclusionRects(@NonNull List<Rect> rects) {
        // Caller rectangles are stored and merged with the thumb's rectangle rather than replacing
        // it.
        mUserGestureExclusionRects = rects;
        updateGestureExclusionRects();
    }

    /**
     * 将滑块所在区域排除在系统手势之外
     */
    private void updateGestureExclusionRects() {
        int currentSdkVersion = Build.VERSION.SDK_INT;
        Drawable thumb = mThumb;
        // Without a thumb, only the caller rectangles are passed on, on API 29 and above.
        if (thumb == null) {
            if (currentSdkVersion >= Build.VERSION_CODES.Q) {
                super.setSystemGestureExclusionRects(mUserGestureExclusionRects);
            }
            return;
        }

        // Regular gesture exclusion rects
        mGestureExclusionRects.clear();

        // Take into account the specified thumb size without padding or offset compensation so
        // the exclusion rect doesn't grow with the view's height.
        thumb.copyBounds(mThumbRect);
        // The thumb bounds are in track coordinates, so they move into view coordinates before
        // being grown to at most the view height or the configured maximum.
        mThumbRect.offset(getPaddingStart() - mThumbOffset, getPaddingTop());
        growRectTo(mThumbRect, Math.min(getHeight(), mThumbExclusionMaxSize));

        mGestureExclusionRects.add(mThumbRect);

        mGestureExclusionRects.addAll(mUserGestureExclusionRects);
        // Below API 29 the rectangles are computed but not passed to the system.
        if (currentSdkVersion >= Build.VERSION_CODES.Q) {
            super.setSystemGestureExclusionRects(mGestureExclusionRects);
        }
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        // Hover events go to the tick helper first, so touch exploration can focus single ticks.
        if (mSeekbarTouchHelper != null && mSeekbarTouchHelper.dispatchHoverEvent(event)) {
            return true;
        }
        return super.dispatchHoverEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        VReflectionUtils.setCanvasNightMode(canvas, 0);
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Parent interception is blocked from DOWN until UP, before onTouchEvent sees the event.
        if (!allowDispatchTouchEvent) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private int mThumbWidth;
    private final Rect mThumbRect = new Rect();
    private final List<Rect> mGestureExclusionRects = new ArrayList<>();
    @NonNull
    private List<Rect> mUserGestureExclusionRects = Collections.emptyList();

    private void initToastView() {
        // Builds the popup once; its content and position change later, in show and update.
        isFollowRadius = VThemeIconUtils.getFollowSystemFillet();
        // 根据布局文件初始化popupwindow
        mToastView = LayoutInflater.from(mContext).inflate(R.layout.torviria_layout_seekbar_toast_rom14_0, null);
        mToastWindow = new PopupWindow(mToastView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mToastWindow.setAnimationStyle(R.style.Widget_TorviRia_SeekBar_PopupAnimation);
        mToastTextView = (TextView) mToastView.findViewById(R.id.torviria_toast_textview);
        if (VRomVersionUtils.getMergedRomVersion(mContext) >= 14.0f) {
            VTextWeightUtils.setTextWeight60(mToastTextView);
        }
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Example: density 3 gives a 39 px gap.
        mToastYOffset = (int) (13 * scale);
        mGlobalThemeToastBgId = VGlobalThemeUtils.getGlobalIdentifier(mContext, R.color.torviria_vseekbar_toast_color_rom14_0, isApplyGlobalTheme, "torviria_vseekbar_toast_color_rom14_0", "color", "vivo");
        // With a global theme toast color, the layout's background is tinted here and later
        // replaced by changeToastColor.
        if (isApplyGlobalTheme && mGlobalThemeToastBgId > 0) {
            if (mToastTextView != null && mToastTextView.getBackground() != null) {
                mToastTextView.getBackground().setColorFilter(new PorterDuffColorFilter(VResUtils.getColor(mContext, mGlobalThemeToastBgId), PorterDuff.Mode.SRC_ATOP));
            }
        }
    }

    private void triggerToast(int level, int value) {
        // Nothing is shown unless the toast is enabled and per-tick descriptions exist.
        if (!isToastEnabled || mTickContentDes == null || mTickContentDes.size() == 0) {
            return;
        }
        // Negative arguments mean "use the current progress"; a level of -1 makes the shown value
        // fall back to that progress.
        if (value < 0) {
            value = getProgress();
        }
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        float proportionLength = (float) value / (getMax() - getMinCompat());
        int translationX = 0;
        // 拖动时跟随手指位置
        if (mIsDragging && mMovingX != INVALID_MOVING_X) {
            if (mMovingX <= getPaddingLeft()) {
                mMovingX = getPaddingLeft();
            }
            if (mMovingX >= getWidth() - getPaddingRight()) {
                mMovingX = getWidth() - getPaddingRight();
            }
            if (isLayoutRtl() && mMirrorForRtl) {
                translationX = -getWidth() + (int) mMovingX;
            } else {
                translationX = (int) mMovingX;
            }
        } else {
            if (isLayoutRtl() && mMirrorForRtl) {
                translationX = -(int) (proportionLength * available) - getPaddingRight();
            } else {
                // Otherwise it sits over the progress point. Example: value 50 on a 0 to 100 range
                // across 260 px with 20 px padding gives x = 150.
                translationX = (int) (proportionLength * available) + getPaddingLeft();
            }
        }
        if (!isShow()) {
            show(translationX, value, level);
        } else {
            update(translationX, value, level);
        }
    }

    private boolean isShow() {
        return mToastWindow != null && mToastWindow.isShowing();
    }

    private void show(final int translationX, int value, int level) {
        // A non-negative first argument is the progress to describe; callers pass the target
        // tick's progress, and setToastContent turns it into a tick.
        setToastContent(level >= 0 ? level : value);

        final int[] location = new int[2];
        transToastLocation(location, translationX);

        if (isToastValid) {
            if (!isShow()) {
                // Showing is posted to the handler and runs on a later pass of its message loop.
                mDelayHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mToastWindow.showAsDropDown(VAbsSeekbarNewStyle.this, location[0], location[1]);
                        if (mToastView != null) {
                            Animation show = AnimationUtils.loadAnimation(mContext, R.anim.torviria_seekbar_popup_view_show_rom14_0);
                            mToastView.startAnimation(show);
                        }
                    }
                });
            }

            // Each show restarts the auto-dismiss timer.
            if (mIsToastDelayed) {
                mDelayHandler.removeCallbacks(mDelayedToast);
                mDelayHandler.postDelayed(mDelayedToast, mToastDelayTime);
            }
        } else {
            dismissSpecialCase();
        }
    }

    private void transToastLocation(int[] location, int translationX) {
        // 此时方式toast内容未确定，所以需要measure一次
        mToastView.measure(0, 0);
        location[0] = translationX - mToastView.getMeasuredWidth() / 2;
        // showAsDropDown offsets from the view's bottom edge; subtracting half the view height,
        // the gap and the popup height puts the popup's bottom edge mToastYOffset above the view's
        // center.
        location[1] = -getHeight() / 2 - mToastYOffset - mToastView.getMeasuredHeight();
    }

    private boolean mIsTouching;

    private void update(final int translationX, int value, int level) {
        setToastContent(level >= 0 ? level : value);
        final int[] location = new int[2];
        transToastLocation(location, translationX);
        if (isToastValid) {
            // Only a toast already on screen is moved; the -1 sizes keep its current width and
            // height.
            if (isShow()) {
                mDelayHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mToastWindow.update(VAbsSeekbarNewStyle.this, location[0], location[1], -1, -1);
                    }
                });

                if (mIsToastDelayed) {
                    mDelayHandler.removeCallbacks(mDelayedToast);
                    mDelayHandler.postDelayed(mDelayedToast, mToastDelayTime);
                }
            }
        } else {
            dismissSpecialCase();
        }
    }

    /**
     * toast 的内容需要特殊处理
     */
    private void dismissSpecialCase() {
        // Used when content is invalid; it hides the toast only when delayed dismissal is off.
        if (mToastWindow.isShowing() && !mIsToastDelayed) {
            mToastWindow.dismiss();
        }
    }

    private void setColorFromSystem() {
        // The theme helper picks one of these four callbacks from the system color mode and the
        // version, and each callback recolors thumb, track, toast and ticks.
        VThemeIconUtils.setSystemColorOS4(getContext(), isFollowSystemColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorRom13AndLess(float colorType) {
                setSeekbarSystemColorRom13AndLess(colorType);
            }

            @Override
            public void setSystemColorByDayModeRom14(int[] colors) {
                setSeekbarSystemColorByDayModeRom14(colors);
            }

            @Override
            public void setSystemColorNightModeRom14(int[] colors) {
                setSeekbarSystemColorNightModeRom14(colors);
            }

            @Override
            public void setViewDefaultColor() {
                setSeekbarViewDefaultColor();
            }
        });
    }

    private void setToastContent(int progress) {
        // The flag is cleared first and set again only when a text view exists.
        isToastValid = false;

        if (mToastTextView != null) {
            int level = getLevel(progress);
            // A toast listener's text wins; otherwise the tick's description is used if the list
            // covers that tick, and if not, the previous text stays.
            if (mToastListener != null) {
                mToastTextView.setText(mToastListener.getText(progress, level));
            } else if (mTickContentDes != null && mTickContentDes.size() > level) {
                String toastValue = mTickContentDes.get(level);
                mToastTextView.setText(toastValue);
            }
            isToastValid = true;
        }
    }

    public void setToastTextColor(@ColorInt int color) {
        // A color of -1, which is the int value of opaque white, is ignored.
        if (mToastTextView != null && color != -1) {
            mToastTextView.setTextColor(color);
        }
    }
}
