/*
 * Registers a WindowInsetsAnimation callback on the window's decor view as soon as the helper is
 * built, and tells the listener when a status-bar animation starts with an upper bound whose top
 * inset is zero. Below API level 30 nothing is registered, so the listener is never called.
 * onPrepare stores the animation's type mask in a shared field, onStart checks it and onEnd resets
 * it to -1. Insets pass through onProgress unchanged.
 */
package com.syrotro.insets_utils;

import android.graphics.Insets;
import android.os.Build;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;

import androidx.annotation.NonNull;

import java.util.List;

public class WindowInsetsAnimationMonitorHelper {

    private final Window window;
    /**
     * -1 means no insets animation is in progress; otherwise it holds the type mask from the
     * latest onPrepare.
     */
    private int animationType = -1;
    private final SpecialInsetsEventListener listener;
    public WindowInsetsAnimationMonitorHelper(Window window, SpecialInsetsEventListener listener) {
        this.window = window;
        this.listener = listener;
        monitorAnimation();
    }

    private void monitorAnimation() {
        if (Build.VERSION.SDK_INT >= 30) {
            window.getDecorView().setWindowInsetsAnimationCallback(
                    new WindowInsetsAnimation.Callback(WindowInsetsAnimation.Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE) {
                        @Override
                        public void onEnd(@NonNull WindowInsetsAnimation animation) {
                            animationType = -1;
                            super.onEnd(animation);
                        }

                        @Override
                        public void onPrepare(@NonNull WindowInsetsAnimation animation) {
                            animationType = animation.getTypeMask();
                            super.onPrepare(animation);
                        }

                        @NonNull
                        @Override
                        public WindowInsetsAnimation.Bounds onStart(@NonNull WindowInsetsAnimation animation, @NonNull WindowInsetsAnimation.Bounds bounds) {

                            // Equality, not a bit test, so a mask that combines status bars with
                            // another type, such as status and navigation bars together, does not
                            // match.
                            if (animationType == WindowInsets.Type.statusBars()) {
                                Insets upperBound = bounds.getUpperBound();
                                if (upperBound.top == 0) {
                                    // The listener may be null; the checks still run, but nothing
                                    // is reported.
                                    if (listener != null) {
                                        listener.specialInsetsEvent(animationType);
                                    }
                                }
                            }
                            return super.onStart(animation, bounds);
                        }

                        @NonNull
                        @Override
                        public WindowInsets onProgress(@NonNull WindowInsets insets, @NonNull List<WindowInsetsAnimation> runningAnimations) {
                            return insets;
                        }
                    });

        }
    }

    public Window getWindow() {
        return window;
    }

    public interface SpecialInsetsEventListener {
        void specialInsetsEvent(int animationType);
    }
}
