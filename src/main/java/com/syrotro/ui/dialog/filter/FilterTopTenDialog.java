/*
 * Collects a "top N" auto-filter setting (largest or smallest, a count, and items or percent) and
 * hands it to the sheet's filter listener. The constructor builds the views, then fills them from
 * the condition already stored in afopdi. Tapping either of the two labels opens a popup list
 * whose chosen string replaces that label's text. On OK, the label texts are compared with string
 * resources to build a SortCondition. A valid condition is stored back in afopdi and the listener
 * is notified. Cancel, or an OK that passes validation, dismisses the dialog.
 */
package com.syrotro.ui.dialog.filter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syrotro.office.base.R;
import com.syrotro.ui.popwindow.FilterSelectPopWindow;

import emo.main.Utils;
import emo.ss.ctrl.SheetView;
import emo.ss.dialog.filter.AutoFilter;
import emo.ss.model.data.SortCondition;
import emo.ss.model.event.AutoFilterOperatorAccess;
import emo.ss.model.event.SelectionChangeListener;

public class FilterTopTenDialog extends Dialog implements View.OnClickListener {

    private TextView tv_ok, tv_cancel, tv_max_min, tv_item_percent;
    private EditText et_input_count;
    /**
     * Read when prefilling and written on OK. initTopData also casts it to AutoFilter, so the
     * object passed in must be one.
     */
    private AutoFilterOperatorAccess afopdi;

    private Context mContext;
    private SheetView table;

    /**
     * row and column are not used here; they are passed unchanged to filterPanelListener on OK.
     */
    private int row;
    private int column;
    private SelectionChangeListener filterPanelListener;

    public FilterTopTenDialog(Context context, SheetView table, int row, int column, SelectionChangeListener filterPanelListener, AutoFilterOperatorAccess afopdi) {
        super(context);
        this.mContext = context;
        this.table = table;
        this.row = row;
        this.column = column;
        this.filterPanelListener = filterPanelListener;
        this.afopdi = afopdi;
        // initView must run first, because initTopData writes into the views it looks up.
        initView();
        initTopData();
    }

    private void initTopData() {
        // Requires afopdi to already hold operator data; its count is shown as the starting value.
        et_input_count.setText(String.valueOf(afopdi.getAutoFilterOperatorData().getHowMuch()));
        AutoFilter fltr = (AutoFilter) afopdi;
        int opt = fltr.getOperatorData();
        // The stored operator code only switches labels away from their layout defaults: 2 shows
        // min, 3 shows min and percent, 6 shows percent, and any other code leaves both labels
        // unchanged.
        switch (opt) {
            case 2:
                tv_max_min.setText(R.string.yozo_ui_ss_text_min);
                break;
            case 3:
                tv_max_min.setText(R.string.yozo_ui_ss_text_min);
                // falls through
            case 6:
                tv_item_percent.setText(R.string.yozo_ui_ss_text_percent);
                break;
        }
    }

    private void initView() {
        setContentView(R.layout.yozo_office_ss_filter_by_top_ten);
        tv_max_min = findViewById(R.id.tv_max_min);
        tv_item_percent = findViewById(R.id.tv_item_percent);
        tv_ok = findViewById(R.id.tv_ok);
        tv_cancel = findViewById(R.id.tv_cancel);
        et_input_count = findViewById(R.id.et_input_item_count);
        tv_max_min.setOnClickListener(this);
        tv_item_percent.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
    }

    /**
     * Closes the soft keyboard attached to the window that holds the given view.
     */
    public void hideSoftInputWindow(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The keyboard is closed on every click, so it is not left over a popup or after
        // dismissal.
        hideSoftInputWindow(v);
        FilterSelectPopWindow minMaxWindow;
        if (id == R.id.tv_max_min) {
            // The popup's entries come from a string array, and the chosen entry becomes the label
            // text that OK later compares against resources.
            minMaxWindow = new FilterSelectPopWindow(mContext, mContext.getResources().getStringArray(R.array.filter_ten_top_max_min));
            minMaxWindow.setViewWidth(Utils.dip2px(mContext, 85.0F));
            minMaxWindow.setItemClickListener(new FilterSelectPopWindow.FilterSelectItemClickListener() {
                @Override
                public void onSelectItemClick(String data) {
                    tv_max_min.setText(data);
                }
            });
            minMaxWindow.showPopWindow(v, false);
        } else if (id == R.id.tv_item_percent) {
            minMaxWindow = new FilterSelectPopWindow(mContext, mContext.getResources().getStringArray(R.array.filter_ten_top_item_percent));
            minMaxWindow.setViewWidth(Utils.dip2px(mContext, 85.0F));
            minMaxWindow.setItemClickListener(new FilterSelectPopWindow.FilterSelectItemClickListener() {
                @Override
                public void onSelectItemClick(String data) {
                    tv_item_percent.setText(data);
                }
            });
            minMaxWindow.showPopWindow(v, false);
        } else if (id == R.id.tv_ok || id == R.id.tv_cancel) {
            if (id == R.id.tv_ok) {
                String maxMin = String.valueOf(tv_max_min.getText());
                String inputCount = String.valueOf(et_input_count.getText());
                String itemPercent = String.valueOf(tv_item_percent.getText());
                // An empty count shows a toast and returns early, so the dialog stays open.
                if (inputCount.equals("")) {
                    Toast.makeText(mContext, R.string.yozo_ui_ss_text_top_ten_limit, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    int inputCountInt = Integer.parseInt(inputCount);
                    // The range depends on the unit label: 1–500 for items, 1–100 for percent. For
                    // example, 150 passes with items but is rejected with percent. Text matching
                    // neither resource gets no range check.
                    if ((inputCountInt < 1 || inputCountInt > 500) && itemPercent.equals(mContext.getString(R.string.yozo_ui_ss_text_item))) {
                        Toast.makeText(mContext, R.string.yozo_ui_ss_text_top_ten_item_limit, Toast.LENGTH_SHORT).show();
                        return;
                    } else if ((inputCountInt < 1 || inputCountInt > 100) && itemPercent.equals(mContext.getString(R.string.yozo_ui_ss_text_percent))) {
                        Toast.makeText(mContext, R.string.yozo_ui_ss_text_top_ten_percent_limit, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        SortCondition sortCondition = new SortCondition();
                        // Any label text other than the "max" string counts as min, and any unit
                        // text other than the "item" string counts as percent.
                        sortCondition.setMinOrMax(!maxMin.equals(mContext.getString(R.string.yozo_ui_ss_text_max)));
                        sortCondition.setHowMuch(inputCountInt);
                        sortCondition.setPerItem(!itemPercent.equals(mContext.getString(R.string.yozo_ui_ss_text_item)));
                        // The cancel flag is cleared before the new condition is stored and the
                        // listener is notified.
                        afopdi.setCanceled(false);
                        afopdi.setAutoFilterOperatorData(sortCondition);
                        // Sends the stored table, row and column with the fixed codes 6 and 21,
                        // matching what this listener expects for a top-N filter.
                        filterPanelListener.selectionChanged(table, row, column, 6, 21, null, false);
                    }
                }
            }
            // Reached by Cancel and by an OK that passed validation; every failed check returned
            // earlier.
            dismiss();
        }
    }
}
