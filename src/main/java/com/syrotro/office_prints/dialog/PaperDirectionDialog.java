/*
 * Shows a centred dialog with two checkable options for paper orientation. The option that starts
 * checked comes from the constructor's direction value. The Click handlers update direction as the
 * user picks an option, and ensure passes the final value to the listener registered with
 * setOnClickListener.
 */
package com.syrotro.office_prints.dialog;

import android.content.Context;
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
import com.syrotro.office_prints.databinding.DialogPaperDirectionBinding;

public class PaperDirectionDialog extends BaseDialogFragment {
    private Context mContext;
    /**
     * 0 means horizontal and 1 means vertical.
     */
    private int direction = 0;//0代表横向，1代表纵向
    DialogPaperDirectionBinding binding;
    private ClickListener listener;
    private View mPopView;

    public PaperDirectionDialog(Context context, int direction) {
        this.mContext = context;
        this.direction = direction;
    }



    @Override
    protected int getLayoutId() {
        return R.layout.dialog_paper_direction;
    }

    @Override
    protected void initLayout() {
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void loadData() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_paper_direction, container, false);
        binding.setClick(new Click());
        // Any value other than 0 checks the vertical option, for example 2.
        if (direction == 0) {
            binding.paperHorizontal.setChecked(true);
        } else {
            binding.paperVertical.setChecked(true);
        }
        return binding.getRoot();
    }

    public class Click {
        public void cancel() {
            dismiss();
        }

        public void ensure() {
            // The listener must already be registered through setOnClickListener, or this call
            // fails with a NullPointerException.
            listener.click(direction);
            dismiss();
        }

        public void horizontal() {
            // Only the field changes here. The checked state of the option views is left to the
            // layout.
            direction = 0;
        }

        public void vertical() {
            direction = 1;
        }
    }

    public void setOnClickListener(ClickListener listener) {
        this.listener = listener;
    }

    public interface ClickListener {
        public void click(int direction);
    }
}
