package com.syrotro;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;

import com.report.ReportHelper;
import com.report.ReportTypeEdit.ExcelMenuChart;
import com.report.ReportTypeEdit.ExcelMenuPicture;
import com.report.ReportTypeEdit.ExcelMenuShape;
import com.syrotro.utils.SharePrefsHelper;
import com.syrotro.utils.StatusBarUtil;
import com.syrotro.vivo.office.R;
import com.syrotro.FoldScreenUtil;
import emo.interfaces.ss.Worksheet;
import emo.ss.ctrl.SheetView;
import emo.utils.UiUtil;
import java.util.Vector;
import com.report.ReportTypeEdit;

/**
 * Spreadsheet controller. Picks the option bars for read and edit mode and slides the title bar in
 * read mode.
 */
public class ViewControllerSS extends ViewControllerBase {

    private SheetView table;
    private int editMode = 0;
    private Integer textColor;

    @Override
    protected void onSwitchMode(boolean beRead) {
        super.onSwitchMode(beRead);
        changeOfficeViewLayoutParam(beRead);
        if (beRead) {//阅读模式
            performAction(583, false);
            performAction(584, false);
            optionView.setMainOptions(R.array.yozo_ui_main_option_ss_read_mode, R.id.yozo_ui_main_option_id_ss_file);
            if (optionView.isExpanded()) {
                optionView.setExpanded(false);
            }
            performAction(599, null);
            showQuickOption(R.id.yozo_ui_quick_option_ss_read_model);

            activity.hideSoftInput();

            if (bottomToolbar != null) {
                // The filter toggle mirrors action 494, which must return a non-null Boolean.
                boolean isFiltering = (Boolean) getActionValue(494);
                bottomToolbar.setItemChecked(com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_ss_filter, isFiltering);
            }
            // Read mode returns here, so the edit-mode steps below never run for it.
            return;
        }

        //编辑模式
        int mainOptionLabel = R.id.yozo_ui_main_option_id_ss_file;
        int selectType = (int) getActionValue(577);
        // Selection type 8 is a picture. It gets its own option set and the soft keyboard is
        // hidden.
        if (selectType == 8) {
            //选中图片
            optionView.setMainOptions(R.array.yozo_ui_main_option_ss_picture_selected, R.id.yozo_ui_main_option_id_ss_picture);
            optionView.setSoftInputVisible(false);
            showQuickOption(R.id.yozo_ui_quick_option_ss_picture);
        } else {
            int mainOptionRes = R.array.yozo_ui_main_option_ss;
            int quickOptionRes = R.id.yozo_ui_quick_option_ss_edit_model;
            //在变量中提取table
            Object tableObj = getActionValue(605);
            // When 605 yields nothing, table keeps its previous value and the plain edit layout is
            // used.
            if (tableObj != null) {
                table = (SheetView) tableObj;
                Worksheet worksheet = table.getActiveSheet();
                // A chart sheet keeps the file label as the default main option. Normal sheets
                // open on the edit label.
                if (worksheet != null && worksheet.isChartSheet()) {
                    mainOptionRes = R.array.yozo_ui_main_option_ss_sheet_chart_edit;
                    quickOptionRes = R.id.yozo_ui_quick_option_ss_chart_sheet_edit;
                } else {
                    mainOptionLabel = R.id.yozo_ui_main_option_id_ss_edit;
                }
            } else {
                mainOptionLabel = R.id.yozo_ui_main_option_id_ss_edit;
            }

            //quick option
            showQuickOption(quickOptionRes);
            //主option
            optionView.setMainOptions(mainOptionRes, mainOptionLabel);
        }

        if (optionView.isExpanded()) {
            optionView.setExpanded(false);
        }
        performAction(584, true);
        performAction(599, null);

    }

