/*
 * Shows the open documents as a bottom-anchored dialog, with the current document in a header row
 * and the others in a RecyclerView below a count title and a "more" link. The constructors reorder
 * and filter the supplied TaskBean with sortList before any view exists. onCreateView inflates the
 * layout, initView wires the clicks and then calls initContainerSize, which sizes the panel for
 * the current window mode and builds the adapter through initAdapter; the panel appears 150 ms
 * later with its show animation. Every close path runs the hide animation, which dismisses on its
 * end, and row taps are passed to the registered TaskPopWindowLlistener.
 */
package com.syrotro.dialog;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.ui.device.DeviceInfo2;
import com.syrotro.ui.device.NightModeHelper;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.sysafen.vivo_sdk.widget.TextViewWithWeight;
import com.report.OS3_1Parameter.TaskPop;
import com.report.ReportHelper;
import com.syrotro.architecture.tools.Loger;
import com.syrotro.architecture.tools.ScreenUtils;
import com.syrotro.office.home.ui.R;
import com.syrotro.ui.adapter.BaseAdapter;
import com.syrotro.ui.adapter.BaseViewHolder;
import com.syrotro.utils.ContentDescriptionUtils;
import com.syrotro.utils.FileUtil;
import com.syrotro.utils.StatusBarUtil;
import com.syrotro.utils.VivoPhoneToolsUtil;
import com.syrotro.utils.VivoUtils;
import com.syrotro.utils.WidgetUtil;
import com.syrotro.utils.entity.TaskBean;

import emo.main.Utils;
import emo.utils.ActivityMultiWindowHelper;
import emo.utils.UiUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import com.report.OS3_1Parameter;

/**
 * Implements MultiWindowModeListener so the ActivityMultiWindowHelper built in each constructor
 * can call onMultiWindowModeChanged, which rebuilds the layout.
 */
public class TaskPopWindow extends BaseNavigationBarDialogFragment implements ActivityMultiWindowHelper.MultiWindowModeListener {

    private AppCompatActivity mActivity;

    private View mContentView;

    private TextView mMoreTextView;
    private View mNavbarView;
    private View mHeadView;

    private TextView mOpenTextView;

    /**
     * Its result list is reordered and replaced by sortList, and click handlers index
     * getResultWithoutCurrent() by adapter position at click time.
     */
    private TaskBean mTaskBean = null;
    /**
     * Although named as a file name, it is compared with item paths both in sortList and, through
     * isCurrentFile, in bindData and onItemClick.
     */
    private String mCurrentFileName = "";

    private BaseAdapter mTaskAdapter = null;
    private boolean mFullscreen = false;
    /**
     * Set by initContainerSize for the current window mode; initAdapter reads it to cap the header
     * file-name width and the "more" label check compares against it, so it must be assigned
     * before both.
     */
    private int mMaxWidth;
    /**
     * Highest last-visible adapter position reached while scrolling; the scroll listener only ever
     * raises it.
     */
    int lastPosition = 0;

    /**
     * Passed to the immersion bar setup in onActivityCreated.
     */
    private boolean mIsEdit = false;


    /**
     * mCurrentFileName must be assigned before sortList, since sortList matches it against each
     * item's path to find the current document.
     */
    public TaskPopWindow(AppCompatActivity activity, TaskBean taskBean, String currentFileName, int multiWindow) {
        mActivity = activity;

        mTaskBean = taskBean;
        mCurrentFileName = currentFileName;

        // Runs on the caller's TaskBean, so its result list is changed in place and then replaced.
        sortList();

        multiWindowHelper = new ActivityMultiWindowHelper(mActivity, this);

    }




    /**
     * Same setup as the other constructor, also storing the fullscreen and edit flags; mIsEdit
     * later feeds the immersion bar in onActivityCreated.
     */
    public TaskPopWindow(AppCompatActivity activity, TaskBean taskBean, String currentFileName, boolean fullscreen, boolean mIsEdit) {
        mActivity = activity;
        this.mIsEdit = mIsEdit;
        mTaskBean = taskBean;
        mCurrentFileName = currentFileName;
        mFullscreen = fullscreen;
        sortList();

        multiWindowHelper = new ActivityMultiWindowHelper(mActivity, this);
    }


    /**
     * The header row is reported as location "1" (list rows report position + 2), and it only
     * closes the panel because its document is already in front.
     */
    private void onCurrentFileClick(String fileName, View view) {
        ReportHelper.reportDocLocation(ReportHelper.getFileSuffix(fileName), "1");
        closePopWindow();
    }

    /**
     * Uses Paint.getTextBounds, which gives the tight glyph bounds of the text rather than its
     * advance width; returns 0 for a null view, null text or empty string.
     */
    private int calculateTextWidth(TextView textView, String text) {
        int textWidth = 0;

        if (null != text && null != textView) {
            // 获取给定TextView的画笔(Paint)对象
            Paint textPaint = textView.getPaint();

            // 计算文本的宽度
            Rect bounds = new Rect();
            // 空字符串时宽度为0
            if (text.length() != 0) {
                textPaint.getTextBounds(text, 0, text.length(), bounds);

                textWidth = bounds.width();
            }

        }
        return textWidth;
    }

