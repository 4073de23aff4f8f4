package emo.fc.f.writer;

import app.convert.RandomAccessStream;
import emo.commonkit.font.FontInfo;
import emo.commonobj.IntList;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.model.WPStyleManager;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * The .doc reader's table-stream reader: it reads the structures the FIB (config) points at in the
 * table stream ("0Table"/"1Table") - the piece table, the font table, the CHPX/PAPX bin tables and
 * the field tables of each story - and keeps what BookmarkSync and its line readers look up.
 * All numbers are little-endian.
 */
public class CellStates {

    private final BookmarkSync context;
    private final Fib config;
    private final RandomAccessStream table;
    private final RandomAccessStream wordStream;

    /** The shared property lists (grpprl) of the piece table's RgPrc, by index (a piece's prm refers to one). */
    public ArrayList<byte[]> attrBytes = new ArrayList<>();

    /** The font table: each font's name, and its panose/charset/alternate name/signature. */
    public ArrayList<String> fontNames = new ArrayList<>();
    public ArrayList<FontInfo> fontInfos = new ArrayList<>();

    /**
     * The editable ranges open to everyone (shown as type 7 bookmarks when hasFlagA is set): their
     * start and end positions, whether each was found in the text, and each start's offset index.
     * Nothing reads them from the file yet (BookmarkSync.hasFlagA is never set), so count stays 0.
     */
    public long[] starts = new long[0];
    public long[] ends = new long[0];
    public boolean[] startSet = new boolean[0];
    public boolean[] endSet = new boolean[0];
    public int[] startIndex = new int[0];
    /** Each end's column byte (128 + the cell index the end moves to inside a table row). */
    public int[] endLevels = new int[0];
    public int count;

    /**
     * The keyed range marks: start and end positions (each list sorted on its own), the key under
     * which a relocated position is kept (BookmarkSync.cellStartPositions/cellEndPositions), and
     * whether it was relocated and still awaits a shift. Nothing reads them from the file yet.
     */
    public long[] startMarks = new long[0];
    public int[] startMarkIds = new int[0];
    public boolean[] startMarkPending = new boolean[0];
    public boolean hasStartMarks;
    public long[] endMarks = new long[0];
    public int[] endMarkIds = new int[0];
    public boolean[] endMarkPending = new boolean[0];
    public boolean hasEndMarks;

    /** The editable ranges of single editors, as the ones above. */
    public long[] permissionStarts = new long[0];
    public long[] permissionEnds = new long[0];
    public boolean[] permissionStartFound = new boolean[0];
    public boolean[] permissionEndFound = new boolean[0];
    public int permissionCount;

    /**
     * The note tables (readNoteTable): the document positions of the footnote and endnote
     * references with each reference's FRD (0 = a custom mark, else auto-numbered), and the bounds
     * of each note's text inside the footnote (level 1) and endnote (level 4) stories.
     */
    public int[] noteTable;
    public long[] footNotePositions = new long[0];
    public int footNoteCount;
    public int[] noteFlags = new int[0];
    public long[] endNotePositions = new long[0];
    public int endNoteCount;
    public int[] noteKinds = new int[0];
    public int[] level1Bounds = new int[] {0};
    public int[] level4Bounds = new int[] {0};

    /** The style indexes the paragraphs and runs use (kept with the document; Normal, 0, is added when empty). */
    public IntList sections = new IntList();

    private int[] sectionBounds;

    /**
     * The attributes of each section (page size, margins, columns, break type), in document
     * order; a file without a section table has one section with Word's defaults.
     */
    public ESimpleAttributeSet[] sectionAttrs;

    /** The SEPX offset in the WordDocument stream of each section (-1: none), once the section table is read. */
    public int[] sectionTable;

    /** The attributes of the section being read. */
    public ESimpleAttributeSet current;

    private int[] paragraphPages;
    private int[] paragraphBounds;
    private int[] runPages;
    private int[] runBounds;

    public CellStates(BookmarkSync context, Fib config, RandomAccessStream table, RandomAccessStream wordStream) throws IOException {
        this.context = context;
        this.config = config;
        this.table = table;
        this.wordStream = wordStream;
        int[][] papx = readBinTable(13);
        this.paragraphBounds = papx[0];
        this.paragraphPages = papx[1];
        int[][] chpx = readBinTable(12);
        this.runBounds = chpx[0];
        this.runPages = chpx[1];
        ESimpleAttributeSet first = new ESimpleAttributeSet();
        this.context.linker.applySectionSprms(null, first);
        this.sectionAttrs = new ESimpleAttributeSet[] {first};
        this.current = first;
    }

