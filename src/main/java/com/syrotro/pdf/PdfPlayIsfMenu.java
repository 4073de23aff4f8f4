/*
 * Drives the ink (isf) toolbar shown during PDF play: it finds or builds the toolbar views, routes
 * taps through clickButton, and positions and animates the toolbar. On tablets the buttons come
 * from the inflated layout, and the toolbar moves by translationY plus a shared scale-and-alpha
 * animation. On phones a PDFPlayIsfMenuPhoneView is created in code and placed only through
 * ConstraintLayout parameters; every button field is re-read each time that view is rebuilt.
 * Entering ink mode through titleIsfMenu switches the IsfTrackView state, picks the first colour,
 * resizes the track view and shows the toolbar, and leaving reverses this. isEnterIsf, isShowMenu
 * and isShowThumbnial hold the mode, expanded and outline state that the layout code reads.
 */
package com.syrotro.pdf;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.barteksc.pdfviewer.isf.IsfTrackView;
import com.syrotro.pdf.InkPageManager;
import com.syrotro.vivo.pdf.R;

import emo.commonkit.Units;
import emo.main.SystemConfig;
import emo.utils.UiUtil;

import java.util.ArrayList;

/**
 * Holds both the tablet and the phone toolbar paths side by side; pdfPlayController.isPhone()
 * chooses the path at each step, so a change to one path usually needs a matching change in the
 * other.
 */
public class PdfPlayIsfMenu {

    /**
     * Length in milliseconds of the scale-and-alpha show/hide animation; the translation-only
     * slide in isfUtilsAnimEffect uses its own 400 ms instead.
     */
    private static final int ANIM_DURATION = 300;
    /**
     * Direction flags for setIsfMenuVisible and startMarkMenuAnimator; setIsfMenuVisible also
     * accepts -1, meaning reposition only, without showing or hiding.
     */
    private static final int ANIM_IN = 0;
    private static final int ANIM_OUT = 1;
    /**
     * On tablets this is the inflated toolbar; on phones every addIsfUtilsView call replaces it
     * with a new PDFPlayIsfMenuPhoneView, so references taken earlier point at a detached view.
     */
    protected ViewGroup isfMenuLayout;
    public AppCompatImageButton isfMenuBtn;
    protected RelativeLayout prePageLayout;
    public AppCompatImageButton prePage;
    protected RelativeLayout nextPageLayout;
    public AppCompatImageButton nextPage;
    public AppCompatImageButton titleIsfMenu;
    public AppCompatImageButton titleThumbnial;
    /**
     * Mirrors the thumbnail toggle; together with isShowPlayTitle it decides whether the toolbar
     * sits above the outline strip or above the bottom edge.
     */
    private boolean isShowThumbnial = false;
    /**
     * True while the tool buttons are expanded; taps on isfMenuBtn flip it through showOrHideMenu.
     */
    private boolean isShowMenu = true;
    private boolean currentIsfIsLaser;
    private int currentIsfPenRId;
    private int currentIsfBgRId;
    /**
     * Set by setIsfTrackView; clickButton dereferences it when entering or leaving ink mode,
     * choosing the laser and revoking.
     */
    private IsfTrackView isfTrackView;
    public AppCompatImageButton isfLaser;
    public AppCompatImageButton isfColor1;
    public AppCompatImageButton isfColor2;
    public AppCompatImageButton isfColor3;
    public AppCompatImageButton isfColor4;
    public AppCompatImageButton isfRovoke;
    public View markLine;
    /**
     * True between the titleIsfMenu tap that enters ink mode and the one that leaves it.
     */
    public boolean isEnterIsf = false;
    /**
     * Built lazily by selectView from the laser and the four colour buttons; isfRovoke is not part
     * of it.
     */
    private ArrayList<View> group;
    private PdfPlayController pdfPlayController;
    private Activity activity;
    private ViewGroup contentView;
    /**
     * A single set reused for every show and hide; it is re-targeted and given new values on each
     * call.
     */
    private final AnimatorSet animatorSet;
    private ObjectAnimator animatorScaleX;
    private ObjectAnimator animatorScaleY;
    private ObjectAnimator animatorAlpha;
    /**
     * Cubic Bézier easing curves for the show and the hide animation.
     */
    private final PathInterpolator inPathInterpolator;
    private final PathInterpolator outPathInterpolator;
    /**
     * Tablet toolbar offsets in pixels, read once: the outline strip's height and the gap above
     * the bottom edge.
     */
    private final float outlineH;
    private final float marginBottom;
    /***************** isf 参数调整 ****************/
    // IsfUtils 菜单距离 Start 的距离
    private int isfMenuSMarginPhone;
    // 多窗Isf 菜单距离 左边 的距离
    private int isfMenuSMarginPhoneMulti;

    // isf 菜单背景阴影宽度
    private int isfBGshadowW;

    // IsfUtils 菜单距离 屏幕底部 的距离
    private float bottomMarginPhone;

