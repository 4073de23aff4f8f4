/*
 * Defines a popup that lists text options directly above an anchor view and passes the tapped
 * option to subclasses through selectType. showPopupWindow rebuilds one row per string, then
 * showUp sizes the window to the anchor's width and the rows' total height. Tapping a row reports
 * its trimmed text and dismisses the popup.
 */
package com.syrotro.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.office.home.ui.R;

import java.util.List;

/***
 * 文件类型选择PopupWindow
 *
 */
public abstract class FileTypePopupWindow extends PopupWindow {

    private Context mContext;  //上下文
    private View mView;        //视图
    private LinearLayout mLinearLayout; //存放文字的Layout

    int mTextSize = 14; //字体大小
    int mTextPadding = 20;//字体内外边距
    /**
     * Used both as each row's height and as the unit for the window's height and upward offset, so
     * rows and window stay in step.
     */
    int mItemHeight = 110;//选项的高度
    int mDrawable = 0xFF;


    public FileTypePopupWindow(Context context) {
        super(context);
        mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.yozo_ui_file_type_pop_lay, null);
        this.setFocusable(true); //获取焦点
        this.setTouchable(true); //设置PopupWindow可触摸
        this.setOutsideTouchable(true); //设置非PopupWindow区域可触摸
        this.setContentView(mView);
        mLinearLayout = mView.findViewById(R.id.ll_of_pop); //查找控件
        this.setBackgroundDrawable(new ColorDrawable(mDrawable));

    }

    /**
     * 显示界面，位于父布局上方
     *
     * @param ForRoot      是否取父布局在窗口内的坐标，否则取屏幕坐标
     * @param view         父布局
     * @param optionsCount 选项数量
     */
    private void showUp(View view, int optionsCount, boolean ForRoot) {
        // x works out to the anchor's left edge, since half the width is added and then
        // subtracted. With 3 options the window is 330 px tall and placed 330 px above the
        // anchor's top. An anchor at y 1000 puts it at y 670, so its bottom meets the anchor.
        int[] location = new int[2];
        if (ForRoot) {
            view.getLocationInWindow(location);
        } else {
            view.getLocationOnScreen(location);
        }

        int w = view.getWidth();
        setWidth(w);
        setHeight(mItemHeight * (optionsCount));
        showAtLocation(view, Gravity.NO_GRAVITY, (location[0] + view.getWidth() / 2) - w / 2, location[1] - mItemHeight * (optionsCount));
    }

    /***
     *
     * @param data 数据源
     * @param view 父布局
     * @param ForRoot 是否取父布局在窗口内的坐标
     */
    public void showPopupWindow(List<String> data, View view, boolean ForRoot) {
        // Rows from an earlier call are cleared first, so repeated calls never stack options. An
        // empty list gives a zero-height window.
        mLinearLayout.removeAllViews();
        for (String it : data) { //循环创建文本
            TextView textView = new TextView(mContext);
            textView.setText(it); //文字
            textView.setTextSize(mTextSize); //大小
            textView.setTextColor(mContext.getResources().getColor(R.color.black));  //字体颜色
            textView.setGravity(Gravity.CENTER);         //显示的位置
            mLinearLayout.addView(textView, RelativeLayout.LayoutParams.MATCH_PARENT, mItemHeight);
            textView.invalidate();
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is trimmed before it is passed on, so subclasses receive " Word "
                    // as "Word".
                    selectType(textView.getText().toString().trim());
                    dismiss();
                }
            });
        }
        showUp(view, mLinearLayout.getChildCount(), ForRoot);
    }

    public interface OnClickItemListener {
        void Check(View textV, View line);
    }

    protected abstract void selectType(String type);
}