    /**
     * Reads the section table (PlcfSed: n + 1 character positions, then n 12-byte SEDs whose
     * fcSepx points at the section's SEPX in the WordDocument stream: a two-byte length, then its
     * sprms) into sectionAttrs.
     */
    public void readSectionTable() throws IOException {
        int lcb = this.config.lcb(6);
        int n = lcb >= 16 ? (lcb - 4) / 16 : 0;
        if (n == 0) {
            return;
        }
        int[] offsets = new int[n];
        this.table.seek(this.config.fc(6) + (n + 1) * 4);
        for (int i = 0; i < n; i++) {
            this.table.readShort();
            offsets[i] = this.table.readInt();
            this.table.readShort();
            this.table.readInt();
        }
        ESimpleAttributeSet[] sections = new ESimpleAttributeSet[n];
        for (int i = 0; i < n; i++) {
            byte[] grpprl = null;
            int fc = offsets[i];
            if (fc >= 0 && fc + 2 <= this.wordStream.getLength()) {
                this.wordStream.seek(fc);
                int cb = this.wordStream.readShort() & 0xFFFF;
                if (cb > 0 && fc + 2 + cb <= this.wordStream.getLength()) {
                    grpprl = new byte[cb];
                    this.wordStream.readBytes(grpprl, 0, cb);
                }
            }
            sections[i] = new ESimpleAttributeSet();
            this.context.linker.applySectionSprms(grpprl, sections[i]);
        }
        this.sectionTable = offsets;
        this.sectionAttrs = sections;
        this.current = sections[0];
    }

    /**
     * Reads the comment text table (PlcfandTxt): the character positions, inside the comment
     * story, where each comment's text starts, and the story's end, into the context's
     * commentOffsets.
     */
    public void readComments() throws IOException {
        int[] cps = readCps(5, 0);
        for (int cp : cps) {
            this.context.commentOffsets.add(cp);
        }
        readCommentRanges();
    }

    /**
     * Each comment's author and initials (its ATRDPre10 after PlcfandRef's positions: xstUsrInitl,
     * ibst into GrpXstAtnOwners, lTagBkmk) and the range it comments, which the context lays out
     * (authorNames, authorAbbrs, blockStarts, blockEnds): the PlcfAtnBkf start whose SttbfAtnBkmk
     * entry holds the comment's tag, and the PlcfAtnBkl end its FBKF names. A comment without a
     * range (tag -1) covers its reference.
     */
    private void readCommentRanges() throws IOException {
        int[] refs = readCps(4, 30);
        int n = refs.length > 0 ? refs.length - 1 : 0;
        Vector<String> owners = new Vector<>();
        if (this.config.lcb(36) > 0) {
            int end = this.config.fc(36) + this.config.lcb(36);
            this.table.seek(this.config.fc(36));
            while (this.table.getPosition() < end) {
                owners.add(readXst(this.table.readShort() & 0xFFFF));
            }
        }
        int[] starts = readCps(42, 4);
        int[] ends = readCps(43, 0);
        int marks = starts.length > 0 ? starts.length - 1 : 0;
        int[] endIndexes = new int[marks];
        this.table.seek(this.config.fc(42) + (marks + 1) * 4);
        for (int k = 0; k < marks; k++) {
            endIndexes[k] = this.table.readShort() & 0xFFFF;
            this.table.readShort();
        }
        int[] tags = new int[marks];
        if (marks > 0 && this.config.lcb(37) > 0) {
            this.table.seek(this.config.fc(37) + 6); // fExtend, cData, cbExtra
            for (int k = 0; k < marks; k++) {
                this.table.seekRelative((this.table.readShort() & 0xFFFF) * 2 + 2); // its name, bmc
                tags[k] = this.table.readInt();
                this.table.readInt();
            }
        }
        BookmarkSync c = this.context;
        c.authorNames = new String[n];
        c.authorAbbrs = new String[n];
        c.blockStarts = new long[n];
        c.blockEnds = new long[n];
        c.blockStartValid = new boolean[n];
        c.blockEndValid = new boolean[n];
        for (int i = 0; i < n; i++) {
            this.table.seek(this.config.fc(4) + (n + 1) * 4 + i * 30);
            int length = Math.min(this.table.readShort() & 0xFFFF, 9);
            c.authorAbbrs[i] = readXst(length);
            this.table.seek(this.config.fc(4) + (n + 1) * 4 + i * 30 + 20);
            int owner = this.table.readShort() & 0xFFFF;
            c.authorNames[i] = owner < owners.size() ? owners.get(owner) : "Unknown";
            this.table.readInt();
            int tag = this.table.readInt();
            c.blockStarts[i] = refs[i];
            c.blockEnds[i] = refs[i];
            for (int k = 0; k < marks; k++) {
                if (tag != -1 && tags[k] == tag && endIndexes[k] < ends.length) {
                    c.blockStarts[i] = starts[k];
                    c.blockEnds[i] = ends[endIndexes[k]];
                }
            }
        }
    }

    /** The length characters (two bytes each) at the table's position. */
    private String readXst(int length) throws IOException {
        StringBuilder sb = new StringBuilder(length);
        for (int k = 0; k < length; k++) {
            sb.append((char) (this.table.readShort() & 0xFFFF));
        }
        return sb.toString();
    }

    /**
     * Reads the text box table of the main document (PlcftxbxTxt): the shape id (lid) of each
     * text box's FTXBXS, the last one the table's dummy, into textBoxShapes.
     */
    public void readTextboxes() throws IOException {
        readTextboxIds(56, this.context.textBoxShapes);
    }

