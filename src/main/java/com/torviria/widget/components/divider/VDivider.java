/*
 * Draws a divider line as a plain background color or drawable, with a fixed thickness across one
 * axis. The constructor reads color, thickness and orientation from layout attributes with the
 * VDivider_Default style as fallback, looks up a global-theme drawable, then checkFollowColor
 * picks the background. That choice runs again on every configuration change, whenever the view
 * becomes visible, and when followColor is set. The height and orientation setters request a new
 * layout because onMeasure reads them.
 */
package com.torviria.widget.components.divider;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.components.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 分割线组件
 */
public class VDivider extends View {
    /**
     * 水平方向
     */
    private static final int HORIZONTAL = 0;
    /**
     * 垂直方向
     */
    private static final int VERTICAL = 1;
    /**
     * Kept so onConfigurationChanged can re-read styled attributes and the default divider color.
     */
    private final Context mContext;
    /**
     * 分割线绘制颜色，默认常规线颜色值
     */
    private int mColor;
    /**
     * 分割线绘制尺寸，默认常规线高度
     */
    private int mHeight;
    /**
     * 分割线绘制方向，默认为水平方向
     */
    private int mOrientation;
    /**
     * 系统当前的uidmode(Configuration.UI_MODE_NIGHT_YES：暗黑模式，Configuration.UI_MODE_NIGHT_NO：正常模式）
     */
    private int mCurrentUiMode;

    private boolean isApplyGlobalTheme = false;

    /**
     * When nonzero, checkFollowColor uses this drawable ahead of any color.
     */
    private int globalThemeDividerResId = 0;

    /**
     * Passed to VThemeIconUtils.setSystemColorOS4 in the last branch of checkFollowColor.
     */
    private boolean followColor = true;
    /**
     * Zero counts as unset in checkFollowColor.
     */
    private int mCustomColor;

    public VDivider(@NonNull Context context) {
        this(context, null);
    }

    public VDivider(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VDivider(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        VReflectionUtils.setNightMode(this, 0);
        // Recorded so onConfigurationChanged can tell whether the ui mode really changed.
        mCurrentUiMode = getResources().getConfiguration().uiMode;
        this.mContext = context;
        //获得属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VDivider, 0, R.style.VDivider_Default);
        // Values missing from both the layout attributes and the default style fall back to the
        // default divider color and the horizontal divider height dimension.
        mColor = typedArray.getColor(R.styleable.VDivider_dividerColor,
                ContextCompat.getColor(context, R.color.torviria_divider_default_rom13_0));
        mHeight = typedArray.getDimensionPixelOffset(R.styleable.VDivider_dividerHeight,
                context.getResources().getDimensionPixelOffset(R.dimen.vigour_horizontal_divider_height));
        // Any value other than HORIZONTAL (0) is treated as vertical in onMeasure.
        mOrientation = typedArray.getInt(R.styleable.VDivider_android_orientation, HORIZONTAL);
        typedArray.recycle();
        isApplyGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(context);
        globalThemeDividerResId = VGlobalThemeUtils.getGlobalIdentifier(context, globalThemeDividerResId, isApplyGlobalTheme,
            "vigour_linear_view_divider_light", "drawable", "vivo");
        // Applies the first background once all fields are set.
        checkFollowColor();
    }

    /**
     * Picks the background in priority order: theme drawable, then custom color, then an attribute
     * color that differs from the default, then the system color from VThemeIconUtils.
     */
    private void checkFollowColor() {
        if (globalThemeDividerResId != 0) {
            setBackground(VResUtils.getDrawable(getContext(), globalThemeDividerResId));
        } else if (mCustomColor != 0) {
            setBackgroundColor(mCustomColor);
        } else if (mColor != ContextCompat.getColor(mContext, R.color.torviria_divider_default_rom13_0)) {
            setBackgroundColor(mColor);
        } else {
            // In the system-color branch, day mode takes mCurrentColors[12] and night mode
            // mCurrentColors[6].
            VThemeIconUtils.setSystemColorOS4(getContext(), followColor, new VThemeIconUtils.ISystemColorRom14() {
                @Override
                public void setSystemColorByDayModeRom14(int[] mCurrentColors) {
                    // 默认取值为index为12的颜色
                    int systemColor = mCurrentColors[12];
                    setBackgroundColor(systemColor);
                }

                @Override
                public void setSystemColorNightModeRom14(int[] mCurrentColors) {
                    // 暗黑模式下默认取值为index为6的颜色
                    int systemColor = mCurrentColors[6];
                    setBackgroundColor(systemColor);
                }

                @Override
                public void setSystemColorRom13AndLess(float opacity) {
                    // The opacity argument is not used; the attribute color is applied as is.
                    setViewDefaultColor();
                }

                @Override
                public void setViewDefaultColor() {
                    setBackgroundColor(mColor);
                }
            });
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a uiMode change re-reads the color, and with null attrs, so mColor comes from the
        // default style for the new mode rather than the layout's own value.
        if (mCurrentUiMode != newConfig.uiMode) {
            mCurrentUiMode = newConfig.uiMode;
            // 加载不同模式下的样式
            TypedArray typedArray = mContext.obtainStyledAttributes(null, R.styleable.VDivider, 0, R.style.VDivider_Default);
            mColor = typedArray.getColor(R.styleable.VDivider_dividerColor,
                    ContextCompat.getColor(mContext, R.color.torviria_divider_default_rom13_0));
            typedArray.recycle();
        }
        // Runs on every configuration change, even when uiMode is unchanged.
        checkFollowColor();
    }

    /**
     * 测量宽高，根据方向规定固定的尺寸
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mDividerWidth, mDividerHeight;
        // The measured size along the line comes from the spec, while the thickness is always
        // mHeight; e.g. horizontal with a width spec of 1080 and mHeight 2 measures 1080 x 2.
        if (mOrientation == HORIZONTAL) {
            mDividerWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            mDividerHeight = mHeight;
        } else {
            mDividerWidth = mHeight;
            mDividerHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(mDividerWidth, mDividerHeight);
    }

    /**
     * 可见时刷新颜色
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only VISIBLE triggers a refresh; INVISIBLE and GONE leave the background alone.
        if (visibility == View.VISIBLE) {
            checkFollowColor();
        }
    }

    /**
     * 动态设置分割线颜色
     */
    public void setDividerColor(int color) {
        if (mCustomColor != color) {
            mCustomColor = color;
            // Paints directly; a later checkFollowColor still lets a nonzero theme drawable
            // replace this color.
            setBackgroundColor(mCustomColor);
        }
    }

    /**
     * 动态设置分割线高度
     */
    public void setDividerHeight(int height) {
        if (mHeight != height) {
            mHeight = height;
            // A new layout is needed because onMeasure reads mHeight for the thickness.
            requestLayout();
        }
    }

    public void setFollowColor(boolean followColor) {
        this.followColor = followColor;
        // Re-runs the whole selection so the new flag takes effect at once.
        checkFollowColor();
    }

    /**
     * 设置分割线方向
     */
    public void setOrientation(@Orientation int orientation) {
        if (this.mOrientation != orientation) {
            this.mOrientation = orientation;
            requestLayout();
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Orientation {
    }
}
