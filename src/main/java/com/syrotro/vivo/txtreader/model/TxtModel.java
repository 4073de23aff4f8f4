/*
 * Loads a plain-text file into paragraphs, splits them into pages of fixed line slots, draws those
 * pages, applies text edits and writes the text back out as text or PDF. readFile detects the
 * charset and turns each source line into a Paragraph with running character offsets.
 * calculatePage then gives each paragraph a line count, either estimated or broken for real, and
 * fills PageView objects up to maxLineCount lines each. Real line breaking happens lazily in
 * batches of 300 paragraphs tracked by paraLayoutFlag; when a batch does not break completely,
 * adjustPage repaginates from the actual line counts. visibleWidth, visibleHeight, lineHeight and
 * maxLineCount all derive from LayoutParams, font size and zoom, so changing any of them requires
 * resetting layouts and repaginating, and every edit renumbers paragraphs through
 * recalculateParagraph.
 */
package com.syrotro.vivo.txtreader.model;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.RecoverySystem;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.Time;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.syrotro.ui.device.NightModeHelper;

import app.util.ErrorLogger;

import com.syrotro.android.file.repository.FileDataSourceImpl;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.vivo.txtreader.beans.TxtEditorInfo;
import com.syrotro.vivo.txtreader.callback.TxtEventListener;
import com.syrotro.vivo.txtreader.file.LongTextBufferReader;
import com.syrotro.vivo.txtreader.tool.Utils;
import com.syrotro.vivo.txtreader.view.Line;
import com.syrotro.vivo.txtreader.view.PageView;
import com.syrotro.vivo.txtreader.view.Paragraph;

import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.Units;
import emo.main.DeleteTempFile;
import emo.main.FileHelper;
import emo.main.SystemConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import org.mozilla.universalchardet.UniversalDetector;

public class TxtModel {

    /**
     * Sizes are in sp; setFontSize converts them to px and returns without any change for values
     * below MIN_FONT_SIZE or above MAX_FONT_SIZE.
     */
    public static final int DEFAULT_FONT_SIZE = 20;
    public static final int MAX_FONT_SIZE = 28;
    public static final int MIN_FONT_SIZE = 12;
    public static final int FONT_SIZE_ZOOM_STEP = 2;
    /**
     * Night mode replaces both the background and the text colour, while eye mode replaces only
     * the background; in both modes white is the background to return to.
     */
    private static final int NIGHT_BG_COLOR = Color.rgb(43, 43, 43);
    private static final int NIGHT_TEXT_COLOR = Color.rgb(126, 126, 126);
    private static final int EYE_BG_COLOR = Color.rgb(206, 224, 206);
    public static final int DEFAULT_CURSOR_COLOR = Color.rgb(87, 156, 248);
    /**
     * Charset used when the file is missing, detection throws or returns null, or the detected
     * name contains none of ANSI, GBK, UNICODE or UTF.
     */
    private static final String GBK = "GBK";
    /**
     * Paragraph i belongs to layout batch i / 300, whose done flag is paraLayoutFlag[i / 300]; for
     * example paragraph 650 is in batch 2, which covers paragraphs 600 to 899.
     */
    private static final int PARA_LAYOUT_NUMBER = 300;
    /**
     * 可见的页面宽高
     */
    private int visibleWidth;
    /**
     * Content area inside the margins, taken from LayoutParams. visibleHeight divided by
     * maxLineCount gives lineHeight, so a page's line slots exactly fill this height.
     */
    private int visibleHeight;
    /**
     * 每行的实际高度
     */
    private float lineHeight;
    /**
     * 每页最多的行数
     */
    private int maxLineCount;
    /**
     * Source file: calculateParagraph reads it, save uses it when no target path is given, and
     * getReadContentFilePath returns it when no temp copy exists.
     */
    private String filePath;
    /**
     * 文件编码
     */
    private String txtCode;
    /**
     * Null for instances built by getPrintTxtModelInstance; adjustPage and setMustSave check for
     * null before calling it.
     */
    private final TxtEventListener txtEventListener;
    private final Context mContext;
    /**
     * One entry per source line, each ending in '\n' except the last. The position in this list
     * must equal the paragraph's index, and start offsets must follow on from the previous
     * paragraph in characters; edits restore both through recalculateParagraph.
     */
    private final List<Paragraph> allParagraphs = new ArrayList<>();
    /**
     * Page i is expected to carry pageIndex i, which slicePage and layoutParaByPageIndex check.
     * The calculatePage variants build the list, and adjustPage reuses its objects in place.
     */
    private final List<PageView> allPages = new ArrayList<>();
    /**
     * Kept inside 0..pageCount-1 by setCurrentPageIndex; setMarkOffset reads it to capture the
     * reading position.
     */
    private int currentPageIndex = 0;
    /**
     * Scaled to the full page size in setBgBitmap, and recycled when replaced or when the model is
     * disposed.
     */
    private Bitmap bgBitmap;
    /**
     * Length in bytes, set when the file is read; a value of at least 1 MiB selects the estimated
     * (fast) pagination.
     */
    private long fileLength;
    /**
     * Kept so resetSize can decode and scale the background again for the new page size.
     */
    private int bgRes;
    private boolean isNightMode;
    private boolean isEyeMode;
    private int bgColor = Color.WHITE;
    /**
     * True while save or saveToSdcard is writing; a second call in that window returns null
     * without writing.
     */
    private boolean isSavingFile;
    /**
     * Dirty flag; the save methods clear it only when their changeSaveStatus argument is true.
     */
    private boolean mustSave = false;
    /**
     * saveToPdf3 sets this for the duration of the export and clears it in its finally block.
     */
    private boolean isPrintModel = false;
    private boolean isExportPdf = false;
    /**
     * Set when calculateParagraph stops reading before the end of the file; saveToPdf3 then
     * reports 2.
     */
    private boolean isJustReadBeginPart = false;
    /**
     * Checked for every line in calculateParagraph and for every paragraph in calculatePageFast;
     * both return early and leave partial paragraphs or pages behind.
     */
    private boolean loadFileCanceled = false;
    /**
     * One flag per 300-paragraph batch, sized paragraphCount / 300 + 1. It is recreated with every
     * flag false whenever paragraphs or geometry change. It stays null until a file is read, and
     * until then layoutParaByPageIndex does nothing.
     */
    private boolean[] paraLayoutFlag;

    //是否展示旋转的View/翻页 / 滑页
    private boolean isTurnView;

    /**
     * (翻页 /滑页)控件方向
     */
    private int direction = 1;

    /**
     * The px font size and both paints must be set before layoutParams is built, because
     * onLayoutParamsUpdate derives the line slots from fontSize and the zoom.
     */
    public TxtModel(Context context, TxtEventListener txtEventListener, String filePath, int width, int height, int fontSize, int fontColor, boolean isTurnView, boolean isPageModel, boolean isNormalLand) {
        mContext = context;
        this.txtEventListener = txtEventListener;
        this.filePath = filePath;
        // fontSize is stored in px; getFontSize converts it back to sp.
        this.fontSize = Utils.sp2px(mContext, fontSize);
        this.fontColor = fontColor;
        this.isTurnView = isTurnView;
        this.isPageModel = isPageModel;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);  //抗锯齿
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(this.fontSize);
        // isNightMode is still false at this point, so body text starts in fontColor; setNightMode
        // changes it later.
        paint.setColor(isNightMode ? Color.WHITE : fontColor);

        paintBottom = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBottom.setTextAlign(Paint.Align.LEFT);
        // Footer paint uses half the body size, e.g. 40 px text gives a 20 px footer.
        paintBottom.setTextSize(this.fontSize >> 1);
        paintBottom.setColor(fontColor);

        // Looks up a named font file. When a path is found, the body and footer paints both use
        // it; otherwise they keep the default typeface.
        String fontFilePath = FontFileParseKit.getPath("\u6c49\u4eeavivo\u5b9a\u5236\u53ef\u53d8\u9ed1\u4f53");

        if (fontFilePath != null && !fontFilePath.isEmpty()) {//字体文件不为null
            Typeface typeface = Typeface.createFromFile(fontFilePath);
            paint.setTypeface(typeface);
            paintBottom.setTypeface(typeface);
        }
        // LayoutParams takes the height before the width, and zoom starts at 1.
        layoutParams = new LayoutParams(isPageModel, isNormalLand, 1.0f, height, width);

        // Must run after layoutParams exists: it sets visibleWidth and visibleHeight, then
        // lineHeight and maxLineCount.
        onLayoutParamsUpdate();