    /** As readTextboxes, for the header text boxes (PlcfHdrtxbxTxt) into headerTextBoxShapes. */
    public void readHeaderTextboxes() throws IOException {
        readTextboxIds(58, this.context.headerTextBoxShapes);
    }

    /**
     * Reads the text box break table of the main document (PlcfTxbxBkd): the character positions,
     * inside the text box story, where each text box's (or linked box's) text starts, into
     * bookmarkTable.
     */
    public void readTextboxBreaks() throws IOException {
        for (int cp : readCps(75, 6)) {
            this.context.bookmarkTable.add(cp);
        }
    }

    /** As readTextboxBreaks, for the header text boxes (PlcfTxbxHdrBkd) into bufferH. */
    public void readHeaderTextboxBreaks() throws IOException {
        for (int cp : readCps(76, 6)) {
            this.context.bufferH.add(cp);
        }
    }

    /** The FTXBXS (22 bytes, the shape id at offset 14) of a text box table into ids. */
    private void readTextboxIds(int index, IntList ids) throws IOException {
        int lcb = this.config.lcb(index);
        int n = lcb >= 30 ? (lcb - 4) / 26 : 0;
        if (n == 0) {
            return;
        }
        int base = this.config.fc(index) + (n + 1) * 4;
        for (int i = 0; i < n; i++) {
            this.table.seek(base + i * 22 + 14);
            ids.add(this.table.readInt());
        }
    }

    /** The n + 1 character positions of a PLC whose n data items are dataSize bytes each. */
    private int[] readCps(int index, int dataSize) throws IOException {
        int lcb = this.config.lcb(index);
        if (lcb < 8) {
            return new int[0];
        }
        int n = (lcb - 4) / (4 + dataSize) + 1;
        int[] cps = new int[n];
        this.table.seek(this.config.fc(index));
        for (int i = 0; i < n; i++) {
            cps[i] = this.table.readInt();
        }
        return cps;
    }

    /**
     * The attributes of each paragraph and character style of the style sheet by its index (istd),
     * as registered in the document's style manager: its own paragraph and character properties
     * and its base style (-307); null for an empty slot or a table or list style. null until
     * readStyles.
     */
    public ESimpleAttributeSet[] styleContext;

    /**
     * Reads the style sheet (STSH): the header (STSHI: the style count, the size of each style's
     * fixed part, the standard fonts), then each style (STD): its Word style number (sti), kind
     * (sgc) and base style, the style that follows it, its name, and its property lists (UPX: a
     * paragraph style has its PAPX - after the style index - and its CHPX, a character style its
     * CHPX, a table style its TAPX, PAPX and CHPX). The paragraph and character styles are
     * registered in the document's style manager as the .docx reader registers its styles: the
     * names (a kind digit in front: 1 a paragraph style, 0 a character style, 2 more when it
     * redefines itself) in column 0 of the aux sheet's row 50, each style's attributes in column
     * istd + 2 (its sti as the style id -271, its base style -307, its next style, its own
     * properties; paragraph styles without a base start from the standard fonts), and the styles
     * but the character styles linked to a paragraph style in the sys sheet's list of valid
     * styles (19, 4). Paragraphs and runs point at them by istd.
     */
    public void readStyles() throws IOException {
        int lcb = this.config.lcb(1);
        if (lcb < 20) {
            return;
        }
        byte[] b = new byte[lcb];
        this.table.seek(this.config.fc(1));
        int done = 0;
        while (done < lcb) {
            int n = this.table.readBytes(b, done, lcb - done);
            if (n <= 0) {
                break;
            }
            done += n;
        }
        int cbStshi = u16(b, 0);
        int count = u16(b, 2);
        int baseSize = u16(b, 4);
        int[] standardFonts = {u16(b, 14), u16(b, 16), u16(b, 18)};
        int[] bases = new int[count];
        int[] heads = new int[count];
        String[] names = new String[count];
        byte[][] paragraphSprms = new byte[count][];
        byte[][] characterSprms = new byte[count][];
        int pos = 2 + cbStshi;
        for (int i = 0; i < count && pos + 2 <= lcb; i++) {
            int cbStd = u16(b, pos);
            pos += 2;
            int start = pos;
            pos += cbStd;
            if (cbStd < baseSize || pos > lcb) {
                continue;
            }
            heads[i] = start;
            int kind = b[start + 2] & 0x0F;
            bases[i] = u16(b, start + 2) >> 4;
            int upxCount = b[start + 4] & 0x0F;
            int p = start + baseSize;
            if (p + 2 > pos) {
                continue;
            }
            // the name: a character count, the characters and a terminating zero
            int length = u16(b, p);
            if (kind == 1 || kind == 2) {
                char[] name = new char[Math.max(0, Math.min(length, (pos - p - 2) / 2))];
                for (int c = 0; c < name.length; c++) {
                    name[c] = (char) u16(b, p + 2 + c * 2);
                }
                int redefine = (u16(b, start + 8) & 1) != 0 ? 2 : 0;
                names[i] = (redefine + (kind == 1 ? 1 : 0)) + new String(name);
            }
            p += 2 + length * 2 + 2;
            for (int u = 0; u < upxCount && p + 2 <= pos; u++) {
                int cbUpx = u16(b, p);
                p += 2;
                if (p + cbUpx > pos) {
                    break;
                }
                byte[] upx = new byte[cbUpx];
                System.arraycopy(b, p, upx, 0, cbUpx);
                p += cbUpx + (cbUpx & 1);
                boolean papx = (kind == 1 && u == 0) || (kind == 3 && u == 1) || (kind == 4 && u == 0);
                boolean chpx = (kind == 1 && u == 1) || (kind == 2 && u == 0) || (kind == 3 && u == 2);
                if (papx && cbUpx >= 2) {
                    // the style index comes first
                    byte[] grpprl = new byte[cbUpx - 2];
                    System.arraycopy(upx, 2, grpprl, 0, grpprl.length);
                    paragraphSprms[i] = grpprl;
                } else if (chpx) {
                    characterSprms[i] = upx;
                }
            }
        }
        ESimpleAttributeSet[] styles = new ESimpleAttributeSet[count];
        int[] state = new int[count];
        IntList valid = new IntList();
        for (int i = 0; i < count; i++) {
            if (resolveStyle(i, b, heads, names, styles, state, bases, paragraphSprms, characterSprms, standardFonts) == null) {
                continue;
            }
            // a character style linked to a paragraph style (StdfPost2000 istdLink) is that style's, not one to pick
            int link = baseSize >= 18 ? u16(b, heads[i] + 10) & 0x0FFF : 0;
            if (names[i].charAt(0) % 2 == 1 || link == 0 || link >= count || names[link] == null
                    || names[link].charAt(0) % 2 == 0) {
                valid.add(i);
            }
        }
        this.context.auxRange.setCellObjectForFC(50, 0, names);
        this.context.cellHost.setCellObjectForFC(19, 4, valid.toArray());
        this.styleContext = styles;
        if (count > 0 && styles[0] != null) {
            float size = this.context.styleManager.getFontSize(styles[0]);
            if (size > 0) {
                this.context.linker.defaultFontSize = size;
            }
        }
    }

