package emo.wp.funcs.caption;

/**
 * Texts of the caption utilities.
 */
public final class StringConstants {

    /**
     * The text CaptionUtility.getHFText gives when no element of the asked kind (a heading or
     * paragraph of the style the header or footer refers to) is found around the offset.
     */
    public static final String NOT_FOUND_TEXT = "Error! No text of the specified style in the document.";

    private StringConstants() {
    }
}
