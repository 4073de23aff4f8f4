/*
 * Radio button that either draws its own vector indicator in background and frame colours or falls
 * back to a drawable from a system resource package. Construction reads style attributes and theme
 * lookups, and showSysCheckBoxDrawable decides once which mode applies. In custom mode, four state
 * drawables and two animations are built into an AnimatedStateListDrawable. Colours come in two
 * tiers: defaults set by styles or callers, and current values that are actually painted. The
 * ISystemColorRom14 callbacks and setViewDefaultColor change the current pair and rebuild through
 * updateColor only when it differs, while public setters change defaults and hand this view to
 * VThemeIconUtils.setSystemColorOS4.
 */
package com.torviria.widget.selection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.RadioButton;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.widget.drawable.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VSvgColorUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * setSystemColorByDayModeRom14, setSystemColorNightModeRom14, setSystemColorRom13AndLess and
 * setViewDefaultColor are this class's side of ISystemColorRom14. Each of them assigns the current
 * colours and calls updateColor, which does nothing while mShowSysRadioBtn is set.
 */
public class VRadioButton extends RadioButton implements VThemeIconUtils.ISystemColorRom14 {
    /**
     * Theme colour keys passed to VThemeIconUtils.getThemeColor when a style colour equals the
     * stock colour or no resource id was kept.
     */
    public static final String TORVIRIA_RADIOBUTTON_BACKGROUND_COLOR = "torviria.radiobutton.background_color";
    public static final String TORVIRIA_RADIOBUTTON_FRAME_COLOR = "torviria.radiobutton.frame_color";
    private static final String TAG = "VRadioButton";
    private static final boolean RADIO_DEBUG = false;
    /**
     * Names looked up inside the vector drawables when recolouring: initOrFillRadioBtnDrawable
     * fills the background name on the on-state drawables and the frame name on the off-state
     * ones.
     */
    private static final String BACKGROUND_PATH_TARGET_NAME = "RADIO_BOX_BACKGROUND";
    private static final String FRAME_PATH_TARGET_NAME = "RADIO_BOX_FRAME";
    private boolean mFollowSystemColor;
    private Context mContext;
    /**
     * Colours actually painted. They are assigned only in initView, in the three palette callbacks
     * and in setViewDefaultColor.
     */
    private int mCurrentRadioBackgroundColor;
    private int mCurrentRadioFrameColor;
    /**
     * Style- or caller-chosen colours. The setters change these without touching the painted pair
     * directly.
     */
    private int mDefaultRadioBackgroundColor;
    /**
     * Non-zero only when the style supplied a colour other than the stock one; resetDefaultColor
     * re-resolves through this id so the current resource value is used.
     */
    private int mDefaultRadioBackgroundColorResId;
    private int mDefaultRadioFrameColor;
    private int mDefaultRadioFrameColorResId;
    private int mDefaultRadioTickColorResId;
    /**
     * Passed as versionType to VSvgColorUtils when loading the base drawables; initView always
     * sets it to VRadioButton_Default.
     */
    private int mCurrentStyleId;
    /**
     * Decided once in initView. When true, setFollowSystemColor, the setRadio setters,
     * changeRadioButtonColor, updateColor and the visibility hook all skip their work.
     */
    private boolean mShowSysRadioBtn;
    private boolean mColorChanged;
    /**
     * Set by the int constructor or by the radio_compat_type attribute, with the attribute winning
     * when present, and compared against COMPAT_LATEST and COMPAT_TO_ROM11 only in
     * showSysCheckBoxDrawable.
     */
    private int mCompatToRom;
    // 传入Drawable
    Drawable mOnNormalDrawable = null;
    /**
     * Null until the first initOrFillRadioBtnDrawable call loads them. After that, each call
     * passes the existing drawable through VSvgColorUtils to recolour it instead of loading from
     * resources.
     */
    Drawable mOffNormalDrawable = null;
    Drawable mOnDisableDrawable = null;
    Drawable mOffDisableDrawable = null;
    Drawable mOnAnimDrawable = null;
    Drawable mOffAnimDrawable = null;
    /**
     * The drawable last installed as the button: the built selector in custom mode, or the system
     * drawable (possibly null) otherwise; returned by getDrawable.
     */
    private Drawable mCurrentDrawable;
    private boolean mDisableAccessibility;
    /**
     * Alpha out of 255 applied to the derived disabled drawables, about 30% opacity.
     */
    public static final int DRAWABLE_DISABLE_ALPHA = 77;
    public static int COMPAT_TO_ROM11 = 20;
    public static int COMPAT_LATEST = 10;
    public static int COMPAT_UNKNOWN = -1;
    /**
     * Set only through setVBackgroundDrawable; while true, setRadioBtnDrawable keeps the
     * background instead of clearing it on each rebuild.
     */
    private boolean mHasCustomBackground;//外界设置了背景
    /**
     * Set only through setVButtonDrawable; while true, becoming visible does not re-register for
     * system colours.
     */
    private boolean mHasCustomBtnDrawable;//外界设置了button图标

