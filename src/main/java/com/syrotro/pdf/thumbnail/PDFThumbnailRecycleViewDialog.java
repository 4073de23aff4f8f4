/*
 * Shows the open PDF's pages as a thumbnail grid in a full-screen dialog and moves the document
 * view to the page the user taps. initView needs rootView from onCreateView; it sets the grid's
 * span count, creates the PDFThumbnailAdapter once through setThumbnailAdapter and LoadThumbnail,
 * and scrolls to the document's current page. Each layout change of the list recomputes the item
 * widths the adapter uses and pads the list so the columns sit centred, while a configuration
 * change rebuilds the layout manager and resyncs the selection. A tap arrives in onItemClick,
 * which reports the jump, updates the selection, calls goToPage and dismisses the dialog.
 * onLayoutChange and onConfigurationChanged both use mAdapter directly, so they expect initView to
 * have created it first.
 */
package com.syrotro.pdf.thumbnail;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.ui.device.DeviceInfo2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.report.ReportHelper;
import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.dialog.BaseFullScreenDialog;
import com.syrotro.pdf.scrollview.PdfDocumentView;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;
import com.syrotro.utils.VivoPhoneToolsUtil;
import com.syrotro.vivo.pdf.R;

import emo.utils.UiUtil;

import java.util.ArrayList;

public class PDFThumbnailRecycleViewDialog extends BaseFullScreenDialog implements View.OnClickListener, PDFThumbnailAdapter.ItemOnClickInterface, View.OnLayoutChangeListener {

    private LinearLayout titleLayout;
    private View rootView;
    private ImageView cancel;
    private RecyclerView recyclerView;
    private Activity activity;
    /**
     * Stays null until LoadThumbnail builds it; setThumbnailAdapter treats null as the sign that
     * the grid has not been built yet.
     */
    private PDFThumbnailAdapter mAdapter = null;
    private PdfDocumentView documentView;
    private PdfiumCore pdfiumCore;
    private PdfDocument pdfDocument;

    public PDFThumbnailRecycleViewDialog(Activity activity, PdfDocumentView documentView, PdfiumCore pdfiumCore, PdfDocument pdfDocument) {
        this.activity = activity;
        this.documentView = documentView;
        this.pdfiumCore = pdfiumCore;
        this.pdfDocument = pdfDocument;
        setStatusBarLight(true);
    }

    /**
     * Sub-window mode 7 gets a drawable background; every other case, multi-window or not, gets a
     * plain colour.
     */
    private void initBg() {
        if (isInMultiWindowSubWindowMode()) {
            recyclerView.setBackgroundResource(R.drawable.yozo_ui_dialog_pg_thumb_title_bottom_lr_bg);
        } else {
            recyclerView.setBackgroundColor(getResources().getColor(R.color.yozo_ui_dialog_thumb_background_color));
        }
    }

    @Override
    public void initView() {
        titleLayout = rootView.findViewById(R.id.yozo_ui_dialog_pg_thumb_title_layout);
        titleLayout.setBackgroundResource(R.color.yozo_ui_other_fullscreen_title_color);
        cancel = rootView.findViewById(R.id.yozo_ui_dialog_pg_thumb_id_cancel);
        cancel.setOnClickListener(this);
        recyclerView = rootView.findViewById(R.id.yozo_ui_dialog_pg_thumb_id_rv);
        recyclerView.addOnLayoutChangeListener(this);

        // Order matters: the layout manager is set first and the adapter is built second, and only
        // then is there a list to scroll to the current page.
        setRecyclerViewManager(recyclerView);
        setThumbnailAdapter(this.documentView, pdfiumCore, pdfDocument);
        recyclerView.scrollToPosition(getCurrentPageIndex());

        /**RecyclerView 滑动时释放掉长按监听的代码*/
        setRecyclerViewAvoidTap2(recyclerView);

        TextView etAddBookMark = rootView.findViewById(R.id.yozo_ui_dialog_pg_thumb_id_title);
        VivoPhoneToolsUtil.setFontWeight(etAddBookMark, 75);

        Window window = getDialog().getWindow();
        View decorView = window.getDecorView();

        // Outside landscape windowed mode the content is laid out behind a transparent status bar;
        // otherwise the window is made full screen.
        if (!UiUtil.isLandscapeWindowed(getActivity())) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        getDialog().setTitle(getResources().getString(com.syrotro.office.home.ui.R.string.yozo_ui_application_name_atom));

        // Called last, after cancel and titleLayout are assigned, since getBackBtnView and
        // getTitleView hand out those fields.
        super.initView();
    }

