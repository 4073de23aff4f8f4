/*
 * Makes accessibility services describe the attached view as a Button, so screen readers give it a
 * button role instead of the view's own class.
 */
package com.vivo.upgradelibrary.moduleui.accessibility;

import android.os.Build;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

/**
 * 将视图以按钮的身份提供给无障碍服务
 */
final class ButtonAccessibilityDelegate extends View.AccessibilityDelegate {
    final SdkDialog owner;

    ButtonAccessibilityDelegate(SdkDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(view, info);
        // Below API 19 the node keeps the class name set by the default implementation.
        if (Build.VERSION.SDK_INT >= 19) {
            info.setClassName(Button.class.getName());
        }
    }
}
