package com.syrotro;

import android.view.View;
import com.report.ReportHelper;
import com.report.ReportTypeEdit;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.dialog.ShapeSizeAndMarginSettingDialog;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.utils.SharePrefsHelper;
import com.syrotro.vivo.office.R;
import java.util.ArrayList;

public class ViewControllerSS extends ViewControllerBase {
    // Shape option panel: builds its child lists and routes clicks and quick options.
    private class SsShapeOption
            extends ViewControllerBase.OptionAbstract
            implements OptionGroupRecyclerView.Callback, View.OnClickListener {
        /**
         * Each row holds the value sent to the document in column 0 and its button id in column 1;
         * lookups compare against column 1.
         */
        private final int[][] SHAPE_PARA_HOR_ALIGN_MAP = {
                { 0, R.id.yozo_ui_ss_option_id_shape_para_hor_align_left },
                { 1, R.id.yozo_ui_ss_option_id_shape_para_hor_align_center },
                { 2, R.id.yozo_ui_ss_option_id_shape_para_hor_align_right }
        };

        /**
         * Same layout as the horizontal map, but these values are sent with action 624 instead of
         * 623.
         */
        private final int[][] SHAPE_PARA_VER_ALIGN_MAP = {
                { 0, R.id.yozo_ui_ss_option_id_shape_para_ver_align_top },
                { 1, R.id.yozo_ui_ss_option_id_shape_para_ver_align_middle },
                { 2, R.id.yozo_ui_ss_option_id_shape_para_ver_align_bottom }
        };

        SsShapeOption() {
            super(true);

            detailView = android.view.View.inflate(activity,
                    R.layout.yozo_ui_option_page_layout_ss_shape,
                    null);

            quickFunView = detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_quick_function);
            quickFunView.setCallback(this);

            // The insert group is only wired here and is not kept as a field.
            OptionGroupRecyclerView insertView = detailView
                    .findViewById(R.id.yozo_ui_ss_option_id_shape_insert);
            insertView.setCallback(this);

            // Preset style and layer are plain buttons, so they use click listeners rather than
            // the group callback.
            detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_preset_style)
                    .setOnClickListener(this);

