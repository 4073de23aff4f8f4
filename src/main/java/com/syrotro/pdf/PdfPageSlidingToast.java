/*
 * Shows a hint bubble as a popup beside an anchor view, in one of two variants chosen at
 * construction. The top variant drops down under the anchor, and the bottom variant is placed from
 * the window's bottom-end corner. getPositionOffset measures the content, estimates how many lines
 * the text needs and sets the popup height. It then returns x, y and a flag for whether the line
 * count changed since the previous call. showSlidingToast uses those offsets to show the popup
 * with a fade-in. updatePosition reuses them to move the popup and reports false when the line
 * count changed. mTextLines and mHeightChanged carry state between these calls.
 */
package com.syrotro.pdf;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrotro.ui.device.DeviceInfo2;

import com.syrotro.utils.DpPxUtils;
import com.syrotro.utils.VivoPhoneToolsUtil;
import com.syrotro.utils.WidgetUtil;
import com.syrotro.vivo.pdf.R;

import emo.utils.UiUtil;

public class PdfPageSlidingToast extends PopupWindow {
    private final Activity mActivity;
    private final View mHost;

    private final View mContentView;

    private final boolean mIsTop;

    /**
     * Line count from the last getPositionOffset, starting at 1; each call compares against it to
     * set mHeightChanged.
     */
    private int mTextLines = 1;
    private boolean mHeightChanged = false;

