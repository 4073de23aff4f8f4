package com.syrotro;
import android.view.View;
import android.widget.TextView;
import com.syrotro.tools.CommonUtils;
import com.syrotro.ui.dialog.ChartTitleDialog;
import com.syrotro.ui.widget.OptionGroupCheckbox;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.vivo.office.R;

public class ViewControllerPG extends ViewControllerBase {

    /**
     * Option page for the chart elements (title, legend, data labels, axes). Checkbox changes go
     * out as actions 164, 167 and 170, legend position as 168 and title location as 166;
     * setViewState reads the same actions back into the controls.
     */
    private class PgChartElemOption extends OptionAbstract implements View.OnClickListener, OptionGroupRecyclerView.Callback, OptionGroupCheckbox.OnCheckedChangeListener {
        private View detailView;
        /**
         * Each of these views is shown while its feature is off and hidden while it is on.
         */
        private View disableCheckTitle, disableCheckLegend, disableXAxis, disableYAxis;//是否禁用RecyclerView的点击事件
        private OptionGroupCheckbox chartTitleCheck;//图表标题
        private TextView chartTitleText;
        private OptionGroupCheckbox chartLegendCheck;//图例
        private OptionGroupRecyclerView chartLegendRecyclerView;
        private OptionGroupCheckbox chartDataLebelCheck;//数据标签
        private OptionGroupRecyclerView locationRV;//标题位置

