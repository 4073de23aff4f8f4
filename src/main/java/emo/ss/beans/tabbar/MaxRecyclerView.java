/*
 * A RecyclerView that caps both its height and its width, using values from XML attributes or the
 * setters. onMeasure replaces each measure spec with an AT_MOST spec whenever its limit is
 * positive, then lets RecyclerView measure as usual.
 */
package emo.ss.beans.tabbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.syrotro.office.base.R;

/**
 * 支持onMeasure得最大RecyclerView
 */
public class MaxRecyclerView extends RecyclerView {


    /**
     * Both limits start at 0, meaning no cap; they are also the defaults given to
     * getLayoutDimension, so a missing attribute keeps 0.
     */
    private int maxHeight;
    private int maxWidth;


    public MaxRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }


    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxRecyclerView);
        maxHeight = a.getLayoutDimension(R.styleable.MaxRecyclerView_maxHeight, maxHeight);
        maxWidth = a.getLayoutDimension(R.styleable.MaxRecyclerView_maxWidth, maxWidth);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only positive values apply, so 0 and the negative match_parent or wrap_content values
        // keep the parent's spec; for example, a maxHeight of 400 px lets a smaller list measure
        // under 400 px.
        if (maxHeight > 0)
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);

        if (maxWidth > 0)
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);


        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Setting a limit does not request a layout, so it takes effect at the next measure.
     */
    public void setRecyclerViewMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setRecyclerViewMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }
}
