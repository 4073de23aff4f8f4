/*
 * A small centred confirmation dialog: Cancel only closes it, while Confirm calls the optional
 * Callback and then closes it. It can also be closed by back or an outside touch, and show() fits
 * the window to its content each time.
 */
package com.syrotro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.syrotro.office.home.ui.R;

/**
 * 分享提醒dialog
 */
public class ShareRemindDialog extends Dialog {
    private Window window = null;
    /**
     * May be null; set by the constructor or setCallback and read only when Confirm is tapped.
     */
    private Callback callback;

    public ShareRemindDialog(@NonNull Context context, Callback callback) {
        super(context, R.style.yozo_ui_dialog_style);
        this.callback = callback;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.yozo_ui_dialog_share_remind);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.yozo_id_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.yozo_id_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, while the dialog is still showing.
                if (callback != null) {
                    callback.confirm();
                }
                dismiss();
            }
        });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void show() {
        // The window attributes are applied after super.show() on every call: centred, wrapped to
        // content, with decor padding removed.
        super.show();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }

    public interface Callback {
        /**
         * 确定回调
         */
        void confirm();
    }
}