    /**
     * Registers style i after its base (state 1 while it is being built, so a base loop stops
     * there): its attributes go into row 50 before those of the styles based on it are read, so
     * a toggle of theirs reads the base's value.
     */
    private ESimpleAttributeSet resolveStyle(int i, byte[] b, int[] heads, String[] names, ESimpleAttributeSet[] styles,
            int[] state, int[] bases, byte[][] paragraphSprms, byte[][] characterSprms, int[] standardFonts) {
        if (i < 0 || i >= styles.length || names[i] == null || state[i] == 1) {
            return null;
        }
        if (state[i] == 2) {
            return styles[i];
        }
        state[i] = 1;
        ESimpleAttributeSet set = new ESimpleAttributeSet();
        WPStyleManager sm = this.context.styleManager;
        int sti = u16(b, heads[i]) & 0x0FFF;
        if (sti < 4094) {
            emo.simpletext.model.AttributeUtil.setAttr(set, -271, sti);
            if (sti >= 1 && sti <= 9) {
                sm.setParaLevel(set, sti); // heading 1-9: outline level 1-9, as the .docx reader sets it
            }
        }
        ESimpleAttributeSet base = bases[i] == 0x0FFF ? null
                : resolveStyle(bases[i], b, heads, names, styles, state, bases, paragraphSprms, characterSprms, standardFonts);
        if (base != null) {
            sm.setBasedStyle(set, bases[i]);
        } else if (names[i].charAt(0) % 2 == 1) {
            byte[] fonts = new byte[12];
            int[] sprms = {0x4A4F, 0x4A50, 0x4A51};
            for (int k = 0; k < 3; k++) {
                fonts[k * 4] = (byte) sprms[k];
                fonts[k * 4 + 1] = (byte) (sprms[k] >> 8);
                fonts[k * 4 + 2] = (byte) standardFonts[k];
                fonts[k * 4 + 3] = (byte) (standardFonts[k] >> 8);
            }
            this.context.linker.applySprms(fonts, set, null);
        }
        sm.setFollowStyle(set, u16(b, heads[i] + 4) >> 4);
        this.context.linker.applySprms(paragraphSprms[i], set, null);
        this.context.linker.applySprms(characterSprms[i], set, null);
        this.context.auxRange.setCellObjectForFC(50, i + 2, set.getAttributes(this.context.document));
        styles[i] = set;
        state[i] = 2;
        return set;
    }

    /** The attributes of style istd; null when the style sheet has none there. */
    public ESimpleAttributeSet styleFor(int istd) {
        ESimpleAttributeSet[] styles = this.styleContext;
        return styles != null && istd >= 0 && istd < styles.length ? styles[istd] : null;
    }

    private static int u16(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8;
    }

    /** The default tab stop of the document (DOP dxaTab), in twips; Word's 720 when the file gives none. */
    public int defaultTab = 720;

