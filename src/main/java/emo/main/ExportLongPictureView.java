/*
 * Renders document pages into PNG images on background threads: presentation slides or
 * word-processor pages, either stacked top to bottom into one tall bitmap or written as one file
 * per selected page. exportPptImage, exportWpImage, exportPgSingleImage and exportWpSingleImage
 * each start an AsyncTask. Its onPreExecute shows a progress dialog, its doInBackground renders
 * into the shared outPut bitmap and calls saveLongPic, and its onPostExecute reports the outcome
 * through numbered application actions and MainApp flags before hiding the dialog. The page
 * selection comes from MainApp.getSelectLongPicList, and isShareAndUnSave picks cache files or
 * MainApp's target files for single images. saveLongPic recycles outPut after writing it, so every
 * save needs a fresh render first.
 */
package emo.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import app.layout.PageLayoutView;
import app.layout.SectionView2;
import app.util.StoragePaths;
import com.syrotro.ui.device.ProgressBarStyler;

import layout.view.LayoutRoot;
import layout.view.LayoutView;

import com.android.java.awt.Dimension;
import com.syrotro.office.base.R;

import emo.pg.model.Presentation;
import emo.pg.model.PgModelUtil;
import emo.pg.view.PresentationView;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.wp.control.PageRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 导出长图片
 */

public class ExportLongPictureView extends View {

    /**
     * Kept for the progress dialog and the media scanner; all three constructors only store the
     * Context they receive.
     */
    private Context context;
    /**
     * Last file written by saveLongPic; the long-image tasks broadcast a media scan for it on
     * success.
     */
    private File longPicFile;
    /**
     * Set true only after a non-share export succeeds and never reset in this class; read through
     * isLongPicIsSave.
     */
    private boolean longPicIsSave = false;
    /**
     * The bitmap that saveLongPic encodes. Render steps assign it, and saveLongPic recycles and
     * nulls it after writing. The long exports' onPreExecute also recycles any leftover before a
     * new render.
     */
    private Bitmap outPut = null;
    /**
     * Created lazily on the first single-image export, on the UI thread in onPreExecute.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Timestamp taken once per single-image run, before the worker starts, and passed to every
     * page's file lookup, so all pages of one run share it.
     */
    private String dateString;
    // 后退标记位
    private boolean isBackPressed = false;
    // 是否为分享（未保存）模式
    private boolean isShareAndUnSave = false;

    /**
     * Snapshot of MainApp's selection for the current WP single-image run; cleared and refilled
     * each run.
     */
    private List<Integer> selectWpPicList = new ArrayList<Integer>();
    /**
     * Absolute paths of pages written in the current single-image run, handed to the media scanner
     * and exposed by getSingleImgPathList. Cleared at the start of each run and after a non-share
     * success.
     */
    private ArrayList<String> singleImgPathList = new ArrayList<>();
    /**
     * The one progress dialog this view owns; showLoadDialog replaces it and hideLoadDialog
     * dismisses it.
     */
    private ProgressDialog dlg;

    public ExportLongPictureView(Context context) {
        super(context);
        this.context = context;
    }

