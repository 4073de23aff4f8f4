/*
 * Turns single taps on a ViewPager into page actions chosen by where the tap lands, and hands them
 * to a TapFunction listener. onTouchEvent feeds every event to a GestureDetector that uses this
 * class as its listener. Only onSingleTapUp can consume an event; anything else falls through to
 * normal ViewPager dragging. The listener is set through setSingleTapUpFunction, and until then
 * taps do nothing. forceNextPage and forcePrevPage fire the same callbacks as right and left taps.
 */
package com.syrotro.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.syrotro.architecture.tools.Loger;

public class PdfPlayViewPager extends ViewPager implements GestureDetector.OnGestureListener {
    /**
     * Fractions of the view's size that bound the tap zones: the left third, the right third, and
     * a center box from one quarter to three quarters on each axis.
     */
    private static final float RATE_RIGHT = 2f / 3;
    private static final float RATE_LEFT = 1f / 3;
    private static final float MAX_RATE_CENTER = 3f / 4;
    private static final float MIN_RATE_CENTER = 1f / 4;

    private final GestureDetector mGestureDetector;
    private TapFunction singleTapUpFunction = null;

    public PdfPlayViewPager(@NonNull Context context) {
        super(context);
        this.mGestureDetector = new GestureDetector(getContext(), this);
    }

    public PdfPlayViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mGestureDetector = new GestureDetector(getContext(), this);
    }

    //中间
    private boolean centerArea(float x, float y) {
        // Bounds are inclusive: for a 1000x800 view, x must be 250..750 and y must be 200..600.
        return !(x > MAX_RATE_CENTER * getWidth())
                && !(x < MIN_RATE_CENTER * getWidth())
                && !(y > MAX_RATE_CENTER * getHeight())
                && !(y < MIN_RATE_CENTER * getHeight());

    }
    //左边
    private boolean leftArea(float x) {
        return !(x > RATE_LEFT * getWidth());

    }
    //右边
    private boolean rightArea(float x) {
        return !(x < RATE_RIGHT * getWidth());
    }

    public void forceNextPage(){
        if(singleTapUpFunction != null){singleTapUpFunction.onRightTapUp();}
    }

    public void forcePrevPage(){
        if(singleTapUpFunction != null){singleTapUpFunction.onLeftTapUp();}
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false lets the down event reach ViewPager, so swipe paging still works
        // alongside tap detection.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        Loger.i("onSingleTapUp:" + x + "," + y + " [" + getWidth() + "-" + getHeight() + "}");

        if (singleTapUpFunction != null) {
            // doPopAction is checked first, and if it returns true the tap is consumed with no
            // page action, wherever it landed.
            if (singleTapUpFunction.doPopAction()) {
                return true;
            }
            // Zones are tested in order. For width 1000, x<=333.3 goes left, x>=666.7 goes right,
            // and only taps between them reach the center test.
            if (leftArea(x)) {
                singleTapUpFunction.onLeftTapUp();
                return true;
            }

            if (rightArea(x)) {
                singleTapUpFunction.onRightTapUp();
                return true;
            }

            if (centerArea(x, y)) {
                singleTapUpFunction.onCenterTapUp();
                return true;
            }
        }

        // Reached when there is no listener or a middle-column tap falls outside the center's
        // vertical band; false lets ViewPager handle the event.
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // ViewPager only sees events the detector did not consume, so a handled tap-up is not
        // passed on to it.
        if (mGestureDetector.onTouchEvent(ev)) {
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    public void setSingleTapUpFunction(TapFunction singleTapUpFunction) {
        this.singleTapUpFunction = singleTapUpFunction;
    }

    /**
     * Callbacks for tap zones; doPopAction returns true to consume a tap before any zone callback
     * runs.
     */
    public interface TapFunction {
        void onLeftTapUp();
        void onRightTapUp();
        void onCenterTapUp();
        boolean doPopAction();
    }
}
