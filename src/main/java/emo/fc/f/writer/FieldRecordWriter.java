package emo.fc.f.writer;

import app.convert.RandomAccessStream;
import emo.commonobj.IntList;
import emo.doors.DoorsWorkbook;
import emo.doors.EHashtable;
import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The table stream ("1Table") of a saved .doc, as DocWriter writes it: the structures the FIB
 * points at (PLCs, string tables, the piece table, the list tables DocWriter writes through the
 * plain writes, and the document properties, Dop). Each writeXxx that returns int[] gives {fc, lcb}:
 * where the structure starts in the table stream and its size in bytes. Numbers are little-endian;
 * a "word" here is 4 bytes (DocWriter writes the 4-byte lsid/tplc/lfoMac of the list tables with
 * writeWord and their 2-byte fields with writeShortValue).
 */
public class FieldRecordWriter {

    /** The size of Dop2003 (Dop97 500, Dop2000 544, Dop2002 594, Dop2003 616 bytes). */
    private static final int DOP_SIZE = 616;

    private RandomAccessStream stream;
    private DoorsWorkbook workbook;
    /** The document properties the setters fill; writeDocumentProperties writes them. */
    private final byte[] dop = new byte[DOP_SIZE];
    /** Settings whose place in Dop2000-2003 this writer does not fill (kept as given). */
    private int multiPageType;
    private int volumePageCount;
    private boolean showBackground;
    private boolean[] compatibilityOptions;
    private boolean showCellBorders;
    private boolean hideSpace;
    private boolean showAll;
    private int revisionViewMode;
    private int protectionMode;

    public FieldRecordWriter(RandomAccessStream stream, DoorsWorkbook workbook) {
        this.stream = stream;
        this.workbook = workbook;
        // DopBase defaults: fWidowControl, dxaTab 720 (half an inch), dxaHotZ 360, cConsecHypLim 0.
        dop[0] = 0x02;
        putShort(dop, 10, 720);
        putShort(dop, 14, 360);
    }

    // ---------------------------------------------------------------- positions and plain writes

    /** The write position in the table stream. */
    public int getTablePosition() throws IOException {
        return stream.getPosition();
    }

    /** The table stream itself (shape tables and copies are written straight into it). */
    public RandomAccessStream getTableStream() {
        return stream;
    }

    /** Same as getTableStream. */
    public RandomAccessStream getStream() {
        return stream;
    }

    /** Starts a structure at offset (where DocWriter measured its start). */
    public void beginRecord(int offset) throws IOException {
        stream.seek(offset);
    }

    public void writeByte(int value) throws IOException {
        stream.writeByte(value);
    }

    public void writeShort(int value) throws IOException {
        stream.writeShortLE(value);
    }

    /** Same as writeShort: a 2-byte field of the list tables. */
    public void writeShortValue(int value) throws IOException {
        stream.writeShortLE(value);
    }

    public void writeInt(int value) throws IOException {
        stream.writeIntLE(value);
    }

    /** A measure given as float (list indents in twips), written as a 4-byte integer. */
    public void writeInt(float value) throws IOException {
        stream.writeIntLE((int) value);
    }

    /** Same as writeInt: a 4-byte field of the list tables (lsid, tplc, lfoMac, LFOLVL). */
    public void writeWord(int value) throws IOException {
        stream.writeIntLE(value);
    }

    public void writeInts(int[] values) throws IOException {
        for (int value : values) {
            stream.writeIntLE(value);
        }
    }

    /** A prepared block: the style sheet header, an STD, a fixed byte pattern (an empty list level). */
    public void writeBytes(byte[] data) throws IOException {
        stream.write(data);
    }

    /** The first length bytes of data (a list level's grpprlPapx or grpprlChpx). */
    public void writeRange(byte[] data, int length) throws IOException {
        if (data != null && length > 0) {
            stream.write(data, 0, length);
        }
    }

