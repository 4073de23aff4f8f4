/*
 * A ListView that can cap its height and force its width, using values from XML attributes or the
 * setters. onMeasure swaps in new measure specs before the normal ListView measuring runs, and -1
 * means no limit.
 */
package emo.ss.beans.tabbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.syrotro.office.base.R;

public class MaxListView extends ListView {

    private int listViewHeight = -1;
    private int listViewWidth = -1;

    public MaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxListView);
        // getLayoutDimension returns -1 for match_parent and -2 for wrap_content, so both fail the
        // > -1 checks and leave that dimension unlimited.
        listViewHeight = a.getLayoutDimension(R.styleable.MaxListView_maxListViewHeight, -1);
        listViewWidth = a.getLayoutDimension(R.styleable.MaxListView_maxListViewWidth, -1);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST lets a short list stay short: with a 300 px cap, three 50 px rows measure 150
        // px, while ten rows stop at 300 px and scroll.
        if (listViewHeight > -1)
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(listViewHeight, MeasureSpec.AT_MOST);

        if (listViewWidth > -1)
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(listViewWidth, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Neither setter requests a layout, so a new value applies at the next measure pass.
     */
    public void setListViewHeight(int listViewHeight) {
        this.listViewHeight = listViewHeight;
    }

    public void setListViewWidth(int listViewWidth) {
        this.listViewWidth = listViewWidth;
    }
}
