/*
 * Shows the open document's pages as a preview list and exports the selected pages as PNG images,
 * either stitched into one tall image (isLong) or as one file per page. onCreateView reads the app
 * type, builds one checked BitItem per page in initData, wires the adapter and listeners in
 * initPicView, and adds the save/share menu. Save and share clicks call SaveToDir, whose AsyncTask
 * runs exportLongPic or exportSinglePic in the background. Writing to the public Pictures folder
 * triggers a media scan and a toast. Writing to the cache folder collects file paths into paths,
 * which onPostExecute then shares. The static picFolder and cachFolder are set in initData and
 * read by every export and cleanup step.
 */
package com.syrotro.dialog;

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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import app.util.StoragePaths;

import com.sysafen.browser.BrowserKit;
import com.torviria.widget.vlinearmenu.Menu;
import com.torviria.widget.vlinearmenu.VLinearMenuView;
import com.syrotro.architecture.tools.ToastUtil;
import com.syrotro.office.home.ui.R;
import com.syrotro.office.home.ui.databinding.PictureBinding;
import com.syrotro.share.FileSystemShare;
import com.syrotro.utils.DpPxUtils;

import emo.commonkit.CommonFiles;
import emo.main.MainApp;
import emo.main.ProgressDialogUtil;
import emo.main.Utils;
import emo.main.thumbnail.ImageLoader;
import emo.utils.UiUtil;

import com.syrotro.ui.device.NightModeHelper;
import com.syrotro.ui.device.TouchFeedback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * 预览多图的界面
 */
public class ExportWpandPicDialog extends BaseFullScreenDialog implements View.OnClickListener {
    /**
     * Created in onCreateView before initPicView, because initPicView installs its check listener
     * and other code swaps its item list between selection and preview modes.
     */
    AmountPicAdapter amountPicAdapter;
    /**
     * Each export clears this list and adds an image path to it only when the target is not under
     * picFolder. onPostExecute passes the list to the share chooser, so it holds just the latest
     * run's files.
     */
    private ArrayList<String> paths = new ArrayList<>();
    PictureBinding binding;
    BrowserKit browserKit;
    /**
     * Holds the adapter's item list from the moment selection mode is entered; the title cancel
     * button restores it and re-checks every entry.
     */
    ArrayList<AmountPicAdapter.BitItem> oldBitItems;
    /**
     * One entry per document page, created in initData with index i and checked. Both export
     * methods read it for checked entries whose index is not -1, so selection state carries into
     * the export.
     */
    ArrayList<AmountPicAdapter.BitItem> bitItems;
    TextView select;
    /**
     * True while the page-selection grid is open; the title cancel button then leaves selection
     * mode instead of dismissing the dialog.
     */
    boolean isSelecting;
    /**
     * Read from MainApp in onCreateView. 1 draws pages with drawWpPage and names the cache folder
     * "WP"; any other value uses drawPgPage and "PG".
     */
    int appType;
    FragmentActivity activity;
    LinearLayout popupContent;
    private PopupWindow popupWindow;
    boolean isLong;
    /**
     * Static, so every instance shares it; initData reassigns it on each onCreateView.
     */
    private static File picFolder;
    private static File cachFolder;
    /**
     * Caps the stitched bitmap at max page heights. With 3 selected pages of height 1200 the
     * bitmap is 3600 tall; with 150 selected pages it is 100 * 1200 = 120000 tall.
     */
    int max = 100;

    /**
     * Runs the export off the main thread while a progress dialog is shown. Export errors are
     * caught in doInBackground, so the dialog is dismissed even after a failure.
     */
    class SaveOrShareTask extends AsyncTask {