    /** An empty 2-byte field (an STD with no data: cbStd 0) followed by count zero bytes. */
    public void writeZeros(int count) throws IOException {
        stream.writeShortLE(0);
        for (int i = 0; i < count; i++) {
            stream.writeByte(0);
        }
    }

    private int[] pair(int start) throws IOException {
        return new int[]{start, stream.getPosition() - start};
    }

    private void writeXst(String text) throws IOException {
        stream.writeShortLE(text.length());
        for (int i = 0; i < text.length(); i++) {
            stream.writeShortLE(text.charAt(i));
        }
    }

    /** An extended string table (STTB, fExtend 0xFFFF) of the strings, with no extra data. */
    private int[] writeSttb(String[] strings) throws IOException {
        int start = stream.getPosition();
        stream.writeShortLE(0xFFFF);
        stream.writeShortLE(strings.length);
        stream.writeShortLE(0);
        for (String s : strings) {
            writeXst(s == null ? "" : s);
        }
        return pair(start);
    }

    // ---------------------------------------------------------------- PLCs

    /** A PLC of the CPs followed by the data of another stream (the shapes' SPA table). */
    public int[] writePlc(int[] cps, RandomAccessStream data) throws IOException {
        int start = stream.getPosition();
        for (int cp : cps) {
            stream.writeIntLE(cp);
        }
        int length = data.getLength();
        if (length > 0) {
            byte[] bytes = new byte[length];
            data.seek(0);
            int read = 0;
            while (read < length) {
                int n = data.readBytes(bytes, read, length - read);
                if (n <= 0) {
                    break;
                }
                read += n;
            }
            stream.write(bytes, 0, read);
        }
        return pair(start);
    }

    /** PlcffndRef/PlcfendRef: the reference CPs (the last one ends the table) and a 2-byte FRD each. */
    public int[] writeNoteRefs(int[] cps, short[] numbers) throws IOException {
        int start = stream.getPosition();
        int count = cps.length - 1;
        for (int cp : cps) {
            stream.writeIntLE(cp);
        }
        for (int i = 0; i < count; i++) {
            stream.writeShortLE(i < numbers.length ? numbers[i] : 1);
        }
        return pair(start);
    }

    /** PlcffndTxt/PlcfendTxt: the CPs where each note's text starts in its story, and its end. */
    public int[] writeNoteTexts(int[] cps) throws IOException {
        int start = stream.getPosition();
        for (int cp : cps) {
            stream.writeIntLE(cp);
        }
        return pair(start);
    }

    /**
     * PlcfandTxt: the CPs where each comment's text starts in the comment story, and its end, from
     * the byte length of each comment's text (UTF-16, two bytes a character); closed like the note
     * stories' tables (writeNoteTexts), by the end plus 3.
     */
    public int[] writeCommentTexts(IntList byteLengths) throws IOException {
        int start = stream.getPosition();
        int cp = 0;
        stream.writeIntLE(cp);
        for (int i = 0; i < byteLengths.size(); i++) {
            cp += byteLengths.get(i) / 2;
            stream.writeIntLE(cp);
        }
        stream.writeIntLE(cp + 3);
        return pair(start);
    }

    /**
     * PlcBteChpx/PlcBtePapx: the first FC of each property page and the end FC, then the page
     * numbers (512-byte units of the WordDocument stream) starting at firstPage.
     */
    public int[] writeBinTable(int[] bounds, int firstPage) throws IOException {
        int start = stream.getPosition();
        if (bounds == null || bounds.length < 2) {
            return new int[]{start, 0};
        }
        for (int fc : bounds) {
            stream.writeIntLE(fc);
        }
        for (int i = 0; i < bounds.length - 1; i++) {
            stream.writeIntLE(firstPage + i);
        }
        return pair(start);
    }

    /** A bin table of one page covering the whole text up to endPosition (FIB pair 86). */
    public int[] writeExtraBinTable(int endPosition, int page) throws IOException {
        int start = stream.getPosition();
        stream.writeIntLE(0);
        stream.writeIntLE(endPosition);
        stream.writeIntLE(page);
        return pair(start);
    }

