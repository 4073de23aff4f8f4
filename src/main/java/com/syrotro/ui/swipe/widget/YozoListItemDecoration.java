package com.syrotro.ui.swipe.widget;

import android.content.Context;
import android.graphics.Color;

import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

/**
 * One-pixel light grey divider under each row of a list.
 */
public class YozoListItemDecoration extends DefaultItemDecoration {

    public YozoListItemDecoration(Context context) {
        super(Color.parseColor("#1F000000"), 0, 1);
    }
}
