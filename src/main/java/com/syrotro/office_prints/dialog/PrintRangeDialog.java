/*
 * Shows a bottom dialog with three choices (all pages, even pages, odd pages), each with a check
 * mark. setImgVisiable shows the mark for the current printRange. Each choice first notifies
 * listener with its code, then stores the code and refreshes the marks. When pageRange equals 3,
 * every choice is ignored and the marks stay as they were.
 */
package com.syrotro.office_prints.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.syrotro.office_prints.BaseDialogFragment;
import com.syrotro.office_prints.R;
import com.syrotro.office_prints.databinding.DialogPrintRangeBinding;

public class PrintRangeDialog extends BaseDialogFragment {
    DialogPrintRangeBinding binding;
    /**
     * 0 means print all pages, 1 means print even pages, and 2 means print odd pages.
     */
    public int printRange = 0;//0 代表全部打印，1代表打印偶数，2代表打印奇数
    /**
     * Compared only with 3, which blocks all three choices. It is never changed inside the dialog.
     */
    private int pageRange;

    public PrintRangeDialog(int printRange, int pageRange) {
        this.printRange = printRange;
        this.pageRange = pageRange;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_print_range, container, false);
        binding.setClick(new Click());
        return binding.getRoot();
    }

    @Override
    protected void initLayout() {
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottomDialog);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_print_range;
    }

    @Override
    protected void initView() {
        // Marks the starting choice once the views exist.
        setImgVisiable();
    }

    @Override
    protected void loadData() {
    }

    public class Click {
        public void back() {
            dismiss();
        }

        public void printAll() {
            // With pageRange 3 the tap does nothing: no callback, no state change and no mark
            // update.
            if (pageRange == 3) {
                return;
            }
            // The listener is told before printRange changes, and the dialog stays open after the
            // choice.
            listener.onclick(0);
            printRange = 0;
            setImgVisiable();

        }

        public void printEven() {
            if (pageRange == 3) {
                return;
            }
            listener.onclick(1);
            printRange = 1;
            setImgVisiable();
        }

        public void printoddNum() {
            if (pageRange == 3) {
                return;
            }
            listener.onclick(2);
            printRange = 2;
            setImgVisiable();
        }
    }

    private void setImgVisiable() {
        // All three marks are hidden first, so at most one is visible. A printRange outside 0–2
        // leaves none shown.
        binding.checkPrintAllPage.setVisibility(View.GONE);
        binding.checkPrintEven.setVisibility(View.GONE);
        binding.checkPrintOddNum.setVisibility(View.GONE);
        switch (printRange) {
            case 0:
                binding.checkPrintAllPage.setVisibility(View.VISIBLE);
                break;
            case 1:
                binding.checkPrintEven.setVisibility(View.VISIBLE);
                break;
            case 2:
                binding.checkPrintOddNum.setVisibility(View.VISIBLE);
                break;
        }
    }
}
