/*
 * Popup guide bubble with a close button, shown near an anchor view and positioned against a host
 * view. show computes an offset with getPositionOffset and, only when that succeeds, places the
 * popup from the window's bottom-start corner and fades the content in. The x offset centres the
 * content, minus the text view's spare width, over the anchor. The y offset is the host's bottom
 * minus the anchor's top minus 24dp, and the navigation bar height is added in some window and bar
 * states.
 */
package com.syrotro.widget;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrotro.ui.device.DeviceInfo2;

import com.syrotro.office.home.ui.R;
import com.syrotro.utils.DpPxUtils;
import com.syrotro.utils.WidgetUtil;

import emo.utils.UiUtil;

public class FavoriteGuideToast extends PopupWindow {
    private final Activity mActivity;
    private final View mContentView;
    private final View mHost;


    public FavoriteGuideToast(Activity activity, View host) {
        super(activity);
        // With outside touches enabled and a non-null transparent background, a touch outside the
        // bubble dismisses it.
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        Drawable background = activity.getResources().getDrawable(android.R.color.transparent);
        setBackgroundDrawable(background);


        mActivity = activity;
        mHost = host;
        mContentView = View.inflate(activity, R.layout.yozo_ui_favorite_guide_toast, null);
        setContentView(mContentView);
        mContentView.findViewById(R.id.favorite_guide_toast_close).setOnClickListener(view -> onCloseClicked(view));
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private int[] getPositionOffset(View view) {
        Rect favoritePaperRect = new Rect();
        // Returns null when the anchor or the host has no visible area on screen, and show then
        // does nothing.
        if (!view.getGlobalVisibleRect(favoritePaperRect))
            return null;

        Rect hostRect = new Rect();
        if (mHost == null || !mHost.getGlobalVisibleRect(hostRect))
            return null;

        // UNSPECIFIED specs measure the content at its natural size, without the popup's own
        // constraints.
        mContentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        TextView favoriteTextView = mContentView.findViewById(R.id.favorite_guide_toast_text);
        favoriteTextView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        Paint paint = favoriteTextView.getPaint();
        // The paint is set to 12sp before measuring, so mTextWidth is the caption's width at that
        // size.
        float textWidth = 12 * mActivity.getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(textWidth);
        float mTextWidth = paint.measureText(favoriteTextView.getText().toString());
        int contentWithImageWithWidth = mContentView.getMeasuredWidth();
        //文字控件宽于文字本身时，扣除多余的宽度
        if (favoriteTextView.getMeasuredWidth() > mTextWidth) {
            // Example: content 300px wide and text view 200px wide holding 150px of text gives 300
            // − 50 = 250.
            contentWithImageWithWidth -= (favoriteTextView.getMeasuredWidth() - mTextWidth);
        }

        //contentView位于hostView 内的位置 contentViewPositionInHost
        int contentViewPositionInHost = (int) (view.getX() - (contentWithImageWithWidth - view.getWidth()) / 2);

        int[] result = new int[3];
        result[0] = contentViewPositionInHost;
        result[1] = hostRect.bottom - favoritePaperRect.top - DpPxUtils.dip2px(mActivity, 24f);
        // The third slot is not used for placement, but show rejects arrays of length 2 or less.
        result[2] = 0;

        int barPosition = WidgetUtil.getNavigationBarStatus(mActivity);
        int sizeX = 0;
        int sizeY = 0;
        int sizeZ = 0;
        // Status 1, 2 and 3 each set one of the flags sizeY, sizeX and sizeZ; any other value
        // leaves all three at 0 and the height stays 0.
        switch (barPosition) {
            case 1:
                sizeY = 1;
                break;
            case 2:
                sizeX = 1;
                break;
            case 3:
                sizeZ = 1;
                break;
        }

        int height = 0;
        if (sizeX != 0 || sizeY != 0 || sizeZ != 0) {
            height = WidgetUtil.getNavigationBarHeight(mActivity);
        }

        // 按窗口状态用导航栏高度修正偏移
        UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
        // In window mode 7, in positions 1 and 4, and when window info cannot be read, only y is
        // corrected, and only when sizeY is set. Position 2 on a device that is not folded also
        // adds the height to x when sizeX is set.
        if (UiUtil.fillWindowInfo(mActivity, windowInfo)) {
            if (windowInfo.windowMode == 7) {
                if (sizeY != 0) {
                    result[1] += height;
                }
            } else {
                switch (windowInfo.position) {
                    case 1:
                        if (sizeY != 0) {
                            result[1] += height;
                        }
                        break;
                    case 4:
                        if (sizeY != 0) {
                            result[1] += height;
                        }
                        break;
                    case 2:
                        if (DeviceInfo2.isFolded(mActivity)) {
                            if (sizeY != 0) {
                                result[1] += height;
                            }
                        } else {
                            if (sizeY != 0) {
                                result[1] += height;
                            }
                            if (sizeX != 0) {
                                result[0] += height;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        } else {
            if (sizeY != 0) {
                result[1] += height;
            }
        }
         return result;
     }

    public void show(View anchor) {
        int[] offset = getPositionOffset(anchor);
        if (offset == null || offset.length <= 2) return;
        // With START | BOTTOM gravity, x is measured from the start edge and y upward from the
        // bottom edge.
        showAtLocation(anchor, Gravity.START | Gravity.BOTTOM,
                offset[0], offset[1]);
        AlphaAnimation showAnim = new AlphaAnimation(0, 1);
        // A 500ms fade from transparent to opaque is attached to the content, so the bubble fades
        // in as it is first drawn.
        showAnim.setDuration(500);
        mContentView.setAnimation(showAnim);
    }
}
