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
}
