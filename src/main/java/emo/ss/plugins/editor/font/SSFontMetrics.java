package emo.ss.plugins.editor.font;

import emo.commonkit.font.EIOFont;
import emo.commonkit.font.EIOFontMetrics;
import emo.simpletext.view.CharAttrs;

/**
 * The metrics of one font in sheet cells (FontCache keeps one per font). They are the font's
 * metrics, with the per-class width lookups open to SSCmpstFontMetrics, which picks the lookup by
 * the character's script code.
 */
public class SSFontMetrics extends EIOFontMetrics {

    public SSFontMetrics(EIOFont font) {
        super(font);
    }

    @Override
    public float getCharWidth(char c, CharAttrs attrs, int code, int flags) {
        return super.getCharWidth(c, attrs, code, flags);
    }

    @Override
    public float getMonospacedCharWidth(char c, CharAttrs attrs, int flags) {
        return super.getMonospacedCharWidth(c, attrs, flags);
    }

    @Override
    public float getPrivateCharWidth(char c, CharAttrs attrs, int code, int flags) {
        return super.getPrivateCharWidth(c, attrs, code, flags);
    }

    @Override
    public float getReservedCharWidth(char c, CharAttrs attrs, int code) {
        return super.getReservedCharWidth(c, attrs, code);
    }
}
