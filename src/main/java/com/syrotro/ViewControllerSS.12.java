package com.syrotro;
import android.view.View;
import android.view.ViewGroup;
import com.report.ReportHelper;
import com.report.ReportTypeEdit;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.dialog.ShapeSizeAndMarginSettingDialog;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.utils.SharePrefsHelper;
import com.syrotro.vivo.office.R;
import java.util.ArrayList;

public class ViewControllerSS extends ViewControllerBase {

    /**
     * Option page for a selected picture in a spreadsheet. The groups write values through
     * performAction, and setViewState reads the same action ids back, so each value written
     * through a map must be found again by that map.
     */
    private class SsPictureOption extends OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback {
        /**
         * Inflated as a field initializer, so it exists before the constructor body looks up the
         * groups inside it.
         */
        private final View detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_picture, null);
        private final OptionGroupRecyclerView quickFunView;  // 快速功能
        private final OptionGroupRecyclerView pictureEffectView;  // 图片特效
        private final OptionGroupRecyclerView borderColorView;  // 边框颜色
        private final OptionGroupRecyclerView borderTypeView;  // 边框类型
        private final OptionGroupRecyclerView borderWidthView;  // 边框粗细

        SsPictureOption() {
            super(true);
            quickFunView = detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_edit);
            quickFunView.setCallback(this);

