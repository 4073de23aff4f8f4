/*
 * Tablet-layout dialog for a custom auto-filter of two conditions, each a comparison picked from a
 * list plus a value, joined by AND or OR. The constructor takes the row, column, data type and
 * listener from the AutoFilterPanel. initData then finds the active table and its filter access
 * object and picks the condition list for the data type. initSelectData restores any stored
 * condition. The condition labels open popups of that list; the arrow icons open popups of the
 * panel's values. OK converts the chosen texts back to list indices, stores a SortCondition in
 * afopdi and notifies the listener. The dialog closes unless the first condition is empty.
 */
package com.syrotro.ui.dialog.filter.padpro;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.sheet.autofilter.AutoFilterPanel;

import com.syrotro.office.base.R;
import com.syrotro.ui.popwindow.FilterSelectPopWindow;

import emo.interfaces.ss.FilterState;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.ctrl.SheetView;
import emo.ss.list.ListFunction;
import emo.ss.list.ListObject;
import emo.ss.model.data.SortCondition;
import emo.ss.model.event.AutoFilterOperatorAccess;
import emo.ss.model.event.SelectionChangeListener;

import java.util.Arrays;
import java.util.List;

/**
 * @describe padpro 适配自定义筛选弹窗
 */
public class CustomizeFilterPadProDialog extends Dialog implements View.OnClickListener {
    private TextView tv_ok, tv_cancel;
    private TextView tv_condition1, tv_condition2;
    private RelativeLayout rl_input1, rl_input2;
    private ImageView iv_content1, iv_content2;
    private EditText et_content1, et_content2;
    private TextView tv_dataType;
    private RadioGroup rg_operation;
    private Context mContext;
    private SheetView table;
    private AutoFilterOperatorAccess afopdi;
    private SelectionChangeListener filterPanelListener;
    private int row;
    private int column;
    private int dataType;
    /**
     * Set in initSelectData from the panel's filter state; -1 until then.
     */
    private int listIndex = -1;
    private String[] filterData;
    private String[] conditionArrays;
    /**
     * List view of conditionArrays, so a label's text can be mapped back to its index with
     * indexOf.
     */
    private List<String> listConditions = null;
    private AutoFilterPanel multiSelectPanel;

    public CustomizeFilterPadProDialog(@NonNull Context context, AutoFilterPanel multiSelectPanel) {
        super(context);
        mContext = context;
        this.multiSelectPanel = multiSelectPanel;
        filterPanelListener = multiSelectPanel.getSelectionListener();
        row = multiSelectPanel.getRow();
        column = multiSelectPanel.getColumn();
        dataType = multiSelectPanel.getFilterType();
        // Order matters: initData writes tv_dataType, so initView comes first. initSelectData
        // needs the afopdi and conditionArrays that initData sets.
        initView();
        initData();
        initSelectData();
        // Clears the decor view's default padding and replaces its background with the tablet
        // filter drawable.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().getDecorView().setBackgroundResource(R.drawable.yozo_ui_ss_pad_filter_bg);
    }

    /**
     * Anchored to the first input row; the picked value is written into the first text field,
     * where it can still be edited.
     */
    private void showContent1Options() {
        FilterSelectPopWindow popWindow = new FilterSelectPopWindow(mContext, filterData);
        popWindow.setViewWidth(mContext.getResources().getDimensionPixelSize(R.dimen.yozo_ui_ss_pad_custom_filter_condition_width));
        popWindow.setItemClickListener(new FilterSelectPopWindow.FilterSelectItemClickListener() {
            @Override
            public void onSelectItemClick(String data) {
                et_content1.setText(data);
            }
        });
        popWindow.showPopWindow(rl_input1, false);
    }

    private void showContent2Options() {
        FilterSelectPopWindow popWindow = new FilterSelectPopWindow(mContext, filterData);
        popWindow.setViewWidth(mContext.getResources().getDimensionPixelSize(R.dimen.yozo_ui_ss_pad_custom_filter_condition_width));
        popWindow.setItemClickListener(new FilterSelectPopWindow.FilterSelectItemClickListener() {
            @Override
            public void onSelectItemClick(String data) {
                et_content2.setText(data);
            }
        });
        popWindow.showPopWindow(rl_input2, false);
    }

