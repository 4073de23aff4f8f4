/*
 * Builds a chart data-source panel from a layout: two radio buttons for row or column orientation,
 * a text view showing the source range and an OK button. The two radio buttons are kept mutually
 * exclusive by hand: onCheckedChanged records which one was checked in selectedIndex, and
 * uncheckOtherButton clears the other. restoreSelection sets the buttons from a value read through
 * MainApp, and OK forwards an action event to MainApp. Callers place the view from getRootView and
 * read the choice and range back through isRowChecked and getDataSourceText.
 */
package emo.ss.beans.tabbar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syrotro.office.base.R;

import emo.main.MainApp;

public class ChartDataSourceDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * 数据源选择布局
     */
    private View rootView;


    /**
     * 按照行选择
     */
    private RadioButton rowButton;

    /**
     * 按照列选择
     */
    private RadioButton columnButton;

    /**
     * 展示数据源范围的textView
     */
    private TextView dataSourceText;

    /**
     * ok按钮
     */
    private TextView okButton;

    /**
     * 0 means the row button was last checked and 1 the column button; it stays -1 until either is
     * checked, and while it is -1 uncheckOtherButton does nothing. Clearing both buttons in
     * restoreSelection does not reset it.
     */
    private int selectedIndex = -1;

    private MainApp mainApp;

    public ChartDataSourceDialog(Context mContext, MainApp mainApp) {
        this.mainApp = mainApp;
        this.rootView = LayoutInflater.from(mContext).inflate(R.layout.yozo_office_ss_chart_choice_datasource_layout, null);
        initViews();
    }

    private void initViews() {
        rowButton = rootView.findViewById(R.id.yozo_ui_choice_chart_datasource_row);
        rowButton.setOnCheckedChangeListener(this);
        columnButton = rootView.findViewById(R.id.yozo_ui_choice_chart_datasource_column);
        columnButton.setOnCheckedChangeListener(this);
        dataSourceText = rootView.findViewById(R.id.yozo_ui_choice_chart_datasource_str);
        okButton = rootView.findViewById(R.id.yozo_ui_choice_chart_datasource_ok);
        okButton.setOnClickListener(this);
    }

    /**
     * The listener is detached around setChecked(false), so clearing the other button raises no
     * onCheckedChanged callback.
     */
    private void uncheckOtherButton() {
        switch (selectedIndex) {
            case 0:
                columnButton.setOnCheckedChangeListener(null);
                columnButton.setChecked(false);
                columnButton.setOnCheckedChangeListener(this);
                break;
            case 1:
                rowButton.setOnCheckedChangeListener(null);
                rowButton.setChecked(false);
                rowButton.setOnCheckedChangeListener(this);
                break;
        }
    }

    public String getDataSourceText() {
        return dataSourceText.getText().toString();
    }

    public View getRootView() {
        return rootView;
    }

    public void restoreSelection() {
        if (rowButton == null || columnButton == null) {
            return;
        }
        // The value is unboxed to int: 1 checks the row button, 2 the column button, and anything
        // else clears both. Checking a button runs onCheckedChanged, which clears the other one.
        // For example, value 2 while row is checked leaves only column checked.
        Object currentRCInfo = mainApp.getActionValue(586);
        switch ((int) currentRCInfo) {
            case 1:
                rowButton.setChecked(true);
                break;
            case 2:
                columnButton.setChecked(true);
                break;
            default:
                rowButton.setChecked(false);
                columnButton.setChecked(false);
                break;
        }
    }

    public boolean isRowChecked() {
        return rowButton.isChecked();
    }

    public void setDataSourceText(String items) {
        dataSourceText.setText(items);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (buttonView == rowButton) {
                selectedIndex = 0;
            } else if (buttonView == columnButton) {
                selectedIndex = 1;
            }
            uncheckOtherButton();
        }
    }

    @Override
    public void onClick(View v) {
        // Only false is passed with the action; the row or column choice and the range text are
        // not sent and stay readable through isRowChecked and getDataSourceText.
        mainApp.actionEvent(601, false);
    }
}
