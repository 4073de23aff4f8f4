/*
 * Builds and shows a horizontal pop-up menu of text actions over a host view, and passes each tap
 * to a caller-supplied callback interface. The constructor reads pixel sizes, builds a scroll view
 * that wraps a horizontal row, and then calls init. init picks buttons from the callback's
 * answers, the selection info and the clipboard, adds them through addButton, and finally styles
 * them with setButtonBackground. Each show method measures the row, places the popup near the
 * selection or caret (or centres it), and fades it in. onClick dismisses the popup, dispatches the
 * action by matching the view against the button fields, and may report the tapped label.
 */
package com.syrotro.vivo.txtreader.ui.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.sysafen.vivo_sdk.vivo_report.ReportMiniPadEventId;
import com.sysafen.vivo_sdk.vivo_report.TrackerReport;
import com.report.ReportHelper;
import com.syrotro.vivo.txtreader.R;
import com.syrotro.vivo.txtreader.beans.TextSelectedInfo;

import emo.main.SystemConfig;
import emo.main.Utils;

/**
 * PopupWindow whose content is scrollLayout; the instance is also the click listener for every
 * button it creates.
 */
public class TextSelectDialog extends PopupWindow implements View.OnClickListener {
    /**
     * Running total of button and divider widths, increased by addButton each time it adds a view.
     */
    private int dialogWidth;

    /**
     * Host callbacks. canEdit, canSelect and isMiniPad are queried in init to decide which buttons
     * exist. The action methods are called from onClick after dismiss, and those taking a String
     * receive mInfo.getSelectedText().
     */
    public interface TextSelectActionInterface {
        boolean canEdit();

        boolean canSelect();

        boolean isMiniPad();

        void actionCopy(String selectedText);

        void actionCut(String selectedText);

        void actionEdit();

        void actionSelect();

        void actionSearch(String selectedText);

        void actionSelectAll();

        void actionPaste();

        void actionTranslate(String selectedText);

        void actionDelete();
    }

    // 按钮高度
    private static int BT_HEIGHT = 70;
    // 按钮水平分割线高度
    private static int BT_SEPARATE = 42;
    // 按钮文本左右填充距离
    private static int BT_TEXT_PADDING = 12;

    private Context mContext;
    private View mHost;
    private TextSelectedInfo mInfo;
    private TextSelectActionInterface mActionInterface;
    private HorizontalScrollView scrollLayout;
    private LinearLayout buttonLayout;

    /**
     * Button fields stay null when init does not create them; onClick tells buttons apart by
     * reference equality against these fields.
     */
    private View mBtnCopy;
    private View mBtnCut;
    private View mBtnEdit;
    private View mBtnSelect;
    private View mBtnSelectAll;
    private View mBtnPaste;
    private View mBtnTranslate;
    private View mBtnDelete;
    /**
     * Divider thickness in pixels, added to dialogWidth for every divider.
     */
    private int mDividerWidth;
    /**
     * Intrinsic height of the selection-control drawable; setDialogLocation uses it as the gap
     * below the selection end.
     */
    private int mAnchorHeight;
    /**
     * When non-empty, onClick reports the tapped button's label together with this value.
     */
    private String docState;