    @Override
    public void preInit() {
        super.preInit();
        // Eye protection reads its setting from the "Yozo_options" preferences.
        SharePrefsHelper sharePrefsHelper = new SharePrefsHelper(activity, "Yozo_options");
        performAction(583, false);
        performAction(584, true);
        openEyeProtectionMode(sharePrefsHelper);
        if (bottomToolbar != null) {
            boolean isFiltering = (Boolean) getActionValue(494);
            bottomToolbar.setItemChecked(com.syrotro.vivo.pdf.R.id.yozo_ui_bottom_toolbar_ss_filter, isFiltering);
        }
    }

    @Override
    public void resetNoTitleViewContainerScrollY() {
        if (officeViewContainer == null) {
            return;
        }
        int scrollY = 0;
        if (!FoldScreenUtil.isFolded(activity)) {
            UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
            if (UiUtil.fillWindowInfo(activity, windowInfo) && windowInfo.position == 3) {
                int statusBarHeight = StatusBarUtil.getStatusBarHeight(activity, activity.getWindow());
                scrollY = -statusBarHeight;
            }
        }
        officeViewContainerSetScrollY(scrollY, 104);
    }

    @Override
    protected float scrollToShowOrHideTitle(float distanceY, int top, int bottom, int eventId) {
        if (isReadViewMode()) {
            int scrollY = officeViewContainer.getScrollY();
            float titleTranslationY = titleWrap.getTranslationY();
            // The title tag must already hold a Boolean; unboxing a missing tag throws here.
            Boolean isHidingTitle = (Boolean) titleWrap.getTag();
            if (isHidingTitle) {//进入持续下拉状态
                if (distanceY < 0) {//向下滑
                    // The title slides back down but never below 0. Example: titleHeight 120,
                    // translation -120, distanceY -50 gives translation -70 and container scroll
                    // -50, and no distance is left over. With distanceY -200, translation stops at
                    // 0, scroll is -120 and -80 passes on to the content.
                    float translationY = Math.min(titleTranslationY - distanceY, 0);
                    if (translationY != titleTranslationY) {
                        titleWrap.setTranslationY(translationY);
                        changeBottomToolbarScrollParam();
                    }
                    int scroll = Math.round(-titleHeight - translationY);
                    officeViewContainerSetScrollY(scroll, 100);
                    //剩下的应该滑的距离
                    distanceY += translationY - titleTranslationY;
                } else {//向上滑
                    float translationY = Math.max(titleTranslationY - distanceY, -titleHeight);
                    // On an upward drag the title only starts hiding once the content top is at
                    // least one title height down; the computed translation only tells whether
                    // anything would change.
                    if (translationY != titleTranslationY && top >= titleHeight && needStartTitleScrollAnimation(-1f)) {
                        animationScrollTitle(-1f);
                    }
                }
            } else {//进入持续上拉状态
                if (distanceY < 0) {//向下滑
                    // At the bottom the distance is returned untouched, so the title is not shown.
                    if (top + distanceY >= bottom) {//到达底部
                        return  distanceY;
                    }
                    if (titleWrap.getVisibility() != View.VISIBLE) {
                        titleWrap.setVisibility(View.VISIBLE);
                        // The bottom toolbar stays hidden while the verify dialog is up, even
                        // though the title comes back.
                        if(!showVerifyDialog){
                            bottomToolbarContainer.setVisibility(View.VISIBLE);
                        }
                    }
                    if (needStartTitleScrollAnimation(1f)) {
                        animationScrollTitle(1f);
                    }
                    // Once the show animation starts, the content gets exactly the gap from top to
                    // bottom, not the finger distance.
                    distanceY = bottom - top;
                } else {//向上滑
                    boolean needScroll = false;
                    int statusBarHeight = 0;
                    // 非折叠状态下的多窗口底部位置需要让出状态栏高度
                    if (!FoldScreenUtil.isFolded(activity)) {
                        if (castActivity().getMultiWindowMode() != 0
                                && castActivity().getMultiWindowPosition() == 3) {
                            needScroll = true;
                            statusBarHeight = StatusBarUtil.getStatusBarHeight(activity, activity.getWindow());
                        }
                    }

                    float offsetY = scrollY + distanceY;
                    // The floor is -statusBarHeight in the bottom window of a split screen and 0
                    // otherwise. The container never scrolls past it, and the title follows the
                    // offset. Example: titleHeight 120, scrollY -120, distanceY 50 gives offset
                    // -70 and translation -50, and the drag is fully used.
                    if (offsetY < (needScroll ? -statusBarHeight : 0)) {
                        int offset = Math.round(Math.max(offsetY, -(needScroll ? statusBarHeight : titleHeight)));
                        officeViewContainerSetScrollY(offset, 101);
                        titleWrap.setTranslationY(-(titleHeight + offset));
                        changeBottomToolbarScrollParam();
                        distanceY = 0;
                    } else {
                        officeViewContainerSetScrollY(needScroll ? -statusBarHeight : 0, 102);
                        titleWrap.setTranslationY(-titleHeight);
                        changeBottomToolbarScrollParam();
                        // Past the floor the title is fully hidden and only the rest goes on.
                        // Example: scrollY -30, distanceY 50, floor 0 gives scroll 0 and 20 left
                        // for the content.
                        distanceY += scrollY - (needScroll ? -statusBarHeight : 0);
                    }
                }
            }
        }
        return distanceY;
    }

