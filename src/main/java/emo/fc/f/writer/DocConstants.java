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
}
