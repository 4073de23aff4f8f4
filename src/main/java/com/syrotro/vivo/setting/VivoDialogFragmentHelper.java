/*
 * Provides shared window setup for the settings dialog fragments. onCreate must be called from the
 * fragment's own onCreate, before the dialog exists, so the no-title style applies. onViewCreated
 * needs the dialog already created; it centres and sizes the window and makes the dialog
 * cancelable by back press or outside touch.
 */
package com.syrotro.vivo.setting;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import java.util.Objects;

public class VivoDialogFragmentHelper {



    private void setWindowCenter(Window window) {
        View decorView = window.getDecorView();
        if (decorView != null) {
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(decorView.getContext());
            // Pads the decor view's bottom by the status bar height and disables it; without a
            // decor view this step is skipped and only the layout parameters change.
            decorView.setPadding(0, 0, 0, statusBarHeight);
            decorView.setEnabled(false);
        }

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    public void onCreate(DialogFragment dialogFragment) {
        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.yozo_ui_dialog_style);
    }

    public void onViewCreated(DialogFragment dialogFragment) {
        Dialog dialog = dialogFragment.getDialog();
        Objects.requireNonNull(dialog);
        setWindowCenter(dialog.getWindow());
        dialogFragment.setCancelable(true);
        dialogFragment.getDialog().setCanceledOnTouchOutside(true);
    }
}
