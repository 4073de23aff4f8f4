package com.syrotro.textannot.helper;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.customview.widget.ViewDragHelper;

/**
 * ViewDragHelper whose dragged child can also be caught a little outside its bounds: a negative
 * ignore-touch offset widens the catch area by that many pixels on each side (a positive one
 * narrows it). The child caught is the one the callback's getOrderedChildIndex names first.
 */
public class MViewDragHelper {

    /**
     * The callback of ViewDragHelper.
     */
    public abstract static class Callback extends ViewDragHelper.Callback {
    }

    private final ViewGroup parent;
    private final Callback callback;
    private final ViewDragHelper helper;
    private int childHorizontalIgnoreTouchOffset;
    private int childVerticalIgnoreTouchOffset;

    private MViewDragHelper(ViewGroup parent, Callback callback) {
        this.parent = parent;
        this.callback = callback;
        this.helper = ViewDragHelper.create(parent, callback);
    }

    public static MViewDragHelper create(@NonNull ViewGroup forParent, @NonNull Callback cb) {
        return new MViewDragHelper(forParent, cb);
    }

    public void setChildHorizontalIgnoreTouchOffset(int offset) {
        childHorizontalIgnoreTouchOffset = offset;
    }

    public void setChildVerticalIgnoreTouchOffset(int offset) {
        childVerticalIgnoreTouchOffset = offset;
    }

    public boolean continueSettling(boolean deferCallbacks) {
        return helper.continueSettling(deferCallbacks);
    }

    /**
     * Catches the child when a press lands in its widened area but outside its bounds, where the
     * plain helper would not catch it.
     */
    private void catchNearChild(MotionEvent ev) {
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN || helper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            return;
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        if (helper.findTopChildUnder(x, y) != null) {
            return;
        }
        int index = callback.getOrderedChildIndex(parent.getChildCount() - 1);
        View child = index >= 0 && index < parent.getChildCount() ? parent.getChildAt(index) : null;
        if (child == null || child.getVisibility() != View.VISIBLE) {
            return;
        }
        if (x >= child.getLeft() + childHorizontalIgnoreTouchOffset && x < child.getRight() - childHorizontalIgnoreTouchOffset
                && y >= child.getTop() + childVerticalIgnoreTouchOffset && y < child.getBottom() - childVerticalIgnoreTouchOffset
                && callback.tryCaptureView(child, ev.getPointerId(0))) {
            helper.captureChildView(child, ev.getPointerId(0));
        }
    }

    public boolean shouldInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = helper.shouldInterceptTouchEvent(ev);
        catchNearChild(ev);
        return intercept || helper.getViewDragState() == ViewDragHelper.STATE_DRAGGING;
    }

    public void processTouchEvent(MotionEvent ev) {
        helper.processTouchEvent(ev);
        catchNearChild(ev);
    }
}
