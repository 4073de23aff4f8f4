/*
 * Wraps either a platform SeekBar or a VProgressSeekbar inside a RelativeLayout and forwards calls
 * to the one init created. init uses the platform bar only when the merged ROM version is below 14
 * and compatible is true, and the custom view otherwise. A second version, the current ROM
 * version, decides whether the platform bar gets the reflective setVigourStyle call. The
 * vigour-style flag is kept, so setThumb can apply it again after swapping the thumb. Toast,
 * color, click-animation and strength-rounding calls reach only the custom view.
 */
package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;

import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;

import java.lang.reflect.Method;

public class VProgressSeekbarCompat extends RelativeLayout {

    /**
     * Read once at construction. It gates only the reflective setVigourStyle call on the platform
     * bar.
     */
    private float mCurrentRomVersion;
    /**
     * Read once at construction. init compares it with 14 to choose the inner view.
     */
    private float mRomVersion;

    private SeekBar mSeekbar;
    private VProgressSeekbar mVProgressSeekbar;

    //兼容非rom14的页面
    private boolean isCompatible = false;
    /**
     * Remembers the last value given to setVigourStyle, so setThumb can apply it again.
     */
    private boolean vigourStyle = false;

    private Context mContext;

    public VProgressSeekbarCompat(Context context) {
        super(context);
        initParams(context);
    }

