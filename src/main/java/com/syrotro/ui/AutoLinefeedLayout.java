/*
 * Arranges child views left to right in rows, and starts a new row whenever the next child no
 * longer fits in the width left between the paddings. onMeasure measures every child first. When
 * the height is not exact, getDesiredHeight then replays the same row-breaking rule to size the
 * height. onLayout places the children by that rule, using the measured width. Both passes skip
 * children that are GONE.
 */
package com.syrotro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AutoLinefeedLayout extends ViewGroup {

    public AutoLinefeedLayout(Context context) {
        this(context, null);
    }

    public AutoLinefeedLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLinefeedLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sums the row heights, each row being as tall as its tallest child. Example: inner width 300
     * and children 120x40, 120x50, 120x30; left falls 300, 180, 60, and the third child does not
     * fit, so 50 is added and a new row starts; the result is vertical padding + 50 + 30. A child
     * wider than the whole row still goes on it, which leaves left negative, so the next child
     * wraps.
     */
    private int getDesiredHeight(int w) {
        int width = w - getPaddingLeft()
                - getPaddingRight();

        int height = getPaddingTop() + getPaddingBottom();
        int left = width;
        int maxCellHeight = 0;
        int childCount = getChildCount();

        for (int i = 0; i < childCount; i++) {

            View child = getChildAt(i);
            if (child == null || child.getVisibility() == View.GONE) continue;
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            if (left < childWidth) {
                height += maxCellHeight;
                maxCellHeight = 0;
                left = width;
            }
            left -= childWidth;

            maxCellHeight = Math.max(childHeight, maxCellHeight);
        }

        // The last row is never closed inside the loop, so its height is added here.
        return height + maxCellHeight;

    }

    //水平流式布局
    private void layoutHorizontal() {

        int count = getChildCount();
        final int width = getMeasuredWidth() - getPaddingLeft()
                - getPaddingRight();


        // Here y carries the horizontal position and x the vertical one, as the argument order to
        // setChildFrame shows; maxCellWidth holds the tallest cell height in the current row.
        int x = getPaddingTop();
        int y = getPaddingLeft();

        int left = width;
        int maxCellWidth = 0;
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);

            if (child == null || child.getVisibility() == View.GONE) continue;

            final int cellw = child.getMeasuredWidth();
            final int cellh = child.getMeasuredHeight();
            // This uses the same break rule as getDesiredHeight, so the placed rows match the
            // measured height.
            if (left < cellw) {
                x += maxCellWidth;
                y = getPaddingLeft();
                left = width;
                maxCellWidth = 0;
            }

            setChildFrame(child, y, x, cellw, cellh);
            y += cellw;
            left -= cellw;
            maxCellWidth = Math.max(maxCellWidth, cellh);
        }
    }

    private void setChildFrame(android.view.View child, int left, int top, int width, int height) {
        child.layout(left, top, left + width, top + height);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        //布局

        layoutHorizontal();


    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Despite its name, this holds the mode of the height spec.
        int measuredWidthMode = MeasureSpec.getMode(heightMeasureSpec);
        int count = getChildCount();
        // Children must be measured before getDesiredHeight runs, because it reads their measured
        // sizes.
        for (int i = 0; i < count; i++) {

            View child = this.getChildAt(i);


            measureChild(child, widthMeasureSpec, heightMeasureSpec);


        }

        int width = View.MeasureSpec.getSize(widthMeasureSpec);


        // When the height is not fixed, it is replaced by an exact spec equal to the wrapped
        // content height, which the default measuring then adopts.
        if (measuredWidthMode == MeasureSpec.AT_MOST || measuredWidthMode == MeasureSpec.UNSPECIFIED) {

            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(getDesiredHeight(width),
                    View.MeasureSpec.EXACTLY);
        }


        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
