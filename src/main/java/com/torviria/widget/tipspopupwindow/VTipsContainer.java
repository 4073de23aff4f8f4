/*
 * Builds the body of a tips popup: it inflates a layout holding a bubble view (VTipsLayout) and a
 * content RelativeLayout, then styles them by tip type (help or tool), system theme colors and the
 * system corner-radius level. Callers set the tip type, the view wrap and any custom colors first,
 * then call setFollowSystemRadius and setFollowSystemColor, which read those fields and apply the
 * styling. A configuration change reruns both with the stored flags. On API 34 and above, the
 * radius step also gives the parent view an outline that joins the rounded rectangle with the
 * arrow triangle and clips the parent to it; tool tips there also paint the parent background.
 */
package com.torviria.widget.tipspopupwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import com.torviria.widget.drawable.VLogUtils;
import com.torviria.core.utils.VResUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VThemeIconUtils;

import java.lang.reflect.Method;

/**
 * RelativeLayout that hosts the inflated tips layout; it keeps its styling inputs in fields and
 * applies them only when the follow-system setters or a configuration change run.
 */
public class VTipsContainer extends RelativeLayout {
    private static final String TAG = "VTipsContainer";

    /**
     * Tip type values accepted by setTipType. The field starts at -1, which matches neither value,
     * so the color callbacks style nothing until a type is set.
     */
    private static final int TIP_TYPE_HELP = 0;
    private static final int TIP_TYPE_TOOL = 1;

    /**
     * Bubble view found by id in init; it receives the radius, background and stroke colors, and
     * it supplies the arrow geometry for the parent outline.
     */
    private VTipsLayout VTips = null;
    private RelativeLayout mVTipsContent = null;

    private VTipsPopupWindowViewWrap mViewWrap;

    /**
     * Kept so onConfigurationChanged can reapply the last choices.
     */
    private boolean mFollowSystemColor = true;
    private boolean mFollowSystemRadius = true;

    private int mTipType = -1;

    private Context mContext;

    /**
     * Zero means no custom color, and the help branches then fall back to resource colors. Neither
     * value shows until setFollowSystemColor runs.
     */
    private int textBtnColor = 0;
    private int mBackgroundColor = 0;

    private final static String SPACE_FEATURE = "vivo.software.spacesystem";
    /**
     * Cached after the first successful reflective lookup in isSpaceShadowSupport, so later calls
     * skip Class.forName.
     */
    private Method isFeatureSupportMethod;

    public VTipsContainer(Context context) {
        this(context, null);
    }

    public VTipsContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors funnel here, and the layout is inflated at once, so the two getters return
     * the found views right after construction.
     */
    public VTipsContainer(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        // Inflates with this container as root, so the layout's views become its children and
        // findViewById below can reach them.
        LayoutInflater.from(mContext).inflate(R.layout.torviria_tipspopupwindow_layout_rom13_5, this);
        VTips = findViewById(R.id.tips_root);
        mVTipsContent = findViewById(R.id.tips_content);
    }

