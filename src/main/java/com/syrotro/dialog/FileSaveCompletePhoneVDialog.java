/*
 * Shows a save-complete dialog whose message is a string resource used as a format pattern, with
 * the saved file path filled in. The user's choice is reported through Callback: the "look over
 * now" button calls checkNow and the "know" button calls sure. The no-argument constructor leaves
 * context, callback and filePath null, so showFileSaveCompleteVDialog only works on an instance
 * built with the three-argument constructor.
 */
package com.syrotro.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.VDialogBuilder;
import com.syrotro.office.home.ui.R;

public class FileSaveCompletePhoneVDialog {

    private static final String TAG = "LoneLY";
    private Context context;
    private Callback callback;
    private String filePath;

    public FileSaveCompletePhoneVDialog(){

    }

    public FileSaveCompletePhoneVDialog( Context context, Callback callback, String filePath){
        this.context = context;
        this.callback = callback;
        this.filePath = filePath;
    }

    public void showFileSaveCompleteVDialog(){
        // FormatCopywriting是个格式化文档
        String FormatCopywriting = context.getString(R.string.yozo_ui_dialog_phone_file_save_hint);
        VDialogBuilder builder = new VDialogBuilder(context, -1);
        builder.setTitle(R.string.yozo_ui_save_sucess)
                // 传入 filePath到文档中
                .setMessage(String.format(FormatCopywriting, filePath))
                .setNegativeButton(R.string.yozo_ui_know, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.sure();
                    }
                }).setPositiveButton(R.string.yozo_ui_look_over_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.checkNow();
                    }
                });
        // The back key and outside taps cannot close the dialog, so its two buttons are the only
        // way out, and each one reports to the callback.
        VDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Implemented by the caller. Exactly one method is called per button press, and that call runs
     * on the click listener.
     */
    public interface Callback {
        void checkNow();

        void sure();
    }


}
