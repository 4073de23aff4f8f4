package com.syrotro.vivo.txtreader;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.RecoverySystem;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import com.report.ReportHelper;
import com.syrotro.EditableActivity;
import com.syrotro.PrintHelper;
import com.syrotro.dialog.BaseDialogFragment;
import com.syrotro.dialog.ExportPdfProgressDialog;
import com.syrotro.dialog.ExportPdfResultPhoneDialog;
import com.syrotro.dialog.FileSaveCompletePhoneVDialog;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.multiprocess.MDIAppFrameHelper;
import com.syrotro.share.FileSystemShare;
import com.syrotro.ui.fragment.MDFileFragment;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.vivo.txtreader.callback.TxtEventListener;
import com.syrotro.vivo.txtreader.databinding.YozotxtLayoutMainBinding;
import com.syrotro.vivo.txtreader.model.TxtModel;
import com.syrotro.vivo.txtreader.tool.KeyboardCheckManager;
import com.syrotro.vivo.txtreader.ui.dialog.TextSelectDialog;
import com.syrotro.vivo.txtreader.ui.widget.TxtScrollView;
import com.syrotro.xspace.XSpaceUpdateHelper;
import emo.main.AutoSaveHandle;
import emo.main.FileHelper;
import emo.main.ProgressDialogUtil;
import emo.main.SystemConfig;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;
import app.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;

