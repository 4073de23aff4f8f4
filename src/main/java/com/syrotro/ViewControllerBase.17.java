package com.syrotro;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatCheckBox;
import com.android.java.awt.image.RasterImage;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.dialog.SelecetSavePathBaseDialog;
import com.syrotro.ui.dialog.ChartTitleDialog;
import com.syrotro.ui.widget.OptionGroupAdapterAbstract;
import com.syrotro.ui.widget.OptionGroupCheckbox;
import com.syrotro.ui.widget.OptionGroupRecyclerView;
import com.syrotro.vivo.office.R;
import java.util.ArrayList;

/**
 * Abstract controller base implementing the view, dialog and handler callbacks its option pages
 * rely on; the inner option classes use its activity and handler.
 */
public abstract class ViewControllerBase extends ViewControllerAbstract implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        Handler.Callback,
        OptionView.Callback
        , SelecetSavePathBaseDialog.SaveClickCallback
        , AdapterView.OnItemClickListener
        , View.OnTouchListener
        , MoreDialog.ReportListener, BaseDialogFragment.Callback {



    /**
     * Preset style gallery shared by shapes and lines. Subclasses supply the selection type, the
     * current selection and the handling of a picked preset.
     */
    abstract class ObjectPresetStyleOption extends OptionAbstract implements OptionGroupRecyclerView.Callback {
        private boolean isLine = false;

        /**
         * Field initializers below run before this body even though they appear later in the
         * source, so objectPresetStyleView is already bound when the callback is attached here.
         */
        ObjectPresetStyleOption() {
            super(activity.getResources().getString(R.string.yozo_ui_pg_option_text_shape_preset_style));
            objectPresetStyleView.setCallback(this);
            objectPresetStyleView.setHasFixedSize(true);
            objectPresetStyleView.setNestedScrollingEnabled(false);
        }


        private View detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_object_preset_style, null);
        private OptionGroupRecyclerView objectPresetStyleView = detailView.findViewById(R.id.yozo_ui_pg_option_id_object_preset_style);

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object object) {

            int type = getSelectType();
            // Reset on every call so that a line selected earlier does not leave the next shape
            // showing line presets.
            isLine = false;
            // selection type 10 is a line, which has its own preset styles
            if (type == 10) {
                isLine = true;
            }
            // Thumbnail images for the presets, read once per setViewState and held by the data
            // callback below.
            ArrayList<RasterImage> images = (ArrayList<RasterImage>) getActionValue(654);
            OptionGroupAdapterAbstract.GetDataCallback getDataCallback = new OptionGroupAdapterAbstract.GetDataCallback() {
                @Override
                public Object getItem(int pos) {
                    // Indexes the image list captured in setViewState directly, so action 654 must
                    // supply at least as many images as getItemCount reports (21 for lines, 35
                    // otherwise) or binding throws. Each item carries its position, the shared
                    // group id and its image.
                    return new Object[]{pos, R.id.yozo_ui_pg_option_id_shape_preset_style_group, images.get(pos).getImage()};
                }

                @Override
                public int getItemCount() {
                    return isLine ? 21 : 35;
                }
            };
            objectPresetStyleView.setData(getDataCallback);

            int selected = 0;
            if (isLine) {
                selected = getSelectLinePresetStyle();
            } else {
                selected = getSelectShapePresetStyle();
            }
            // Checks the current preset from the line or shape getter, matching the list that was
            // just set.
            objectPresetStyleView.setGroupCheckedItem(R.id.yozo_ui_pg_option_id_shape_preset_style_group, selected);
        }

        abstract int getSelectType();

        /**
         * Individual item checks and clicks are ignored; only group selection changes act.
         */
        @Override
        public void onItemCheckedChanged(OptionGroupRecyclerView parent, int viewId, boolean checked) {

        }

        @Override
        public void onItemClicked(OptionGroupRecyclerView parent, int viewId) {

        }

        @Override
        public void onGroupCheckedChanged(OptionGroupRecyclerView parent, int groupId, int viewId) {
            if (groupId == R.id.yozo_ui_pg_option_id_shape_preset_style_group) {
                // Dispatches by the isLine value from the most recent setViewState, so a change is
                // routed to the line or shape handler matching the list currently shown.
                if (this.isLine) {
                    onLinePresetStyleChanged(viewId);
                } else {
                    onShapePresetStyleChanged(viewId);
                }
            }
        }

        abstract void onLinePresetStyleChanged(int lineStyle);

        abstract void onShapePresetStyleChanged(int shapeStyle);

        abstract int getSelectLinePresetStyle();

        abstract int getSelectShapePresetStyle();
    }

    /**
     * Option page for X-axis chart elements. Each control maps to one action id: 173 label, 175
     * major grid, 176 minor grid, 177 and 178 major and minor tick, 179 title on or off, 180 title
     * text, 181 axis line.
     */
    protected class ChartXAxisOption extends OptionAbstract implements CompoundButton.OnCheckedChangeListener, OptionGroupCheckbox.OnCheckedChangeListener, View.OnClickListener {

        private View detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_chart_elem_xaxis, null);
        private OptionGroupCheckbox axisTitleCheck = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_axis_title_check);
        private TextView axisTitleText = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_axis_title);
        private View disableCheckTitle = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_axis_title_unchecked);

        private OptionGroupCheckbox chartXLabel = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_xaxis_label);
        private OptionGroupCheckbox chartXMGrid = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_xaxis_grid);
        private OptionGroupCheckbox chartXSGrid = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_xaxis_subgrid);
        private OptionGroupCheckbox chartXLine = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_xaxis_line);
        private AppCompatCheckBox chartXMajorTick = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_xaxis_majortick);
        private AppCompatCheckBox chartXMinorTick = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_xaxis_minortick);
        private View disableYMajorTick = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_xaxis_majortick_unchecked);
        private View disableYMinorTick = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_xaxis_minortick_unchecked);

        ChartXAxisOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_x_axis));
            axisTitleText.setOnClickListener(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object object) {
            // A null value here would throw when unboxed below, so action 179 must always yield a
            // Boolean.
            Boolean axisCheck = (Boolean) getActionValue(179);
            // The listener is detached while stored state is restored, so setChecked does not echo
            // the value just read back out as a performAction.
            axisTitleCheck.setOnCheckedChangeListener(null);
            axisTitleCheck.setChecked(axisCheck);
            axisTitleCheck.setOnCheckedChangeListener(this);
            String axisText = (String) getActionValue(180)
                    + activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
            axisTitleText.setText(axisText);
            if (axisCheck) {
                disableCheckTitle.setVisibility(View.GONE);
                axisTitleText.setClickable(true);
            } else {
                disableCheckTitle.setVisibility(View.VISIBLE);
                axisTitleText.setClickable(false);
            }

            // Values for the remaining X-axis elements, each expected to be a non-null Boolean for
            // the same unboxing reason as above.
            Boolean labelCheck = (Boolean) getActionValue(173);
            Boolean gridCheck = (Boolean) getActionValue(175);
            Boolean subGridCheck = (Boolean) getActionValue(176);
            Boolean lineCheck = (Boolean) getActionValue(181);
            Boolean majorTickCheck = (Boolean) getActionValue(177);
            Boolean minorTickCheck = (Boolean) getActionValue(178);

            // Same detach, restore, reattach order for the six element checkboxes, so repopulating
            // the page sends no actions.
            chartXLabel.setOnCheckedChangeListener(null);
            chartXMGrid.setOnCheckedChangeListener(null);
            chartXSGrid.setOnCheckedChangeListener(null);
            chartXLine.setOnCheckedChangeListener(null);
            chartXMajorTick.setOnCheckedChangeListener(null);
            chartXMinorTick.setOnCheckedChangeListener(null);

            chartXLabel.setChecked(labelCheck);
            chartXMGrid.setChecked(gridCheck);
            chartXSGrid.setChecked(subGridCheck);
            chartXLine.setChecked(lineCheck);
            chartXMajorTick.setChecked(majorTickCheck);
            chartXMinorTick.setChecked(minorTickCheck);

            chartXLabel.setOnCheckedChangeListener(this);
            chartXMGrid.setOnCheckedChangeListener(this);
            chartXSGrid.setOnCheckedChangeListener(this);
            chartXLine.setOnCheckedChangeListener(this);
            chartXMajorTick.setOnCheckedChangeListener(this);//add listener
            chartXMinorTick.setOnCheckedChangeListener(this);

            // The tick options depend on the axis line: while the line is off, the overlay views
            // stay visible over both tick checkboxes.
            if (lineCheck) {
                disableYMajorTick.setVisibility(View.GONE);
                disableYMinorTick.setVisibility(View.GONE);
            } else {
                disableYMajorTick.setVisibility(View.VISIBLE);
                disableYMinorTick.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Only the two AppCompatCheckBox tick toggles arrive here; the OptionGroupCheckbox rows
         * use the overload below.
         */
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            int viewId = compoundButton.getId();

            if (viewId == R.id.yozo_ui_ss_option_id_chart_elem_xaxis_majortick) {
                performAction(177, checked);
            } else if (viewId == R.id.yozo_ui_ss_option_id_chart_elem_xaxis_minortick) {
                performAction(178, checked);
            }
        }


        @Override
        public void onCheckedChanged(OptionGroupCheckbox groupCheckbox, boolean checked) {
            int viewId = groupCheckbox.getId();

            if (viewId == R.id.yozo_ui_ss_option_id_chart_elem_axis_title_check) {
                performAction(179, checked);
                // The title is read after action 179 has been performed and shown followed by the
                // tip string; when unchecked, only the tip is shown and the title row cannot be
                // clicked.
                if (checked) {
                    //get axis value
                    String xTextString = (String) getActionValue(180);
                    xTextString = xTextString
                            + activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
                    this.axisTitleText.setText(xTextString);
                    this.disableCheckTitle.setVisibility(View.GONE);
                    this.axisTitleText.setClickable(true);
                } else {
                    String xTextString = activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
                    this.axisTitleText.setText(xTextString);
                    this.disableCheckTitle.setVisibility(View.VISIBLE);
                    this.axisTitleText.setClickable(false);
                }
            } else if (viewId == R.id.yozo_ui_ss_option_id_chart_elem_xaxis_label) {
                performAction(173, checked);
            } else if (viewId == R.id.yozo_ui_ss_option_id_chart_elem_xaxis_grid) {
                performAction(175, checked);
            } else if (viewId == R.id.yozo_ui_ss_option_id_chart_elem_xaxis_subgrid) {
                performAction(176, checked);
            } else if (viewId == R.id.yozo_ui_ss_option_id_chart_elem_xaxis_line) {
                // Overlays are updated before action 181 is performed, keeping the same
                // line-gates-ticks rule as setViewState.
                if (checked) {
                    disableYMajorTick.setVisibility(View.GONE);
                    disableYMinorTick.setVisibility(View.GONE);
                } else {
                    disableYMajorTick.setVisibility(View.VISIBLE);
                    disableYMinorTick.setVisibility(View.VISIBLE);
                }

                performAction(181, checked);
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_ss_option_id_chart_elem_axis_title) {
                // The second argument selects the axis: 1 here for X, 2 on the Y-axis page.
                ChartTitleDialog chartTitleDialog = new ChartTitleDialog(castActivity(), 1);
                chartTitleDialog.setOnTitleBackListener(new ChartTitleDialog.OnTitleBackListener() {
                    @Override
                    public void onTitleBack(String title) {
                        // An empty or null title turns the axis title off in the UI. The checkbox
                        // is unchecked with its listener detached, so no action 179 is sent from
                        // here.
                        if (title == null || title.length() == 0) {
                            disableCheckTitle.setVisibility(View.VISIBLE);
                            axisTitleText.setClickable(false);
                            axisTitleCheck.setOnCheckedChangeListener(null);
                            axisTitleCheck.setChecked(false);
                            axisTitleCheck.setOnCheckedChangeListener(ChartXAxisOption.this);
                        } else {
                            disableCheckTitle.setVisibility(View.GONE);
                            axisTitleText.setClickable(true);
                        }
                        title = title + activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
                        axisTitleText.setText(title);
                    }
                });
                chartTitleDialog.show();
                // The keyboard request is deferred 100 ms after show() so the dialog window can
                // appear first.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chartTitleDialog.showKeyboard();
                    }
                }, 100);
            }
        }
    }

    /**
     * Y-axis counterpart of ChartXAxisOption: 182 label, 184 major grid, 185 minor grid, 186 and
     * 187 ticks, 188 title on or off, 189 title text, 190 axis line. The chart type from action
     * 163 can hide the title row.
     */
    protected class ChartYAxisOption extends OptionAbstract implements CompoundButton.OnCheckedChangeListener, OptionGroupCheckbox.OnCheckedChangeListener, View.OnClickListener {
        private View detailView = View.inflate(activity, R.layout.yozo_ui_option_page_layout_ss_chart_elem_yaxis, null);
        private OptionGroupCheckbox axisTitleCheck = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_axis_title_check);
        private RelativeLayout axisTitleRl = detailView.findViewById(R.id.yozo_ui_option_id_chart_elem_axis_title_rl);
        private View axisTitleLine = detailView.findViewById(R.id.yozo_ui_option_id_chart_elem_axis_title_line);
        private TextView axisTitleText = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_axis_title);
        private View disableCheckTitle = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_axis_title_unchecked);

        private OptionGroupCheckbox chartYLabel = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_yaxis_label);
        private OptionGroupCheckbox chartYMGrid = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_yaxis_grid);
        private OptionGroupCheckbox chartYSGrid = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_yaxis_subgrid);
        private OptionGroupCheckbox chartYLine = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_yaxis_line);
        private View chartYLineShadow = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_yaxis_line_shadow);
        private AppCompatCheckBox chartYMajorTick = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_yaxis_majortick);
        private AppCompatCheckBox chartYMinorTick = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_yaxis_minortick);
        private View disableYMajorTick = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_yaxis_majortick_unchecked);
        private View disableYMinorTick = detailView.findViewById(R.id.yozo_ui_ss_option_id_chart_elem_yaxis_minortick_unchecked);


        ChartYAxisOption() {
            super(activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_y_axis));
            axisTitleText.setOnClickListener(this);
        }

        @Override
        public View getView() {
            return detailView;
        }

        @Override
        void setViewState(Object object) {

            Boolean axisCheck = (Boolean) getActionValue(188);
            axisTitleCheck.setOnCheckedChangeListener(null);
            axisTitleCheck.setChecked(axisCheck);
            axisTitleCheck.setOnCheckedChangeListener(this);
            String axisTextString = (String) getActionValue(189)
                    + activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
            axisTitleText.setText(axisTextString);
            if (axisCheck) {
                disableCheckTitle.setVisibility(View.GONE);
                axisTitleText.setClickable(true);
            } else {
                disableCheckTitle.setVisibility(View.VISIBLE);
                axisTitleText.setClickable(false);
            }

            // Values for the remaining Y-axis elements, each expected to be a non-null Boolean
            // since they are unboxed by setChecked and the line check below.
            Boolean labelCheck = (Boolean) getActionValue(182);
            Boolean gridCheck = (Boolean) getActionValue(184);
            Boolean subGridCheck = (Boolean) getActionValue(185);
            Boolean majorTickCheck = (Boolean) getActionValue(186);
            Boolean minorTickCheck = (Boolean) getActionValue(187);
            Boolean lineCheck = (Boolean) getActionValue(190);

            chartYLabel.setOnCheckedChangeListener(null);
            chartYMGrid.setOnCheckedChangeListener(null);
            chartYSGrid.setOnCheckedChangeListener(null);
            chartYLine.setOnCheckedChangeListener(null);
            chartYMajorTick.setOnCheckedChangeListener(null);
            chartYMinorTick.setOnCheckedChangeListener(null);

            chartYLabel.setChecked(labelCheck);
            chartYMGrid.setChecked(gridCheck);
            chartYSGrid.setChecked(subGridCheck);
            chartYLine.setChecked(lineCheck);
            chartYMajorTick.setChecked(majorTickCheck);
            chartYMinorTick.setChecked(minorTickCheck);

            chartYLabel.setOnCheckedChangeListener(this);
            chartYMGrid.setOnCheckedChangeListener(this);
            chartYSGrid.setOnCheckedChangeListener(this);
            chartYLine.setOnCheckedChangeListener(this);
            chartYMajorTick.setOnCheckedChangeListener(this);//add listener
            chartYMinorTick.setOnCheckedChangeListener(this);

            // Only the first element of the chart type array is read, so action 163 must return a
            // non-empty int[].
            int[] intType = (int[]) getActionValue(163);
            // chart type 7 shows no axis title and keeps the tick options disabled
            if (intType[0] == 7) {
                axisTitleCheck.setVisibility(View.GONE);
                axisTitleRl.setVisibility(View.GONE);
                axisTitleLine.setVisibility(View.GONE);
                chartYLineShadow.setVisibility(View.VISIBLE);
                disableYMajorTick.setVisibility(View.VISIBLE);
                disableYMinorTick.setVisibility(View.VISIBLE);
            } else {
                axisTitleCheck.setVisibility(View.VISIBLE);
                axisTitleRl.setVisibility(View.VISIBLE);
                axisTitleLine.setVisibility(View.VISIBLE);
                chartYLineShadow.setVisibility(View.GONE);

                // Outside type 7 the tick overlays follow the axis line checkbox, as on the X-axis
                // page.
                if (lineCheck) {
                    disableYMajorTick.setVisibility(View.GONE);
                    disableYMinorTick.setVisibility(View.GONE);
                } else {
                    disableYMajorTick.setVisibility(View.VISIBLE);
                    disableYMinorTick.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

            int viewId = compoundButton.getId();
            if (viewId == R.id.yozo_ui_ss_option_id_chart_elem_yaxis_majortick) {
                performAction(186, checked);
            } else if (viewId == R.id.yozo_ui_ss_option_id_chart_elem_yaxis_minortick) {
                performAction(187, checked);
            }
        }

        @Override
        public void onCheckedChanged(OptionGroupCheckbox groupCheckbox, boolean checked) {

            int viewId = groupCheckbox.getId();
            // Same flow as the X-axis page: action 188 is performed first, then the title from 189
            // is shown with the tip string, or only the tip when unchecked.
            if (viewId == R.id.yozo_ui_ss_option_id_chart_elem_axis_title_check) {
                performAction(188, checked);
                if (checked) {
                    //get axis value
                    String xTextString = (String) getActionValue(189);
                    xTextString = xTextString
                            + activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
                    this.axisTitleText.setText(xTextString);
                    this.disableCheckTitle.setVisibility(View.GONE);
                    this.axisTitleText.setClickable(true);
                } else {
                    String xTextString = activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
                    this.axisTitleText.setText(xTextString);
                    this.disableCheckTitle.setVisibility(View.VISIBLE);
                    this.axisTitleText.setClickable(false);
                }
            } else if (viewId == R.id.yozo_ui_ss_option_id_chart_elem_yaxis_label) {
                performAction(182, checked);
            } else if (viewId == R.id.yozo_ui_ss_option_id_chart_elem_yaxis_grid) {
                performAction(184, checked);
            } else if (viewId == R.id.yozo_ui_ss_option_id_chart_elem_yaxis_subgrid) {
                performAction(185, checked);
            } else if (viewId == R.id.yozo_ui_ss_option_id_chart_elem_yaxis_line) {
                // Overlays are updated before action 190 is performed, following the rule set in
                // setViewState.
                if (checked) {
                    disableYMajorTick.setVisibility(View.GONE);
                    disableYMinorTick.setVisibility(View.GONE);
                } else {
                    disableYMajorTick.setVisibility(View.VISIBLE);
                    disableYMinorTick.setVisibility(View.VISIBLE);
                }

                performAction(190, checked);
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.yozo_ui_ss_option_id_chart_elem_axis_title) {
                ChartTitleDialog chartTitleDialog = new ChartTitleDialog(castActivity(), 2);
                chartTitleDialog.setOnTitleBackListener(new ChartTitleDialog.OnTitleBackListener() {
                    @Override
                    public void onTitleBack(String title) {
                        // Same handling as on the X-axis page: an empty or null title unchecks the
                        // title without sending action 188.
                        if (title == null || title.length() == 0) {
                            disableCheckTitle.setVisibility(View.VISIBLE);
                            axisTitleText.setClickable(false);
                            axisTitleCheck.setOnCheckedChangeListener(null);
                            axisTitleCheck.setChecked(false);
                            axisTitleCheck.setOnCheckedChangeListener(ChartYAxisOption.this);
                        } else {
                            disableCheckTitle.setVisibility(View.GONE);
                            axisTitleText.setClickable(true);
                        }
                        title = title + activity.getResources().getString(R.string.yozo_ui_ss_option_name_chart_title_tip);
                        axisTitleText.setText(title);
                    }
                });
                chartTitleDialog.show();
                // Deferred 100 ms after show() so the dialog window can appear before the keyboard
                // is requested.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chartTitleDialog.showKeyboard();
                    }
                }, 100);
            }
        }


    }
}
