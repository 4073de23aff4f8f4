package com.syrotro.pdf.scrollview;

import com.syrotro.pdf.scrollview.events.ZoomListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The zoom of the document view, kept between a minimum and a maximum. Listeners hear every
 * change, and a commit once a zoom gesture has ended with a zoom other than the last committed
 * one.
 */
public class ZoomModel {
    private final List<ZoomListener> listeners = new ArrayList<>();
    private float zoom = 1.0f;
    private float committedZoom = 1.0f;
    private float zoomValue_Min = 1.0f;
    private float zoomValue_Max = 5.0f;

    public void addEventListener(ZoomListener listener) {
        listeners.add(listener);
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * Clamps to [min, max]; listeners hear the change, if there is one.
     */
    public void setZoom(float newZoom) {
        newZoom = Math.max(zoomValue_Min, Math.min(zoomValue_Max, newZoom));
        if (newZoom != zoom) {
            float oldZoom = zoom;
            zoom = newZoom;
            for (ZoomListener listener : new ArrayList<>(listeners)) {
                listener.zoomChanged(newZoom, oldZoom);
            }
        }
    }

    /**
     * Sets the zoom at once, as committed, without telling the listeners.
     */
    public void resetZoom(float newZoom) {
        zoom = newZoom;
        committedZoom = newZoom;
    }

    public void commit() {
        if (committedZoom != zoom) {
            committedZoom = zoom;
            for (ZoomListener listener : new ArrayList<>(listeners)) {
                listener.commitZoom();
            }
        }
    }

    public float getZoomValue_Min() {
        return zoomValue_Min;
    }

    public float getZoomValue_Max() {
        return zoomValue_Max;
    }

    public void setZoomValue_Max(float zoomValue_Max) {
        this.zoomValue_Max = zoomValue_Max;
    }
}