    /**
     * actionInterface must be non-null because init calls it directly. info may be null, and init
     * then treats it as "no selection", but canShow, canSelectDialogShow and the show methods
     * dereference mInfo.
     */
    public TextSelectDialog(Context context, View host, TextSelectedInfo info, TextSelectActionInterface actionInterface, long totalLength, boolean libreMode) {
        super(context);
        setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        // These assign static fields, so the latest constructed dialog sets the sizes for all
        // instances. They must be set before init, because addButton reads them.
        BT_HEIGHT = context.getResources().getDimensionPixelSize(R.dimen.yozotxt_pop_menu_button_height_phone);
        BT_SEPARATE = context.getResources().getDimensionPixelSize(R.dimen.yozotxt_copypaste_separate_height_phone);
        if (SystemConfig.PHONE) {
            BT_TEXT_PADDING = context.getResources().getDimensionPixelSize(R.dimen.yozotxt_pop_window_text_padding);
        } else {
            BT_TEXT_PADDING = context.getResources().getDimensionPixelSize(R.dimen.yozotxt_pop_window_text_padding_pad);
        }
        // One dp in pixels, used as the divider width.
        mDividerWidth = context.getResources().getDimensionPixelOffset(R.dimen.yozotxt_ui_dp_1);
        mContext = context;
        Drawable drawable = context.getResources().getDrawable(R.drawable.yozotxt_ui_select_control_main);
        mAnchorHeight = drawable.getIntrinsicHeight();
        setOutsideTouchable(true);
        scrollLayout = new HorizontalScrollView(context);
        scrollLayout.setHorizontalScrollBarEnabled(false);
        scrollLayout.fullScroll(View.FOCUS_LEFT);
        buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        // A width of -1 is MATCH_PARENT, and the height is the button height; the margins are dp
        // values converted to pixels through Utils.dip2px.
        LinearLayout.LayoutParams laykeLinearParam = new LinearLayout.LayoutParams(-1, (BT_HEIGHT));
        laykeLinearParam.topMargin = Utils.dip2px(mContext, 16);
        laykeLinearParam.bottomMargin = Utils.dip2px(mContext, 18);
        laykeLinearParam.leftMargin = Utils.dip2px(mContext, 10);
        laykeLinearParam.rightMargin = Utils.dip2px(mContext, 10);

        buttonLayout.setLayoutParams(laykeLinearParam);
        buttonLayout.setGravity(Gravity.CENTER_VERTICAL);
        scrollLayout.addView(buttonLayout);

        scrollLayout.setBackgroundResource(R.drawable.vivo_pop_menu_phone);

        setContentView(scrollLayout);
        if (libreMode) {
            // 夜间模式PopMenu特殊处理：反色
            Paint paint = new Paint();
            // Each colour channel becomes 255 minus its value and alpha is kept, so white (255)
            // turns to 0 and a grey of 200 turns to 55.
            ColorMatrix cm = new ColorMatrix(new float[]{
                    -1, 0, 0, 0, 255,
                    0, -1, 0, 0, 255,
                    0, 0, -1, 0, 255,
                    0, 0, 0, 1, 0});
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            paint.setColorFilter(f);
            // Using the paint on a hardware layer applies the inversion to the whole menu,
            // including every child button and divider.
            scrollLayout.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }

        // Wrap-content lets the popup take the size measured from scrollLayout.
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        mHost = host;
        mInfo = info;
        mActionInterface = actionInterface;
        // init runs after mHost, mInfo and mActionInterface are assigned because it reads all
        // three; the animation style is set last.
        init(totalLength);
        setAnimationStyle(com.syrotro.office.base.R.style.yozo_ui_vivo_pop_center);
    }

    /**
     * Example: editable, with a selection, text on the clipboard and a mini pad gives Cut, Copy,
     * Paste, Delete and Translate. That is five buttons plus four dividers, nine children. A
     * read-only document with totalLength 20000000 gets only Copy.
     */
    private void init(long totalLength) {
        if (mActionInterface.canEdit()) {
            // With no selection, the Select and Select All buttons are offered, plus Paste when
            // the clipboard holds text.
            if (mInfo == null) { // 无选中文本
                mBtnSelect = addButton(mContext.getResources().getString(R.string.yozotxt_select), -1);
                mBtnSelect.setOnClickListener(this);
                mBtnSelectAll = addButton(mContext.getResources().getString(R.string.yozotxt_selectall), -1);
                mBtnSelectAll.setOnClickListener(this);
                if (canPaste()) {
                    mBtnPaste = addButton(mContext.getResources().getString(R.string.yozotxt_paste), -1);
                    mBtnPaste.setOnClickListener(this);
                }
                // When selection is not allowed, the select buttons are still shown but dimmed and
                // disabled.
                if (!mActionInterface.canSelect()) {
                    setBtnEnable(mBtnSelect, false);
                    setBtnEnable(mBtnSelectAll, false);
                }
            } else {
                mBtnCut = addButton(mContext.getResources().getString(R.string.yozotxt_cut), -1);
                mBtnCut.setOnClickListener(this);
                mBtnCopy = addButton(mContext.getResources().getString(R.string.yozotxt_copy), -1);
                mBtnCopy.setOnClickListener(this);
                if (canPaste()) {
                    mBtnPaste = addButton(mContext.getResources().getString(R.string.yozotxt_paste), -1);
                    mBtnPaste.setOnClickListener(this);
                }
            }
            if (mActionInterface.isMiniPad()) {
                mBtnDelete = addButton(mContext.getResources().getString(R.string.yozotxt_delete), -1);
                mBtnDelete.setOnClickListener(this);
            }
        } else {
            // Edit is offered only when totalLength is at most 10000000; Copy is always added in
            // this branch.
            if (totalLength <= 10000000) {
                mBtnEdit = addButton(mContext.getResources().getString(R.string.yozotxt_edit), -1);
                mBtnEdit.setOnClickListener(this);
            }
            mBtnCopy = addButton(mContext.getResources().getString(R.string.yozotxt_copy), -1);
            mBtnCopy.setOnClickListener(this);
        }
        // Translate is appended last, in both editable and read-only modes, but only with a
        // selection on a mini pad.
        if (mInfo != null && mActionInterface.isMiniPad()) {
            mBtnTranslate = addButton(mContext.getResources().getString(R.string.yozotxt_translate), -1);
            mBtnTranslate.setOnClickListener(this);
        }
        // This must follow every addButton call, because the background choice depends on the
        // final child count.
        setButtonBackground();
    }

