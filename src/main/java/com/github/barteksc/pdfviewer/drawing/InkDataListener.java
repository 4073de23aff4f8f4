/*
 * Single callback that InkView invokes just before storing each finished stroke.
 */
package com.github.barteksc.pdfviewer.drawing;

public interface InkDataListener {
    void dataChange();
}
