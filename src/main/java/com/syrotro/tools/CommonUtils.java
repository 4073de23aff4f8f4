package com.syrotro.tools;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.syrotro.ui.device.TouchFeedback;

/**
 * Helpers shared by the option pages.
 */
public class CommonUtils {

    public static void loopSetListViewVivoAnimation(Activity activity, View root) {
        loopSetListViewVivoAnimation(activity, root, null);
    }

    /**
     * Gives every tappable item under root (but exclude) the list press feedback: the system list
     * press background and a fade while pressed. A tappable group counts as one item.
     */
    public static void loopSetListViewVivoAnimation(Activity activity, View root, View exclude) {
        if (root == null || root == exclude) {
            return;
        }
        if (root.isClickable()) {
            TouchFeedback.setListBackground(activity, root);
            TouchFeedback.attachAlphaFeedback(activity, root);
            return;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                loopSetListViewVivoAnimation(activity, group.getChildAt(i), exclude);
            }
        }
    }
}
