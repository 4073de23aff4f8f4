/*
 * Receives the index of a page when it becomes selected.
 */
package com.github.barteksc.pdfviewer.i;

public interface PageSelectListener {
    void onPageSelected(int position);
}
