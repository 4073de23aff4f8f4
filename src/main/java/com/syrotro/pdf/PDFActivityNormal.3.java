package com.syrotro.pdf;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.syrotro.BaseLifecycleActivity;
import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.dialog.MoreDialog;
import com.syrotro.pdf.pageturnview.PGReaderViewEventListener;
import com.syrotro.pdf.scrollview.PdfDocumentView;
import com.syrotro.pdf.scrollview.events.CurrentPageListener;
import com.syrotro.pdf.scrollview.events.DocumentViewEventListener;
import com.syrotro.pdf.thumbnail.MyAdapter;
import com.syrotro.pdf.thumbnail.PDFPlayThumbnailAdapter;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.utils.ActivityStatusBarUtil;
import com.syrotro.utils.StatusBarUtil;
import com.syrotro.vivo.pdf.R;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.syrotro.pdf.DocumentHelper2;

public class PDFActivityNormal extends BaseLifecycleActivity
        implements View.OnClickListener, CurrentPageListener, DocumentViewEventListener, AdapterView.OnItemClickListener, PGReaderViewEventListener, MoreDialog.ReportListener, PdfSelectDialog.PdfSelectActionInterface, PDFPlayThumbnailAdapter.ClickEvent, PdfDocumentView.AnnotFindListener {

    private final PDFActivityNormal.PDFHandler mHandler = new PDFActivityNormal.PDFHandler();

    /**
     * 当前PDF页面展开的布局
     */
    private LinearLayout documentLayout;


    private PdfDocument pdfDocument;
    private PdfiumCore pdfiumCore;
    private boolean mIsLandscape = false;
    private MyAdapter mAdapter = null;

    private int pageCount = 1;
    private final SparseArray<Bitmap> thumbBitmapArray = new SparseArray<>();

    private LinearLayout mTitleBar;
    private TextView mScrollToast;
    private boolean mIsBindSuccess;
    private GridView mGirdView;
    private View mTitleBarView;
    private PdfDocumentView documentView;
    private Timer mScrollToastTimer;


    /**
     * Index 4 selects black in changSignPenType.
     */
    private int mPenColorIndex = 4; // 画笔颜色
    /**
     * Index 3 selects palette color 3 in changSignPenType.
     */
    private int mMarkPenColorIndex = 3; //标记笔画笔颜色

    private float mSignLineWidth = PEN_SIZE_MAP[1];   // 标记线的宽度
    private float mSignLineWidthMark = MARK_PEN_SIZE_MAP[2];

    private int currentScreenOrientation = -1;

    int statusBarHeightUse;//状态栏高度 值自动产生 但避免多次获取

    private int mPenCustomColor;
    private int mMarkPenCustomColor;

    /*=========================================投屏==========================================*/

    private void castingPPT() {
        showPresation();
    }


    // penType: 5 为标记笔，4 为画笔
    private void changSignPenType(int penType) {

        // Pen type 5 is the marker and 4 the pen. Any other type gets -1 for both the index and
        // the custom color, so it falls through to the default-color path below.
        int colorIndex = penType == 5 ? mMarkPenColorIndex
                : penType == 4 ? mPenColorIndex : -1;
        int customColor = penType == 5 ? mMarkPenCustomColor
                : penType == 4 ? mPenCustomColor : -1;

        int color = -1;
        float width = 0f;

        if (colorIndex == 1) {
            color = getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color1);
            width = (penType == 5 ? mSignLineWidthMark : mSignLineWidth);
        } else if (colorIndex == 2) {
            color = getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color2);
            width = (penType == 5 ? mSignLineWidthMark : mSignLineWidth);
        } else if (colorIndex == 3) {
            color = getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color3);
            width = (penType == 5 ? mSignLineWidthMark : mSignLineWidth);
        } else if (colorIndex == 4) {
            color = getResources().getColor(com.syrotro.office.base.R.color.black);
            width = (penType == 5 ? mSignLineWidthMark : mSignLineWidth);
        } else if (colorIndex == 5) {
            color = getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color4);
            width = (penType == 5 ? mSignLineWidthMark : mSignLineWidth);
        } else {
            // Indices 1 to 5 map to fixed palette colors. Any other index uses the custom color if
            // one has been set (-1 means none). Otherwise it falls back to palette color 1 and
            // stores index 1, so the next call takes the fixed branch.
            if (customColor != -1) {
                color = customColor;
                Boolean pageCenterWidget = (penType == 5);
                setColor(penType, color, pageCenterWidget ? mSignLineWidthMark : mSignLineWidth);
            } else {
                color = getResources().getColor(com.syrotro.office.base.R.color.yozo_ui_pg_play_laser_color1);
                Boolean pageCenterWidget = (penType == 5);
                setColor(penType, color, pageCenterWidget ? mSignLineWidthMark : mSignLineWidth);
                if (penType == 5) {
                    mMarkPenColorIndex = 1;
                } else if (penType == 4)
                    mPenColorIndex = 1;
            }
            // This path has already applied the color, so it returns before the shared setColor
            // call.
            return;
        }

        setColor(penType, color, width);
    }

    private void changeTitleStyle(boolean isRead) {

        Resources resources = getResources();
        ViewGroup vg = findViewById(R.id.yozopdf_title_bar_return);
        ImageView ivBack = (ImageView) vg.getChildAt(0);
        ImageView undoImage = findViewById(R.id.undo_image);
        ImageView redoImage = findViewById(R.id.redo_image);
        ImageView saveImage = findViewById(R.id.save_image);
        TextView titleText = findViewById(R.id.yozopdf_title_bar_text);
        if (isRead) {
            // SRC_ATOP tints only the opaque pixels of each icon, keeping its shape. Read mode
            // uses white icons on the themed bar, edit mode dark gray.
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
            mTitleBar.setBackgroundResource(com.syrotro.appres.R.color.yozo_ui_pdf_style_color_status_theme);
            ivBack.setColorFilter(colorFilter);
            undoImage.setColorFilter(colorFilter);
            redoImage.setColorFilter(colorFilter);
            saveImage.setColorFilter(colorFilter);
            titleText.setTextColor(resources.getColor(com.syrotro.appres.R.color.yozo_ui_read_mode_title_text_color));
            StatusBarUtil.setStatusBarDarkTheme(getWindow(), false);
        } else {
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(Color.parseColor("#FF333333"), PorterDuff.Mode.SRC_ATOP);
            mTitleBar.setBackgroundResource(com.syrotro.appres.R.color.yozo_ui_edit_mode_style_color);
            ivBack.setColorFilter(colorFilter);
            undoImage.setColorFilter(colorFilter);
            redoImage.setColorFilter(colorFilter);
            saveImage.setColorFilter(colorFilter);
            titleText.setTextColor(resources.getColor(com.syrotro.appres.R.color.yozo_ui_edit_mode_title_text_color));
            StatusBarUtil.setStatusBarDarkTheme(getWindow(), true);
        }


    }

    private void LoadThumbnail() {


        if (pdfiumCore == null || pdfDocument == null) {
            return;
        }

        // The list holds only page indices as strings, "0" to "pageCount-1".
        List<String> list = new ArrayList<>();
        // This local count shadows the field pageCount, and the field is left as it was.
        int pageCount = pdfiumCore.getPageCount(pdfDocument);
        for (int i = 0; i < pageCount; i++) {
            list.add(String.valueOf(i));
        }
        mAdapter = new MyAdapter(getActivity(), list, R.layout.yozopdf_thumbnail_pdf_grid_item);
        mGirdView.setAdapter(mAdapter);
        // The 100 ms delay gives the grid time to take the new adapter before it is scrolled.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollGridview();
            }
        }, 100);
    }

    private void ToastScrollToTopOrBottom(boolean isTop) {
        mScrollToast.setText(getText(isTop ? R.string.yozopdf_top_page : R.string.yozopdf_last_page));
        mScrollToast.setVisibility(View.VISIBLE);
        if (mScrollToastTimer != null) {
            mScrollToastTimer.cancel();
        }
        // 1.5 秒后隐藏提示
        mScrollToastTimer = new Timer();
        mScrollToastTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the view change goes back through
                // mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollToast.setVisibility(View.GONE);
                    }
                });
            }
        }, 1500);
    }

    private boolean checkScreenOrientation(int orientation) {
        // currentScreenOrientation starts at -1, so this is false for every real orientation until
        // a value is stored.
        return currentScreenOrientation == orientation;
    }

    private void cleanFastThumbCache() {
        for (int i = 0; i < thumbBitmapArray.size() - 1; i++) {
            final Bitmap bitmap = thumbBitmapArray.valueAt(i);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        thumbBitmapArray.clear();
    }


    private void changeConfiguration() {
        if (!mIsLandscape) {

            ActivityStatusBarUtil.updateStatusBarStyle(this, isInEditMode());
            forceShowOrHideStatusBar(true);

            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this, getWindow());
            // Keep the largest bar height seen, so the amount added in portrait is the same amount
            // later removed in landscape.
            statusBarHeightUse = statusBarHeightUse != -1 ? Math.max(statusBarHeight, statusBarHeightUse) : statusBarHeight;

            ViewGroup.MarginLayoutParams titleLayoutParams = (ViewGroup.MarginLayoutParams) mTitleBarView.getLayoutParams();
            // The height doubles as a "status bar already added" flag. Without this early return,
            // every repeat call would add the status bar height to the padding and margin again.
            // Example: 60dp at density 3 is 180px; with a 72px bar the target is 252px.
            if (titleLayoutParams.height == DensityUtil.dp2px(this, 60f) + statusBarHeightUse) {
                return;
            }
            titleLayoutParams.height = DensityUtil.dp2px(this, 60f) + statusBarHeightUse;
            mTitleBarView.setPadding(mTitleBarView.getPaddingLeft(), mTitleBarView.getPaddingTop() + statusBarHeightUse, mTitleBarView.getPaddingRight(), mTitleBarView.getPaddingBottom());

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) documentLayout.getLayoutParams();
            layoutParams.topMargin = layoutParams.topMargin + statusBarHeightUse;

        } else {

            forceShowOrHideStatusBar(false);

            int statusBarHeight = StatusBarUtil.getStatusBarHeight(this, getWindow());
            statusBarHeightUse = statusBarHeightUse != -1 ? Math.max(statusBarHeight, statusBarHeightUse) : statusBarHeight;

            ViewGroup.MarginLayoutParams titleLayoutParams = (ViewGroup.MarginLayoutParams) mTitleBarView.getLayoutParams();
            // Same guard for landscape: once the title is back at plain 60dp, the padding and
            // margin have already been reduced.
            if (titleLayoutParams.height == DensityUtil.dp2px(this, 60f)) {
                return;
            }

            titleLayoutParams.height = DensityUtil.dp2px(this, 60f);
            mTitleBarView.setPadding(mTitleBarView.getPaddingLeft(), mTitleBarView.getPaddingTop() - statusBarHeightUse, mTitleBarView.getPaddingRight(), mTitleBarView.getPaddingBottom());

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) documentLayout.getLayoutParams();
            layoutParams.topMargin = layoutParams.topMargin - statusBarHeightUse;

        }
    }

    private void bindPushSdk() {
        try {
            boolean isMultiScreenAvailable = castsdk.PushSdk.getInstance().isMultiScreenAvailable();  //判断当前设备是否支持投屏
            boolean isCasting = castsdk.PushSdk.getInstance().isCasting(this);//当前是否在投屏
            Log.i("PdfMainActivity", "适配点2，isMultiScreenAvailable:" + isMultiScreenAvailable + ", isCasting:" + isCasting);
            castsdk.PushLog.info("PdfMainActivity", " 适配点2，isMultiScreenAvailable:" + isMultiScreenAvailable + ", isCasting:" + isCasting);
            DocumentHelper2.info("PdfMainActivity 适配点2，isMultiScreenAvailable:" + isMultiScreenAvailable + ", isCasting:" + isCasting);
            // Bind only when the device supports casting, a cast is running, and no bind has
            // succeeded yet. This stops repeat calls from binding twice.
            if (isMultiScreenAvailable && isCasting && !mIsBindSuccess) {
                castsdk.PushSdk.getInstance().setBindCallback(mBindCallback);
                Log.i("PdfMainActivity", "setBindCallback, ok.");
                castsdk.PushLog.info("PdfMainActivity", " 适配点2，setBindCallback, ok.");
                DocumentHelper2.info("PdfMainActivity 适配点2，setBindCallback, ok.");
                castsdk.PushSdk.getInstance().bindSdk(this, 3, 3);
                Log.i("PdfMainActivity", "bindSdk, ok.");
                castsdk.PushLog.info("PdfMainActivity", " 适配点2，bindSdk, ok.");
                DocumentHelper2.info("PdfMainActivity 适配点2，bindSdk, ok.");
            }
        } catch (Exception e) {
            Log.e("PdfMainActivity", "适配点2, exception.", e);
            Loger.showException(e);
            castsdk.PushLog.info("PdfMainActivity", " 适配点2，exception." + e);
            DocumentHelper2.error("PdfMainActivity 适配点2，exception.", e);
        }
    }


    private RectF convertToOriginZoomRectOfPdf(RectF rect, float currentZoom) {

        // Dividing by the zoom returns to zoom-1 coordinates, e.g. left 100 at zoom 2 gives 50.
        // currentZoom must be non-zero.
        return new RectF(rect.left / currentZoom, rect.top / currentZoom,
                rect.right / currentZoom, rect.bottom / currentZoom);
    }


    // 找不到包含中心点的页面时以当前页为目标页
    private RectF caculateRect(RectF rect) {

        int targetPageIndex = findPageIndexContainCenter(rect);
        // -1 means no page contains the rect's center.
        if (targetPageIndex == -1) {
            targetPageIndex = documentView.getCurrentPage();
        }


        return caculateToBeContainedByTargetPage(targetPageIndex, rect);
    }


    private float caculateOffsetToPageBottom(int toBeContainedByTargetPageIndex, RectF currentActivePageRect) {

        float scrollX = documentView.getScrollX();
        float scrollY = documentView.getScrollY();

        //界面显示的活跃pdf页面相对于pdfview视图顶部
        RectF rectF = new RectF(currentActivePageRect);
        // Moving by the scroll position turns view coordinates into content coordinates, which is
        // what the document view measures against.
        rectF.offset(scrollX, scrollY);

        float[] verticals = documentView.caculateOffsetToTargetPageTopBottom(toBeContainedByTargetPageIndex, rectF);

        //结果含顶部偏移与底部偏移两个值，这里取底部偏移
        return verticals[1];
    }


    private float caculateOffsetToPageTop(int toBeContainedByTargetPageIndex, RectF currentActivePageRect) {
        float scrollX = documentView.getScrollX();
        float scrollY = documentView.getScrollY();

        //界面显示的活跃pdf页面相对于pdfview视图顶部
        RectF rectF = new RectF(currentActivePageRect);
        rectF.offset(scrollX, scrollY);

        float[] verticals = documentView.caculateOffsetToTargetPageTopBottom(toBeContainedByTargetPageIndex, rectF);

        //结果含顶部偏移与底部偏移两个值，这里取顶部偏移
        return verticals[0];
    }


    private float caculateOffsetToCurrentPageBottom(RectF currentActivePageRect) {

        return caculateOffsetToPageBottom(documentView.getCurrentPage(), currentActivePageRect);
    }


    private float caculateOffsetToViewRectBottom(RectF currentActivePageRect) {
        float scrollX = documentView.getScrollX();
        float scrollY = documentView.getScrollY();

        //界面显示的活跃pdf页面相对于pdfview视图顶部
        RectF rectF = new RectF(currentActivePageRect);
        rectF.offset(scrollX, scrollY);

        float[] verticals = documentView.caculateOffsetToViewRectTopBottom(rectF);

        //结果含顶部偏移与底部偏移两个值，这里取底部偏移
        return verticals[1];
    }


    private float caculateOffsetToViewRectTop(RectF currentActivePageRect) {
        float scrollX = documentView.getScrollX();
        float scrollY = documentView.getScrollY();

        //界面显示的活跃pdf页面相对于pdfview视图顶部
        RectF rectF = new RectF(currentActivePageRect);
        rectF.offset(scrollX, scrollY);

        float[] verticals = documentView.caculateOffsetToViewRectTopBottom(rectF);

        //结果含顶部偏移与底部偏移两个值，这里取顶部偏移
        return verticals[0];
    }


    private RectF caculateToBeContainedByTargetPage(int toBeContainedByTargetPageIndex, RectF currentActiveRect) {
        float scrollX = documentView.getScrollX();
        float scrollY = documentView.getScrollY();

        //界面显示的活跃pdf页面相对于pdfview视图顶部
        RectF rectF = new RectF(currentActiveRect);
        rectF.offset(scrollX, scrollY);

        float verticalOffset = documentView.caculateVerticalOffsetToBeContainedByTargetPage(toBeContainedByTargetPageIndex, rectF);


        //只是竖直方向的偏移，不影响X轴，只需要考虑Y轴偏移即可
        RectF rectResult = new RectF(currentActiveRect);
        // Only Y moves, and the result stays in view coordinates. The scroll offset is used only
        // to measure verticalOffset, never added to the returned rect.
        rectResult.offset(0, verticalOffset);

        return rectResult;
    }


    /**
     * 将view上的坐标转换为zoom零点时刻的坐标，返回 {相对页面左上角的矩形, 仅加上前面页面高度后的矩形}
     */
    private RectF[] convertViewRect2PdfRect(int pageIndex, RectF RectF) {

        float scrollX = documentView.getScrollX();
        float scrollY = documentView.getScrollY();

        float verticalOffset = documentView.caculatetotalHeightOfPreviousPage(pageIndex);
        float horizontalOffset = documentView.getLeftOffsetInAndroidView(pageIndex);


        //界面显示的有效的pdf页面相对于pdfview视图左上角
        RectF zoomZeroRect = new RectF(RectF);
        zoomZeroRect.offset(scrollX - horizontalOffset, scrollY - verticalOffset);

        RectF pdfZeroRect = new RectF(zoomZeroRect);
        pdfZeroRect.offset(0, verticalOffset);



        return new RectF[]{zoomZeroRect, pdfZeroRect};
    }

}
