/*
 * Builds and shows a non-cancelable save prompt with a VDialogBuilder, where each button forwards
 * to a Callback. The two-argument constructor sets the default title, and setTitleId can replace
 * it before either show call. showFileSaveHintVDialog offers cancel, not-save and save, while
 * showFileSaveHintVDialog2 leaves out not-save. The last shown dialog is kept so that doDismiss
 * can close it.
 */
package com.syrotro.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.VDialogBuilder;
import com.syrotro.office.home.ui.R;

public class FileSaveHintPhoneVDialog {

    public interface Callback {
        void save();

        void notSave();

        void cancel();
    }
    private static final String TAG = "LoneLY";

    /**
     * Leaves context and callback null and titleId at 0.
     */
    public FileSaveHintPhoneVDialog() {
    }

    public FileSaveHintPhoneVDialog(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
        this.titleId = R.string.yozo_ui_save_message_when_quit;
    }

    private Context context;
    private Callback callback;
    /**
     * Holds the most recently shown dialog; each show call replaces it.
     */
    private VDialog dialog;
    private int titleId;

    /**
     * Does nothing if no dialog was shown or it is hidden; otherwise marks it dismissible, then
     * dismisses it.
     */
    public void doDismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.setDialogDismissible(true);
            dialog.dismiss();
        }
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public void showFileSaveHintVDialog() {
        // The listeners call the callback directly, so it must be set through the two-argument
        // constructor before the dialog is shown.
        VDialogBuilder builder = new VDialogBuilder(context, -1);
        builder.setTitle(titleId)
                .setNegativeButton(R.string.key_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.cancel();
                    }
                })
                .setNeutralButton(R.string.yozo_ui_not_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.notSave();
                    }
                })
                .setPositiveButton(R.string.yozo_ui_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.save();
                    }
                });


        dialog = builder.create();
        // Back presses and outside taps do not cancel the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setAutoTitleScrollable();
        dialog.show();
    }

    /**
     * Same as showFileSaveHintVDialog without the not-save button.
     */
    public void showFileSaveHintVDialog2() {
        VDialogBuilder builder = new VDialogBuilder(context, -1);
        builder.setTitle(titleId)
                .setNegativeButton(R.string.key_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.cancel();
                    }
                })
                .setPositiveButton(R.string.yozo_ui_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.save();
                    }
                });


        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setAutoTitleScrollable();
        dialog.show();
    }


}