    /**
     * Reports only the multi-window flag and ignores the mode; without an activity it counts as
     * not multi-window.
     */
    private boolean isInMultiWindowMode() {
        if (activity != null) {
            UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
            return UiUtil.fillWindowInfo(activity, windowInfo);
        }
        return false;
    }

    /**
     * True only for multi-window mode 7, the case in which initBg uses the drawable background.
     */
    private boolean isInMultiWindowSubWindowMode() {
        UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
        boolean mIsInMultiWindow = UiUtil.fillWindowInfo(activity, windowInfo);
        int windowMode = windowInfo.windowMode;
        return mIsInMultiWindow && windowMode == 7;
    }

    /**
     * Forces the bottom sheet found by its design_bottom_sheet id into the expanded state, then
     * sizes that same view through setWidthAndHeight.
     */
    private void setExpand() {
        FrameLayout frameLayout = ((BottomSheetDialog) getDialog()).getDelegate().findViewById(com.syrotro.office.home.ui.R.id.design_bottom_sheet);
        if (frameLayout != null) {
            BottomSheetBehavior from = BottomSheetBehavior.from(frameLayout);
            from.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        setWidthAndHeight(frameLayout);
    }

    /**
     * Cancels touches left over from a fling. Every scroll step removes the pending cancel and,
     * while the list is settling, reposts it 20 ms ahead, so it fires only once scroll steps stop
     * arriving for 20 ms during settling. It then sends an ACTION_CANCEL event to the list.
     */
    private void setRecyclerViewAvoidTap2(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            Handler cancelHandler = new Handler();
            Runnable cancelRunnable = new Runnable() {
                @Override
                public void run() {
                    // Resetting the state means later scroll steps post nothing until the list
                    // reports settling again.
                    curState = -1;
                    recyclerView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
                }
            };
            int curState = -1;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                curState = newState;
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                cancelHandler.removeCallbacks(cancelRunnable);
                if (curState == RecyclerView.SCROLL_STATE_SETTLING) {
                    cancelHandler.postDelayed(cancelRunnable, 20);
                }
            }
        });
    }

    /**
     * Column count: outside multi-window, landscape uses 3 when folded and 4 otherwise, and
     * portrait uses 3 when folded and 2 otherwise; any multi-window mode uses 2.
     */
    private void setRecyclerViewManager(RecyclerView recyclerView) {
        int spanCount;

        if (!isInMultiWindowMode()) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                spanCount = DeviceInfo2.isFolded(getContext()) ? 3 : 4;
            } else {
                spanCount = DeviceInfo2.isFolded(getContext()) ? 3 : 2;
            }
        } else {
            spanCount = 2;
        }

        // A fresh manager is built on each call, which is how onConfigurationChanged applies a new
        // span count.
        GridLayoutManager manager = new GridLayoutManager(getContext(), spanCount);
        recyclerView.setLayoutManager(manager);
    }

    /**
     * Sizes the sheet container. In multi-window it fills the parent; modes 1, 2 and 3 get the top
     * gap unless folded, mode 2 also gets 20 dp on each side unless folded, mode 3 unfolded gets a
     * fixed maximum width, and other modes keep their padding. Outside multi-window, landscape
     * uses fixed width and height dimensions and portrait fills the parent.
     */
    private void setWidthAndHeight(View parent) {
        UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
        boolean mIsInMultiWindow = UiUtil.fillWindowInfo(activity, windowInfo);
        int windowMode = windowInfo.windowMode;
        if (mIsInMultiWindow) {
            parent.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            parent.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            boolean isFold = DeviceInfo2.isFolded(activity);
            /**分屏并且不是子屏幕，头部需要预留28*/
            if (windowMode == 2 || windowMode == 3 || windowMode == 1) {
                int top = 0, left = 0, bottom = 0, right = 0;
                top = isFold ? 0 : DensityUtil.dp2px(28);
                if (windowMode == 2) {
                    left = isFold ? 0 : DensityUtil.dp2px(20);
                    right = isFold ? 0 : DensityUtil.dp2px(20);
                } else if (windowMode == 3) {
                    if (!isFold) {
                        parent.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_dialog_pg_thumb_landscape_width_max_mulit_window);
                    }
                }
                parent.setPadding(left, top, right, bottom);
            }
        } else {
            int width = ViewGroup.LayoutParams.MATCH_PARENT, height = ViewGroup.LayoutParams.MATCH_PARENT;

            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_dialog_pg_thumb_landscape_width);
                height = getResources().getDimensionPixelSize(R.dimen.yozo_ui_dialog_pg_thumb_landscape_height);
            }

            parent.getLayoutParams().width = width;
            parent.getLayoutParams().height = height;
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.yozo_ui_dialog_pg_thumb, container);
        return rootView;
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.yozo_ui_dialog_pg_thumb_id_cancel) {
            dismiss();
        }
    }

    @Override
    protected View getBackBtnView() {
        return cancel;
    }

    @Override
    protected View getTitleView() {
        return titleLayout;
    }

    /**
     * Adds the space above every cell except those in the first row: with spanCount 2, positions 0
     * and 1 get 0 and every position from 2 on gets space.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int space;
        private int spanCount;

        public VerticalSpaceItemDecoration(int space, int spanCount) {
            this.space = space;
            this.spanCount = spanCount;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = parent.getChildAdapterPosition(view) < spanCount ? 0 : space;
        }
    }

    /**
     * Does nothing when either argument is null, leaving mAdapter null. The list holds the page
     * indices "0" to pageCount - 1 as strings, but the adapter reads only its size, so a 12-page
     * document gives 12 cells.
     */
    public void LoadThumbnail(PdfiumCore pdfiumCore, PdfDocument pdfDocument) {

        if (pdfiumCore == null || pdfDocument == null) {
            return;
        }

        ArrayList<String> imageList = new ArrayList<>();
        int pageCount = pdfiumCore.getPageCount(pdfDocument);
        for (int i = 0; i < pageCount; i++) {
            imageList.add(String.valueOf(i));
        }

        mAdapter = new PDFThumbnailAdapter(activity, imageList, pdfiumCore, pdfDocument);
        mAdapter.setItemOnClickInterface(this);
        // The adapter is attached before the selection is set below, so the rebind that
        // setCurrentSelect triggers reaches it.
        recyclerView.setAdapter(mAdapter);

        //选中当前显示的页
        mAdapter.setCurrentSelect(getCurrentPageIndex());
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the background follows the current window mode each time the
        // dialog comes back.
        initBg();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the layout manager for the new orientation or window mode, then reselects the
        // page the document view reports.
        setRecyclerViewManager(recyclerView);
        mAdapter.setCurrentSelect(documentView.getCurrentPage());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Falls back to page 0 when there is no document view.
     */
    public int getCurrentPageIndex() {
        if (documentView != null) {
            return documentView.getCurrentPage();
        }
        return 0;
    }

    /**
     * Builds the adapter only on the first call; later calls just point the selection at the
     * document's current page, or at page 0 when the documentView argument is null.
     */
    public void setThumbnailAdapter(PdfDocumentView documentView, PdfiumCore pdfiumCore, PdfDocument pdfDocument) {
        if (mAdapter == null) {
            LoadThumbnail(pdfiumCore, pdfDocument);
        }

        int curPage = 0;
        if (documentView != null) {
            curPage = documentView.getCurrentPage();
        }
        mAdapter.setCurrentSelect(curPage);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(int number, int currentPage) {
        if (mAdapter != null) {
            ReportHelper.reportDocJump(ReportHelper.BtnName.JUMP_THUMBNAIL.getName(), ReportHelper.DocType.PDF.getType(), null, "" + Math.abs(number - currentPage), null);
            mAdapter.setCurrentSelect(number);
            mAdapter.notifyDataSetChanged();
            if (number != getCurrentPageIndex()) {
                documentView.goToPage(number, 0, 0);
            }
            setThumbnailAdapter(this.documentView, pdfiumCore, pdfDocument);
        }
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Centres the grid: the item width is picked by the same rules as in the adapter's
     * onBindViewHolder, and half of the space left after spanCount columns of item width plus two
     * margins becomes equal left and right padding. With a 1080 px list, 2 columns, 400 px items
     * and 20 px margins, sum = 2 × (400 + 40) = 880 and offSet = (1080 - 880) / 2 = 100.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        if (recyclerView == null) {
            return;
        }

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Also covers the case where no layout manager has been set yet, since instanceof is false
        // for null.
        if (!(layoutManager instanceof GridLayoutManager)) {
            return;
        }

        UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
        boolean mIsInMultiWindow = UiUtil.fillWindowInfo(activity, windowInfo);
        int windowMode = windowInfo.windowMode;

        int itemWidth;
        if (mIsInMultiWindow && windowMode == 1) {

            itemWidth = this.getResources().getDimensionPixelSize(R.dimen.yozo_ui_dialog_pg_thumb_item_width_land_1_3);
            itemWidth = mAdapter.getItemWidth_LANDSCAPE_1_3(itemWidth);
        } else if (mIsInMultiWindow && windowMode == 2) {

            itemWidth = this.getResources().getDimensionPixelSize(R.dimen.yozo_ui_dialog_pg_thumb_item_width);
            itemWidth = mAdapter.getItemWidth_LANDSCAPE_1_2(itemWidth);
        } else {

            itemWidth = DeviceInfo2.isFolded(getContext())
                    ? PDFThumbnailRecycleViewDialog.this.getResources().getDimensionPixelSize(com.syrotro.office.home.ui.R.dimen.yozo_ui_dialog_pg_thumb_item_width_nex)
                    : PDFThumbnailRecycleViewDialog.this.getResources().getDimensionPixelSize(R.dimen.yozo_ui_dialog_pg_thumb_item_width);
        }

        //分屏下调整item的边距
        int itemMaxMargin;
        if (mIsInMultiWindow) {
            itemMaxMargin = this.getResources().getDimensionPixelSize(R.dimen.yozo_ui_dialog_pg_thumb_item_margin);
            // Mode 1 uses 5 dp, the same side margin the adapter gives cells in that mode.
            if (windowMode == 1) {
                itemMaxMargin = DensityUtil.dp2px(5);
            }
        } else {
            int orientation = this.getResources().getConfiguration().orientation;
            itemMaxMargin = this.getResources().getDimensionPixelSize(R.dimen.yozo_ui_dialog_pg_thumb_item_margin);
        }

        GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
        int spanCount = gridLayoutManager.getSpanCount();

        // left + right margins, * 2 because in code, item's margin are times 2
        int sum = spanCount * (itemWidth + itemMaxMargin * 2);
        int offSet = (recyclerView.getWidth() - sum) / 2;
        int paddingTop = recyclerView.getPaddingTop();
        int paddingBottom = recyclerView.getPaddingBottom();
        int paddingLeft = recyclerView.getPaddingLeft();
        int paddingRight = recyclerView.getPaddingRight();

        // Padding is rewritten only when both sides differ from offSet. setPadding starts a new
        // layout that calls back here, and by then both sides equal offSet, so the repeat stops.
        boolean needChange = paddingLeft != offSet && paddingRight != offSet;
        if (needChange) {
            recyclerView.setPadding(offSet, paddingTop, offSet, paddingBottom);

            // Posted so the rebind runs after the current layout pass rather than inside it.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            });
        }
    }
}