    public ExportLongPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ExportLongPictureView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Worker body of exportPgSingleImage. For each selected slide index, in list order, it draws
     * the slide onto a white half-size bitmap, makes that bitmap outPut, picks a file and saves
     * it. A page whose save fails is skipped and the loop goes on. A failed bitmap, a missing file
     * or a back press returns false at once, leaving earlier pages on disk and in
     * singleImgPathList.
     */
    private Boolean exportPgSingleImgTask(String fileName) {

        // 当前view
        ApplicationPane view = MainApp.getInstance().getApplicationPane();
        // 所选图片
        List<Integer> pptSelectLongPicLs = MainApp.getInstance().getSelectLongPicList();
        // Reset here so the list holds only this run's paths.
        singleImgPathList.clear();

        try {

            Presentation presentation = ((PresentationView) view)
                    .getPresentation();
            Dimension screenSize = presentation.getScreenSize();
            for (int i = 0; i < pptSelectLongPicLs.size(); i++) {

                // 每页画到一张半尺寸的bitmap上
                Bitmap outBitmap = null;
                try
                {
                    // Integer halving drops odd pixels: a 1366x768 screen size gives 683x384
                    // images.
                    outBitmap = Bitmap.createBitmap(screenSize.width / 2,
                            screenSize.height / 2, Bitmap.Config.RGB_565);
                }
                catch (OutOfMemoryError e)
                {
                    // OutOfMemoryError is not an Exception, so it is caught here; outBitmap stays
                    // null and the next check returns false.
                    Log.d("exportPptImage", e.toString());
                }
                // 创建不了bitmap，直接返回
                if (outBitmap == null) {
                    return false;
                }

                Canvas canvas = new Canvas(outBitmap);
                // RGB_565 has no alpha, so the background is painted white before the slide is
                // drawn over it.
                canvas.drawColor(Color.WHITE);

                PgModelUtil.drawSlide(outBitmap, presentation, pptSelectLongPicLs.get(i));

                // Checked after each slide is drawn, so a back press stops the run before that
                // slide is saved.
                if (isBackPressed) {
                    return false;
                }

                // 回收上一页的 outPut
                if (outPut != null && !outPut.isRecycled()) {
                    outPut.recycle();
                    outPut = null;
                    System.gc();
                }
                if (outBitmap != null) {
                    outPut = outBitmap;
                }

                File filename = null;
                if (isShareAndUnSave) {// 若是分享，则将图片缓存到cache目录
                    filename = getSinleImagesShareFile(fileName, dateString,
                            pptSelectLongPicLs.get(i));
                } else {
                    // Save mode asks MainApp for this page's target file; a null file from either
                    // branch ends the whole run with false.
                    filename = MainApp.getInstance().getSinleImagesFile(
                            fileName, dateString, pptSelectLongPicLs.get(i));
                }

                if (filename == null) {
                    return false;
                }

                String strFileName = filename.getAbsolutePath();
                // A failed save leaves the path out of the list but does not stop the loop.
                if (saveLongPic(strFileName)) {
                    singleImgPathList.add(strFileName);
                }
            }

            // 通知更新媒体库
            if (singleImgPathList.size() > 0) {
                // Only files actually written are scanned into the media store.
                String[] filePaths = new String[singleImgPathList.size()];
                singleImgPathList.toArray(filePaths);
                MediaScannerConnection.scanFile(context, filePaths, null, null);
            }

        } catch (Exception e) {
            // Any exception from the cast, drawing or file lookup ends the run with false; files
            // already written stay.
            return false;
        }

        return true;
    }