    /**
     * PlcfSed: the section start CPs (the last one ends the text) and a 12-byte SED each, whose
     * fcSepx points at the section's properties in the WordDocument stream: they follow each other
     * from sepxOffset, lengths[i] bytes each.
     */
    public int[] writeSections(int[] starts, int[] lengths, int sepxOffset) throws IOException {
        int start = stream.getPosition();
        int count = starts.length - 1;
        for (int cp : starts) {
            stream.writeIntLE(cp);
        }
        int fc = sepxOffset;
        for (int i = 0; i < count; i++) {
            stream.writeShortLE(0);           // fn
            stream.writeIntLE(fc);            // fcSepx
            stream.writeShortLE(0);           // fnMpr
            stream.writeIntLE(-1);            // fcMpr
            fc += lengths != null && i < lengths.length ? lengths[i] : 0;
        }
        return pair(start);
    }

    /** The piece table (Clx): one Pcdt whose one piece holds the whole text, UTF-16 from FC 1536. */
    public int[] writePieceTable(int endPosition) throws IOException {
        int start = stream.getPosition();
        stream.writeByte(2);           // clxt: Pcdt
        stream.writeIntLE(16);           // lcb of the PlcPcd
        stream.writeIntLE(0);
        stream.writeIntLE(endPosition);
        stream.writeShortLE(0);          // Pcd flags
        stream.writeIntLE(ElementStream.TEXT_START);
        stream.writeShortLE(0);          // prm
        return pair(start);
    }

    /** Selsf: the last selection, cpFirst and cpLim (36 bytes, the rest zero). */
    public int[] writeSelection(int first, int last) throws IOException {
        int start = stream.getPosition();
        byte[] selsf = new byte[36];
        putInt(selsf, 2, first);
        putInt(selsf, 6, last);
        stream.write(selsf);
        return pair(start);
    }

    /** PlcSpaMom/PlcSpaHdr CPs (and PlcfTxbxBkd's): the anchor CPs then last. The SPAs follow. */
    public int[] writeShapeAnchors(int[] cps, int last) throws IOException {
        int start = stream.getPosition();
        for (int cp : cps) {
            stream.writeIntLE(cp);
        }
        stream.writeIntLE(last);
        return pair(start);
    }

    /** The BKDs of PlcfTxbxBkd: one per text box (itxbxs i, dcpDepend 0, no flags); returns their size. */
    public int writeShapeAnchorData(int count) throws IOException {
        for (int i = 0; i < count; i++) {
            stream.writeShortLE(i);
            stream.writeShortLE(0);
            stream.writeShortLE(0);
        }
        return count * 6;
    }

    // ---------------------------------------------------------------- comments

    /** PlcfandRef's CPs: the comments' reference CPs and endPosition. Its ATRDs follow (writeCommentRefData). */
    public int[] writeCommentRefs(long[] cps, int endPosition) throws IOException {
        int start = stream.getPosition();
        for (long cp : cps) {
            stream.writeIntLE((int) cp);
        }
        stream.writeIntLE(endPosition);
        return pair(start);
    }

    /**
     * The ATRDPre10 of each comment (30 bytes): the author's initials (up to 9 characters),
     * the author index, and the bookmark tag (-1 for a comment on no range; the ranged ones are
     * numbered in order). Returns their size.
     */
    public int writeCommentRefData(int count, boolean[] collapsed, Vector<char[]> initials, int[] authors) throws IOException {
        if (collapsed != null) {
            count = collapsed.length;  // one flag per comment
        }
        int tag = 0;
        for (int i = 0; i < count; i++) {
            char[] chars = initials != null && i < initials.size() ? initials.get(i) : null;
            int length = chars == null ? 0 : Math.min(chars.length, 9);
            stream.writeShortLE(length);
            for (int c = 0; c < 9; c++) {
                stream.writeShortLE(c < length ? chars[c] : 0);
            }
            stream.writeShortLE(authors != null && i < authors.length ? authors[i] : 0);
            stream.writeShortLE(0);
            stream.writeShortLE(0);
            if (collapsed != null && i < collapsed.length && collapsed[i]) {
                stream.writeIntLE(-1);
            } else {
                stream.writeIntLE(tag++);
            }
        }
        return count * 30;
    }

