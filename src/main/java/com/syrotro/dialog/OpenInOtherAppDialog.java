/*
 * Offers to open a document in another app. Pressing the open button builds an ACTION_VIEW intent
 * whose MIME type comes from the type code, makes sure the file name ends in a matching extension,
 * and shows a system chooser. If the extension is missing, or the file lies under the shared cache
 * path, the file is first copied into a "share" folder under the user temp path, and the
 * file-provider URI then points at the copy. close dismisses the dialog and reports code 0 to the
 * callback.
 */
package com.syrotro.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.office.base.R;
import com.syrotro.office.home.ui.databinding.YozoUiDialogOpenInOtherAppBinding;
import com.syrotro.share.FileShareUriUtil;
import com.syrotro.share.FileSystemShare;
import com.syrotro.ui.dialog.BaseDialog;
import com.syrotro.utils.FileUtils;

import emo.main.MainApp;
import emo.main.SystemConfig;
import com.syrotro.vivo.office.vivo_sdk.ImgUtils;

import java.io.File;

public class OpenInOtherAppDialog extends BaseDialog {

    YozoUiDialogOpenInOtherAppBinding binding;
    private Context context;
    private String filePath;
    private int mType;

    public OpenInOtherAppDialog(@NonNull Context context, int type, String filePath, Callback callback) {
        super(context, R.style.yozo_ui_dialog_style);
        this.context = context;
        this.callback = callback;
        this.filePath = filePath;
        this.mType = type;
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), com.syrotro.office.home.ui.R.layout.yozo_ui_dialog_open_in_other_app, null, false);
        initView();
        binding.setClick(new Click());
        setContentView(binding.getRoot());
    }

    /**
     * Type 2 maps to Excel, 3 to Word, 4 to PDF and 1 to PowerPoint. Any other code, including 0,
     * gives text/plain.
     */
    private String getMimeType() {
        return mType == 2 ? "application/vnd.ms-excel" : mType == 3 ? "application/msword" : mType == 4 ? "application/pdf" :
                mType == 1 ? "application/vnd.ms-powerpoint" : "text/plain";
    }

    private void initView() {

    }

    @Override
    public void show() {
        super.show();
        getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        params.width = DensityUtil.dp2px(294);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        // This runs on every show, so touching outside the dialog does not dismiss it.
        setCanceledOnTouchOutside(false);
    }

    public class Click {
        public void close() {
            dismiss();
            callback.onCall(0, "");
        }

        public void openWithOther() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType(getMimeType());
            // From API 24 onward, the receiving app needs this grant to read the content URI
            // created below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            String suffix="";
            File file = new File(filePath);
            String fileName = file.getName();
            // For types 1 to 3 the extension follows MainApp's file-type code rather than mType.
            // For example, "report" with code 5 gets ".xls", while "REPORT.XLS" matches after
            // lowercasing and keeps an empty suffix. An unmatched code, or an mType outside 0 to
            // 4, leaves the suffix empty.
            switch (mType) {
                case 1:
                case 2:
                case 3:
                    int msType= MainApp.getInstance().getMsFileType();
                    suffix = "";
                    if(msType == 28) suffix = fileName.toLowerCase().endsWith(".docx") ? "" :".docx";
                    if(msType == 4) suffix = fileName.toLowerCase().endsWith(".doc") ? "" : ".doc";
                    if(msType == 29) suffix = fileName.toLowerCase().endsWith(".pptx") ? "" :".pptx";
                    if(msType == 6) suffix = fileName.toLowerCase().endsWith(".ppt") ? "" : ".ppt";
                    if(msType == 5) suffix = fileName.toLowerCase().endsWith(".xls") ? "" : ".xls";
                    if(msType == 27) suffix = fileName.toLowerCase().endsWith(".xlsx") ? "" : ".xlsx";
                    break;
                case 4:
                    // suffix is still empty at this point, so suffix+".pdf" yields just ".pdf".
                    suffix = fileName.toLowerCase().endsWith(".pdf") ? "" : suffix+".pdf";
                    break;
                case 0:
                    suffix = fileName.toLowerCase().endsWith(".txt") ? "" : suffix+".txt";
                    break;
            }
            // An empty suffix means the name already fits, so no copy is made.
            if (!suffix.isEmpty()) {

                // Exceptions from creating the folder or copying the file are swallowed, and file
                // keeps pointing at the original.
                try {
                    File file2 = new File(ImgUtils.USER_TEMP_PATH + File.separator + "share" + File.separator);
                    if (!file2.exists()) {
                        file2.mkdirs();
                    }
                    // The copy is named with the original name plus the suffix, so "notes" with
                    // type 0 becomes share/notes.txt. If the copy fails, the original file is
                    // used.
                    String copyFile = file2.getAbsolutePath() + File.separator + file.getName() + suffix;
                    if (FileUtils.copyFileData(file.getAbsolutePath(), copyFile)) {
                        file = new File(copyFile);
                    }
                } catch (Exception e) {
                }
            }
            // This check runs on whichever file the previous step left in place. A file under the
            // shared cache path is copied into the share folder under the same name.
            if (file.getAbsolutePath().startsWith(FileSystemShare.androidCachePath)) {
                File file1 = new File(ImgUtils.USER_TEMP_PATH + File.separator + "share" + File.separator);
                if (!file1.exists()) {
                    file1.mkdirs();
                }
                String copyFile = file1.getAbsolutePath() + File.separator + file.getName();
                if (FileUtils.copyFileData(file.getAbsolutePath(), copyFile)) {
                    file = new File(copyFile);
                }
            }

            // setDataAndType sets the URI and the MIME type together. A separate setData call
            // would clear the type set earlier.
            intent.setDataAndType(FileShareUriUtil.getUriFromFileProvider(getContext(), file), getMimeType());
            context.startActivity(Intent.createChooser(intent, context.getString(com.syrotro.office.home.ui.R.string.yozo_ui_open_with)));

        }

    }
}
