/*
 * Renders the open document into bitmaps for a picture-export list and publishes them through
 * LiveData from one background thread. getPics picks a renderer by MainApp's app type code: 0
 * captures spreadsheet tiles from the active pane, optionally just the selection, while 1 and 2
 * draw every page or slide through the browser kit. Each renderer appends a PicItem per image,
 * posts the growing list to picsData and posts false to isDoneLive when it finishes. The renderers
 * change shared MainApp and UndoHelper flags while they run and set them back afterwards.
 */
package com.syrotro.export_picture.data;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import androidx.lifecycle.MutableLiveData;

import app.editor.ShapeObject;

import com.android.java.awt.Rectangle;
import com.syrotro.export_picture.PicItem;

import emo.commonkit.Units;
import emo.commonkit.UndoHelper;
import emo.doors.BasicRange;
import emo.graphics.GraphicsEditView;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.Worksheet;
import emo.interfaces.ss.SpreadsheetBook;
import emo.main.MainApp;
import emo.ss.ctrl.SheetView;
import emo.spreadsheet.Sheet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OfficePicsRepo {

    /**
     * Every render job is queued on this one worker in submission order, so two renders from this
     * repository never run at the same time.
     */
    private ExecutorService singleExecutorPool = Executors.newSingleThreadExecutor();


    /**
     * Returns at once; results arrive later through postValue. An unknown app type code does
     * nothing, so isDoneLive is not posted for it, and isOnlySelect only affects code 0.
     */
    public void getPics(MutableLiveData<List<PicItem>> picsData, MutableLiveData<Boolean> isDoneLive, boolean isOnlySelect) {
        switch (MainApp.getInstance().getAppType()) {
            case 0:
                getSsPics(picsData, isDoneLive, isOnlySelect);
                break;
            case 1:
                getWpPics(picsData, isDoneLive);
                break;
            case 2:
                getPgPics(picsData, isDoneLive);
                break;
            default:
                break;
        }
    }

    private void getPgPics(MutableLiveData<List<PicItem>> picsData, MutableLiveData<Boolean> isDoneLive) {
        // A copy of the list is posted after every page, so observers see it grow one item at a time.
        List<PicItem> list = new ArrayList<>();

        singleExecutorPool.execute(() -> {
            // Set to false for the length of the loop and back to true after the last slide.
            MainApp.getInstance().setNoThreadLoadImage(false);
            int count = MainApp.getInstance().getSlideCount();
            // Each slide is drawn on a 1700x1100 RGB_565 canvas (1700 × 1100 × 2 = 3,740,000
            // bytes) and the 0.5 matrix below turns it into an 850x550 item.
            int w = 1700;
            int h = 1100;
            for (int i = 0; i < count; i++) {
                try {
                    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                    //创建矩阵对象
                    Matrix matrix = new Matrix();
                    matrix.setScale(0.5f, 0.5f);//长和宽放大缩小的比例
                    // A slide that throws is logged and skipped, so the list simply lacks that
                    // slide and the loop continues with the next index.
                    MainApp.getInstance().getBrowserKit().drawPgPage(bitmap, i);
                    //创建新的图片
                    Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                            matrix, true);

                    list.add(new PicItem(resizeBmp, false));
                    picsData.postValue(new ArrayList<>(list));

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Posting false to isDoneLive is how observers learn that the loop has ended.
            isDoneLive.postValue(false);
            MainApp.getInstance().setNoThreadLoadImage(true);
        });

    }

    /**
     * Captures the active sheet as tiles: it remembers the scroll position, scrolls to cell 0,0,
     * zooms to 0.5, measures the data and shape extent, then draws that area tile by tile into one
     * reused bitmap and keeps the tiles that show content.
     */
    private void getSsPics(MutableLiveData<List<PicItem>> picsData, MutableLiveData<Boolean> isDoneLive, boolean isOnlySelect) {
        //取当前sheet中的图片
        List<PicItem> list = new ArrayList<>();
        singleExecutorPool.execute(() -> {
            try {
                // Both flags stay set during the capture; the finally block clears them even when
                // an exception escapes.
                UndoHelper.chartMode = true;
                MainApp.getInstance().setSaveasPdf(true);
                SheetView pane = (SheetView) MainApp.getInstance().getActivePane();
                //得到当前SpreadsheetBook 实例对象
                SpreadsheetBook book = pane.getModel();
                Vector<Worksheet> v = book.getSheetVector();
                // The start row and column are kept so the pane can be scrolled back at the end
                // and on the early return for oversized selections.
                int sr = pane.getRegionStartRow(pane.getActiveRegionViewID()); // 切换之前行头，列头
                int sc = pane.getRegionStartColumn(pane.getActiveRegionViewID());
                pane.scrollToCell(pane.getActiveRegionViewID(), 0, 0);
                try {
                    Thread.sleep(500);
                } catch (Exception ee) {
                }
                // Each tile is twice the pixel size of a 21 x 29.7 cm page.
                int w = Math.round(Units.toPixels(Units.fromCentimeter(21F))) * 2;
                int h = Math.round(Units.toPixels(Units.fromCentimeter(29.7F))) * 2;

                Bitmap bkm = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                Worksheet sheet = pane.getActiveSheet();
                //获取activesheet
                int index = v.indexOf(book.getSheet());
                pane.setZoom(0.5f);
                try {
                    Thread.sleep(500);
                } catch (Exception ee) {
                }

                //获取图形截图范围
                GraphicsMediator graphicsMediator = pane.getMediator();
                // The extent starts from the sheet data maxima and is widened twice: first
                // maxColumn becomes the widest row among rows 0..maxRow, then maxRow becomes the
                // tallest column among columns 0..maxColumn-1. For example, rows with last columns
                // 3, 7 and 1 give maxColumn 7.
                int maxColumn = pane.getActiveSheet().getSheetData().getMaxDataColumn();
                int maxRow = pane.getActiveSheet().getSheetData().getMaxDataRow();

                ArrayList<Integer> columnList = new ArrayList<>();
                ArrayList<Integer> rowList = new ArrayList<>();
                columnList.clear();
                for (int i = 0; i <= maxRow; i++) {
                    int each = sheet.getMaxCellDataColumn(i);
                    columnList.add(each);
                }
                if (columnList.size() > 0) {
                    maxColumn = Collections.max(columnList);
                }

                for (int i = 0; i < maxColumn; i++) {
                    int eachHeight = ((Sheet) sheet).getMaxCellDataRow(i);
                    rowList.add(eachHeight);
                }
                if (rowList.size() > 0) {
                    maxRow = Collections.max(rowList);
                }

                rowList.clear();
                GraphicsEditView graphicsEditView = (GraphicsEditView) graphicsMediator.getView();
                // Shapes extend the extent to one past their end cell, so a shape ending at row 40
                // makes maxRow at least 41 even when the data stops earlier.
                ShapeObject[] objects = graphicsEditView.getCurrentObjects();
                if (objects != null) {
                    for (int i = 0; i < objects.length; i++) {
                        maxColumn = Math.max(objects[i].getEndColumn() + 1, maxColumn);
                        maxRow = Math.max(objects[i].getEndRow() + 1, maxRow);
                    }
                }
                // The bounds of the last cell give the total pixel extent to tile as x + width and
                // y + height.
                Rectangle rectangle = pane.getBoundsInRegion(pane.getActiveRegionViewID(), maxRow - 1, maxColumn - 1,
                        false);
                int viewWidth = (int) (rectangle.getX() + rectangle.getWidth());
                int viewHeight = (int) (rectangle.getY() + rectangle.getHeight());
                rectangle = pane.getBoundsInRegion(pane.getActiveRegionViewID(), maxRow - 1, maxColumn - 1,
                        false);
                int newViewWidth = (int) (rectangle.getX() + rectangle.getWidth());
                int newViewHeight = (int) (rectangle.getY() + rectangle.getHeight());
                int fixedXStart = 0;
                int fixedYStart = 0;
                int minRow = 0;
                //仅导出选中区域时，按选区或选中图形计算截图范围及位图大小
                if (isOnlySelect) {
                    int maxValidRow;
                    int minVaildColumn;
                    int maxValidColumn;
                    int right;
                    int bottom;
                    // Only the first selection range is used. If shapes are selected, the bounds
                    // cover the cells of all selected shapes.
                    BasicRange sr1 = pane.getSelectVector().get(0);
                    int sr1_start_row = sr1.getStartRow();
                    int sr1_start_column = sr1.getStartColumn();
                    int sr1_end_row = sr1.getEndRow();
                    int sr1_end_column = sr1.getEndColumn();

                    // minRow is declared outside this block because the tiling loop reads it again
                    // to find the first row offset.
                    minRow = sr1_start_row;
                    maxValidRow = sr1_end_row;
                    minVaildColumn = sr1_start_column;
                    maxValidColumn = sr1_end_column;
                    ShapeObject[] so = pane.getMediator().getSelectedObjects();
                    // When any shape is selected, its cell bounds replace the selection range's
                    // bounds instead of merging with them; the first shape seeds the values and
                    // later ones widen them.
                    if (so != null && so.length > 0) {
                        int soLength = so.length;
                        for (int i = 0; i < soLength; i++) {
                            SolidObject solidObject = (SolidObject) so[i];
                            minVaildColumn = i == 0 ? solidObject.getStartColumn() : Math.min(minVaildColumn, solidObject.getStartColumn());    //得到图形初始列下标
                            minRow = i == 0 ? solidObject.getStartRow() : Math.min(minRow, solidObject.getStartRow());    //得到图形初始行下标
                            maxValidColumn = i == 0 ? solidObject.getEndColumn() : Math.max(maxValidColumn, solidObject.getEndColumn());    //得到图形结束列下标
                            maxValidRow = i == 0 ? solidObject.getEndRow() : Math.max(maxValidRow, solidObject.getEndRow());    //得到图形结束行下标
                        }
                    }

                    // The end offsets are taken at one past the last column and row, so the last
                    // cell is fully included. viewWidth and viewHeight become absolute right and
                    // bottom edges, while newViewWidth and newViewHeight are the selection's size.
                    fixedXStart = pane.computeColumnOffset(pane.getActiveRegionViewID(), minVaildColumn, false);
                    fixedYStart = pane.computeRowOffset(pane.getActiveRegionViewID(), minRow, false);
                    right = pane.computeColumnOffset(pane.getActiveRegionViewID(), maxValidColumn + 1, false);
                    bottom = pane.computeRowOffset(pane.getActiveRegionViewID(), maxValidRow + 1, false);
                    viewWidth = right;
                    viewHeight = bottom;
                    newViewWidth = right - fixedXStart;

                    newViewHeight = bottom - fixedYStart;
                    //选区过大则放弃
                    if ((maxValidRow - minRow) > 10000 || (maxValidColumn - minVaildColumn) > 10000) {
                        // On this early return no items are posted, the scroll position is
                        // restored, and the finally block still clears the flags.
                        pane.scrollToCell(pane.getActiveRegionViewID(), sr, sc); // 恢复之前的行头，列头
                        isDoneLive.postValue(false);
                        return;
                    }
                    // Each dimension of the tile shrinks to the selection when the selection is
                    // smaller and otherwise keeps the page size; a 300x200 px selection gives a
                    // single 300x200 bitmap.
                    if (newViewWidth < bkm.getWidth() && newViewHeight <= bkm.getHeight()) {
                        bkm = Bitmap.createBitmap(newViewWidth, newViewHeight, Bitmap.Config.RGB_565);
                    }
                    if (newViewWidth < bkm.getWidth() && newViewHeight > bkm.getHeight()) {
                        bkm = Bitmap.createBitmap(newViewWidth, bkm.getHeight(), Bitmap.Config.RGB_565);
                    }
                    if (newViewWidth > bkm.getWidth() && newViewHeight <= bkm.getHeight()) {
                        bkm = Bitmap.createBitmap(bkm.getWidth(), newViewHeight, Bitmap.Config.RGB_565);
                    }
                    if (newViewWidth > bkm.getWidth() && newViewHeight > bkm.getHeight()) {
                        bkm = Bitmap.createBitmap(bkm.getWidth(), bkm.getHeight(), Bitmap.Config.RGB_565);
                    }
                }
                // A chart sheet is captured as the whole pane view plus a 40 x 30 px margin; since
                // each step is wider than viewWidth, the loops below produce a single tile when
                // starting from 0.
                if (sheet.isChartSheet()) {
                    viewWidth = pane.getViewWidth();
                    viewHeight = pane.getViewHeight();
                    bkm = Bitmap.createBitmap(viewWidth + 40, viewHeight + 30, Bitmap.Config.RGB_565);
                }
                int bitmapWidth = bkm.getWidth();//bitmap占控件宽度
                int bitmapHeight = bkm.getHeight();//bitmap占控件高度
                fixedYStart = 0;
                // Tiles step across by the bitmap size; for example, with viewWidth 2500 and a
                // 1588 px wide tile, columns start at x = 0 and x = 1588.
                for (int i = fixedXStart; i < viewWidth; i += bitmapWidth) {
                    if(isOnlySelect){
                        // In selection mode each column of tiles starts at the selection's first
                        // row instead of 0.
                        fixedYStart = pane.computeRowOffset(pane.getActiveRegionViewID(), minRow, false);
                    }
                    for (int j = fixedYStart; j < viewHeight; j += bitmapHeight) {
                        UndoHelper.chartMode = true;
                        boolean ok = pane.drawRangeWithBackground(bkm,
                                new Rect(i, j, i + bkm.getWidth(), j + bkm.getHeight()), false);
                        // A tile is kept when drawRangeWithBackground returned true or when any
                        // cell under it, found by converting its corners to rows and columns, has
                        // a value; selection and chart captures keep every tile.
                        boolean noNull = false;
                        int m = pane.getRowAtY(j);    //根据Y先得到行号
                        int n = pane.getColumnAtX(i);    //根据X再得到列号
                        int k = pane.getRowAtY(j + bkm.getHeight());    //根据Y先得到行号
                        int e = pane.getColumnAtX(i + bkm.getWidth());    //根据X再得到列号
                        for (int q = m; q <= k; q++) {
                            for (int p = n; p <= e; p++) {
                                if (pane.getCellValue(q, p) != null || ok) {
                                    noNull = true;
                                }
                            }
                        }
                        if (isOnlySelect || sheet.isChartSheet()) {
                            noNull = true;
                        }
                        if (noNull) {
                            //创建矩阵对象
                            Matrix matrix = new Matrix();
                            // Kept tiles are halved like slides; bkm is reused for the next tile,
                            // so the scaled copy is what the list holds.
                            matrix.setScale(0.5f, 0.5f);//长和宽放大缩小的比例
                            //创建新的图片
                            Bitmap resizeBmp = Bitmap.createBitmap(bkm, 0, 0, bkm.getWidth(), bkm.getHeight(),
                                    matrix, true);
                            list.add(new PicItem(resizeBmp, false));
                            picsData.postValue(new ArrayList<>(list));
                        }
                    }
                }
                // Normal cleanup; the finally block repeats the flag reset so it also happens
                // after an exception.
                MainApp.getInstance().setSaveasPdf(false);
                // 还原
                UndoHelper.chartMode = false;
                pane.scrollToCell(pane.getActiveRegionViewID(), sr, sc); // 恢复之前的行头，列头

            } catch (Throwable e) {
                // Catching Throwable also covers errors thrown while creating the large bitmaps;
                // after logging, isDoneLive is still posted below.
                e.printStackTrace();
            } finally {
                MainApp.getInstance().setSaveasPdf(false);
                UndoHelper.chartMode = false;
            }
            isDoneLive.postValue(false);

        });

    }


    /**
     * Pages are drawn at 800x1200 and stored unscaled. Unlike the slide renderer, it posts the
     * working list itself rather than a copy, and a page that throws is logged and skipped.
     */
    private void getWpPics(MutableLiveData<List<PicItem>> picsData, MutableLiveData<Boolean> isDoneLive) {
        //取各个页面的图片
        List<PicItem> list = new ArrayList<>();
        singleExecutorPool.execute(() -> {
            // Cleared for the loop and set back to true once every page has been tried.
            MainApp.getInstance().setNoThreadLoadImage(false);
            int count = MainApp.getInstance().getPageCount();
            int w = 800;
            int h = 1200;

            for (int i = 0; i < count; i++) {
                try {
                    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                    MainApp.getInstance().getBrowserKit().drawWpPage(bitmap, i);
                    list.add(new PicItem(bitmap, false));
                    picsData.postValue(list);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            isDoneLive.postValue(false);
            MainApp.getInstance().setNoThreadLoadImage(true);

        });

    }


}
