/*
 * Renders the active spreadsheet sheet into PNG images on a background thread, shows them in a
 * full-screen preview dialog, and lets the user save or share them. The worker in initData zooms
 * and scrolls the sheet view and measures the used area, or the first selected range when
 * printType is 2. It cuts that area into bitmap-sized tiles, writes each non-empty tile to a cache
 * folder and posts it to ViewHandler as a FileItem. ViewHandler runs on the handler's looper,
 * appends to the shared files list, refreshes the horizontal or vertical pager (type 0 or 1) or
 * the single zoomable long-picture view, and sets loadOver when the completion message arrives.
 * Save and share read the checked items through getSelectedFiles; dismiss deletes the cached tiles
 * unless a share has started.
 */
package com.syrotro.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syrotro.ui.device.NightModeHelper;
import com.syrotro.ui.device.TouchFeedback;

import app.editor.ShapeObject;
import app.util.StoragePaths;

import com.android.java.awt.Rectangle;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.torviria.widget.vlinearmenu.Menu;
import com.torviria.widget.vlinearmenu.VLinearMenuView;
import com.syrotro.AppFrameActivity;
import com.syrotro.ViewControllerBase;
import com.syrotro.dialog.BaseFullScreenDialog;
import com.syrotro.dialog.PrintRemindPhoneVDialog;
import com.syrotro.share.FileSystemShare;
import com.syrotro.ui.widget.CustomDialogTitle;
import com.syrotro.ui.widget.DialogDisplayCutoutModeManager;
import com.syrotro.ui.widget.VerticalViewPager;
import com.syrotro.utils.AppInfo;
import com.syrotro.utils.VivoUtils;
import com.syrotro.vivo.office.R;

import emo.commonkit.UndoHelper;
import emo.commonkit.Units;
import emo.doors.BasicRange;
import emo.graphics.GraphicsEditView;
import emo.graphics.function.GraphicsMediator;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.ProgressDialogUtil;
import emo.main.Utils;
import emo.ss.ctrl.SheetView;
import emo.spreadsheet.Sheet;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

/**
 * Only the five-argument constructor inflates rootView and looks up the views that onCreateView,
 * ViewHandler, the page listeners and the click handlers use.
 */
public class ExportSSpictureDialog extends BaseFullScreenDialog implements View.OnClickListener, ViewControllerBase.DialogToolbarInterface {

    private VerticalViewPager verViewPager;
    /**
     * 0 puts the pages in the horizontal viewPager and 1 in the vertical pager; any other value
     * sets no adapter, and ViewHandler then only appends tiles without refreshing a view.
     */
    private int type;
    private LinearLayout popupContent;
    private RelativeLayout save;
    private RelativeLayout share;
    private RelativeLayout transParent;
    private SubsamplingScaleImageView subsamplingScaleImageView;
    private View rootView;
    private AppFrameActivity appFrameActivity;
    /**
     * When true, each rendered image goes to subsamplingScaleImageView instead of a pager, and
     * saving or sharing uses only files.get(0).
     */
    private boolean isLongPic;
    /**
     * Target folder for saved pictures; saveTopic and exportLongPicture compare their destination
     * with this path to decide whether to send a media-scan broadcast.
     */
    private File picFolder;
    /**
     * Holds the tiles written by initData; deleteCacheFiles removes them through the entries of
     * files, not by listing this folder.
     */
    private File cacheDir;
    /**
     * Supplied by the caller; above 50 or equal to 0 the constructor replaces the preview with the
     * fileTolong message, and judgeFileExists picks its not-ready toast by whether this is above
     * 80.
     */
    private int pageCount;
    /**
     * Index of the page the pager shows; written by the page-change listeners and read by the
     * checkbox listener to know which item to update.
     */
    private int currentPos = 0;
    /**
     * Set only when the completion message (what 1) is handled; until then judgeFileExists refuses
     * every save and share.
     */
    private boolean loadOver;
    private PictAdpater adpater;
    /**
     * Value 2 makes initData render the first range of the sheet selection instead of the whole
     * used area.
     */
    private int printType;
    private TextView selectPage;
    /**
     * Filled only by ViewHandler on the handler's thread, so the worker never touches it directly;
     * both pager and list adapters report its size as their count.
     */
    private ArrayList<FileItem> files = new ArrayList<>();
    private RecyclerView listView;
    private ViewPager viewPager;
    private PopupWindow popupWindow;
    private TextView wechat;
    private TextView more;
    private TextView qq;
    private TextView email;
    private TextView dingding;
    /**
     * Once a share starts this becomes true, and dismiss then keeps the cache files so the
     * receiving app can still read them.
     */
    private boolean shareClicked = false;
    private TextView fileTolong;
    private ArrayList<SubsamplingScaleImageView> mViews = new ArrayList<>();
    private CheckBox pageCheckBox;
    private CustomDialogTitle topRel;
    private DialogDisplayCutoutModeManager displayCutoutModeManager;

    private TextView selectRange;
    private TextView title;//对话框标题
    private ImageView back;//标题返回按钮

    ExportSSpictureDialog.Callback callback;

    private RelativeLayout pageRel;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the dialog; the constructor must run on the main thread for the view updates in
     * ViewHandler to be legal.
     */
    private Handler handler = new ViewHandler();

    VLinearMenuView menulay;

    public ExportSSpictureDialog() {
    }