            pictureEffectView = detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_effect);
            pictureEffectView.setCallback(this);

            borderColorView = detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_broad_color);
            borderColorView.setCallback(this);

            borderTypeView = detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_border_type);
            borderTypeView.setCallback(this);

            borderWidthView = detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_border_width);
            borderWidthView.setCallback(this);

            detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_layer).setOnClickListener(this);

            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        @Override
        public int getQuickOptionRes(boolean isReportMode) {
            return 0;
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.yozo_ui_ss_option_id_picture_layer) {
                ReportHelper.reportDocTypeButtonEleven(ReportHelper.DocType.SS.getType(), ReportTypeEdit.PictureOption.STACK_ORDER.getName());
                showOption(R.id.yozo_ui_ss_option_id_picture_layer);
            }

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView group, int groupIndex, int checkedId) {
            int id = group.getId();
            if (id == R.id.yozo_ui_ss_option_id_picture_effect) {
                // A checked id not found in the map sends 0, which is also the first row's value.
                int selectIdx = 0;
                for (int i = 0; i < SHAPE_EFFECT_SHADOW_MAP.length; i++) {
                    if (checkedId == SHAPE_EFFECT_SHADOW_MAP[i][1]) {
                        selectIdx = SHAPE_EFFECT_SHADOW_MAP[i][0];
                        break;
                    }
                }
                performAction(100, selectIdx);
                ReportHelper.reportDocTypeButtonEleven(ReportHelper.DocType.SS.getType(), ReportTypeEdit.PictureOption.SHADOW.getName());

            } else if (id == R.id.yozo_ui_ss_option_id_picture_broad_color) {
                // Unlike the other groups, an unmatched color button sends -1 rather than 0.
                int selectIdx = -1;
                for (int i = 0; i < SHAPE_BORDER_COLOR_MAP.length; i++) {
                    if (checkedId == SHAPE_BORDER_COLOR_MAP[i][1]) {
                        selectIdx = SHAPE_BORDER_COLOR_MAP[i][0];
                        break;
                    }
                }
                performAction(96, selectIdx);
                ReportHelper.reportDocTypeButtonEleven(ReportHelper.DocType.SS.getType(), ReportTypeEdit.PictureOption.OUTLINE.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_picture_border_type) {
                int selectIdx = 0;
                for (int i = 0; i < SHAPE_BORDER_TYPE_MAP.length; i++) {
                    if (checkedId == SHAPE_BORDER_TYPE_MAP[i][1]) {
                        selectIdx = SHAPE_BORDER_TYPE_MAP[i][0];
                        break;
                    }
                }
                performAction(98, selectIdx);
            } else if (id == R.id.yozo_ui_ss_option_id_picture_border_width) {
                int selectIdx = 0;
                for (int i = 0; i < SHAPE_BORDER_WIDTH_MAP.length; i++) {
                    if (checkedId == SHAPE_BORDER_WIDTH_MAP[i][1]) {
                        selectIdx = SHAPE_BORDER_WIDTH_MAP[i][0];
                        break;
                    }
                }
                // The width is sent as a float, the same type setViewState reads back from action
                // 97. An unmatched checked id sends 0.0f.
                performAction(97, (float)selectIdx);
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView group, int itemId, boolean checked) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView group, int itemId) {
            Boolean yes = Boolean.TRUE;
            Boolean no = Boolean.FALSE;

            int viewId = group.getId();

            if (viewId == R.id.yozo_ui_ss_option_id_picture_edit) {
                // Action 568 rotates right with true and left with false. Action 569 below flips
                // horizontally with true and vertically with false.
                if (itemId == R.id.yozo_ui_ss_option_id_picture_rotate_right) {  // 向右旋转
                    performAction(568, yes);
                    ReportHelper.reportDocTypeButtonEleven(ReportHelper.DocType.SS.getType(), ReportTypeEdit.PictureOption.ROTATE.getName());
                } else if (itemId == R.id.yozo_ui_ss_option_id_picture_rotate_left) {  // 向左旋转
                    performAction(568, no);
                    ReportHelper.reportDocTypeButtonEleven(ReportHelper.DocType.SS.getType(), ReportTypeEdit.PictureOption.ROTATE.getName());
                } else if (itemId == R.id.yozo_ui_ss_option_id_picture_flip_horizontal) {  // 水平翻转
                    performAction(569, yes);
                    ReportHelper.reportDocTypeButtonEleven(ReportHelper.DocType.SS.getType(), ReportTypeEdit.PictureOption.FLIP.getName());
                } else if (itemId == R.id.yozo_ui_ss_option_id_picture_flip_vertical) {  // 垂直翻转
                    performAction(569, no);
                    ReportHelper.reportDocTypeButtonEleven(ReportHelper.DocType.SS.getType(), ReportTypeEdit.PictureOption.FLIP.getName());
                } else if (itemId == R.id.yozo_ui_ss_option_id_picture_size) {  // 大小
                    // The size dialog opens only when action 544 returns a selection. With no
                    // selection, a hint toast is shown and nothing is reported.
                    Object selection = activity.getActionValue(544);
                    if (selection != null) {
                        new ShapeSizeAndMarginSettingDialog(castActivity(), R.string.yozo_ui_shape_option_size_text).show();
                        ReportHelper.reportDocTypeButtonEleven(ReportHelper.DocType.SS.getType(), ReportTypeEdit.PictureOption.SIZE.getName());
                    } else {
                        showToastMessage(activity.getString(R.string.yozo_ui_ss_option_text_select_object_hint));
                    }
                } else if (itemId == R.id.yozo_ui_ss_option_id_picture_clip) {
                    performAction(622, null);
                    ReportHelper.reportDocTypeButtonEleven(ReportHelper.DocType.SS.getType(), ReportTypeEdit.PictureOption.CUT.getName());
                }
            } else if (viewId == R.id.yozo_ui_ss_option_id_picture_broad_color) {  // 边框颜色
                if (itemId == R.id.yozo_ui_ss_option_id_picture_border_color_more) {
                    showOption(R.id.yozo_ui_ss_option_id_picture_border_color_more);
                }
            } else if (viewId == R.id.yozo_ui_ss_option_id_picture_effect) {  // 图片特效
                if (itemId == R.id.yozo_ui_ss_option_id_picture_effect_more) {
                    showOption(R.id.yozo_ui_ss_option_id_picture_effect_more);
                }
            } else if (viewId == R.id.yozo_ui_ss_option_id_picture_border_type) {  // 边框线型
                if (itemId == R.id.yozo_ui_ss_option_id_picture_border_type_more) {
                    showOption(R.id.yozo_ui_ss_option_id_picture_border_type_more);
                }
            } else if (viewId == R.id.yozo_ui_ss_option_id_picture_border_width) {  // 边框粗细
                if (itemId == R.id.yozo_ui_ss_option_id_picture_border_width_more) {
                    showOption(R.id.yozo_ui_ss_option_id_picture_border_width_more);
                }
            }
        }

        @Override
        public void onQuickOptionClicked(int itemId) {
            // Border only expands the panel and scrolls to the border section, while effect and
            // layer open their detail pages. Any other id goes to quickClickAction.
            if (itemId == R.id.yozo_ui_quick_option_ss_picture_border) {
                optionView.setExpanded(true);
                optionView.makeOptionItemVisible(R.id.yozo_ui_ss_option_id_picture_broad);
            } else if (itemId == R.id.yozo_ui_quick_option_ss_picture_effect) {
                optionView.setExpanded(true);
                showOption(R.id.yozo_ui_ss_option_id_picture_effect_more);
            } else if (itemId == R.id.yozo_ui_quick_option_ss_picture_layer) {
                optionView.setExpanded(true);
                showOption(R.id.yozo_ui_ss_option_id_picture_layer);
            } else {
                quickClickAction(itemId);
            }
        }

        @Override
        void setViewState(Object data) {
            // The quick function group data is set again on every call, and only then is the clip
            // item enabled from action 579.
            quickFunView.setData(R.array.yozo_ui_option_group_ss_picture_quick_function_group);
            // These casts unbox the action values, so each action read here must return a non-null
            // value of the cast type, or a NullPointerException is thrown.
            quickFunView.setItemEnabled(R.id.yozo_ui_ss_option_id_picture_clip, (boolean) getActionValue(579));

            /**
             * 边框：
             * 1、颜色
             * 2、线段类型
             * 3、粗细
             */
            boolean enLineColor = (boolean) getActionValue(117);
            boolean enLineType = (boolean) getActionValue(119);
            boolean enLineWidth = (boolean) getActionValue(118);
            // The border header and divider show when any one of the three border parts is
            // enabled. Each part is then shown or hidden on its own.
            if (enLineColor || enLineType || enLineWidth) {
                detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_broad).setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_border_div).setVisibility(View.VISIBLE);
                /**边框颜色*/
                if (enLineColor) {
                    borderColorView.setVisibility(View.VISIBLE);
                    int colorValue = (int) getActionValue(96);
                    int btnId = -1;
                    for (int i = 0; i < SHAPE_BORDER_COLOR_MAP.length; i++) {
                        // A border color outside these six rows leaves btnId at -1, and that is
                        // passed on as the checked item.
                        if (colorValue == SHAPE_BORDER_COLOR_MAP[i][0]) {
                            btnId = SHAPE_BORDER_COLOR_MAP[i][1];
                            break;
                        }
                    }
                    OptionGroupRecyclerView viewGroup = detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_broad_color);
                    viewGroup.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_picture_border_color_group, btnId);
                } else {
                    borderColorView.setVisibility(View.GONE);
                }
                /**边框类型*/
                ViewGroup shapeBorderTypeLayout = borderTypeView;
                if (enLineType) {
                    shapeBorderTypeLayout.setVisibility(View.VISIBLE);
                    int type = (int) getActionValue(98);
                    int btnId = -1;
                    for (int i = 0; i < SHAPE_BORDER_TYPE_MAP.length; i++) {
                        if (type == SHAPE_BORDER_TYPE_MAP[i][0]) {
                            btnId = SHAPE_BORDER_TYPE_MAP[i][1];
                            break;
                        }
                    }
                    OptionGroupRecyclerView viewGroup = detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_border_type);
                    viewGroup.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_picture_border_type_group, btnId);
                } else {
                    shapeBorderTypeLayout.setVisibility(View.GONE);
                }
                /*边框粗细*/
                ViewGroup shapeBorderWidthLayout = borderWidthView;
                if (enLineWidth) {
                    shapeBorderWidthLayout.setVisibility(View.VISIBLE);
                    // The width is read as a float and compared with exact equality against the
                    // integer column. A width of 2.0f checks the second button, while 1.5f matches
                    // no row and leaves btnId at -1.
                    float radioWidth = (float) getActionValue(97);
                    int btnId = -1;
                    for (int i = 0; i < SHAPE_BORDER_WIDTH_MAP.length; i++) {
                        if (radioWidth == SHAPE_BORDER_WIDTH_MAP[i][0]) {
                            btnId = SHAPE_BORDER_WIDTH_MAP[i][1];
                            break;
                        }
                    }
                    OptionGroupRecyclerView viewGroup = detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_border_width);
                    viewGroup.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_picture_border_width_group, btnId);
                } else {
                    shapeBorderWidthLayout.setVisibility(View.GONE);
                }
            } else {
                detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_broad).setVisibility(View.GONE);
                borderColorView.setVisibility(View.GONE);
                borderTypeView.setVisibility(View.GONE);
                borderWidthView.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_border_div).setVisibility(View.GONE);
            }
            /**图片特效*/
            if ((int) getActionValue(120) != -1) {
                detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_effect_type_tv).setVisibility(View.VISIBLE);
                pictureEffectView.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_effect_type_div).setVisibility(View.VISIBLE);

                int effectIdx = (int) getActionValue(100);
                int effectId = -1;
                for (int i = 0; i < SHAPE_EFFECT_SHADOW_MAP.length; i++) {
                    if (effectIdx == SHAPE_EFFECT_SHADOW_MAP[i][0]) {
                        effectId = SHAPE_EFFECT_SHADOW_MAP[i][1];
                        break;
                    }
                }

                ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_effect)).setGroupCheckedItem(R.id.yozo_ui_ss_option_id_picture_effect_group, effectId);
            } else {
                detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_effect_type_tv).setVisibility(View.GONE);
                pictureEffectView.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_ss_option_id_picture_effect_type_div).setVisibility(View.GONE);
            }

        }
        /**
         * Rows pair a resolved color int with a button id. The colors are read from the outer
         * activity's resources when this option is created, and setViewState matches the current
         * border color against them exactly.
         */
        private final int[][] SHAPE_BORDER_COLOR_MAP = {{activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black), R.id.yozo_ui_ss_option_id_picture_border_color_black}, {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color
                .yozo_ui_color_blue), R.id.yozo_ui_ss_option_id_picture_border_color_blue}, {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green), R.id.yozo_ui_ss_option_id_picture_border_color_green}, {activity.getResources()
                .getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow), R.id.yozo_ui_ss_option_id_picture_border_color_yellow}, {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red), R.id.yozo_ui_ss_option_id_picture_border_color_red}, {activity
                .getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none), R.id.yozo_ui_ss_option_id_picture_border_color_none}};
        /**
         * Each row is {value, button id}. The value goes to action 100 and the id marks the
         * button, so rows follow button order, not value order: the fourth button sends 9 and the
         * fifth sends 7.
         */
        private final int[][] SHAPE_EFFECT_SHADOW_MAP = {{0, R.id.yozo_ui_ss_option_id_picture_effect_01}, {1, R.id.yozo_ui_ss_option_id_picture_effect_02}, {3, R.id.yozo_ui_ss_option_id_picture_effect_03}, {9,
                R.id.yozo_ui_ss_option_id_picture_effect_04}, {7, R.id.yozo_ui_ss_option_id_picture_effect_05},};
        /* 边框类型索引 */
        private final int[][] SHAPE_BORDER_TYPE_MAP = {{0, R.id.yozo_ui_ss_option_id_picture_border_type_01}, {1, R.id.yozo_ui_ss_option_id_picture_border_type_02}, {2, R.id.yozo_ui_ss_option_id_picture_border_type_03},
                {4, R.id.yozo_ui_ss_option_id_picture_border_type_04}, {3, R.id.yozo_ui_ss_option_id_picture_border_type_05},};
        /* 边框粗细 */
        private final int[][] SHAPE_BORDER_WIDTH_MAP = {{1, R.id.yozo_ui_ss_option_id_picture_border_width_01}, {2, R.id.yozo_ui_ss_option_id_picture_border_width_02}, {3, R.id.yozo_ui_ss_option_id_picture_border_width_03}, {4, R.id.yozo_ui_ss_option_id_picture_border_width_04}, {5, R.id.yozo_ui_ss_option_id_picture_border_width_05},};


    }

    /**
     * Holds the shape page's value-to-button maps. Their value columns match the picture maps, but
     * the button ids belong to the shape layout.
     */
    private class SsShapeOption extends OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback {
        private ArrayList<Integer> currentShapeIndexList;
        private SharePrefsHelper sharePrefsHelper;
        final private int[][] SHAPE_FILL_COLOR_MAP = {{activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black), R.id.yozo_ui_ss_option_id_shape_fill_color_black},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue), R.id.yozo_ui_ss_option_id_shape_fill_color_blue},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green), R.id.yozo_ui_ss_option_id_shape_fill_color_green},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow), R.id.yozo_ui_ss_option_id_shape_fill_color_yellow},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red), R.id.yozo_ui_ss_option_id_shape_fill_color_red},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none), R.id.yozo_ui_ss_option_id_shape_fill_color_none}};
        final private int[][] SHAPE_BORDER_COLOR_MAP = {{activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black), R.id.yozo_ui_ss_option_id_shape_border_color_black},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color
                        .yozo_ui_color_blue), R.id.yozo_ui_ss_option_id_shape_border_color_blue},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green), R.id.yozo_ui_ss_option_id_shape_border_color_green}, {activity.getResources()
                .getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow), R.id.yozo_ui_ss_option_id_shape_border_color_yellow}, {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red), R.id.yozo_ui_ss_option_id_shape_border_color_red},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none), R.id.yozo_ui_ss_option_id_shape_border_color_none}};
        /* 边框类型索引 */
        final private int[][] SHAPE_BORDER_TYPE_MAP = {{0, R.id.yozo_ui_ss_option_id_shape_border_type_01}, {1, R.id.yozo_ui_ss_option_id_shape_border_type_02},
                {2, R.id.yozo_ui_ss_option_id_shape_border_type_03}, {4, R.id.yozo_ui_ss_option_id_shape_border_type_04},
                {3, R.id.yozo_ui_ss_option_id_shape_border_type_05},
        };
        /* 边框粗细 */
        final private int[][] SHAPE_BORDER_WIDTH_MAP = {{1, R.id.yozo_ui_ss_option_id_shape_border_width_01}, {2, R.id.yozo_ui_ss_option_id_shape_border_width_02},
                {3, R.id.yozo_ui_ss_option_id_shape_border_width_03}, {4, R.id.yozo_ui_ss_option_id_shape_border_width_04},
                {5, R.id.yozo_ui_ss_option_id_shape_border_width_05},};
        /**
         * Same values in the same order as the picture effect map, so both pages send the same
         * value for the same button position.
         */
        final private int[][] SHAPE_EFFECT_SHADOW_MAP = {{0, R.id.yozo_ui_ss_option_id_shape_effect_01}, {1, R.id.yozo_ui_ss_option_id_shape_effect_02}, {3,
                R.id.yozo_ui_ss_option_id_shape_effect_03}, {9, R.id.yozo_ui_ss_option_id_shape_effect_04},
                {7, R.id.yozo_ui_ss_option_id_shape_effect_05},};
        /**
         * 段落对齐
         */
        final private int[][] SHAPE_PARA_HOR_ALIGN_MAP = {{0, R.id.yozo_ui_ss_option_id_shape_para_hor_align_left}, {1, R
                .id.yozo_ui_ss_option_id_shape_para_hor_align_center}, {2, R.id.yozo_ui_ss_option_id_shape_para_hor_align_right}};
    }
}
