package com.syrotro;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;

import app.editor.EditHandler;
import com.report.ReportHelper;
import com.report.ReportTypeEdit;
import com.syrotro.vivo.office.R;
import emo.main.MainApp;
import emo.pg.ptext.PUtilities;

/**
 * Quick option sets for the pg editor, one per selection kind (text box, shape, picture, table,
 * table object, chart, sign). Each set picks its resource array, routes clicks to performAction or
 * to an option panel, and refreshes item state from getActionValue.
 */
public class ViewControllerPG extends ViewControllerBase {

    ////////////////////////////////////////////////////////////////////////////////////////////
    ////// ------------------------------- 文字快捷选项 ----------------------------------///////
    ////////////////////////////////////////////////////////////////////////////////////////////

    private Integer textColor;

    /**
     * 快捷选项计算类
     *
     */
    public class PgQuickOptionTextBox extends QuickOptionAbstract{

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_pg_text_box;
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton button, boolean isChecked) {
            switch (button.getId()) {
                case R.id.yozo_ui_pg_sub_quick_option_id_font_bold:
                    ReportHelper.reportSpecialTwo(ReportTypeEdit.PptMenuText.BOLD.getName());
                    performAction(56, isChecked);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onQuickOptionClicked(View v) {
            switch (v.getId()) {
                case R.id.yozo_ui_pg_quick_option_id_text_box_font_color:
                    ReportHelper.reportSpecialTwo(ReportTypeEdit.PptMenuText.FONT_COLOR.getName());
                    Integer color = null;

                    // The state array is read by position: index 2 is used as the selection's text
                    // color (Integer) and index 3 as its bold flag. A null array leaves color
                    // null, which opens the panel below.
                    Object [] state = (Object[]) getActionValue(55);
                    if(state != null){
                        color = (Integer)state[2];
                    }
                    // The quick button applies textColor directly only when the selection reports
                    // a color that differs from it. When the state is missing or the colors
                    // already match, the full font color panel opens instead, so tapping a color
                    // that is already applied leads to more choices.
                    if (color != null && color.intValue() != textColor.intValue()) {
                        performAction(61, textColor);
                    } else {
                        showOptionFromQuick(R.id.yozo_ui_pg_option_id_font_color_more);
                    }
                    break;
                case R.id.yozo_ui_pg_quick_option_id_text_box_fill_color:
                    showOptionFromQuick(R.id.yozo_ui_pg_option_id_shape_fill_color_more);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_text_box_layer:
                    showOptionFromQuick(R.id.yozo_ui_pg_option_id_shape_layer);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_font_size_increase:
                    ReportHelper.reportSpecialTwo(ReportTypeEdit.PptMenuText.INCREASE_FONT_SIZE.getName());
                    performAction(688, Boolean.TRUE);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_font_size_decrease:
                    ReportHelper.reportSpecialTwo(ReportTypeEdit.PptMenuText.REDUCE_FONT_SIZE.getName());
                    performAction(688, Boolean.FALSE);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_shape_border:
                    ReportHelper.reportSpecialFour(ReportTypeEdit.PptMenuShape.OUTLINE.getName());
                    // Opens the shape main option at its border label, the same target as the
                    // shape quick option's border button.
                    showMainOptionFromQuick(R.id.yozo_ui_main_option_id_pg_shape, R.id.yozo_ui_pg_option_label_shape_border);
                    break;
                case R.id.yozo_ui_quick_option_pg_sound_input:
                    // The panel is expanded first. If a view exists and is not yet editing, it
                    // enters edit mode and the main option moves to the edit tab before the sound
                    // input option is shown. With no view, only the expand and show happen.
                    optionView.setExpanded(true);
                    EditHandler currentView = MainApp.getInstance().getActiveMediator().getView();
                    if (currentView != null){
                        if(!currentView.isEditing()) {
                            MainApp.getInstance().getActiveMediator().getView().beginEdit(false);
                            optionView.switchMainOption(R.id.yozo_ui_main_option_id_pg_edit, false);
                        }
                    }
                    showOption(R.id.yozo_ui_main_option_id_sound_input);
                    break;
                default:
                    break;
            }
        }

        @Override
        void setViewState() {
            boolean isBlod = false;
            // With no state the bold item is reset to unchecked rather than keeping its previous
            // check.
            Object[] objectstate = (Object[]) getActionValue(55);
            if(objectstate!=null){
                isBlod = (boolean)objectstate[3];
            }
            optionView.setQuickOptionItemChecked(R.id.yozo_ui_pg_sub_quick_option_id_font_bold, isBlod);

            int fillColor = 0;
            // Action 88 must yield a non-null Integer here, since it is unboxed to int before the
            // fill icon is tinted.
            fillColor = (Integer) getActionValue(88);
            Drawable drawable = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_fill_color);
            drawable = makeColorIcon(activity,drawable,fillColor);
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_pg_quick_option_id_text_box_fill_color,drawable);

            drawable = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_font_color);
            drawable = makeColorIcon(activity,drawable, textColor);
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_pg_quick_option_id_text_box_font_color,drawable);
        }

    }


    ////////////////////////////////////////////////////////////////////////////////////////////
    ////// ------------------------------- 形状快捷选项 ----------------------------------///////
    ////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 快捷选项计算类
     *
     */
    public class PgQuickOptionShape extends QuickOptionAbstract {

        /**
         * Cached from action 115 each time the resource array is chosen. setViewState reads it, so
         * getQuickOptionRes must run first; before that it stays false and the fill icon is never
         * refreshed.
         */
        boolean canFillColor = false;

        @Override
        public int getQuickOptionRes() {
            canFillColor = (boolean)getActionValue(115);
            if(canFillColor) {
                return R.array.yozo_ui_quick_option_pg_shape;
            }else{
                return R.array.yozo_ui_quick_option_pg_shape_no_edit;
            }
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int id){
            return getSubQuickOptionImpl(id);
        }

        @Override
        public void onQuickOptionClicked(View v) {
            switch (v.getId()) {
                case R.id.yozo_ui_pg_quick_option_id_shape_fill_color:
                    ReportHelper.reportSpecialFour(ReportTypeEdit.PptMenuShape.FILL_COLOR.getName());
                    showOptionFromQuick(R.id.yozo_ui_pg_option_id_shape_fill_color_more);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_shape_layer:
                    ReportHelper.reportSpecialFour(ReportTypeEdit.PptMenuShape.STACK_ORDER.getName());
                    showOptionFromQuick(R.id.yozo_ui_pg_option_id_shape_layer);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_shape_border:
                    ReportHelper.reportSpecialFour(ReportTypeEdit.PptMenuShape.OUTLINE.getName());
                    showMainOptionFromQuick(R.id.yozo_ui_main_option_id_pg_shape, R.id.yozo_ui_pg_option_label_shape_border);
                    break;
                case R.id.yozo_ui_quick_option_pg_sound_input:
                    optionView.setExpanded(true);
                    EditHandler currentView = MainApp.getInstance().getActiveMediator().getView();
                    if (currentView != null){
                        if(!currentView.isEditing()) {
                            MainApp.getInstance().getActiveMediator().getView().beginEdit(false);
                            optionView.switchMainOption(R.id.yozo_ui_main_option_id_pg_edit, false);
                        }
                    }
                    showOption(R.id.yozo_ui_main_option_id_sound_input);
                    break;
                default:
                    break;
            }
        }

        @Override
        void setViewState() {
            // Without fill support the array has no fill item, so its icon is skipped.
            if(canFillColor){
                int fillColor = 0;
                Drawable drawable;
                fillColor =  (Integer)getActionValue(88);
                drawable = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_fill_color);
                drawable = makeColorIcon(activity,drawable,fillColor);
                optionView.setQuickOptionItemDrawable(R.id.yozo_ui_pg_quick_option_id_shape_fill_color, drawable);
            }
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////
    ////// ------------------------------- 图片快捷选项 ----------------------------------///////
    ////////////////////////////////////////////////////////////////////////////////////////////

    public class PgQuickOptionPictureRotate extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_pg_picture_rotate;
        }

        @Override
        public boolean hasMore() {
            return false;
        }

        @Override
        public void onQuickOptionClicked(View v) {
            // min and max are just false and true. Rotate right and flip horizontal pass true,
            // while rotate left and flip vertical pass false, to actions 568 and 569 respectively.
            Boolean min = false, max = true;
            switch (v.getId()) {
                //旋转对象
                case R.id.yozo_ui_pg_quick_option_id_picture_rotate_right:
                    performAction(568, max);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_picture_rotate_left:
                    performAction(568, min);
                    break;
                //翻转对象
                case R.id.yozo_ui_pg_quick_option_id_picture_flip_horizontal:
                    performAction(569, max);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_picture_flip_vertical:
                    performAction(569, min);
                    break;
                default:
                    break;
            }
        }

        @Override
        void setViewState() {

        }
    }

    /**
     * 快捷选项计算类
     *
     */
    public class PgQuickOptionPicture extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            // When action 579 reports true the full picture array is used; otherwise the array
            // without the clip item.
            boolean hasPath = (boolean)getActionValue(579);
            if(hasPath) {
                return R.array.yozo_ui_quick_option_pg_picture;
            }else
                return R.array.yozo_ui_quick_option_pg_picture_no_clip;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int id){
            return getSubQuickOptionImpl(id);
        }

        @Override
        public void onQuickOptionClicked(View v) {
            switch (v.getId()) {
                case R.id.yozo_ui_pg_quick_option_id_picture_clip:
                    ReportHelper.reportSpecialThree(ReportTypeEdit.PptMenuPicture.CUT.getName());
                    // Clipping and the chart data source and row/column switch below take no
                    // argument, so null is passed.
                    performAction(622, null);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_picture_layer:
                    ReportHelper.reportSpecialThree(ReportTypeEdit.PptMenuPicture.STACK_ORDER.getName());
                    showOptionFromQuick(R.id.yozo_ui_pg_option_id_picture_layer);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_picture_border:
                    ReportHelper.reportSpecialThree(ReportTypeEdit.PptMenuPicture.OUTLINE.getName());
                    showMainOptionFromQuick(R.id.yozo_ui_main_option_id_pg_picture, R.id.yozo_ui_pg_option_label_picture_border);
                    break;
                default:
                    break;
            }
        }

        @Override
        void setViewState() {

        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    ////// ------------------------------- 表格快捷选项 ----------------------------------///////
    ////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 快捷选项计算类
     *
     */

    public class PgQuickOptionTable extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_pg_free_table;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int id){
            return getSubQuickOptionImpl(id);
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton button, boolean isChecked) {
            switch (button.getId()) {
                case R.id.yozo_ui_wp_quick_option_id_table_bold:
                    performAction(56, isChecked);
                    break;
                default:
                    break;
            }
            // After the bold case the event always goes on to the base class as well, which the
            // text box handler does not do.
            super.onQuickOptionCheckChanged(button, isChecked);
        }

        @Override
        public void onQuickOptionClicked(View v) {
            switch (v.getId()) {
                case R.id.yozo_ui_wp_quick_option_id_table_font_color:
                    Integer color = null;
                    Object [] state = (Object[]) getActionValue(55);
                    if(state != null){
                        color = (Integer)state[2];
                    }
                    // Unlike the text box button, a missing state here applies textColor rather
                    // than opening the panel. Only an exact match with the selection color opens
                    // the full font color panel.
                    if (color == null || !color.equals(textColor)) {
                        performAction(61, textColor);
                    } else {
                        showOptionFromQuick(R.id.yozo_ui_pg_option_id_font_color_more);
                    }
                    break;
                case R.id.yozo_ui_wp_quick_option_id_table_fill_color:
                    // The main option is switched to the table tab (with false) before the panel
                    // is shown. The border button below uses the same order.
                    showMainOptionFromQuick(R.id.yozo_ui_main_option_id_pg_table, false);
                    showOptionFromQuick(R.id.yozo_ui_wp_option_id_cell_fill_color_more);
                    break;
                case R.id.yozo_ui_wp_quick_option_id_table_border:
                    showMainOptionFromQuick(R.id.yozo_ui_main_option_id_pg_table, false);
                    showOptionFromQuick(R.id.yozo_ui_wp_option_id_table_border_more);
                    break;
                case R.id.yozo_ui_quick_option_pg_sound_input:
                    // Same flow as the text box sound input, except the main option is not
                    // switched to the edit tab after beginEdit.
                    optionView.setExpanded(true);
                    EditHandler currentView = MainApp.getInstance().getActiveMediator().getView();
                    if (currentView != null){
                        if(!currentView.isEditing()) {
                            MainApp.getInstance().getActiveMediator().getView().beginEdit(false);
                        }
                    }
                    showOption(R.id.yozo_ui_main_option_id_sound_input);
                    break;
                default:
                    break;
            }
        }

        @Override
        void setViewState() {

            // With no state the bold item keeps whatever check it had, unlike the text box, which
            // resets it to false.
            Object [] state = (Object [])getActionValue(55);
            if(state != null) {
                boolean isBold = (boolean) state[3];
                optionView.setQuickOptionItemChecked(R.id.yozo_ui_wp_quick_option_id_table_bold, isBold);
            }

            Drawable drawable = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_font_color);
            drawable = makeColorIcon(activity,drawable, textColor);
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_wp_quick_option_id_table_font_color,drawable);

            // The cell fill icon is refreshed only while an active editor exists; otherwise it
            // keeps its last drawable.
            if(PUtilities.getActiveEditor() != null) {
                Integer cellFillColor = null;
                cellFillColor = (Integer) getActionValue(148);
                // With no cell fill color reported, the icon is tinted with the white resource
                // color so it still shows a swatch.
                if (cellFillColor == null) {
                    cellFillColor = activity.getResources().getColor(com.syrotro.upgrade.R.color.white);
                }
                drawable = activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_fill_color);
                drawable = makeColorIcon(activity, drawable, cellFillColor);
                optionView.setQuickOptionItemDrawable(R.id.yozo_ui_wp_quick_option_id_table_fill_color, drawable);
            }
        }

    }

    public class PgQuickOptionTableObject extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_pg_free_table_select;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int id){
            return getSubQuickOptionImpl(id);
        }

        @Override
        public void onQuickOptionClicked(View v) {
            // Each layer button maps to its own code for action 123: up 2, top 4, down 1, bottom
            // 3.
            int tab = 0;
            switch (v.getId()) {
                //调整对象层次
                case R.id.yozo_ui_pg_quick_option_id_object_layer_move_up:
                    tab = 2;
                    break;
                case R.id.yozo_ui_pg_quick_option_id_object_layer_move_top:
                    tab = 4;
                    break;
                case R.id.yozo_ui_pg_quick_option_id_object_layer_move_down:
                    tab = 1;
                    break;
                case R.id.yozo_ui_pg_quick_option_id_object_layer_move_bottom:
                    tab = 3;
                    break;
                // Unknown ids return early, so action 123 never runs with the initial 0.
                default:
                    return;
            }
            performAction(123,  tab);
        }

        @Override
        void setViewState() {

        }
    }

    public class PgQuickOptionChart extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_pg_chart;
        }

        @Override
        public void onQuickOptionClicked(View v) {
            switch (v.getId()) {
                case R.id.yozo_ui_pg_quick_option_id_chart_datasource:
                    ReportHelper.reportSpecialFive(ReportTypeEdit.PptMenuChart.DATA_SOURCE.getName());
                    performAction(587, null);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_chart_color_scheme:
                    ReportHelper.reportSpecialFive(ReportTypeEdit.PptMenuChart.CHANGE_COLOR.getName());
                    showOptionFromQuick(R.id.yozo_ui_pg_option_id_chart_color_scheme);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_chart_style:
                    ReportHelper.reportSpecialFive(ReportTypeEdit.PptMenuChart.CHART_STYLE.getName());
                    showOptionFromQuick(R.id.yozo_ui_pg_option_id_chart_style);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_chart_elem:
                    ReportHelper.reportSpecialFive(ReportTypeEdit.PptMenuChart.CHART_ELEMENT.getName());
                    showOptionFromQuick(R.id.yozo_ui_pg_option_id_chart_elem);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_chart_switch_row_column:
                    ReportHelper.reportSpecialFive(ReportTypeEdit.PptMenuChart.SWITCH_ROW_COLUMN.getName());
                    performAction(586, null);
                    break;
                case R.id.yozo_ui_pg_quick_option_id_chart_layer:
                    ReportHelper.reportSpecialFive(ReportTypeEdit.PptMenuChart.STACK_ORDER.getName());
                    showOptionFromQuick(R.id.yozo_ui_pg_option_id_chart_layer);
                    break;
                default:
                    break;
            }
        }

        @Override
        void setViewState() {

        }
    }

    /**
     * 添加签字完整功能
     */
    private class PgQuickOptionSign extends QuickOptionSign {

        /**
         * Fills the resource and id fields read by QuickOptionSign, pointing its sub quick options
         * and its sign and edit main options at the pg variants.
         */
        PgQuickOptionSign() {
            subQuickOptionSignRes = R.array.yozo_ui_sub_quick_option_pg_sign;
            subQuickOptionIdSignPen = R.id.yozo_ui_pg_sub_quick_option_id_sign_pen;
            subQuickOptionIdSignFluorescent = R.id.yozo_ui_pg_sub_quick_option_id_sign_fluorescent;
            subQuickOptionIdSignRubber = R.id.yozo_ui_pg_sub_quick_option_id_sign_rubber;

            mainOptionIdSign = R.id.yozo_ui_main_option_id_pg_sign;
            mainOptionIdEdit = R.id.yozo_ui_main_option_id_pg_edit;
        }
    }


}
