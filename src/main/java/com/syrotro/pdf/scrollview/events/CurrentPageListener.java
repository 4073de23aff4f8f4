package com.syrotro.pdf.scrollview.events;

/**
 * Told when the page shown changes.
 */
public interface CurrentPageListener {
    void currentPageChanged(int pageIndex);
}
