/*
 * Shows a small floating popup with a delete button next to a selected signature, built in code
 * rather than from a layout. The constructor builds a horizontal scroll container that holds a row
 * of buttons. It then adds the delete button, wires it to the caller's click listener and styles
 * the ends of the row. setDialogLocation measures the container and places it above the given
 * rectangle, or below it when there is no room. It then clamps the position to the screen, adjusts
 * for navigation-bar or cutout insets and fades the popup in. BT_HEIGHT and BT_SEPARATE are
 * static, so each construction rewrites them for every instance.
 */
package com.syrotro.pdf;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.AlphaAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syrotro.ui.device.DeviceInfo2;

import com.syrotro.utils.VivoPhoneToolsUtil;
import com.syrotro.utils.WidgetUtil;
import com.syrotro.vivo.pdf.R;

public class PdfSignatureSelectedDialog extends PopupWindow implements View.OnClickListener {

    protected HorizontalScrollView iLayout;
    protected LinearLayout buttonLayout;
    protected int mDividerWidth;
    private Context mContext;
    protected View mBtnDelete;
    private View.OnClickListener mOnClickListener;
    private View mHost;
    protected static int BT_HEIGHT = 48;
    protected static int BT_SEPARATE = 42;

    public PdfSignatureSelectedDialog(Context context, View host, View.OnClickListener onClickListener, boolean isNightMode) {
        super(context);
        mContext = context;
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mHost = host;
        mOnClickListener = onClickListener;
        initView(isNightMode);
        init();
    }

    /**
     * initView must run first, because it creates buttonLayout, which addDeleteButton and
     * setButtonBackground both use.
     */
    private void init() {
        mBtnDelete = addDeleteButton();
        mBtnDelete.setOnClickListener(mOnClickListener);
        setButtonBackground();
    }

