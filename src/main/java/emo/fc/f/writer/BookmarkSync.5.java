package emo.fc.f.writer;

import emo.fc.f.writer.ConvertListener;
import app.convert.DocBuilder;
import doc.model.api.Element2;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.fc.table.BookmarkSupport;
import emo.fc.CellState;
import emo.fc.LayoutEngine;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ComposeElement;
import emo.wp.control.EditorUtil;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.util.Hashtable;
import java.util.Vector;

public class BookmarkSync implements DocBuilder {

    protected int ascentHeight;
    protected int colIndex;
    private boolean started;
    protected int rowCount;
    protected int rowIndexStack;
    protected int bottomIndex;
    private boolean hasFootnotes;
    protected boolean allowOleLinks;
    protected int baseRow;
    protected int baseCol;
    protected String[] fieldNames;
    protected boolean flagC;
    private boolean[] bnIndexed;
    public boolean changed;
    protected int blockDepth;
    public IntList bookmarkStore;
    private long endPosition;
    public Vector<Byte> byteListA;
    private long anchorOffset;
    public Vector<Byte> byteListB;
    private long anchorLimit;
    public int cellCount;
    protected Vector<Long> blockRefs;
    private long levelKeyA;
    public int countB;
    protected IntList blockIndex;
    private long levelKeyB;
    public int cellIndex;
    protected IntList commentOffsets;
    public WPDocument document;
    public Vector<AttributeSet2> fieldItems;
    protected Vector<Long> commentTimes;
    public DoorsSheet cellHost;
    public Vector<Field> fieldList;
    private Vector<FieldParser> activeNodes;
    private boolean forceRefresh;
    protected DoorsSheet auxRange;
    public Vector<Field> fieldListAlt;
    protected DoorsWorkbook binder;
    public Hashtable<Field, AttributeSet2> fieldMap;
    protected SharedAttrLib attrSource;
    private ShapeFactory shapeLayout;
    protected Worksheet state;
    protected WPStyleManager styleManager;
    public boolean hasBookmarks;
    protected LayoutEngine layoutA;
    public String[] bookmarkNames;
    protected IntList bufferE;
    protected LayoutEngine layoutB;
    public long[] bookmarkStarts;
    protected IntList bufferF;
    protected CellState layoutB2;
    public long[] bookmarkEnds;
    protected IntList bookmarkTable;
    public int[] bookmarkEndIdx;
    protected IntList bufferH;
    private ConvertListener listener;
    public int[] bookmarkEndLevels;
    protected Fib config;
    public boolean[] bookmarkActive;
    protected TableReader cellStates;
    private CellAttrSource cellAttrSource;
    public boolean[] bookmarkFlags;
    protected Linker linker;
    public boolean[] bookmarkDone;
    private FieldParser currentLine;
    private int currentLevel;
    public int[] bookmarkLevels;
    private RunReader currentRun;
    private int[] columnBounds;
    public int bookmarkCount;
    protected Hashtable<Integer, Integer> cellIndexMap;
    private RunReader lastRun;
    public Vector<String> cellTexts;
    private short flagBits;
    public Vector<Long> longs;
    private Hashtable<Integer, Vector> levelStacks;
    public Vector<Long> bookmarkPositions;
    private Vector levelStack;
    private int commentLevel;
    private Hashtable<Integer, Vector<FieldParser>> handlers;
    public Hashtable<String, Integer> nameIndex;
    private Vector<FieldParser> levelHandlers;
    public IntList bufferD;
    private Hashtable<Integer, Vector<BasicRange>> rangeMap;
    private int[] pageIndexes;
    protected int rangeDepth;
    private Vector<BasicRange> ranges;
    private int[] endIndexes;
    protected int rowOffset;
    protected int altOffset;
    public int colCount;
    int cellSeen;
    protected int textEnd;
    protected int headerEnd;
    public Vector<String> oleLinkNames;
    protected int footnoteEnd;
    protected int commentEnd;
    protected int endnoteEnd;
    protected boolean hasColumnNames;
    protected int textboxEnd;
    protected boolean hasCellMeta;
    protected int headerTextboxEnd;
    private int baseY = 111;
    private int baseYPrev = 111;
    private boolean autoFlag = true;
    private int defaultStyleA = 251;
    private int defaultStyleB = 251;
    private ErrorSink.ChangeLog changeLog = new ErrorSink.ChangeLog();
    private int bufferPos = 0;
    private int counterB = 0;
    private int counterC = 0;
    private int cursorIndex = 0;
    private int lineCount = 0;

