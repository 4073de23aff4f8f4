package emo.fc.f.writer;

/**
 * Fixed bytes of field data that the writers put in documents.
 */
public class FieldChars {

    /**
     * The start of a reference field's \datafield: a version byte, the class id of the standard
     * hyperlink object, its version (2) and its flags (8: it carries a location).
     */
    public static final int[] DATAFIELD_HEADER = {0x08, 0xd0, 0xc9, 0xea, 0x79, 0xf9, 0xba, 0xce, 0x11,
            0x8c, 0x82, 0x00, 0xaa, 0x00, 0x4b, 0xa9, 0x0b, 0x02, 0x00, 0x00, 0x00, 0x08, 0x00, 0x00, 0x00};

    /** The PANOSE classification of a font that has none: ten zero bytes ("any"). */
    public static final byte[] DEFAULT_PANOSE = new byte[10];

    /**
     * The marks of a field in the text engine's text (FieldHandler inserts "{", "|", "}"): begin,
     * separator between instruction and result, end.
     */
    public static final char[] fieldBegin = {'{'};

    public static final char[] fieldSeparator = {'|'};

    public static final char[] fieldEnd = {'}'};

    /** Points per twip: twips (1/20 pt) times twipUnit give points. */
    public static final float twipUnit = 0.05f;

    /** The one-char result that stands in for a field result the file left empty. */
    public static final char[] resultPlaceholder = {' '};

    /**
     * Pinyin vowels with tone marks (a e i o u u-umlaut), four per vowel in tone order 1-4
     * (macron, acute, caron, grave): the index modulo 4 plus one is the tone of a phonetic guide
     * text that carries no tone digit.
     */
    public static final char[] toneMarks = {'\u0101', '\u00e1', '\u01ce', '\u00e0', '\u0113', '\u00e9', '\u011b',
            '\u00e8', '\u012b', '\u00ed', '\u01d0', '\u00ec', '\u014d', '\u00f3', '\u01d2', '\u00f2', '\u016b', '\u00fa',
            '\u01d4', '\u00f9', '\u01d6', '\u01d8', '\u01da', '\u01dc'};
}
