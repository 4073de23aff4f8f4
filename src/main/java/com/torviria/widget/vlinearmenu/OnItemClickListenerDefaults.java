/*
 * Static methods that take an item click listener with a position or a menu, plus a selection
 * flag, and have empty bodies, so every call returns immediately.
 */
package com.torviria.widget.vlinearmenu;

import android.view.Menu;

public final class OnItemClickListenerDefaults {
    /**
     * Position-based overload, marked deprecated.
     */
    @Deprecated
    public static void onItemClick(VLinearMenuView.OnItemClickListener onItemClickListener, int position) {
    }

    public static void onItemClick(VLinearMenuView.OnItemClickListener onItemClickListener, Menu menu) {
    }

    public static void onItemSelectedChanged(VLinearMenuView.OnItemClickListener onItemClickListener, Menu menu, boolean selected) {
    }
}