    public class SsQuickOptionPicture extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            // Action 579 decides whether the clip item is offered.
            boolean isClipPicture = (boolean) getActionValue(579);
            return isClipPicture ? R.array.yozo_ui_quick_option_ss_picture : R.array.yozo_ui_quick_option_ss_picture_no_clip;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int resId) {
            return getSubQuickOptionImpl(resId);
        }

        @Override
        void setViewState() {
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int resId = v.getId();
            if (resId == R.id.yozo_ui_ss_quick_option_id_picture_clip) {//裁剪
                ReportHelper.reportSevenThree(ReportTypeEdit.ExcelMenuPicture.CUT.getName());
                performAction(622, null);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_picture_layer) {//图层
                ReportHelper.reportSevenThree(ReportTypeEdit.ExcelMenuPicture.STACK_ORDER.getName());
                showOptionFromQuick(R.id.yozo_ui_ss_option_id_picture_layer);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_picture_border) {//轮廓
                ReportHelper.reportSevenThree(ReportTypeEdit.ExcelMenuPicture.OUTLINE.getName());
                showMainOptionFromQuick(R.id.yozo_ui_main_option_id_ss_picture, R.id.yozo_ui_ss_option_id_picture_broad);
            }
        }
    }

    public class SsQuickOptionPictureRotate extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_ss_picture_rotate;
        }

        @Override
        void setViewState() {
        }

        @Override
        public boolean hasMore() {
            return false;
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int resId = v.getId();
            // Action 568 takes true for right and false for left. Action 569 takes true for
            // horizontal and false for vertical.
            Boolean isRight = true;
            Boolean isHorizontal = true;
            if (resId == R.id.yozo_ui_ss_quick_option_id_picture_rotate_right) {//向右旋转
                performAction(568, isRight);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_picture_rotate_left) {//向左旋转
                performAction(568, !isRight);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_picture_flip_horizontal) {//水平翻转
                performAction(569, isHorizontal);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_picture_flip_vertical) {//垂直翻转
                performAction(569, !isHorizontal);
            }
        }
    }

    public class SsQuickOptionChart extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_ss_chart;
        }

        @Override
        void setViewState() {
        }

        @Override
        public void onQuickOptionClicked(View v) {
            final int resId = v.getId();
            if (resId == R.id.yozo_ui_ss_quick_option_id_chart_datasource) {//图表数据源
                ReportHelper.reportSevenFive(ReportTypeEdit.ExcelMenuChart.DATA_SOURCE.getName());
                performAction(601, true);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_chart_style) {//图表样式
                ReportHelper.reportSevenFive(ReportTypeEdit.ExcelMenuChart.CHART_STYLE.getName());
                showOptionFromQuick(R.id.yozo_ui_ss_option_id_chart_style);

            } else if (resId == R.id.yozo_ui_ss_quick_option_id_chart_color_scheme) {//配色方案
                ReportHelper.reportSevenFive(ReportTypeEdit.ExcelMenuChart.CHANGE_COLOR.getName());
                showOptionFromQuick(R.id.yozo_ui_ss_option_id_chart_color_scheme);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_chart_elem) {//添加图表元素
                ReportHelper.reportSevenFive(ReportTypeEdit.ExcelMenuChart.CHART_ELEMENT.getName());
                showOptionFromQuick(R.id.yozo_ui_ss_option_id_chart_elem);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_chart_switch_row_column) {//切换行列
                ReportHelper.reportSevenFive(ReportTypeEdit.ExcelMenuChart.SWITCH_ROW_COLUMN.getName());
                performAction(586, null);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_chart_layer) {//图层
                ReportHelper.reportSevenFive(ReportTypeEdit.ExcelMenuChart.STACK_ORDER.getName());
                showOptionFromQuick(R.id.yozo_ui_ss_option_id_chart_layer);
            }
        }
    }

    public class SsQuickOptionChartSheetEdit extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_ss_chart_sheet_edit;
        }

        @Override
        void setViewState() {

        }

    }

    public class SsQuickOptionShapeEdit extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_ss_shape_edit;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int resId) {
            return getSubQuickOptionImpl(resId);
        }

        @Override
        void setViewState() {
            boolean isBold = false;
            Object actionValue = getActionValue(55);
            if (actionValue != null) {
                // Index 3 of this array is the bold flag and index 2 is the text color. With no
                // value, bold shows as unchecked.
                Object[] info = (Object[]) actionValue;
                isBold = (Boolean) info[3];
            }
            optionView.setQuickOptionItemChecked(R.id.yozo_ui_ss_sub_quick_option_id_font_bold, isBold);
            Drawable drawable = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_font_color);
            drawable = makeColorIcon(activity, drawable, textColor);
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_ss_sub_quick_option_id_font_color, drawable);

        }

        @Override
        public void onQuickOptionClicked(View v) {
            int resId = v.getId();
            if (resId == R.id.yozo_ui_ss_sub_quick_option_id_font_color) {
                Integer color = null;
                Object actionValue = getActionValue(55);
                if (actionValue != null) {
                    Object[] info = (Object[]) actionValue;
                    color = (Integer) info[2];
                }
                // A known color that differs from the last chosen textColor is applied directly in
                // one tap. An unknown or equal color opens the full color panel instead. textColor
                // must be set before this runs, since it is unboxed.
                if (color != null && color.intValue() != textColor.intValue()) {
                    performAction(61, textColor);

                } else {
                    // The main option is switched to edit first so the color panel opens under it.
                    showMainOptionFromQuick(R.id.yozo_ui_main_option_id_ss_edit, false);
                    showOptionFromQuick(R.id.yozo_ui_ss_option_id_font_color_more);
                }
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_font_size_increase) {
                performAction(688, true);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_font_size_decrease) {
                performAction(688, false);
            }else if (resId == R.id.yozo_ui_quick_option_ss_sound_input) {
                optionView.setExpanded(true);
                cellEnterEditing(false);
                showOption(R.id.yozo_ui_main_option_id_sound_input);
            }
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton buttonView, boolean isChecked) {
            int resId = buttonView.getId();
            if (resId == R.id.yozo_ui_ss_sub_quick_option_id_font_bold) {
                performAction(56, isChecked);
            }
        }
    }

    public class SsQuickOptionTextBox extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_ss_text_box;
        }

        @Override
        void setViewState() {
            boolean isBold = false;
            Object actionValue = getActionValue(55);
            if (actionValue != null) {
                Object[] info = (Object[]) actionValue;
                isBold = (Boolean) info[3];
            }
            optionView.setQuickOptionItemChecked(R.id.yozo_ui_ss_sub_quick_option_id_font_bold, isBold);

            int fillColor = (int) getActionValue(88);
            Drawable drawable = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_fill_color);
            drawable = makeColorIcon(activity, drawable, fillColor);
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_ss_quick_option_id_text_box_fill_color, drawable);

            drawable = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_font_color);
            drawable = makeColorIcon(activity, drawable, textColor);
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_ss_sub_quick_option_id_font_color, drawable);

        }

        @Override
        public void onQuickOptionClicked(View v) {
            int resId = v.getId();
            if (resId == R.id.yozo_ui_ss_quick_option_id_text_box_fill_color) {//填充色
                showOptionFromQuick(R.id.yozo_ui_ss_option_id_shape_fill_color_more);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_text_box_border) {//边框
                showMainOptionFromQuick(R.id.yozo_ui_main_option_id_ss_shape, R.id.yozo_ui_ss_option_label_shape_border);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_text_box_layer) {//文本框图层
                showOptionFromQuick(R.id.yozo_ui_ss_option_id_shape_layer);
            } else if (resId == R.id.yozo_ui_ss_sub_quick_option_id_font_color) {//字体颜色
                Integer color = null;
                // Edit modes 1 and 2 take the color from the same array as the shape editor. Mode
                // 0 takes it from the attribute Vector at index 2. Any other mode leaves it null,
                // so the panel opens.
                if (editMode == 1 || editMode == 2) {
                    Object actionValue = getActionValue(55);
                    if (actionValue != null) {
                        Object[] info = (Object[]) actionValue;
                        color = (Integer) info[2];
                    }
                } else if (editMode == 0) {
                    Vector attributes = (Vector) getActionValue(300);
                    if (attributes != null) {
                        color = (Integer) attributes.get(2);
                    }
                }
                if (color != null && color.intValue() != textColor.intValue()) {
                    performAction(61, textColor);

                } else {
                    showMainOptionFromQuick(R.id.yozo_ui_main_option_id_ss_edit, false);
                    showOptionFromQuick(R.id.yozo_ui_ss_option_id_font_color_more);
                }
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_font_size_increase) {
                performAction(688, true);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_font_size_decrease) {
                performAction(688, false);
            }
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton buttonView, boolean isChecked) {
            int resId = buttonView.getId();
            if (resId == R.id.yozo_ui_ss_sub_quick_option_id_font_bold) {
                performAction(56, isChecked);
            }
        }

    }

    public class SsQuickOptionShape extends QuickOptionAbstract {

        boolean canFillColor;

        @Override
        public int getQuickOptionRes() {
            // canFillColor is cached here and read by setViewState, so this method must run first
            // or the fill icon reflects the previous selection.
            canFillColor = (Boolean) getActionValue(115);
            return canFillColor ? R.array.yozo_ui_quick_option_ss_shape : R.array.yozo_ui_quick_option_ss_shape_no_edit;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int resId) {
            return getSubQuickOptionImpl(resId);
        }

        @Override
        void setViewState() {
            // Without fill support the no-edit list has no fill item, so no icon is drawn.
            if (canFillColor) {
                int fillColor = (int) getActionValue(88);
                Drawable drawable = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_fill_color);
                drawable = makeColorIcon(activity, drawable, fillColor);
                optionView.setQuickOptionItemDrawable(R.id.yozo_ui_ss_quick_option_id_shape_fill_color, drawable);
            }

        }

        @Override
        public void onQuickOptionClicked(View v) {
            int resId = v.getId();
            if (resId == R.id.yozo_ui_ss_quick_option_id_shape_fill_color) {
                ReportHelper.reportSevenFour(ReportTypeEdit.ExcelMenuShape.FILL_COLOR.getName());
                showOptionFromQuick(R.id.yozo_ui_ss_option_id_shape_fill_color_more);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_shape_border) {
                ReportHelper.reportSevenFour(ReportTypeEdit.ExcelMenuShape.OUTLINE.getName());
                showMainOptionFromQuick(R.id.yozo_ui_main_option_id_ss_shape, R.id.yozo_ui_ss_option_label_shape_border);
            } else if (resId == R.id.yozo_ui_ss_quick_option_id_shape_layer) {
                ReportHelper.reportSevenFour(ReportTypeEdit.ExcelMenuShape.STACK_ORDER.getName());
                showOptionFromQuick(R.id.yozo_ui_ss_option_id_shape_layer);
            }
        }

    }
}
