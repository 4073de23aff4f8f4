package com.syrotro.textannot.appearance.encode;

import android.graphics.Paint;

/**
 * A font of a free-text appearance stream: the resource name the stream's Tf operator names and
 * the widths the text is laid out with.
 */
public class MPDFont {
    private final String name;
    private final Paint paint = new Paint();

    public MPDFont(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Width of text set at fontSize points.
     */
    public float getStringWidth(String text, float fontSize) {
        paint.setTextSize(fontSize);
        return paint.measureText(text);
    }
}
