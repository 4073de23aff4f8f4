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

    private NumberPictures() {
    }
}
