/*
 * Shows a dialog with two number pickers, both ranging from 1 to maxValue, for choosing the first
 * and last page of a range. The change handlers keep the first page no greater than the last by
 * moving the other picker when they cross. Confirming sends the range to chosenListener as
 * "head-foot" text and dismisses the dialog.
 */
package com.syrotro.office_prints.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.syrotro.office_prints.BaseDialogFragment;
import com.syrotro.office_prints.R;
import com.syrotro.office_prints.databinding.DialogPageNumPickerBinding;

public class PageNumPickerDialog extends BaseDialogFragment {
    DialogPageNumPickerBinding binding;
    /**
     * Current first page of the range, starting from the constructor argument and updated by the
     * header picker.
     */
    private int headPicker = 1;
    /**
     * Current last page of the range. It stays at least headPicker after any picker change.
     */
    private int footPicker = 1;
    /**
     * Upper bound for both pickers, which also share a lower bound of 1.
     */
    private int maxValue = 1;

    public PageNumPickerDialog(int maxValue, int headPicker, int footPicker) {
        this.maxValue = maxValue;
        this.headPicker = headPicker;
        this.footPicker = footPicker;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_page_num_picker, container, false);
        return binding.getRoot();
    }

    @Override
    protected void initLayout() {
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_page_num_picker;
    }


    @Override
    protected void initView() {
        binding.setClick(new Click());
        initPicker();
    }

    private void initPicker() {
        binding.pagePickerHeader.setMinValue(1);
        binding.pagePickerHeader.setMaxValue(maxValue);
        binding.pagePickerHeader.setValue(headPicker);
        // With wrapping, scrolling past maxValue returns to 1. A wrap on one picker can therefore
        // pull the other one along through the handlers below.
        binding.pagePickerHeader.setWrapSelectorWheel(true);
        binding.pagePickerHeader.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // setDivideColor is called on the binding's picker with the transparent colour resource.
        // It takes the picker itself as its first argument.
        binding.pagePickerHeader.setDivideColor(binding.pagePickerHeader, R.color.transparent);

        binding.pagePickerFooter.setMinValue(1);
        binding.pagePickerFooter.setMaxValue(maxValue);
        binding.pagePickerFooter.setValue(footPicker);
        binding.pagePickerFooter.setWrapSelectorWheel(true);
        binding.pagePickerFooter.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        binding.pagePickerFooter.setDivideColor(binding.pagePickerFooter, R.color.transparent);
    }

    @Override
    protected void loadData() {
        binding.pagePickerHeader.setOnValueChangedListener((numberPicker, oldVal, newVal) -> onHeadPickerChanged(numberPicker, oldVal, newVal));
        binding.pagePickerFooter.setOnValueChangedListener((numberPicker, oldVal, newVal) -> onFootPickerChanged(numberPicker, oldVal, newVal));
    }

    private void onHeadPickerChanged(NumberPicker picker, int oldVal, int newVal) {
        // If the new head passes the foot, the foot follows it. For example, head 1 and foot 3,
        // then head scrolled to 5, leaves both at 5.
        headPicker = newVal;
        if (headPicker > footPicker) {
            binding.pagePickerFooter.setValue(headPicker);
            footPicker = headPicker;
        }
    }

    private void onFootPickerChanged(NumberPicker picker, int oldVal, int newVal) {
        // If the new foot drops below the head, the head follows it down. For example, head 4 and
        // foot 6, then foot scrolled to 2, leaves both at 2.
        footPicker = newVal;
        if (headPicker > footPicker) {
            binding.pagePickerHeader.setValue(footPicker);
            headPicker = footPicker;
        }
    }

    public class Click {
        public void cancel() {
            dismiss();
        }

        public void ensure() {
            // Sends the range as "head-foot" text, for example "2-5". The two values are equal
            // when a single page is chosen.
            chosenListener.onchosen(headPicker + "-" + footPicker);
            dismiss();
        }
    }
}