    public VRadioButton(Context context) {
        this(context, null);
    }

    public VRadioButton(Context context, @Nullable AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public VRadioButton(Context context, @Nullable AttributeSet attributeSet, int n) {
        this(context, attributeSet, n, R.style.VRadioButton_Default);
    }

    /**
     * Every inflating constructor ends here. Fields are reset before initView because initView
     * reads mCompatToRom and mFollowSystemColor while choosing the mode and colours.
     */
    public VRadioButton(Context context, @Nullable AttributeSet attributeSet, int n, int n2) {
        super(context, attributeSet, n, n2);
        mFollowSystemColor = VThemeIconUtils.getFollowSystemColor();
        mCurrentStyleId = 0;
        mShowSysRadioBtn = false;
        mCompatToRom = COMPAT_UNKNOWN;
        mDisableAccessibility = false;

        // initView recycles this TypedArray on both branches, so nothing may read it after the
        // call.
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.VRadioButton_Style, n, n2);
        initView(context, typedArray);
    }

    /**
     * Programmatic constructor that sets the compatibility mode before initView reads it; a
     * radio_compat_type value in the default style would still replace it.
     */
    public VRadioButton(Context mContext, int versionType) {
        super(mContext, null, 0, R.style.VRadioButton_Default);
        mFollowSystemColor = VThemeIconUtils.getFollowSystemColor();
        mCurrentStyleId = 0;
        mShowSysRadioBtn = false;
        mCompatToRom = COMPAT_UNKNOWN;
        mDisableAccessibility = false;
        this.mCompatToRom = versionType;
        TypedArray typedArray = mContext.obtainStyledAttributes(null, R.styleable.VRadioButton_Style, 0, R.style.VRadioButton_Default);
        initView(mContext, typedArray);
    }

    @SuppressLint("RestrictedApi")
    public static AnimatedStateListDrawable CreateAnimatedSelector(ArrayList<Drawable> regularDrawables, ArrayList<Drawable> animatedDrawables) {
        AnimatedStateListDrawable animatedStateListDrawable = new AnimatedStateListDrawable();
        if (regularDrawables != null && !regularDrawables.isEmpty()) {
            // Only these first two states carry ids 1 and 2, so only switches between them can
            // animate; every other state is registered without an id and changes instantly.
            animatedStateListDrawable.addState(new int[]{16842910, 16842912}, regularDrawables.get(0), 1);
            animatedStateListDrawable.addState(new int[]{16842910, -16842912}, regularDrawables.get(1), 2);
            // 设置一个灰的Deawble
            animatedStateListDrawable.addState(new int[]{-16842910, 16842912, -16842909}, regularDrawables.get(2));
            animatedStateListDrawable.addState(new int[]{-16842910, -16842912, -16842909}, regularDrawables.get(3));
            animatedStateListDrawable.addState(new int[]{-16842910, 16842912, 16842908}, regularDrawables.get(2));
            animatedStateListDrawable.addState(new int[]{-16842910, -16842912, 16842908}, regularDrawables.get(3));
            animatedStateListDrawable.addState(new int[]{-16842910, -16842912}, regularDrawables.get(3));
            animatedStateListDrawable.addState(new int[]{-16842910, 16842912}, regularDrawables.get(2));
        }
        if (animatedDrawables != null && !animatedDrawables.isEmpty()) {
            // Index 0 (mOffAnimDrawable) plays when moving from id 1 to id 2, and index 1
            // (mOnAnimDrawable) plays on the way back. The false flag makes neither transition
            // reversible.
            animatedStateListDrawable.addTransition(1, 2, (AnimatedVectorDrawable) animatedDrawables.get(0), false);
            animatedStateListDrawable.addTransition(2, 1, (AnimatedVectorDrawable) animatedDrawables.get(1), false);
        }
        return animatedStateListDrawable;
    }

