package emo.fc.f.writer;

import java.nio.charset.Charset;

/**
 * The .doc reader's property interpreter: it walks the property modifiers (sprms) of runs,
 * paragraphs, sections and table rows that BookmarkSync hands it and turns them into the
 * document's attributes. A sprm is a two-byte code whose top three bits (spra) give the size of
 * the operand that follows it.
 */
public class ParagraphReader {

    private static final Charset ANSI = Charset.forName("windows-1252");

    private final BookmarkSync context;

    /** Off while the list tables are read (loadTableData): their LVLs' sprms are not applied then. */
    public boolean enabled = true;

    /** The count of list overrides (LFOs) of the file, as readCellObjects reads it. */
    public int cellObjectCount;

    public ParagraphReader(BookmarkSync context) {
        this.context = context;
    }

    /**
     * The size of the operand of sprm, whose operand starts at bytes[pos]: 1, 2, 4 or 3 bytes by
     * its spra, else (spra 6) a length byte first; sprmTDefTable has a two-byte length and
     * sprmPChgTabs a length byte of 255 for its long form.
     */
    public int sprmSize(int sprm, byte[] bytes, int pos) {
        switch ((sprm >> 13) & 7) {
            case 0:
            case 1:
                return 1;
            case 2:
            case 4:
            case 5:
                return 2;
            case 3:
                return 4;
            case 7:
                return 3;
            default:
                if ((sprm & 0xFFFF) == 0xD608) {
                    return ((bytes[pos] & 0xFF) | (bytes[pos + 1] & 0xFF) << 8) + 1;
                }
                if ((sprm & 0xFFFF) == 0xC615 && (bytes[pos] & 0xFF) == 255) {
                    int deleted = bytes[pos + 1] & 0xFF;
                    int added = bytes[pos + 2 + deleted * 4] & 0xFF;
                    return 1 + 1 + deleted * 4 + 1 + added * 3;
                }
                return (bytes[pos] & 0xFF) + 1;
        }
    }

    /** The character an 8-bit (compressed) piece's byte stands for: the ANSI code page. */
    public char decodeByte(byte b) {
        return new String(new byte[] {b}, ANSI).charAt(0);
    }

    /**
     * Whether the page-break character at document position cp ends a section (the character
     * before one of the section boundaries), rather than being a plain page break.
     */
    public boolean isSectionBreak(int cp) {
        int[] bounds = this.context.lineStarts;
        if (bounds == null) {
            return false;
        }
        for (int i = 1; i < bounds.length; i++) {
            if (bounds[i] == cp + 1) {
                return true;
            }
        }
        return false;
    }
}
