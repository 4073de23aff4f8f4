/*
 * Bound Android service that renders the first page of a text, PDF or other document into a JPEG
 * thumbnail and reports the outcome to remote callbacks. A client binds with the source path in
 * the intent, registers callbacks, then calls startConversion, which posts the work to the
 * main-thread handler and arms a repeating timeout. processFileThumbnail picks a route by
 * extension: text pages are drawn at once, PDFs are rendered on an AsyncTask, and other files go
 * to an OfficeToPictureKit whose listener is this service. Bitmaps pass through
 * onConversionResult4FirstBitmap, which saves them under the file's signature code.
 * onConversionResult broadcasts a reply bundle carrying a result code and cancels the timeout.
 */
package com.syrotro.thumbnail_service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.java.awt.image.BufferedImage;
import com.syrotro.aidl.thumbnail.IThumbnailConversion;
import com.syrotro.aidl.thumbnail.IThumbnailConversionCallback;
import com.syrotro.android.file.BaseFileConfig;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfPasswordException;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.pdfium.util.SizeF;
import com.syrotro.share.FileShareUriUtil;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.IConversionListener;
import com.syrotro.utils.IOfficeToPictureKit;
import com.syrotro.utils.OfficeToPictureKit;
import com.syrotro.vivo.txtreader.model.TxtModel;
import com.syrotro.vivo.txtreader.view.PageView;

