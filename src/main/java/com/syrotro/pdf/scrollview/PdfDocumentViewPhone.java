/*
 * A phone variant of the scrolling PDF view that keeps the base selection helper and has no
 * magnifier. Its shorter constructor turns edit tips off. A touch on a selection handle starts
 * auto-scroll, whatever else is happening. A relayout first stores ink paths and annotation data,
 * then posts a reset of the ink track state. The other overrides only delegate.
 */
package com.syrotro.pdf.scrollview;

import android.content.Context;
import android.view.MotionEvent;

import com.syrotro.pdf.scrollview.events.DocumentViewEventListener;
import com.syrotro.pdfform.PdfFormHelper;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;

public class PdfDocumentViewPhone extends PdfDocumentViewAdv {

    public PdfDocumentViewPhone(Context context, DocumentViewEventListener eventListener, ZoomModel zoomModel, PdfiumCore core, PdfDocument document
            , PdfFormHelper.FormFieldListener mOnFormFieldListener) {
        // Unlike the other constructor, this passes false for showEditTips.
        this(context, eventListener, zoomModel, core, document, false, mOnFormFieldListener);
    }

    public PdfDocumentViewPhone(Context context, DocumentViewEventListener eventListener, ZoomModel zoomModel, PdfiumCore core, PdfDocument document
            , boolean showEditTips, PdfFormHelper.FormFieldListener mOnFormFieldListener) {
        super(context, eventListener, zoomModel, core, document, showEditTips, mOnFormFieldListener);
    }


    /**
     * Does nothing unless both the ink track view and its callback listener exist.
     */
    private void resetIsfTrackState() {
        if (isfTrackView != null) {

            if (isfTrackView.getIsfCallBackListener() != null) {
                isfTrackView.getIsfCallBackListener().resetStateType();
            }
        }
    }


    @Override
    public void dispose() {
        super.dispose();
    }


    /**
     * Moves the touch into document coordinates, redraws when the selection is missed and starts
     * auto-scroll on a handle hit. Returns false, so the gesture is not consumed.
     */
    @Override
    public boolean onDown(MotionEvent e) {

        if (pdfSelectionHelper != null) {
            float x = e.getX() + getScrollX();
            float y = e.getY() + getScrollY();

            if (!pdfSelectionHelper.hitSelection(x, y)) {
                postInvalidate();
            }

            if (pdfSelectionHelper.hitSelection()) {
                pdfSelectionHelper.startAutoScroll();
            }
        }
        return false;
    }


    @Override
    public void drawPathToMemory(boolean isLoadInkJson) {
        super.drawPathToMemory(isLoadInkJson);
    }

    @Override
    public int getLayoutH() {
        return super.getLayoutH();
    }

    @Override
    public int getLayoutW() {
        return super.getLayoutW();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void reLayout(boolean isfileJsonPathExist) {
        // Ink paths are written to memory and annotation data is refreshed before the base
        // relayout runs.
        drawPathToMemory(false);
        refreshAnnotData(false);
        super.reLayout(isfileJsonPathExist);
        // Posted, so the ink track reset runs after this relayout has finished.
        mHandler.post(this::resetIsfTrackState);
    }

    @Override
    public void refreshAnnotData(boolean readState) {
        super.refreshAnnotData(readState);
    }

}
