package emo.wp.funcs;

/**
 * Names of the top of a document: the hidden bookmark a hyperlink to the top uses, and the label
 * of the navigation entry that leads there.
 */
public final class Constants2 {

    /** The bookmark name of the top of the document (a hyperlink target). */
    public static final String DOCUMENT_TOP = "_Top";

    /** The navigation entry's label. */
    public static final String DOC_TOP_NAME = "Top of the Document";

    private Constants2() {
    }
}
