/*
 * Feeds every touch to a GestureDetector and then routes it either to the TxtScrollView or to a
 * zoom overlay. A second finger going down records both start points. Once either finger moves
 * past touchSlop, setupOperationView lays a TxtScaleOperateView over the proxy, hides the app view
 * and sets scaling. Later two-finger moves go to the overlay, each preceded by a cancel sent
 * through the callback. The overlay's confirm removes it and applies the zoom as a whole percent
 * capped at 5x, while a double tap switches between 1x and 2.5x. A third finger blocks the pinch
 * until the next ACTION_DOWN.
 */
package com.syrotro.vivo.txtreader.control;

import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syrotro.vivo.txtreader.ui.widget.TxtScaleOperateView;
import com.syrotro.vivo.txtreader.ui.widget.TxtScrollView;

import emo.graphics.ObjectHitTester;

/**
 * Touch listener that forwards events to a TxtScrollView
 * and detects and deals with scaling gestures.
 *
 * */
public class TxtScaleMotionHelper implements View.OnTouchListener,
        GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener,
        TxtScaleOperateView.OnZoomChangedListener
{
    /**
     * Receives the synthetic ACTION_CANCEL events sent while the overlay handles a pinch.
     */
    public interface TxtDispatchEventCallback
    {
        public boolean processEvent(MotionEvent event);
    }

    private static final float touchSlop = ObjectHitTester.touchSlop;

    private FrameLayout motionProxy;
    private TxtScrollView appView;
    private TxtScaleOperateView.OnZoomChangedListener zoomChangedListener;
    private GestureDetector mGestureDetector;
    private TxtDispatchEventCallback dispatchEventCallback;
    private TxtScaleOperateView operateView;
    /**
     * Both maps are keyed by pointer id. valueAt(0) and valueAt(1) read the first two entries in
     * ascending id order, which pairs each press point with the same finger's current point.
     */
    private SparseArray<PointF> pressedPoint = new SparseArray<PointF>();
    private SparseArray<PointF> currentPoint = new SparseArray<PointF>();
    private boolean scaling;
    /**
     * The number of pointers in the last handled move. A value above 1 marks that a pinch
     * happened, so the remaining single-finger moves are swallowed.
     */
    private int lastTouchMovePointerCount = 1;
    /**
     * Saved when the overlay appears so that onConfirm gives focus back only if the app view had
     * it.
     */
    private boolean appViewHasFocusBeforeScale;
    /**
     * Set when a third finger goes down. It stops two-finger moves from starting or feeding a
     * pinch until the next ACTION_DOWN clears it.
     */
    private boolean hasGotMoreThan2Points;

    public TxtScaleMotionHelper(FrameLayout motionProxy, TxtScrollView appView,
                                TxtScaleOperateView.OnZoomChangedListener zoomChangedListener,
                                TxtDispatchEventCallback dispatchEventCallback)
    {
        this.motionProxy = motionProxy;
        this.appView = appView;
        this.zoomChangedListener = zoomChangedListener;
        mGestureDetector = new GestureDetector(appView.getContext(), this);
        this.dispatchEventCallback = dispatchEventCallback;
    }

    /**
     * Clears the map when asked, then stores each pointer's position under its id. An entry is
     * created for any id not yet in the map.
     */
    private static void saveMultiTouchPoint(final MotionEvent me, SparseArray<PointF> array, boolean cleanMap)
    {
        if(cleanMap)
            array.clear();
        int size = me.getPointerCount();
        for(int i = 0; i < size; i++)
        {
            int pointerId = me.getPointerId(i);
            float x = me.getX(i), y = me.getY(i);
            PointF point = array.get(pointerId);
            if(point == null)
            {
                point = new PointF();
                array.append(pointerId, point);
            }
            point.set(x, y);
        }
    }

    /**
     * The test is strictly greater. For example, (0,0) and (3,4) are 5 apart, so a limit of 5
     * gives false.
     */
    private static boolean checkPointsDistanceGT(PointF p1, PointF p2, float gt){
        return PointF.length(p2.x - p1.x, p2.y - p1.y) > gt;
    }
    /**
     * Builds a cancel event at (0,0) stamped with the current time, hands it to the callback, then
     * recycles it. Every move routed to the overlay triggers one of these.
     */
    private void dispatchCancelEvent()
    {
        long t = SystemClock.uptimeMillis();
        MotionEvent me = MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        dispatchEventCallback.processEvent(me);
        me.recycle();
    }

    /**
     * Creates the overlay once and afterwards detaches the same instance from its parent for
     * reuse. The current zoom, both current finger points, the proxy's centre and the range 1 to 5
     * are passed to init. Callers must make sure currentPoint holds two entries.
     */
    private void setupOperationView()
    {
        if (operateView==null){
            operateView = new TxtScaleOperateView(appView.getContext(), this);
        }else{
            ViewGroup parent = (ViewGroup)operateView.getParent();
            if (parent!=null){
                parent.removeView(operateView);
            }
        }
        appViewHasFocusBeforeScale = appView.hasFocus();
        float zoomValue = appView.getZoomValue();
        int canvasWidth  = motionProxy.getWidth();
        int canvasHeight = motionProxy.getHeight();
        operateView.setBackgroundColor(Color.WHITE);
        PointF pf1 = currentPoint.valueAt(0);
        PointF pf2 = currentPoint.valueAt(1);
        operateView.init(null,pf1, pf2,
                new PointF(canvasWidth/2f, canvasHeight / 2f), zoomValue, 1, 5);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        operateView.initForTxt(appView);
        motionProxy.addView(operateView, lp);
        appView.setVisibility(View.INVISIBLE);
        System.out.append("TxtScaleMotionHelper hide appView");
        scaling = true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        try{
            mGestureDetector.onTouchEvent(event);
            boolean consumed = false;
            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN: {
                    // A new gesture ends any overlay left from the last pinch that was not
                    // confirmed.
                    tryReleaseScaling();
                    scaling = false;
                    hasGotMoreThan2Points = false;
                    lastTouchMovePointerCount = 1;
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Pointer-down events always have at least two pointers, so they are always
                    // consumed and never reach the app view.
                    if(event.getPointerCount() == 2) {
                        consumed = true;
                        saveMultiTouchPoint(event, pressedPoint, true);
                    } else if(event.getPointerCount() > 2) {
                        consumed = true; hasGotMoreThan2Points = true;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // After a pinch, moves of the last finger are swallowed and never reach the
                    // app view. The count stays above 1 until ACTION_UP or the next ACTION_DOWN
                    // resets it.
                    if(event.getPointerCount() == 1 && lastTouchMovePointerCount > 1)
                        return true;
                    lastTouchMovePointerCount = event.getPointerCount();
                    // Moves with three or more fingers, or any move after a third finger appeared,
                    // fall through to the app view.
                    if(event.getPointerCount() == 2 && !hasGotMoreThan2Points) {
                        consumed = true;
                        saveMultiTouchPoint(event, currentPoint, true);
                        if(!scaling) {
                            if(pressedPoint.size() < 2 || currentPoint.size() < 2)
                                break;
                            PointF pf1 = pressedPoint.valueAt(0);
                            PointF pf2 = pressedPoint.valueAt(1);
                            PointF cf1 = currentPoint.valueAt(0);
                            PointF cf2 = currentPoint.valueAt(1);
                            // The pinch starts once either finger is more than touchSlop from
                            // where it went down.
                            if(checkPointsDistanceGT(cf1, pf1, touchSlop)
                                    || checkPointsDistanceGT(cf2, pf2, touchSlop))
                            {
                                setupOperationView();
                            }
                        } else {
                            dispatchCancelEvent();
                            operateView.dispatchTouchEvent(event);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    // While scaling, the up goes only to the overlay. scaling stays set until
                    // onConfirm or the next ACTION_DOWN removes the overlay.
                    if(scaling) {
                        consumed = true;
                        operateView.dispatchTouchEvent(event);
                    }
                    lastTouchMovePointerCount = 1;
                    break;
                }
            }
            // Unhandled actions, such as pointer up and cancel, always go to the app view.
            if (!consumed) appView.dispatchTouchEvent(event);
        }catch(Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Shows the app view again, frees the overlay's buffer and detaches it. The operateView
     * reference is kept so that setupOperationView can reuse it.
     */
    private void freeThenRemoveView()
    {
        appView.setVisibility(View.VISIBLE);
        if(operateView != null)
        {
            operateView.freeBuffer();
            motionProxy.removeView(operateView);
        }
        scaling = false;
    }

    /**
     * Does nothing unless an overlay is active.
     */
    public void tryReleaseScaling()
    {
        if(!scaling)
            return;
        freeThenRemoveView();
    }

    @Override
    public void onChanged(float scaling)
    {
        if(currentPoint.size() < 1)
            return;
        PointF pf1 = pressedPoint.valueAt(0);
        PointF pf2 = pressedPoint.valueAt(1);
        PointF cf1 = currentPoint.valueAt(0);
        PointF cf2 = currentPoint.valueAt(1);
        if(!checkPointsDistanceGT(cf1, pf1, touchSlop)
                && !checkPointsDistanceGT(cf2, pf2, touchSlop))
            return;
        zoomChangedListener.onChanged(scaling);
    }

    @Override
    public void onConfirm(float scaling, PointF scalingCenter)
    {
        freeThenRemoveView();
        scaling = Math.min(scaling, 5.0f);

        appView.setScalePointCenter(scalingCenter);
        int appViewZoom = (int)(appView.getZoomValue() * 100f);
        int targetZoom = (int)(scaling * 100f);
        if (appViewZoom != targetZoom){
            appView.setZoom(targetZoom);
        }
        if(appViewHasFocusBeforeScale)
            appView.requestFocus();
        zoomChangedListener.onConfirm(scaling, scalingCenter);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {

    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {

    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e)
    {
        if (e.getAction() == MotionEvent.ACTION_UP) {
            PointF scalingCenter = new PointF(e.getX(), e.getY());
            appView.setScalePointCenter(scalingCenter);
            float scaling = 1f;
            if (!(appView.getZoomValue() > 1f)) {
                scaling = 2.5f;
            }
            int appViewZoom = (int)(appView.getZoomValue() * 100f);
            int targetZoom = (int)(scaling * 100f);
            if (appViewZoom != targetZoom){
                appView.setZoom(targetZoom);
            }


            zoomChangedListener.onConfirm(scaling, scalingCenter);
            return true;
        }
        return false;
    }
}
