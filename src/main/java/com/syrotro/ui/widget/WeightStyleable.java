package com.syrotro.ui.widget;

import com.syrotro.vivo.office.R;

/**
 * Styleable of the text views with a font weight: their one attribute, fontWeight (100 to 900).
 */
public final class WeightStyleable {

    public static final int[] TextViewWithWeight = {R.attr.fontWeight};
    public static final int TextViewWithWeight_fontWeight = 0;

    private WeightStyleable() {
    }
}