    private boolean customContentFilter() {
        SortCondition sortCondition = new SortCondition();
        String condition1 = String.valueOf(tv_condition1.getText());
        if (condition1.equals("")) {
            Toast.makeText(mContext, R.string.yozo_ui_ss_text_filter_custom_prompt, Toast.LENGTH_SHORT).show();
            return false;
        }
        // indexOf gives -1 for text not in the list, so a condition index is only meaningful for
        // text chosen from the popup.
        int condition1Int = listConditions.indexOf(condition1);
        String content1 = String.valueOf(et_content1.getText()).trim();
        // An empty value with a condition index of 7 or higher becomes "*". The index is folded to
        // 1 when odd and 2 when even, so index 8 becomes 2 and index 9 becomes 1.
        if (content1.length() == 0 && condition1Int >= 7) {
            content1 = "*";
            condition1Int = (condition1Int & 1) != 0 ? 1 : 2;
        }
        sortCondition.setCompare1(condition1Int);
        sortCondition.setFirstValue(content1);
        String condition2 = String.valueOf(tv_condition2.getText());
        // An empty second label normally gives -1, the same code initSelectData treats as "no
        // second condition".
        int condition2Int = listConditions.indexOf(condition2);
        String content2 = String.valueOf(et_content2.getText()).trim();

        if (content2.length() == 0 && condition2Int >= 7) {
            content2 = "*";
            condition2Int = (condition2Int & 1) != 0 ? 1 : 2;
        }
        sortCondition.setCompare2(condition2Int);
        sortCondition.setSecondValue(content2);
        int radioItemId = rg_operation.getCheckedRadioButtonId();
        // OR is used only when the OR button is checked; AND, or no checked button, stores false.
        sortCondition.setOrCombine(radioItemId == R.id.radioButton_filter_operation_or);
        afopdi.setCanceled(false);
        afopdi.setAutoFilterOperatorData(sortCondition);
        // Uses command code 5 with -1, null and false for a custom condition filter.
        customizeFilter(5, -1, null, false);
        return true;
    }

    /**
     * Forwards to the panel's listener with the table, row and column held by this dialog.
     */
    private void customizeFilter(int cmd, int p, Object ex, boolean z) {
        filterPanelListener.selectionChanged(table, row, column, cmd, p, ex, z);
    }

    private void initData() {
        // The table comes from the app's active table, not from the panel.
        table = MainApp.getInstance().getActiveTable();
        SpreadsheetBook book = table.getModel();
        Worksheet sheet = book.getSheet();
        FilterState state;
        // The sheet-level filter is used first. Otherwise the list object covering the single cell
        // (row, column) supplies the filter state. afopdi is set only on these paths, and
        // initSelectData and OK both rely on it.
        if (sheet.getAutoFilterData() != null) {
            state = sheet.getAutoFilterData();
            afopdi = state.getAutoFilter();
        } else {
            ListFunction listFunction = (ListFunction) book.getFunction(10);
            if (listFunction != null) {
                ListObject bo = listFunction.findContaining(sheet, row, column, row, column);
                if (bo != null) {
                    state = bo.getFilterData();
                    afopdi = state.getAutoFilter();
                }
            }
        }
        // Data types 0 and 1 use the content condition list; every other type uses the date list.
        if (this.dataType == 0
                || this.dataType == 1) {
            conditionArrays = mContext.getResources().getStringArray(R.array.filter_by_content);
        } else {
            conditionArrays = mContext.getResources().getStringArray(R.array.filter_by_date);
        }
        // The heading is ARRAY_1 for type 0, ARRAY_3 for type 1 and ARRAY_2 for other types,
        // followed by a colon.
        tv_dataType.setText(mContext.getResources().getString((dataType == 0) ? (R.string.a0000_TYPE_ARRAY_1) : (dataType == 1 ? R.string.a0000_TYPE_ARRAY_3 : R.string.a0000_TYPE_ARRAY_2)) + ":");
        listConditions = Arrays.asList(conditionArrays);
        // The column's values (the panel's names) become the choices offered by both value popups.
        filterData = multiSelectPanel.getSelectedNames();
    }

