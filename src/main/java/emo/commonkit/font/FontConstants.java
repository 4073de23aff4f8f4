package emo.commonkit.font;

/**
 * Font names the engine gives fixed roles. FIELD_FONT_NAME is the body font of the official
 * document fields (DocFieldHandler: 16 pt body fields beside the 22 pt "方正小标宋_GBK" title).
 */
public final class FontConstants {

    public static final String FIELD_FONT_NAME = "方正仿宋_GBK";

    private FontConstants() {
    }
}