public class TxtMainActivityNormal extends AppCompatActivity implements View.OnClickListener,
        TxtEventListener, TextSelectDialog.TextSelectActionInterface, MoreDialog.ReportListener, KeyboardCheckManager.KeyboardListener, Handler.Callback, UiUtil.DisplayCutoutModeListener, ActivityMultiWindowHelper.MultiWindowModeListener, EditableActivity, BaseDialogFragment.Callback {
    private YozotxtLayoutMainBinding mBinding;

    private TxtModel txtModel;
    private TxtScrollView txtScrollView;
    private String mFileName;
    private boolean mIsXSpaceFile = false;
    private MDIAppFrameHelper mMDIHelper = null;
    private final Handler mHandler = new Handler(this);
    private AutoSaveHandle mAutoSaveHandle;

    private String pdfPath = "";
    private String mFileUriTag;
    private String mFilePath;
    /**
     * -1 means there is no parent task.
     */
    private int mParentTaskId = -1;
    private XSpaceUpdateHelper mXSpaceUpdateHelper;

    /**
     * 使用第三方方式打开
     */
    private class OtherOpenRunnable implements Runnable {
        @Override
        public void run() {
            // Nothing is opened when no file path is known, either null or empty.
            if (mFilePath != null && !mFilePath.equals("")) {
                MDFileFragment.otherAppOpen(TxtMainActivityNormal.this,
                        "text/plain", mFilePath);
            }
        }
    }

    /**
     * 文件分享
     */
    private class FileSharingRunnable implements Runnable {
        @Override
        public void run() {
            ArrayList<String> paths = new ArrayList<>();
            // Only the current document is shared.
            paths.add(mFilePath);
            FileSystemShare.shareChooseSystemFiles(mIsXSpaceFile, mFilePath,paths, TxtMainActivityNormal.this);
        }
    }

    /**
     * 关闭txt应用
     */
    private class CloseAppRunnable implements Runnable {
        @Override
        public void run() {
            TxtMainActivityNormal.this.closeApp();
        }
    }

    private boolean isExportPdf = false;

    /**
     * 导出pdf到指定路径，结束后广播结果并关闭页面
     */
    public class ExportPdfFormVivoTask extends AsyncTask<Void, Void, Integer> {
        Dialog exportPdfDialog;
        String pdfPath;

        public ExportPdfFormVivoTask(Dialog exportPdfDialog, String pdfPath) {
            this.exportPdfDialog = exportPdfDialog;
            this.pdfPath = pdfPath;
        }

        @Override
        protected Integer doInBackground(Void... strings) {
            File pdfFile = new File(pdfPath);
            if (isCancelled()) {
                return null;
            }

            return getPrintTxtModel().saveToPdf3(pdfFile, this::isCancelled, true, null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shrink the activity before the progress dialog appears. This task always ends by
            // finishing the task.
            smallActivity();
            if (exportPdfDialog != null && !exportPdfDialog.isShowing()) {
                exportPdfDialog.show();
            }
        }

        private void dismissAndFinish() {
            exportPdfDialog.dismiss();
            finishAndRemoveTask();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // A result of 0 means no usable PDF, so any partial file is deleted. Only results 1
            // and 2 report the path in the broadcast. Any positive result starts a media scan.
            if (result == 0) {
                File file = new File(pdfPath);
                if (file.exists()) {
                    file.delete();
                }
            }
            sendBroadcast_pdf(result, result == 1 || result == 2 ? pdfPath : "");

            if (result > 0) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(pdfPath)));
                sendBroadcast(intent);
            }
            isExportPdf = false;

            // Wait 300 ms before closing the dialog and removing the whole task, so the broadcasts
            // above are sent before the activity goes away.
            new Handler().postDelayed(this::dismissAndFinish, 300);
        }


    }

    /**
     * 导出pdf，目标文件已存在时先导出到临时目录再复制过去
     */
    public class ExportPdfTask extends AsyncTask<Void, Void, File> implements RecoverySystem.ProgressListener {

        ExportPdfProgressDialog exportPdfDialog;
        String pdfPath;
        String filePath;
        boolean isTemp;
        boolean success = false;

        /**
         * 判断是取消而不是失败
         *
         * @return true 取消
         */
        private boolean isCancelRequested() {
            return this.isCancelled();
        }

        public ExportPdfTask(ExportPdfProgressDialog exportPdfDialog, String filePath) {
            this.exportPdfDialog = exportPdfDialog;
            this.filePath = filePath;
            pdfPath = getPdfExportPath(filePath);
            File exportFile = new File(pdfPath == null ? "" : pdfPath);
            if (exportFile.exists()) {
                String exporDir = StoragePaths.tempOfficeDir;
                File dir = new File(exporDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Use a millisecond timestamp as the temp name so an export does not reuse an
                // earlier temp file. onPostExecute copies this file to the real target.
                pdfPath = exporDir + File.separator + System.currentTimeMillis() + ".pdf";
                isTemp = true;
            }
            exportPdfDialog.setCancelClickedListener(() -> cancelExport());
        }


        /**
         * Cancel both the task and the partial output. The file is kept once success is set, which
         * only onPostExecute does.
         */
        private void cancelExport() {
            cancel(true);
            File file = new File(pdfPath);
            if (file.exists() && !success) {
                file.delete();
            }
            if (exportPdfDialog != null && exportPdfDialog.isShowing()) {
                exportPdfDialog.dismiss();
            }
        }

        private void showExportResult() {
            new ExportPdfResultPhoneDialog(TxtMainActivityNormal.this, success, new ExportPdfResultPhoneDialog.Callback() {
                @Override
                public void onConfirmClicked() {
                    if (success) {
                        ReportHelper.reportPositionClick(ReportHelper.currentDocType());
                        File file = new File(pdfPath);
                        if (file.exists()) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.putExtra("ExportPdf", true);
                                intent.putExtra("ExportTime", System.currentTimeMillis());
                                intent.setComponent(new ComponentName("com.syrotro.vivo.office", "com.syrotro.pdf.PDFActivity"));
                                intent.putExtra("File_Path", file.getAbsolutePath());
                                intent.putExtra("InnerCall", true);
                                TxtMainActivityNormal.this.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void cancel() {

                }
            }).show(getSupportFragmentManager(), "");

        }

        //       填充导出动画的进度
        private void updateProgress(int now) {
            if (exportPdfDialog != null) {
                exportPdfDialog.setProgress(now);
            }
        }

        @Override
        protected File doInBackground(Void... voids) {
            File pdfFile = new File(pdfPath);
            if (isCancelled()) {
                return null;
            }

            // The return code is ignored. onPostExecute decides success only by whether the file
            // exists.
            getPrintTxtModel().saveToPdf3(pdfFile, this::isCancelRequested, false, ExportPdfTask.this);
            return pdfFile;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (exportPdfDialog != null && !exportPdfDialog.isShowing()) {
                exportPdfDialog.show();
            }
        }


        @Override
        protected void onPostExecute(File result) {
            if (exportPdfDialog != null && exportPdfDialog.isShowing()) {
                exportPdfDialog.dismiss();
            }
            if (result != null && result.exists()) {

                success = true;
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(pdfPath)));
                TxtMainActivityNormal.this.sendBroadcast(intent);
                if (exportPdfDialog != null) {
                    exportPdfDialog.setProgress(100);
                }
                // The export went to a temp file because the target already existed. Replace the
                // target, delete the temp file, then point pdfPath at the target so the result
                // dialog opens the final file.
                if (isTemp) {
                    String copyPdfPath = getPdfExportPath(filePath);

                    File exportFile = new File(copyPdfPath);

                    if (exportFile.exists()) {
                        exportFile.delete();
                    }
                    FileUtil.copyFile(pdfPath, copyPdfPath);

                    new File(pdfPath).delete();
                    pdfPath = copyPdfPath;
                }


                // Show the result dialog after 500 ms, once the progress dialog is dismissed and
                // set to 100.
                new Handler().postDelayed(() -> {

                    showExportResult();
                }, 500);
            } else {
                if (exportPdfDialog != null) {
                    exportPdfDialog.dismiss();
                }
            }


        }

        @Override
        public void onProgress(int progress) {
            // Progress arrives on the export thread, so the dialog update is posted to the UI
            // thread.
            TxtMainActivityNormal.this.runOnUiThread(() -> updateProgress(progress));
        }
    }

    //   传入文件，导出pdf
    public class PrintTask extends AsyncTask<Void, Void, File> {

        private long conversionTime;

        public PrintTask(Dialog printDialog) {
            // The dialog is stored in the activity field, not in the task, so later code can still
            // reach it.
            TxtMainActivityNormal.this.printDialog = printDialog;
        }

        /**
         * 判断是取消而不是失败
         *
         * @return true 取消
         */
        private boolean isCancelRequested() {
            return this.isCancelled();
        }

        @Override
        protected File doInBackground(Void... voids) {
            try {
                // In landscape, wait 200 ms before converting. An interrupt during that wait ends
                // the task with a RuntimeException.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    Thread.sleep(200);
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            String cachePdfPath = FileHelper.changeFileNameToPDF(mFilePath, FileSystemShare.fileShareCachePath);
            // A null cache path returns null, and onPostExecute then only dismisses the print
            // dialog.
            if (cachePdfPath == null) {
                return null;
            }
            File pdfFile = new File(cachePdfPath);
            if (isCancelled()) {
                return null;
            }

            getPrintTxtModel().saveToPdf3(pdfFile, this::isCancelRequested);
            return pdfFile;


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (printDialog != null && !printDialog.isShowing()) {
                // conversionTime is set only when this call shows the dialog. If the dialog was
                // already showing, printVivo receives 0.
                conversionTime = System.currentTimeMillis();
                printDialog.show();
            }

        }

        @Override
        protected void onPostExecute(File result) {
            if (result == null || !result.exists()) {
                printDialog.dismiss();
            } else {
                PrintHelper pringHelper = new PrintHelper(TxtMainActivityNormal.this);
                pringHelper.printVivo(result, "application/pdf", false, 1, 0, conversionTime);
            }
        }
    }

    private boolean isCacheFile = false;

    Dialog printDialog;

    /**
     * 保存文件任务
     */
    private class SaveTask extends AsyncTask<Void, Void, String> {

        /**
         * The shorter constructors keep resetSaveFlag true and isAutosave false.
         */
        boolean resetSaveFlag = true;
        boolean isAutosave = false;
        boolean isAutosavePreModelEdit = false;
        boolean isSaveAs = false;
        String filePath;
        Runnable task;

        SaveTask(String filePath, Runnable task) {
            this.filePath = filePath;
            this.task = task;
        }

        SaveTask(String filePath, boolean resetSaveFlag, Runnable task) {
            this.filePath = filePath;
            this.resetSaveFlag = resetSaveFlag;
            this.task = task;
        }

        SaveTask(String filePath, boolean resetSaveFlag, boolean isAutosave, Runnable task) {
            this.filePath = filePath;
            this.resetSaveFlag = resetSaveFlag;
            this.isAutosave = isAutosave;
            this.task = task;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // A null return means the save failed. onPostExecute relies on this.
            return txtModel.save(this.filePath, this.resetSaveFlag);
        }

        @Override
        protected void onPostExecute(String filePath) {

            if (!isAutosave) {
                if (filePath != null) {
                    VivoUtils.sendFileSavedBroadcast(TxtMainActivityNormal.this, "txt", filePath);
                    // After a save-as the document points to a new file. Drop the cache and
                    // multi-space state, tell the multi-window helper the new name, and clear the
                    // URI tag.
                    if (isSaveAs) {
                        setCacheFile(false);
                        if (mIsXSpaceFile) {
                            VivoUtils.clearXSpaceSign(getIntent());
                            mIsXSpaceFile = false;
                        }
                        if (mMDIHelper != null) {
                            mMDIHelper.fileNameChanged(getTaskId(), filePath);
                        }
                        mFileUriTag = "";
                    }
                } else {
                    // A failed multi-space save reports failure and returns at once, so the
                    // delayed tail below (dismissing dialogs, reporting, follow-up task) never
                    // runs for it.
                    if (mIsXSpaceFile && !isSaveAs) {
                        int fileId = -1;
                        try {
                            fileId = getIntent().getIntExtra("file_id", -1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        notifyXSpaceFile(fileId, false);
                        ProgressDialogUtil.Instance().dissmissSaveNewDialog();
                        return;
                    }
                }
            }

            final String xSpaceFilePath = filePath;

            // Wait 500 ms so the progress dialog stays visible before results and follow-up tasks
            // appear.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ProgressDialogUtil.Instance().dismissDlg();
                    // The save dialog stays open for a cached multi-space file on a manual save,
                    // because XSpaceUpdateRunnable dismisses it once the update finishes. Autosave
                    // always dismisses it here.
                    if (!(isCacheFile() && mIsXSpaceFile) || isAutosave) {
                        ProgressDialogUtil.Instance().dissmissSaveNewDialog();
                    }

                    // The suffix is the text after the last dot. For "notes.txt" it is "txt". A
                    // name with no dot reports the whole name.
                    String[] strings = mFileName.split("\\.");
                    String suffixEvent = strings[strings.length - 1];
                    ReportHelper.reportFileSuffixEvent(suffixEvent);

                    if (isAutosavePreModelEdit) {
                        enterEditMode(false, true);
                    }

                    if (!isAutosave) {
                        if (mAutoSaveHandle != null) {
                            mAutoSaveHandle.resetSavePath(mFileName);
                        }
                        if (isCacheFile()) {
                            // When sharing, the "saved" dialog is skipped and the share runs at
                            // once.
                            boolean isFileSharing = task instanceof FileSharingRunnable;
                            if (mIsXSpaceFile) {
                                int fileId = -1;
                                try {
                                    fileId = getIntent().getIntExtra("file_id", -1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                updateXSpaceFile(xSpaceFilePath, fileId, task);
                                return;
                            }

                            // The file now has a real location, so later saves are no longer
                            // treated as cache saves.
                            setCacheFile(false);
                            if (!isFileSharing) {
                                new FileSaveCompletePhoneVDialog(
                                        TxtMainActivityNormal.this,
                                        new FileSaveCompletePhoneVDialog.Callback() {
                                            @Override
                                            public void checkNow() {
                                                if (task != null) {
                                                    task.run();
                                                }
                                                VivoUtils.skipVivoFileManager(TxtMainActivityNormal.this, filePath, true);
                                                // After jumping to the file manager, the parent task
                                                // id goes back to its "none" value of -1.
                                                mParentTaskId = -1;
                                            }

                                            @Override
                                            public void sure() {
                                                if (task != null) {
                                                    task.run();
                                                }
                                            }
                                        },
                                        getResources().getString(R.string.yozo_ui_cache_file_saved_hint_message_file_manager)).showFileSaveCompleteVDialog();

                            } else {
                                if (task != null) {
                                    task.run();
                                }
                            }
                        } else {
                            showToastMessage(getResources().getString(R.string.yozo_ui_pdf_save_success));
                            if (task != null) {
                                task.run();
                            }
                        }

                    }
                }
            }, 500);

        }

        @Override
        protected void onPreExecute() {
            if (isAutosave) {
                // Autosave leaves edit mode before saving, and the delayed tail in onPostExecute
                // returns to edit mode only when this was true.
                isAutosavePreModelEdit = !txtScrollView.isReadMode();
                if (isAutosavePreModelEdit) {
                    enterReadMode();
                }
                if (SystemConfig.PHONE) {
                    ProgressDialogUtil.Instance().showSaveNewDlg(TxtMainActivityNormal.this);
                } else {
                    ProgressDialogUtil.Instance().showAutoSaveDialog(TxtMainActivityNormal.this,
                            getResources().getString(com.syrotro.office.base.R.string.a0000_file_autosaving));
                }
            } else {
                ProgressDialogUtil.Instance().showSaveNewDlg(TxtMainActivityNormal.this);
                if (mIsXSpaceFile && !isSaveAs) {
                    int fileId = -1;
                    try {
                        fileId = getIntent().getIntExtra("file_id", -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Tell the multi-space side that a save is starting. onPostExecute sends the
                    // matching false only when the save fails. A missing "file_id" extra gives -1.
                    notifyXSpaceFile(fileId, true);
                }
            }
        }

        public void setSaveAs(boolean saveAs) {
            isSaveAs = saveAs;
        }
    }

    /**
     * 禁用保存按钮
     */
    private class DisableSaveBtnRunnable implements Runnable {
        @Override
        public void run() {
            mBinding.yozotxtTitleToolbar.setItemEnabled(R.id.yozo_ui_toolbar_button_save, false);
        }
    }

    /**
     * 多空间文件更新结果处理
     */
    private class XSpaceUpdateRunnable implements Runnable {
        public int errorCode = -1;
        /**
         * 0 means success and 1 means failure. Other values show nothing and still run the
         * follow-up task.
         */
        private final int type;// 保存结果类型，成功或失败
        private final Runnable task;

        public XSpaceUpdateRunnable(int type, Runnable task) {
            this.type = type;
            this.task = task;
        }

        @Override
        public void run() {
            if ((mXSpaceUpdateHelper != null) && mXSpaceUpdateHelper.isConnected()) {
                mXSpaceUpdateHelper.disconnect();
            }
            // Dismiss the save dialog here because SaveTask leaves it open when a cached
            // multi-space file is handed to updateXSpaceFile, so this runnable is where that save
            // flow ends.
            ProgressDialogUtil.Instance().dissmissSaveNewDialog();

            switch (type) {
                case 0:
                    showToastMessage(getResources().getString(R.string.yozo_ui_pdf_save_success));
                    break;
                case 1:
                    String message = null;
                    // Error code 2 means the file no longer exists and 3 means there is not enough
                    // space. Any other code, including the default -1, gets the generic failure
                    // message.
                    if (errorCode == 2) {
                        message = getString(R.string.yozo_ui_xspace_save_fail_file_not_exist);
                    } else if (errorCode == 3) {
                        message = getString(R.string.yozo_ui_xspace_save_fail_space_not_enough);
                    } else {
                        message = getString(R.string.yozo_ui_xspace_save_fail);
                    }
                    showToastMessage(message);
                    if (txtModel != null) {
                        // Mark the model as needing a save so the user can save again after the
                        // multi-space update fails.
                        txtModel.setMustSave(true);
                    }
                    break;
                default:
                    break;
            }

            // 失败时不执行后续任务
            if (type != 1) {
                // Only these three task types are continued after a multi-space update. Closing is
                // delayed 200 ms on mHandler, after the toast and disconnect above.
                if (task instanceof DisableSaveBtnRunnable) {
                    task.run();
                } else if (task instanceof FileSharingRunnable) {
                    task.run();
                } else if (task instanceof CloseAppRunnable) {
                    mHandler.postDelayed(task, 200);
                }
            }
        }
    }

    /**
     * 关闭时的选择回调
     */
    public interface CloseCallback {
        void onCancel();

        void onNoSave();

        void onSave();
    }

}
