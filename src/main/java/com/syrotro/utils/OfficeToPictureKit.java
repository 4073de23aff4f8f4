/*
 * Renders the first page of an office document into a Bitmap in the background and hands it to a
 * listener. doConversion4FirstBitmap checks the file, marks the kit running and asks the shared
 * application instance to open the file, with this object as the callback. openFileResult then
 * either starts DocumentConversionTask or, after 100 ms, closes the file and reports failure. The
 * task picks a word-processing, presentation or sheet renderer from the type of the active pane,
 * and onPostExecute delivers the bitmap. The isRunning flag is shared between the callbacks and
 * the background task; setConversionListener must be called first, because several paths call the
 * listener without a null check.
 */
package com.syrotro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import app.layout.PageLayoutView;
import app.layout.SectionView2;
import layout.view.LayoutRoot;

import com.android.java.awt.Dimension;
import com.syrotro.office.IYozoApplication;

import emo.commonkit.UndoHelper;
import emo.commonkit.Units;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.YozoApplication;
import emo.pg.model.PgModelUtil;
import emo.pg.model.Presentation;
import emo.pg.view.PresentationView;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.view.BaseView;
import emo.ss.ctrl.SheetView;
import emo.wp.control.EWord;
import emo.wp.control.PageRenderer;

import java.io.File;

public class OfficeToPictureKit implements IOfficeToPictureKit, IYozoApplication.OpenCallback {
    private final Context context;
    /**
     * Kept so that cancel() can interrupt a conversion that is already running.
     */
    private AsyncTask<Void, Integer, Integer> task;
    /**
     * Set when a conversion starts, and cleared on failure, cancel, dispose and task completion; a
     * second request while it is set is rejected, and the task checks it before allocating a
     * bitmap.
     */
    private boolean isRunning = false;
    private IConversionListener conversionListener;
    private String filePath;
    private String fileName;
    protected int mScreenWidth;
    protected int mScreenHeight;

    private YozoApplication yozoApplication;
    /**
     * Makes openFileResult act once per conversion: the first result is handled and later ones,
     * including closeFile's -1, are ignored until the next conversion resets it.
     */
    private boolean layoutComplete = false;
    /**
     * doConversion4FirstBitmap always sets this to true; while it is true the task keeps its
     * rendered bitmap and onPostExecute reports it.
     */
    private boolean isCreateBitmap = false;
    /**
     * 文档首页的图片
     */
    private Bitmap firstBitmap = null;

    public OfficeToPictureKit(Context context) {
        this.context = context;
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
    }

    @Override
    public void setConversionListener(IConversionListener conversionListener) {
        this.conversionListener = conversionListener;
    }