    // 设置按钮状态
    private void setBtnEnable(View vBtn, boolean enable) {
        // Half alpha gives the dimmed look, and a disabled view does not deliver clicks to
        // onClick.
        vBtn.setAlpha(enable ? 1f : 0.5f);
        vBtn.setEnabled(enable);
    }

    /**
     * 查询剪贴板是否可以粘贴
     */
    private boolean canPaste() {
        // Only the first clip item is checked. It must carry plain or HTML text, so an image-only
        // clip or an empty clipboard returns false.
        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        boolean can = false;
        if (clipboard.hasPrimaryClip()) {
            ClipData clip = clipboard.getPrimaryClip();
            // 是否有数据
            if (clip != null && clip.getItemCount() > 0) {
                // 是否有文本信息。如果复制的内容是图片，txt不支持粘贴。
                if (clip.getItemAt(0).getText() != null || clip.getItemAt(0).getHtmlText() != null) {
                    can = true;
                }
            }
        }
        return can;
    }

    private void setButtonBackground() {
        // Children alternate button, divider, button, so buttons sit at even indexes and the count
        // is odd. With five children, index 0 gets the left background, 2 the centre one and 4 the
        // right one, while dividers at 1 and 3 keep their own.
        if (buttonLayout == null) {
            return;
        }
        View child;
        final int childCount = buttonLayout.getChildCount();
        int bkgId;
        for (int i = 0; i < childCount; i++) {
            child = buttonLayout.getChildAt(i);
            if (i == 0) {
                // A lone button is both first and last, so it gets the standalone background
                // instead of the left one.
                bkgId = childCount == 1 ?
                        R.drawable.yozotxt_pop_menu_btn_bkg_selector_phone : R.drawable.yozotxt_pop_menu_btn_bkg_left_selector_phone;
                child.setBackgroundResource(bkgId);
            } else if (i == childCount - 1) {
                bkgId = R.drawable.yozotxt_pop_menu_btn_bkg_right_selector_phone;
                child.setBackgroundResource(bkgId);
            } else if (i % 2 == 0) {
                // 偶数位置为按钮，奇数位置为分割线
                bkgId = R.drawable.yozotxt_pop_menu_btn_bkg_center_selector;
                child.setBackgroundResource(bkgId);
            }
            // Night-mode adjustment is applied to every child, dividers included.
            Utils.setNightModeView(mContext, child, 0);
        }
    }

