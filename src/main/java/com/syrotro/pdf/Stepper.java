package com.syrotro.pdf;

import android.view.View;

/**
 * Runs a step of an animation on the view's next frame; prodding again before it ran asks for no
 * second run.
 */
public class Stepper {
    private final View view;
    private final Runnable step;
    private boolean pending;

    public Stepper(View view, Runnable step) {
        this.view = view;
        this.step = step;
    }

    public void prod() {
        if (!pending) {
            pending = true;
            view.postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    pending = false;
                    step.run();
                }
            });
        }
    }
}