    public VProgressSeekbarCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams(context);
    }

    public VProgressSeekbarCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParams(context);
    }

    public VProgressSeekbarCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initParams(context);
    }


    private void initParams(Context context) {
        this.mContext = context;
        mRomVersion = VRomVersionUtils.getMergedRomVersion(mContext);
        mCurrentRomVersion = VRomVersionUtils.getCurrentRomVersion();
    }


    /**
     * True only when init built VProgressSeekbar. It is false before init, after the platform
     * branch, and when the custom constructor threw.
     */
    private boolean isRom14Style() {
        return mVProgressSeekbar != null;
    }

    public void dismissToast() {
        if (isRom14Style()) {

            mVProgressSeekbar.dismissToast();
        }
    }

    public void enableClickAnim(boolean enable) {
        if (isRom14Style()) {
            mVProgressSeekbar.enableClickAnim(enable);
        }
    }

    public void enableFollowSystemColor(boolean follow) {
        if (isRom14Style()) {
            mVProgressSeekbar.enableFollowSystemColor(follow);
        }
    }

    public void enableStrengthRound(boolean support) {
        if (isRom14Style()) {
            mVProgressSeekbar.enableStrengthRound(support);
        }
    }


    public void enableToast(boolean support) {
        if (isRom14Style()) {
            mVProgressSeekbar.enableToast(support);
        }
    }

    public int getProgress() {
        if (isRom14Style()) {
            return mVProgressSeekbar.getProgress();
        }
        return mSeekbar.getProgress();
    }


    public ProgressBar getProgressBar() {
        if (isRom14Style()) {
            return mVProgressSeekbar;
        }
        return mSeekbar;
    }


    public Drawable getThumb() {
        if (isRom14Style()) {
            return mVProgressSeekbar.getThumb();
        }
        return mSeekbar.getThumb();
    }


    public int getThumbOffset() {
        if (isRom14Style()) {
            return mVProgressSeekbar.getThumbOffset();
        }
        return mSeekbar.getThumbOffset();
    }

    public void init(boolean compatible) {
        init(compatible, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Clears the old children and the custom reference first, so isRom14Style describes only this
     * call's result. mSeekbar is not cleared.
     */
    public void init(boolean compatible, int width, int height) {
        this.isCompatible = compatible;
        removeAllViews();
        mVProgressSeekbar = null;
        try {
            if (mRomVersion < 14 && isCompatible) {
                // The platform style is resolved by name at runtime. A result of 0 means it was
                // not found, and the library's own SeekBar style is used instead.
                int styleId = VResUtils.getIdentifier(mContext, "vivo:style/Widget.Vigour.SeekBar.Light", "null", "vivo");
                mSeekbar = new SeekBar(mContext, null, 0, styleId == 0 ? R.style.Widget_TorviRia_SeekBar : styleId);
                addView(mSeekbar, new ViewGroup.LayoutParams(width, height));
            } else {
                mVProgressSeekbar = new VProgressSeekbar(mContext, null, 0, R.style.Widget_TorviRia_SeekBar);
                addView(mVProgressSeekbar, new ViewGroup.LayoutParams(width, height));
                // Applied after the view is added, through the reflection helper. It runs only on
                // the custom-view path.
                VReflectionUtils.setNightMode(mVProgressSeekbar, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Adapts the inner view's callbacks so they report this wrapper. The adapter attaches to the
     * current child only, so it must be set again after each init.
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener seekBarChangeListener) {
        if (isRom14Style()) {
            mVProgressSeekbar.setOnSeekBarChangeListener(new VigourSeekbar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(VigourSeekbar seekbar, int progress, boolean fromUser) {
                    if (seekBarChangeListener != null) {
                        seekBarChangeListener.onProgressChanged(VProgressSeekbarCompat.this, progress, fromUser);
                    }
                }

                @Override
                public void onStartTrackingTouch(VigourSeekbar seekbar) {
                    if (seekBarChangeListener != null) {
                        seekBarChangeListener.onStartTrackingTouch(VProgressSeekbarCompat.this);
                    }
                }

                @Override
                public void onStopTrackingTouch(VigourSeekbar seekbar) {
                    if (seekBarChangeListener != null) {
                        seekBarChangeListener.onStopTrackingTouch(VProgressSeekbarCompat.this);
                    }
                }
            });
        } else {
            mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (seekBarChangeListener != null) {
                        seekBarChangeListener.onProgressChanged(VProgressSeekbarCompat.this, progress, fromUser);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if (seekBarChangeListener != null) {
                        seekBarChangeListener.onStartTrackingTouch(VProgressSeekbarCompat.this);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (seekBarChangeListener != null) {
                        seekBarChangeListener.onStopTrackingTouch(VProgressSeekbarCompat.this);
                    }
                }
            });
        }
    }

    /**
     * The custom view is updated through setProgressInternal with both flags false, rather than
     * its plain setProgress.
     */
    public void setProgress(int progress) {
        if (isRom14Style()) {
            mVProgressSeekbar.setProgressInternal(progress, false, false);
        } else {
            mSeekbar.setProgress(progress);
        }
    }


    public void setProgressColor(@ColorRes int color, @ColorRes int spotColor, @ColorRes int spotOutColor) {
        if (isRom14Style()) {
            // Resolves colors through this view's own resources, not VResUtils as in the gear
            // compat class. Only the custom view uses them.
            mVProgressSeekbar.setProgressColor(getResources().getColor(color), getResources().getColor(spotColor), getResources().getColor(spotOutColor));
        }
    }


    public void setProgressColorInt(@ColorInt int color, @ColorInt int spotColor, @ColorInt int spotOutColor) {
        if (isRom14Style()) {
            mVProgressSeekbar.setProgressColor(color, spotColor, spotOutColor);
        }
    }


    public void setThumb(Drawable thumb) {
        if (isRom14Style()) {
            mVProgressSeekbar.setThumb(thumb);
        } else {
            mSeekbar.setThumb(thumb);
        }
        // Applies the stored vigour style again after the thumb change, on whichever view is
        // active.
        setVigourStyle(vigourStyle);
    }


    public void setThumbColor(@ColorRes int color) {
        // Uses the same resource for both thumb colors.
        setThumbColor(color, color);
    }


    public void setThumbColor(@ColorRes int color, @ColorRes int thumbOutColor) {
        if (isRom14Style()) {
            mVProgressSeekbar.setThumbColor(getResources().getColor(color), getResources().getColor(thumbOutColor));
        }
    }


    public void setThumbColorInt(@ColorInt int color) {
        // Uses the same color int for both thumb colors.
        setThumbColorInt(color, color);
    }


    public void setThumbColorInt(@ColorInt int color, @ColorInt int thumbOutColor) {
        if (isRom14Style()) {
            mVProgressSeekbar.setThumbColor(color, thumbOutColor);
        }
    }


    public void setThumbOffset(int thumbOffset) {
        if (isRom14Style()) {
            mVProgressSeekbar.setThumbOffset(thumbOffset);
        } else {
            mSeekbar.setThumbOffset(thumbOffset);
        }
    }

    public void setToastColor(@ColorInt int color) {
        if (isRom14Style()) {
            mVProgressSeekbar.setToastColor(color);
        }
    }

    /**
     * A null listener is ignored, so an earlier toast listener cannot be cleared through this
     * method.
     */
    public void setToastListener(OnToastListener listener) {
        if (listener != null) {
            if (isRom14Style()) {
                mVProgressSeekbar.setToastListener(listener);
            }
        }
    }


    public void setToastTextColor(@ColorInt int color) {
        if (isRom14Style()) {
            mVProgressSeekbar.setToastTextColor(color);
        }
    }

    /**
     * The custom view ignores the boolean and always calls setupVigourTheme. The platform bar gets
     * the flag by reflection only when the current ROM version is at least 13. Failures, including
     * a null mSeekbar, are swallowed.
     */
    public void setVigourStyle(boolean style) {
        this.vigourStyle = style;
        if (isRom14Style()) {
            mVProgressSeekbar.setupVigourTheme();
        } else {
            if (mCurrentRomVersion >= 13) {
                try {
                    Method setVigourStyle = mSeekbar.getClass().getMethod("setVigourStyle", boolean.class);
                    setVigourStyle.invoke(mSeekbar, style);
                } catch (Exception e) {
                }
            }
        }
    }

    public interface OnSeekBarChangeListener {
        /**
         * Notification that the progress level has changed.
         *
         * @param seekBar  The compat view whose progress has changed
         * @param progress The current progress level.
         * @param fromUser True if the progress change was initiated by the user.
         */
        void onProgressChanged(VProgressSeekbarCompat seekBar, int progress, boolean fromUser);

        /**
         * Notification that the user has started a touch gesture.
         *
         * @param seekBar The compat view in which the touch gesture began
         */
        void onStartTrackingTouch(VProgressSeekbarCompat seekBar);

        /**
         * Notification that the user has finished a touch gesture.
         *
         * @param seekBar The compat view in which the touch gesture began
         */
        void onStopTrackingTouch(VProgressSeekbarCompat seekBar);
    }

    /**
     * Forwarded only to the custom view. getText receives the current progress value.
     */
    public interface OnToastListener {
        /**
         * @return 显示文本信息
         */
        String getText(int progress);
    }
}
