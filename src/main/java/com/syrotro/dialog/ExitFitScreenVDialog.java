/*
 * Shows a confirmation dialog with a title, a message and cancel and OK buttons before leaving a
 * fit-to-screen mode. Only OK calls Callback.sure; cancel has an empty handler. The dialog is not
 * cancelable, so the back key and outside touches do not close it.
 */
package com.syrotro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.VDialogBuilder;
import com.syrotro.office.home.ui.R;

public class ExitFitScreenVDialog {

    private static final String TAG = "LoneLY";

    /**
     * Stay null when the no-arg constructor is used.
     */
    private Context context;
    private Callback callback;


    public ExitFitScreenVDialog() {
    }

    public ExitFitScreenVDialog(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public Dialog showExitFitScreenVDialog() {
        // Builds a new dialog on every call, so each call shows a separate dialog.
        VDialogBuilder vDialogBuilder = new VDialogBuilder(context, -2);

        vDialogBuilder.setTitle(R.string.yozo_ui_close_fit_phone)
                .setMessage(R.string.yozo_ui_fit_screen_remind)
                .setNegativeButton(R.string.yozo_ui_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.yozo_ui_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.sure();
                    }
                });

        VDialog dialog = vDialogBuilder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }


    /**
     * Invoked only from the positive button.
     */
    public interface Callback {
        /**
         * 回调函数 确定
         */
        void sure();
    }


}
