/*
 * A RelativeLayout whose suggested minimum size ignores its background drawable, so a large
 * background no longer raises the minimum used when the layout is measured.
 */
package com.syrotro.architecture.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class NoBackRelativelayout extends RelativeLayout {

    public NoBackRelativelayout(Context context) {
        super(context);
    }

    public NoBackRelativelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoBackRelativelayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoBackRelativelayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The base View returns the larger of the minimum height and the background's minimum height;
     * this override keeps only the view's own minimum.
     */
    @Override
    protected int getSuggestedMinimumHeight() {
        return getMinimumHeight();
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return getMinimumWidth();
    }
}
