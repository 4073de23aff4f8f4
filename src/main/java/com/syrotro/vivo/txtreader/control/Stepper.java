package com.syrotro.vivo.txtreader.control;

import android.view.View;

/**
 * Runs a step of a scroll animation on the next frame of a view: each prod posts the step once.
 */
public class Stepper {
    private final View view;
    private final Runnable step;

    public Stepper(View view, Runnable step) {
        this.view = view;
        this.step = step;
    }

    /** Schedules the step for the view's next animation frame, replacing one still waiting. */
    public void prod() {
        view.removeCallbacks(step);
        view.postOnAnimation(step);
    }
}
