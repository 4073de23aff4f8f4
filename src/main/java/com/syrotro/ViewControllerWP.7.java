package com.syrotro;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import com.draletia.adapter.SimpleTreeListViewAdapter;
import com.draletia.utils.Node;
import com.draletia.utils.adapter.TreeListViewAdapter;
import com.report.ReportHelper;
import com.report.ReportTypeEdit;
import com.syrotro.android.file.utils.SharedPreferencesUtil;
import com.syrotro.ui.dialog.GotoPageDialog;
import com.syrotro.vivo.office.R;
import com.syrotro.ui.device.NightModeHelper;
import emo.main.MainApp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * View controller for word-processor documents. It defines the quick bars for tables, charts,
 * table insertion, read mode, edit mode and font style, and the document structure option.
 */
public class ViewControllerWP extends ViewControllerBase implements AppFrameActivityAbstract.ViewModeCallback {
    private Integer textColor;
    private Integer fillColor;

    /**
     * Quick bar shown for tables. It handles bold, font color, fill color, borders, sound input
     * and sign.
     */
    public class WpQuickOptionTable extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_wp_free_table;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int optionId) {
            return getSubQuickOptionImpl(optionId);
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (id == R.id.yozo_ui_wp_quick_option_id_table_bold) {
                ReportHelper.reportExportButton(ReportTypeEdit.WordMenuTable.BOLD.getName());
                performAction(56, isChecked);
            }
            // The base handler runs for every check change, including after bold has been applied.
            super.onQuickOptionCheckChanged(buttonView, isChecked);
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int id = v.getId();

            if (id == R.id.yozo_ui_wp_quick_option_id_table_font_color) {
                ReportHelper.reportExportButton(ReportTypeEdit.WordMenuTable.FONT_COLOR.getName());
                // Action 55 returns an Object array, or null when there is nothing to read. Index
                // 2 holds the font color as an Integer, which may itself be null, and index 3
                // holds the bold flag.
                Object[] value = (Object[]) getActionValue(55);
                Integer currentTextColor = null;
                if (value != null) {
                    currentTextColor = (Integer) value[2];
                }
                // Tapping the font color button applies the stored textColor unless the selection
                // already carries that exact color. In that case it opens the full font color
                // panel instead. An unknown current color (null) also counts as different.
                if (currentTextColor == null || !currentTextColor.equals(textColor)) {
                    performAction(61, textColor);
                } else {
                    showOptionFromQuick(R.id.yozo_ui_wp_option_id_font_color_more);
                }
            } else if (id == R.id.yozo_ui_wp_quick_option_id_table_fill_color) {
                ReportHelper.reportExportButton(ReportTypeEdit.WordMenuTable.FILL_COLOR.getName());
                // The table main option is shown first so that the cell fill color panel opens
                // inside it.
                showMainOptionFromQuick(R.id.yozo_ui_main_option_id_wp_table, false);
                showOptionFromQuick(R.id.yozo_ui_wp_option_id_cell_fill_color_more);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_table_border) {
                ReportHelper.reportExportButton(ReportTypeEdit.WordMenuTable.FRAME.getName());
                showOptionFromQuick(R.id.yozo_ui_wp_option_id_table_border_more);
            } else if (id == R.id.yozo_ui_quick_option_wp_sound_input) {
                // Expands the option view before showing sound input, so the option is shown in
                // the expanded panel.
                optionView.setExpanded(true);
                showOption(R.id.yozo_ui_main_option_id_sound_input);
            } else if (id == R.id.yozo_ui_quick_option_wp_item_sign) {
                ReportHelper.reportEditButtonTap(ReportTypeEdit.WordMenuText.SIGN.getName());
                int drawState = (int) getActionValue(517);
                // The sign main option opens only when the draw state is not 2. In state 2 the
                // sign sub quick option is already on the bar.
                if (drawState != 2) {
                    showMainOptionFromQuick(R.id.yozo_ui_main_option_id_wp_sign, false);
                }
            }
        }

        @Override
        void setViewState() {
            Object[] tmp = (Object[]) getActionValue(55);
            if (tmp != null) {
                boolean setBold = (boolean) tmp[3];
                optionView.setQuickOptionItemChecked(R.id.yozo_ui_wp_quick_option_id_table_bold, setBold);
            }

            Drawable drawable = makeColorIcon(activity, activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_font_color), textColor);
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_wp_quick_option_id_table_font_color, drawable);

            // fillColor is re-read on every refresh. White is used whenever action 148 yields
            // null, so the icon always gets a color.
            fillColor = (Integer) getActionValue(148);
            if (fillColor == null) {
                fillColor = activity.getResources().getColor(com.syrotro.upgrade.R.color.white);
            }

            drawable = makeColorIcon(activity, activity.getResources().getDrawable(R.drawable.yozo_ui_sub_quick_option_item_icon_fill_color), fillColor);
            optionView.setQuickOptionItemDrawable(R.id.yozo_ui_wp_quick_option_id_table_fill_color, drawable);

            int drawState = 0;
            Object o = getActionValue(517);
            if (o instanceof Integer) {
                drawState = (int) o;
            }

            // The sign sub quick option is shown only while draw state 517 equals 2. Any other
            // value, including a missing or non-Integer result, removes it.
            if (drawState == 2) {
                optionView.showSubQuickOption(R.id.yozo_ui_quick_option_wp_item_sign);
            } else {
                optionView.removeSubQuickOption(R.id.yozo_ui_quick_option_wp_item_sign);
            }

        }
    }

    /**
     * Supplies word-processor resource ids to the shared sign quick option. These ids cover the
     * sub bar, pen, fluorescent pen, rubber, and the sign and edit main options.
     */
    private class WpQuickOptionSign extends QuickOptionSign {
        WpQuickOptionSign() {
            subQuickOptionSignRes = R.array.yozo_ui_sub_quick_option_wp_sign;
            subQuickOptionIdSignPen = R.id.yozo_ui_wp_sub_quick_option_id_sign_pen;
            subQuickOptionIdSignFluorescent = R.id.yozo_ui_wp_sub_quick_option_id_sign_fluorescent;
            subQuickOptionIdSignRubber = R.id.yozo_ui_wp_sub_quick_option_id_sign_rubber;
            mainOptionIdSign = R.id.yozo_ui_main_option_id_wp_sign;
            mainOptionIdEdit = R.id.yozo_ui_main_option_id_wp_edit;
        }
    }

    /**
     * Quick bar for charts. Each button either runs a chart action directly or opens the matching
     * option panel.
     */
    public class WpQuickOptionChart extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_quick_option_wp_chart;
        }

        @Override
        void setViewState() {
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_wp_quick_option_id_chart_datasource) {
                ReportHelper.reportSettingsButton(ReportTypeEdit.WordMenuChart.DATA_SOURCE.getName());
                performAction(588, null);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_chart_style) {
                ReportHelper.reportSettingsButton(ReportTypeEdit.WordMenuChart.CHART_STYLE.getName());
                showOptionFromQuick(R.id.yozo_ui_wp_option_id_chart_style);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_chart_color_scheme) {
                ReportHelper.reportSettingsButton(ReportTypeEdit.WordMenuChart.CHANGE_COLOR.getName());
                showOptionFromQuick(R.id.yozo_ui_wp_option_id_chart_color_scheme);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_chart_elem) {
                ReportHelper.reportSettingsButton(ReportTypeEdit.WordMenuChart.CHART_ELEMENT.getName());
                showOptionFromQuick(R.id.yozo_ui_wp_option_id_chart_elem);
            } else if (id == R.id.yozo_ui_wp_quick_option_id_chart_switch_row_column) {
                ReportHelper.reportSettingsButton(ReportTypeEdit.WordMenuChart.SWITCH_ROW_COLUMN.getName());
                performAction(586, null);
            }
        }
    }

    private class WpSubQuickOptionInsertTable extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_sub_quick_option_pg_insert_table;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int optionId) {
            return getSubQuickOptionImpl(optionId);
        }

        @Override
        void setViewState() {
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_quick_option_pg_insert_table_1) {
                // Each preset passes a fixed value to action 43. The five values 18, 25, 32, 39
                // and 46 step by 7.
                activity.performAction(43, Integer.valueOf(18));
            } else if (id == R.id.yozo_ui_quick_option_pg_insert_table_2) {
                activity.performAction(43, Integer.valueOf(25));
            } else if (id == R.id.yozo_ui_quick_option_pg_insert_table_3) {
                activity.performAction(43, Integer.valueOf(32));
            } else if (id == R.id.yozo_ui_quick_option_pg_insert_table_4) {
                activity.performAction(43, Integer.valueOf(39));
            } else if (id == R.id.yozo_ui_quick_option_pg_insert_table_5) {
                activity.performAction(43, Integer.valueOf(46));
            }
        }

        @Override
        public void onQuickOptionMore() {
            // The style panel is shown before the base "more" handling runs.
            showOptionFromQuick(R.id.yozo_ui_wp_option_id_insert_table_style_more);
            super.onQuickOptionMore();
        }
    }

    private class WpReadModeQuickOption extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_main_option_wp_read_quick_bar;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int optionId) {
            return getSubQuickOptionImpl(optionId);
        }

        @Override
        void setViewState() {
            // The keep-screen-on toggle always reflects the last value stored under
            // "screen_stay_on".
            boolean state = SharedPreferencesUtil.getInstance(activity).getBooleanSP("screen_stay_on");
            optionView.setQuickOptionItemChecked(R.id.yozo_ui_quick_option_wp_light, state);
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_quick_option_wp_full_screen) {
                ((AppFrameActivity) activity).hideFindLayout();
                handler.sendEmptyMessage(20001);
                setFullScreenMode(true);
            } else if (id == R.id.yozo_ui_quick_option_wp_export_pdf) {
                saveasNew(true);
            } else if (id == R.id.yozo_ui_quick_option_wp_goto) {
                new GotoPageDialog(castActivity()).show();
            } else if (id == R.id.yozo_ui_quick_option_wp_insert_bookmark) {
                insetBookMark();
            } else if (id == R.id.yozo_ui_quick_option_wp_bookmark_list) {
                showOptionFromQuick(R.id.yozo_ui_wp_option_id_bookmark_catalog);
            }
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (id == R.id.yozo_ui_quick_option_wp_light) {
                // The screen setting is applied before the choice is stored, so the stored value
                // matches what was last applied.
                controlScreenLight(isChecked);
                SharedPreferencesUtil.getInstance(activity).putBooleanSP("screen_stay_on", isChecked);
            }
        }
    }

    private class WpEditModeQuickOption extends QuickOptionAbstract {

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_main_option_wp_edit_quick_bar;
        }

        @Override
        public OptionView.QuickOptionInterface getSubQuickOption(int optionId) {
            if (optionId == R.id.yozo_ui_quick_option_wp_item_sign) {
                ReportHelper.reportEditButtonTap(ReportTypeEdit.WordMenuText.SIGN.getName());
                // Any exception while reading or unboxing the draw state is ignored, so the sub
                // quick option is still returned.
                try {
                    int drawState = (int) getActionValue(517);
                    if (drawState != 2) {
                        showMainOptionFromQuick(R.id.yozo_ui_main_option_id_wp_sign, false);
                    }
                } catch (Exception e) {
                }
            }
            return getSubQuickOptionImpl(optionId);
        }

        @Override
        public void prepareShowSubQuickOption(int optionId, Runnable routine) {
            // For the sign option, the routine runs only after the soft keyboard has been hidden,
            // or at once if it is not showing. A null routine does nothing, and the base
            // preparation is skipped.
            if (optionId == R.id.yozo_ui_quick_option_wp_item_sign) {
                if (routine != null) {
                    if (isSoftInputVisible()) {
                        hideSoftInput(routine);
                    } else {
                        routine.run();
                    }
                }
            } else {
                super.prepareShowSubQuickOption(optionId, routine);
            }

        }

        @Override
        void setViewState() {
            int drawState = 0;
            Object o = getActionValue(517);
            if (o instanceof Integer) {
                drawState = (int) o;
            }

            if (drawState == 2) {
                optionView.showSubQuickOption(R.id.yozo_ui_quick_option_wp_item_sign);
            } else {
                optionView.removeSubQuickOption(R.id.yozo_ui_quick_option_wp_item_sign);
            }
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_quick_option_wp_sound_input) {
                optionView.setExpanded(true);
                showOption(R.id.yozo_ui_main_option_id_sound_input);
            } else if (id == R.id.yozo_ui_quick_option_wp_insert) {
                ReportHelper.reportEditButtonTap(ReportTypeEdit.WordMenuText.INSERT.getName());
                Runnable showInsertMenuTask = new Runnable() {
                    @Override
                    public void run() {
                        showMainOptionFromQuick(R.id.yozo_ui_main_option_id_wp_insert, R.id.ll_photo);
                    }
                };

                // The insert menu is shown only after the keyboard is hidden. Otherwise it is
                // queued on the UI thread.
                if (activity.isKeyboardVisible()) {
                    hideSoftInput(showInsertMenuTask);
                } else {
                    activity.runOnUiThread(showInsertMenuTask);
                }
            }

        }

        /**
         * Empty on purpose: check changes on the edit quick bar trigger no action from this class.
         */
        @Override
        public void onQuickOptionCheckChanged(CompoundButton buttonView, boolean isChecked) {
        }


    }

    private class WpQuickOptionFontStyle extends QuickOptionAbstract {

        /**
         * Each row pairs a resolved color value with the id of its item. setViewState looks rows
         * up by color and onGroupCheckedChanged looks them up by id, so both directions must stay
         * in step. The colors are resolved when the instance is created, so activity must already
         * be set.
         */
        private final int[][] FONT_COLOR_MAP = new int[][]{
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black_000000), R.id.yozo_ui_quick_option_id_wp_font_color_black},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue), R.id.yozo_ui_quick_option_id_wp_font_color_blue},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green), R.id.yozo_ui_quick_option_id_wp_font_color_green},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow), R.id.yozo_ui_quick_option_id_wp_font_color_yellow},
                {activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red), R.id.yozo_ui_quick_option_id_wp_font_color_red},
        };

        @Override
        public int getQuickOptionRes() {
            return R.array.yozo_ui_main_option_wp_edit_font_style;
        }

        @Override
        void setViewState() {
            Object[] tmp = (Object[]) getActionValue(55);
            if (tmp != null) {
                boolean setBold = (boolean) tmp[3];
                optionView.setSubQuickOptionItemChecked(R.id.yozo_ui_quick_option_wp_font_bold, setBold);

                Integer color = (Integer) tmp[2];
                // Stays -1 when the color is null or matches no row, so no mapped item id is
                // passed to the group.
                int checkId = -1;
                if (color != null) {
                    int clr = color.intValue();
                    for (int[] map : FONT_COLOR_MAP) {
                        if (clr == map[0]) {
                            checkId = map[1];
                            break;
                        }
                    }
                }
                optionView.setSubQuickOptionGroupCheckedItem(R.id.yozo_ui_quick_option_id_wp_font_color_group, checkId);
            }


            // The cast unboxes the result of action 534, so that action must return a non-null
            // Integer here.
            int color = (int) getActionValue(534);
            // Checked only for an exact match with the highlight yellow resource color. Any other
            // highlight leaves the item unchecked.
            boolean checked = (color == activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_highlight_yellow));
            optionView.setSubQuickOptionItemChecked(R.id.yozo_ui_quick_option_id_wp_high_light_color_yellow, checked);
        }

        @Override
        public void onQuickOptionCheckChanged(CompoundButton buttonView, boolean isChecked) {

            int id = buttonView.getId();
            if (id == R.id.yozo_ui_quick_option_wp_font_bold) {
                performAction(56, isChecked);
            } else if (id == R.id.yozo_ui_quick_option_id_wp_high_light_color_yellow) {
                if (isChecked) {
                    performAction(534, activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_highlight_yellow));
                } else {
                    // Unchecking replaces the highlight with the "none" color rather than
                    // restoring any earlier highlight.
                    performAction(534, activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_none));
                }
            }
        }

        @Override
        public void onQuickOptionClicked(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_quick_option_wp_font_size_increase) {
                // true increases the font size by one step and false decreases it.
                performAction(688, true);
            } else if (id == R.id.yozo_ui_quick_option_wp_font_size_decrease) {
                performAction(688, false);
            }
        }

        @Override
        public void onGroupCheckedChanged(int groupId, int checkedId) {
            if (groupId == R.id.yozo_ui_quick_option_id_wp_font_color_group) {
                // Falls back to opaque black when the checked item has no mapped color
                int color = 0xFF000000;
                for (int[] map : FONT_COLOR_MAP) {
                    if (checkedId == map[1]) {
                        color = map[0];
                        break;
                    }
                }

                performAction(61, color);
            }
        }

        @Override
        public void onQuickOptionMore() {
            showMainOptionFromQuick(R.id.yozo_ui_main_option_id_wp_edit, R.id.yozo_ui_wp_option_id_font_name);
        }

    }

    private class WpStructTreeOption extends OptionAbstract implements View.OnClickListener, SimpleTreeListViewAdapter.OnExpandOrCollapseListener {

        private View detailView;

        private SimpleTreeListViewAdapter<MainApp.WPDocumentStructureParam> mDocumentStructureTreeAdapter;

        private List<MainApp.WPDocumentStructureParam> listText;

        /**
         * The structure list is read once here. When it is null or empty, the "none" layout is
         * inflated and no adapter is created, so later setViewState calls leave this view
         * unchanged.
         */
        WpStructTreeOption() {
            super(activity.getString(com.syrotro.vivo.pdf.R.string.yozo_ui_wp_option_text_view_catalog));
            listText = MainApp.getInstance().getWpDocumentStructureNodeList();
            if (listText == null || listText.size() == 0) {
                detailView =
                        View.inflate(activity, R.layout.wp_structure_view_none, null);
            } else {
                detailView =
                        View.inflate(activity, R.layout.wp_structure_view, null);
                setDocumentStructureTreeData(detailView);
            }
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object viewData) {
            // Refreshes only when an adapter was built at construction. The list is re-read on
            // each call, and the adapter is given the new data before it is notified.
            if (mDocumentStructureTreeAdapter != null) {
                listText = MainApp.getInstance().getWpDocumentStructureNodeList();
                mDocumentStructureTreeAdapter.setData(listText);
                mDocumentStructureTreeAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onClick(View view) {

        }

        private void setDocumentStructureTreeData(View view) {
            ListView mDocumentStructureListView = (ListView) view.findViewById(R.id.document_structure_listview);
            // Night mode is applied to the list before the adapter is attached.
            NightModeHelper.setViewNightMode(activity, mDocumentStructureListView, 0);
            List<MainApp.WPDocumentStructureParam> nodeList = new ArrayList<>();
            try {
                // The adapter starts from an empty list and receives listText through setData, so
                // the tree is built from the current structure nodes.
                mDocumentStructureTreeAdapter = new SimpleTreeListViewAdapter<>(activity, mDocumentStructureListView, nodeList, 1);
                mDocumentStructureTreeAdapter.setData(listText);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            mDocumentStructureListView.setAdapter(mDocumentStructureTreeAdapter);
            mDocumentStructureTreeAdapter.setOnExpandOrCollapseListener(this);
            mDocumentStructureTreeAdapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(HashMap<Integer, Long> locations, Node node, int position) {
                    // locations maps each node id to a long location. That value for the clicked
                    // node is sent as action 525.
                    long index = locations.get(node.getId());
                    MainApp.getInstance().actionEvent(525, index);
                }
            });
        }

        @Override
        public void onExpandOrCollapse() {

        }
    }
}
