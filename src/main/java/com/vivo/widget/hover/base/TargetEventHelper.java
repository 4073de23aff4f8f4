/*
 * Abstract handler that subclasses fill in to react to a target view's hover entry, press,
 * release, move and exit. It also holds one listener, set through setOnAnimationEndListener, for
 * reporting that press and release animations have finished.
 */
package com.vivo.widget.hover.base;

import com.vivo.widget.hover.view.TargetView;

public abstract class TargetEventHelper {
    protected OnTargetAnimationEndListener mListener;

    public abstract void enter(TargetView tView);

    public abstract void actionDown(TargetView tView);

    public abstract void actionUp(TargetView tView);

    public abstract void actionUpWithExit(TargetView tView);

    public abstract void actionMove(TargetView tView);

    public abstract void move(TargetView tView, int currentX, int currentY, int cursorX, int cursorY, float moveCoefficientX, float moveCoefficientY);

    public abstract void exit(TargetView tView);

    public void setOnAnimationEndListener(OnTargetAnimationEndListener listener) {
        mListener = listener;
    }

    public interface OnTargetAnimationEndListener{
        void onActionDownEnd();
        void onActionUpEnd();
    }
}
