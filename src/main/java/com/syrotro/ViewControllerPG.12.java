package com.syrotro;
import android.view.View;
import android.widget.RelativeLayout;
import com.report.ReportHelper;
import com.report.ReportTypeEdit;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.widget.OptionGroupButton;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.utils.SharePrefsHelper;
import com.syrotro.vivo.office.R;
import java.util.ArrayList;

public class ViewControllerPG extends ViewControllerBase {
    private RelativeLayout continueLayout;

    private class PgShapeOption extends OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback {
        /**
         * Each row is {paragraph alignment value, radio item id}. The values 0 to 2 are matched
         * against the entry read from index 7 of the paragraph array.
         */
        private final int[][] SHAPE_PARA_HOR_ALIGN_MAP = new int[][]{
                {0, R.id.yozo_ui_pg_option_id_shape_para_hor_align_left},
                {1, R.id.yozo_ui_pg_option_id_shape_para_hor_align_center},
                {2, R.id.yozo_ui_pg_option_id_shape_para_hor_align_right}
        };

        /**
         * Same layout as the horizontal map, matched against index 12 of the paragraph array.
         */
        private final int[][] SHAPE_PARA_VER_ALIGN_MAP = new int[][]{
                {0, R.id.yozo_ui_pg_option_id_shape_para_ver_align_top},
                {1, R.id.yozo_ui_pg_option_id_shape_para_ver_align_middle},
                {2, R.id.yozo_ui_pg_option_id_shape_para_ver_align_bottom},
        };

