package emo.fc.rtf;

/**
 * Cell keywords of the RTF writer.
 */
public class RtfKeywords {

    /** Vertical alignment of a cell: top, centre, bottom. */
    public static final String[] verAlignTags = {"\\clvertalt", "\\clvertalc", "\\clvertalb"};
}
