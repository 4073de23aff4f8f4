/*
 * Receives a page index and a float position offset while pages scroll.
 */
package com.github.barteksc.pdfviewer.i;

public interface PageScrollListener {
    void onPageScrolled(int page, float positionOffset);
}