    private void initFields() {
        this.bnIndexed = new boolean[7];
        this.bottomIndex = 0;
        this.rowIndexStack = 0;
        this.rowCount = 0;
        this.colIndex = 0;
        this.blockDepth = 0;
        this.ascentHeight = 1;
        this.rangeDepth = 0;
        this.rowOffset = 0;
        this.altOffset = 0;
        // each text section gets its own base in the upper bits of a position
        this.endPosition = 0L;
        // Section bases are multiples of 1<<60: anchorOffset is 1<<60, anchorLimit 2<<60,
        // levelKeyA 3<<60 and levelKeyB 4<<60, so a base never collides with an in-section offset
        // below 1<<60.
        this.anchorOffset = 1152921504606846976L;
        this.anchorLimit = 2305843009213693952L;
        this.levelKeyA = 3458764513820540928L;
        this.levelKeyB = 4611686018427387904L;

        // Section ends are running totals in the fixed order text, footnote, header, comment,
        // endnote, textbox, header textbox; for example, textLength 100 and footnoteLength 20 give
        // textEnd 100 and footnoteEnd 120. sectionOf and prepareLevel depend on this same order.
        int position = 0;
        position += config.textLength;
        this.textEnd = position;
        position += config.footnoteLength;
        this.footnoteEnd = position;
        position += config.headerLength;
        this.headerEnd = position;
        position += config.commentLength;
        this.commentEnd = position;
        position += config.endnoteLength;
        this.endnoteEnd = position;
        position += config.textboxLength;
        this.textboxEnd = position;
        position += config.headerTextboxLength;
        this.headerTextboxEnd = position;

        this.hasCellMeta = false;
        this.hasColumnNames = false;

        initPools();
        initMaps();
        initBlockLists();
        initSecondLists();
        this.linker.reset();

        this.layoutA = new LayoutEngine();
        this.layoutA.init(this.document, this.attrSource, this.cellHost.getID(), 0);
        this.layoutB = new LayoutEngine();
        this.layoutB2 = new CellState();
        // This runs last because it needs headerTextboxEnd and cellStates, which are set up above.
        loadBookmarkTables();
    }