    protected void initView(boolean isNightMode) {
        setBackgroundDrawable(mContext.getResources().getDrawable(android.R.color.transparent));
        // Resource pixel sizes replace the static defaults; the divider padding and the vertical
        // offset in setDialogLocation read these values.
        BT_HEIGHT = mContext.getResources().getDimensionPixelSize(R.dimen.yozopdf_pop_menu_button_height);
        BT_SEPARATE = mContext.getResources().getDimensionPixelSize(R.dimen.yozopdf_copypaste_separate_height);
        mDividerWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.yozopdf_ui_dp_1);
        setOutsideTouchable(true);
        iLayout = new HorizontalScrollView(mContext);
        iLayout.setHorizontalScrollBarEnabled(false);
        iLayout.fullScroll(View.FOCUS_LEFT);
        buttonLayout = new LinearLayout(mContext);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);//水平布局
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BT_HEIGHT);
        lp.leftMargin = emo.main.Utils.dip2px(mContext, 10f);
        lp.rightMargin = emo.main.Utils.dip2px(mContext, 10f);
        buttonLayout.setLayoutParams(lp);
        buttonLayout.setGravity(Gravity.CENTER_VERTICAL);
        iLayout.addView(buttonLayout);
        iLayout.setBackgroundResource(R.drawable.vivo_pop_menu_phone);
        emo.main.Utils.setNightModeView(mContext, iLayout, 0);
        setContentView(iLayout);
        if (isNightMode) {
            Paint paint = new Paint();
            // Each output color channel becomes 255 minus its input and alpha is unchanged, so
            // white turns black for night mode.
            ColorMatrix matrixA = new ColorMatrix( // 负片
                    new float[] { //
                            -1, 0, 0, 0, 255, //R
                            0, -1, 0, 0, 255, //G
                            0, 0, -1, 0, 255, //B
                            0, 0, 0, 1, 0 //A
                    });
            paint.setColorFilter(new ColorMatrixColorFilter(matrixA));
            // The filter takes effect through a hardware layer that uses this paint, so the whole
            // popup, children included, is drawn inverted.
            iLayout.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
    }

    private View addDeleteButton() {
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.yozopdf_pop_menu_item_margin_left);
        int paddingVer = mContext.getResources().getDimensionPixelSize(R.dimen.yozopdf_pop_menu_item_margin_top);

        int layoutHeight = mContext.getResources().getDimensionPixelSize(R.dimen.yozopdf_pop_menu_button_width);

        // A divider is added only when the row already has a child, so no divider comes before the
        // first button.
        if (buttonLayout.getChildCount() > 0) {
            ImageView divider = new ImageView(mContext);
            divider.setBackgroundResource(R.color.yozo_ui_dialog_bg_color);
            divider.setImageResource(R.color.yozo_ui_pop_menu_divider_n);
            // Equal top and bottom padding leaves BT_SEPARATE of visible line centered in
            // BT_HEIGHT; for example, 48 and 42 give 3 pixels above and 3 below.
            divider.setPadding(0, (BT_HEIGHT - BT_SEPARATE) / 2, 0, (BT_HEIGHT - BT_SEPARATE) / 2);
            LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(mDividerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            dlp.gravity = Gravity.CENTER_VERTICAL;
            divider.setLayoutParams(dlp);
            emo.main.Utils.setNightModeView(mContext, divider, 0);
            buttonLayout.addView(divider);
        }
        TextView tvBtn = new TextView(mContext);
        tvBtn.setText(R.string.a0000_delete);
        tvBtn.setCompoundDrawablesRelativeWithIntrinsicBounds(null, mContext.getDrawable(R.drawable.ic_delete), null, null);
        tvBtn.setTextColor(ContextCompat.getColor(mContext, R.color.yozo_ui_text_color_333333));
        tvBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        tvBtn.setGravity(Gravity.CENTER);
        tvBtn.setBackgroundColor(ContextCompat.getColor(mContext, R.color.yozo_ui_dialog_bg_color));
        tvBtn.setPadding(0, 0, 0, 0);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.leftMargin = padding;
        lp.rightMargin = padding;
        lp.topMargin = paddingVer;
        lp.bottomMargin = paddingVer;
        emo.main.Utils.setNightModeView(mContext, tvBtn, 0);
        tvBtn.setLayoutParams(lp);
        buttonLayout.addView(tvBtn);
        VivoPhoneToolsUtil.setFontWeight(tvBtn, 65);
        return tvBtn;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Picks a background by position. Index 0 gets the single-button selector when it is the only
     * child, otherwise the left one. The last child gets the right one, and other even indexes get
     * the center one. Odd indexes, where dividers sit, are skipped. With just the delete button
     * the count is 1, so it takes the single selector; a row of button, divider, button gets left,
     * skipped, right.
     */
    protected void setButtonBackground() {
        if (buttonLayout == null)
            return;

        int backgroundResId;
        int children = buttonLayout.getChildCount();
        for (int i = 0; i < children; i++) {
            View child = buttonLayout.getChildAt(i);
            if (i == 0) {
                backgroundResId = children == 1 ? R.drawable.yozopdf_pop_menu_btn_bkg_selector : R.drawable.yozopdf_pop_menu_btn_bkg_left_selector;
            } else if (i == children - 1) {//Last one
                backgroundResId = R.drawable.yozopdf_pop_menu_btn_bkg_right_selector;
            } else if (i % 2 == 0) {
                backgroundResId = R.drawable.yozopdf_pop_menu_btn_bkg_center_selector;
            } else {
                continue;
            }
            child.setBackgroundResource(backgroundResId);
        }
    }

    /**
     * topOffset is the smallest y the popup may take, and bottomOffset is subtracted from
     * whichever y is chosen.
     */
    public void setDialogLocation(RectF rect, int topOffset, int bottomOffset) {
        int version = Build.VERSION.SDK_INT;
        //获取mHost的大小
        Rect hostRect = new Rect();
        mHost.getGlobalVisibleRect(hostRect);

        // The popup has not been laid out yet, so it is measured with no constraints to get its
        // natural width and height.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        iLayout.measure(unspecified, unspecified);
        Rect popRect = new Rect(0, 0, iLayout.getMeasuredWidth(), iLayout.getMeasuredHeight());

        int yDiff = (hostRect.width() - popRect.width()) / 2;
        int xDiff = (hostRect.height() - popRect.height()) / 2;

        // Centers the popup horizontally on rect: left 100 and width 200 with a popup 300 wide
        // give 200 - 150 = 50.
        int xPos = (int) (rect.left + rect.width() / 2) - popRect.width() / 2;
        // The default spot is one and a half button heights above rect: top 500, BT_HEIGHT 48 and
        // bottomOffset 20 give 500 - 72 - 20 = 408.
        int yPos = Math.round(rect.top) - BT_HEIGHT * 3 / 2 - bottomOffset;
        int bottomMenuHeight = mContext.getResources().getDimensionPixelSize(R.dimen.yozo_ui_bottom_toolbar_height);
        int mTotalHeight = mContext.getResources().getDisplayMetrics().heightPixels;

        int adjustWidth = 0;
        int cutoutAdjustWidth = 0;
        // On an unfolded device the horizontal shift follows the navigation bar's side; on a
        // folded one only the display cutout counts.
        if (!DeviceInfo2.isFolded(mContext)) {
            // 导航栏状态：2 在右侧，3 在左侧
            if (WidgetUtil.getNavigationBarStatus(mContext) == 2) {
                adjustWidth = WidgetUtil.getNavigationBarHeight(mContext);
            } else if (WidgetUtil.getNavigationBarStatus(mContext) == 3) {
                adjustWidth = -WidgetUtil.getNavigationBarHeight(mContext);
            } else {
                adjustWidth = 0;
            }
            if (version >= Build.VERSION_CODES.R) {
                if (mContext instanceof PDFActivityNormal) {
                    WindowInsets rootWindowInsets = ((PDFActivityNormal) mContext).getWindow().getDecorView().getRootWindowInsets();
                    if (rootWindowInsets != null) {
                        Insets insets = rootWindowInsets.getInsets(WindowInsets.Type.navigationBars());
                        // From Android R on, the actual navigation-bar insets, right minus left,
                        // replace the status-based value, so a bar on the left gives a negative
                        // shift.
                        adjustWidth = insets != null ? insets.right - insets.left : 0;
                    }
                }
            }
        } else {
            if (version >= Build.VERSION_CODES.R) {
                if (mContext instanceof PDFActivityNormal) {
                    WindowInsets rootWindowInsets = ((PDFActivityNormal) mContext).getWindow().getDecorView().getRootWindowInsets();
                    Insets insets = rootWindowInsets != null ? rootWindowInsets.getInsets(WindowInsets.Type.displayCutout()) : null;
                    cutoutAdjustWidth = insets != null ? insets.right - insets.left : 0;
                }
            }
        }

        // When there is not enough room above, the popup moves below rect and is then clamped to
        // topOffset or to just above the bottom toolbar.
        if (yPos <= topOffset) {
            yPos = (int) rect.bottom - bottomOffset;
            if (yPos < topOffset) {
                yPos = topOffset;
            } else if (yPos > (mTotalHeight - bottomMenuHeight) - popRect.height()) {
                yPos = (mTotalHeight - bottomMenuHeight) - popRect.height();
                // 横屏时再上移菜单高度的 1/8
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    yPos = yPos - popRect.height() / 8;
                }
            }
        } else if (yPos > (mTotalHeight - bottomMenuHeight) - popRect.height()) {
            yPos = (mTotalHeight - bottomMenuHeight) - popRect.height();
            // 横屏时再上移菜单高度的 1/8
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                yPos = yPos - popRect.height() / 8;
            }
        }

        // The x offset subtracts yDiff, which is half the width difference between host and popup,
        // and half of each inset shift; y is shifted by the host's top.
        showAtLocation(mHost, Gravity.TOP, xPos - yDiff - adjustWidth / 2 - cutoutAdjustWidth / 2, yPos + mHost.getTop());
        // Fades the content in over 300 milliseconds once it is shown.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(300);
        iLayout.setAnimation(alphaAnimation);
    }
}