import emo.commonkit.image.ImageKit;
import emo.main.SystemConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class OfficeThumbnailService extends Service implements IConversionListener {

    /**
     * Intent extra key that onBind reads the source file path from.
     */
    public final String KEY_THUMBNAIL_FILE_PATH = "thumbnail_file_path";
    /**
     * Used as both the initial delay and the repeat period of the timeout task, in milliseconds.
     */
    public final long TIME_OUT_PERIOD = 15000L;//转码超时的超时周期

    /**
     * Stays 0 in this class; the numbered subclasses set it in their constructors, and it appears
     * in the log lines and through getCode.
     */
    protected int mServiceCode;
    /**
     * Set on each bind; startConversion processes this path and the timeout reports it.
     */
    protected String mFilePath;
    /**
     * FileUtil signature of the current source file, used as the thumbnail file name in the cache
     * directory; only updated when the file exists.
     */
    private String mSignatureCode;
    /**
     * Current office converter; replaced for every office file and released in onConversionResult
     * after a successful result.
     */
    private IOfficeToPictureKit officeToPictureKit;
    /**
     * Pending timeout task, read and replaced only while holding the service's monitor.
     */
    private TimerTask mTimeoutTask;

    /**
     * Created with the constructing thread's looper, which is the main thread for a service, so
     * posted processing runs there.
     */
    private final Handler mHandler = new Handler();
    /**
     * One timer thread runs every timeout task; it is cancelled in onDestroy.
     */
    private final Timer mTimer = new Timer();
    /**
     * Clients registered through the binder; RemoteCallbackList drops entries whose process dies.
     */
    private final RemoteCallbackList<IThumbnailConversionCallback> mCallbacks = new RemoteCallbackList<>();

    private void doConversion4FirstBitmap(String filePath){
        // Starts only with an idle converter; otherwise it reports -1 at once so clients still get
        // a reply.
        if(officeToPictureKit != null && !officeToPictureKit.isRunning()){
            officeToPictureKit.doConversion4FirstBitmap(filePath);
        }else{
            onConversionResult(filePath, -1, null, "");
        }
    }

    /**
     * 处理文件缩略图
     * @param filePath 文件路径
     */
    private void processFileThumbnail(String filePath){
        String failedMsg = null;
        if (TextUtils.isEmpty(filePath)){
            failedMsg = "file path not found";
        } else {
            File file = new File(filePath);
            if (file.exists()){
                mSignatureCode = FileUtil.getFileSignatureCode(filePath);
                String fileName = file.getName().toLowerCase();
                // Extensions are matched case-insensitively, so "Report.TXT" becomes "report.txt"
                // and takes the text route; anything else without ".txt" or ".pdf", including
                // names with no extension, goes to the office converter.
                if (fileName.endsWith(".txt")) {
                    processTxtFileThumbnailNormal(filePath);
                } else if (fileName.endsWith(".pdf")) {
                    processPdfFileThumbnailNormal(filePath);
                } else {
                    processOfficeFileThumbnailNormal(filePath);
                }
            } else {
                failedMsg = "file not found";
            }
        }
        // Only a missing path or a missing file reports here, with -4; each route reports its own
        // outcome.
        if (failedMsg != null){
            onConversionResult(filePath, -4, null, failedMsg);
        }
    }

    /**
     * office首页转图片
     */
    private void processOfficeFileThumbnailNormal(String filePath){
        // Global flags set before the converter is built; nothing in this class resets them.
        SystemConfig.IS_DOCUMENT_CONVERSION = true;
        SystemConfig.PHONE = true;

        // The previous converter is cancelled and disposed before it is replaced, so this service
        // drives only one at a time.
        if (officeToPictureKit != null) {
            officeToPictureKit.cancel();
            officeToPictureKit.dispose();
        }
        officeToPictureKit = new OfficeToPictureKit(this);
        officeToPictureKit.setConversionListener(this);
        doConversion4FirstBitmap(filePath);
    }

    /**
     * 打开PDF文件
     */
    private void processPdfFileThumbnailNormal(String filePath){
        File file = new File(filePath);
        PdfiumCore pdfiumCore = null;
        PdfDocument pdfDocument = null;
        ParcelFileDescriptor fd = null;
        try {
            pdfiumCore = new PdfiumCore(this);
            // On success the descriptor is handed to newDocument and this method does not close
            // it; the catch blocks close it.
            fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfDocument = pdfiumCore.newDocument(fd);
        } catch (PdfPasswordException e) {
            //密码异常
            closeQuietly(fd);
            onConversionResult(filePath, -2, null, "failed to open the file");
            return;
        } catch (Exception e) {
            closeQuietly(fd);
            // -1 when FileUtil still sees a PDF that would not open, -3 when isPdfFile rejects the
            // file.
            int code = FileUtil.isPdfFile(file) ? -1 : -3;
            onConversionResult(filePath, code, null, "failed to open the file");
            return;
        }
        // Rendering and saving move off the calling thread; the task closes the document when it
        // finishes.
        ProcessPdfThumbnailTask task = new ProcessPdfThumbnailTask(this, filePath, pdfiumCore, pdfDocument);
        task.execute();
    }

    /**
     * A null descriptor is skipped and close errors are swallowed, so the error paths need no
     * further handling.
     */
    private static void closeQuietly(ParcelFileDescriptor fd) {
        if (fd == null) {
            return;
        }
        try {
            fd.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * 处理txt文件的首页缩略图
     */
    private void processTxtFileThumbnailNormal(String filePath){
        // Page 0 is laid out in black text; if no page comes back, the bitmap stays null.
        TxtModel txtModel = TxtModel.getPrintTxtModelInstance(this, filePath, Color.BLACK);
        PageView page = txtModel.getPage(0);
        Bitmap bitmap = null;
        if (page != null){
            // Float page size is truncated to whole pixels; RGB_565 carries no alpha channel.
            bitmap = Bitmap.createBitmap((int) page.getWidth(), (int) page.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            txtModel.drawPageBitmap(0, canvas);
        }

        txtModel.dispose();
        // A null bitmap here is reported as -1, because the instanceof check in
        // onConversionResult4FirstBitmap fails for null.
        onConversionResult4FirstBitmap(filePath, bitmap);
    }

    /**
     * Replaces any existing file at the path with a quality-100 JPEG; returns false for a null or
     * recycled bitmap or when writing throws.
     */
    public static boolean saveBitmap(Bitmap bitmap, String filePath){
        if (bitmap == null || bitmap.isRecycled()){
            return false;
        }

        boolean result = false;
        File file = new File(filePath);
        if (file.exists()){
            file.delete();
        }

        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            result = true;
        } catch (Exception e){
            result = false;
        }
        return result;
    }

    public int getCode() {
        return mServiceCode;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("Thumbnail", "********** OfficeThumbnailService" + mServiceCode + " onBind !!!");
        // The path is read on every bind, and the binder reads mFilePath when its methods run.
        mFilePath = intent.getStringExtra(KEY_THUMBNAIL_FILE_PATH);
        return new ConversionBinder();
    }

    @Override
    public synchronized void onConversionResult(String filePath, int result, Uri imgUri, String message) {
        Log.i("Thumbnail", "onConversionResult, filePath = " + filePath + ", result = " + result + ", imgUri = " + imgUri + ", message = " + message);
        // One bundle is built and sent to every client.
        Bundle reply = OfficeThumbnailUtils.generateReplyBundle(this, result, filePath, imgUri);
        // beginBroadcast must be paired with finishBroadcast; a RemoteException from one client is
        // logged and the loop goes on to the rest.
        final int N = mCallbacks.beginBroadcast();
        for (int i=0; i<N; i++){
            IThumbnailConversionCallback client = mCallbacks.getBroadcastItem(i);
            if (client != null){
                try {
                    client.onConversionReply(reply);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        mCallbacks.finishBroadcast();

        // A -10 timeout result leaves the task scheduled so it fires again; any other result
        // cancels it.
        if (result != -10 && mTimeoutTask != null) {
            mTimeoutTask.cancel();
            mTimeoutTask = null;
        }

        // The converter is released only on result 0; after a failure it stays until the next
        // office file cancels and disposes it.
        if ((result == 0) && (officeToPictureKit != null)) {
            officeToPictureKit.cancel();
            officeToPictureKit.dispose();
            officeToPictureKit = null;
        }
    }

    @Override
    public void onConversionResult4FirstBitmap(String filePath, Object bitmapObj) {
        Log.i("Thumbnail", "onConversionResult4FirstBitmap, " + filePath);
        if (bitmapObj instanceof Bitmap){
            Bitmap bitmap = (Bitmap) bitmapObj;
            // The thumbnail is named after the signature with no extension, for example
            // "<cache>/<signature>".
            String imgFilePath = new File(BaseFileConfig.getThumbnailCachePath()).getAbsolutePath()
                    + File.separator + mSignatureCode;
            boolean saveResult = saveBitmap(bitmap, imgFilePath);
            // The bitmap is recycled whether saving worked or not, so callers must not use it
            // afterwards.
            if (!bitmap.isRecycled()){
                bitmap.recycle();
            }

            Uri imgUri = null;
            if (saveResult) {
                File f = new File(imgFilePath);
                // A share URI is tried first, then getFileUriFromOpenData as the fallback.
                imgUri = FileShareUriUtil.getFileUri(this, f, "", true);//获取文件Uri
                if (imgUri == null) {
                    imgUri = FileShareUriUtil.getFileUriFromOpenData(this, f);//获取导出数据Uri
                }
            }
            // 0 only when both the save and a URI succeed; otherwise -5.
            int innerResult  = (saveResult && (imgUri != null)) ? 0 : -5;
            onConversionResult(filePath, innerResult, imgUri, innerResult == 0 ? "saveBitmap successfully" : "saveBitmap failed");
        } else {
            // A null or non-Bitmap object is reported as -1.
            onConversionResult(filePath, -1, null, "");
        }
    }

    @Override
    public void onConversionUpdate(int percent, String message) {
        // Progress is only logged and not forwarded to clients.
        Log.i("Thumbnail", "onConversionUpdate, " + message);
    }

    @Override
    public void onDestroy() {
        Log.i("Thumbnail", "********** OfficeThumbnailService" + mServiceCode + " onDestroy !!!");
        // The timer and the callback list are shut down before the superclass teardown.
        mTimer.cancel();
        mCallbacks.kill();
        super.onDestroy();
        // Ends the whole process, so static state such as the SystemConfig flags is not carried
        // into a later start.
        System.exit(0);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("Thumbnail", "********** OfficeThumbnailService" + mServiceCode + " onStartCommand !!!");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("Thumbnail", "********** OfficeThumbnailService" + mServiceCode + " onUnbind !!!");
        return super.onUnbind(intent);
    }

    /**
     * pdf首页图转图片任务类
     */
    private static class ProcessPdfThumbnailTask extends AsyncTask<Void, Void, Boolean>{

        /**
         * Weak reference, so a pending task does not keep the service reachable.
         */
        private final WeakReference<OfficeThumbnailService> officeThumbnailWeakReference;
        private final String filePath;
        private final PdfiumCore pdfiumCore;
        private final PdfDocument pdfDocument;

        public ProcessPdfThumbnailTask(OfficeThumbnailService officeThumbnailService, String filePath,
                                PdfiumCore pdfiumCore, PdfDocument pdfDocument){
            this.officeThumbnailWeakReference = new WeakReference<>(officeThumbnailService);
            this.filePath = filePath;
            this.pdfiumCore = pdfiumCore;
            this.pdfDocument = pdfDocument;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            OfficeThumbnailService officeThumbnailService = officeThumbnailWeakReference.get();
            // If the service was collected, onPostExecute also finds it gone and reports nothing.
            if (officeThumbnailService == null)
                return false;
            if (pdfiumCore == null || pdfDocument == null){
                return true;
            }

            // A failure to load page 0 closes the document and returns false, which onPostExecute
            // reports as -1.
            if (!pdfDocument.hasPage(0)){
                try {
                    pdfiumCore.openPage(pdfDocument, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    pdfiumCore.closeDocument(pdfDocument);
                    return false;
                }
            }

            try {
                SizeF sizeF = pdfiumCore.getPagePointSize(pdfDocument, 0);
                int thumbnailWidth = 800;
                float radio = sizeF.getWidth()/ sizeF.getHeight();
                // Width is fixed at 800 and height follows the aspect ratio: a 595 by 842 point
                // page gives ratio 0.7067 and height 1132.
                int thumbnailHeight = (int) (thumbnailWidth / radio);
                Bitmap bitmap = Bitmap.createBitmap(thumbnailWidth, thumbnailHeight, Bitmap.Config.RGB_565);
                pdfiumCore.renderPageBitmap(pdfDocument, bitmap, 0, 0, 0, thumbnailWidth, thumbnailHeight);
                // Runs on the background thread, so saving, the URI lookup and the broadcast all
                // happen there.
                officeThumbnailService.onConversionResult4FirstBitmap(filePath, bitmap);
            } catch (Exception e) {
                // Logged and returns false, so onPostExecute reports -1 for this failure.
                e.printStackTrace();
                return false;
            } finally {
                // The document is closed on success and on failure alike.
                pdfiumCore.closeDocument(pdfDocument);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isSuccessful) {
            super.onPostExecute(isSuccessful);
            // Only a failure goes on to report, on the main thread, as -1.
            if (isSuccessful)
                return;

            OfficeThumbnailService officeThumbnailService = officeThumbnailWeakReference.get();
            if (officeThumbnailService == null)
                return;
            officeThumbnailService.onConversionResult(filePath, -1, null,"");
        }
    }

    /**
     * doc文件属性缩略图任务类
     */
    private static class ProcessDocPropsThumbnailTask extends AsyncTask<Void, Void, Boolean>{
        private final WeakReference<OfficeThumbnailService> officeThumbnailWeakReference;
        private final String filePath;
        private final String imagePath;

        public ProcessDocPropsThumbnailTask(OfficeThumbnailService officeThumbnailService, String filePath, String imagePath){
            this.officeThumbnailWeakReference = new WeakReference<>(officeThumbnailService);
            this.filePath = filePath;
            this.imagePath = imagePath;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            OfficeThumbnailService officeThumbnailService = officeThumbnailWeakReference.get();
            if (officeThumbnailService == null)
                return false;

            // Android's decoder is tried first; ImageKit is the fallback for images it cannot
            // read.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap == null){
                BufferedImage image = ImageKit.getImage1(imagePath, 0, 0, false, null, null);
                if(image == null){
                    return false;
                }
                Bitmap whiteBIM = null;
                Bitmap rawBIM = image.getBitmap();
                int reqW = 800;
                // Height is scaled to an 800-pixel width: a 1600 by 1200 image gives 800 / 1.333 =
                // 600.
                int reqH = (int) (reqW / (rawBIM.getWidth() / (rawBIM.getHeight() * 1.0f)));
                whiteBIM = Bitmap.createBitmap(reqW, reqH, Bitmap.Config.RGB_565); //此图设置成RGB_565, 并添加白色背景
                Canvas c = new Canvas(whiteBIM);
                // Painted white first so transparent areas come out white in the alpha-less
                // RGB_565 bitmap.
                c.drawColor(Color.WHITE);
                c.drawBitmap(rawBIM, new Rect(0, 0, rawBIM.getWidth(), rawBIM.getHeight()), new Rect(0, 0, reqW, reqH), null);
                // The source is recycled once it has been drawn into the scaled copy.
                rawBIM.recycle();
                officeThumbnailService.onConversionResult4FirstBitmap(filePath, whiteBIM);
            }else{
                officeThumbnailService.onConversionResult4FirstBitmap(filePath, bitmap);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isSuccessful) {
            super.onPostExecute(isSuccessful);
            if (isSuccessful)
                return;

            OfficeThumbnailService officeThumbnailService = officeThumbnailWeakReference.get();
            if (officeThumbnailService == null)
                return;
            // On failure the same file goes through the full office conversion instead.
            officeThumbnailService.processOfficeFileThumbnailNormal(filePath);
        }
    }

    /**
     * Binder returned to clients; its methods run on binder threads, not the main thread.
     */
    private class ConversionBinder extends IThumbnailConversion.Stub{

        @Override
        public void startConversion() throws RemoteException{
            Log.i("Thumbnail", "********** OfficeThumbnailService" + mServiceCode + ".startConversion = " + mFilePath);

            // Work runs on the main-thread handler after 50 ms, so this call returns before the
            // conversion starts.
            mHandler.postDelayed(() -> processCurrentFile(), 50);
            // First fires after 15 s and then every 15 s, reporting -10 each time until a
            // conversion result arrives or onDestroy cancels the timer.
            synchronized (OfficeThumbnailService.this) {
                // Any earlier timeout is cancelled, so repeated calls leave only one task active.
                if (mTimeoutTask != null) {
                    mTimeoutTask.cancel();
                }
                mTimeoutTask = new TimerTask() {
                    @Override
                    public void run() {
                        onConversionResult(mFilePath, -10, null, "conversion time out !!!");
                    }
                };
                mTimer.schedule(mTimeoutTask, TIME_OUT_PERIOD, TIME_OUT_PERIOD);
            }
        }

        private void processCurrentFile() {
            processFileThumbnail(mFilePath);
        }

        @Override
        public boolean registerCallback(IThumbnailConversionCallback callback) throws RemoteException {
            // Returns false once the list has been killed in onDestroy.
            return mCallbacks.register(callback);
        }

        @Override
        public boolean unregisterCallback(IThumbnailConversionCallback callback) throws RemoteException {
            return mCallbacks.unregister(callback);
        }
    }

}