    /**
     * The flag is cleared first so a task that has not yet allocated a bitmap skips rendering;
     * task.cancel(true) also means onPostExecute is not called, so the listener gets no result.
     */
    @Override
    public void cancel() {
        try {
            isRunning = false;
            if (null != task && !task.isCancelled()) {
                task.cancel(true);
            }
            try {
                if (yozoApplication != null) {
                    yozoApplication.closeFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Errors from closeFile are printed and swallowed, so the reference is dropped even
            // when closing fails.
            yozoApplication = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    /**
     * Unlike cancel(), this leaves any running task alone, and when no application instance is
     * held it changes nothing, not even isRunning.
     */
    @Override
    public void dispose() {
        if (null != yozoApplication) {
            try {
                yozoApplication.closeFile();

            } catch (Exception e) {
                e.printStackTrace();
            }
            yozoApplication = null;
            isRunning = false;
        }
    }

    @Override
    public void doConversion4FirstBitmap(String filePath) {
        // A missing file, or a conversion that is already underway, is reported with code -1 and a
        // message, and no state changes.
        File docFile = new File(filePath);
        if (!docFile.exists()) {
            conversionListener.onConversionResult(filePath, -1, null, "file not found");
            return;
        }
        if (isRunning) {
            conversionListener.onConversionResult(filePath, -1, null, "file in process");
            return;
        }
        layoutComplete = false;
        isRunning = true;
        task = null;
        this.filePath = filePath;
        // The display name is the text after the last '/'; a path with no '/' gives index -1 + 1 =
        // 0, so the whole path is used.
        int pos = filePath.lastIndexOf("/");
        String docName = this.filePath.substring(pos + 1);
        this.fileName = docName;
        //创建首页图片
        isCreateBitmap = true;
        firstBitmap = null;
        // Opening is asynchronous, and the outcome arrives through openFileResult.
        initYozoApplication();
    }

    /**
     * Closes the document and clears isRunning, so a new conversion is accepted, before passing
     * the failure code to the listener.
     */
    private void reportOpenFailure(int result) {
        if (yozoApplication != null) {
            yozoApplication.closeFile();
        }
        isRunning = false;
        yozoApplication = null;
        if (conversionListener != null) {
            conversionListener.onConversionResult(filePath, result, null, "failed to open the file, code = " + result);
        }
    }

    private void initYozoApplication() {
        yozoApplication = YozoApplication.getInstance();
        // Initialised again on every conversion; the listener is called right after this without a
        // null check.
        yozoApplication.init(context, null);
        conversionListener.onConversionUpdate(0, "open file = " + fileName);
        yozoApplication.openFile(this,
                fileName, filePath, null, 0L, false, -1, -1, null, -1, -1, false, false);
    }

    public void documentConversion() {
        task = new DocumentConversionTask();
        task.execute();
    }

    @Override
    public void openDownloadFile(String name) {

    }

    @Override
    public void appViewCreated(int width, int height) {

    }

    @Override
    public void calculateCompleted(RectF area) {

    }

    @Override
    public void onPGEndPlaying() {

    }

    @Override
    public void scrollView() {

    }

    @Override
    public void recordFile(String path) {

    }

    @Override
    public void deleteRecord(String path) {

    }

    @Override
    public void callBack(int type, Object arg1, Object arg2) {

    }

    @Override
    public void openCompleted(int result, String message) {
        // Forwards to layoutComplete(1), whose body is empty, so starting the conversion is left
        // to openFileResult.
        layoutComplete(1);
    }

    @Override
    public void saveCompleted(int result, String message) {

    }

    @Override
    public void layoutComplete(int result) {

    }

    @Override
    public void openInitView(int type) {

    }

    @Override
    public void openFileResult(int result) {
        // Ignores a repeated result, or one that arrives after cancel() or dispose() cleared the
        // running flag.
        if (layoutComplete) {
            return;
        }
        if (!isRunning) {
            return;
        }
        layoutComplete = true;
        if (1 == result) {
            if (conversionListener != null) {
                conversionListener.onConversionUpdate(0, "conversion = " + fileName);
            }
            documentConversion();
        } else {
            // A Handler created here binds to the calling thread's Looper, so this callback must
            // run on a thread that has one.
            Handler nHandler = new Handler();
            nHandler.postDelayed(() -> reportOpenFailure(result), 100);
        }
    }

    @Override
    public void closeFile() {
        // A close is handled as a failed open: before a result has arrived it reports code -1, and
        // afterwards it is ignored.
        openFileResult(-1);
    }

    @Override
    public void uploadThumbnail(boolean success) {

    }

    @Override
    public void createBitmap(Bitmap map) {

    }

    private class DocumentConversionTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // The type of the active pane chooses the renderer; any other type produces no
                // bitmap, and the listener receives null.
                View docView = MainApp.getInstance().getActivePane();
                if (docView instanceof EWord) {//wp文档转换
                    if (SystemConfig.IS_DOCUMENT_CONVERSION) {
                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    SimpleTextView textView = (EWord) docView;

                    PageRenderer render = new PageRenderer(textView);
                    LayoutRoot pageView = TextControl.getInstance().getIRoot(textView
                            .getDocument(), 10);
                    if (null != pageView) {
                        BaseView sectionView2 = (SectionView2) ((PageLayoutView) pageView).getPage(0);
                        //避免还没布局完成
                        int nCount = 0;
                        // Polls up to 20 times at 100 ms intervals (about two seconds) for the
                        // first page's layout; on timeout it returns -1, but onPostExecute ignores
                        // the result code and reports a null bitmap.
                        while (null == sectionView2 && nCount < 20) {
                            nCount++;
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            sectionView2 = (SectionView2) ((PageLayoutView) pageView).getPage(0);
                        }
                        if (null == sectionView2) {
                            return -1;
                        }
                        // Scales the page to 800 px wide; a 600 × 848 page becomes 800 × 1130,
                        // since 848 × 1.333 = 1130.67 is truncated.
                        float scale = 800.0f / sectionView2.getWidth();

                        int width = (int) (sectionView2.getWidth() * scale);
                        int height = (int) (sectionView2.getHeight() * scale);

                        if (isRunning) {
                            // RGB_565 uses half the memory of ARGB_8888 and has no alpha channel,
                            // which suits an opaque page.
                            Bitmap pageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                            render.renderPageToBitmap(pageBitmap, 0);
                            if (isCreateBitmap) {
                                firstBitmap = pageBitmap;
                            }
                        }

                    }
                } else if (docView instanceof PresentationView) {//PPT文档转换
                    if (SystemConfig.IS_DOCUMENT_CONVERSION) {
                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    PresentationView pgView;
                    pgView = (PresentationView) docView;

                    Presentation pg = pgView.getPresentation();
                    Dimension slideSize = pg.getScreenSize();
                    int width = slideSize.width;
                    // Without the first-page flag the slide is drawn at its own screen size.
                    int height = slideSize.height;
                    /**
                     * 首页
                     */
                    if (isCreateBitmap) {
                        // Scales the slide to 480 px wide (800 × 0.6); a 960 × 540 slide becomes
                        // 480 × 270.
                        float scale = 800 * 0.6f / (slideSize.width * 1.0f);
                        height = (int) (slideSize.height * scale);
                        width = (int) (slideSize.width * scale);
                    }

                    if (isRunning) {
                        Bitmap bitmap = Bitmap.createBitmap(width, height,
                                Bitmap.Config.RGB_565);
                        PgModelUtil.drawSlide(bitmap,
                                pg, 0);

                        if (isCreateBitmap) {
                            firstBitmap = bitmap;
                        }
                    }
                } else if (docView instanceof SheetView) {//表格文档转换
                    // Turned on only for the sheet draw and reset in finally, so an exception
                    // cannot leave it set.
                    UndoHelper.chartMode = true;
                    SheetView sv = (SheetView) docView;
                    if (SystemConfig.IS_DOCUMENT_CONVERSION) {
                        try {
                            Thread.sleep(300);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Sizes a landscape A4 page (29.7 × 21 cm) at 1.5 times its pixel size, then
                    // rescales it to 800 wide, which puts the height at about 800 × 21 / 29.7 ≈
                    // 565.
                    int pageW = Math.round(Units.toPixels(Units.fromCentimeter(29.7f))
                            * 1.5f);
                    int pageH = Math.round(Units.toPixels(Units.fromCentimeter(21.0f))
                            * 1.5f);
                    Rect bounds;
                    float scale = 800 / (pageW * 1.0f);
                    pageW *= scale;
                    pageH *= scale;

                    Bitmap bmp = Bitmap.createBitmap(pageW, pageH,
                            Bitmap.Config.RGB_565);
                    bounds = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
                    sv.drawRangeWithBackground(bmp, bounds, true);
                    if (isCreateBitmap) {

                        UndoHelper.chartMode = false;
                        firstBitmap = bmp;
                    }
                }
            } catch (Exception e) {
                // Any rendering error is printed and the task still returns 0, so the listener
                // receives whatever firstBitmap holds, null if nothing was drawn.
                e.printStackTrace();
            } finally {
                UndoHelper.chartMode = false;
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread once the background work finishes, and a new conversion is
            // accepted only after this point.
            isRunning = false;
            if (isCreateBitmap) {
                conversionListener.onConversionResult4FirstBitmap(filePath, firstBitmap);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // A progress value of -10000 switches the active sheet to the index given in
            // values[1].
            if (values[0] == -10000) {
                SheetView sv = (SheetView) MainApp.getInstance().getActivePane();
                sv.showSheet(values[1]);
            }
        }
    }

}
