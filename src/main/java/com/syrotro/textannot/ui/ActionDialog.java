/*
 * Shows a popup holding a horizontally scrolling row of buttons, separated by thin dividers,
 * placed next to a selection rectangle. Callers fill the row with addButton or setButtonsView, and
 * these build up dialogWidth. showbyRect, show and showDialogOnSS then work out a position and all
 * pass it to showbyxy. That method clamps the position into the parent's visible rect, restyles
 * the row's ends, shows the window and fades it in. Every dismissal goes through one wrapper
 * listener, which clears isShowing and calls the registered listeners. removeAll clears the row
 * and moves the work onto the main thread when it is called from another thread.
 */
package com.syrotro.textannot.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.syrotro.office.base.R;
import com.syrotro.utils.VivoPhoneToolsUtil;

import emo.main.Utils;

import java.util.ArrayList;

public class ActionDialog extends PopupWindow {
    public static final int LEFT = 1;
    public static final int CENTER = 2;
    public static final int RIGHT = 3;
    public static final int LEFT_ARROW = 4;
    public static final int NORMAL = 5;
    /**
     * The only tag value addButton checks: a down arrow is drawn at the button's end and the
     * button is made 20 px wider.
     */
    public static final int DROPABLE = 6;


    private HorizontalScrollView iLayout;
    private LinearLayout buttonLayout;
    private static ActionDialog instance;
    private View[] buttons;
    private Context iContext;
    private int dialogWidth;
    /**
     * Counts children still in buttonLayout but already queued for removal on the main thread. It
     * is volatile because removeAll writes it on a background thread and the posted runnable
     * writes it again on the main thread.
     */
    private volatile int pendingRemoval;
    private int showX;
    private int showY;
    private int type;
    /**
     * Listeners run in insertion order; addOnDismissListener rejects an instance that is already
     * present.
     */
    private ArrayList<OnDismissListener> dismissListeners = new ArrayList<OnDismissListener>();
    private AdjustPosition adjustPosition;
    private static final int yGap = 70;
    /**
     * These sizes are static, so each constructor call overwrites them for every instance; get_h
     * and getDialogHeight read whichever values were set last.
     */
    private static int BT_WIDTH = 105;
    private static int BT_HEIGHT = 70;
    private static int BT_SEPARATE = 42;
    private int mDividerWidth;

    private boolean isShowing = false;

    /**
     * Installed once in the constructor as the PopupWindow's only dismiss listener, so isShowing
     * is reset before any registered listener runs.
     */
    private OnDismissListener dismissListenerWrap = new OnDismissListener() {
        @Override
        public void onDismiss() {
            isShowing = false;
            for (OnDismissListener listener : dismissListeners) {
                listener.onDismiss();
            }
        }
    };

    @SuppressLint("UseCompatLoadingForDrawables")
    public ActionDialog(Context context, final int height) {
        super(context);
        setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        this.iContext = context;



        // The height passed in sets the row height, the button height (10 px less), the divider
        // margins and the value of get_h.
        BT_HEIGHT = height;
        BT_WIDTH = context.getResources().getDimensionPixelSize(R.dimen.yozo_ui_pop_menu_button_width);
        BT_SEPARATE = context.getResources().getDimensionPixelSize(R.dimen.a0000_copypaste_separate_height);

        mDividerWidth = context.getResources().getDimensionPixelOffset(R.dimen.yozo_ui_dp_1);

        setOutsideTouchable(false);


        iLayout = new HorizontalScrollView(iContext);
        iLayout.setHorizontalScrollBarEnabled(false);
        iLayout.fullScroll(View.FOCUS_LEFT);
        buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The margins keep the buttons clear of the edges of the bubble background that is set on
        // the scroll view.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, BT_HEIGHT);
        lp.topMargin = Utils.dip2px(iContext, 16);
        lp.bottomMargin = Utils.dip2px(iContext, 18);
        lp.leftMargin = Utils.dip2px(iContext, 10);
        lp.rightMargin = Utils.dip2px(iContext, 10);
        buttonLayout.setLayoutParams(lp);

        buttonLayout.setGravity(Gravity.CENTER_VERTICAL);

        iLayout.addView(buttonLayout);
        iLayout.setBackgroundResource(com.syrotro.vivo.pdf.R.drawable.vivo_pop_menu_phone);

        this.setContentView(iLayout);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Calls super directly because this class's own setOnDismissListener override throws.
        super.setOnDismissListener(dismissListenerWrap);
    }

