/*
 * A bottom-anchored progress dialog that back presses and outside touches cannot close. A caller
 * drives it through setProgress and checks it with isShow, and its cancel text only dismisses it.
 */
package com.syrotro.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.syrotro.ui.device.NightModeHelper;

import com.sysafen.vivo_sdk.widget.TextViewWithWeight;
import com.syrotro.office.home.ui.R;

public class SkipLocationProgressDialog extends DialogFragment implements View.OnClickListener {
    private LinearLayout baseLayout;
    private View rootView;
    private Window window = null;
    private ProgressBar progressBar;
    private TextViewWithWeight tv_cancel;


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The window is cached here for onStart, which reads it without a null check.
        window = getDialog().getWindow();
        View decorView = window.getDecorView();
        if (decorView != null) {
            decorView.setEnabled(false);
        }
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        initView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.yozo_ui_full_screen_dialog_style);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.yozo_ui_dialog_skip_location_progress, container);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Full width, content height, pinned to the bottom of the screen.
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
    }

    private void initView() {
        progressBar = rootView.findViewById(R.id.progress_skip);
        tv_cancel = rootView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        NightModeHelper.setViewNightMode(getContext(), progressBar, 0);
    }

    /**
     * progressBar is bound only in onViewCreated, so this must be called after the view exists.
     */
    public void setProgress(int pro) {
        progressBar.setProgress(pro);
    }

    /**
     * Returns false until the fragment has created its dialog; after that it reports
     * Dialog.isShowing.
     */
    public boolean isShow() {
        if (getDialog() == null) {
            return false;
        } else {
            return getDialog().isShowing();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            // Allowing state loss lets cancel work even after the host has saved its state, which
            // plain dismiss would reject.
            dismissAllowingStateLoss();
        }
    }
}
