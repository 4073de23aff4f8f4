/*
 * Sets accessibility behavior on a single view: one helper builds a suffixed content description,
 * and the rest each replace the view's accessibility delegate with an anonymous one. A view keeps
 * only one delegate, so applying two delegate helpers to the same view leaves just the last one's
 * behavior.
 */
package app.compat;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.TextView;

import com.syrotro.ui.device.StringRes2;

public class AccessibilityHelper {
    /**
     * The resource string is appended directly with no separator, so "Save" becomes "Save"
     * followed at once by that text; a null description makes the StringBuilder constructor throw.
     */
    public static void setContentDescriptionWithSuffix(Context context, View view, String contentDescription) {
        StringBuilder sb = new StringBuilder(contentDescription);
        sb.append(context.getResources().getString(StringRes2.yozo_ui_content_description_button_txt));
        view.setContentDescription(sb);
    }

    public static void setButtonClassName(View view) {
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Super fills the node first, then the class name is overwritten so services
                // announce the view as a button whatever its real type.
                info.setClassName(Button.class.getName());
            }
        });
    }

    public static void addCustomAction(View view, final String text) {
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // The action reuses the standard click id, so it only labels the view's existing
                // click with text; performing it still goes through the default delegate handling.
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, text));
            }
        });
    }

    public static void setTextViewClassName(View view) {
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setClassName(TextView.class.getName());
            }
        });
    }

    public static void setPassThroughDelegate(View view) {
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                // Returning false without calling super skips the host's own event population, so
                // the view and its children add no text to dispatched events; the other three
                // overrides only defer to super.
                return false;
            }

            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onInitializeAccessibilityEvent(host, event);
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
            }

            @Override
            public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                super.onPopulateAccessibilityEvent(host, event);
            }
        });
    }

    public static void setSilentDelegate(View view) {
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                // Like the pass-through delegate this blocks event population, and the empty
                // overrides below also keep the host from adding its own details to events and
                // node info.
                return false;
            }

            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            }

            @Override
            public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
            }

        });
    }
}