    private void loadBookmarkTables() {
        // Files below version 10 carry no bookmark table here, so hasBookmarks stays false and the
        // bookmark arrays stay null.
        if (this.config.version < 10) {
            return;
        }

        Vector<String> vector = new Vector<String>();
        IntList starts = new IntList();
        IntList ends = new IntList();
        IntList coords = new IntList();
        IntList flags = new IntList();
        this.hasBookmarks = this.cellStates.readBookmarks(vector, starts, ends, coords, flags);

        if (this.hasBookmarks) {
            // The bookmark arrays are parallel: index i refers to the same bookmark in every one
            // of them.
            this.bookmarkCount = vector.size();
            this.bookmarkNames = new String[this.bookmarkCount];
            this.bookmarkStarts = new long[this.bookmarkCount];
            this.bookmarkEnds = new long[this.bookmarkCount];
            this.bookmarkEndIdx = new int[this.bookmarkCount];
            this.bookmarkEndLevels = new int[this.bookmarkCount];
            this.bookmarkActive = new boolean[this.bookmarkCount];
            this.bookmarkFlags = new boolean[this.bookmarkCount];
            this.bookmarkLevels = new int[this.bookmarkCount];
            this.bookmarkDone = new boolean[this.bookmarkCount];
            for (int i = 0; i < this.bookmarkCount; i++) {
                this.bookmarkNames[i] = vector.elementAt(i);
                this.bookmarkStarts[i] = starts.get(i);
                this.bookmarkEnds[i] = ends.get(i);
                this.bookmarkEndIdx[i] = coords.get(i);
                this.bookmarkEndLevels[i] = flags.get(i);

                if ("_PictureBullets".equals(this.bookmarkNames[i])) {
                    this.allowOleLinks = true;
                    this.baseRow = ((int) this.bookmarkStarts[i]);
                    this.baseCol = ((int) this.bookmarkEnds[i]);
                    // fieldNames gets one slot per position from baseRow up to baseCol, clamped to
                    // headerTextboxEnd + 1. For example, baseRow 10, baseCol 50 and
                    // headerTextboxEnd 30 give 21 slots.
                    if (this.baseRow >= 0 && this.baseCol > this.baseRow) {
                        long limit = Math.min((long) this.baseCol, (long) this.headerTextboxEnd + 1L);
                        if (limit > this.baseRow) {
                            this.fieldNames = new String[(int) (limit - this.baseRow)];
                        }
                    }
                }
            }
            // The source lists are only needed for the copy into the arrays above.
            vector.clear();
            starts.clear();
            ends.clear();
            coords.clear();
            flags.clear();
        }
    }

    private void initBlockLists() {
        this.flagC = false;
        // The comment lists exist only when the file has comment text; otherwise flagC stays false
        // and the lists are not created here.
        if (this.config.commentLength > 0) {
            getShapeFactory().setAttributeLib(this.attrSource);

            this.blockRefs = new Vector<Long>();
            this.blockIndex = new IntList();
            this.commentOffsets = new IntList();
            this.commentTimes = new Vector<Long>();
            this.activeNodes = new Vector<FieldParser>();
            this.flagC = true;
            this.cellStates.readComments();
        }
    }

