package com.syrotro;

import android.view.View;
import android.widget.TextView;
import com.report.ReportHelper;
import com.report.ReportTypeEdit;
import com.syrotro.ui.dialog.ShapeSizeAndMarginSettingDialog;
import com.syrotro.ui.widget.HorizontalNumberPicker;
import com.syrotro.ui.widget.OptionGroupButton;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.utils.SharePrefsHelper;
import com.syrotro.vivo.office.R;
import java.util.ArrayList;

public class ViewControllerWP extends ViewControllerBase implements AppFrameActivityAbstract.ViewModeCallback {

    /**
     * The font-colour and highlight maps hold {colour, item id} rows. Their colours are read from
     * the activity's resources in field initializers, so the activity must already be set when
     * this inner instance is created.
     */
    private class WpEditOption extends ViewControllerBase.OptionAbstract implements View.OnClickListener,
            OptionGroupRecyclerView.Callback, HorizontalNumberPicker.Callback {
        // --- 公共View ---
        /**
         * 详细信息Layout
         */
        private View detailView;
        // ------------------------------------
        // --- 字体配置 ---
        /**
         * 字号显示
         */
        private TextView fontSizeText;
        /**
         * As blank finals, each of these must be assigned exactly once in every constructor of
         * this class.
         */
        private final int COLUMUN_1;
        private final int COLUMUN_2;
        private final int COLUMUN_3;
        private final int COLUMUN_4;
        /**
         * 常用字体名称
         */
        private OptionGroupButton fontNameGroupButton;
        /**
         * 字体颜色配置列表索引
         */
        private final int[][] FONT_COLOR_MAP = {
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black_000000),
                        R.id.yozo_ui_wp_option_id_font_color_black},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue),
                        R.id.yozo_ui_wp_option_id_font_color_blue},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green),
                        R.id.yozo_ui_wp_option_id_font_color_green},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow),
                        R.id.yozo_ui_wp_option_id_font_color_yellow},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red),
                        R.id.yozo_ui_wp_option_id_font_color_red}};

        /**
         * 高亮颜色配置列表索引
         */
        private final int[][] HIGHLIGHT_COLOR_MAP = {
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none),
                        R.id.yozo_ui_wp_option_id_highlight_color_none},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_highlight_cyan),
                        R.id.yozo_ui_wp_option_id_highlight_color_cyan},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_highlight_green),
                        R.id.yozo_ui_wp_option_id_highlight_color_green},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_highlight_yellow),
                        R.id.yozo_ui_wp_option_id_highlight_color_yellow},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_highlight_magenta),
                        R.id.yozo_ui_wp_option_id_highlight_color_magenta}};
        // ------------------------------------
    }

    /**
     * The option page for a selected shape. Item clicks drive actions or open sub-pages, and
     * setViewState syncs visibility and checked items with the current selection.
     */
    private class WpShapeOption extends ViewControllerBase.OptionAbstract implements View.OnClickListener,
            OptionGroupRecyclerView.Callback {
        /**
         * 详细信息Layout
         */
        private View detailView;
        /**
         * 快捷功能
         */
        private OptionGroupRecyclerView quickFunView;

        /**
         * This list is reloaded from shared preferences on every setViewState and is never null
         * afterwards.
         */
        private ArrayList<Integer> currentShapeIndexList;

        /**
         * The helper is recreated against the "Yozo_InsertShape" store on every setViewState call.
         */
        private SharePrefsHelper sharePrefsHelper;

        // --- 填充色 ---
        private OptionGroupRecyclerView fillColorView;
        // ------------
        // --- 边框线 ---
        private  OptionGroupRecyclerView borderColorView;
        private  OptionGroupRecyclerView borderTypeView;
        private  OptionGroupRecyclerView borderWidthView;
        // ------------
        // --- 形状效果 ---
        private  OptionGroupRecyclerView shapeEffectView;
        // -------------
        // --- 段落对齐 ---
        private  OptionGroupRecyclerView textAlignView;
        /**
         * 左右对齐配置列表索引
         */
        private final int[][] SHAPE_PARA_HOR_ALIGN_MAP = {{0, R.id.yozo_ui_wp_option_id_shape_para_hor_align_left},
                {1, R.id.yozo_ui_wp_option_id_shape_para_hor_align_center},
                {2, R.id.yozo_ui_wp_option_id_shape_para_hor_align_right}};
        /**
         * 上下对齐配置列表索引
         */
        private final int[][] SHAPE_PARA_VER_ALIGN_MAP = {{0, R.id.yozo_ui_wp_option_id_shape_para_ver_align_top},
                {1, R.id.yozo_ui_wp_option_id_shape_para_ver_align_middle},
                {2, R.id.yozo_ui_wp_option_id_shape_para_ver_align_bottom}};

        /**
         * The layout is inflated with no parent, so detailView is not attached to any container
         * here. quickFunView is looked up inside it.
         */
        WpShapeOption() {
            detailView = View.inflate(activity,
                    R.layout.yozo_ui_option_page_layout_wp_shape,
                    null);
            quickFunView = detailView
                    .findViewById(R.id.yozo_ui_wp_option_id_shape_quick_function);
        }


        /**
         * Fill, border and align expand the option panel and bring the matching item into view.
         * Surround and layer expand it and open a separate option page. Style and unknown ids do
         * nothing.
         */
        @Override
        public void onQuickOptionClicked(int optionId) {
            switch (optionId) {
                case R.id.yozo_ui_quick_option_wp_shape_style:
                    break;
                case R.id.yozo_ui_quick_option_wp_shape_fill:
                    optionView.setExpanded(true);
                    optionView.makeOptionItemVisible(R.id.yozo_ui_option_label_wp_shape_fill_color);
                    break;
                case R.id.yozo_ui_quick_option_wp_shape_border:
                    optionView.setExpanded(true);
                    optionView.makeOptionItemVisible(R.id.yozo_ui_option_label_wp_shape_border_color);
                    break;
                case R.id.yozo_ui_quick_option_wp_shape_surround:
                    optionView.setExpanded(true);
                    showOption(R.id.yozo_ui_wp_option_id_shape_surround);
                    break;
                case R.id.yozo_ui_quick_option_wp_shape_align:
                    optionView.setExpanded(true);
                    optionView.makeOptionItemVisible(R.id.yozo_ui_wp_option_id_shape_text_align);
                    break;
                case R.id.yozo_ui_quick_option_wp_shape_layer:
                    optionView.setExpanded(true);
                    showOption(R.id.yozo_ui_wp_option_id_shape_layer);
                    break;
                default:
            }
        }

        /**
         * Dispatch is on the id of the group view first, then on the item id; an item id that is
         * not listed under its group is ignored.
         */
        @Override
        public void onItemClicked(OptionGroupRecyclerView view, int itemId) {
            final int viewId = view.getId();
            if (viewId == R.id.yozo_ui_wp_option_id_shape_quick_function) {
                // Rotate right and left use the same action and differ only by the boolean
                // argument. Flip horizontal and vertical do the same. Both directions report the
                // same ROTATE or FLIP name.
                if (itemId == R.id.yozo_ui_wp_option_id_shape_rotate_right) {
                    performAction(568, true);
                    ReportHelper.reportShapeOption(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ShapeOption.ROTATE.getName());
                } else if (itemId == R.id.yozo_ui_wp_option_id_shape_rotate_left) {
                    performAction(568, false);
                    ReportHelper.reportShapeOption(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ShapeOption.ROTATE.getName());
                } else if (itemId == R.id.yozo_ui_wp_option_id_shape_flip_horizontal) {
                    performAction(569, true);
                    ReportHelper.reportShapeOption(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ShapeOption.FLIP.getName());
                } else if (itemId == R.id.yozo_ui_wp_option_id_shape_flip_vertical) {
                    performAction(569, false);
                    ReportHelper.reportShapeOption(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ShapeOption.FLIP.getName());
                } else if (itemId == R.id.yozo_ui_wp_option_id_shape_size) {
                    // The size dialog opens only when 544 returns a value; otherwise a toast asks
                    // for an object to be selected. The margin branch below checks 249 through
                    // activity.getActionValue instead. Reporting happens only when the dialog is
                    // shown.
                    if (getActionValue(544) == null) {
                        showToastMessage(activity.getString(R.string.yozo_ui_ss_option_text_select_object_hint));
                    } else {
                        new ShapeSizeAndMarginSettingDialog(castActivity(),
                                R.string.yozo_ui_shape_option_size_text).show();
                        ReportHelper.reportShapeOption(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ShapeOption.SIZE.getName());
                    }
                } else if (itemId == R.id.yozo_ui_wp_option_id_shape_margin) {
                    if (activity.getActionValue(249) == null) {
                        showToastMessage(activity.getString(R.string.yozo_ui_ss_option_text_select_object_hint));
                    } else {
                        new ShapeSizeAndMarginSettingDialog(castActivity(),
                                R.string.yozo_ui_shape_option_magin_text).show();
                        ReportHelper.reportShapeOption(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ShapeOption.MARGIN.getName());
                    }
                }
            } else if (viewId == R.id.yozo_ui_wp_option_id_shape_insert) {
                // Each quick-insert item performs its own action and then records its own index
                // through processCurrentShape. For example, item 02 sends {1, 1} and records 0,
                // and item 04 sends {2, 9} and records 7. Item 01 alone uses action 42 with a null
                // argument.
                if (itemId == R.id.yozo_ui_wp_option_id_shape_insert_01) {
                    performAction(42, null);
                    processCurrentShape(6);
                } else if (itemId == R.id.yozo_ui_wp_option_id_shape_insert_02) {
                    performAction(41, new int[]{1, 1});
                    processCurrentShape(0);
                } else if (itemId == R.id.yozo_ui_wp_option_id_shape_insert_03) {
                    performAction(41,
                            new int[]{2, 1});
                    processCurrentShape(13);
                } else if (itemId == R.id.yozo_ui_wp_option_id_shape_insert_04) {
                    performAction(41,
                            new int[]{2, 9});
                    processCurrentShape(7);
                } else if (itemId == R.id.yozo_ui_wp_option_id_shape_insert_05) {
                    performAction(41,
                            new int[]{2, 7});
                    processCurrentShape(8);
                } else if (itemId == R.id.yozo_ui_wp_option_id_shape_insert_more) {
                    showOption(R.id.yozo_ui_wp_option_id_shape_insert_more);
                }
            } else if (viewId == R.id.yozo_ui_wp_option_id_shape_fill_color) {
                // In the colour, border and effect groups, only the "more" item is handled in this
                // method; other items in those groups are not acted on here.
                if (itemId == R.id.yozo_ui_wp_option_id_shape_fill_color_more) {
                    showOption(R.id.yozo_ui_wp_option_id_shape_fill_color_more);
                }
            } else if (viewId == R.id.yozo_ui_wp_option_id_shape_border_color) {
                if (itemId == R.id.yozo_ui_wp_option_id_shape_border_color_more) {
                    showOption(R.id.yozo_ui_wp_option_id_shape_border_color_more);
                }
            } else if (viewId == R.id.yozo_ui_wp_option_id_shape_border_type) {
                if (itemId == R.id.yozo_ui_wp_option_id_shape_border_type_more) {
                    showOption(R.id.yozo_ui_wp_option_id_shape_border_type_more);
                }
            } else if (viewId == R.id.yozo_ui_wp_option_id_shape_border_width) {
                if (itemId == R.id.yozo_ui_wp_option_id_shape_border_width_more) {
                   showOption(R.id.yozo_ui_wp_option_id_shape_border_width_more);
                }
            } else if (viewId == R.id.yozo_ui_wp_option_id_shape_effect_type) {
                if (itemId == R.id.yozo_ui_wp_option_id_shape_effect_more) {
                    showOption(R.id.yozo_ui_wp_option_id_shape_effect_more);
                }
            }

        }


        /**
         * The value argument is ignored. Every call rebuilds the page from the current selection
         * and from the stored insert-shape list. Each (Boolean), (Integer) or (Float) cast below
         * unboxes, so the matching getActionValue call must not return null here, or a
         * NullPointerException is thrown.
         */
        @Override
        void setViewState(Object value) {
            sharePrefsHelper = new SharePrefsHelper(activity, "Yozo_InsertShape");
            // The stored object is cast without a check, so whatever is saved under "CurrentShape"
            // must be an ArrayList<Integer>. A null result, meaning nothing stored, becomes an
            // empty list.
            currentShapeIndexList = (ArrayList<Integer>) sharePrefsHelper.getObject("CurrentShape");
            if (currentShapeIndexList == null) {
                currentShapeIndexList = new ArrayList<>();
            }
            // The quick-function set depends on the selection. Text objects get the full group,
            // lines get the line group, and any other object gets the no-rotate group. Value 570
            // is read only when 411 is false.
            final boolean isTextObject = (Boolean) getActionValue(411);
            if (isTextObject) {
                quickFunView.setData(R.array.yozo_ui_option_group_wp_shape_quick_function_group);
            } else {
                boolean forLine = (boolean) getActionValue(570);
                if (forLine) {
                    quickFunView.setData(R.array.yozo_ui_option_group_wp_shape_quick_function_group_for_line);
                } else {
                    quickFunView
                            .setData(R.array.yozo_ui_option_group_wp_shape_quick_function_group_for_no_rotate);
                }
            }

            // --- 填充色 ---
            final boolean fillEnabled = (Boolean) getActionValue(115);
            // The fill label, colour list and divider are always shown or hidden together. The
            // checked item is the first map row whose colour equals the current fill colour. If
            // none matches, -1 is passed on.
            if (fillEnabled) {
                detailView.findViewById(
                        R.id.yozo_ui_option_label_wp_shape_fill_color)
                        .setVisibility(View.VISIBLE);
                fillColorView.setVisibility(View.VISIBLE);
                detailView.findViewById(
                        R.id.yozo_ui_wp_option_id_shape_fill_color_div)
                        .setVisibility(View.VISIBLE);
                final int fillColor = (Integer) getActionValue(
                        90);
                int itemId = -1;
                for (int i = 0; i < SHAPE_FILL_COLOR_MAP.length; i++) {
                    if (fillColor == SHAPE_FILL_COLOR_MAP[i][0]) {
                        itemId = SHAPE_FILL_COLOR_MAP[i][1];
                        break;
                    }
                }
                fillColorView.setGroupCheckedItem(
                        R.id.yozo_ui_wp_option_id_shape_fill_color_group,
                        itemId);
            } else {
                detailView.findViewById(
                        R.id.yozo_ui_option_label_wp_shape_fill_color)
                        .setVisibility(View.GONE);
                fillColorView.setVisibility(View.GONE);
                detailView.findViewById(
                        R.id.yozo_ui_wp_option_id_shape_fill_color_div)
                        .setVisibility(View.GONE);
            }
            // ------------
            // --- 边框线 ---
            final boolean borderColorEnabled = (Boolean) getActionValue(
                    117);
            final boolean borderTypeEnabled = (Boolean) getActionValue(
                    119);
            final boolean borderWidthEnabled = (Boolean) getActionValue(
                    118);
            // The border label and divider are hidden only when colour, type and width are all
            // disabled. If any one is enabled, both are shown and each of the three lists is
            // toggled on its own flag.
            if (!(borderColorEnabled || borderTypeEnabled
                    || borderWidthEnabled)) {
                detailView.findViewById(
                        R.id.yozo_ui_option_label_wp_shape_border_color)
                        .setVisibility(View.GONE);
                borderColorView.setVisibility(View.GONE);
                borderTypeView.setVisibility(View.GONE);
                borderWidthView.setVisibility(View.GONE);
                detailView.findViewById(
                        R.id.yozo_ui_wp_option_id_shape_border_div)
                        .setVisibility(View.GONE);
            } else {
                detailView.findViewById(
                        R.id.yozo_ui_option_label_wp_shape_border_color)
                        .setVisibility(View.VISIBLE);
                detailView.findViewById(
                        R.id.yozo_ui_wp_option_id_shape_border_div)
                        .setVisibility(View.VISIBLE);
                // - 颜色
                if (borderColorEnabled) {
                    borderColorView.setVisibility(View.VISIBLE);
                    final int borderColor = (Integer) getActionValue(
                            96);
                    int itemId = -1;
                    for (int i = 0; i < SHAPE_BORDER_COLOR_MAP.length; i++) {
                        if (borderColor == SHAPE_BORDER_COLOR_MAP[i][0]) {
                            itemId = SHAPE_BORDER_COLOR_MAP[i][1];
                            break;
                        }
                    }
                    ((OptionGroupRecyclerView) detailView
                            .findViewById(R.id.yozo_ui_wp_option_id_shape_border_color))
                            .setGroupCheckedItem(
                                    R.id.yozo_ui_wp_option_id_shape_border_color_group,
                                    itemId);
                } else {
                    borderColorView.setVisibility(View.GONE);
                }
                // - 类型
                if (borderTypeEnabled) {
                    borderTypeView.setVisibility(View.VISIBLE);
                    final int borderType = (Integer)getActionValue(
                                    98);
                    int itemId = -1;
                    for (int i = 0; i < SHAPE_BORDER_TYPE_MAP.length; i++) {
                        if (borderType == SHAPE_BORDER_TYPE_MAP[i][0]) {
                            itemId = SHAPE_BORDER_TYPE_MAP[i][1];
                            break;
                        }
                    }
                    ((OptionGroupRecyclerView) detailView
                            .findViewById(R.id.yozo_ui_wp_option_id_shape_border_type))
                            .setGroupCheckedItem(
                                    R.id.yozo_ui_wp_option_id_shape_border_type_group,
                                    itemId);
                } else {
                    borderTypeView.setVisibility(View.GONE);
                }
                // - 粗细
                if (borderWidthEnabled) {
                    borderWidthView.setVisibility(View.VISIBLE);
                    // The width is a Float compared by exact equality with the map's first column,
                    // so a width that differs only by rounding matches no row and leaves itemId at
                    // -1.
                    final float borderWidth = (Float) getActionValue(
                           97);
                    int itemId = -1;
                    for (int i = 0; i < SHAPE_BORDER_WIDTH_MAP.length; i++) {
                        if (borderWidth == SHAPE_BORDER_WIDTH_MAP[i][0]) {
                            itemId = SHAPE_BORDER_WIDTH_MAP[i][1];
                            break;
                        }
                    }
                    ((OptionGroupRecyclerView) detailView
                            .findViewById(R.id.yozo_ui_wp_option_id_shape_border_width))
                            .setGroupCheckedItem(
                                    R.id.yozo_ui_wp_option_id_shape_border_width_group,
                                    itemId);
                } else {
                    borderWidthView.setVisibility(View.GONE);
                }
            }
            // ------------

            // --- 形状效果 ---
            final int shapeShadowInfo = (Integer) getActionValue(
                    120);
            // The effect section is shown for any value other than -1 from 120. The checked shadow
            // item comes from a separate read of 100.
            if (shapeShadowInfo != -1) {
                detailView.findViewById(
                        R.id.yozo_ui_wp_option_id_shape_effect_type_tv)
                        .setVisibility(View.VISIBLE);
                shapeEffectView.setVisibility(View.VISIBLE);
                detailView.findViewById(
                        R.id.yozo_ui_wp_option_id_shape_effect_type_div)
                        .setVisibility(View.VISIBLE);

                final int shadowType = (Integer) getActionValue(100);
                int itemId = -1;
                for (int i = 0; i < SHAPE_EFFECT_SHADOW_MAP.length; i++) {
                    if (shadowType == SHAPE_EFFECT_SHADOW_MAP[i][0]) {
                        itemId = SHAPE_EFFECT_SHADOW_MAP[i][1];
                        break;
                    }
                }
                ((OptionGroupRecyclerView) detailView
                        .findViewById(R.id.yozo_ui_wp_option_id_shape_effect_type))
                        .setGroupCheckedItem(
                                R.id.yozo_ui_wp_option_id_shape_effect_group,
                                itemId);
            } else {
                detailView.findViewById(
                        R.id.yozo_ui_wp_option_id_shape_effect_type_tv)
                        .setVisibility(View.GONE);
                shapeEffectView.setVisibility(View.GONE);
                detailView.findViewById(
                        R.id.yozo_ui_wp_option_id_shape_effect_type_div)
                        .setVisibility(View.GONE);
            }
            // ------------
            // --- 形状对齐 ---
            if (isTextObject) {
                textAlignView.setVisibility(View.VISIBLE);
                detailView.findViewById(
                        R.id.yozo_ui_wp_option_id_shape_text_align_div)
                        .setVisibility(View.VISIBLE);

                // When paraAttrs is null, the text-align view and divider are still shown but
                // neither group's checked item is touched, so whatever was checked before stays
                // checked.
                final Object[] paraAttrs = (Object[]) getActionValue(55);
                if (paraAttrs != null) {
                    int itemId = -1;
                    // - 左右
                    for (int i = 0; i < SHAPE_PARA_HOR_ALIGN_MAP.length; i++) {
                        // Horizontal alignment is read from index 7 and vertical from index 12 of
                        // paraAttrs. The map rows pair 0, 1, 2 with left/center/right (and
                        // top/middle/bottom) item ids, e.g. value 1 checks the center item. The
                        // value is the same on every pass of the loop.
                        final int paraHorAlign = (Integer) paraAttrs[7];
                        if (paraHorAlign == SHAPE_PARA_HOR_ALIGN_MAP[i][0]) {
                            itemId = SHAPE_PARA_HOR_ALIGN_MAP[i][1];
                            break;
                        }
                    }
                    ((OptionGroupRecyclerView) detailView
                            .findViewById(R.id.yozo_ui_wp_option_id_shape_text_align))
                            .setGroupCheckedItem(
                                    R.id.yozo_ui_wp_option_id_shape_para_hor_group,
                                    itemId);
                    // - 上下
                    itemId = -1;
                    // itemId was reset to -1 just above, so a horizontal match cannot carry over
                    // into the vertical group. Both groups live in the same text_align view and
                    // are checked separately.
                    for (int i = 0; i < SHAPE_PARA_VER_ALIGN_MAP.length; i++) {
                        final int paraVerAlign = (Integer) paraAttrs[12];

                        if (paraVerAlign == SHAPE_PARA_VER_ALIGN_MAP[i][0]) {
                            itemId = SHAPE_PARA_VER_ALIGN_MAP[i][1];
                            break;
                        }
                    }
                    ((OptionGroupRecyclerView) detailView
                            .findViewById(R.id.yozo_ui_wp_option_id_shape_text_align))
                            .setGroupCheckedItem(
                                    R.id.yozo_ui_wp_option_id_shape_para_ver_group,
                                    itemId);
                }
            } else {
                textAlignView.setVisibility(View.GONE);
                detailView.findViewById(
                        R.id.yozo_ui_wp_option_id_shape_text_align_div)
                        .setVisibility(View.GONE);
            }
            // ------------
        }
    }
}