    /**
     * Worker body of exportWpSingleImage. For each selected page index it draws that page into a
     * fixed-size frame and publishes an ARGB_8888 copy as outPut. It saves each copy through
     * saveLongPic, then scans all written files. If the layout root is null, the frame is left
     * unpainted but is still copied and saved.
     */
    private Boolean exportWpSingleImgTask(SimpleTextView word, String fileName) {

        // 所选图片
        selectWpPicList.clear();
        // 用于保存时遍历
        singleImgPathList.clear();
        // The loop iterates this copy of the selection taken at the start of the run.
        selectWpPicList.addAll(MainApp.getInstance().getSelectLongPicList());
        for (int i = 0; i < selectWpPicList.size(); i++) {

            // Height 2560 exceeds width 1920, so the height is clamped to 2560 and the width is
            // recomputed as 2560 / (2560/1920) = 1920. The frame is 1920x2560 for every page.
            PointF dpi = new PointF(1920, 2560);
            int bitmapWidth = (int) dpi.x;
            int bitmapHeight = (int) dpi.y;
            float pageToImageRatio = dpi.y / dpi.x;

            int maxSideLength = 2560;

            if (bitmapHeight > bitmapWidth) {
                bitmapHeight = Math.min(maxSideLength, bitmapHeight);
                bitmapWidth = (int) (bitmapHeight / pageToImageRatio);
            } else {
                bitmapWidth = Math.min(maxSideLength, bitmapWidth);
                bitmapHeight = (int) (bitmapWidth * pageToImageRatio);
            }

            // The root is fetched per page with the same arguments, and the page is looked up by
            // its selected index.
            LayoutRoot mRoot = TextControl.getInstance().getIRoot(word.getDocument(), 10);

            Bitmap outBitmap = null;
            try {
                outBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                        Bitmap.Config.RGB_565);
            } catch (OutOfMemoryError e) {
                Log.d("exportPptImage", e.toString());
            }
            // 创建不了bitmap，直接返回
            if (outBitmap == null) {
                return false;
            }

            Canvas canvas = new Canvas(outBitmap);

            if (mRoot != null) {
                PageRenderer renderer = new PageRenderer(word);

                // The cast expects a PageLayoutView root holding SectionView2 pages; a null page
                // leaves the frame undrawn.
                SectionView2 pageView = (SectionView2) ((PageLayoutView) mRoot).getPage(selectWpPicList.get(i));

                int pageWidth;
                int pageHeight;
                Bitmap pageBitmap = null;

                if (pageView != null) {
                    // 按页面尺寸的 2.5 倍渲染当前页
                    pageWidth = (int) (pageView.getWidth() * 2.5f);
                    pageHeight = (int) (pageView.getHeight() * 2.5f);
                    // Landscape sizes are allocated with width and height swapped: a 400x300 page
                    // scales to 1000x750 and gets a 750x1000 bitmap.
                    if (pageWidth > pageHeight) {
                        pageBitmap = Bitmap.createBitmap(pageHeight, pageWidth,
                                Bitmap.Config.RGB_565);
                    } else {
                        pageBitmap = Bitmap.createBitmap(pageWidth, pageHeight,
                                Bitmap.Config.RGB_565);
                    }

                    renderer.renderPageToBitmap(pageBitmap,
                            selectWpPicList.get(i));

                    // The whole page bitmap is scaled to fill the 1920x2560 frame, whatever its
                    // own aspect ratio.
                    canvas.drawBitmap(pageBitmap, new Rect(0, 0,
                                    pageBitmap.getWidth(), pageBitmap.getHeight()),
                            new RectF(0, 0 + 0, outBitmap.getWidth(), 0
                                    + bitmapHeight), null);
                }

                // The intermediate page bitmap is freed as soon as it has been drawn into the
                // frame.
                if (pageBitmap != null) {
                    if (!pageBitmap.isRecycled()) {
                        pageBitmap.recycle();
                        pageBitmap = null;
                    }

                }

            }
            // Back press is checked per page, after rendering and before saving.
            if (isBackPressed) {
                return false;
            }

            // 回收上一页的 outPut
            if (outPut != null && !outPut.isRecycled()) {
                outPut.recycle();
                outPut = null;
                System.gc();
            }
            // saveLongPic encodes outPut, so the saved PNG comes from this mutable ARGB_8888 copy
            // of the frame.
            outPut = outBitmap.copy(Bitmap.Config.ARGB_8888,true);

            File filename = null;
            if (isShareAndUnSave) {// 若是分享，则将图片缓存到cache目录
                filename = getSinleImagesShareFile(fileName, dateString,
                        selectWpPicList.get(i));

            } else {
                filename = MainApp.getInstance().getSinleImagesFile(fileName, dateString,
                        selectWpPicList.get(i));
            }

            // Without a target file the run ends with false; pages saved earlier remain.
            if (filename == null) {
                return false;
            }

            String strFileName = filename.getAbsolutePath();
            // Failed saves are skipped, and the run still returns true if the loop finishes.
            if (saveLongPic(strFileName)) {
                singleImgPathList.add(strFileName);
            }
        }