    /**
     * Clears the per-section field buffers, or creates them on first use, and reads the field
     * table for one section. Levels follow sectionOf's numbering. A section with no field data, or
     * a level outside 0..6, leaves the buffers empty and changed false.
     */
    private void prepareLevel(int level) {
        this.changed = false;
        this.cellCount = 0;
        this.countB = 0;

        if ((this.bookmarkStore == null) || (this.byteListA == null) || (this.byteListB == null)) {
            this.bookmarkStore = new IntList();
            this.byteListA = new Vector<Byte>();
            this.byteListB = new Vector<Byte>();
            this.fieldItems = new Vector<AttributeSet2>();
            this.fieldList = new Vector<Field>();
            this.fieldMap = new Hashtable<Field, AttributeSet2>();
        } else {
            this.bookmarkStore.clear();
            this.byteListA.clear();
            this.byteListB.clear();
            this.fieldItems.clear();
            this.fieldList.clear();
            this.fieldMap.clear();
        }

        int offset;
        int length;
        IntList bookmarkData;
        Vector<Byte> metaA;
        Vector<Byte> metaB;
        switch (level) {
            case 0:
                if (this.config.mainFieldLength > 0) {
                    if (this.fieldListAlt == null) {
                        this.fieldListAlt = new Vector<Field>();
                    }
                    offset = this.config.mainFieldOffset;
                    length = this.config.mainFieldLength;
                    bookmarkData = this.bookmarkStore;
                    metaA = this.byteListA;
                    metaB = this.byteListB;
                    this.changed = this.cellStates.readFields(offset, length, bookmarkData, metaA, metaB, 0);
                }
                break;
            case 1:
                if (this.config.footnoteFieldLength > 0) {
                    if (this.fieldListAlt == null) {
                        this.fieldListAlt = new Vector<>();
                    }
                    offset = this.config.footnoteFieldOffset;
                    length = this.config.footnoteFieldLength;
                    bookmarkData = this.bookmarkStore;
                    metaA = this.byteListA;
                    metaB = this.byteListB;
                    this.changed = this.cellStates.readFields(offset, length, bookmarkData, metaA, metaB, 1);
                }
                break;
            case 2:
                if (this.config.headerFieldLength > 0) {
                    if (this.fieldListAlt == null) {
                        this.fieldListAlt = new Vector<Field>();
                    }
                    offset = this.config.headerFieldOffset;
                    length = this.config.headerFieldLength;
                    bookmarkData = this.bookmarkStore;
                    metaA = this.byteListA;
                    metaB = this.byteListB;
                    this.changed = this.cellStates.readFields(offset, length, bookmarkData, metaA, metaB, 2);
                }
                break;
            case 3:
                if (this.config.commentFieldLength > 0) {
                    if (this.fieldListAlt == null) {
                        this.fieldListAlt = new Vector<Field>();
                    }
                    offset = this.config.commentFieldOffset;
                    length = this.config.commentFieldLength;
                    bookmarkData = this.bookmarkStore;
                    metaA = this.byteListA;
                    metaB = this.byteListB;
                    this.changed = this.cellStates.readFields(offset, length, bookmarkData, metaA, metaB, 3);
                }
                break;
            case 4:
                if (this.config.endnoteFieldLength > 0) {
                    if (this.fieldListAlt == null) {
                        this.fieldListAlt = new Vector<Field>();
                    }
                    offset = this.config.endnoteFieldOffset;
                    length = this.config.endnoteFieldLength;
                    bookmarkData = this.bookmarkStore;
                    metaA = this.byteListA;
                    metaB = this.byteListB;
                    this.changed = this.cellStates.readFields(offset, length, bookmarkData, metaA, metaB, 4);
                }
                break;
            case 5:
                if (this.config.textboxFieldLength > 0) {
                    if (this.fieldListAlt == null) {
                        this.fieldListAlt = new Vector<Field>();
                    }
                    offset = this.config.textboxFieldOffset;
                    length = this.config.textboxFieldLength;
                    bookmarkData = this.bookmarkStore;
                    metaA = this.byteListA;
                    metaB = this.byteListB;
                    this.changed = this.cellStates.readFields(offset, length, bookmarkData, metaA, metaB, 5);
                }
                break;
            case 6:
                if (this.config.headerTextboxFieldLength > 0) {
                    if (this.fieldListAlt == null) {
                        this.fieldListAlt = new Vector<Field>();
                    }
                    offset = this.config.headerTextboxFieldOffset;
                    length = this.config.headerTextboxFieldLength;
                    bookmarkData = this.bookmarkStore;
                    metaA = this.byteListA;
                    metaB = this.byteListB;
                    this.changed = this.cellStates.readFields(offset, length, bookmarkData, metaA, metaB, 6);
                }
                break;
        }
    }

    /**
     * Restores the saved stack, handlers and ranges for a level and removes them from the maps. A
     * level with no saved entry sets all three fields to null.
     */
    private void popLevel(int level) {
        this.levelStack = this.levelStacks.remove(Integer.valueOf(level));
        this.levelHandlers = this.handlers.remove(Integer.valueOf(level));
        this.ranges = this.rangeMap.remove(Integer.valueOf(level));
    }

