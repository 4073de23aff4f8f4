package com.syrotro.ui.widget;

import android.widget.ImageView;

/**
 * Scale types of the image compound buttons, indexed by their scaleType attribute (the order of
 * ImageView's android:scaleType values).
 */
public final class ImageCheckBox {

    public static final ImageView.ScaleType[] SCALE_TYPE_ARRAY = {
            ImageView.ScaleType.MATRIX,
            ImageView.ScaleType.FIT_XY,
            ImageView.ScaleType.FIT_START,
            ImageView.ScaleType.FIT_CENTER,
            ImageView.ScaleType.FIT_END,
            ImageView.ScaleType.CENTER,
            ImageView.ScaleType.CENTER_CROP,
            ImageView.ScaleType.CENTER_INSIDE
    };

    private ImageCheckBox() {
    }
}
