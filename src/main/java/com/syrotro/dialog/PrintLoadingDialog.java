/*
 * Shows a full-screen white loading dialog while a file is prepared for printing, with a progress
 * bar, a hint line, a file-type icon and a cancel button. The two-argument constructor chains to
 * the base one first, because that one looks up the views the icon and hint are then set on.
 * Cancelling by button or back key closes the dialog and then calls the optional listener, so a
 * caller can stop its own work.
 */
package com.syrotro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrotro.ui.device.ProgressBarStyler;

import com.syrotro.office.home.ui.R;

import emo.main.SystemConfig;

public class PrintLoadingDialog extends Dialog {

    /**
     * Optional; while it is null, cancelling only closes the dialog.
     */
    private onCancelClickedListener cancelClickedListener;
    private ImageView fileTypeIcon;
    private String fileName;
    private TextView title;

    public PrintLoadingDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.yozo_ui_dialog_print_loading);

        // Only the phone configuration restyles the progress bar; other builds keep the layout's
        // own style.
        if (SystemConfig.PHONE) {
            ProgressBarStyler.applyVigourStyle(findViewById(R.id.yozo_id_progress_bar_in_print));
        }

        title = findViewById(R.id.yozo_id_hint_print);
        ImageView cancel = findViewById(R.id.yozo_id_cancel_print);
        fileTypeIcon = findViewById(R.id.yozo_ui_print_icon);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the listener runs with the dialog already closed.
                dismiss();
                if (cancelClickedListener != null) {
                    cancelClickedListener.onCancelClicked();
                }
            }
        });
    }

    public PrintLoadingDialog(@NonNull Context context, String fileName) {
        this(context);
        this.fileName = fileName;
        // fileName must be non-null. Suffix matching is case-sensitive: "q.xlsx" picks the
        // spreadsheet icon, while "Q.XLSX" or an unknown extension keeps the layout's default
        // icon.
        if (fileName.endsWith("xls") || fileName.endsWith("xlsx")) {
            fileTypeIcon.setImageResource(R.drawable.yozo_ui_local_file_ss1);
        } else if (fileName.endsWith("ppt") || fileName.endsWith("pptx")) {
            fileTypeIcon.setImageResource(R.drawable.yozo_ui_local_file_pg1);
        } else if (fileName.endsWith("doc") || fileName.endsWith("docx")) {
            fileTypeIcon.setImageResource(R.drawable.yozo_ui_local_file_wp1);
        }
        // The hint is the localized prefix followed directly by the file name, with no separator
        // added here.
        title.setText(context.getResources().getString(R.string.a0000_openfile) + fileName);
    }

    @Override
    public void onBackPressed() {
        // The base handling cancels the dialog first; the listener then runs just as it does for
        // the cancel button.
        super.onBackPressed();
        if (cancelClickedListener!=null){
            cancelClickedListener.onCancelClicked();
        }
    }

    public void setCancelClickedListener(onCancelClickedListener cancelClickedListener) {
        this.cancelClickedListener = cancelClickedListener;
    }

    public interface onCancelClickedListener {
        void onCancelClicked();
    }

    public void setHint(int res) {
        title.setText(res);
    }

    @Override
    public void show() {
        super.show();
        // Attributes are changed after super.show() so they apply to the window now shown: it
        // fills the screen, anchored at the bottom, with no decor padding and a white background.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;

        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
    }
}
