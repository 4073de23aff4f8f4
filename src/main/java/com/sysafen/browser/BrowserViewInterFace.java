package com.sysafen.browser;

import android.content.Context;

/**
 * A page browser view (the slide browser BrowserPgView): the gallery of page images, its page
 * and zoom, and the ink drawn on the pages.
 */
public interface BrowserViewInterFace {

    Context getContext();

    int getWidth();

    boolean isShown();

    int getViewWidth();

    int getViewHeight();

    MyGallery getMyGallery();

    int getPageIndex();

    void setPageIndex(int index);

    float getZoomValue();

    void setZoomValue(float zoomValue);

    /** Keeps the selected page in view after a scroll. */
    void myScroll();

    boolean isInkModify();

    void setInkModifyFlag(boolean isModify);

    void saveInkData(String preUndoMark);

    void showToast(String str);

    void resizeView();

    void ConfigurationChanged();

    void onResume();

    void dispose();
}