    // Maps a character position to its text section and prepares that section's fields on entry.
    private int sectionOf(int charOffset) {
        int position = 0;

        if (charOffset < this.textEnd) {
            if (charOffset == position) {
                prepareLevel(0);
            }

            return 0;
        }

        position = this.textEnd;

        if (charOffset < this.footnoteEnd) {
            if (charOffset == position) {
                prepareLevel(1);
            }
            return 1;
        }

        position = this.footnoteEnd;

        // Unlike the other sections, the header section is prepared even when its first offset is
        // never passed in. hasFootnotes makes prepareLevel(2) run only once, and cellSeen records
        // how far into the header section the first offset seen was.
        if (charOffset < this.headerEnd) {
            if (charOffset == position) {
                prepareLevel(2);
                this.hasFootnotes = true;
            }

            if (!this.hasFootnotes) {
                this.cellSeen = (charOffset - this.footnoteEnd);
                prepareLevel(2);
                this.hasFootnotes = true;
            }
            return 2;
        }

        position = this.headerEnd;

        if (charOffset < this.commentEnd) {
            if (charOffset == position) {
                prepareLevel(3);
            }
            return 3;
        }

        position = this.commentEnd;

        if (charOffset < this.endnoteEnd) {
            if (charOffset == position) {
                prepareLevel(4);
            }
            return 4;
        }

        position = this.endnoteEnd;

        if (charOffset < this.textboxEnd) {
            if (charOffset == position) {
                prepareLevel(5);
            }
            return 5;
        }

        position = this.textboxEnd;

        if (charOffset < this.headerTextboxEnd) {
            if (charOffset == position) {
                prepareLevel(6);
            }
            return 6;
        }

        if (this.textEnd == 0) {
            return 0;
        }

        return 7;
    }

    private boolean isChangeLogEnabled() {
        return this.changeLog.enabled;
    }

    /**
     * Returns a section index for a document position. In refresh mode, positions at or past the
     * end of area 0 are matched against changeLog.sections as half-open [start, end) ranges, and
     * -1 is returned when none contains the value.
     */
    private int findSectionIndex(long value) {
        int i;

        if (this.forceRefresh && (this.document.getAreaEndOffset(0L) <= value)) {
            for (i = 0; i < this.changeLog.sections.size(); ++i) {
                BasicRange section = (ComposeElement) this.changeLog.sections.get(i);
                int startRow = section.getStartRow();
                int endRow = section.getEndRow();
                Element2 start;
                Element2 end;
                int j;
                // Rows below sheetRowCount are read from the sheet, and later rows from
                // changeLog.rows, shifted by sheetRowCount. The end row is always taken from rows,
                // so it must be at or past sheetRowCount.
                if (this.changeLog.sheetRowCount > startRow) {
                    start = (Element2) this.changeLog.sheet.getCellObjectForFC(startRow, 0);
                } else {
                    j = startRow - this.changeLog.sheetRowCount;
                    start = (Element2) this.changeLog.rows.get(j);
                }

                long start_offset = start.getStartOffset(this.changeLog.document);

                j = endRow - this.changeLog.sheetRowCount;
                end = (Element2) this.changeLog.rows.get(j);

                long end_offset = end.getEndOffset(this.changeLog.document);

                if ((value < start_offset) || (value >= end_offset)) {
                    continue;
                }

                return i;
            }
            return -1;
        }

        return this.document.getSectionIndex(value);
    }

    /**
     * The last byte before flagBits is used as the counter, so flagBits must be at least 1 and
     * within the array.
     */
    private void readByteState(byte[] bytes) {
        this.counterC = bytes[(this.flagBits - 1)];
        this.bufferPos = 0;
        this.currentRun = borrowRun();
    }

    private void readFlagState(byte[] bytes) {
        this.counterB = (bytes[(this.flagBits - 1)]);
        // A stored count of zero is treated as one.
        if (this.counterB == 0) {
            this.counterB = 1;
        }

        // The parser is reused between lines and borrowed only on first use.
        if (this.currentLine != null) {
            this.currentLine.reset();
        } else {
            this.currentLine = borrowParser();
        }
    }

    private void initMaps() {
        this.currentLevel = 0;
        initLists();

        this.levelStacks = new Hashtable<Integer, Vector>();
        this.handlers = new Hashtable<Integer, Vector<FieldParser>>();
        this.rangeMap = new Hashtable<Integer, Vector<BasicRange>>();
        // These reset to the same defaults as the field initializers, so a reused instance starts
        // from the same state.
        this.defaultStyleA = 251;
        this.defaultStyleB = 251;
        this.columnBounds = null;
    }

