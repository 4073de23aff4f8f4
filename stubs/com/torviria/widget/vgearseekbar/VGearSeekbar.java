package com.torviria.widget.vgearseekbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the maker's UI library gear (level) seek bar: the library's level seek bar
 * (see VAbsSeekbar).
 */
public class VGearSeekbar extends VAbsSeekbar {

    public VGearSeekbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
