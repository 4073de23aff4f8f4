/*
 * Wraps a Material BottomSheetDialog as one shared static instance tied to the Context it was
 * built with. The private constructor forces every caller through getInstance.
 */
package com.syrotro.widget;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class FBBottomSheet extends BottomSheetDialog {

    /**
     * Shared by all callers and replaced only when getInstance receives another Context.
     */
    private static FBBottomSheet INSTANCE;

    private final Context ownerContext;

    private FBBottomSheet(@NonNull Context context) {
        super(context);
        ownerContext = context;
        init();
    }

    /**
     * Returns one process-wide instance, built again whenever a caller passes a different
     * Context.
     */
    public static FBBottomSheet getInstance(Context context){
        // Contexts are compared by reference, so any different Context object causes a rebuild.
        if(INSTANCE == null || INSTANCE.ownerContext != context){
            INSTANCE = new FBBottomSheet(context);
        }
        return INSTANCE;
    }

    private void init() {

    }

}
