/*
 * Image view that, when inflated with XML attributes under a right-to-left configuration, adds a
 * half turn to its rotation.
 */
package com.syrotro.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class DirectionImageView extends AppCompatImageView {

    /**
     * Stays true unless the two-argument constructor applied the rotation.
     */
    boolean flag = true;

    public DirectionImageView(Context context) {
        super(context);
    }

    public DirectionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout direction 1 is right-to-left; the other constructors skip this check.
        int la = getContext().getResources().getConfiguration().getLayoutDirection();
        // mirror the image for right-to-left layouts
        if (la == 1) {
            flag = false;
            this.setRotation(this.getRotation() + 180);
        }
    }

    public DirectionImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
