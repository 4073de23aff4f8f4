/*
 * Shows a single shared popup strip of text buttons (copy, paste and similar) next to a selection
 * or caret, and keeps it inside the visible screen area. Callers get the instance with
 * getCreateInstance, clear it with removeAll, add buttons with addButton (each call grows
 * dialogWidth), then call one of the show methods, which all end in showbyxy. On phones the strip
 * sits in an observed scroll view with left and right arrows, and the arrows follow the scroll
 * position through onScrollChanged and onClick. Dismissal is fanned out to every listener
 * registered through addOnDismissListener. On app type 1, an AdjustPosition helper asks the anchor
 * to refresh the popup when the anchor's layout moves.
 */
package com.syrotro.ui.cmcc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.syrotro.office.base.R;
import com.syrotro.ui.widget.ObserveHorizontalScrollView;
import com.syrotro.utils.VivoPhoneToolsUtil;

import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.main.Utils;
import emo.main.YozoApplication;
import emo.simpletext.control.SimpleTextView;

import java.util.ArrayList;

public class CopyPasteDialog extends PopupWindow implements View.OnClickListener, ObserveHorizontalScrollView.ScrollViewListener {
    public static final int LEFT = 1;
    public static final int CENTER = 2;
    public static final int RIGHT = 3;
    public static final int LEFT_ARROW = 4;
    public static final int NORMAL = 5;

    private Context iContext;
    private HorizontalScrollView iLayout;
    private LinearLayout buttonLayout;
    // 分割线的宽度
    private int mDividerWidth;

    private static final int yGap = 70;

    /**
     * Single shared popup; getCreateInstance replaces it when the context changes, and dispose
     * drops it.
     */
    private static CopyPasteDialog instance = null;

    /**
     * Flag read back by callers; AdjustPosition sets it to true when the anchor moves, and
     * closeCopyPasteInstance clears it.
     */
    private boolean isneedshow;
    private int type;

    private View contentView;

    private View arrow_left;

    private View arrow_right;

    /**
     * Total content width, copied from dialogWidth after showing; onScrollChanged compares it with
     * the scroll offset to tell when the right end is reached.
     */
    private int scrollWidth = 0;

    private AdjustPosition adjustPosition;


    private IconButton arrowLayout;

    /**
     * Listeners called in insertion order on dismiss; addOnDismissListener keeps out duplicates.
     */
    private ArrayList<OnDismissListener> dismissListeners = new ArrayList<OnDismissListener>();


    /**
     * Only this wrapper is ever handed to PopupWindow, so several parties can listen to the one
     * dismiss callback.
     */
    private OnDismissListener dismissListenerWrap = new OnDismissListener() {
        @Override
        public void onDismiss() {
            for (OnDismissListener listener : dismissListeners) {
                listener.onDismiss();
            }
        }
    };

