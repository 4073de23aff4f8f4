package com.syrotro.pdf.scrollview;

import android.view.MotionEvent;

/**
 * Pinch zoom: while two fingers are down their spread scales the ZoomModel's zoom, and lifting
 * one commits it. After a pinch the view resets its last touch point (resetLastPointAfterZoom) so
 * the next drag does not jump.
 */
public class MultiTouchZoom {
    private final ZoomModel zoomModel;
    private float lastDistance;
    private boolean multiTouch;
    private boolean resetLastPointAfterZoom;

    public MultiTouchZoom(ZoomModel zoomModel) {
        this.zoomModel = zoomModel;
    }

    private static float distance(MotionEvent ev) {
        float dx = ev.getX(0) - ev.getX(1);
        float dy = ev.getY(0) - ev.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * True when the event belongs to a pinch and was used for it.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (ev.getPointerCount() == 2) {
                    lastDistance = distance(ev);
                    multiTouch = lastDistance > 0;
                    return multiTouch;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (multiTouch && ev.getPointerCount() >= 2) {
                    float distance = distance(ev);
                    if (distance > 0) {
                        zoomModel.setZoom(zoomModel.getZoom() * distance / lastDistance);
                        lastDistance = distance;
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (multiTouch) {
                    multiTouch = false;
                    zoomModel.commit();
                    resetLastPointAfterZoom = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    public boolean isResetLastPointAfterZoom() {
        return resetLastPointAfterZoom;
    }

    public void setResetLastPointAfterZoom(boolean resetLastPointAfterZoom) {
        this.resetLastPointAfterZoom = resetLastPointAfterZoom;
    }
}