    /**
     * Picks a corner radius, applies it to the bubble and, on API 34 and above, clips the parent
     * to a bubble-shaped outline with the same radius. Example: with a tip type set, system radius
     * followed, merged ROM version 14.0 and fillet level 3, the radius is dp2Px(24); with ROM 13.5
     * it is dp2Px(12) whatever the level.
     */
    private void checkFollowRadius() {
        int radius;
        // The system level is used only when a tip type has been set, following is on and the ROM
        // version is at least 14.0; any other case keeps 12dp.
        if (mTipType != -1 && mFollowSystemRadius && !(VRomVersionUtils.getMergedRomVersion(mContext) < 14.0f)) {
            // System fillet level decides the corner radius
            switch (VThemeIconUtils.getSystemFilletLevel()) {
                case 0:
                    radius = VResUtils.dp2Px(4);
                    break;
                case 2:
                    radius = VResUtils.dp2Px(17);
                    break;
                case 3:
                    radius = VResUtils.dp2Px(24);
                    break;
                // Level 1 and any unrecognized level fall through to 12dp, the same as the
                // non-following radius.
                default:
                    radius = VResUtils.dp2Px(12);
                    break;
            }
        } else {
            radius = VResUtils.dp2Px(12);
        }
        VTips.setRadius(radius);
        // The outline path needs API 34, per supportSpaceAndClipPath. Below that, only the
        // bubble's own radius shapes the tip.
        if (supportSpaceAndClipPath()) {
            // The outline and clipping go on the parent, so this only takes effect once the
            // container is attached. Without a parent nothing is installed, and a later
            // setFollowSystemRadius or configuration change is needed to add it.
            View parent = (View) getParent();
            if (parent != null) {
                parent.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {

                        PointF arrowTopPoint = VTips.getArrowTopPoint();

                        Path rectPath = new Path();
                        Path TrianglePath = new Path();

                        switch (VTips.getArrowGravity()) {
                            // Arrow above: the rectangle starts arrowHeight down, and the base
                            // spans arrowWidth centered on the apex x at y = arrowHeight. Example:
                            // arrowWidth 20 and apex x 50 give a base from x 40 to x 60.
                            case Gravity.TOP:
                            case Gravity.LEFT | Gravity.TOP:
                            case Gravity.RIGHT | Gravity.TOP: {
                                RectF rectView = new RectF(
                                        0,
                                        VTips.getArrowHeight(),
                                        view.getWidth(),
                                        view.getHeight());
                                rectPath.addRoundRect(rectView, radius, radius, Path.Direction.CW);

                                TrianglePath.moveTo(arrowTopPoint.x - VTips.getArrowWidth() / 2.0f, VTips.getArrowHeight());
                                TrianglePath.lineTo(arrowTopPoint.x, arrowTopPoint.y);
                                TrianglePath.lineTo(arrowTopPoint.x + VTips.getArrowWidth() / 2.0f, VTips.getArrowHeight());
                            }
                            break;
                            // Arrow below: the rectangle stops arrowHeight above the bottom, and
                            // the base sits arrowHeight above the apex y.
                            case Gravity.BOTTOM:
                            case Gravity.LEFT | Gravity.BOTTOM:
                            case Gravity.RIGHT | Gravity.BOTTOM: {
                                RectF rectView = new RectF(
                                        0,
                                        0,
                                        view.getWidth(),
                                        view.getHeight() - VTips.getArrowHeight());
                                rectPath.addRoundRect(rectView, radius, radius, Path.Direction.CW);

                                TrianglePath.moveTo(arrowTopPoint.x - VTips.getArrowWidth() / 2.0f, arrowTopPoint.y - VTips.getArrowHeight());
                                TrianglePath.lineTo(arrowTopPoint.x, arrowTopPoint.y);
                                TrianglePath.lineTo(arrowTopPoint.x + VTips.getArrowWidth() / 2.0f, arrowTopPoint.y - VTips.getArrowHeight());
                            }
                            break;
                            // Arrow on the left: the same construction turned sideways, with the
                            // base a vertical segment at x = arrowHeight centered on the apex y.
                            case Gravity.LEFT:
                                RectF rectView = new RectF(
                                        VTips.getArrowHeight(),
                                        0,
                                        view.getWidth(),
                                        view.getHeight());
                                rectPath.addRoundRect(rectView, radius, radius, Path.Direction.CW);

                                TrianglePath.moveTo(VTips.getArrowHeight(), arrowTopPoint.y - VTips.getArrowWidth() / 2.0f);
                                TrianglePath.lineTo(arrowTopPoint.x, arrowTopPoint.y);
                                TrianglePath.lineTo(VTips.getArrowHeight(), arrowTopPoint.y + VTips.getArrowWidth() / 2.0f);
                                break;
                            // Arrow on the right: the base is at the view width minus arrowHeight.
                            // A new variable name is needed because rectView, declared without
                            // braces in the LEFT case, is still in scope for the rest of the
                            // switch block.
                            case Gravity.RIGHT:
                                RectF rectView2 = new RectF(
                                        0,
                                        0,
                                        view.getWidth() - VTips.getArrowHeight(),
                                        view.getHeight());
                                rectPath.addRoundRect(rectView2, radius, radius, Path.Direction.CW);

                                TrianglePath.moveTo(view.getWidth() - VTips.getArrowHeight(), arrowTopPoint.y - VTips.getArrowWidth() / 2.0f);
                                TrianglePath.lineTo(arrowTopPoint.x, arrowTopPoint.y);
                                TrianglePath.lineTo(view.getWidth() - VTips.getArrowHeight(), arrowTopPoint.y + VTips.getArrowWidth() / 2.0f);
                                break;
                        }

                        // Any other gravity leaves both paths empty, so the union and the outline
                        // are empty too.
                        TrianglePath.close();
                        // The union turns the rectangle and the arrow into one shape, so clipping
                        // keeps the arrow instead of cutting it off.
                        rectPath.op(TrianglePath, Path.Op.UNION);
                        // Outline.setPath exists from API 30; without this call the outline stays
                        // unset.
                        if (Build.VERSION.SDK_INT >= 30) {
                            outline.setPath(rectPath);
                        }

                    }
                });
                // Clipping makes the parent's content and background follow the outline instead of
                // its rectangular bounds.
                parent.setClipToOutline(true);
            }
        }
    }

    public VTipsLayout getVTips() {
        return VTips;
    }

    public RelativeLayout getVTipsContent() {
        return mVTipsContent;
    }

    /**
     * Recomputes radius and colors with the stored flags, so values that depend on the current
     * configuration are derived again. The radius goes first, then the colors.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setFollowSystemRadius(mFollowSystemRadius);
        setFollowSystemColor(mFollowSystemColor);
    }

    /**
     * Does not call super, so the container's own background is untouched. The color is only
     * stored, and the help-tip branches of setFollowSystemColor paint it on the bubble.
     */
    @Override
    public void setBackgroundColor(int color) {
        this.mBackgroundColor = color;
    }

    /**
     * Passes the follow flag and a callback to VThemeIconUtils.setSystemColorOS4. The callback's
     * methods cover day mode, night mode, ROM 13 and lower, and the default colors. Every branch
     * styles by mTipType and reaches the button, text and close views through mViewWrap, so
     * setTipType and setViewWrap must come first.
     */
    public void setFollowSystemColor(boolean followSystemColor) {
        mFollowSystemColor = followSystemColor;
        VThemeIconUtils.setSystemColorOS4(mContext, followSystemColor, new VThemeIconUtils.ISystemColorRom14() {
            @Override
            public void setSystemColorByDayModeRom14(int[] systemColorArray) {
                // Index 1 colors both button texts and index 6 fills and strokes the bubble; the
                // array's layout comes from VThemeIconUtils.
                int textColor = systemColorArray[1];
                int backgroundColor = systemColorArray[6];
                if (mTipType == TIP_TYPE_HELP) {
                    if (VTips != null) {
                        VTips.setBackgroundColor(backgroundColor);
                        VTips.setStrokeColor(backgroundColor);
                    }
                    if (null != mViewWrap && null != mViewWrap.getMainButtonTv()) {
                        mViewWrap.getMainButtonTv().setTextColor(textColor);
                    }

                    if (null != mViewWrap && null != mViewWrap.getSecondaryButtonTv()) {
                        mViewWrap.getSecondaryButtonTv().setTextColor(textColor);
                    }
                } else if (mTipType == TIP_TYPE_TOOL) {
                    // Tool tips ignore the system palette and use fixed resource colors. On API 34
                    // and above, the stroke and the clipped parent get the same color as the fill.
                    VTips.setBackgroundColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                    if (supportSpaceAndClipPath()) {
                        VTips.setStrokeColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        View parent = (View) getParent();
                        if (parent != null) {
                            parent.setBackgroundColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        }
                    }

                    if (null != mViewWrap && null != mViewWrap.getTextTv()) {
                        mViewWrap.getTextTv().setTextColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_text_color_rom14_0));
                    }

                    if (null != mViewWrap && null != mViewWrap.getCloseImage()) {
                        mViewWrap.getCloseImage().setBackground(mContext.getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_tool_exit_rom14_0));
                    }
                }
            }

            @Override
            public void setSystemColorNightModeRom14(int[] systemColorArray) {
                int textBlackNightColor = systemColorArray[1];
                int textNightColor = systemColorArray[2];
                int backgroundColor = systemColorArray[6];
                if (mTipType == TIP_TYPE_HELP) {
                    if (VTips != null) {
                        VTips.setBackgroundColor(backgroundColor);
                        VTips.setStrokeColor(backgroundColor);
                    }
                    if (null != mViewWrap && null != mViewWrap.getMainButtonTv()) {
                        // Night mode picks index 1 when isBlackSystemColor reports the palette as
                        // black and index 2 otherwise; the bubble still takes index 6.
                        if (VThemeIconUtils.isBlackSystemColor(systemColorArray)) {
                            mViewWrap.getMainButtonTv().setTextColor(textBlackNightColor);

                        } else {
                            mViewWrap.getMainButtonTv().setTextColor(textNightColor);
                        }
                    }
                    if (null != mViewWrap && null != mViewWrap.getSecondaryButtonTv()) {
                        if (VThemeIconUtils.isBlackSystemColor(systemColorArray)) {
                            mViewWrap.getSecondaryButtonTv().setTextColor(textBlackNightColor);

                        } else {
                            mViewWrap.getSecondaryButtonTv().setTextColor(textNightColor);
                        }
                    }
                } else if (mTipType == TIP_TYPE_TOOL) {
                    VTips.setBackgroundColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                    if (supportSpaceAndClipPath()) {
                        VTips.setStrokeColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        View parent = (View) getParent();
                        if (parent != null) {
                            parent.setBackgroundColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        }
                    }

                    if (null != mViewWrap && null != mViewWrap.getTextTv()) {
                        mViewWrap.getTextTv().setTextColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_text_color_rom14_0));
                    }
                    if (null != mViewWrap && null != mViewWrap.getCloseImage()) {
                        mViewWrap.getCloseImage().setBackground(mContext.getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_tool_exit_rom14_0));
                    }
                }
            }

            @Override
            public void setSystemColorRom13AndLess(float romVersion) {
                if (mTipType == TIP_TYPE_HELP) {
                    // A nonzero value from setBackgroundColor paints both fill and stroke;
                    // otherwise fill and stroke come from separate resource colors.
                    if (mBackgroundColor != 0) {
                        VTips.setBackgroundColor(mBackgroundColor);
                        VTips.setStrokeColor(mBackgroundColor);
                    } else {
                        VTips.setBackgroundColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_help_background_color_rom14_0));
                        VTips.setStrokeColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_help_stroke_color_rom_14_0));
                    }

                    // A nonzero value from setTextBtnColor wins over everything else, including
                    // the system primary color below.
                    if (textBtnColor != 0) {
                        if (null != mViewWrap && null != mViewWrap.getMainButtonTv()) {
                            mViewWrap.getMainButtonTv().setTextColor(textBtnColor);
                        }

                        if (null != mViewWrap && null != mViewWrap.getSecondaryButtonTv()) {
                            mViewWrap.getSecondaryButtonTv().setTextColor(textBtnColor);
                        }
                    } else {
                        if (null != mViewWrap && null != mViewWrap.getMainButtonTv()) {
                            mViewWrap.getMainButtonTv().setTextColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_help_btn_color_rom14_0));
                        }

                        if (null != mViewWrap && null != mViewWrap.getSecondaryButtonTv()) {
                            mViewWrap.getSecondaryButtonTv().setTextColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_help_btn_color_rom14_0));
                        }

                        // From ROM 13.0 on, when system color mode is on and the primary color is
                        // not -1, the buttons are repainted with that color, replacing the
                        // resource color just set.
                        if (romVersion >= 13.0f) {
                            boolean isSystemColorModeEnable = VThemeIconUtils.isSystemColorModeEnable();
                            int SystemPrimaryColor = VThemeIconUtils.getSystemPrimaryColor();
                            if (isSystemColorModeEnable && SystemPrimaryColor != -1) {
                                if (null != mViewWrap && null != mViewWrap.getMainButtonTv()) {
                                    mViewWrap.getMainButtonTv().setTextColor(SystemPrimaryColor);
                                }

                                if (null != mViewWrap && null != mViewWrap.getSecondaryButtonTv()) {
                                    mViewWrap.getSecondaryButtonTv().setTextColor(SystemPrimaryColor);
                                }
                            }
                        }
                    }
                } else if (mTipType == TIP_TYPE_TOOL) {
                    VTips.setBackgroundColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                    if (supportSpaceAndClipPath()) {
                        VTips.setStrokeColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        View parent = (View) getParent();
                        if (parent != null) {
                            parent.setBackgroundColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        }
                    }

                    if (null != mViewWrap && null != mViewWrap.getTextTv()) {
                        mViewWrap.getTextTv().setTextColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_text_color_rom14_0));
                    }
                    if (null != mViewWrap && null != mViewWrap.getCloseImage()) {
                        mViewWrap.getCloseImage().setBackground(mContext.getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_tool_exit_rom14_0));
                    }
                }
            }

            @Override
            public void setViewDefaultColor() {
                // Same as the ROM 13 and lower branch, without the system primary color step.
                if (mTipType == TIP_TYPE_HELP) {

                    if (mBackgroundColor != 0) {
                        VTips.setBackgroundColor(mBackgroundColor);
                        VTips.setStrokeColor(mBackgroundColor);
                    } else {
                        VTips.setBackgroundColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_help_background_color_rom14_0));
                        VTips.setStrokeColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_help_stroke_color_rom_14_0));
                    }

                    if (textBtnColor != 0) {
                        if (null != mViewWrap && null != mViewWrap.getMainButtonTv()) {
                            mViewWrap.getMainButtonTv().setTextColor(textBtnColor);
                        }

                        if (null != mViewWrap && null != mViewWrap.getSecondaryButtonTv()) {
                            mViewWrap.getSecondaryButtonTv().setTextColor(textBtnColor);
                        }
                    } else {
                        if (null != mViewWrap && null != mViewWrap.getMainButtonTv()) {
                            mViewWrap.getMainButtonTv().setTextColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_help_btn_color_rom14_0));
                        }

                        if (null != mViewWrap && null != mViewWrap.getSecondaryButtonTv()) {
                            mViewWrap.getSecondaryButtonTv().setTextColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_help_btn_color_rom14_0));
                        }
                    }
                } else if (mTipType == TIP_TYPE_TOOL) {
                    VTips.setBackgroundColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                    if (supportSpaceAndClipPath()) {
                        VTips.setStrokeColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        View parent = (View) getParent();
                        if (parent != null) {
                            parent.setBackgroundColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_background_color_rom14_0));
                        }
                    }

                    if (null != mViewWrap && null != mViewWrap.getTextTv()) {
                        mViewWrap.getTextTv().setTextColor(mContext.getResources().getColor(R.color.torviria_vtipspopupwindow_tool_text_color_rom14_0));
                    }
                    if (null != mViewWrap && null != mViewWrap.getCloseImage()) {
                        mViewWrap.getCloseImage().setBackground(mContext.getResources().getDrawable(R.drawable.torviria_vtipspopupwindow_tool_exit_rom14_0));
                    }
                }
            }
        });

    }

    /**
     * Looks up android.util.FtFeature.isFeatureSupport by reflection once, then queries it with
     * SPACE_FEATURE. Any failure, including a missing class or method, a null or non-boolean
     * result, or a failed invoke, is logged and reported as false.
     */
    private boolean isSpaceShadowSupport() {
        try {
            if (isFeatureSupportMethod == null) {
                Class<?> cls = Class.forName("android.util.FtFeature");
                isFeatureSupportMethod = cls.getDeclaredMethod("isFeatureSupport", String.class);
                isFeatureSupportMethod.setAccessible(true);
            }
            return (boolean) (isFeatureSupportMethod.invoke(null, SPACE_FEATURE));
        } catch (Exception e) {
            VLogUtils.e(TAG, "isFeatureSupport failed: " + e.toString());
            return false;
        }
    }

    /**
     * The single API-level gate, at 34, for the outline clipping and for the tool-tip stroke and
     * parent coloring.
     */
    private boolean supportSpaceAndClipPath(){
        return Build.VERSION.SDK_INT >= 34;
    }

    /**
     * Stores the flag and recomputes the radius at once, so calling it after attachment also
     * installs the parent outline.
     */
    public void setFollowSystemRadius(boolean followSystemRadius) {
        mFollowSystemRadius = followSystemRadius;
        checkFollowRadius();
    }

    /**
     * Only stored; call setFollowSystemColor afterwards for it to show.
     */
    public void setTextBtnColor(int btnColor) {
        textBtnColor = btnColor;
    }

    /**
     * Only stored; takes effect on the next setFollowSystemRadius or setFollowSystemColor. Values
     * other than 0 and 1 leave colors unstyled but still let the system radius apply.
     */
    public void setTipType(int mTipType) {
        this.mTipType = mTipType;
    }

    /**
     * Supplies the button, text and close views that the color callbacks style. A null wrap, or a
     * null view inside it, is simply skipped.
     */
    public void setViewWrap(VTipsPopupWindowViewWrap viewWrap) {
        this.mViewWrap = viewWrap;
    }
}
