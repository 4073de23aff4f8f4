package emo.simpletext.view;

import com.android.java.awt.Color;

/**
 * The effects of a run of WordArt-like text: fill, outline, shadow, glow, soft edge, reflection.
 * The shared NONE record has none of them.
 */
public class TextEffectAttrs implements Cloneable {

    public static final TextEffectAttrs NONE = new TextEffectAttrs();

    public TextFillAttrs fill;
    /** The outline of the glyphs. */
    public TextBorderAttrs border;
    public CellData shadow;
    public TextWriter glow;
    public CellWriter softEdge;
    public int mirrorType;
    public int mirrorAlpha;
    public float mirrorSize;
    public Color mirrorColor;
    public float reflectionAlpha;
    public float reflectionDistance;

    public boolean hasEffects() {
        return fill != null || border != null || shadow != null || glow != null || softEdge != null
                || mirrorType != 0;
    }

    /** A copy sharing the effect records. */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Drops every effect. */
    public void dispose() {
        fill = null;
        border = null;
        shadow = null;
        glow = null;
        softEdge = null;
        mirrorType = 0;
    }
}
