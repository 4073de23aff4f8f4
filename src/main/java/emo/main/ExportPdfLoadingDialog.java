/*
 * Shows a non-cancelable progress dialog for PDF export with a cancel button, using a phone or
 * tablet layout. On phones it styles the progress bar and text weights and pins the window 28dp
 * above the bottom; otherwise the window is centered. Cancel goes to the app instance when one
 * exists, and otherwise to the listener set through setCancelClickedListener.
 */
package emo.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrotro.ui.device.ProgressBarStyler;
import com.syrotro.ui.device.TouchFeedback;

import com.syrotro.architecture.DeviceInfo;
import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.office.base.R;
import com.syrotro.utils.VivoPhoneToolsUtil;

public class ExportPdfLoadingDialog extends Dialog {
    private onCancelClickedListener cancelClickedListener;

    public ExportPdfLoadingDialog(@NonNull Context context) {
        super(context, R.style.transparent_dialog_nofullscreen);
        // DeviceInfo.isPhone chooses the layout, while SystemConfig.PHONE drives the styling
        // below. The two flags are read separately.
        setContentView(DeviceInfo.isPhone() ? R.layout.yozo_ui_dialog_export_pdf_loading : R.layout.yozo_ui_pad_dialog_export_pdf_loading);
        if (SystemConfig.PHONE) {
            ProgressBar progressBar = findViewById(R.id.yozo_id_progress_bar_loading);
            ProgressBarStyler.applyVigourStyle(progressBar);
        }
        View button = findViewById(R.id.yozo_id_cancel_export_pdf);
        // Skips the wiring when the inflated layout has no cancel view.
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is only a fallback: while an app instance exists, it is never
                    // called.
                    if (MainApp.getInstance() != null) {
                        MainApp.getInstance().cancelExportPdf();
                    } else {
                        if (cancelClickedListener != null) {
                            cancelClickedListener.onCancelClicked();
                        }
                    }
                }
            });
        }
        // Back presses do not close this dialog.
        setCancelable(false);
        if (SystemConfig.PHONE) {
            TouchFeedback.attachAlphaFeedback(context, findViewById(R.id.yozo_id_cancel_export_pdf));
            VivoPhoneToolsUtil.setFontWeight((TextView) findViewById(R.id.yozo_id_export_pdf_loading_title), 75);
            VivoPhoneToolsUtil.setFontWeight((TextView) findViewById(R.id.yozo_id_export_pdf_loading_text), 55);
            VivoPhoneToolsUtil.setFontWeight((TextView) findViewById(R.id.yozo_id_cancel_export_pdf), 65);
        }
    }

    public void setCancelClickedListener(onCancelClickedListener listener) {
        this.cancelClickedListener = listener;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void show() {
        // The window attributes are set after show, so they replace what the dialog style gave the
        // window.
        super.show();
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (SystemConfig.PHONE) {
            attrs.gravity = Gravity.BOTTOM;
            // With bottom gravity, y is an offset from the bottom edge, which lifts the dialog
            // 28dp.
            attrs.y = DensityUtil.dp2px(28);
        } else {
            attrs.gravity = Gravity.CENTER;
        }
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(attrs);
    }

    public interface onCancelClickedListener {
        void onCancelClicked();
    }
}