    /**
     * Returns true when either selection edge lies inside the host's visible rect, after trimming
     * top pixels off its bottom, or when either edge rect is null.
     */
    public boolean canShow(float top) {
        // 判断选中范围的起始坐标
        RectF startRect = mInfo.getStartLFRect();
        RectF endRect = mInfo.getEndRBRect();
        int result = 0;
        // Status bar height comes from the platform dimension resource, and stays 0 if that
        // resource is not found.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        Rect hostRect = new Rect();
        mHost.getGlobalVisibleRect(hostRect);
        hostRect.bottom = (int) (hostRect.bottom - top);
        if (startRect != null && endRect != null) {
            // Example: status bar 60, host top 0 and start bottom 100 give 160. With a visible
            // rect of 60 to 1800 and top 200, the bottom becomes 1600, so 160 is inside and the
            // result is true.
            int curStartHigh = (int) (startRect.bottom + result) + mHost.getTop();
            int curEnd = (int) (endRect.top + result) + mHost.getTop();
            return hostRect.contains(hostRect.width() / 2, curStartHigh) || hostRect.contains((hostRect.width() / 2), curEnd);
        }
        return true;
    }

    /**
     * Like canShow, but it tests whether either selection rect intersects the trimmed visible
     * rect, using the rects as given without status-bar or host-top offsets.
     */
    public boolean canSelectDialogShow(float top) {
        // 判断选中范围的起始坐标
        RectF startRect = mInfo.getStartLFRect();
        RectF endRect = mInfo.getEndRBRect();
        if (startRect != null && endRect != null) {
            Rect hostRect = new Rect();
            mHost.getGlobalVisibleRect(hostRect);
            hostRect.bottom = (int) (hostRect.bottom - top);
            RectF transEditPageRect = new RectF(hostRect.left, hostRect.top, hostRect.right, hostRect.bottom);
            // RectF.intersect shrinks transEditPageRect only when it returns true, so on a miss
            // the second test still uses the untouched rect.
            return transEditPageRect.intersect(startRect) || transEditPageRect.intersect(endRect);
        }
        return true;
    }

    /**
     * Returns the created button and appends it to buttonLayout, preceded by a divider unless the
     * row is empty.
     */
    private View addButton(String text, int width) {
        int height = BT_HEIGHT;
        Button btn = new Button(mContext);
        // Removes the default press animation; setStateListAnimator exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            btn.setStateListAnimator(null);
        }
        if (buttonLayout.getChildCount() > 0) {
            ImageView ivDivider = new ImageView(mContext);
            ivDivider.setBackgroundResource(R.color.yozo_ui_dialog_bg_color);
            ivDivider.setImageResource(R.color.yozo_ui_pop_menu_divider_n);
            // This centres a BT_SEPARATE-tall line in a BT_HEIGHT-tall row: for 70 and 42, the
            // padding is 14 pixels above and below.
            ivDivider.setPadding(0, (BT_HEIGHT - BT_SEPARATE) / 2, 0, (BT_HEIGHT - BT_SEPARATE) / 2);//设置上下居中对齐
            Utils.setNightModeView(mContext, ivDivider, 0);

            LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams((mDividerWidth), LinearLayout.LayoutParams.MATCH_PARENT);
            dividerParam.gravity = Gravity.CENTER_VERTICAL;

            ivDivider.setLayoutParams(dividerParam);
            buttonLayout.addView(ivDivider);
            dialogWidth += mDividerWidth;
        }
        // The icon is chosen by comparing the label with string resources; Paste and Translate
        // share one icon.
        btn.setText(text);
        //设置图标
        if (text.equals(buttonLayout.getResources().getString(R.string.yozotxt_select)))
            btn.setCompoundDrawablesRelativeWithIntrinsicBounds(null, buttonLayout.getResources().getDrawable(R.drawable.ic_select), null, null);
        else if (text.equals(buttonLayout.getResources().getString(R.string.yozotxt_selectall)))
            btn.setCompoundDrawablesRelativeWithIntrinsicBounds(null, buttonLayout.getResources().getDrawable(R.drawable.ic_select_all), null, null);
        else if (text.equals(buttonLayout.getResources().getString(R.string.yozotxt_delete)))
            btn.setCompoundDrawablesRelativeWithIntrinsicBounds(null, buttonLayout.getResources().getDrawable(R.drawable.ic_delete), null, null);
        else if (text.equals(buttonLayout.getResources().getString(R.string.yozotxt_cut)))
            btn.setCompoundDrawablesRelativeWithIntrinsicBounds(null, buttonLayout.getResources().getDrawable(R.drawable.ic_cut), null, null);
        else if (text.equals(buttonLayout.getResources().getString(R.string.yozotxt_copy)))
            btn.setCompoundDrawablesRelativeWithIntrinsicBounds(null, buttonLayout.getResources().getDrawable(R.drawable.ic_copy_vivo), null, null);
        else if (text.equals(buttonLayout.getResources().getString(R.string.yozotxt_paste)) || text.equals(buttonLayout.getResources().getString(R.string.yozotxt_translate)))
            btn.setCompoundDrawablesRelativeWithIntrinsicBounds(null, buttonLayout.getResources().getDrawable(R.drawable.ic_paste), null, null);
        else if (text.equals(buttonLayout.getResources().getString(R.string.yozotxt_edit)))
            btn.setCompoundDrawablesRelativeWithIntrinsicBounds(null, buttonLayout.getResources().getDrawable(R.drawable.ic_edit), null, null);

