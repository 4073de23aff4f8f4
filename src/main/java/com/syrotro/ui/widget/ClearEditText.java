/*
 * An edit text that shows a clear icon in its right drawable slot only while it has focus and
 * holds text, and empties itself when a touch is released over that icon. init reuses a right
 * drawable set on the view if there is one, otherwise loads a default icon, then hides it and
 * registers the view as its own focus and text listener. onFocusChange stores the focus state in
 * hasFoucs, which onTextChanged reads so typing toggles the icon only while focused. A horizontal
 * shake animation is also offered.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.widget.AppCompatEditText;

import com.syrotro.office.home.ui.R;

public class ClearEditText extends AppCompatEditText implements View.OnFocusChangeListener, TextWatcher {

    private boolean isShow = false;

    /**
     * 右侧的清除图标
     */
    private Drawable mClearDrawable;
    private boolean hasFoucs;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        //取右侧的drawable作为清除图标，没有则使用默认图标
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.yozo_ui_icon_close);
        }
        // setCompoundDrawables draws nothing useful without bounds, so the icon is sized to its
        // intrinsic size once here.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        //默认隐藏清除图标
        setClearIconVisible(false);
        //设置焦点改变回调
        setOnFocusChangeListener(this);
        //设置输入框内容改变回调
        addTextChangedListener(this);
    }

    /**
     * 左右晃动动画
     *
     * @param CycleTimes 晃动次数
     */
    public static Animation shakeAnimation(int CycleTimes) {
        // CycleInterpolator runs a sine wave CycleTimes times across the 1000 ms, so the view
        // swings between 10 pixels left and right; with 5 cycles each swing takes 200 ms.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(CycleTimes));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    public void setShakeAnimation() {
        this.startAnimation(shakeAnimation(5));
    }

    /**
     * 控制清除图标是否显示
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        // Slots 0, 1 and 3 are left, top and bottom; they are read back and passed unchanged so
        // only the right slot changes.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
     * 焦点变化时，根据内容长度显示或隐藏清除图标
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFoucs = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * 有焦点时，根据内容长度显示或隐藏清除图标
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // When unfocused the icon stays hidden, since onFocusChange cleared it on blur.
        if (hasFoucs) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {


    }

    /**
     * 抬起位置在清除图标上时清空输入框内容
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // Only X is tested: the total right padding includes the icon, so the icon column
                // lies between width minus that total and width minus the plain padding; for
                // example, width 300, padding 10 and a 24-pixel icon give 266 to 290.
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    // Clearing fires onTextChanged, which hides the icon because the length drops
                    // to zero.
                    this.setText("");
                }
            }
        }
        // The event still goes to super, so focus and cursor handling keep working after a clear.
        return super.onTouchEvent(event);
    }
}