    /**
     * Rounds to the nearest pixel, for example 52 dip at density 2.75 gives 143.0 + 0.5, which
     * truncates to 143.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Releases the context and views held by the static instance and clears it; does nothing when
     * instance is already null.
     */
    public static void dispose() {
        if (instance != null) {
            instance.iContext = null;
            instance.iLayout = null;
            instance.buttonLayout = null;
            instance = null;
        }
    }

    /**
     * Returns the computed x and y before the padding and yOffset adjustments and before
     * showbyxy's vertical clamp. Both rects must be in the same coordinate space that
     * showAtLocation uses.
     */
    public int[] showbyRect(View parentView, Rect viewRect, Rect selectRect) {

        Resources res = iContext.getResources();
        float dip = res.getDisplayMetrics().density;
        int selectBottom = selectRect.bottom;
        int selectTop = selectRect.top;
        int selectRight = selectRect.right;
        int selectLeft = selectRect.left;
        int xx = selectRect.right - selectRect.left;
        int showWidth = get_w();
        int showHeight = get_h();
        int x;
        int y;
        int yOffset;
        // get_gap is in dip, so at density 3 the 50 dip gap becomes 150 px.
        int gap = (int) (dip * get_gap());

        // When the popup fits neither above nor below the selection, it is placed over the view's
        // midline. With view top 0 and bottom 2000, showHeight 200 and gap 150, y becomes 1000 -
        // 350 = 650.
        if (viewRect.contains(selectRect)) {
            //选区完全在view里
            if (selectTop - (showHeight + gap) > viewRect.top) {
                //分两种情况，一种向上，一种向下
                //向上
                x = selectLeft + xx / 2 - showWidth / 2;
                y = selectTop - (showHeight + gap);
                // Shifting by the background padding puts the visible bubble, not its padded
                // bounds, a gap away from the selection.
                yOffset = -iLayout.getPaddingBottom();
            } else if (selectBottom + (showHeight + gap) < viewRect.bottom) {
                //向下
                x = selectLeft + xx / 2 - showWidth / 2;
                y = selectBottom + gap;
                yOffset = -iLayout.getPaddingTop();
            } else {
                //向上，但选区内
                x = selectLeft + xx / 2 - showWidth / 2;
                y = viewRect.top + (viewRect.bottom - viewRect.top) / 2 - (showHeight + gap);
                yOffset = 0;
            }
        } else {
            // When the selection runs past a view edge, the popup is centered on the part still
            // visible. With selectLeft 800, view right 1080 and showWidth 300, x = 800 + 140 - 150
            // = 790.
            if (selectRight < viewRect.right && selectLeft > viewRect.left) {
                //选区竖切
                x = selectLeft + xx / 2 - showWidth / 2;
            } else if (selectRight > viewRect.right && selectLeft > viewRect.left) {
                //选区向右出屏
                x = selectLeft + (viewRect.right - selectLeft) / 2 - showWidth / 2;
            } else if (selectRight < viewRect.right && selectLeft < viewRect.left) {
                //选区向左出屏
                x = selectRight - showWidth / 2 - (selectRight - viewRect.left) / 2;
            } else {
                //其他情况，水平居中于view
                x = viewRect.left + (viewRect.right - viewRect.left) / 2 - showWidth / 2;
            }

            // Vertical placement for a selection that is only partly inside the view: above if
            // there is room, below if not, and tied to whichever edge stays visible when the other
            // is cut off.
            if (selectBottom < viewRect.bottom && selectTop > viewRect.top) {
                //分两种情况，一种向上，一种向下
                if (selectTop - (showHeight + gap) > viewRect.top) {
                    //向上
                    y = selectTop - (showHeight + gap);
                    yOffset = -iLayout.getPaddingBottom();
                } else {
                    //向下
                    y = selectBottom + gap;
                    yOffset = iLayout.getPaddingTop();
                }
            } else if (selectBottom > viewRect.bottom && selectTop > viewRect.top) {
                y = selectTop - (showHeight + gap);
                yOffset = -iLayout.getPaddingBottom();
            } else if (selectBottom < viewRect.bottom && selectTop < viewRect.top) {
                y = selectBottom + gap;
                yOffset = iLayout.getPaddingTop();
            } else {
                y = viewRect.top + (viewRect.bottom - viewRect.top) / 2 - (showHeight + gap);
                yOffset = 0;
            }
        }


        //屏幕右跑出
        if (x + showWidth > viewRect.right) {
            x = viewRect.right - showWidth;
        }

        //屏幕下跑出
        if (y + showHeight > viewRect.bottom) {
            y = viewRect.bottom - showHeight;
        }


        // Subtracting the left padding lines the visible content, not the padded background, up
        // with x.
        showbyxy(parentView, x - iLayout.getPaddingLeft(), y + yOffset);

        return new int[]{x, y};
    }

