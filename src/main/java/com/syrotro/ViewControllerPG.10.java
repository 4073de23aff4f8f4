package com.syrotro;

import android.view.View;
import com.report.ReportHelper;
import com.report.ReportTypeEdit;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.dialog.ShapeSizeAndMarginSettingDialog;
import com.syrotro.ui.widget.OptionGroupCheckbox;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.vivo.office.R;

public class ViewControllerPG extends ViewControllerBase {

    /**
     * Picture option page. It reads the selection's current rotate, flip, clip, border and effect
     * state into the lists, and turns list picks back into actions.
     */
    private class PgPictureOption extends OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback {
        /**
         * Colors are resolved from resources when PgPictureOption is constructed, so activity must
         * already be set. The reads at 116 and the writes at 230 must both find a color in column
         * 0 and its item id in column 1.
         */
        private final int[][] SHAPE_BORDER_COLOR_MAP = {
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black), R.id.yozo_ui_pg_option_id_picture_border_color_black},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue), R.id.yozo_ui_pg_option_id_picture_border_color_blue},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green), R.id.yozo_ui_pg_option_id_picture_border_color_green},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow), R.id.yozo_ui_pg_option_id_picture_border_color_yellow},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red), R.id.yozo_ui_pg_option_id_picture_border_color_red},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none), R.id.yozo_ui_pg_option_id_picture_border_color_none}
        };
        /**
         * Each row pairs an effect value with a radio item id. Row order is display order, not
         * value order: the fourth row holds 9 and the fifth holds 7. Both directions of lookup
         * read these same rows, so edit value and id together.
         */
        private final int[][] SHAPE_EFFECT_SHADOW_MAP = {
                {0, R.id.yozo_ui_pg_option_id_picture_effect_01},
                {1, R.id.yozo_ui_pg_option_id_picture_effect_02},
                {3, R.id.yozo_ui_pg_option_id_picture_effect_03},
                {9, R.id.yozo_ui_pg_option_id_picture_effect_04},
                {7, R.id.yozo_ui_pg_option_id_picture_effect_05},
        };
        /**
         * As with the effect map, values do not follow row order: the fourth row is 4 and the
         * fifth is 3.
         */
        private final int[][] SHAPE_BORDER_TYPE_MAP = {
                {0, R.id.yozo_ui_pg_option_id_picture_border_type_01},
                {1, R.id.yozo_ui_pg_option_id_picture_border_type_02},
                {2, R.id.yozo_ui_pg_option_id_picture_border_type_03},
                {4, R.id.yozo_ui_pg_option_id_picture_border_type_04},
                {3, R.id.yozo_ui_pg_option_id_picture_border_type_05}
        };
        /**
         * Widths are whole numbers. The read at 147 compares them with a float, so a width such as
         * 1.5 matches no row.
         */
        private final int[][] SHAPE_BORDER_WIDTH_MAP = {
                {1, R.id.yozo_ui_pg_option_id_picture_border_width_01},
                {2, R.id.yozo_ui_pg_option_id_picture_border_width_02},
                {3, R.id.yozo_ui_pg_option_id_picture_border_width_03},
                {4, R.id.yozo_ui_pg_option_id_picture_border_width_04},
                {5, R.id.yozo_ui_pg_option_id_picture_border_width_05}
        };

        private View detailView;

        private OptionGroupRecyclerView quickFunView;
        private OptionGroupRecyclerView borderColorView;
        private OptionGroupRecyclerView pictureEffectView;

        private OptionGroupRecyclerView borderTypeView;
        private OptionGroupRecyclerView borderWidthView;


        PgPictureOption() {
            super(true);
            // The lists are looked up once here and reused. setViewState refreshes their contents
            // every time the page is shown.
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_pg_picture, null);

            quickFunView = detailView
                    .findViewById(R.id.yozo_ui_pg_option_id_picture_quick_function);
            quickFunView.setCallback(this);

            pictureEffectView = detailView
                    .findViewById(R.id.yozo_ui_pg_option_id_picture_effect_type);
            pictureEffectView.setCallback(this);

            borderColorView = detailView
                    .findViewById(R.id.yozo_ui_pg_option_id_picture_border_color);
            borderColorView.setCallback(this);

            borderTypeView = detailView
                    .findViewById(R.id.yozo_ui_pg_option_id_picture_border_type);
            borderTypeView.setCallback(this);

            borderWidthView = detailView
                    .findViewById(R.id.yozo_ui_pg_option_id_picture_border_width);
            borderWidthView.setCallback(this);

            //堆叠顺序
            (detailView.findViewById(R.id.yozo_ui_pg_option_id_picture_layer))
                    .setOnClickListener(this);

            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object object) {
            // The item data is set before the enabled flags, because the flags are applied by item
            // id within this data.
            quickFunView.setData(R.array.yozo_ui_option_group_pg_picture_quick_function_group);
            // Each of these casts unboxes, so these action codes must return a non-null Boolean.
            boolean canRotate = (boolean) getActionValue(570);
            quickFunView.setItemEnabled(R.id.yozo_ui_pg_option_id_picture_rotate_right, canRotate);
            quickFunView.setItemEnabled(R.id.yozo_ui_pg_option_id_picture_rotate_left, canRotate);
            boolean canFlip = (boolean) getActionValue(571);
            quickFunView.setItemEnabled(R.id.yozo_ui_pg_option_id_picture_flip_vertical, canFlip);
            quickFunView.setItemEnabled(R.id.yozo_ui_pg_option_id_picture_flip_horizontal, canFlip);
            boolean canClip = (boolean) getActionValue(579);
            quickFunView.setItemEnabled(R.id.yozo_ui_pg_option_id_picture_clip, canClip);

            boolean hasLine = (boolean) getActionValue(117);
            boolean hasBorderType = (boolean) getActionValue(119);
            boolean hasBorderWidth = (boolean) getActionValue(118);

            // The border label and divider are shown if any one of the three border parts applies.
            // Each part is then shown or hidden on its own.
            if (hasLine || hasBorderWidth || hasBorderType) {
                detailView.findViewById(R.id.yozo_ui_pg_option_label_picture_border).setVisibility(View.VISIBLE);
                detailView.findViewById(com.syrotro.vivo.pdf.R.id.yozo_ui_pg_option_id_picture_border_div).setVisibility(View.VISIBLE);
                if (hasLine) {
                    borderColorView.setVisibility(View.VISIBLE);
                    Integer color = (Integer) getActionValue(96);
                    // If the current color matches no row, -1 is what gets passed to
                    // setGroupCheckedItem.
                    int id = -1;
                    for (int i = 0; i < SHAPE_BORDER_COLOR_MAP.length; ++i) {
                        // color is unboxed for this comparison, so getActionValue(96) must return
                        // a non-null Integer whenever hasLine is true.
                        if (color == SHAPE_BORDER_COLOR_MAP[i][0]) {
                            id = SHAPE_BORDER_COLOR_MAP[i][1];
                            break;
                        }
                    }
                    ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_pg_option_id_picture_border_color))
                            .setGroupCheckedItem(R.id.yozo_ui_pg_option_id_picture_border_color_group, id);
                } else {
                    borderColorView.setVisibility(View.GONE);
                }
                if (hasBorderType) {
                    borderTypeView.setVisibility(View.VISIBLE);
                    int checkedType = (int) getActionValue(98);
                    int id = -1;
                    for (int i = 0; i < SHAPE_BORDER_TYPE_MAP.length; ++i) {
                        if (checkedType == SHAPE_BORDER_TYPE_MAP[i][0]) {
                            id = SHAPE_BORDER_TYPE_MAP[i][1];
                            break;
                        }
                    }
                    ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_pg_option_id_picture_border_type))
                            .setGroupCheckedItem(R.id.yozo_ui_pg_option_id_picture_border_type_group, id);
                } else {
                    borderTypeView.setVisibility(View.GONE);
                }

                if (hasBorderWidth) {
                    borderWidthView.setVisibility(View.VISIBLE);
                    // The width is read as a float, matching the float written at 268.
                    float width = (float) getActionValue(97);
                    int id = -1;
                    for (int i = 0; i < SHAPE_BORDER_WIDTH_MAP.length; ++i) {
                        if (width == SHAPE_BORDER_WIDTH_MAP[i][0]) {
                            id = SHAPE_BORDER_WIDTH_MAP[i][1];
                            break;
                        }
                    }
                    ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_pg_option_id_picture_border_width))
                            .setGroupCheckedItem(R.id.yozo_ui_pg_option_id_picture_border_width_group, id);
                } else {
                    borderWidthView.setVisibility(View.GONE);
                }
            } else {
                detailView.findViewById(R.id.yozo_ui_pg_option_label_picture_border).setVisibility(View.GONE);
                borderColorView.setVisibility(View.GONE);
                borderTypeView.setVisibility(View.GONE);
                borderWidthView.setVisibility(View.GONE);
                detailView.findViewById(com.syrotro.vivo.pdf.R.id.yozo_ui_pg_option_id_picture_border_div).setVisibility(View.GONE);
            }

            // A result of -1 hides the whole effect section: label, list and divider.
            int hasShapeEffect = (int) getActionValue(120);
            if (hasShapeEffect != -1) {
                // 对象具有图形效果
                detailView.findViewById(R.id.yozo_ui_pg_option_id_picture_effect_type_tv).setVisibility(View.VISIBLE);
                pictureEffectView.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_picture_effect_type_div).setVisibility(View.VISIBLE);

                int effectIndex = (int) getActionValue(100);
                int id = -1;
                for (int i = 0; i < SHAPE_EFFECT_SHADOW_MAP.length; ++i) {
                    if (effectIndex == SHAPE_EFFECT_SHADOW_MAP[i][0]) {
                        id = SHAPE_EFFECT_SHADOW_MAP[i][1];
                        break;
                    }
                }
                ((OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_pg_option_id_picture_effect_type))
                        .setGroupCheckedItem(R.id.yozo_ui_pg_option_id_picture_effect_group, id);
            } else {
                detailView.findViewById(R.id.yozo_ui_pg_option_id_picture_effect_type_tv).setVisibility(View.GONE);
                pictureEffectView.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_picture_effect_type_div).setVisibility(View.GONE);
            }
        }

        @Override
        public int getQuickOptionRes(boolean hasTable) {
            // This page supplies no quick option resource, whatever the value of hasTable.
            return 0;
        }

        @Override
        public void onQuickOptionClicked(int id) {
            // The border button scrolls to the border label on this page. The effect and layer
            // buttons open their own sub-option pages instead.
            if (id == R.id.yozo_ui_quick_option_pg_picture_border) {
                optionView.setExpanded(true);
                optionView.makeOptionItemVisible(R.id.yozo_ui_pg_option_label_picture_border);
            } else if (id == R.id.yozo_ui_quick_option_pg_picture_effect) {
                optionView.setExpanded(true);
                showOption(R.id.yozo_ui_pg_option_id_picture_effect_more);
            } else if (id == R.id.yozo_ui_quick_option_pg_picture_layer) {
                optionView.setExpanded(true);
                showOption(R.id.yozo_ui_pg_option_id_picture_layer);
            }
        }

        @Override
        public void onClick(View v) {

            // The layer entry is a plain view with a click listener rather than a group item, so
            // it arrives here rather than in onItemClicked.
            if (v.getId() == R.id.yozo_ui_pg_option_id_picture_layer) {
                showOption(R.id.yozo_ui_pg_option_id_picture_layer);
                ReportHelper.reportDocTypeButtonEleven(
                        ReportHelper.DocType.PG.getType(),ReportTypeEdit.PictureOption.STACK_ORDER.getName());
            }

        }


        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int groupId, boolean isChecked) {
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView in, int checkId, final int groupId) {

            if (in.getId() == R.id.yozo_ui_pg_option_id_picture_border_color) {
                // groupId is matched against the item ids in column 1. If nothing matches, -1 is
                // sent as the color, while the effect, type and width branches send 0. The report
                // is made either way.
                int color = -1;
                for (int i = 0; i < SHAPE_BORDER_COLOR_MAP.length; ++i) {
                    if (groupId == SHAPE_BORDER_COLOR_MAP[i][1]) {
                        color = SHAPE_BORDER_COLOR_MAP[i][0];
                        break;
                    }
                }
                performAction(96, color);
                ReportHelper.reportDocTypeButtonEleven(
                        ReportHelper.DocType.PG.getType(),ReportTypeEdit.PictureOption.OUTLINE.getName());
            } else if (in.getId() == R.id.yozo_ui_pg_option_id_picture_effect_type) {
                int w = 0;
                for (int i = 0; i < SHAPE_EFFECT_SHADOW_MAP.length; ++i) {
                    if (groupId == SHAPE_EFFECT_SHADOW_MAP[i][1]) {
                        w = SHAPE_EFFECT_SHADOW_MAP[i][0];
                        break;
                    }
                }
                performAction(100, w);
                ReportHelper.reportDocTypeButtonEleven(
                        ReportHelper.DocType.PG.getType(),ReportTypeEdit.PictureOption.SHADOW.getName());
            } else if (in.getId() == R.id.yozo_ui_pg_option_id_picture_border_type) {
                int w = 0;
                for (int i = 0; i < SHAPE_BORDER_TYPE_MAP.length; ++i) {
                    if (groupId == SHAPE_BORDER_TYPE_MAP[i][1]) {
                        w = SHAPE_BORDER_TYPE_MAP[i][0];
                        break;
                    }
                }
                performAction(98, w);
                ReportHelper.reportDocTypeButtonEleven(
                        ReportHelper.DocType.PG.getType(),ReportTypeEdit.PictureOption.OUTLINE.getName());
            } else if (in.getId() == R.id.yozo_ui_pg_option_id_picture_border_width) {
                int w = 0;
                for (int i = 0; i < SHAPE_BORDER_WIDTH_MAP.length; ++i) {
                    if (groupId == SHAPE_BORDER_WIDTH_MAP[i][1]) {
                        w = SHAPE_BORDER_WIDTH_MAP[i][0];
                        break;
                    }
                }
                // Cast to float so the written width has the same type that setViewState reads
                // back.
                performAction(97, (float) w);
                ReportHelper.reportDocTypeButtonEleven(
                        ReportHelper.DocType.PG.getType(),ReportTypeEdit.PictureOption.OUTLINE.getName());
            }
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView in, int groupId) {
            if (in.getId() == R.id.yozo_ui_pg_option_id_picture_quick_function) {
                if (groupId == R.id.yozo_ui_pg_option_id_picture_rotate_right) {
                    //向右旋转
                    performAction(568, true);
                    ReportHelper.reportDocTypeButtonEleven(
                            ReportHelper.DocType.PG.getType(),ReportTypeEdit.PictureOption.ROTATE.getName());
                } else if (groupId == R.id.yozo_ui_pg_option_id_picture_rotate_left) {
                    //向左旋转
                    performAction(568, false);
                    ReportHelper.reportDocTypeButtonEleven(
                            ReportHelper.DocType.PG.getType(),ReportTypeEdit.PictureOption.ROTATE.getName());
                } else if (groupId == R.id.yozo_ui_pg_option_id_picture_flip_horizontal) {
                    //水平翻转
                    performAction(569, true);
                    ReportHelper.reportDocTypeButtonEleven(
                            ReportHelper.DocType.PG.getType(),ReportTypeEdit.PictureOption.FLIP.getName());
                } else if (groupId == R.id.yozo_ui_pg_option_id_picture_flip_vertical) {
                    //垂直翻转
                    performAction(569, false);
                    ReportHelper.reportDocTypeButtonEleven(
                            ReportHelper.DocType.PG.getType(),ReportTypeEdit.PictureOption.FLIP.getName());
                } else if (groupId == R.id.yozo_ui_pg_option_id_picture_size) {
                    //大小与边距
                    Object object = getActionValue(544);
                    if (object != null) {
                        new ShapeSizeAndMarginSettingDialog(castActivity(), R.string.yozo_ui_shape_option_size_text).show();
                        ReportHelper.reportDocTypeButtonEleven(
                                ReportHelper.DocType.PG.getType(),ReportTypeEdit.PictureOption.SIZE.getName());
                    } else {
                        showToastMessage(activity.getString(R.string.yozo_ui_ss_option_text_select_object_hint));
                    }
                } else if (groupId == R.id.yozo_ui_pg_option_id_picture_clip) {
                    //裁剪
                    performAction(622, null);
                    ReportHelper.reportDocTypeButtonEleven(
                            ReportHelper.DocType.PG.getType(),ReportTypeEdit.PictureOption.CUT.getName());
                }
            } else if (in.getId() == R.id.yozo_ui_pg_option_id_picture_border_color) {
                // Only the "more" item is handled on a click. Picking a color arrives through
                // onGroupCheckedChanged.
                if (groupId == R.id.yozo_ui_pg_option_id_picture_border_color_more) {
                    showOption(R.id.yozo_ui_pg_option_id_picture_border_color_more);
                    ReportHelper.reportDocTypeButtonEleven(
                            ReportHelper.DocType.PG.getType(),ReportTypeEdit.PictureOption.OUTLINE.getName());
                }
            } else if (in.getId() == R.id.yozo_ui_pg_option_id_picture_effect_type) {
                //图片效果 更多
                if (groupId == R.id.yozo_ui_pg_option_id_picture_effect_more) {
                    showOption(R.id.yozo_ui_pg_option_id_picture_effect_more);
                }
            } else if (in.getId() == R.id.yozo_ui_pg_option_id_picture_border_type) {
                //图片样式 样式 更多
                if (groupId == R.id.yozo_ui_pg_option_id_picture_border_type_more) {
                    showOption(R.id.yozo_ui_pg_option_id_picture_border_type_more);
                }
            } else if (in.getId() == R.id.yozo_ui_pg_option_id_picture_border_width) {
                //图片样式 宽度 更多
                if (groupId == R.id.yozo_ui_pg_option_id_picture_border_width_more) {
                    showOption(R.id.yozo_ui_pg_option_id_picture_border_width_more);
                }
            }
        }
    }

    /**
     * Transition option page. It maps between transition codes and menu items through
     * transitionOrder, and can apply the current transition through the apply-all box.
     */
    private class PgTransitionOption extends OptionAbstract implements OptionGroupCheckbox.OnCheckedChangeListener, OptionGroupRecyclerView.Callback {
        /**
         * Menu position to transition code. The 59 entries are a permutation of 0..58, so every
         * code appears exactly once. For example, transitionOrder[3] is 17 and transitionOrder[58]
         * is 58. Reordering entries changes which menu item maps to which code.
         */
        private int[] transitionOrder = {0
                , 20, 21
                , 17, 18, 19
                , 54, 55, 56, 57
                , 48, 40, 41, 42, 43, 44, 45, 46, 47
                , 3, 4, 49, 50, 51, 52, 53
                , 32, 33, 34, 35, 36, 37, 38, 39
                , 29, 30, 31
                , 22, 23, 24, 25, 26
                , 9, 10, 11, 12, 13, 14, 15, 16
                , 1, 2, 5, 6, 7, 8
                , 27, 28
                , 58};

        private View detailView;
        private OptionGroupCheckbox applyAll;
        private OptionGroupRecyclerView recyclerView;


        PgTransitionOption() {
            super(true);
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_pg_transition, null);

            applyAll = detailView.findViewById(R.id.yozo_ui_pg_option_id_transition_apply_all);
            applyAll.setOnCheckedChangeListener(this);
            //切换效果
            recyclerView = (OptionGroupRecyclerView) detailView.findViewById(R.id.yozo_ui_pg_option_id_transition);
            recyclerView.setCallback(this);
            // The item list is fixed, and nested scrolling is turned off so the enclosing option
            // page does the scrolling.
            recyclerView.setHasFixedSize(true);
            recyclerView.setNestedScrollingEnabled(false);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object object) {
            int effectCode = (int) getActionValue(69);
            recyclerView
                    .setGroupCheckedItem(
                            R.id.yozo_ui_pg_sub_menu_item_id_transition_effect_group,
                            getMenuIdOrIndexByType(R.array.yozo_ui_option_group_pg_transition_group,
                                    1, getIndex(transitionOrder, effectCode)));
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView view, int groupId, boolean isChecked) {
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView in, int checkId, final int groupId) {
            // Any single pick clears the apply-all box. Unchecking never triggers an action,
            // because onCheckedChanged only acts when isChecked is true.
            applyAll.setChecked(false, false);
            // With type 0, getMenuIdOrIndexByType turns the checked item id into a position used
            // to index transitionOrder. That position must stay below 59.
            int transitionCode = transitionOrder[getMenuIdOrIndexByType(R.array.yozo_ui_option_group_pg_transition_group, 0, groupId)];
            if (transitionCode != -1) {
                int effectCode = (int) getActionValue(69);
                // Re-picking the transition that is already applied sends no action.
                if (effectCode != transitionCode) {
                    // The first element is 1 on this single-pick path and 0 on the apply-all path
                    // at 413. The second element is always the transition code.
                    int[] v = {1, transitionCode};
                    performAction(69, v);
                }
            }
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView in, int groupId) {

        }

        @Override
        public void onCheckedChanged(OptionGroupCheckbox in, boolean isChecked) {
            // Checking the box reapplies the current code through the 0-prefixed path. If the
            // current code is -1, nothing is sent.
            if (isChecked) {
                int effectCode = (int) getActionValue(69);
                if (effectCode != -1) {
                    int[] v = {0, effectCode};
                    performAction(69, v);
                }
            }
        }
    }
}
