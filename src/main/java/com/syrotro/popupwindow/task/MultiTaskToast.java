/*
 * A dismissible bubble popup placed beside an anchor view. The constructor inflates the content,
 * picks a background by app type, shrinks the text's top margin for large font scales and wires up
 * the close button. showToast gets x and y from getPositionOffset, measured from the window's
 * top-end corner. It shows nothing when the anchor or the host is not visible on screen.
 */
package com.syrotro.popupwindow.task;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.PopupWindow;

import com.syrotro.ui.device.DeviceInfo2;

import com.syrotro.office.home.ui.R;
import com.syrotro.utils.DpPxUtils;
import com.syrotro.utils.WidgetUtil;

import emo.utils.UiUtil;

public class MultiTaskToast extends PopupWindow {

    private final View     mContentView;
    private final Activity mActivity;
    private final View     mHost;

    public MultiTaskToast(Activity activity, View host, int appType) {
        super(activity);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Disabling clipping lets the popup extend past the screen edges when the offsets push it
        // there.
        setClippingEnabled(false);
        // A transparent window background, so only the content view's bubble drawable shows.
        setBackgroundDrawable(activity.getResources().getDrawable(android.R.color.transparent));
        this.mActivity = activity;
        this.mHost = host;

        mContentView = View.inflate(activity, R.layout.yozo_ui_multi_task_toast, null);

        int background;
        // Types 0, 1, 2 and 5 each have their own bubble; every other value, including 3 and 4,
        // gets the txt bubble.
        switch (appType) {
            case 0:
                background = R.drawable.yozo_ui_titlebar_bubble_background_ss;
                break;
            case 1:
                background = R.drawable.yozo_ui_titlebar_bubble_background_wp;
                break;
            case 2:
                background = R.drawable.yozo_ui_titlebar_bubble_background_pg;
                break;
            case 5:
                background = R.drawable.yozo_ui_titlebar_bubble_background_pdf;
                break;
            default:
                background = R.drawable.yozo_ui_titlebar_bubble_background_txt;

        }

        mContentView.setBackgroundResource(background);

        setContentView(mContentView);

        View textView = mContentView.findViewById(R.id.toast_text);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                textView.getLayoutParams();
        int marginTop = params.topMargin;
        float fontScale = activity.getResources().getConfiguration().fontScale;
        // The top margin shrinks by half of the extra font scale: 20 px at scale 1.3 becomes 20 −
        // 20·0.3/2 = 17; scales below 1 enlarge it.
        params.topMargin = (int) (marginTop - marginTop * (fontScale - 1) / 2);

        mContentView.findViewById(R.id.toast_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiTaskToast.this.dismiss();
            }
        });
    }

    /**
     * 计算anchor的偏移量
     *
     * @param anchor ，通常是多任务按钮
     * @return offsets[]
     */
    private int[] getPositionOffset(View anchor) {
        Rect anchorRect = new Rect();
        if (!anchor.getGlobalVisibleRect(anchorRect)) {
            return null;
        }
        Rect hostViewRect = new Rect();
        if (mHost == null || !mHost.getGlobalVisibleRect(hostViewRect)) {
            return null;
        }
        int xOffset = DpPxUtils.dip2px(mActivity, 34);
        // With END gravity in a left-to-right layout, x counts leftward from the right edge, so
        // this places the bubble from the anchor's centre, 34 dp back. Example: host right 1080,
        // anchor right 1000, width 100 and 34 dp = 102 px give 28.
        int xx = hostViewRect.right - anchorRect.right + anchorRect.width() / 2 - xOffset;
        int yy = anchorRect.top + anchorRect.height() + DpPxUtils.dip2px(mActivity,
                UiUtil.isLandscapeWindowed(mActivity) ? 15 : 18
        );

        int naviAtBottom = 0;
        // Only a navigation bar status of 2 sets naviAtBottom.
        boolean naviVisible = WidgetUtil.getNavigationBarStatus(mActivity) == 2;
        if (naviVisible) {
            naviAtBottom = 1;
        }
        int navigationBarHeight = WidgetUtil.getNavigationBarHeight(mActivity);
        UiUtil.WindowInfo info = new UiUtil.WindowInfo();
        // When window info is available, y is always recomputed with a 15 dp gap. The bar-height
        // shift then applies only when unfolded, at position 1 or 2, with naviAtBottom set.
        if (UiUtil.fillWindowInfo(mActivity, info)) {
            if (!DeviceInfo2.isFolded(mActivity)) {
                if ((info.position == 1 || info.position == 2) && naviAtBottom == 1) {
                    xx += navigationBarHeight;
                    if (DeviceInfo2.isFoldable()) {
                        xx -= DpPxUtils.dip2px(mActivity, 5);
                    }
                }
            }
            yy = anchorRect.top + anchorRect.height() + DpPxUtils.dip2px(mActivity, 15);
        } else {
            if (naviAtBottom == 1) {
                xx += navigationBarHeight;
                if (DeviceInfo2.isFoldable() && DeviceInfo2.isLongScreen(mActivity)) {
                    xx -= DpPxUtils.dip2px(mActivity, 5);
                }
            }
        }
        // The third element is always 0; showToast reads only the first two.
        return new int[]{xx, yy, 0};

    }

    public void showToast(View anchor) {
        int[] offsets = getPositionOffset(anchor);
        if (offsets != null && offsets.length > 2) {
            showAtLocation(anchor, Gravity.END | Gravity.TOP, offsets[0], offsets[1]);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(500);
            // The 500 ms fade is attached with no start time set, so it begins when the content
            // view is next drawn.
            mContentView.setAnimation(alphaAnimation);
        }
    }
}