        /**
         * The checkbox listeners are attached only in setViewState, so the checkboxes send no
         * action until that has run once.
         */
        PgChartElemOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_elem));//图表元素
            detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_pg_chart_elem, null);
            chartTitleCheck = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_elem_title_check);
            chartTitleText = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_elem_title);
            disableCheckTitle = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_elem_title_unchecked);
            chartLegendCheck = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_elem_legend_check);
            chartLegendRecyclerView = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_elem_legend_list);
            chartDataLebelCheck = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_elem_label_check);
            disableCheckLegend = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_elem_legend_list_unchecked);
            disableXAxis = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_elem_xaxis_unchecked);
            disableYAxis = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_elem_yaxis_unchecked);


            View xAxis = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_elem_xaxis);
            View yAxis = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_elem_yaxis);
            xAxis.setOnClickListener(this);
            yAxis.setOnClickListener(this);
            chartTitleText.setOnClickListener(this);//图表标题
            chartLegendRecyclerView.setCallback(this);

            locationRV = detailView.findViewById(R.id.yozo_ui_pg_option_id_chart_elem_title_location_list);
            locationRV.setCallback(this);
            CommonUtils.loopSetListViewVivoAnimation(activity, detailView);
        }

        @Override
        public View getView() {
            return detailView;
        }

        /**
         * Sends the new checked state first, then updates the related views so they match it.
         */
        @Override
        public void onCheckedChanged(OptionGroupCheckbox checkBox, boolean isChecked) {
            int id = checkBox.getId();
            if (id == R.id.yozo_ui_pg_option_id_chart_elem_title_check) {//图表标题
                performAction(164, isChecked);
                if (isChecked) {
                    // 点击radiobutton选中后立即刷新text
                    String title = (String) getActionValue(165);
                    String preName = activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);//(预定义)
                    title += preName;
                    chartTitleText.setText(title);
                    disableCheckTitle.setVisibility(View.GONE);
                    chartTitleText.setClickable(true);
                    // The checked item is a view id, not an index. The current title location is
                    // sent again so a newly shown title uses the selected position.
                    int position = locationRV.getGroupCheckedItem(R.id.yozo_ui_option_id_chart_title_group);
                    switch (position) {
                        case R.id.yozo_ui_option_id_chart_title_top:
                            activity.performAction(166, 0);
                            break;
                        case R.id.yozo_ui_option_id_chart_title_cover:
                            activity.performAction(166, 1);
                            break;
                        default:
                            break;
                    }
                } else {
                    String title = activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);//(预定义)
                    chartTitleText.setText(title);
                    disableCheckTitle.setVisibility(View.VISIBLE);
                    chartTitleText.setClickable(false);
                }
            } else if (id == R.id.yozo_ui_pg_option_id_chart_elem_legend_check) {//图例
                performAction(167, isChecked);
                if (isChecked) {
                    disableCheckLegend.setVisibility(View.GONE);
                } else {
                    disableCheckLegend.setVisibility(View.VISIBLE);
                }
            } else if (id == R.id.yozo_ui_pg_option_id_chart_elem_label_check) {//数据标签
                performAction(170, isChecked);
            }
        }

        /**
         * The title text and the two axis rows are the only views registered for clicks.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_pg_option_id_chart_elem_title) {//图表标题
                // The dialog returns the edited title through the callback below, not as a result.
                final ChartTitleDialog dlg = new ChartTitleDialog(castActivity(), 0);
                dlg.setOnTitleBackListener(new ChartTitleDialog.OnTitleBackListener() {
                    @Override
                    public void onTitleBack(String title) {
                        if (title == null || title.length() == 0) {//如果图表标题为空的话
                            disableCheckTitle.setVisibility(View.VISIBLE);
                            chartTitleText.setClickable(false);
                            // Unchecks without firing onCheckedChanged, so an empty title turns
                            // off the checkbox in the UI but does not send action 164.
                            chartTitleCheck.setOnCheckedChangeListener(null);
                            chartTitleCheck.setChecked(false);
                            chartTitleCheck.setOnCheckedChangeListener(PgChartElemOption.this);
                        } else {
                            disableCheckTitle.setVisibility(View.GONE);
                            chartTitleText.setClickable(true);
                        }
                        String preName = activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);//(预定义)
                        title += preName;
                        chartTitleText.setText(title);
                    }
                });
                dlg.show();
                // The keyboard is requested 100 ms after show(), not in the same call.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dlg.showKeyboard();
                    }
                }, 100);
            } else if (id == R.id.yozo_ui_pg_option_id_chart_elem_xaxis) {
                showOption(R.id.yozo_ui_pg_option_id_chart_elem_xaxis);
            } else if (id == R.id.yozo_ui_pg_option_id_chart_elem_yaxis) {
                showOption(R.id.yozo_ui_pg_option_id_chart_elem_yaxis);
            }
        }

        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView recyclerView, int groupViewId, boolean isChecked) {
        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView recyclerView, int position) {
        }

        /**
         * Legend ids map to 1 bottom, 2 right-top, 3 top, 4 right, 5 left. setViewState reads the
         * values back with the same table. Title location is 0 top, 1 cover.
         */
        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView recyclerView, int groupViewId, int checkedId) {
            int id = checkedId;
            //图例
            if (id == R.id.yozo_ui_option_id_chart_legend_bottom) {
                performAction(168, 1);
            } else if (id == R.id.yozo_ui_option_id_chart_legend_righttop) {
                performAction(168, 2);
            } else if (id == R.id.yozo_ui_option_id_chart_legend_top) {
                performAction(168, 3);
            } else if (id == R.id.yozo_ui_option_id_chart_legend_right) {
                performAction(168, 4);
            } else if (id == R.id.yozo_ui_option_id_chart_legend_left) {
                performAction(168, 5);
            } else if (id == R.id.yozo_ui_option_id_chart_title_top) {//图表标题
                activity.performAction(166, 0);
            } else if (id == R.id.yozo_ui_option_id_chart_title_cover) {//图表标题
                activity.performAction(166, 1);
            }
        }

        /**
         * Loads the controls from the current chart values. Each setChecked is done with the
         * listener removed, so loading the state sends no actions back.
         */
        @Override
        void setViewState(Object obj) {
            //标题
            boolean isVisualTitle = (boolean) getActionValue(164);
            chartTitleCheck.setOnCheckedChangeListener(null);
            chartTitleCheck.setChecked(isVisualTitle);
            chartTitleCheck.setOnCheckedChangeListener(this);
            String title = (String) getActionValue(165);
            String preName = activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);//(预定义)
            title += preName;
            chartTitleText.setText(title);
            if (isVisualTitle) {
                disableCheckTitle.setVisibility(View.GONE);
                chartTitleText.setClickable(true);
            } else {
                disableCheckTitle.setVisibility(View.VISIBLE);
                chartTitleText.setClickable(false);
            }
            // Only 0 and 1 are known locations. Any other value leaves the current selection
            // unchanged.
            int position = (int) activity.getActionValue(166);
            int checkLocationId = -1;
            switch (position) {
                case 0:
                    checkLocationId = R.id.yozo_ui_option_id_chart_title_top;
                    break;
                case 1:
                    checkLocationId = R.id.yozo_ui_option_id_chart_title_cover;
                    break;
                default:
                    break;
            }
            if (checkLocationId != -1) {
                locationRV.setGroupCheckedItem(R.id.yozo_ui_option_id_chart_title_group, checkLocationId);
            }


            // The listener is removed again so that loading the legend state does not resend
            // action 167.
            boolean legendVisible = (boolean) getActionValue(167);
            chartLegendCheck.setOnCheckedChangeListener(null);
            chartLegendCheck.setChecked(legendVisible);
            chartLegendCheck.setOnCheckedChangeListener(this);
            if (legendVisible) {
                disableCheckLegend.setVisibility(View.GONE);
            } else {
                disableCheckLegend.setVisibility(View.VISIBLE);
            }
            // Uses the same value-to-id table as onGroupCheckedChanged. An unknown value falls
            // back to the right position.
            Integer legendPosition = (Integer) getActionValue(168);
            int checkId = R.id.yozo_ui_option_id_chart_legend_right;
            switch (legendPosition) {
                case 1:
                    checkId = R.id.yozo_ui_option_id_chart_legend_bottom;
                    break;
                case 2:
                    checkId = R.id.yozo_ui_option_id_chart_legend_righttop;
                    break;
                case 3:
                    checkId = R.id.yozo_ui_option_id_chart_legend_top;
                    break;
                case 4:
                    checkId = R.id.yozo_ui_option_id_chart_legend_right;
                    break;
                case 5:
                    checkId = R.id.yozo_ui_option_id_chart_legend_left;
                    break;
                default:
                    break;
            }
            if (checkId != -1) {
                chartLegendRecyclerView.setGroupCheckedItem(R.id.yozo_ui_option_id_chart_legend_group, checkId);
            }
            //数据标签

            boolean isVisualDataLabel = (boolean) getActionValue(170);

            // The listener is removed again so that loading the data label state does not resend
            // action 170.
            chartDataLebelCheck.setOnCheckedChangeListener(null);
            chartDataLebelCheck.setChecked(isVisualDataLabel);
            chartDataLebelCheck.setOnCheckedChangeListener(this);
            //按图表类型禁用坐标轴选项：类型3、6禁用x轴和y轴，类型7只禁用x轴
            disableXAxis.setVisibility(View.GONE);
            // Both overlays are hidden first so nothing from the previously shown chart type is
            // left behind. Only types 3, 6 and 7 turn them on again.
            disableYAxis.setVisibility(View.GONE);
            // Element 0 of this array is the chart type tested below.
            int[] chartInfo = (int[]) getActionValue(163);
            if (chartInfo[0] != 3 && chartInfo[0] != 6) {
                if (chartInfo[0] == 7) {
                    disableXAxis.setVisibility(View.VISIBLE);
                }
            } else {
                disableXAxis.setVisibility(View.VISIBLE);
                disableYAxis.setVisibility(View.VISIBLE);
            }
        }
    }
}