    private void noOp() {
    }

    /**
     * Each textbox kind present replaces activeNodes and shapeLayout, so when both exist, the
     * header textbox values are the ones kept.
     */
    private void initSecondLists() {
        if (this.config.textboxLength > 0) {
            this.bufferE = new IntList();
            this.bookmarkTable = new IntList();
            this.activeNodes = new Vector<FieldParser>();

            this.cellStates.readTextboxes();
            this.cellStates.readTextboxBreaks();

            this.shapeLayout = getShapeFactory();
            loadTextboxes();
        }

        if (this.config.headerTextboxLength > 0) {
            this.bufferF = new IntList();
            this.bufferH = new IntList();
            this.activeNodes = new Vector<FieldParser>();

            this.cellStates.readHeaderTextboxes();
            this.cellStates.readHeaderTextboxBreaks();

            this.shapeLayout = getShapeFactory();
            loadHeaderTextboxes();
        }
    }

    /**
     * Slot 0 holds the block element spanning the whole line, and slots 1..width hold one text
     * element per run. For example, charOffset 100 and runs with baseOffset 3 and 5 give endOffset
     * 108 and an array of length 3.
     */
    private long buildRows(DoorsSheet range, int rowIndex, long charOffset) {
        applyDirection();
        int width = this.currentLine.runs.size();
        mergeCommentWidths(width);

        Element2[] array = new Element2[width + 1];
        long endOffset = charOffset;
        for (int i = 0; i < width; ++i) {
            RunReader run = this.currentLine.runs.elementAt(i);
            endOffset += run.baseOffset;
            Element2 element = TextUtils2.createTextElement(this.document, run.attributes, run.chars);

            array[(i + 1)] = element;
        }
        array[0] = TextUtils2.createBlockElement(this.document, this.currentLine.attrs, charOffset, endOffset);

        insertRows(this.document, array, rowIndex, range, charOffset, endOffset, (Element2) this.cellHost.getCellObjectForFC(101, this.commentLevel));
        return endOffset;
    }

