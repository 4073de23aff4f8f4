/*
 * Wraps one of three seekbar views inside a RelativeLayout and forwards every call to whichever
 * one the last init created. init picks the view: when the merged ROM version is below 14 and
 * compatible is true, it builds a platform SeekBar with a style chosen by version. Otherwise it
 * builds a VAbsSeekbarNewStyle if isNewStyle is set, or a VGearSeekbar if not. Before init,
 * mSeekbar is null, so methods that fall through to the platform branch need init to have run
 * first. Tick calls on the platform SeekBar go through reflection, and any failure there is
 * swallowed. Toast, click animation, strength rounding and progress colors reach only the
 * new-style view; on the other views these calls do nothing.
 */
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;

import vigour.widget.res.style.AwManager;

import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;

import java.lang.reflect.Method;
import java.util.List;

public class VGearSeekbarCompat extends RelativeLayout {
    private static final String TAG = "VGearSeekbarCompat";

    private SeekBar mSeekbar;
    private VGearSeekbar mVGearSeekbar;
    private VAbsSeekbarNewStyle mVGearSeekbarNewStyle;
    /**
     * Stored by init and read only there; it takes effect only together with a merged ROM version
     * below 14.
     */
    private boolean isCompatible = false;//兼容非rom14的页面
    /**
     * Set only by the four-argument init. The shorter init overloads never reset it, so a later
     * init(compatible) builds the same custom style as before.
     */
    private boolean isNewStyle = false;//新样式

    /**
     * Read once at construction. init compares it against 14, and exactly against 13.5f, to choose
     * the view and its style.
     */
    private float mRomVersion;
    private Context mContext;

    public VGearSeekbarCompat(Context context) {
        super(context);
        initParams(context);
    }

