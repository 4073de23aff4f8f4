/*
 * Shows a full-screen white dialog with a progress bar, a text line and a cancel button while a
 * file is opened for printing. The two-argument constructor picks a spreadsheet, presentation or
 * word-processing icon from the file name's ending and builds the title from it. Both the cancel
 * button and the back key notify cancelClickedListener, if one is set, after the dialog starts
 * closing.
 */
package com.syrotro.office_prints.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrotro.office_prints.R;

import com.syrotro.ui.device.ProgressBarStyler;
import emo.main.SystemConfig;

public class PrintLoadingDialog extends Dialog {

    private onCancelClickedListener cancelClickedListener;
    private TextView title;
    private ImageView fileTypeIcon;
    private String fileName;

    public PrintLoadingDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.yozo_ui_dialog_print_loading);
        // The progress bar gets the extra style only when SystemConfig.PHONE is true. On other
        // configurations it keeps the layout's default look.
        if(SystemConfig.PHONE) {
            ProgressBarStyler.applyVigourStyle((ProgressBar) findViewById(R.id.yozo_id_progress_bar_in_print));
        }
        title = findViewById(R.id.yozo_id_hint_print);
        ImageView button = findViewById(R.id.yozo_id_cancel_print);
        fileTypeIcon = findViewById(R.id.yozo_ui_print_icon);
        button.setOnClickListener(this::onCancelButtonClick);
    }

    public PrintLoadingDialog(@NonNull Context context,String fileName) {
        // fileName must be non-null because endsWith is called on it directly.
        this(context);
        this.fileName = fileName;
        // The match is case-sensitive. "report.xlsx" gets the spreadsheet icon, while
        // "REPORT.XLSX" or "notes.txt" keeps the layout's default icon.
        if (fileName.endsWith("xls") || fileName.endsWith("xlsx")) {
            fileTypeIcon.setImageResource(R.drawable.yozo_ui_local_file_ss1);
        } else if (fileName.endsWith("ppt") || fileName.endsWith("pptx")) {
            fileTypeIcon.setImageResource(R.drawable.yozo_ui_local_file_pg1);
        } else if (fileName.endsWith("doc") || fileName.endsWith("docx")) {
            fileTypeIcon.setImageResource(R.drawable.yozo_ui_local_file_wp1);
        }
        // The title is the openfile string resource followed directly by the file name, with no
        // separator added here.
        title.setText(context.getResources().getString(R.string.a0000_openfile) + fileName);
    }

    private void onCancelButtonClick(View view) {
        // The dialog is dismissed first, and then the listener is told. The listener is optional.
        dismiss();
        if (cancelClickedListener != null) {
            cancelClickedListener.onCancelClicked();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling closes the dialog, then the same cancel callback runs as for
        // the button.
        super.onBackPressed();
        if (cancelClickedListener != null) {
            cancelClickedListener.onCancelClicked();
        }
    }

    public void setCancelClickedListener(onCancelClickedListener listener) {
        this.cancelClickedListener = listener;
    }

    public void setHint(int res) {
        // Replaces the title text, including the "openfile + name" text set by the two-argument
        // constructor.
        title.setText(res);
    }

    public interface onCancelClickedListener {
        void onCancelClicked();
    }

    @Override
    public void show() {
        // The window attributes are changed after super.show(), once the window is showing.
        super.show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // A value of -1 is MATCH_PARENT, so with the padding removed the dialog covers the whole
        // screen.
        lp.width = -1;
        lp.height = -1;
        getWindow().getDecorView().setPadding(0,0,0,0);
        getWindow().setAttributes(lp);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
    }
}
