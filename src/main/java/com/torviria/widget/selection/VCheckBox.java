/*
 * Extends CheckBox with two display modes, chosen once during construction: a drawable supplied by
 * the system, or the widget's own vector drawables recolored with a background, a frame and a tick
 * color. In the custom mode, initView resolves default colors from attributes and theme keys.
 * initOrFillCheckBoxDrawable loads or recolors the six drawables cached for the current type,
 * assembleCheckDrawable picks that type's set, and setCheckDrawable wraps the set through
 * CreateAnimatedSelector into an AnimatedStateListDrawable that becomes the button. The mDefault
 * colors are what attributes and callers ask for, while the mCurrent colors are what the drawables
 * are actually filled with; after construction only setViewDefaultColor and the three
 * setSystemColor callbacks write the current colors and call updateColor. onDraw places the button
 * itself whenever the text is empty.
 */
package com.torviria.widget.selection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.AnimatedStateListDrawable;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CheckBox;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.widget.drawable.VLogUtils;
import com.torviria.core.utils.VPixelUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VSvgColorUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class VCheckBox extends CheckBox implements VThemeIconUtils.ISystemColorRom14 {
    private static final String TAG = "VCheckBox";
    /**
     * When true, onInitializeAccessibilityNodeInfo leaves the node exactly as the superclass built
     * it, without the state description or the relabelled click action.
     */
    private boolean mDisableAccessibility = false;
    /**
     * Set by setVBackgroundDrawable; when true, setCheckDrawable keeps the view background instead
     * of clearing it.
     */
    private boolean mHasCustomBackground;
    /**
     * Set by setVButtonDrawable; when true, onVisibilityChanged no longer re-applies system colors
     * on becoming visible.
     */
    private boolean mHasCustomBtnDrawable;

    /**
     * Requested colors, coming from attributes, theme keys or the public setters;
     * setViewDefaultColor copies them into the current colors.
     */
    private int mDefaultCheckBackgroundColor;
    private int mDefaultCheckFrameColor;
    private int mDefaultCheckTickColor;

    /**
     * Colors the cached drawables are filled with; initOrFillCheckBoxDrawable reads only these,
     * never the defaults.
     */
    private int mCurrentCheckBackgroundColor;
    private int mCurrentCheckFrameColor;
    private int mCurrentCheckTickColor;

    /**
     * Last drawable this class installed as the button (custom selector or system drawable,
     * possibly null); returned by getDrawable.
     */
    private Drawable mCurrentDrawable;
    /**
     * Non-zero only when the attribute gave a color different from the library default;
     * resetDefaultColor then re-reads the color from this resource instead of from the theme key.
     */
    private int mDefaultCheckBackgroundColorResId;
    private int mDefaultCheckFrameColorResId;
    private int mDefaultCheckTickColorResId;

    /**
     * Six-slot cache for TYPE_ALL_NONE: static on and off, their disabled copies, and the on and
     * off animations. Each slot is null until the first build, and later builds recolor the
     * existing drawable rather than reload it.
     */
    Drawable mCheckOnNormalAllNone = null;
    Drawable mCheckOffNormalAllNone = null;
    Drawable mCheckOnDisableAllNone = null;
    Drawable mCheckOffDisableAllNone = null;
    Drawable mCheckOnAnimAllNone = null;
    Drawable mCheckOffAnimAllNone = null;

    /**
     * Same six-slot cache for TYPE_ALL_PART.
     */
    Drawable mCheckOnNormalAllPart = null;
    Drawable mCheckOffNormalAllPart = null;
    Drawable mCheckOnDisableAllPart = null;
    Drawable mCheckOffDisableAllPart = null;
    Drawable mCheckOnAnimAllPart = null;
    Drawable mCheckOffAnimAllPart = null;

    /**
     * Same six-slot cache for TYPE_PART_NONE.
     */
    Drawable mCheckOnNormalPartNone = null;
    Drawable mCheckOffNormalPartNone = null;
    Drawable mCheckOnDisablePartNone = null;
    Drawable mCheckOffDisablePartNone = null;
    Drawable mCheckOnAnimPartNone = null;
    Drawable mCheckOffAnimPartNone = null;

    /**
     * Same six-slot cache for TYPE_ALL_NONE_PICTURE.
     */
    Drawable mCheckOnNormalAllNonePic = null;
    Drawable mCheckOffNormalAllNonePic = null;
    Drawable mCheckOnDisableAllNonePic = null;
    Drawable mCheckOffDisableAllNonePic = null;
    Drawable mCheckOnAnimAllNonePic = null;
    Drawable mCheckOffAnimAllNonePic = null;

    /**
     * Same six-slot cache for TYPE_ALL_PART_PICTURE.
     */
    Drawable mCheckOnNormalAllPartPic = null;
    Drawable mCheckOffNormalAllPartPic = null;
    Drawable mCheckOnDisableAllPartPic = null;
    Drawable mCheckOffDisableAllPartPic = null;
    Drawable mCheckOnAnimAllPartPic = null;
    Drawable mCheckOffAnimAllPartPic = null;

    /**
     * Same six-slot cache for TYPE_PART_NONE_PICTURE.
     */
    Drawable mCheckOnNormalPartNonePic = null;
    Drawable mCheckOffNormalPartNonePic = null;
    Drawable mCheckOnDisablePartNonePic = null;
    Drawable mCheckOffDisablePartNonePic = null;
    Drawable mCheckOnAnimPartNonePic = null;
    Drawable mCheckOffAnimPartNonePic = null;

    /**
     * Same six-slot cache for TYPE_ALL_NONE_DIALOG.
     */
    Drawable mCheckOnNormalAllNoneDialog = null;
    Drawable mCheckOffNormalAllNoneDialog = null;
    Drawable mCheckOnDisableAllNoneDialog = null;
    Drawable mCheckOffDisableAllNoneDialog = null;
    Drawable mCheckOnAnimAllNoneDialog = null;
    Drawable mCheckOffAnimAllNoneDialog = null;
    private Context mContext;
    /**
     * Style resource passed to VSvgColorUtils whenever a drawable is first loaded.
     */
    private int mCurrentStyleId;
    /**
     * Selects which cache group initOrFillCheckBoxDrawable and updateColor work on.
     */
    private int mCurrentTypeId = TYPE_ALL_NONE;
    /**
     * Starts from the global setting; the checkbox_follow_sys_color attribute or
     * setFollowSystemColor can replace it.
     */
    private boolean mFollowSystemColor = VThemeIconUtils.getFollowSystemColor();
    private static final boolean CHECKBOX_DEBUG = false;
    /**
     * Decided once in initView; when true, almost every color method returns without doing
     * anything.
     */
    private boolean mShowSysCheckBox = false;
    /**
     * Names of paths or targets inside the vector drawables; they are the keys of the color maps
     * built in initOrFillCheckBoxDrawable.
     */
    private static final String BACKGROUND_PATH_TARGET_NAME = "CHECK_BOX_BACKGROUND";
    private static final String TICK_PATH_TARGET_NAME = "CHECK_BOX_TICK";
    private static final String TICK_PATH_TARGET_NAME_1 = "CHECK_BOX_TICK_1";
    private static final String FRAME_PATH_TARGET_NAME = "CHECK_BOX_FRAME";
    /**
     * Values for mCompatToRom; any other value is treated like COMPAT_UNKNOWN by
     * showSysCheckBoxDrawable.
     */
    public static int COMPAT_UNKNOWN = -1;
    public static int COMPAT_LATEST = 10;
    public static int COMPAT_TO_ROM11 = 20;
    private int mCompatToRom = COMPAT_UNKNOWN;//兼容版本类型
    /**
     * Returned by getCurrentTypeId while the system drawable is shown.
     */
    private static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_ALL_NONE = 0; // 上半选中+上半未选中
    public static final int TYPE_ALL_PART = 1; // 上半选中+下半选中
    public static final int TYPE_PART_NONE = 2; // 下半未选中+下半选中
    /**
     * Each type from 0 to 6 selects its own cache group and its own set of drawable resources; any
     * other value makes the build and assemble steps return without changes.
     */
    public static final int TYPE_ALL_NONE_PICTURE = 3;
    public static final int TYPE_ALL_PART_PICTURE = 4;
    public static final int TYPE_PART_NONE_PICTURE = 5;
    /**
     * Alpha, on the 0 to 255 scale, given to the copies made from the normal drawables for the
     * disabled states.
     */
    public static final int DRAWABLE_DISABLE_ALPHA = 77;
    public static final int TYPE_ALL_NONE_DIALOG = 6; // 上半选中+上半未选中
    /**
     * Theme keys looked up through VThemeIconUtils.getThemeColor when no explicit color is
     * configured.
     */
    public static final String TORVIRIA_CHECKBOX_BACKGROUND_COLOR = "torviria.checkbox.background_color";
    public static final String TORVIRIA_CHECKBOX_FRAME_COLOR = "torviria.checkbox.frame_color";
    public static final String TORVIRIA_CHECKBOX_TICK_COLOR = "torviria.checkbox.tick_color";
    /**
     * Read before showSysCheckBoxDrawable runs, because a global theme forces the system drawable.
     */
    private boolean mIsApplyGlobalTheme = false;

    /**
     * Chains through the attribute constructors down to the four-argument one, using
     * R.style.VCheckBox_Default.
     */
    public VCheckBox(Context context) {
        this(context, null);
    }

    /**
     * Programmatic constructor with a chosen type; the compatibility mode stays unknown unless the
     * default style sets it.
     */
    public VCheckBox(Context context, int typeId) {
        this(context, typeId, COMPAT_UNKNOWN);
    }

    public VCheckBox(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    /**
     * A defStyleAttr of 0 leaves R.style.VCheckBox_Default as the only source of style values.
     */
    public VCheckBox(Context context, AttributeSet attrs, int defStyleAttr){
        this(context, attrs, defStyleAttr, R.style.VCheckBox_Default);
    }

    public VCheckBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.VCheckBox_Style, defStyleAttr, defStyleRes);
        // Falls back to TYPE_ALL_NONE when the layout gives no type_id.
        int currentType = attributes.getInt(R.styleable.VCheckBox_Style_type_id, TYPE_ALL_NONE);
        initView(context, currentType, defStyleRes, attributes);
    }

    public VCheckBox(Context context, int typeId, int compatType) {
        super(context, null, 0, R.style.VCheckBox_Default);
        // Assigned before initView so that showSysCheckBoxDrawable sees it, although a
        // checkbox_compat_type value in the default style still overrides it inside initView.
        mCompatToRom = compatType;
        TypedArray attributes = context.obtainStyledAttributes(null, R.styleable.VCheckBox_Style, 0, R.style.VCheckBox_Default);
        initView(context, typeId, R.style.VCheckBox_Default, attributes);
    }

    /**
     * Stores the context, style and type, decides the display mode and recycles the attributes on
     * both branches. Despite its name, defStyleAttr receives a style resource id, which is later
     * used to load drawables.
     */
    private void initView(Context context, int typeId, int defStyleAttr, TypedArray attributes){
        mContext = context;
        mCurrentStyleId = defStyleAttr;
        mCurrentTypeId = typeId;
        if(attributes.hasValue(R.styleable.VCheckBox_Style_checkbox_compat_type)) {
            mCompatToRom = attributes.getInt(R.styleable.VCheckBox_Style_checkbox_compat_type, COMPAT_UNKNOWN);
        }
        // Order matters: showSysCheckBoxDrawable checks the global theme flag and mCompatToRom, so
        // both must be set before the call.
        mIsApplyGlobalTheme = VGlobalThemeUtils.isApplyGlobalTheme(mContext);
        mShowSysCheckBox = showSysCheckBoxDrawable();
        if(!mShowSysCheckBox) {
            VLogUtils.d(TAG, "show VCheckBox");
            if(attributes.hasValue(R.styleable.VCheckBox_Style_checkbox_follow_sys_color)) {
                mFollowSystemColor = attributes.getBoolean(R.styleable.VCheckBox_Style_checkbox_follow_sys_color, mFollowSystemColor);
            }

            // An attribute color equal to this library default counts as not customised and is
            // replaced by the theme key color, falling back to the theme main color; any other
            // value is kept and its resource id is stored for resetDefaultColor.
            int defaultBackground = VResUtils.getColor(mContext, R.color.torviria_selection_checkbox_background_color_rom13_5);
            if(attributes.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Background)) {
                mDefaultCheckBackgroundColor = attributes.getColor(R.styleable.VCheckBox_Style_VCheckBox_Background, defaultBackground);
            }
            if(mDefaultCheckBackgroundColor == defaultBackground) {
                mDefaultCheckBackgroundColor = VThemeIconUtils.getThemeColor(mContext, TORVIRIA_CHECKBOX_BACKGROUND_COLOR, VThemeIconUtils.getThemeMainColor(mContext));
            } else {
                mDefaultCheckBackgroundColorResId = attributes.getResourceId(R.styleable.VCheckBox_Style_VCheckBox_Background, 0);
            }
            mCurrentCheckBackgroundColor = mDefaultCheckBackgroundColor;

            // Same rule as the background, except that the theme lookup falls back to the library
            // frame color itself.
            int defaultFrame= VResUtils.getColor(context, R.color.torviria_selection_checkbox_frame_color_rom13_5);
            if(attributes.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Frame)) {
                mDefaultCheckFrameColor = attributes.getColor(R.styleable.VCheckBox_Style_VCheckBox_Frame, defaultFrame);
            }
            if(mDefaultCheckFrameColor == defaultFrame) {
                mDefaultCheckFrameColor = VThemeIconUtils.getThemeColor(mContext, TORVIRIA_CHECKBOX_FRAME_COLOR, defaultFrame);
            } else {
                mDefaultCheckFrameColorResId = attributes.getResourceId(R.styleable.VCheckBox_Style_VCheckBox_Frame, 0);
            }
            mCurrentCheckFrameColor = mDefaultCheckFrameColor;

            // Same rule for the tick color, falling back to the library tick color.
            int defaultTick = VResUtils.getColor(context, R.color.torviria_selection_checkbox_tick_color_rom13_5);
            if(attributes.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Tick)) {
                mDefaultCheckTickColor = attributes.getColor(R.styleable.VCheckBox_Style_VCheckBox_Tick, defaultTick);
            }
            if(mDefaultCheckTickColor == defaultTick){
                mDefaultCheckTickColor = VThemeIconUtils.getThemeColor(mContext, TORVIRIA_CHECKBOX_TICK_COLOR, defaultTick);
            } else {
                mDefaultCheckTickColorResId = attributes.getResourceId(R.styleable.VCheckBox_Style_VCheckBox_Tick, 0);
            }
            mCurrentCheckTickColor = mDefaultCheckTickColor;

            // Recycled before any drawable work, since nothing below reads the attributes again.
            attributes.recycle();
            // The first call loads the current type's drawables with their resource colors;
            // updateColor then recolors them, because its own build call returns false once the
            // cache exists, and installs the selector. Only after that is the view handed to
            // setSystemColorOS4.
            initOrFillCheckBoxDrawable();
            updateColor();
            VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, this);
        } else {
            // System mode: the tint list and background are cleared so the system drawable shows
            // unmodified, and mCurrentDrawable stays null when no drawable could be found.
            VLogUtils.d(TAG, "ShowSysCheckBox");
            attributes.recycle();
            Drawable checkDrawable = getSysCheckDrawable();
            if(checkDrawable != null) {
                setButtonDrawable(checkDrawable);
            }
            setButtonTintList(null);
            setBackground(null);
            mCurrentDrawable = checkDrawable;
        }
    }

    /**
     * Returns true for a global theme; false for COMPAT_LATEST; for COMPAT_TO_ROM11, true only
     * when the current ROM version is below 13.0; otherwise, true when the merged ROM version is
     * below 13.0. Example: COMPAT_TO_ROM11 on version 14.0 leaves tag null, so the custom
     * drawables are used.
     */
    private boolean showSysCheckBoxDrawable() {
        String tag = null;
        if(mIsApplyGlobalTheme) {
            tag = "user has set GlobalTheme flag";
        } else if(mCompatToRom == COMPAT_TO_ROM11 || mCompatToRom == COMPAT_LATEST) {//如果客户有设置兼容版本的flag
            if(mCompatToRom == COMPAT_LATEST) {
                VLogUtils.d(TAG, "user set COMPAT_LATEST");
                return false;
            } else if(VRomVersionUtils.getCurrentRomVersion() < 13.0f) {
                tag = "user set COMPAT_TO_ROM11";
            }
        } else if(VRomVersionUtils.getMergedRomVersion(mContext) < 13.0f){
            tag = "compat to mergedRom";
        }
        if(tag != null) {
            VLogUtils.d(TAG, tag);
            return true;
        }
        return false;
    }

    /**
     * Builds the selector from two list contracts. The static list must hold at least four entries
     * in the order enabled-checked, enabled-unchecked, disabled-checked, disabled-unchecked. The
     * animated list must hold two AnimatedVectorDrawables, or the cast fails. A null or empty list
     * simply adds nothing, so the result is never null.
     */
    @SuppressLint("RestrictedApi")
    public static @NonNull
    AnimatedStateListDrawable CreateAnimatedSelector(final ArrayList<Drawable> mStaticLists,
                                                     final ArrayList<Drawable> mAnimatedLists) {

        final AnimatedStateListDrawable animatedSelector = new AnimatedStateListDrawable();
        // Only the two enabled states receive ids, 1 for checked and 2 for unchecked, because
        // transitions are declared between ids; disabled states switch without animation. The
        // focused and window-unfocused disabled entries resolve to the same two drawables as the
        // plain disabled ones that follow.
        if(mStaticLists != null && !mStaticLists.isEmpty()) {
            int selectIndex = 0;
            int unSelectIndex = 1;
            int disableSelectIndex = 2;
            int disableUnSelectIndex = 3;
            // 启用，选中
            animatedSelector.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, mStaticLists.get(selectIndex), 1);
            // 启用，未选中
            animatedSelector.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked}, mStaticLists.get(unSelectIndex), 2);
            // 禁用，选中，窗口未获得焦点
            animatedSelector.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked,
                    -android.R.attr.state_window_focused}, mStaticLists.get(disableSelectIndex));
            // 禁用，未选中，窗口未获得焦点
            animatedSelector.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked,
                    -android.R.attr.state_window_focused}, mStaticLists.get(disableUnSelectIndex));
            // 禁用，选中，已获得焦点
            animatedSelector.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked,
                    android.R.attr.state_focused}, mStaticLists.get(disableSelectIndex));
            // 禁用，未选中，已获得焦点
            animatedSelector.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked,
                    android.R.attr.state_focused}, mStaticLists.get(disableUnSelectIndex));
            // 禁用，未选中
            animatedSelector.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}, mStaticLists.get(disableUnSelectIndex));
            // 禁用，选中
            animatedSelector.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked}, mStaticLists.get(disableSelectIndex));
        }

        // Index 0 plays when leaving id 1 (checked) for id 2 (unchecked), and index 1 plays on the
        // way back; setCheckDrawable therefore puts the off animation first. Both transitions are
        // added with reversible set to false.
        if(mAnimatedLists != null && !mAnimatedLists.isEmpty()) {
            int checkOnAnimCode = 0;
            int checkOffAnimCode = 1;
            // 选中
            animatedSelector.addTransition(1, 2,
                    (AnimatedVectorDrawable)mAnimatedLists.get(checkOnAnimCode), false);
            // 取消选中
            animatedSelector.addTransition(2, 1,
                    (AnimatedVectorDrawable)mAnimatedLists.get(checkOffAnimCode), false);
        }

        return animatedSelector;
    }

    /**
     * colored CheckBox
     * @param typeId
     */
    private void assembleCheckDrawable(int typeId) {
        // Picks the cached six drawables for typeId and installs them. A null on-normal slot
        // triggers updateColor first, which builds the group for mCurrentTypeId, the value
        // updateColor itself passes here. An unknown type returns without changing the button.
        Drawable checkOnNormal = null;
        Drawable checkOffNormal = null;
        Drawable checkOnDisable = null;
        Drawable checkOffDisable = null;
        Drawable checkOnAnim = null;
        Drawable checkOffAnim = null;

        switch (typeId) {
            case TYPE_ALL_NONE:
                if(mCheckOnNormalAllNone == null) {
                    updateColor();
                }
                checkOnNormal = mCheckOnNormalAllNone;
                checkOffNormal = mCheckOffNormalAllNone;
                checkOnDisable = mCheckOnDisableAllNone;
                checkOffDisable = mCheckOffDisableAllNone;
                checkOnAnim = mCheckOnAnimAllNone;
                checkOffAnim = mCheckOffAnimAllNone;
                break;
            case TYPE_ALL_PART:
                if(mCheckOnNormalAllPart == null) {
                    updateColor();
                }
                checkOnNormal = mCheckOnNormalAllPart;
                checkOffNormal = mCheckOffNormalAllPart;
                checkOnDisable = mCheckOnDisableAllPart;
                checkOffDisable = mCheckOffDisableAllPart;
                checkOnAnim = mCheckOnAnimAllPart;
                checkOffAnim = mCheckOffAnimAllPart;
                break;
            case TYPE_PART_NONE:
                if(mCheckOnNormalPartNone == null) {
                    updateColor();
                }
                checkOnNormal = mCheckOnNormalPartNone;
                checkOffNormal = mCheckOffNormalPartNone;
                checkOnDisable = mCheckOnDisablePartNone;
                checkOffDisable = mCheckOffDisablePartNone;
                checkOnAnim = mCheckOnAnimPartNone;
                checkOffAnim = mCheckOffAnimPartNone;
                break;
            case TYPE_ALL_NONE_PICTURE:
                if(mCheckOnNormalAllNonePic == null) {
                    updateColor();
                }
                checkOnNormal = mCheckOnNormalAllNonePic;
                checkOffNormal = mCheckOffNormalAllNonePic;
                checkOnDisable = mCheckOnDisableAllNonePic;
                checkOffDisable = mCheckOffDisableAllNonePic;
                checkOnAnim = mCheckOnAnimAllNonePic;
                checkOffAnim = mCheckOffAnimAllNonePic;
                break;
            case TYPE_ALL_PART_PICTURE:
                if(mCheckOnNormalAllPartPic == null) {
                    updateColor();
                }
                checkOnNormal = mCheckOnNormalAllPartPic;
                checkOffNormal = mCheckOffNormalAllPartPic;
                checkOnDisable = mCheckOnDisableAllPartPic;
                checkOffDisable = mCheckOffDisableAllPartPic;
                checkOnAnim = mCheckOnAnimAllPartPic;
                checkOffAnim = mCheckOffAnimAllPartPic;
                break;
            case TYPE_PART_NONE_PICTURE:
                if(mCheckOnNormalPartNonePic == null) {
                    updateColor();
                }
                checkOnNormal = mCheckOnNormalPartNonePic;
                checkOffNormal = mCheckOffNormalPartNonePic;
                checkOnDisable = mCheckOnDisablePartNonePic;
                checkOffDisable = mCheckOffDisablePartNonePic;
                checkOnAnim = mCheckOnAnimPartNonePic;
                checkOffAnim = mCheckOffAnimPartNonePic;
                break;
            case TYPE_ALL_NONE_DIALOG:
                if(mCheckOnNormalAllNoneDialog == null) {
                    updateColor();
                }
                checkOnNormal = mCheckOnNormalAllNoneDialog;
                checkOffNormal = mCheckOffNormalAllNoneDialog;
                checkOnDisable = mCheckOnDisableAllNoneDialog;
                checkOffDisable = mCheckOffDisableAllNoneDialog;
                checkOnAnim = mCheckOnAnimAllNoneDialog;
                checkOffAnim = mCheckOffAnimAllNoneDialog;
                break;
            default:
                return;
        }

        // Installs nothing unless all four static drawables exist; missing animations only drop
        // the transitions.
        setCheckDrawable(checkOnNormal, checkOffNormal, checkOnDisable, checkOffDisable, checkOnAnim, checkOffAnim);
    }

    // 创建适配全局主题的Drawable
    private StateListDrawable createGlobalThemeDrawable() {
        // Looks up four drawable ids by name in the system package given to getGlobalIdentifier,
        // in the same order CreateAnimatedSelector expects: on, off, disabled on, disabled off.
        int[] checkBoxIds = {
                VGlobalThemeUtils.getGlobalIdentifier(mContext, "vigour_btn_check_on_normal_light", 
                        "drawable", "vivo"),
                VGlobalThemeUtils.getGlobalIdentifier(mContext, "vigour_btn_check_off_normal_light", 
                        "drawable", "vivo"),
                VGlobalThemeUtils.getGlobalIdentifier(mContext, "vigour_btn_check_on_disable_light", 
                        "drawable", "vivo"),
                VGlobalThemeUtils.getGlobalIdentifier(mContext, "vigour_btn_check_off_disable_light", 
                        "drawable", "vivo")
        };
        
        // 获取缩放后的Drawable
        Drawable checkOnDrawable = getGlobalThemeScaleDrawable(checkBoxIds[0]);  // 选中状态
        // Each resource is decoded and scaled to a square of VPixelUtils.dp2Px(24) pixels by
        // getGlobalThemeScaleDrawable.
        Drawable checkOffDrawable = getGlobalThemeScaleDrawable(checkBoxIds[1]); // 未选中状态
        Drawable checkOnDisableDrawable = getGlobalThemeScaleDrawable(checkBoxIds[2]); // 禁用且选中状态
        Drawable checkOffDisableDrawable = getGlobalThemeScaleDrawable(checkBoxIds[3]); // 禁用且未选中状态
        
        // Any missing state returns null, so getSysCheckDrawable falls back to looking up a single
        // resource.
        if (checkOnDrawable == null || checkOffDrawable == null || 
            checkOnDisableDrawable == null || checkOffDisableDrawable == null) {
            return null;
        }
        
        // 使用CreateAnimatedSelector方法创建StateListDrawable
        ArrayList<Drawable> staticDrawables = new ArrayList<>();
        staticDrawables.add(checkOnDrawable);      // 选中状态
        staticDrawables.add(checkOffDrawable);     // 未选中状态
        staticDrawables.add(checkOnDisableDrawable); // 禁用且选中状态
        staticDrawables.add(checkOffDisableDrawable); // 禁用且未选中状态
        
        // Passes no animations, so this selector switches states without a transition.
        return CreateAnimatedSelector(staticDrawables, null);
    }

    /**
     * Tries the global-theme selector only for TYPE_ALL_NONE_DIALOG while a global theme is
     * applied; an exception there is logged and treated as not found. It then looks up the first
     * resource name, and the second when the first yields id 0. The result is null when neither id
     * is positive.
     */
    private Drawable getSysCheckDrawable() {
        Drawable checkDrawable = null;
        if(mIsApplyGlobalTheme && mCurrentTypeId == TYPE_ALL_NONE_DIALOG) {
            try {
                checkDrawable = createGlobalThemeDrawable();
            } catch (Exception e){
                VLogUtils.e(TAG, "getSysCheckDrawable error = " + e.toString());
            }
        }
        if(checkDrawable == null) {
            int identifier = mContext.getResources().getIdentifier("vigour_btn_check_light", "drawable", "vivo");
            if (identifier == 0)
                identifier = mContext.getResources().getIdentifier("btn_check", "drawable", "vivo");
            if (identifier > 0)
                checkDrawable = mContext.getDrawable(identifier);
        }
        return checkDrawable;
    }

    /**
     * Builds or recolors only the group for mCurrentTypeId. A null slot is loaded from its
     * resource with mCurrentStyleId; a filled slot is passed through the VSvgColorUtils fill
     * methods with the current colors. Returns true only when the on-normal slot was null on
     * entry, meaning freshly loaded drawables still carry their resource colors and need a second
     * pass, which updateColor performs.
     */
    private boolean initOrFillCheckBoxDrawable() {
        boolean isInit = false;
        int style = mCurrentStyleId;
        // One map reused for every call; it is cleared and refilled between groups of drawables,
        // so the keys present at each call decide which paths get recolored.
        HashMap<String, Integer> pathMap = new HashMap<>();
        switch (mCurrentTypeId) {
            case TYPE_ALL_NONE:
                if (mCheckOnNormalAllNone == null) {
                    isInit = true;
                }
                pathMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentCheckBackgroundColor);
                pathMap.put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor);
                // The normal drawable must be assigned before the disabled line, because on a
                // first build the disabled drawable is a copy of it with DRAWABLE_DISABLE_ALPHA.
                mCheckOnNormalAllNone = (mCheckOnNormalAllNone != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOnNormalAllNone, pathMap) :
                        VSvgColorUtils.getVectorDrawableByStyle(mContext, style,
                                R.drawable.torviria_vcheckbox_all_none_on_normal_light_rom13_5);
                mCheckOnDisableAllNone = (mCheckOnDisableAllNone != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOnDisableAllNone, pathMap) :
                        VSvgColorUtils.copyDrawableAndSetAlpha(mCheckOnNormalAllNone, DRAWABLE_DISABLE_ALPHA);
                // Off states of this type are recolored only on the frame path.
                pathMap.clear();
                pathMap.put(FRAME_PATH_TARGET_NAME, mCurrentCheckFrameColor);
                mCheckOffNormalAllNone = (mCheckOffNormalAllNone != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOffNormalAllNone, pathMap) :
                        VSvgColorUtils.getVectorDrawableByStyle(mContext, style,
                                R.drawable.torviria_vcheckbox_all_none_off_normal_light_rom13_5);
                mCheckOffDisableAllNone = (mCheckOffDisableAllNone != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOffDisableAllNone, pathMap) :
                        VSvgColorUtils.copyDrawableAndSetAlpha(mCheckOffNormalAllNone, DRAWABLE_DISABLE_ALPHA);
                // A first build loads the animation as is; later passes fill tick and frame paths
                // by name, then hand the target-name pass the color pairs built below.
                if (mCheckOnAnimAllNone == null) {
                    mCheckOnAnimAllNone = VSvgColorUtils.getAnimVectorDrawableByStyle(mContext, mCurrentStyleId,
                            R.drawable.torviria_vcheckbox_all_none_anim_on_light_rom13_5);
                } else {
                    pathMap.clear();
                    pathMap.put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor);
                    pathMap.put(FRAME_PATH_TARGET_NAME, mCurrentCheckFrameColor);
                    mCheckOnAnimAllNone = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mCheckOnAnimAllNone, pathMap);
                    HashMap pairMap = new HashMap<>();
                    pairMap.put(FRAME_PATH_TARGET_NAME, new Pair<>(mCurrentCheckFrameColor, mCurrentCheckBackgroundColor));
                    pairMap.put(TICK_PATH_TARGET_NAME, new Pair<>(mCurrentCheckTickColor, mCurrentCheckTickColor));
                    mCheckOnAnimAllNone = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(mCheckOnAnimAllNone, pairMap);
                }
                // The off animation is filled on the tick path, and its background target receives
                // the pair of background and frame colors.
                if (mCheckOffAnimAllNone == null) {
                    mCheckOffAnimAllNone = VSvgColorUtils.getAnimVectorDrawableByStyle(mContext, mCurrentStyleId,
                            R.drawable.torviria_vcheckbox_all_none_anim_off_light_rom13_5);
                } else {
                    pathMap.clear();
                    pathMap.put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor);
                    mCheckOffAnimAllNone = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mCheckOffAnimAllNone, pathMap);
                    HashMap pairMap = new HashMap<>();
                    pairMap.put(BACKGROUND_PATH_TARGET_NAME, new Pair<>(mCurrentCheckBackgroundColor, mCurrentCheckFrameColor));
                    mCheckOffAnimAllNone = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(mCheckOffAnimAllNone, pairMap);
                }
                break;
            case TYPE_ALL_PART:
                if (mCheckOnNormalAllPart == null) {
                    isInit = true;
                }
                // Unlike the other non-picture types, one map with both tick keys and the
                // background serves all six drawables of TYPE_ALL_PART.
                pathMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentCheckBackgroundColor);
                pathMap.put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor);
                pathMap.put(TICK_PATH_TARGET_NAME_1, mCurrentCheckTickColor);
                mCheckOnNormalAllPart = (mCheckOnNormalAllPart != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOnNormalAllPart, pathMap) :
                        VSvgColorUtils.getVectorDrawableByStyle(mContext, style,
                                R.drawable.torviria_vcheckbox_all_part_on_normal_light_rom13_5);
                mCheckOnDisableAllPart = (mCheckOnDisableAllPart != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOnDisableAllPart, pathMap) :
                        VSvgColorUtils.copyDrawableAndSetAlpha(mCheckOnNormalAllPart, DRAWABLE_DISABLE_ALPHA);
                mCheckOffNormalAllPart = (mCheckOffNormalAllPart != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOffNormalAllPart, pathMap) :
                        VSvgColorUtils.getVectorDrawableByStyle(mContext, style,
                                R.drawable.torviria_vcheckbox_all_part_off_normal_light_rom13_5);
                mCheckOffDisableAllPart = (mCheckOffDisableAllPart != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOffDisableAllPart, pathMap) :
                        VSvgColorUtils.copyDrawableAndSetAlpha(mCheckOffNormalAllPart, DRAWABLE_DISABLE_ALPHA);
                // On the first build the ternary just loads the animation; on later passes it is
                // filled with the same three-key map.
                mCheckOnAnimAllPart = (mCheckOnAnimAllPart != null) ? VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mCheckOnAnimAllPart, pathMap) :
                        VSvgColorUtils.getAnimVectorDrawableByStyle(mContext, mCurrentStyleId,
                                R.drawable.torviria_vcheckbox_all_part_anim_on_light_rom13_5);
                if (mCheckOffAnimAllPart == null) {
                    mCheckOffAnimAllPart = VSvgColorUtils.getAnimVectorDrawableByStyle(mContext, mCurrentStyleId,
                            R.drawable.torviria_vcheckbox_all_part_anim_off_light_rom13_5);
                } else {
                    // The off animation gets the same path fill, plus a tick pair with the tick
                    // color on both sides.
                    mCheckOffAnimAllPart = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mCheckOffAnimAllPart, pathMap);
                    HashMap pairMap = new HashMap<>();
                    pairMap.put(TICK_PATH_TARGET_NAME, new Pair<>(mCurrentCheckTickColor, mCurrentCheckTickColor));
                    mCheckOffAnimAllPart = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(mCheckOffAnimAllPart, pairMap);
                }
                break;
            case TYPE_PART_NONE:
                if (mCheckOnNormalPartNone == null) {
                    isInit = true;
                }
                pathMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentCheckBackgroundColor);
                pathMap.put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor);
                mCheckOnNormalPartNone = (mCheckOnNormalPartNone != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOnNormalPartNone, pathMap) :
                        VSvgColorUtils.getVectorDrawableByStyle(mContext, style,
                                R.drawable.torviria_vcheckbox_part_none_on_normal_light_rom13_5);
                mCheckOnDisablePartNone = (mCheckOnDisablePartNone != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOnDisablePartNone, pathMap) :
                        VSvgColorUtils.copyDrawableAndSetAlpha(mCheckOnNormalPartNone, DRAWABLE_DISABLE_ALPHA);
                // Same split as TYPE_ALL_NONE: on states use background and tick, off states only
                // the frame.
                pathMap.clear();
                pathMap.put(FRAME_PATH_TARGET_NAME, mCurrentCheckFrameColor);
                mCheckOffNormalPartNone = (mCheckOffNormalPartNone != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOffNormalPartNone, pathMap) :
                        VSvgColorUtils.getVectorDrawableByStyle(mContext, style,
                                R.drawable.torviria_vcheckbox_part_none_off_normal_light_rom13_5);
                mCheckOffDisablePartNone = (mCheckOffDisablePartNone != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOffDisablePartNone, pathMap) :
                        VSvgColorUtils.copyDrawableAndSetAlpha(mCheckOffNormalPartNone, DRAWABLE_DISABLE_ALPHA);
                // Same pattern as TYPE_ALL_NONE, except that only the frame target receives a pair
                // here.
                if (mCheckOnAnimPartNone == null) {
                    mCheckOnAnimPartNone = VSvgColorUtils.getAnimVectorDrawableByStyle(mContext, mCurrentStyleId,
                            R.drawable.torviria_vcheckbox_part_none_anim_on_light_rom13_5);
                } else {
                    pathMap.clear();
                    pathMap.put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor);
                    pathMap.put(FRAME_PATH_TARGET_NAME, mCurrentCheckFrameColor);
                    mCheckOnAnimPartNone = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mCheckOnAnimPartNone, pathMap);
                    HashMap pairMap = new HashMap<>();
                    pairMap.put(FRAME_PATH_TARGET_NAME, new Pair<>(mCurrentCheckFrameColor, mCurrentCheckBackgroundColor));
                    mCheckOnAnimPartNone = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(mCheckOnAnimPartNone, pairMap);
                }
                if (mCheckOffAnimPartNone == null) {
                    mCheckOffAnimPartNone = VSvgColorUtils.getAnimVectorDrawableByStyle(mContext, mCurrentStyleId,
                            R.drawable.torviria_vcheckbox_part_none_anim_off_light_rom13_5);
                } else {
                    // The path fill runs before the target-name fill, the same order as every
                    // other type.
                    pathMap.clear();
                    pathMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentCheckBackgroundColor);
                    pathMap.put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor);
                    HashMap pairMap = new HashMap<>();
                    pairMap.put(BACKGROUND_PATH_TARGET_NAME, new Pair<>(mCurrentCheckBackgroundColor, mCurrentCheckFrameColor));
                    mCheckOffAnimPartNone = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mCheckOffAnimPartNone, pathMap);
                    mCheckOffAnimPartNone = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(mCheckOffAnimPartNone, pairMap);
                }
                break;
            case TYPE_ALL_NONE_PICTURE:
                if (mCheckOnNormalAllNonePic == null) {
                    isInit = true;
                }
                // Picture types recolor their off states on the background path instead of the
                // frame path.
                pathMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentCheckBackgroundColor);
                pathMap.put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor);
                mCheckOnNormalAllNonePic = (mCheckOnNormalAllNonePic != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOnNormalAllNonePic, pathMap) :
                        VSvgColorUtils.getVectorDrawableByStyle(mContext, style,
                                R.drawable.torviria_vcheckbox_all_none_picture_on_normal_light_rom13_5);
                mCheckOnDisableAllNonePic = (mCheckOnDisableAllNonePic != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOnDisableAllNonePic, pathMap) :
                        VSvgColorUtils.copyDrawableAndSetAlpha(mCheckOnNormalAllNonePic, DRAWABLE_DISABLE_ALPHA);
                pathMap.clear();
                pathMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentCheckBackgroundColor);
                mCheckOffNormalAllNonePic = (mCheckOffNormalAllNonePic != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOffNormalAllNonePic, pathMap) :
                        VSvgColorUtils.getVectorDrawableByStyle(mContext, style, R.drawable.torviria_vcheckbox_all_none_picture_off_normal_light_rom13_5);
                // Recopied on every call instead of being recolored, so the disabled off drawable
                // always mirrors the current off-normal drawable.
                mCheckOffDisableAllNonePic = VSvgColorUtils.copyDrawableAndSetAlpha(mCheckOffNormalAllNonePic, DRAWABLE_DISABLE_ALPHA);
                pathMap.clear();
                // Both animations of this type share one map of background and tick and get no
                // target-name pass.
                pathMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentCheckBackgroundColor);
                pathMap.put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor);
                mCheckOnAnimAllNonePic = (mCheckOnAnimAllNonePic != null) ? VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mCheckOnAnimAllNonePic, pathMap) :
                        VSvgColorUtils.getAnimVectorDrawableByStyle(mContext, mCurrentStyleId,
                                R.drawable.torviria_vcheckbox_all_none_picture_anim_on_light_rom13_5);
                mCheckOffAnimAllNonePic = (mCheckOffAnimAllNonePic != null) ? VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mCheckOffAnimAllNonePic, pathMap) :
                        VSvgColorUtils.getAnimVectorDrawableByStyle(mContext, mCurrentStyleId,
                                R.drawable.torviria_vcheckbox_all_none_picture_anim_off_light_rom13_5);
                break;
            case TYPE_ALL_PART_PICTURE:
                if (mCheckOnNormalAllPartPic == null) {
                    isInit = true;
                }
                // Same three-key map as TYPE_ALL_PART, used for all six drawables, with no
                // target-name pass on the animations.
                pathMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentCheckBackgroundColor);
                pathMap.put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor);
                pathMap.put(TICK_PATH_TARGET_NAME_1, mCurrentCheckTickColor);
                mCheckOnNormalAllPartPic = (mCheckOnNormalAllPartPic != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOnNormalAllPartPic, pathMap) :
                        VSvgColorUtils.getVectorDrawableByStyle(mContext, style,
                                R.drawable.torviria_vcheckbox_all_part_picture_on_normal_light_rom13_5);
                mCheckOnDisableAllPartPic = (mCheckOnDisableAllPartPic != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOnDisableAllPartPic, pathMap) :
                        VSvgColorUtils.copyDrawableAndSetAlpha(mCheckOnNormalAllPartPic, DRAWABLE_DISABLE_ALPHA);
                mCheckOffNormalAllPartPic = (mCheckOffNormalAllPartPic != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOffNormalAllPartPic, pathMap) :
                        VSvgColorUtils.getVectorDrawableByStyle(mContext, style,
                                R.drawable.torviria_vcheckbox_all_part_picture_off_normal_light_rom13_5);
                mCheckOffDisableAllPartPic = (mCheckOffDisableAllPartPic != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOffDisableAllPartPic, pathMap) :
                        VSvgColorUtils.copyDrawableAndSetAlpha(mCheckOffNormalAllPartPic, DRAWABLE_DISABLE_ALPHA);
                mCheckOnAnimAllPartPic = (mCheckOnAnimAllPartPic != null) ? VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mCheckOnAnimAllPartPic, pathMap) :
                        VSvgColorUtils.getAnimVectorDrawableByStyle(mContext, mCurrentStyleId,
                                R.drawable.torviria_vcheckbox_all_part_picture_anim_on_light_rom13_5);
                mCheckOffAnimAllPartPic = (mCheckOffAnimAllPartPic != null) ? VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mCheckOffAnimAllPartPic, pathMap) :
                        VSvgColorUtils.getAnimVectorDrawableByStyle(mContext, mCurrentStyleId,
                                R.drawable.torviria_vcheckbox_all_part_picture_anim_off_light_rom13_5);
                break;
            case TYPE_PART_NONE_PICTURE:
                if (mCheckOnNormalPartNonePic == null) {
                    isInit = true;
                }
                // Same structure as TYPE_ALL_NONE_PICTURE, including the disabled off copy being
                // rebuilt on every call.
                pathMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentCheckBackgroundColor);
                pathMap.put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor);
                mCheckOnNormalPartNonePic = (mCheckOnNormalPartNonePic != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOnNormalPartNonePic, pathMap) :
                        VSvgColorUtils.getVectorDrawableByStyle(mContext, style,
                                R.drawable.torviria_vcheckbox_part_none_picture_on_normal_light_rom13_5);
                mCheckOnDisablePartNonePic = (mCheckOnDisablePartNonePic != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOnDisablePartNonePic, pathMap) :
                        VSvgColorUtils.copyDrawableAndSetAlpha(mCheckOnNormalPartNonePic, DRAWABLE_DISABLE_ALPHA);
                pathMap.clear();
                pathMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentCheckBackgroundColor);
                mCheckOffNormalPartNonePic = (mCheckOffNormalPartNonePic != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOffNormalPartNonePic, pathMap) :
                        VSvgColorUtils.getVectorDrawableByStyle(mContext, style,
                                R.drawable.torviria_vcheckbox_part_none_picture_off_normal_light_rom13_5);
                mCheckOffDisablePartNonePic = VSvgColorUtils.copyDrawableAndSetAlpha(mCheckOffNormalPartNonePic, DRAWABLE_DISABLE_ALPHA);
                pathMap.clear();
                pathMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentCheckBackgroundColor);
                pathMap.put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor);
                mCheckOnAnimPartNonePic = (mCheckOnAnimPartNonePic != null) ? VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mCheckOnAnimPartNonePic, pathMap) :
                        VSvgColorUtils.getAnimVectorDrawableByStyle(mContext, mCurrentStyleId,
                                R.drawable.torviria_vcheckbox_part_none_picture_anim_on_light_rom13_5);
                mCheckOffAnimPartNonePic = (mCheckOffAnimPartNonePic != null) ? VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mCheckOffAnimPartNonePic, pathMap) :
                        VSvgColorUtils.getAnimVectorDrawableByStyle(mContext, mCurrentStyleId,
                                R.drawable.torviria_vcheckbox_part_none_picture_anim_off_light_rom13_5);
                break;
            // Same structure as TYPE_ALL_NONE, loaded from the dialog drawable resources.
            case TYPE_ALL_NONE_DIALOG:
                if (mCheckOnNormalAllNoneDialog == null) {
                    isInit = true;
                }
                pathMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentCheckBackgroundColor);
                pathMap.put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor);
                mCheckOnNormalAllNoneDialog = (mCheckOnNormalAllNoneDialog != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOnNormalAllNoneDialog, pathMap) :
                        VSvgColorUtils.getVectorDrawableByStyle(mContext, style,
                                R.drawable.torviria_vcheckbox_all_none_dialog_on_normal_light_rom13_5);
                mCheckOnDisableAllNoneDialog = (mCheckOnDisableAllNoneDialog != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOnDisableAllNoneDialog, pathMap) :
                        VSvgColorUtils.copyDrawableAndSetAlpha(mCheckOnNormalAllNoneDialog, DRAWABLE_DISABLE_ALPHA);
                pathMap.clear();
                pathMap.put(FRAME_PATH_TARGET_NAME, mCurrentCheckFrameColor);
                mCheckOffNormalAllNoneDialog = (mCheckOffNormalAllNoneDialog != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOffNormalAllNoneDialog, pathMap) :
                        VSvgColorUtils.getVectorDrawableByStyle(mContext, style,
                                R.drawable.torviria_vcheckbox_all_none_dialog_off_normal_light_rom13_5);
                mCheckOffDisableAllNoneDialog = (mCheckOffDisableAllNoneDialog != null) ? VSvgColorUtils.getVectorDrawableAfterFillColor(mCheckOffDisableAllNoneDialog, pathMap) :
                        VSvgColorUtils.copyDrawableAndSetAlpha(mCheckOffNormalAllNoneDialog, DRAWABLE_DISABLE_ALPHA);
                if (mCheckOnAnimAllNoneDialog == null) {
                    mCheckOnAnimAllNoneDialog = VSvgColorUtils.getAnimVectorDrawableByStyle(mContext, mCurrentStyleId,
                            R.drawable.torviria_vcheckbox_all_none_dialog_anim_on_light_rom13_5);
                } else {
                    pathMap.clear();
                    pathMap.put(FRAME_PATH_TARGET_NAME, mCurrentCheckFrameColor);
                    pathMap.put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor);
                    mCheckOnAnimAllNoneDialog = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mCheckOnAnimAllNoneDialog, pathMap);
                    HashMap pairMap = new HashMap<>();
                    pairMap.put(FRAME_PATH_TARGET_NAME, new Pair<>(mCurrentCheckFrameColor, mCurrentCheckBackgroundColor));
                    pairMap.put(TICK_PATH_TARGET_NAME, new Pair<>(mCurrentCheckTickColor, mCurrentCheckTickColor));
                    mCheckOnAnimAllNoneDialog = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(mCheckOnAnimAllNoneDialog, pairMap);
                }
                if (mCheckOffAnimAllNoneDialog == null) {
                    mCheckOffAnimAllNoneDialog = VSvgColorUtils.getAnimVectorDrawableByStyle(mContext, mCurrentStyleId,
                            R.drawable.torviria_vcheckbox_all_none_dialog_anim_off_light_rom13_5);
                } else {
                    pathMap.clear();
                    pathMap.put(BACKGROUND_PATH_TARGET_NAME, mCurrentCheckBackgroundColor);
                    pathMap.put(TICK_PATH_TARGET_NAME, mCurrentCheckTickColor);
                    mCheckOffAnimAllNoneDialog = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByPathName(mCheckOffAnimAllNoneDialog, pathMap);
                    HashMap pairMap = new HashMap<>();
                    pairMap.put(BACKGROUND_PATH_TARGET_NAME, new Pair<>(mCurrentCheckBackgroundColor, mCurrentCheckFrameColor));
                    mCheckOffAnimAllNoneDialog = VSvgColorUtils.getAnimVectorDrawableAfterFillColorByTargetName(mCheckOffAnimAllNoneDialog, pairMap);
                }
                break;
            // Unknown type: nothing is loaded and false means no second pass.
            default:
                return false;
        }

        pathMap.clear();
        return isInit;
    }

    /**
     * Gathers the drawables into the two list layouts CreateAnimatedSelector expects. Animations
     * are used only when both exist and the SDK is 24 or higher; below that a static-only selector
     * is built. With any static drawable missing, the button keeps whatever it showed before.
     */
    @SuppressLint("RestrictedApi")
    private void setCheckDrawable(Drawable checkOnNormal, Drawable checkOffNormal,
                                  Drawable checkOnDisable, Drawable checkOffDisable,
                                  Drawable checkOnAnim, Drawable checkOffAnim) {
        ArrayList<Drawable> mStaticLists = new ArrayList<>();
        ArrayList<Drawable> mAnimatedLists = new ArrayList<>();
        AnimatedStateListDrawable stateListDrawable = null;
        if(checkOffAnim != null && checkOnAnim != null) {
             // Off first: index 0 is the animation for leaving the checked state.
             mAnimatedLists.add(checkOffAnim);
             mAnimatedLists.add(checkOnAnim);
        }
        if(checkOnNormal != null && checkOffNormal != null && checkOnDisable != null && checkOffDisable != null) {
             mStaticLists.add(checkOnNormal);
             mStaticLists.add(checkOffNormal);
             mStaticLists.add(checkOnDisable);
             mStaticLists.add(checkOffDisable);
            if(mAnimatedLists.isEmpty() || Build.VERSION.SDK_INT < 24) {
                stateListDrawable = CreateAnimatedSelector(mStaticLists, null);
            } else {
                stateListDrawable = CreateAnimatedSelector(mStaticLists, mAnimatedLists);
            }
        }

        if(stateListDrawable != null) {
            setButtonDrawable(stateListDrawable);
            // Tinting is cleared so the colors filled into the vectors are what appears.
            setButtonTintList(null);
            if(!mHasCustomBackground){
                setBackground(null);
            }
            mCurrentDrawable = stateListDrawable;
        }
        // Only the local lists are emptied; the selector already holds its own state entries.
        mStaticLists.clear();
        mAnimatedLists.clear();
    }

    /**
     * No effect in system mode. When the build call reports a fresh load, it runs a second time so
     * that the just-loaded drawables are recolored before they are assembled.
     */
    private void updateColor() {
        if(!mShowSysCheckBox) {
            if (initOrFillCheckBoxDrawable()) {
                initOrFillCheckBoxDrawable();
            }
            assembleCheckDrawable(mCurrentTypeId);
        }
    }

    /**
     * Repeating the current type does nothing. A new type is built on first use and installed,
     * while the caches of earlier types are kept, so switching back recolors rather than reloads.
     * In system mode only the stored type changes.
     */
    public void changeCheckBoxType(int typeId) {
        if(mCurrentTypeId != typeId) {
            mCurrentTypeId = typeId;
            updateColor();
        }
    }

    /**
     * get checkbox type
     */
    public int getCurrentTypeId() {
        return mShowSysCheckBox ? TYPE_UNKNOWN : mCurrentTypeId;
    }

    /**
     * is showing sys checkbox
     */
    public boolean isShowSysCheckBox() {
        return mShowSysCheckBox;
    }

    /**
     * get drawable
     * @param followSysColor
     */
    public Drawable getDrawable(boolean followSysColor) {
        // Has a side effect in custom mode: it stores the follow flag and re-runs the system color
        // step before returning the installed drawable. In system mode it returns the system
        // drawable, possibly null.
        if(!mShowSysCheckBox) {
            setFollowSystemColor(followSysColor);
        }
        return mCurrentDrawable;
    }

    @Deprecated
    public void showDrawableSize() {
    }

    @SuppressLint("RestrictedApi")
    @Deprecated
    public void  changeCheckBoxColor(Context context, int style, int styleAttr) {
        if(!mShowSysCheckBox) {
            TypedArray attributes = context.obtainStyledAttributes(null, R.styleable.VCheckBox_Style, 0, style);
            if(attributes.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Background)) {
                mDefaultCheckBackgroundColor = attributes.getColor(R.styleable.VCheckBox_Style_VCheckBox_Background, mDefaultCheckBackgroundColor);
            }
            if(attributes.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Frame)) {
                mDefaultCheckFrameColor = attributes.getColor(R.styleable.VCheckBox_Style_VCheckBox_Frame, mDefaultCheckFrameColor);
            }
            if(attributes.hasValue(R.styleable.VCheckBox_Style_VCheckBox_Tick)) {
                mDefaultCheckTickColor = attributes.getColor(R.styleable.VCheckBox_Style_VCheckBox_Tick, mDefaultCheckTickColor);
            }
            attributes.recycle();
            VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, this);
        }
    }

    /**
     * 设置CheckBox背景颜色， 默认颜色名 torviria.checkbox.background_color
     *
     * @param checkBackgroundColor 颜色
     */
    public void setCheckBackgroundColor(@ColorInt int checkBackgroundColor) {
        // Changes only the default; the drawables show it once setViewDefaultColor copies defaults
        // into the current colors and rebuilds, which setSystemColorOS4 decides using the follow
        // flag.
        if(!mShowSysCheckBox) {
            mDefaultCheckBackgroundColor = checkBackgroundColor;
            VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, this);
        }
    }

    /**
     * 设置CheckBox边框颜色，默认颜色名 torviria.checkbox.frame_color
     *
     * @param checkFrameColor 颜色
     */
    public void setCheckFrameColor(@ColorInt int checkFrameColor) {
        // Same flow as setCheckBackgroundColor, for the frame color.
        if(!mShowSysCheckBox) {
            mDefaultCheckFrameColor = checkFrameColor;
            VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, this);
        }
    }

    /**
     * 设置CheckBox勾选颜色，默认颜色名 torviria.checkbox.tick_color
     *
     * @param checkTickColor 颜色
     */
    public void setCheckTickColor(@ColorInt int checkTickColor) {
        // Same flow as setCheckBackgroundColor, for the tick color.
        if(!mShowSysCheckBox) {
            mDefaultCheckTickColor = checkTickColor;
            VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, this);
        }
    }

    /**
     * 设置背景颜色与边框颜色
     *
     * @param checkBackgroundColor 背景颜色
     * @param checkFrameColor  边框颜色
     */
    public void setCheckBackgroundAndFrameColor(@ColorInt int checkBackgroundColor, @ColorInt int checkFrameColor) {
        // Sets both defaults before the single setSystemColorOS4 call, so the colors are applied
        // in one pass.
        if(!mShowSysCheckBox) {
            mDefaultCheckBackgroundColor = checkBackgroundColor;
            mDefaultCheckFrameColor = checkFrameColor;
            VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, this);
        }
    }

    /**
     * 设置背景颜色与勾选颜色
     *
     * @param checkBackgroundColor 背景颜色
     * @param checkTickColor   勾选颜色
     */
    public void setCheckBackgroundAndTickColor(@ColorInt int checkBackgroundColor, @ColorInt int checkTickColor) {
        // Same single-pass update, for background and tick.
        if(!mShowSysCheckBox) {
            mDefaultCheckBackgroundColor = checkBackgroundColor;
            mDefaultCheckTickColor = checkTickColor;
            VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, this);
        }
    }

    /**
     * 设置背景颜色、边框颜色与勾选颜色
     *
     * @param checkBackgroundColor 背景颜色
     * @param checkFrameColor  边框颜色
     * @param checkTickColor   勾选颜色
     */
    public void setCheckBackgroundFrameTickColor(@ColorInt int checkBackgroundColor, @ColorInt int checkFrameColor,
                                                 @ColorInt int checkTickColor) {
        // Same single-pass update, for all three colors.
        if(!mShowSysCheckBox) {
            mDefaultCheckBackgroundColor = checkBackgroundColor;
            mDefaultCheckFrameColor = checkFrameColor;
            mDefaultCheckTickColor = checkTickColor;
            VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, this);
        }
    }

    /**
     * 是否跟随系统颜色
     * @param followSysColor
     */
    public void setFollowSystemColor(boolean followSysColor) {
        // No effect in system mode; otherwise it stores the flag and re-runs the color decision
        // with it.
        if (!mShowSysCheckBox) {
            mFollowSystemColor = followSysColor;
            VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, this);
        }
    }

    /**
     * 重置默认颜色，并重新执行系统取色逻辑
     * @param context
     * @param isResetBackgroundColor 是否重置为默认背景色
     * @param isResetFrameColor 是否重置为默认边框色
     * @param isResetTickColor 是否重置为默认勾选色
     * @param isResetTextColor 是否重置为默认文字颜色
     */
    public void resetDefaultColor(Context context, boolean isResetBackgroundColor,
                                  boolean isResetFrameColor, boolean isResetTickColor,
                                  boolean isResetTextColor) {
        // For each flag: a stored resource id, non-zero only when the attribute was customised, is
        // resolved again with the given context; otherwise the theme key is used, falling back to
        // the theme main color for the background and to the library colors for frame and tick.
        // The text color reset is independent, and setSystemColorOS4 runs in every case.
        if(isResetBackgroundColor) {
            mDefaultCheckBackgroundColor = mDefaultCheckBackgroundColorResId != 0 ? VResUtils.getColor(context, mDefaultCheckBackgroundColorResId) :
                    VThemeIconUtils.getThemeColor(context, TORVIRIA_CHECKBOX_BACKGROUND_COLOR, VThemeIconUtils.getThemeMainColor(context));
        }
        if(isResetFrameColor) {
            mDefaultCheckFrameColor = mDefaultCheckFrameColorResId != 0 ? VResUtils.getColor(context, mDefaultCheckFrameColorResId) :
                    VThemeIconUtils.getThemeColor(context, TORVIRIA_CHECKBOX_FRAME_COLOR, VResUtils.getColor(context, R.color.torviria_selection_checkbox_frame_color_rom13_5));
        }
        if(isResetTickColor) {
            mDefaultCheckTickColor = mDefaultCheckTickColorResId != 0 ? VResUtils.getColor(context, mDefaultCheckTickColorResId) :
                    VThemeIconUtils.getThemeColor(context, TORVIRIA_CHECKBOX_TICK_COLOR, VResUtils.getColor(context, R.color.torviria_selection_checkbox_tick_color_rom13_5));
        }
        if(isResetTextColor) {
            setTextColor(VResUtils.getColor(context, R.color.torviria_selection_text_color_rom13_5));
        }
        VThemeIconUtils.setSystemColorOS4(mContext, mFollowSystemColor, this);
    }

    @Override
    public void setSystemColorRom13AndLess(float radio) {
        // The background follows the system primary color while the frame stays on its default.
        int checkBackgroundColor = VThemeIconUtils.getSystemPrimaryColor();
        int checkFrameColor = mDefaultCheckFrameColor;
        // The current tick is overwritten with the library tick color even when the check below
        // finds nothing to rebuild.
        int checkTickColor = mCurrentCheckTickColor = VResUtils.getColor(mContext, R.color.torviria_selection_checkbox_tick_color_rom13_5);

        // Example: with background and frame unchanged and the default tick equal to the library
        // tick, nothing is rebuilt; a caller-set tick default that differs forces updateColor,
        // which draws the library tick.
        if(mCurrentCheckBackgroundColor != checkBackgroundColor || mCurrentCheckFrameColor != checkFrameColor
                || checkTickColor != mDefaultCheckTickColor) {
            mCurrentCheckBackgroundColor = checkBackgroundColor;
            mCurrentCheckFrameColor = checkFrameColor;
            updateColor();
        }
    }

    @Override
    public void setSystemColorByDayModeRom14(int[] accentColors) {
        // Reads indexes 2 and 11, so accentColors needs at least 12 entries; the tick is handled
        // as in setSystemColorRom13AndLess.
        int checkBackgroundColor = accentColors[2];
        int checkFrameColor = accentColors[11];
        int checkTickColor = mCurrentCheckTickColor = VResUtils.getColor(mContext, R.color.torviria_selection_checkbox_tick_color_rom13_5);

        if(mCurrentCheckBackgroundColor != checkBackgroundColor || mCurrentCheckFrameColor != checkFrameColor
                || checkTickColor != mDefaultCheckTickColor) {
            mCurrentCheckBackgroundColor = checkBackgroundColor;
            mCurrentCheckFrameColor = checkFrameColor;
            updateColor();
        }
    }

    @Override
    public void setSystemColorNightModeRom14(int[] accentColors) {
        // Reads indexes 1 and 7, so at least 8 entries are needed; the tick switches to the night
        // color when isBlackSystemColor holds for the palette.
        int checkBackgroundColor = accentColors[1];
        int checkFrameColor = accentColors[7];
        int checkTickColor = mCurrentCheckTickColor = VResUtils.getColor(mContext, VThemeIconUtils.isBlackSystemColor(accentColors) ?
                R.color.torviria_selection_checkbox_tick_color_night_rom14_0 : R.color.torviria_selection_checkbox_tick_color_rom13_5);

        if(mCurrentCheckBackgroundColor != checkBackgroundColor || mCurrentCheckFrameColor != checkFrameColor
                || checkTickColor != mDefaultCheckTickColor) {
            mCurrentCheckBackgroundColor = checkBackgroundColor;
            mCurrentCheckFrameColor = checkFrameColor;
            updateColor();
        }
    }

    /**
     * Bypasses the class's own drawable handling and records whether the caller counts the
     * drawable as custom, even when it is null.
     */
    public void setVButtonDrawable(Drawable d, boolean hasCustomDrawable) {
        super.setButtonDrawable(d);
        mHasCustomBtnDrawable = hasCustomDrawable;
    }

    /**
     * Counts any non-null drawable as custom.
     */
    public void setVButtonDrawable(Drawable d) {
        super.setButtonDrawable(d);
        mHasCustomBtnDrawable = d != null;
    }

    /**
     * Records whether setCheckDrawable must keep this background instead of clearing it.
     */
    public void setVBackgroundDrawable(Drawable background, boolean hasCustomDrawable) {
        super.setBackgroundDrawable(background);
        mHasCustomBackground = hasCustomDrawable;
    }

    /**
     * Counts any non-null background as custom.
     */
    public void setVBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        mHasCustomBackground = background != null;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Also runs when an ancestor becomes visible; it re-applies system colors with following
        // forced true, but only in custom mode, while following, and without a custom button
        // drawable.
        if(!mShowSysCheckBox && visibility == View.VISIBLE && mFollowSystemColor && !mHasCustomBtnDrawable){
            VThemeIconUtils.setSystemColorOS4(mContext, true, this);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if(!mDisableAccessibility) {
            // setStateDescription exists from API 30, so older versions get only the action label.
            if (Build.VERSION.SDK_INT >= 30) {
                info.setStateDescription(VResUtils.getString(mContext, info.isChecked() ? R.string.torviria_selection_select_state :
                        R.string.torviria_selection_unselect_state));
            }

            // The click label names what a click would do next: a checked node gets the unselect
            // action text. Disabled nodes keep the default action.
            if (info.isEnabled()) {
                ViewCompat.replaceAccessibilityAction(this, AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
                        VResUtils.getString(mContext, info.isChecked() ? R.string.torviria_selection_unselect_action :
                                R.string.torviria_selection_select_action), null);
            }
        }
    }

    public void disableAccessibilityNodeInfo(boolean disable) {
        mDisableAccessibility = disable;
    }

    /**
     * Decodes the resource and scales width and height independently to dpheight pixels, so a
     * non-square source is stretched into a square. Example: a 48 by 36 bitmap with dpheight 72
     * scales by 1.5 and 2.0 to 72 by 72.
     */
    @Nullable
    public Drawable getGlobalThemeScaleDrawable(int resId) {
        int dpheight = VPixelUtils.dp2Px(24);

        Bitmap bmpTemp = BitmapFactory.decodeResource(
                mContext.getResources(), resId);
        // 获得Bitmap对象
        Bitmap btBitmap = bmpTemp;

        // 得到Bitmap的宽度
        int btWidth = btBitmap.getWidth();

        // 得到Bitmap的高度
        int btHeigh = btBitmap.getHeight();
        float MULTI = 1f * dpheight;

        Matrix m = new Matrix();
        m.postScale(1.0f * MULTI / btWidth, 1.0f * MULTI / btHeigh);
        // Filtering is on, which smooths the resized pixels.
        Bitmap bmp = Bitmap.createBitmap(btBitmap, 0, 0, btWidth, btHeigh, m, true);
        Drawable xz = new BitmapDrawable(mContext.getResources(), bmp);

        return xz;

    }

    @Override
    public void setViewDefaultColor() {
        // Rebuilds only when at least one current color differs from its default; updateColor
        // still does nothing in system mode.
        if (mCurrentCheckBackgroundColor != mDefaultCheckBackgroundColor
                || mCurrentCheckFrameColor != mDefaultCheckFrameColor
                || mCurrentCheckTickColor != mDefaultCheckTickColor) {
            mCurrentCheckBackgroundColor = mDefaultCheckBackgroundColor;
            mCurrentCheckFrameColor = mDefaultCheckFrameColor;
            mCurrentCheckTickColor = mDefaultCheckTickColor;
            updateColor();
        }
    }

    /**
     * 无文字时，按gravity和布局方向自行定位并绘制按钮图标
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // With text, CompoundButton draws normally. With empty text, only the button drawable is
        // drawn, at a position computed here from gravity and layout direction.
        if (!TextUtils.isEmpty(getText())) {
            super.onDraw(canvas);
        } else {
            Drawable buttonDrawable = null;
            // getButtonDrawable is public from API 23; earlier versions read the superclass field
            // by reflection, and any failure leaves the drawable null so nothing is drawn.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                buttonDrawable = getButtonDrawable();
            } else {
                try {
                    Class c = Class.forName("android.widget.CompoundButton");
                    Field f = c.getDeclaredField("mButtonDrawable");
                    f.setAccessible(true);
                    buttonDrawable = (Drawable) f.get(this);
                } catch (Exception e) {

                }
            }

            if (buttonDrawable != null) {
                // Only BOTTOM and CENTER_VERTICAL move the drawable; any other vertical gravity
                // keeps it at the top. Example: view height 100 and drawable height 24 give y 76
                // for BOTTOM and 38 for CENTER_VERTICAL.
                final int verticalGravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
                final int height = buttonDrawable.getIntrinsicHeight();
                final int width = buttonDrawable.getIntrinsicWidth();
                int y = 0;
                int x = 0;
                int topp =0;
                int right = width;

                switch (verticalGravity) {
                    case Gravity.BOTTOM:
                        y = getHeight() - height;
                        topp = y;
                        break;
                    case Gravity.CENTER_VERTICAL:
                        y = (getHeight() - height) / 2;
                        topp = y;
                        break;
                }
                // Bottom edge of the drawable; top and y are always equal here.
                int bounds = y+height;
                // Only an exact Gravity.CENTER centers horizontally. The text is empty on this
                // branch, so measureText adds 0: width 200 and drawable 24 give x 88 and right
                // 112.
                if (getGravity()==Gravity.CENTER) {
                    x = (int)(getWidth()-buttonDrawable.getIntrinsicWidth()-getPaint().measureText(getText().toString()))/2;
                    right = x+buttonDrawable.getIntrinsicWidth();
                } else {
                    // Left to right keeps the drawable at x 0; right to left moves it to the right
                    // edge, so width 200 and drawable 24 give x 176 to 200.
                    final int direction = getLayoutDirection();
                    if (direction == View.LAYOUT_DIRECTION_RTL) {
                        x= getWidth()-width;
                    }
                    if (direction == View.LAYOUT_DIRECTION_RTL) {
                        right = getWidth();
                    }
                }
                buttonDrawable.setBounds(x, topp, right, bounds);
                // The background gets the same rectangle as the button drawable, although only the
                // button is drawn here.
                final Drawable background = getBackground();
                if (background != null) {
                    background.setBounds(x, topp, right, bounds);
                }
                buttonDrawable.draw(canvas);
            }
        }
    }
}
