/*
 * Sends a file to be printed in one of two ways. The first goes through the framework
 * PrintManager, with an adapter that streams the file's bytes unchanged. The second launches a
 * fixed external share-to-print activity, passing the file's content URI and extras that describe
 * an earlier conversion. The single Context held by the helper serves for system services,
 * resources, URI grants and activity launches. Callers can use isSupportPrint to check that the
 * fixed component resolves before calling printVivo. In the framework path the print system drives
 * the adapter through onLayout, then onWrite, then onFinish.
 */
package com.syrotro;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.util.Log;

import app.util.ErrorLogger;

import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.office.home.ui.R;
import com.syrotro.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * desc for:打印
 */
public class PrintHelper {
    public static final String IMGTYPE = "image/*";
    public static final String PDFTYPE = "application/pdf";
    /**
     * 分享的全程
     */
    private static final String PRIVATE_PACKAGE_NAME="com.android.bips";
    /**
     * Together with the package constant, this names the exact component that isSupportPrint and
     * printVivo target, so only that activity is considered.
     */
    private static final String PRINT_ACTIVITY_NAME="com.android.bips.share.SharePrintActivity";

    private Context context;

    public PrintHelper(Context context) {
        this.context = context;
    }

    public boolean isActivityExist(Intent intent) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        // MATCH_DEFAULT_ONLY limits resolution to activities that accept the default category,
        // matching what a plain startActivity with this intent would find.
        return packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    public boolean isSupportPrint() {
        ComponentName componentName = new ComponentName(
                PRIVATE_PACKAGE_NAME,
                PRINT_ACTIVITY_NAME);
        Intent intent = new Intent();
        intent.setComponent(componentName);
        // The probe uses ACTION_SEND_MULTIPLE, while printVivo launches with ACTION_SEND.
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        return isActivityExist(intent);
    }

    /**
     * @param filePath 打印的文件路径
     * @param loadingDialog 加载dialog,可为null，内部系统dismiss loadingDialog
     * @param jobName 打印任务名称,可为null,为null时，使用filePath
     */
    public void print(String filePath,Dialog loadingDialog,String jobName) {

        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);

        // The attributes built here are initial defaults for the print dialog, where the user can
        // still change them.
        PrintAttributes.Builder builder = new PrintAttributes.Builder();

        //设置颜色模式，有黑白[COLOR_MODE_MONOCHROME]和彩色[COLOR_MODE_COLOR]
        builder.setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME);

        //设置边框距
        builder.setMinMargins(new PrintAttributes.Margins(300, 200, 300, 200));

        //设置默认打印方向
        PrintAttributes.MediaSize mediaSize = PrintAttributes.MediaSize.ISO_A4;
        mediaSize = mediaSize.asLandscape();
        builder.setMediaSize(mediaSize);

        // When jobName is null, the file path becomes the visible job name. The adapter takes the
        // dialog so it can dismiss it once writing ends.
        printManager.print((jobName==null?filePath:jobName), new MyPrintPdfAdapter(filePath,loadingDialog), builder.build());
    }

    public void printVivo(File destFile, String fileName, boolean start, int status, int fileType, long convertBeginTime) {
        if(context == null)
            return;
        if (destFile != null && destFile.exists()) {

            ComponentName componentName = new ComponentName(
                    PRIVATE_PACKAGE_NAME,
                    PRINT_ACTIVITY_NAME);

            Intent intent = new Intent();
            intent.setComponent(componentName);
            intent.setAction(Intent.ACTION_SEND);
            if(start){
                // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity, so start
                // should be true for application or service contexts.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.setType(fileName);
            Uri fileUri = FileUtil.getFileUri(context,destFile);
            // Without a URI there is nothing for the receiving activity to open, so the method
            // returns silently.
            if(fileUri == null)
                return;
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            // For example, status 2 sets both flags true, status 1 sets only PrintFileResult, and
            // status 0 sets both false.
            intent.putExtra("PrintFileResult", status != 0);
            intent.putExtra("IsBeyondLimit", status == 2);
            // A begin time of 0 means no conversion was timed. Any other value yields the elapsed
            // milliseconds up to this call.
            if(convertBeginTime == 0){
                intent.putExtra("ConversionTime", 0);
            }else{
                intent.putExtra("ConversionTime", System.currentTimeMillis() - convertBeginTime);
            }
            int type = 0;
            // Remaps the caller's code before it is sent: 1 becomes 3, 2 becomes 1, 3 becomes 2,
            // and any other value stays 0.
            switch (fileType) {
                case 1:
                    type = 3;
                    break;
                case 2:
                    type = 1;
                    break;
                case 3:
                    type = 2;
                    break;
            }
            intent.putExtra("IsExcel", fileType == 2);
            intent.putExtra("fileType", type);
            Log.e("time", "time:" + (System.currentTimeMillis() - convertBeginTime));
            try {
                // The receiving package is granted read and write access to the URI before launch,
                // because otherwise it could not open this app's content URI.
                context.getApplicationContext().grantUriPermission(PRIVATE_PACKAGE_NAME,
                        fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                context.startActivity(intent);
            } catch (Throwable e) {
                ErrorLogger.writeException(e);
                ToastUtil.showShort(context.getString(R.string.yozo_ui_found_no_app));
            }
        }
    }

    class Builder{

    }
    /**
     * 打印PDF
     */
    private class MyPrintPdfAdapter extends PrintDocumentAdapter {

        private String filePath;
        private Dialog loadingDialog;
        MyPrintPdfAdapter(String filePath,Dialog loadingDialog) {
            this.filePath = filePath;
            this.loadingDialog = loadingDialog;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                             CancellationSignal cancellationSignal, LayoutResultCallback callback,
                             Bundle metadata) {

            // A cancelled layout has to be reported through the callback, or the print system
            // keeps waiting for a result.
            if (cancellationSignal.isCanceled()) {
                callback.onLayoutCancelled();
                return;
            }
            File file = new File(filePath);
            if (!file.exists()) {
                //文件不存在，显示原因
                String failure = context.getResources().getString(R.string.yozo_ui_page_zero);
                callback.onLayoutFailed(failure);
                return;
            }

            // No page count is set, so the page count stays unknown. Passing true for changed
            // makes the system request a fresh onWrite.
            PrintDocumentInfo pdi = new PrintDocumentInfo.Builder("name").setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
            callback.onLayoutFinished(pdi, true);
        }

        @Override
        public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                            CancellationSignal cancellationSignal, WriteResultCallback callback) {

            // Cancellation is checked only once before copying starts; it is not checked during
            // the copy loop.
            if (cancellationSignal.isCanceled()) {
                callback.onWriteCancelled();
                return;
            }
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(filePath);
                out = new FileOutputStream(destination.getFileDescriptor());
                byte[] buf = new byte[1024];
                int bytesRead;
                // read returns -1 at end of file, which ends the loop. The requested pages are
                // ignored and the whole file is copied as is.
                while ((bytesRead = in.read(buf)) > 0) {
                    out.write(buf, 0, bytesRead);
                }
                // The callback reports ALL_PAGES because the full document was written, whatever
                // range was requested.
                callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                if (null != loadingDialog) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
                callback.onWriteFailed(e.toString());
            } finally {
                // Each stream is closed in its own try block, so a failure closing the output
                // still lets the input be closed.
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // onFinish runs after the job ends, cancellations and failures included, so the dialog
            // is also dismissed on paths where onWrite never reached its own dismiss.
            if (loadingDialog != null) {
                loadingDialog.dismiss();//打印完成，记得取消dialog
            }
        }
    }
}
