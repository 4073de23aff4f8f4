/*
 * Horizontal scroll view that decides move interception by comparing each move with the x of the
 * last down. Every other action, and both the dispatch and touch handlers, go straight to
 * HorizontalScrollView.
 */
package com.syrotro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

//滚动到左右边缘时不拦截朝该边缘方向的移动事件
public class MDHorizontalScrollView extends HorizontalScrollView {
    private float mDownX;
    public MDHorizontalScrollView(Context context) {
        super(context);
    }

    public MDHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MDHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean isScrollToLeft() {
        return getScrollX() == 0;
    }

    private boolean isScrollToRight() {
        // Needs at least one child. Example: last child right 1500, view width 1000 and scrollX
        // 500 give 1500 == 1500, so the view is at the right edge.
        return getChildAt(getChildCount() -1).getRight() == ( getScrollX() + getWidth());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
       return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // getAction is not masked, so pointer down and up events carrying a pointer index fall to
        // the default branch.
        switch (action){
            case MotionEvent.ACTION_DOWN:
                int scrollX = getScrollX();
                // dx is measured from this down position for the whole gesture, not from the
                // previous move.
                mDownX = ev.getX();
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                // At an edge a move toward that edge is not intercepted, so the touched child keeps it;
                // content narrower than the view counts as both edges.
                float dx = ev.getX() - mDownX;
                if((isScrollToLeft() && dx > 0) || (isScrollToRight() && dx < 0)){
                    Log.i("onInterceptTouchEvent","request parent ");
                    return false;
                }else{
                    return super.onInterceptTouchEvent(ev);
                }
            case MotionEvent.ACTION_CANCEL:
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_UP:
                return super.onInterceptTouchEvent(ev);
            default:return super.onInterceptTouchEvent(ev);

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
       return super.onTouchEvent(ev);
    }
}
