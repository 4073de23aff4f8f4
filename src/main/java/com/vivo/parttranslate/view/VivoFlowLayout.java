/*
 * Lays child views out in rows that wrap when the next child would pass the available width, with
 * configurable horizontal and vertical gaps. onMeasure measures each child, splits the children
 * into rows and stores each row's child count in lineCounts. onLayout then walks the children in
 * the same order using those counts, so a measure pass must come before layout. When fillMode is
 * 0, each row is justified by widening its children with equal side padding; any other value
 * places the children left-aligned at their measured widths.
 */
package com.vivo.parttranslate.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.parttranslate.view.Styleable;

import java.util.ArrayList;
import java.util.List;

public class VivoFlowLayout extends ViewGroup {
    /**
     * Holds the child count of each row in child order. It is rebuilt on every onMeasure, and zero
     * entries are dropped after it is built.
     */
    private List<Integer> lineCounts;
    private int fillMode = 1;
    private List<Integer> cachedWidths = new ArrayList();
    private int verticalGap;

    private int horizontalGap;

    public VivoFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VivoFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Reads both gaps in pixels (default 0) and fillMode (default 1, left-aligned) from the
        // layout attributes; recycle releases the TypedArray.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.vivoFlowLayout);
        this.horizontalGap = a.getDimensionPixelSize(Styleable.vivoFlowLayout_horizontalGap, 0);
        this.verticalGap = a.getDimensionPixelSize(Styleable.vivoFlowLayout_verticalGap, 0);
        this.fillMode = a.getInteger(Styleable.vivoFlowLayout_fillMode, 1);
        a.recycle();
    }

    @Override // android.view.ViewGroup
    public void addView(View child) {
        super.addView(child);
    }

    @Override // android.view.ViewGroup, android.view.View
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int i = this.fillMode;
        if (i != 0) {
            layoutLeftAligned();
        } else {
            layoutJustified();
        }
    }

    private void layoutLeftAligned() {
        int prevHeight = 0;
        int childIndex = 0;
        for (int j = 0; j < this.lineCounts.size(); j++) {
            int lineCount = this.lineCounts.get(j).intValue();
            int width = 0;
            int lineStart = childIndex;
            int lastHeight = 0;
            // Children sit top-aligned in their row, starting at x = 0. Each child moves the x
            // position on by its width plus horizontalGap, and the row's tallest child plus
            // verticalGap sets the next row's top.
            for (int k = lineStart; k < lineCount + lineStart; k++) {
                View child = getChildAt(k);
                int height = child.getMeasuredHeight();
                int tLastHeight = Math.max(lastHeight, height);
                int measuredWidth = child.getMeasuredWidth() + width;
                child.layout(width, 0 + prevHeight, width + child.getMeasuredWidth(), child.getMeasuredHeight() + prevHeight);
                width = measuredWidth + this.horizontalGap;
                lastHeight = tLastHeight;
            }
            prevHeight += lastHeight + this.verticalGap;
            childIndex += lineCount;
        }
    }

    private void layoutJustified() {
        int i;
        int prevHeight = 0;
        int childIndex = 0;
        int realWidth = getMeasuredWidth();
        for (int j = 0; j < this.lineCounts.size(); j++) {
            int lineCount = this.lineCounts.get(j).intValue();
            int width = 0;
            for (int k = 0; k < lineCount; k++) {
                width += getChildAt(childIndex + k).getMeasuredWidth();
            }
            // Spare width is split evenly per child, then half goes to each side. Example: width
            // 100, gap 10, two children of 30 and 40 give (100 - 70 - 10) / 2 = 10, so 5 px on
            // each side. The widths become 40 and 50 and end exactly at 100. Integer division may
            // leave a few pixels unused on the right.
            int padding = ((realWidth - width) - (this.horizontalGap * (lineCount - 1))) / lineCount;
            int realPadding = padding / 2;
            int i2 = childIndex;
            int lastHeight = 0;
            int lastWidth = 0;
            while (true) {
                i = childIndex + lineCount;
                if (i2 >= i) {
                    break;
                }
                View child = getChildAt(i2);
                int height = child.getMeasuredHeight();
                int newLastHeight = Math.max(lastHeight, height);
                child.setPadding(realPadding, child.getPaddingTop(), realPadding, child.getPaddingBottom());
                // Remeasures the child at View.MeasureSpec.EXACTLY its old width plus both
                // paddings, so the bounds set below match the widened size. Because of this,
                // onMeasure caches the unpadded width.
                child.measure(View.MeasureSpec.makeMeasureSpec(child.getMeasuredWidth() + (realPadding * 2), 1073741824), View.MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), 1073741824));
                child.layout(lastWidth, 0 + prevHeight, lastWidth + child.getMeasuredWidth(), child.getMeasuredHeight() + prevHeight);
                lastWidth += child.getMeasuredWidth() + this.horizontalGap;
                lastHeight = newLastHeight;
                i2++;
            }
            childIndex = i;
            prevHeight += lastHeight + this.verticalGap;
        }
    }

    @Override // android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height;
        // The row break test uses the summed child widths plus the horizontal gaps between them. When a child wraps, the tallest
        // height of the finished row is added to totalHeight.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int j = 0;
        this.lineCounts = new ArrayList();
        int count = getChildCount();
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int i = 0;
        int childLineCount = 0;
        int totalHeight = 0;
        int lastHeight = 0;
        int totalWidth = 0;
        while (i < count) {
            View child = getChildAt(i);
            // In justified mode the width cache is filled on a child's first measure and reused
            // afterward. Each pass therefore starts from the unpadded width instead of the width
            // layoutJustified has already grown.
            if (this.fillMode != 0) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            } else if (this.cachedWidths.size() <= i) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                this.cachedWidths.add(Integer.valueOf(child.getMeasuredWidth()));
            } else {
                child.measure(View.MeasureSpec.makeMeasureSpec(this.cachedWidths.get(i).intValue(), 1073741824), View.MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), 1073741824));
            }
            int sLastHeight = child.getMeasuredHeight();
            int childWidth = child.getMeasuredWidth();
            int sTotalWidth = totalWidth + childWidth + (childLineCount > 0 ? this.horizontalGap : 0);
            if (sTotalWidth <= width) {
                lastHeight = Math.max(sLastHeight, lastHeight);
                int nextLineCount = childLineCount + 1;
                height = nextLineCount;
                totalWidth = sTotalWidth;
                // Local roles shift here: height carries the next row's child count, and
                // childLineCount briefly carries the running total height; the two assignments
                // after the branch put them back. Example: width 100, gap 10, children 40x20,
                // 50x25 and 30x15. 40 fits, then 40 + 10 + 50 = 100 fits, then 100 + 10 + 30 = 140
                // wraps. This gives lineCounts [2, 1] and a height of 10 + 15 + 25 = 50.
                childLineCount = totalHeight;
            } else {
                // When the very first child is wider than the available width, this records a row
                // of zero children, which the loop below drops.
                this.lineCounts.add(Integer.valueOf(childLineCount));
                height = 1;
                int newLineHeight = sLastHeight;
                totalWidth = childWidth;
                childLineCount = totalHeight + lastHeight;
                lastHeight = newLineHeight;
            }
            totalHeight = childLineCount;
            childLineCount = height;
            i++;
        }
        // With no children this adds a single zero entry, which is then dropped, so the measured
        // height comes out as 0.
        this.lineCounts.add(Integer.valueOf(childLineCount));
        for (; j < this.lineCounts.size(); j++) {
            if (this.lineCounts.get(j).intValue() == 0) {
                this.lineCounts.remove(j);
            }
        }
        // Height is the finished rows' heights held in totalHeight, plus the last row's tallest
        // child, plus verticalGap between each pair of rows. Width is always the spec size.
        int realHeight = (this.verticalGap * Math.max(0, this.lineCounts.size() - 1)) + lastHeight + totalHeight;
        setMeasuredDimension(width, realHeight);
    }

    public void setVerticalGap(int verticalGap) {
        this.verticalGap = verticalGap;
    }

    public void setHorizontalGap(int horizontalGap) {
        this.horizontalGap = horizontalGap;
    }

    public void setFillMode(int fillMode) {
        this.fillMode = fillMode;
    }
}
