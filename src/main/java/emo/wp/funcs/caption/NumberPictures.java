package emo.wp.funcs.caption;

/**
 * Pictures of caption and page numbers.
 */
public final class NumberPictures {

    /**
     * Separators between a chapter number and a caption or page number, by the separator index of
     * a caption setting (CaptionUtility.getSeparator) or page number value (getSeparatorIndex):
     * hyphen, period, colon, em dash, en dash. Each is one character (CaptionHandler steps over it
     * with index++).
     */
    public static final String[] SEPARATORS = {"-", ".", ":", "\u2014", "\u2013"};

    /**
     * The number format of a caption setting (CaptionUtility.getFormat) by its model code, the
     * styles of NumberUtil.formatNumber that CaptionUtility formats the number with: each entry
     * is the picture of the first numbers in that style.
     */
    public static final String[] MODEL_FORMATS = {"1, 2, 3, ...", "I, II, III, ...", "i, ii, iii, ...",
            "A, B, C, ...", "a, b, c, ...", "\u4e00, \u4e8c, \u4e09, ...", "\u2460, \u2461, \u2462, ...",
            "\uff11, \uff12, \uff13, ..."};

    /**
     * The same pictures in the order a caption dialog lists them (CaptionUtility.changeFormat_*
     * map between the two): arabic, letters, roman numbers, then the Chinese, circled and
     * full-width forms.
     */
    public static final String[] UI_FORMATS = {MODEL_FORMATS[0], MODEL_FORMATS[4], MODEL_FORMATS[3],
            MODEL_FORMATS[2], MODEL_FORMATS[1], MODEL_FORMATS[5], MODEL_FORMATS[6], MODEL_FORMATS[7]};

    private NumberPictures() {
    }
}
