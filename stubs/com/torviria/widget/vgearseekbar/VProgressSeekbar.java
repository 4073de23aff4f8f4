package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the maker's UI library progress seek bar: the library's VigourSeekbar (progress,
 * thumb, toast, theme colours) as a concrete view.
 */
public class VProgressSeekbar extends VigourSeekbar {

    public VProgressSeekbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