    /**
     * Sets the right margin of the close view and of the "more" label to 28 dp when isVertical is
     * true and 42 dp otherwise; initContainerSize passes false only in the folded-phone branch.
     */
    private void changePadding(boolean isVertical) {
        int paddingDP = 28;//右边两部分一致
        if (!isVertical) {
            paddingDP = 42;
        }
        int paddingPX = Utils.dip2px(mActivity, paddingDP);
        View rightView = mContentView.findViewById(R.id.close);
        RelativeLayout.LayoutParams rightViewLayoutParameter = (RelativeLayout.LayoutParams) rightView.getLayoutParams();
        rightViewLayoutParameter.rightMargin = paddingPX;
        rightView.setLayoutParams(rightViewLayoutParameter);
        // Gives screen readers a click action labelled with the close-dialog string.
        rightView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, getResources().getString(R.string.yozo_ui_content_description_close_dialog)));
            }
        });

        // This runs after initAdapter has set the same margin, so the value set here is the one
        // the "more" label keeps.
        View rightView1 = mMoreTextView;
        RelativeLayout.LayoutParams rightViewLayoutParameter1 = (RelativeLayout.LayoutParams) rightView1.getLayoutParams();
        rightViewLayoutParameter1.rightMargin = paddingPX;
        rightView1.setLayoutParams(rightViewLayoutParameter1);
    }

    /**
     * Closing never dismisses at once; dismiss happens only when the container's hide animation
     * ends, which is why callers that act after closing delay their work.
     */
    private void closePopWindow() {
        hideAnimation(mContentView);
    }

    /**
     * When the boolean resource enables it, Utils.isFastClickSetTime is checked with the integer
     * resource as the interval, and a tap it flags leaves the panel open.
     */
    private void onRootClick(View view) {
        if (getResources().getBoolean(R.bool.yozo_ui_task_pop_window_interval_use)) {
            if (Utils.isFastClickSetTime(getResources().getInteger(R.integer.yozo_ui_task_pop_window_interval))) {
                //如果小于间隔时间则拦截
                return;
            }
        }
        closePopWindow();
    }

    /**
     * Fades the root's translucent black scrim to transparent over 300 ms while the container
     * plays the hide animation.
     */
    private void hideAnimation(View contentView) {
        ValueAnimator alphaAnim = ObjectAnimator.ofInt(contentView.findViewById(R.id.root), "backgroundColor", 0x4c000000, 0x00000000);
        alphaAnim.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
        alphaAnim.setDuration(300);
        // ArgbEvaluator is needed because ofInt would otherwise interpolate the packed colour as a
        // plain integer, giving wrong intermediate colours.
        alphaAnim.setEvaluator(new ArgbEvaluator());
        alphaAnim.start();

        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.yozo_ui_task_hide);
        contentView.findViewById(R.id.container).startAnimation(animation);
        // dismiss is called from the end callback, so the dialog goes away only once the
        // container's animation has finished.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * A true argument comes only from the phone-landscape branch of initContainerSize; it selects
     * 42 dp side margins and the landscape item and header layouts, and a folded device always
     * gets 42 dp and landscape layouts whatever the argument. Each call builds a new adapter and
     * header.
     */
    private void initAdapter(boolean isVertcial) {

        AppCompatActivity activity = mActivity;
        int marginDP = 28;
        if (isVertcial) {
            marginDP = 42;
        }
        int margin = Utils.dip2px(activity, marginDP);

        //折叠屏统一使用一个dp值
        if (DeviceInfo2.isFolded(getContext())) {
            margin = Utils.dip2px(mActivity, 42f);
        }

        RelativeLayout.LayoutParams leftViewLayoutPameter = (RelativeLayout.LayoutParams) mOpenTextView.getLayoutParams();
        leftViewLayoutPameter.leftMargin = margin;
        mOpenTextView.setLayoutParams(leftViewLayoutPameter);

        // This right margin is overwritten by changePadding, which initContainerSize calls after
        // initAdapter.
        RelativeLayout.LayoutParams leftViewLayoutPameter2 = (RelativeLayout.LayoutParams) mMoreTextView.getLayoutParams();
        leftViewLayoutPameter2.rightMargin = margin;
        mMoreTextView.setLayoutParams(leftViewLayoutPameter2);

        RecyclerView taskRecyclerView = mContentView.findViewById(R.id.recycler_view);
        ContentDescriptionUtils.setTextViewType(taskRecyclerView);
        taskRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // Folded devices override this choice below and always use the landscape item layout.
        int itemId = R.layout.yozo_ui_popwindow_task_switch_item;
        if (isVertcial) {
            itemId = R.layout.yozo_ui_popwindow_task_switch_item_landscape;
        }


        if (DeviceInfo2.isFolded(getContext())) {
            itemId = R.layout.yozo_ui_popwindow_task_switch_item_landscape;
        }

        // Starts with no data; the list is filled by refreshData at the end of this method with
        // the results that exclude the current document.
        mTaskAdapter = new BaseAdapter<TaskBean.ResultBean>(mActivity, null, itemId) {

            @Override
            protected void bindData(BaseViewHolder holder, TaskBean.ResultBean item, int position) {
                holder.setTvText(R.id.file_name, item.getFileName());
                holder.setIvImage(R.id.file_icon, FileUtil.getFileIcon(mActivity, item.getFileName()));
                NightModeHelper.setViewNightMode(mActivity, holder.findViewById(R.id.file_icon), 0);
                NightModeHelper.setViewNightMode(mActivity, holder.findViewById(R.id.file_close), 0);
                holder.findViewById(R.id.file_close).setContentDescription(getResources().getString(R.string.yozo_ui_content_description_close)
                        + getResources().getString(R.string.yozo_ui_content_description_button_txt));
                // The current document shows the status label instead of a close button, so it
                // cannot be closed from its own row.
                if (isCurrentFile(item.getPath())) {
                    holder.setVisibility(R.id.file_status, View.VISIBLE);
                    holder.setVisibility(R.id.file_close, View.GONE);
                } else {
                    holder.setVisibility(R.id.file_status, View.GONE);
                    holder.setVisibility(R.id.file_close, View.VISIBLE);
                }
                // The lambdas capture the bound position, and the handlers look the item up again
                // by that position when tapped.
                holder.findViewById(R.id.root_layout).setOnClickListener((View v) -> onItemClick(position, v));
                holder.findViewById(R.id.root_layout).setContentDescription(FileUtil.getFileNormalName(mActivity, item.getFileName()) +
                        getResources().getString(R.string.yozo_ui_content_description_comma) +
                        item.getFileName());
                ContentDescriptionUtils.setCustomizedClickTip(holder.findViewById(R.id.root_layout),
                        getActivity().getResources().getString(com.syrotro.office.base.R.string.yozo_ui_content_description_open_file));
                holder.findViewById(R.id.file_close).setOnClickListener((View v) -> onItemCloseClick(position, v));
                ContentDescriptionUtils.setCustomizedClickTip(holder.findViewById(R.id.file_close),
                        getActivity().getResources().getString(com.syrotro.office.base.R.string.yozo_ui_content_description_close_file));
            }

            // Closing only notifies the listener; the row stays until updateData supplies a new
            // list.
            private void onItemCloseClick(int position, View view) {
                TaskBean.ResultBean item = mTaskBean.getResultWithoutCurrent().get(position);
                // The header counts as location 1, so list position 0 reports "2", position 1
                // reports "3", and so on.
                ReportHelper.reportDocLocationTwo(ReportHelper.getFileSuffix(item.getPath()), position + 2 + "");
                if (mTaskPopWindowLlistener != null) {
                    mTaskPopWindowLlistener.closeTask(item);
                }
            }

            // Both branches close the panel; a different document is moved to front only 500 ms
            // later, after the hide animation has had time to run.
            private void onItemClick(int position, View view) {
                TaskBean.ResultBean item = mTaskBean.getResultWithoutCurrent().get(position);
                ReportHelper.reportDocLocation(ReportHelper.getFileSuffix(item.getPath()), "" + (position + 2));
                if (isCurrentFile(item.getPath())) {
                    closePopWindow();

                } else {
                    closePopWindow();
                    view.postDelayed(() -> {
                        moveBeanToFront(item);
                    }, 500);
                }
            }

            private void moveBeanToFront(TaskBean.ResultBean item) {
                if (mTaskPopWindowLlistener != null) {
                    mTaskPopWindowLlistener.moveToFront(item);
                }
            }
        };

        // Folded devices override this and always use the landscape header layout.
        int headId = R.layout.yozo_ui_popwindow_task_switch_item_head;

        if (isVertcial) {
            headId = R.layout.yozo_ui_popwindow_task_switch_item_head_landscape;
        }

        if (DeviceInfo2.isFolded(getContext())) {
            headId = R.layout.yozo_ui_popwindow_task_switch_item_head_landscape;
        }

        //添加头布局
        mHeadView = LayoutInflater.from(mActivity).inflate(headId, null);
        // The header is added even when the result list is empty; it is only filled with a name
        // and icon when at least one result exists.
        mTaskAdapter.addHeader(mHeadView);

        // Result 0 is the current document after sortList has put it first.
        if (mTaskBean.getResult() != null && mTaskBean.getResult().size() > 0) {
            TaskBean.ResultBean item = mTaskBean.getResult().get(0);
            ImageView fileIcon = mHeadView.findViewById(R.id.file_icon);
            NightModeHelper.setViewNightMode(mActivity, fileIcon, 0);
            TextViewWithWeight fileName = mHeadView.findViewById(R.id.file_name);
            String tempText = item.getFileName();
            fileName.setText(tempText);
            fileIcon.setImageResource(FileUtil.getFileIcon(mActivity, item.getFileName()));

            // Measures the file name and the "current" label with the same paint so the name can
            // be sized to leave room for the label.
            Paint textPaint = fileName.getPaint();
            // 计算文件名文本的宽度
            Rect bounds = new Rect();
            if (tempText.length() != 0) {
                textPaint.getTextBounds(tempText, 0, tempText.length(), bounds);
            }
            Paint textPaint1 = fileName.getPaint();
            // 计算“当前”标签文本的宽度
            Rect bounds1 = new Rect();
            String tempText1 = getResources().getString(R.string.yozo_ui_toolbar_document_current);
            if (tempText1.length() != 0) {
                textPaint1.getTextBounds(tempText1, 0, tempText1.length(), bounds1);
            }

            // Space left for the name is mMaxWidth minus a fixed 108 dp (122 dp when isVertcial)
            // minus the label width; e.g. at density 3 with mMaxWidth 1080 px and a 90 px label,
            // 1080 − 324 − 90 = 666 px.
            int spaceMaxWidth = mMaxWidth - Utils.dip2px(mActivity, 108) - bounds1.width();
            if (isVertcial) {
                spaceMaxWidth = mMaxWidth - Utils.dip2px(mActivity, 122) - bounds1.width();
            }

            int labelWidth = bounds.width();
            // Continuing that example, an 800 px name is clamped to 666 px, while a 400 px name
            // gets 400 + 30 = 430 px, its own width plus 10 dp.
            if (labelWidth > spaceMaxWidth) {
                LinearLayout.LayoutParams tempLp = (LinearLayout.LayoutParams) fileName.getLayoutParams();
                tempLp.width = spaceMaxWidth;
                fileName.setLayoutParams(tempLp);
            } else {
                LinearLayout.LayoutParams tempLp = (LinearLayout.LayoutParams) fileName.getLayoutParams();
                tempLp.width = labelWidth + Utils.dip2px(mActivity, 10);
                fileName.setLayoutParams(tempLp);
            }

            fileState = mHeadView.findViewById(R.id.file_status);
            VivoPhoneToolsUtil.setFontWeight(fileState, 50);
            View container = mHeadView.findViewById(R.id.container);
            LinearLayout.LayoutParams containerLp = (LinearLayout.LayoutParams) container.getLayoutParams();
            // The header's container spans the full screen width, independent of mMaxWidth.
            containerLp.width = ScreenUtils.getScreenWidth();
            container.setLayoutParams(containerLp);
            // Tapping the header reports location "1" and closes without switching documents.
            mHeadView.findViewById(R.id.root_layout).setOnClickListener((View v) -> onCurrentFileClick(tempText, v));
            mHeadView.findViewById(R.id.root_layout).setContentDescription(getResources().getString(R.string.yozo_ui_content_description_current_opened) +
                    FileUtil.getFileNormalName(mActivity, item.getFileName()) +
                    getResources().getString(R.string.yozo_ui_content_description_comma) +
                    item.getFileName());
            ContentDescriptionUtils.setCustomizedClickTip(mHeadView.findViewById(R.id.root_layout),
                    getActivity().getResources().getString(com.syrotro.office.base.R.string.yozo_ui_content_description_back_to_current_file));
        }

        // Because initAdapter can run again from onMultiWindowModeChanged, each run also registers
        // one more scroll listener on the same RecyclerView.
        taskRecyclerView.setAdapter(mTaskAdapter);
        taskRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                int lastVisible;
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisible = layoutManager.findLastVisibleItemPosition();
                // lastPosition keeps the maximum ever seen, so scrolling back up never lowers it.
                if (lastVisible > lastPosition) {
                    lastPosition = lastVisible;
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        mTaskAdapter.refreshData(mTaskBean.getResultWithoutCurrent());
    }

    /**
     * True only when mCurrentFileName is non-null and equal to the argument; the argument must not
     * be null because equals is called on it.
     */
    public boolean isCurrentFile(String fileName) {
        return (mCurrentFileName == null || !fileName.equals(mCurrentFileName)) ? false : true;
    }

    /**
     * Chooses the panel size and mMaxWidth from the window mode (large screen, freeform, split or
     * small window, then phone landscape, folded or portrait), then builds the adapter, sets
     * margins and picks the "more" label text. It needs mOpenTextView and mMoreTextView from
     * initView.
     */
    private void initContainerSize() {
        View multiWindowLayout = mContentView.findViewById(R.id.containerOutRl);
        RelativeLayout.LayoutParams multiWindowLayoutParams = (RelativeLayout.LayoutParams) multiWindowLayout.getLayoutParams();
        if (multiWindowLayoutParams != null) {
            // Resets the outer layout to fill the window, since the side-navigation cases below
            // may narrow it and this method can run again.
            multiWindowLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            multiWindowLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            multiWindowLayout.setLayoutParams(multiWindowLayoutParams);
        }


        int titleBarHeight = Utils.dip2px(mActivity, 65);
        int count = mTaskBean.getResult().size();          //按任务数量计算高度，不超过屏幕高度的3/4
        int navigatorHeight = StatusBarUtil.getNavigationBarHeight(mActivity); //navigator view的高度
        int orretationMinHeight = Utils.dip2px(mActivity, 30);
        int winMinWidth = Utils.dip2px(mActivity, 416);
        int winMaxWidth = Utils.dip2px(mActivity, 360);
        // Base height is nav bar + 65 dp title + 50 dp per row after the first + 20 dp; at density
        // 3 with a 120 px nav bar and 5 documents, 120 + 195 + 600 + 60 = 975 px.
        int height = navigatorHeight + titleBarHeight + Utils.dip2px(mActivity, 50) * (count - 1) + Utils.dip2px(mActivity, 20);
        // Integer division happens first, so a 2401 px screen gives 600 * 3 = 1800 px as the cap.
        if (height >= ScreenUtils.getScreenHeight() / 4 * 3) {
            height = ScreenUtils.getScreenHeight() / 4 * 3;
        }
        // winMinWidth acts here as a height floor: the 975 px example becomes 416 dp = 1248 px,
        // which stays below an 1800 px cap.
        if (height < winMinWidth) {
            height = winMinWidth;
        }
        // On short screens where 416 dp alone reaches three quarters of the height, that cap wins
        // over the floor.
        if (winMinWidth >= ScreenUtils.getScreenHeight() / 4 * 3) {
            height = ScreenUtils.getScreenHeight() / 4 * 3;
        }
        boolean isVertical = true;
        boolean isLandscape = false;

        int orintation = this.getResources().getConfiguration().orientation;

        // Large screens use the visible window height instead of the row-based height, then keep
        // at most 386 dp (416 − 30) and cap the width at 360 dp.
        if (UiUtil.isPad(mActivity) || UiUtil.isFoldableUnfolded(mActivity) || UiUtil.isLargeScreen(mActivity)) {

            mMaxWidth = ScreenUtils.getScreenWidth();

            Rect rect = new Rect();
            mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int visibleRectHeight = rect.height();
            // A zero visible frame height leaves the row-based height unchanged.
            if (visibleRectHeight > 0) {
                height = visibleRectHeight;
            }

            int minusLandSpace = winMinWidth - orretationMinHeight;
            // This makes height the smaller of itself and 386 dp.
            if (minusLandSpace <= height) {
                height = minusLandSpace;
            }
            if (mMaxWidth > winMaxWidth) {
                mMaxWidth = winMaxWidth;
            }
            View content = mContentView.findViewById(R.id.container);
            RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
            if (contentLayoutParams != null) {
                contentLayoutParams.height = height;
                contentLayoutParams.width = mMaxWidth;
                content.setLayoutParams(contentLayoutParams);
            }

        } else if (UiUtil.isFreeformWindow(mActivity)) {

            // Freeform windows take their height the same way as large screens but their width
            // from the decor view.
            Rect rect = new Rect();
            mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int visibleRectHeight = rect.height();
            if (visibleRectHeight > 0) {
                height = visibleRectHeight;
            }

            int minusLandSpace = winMinWidth - orretationMinHeight;
            if (minusLandSpace <= height) {
                height = minusLandSpace;
            }
            mMaxWidth = mActivity.getWindow().getDecorView().getWidth();
            // With a navigation bar present, not folded and placed at the side, its width
            // (virtualH) is taken off both mMaxWidth and the outer layout.
            if (WidgetUtil.getNavigationBarStatus(getActivity()) != -1) {//虚拟键
                if (!DeviceInfo2.isFolded(getContext())) {
                    if (UiUtil.isNavigationBarOnSide(getActivity())) {
                        mMaxWidth = mMaxWidth - virtualH;
                        if (multiWindowLayoutParams != null) {
                            multiWindowLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            multiWindowLayoutParams.width = mMaxWidth;
                            multiWindowLayout.setLayoutParams(multiWindowLayoutParams);
                        }
                    }
                }
            }


            if (mMaxWidth > winMaxWidth) {
                mMaxWidth = winMaxWidth;
            }
            View content = mContentView.findViewById(R.id.container);
            RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
            if (contentLayoutParams != null) {
                contentLayoutParams.height = height;
                // The container fills the window width here; the capped mMaxWidth only drives the
                // header name width and the "more" label check.
                contentLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                content.setLayoutParams(contentLayoutParams);
            }

        } else if (UiUtil.isSplitScreen(mActivity) || UiUtil.isSmallWindow(mActivity)) {
            // Split-screen and small windows keep the row-based height and size the container to
            // the decor width, less a side navigation bar, capped at 360 dp.
            int mWidth = mActivity.getWindow().getDecorView().getWidth();
            mMaxWidth = mWidth;
            if (WidgetUtil.getNavigationBarStatus(getActivity()) != -1) {//虚拟键
                if (!DeviceInfo2.isFolded(getContext())) {
                    if (UiUtil.isNavigationBarOnSide(getActivity())) {
                        mMaxWidth = mMaxWidth - virtualH;
                        if (multiWindowLayoutParams != null) {
                            multiWindowLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            multiWindowLayoutParams.width = mMaxWidth;
                            multiWindowLayout.setLayoutParams(multiWindowLayoutParams);
                        }
                    }
                }
            }

            if (mMaxWidth > winMaxWidth) {
                mMaxWidth = winMaxWidth;
            }
            View content = mContentView.findViewById(R.id.container);
            RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
            if (contentLayoutParams != null) {
                contentLayoutParams.height = height;
                contentLayoutParams.width = mMaxWidth;
                content.setLayoutParams(contentLayoutParams);
            }

        } else {
            //适配手机横屏
            if (orintation == Configuration.ORIENTATION_LANDSCAPE) {
                // Phone landscape uses a fixed 452 dp width, not capped at 360 dp.
                mMaxWidth = Utils.dip2px(mActivity, 452);
                View content = mContentView.findViewById(R.id.container);
                // E.g. a 1080 px screen height at density 3 gives 1080 / 5 * 4 + 90 = 954 px.
                height = ScreenUtils.getScreenHeight() / 5 * 4 + Utils.dip2px(mActivity, 30);
                RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
                if (contentLayoutParams != null) {
                    contentLayoutParams.height = height;
                    contentLayoutParams.width = mMaxWidth;
                    content.setLayoutParams(contentLayoutParams);
                }
                // The landscape branch builds the adapter here with the landscape layouts and sets
                // isLandscape so the call below is skipped.
                initAdapter(true);
                isLandscape = true;
                setBavbarHeight();
                //适配折叠屏
            } else if (DeviceInfo2.isFolded(getContext())) {
                // Folded phones keep the row-based height with a 452 dp width, and isVertical
                // becomes false so changePadding uses 42 dp.
                mMaxWidth = Utils.dip2px(mActivity, 452);
                isVertical = false;
                View content = mContentView.findViewById(R.id.container);
                RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
                if (contentLayoutParams != null) {
                    contentLayoutParams.height = height;
                    contentLayoutParams.width = mMaxWidth;
                    content.setLayoutParams(contentLayoutParams);
                }
            } else {
                // Portrait phones span the full screen width with the row-based height.
                mMaxWidth = ScreenUtils.getScreenWidth();

                View content = mContentView.findViewById(R.id.container);
                RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
                if (contentLayoutParams != null) {
                    contentLayoutParams.height = height;
                    contentLayoutParams.width = mMaxWidth;
                    content.setLayoutParams(contentLayoutParams);
                }

            }
        }

        // 横屏时已在上面初始化
        if (!isLandscape) {
            initAdapter(false);
            setBavbarHeight();
        }
        // Must follow initAdapter so these right margins replace the ones initAdapter set.
        changePadding(isVertical);


        int leftPaddingDp = 28;
        if (isLandscape) {
            leftPaddingDp = 42;
        }
        int leftPadding = Utils.dip2px(mActivity, leftPaddingDp);

        int openTextWidth = calculateTextWidth(mOpenTextView, mOpenTextView.getText().toString());

        int moreTextWidth = calculateTextWidth(mMoreTextView, getResources().getString(R.string.yozo_ui_open_more));
        // Measures the full "more" string each time, so the choice does not depend on an earlier
        // call; e.g. at density 3, a 300 px title, a 200 px label and 28 dp padding give 300 + 300
        // + 168 = 768 px, which fits 1080 px and keeps the full text.
        if (openTextWidth + (int) (moreTextWidth * 1.5f) + leftPadding * 2 > mMaxWidth) {
            mMoreTextView.setText(R.string.yozo_ui_open_more_small);
        } else {
            mMoreTextView.setText(R.string.yozo_ui_open_more);
        }


    }


    /**
     * Runs once from onCreateView, after mContentView is inflated, and ends with
     * initContainerSize, which needs the views found here.
     */
    private void initView() {

        mNavbarView = mContentView.findViewById(R.id.narbar_view);

        mMoreTextView = (TextView) mContentView.findViewById(R.id.home_text);
        mMoreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report and the jump to the file manager wait 350 ms so the hide animation
                // started below can begin first.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ReportHelper.reportTwentyThreeToOne(OS3_1Parameter.TaskPop.MORE.getName());
                        VivoUtils.skipVivoFileManager(mActivity, mCurrentFileName, false);
                    }
                }, 350);
                closePopWindow();
            }
        });
        mMoreTextView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,
                        getResources().getString(R.string.yozo_ui_content_description_jump_to_file_management_page)));
            }
        });

        // With TalkBack on, the scrim does not close on tap and the panel is closed through its
        // explicit controls instead.
        if (!ContentDescriptionUtils.isTalkBackEnabled(mActivity)) {
            mContentView.setOnClickListener((View v) -> onRootClick(v));
        }
        View container = mContentView.findViewById(R.id.container);
        if (!ContentDescriptionUtils.isTalkBackEnabled(mActivity)) {
            // An empty listener makes the panel consume taps, so taps inside it do not fall
            // through to the root's close handler.
            container.setOnClickListener((View v) -> {
            });
        }
        mContentView.findViewById(R.id.mask_close).setOnClickListener((View v) -> onMaskCloseClick(v));

        mOpenTextView = (TextView) mContentView.findViewById(R.id.count_title);
        int count = mTaskBean.getTaskCountInt();
        // Counts above 1 use the plural format string; the text is filled with getTaskCount()
        // while the choice uses getTaskCountInt().
        mOpenTextView.setText(count > 1 ? String.format(mActivity.getString(R.string.yozo_ui_toolbar_document_counts), mTaskBean.getTaskCount()) : String.format(mActivity.getString(R.string.yozo_ui_toolbar_document_count), mTaskBean.getTaskCount()));

        String doccountContentDescription;
        // The quantity string gets count both to select the plural form and as its format
        // argument.
        doccountContentDescription = getResources().getQuantityString(R.plurals.yozo_ui_content_description_toolbar_document_count_plurals, count, count);
        mOpenTextView.setContentDescription(doccountContentDescription);
        ReportHelper.reportDocNumber(mTaskBean.getTaskCount());
        VivoPhoneToolsUtil.setFontWeight(mOpenTextView, 65);
        VivoPhoneToolsUtil.setFontWeight(mMoreTextView, 65);

        // Must come last because it measures mOpenTextView's text and sets margins on the views
        // found above.
        initContainerSize();
    }

    /**
     * Closes first, then reports the close action.
     */
    private void onMaskCloseClick(View v) {
        closePopWindow();
        ReportHelper.reportTwentyThreeToOne(OS3_1Parameter.TaskPop.CLOSE.getName());
    }


    private void makeHorCenter() {
    }

    /**
     * Does nothing above Android 10; on older versions it sizes the nav bar placeholder view to
     * the navigation bar height.
     */
    private void setBavbarHeight() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            return;
        }
        View multiWindowLayout = mContentView.findViewById(R.id.narbar_view);
        LinearLayout.LayoutParams multiWindowLayoutParams = (LinearLayout.LayoutParams) multiWindowLayout.getLayoutParams();
        int navigatorHeight = StatusBarUtil.getNavigationBarHeight(mActivity); //navigator view的高度
        // The height is applied when the helper reports position 4 or when the navigation bar
        // height is positive; either way the layout params must exist.
        if ((multiWindowLayoutParams != null && multiWindowHelper.getPosition() == 4) || navigatorHeight > 0 && (multiWindowLayoutParams != null)) {
            multiWindowLayoutParams.height = navigatorHeight;
            multiWindowLayout.setLayoutParams(multiWindowLayoutParams);
        }

    }


    /**
     * Mirrors hideAnimation: the scrim fades in over 350 ms with the same curve and the container
     * plays the show animation.
     */
    private void showAnimation(View contentView) {
        ValueAnimator alphaAnim = ObjectAnimator.ofInt(contentView.findViewById(R.id.root), "backgroundColor", 0x00000000, 0x4c000000);
        alphaAnim.setDuration(350);
        alphaAnim.setInterpolator(new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f));
        alphaAnim.setEvaluator(new ArgbEvaluator());
        alphaAnim.start();

        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.yozo_ui_task_show);
        contentView.findViewById(R.id.container).startAnimation(animation);
    }


    /**
     * Moves the current document to index 0 and sorts the rest by time, then drops items with task
     * id −1 whose path is under the user temp directory. If no item's path matches
     * mCurrentFileName, the list is left as it is. The result list must be non-null and support
     * remove and add.
     */
    private void sortList() {
        int count = mTaskBean.getResult().size();
        int posCur = -1;
        TaskBean.ResultBean itemCur = null;
        for (int i = 0; i < count; i++) {
            TaskBean.ResultBean item = mTaskBean.getResult().get(i);
            // Every item path must be non-null, since equals is called on it.
            if (item.getPath().equals(mCurrentFileName)) {
                posCur = i;
                itemCur = item;
                break;
            }
        }
        if (itemCur != null && posCur != -1) {
            mTaskBean.getResult().remove(posCur);
            // Only a later o1 yields −1 and moves ahead of o2; a later o2 yields 0 and equal times
            // yield 1.
            Collections.sort(mTaskBean.getResult(), new Comparator<TaskBean.ResultBean>() {
                @Override
                public int compare(TaskBean.ResultBean o1, TaskBean.ResultBean o2) {
                    long interval = o2.getTime() - o1.getTime();
                    if (interval > 0) {
                        return 0;
                    } else if (interval < 0) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });
            // Reinserting restores the original size, so the filter loop below can still iterate
            // to count.
            mTaskBean.getResult().add(0, itemCur);


            List<TaskBean.ResultBean> taskList = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                TaskBean.ResultBean item = mTaskBean.getResult().get(i);

                // The current document at index 0 goes through this filter too, so it is dropped
                // if its task id is −1 and its path is under the temp directory.
                if (-1 != item.getTaskId()) {//有效的任务id
                    taskList.add(item);
                } else {
                    if (!item.getPath().contains(FileUtil.USER_TEMP_CONTENT_PATH)) { // 临时目录下的文档不保留

                        taskList.add(item);
                    }
                }
            }
            // Replaces the list object, so references to the old result list no longer reflect
            // this order.
            mTaskBean.setResult(taskList);
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // A window feature must be requested before content is added to the window, which
        // super.onActivityCreated does for a DialogFragment, so this call comes first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        //去除默认的背景
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Transparent background and full-window size let the layout's root draw its own scrim and
        // receive taps across the whole screen.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        ImmersionBar immersionBar = ImmersionBar.q0(this);
        immersionBar.g0(mIsEdit);

        immersionBar.N(R.color.yozo_ui_bottom_toolbar_bg_color);// 设置导航栏颜色
        immersionBar.D();

    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only when the base class's windowMode is 0: portrait restyles the navigation bar, while
        // landscape hides the status bar and uses the dark dialog colour.
        if (windowMode == 0) {
            // 横屏bavbar不显示，竖屏显示
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
                ImmersionBar immersionBar = ImmersionBar.q0(this);
                immersionBar.P(!NightModeHelper.isNightMode(requireContext()));
                immersionBar.N(R.color.yozo_ui_bottom_navigation_bar_color);// 设置导航栏颜色
                immersionBar.D();

            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
                ImmersionBar immersionBar = ImmersionBar.q0(this);
                immersionBar.l0();
                immersionBar.P(!NightModeHelper.isNightMode(requireContext()));
                immersionBar.N(R.color._black_dialog_backgroud);// 设置导航栏颜色
                immersionBar.C(BarHide.FLAG_HIDE_STATUS_BAR);
                immersionBar.D();
            }
        }
        // Runs in every window mode so the helper can refresh its multi-window state after the
        // change.
        multiWindowHelper.forceUpdate();

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is read once when the fragment is created: landscape gets STYLE_NO_TITLE and
        // the landscape theme, anything else (including a null activity) style 0 and the regular
        // theme.
        int style = 0, theme;
        if (mActivity != null && UiUtil.isLandscape(mActivity)) {
            style = STYLE_NO_TITLE;
            theme = com.syrotro.office.base.R.style.yozo_ui_pg_note_dialog_style_landscape_new;
        } else {
            theme = com.syrotro.office.base.R.style.yozo_ui_pg_note_dialog_style_new;
        }
        setStyle(style, theme);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Dialog dialog = getDialog();
        if (dialog != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    makeHorCenter();
                }
            });
        }

        // container is passed as the root, so when it is non-null the layout is attached to it and
        // container itself is returned.
        mContentView = inflater.inflate(R.layout.yozo_ui_popwindow_task_switch_layout, container);

        mContentView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                // Lets the view apply the insets normally first and returns that result.
                WindowInsets windowInsets = view.onApplyWindowInsets(insets);
                makeHorCenter();
                return windowInsets;
            }
        });
        initView();
        // The container is shown only here, 150 ms after creation, just before its show animation.
        mContentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mContentView.findViewById(R.id.container).setVisibility(View.VISIBLE);
                showAnimation(mContentView);
            }
        }, 150);

        return mContentView;
    }


    /**
     * Created in each constructor; setBavbarHeight reads its position and onConfigurationChanged
     * asks it to refresh.
     */
    private ActivityMultiWindowHelper multiWindowHelper;

    @Override
    public void onMultiWindowModeChanged(int windowLeft, int windowTop, int windowRight, int windowBottom, int statusbarHight, int bavbarHight) {
        Loger.d("", "");
        // Zeroes the nav bar placeholder before recomputing, so above Android 10, where
        // setBavbarHeight returns early, it stays at 0.
        View multiWindowLayout = mContentView.findViewById(R.id.narbar_view);
        LinearLayout.LayoutParams multiWindowLayoutParams = (LinearLayout.LayoutParams) multiWindowLayout.getLayoutParams();

        int navigatorHeight = StatusBarUtil.getNavigationBarHeight(mActivity); //navigator view的高度

        if (multiWindowLayoutParams != null) {
            multiWindowLayoutParams.height = 0;
            multiWindowLayout.setLayoutParams(multiWindowLayoutParams);
        }
        // Recomputes the size and rebuilds the adapter, header and padding for the new window
        // bounds.
        initContainerSize();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Reapplied at every start so the dialog window keeps covering the whole screen.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.BOTTOM;
                window.setAttributes(wlp);
                // Disables window animations so only the scrim fade and the container animations
                // play.
                window.setWindowAnimations(0);
            }
        }


        setSelfNavigationBarPosition(true);
    }

    private TextView fileState;

    /**
     * Without a listener, row and close taps still report and close but trigger no task action.
     */
    public void setTaskPopWindowLlistener(TaskPopWindowLlistener listener) {

        mTaskPopWindowLlistener = listener;
    }

    private TaskPopWindowLlistener mTaskPopWindowLlistener = null;

    /**
     * Before the adapter exists the new bean is stored without sortList; once the adapter exists
     * it is sorted, the rows are refreshed, and the title is reset with the single-count format
     * string whatever the count.
     */
    public void updateData(TaskBean fileList) {
        mTaskBean = fileList;
        if (null != mTaskAdapter) {
            sortList();

            mTaskAdapter.refreshData(mTaskBean.getResultWithoutCurrent());
            mOpenTextView.setText(String.format(mActivity.getString(R.string.yozo_ui_toolbar_document_count), mTaskBean.getTaskCount()));
        }
    }

    /**
     * closeTask is called from a row's close button and moveToFront 500 ms after a tap on another
     * document's row.
     */
    public interface TaskPopWindowLlistener {
        public void gotoHome();

        public void closeTask(TaskBean.ResultBean item);

        public void moveToFront(TaskBean.ResultBean item);
    }

}
