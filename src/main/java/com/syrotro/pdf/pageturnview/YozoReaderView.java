package com.syrotro.pdf.pageturnview;

import android.content.Context;
import android.view.MotionEvent;

import com.github.barteksc.pdfviewer.isf.IsfTrackView;

/**
 * The play-mode page reader: a ReaderView whose single taps go first to the play screen's
 * listener with the shown page, and whose ink layer is the track view laid over the page.
 */
public class YozoReaderView extends ReaderView {
    private final PGReaderViewEventListener mEventListener;
    private final IsfTrackView mIsfTrackView;

    public YozoReaderView(Context context, PGReaderViewEventListener eventListener, IsfTrackView isfTrackView) {
        super(context);
        mEventListener = eventListener;
        mIsfTrackView = isfTrackView;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (mEventListener != null && mEventListener.onPGReaderViewSingleTapConfirmed(e, getDisplayedViewIndex())) {
            return true;
        }
        return super.onSingleTapUp(e);
    }
}
