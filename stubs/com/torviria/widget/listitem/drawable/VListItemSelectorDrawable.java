package com.torviria.widget.listitem.drawable;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Stand-in for the maker's UI library list row selector: the given colour while the row is
 * pressed or selected, nothing otherwise.
 */
public class VListItemSelectorDrawable extends StateListDrawable {

    public VListItemSelectorDrawable(Context context, int color) {
        addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(color));
        addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(color));
        addState(new int[]{}, new ColorDrawable(0));
    }
}