        /**
         * Runs on the UI thread before doInBackground, so the progress dialog is visible for the
         * whole export.
         */
        @Override
        protected void onPreExecute() {
            ProgressDialogUtil.Instance().showDialog(activity, "");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // params[0] is the folder given to SaveToDir: picFolder for a save, cachFolder for a
            // share.
            File dir = (File) params[0];
            try {
                if (isLong) {
                    exportLongPic(dir);
                } else {
                    exportSinglePic(dir);
                }
            } catch (Exception e) {
                // Both export methods wrap failures in RuntimeException, so every failure lands
                // here. The null result makes onPostExecute show neither a toast nor a share.
                return null;
            }
            return dir;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Dismissed before the result is checked, so the progress dialog closes on both
            // success and failure.
            ProgressDialogUtil.Instance().dismissDlg();
            try {
                if (o instanceof File) {
                    File file = (File) o;
                    // doInBackground returns the target folder, not an image file, or null when
                    // the export failed. The folder decides the message: under the pictures
                    // folder it was a save, otherwise it was a share of the files collected in
                    // paths.
                    if (file.getAbsolutePath().startsWith(picFolder.getAbsolutePath())) {
                        ToastUtil.showShort(R.string.yozo_ui_save_sucess);
                    } else {
                        FileSystemShare.shareChooseSystemFiles(false, "", paths, activity);
                    }
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Builds a new task on each call because an AsyncTask instance may be executed only once. The
     * folder passed in decides whether the run saves or shares.
     */
    private void SaveToDir(File dir) {
        new SaveOrShareTask().execute(dir);
    }

    /**
     * isLong picks the export mode for the dialog's whole life: one stitched image, or one file
     * per selected page.
     */
    public ExportWpandPicDialog(boolean isLong, FragmentActivity activity) {
        this.isLong = isLong;
        this.activity = activity;
        setStatusBarLight(true);
    }


    @Override
    protected View getBackBtnView() {
        // The back button sits inside the title view, so this lookup needs binding to be inflated
        // first.
        return binding.yozoUiWpPgPreviewTitle.findViewById(R.id.dialog_title_cancel);
    }

    @Override
    protected View getTitleView() {
        return binding.yozoUiWpPgPreviewTitle;
    }


    /**
     * Exceptions thrown by the adapter are swallowed here, so a failure cannot stop onCreateView.
     */
    private void adjustEmptyView() {
        try {
            amountPicAdapter.adjustEmptyView();
        } catch (Exception e) {

        }
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Removes the images written for sharing, then empties the ImageLoader cache of page
        // thumbnails.
        CommonFiles.deleteFolder(cachFolder, false);
        ImageLoader.getInstance().clearCache();
    }

    /**
     * Left empty; page data is built in onCreateView through initData.
     */
    @Override
    protected void loadData() {

    }


    @Override
    protected void initView() {
        super.initView();
    }

    /**
     * Renders every selected page at 1.5 times page size and stacks the pages vertically in one
     * ARGB_4444 bitmap (2 bytes per pixel), then writes it as a PNG. Example: a 600x800 page gives
     * 900x1200 tiles, and three pages give a 900x3600 image. PNG is lossless, so the quality value
     * 80 has no effect.
     */
    private File exportLongPic(File outFileDir) {
        File imgFile = null;
        // Cleared first so a share sends only this run's image, not files left from an earlier
        // export.
        paths.clear();

        try {
            if (!(outFileDir.exists() && outFileDir.isDirectory())) {
                outFileDir.mkdirs();
            }

            //分享后删除缓存图片集合
            if (outFileDir.getAbsolutePath().startsWith(cachFolder.getAbsolutePath())) {
                // A share target clears old cached images before writing, so only the new image
                // remains in the cache folder.
                CommonFiles.deleteFolder(cachFolder, false);
            }
            // The current time in milliseconds becomes the file name, so repeated exports do not
            // overwrite earlier images.
            imgFile = new File(outFileDir, System.currentTimeMillis() + ".png");
            Canvas canvas;
            FileOutputStream os;
            Bitmap bg = null;
            Paint paint = new Paint();

            int width, height = 0;

            ArrayList<Integer> indexs = getSelectedBitmaps();
            height = (int) (browserKit.getPageHeight() * 1.5f);
            width = (int) (browserKit.getPageWidth() * 1.5f);
            int bitmapHeight = indexs.size() <= max ? indexs.size() * height : max * height;//100

            // For one page both branches give the same height, since bitmapHeight is 1 * height.
            bg = Bitmap.createBitmap(width, indexs.size() == 1 ? height : bitmapHeight,
                    Bitmap.Config.ARGB_4444);

            canvas = new Canvas(bg);

            int i = 0;
            for (Integer index : indexs) {

                Bitmap bmp = null;
                // Each page is drawn into its own tile bitmap of the shared width and height, then
                // copied onto the tall canvas.
                if (appType == 1) {
                    bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                    browserKit.drawWpPage(bmp, index);
                } else {
                    bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                    browserKit.drawPgPage(bmp, index);
                }
                // Page number i is placed at y = height * i. With height 1200, the third selected
                // page (i = 2) starts at y = 2400.
                canvas.drawBitmap(bmp, 0, height * i, paint);

                i++;
                // The tile's pixels are already on the canvas, so it is recycled at once to keep
                // only one tile in memory besides bg.
                bmp.recycle();
            }

            os = new FileOutputStream(imgFile);
            bg.compress(Bitmap.CompressFormat.PNG, 80, os);
            os.close();


            // A save sends a media scanner broadcast so the gallery lists the new image; a share
            // records the path for onPostExecute.
            if (outFileDir.getAbsolutePath().startsWith(picFolder.getAbsolutePath())) {
                //刷新相册
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imgFile));
                activity.sendBroadcast(intent);
            } else {
                paths.add(imgFile.getAbsolutePath());
            }
        } catch (Exception e) {
            // Rethrown so doInBackground's catch turns any failure into a null result.
            throw new RuntimeException(e);
        }
        return imgFile;
    }

    /**
     * Writes one PNG per selected page, each drawn at 1.5 times page size. Each file gets its own
     * media scan or is added to paths, and each page bitmap is recycled after writing, so only one
     * page bitmap is held at a time.
     */
    private void exportSinglePic(File outFileDir) {
        long timeMillis = System.currentTimeMillis();
        // Cleared so that, for a share, paths lists only the files from this run.
        paths.clear();
        File imgFile = null;
        try {
            if (!(outFileDir.exists() && outFileDir.isDirectory())) {
                outFileDir.mkdirs();
            }
            // Before a share, earlier cached images are deleted so the cache folder holds only
            // this run's pages.
            if (outFileDir.getAbsolutePath().startsWith(cachFolder.getAbsolutePath())) {
                CommonFiles.deleteFolder(cachFolder, false);
            }
            int height = (int) (browserKit.getPageHeight() * 1.5f);
            int width = (int) (browserKit.getPageWidth() * 1.5f);

            ArrayList<Integer> indexs = getSelectedBitmaps();
            for (Integer index : indexs) {
                // Each page's file is named from the time at that moment.
                imgFile = new File(outFileDir, System.currentTimeMillis() + ".png");

                Bitmap bg = Bitmap.createBitmap(width,
                        height, Bitmap.Config.ARGB_4444);
                if (appType == 1) {
                    browserKit.drawWpPage(bg, index);
                } else {
                    browserKit.drawPgPage(bg, index);
                }
                // The stream is closed right after compress, so the file is complete before its
                // path is scanned or shared.
                FileOutputStream os = new FileOutputStream(imgFile);
                bg.compress(Bitmap.CompressFormat.PNG, 80, os);
                os.close();
                if (outFileDir.getAbsolutePath().startsWith(picFolder.getAbsolutePath())) {
                    //刷新相册
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imgFile));
                    activity.sendBroadcast(intent);
                } else {
                    paths.add(imgFile.getAbsolutePath());
                }
                bg.recycle();

            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }


    }