    /**
     * Private so that getCreateInstance controls creation. The phone branch inflates a layout with
     * arrows, and the other branch builds a plain scroll view around a horizontal button row
     * BT_HEIGHT tall.
     */
    private CopyPasteDialog(Context context) {
        super(context);
        setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        CARET_HANDLE_HEIGHT = context.getResources().getDrawable(R.drawable.a0000_select_control_wp_for_pad).getIntrinsicHeight();

        iContext = context;
        mDividerWidth = iContext.getResources().getDimensionPixelOffset(R.dimen.yozo_ui_dp_1);

        setOutsideTouchable(true);
        if (SystemConfig.PHONE) {
            contentView = View.inflate(context, R.layout.yozo_ui_phone_layout_copy_paste_dialog, null);
            iLayout = (HorizontalScrollView) contentView.findViewById(R.id.scrollView_pop);
            iLayout.setHorizontalScrollBarEnabled(false);
            iLayout.fullScroll(HorizontalScrollView.FOCUS_LEFT);
            buttonLayout = (LinearLayout) contentView.findViewById(R.id.layout_button);
            arrow_left = contentView.findViewById(R.id.yozo_ui_phone_id_layout_arrow_left);
            arrow_right = contentView.findViewById(R.id.yozo_ui_phone_id_layout_arrow_right);
            // A drag clears the "jumped to right end" flag, so onScrollChanged goes back to its
            // plain end-of-content test.
            iLayout.setOnTouchListener(CopyPasteDialog.this::onScrollTouch);
            ((ObserveHorizontalScrollView)iLayout).setScrollViewListener(this);
            arrow_left.setOnClickListener(this);
            arrow_right.setOnClickListener(this);
        } else {
            iLayout = new HorizontalScrollView(context);
            iLayout.setHorizontalScrollBarEnabled(false);
            iLayout.fullScroll(HorizontalScrollView.FOCUS_LEFT);

            buttonLayout = new LinearLayout(context);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, BT_HEIGHT);
            buttonLayout.setLayoutParams(layoutParams);
            buttonLayout.setGravity(Gravity.CENTER_VERTICAL);

            iLayout.addView(buttonLayout);
            iLayout.setBackgroundResource(R.drawable.vivo_pop_menu_phone);
            contentView = iLayout;
        }
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Goes through super because this class's own setOnDismissListener throws.
        super.setOnDismissListener(dismissListenerWrap);
    }
    private boolean isFullScrollRight = false;
    /**
     * Returns false so the scroll view still handles the touch itself.
     */
    private boolean onScrollTouch(View view, MotionEvent event){
        if(event.getAction() == MotionEvent.ACTION_MOVE){
            isFullScrollRight = false;
        }
        return false;
    }

    /**
     * Runs after the popup is laid out, because it compares against the real content width. Both
     * arrows start hidden, and only the right one is shown, scrolled to the start, when the
     * buttons plus left padding on both sides are wider than the view.
     */
    private void updateArrowVisibility() {
        if (SystemConfig.PHONE && instance != null) {
            if (arrow_left != null) {
                arrow_left.setVisibility(View.GONE);
            }
            if (arrow_right != null) {
                arrow_right.setVisibility(View.GONE);
            }
            View contentView = instance.getContentView();
            int padding = contentView.getPaddingLeft();
            contentView.measure(0, 0);
            scrollWidth = dialogWidth;
            // Example: padding 10, dialogWidth 500 and view width 400 give 520 > 400, so the right
            // arrow appears.
            if ((padding + padding + dialogWidth) > contentView.getWidth() && arrow_right != null) {
                iLayout.fullScroll((View.FOCUS_LEFT));
                arrow_right.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Resets the shared popup for reuse without discarding it; the next addButton calls start from
     * width zero.
     */
    public static void closeCopyPasteInstance() {
        if (instance != null) {
            if (instance.isShowing()) {
                instance.dismiss();
            }
            instance.dialogWidth = 0;
            instance.removeAll();
            instance.isneedshow = false;
            instance.isHyperLinkDialog = false;
        }
    }
    /**
     * 释放对象
     */
    public static void dispose() {
        // Only drops references. The next getCreateInstance call then builds a fresh popup.
        if (null != instance) {
            instance.iContext = null;
            instance.iLayout = null;
            instance.buttonLayout = null;
            instance = null;
        }
    }

    private Drawable getButtonBackground() {
        return (Drawable) YozoApplication.getInstance().requestValueFromApplication(450);
    }

    public static CopyPasteDialog getCreateInstance(Context context) {

        if (null == instance) {
            instance = new CopyPasteDialog(context);
        } else {
            // 如果创建实例时的上下文context改变，则重建实例
            if (!context.equals(instance.iContext)) {
                instance = new CopyPasteDialog(context);
            }
        }
        return instance;
    }

    private Drawable getSeparateBackground() {
        return (Drawable) YozoApplication.getInstance().requestValueFromApplication(451);
    }

    private int get_gap() {
        return 25;
    }

    private int get_h() {
        return BT_HEIGHT;
    }

    /**
     * Button height plus the content view's bottom padding counted twice.
     */
    public int getDialogHeight() {
        return BT_HEIGHT + contentView.getPaddingBottom() * 2;
    }

    public int getDialogWidth() {
        return dialogWidth;
    }

    private int get_w() {
        return dialogWidth;
    }

    public int getType() {
        return type;
    }

    public boolean isIsneedshow() {
        return isneedshow;
    }

    /**
     * Each arrow jumps straight to its end and swaps which arrow is visible. The right arrow also
     * sets isFullScrollRight so that onScrollChanged allows some slack near the end.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.yozo_ui_phone_id_layout_arrow_left){
            isFullScrollRight = false;
            iLayout.fullScroll(View.FOCUS_LEFT);
            arrow_left.setVisibility(View.GONE);
            arrow_right.setVisibility(View.VISIBLE);
        }else if(id == R.id.yozo_ui_phone_id_layout_arrow_right){
            isFullScrollRight = true;
            iLayout.fullScroll(View.FOCUS_RIGHT);
            arrow_left.setVisibility(View.VISIBLE);
            arrow_right.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollChanged(View scrollView, int x, int y, int oldX, int oldY) {
        int width = scrollView.getWidth();
       // Nothing to update when either arrow is missing (non-phone layout) or both are hidden
       // because the content fits.
       if(arrow_left == null || arrow_right == null
               || (arrow_left != null && arrow_right != null && arrow_left.getVisibility() == View.GONE && arrow_right.getVisibility() == View.GONE)){
           return;
       }
        // Offsets up to 20 px count as the start: only the right arrow shows.
        if(x > 20){
            if(isFullScrollRight){
                // After the right-arrow jump, a 24 dp tolerance is allowed before switching to
                // left-arrow-only; otherwise the arrows are left unchanged.
                if((x + width) + Utils.dip2px(scrollView.getContext(),24) >= scrollWidth){
                    arrow_left.setVisibility(View.VISIBLE);
                    arrow_right.setVisibility(View.GONE);
                }
                return;
            }
            // Example: x 300, width 400, scrollWidth 700 gives 700 >= 700, so only the left arrow
            // is shown; at x 200 both arrows show.
            if((x + width) >= scrollWidth){
                arrow_left.setVisibility(View.VISIBLE);
                arrow_right.setVisibility(View.GONE);
                return;
            }else {
                arrow_left.setVisibility(View.VISIBLE);
            }
            arrow_right.setVisibility(View.VISIBLE);
        }else {
            arrow_left.setVisibility(View.GONE);
            arrow_right.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 清空所有buttun
     */
    public void removeAll() {
        // Width is reset even when there are no children, so the next addButton sequence starts
        // from zero.
        dialogWidth = 0;
        // 清除下拉菜单中的所有子对象
        if (null != buttonLayout) {
            if (buttonLayout.getChildCount() > 0) {
                buttonLayout.removeAllViews();
            }
        }
    }

    public void removeOnDismissListener(OnDismissListener listener) {
        this.dismissListeners.remove(listener);
    }

    public void setArrowsetOrientation(int v) {
        if (arrowLayout == null) {
            return;
        }
        LinearLayout.LayoutParams lp = null;
        if (v == LEFT) {
            lp = new LinearLayout.LayoutParams(dialogWidth / 2, 10);
        } else if (v == RIGHT) {
            lp = new LinearLayout.LayoutParams(dialogWidth * 3 / 2, 10);
        } else {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 10);
        }
        arrowLayout.setLayoutParams(lp);
    }

    public void setHyperLinkDialog(boolean hyperLinkDialog) {
        isHyperLinkDialog = hyperLinkDialog;
    }

    public void setIsneedshow(boolean isneedshow) {
        this.isneedshow = isneedshow;
    }

    /**
     * Blocked so that no caller can replace the wrapper that fans out to the registered listeners.
     */
    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        throw new UnsupportedOperationException("该方法被征用，请使用addOnDismissListener代替。");
    }

    public void setType(int atype) {
        type = atype;
    }

    /**
     * 控制menu能否使用
     *
     */
    public void setViewEnable(View view, boolean enable) {
        if (view != null) {
            view.setEnabled(enable);
            view.setAlpha(enable ? 1 : 0.3F);
        }
    }


    private void showbyxy(View parent, int xa, int ya) {
        showbyxy(parent, xa, ya, dialogWidth);
    }

    /**
     * Common show path. It does nothing in sign view unless this is a hyperlink popup, and nothing
     * when no button was added (dialogWidth 0).
     */
    private void showbyxy(View parent, int xa, int ya, int wid) {
        if (MainApp.getInstance().isSignView() && !isHyperLinkDialog) {
            return;
        }
        if (dialogWidth == 0) {
            return;
        }

        Rect rectgle = new Rect();
        Activity activity = MainApp.getInstance().getActivity();
        View decorview = activity.getWindow().getDecorView();
        decorview.getWindowVisibleDisplayFrame(rectgle);

        // Width is capped at the visible frame width, then x is moved left so the right edge fits.
        // Example: screen 1080, wid 400, xa 900 gives xa 680.
        int screenWidth = rectgle.width();
        if (wid > screenWidth) {
            wid = screenWidth;
        }
        if (xa + wid > screenWidth) {
            xa = screenWidth - wid;
        }
        // Backgrounds are set at show time, when the first and last children are known.
        setButtonBackground();
        Rect selectBounds = new Rect();
        parent.getGlobalVisibleRect(selectBounds);
        int h = getDialogHeight();

        // When the popup is shorter than the anchor's visible area, y is clamped so the popup's
        // bottom edge lies between the area's top and bottom. Example: area 100..600, h 80, ya 10
        // gives ya 20. Otherwise the popup is centred vertically on the area.
        if (h < selectBounds.height()) {
            if (ya + getDialogHeight() < selectBounds.top) {
                ya = selectBounds.top - getDialogHeight();
            }
            if (ya + getDialogHeight() > selectBounds.bottom) {
                ya = selectBounds.bottom - getDialogHeight();
            }
        } else {
            ya = selectBounds.top + (selectBounds.height() - h) / 2;
        }
        // Only app type 1 tracks anchor layout changes.
        if (MainApp.getInstance().getAppType() == 1) {
            if (adjustPosition == null) {
                adjustPosition = new AdjustPosition();
            }
            adjustPosition.setup(parent, ya);
        }
        // Applied after the right-edge shift, so a popup wider than the left space starts at 0.
        xa = Math.max(0, xa);
        setAnimationStyle(R.style.yozo_ui_vivo_pop_center);
        showAtLocation(parent, Gravity.NO_GRAVITY, xa, ya);
        if (this.getContentView() != null) {
            // Posted so the arrow check runs after the popup has been measured and laid out.
            this.getContentView().post(() -> updateArrowVisibility());
        }
    }

    /**
     * Appends one button to the row and adds its width to dialogWidth. The button is returned so
     * the caller can attach a click listener or enable state.
     */
    public View addButton(String value, int btnWidth, int position) {
        Button btn = new Button(iContext);

        if (Build.VERSION.SDK_INT >= 21) {
            btn.setStateListAnimator(null);
        }
        // Every button except the first gets a divider before it, so buttons sit at even child
        // indices and dividers at odd ones. This is the pattern setButtonBackground depends on.
        if (buttonLayout.getChildCount() > 0) {

            ImageView divider = new ImageView(iContext);
            divider.setImageResource(SystemConfig.PHONE ? R.color.yozo_ui_pop_menu_divider_n : R.color.yozo_ui_pop_menu_divider_pad);
            // Vertical padding centres a BT_SEPARATE-tall line in the row. Example: 40 and 20 give
            // 10 px top and bottom.
            divider.setPadding(0, (BT_HEIGHT - BT_SEPARATE) / 2, 0, (BT_HEIGHT - BT_SEPARATE) / 2);
            Utils.setNightModeView(iContext, divider, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mDividerWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            divider.setLayoutParams(params);
            buttonLayout.addView(divider);
            dialogWidth += mDividerWidth;
        }

        btn.setText(value);
        btn.setTextColor(iContext.getResources().getColor(R.color.yozo_ui_pop_menu_text_n));

        // The select label gets larger 20 dp text with no vertical padding; every other label uses
        // 12 dp.
        if (value.equals(buttonLayout.getResources().getString(R.string.yozo_ui_str_wp_select))) {
            btn.setPadding(btn.getPaddingLeft(), 0, btn.getPaddingRight(), 0);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
        } else {
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
            if (!SystemConfig.PHONE) {
                VivoPhoneToolsUtil.setFontWeight(btn, 60);
            }
            btn.setPadding(0, 0, 0, 0);
        }
        btn.setGravity(Gravity.CENTER);
        btn.setSingleLine(true);

        int width;
        if (SystemConfig.PHONE) {
            // On phones, labels longer than two characters are sized from their measured text plus
            // BT_TEXT_PADDING on each side. Shorter labels use btnWidth, or the phone default
            // width when btnWidth is negative.
            if (value != null && value.length() > 2) {
                Paint p = btn.getPaint();
                p.setTextSize(btn.getTextSize());
                width = (int) p.measureText(value) + BT_TEXT_PADDING * 2;
                buttonLayout.addView(btn, width, LinearLayout.LayoutParams.MATCH_PARENT);
                dialogWidth += width;
                return btn;
            }
            if (btnWidth < 0) {
                width = iContext.getResources().getDimensionPixelOffset(R.dimen.yozo_ui_pop_menu_button_width_phone);
            } else {
                width = btnWidth;
            }
            buttonLayout.addView(btn, width, LinearLayout.LayoutParams.MATCH_PARENT);
            dialogWidth += width;
        } else {
            // Off phones, any non-empty label is measured, and btnWidth is used only for empty
            // text.
            if (value != null && value.length() > 0) {
                Paint p = btn.getPaint();
                p.setTextSize(btn.getTextSize());
                width = (int) p.measureText(value) + BT_TEXT_PADDING * 2;
            } else {
                width = btnWidth;
            }

            buttonLayout.addView(btn, width, LinearLayout.LayoutParams.MATCH_PARENT);
            dialogWidth += width;
        }

        return btn;
    }

    /**
     * Adding the same listener again is ignored, so it fires once per dismiss.
     */
    public void addOnDismissListener(OnDismissListener listener) {
        if (!this.dismissListeners.contains(listener)) {
            this.dismissListeners.add(listener);
        }
    }

    /**
     * 设置Button的背景，包括Selector的效果
     */
    private void setButtonBackground() {
        if (null == buttonLayout) {
            return;
        }
        int buttonCount = buttonLayout.getChildCount();

        // First child gets the left shape and last child the right shape. Other even-index buttons
        // get the centre shape; odd-index dividers keep their own image.
        for (int i = 0; i < buttonCount; i++) {
            View view = buttonLayout.getChildAt(i);
            if (i == 0) {// left button
                view.setBackgroundResource(R.drawable.yozo_ui_pop_menu_btn_bkg_left_selector_phone);
            } else if (i == buttonCount - 1) {// right button
                view.setBackgroundResource(R.drawable.yozo_ui_pop_menu_btn_bkg_right_selector_phone);
            } else if (i % 2 == 0) { //  center button
                view.setBackgroundResource(R.drawable.yozo_ui_pop_menu_btn_bkg_center_selector_phone);
            }
        }
    }

    private void setButtonBackgroundAndPadding(Button btn, int type) {
        int top_padding = iContext.getResources().getDimensionPixelSize(R.dimen.popup_panel_top_padding);
        int panel_padding = iContext.getResources().getDimensionPixelSize(R.dimen.popup_panel_side_padding);
        switch (type) {
            case LEFT:
                btn.setBackgroundResource(R.drawable.copy_left_bg);
                btn.setPadding(0, -top_padding, -panel_padding, 0);
                break;
            case CENTER:
                btn.setBackgroundResource(R.drawable.copy_center_bg);
                btn.setPadding(0, -top_padding, 0, 0);
                break;
            case RIGHT:
                btn.setBackgroundResource(R.drawable.copy_right_bg);
                btn.setPadding(-panel_padding, -top_padding, 0, 0);
                break;
        }
    }

    /**
     * 在View view的上部显示对象
     */
    public void show(View view, int left, int top) {
        int x;

        // Centres the popup horizontally on left. Example: left 500 and width 300 give x 350.
        x = left - dialogWidth / 2;

        int y = top;
        // Near the top (under 200 px), the popup is pushed below the point by 50 px plus one row
        // height, and then everything is lifted by yGap.
        if (top < 200) {
            y = top + 50 + BT_HEIGHT;
        }
        y -= yGap;

        showbyxy(view, x, y);
    }

    /**
     * Uses left and top as the popup's corner directly, with no centring.
     */
    public void showDialogOnSS(View view, int left, int top) {
        int width = dialogWidth;
        showbyxy(view, left, top, width);
    }

    /**
     * Read without the null guard used by the constants below, so this class can only load once
     * MainApp.getInstance() exists.
     */
    private static final int BT_HEIGHT = MainApp.getInstance().getResources().getDimensionPixelSize(R.dimen.yozo_ui_pop_menu_button_height_phone);
    private static final int BT_SEPARATE =
            (MainApp.getInstance() == null) ? 0 : MainApp.getInstance().getResources().getDimensionPixelSize(R.dimen.a0000_copypaste_separate_height);
    private static final int BT_WIDTH =
            (MainApp.getInstance() == null) ? 0 : MainApp.getInstance().getResources().getDimensionPixelSize(R.dimen.yozo_ui_pop_menu_button_width);
    private static final int BT_TEXT_PADDING =
            (MainApp.getInstance() == null) ? 0 : (SystemConfig.PHONE
                    ? MainApp.getInstance().getResources().getDimensionPixelSize(R.dimen.yozo_office_base_pop_window_text_padding)
                    : MainApp.getInstance().getResources().getDimensionPixelSize(R.dimen.yozo_office_base_pop_window_text_padding_pad));

    /**
     * Sum of all button and divider widths added since the last reset; zero means showbyxy will
     * not show anything.
     */
    private int dialogWidth;

    /**
     * Places the popup around a selection rect within bounds and returns the chosen corner before
     * padding adjustment.
     */
    public int[] showbyRect(View view, Rect bounds, Rect rect, float zooms) {
        int w = get_w();
        int h = get_h();

        int dialogHeight = getDialogHeight();
        int dp12 = Utils.dip2px(contentView.getContext(), 12);
        int dp29 = Utils.dip2px(contentView.getContext(), 29);

        int xPos = 0;
        int yPos = 0;

        int wid = rect.right - rect.left;
        int yOffset = 0;

        MainApp.getInstance().getAppType();

        // Selection fully inside bounds: the popup goes above it with a 12 dp gap if there is
        // room, else below with a 29 dp gap, else inside the rect near its bottom. Example: rect
        // 100..300, w 160 gives xPos 120.
        if (bounds.contains(rect)) {
            if (rect.top - h - dp12 > bounds.top) {//上
                xPos = rect.left + wid / 2 - w / 2;
                yPos = (rect.top - (h + dp12));
                yOffset -= contentView.getPaddingBottom();
            } else if (rect.bottom + dp29 + dialogHeight < bounds.bottom) {//下
                xPos = rect.left + wid / 2 - w / 2;
                yPos = rect.bottom + dp29;
            } else {//内显下
                xPos = rect.left + wid / 2 - w / 2;
                yPos = rect.bottom - (dialogHeight + dp12);
            }
        } else {
            // Selection cut by bounds: x is centred on the visible part of the rect, or on the
            // bounds when both sides are cut.
            if (rect.right < bounds.right && rect.left > bounds.left) {//在矩形里面,上下都够显示，上
                xPos = (rect.left + wid / 2 - w / 2);
            } else if (rect.right > bounds.right && rect.left > bounds.left) {//在矩形里面,右小不够显示,右上下不够
                xPos = (rect.left + (bounds.right - rect.left) / 2 - w / 2);
            } else if (rect.right < bounds.right && rect.left < bounds.left) {//在矩形右边,左小不够显示,左上下不够
                xPos = (rect.right - w / 2 - (rect.right - bounds.left) / 2);
            } else {//全不够显示
                xPos = (bounds.left + (bounds.right - bounds.left) / 2 - w / 2);
            }
            // Vertically, the popup goes above if the top is visible and there is room, below if
            // only the bottom is visible, and mid-bounds when both ends are cut.
            if (rect.bottom < bounds.bottom && rect.top > bounds.top) {//上下都够显示，上
                if (rect.top - (h + dp12) > bounds.top) {//上
                    yPos = (rect.top - (h + dp12));
                    yOffset -= contentView.getPaddingBottom();
                } else {//下
                    yPos = rect.bottom + dp29;
                }
            } else if (rect.bottom > bounds.bottom && rect.top > bounds.top) {//右小不够显示,右上下不够
                yPos = (rect.top - (h + dp12));
                yOffset -= contentView.getPaddingBottom();
            } else if (rect.bottom < bounds.bottom && rect.top < bounds.top) {//左小不够显示,左上下不够
                yPos = (rect.bottom + dp29);
            } else {//全不够显示
                yPos = (bounds.top + (bounds.bottom - bounds.top) / 2 - (h + dp12));
            }
        }
        //修正位置
        int rPos = xPos + w;
        // Keeps the right edge inside bounds; the left edge is clamped later in showbyxy.
        if (rPos > bounds.right) {
            xPos = bounds.right - w;
        }
        //如果已经显示不出来了
        if (yPos + dialogHeight > bounds.bottom) {
            yPos = rect.bottom - dialogHeight - dp12;
        }
        // Horizontal padding is taken off x so the visible background, not the padded view, lands
        // at xPos.
        showbyxy(view, xPos - contentView.getPaddingStart() - contentView.getPaddingEnd(), yPos + yOffset);
        return new int[]{xPos, yPos};
    }

    private final int CARET_HANDLE_HEIGHT;

    private boolean isHyperLinkDialog = false;

    /**
     * Watches the anchor while the popup is shown and removes itself on dismiss.
     */
    private class AdjustPosition implements View.OnLayoutChangeListener, OnDismissListener {

        private View anchorView;
        private int y;

        public AdjustPosition() {


        }

        @Override
        public void onDismiss() {
            if (anchorView != null) {
                anchorView.removeOnLayoutChangeListener(this);
                anchorView = null;
            }
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Only SimpleTextView anchors react, and only to vertical moves or resizes.
            if (anchorView instanceof SimpleTextView) {
                if (top != oldTop || bottom != oldBottom) {
                    Rect rect = new Rect();
                    anchorView.getGlobalVisibleRect(rect);
                    // When the popup's stored y no longer fits the anchor's visible area, the
                    // popup is marked for showing and a refresh is posted, so it runs after the
                    // current layout pass.
                    if (y < rect.top || y + getDialogHeight() > rect.bottom) {
                        setIsneedshow(true);
                        anchorView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (anchorView != null && ((SimpleTextView) anchorView).getMouseManager() != null) {
                                    ((SimpleTextView) anchorView).getMouseManager().refreshCopyPasteDialog();
                                }
                            }
                        });
                    }
                }
            }
        }

        /**
         * Replaces the stored anchor and y on each show. The dismiss registration is de-duplicated
         * by addOnDismissListener.
         */
        public void setup(View parent, int y) {
            this.y = y;
            this.anchorView = parent;
            anchorView.addOnLayoutChangeListener(this);
            addOnDismissListener(this);
        }
    }

}
