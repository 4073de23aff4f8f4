/*
 * Builds and places a floating action bar for a PDF selection: a row of icon-and-label buttons
 * with thin dividers between them, inside a horizontally scrolling popup. Each constructor runs
 * initView, which creates the scroll view and row and loads pixel sizes, and then init, which
 * picks the buttons from the selection's info type and from class mode. A caller can check canShow
 * against the visible host area, then call one of the setDialogLocation overloads to position the
 * popup, show it and fade it in. Each click goes to the supplied action interface with the
 * selection info, and is reported when a doc state is set.
 */
package com.syrotro.pdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.sysafen.vivo_sdk.vivo_report.ReportMiniPadEventId;
import com.report.ReportHelper;
import com.syrotro.pdf.scrollview.PdfSelectedInfo;
import com.syrotro.pdf.scrollview.SelectedArea;
import com.syrotro.utils.VivoPhoneToolsUtil;
import com.syrotro.vivo.pdf.R;

import emo.main.Utils;

@SuppressLint("ViewConstructor")
public class PdfSelectDialog extends PopupWindow implements View.OnClickListener {

    /**
     * These are shared by all instances. initView overwrites both with pixel sizes from resources,
     * so addButton always uses the values read by the most recent initView.
     */
    protected static int BT_HEIGHT = 48;
    protected static int BT_SEPARATE = 42;
    /**
     * Running width in pixels, grown by addButton for each divider and button. It counts the fixed
     * button width dimension, not the laid-out size.
     */
    protected int dialogWidth;
    /**
     * Height of the selection anchor image. The second setDialogLocation uses it as the gap
     * between the selection end and the popup when the popup goes below.
     */
    protected int mAnchorHeight;
    protected HorizontalScrollView iLayout;
    /**
     * View the popup is positioned against. Its visible rect and top offset drive canShow and both
     * placement methods.
     */
    protected View mHost;
    /**
     * Holds buttons and dividers alternately, starting with a button, so buttons sit at even child
     * indices; setButtonBackground relies on that.
     */
    protected LinearLayout buttonLayout;
    protected Context mContext;
    /**
     * Each button field stays null unless init added that button. onClick matches the clicked view
     * against these fields by identity.
     */
    protected View mBtnCopy;
    protected View mBtnBrush;
    protected View mBtnSave;
    protected View mBtnHighlight;
    protected View mBtnCancelHighlight;
    protected View mBtnUnderLine;
    protected View mBtnCancelUnderLine;
    protected View mBtnStrikeOut;
    protected View mBtnCancelStrikeOut;
    protected View mBtnTranslate;

    protected int mDividerWidth;
    protected PdfSelectedInfo mInfo;
    protected PdfSelectActionInterface mActionInterface;
    protected boolean needAllOperation = false;
    /**
     * onClick reports a click only when this is non-empty.
     */
    private String docState;

    public PdfSelectDialog(@NonNull Context context, View host, PdfSelectedInfo info, PdfSelectActionInterface actionInterface, boolean isHorizontal, boolean isClassMode) {
        super(context);
        this.mContext = context;
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.mHost = host;
        this.mInfo = info;
        this.mActionInterface = actionInterface;
        // initView must run first, because addButton needs buttonLayout, mDividerWidth and the
        // pixel sizes that initView sets.
        initView(isHorizontal);
        init(isClassMode);
    }

    public PdfSelectDialog(@NonNull Context context, View host, PdfSelectedInfo info, PdfSelectActionInterface actionInterface, boolean isHorizontal, boolean needAllOperation, boolean isClassMode) {
        super(context);
        this.mContext = context;
        // Stored before the views are built; otherwise this constructor behaves like the other
        // one.
        this.needAllOperation = needAllOperation;
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.mHost = host;
        this.mInfo = info;
        this.mActionInterface = actionInterface;
        initView(isHorizontal);
        init(isClassMode);
    }

