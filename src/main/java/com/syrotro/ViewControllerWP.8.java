package com.syrotro;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;
import com.report.ReportHelper;
import com.report.ReportTypeEdit;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.dialog.ChartTitleDialog;
import com.syrotro.ui.widget.OptionGroupButton;
import com.syrotro.ui.widget.OptionGroupCheckbox;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.vivo.office.R;

import emo.chart.control.ChartControl;

/**
 * Word-processor view controller. It holds the chart option pages, the chart element page and a
 * sign option whose pen-type list is specific to this document type.
 */
public class ViewControllerWP extends ViewControllerBase implements AppFrameActivityAbstract.ViewModeCallback {
    /**
     * Chart element page: title, title location, legend, legend position, data labels and axes.
     * Each checkbox is paired with an overlay view that is shown while its feature is off.
     * setViewState pushes document state into the widgets, and the listeners push user changes
     * back as actions.
     */
    private class WPChartElemOption extends OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback, OptionGroupCheckbox.OnCheckedChangeListener {
        private View detailView;
        private OptionGroupCheckbox chartTitleCheck;
        private TextView chartTitleText;
        private View disableCheckTitle;
        private OptionGroupCheckbox chartLegendCheck;
        private OptionGroupRecyclerView chartLegendRecyclerView;
        private OptionGroupCheckbox chartDataLebelCheck;
        private View disableCheckLegend;
        private View disableXAxis;
        private View disableYAxis;

        private OptionGroupRecyclerView locationRV;

        WPChartElemOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_elem));
            // The layout is inflated once and reused, so setViewState must reset every widget it
            // touches, including overlays that an earlier chart left visible.
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_wp_chart_elem, null);

            chartTitleCheck = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_elem_title_check);
            chartTitleText = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_elem_title);
            disableCheckTitle = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_elem_title_unchecked);

            chartLegendCheck = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_elem_legend_check);
            chartLegendRecyclerView = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_elem_legend_list);

            chartDataLebelCheck = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_elem_label_check);
            disableCheckLegend = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_elem_legend_list_unchecked);

            View xAxis = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_elem_xaxis);
            xAxis.setOnClickListener(this);

            View yAxis = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_elem_yaxis);
            yAxis.setOnClickListener(this);

            disableXAxis = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_elem_xaxis_unchecked);
            disableYAxis = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_elem_yaxis_unchecked);


            chartTitleText.setOnClickListener(this);
            chartLegendRecyclerView.setCallback(this);

            locationRV = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_elem_title_location_list);
            locationRV.setCallback(this);

            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onCheckedChanged(OptionGroupCheckbox checkbox, boolean isChecked) {
            if (checkbox.getId() == R.id.yozo_ui_wp_option_id_chart_elem_title_check) {

                // The switch state is sent before the label is rebuilt, so the title read back
                // through action 165 already reflects the toggle.
                performAction(164, isChecked);
                if (isChecked) {
                    String targetText = (String) getActionValue(165);
                    String defaultText = activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
                    // The label shows the current title followed by the tip text. setViewState
                    // builds the same label, so the two stay alike.
                    targetText = targetText + defaultText;
                    chartTitleText.setText(targetText);

                    disableCheckTitle.setVisibility(View.GONE);
                    chartTitleText.setClickable(true);

                    // Turning the title back on re-sends the location currently selected on the
                    // page. Only the top and cover items send anything; with any other selection
                    // no location action is issued.
                    int checkedItemID = locationRV.getGroupCheckedItem(R.id.yozo_ui_option_id_chart_title_group);
                    if (checkedItemID == R.id.yozo_ui_option_id_chart_title_top) {
                        activity.performAction(166, 0);
                    } else if (checkedItemID == R.id.yozo_ui_option_id_chart_title_cover) {
                        activity.performAction(166, 1);
                    }
                } else {
                    String targetText = activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
                    chartTitleText.setText(targetText);

                    // While the title is off, the overlay covers the title row and the label stops
                    // taking clicks, so the title dialog cannot be opened.
                    disableCheckTitle.setVisibility(View.VISIBLE);
                    chartTitleText.setClickable(false);
                }
            } else if (checkbox.getId() == R.id.yozo_ui_wp_option_id_chart_elem_legend_check) {

                performAction(167, isChecked);
                if (isChecked) {
                    disableCheckLegend.setVisibility(View.GONE);
                } else {
                    disableCheckLegend.setVisibility(View.VISIBLE);
                }

            } else if (checkbox.getId() == R.id.yozo_ui_wp_option_id_chart_elem_label_check) {

                performAction(170, isChecked);
            }
        }

        @Override
        public void onClick(View view) {

            int vid = view.getId();
            if (vid == R.id.yozo_ui_wp_option_id_chart_elem_title) {
                ChartTitleDialog titleDialog = new ChartTitleDialog(castActivity(), 0);
                titleDialog.setOnTitleBackListener(new ChartTitleDialog.OnTitleBackListener() {
                    @Override
                    public void onTitleBack(String title) {
                        // If the dialog returns a null or empty title, the title switch is turned
                        // off in the UI only. The listener is detached around setChecked so
                        // onCheckedChanged does not fire and send action 164.
                        if (title == null || title.length() == 0) {
                            disableCheckTitle.setVisibility(View.VISIBLE);
                            chartTitleText.setClickable(false);
                            chartTitleCheck.setOnCheckedChangeListener(null);
                            chartTitleCheck.setChecked(false);
                            chartTitleCheck.setOnCheckedChangeListener(WPChartElemOption.this);
                        } else {
                            disableCheckTitle.setVisibility(View.GONE);
                            chartTitleText.setClickable(true);
                        }
                        // This label is rebuilt for both outcomes, after the switch state has been
                        // settled.
                        String targetText = title + activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
                        chartTitleText.setText(targetText);
                    }
                });
                titleDialog.show();
                //弹出软键盘
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        titleDialog.showKeyboard();
                    }
                }, 100);
            } else if (vid == R.id.yozo_ui_wp_option_id_chart_elem_xaxis) {
                // Both axis rows open their sub-page keyed by the row's own view id.
                showOption(view.getId());
            } else if (vid == R.id.yozo_ui_wp_option_id_chart_elem_yaxis) {
                showOption(view.getId());
            }
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView optionGroupRecyclerView, int id) {

        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView optionGroupRecyclerView, int id, boolean isChecked) {

        }

        /**
         * This one callback serves both the legend list and the title location list. It tells them
         * apart only by checkedId, so item ids must not be shared between the two groups. Legend
         * codes 1 to 5 must match the switch in setViewState.
         */
        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView optionGroupRecyclerView, int groupId, int checkedId) {
            if (checkedId == R.id.yozo_ui_option_id_chart_legend_bottom) {
                performAction(168, 1);
            } else if (checkedId == R.id.yozo_ui_option_id_chart_legend_righttop) {
                performAction(168, 2);
            } else if (checkedId == R.id.yozo_ui_option_id_chart_legend_top) {
                performAction(168, 3);
            } else if (checkedId == R.id.yozo_ui_option_id_chart_legend_right) {
                performAction(168, 4);
            } else if (checkedId == R.id.yozo_ui_option_id_chart_legend_left) {
                performAction(168, 5);
            } else if (checkedId == R.id.yozo_ui_option_id_chart_title_top) {
                activity.performAction(166, 0);
            } else if (checkedId == R.id.yozo_ui_option_id_chart_title_cover) {
                activity.performAction(166, 1);
            }
        }

        @Override
        void setViewState(Object data) {
            // 图表标题
            Boolean titleOpen = (Boolean) getActionValue(164);

            // Detaching the listener while syncing from the document keeps setChecked from echoing
            // an action back. The value must be a non-null Boolean, because auto-unboxing a null
            // throws.
            chartTitleCheck.setOnCheckedChangeListener(null);
            chartTitleCheck.setChecked(titleOpen);
            chartTitleCheck.setOnCheckedChangeListener(this);

            String targetText = (String) getActionValue(165);
            String defaultText = activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
            targetText = targetText + defaultText;
            chartTitleText.setText(targetText);

            if (titleOpen) {
                disableCheckTitle.setVisibility(View.GONE);
                chartTitleText.setClickable(true);
            } else {
                disableCheckTitle.setVisibility(View.VISIBLE);
                chartTitleText.setClickable(false);
            }

            // -1 means the location is unknown. Codes other than 0 and 1 leave the location list's
            // current selection untouched.
            int selectedId = -1;
            switch ((int)activity.getActionValue(166)) {
                case 0:
                    selectedId = R.id.yozo_ui_option_id_chart_title_top;
                    break;
                case 1:
                    selectedId = R.id.yozo_ui_option_id_chart_title_cover;
                    break;
            }
            if (selectedId != -1) {
                locationRV.setGroupCheckedItem(R.id.yozo_ui_option_id_chart_title_group, selectedId);
            }

            // Same detach, set and reattach pattern as the title, for the same reason. The overlay
            // then mirrors the legend switch.
            Boolean legend = (Boolean) getActionValue(167);

            chartLegendCheck.setOnCheckedChangeListener(null);
            chartLegendCheck.setChecked(legend);
            chartLegendCheck.setOnCheckedChangeListener(this);

            if (legend) {
                disableCheckLegend.setVisibility(View.GONE);
            } else {
                disableCheckLegend.setVisibility(View.VISIBLE);
            }

            // unknown locations fall back to the right
            selectedId = R.id.yozo_ui_option_id_chart_legend_right;
            // Inverse of the legend mapping in onGroupCheckedChanged. Example: code 3 selects the
            // top item, and code 9 keeps the right item.
            switch ((int) getActionValue(168)) {
                case 1:
                    selectedId = R.id.yozo_ui_option_id_chart_legend_bottom;
                    break;
                case 2:
                    selectedId = R.id.yozo_ui_option_id_chart_legend_righttop;
                    break;
                case 3:
                    selectedId = R.id.yozo_ui_option_id_chart_legend_top;
                    break;
                case 4:
                    selectedId = R.id.yozo_ui_option_id_chart_legend_right;
                    break;
                case 5:
                    selectedId = R.id.yozo_ui_option_id_chart_legend_left;
                    break;
            }

            if (selectedId != -1) {
                chartLegendRecyclerView.setGroupCheckedItem(R.id.yozo_ui_option_id_chart_legend_group, selectedId);
            }

            // The data label switch has no overlay, so only its checked state is synced.
            Boolean datalable = (Boolean) getActionValue(170);
            chartDataLebelCheck.setOnCheckedChangeListener(null);
            chartDataLebelCheck.setChecked(datalable);
            chartDataLebelCheck.setOnCheckedChangeListener(this);


            // Both axis overlays are cleared first, so a chart type that allows axes does not
            // inherit overlays from the previous chart. The array must have at least one element.
            disableXAxis.setVisibility(View.GONE);
            disableYAxis.setVisibility(View.GONE);
            int[] elemInfo = (int[]) getActionValue(163);
            // When the first element is 3 or 6, both axes are disabled. When it is 7, only the X
            // axis is disabled. Any other value leaves both axes enabled.
            if (elemInfo[0] == 3 || elemInfo[0] == 6) {
                disableXAxis.setVisibility(View.VISIBLE);
                disableYAxis.setVisibility(View.VISIBLE);
            } else if (elemInfo[0] == 7) {
                disableXAxis.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Main chart page: data source, row/column switch, type, style, color scheme, elements,
     * layout, wrapping, border and fill, and background color. Most rows either open a sub-page or
     * send an action, then record a usage report.
     */
    private class WPChartOption extends OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback {
        private View detailView;
        private OptionGroupButton dataSource;
        private View dataSourceSLine;
        private OptionGroupButton changeRowColum;
        private View changeRowColumSLine;
        private OptionGroupButton chartType;
        private View chartTypeSLine;
        private OptionGroupButton chartStyle;
        private View chartStyleSLine;
        private OptionGroupButton chartColor;
        private View chartColorSLine;
        private OptionGroupButton chartElem;
        private View chartElemSLine;
        private TextView chartBGText;
        private OptionGroupRecyclerView chartBG;
        private View chartBGSLine;

        WPChartOption() {
            super(true);
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_wp_chart, null);

            dataSource = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_datasource);//onClickListener
            dataSourceSLine = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_datasource_separate);
            changeRowColum = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_changerowcloum);//onClickListener
            changeRowColumSLine = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_changerowcloum_separate);
            chartType = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_type);//onClickListener
            chartTypeSLine = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_type_separate);
            chartStyle = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_style);//onClickListener
            chartStyleSLine = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_style_separate);
            chartColor = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_color_scheme);//onClickListener
            chartColorSLine = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_color_scheme_separate);
            chartElem = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_elem);//onClickListener
            chartElemSLine = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_elem_separate);

            dataSource.setOnClickListener(this);
            changeRowColum.setOnClickListener(this);
            chartType.setOnClickListener(this);
            chartStyle.setOnClickListener(this);
            chartColor.setOnClickListener(this);
            chartElem.setOnClickListener(this);

            //布局开始
            detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_layer).setOnClickListener(this);
            detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_surround).setOnClickListener(this);
            //边框
            detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_area_border).setOnClickListener(this);
            //填充
            detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_area_background).setOnClickListener(this);
            //边框
            detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_border).setOnClickListener(this);
            //填充
            detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_background).setOnClickListener(this);

            chartBGText = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_background_color_text);
            chartBG = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_background_color);
            chartBG.setCallback(this);
            chartBGSLine = detailView.findViewById(R.id.yozo_ui_wp_option_id_chart_background_color_line);

            //结束

            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onClick(View view) {
            int vid = view.getId();
            if (vid == R.id.yozo_ui_wp_option_id_chart_datasource) {
                performAction(588, null);
                ////统计
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ChartOption.DATA_SOURCE.getName());
            } else if (vid == R.id.yozo_ui_wp_option_id_chart_changerowcloum) {
                performAction(586, null);
                ////统计
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ChartOption.SWITCH_ROW_COLUMN.getName());
            } else if (vid == R.id.yozo_ui_wp_option_id_chart_type) {
                // Chart type and layer pass an extra argument of 1 to showOption. The other
                // sub-pages are opened with the id alone.
                showOption(R.id.yozo_ui_wp_option_id_chart_type, 1);
                ////统计
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ChartOption.CHART_TYPE.getName());
            } else if (vid == R.id.yozo_ui_wp_option_id_chart_style) {
                showOption(R.id.yozo_ui_wp_option_id_chart_style);
                ////统计
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ChartOption.CHART_STYLE.getName());
            } else if (vid == R.id.yozo_ui_wp_option_id_chart_color_scheme) {
                showOption(R.id.yozo_ui_wp_option_id_chart_color_scheme);
                ////统计
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ChartOption.CHANGE_COLOR.getName());
            } else if (vid == R.id.yozo_ui_wp_option_id_chart_elem) {
                showOption(R.id.yozo_ui_wp_option_id_chart_elem);
                ////统计
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ChartOption.CHART_ELEMENT.getName());
            } else if (vid == R.id.yozo_ui_wp_option_id_chart_layer) {
                showOption(R.id.yozo_ui_wp_option_id_chart_layer, 1);
            } else if (vid == R.id.yozo_ui_wp_option_id_chart_surround) {
                showOption(R.id.yozo_ui_wp_option_id_chart_surround);
            } else if (vid == R.id.yozo_ui_wp_option_id_chart_area_border) {
                // All four border and fill rows send the same action, 169, with no value. Which
                // row was tapped is not passed on.
                performAction(169, null);
            } else if (vid == R.id.yozo_ui_wp_option_id_chart_area_background) {
                performAction(169, null);
            } else if (vid == R.id.yozo_ui_wp_option_id_chart_border) {
                performAction(169, null);
            } else if (vid == R.id.yozo_ui_wp_option_id_chart_background) {
                performAction(169, null);
            }
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView optionGroupRecyclerView, int id) {
            // Only the "more" item reacts to a plain click. It opens the color sub-page seeded
            // with the current background color, read through action 191.
            if (optionGroupRecyclerView.getId() == R.id.yozo_ui_wp_option_id_chart_background_color) {
                if (id == R.id.yozo_ui_option_id_chart_bg_color_more) {
                    int color = (int) getActionValue(191);
                    showOption(R.id.yozo_ui_option_id_chart_bg_color_more,color);

                    ////统计
                    ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ChartOption.BACKGROUND_FILL.getName());
                }
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView optionGroupRecyclerView, int id, boolean isChecked) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView optionGroupRecyclerView, int groupId, int checkedId) {
            // Preset swatches map to fixed resource colors. Any other checked id, including ids
            // not listed here, falls back to white.
            if (optionGroupRecyclerView.getId() == R.id.yozo_ui_wp_option_id_chart_background_color) {
                int color;
                if (checkedId == R.id.yozo_ui_option_id_chart_bg_color_black) {
                    color = activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black);
                } else if (checkedId == R.id.yozo_ui_option_id_chart_bg_color_blue) {
                    color = activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue);
                } else if (checkedId == R.id.yozo_ui_option_id_chart_bg_color_green) {
                    color = activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green);
                } else if (checkedId == R.id.yozo_ui_option_id_chart_bg_color_yellow) {
                    color = activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow);
                } else if (checkedId == R.id.yozo_ui_option_id_chart_bg_color_red) {
                    color = activity.getResources().getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red);
                } else {
                    color = activity.getResources().getColor(com.syrotro.upgrade.R.color.white);
                }

                // The chosen color is sent as a resolved int, and setViewState matches it back by
                // exact equality.
                performAction(191, color);
                ////统计
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.WP.getType(), ReportTypeEdit.ChartOption.BACKGROUND_FILL.getName());
            }
        }

        @Override
        void setViewState(Object data) {

            // When the chart has no source sheet, the data source and row/column switch rows are
            // hidden together with their separators. Otherwise all four are shown again, since the
            // view is reused.
            boolean result = ChartControl.isChartSourceSheetNull(null);
            if (result) {
                dataSource.setVisibility(View.GONE);
                changeRowColum.setVisibility(View.GONE);

                dataSourceSLine.setVisibility(View.GONE);
                changeRowColumSLine.setVisibility(View.GONE);
            } else {
                dataSource.setVisibility(View.VISIBLE);
                changeRowColum.setVisibility(View.VISIBLE);

                dataSourceSLine.setVisibility(View.VISIBLE);
                changeRowColumSLine.setVisibility(View.VISIBLE);
            }

            Resources resources = activity.getResources();
            // Reverse lookup by exact color value. White and any custom color from the "more"
            // picker match no preset, so -1 is passed to setGroupCheckedItem as is.
            int targetColor = (int) getActionValue(191);
            int id = -1;
            if (targetColor == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black)) {
                id = (R.id.yozo_ui_option_id_chart_bg_color_black);
            } else if (targetColor == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue)) {
                id = (R.id.yozo_ui_option_id_chart_bg_color_blue);
            } else if (targetColor == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green)) {
                id = (R.id.yozo_ui_option_id_chart_bg_color_green);
            } else if (targetColor == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow)) {
                id = (R.id.yozo_ui_option_id_chart_bg_color_yellow);
            } else if (targetColor == resources.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red)) {
                id = (R.id.yozo_ui_option_id_chart_bg_color_red);
            }

            chartBG.setGroupCheckedItem(R.id.yozo_ui_option_id_chart_bg_color_group, id);
        }

    }

    /**
     * Sign option that keeps the base behavior but loads the word-processor pen-type list.
     */
    private class WpSignOption extends ViewControllerBase.SignOption {
        private WpSignOption() {
            super();
        }

        @Override
        void init() {
            // detailView is read from the base class here, so init must run after the base has set
            // it.
            OptionGroupRecyclerView signType = detailView.findViewById(R.id.yozo_ui_option_id_sign_pen_type);
            signType.setData(R.array.yozo_ui_option_group_wp_sign_type_group);
        }
    }
}
