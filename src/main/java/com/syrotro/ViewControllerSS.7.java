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

public class ViewControllerSS extends ViewControllerBase {

    /**
     * 图表元素设置
     */
    private class SsChartElemOption extends ViewControllerBase.OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback,
            OptionGroupCheckbox.OnCheckedChangeListener {

        private View detailView;

        private OptionGroupCheckbox chartTitleCheck; //是否显示标题
        private TextView chartTitleText; //标题文本
        private View disableCheckTitle; // 禁用标题勾选

        private OptionGroupCheckbox chartLegendCheck; //是否显示 图例
        private OptionGroupRecyclerView chartLegendRecyclerView;//图例列表
        private View disableCheckLegend; // 禁用图例勾选

        private OptionGroupCheckbox chartDataLebelCheck;//是否显示数据标签

        private View disableXAxis; //禁用主水平坐标
        private View disableYAxis;//禁用主纵坐标

        private OptionGroupRecyclerView locationRV;//标题显示位置


        SsChartElemOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_elem));

            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_chart_elem, null);
            chartTitleCheck = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_title_check);
            chartTitleText = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_title);
            disableCheckTitle = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_title_unchecked);

            chartLegendCheck = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_legend_check);
            chartLegendRecyclerView = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_legend_list);
            disableCheckLegend = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_legend_list_unchecked);

            chartDataLebelCheck = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_label_check);

            View xAxis = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_xaxis);
            xAxis.setOnClickListener(this);
            View yAxis = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_yaxis);
            yAxis.setOnClickListener(this);
            disableXAxis = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_xaxis_unchecked);
            disableYAxis = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_yaxis_unchecked);

            chartTitleText.setOnClickListener(this);
            chartLegendRecyclerView.setCallback(this);

            locationRV = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_title_location_list);
            locationRV.setCallback(this);
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);

        }

        @Override
        public View getView() {
            return detailView;
        }


        @Override
        void setViewState(Object data) {
            //显示图表标题
            Boolean chartTitle = (Boolean) getActionValue(164);
            chartTitleCheck.setOnCheckedChangeListener(null);
            chartTitleCheck.setChecked(chartTitle);
            chartTitleCheck.setOnCheckedChangeListener(this);

            String title = (String) getActionValue(165) + activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
            chartTitleText.setText(title);
            if (chartTitle) {
                disableCheckTitle.setVisibility(View.GONE);
                chartTitleText.setClickable(true);
            } else {
                disableCheckTitle.setVisibility(View.VISIBLE);
                chartTitleText.setClickable(false);
            }
            int location = (int) activity.getActionValue(166);
            int alignmentId = -1;
            switch (location) {
                case 0:
                    alignmentId = R.id.yozo_ui_option_id_chart_title_top;
                    break;
                case 1:
                    alignmentId = R.id.yozo_ui_option_id_chart_title_cover;
                    break;
                default:
                    break;
            }
            if (alignmentId != -1) {
                locationRV.setGroupCheckedItem(R.id.yozo_ui_option_id_chart_title_group, alignmentId);
            }

            //图例
            Boolean chartLengend = (Boolean) getActionValue(167);
            chartLegendCheck.setOnCheckedChangeListener(null);
            chartLegendCheck.setChecked(chartLengend);
            chartLegendCheck.setOnCheckedChangeListener(this);
            if (chartLengend) {
                disableCheckLegend.setVisibility(View.GONE);
            } else {
                disableCheckLegend.setVisibility(View.VISIBLE);
            }
            int legendLocation = (int) getActionValue(168);
            switch (legendLocation) {
                case 1:
                    alignmentId = R.id.yozo_ui_option_id_chart_legend_bottom;
                    break;
                case 2:
                    alignmentId = R.id.yozo_ui_option_id_chart_legend_righttop;
                    break;
                case 3:
                    alignmentId = R.id.yozo_ui_option_id_chart_legend_top;
                    break;
                case 4:
                    alignmentId = R.id.yozo_ui_option_id_chart_legend_right;
                    break;
                case 5:
                    alignmentId = R.id.yozo_ui_option_id_chart_legend_left;
                    break;
                default:
                    alignmentId = R.id.yozo_ui_option_id_chart_legend_right;
                    break;
            }
            if (alignmentId != -1) {
                chartLegendRecyclerView.setGroupCheckedItem(R.id.yozo_ui_option_id_chart_legend_group, alignmentId);
            }
            //显示数据标签
            Boolean chartDataLabel = (Boolean) getActionValue(170);
            chartDataLebelCheck.setOnCheckedChangeListener(null);
            chartDataLebelCheck.setChecked(chartDataLabel);
            chartDataLebelCheck.setOnCheckedChangeListener(this);
            disableXAxis.setVisibility(View.GONE);
            disableYAxis.setVisibility(View.GONE);
            //主水平坐标显示
            int[] types = (int[]) getActionValue(163);
            switch (types[0]) {   //图表类型
                case 3:
                    disableXAxis.setVisibility(View.VISIBLE);
                    disableYAxis.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    disableXAxis.setVisibility(View.VISIBLE);
                    disableYAxis.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    disableXAxis.setVisibility(View.VISIBLE);
                    break;
            }

        }

        // View.OnClickListener
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_ss_option_id_chart_elem_title) {//标题
                ChartTitleDialog chartTitleDialog = new ChartTitleDialog(castActivity(), 0);
                chartTitleDialog.setOnTitleBackListener(new ChartTitleDialog.OnTitleBackListener() {
                    @Override
                    public void onTitleBack(String chartTitle) {
                        if (chartTitle == null || chartTitle.length() == 0) {
                            disableCheckTitle.setVisibility(View.VISIBLE);
                            chartTitleText.setClickable(false);
                            chartTitleCheck.setOnCheckedChangeListener(null);
                            chartTitleCheck.setChecked(false);
                            chartTitleCheck.setOnCheckedChangeListener(SsChartElemOption.this);
                        } else {
                            disableCheckTitle.setVisibility(View.GONE);
                            chartTitleText.setClickable(true);
                        }
                        String title1 = chartTitle + activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
                        chartTitleText.setText(title1);
                    }
                });
                chartTitleDialog.show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chartTitleDialog.showKeyboard();
                    }
                }, 100);
            } else if (id == R.id.yozo_ui_ss_option_id_chart_elem_xaxis || id == R.id.yozo_ui_ss_option_id_chart_elem_yaxis) {
                showOption(v.getId());
            }
        }

        // OnCheckedChangeListener
        @Override
        public void onCheckedChanged(final OptionGroupCheckbox checkBox, boolean isChecked) {
            int id = checkBox.getId();
            if (id == R.id.yozo_ui_ss_option_id_chart_elem_title_check) {//标题
                performAction(164, isChecked);
                if (isChecked) {
                    String title = (String) getActionValue(165) + activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
                    chartTitleText.setText(title);
                    disableCheckTitle.setVisibility(View.GONE);
                    chartTitleText.setClickable(true);
                    int alignmentId = locationRV.getGroupCheckedItem(R.id.yozo_ui_option_id_chart_title_group);
                    if (alignmentId == R.id.yozo_ui_option_id_chart_title_top) {//标题位于图表上方
                        activity.performAction(166, 0);
                    } else if (alignmentId == R.id.yozo_ui_option_id_chart_title_cover) {
                        activity.performAction(166, 1);
                    }
                } else {
                    String title = activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
                    chartTitleText.setText(title);
                    disableCheckTitle.setVisibility(View.VISIBLE);
                    chartTitleText.setClickable(false);
                }
            } else if (id == R.id.yozo_ui_ss_option_id_chart_elem_legend_check) {//图例
                performAction(167, isChecked);
                if (isChecked) {
                    disableCheckLegend.setVisibility(View.GONE);
                } else {
                    disableCheckLegend.setVisibility(View.VISIBLE);
                }
            } else if (id == R.id.yozo_ui_ss_option_id_chart_elem_label_check) {//数据标签
                performAction(170, isChecked);

            }

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView recyclerView, int id, int checkedId) {
            if (checkedId == R.id.yozo_ui_option_id_chart_legend_bottom) {//图例位于底部
                performAction(168, 1);
            } else if (checkedId == R.id.yozo_ui_option_id_chart_legend_righttop) {//图例位于右上
                performAction(168, 2);
            } else if (checkedId == R.id.yozo_ui_option_id_chart_legend_top) {//图例位于顶部
                performAction(168, 3);
            } else if (checkedId == R.id.yozo_ui_option_id_chart_legend_left) {//图例位于左侧
                performAction(168, 5);
            } else if (checkedId == R.id.yozo_ui_option_id_chart_legend_right) {//图例位于右侧
                performAction(168, 4);
            } else if (checkedId == R.id.yozo_ui_option_id_chart_title_top) {//标题位于图表上方
                activity.performAction(166, 0);
            } else if (checkedId == R.id.yozo_ui_option_id_chart_title_cover) {
                activity.performAction(166, 1);
            }
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView recyclerView, int id) {

        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView recyclerView, int id, boolean checked) {

        }

    }

    //图表设置
    private class SsChartOption extends ViewControllerBase.OptionAbstract implements View.OnClickListener,
            OptionGroupRecyclerView.Callback {

        private View detailView;

        private OptionGroupButton chartType;
        private OptionGroupButton chartStyle;
        private OptionGroupButton chartColor;
        private OptionGroupButton chartElem;
        private OptionGroupButton changeRowColum;
        private View chartTypeSLine;
        private View chartStyleSLine;
        private View chartColorSLine;
        private View chartElemSLine;
        private View changeRowColumSLine;

        private TextView chartBGText;
        private OptionGroupRecyclerView chartBG;
        private View chartBGSLine;

        SsChartOption() {
            super(true);

            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_chart, null);

            View chartData = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_datasource);
            chartData.setOnClickListener(this);

            View context = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_layer);
            context.setOnClickListener(this);

            chartType = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_type);
            chartStyle = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_style);
            chartColor = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_color_scheme);
            chartElem = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem);
            changeRowColum = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_change_row_column);
            chartType.setOnClickListener(this);
            chartStyle.setOnClickListener(this);
            chartColor.setOnClickListener(this);
            chartElem.setOnClickListener(this);
            changeRowColum.setOnClickListener(this);

            chartTypeSLine = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_type_line);
            chartStyleSLine = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_style_line);
            chartColorSLine = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_color_scheme_line);
            chartElemSLine = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_line);
            changeRowColumSLine = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_change_row_column_line);

            chartBGText = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_background_color_text);
            chartBG = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_background_color);
            chartBG.setCallback(this);

            chartBGSLine = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_background_color_line);
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        public void onQuickOptionClicked(int quickOptionId) {
            quickClickAction(quickOptionId);
        }

        @Override
        public int getQuickOptionRes(boolean isLandscape) {
            return 0;
        }

        @Override
        void setViewState(Object data) {
            if (ChartControl.isChartSourceSheetNull(null)) {//空的图表，不显示
                chartType.setVisibility(View.GONE);
                chartStyle.setVisibility(View.GONE);
                chartColor.setVisibility(View.GONE);
                chartElem.setVisibility(View.GONE);
                changeRowColum.setVisibility(View.GONE);
                chartTypeSLine.setVisibility(View.GONE);
                chartStyleSLine.setVisibility(View.GONE);
                chartColorSLine.setVisibility(View.GONE);
                chartElemSLine.setVisibility(View.GONE);
                changeRowColumSLine.setVisibility(View.GONE);

                chartBGText.setVisibility(View.GONE);
                chartBG.setVisibility(View.GONE);
                chartBGSLine.setVisibility(View.GONE);
            } else {
                chartType.setVisibility(View.VISIBLE);
                chartStyle.setVisibility(View.VISIBLE);
                chartColor.setVisibility(View.VISIBLE);
                chartElem.setVisibility(View.VISIBLE);
                changeRowColum.setVisibility(View.VISIBLE);
                chartTypeSLine.setVisibility(View.VISIBLE);
                chartStyleSLine.setVisibility(View.VISIBLE);
                chartColorSLine.setVisibility(View.VISIBLE);
                chartElemSLine.setVisibility(View.VISIBLE);
                changeRowColumSLine.setVisibility(View.VISIBLE);

                chartBGText.setVisibility(View.VISIBLE);
                chartBG.setVisibility(View.VISIBLE);
                chartBGSLine.setVisibility(View.VISIBLE);

            }
            Resources res = activity.getResources();
            int bgColor = (int) getActionValue(191);
            int colorId = -1;
            if (bgColor == res.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black)) {
                colorId = R.id.yozo_ui_option_id_chart_bg_color_black;
            } else if (bgColor == res.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue)) {
                colorId = R.id.yozo_ui_option_id_chart_bg_color_blue;
            } else if (bgColor == res.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green)) {
                colorId = R.id.yozo_ui_option_id_chart_bg_color_green;
            } else if (bgColor == res.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow)) {
                colorId = R.id.yozo_ui_option_id_chart_bg_color_yellow;
            } else if (bgColor == res.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red)) {
                colorId = R.id.yozo_ui_option_id_chart_bg_color_red;
            }
            chartBG.setGroupCheckedItem(R.id.yozo_ui_option_id_chart_bg_color_group, colorId);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id == R.id.yozo_ui_ss_option_id_chart_datasource) {//图表源文本
                performAction(601, true);
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.SS.getType(), ReportTypeEdit.ChartOption.DATA_SOURCE.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_chart_type) {//图表类型
                showOption(R.id.yozo_ui_ss_option_id_chart_type, 1);
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.SS.getType(), ReportTypeEdit.ChartOption.CHART_TYPE.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_chart_style) {//图表样式
                showOption(R.id.yozo_ui_ss_option_id_chart_style);
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.SS.getType(), ReportTypeEdit.ChartOption.CHART_STYLE.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_chart_color_scheme) {//图表更换颜色
                showOption(R.id.yozo_ui_ss_option_id_chart_color_scheme);
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.SS.getType(), ReportTypeEdit.ChartOption.CHANGE_COLOR.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_chart_elem) {//图表元素设置
                showOption(R.id.yozo_ui_ss_option_id_chart_elem);
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.SS.getType(), ReportTypeEdit.ChartOption.CHART_ELEMENT.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_chart_change_row_column) {//行列转换
                performAction(586, null);
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.SS.getType(), ReportTypeEdit.ChartOption.SWITCH_ROW_COLUMN.getName());
            } else if (id == R.id.yozo_ui_ss_option_id_chart_layer) {//上下文图表
                showOption(R.id.yozo_ui_ss_option_id_chart_layer);
            }
        }

        // OptionGroupRecyclerView.Callback
        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView recyclerView, int id, int checkedId) {
            if (recyclerView.getId() == R.id.yozo_ui_ss_option_id_chart_background_color) {
                Resources res = activity.getResources();
                int color = res.getColor(com.syrotro.upgrade.R.color.white);
                if (checkedId == R.id.yozo_ui_option_id_chart_bg_color_black) {
                    color = res.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_black);
                } else if (checkedId == R.id.yozo_ui_option_id_chart_bg_color_blue) {
                    color = res.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_blue);
                } else if (checkedId == R.id.yozo_ui_option_id_chart_bg_color_green) {
                    color = res.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_green);
                } else if (checkedId == R.id.yozo_ui_option_id_chart_bg_color_yellow) {
                    color = res.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_yellow);
                } else if (checkedId == R.id.yozo_ui_option_id_chart_bg_color_red) {
                    color = res.getColor(com.syrotro.vivo.pdf.R.color.yozo_ui_color_red);
                }
                performAction(191, color);
                ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.SS.getType(), ReportTypeEdit.ChartOption.BACKGROUND_FILL.getName());
            }
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView recyclerView, int id) {
            if (recyclerView.getId() == R.id.yozo_ui_ss_option_id_chart_background_color) {
                if (id == R.id.yozo_ui_option_id_chart_bg_color_more) {
                    int color = (int) getActionValue(191);
                    showOption(R.id.yozo_ui_option_id_chart_bg_color_more, color);
                    ReportHelper.reportDocTypeButtonTwelve(ReportHelper.DocType.SS.getType(), ReportTypeEdit.ChartOption.BACKGROUND_FILL.getName());
                }
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView recyclerView, int id, boolean checked) {

        }
    }

}
