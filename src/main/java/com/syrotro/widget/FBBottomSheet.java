package com.syrotro.widget;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class FBBottomSheet extends BottomSheetDialog {

    private static FBBottomSheet INSTANCE;

    private FBBottomSheet(@NonNull Context context) {
        super(context);
        init();
    }

    /**
     * Returns one process-wide instance built with the first caller's Context. Later contexts are
     * ignored.
     */
    public static FBBottomSheet getInstance(Context context){
        if(INSTANCE == null){
            INSTANCE = new FBBottomSheet(context);
        }
        return INSTANCE;
    }

    private void init() {

    }

}