    /**
     * Appends one button for the given type to the row, with a divider before it unless the row is
     * empty, and returns it so the caller can attach the listener. For width bookkeeping, with a
     * button width of 60 px and a side margin of 8 px, the first button adds 76 to dialogWidth and
     * each later one adds 76 plus the divider width.
     */
    private View addButton(PDF_SELECT_TYPE type, int top) {

        int marginX = mContext.getResources().getDimensionPixelSize(R.dimen.yozopdf_pop_menu_item_margin_left);
        int marginY = mContext.getResources().getDimensionPixelSize(R.dimen.yozopdf_pop_menu_item_margin_top);
        int buttonWidth = mContext.getResources().getDimensionPixelSize(R.dimen.yozopdf_pop_menu_button_width);
        if (buttonLayout.getChildCount() > 0) {
            //添加竖分隔线
            ImageView imageView = new ImageView(mContext);
            imageView.setBackgroundResource(R.color.yozo_ui_dialog_bg_color);
            imageView.setImageResource(R.color.yozo_ui_pop_menu_divider_n);
            // The vertical padding shrinks the divider line to the separate height inside the
            // button height; with 48 and 42 px that leaves 3 px above and below.
            imageView.setPadding(0, (BT_HEIGHT - BT_SEPARATE) / 2, 0, (BT_HEIGHT - BT_SEPARATE) / 2);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mDividerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            imageView.setLayoutParams(params);
            Utils.setNightModeView(mContext, imageView, 0);
            //将线加到布局上
            buttonLayout.addView(imageView);

            dialogWidth += mDividerWidth;
        }

        TextView button = new TextView(mContext);
        VivoPhoneToolsUtil.setFontWeight(button, 65);
        // -1 stays for a type with no case below, such as PDF_TRANSLATE, and the button is then
        // left without icon or text.
        int imageRes = -1;
        int strRes = -1;
        switch (type) {
            case PDF_BRUSH:
                imageRes = R.drawable.ic_edit;
                strRes = R.string.a0000_edit;
                button.setText(strRes);
                break;
            case PDF_COPY:
                imageRes = R.drawable.ic_copy_vivo;
                strRes = R.string.a0000_copy;
                button.setText(strRes);
                break;
            case PDF_HIGHLIGHT:
                imageRes = R.drawable.ic_hight;
                strRes = R.string.a0000_heightLight;
                button.setText(strRes);
                break;
            case PDF_UNHIGHLIGHT:
                imageRes = R.drawable.ic_hight;
                strRes = R.string.a0000_unHeightLight;
                button.setText(strRes);
                break;
            case PDF_SAVE:
                imageRes = R.drawable.yozopdf_copy_phone;
                strRes = R.string.yozo_ui_save;
                button.setText(strRes);
                break;
            case PDF_UNDERLINE:
                imageRes = R.drawable.ic_under_line;
                strRes = R.string.a0000_font_underline;
                button.setText(strRes);
                break;
            case PDF_CANCELUNDERLINE:
                imageRes = R.drawable.ic_under_line;
                strRes = R.string.a0000_font_unUnderline;
                button.setText(strRes);
                break;
            case PDF_STRIKEOUT:
                imageRes = R.drawable.ic_del_line;
                strRes = R.string.a0000_font_strickout;
                button.setText(strRes);
                break;
            case PDF_CANCELSTRIKEOUT:
                imageRes = R.drawable.ic_del_line;
                strRes = R.string.a0000_font_unStrickout;
                button.setText(strRes);
                break;
        }

        if (imageRes != -1) {
            // Puts the icon above the label.
            button.setCompoundDrawablesRelativeWithIntrinsicBounds(null, mContext.getDrawable(imageRes), null, null);
            button.setTextSize(11);
            button.setTextColor(mContext.getResources().getColor(R.color.yozo_ui_text_color_333333));
        }

        //字体大小
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(ContextCompat.getColor(mContext, R.color.yozo_ui_dialog_bg_color));
        button.setPadding(0, 0, 0, 0);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = marginX;
        params.rightMargin = marginX;
        params.topMargin = marginY;
        params.bottomMargin = marginY;
        Utils.setNightModeView(mContext, button, 0);
        button.setLayoutParams(params);


        buttonLayout.addView(button);

        dialogWidth += buttonWidth + 2 * marginX;
        return button;
    }

