/*
 * Shows the outcome of a PDF export as a bottom dialog whose layout depends on the result flag.
 * Success uses a layout with a resizable base layout and both buttons; failure uses a simpler
 * layout whose confirm view gets acknowledgement text. Both buttons forward to a single listener,
 * onConfirmClicked for the confirm view and cancel for the cancel view, and neither dismisses the
 * dialog. The listener must be set before either button is tapped. show() sizes the base layout
 * and the vertical offset from the current phone orientation each time it runs.
 */
package com.syrotro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.NightModeHelper;
import com.syrotro.ui.device.TouchFeedback;

import com.gyf.immersionbar.ImmersionBar;
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.DpPxUtils;

import emo.utils.UiUtil;

public class ExportPdfResultDialog extends Dialog {
    private Activity activity;
    private onConfirmClickedListener confirmClickedListener;

    private TextView title;
    /**
     * Chooses the layout, message, touch feedback and sizing; it is fixed for the dialog's
     * lifetime.
     */
    private boolean result;
    /**
     * Looked up only in the success layout and null on failure, which is why show() touches it
     * only when result is true.
     */
    private LinearLayout baseLayout;

    public ExportPdfResultDialog(@NonNull Activity activity, boolean result) {
        super(activity, R.style.yozo_ui_dialog_style_new);
        this.activity = activity;
        this.result = result;

        if (result) {
            setContentView(R.layout.yozo_ui_dialog_export_pdf_result_phone);
            baseLayout = findViewById(R.id.yozo_id_export_pdf_result_layout);
        } else {
            setContentView(R.layout.yozo_ui_dialog_export_pdf_result);
        }

        title = findViewById(R.id.yozo_id_export_pdf_result);

        // Both ids are looked up in either layout, so each layout must contain views with these
        // ids.
        TextView close = findViewById(R.id.yozo_id_export_pdf_look_over);
        TextView cancel = findViewById(R.id.yozo_id_export_pdf_cancle);
        cancel.setOnClickListener(this::handleCancelClick);
        close.setOnClickListener(this::handleConfirmClick);
        setMsg(getContext().getResources().getString(result ? R.string.yozo_export_pdf : R.string.yozo_export_pdf_failed));
        if (!result) {
            // On failure the confirm view is relabelled, but it still calls onConfirmClicked.
            close.setText(getContext().getResources().getString(R.string.yozo_export_pdf_got_it));
        }

        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            decorView.setEnabled(false);
        }

        // Unlike the progress dialog, the back key and outside taps close this one, and they do so
        // without calling the listener.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        if (result) {
            TouchFeedback.attachAlphaFeedback(activity, close);
            TouchFeedback.attachAlphaFeedback(activity,cancel);
        }
        setSelfNavigationBar();
        ContentDescriptionUtils.setButtonType2(close);
        ContentDescriptionUtils.setButtonType2(cancel);

    }

    private void handleCancelClick(View view) {
        confirmClickedListener.cancel();
    }

    private void handleConfirmClick(View view) {
        confirmClickedListener.onConfirmClicked();
    }

    private void setSelfNavigationBar() {
        // Window mode code 0 on a folded device takes the branch with an extra call driven by the
        // inverse of night mode; every other case makes only the call with the dialog background
        // color resource.
        if (UiUtil.getWindowModeCode(activity) == 0 && DeviceInfo2.isFolded(getContext())) {
            ImmersionBar.with(activity,this).P(!NightModeHelper.isNightMode(activity)).N(R.color._black_dialog_backgroud).D();
        } else {
            ImmersionBar.with(activity,this).N(R.color._black_dialog_backgroud).D();
        }
    }

    public void setConfirmClickedListener(onConfirmClickedListener confirmClickedListener) {
        this.confirmClickedListener = confirmClickedListener;
    }
    public void setMsg(String string) {
        title.setText(string);
    }
    public void setTitle(String string) {
        title.setText(string);
    }

    @Override
    public void show() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams =  window.getAttributes();
        if (result) {
            // The cast requires the base layout's parent to be a FrameLayout.
            FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams)baseLayout.getLayoutParams();
            // Portrait phone layouts take the first width dimension and an 18 dp lift, all others
            // the second width and 28 dp; with BOTTOM gravity the lift is measured from the bottom
            // edge.
            if (UiUtil.isPortraitPhoneLayout(activity)) {
                layoutParams1.width = activity.getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_width);
                layoutParams.y = DpPxUtils.dip2px(getContext(), 18);
            } else {
                layoutParams1.width = activity.getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_width);
                layoutParams.y = DpPxUtils.dip2px(getContext(), 28);
            }

            baseLayout.setLayoutParams(layoutParams1);
        } else {
            layoutParams.y = DpPxUtils.dip2px(getContext(), 28);
        }
        window.setAttributes(layoutParams);
        // The animation style is set before super.show() so it applies when the window appears.
        window.setWindowAnimations(R.style.yozo_ui_vivo_pop_center);
        super.show();
    }

    public interface onConfirmClickedListener{
        void onConfirmClicked();
        void cancel();
    }
}
