/*
 * Adds a role description under the roleDescription extras key of the attached view's node on API
 * 19 and above.
 */
package com.vivo.upgradelibrary.moduleui.accessibility;

import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

final class RoleDescriptionDelegate extends View.AccessibilityDelegate {
    final SdkDialog owner;

    RoleDescriptionDelegate(SdkDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(view, info);
        if (Build.VERSION.SDK_INT >= 19) {
            info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", SdkDialog.getLabel(65));
            // For dialogInfo of type 1 the value is overwritten with label 65 and label 78 joined
            // by a comma; a null dialogInfo keeps label 65 alone.
            if (this.owner.dialogInfo != null && this.owner.dialogInfo.getType() == 1) {
                info.getExtras().putCharSequence("AccessibilityNodeInfo.roleDescription", SdkDialog.getLabel(65) + "," + SdkDialog.getLabel(78));
            }
        }
    }
}
