package emo.commonkit.font;

/**
 * Font names the engine falls back to: 宋体 (SimSun) for East Asian text, Times New Roman for
 * Western and complex-script text.
 */
public final class DefaultFontName {

    /** East Asian default, under its Chinese name. */
    public static final String CJK_FONT = "\u5b8b\u4f53";
    public static final String ASIA_FALLBACK = CJK_FONT;
    public static final String DEFAULT_FAMILY = CJK_FONT;
    /** The East Asian default under its English name, which text documents store as CJK_FONT. */
    public static final String DEFAULT_FONT = "SimSun";
    /** Western default of sheets. */
    public static final String EN_FONT = "Times New Roman";
    /** Font of the sheet title cell style. */
    public static final String TITLE_FONT = EN_FONT;
    /** Complex-script (Arabic, Hebrew, Thai ...) default. */
    public static final String COMPLEX = "Times New Roman";
    public static final String COMPLEX_TEXT = COMPLEX;
    public static final String DEFAULT_NAME = COMPLEX;
    public static final String complexFontName = COMPLEX;
    /** Font for symbol characters (arrows, stars, circled numbers). */
    public static final String SYMBOL_FONT = "Lucida Sans";

    private DefaultFontName() {
    }
}