    /** GrpXstAtnOwners: the comment authors' names. */
    public int[] writeAuthors(Vector<String> names) throws IOException {
        int start = stream.getPosition();
        for (String name : names) {
            writeXst(name == null ? "" : name);
        }
        return pair(start);
    }

    /** AtrdExtra (18 bytes per comment): its date (a DTTM) and no parent. */
    public int[] writeCommentExtras(int[] dates) throws IOException {
        int start = stream.getPosition();
        for (int date : dates) {
            stream.writeIntLE(date);
            stream.writeShortLE(0);
            stream.writeIntLE(0);     // cDepth
            stream.writeIntLE(0);     // diatrdParent
            stream.writeIntLE(0);     // Discontinuous
        }
        return pair(start);
    }

    /** PlcfAtnBkf: the commented ranges' start CPs (sorted) and an FBKF each: the index of its end. */
    public int[] writeCommentBookmarkStarts(Long[] starts, Integer[] order, Vector<char[]> initials) throws IOException {
        int start = stream.getPosition();
        for (Long cp : starts) {
            stream.writeIntLE(cp.intValue());
        }
        stream.writeIntLE(starts.length == 0 ? 0 : starts[starts.length - 1].intValue() + 1);
        for (int i = 0; i < starts.length; i++) {
            stream.writeShortLE(order[i]);
            stream.writeShortLE(0);
        }
        return pair(start);
    }

    /** PlcfAtnBkl: the commented ranges' end CPs, in comment order. */
    public int[] writeCommentBookmarkEnds(Long[] ends, Vector<char[]> initials) throws IOException {
        int start = stream.getPosition();
        for (Long cp : ends) {
            stream.writeIntLE(cp.intValue());
        }
        stream.writeIntLE(ends.length == 0 ? 0 : ends[ends.length - 1].intValue() + 1);
        return pair(start);
    }

    /** SttbfAtnBkmk: one empty name per range with its ATNBE (bmc 0x0100, lTag = the range's tag, lTagOld -1). */
    public int[] writeCommentBookmarkNames(Integer[] order) throws IOException {
        int start = stream.getPosition();
        stream.writeShortLE(0xFFFF);
        stream.writeShortLE(order.length);
        stream.writeShortLE(10);
        for (Integer tag : order) {
            stream.writeShortLE(0);
            stream.writeShortLE(0x0100);
            stream.writeIntLE(tag);
            stream.writeIntLE(-1);
        }
        return pair(start);
    }

    // ---------------------------------------------------------------- string tables

    /** SttbListNames: an empty name for each of the count lists. */
    public int[] writeNameTable(int count) throws IOException {
        String[] names = new String[count];
        return writeSttb(names);
    }

    /** SttbfRMark (and other plain string tables): the strings in order. */
    public int[] writeAssociatedStrings(String[] strings) throws IOException {
        return writeSttb(strings);
    }

    /**
     * SttbfAssoc: the 18 associated strings; the last editor's name (ibstAssocLastRevBy, 7) and
     * the write-reservation password the FIB's fWriteReservation announces (the table's last
     * string, 17).
     */
    public int[] writeAssociatedStrings(String password, String user) throws IOException {
        String[] strings = new String[18];
        strings[7] = user;
        strings[17] = password;
        return writeSttb(strings);
    }