            fillColorView = detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_fill_color);
            fillColorView.setCallback(this);

            borderColorView = detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_border_color);
            borderColorView.setCallback(this);

            borderTypeView = detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_border_type);
            borderTypeView.setCallback(this);

            borderWidthView = detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_border_width);
            borderWidthView.setCallback(this);

            shapeEffectView = detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_effect_type);
            shapeEffectView.setCallback(this);

            textAlignView = detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_text_align);
            textAlignView.setCallback(this);

            detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_layer)
                    .setOnClickListener(this);

            // This runs after every child view has been looked up and wired, and it walks the
            // inflated tree in detailView.
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }


        @Override
        public int getQuickOptionRes(boolean firstPage) {
            return 0;
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.yozo_ui_ss_option_id_shape_layer) {
                // Only the layer button reports a click; the preset style button opens its page
                // without reporting.
                ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.SS.getType(),
                        ReportTypeEdit.ShapeOption.STACK_ORDER.getName());
                showOption(R.id.yozo_ui_ss_option_id_shape_layer);
            } else if (v.getId() == R.id.yozo_ui_ss_option_id_shape_preset_style) {
                showOption(R.id.yozo_ui_ss_option_id_shape_preset_style);
            }
        }

        /**
         * Single-item check changes need no action; group selections are handled in
         * onGroupCheckedChanged.
         */
        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView optionGroupRecyclerView,
                                         int position, boolean isChecked) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView optionGroupRecyclerView,
                                          int position, int checkedButtonId) {
            int groupViewId = optionGroupRecyclerView.getId();

            if (groupViewId == R.id.yozo_ui_ss_option_id_shape_fill_color) {
                // If the checked id is in no row, -1 is passed to action 88 unchanged. The border
                // colour branch below does the same with action 96.
                int color = -1;

                // The first row whose button id matches wins, so a button id should appear only
                // once per map.
                for (int i = 0; i < SHAPE_FILL_COLOR_MAP.length; ++i) {
                    if (checkedButtonId == SHAPE_FILL_COLOR_MAP[i][1]) {
                        color = SHAPE_FILL_COLOR_MAP[i][0];
                        break;
                    }
                }
                performAction(88, color);

                ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.SS.getType(),
                        ReportTypeEdit.ShapeOption.FILL_COLOR.getName());
            } else if (groupViewId == R.id.yozo_ui_ss_option_id_shape_border_color) {
                int color = -1;

                for (int i = 0; i < SHAPE_BORDER_COLOR_MAP.length; ++i) {
                    if (checkedButtonId == SHAPE_BORDER_COLOR_MAP[i][1]) {
                        color = SHAPE_BORDER_COLOR_MAP[i][0];
                        break;
                    }
                }
                performAction(96, color);

                ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.SS.getType(),
                        ReportTypeEdit.ShapeOption.OUTLINE.getName());
            } else if (groupViewId == R.id.yozo_ui_ss_option_id_shape_border_type) {
                // Border type, width and shadow effect fall back to 0 when no row matches, not -1
                // as the colour branches do.
                int type = 0;

                for (int i = 0; i < SHAPE_BORDER_TYPE_MAP.length; ++i) {
                    if (checkedButtonId == SHAPE_BORDER_TYPE_MAP[i][1]) {
                        type = SHAPE_BORDER_TYPE_MAP[i][0];
                        break;
                    }
                }
                // Border type and border width changes are applied without a report call.
                performAction(98, type);
            } else if (groupViewId == R.id.yozo_ui_ss_option_id_shape_border_width) {
                int width = 0;

                for (int i = 0; i < SHAPE_BORDER_WIDTH_MAP.length; ++i) {
                    if (checkedButtonId == SHAPE_BORDER_WIDTH_MAP[i][1]) {
                        width = SHAPE_BORDER_WIDTH_MAP[i][0];
                        break;
                    }
                }
                // Action 97 is given the width as a float, while the table stores ints.
                performAction(97, (float) width);
            } else if (groupViewId == R.id.yozo_ui_ss_option_id_shape_effect_type) {
                int type = 0;

                for (int i = 0; i < SHAPE_EFFECT_SHADOW_MAP.length; ++i) {
                    if (checkedButtonId == SHAPE_EFFECT_SHADOW_MAP[i][1]) {
                        type = SHAPE_EFFECT_SHADOW_MAP[i][0];
                        break;
                    }
                }
                performAction(100, type);

                ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.SS.getType(),
                        ReportTypeEdit.ShapeOption.EFFECT.getName());
            } else if (groupViewId == R.id.yozo_ui_ss_option_id_shape_text_align) {
                // One group holds both horizontal and vertical alignment buttons.
                int align = -1;

                for (int i = 0; i < SHAPE_PARA_HOR_ALIGN_MAP.length; ++i) {
                    if (checkedButtonId == SHAPE_PARA_HOR_ALIGN_MAP[i][1]) {
                        align = SHAPE_PARA_HOR_ALIGN_MAP[i][0];
                        break;
                    }
                }

                // The horizontal map is searched first, so a vertical button is only found once no
                // horizontal id has matched. Vertical values go out with action 624 and horizontal
                // ones with 623. An id in neither map still reaches 624, with align left at -1.
                if (align == -1) {
                    for (int i = 0; i < SHAPE_PARA_VER_ALIGN_MAP.length; ++i) {
                        if (checkedButtonId == SHAPE_PARA_VER_ALIGN_MAP[i][1]) {
                            align = SHAPE_PARA_VER_ALIGN_MAP[i][0];
                            break;
                        }
                    }
                    performAction(624, align);
                } else {
                    performAction(623, align);
                }
            }
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView optionGroupRecyclerView, int clickedId) {
            int groupViewId = optionGroupRecyclerView.getId();

            if (groupViewId == R.id.yozo_ui_ss_option_id_shape_quick_function) {
                if (clickedId == R.id.yozo_ui_ss_option_id_shape_rotate_right) {
                    // Rotate and flip each use a single action with a boolean selecting the
                    // direction, and both directions report the same event name.
                    performAction(568, true);
                    ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.SS.getType(),
                            ReportTypeEdit.ShapeOption.ROTATE.getName());
                } else if (clickedId == R.id.yozo_ui_ss_option_id_shape_rotate_left) {
                    performAction(568, false);
                    ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.SS.getType(),
                            ReportTypeEdit.ShapeOption.ROTATE.getName());
                } else if (clickedId == R.id.yozo_ui_ss_option_id_shape_flip_horizontal) {
                    performAction(569, true);
                    ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.SS.getType(),
                            ReportTypeEdit.ShapeOption.FLIP.getName());
                } else if (clickedId == R.id.yozo_ui_ss_option_id_shape_flip_vertical) {
                    performAction(569, false);
                    ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.SS.getType(),
                            ReportTypeEdit.ShapeOption.FLIP.getName());
                } else if (clickedId == R.id.yozo_ui_ss_option_id_shape_size) {
                    // Size and margin both need a selected object. When action 544 returns null, a
                    // hint toast is shown and the method returns before the dialog opens or the
                    // click is reported.
                    Object shapeDrawAttribute = activity.getActionValue(544);
                    if (null == shapeDrawAttribute) {
                        showToastMessage(activity.getString(
                                R.string.yozo_ui_ss_option_text_select_object_hint));

                        return;
                    }

                    // The same dialog class serves both size and margin; the title string passed
                    // here decides which one it shows.
                    new ShapeSizeAndMarginSettingDialog(
                            castActivity(),
                            R.string.yozo_ui_shape_option_size_text)
                            .show();
                    ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.SS.getType(),
                            ReportTypeEdit.ShapeOption.SIZE.getName());
                } else if (clickedId == R.id.yozo_ui_ss_option_id_shape_margin) {
                    Object shapeDrawAttribute = activity.getActionValue(544);
                    if (null == shapeDrawAttribute) {
                        showToastMessage(activity.getString(
                                R.string.yozo_ui_ss_option_text_select_object_hint));

                        return;
                    }

                    new ShapeSizeAndMarginSettingDialog(
                            castActivity(),
                            R.string.yozo_ui_shape_option_magin_text)
                            .show();
                    ReportHelper.reportDocTypeButtonTen(ReportHelper.DocType.SS.getType(),
                            ReportTypeEdit.ShapeOption.MARGIN.getName());
                }
            } else if (groupViewId == R.id.yozo_ui_ss_option_id_shape_insert) {
                if (clickedId == R.id.yozo_ui_ss_option_id_shape_insert_01) {
                    // The first insert button uses action 42 with no argument; the others pass an
                    // int pair to action 41. Each insert records its index in the recent-shape
                    // list.
                    performAction(42, null);

                    processCurrentShape(6);
                } else if (clickedId == R.id.yozo_ui_ss_option_id_shape_insert_02) {
                    performAction(41, new int[] { 1, 1 });

                    processCurrentShape(0);
                } else if (clickedId == R.id.yozo_ui_ss_option_id_shape_insert_03) {
                    performAction(41, new int[] { 2, 1 });

                    processCurrentShape(13);
                } else if (clickedId == R.id.yozo_ui_ss_option_id_shape_insert_04) {
                    performAction(41, new int[] { 2, 9 });

                    processCurrentShape(7);
                } else if (clickedId == R.id.yozo_ui_ss_option_id_shape_insert_05) {
                    performAction(41, new int[] { 2, 7 });

                    processCurrentShape(8);
                } else if (clickedId == R.id.yozo_ui_ss_option_id_shape_insert_more) {
                    showOption(clickedId);
                }
            } else if (groupViewId == R.id.yozo_ui_ss_option_id_shape_fill_color) {
                if (clickedId == R.id.yozo_ui_ss_option_id_shape_fill_color_more) {
                    showOption(clickedId);
                }
            } else if (groupViewId == R.id.yozo_ui_ss_option_id_shape_border_color) {
                if (clickedId == R.id.yozo_ui_ss_option_id_shape_border_color_more) {
                    showOption(clickedId);
                }
            } else if (groupViewId == R.id.yozo_ui_ss_option_id_shape_border_type) {
                if (clickedId == R.id.yozo_ui_ss_option_id_shape_border_type_more) {
                    showOption(clickedId);
                }
            } else if (groupViewId == R.id.yozo_ui_ss_option_id_shape_border_width) {
                if (clickedId == R.id.yozo_ui_ss_option_id_shape_border_width_more) {
                    showOption(clickedId);
                }
            } else if (groupViewId == R.id.yozo_ui_ss_option_id_shape_effect_type) {
                if (clickedId == R.id.yozo_ui_ss_option_id_shape_effect_more) {
                    showOption(clickedId);
                }
            }

        }

        @Override
        public void onQuickOptionClicked(int resId) {
            // Each quick option expands the panel and then brings its section into view. The layer
            // option instead opens the layer page, and any other id falls through to
            // quickClickAction.
            if (resId == R.id.yozo_ui_quick_option_ss_shape_fill) {
                optionView.setExpanded(true);
                optionView.makeOptionItemVisible(R.id.yozo_ui_ss_option_id_shape_fill_color_text);
            } else if (resId == R.id.yozo_ui_quick_option_ss_shape_border) {
                optionView.setExpanded(true);
                optionView.makeOptionItemVisible(R.id.yozo_ui_ss_option_label_shape_border);
            } else if (resId == R.id.yozo_ui_quick_option_ss_shape_align) {
                optionView.setExpanded(true);
                optionView.makeOptionItemVisible(
                        R.id.yozo_ui_ss_option_id_shape_text_align);
            } else if (resId == R.id.yozo_ui_quick_option_ss_shape_layer) {
                optionView.setExpanded(true);
                showOption(R.id.yozo_ui_ss_option_id_shape_layer);
            } else {
                quickClickAction(resId);
            }
        }

        // Remembers recently inserted shapes, keeping at most six, and saves the list.
        private void processCurrentShape(int index) {
            if (!currentShapeIndexList.contains(index)) {
                currentShapeIndexList.add(index);
            }

            if (currentShapeIndexList.size() > 6) {
                currentShapeIndexList.remove(0);
            }

            sharePrefsHelper.saveObject("CurrentShape", currentShapeIndexList);
        }

        private View detailView;

        private OptionGroupRecyclerView quickFunView;
        private OptionGroupRecyclerView fillColorView;
        private OptionGroupRecyclerView borderColorView;
        private OptionGroupRecyclerView borderTypeView;
        private OptionGroupRecyclerView borderWidthView;
        private OptionGroupRecyclerView shapeEffectView;
        private OptionGroupRecyclerView textAlignView;

        private SharePrefsHelper sharePrefsHelper;
        private ArrayList<Integer> currentShapeIndexList;
    }

}
