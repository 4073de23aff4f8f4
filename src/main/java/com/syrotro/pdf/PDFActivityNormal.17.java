package com.syrotro.pdf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;
import com.syrotro.BaseLifecycleActivity;
import com.syrotro.HomeActivity;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.pdf.pageturnview.PGReaderViewEventListener;
import com.syrotro.pdf.scrollview.PdfDocumentView;
import com.syrotro.pdf.scrollview.events.CurrentPageListener;
import com.syrotro.pdf.scrollview.events.DocumentViewEventListener;
import com.syrotro.pdf.thumbnail.PDFPlayThumbnailAdapter;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfImagePageObject;
import com.syrotro.pdfium.PdfPageObject;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.pdfium.util.Size;
import com.syrotro.pdfium.util.SizeF;
import com.syrotro.utils.IntentUtils;
import com.syrotro.vivo.pdf.R;
import com.syrotro.widget.FastScrollPreview;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TimerTask;

import com.syrotro.pdf.ActionReporter;
import com.syrotro.pdf.DialogFactory;

public class PDFActivityNormal extends BaseLifecycleActivity implements View.OnClickListener
        , CurrentPageListener
        , DocumentViewEventListener
        , AdapterView.OnItemClickListener
        , PGReaderViewEventListener
        , MoreDialog.ReportListener, PdfSelectDialog.PdfSelectActionInterface
        , PDFPlayThumbnailAdapter.ClickEvent
        , PdfDocumentView.AnnotFindListener {

    private boolean isRunningBackground = false;

    private final PDFHandler mHandler = new PDFHandler();
    private static final int MESSAGE_SHOW_PRESENTATION = 30000;
    private static final int MESSAGE_BACK = 0;
    private static final int MESSAGE_SET_FAST_SCROLL_BAR_HIDDEN = 10005;
    private static final int MESSAGE_SHOW_DOC_VIEW = 10004;
    private static final int MESSAGE_RUN_GET_THUMBNAIL = 10003;
    private static final int MESSAGE_RESET_START_TIME = 20008;
    private static final int MESSAGE_SHOW_ZOOM_TIPS = 20006;
    private static final int MESSAGE_DISMISS_ZOOM_TIPS = 20007;
    private FastScrollPreview fastScrollPreview;
    private int fastScrollThumbSize;

    private Drawable notReadyBG;
    private int[] previewSize = new int[2];

    //页面相应的缩放后缩略数据，以pageID为键
    private final SparseArray<Bitmap> thumbBitmapArray = new SparseArray<>();
    private int pageCount = 1;
    private TextView mZoomToast;

    private String mFilePath;
    private PdfiumCore pdfiumCore;
    private PdfDocument pdfDocument;
    private Handler threadHandler;

    private class PDFHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_BACK:
                    // Leaving optionally opens the home screen before this task is removed from
                    // recents.
                    if (checkToDocManager) {
                        Intent intent = new Intent(PDFActivityNormal.this, HomeActivity.class);
                        intent.putExtra("start from", 1);
                        startActivity(intent);
                    }
                    finishAndRemoveTask();
                    break;
                case MESSAGE_SET_FAST_SCROLL_BAR_HIDDEN:
                    showOrHideFastScrollBar(false, true);
                    showOrHideFastScrollPreview(false);
                    break;
                case MESSAGE_SHOW_DOC_VIEW:
                    int pageID = msg.arg1;
                    Bitmap dbp = (Bitmap) msg.obj;
                    thumbBitmapArray.put(pageID, dbp);

                    // Only a thumbnail for the page the preview shows right now triggers a
                    // refresh; any other one is cached for later scrolling. Removing before
                    // sending folds several arrivals into one refresh.
                    if (pageID == (int) fastScrollPreview.getTag()) {
                        mHandler.removeMessages(MESSAGE_RUN_GET_THUMBNAIL);
                        mHandler.sendEmptyMessage(MESSAGE_RUN_GET_THUMBNAIL);
                    }
                    break;
                case MESSAGE_RUN_GET_THUMBNAIL:
                    int targetPageID = (int) fastScrollPreview.getTag();
                    Bitmap bm = thumbBitmapArray.get(targetPageID);
                    if (bm != null) {
                        // The preview has a fixed height and keeps the page's aspect ratio. For
                        // example, a 200x400 bitmap with a thumb size of 100 gives a factor of
                        // 0.25 and a width of 50.
                        float scaleFactor = fastScrollThumbSize * 1.0f / bm.getHeight();
                        float newWidth = bm.getWidth() * scaleFactor;

                        Drawable drawable = FastScrollPreview.makeFastScrollPreviewDrawable(PDFActivityNormal.this, bm);
                        previewSize[0] = Math.round(newWidth);
                        previewSize[1] = fastScrollThumbSize;

                        fastScrollPreview.setPreviewDrawable(drawable, previewSize);
                    } else {
                        // When the thumbnail is not ready, the placeholder reuses the last size
                        // stored in previewSize.
                        fastScrollPreview.setPreviewDrawable(notReadyBG, previewSize);
                    }
                    // Page IDs are zero-based, but the label shows one-based numbers.
                    fastScrollPreview.setPreviewText(String.valueOf(targetPageID + 1));

                    // This is a window of up to 5 pages on each side, clamped to the document. For
                    // example, with pageCount 8 and target 6, it spans pages 1 to 7. If the target
                    // is past the last page, the end never falls below the target.
                    int startPageNum = Math.max(0, targetPageID - 5);
                    int endPageNum = Math.min(Math.max(pageCount - 1, targetPageID), targetPageID + 5);

                    // The loop walks backwards because removeAt shifts the later indices down.
                    for (int i = thumbBitmapArray.size() - 1; i >= 0; i--) {
                        int id = PDFActivityNormal.this.thumbBitmapArray.keyAt(i);
                        if (!(id == targetPageID && id >= startPageNum && id <= endPageNum)) {
                            Bitmap b = PDFActivityNormal.this.thumbBitmapArray.valueAt(i);
                            if (b != null && !b.isRecycled()) {
                                b.recycle();
                            }
                            PDFActivityNormal.this.thumbBitmapArray.removeAt(i);
                        }
                    }

                    Handler threadHandler = getThreadHandler();
                    // Render requests still queued for an earlier scroll position are dropped
                    // first, so the worker only renders pages near the current target.
                    threadHandler.removeMessages(MESSAGE_RUN_GET_THUMBNAIL);
                    if (thumbBitmapArray.indexOfKey(targetPageID) < 0) {
                        // The target page is queued first so that it renders before its
                        // neighbours.
                        threadHandler.obtainMessage(MESSAGE_RUN_GET_THUMBNAIL, targetPageID, 0, null).sendToTarget();
                    }

                    // Neighbours are queued alternately after and before the target, moving
                    // outwards, and only those inside the window and not yet cached.
                    for (int i = 1; i <= 5; i++) {
                        int nextPage = targetPageID + i;
                        if (nextPage <= endPageNum && thumbBitmapArray.indexOfKey(nextPage) < 0) {
                            threadHandler.obtainMessage(MESSAGE_RUN_GET_THUMBNAIL, nextPage, 0, null).sendToTarget();
                        }
                        int lastPage = targetPageID - i;
                        if (lastPage >= startPageNum && thumbBitmapArray.indexOfKey(lastPage) < 0) {
                            threadHandler.obtainMessage(MESSAGE_RUN_GET_THUMBNAIL, lastPage, 0, null).sendToTarget();
                        }
                    }
                    break;
                case MESSAGE_RESET_START_TIME:
                    scrollStartTime = -1;
                    scrollStartOffset = -1;
                    break;
                case MESSAGE_SHOW_ZOOM_TIPS:
                    String tipsInfo = (String) msg.obj;
                    mZoomToast.setText(tipsInfo);
                    mZoomToast.setVisibility(View.VISIBLE);
                    // Cancelling the pending dismiss restarts the 700 ms timer, so the tip stays
                    // up while zoom changes keep arriving.
                    mHandler.removeMessages(MESSAGE_DISMISS_ZOOM_TIPS);
                    mHandler.sendEmptyMessageDelayed(MESSAGE_DISMISS_ZOOM_TIPS, 700);
                    break;
                case MESSAGE_DISMISS_ZOOM_TIPS:
                    mZoomToast.setVisibility(View.GONE);
                    break;
                case MESSAGE_SHOW_PRESENTATION:
                    boolean showBW = (Boolean) msg.obj;
                    Window window = getWindow();
                    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    // A page wider than it is tall is shown in landscape, and any other page in
                    // portrait.
                    setRequestedOrientation(showBW ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    switchPdfView();
                    break;
            }
            super.handleMessage(msg);

        }
    }


    private class GetProviderFileTask extends AsyncTask<Void, Void, Boolean> {
        private String mTempFileDirectory;
        private String mTempFileName;
        private Uri mFileUri;
        /**
         * -1 means neither known error type, so the generic open-failed message is shown.
         */
        private int mErrorType = -1;
        private final static int ERROR_TYPE_FILE_NOT_FOUND = 0;
        private final static int ERROR_TYPE_SECURITY_EXCEPTION = 1;

        GetProviderFileTask(Uri fileUri, String tempFileDirectory, String tempFileName) {
            this.mFileUri = fileUri;
            this.mTempFileDirectory = tempFileDirectory;
            this.mTempFileName = tempFileName;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean ok = false;
            try {
                String state = Environment.getExternalStorageState();
                // The copy goes to external storage, so it is skipped unless that storage is
                // mounted.
                if (!Environment.MEDIA_MOUNTED.equals(state)) {
                    return false;
                }

                InputStream in = null;
                try {
                    in = getContentResolver().openInputStream(mFileUri);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    mErrorType = ERROR_TYPE_FILE_NOT_FOUND;
                } catch (SecurityException e) {
                    e.printStackTrace();
                    mErrorType = ERROR_TYPE_SECURITY_EXCEPTION;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any failure to open the stream ends here. mErrorType tells the result dialog
                // which message to use.
                if (null == in) {
                    return false;
                }
                File dir = new File(mTempFileDirectory);
                // An existing directory is reused. Otherwise, failing to create it aborts the
                // copy.
                if (!dir.exists() && !dir.mkdirs()) {
                    return false;
                }
                File dstFile = new File(mTempFileDirectory, mTempFileName);
                FileOutputStream fos = new FileOutputStream(dstFile);
                byte[] data = new byte[10240];
                int len = 0;
                // only a copy that reached the end of the stream counts as done
                while (!isCancelled()) {
                    len = in.read(data);
                    if (len <= 0) {
                        ok = true;
                        break;
                    }
                    fos.write(data, 0, len);
                }
                fos.close();
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ok;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // Only a complete copy is opened. The open is posted to the handler, so it runs
                // after onPostExecute returns.
                mFilePath = mTempFileDirectory + File.separator + mTempFileName;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PDFActivityNormal.this.open(mFilePath);
                    }
                });
            } else {
                dismissProgressBar();
                String msg = mErrorType == ERROR_TYPE_FILE_NOT_FOUND ? getResources().getString(R.string.yozo_ui_text_open_failed_file_not_found)
                        : getResources().getString(R.string.yozo_ui_text_open_failed);

                int txtButton = com.syrotro.office.home.ui.R.string.yozo_ui_text_close_document;

                // A missing file and a permission failure both show the file-not-found text with a
                // plain close button.
                if (mErrorType == ERROR_TYPE_FILE_NOT_FOUND || mErrorType == ERROR_TYPE_SECURITY_EXCEPTION) {
                    txtButton = com.syrotro.office.home.ui.R.string.ui_close;
                    msg = getResources().getString(com.syrotro.office.home.ui.R.string.yozo_ui_file_not_found);
                }
                dlgOpenFailed = DialogFactory.createAlertDialog(PDFActivityNormal.this, null, msg, txtButton, 0, 0
                        , (dialog, which) -> onBackPressed()
                        , null, null);
                dlgOpenFailed.show();

                // The start source is read now, while the activity is alive, and only the report
                // itself is delayed by 1500 ms.
                int from = getStartFrom();
                String fromString = IntentUtils.getIntentFrom(PDFActivityNormal.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActionReporter.reportOpenStatus(Integer.toString(3), fromString, from);
                    }
                }, 1500);

            }
        }
    }

    /**
     * The mutable result array carries [success flag, file or exception] from the background
     * thread to onPostExecute.
     */
    ;
    private AlertDialog dlgOpenFailed;

    public interface CloseCallback {
        void onSave();

        void onNoSave();

        void onCancel();
    }

    private class SaveImageTask extends AsyncTask<PdfImagePageObject, Integer, Object[]> {
        @Override
        protected Object[] doInBackground(PdfImagePageObject... pdfPageObjects) {
            OutputStream to = null;
            Object[] result = new Object[2];
            try {
                if (null != pdfPageObjects[0]) {
                    File imageFile = getImageFileName("pdf.png", false);
                    try {
                        to = new FileOutputStream(imageFile);

                        PdfPageObject imagePageObject = pdfPageObjects[0];
                        RectF bbox = imagePageObject.getRectF();
                        SizeF sz = pdfiumCore.getPagePointSize(pdfDocument, imagePageObject.getPageIndex());
                        // The bitmap covers only the image object's bounding box, truncated to
                        // whole pixels.
                        Bitmap bm = Bitmap.createBitmap((int) bbox.width(), (int) bbox.height(), Bitmap.Config.ARGB_8888);

                        // The page is drawn at its point size and shifted by minus the box origin,
                        // so the box's top-left lands at the bitmap's origin. One point maps to
                        // one pixel.
                        pdfiumCore.renderPageBitmap(pdfDocument, bm, imagePageObject.getPageIndex(), -(int) bbox.left, -(int) bbox.top, (int) sz.getWidth(), (int) sz.getHeight(), false);
                        bm.compress(Bitmap.CompressFormat.PNG, 100, to);
                        to.flush();
                        result[0] = Boolean.TRUE;
                        result[1] = imageFile;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // A partly written PNG is removed so that no broken file is left behind.
                        if (null != imageFile)
                            imageFile.delete();
                        result[0] = Boolean.FALSE;
                        result[1] = null;
                    } finally {
                        if (null != to)
                            to.close();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                result[0] = Boolean.FALSE;
                // Exceptions from outside the inner block, such as a failing close, are stored in
                // result[1]. onPostExecute reads result[1] as a File only on success.
                result[1] = e;
            }


            return result;
        }


        @Override
        protected void onPostExecute(Object[] result) {
            boolean dlg = (boolean) result[0];

            if (dlg) {
                showToastMessage(getResources().getString(com.syrotro.office.base.R.string.yozo_save_image_success));
                File imageFilePath = (File) result[1];
                if (null != imageFilePath) {
                    // The media scanner is told about the new file so that galleries can list it.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFilePath));
                    sendBroadcast(intent);
                }

            } else {
                showToastMessage(getResources().getString(com.syrotro.office.base.R.string.yozo_save_image_failed));
            }


        }

        @Override
        protected void onCancelled(Object[] objects) {
            showToastMessage(getResources().getString(com.syrotro.office.base.R.string.yozo_save_image_failed));
        }
    }

    private long scrollStartTime = -1;
    private int scrollStartOffset = -1;
    private int startFrom = 0;


    private class CopyImageTask extends AsyncTask<PdfImagePageObject, Integer, Object[]> {
        @Override
        protected Object[] doInBackground(PdfImagePageObject... pdfPageObjects) {
            OutputStream to = null;
            Object[] result = new Object[2];
            // The flag starts as TRUE, so it stays set unless a failure clears it.
            result[0] = Boolean.TRUE;
            try {

                if (null != pdfPageObjects[0]) {
                    File imageFile = getImageFileName("tmp.png", true);
                    try {
                        to = new FileOutputStream(imageFile);

                        PdfPageObject imagePageObject = pdfPageObjects[0];
                        RectF bbox = imagePageObject.getRectF();
                        SizeF sz = pdfiumCore.getPagePointSize(pdfDocument, imagePageObject.getPageIndex());
                        Bitmap bm = Bitmap.createBitmap((int) bbox.width(), (int) bbox.height(), Bitmap.Config.ARGB_8888);

                        pdfiumCore.renderPageBitmap(pdfDocument, bm, imagePageObject.getPageIndex(), -(int) bbox.left, -(int) bbox.top, (int) sz.getWidth(), (int) sz.getHeight(), false);
                        bm.compress(Bitmap.CompressFormat.PNG, 100, to);
                        to.flush();
                        result[0] = Boolean.TRUE;
                        result[1] = imageFile;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (null != imageFile)
                            imageFile.delete();
                        result[0] = Boolean.FALSE;
                        result[1] = null;
                    } finally {
                        if (null != to)
                            to.close();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                result[0] = Boolean.FALSE;
                result[1] = e;
            }


            return result;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            boolean dlg = (boolean) result[0];

            if (dlg) {
                File imageFilePath = (File) result[1];
                if (null != imageFilePath) {
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip holds the temporary PNG's absolute path parsed as a Uri.
                    ClipData clip = ClipData.newUri(getContentResolver(), "EIOData Format Image", Uri.parse(imageFilePath.getAbsolutePath()));
                    if (clipboardManager != null) {
                        clipboardManager.setPrimaryClip(clip);

                    }
                }
                showToastMessage(getResources().getString(R.string.yozopdf_text_copied));

            } else {
                showToastMessage(getResources().getString(R.string.yozopdf_copy_failed));
            }
        }
    }

    private class PlayPdfTask extends AsyncTask<Void, Void, Void> {

        private final Size pageSize;
        private final Size bmpSize;

        private Bitmap bmp = null;

        public PlayPdfTask(Size pageSize, Size screenSize) {
            this.pageSize = pageSize;
            // The page is fitted inside the screen and then rendered 1.25 times larger. For
            // example, a 600x800 page on a 1080x1920 screen gives min(1.8, 2.4) = 1.8, times 1.25
            // = 2.25, so the bitmap is 1350x1800.
            float ratio = Math.min((float) screenSize.getWidth() / pageSize.getWidth(), (float) screenSize.getHeight() / pageSize.getHeight());
            ratio *= 1.25f;
            bmpSize = new Size((int) (pageSize.getWidth() * ratio), (int) (pageSize.getHeight() * ratio));
        }

        private Dialog dlgLoading;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dlgLoading = new PlayLoadingDialog(PDFActivityNormal.this);
            dlgLoading.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            PdfiumCore core = getCore();
            PdfDocument document = getDocument();
            if (core == null || document == null)
                return null;
            bmp = Bitmap.createBitmap(bmpSize.getWidth(), bmpSize.getHeight(), Bitmap.Config.ARGB_8888);
            // Page 0 must be open before it can be rendered.
            if (!document.hasPage(0)) {
                core.openPage(document, 0);
            }
            core.renderPageBitmap(document, bmp, 0, 0, 0, bmpSize.getWidth(), bmpSize.getHeight());

            try {
                // The loading dialog stays up at least 400 ms after rendering.
                Thread.sleep(400);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                if (dlgLoading != null && dlgLoading.isShowing()) {
                    dlgLoading.dismiss();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            showPresation(bmp);
            boolean showBW = pageSize.getWidth() > pageSize.getHeight();
            // The fullscreen and orientation switch follows 200 ms after the bitmap is shown. The
            // landscape choice is made from the page shape.
            Message message = mHandler.obtainMessage(MESSAGE_SHOW_PRESENTATION, showBW);

            mHandler.sendMessageDelayed(message, 200);
        }
    }

    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            // TimerTask runs on the timer's own thread, so the work is posted to the main-thread
            // handler.
            mHandler.post(() -> {
                // Nothing is shown while the activity is in the background or when there is no
                // display to present on.
                if (!isRunningBackground && getCurrentDisplay() != null) {
                    showPresation();
                }
            });

        }
    }
}