    /** SttbfFfn: the fonts by name (TrueType, variable pitch, weight 400, default charset). */
    public int[] writeFontTable(String[] fonts) throws IOException {
        int start = stream.getPosition();
        stream.writeShortLE(fonts.length);
        stream.writeShortLE(0);
        for (String name : fonts) {
            String font = name == null ? "" : name;
            int cb = 39 + (font.length() + 1) * 2;  // the FFN after cbFfnM1
            stream.writeByte(cb);
            stream.writeByte(0x06);                 // prq 2 (variable), fTrueType
            stream.writeShortLE(400);                 // wWeight
            stream.writeByte(1);                    // chs: default
            stream.writeByte(0);                    // ixchSzAlt
            stream.write(new byte[10]);             // panose
            stream.write(new byte[24]);             // fs
            for (int i = 0; i < font.length(); i++) {
                stream.writeShortLE(font.charAt(i));
            }
            stream.writeShortLE(0);
        }
        return pair(start);
    }

    /** StwUser: the document variables, an STTB of their names followed by their values. */
    public int[] writeVariables(EHashtable variables) throws IOException {
        int start = stream.getPosition();
        String[] names = new String[variables.size()];
        String[] values = new String[names.length];
        int i = 0;
        for (Enumeration<?> keys = variables.keys(); keys.hasMoreElements() && i < names.length; i++) {
            Object key = keys.nextElement();
            names[i] = String.valueOf(key);
            Object value = variables.get(key);
            values[i] = value == null ? "" : String.valueOf(value);
        }
        writeSttb(names);
        for (String value : values) {
            writeXst(value);
        }
        return pair(start);
    }

    // ---------------------------------------------------------------- bookmarks (range permissions)

    /** SttbfBkmk: the bookmark names; null when there are none. */
    public int[] encodeNames(int count, String[] names) throws IOException {
        if (count <= 0) {
            return null;
        }
        String[] table = new String[count];
        System.arraycopy(names, 0, table, 0, Math.min(count, names.length));
        return writeSttb(table);
    }

    /** SttbfBkmkProt: one empty name per protected range, with no extra data; null when none. */
    public int[] encodeCount(int count) throws IOException {
        if (count <= 0) {
            return null;
        }
        return writeSttb(new String[count]);
    }

    /**
     * PlcfBkf: the start CPs, the text end (lastCp), then an FBKF each: the index of its end in
     * PlcfBkl (indices) and bkc (the column flags: fCol from columnFlags, itcFirst/itcLim 0).
     */
    public int[] encodeStarts(int lastCp, int count, long[] starts, int[] indices, byte[] firstColumns, byte[] lastColumns) throws IOException {
        if (count <= 0) {
            return null;
        }
        int start = stream.getPosition();
        for (int i = 0; i < count; i++) {
            stream.writeIntLE((int) starts[i]);
        }
        stream.writeIntLE(lastCp);
        for (int i = 0; i < count; i++) {
            stream.writeShortLE(indices[i]);
            int first = firstColumns == null ? 0 : firstColumns[i] & 0x7F;
            int lim = lastColumns == null ? 0 : lastColumns[i] & 0x7F;
            int bkc = first | (lim << 8);
            if (first != 0 || lim != 0) {
                bkc |= 0x8000;  // fCol
            }
            stream.writeShortLE(bkc);
        }
        return pair(start);
    }

    /** PlcfBkfProt: the starts with an FBKF each (its end has the same index); flags give the column flags. */
    public int[] encodeStarts(int lastCp, int count, long[] starts, byte[] active, byte[] hidden) throws IOException {
        int[] indices = new int[count];
        for (int i = 0; i < count; i++) {
            indices[i] = i;
        }
        return encodeStarts(lastCp, count, starts, indices, active, hidden);
    }

    /** PlcfBkl: the end CPs then the text end; null when there are none. */
    public int[] encodeEnds(int lastCp, int count, long[] ends) throws IOException {
        if (count <= 0) {
            return null;
        }
        int start = stream.getPosition();
        for (int i = 0; i < count; i++) {
            stream.writeIntLE((int) ends[i]);
        }
        stream.writeIntLE(lastCp);
        return pair(start);
    }