    private void collectBookmarks(Vector<Bookmark> results) {
        try {
            Vector names = new Vector();
            IntList types = new IntList();
            Vector starts = new Vector();
            Vector ends = new Vector();

            // Every eligible bookmark is marked done before any filter runs. Skipped names, such
            // as _PictureBullets or an OLE_LINK that is not listed, are therefore never
            // reconsidered on a later call.
            for (int i = 0; i < this.bookmarkCount; ++i) {
                if ((this.bookmarkActive[i]) && (this.bookmarkFlags[i]) &&
                        (!this.bookmarkDone[i])) {
                    this.bookmarkDone[i] = true;
                    String name = this.bookmarkNames[i].toUpperCase();

                    if ("_PictureBullets".equals(this.bookmarkNames[i])) {
                        continue;
                    }

                    // The prefix test is case-insensitive, and the name is normalised to the
                    // "_Hlk" spelling with the rest kept as-is; for example, "_HLK123" becomes
                    // "_Hlk123".
                    if (name.startsWith("_HLK")) {
                        this.bookmarkNames[i] =
                                ("_Hlk" + this.bookmarkNames[i].substring(4));
                    } else if (name.startsWith("OLE_LINK")) {
                        // OLE_LINK bookmarks are emitted only when their name appears in
                        // oleLinkNames. Every matching entry is removed, which is why j is not
                        // advanced after a removal.
                        if (this.oleLinkNames == null) {
                            continue;
                        }

                        boolean found = false;
                        int j = 0;
                        while (j < this.oleLinkNames.size()) {
                            if (this.bookmarkNames[i].equals(this.oleLinkNames.elementAt(j))) {
                                this.oleLinkNames.removeElementAt(j);
                                found = true;
                                continue;
                            }
                            ++j;
                        }
                        if (!found) {
                            continue;
                        }
                    }

                    // A reversed range is collapsed to an empty one at its end position.
                    if (this.bookmarkStarts[i] > this.bookmarkEnds[i]) {
                        this.bookmarkStarts[i] = this.bookmarkEnds[i];
                    }

                    names.addElement(this.bookmarkNames[i]);
                    types.add(BookmarkSupport.getBookmarkType(this.bookmarkNames[i]));
                    starts.addElement(Long.valueOf(this.bookmarkStarts[i]));
                    ends.addElement(Long.valueOf(this.bookmarkEnds[i]));
                }
            }

            // Permission ranges are added only when both their start and end were found. Scanning
            // back from the tail, each goes right after the last entry whose start is at or before
            // its own, or at index 0 if there is none. The name is built from a fixed prefix, the
            // editor id and the permission index, with type 7.
            for (int i = 0; i < this.cellStates.permissionCount; ++i) {
                if (this.cellStates.permissionStartFound[i] && this.cellStates.permissionEndFound[i]) {
                    // keep the list ordered by start position
                    int insertionPoint = 0;
                    for (int k = names.size() - 1; k > -1; --k) {
                        Long startValue = (Long) starts.elementAt(k);
                        if (this.cellStates.permissionStarts[i] >= startValue.longValue()) {
                            insertionPoint = k + 1;
                            break;
                        }
                    }

                    names.insertElementAt("每个人^" + EditorUtil.getEditorId(-1) + ";" + i, insertionPoint);
                    types.insert(7, insertionPoint);
                    starts.insertElementAt(Long.valueOf(this.cellStates.permissionStarts[i]), insertionPoint);
                    ends.insertElementAt(Long.valueOf(this.cellStates.permissionEnds[i]), insertionPoint);
                }
            }

            // Positions are only mapped through layoutB2 here, after all ordering is done. If an
            // exception occurs part way through this loop, results keeps the bookmarks already
            // added.
            int total = names.size();
            for (int i = 0; i < total; ++i) {
                Bookmark bookmark = new Bookmark();
                bookmark.setName((String) names.elementAt(i));
                bookmark.setType(types.get(i));
                bookmark.setStart(this.layoutB2.mapOffset(((Long) starts.elementAt(i)).longValue(), false));
                bookmark.setEnd(this.layoutB2.mapOffset(((Long) ends.elementAt(i)).longValue(), false));
                results.add(bookmark);
            }
        } catch (Exception localException) {
            FcShapeLayout.logException(localException);
        }
    }

    private void addBookmarks(Vector<Bookmark> paramVector) {
        if (this.forceRefresh) {
            this.changeLog.addBookmarks(paramVector);
        } else {
            // Row 63 holds the stored bookmarks. An empty row is filled in one call; otherwise the
            // new bookmarks are appended after the existing entries and the whole set is
            // re-sorted.
            int i = this.auxRange.getRowDataLength(63);
            if (i == 0) {
                BookmarkSupport.storeBookmarks(paramVector, this.document, this.auxRange);
            } else {
                for (int j = 0; j < paramVector.size(); j++) {
                    this.auxRange.setCellObjectForFC(63, i + j, paramVector.elementAt(j));
                }
                BookmarkHandler.createManager(this.document).bookmarkQuikSort();
            }
        }
    }

    /**
     * A row that starts an area (area start offset 0) is inserted as a new row, so every stored
     * page and end index moves down by one. Any other row overwrites the contents at rowIndex in
     * place.
     */
    private void insertRows(WPDocument document, Element2[] elements, int rowIndex, DoorsSheet range, long start, long end, Element2 commentRow) {
        long offset = document.getAreaStartOffset(start);
        if (offset == 0L) {
            int i;
            if (this.pageIndexes != null) {
                for (i = 0; i < this.pageIndexes.length; ++i) {
                    this.pageIndexes[i] += 1;
                }
            }
            if (this.endIndexes != null) {
                for (i = 0; i < this.endIndexes.length; ++i) {
                    this.endIndexes[i] += 1;
                }
            }
            // Only the main sheet goes through the change log in refresh mode; other sheets are
            // modified directly, and later rows are shifted by one from start.
            if ((this.forceRefresh) && (range.getMainSheet() == range)) {
                this.changeLog.insertRow(document, range, commentRow, elements, start, end, rowIndex);
            } else {
                range.insertSysRows(rowIndex, 1);
                range.setSingleRowObjectForFC(rowIndex, elements);
                ErrorSink.shiftRows(document, 1, start);
            }

        } else {
            range.setSingleRowObjectForFC(rowIndex, elements);
        }
    }

