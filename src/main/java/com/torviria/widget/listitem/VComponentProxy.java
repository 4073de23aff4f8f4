/*
 * Static factories that create a progress bar and a loading switch button for list items. A helper
 * forwards the follow-system-colour setting to a view, but only when that view is a
 * VLoadingMoveBoolButton.
 */
package com.torviria.widget.listitem;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.torviria.widget.components.progress.VProgressBar;
import com.torviria.widget.components.switches.VLoadingMoveBoolButton;

public class VComponentProxy {

    protected static ProgressBar createVProgressBar(Context context) {
        return new VProgressBar(context);
    }

    protected static View createVMoveBoolButton(Context context) {
        return new VLoadingMoveBoolButton(context);
    }

    /**
     * Any other view type is silently ignored.
     */
    protected static void enableFollowSystemColor(View view, boolean enable) {
        if (view instanceof VLoadingMoveBoolButton) {
            ((VLoadingMoveBoolButton) view).enableFollowSystemColor(enable);
        }
    }
}
