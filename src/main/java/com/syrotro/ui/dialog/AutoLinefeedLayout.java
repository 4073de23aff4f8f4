/*
 * Lays out children left to right in rows, starting a new row whenever the next visible child is
 * wider than the space left in the current one. onMeasure measures every child first. When the
 * height is not fixed, it then asks getDesiredHeight to run the same wrapping pass over the
 * measured sizes and produce an exact height. onLayout repeats that pass in layoutHorizontal to
 * place the children, so both passes must keep the same wrapping rule or the measured height will
 * not match where the rows land.
 */
package com.syrotro.ui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AutoLinefeedLayout extends ViewGroup {

    public AutoLinefeedLayout(Context context) {
        this(context, null);
    }

    public AutoLinefeedLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AutoLinefeedLayout(Context context, AttributeSet attributeSet, int res) {
        super(context,attributeSet,res);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int totalCount = getChildCount();
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        for (int i = 0;i < totalCount;i++){
            View view = getChildAt(i);
            measureChild(view,widthMeasureSpec,heightMeasureSpec);
        }
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.UNSPECIFIED){
            int height = getDesiredHeight(MeasureSpec.getSize(widthMeasureSpec));
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutHorizontal();
    }

    private void layoutHorizontal() {
        int count = getChildCount();
        // Rows are filled within the content width only. Each row's height is its tallest child,
        // held in linefeed and added to top when the next row starts.
        int width = this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight();
        int top = this.getPaddingTop();
        int left = getPaddingLeft();
        int freeSpace = width;
        int linefeed = 0;

        for (int index = 0;index < count;index++){
            View view = getChildAt(index);
            if (view == null || view.getVisibility() == View.GONE){
                continue;
            }
            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();
            // Example: with width 300 and children 120 wide, freeSpace is 60 after two children,
            // so the third moves to a new row at the left padding. A child wider than the whole
            // width still gets a row of its own.
            if (freeSpace < childWidth){
                left = getPaddingLeft();
                top += linefeed;
                freeSpace = width;
                linefeed = 0;
            }
            setChildFrame(view,left,top,childWidth,childHeight);
            left += childWidth;
            freeSpace -= childWidth;
            linefeed = Math.max(linefeed,childHeight);
        }
    }

    /**
     * Counts every child except GONE ones. Example: content width 300, children 120x40,
     * 120x50, 120x30. The first two fit with 60 left, the third wraps, so the height is padding +
     * 50 + 30.
     */
    private int getDesiredHeight(int width){
        int parentWidth = width - getPaddingLeft() - getPaddingRight();
        int totalHeight = getPaddingBottom() + getPaddingTop();
        int freeSpace = parentWidth;
        int linefeed = 0;

        for (int index = 0;index < getChildCount();index++){
            View view = getChildAt(index);
            if (view == null || view.getVisibility() == View.GONE){
                continue;
            }
            int childWidth = view.getMeasuredWidth();
            int childHeight = view.getMeasuredHeight();
            if (freeSpace < childWidth){
                totalHeight += linefeed;
                freeSpace = parentWidth;
                linefeed = 0;
            }
            freeSpace -= childWidth;
            linefeed = Math.max(linefeed,childHeight);
        }
        // The loop never closes the last row, so its height is added here.
        return totalHeight + linefeed;
    }

    private void setChildFrame(View view,int x,int y,int w,int h){
        view.layout(x,y,x + w,y + h);
    }
}
