package emo.fc.f.writer;

import app.convert.DocBuilder;
import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.ConvertException;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.fc.document.CompoundDocumentReader;
import emo.fc.LayoutTable;
import emo.commonkit.BitFlags;
import emo.fc.CellState;
import emo.fc.LayoutEngine;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeBuilder;
import emo.frame.shape.ShapeFactory;
import emo.frame.shape.ShapeHelper;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Holds the conversion state for one document. It reads paragraph and run property pages from
 * stream and lays the text out entry by entry.
 */
public class BookmarkSync implements DocBuilder {

    protected int textStart;
    private SectionState currentSection;
    public Vector fieldList;
    protected int textEnd;
    private boolean inTable;
    protected boolean[] handlerTypesSet;
    protected int footnoteStart;
    private IntList columnWidths;
    protected String[] styleNames;
    protected int[] styleIndexes;
    protected int footnoteEnd;
    private IntList rowHeights;
    protected boolean hasStyles;
    protected int headerStart;
    private int tableDepth;
    private int commentEnd;
    private boolean inHeader;
    protected ListEntry[] fonts;
    protected boolean flagF;
    protected boolean flagE;
    protected int headerEnd;
    protected int viewType;
    protected int annotationStart;
    private int pendingCount;
    protected String[] authorNames;
    private int columnIndex;
    private ShapeFactory shapeLayout;
    private boolean cellInit;
    protected boolean hasAnnotations;
    private ShapeBuilder shapeBuilder;
    private boolean[] cellDirty;
    protected String[] annotationIds;
    private ArrayList<RunReader> outputLines;
    private ArrayList<ESimpleAttributeSet> attributeSets;
    public boolean changed;
    protected long[] blockEnds;
    private ArrayList<ObjectRef> objectRefs;
    protected int layoutY;
    public IntList cellAttrs;
    protected boolean[] bookmarkFlags;
    private long anchorOffset;
    public Vector<Byte> byteListA;
    protected long[] blockStarts;
    private ArrayList<PendingItem> pendingItems;
    private long baseX;
    public Vector<Byte> byteListB;
    protected boolean[] annotationDone;
    private ArrayList<FieldParser> parserPool;
    private long anchorLimit;
    public int countA;
    protected Vector<Long> bookmarkPositions;
    private ArrayList<BlockItem> blockItems;
    private long endPosition;
    public int countB;
    protected IntList fieldStarts;
    protected LayoutTable layoutTable;
    private long levelKeyA;
    public int countC;
    protected IntList fieldEnds;
    protected byte[] bytesB;
    public WPDocument document;
    public Vector<FieldInfo> fieldInfos;
    protected Vector<Long> commentTimes;
    private boolean isModified;
    public DoorsSheet cellHost;
    public Vector<Field> fieldListAlt;
    private Vector<FieldParser> itemVector;
    protected DoorsSheet attrSheet;
    public Vector<Field> fieldListB;
    protected boolean hasFields;
    private boolean forceRefresh;
    protected DoorsWorkbook workbook;
    public Hashtable<Field, FieldInfo> fieldInfoMap;
    protected boolean hasHyperlinks;
    private byte[] blockBuffer;
    protected SharedAttrLib attrSource;
    public boolean hasBookmarks;
    private ShapeFactory pageShape;
    private byte[] buffer;
    protected SpreadsheetBook spreadsheet;
    public int countD;
    protected int layoutH;
    protected WPStyleManager styleManager;
    public boolean flagA;
    protected int offsetC;
    protected LayoutEngine layoutA;
    public String[] bookmarkNames;
    protected IntList bufferE;
    protected LayoutEngine layoutB;
    public long[] bookmarkStarts;
    protected IntList bufferF;
    private RandomAccessStream stream;
    protected CellState layoutB2;
    public long[] bookmarkEnds;
    protected IntList bookmarkTable;
    private RandomAccessStream tableStream;
    public int[] bookmarkLevels;
    protected IntList bufferH;
    private RandomAccessStream dataStream;
    public int[] bookmarkEndLevels;
    private int rowOffset;
    protected PartContext partContext;
    public boolean[] bookmarkActive;
    private int colOffset;
    protected CellStates cellStates;
    private Worksheet cellHandler;
    public boolean[] bookmarkDone;
    public Hashtable<Integer, Long> startOffsets;
    protected ParagraphReader linker;
    private DoorsSheet cellSheetSource;
    public boolean[] bookmarkHidden;
    public Hashtable<Integer, Long> endOffsets;
    private int rowIndex;
    private FieldParser currentLine;
    private int colIndex;
    public int[] pageIndexes;
    protected Hashtable<Integer, Integer> levelMap;
    private RunReader currentRun;
    private int[] columnBounds;
    public int countE;
    protected Hashtable<Integer, Integer> indentMap;
    private RunReader lastObject;
    private byte[] rawData;
    public Vector<String> oleLinkNames;
    protected LinkedList<ShapeObject> pendingLinks;
    private boolean finished;
    private short flagBits;
    private Vector<int[]> intArrays;
    public Vector<Long> longs;
    protected boolean hasNotes;
    protected boolean hasComments;
    private Hashtable<Integer, Vector> levelStacks;
    public Vector<Long> linkOffsets;
    protected boolean hasShapes;
    protected int[] lineStarts;
    private Vector rangeList;
    public IntList noteRefs;
    private ArrayList<ShapeObject> floatingObjects;
    private int layoutWidth;
    private Hashtable<Integer, Vector<FieldParser>> handlers;
    public Hashtable<String, Integer> nameIndex;
    protected ArrayList<short[]> tabStops;
    private Vector<FieldParser> pendingParsers;
    public IntList noteTexts;
    public ArrayList<int[]> cellSpans;
    private int offsetIndex;
    private Hashtable<Integer, Vector<BasicRange>> rangeTable;
    public HyperLink hyperLink;
    public Calendar calendar;
    private int[] breakStarts;
    protected int charOffset;
    private Vector<BasicRange> auxRanges;
    public Vector<HyperLink> hyperLinks;
    private int[] breakEnds;
    protected int blockPos;
    public int[] breakPositions;
    private int[] breakLevels;
    protected int posIndex;
    public int bookmarkCount;
    int bookmarkEndIdx;
    protected int lastTop;
    private long levelKeyB;
    public IntList cellRefs;
    protected float[] floatsA;
    protected int pageLimit;
    private boolean autoWriteRows;
    public Vector<String> cellTexts;
    protected float[] floatsB;
    protected int marginLeft;
    public int indexA;
    protected ShapeHelper shapeHelper;
    protected int marginRight;
    private Hashtable<Integer, Integer> widthMap;
    protected boolean hasHeaders;
    protected IntList noteTable;
    protected int marginTop;
    protected boolean hasFooters;
    protected HashMap<Integer, Float> rowHeightMap;
    protected int marginBottom;
    private IntList columnStyles;
    protected boolean hasTables;
    protected long textLength;
    protected int gutter;
    private SectionState previousSection;
    protected int sectionCount;
    private int baseY = 111;
    private int baseYPrev = 111;
    private boolean autoflag = true;
    private int baseGap = 251;
    private int auxRowCount = 251;
    private Hashtable<Integer, Hashtable<Integer, Integer>> attrMap = new Hashtable<>();
    private Hashtable<Integer, IntList> cellCache = new Hashtable<>();
    public String fileName = "";
    private Vector<FieldParser> headerParsers = new Vector<>();
    private Vector<FieldParser> footerParsers = new Vector<>();
    protected int commentLength = -1;
    private long cursorFlags = 5764607523034234880L;
    protected int defaultStyle = 251;
    private int defaultStyleB = 251;
    private HandlerLists[] cellLayouts = null;
    private boolean[] sectionFlags = new boolean[6];
    private DosRecord.ChangeLog changeLogInit = new DosRecord.ChangeLog();
    private int counterX = 0;
    private int counterY = 0;
    private int counterZ = 0;
    private int bufferPos = 0;
    private int counterB = 0;
    private int counterC = 0;
    private int counterD = 0;
    private int counterE = 0;
    private int counterF = 0;
    private int cursorH = 0;
    private int cursorI = 0;
    private int runIndex = 0;
    private int lineCount = 0;
    private int segmentStart = 0;
    private int segmentEnd = 0;
    private int segmentWidth = 0;
    public CompoundDocumentReader editorC;
    private String filePath;

