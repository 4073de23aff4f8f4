/*
 * Makes a relative layout act like a checkable button. init reads the checkable and radio_mode XML
 * attributes when the view is built. A click runs toggle, which calls setChecked with callback
 * true, so the listener hears only about click-driven changes. In radio mode a click can check the
 * view but cannot uncheck it.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.syrotro.office.home.ui.R;

public class CompoundRelativeLayout extends CheckableRelativeLayout {

    public CompoundRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CompoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    /**
     * 是否可选中
     */
    private boolean checkable;
    /**
     * 单选模式
     */
    private boolean radioMode;
    /**
     * 是否正在分发选择改变回调
     */
    private boolean broadcasting;
    /**
     * 选择改变监听
     */
    private OnCheckedChangeListener onCheckedChangeListener;

    @Override
    public void setChecked(boolean checked) {
        // Changes made from code never notify the listener.
        setChecked(checked, false);
    }

    /**
     * 设置选中状态，callback为true且状态改变时通知监听
     */
    public void setChecked(boolean checked, boolean callback) {
        // A view that is not checkable ignores the call and stays unchecked, because
        // setCheckable(false) has already cleared it.
        if (!checkable) {
            return;
        }
        boolean oldChecked = isChecked();
        super.setChecked(checked);
        if (oldChecked != checked) {
            if (callback) {
                // If the listener calls back into setChecked, the new state is still applied, but
                // no nested callback runs.
                if (broadcasting) {
                    return;
                }
                broadcasting = true;
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(this, checked);
                }
                broadcasting = false;
            }
        }
    }


    /**
     * 初始化
     */
    private void init(Context context, AttributeSet attrs) {
        boolean checkable = true;
        boolean radio = false;

        // Makes touches reach performClick, and so toggle.
        setClickable(true);

        //获取属性值
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.compound_relative_layout);

        // Only attributes given in XML are visited, so the view defaults to checkable and not in
        // radio mode.
        int count = a.getIndexCount();
        for (int x = 0; x < count; x++) {
            int attr = a.getIndex(x);
            if (attr == R.styleable.compound_relative_layout_checkable) {
                checkable = a.getBoolean(attr, checkable);
            } else if (attr == R.styleable.compound_relative_layout_radio_mode) {
                radio = a.getBoolean(attr, radio);
            }
        }
        a.recycle();

        // A false checkable also clears any checked state.
        setCheckable(checkable);
        setRadioMode(radio);
    }

    /**
     * 点击时切换选中状态
     */
    @Override
    public boolean performClick() {
        // Toggles first, so the checked-change listener runs before any click listener that
        // super.performClick calls.
        toggle();
        return super.performClick();
    }

    /**
     * 点击改变已选按钮
     */
    @Override
    public void toggle() {
        if (!checkable) {
            return;
        }
        if (radioMode) {//单选模式下,点击已选按钮，不作处理
            // For example, clicking a checked view leaves it checked, while clicking an unchecked
            // one checks it and notifies the listener.
            if (!isChecked()) {
                setChecked(!isChecked(), true);
            }
        } else {
            setChecked(!isChecked(), true);
        }

    }

    /**
     * 设置是否可选中
     */
    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        if (!checkable) {
            // Calls the parent directly to skip the checkable guard and the callback.
            super.setChecked(false);
        }
    }

    /**
     * 设置选择改变监听
     */
    public void setOnCheckedChangeListener(CompoundRelativeLayout.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * 选择改变监听(选择后点击回调)
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(CompoundRelativeLayout view, boolean checked);
    }

    /**
     * 设置单选模式
     */
    public void setRadioMode(boolean radioMode) {
        // This affects only toggle, so setChecked(false) can still uncheck the view.
        this.radioMode = radioMode;
    }
}