    // ---------------------------------------------------------------- document properties (Dop)

    /** fFacingPages (DopBase byte 0 bit 0): different odd and even pages. */
    public void setOddEvenPages(boolean enabled) {
        setBit(0, 0x01, enabled);
    }

    /** dxaTab: the default tab stop, points to twips. */
    public void setDefaultTab(float points) {
        putShort(dop, 10, Math.round(points * 20f));
    }

    /** dttmCreated, dttmRevised, dttmLastPrint (the last save), tmEdited (minutes) and cPg. */
    public void setDocumentInfo(long modified, long created, long saved, int pages, long totalTime) {
        putInt(dop, 20, toDttm(created));
        putInt(dop, 24, toDttm(modified));
        putInt(dop, 28, toDttm(saved));
        putInt(dop, 34, (int) Math.max(0, totalTime / 60));
        putShort(dop, 46, pages);
    }

    /** fRevMarking (byte 5 bit 7): revisions are tracked; mode is the view of them. */
    public void setRevisionView(int mode, boolean track) {
        revisionViewMode = mode;
        setBit(5, 0x80, track);
    }

    /**
     * Document protection, its kind as the .doc reader's CellStates reads it: fLockRev (byte 7 bit 6)
     * tracked changes (1), fLockAtn (byte 6 bit 4) comments (2), else fProtEnabled (byte 7 bit 1);
     * and lKeyProtDoc, the password hash.
     */
    public void setProtection(int mode, int passwordHash) {
        protectionMode = mode;
        setBit(7, 0x40, mode == 1);
        setBit(6, 0x10, mode == 2);
        setBit(7, 0x02, mode > 2);
        putInt(dop, 78, passwordHash);
    }

    /** wvkoSaved (view kind, 3 bits), pctWwdSaved (zoom percent, 9 bits), zkSaved (zoom kind, 2 bits). */
    public void setViewZoom(int viewType, float zoom, int zoomMode) {
        int percent = Math.max(10, Math.min(500, Math.round(zoom)));
        int value = (viewType & 0x7) | ((percent & 0x1FF) << 3) | ((zoomMode & 0x3) << 12);
        putShort(dop, 82, value);
    }

    /** DopTypography (Dop97 at 90): fKerningPunct, iJustification. */
    public void setPunctuationFlags(boolean adjustSpace, boolean compressOnly, int type) {
        int flags = getShort(dop, 90) & ~0x0007;
        if (adjustSpace) {
            flags |= 0x0001;
        }
        flags |= ((compressOnly ? 1 : type) & 0x3) << 1;
        putShort(dop, 90, flags);
    }

    /**
     * DopTypography's kinsoku lists: the characters no line may start with (rgxchFPunct, up to 101)
     * and the ones no line may end with (rgxchLPunct, up to 51); iLevelOfKinsoku 2 when custom.
     */
    public void setPunctuation(String noStart, String noEnd, boolean custom) {
        int flags = getShort(dop, 90) & ~0x0018;
        if (custom) {
            flags |= 2 << 3;
        }
        putShort(dop, 90, flags);
        String following = noStart == null ? "" : noStart;
        String leading = noEnd == null ? "" : noEnd;
        int followingCount = Math.min(following.length(), 101);
        int leadingCount = Math.min(leading.length(), 51);
        putShort(dop, 92, followingCount);
        putShort(dop, 94, leadingCount);
        for (int i = 0; i < followingCount; i++) {
            putShort(dop, 96 + i * 2, following.charAt(i));
        }
        for (int i = 0; i < leadingCount; i++) {
            putShort(dop, 298 + i * 2, leading.charAt(i));
        }
    }