    /**
     * Returns true when a reference point next to either end of the selection falls inside the
     * host's visible area minus the bottom view. The start point is the bottom of the start rect
     * and the end point is the top of the end rect, each shifted by the status bar height and the
     * host top; a null rect counts as 0. For example, a start bottom of 100 with a 24 px status
     * bar and a host top of 50 gives y = 174. Only the horizontal center of the visible rect is
     * tested, so the selection's x position plays no part.
     */
    public boolean canShow(float bottomViewHeight) {
        RectF startFind = mInfo.getStartLFRect();
        RectF endFind = mInfo.getEndRBRect();
        // Looks up the platform's status bar height dimension; when it is not found, the offset is
        // 0.
        int resourceId = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = resourceId > 0 ? mContext.getResources().getDimensionPixelSize(resourceId) : 0;
        int y;
        int ey;
        if (startFind == null) {
            y = statusBarHeight;
            y += mHost.getTop();
        } else {
            y = (int) (startFind.bottom + statusBarHeight);
            y += mHost.getTop();
        }

        if (endFind == null) {
            ey = statusBarHeight;
            ey += mHost.getTop();
        } else {
            ey = (int) (endFind.top + statusBarHeight);
            ey += mHost.getTop();
        }
        Rect rect = new Rect();
        mHost.getGlobalVisibleRect(rect);
        // Cuts off the part of the host that the bottom view covers.
        rect.bottom = (int) (rect.bottom - bottomViewHeight);
        int x = rect.centerX();
        return rect.contains(x, y) || rect.contains(x, ey);
    }

