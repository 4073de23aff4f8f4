/*
 * Shows a full-screen dialog that turns pages of the open PDF into PNG images, either one image
 * per selected page or all selected pages stacked into one tall image. onCreateView takes the
 * renderer and document from the host activity, builds one checked item per page, and wires the
 * page grid, title bar and save/share controls. A save or share request starts SaveOrShareTask,
 * which renders off the main thread into the public Pictures folder or a cache folder and fills
 * the shared paths list. When the task finishes, a save shows a toast and a share hands those
 * paths to the system share flow; the cache folder is deleted on dismiss and destroy.
 */
package com.syrotro.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.ui.device.NightModeHelper;
import com.syrotro.ui.device.TouchFeedback;
import com.syrotro.ui.device.ProgressBarStyler;

import app.util.StoragePaths;

import com.torviria.widget.vlinearmenu.Menu;
import com.torviria.widget.vlinearmenu.VLinearMenuView;
import com.syrotro.Interface.OnAppInfoClickListener;
import com.syrotro.adapter.AmountPicAdapter;
import com.syrotro.adapter.FileShareAdapter;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.dialog.BaseFullScreenDialog;
import com.syrotro.pdf.PDFActivityNormal;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.preview.PreviewUtils;
import com.syrotro.share.FileSystemShare;
import com.syrotro.utils.AppInfo;
import com.syrotro.utils.VivoUtils;
import com.syrotro.utils.WidgetUtil;
import com.syrotro.vivo.pdf.R;
import com.syrotro.vivo.pdf.databinding.YozoUiPdfPicLayoutBinding;

