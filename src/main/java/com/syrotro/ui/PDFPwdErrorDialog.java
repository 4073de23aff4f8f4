/*
 * A non-cancelable alert dialog that shows a fixed message from a string resource and one OK
 * button. Pressing OK calls the caller's OnCallBack and then dismisses the dialog. Only the
 * two-argument constructor builds this content and stores a callback. The three-argument
 * constructor hands its arguments to AlertDialog and sets no view or callback.
 */
package com.syrotro.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.syrotro.vivo.pdf.R;

public class PDFPwdErrorDialog extends AlertDialog {

    private Context mContext;

    OnCallBack onCallBack;

    public interface OnCallBack {
        void onOKCallback();
    }



    public PDFPwdErrorDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

    }

    /**
     * Applies the custom style and turns off cancelling, so neither the back key nor an outside
     * touch closes the dialog. It then inflates the content, so the user closes the dialog with
     * the OK button.
     */
    public PDFPwdErrorDialog( @NonNull Context context, OnCallBack onCallBack) {
        super(context, R.style.alert_custom);
        this.mContext = context;
        this.onCallBack = onCallBack;
        setCancelable(false);
        initDynamic();

    }

    private void initDynamic() {
        View layout = LayoutInflater.from(getContext()).inflate(com.syrotro.office.base.R.layout.a0000_alert_dialog1, null);
        TextView text = layout.findViewById(com.syrotro.office.base.R.id.text_content);
        Button buttonZoon = layout.findViewById(com.syrotro.office.base.R.id.btn_right);

        text.setText(mContext.getResources().getString(R.string.a0000_e10053));

        buttonZoon.setText(getContext().getResources().getString(R.string.yozo_ui_ok));
        buttonZoon.setTextColor(getContext().getResources().getColor(R.color.yozo_ui_pdf_style_color));
        buttonZoon.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // The callback runs first, while the dialog is still showing, and dismiss follows.
                onCallBack.onOKCallback();
                dismiss();
            }
        });

        //此处获取的是系统默认dialog分割线ID，动态将分割色设置透明
        int dividerID = layout.getResources().getIdentifier("android:id/titleDivider", null, null);
        // When the lookup finds no view, the null check skips the recolouring.
        View divider = findViewById(dividerID);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        // Installs the inflated layout as the dialog's custom content view.
        setView(layout);

    }


    /**
     * The click listener reads this field when the button is pressed, so replacing the callback
     * after construction still takes effect.
     */
    public void setOnCallBack(OnCallBack onCallBack) {
        this.onCallBack = onCallBack;
    }
}
