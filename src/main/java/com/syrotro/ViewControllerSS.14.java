package com.syrotro;

import android.content.res.TypedArray;
import android.util.SparseIntArray;
import android.view.View;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.utils.SharePrefsHelper;
import com.syrotro.vivo.office.R;
import java.util.ArrayList;

/**
 * Needed for the unchecked cast of the stored recent-shape list.
 */
@SuppressWarnings("unchecked")
public class ViewControllerSS extends ViewControllerBase {

    /**
     * Shape option page. setViewState recomputes which sections are shown and which items are
     * selected from the current action values, so it can run again whenever the selection changes.
     */
    private class SsShapeOption extends OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback {

        private View detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_shape, null);

        private OptionGroupRecyclerView quickFunView = detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_quick_function);

        private OptionGroupRecyclerView fillColorView;

        private OptionGroupRecyclerView borderColorView;

        private OptionGroupRecyclerView borderTypeView;

        private OptionGroupRecyclerView borderWidthView;

        private OptionGroupRecyclerView shapeEffectView;

        private OptionGroupRecyclerView textAlignView;


        /**
         * The first column is the alignment value read from the paragraph data, and the second is
         * the item to check.
         */
        private final int[][] SHAPE_PARA_HOR_ALIGN_MAP = {
                {0, R.id.yozo_ui_ss_option_id_shape_para_hor_align_left},
                {1, R.id.yozo_ui_ss_option_id_shape_para_hor_align_center},
                {2, R.id.yozo_ui_ss_option_id_shape_para_hor_align_right},
        };
        private final int[][] SHAPE_PARA_VER_ALIGN_MAP = {
                {0, R.id.yozo_ui_ss_option_id_shape_para_ver_align_top},
                {1, R.id.yozo_ui_ss_option_id_shape_para_ver_align_middle},
                {2, R.id.yozo_ui_ss_option_id_shape_para_ver_align_bottom},

        };

        private SharePrefsHelper sharePrefsHelper;
        private ArrayList<Integer> currentShapeIndexList;

        @Override
        void setViewState(Object viewState) {
            //最近使用的形状
            sharePrefsHelper = new SharePrefsHelper(activity, "Yozo_InsertShape");
            // The preference may hold no list yet. In that case an empty list is used, so the
            // field is never null after this method.
            currentShapeIndexList = (ArrayList<Integer>) sharePrefsHelper.getObject("CurrentShape");
            if (currentShapeIndexList == null) {
                currentShapeIndexList = new ArrayList<>();
            }


            // The quick-function set is chosen in priority order: text editing first, then action
            // 570, then the no-rotate set. Action 570 is only read when text editing is off.
            boolean enableTextEditing = (boolean) getActionValue(411);
            //快捷按钮
            if (enableTextEditing) {
                quickFunView.setData(R.array.yozo_ui_option_group_ss_shape_quick_function_group);
            } else if ((boolean) getActionValue(570)) {
                quickFunView.setData(R.array.yozo_ui_option_group_ss_shape_quick_function_group_for_line);
            } else {
                quickFunView.setData(R.array.yozo_ui_option_group_ss_shape_quick_function_group_for_no_rotate);
            }

            //填充色
            boolean autoShapeIsFill = (boolean) getActionValue(115);
            if (autoShapeIsFill) {
                detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_fill_color_text).setVisibility(View.VISIBLE);
                fillColorView.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_fill_color_div).setVisibility(View.VISIBLE);
                int color = (int) getActionValue(90);
                int selectedColorItemId = -1;
                // Linear lookup of the current color in the table. When nothing matches, the group
                // receives -1.
                for (int i = 0; i < SHAPE_FILL_COLOR_MAP.length; i++) {
                    if (color == SHAPE_FILL_COLOR_MAP[i][0]) {
                        selectedColorItemId = SHAPE_FILL_COLOR_MAP[i][1];
                        break;
                    }
                }
                fillColorView.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_shape_fill_color_group, selectedColorItemId);
            } else {
                detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_fill_color_text).setVisibility(View.GONE);
                fillColorView.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_fill_color_div).setVisibility(View.GONE);
            }
            //边框
            boolean showBorderColor = (boolean) getActionValue(117);
            boolean showBorderType = (boolean) getActionValue(119);
            boolean showBorderWidth = (boolean) getActionValue(118);
            // The border header and divider are shown if any one of the three border settings is
            // shown. Each sub-view is then toggled on its own.
            if (showBorderColor || showBorderType || showBorderWidth) {
                detailView.findViewById(R.id.yozo_ui_ss_option_label_shape_border).setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_border_div).setVisibility(View.VISIBLE);
                //边框颜色
                if (showBorderColor) {
                    borderColorView.setVisibility(View.VISIBLE);
                    int color = (int) getActionValue(96);
                    int selectedColorItemId = -1;
                    for (int i = 0; i < SHAPE_BORDER_COLOR_MAP.length; i++) {
                        if (color == SHAPE_BORDER_COLOR_MAP[i][0]) {
                            selectedColorItemId = SHAPE_BORDER_COLOR_MAP[i][1];
                            break;
                        }
                    }
                    OptionGroupRecyclerView colorView = detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_border_color);
                    colorView.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_shape_border_color_group, selectedColorItemId);
                } else {
                    borderColorView.setVisibility(View.GONE);
                }
                //边框类型
                if (showBorderType) {
                    borderTypeView.setVisibility(View.VISIBLE);
                    int type = (int) getActionValue(98);
                    int borderTypeItemId = -1;
                    for (int i = 0; i < SHAPE_BORDER_TYPE_MAP.length; i++) {
                        if (type == SHAPE_BORDER_TYPE_MAP[i][0]) {
                            borderTypeItemId = SHAPE_BORDER_TYPE_MAP[i][1];
                            break;
                        }
                    }
                    OptionGroupRecyclerView typeView = detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_border_type);
                    typeView.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_shape_border_type_group, borderTypeItemId);
                } else {
                    borderTypeView.setVisibility(View.GONE);
                }
                //边框宽度
                if (showBorderWidth) {
                    borderWidthView.setVisibility(View.VISIBLE);
                    float width = (float) getActionValue(97);
                    int index;
                    int borderWidthItemId = -1;
                    for (index = 0; index < SHAPE_BORDER_WIDTH_MAP.length; index++) {
                        // Exact float comparison: a width that is not exactly one of the table
                        // values leaves -1.
                        if (width == SHAPE_BORDER_WIDTH_MAP[index][0]) {
                            borderWidthItemId = SHAPE_BORDER_WIDTH_MAP[index][1];
                            break;
                        }
                    }
                    OptionGroupRecyclerView widthView = detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_border_width);
                    widthView.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_shape_border_width_group, borderWidthItemId);
                } else {
                    borderWidthView.setVisibility(View.GONE);
                }
            } else {
                detailView.findViewById(R.id.yozo_ui_ss_option_label_shape_border).setVisibility(View.GONE);
                borderColorView.setVisibility(View.GONE);
                borderTypeView.setVisibility(View.GONE);
                borderWidthView.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_border_div).setVisibility(View.GONE);
            }
            //效果
            if ((int) getActionValue(120) != -1) {
                detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_effect_type_tv).setVisibility(View.VISIBLE);
                shapeEffectView.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_effect_type_div).setVisibility(View.VISIBLE);
                int shadow = (int) getActionValue(100);
                int index;
                int effectTypeItemId = -1;
                for (index = 0; index < SHAPE_EFFECT_SHADOW_MAP.length; index++) {
                    if (shadow == SHAPE_EFFECT_SHADOW_MAP[index][0]) {
                        effectTypeItemId = SHAPE_EFFECT_SHADOW_MAP[index][1];
                        break;
                    }
                }
                OptionGroupRecyclerView effectView = detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_effect_type);
                effectView.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_shape_effect_group, effectTypeItemId);
            } else {
                detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_effect_type_tv).setVisibility(View.GONE);
                shapeEffectView.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_effect_type_div).setVisibility(View.GONE);
            }
            //文本对齐方式
            if (enableTextEditing) {
                textAlignView.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_text_align_div).setVisibility(View.VISIBLE);
                Object[] objs = (Object[]) getActionValue(55);
                // With no paragraph data, the section stays visible but both alignment selections
                // keep their previous state.
                if (objs != null) {
                    // Slot 7 of the paragraph data holds the horizontal alignment, and slot 12
                    // holds the vertical alignment.
                    int horAlign = (int) objs[7];
                    int horSelectedId = -1;
                    for (int i = 0; i < SHAPE_PARA_HOR_ALIGN_MAP.length; i++) {
                        if (horAlign == SHAPE_PARA_HOR_ALIGN_MAP[i][0]) {
                            horSelectedId = SHAPE_PARA_HOR_ALIGN_MAP[i][1];
                            break;
                        }
                    }
                    OptionGroupRecyclerView horAlignView = detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_text_align);
                    horAlignView.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_shape_para_hor_group, horSelectedId);

                    int verAlign = (int) objs[12];
                    int verSelectedId = -1;
                    for (int i = 0; i < SHAPE_PARA_VER_ALIGN_MAP.length; i++) {
                        if (verAlign == SHAPE_PARA_VER_ALIGN_MAP[i][0]) {
                            verSelectedId = SHAPE_PARA_VER_ALIGN_MAP[i][1];
                            break;
                        }
                    }
                    // Both alignment groups live in the same view, and each is addressed by its
                    // own group id.
                    OptionGroupRecyclerView verAlignView = detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_text_align);
                    verAlignView.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_shape_para_ver_group, verSelectedId);
                }
            } else {
                textAlignView.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_ss_option_id_shape_text_align_div).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Number-format page. It shows the current cell format and applies a new format when an item
     * is checked.
     */
    private class SsEditNumberFormatOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        private OptionGroupRecyclerView detailView = (OptionGroupRecyclerView) View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_edit_number_format, null);
        private int[] numberFormatItemIds;

        SsEditNumberFormatOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_title_number_format));
            detailView.setCallback(this);
            detailView.setData(R.array.yozo_ui_option_group_ss_number_format_group_all);
            // Order matters: the value from action 304 is used directly as an index into this
            // array. Routine must stay at 0 and text at 9.
            numberFormatItemIds = new int[]{
                    R.id.yozo_ui_ss_option_id_number_format_routine,
                    R.id.yozo_ui_ss_option_id_number_format_numerical_value,
                    R.id.yozo_ui_ss_option_id_number_format_currency,
                    R.id.yozo_ui_ss_option_id_number_format_accounting,
                    R.id.yozo_ui_ss_option_id_number_format_date,
                    R.id.yozo_ui_ss_option_id_number_format_time,
                    R.id.yozo_ui_ss_option_id_number_format_percentage,
                    R.id.yozo_ui_ss_option_id_number_format_fraction,
                    R.id.yozo_ui_ss_option_id_number_format_scientific_notation,
                    R.id.yozo_ui_ss_option_id_number_format_text
            };
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object viewState) {
            Object doc = getActionValue(306);
            boolean isDoc = true;
            if (doc != null) {
                // isDoc stays true when action 306 has no value or is false. Only a true value
                // leads to the format lookup.
                isDoc = !(boolean) doc;
            }
            if (isDoc) {
                detailView.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_number_format_group_all, R.id.yozo_ui_ss_option_id_number_format_routine);
            } else {
                int format = (int) getActionValue(304);
                // A format code at or past the end of the list is shown as -1 instead of indexing
                // out of range.
                if (format < numberFormatItemIds.length) {
                    detailView.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_number_format_group_all, numberFormatItemIds[format]);
                } else {
                    detailView.setGroupCheckedItem(R.id.yozo_ui_ss_option_id_number_format_group_all, -1);
                }
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView group, int position, boolean checked) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView group, int groupCheckedId, int checkedId) {
            int actionId;
            // Each format item maps to its own action id. Any other checked id returns without
            // performing an action.
            if (checkedId == R.id.yozo_ui_ss_option_id_number_format_routine) {
                actionId = 224;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_numerical_value) {
                actionId = 198;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_currency) {
                actionId = 206;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_accounting) {
                actionId = 211;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_date) {
                actionId = 219;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_time) {
                actionId = 221;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_percentage) {
                actionId = 215;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_fraction) {
                actionId = 204;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_scientific_notation) {
                actionId = 202;
            } else if (checkedId == R.id.yozo_ui_ss_option_id_number_format_text) {
                actionId = 223;
            } else {
                return;
            }
            performAction(actionId, null);
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView group, int itemId) {
            // The clicked item id is passed both as the option key and, boxed, as its argument.
            showOption(itemId, Integer.valueOf(itemId));
        }
    }

    /**
     * Table-style page. It only reacts to item clicks, and those apply a style through action 130.
     */
    private class SsTableStyleOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {

        /**
         * Forty style numbers in listing order. The position of a clicked item in the group array,
         * divided by three, must land on the matching entry here. The two lists therefore have to
         * stay in the same order, and this table needs at least as many entries as the group array
         * has items.
         */
        private int[] TABLE_STYLE_INDEX = {
                10, 11, 12, 13, 14,
                17, 24, 31, 38, 45,
                18, 25, 32, 39, 46,
                19, 26, 33, 40, 47,
                20, 27, 34, 41, 48,
                21, 28, 35, 42, 49,
                22, 29, 36, 43, 50,
                23, 30, 37, 44, 51,
        };

        private SparseIntArray styleArray = new SparseIntArray();

        private OptionGroupRecyclerView detailView = (OptionGroupRecyclerView) View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_table_style_item, null);

        SsTableStyleOption() {
            detailView.setCallback(this);
            setTitle(activity.getResources().getString(R.string.yozo_ui_ss_option_text_table_style));
            TypedArray groupArray = activity.getResources().obtainTypedArray(R.array.yozo_ui_option_group_ss_table_style_group_all);
            // Steps by three, so only the first entry of each three-entry run is recorded. Each
            // recorded entry is keyed by its resource id, with its array position as the value.
            for (int i = 0; i < groupArray.length(); i += 3) {
                styleArray.put(groupArray.getResourceId(i, 0), i);
            }
            // A TypedArray must be recycled after use. Every value needed has already been copied
            // into styleArray.
            groupArray.recycle();
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object viewState) {
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView group, int position, boolean checked) {
        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView group, int groupCheckedId, int checkedId) {
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView group, int itemId) {
            // Every stored position is a multiple of three, so dividing by three gives the row in
            // TABLE_STYLE_INDEX. For example, the item at position 6 gives index 2, which is style
            // 12. An id not in the map reads as 0 from SparseIntArray, so it falls back to the
            // first style, 10.
            int index = styleArray.get(itemId) / 3;
            activity.performAction(130, TABLE_STYLE_INDEX[index]);
        }

    }


}
