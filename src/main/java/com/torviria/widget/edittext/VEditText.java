/*
 * EditText that applies the system corner radius to its background and the system colour to its
 * text cursor, once in the constructor and again whenever it becomes visible. The follow-fillet
 * and follow-colour flags are read from VThemeIconUtils at construction and can be changed later
 * through the public setters, which reapply only when the value changes. For colour, it passes
 * itself to VThemeIconUtils.setSystemColorOS4 as an ISystemColorRom14 receiver. Each override of
 * that interface funnels into the private setEditTextCursorTint. That method skips a repaint when
 * the colour is unchanged and keeps a caller-supplied tint as the default for setViewDefaultColor.
 */
package com.torviria.widget.edittext;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.torviria.core.utils.VReflectionUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.core.utils.VViewUtils;

/**
 *
 * 规范EditText控件
 */
public class VEditText extends EditText implements VThemeIconUtils.ISystemColorRom14{

    private Context mContext;
    /**
     * Tint set through the public setEditTextCursorTint and reapplied by setViewDefaultColor; null
     * until one is set or until setViewDefaultColor substitutes the theme main colour.
     */
    private ColorStateList mDefaultEditTextCursorColor;
    private boolean isFollowSystemFillet;
    private boolean isFollowSystemColor;

    public VEditText(Context context) {
        this(context, null);
    }

    public VEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        VReflectionUtils.setNightMode(this,0);
        isFollowSystemFillet = VThemeIconUtils.getFollowSystemFillet();
        isFollowSystemColor = VThemeIconUtils.getFollowSystemColor();
        // The two flags must be assigned before these calls, because both methods read them.
        checkFollowFillet();
        checkFollowColor();
    }

    private void checkFollowColor(){
        VThemeIconUtils.setSystemColorOS4(mContext, isFollowSystemColor, this);
    }

    private void checkFollowFillet(){
        // When not following the system, level 1 is used, which setFillet maps to 8dp.
        setFillet(isFollowSystemFillet ? VThemeIconUtils.getSystemFilletLevel() : 1);
    }

    /**
     * Default colour of the last applied cursor tint, or -1 after a null tint; used to skip
     * re-tinting with the same colour.
     */
    private int mCurrentEditTextCursorColor;

    private void setEditTextCursorTint(ColorStateList tint, PorterDuff.Mode tintMode, boolean setDefaultColor) {
        // The text cursor drawable getters and setters exist only from API 29 (Q); on older
        // versions nothing is tinted and the cached colour stays unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // A null tint is always applied; otherwise the drawable is re-tinted only when the
            // default colour differs from the last one applied.
            if ((tint == null) || (tint.getDefaultColor() != mCurrentEditTextCursorColor)) {
                setTextCursorDrawable(VViewUtils.tintDrawableColor(getTextCursorDrawable(),tint,tintMode));
                if (setDefaultColor) {
                    mDefaultEditTextCursorColor = tint;
                }
                mCurrentEditTextCursorColor = (tint == null) ? -1 : tint.getDefaultColor();
            }
        }
    }

    /**
     * Maps a level to a corner radius in dp before converting it to pixels: 0 gives 3dp, 2 gives
     * 11dp, 3 gives 15dp, and any other value, including 1, gives 8dp.
     */
    private void setFillet(int filletLevel){
        float radiusSize;
        if(filletLevel != 0){
            switch (filletLevel){
                default:
                    radiusSize = 8;
                    break;
                case 2:
                    radiusSize = 11;
                    break;
                case 3:
                    radiusSize = 15;
                    break;
            }
            radiusSize = VResUtils.dp2Px((int) radiusSize);
        }else{
            radiusSize = VResUtils.dp2Px(3);
        }
        // Only a GradientDrawable background can take a corner radius here; any other background
        // is left as it is.
        if (!(getBackground() instanceof GradientDrawable)) { // 设置圆角
            return;
        }
        GradientDrawable bgDrawable = (GradientDrawable)getBackground();
        if(bgDrawable != null) {
            bgDrawable.setCornerRadius(radiusSize);
            setBackground(bgDrawable);
        }
    }
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Reapplies the radius and cursor colour on becoming visible, re-reading the system fillet
        // level and colours with the currently stored follow flags.
        if (visibility == View.VISIBLE) {
            checkFollowFillet();
            checkFollowColor();
        }
    }
    /**
     * Records the tint as the default, so setViewDefaultColor can restore it later.
     */
    public void setEditTextCursorTint(ColorStateList color,PorterDuff.Mode mode) {
        setEditTextCursorTint(color,mode, true);
    }

    @Override
    public void setViewDefaultColor() {
        // Falls back to the theme main colour when no tint has been recorded, or when the recorded
        // default colour is -1.
        if (mDefaultEditTextCursorColor == null || mDefaultEditTextCursorColor.getDefaultColor() == -1) {
            mDefaultEditTextCursorColor = ColorStateList.valueOf(VThemeIconUtils.getThemeMainColor());
        }
        setEditTextCursorTint(mDefaultEditTextCursorColor, PorterDuff.Mode.SRC_IN, false);
    }

    @Override
    public void setSystemColorRom13AndLess(float colorCoefficient) {
        int mainColor = VThemeIconUtils.getSystemPrimaryColor();
        // -1 means no system primary colour, in which case the cursor keeps its current tint.
        if(mainColor != -1){
            setEditTextCursorTint(ColorStateList.valueOf(mainColor), PorterDuff.Mode.SRC_IN, false);
        }
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] daySystemColors) {
        // Reads index 2 of the day colours, so the array must have at least three entries.
        setEditTextCursorTint(ColorStateList.valueOf(daySystemColors[2]), PorterDuff.Mode.SRC_IN, false);
    }

    @Override
    public void setSystemColorNightModeRom14(int[] nightSystemColors) {
        // Reads index 1 of the night colours, so the array must have at least two entries.
        setEditTextCursorTint(ColorStateList.valueOf(nightSystemColors[1]), PorterDuff.Mode.SRC_IN, false);
    }

    /**
     * 用于处理跟随系统调用
     */
    public void setFollowSystemColor(boolean followSystemColor) {
        if(this.isFollowSystemColor != followSystemColor){
            this.isFollowSystemColor = followSystemColor;
            checkFollowColor();
        }
    }

    public void setFollowSystemFillet(boolean isFollowSystemFillet){
        if(this.isFollowSystemFillet != isFollowSystemFillet) {
            this.isFollowSystemFillet = isFollowSystemFillet;
            checkFollowFillet();
        }
    }
}