        // 通知更新媒体库
        if (singleImgPathList.size() > 0) {
            String[] filePaths = new String[singleImgPathList.size()];
            singleImgPathList.toArray(filePaths);
            MediaScannerConnection.scanFile(context, filePaths, null, null);
        }
        return true;
    }

    // 此方法只用于导出 PPT 长图
    public boolean exportPgImageTask() {

        // 当前view
        ApplicationPane view = MainApp.getInstance().getApplicationPane();
        // 所选图片
        List<Integer> pptSelectLongPicLs = MainApp.getInstance().getSelectLongPicList();

        // Builds the PPT long image in outPut without saving it. The height reserves the screen
        // height plus a 10 px gap for each selected index below pageCount. With a 960x540 screen
        // and selection {0, 2}, outPut is 960x1100: slide 0 covers y 0 to 540 and slide 2 covers y
        // 550 to 1090. Slides follow index order, not selection order, and selected indices at or
        // above pageCount are ignored.
        try {

            Presentation presentation = ((PresentationView) view)
                    .getPresentation();
            int pageCount = presentation.getPageCount();
            int slideCount = presentation.getSlideCount();
            // The larger of the page and slide counts bounds the scan over indices.
            pageCount = Math.max(pageCount, slideCount);

            Dimension screenSize = presentation.getScreenSize();
            int bitMapWidth = screenSize.width;
            int bitMapHeight = 0;

            for (int i = 0; i < pageCount; i++) {
                if (pptSelectLongPicLs.contains(i)) {
                    bitMapHeight += screenSize.getHeight() + 10;
                }
            }

            // An empty selection leaves the height at 0, which Bitmap.createBitmap rejects by
            // throwing, so the catch returns false.
            outPut = Bitmap.createBitmap(bitMapWidth, bitMapHeight,
                    Bitmap.Config.RGB_565);
            if (outPut == null) {
                return false;
            }

            Canvas canvas = new Canvas(outPut);
            // RGB_565 has no alpha, so white fills the 10 px gaps between slides.
            canvas.drawColor(Color.WHITE);
            int heightFromStart = 0;

            // 逐页画到同一张页面尺寸的bitmap上，再拼到长图中
            Bitmap itertorBitmap = Bitmap.createBitmap(bitMapWidth, (int) screenSize.getHeight(),
                    Bitmap.Config.RGB_565);

            // One slide-sized bitmap is reused for every slide; each slide is copied into outPut
            // before the next drawSlide overwrites it.
            for (int i = 0; i < pageCount; i++) {
                if (!pptSelectLongPicLs.contains(i)) {
                    continue;
                }

                PgModelUtil.drawSlide(itertorBitmap, presentation, i);

                canvas.drawBitmap(itertorBitmap, new Rect(0, 0,
                                itertorBitmap.getWidth(), itertorBitmap.getHeight()),
                        new RectF(0, 0 + heightFromStart, outPut.getWidth(), 0
                                + heightFromStart + screenSize.height), null);

                // Advances by the slide height plus the same 10 px gap counted in the sizing loop,
                // which keeps the two loops in step.
                heightFromStart += screenSize.height + 10;
            }

            // Frees the reusable slide bitmap; outPut stays alive for saveLongPic.
            if (itertorBitmap != null) {
                itertorBitmap.recycle();
            }

            // 后退标记位
            if (isBackPressed) {
                // Checked once, after every slide is drawn, so a back press still waits for the
                // full render.
                return false;
            }

        } catch (Exception e) {
            // Exceptions, such as a pane that is not a PresentationView, yield false. outPut may
            // stay allocated until the next long export's onPreExecute recycles it.
            return false;
        }

        return true;
    }

    /**
     * Runs exportPgSingleImgTask on a worker thread. onPreExecute, on the UI thread, shows the
     * dialog and sets dateString before the worker reads it.
     */
    public void exportPgSingleImage(final String fileName) {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                return exportPgSingleImgTask(fileName);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                // Action 892 is posted first on every outcome, before the success or failure
                // branch.
                YozoApplication.getInstance().performActionFromApplication(892, null);
                if ((Boolean) result) {

                    // Share mode posts action 658 and clears the local flag, leaving
                    // singleImgPathList filled for getSingleImgPathList.
                    if (isShareAndUnSave) {
                        YozoApplication.getInstance().performActionFromApplication(658, null);
                        isShareAndUnSave = false;
                    } else {
                        Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        YozoApplication.getInstance().performActionFromApplication(747, getContext().getString(
                                        R.string.yozo_long_picture_save_image_success));
                        YozoApplication.getInstance().performActionFromApplication(659, null);
                        // Save mode marks the export saved both here and in MainApp and empties
                        // the path list.
                        longPicIsSave = true;
                        MainApp.getInstance().setShareAndUnSave(false);
                        MainApp.getInstance().setLongPicIsSave(true);
                        singleImgPathList.clear();
                    }
                } else {
                    YozoApplication.getInstance().performActionFromApplication(746, getContext()
                            .getString(R.string.yozo_save_image_failed));
                    // On failure, MainApp's share-unsaved flag is set to true. Written files stay
                    // listed until the next single-image export clears the list.
                    MainApp.getInstance().setShareAndUnSave(true);
                }

                // 点击按钮后 设置分享和保存校验标记位为可放行
                MainApp.getInstance().setLongPicButtonCanClickAble();
                // The dialog is hidden last, after MainApp's button flag is released.
                hideLoadDialog();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadDialog();
                if (dateFormat == null) {
                    // The format has one-second resolution, so two runs started in the same second
                    // get the same dateString.
                    dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                }
                dateString = dateFormat.format(new Date());
            }

        }.execute();
    }

    /**
     * The worker renders the PPT long image and saves it to savePath as given; saveLongPic deletes
     * any existing file there first.
     */
    public void exportPptImage(final String savePath) {

        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {

                // The result reports rendering and saving. A failed saveLongPic turns it into
                // false.
                boolean isSuccess = exportPgImageTask();
                if (isSuccess) {
                    isSuccess = saveLongPic(savePath);
                }
                return isSuccess;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                YozoApplication.getInstance().performActionFromApplication(892, null);
                if ((Boolean) result) {
                    // 成功保存图片，用广播通知媒体库扫描
                    if (isShareAndUnSave) {
                        YozoApplication.getInstance().performActionFromApplication(658, null);
                        // Share success broadcasts a media scan for longPicFile, the file
                        // saveLongPic just wrote, and clears the local share flag.
                        getContext().sendBroadcast(
                                new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(longPicFile))
                        );
                        isShareAndUnSave = false;
                    } else {
                        YozoApplication.getInstance().performActionFromApplication(747, getContext().getString(
                                        R.string.yozo_long_picture_save_image_success));
                        YozoApplication.getInstance().performActionFromApplication(659, null);
                        // Save success skips the broadcast when longPicFile is null, then records
                        // the saved state here and in MainApp.
                        if (longPicFile != null) {
                            getContext().sendBroadcast(
                                    new Intent(
                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                            .fromFile(longPicFile))
                            );
                        }
                        longPicIsSave = true;
                        MainApp.getInstance().setShareAndUnSave(false);
                        MainApp.getInstance().setLongPicIsSave(true);
                    }
                } else {
                    // The failure message depends on the mode: share mode shows one string
                    // resource and save mode another.
                    if (isShareAndUnSave) {
                        YozoApplication.getInstance().performActionFromApplication(746, getContext().getString(
                                        R.string.yozo_ui_wp_export_longpic_out_of_merry));
                    } else {
                        YozoApplication.getInstance().performActionFromApplication(746, getContext().getString(
                                        R.string.yozo_save_image_failed));
                    }


                    // In either mode, failure sets MainApp's share flag to true and passes
                    // savePath to deleteUnSaveLongPicture.
                    MainApp.getInstance().setShareAndUnSave(true);
                    MainApp.getInstance().deleteUnSaveLongPicture(savePath);
                }

                // 点击按钮后 设置分享和保存校验标记位为可放行
                MainApp.getInstance().setLongPicButtonCanClickAble();
                hideLoadDialog();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadDialog();
                // Drops any bitmap left from an earlier run; this runs on the UI thread before
                // doInBackground assigns a new outPut.
                if (outPut != null && !outPut.isRecycled()) {
                    outPut.recycle();
                    outPut = null;
                }
            }
        }.execute();
    }

    // 此方法只用于导出 WP 长图
    public void exportWpImage(final SimpleTextView word, final String savePath) {
        // Same flow as exportPptImage, but for a word-processor document. The worker catches
        // Throwable, so an OutOfMemoryError from the tall bitmap becomes a false result instead of
        // escaping the task.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object[] params) {
                boolean success = false;

                try {
                    success = exportWpImageTask(word);
                    if (success) {
                        // 耗时操作，在子线程
                        success = saveLongPic(savePath);
                    }
                } catch (Throwable e) {
                    success = false;
                }

                return success;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                YozoApplication.getInstance().performActionFromApplication(892, null);
                if ((Boolean) result) {
                    // 成功保存图片
                    if (isShareAndUnSave) {
                        YozoApplication.getInstance().performActionFromApplication(658, null);
                        getContext().sendBroadcast(
                                new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(longPicFile))
                        );
                        isShareAndUnSave = false;
                    } else {
                        YozoApplication.getInstance().performActionFromApplication(747, getContext().getString(
                                        R.string.yozo_long_picture_save_image_success));
                        YozoApplication.getInstance().performActionFromApplication(659, null);
                        if (longPicFile != null) {
                            getContext().sendBroadcast(
                                    new Intent(
                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                            .fromFile(longPicFile))
                            );
                        }
                        longPicIsSave = true;
                        MainApp.getInstance().setShareAndUnSave(false);
                        MainApp.getInstance().setLongPicIsSave(true);
                    }
                } else {
                    // Failure messages and MainApp updates follow the same pattern as
                    // exportPptImage.
                    if (isShareAndUnSave) {
                        YozoApplication.getInstance().performActionFromApplication(746, getContext().getString(
                                        R.string.yozo_ui_wp_export_longpic_out_of_merry));
                    } else {
                        YozoApplication.getInstance().performActionFromApplication(746, getContext().getString(
                                        R.string.yozo_save_image_failed));
                    }

                    MainApp.getInstance().setShareAndUnSave(true);
                    MainApp.getInstance().deleteUnSaveLongPicture(savePath);
                }

                // 点击按钮后 设置分享和保存校验标记位为可放行
                MainApp.getInstance().setLongPicButtonCanClickAble();
                hideLoadDialog();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadDialog();
                if (outPut != null && !outPut.isRecycled()) {
                    outPut.recycle();
                    outPut = null;
                }
            }

        }.execute();
    }

    // 此方法只用于导出 WP 长图
    public boolean exportWpImageTask(final SimpleTextView word) {

        // Builds the WP long image in outPut. It waits for layout, sizes outPut to the first
        // page's width and the sum of all page heights, then renders the pages in order. Three
        // 600x800 pages give 600x2400, with pages at y 0, 800 and 1600. bitMapHeight, with a
        // capital M, is that sum; bitmapHeight below is a separate local.
        int bitMapHeight = 0;

        Bitmap outBitmap = null;

        int pageWidth;
        int pageHeight;

        LayoutView mRoot = (LayoutView) TextControl.getInstance().getIRoot(word.getDocument(), 10);

        if (mRoot != null) {
            PageLayoutView mPageLayoutView = (PageLayoutView) mRoot;

            // 等待排版完成
            try {
                // The loop exits only when layout reports complete or the thread is interrupted;
                // after an interrupt, rendering goes ahead with the current layout. It sleeps, so
                // this must run off the UI thread.
                while (!mPageLayoutView.isLayoutComplete()) {
                    Thread.sleep(100);
                }
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

        }

        try {
            // 768x1024 gives a ratio of 1024/768, so the height stays 1024 and the width 768. When
            // a page root exists, the width is then replaced by the first page's width.
            PointF dpi = new PointF(768, 1024);
            int bitmapWidth = (int) dpi.x;
            int bitmapHeight = (int) dpi.y;
            float pageToImageRatio = dpi.y / dpi.x;
            int maxSideLength = 1024;

            if (bitmapHeight > bitmapWidth) {
                bitmapHeight = Math.min(maxSideLength, bitmapHeight);
                bitmapWidth = (int) (bitmapHeight / pageToImageRatio);
            } else {
                bitmapWidth = Math.min(maxSideLength, bitmapWidth);
                bitmapHeight = (int) (bitmapWidth * pageToImageRatio);
            }

            LayoutRoot pageRoot = TextControl.getInstance().getIRoot(word.getDocument(), 10);

            if (pageRoot != null) {
                // 长图宽度取首页宽度，高度为所有页高度之和
                SectionView2 pageView = (SectionView2) ((PageLayoutView) pageRoot).getPage(0);
                // Page 0's width becomes the width of the whole long image.
                bitmapWidth = (int) (1 * pageView.getWidth());

                // Walks the page chain through getNextView to sum every page's height.
                while (pageView != null) {
                    bitMapHeight += (int) (1 * pageView.getHeight());
                    pageView = (SectionView2) pageView.getNextView();
                }
            }


            // With a null pageRoot, bitMapHeight is still 0; createBitmap throws for a zero height
            // and the catch returns false.
            outPut = Bitmap.createBitmap(bitmapWidth, bitMapHeight,
                    Bitmap.Config.RGB_565);

            if (outPut == null) {
                return false;
            }

            Canvas canvas = new Canvas(outPut);
            int heightFromStart = 0;

            if (pageRoot != null) {
                PageRenderer renderer = new PageRenderer(word);

                SectionView2 pageView = (SectionView2) ((PageLayoutView) pageRoot).getPage(0);

                int i = 0;

                // 分页 render
                while (pageView != null) {
                    pageWidth = (int) (1.0f * pageView.getWidth());
                    pageHeight = (int) (1.0f * pageView.getHeight());

                    // The page bitmap is reused across pages and reallocated only when the next
                    // page's size differs, such as a landscape section after portrait ones.
                    if (outBitmap == null) {
                        outBitmap = Bitmap.createBitmap(pageWidth, pageHeight,
                                Bitmap.Config.RGB_565);
                    } else if (outBitmap.getHeight() != pageHeight
                            || outBitmap.getWidth() != pageWidth) {
                        outBitmap.recycle();
                        outBitmap = Bitmap.createBitmap(pageWidth, pageHeight,
                                Bitmap.Config.RGB_565);
                    }

                    // Pages are rendered by a running index i that follows the same order as the
                    // getNextView walk.
                    renderer.renderPageToBitmap(outBitmap, i++);

                    // The target width is outPut's width, so a page narrower or wider than page 0
                    // is stretched horizontally, while its height stays its own.
                    canvas.drawBitmap(
                            outBitmap,
                            new Rect(0, 0, outBitmap.getWidth(), outBitmap
                                    .getHeight()),
                            new RectF(0, 0 + heightFromStart, outPut.getWidth(), 0
                                    + heightFromStart + pageHeight), null);

                    // The next page starts directly below, with no gap, unlike the 10 px gap in
                    // the PPT long image.
                    heightFromStart += pageHeight;

                    pageView = (SectionView2) pageView.getNextView();
                }

                if (outBitmap != null) {
                    if (!outBitmap.isRecycled()) {
                        outBitmap.recycle();
                        outBitmap = null;
                    }
                }
            }

            // 后退标记位
            if (isBackPressed) {
                // Back press is honoured only after every page has been rendered.
                return false;
            }

        } catch (Exception e) {
            // Exceptions give false; outPut may still hold a partial image until the next long
            // export recycles it.
            return false;
        }

        return true;
    }

    /**
     * Runs exportWpSingleImgTask with the same dialog, timestamp and result handling as
     * exportPgSingleImage.
     */
    public void exportWpSingleImage(final SimpleTextView word, final String saveName) {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {

                return exportWpSingleImgTask(word, saveName);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                YozoApplication.getInstance().performActionFromApplication(892, null);
                if ((Boolean) result) {

                    // 成功保存图片
                    if (isShareAndUnSave) {
                        YozoApplication.getInstance().performActionFromApplication(658, null);
                        // Share mode keeps singleImgPathList for the caller; only save mode below
                        // clears it.
                        isShareAndUnSave = false;
                    } else {
                        Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        YozoApplication.getInstance().performActionFromApplication(747, getContext().getString(
                                        R.string.yozo_long_picture_save_image_success));
                        YozoApplication.getInstance().performActionFromApplication(659, null);
                        longPicIsSave = true;
                        MainApp.getInstance().setShareAndUnSave(false);
                        MainApp.getInstance().setLongPicIsSave(true);
                        singleImgPathList.clear();
                    }
                } else {
                    YozoApplication.getInstance().performActionFromApplication(746, getContext()
                            .getString(R.string.yozo_save_image_failed));
                    // Failure sets MainApp's share flag to true; files already written stay in
                    // singleImgPathList until the next run clears it.
                    MainApp.getInstance().setShareAndUnSave(true);
                }

                // 点击按钮后 设置分享和保存校验标记位为可放行
                MainApp.getInstance().setLongPicButtonCanClickAble();
                hideLoadDialog();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadDialog();
                if (dateFormat == null) {
                    dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                }
                dateString = dateFormat.format(new Date());
            }

        }.execute();
    }

    /**
     * Returns null after a completed saveLongPic, because saving recycles and nulls the bitmap.
     */
    public Bitmap getOutPut() {
        return outPut;
    }

    /**
     * Returns the field itself, not a copy, so the next single-image run clears what the caller
     * holds.
     */
    public ArrayList<String> getSingleImgPathList() {
        return singleImgPathList;
    }

    /**
     * App type 1 uses a WP subfolder and any other type uses PG, under the StoragePaths cache dir
     * and ExportSinglePictures/dateStr. createTempFile inserts a generated part between prefix and
     * suffix, so fileName doc and page 3 give doc_3_<generated>.png. Repeated runs therefore never
     * overwrite each other.
     */
    public File getSinleImagesShareFile(String fileName, String dateStr, int page) {

        int appType = MainApp.getInstance().getAppType();

        String subFolder = appType == 1 ? "WP" : "PG";
        String shareFolder = StoragePaths.yozoCacheDir + subFolder + "/" + "ExportSinglePictures/" + dateStr;

        File dirFile = new File(shareFolder);
        // If the folder cannot be created, createTempFile throws IOException, and the null return
        // makes the calling task fail.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File file = null;
        try {
            // The two underscores and the page number give the prefix at least three characters,
            // the minimum createTempFile accepts.
            file = File.createTempFile(fileName + "_" + page + "_", ".png", dirFile);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return file;
    }

    /**
     * Does nothing when no dialog exists or it is already dismissed.
     */
    public void hideLoadDialog() {
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
    }

    public boolean isLongPicIsSave() {
        return longPicIsSave;
    }

    public boolean isShareAndUnSave() {
        return isShareAndUnSave;
    }

    /**
     * onDraw and onMeasure only defer to View; this view draws nothing of its own.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Encodes outPut as PNG into savePath, deleting any existing file first, and records the file
     * in longPicFile. Returns false when outPut is null or on any exception; otherwise it returns
     * compress's result. After a completed write outPut is recycled and nulled, so a second call
     * without a new render returns false.
     */
    public boolean saveLongPic(final String savePath) {

        if (outPut == null) {

            return false;
        }

        longPicFile = new File(savePath);
        // 若文件已存在，先删除
        if (longPicFile.exists()) {
            longPicFile.delete();
        }

        boolean isSucess;
        FileOutputStream fout = null;
        try {

            fout = new FileOutputStream(longPicFile);
            // PNG is lossless, so the quality value 100 does not change the output.
            isSucess = outPut
                    .compress(Bitmap.CompressFormat.PNG, 100, fout);
            fout.flush();
            fout.close();


            // The bitmap is recycled even when compress returned false, so a failed encode also
            // needs a new render.
            if (outPut != null && !outPut.isRecycled()) {
                outPut.recycle();
                outPut = null;
                System.gc();
            }

        } catch (Exception e) {

            // An exception skips the recycle, leaving outPut for the next render step to free.
            return false;
        } finally {
            // On the normal path the stream is already closed in the try; this close covers the
            // exception path.
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return isSucess;
    }

    /**
     * Read by the render tasks on the worker thread to stop with false after drawing.
     */
    public void setBackPressed(boolean isBackPressed) {
        this.isBackPressed = isBackPressed;
    }

    /**
     * Lets a caller supply the bitmap that saveLongPic will encode next.
     */
    public void setOutPut(Bitmap outPut) {
        this.outPut = outPut;
    }

    /**
     * Chooses cache or MainApp target files for single images and selects the onPostExecute
     * branch; a successful share-mode export resets it to false.
     */
    public void setShareAndUnSave(boolean isShareAndUnSave) {
        this.isShareAndUnSave = isShareAndUnSave;
    }

    /**
     * Dismisses any dialog still showing, then builds a new one whose content is the inflated
     * progress layout, set after show. When SystemConfig.PHONE is true, the bar is styled through
     * ProgressBarStyler. Back and outside touches cannot cancel the dialog, which has a
     * transparent background and no dimming, so only hideLoadDialog removes it.
     */
    public void showLoadDialog() {
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
        dlg = new ProgressDialog(context);
        View pb = LayoutInflater.from(context).inflate(R.layout.yozo_ui_export_long_picture_progress_bar, null);
        dlg.show();
        dlg.setContentView(pb);
        if (SystemConfig.PHONE) {
            ProgressBar progressBar = pb.findViewById(R.id.export_longpic_progressbar_dlg);
            ProgressBarStyler.applyVigourStyle(progressBar);
        }
        dlg.setIndeterminate(true);
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        dlg.getWindow().setBackgroundDrawableResource(R.color.a0000_transparent);
        dlg.getWindow().setDimAmount(0);
    }

}
