/*
 * Shows the export reminder as a VDialog built through VDialogBuilder, with its title and message
 * taken from string resources. The two-argument constructor sets the default reminder texts, and
 * the setters can replace them before showPrintRemindVDialog is called. Only the confirm button
 * reaches the callback; back and outside touches cannot close the dialog.
 */
package com.syrotro.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.VDialogBuilder;
import com.syrotro.office.home.ui.R;

public class PrintRemindPhoneVDialog {
    private static final String TAG = "DialogLog";
    private Context context;
    private int titleId; // 标题id
    private int messageId;// 消息id
    private Callback callback;

    public PrintRemindPhoneVDialog() {

    }

    public PrintRemindPhoneVDialog(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        this.titleId = R.string.yozo_ui_print_remind;
        this.messageId = R.string.yozo_ui_print_remind_content;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    /**
     * Each call builds and shows a new dialog from the current titleId and messageId, so the
     * setters affect only later calls.
     */
    public void showPrintRemindVDialog() {
        VDialogBuilder regularBuilder = new VDialogBuilder(context, -1);
        regularBuilder.setTitle(titleId)
                .setMessage(messageId)
                .setNegativeButton(R.string.key_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(R.string.yozo_ui_str_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Needs a non-null callback; the cancel button's listener has an empty
                        // body.
                        callback.confirmExport();
                    }
                });

        VDialog regularDialog = regularBuilder.create();
        regularDialog.setCancelable(false);
        regularDialog.setCanceledOnTouchOutside(false);
        regularDialog.show();
    }

    public interface Callback {
        void confirmExport();
    }
}
