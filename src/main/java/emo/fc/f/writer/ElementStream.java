package emo.fc.f.writer;

import app.convert.RandomAccessStream;
import java.io.IOException;

/**
 * The WordDocument stream of a saved .doc, as DocWriter writes it: the file information block
 * (FIB, Word 2003 form: FibBase, FibRgW97, FibRgLw97, 164 FibRgFcLcb pairs and FibRgCswNew) in the
 * first 1536 bytes, then the text as UTF-16LE characters, then the property pages that follow the
 * text (each starting on a 512-byte page). All numbers are little-endian.
 *
 * Positions come in two units: stream offsets in bytes (getStreamPosition and its other names) and
 * character positions, CPs, counted from the first text character (getCharPosition and its other
 * names): a CP is (offset - 1536) / 2.
 */
public class ElementStream {

    /** The stream offset of the first text character: the FIB and its padding come before it. */
    public static final int TEXT_START = 1536;
    /** The size of a property page (FKP) and the unit of the page numbers of the bin tables. */
    public static final int PAGE_SIZE = 512;

    /** FibBase flags: fHasPic, fWhichTblStm ("1Table"), fExtChar. */
    private static final int FLAG_HAS_PIC = 0x0008;
    private static final int FLAG_TABLE1 = 0x0200;
    private static final int FLAG_EXT_CHAR = 0x1000;

    private RandomAccessStream stream;
    /** The end of the written stream; the text and the pages are appended there. */
    private int end;
    /** True right after a top-level table row was committed, until anything else is written. */
    private boolean tableOpen;
    private int chpPageOffset = -1;
    private int papPageOffset = -1;
    private int extraPageOffset = -1;
    private int sectionOffset = -1;
    private final java.util.ArrayList<byte[]> sections = new java.util.ArrayList<>();

    /** web: the app runs as the web build (its files are opened the same way; nothing differs here). */
    public ElementStream(RandomAccessStream stream, boolean web) {
        this.stream = stream;
    }

    /** Writes an empty FIB (Word 2003 sizes, table stream "1Table") and places the text after it. */
    public void start() throws IOException {
        stream.seek(0);
        byte[] header = new byte[TEXT_START];
        stream.write(header);
        stream.seek(0);
        stream.writeShortLE(0xA5EC); // wIdent
        stream.writeShortLE(0x00C1); // nFib (the real version is nFibNew)
        stream.writeShortLE(0);      // unused
        stream.writeShortLE(0x0409); // lid
        stream.writeShortLE(0);      // pnNext
        stream.writeShortLE(FLAG_TABLE1 | FLAG_EXT_CHAR);
        stream.writeShortLE(0x00BF); // nFibBack
        stream.seek(32);
        stream.writeShortLE(14);     // csw: FibRgW97
        stream.seek(62);
        stream.writeShortLE(22);     // cslw: FibRgLw97
        stream.seek(152);
        stream.writeShortLE(0xA4);   // cbRgFcLcb: FibRgFcLcb2003
        stream.seek(154 + 0xA4 * 8);
        stream.writeShortLE(2);      // cswNew
        stream.writeShortLE(0x010B); // nFibNew: Word 2003
        stream.writeShortLE(0);
        end = TEXT_START;
        stream.seek(end);
    }

    // ---------------------------------------------------------------- text

    /** Writes one character (a text character or a mark: 1 picture, 7 row end, 8 drawn object, 13 paragraph end). */
    public void writeChar(int c) throws IOException {
        stream.seek(end);
        stream.writeShortLE(c);
        end += 2;
        tableOpen = false;
    }

    /** Writes the characters of s. */
    public void writeText(String s) throws IOException {
        writeChars(s.toCharArray());
    }

    public void writeChars(char[] chars) throws IOException {
        writeChars(chars, chars.length);
    }

    /**
     * The first count characters of chars. The text model ends a paragraph with '\n'; the .doc
     * text marks it with 13 (the reader, RunReader, turns 13 back into '\n').
     */
    public void writeChars(char[] chars, int count) throws IOException {
        stream.seek(end);
        for (int i = 0; i < count; i++) {
            stream.writeShortLE(chars[i] == '\n' ? 13 : chars[i]);
        }
        end += count * 2;
        tableOpen = false;
    }

    /** Appends the whole of another stream (the shapes' tail stream) at the end. */
    public void writeStream(RandomAccessStream other) throws IOException {
        int length = other.getLength();
        byte[] data = new byte[length];
        other.seek(0);
        int read = 0;
        while (read < length) {
            int n = other.readBytes(data, read, length - read);
            if (n <= 0) {
                break;
            }
            read += n;
        }
        stream.seek(end);
        stream.write(data, 0, read);
        end += read;
    }

