/*
 * Shows a full-screen white loading dialog while a PDF opens, with a PDF icon and a title made of
 * the string resource a0000_openfile followed by the file's base name. Both constructors inflate
 * the same layout and then call initView to bind the views. The two-argument constructor fills the
 * icon and title at once, while updateFileName fills them later for a dialog built without a name.
 * hideAll hides the icon, title and progress bar, and show sets the window layout each time it is
 * called.
 */
package com.syrotro.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotro.vivo.pdf.R;

import java.io.File;

public class OpenPDFLoadingDialog extends Dialog
{
    private Context context;
    private ImageView fileTypeIcon;
    private TextView title;
    private ImageView cancel;
    private String fileName;

    public OpenPDFLoadingDialog(final Context context) {
        super(context);
        setContentView(R.layout.yozo_ui_pdf_file_loading);
        this.context = context;
        initView();
    }

    public OpenPDFLoadingDialog(final Context context, String fileName) {
        super(context);
        setContentView(R.layout.yozo_ui_pdf_file_loading);
        // fileName must be assigned before initView runs, because initView reads it to decide
        // whether to fill the icon and title.
        this.fileName = fileName;
        this.context = context;
        initView();
    }

    private void initView()
    {
        fileTypeIcon = findViewById(R.id.yozo_ui_file_icon);
        title = findViewById(R.id.yozo_id_title);
        cancel = findViewById(R.id.yozo_id_cancel);
        // The cancel view is hidden here and nothing in this class makes it visible again.
        cancel.setVisibility(View.GONE);
        if (fileName != null) {
            fileTypeIcon.setImageResource(com.syrotro.office.base.R.drawable.yozo_ui_local_file_pdf1);
            // File only strips the directory part, so "/docs/a.pdf" shows as "a.pdf".
            File file = new File(fileName);
            title.setText(context.getResources().getString(com.syrotro.office.base.R.string.a0000_openfile) + file.getName());
        }
    }

    public void hideAll() {
        fileTypeIcon.setVisibility(View.GONE);
        title.setVisibility(View.GONE);
        findViewById(R.id.yozo_id_progress_bar_in_print).setVisibility(View.GONE);
    }

    @Override
    public void show()
    {
        super.show();
        // Window attributes are applied after super.show(), so every call re-applies bottom
        // gravity, full width and height, zero decor padding and a white background.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
        getWindow().getDecorView().setBackgroundColor(Color.WHITE);
    }

    public void updateFileName(String fileName) {
        this.fileName = fileName;
        fileTypeIcon.setImageResource(com.syrotro.office.base.R.drawable.yozo_ui_local_file_pdf1);
        // fileName must be non-null here, since new File(null) throws NullPointerException and
        // this method has no null check.
        File file = new File(fileName);
        title.setText(context.getResources().getString(com.syrotro.office.base.R.string.a0000_openfile) + file.getName());
    }
}