        /**
         * Field initializers run in declaration order. The view must be inflated before
         * quickFunView is looked up in it.
         */
        private View detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_pg_shape, null);
        private OptionGroupRecyclerView quickFunView = detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_quick_function),
                fillColorView, borderColorView, borderTypeView, borderWidthView, shapeEffectView, textAlignView;
        private SharePrefsHelper sharePrefsHelper;
        private ArrayList<Integer> currentShapeIndexList;

        @Override
        void setViewState(Object actionValue) {
            sharePrefsHelper = new SharePrefsHelper(activity, "Yozo_InsertShape");
            // Unchecked cast of the stored object. Any other list type stored under this key would
            // only fail later, when an element is read as Integer.
            currentShapeIndexList = (ArrayList<Integer>) sharePrefsHelper.getObject("CurrentShape");

            // A missing entry becomes an empty list, so later code never sees null.
            if (currentShapeIndexList == null) {
                currentShapeIndexList = new ArrayList<Integer>();
            }

            // Unboxing a null action value throws here. The same holds for every Boolean, Integer
            // and Float cast below.
            final boolean isTextBox = (Boolean) getActionValue(411);

            // Text boxes get the full quick function group. Other shapes get the line group or the
            // no-rotate group, depending on action 570.
            if (isTextBox) {
                quickFunView.setData(R.array.yozo_ui_option_group_pg_shape_quick_function_group);
            } else {
                if ((Boolean) getActionValue(570)) {
                    quickFunView.setData(R.array.yozo_ui_option_group_pg_shape_quick_function_group_for_line);
                } else {
                    quickFunView.setData(R.array.yozo_ui_option_group_pg_shape_quick_function_group_for_no_rotate);
                }
            }

            /**
             * 填充色
             */
            boolean isSupportFill = (Boolean) getActionValue(115);
            if (isSupportFill) {
                detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_fill_color_text).setVisibility(View.VISIBLE);
                fillColorView.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_fill_color_div).setVisibility(View.VISIBLE);
                int fillColor = (Integer) getActionValue(90);
                int fillColorId = -1;
                // The first row whose value matches supplies the checked item id. -1 stays when no
                // row matches. The same lookup pattern repeats for border, shadow and alignment.
                for (int i = 0; i < SHAPE_FILL_COLOR_MAP.length; i++) {
                    if (fillColor != SHAPE_FILL_COLOR_MAP[i][0]) {
                        continue;
                    }
                    fillColorId = SHAPE_FILL_COLOR_MAP[i][1];
                    break;
                }
                fillColorView.setGroupCheckedItem(R.id.yozo_ui_pg_option_id_shape_fill_color_group, fillColorId);
            } else {
                detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_fill_color_text).setVisibility(View.GONE);
                fillColorView.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_fill_color_div).setVisibility(View.GONE);
            }

            /**
             * 边框颜色和样式
             */
            boolean isSupportLineColor = (Boolean) getActionValue(117);
            boolean isSupportLineType = (Boolean) getActionValue(119);
            boolean isSupportLineWidth = (Boolean) getActionValue(118);
            // The border label and divider are shown if any one of the three border settings is
            // supported. Each row then shows or hides on its own flag.
            if (isSupportLineColor || isSupportLineType || isSupportLineWidth) {
                detailView.findViewById(R.id.yozo_ui_pg_option_label_shape_border).setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_border_div).setVisibility(View.VISIBLE);

                if (isSupportLineColor) {
                    borderColorView.setVisibility(View.VISIBLE);
                    int getLineColor = (Integer) getActionValue(96);
                    int targetBorderColorId = -1;
                    for (int i = 0; i < SHAPE_BORDER_COLOR_MAP.length; i++) {
                        if (getLineColor != SHAPE_BORDER_COLOR_MAP[i][0]) {
                            continue;
                        }
                        targetBorderColorId = SHAPE_BORDER_COLOR_MAP[i][1];
                        break;
                    }
                    borderColorView.setGroupCheckedItem(R.id.yozo_ui_pg_option_id_shape_border_color_group, targetBorderColorId);
                } else {
                    borderColorView.setVisibility(View.GONE);
                }

                if (isSupportLineType) {
                    borderTypeView.setVisibility(View.VISIBLE);
                    int getLineType = (Integer) getActionValue(98);
                    int lineTypeId = -1;
                    for (int i = 0; i < SHAPE_BORDER_TYPE_MAP.length; i++) {
                        if (getLineType != SHAPE_BORDER_TYPE_MAP[i][0]) {
                            continue;
                        }
                        lineTypeId = SHAPE_BORDER_TYPE_MAP[i][1];
                        break;
                    }
                    borderTypeView.setGroupCheckedItem(R.id.yozo_ui_pg_option_id_shape_border_type_group, lineTypeId);
                } else {
                    borderTypeView.setVisibility(View.GONE);
                }

                if (isSupportLineWidth) {
                    borderWidthView.setVisibility(View.VISIBLE);
                    float getLineWidth = (Float) getActionValue(97);
                    int lineWidthId = -1;
                    for (int i = 0; i < SHAPE_BORDER_WIDTH_MAP.length; i++) {
                        // The width is a float but the map's first column holds ints, which are
                        // widened to float and compared exactly. Only whole-number widths can
                        // match: 2.0 selects an entry, 1.5 leaves the id at -1.
                        if (getLineWidth != SHAPE_BORDER_WIDTH_MAP[i][0]) {
                            continue;
                        }
                        lineWidthId = SHAPE_BORDER_WIDTH_MAP[i][1];
                        break;
                    }
                    borderWidthView.setGroupCheckedItem(R.id.yozo_ui_pg_option_id_shape_border_width_group, lineWidthId);
                } else {
                    borderWidthView.setVisibility(View.GONE);
                }

            } else {
                // All three border rows are hidden here, so no row from an earlier shape stays
                // visible.
                detailView.findViewById(R.id.yozo_ui_pg_option_label_shape_border).setVisibility(View.GONE);
                borderColorView.setVisibility(View.GONE);
                borderTypeView.setVisibility(View.GONE);
                borderWidthView.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_border_div).setVisibility(View.GONE);
            }
            /**
             * 阴影
             */
            int shadowType = (Integer) getActionValue(120);
            // A shadow type of -1 hides the whole effect section, and action 100 is then never
            // read.
            if (shadowType != -1) {
                detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_effect_type_tv).setVisibility(View.VISIBLE);
                shapeEffectView.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_effect_type_div).setVisibility(View.VISIBLE);
                int shapeEffectShadowId = (Integer) getActionValue(100);
                int targetShapeEffectShadowId = -1;
                for (int i = 0; i < SHAPE_EFFECT_SHADOW_MAP.length; i++) {
                    if (shapeEffectShadowId != SHAPE_EFFECT_SHADOW_MAP[i][0]) {
                        continue;
                    }
                    targetShapeEffectShadowId = SHAPE_EFFECT_SHADOW_MAP[i][1];
                    break;
                }
                shapeEffectView.setGroupCheckedItem(R.id.yozo_ui_pg_option_id_shape_effect_group, targetShapeEffectShadowId);
            } else {
                detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_effect_type_tv).setVisibility(View.GONE);
                shapeEffectView.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_effect_type_div).setVisibility(View.GONE);
            }

            /**
             * 文本对齐
             */
            if (isTextBox) {
                textAlignView.setVisibility(View.VISIBLE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_text_align_div).setVisibility(View.VISIBLE);
                int id = -1;
                int id1 = -1;
                // Horizontal alignment is read from index 7 and vertical from index 12, so the
                // array must hold at least 13 entries. If it is null, both ids stay -1 and both
                // groups receive -1.
                Object[] shapeParaAlign = (Object[]) getActionValue(55);
                if (shapeParaAlign != null) {
                    int hor_align = (int) shapeParaAlign[7];
                    for (int i = 0; i < SHAPE_PARA_HOR_ALIGN_MAP.length; i++) {
                        if (hor_align != SHAPE_PARA_HOR_ALIGN_MAP[i][0]) {
                            continue;
                        }
                        id = SHAPE_PARA_HOR_ALIGN_MAP[i][1];
                        break;
                    }

                    int ver_align = (int) shapeParaAlign[12];
                    for (int i = 0; i < SHAPE_PARA_VER_ALIGN_MAP.length; i++) {
                        if (ver_align != SHAPE_PARA_VER_ALIGN_MAP[i][0]) {
                            continue;
                        }
                        id1 = SHAPE_PARA_VER_ALIGN_MAP[i][1];
                        break;
                    }
                }
                textAlignView.setGroupCheckedItem(R.id.yozo_ui_pg_option_id_shape_para_hor_group, id);
                textAlignView.setGroupCheckedItem(R.id.yozo_ui_pg_option_id_shape_para_ver_group, id1);

            } else {
                textAlignView.setVisibility(View.GONE);
                detailView.findViewById(R.id.yozo_ui_pg_option_id_shape_text_align_div).setVisibility(View.GONE);
            }
        }
    }

    private class PgPlayOption extends OptionAbstract implements View.OnClickListener {
        private View detailView;
        private OptionGroupButton currentButton;
        private OptionGroupButton firstButton;
        private OptionGroupButton autoButton;

        PgPlayOption() {
            // The option is built with true passed to the base constructor. Its views and
            // listeners are set up once here, not in setViewState.
            super(true);
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_pg_play, null);
            currentButton = detailView.findViewById(R.id.yozo_ui_pg_option_id_play_current);
            firstButton = detailView.findViewById(R.id.yozo_ui_pg_option_id_play_first);
            autoButton = detailView.findViewById(R.id.yozo_ui_pg_option_id_play_autoplay);
            currentButton.setOnClickListener(this);
            firstButton.setOnClickListener(this);
            autoButton.setOnClickListener(this);
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        @Override
        public int getQuickOptionRes(boolean isSelected) {
            return 0;
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object actionValue) {

        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            // Any visible continue prompt is hidden, and its pending 30001 messages are removed,
            // before a play action starts. Otherwise a queued message could still act on the
            // prompt after play begins.
            if (null != continueLayout && continueLayout.getVisibility() == View.VISIBLE) {
                handler.removeMessages(30001);
                continueLayout.setVisibility(View.GONE);
            }

            // Autoplay leaves this null, so only the current-page and first-page starts are
            // reported.
            ReportTypeEdit.PptPlay pptPlay = null;
            if (R.id.yozo_ui_pg_option_id_play_current == id) {
                performAction(572, 0);
                pptPlay = ReportTypeEdit.PptPlay.FORM_CURRENT_PAGE;
            } else if (R.id.yozo_ui_pg_option_id_play_first == id) {
                performAction(573, 1);
                pptPlay = ReportTypeEdit.PptPlay.FORM_HOME_PAGE;
            } else if (R.id.yozo_ui_pg_option_id_play_autoplay == id) {
                // Each play button sends its own action id with a distinct argument: 0 for current
                // page, 1 for first page, 2 for autoplay.
                performAction(574, 2);
            }

            if (pptPlay != null) {
                ReportHelper.reportSpecialSix(pptPlay.getName());
            }

        }

        @Override
        public void onQuickOptionClicked(int id) {
            // Only play-from-current is handled from the quick option bar. Any other id is
            // ignored.
            if (id == R.id.yozo_ui_quick_option_id_pg_play_from_current) {
                performAction(572, 0);
            }
        }
    }

    private class PgSignOption extends SignOption {
        @Override
        void init() {
            // The pen-type list is filled with the presentation sign group.
            OptionGroupRecyclerView recyclerView = detailView.findViewById(R.id.yozo_ui_option_id_sign_pen_type);
            recyclerView.setData(R.array.yozo_ui_option_group_pg_sign_type_group);
        }
    }


}