    /** Whether the document prints odd and even pages with different headers (DOP fFacingPages). */
    public boolean facingPages;

    /** Whether changes are tracked (DOP fRevMarking). */
    public boolean trackRevisions;

    /**
     * Reads the document properties (DOP): the facing-pages flag (bit 0 of its first byte), the
     * revision tracking (fRevMarking, bit 7 of the byte at offset 5) and the default tab stop
     * (dxaTab, the two bytes at offset 10).
     */
    public void readDocumentProperties() throws IOException {
        int lcb = this.config.lcb(31);
        if (lcb < 12) {
            return;
        }
        this.table.seek(this.config.fc(31));
        byte[] dop = new byte[12];
        int done = 0;
        while (done < dop.length) {
            int n = this.table.readBytes(dop, done, dop.length - done);
            if (n <= 0) {
                return;
            }
            done += n;
        }
        this.facingPages = (dop[0] & 1) != 0;
        this.trackRevisions = (dop[5] & 0x80) != 0;
        int tab = u16(dop, 10);
        if (tab > 0) {
            this.defaultTab = tab;
        }
    }

    /** The document is protected (DOP fProtEnabled, fLockRev or fLockAtn, see protectionType). */
    public boolean protectionEnabled;

    /**
     * What the protection allows, in the numbering the engine's writers give a document's protect
     * mode (HtmlExporter2: 1 tracked changes, 2 comments, 4 forms): DOP fLockRev (bit 6 of the byte
     * at offset 7) locks all but revisions, fLockAtn (bit 4 of the byte at offset 6) all but
     * comments; fProtEnabled without either protects all but form fields.
     */
    public int protectionType;

    /**
     * The form protection has nothing to leave open: DOP fFormNoFields (bit 5 of the byte at
     * offset 5), a protected form without form fields.
     */
    public boolean protectionSuppressed;

    /**
     * Reads the document settings kept in the DOP's flag bytes (offsets 0-7): the protection flag,
     * its type and whether it is suppressed.
     */
    public void readSettings() throws IOException {
        if (this.config.lcb(31) < 8) {
            return;
        }
        this.table.seek(this.config.fc(31));
        byte[] flags = new byte[8];
        if (this.table.readBytes(flags, 0, 8) < 8) {
            return;
        }
        this.protectionEnabled = (flags[7] & 0x42) != 0 || (flags[6] & 0x10) != 0;
        if ((flags[7] & 0x40) != 0) {
            this.protectionType = 1;
        } else if ((flags[6] & 0x10) != 0) {
            this.protectionType = 2;
        } else {
            this.protectionType = 4;
        }
        this.protectionSuppressed = (flags[5] & 0x20) != 0;
    }

    /** The aux sheet column of each list instance by its index (sprmPIlfo, from 1); 0 is unused. */
    public int[] listColumns = new int[0];

    /**
     * The columns of the list instances that the paragraphs name: BookmarkSync.loadTableData has
     * stored the list definitions (readCellStyles, PlfLst) and the instances that override them
     * (readCellObjects, PlfLfo) in the aux sheet's groups 52..61 and kept each instance's column,
     * by its index from 0, in cellStartIndex.
     */
    public void readLists() {
        int[] columns = this.context.cellStartIndex;
        if (columns == null) {
            return;
        }
        this.listColumns = new int[columns.length + 1];
        System.arraycopy(columns, 0, this.listColumns, 1, columns.length);
    }