        txtTaskManager = new TxtTaskManager();
        txtTaskManager.initTask();
    }

    /**
     * Same as the constructor with isPageModel forced to false.
     */
    public static TxtModel notPage(Context context, TxtEventListener listener, String filePath, int width, int height, int fontSize, int fontColor, boolean isTurnView, boolean isNormalLand) {
        return new TxtModel(context, listener, filePath, width, height, fontSize, fontColor, isTurnView, false, isNormalLand);
    }

    /**
     * Polled by doCancellableReLayout between its steps.
     */
    public interface Cancellable {
        boolean isCancelled();
    }

    /**
     * Polled by saveToPdf3 before each page is rendered.
     */
    public interface ITaskCancelled {
        boolean isTaskCancelled();
    }

    /**
     * Order matters: the new size first recomputes the line slots, then all pages and layouts are
     * dropped, then pages are rebuilt, and finally the page holding
     * firstParaCurrentPage/markOffset is laid out. If the size is out of range, setFontSize
     * changes nothing but the repagination still runs.
     */
    public void resetFontSize(int fontSize) {
        setFontSize(fontSize);
        resetPageAndParagraph();
        calculatePage();
        layoutParaByPageIndex(getPageIndexByParaIndex());
    }

    /**
     * 重置翻页模式
     *
     * @param isTurnView true 翻页  false 滑页
     */
    public void resetTurnModel(boolean isTurnView) {
        // The line count is recomputed with a step derived from the font size.
        this.isTurnView = isTurnView;
        // Zoom is forced back to 1 before the visible area and line slots are recomputed, so a
        // zoom from scroll mode is not carried into the new layout.
        layoutParams.setZoom(1.0f);
        layoutParams.setPageModel(isPageModel);
        initVisibleWidthAndHeight();
        updateLineCount();
        resetPageAndParagraph();
        calculatePage();
        layoutParaByPageIndex(getPageIndexByParaIndex());
    }

    /**
     * Only switches the flag. Pages are not rebuilt, and setPageData4ScrollView only runs during
     * the next pagination.
     */
    public void setTurnView(boolean turnView) {
        isTurnView = turnView;
    }

    /**
     * 调整排版方式并重新分页
     */
    public void resetPageModel(boolean isPageModel, int fontSize) {
        // The visible area is recomputed before setFontSize so that the line count it derives uses
        // the new page model's height.
        this.isPageModel = isPageModel;
        layoutParams.setZoom(1.0f);
        layoutParams.setPageModel(isPageModel);
        initVisibleWidthAndHeight();
        setFontSize(fontSize);
        resetPageAndParagraph();
        calculatePage();
        layoutParaByPageIndex(getPageIndexByParaIndex());
    }

    /**
     * Updates only geometry, layout flags and background. Existing pages keep their old line slots
     * until the caller repaginates, for example through doCancellableReLayout.
     */
    public void resetSize(int width, int height, boolean normalLand) {
        Loger.d("resetSize:" + width + " " + height);
        //重置段落布局标记
        paraLayoutFlag = new boolean[allParagraphs.size() / PARA_LAYOUT_NUMBER + 1];
        //重置页面大小
        totalHeight = 0;
        // totalHeight is cleared here; only setPageData4ScrollView computes it again.
        layoutParams.setNormalLand(normalLand);
        layoutParams.setPageSize(height, width);
        // The background bitmap is decoded again and scaled to the new page size.
        if (bgRes > 0) {
            setBgBitmap(bgRes);
        }
        initVisibleWidthAndHeight();
        updateLineHeightAndCount();
    }

    /**
     * Body paint. Its text size is fontSize times zoom, and its metrics drive all line breaking,
     * so any change to its size makes existing paragraph layouts stale.
     */
    private final Paint paint;
    private final Paint paintBottom;
    private final int fontColor;
    private int fontSize;
    private final LayoutParams layoutParams;
    /**
     * Scroll-mode height of all stacked pages including gaps, written by setPageData4ScrollView.
     */
    private float totalHeight = 0;
    private boolean isPageModel;

    //current page first paragraph
