/*
 * Shows a two-button dialog whose cancel and confirm views route clicks to cancelClick() and
 * sure(), which both only close the dialog, so a subclass can override either one to act on the
 * choice.
 */
package com.syrotro.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrotro.office.home.ui.R;
import com.syrotro.ui.dialog.NormalDialog;

public class CoverFileDialog extends NormalDialog {
    private TextView cancel;
    private TextView ok;

    public CoverFileDialog(@NonNull Context context) {
        super(context, R.style.yozo_ui_dialog_style);
        // The layout must be set before findViewById, or the two lookups below find no views.
        setContentView(R.layout.yozo_ui_cover_file_dialog_layout);
        cancel = (TextView)findViewById(R.id.cancel_cover);
        ok = (TextView)findViewById(R.id.ensure_cover);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelClick();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               sure();
            }
        });
    }

    public void cancelClick(){
        dismiss();
    }

    /**
     * An override that does not call dismiss() or super.sure() leaves the dialog open.
     */
    public void sure(){
        dismiss();
    }
}
