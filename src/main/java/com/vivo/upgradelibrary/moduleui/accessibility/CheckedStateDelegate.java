/*
 * Presents a view tied to the owner's checkBox as a plain clickable item whose spoken state and
 * click-action label follow the check box. The event callback records whether the latest
 * initialized event was a click, and the node callback reads that flag to pick the state text, so
 * the text given right after a click differs from the text given otherwise.
 */
package com.vivo.upgradelibrary.moduleui.accessibility;

import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

final class CheckedStateDelegate extends View.AccessibilityDelegate {
    private boolean clicked;
    final SdkDialog owner;

    CheckedStateDelegate(SdkDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(view, event);
        // Event type 1 is TYPE_VIEW_CLICKED; any other event type clears the flag.
        this.clicked = event.getEventType() == 1;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(view, info);
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 21) {
            info.setClassName(View.class.getName());
            // The click action is labelled 81 while checked and 80 while unchecked.
            info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK.getId(), SdkDialog.getLabel(this.owner.checkBox.isChecked() ? 81 : 80)));
        }
        // Checked gives label 68 in both cases; unchecked gives 70 after a click and 79 otherwise.
        int labelId = 68;
        String label = SdkDialog.getLabel(68);
        // 状态描述取决于是否由点击触发以及复选框当前是否选中
        if (this.clicked) {
            if (!this.owner.checkBox.isChecked()) {
                labelId = 70;
            }
        } else if (!this.owner.checkBox.isChecked()) {
            labelId = 79;
        }
        label = SdkDialog.getLabel(labelId);
        if (sdkVersion >= 30) {
            info.setStateDescription(label);
        } else if (sdkVersion >= 19) {
            // Before API 30 the text goes into the extras key that AndroidX compat code reads as
            // the state description.
            info.getExtras().putCharSequence("androidx.view.accessibility.AccessibilityNodeInfoCompat.STATE_DESCRIPTION_KEY", label);
        }
    }
}