    private int get_w() {
        return dialogWidth;
    }

    public int get_h() {
        return BT_HEIGHT;
    }


    /**
     * Fixed gap in dip between the selection and the popup.
     */
    private int get_gap() {
        return 50;
    }


    private void showbyxy(final View parentView, int x, int y) {

        showbyxy(parentView, x, y, dialogWidth);
    }

    /**
     * Restyles the buttons first, then returns without showing if parentView is null. A dialog
     * shorter than the parent's visible rect is kept inside it: with rect 100 to 1900 and height
     * 220, y 50 becomes 100 and y 1800 becomes 1680. A taller dialog is centered on the rect.
     */
    private void showbyxy(final View parentView, int x, int y, int width) {
        setButtonBackground();
        final Rect rect = new Rect();
        if (parentView == null) {
            return;
        }
        // Global visible coordinates match showAtLocation with NO_GRAVITY, which places the window
        // by screen position.
        parentView.getGlobalVisibleRect(rect);

        int dh = getDialogHeight();
        if (dh < rect.height()) {
            if (y < rect.top) {
                y = rect.top;
            }
            if (getDialogHeight() + y > rect.bottom) {
                y = rect.bottom - getDialogHeight();
            }
        } else {
            y = rect.top + (rect.height() - dh) / 2;
        }

        this.showAtLocation(parentView, Gravity.NO_GRAVITY, x, y);
        this.showX = x;
        this.showY = y;

        // A 300 ms fade-in on the content; the window itself is already on screen by now.
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(300);
        iLayout.setAnimation(animation);

        isShowing = true;
    }

