/*
 * Shows a centered dialog reporting whether a PDF export succeeded, with a confirm button and a
 * cancel button. The constructor inflates the layout, picks success or failure texts from result,
 * wires both buttons to the listener and styles the system bars. show then centers the window with
 * a pop animation. Neither button dismisses the dialog by itself; each only calls the listener.
 */
package com.syrotro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gyf.immersionbar.ImmersionBar;
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.VivoPhoneToolsUtil;

import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.NightModeHelper;
import com.syrotro.ui.device.TouchFeedback;
import emo.utils.UiUtil;

/**
        * 导出pdf结果弹窗
        */
public class DeskExportPdfResultDialog extends Dialog {
    private Context context;
    private onConfirmClickedListener confirmClickedListener;
    private boolean result;
    private LinearLayout baseLayout;
    private TextView title;

    /**
     * context must be an Activity, because setSelfNavigationBar casts it.
     */
    public DeskExportPdfResultDialog(@NonNull Context context, boolean result) {
        super(context, R.style.yozo_ui_dialog_style_new);
        this.context = context;
        this.result = result;
        setContentView(R.layout.yozo_ui_desk_export_pdf_result_layout);
        baseLayout = findViewById(R.id.yozo_id_export_pdf_result_layout);
        title = findViewById(R.id.yozo_id_export_pdf_result);

        TextView bnConfirm = findViewById(R.id.yozo_id_export_pdf_look_over);
        TextView bnCancel = findViewById(R.id.yozo_id_export_pdf_cancle);

        // Clicks go straight to confirmClickedListener, so setConfirmClickedListener has to be
        // called before the user can tap either button.
        bnCancel.setOnClickListener(this::onCancelClicked);
        bnConfirm.setOnClickListener(this::onConfirmButtonClicked);

        setMsg(getContext().getResources().getString(result ? R.string.yozo_export_pdf_success : R.string.yozo_export_pdf_failed));

        // On failure, the confirm button gets the got-it label in place of the label from the
        // layout.
        if (!result){
            bnConfirm.setText(getContext().getResources().getString(R.string.yozo_export_pdf_got_it));
        }
        View view = getWindow().getDecorView();
        if (view != null) {
            view.setEnabled(false);
        }
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        TouchFeedback.attachAlphaFeedback(context,bnConfirm);
        TouchFeedback.attachAlphaFeedback(context,bnCancel);

        VivoPhoneToolsUtil.setFontWeight(title,75);
        VivoPhoneToolsUtil.setFontWeight(bnConfirm,65);
        VivoPhoneToolsUtil.setFontWeight(bnCancel,65);
        VivoPhoneToolsUtil.setFontWeight(findViewById(R.id.yozo_id_export_pdf_message),55);

        setSelfNavigationBar();
    }

    private void onCancelClicked(View view) {
        confirmClickedListener.cancel();
    }

    private void onConfirmButtonClicked(View view) {
        confirmClickedListener.onConfirmClicked();
    }

    /**
     * Configures bar styling for this dialog. P is called only in window mode 0 on a folded
     * device, with the inverse of the night-mode flag; N and D run in both branches.
     */
    private void setSelfNavigationBar() {
        ImmersionBar immersionBar;
        if (UiUtil.getWindowModeCode((Activity) context) == 0 && DeviceInfo2.isFolded(getContext())){
            immersionBar = ImmersionBar.with((Activity) context, this);

            immersionBar.P(!NightModeHelper.isNightMode((Activity) context));

        }else {
            immersionBar = ImmersionBar.with((Activity) context, this);
        }

        immersionBar.N(R.color._black_dialog_backgroud);

        immersionBar.D();

    }

    public void setConfirmClickedListener(onConfirmClickedListener confirmClickedListener) {
        this.confirmClickedListener = confirmClickedListener;
    }

    /**
     * setMsg and setTitle both write to the same title view, so the later call wins and replaces
     * the constructor's result text.
     */
    public void setMsg(String msg) {
        title.setText(msg);
    }

    public void setTitle(String titleText){
        title.setText(titleText);
    }

    @Override
    public void show() {
        Window window = getWindow();
        //dialog居中显示
        window.setGravity(Gravity.CENTER);

        window.getAttributes();
        window.setWindowAnimations(R.style.yozo_ui_vivo_pop_center);
        super.show();
    }

    public interface onConfirmClickedListener {
        void onConfirmClicked();
        void cancel();
    }
}
