package com.syrotro.pdf.scrollview.events;

/**
 * Told by a ZoomModel when its zoom changes and when a zoom gesture is committed.
 */
public interface ZoomListener {
    void zoomChanged(float newZoom, float oldZoom);

    void commitZoom();

    /** A zoom begins: the view stops any running scroll. */
    void zoomStart();
}
