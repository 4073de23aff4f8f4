package emo.fc.f.writer;

/** Fixed parts of the style records (STDs) that DocWriter writes into the style sheet. */
public class StyleRecords {

    /**
     * The StdfPost2000 part of a style's head, after the ten-byte StdfBase: no linked style, no
     * original style, revision id 0, priority 0.
     */
    public static final byte[] STYLE_HEADER = new byte[8];

    /**
     * The character properties a style gets when it has none of its own and no base style:
     * the first font of the font table for the ASCII, East Asian and other text
     * (sprmCRgFtc0/1/2) and the engine's default size of 10.5 points (sprmCHps 21 half-points;
     * AttributeUtil.getDefaultValue), which Word's own default of 10 points would replace.
     */
    public static final byte[] DEFAULT_PROPS = {0x4F, 0x4A, 0, 0, 0x50, 0x4A, 0, 0, 0x51, 0x4A, 0, 0, 0x43, 0x4A, 21, 0};
}