    // 手机 有 目录 时候，IsfUtils 菜单距离 屏幕 的距离
    private float bottomMarginPhone_outlineshow;
    // 收起菜单时记录的 IsfUtils 布局 left
    private int isfMenuSMarginMulti_1_3;
    // 闭合折叠屏底部距离
    private int isfMenuSMarginFoldCloseBottom;

    // 撤销 按钮 距离 start 的距离
    private int isfRovokeSMargin;

    // 撤销 按钮 距离 start 的距离 1:3
    private int isfRovokeSMarginMulti_1_3;

    // 撤销 按钮 距离 start 的距离 1:2
    private int isfRovokeSMarginMulti_1_2;
    /***************** isf 参数调整 ****************/

    public PdfPlayIsfMenu(Activity activity, ViewGroup contentView, PdfPlayController pdfPlayController) {
        this.activity = activity;
        this.contentView = contentView;
        this.pdfPlayController = pdfPlayController;
        animatorSet = new AnimatorSet();
        inPathInterpolator = new PathInterpolator(0.28f, 0.85f, 0.3f, 1.00f);
        outPathInterpolator = new PathInterpolator(0.25f, 1f, 0.25f, 1f);
        outlineH = activity.getResources().getDimension(R.dimen.yozo_ui_pdf_play_pad_outline_height);
        marginBottom = activity.getResources().getDimension(R.dimen.yozo_ui_pdf_play_pad_isfutil_margin_bottom);

        // These dimensions are read only on phones; on tablets the int fields keep their default
        // of 0.
        if (pdfPlayController.isPhone()) {
            isfMenuSMarginPhone = (int) activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_layout_margin_start);
            isfMenuSMarginPhoneMulti = (int) activity.getResources().getDimension(com.syrotro.office.base.R.dimen.yozo_ui_pg_play_utils_isf_layout_margin_start_multi);
            isfBGshadowW = (int) activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_layout_bg_shadow);
            bottomMarginPhone = activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_layout_margin_bottom);
            bottomMarginPhone_outlineshow = activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_layout_margin_bottom_outline_show);

            isfRovokeSMargin = (int) activity.getResources().getDimension(com.syrotro.office.base.R.dimen.yozo_ui_pg_play_utils_isf_btn_rovoke_start_margin);
            isfRovokeSMarginMulti_1_3 = (int) activity.getResources().getDimension(com.syrotro.office.base.R.dimen.yozo_ui_pg_play_utils_isf_btn_rovoke_start_margin_multi_1_3);
            isfRovokeSMarginMulti_1_2 = (int) activity.getResources().getDimension(com.syrotro.office.base.R.dimen.yozo_ui_pg_play_utils_isf_btn_rovoke_start_margin_multi_1_2);
        }

        // Must come after the dimension reads, since the phone path of initV calls
        // addIsfUtilsView, which uses isfMenuSMarginPhone and bottomMarginPhone.
        initV();
    }

    /**
     * Sets the toolbar's horizontal constraints and the button spacing for the multi-window mode
     * the controller reports. The passed layoutParams is applied later by
     * setIsfMenuParamsForPhone, while the button params are applied here.
     */
    private void adjustIsfMenuBtnsParamsForPhone(ConstraintLayout.LayoutParams layoutParams) {
        LinearLayout.LayoutParams markLineParams = (LinearLayout.LayoutParams) markLine.getLayoutParams();

        LinearLayout.LayoutParams laserLp = (LinearLayout.LayoutParams) isfLaser.getLayoutParams();
        LinearLayout.LayoutParams colorLp1 = (LinearLayout.LayoutParams) isfColor1.getLayoutParams();
        LinearLayout.LayoutParams colorLp2 = (LinearLayout.LayoutParams) isfColor2.getLayoutParams();
        LinearLayout.LayoutParams colorLp3 = (LinearLayout.LayoutParams) isfColor3.getLayoutParams();
        LinearLayout.LayoutParams colorLp4 = (LinearLayout.LayoutParams) isfColor4.getLayoutParams();

        LinearLayout.LayoutParams rovokeParams = (LinearLayout.LayoutParams) isfRovoke.getLayoutParams();


        // Mode 1 uses the _multi_1_3 dimensions. With the colour buttons showing, the toolbar is
        // tied to both parent edges, which centres it, with a negative start margin equal to the
        // shadow width. When collapsed, it is pinned to the start at the left edge that
        // showOrHideMenu(false) recorded.
        if (pdfPlayController.getmMultiWindowMode() == 1) {
            if (isfColor1.getVisibility() == View.VISIBLE) {
                layoutParams.setMarginStart(-isfBGshadowW);
                layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;

            } else {
                layoutParams.setMarginStart(isfMenuSMarginMulti_1_3);
                layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                layoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
            }


            // Mode 1 narrows the divider's end gap to 2.5 dp (7 dp in the other modes) and the
            // revoke button's end gap to 12 dp (14 dp elsewhere).
            markLineParams.setMarginStart(Units.dpToPx(activity, 1.5f));
            markLineParams.setMarginEnd(Units.dpToPx(activity, 2.5f));

            laserLp.setMarginStart((int) activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_btn_margin_multi_1_3));
            colorLp1.setMarginStart((int) activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_btn_margin_multi_1_3));
            colorLp2.setMarginStart((int) activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_btn_margin_multi_1_3));
            colorLp3.setMarginStart((int) activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_btn_margin_multi_1_3));
            colorLp4.setMarginStart((int) activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_btn_margin_multi_1_3));

            rovokeParams.setMarginStart(isfRovokeSMarginMulti_1_3);
            rovokeParams.setMarginEnd(Units.dpToPx(activity, 12f));

        } else if (pdfPlayController.getmMultiWindowMode() == 2) {
            // 处于 1_2
            layoutParams.setMarginStart((UiUtil.isInMultiWindow(activity) ? isfMenuSMarginPhoneMulti : isfMenuSMarginPhone));
            // Mode 2 and the default branch differ only in the button and revoke start dimensions;
            // both choose the multi-window start margin while the activity is in multi-window.
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;

            markLineParams.setMarginStart(Units.dpToPx(activity, 1.5f));
            markLineParams.setMarginEnd(Units.dpToPx(activity, 7f));

            laserLp.setMarginStart((int) activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_btn_margin_multi_1_2));
            colorLp1.setMarginStart((int) activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_btn_margin_multi_1_2));
            colorLp2.setMarginStart((int) activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_btn_margin_multi_1_2));
            colorLp3.setMarginStart((int) activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_btn_margin_multi_1_2));
            colorLp4.setMarginStart((int) activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_btn_margin_multi_1_2));

            rovokeParams.setMarginStart(isfRovokeSMarginMulti_1_2);
            rovokeParams.setMarginEnd(Units.dpToPx(activity, 14f));
        } else {
            layoutParams.setMarginStart((UiUtil.isInMultiWindow(activity) ? isfMenuSMarginPhoneMulti : isfMenuSMarginPhone));
            layoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;

            markLineParams.setMarginStart(Units.dpToPx(activity, 1.5f));
            markLineParams.setMarginEnd(Units.dpToPx(activity, 7f));

            laserLp.setMarginStart((int) activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_btn_margin));
            colorLp1.setMarginStart((int) activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_btn_margin));
            colorLp2.setMarginStart((int) activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_btn_margin));
            colorLp3.setMarginStart((int) activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_btn_margin));
            colorLp4.setMarginStart((int) activity.getResources().getDimension(R.dimen.yozo_ui_pg_play_utils_isf_btn_margin));

            rovokeParams.setMarginStart(isfRovokeSMargin);
            rovokeParams.setMarginEnd(Units.dpToPx(activity, 14f));
        }

        // Setting each button's params again requests a new layout, so the changed margins take
        // effect.
        isfLaser.setLayoutParams(laserLp);
        isfColor1.setLayoutParams(colorLp1);
        isfColor2.setLayoutParams(colorLp2);
        isfColor3.setLayoutParams(colorLp3);
        isfColor4.setLayoutParams(colorLp4);

        isfRovoke.setLayoutParams(rovokeParams);
    }

    /**
     * Uses the controller's multi-window margin in multi-window and its normal margin otherwise;
     * only the outer side of each arrow changes.
     */
    private void adjustIsfPreNextBtnsParamsForPhone() {
        // 调整 prevPage  nextPage 布局关于屏幕两侧的距离
        int startEndMargin = UiUtil.isInMultiWindow(activity) ? pdfPlayController.startEndMarginMulti : pdfPlayController.startEndMargin;

        ConstraintLayout.LayoutParams clpPre = (ConstraintLayout.LayoutParams) prePageLayout.getLayoutParams();
        ConstraintLayout.LayoutParams clpNext = (ConstraintLayout.LayoutParams) nextPageLayout.getLayoutParams();

        clpPre.setMarginStart(startEndMargin);
        clpNext.setMarginEnd(startEndMargin);

        prePageLayout.setLayoutParams(clpPre);
        nextPageLayout.setLayoutParams(clpNext);
    }

    /**
     * Tablets look the toolbar views up in contentView; phones build the toolbar first. The arrows
     * and title buttons are looked up the same way on both.
     */
    private void initV() {
        // 平板版，从 xml 读取，手机版需要动态添加
        if (!pdfPlayController.isPhone()) {
            isfMenuLayout = contentView.findViewById(R.id.yozopdf_play_isf_menu);
            isfMenuBtn = contentView.findViewById(R.id.yozopdf_play_isf_menu_isf);
            isfLaser = contentView.findViewById(R.id.yozopdf_play_isf_menu_isf_style_laser);
            isfColor1 = contentView.findViewById(R.id.yozopdf_play_isf_menu_isf_style_color1);
            isfColor2 = contentView.findViewById(R.id.yozopdf_play_isf_menu_isf_style_color2);
            isfColor3 = contentView.findViewById(R.id.yozopdf_play_isf_menu_isf_style_color3);
            isfColor4 = contentView.findViewById(R.id.yozopdf_play_isf_menu_isf_style_color4);
            isfRovoke = contentView.findViewById(R.id.yozopdf_play_isf_menu_isf_rovoke);
        } else {

            addIsfUtilsView(false);
            // 要放在addIsfUtilsView 之后，因为 addIsfUtilsView会 new 新的 isfMenuLayout.
            isfMenuLayout.setVisibility(View.GONE);
        }

        prePageLayout = contentView.findViewById(R.id.yozopdf_play_previous_page);
        nextPageLayout = contentView.findViewById(R.id.yozopdf_play_next_page);

        prePage = contentView.findViewById(R.id.yozopdf_play_previous_page_btn);
        nextPage = contentView.findViewById(R.id.yozopdf_play_next_page_btn);

        titleIsfMenu = contentView.findViewById(R.id.yozopdf_play_utils_isf);
        titleThumbnial = contentView.findViewById(R.id.yozopdf_play_utils_thumbnail);


        // Runs after both branches, so isfColor4 is already bound on either form factor.
        emo.main.Utils.setNightModeView(activity, isfColor4, 0);
        emo.main.Utils.setNightModeView(activity, prePage, 0);
        emo.main.Utils.setNightModeView(activity, nextPage, 0);
    }

    /**
     * True only when the fold status flag is set and the activity is not in multi-window;
     * setIsfMenuParamsForPhone asks the controller's isFoldLayout instead.
     */
    private boolean isFoldLayout() {
        return SystemConfig.IS_FOLD_STATUS && !UiUtil.isInMultiWindow(activity);
    }

    /**
     * Slides the toolbar from its current translationY to -offset over 400 ms, with a new animator
     * for each call.
     */
    private void isfUtilsAnimEffect(float offset, float currentTranY) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(isfMenuLayout, "translationY", currentTranY, -offset);
        objectAnimator.setDuration(400);
        objectAnimator.start();
    }

    /**
     * Marks view as selected among the laser and colour buttons and clears the others; tablets
     * also get new padding, phones only the selected state.
     */
    private void selectView(View view) {
        if (group == null) {
            group = new ArrayList<>();
            group.add(isfLaser);
            group.add(isfColor1);
            group.add(isfColor2);
            group.add(isfColor3);
            group.add(isfColor4);

        }

        // Tablet padding in px: a selected laser gets 2 dp and a selected colour 0; an unselected
        // laser gets 5 dp and an unselected colour 4 dp.
        int paddingSelect = Utils.dip2px(activity, 4);
        int paddingUnselect = Utils.dip2px(activity, 5);

        int laser_padding = Utils.dip2px(activity, 2);

        for (int i = 0; i < group.size(); i++) {

            if (view == group.get(i)) {
                group.get(i).setSelected(true);
                if (!pdfPlayController.isPhone())
                    group.get(i).setPadding(group.get(i) == isfLaser ? laser_padding : 0, group.get(i) == isfLaser ? laser_padding : 0, group.get(i) == isfLaser ? laser_padding : 0, group.get(i) == isfLaser ? laser_padding : 0);
            } else {
                group.get(i).setSelected(false);
                if (!pdfPlayController.isPhone())
                    group.get(i).setPadding(group.get(i) == isfLaser ? paddingUnselect : paddingSelect, group.get(i) == isfLaser ? paddingUnselect : paddingSelect, group.get(i) == isfLaser ? paddingUnselect : paddingSelect, group.get(i) == isfLaser ? paddingUnselect : paddingSelect);
            }
        }
    }

    /**
     * Repeats the phone positioning without the button-margin step.
     */
    private void setConfigurationPosForPhone() {

        setIsfMenuParamsForPhone(false);
    }

    /**
     * Gives five button params one start margin; it only changes the params and does not call
     * setLayoutParams.
     */
    private void setIsfMenuBtnMarginStart(LinearLayout.LayoutParams params, LinearLayout.LayoutParams lp0,
                                          LinearLayout.LayoutParams lp1, LinearLayout.LayoutParams lp2, LinearLayout.LayoutParams lp3,
                                          int dimension) {

        params.setMarginStart(dimension);
        lp0.setMarginStart(dimension);
        lp1.setMarginStart(dimension);
        lp2.setMarginStart(dimension);
        lp3.setMarginStart(dimension);

    }

    /**
     * Showing makes the toolbar visible first, so the in animation has something to draw; phones
     * also expand the tools and reposition. Hiding makes the phone toolbar GONE at once, while on
     * tablets it only animates to alpha 0 and scale 0.8.
     */
    private void showOrHideIsfMenu(boolean show) {
        if (show) {
            isfMenuLayout.setVisibility(View.VISIBLE);
            setIsfMenuVisible(ANIM_IN);
            prePageLayout.setVisibility(View.VISIBLE);
            nextPageLayout.setVisibility(View.VISIBLE);

            if (pdfPlayController.isPhone()) {
                // On fold layouts the setConfigurationPosForPhone call that follows re-anchors by
                // the recorded bottom when one exists, replacing the top anchoring that
                // showOrHideMenu(true) set.
                showOrHideMenu(show);
                setConfigurationPosForPhone();
            }
        } else {
            setIsfMenuVisible(ANIM_OUT);
            prePageLayout.setVisibility(View.GONE);
            nextPageLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Expands or collapses the tool buttons while the toolbar itself stays shown.
     */
    private void showOrHideMenu(boolean show) {
        if (show) {
            isShowMenu = true;
            if (pdfPlayController.isPhone()) {
                ((PDFPlayIsfMenuPhoneView) isfMenuLayout).showMarkTool();

                setIsfMenuParamsForPhone(show);
            } else {
                isfLaser.setVisibility(View.VISIBLE);
                isfColor1.setVisibility(View.VISIBLE);
                isfColor2.setVisibility(View.VISIBLE);
                isfColor3.setVisibility(View.VISIBLE);
                isfColor4.setVisibility(View.VISIBLE);
                isfRovoke.setVisibility(View.VISIBLE);
            }
        } else {
            isShowMenu = false;
            if (pdfPlayController.isPhone()) {
                ((PDFPlayIsfMenuPhoneView) isfMenuLayout).hideMarkTool();
                // These reads must come before setIsfMenuParamsForPhone, since they capture where
                // the expanded toolbar sat: its left feeds multi-window mode 1 and its bottom
                // feeds the fold layout.
                isfMenuSMarginMulti_1_3 = isfMenuLayout.getLeft();
                isfMenuSMarginFoldCloseBottom = isfMenuLayout.getBottom();
                setIsfMenuParamsForPhone(show);
            } else {
                isfLaser.setVisibility(View.GONE);
                isfColor1.setVisibility(View.GONE);
                isfColor2.setVisibility(View.GONE);
                isfColor3.setVisibility(View.GONE);
                isfColor4.setVisibility(View.GONE);
                isfRovoke.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Plays the shared scale-and-alpha animation in or out; offsetY is used only for ANIM_IN, to
     * place the toolbar before it grows.
     */
    private void startMarkMenuAnimator(float offsetY, int flag) {
        // The pivot sits at the bottom-left corner, so the toolbar grows from and shrinks toward
        // that corner; the height is read on each call because it may change.
        isfMenuLayout.setPivotX(0);
        isfMenuLayout.setPivotY(isfMenuLayout.getHeight());

        // The three animators are created once, on the first call, and joined so they play
        // together.
        if (animatorAlpha == null) {
            animatorScaleX = ObjectAnimator.ofFloat(isfMenuLayout, "scaleX", 1.0f);
            animatorScaleY = ObjectAnimator.ofFloat(isfMenuLayout, "scaleY", 1.0f);
            animatorAlpha = ObjectAnimator.ofFloat(isfMenuLayout, "alpha", 1.0f);
            animatorSet.play(animatorAlpha).with(animatorScaleX).with(animatorScaleY);
        }
        // addIsfUtilsView replaces the phone menu view, so the animators follow the current one.
        animatorSet.setTarget(isfMenuLayout);

        if (flag == ANIM_IN) {
            // 0 show \\ 1 dismiss

            isfMenuLayout.setTranslationY(-offsetY);

            // In goes from 80% size and transparent to full size and opaque; out reverses this.
            animatorScaleX.setFloatValues(0.8f, 1.0f);
            animatorScaleY.setFloatValues(0.8f, 1.0f);
            animatorAlpha.setFloatValues(0.0f, 1.0f);

            animatorSet.setInterpolator(inPathInterpolator);

        } else if (flag == ANIM_OUT) {
            animatorScaleX.setFloatValues(1.0f, 0.8f);
            animatorScaleY.setFloatValues(1.0f, 0.8f);
            animatorAlpha.setFloatValues(1.0f, 0.0f);

            animatorSet.setInterpolator(outPathInterpolator);
        }

        // The shared set holds the same animators, whose values are set per direction.

        animatorSet.setDuration(ANIM_DURATION);
        animatorSet.start();
    }

    /**
     * Replaces the phone toolbar with a new PDFPlayIsfMenuPhoneView and rebinds every button field
     * to its buttons. The toolbar is a horizontal bar 69 dp tall, or a vertical one 69 dp wide
     * when isMultiTow is true.
     */
    public void addIsfUtilsView(boolean isMultiTow) {
        int width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        int height = Units.dpToPx(activity, 69f);

        if (isMultiTow) {
            width = height;
            height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
        }

        // Removes the previous toolbar only if it is a child; on the first call, from initV, none
        // is attached yet.
        if (contentView.indexOfChild(isfMenuLayout) != -1) {
            contentView.removeView(isfMenuLayout);
        }
        isfMenuLayout = new PDFPlayIsfMenuPhoneView(activity);
        ((PDFPlayIsfMenuPhoneView) isfMenuLayout).initView(isMultiTow);
        ConstraintLayout.LayoutParams clp = new ConstraintLayout.LayoutParams(width, height);
        clp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        clp.setMarginStart(isfMenuSMarginPhone);

        // Vertical form: the top is tied to the parent and the bottom to the guideline's top, so
        // the toolbar sits between them.
        if (isMultiTow) {
            clp.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
            clp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            clp.bottomToTop = R.id.ver_middle_guideline;
            clp.bottomMargin = 0;
        } else {
            // Same anchoring as the non-fold branch of setIsfMenuParamsForPhone: with thumbnails
            // and title showing, it sits above the outline strip and overlaps it by 3.3 dp;
            // otherwise it sits bottomMarginPhone above the parent bottom.
            if (isShowThumbnial && pdfPlayController.isShowPlayTitle()) {
                // 显示了 outline
                clp.bottomToTop = R.id.yozopdf_play_outline_container;
                clp.topToTop = ConstraintLayout.LayoutParams.UNSET;
                clp.bottomMargin = Units.dpToPx(activity, -3.3f);
            } else {
                clp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                clp.topToTop = ConstraintLayout.LayoutParams.UNSET;
                clp.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
                clp.bottomMargin = (int) bottomMarginPhone;
            }
        }

        isfMenuLayout.setLayoutParams(clp);

        contentView.addView(isfMenuLayout);

        // The old button references belonged to the removed view, so each one is taken from the
        // new view.
        isfMenuBtn = ((PDFPlayIsfMenuPhoneView) isfMenuLayout).getMarkBtn();

        isfLaser = ((PDFPlayIsfMenuPhoneView) isfMenuLayout).getLaserBtn();
        isfColor1 = ((PDFPlayIsfMenuPhoneView) isfMenuLayout).getRedBtn();
        isfColor2 = ((PDFPlayIsfMenuPhoneView) isfMenuLayout).getBlueBtn();
        isfColor3 = ((PDFPlayIsfMenuPhoneView) isfMenuLayout).getYellowBtn();
        isfColor4 = ((PDFPlayIsfMenuPhoneView) isfMenuLayout).getBlackBtn();

        isfRovoke = ((PDFPlayIsfMenuPhoneView) isfMenuLayout).getRovokeBtn();

        markLine = ((PDFPlayIsfMenuPhoneView) isfMenuLayout).getMarkLine();

        // Syncs the revoke button's dimming with whether the controller's current page has
        // anything to revoke.
        updateRevokeBtnIcon(InkPageManager.getPage(pdfPlayController.getCurrentPage()).canRevoke());
    }

    /**
     * Compares view by identity with each button field, so it only works after those fields are
     * bound; pageCount is read only when entering ink mode.
     */
    public void clickButton(View view, int pageCount) {

        if (view == titleIsfMenu) {
            if (!isEnterIsf) {
                // 开启 画笔模式
                isEnterIsf = true;
                // State 1 is set on entry here and state 0 on exit below.
                isfTrackView.setStateType(1);

                // Simulates a tap, so the first colour becomes the starting pen through its own
                // click handling.
                isfColor1.performClick();
                // Must come before showOrHideIsfMenu: on tablets setIsfMenuVisible runs the in
                // animation only while titleIsfMenu is selected.
                titleIsfMenu.setSelected(true);

                pdfPlayController.showOrHideTitleAndOutline(true, false);
                showOrHideIsfMenu(true);

                if (pdfPlayController.isPhone()) {
                    // Phones let the controller size the track view; tablets fit it over the
                    // displayed page below.
                    pdfPlayController.adjustTrackViewParamsPhone();
                } else {
                    // 改变 TrackView 尺寸
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) isfTrackView.getLayoutParams();
                    // Matches the page's size. Each margin adds the showing view's offset to the
                    // page's offset inside it; for example, left 0 plus 40 gives leftMargin 40.
                    rlp.width = pdfPlayController.showingView.getDisplayedView().getWidth();
                    rlp.height = pdfPlayController.showingView.getDisplayedView().getHeight();
                    rlp.leftMargin = pdfPlayController.showingView.getLeft() + pdfPlayController.showingView.getDisplayedView().getLeft();
                    rlp.topMargin = pdfPlayController.showingView.getTop() + pdfPlayController.showingView.getDisplayedView().getTop();
                    isfTrackView.setLayoutParams(rlp);
                }

                // 判断当前页是否为首页或者尾页
                if (pageCount == 1) {
                    prePage.setAlpha(30);
                    prePage.setEnabled(false);
                    nextPage.setAlpha(30);
                    nextPage.setEnabled(false);
                } else {
                    boolean isFirstPage = isfTrackView.getPageIndex() == 0;
                    prePage.setAlpha(isFirstPage ? 30 : 255);
                    prePage.setEnabled(!isFirstPage);

                    boolean isLastPage = isfTrackView.getPageIndex() == (pageCount - 1);
                    nextPage.setAlpha(isLastPage ? 30 : 255);
                    nextPage.setEnabled(!isLastPage);
                }

                // Revoke starts dimmed on entry.
                updateRevokeBtnIcon(false);

            } else {
                // 退出画笔模式
                isEnterIsf = false;
                isfTrackView.setStateType(0);
                // The page data is reset with false before the toolbar hides.
                isfTrackView.resetPageData(false);
                titleIsfMenu.setSelected(false);
                showOrHideIsfMenu(false);

                if (pdfPlayController.isPhone()) {
                    pdfPlayController.adjustTrackViewParamsPhone();
                } else {
                    // Tablets restore the track view to fill its parent.
                    isfTrackView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                }
            }
        } else if (view == isfMenuBtn) {
            // Collapses or expands the tool buttons, keeping isShowMenu in step.
            showOrHideMenu(!isShowMenu);
        } else if (view == isfLaser) {
            // 激光笔
            isfTrackView.setPenType(6);

            // Only the laser branch sets a pen type on the track view. On phones the toolbar view
            // handles selection, and the return skips the tablet styling.
            if (pdfPlayController.isPhone()) {
                ((PDFPlayIsfMenuPhoneView) isfMenuLayout).selectButton((AppCompatImageButton) view);
                return;
            } else {
                selectView(view);

                // The tablet mark button shows the laser icon; the colour branches share one icon
                // with a background per colour.
                isfMenuBtn.setImageResource(R.drawable.yozo_ui_play_isf_laser_phone);
                isfMenuBtn.setBackgroundResource(R.drawable.yozo_ui_play_isf_menu_isf_background);
            }

        } else if (view == isfColor1) {
            if (pdfPlayController.isPhone()) {
                ((PDFPlayIsfMenuPhoneView) isfMenuLayout).selectButton((AppCompatImageButton) view);
                return;
            } else {
                selectView(view);

                isfMenuBtn.setImageResource(R.drawable.yozo_ui_play_isf_selected2);
                isfMenuBtn.setBackgroundResource(R.drawable.yozo_ui_play_isf_menu_isf_background_color1);
            }


        } else if (view == isfColor2) {
            if (pdfPlayController.isPhone()) {
                ((PDFPlayIsfMenuPhoneView) isfMenuLayout).selectButton((AppCompatImageButton) view);
                return;

            } else {
                selectView(view);

                isfMenuBtn.setImageResource(R.drawable.yozo_ui_play_isf_selected2);
                isfMenuBtn.setBackgroundResource(R.drawable.yozo_ui_play_isf_menu_isf_background_color2);
            }

        } else if (view == isfColor3) {
            if (pdfPlayController.isPhone()) {
                ((PDFPlayIsfMenuPhoneView) isfMenuLayout).selectButton((AppCompatImageButton) view);
                return;
            } else {
                selectView(view);

                isfMenuBtn.setImageResource(R.drawable.yozo_ui_play_isf_selected2);
                isfMenuBtn.setBackgroundResource(R.drawable.yozo_ui_play_isf_menu_isf_background_color3);
            }

        } else if (view == isfColor4) {
            if (pdfPlayController.isPhone()) {
                ((PDFPlayIsfMenuPhoneView) isfMenuLayout).selectButton((AppCompatImageButton) view);
                return;

            } else {
                selectView(view);

                isfMenuBtn.setImageResource(R.drawable.yozo_ui_play_isf_selected2);
                isfMenuBtn.setBackgroundResource(R.drawable.yozo_ui_play_isf_menu_isf_background_color4);
            }

        } else if (view == isfRovoke) {
            // Revokes on the track view's page rather than the controller's current page; the
            // revoke button's dimming is not updated here.
            InkPageManager.getPage(isfTrackView.getPageIndex()).revoke();
        } else if (view == titleThumbnial) {
            // Toggles the outline. Tablets animate only when the controller allows animated
            // visibility, and hiding is skipped when the outline is not visible.
            isShowThumbnial = !isShowThumbnial;

            if (isShowThumbnial) {
                titleThumbnial.setSelected(true);
                pdfPlayController.getOutlineAnimControl().setAnimatedVisibility(View.VISIBLE, !pdfPlayController.isPhone() && pdfPlayController.isVisibleWithAnim());
            } else {
                titleThumbnial.setSelected(false);
                if (pdfPlayController.pdfPlayOutlineLayout.getVisibility() == View.VISIBLE) {
                    pdfPlayController.getOutlineAnimControl().setAnimatedVisibility(View.GONE, !pdfPlayController.isPhone() && pdfPlayController.isVisibleWithAnim());
                }
            }

            // Repositions for the new outline state; on phones setIsfMenuVisible(-1) repeats this
            // positioning, and on tablets it slides the toolbar to the new offset.
            if (pdfPlayController.isPhone()) {
                setIsfMenuParamsForPhone(false);
            }
            setIsfMenuVisible(-1);
        }
    }

    /**
     * Anchors the phone toolbar vertically. On fold layouts, show places it between the parent top
     * and the middle guideline, and collapsing uses the bottom recorded in showOrHideMenu(false),
     * changing nothing if none was recorded. Elsewhere it sits above the outline or the bottom
     * edge, and show also refreshes the arrow and button margins.
     */
    protected void setIsfMenuParamsForPhone(boolean show) {
        ConstraintLayout.LayoutParams isfUtilsClp = (ConstraintLayout.LayoutParams) isfMenuLayout.getLayoutParams();
        if (pdfPlayController.isFoldLayout()) {
            if (show) {
                isfUtilsClp.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                isfUtilsClp.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                isfUtilsClp.bottomToTop = R.id.ver_middle_guideline;
                isfUtilsClp.bottomMargin = 0;
            } else {
                // 使用收起菜单时记录的 bottom
                if (isfMenuSMarginFoldCloseBottom != 0) {
                    isfUtilsClp.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                    isfUtilsClp.topToTop = ConstraintLayout.LayoutParams.UNSET;
                    isfUtilsClp.bottomToTop = R.id.ver_middle_guideline;
                    // Worked example: with a showing view 2000 px tall and a recorded bottom of
                    // 1200, the bottom margin against the guideline is 800.
                    isfUtilsClp.bottomMargin = pdfPlayController.showingView.getHeight() - isfMenuSMarginFoldCloseBottom;

                }
            }

        } else {
            if (isShowThumbnial && pdfPlayController.isShowPlayTitle()) {
                // 显示了 outline
                isfUtilsClp.bottomToTop = R.id.yozopdf_play_outline_container;
                isfUtilsClp.topToTop = ConstraintLayout.LayoutParams.UNSET;
                isfUtilsClp.bottomMargin = Units.dpToPx(activity, -3.3f);
            } else {
                isfUtilsClp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                isfUtilsClp.topToTop = ConstraintLayout.LayoutParams.UNSET;
                isfUtilsClp.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
                isfUtilsClp.bottomMargin = (int) bottomMarginPhone;
            }

            if (show) {
                // adjust pre Next layout
                adjustIsfPreNextBtnsParamsForPhone();

                // adjust laser paint and ... layout
                adjustIsfMenuBtnsParamsForPhone(isfUtilsClp);
            }
        }

        // Applied after every branch, including the margins that adjustIsfMenuBtnsParamsForPhone
        // set on these params.
        isfMenuLayout.setLayoutParams(isfUtilsClp);

    }

    /**
     * flag is ANIM_IN, ANIM_OUT or -1 for reposition only. Phones hide on ANIM_OUT and always
     * re-anchor through constraints without animation; tablets work through translationY.
     */
    protected void setIsfMenuVisible(int flag) {
        if (pdfPlayController.isPhone()) {
            if (flag == ANIM_OUT) {
                isfMenuLayout.setVisibility(View.GONE);
            }

            // 重新设置一下 菜单位置
            setIsfMenuParamsForPhone(false);
            return;
        }

        // Tablets act only while the ink-mode title button is selected, or when hiding.
        if (titleIsfMenu.isSelected() || flag == ANIM_OUT) {
            float translationY = isfMenuLayout.getTranslationY();
            // Offset in px: with outline and title showing it is outlineH + marginBottom + 1 dp,
            // for example 100 + 20 + 3 = 123; otherwise it is marginBottom alone, for example 20.
            int offsetY = (int) ((isShowThumbnial && pdfPlayController.isShowPlayTitle()) ? outlineH + marginBottom + Units.dpToPx(activity, 1f) : marginBottom);
            // For -1 the toolbar slides or jumps only when its current offset differs; for ANIM_IN
            // or ANIM_OUT the scale-and-alpha animation plays instead.
            if (offsetY != Math.abs(translationY) && flag == -1) {
                if (pdfPlayController.isVisibleWithAnim()) {
                    isfUtilsAnimEffect(offsetY, translationY);
                } else {
                    isfMenuLayout.setTranslationY(-offsetY);
                }
            } else if (flag != -1) {
                startMarkMenuAnimator(offsetY, flag);
            }
        }
    }

    /**
     * Must be called before any click that enters ink mode, picks the laser or revokes, since
     * those paths dereference the track view.
     */
    public void setIsfTrackView(IsfTrackView trackView) {
        this.isfTrackView = trackView;
    }

    /**
     * Image alpha on the 0–255 scale: 255 when something can be revoked, 77 (about 30%) otherwise.
     */
    public void updateRevokeBtnIcon(boolean canRevoke) {
        isfRovoke.setAlpha(canRevoke ? 255 : 77);
    }
}
