/*
 * Full-screen dialog that shows a document's pages as a grid of thumbnails. Tapping one reports
 * how far the jump was, dismisses the dialog, and passes the position to the Callback. initView
 * finds the views and picks the span count from the window mode, orientation and fold state. It
 * then selects and scrolls to the starting page and attaches a scroll listener that cancels
 * touches after a fling. Each time the RecyclerView lays out, onLayoutChange recomputes equal side
 * padding so the grid sits in the center. Layout values are computed once, and any configuration
 * change dismisses the dialog rather than recomputing them.
 */
package com.syrotro.dialog;

import android.content.res.Configuration;
import android.graphics.Color;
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
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.ui.device.DeviceInfo2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.report.ReportHelper;
import com.syrotro.AppFrameActivityAbstract;
import com.syrotro.architecture.tools.DensityUtil;
import com.syrotro.office.home.ui.R;
import com.syrotro.ui.adapter.YozoPgThumbAdapter;
import com.syrotro.utils.VivoPhoneToolsUtil;

import emo.main.MainApp;
import emo.utils.UiUtil;

public class YozoPgThumbDialog extends BaseFullScreenDialog implements View.OnClickListener, YozoPgThumbAdapter.ClickEvent, View.OnLayoutChangeListener {

    /**
     * Source of the UiUtil.WindowInfo checks that drive the backgrounds, sizes and spacing, and
     * also handed to the adapter.
     */
    private AppFrameActivityAbstract activity;
    private View rootView;

    private LinearLayout titleLayout;

    private ImageView cancel;
    private RecyclerView thumbRecyclerView;
    /**
     * Page index that is marked selected and scrolled into view in initView.
     */
    private int currentPage;
    private Callback callback;
    private YozoPgThumbAdapter mAdapter;

    public YozoPgThumbDialog(AppFrameActivityAbstract appFrameActivityAbstract, int DocumentCurrentPageIndex, Callback callback) {
        this.activity = appFrameActivityAbstract;
        this.currentPage = DocumentCurrentPageIndex;
        this.callback = callback;
        setStatusBarLight(true);
    }

    private void initBg() {
        // Called from onStart, so the background is chosen again each time the dialog starts.
        if (isInMultiWindowSubWindowMode()) {
            thumbRecyclerView.setBackgroundResource(R.drawable.yozo_ui_dialog_pg_thumb_title_bottom_lr_bg);
        } else {
            thumbRecyclerView.setBackgroundColor(getResources().getColor(R.color.yozo_ui_dialog_thumb_background_color));
        }
    }

    private boolean isInMultiWindowMode() {
        UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
        // Returns only fillWindowInfo's boolean. The filled windowMode is ignored here.
        return UiUtil.fillWindowInfo(activity, windowInfo);
    }

    private boolean isInMultiWindowSubWindowMode() {
        UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
        boolean fillWindowInfo = UiUtil.fillWindowInfo(activity, windowInfo);
        int windowMode = windowInfo.windowMode;
        // True only when the info was filled and windowMode equals 7.
        return fillWindowInfo && windowMode == 7;
    }


