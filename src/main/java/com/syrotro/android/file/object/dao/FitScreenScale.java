package com.syrotro.android.file.object.dao;

import org.litepal.crud.LitePalSupport;

/**
 * The zoom, in percent, of the fit-to-screen reading view; one row (id 1) for the app.
 */
public class FitScreenScale extends LitePalSupport {

    private float zoom;

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }
}