    /**
     * Returns true only when there are at least two points, the values are not all equal, and each
     * value is strictly greater than the previous one. A step may break this rule only when the
     * preceding vertex is deleted or cleared. For example, {1,3,5} gives true, while {2,2} gives
     * false.
     */
    private boolean isStaggered(short[] numbers, TabStop[] vertices, int adjacentPoints) {
        if (adjacentPoints <= 1) {
            return false;
        }
        short i = numbers[0];
        boolean isDifferent = false;

        for (int j = 1; j < adjacentPoints; ++j) {
            if ((!isDifferent) && (numbers[j] != i)) {
                isDifferent = true;
            }
            if ((vertices[(j - 1)].deleted) || (vertices[(j - 1)].cleared) ||
                    (numbers[j] > numbers[(j - 1)])) {
                continue;
            }
            return false;
        }

        return isDifferent;
    }

    /**
     * cellTexts, longs and bookmarkPositions are parallel lists of names, starts and ends. A
     * non-empty segment that starts at or after start and ends before end is assigned idx in
     * bufferD.
     */
    private void restoreBookmarkNames(int fromSection, int idx, long start, long end) {
        try {
            int segments = -1;
            if (this.cellTexts != null) {
                segments = this.cellTexts.size();
            }

            if ((segments > 0) && (this.hasBookmarks)) {
                if ((this.nameIndex == null) || (this.bufferD == null)) {
                    this.nameIndex = new Hashtable<String, Integer>();
                }

                for (int k = 0; k < segments; ++k) {
                    String str = (String) this.cellTexts.elementAt(k);
                    long start2 = ((Long) this.longs.elementAt(k)).longValue();
                    long end2 =
                            ((Long) this.bookmarkPositions.elementAt(k)).longValue();
                    if ((end2 > start2) && (start2 >= start) && (end2 < end)) {
                        this.bufferD.set(k, idx);
                    }

                    // A name is mapped only once; the first idx registered for it is kept.
                    if (this.nameIndex.get(str) != null) {
                        continue;
                    }

                    // Matching is case-insensitive and limited to fromSection. The search stops at
                    // the first bookmark with that name, even when that bookmark's range does not
                    // qualify.
                    for (int row = 0; row < this.bookmarkCount; ++row) {
                        if (this.bookmarkLevels[row] != fromSection
                                || !this.bookmarkNames[row].equalsIgnoreCase(str)) {
                            continue;
                        }

                        if (this.bookmarkActive[row] && this.bookmarkFlags[row]
                                && this.bookmarkEnds[row] >= this.bookmarkStarts[row]
                                && this.bookmarkStarts[row] >= start && this.bookmarkEnds[row] < end) {
                            this.nameIndex.put(str, Integer.valueOf(idx));
                        }

                        break;
                    }
                }
            }
        } catch (Exception localException) {
            FcShapeLayout.logException(localException);
        }
    }

    /**
     * In refresh mode the element goes to the change log; otherwise it is stored in row 105 at the
     * given name index.
     */
    private void setCellObject(Element2 element, int nameIndex, DoorsSheet range) {
        if (this.forceRefresh) {
            this.changeLog.setCellObject(element, nameIndex);
        } else {
            range.setCellObjectForFC(105, nameIndex, element);
        }
    }

}
