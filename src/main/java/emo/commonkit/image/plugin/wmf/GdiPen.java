package emo.commonkit.image.plugin.wmf;

import com.android.java.awt.Color;

/** The pen of a Windows metafile's device context. */
public class GdiPen extends BasicPen {

    public GdiPen(int style, float width, Color color) {
        super(style, width, color);
    }

    @Override
    public GdiPen clone() {
        return (GdiPen) super.clone();
    }
}
