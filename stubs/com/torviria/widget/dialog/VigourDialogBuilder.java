package com.torviria.widget.dialog;

import android.content.Context;

/**
 * Stand-in for the maker's UI library dialog builder under its older name: the callers use it as
 * the library's VDialogBuilder (a theme or style code, the same setters, create() giving a
 * dialog), so it is that builder.
 */
public class VigourDialogBuilder extends VDialogBuilder {

    public VigourDialogBuilder(Context context) {
        super(context);
    }

    public VigourDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }
}
