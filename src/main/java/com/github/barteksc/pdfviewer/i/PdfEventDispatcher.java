/*
 * Holds at most one listener of each kind for a PDF view and forwards events to them. The notify
 * methods do nothing when the matching listener is unset; notifyError and notifyTap also tell the
 * caller whether a listener took the event. Scroll handles, state, page-number dismissal and scale
 * listeners have no notify method and are handed out through getters, so callers must check those
 * for null themselves. Each setter replaces the previous listener, and passing null turns that
 * event off.
 */
package com.github.barteksc.pdfviewer.i;

import android.view.MotionEvent;

import com.github.barteksc.pdfviewer.h.ScrollHandle;

public class PdfEventDispatcher {

    /**
     * Primary and secondary scroll handle listeners are stored separately and returned by separate
     * getters.
     */
    private ScrollHandleListener scrollHandle;
    private ScrollHandleListener secondaryScrollHandle;
    private PdfStateListener stateListener;
    private LoadCompleteListener loadCompleteListener;
    private LongPressListener longPressListener;
    private PageChangeListener pageChangeListener;
    private ErrorListener errorListener;
    private PageNumberDismissListener pageNumberDismissListener;
    private PageScrollListener pageScrollListener;
    private PageSelectListener pageSelectListener;
    private ScaleListener scaleListener;
    private TapListener tapListener;

    public void notifyLoadComplete(int pageCount) {
        if (loadCompleteListener != null) {
            loadCompleteListener.loadComplete(pageCount);
        }
    }

    public void notifyLongPress(MotionEvent e) {
        if (longPressListener != null) {
            longPressListener.onLongPress(e);
        }
    }

    /**
     * Page and page count are passed through unchanged; any numbering convention comes from the
     * caller.
     */
    public void notifyPageChanged(int page, int pageCount) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(page, pageCount);
        }
    }

    /**
     * Returns true only when an error listener exists and was called, so the caller can fall back
     * to its own handling otherwise.
     */
    public boolean notifyError(int page, Throwable t) {
        if (errorListener != null) {
            errorListener.onError(page, t);
            return true;
        }
        return false;
    }

    public void notifyPageScrolled(int page, float position) {
        if (pageScrollListener != null) {
            pageScrollListener.onPageScrolled(page, position);
        }
    }

    /**
     * Unlike notifyPageChanged, only the page index is sent.
     */
    public void notifyPageSelected(int page) {
        if (pageSelectListener != null) {
            pageSelectListener.onPageSelected(page);
        }
    }

    /**
     * Returns the listener's own answer, or false when no tap listener is set, so the caller
     * treats the tap as unhandled.
     */
    public boolean notifyTap(MotionEvent e) {
        if (tapListener != null) {
            return tapListener.onTap(e);
        }
        return false;
    }

    /**
     * May return null, since no default listener is ever created.
     */
    public ScrollHandleListener getScrollHandle() {
        return scrollHandle;
    }

    public ScrollHandleListener getSecondaryScrollHandle() {
        return secondaryScrollHandle;
    }

    public PdfStateListener getStateListener() {
        return stateListener;
    }

    public PageNumberDismissListener getPageNumberDismissListener() {
        return pageNumberDismissListener;
    }

    public ScaleListener getScaleListener() {
        return scaleListener;
    }

    public void attachScrollHandle(ScrollHandle scrollHandle) {
    }

    public void setScrollHandle(ScrollHandleListener scrollHandle) {
        this.scrollHandle = scrollHandle;
    }

    public void setSecondaryScrollHandle(ScrollHandleListener secondaryScrollHandle) {
        this.secondaryScrollHandle = secondaryScrollHandle;
    }

    public void setStateListener(PdfStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setLoadCompleteListener(LoadCompleteListener loadCompleteListener) {
        this.loadCompleteListener = loadCompleteListener;
    }

    public void setLongPressListener(LongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    public void setPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setPageNumberDismissListener(PageNumberDismissListener pageNumberDismissListener) {
        this.pageNumberDismissListener = pageNumberDismissListener;
    }

    public void setPageScrollListener(PageScrollListener pageScrollListener) {
        this.pageScrollListener = pageScrollListener;
    }

    public void setPageSelectListener(PageSelectListener pageSelectListener) {
        this.pageSelectListener = pageSelectListener;
    }

    public void setScaleListener(ScaleListener scaleListener) {
        this.scaleListener = scaleListener;
    }

    public void setTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }
}