    /** Whether the file carries a VBA project: a "Macros" storage at the root of the compound file. */
    public boolean hasMacros() {
        emo.fc.document.CompoundDocumentReader reader = this.context.editorC;
        if (reader == null || reader.directoryTree == null) {
            return false;
        }
        emo.fc.document.WriterContext root = reader.directoryTree;
        for (int i = 0; i < root.getChildCount(); i++) {
            emo.fc.document.DirectoryEntry entry = root.getChild(i).getData();
            if (entry != null && "Macros".equals(entry.name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the document properties read into the document's attributes (its default tab stop, in points, its odd
     * and even pages, which the layout and the writers read on the document, and its revision tracking).
     */
    public void applyTo(emo.wp.model.WPDocument document) {
        if (document == null) {
            return;
        }
        ESimpleAttributeSet set = new ESimpleAttributeSet();
        this.context.styleManager.setDocTab(set, this.defaultTab / 20f);
        this.context.styleManager.setSectionOddEvenPage(set, this.facingPages);
        this.context.styleManager.setIsTrackRevisions(set, this.trackRevisions);
        document.setDocAttributes(set);
    }

    /** Makes attributes the section being read. */
    public void setCurrent(ESimpleAttributeSet attributes) {
        this.current = attributes;
    }

    /**
     * A PlcBteChpx/PlcBtePapx (FibRgFcLcb pair index): n + 1 stream offsets, then n page numbers
     * (the low 22 bits of each PnFkp). Returns {bounds, pages}; both empty when the table is.
     */
    private int[][] readBinTable(int index) throws IOException {
        int lcb = this.config.lcb(index);
        int n = lcb >= 12 ? (lcb - 4) / 8 : 0;
        if (n == 0) {
            return new int[][] {new int[] {0}, new int[0]};
        }
        int[] bounds = new int[n + 1];
        int[] pages = new int[n];
        this.table.seek(this.config.fc(index));
        for (int i = 0; i <= n; i++) {
            bounds[i] = this.table.readInt();
        }
        for (int i = 0; i < n; i++) {
            pages[i] = this.table.readInt() & 0x3FFFFF;
        }
        return new int[][] {bounds, pages};
    }

    /** The page numbers of the PAPX pages (FKPs) in the WordDocument stream. */
    public int[] getParagraphPages() {
        return this.paragraphPages;
    }

    /** The stream offsets the PAPX pages cover: page p covers [bounds[p], bounds[p + 1]). */
    public int[] paragraphBounds() {
        return this.paragraphBounds;
    }

    /** The page numbers of the CHPX pages (FKPs) in the WordDocument stream. */
    public int[] getRunPages() {
        return this.runPages;
    }

    /** The stream offsets the CHPX pages cover: page p covers [bounds[p], bounds[p + 1]). */
    public int[] runBounds() {
        return this.runBounds;
    }

    /** The stream offsets of the paragraph pages; the last one is where the document's text ends. */
    public int[] getPositions() {
        return this.paragraphBounds;
    }

    /** Set by readListEntries: see hasLayoutFlag. */
    private boolean readByPieces;

    /**
     * Whether the text is read piece by piece (BookmarkSync.layoutParagraphs, over the pieces
     * readListEntries returned) instead of straight from the property pages as one stretch of
     * UTF-16 text (readObjects): a fast-saved (complex) file, or a piece table of more than one
     * piece, of 8-bit text or with property modifiers.
     */
    public boolean hasLayoutFlag() {
        return this.readByPieces;
    }

    /**
     * Reads the piece table (Clx: its RgPrc property lists go to attrBytes, then the PlcPcd) and
     * returns its pieces in text order.
     */
    public ListEntry[] readListEntries() throws IOException {
        int end = this.config.fc(33) + this.config.lcb(33);
        this.table.seek(this.config.fc(33));
        int pos = this.config.fc(33);
        while (pos < end) {
            int clxt = this.table.readByte();
            if (clxt == 1) {
                int size = this.table.readShort();
                byte[] grpprl = new byte[Math.max(size, 0)];
                this.table.readBytes(grpprl, 0, grpprl.length);
                this.attrBytes.add(grpprl);
                pos += 3 + grpprl.length;
            } else if (clxt == 2) {
                int lcb = this.table.readInt();
                int n = (lcb - 4) / 12;
                int[] cps = new int[n + 1];
                for (int i = 0; i <= n; i++) {
                    cps[i] = this.table.readInt();
                }
                ListEntry[] pieces = new ListEntry[n];
                for (int i = 0; i < n; i++) {
                    ListEntry piece = new ListEntry();
                    int flags = this.table.readShort();
                    int fc = this.table.readInt();
                    int prm = this.table.readShort() & 0xFFFF;
                    piece.runsOnly = (flags & 1) != 0;
                    piece.simple = (fc & 0x40000000) != 0;
                    int chars = cps[i + 1] - cps[i];
                    if (piece.simple) {
                        piece.start = (fc & ~0x40000000) / 2;
                        piece.end = piece.start + chars;
                    } else {
                        piece.start = fc;
                        piece.end = fc + chars * 2;
                    }
                    // Prm1: the index of a property list of RgPrc; a Prm0 (one sprm by its isprm)
                    // is not mapped to a sprm here, so such a piece carries no modifier.
                    if ((prm & 1) != 0) {
                        piece.shared = true;
                        piece.index = prm >>> 1;
                    }
                    pieces[i] = piece;
                }
                this.readByPieces = this.config.isComplex || n != 1 || (n == 1 && (pieces[0].simple || pieces[0].shared));
                return pieces;
            } else {
                break;
            }
        }
        return new ListEntry[0];
    }

    /**
     * Reads the font table (SttbfFfn): per font an FFN - its charset, panose and font signature,
     * its name and, after it, the alternate name.
     */
    public void readFontTable() throws IOException {
        int lcb = this.config.lcb(15);
        if (lcb <= 0) {
            return;
        }
        this.table.seek(this.config.fc(15));
        int count = this.table.readShort() & 0xFFFF;
        this.table.readShort(); // cbExtra
        for (int i = 0; i < count; i++) {
            // the FFN after its length byte (cbFfnM1): ffid, wWeight (2), chs, ixchSzAlt, panose (10),
            // fs (24), then the name at 39
            int size = this.table.readByte() & 0xFF;
            byte[] ffn = new byte[size];
            this.table.readBytes(ffn, 0, size);
            if (size < 39) {
                continue;
            }
            byte charset = ffn[3];
            int altIndex = ffn[4] & 0xFF;
            byte[] panose = new byte[10];
            System.arraycopy(ffn, 5, panose, 0, 10);
            byte[] signature = new byte[24];
            System.arraycopy(ffn, 15, signature, 0, 24);
            String[] names = readNames(ffn, 39);
            String name = names[0];
            String altName = altIndex > 0 ? names[1] : null;
            this.fontNames.add(name);
            this.fontInfos.add(new FontInfo(panose, name, charset, altName, signature));
        }
    }

    /** The zero-terminated UTF-16 name at from and the one after it (or null). */
    private static String[] readNames(byte[] ffn, int from) {
        String[] names = new String[2];
        StringBuilder sb = new StringBuilder();
        int k = 0;
        for (int i = from; i + 1 < ffn.length && k < 2; i += 2) {
            char c = (char) ((ffn[i] & 0xFF) | (ffn[i + 1] & 0xFF) << 8);
            if (c == 0) {
                names[k++] = sb.toString();
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        if (k < 2 && sb.length() > 0) {
            names[k] = sb.toString();
        }
        if (names[0] == null) {
            names[0] = "";
        }
        return names;
    }

    /**
     * Reads a story's field table (PlcFld at offset, length bytes in the table stream): its n + 1
     * positions, counted from the story's start as the story's parser counts its text, go to positions;
     * each field mark's two bytes (the mark 19/20/21 and the field type or flags) go to markTypes
     * and markFlags. level is the story: 0 main, 1 footnote, 2 header, 3 comment, 4 endnote,
     * 5 text box, 6 header text box. Returns whether a field was read.
     */
    public boolean readFields(int offset, int length, IntList positions, Vector<Byte> markTypes, Vector<Byte> markFlags, int level) {
        int size = positions.size();
        int marks = markTypes.size();
        try {
            return readFieldTable(offset, length, positions, markTypes, markFlags, level);
        } catch (IOException e) {
            // a field table that can't be read gives no fields; the other stories' stay
            positions.setSize(size);
            markTypes.setSize(marks);
            markFlags.setSize(marks);
            return false;
        }
    }

    private boolean readFieldTable(int offset, int length, IntList positions, Vector<Byte> markTypes, Vector<Byte> markFlags, int level) throws IOException {
        int n = (length - 4) / 6;
        if (n <= 0) {
            return false;
        }
        this.table.seek(offset);
        for (int i = 0; i <= n; i++) {
            positions.add(this.table.readInt());
        }
        for (int i = 0; i < n; i++) {
            // the mark is the low 5 bits of the FLD's first byte ([MS-DOC] fldch: ch, then 3 reserved
            // bits - DocWriter writes a field end as 0x95)
            markTypes.add(Byte.valueOf((byte) (this.table.readByte() & 0x1F)));
            markFlags.add(Byte.valueOf(this.table.readByte()));
        }
        return true;
    }

    /**
     * The section boundaries (the character positions of PlcfSed): the first section starts at
     * [0], section i ends at [i + 1]. A file without a section table has one section over the
     * main text.
     */
    public int[] readLineStarts() throws IOException {
        int lcb = this.config.lcb(6);
        int n = lcb >= 16 ? (lcb - 4) / 16 : 0;
        if (n == 0) {
            this.sectionBounds = new int[] {0, this.config.textLength};
            return this.sectionBounds;
        }
        int[] cps = new int[n + 1];
        this.table.seek(this.config.fc(6));
        for (int i = 0; i <= n; i++) {
            cps[i] = this.table.readInt();
        }
        this.sectionBounds = cps;
        return cps;
    }

    /**
     * The section bounds (as readLineStarts gives them): the header/footer builder keeps one
     * HandlerLists per section, i.e. one fewer than this table's length.
     */
    public int[] getHandlerTable() {
        return this.sectionBounds != null ? this.sectionBounds : new int[] {0, this.config.textLength};
    }

    /**
     * The header story's boundaries (PlcfHdd) past its six separator stories: the character
     * positions, inside the header story, where each section's header/footer text starts, and the
     * end of the last (the builder takes six stories a section from index 1, and skips the closing
     * paragraph mark past that end: the table's final CP is left out). null when the file has none.
     */
    public int[] readBreakPositions() throws IOException {
        int lcb = this.config.lcb(11);
        if (lcb < 32) {
            return null;
        }
        int[] cps = new int[lcb / 4 - 7];
        this.table.seek(this.config.fc(11) + 24);
        for (int i = 0; i < cps.length; i++) {
            cps[i] = this.table.readInt();
        }
        return cps;
    }

    /**
     * Reads the bookmarks: their names (SttbfBkmk), start positions (PlcfBkf) and end positions
     * (PlcfBkl, found through each start's ibkl). coords gets each start's ibkl and flags its
     * bkc (the column bookmark's first/last cell and flags). Returns whether any bookmark was read.
     */
    public boolean readBookmarks(Vector<String> names, IntList starts, IntList ends, IntList coords, IntList flags) {
        try {
            return readBookmarkTables(names, starts, ends, coords, flags);
        } catch (IOException e) {
            // bookmark tables that can't be read give no bookmarks
            names.clear();
            starts.clear();
            ends.clear();
            coords.clear();
            flags.clear();
            return false;
        }
    }

    private boolean readBookmarkTables(Vector<String> names, IntList starts, IntList ends, IntList coords, IntList flags) throws IOException {
        int lcbNames = this.config.lcb(21);
        int lcbStarts = this.config.lcb(22);
        int lcbEnds = this.config.lcb(23);
        if (lcbNames <= 0 || lcbStarts < 8 || lcbEnds < 4) {
            return false;
        }
        this.table.seek(this.config.fc(21));
        int count = this.table.readShort() & 0xFFFF;
        boolean extended = count == 0xFFFF;
        if (extended) {
            count = this.table.readShort() & 0xFFFF;
        }
        int extra = this.table.readShort() & 0xFFFF;
        for (int i = 0; i < count; i++) {
            int cch = extended ? this.table.readShort() & 0xFFFF : this.table.readByte() & 0xFF;
            StringBuilder sb = new StringBuilder(cch);
            for (int k = 0; k < cch; k++) {
                sb.append(extended ? (char) (this.table.readShort() & 0xFFFF) : (char) (this.table.readByte() & 0xFF));
            }
            this.table.seekRelative(extra);
            names.add(sb.toString());
        }
        int n = (lcbStarts - 4) / 8;
        int m = (lcbEnds - 4) / 4;
        int[] endCps = new int[m + 1];
        this.table.seek(this.config.fc(23));
        for (int i = 0; i <= m; i++) {
            endCps[i] = this.table.readInt();
        }
        this.table.seek(this.config.fc(22));
        int[] startCps = new int[n + 1];
        for (int i = 0; i <= n; i++) {
            startCps[i] = this.table.readInt();
        }
        int total = Math.min(n, names.size());
        for (int i = 0; i < n; i++) {
            int ibkl = this.table.readShort();
            int bkc = this.table.readShort() & 0xFFFF;
            if (i >= total) {
                continue;
            }
            starts.add(startCps[i]);
            ends.add(ibkl >= 0 && ibkl < m ? endCps[ibkl] : startCps[i]);
            coords.add(ibkl);
            flags.add(bkc);
        }
        names.setSize(total);
        return total > 0;
    }

    /** Whether the file has footnotes (a footnote reference table): RunReader then splits runs at their references. */
    public boolean hasColumnNames() {
        return this.config.lcb(2) >= 10;
    }

    /** Whether the file has endnotes (an endnote reference table). */
    public boolean hasCellMeta() {
        return this.config.lcb(46) >= 10;
    }

    /** Reads the footnote and endnote tables (PlcffndRef/PlcfendRef and PlcffndTxt/PlcfendTxt). */
    public void readNoteTable() throws IOException {
        int[] refs = readPlcPositions(2);
        int n = refs.length > 0 ? refs.length - 1 : 0;
        this.noteTable = refs;
        this.footNoteCount = n;
        this.footNotePositions = new long[n];
        this.noteFlags = readFrds(2, n);
        for (int i = 0; i < n; i++) {
            this.footNotePositions[i] = refs[i];
        }
        int[] endRefs = readPlcPositions(46);
        int m = endRefs.length > 0 ? endRefs.length - 1 : 0;
        this.endNoteCount = m;
        this.endNotePositions = new long[m];
        this.noteKinds = readFrds(46, m);
        for (int i = 0; i < m; i++) {
            this.endNotePositions[i] = endRefs[i];
        }
        int[] footBounds = readPlcPositions(3);
        this.level1Bounds = footBounds.length > 0 ? footBounds : new int[] {0};
        int[] endBounds = readPlcPositions(47);
        this.level4Bounds = endBounds.length > 0 ? endBounds : new int[] {0};
    }

    /** The positions of a PLC with 2-byte data (FibRgFcLcb pair index): n + 1 of them, or none. */
    private int[] readPlcPositions(int index) throws IOException {
        int lcb = this.config.lcb(index);
        if (lcb < 4) {
            return new int[0];
        }
        int n = index == 3 || index == 47 ? lcb / 4 - 1 : (lcb - 4) / 6;
        int[] cps = new int[n + 1];
        this.table.seek(this.config.fc(index));
        for (int i = 0; i <= n; i++) {
            cps[i] = this.table.readInt();
        }
        return cps;
    }

    /** The n FRDs (2 bytes each) after a reference PLC's n + 1 positions. */
    private int[] readFrds(int index, int n) throws IOException {
        int[] frds = new int[n];
        if (n > 0) {
            this.table.seek(this.config.fc(index) + (n + 1) * 4);
            for (int i = 0; i < n; i++) {
                frds[i] = this.table.readShort();
            }
        }
        return frds;
    }

    /** The FIB's own bytes (the start of the WordDocument stream), or null when it can't be read. */
    public byte[] readFibBytes() throws IOException {
        if (this.config.length <= 0) {
            return null;
        }
        byte[] bytes = new byte[this.config.length];
        this.wordStream.seek(0);
        if (this.wordStream.readBytes(bytes, 0, bytes.length) < bytes.length) {
            return null;
        }
        return bytes;
    }

    public void dispose() {
        this.attrBytes.clear();
        this.fontNames.clear();
        this.fontInfos.clear();
    }
}
