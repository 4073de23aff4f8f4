package emo.wp.funcs.indexandtoc;

/**
 * Texts that TOCHandler writes, in bold, as the result of a table of contents field that cannot
 * list any entries: the field stands outside the main text, or no paragraph has a heading level.
 */
public final class ResultStrings {

    /** The result of a table of contents field placed in a header, footer, note or text box. */
    public static final String NOT_IN_MAIN_TEXT = "Error! A table of contents can only be built in the main text.";

    /** The result of a table of contents field when no heading is found. */
    public static final String NO_ENTRIES = "No table of contents entries found.";

    private ResultStrings() {
    }
}
