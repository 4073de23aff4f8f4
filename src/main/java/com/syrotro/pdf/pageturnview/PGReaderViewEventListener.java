/*
 * Callbacks a reader view raises on quit, on the page being played, and on a confirmed single tap
 * with its page index.
 */
package com.syrotro.pdf.pageturnview;

import android.view.MotionEvent;

public interface PGReaderViewEventListener {

    void onQuit();
    void onPagePlaying(int index);
    boolean onPGReaderViewSingleTapConfirmed(MotionEvent e, int index);
}
