/*
 * Extends RecyclerView so that a move gesture is intercepted only after it passes the touch slop
 * along an axis the layout manager can scroll, which leaves smaller moves to child views. A down
 * touch that lands outside the currently focused descendant clears its focus and hides the soft
 * keyboard. Focus requests passed down to descendants are refused, and the keyboard is hidden each
 * time.
 */
package com.syrotro.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class CustomRecyclerView extends RecyclerView {

    private static final int INVALID_POINTER = -1;

    private int mScrollPointerId = INVALID_POINTER;
    private int mInitialTouchX;
    private int mInitialTouchY;
    /**
     * Minimum movement in pixels, from the system configuration, before a drag counts as a scroll.
     */
    private final int mTouchSlop;
    /**
     * Fetched lazily on first use and then reused.
     */
    private InputMethodManager imm;

    public CustomRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Follows the chain of focused children and stops at the first EditText, otherwise at the
     * deepest focused view. Returns null when no child holds focus.
     */
    public View findFocusedView(ViewGroup view) {
        final View v = view.getFocusedChild();
        if (v == null) {
            return null;
        }

        if (v instanceof EditText) {
            return v;
        }

        if (v instanceof ViewGroup) {
            return findFocusedView((ViewGroup) v);
        }

        return v;

    }

    public void hideSoftInputWindow(View v) {

        if (imm == null) {
            imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }

        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {

        boolean canScrollHorizontally = getLayoutManager() != null && getLayoutManager().canScrollHorizontally();
        boolean canScrollVertically = getLayoutManager() != null && getLayoutManager().canScrollVertically();

        final int action = e.getActionMasked();
        final int actionIndex = e.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mScrollPointerId = e.getPointerId(0);
                // Rounds the touch point to the nearest pixel; it becomes the origin for the slop
                // test.
                mInitialTouchX = (int) (e.getX() + 0.5f);
                mInitialTouchY = (int) (e.getY() + 0.5f);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A new finger becomes the tracked pointer and resets the origin to where it
                // touched.
                mScrollPointerId = e.getPointerId(actionIndex);
                mInitialTouchX = (int) (e.getX(actionIndex) + 0.5f);
                mInitialTouchY = (int) (e.getY(actionIndex) + 0.5f);
                break;
            case MotionEvent.ACTION_MOVE: {

                final int index = e.findPointerIndex(mScrollPointerId);
                // The tracked pointer is no longer in the event, so this move is not intercepted.
                if (index < 0) {
                    return false;
                }

                final int x = (int) (e.getX(index) + 0.5f);
                final int y = (int) (e.getY(index) + 0.5f);

                // RecyclerView.SCROLL_STATE_DRAGGING is 1, so the slop test applies only while no
                // drag is in progress.
                if (getScrollState() != 1) {

                    final int dx = x - mInitialTouchX;
                    final int dy = y - mInitialTouchY;

                    boolean startScroll = false;
                    // Example with horizontal-only scrolling and slop 8: dx 10, dy 3 intercepts
                    // because |dx| > |dy|, but dx 10, dy 12 does not. When both axes scroll,
                    // passing the slop on both axes is enough.
                    if (canScrollHorizontally && Math.abs(dx) > mTouchSlop && (canScrollVertically && Math.abs(dy) > mTouchSlop || Math.abs(dx) > Math.abs(dy))) {
                        startScroll = true;
                    }

                    if (canScrollVertically && Math.abs(dy) > mTouchSlop && (canScrollHorizontally && Math.abs(dx) > mTouchSlop || Math.abs(dy) > Math.abs(dx))) {
                        startScroll = true;
                    }

                    // Because of short-circuit evaluation, super is not consulted for a move that
                    // fails the slop test.
                    return startScroll && super.onInterceptTouchEvent(e);

                }

            }
        }

        // Down, pointer-down, other actions, and moves during an active drag reach super so it can
        // track its own gesture state.
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        // Compares the raw screen position of the touch with the focused view's bounds in screen
        // coordinates.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            View v = findFocusedView(this);
            if (v != null) {
                int x = (int) e.getRawX();
                int y = (int) e.getRawY();

                int[] location = new int[2];
                v.getLocationOnScreen(location);

                Rect rect = new Rect();
                v.getDrawingRect(rect);

                // All four sides are overwritten, so only the on-screen location and size from
                // here on decide the hit test.
                rect.left = location[0];
                rect.top = location[1];
                rect.right = location[0] + v.getWidth();
                rect.bottom = location[1] + v.getHeight();

                if (rect.contains(x, y) == false) {
                    v.clearFocus();
                    hideSoftInputWindow(v);
                }

            }

        }

        return super.onTouchEvent(e);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        // Returning false leaves every descendant unfocused on this request.
        hideSoftInputWindow(this);
        return false;
    }
}
