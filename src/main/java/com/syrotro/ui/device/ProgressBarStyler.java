/*
 * Calls setVigourStyle(true) by reflection only when the bar's exact runtime class declares it;
 * otherwise the exception is swallowed and nothing changes.
 */
package com.syrotro.ui.device;

import android.widget.ProgressBar;

import java.lang.reflect.Method;

public class ProgressBarStyler {
    public static void applyVigourStyle(ProgressBar progressBar) {
        if (progressBar != null) {
            try {
                Method setVigourStyle = progressBar.getClass().getDeclaredMethod("setVigourStyle", boolean.class);
                setVigourStyle.invoke(progressBar, true);
            } catch (Exception ignore) {
            }
        }
    }
}