// 当前页的第一段
    int getFirstParaCurrentPage() {
        return firstParaCurrentPage;
    }

    /**
     * Together with markOffset this is the reading position that survives repagination;
     * getPageIndexByParaIndex maps the pair back to a page.
     */
    private int firstParaCurrentPage;
    //当前页的第一个偏移量
    private long markOffset;

    private final TxtTaskManager txtTaskManager;

    public float getTotalHeight() {
        return totalHeight;
    }

    /**
     * Counts characters, including each paragraph's trailing '\n'; the last paragraph has none
     * after loading.
     */
    public long getTotalLength() {
        long totalLength = 0;
        for (Paragraph item : allParagraphs) {
            totalLength += item.text.length();
        }
        return totalLength;
    }

    /**
     * 重新实际化分页,不使用别的页可以释放其存储空间
     * <p>
     * 1、重新实例化页
     */
    public void resetPageAndParagraph() {
        // Flags are recreated all false so the next draw lays each batch out again. allPages is
        // left empty, so calculatePage has to run before pages are drawn or looked up.
        paraLayoutFlag = new boolean[allParagraphs.size() / PARA_LAYOUT_NUMBER + 1];
        allPages.clear();
        int count = allParagraphs.size();
        for (int i = 0; i < count; i++) {
            Paragraph para = allParagraphs.get(i);
            para.resetLayout();
        }
    }

    /**
     * 重新实际化分页,不使用别的页可以释放其存储空间
     * <p>
     * 1、重新实例化页
     */
    public void resetPageAndParagraphByEdit(int paraIndex) {
        // Only the edited paragraph loses its layout and is broken again immediately. The others
        // keep their lines, but every batch flag is cleared, so their batches are revisited on the
        // next draw and paragraphs already broken are skipped there.
        paraLayoutFlag = new boolean[allParagraphs.size() / PARA_LAYOUT_NUMBER + 1];
        allPages.clear();
        Paragraph para = allParagraphs.get(paraIndex);
        para.resetLayout();
        if (!para.breakTextOk()) {
            para.breakText(paint, visibleWidth);
        }
    }

    /**
     * 重置所有段落的布局结果
     */
    public void resetParagraph() {
        // Unlike resetPageAndParagraph, pages are kept, so the page slots still reflect the old
        // line counts until adjustPage runs.
        paraLayoutFlag = new boolean[allParagraphs.size() / PARA_LAYOUT_NUMBER + 1];
        int count = allParagraphs.size();
        for (int i = 0; i < count; i++) {
            Paragraph para = allParagraphs.get(i);
            para.resetLayout();
        }
    }

    /**
     * 重置所有段落的布局，并对要显示的页附近进行排版
     */
    public void doNormalReLayout() {
        // The page near the reading position is laid out; if any paragraph there fails to break
        // completely, layoutParaByPageIndex triggers adjustPage.
        resetParagraph();
        //对要显示的页附近进行排版
        layoutParaByPageIndex();
    }

    /**
     * A cancel detected after step 1 leaves allPages empty, and a cancel after step 2 leaves pages
     * built but not laid out.
     */
    public void doCancellableReLayout(Cancellable cancellable) {
        //1、重新实例化页
        resetPageAndParagraph();
        if (cancellable.isCancelled()) {
            return;
        }
        //2、对自动分页
        calculatePage();
        if (cancellable.isCancelled()) {
            return;
        }
        //3、对要显示的页附近进行排版
        layoutParaByPageIndex();
    }

    public void setMark(long markBytePos) {
        markOffset = markBytePos;
    }

    /**
     * 重新定位阅读偏移，重置页面后要及时调用，目的是回到之前的位置
     */
    public void setFirstParaAndMark(int _firstParaCurrentPage, long _markPos) {
        firstParaCurrentPage = _firstParaCurrentPage;
        markOffset = _markPos;
    }

    /**
     * Any one test selects the estimated pagination: a file of at least 1 MiB, more than 200
     * paragraphs, or more than 10 paragraphs longer than 1024 characters. For example, a 500 KB
     * file of 150 lines with 11 long lines counts as big.
     */
    private boolean bigTxtFile() {
        return big_file_len() || big_paragraph_size() || big_trunk_data();
    }

    private boolean big_file_len() {
        return (getFileLength() >= 1024 * 1024);
    }

    private boolean big_paragraph_size() {
        int paraSize = allParagraphs.size();
        return paraSize > 200;
    }

    /**
     * The scan stops at the 11th paragraph longer than 1024 characters, because by then the answer
     * is known.
     */
    private boolean big_trunk_data() {
        int chunk_count = 0;
        boolean found = false;
        for (Paragraph item : allParagraphs) {
            if (item.text.length() > 1024) {
                chunk_count++;
                if (chunk_count > 10) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    /**
     * The fast path needs API 28 or later and estimates line counts without breaking text. The
     * normal path breaks every paragraph now. It appends to allPages without clearing it, so it
     * relies on the list being empty, as after resetPageAndParagraph or on a fresh model.
     */
    public void calculatePage() {
        if (bigTxtFile() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            calculatePageFast();
        } else {
            calculatePageNormal();
        }
    }

    /**
     * Paragraphs that already report a line count keep it; only those reporting 0 are measured.
     * Like calculatePageNormal, both variants append to allPages.
     */
    public void calculatePageForEdit() {
        if (bigTxtFile() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            calculatePageFastForEdit();
        } else {
            calculatePageNormalForEdit();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    private void calculatePageFastForEdit() {
        int pageIndex = 0;
        PageView actualPage = new PageView(pageIndex, maxLineCount);
        allPages.add(actualPage);
        int size = allParagraphs.size();
        int paraSize = allParagraphs.size();
        for (int i = 0; i < size; i++) {
            Paragraph para = allParagraphs.get(i);
            String paraText = para.text;
            int count = para.getLineCount();
            boolean needAndCalcLineCount = count == 0;
            if (needAndCalcLineCount) {
                TextPaint tPaint = new TextPaint(paint);
                paraText = paraText.replace("\n", "");
                StaticLayout sl = new StaticLayout(paraText, tPaint, visibleWidth,
                        Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
                count = sl.getLineCount();
                para.reckonLineCount = count;
            }
            for (int lineIndex = 0; lineIndex < count; lineIndex++) {
                // When the current PageView reports full, its start and end offsets are fixed and
                // a new page is opened before the line is added. The last line of the last
                // paragraph also closes the final page.
                if (actualPage.isFull()) {
                    setPageStartAndEndOffset(actualPage);
                    pageIndex++;
                    actualPage = new PageView(pageIndex, maxLineCount);
                    allPages.add(actualPage);
                }
                // A page records only the paragraph index and the line index within that
                // paragraph; the text is fetched later by slicePage.
                actualPage.addLine(para.getParaIndex(), lineIndex);
                //需要记录结束位置的偏移
                if (i == paraSize - 1 && lineIndex == count - 1) {
                    setPageStartAndEndOffset(actualPage);
                }
            }
        }
        // Scroll mode needs each page's bounds and the total height, and only this call provides
        // them.
        if (!isTurnView) {
            setPageData4ScrollView();
        }
    }

    private void calculatePageNormalForEdit() {
        int pageIndex = 0;
        PageView actualPage = new PageView(pageIndex, maxLineCount);
        allPages.add(actualPage);
        int size = allParagraphs.size();
        int paraSize = allParagraphs.size();
        for (int i = 0; i < size; i++) {
            Paragraph para = allParagraphs.get(i);
            int count = para.getLineCount();
            boolean needAndCalcLineCount = count == 0;
            if (needAndCalcLineCount) {
                // Small-file path: breaks the paragraph with the paint now to get the exact line
                // count.
                count = para.breakText4SmallFile(paint, visibleWidth);
                para.reckonLineCount = count;
            }

            for (int lineIndex = 0; lineIndex < count; lineIndex++) {
                if (actualPage.isFull()) {
                    setPageStartAndEndOffset(actualPage);
                    pageIndex++;
                    actualPage = new PageView(pageIndex, maxLineCount);
                    allPages.add(actualPage);
                }
                actualPage.addLine(para.getParaIndex(), lineIndex);
                //需要记录结束位置的偏移
                if (i == paraSize - 1 && lineIndex == count - 1) {
                    setPageStartAndEndOffset(actualPage);
                }
            }
        }
        if (!isTurnView) {
            setPageData4ScrollView();
        }
    }

    // 逐段用 breakText 统计行数
    private int gongBreakStartOffset(String text, Paint paint) {
        // Counts lines with repeated Paint.breakText: each call returns how many characters from
        // start fit in visibleWidth, and the loop advances by that amount. An empty text gives 0
        // lines.
        int length = text.length();
        int lineCount = 0;
        int breakCount;
        for (int start = 0; start < length; start += breakCount) {
            breakCount = paint.breakText(text, start, length, true, visibleWidth, null);
            lineCount++;
        }
        return lineCount;
    }

    // 用 StaticLayout 统计行数
    private int lindyBreakStartOffset(String text, Paint paint) {
        // Same count obtained from a StaticLayout at visibleWidth with newlines removed, the
        // measurement calculatePageFastForEdit uses.
        TextPaint tPaint = new TextPaint(paint);
        return new StaticLayout(text.replace("\n", ""), tPaint, visibleWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f,
                true).getLineCount();
    }

    /**
     * The bitmap is drawn at the origin without scaling; setBgBitmap has already scaled it to the
     * page size.
     */
    private void onDrawBackground(Canvas canvas) {
        if (bgBitmap == null) {
            canvas.drawColor(bgColor);
        } else {
            canvas.drawBitmap(bgBitmap, 0, 0, null);
        }
    }

    private void draw(Canvas canvas, int pageIndex, Vector<String> vector) {
        NightModeHelper.setCanvasNightMode(mContext, canvas, 0);
        if (vector.size() > 0) {
            canvas.save();
            // Clips to the wider of the canvas clip and the zoomed page width, and to the zoomed
            // page height, so text and background never spill past the page.
            float width = (int) Math.max(canvas.getClipBounds().width(), layoutParams.getZoomedPageWidth());//安卓大文件绘制宽度
            float height = layoutParams.getZoomedPageHeight();
            canvas.clipRect(0, 0, width, height);
            onDrawBackground(canvas);
            float y = layoutParams.getZoomedMarginTop();
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // baseLine is the glyph height (ascent plus descent), and the spare part of lineHeight
            // is split evenly above and below. For example, with lineHeight 45, ascent 28 and
            // descent 8, baseLine is 36 and spaceLine is 4.5, so the first baseline sits at
            // marginTop + 32.5.
            float baseLine = Math.abs(fontMetrics.ascent) + Math.abs(fontMetrics.descent);
            float spaceLine = 0;
            if (lineHeight > baseLine) {
                spaceLine = (lineHeight - baseLine) / 2;
            }
            for (String text : vector) {
                // On API 32 (S_V2) and later, newlines are removed before drawText.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2) {
                    text = text.replaceAll("\n", "");
                }
                canvas.drawText(text, layoutParams.getZoomedMarginLeft(), y + spaceLine + Math.abs(fontMetrics.ascent), paint);
                y += lineHeight;
            }
            canvas.restore();
        }
        // Turn mode draws a footer. Progress is (pageIndex+1)/pageCount with one decimal, so page
        // index 2 of 8 shows 37.5%. The time pads minutes to two digits, e.g. 9:05 gives "9 : 05".
        // Both texts sit 5 px above the page bottom: the time at half the left margin, the
        // progress right-aligned with 5 px padding.
        if (isTurnView) {
            float progress = (float) ((pageIndex + 1) * 1.0 / allPages.size());
            DecimalFormat decimalFormat = new DecimalFormat("#0.0");
            String progressStr = decimalFormat.format(progress * 100) + "%";

            Time time = new Time();
            time.setToNow();// 取得系统时间
            String timeStr = "" + time.hour + (time.minute < 10 ? " : 0" : " : ") + time.minute;

            int progressLength = (int) paintBottom.measureText(progressStr) + 5;
            canvas.drawText(timeStr, layoutParams.marginLeft >> 1, layoutParams.getPageHeight() - 5, paintBottom);
            canvas.drawText(progressStr, layoutParams.getPageWidth() - progressLength, layoutParams.getPageHeight() - 5, paintBottom);
        }
    }

    /**
     * Returns false only for an out-of-range index. A null canvas still runs slicePage, which lays
     * out the page's batches and may repaginate.
     */
    public boolean drawPageBitmap(int pageIndex, Canvas canvas) {
        if (pageIndex < 0 || pageIndex >= allPages.size()) {
            return false;
        }
        Vector<String> vector = new Vector<>();
        slicePage(pageIndex, vector);
        if (canvas != null) {
            draw(canvas, pageIndex, vector);
        }
        vector.clear();
        return true;

    }

    public long getFileLength() {
        return fileLength;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * Turning night mode off resets the background to white even when eye mode is on.
     */
    public void setNightMode(boolean nightMode) {
        isNightMode = nightMode;
        bgColor = isNightMode ? NIGHT_BG_COLOR : Color.WHITE;
        paint.setColor(isNightMode ? NIGHT_TEXT_COLOR : fontColor);
    }

    public boolean isNightMode() {
        return isNightMode;
    }

    /**
     * Replaces only the background, so with night mode also on the text keeps the night colour.
     */
    public void setEyeMode(boolean isEyeMode) {
        this.isEyeMode = isEyeMode;
        bgColor = isEyeMode ? EYE_BG_COLOR : Color.WHITE;
    }

    public boolean isEyeMode() {
        return isEyeMode;
    }

    private void slicePage(int pageIndex, Vector<String> vector) {
        if (allPages.size() == 0 || allParagraphs.size() == 0) {
            return;
        }
        if (pageIndex >= allPages.size()) {
            pageIndex = allPages.size() - 1;
        }
        if (pageIndex < 0) {
            pageIndex = 0;
        }
        //通过pageIndex获得page
        PageView page = allPages.get(pageIndex);
        // A page found at a position must carry that same pageIndex, or nothing is sliced.
        boolean pageExist = (page != null) && (page.getPageIndex() == pageIndex);
        if (!pageExist) {
            return;
        }

        int startParaIndex = page.getStartParaIndex();
        int endParaIndex = page.getEndParaIndex();
        boolean allLayoutOk = true;

        int startLayoutAreaIndex = getParaAreaIndex(startParaIndex);
        if (!paraLayoutFlag[startLayoutAreaIndex]) { //如果没有排版 要进行排版
            allLayoutOk = layoutParaBat(startLayoutAreaIndex);
        }
        int endLayoutAreaIndex = getParaAreaIndex(endParaIndex);
        if (!paraLayoutFlag[endLayoutAreaIndex]) { //如果没有排版 要进行排版
            allLayoutOk = layoutParaBat(endLayoutAreaIndex) && allLayoutOk;
        }

        if (allLayoutOk) {
            vector.clear();
            for (int i = startParaIndex; i <= endParaIndex; i++) {
                Paragraph para = allParagraphs.get(i);
                Vector<String> paraLines = para.getLines();
                //选择性加入，只加入要页展示的部分
                for (int j = 0; j < paraLines.size(); j++) {
                    //起始段和结束段特殊处理
                    if (i == startParaIndex) {
                        if (i == endParaIndex) {
                            if (j < page.getStartLineIndex_startPara() || j > page.getEndLineIndex_endPara()) {
                                continue;
                            }
                        } else {
                            if (j < page.getStartLineIndex_startPara()) {
                                continue;
                            }
                        }
                    } else if (i == endParaIndex) {
                        if (j > page.getEndLineIndex_endPara()) {
                            continue;
                        }
                    }
                    vector.add(paraLines.get(j));
                }
            }
        } else {
            // After layoutParaBat both batch flags are true, so the retry skips layout, keeps
            // allLayoutOk true and copies lines; the recursion goes one level deep.
            adjustPage();
            slicePage(pageIndex, vector);
        }
    }

    /**
     * Integer division: paragraphs 0..299 map to batch 0 and 300..599 to batch 1.
     */
    private int getParaAreaIndex(int paraIndex) {
        return paraIndex / PARA_LAYOUT_NUMBER;
    }

    /**
     * Breaks paragraphs areaIndex*300 through min(areaIndex*300+299, size-1); with 750 paragraphs,
     * batch 2 covers 600..749. The flag is set even when a paragraph fails, so callers must act on
     * the returned value.
     */
    private boolean layoutParaBat(int areaIndex) {//批量排版
        int layoutBatIndex = areaIndex * PARA_LAYOUT_NUMBER;
        int startLayoutBatIndex = Math.max(layoutBatIndex, 0);
        int endLayoutBatIndex = Math.min(startLayoutBatIndex + PARA_LAYOUT_NUMBER - 1, allParagraphs.size() - 1);

        boolean allLayoutOk = true;
        for (int i = startLayoutBatIndex; i <= endLayoutBatIndex; i++) {
            Paragraph para = allParagraphs.get(i);
            //当前段的布局是否完成
            boolean layoutOk = para.breakTextOk();
            //如果没有完成，则需要布局
            if (!layoutOk) {
                layoutOk = para.breakText(paint, visibleWidth);
            }
            allLayoutOk = allLayoutOk && layoutOk;
        }
        paraLayoutFlag[areaIndex] = true;
        return allLayoutOk;
    }

    /**
     * Lays out every batch the range touches and repaginates once if any batch was newly laid out,
     * since estimated line counts may differ from the real ones.
     */
    public void layoutSectionalPara(int startParaIndex, int endParaIndex) {//区域排版
        boolean needAdjustPage = false;
        for (int i = startParaIndex; i <= endParaIndex; i++) {
            int layoutAreaIndex = getParaAreaIndex(i);
            if (!paraLayoutFlag[layoutAreaIndex]) {
                layoutParaBat(layoutAreaIndex);
                if (!needAdjustPage) needAdjustPage = true;
            }
        }
        if (needAdjustPage) adjustPage();
    }

    private void layoutParaByPageIndex() {
        layoutParaByPageIndex(getPageIndexByParaIndex());
    }

    /**
     * The layout half of slicePage without copying lines. Out-of-range indices are clamped first,
     * and an incomplete layout triggers adjustPage and one retry; the flags are set by then, so
     * the retry does nothing further.
     */
    public void layoutParaByPageIndex(int pageIndex) {//单页排版
        if (paraLayoutFlag == null) return;
        if (pageIndex < 0) pageIndex = 0;
        if (pageIndex >= allPages.size()) pageIndex = allPages.size() - 1;
        PageView pageView = allPages.get(pageIndex);
        boolean pageExist = (pageView != null) && (pageView.getPageIndex() == pageIndex);
        if (!pageExist) return;

        boolean allLayoutOk = true;

        int startLayoutAreaIndex = getParaAreaIndex(pageView.getStartParaIndex());
        if (!paraLayoutFlag[startLayoutAreaIndex]) { //如果没有排版 要进行排版
            allLayoutOk = layoutParaBat(startLayoutAreaIndex);
        }
        int endLayoutAreaIndex = getParaAreaIndex(pageView.getEndParaIndex());
        if (!paraLayoutFlag[endLayoutAreaIndex]) { //如果没有排版 要进行排版
            allLayoutOk = layoutParaBat(endLayoutAreaIndex) && allLayoutOk;
        }
        if (!allLayoutOk) {//排版不完整
            adjustPage();
            layoutParaByPageIndex(pageIndex);
        }
    }

    public float getActualLineHeight() {
        return lineHeight;
    }

    public void setMarkOffset(float touchY) {
        long markOffset;
        PageView page = getPage(currentPageIndex);
        if (page == null) {
            markOffset = 0;
        } else {
            int i = page.getMaxLine();
            double f = i * touchY;
            // 小数部分超过0.95时按下一行计
            int lineAdjust = f - (int) f > 0.95 ? 0 : 1;
            int count2 = (int) Math.ceil(f) - lineAdjust;
            if (count2 < 0) {
                count2 = 0;
            }
            markOffset = getPageLineOffset(currentPageIndex, count2);
        }
        this.markOffset = markOffset;
    }


    /**
     * Page height is pageHeight*zoom, truncated to int, and the step between pages adds a 5 px gap
     * in page model before zoom. For a page height of 1000 at zoom 1.5 in page model, each page is
     * 1500 high and tops are 1507 apart. totalHeight is pageCount times the step, including the
     * final gap.
     */
    private void setPageData4ScrollView() {
        int totalHeight = (int) (layoutParams.getPageHeight() * (layoutParams.getZoom() * 100) / 100);
        int interval = (int) ((layoutParams.getPageHeight() + (isPageModel ? 5 : 0)) * (layoutParams.getZoom() * 100) / 100);
        int size = allPages.size();
        float totalOffsetHeight = 0;
        for (int i = 0; i < size; i++) {
            PageView pageView = allPages.get(i);
            pageView.setSize(layoutParams.getPageWidth() * layoutParams.getZoom(), totalHeight);
            pageView.setTop(totalOffsetHeight);
            pageView.setBounds(0, totalOffsetHeight, layoutParams.getPageWidth() * layoutParams.getZoom(), totalOffsetHeight + totalHeight);
            totalOffsetHeight += interval;
        }
        this.totalHeight = totalOffsetHeight;
    }

    public float getZoomValue() {
        return layoutParams.getZoom();
    }

    /**
     * Rescales text and recomputes the line slots and scroll bounds only. Paragraph lines and page
     * contents are not rebuilt here.
     */
    public void updateZoom(float newZoom) {
        this.layoutParams.setZoom(newZoom);
        paint.setTextSize(fontSize * newZoom);

        onLayoutParamsUpdate();

        setPageData4ScrollView();//计算布局
    }

    public float getMarginTop() {
        return layoutParams.getZoomedMarginTop();
    }

    public float getMarginLeft() {
        return layoutParams.getZoomedMarginLeft();
    }

    public float getMarginRight() {
        return layoutParams.getZoomedMarginRight();
    }

    public float getMarginBottom() {
        return layoutParams.getZoomedMarginBottom();
    }

    /**
     * Only geometry and line slots are recomputed; existing pages keep their content until
     * repaginated.
     */
    public void setMargin(int marginLeft, int marginTop, int marginRight, int marginBottom) {
        layoutParams.setMargin(marginLeft, marginTop, marginRight, marginBottom);
        onLayoutParamsUpdate();
    }

    /**
     * Writes the margin field directly, then recomputes the visible area and line slots.
     */
    public void setMarginTop(int marginTop) {
        layoutParams.marginTop = marginTop;
        onLayoutParamsUpdate();
    }

    public List<PageView> getAllPages() {
        return allPages;
    }

    /**
     * 相对于当前页的偏移
     *
     * @param lineIndex 行索引
     * @return 偏移
     */
    private long getPageLineOffset(int pageIndex, int lineIndex) {
        PageView page = getPage(pageIndex);
        if (page == null) return 0;
        int startParaIndex = page.getStartParaIndex();
        int endParaIndex = page.getEndParaIndex();
        int startLineIndex = page.getStartLineIndex_startPara();
        int endLineIndex = page.getEndLineIndex_endPara();

        if (startParaIndex == endParaIndex) {//如果是同一段
            Paragraph para = getParagraph(startParaIndex);
            if (para == null) return 0;
            List<int[]> mLines = para.mLines;
            if (mLines.size() == 0) return 0;
            int caleLineIndex = lineIndex + startLineIndex < mLines.size() ? lineIndex + startLineIndex : startLineIndex;
            long offset = mLines.size() > caleLineIndex ? mLines.get(caleLineIndex)[0] : mLines.get(startLineIndex)[0];
            offset += para.getStartOffset();
            return offset;
        } else {
            // Collects every line on the page across paragraphs. The result is 0 when any
            // paragraph has no lines yet or the last paragraph has fewer lines than the page
            // expects; an index past the collected lines uses the first line.
            boolean lineForwardOk = true;
            List<Line> lines = new LinkedList<>();
            for (int i = startParaIndex; i <= endParaIndex; i++) {//所有的行数
                Paragraph para = getParagraph(i);
                if (para == null) return 0;
                List<int[]> mLines = para.mLines;
                if (mLines.size() == 0) return 0;
                if (i == startParaIndex) {
                    for (int j = startLineIndex; j < mLines.size(); j++) {
                        int[] line = mLines.get(j);
                        long startOffset = line[0] + para.getStartOffset();
                        long endOffset = line[1] + para.getStartOffset();
                        Line objLine = new Line(i, startOffset, endOffset);
                        lines.add(objLine);
                    }
                } else if (i == endParaIndex) {
                    for (int j = 0; j <= endLineIndex; j++) {
                        if (j < mLines.size()) {
                            int[] line = mLines.get(j);
                            long startOffset = line[0] + para.getStartOffset();
                            long endOffset = line[1] + para.getStartOffset();
                            Line objLine = new Line(i, startOffset, endOffset);
                            lines.add(objLine);
                        } else {
                            lineForwardOk = false;
                            break;
                        }
                    }
                } else {
                    for (int j = 0; j < mLines.size(); j++) {
                        int[] line = mLines.get(j);
                        long startOffset = line[0] + para.getStartOffset();
                        long endOffset = line[1] + para.getStartOffset();
                        Line objLine = new Line(i, startOffset, endOffset);
                        lines.add(objLine);
                    }
                }
            }
            if (lineForwardOk) {//前向分析结果有效
                int caleLineIndex = lines.size() > lineIndex ? lineIndex : 0;
                return lines.get(caleLineIndex).getStartOffset();
            }
        }
        return 0;
    }

    /**
     * Returns null instead of throwing for any index outside the page list.
     */
    public PageView getPage(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= allPages.size()) return null;
        return allPages.get(pageIndex);
    }

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    /**
     * The index is clamped to the page range, which gives -1 when there are no pages, and the
     * listener is always notified, even if the index did not change.
     */
    public void setCurrentPageIndex(int pageIndex) {
        pageIndex = Math.max(pageIndex, 0);
        if (pageIndex >= allPages.size())
            pageIndex = allPages.size() - 1;
        currentPageIndex = pageIndex;
        //触发回调
        txtEventListener.onCallback(TxtEventListener.CallbackType.CurrentPageChange);
    }

    public PageView getLastPage() {
        if (allPages.isEmpty()) return null;
        return allPages.get(allPages.size() - 1);
    }

    public Paragraph getParagraph(int paraIndex) {
        if (paraIndex < 0 || paraIndex >= allParagraphs.size()) return null;
        return allParagraphs.get(paraIndex);
    }

    public List<Paragraph> getAllParagraphs() {
        return allParagraphs;
    }

    /**
     * Stops at maxCount characters, with newlines counted. For paragraph lengths 5, 5 and 5 and
     * maxCount 12, it returns the first two whole and 2 characters of the third.
     */
    public String getAllText(int maxCount) {
        StringBuilder res = new StringBuilder();
        int readLen = 0;
        for (Paragraph item : allParagraphs) {
            int curLen = item.text.length();
            readLen += curLen;
            if (readLen > maxCount) {
                int needLen = maxCount - (readLen - curLen);
                res.append(item.text.substring(0, needLen));
                return res.toString();
            } else {
                res.append(item.text);
            }
        }
        return res.toString();
    }

    /**
     * 查找段落中指定偏移所在的页
     */
    public int getPageIndexByPara(Paragraph paragraph, long offset) {
        // Scans pages in order and skips those ending before the paragraph. On a page the
        // paragraph starts, the page start is the paragraph offset plus the lengths of the lines
        // before its start line; on a page it ends, the page end adds lines through its end line.
        // A page where it sits in the middle matches at once. Returns 0 when nothing matches.
        int size = allPages.size();
        int result = 0;
        for (int i = 0; i < size; i++) {
            PageView page = allPages.get(i);
            if (paragraph.getParaIndex() > page.getEndParaIndex()) {
                continue;
            }
            for (int j = page.getStartParaIndex(); j <= page.getEndParaIndex(); j++) {
                if (allParagraphs.get(j).getParaIndex() != paragraph.getParaIndex()) {
                    continue;
                }
                if (j == page.getStartParaIndex()) {
                    Paragraph para = allParagraphs.get(j);
                    if (!para.breakTextOk()) {
                        para.breakText(paint, visibleWidth);
                    }
                    Vector<String> paraLines = para.getLines();
                    long startOffset = para.startOffset;
                    for (int k = 0; k < paraLines.size(); k++) {
                        if (k < page.getStartLineIndex_startPara()) {
                            startOffset += paraLines.get(k).length();
                        }
                    }
                    if (page.getStartParaIndex() == page.getEndParaIndex()) {
                        long endOffset = startOffset;
                        for (int k = page.getStartLineIndex_startPara(); k < paraLines.size(); k++) {
                            if (k <= page.getEndLineIndex_endPara()) {
                                endOffset += paraLines.get(k).length();
                            }
                        }
                        // Comparisons are strict at the start, so an offset exactly at a page's
                        // start does not match here. The page is recorded in result and the scan
                        // moves on.
                        if (startOffset < offset && endOffset >= offset) {
                            return i;
                        }
                    } else if (startOffset < offset) {
                        return i;
                    }
                } else {
                    if (j != page.getEndParaIndex()) {
                        return i;
                    }
                    Paragraph para = allParagraphs.get(j);
                    if (!para.breakTextOk()) {
                        para.breakText(paint, visibleWidth);
                    }
                    Vector<String> paraLines = para.getLines();
                    long endOffset = para.startOffset;
                    for (int k = 0; k < paraLines.size(); k++) {
                        if (k <= page.getEndLineIndex_endPara()) {
                            endOffset += paraLines.get(k).length();
                        }
                    }
                    if (endOffset > offset) {
                        return i;
                    }
                }
                result = i;
            }
        }
        return result;
    }

    /**
     * 根据当前页的第一段及阅读偏移查找所在的页
     */
    public int getPageIndexByParaIndex() {
        // Same scan as getPageIndexByPara, driven by firstParaCurrentPage and markOffset. When the
        // paragraph sits in the middle of a page, that page is recorded and the inner loop stops
        // instead of returning.
        int size = allPages.size();
        int result = 0;
        for (int i = 0; i < size; i++) {
            PageView page = allPages.get(i);
            if (firstParaCurrentPage > page.getEndParaIndex()) {
                continue;
            }
            for (int j = page.getStartParaIndex(); j <= page.getEndParaIndex(); j++) {
                if (allParagraphs.get(j).getParaIndex() != firstParaCurrentPage) {
                    continue;
                }
                if (j == page.getStartParaIndex()) {
                    Paragraph para = allParagraphs.get(firstParaCurrentPage);
                    if (!para.breakTextOk()) {
                        para.breakText(paint, visibleWidth);
                    }
                    Vector<String> paraLines = para.getLines();
                    long startOffset = para.startOffset;
                    for (int k = 0; k < paraLines.size(); k++) {
                        if (k < page.getStartLineIndex_startPara()) {
                            startOffset += paraLines.get(k).length();
                        }
                    }
                    // setMarkOffset() adds the lengths of lines up to and including the start
                    // line, while this start adds only those before it. For a nonempty start line
                    // the mark is therefore greater and this page matches; the previous page's end
                    // equals this start and does not.
                    if (startOffset < markOffset) {
                        return i;
                    }
                } else {
                    if (j != page.getEndParaIndex()) {
                        result = i;
                        break;
                    }
                    Paragraph para = allParagraphs.get(firstParaCurrentPage);
                    if (!para.breakTextOk()) {
                        para.breakText(paint, visibleWidth);
                    }
                    Vector<String> paraLines = para.getLines();
                    long endOffset = para.startOffset;
                    for (int k = 0; k < paraLines.size(); k++) {
                        if (k <= page.getEndLineIndex_endPara()) {
                            endOffset += paraLines.get(k).length();
                        }
                    }
                    if (endOffset > markOffset) {
                        return i;
                    }
                }
                result = i;
            }
        }
        return result;
    }


    public PointF getPageSize() {
        return layoutParams.getPageSize(isPageModel);
    }

    public PointF getPageContentSize() {
        return layoutParams.getPageContentSize();
    }

    /**
     * @return 返回整体加载完毕的段落数
     */
    public int getParagraphCount() {
        return allParagraphs.size();
    }

    public int getPageCount() {
        return allPages.size();
    }

    public Paint getPaint() {
        return paint;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public boolean isTurnView() {
        return isTurnView;
    }

    public boolean isPageModel() {
        return isPageModel;
    }

    /**
     * A file read as empty gets one empty paragraph, so "empty" means either no paragraphs or only
     * that placeholder.
     */
    public boolean isEmpty() {
        if (allParagraphs.size() == 0) {
            return true;
        }
        return allParagraphs.size() == 1 && allParagraphs.get(0).text.isEmpty();
    }

    /**
     * 清除缓存
     */
    public void clearCache() {
        txtTaskManager.exit();
    }

    /**
     * Order: stop background tasks, drop pages and paragraphs, recycle the background, then delete
     * the temp copy's directory.
     */
    public void dispose() {
        txtTaskManager.exit();
        allPages.clear();
        allParagraphs.clear();
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
        deleteTalraVelTempFile();
    }

    public int getBgColor() {
        return bgColor;
    }

    /**
     * 页面常用事件
     */
    public boolean isFirstPage() {
        return currentPageIndex <= 0;
    }

    public boolean isLastPage() {
        return currentPageIndex >= allPages.size() - 1;
    }

    /**
     * 设置背景图片
     */
    public void setBgBitmap(int bgRes) {
        // The old bitmap is recycled first. Any bgRes of 0 or less leaves no bitmap, so a colour
        // is drawn instead; otherwise the resource is decoded and scaled to the unzoomed page
        // size.
        this.bgRes = bgRes;
        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
        if (bgRes <= 0) {
            bgBitmap = null;
        } else {
            Resources res = mContext.getResources();
            Bitmap tempBitmap = BitmapFactory.decodeResource(res, bgRes);
            bgBitmap = Bitmap.createScaledBitmap(tempBitmap, layoutParams.getPageWidth(), layoutParams.getPageHeight(), true);
        }
    }

    /**
     * Every edit ends with recalculateParagraph so indices and offsets stay contiguous. Any
     * exception is logged and null returned; the list may already be partly changed by then.
     */
    public TxtEditorInfo deleteParagraph(int startCursorIndex, int endCursorIndex, int startParaIndex, int endParaIndex) {

        TxtEditorInfo editorInfo = null;
        try {
            Paragraph paragraph;
            //判断光标位置
            if (startParaIndex == endParaIndex && startCursorIndex == endCursorIndex && startParaIndex > 0) {
                int paraIndex = startParaIndex - 1;
                //将paraIndex -1 的段落和 paraIndex 的段落合并
                Paragraph toMergePara = allParagraphs.get(paraIndex);//paraIndex -1的段落，合并到该段末尾
                Paragraph delPara = allParagraphs.get(startParaIndex);//要删除的段落，移动到该段末尾
                //去掉前一段落的换行符
                String text = toMergePara.text.replace("\n", "");
                int cursorIndex = text.length();
                text += delPara.text;
                toMergePara.text = text;
                toMergePara.setEndOffset(toMergePara.getStartOffset() + toMergePara.text.length());
                allParagraphs.remove(delPara);

                recalculateParagraph(paraIndex);
                editorInfo = new TxtEditorInfo();
                editorInfo.paragraph = toMergePara;
                editorInfo.cursorIndex = cursorIndex;
            } else {
                List<Paragraph> removeParagraphs = new ArrayList<>();

                Paragraph firstParagraph = allParagraphs.get(startParaIndex);
                Paragraph lastParagraph = allParagraphs.get(endParaIndex);

                paragraph = null;
                int cursorIndex = 0;

                // The whole document selected: replaced by one empty placeholder paragraph,
                // matching how an empty file is loaded.
                if (startParaIndex == 0 && endParaIndex == allParagraphs.size() - 1 && startCursorIndex == 0 && endCursorIndex == lastParagraph.text.length()) {
                    allParagraphs.clear();
                    //如果全选文本，添加空段落
                    Paragraph indicatePara = new Paragraph("", 0, 1, 0);
                    allParagraphs.add(indicatePara);
                    recalculateParagraph(0);

                    editorInfo = new TxtEditorInfo();
                    editorInfo.paragraph = indicatePara;
                    editorInfo.cursorIndex = 0;
                    return editorInfo;
                }

                if (startParaIndex == endParaIndex) {
                    // A whole paragraph selected: it is removed and the cursor moves to the next
                    // paragraph at 0. If it was the last paragraph, the cursor moves to the
                    // previous one at length-1, just before its '\n'.
                    if (startCursorIndex == 0 && endCursorIndex == firstParagraph.text.length()) {
                        removeParagraphs.add(firstParagraph);
                        if (startParaIndex >= allParagraphs.size() - 1) {
                            paragraph = allParagraphs.get(startParaIndex - 1);
                            cursorIndex = paragraph.text.length() - 1;
                        } else {
                            paragraph = allParagraphs.get(startParaIndex + 1);
                        }
                    }
                } else {
                    // Across several paragraphs, middle ones are always removed. The last is
                    // removed when the selection reaches its end or starts mid-paragraph;
                    // otherwise it is cut to its remaining tail and receives the cursor. The first
                    // is removed when the selection starts at 0 and ends before the last
                    // paragraph's end.
                    for (int i = startParaIndex; i <= endParaIndex; i++) {
                        if (i == startParaIndex) {
                            if (startCursorIndex == 0 && endCursorIndex < lastParagraph.text.length()) {
                                removeParagraphs.add(firstParagraph);
                            }
                        } else if (i == endParaIndex) {
                            if (endCursorIndex == lastParagraph.text.length() || startCursorIndex != 0) {
                                removeParagraphs.add(lastParagraph);
                            } else {
                                lastParagraph.text = lastParagraph.text.substring(endCursorIndex);
                                paragraph = lastParagraph;
                            }
                        } else {
                            removeParagraphs.add(allParagraphs.get(i));
                        }
                    }
                }

                if (!removeParagraphs.isEmpty())
                    allParagraphs.removeAll(removeParagraphs);

                // With no cursor paragraph chosen, the first paragraph keeps its text before
                // startCursor joined to the last paragraph's text after endCursor. For example,
                // "hello\n" from 2 and "world" to 3 give "held".
                if (paragraph == null) {
                    String startParText = firstParagraph.text.substring(0, startCursorIndex);
                    String endParText = lastParagraph.text.substring(endCursorIndex);
                    firstParagraph.text = startParText + endParText;
                    paragraph = firstParagraph;
                    cursorIndex = startCursorIndex;
                }

                recalculateParagraph(startParaIndex);

                editorInfo = new TxtEditorInfo();
                editorInfo.paragraph = paragraph;
                editorInfo.cursorIndex = cursorIndex;
            }


        } catch (Exception e) {
            ErrorLogger.writeException(e);
            editorInfo = null;
        }
        return editorInfo;
    }

    /**
     * Enter key: valid only for a collapsed cursor. It splits at the cursor, so "abcd" at 2
     * becomes "ab\n" plus a new "cd", with the cursor at 0 in the new paragraph.
     */
    public TxtEditorInfo addParagraph(int startCursorIndex, int endCursorIndex, int startParaIndex, int endParaIndex) {
        if (startCursorIndex != endCursorIndex || startParaIndex != endParaIndex) {
            return null;
        }
        if (startParaIndex == -1) {
            return null;
        }
        Paragraph firstParagraph = allParagraphs.get(startParaIndex);
        String startParText = firstParagraph.text.substring(0, startCursorIndex)+"\n";
        String endParText = firstParagraph.text.substring(startCursorIndex);
        firstParagraph.text = startParText;
        firstParagraph.setEndOffset(firstParagraph.getStartOffset() + firstParagraph.text.length());
        firstParagraph.resetLayout();
        if (!firstParagraph.breakTextOk()) {
            firstParagraph.breakText(paint, visibleWidth);
        }
        // The index 0 given to the new paragraph is placeholder data; recalculateParagraph below
        // rewrites the index and offsets from startParaIndex on.
        Paragraph addPara = new Paragraph(endParText, firstParagraph.getEndOffset(), firstParagraph.getEndOffset() + endParText.length(), 0);
        allParagraphs.add(startParaIndex+1, addPara);
        recalculateParagraph(startParaIndex);

        TxtEditorInfo editorInfo = new TxtEditorInfo();
        editorInfo.paragraph = addPara;
        editorInfo.cursorIndex = 0;

        return editorInfo;
    }

    /**
     * 在指定段落的光标处插入文本
     *
     * @param content content
     * @return 插入后的段落及光标位置
     */
    public TxtEditorInfo insertString(String content, int paraIndex, int cursorIndex) {
        // The -1 limit keeps trailing empty pieces, so "x\n" splits into "x" and "", giving two
        // paragraphs' worth of pieces.
        String[] textLines = content.split("\n", -1);
        int length = textLines.length;

        Paragraph currentParagraph = getParagraph(paraIndex);
        if (currentParagraph == null) {
            return null;
        }
        String s1 = currentParagraph.text.substring(0, cursorIndex);
        String s2 = currentParagraph.text.substring(cursorIndex);

        Paragraph resultPara;
        long count = 0;
        int resultCursor = 0;
        // One piece: inserted in place. Several pieces: the first joins the text before the cursor
        // and gets '\n', middle pieces become new paragraphs ending in '\n', and the last piece
        // plus the text after the cursor becomes a new paragraph. For example, "abcd" at 2 with
        // "X\nY" gives "abX\n" and "Ycd", with the cursor at 1.
        if (length == 1) {
            //如果只需插入到当前段落，直接操作当前段落
            StringBuilder builder = new StringBuilder(currentParagraph.text);
            builder.insert(cursorIndex, content);
            currentParagraph.text = builder.toString();
            currentParagraph.setEndOffset(currentParagraph.getStartOffset() + currentParagraph.text.length());
            currentParagraph.breakText(paint, visibleWidth);
            recalculateParagraph(paraIndex);
            resultPara = currentParagraph;
            resultCursor = cursorIndex + content.length();
        } else {
            resultPara = currentParagraph;
            //1、combine the first text
            //2、combine the last text and add it to right paragraph, record the cursor posit
            //3、直接将其他全部段落添加进段落列表中去
            for (int i = 0; i < length; i++) {
                if (i == 0) {
                    resultPara.text = s1 + textLines[i] + '\n';
                    //修正末尾段的偏移及结束位置
                    count = resultPara.getStartOffset() + resultPara.text.length();
                    resultPara.setEndOffset(count);
                    //文本发生变化，重置页面
                    resultPara.resetLayout();
                    if (!resultPara.breakTextOk()) {
                        resultPara.breakText(paint, visibleWidth);
                    }
                } else {
                    if (i == length - 1) {
                        String lastContent = textLines[i] + s2;
                        // When the last piece and the text after the cursor are both empty, no
                        // paragraph is added and the cursor goes before the '\n' of the previous
                        // paragraph.
                        if (lastContent.isEmpty()) {
                            resultCursor = allParagraphs.get(paraIndex + i - 1).text.length() - 1;
                        } else {
                            resultPara = new Paragraph(lastContent, count, count + lastContent.length());
                            allParagraphs.add(paraIndex + i, resultPara);
                            resultCursor = textLines[i].length();
                        }
                    } else {
                        String midContent = textLines[i] + '\n';
                        resultPara = new Paragraph(midContent, count, count + midContent.length());
                        //排版
                        resultPara.breakText(paint, visibleWidth);
                        allParagraphs.add(paraIndex + i, resultPara);
                        count = resultPara.getEndOffset();
                    }
                }
            }
            recalculateParagraph(paraIndex);
        }

        TxtEditorInfo editorInfo = new TxtEditorInfo();
        editorInfo.paragraph = resultPara;
        editorInfo.cursorIndex = resultCursor;

        return editorInfo;
    }

    /**
     * Renumbers from paraIndex to the end and chains offsets from that paragraph's current start.
     * With start 100 and lengths 4 and 6, the ranges become [100,104) and [104,110). Indices at or
     * past the end return without change.
     */
    private void recalculateParagraph(int paraIndex) {
        if (paraIndex >= allParagraphs.size()) return;
        Paragraph currentParagraph = allParagraphs.get(paraIndex);
        long offset = currentParagraph.getStartOffset();
        for (int i = paraIndex; i < allParagraphs.size(); i++) {
            Paragraph mParagraph = allParagraphs.get(i);
            mParagraph.setParaIndex(i);
            mParagraph.setStartOffset(offset);
            offset += mParagraph.text.length();
            mParagraph.setEndOffset(offset);
        }
    }

    public boolean mustSave() {
        return mustSave;
    }

    /**
     * ContentChange fires only when the flag is set to true; clearing it is silent.
     */
    public void setMustSave(boolean dirty) {
        mustSave = dirty;

        if (mustSave) {
            TxtEventListener mTxtEventListener = this.txtEventListener;
            if (mTxtEventListener != null) {
                mTxtEventListener.onCallback(TxtEventListener.CallbackType.ContentChange);
            }
        }
    }

    /**
     * Builds an A4 (210×297 mm) model at 72 dpi units. At 440 dpi, dotsPerMm is 4400/254 = 17,
     * giving 3570×5049 px; scale is 440/72 ≈ 6.11, so the page is 584×826. Margins and the 10.5 pt
     * font are scaled by Units.scaleRatio. The file is read immediately, with no listener.
     */
    public static TxtModel getPrintTxtModelInstance(Context context, String filePath, int fontColor) {
        int screenDpi = context.getResources().getDisplayMetrics().densityDpi;
        int dotsPerMm = screenDpi * 10 / 254;
        float scale = screenDpi / 72.0f;
        int printWidth = 210;  //  210mm
        int printHeight = 297;  //  297mm
        float marginLR = 90;
        float marginTB = 72;
        double pSize = 10.5;//pt

        PointF a4Sz = new PointF(dotsPerMm * printWidth, dotsPerMm * printHeight);
        //因为宽高单位为px。原来文件单位使用的72dpi，因此做一次转换
        int pageWidth = (int) (a4Sz.x / scale);
        int pageHeight = (int) (a4Sz.y / scale);
        int marginLeft = (int) (marginLR * Units.scaleRatio / scale);
        int marginRight = marginLeft;
        int marginTop = (int) (Units.scaleRatio * marginTB / scale);
        int marginBottom = marginTop;

        int fontSize = emo.main.Utils.px2sp(context, (int) (Units.scaleRatio * pSize));


        TxtModel printTxtModel = new TxtModel(context, null, filePath, pageWidth, pageHeight, fontSize, fontColor, false, true, false);
        printTxtModel.setMargin(marginLeft, marginTop, marginRight, marginBottom);
        printTxtModel.setPrintModel(true);
        printTxtModel.readFile();
        return printTxtModel;
    }

    public void setLoadFileCanceled(boolean loadFileCanceled) {
        this.loadFileCanceled = loadFileCanceled;
    }

    /**
     * 导出pdf或者打印模式
     *
     * @param file              file
     * @param isCancelled       isCancelled
     * @param isLimitPageMode   isLimitPageMode
     */
    public int saveToPdf3(File file, final ITaskCancelled isCancelled, boolean isLimitPageMode,
                          RecoverySystem.ProgressListener mProgressListener) {
        // Returns -1 when cancelled, 0 on failure (the file is deleted), 1 on success, and 2 when
        // only the start of the file was read. In limit mode with more than 200 pages, it returns
        // limitResult: 2 when cut at 500 pages, otherwise 1.
        int MAX_PRINT_PAGE = 500;
        // Any existing target file is deleted first. Each page becomes one PDF page sized from its
        // PageView and drawn through drawPageBitmap, and the document is written only after the
        // loop.
        PdfDocument document = new PdfDocument();
        FileOutputStream out = null;
        try {
            if (file.exists()) {
                file.delete();
            }
            out = new FileOutputStream(file);
            int result = 1;
            isPrintModel = true;
            int pageTotal = getPageCount();
            int limitResult = 1;
            for (int i = 0; i < pageTotal; i++) {
                if (isCancelled.isTaskCancelled()) {
                    return -1;
                }
                if (isLimitPageMode && i == MAX_PRINT_PAGE) {
                    limitResult = 2;
                    break;
                }
                //转换进度
                if (mProgressListener != null) {
                    // Progress runs from 0 to 98 while pages render, e.g. page 50 of 100 reports
                    // 49; 100 is sent after writing.
                    mProgressListener.onProgress((int) ((i * 1.0f / pageTotal) * 98));
                }
                //按顺序获取当前页
                PageView item = getPage(i);
                // PageView width and height are set only by setPageData4ScrollView, so pagination
                // must have run in scroll mode for these to be nonzero.
                int width = (int) item.getWidth();
                int height = (int) item.getHeight();
                PdfDocument.PageInfo builder = new PdfDocument.PageInfo.Builder(width, height, i).create();
                PdfDocument.Page page = document.startPage(builder);
                drawPageBitmap(item.getPageIndex(), page.getCanvas());
                document.finishPage(page);
            }
            if (isJustReadBeginPart) {
                //只读取了文件开头部分
                result = 2;
            } else if (isLimitPageMode && pageTotal > 200) {
                result = limitResult;
            }
            document.writeTo(out);
            out.flush();
            out.close();
            if (mProgressListener != null) {
                mProgressListener.onProgress(100);
            }
            return result;
        } catch (Exception e) {
            // On any exception the partly written file is deleted and 0 returned; the finally
            // block still resets isPrintModel and closes both the stream and the document.
            e.printStackTrace();
            if (file.exists()) {
                file.delete();
            }
            return 0;
        } finally {
            isPrintModel = false;
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                document.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 导出pdf文件使用
     *
     * @param f           f
     * @param isCancelled isCancelled
     */
    public void saveToPdf3(File f, ITaskCancelled isCancelled) {
        // Export with the 500-page limit on and no progress reporting.
        saveToPdf3(f, isCancelled, true, null);
    }

    //fast
    private void calculatePageFast() {
        // Clears pages and fills them from estimated line counts only; no text is broken here. A
        // cancel midway leaves a partial page list and no scroll data.
        allPages.clear();
        //对当前页进行排版
        int pi = 0;
        PageView actualPage = new PageView(pi, maxLineCount);
        allPages.add(actualPage);
        int size = allParagraphs.size();
        int paraSize = allParagraphs.size();
        // Estimates use LayoutParams' visible width directly rather than the visibleWidth field.
        AscIIMeasure ascIIMeasure = new AscIIMeasure(paint, layoutParams.requestVisibleWidth());
        for (int i = 0; i < size; i++) {
            if (loadFileCanceled) {
                return;
            }
            Paragraph para = allParagraphs.get(i);

            int reckonLineCount = ascIIMeasure.reckon(para.text);

            para.reckonLineCount = reckonLineCount;
            for (int k = 0; k < reckonLineCount; k++) {
                if (actualPage.isFull()) {
                    setPageStartAndEndOffset(actualPage);
                    pi++;
                    actualPage = new PageView(pi, maxLineCount);
                    allPages.add(actualPage);
                }
                actualPage.addLine(para.getParaIndex(), k);
                //需要记录结束位置的偏移
                if (i == paraSize - 1 && k == reckonLineCount - 1) {
                    setPageStartAndEndOffset(actualPage);
                }
            }
        }
        if (!isTurnView) {
            setPageData4ScrollView();
        }
    }

    /**
     * Estimates line counts from total text width. Characters below 255 use a table measured once,
     * the CJK range 0x4E00-0x9FBB uses the average width of a four-character sample, and any other
     * character is measured on first use and cached.
     */
    static private class AscIIMeasure {
        final int visibleWidth;
        final float charZhWidth;
        final Paint textPaint;
        final float[] ascIICharWidth = new float[255];
        final char[] tmp = new char[1];
        final HashMap<Character, Float> cachedTmpWidthMap = new HashMap<>();
        int hitCount = 0;

        public AscIIMeasure(Paint textPaint, int visibleWidth) {
            this.textPaint = textPaint;
            this.visibleWidth = visibleWidth;
            charZhWidth = textPaint.measureText("文字测试") / 4;
            char[] sb = new char[1];
            for (int i = 0; i < 255; i++) {
                sb[0] = (char) i;
                ascIICharWidth[i] = textPaint.measureText(sb, 0, 1);
            }
        }

        public void free() {
            cachedTmpWidthMap.clear();
        }


        int reckon(String str) {
            float widthNum = 0;

            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                if (c < 255) {
                    widthNum += ascIICharWidth[c];
                } else if (c >= 0x4e00 && c <= 0x9fbb) {
                    widthNum += charZhWidth;
                } else {
                    Float cachedWidth = cachedTmpWidthMap.containsKey(c) ? cachedTmpWidthMap.get(c) : null;
                    if (cachedWidth != null) {
                        widthNum += cachedWidth;
                        hitCount++;
                    } else {
                        widthNum += caledWidth(c);
                    }
                }
            }

            // Lines are the ceiling of total width over visible width, ignoring where words would
            // break, so the real count can be higher. For example, 2500 px at 1000 px width gives
            // 3 lines, and empty text gives 0.
            return (int) Math.ceil(widthNum / visibleWidth);
        }

        private float caledWidth(char c) {
            tmp[0] = c;
            float width = textPaint.measureText(tmp, 0, 1);
            cachedTmpWidthMap.put(c, width);
            return width;
        }
    }

    //normal
    private void calculatePageNormal() {
        //对当前页进行排版
        int pi = 0;
        // Breaks every paragraph now, so the line counts are exact and no later adjustment is
        // expected.
        PageView actualPage = new PageView(pi, maxLineCount);
        allPages.add(actualPage);
        int size = allParagraphs.size();
        int paraSize = allParagraphs.size();
        for (int i = 0; i < size; i++) {
            Paragraph para = allParagraphs.get(i);
            int reckonLineCount = para.breakText4SmallFile(paint, visibleWidth);
            para.reckonLineCount = reckonLineCount;
            for (int k = 0; k < reckonLineCount; k++) {
                if (actualPage.isFull()) {
                    setPageStartAndEndOffset(actualPage);
                    pi++;
                    actualPage = new PageView(pi, maxLineCount);
                    allPages.add(actualPage);
                }
                actualPage.addLine(para.getParaIndex(), k);
                //需要记录结束位置的偏移
                if (i == paraSize - 1 && k == reckonLineCount - 1) {
                    setPageStartAndEndOffset(actualPage);
                }
            }
        }
        if (!isTurnView) {
            setPageData4ScrollView();
        }
    }

    /**
     * Repaginates in place from the paragraphs' current line counts, reusing existing PageView
     * objects and appending more when needed, then notifies LayoutChange. It assumes at least one
     * page exists.
     */
    private synchronized void adjustPage() {
        //对当前页进行排版
        PageView startPage = allPages.get(0);
        if (startPage == null) {
            return;
        }
        int pi = 0;
        startPage.reset(maxLineCount);
        int size = allParagraphs.size();
        int paraSize = allParagraphs.size();
        for (int i = 0; i < size; i++) {
            Paragraph para = allParagraphs.get(i);
            int reckonLineCount = para.getLineCount();
            for (int k = 0; k < reckonLineCount; k++) {
                if (startPage.isFull()) {
                    setPageStartAndEndOffset(startPage);
                    pi++;
                    if (pi < allPages.size()) {
                        startPage = allPages.get(pi);
                    } else {
                        startPage = new PageView(pi, maxLineCount);
                        allPages.add(startPage);
                    }
                    startPage.reset(maxLineCount);
                }
                startPage.addLine(para.getParaIndex(), k);
                //需要记录结束位置的偏移
                if (i == paraSize - 1 && k == reckonLineCount - 1) {
                    setPageStartAndEndOffset(startPage);
                }
            }
        }
        // Drops pages beyond the last one filled. For example, if 120 pages existed and the
        // content now ends on page 116, pages 117 to 119 are removed.
        for (int i = allPages.size() - 1; i > 0; i--) {
            if (allPages.get(i).getPageIndex() > startPage.getPageIndex()) {
                allPages.remove(i);
            } else {
                break;
            }
        }
        if (!isTurnView) {
            setPageData4ScrollView();
        }
        if (txtEventListener != null) {
            txtEventListener.onCallback(TxtEventListener.CallbackType.LayoutChange);
        }
    }

    //fast
    private boolean calculateParagraph() {
        // Reads the file line by line in the detected charset. NUL characters become spaces, and
        // each line gets '\n' and a paragraph whose offsets count characters, not bytes. PDF
        // export stops after 10 MiB of encoded bytes and document conversion after 5 KiB; the line
        // crossing the limit is still kept.
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        fileLength = file.length();
        txtCode = getFileEncode(file);
        int paraIndex = 0;
        long documentSize = 0;
        long documentSizeAccu = 0;
        BufferedReader raf = null;
        try {
            raf = new LongTextBufferReader(new InputStreamReader(new FileInputStream(filePath), txtCode));
            Paragraph tmpPara = null;
            while (raf.ready()) {
                String line = raf.readLine();
                if (line == null) {
                    break;
                }
                if (loadFileCanceled) {
                    return false;
                } else {
                    // 将空字符替换为空格
                    line = line.replaceAll("\0", " ") + '\n';
                    tmpPara = new Paragraph(line, documentSize, documentSize + line.length(), paraIndex);
                    allParagraphs.add(tmpPara);
                    if (isExportPdf) {
                        documentSizeAccu += line.getBytes(txtCode).length;
                        if (documentSizeAccu > 1024 * 1024 * 10) {
                            //只读取文件开头部分
                            isJustReadBeginPart = true;
                            break;
                        }
                    } else if (SystemConfig.IS_DOCUMENT_CONVERSION) {
                        documentSizeAccu += line.getBytes(txtCode).length;
                        if (documentSizeAccu > 1024 * 5) {
                            //只读取文件开头部分
                            isJustReadBeginPart = true;
                            break;
                        }
                    }
                    documentSize += line.length();
                    paraIndex++;
                }
            }
            // An empty file gets one empty paragraph. Otherwise the last paragraph loses its added
            // '\n', so saving back writes no final newline.
            if (this.allParagraphs.size() == 0) {
                // 空文档，添加一个空段落
                int length = 0;
                Paragraph paragraph = new Paragraph("", length, length + 1, 0);
                this.allParagraphs.add(paragraph);
            } else {
                // remove last line break
                Paragraph paragraph = this.allParagraphs.get(this.allParagraphs.size() - 1);
                paragraph.text = paragraph.text.substring(0, paragraph.text.length() - 1);
            }
            paraLayoutFlag = new boolean[allParagraphs.size() / PARA_LAYOUT_NUMBER + 1];
            if (paraLayoutFlag == null) {
                return false;
            }
            return true;
        } catch (OutOfMemoryError e) {
            // On running out of memory, all paragraphs are dropped before the method returns.
            this.allParagraphs.clear();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return paraLayoutFlag != null;
    }

    /**
     * Feeds the detector 4 KB chunks until it is done or the file ends. For files over 5 MiB it
     * stops after about 1282 chunks (about 5 MiB). A detected name is kept only if it contains
     * ANSI, GBK, UNICODE or UTF in any case: "UTF-8" is kept, while "Big5" or null becomes GBK.
     */
    private static String getFileEncode(File file) {
        if (!file.exists()) {
            return GBK;
        }
        byte[] buf = new byte[4096];
        String detectedCharset;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            UniversalDetector detector = new UniversalDetector(null);
            int nread;
            boolean isGtLimit = false;
            if (file.length() > 1024 * 1024 * 5) { //文件大于5m。只取前5m
                isGtLimit = true;
            }
            int i = 0;
            while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, nread);
                if (isGtLimit && i > (1024 * 5 / 4)) break;
                i++;
            }
            detector.dataEnd();
            detectedCharset = detector.getDetectedCharset();
            detector.reset();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            return GBK;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (detectedCharset == null) detectedCharset = GBK;
        String upperCharset = detectedCharset.toUpperCase();
        if (upperCharset.contains("ANSI") || upperCharset.contains(GBK) || upperCharset.contains("UNICODE") || upperCharset.contains("UTF")) {
            return detectedCharset;
        } else {
            return GBK;
        }
    }

    public boolean readFile() {
        return readFile(false);
    }

    /**
     * The temp copy is written on a background thread before pagination starts; a false return
     * means paragraph loading failed and no pages were built.
     */
    public boolean readFile(boolean needDeteleTalraVelFile) {
        if (!calculateParagraph()) {
            return false;
        }
        if (needDeteleTalraVelFile) {
            saveReadContentTempFile();
        }
        calculatePage();
        return true;
    }


    /**
     * Writes with the detected encoding. Returns null when writing throws.
     */
    public String saveReadContentToFile(String targetFileDir, String targetFileName) {
        // The path is targetFileDir plus targetFileName with nothing between, so the directory
        // needs a trailing separator. Paragraphs are written back to back since they carry their
        // own newlines, and the media scanner is refreshed on success.
        String result = null;
        File file;
        OutputStreamWriter out = null;

        String path = targetFileDir + targetFileName;
        String dir = path.substring(0, path.lastIndexOf(File.separator));

        if (!FileHelper.mkDir(dir)) {
            return null;
        }
        file = new File(path);

        try {
            out = new OutputStreamWriter(new FileOutputStream(file), txtCode);

            // 获取全部的行
            try {
                for (Paragraph paragraph : allParagraphs) {
                    out.write(paragraph.text);
                }
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        result = file.getPath();
        FileDataSourceImpl.getInstance().refreshMediaStoreScanner(mContext, result);
        return result;
    }


    /**
     * Shared between the background writer thread and getReadContentFilePath, which waits on the
     * flag and then reads the path.
     */
    private volatile boolean isSavingTalraVelTempFile;
    private volatile String talraVelTempFilePath;

    private void saveTalraVelTempFile() {
        try {
            talraVelTempFilePath = null;
            isSavingTalraVelTempFile = true;
            // Any exception, including getExternalFilesDir returning null, leaves the path null,
            // so getReadContentFilePath falls back to the source file.
            String tempDirPath = mContext.getExternalFilesDir(null).getPath() + File.separator + "talraVelTemp" + File.separator;
            // Each process writes into its own directory named by pid under talraVelTemp.
            int pid = android.os.Process.myPid();
            // talraVelTemp/pid/appName
            String dir = tempDirPath + File.separator + pid + File.separator;
            int index = filePath.lastIndexOf('/');
            String appName;
            if (index == -1) {
                appName = filePath;
            } else {
                appName = filePath.substring(index + 1);//文件名
            }
            talraVelTempFilePath = saveReadContentToFile(dir, appName);
        } catch (Exception e) {

        } finally {
            isSavingTalraVelTempFile = false;
        }
    }

    /**
     * Polls every 10 ms until the background copy finishes, then returns the copy or, when none
     * was made, the source path.
     */
    public String getReadContentFilePath(String targetFileDir, String targetFileName) {
        while (isSavingTalraVelTempFile) {
            try {
                Thread.sleep(10);
            } catch (Exception e) {

            }
        }
        return talraVelTempFilePath == null ? filePath : talraVelTempFilePath;
    }

    /**
     * The flag is raised before the thread starts so an immediate getReadContentFilePath waits
     * instead of seeing false.
     */
    public void saveReadContentTempFile() {
        isSavingTalraVelTempFile = true;
        new Thread(() -> saveTalraVelTempFile()).start();
    }

    /**
     * Deletes the whole parent folder of the copy, which is the per-process directory.
     */
    private void deleteTalraVelTempFile() {
        if (talraVelTempFilePath != null) {
            File f = new File(talraVelTempFilePath).getParentFile();

            if (f != null) {
                DeleteTempFile.deleteAllFile(f);
            }

            talraVelTempFilePath = null;
        }
    }

    public String getTxtCode() {
        return txtCode;
    }

    /**
     * A null path saves over the source file and an empty path returns null; the parent directory
     * is created if needed. After success the temp copy is deleted and the media scanner
     * refreshed.
     */
    public String save(String saveFilePath, boolean changeSaveStatus) {
        if (isSavingFile) {
            return null;
        }

        String tmpSaveFilePath;
        if (saveFilePath == null) {
            tmpSaveFilePath = filePath;
        } else {
            tmpSaveFilePath = saveFilePath;
        }
        if (tmpSaveFilePath.length() <= 0)
            return null;
        String dir = tmpSaveFilePath.substring(0, tmpSaveFilePath.lastIndexOf(File.separator));

        if (!FileHelper.mkDir(dir)) {
            return null;
        }

        isSavingFile = true;
        File file = new File(tmpSaveFilePath);
        OutputStreamWriter out = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(file), txtCode);
            for (Paragraph paragraph : allParagraphs) {
                out.write(paragraph.text);
            }
            out.flush();
            if (changeSaveStatus) {
                mustSave = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            isSavingFile = false;
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        isSavingFile = false;
        deleteTalraVelTempFile();
        String path = file.getPath();
        FileDataSourceImpl.getInstance().refreshMediaStoreScanner(mContext, path);
        return path;
    }

    /**
     * Writes to the caller's stream in the file's charset and closes it through the writer;
     * destFilePath is only checked for being nonempty and then returned.
     */
    public String saveToSdcard(@NonNull String destFilePath, @NonNull OutputStream os, boolean changeSaveStatus) {
        if (isSavingFile) {
            return null;
        }
        if (destFilePath.length() <= 0)
            return null;
        isSavingFile = true;
        OutputStreamWriter out = null;
        try {
            out = new OutputStreamWriter(os, txtCode);
            for (Paragraph paragraph : allParagraphs) {
                out.write(paragraph.text);
            }
            out.flush();
            if (changeSaveStatus) {
                mustSave = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            isSavingFile = false;
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        isSavingFile = false;
        return destFilePath;
    }

    /**
     * Renders page 0 at its PageView size in RGB_565; it needs at least one page with sizes set by
     * setPageData4ScrollView.
     */
    public Bitmap getTxtThumbnail() {
        PageView firstPage = getPage(0);
        Bitmap thumbnailBmp = Bitmap.createBitmap((int) firstPage.getWidth(), (int) firstPage.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(thumbnailBmp);
        emo.main.Utils.setNightModeCanvas(mContext, canvas, 0);
        drawPageBitmap(firstPage.getPageIndex(), canvas);
        return thumbnailBmp;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean savingFile() {
        return isSavingFile;
    }

    public int getBgRes() {
        return bgRes;
    }

    public void setPrintModel(boolean printModel) {
        isPrintModel = printModel;
    }

    public void setExportPdf(boolean exportPdf) {
        isExportPdf = exportPdf;
    }

    public long getMarkOffset() {
        return markOffset;
    }

    public void setMarkOffset() {
        if (allPages.size() == 0) return;
        PageView page = getPage(currentPageIndex);
        if (page == null) {
            return;
        }
        firstParaCurrentPage = page.getStartParaIndex();

        if (firstParaCurrentPage < 0 || firstParaCurrentPage >= allParagraphs.size()) {
            return;
        }
        Paragraph para = allParagraphs.get(firstParaCurrentPage);
        if (para == null) {
            return;
        }
        if (!para.breakTextOk()) {
            para.breakText(paint, visibleWidth);
        }

        Vector<String> paraLines = para.getLines();
        long paraOffset = para.startOffset;

        long offset = paraOffset;
        for (int j = 0; j < paraLines.size(); j++) {
            if (j <= page.getStartLineIndex_startPara()) {
                offset += paraLines.get(j).length();
            }
        }
        markOffset = offset;
    }

    int getFontColor() {
        return fontColor;
    }

    /**
     * Converts the stored px size back to sp, so the result may differ slightly from the value
     * set.
     */
    public int getFontSize() {
        return Utils.px2sp(mContext, fontSize);
    }

    /**
     * The range check uses sp. The body paint gets the px size times zoom and the footer half the
     * unzoomed px size; the line slots are then recomputed.
     */
    public void setFontSize(int fontSize) {
        if (fontSize < MIN_FONT_SIZE || fontSize > MAX_FONT_SIZE) {
            return;
        }
        this.fontSize = Utils.sp2px(mContext, fontSize);
        paint.setTextSize(this.fontSize * layoutParams.getZoom());
        paintBottom.setTextSize(this.fontSize >> 1);

        updateLineHeightAndCount();
    }


    int getVisibleHeight() {
        return visibleHeight;
    }

    public int getVisibleWidth() {
        return visibleWidth;
    }


    private void onLayoutParamsUpdate() {
        initVisibleWidthAndHeight();
        updateLineHeightAndCount();
    }

    private void initVisibleWidthAndHeight() {
        visibleWidth = layoutParams.requestVisibleWidth();
        visibleHeight = layoutParams.requestVisibleHeight();
    }

    /**
     * A line slot is 1.5 times the px font size times zoom.
     */
    private void updateLineHeightAndCount() {
        updateLineCount(fontSize * 1.5f * getZoomValue());
    }

    /**
     * Counts whole slots that fit strictly inside visibleHeight, truncating the remainder each
     * step. With 1000 px and 45 px slots, that is 22 lines. lineHeight is then 1000/22 ≈ 45.45,
     * spreading the leftover 10 px. If no slot fits, maxLineCount stays 0 and the float division
     * gives infinity or NaN.
     */
    private void updateLineCount(float lineHeightCount) {
        int remainingHeight = visibleHeight;
        maxLineCount = 0;
        while (remainingHeight > lineHeightCount) {
            maxLineCount++;
            remainingHeight = (int) (remainingHeight - lineHeightCount);
        }
        lineHeight = (float) visibleHeight / maxLineCount;
    }

    private void updateLineCount() {
        updateLineHeightAndCount();
    }

    /**
     * The page start is the start paragraph's offset plus the start of its first line. The page
     * end is the end paragraph's offset plus the end of its last line.
     */
    private void setPageStartAndEndOffset(PageView actualPage) {
        Paragraph startPara = getParagraph(actualPage.getStartParaIndex());
        int[] pos_startPara = startPara.getLinePos(actualPage.getStartLineIndex_startPara());
        long startOffset = startPara.getStartOffset() + pos_startPara[0];

        Paragraph endPara = getParagraph(actualPage.getEndParaIndex());
        int[] pos_endPara = endPara.getLinePos(actualPage.getEndLineIndex_endPara());
        long endOffset = endPara.getStartOffset() + pos_endPara[1];

        actualPage.setStartOffset(startOffset);
        actualPage.setEndOffset(endOffset);
    }
}
