package com.syrotro.pdfium.util;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A highlight, underline or strikeout annotation to write: the YozoAnnot fields plus the areas it
 * covers, in page points.
 */
public class YozoHighlightAnnot extends YozoAnnot {
    public List<YozoRect> highlightAreas = new ArrayList<>();

    public YozoHighlightAnnot() {
        super();
    }

    /**
     * Adds one covered area. The first area sets the bounds; later ones widen them.
     */
    public void appendHighlightArea(RectF rectF) {
        float l = Math.min(rectF.left, rectF.right);
        float r = Math.max(rectF.left, rectF.right);
        float b = Math.min(rectF.top, rectF.bottom);
        float t = Math.max(rectF.top, rectF.bottom);
        if (highlightAreas.isEmpty()) {
            setLeft(l);
            setRight(r);
            setBottom(b);
            setTop(t);
        } else {
            setLeft(Math.min(getLeft(), l));
            setRight(Math.max(getRight(), r));
            setBottom(Math.min(getBottom(), b));
            setTop(Math.max(getTop(), t));
        }
        highlightAreas.add(new YozoRect(l, t, r, b));
    }
}