    public PdfPageSlidingToast(Activity activity, View hostView, boolean isTop) {
        super(activity);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // Without clipping the popup may be placed partly past the screen edges.
        setClippingEnabled(false);

        // The bubble shape comes from the content view's background set below, so the window
        // background is transparent.
        Drawable dw = activity.getResources().getDrawable(android.R.color.transparent);
        setBackgroundDrawable(dw);
        mActivity = activity;
        mHost = hostView;
        mIsTop = isTop;
        mContentView = View.inflate(activity, R.layout.yozopdf_page_sliding_toast, null);
        mContentView.setBackgroundResource(isTop ?
                R.drawable.yozopdf_sliding_toast_text_top_background
                : R.drawable.yozopdf_sliding_toast_text_bottom_background);
        setContentView(mContentView);

        View closeIcon = mContentView.findViewById(R.id.sliding_toast_close);
        // The close icon's parent must use margin layout params or this cast throws; the margin
        // depends on the variant.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) closeIcon.getLayoutParams();
        int topMargin = activity.getResources()
                .getDimensionPixelSize(isTop ? R.dimen.yozopdf_sliding_toast_close_margin_top_normal_land :
                        R.dimen.yozopdf_sliding_toast_close_margin_top);
        lp.topMargin = topMargin;

        // Text weight and margins are applied before the first measurement in getPositionOffset.
        layoutText();

        closeIcon.setOnClickListener(this::onCloseClick);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * 计算弹窗位置偏移，返回 {x, y, 行数是否变化}
     */
    private int[] getPositionOffset(View anchor) {
        Rect anchorRect = new Rect();
        // Returns null when the anchor or the host is not visible on screen, or when there is no
        // host; both show and update then do nothing.
        if (anchor.getGlobalVisibleRect(anchorRect)) {
            Rect hostRect = new Rect();
            if (mHost != null && mHost.getGlobalVisibleRect(hostRect)) {
                // Unspecified measure specs give the natural single-line widths of the content and
                // the text, which the dp checks below compare.
                mContentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                TextView textView = mContentView.findViewById(R.id.sliding_toast_text);
                textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                int viewWidth = DpPxUtils.px2dip(mActivity, hostRect.width());
                int contentWidth = DpPxUtils.px2dip(mActivity, mContentView.getMeasuredWidth());
                boolean isMultiLine = false;
                // 判断是否多行
                if (contentWidth > 312 || contentWidth > viewWidth) {
                    int wrappedWidth = viewWidth;
                    if (contentWidth <= viewWidth) {
                        wrappedWidth = 312;
                    }
                    wrappedWidth -= 64;
                    int textAreaWidth = wrappedWidth - 22 - 16;
                    // Keeping two decimals means a ratio such as 1.004 becomes 1.00 and counts as
                    // one line, not two.
                    int lines = (int) Math.ceil((int) ((float) DpPxUtils.px2dip(mActivity, textView.getMeasuredWidth())
                            / textAreaWidth * 100.0F) / 100.0F);
                    mHeightChanged = lines != mTextLines;
                    mTextLines = lines;
                    if (lines > 1) {
                        isMultiLine = true;
                        int textHeight = textView.getMeasuredHeight();
                        // One extra text-line height per extra line: a 48 px content with 20 px
                        // lines and 3 lines gives 88 px.
                        setHeight(mContentView.getMeasuredHeight() + (mTextLines - 1) * textHeight);
                    }
                } else {
                    mHeightChanged = mTextLines != 1;
                    mTextLines = 1;
                }
                // A single line resets the height to wrap content, undoing a fixed height set by
                // an earlier multi-line call.
                if (!isMultiLine) {
                    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                if (mIsTop) {
                    // Sets the TextView's own paint to 14 sp so that measureText gives the raw
                    // text width. A single line trims the measured width by the slack around the
                    // text, while several lines use the 312 dp cap.
                    Paint paint = textView.getPaint();
                    int textSize = 14;
                    paint.setTextSize(textSize * mActivity.getResources().getDisplayMetrics().scaledDensity);
                    float textW = paint.measureText(textView.getText().toString());
                    int width = mContentView.getMeasuredWidth();
                    if (mTextLines <= 1) {
                        if (textView.getMeasuredWidth() > textW) {
                            width -= (textView.getMeasuredWidth() - textW);
                        }
                    } else {
                        width = DpPxUtils.dip2px(mActivity, 312);
                    }
                    // The x offset centres the popup under the anchor, so width 300 and anchor
                    // width 40 give -130; y places it 8 dp below.
                    return new int[]{-((width / 2) - anchor.getWidth() / 2), DpPxUtils.dip2px(mActivity, 8), mHeightChanged ? 1 : 0};
                } else {
                    int position = WidgetUtil.getNavigationBarStatus(mActivity);
                    boolean left = false;
                    boolean top = false;
                    boolean bottom = false;
                    boolean support = false;
                    // 根据虚拟按键所在位置区分
                    switch (position) {
                        // Codes 1, 2 and 3 set the bottom, top and left flags; any other value
                        // sets none, so the navigation height stays 0.
                        case 1:
                            bottom = true;
                            break;
                        case 2:
                            top = true;
                            break;
                        case 3:
                            left = true;
                            break;
                        default:
                            break;
                    }
                    // 存在虚拟按键时取虚拟按键高度
                    if (left || top || bottom) {
                        support = true;
                    }
                    int navigationHeight = 0;
                    if (support) {
                        navigationHeight = WidgetUtil.getNavigationBarHeight(mActivity);
                    }

                    // With Gravity.END, x counts leftward from the right edge. Host right 1080,
                    // anchor right 1000, anchor width 40 and density 1 give 80 - 45 + 20 = 55.
                    int x = hostRect.right - anchorRect.right -
                            DpPxUtils.dip2px(mActivity, 32)
                            - DpPxUtils.dip2px(mActivity, 11)
                            - DpPxUtils.dip2px(mActivity, 2) + anchor.getWidth() / 2;

                    // With Gravity.BOTTOM, y counts upward from the bottom edge: the
                    // host-bottom-to-anchor-top distance less 9 dp.
                    int y = hostRect.bottom - anchorRect.top -
                            DpPxUtils.dip2px(mActivity, 9);

                    UiUtil.WindowInfo windowInfo = new UiUtil.WindowInfo();
                    boolean isGetWindowInfo = UiUtil.fillWindowInfo(mActivity, windowInfo);
                    // Without window info, a bottom bar adds its height to y and a top bar to x.
                    // With mode 7, only a bottom bar adds to y. Otherwise positions 1 and 4 add to
                    // y for a bottom bar, and position 2 also adds to x for a top bar unless
                    // DeviceInfo2.isFolded is true. The left flag never changes the offsets.
                    if (isGetWindowInfo) {
                        if (windowInfo.windowMode != 7) {
                            switch (windowInfo.position) {
                                case 1:
                                    if (bottom) {
                                        y += navigationHeight;
                                    }
                                    break;
                                case 2:
                                    if (DeviceInfo2.isFolded(mActivity)) {
                                        if (bottom) {
                                            y += navigationHeight;
                                        }
                                    } else {
                                        if (bottom) {
                                            y += navigationHeight;
                                        }
                                        if (top) {
                                            x += navigationHeight;
                                        }
                                    }
                                    break;
                                case 4:
                                    if (bottom) {
                                        y += navigationHeight;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            if (bottom) {
                                y += navigationHeight;
                            }
                        }
                    } else {
                        if (bottom) {
                            y += navigationHeight;
                        }
                        if (top) {
                            x += navigationHeight;
                        }
                    }
                    return new int[]{x, y, mHeightChanged ? 1 : 0};
                }
            }
        }

        return null;
    }

    /**
     * Runs at construction and again on each successful updatePosition; only the margin for the
     * current variant is set.
     */
    private void layoutText() {
        TextView textView = mContentView.findViewById(R.id.sliding_toast_text);
        // 字体粗细
        VivoPhoneToolsUtil.setFontWeight(textView, 60);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
        if (mIsTop) {
            lp.topMargin = DpPxUtils.dip2px(mActivity, 5);
        } else {
            lp.bottomMargin = DpPxUtils.dip2px(mActivity, 12);
        }
        textView.setLayoutParams(lp);
    }

    public boolean isTop() {
        return mIsTop;
    }

    public void showSlidingToast(View anchorView) {
        showSlidingToast(anchorView, 0);
    }

    /** A bottom toast is raised by bottomMargin more (the navigation bar's height). */
    public void showSlidingToast(View anchorView, int bottomMargin) {
        int[] offset = getPositionOffset(anchorView);
        // A null offset means the anchor or host is off screen, and nothing is shown.
        if (offset != null && offset.length > 2) {
            if (mIsTop) {
                showAsDropDown(anchorView, offset[0], offset[1]);
            } else {
                showAtLocation(anchorView, Gravity.BOTTOM | Gravity.END, offset[0], offset[1] + bottomMargin);
            }
            //加载方式：渐现
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            // The 500 ms fade is attached to the content view rather than started here.
            animation.setDuration(500);
            mContentView.setAnimation(animation);
        }
    }

    /**
     * Returns false only when the line count changed; a null offset still returns true.
     * getPositionOffset stores the new count, so repeating the call with the same text then
     * returns true.
     */
    public boolean updatePosition(float alpha, View anchorView) {
        int[] offset = getPositionOffset(anchorView);
        if (offset != null && offset.length > 2) {
            if (offset[2] > 0) {
                // 行数发生变化，不能只更新位置
                return false;
            }

            layoutText();

            if (mIsTop) {
                // Only the top variant is moved; -1 keeps the current width and height.
                update(anchorView, offset[0], offset[1], -1, -1);
            }
        }

        return true;
    }

}
