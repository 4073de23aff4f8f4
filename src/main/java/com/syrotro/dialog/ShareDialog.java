/*
 * Shows a full-width bottom dialog with a grid of share targets read from a resource array, and
 * sends a file directly to the app chosen. The constructor inflates the layout, builds the item
 * list and adds a click listener. The listener maps each item id to a package name for shareFile,
 * or hands the "More" item to the callback, and then dismisses the dialog. shareFile may first
 * copy the file into a temp "share" folder, either to give it the extension matching the type or
 * to move it out of the cache path. It then sends it with a content URI. The type field drives
 * both the MIME type and the reported extension.
 */
package com.syrotro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.GridLayoutManager;

import com.syrotro.pdf.ActionReporter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syrotro.export_picture.data.ShareDialogItemBean;
import com.syrotro.office.home.ui.R;
import com.syrotro.office.home.ui.databinding.YozoUiDialogShareBinding;
import com.syrotro.share.FileShareUriUtil;
import com.syrotro.share.FileSystemShare;
import com.syrotro.ui.adapter.ShareDialogAdapter;
import com.syrotro.utils.FileUtils;

import emo.main.MainApp;
import emo.main.SystemConfig;
import com.syrotro.vivo.office.vivo_sdk.ImgUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends Dialog {

    YozoUiDialogShareBinding binding;
    private Callback callback;
    /**
     * Document kind from the caller. getMimeType maps 1 to PowerPoint, 2 to Excel, 3 to Word and 4
     * to PDF, and every other value to plain text.
     */
    private int type;

    /**
     * Filled by initFileItem and read by position in both the adapter and the click listener, so
     * it must exist before the adapter is created.
     */
    private List<ShareDialogItemBean> list;

    public ShareDialog(@NonNull Context context, final String filePath, int type, Callback callback) {
        super(context, R.style.yozo_ui_BottomDialog);
        this.type = type;
        this.callback = callback;
        binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.yozo_ui_dialog_share, null, false);
        setContentView(binding.getRoot());
        // Must run before the adapter is built, because the adapter is given this list.
        initFileItem(context);
        binding.yozoUiShareCl.setLayoutManager(new GridLayoutManager(getContext(), 4));
        BaseQuickAdapter<ShareDialogItemBean, BaseViewHolder> shareDialogAdapter = new ShareDialogAdapter(R.layout.yozo_ui_share_dialog_adapter_item, list);
        binding.yozoUiShareCl.setAdapter(shareDialogAdapter);
        shareDialogAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Each branch compares the clicked item's resource id; an id that matches none of
                // them still falls through to dismiss.
                if (list.get(position).getId() == R.id.share_tab_WeChat) {
                    shareFile(context, filePath, "com.tencent.mm");
                } else if (list.get(position).getId() == R.id.share_tab_Bluetooth) {
                    shareFile(context, filePath, "com.android.bluetooth");
                } else if (list.get(position).getId() == R.id.share_tab_EasyShare) {
                    shareFile(context, filePath, "com.vivo.easyshare");
                } else if (list.get(position).getId() == R.id.share_tab_Email) {
                    shareFile(context, filePath, "com.vivo.email");
                } else if (list.get(position).getId() == R.id.share_tab_Line) {
                    shareFile(context, filePath, "jp.naver.line.android");
                } else if (list.get(position).getId() == R.id.share_tab_More) {
                    // the current callback field, so one set later is used
                    ShareDialog.this.callback.onShareDialogCall(0, null);
                } else if (list.get(position).getId() == R.id.share_tab_Telegram) {
                    shareFile(context, filePath, "org.telegram.messenger");
                } else if (list.get(position).getId() == R.id.share_tab_whatsApp) {
                    shareFile(context, filePath, "com.whatsapp");
                }

                // Runs after every click, including when shareFile returned early because the
                // target app or the file was missing, so the user gets no message in those cases.
                dismiss();
            }
        });
    }

    private String getMimeType() {
        if (this.type == 2) {
            return "application/vnd.ms-excel";
        } else if (this.type == 3) {
            return "application/msword";
        } else if (this.type == 4) {
            return "application/pdf";
        } else if (this.type == 1) {
            return "application/vnd.ms-powerpoint";
        } else {
            return "text/plain";
        }
    }

    private void initFileItem(Context context) {
        list = new ArrayList<>();
        // The array is read in groups of three entries, and it is recycled in the finally block
        // whether or not reading fails.
        TypedArray array = context.getResources().obtainTypedArray(R.array.share_item);
        try {
            // each item takes three entries: id, icon, name
            for (int i = 0; i < array.length(); i += 3) {
                ShareDialogItemBean item = new ShareDialogItemBean();
                // An entry that is not a resource gives id -1, which matches no branch in the
                // click listener.
                item.setId(array.getResourceId(i, -1));
                item.setFucName(context.getString(array.getResourceId(i + 2, 0)));
                item.setImgResource(array.getResourceId(i + 1, 0));
                list.add(item);
            }
        } catch (IndexOutOfBoundsException e) {
        } finally {
            array.recycle();
        }
    }


    //直接将文件转发给第三方应用
    private void shareFile(Context context, String path, String packageName) {
        // Returns silently when the target package is not installed; the dialog still dismisses
        // afterwards.
        if (!FileSystemShare.isAppInstalled(context, packageName)) {
            return;
        }

        File file = null;
        // new File(null) throws NullPointerException, so a null path ends the share here.
        try {
            file = new File(path);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }
        if (!file.exists()) {
            return;
        }

        String shareVersionSuffix = "";

        String fileName = file.getName();
        // For types 1 to 3, the MS file type from MainApp picks the wanted extension. The suffix
        // is appended, not swapped: "a.docx" with the code for ".doc" becomes "a.docx.doc".
        if (type == 1 || type == 2 || type == 3) {
            int msFileType = MainApp.getInstance().getMsFileType();
            if (msFileType == 4 && !fileName.toLowerCase().endsWith(".doc")) {
                shareVersionSuffix = ".doc";
            } else if (msFileType == 28 && !fileName.toLowerCase().endsWith(".docx")) {
                shareVersionSuffix = ".docx";
            } else if (msFileType == 6 && !fileName.toLowerCase().endsWith(".ppt")) {
                shareVersionSuffix = ".ppt";
            } else if (msFileType == 29 && !fileName.toLowerCase().endsWith(".pptx")) {
                shareVersionSuffix = ".pptx";
            } else if (msFileType == 5 && !fileName.toLowerCase().endsWith(".xls")) {
                shareVersionSuffix = ".xls";
            } else if (msFileType == 27 && !fileName.toLowerCase().endsWith(".xlsx")) {
                shareVersionSuffix = ".xlsx";
            }
        } else if (type == 4) {
            if (!fileName.toLowerCase().endsWith(".pdf"))
                shareVersionSuffix = ".pdf";
        } else if (type == 5) {
            if (!fileName.toLowerCase().endsWith(".txt"))
                shareVersionSuffix = ".txt";
        }

        // Example: "notes" with type 5 is copied to USER_TEMP_PATH/share/notes.txt. If the copy
        // fails or throws, the original file is shared instead.
        if (!shareVersionSuffix.isEmpty()) {
            //复制一份文件，以分享的类型结尾
            try {

                String folderPath = ImgUtils.USER_TEMP_PATH + File.separator + "share"
                        + File.separator;

                File folderFile = new File(folderPath);
                if (!folderFile.exists()) {
                    folderFile.mkdirs();
                }
                String newFileRename = folderFile.getAbsolutePath() + File.separator + file.getName() + shareVersionSuffix;
                boolean copy = FileUtils.copyFileData(file.getAbsolutePath(), newFileRename); //先直接复制文件为新的。
                if (copy)
                    file = new File(newFileRename);
            } catch (Exception e) {

            }
        }

        // 分享自apk 的cache文件夹位置 需要复制到新的文件夹share
        if (file.getAbsolutePath().startsWith(FileSystemShare.androidCachePath)) {
            // This step runs after the suffix step, so the test uses the path of any copy already
            // made.
            String folderPath = ImgUtils.USER_TEMP_PATH + File.separator + "share"
                    + File.separator;

            File folderFile = new File(folderPath);
            if (!folderFile.exists()) {
                folderFile.mkdirs();
            }
            String newFileRename = folderFile.getAbsolutePath() + File.separator + file.getName();
            boolean copy = FileUtils.copyFileData(file.getAbsolutePath(), newFileRename); //先直接复制文件为新的。
            if (copy)
                file = new File(newFileRename);
        }

        Intent intent = new Intent();
        Uri uri;
        try {
            // A FileProvider URI is needed because the receiving app cannot open a raw path; a
            // NullPointerException here ends the share.
            uri = FileShareUriUtil.getUriFromFileProvider(context, file);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }
        String mimeType = getMimeType();

        // The nested ternary maps type 1 to "ppt", 2 to "xls", 3 to "doc" and 4 to "pdf"; any
        // other value, such as 5, gives "txt".
        ActionReporter.report(type != 1 ? type != 2 ? type != 3 ? type != 4 ? "txt" : "pdf" : "doc" : "xls" : "ppt", packageName);

        intent.setPackage(packageName);
        intent.setAction(Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_STREAM, uri);

        // These flags let the receiving package read and write the URI without storage permission
        // of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.setType(mimeType);
        // setDataAndType also puts the URI in the data field, so the grant flags cover it as well
        // as the EXTRA_STREAM value.
        intent.setDataAndType(uri, mimeType);

        // The package is already fixed on the intent, so the chooser only wraps this single
        // target.
        context.startActivity(Intent.createChooser(intent, "send to third app"));
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void show() {
        // The window attributes are changed after super.show(). Bottom gravity, full width and
        // zero padding make the dialog span the screen width at the bottom.
        super.show();
        if (getWindow() != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            if (lp != null) {
                lp.gravity = Gravity.BOTTOM;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                getWindow().getDecorView().setPadding(0, 0, 0, 0);
                lp.horizontalMargin = 0;

                getWindow().setAttributes(lp);
                getWindow().setWindowAnimations(R.style.yozo_ui_BottomDialog_Animation);
            }

        }
    }

    public interface Callback {
        /**
         * The only call shown passes type 0 and null data, for the "More" item.
         */
        void onShareDialogCall(int type, Object data);
    }
}