    /**
     * Tries a second name when the first is missing. getIdentifier returns 0 for an unknown name,
     * so the result is null when neither drawable exists.
     */
    private Drawable getSysRadioDrawable() {
        int radioRes = mContext.getResources().getIdentifier("vigour_btn_radio_light",
                "drawable", "vivo");
        if (radioRes == 0) {
            radioRes = mContext.getResources().getIdentifier("btn_radio",
                    "drawable", "vivo");
        }
        return radioRes > 0 ? mContext.getDrawable(radioRes) : null;
    }

    @SuppressLint("RestrictedApi")
    private void initOrFillRadioBtnDrawable(Context context, int versionType) {
        HashMap<String, Integer> BackgroundColorMap = new HashMap<>();
        BackgroundColorMap.put(BACKGROUND_PATH_TARGET_NAME, this.mCurrentRadioBackgroundColor);
        this.mOnNormalDrawable = (this.mOnNormalDrawable != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(this.mOnNormalDrawable, BackgroundColorMap) : VSvgColorUtils.getVectorDrawableByStyle(context, versionType, R.drawable.torviria_vradiobutton_on_normal_light_rom13_5);
        // Must follow the line above: when no disabled drawable exists yet, it is derived from the
        // mOnNormalDrawable just assigned.
        this.mOnDisableDrawable = (this.mOnDisableDrawable != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(this.mOnDisableDrawable, BackgroundColorMap) : VSvgColorUtils.copyDrawableAndSetAlpha(this.mOnNormalDrawable, DRAWABLE_DISABLE_ALPHA);
        // The map is reused: after the clear it holds only the frame entry, which both off-state
        // drawables and the first fill of mOnAnimDrawable below receive.
        BackgroundColorMap.clear();
        BackgroundColorMap.put(FRAME_PATH_TARGET_NAME, this.mCurrentRadioFrameColor);
        this.mOffNormalDrawable = (this.mOffNormalDrawable != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(this.mOffNormalDrawable, BackgroundColorMap) : VSvgColorUtils.getVectorDrawableByStyle(context, versionType, R.drawable.torviria_vradiobutton_off_normal_light_rom13_5);
        this.mOffDisableDrawable = (this.mOffDisableDrawable != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(this.mOffDisableDrawable, BackgroundColorMap) : VSvgColorUtils.copyDrawableAndSetAlpha(this.mOffNormalDrawable, DRAWABLE_DISABLE_ALPHA);
        if (this.mOnAnimDrawable == null) {
            this.mOnAnimDrawable = VSvgColorUtils.getAnimVectorDrawableByStyle(context, versionType, R.drawable.torviria_vradiobutton_light_anim_on_rom13_5);
        } else {
            this.mOnAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(this.mOnAnimDrawable, BackgroundColorMap);
            HashMap framePairMap = new HashMap<>();
            // The pair lists frame colour first and background second; the off animation below
            // uses the reverse order.
            framePairMap.put(FRAME_PATH_TARGET_NAME, new Pair<>(mCurrentRadioFrameColor, mCurrentRadioBackgroundColor));
            this.mOnAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(this.mOnAnimDrawable, framePairMap);
        }
        if (this.mOffAnimDrawable == null) {
            this.mOffAnimDrawable = VSvgColorUtils.getAnimVectorDrawableByStyle(context, versionType, R.drawable.torviria_vradiobutton_light_anim_off_rom13_5);
        } else {
            // The clear is needed because the map still holds the frame entry from the lines
            // above.
            BackgroundColorMap.clear();
            BackgroundColorMap.put(BACKGROUND_PATH_TARGET_NAME, this.mCurrentRadioBackgroundColor);
            this.mOffAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(this.mOffAnimDrawable, BackgroundColorMap);
            HashMap backgroundPairMap = new HashMap<>();
            backgroundPairMap.put(BACKGROUND_PATH_TARGET_NAME, new Pair<>(mCurrentRadioBackgroundColor, mCurrentRadioFrameColor));
            this.mOffAnimDrawable = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(this.mOffAnimDrawable, backgroundPairMap);
        }
    }

    /**
     * Works in a fixed order. The compat type comes first because showSysCheckBoxDrawable reads
     * it. In custom mode, the follow-system flag and both colours follow, and the drawables are
     * built and colours registered only after both current colours are set.
     */
    private void initView(Context context, TypedArray typedArray) {
        Drawable sysRadioBtn;
        this.mContext = context;
        this.mCurrentStyleId = R.style.VRadioButton_Default;
        if (typedArray.hasValue(R.styleable.VRadioButton_Style_radio_compat_type)) {
            this.mCompatToRom = typedArray.getInt(R.styleable.VRadioButton_Style_radio_compat_type, COMPAT_UNKNOWN);
        }
        this.mShowSysRadioBtn = this.showSysCheckBoxDrawable();
        if (!this.mShowSysRadioBtn) {
            VLogUtils.d(TAG, "show VRadioButton");
            if (typedArray.hasValue(R.styleable.VRadioButton_Style_radio_follow_sys_color)) {
                this.mFollowSystemColor = typedArray.getBoolean(R.styleable.VRadioButton_Style_radio_follow_sys_color, this.mFollowSystemColor);
            }
            // The stock background colour acts as a sentinel. A style value equal to it is
            // replaced by the theme background key, falling back to the theme main colour, while
            // any other value keeps its resource id for resetDefaultColor. Without the attribute
            // the field keeps its prior value, and the id read back is then 0.
            int n = VResUtils.getColor(this.mContext, R.color.torviria_selection_radio_background_color_rom13_5);
            if (typedArray.hasValue(R.styleable.VRadioButton_Style_VRadioButton_Background)) {
                this.mDefaultRadioBackgroundColor = typedArray.getColor(R.styleable.VRadioButton_Style_VRadioButton_Background, n);
            }
            if (this.mDefaultRadioBackgroundColor == n) {
                this.mDefaultRadioBackgroundColor = VThemeIconUtils.getThemeColor(this.mContext, TORVIRIA_RADIOBUTTON_BACKGROUND_COLOR, VThemeIconUtils.getThemeMainColor(this.mContext));
            } else {
                this.mDefaultRadioBackgroundColorResId = typedArray.getResourceId(R.styleable.VRadioButton_Style_VRadioButton_Background, 0);
            }
            this.mCurrentRadioBackgroundColor = this.mDefaultRadioBackgroundColor;
            n = VResUtils.getColor(context, R.color.torviria_selection_radio_frame_color_rom13_5);
            if (typedArray.hasValue(R.styleable.VRadioButton_Style_VRadioButton_Frame)) {
                this.mDefaultRadioFrameColor = typedArray.getColor(R.styleable.VRadioButton_Style_VRadioButton_Frame, n);
            }
            if (this.mDefaultRadioFrameColor == n) {
                // Unlike the background, the fallback for this theme lookup is the stock frame
                // colour itself.
                this.mDefaultRadioFrameColor = VThemeIconUtils.getThemeColor(this.mContext, TORVIRIA_RADIOBUTTON_FRAME_COLOR, n);
            } else {
                this.mDefaultRadioFrameColorResId = typedArray.getResourceId(R.styleable.VRadioButton_Style_VRadioButton_Frame, 0);
            }
            this.mCurrentRadioFrameColor = this.mDefaultRadioFrameColor;
            typedArray.recycle();
            this.initOrFillRadioBtnDrawable(context, this.mCurrentStyleId);
            this.updateColor();
            VThemeIconUtils.setSystemColorOS4(this.mContext, this.mFollowSystemColor, this);
        } else {
            VLogUtils.d(TAG, "show SysRadioButton");
            typedArray.recycle();
            // May be null when neither name exists in the system package; the default button
            // drawable then stays, but the tint and background are still cleared.
            sysRadioBtn = this.getSysRadioDrawable();
            if (sysRadioBtn != null) {
                this.setButtonDrawable(sysRadioBtn);
            }
            this.setButtonTintList(null);
            this.setBackground(null);
            this.mCurrentDrawable = sysRadioBtn;
        }
    }

    /**
     * Packs the six drawables into lists in the order CreateAnimatedSelector expects and installs
     * the result. Animations are attached only when both exist and the SDK is 24 or higher. If any
     * of the four static drawables is null, nothing is installed and the previous button drawable
     * stays.
     */
    private void setRadioBtnDrawable() {
        ArrayList<Drawable> regularDrawables = new ArrayList<>();
        ArrayList<Drawable> animatedDrawables = new ArrayList<>();
        if (this.mOffAnimDrawable != null && this.mOnAnimDrawable != null) {
            animatedDrawables.add(this.mOffAnimDrawable);
            animatedDrawables.add(this.mOnAnimDrawable);
        }
        //获取各个状态的drawable
        AnimatedStateListDrawable animatedStateListDrawable = null;
        if (mOnNormalDrawable != null
                && this.mOffNormalDrawable != null
                && this.mOnDisableDrawable != null
                && this.mOffDisableDrawable != null) {
            regularDrawables.add(this.mOnNormalDrawable);
            regularDrawables.add(this.mOffNormalDrawable);
            regularDrawables.add(this.mOnDisableDrawable);
            regularDrawables.add(this.mOffDisableDrawable);
            if (!animatedDrawables.isEmpty() && Build.VERSION.SDK_INT >= 24) {
                animatedStateListDrawable = CreateAnimatedSelector(regularDrawables, animatedDrawables);
            } else {
                animatedStateListDrawable = CreateAnimatedSelector(regularDrawables, null);
            }
        }
        if (animatedStateListDrawable != null) {
            this.setButtonDrawable(animatedStateListDrawable);
            // 清除着色，使用Drawable自身的颜色
            this.setButtonTintList(null);
            // Without a background recorded by setVBackgroundDrawable, every rebuild clears the
            // background.
            if (!mHasCustomBackground) {
                this.setBackground(null);
            }
            this.mCurrentDrawable = animatedStateListDrawable;
        }
        regularDrawables.clear();
        animatedDrawables.clear();
    }

    /**
     * Returns true to use the system drawable, and relies on mContext, which initView sets first.
     * The global theme flag wins. COMPAT_LATEST always means custom, and COMPAT_TO_ROM11 means
     * system only below ROM version 13. Any other mode compares the merged ROM version with 13, so
     * COMPAT_UNKNOWN with merged version 12.5 gives true.
     */
    private boolean showSysCheckBoxDrawable() {
        String printStr = "";
        if (VGlobalThemeUtils.isApplyGlobalTheme(this.mContext)) {
            printStr = "user has set GlobalTheme flag";
        } else if (this.mCompatToRom == COMPAT_TO_ROM11 || this.mCompatToRom == COMPAT_LATEST) {
            if (this.mCompatToRom == COMPAT_LATEST) {
                printStr = "user set COMPAT_LATEST";
                VLogUtils.d(TAG, printStr);
                return false;
            }
            if (VRomVersionUtils.getCurrentRomVersion() < 13.0f) {
                printStr = "user set COMPAT_TO_ROM11";
            } else {
                return false;
            }
        } else if (VRomVersionUtils.getMergedRomVersion(this.mContext) < 13.0f) {
            printStr = "user set torviria.version.limit";
        } else {
            return false;
        }
        VLogUtils.d(TAG, printStr);
        return true;
    }

    /**
     * Full rebuild: recolours the drawables with the current colours, then creates and installs a
     * new selector.
     */
    private void updateColor() {
        if (!this.mShowSysRadioBtn) {
            this.initOrFillRadioBtnDrawable(this.mContext, this.mCurrentStyleId);
            this.setRadioBtnDrawable();
        }
    }

    @java.lang.Deprecated
    public void changeRadioButtonColor(Context context, int n) {
        if (!this.mShowSysRadioBtn) {
            TypedArray typedArray = context.obtainStyledAttributes(null, R.styleable.VRadioButton_Style, 0, n);
            if (typedArray.hasValue(R.styleable.VRadioButton_Style_VRadioButton_Background)) {
                this.mDefaultRadioBackgroundColor = typedArray.getColor(R.styleable.VRadioButton_Style_VRadioButton_Background, this.mDefaultRadioBackgroundColor);
            }
            if (typedArray.hasValue(R.styleable.VRadioButton_Style_VRadioButton_Frame)) {
                this.mDefaultRadioFrameColor = typedArray.getColor(R.styleable.VRadioButton_Style_VRadioButton_Frame, this.mDefaultRadioFrameColor);
            }
            typedArray.recycle();
            VThemeIconUtils.setSystemColorOS4(this.mContext, this.mFollowSystemColor, this);
        }
    }

    /**
     * Read by onInitializeAccessibilityNodeInfo; true leaves the platform node info as built by
     * the superclass.
     */
    public void disableAccessibilityNodeInfo(boolean disableAccessibility) {
        this.mDisableAccessibility = disableAccessibility;
    }

    /**
     * In custom mode this also sets the follow-system flag to needSetColor and re-registers before
     * returning. In system mode it returns the system drawable, which may be null.
     */
    public Drawable getDrawable(boolean needSetColor) {
        if (!mShowSysRadioBtn) {
            setFollowSystemColor(needSetColor);
        }
        return mCurrentDrawable;
    }

    public boolean isShowSysRadioBtn() {
        return this.mShowSysRadioBtn;
    }

    @java.lang.Deprecated
    public void showDrawableSize() {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!TextUtils.isEmpty(this.getText())) {
            super.onDraw(canvas);
        } else {
            Drawable btnDrawable = null;
            // getButtonDrawable needs API 23, so older versions read the private field
            // reflectively; any failure leaves btnDrawable null and nothing is drawn.
            if (Build.VERSION.SDK_INT < 23) {
                try {
                    Class<?> compoundButtonClass = Class.forName("android.widget.CompoundButton");
                    Field fieldBtnDrawable = compoundButtonClass.getDeclaredField("mButtonDrawable");
                    fieldBtnDrawable.setAccessible(true);
                    btnDrawable = (Drawable) fieldBtnDrawable.get(this);
                } catch (Exception e) {
                }
            } else {
                btnDrawable = getButtonDrawable();
            }
            if (btnDrawable != null) {
                // Of the masked vertical bits, 16 centres the drawable and 80 bottom-aligns it;
                // anything else keeps the top at 0. Example: a view 60 high with a 40-high
                // drawable and flag 16 gives top 10, bottom 50.
                int gravityFlags = getGravity() & 112;
                int topLocation = 0;
                int height = btnDrawable.getIntrinsicHeight();
                int width = btnDrawable.getIntrinsicWidth();
                switch (gravityFlags) {
                    case 16:
                        topLocation = (this.getHeight() - height) / 2;
                        break;
                    case 80:
                        topLocation = this.getHeight() - height;
                        break;
                }
                int bottomLocation = topLocation + height;
                int leftLocation = 0;
                int rightLocation = 0;
                // Exact comparison with 17, so any extra gravity flags fall to the else branch.
                // The text is empty here, so textWidth is 0 and the drawable is centred: width 100
                // with a 40-wide drawable gives left 30, right 70.
                if (this.getGravity() == 17) {
                    TextPaint paint = getPaint();
                    float textWidth = paint.measureText(getText().toString());
                    leftLocation = ((int) (this.getWidth() - btnDrawable.getIntrinsicWidth() - textWidth)) / 2;
                    rightLocation = leftLocation + btnDrawable.getIntrinsicWidth();
                } else {
                    int lineDir = this.getLayoutDirection();
                    // Layout direction 1 pins the drawable to the right edge; otherwise it spans
                    // from 0 to its own width.
                    if (lineDir == 1) {
                        leftLocation = this.getWidth() - width;
                    }
                    if (lineDir == 1) {
                        rightLocation = this.getWidth();
                    } else {
                        rightLocation = width;
                    }
                }
                btnDrawable.setBounds(leftLocation, topLocation, rightLocation, bottomLocation);//只有bounds属性，才支持设置图片显示的位置
                Drawable background = this.getBackground();
                if (background != null) {
                    background.setBounds(leftLocation, topLocation, rightLocation, bottomLocation);
                }
                btnDrawable.draw(canvas);
            }
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo nodeInfo) {
        super.onInitializeAccessibilityNodeInfo(nodeInfo);
        if (!this.mDisableAccessibility) {
            nodeInfo.setCollectionItemInfo(null);
            if (Build.VERSION.SDK_INT >= 30) {
                nodeInfo.setStateDescription(nodeInfo.isChecked() ?
                        VResUtils.getString(this.mContext, R.string.torviria_selection_select_state) :
                        VResUtils.getString(this.mContext, R.string.torviria_selection_unselect_state));
            }

            if (nodeInfo.isEnabled()) {
                // A checked, enabled button offers no click or select action and is reported as
                // neither clickable nor checkable; an unchecked one keeps click but relabels it
                // with the select string.
                if (nodeInfo.isChecked()) {
                    nodeInfo.setClickable(false);
                    nodeInfo.setCheckable(false);
                    nodeInfo.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SELECT);
                    nodeInfo.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                } else {
                    ViewCompat.replaceAccessibilityAction(this,
                            AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
                            VResUtils.getString(this.mContext, R.string.torviria_selection_select_action),
                            null);
                }
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (!mShowSysRadioBtn) {
            if (visibility == View.VISIBLE) {
                // 跟随系统色 && 非外界自己设置button图标时，采用系统色
                if (mFollowSystemColor && !mHasCustomBtnDrawable) {
                    VThemeIconUtils.setSystemColorOS4(mContext, true, this);
                }
            }
        }
    }

    /**
     * Re-resolves each chosen default from its saved resource id through the given context, or
     * from the theme keys when no id was kept, then re-registers. Unlike the setters, it runs in
     * system mode too. isResetText applies the stock text colour.
     */
    public void resetDefaultColor(Context context, boolean isResetBg, boolean isResetFrame, boolean isResetText) {
        if (isResetBg) {
            this.mDefaultRadioBackgroundColor = this.mDefaultRadioBackgroundColorResId != 0 ? VResUtils.getColor(context, this.mDefaultRadioBackgroundColorResId) : VThemeIconUtils.getThemeColor(context, TORVIRIA_RADIOBUTTON_BACKGROUND_COLOR, VThemeIconUtils.getThemeMainColor(context));
        }
        if (isResetFrame) {
            this.mDefaultRadioFrameColor = this.mDefaultRadioFrameColorResId != 0 ? VResUtils.getColor(context, this.mDefaultRadioFrameColorResId) : VThemeIconUtils.getThemeColor(context, TORVIRIA_RADIOBUTTON_FRAME_COLOR, VResUtils.getColor(context, R.color.torviria_selection_radio_frame_color_rom13_5));
        }
        if (isResetText) {
            this.setTextColor(VResUtils.getColor(context, R.color.torviria_selection_text_color_rom13_5));
        }
        VThemeIconUtils.setSystemColorOS4(this.mContext, this.mFollowSystemColor, this);
    }

    /**
     * Stores the flag and re-registers this view with it; ignored in system mode.
     */
    public void setFollowSystemColor(boolean followSystemColor) {
        if (!this.mShowSysRadioBtn) {
            this.mFollowSystemColor = followSystemColor;
            VThemeIconUtils.setSystemColorOS4(this.mContext, this.mFollowSystemColor, this);
        }
    }

    /**
     * These three setters change only the default pair and then re-register; the painted colours
     * change only when a callback or setViewDefaultColor assigns them.
     */
    public void setRadioBackgroundAndFrameColor(@ColorInt int radioBackgroundColor, @ColorInt int radioFrameColor) {
        if (!this.mShowSysRadioBtn) {
            this.mDefaultRadioBackgroundColor = radioBackgroundColor;
            this.mDefaultRadioFrameColor = radioFrameColor;
            VThemeIconUtils.setSystemColorOS4(this.mContext, this.mFollowSystemColor, this);
        }
    }

    public void setRadioBackgroundColor(@ColorInt int radioBackgroundColor) {
        if (!this.mShowSysRadioBtn) {
            this.mDefaultRadioBackgroundColor = radioBackgroundColor;
            VThemeIconUtils.setSystemColorOS4(this.mContext, this.mFollowSystemColor, this);
        }
    }

    public void setRadioFrameColor(@ColorInt int n) {
        if (!this.mShowSysRadioBtn) {
            this.mDefaultRadioFrameColor = n;
            VThemeIconUtils.setSystemColorOS4(this.mContext, this.mFollowSystemColor, this);
        }
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] systemColorArr) {
        int radioBackgroundColor = systemColorArr[2];
        int radioFrameColor = systemColorArr[11];
        if (this.mCurrentRadioBackgroundColor != radioBackgroundColor
                || this.mCurrentRadioFrameColor != radioFrameColor) {
            this.mCurrentRadioBackgroundColor = radioBackgroundColor;
            this.mCurrentRadioFrameColor = radioFrameColor;
            this.updateColor();
        }
    }

    @Override
    public void setSystemColorNightModeRom14(int[] systemColorArr) {
        int radioBackgroundColor = systemColorArr[1];
        int radioFrameColor = systemColorArr[7];
        if (this.mCurrentRadioBackgroundColor != radioBackgroundColor
                || this.mCurrentRadioFrameColor != radioFrameColor) {
            this.mCurrentRadioBackgroundColor = radioBackgroundColor;
            this.mCurrentRadioFrameColor = radioFrameColor;
            this.updateColor();
        }
    }

    @Override
    public void setSystemColorRom13AndLess(float glowColor) {
        int radioBackgroundColor = VThemeIconUtils.getSystemPrimaryColor();
        int radioFrameColor = this.mDefaultRadioFrameColor;
        if (this.mCurrentRadioBackgroundColor != radioBackgroundColor
                || this.mCurrentRadioFrameColor != radioFrameColor) {
            this.mCurrentRadioBackgroundColor = radioBackgroundColor;
            this.mCurrentRadioFrameColor = radioFrameColor;
            this.updateColor();
        }
    }

    public void setVBackgroundDrawable(Drawable background) {
        // Records whether this background should survive rebuilds; passing null clears the flag.
        super.setBackgroundDrawable(background);
        this.mHasCustomBackground = background != null;
    }

    public void setVBackgroundDrawable(Drawable background, boolean hasCustomBackground) {
        // Sets the flag independently of the drawable, so even a null background can be marked as
        // custom.
        super.setBackgroundDrawable(background);
        this.mHasCustomBackground = hasCustomBackground;
    }

    public void setVButtonDrawable(Drawable buttonDrawable) {
        // Passing null clears mHasCustomBtnDrawable, so system colours are applied again when the
        // view becomes visible.
        super.setButtonDrawable(buttonDrawable);
        this.mHasCustomBtnDrawable = buttonDrawable != null;
    }

    public void setVButtonDrawable(Drawable buttonDrawable, boolean hasCustomBtnDrawable) {
        super.setButtonDrawable(buttonDrawable);
        this.mHasCustomBtnDrawable = hasCustomBtnDrawable;
    }

    @Override
    public void setViewDefaultColor() {
        if (this.mCurrentRadioBackgroundColor != this.mDefaultRadioBackgroundColor
                || this.mCurrentRadioFrameColor != this.mDefaultRadioFrameColor) {
            this.mCurrentRadioBackgroundColor = this.mDefaultRadioBackgroundColor;
            this.mCurrentRadioFrameColor = this.mDefaultRadioFrameColor;
            this.updateColor();
        }
    }
}
