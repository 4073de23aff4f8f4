/*
 * Shows a loading dialog with the localized loading text that cannot be cancelled, and returns it
 * so the caller can dismiss it when verification finishes.
 */
package emo.main;

import android.app.Dialog;
import android.content.Context;

import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.VDialogBuilder;
import com.syrotro.office.base.R;

public class YozoVerifyVDialog {
    private static final String TAG = "VerifyDialog";

    private Context context;

    public YozoVerifyVDialog() {
    }

    public YozoVerifyVDialog(Context context) {
        this.context = context;
    }

    /**
     * Needs the Context constructor; with the no-argument one, context is null and this call
     * fails.
     */
    public Dialog showVerifyVDialog(){
        VDialogBuilder mLoadBuilder = new VDialogBuilder(context, -1);
        mLoadBuilder.setVigourLoadingLayout(context.getString(R.string.yozo_ui_loading));
        VDialog dialog = mLoadBuilder.create();
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
