/*
 * Scroll view that also detects horizontal swipes and reports them as left or right to a
 * CommentGestureViewListener, without changing normal scrolling. The press point is recorded while
 * intercepting. The release or cancel point is recorded in both the intercept and touch handlers,
 * and processEvent compares the two points. Both handlers always return ScrollView's own result.
 */
package com.syrotro.ui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CommentScrollView extends ScrollView {

    private float mStartX = 0;
    private float mStartY = 0;
    private float mEndX = 0;
    private float mEndY = 0;

    /**
     * Minimum horizontal travel, in the units of MotionEvent coordinates, for a gesture to count
     * as a swipe.
     */
    private float mDistance = 100;

    private CommentGestureViewListener mCommentGestureViewListener = null;
    public CommentScrollView(Context context, AttributeSet attrs, int defStyleAttr,
                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CommentScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CommentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentScrollView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start point is recorded only here, since the intercept handler sees the
                // press even when a child view handles the rest of the gesture.
                mStartX = ev.getX();
                mStartY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mEndX = ev.getX();
                mEndY = ev.getY();
                processEvent();
                break;
            default:
                break;
        }

        // Returning the superclass result means swipe detection never changes which view receives
        // the events.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mEndX = event.getX();
                mEndY = event.getY();
                processEvent();
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    private void processEvent() {
        // A swipe needs vertical drift under 100 and horizontal travel over mDistance. For
        // example, a start of (300, 50) and an end of (150, 80) give dx 150 and dy 30, so toLeft
        // is called. An end to the right of the start calls toRight, and without a listener
        // nothing happens.
        if (Math.abs(mEndY - mStartY) < 100 && Math.abs(mStartX - mEndX) > mDistance) {
            if (mCommentGestureViewListener != null) {
                if (mStartX > mEndX) {
                    mCommentGestureViewListener.toLeft();
                } else {
                    mCommentGestureViewListener.toRight();
                }
            }
        }
    }

    public CommentGestureViewListener getCommentGestureViewListener() {
        return mCommentGestureViewListener;
    }

    public void setCommentGestureViewListener(CommentGestureViewListener commentGestureViewListener) {
        mCommentGestureViewListener = commentGestureViewListener;
    }

    public interface CommentGestureViewListener{
        /**向左*/
        void toLeft();
        /**向右*/
        void toRight();
    }
}
