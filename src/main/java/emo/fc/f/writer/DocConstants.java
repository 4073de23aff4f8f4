package emo.fc.f.writer;

/**
 * Fixed byte structures of the Word binary format that DocWriter writes as they are, patching
 * the few values that vary (all little-endian).
 */
public final class DocConstants {

    private DocConstants() {
    }

    /**
     * The style sheet header (STSH): cbStshi 18, then the STSHI: cstd (bytes 2-3, set to the
     * style count by the writer), cbSTDBaseInFile 18 (the 10-byte StdfBase and the 8-byte
     * StdfPost2000 of StyleRecords), fStdStylenamesWritten, stiMaxWhenSaved, istdMaxFixedWhenSaved
     * 15, nVerBuiltInNamesWhenSaved 0 and the three standard fonts 0.
     */
    public static final byte[] FIELD_HEADER_BYTES = {
            18, 0,
            0, 0,
            18, 0,
            1, 0,
            91, 0,
            15, 0,
            0, 0,
            0, 0, 0, 0, 0, 0,
    };

    /**
     * The form field data of a check box in the Data stream: the 68-byte header (lcb 104,
     * cbHeader 68) and the FFData: version 0xFFFFFFFF, bits (iType 1 = check box, iRes 25 = the
     * default state, iSize 1 = exact size), cch 0, hps at bytes 76-77 (half-points, 20 unless the
     * writer sets the run's size), an empty name, wDef at bytes 82-83 (1 = checked by default),
     * and empty format, help, status, entry and exit macro strings.
     */
    public static final byte[] CHECKBOX_TEMPLATE = new byte[104];

    static {
        byte[] t = CHECKBOX_TEMPLATE;
        t[0] = 104;
        t[4] = 68;
        t[68] = (byte) 0xFF;
        t[69] = (byte) 0xFF;
        t[70] = (byte) 0xFF;
        t[71] = (byte) 0xFF;
        t[72] = 0x65;
        t[73] = 0x04;
        t[76] = 20;
    }

    /**
     * A list level the document leaves undefined (LVL): the LVLF with start 1, number format
     * none (0xFF), no number positions, nothing after the number (ixchFollow 2) and no property
     * lists, then an empty number text (cch 0).
     */
    public static final byte[] EMPTY_LEVEL = {
            1, 0, 0, 0,
            (byte) 0xFF,
            0,
            0, 0, 0, 0, 0, 0, 0, 0, 0,
            2,
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0,
            0,
            0,
            0, 0,
    };

    // The "\u0001Ole" stream of a linked object (DocWriter.writeDocumentStructure): the OLEStream
    // of [MS-OLEDS] 2.3.3 whose source moniker is a composite moniker ([MS-OSHARED] 2.3.7) of a
    // file moniker (the source document's path) and an item moniker (the name of the linked range,
    // "path!item"). All values little-endian; the names, paths and sizes between them are written
    // and patched by the writer.

    /**
     * OLEStream start: Version 0x02000001, Flags 0x00000001 (the object is a link),
     * LinkUpdateOption 0x00000001 (OLEUPDATE_ALWAYS: the LINK field carries \a) and Reserved1 0.
     * The writer then puts the item name, length-prefixed, in the reserved moniker's place
     * (ReservedMonikerStreamSize/ReservedMonikerStream, which a reader ignores) and the size of
     * the source moniker that follows.
     */
    public static final byte[] FORMFIELD_BEGIN_HEADER = {
            1, 0, 0, 2,
            1, 0, 0, 0,
            1, 0, 0, 0,
            0, 0, 0, 0,
    };

    /**
     * The source moniker's MONIKERSTREAM: the composite moniker CLSID
     * {00000309-0000-0000-C000-000000000046}, cMonikers 2, then the first moniker: the file
     * moniker CLSID {00000303-0000-0000-C000-000000000046} and its cAnti 0. The writer follows
     * with ansiLength and the ANSI path with its NUL.
     */
    public static final byte[] FORMFIELD_SEPARATOR = {
            0x09, 0x03, 0, 0, 0, 0, 0, 0, (byte) 0xC0, 0, 0, 0, 0, 0, 0, 0x46,
            2, 0, 0, 0,
            0x03, 0x03, 0, 0, 0, 0, 0, 0, (byte) 0xC0, 0, 0, 0, 0, 0, 0, 0x46,
            0, 0,
    };

    /**
     * The file moniker after its ANSI path: endServer 0xFFFF, versionNumber 0xDEAD, reserved1
     * (16 zero bytes) and reserved2 (4 zero bytes). The writer follows with cbUnicodePathSize
     * (patched), cbUnicodePathBytes, usKeyValue 3 and the UTF-16 path.
     */
    public static final byte[] FORMFIELD_RESULT = {
            (byte) 0xFF, (byte) 0xFF,
            (byte) 0xAD, (byte) 0xDE,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0,
    };

    /**
     * The key of the file moniker's second path extent, after the 32-bit size that the writer
     * patches to the bytes behind this key (the unicode path extent before it has the same
     * size/key/data form, key 3). The public specification names no other key: 0 here.
     */
    public static final byte[] FORMFIELD_MIDDLE = {
            0, 0,
    };

    /** Leading flags of the second path extent's data: none (no public layout gives any). */
    public static final byte[] FORMFIELD_FLAGS = {};

    /** Bytes before the UTF-16 path in the second path extent: none. */
    public static final byte[] FORMFIELD_PREFIX = {};

    /** Bytes after the UTF-16 path in the second path extent: none. */
    public static final byte[] FORMFIELD_SUFFIX = {};

    /**
     * The second moniker of the composite: the item moniker CLSID
     * {00000304-0000-0000-C000-000000000046}, delimiterLength 2 and delimiterAnsi "!" with its
     * NUL. The writer follows with itemLength and the ANSI item name with its NUL.
     */
    public static final byte[] FORMFIELD_END_HEADER = {
            0x04, 0x03, 0, 0, 0, 0, 0, 0, (byte) 0xC0, 0, 0, 0, 0, 0, 0, 0x46,
            2, 0, 0, 0,
            0x21, 0,
    };

    /**
     * OLEStream end after the source moniker: AbsoluteSourceMonikerStreamSize 0 (no second
     * moniker), ClsidIndicator 0xFFFFFFFF, Clsid of the link source's class, Word.Document.8
     * {00020906-0000-0000-C000-000000000046} (the class the LINK field names),
     * ReservedDisplayName (a LengthPrefixedUnicodeString of length 0), Reserved2 0, and
     * LocalUpdateTime, LocalCheckUpdateTime, RemoteUpdateTime (FILETIME 0: not updated yet).
     */
    public static final byte[] FORMFIELD_CLOSE = {
            0, 0, 0, 0,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            0x06, 0x09, 0x02, 0, 0, 0, 0, 0, (byte) 0xC0, 0, 0, 0, 0, 0, 0, 0x46,
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
    };
}
