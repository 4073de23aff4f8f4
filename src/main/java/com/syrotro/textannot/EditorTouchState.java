package com.syrotro.textannot;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Tracks taps on the note editor to tell double and triple taps in one place from single taps:
 * a press counts as the next tap of a series when it comes within the double-tap timeout of the
 * last release and within the double-tap slop of the last press.
 */
public class EditorTouchState {
    private static final int SINGLE_TAP = 1;
    private static final int DOUBLE_TAP = 2;
    private static final int TRIPLE_CLICK = 3;

    private float lastDownX;
    private float lastDownY;
    private long lastUpTime;
    private int multiTapStatus = SINGLE_TAP;
    private boolean multiTapInSameArea;

    public void update(MotionEvent event, ViewConfiguration configuration) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            float dx = event.getX() - lastDownX;
            float dy = event.getY() - lastDownY;
            int slop = configuration.getScaledDoubleTapSlop();
            boolean sameArea = dx * dx + dy * dy <= slop * slop;
            boolean inTime = lastUpTime > 0
                    && event.getEventTime() - lastUpTime <= ViewConfiguration.getDoubleTapTimeout();
            if (inTime && sameArea) {
                multiTapStatus = multiTapStatus == SINGLE_TAP ? DOUBLE_TAP : TRIPLE_CLICK;
            } else {
                multiTapStatus = SINGLE_TAP;
            }
            multiTapInSameArea = multiTapStatus != SINGLE_TAP;
            lastDownX = event.getX();
            lastDownY = event.getY();
        } else if (action == MotionEvent.ACTION_UP) {
            lastUpTime = event.getEventTime();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            multiTapStatus = SINGLE_TAP;
            multiTapInSameArea = false;
            lastUpTime = 0;
        }
    }

    public boolean isMultiTapInSameArea() {
        return multiTapInSameArea;
    }

    public boolean isTripleClick() {
        return multiTapStatus == TRIPLE_CLICK;
    }
}
