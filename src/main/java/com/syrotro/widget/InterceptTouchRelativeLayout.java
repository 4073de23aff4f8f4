package com.syrotro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * No Context-only constructor, so it is created with attributes, as from XML.
 */
public class InterceptTouchRelativeLayout extends RelativeLayout {
    private OnTouchListener onInterceptTouchListener;


    public InterceptTouchRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterceptTouchRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A set listener fully replaces the default decision. Returning true takes the gesture from
     * the children and sends the rest of it to this view's onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return onInterceptTouchListener != null ? onInterceptTouchListener.onTouch(this, ev) : super.onInterceptTouchEvent(ev);

    }

    /**
     * Register a callback that decides whether touch events are intercepted by this view.
     *
     * @param l the touch listener to attach to this view
     */
    public void setOnInterceptTouchListener(OnTouchListener l) {
        // Passing null restores the default interception.
        onInterceptTouchListener = l;
    }
}