import emo.commonkit.CommonFiles;
import emo.main.DeleteTempFile;
import emo.main.SystemConfig;
import emo.main.Utils;
import emo.utils.UiUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ExportPdfDialog extends BaseFullScreenDialog implements View.OnClickListener, OnAppInfoClickListener {

    private PopupWindow popupWindow;
    LinearLayout popupContent;
    private ImageView shareListBack;
    RecyclerView shareList;
    private LinearLayout shareHorLayout;
    private LinearLayout shareListLayout;
    /**
     * Absolute paths of images written for sharing; each export clears and refills it, and both
     * share routes read it.
     */
    private ArrayList<String> paths = new ArrayList<>();
    /**
     * Renderer and document are borrowed from the host activity in onCreateView and used for every
     * render, both on the main thread and in the background task.
     */
    private PdfiumCore pdfiumCore = null;
    private PdfDocument pdfDocument = null;
    /**
     * 页码列表
     */
    ArrayList<AmountPicAdapter.BitItem> bitItems;
    /**
     * Per-page selection state; each item carries its page index and checked flag, and every
     * export reads it to decide which pages to render.
     */
    ArrayList<AmountPicAdapter.BitItem> oldBitItems;
    /**
     * Fixed at construction; true stacks the pages into one image, false writes one image per
     * page. Layout, title text and save/share checks all branch on it.
     */
    boolean isLong;
    /**
     * Only ever set to false here, when the selection is confirmed.
     */
    boolean isSelecting;


    /**
     * Must be a PDFActivityNormal, because onCreateView casts it to reach the core, document and
     * file name.
     */
    FragmentActivity activity;
    /**
     * 图片分享存贮地址
     */
    private static File cachFolder;
    /**
     * 图片保存地址
     */
    private static File picFolder;
    /**
     * 文件名
     */
    private String thumbPrefix = null;
    /**
     * 图片保存适配器
     */
    AmountPicAdapter amountPicAdapter;
    /**
     * 加载对话框
     */
    private ProgressDialog dlg;

    /**
     * Never assigned in this class.
     */
    FileShareAdapter fileShareAdapter;

    YozoUiPdfPicLayoutBinding binding;

    /**
     * 应用信息列表
     */
    private List<AppInfo> appInfoList = new ArrayList<>();

    /**
     * Path of the source document, passed on to the system share call.
     */
    private String mFilePath;


    /**
     * Only stores its arguments; views and data are built later in onCreateView.
     */
    public ExportPdfDialog(String filePath, boolean isLong, FragmentActivity activity) {
        mFilePath = filePath;
        this.isLong = isLong;
        this.activity = activity;
        setStatusBarLight(true);
    }

    public void ExportPdfDialog() {
    }


    /**
     * Left empty; all view setup happens in onCreateView.
     */
    @Override
    protected void initView() {

    }

    @Override
    protected void loadData() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order below matters: initData must build bitItems before the adapter is created, and
        // the adapter must exist before initPicView attaches its check listener.
        binding = DataBindingUtil.inflate(inflater, R.layout.yozo_ui_pdf_pic_layout, container, false);
        // A long image previews its pages in one column; page mode sets its columns later in
        // configColunmn.
        if (isLong) {
            binding.yozoUiPdfListViewPreview.setNumColumns(1);
        }
        // Throws ClassCastException if the dialog is hosted by any other activity type.
        pdfiumCore = ((PDFActivityNormal) activity).getCore();
        pdfDocument = ((PDFActivityNormal) activity).getDocument();
        thumbPrefix = ((PDFActivityNormal) activity).mFileName;
        initData();
        amountPicAdapter = new AmountPicAdapter(getActivity(), bitItems, isLong, pdfiumCore, pdfDocument, thumbPrefix);
        initPicView();
        initSize(getContext());
        initImmersionBar(binding.yozoExportLongPictureTitle);
        binding.yozoUiPdfListViewPreview.setAdapter(amountPicAdapter);
        // Below API 24 the vertical menu is never built and the plain bottom bar is shown instead;
        // initMenu falls back to that same bar if it throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            initMenu();
        } else {
            binding.menulLay.setVisibility(View.GONE);
            binding.menu.setVisibility(View.VISIBLE);
        }
        return binding.getRoot();
    }

    /**
     * Runs the export with the target folder as its only argument, keeping a progress dialog up
     * from onPreExecute until onPostExecute.
     */
    class SaveOrShareTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] objects) {
            // Callers pass either picFolder or cachFolder, and onPostExecute tells them apart by
            // this same path prefix.
            File file = (File) objects[0];
            try {
                if (isLong) {
                    exportLongPic(file);
                } else {
                    exportSinglePic(file);
                }
                // Both export methods wrap failures in RuntimeException, which is caught here, so
                // a failed render or write returns null.
                return file;
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            hideLoadDialog();
            try {
                if (result instanceof File) {
                    // The result is the target folder, never the image file. A failed export
                    // yields no result, so nothing is reported as saved or shared. A folder
                    // under picFolder means save and gets a toast; anything else means share the
                    // PNG paths the export collected.
                    if (((File) result).getAbsolutePath().startsWith(picFolder.getAbsolutePath())) {
                        ToastUtil.showShort(R.string.yozo_ui_save_sucess);
                    } else {
                        shareFileForPhone();
                    }
                }
            } catch (Exception e) {

            }
        }

        @Override
        protected void onPreExecute() {
            showLoadDialog();
        }
    }

    /**
     * Each call creates a new task, because an AsyncTask instance can run only once.
     */
    private void SaveToDir(File file) {
        SaveOrShareTask saveOrShareTask = new SaveOrShareTask();
        saveOrShareTask.execute(file);
    }

    private void shareFileForPhone() {
        // A flag derived from the activity's launch intent is passed along with the source path
        // and the exported image paths.
        boolean isXSpaceFile = VivoUtils.isXSpaceFile(activity.getIntent());
        FileSystemShare.shareChooseSystemFiles(isXSpaceFile, mFilePath, paths, activity);
    }

    @RequiresApi(api = 24)
    private void initMenu() {
        // 菜单初始化失败时改用普通菜单栏
        try {
            // Index 0 means save and 1 means share; onItemClick dispatches on these indices.
            Menu save = new Menu(getResources().getDrawable(R.drawable.yozo_ui_menu_lay_icon_save_dark, null), getResources().getString(R.string.yozo_ui_save), 0);
            Menu share = new Menu(getResources().getDrawable(R.drawable.ic_export_pic_share, null), getResources().getString(R.string.yozo_ui_share), 1);
            save.setItemSelected(false);
            share.setItemSelected(false);
            binding.menulLay.addMenu(save).addMenu(share);
            binding.menulLay.setItemClickListener(new VLinearMenuView.OnItemClickListener() {
                @Override
                public void onItemClick(int index) {
                    // Both items are deselected on every tap, so neither stays highlighted.
                    save.setItemSelected(false);
                    share.setItemSelected(false);
                    // Taps that the fast-click guard rejects are ignored.
                    if (!Utils.isFastClick()) {
                        switch (index) {
                            case 0:
                                // In long mode no selection check is made here; with no page
                                // selected the long export fails when the bitmap is created, and
                                // no toast is shown.
                                if (isLong) {
                                    SaveToDir(picFolder);
                                    return;
                                } else {
                                    if (getSelectedBitmaps().size() == 0) {
                                        ToastUtil.showShort(com.syrotro.office.home.ui.R.string.yozo_ui_export_single_pictures_select_save_pictures);
                                        return;
                                    } else {
                                        SaveToDir(picFolder);
                                    }
                                }
                                break;
                            // Any index other than 0 is treated as share.
                            default:
                                if (isLong) {
                                    SaveToDir(cachFolder);
                                    return;
                                } else {
                                    if (getSelectedBitmaps().size() == 0) {
                                        ToastUtil.showShort(com.syrotro.office.home.ui.R.string.yozo_ui_export_single_pictures_select_share_pictures);
                                        return;
                                    } else {
                                        // The limit is strict: 50 selected pages may be shared, 51
                                        // are refused with a toast.
                                        if (getSelectedBitmaps().size() > 50) {
                                            ToastUtil.showShort(com.syrotro.office.home.ui.R.string.yozo_ui_can_not_beyond_50);
                                            return;
                                        }
                                        SaveToDir(cachFolder);
                                    }

                                }
                                break;
                        }

                    }
                }
            });
            binding.menulLay.setMode(2);
            binding.menulLay.init();
            binding.menulLay.setMaxItems(5);
            binding.menulLay.setLinearMenuType(1);
        } catch (Exception exception) {
            // Any failure while building the menu hides it and shows the plain bar, as on older
            // API levels.
            binding.menulLay.setVisibility(View.GONE);
            binding.menu.setVisibility(View.VISIBLE);
            return;
        }

    }

    /**
     * Page mode only: 4 columns in landscape, 2 in portrait, and a large-screen layout always gets
     * 2, overriding landscape. Long mode keeps its single column.
     */
    private void configColunmn(Configuration configuration) {
        UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
        if (!isLong) {
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                binding.yozoUiPdfListViewPreview.setNumColumns(4);
            } else {
                binding.yozoUiPdfListViewPreview.setNumColumns(2);
            }
            if (UiUtil.isLargeScreenLayout(getActivity(), windowInfo)) {
                binding.yozoUiPdfListViewPreview.setNumColumns(2);
            }
        }
    }

    private void initPicView() {
        //        设置标题显示
        binding.yozoUiExportLongPictureTitle.useDarkMode(true);
        binding.yozoUiExportLongPictureTitle.setOkColor(R.color.blue);
        // Page mode starts with every page checked, so it shows the unselect-all control; long
        // mode shows neither control.
        if (!isLong) {
            binding.yozoUiExportLongPictureSelectAll.setVisibility(View.GONE);
            binding.yozoUiExportLongPictureUnselectAll.setVisibility(View.VISIBLE);
            binding.yozoUiExportLongPictureTitle.setTitle(getResources().getString(R.string.yozo_ui_export_pdf_to_page_image));
        } else {
            binding.yozoUiExportLongPictureSelectAll.setVisibility(View.GONE);
            binding.yozoUiExportLongPictureUnselectAll.setVisibility(View.GONE);
            binding.yozoUiExportLongPictureTitle.setTitle(getResources().getString(R.string.yozo_ui_export_pdf_to_long_image));
        }
        String select_all = activity.getResources().getString(R.string.yozo_ui_select_all);
        String select_all_cancle = activity.getResources().getString(R.string.yozo_ui_select_all_cancle);
        // The column count is set once here from the current configuration; rotation later goes
        // through onConfigurationChanged.
        configColunmn(getResources().getConfiguration());
        binding.pdfRllExportLongPictureSaveLayout.setOnClickListener(this);
        binding.rllExportPdfLongPictureShareLayout.setOnClickListener(this);
        TouchFeedback.attachAlphaFeedback(activity, binding.pdfRllExportLongPictureSaveLayout);
        TouchFeedback.attachAlphaFeedback(activity, binding.rllExportPdfLongPictureShareLayout);
        NightModeHelper.setViewNightMode(activity, binding.rllExportLongPictureShare, 0);
        NightModeHelper.setViewNightMode(activity, binding.yozoUiMadeToDefaultDirectory, 0);
        binding.rllExportLongPictureSureLayout.setOnClickListener(this);
        // Cancel in the title bar goes through onClick, which calls dismiss and so deletes the
        // cache folder.
        binding.yozoUiExportLongPictureTitle.findViewById(R.id.dialog_title_cancel).setOnClickListener(this);
        binding.yozoUiExportLongPictureSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(true);
                binding.yozoUiExportLongPictureSelectAll.setVisibility(View.GONE);
                binding.yozoUiExportLongPictureUnselectAll.setVisibility(View.VISIBLE);
            }
        });
        binding.yozoUiExportLongPictureUnselectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(false);
                binding.yozoUiExportLongPictureSelectAll.setVisibility(View.VISIBLE);
                binding.yozoUiExportLongPictureUnselectAll.setVisibility(View.GONE);
            }
        });

        // Runs after each tick or untick in the grid and refreshes the confirm label, the confirm
        // button and the select-all toggle.
        amountPicAdapter.setCheckListner(new AmountPicAdapter.CheckListner() {
            @Override
            public void checkChange() {
                // The confirm label shows the selected count, for example the OK text followed by
                // (3) when three pages are ticked.
                binding.yozoUiMadeToShare.setText(activity.getResources().getString(R.string.a0000_key_ok) + "(" + getSelectedBitItems().size() + ")");
                if (getSelectedBitItems().size() == 0) {
                    // With nothing selected, confirm is disabled and drawn at half opacity.
                    binding.rllExportLongPictureSureLayout.setEnabled(false);
                    binding.rllExportLongPictureSureLayout.setAlpha(0.5f);
                } else {
                    binding.rllExportLongPictureSureLayout.setEnabled(true);
                    binding.rllExportLongPictureSureLayout.setAlpha(1f);
                }
                // The select-all toggle is only updated when pages exist; unselect-all shows only
                // when every page is ticked, for example 5 of 5.
                if (bitItems != null && bitItems.size() != 0) {
                    if (getSelectedBitItems().size() == bitItems.size()) {
                        binding.yozoUiExportLongPictureUnselectAll.setVisibility(View.VISIBLE);
                        binding.yozoUiExportLongPictureSelectAll.setVisibility(View.GONE);
                    } else {
                        binding.yozoUiExportLongPictureUnselectAll.setVisibility(View.GONE);
                        binding.yozoUiExportLongPictureSelectAll.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    private void initSize(Context context) {
        WidgetUtil.getNavigationBarStatus(getContext());
        WidgetUtil.getNavigationBarHeight(context);
    }

    /**
     * 选择和全选
     */
    private void select(boolean select) {
        // Sets every page to the same state; the animation flag is set on each pass, so it ends up
        // true whenever there is at least one page.
        for (int i = 0; i < bitItems.size(); i++) {
            bitItems.get(i).setChecked(select);
            amountPicAdapter.setNeedAnimation(true);
        }
        // Refreshes the same label and confirm state that the check listener does; the select-all
        // toggle is switched by the click handlers that call this.
        binding.yozoUiMadeToShare.setText(activity.getResources().getString(R.string.a0000_key_ok) + "(" + getSelectedBitItems().size() + ")");
        if (getSelectedBitItems().size() == 0) {
            binding.rllExportLongPictureSureLayout.setEnabled(false);
            binding.rllExportLongPictureSureLayout.setAlpha(0.5f);
        } else {
            binding.rllExportLongPictureSureLayout.setEnabled(true);
            binding.rllExportLongPictureSureLayout.setAlpha(1f);
        }
        amountPicAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cachFolder is static and set in initData, so this relies on onCreateView having run at
        // least once.
        if (cachFolder.exists()) {
            DeleteTempFile.deleteAllFile(cachFolder);
        }
        FileSystemShare.clearShareCache(activity);
    }

    /**
     * 显示图片保存加载状态
     */
    public void showLoadDialog() {
        // A dialog still showing is dismissed first, so repeated calls never stack two dialogs.
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
        dlg = new ProgressDialog(getContext(), R.style.yozo_ui_loading_dialog);
        dlg.setIndeterminate(true);
        // Not cancelable by back or outside taps; only hideLoadDialog, called from onPostExecute,
        // closes it.
        dlg.setCancelable(false);
        dlg.setCanceledOnTouchOutside(false);
        dlg.getWindow().setBackgroundDrawableResource(com.syrotro.office.base.R.color.a0000_transparent);
        dlg.getWindow().setDimAmount(0.0F);
        View view = LayoutInflater.from(getContext()).inflate(com.syrotro.office.base.R.layout.yozo_ui_export_long_picture_progress_bar, null);
        // The custom view is set after show, so it replaces the layout the progress dialog builds
        // when it is first shown.
        dlg.show();
        dlg.setContentView(view);
        // The progress bar gets extra styling only when SystemConfig.PHONE is true.
        if (SystemConfig.PHONE) {
            ProgressBar pb = view.findViewById(com.syrotro.office.base.R.id.export_longpic_progressbar_dlg);
            ProgressBarStyler.applyVigourStyle(pb);
        }
    }

    /**
     * 隐藏图片保存加载状态
     */
    public void hideLoadDialog() {
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
    }

    /**
     * 导出单张图片
     *
     * @param file 存在地址
     */
    private void exportSinglePic(File file) {
        // Clears the share list so only this run's files are shared.
        paths.clear();
        try {
            if (!file.exists() || !file.isDirectory()) {
                file.mkdirs();
            }
            // CommonFiles.deleteFolder is run on the cache folder before writing, but only for a
            // share export.
            if (file.getAbsolutePath().startsWith(cachFolder.getAbsolutePath())) {
                CommonFiles.deleteFolder(cachFolder, false);
            }
            // Every page is rendered at the size reported for page 0, so pages of other sizes are
            // scaled into that box.
            int width = pdfiumCore.getPageWidthPoint(pdfDocument, 0);
            int height = pdfiumCore.getPageHeightPoint(pdfDocument, 0);
            //存储图片的文件
            File picFile;
            //分页图
            Bitmap b;
            //选中的图片序号
            for (Integer bitmapNum : getSelectedBitmaps()) {
                // Files are named after the current time in milliseconds, for example
                // 1700000000000.png.
                picFile = new File(file, System.currentTimeMillis() + ".png");
                b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                // A page is opened before rendering if the document does not already hold it.
                if (!pdfDocument.hasPage(bitmapNum)) {
                    pdfiumCore.openPage(pdfDocument, bitmapNum.intValue());
                }
                pdfiumCore.renderPageBitmap(pdfDocument, b, bitmapNum.intValue(), 0, 0,
                        b.getWidth(), b.getHeight());
                try (FileOutputStream longOut = new FileOutputStream(picFile)) {
                    // PNG is lossless, so Android ignores the quality value 80.
                    b.compress(Bitmap.CompressFormat.PNG, 80, longOut);
                }
                // Saved images are announced to the media scanner so they show up in galleries;
                // shared images are only recorded in paths.
                if (file.getAbsolutePath().startsWith(picFolder.getAbsolutePath())) {
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(picFile)));
                } else {
                    paths.add(picFile.getAbsolutePath());
                }
                // Each page bitmap is freed right after it is written, so only one page bitmap is
                // held at a time.
                b.recycle();
            }
        } catch (Exception e) {
            // Rethrown so the task's catch turns it into a null result and no success is reported.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * 导出长图
     *
     * @param filePath 存储地址
     */
    private File exportLongPic(File filePath) {
        // Callers ignore the returned file and use paths and the folder prefix instead.
        File longPic = null;
        try {
            paths.clear();
            if (!filePath.exists()) {
                filePath.mkdirs();
            } else if (!filePath.isDirectory()) {
                filePath.mkdirs();
            }
            if (filePath.getAbsolutePath().startsWith(cachFolder.getAbsolutePath())) {
                CommonFiles.deleteFolder(cachFolder, false);
            }
            // The whole export is written to this one file, named by the current time in
            // milliseconds.
            longPic = new File(filePath, System.currentTimeMillis() + ".png");
            Paint bmapPaint;
            // Pages are stacked in list order, which follows bitItems and so runs in ascending
            // page number.
            ArrayList<Integer> integers = getSelectedBitmaps();
            int width = pdfiumCore.getPageWidthPoint(pdfDocument, 0);
            int height = pdfiumCore.getPageHeightPoint(pdfDocument, 0);
            int amount = integers.size();
            // With one page the canvas is exactly one page tall, giving the same image as a
            // single-page export.
            if (amount == 1) {//长度和分页长度一样
                bmapPaint = new Paint();
                Bitmap longB = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                Canvas longC = new Canvas(longB);
                for (Integer bitmapNum : integers) {
                    Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                    if (!pdfDocument.hasPage(bitmapNum)) {
                        pdfiumCore.openPage(pdfDocument, bitmapNum.intValue());
                    }
                    pdfiumCore.renderPageBitmap(pdfDocument, b, bitmapNum.intValue(), 0, 0,
                            b.getWidth(), b.getHeight());
                    longC.drawBitmap(b, 0, 0, bmapPaint);
                    b.recycle();
                }
                try (FileOutputStream longOut = new FileOutputStream(longPic)) {
                    longB.compress(Bitmap.CompressFormat.PNG, 80, longOut);
                }
                if (filePath.getAbsolutePath().startsWith(picFolder.getAbsolutePath())) {
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(longPic)));
                } else {
                    paths.add(longPic.getAbsolutePath());
                }
            } else {
                // The canvas height is the page-0 height times the count; for example 3 pages of
                // height 842 give 2526. With no page selected this is 0, and createBitmap throws.
                final int longHeight = height * amount;
                bmapPaint = new Paint();
                Bitmap longB = Bitmap.createBitmap(width, longHeight, Bitmap.Config.ARGB_4444);
                Canvas longC = new Canvas(longB);
                int index = 0;
                for (Integer bitmapNum : integers) {
                    Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                    if (!pdfDocument.hasPage(bitmapNum)) {
                        pdfiumCore.openPage(pdfDocument, bitmapNum.intValue());
                    }
                    pdfiumCore.renderPageBitmap(pdfDocument, b, bitmapNum.intValue(), 0, 0,
                            b.getWidth(), b.getHeight());
                    // Each page is drawn one page height below the last; with height 842 the
                    // offsets are 0, 842 and 1684.
                    longC.drawBitmap(b, 0, height * index, bmapPaint);
                    index++;
                    b.recycle();
                }
                try (FileOutputStream longOut = new FileOutputStream(longPic)) {
                    longB.compress(Bitmap.CompressFormat.PNG, 80, longOut);
                }
                // As in the single-page branch, a saved image is sent to the media scanner and a
                // shared one is added to paths.
                if (filePath.getAbsolutePath().startsWith(picFolder.getAbsolutePath())) {
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(longPic)));
                } else {
                    paths.add(longPic.getAbsolutePath());
                }
            }
        } catch (Exception br) {
            Loger.i(br.getMessage());
            throw new RuntimeException(br);
        }
        // Returns the written image. Errors are passed on to the caller.
        return longPic;
    }

    /**
     * Collects the cache folder's direct children; a folder that is missing or cannot be listed
     * gives an empty list.
     */
    private ArrayList<String> getCacheFilePaths() {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = cachFolder.listFiles();//返回充缓存文件当中获取子文件
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                paths.add(files[i].getAbsolutePath());
            }
        }
        return paths;
    }

    /**
     * 创建Adapter 数据
     */
    private void initData() {
        // Every page starts checked, so a fresh dialog has all pages selected.
        int pageCount = pdfiumCore.getPageCount(pdfDocument);
        bitItems = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            AmountPicAdapter.BitItem bitItem = new AmountPicAdapter.BitItem(i, true);
            bitItems.add(bitItem);
        }
        // Both folders are static, so every dialog instance shares them and the latest initData
        // call sets them.
        picFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);// 保存地址
        // The share folder is created up front; the export methods create it again if it has since
        // been removed.
        String storagePicFile = StoragePaths.yozoCacheDir + "PDF";//分享地址
        cachFolder = new File(storagePicFile);
        if (!cachFolder.exists()) {
            cachFolder.mkdirs();
        }
    }


    /**
     * 生成选中位图的整数集合
     *
     * @return 集合
     */
    private ArrayList<Integer> getSelectedBitmaps() {
        // Returns page indices, not list positions; exports pass them straight to the renderer.
        ArrayList<Integer> success = new ArrayList<>();
        for (AmountPicAdapter.BitItem item : bitItems) {
            if (item.isChecked()) {
                success.add(item.getIndex());
            }
        }
        return success;
    }

    /**
     * Returns the item objects themselves, so confirming can pass them to the adapter while
     * keeping their checked flags.
     */
    private ArrayList<AmountPicAdapter.BitItem> getSelectedBitItems() {
        ArrayList<AmountPicAdapter.BitItem> success = new ArrayList<>();
        for (AmountPicAdapter.BitItem item : bitItems) {
            if (item.isChecked()) {
                success.add(item);
            }
        }
        return success;
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Animation is turned off before the columns change, so relayout after rotation does not
        // replay item animations.
        if (amountPicAdapter != null) {
            amountPicAdapter.setNeedAnimation(false);
        }
        super.onConfigurationChanged(newConfig);
        configColunmn(newConfig);
    }

    /**
     * Dims a touched view to 30 percent opacity and restores it on release. It returns false every
     * time, so the event still reaches the view's own handlers.
     */
    private class MenuTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                view.setAlpha(0.3f);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                view.setAlpha(1f);
            } else {
                return false;
            }
            return false;
        }
    }


    @Override
    public void onClick(View v) {
        getCacheFilePaths();
        // Each save or share starts with an empty share list.
        paths.clear();
        // Save in page mode needs at least one page selected; long mode goes straight to the
        // export.
        if (v.getId() == R.id.pdf_rll_export_long_picture_save_layout) {
            if (!isLong) {
                if (getSelectedBitmaps().size() == 0) {
                    ToastUtil.showShort(R.string.yozo_ui_export_single_pictures_select_save_pictures);
                    return;
                }
            }
            SaveToDir(picFolder);
        } else if (v.getId() == R.id.rll_export_pdf_long_picture_share_layout) {
            if (!isLong) {
                if (getSelectedBitmaps().size() == 0) {
                    ToastUtil.showShort(R.string.yozo_ui_export_single_pictures_select_share_pictures);
                    return;
                } else {
                    // Same limit as the vertical menu: more than 50 selected pages are refused for
                    // sharing.
                    if (getSelectedBitmaps().size() > 50) {
                        ToastUtil.showShort(R.string.yozo_ui_export_single_pictures_less_than_50);
                        return;
                    }
                }
            }
            SaveToDir(cachFolder);
        } else if (v.getId() == R.id.rll_export_long_picture_sure_layout) {
            // Confirming switches to the long preview: a single column of only the selected pages,
            // with save and share shown and confirm hidden.
            isSelecting = false;
            amountPicAdapter.setLongPic(true);
            binding.yozoUiPdfListViewPreview.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
            binding.yozoUiPdfListViewPreview.setNumColumns(1);
            // bitItems keeps every page and its checked flag, so later exports still read the
            // selection from it.
            amountPicAdapter.setItems(getSelectedBitItems());
            amountPicAdapter.notifyDataSetChanged();
            binding.pdfRllExportLongPictureSaveLayout.setVisibility(View.VISIBLE);
            binding.rllExportPdfLongPictureShareLayout.setVisibility(View.VISIBLE);
            binding.rllExportLongPictureSureLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.dialog_title_cancel) {

            dismiss();
        }
    }

    /**
     * Stops a fling on the page grid by reading the private fling runnable of AbsListView and
     * calling its endFling through reflection.
     */
    public void stopGridViewScroll() {
        //通过反射停止列表滑动
        Field flingRunnableField = null;
        Method endFlingMethod = null;
        try {
            // If the field or method cannot be found, both stay null and the method does nothing.
            flingRunnableField = AbsListView.class.getDeclaredField("mFlingRunnable");
            flingRunnableField.setAccessible(true);
            Class<?> flingRunnableClazz = flingRunnableField.getType();
            endFlingMethod = flingRunnableClazz.getDeclaredMethod("endFling");
            endFlingMethod.setAccessible(true);
        } catch (Exception e) {

        }

        if (endFlingMethod != null && flingRunnableField != null) {
            try {
                // If no fling runnable has been created yet, the call fails and the error is only
                // printed.
                Object mFlingRunnableObj = flingRunnableField.get(binding.yozoUiPdfListViewPreview);
                endFlingMethod.invoke(mFlingRunnableObj);
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Also deletes the share cache here, as onDestroy does, and clears the preview image cache
        // on each dismiss.
        if (cachFolder.exists()) {
            DeleteTempFile.deleteAllFile(cachFolder);
        }
        PreviewUtils.getInstance().getImageCache().clearCache();
    }

    @Override
    protected View getTitleView() {
        return binding.yozoExportLongPictureTitle;
    }

    @Override
    protected View getBackBtnView() {
        return binding.yozoExportLongPictureTitle.findViewById(R.id.dialog_title_cancel);
    }

    @Override
    protected void initImmersionBar(View view) {
        com.gyf.immersionbar.g.q0(this).D();
        com.gyf.immersionbar.g.q0(this)
                .N(R.color.yozo_ui_bottom_toolbar_bg_color)
                /*状态栏字体是深色，不写默认为亮色*/
                .P(!NightModeHelper.isNightMode(requireContext()))
                .i0(view)
                .g0(true)
                .L(true)
                .D();
    }

    @Override
    public void onItemClick(AppInfo info, int position) {
        // Sends the paths from the last export to the chosen app, identified by package and
        // launcher class.
        FileSystemShare.shareCommonFiles(info.getAppPackageName(), info.getAppLauncherCLassName(), "", paths, activity);

    }
}
