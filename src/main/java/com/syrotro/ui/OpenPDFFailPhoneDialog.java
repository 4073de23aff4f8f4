/*
 * Shows an open-failure message in a non-cancelable dialog whose single confirm button dismisses
 * it and then calls Callback.sure. The layout is computed in onStart and again whenever the
 * multi-window helper reports a change. onConfigurationChanged asks the helper for such an update.
 * The message's alignment is fixed after layout by a global-layout listener: one line is centred,
 * and more lines are start-aligned. onPause and dismiss remove that listener. The fields read by
 * onStart, the layouts and the button are set only by the two-argument constructor.
 */
package com.syrotro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.syrotro.ui.device.TouchFeedback;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.vivo.pdf.R;

import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

public class OpenPDFFailPhoneDialog extends DialogFragment implements ActivityMultiWindowHelper.MultiWindowModeListener, ViewTreeObserver.OnGlobalLayoutListener {

    private TextView message;
    private Activity activity;
    private Window window = null;
    private View rootView = null;
    private Context context;
    private Callback callback;
    private RelativeLayout baseLayout;
    private ActivityMultiWindowHelper multiWindowHelper;

    public OpenPDFFailPhoneDialog() {
    }

    public OpenPDFFailPhoneDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.context = activity;
        this.callback = callback;
        // The helper reports window-mode changes back through onMultiWindowModeChanged, and
        // requires an AppCompatActivity.
        this.multiWindowHelper = new ActivityMultiWindowHelper((AppCompatActivity) activity, this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        window = getDialog().getWindow();

        View decorView = window.getDecorView();
        if (decorView != null) {
            decorView.setEnabled(false);
        }
        // With cancelable off, the back key and outside touches do nothing, so the confirm button
        // is the only way to close.
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing the decor padding lets the content reach the window edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        initLayout(UiUtil.getWindowModeCode(activity));
        // The line count is still 0 before the text has been laid out, so the alignment listener
        // is only attached once the message already has lines.
        if (message.getLineCount() > 0) {
            changeMessageGravity();
        }
    }

    protected void initLayout(int modeCode) {
        final RelativeLayout.LayoutParams baseParam = (RelativeLayout.LayoutParams) baseLayout.getLayoutParams();
        // Portrait phone layouts use a fixed width and equal margins from resources. Mode code 1
        // fills the width with 28dp above and below. Other modes use the normal width with
        // orientation-specific spacing.
        if (UiUtil.isPortraitPhoneLayout(activity)) {
            baseParam.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_width);
            final int margin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_nex_dialog_margin);
            baseParam.setMargins(margin, margin, margin, margin);
        } else {
            if (modeCode == 1) {
                baseParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
                baseParam.setMargins(0, DensityUtil.dp2px(28f), 0, DensityUtil.dp2px(28f));
            } else {
                baseParam.width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_width);
                final int margin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_vivo_normal_dialog_margin);
                baseParam.setMargins(margin, margin, margin, margin);
                int screenDirection = getResources().getConfiguration().orientation;
                final RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) rootView.findViewById(com.syrotro.office.base.R.id.yozo_id_open_file_fail_sure_layout).getLayoutParams();
                final RelativeLayout.LayoutParams messageParams = (RelativeLayout.LayoutParams) message.getLayoutParams();
                // Landscape gives the button 20dp above and 12dp below and the message 30dp on
                // top. Portrait uses 12dp on both sides of the button and 40dp above the message.
                if (Configuration.ORIENTATION_LANDSCAPE == screenDirection) {
                    buttonParams.setMargins(0, DensityUtil.dp2px(20f), 0, DensityUtil.dp2px(12f));
                    messageParams.setMargins(DensityUtil.dp2px(28f), DensityUtil.dp2px(30f), DensityUtil.dp2px(28f), 0);
                } else {
                    buttonParams.setMargins(0, DensityUtil.dp2px(12f), 0, DensityUtil.dp2px(12f));
                    messageParams.setMargins(DensityUtil.dp2px(28f), DensityUtil.dp2px(40f), DensityUtil.dp2px(28f), 0);
                }
                baseParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
        baseLayout.setLayoutParams(baseParam);
        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The window itself always spans the full width at the bottom, so the narrowing comes from
        // baseLayout's width and margins.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.yozo_ui_pdf_dialog_open_file_fail, container);
        return rootView;
    }

    protected void initView() {
        message = rootView.findViewById(R.id.yozo_id_open_file_fail_message);
        TextView sure = rootView.findViewById(R.id.yozo_id_open_file_fail_sure);
        baseLayout = rootView.findViewById(R.id.yozo_ui_dialog_phone_base_content);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the callback sees it
                // already closing.
                dismiss();
                callback.sure();
            }
        });
        TouchFeedback.attachAlphaFeedback(context, sure);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title style is set in onCreate, before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.yozo_ui_pdf_dialog_style);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removing a listener that is not registered has no effect, so this and the call in
        // dismiss can both run.
        message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onMultiWindowModeChanged(int windowMode, int newWidth, int newHeight, int newStartPosX, int newStartPosY, int newDisplayId) {
        // The helper's window mode is used as the same mode code that onStart reads from UiUtil.
        initLayout(windowMode);
        int lineCount = message.getLineCount();
        if (lineCount > 0) {
            changeMessageGravity();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The helper is null when the no-argument constructor was used, so no multi-window update
        // is requested then.
        if (this.multiWindowHelper != null) {
            this.multiWindowHelper.requestUpdate();
        }
    }

    public interface Callback {
        void sure();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        message.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        int line = message.getLineCount();
        if (line > 0) {
            if (line == 1) {
                message.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                message.setGravity(Gravity.START);
            }
        }
    }

    private void changeMessageGravity() {
        message.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }
}
