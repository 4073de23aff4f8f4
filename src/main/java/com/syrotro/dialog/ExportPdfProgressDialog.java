/*
 * Shows a non-cancelable export progress dialog with a hint text, a progress bar and a cancel
 * button whose tap is forwarded to the listener set through setCancelClickedListener. That
 * listener must be set before the button is tapped. setProgress clamps values into 0..100 before
 * passing them to the bar. show() places the window at the bottom on phones, lifted by a dimension
 * resource, and centered on other devices.
 */
package com.syrotro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrotro.architecture.DeviceInfo;
import com.syrotro.office.home.ui.R;

public class ExportPdfProgressDialog extends Dialog {
    private onCancelClickedListener cancelClickedListener;

    private TextView title;
    private ProgressBar progressBar;

    public ExportPdfProgressDialog(@NonNull Context context) {
        super(context, R.style.yozo_ui_dialog_style);
        setContentView(R.layout.yozo_ui_dialog_export_pdf_progress);
        title = findViewById(R.id.yozo_id_hint_loading);
        progressBar = findViewById(R.id.yozo_id_export_pdf_progressBar);
        // Tapping cancel only calls the listener and leaves the dialog open, so the listener
        // decides whether to dismiss it.
        findViewById(R.id.yozo_id_dialog_cancel).setOnClickListener(this::handleCancelClick);
        View decorView = getWindow().getDecorView();
        if (decorView != null){
            decorView.setEnabled(false);
        }
        // Back key and outside touches do nothing, which leaves the cancel button as the only way
        // for the user to end the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void handleCancelClick(View view) {
        cancelClickedListener.onCancelClicked();
    }

    public void setCancelClickedListener(onCancelClickedListener cancelClickedListener) {
        this.cancelClickedListener = cancelClickedListener;
    }

    /**
     * Takes a string resource id, while setTitle takes literal text; both write the same view.
     */
    public void setHint(int hintId) {
        title.setText(hintId);
    }

    public void setProgress(int progress) {
        if (progressBar != null) {
            // Clamped to the bar's 0..100 range, for example 130 becomes 100 and -5 becomes 0.
            int p = Math.max(Math.min(progress, 100), 0);
            progressBar.setProgress(p);
        }
    }

    public void setTitle(String string) {
        title.setText(string);
    }

    @Override
    public void show() {
        // Gravity and attributes are applied each time show() is called, before super.show()
        // displays the window.
        Window window = getWindow();
       window.setGravity(DeviceInfo.isPhone() ? Gravity.BOTTOM : Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (DeviceInfo.isPhone()) {
            // With BOTTOM gravity, y is an offset up from the bottom edge; on non-phone devices y
            // keeps its existing value.
            layoutParams.y = getContext().getResources().getDimensionPixelSize(R.dimen.yozo_ui_dialog_searching_margin_bottom);
        }
        window.setAttributes(layoutParams);
        super.show();
    }
    public interface onCancelClickedListener{
        void onCancelClicked();
    }
}