    /**
     * Sets the fields that initView1 reads before calling it, creates the album and cache folders,
     * and chooses between the preview and the fallback message; rendering itself starts later in
     * onCreateView.
     */
    public ExportSSpictureDialog(AppFrameActivity appFrameActivity, int type, boolean iSLongPic, int pageCount, int printType) {
        setStatusBarLight(true);
        this.isLongPic = iSLongPic;
        this.pageCount = pageCount;
        this.printType = printType;
        // Inflated here rather than in onCreateView because initView1 needs the child views at
        // construction, and onCreateView only returns this root.
        rootView = View.inflate(appFrameActivity, R.layout.yozo_ui_viewpager_priview, null);
        this.appFrameActivity = appFrameActivity;
        // Album path is the public Pictures directory plus a localized album name; the mkdirs
        // result is ignored, so a folder that cannot be created only shows up later as a caught
        // exception during the copy.
        String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + appFrameActivity.getResources().getString(com.syrotro.upgrade.R.string.yozo_ui_vivo_photo_album);
        picFolder = new File(dirPath);
        if (!picFolder.exists()) {
            picFolder.mkdirs();
        }
        String cacheDirPath = StoragePaths.yozoCacheDir + "SS";
        cacheDir = new File(cacheDirPath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        files = new ArrayList<FileItem>();
        this.type = type;
        selectPage = rootView.findViewById(R.id.yozo_ui_page_count);
        // Must follow the assignments of type and selectPage above, because initView1 chooses the
        // adapter from type and writes the initial counter into selectPage.
        initView1();
        if (this.pageCount > 50 || this.pageCount == 0) {//大于50p或者空 显示选择范围
            // Fallback layout: every preview view is hidden and fileTolong shows; with no pages
            // its text is switched to the no-content string, otherwise it keeps the layout's text.
            viewPager.setVisibility(View.GONE);
            verViewPager.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            fileTolong.setVisibility(View.VISIBLE);
            pageRel.setVisibility(View.GONE);
            subsamplingScaleImageView.setVisibility(View.GONE);
            if (this.pageCount == 0) {
                fileTolong.setText(com.syrotro.upgrade.R.string.yozo_ui_file_ss_no_content);
            }
        } else {
            // Posted through the handler so the loading toast is shown from the looper after
            // construction returns.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showToastMessage(R.string.yozo_ui_previewloading);
                }
            });
        }
    }

    /**
     * The callback is read by the range button, ShareTask and onDestroy; each of those uses checks
     * it for null, so leaving it unset only disables those actions.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Starts a fresh rendering thread every time the view is created, then applies the status-bar
     * setup to the title bar.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initData();
        initImmersionBar(topRel);
        return rootView;
    }

    /**
     * 初始化适配器数据
     */
    private void initData() {
        // Runs on a plain thread and reports only through handler messages: what 0 with the
        // FileItem in obj for each written tile, what 1 after the last tile, and what -1 on
        // failure or an oversized selection. The finally block undoes the global flags and the
        // scroll whatever the outcome.
        new Thread() {
            public void run() {
                SheetView currentSheetView = null;
                int originFirstVisibleRow = 0;
                int originYScrollPixel = 0;
                boolean scrolled = false;
                try {
                    // Held true for the whole render and cleared in finally.
                    MainApp.getInstance().setSaveasPdf(true);
                    currentSheetView = (SheetView) MainApp.getInstance().getActivePane();
                    SpreadsheetBook book = currentSheetView.getModel();
                    Vector<Worksheet> worksheets = book.getSheetVector();
                    // A4 page size converted from centimetres to pixels; the default tile bitmaps
                    // below are twice this width and height.
                    float pageWidth = Units.toPixels(Units.fromCentimeter(21f));
                    float pageHeight = Units.toPixels(Units.fromCentimeter(29.7f));
                    // Start row and start column of the active region are saved here and passed
                    // back to scrollToCell in finally.
                    originFirstVisibleRow = currentSheetView.getRegionStartRow(currentSheetView.getActiveRegionViewID());
                    originYScrollPixel = currentSheetView.getRegionStartColumn(currentSheetView.getActiveRegionViewID());

                    // Scrolls to the top-left cell before any bounds are read; scrolled is set
                    // only after this succeeds, so finally restores the old position only when it
                    // was changed.
                    currentSheetView.scrollToCell(currentSheetView.getActiveRegionViewID(), 0, 0);
                    scrolled = true;

                    //创建缓存对象
                    Bitmap caBitmap = null;
                    // caBitmap receives the drawn sheet area and cacheBitmap the cropped or
                    // clipped copy that is written to disk; RGB_565 keeps two bytes per pixel and
                    // has no alpha channel.
                    Bitmap ca = Bitmap.createBitmap((int) Math.round(pageWidth) * 2, (int) Math.round(pageHeight) * 2, Bitmap.Config.RGB_565);
                    Bitmap cacheBitmap = Bitmap.createBitmap((int) Math.round(pageWidth) * 2, (int) Math.round(pageHeight) * 2, Bitmap.Config.RGB_565);
                    Worksheet worksheet = currentSheetView.getActiveSheet();
                    worksheets.indexOf(book.getSheet());

                    // All pixel offsets and bounds below are read after this zoom is applied, so
                    // tile positions are in zoomed pixels; the shape zoom is set to the same value
                    // so drawn objects scale with the cells.
                    float zoom = 0.5f;
                    if (isLongPic) {
                        zoom = 0.4f;//长图使用0.4缩放
                    }
                    currentSheetView.setZoom(zoom);
                    currentSheetView.setShapeZoom(zoom);
                    try {
                        // Blocks the worker for 1.5 seconds after the zoom change before any
                        // geometry is read; an interruption just ends the wait early.
                        Thread.sleep(1500);
                    } catch (Exception e) {
                    }
                    GraphicsMediator gg = currentSheetView.getMediator();
                    int columnCount = currentSheetView.getActiveSheet().getSheetData().getMaxDataColumn();
                    int rowCount = currentSheetView.getActiveSheet().getSheetData().getMaxDataRow();
                    ArrayList<Integer> countList = new ArrayList<Integer>();
                    ArrayList<Integer> countList2 = new ArrayList<Integer>();
                    countList.clear();
                    // Finds the widest row among rows 0 to rowCount; for example, rows whose last
                    // data columns are 2, 5, 1 and 0 give columnCount 5.
                    for (int i = 0; i <= rowCount; i++) {
                        int amount = worksheet.getMaxCellDataColumn(i);
                        countList.add(amount);
                    }
                    if (countList.size() > 0) {
                        columnCount = Collections.max(countList);
                    }
                    // Then finds the tallest column among the first columnCount columns, so
                    // rowCount becomes the largest last-data row of any used column.
                    for (int i = 0; i < columnCount; i++) {
                        int amount = ((Sheet) worksheet).getMaxCellDataRow(i);
                        countList2.add(amount);
                    }
                    if (countList2.size() > 0) {
                        rowCount = Collections.max(countList2);
                    }
                    countList2.clear();
                    ShapeObject[] curDC = ((GraphicsEditView) gg.getView()).getCurrentObjects();// 计算shape 占据的行列范围
                    if (curDC != null) {
                        // 如果有shape,获取相应的实际列数
                        for (int i = 0; i < curDC.length; i++) {
                            // Each shape's end row and column plus one extends the counts, so
                            // rowCount and columnCount act as exclusive ends; a shape ending at
                            // column 7 forces columnCount to at least 8.
                            columnCount = Math.max(curDC[i].getEndColumn() + 1, columnCount);
                            rowCount = Math.max(curDC[i].getEndRow() + 1, rowCount);
                        }
                    }
                    // Checks only the cells of the last used row; the first merged cell found
                    // moves rowCount to that merge's end row plus one and stops, so a merge over
                    // rows 9 to 12 in row 9 gives rowCount 13.
                    for (int i = 1; i <= columnCount; i++) {
                        if (currentSheetView.getActiveSheet().getMergeCell(rowCount - 1, i - 1) != null) {//最后一行是合并单元格时，按合并单元格的结尾行计算
                            rowCount = currentSheetView.getActiveSheet().getMergeCell(rowCount - 1, i - 1).getEndRow() + 1;
                            break;
                        }
                    }
                    // Same check along the last used column, using the rowCount already widened by
                    // the loop above.
                    for (int i = 1; i <= rowCount; i++) {
                        if (currentSheetView.getActiveSheet().getMergeCell(i - 1, columnCount - 1) != null) {//最后一列是合并单元格时，按合并单元格的结尾列计算
                            columnCount = currentSheetView.getActiveSheet().getMergeCell(i - 1, columnCount - 1).getEndColumn() + 1;
                            break;
                        }
                    }
                    // Bounds of the last used cell at the current zoom; its right and bottom edges
                    // become the pixel width and height of the grid area to tile.
                    Rectangle k2Bound = currentSheetView.getBoundsInRegion(currentSheetView.getActiveRegionViewID(), rowCount - 1, columnCount - 1, false);
                    double xK2 = k2Bound.getX();
                    double widthK2 = k2Bound.getWidth();
                    double yK2 = k2Bound.getY();
                    double heightK2 = k2Bound.getHeight();
                    k2Bound = currentSheetView.getBoundsInRegion(currentSheetView.getActiveRegionViewID(), rowCount - 1, columnCount - 1, false);
                    int maxGridAreaWidth = (int) (k2Bound.getX() + k2Bound.getWidth());
                    int maxGridAreaHeight = (int) (k2Bound.getY() + k2Bound.getHeight());
                    caBitmap = ca;
                    int areaWidth = caBitmap.getWidth();
                    int areaHeight = caBitmap.getHeight();
                    //判断选择选择区域
                    int startRowNum = 0;
                    int startX = 0;
                    //获取选择区域起始行列
                    if (printType == 2) {//选择导出时调用
                        // Only the first range of the selection is exported; an empty selection
                        // throws here and the outer catch turns it into the -1 message.
                        Vector selection = currentSheetView.getSelectVector();
                        BasicRange basicRange = (BasicRange) selection.get(0);
                        startRowNum = basicRange.getStartRow();//选择开始行
                        int startColumnNum = basicRange.getStartColumn();//选择开始列

                        int areaStartColumnNum = currentSheetView.computeColumnOffset(currentSheetView.getActiveRegionViewID(), startColumnNum, false);
                        int areaStartY = currentSheetView.computeRowOffset(currentSheetView.getActiveRegionViewID(), startRowNum, false);
                        if (areaStartColumnNum > 1) {
                            areaStartColumnNum = areaStartColumnNum - 1;//选择区域起始列坐标
                        }
                        if (areaStartY > 1) {
                            areaStartY = areaStartY - 1;//选择区域起始行坐标
                        }
                        int endRowNum = basicRange.getEndRow();//选择结尾行
                        int endColumnNum = basicRange.getEndColumn();//选择结尾列
                        // End offsets use the index after the last selected column and row, so
                        // they point at the far edge of the last cell and that cell is included.
                        maxGridAreaWidth = currentSheetView.computeColumnOffset(currentSheetView.getActiveRegionViewID(), endColumnNum + 1, false);//区域结尾列坐标
                        maxGridAreaHeight = currentSheetView.computeRowOffset(currentSheetView.getActiveRegionViewID(), endRowNum + 1, false);//区域结尾行坐标
                        // For example, a start column offset of 101 is reduced to 100 above, and
                        // with an end offset of 600 the width is 600 - 100 + 2 = 502 pixels; the
                        // height adds one pixel instead of two.
                        int tempWidth = maxGridAreaWidth - areaStartColumnNum + 2;
                        int tempHeight = maxGridAreaHeight - areaStartY + 1;
                        // A range spanning more than 10000 rows or columns is refused; the early
                        // return still runs the finally block, so the flags and the scroll are
                        // restored.
                        if ((endRowNum - startRowNum) > 10000 || (endColumnNum - startColumnNum) > 10000) {//选择区范围过大
                            handler.sendEmptyMessage(-1);
                            return;
                        } else if ((tempWidth < caBitmap.getWidth() && tempHeight <= caBitmap.getHeight()) || isLongPic) {//选择区范围小于手机尺寸
                            // In long-picture mode, or when the selection fits the default tile,
                            // both bitmaps become exactly tempWidth by tempHeight; the strict
                            // comparisons below then all fail against the new size, so no further
                            // resizing happens.
                            caBitmap = Bitmap.createBitmap(tempWidth, tempHeight, Bitmap.Config.RGB_565);
                            cacheBitmap = Bitmap.createBitmap(tempWidth, tempHeight, Bitmap.Config.RGB_565);
                        }
                        // The three checks below clamp each side to the default tile size: with a
                        // default tile of 1500 by 2000, a 800 by 5000 selection gives an 800 by
                        // 2000 tile, and a 3000 by 900 selection gives 1500 by 900.
                        if (tempWidth < caBitmap.getWidth() && tempHeight > caBitmap.getHeight()) {
                            caBitmap = Bitmap.createBitmap(tempWidth, caBitmap.getHeight(), Bitmap.Config.RGB_565);
                            cacheBitmap = Bitmap.createBitmap(tempWidth, caBitmap.getHeight(), Bitmap.Config.RGB_565);
                        }
                        if (tempWidth > caBitmap.getWidth() && tempHeight <= caBitmap.getHeight()) {
                            caBitmap = Bitmap.createBitmap(caBitmap.getWidth(), tempHeight, Bitmap.Config.RGB_565);
                            cacheBitmap = Bitmap.createBitmap(caBitmap.getWidth(), tempHeight, Bitmap.Config.RGB_565);
                        }
                        if (tempWidth > caBitmap.getWidth() && tempHeight > caBitmap.getHeight()) {
                            caBitmap = Bitmap.createBitmap(caBitmap.getWidth(), caBitmap.getHeight(), Bitmap.Config.RGB_565);
                            cacheBitmap = Bitmap.createBitmap(caBitmap.getWidth(), caBitmap.getHeight(), Bitmap.Config.RGB_565);
                        }
                        // Horizontal tiling starts at the selection's first column offset instead
                        // of 0.
                        startX = areaStartColumnNum;
                    }
                    if (isLongPic && printType != 2) {
                        // A single bitmap covers the whole grid area plus a 40 by 30 pixel margin,
                        // so the tiling loops below run once in each direction; cacheBitmap is
                        // another 20 pixels larger each way.
                        caBitmap = Bitmap.createBitmap(maxGridAreaWidth + 40, maxGridAreaHeight + 30, Bitmap.Config.RGB_565);//长图画布扩宽
                        cacheBitmap = Bitmap.createBitmap(caBitmap.getWidth() + 20, caBitmap.getHeight() + 20, Bitmap.Config.RGB_565);//长图画布扩宽20
                    }
                    if (worksheet.isChartSheet()) {//图表截长图
                        // A chart sheet is captured at the view's own size whatever isLongPic is,
                        // and the output check below always writes its image.
                        maxGridAreaWidth = currentSheetView.getViewWidth();
                        maxGridAreaHeight = currentSheetView.getViewHeight();
                        caBitmap = Bitmap.createBitmap(maxGridAreaWidth + 40, maxGridAreaHeight + 30, Bitmap.Config.RGB_565);//长图画布扩宽
                        cacheBitmap = Bitmap.createBitmap(caBitmap.getWidth() + 20, caBitmap.getHeight() + 20, Bitmap.Config.RGB_565);//长图画布扩宽20
                    }
                    int pageNum = 0;

                    // 按截图尺寸分页，步长为上一页实际截取的宽高
                    int realScreenW;
                    // Walks the area in column strips; the step is realScreenW as left by the last
                    // pass of the inner loop, which is the tile width unless the single-page trim
                    // below shortened it.
                    for (int i = startX; i < maxGridAreaWidth; i += realScreenW) {
                        int j;
                        if (printType == 2) {//区域预览，手动设定起始行
                            // For a selection, each column strip restarts at the pixel offset of
                            // the selection's first row; otherwise it starts at the top of the
                            // sheet.
                            j = currentSheetView.computeRowOffset(currentSheetView.getActiveRegionViewID(), startRowNum, false);
                        } else {
                            j = 0;
                        }
                        realScreenW = 0;
                        int realScreenH;
                        for (; j < maxGridAreaHeight; j += realScreenH) {

                            // Held true while tiles are drawn and reset in finally.
                            UndoHelper.chartMode = true;
                            // Draws the sheet region under the tile rectangle into caBitmap; the
                            // returned flag reports whether shapes were drawn there, and it counts
                            // as content below.
                            boolean hasShape = currentSheetView.drawRangeWithBackground(caBitmap, new Rect(i, j, caBitmap.getWidth() + i, caBitmap.getHeight() + j), false);
                            int draw_row_index = currentSheetView.getRowAtY(j);
                            int draw_column_index = currentSheetView.getColumnAtX(i);
                            int endDraw_row_index = currentSheetView.getRowAtY(j + caBitmap.getHeight());
                            int endDraw_column_index = currentSheetView.getColumnAtX(i + caBitmap.getWidth());

                            boolean have = false;
                            // A tile is written only if some cell in the rows and columns it
                            // covers has a value or a shape was drawn; empty tiles are skipped,
                            // but the loop still advances by the full tile size.
                            for (int row = draw_row_index; row <= endDraw_row_index; row++) {
                                for (int col = draw_column_index; col <= endDraw_column_index; col++) {
                                    Object value = currentSheetView.getCellValue(row, col);
                                    if (value != null || hasShape) {
                                        have = true;
                                    }
                                }
                            }
                            if (printType == 2 || worksheet.isChartSheet()) {//选择导出或图表时都生成图片
                                have = true;
                            }
                            // String.valueOf(1 + ".png") yields "1.png", so a book named
                            // "Budget.xlsx" with sheet "Sheet1" gives "Budget_Sheet1" followed by
                            // the current milliseconds and "_1.png".
                            String fileName = getNoEndName(currentSheetView.getModel().getOnlyName()) + "_" + worksheet.getName() + System.currentTimeMillis() + "_" + String.valueOf(1 + ".png");
                            final FileOutputStream out;
                            // By default the next step is the full tile; only the single-page case
                            // below shortens it.
                            realScreenW = caBitmap.getWidth();
                            realScreenH = caBitmap.getHeight();
                            if (have) {
                                File file = new File(cacheDir, fileName);
                                // With one page, a tile that runs past the last used row or column
                                // is trimmed to the area edge; for example, maxGridAreaHeight 900
                                // at j = 0 with a 2000-pixel tile gives realScreenH 900.
                                if (pageCount == 1) {//只有一页的时候宽高特殊处理
                                    if (endDraw_row_index > rowCount) {
                                        realScreenH = maxGridAreaHeight - j;
                                    }
                                    if (endDraw_column_index > columnCount) {
                                        realScreenW = maxGridAreaWidth - i;
                                    }
                                }
                                if (isLongPic) {//长图导出裁剪到有效区域
                                    // cacheBitmap is recycled after every written tile, so from
                                    // the second tile on it is recreated 10 pixels larger than
                                    // caBitmap in each direction.
                                    if (cacheBitmap.isRecycled()) {
                                        cacheBitmap = Bitmap.createBitmap(caBitmap.getWidth() + 10, caBitmap.getHeight() + 10, Bitmap.Config.RGB_565);
                                    }
                                    Canvas canvas = new Canvas(cacheBitmap);
                                    Paint paint = new Paint();
                                    paint.setColor(Color.WHITE);//长图背景为白色
                                    paint.setStyle(Paint.Style.FILL);
                                    // The whole cache bitmap is painted white first; the clip then
                                    // limits the copied sheet image to realScreenW by realScreenH,
                                    // so anything outside that box stays white.
                                    canvas.drawPaint(paint);
                                    //矩形裁切
                                    int clipLeft = 0;
                                    int clipTop = 0;
                                    Rect clipRect = new Rect(clipLeft, clipTop, clipLeft + realScreenW, clipTop + realScreenH);
                                    canvas.clipRect(clipRect);
                                    canvas.drawBitmap(caBitmap, 0, 0, paint);
                                } else {//分页图直接截取
                                    // Crops a new bitmap from the top-left of caBitmap; the
                                    // trimmed sizes never exceed caBitmap's own size, which
                                    // createBitmap requires.
                                    cacheBitmap = Bitmap.createBitmap(caBitmap, 0, 0, realScreenW, realScreenH);
                                }

                                out = new FileOutputStream(file);
                                pageNum++;
                                // PNG is lossless, so the quality value of 100 has no effect on
                                // the output.
                                cacheBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                                out.close();
                                Message msg = handler.obtainMessage();
                                FileItem fileItem = new FileItem();
                                fileItem.setChecked(true);
                                fileItem.setFile(file);
                                // ViewHandler appends items in arrival order rather than using
                                // this index; messages sent from one thread to one handler are
                                // delivered in send order, so page order matches pageNum.
                                msg.arg1 = pageNum - 1;//由于pageNum 每循环一次+1
                                msg.obj = fileItem;
                                handler.sendMessage(msg);
                                // Freed right after the PNG is written; the next tile either
                                // recreates it above or gets a new crop.
                                cacheBitmap.recycle();
                            }
                        }
                    }
                    caBitmap.recycle();
                    // Sent after every tile message and delayed 300 ms, so the completion handling
                    // runs after all tiles have been appended to files.
                    handler.sendEmptyMessageDelayed(1, 300);
                } catch (Throwable e) {
                    handler.sendEmptyMessage(-1);
                    e.printStackTrace();
                } finally {
                    MainApp.getInstance().setSaveasPdf(false);
                    UndoHelper.chartMode = false;
                    if (scrolled) {
                        currentSheetView.scrollToCell(currentSheetView.getActiveRegionViewID(), originFirstVisibleRow, originYScrollPixel);
                    }
                }
            }
        }.start();
    }

    class ViewHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            // Dispatches on what: -1 shows the fallback text, 1 finishes loading, and every other
            // value, including the worker's default 0, carries a new tile.
            int index = msg.arg1;
            final FileItem item = (FileItem) msg.obj;
            if (msg.what == -1) {
                // Shows fileTolong with its current text, unlike the empty-result branch below,
                // which also switches the text to the no-content string.
                viewPager.setVisibility(View.GONE);
                verViewPager.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                fileTolong.setVisibility(View.VISIBLE);
                pageRel.setVisibility(View.GONE);
                subsamplingScaleImageView.setVisibility(View.GONE);
            } else if (msg.what == 1) {
                // The completion toast is shown only while the dialog is still on screen; loadOver
                // is set either way.
                if (!(getDialog() == null || !getDialog().isShowing())) {
                    showToastMessage(R.string.yozo_ui_loaded_all);
                }

                if (files.size() == 0) {
                    viewPager.setVisibility(View.GONE);
                    verViewPager.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    fileTolong.setVisibility(View.VISIBLE);
                    pageRel.setVisibility(View.GONE);
                    subsamplingScaleImageView.setVisibility(View.GONE);
                    fileTolong.setText(com.syrotro.upgrade.R.string.yozo_ui_file_ss_no_content);
                } else {
                    if (!isLongPic) {
                        if (type == 0) {
                            viewPager.getAdapter().notifyDataSetChanged();
                        } else if (type == 1) {
                            verViewPager.getAdapter().notifyDataSetChanged();
                        }
                        // The counter is rewritten with the final count, for example "1/6" when
                        // six tiles arrived and the first page is shown.
                        selectPage.setText((currentPos + 1) + "/" + files.size());
                    }
                }
                loadOver = true;
            } else {
                files.add(item);
                if (isLongPic) {
                    // Each new image replaces the view's content, starting at scale 0.7 from the
                    // top-left corner; in long-picture mode there is normally a single image.
                    subsamplingScaleImageView.setImage(ImageSource.uri(item.getFile().getAbsolutePath()), new ImageViewState(0.7f, new PointF(0, 0), 0));
                } else {
                    if (type == 0) {
                        viewPager.getAdapter().notifyDataSetChanged();
                    } else if (type == 1) {
                        verViewPager.getAdapter().notifyDataSetChanged();
                    } else {
                        // With a type other than 0 or 1 the item is still kept in files even
                        // though no view shows it.
                        return;
                    }
                }
            }
        }
    }


    /**
     * Removes every cached tile in files, checked or not, then clears the shared-export cache; any
     * exception is logged and the dialog still closes.
     */
    private void deleteCacheFiles() {
        try {
            //删除缓存
            if (null != files) {
                for (FileItem item : files) {
                    if (null != item) {
                        File cachedFile = item.getFile();
                        if (null != cachedFile && cachedFile.exists()) {
                            cachedFile.delete();
                        }
                    }
                }
            }
            //删除分享到外部产生数据
            FileSystemShare.clearShareCache(appFrameActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the first item's cache file into the given folder under the same name, deleting an
     * existing file of that name first. An empty files list throws before the try and reaches
     * SaveTask; copy errors are logged and the target file is still returned.
     */
    private File exportLongPicture(File picFolder) {
        FileItem longPicFileItem = files.get(0);
        File longPicFile = new File(picFolder, longPicFileItem.getFile().getName());
        if (longPicFile.exists()) {
            longPicFile.delete();
        }
        File cacheFile = longPicFileItem.getFile();
        FileInputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = new FileInputStream(cacheFile);
            fileOutputStream = new FileOutputStream(longPicFile);
            // Streams the file in 5 KB chunks until read returns -1.
            byte[] buffer = new byte[5 * 1024];
            int read = -1;
            while ((read = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, read);
            }
            fileOutputStream.flush();
            inputStream.close();
            fileOutputStream.close();
            // A media-scan broadcast is sent only when the target is this dialog's own album
            // folder.
            if (picFolder.getAbsolutePath().equals(this.picFolder.getAbsolutePath())) {

                appFrameActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(longPicFile)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
            closeQuietly(fileOutputStream);
        }
        return longPicFile;
    }

    /**
     * On success the streams are already closed, and closing a file stream again does nothing;
     * after an exception this call releases them, logging any close error.
     */
    private void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 去掉文件名的扩展名（按最后一个.截取）
     */
    private String getNoEndName(String name) {
        // Cuts at the last dot, so "a.b.xlsx" gives "a.b", a name with no dot comes back
        // unchanged, and null gives an empty string instead of throwing.
        if (null == name) {
            return "";
        }
        int index = name.lastIndexOf(".");
        if (index >= 0) {
            return name.substring(0, index);
        }
        return name;
    }

    @Override
    protected void initImmersionBar() {

    }

    @Override
    protected void initView() {
        super.initView();
    }

    /**
     * Looks up every view from rootView and the share popup, wires the click listeners, and picks
     * the preview surface from type and isLongPic; it needs rootView, type and selectPage to be
     * set first.
     */
    protected void initView1() {
        save = rootView.findViewById(R.id.rll_export_ss_long_picture_save_layout);
        share = rootView.findViewById(com.syrotro.vivo.pdf.R.id.rll_export_ss_long_picture_share_layout);
        TouchFeedback.attachAlphaFeedback(getContext(), save);
        TouchFeedback.attachAlphaFeedback(getContext(), share);
        View saveLayout = rootView.findViewById(R.id.yozo_ui_made_to_default_directory);
        View shareLayout = rootView.findViewById(com.syrotro.vivo.pdf.R.id.rll_export_ss_long_picture_share_layout);
        NightModeHelper.setViewNightMode(appFrameActivity, saveLayout, 0);
        NightModeHelper.setViewNightMode(appFrameActivity, shareLayout, 0);

        pageCheckBox = rootView.findViewById(R.id.yozo_ui_ss_pic_checkbox);
        topRel = rootView.findViewById(R.id.yozo_ui_ss_preview_title);
        selectRange = rootView.findViewById(com.syrotro.upgrade.R.id.dialog_title_ok);
        back = rootView.findViewById(com.syrotro.upgrade.R.id.dialog_title_cancel);
        menulay = rootView.findViewById(R.id.ss_preview_menu_lay);
        title = rootView.findViewById(com.syrotro.upgrade.R.id.dialog_title_text);

        listView = rootView.findViewById(com.syrotro.vivo.pdf.R.id.yozo_ui_listView_preview);
        subsamplingScaleImageView = rootView.findViewById(R.id.yozo_ui_export_long_pict_subview);
        // Shows a placeholder image until the first tile arrives; zoom is limited to between 1x
        // and 2x.
        subsamplingScaleImageView.setImage(ImageSource.resource(com.syrotro.upgrade.R.drawable.ui_pictures_not_load));
        subsamplingScaleImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
        subsamplingScaleImageView.setZoomEnabled(true);
        subsamplingScaleImageView.setMinScale(1.0f);
        subsamplingScaleImageView.setMaxScale(2);
        topRel.useDarkMode(true);
        topRel.setOkColor(com.syrotro.appres.R.color.blue);


        fileTolong = (TextView) rootView.findViewById(R.id.yozo_ui_file_to_long_select_range);
        popupContent = (LinearLayout) View.inflate(appFrameActivity, R.layout.yozo_ui_select_share_type_popwinodow_layout, null);
        // The popup fills the screen and is focusable and outside-touchable; tapping its
        // transparent middle area closes it through onClick.
        popupWindow = new PopupWindow(popupContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);

        viewPager = rootView.findViewById(R.id.yozo_ui_viewPager);
        verViewPager = rootView.findViewById(R.id.yozo_ui_viewPager_vertical);

        popupWindow.setOutsideTouchable(true);
        wechat = (TextView) popupContent.findViewById(R.id.ss_rl_longPic_share_wechat);
        more = (TextView) popupContent.findViewById(R.id.ss_rl_longPic_share_more);
        qq = (TextView) popupContent.findViewById(R.id.ss_rl_longPic_share_qq);
        pageRel = rootView.findViewById(R.id.yozo_ui_ss_export_image_page);
        dingding = (TextView) popupContent.findViewById(R.id.ss_rl_longPic_share_dingding);
        email = (TextView) popupContent.findViewById(R.id.ss_rl_longPic_share_email);
        transParent = (RelativeLayout) popupContent.findViewById(R.id.middle_tranparent_rel);

        selectPage.setText("1/1");
        save.setOnClickListener(this);
        back.setOnClickListener(this);
        qq.setOnClickListener(this);
        wechat.setOnClickListener(this);
        dingding.setOnClickListener(this);
        email.setOnClickListener(this);
        more.setOnClickListener(this);
        selectRange.setOnClickListener(this);
        share.setOnClickListener(this);
        // The pager adapter is set only when not in long-picture mode; in long-picture mode both
        // pagers and the page row are hidden and the zoomable view is shown.
        if (type == 0 && !isLongPic) {
            verViewPager.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            viewPager.setAdapter(new MyAdapter());

        } else if (type == 1 && !isLongPic) {
            viewPager.setVisibility(View.GONE);
            verViewPager.setVisibility(View.VISIBLE);
            verViewPager.setAdapter(new MyAdapter());
        }
        if (isLongPic) {
            title.setText(com.syrotro.vivo.pdf.R.string.yozo_ui_export_picture_preview);
            pageRel.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            verViewPager.setVisibility(View.GONE);
            subsamplingScaleImageView.setVisibility(View.VISIBLE);
        } else {
            title.setText(R.string.yozo_ui_export_single_pictures_text_return);
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Updates the counter for every page, but currentPos and the checkbox change only
                // when that page has an entry in files.
                selectPage.setText((position + 1) + "/" + files.size());
                if (files.size() > position) {
                    FileItem item = files.get(position);
                    currentPos = position;
                    if (null != item) {
                        // Setting the checkbox fires its listener, which writes the same value
                        // back to files.get(currentPos); currentPos was set just above, so the
                        // value goes to the right item.
                        pageCheckBox.setChecked(item.isChecked);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        verViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Same handling as the horizontal pager listener, for the vertical pager.
                selectPage.setText((position + 1) + "/" + files.size());
                if (files.size() > position) {
                    FileItem item = files.get(position);
                    currentPos = position;
                    if (null != item) {
                        pageCheckBox.setChecked(item.isChecked);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the checkbox state on the page currently shown; before any tile has
                // arrived there is no item and the change is not stored.
                if (files.size() > currentPos) {
                    FileItem item = files.get(currentPos);
                    if (null != item) {
                        item.setChecked(isChecked);
                    }
                }
            }
        });
        transParent.setOnClickListener(this);
    }

    /**
     * Tests the night bits of the current uiMode; any exception while reading the configuration
     * gives false.
     */
    public boolean isNightMode(Context context) {
        boolean isNightMode = false;
        try {
            // 夜间模式 UI_MODE_NIGHT_YES = 32, UI_MODE_NIGHT_NO = 16
            isNightMode = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        } catch (Exception e) {

        }
        return isNightMode;
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //7.0以上才显示menu
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            initMenu();
        } else {
            menulay.setVisibility(View.GONE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void initMenu() {
        try {
            Drawable saveIcon;
            Drawable shareIcon;
            saveIcon = appFrameActivity.getResources().getDrawable(com.syrotro.appres.R.drawable.yozo_ui_menu_lay_icon_save_dark, null);
            shareIcon = appFrameActivity.getResources().getDrawable(com.syrotro.appres.R.drawable.ic_export_pic_share, null);
            final Menu save = new Menu(saveIcon, getResources().getString(com.syrotro.appres.R.string.yozo_ui_save), 0);
            final Menu share = new Menu(shareIcon, getResources().getString(com.syrotro.appres.R.string.yozo_ui_share), 1);

            menulay.addMenu(save).addMenu(share);
            save.setItemSelected(false);
            share.setItemSelected(false);
            menulay.setItemClickListener(new VLinearMenuView.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Both items are deselected on every click so neither stays highlighted, and
                    // rapid repeat clicks are dropped before any action.
                    save.setItemSelected(false);
                    share.setItemSelected(false);
                    if (Utils.isFastClick()) {
                        return;
                    }
                    if (position == 0) {
                        if (judgeFileExists(false)) {
                            if (VivoUtils.isXSpaceFile(appFrameActivity.getIntent()) || VivoUtils.isSafeBox(appFrameActivity.getIntent())) {//分身和保险柜逻辑
                                PrintRemindPhoneVDialog printRemindPhoneVDialog = new PrintRemindPhoneVDialog(appFrameActivity, new PrintRemindPhoneVDialog.Callback() {
                                    @Override
                                    public void confirmExport() {
                                        saveToPictrues();
                                    }
                                });
                                printRemindPhoneVDialog.setMessageId(VivoUtils.isXSpaceFile(appFrameActivity.getIntent()) ? com.syrotro.vivo.pdf.R.string.yozo_ui_exprot_picture_remind_content : com.syrotro.vivo.pdf.R.string.yozo_ui_exprot_picture_safe_remind_content);
                                printRemindPhoneVDialog.showPrintRemindVDialog();
                            } else {
                                saveToPictrues();
                            }
                        }
                    } else {
                        // shareClicked is set only after loading has finished, so an early tap
                        // that judgeFileExists rejects does not stop dismiss from deleting the
                        // cache.
                        if (loadOver) {
                            shareClicked = true;
                        }
                        if (judgeFileExists(true)) {
                            final ArrayList<String> paths = new ArrayList<>();
                            for (File file : getSelectedFiles()) {
                                paths.add(file.getAbsolutePath());
                            }
                            if (paths.size() > 0) {
                                String[] array = new String[paths.size()];
                                paths.toArray(array);
                                // Asks the media scanner to index the selected cache files before
                                // they are handed to the share chooser.
                                MediaScannerConnection.scanFile(getContext(), array, null, null);
                            }
                            // The share chooser opens 200 ms later on the handler, with the
                            // selected paths and a flag taken from the activity's intent.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    FileSystemShare.shareChooseSystemFiles(VivoUtils.isXSpaceFile(appFrameActivity.getIntent()), appFrameActivity.getFilePath(), paths, appFrameActivity);
                                }
                            }, 200);
                        }
                    }
                }
            });
            menulay.setMode(2);
            menulay.init();
            menulay.setMaxItems(5);
            menulay.setLinearMenuType(1);
        } catch (Exception e) {
            menulay.setVisibility(View.GONE);
        }
    }

    /**
     * Before loading ends it always refuses, with a toast chosen by pageCount: above 80 the range
     * hint, otherwise a not-finished notice. After loading it refuses when tiles exist but none
     * are checked, or when there are none; otherwise it returns true.
     */
    private boolean judgeFileExists(boolean isShare) {

        if (loadOver) {
            if (files.size() > 0 && getSelectedFiles().size() == 0) {
                showToastMessage(isShare ? com.syrotro.appres.R.string.yozo_ui_export_single_pictures_select_share_pictures : com.syrotro.appres.R.string.yozo_ui_export_single_pictures_select_save_pictures);
                return false;
            }
            if (files.size() == 0) {
                showToastMessage(com.syrotro.upgrade.R.string.yozo_ui_file_ss_no_content);
                return false;
            }
            return files.size() > 0 && getSelectedFiles().size() > 0;
        } else {
            showToastMessage(pageCount > 80 ? com.syrotro.appres.R.string.yozo_ui_file_to_long_select_range : com.syrotro.vivo.pdf.R.string.yozo_ui_export_long_picture_isnot_layout_end);
            return false;
        }
    }

    /**
     * Dispatches on the clicked view's id: cancel, save, reselect range, system share, the four
     * fixed-app shares and the popup's transparent area.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == com.syrotro.upgrade.R.id.dialog_title_cancel) {
            dismiss();
        } else if (id == R.id.rll_export_ss_long_picture_save_layout) {
            if (judgeFileExists(false)) {
                // For intents that these helper checks flag, saving waits for the user to confirm
                // in a reminder dialog whose message depends on which check matched; otherwise it
                // saves at once.
                if (VivoUtils.isXSpaceFile(appFrameActivity.getIntent()) || VivoUtils.isSafeBox(appFrameActivity.getIntent())) {//分身和保险柜逻辑
                    PrintRemindPhoneVDialog printRemindPhoneVDialog = new PrintRemindPhoneVDialog(appFrameActivity, new PrintRemindPhoneVDialog.Callback() {
                        @Override
                        public void confirmExport() {
                            saveToPictrues();
                        }
                    });
                    printRemindPhoneVDialog.setMessageId(VivoUtils.isXSpaceFile(appFrameActivity.getIntent()) ? com.syrotro.vivo.pdf.R.string.yozo_ui_exprot_picture_remind_content : com.syrotro.vivo.pdf.R.string.yozo_ui_exprot_picture_safe_remind_content);
                    printRemindPhoneVDialog.showPrintRemindVDialog();
                } else {
                    saveToPictrues();
                }
            }
        } else if (id == com.syrotro.upgrade.R.id.dialog_title_ok) {//重新选择
            // Closes this dialog before asking the caller to pick a new range, passing along
            // whether a long picture was requested.
            dismiss();
            if (callback != null) {
                callback.selectRange(isLongPic);
            }
        } else if (id == com.syrotro.vivo.pdf.R.id.rll_export_ss_long_picture_share_layout) {
            if (loadOver) {
                shareClicked = true;
            }
            if (judgeFileExists(true)) {
                final ArrayList<String> paths = new ArrayList<>();
                for (File file : getSelectedFiles()) {
                    paths.add(file.getAbsolutePath());
                }
                if (paths.size() > 0) {
                    String[] array = new String[paths.size()];
                    paths.toArray(array);
                    MediaScannerConnection.scanFile(getContext(), array, null, null);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FileSystemShare.shareChooseSystemFiles(VivoUtils.isXSpaceFile(appFrameActivity.getIntent()), appFrameActivity.getFilePath(), paths, appFrameActivity);
                    }
                }, 200);
            }
        } else if (id == R.id.ss_rl_longPic_share_wechat) {
            if (judgeFileExists(true)) {
                // Each fixed-app option passes a hard-coded package name to ShareTask, and that
                // name reaches the callback unchanged.
                shareLongPic("com.tencent.mm");
            }
        } else if (id == R.id.ss_rl_longPic_share_qq) {
            if (judgeFileExists(true)) {
                shareLongPic("com.tencent.mobileqq");
            }
        } else if (id == R.id.ss_rl_longPic_share_dingding) {
            if (judgeFileExists(true)) {
                shareLongPic("com.alibaba.android.rimet");
            }
        } else if (id == R.id.ss_rl_longPic_share_email) {
            if (judgeFileExists(true)) {
                shareLongPic("com.android.email");
            }
        } else if (id == R.id.middle_tranparent_rel) {
            popupWindow.dismiss();
        }
    }


    @Override
    public void dismiss() {
        if (!shareClicked) {
            deleteCacheFiles();
        }
        subsamplingScaleImageView.recycle();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            super.dismiss();
        }
    }

    /**
     * Runs the copy on an AsyncTask so the file work stays off the main thread while a progress
     * dialog is shown.
     */
    private void saveToPictrues() {
        SaveTask task = new SaveTask();
        task.execute();
    }

    /**
     * Copies each checked cache file into picFolder under its own name, replacing any existing
     * file. A file whose copy throws IOException is logged and still added to the returned list,
     * in the same order as files.
     */
    public ArrayList<File> saveTopic(File picFolder) {
        ArrayList<File> longList = new ArrayList<>();
        for (File cacheFile : getSelectedFiles()) {
            if (null != cacheFile) {
                File longPicFile = new File(picFolder, cacheFile.getName());
                FileInputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    inputStream = new FileInputStream(cacheFile);
                    fileOutputStream = new FileOutputStream(longPicFile);
                    byte[] buffer = new byte[5 * 1024];
                    int read = -1;
                    while ((read = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, read);
                    }
                    fileOutputStream.flush();
                    inputStream.close();
                    fileOutputStream.close();
                    if (picFolder.getAbsolutePath().equals(this.picFolder.getAbsolutePath())) {
                        appFrameActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(longPicFile)));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(inputStream);
                    closeQuietly(fileOutputStream);
                }
                longList.add(longPicFile);
            }
        }
        return longList;
    }

    /**
     * Builds a new list of the checked items' files in page order on every call, skipping null
     * items.
     */
    private ArrayList<File> getSelectedFiles() {
        ArrayList<File> list = new ArrayList<>();
        for (FileItem item : files) {
            if (null != item && item.isChecked) {
                list.add(item.getFile());
            }
        }
        return list;
    }

    class SaveTask extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                if (isLongPic) {
                    exportLongPicture(picFolder);
                } else {
                    saveTopic(picFolder);
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            ProgressDialogUtil.Instance().dismissDlg();
            // Dismissing here also deletes the cache tiles unless a share started; the copies in
            // the album are kept.
            dismiss();
            if ((Boolean) o) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToastMessage(com.syrotro.upgrade.R.string.yozo_long_picture_save_image_success);
                    }
                });
            }
        }

        @Override
        protected void onPreExecute() {
            ProgressDialogUtil.Instance().showDialog(appFrameActivity, "");
        }
    }

    class ShareTask extends AsyncTask<Object, Object, Object> {
        String shareType;

        ShareTask(String shareType) {
            this.shareType = shareType;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Reached only after judgeFileExists returned true, so files is not empty and
            // files.get(0) is safe.
            if (isLongPic) {
                FileItem fileItem = files.get(0);
                return fileItem.getFile();
            } else {
                return getSelectedFiles();
            }
        }

        @Override
        protected void onPostExecute(Object obj) {
            ProgressDialogUtil.Instance().dismissDlg();
            // The result's runtime type picks the callback: a list goes to shareFiles and a single
            // File to shareFile; each is posted 200 ms later and skipped when no callback is set.
            if (obj instanceof ArrayList) {
                final ArrayList<File> longPicList = (ArrayList<File>) obj;
                final ArrayList<String> paths = new ArrayList<>();
                for (File file : longPicList) {
                    paths.add(file.getAbsolutePath());
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.shareFiles(shareType, paths);
                        }
                    }
                }, 200);
            } else if (obj instanceof File) {
                final File longPicFile = (File) obj;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != callback) {
                            callback.shareFile(shareType, longPicFile.getAbsolutePath());
                        }
                    }
                }, 200);
            }
        }

        @Override
        protected void onPreExecute() {
            ProgressDialogUtil.Instance().showDialog(appFrameActivity, "");
        }
    }

    private void shareLongPic(String um) {
        ShareTask task = new ShareTask(um);
        task.execute();
    }

    @Override
    public void onDestroy() {
        // The callback hears about the close before the base class tears the dialog down.
        if (null != callback) {
            callback.onDissmiss();
        }
        super.onDestroy();
    }

    private void showToastMessage(int stringId) {
        appFrameActivity.showToastMessage(appFrameActivity.getString(stringId));
    }

    @Override
    protected View getTitleView() {
        return topRel;
    }

    @Override
    protected View getBackBtnView() {

        return topRel.findViewById(com.syrotro.upgrade.R.id.dialog_title_cancel);
    }


    @Override
    public boolean hasToolbar() {
        return true;
    }

    /**
     * Implemented by the caller: shareFile receives one long-picture path, shareFiles the checked
     * page paths, selectRange the request to pick a new range, and onDissmiss the end of the
     * dialog.
     */
    public interface Callback {
        void shareFile(String app, String path);

        void shareFiles(String app, ArrayList<String> paths);

        void selectRange(boolean isLongPic);

        void sharePictureMore(AppInfo appInfo, ArrayList<String> paths);

        void onDissmiss();
    }

    /**
     * One rendered tile and whether it is included in save and share; initData creates every tile
     * checked.
     */
    private class FileItem {
        private File file;
        private boolean isChecked;


        public File getFile() {
            return this.file;
        }

        public boolean isChecked() {
            return this.isChecked;
        }

        public void setChecked(boolean checked) {
            this.isChecked = checked;
        }

        public void setFile(File file) {
            this.file = file;
        }
    }

    /**
     * Dims the touched view to 30% alpha on press and restores it on release; returning false
     * leaves the event to the view, so clicks still arrive.
     */
    private class MenuTouch implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {


            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.3f);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setAlpha(1f);
            }

            return false;
        }
    }

    /**
     * Pager adapter over files that builds a new zoomable image view for each page.
     */
    class MyAdapter extends PagerAdapter {
        private int mChildCount = 0;

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * After notifyDataSetChanged, the next mChildCount calls keep pages tagged "1" (built from
         * a real item) and rebuild untagged ones; after that the base result, POSITION_UNCHANGED,
         * applies.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            if (mChildCount > 0) {
                mChildCount--;
                if (((SubsamplingScaleImageView) object).getTag() != null) {
                    return POSITION_UNCHANGED;
                } else {
                    return POSITION_NONE;
                }
            }
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((SubsamplingScaleImageView) object);
        }

        @Override
        public void notifyDataSetChanged() {
            // Records how many getItemPosition calls should use the tag check before the pager
            // refreshes.
            this.mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Builds a fresh view on every call; only a non-null item gets the image and the "1"
            // tag that getItemPosition uses to keep it.
            FileItem item = files.get(position);
            SubsamplingScaleImageView itemView = new SubsamplingScaleImageView(appFrameActivity);
            NightModeHelper.setViewNightMode(getContext(), itemView, 0);
            itemView.setZoomEnabled(true);
            if (null != item) {
                itemView.setImage(ImageSource.uri(item.getFile().getAbsolutePath()));
                itemView.setTag("1");
            }
            container.addView(itemView);
            return itemView;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        SubsamplingScaleImageView imageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = (SubsamplingScaleImageView) itemView;
        }
    }

    /**
     * RecyclerView adapter over the same files list; every item reports id 0, and a null item
     * shows the placeholder picture.
     */
    class PictAdpater extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return files.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            FileItem item = files.get(position);
            viewHolder.imageView.setImage(null != item ? ImageSource.uri(item.getFile().getAbsolutePath()) : ImageSource.resource(com.syrotro.upgrade.R.drawable.ui_pictures_not_load));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            SubsamplingScaleImageView imageView = new SubsamplingScaleImageView(getContext());
            return new ViewHolder(imageView);
        }
    }

}
