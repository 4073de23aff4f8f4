/*
 * Declares the callbacks an ink layer uses to show or hide an annotation by page and index, jump
 * to a page position, switch or force drawing states, and show or hide a signature menu at a
 * rectangle.
 */
package com.github.barteksc.pdfviewer.drawing;

import android.graphics.RectF;

public interface InkActionListener {

    boolean annotShow(int iPage, int iAnnot);
    boolean annotHide(int iPage, int iAnnot);
    void gotoPage(int iPage, float x, float y);
    void resumeState(int state);
    void modifyStateChange(int state);
    void resetStateType();
    void forceEraserState(boolean b);

    void showSignatureSelectedMenu(RectF rectF);

    void hideSignatureSelectedMenu();

}