    /**
     * Picks the buttons by info type. Types 1 and 3 give fixed sets. Types 109, 110 and 112 give
     * an image set if any selected area holds an image, and a text set otherwise. Any other type
     * gets only the brush. Class mode leaves the brush out, so in that last case the row can end
     * up empty.
     */
    protected void init(boolean isClassMode) {

        if (mInfo.getInfoType() == 1) {
            //画笔
            if (!isClassMode) {
                mBtnBrush = addButton(PDF_SELECT_TYPE.PDF_BRUSH, -1);
                mBtnBrush.setOnClickListener(this);
            }

            //复制
            mBtnCopy = addButton(PDF_SELECT_TYPE.PDF_COPY, -1);
            mBtnCopy.setOnClickListener(this);

            //高亮
            mBtnHighlight = addButton(PDF_SELECT_TYPE.PDF_HIGHLIGHT, -1);
            mBtnHighlight.setOnClickListener(this);

            //下划线
            mBtnUnderLine = addButton(PDF_SELECT_TYPE.PDF_UNDERLINE, -1);
            mBtnUnderLine.setOnClickListener(this);

            //删除线
            mBtnStrikeOut = addButton(PDF_SELECT_TYPE.PDF_STRIKEOUT, -1);
            mBtnStrikeOut.setOnClickListener(this);
        } else if (mInfo.getInfoType() == 3) {
            //画笔
            if (!isClassMode) {
                mBtnBrush = addButton(PDF_SELECT_TYPE.PDF_BRUSH, -1);
                mBtnBrush.setOnClickListener(this);
            }

            //复制
            mBtnCopy = addButton(PDF_SELECT_TYPE.PDF_COPY, -1);
            mBtnCopy.setOnClickListener(this);

            //高亮
            mBtnHighlight = addButton(PDF_SELECT_TYPE.PDF_HIGHLIGHT, -1);
            mBtnHighlight.setOnClickListener(this);

            //保存
            mBtnSave = addButton(PDF_SELECT_TYPE.PDF_SAVE, -1);
            mBtnSave.setOnClickListener(this);
        } else if (mInfo.getInfoType() == 109 || mInfo.getInfoType() == 110 || mInfo.getInfoType() == 112) {
            //判断当前选择内容是否为图片
            for (SelectedArea area : mInfo.getSelectedAreaList()) {
                if (area.getImageObject() != null) {
                    //画笔
                    if (!isClassMode) {
                        mBtnBrush = addButton(PDF_SELECT_TYPE.PDF_BRUSH, -1);
                        mBtnBrush.setOnClickListener(this);
                    }

                    //复制
                    mBtnCopy = addButton(PDF_SELECT_TYPE.PDF_COPY, -1);
                    mBtnCopy.setOnClickListener(this);
                    //取消高亮
                    if (mInfo.getInfoType() == 109) {
                        mBtnCancelHighlight = addButton(PDF_SELECT_TYPE.PDF_UNHIGHLIGHT, -1);
                        mBtnCancelHighlight.setOnClickListener(this);
                    } else if (mInfo.getInfoType() == 110) {
                        mBtnCancelUnderLine = addButton(PDF_SELECT_TYPE.PDF_CANCELUNDERLINE, -1);
                        mBtnCancelUnderLine.setOnClickListener(this);
                    } else if (mInfo.getInfoType() == 112) {
                        mBtnCancelStrikeOut = addButton(PDF_SELECT_TYPE.PDF_CANCELSTRIKEOUT, -1);
                        mBtnCancelStrikeOut.setOnClickListener(this);
                    }

                    //保存
                    mBtnSave = addButton(PDF_SELECT_TYPE.PDF_SAVE, -1);
                    mBtnSave.setOnClickListener(this);
                    // Backgrounds must also be set here, because the early return skips the call
                    // at the end.
                    setButtonBackground();
                    return;
                }
            }

            //画笔
            if (!isClassMode) {
                mBtnBrush = addButton(PDF_SELECT_TYPE.PDF_BRUSH, -1);
                mBtnBrush.setOnClickListener(this);
            }

            //复制
            mBtnCopy = addButton(PDF_SELECT_TYPE.PDF_COPY, -1);
            mBtnCopy.setOnClickListener(this);

            // Each of these codes keeps the two marks it does not cancel and puts its own cancel
            // button in place of its own mark.
            if (mInfo.getInfoType() == 109) {
                //取消高亮
                mBtnCancelHighlight = addButton(PDF_SELECT_TYPE.PDF_UNHIGHLIGHT, -1);
                mBtnCancelHighlight.setOnClickListener(this);

                //下划线
                mBtnUnderLine = addButton(PDF_SELECT_TYPE.PDF_UNDERLINE, -1);
                mBtnUnderLine.setOnClickListener(this);

                //删除线
                mBtnStrikeOut = addButton(PDF_SELECT_TYPE.PDF_STRIKEOUT, -1);
                mBtnStrikeOut.setOnClickListener(this);
            }
            if (mInfo.getInfoType() == 110) {
                //高亮
                mBtnHighlight = addButton(PDF_SELECT_TYPE.PDF_HIGHLIGHT, -1);
                mBtnHighlight.setOnClickListener(this);

                mBtnCancelUnderLine = addButton(PDF_SELECT_TYPE.PDF_CANCELUNDERLINE, -1);
                mBtnCancelUnderLine.setOnClickListener(this);

                //删除线
                mBtnStrikeOut = addButton(PDF_SELECT_TYPE.PDF_STRIKEOUT, -1);
                mBtnStrikeOut.setOnClickListener(this);
            }
            if (mInfo.getInfoType() == 112) {
                //高亮
                mBtnHighlight = addButton(PDF_SELECT_TYPE.PDF_HIGHLIGHT, -1);
                mBtnHighlight.setOnClickListener(this);

                //下划线
                mBtnUnderLine = addButton(PDF_SELECT_TYPE.PDF_UNDERLINE, -1);
                mBtnUnderLine.setOnClickListener(this);

                //取消删除线
                mBtnCancelStrikeOut = addButton(PDF_SELECT_TYPE.PDF_CANCELSTRIKEOUT, -1);
                mBtnCancelStrikeOut.setOnClickListener(this);
            }
        } else {
            if (!isClassMode) {
                mBtnBrush = addButton(PDF_SELECT_TYPE.PDF_BRUSH, -1);
                mBtnBrush.setOnClickListener(this);
            }
        }
        // Runs after all buttons exist, since each background depends on the child's position in
        // the row.
        setButtonBackground();
    }