    /** DOGRID (Dop97 at 400): grid origin, spacing, display spans, fFollowMargins. */
    public void setGrid(int horizontal, int vertical, boolean followMargins, int horizontalStart, int verticalStart,
                        int horizontalSpan, int verticalSpan) {
        putShort(dop, 400, horizontalStart);
        putShort(dop, 402, verticalStart);
        putShort(dop, 404, horizontal);
        putShort(dop, 406, vertical);
        int display = (verticalSpan & 0x7F) | ((horizontalSpan & 0x7F) << 8);
        if (followMargins) {
            display |= 0x8000;
        }
        putShort(dop, 408, display);
    }

    /** fIncludeHeader (Dop97 byte 411 bit 4): the page border surrounds the header. */
    public void setBorderSurroundHeader() {
        setBit(411, 0x10, true);
    }

    /** fIncludeFooter (Dop97 byte 411 bit 5): the page border surrounds the footer. */
    public void setBorderSurroundFooter() {
        setBit(411, 0x20, true);
    }

    /** fSnapBorder (Dop97 byte 411 bit 3): paragraph and table borders align with the page border. */
    public void setBorderAlignWithTable() {
        setBit(411, 0x08, true);
    }

    public void setMultiPage(int type, int volumePages) {
        multiPageType = type;
        volumePageCount = volumePages;
    }

    public void setShowBackground() {
        showBackground = true;
    }

    public void setCompatibilityOptions(boolean noTabForHanging, boolean snapToTableRow, boolean underlineEndSpace,
                                        boolean noHtmlParaAutoSpace, boolean noRowHeightToGrid, boolean fullHalfAngle,
                                        boolean noSpaceForShift, boolean noTableCrossPage) {
        compatibilityOptions = new boolean[]{noTabForHanging, snapToTableRow, underlineEndSpace, noHtmlParaAutoSpace,
                noRowHeightToGrid, fullHalfAngle, noSpaceForShift, noTableCrossPage};
    }

    public void setShowCellBorders(boolean show) {
        showCellBorders = show;
    }

    public void setHideSpace(boolean hide) {
        hideSpace = hide;
    }

    public void setShowAll(boolean show) {
        showAll = show;
    }

    /** lvlDop (Dop97 byte 410 bits 1-4): the properties written are Word 2003's (Dop2003, level 11). */
    public void completeSettings() {
        dop[410] = (byte) ((dop[410] & ~0x1E) | (11 << 1));
    }

    /** Writes the Dop. */
    public int[] writeDocumentProperties() throws IOException {
        int start = stream.getPosition();
        stream.write(dop);
        return pair(start);
    }

    private void setBit(int index, int mask, boolean on) {
        if (on) {
            dop[index] |= (byte) mask;
        } else {
            dop[index] &= (byte) ~mask;
        }
    }

    /** A DTTM: minutes, hours, day, month, years since 1900, weekday; 0 for no date. */
    private static int toDttm(long millis) {
        if (millis <= 0) {
            return 0;
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.MINUTE) | (c.get(Calendar.HOUR_OF_DAY) << 6) | (c.get(Calendar.DAY_OF_MONTH) << 11)
                | ((c.get(Calendar.MONTH) + 1) << 16) | ((c.get(Calendar.YEAR) - 1900) << 20)
                | ((c.get(Calendar.DAY_OF_WEEK) - 1) << 29);
    }

    private static void putShort(byte[] b, int offset, int value) {
        b[offset] = (byte) value;
        b[offset + 1] = (byte) (value >> 8);
    }

    private static int getShort(byte[] b, int offset) {
        return (b[offset] & 0xFF) | ((b[offset + 1] & 0xFF) << 8);
    }

    private static void putInt(byte[] b, int offset, int value) {
        putShort(b, offset, value);
        putShort(b, offset + 2, value >> 16);
    }

    // ---------------------------------------------------------------- end

    public void close() throws IOException {
        stream.flushStream();
    }

    /** Drops the stream (DocWriter closes its file itself). */
    public void release() {
        stream = null;
        workbook = null;
    }
}
