/*
 * Recognises particular title-bar and action-menu containers by comparing a view's exact runtime
 * class name with fixed strings, so none of those classes has to be on the classpath. Every check
 * first requires a ViewGroup, which also makes a null view return false.
 */
package com.vivo.widget.hover.utils;

import android.view.View;
import android.view.ViewGroup;

public class ObjectUtils {
    private static final String VIVO_TITLE_VIEW = "com.vivo.widget.title.widget.VivoToolbar";
    private static final String NAVIGATION_TITLE = "com.vivo.widget.navigation.widget.VToolbar";
    private static final String NAVIGATION_MENU = "androidx.appcompat.widget.VActionMenuViewInter";
    private static final String ACTION_MENU_INTERNAL = "androidx.appcompat.widget.ActionMenuViewInternal";
    private static final String V_ACTION_MENU_INTERNAL = "androidx.appcompat.widget.VActionMenuViewInternal";
    private static final String V_TOOLBAR = "androidx.appcompat.widget.VToolbarInternal";

    public static boolean isActionMenuInternal(View view) {
        // Exact name equality, so a subclass of the menu class yields false; the same holds for
        // every check below except the title-view one.
        return view instanceof ViewGroup && ACTION_MENU_INTERNAL.equals(view.getClass().getName());
    }

    public static boolean isBbkTitleView(View view) {
        boolean isBbkTitle = false;
        if (view instanceof ViewGroup) {
            String name = view.getClass().getName();
            String superName = null;
            // Only the direct superclass is examined, so a grandchild of the common title view is
            // not recognised. The second title-view name is matched only against the class itself.
            if (view.getClass().getSuperclass() != null) {
                superName = view.getClass().getSuperclass().getName();
            }

            if ("com.vivo.common.BbkTitleView".equals(name)
                    || "com.vivo.vivotitleview.BbkTitleView".equals(name)
                    || "com.vivo.common.BbkTitleView".equals(superName)) {
                isBbkTitle = true;
            }
        }
        return isBbkTitle;
    }

    public static boolean isNavigationMenu(View view) {
        return view instanceof ViewGroup && NAVIGATION_MENU.equals(view.getClass().getName());
    }

    public static boolean isNavigationTitle(View view) {
        return view instanceof ViewGroup && NAVIGATION_TITLE.equals(view.getClass().getName());
    }

    public static boolean isVActionMenuInternal(View view) {
        return view instanceof ViewGroup && V_ACTION_MENU_INTERNAL.equals(view.getClass().getName());
    }

    public static boolean isVToolbar(View view) {
        return view instanceof ViewGroup && V_TOOLBAR.equals(view.getClass().getName());
    }

    public static boolean isVivoTitleView(View view) {
        return view instanceof ViewGroup && VIVO_TITLE_VIEW.equals(view.getClass().getName());
    }
}