        // The yozotxt_str_select label keeps its horizontal padding and gets its own colour; every
        // other label gets zero padding and the dark text colour. Both cases use 11 dp text.
        if (text.equals(buttonLayout.getResources().getString(R.string.yozotxt_str_select))) {
            btn.setTextColor(mContext.getResources().getColor(R.color.yozo_ui_pop_menu_text_n));
        }
        if (text.equals(buttonLayout.getResources().getString(R.string.yozotxt_str_select))) {
            btn.setPadding(btn.getPaddingLeft(), 0, btn.getPaddingRight(), 0);
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        } else {
            btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            btn.setPadding(0, 0, 0, 0);
            btn.setTextColor(mContext.getResources().getColor(R.color.yozo_ui_text_color_333333));
        }
        btn.setGravity(Gravity.CENTER);
        btn.setSingleLine(true);
        if (SystemConfig.PHONE) {
            if (text != null && text.length() > 2) {
                Paint paint = btn.getPaint();
                // The paint size is synced to the text size just set, so measureText matches the
                // drawn width.
                paint.setTextSize(btn.getTextSize());
                int textWidth = (int) paint.measureText(text);
                // Example: padding 12 and a label measured at 50 pixels give a width of 74.
                width = BT_TEXT_PADDING * 2 + textWidth;
            } else {
                // On phones, labels of one or two characters use the caller's width, or the fixed
                // button width when it is negative (init always passes -1).
                if (width < 0)
                    width = mContext.getResources().getDimensionPixelOffset(R.dimen.yozotxt_pop_menu_button_width);
            }
        } else {
            if (text != null && text.length() > 0) {
                Paint paint = btn.getPaint();
                paint.setTextSize(btn.getTextSize());
                int textWidth = (int) paint.measureText(text);
                width = BT_TEXT_PADDING * 2 + textWidth;
            } else {
                // On non-phones, an empty label keeps the width argument unchanged.
                buttonLayout.addView(btn, width, height);
                dialogWidth += width;
                return btn;
            }
        }