    /**
     * Lists the absolute paths of all entries in cachFolder. When listFiles returns null, such as
     * for a folder that does not exist, the result is an empty list.
     */
    private ArrayList<String> getCacheFilePaths() {
        ArrayList<String> pathString = new ArrayList<>();

        File[] files = cachFolder.listFiles();

        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                pathString.add(files[i].getAbsolutePath());
            }
        }

        return pathString;
    }


    /**
     * Returns the page indices of checked items, skipping entries whose index is -1. Because
     * initData builds bitItems in ascending order, the indices stay in page order, which sets the
     * stacking order in exportLongPic.
     */
    private ArrayList<Integer> getSelectedBitmaps() {
        ArrayList<Integer> indexs = new ArrayList<>();
        for (AmountPicAdapter.BitItem bitItem : bitItems) {
            if (bitItem.isChecked() && bitItem.index != -1) {
                indexs.add(bitItem.getIndex());
            }
        }
        return indexs;
    }

    /**
     * Uses the same filter as getSelectedBitmaps but returns the items themselves, for counts and
     * for the adapter's preview list.
     */
    private ArrayList<AmountPicAdapter.BitItem> getSelectedBitItems() {
        ArrayList<AmountPicAdapter.BitItem> indexs = new ArrayList<>();
        for (AmountPicAdapter.BitItem bitItem : bitItems) {
            if (bitItem.isChecked() && bitItem.index != -1) {
                indexs.add(bitItem);
            }
        }
        return indexs;
    }


    private void initData() {
        // The page count comes from MainApp; zero pages gives an empty list, and save in single
        // mode then only shows the select-pictures toast.
        int cnt = MainApp.getInstance().getPageCount();

        bitItems = new ArrayList<AmountPicAdapter.BitItem>();
        for (int i = 0; i < cnt; i++) {
            AmountPicAdapter.BitItem bit = new AmountPicAdapter.BitItem(i, true);
            bitItems.add(bit);
        }

        String typeName = appType == 1 ? "WP" : "PG";
        // Saves go to the shared public Pictures folder. Shares go to a cache folder whose path is
        // yozoCacheDir joined directly with "WP" or "PG".
        picFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        cachFolder = new File(StoragePaths.yozoCacheDir + typeName);
    }

    /**
     * Sets grid columns and equal left and right margins. Non-long mode: landscape uses 4 columns
     * with 68dp, portrait uses 2 columns with 24dp, and a small window forces 2 columns with 7dp.
     * Long mode applies the same rules only while a type-2 document is in selection mode;
     * otherwise the margin is 24dp and the column count is left alone.
     */
    private void configColunmn(Configuration cfg) {
        int marginDp = 24;
        UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
        if (isLong) {
            if (appType == 2 && isSelecting) {// pg 第二张页面(单张选择)
                marginDp = 68;
                if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏4列
                    binding.yozoUiListViewPreview.setNumColumns(4);
                } else {// 竖屏2列
                    binding.yozoUiListViewPreview.setNumColumns(2);
                    marginDp = 24;
                }
                if (UiUtil.isSmallWindow(getActivity(), windowInfo)) {
                    binding.yozoUiListViewPreview.setNumColumns(2);
                    marginDp = 7;
                }
            }
        } else {
            marginDp = 68;
            if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏4列
                binding.yozoUiListViewPreview.setNumColumns(4);
            } else {// 竖屏2列
                binding.yozoUiListViewPreview.setNumColumns(2);
                marginDp = 24;
            }
            if (UiUtil.isSmallWindow(getActivity(), windowInfo)) {
                binding.yozoUiListViewPreview.setNumColumns(2);
                marginDp = 7;
            }
        }

        ((ViewGroup.MarginLayoutParams) binding.yozoUiListViewPreview.getLayoutParams()).leftMargin = DpPxUtils.dip2px(activity, marginDp);
        ((ViewGroup.MarginLayoutParams) binding.yozoUiListViewPreview.getLayoutParams()).rightMargin = DpPxUtils.dip2px(activity, marginDp);
    }

    /**
     * Sets the title, click listeners and the label of the title's ok button. That label also
     * works as a state flag: the select listener below decides what to do by comparing the current
     * text.
     */
    private void initPicView() {
        if (!isLong) {
            binding.yozoUiSsSelectRange.setVisibility(View.GONE);
            binding.yozoUiSelectCheckAll.setVisibility(View.VISIBLE);
            binding.yozoUiWpPgPreviewTitle.setTitle(getResources().
                    getString(R.string.yozo_ui_wp_pg_to_page_image));
        } else {
            binding.yozoUiWpPgPreviewTitle.setTitle(getResources().getString(R.string.yozo_ui_export_picture_preview));
        }

        MainApp.getInstance().setNoThreadLoadImage(false);
        configColunmn(getResources().getConfiguration());

        String allSelect = activity.getResources().getString(R.string.yozo_ui_select_all);
        String cancelAllSelect = activity.getResources().getString(R.string.yozo_ui_select_all_cancle);
        String selectText = activity.getResources().getString(R.string.yozo_ui_export_long_picture_select);


        binding.yozoUiWpPgPreviewTitle.setBackgroundColor(activity.getResources().getColor(R.color.yozo_ui_other_fullscreen_title_color));
        binding.yozoUiWpPgPreviewTitle.useDarkMode(true);
        binding.yozoUiWpPgPreviewTitle.setOkColor(R.color.blue);
        binding.rllExportLongPictureSaveLayout.setOnClickListener(this);
        //适配预览界面右下方分享
        binding.rllExportSsLongPictureShareLayout.setOnClickListener(this);

        TouchFeedback.attachAlphaFeedback(activity, binding.rllExportLongPictureSaveLayout);
        TouchFeedback.attachAlphaFeedback(activity, binding.rllExportSsLongPictureShareLayout);

        NightModeHelper.setViewNightMode(activity, binding.rllExportLongPictureShare, 0);
        NightModeHelper.setViewNightMode(activity, binding.yozoUiMadeToDefaultDirectory, 0);
        if (appType == 1) {
            binding.yozoUiSsSelectRange.setVisibility(View.GONE);
        }
        binding.yozoUiWpPgPreviewTitle.findViewById(R.id.dialog_title_cancel).setOnClickListener(this);
        binding.rllExportLongPictureSureLayout.setOnClickListener(this);
        binding.yozoUiSsSelectRange.setOnClickListener(this);
        select = binding.yozoUiWpPgPreviewTitle.findViewById(R.id.dialog_title_ok);
        // Set first as a default, then replaced by the appType and isLong checks below.
        select.setText(allSelect);


        // All items start checked, so the label starts as cancel-all where selecting is allowed.
        // WP long mode hides the button. PG long mode uses the label that opens the selection
        // grid.
        if (appType == 1) {
            if (!isLong) {
                select.setVisibility(View.VISIBLE);
                select.setText(cancelAllSelect);
            } else {
                select.setVisibility(View.GONE);
            }
        } else {
            if (isLong) {
                select.setText(selectText);
            } else {
                select.setText(cancelAllSelect);
            }
        }
        //版式预览界面取消按钮
        binding.yozoSsMakePageBack.setOnClickListener(this);

        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current label decides the action: select all, clear all, or open the
                // selection grid.
                if (select.getText().toString().trim().equals(allSelect)) {
                    //点击全选的操作

                    select(true);
                    select.setText(cancelAllSelect);

                } else if (select.getText().toString().trim().equals(cancelAllSelect)) {
                    //点击取消全选的操作

                    select(false);
                    select.setText(allSelect);


                } else if (select.getText().toString().trim().equals(selectText)) {
                    // Entering selection mode stores the adapter's current list in oldBitItems,
                    // then shows the full bitItems list as a grid with the confirm button.
                    isSelecting = true;
                    amountPicAdapter.setPgSelecting(true);
                    //版式预览界面 图像的单选界面
                    binding.yozoUiPageMakeTitle.setText(activity.getResources().getString(R.string.select_image));
                    binding.yozoUiWpPgPreviewTitle.setTitle(activity.getResources().getString(R.string.select_image));

                    if (amountPicAdapter != null) {
                        if (amountPicAdapter.getBitItems() != null) {
                            oldBitItems = amountPicAdapter.getBitItems();
                        }
                    }
                    // The label is computed from the actual check state, because pages may have
                    // been unchecked before entering selection mode.
                    select.setText(isAllSelected() ? cancelAllSelect : allSelect);
                    amountPicAdapter.setLongPic(false);
                    amountPicAdapter.setItems(bitItems);
                    binding.yozoUiSsSelectRange.setVisibility(View.GONE);
                    amountPicAdapter.notifyDataSetChanged();
                    binding.menulLay.setVisibility(View.GONE);
                    binding.rllExportLongPictureSureLayout.setVisibility(View.VISIBLE);
                    binding.yozoUiSelectCheckAll.setVisibility(View.VISIBLE);
                    binding.yozoUiPgOptionIdPictureBorderDiv.setVisibility(View.VISIBLE);
                    // The confirm button shows the ok text followed by the count, for example ok
                    // text then "(3)" when three pages are checked.
                    binding.yozoUiMadeToShare.setText(activity.getResources().getString(R.string.a0000_key_ok) + "(" + getSelectedBitItems().size() + ")");
                    //读取配置
                    configColunmn(getResources().getConfiguration());

                }
            }
        });

        // Runs on every check toggle. It updates the confirm count, disables the confirm button
        // and sets it to half alpha when nothing is checked, then syncs the select-all label.
        amountPicAdapter.setCheckListner(new AmountPicAdapter.CheckListner() {
            @Override
            public void checkChange() {
                //更新底部确认按钮上的选中数量
                binding.yozoUiMadeToShare.setText(activity.getResources().getString(R.string.
                        a0000_key_ok) + "(" + getSelectedBitItems().size() + ")");
                //没有选中图片时禁用确认按钮
                if (getSelectedBitItems().size() == 0) {
                    binding.rllExportLongPictureSureLayout.setEnabled(false);
                    binding.rllExportLongPictureSureLayout.setAlpha(0.5f);
                } else {
                    binding.rllExportLongPictureSureLayout.setEnabled(true);
                    binding.rllExportLongPictureSureLayout.setAlpha(1f);

                }
                // With no items there is no label to sync.
                if (bitItems == null || bitItems.size() == 0) {
                    return;
                }
                // Non-long PG uses isAllSelected, which ignores index -1 entries; other modes
                // compare the checked count with the full list size.
                if (!isLong && appType == 2) {
                    if (isAllSelected()) {
                        select.setText(cancelAllSelect);
                    } else {
                        select.setText(allSelect);

                    }
                    return;
                }

                if (getSelectedBitItems().size() == bitItems.size()) {
                    select.setText(cancelAllSelect);
                } else {
                    select.setText(allSelect);
                }
            }
        });
    }

    /**
     * 判断bitItem 是否全选
     */
    private boolean isAllSelected() {
        // Entries with index -1 are ignored, and an empty list counts as all selected.
        for (AmountPicAdapter.BitItem bitItem : bitItems) {
            if (!bitItem.isChecked() && bitItem.index != -1)
                return false;
        }
        return true;
    }

    //版式转图片编辑预览界面，选择界面
    private void select(boolean select) {
        // Every entry is set, including those with index -1, although the counts below skip them.
        for (int i = 0; i < bitItems.size(); i++) {
            bitItems.get(i).setChecked(select);
            amountPicAdapter.setNeedAnimation(true);
        }
        //更新底部确认按钮上的选中数量
        binding.yozoUiMadeToShare.setText(activity.getResources().getString(R.string.a0000_key_ok) + "(" + getSelectedBitItems().size() + ")");
        // Same enable and alpha rule as the check listener, so confirm stays unusable while
        // nothing is selected.
        if (getSelectedBitItems().size() == 0) {
            binding.rllExportLongPictureSureLayout.setEnabled(false);
            binding.rllExportLongPictureSureLayout.setAlpha(0.5f);
        } else {
            binding.rllExportLongPictureSureLayout.setEnabled(true);
            binding.rllExportLongPictureSureLayout.setAlpha(1f);
        }
        amountPicAdapter.notifyDataSetChanged();
    }

    /**
     * Dims the touched view to 0.3 alpha on press and restores full alpha on release. It always
     * returns false, so the view still handles the touch and its click.
     */
    private class MenuTouch implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.3f);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setAlpha(1f);
            } else {
                return false;
            }

            return false;
        }
    }


    /**
     * The no-argument overload is left empty; onCreateView calls the overload that takes the title
     * view.
     */
    @Override
    protected void initImmersionBar() {

    }

    /**
     * Routes clicks by view id: title cancel, save, share, opening the selection range, and
     * confirming the selection.
     */
    @Override
    public void onClick(View v) {
        ArrayList<String> cachePaths = getCacheFilePaths();

        if (v.getId() == R.id.dialog_title_cancel) {
            // Outside selection mode this closes the dialog. Inside it, the one-column long
            // preview comes back with oldBitItems restored and every one of its entries checked
            // again.
            if (!isSelecting) {
                dismiss();
            } else {//选择单张状态切换到默认状态
                isSelecting = false;
                amountPicAdapter.setPgSelecting(false);
                binding.yozoUiPgOptionIdPictureBorderDiv.setVisibility(View.GONE);
                binding.yozoUiWpPgPreviewTitle.setTitle(activity.getResources().getString(R.string.yozo_ui_export_picture_preview));
                amountPicAdapter.setLongPic(true);
                select.setText(R.string.yozo_ui_export_long_picture_select);
                binding.yozoUiListViewPreview.setNumColumns(1);
                binding.yozoUiListViewPreview.invalidate();
                amountPicAdapter.setItems(oldBitItems);
                if (oldBitItems != null && oldBitItems.size() > 0) {
                    for (AmountPicAdapter.BitItem bit : oldBitItems) {
                        bit.setChecked(true);
                    }

                }

                amountPicAdapter.notifyDataSetChanged();
                binding.menulLay.setVisibility(View.VISIBLE);
                binding.rllExportLongPictureSureLayout.setVisibility(View.GONE);

                if (isLong && (appType == 2)) {//pg 的长图预览
                    binding.yozoUiSsSelectRange.setVisibility(View.VISIBLE);
                    binding.yozoUiSelectCheckAll.setVisibility(View.GONE);
                }
            }
        } else if (v.getId() == R.id.rll_export_long_picture_save_layout) {
            // Long mode always exports. Single mode needs at least one checked page, otherwise it
            // shows a toast.
            if (isLong || (!isLong && getSelectedBitmaps().size() != 0)) {
                SaveToDir(picFolder);
            } else {
                ToastUtil.showShort(R.string.yozo_ui_export_single_pictures_select_save_pictures);
            }
        } else if (v.getId() == R.id.rll_export_ss_long_picture_share_layout) {//适配预览界面右下方分享
            if (isLong || (!isLong && getSelectedBitmaps().size() != 0)) {
                // Single-page sharing is limited to 50 files; long mode shares one stitched image,
                // so no limit applies there.
                if (!isLong && getSelectedBitmaps().size() > 50) {
                    //不能超过 50
                    ToastUtil.showShort(R.string.yozo_ui_can_not_beyond_50);
                } else {
                    SaveToDir(cachFolder);
                }
            } else {
                ToastUtil.showShort(R.string.yozo_ui_export_single_pictures_select_share_pictures);
            }
        } else if (v.getId() == R.id.yozo_ui_ss_select_range) {//预览界面右下方选择
            // Opens the selection grid like the label path in initPicView, but always uses 2
            // columns instead of configColunmn.
            isSelecting = true;
            amountPicAdapter.setPgSelecting(true);
            binding.yozoUiPageMakeTitle.setText(activity.getResources().getString(R.string.select_image));
            binding.yozoUiWpPgPreviewTitle.setTitle(activity.getResources().getString(R.string.select_image));
            if (amountPicAdapter != null) {
                if (amountPicAdapter.getBitItems() != null) {
                    oldBitItems = amountPicAdapter.getBitItems();
                }
            }

            amountPicAdapter.setLongPic(false);
            binding.yozoUiListViewPreview.setNumColumns(2);
            amountPicAdapter.setItems(bitItems);
            binding.yozoUiSsSelectRange.setVisibility(View.GONE);
            amountPicAdapter.notifyDataSetChanged();
            binding.yozoUiListViewPreview.invalidate();
            binding.menulLay.setVisibility(View.GONE);
            binding.yozoUiPgOptionIdPictureBorderDiv.setVisibility(View.VISIBLE);
            binding.rllExportLongPictureSureLayout.setVisibility(View.VISIBLE);
            binding.yozoUiSelectCheckAll.setVisibility(View.VISIBLE);
            binding.yozoUiMadeToShare.setText(activity.getResources().getString(R.string.a0000_key_ok) + "(" + getSelectedBitItems().size() + ")");
        } else if (v.getId() == R.id.rll_export_long_picture_sure_layout) {
            // Confirming returns to the one-column long preview showing only the checked items.
            // The export reads bitItems, so it uses the same selection.
            isSelecting = false;
            amountPicAdapter.setPgSelecting(false);
            binding.yozoUiWpPgPreviewTitle.setTitle(activity.getResources().getString(R.string.yozo_ui_export_picture_preview));
            binding.yozoUiPageMakeTitle.setText(activity.getResources().getString(R.string.yozo_ui_export_picture_preview));
            amountPicAdapter.setLongPic(true);
            binding.yozoUiListViewPreview.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
            select.setText(R.string.yozo_ui_export_long_picture_select);
            binding.yozoUiListViewPreview.setNumColumns(1);
            // getSelectedBitItems builds a new list, so the preview shows a filtered copy while
            // bitItems keeps every page.
            amountPicAdapter.setItems(getSelectedBitItems());
            amountPicAdapter.notifyDataSetChanged();
            binding.yozoUiListViewPreview.invalidate();
            binding.yozoUiPgOptionIdPictureBorderDiv.setVisibility(View.GONE);
            binding.menulLay.setVisibility(View.VISIBLE);
            binding.rllExportLongPictureSureLayout.setVisibility(View.GONE);
            if (isLong && (appType == 2)) {//pg 的长图预览

                binding.yozoUiSsSelectRange.setVisibility(View.VISIBLE);
                binding.yozoUiSelectCheckAll.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Adds save (order 0) and share (order 1) items to the linear menu. Any exception hides that
     * menu and shows the fallback binding.menu view.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void initMenu() {
        try {
            Menu save = new Menu(getResources().getDrawable(R.drawable.yozo_ui_menu_lay_icon_save_dark, null), getResources().getString(R.string.yozo_ui_save), 0);
            Menu share = new Menu(getResources().getDrawable(R.drawable.ic_export_pic_share, null), getResources().getString(R.string.yozo_ui_share), 1);

            binding.menulLay.addMenu(save).addMenu(share);
            save.setItemSelected(false);
            share.setItemSelected(false);

            binding.menulLay.setItemClickListener(new VLinearMenuView.OnItemClickListener() {
                @Override
                public void onItemClick(Menu menu) {
                    // Both items are unselected before handling, so neither stays highlighted
                    // after a tap.
                    save.setItemSelected(false);
                    share.setItemSelected(false);
                    // Rapid repeated taps are ignored, so one tap does not start several export
                    // tasks.
                    if (Utils.isFastClick()) return;

                    // Order 0 saves to picFolder; any other order shares through cachFolder with
                    // the same 50-file limit as the share button.
                    if (menu.getOrder() == 0) {
                        if (isLong || (!isLong && getSelectedBitmaps().size() != 0)) {
                            SaveToDir(picFolder);
                        } else {
                            ToastUtil.showShort(R.string.yozo_ui_export_single_pictures_select_save_pictures);
                        }
                    } else {
                        if (isLong || (!isLong && getSelectedBitmaps().size() != 0)) {
                            if (!isLong && getSelectedBitmaps().size() > 50) {
                                //不能超过 50
                                ToastUtil.showShort(R.string.yozo_ui_can_not_beyond_50);
                            } else {
                                SaveToDir(cachFolder);
                            }
                        } else {
                            ToastUtil.showShort(R.string.yozo_ui_export_single_pictures_select_share_pictures);
                        }
                    }
                    // Calls the interface's default onItemClick after this handler's own work.
                    VLinearMenuView.OnItemClickListener.super.onItemClick(menu);
                }
            });
            binding.menulLay.setMode(2);
            binding.menulLay.init();
            binding.menulLay.setMaxItems(5);
            binding.menulLay.setLinearMenuType(1);
        } catch (Exception e) {
            binding.menulLay.setVisibility(View.GONE);
            binding.menu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Animation is turned off before the re-layout, so rotating or resizing does not replay
        // item animations.
        if (amountPicAdapter != null)
            amountPicAdapter.setNeedAnimation(false);
        super.onConfigurationChanged(newConfig);
        // Columns and margins are recomputed from the new orientation and window size.
        configColunmn(newConfig);
        if (amountPicAdapter != null) {
            amountPicAdapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.yozo_ui_wp_pg_picture_layout, container, false);

        // appType must be read before initData, which uses it for the cache folder name.
        appType = MainApp.getInstance().getAppType();
        initData();
        if (isLong) {
            binding.yozoUiListViewPreview.setNumColumns(1);
        }

        browserKit = MainApp.getInstance().getBrowserKit();
        // The adapter is built after initData, because it takes bitItems, and before initPicView,
        // which needs it for listeners.
        amountPicAdapter = new AmountPicAdapter(getActivity(), bitItems, binding.yozoUiListViewPreview, isLong);
        adjustEmptyView();
        initPicView();
        initImmersionBar(binding.yozoUiWpPgPreviewTitle);
        binding.yozoUiListViewPreview.setAdapter(amountPicAdapter);
        MainApp.getInstance().setNoThreadLoadImage(false);
        // Matches initMenu's @RequiresApi; below API N only the fallback binding.menu is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            initMenu();
        } else {
            binding.menulLay.setVisibility(View.GONE);
            binding.menu.setVisibility(View.VISIBLE);
        }


        getDialog().setTitle(getResources().getString(R.string.yozo_ui_application_name_atom));
        getDialog().getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.white));
        return binding.getRoot();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes cached share images and the share helper's cache, empties the ImageLoader cache
        // and clears its tasks. It then sets setNoThreadLoadImage back to true, undoing the false
        // set during setup.
        CommonFiles.deleteFolder(cachFolder, false);
        FileSystemShare.clearShareCache(activity);
        ImageLoader.getInstance().clearCache();
        ImageLoader.getInstance().clearTask();
        MainApp.getInstance().setNoThreadLoadImage(true);
    }
}
