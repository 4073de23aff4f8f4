/*
 * Offers three Excel print scopes as radio buttons: current table, entire workbook and selected
 * area, coded 0, 1 and 2. initView sets a Click handler as a layout variable and checks the button
 * matching the incoming code. Each Click setter stores its code and reports it through the
 * inherited callback at once, while back only dismisses.
 */
package com.syrotro.office_prints.ui_phone.excel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.gyf.immersionbar.g;
import com.syrotro.office_prints.BaseFullScreenDialog;
import com.syrotro.office_prints.R;
import com.syrotro.office_prints.databinding.ActivityExcelPrintRangeBinding;

public class ExcelPrintRangeFragment extends BaseFullScreenDialog {

    public static final String SELECTAREA = "selected area";

    ActivityExcelPrintRangeBinding binding;
    /**
     * Scope code: 0 current table, 1 entire workbook, 2 selected area.
     */
    private int selected;

    public ExcelPrintRangeFragment(int selected, Callback callback) {
        this.selected = selected;
        this.callback = callback;
    }

    /**
     * Any code outside 0 to 2 returns without checking a button.
     */
    private void setSelected() {
        RadioButton rb;
        switch (selected) {
            case 0:
                rb = binding.currentTable;
                break;
            case 1:
                rb = binding.entireWorkbook;
                break;
            case 2:
                rb = binding.selectArea;
                break;
            default:
                return;
        }
        rb.setChecked(true);
    }

    @Override
    protected void initImmersionBar() {
        super.initImmersionBar();
        g with = g.q0(this);
        with.i0(binding.llMainTopTab);
        with.g0(true);
        with.L(true);
        with.D();
    }

    @Override
    protected void initView() {
        binding.setClick(new Click());
        setSelected();
    }

    @Override
    protected void loadData() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_excel_print_range, container, false);
        return binding.getRoot();
    }

    /**
     * The setters report without dismissing; the dialog closes only through back.
     */
    public class Click {
        public void back() {
            dismiss();
        }

        public void setCurrentTable() {
            selected = 0;
            // The second callback argument is always null here, since only the code is reported.
            callback.onCall(selected, null);
        }

        public void setEntireWorkbook() {
            selected = 1;
            callback.onCall(selected, null);
        }

        public void setSelectedAreas() {
            selected = 2;
            callback.onCall(selected, null);
        }
    }

}