    public VGearSeekbarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams(context);
    }

    public VGearSeekbarCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParams(context);
    }

    public VGearSeekbarCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initParams(context);
    }


    private void initParams(Context context) {
        this.mContext = context;
        mRomVersion = VRomVersionUtils.getMergedRomVersion(mContext);
    }


    /**
     * True once init has built either custom view. It is false before init, when init chose the
     * platform SeekBar, and when a custom constructor threw. init never clears mSeekbar, so an
     * older platform instance can stay referenced, but this check keeps calls away from it.
     */
    private boolean isRom14Style() {
        return mVGearSeekbar != null || mVGearSeekbarNewStyle != null;
    }

    /**
     * Applies only to the new-style view. The classic gear view and the platform bar ignore it.
     */
    public void enableClickAnim(boolean enable) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.enableClickAnim(enable);
            }
        }
    }

    public void enableFollowSystemColor(boolean follow) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.enableFollowSystemColor(follow);
            } else {
                mVGearSeekbar.enableFollowSystemColor(follow);
            }
        }
    }

    public void enableStrengthRound(boolean support) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.enableStrengthRound(support);
            }
        }
    }


    public void enableToast(boolean support) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.enableToast(support);
            }
        }
    }


    public void enableVibrator(boolean enable) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.enableVibrator(enable);
            } else {
                mVGearSeekbar.enableVibrator(enable);
            }
        }
    }


    /**
     * The platform branch looks up getCurrentTickLevel by name on the bar's runtime class. Any
     * exception returns 0, including a missing method, a failed invoke, or a null mSeekbar (its
     * getClass() call sits inside the try).
     */
    public int getCurrentTickLevel() {
        if (isRom14Style()) {
            if (isNewStyle) {
                return mVGearSeekbarNewStyle.getCurrentTickLevel();
            }
            return mVGearSeekbar.getCurrentTickLevel();
        } else {
            int currentTickLevel = 0;
            try {
                Method getCurrentTickLevelMethod = mSeekbar.getClass().getMethod("getCurrentTickLevel");
                currentTickLevel = (int) getCurrentTickLevelMethod.invoke(mSeekbar);
            } catch (Exception e) {
            }
            return currentTickLevel;
        }
    }


    public int getProgress() {
        if (isRom14Style()) {
            if (isNewStyle) {
                return mVGearSeekbarNewStyle.getProgress();
            }
            return mVGearSeekbar.getProgress();
        }
        return mSeekbar.getProgress();
    }


    /**
     * Returns the active child, so the caller can reach ProgressBar APIs this wrapper does not
     * forward. Before init it returns mSeekbar, which is null.
     */
    public ProgressBar getProgressBar() {
        if (isRom14Style()) {
            if (isNewStyle) {
                return mVGearSeekbarNewStyle;
            }
            return mVGearSeekbar;
        }
        return mSeekbar;
    }


    public Drawable getThumb() {
        if (isRom14Style()) {
            if (isNewStyle) {
                return mVGearSeekbarNewStyle.getThumb();
            }
            return mVGearSeekbar.getThumb();
        }
        return mSeekbar.getThumb();
    }


    public int getThumbOffset() {
        if (isRom14Style()) {
            if (isNewStyle) {
                return mVGearSeekbarNewStyle.getThumbOffset();
            }
            return mVGearSeekbar.getThumbOffset();
        }
        return mSeekbar.getThumbOffset();
    }

    public void init(boolean compatible) {
        init(compatible, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Removes old children and nulls both custom references first, so isRom14Style reflects only
     * the view this call builds.
     */
    public void init(boolean compatible, int width, int height) {
        this.isCompatible = compatible;
        removeAllViews();
        mVGearSeekbar = null;
        mVGearSeekbarNewStyle = null;
        try {
            // Both conditions are needed. For example, version 13.0 with compatible true gives the
            // platform bar with the Level style, version 13.5 gives the os2_5 variant, and version
            // 14, or compatible false on any version, gives a custom view.
            if (mRomVersion < 14 && isCompatible) {
                // This is an exact float comparison, so only a merged version of exactly 13.5f
                // selects the os2_5 platform style.
                if (mRomVersion == 13.5f) {
                    mSeekbar = new SeekBar(mContext, null, 0, AwManager.Widget_Vigour_SeekBar_Level_os2_5);
                } else {
                    mSeekbar = new SeekBar(mContext, null, 0, AwManager.Widget_Vigour_SeekBar_Level);
                }
                addView(mSeekbar, new ViewGroup.LayoutParams(width, height));
            } else {
                if (isNewStyle) {
                    // The new-style view and the classic gear view below are built with the same
                    // library style resource.
                    mVGearSeekbarNewStyle = new VAbsSeekbarNewStyle(mContext, null, 0, R.style.Widget_TorviRia_SeekBar_Level_os2_5);
                    addView(mVGearSeekbarNewStyle, new ViewGroup.LayoutParams(width, height));
                } else {
                    mVGearSeekbar = new VGearSeekbar(mContext, null, 0, R.style.Widget_TorviRia_SeekBar_Level_os2_5);
                    addView(mVGearSeekbar, new ViewGroup.LayoutParams(width, height));
                }
            }
        } catch (Exception ex) {
            // A failed constructor is only logged. The custom references then stay null, and later
            // calls take the platform branch against whatever mSeekbar holds.
            ex.printStackTrace();
        }
    }

    /**
     * The flag is stored before delegating so that init sees it when choosing the custom view
     * class.
     */
    public void init(boolean compatible, int width, int height, boolean isNewStyle) {
        this.isNewStyle = isNewStyle;
        init(compatible, width, height);
    }

    /**
     * The classic view is told not to animate. The new-style setter takes no animate flag, and the
     * platform path reflectively calls a one-argument setCurrentTickLevel, swallowing any failure.
     */
    public void setCurrentTickLevel(int level) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setCurrentTickLevel(level);
            } else {
                mVGearSeekbar.setCurrentTickLevel(level, false);
            }
        } else {
            try {
                Method setCurrentTickLevelMethod = mSeekbar.getClass().getMethod("setCurrentTickLevel", int.class);
                setCurrentTickLevelMethod.invoke(mSeekbar, level);
            } catch (Exception e) {
            }
        }
    }

    /**
     * animate only reaches the classic gear view. The new-style view and the reflective platform
     * call receive just the level.
     */
    public void setCurrentTickLevel(int level, boolean animate) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setCurrentTickLevel(level);
            } else {
                mVGearSeekbar.setCurrentTickLevel(level, animate);
            }
        } else {
            try {
                Method setCurrentTickLevelMethod = mSeekbar.getClass().getMethod("setCurrentTickLevel", int.class);
                setCurrentTickLevelMethod.invoke(mSeekbar, level);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Installs an adapter on the child that exists now, so that callbacks report this wrapper as
     * the source instead of the inner view. After a re-init the listener must be set again on the
     * new child. A null listener still installs the adapter, whose callbacks then do nothing.
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener seekBarChangeListener) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setOnSeekBarChangeListener(new VAbsSeekbarNewStyle.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(VAbsSeekbarNewStyle seekbar, int progress, boolean fromUser) {
                        if (seekBarChangeListener != null) {
                            seekBarChangeListener.onProgressChanged(VGearSeekbarCompat.this, progress, fromUser);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(VAbsSeekbarNewStyle seekbar) {
                        if (seekBarChangeListener != null) {
                            seekBarChangeListener.onStartTrackingTouch(VGearSeekbarCompat.this);
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(VAbsSeekbarNewStyle seekbar) {
                        if (seekBarChangeListener != null) {
                            seekBarChangeListener.onStopTrackingTouch(VGearSeekbarCompat.this);
                        }
                    }
                });
            } else {
                mVGearSeekbar.setOnSeekBarChangeListener(new VAbsSeekbar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(VAbsSeekbar seekbar, int progress, boolean fromUser) {
                        if (seekBarChangeListener != null) {
                            seekBarChangeListener.onProgressChanged(VGearSeekbarCompat.this, progress, fromUser);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(VAbsSeekbar seekbar) {
                        if (seekBarChangeListener != null) {
                            seekBarChangeListener.onStartTrackingTouch(VGearSeekbarCompat.this);
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(VAbsSeekbar seekbar) {
                        if (seekBarChangeListener != null) {
                            seekBarChangeListener.onStopTrackingTouch(VGearSeekbarCompat.this);
                        }
                    }
                });
            }

        } else {
            mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (seekBarChangeListener != null) {
                        seekBarChangeListener.onProgressChanged(VGearSeekbarCompat.this, progress, fromUser);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if (seekBarChangeListener != null) {
                        seekBarChangeListener.onStartTrackingTouch(VGearSeekbarCompat.this);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (seekBarChangeListener != null) {
                        seekBarChangeListener.onStopTrackingTouch(VGearSeekbarCompat.this);
                    }
                }
            });
        }
    }

    public void setProgress(int progress) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setProgress(progress);
            } else {
                mVGearSeekbar.setProgress(progress);
            }
        } else {
            mSeekbar.setProgress(progress);
        }
    }


    /**
     * Resource ids are resolved to color ints through VResUtils with the stored context. Only the
     * new-style view uses them.
     */
    public void setProgressColor(@ColorRes int color, @ColorRes int spotColor, @ColorRes int spotOutColor) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setProgressColor(VResUtils.getColor(mContext, color), VResUtils.getColor(mContext, spotColor), VResUtils.getColor(mContext, spotOutColor));
            }
        }
    }


    public void setProgressColorInt(@ColorInt int color, @ColorInt int spotColor, @ColorInt int spotOutColor) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setProgressColor(color, spotColor, spotOutColor);
            }
        }
    }


    public void setThumb(Drawable thumb) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setThumb(thumb);
            } else {
                mVGearSeekbar.setThumb(thumb);
            }
        } else {
            mSeekbar.setThumb(thumb);
        }
    }


    /**
     * The new-style view gets the same color as both thumb colors. The classic view takes a single
     * thumb color.
     */
    public void setThumbColor(@ColorRes int color) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setThumbColor(VResUtils.getColor(mContext, color), VResUtils.getColor(mContext, color));
            } else {
                mVGearSeekbar.setThumbColor(VResUtils.getColor(mContext, color));
            }
        }
    }


    /**
     * thumbOutColor is dropped for the classic gear view, which accepts only one thumb color.
     */
    public void setThumbColor(@ColorRes int color, @ColorRes int thumbOutColor) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setThumbColor(VResUtils.getColor(mContext, color), VResUtils.getColor(mContext, thumbOutColor));
            } else {
                mVGearSeekbar.setThumbColor(VResUtils.getColor(mContext, color));
            }
        }
    }


    public void setThumbColorInt(@ColorInt int color) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setThumbColor(color, color);
            } else {
                mVGearSeekbar.setThumbColor(color);
            }
        }
    }


    /**
     * As with the resource variant, the classic view ignores thumbOutColor.
     */
    public void setThumbColorInt(@ColorInt int color, @ColorInt int thumbOutColor) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setThumbColor(color, thumbOutColor);
            } else {
                mVGearSeekbar.setThumbColor(color);
            }
        }
    }


    public void setThumbOffset(int thumbOffset) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setThumbOffset(thumbOffset);
            } else {
                mVGearSeekbar.setThumbOffset(thumbOffset);
            }
        } else {
            mSeekbar.setThumbOffset(thumbOffset);
        }
    }

    /**
     * On the platform bar the list is passed by reflection to a setTickContentDes(List) method,
     * and any failure is ignored.
     */
    public void setTickContentDes(List<String> contentDes) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setTickContentDes(contentDes);
            } else {
                mVGearSeekbar.setTickContentDes(contentDes);
            }
        } else {
            try {
                Method setTickContentDesMethod = mSeekbar.getClass().getMethod("setTickContentDes", List.class);
                setTickContentDesMethod.invoke(mSeekbar, contentDes);
            } catch (Exception e) {
            }
        }
    }


    /**
     * The platform bar gets the count through reflection, and a missing method or a null bar is
     * swallowed.
     */
    public void setTickCount(int tickCount) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setTickCount(tickCount);
            } else {
                mVGearSeekbar.setTickCount(tickCount);
            }
        } else {
            try {
                Method setTickCountMethod = mSeekbar.getClass().getMethod("setTickCount", int.class);
                setTickCountMethod.invoke(mSeekbar, tickCount);
            } catch (Exception e) {
            }
        }
    }


    public void setTickMark(Drawable d) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setTickMark(d);
            } else {
                mVGearSeekbar.setTickMark(d);
            }
        } else {
            // SeekBar.setTickMark exists from API 24. Below that, the platform path leaves the
            // tick mark unchanged.
            if (Build.VERSION.SDK_INT >= 24) {
                mSeekbar.setTickMark(d);
            }
        }
    }

    public void setToastColor(@ColorInt int color) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setToastColor(color);
            }
        }
    }

    /**
     * A null listener is ignored rather than forwarded, so this method cannot clear a listener
     * that was set earlier.
     */
    public void setToastListener(OnToastListener listener) {
        if (listener != null) {
            if (isRom14Style()) {
                if (isNewStyle) {
                    mVGearSeekbarNewStyle.setToastListener(listener);
                }
            }
        }
    }


    public void setToastTextColor(@ColorInt int color) {
        if (isRom14Style()) {
            if (isNewStyle) {
                mVGearSeekbarNewStyle.setToastTextColor(color);
            }
        }
    }

    /**
     * Mirrors SeekBar's callbacks, but reports this wrapper as the source, whichever inner view is
     * active.
     */
    public interface OnSeekBarChangeListener {
        /**
         * Notification that the progress level has changed.
         *
         * @param seekBar  The compat view whose progress has changed
         * @param progress The current progress level.
         * @param fromUser True if the progress change was initiated by the user.
         */
        void onProgressChanged(VGearSeekbarCompat seekBar, int progress, boolean fromUser);

        /**
         * Notification that the user has started a touch gesture.
         *
         * @param seekBar The compat view in which the touch gesture began
         */
        void onStartTrackingTouch(VGearSeekbarCompat seekBar);

        /**
         * Notification that the user has finished a touch gesture.
         *
         * @param seekBar The compat view in which the touch gesture began
         */
        void onStopTrackingTouch(VGearSeekbarCompat seekBar);
    }


    /**
     * Passed unchanged to the new-style view. getText receives the tick count and the current tick
     * level.
     */
    public interface OnToastListener {
        /**
         * @return 显示的文本
         */
        String getText(int tickCount, int currentTickLevel);
    }
}