    // ---------------------------------------------------------------- positions

    /** The stream offset in bytes where the next character goes. */
    public int getStreamPosition() {
        return end;
    }

    /** The CP of the next character: the number of characters written so far. */
    public int getCharPosition() {
        return (end - TEXT_START) / 2;
    }

    // ---------------------------------------------------------------- tables and pictures

    /**
     * Ends a cell of a top-level table (DocWriter calls it after each cell it writes): the cell's
     * last paragraph mark is its cell mark, 7, as Word reads a cell's end. The table counts as open
     * until anything else is written.
     */
    public void commit() throws IOException {
        if (end > TEXT_START) {
            stream.seek(end - 2);
            if ((stream.readShort() & 0xFFFF) == 13) {
                stream.seek(end - 2);
                stream.writeShortLE(7);
            }
            stream.seek(end);
        }
        tableOpen = true;
    }

    /** True when the text ends with a committed top-level table row (the next table would join it). */
    public boolean hasOpenTable() {
        return tableOpen;
    }

    /** The text holds pictures (fHasPic): set before the first inline picture or the picture bullets are written. */
    public void startInlineObjects() throws IOException {
        setFlag(FLAG_HAS_PIC);
    }

    private void setFlag(int flag) throws IOException {
        stream.seek(10);
        int flags = stream.readShort() & 0xFFFF;
        stream.seek(10);
        stream.writeShortLE(flags | flag);
        stream.seek(end);
    }

    // ---------------------------------------------------------------- the FIB

    /** Writes the values as 4-byte integers at the FIB offset (an fc/lcb pair, or one value). */
    public void setFibPointer(int offset, int... values) throws IOException {
        if (values == null) {
            return;
        }
        stream.seek(offset);
        for (int value : values) {
            stream.writeIntLE(value);
        }
        stream.seek(end);
    }

    /** The 4-byte value at the FIB offset, as set before. */
    public int getEntry(int offset) throws IOException {
        stream.seek(offset);
        int value = stream.readInt();
        stream.seek(end);
        return value;
    }

    // ---------------------------------------------------------------- pages after the text

    /** Moves the end to the next page boundary (zero filled) and returns it. */
    private int alignToPage() throws IOException {
        int pad = (PAGE_SIZE - end % PAGE_SIZE) % PAGE_SIZE;
        if (pad > 0) {
            stream.seek(end);
            stream.write(new byte[pad]);
            end += pad;
        }
        stream.seek(end);
        return end;
    }

    /** The page where the character property pages (CHPX FKPs) go: the first page after the text. */
    public long getChpPageOffset() throws IOException {
        if (chpPageOffset < 0) {
            chpPageOffset = alignToPage();
        }
        return chpPageOffset;
    }

    /** The page where the paragraph property pages (PAPX FKPs) go, after the character pages. */
    public long getPapPageOffset() throws IOException {
        if (papPageOffset < 0) {
            papPageOffset = alignToPage();
        }
        return papPageOffset;
    }

    /** The page of the third bin table (FIB pair 86), after the paragraph pages. */
    public long getExtraPageOffset() throws IOException {
        if (extraPageOffset < 0) {
            extraPageOffset = alignToPage();
        }
        return extraPageOffset;
    }

    /**
     * Where the section properties (SEPX) go, after the pages: the SEPXs given so far are written
     * there, one after the other (the section table counts their lengths from this offset).
     */
    public long getSectionOffset() throws IOException {
        if (sectionOffset < 0) {
            sectionOffset = alignToPage();
            for (byte[] sepx : sections) {
                writeBytes(sepx);
            }
        }
        return sectionOffset;
    }

    /** Keeps a section's properties (cb and the sprms) for getSectionOffset, in section order. */
    public void addSectionProperties(byte[] sepx) {
        sections.add(sepx);
    }

    /**
     * Appends bytes at the end (a property page or section properties written after
     * getChpPageOffset/getPapPageOffset/getExtraPageOffset/getSectionOffset placed them).
     */
    public void writeBytes(byte[] data) throws IOException {
        stream.seek(end);
        stream.write(data);
        end += data.length;
    }

    /** Ends the stream at the last byte written and writes it out. */
    public void finish() throws IOException {
        stream.seek(end);
        stream.flushStream();
    }

    /** Drops the stream (DocWriter closes its file itself). */
    public void release() {
        stream = null;
    }
}
