/*
 * Full-width dialog at the bottom of the screen with two buttons. One sends code 33 with an empty
 * string through the inherited callback and then dismisses; the other only dismisses. The view
 * comes from data binding in onCreateView, and the listener setup in initView depends on it.
 */
package com.syrotro.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.office.home.ui.R;
import com.syrotro.office.home.ui.databinding.YozoUiDialogExitFitScreenBinding;

public class ExitFitScreenDialogFragment extends BaseDialogFragment {

    YozoUiDialogExitFitScreenBinding binding;

    public ExitFitScreenDialogFragment(Activity activity, BaseDialogFragment.Callback callback) {
        super(activity, callback, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, R.style.moreDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.yozo_ui_dialog_exit_fit_screen, container, false);
        return binding.getRoot();
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initLayout() {
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void initView() {
        // Taps outside the dialog do not cancel it, so an outside tap cannot close it without a
        // choice.
        getDialog().setCanceledOnTouchOutside(false);
        binding.exitFitPhone.setOnClickListener(this::onExitFitClick);
        binding.keepFitPhone.setOnClickListener(this::onKeepFitClick);
    }

    @Override
    protected void loadData() {

    }

    private void onExitFitClick(View view) {
        // The callback runs before the dismissal. The keep button skips it, so the caller hears
        // only about the exit choice.
        callback.onMoreDialogCall(33, "");
        dismiss();
    }

    private void onKeepFitClick(View view) {
        dismiss();
    }
}
