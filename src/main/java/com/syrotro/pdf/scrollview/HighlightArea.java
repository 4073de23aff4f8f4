/*
 * Stores a highlight's color and a boolean set through setFromFile on top of a SelectedArea built
 * with the given bounds and page and the fixed value 1. The second constructor also sets the
 * inherited annotType.
 */
package com.syrotro.pdf.scrollview;

import android.graphics.RectF;

public class HighlightArea extends SelectedArea {
    private int color;
    private boolean isFromFile;

    public HighlightArea(RectF bounds, Page page, int color) {
        super(bounds, page, 1);
        this.color = color;
    }

    public HighlightArea(RectF bounds, Page page, int color, int annotType) {
        super(bounds, page, 1);
        this.color = color;
        this.annotType = annotType;
    }

    public int getColor() {
        return color;
    }

    public boolean isFromFile() {
        return isFromFile;
    }

    public void setFromFile(boolean fromFile) {
        isFromFile = fromFile;
    }


}
