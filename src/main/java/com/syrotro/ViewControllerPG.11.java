package com.syrotro;
import android.view.View;
import com.report.ReportHelper;
import com.report.ReportTypeEdit.ShapeOption;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.dialog.ShapeSizeAndMarginSettingDialog;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.utils.SharePrefsHelper;
import com.syrotro.vivo.office.R;
import java.util.ArrayList;
import com.report.ReportTypeEdit;

public class ViewControllerPG extends ViewControllerBase {

    private class PgShapeOption extends OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback {
        /**
         * Column 0 is a color int resolved from resources when the option is created, and column 1
         * is the item id it belongs to. This initializer runs after super(true), so the outer
         * activity must already be usable at that point.
         */
        private final int[][] SHAPE_FILL_COLOR_MAP = {
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black), R.id.yozo_ui_pg_option_id_shape_fill_color_black},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue), R.id.yozo_ui_pg_option_id_shape_fill_color_blue},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green), R.id.yozo_ui_pg_option_id_shape_fill_color_green},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow), R.id.yozo_ui_pg_option_id_shape_fill_color_yellow},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red), R.id.yozo_ui_pg_option_id_shape_fill_color_red},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none), R.id.yozo_ui_pg_option_id_shape_fill_color_none},
        };

        /**
         * Same layout as the fill map, and the colors are resolved the same way, but these item
         * ids belong to the border color group.
         */
        private final int[][] SHAPE_BORDER_COLOR_MAP = {
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black), R.id.yozo_ui_pg_option_id_shape_border_color_black},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue), R.id.yozo_ui_pg_option_id_shape_border_color_blue},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green), R.id.yozo_ui_pg_option_id_shape_border_color_green},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow), R.id.yozo_ui_pg_option_id_shape_border_color_yellow},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red), R.id.yozo_ui_pg_option_id_shape_border_color_red},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none), R.id.yozo_ui_pg_option_id_shape_border_color_none},
        };
        /**
         * Column 0 is the value sent with action 98 and column 1 the item id. Values are not in
         * row order: the fourth item sends 4 and the fifth sends 3. The lookup matches on the id,
         * so reordering rows only changes which value each item sends if the pairs are split.
         */
        private final int[][] SHAPE_BORDER_TYPE_MAP = {
                {0, R.id.yozo_ui_pg_option_id_shape_border_type_01},
                {1, R.id.yozo_ui_pg_option_id_shape_border_type_02},
                {2, R.id.yozo_ui_pg_option_id_shape_border_type_03},
                {4, R.id.yozo_ui_pg_option_id_shape_border_type_04},
                {3, R.id.yozo_ui_pg_option_id_shape_border_type_05}
        };

        /**
         * Column 0 is the border width. It is widened to float only when sent with action 97.
         */
        private final int[][] SHAPE_BORDER_WIDTH_MAP = {
                {1, R.id.yozo_ui_pg_option_id_shape_border_width_01},
                {2, R.id.yozo_ui_pg_option_id_shape_border_width_02},
                {3, R.id.yozo_ui_pg_option_id_shape_border_width_03},
                {4, R.id.yozo_ui_pg_option_id_shape_border_width_04},
                {5, R.id.yozo_ui_pg_option_id_shape_border_width_05}
        };

        /**
         * Column 0 is the value sent with action 100 and is not the item's position (0, 1, 3, 9,
         * 7). Keep each value paired with its id when editing.
         */
        private final int[][] SHAPE_EFFECT_SHADOW_MAP = {
                {0, R.id.yozo_ui_pg_option_id_shape_effect_01},
                {1, R.id.yozo_ui_pg_option_id_shape_effect_02},
                {3, R.id.yozo_ui_pg_option_id_shape_effect_03},
                {9, R.id.yozo_ui_pg_option_id_shape_effect_04},
                {7, R.id.yozo_ui_pg_option_id_shape_effect_05}
        };

        /**
         * Horizontal and vertical entries both use 0 to 2, so the same number means a different
         * thing depending on which map matched. The action id (623 or 624) is what tells them
         * apart.
         */
        private final int[][] SHAPE_PARA_HOR_ALIGN_MAP = {
                {0, R.id.yozo_ui_pg_option_id_shape_para_hor_align_left},
                {1, R.id.yozo_ui_pg_option_id_shape_para_hor_align_center},
                {2, R.id.yozo_ui_pg_option_id_shape_para_hor_align_right}
        };
        private final int[][] SHAPE_PARA_VER_ALIGN_MAP = {
                {0, R.id.yozo_ui_pg_option_id_shape_para_ver_align_top},
                {1, R.id.yozo_ui_pg_option_id_shape_para_ver_align_middle},
                {2, R.id.yozo_ui_pg_option_id_shape_para_ver_align_bottom},
        };

        private View detailView;
        private OptionGroupRecyclerView quickFunView;
        private OptionGroupRecyclerView fillColorView;
        private OptionGroupRecyclerView borderColorView;
        private OptionGroupRecyclerView borderTypeView;
        private OptionGroupRecyclerView borderWidthView;
        private OptionGroupRecyclerView shapeEffectView;
        private OptionGroupRecyclerView textAlignView;
        private ArrayList<Integer> currentShapeIndexList;
        private SharePrefsHelper sharePrefsHelper;

        /**
         * The preset style and layer entries are plain views wired to onClick. Every other group
         * reports through the OptionGroupRecyclerView callback.
         */
        PgShapeOption() {
            super(true);
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_pg_shape, null);

            quickFunView = detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_quick_function);
            quickFunView.setCallback(this);

            OptionGroupRecyclerView insertView = detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_insert);
            insertView.setCallback(this);

            detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_preset_style).setOnClickListener(this);

            fillColorView = detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_fill_color);
            fillColorView.setCallback(this);

            borderColorView = detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_border_color);
            borderColorView.setCallback(this);

            borderTypeView = detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_border_type);
            borderTypeView.setCallback(this);

            borderWidthView = detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_border_width);
            borderWidthView.setCallback(this);

            shapeEffectView = detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_effect_type);
            shapeEffectView.setCallback(this);

            textAlignView = detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_text_align);
            textAlignView.setCallback(this);

            detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_layer).setOnClickListener(this);

            // This runs after all children are wired and is applied to the whole inflated page.
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);

        }

        @Override
        public int getQuickOptionRes(boolean isTopOption) {
            return 0;
        }

        @Override
        public View getView() {
            return detailView;
        }

        /**
         * Each branch except the style one expands the panel first and then brings the matching
         * section into view. The layer branch opens the layer option directly instead of
         * scrolling.
         */
        @Override
        public void onQuickOptionClicked(int optionId) {
            if (optionId == R.id.yozo_ui_quick_option_pg_shape_style) {

            } else if (optionId == R.id.yozo_ui_quick_option_pg_shape_fill) {
                optionView.setExpanded(true);
                optionView.makeOptionItemVisible(R.id.yozo_ui_pg_option_id_shape_fill_color_text);
            } else if (optionId == R.id.yozo_ui_quick_option_pg_shape_border) {
                optionView.setExpanded(true);
                optionView.makeOptionItemVisible(R.id.yozo_ui_pg_option_label_shape_border);
            } else if (optionId == R.id.yozo_ui_quick_option_pg_shape_align) {
                optionView.setExpanded(true);
                optionView.makeOptionItemVisible(R.id.yozo_ui_pg_option_id_shape_text_align);
            } else if (optionId == R.id.yozo_ui_quick_option_pg_shape_layer) {
                optionView.setExpanded(true);
                showOption(R.id.yozo_ui_pg_option_id_shape_layer);
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView group, int position, boolean isChecked) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView group, int id) {
            Boolean TRUE = true;
            Boolean FALSE = false;
            int groupId = group.getId();
            if (groupId == R.id.yozo_ui_pg_option_id_shape_quick_function) {
                // Rotate and flip each use one action for both directions. TRUE means right or
                // horizontal, FALSE means left or vertical, and both directions report the same
                // event name.
                if (id == R.id.yozo_ui_pg_option_id_shape_rotate_right) {
                    performAction(568, TRUE);
                    ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ShapeOption.ROTATE.getName());
                } else if (id == R.id.yozo_ui_pg_option_id_shape_rotate_left) {
                    performAction(568, FALSE);
                    ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ShapeOption.ROTATE.getName());
                } else if (id == R.id.yozo_ui_pg_option_id_shape_flip_horizontal) {
                    performAction(569, TRUE);
                    ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ShapeOption.FLIP.getName());
                } else if (id == R.id.yozo_ui_pg_option_id_shape_flip_vertical) {
                    performAction(569, FALSE);
                    ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ShapeOption.FLIP.getName());
                } else if (id == R.id.yozo_ui_pg_option_id_shape_size) {
                    // Size and margin need action 544 to return a value. Without one, a hint toast
                    // is shown, no dialog opens and nothing is reported.
                    if (activity.getActionValue(544) != null) {
                        ShapeSizeAndMarginSettingDialog pgCellSettingDialog = new ShapeSizeAndMarginSettingDialog(castActivity(), R.string.yozo_ui_shape_option_size_text);
                        pgCellSettingDialog.show();
                        ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ShapeOption.SIZE.getName());
                    } else {
                        showToastMessage(activity.getString(R.string.yozo_ui_ss_option_text_select_object_hint));
                        return;
                    }
                } else if (id == R.id.yozo_ui_pg_option_id_shape_margin) {
                    if (activity.getActionValue(544) != null) {
                        ShapeSizeAndMarginSettingDialog pgCellSettingDialog = new ShapeSizeAndMarginSettingDialog(castActivity(), R.string.yozo_ui_shape_option_magin_text);
                        pgCellSettingDialog.show();
                        ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ShapeOption.MARGIN.getName());

                    } else {
                        showToastMessage(activity.getString(R.string.yozo_ui_ss_option_text_select_object_hint));
                        return;
                    }
                }
            } else if (groupId == R.id.yozo_ui_pg_option_id_shape_insert) {
                if (id == R.id.yozo_ui_pg_option_id_shape_insert_01) {
                    // Each insert sends its action first and then records the shape index for the
                    // recent list. The index recorded is not the same as the numbers in the
                    // action.
                    performAction(42, null);
                    processCurrentShape(6);
                } else if (id == R.id.yozo_ui_pg_option_id_shape_insert_02) {
                    performAction(41, new int[]{1, 1});
                    processCurrentShape(0);
                } else if (id == R.id.yozo_ui_pg_option_id_shape_insert_03) {
                    performAction(41, new int[]{2, 1});
                    processCurrentShape(13);
                } else if (id == R.id.yozo_ui_pg_option_id_shape_insert_04) {
                    performAction(41, new int[]{2, 9});
                    processCurrentShape(7);
                } else if (id == R.id.yozo_ui_pg_option_id_shape_insert_05) {
                    performAction(41, new int[]{2, 7});
                    processCurrentShape(8);
                } else if (id == R.id.yozo_ui_pg_option_id_shape_insert_more) {
                    showOption(R.id.yozo_ui_pg_option_id_shape_insert_more);
                }
            } else if (groupId == R.id.yozo_ui_pg_option_id_shape_fill_color) {
                if (id == R.id.yozo_ui_pg_option_id_shape_fill_color_more) {
                    showOption(R.id.yozo_ui_pg_option_id_shape_fill_color_more);
                }

            } else if (groupId == R.id.yozo_ui_pg_option_id_shape_border_color) {
                if (id == R.id.yozo_ui_pg_option_id_shape_border_color_more) {
                    showOption(R.id.yozo_ui_pg_option_id_shape_border_color_more);
                }
            } else if (groupId == R.id.yozo_ui_pg_option_id_shape_border_type) {
                if (id == R.id.yozo_ui_pg_option_id_shape_border_type_more) {
                    showOption(R.id.yozo_ui_pg_option_id_shape_border_type_more);
                }
            } else if (groupId == R.id.yozo_ui_pg_option_id_shape_border_width) {
                if (id == R.id.yozo_ui_pg_option_id_shape_border_width_more) {
                    showOption(R.id.yozo_ui_pg_option_id_shape_border_width_more);
                }
                // This group also reacts to the effect "more" id, the same way the effect group
                // does.
                if (id == R.id.yozo_ui_pg_option_id_shape_effect_more) {
                    showOption(R.id.yozo_ui_pg_option_id_shape_effect_more);
                }
            } else if (groupId == R.id.yozo_ui_pg_option_id_shape_effect_type) {
                if (id == R.id.yozo_ui_pg_option_id_shape_effect_more) {
                    showOption(R.id.yozo_ui_pg_option_id_shape_effect_more);
                }
            }
        }

        /**
         * Only fill color, border color and effect send a report. Border type, border width and
         * text align apply the change without one.
         */
        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView group, int position, int id) {
            int groupId = group.getId();
            if (groupId == R.id.yozo_ui_pg_option_id_shape_fill_color) {
                // If no row matches, -1 is sent. As an ARGB int that is the same bits as opaque
                // white (0xFFFFFFFF).
                int color = -1;
                for (int i = 0, length = SHAPE_FILL_COLOR_MAP.length; i < length; i++) {
                    if (id == SHAPE_FILL_COLOR_MAP[i][1]) {
                        color = SHAPE_FILL_COLOR_MAP[i][0];
                        break;
                    }
                }
                performAction(88, color);
                ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ShapeOption.FILL_COLOR.getName());
            } else if (groupId == R.id.yozo_ui_pg_option_id_shape_border_color) {
                int color = -1;
                for (int i = 0, length = SHAPE_BORDER_COLOR_MAP.length; i < length; i++) {
                    if (id == SHAPE_BORDER_COLOR_MAP[i][1]) {
                        color = SHAPE_BORDER_COLOR_MAP[i][0];
                        break;
                    }
                }
                performAction(96, color);
                ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ShapeOption.OUTLINE.getName());
            } else if (groupId == R.id.yozo_ui_pg_option_id_shape_border_type) {
                // If no row matches, 0 is sent. That is also the value of the first border type
                // item.
                int type = 0;
                for (int i = 0, length = SHAPE_BORDER_TYPE_MAP.length; i < length; i++) {
                    if (id == SHAPE_BORDER_TYPE_MAP[i][1]) {
                        type = SHAPE_BORDER_TYPE_MAP[i][0];
                        break;
                    }
                }
                performAction(98, type);
            } else if (groupId == R.id.yozo_ui_pg_option_id_shape_border_width) {
                // If no row matches, 0 is sent. No row in the width map has that value.
                int width = 0;
                for (int i = 0, length = SHAPE_BORDER_WIDTH_MAP.length; i < length; i++) {
                    if (id == SHAPE_BORDER_WIDTH_MAP[i][1]) {
                        width = SHAPE_BORDER_WIDTH_MAP[i][0];
                        break;
                    }
                }
                performAction(97, (float) width);
            } else if (groupId == R.id.yozo_ui_pg_option_id_shape_effect_type) {
                int effect = 0;
                for (int i = 0, length = SHAPE_EFFECT_SHADOW_MAP.length; i < length; i++) {
                    if (id == SHAPE_EFFECT_SHADOW_MAP[i][1]) {
                        effect = SHAPE_EFFECT_SHADOW_MAP[i][0];
                        break;
                    }
                }
                performAction(100, effect);
                ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ShapeOption.EFFECT.getName());
            } else if (groupId == R.id.yozo_ui_pg_option_id_shape_text_align) {
                // horizontal and vertical alignment share one group; try horizontal first
                int index = -1;
                for (int i = 0, length = SHAPE_PARA_HOR_ALIGN_MAP.length; i < length; i++) {
                    if (id == SHAPE_PARA_HOR_ALIGN_MAP[i][1]) {
                        index = SHAPE_PARA_HOR_ALIGN_MAP[i][0];
                        break;
                    }
                }
                // index stays -1 only when the id is not horizontal. In that case the vertical map
                // is tried and its result goes out with 624, even if that is still -1 because
                // neither map matched.
                if (index == -1) {
                    for (int i = 0, length = SHAPE_PARA_VER_ALIGN_MAP.length; i < length; i++) {
                        if (id == SHAPE_PARA_VER_ALIGN_MAP[i][1]) {
                            index = SHAPE_PARA_VER_ALIGN_MAP[i][0];
                            break;
                        }
                    }
                    performAction(624, index);
                } else {
                    performAction(623, index);
                }
            }
        }

        /**
         * Keeps a list of at most 6 distinct shape indices, oldest first, and persists it under
         * "CurrentShape". A repeated index is not added again and does not move to the end. When a
         * seventh new index arrives, the one at position 0 is dropped. For example, with
         * [0,6,7,8,13,2], adding 9 gives [6,7,8,13,2,9].
         */
        private void processCurrentShape(int index) {
            if (!currentShapeIndexList.contains(index)) {
                currentShapeIndexList.add(index);
            }

            // Only one entry can be added per call, so removing a single element is enough to get
            // back to 6.
            if (currentShapeIndexList.size() > 6) {
                currentShapeIndexList.remove(0);
            }
            //保存图形最新
            sharePrefsHelper.saveObject("CurrentShape", currentShapeIndexList);
        }

        /**
         * For the layer entry, the report is sent before the option is shown.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.yozo_ui_pg_option_id_shape_layer) {
                //report--stack order button
                ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.PG.getType(), ReportTypeEdit.ShapeOption.STACK_ORDER.getName());
                showOption(R.id.yozo_ui_pg_option_id_shape_layer);
            } else if (v.getId() == R.id.yozo_ui_pg_option_id_shape_preset_style) {
                showOption(R.id.yozo_ui_pg_option_id_shape_preset_style);
            }
        }
    }
}
