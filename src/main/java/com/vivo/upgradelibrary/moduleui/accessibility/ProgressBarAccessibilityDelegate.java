/*
 * Reports the attached view as a ProgressBar and mirrors its accessibility focus into the owner's
 * isDismissing and firstAnnounce flags, which ContentDescriptionUpdater reads to decide when to
 * speak progress.
 */
package com.vivo.upgradelibrary.moduleui.accessibility;

import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ProgressBar;

final class ProgressBarAccessibilityDelegate extends View.AccessibilityDelegate {
    boolean accessibilityFocused;
    final SdkDialog owner;

    ProgressBarAccessibilityDelegate(SdkDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(view, event);
        // 32768：获得无障碍焦点；65536：失去无障碍焦点
        if (event.getEventType() == 32768) {
            this.owner.isDismissing = true;
            // firstAnnounce is raised only on a fresh gain, so repeated focus events do not keep
            // restarting the announcement timer.
            this.owner.firstAnnounce = !this.accessibilityFocused;
            this.accessibilityFocused = true;
        } else if (event.getEventType() == 65536) {
            // Losing focus stops progress announcements until focus returns.
            this.owner.isDismissing = false;
            this.owner.firstAnnounce = false;
            this.accessibilityFocused = false;
        }
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(view, info);
        if (Build.VERSION.SDK_INT >= 19) {
            info.setClassName(ProgressBar.class.getName());
        }
    }
}
