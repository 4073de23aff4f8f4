/*
 * Shows a bottom sheet with the details of one FileModel: its name, formatted time, a type label,
 * its display path and a readable size. The themed constructor fills all views once, and any click
 * routed to this dialog's listener dismisses it.
 */
package com.syrotro.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.syrotro.io.model.FileModel;
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.FileUtils;
import com.syrotro.utils.MathUtils;
import com.syrotro.utils.TimeUtils;

/**
 * @desc 文件详情
 */
public class FIleInfoBottomDialog extends BaseDialog {

    private FileModel mFileModel;
    private Context mContext;

    /**
     * Sets no content and keeps no model; only the three-argument constructor builds the detail
     * view.
     */
    public FIleInfoBottomDialog(@NonNull Context context) {
        super(context);
    }

    public FIleInfoBottomDialog(@NonNull Context context, int themeResId, FileModel fileModel) {
        super(context, themeResId);
        mFileModel = fileModel;
        mContext = context;

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.yozo_ui_dialog_fileinfo, null);
        setContentView(contentView);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        // The width is the screen width minus 100 px with no upper cap, for example 980 px on a
        // 1080 px screen.
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels - 100;
        contentView.setLayoutParams(layoutParams);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.yozo_ui_BottomDialog_Animation);

        TextView filename = contentView.findViewById(R.id.tv_filename);
        TextView filetime = contentView.findViewById(R.id.tv_filetime);
        TextView filetype = contentView.findViewById(R.id.tv_filetype);
        TextView fileloc = contentView.findViewById(R.id.tv_fileloc);
        TextView filesize = contentView.findViewById(R.id.tv_filesize);

        filename.setText(mFileModel.getName());
        // Time and size are held as strings and parsed as longs. A non-numeric value throws
        // NumberFormatException, and construction fails.
        filetime.setText(TimeUtils.stampToDate(Long.parseLong(mFileModel.getTime()), "yyyy-MM-dd HH:mm"));
        // Maps the result of FileUtils.enableFileType to a label. A result with no case here, such
        // as 0 or 4, leaves the layout's default text in place.
        switch (FileUtils.enableFileType(mFileModel.getName())) {
            case 1:
                filetype.setText("DOC");
                break;
            case 2:
                filetype.setText("XLS");
                break;
            case 3:
                filetype.setText("PPT");
                break;
            case 5:
                filetype.setText("PDF");
                break;
            case 6:
                filetype.setText("TXT");
                break;
            case -1:
                filetype.setText("EPUB");
                break;
        }
        fileloc.setText(mFileModel.getDisplayPath());
        filesize.setText(MathUtils.getFileSize(Long.parseLong(mFileModel.getSize())));

    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

}