    public BookmarkSync() {

    }

    /**
     * Keeps lines by default. fileName is only the file's name, while filePath is the full path.
     */
    public BookmarkSync(CompoundDocumentReader reader, File file) {
        this(reader, file, true);
    }

    public BookmarkSync(CompoundDocumentReader reader, File file, boolean keepLines) {
        this.editorC = reader;
        file.getParent();
        this.fileName = file.getName();
        this.filePath = file.getPath();
        setKeepLines(keepLines);
    }

    public BookmarkSync(CompoundDocumentReader reader, String path) {
        this(reader, path, true);
    }

    /**
     * For a path string, fileName and filePath both hold the whole string.
     */
    public BookmarkSync(CompoundDocumentReader reader, String path, boolean keepLines) {
        this.editorC = reader;
        this.fileName = path;
        this.filePath = path;
        setKeepLines(keepLines);
    }

    /**
     * Trims trailing zero entries from bufferE and the same number from the end of bookmarkTable.
     * It then aligns the two so that bufferE.size() == bookmarkTable.size() - 2. Exceptions are
     * only logged, so the lists can be left partly aligned.
     */
    private void syncBufferEWithBookmarkTable() {
        try {
            int tableEnd = this.bookmarkTable.size() - 2;
            int index = this.bufferE.size();
            int trimmed = 0;

            // drop trailing pairs of empty entries
            while (index > 0) {
                // Index 0 is never removed. Example: [5,0,0,0] becomes [5,0] with trimmed = 2.
                --index;
                if (index <= 0)
                    break;
                if (this.bufferE.get(index) != 0 || this.bufferE.get(index - 1) != 0)
                    break;
                this.bufferE.remove(index);
                ++trimmed;
            }

            tableEnd++;
            // Removes from the highest index downward, so each removal leaves the lower indexes in
            // place. Example: a table of 6 loses indexes 5 and 4.
            for (int i = tableEnd; i > tableEnd - trimmed; i--) {
                this.bookmarkTable.remove(i);
            }

            index = this.bufferE.size();
            tableEnd = this.bookmarkTable.size() - 2;
            if (tableEnd == index)
                return;
            // bufferE is too long, so its tail is removed down to tableEnd entries.
            if (tableEnd < index)
                while (index > tableEnd) {
                    this.bufferE.remove(tableEnd);
                    --index;
                }
            else
                for (; index < tableEnd; --tableEnd)
                    this.bookmarkTable.remove(index);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Same size alignment as syncBufferEWithBookmarkTable, without the trimming: bufferF ends two
     * entries shorter than bufferH.
     */
    private void syncBufferFWithBufferH() {
        try {
            int tableEnd = this.bufferH.size() - 2;
            int size = this.bufferF.size();
            if (tableEnd == size)
                return;
            if (tableEnd < size)
                while (size > tableEnd) {
                    this.bufferF.remove(tableEnd);
                    --size;
                }
            else
                for (; size < tableEnd; --tableEnd)
                    this.bufferH.remove(size);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * The last byte of the page read into blockBuffer holds the paragraph count. readBytes must
     * have filled flagBits bytes before this call.
     */
    private int readParagraphCount() throws ConvertException {
        int count = this.blockBuffer[this.flagBits - 1];
        // Rejects a count whose layout cannot fit the page: count + 1 four-byte boundaries plus
        // count 13-byte entries. Example: count 10 needs 44 + 130 = 174 bytes. A count byte of 128
        // or more reads as negative and is rejected too.
        if (count < 0 || 4 * (count + 1) + 13 * count > this.blockBuffer.length)
            throw new ConvertException(3);
        return count;
    }

    private int readRunCount() throws ConvertException {
        int count = this.buffer[this.flagBits - 1];
        // Run pages hold count + 1 four-byte boundaries plus one byte per run. Example: count 20
        // needs 84 + 20 = 104 bytes.
        if (count < 0 || 4 * (count + 1) + count > this.buffer.length)
            throw new ConvertException(3);
        return count;
    }

    /**
     * Lays out the entries in fonts, starting at runIndex, until the vertical budget is used up.
     * limit is measured against baseY relative to its value on entry. runIndex, currentLine,
     * lineCount and the segment fields are kept on the instance, so a call that returns early
     * leaves them ready for the next call. assignCellPositions and setKeepLines(true) run only
     * when every entry has been laid out.
     */
    private final void layoutParagraphs(int limit) throws IOException, ConvertException {
        int startY = this.baseY;
        int[] paraPages = this.cellStates.paragraphPages();
        int[] paraBounds = this.cellStates.paragraphBounds();
        int[] runPages = this.cellStates.runPages();
        int[] runBounds = this.cellStates.runBounds();
        int lastBound = paraBounds[paraBounds.length - 1];
        // On the first entry of a call, forceRefresh keeps the saved lineCount and segment
        // positions. Every later entry starts from its own start.
        boolean resetPositions = !this.forceRefresh;
        int entryCount = this.fonts.length;

        while (this.runIndex < entryCount) {
            this.offsetIndex = this.runIndex;
            this.finished = false;
            if (this.currentLine == null) {
                this.currentLine = this.borrowM();
                this.currentLine.cursor = this.fonts[this.runIndex].start;
            }

            if (!this.fonts[this.runIndex].runsOnly && this.fonts[this.runIndex].start <= lastBound) {
                if (resetPositions) {
                    this.segmentStart = this.lineCount = this.fonts[this.runIndex].start;
                    this.segmentEnd = 0;
                    this.segmentWidth = 0;
                }

                paragraphs:
                while (true) {
                    // find the paragraph property page that holds the current position
                    for (int page = 0; page < paraPages.length; ++page) {
                        // paraBounds holds one more value than paraPages; page p covers
                        // [paraBounds[p], paraBounds[p + 1]). If no page matches, cursorI keeps
                        // its previous value.
                        if (this.lineCount >= paraBounds[page] && this.lineCount < paraBounds[page + 1]) {
                            this.cursorI = page;
                            break;
                        }
                    }

                    // Page number times page size. The same page is read again on every pass of
                    // this loop.
                    this.stream.skip(paraPages[this.cursorI] * this.flagBits);
                    this.stream.readBytes(this.blockBuffer, 0, this.flagBits);
                    this.counterB = this.readParagraphCount();
                    this.counterZ = 0;

                    scan:
                    for (int para = 0; para <= this.counterB; ++para) {
                        int paraEnd = BitFlags.toInt(this.blockBuffer[this.counterZ++], this.blockBuffer[this.counterZ++], this.blockBuffer[this.counterZ++], this.blockBuffer[this.counterZ++]);
                        this.segmentEnd = paraEnd;
                        int position = this.lineCount;
                        if (paraEnd > position) {
                            this.segmentStart = position;
                            // Runs are clipped to the entry end. Reaching it leaves the whole
                            // paragraph loop before paragraph properties are read, so this
                            // paragraph stays open.
                            if (paraEnd > this.fonts[this.runIndex].end) {
                                // the paragraph reaches past this entry: only collect runs up to the entry end
                                while (true) {
                                    // Each pass advances segmentStart. When a page runs out before
                                    // the entry end, the lookup lands on the following run page.
                                    for (int page = 0; page < runPages.length; ++page) {
                                        if (this.segmentStart >= runBounds[page] && this.segmentStart < runBounds[page + 1]) {
                                            this.cursorH = page;
                                            break;
                                        }
                                    }

                                    this.stream.skip(runPages[this.cursorH] * this.flagBits);
                                    this.stream.readBytes(this.buffer, 0, this.flagBits);
                                    this.counterC = this.readRunCount();
                                    this.bufferPos = 0;

                                    for (int run = 0; run <= this.counterC; ++run) {
                                        this.segmentWidth = BitFlags.toInt(this.buffer[this.bufferPos++], this.buffer[this.bufferPos++], this.buffer[this.bufferPos++], this.buffer[this.bufferPos++]);
                                        if (this.segmentWidth > this.segmentStart) {
                                            this.currentRun = this.borrowO();
                                            this.currentRun.start = this.segmentStart;
                                            this.currentRun.end = this.segmentWidth < this.fonts[this.runIndex].end ? this.segmentWidth : this.fonts[this.runIndex].end;
                                            this.segmentStart = this.segmentWidth;
                                            // The run property bytes follow the counterC + 1
                                            // four-byte boundaries, one byte per run. run - 1 is
                                            // used because boundary run closes the run before it.
                                            int offset = (this.buffer[(this.counterC + 1) * 4 + run - 1] + 256) % 256 * 2;
                                            if (offset > 0 && offset < 510)
                                                this.linker.readRunProperties(this.buffer, offset, this.fonts[this.runIndex].usesSharedAttrs ? this.cellStates.sharedAttrs.get(this.fonts[this.runIndex].sharedAttrKey) : this.fonts[this.runIndex].attrs, this.currentRun, this.currentLine.attrs);
                                            else
                                                this.linker.readRunProperties(null, offset, this.fonts[this.runIndex].usesSharedAttrs ? this.cellStates.sharedAttrs.get(this.fonts[this.runIndex].sharedAttrKey) : this.fonts[this.runIndex].attrs, this.currentRun, this.currentLine.attrs);

                                            this.currentRun.simple = this.fonts[this.runIndex].simple;
                                            this.currentLine.runs.addElement(this.currentRun);
                                            if (this.segmentWidth >= this.fonts[this.runIndex].end) {
                                                break paragraphs;
                                            }
                                        }
                                    }
                                }
                            }

                            // This is set before the paragraph properties are read, so the reader
                            // sees where the paragraph ends.
                            this.currentLine.count = paraEnd;
                            // each paragraph entry is 13 bytes; the entry belongs to the previous boundary
                            int propIndex = 4 * (this.counterB + 1) + 13 * (para - 1);
                            // (b + 256) % 256 reads the byte as unsigned, so 0xFF gives 255 and an
                            // offset of 510. Only offsets 2..508 pass page data to the reader.
                            // Anything else passes null, which falls back to the entry's
                            // attributes.
                            int offset = propIndex >= 0 ? (this.blockBuffer[propIndex] + 256) % 256 * 2 : 0;
                            if (offset > 0 && offset < 510)
                                this.linker.readParagraphProperties(this.blockBuffer, offset, this.fonts[this.runIndex].usesSharedAttrs ? this.cellStates.sharedAttrs.get(this.fonts[this.runIndex].sharedAttrKey) : this.fonts[this.runIndex].attrs, this.dataStream, this.currentLine);
                            else
                                this.linker.readParagraphProperties(null, offset, this.fonts[this.runIndex].usesSharedAttrs ? this.cellStates.sharedAttrs.get(this.fonts[this.runIndex].sharedAttrKey) : this.fonts[this.runIndex].attrs, this.dataStream, this.currentLine);

                            if (!this.isFlagSet()) {
                                LayoutEngine engine = this.layoutA;
                                if (engine.find(engine, -10) != -1)
                                    this.setFlag(true);
                            }

                            // Collects the runs of the paragraph ending at segmentEnd, clipping
                            // the last one to it. It repeats across run pages until a run reaches
                            // segmentEnd.
                            while (true) {
                                for (int page = 0; page < runPages.length; ++page) {
                                    if (this.segmentStart >= runBounds[page] && this.segmentStart < runBounds[page + 1]) {
                                        this.cursorH = page;
                                        break;
                                    }
                                }

                                this.stream.skip(runPages[this.cursorH] * this.flagBits);
                                this.stream.readBytes(this.buffer, 0, this.flagBits);
                                this.counterC = this.readRunCount();
                                this.bufferPos = 0;

                                for (int run = 0; run <= this.counterC; ++run) {
                                    this.segmentWidth = BitFlags.toInt(this.buffer[this.bufferPos++], this.buffer[this.bufferPos++], this.buffer[this.bufferPos++], this.buffer[this.bufferPos++]);
                                    if (this.segmentWidth > this.segmentStart) {
                                        this.currentRun = this.borrowO();
                                        this.currentRun.start = this.segmentStart;
                                        this.currentRun.end = this.segmentWidth < this.segmentEnd ? this.segmentWidth : this.segmentEnd;
                                        this.segmentStart = this.segmentWidth;
                                        int runOffset = (this.buffer[(this.counterC + 1) * 4 + run - 1] + 256) % 256 * 2;
                                        if (runOffset > 0 && runOffset < 510)
                                            this.linker.readRunProperties(this.buffer, runOffset, this.fonts[this.runIndex].usesSharedAttrs ? this.cellStates.sharedAttrs.get(this.fonts[this.runIndex].sharedAttrKey) : this.fonts[this.runIndex].attrs, this.currentRun, this.currentLine.attrs);
                                        else
                                            this.linker.readRunProperties(null, runOffset, this.fonts[this.runIndex].usesSharedAttrs ? this.cellStates.sharedAttrs.get(this.fonts[this.runIndex].sharedAttrKey) : this.fonts[this.runIndex].attrs, this.currentRun, this.currentLine.attrs);

                                        this.currentRun.simple = this.fonts[this.runIndex].simple;
                                        this.currentLine.runs.addElement(this.currentRun);
                                        if (this.segmentWidth >= this.segmentEnd) {
                                            // This is the budget for the next paragraph. limit
                                            // becomes Integer.MAX_VALUE when charOffset equals
                                            // lastTop before layoutNextItem, or when charOffset
                                            // has passed lastTop afterwards. Once that happens,
                                            // the rest of this call is no longer cut short by
                                            // height.
                                            int nextLimit = Integer.MAX_VALUE;
                                            if (this.charOffset == this.lastTop)
                                                limit = Integer.MAX_VALUE;

                                            this.layoutNextItem();
                                            if (this.charOffset <= this.lastTop || limit >= Integer.MAX_VALUE)
                                                nextLimit = limit;

                                            // pendingCount lives on the instance, so the
                                            // every-tenth-paragraph call also counts across calls.
                                            ++this.pendingCount;
                                            if (this.pendingCount == 10) {
                                                this.pendingCount = 0;
                                                this.noOp();
                                            }

                                            // layoutNextItem may leave currentLine null, so a
                                            // fresh one is borrowed in that case. Otherwise the
                                            // line object is reset and reused.
                                            this.lineCount = this.segmentEnd;
                                            if (this.currentLine == null)
                                                this.currentLine = this.borrowM();
                                            else
                                                this.currentLine.reset();

                                            this.currentLine.cursor = this.lineCount;
                                            limit = nextLimit;
                                            // Leaving scan makes the outer loop look up the
                                            // paragraph page again from the new lineCount.
                                            break scan;
                                        }
                                    }
                                }
                            }
                        }

                        // last boundary of the last page: the remaining text only gets runs
                        if (paraEnd <= position && this.cursorI == paraPages.length - 1 && para == this.counterB) {
                            tail:
                            while (true) {
                                for (int page = 0; page < runPages.length; ++page) {
                                    if (position >= runBounds[page] && position < runBounds[page + 1]) {
                                        this.cursorH = page;
                                        break;
                                    }
                                }

                                this.stream.skip(runPages[this.cursorH] * this.flagBits);
                                this.stream.readBytes(this.buffer, 0, this.flagBits);
                                this.counterC = this.readRunCount();
                                this.bufferPos = 0;
                                // position is a local copy here. lineCount does not advance, and
                                // finished ends both scan and paragraphs for this entry.
                                boolean more = false;
                                int run = 0;
                                while (true) {
                                    if (run <= this.counterC) {
                                        int runEnd = BitFlags.toInt(this.buffer[this.bufferPos++], this.buffer[this.bufferPos++], this.buffer[this.bufferPos++], this.buffer[this.bufferPos++]);
                                        if (runEnd > position) {
                                            this.currentRun = this.borrowO();
                                            this.currentRun.start = position;
                                            this.currentRun.end = runEnd < this.fonts[this.runIndex].end ? runEnd : this.fonts[this.runIndex].end;
                                            // & 0xff gives the same value as (b + 256) % 256 in
                                            // the other run loops.
                                            int runOffset = (this.buffer[(this.counterC + 1) * 4 + run - 1] & 0xff) * 2;
                                            if (runOffset > 0 && runOffset < 510)
                                                this.linker.readRunProperties(this.buffer, runOffset, this.fonts[this.runIndex].usesSharedAttrs ? this.cellStates.sharedAttrs.get(this.fonts[this.runIndex].sharedAttrKey) : this.fonts[this.runIndex].attrs, this.currentRun, this.currentLine.attrs);
                                            else
                                                this.linker.readRunProperties(null, runOffset, this.fonts[this.runIndex].usesSharedAttrs ? this.cellStates.sharedAttrs.get(this.fonts[this.runIndex].sharedAttrKey) : this.fonts[this.runIndex].attrs, this.currentRun, this.currentLine.attrs);

                                            this.currentRun.simple = this.fonts[this.runIndex].simple;
                                            this.currentLine.runs.addElement(this.currentRun);
                                            if (runEnd >= this.fonts[this.runIndex].end) {
                                                break;
                                            }

                                            position = runEnd;
                                            more = true;
                                        }
                                        run++;
                                        continue;
                                    }
                                    if (more) {
                                        // At least one run was taken from this page, so the lookup
                                        // repeats with the advanced position. A page that yields
                                        // nothing ends the tail.
                                        continue tail;
                                    }
                                    break;
                                }
                                this.finished = true;
                                break;
                            }
                        }

                        if (this.finished) {
                            break;
                        }
                    }

                    // The entry is complete once the paragraph cursor sits exactly on its end, or
                    // once the tail collected the final runs.
                    if (this.lineCount == this.fonts[this.runIndex].end || this.finished) {
                        break;
                    }

                    // This returns with runIndex unchanged. The next call restarts this entry from
                    // its start unless forceRefresh is set. Only entry 0 can be cut off mid-entry;
                    // the others are checked after they finish.
                    if (this.runIndex == 0 && this.baseY - startY >= limit) {
                        this.flushPendingRange();
                        return;
                    }

                    // Stops a position past the last paragraph boundary with error 3.
                    if (this.lineCount > lastBound) {
                        throw new ConvertException(3);
                    }
                }
            } else {
                // Entries flagged runsOnly, or starting past the last paragraph boundary, get runs
                // but no paragraph properties. Each pass continues from the end of the last run
                // taken.
                int position = this.fonts[this.runIndex].start;
                boolean more;

                runs:
                do {
                    for (int page = 0; page < runPages.length; ++page) {
                        if (position >= runBounds[page] && position < runBounds[page + 1]) {
                            this.cursorH = page;
                            break;
                        }
                    }

                    this.stream.skip(runPages[this.cursorH] * this.flagBits);
                    this.stream.readBytes(this.buffer, 0, this.flagBits);
                    this.counterC = this.readRunCount();
                    this.bufferPos = 0;
                    more = false;

                    for (int run = 0; run <= this.counterC; ++run) {
                        int runEnd = BitFlags.toInt(this.buffer[this.bufferPos++], this.buffer[this.bufferPos++], this.buffer[this.bufferPos++], this.buffer[this.bufferPos++]);
                        if (runEnd > position) {
                            this.currentRun = this.borrowO();
                            this.currentRun.start = position;
                            this.currentRun.end = runEnd < this.fonts[this.runIndex].end ? runEnd : this.fonts[this.runIndex].end;
                            int offset = (this.buffer[4 * (this.counterC + 1) + run - 1] + 256) % 256 * 2;
                            if (offset > 0 && offset < 510)
                                this.linker.readRunProperties(this.buffer, offset, this.fonts[this.runIndex].usesSharedAttrs ? this.cellStates.sharedAttrs.get(this.fonts[this.runIndex].sharedAttrKey) : this.fonts[this.runIndex].attrs, this.currentRun, this.currentLine.attrs);
                            else
                                this.linker.readRunProperties(null, offset, this.fonts[this.runIndex].usesSharedAttrs ? this.cellStates.sharedAttrs.get(this.fonts[this.runIndex].sharedAttrKey) : this.fonts[this.runIndex].attrs, this.currentRun, this.currentLine.attrs);

                            this.currentRun.simple = this.fonts[this.runIndex].simple;
                            this.currentLine.runs.addElement(this.currentRun);
                            if (runEnd >= this.fonts[this.runIndex].end) {
                                break runs;
                            }

                            position = runEnd;
                            more = true;
                        }
                    }
                } while (more);
            }

            ++this.runIndex;
            // This fires once, after the second-to-last entry, so it runs before the last entry is
            // laid out. With a single entry, runIndex never equals 0 here.
            if (this.runIndex == entryCount - 1)
                this.applyParagraphAttrs(this.fonts[this.fonts.length - 1], this.cellStates.paragraphAttrs[this.cellStates.paragraphAttrs.length - 1]);

            // The budget check runs after every completed entry, so a single entry may overshoot
            // limit by its full height.
            if (this.baseY - startY >= limit) {
                this.flushPendingRange();
                return;
            }

            resetPositions = true;
        }

        this.flushPendingRange();
        // baseY is lowered by the record offset first. The header sheet is then placed at that
        // adjusted value.
        int headerY = this.baseY -= this.getDos().offset;
        // Cell styles apply only when both breakPositions and cellLayouts are present. Otherwise
        // the header sheet is set up and baseY moves down by 6.
        if (this.breakPositions != null && this.cellLayouts != null) {
            this.applyCellStyles();
        } else {
            TextUtils2.initHeaderSheet(this.document, this.cellHost, headerY);

            this.baseY += 6;
        }

        this.assignCellPositions();
        this.setKeepLines(true);
    }
}
