/*
 * Defines a non-cancelable confirm dialog with a title, content text and cancel and confirm
 * buttons, shown near the bottom of the screen with a slide animation. Each button dismisses the
 * dialog first and then calls its listener if one is set. Setters change the texts and the title's
 * visibility after construction; the content is left-aligned when it wraps to more than one line
 * and centered otherwise.
 */
package com.syrotro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.office.home.ui.R;

public class ExportPdfConfirmDialog extends Dialog {

    private Context mContext;
    private TextView mTitle;
    private TextView mContent;
    private TextView mCancel;
    private TextView mConfirm;



    private onCancelClickedListener cancelClickedListener;
    private onConfirmClickedListener confirmClickedListener;

    public ExportPdfConfirmDialog(@NonNull Context context) {
        super(context, R.style.yozo_ui_dialog_style);
        this.setContentView(R.layout.yozo_ui_dialog_export_pdf_confirm);
        mContext = context;
        mTitle = findViewById(R.id.yozo_id_dialog_title);
        mContent = findViewById(R.id.yozo_id_dialog_content);
        // Runs once the view is attached, so it sees the text set before show; if no layout exists
        // yet, getLineCount is 0 and the text is centered, and later text changes are not
        // rechecked.
        mContent.post(new Runnable() {
            @Override
            public void run() {
                if (mContent.getLineCount() > 1) {
                    mContent.setGravity(Gravity.LEFT);
                } else {
                    mContent.setGravity(Gravity.CENTER);
                }
            }
        });
        mCancel = findViewById(R.id.yozo_id_dialog_cancel);
        mCancel.setOnClickListener(this::onCancelButtonClicked);
        mConfirm = findViewById(R.id.yozo_id_dialog_confirm);
        mConfirm.setOnClickListener(this::onConfirmButtonClicked);

        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            decorView.setEnabled(false);
        }

        // Back key and outside taps do not close it, so the buttons are the only way out here.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Dismisses before the listener runs, so the callback sees the dialog already closing; with no
     * listener set, the button only closes the dialog.
     */
    private void onCancelButtonClicked(View view) {
        dismiss();
        if (null != cancelClickedListener) {
            cancelClickedListener.onCancelClicked();
        }
    }

    private void onConfirmButtonClicked(View view) {
        dismiss();
        if (null != confirmClickedListener) {
            confirmClickedListener.onConfirmClicked();
        }
    }

    public void setCancelClickedListener(onCancelClickedListener cancelClickedListener) {
        this.cancelClickedListener = cancelClickedListener;
    }

    /**
     * These setters do nothing if the view lookup in the constructor found nothing.
     */
    public void setCancelText(String cancelText) {
        if (mCancel != null) {
            mCancel.setText(cancelText);
        }
    }

    public void setConfirmClickedListener(onConfirmClickedListener confirmClickedListener) {
        this.confirmClickedListener = confirmClickedListener;
    }

    public void setConfirmText(String confirmText) {
        if (mConfirm != null) {
            mConfirm.setText(confirmText);
        }
    }

    public void setContent(String content) {
        if (mContent != null) {
            mContent.setText(content);
        }
    }

    /**
     * Overloads Dialog.setTitle(CharSequence); a String argument resolves here and sets the title
     * TextView, not the window title.
     */
    public void setTitle(String title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    public void setTitleVisibility(int visibility) {
        if (mTitle != null) {
            mTitle.setVisibility(visibility);
        }
    }

    /**
     * Window gravity and offset are applied after super.show, placing the dialog 58dp above the
     * bottom edge.
     */
    @Override
    public void show() {
        super.show();
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.y = DensityUtil.dp2px(58f);
        getWindow().setAttributes(attr);
        getWindow().setWindowAnimations(com.syrotro.office.base.R.style.bottom_popwindow_anim_style);
    }

    public interface onConfirmClickedListener {
        void onConfirmClicked();
    }

    public interface onCancelClickedListener {
        void onCancelClicked();
    }
}