    private void setExpand() {
        // The cast requires the dialog to be a BottomSheetDialog. design_bottom_sheet is the
        // Material bottom sheet container id.
        AppCompatDialog dialog = (BottomSheetDialog) getDialog();
        if (dialog != null) {
            FrameLayout bottomSheet = (FrameLayout) dialog.getDelegate().findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                setWidthAndHeight(bottomSheet);
            }
        }
    }

    /**
     * 惯性滑动时延时向RecyclerView派发取消事件
     *
     * @param recyclerView
     */
    private void setRecyclerViewAvoidTap2(RecyclerView recyclerView) {
        // Each onScrolled while SETTLING removes the pending cancel and posts a new one 20 ms
        // later. The ACTION_CANCEL therefore fires only once scroll callbacks pause for 20 ms.
        // Child views then drop any press that started during the fling instead of treating it as
        // a click.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // 滑动状态
            int curState = -1;

            // 取消操作
            final Handler cancelHandler = new Handler();
            final Runnable cancelRunnable = new Runnable() {
                @Override
                public void run() {
                    // Resetting before dispatching means a second runnable cannot be queued by
                    // this cancel.
                    curState = -1;

                    final long now = SystemClock.uptimeMillis();
                    final MotionEvent cancelEvent = MotionEvent.obtain(
                            now, now,
                            MotionEvent.ACTION_CANCEL,
                            0.0f, 0.0f,
                            0);
                    recyclerView.dispatchTouchEvent(cancelEvent);
                }
            };

            /**
             * Callback method to be invoked when RecyclerView's scroll state changes.
             *
             * @param recyclerView The RecyclerView whose scroll state has changed.
             * @param newState     The updated scroll state. One of {@link RecyclerView#SCROLL_STATE_IDLE},
             *                     {@link RecyclerView#SCROLL_STATE_DRAGGING} or {@link RecyclerView#SCROLL_STATE_SETTLING}.
             */
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                curState = newState;
            }

            /**
             * Callback method to be invoked when the RecyclerView has been scrolled. This will be
             * called after the scroll has completed.
             * <p>
             * This callback will also be called if visible item range changes after a layout
             * calculation. In that case, dx and dy will be 0.
             *
             * @param recyclerView The RecyclerView which scrolled.
             * @param dx           The amount of horizontal scroll.
             * @param dy           The amount of vertical scroll.
             */
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // 移除前一个取消操作
                cancelHandler.removeCallbacks(cancelRunnable);

                // 惯性滑动执行取消
                if (curState == RecyclerView.SCROLL_STATE_SETTLING) {
                    // Example: onScrolled at t=0 and at t=16 while SETTLING. The first post is
                    // removed, and the cancel runs at t=36 if no further scroll arrives.
                    cancelHandler.postDelayed(cancelRunnable, 20);
                }
            }
        });
    }

    /**
     * Span counts are 2 in multi-window, 4 in landscape (3 if folded), and 2 in portrait (3 if
     * folded).
     */
    private void setRecyclerViewManager(RecyclerView recyclerView) {
        int spanCount;
        boolean inMultiWindowMode = isInMultiWindowMode();
        if (inMultiWindowMode) {
            spanCount = 2;
        } else {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                spanCount = DeviceInfo2.isFolded(getContext()) ? 3 : 4;
            } else {
                spanCount = DeviceInfo2.isFolded(getContext()) ? 3 : 2;
            }
        }

        // Set once at creation. A configuration change dismisses the dialog, so the count never
        // needs updating.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setWidthAndHeight(View bottomSheet) {

        UiUtil.WindowInfo info = new UiUtil.WindowInfo();
        boolean isFull = UiUtil.fillWindowInfo(activity, info);
        int windowMode = info.windowMode;
        // When window info is filled, the sheet fills the window. Only windowMode values 1, 2 and
        // 3 change the padding.
        if (isFull) {
            //分屏需要全屏显示
            bottomSheet.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;

            boolean isFolded = DeviceInfo2.isFolded(activity);
            //系统设置多窗口时的padding
            if (windowMode == 2 || windowMode == 3 || windowMode == 1) {
                int top = 0;
                int bottom = 0;
                int left = 0;
                int right = 0;
                // Example: windowMode 2 and not folded gives padding of 20dp left and right, 28dp
                // top and 0 bottom. Folded gives all zeros. Mode 3 unfolded also caps the width at
                // the multi-window dimension.
                top = isFolded ? 0 : DensityUtil.dp2px(28);
                if (windowMode == 2) {
                    left = right = isFolded ? 0 : DensityUtil.dp2px(20);
                } else {
                    if (windowMode == 3 && !isFolded) {
                        bottomSheet.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_dialog_pg_thumb_landscape_width_max_mulit_window);
                    }
                }
                bottomSheet.setPadding(left, top, right, bottom);
            }
            // Returns here so the orientation sizing below applies only when no window info was
            // filled.
            return;
        }
        int orientation = getResources().getConfiguration().orientation;
        // Landscape uses fixed width and height dimensions. Portrait fills the parent.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //整体宽高固定
            int width = getResources().getDimensionPixelSize(R.dimen.yozo_ui_dialog_pg_thumb_landscape_width);
            int height = getResources().getDimensionPixelSize(R.dimen.yozo_ui_dialog_pg_thumb_landscape_height);
            bottomSheet.getLayoutParams().width = width;
            bottomSheet.getLayoutParams().height = height;
        } else {
            bottomSheet.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    protected View getBackBtnView() {
        // Returns the view assigned in initView, so it is null before initView runs.
        return cancel;
    }

    @Override
    protected View getTitleView() {
        return titleLayout;
    }

    @Override
    public void initView() {
        titleLayout = rootView.findViewById(R.id.yozo_ui_dialog_pg_thumb_title_layout);
        titleLayout.setBackgroundResource(R.color.yozo_ui_other_fullscreen_title_color);
        cancel = rootView.findViewById(R.id.yozo_ui_dialog_pg_thumb_id_cancel);
        cancel.setOnClickListener(this);
        thumbRecyclerView = rootView.findViewById(R.id.yozo_ui_dialog_pg_thumb_id_rv);
        // The listener is added before the layout manager is set. onLayoutChange skips any layout
        // that has no GridLayoutManager.
        thumbRecyclerView.addOnLayoutChangeListener(this);
        setRecyclerViewManager(thumbRecyclerView);
        mAdapter = new YozoPgThumbAdapter(activity, MainApp.getInstance().getBrowserKit());
        mAdapter.setClickEvent(this);
        thumbRecyclerView.setAdapter(mAdapter);
        // Selecting before scrolling means the adapter's highlighted page is the one brought into
        // view.
        mAdapter.setCurrentSelect(currentPage);
        thumbRecyclerView.scrollToPosition(currentPage);
        setRecyclerViewAvoidTap2(thumbRecyclerView);

        TextView title = rootView.findViewById(R.id.yozo_ui_dialog_pg_thumb_id_title);
        VivoPhoneToolsUtil.setFontWeight(title, 75);

        // getDialog() must already exist here, so initView has to run after the dialog is created.
        Window window = getDialog().getWindow();
        View decorView = window.getDecorView();
        // Outside landscape windowed mode, content is drawn behind a transparent status bar.
        // Otherwise the status bar is hidden with FLAG_FULLSCREEN.
        if (!UiUtil.isLandscapeWindowed(getActivity())) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        //设置Dialog标题
        getDialog().setTitle(getResources().getString(R.string.yozo_ui_application_name_atom));

        // By this point cancel and titleLayout are assigned, so getBackBtnView and getTitleView
        // return real views when the superclass runs.
        super.initView();
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View view) {
        if (view == cancel) {
            // Only the cancel view is registered with this listener, and the check keeps other
            // views from dismissing.
            dismiss();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration config) {
        super.onConfigurationChanged(config);
        //配置变化时关闭dialog
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no attachToRoot argument, a non-null container would be attached to and returned
        // instead of the layout. With a null container, the inflated layout itself is returned.
        rootView = inflater.inflate(R.layout.yozo_ui_dialog_pg_thumb, container);
        return rootView;
    }

    @Override
    public void onItemClick(int position, int lastPosition) {
        /**上报模块跳转*/
        ReportHelper.reportDocJump(ReportHelper.BtnName.JUMP_THUMBNAIL.getName(),
                ReportHelper.DocType.PG.getType(), null, String.valueOf(Math.abs(lastPosition - position)), null);

        // Dismisses before the callback, so the caller receives the position after the dialog is
        // already closing.
        dismiss();
        if (callback != null) {
            callback.onItemClicked(position);
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int leftWrapped, int topWrapped, int rightWrapped, int bottomWrapped) {

        if (null == thumbRecyclerView) {
            return;
        }
        RecyclerView.LayoutManager manager = thumbRecyclerView.getLayoutManager();
        if (!(manager instanceof GridLayoutManager)) {
            return;
        }
        UiUtil.WindowInfo info = new UiUtil.WindowInfo();
        boolean fillWindowInfo = UiUtil.fillWindowInfo(activity, info);
        int windowMode = info.windowMode;
        int width;
        // Item width depends on windowMode. Mode 1 asks the adapter to scale the 1/3 landscape
        // dimension, and mode 2 the 1/2 one. Otherwise a fixed dimension is used, depending on
        // whether the device is folded.
        if (fillWindowInfo && windowMode == 1) {
            int itemWidth = getResources().getDimensionPixelSize(R.dimen.yozo_ui_dialog_pg_thumb_item_width_land_1_3);
            width = mAdapter.getItemWidth_LANDSCAPE_1_3(itemWidth);
        } else if (fillWindowInfo && windowMode == 2) {
            int itemWidth = getResources().getDimensionPixelSize(R.dimen.yozo_ui_dialog_pg_thumb_item_width);
            width = mAdapter.getItemWidth_LANDSCAPE_1_2(itemWidth);
        } else {
            width = DeviceInfo2.isFolded(getContext()) ? getResources().getDimensionPixelSize(R.dimen.yozo_ui_dialog_pg_thumb_item_width_nex) :
                    getResources().getDimensionPixelSize(R.dimen.yozo_ui_dialog_pg_thumb_item_width);
        }
        int margin = 0;
        // The margin comes from the margin dimension, except that filled windowMode 1 uses 5dp.
        if (fillWindowInfo) {
            margin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_dialog_pg_thumb_item_margin);
            if (windowMode == 1) {
                margin = DensityUtil.dp2px(5);
            }
        } else {
            int orientation = getResources().getConfiguration().orientation;

            margin = getResources().getDimensionPixelSize(R.dimen.yozo_ui_dialog_pg_thumb_item_margin);
        }
        int spanCount = ((GridLayoutManager) manager).getSpanCount();
        // Each column takes width plus a margin on both sides. Example: view width 1000, span 4,
        // item 200, margin 10 gives (1000 - 4 * 220) / 2 = 60 on each side. The result is negative
        // when the columns are wider than the view.
        int sidePadding = (thumbRecyclerView.getWidth() - spanCount * (width + margin * 2)) / 2;
        int paddingTop = thumbRecyclerView.getPaddingTop();
        int paddingBottom = thumbRecyclerView.getPaddingBottom();
        int paddingLeft = thumbRecyclerView.getPaddingLeft();
        int paddingRight = thumbRecyclerView.getPaddingRight();
        // Padding is updated only when both sides differ from the target. setPadding causes
        // another layout, and on that layout the sides already match, so the update does not
        // repeat.
        if (paddingLeft != sidePadding && paddingRight != sidePadding) {
            thumbRecyclerView.setPadding(sidePadding, paddingTop, sidePadding, paddingBottom);
            //刷新item以应用新的间距
            thumbRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    thumbRecyclerView.getAdapter().notifyDataSetChanged();
                }
            });

        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start, after initView has set thumbRecyclerView.
        initBg();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



    }

    public interface Callback {
        /**
         * Receives the adapter position of the tapped thumbnail.
         */
        void onItemClicked(int position);
    }

    /**
     * Gives every row except the first a top gap of space pixels. Items with an adapter position
     * below spanCount are in the first row. Example with spanCount 3: positions 0 to 2 get 0, and
     * position 3 onward get space.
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

}