    private void initSelectData() {
        SortCondition sortCondition = afopdi.getAutoFilterOperatorData();
        // With no stored condition, the views keep their layout defaults.
        listIndex = multiSelectPanel.getFilterState();
        if (sortCondition != null) {
            // The stored compare codes are used directly as array indices. They must lie within
            // the condition array chosen for this data type. A second code of -1 leaves it blank.
            tv_condition1.setText(conditionArrays[sortCondition.getCompare1()]);
            tv_condition2.setText(sortCondition.getCompare2() >= 0 ? conditionArrays[sortCondition.getCompare2()] : "");
            // The stored values and the AND/OR choice are restored with the two comparisons.
            et_content1.setText(sortCondition.getFirstValue());
            et_content2.setText(sortCondition.getSecondValue());
            rg_operation.check(sortCondition.isOrCombine() ? R.id.radioButton_filter_operation_or
                    : R.id.radioButton_filter_operation_and);
        }
    }

    private void initView() {
        setContentView(R.layout.yozo_ui_padpro_ss_dialog_filter_customize);

        // A transparent window background lets the decor view's drawable, set in the constructor,
        // show as the visible frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setWindowAnimations(R.style.yozo_base_vivo_dialog_center);

        tv_dataType = findViewById(R.id.textView_filter_dataType);
        tv_condition1 = findViewById(R.id.tv_filter_condition1);
        tv_condition2 = findViewById(R.id.tv_filter_condition2);
        rl_input1 = findViewById(R.id.rl_input1);
        rl_input2 = findViewById(R.id.rl_input2);
        et_content1 = findViewById(R.id.et_filter_input_content1);
        et_content2 = findViewById(R.id.et_filter_input_content2);
        iv_content1 = findViewById(R.id.iv_filter_input_content1);
        iv_content2 = findViewById(R.id.iv_filter_input_content2);
        tv_ok = findViewById(R.id.textView_filter_ok);
        tv_cancel = findViewById(R.id.textView_filter_cancel);
        rg_operation = findViewById(R.id.radioGroup_filter_operation);

        tv_condition1.setOnClickListener(this);
        tv_condition2.setOnClickListener(this);
        iv_content1.setOnClickListener(this);
        iv_content2.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    /**
     * Closes the keyboard before dismissing, so it is not left open over the sheet.
     */
    public void dismissDialog(View view) {
        hideSoftInputWindow(view);
        dismiss();
    }

    public void hideSoftInputWindow(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.textView_filter_ok || id == R.id.textView_filter_cancel) {
            if (id == R.id.textView_filter_ok) {
                // A false result (empty first condition) returns before dismissal, so the user can
                // correct it.
                if(!customContentFilter()){
                    return;
                }
            }
            dismissDialog(v);
        } else if (id == R.id.tv_filter_condition1 || id == R.id.tv_filter_condition2) {
            hideSoftInputWindow(v);
            // Both condition labels share this popup; the picked text goes into whichever label
            // was tapped.
            FilterSelectPopWindow popWindow = new FilterSelectPopWindow(mContext, conditionArrays);
            popWindow.setViewWidth(mContext.getResources().getDimensionPixelSize(R.dimen.yozo_ui_ss_pad_custom_filter_condition_width));
            popWindow.setItemClickListener(new FilterSelectPopWindow.FilterSelectItemClickListener() {
                @Override
                public void onSelectItemClick(String data) {
                    ((TextView) v).setText(data);
                }
            });
            popWindow.showPopWindow(v, false);
        } else if (id == R.id.iv_filter_input_content1) {
            hideSoftInputWindow(v);
            Handler handler = new Handler();
            // The popup is posted 200 ms later when the app reports the soft keyboard showing, so
            // it opens after the keyboard is asked to hide; otherwise it is posted with no delay.
            handler.postDelayed(this::showContent1Options, MainApp.getInstance().isShowSoftInput() ? 200 : 0);
        } else if (id == R.id.iv_filter_input_content2) {
            hideSoftInputWindow(v);
            Handler handler2 = new Handler();
            handler2.postDelayed(this::showContent2Options, MainApp.getInstance().isShowSoftInput() ? 200 : 0);
        }
    }
}
