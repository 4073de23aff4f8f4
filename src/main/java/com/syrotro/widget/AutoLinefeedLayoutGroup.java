/*
 * Lays children out left to right and wraps to a new row whenever the next child is wider than the
 * width left in the current row. onMeasure measures every child and then, unless the parent fixes
 * the height, sizes itself to the rows computed by getDesiredHeight. onLayout runs
 * layoutHorizontal, which repeats the same wrapping rule so placements match the measured height.
 * Child margins are not taken into account.
 */
package com.syrotro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

/**
 * 自动换行控件
 */
public class AutoLinefeedLayoutGroup extends ViewGroup {

    public AutoLinefeedLayoutGroup(Context context) {
        this(context, null);
    }

    public AutoLinefeedLayoutGroup(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLinefeedLayoutGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Sums row heights for the given width, each row as tall as its tallest child. Example with a
     * 100px inner width and children 40x10, 40x20, 30x15: the first two fit, leaving 20px with a
     * row height of 20, and the third wraps, so the result is 20 + 15 plus vertical padding. A
     * child wider than a full row still takes a row of its own and overflows it.
     */
    private int getDesiredHeight(int width) {

        int dtvViewWidth = width - getPaddingLeft() - getPaddingRight();
        int adjustedMaxHeight = 0;
        int dtvViewHeight = 0;
        int dtvRemainingSpaceInRow = dtvViewWidth;
        for (int dtvIndex = 0; dtvIndex < getChildCount(); ++dtvIndex) {
            View dtvSubView = getChildAt(dtvIndex);
            if (dtvSubView.getVisibility() == GONE)
                continue;
            final int childMeasuredWidth = dtvSubView.getMeasuredWidth();
            final int childMeasuredHeight = dtvSubView.getMeasuredHeight();
            // Wrapping adds the finished row's height here; the last row's height is added after
            // the loop.
            if (dtvRemainingSpaceInRow < childMeasuredWidth) {
                dtvViewHeight += adjustedMaxHeight;
                adjustedMaxHeight = 0;
                dtvRemainingSpaceInRow = dtvViewWidth;
            }

            dtvRemainingSpaceInRow -= childMeasuredWidth;
            adjustedMaxHeight = Math.max(childMeasuredHeight, adjustedMaxHeight);
        }
        dtvViewHeight += adjustedMaxHeight;
        dtvViewHeight += getPaddingTop() + getPaddingBottom();
        return dtvViewHeight;
    }

    /**
     * Relies on children already measured in onMeasure, and uses the measured width rather than
     * the width spec as the row width.
     */
    private void layoutHorizontal() {
        final int dtvChildCount = getChildCount();
        int dtvViewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int y = getPaddingTop();
        int x = getPaddingLeft();
        int dtvRemainingSpaceInRow = dtvViewWidth;
        int dtvRowMaxHeight = 0;
        for (int dtvIndex = 0; dtvIndex < dtvChildCount; ++dtvIndex) {
            View dtvSubView = getChildAt(dtvIndex);
            if (dtvSubView == null || dtvSubView.getVisibility() == GONE)
                continue;
            final int childMeasuredWidth = dtvSubView.getMeasuredWidth();
            final int childMeasuredHeight = dtvSubView.getMeasuredHeight();
            // Same wrap test as getDesiredHeight, so a row breaks at the same child in both passes
            // as long as the widths agree.
            if (dtvRemainingSpaceInRow < childMeasuredWidth) {
                y += dtvRowMaxHeight;
                x = getPaddingLeft();
                dtvRemainingSpaceInRow = dtvViewWidth;
                dtvRowMaxHeight = 0;
            }
            setChildFrame(dtvSubView, x, y, childMeasuredWidth, childMeasuredHeight);
            x += childMeasuredWidth;
            dtvRemainingSpaceInRow -= childMeasuredWidth;
            dtvRowMaxHeight = Math.max(dtvRowMaxHeight, childMeasuredHeight);
        }
    }

    private void setChildFrame(View child, final int left, final int top, int width, int height) {
        child.layout(left, top, left + width, top + height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutHorizontal();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int dtvChildCount = getChildCount();
        for (int dtvCount = 0; dtvCount < dtvChildCount; ++dtvCount) {
            View subView = getChildAt(dtvCount);
            measureChild(subView, widthMeasureSpec, heightMeasureSpec);
        }
        // Under EXACTLY the parent's height is kept even if the rows need more or less.
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED) {
            int dtvWidthSize = MeasureSpec.getSize(widthMeasureSpec);
            int dtvDesiredHeight = getDesiredHeight(dtvWidthSize);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(dtvDesiredHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Propagates the enabled state only to direct children.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        View v;
        for (int index = 0, count = getChildCount(); index < count; index++) {
            v = getChildAt(index);
            if (v != null) {
                v.setEnabled(enabled);
            }
        }
    }

}