    /**
     * Builds the scroll view and button row and loads pixel sizes. It must run before any button
     * is added.
     */
    protected void initView(boolean isHorizontal) {

        // A transparent window background, so only the scroll view's own drawable shows.
        setBackgroundDrawable(mContext.getResources().getDrawable(android.R.color.transparent));

        BT_HEIGHT = mContext.getResources().getDimensionPixelSize(R.dimen.yozopdf_pop_menu_button_height);

        BT_SEPARATE = mContext.getResources().getDimensionPixelSize(R.dimen.yozopdf_copypaste_separate_height);
        //分割线宽度
        mDividerWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.yozopdf_ui_dp_1);


        // Decodes the anchor image only to read its height.
        mAnchorHeight = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.selection_anchor).getHeight();

        setOutsideTouchable(true);

        iLayout = new HorizontalScrollView(mContext);
        iLayout.setHorizontalScrollBarEnabled(false);
        iLayout.fullScroll(View.FOCUS_LEFT);

        buttonLayout = new LinearLayout(mContext);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BT_HEIGHT);
        // These 24 px margins are raw pixels, not dimension resources.
        layoutParams.leftMargin = 24;
        layoutParams.rightMargin = 24;
        buttonLayout.setLayoutParams(layoutParams);
        buttonLayout.setGravity(Gravity.CENTER_VERTICAL);

        iLayout.addView(buttonLayout);
        iLayout.setBackgroundResource(R.drawable.vivo_pop_menu_phone);

        setContentView(iLayout);
        if (isHorizontal) {
            // 反色滤镜
            Paint paint = new Paint();
            // Each color channel c becomes 255 - c and alpha is kept, so the whole bar is drawn
            // with inverted colors.
            ColorMatrix cm = new ColorMatrix(
                    new float[]{
                            -1, 0, 0, 0, 255,
                            0, -1, 0, 0, 255,
                            0, 0, -1, 0, 255,
                            0, 0, 0, 1, 0});
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            // A hardware layer lets the filter apply to the bar and all of its children at once.
            iLayout.setLayerType(View.LAYER_TYPE_HARDWARE, paint);

        }
    }

    /**
     * Forwards the click to the action interface by matching the view to a button field, then
     * reports it. The reported action type is the button's visible label, so it follows the
     * current language. Views that are not TextViews are not reported.
     */
    @Override
    public void onClick(View v) {
        if (mActionInterface != null) {
            if (v == mBtnCopy) {
                mActionInterface.actionCopy(mInfo);
            } else if (v == mBtnBrush) {
                mActionInterface.actionBrush();
            } else if (v == mBtnHighlight) {
                mActionInterface.actionHighlight(mInfo);
            } else if (v == mBtnCancelHighlight) {
                mActionInterface.actionCancelHighlight(mInfo);
            } else if (v == mBtnSave) {
                mActionInterface.actionSave(mInfo);
            } else if (v == mBtnUnderLine) {
                mActionInterface.actionUnderline(mInfo);
            } else if (v == mBtnCancelUnderLine) {
                mActionInterface.actionCancelUnderline(mInfo);
            } else if (v == mBtnStrikeOut) {
                mActionInterface.actionStrikeout(mInfo);
            } else if (v == mBtnCancelStrikeOut) {
                mActionInterface.actionCancelStrikeout(mInfo);
            }
        }
        if (v instanceof TextView && !TextUtils.isEmpty(docState)) {
            TextView textView = (TextView) v;
            String actionType = textView.getText().toString();
            ReportHelper.reportDocStatFunction(docState, ReportMiniPadEventId.TranslateParam.DocType.PDF.getType(), actionType);
        }
    }

    /**
     * Gives the first child a single or left selector, the last child a right selector, and middle
     * children at even indices a center selector. Because buttons and dividers alternate starting
     * with a button, all of these children are buttons, and dividers keep their own color. For
     * example, three buttons make five children: 0 gets left, 2 gets center and 4 gets right.
     */
    protected void setButtonBackground() {
        if (buttonLayout == null) return;
        int childCount = buttonLayout.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View view = buttonLayout.getChildAt(i);
            int drawableRes = -1;
            //加背景
            if (i == 0) {
                if (childCount == 1) {
                    drawableRes = R.drawable.yozopdf_pop_menu_btn_bkg_selector;
                } else {
                    drawableRes = R.drawable.yozopdf_pop_menu_btn_bkg_left_selector;
                }
            } else if (i == childCount - 1) {
                drawableRes = R.drawable.yozopdf_pop_menu_btn_bkg_right_selector;
            } else if ((i % 2) == 0) {
                drawableRes = R.drawable.yozopdf_pop_menu_btn_bkg_center_selector;
            }
            if (drawableRes != -1) {
                view.setBackgroundResource(drawableRes);
            }
        }
    }

    /**
     * Shows the popup with its horizontal center at x and its top at y relative to the host, then
     * fades it in over 300 ms. It reads iLayout's measured size without measuring, so the layout
     * must already have been measured. In portrait, a y at or above exceedHeight is pushed down by
     * exceedHeight, so y 30 with exceedHeight 80 gives top 110. A top below the host height is
     * moved so that the popup's bottom meets the host's bottom.
     */
    public void setDialogLocation(float x, float y, boolean isLandscape, int exceedHeight) {
        Rect rect = new Rect();
        mHost.getGlobalVisibleRect(rect);
        Rect rect1 = new Rect(0, 0, iLayout.getMeasuredWidth(), iLayout.getMeasuredHeight());
        // Half the width difference between host and popup; it is subtracted from left before
        // showing.
        int f = (rect.width() - rect1.width()) / 2;
        int h = (rect.height() - rect1.height()) / 2;
        int left = (int) x - rect1.width() / 2;
        int top = (int) y;
        if (!isLandscape && y <= exceedHeight) {
            top = top + exceedHeight;
        }
        if (top > rect.height()) {
            top = rect.height() - rect1.height();
        }
        showAtLocation(mHost, Gravity.TOP, left - f, top + mHost.getTop());
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(300);
        iLayout.setAnimation(animation);
    }

    /**
     * Measures the popup without constraints, centers it over the middle of the selection inside
     * the host's visible width, and shows it at absolute left and top coordinates with a 300 ms
     * fade-in. For the vertical position, isLandscape puts it above the start point, or below the
     * end point when there is no room. Otherwise the device orientation picks one of two rules;
     * each tries above the start, falls back to below the end, and never goes above docHight.
     */
    public void setDialogLocation(boolean isLandscape, int docHight, int offset) {
        boolean isOri = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        iLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        Rect rect = new Rect(0, 0, iLayout.getMeasuredWidth(), iLayout.getMeasuredHeight());
        Rect rect1 = new Rect();
        mHost.getGlobalVisibleRect(rect1);
        int f = (rect1.width() - rect.width()) / 2;
        int h = (rect1.height() - rect.height()) / 2;
        PointF st = mInfo.getStartLeftTop();
        PointF ed = mInfo.getEndRightBottom();
        // A missing point counts as 0,0.
        if (st == null) {
            st = new PointF();
        }
        if (ed == null) {
            ed = new PointF();
        }
        // For example, start x 100, end x 300 and a popup width of 200 give x = 200 - 100 = 100
        // before clamping.
        int x = (int) (st.x + (ed.x - st.x) / 2);
        int y = (int) st.y;
        x = x - rect.width() / 2;
        x = x < rect1.left ? rect1.left : x;
        // Keeps the popup from running past the host's right edge. When the popup is wider than
        // the host, this check wins over the left clamp.
        x = x + rect.width() > rect1.right ? rect1.right - rect.width() : x;

        int bottomBarHeight = mContext.getResources().getDimensionPixelSize(R.dimen.yozo_ui_bottom_toolbar_height);
        int screenH = mContext.getResources().getDisplayMetrics().heightPixels;
        if (isLandscape) {
            y = y - rect.height();
            // There is no room above the screen top, so the popup goes below the end point by an
            // eighth of its height.
            if (y <= 0) {
                y = (int) ed.y;
                y = y + rect.height() / 8;
            }
        } else if (isOri) {
            //横屏
            int highYPoint = y - rect.height();
            // The above position is used only while it stays at or below docHight.
            if (highYPoint >= docHight) {
                // For example, a screen height of 2000, a 150 px toolbar and a 120 px popup cap y
                // at 1730.
                if (highYPoint > screenH - bottomBarHeight - rect.height()) {
                    //避免弹窗被底部工具栏遮挡
                    y = screenH - bottomBarHeight - rect.height();

                } else y = highYPoint;
            } else {
                // Places the popup below the end point, with the anchor height plus an eighth of
                // the popup height as the gap.
                int lowYPoint = (int) ed.y - offset + mAnchorHeight + (rect.height() / 8);
                y = lowYPoint < docHight ? docHight : lowYPoint;
            }
        } else {
            //竖屏
            int highYPoint = y - (offset + docHight);
            // In portrait, the above position subtracts offset plus docHight instead of the popup
            // height.
            if (highYPoint >= docHight) {
                if (highYPoint > screenH - bottomBarHeight - rect.height()) {
                    //避免弹窗被底部工具栏遮挡
                    y = screenH - bottomBarHeight - rect.height();

                } else y = highYPoint;
            } else {
                // In portrait, the gap below the end is only the anchor height.
                int lowYPoint = (int) ed.y - offset + mAnchorHeight;
                y = lowYPoint < docHight ? docHight : lowYPoint;
            }
        }

        // LEFT | TOP makes x and y absolute offsets from the window's top-left corner.
        showAtLocation(mHost, Gravity.LEFT | Gravity.TOP, x, y);

        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(300);
        iLayout.setAnimation(animation);
    }

    /**
     * Set this before clicks happen to turn on reporting; null or empty turns it off.
     */
    public void setDocState(String docState) {
        this.docState = docState;
    }

    /**
     * Kinds of button that addButton can build; PDF_TRANSLATE has no case there.
     */
    protected enum PDF_SELECT_TYPE {
        PDF_COPY,
        PDF_BRUSH,
        PDF_HIGHLIGHT,
        PDF_UNHIGHLIGHT,
        PDF_SAVE,
        PDF_TRANSLATE,
        PDF_UNDERLINE,
        PDF_CANCELUNDERLINE,
        PDF_STRIKEOUT,
        PDF_CANCELSTRIKEOUT
    }

    /**
     * Receives the chosen action. Every call except actionBrush gets the selection info held by
     * the dialog.
     */
    public interface PdfSelectActionInterface {
        void actionBrush();

        void actionHighlight(PdfSelectedInfo info);

        void actionCancelHighlight(PdfSelectedInfo info);

        void actionCopy(PdfSelectedInfo info);

        void actionSave(PdfSelectedInfo info);

        void actionTranslate(PdfSelectedInfo info);

        void actionUnderline(PdfSelectedInfo info);

        void actionCancelUnderline(PdfSelectedInfo info);

        void actionStrikeout(PdfSelectedInfo info);

        void actionCancelStrikeout(PdfSelectedInfo info);
    }
}
