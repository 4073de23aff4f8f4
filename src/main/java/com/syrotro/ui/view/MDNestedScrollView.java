package com.syrotro.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

/**
 * NestedScrollView whose scrolling by touch can be switched off (the more dialog's pages scroll
 * only when their content is taller than the dialog).
 */
public class MDNestedScrollView extends NestedScrollView {

    private boolean scrollingEnabled = true;

    public MDNestedScrollView(Context context) {
        this(context, null);
    }

    public MDNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setscrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onTouchEvent(ev);
    }
}
