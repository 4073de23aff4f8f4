package emo.fc.rtf;

/**
 * Control words and names that the RTF writers take by index.
 */
public class RtfTokens {

    /** Row alignment: left, centre, right. */
    public static final String[] ROW_ALIGN_TOKENS = {"\\trql", "\\trqc", "\\trqr"};

    /** Default cell padding of a row: top, left, bottom, right. */
    public static final String[] ROW_PADDING_TOKENS = {"\\trpaddt", "\\trpaddl", "\\trpaddb", "\\trpaddr"};

    /** The units of the paddings above, in the same order. */
    public static final String[] ROW_PADDING_UNIT_TOKENS = {"\\trpaddft", "\\trpaddfl", "\\trpaddfb", "\\trpaddfr"};

    /** Table style names by the table style index of a table; 0 is the plain table. */
    public static final String[] NAMES = {"Normal Table", "Table Grid"};

    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /** Picture extensions written as blips. */
    public static final String[] IMAGE_EXTENSIONS = {"jpg", "png", "wmf", "wmz", "emf", "emz"};
}
