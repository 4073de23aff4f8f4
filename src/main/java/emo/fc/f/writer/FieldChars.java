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

    /**
     * The cryptographic providers a document can be encrypted with, by the workbook's encryption
     * type (SheetOptions.getDoorsAppType): 0 XOR obfuscation and 1 RC4 need none; 2..9 are
     * CryptoAPI RC4 with the provider named here (DocWriter.getFileKind gives its provider type).
     */
    public static final String[] TYPE_NAMES = {null, null,
            "Microsoft Base Cryptographic Provider v1.0",
            "Microsoft Base DSS and Diffie-Hellman Cryptographic Provider",
            "Microsoft DH SChannel Cryptographic Provider",
            "Microsoft Enhanced Cryptographic Provider v1.0",
            "Microsoft Enhanced DSS and Diffie-Hellman Cryptographic Provider",
            "Microsoft Enhanced RSA and AES Cryptographic Provider",
            "Microsoft RSA SChannel Cryptographic Provider",
            "Microsoft Strong Cryptographic Provider"};

    /**
     * The CompObj stream of a Word document: the header with the class id of a Word 97
     * document, its user type, clipboard format and program id as ANSI strings, the Unicode
     * marker and three empty Unicode strings.
     */
    public static final byte[] COMP_OBJ = compObj();

    private static byte[] compObj() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int[] header = {0x01, 0x00, 0xFE, 0xFF, 0x03, 0x0A, 0x00, 0x00, 0xFF, 0xFF, 0xFF, 0xFF,
                0x06, 0x09, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, 0xC0, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x46};
        for (int b : header) {
            out.write(b);
        }
        for (String text : new String[] {"Microsoft Word 97-2003 Document", "MSWordDoc", "Word.Document.8"}) {
            putInt(out, text.length() + 1);
            for (int i = 0; i < text.length(); i++) {
                out.write(text.charAt(i));
            }
            out.write(0);
        }
        putInt(out, 0x71B239F4);
        putInt(out, 0);
        putInt(out, 0);
        putInt(out, 0);
        return out.toByteArray();
    }

    private static void putInt(java.io.ByteArrayOutputStream out, int value) {
        out.write(value);
        out.write(value >> 8);
        out.write(value >> 16);
        out.write(value >> 24);
    }
}
