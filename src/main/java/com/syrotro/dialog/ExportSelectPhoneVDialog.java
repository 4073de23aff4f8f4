/*
 * Shows a non-cancelable single-choice dialog for the export range, current sheet or all sheets,
 * and passes the chosen index to the callback when the positive button is tapped. Each item tap
 * overwrites selectId, so the callback receives 0 or 1. The no-argument constructor leaves context
 * and callback null, so showing requires the two-argument constructor.
 */
package com.syrotro.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.torviria.widget.dialog.VDialog;
import com.torviria.widget.dialog.VDialogBuilder;
import com.syrotro.office.home.ui.R;

public class ExportSelectPhoneVDialog {
    private static final String TAG = "LoneLY";
    private Context context;
    private int selectId = -1;
    private Callback callback;
    public ExportSelectPhoneVDialog(){}
    public ExportSelectPhoneVDialog(Context context, Callback callback){
        this.context = context;
        this.callback = callback;
    }

    public void showExportSelectVDialog(){
        final String[] items = new String[]{
                context.getString(R.string.yozo_ui_print_current_sheet),
                context.getString(R.string.yozo_ui_print_all_sheet)
        };
        VDialogBuilder vDialogBuilder = new VDialogBuilder(context, -1);
        VDialog alertDialog = vDialogBuilder.setTitle(R.string.yozo_ui_export_range).setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectId = which;
            }
        }).setPositiveButton(R.string.yozo_ui_sure,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                      callback.sure(selectId);
            }
        }).create();

        // Reset here as well as in the field initializer, so a repeated show starts at the
        // preselected item 0 rather than the previous choice.
        selectId = 0;

        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    public interface Callback{
        void sure(int selectId);
    }
}
