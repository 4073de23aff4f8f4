/*
 * Shows a confirmation dialog fragment before an export, with an optional title and message and
 * with cancel and confirm actions bound through data binding. The window is fetched in
 * onViewCreated and reused by onStart and onConfigurationChanged to keep the dialog 328 dp wide
 * and centred. Confirming calls the callback, if one is set, and then dismisses; cancelling,
 * touching outside or pressing back only dismisses.
 */
package com.syrotro.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;

import com.syrotro.office.home.ui.R;
import com.syrotro.office.home.ui.databinding.YozoUiDialogPrintRemindBinding;
import com.syrotro.utils.DpPxUtils;

public class PrintRemindDialog extends BaseNavigationBarDialogFragment {
    /**
     * Null until onViewCreated; every method that reads it must run after the view exists.
     */
    private Window window = null;

    YozoUiDialogPrintRemindBinding binding;

    /**
     * Both stay null unless the three-argument constructor is used, in which case the layout's own
     * texts remain.
     */
    private String content = null;
    private String title = null;
    private PrintRemindDialog.Callback callback;

    public PrintRemindDialog() {
    }

    public PrintRemindDialog(Callback callback) {
        this.callback = callback;
    }


    public PrintRemindDialog(String content, String title, Callback callback) {
        this.callback = callback;
        this.content = content;
        this.title = title;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Converts 328 dp to pixels at the current density, so the width keeps the same physical size;
     * called from onStart each time the dialog becomes visible.
     */
    protected void initLayout() {
        WindowManager.LayoutParams windPridom = window.getAttributes();
        windPridom.width = DpPxUtils.dip2px(getContext(), 328);
        windPridom.gravity = android.view.Gravity.CENTER;
        window.setAttributes(windPridom);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the same width and gravity, because a configuration change can bring a new
        // density or screen size.
        final WindowManager.LayoutParams windPridom = window.getAttributes();
        windPridom.width = DpPxUtils.dip2px(getContext(), 328);
        windPridom.gravity = android.view.Gravity.CENTER;
        window.setAttributes(windPridom);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the platform title bar and applies the app's dialog style; it must run in
        // onCreate, before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.yozo_ui_dialog_style);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.yozo_ui_dialog_print_remind, container, false);
        // The layout's click bindings call into this Click instance.
        binding.setOnclick(new Click());
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        window.getDecorView().setPadding(0, 0, 0, 0);
        initLayout();
        // Clears the decor padding, sizes the window, then calls the base class's navigation-bar
        // positioning with false.
        setSelfNavigationBarPosition(false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taken here because the dialog exists by this point, and kept for onStart and
        // configuration changes.
        window = getDialog().getWindow();
        View rootView = window.getDecorView();
        if (rootView != null) {
            rootView.setEnabled(false);
        }
        // Back and outside touches both close the dialog without calling the callback.
        setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        if (content != null) {
            binding.yozoIdDialogContent.setText(content);
            if (content.equals((getString(R.string.yozo_ui_exprot_picture_remind_content)))) {

            } else if (content.equals((getString(R.string.yozo_ui_exprot_pdf_remind_content)))) {

            }
        }
        if (title != null) {
            binding.yozoIdDialogTitle.setText(title);
        }
    }

    public class Click {

        public void cancel() {
            dismiss();
        }

        /**
         * The callback is optional; the dialog closes either way, after the callback returns.
         */
        public void ensure() {
            if (callback != null) {
                callback.confirmExport();
            }
            dismiss();
        }
    }


    public interface Callback {
        void confirmExport();
    }
}
