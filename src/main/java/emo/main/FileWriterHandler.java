/*
 * Saves a workbook to a chosen path on a background thread and reports the result back on the
 * thread that built the handler. writeFile checks the input, the target directory and write
 * permissions, and returns after showing a message if any check fails. Otherwise it shows a
 * progress dialog, stores the target file, workbook, close flag and callback in fields, and starts
 * the save. The worker posts success or failure to ViewHandler, which reads those fields to close
 * dialogs, request a media scan and call the callback. A second writeFile call made before the
 * first result arrives replaces the stored fields.
 */
package emo.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.util.AwManager;

import com.syrotro.office.base.R;

import emo.doors.DoorsWorkbook;

import java.io.File;

public class FileWriterHandler {


    /**
     * Fields written by writeFile and read later by ViewHandler on the handler's thread.
     */
    private Context mContext;
    private View mActiveView;
    private DoorsWorkbook mBinder;
    private File mNewFile;
    private boolean mCloseBinder;

    private ViewHandler mUIHandler;

    public FileWriterHandler(Context context,View view) {
        this.mContext = context;
        this.mActiveView = view;
        // The no-argument Handler binds to the constructing thread's Looper, so this object must
        // be built on a thread that has one, such as the UI thread.
        mUIHandler = new ViewHandler();

    }


    private FileWriteCallback mFileWriteCallback;



    /**
     * The callback is stored before any check, so a rejected call still replaces the previous
     * callback.
     */
    public void writeFile(final DoorsWorkbook binder, final boolean closeBinder, String filepath, final String oldSourcePath, final boolean isAutoSave, FileWriteCallback fileWriteCallback){
        ProgressDialogUtil.Instance().dismissDlg();

        this.mFileWriteCallback = fileWriteCallback;
        if(binder == null || filepath == null || filepath.length() <= 0){
            AwManager.showErrorKey("w1a001");
            return;
        }
        // The path must contain a separator: "/a/b/c.doc" yields the directory "/a/b", which is
        // created if it does not exist.
        int idx = filepath.lastIndexOf(File.separator);
        String dirpath = filepath.substring(0, idx);
        if(FileHelper.mkDir(dirpath) == false){
            AwManager.showTitledDialog("c10266", dirpath, "");
            return;
        }
        final File file = new File(filepath);
        String showFileName = FileHelper.getShowFileName(file);
        // An existing target is refused when it is the read-only workbook's own source file or is
        // not writable, unless its shown name equals oldSourcePath.
        if(file.exists() && !showFileName.equalsIgnoreCase(oldSourcePath)){
            boolean replaceReadOnlyFile = binder.isReadOnly() ? binder.getMainSave().getSourceFile().getAbsolutePath().equalsIgnoreCase(file.getAbsolutePath()) : false;
            if(replaceReadOnlyFile || !FileHelper.canWrite(file)){
                AwManager.showTitledMessage(mContext, "w10851", binder.getOnlyName(), "");
                return;
            }
        }
        else if(binder.isReadOnly() && binder.getMainSave().getSourceFile().getPath().equalsIgnoreCase(file.getPath())){
            AwManager.showTitledMessageWithListener(mContext, "w10625", binder.getOnlyName(), "", new AwManager.OnChooseListener() {
                @Override
                public void onChoose(int n) {

                }
            });
            return;
        }
        else if(FileHelper.canWrite(file) == false){
            // The message depends on whether the parent directory or only the file itself is
            // unwritable.
            if(FileHelper.canWrite(new File(FileHelper.getFilePath(file))) == false)
                AwManager.showTitledMessage(mContext, "w10040", binder.getOnlyName(), "");
            else
                AwManager.showErrorKey("w10725");
            return;
        }

        if (isAutoSave && !SystemConfig.PHONE) {
            ProgressDialogUtil.Instance().showAutoSaveDialog(mContext,mContext.getResources().getString(com.syrotro.office.base.R.string.a0000_file_autosaving));
        } else {
            ProgressDialogUtil.Instance().showSaveNewDlg(mContext);
        }
        this.mNewFile = file;
        this.mBinder = binder;
        this.mCloseBinder = closeBinder;
        final Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                long startTime = System.currentTimeMillis(), elapsed;
                // Runs on the worker thread, so saveToFile must not touch UI objects that require
                // the main thread.
                boolean success = binder.getMainSave().saveToFile(file, binder, mActiveView);
                elapsed = System.currentTimeMillis() - startTime;
                // keep the save dialog visible for at least one second on manual saves
                if (!isAutoSave) {
                    // A manual save that takes 300 ms sleeps a further 700 ms; auto-saves post
                    // their result at once.
                    if (elapsed < 1000) {
                        try {
                            Thread.sleep(1000 - elapsed);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }


                Message msg = mUIHandler.obtainMessage();
                // Carries the auto-save flag so the handler can decide whether to close the
                // dialog.
                msg.obj = isAutoSave;
                // 289: write finished, 290: write failed
                if(success){
                    msg.what = 289;
                }
                else{
                    msg.what = 290;
                }
                mUIHandler.sendMessage(msg);
            }
        });
        thread.start();


    }

    public interface FileWriteCallback{
        public void onSaveFileEnd(File mNewFile, DoorsWorkbook mBinder, boolean mCloseBinder);

        void onReSave(File mNewFile, boolean mCloseBinder);
    }

    private class ViewHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 289:
                    Object obj = msg.obj;
                    boolean isAutoSave = false;
                    if (obj instanceof Boolean) {
                        isAutoSave = (boolean) obj;
                    }
                    boolean continueToShare = false;
                    // 866: asks the application whether the file is about to be shared
                    Object shareObj = YozoApplication.getInstance().requestValueFromApplication(866);
                    if (shareObj instanceof Boolean) {
                        continueToShare = (boolean) shareObj;
                    }
                    // While a share is pending after a manual save, the dialog stays open and no
                    // media-scan broadcast is sent; auto-saves always close it.
                    if (!continueToShare || isAutoSave) {
                        ProgressDialogUtil.Instance().dissmissSaveNewDialog();

                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(mNewFile);
                        intent.setData(uri);
                        mContext.sendBroadcast(intent);
                    }
                    // Runs on success only and needs a non-null callback; failures never reach the
                    // callback.
                    mFileWriteCallback.onSaveFileEnd(mNewFile, mBinder, mCloseBinder);
                    break;
                case 290:
                    ProgressDialogUtil.Instance().dismissDlg();

                    ProgressDialogUtil.Instance().dissmissSaveNewDialog();

                    // A failed save to a name ending in "pdf" is reported as an export failure.
                    // Other failures show the generic error key and, if sharing is pending, send
                    // request 868 first.
                    if (mNewFile != null && mNewFile.getName().endsWith("pdf")) {
                        YozoApplication.getInstance().performActionFromApplication(746, mContext.getString(R.string.a0001_w1_export_fail));
                    } else {
                        Object sharing = YozoApplication.getInstance().requestValueFromApplication(866);
                        if (sharing instanceof Boolean) {
                            if ((boolean) sharing) {
                                YozoApplication.getInstance().requestValueFromApplication(868);
                            }
                        }
                        AwManager.showErrorKey("w1a001");
                    }
                    break;
            }
            super.handleMessage(msg);

        }
    }

}