        buttonLayout.addView(btn, width, height);
        dialogWidth += width;
        return btn;
    }

    @Override
    public void onClick(View v) {
        // The popup is dismissed before the action runs, so callbacks see it closed.
        dismiss();
        if (v == mBtnCopy) {
            if (mActionInterface != null) {
                mActionInterface.actionCopy(mInfo.getSelectedText());
            }
        } else if (v == mBtnEdit) {
            if (mActionInterface != null) {
                mActionInterface.actionEdit();
            }
        } else if (v == mBtnSelect) {
            if (mActionInterface != null) {
                mActionInterface.actionSelect();
            }
        } else if (v == mBtnSelectAll) {
            if (mActionInterface != null) {
                mActionInterface.actionSelectAll();
            }
        } else if (v == mBtnCut) {
            if (mActionInterface != null) {
                mActionInterface.actionCut(mInfo.getSelectedText());
            }
        } else if (v == mBtnPaste) {
            if (mActionInterface != null) {
                mActionInterface.actionPaste();
            }
        } else if (v == mBtnTranslate) {
            // The translate event is reported even when mActionInterface is null.
            TrackerReport.reportDocType(ReportMiniPadEventId.TranslateParam.DocType.TXT.getType());
            if (mActionInterface != null) {
                mActionInterface.actionTranslate(mInfo.getSelectedText());
            }
        } else if (v == mBtnDelete) {
            if (mActionInterface != null) {
                mActionInterface.actionDelete();
            }
        }

        // Dividers are ImageViews without listeners, so only buttons reach this report.
        if (v instanceof Button && !TextUtils.isEmpty(docState)) {
            String text = ((Button) v).getText().toString();
            ReportHelper.reportDocStatFunction(docState, ReportMiniPadEventId.TranslateParam.DocType.TXT.getType(), text);
        }
    }

    // 根据选中文本位置显示弹窗
    public void showSelectDialog(int statusHeight) {
        // Measure specs of 0/0 mean UNSPECIFIED, so the row measures at its natural width and
        // height.
        scrollLayout.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        Rect popup_Rect = new Rect(0, 0, scrollLayout.getMeasuredWidth(), scrollLayout.getMeasuredHeight()); //弹窗area
        Rect host_Rect = new Rect(); // 宿主界面可见区域Rect
        mHost.getGlobalVisibleRect(host_Rect);

        // 弹窗居中时的位置；横向偏移相对于居中位置计算
        int defaultX = (host_Rect.width() - popup_Rect.width()) / 2;
        int y = (host_Rect.height() - popup_Rect.height()) / 2;
        int x = defaultX;

        PointF startPoint = mInfo.getStartLeftTop(); // 选中文本起始坐标
        PointF endPoint = mInfo.getEndRightBottom(); // 选中文本末尾坐标

        if (startPoint != null && endPoint != null) {
            // The horizontal anchor is the midpoint between the selection's start and end x.
            int startX = (int) (startPoint.x + (endPoint.x - startPoint.x) / 2); // 选中文本水平中点
            int startY = (int) startPoint.y;  //选中文本起始位置的y值
            int margin_top = mContext.getResources().getDimensionPixelSize(R.dimen.yozotxt_pop_menu_margin_top); //popup_RectTop相对选中文本的间隔
            int margin_bottom = mContext.getResources().getDimensionPixelSize(R.dimen.yozotxt_pop_menu_margin_bottom);  //popup_RectTop相对选中文本的间隔
            x = startX - popup_Rect.width() / 2;//popup_Rect左侧位置x值
            // Example: host 0 to 1080, popup 400 wide, midpoint 100 gives x = -100, clamped to 0.
            // The offset passed is then 0 - 340 = -340.
            if (x < host_Rect.left) {
                x = host_Rect.left;  //popup_Rect左侧位置x值，防止显示到屏幕之外
            }
            if (x + popup_Rect.width() > host_Rect.right) {
                x = host_Rect.right - popup_Rect.width();//popup_Rect左侧位置x值，防止显示到屏幕之外
            }
            // Places the popup above the selection start, adding back the bottom padding of the
            // scroll view's background.
            int topY = startY - popup_Rect.height() + scrollLayout.getPaddingBottom() - margin_top;//popup_RectTop相对选中文本的间隔
            // If there is no room above, the popup goes below the selection end.
            if (topY < 0) {
                //如果放在选中区域上方，超过顶部位置，放到选中区域底部
                topY = (int) endPoint.y + margin_bottom;//popup_RectTop相对选中文本的间隔
            }
            // 超出宿主可见区域时保持居中
            if (topY + popup_Rect.height() <= host_Rect.height() + mHost.getScrollY() - statusHeight) {
                y = topY;
            }
        }
        // Host top is added and scroll subtracted to turn content coordinates into a window
        // offset.
        int showY = y + mHost.getTop();
        showAtLocation(mHost, Gravity.TOP, x - defaultX, showY - mHost.getScrollY());
        // A 300 ms fade-in is attached to the content view.
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(300);
        scrollLayout.setAnimation(anim);
    }

    // 根据光标位置显示弹窗
    public void showCursorDialog(RectF staturRect) {
        scrollLayout.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        Rect popup_Rect = new Rect(0, 0, scrollLayout.getMeasuredWidth(), scrollLayout.getMeasuredHeight()); //弹窗area
        Rect host_Rect = new Rect(); // 宿主界面可见区域Rect
        mHost.getGlobalVisibleRect(host_Rect);

        // 弹窗居中时的位置；横向偏移相对于居中位置计算
        int defaultX = (host_Rect.width() - popup_Rect.width()) / 2;
        int y = (host_Rect.height() - popup_Rect.height()) / 2;

        int startX = (int) staturRect.left; // 光标的x值
        int startY = (int) staturRect.top;  // 光标顶部的y值
        int margin_top = mContext.getResources().getDimensionPixelSize(R.dimen.yozotxt_pop_menu_margin_top); //popup_RectTop相对选中文本的间隔
        int margin_bottom = mContext.getResources().getDimensionPixelSize(R.dimen.yozotxt_pop_menu_margin_bottom);  //popup_RectTop相对选中文本的间隔
        int x = startX - popup_Rect.width() / 2;//popup_Rect左侧位置x值
        if (x < host_Rect.left) {
            x = host_Rect.left;  //popup_Rect左侧位置x值，防止显示到屏幕之外
        }
        if (x + popup_Rect.width() > host_Rect.right) {
            x = host_Rect.right - popup_Rect.width();//popup_Rect左侧位置x值，防止显示到屏幕之外
        }
        int topY = startY - popup_Rect.height() + scrollLayout.getPaddingBottom() - margin_top;//popup_RectTop相对选中文本的间隔
        if (topY < 0) {
            //如果放在选中区域上方，超过顶部位置，放到选中区域底部
            topY = (int) staturRect.bottom + margin_bottom; //popup_RectTop相对选中文本的间隔
        }
        // 超出宿主可见区域时保持居中
        if (topY + popup_Rect.height() <= host_Rect.height()) {
            y = topY;
        }
        int[] location = new int[2];
        // The vertical offset uses the host's y in its window rather than getTop.
        mHost.getLocationInWindow(location);
        showAtLocation(mHost, Gravity.TOP, x - defaultX, y + location[1] - mHost.getScrollY());
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(300);
        scrollLayout.setAnimation(anim);
    }

    /**
     * Despite its name, this shows the popup. It is centred over the selection directly above the
     * start, with no margins or padding.
     */
    public void setDialogLocation() {
        scrollLayout.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        Rect popup_Rect = new Rect(0, 0, scrollLayout.getMeasuredWidth(), scrollLayout.getMeasuredHeight()); //弹窗area
        Rect host_Rect = new Rect(); // 宿主界面可见区域Rect
        mHost.getGlobalVisibleRect(host_Rect);

        // 弹窗居中时的位置；横向偏移相对于居中位置计算
        int defaultX = (host_Rect.width() - popup_Rect.width()) / 2;
        int y = (host_Rect.height() - popup_Rect.height()) / 2;
        int x = defaultX;

        PointF startPoint = mInfo.getStartLeftTop(); // 选中文本起始坐标
        PointF endPoint = mInfo.getEndRightBottom(); // 选中文本末尾坐标

        if (startPoint != null && endPoint != null) {
            float endRightX = endPoint.x;
            float startLeftX = startPoint.x;
            float mX = (endRightX - startLeftX) / 2.0f;

            // 选中文本水平中点
            int centerX = (int) (startLeftX + mX);

            // 选中文本起始位置的y值
            int startY = (int) startPoint.y;

            x = centerX - popup_Rect.width() / 2;//popup_Rect左侧位置x值
            if (x < host_Rect.left) {
                x = host_Rect.left;  //popup_Rect左侧位置x值，防止显示到屏幕之外
            }
            if (x + popup_Rect.width() > host_Rect.right) {
                x = host_Rect.right - popup_Rect.width();//popup_Rect左侧位置x值，防止显示到屏幕之外
            }
            // 显示在选中文本正上方
            int topY = startY - popup_Rect.height();

            if (topY < 0) {
                //如果放在选中区域上方，超过顶部位置，放到选中区域底部
                topY = (int) endPoint.y + mAnchorHeight;
            }
            // 超出宿主可见区域时保持居中
            if (topY + popup_Rect.height() <= host_Rect.height()) {
                y = topY;
            }
        }
        int[] location = new int[2];
        mHost.getLocationInWindow(location);
        showAtLocation(mHost, Gravity.TOP, x - defaultX, y + location[1] - mHost.getScrollY());
        AlphaAnimation anim = new AlphaAnimation(0f, 1f);
        anim.setDuration(300);
        scrollLayout.setAnimation(anim);
    }

    /**
     * A null or empty value turns off the label report in onClick.
     */
    public void setDocState(String docState) {
        this.docState = docState;
    }
}