    /**
     * Rows built by addButton hold buttons at even indices and dividers at odd ones. Five children
     * (three buttons) therefore give index 0 the left shape, index 2 the center shape and index 4
     * the right shape, while dividers 1 and 3 are skipped.
     */
    private void setButtonBackground() {
        // 设置第一个和最后一个button的背景，中间偶数位置的设置居中背景
        if (buttonLayout != null) {
            int childCount = buttonLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                int backgroudId = 0;
                View child = buttonLayout.getChildAt(i);
                if (i == 0) {
                    backgroudId = com.syrotro.vivo.pdf.R.drawable.yozo_ui_pdf_pop_menu_btn_bkg_left_selector;
                } else if (i == childCount - 1) {
                    backgroudId = com.syrotro.vivo.pdf.R.drawable.yozo_ui_pdf_pop_menu_btn_bkg_right_selector;
                } else if(i % 2 ==0) {
                    backgroudId = R.drawable.yozo_ui_pop_menu_btn_bkg_center_selector;
                } else {
                    continue;
                }
                child.setBackgroundResource(backgroudId);
            }
        }
    }

    /**
     * Near the top (y under 200) the popup is pushed down by 50 + BT_HEIGHT before yGap is
     * subtracted. With BT_HEIGHT 120, y 150 becomes 250 and y 500 becomes 430. x is then centered
     * on the given point using dialogWidth.
     */
    public void show(View parentView, int x, int y) {
        if (y < 200)//上方不够显示
        {
            y = y + 50;
            y += BT_HEIGHT;
        }
        y -= yGap;//放到单行上方，不遮盖选择
        x = x - (dialogWidth / 2);
        showbyxy(parentView, x, y);
    }

    public void showDialogOnSS(View parentView, int x, int y) {
        showbyxy(parentView, x, y, dialogWidth);
    }

    /**
     * Each call after the first adds a divider and then the button, and adds both widths to
     * dialogWidth. The icon shown above the text is chosen by matching the text against localized
     * labels. For any non-null text the width argument is replaced by 52 dip.
     */
    public View addButton(String text, int button_width, int tagType) {
        int button_height = BT_HEIGHT - 10;
        Button bt = new Button(iContext);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            bt.setStateListAnimator(null);
        }

        // Children queued for removal are not counted, so the first button added after an
        // off-thread removeAll gets no leading divider. With 5 queued children the first add sees
        // 5 > 5, which is false, and the next sees 6 > 5.
        if (buttonLayout.getChildCount() > pendingRemoval) {
            //分隔符
            ImageView lineView = new ImageView(iContext);
            lineView.setImageResource(com.syrotro.vivo.pdf.R.color.yozopdf_textannot_popover_divide_color);
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(mDividerWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            lineParams.gravity = Gravity.CENTER_VERTICAL;
            // Centers a BT_SEPARATE-tall line in the row: BT_HEIGHT 120 and BT_SEPARATE 42 give 39
            // px above and below.
            lineParams.topMargin = (BT_HEIGHT - BT_SEPARATE) / 2;
            lineParams.bottomMargin = (BT_HEIGHT - BT_SEPARATE) / 2;
            lineView.setLayoutParams(lineParams);
            buttonLayout.addView(lineView);
            dialogWidth += mDividerWidth;
        }

        VivoPhoneToolsUtil.setFontWeight(bt, 65);
        bt.setText(text);
        if (text.equals(buttonLayout.getResources().getString(R.string.yozopdf_textannot_popovermenu_cut))) {
            bt.setCompoundDrawablesRelativeWithIntrinsicBounds(null, buttonLayout.getResources()
                    .getDrawable(R.drawable.ic_cut), null, null);
        } else if (text.equals(buttonLayout.getResources().getString(R.string.yozopdf_textannot_popovermenu_select))) {
            bt.setCompoundDrawablesRelativeWithIntrinsicBounds(null, buttonLayout.getResources()
                    .getDrawable(R.drawable.ic_select), null, null);
        } else if (text.equals(buttonLayout.getResources().getString(R.string.yozopdf_textannot_popovermenu_select_all))) {
            bt.setCompoundDrawablesRelativeWithIntrinsicBounds(null, buttonLayout.getResources()
                    .getDrawable(R.drawable.ic_select_all), null, null);
        } else if (text.equals(buttonLayout.getResources().getString(R.string.yozopdf_textannot_popovermenu_copy)) ||
                text.equals(buttonLayout.getResources().getString(R.string.yozopdf_textannot_popovermenu_copy))) {
            bt.setCompoundDrawablesRelativeWithIntrinsicBounds(null, buttonLayout.getResources()
                    .getDrawable(R.drawable.ic_copy_vivo), null, null);
        } else if (text.equals(buttonLayout.getResources().getString(R.string.yozopdf_textannot_popovermenu_paste))) {
            bt.setCompoundDrawablesRelativeWithIntrinsicBounds(null, buttonLayout.getResources()
                    .getDrawable(R.drawable.ic_paste), null, null);
        } else if (text.equals(buttonLayout.getResources().getString(R.string.yozopdf_textannot_popovermenu_delete))) {
            bt.setCompoundDrawablesRelativeWithIntrinsicBounds(null, buttonLayout.getResources()
                    .getDrawable(R.drawable.ic_delete), null, null);
        } else if (text.equals(buttonLayout.getResources().getString(R.string.yozopdf_textannot_popovermenu_color))) {
            bt.setCompoundDrawablesRelativeWithIntrinsicBounds(null, buttonLayout.getResources()
                    .getDrawable(R.drawable.ic_font_color), null, null);
        } else if (text.equals(buttonLayout.getResources().getString(R.string.yozopdf_textannot_popovermenu_font_increase))) {
            bt.setCompoundDrawablesRelativeWithIntrinsicBounds(null, buttonLayout.getResources()
                    .getDrawable(R.drawable.select_font_increase), null, null);
        } else if (text.equals(buttonLayout.getResources().getString(R.string.yozopdf_textannot_popovermenu_font_decrease))) {
            bt.setCompoundDrawablesRelativeWithIntrinsicBounds(null, buttonLayout.getResources()
                    .getDrawable(R.drawable.select_font_decrease), null, null);
        }
        bt.setTextColor(iContext.getResources()
                .getColorStateList(com.syrotro.vivo.pdf.R.color.yozo_ui_pdf_pop_text_color));

        // The select label uses 20 dip text with no vertical padding; every other label uses 11
        // dip.
        float textSize = 11f;
        if (text.equals(buttonLayout.getResources().getString(R.string.yozo_ui_str_wp_select))) {
            textSize = 20f;
            bt.setPadding(bt.getPaddingLeft(), 0, bt.getPaddingRight(), 0);
        }
        bt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        bt.setGravity(Gravity.CENTER);
        bt.setSingleLine(true);


        if (text != null) {
            bt.getPaint().setTextSize(bt.getTextSize());
            button_width = dip2px(iContext, 52f);

        }
        if (tagType == ActionDialog.DROPABLE) {
            Drawable downDrawable = iContext.getResources().getDrawable(R.drawable.yozo_ui_icon_arrow_down);
            downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
            bt.setCompoundDrawables(null, null, downDrawable, null);
            bt.setPadding(20, 0, 0, 0);
            button_width += 20;
        }
        bt.setPadding(0,0,0,0);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(button_width, button_height);
        lp.gravity = Gravity.CENTER_VERTICAL;
        Utils.setNightModeView(iContext,bt,0);
        bt.setLayoutParams(lp);
        buttonLayout.addView(bt);
        buttonLayout.requestFocus();
        // dialogWidth is the total of all dividers and buttons; get_w and show use it to center
        // the popup.
        dialogWidth += button_width;
        return bt;

    }


    /**
     * Measures the supplied view with AT_MOST and the largest size a MeasureSpec can hold to get
     * its natural width. That width replaces dialogWidth rather than adding to it.
     */
    public void setButtonsView(View buttonsLayout) {
        buttonLayout.addView(buttonsLayout);
        buttonLayout.requestFocus();
        buttonsLayout.measure(View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST));
        dialogWidth = buttonsLayout.getMeasuredWidth();

    }

    /**
     * dialogWidth is reset at once, even when the views are removed later. Off the main thread the
     * current children are captured and removed in a posted runnable, and pendingRemoval counts
     * them until then. Math.max keeps the count from going negative if a main-thread removeAll has
     * already set it to 0.
     */
    public void removeAll() {
        dialogWidth = 0;
        if (buttonLayout != null && buttonLayout.getChildCount() > 0) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                buttonLayout.removeAllViews();
                pendingRemoval = 0;
            } else {
                //非主线程时切换到主线程移除
                final View[] oldChildren = new View[buttonLayout.getChildCount()];
                for (int i = 0; i < oldChildren.length; i++) {
                    oldChildren[i] = buttonLayout.getChildAt(i);
                }
                pendingRemoval = oldChildren.length;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (View child : oldChildren) {
                            buttonLayout.removeView(child);
                        }
                        pendingRemoval = Math.max(0, pendingRemoval - oldChildren.length);
                    }
                });
            }
        }
    }

    public View[] getButtons() {
        return buttons;
    }

    public void setButtons(View[] buttons) {
        this.buttons = buttons;
    }

    /**
     * Adds the background's bottom padding twice, once for each of the top and bottom.
     */
    public int getDialogHeight() {
        return BT_HEIGHT + iLayout.getPaddingBottom() * 2;
    }

    public int getDialogWidth() {
        return dialogWidth;
    }

    /**
     * Negative x is reported as 0; y is returned unchanged.
     */
    public int getShowX() {
        return showX < 0 ? 0 : showX;
    }

    public int getShowY() {
        return showY;
    }

    public boolean getShowing() {
        return isShowing;
    }

    /**
     * The contains check keeps one registration per listener, so remove needs only one call to
     * drop it.
     */
    public void addOnDismissListener(OnDismissListener dismissListener) {
        if (!dismissListeners.contains(dismissListener)) {
            dismissListeners.add(dismissListener);
        }
    }

    public void removeOnDismissListener(OnDismissListener dismissListener) {
        dismissListeners.remove(dismissListener);
    }

    /**
     * Throws so that the wrapper installed in the constructor cannot be replaced; listeners are
     * managed through addOnDismissListener and removeOnDismissListener.
     */
    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        throw new UnsupportedOperationException("该方法被征用，请使用addOnDismissListener代替。");
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * setup registers this object on the anchor view's layout changes and on the popup's
     * dismissal; dismissal removes it from the anchor and drops the reference.
     */
    private class AdjustPosition implements View.OnLayoutChangeListener, OnDismissListener {

        private int y;
        private View anchorView;

        @Override
        public void onLayoutChange(final View v, final int left, final int top, final int right, final int bottom,
                                   final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
        }

        public void setup(View anchorView, int y) {
            this.y = y;
            this.anchorView = anchorView;
            this.anchorView.addOnLayoutChangeListener(this);
            addOnDismissListener(this);
        }

        @Override
        public void onDismiss() {
            if (anchorView != null) {
                anchorView.removeOnLayoutChangeListener(this);
                anchorView = null;
            }
        }
    }
}
