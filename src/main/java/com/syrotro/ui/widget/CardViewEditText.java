/*
 * A text field that filters input and is meant to sit inside a scrollable parent, such as a card
 * list, where it decides on each touch whether the parent may intercept drags. onMeasure records
 * the largest vertical scroll offset. onScrollChanged notes that the text scrolled and whether it
 * reached the top or the bottom. onTouchEvent uses these flags to block or release the parent.
 * dispatchTouchEvent clears the flags on every ACTION_DOWN so each gesture starts fresh.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class CardViewEditText extends EditTextNoEmoji {

    private int mOffsetHeight;

    private boolean mBottomFlag = false;

    private boolean isCanScroll = false;

    private float lastY = 0;

    public CardViewEditText(Context context) {
        super(context);
    }

    public CardViewEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardViewEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addEmojiFilters() {
        InputFilter[] filters = {new InputFilter.LengthFilter(10000), inputFilter};
        CardViewEditText.this.setFilters(filters);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 按下时重置滑动状态
            mBottomFlag = false;
            isCanScroll = false;
            lastY = 0;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The largest scroll offset is the text height plus the paddings minus the view height;
        // for example, a 900 px layout with 40 px of padding in a 300 px view gives 640. The
        // result is negative when the text fits.
        mOffsetHeight = getLayout().getHeight() + getTotalPaddingTop() + getTotalPaddingBottom() - getMeasuredHeight();
    }

    @Override
    protected void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert);

        isCanScroll = true;

        // Reaching either end hands scrolling back to the parent, so a further drag moves the
        // surrounding list instead.
        if (vert == mOffsetHeight || vert == 0) {

            getParent().requestDisallowInterceptTouchEvent(false);
            mBottomFlag = true;  //滑动到顶或底
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isConsume = super.onTouchEvent(event);

        if (hasFocus()) {// 是否有焦点，如果有焦点，不允许cardView滑动
            if (!mBottomFlag) {// 不是文本上、底时，不允许cardView滑动
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // 纵向移动超过阈值且文本未滚动时，允许父布局拦截事件
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // A lastY of 0 means not yet recorded, so the first MOVE of a gesture stores its
                // starting position.
                if (lastY ==0){
                    lastY = event.getRawY();
                }
                final float absoluteDX = Math.abs(lastY - event.getRawY());

                // More than 20 px of vertical travel while the text has not scrolled in this
                // gesture gives the drag to the parent; for example, moving from y=500 to y=470 is
                // 30, which is greater than 20.
                if (absoluteDX > MOVE_SLOP && !isCanScroll) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }
        return isConsume;
    }

    //MOVE_SLOP是纵向移动距离的阈值
    private static final int MOVE_SLOP = 20;

    public void removeEmojiFilters() {
        InputFilter[] filters = {new InputFilter.LengthFilter(10000)};
        CardViewEditText.this.setFilters(filters);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // The extra input filter is removed while text is set from code, so only the
        // 10000-character limit applies; the filter is restored afterwards for user input.
        removeEmojiFilters();
        // 将回车符替换为换行符
        super.setText(text == null ? null : text.toString().replaceAll("\r", "\n"), type);
        addEmojiFilters();
    }
}
