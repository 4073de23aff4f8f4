package emo.fc.f.writer;

import app.convert.DocBuilder;
import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.ConvertException;
import emo.commonobj.IntList;
import emo.fc.common.FcKit;
import emo.doors.BasicRange;
import emo.commonobj.DCellAttr;
import emo.simpletext.model.AttributeUtil;
import emo.spreadsheet.Cell;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.table.model.FTModel;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.fc.document.CompoundDocumentReader;
import com.android.java.awt.Color;
import emo.commonkit.BitFlags;
import emo.commonkit.FillPaintKit;
import emo.fc.CellState;
import emo.fc.LayoutEngine;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeBuilder;
import emo.frame.shape.ShapeFactory;
import emo.frame.shape.ShapeConverter;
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
import emo.simpletext.model.ComposeElement;
import emo.wp.control.TextObject;
import app.editor.ShapeEditor;
import emo.commonkit.TextAttrUtil;
import emo.fc.table.BookmarkSupport;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.CellAttrSource;
import emo.main.MainControl;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.field.FieldHandler;
import text.chars.ScaleFactors;
import doc.model.api.Element2;
import emo.simpletext.model.ElementFactory;
import emo.fc.f.writer.ConvertListener;
import emo.wp.control.EditorUtil;
import emo.wp.funcs.bookmark.BookmarkHandler;
import app.table.model.Table;
import app.doc.util.ShortTableSearch;
import app.solid.ListLevel;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.control.TextControl;
import app.solid.BulletCellObject;
import emo.wp.pastelink.PasteLinkHandler;
import text.chars.CharCodes;
import emo.commonkit.CommonFiles;
import app.util.ErrorLogger;
import emo.commonkit.font.FontInfo;
import emo.commonkit.font.FontUtil;
import emo.doors.DoorsRegistry;
import emo.doors.info.SheetOptions;
import emo.fc.document.NameManager;
import emo.fc.document.SummaryInfoReader;
import emo.frame.shape.ShapeReader;

/**
 * Holds the conversion state for one document. It reads paragraph and run property pages from
 * stream and lays the text out entry by entry.
 */
public class BookmarkSync implements DocBuilder {

    protected int textStart;
    private ESimpleAttributeSet currentSection;
    public Vector<Field> fieldList;
    protected int textEnd;
    private boolean inTable;
    private boolean[] handlerTypesSet = new boolean[6];
    protected int footnoteStart;
    float[] columnWidths;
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
    private int pendingCount = 0;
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
    public Vector<Byte> fieldMarkTypes;
    protected long[] blockStarts;
    private ArrayList<ObjectRef> pendingItems;
    public Vector<Byte> fieldFlags;
    protected boolean[] annotationDone;
    private ArrayList<FieldParser> parserPool;
    private long anchorLimit;
    public int countA;
    protected Vector<Long> oleLinkEnds;
    private ArrayList<TabStop> blockItems;
    private long endPosition;
    public int countB;
    protected IntList fieldStarts;
    protected LayoutEngine layoutTable;
    private long levelKeyA;
    public int linkFieldDepth;
    protected IntList fieldEnds;
    protected byte[] bytesB;
    public WPDocument document;
    public Vector<FieldRecord> fieldInfos;
    protected Vector<Long> commentTimes;
    private boolean isModified;
    public DoorsSheet cellHost;
    public Vector<Field> fieldListAlt;
    private Vector<FieldParser> itemVector = new Vector<>();
    protected DoorsSheet attrSheet;
    public Vector<Field> fieldListB;
    protected boolean hasFields;
    private boolean forceRefresh;
    protected DoorsWorkbook workbook;
    public Hashtable<Field, FieldRecord> fieldInfoMap;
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
    public boolean inLinkField;
    protected int offsetC;
    protected LayoutEngine layoutA;
    public String[] bookmarkNames;
    protected IntList textBoxShapes;
    protected LayoutEngine layoutB;
    public long[] bookmarkStarts;
    protected IntList headerTextBoxShapes;
    private RandomAccessStream stream;
    protected CellState positionTable;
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
    public Vector<String> oleLinkBookmarks;
    protected LinkedList<ShapeObject> pendingLinks;
    private boolean finished;
    private short flagBits;
    private Vector<int[]> intArrays;
    public Vector<Long> oleLinkStarts;
    protected boolean hasNotes;
    protected boolean hasComments;
    private Hashtable<Integer, Vector> levelStacks;
    public Vector<Long> linkOffsets;
    protected boolean hasShapes;
    protected int[] lineStarts;
    ArrayList<int[]> rangeList;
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
    int[] bookmarkEndIdx;
    protected int lastTop;
    private long levelKeyB;
    public IntList cellRefs;
    protected float[] floatsA;
    protected int pageLimit;
    private boolean autoWriteRows;
    public Vector<String> oleLinkNames;
    protected float[] floatsB;
    protected int marginLeft;
    public int fieldCount;
    protected ShapeConverter shapeHelper;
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
    private ESimpleAttributeSet previousSection;
    protected int sectionCount;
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
     * Trims trailing zero entries from textBoxShapes and the same number from the end of bookmarkTable.
     * It then aligns the two so that textBoxShapes.size() == bookmarkTable.size() - 2. Exceptions are
     * only logged, so the lists can be left partly aligned.
     */
    private void syncTextBoxShapesWithBookmarkTable() {
        try {
            int tableEnd = this.bookmarkTable.size() - 2;
            int index = this.textBoxShapes.size();
            int trimmed = 0;

            // drop trailing pairs of empty entries
            while (index > 0) {
                // Index 0 is never removed. Example: [5,0,0,0] becomes [5,0] with trimmed = 2.
                --index;
                if (index <= 0)
                    break;
                if (this.textBoxShapes.get(index) != 0 || this.textBoxShapes.get(index - 1) != 0)
                    break;
                this.textBoxShapes.remove(index);
                ++trimmed;
            }

            tableEnd++;
            // Removes from the highest index downward, so each removal leaves the lower indexes in
            // place. Example: a table of 6 loses indexes 5 and 4.
            for (int i = tableEnd; i > tableEnd - trimmed; i--) {
                this.bookmarkTable.remove(i);
            }

            index = this.textBoxShapes.size();
            tableEnd = this.bookmarkTable.size() - 2;
            if (tableEnd == index)
                return;
            // textBoxShapes is too long, so its tail is removed down to tableEnd entries.
            if (tableEnd < index)
                while (index > tableEnd) {
                    this.textBoxShapes.remove(tableEnd);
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
     * Same size alignment as syncTextBoxShapesWithBookmarkTable, without the trimming: headerTextBoxShapes ends two
     * entries shorter than bufferH.
     */
    private void syncBufferFWithBufferH() {
        try {
            int tableEnd = this.bufferH.size() - 2;
            int size = this.headerTextBoxShapes.size();
            if (tableEnd == size)
                return;
            if (tableEnd < size)
                while (size > tableEnd) {
                    this.headerTextBoxShapes.remove(tableEnd);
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
     * limit is measured against hostRowCount relative to its value on entry. runIndex, currentLine,
     * lineCount and the segment fields are kept on the instance, so a call that returns early
     * leaves them ready for the next call. assignCellPositions and setKeepLines(true) run only
     * when every entry has been laid out.
     */
    private final void layoutParagraphs(int limit) throws IOException, ConvertException {
        int startY = this.hostRowCount;
        int[] paraPages = this.cellStates.getParagraphPages();
        int[] paraBounds = this.cellStates.paragraphBounds();
        int[] runPages = this.cellStates.getRunPages();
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
                this.currentLine = this.borrowFieldParser();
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
                    this.stream.seek(paraPages[this.cursorI] * this.flagBits);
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

                                    this.stream.seek(runPages[this.cursorH] * this.flagBits);
                                    this.stream.readBytes(this.buffer, 0, this.flagBits);
                                    this.counterC = this.readRunCount();
                                    this.bufferPos = 0;

                                    for (int run = 0; run <= this.counterC; ++run) {
                                        this.segmentWidth = BitFlags.toInt(this.buffer[this.bufferPos++], this.buffer[this.bufferPos++], this.buffer[this.bufferPos++], this.buffer[this.bufferPos++]);
                                        if (this.segmentWidth > this.segmentStart) {
                                            this.currentRun = this.borrowRunReader();
                                            this.currentRun.start = this.segmentStart;
                                            this.currentRun.end = this.segmentWidth < this.fonts[this.runIndex].end ? this.segmentWidth : this.fonts[this.runIndex].end;
                                            this.segmentStart = this.segmentWidth;
                                            // The run property bytes follow the counterC + 1
                                            // four-byte boundaries, one byte per run. run - 1 is
                                            // used because boundary run closes the run before it.
                                            int offset = (this.buffer[(this.counterC + 1) * 4 + run - 1] + 256) % 256 * 2;
                                            if (offset > 0 && offset < 510)
                                                this.linker.readRunProperties(this.buffer, offset, this.fonts[this.runIndex].shared ? this.cellStates.attrBytes.get(this.fonts[this.runIndex].index) : this.fonts[this.runIndex].data, this.currentRun, this.currentLine.attrs);
                                            else
                                                this.linker.readRunProperties(null, offset, this.fonts[this.runIndex].shared ? this.cellStates.attrBytes.get(this.fonts[this.runIndex].index) : this.fonts[this.runIndex].data, this.currentRun, this.currentLine.attrs);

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
                                this.linker.readParagraphProperties(this.blockBuffer, offset, this.fonts[this.runIndex].shared ? this.cellStates.attrBytes.get(this.fonts[this.runIndex].index) : this.fonts[this.runIndex].data, this.dataStream, this.currentLine);
                            else
                                this.linker.readParagraphProperties(null, offset, this.fonts[this.runIndex].shared ? this.cellStates.attrBytes.get(this.fonts[this.runIndex].index) : this.fonts[this.runIndex].data, this.dataStream, this.currentLine);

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

                                this.stream.seek(runPages[this.cursorH] * this.flagBits);
                                this.stream.readBytes(this.buffer, 0, this.flagBits);
                                this.counterC = this.readRunCount();
                                this.bufferPos = 0;

                                for (int run = 0; run <= this.counterC; ++run) {
                                    this.segmentWidth = BitFlags.toInt(this.buffer[this.bufferPos++], this.buffer[this.bufferPos++], this.buffer[this.bufferPos++], this.buffer[this.bufferPos++]);
                                    if (this.segmentWidth > this.segmentStart) {
                                        this.currentRun = this.borrowRunReader();
                                        this.currentRun.start = this.segmentStart;
                                        this.currentRun.end = this.segmentWidth < this.segmentEnd ? this.segmentWidth : this.segmentEnd;
                                        this.segmentStart = this.segmentWidth;
                                        int runOffset = (this.buffer[(this.counterC + 1) * 4 + run - 1] + 256) % 256 * 2;
                                        if (runOffset > 0 && runOffset < 510)
                                            this.linker.readRunProperties(this.buffer, runOffset, this.fonts[this.runIndex].shared ? this.cellStates.attrBytes.get(this.fonts[this.runIndex].index) : this.fonts[this.runIndex].data, this.currentRun, this.currentLine.attrs);
                                        else
                                            this.linker.readRunProperties(null, runOffset, this.fonts[this.runIndex].shared ? this.cellStates.attrBytes.get(this.fonts[this.runIndex].index) : this.fonts[this.runIndex].data, this.currentRun, this.currentLine.attrs);

                                        this.currentRun.simple = this.fonts[this.runIndex].simple;
                                        this.currentLine.runs.addElement(this.currentRun);
                                        if (this.segmentWidth >= this.segmentEnd) {
                                            // This is the budget for the next paragraph. limit
                                            // becomes Integer.MAX_VALUE when charOffset equals
                                            // textEnd (the end of the main text) before layoutNextItem, or when charOffset
                                            // has passed it afterwards. Once that happens,
                                            // the rest of this call is no longer cut short by
                                            // height.
                                            int nextLimit = Integer.MAX_VALUE;
                                            if (this.charOffset == this.textEnd)
                                                limit = Integer.MAX_VALUE;

                                            this.layoutNextItem();
                                            if (this.charOffset <= this.textEnd || limit >= Integer.MAX_VALUE)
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
                                                this.currentLine = this.borrowFieldParser();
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

                                this.stream.seek(runPages[this.cursorH] * this.flagBits);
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
                                            this.currentRun = this.borrowRunReader();
                                            this.currentRun.start = position;
                                            this.currentRun.end = runEnd < this.fonts[this.runIndex].end ? runEnd : this.fonts[this.runIndex].end;
                                            // & 0xff gives the same value as (b + 256) % 256 in
                                            // the other run loops.
                                            int runOffset = (this.buffer[(this.counterC + 1) * 4 + run - 1] & 0xff) * 2;
                                            if (runOffset > 0 && runOffset < 510)
                                                this.linker.readRunProperties(this.buffer, runOffset, this.fonts[this.runIndex].shared ? this.cellStates.attrBytes.get(this.fonts[this.runIndex].index) : this.fonts[this.runIndex].data, this.currentRun, this.currentLine.attrs);
                                            else
                                                this.linker.readRunProperties(null, runOffset, this.fonts[this.runIndex].shared ? this.cellStates.attrBytes.get(this.fonts[this.runIndex].index) : this.fonts[this.runIndex].data, this.currentRun, this.currentLine.attrs);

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
                    if (this.runIndex == 0 && this.hostRowCount - startY >= limit) {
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

                    this.stream.seek(runPages[this.cursorH] * this.flagBits);
                    this.stream.readBytes(this.buffer, 0, this.flagBits);
                    this.counterC = this.readRunCount();
                    this.bufferPos = 0;
                    more = false;

                    for (int run = 0; run <= this.counterC; ++run) {
                        int runEnd = BitFlags.toInt(this.buffer[this.bufferPos++], this.buffer[this.bufferPos++], this.buffer[this.bufferPos++], this.buffer[this.bufferPos++]);
                        if (runEnd > position) {
                            this.currentRun = this.borrowRunReader();
                            this.currentRun.start = position;
                            this.currentRun.end = runEnd < this.fonts[this.runIndex].end ? runEnd : this.fonts[this.runIndex].end;
                            int offset = (this.buffer[4 * (this.counterC + 1) + run - 1] + 256) % 256 * 2;
                            if (offset > 0 && offset < 510)
                                this.linker.readRunProperties(this.buffer, offset, this.fonts[this.runIndex].shared ? this.cellStates.attrBytes.get(this.fonts[this.runIndex].index) : this.fonts[this.runIndex].data, this.currentRun, this.currentLine.attrs);
                            else
                                this.linker.readRunProperties(null, offset, this.fonts[this.runIndex].shared ? this.cellStates.attrBytes.get(this.fonts[this.runIndex].index) : this.fonts[this.runIndex].data, this.currentRun, this.currentLine.attrs);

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
                this.applyParagraphAttrs(this.fonts[this.fonts.length - 1], this.cellStates.sectionAttrs[this.cellStates.sectionAttrs.length - 1]);

            // The budget check runs after every completed entry, so a single entry may overshoot
            // limit by its full height.
            if (this.hostRowCount - startY >= limit) {
                this.flushPendingRange();
                return;
            }

            resetPositions = true;
        }

        this.flushPendingRange();
        // hostRowCount is lowered by the record offset first. The header sheet is then placed at that
        // adjusted value.
        int headerY = this.hostRowCount -= this.getDos().offset;
        // Cell styles apply only when both breakPositions and cellLayouts are present. Otherwise
        // the header sheet is set up and hostRowCount moves down by 6.
        if (this.breakPositions != null && this.cellLayouts != null) {
            this.applyCellStyles();
        } else {
            TextUtils2.initHeaderSheet(this.document, this.cellHost, headerY);

            this.hostRowCount += 6;
        }

        this.assignCellPositions();
        this.setKeepLines(true);
    }

    protected int ascentHeight;

    private IntList auxList;

    protected String[] authorAbbrs;

    protected int bottomIndex;

    private int elementCount;

    private boolean hasFootnotes;

    protected int sectionOffset;

    private int commentIndex;

    protected int colCountMark;

    private long level1Flags;

    private long level4Flags;

    protected DoorsSheet textUndoManager;

    protected int frameIndex;

    protected int frameIndex2;

    private RandomAccessStream auxStream;

    protected Fib config;
    /** The file's compound document: its ObjectPool storage holds the embedded OLE objects RunReader reads. */
    public CompoundDocumentReader oleSource;

    public Hashtable<Integer, Long> cellEndPositions;

    private int counter;

    private int currentLevel;

    protected Hashtable<Integer, Integer> indexMap;

    private PartReader partReader;

    protected boolean macrosPresent;

    public IntList markList;

    int colCount;

    private int[] endIndexes;

    private int[] colBounds;

    protected int altOffset;

    int cellSeen;

    protected int partStart;

    protected int partEnd;

    protected boolean hasColumnNames;

    protected long currentFlags;

    private Vector<FieldParser> completedLines = new Vector<>();

    private Vector<FieldParser> bodyRuns = new Vector<>();

    private int lastByteCount = 0;

    // 查找第一个其读出的值大于 target 的起始索引，找不到时返回 0
    private int findBreakIndex(int start, int target) throws IOException {
        // The block address is starts[i] * flagBits. The block's last byte gives a count, and the
        // int at count * 4 inside the block is compared. With flagBits 512 and a start of 3, the
        // count is read at 2047; a count of 10 then reads the int at 1576. The last count read
        // stays in lastByteCount. This returns 0 both when nothing matches and when skipScan is
        // set.
        if (!config.skipScan) {
            int[] starts = cellStates.getRunPages();
            int length = starts.length;
            for (; start < length; start++) {
                this.stream.seek(starts[start] * flagBits + flagBits - 1);
                byte count = (byte) (lastByteCount = this.stream.readByte());
                this.stream.seek(starts[start] * flagBits + count * 4);
                if (this.stream.readInt() > target) {
                    return start;
                }
            }
        }
        return 0;
    }

    /**
     * Lays out the stream parts in the fixed order 5, 6, 2, 3, 1, 4. Each part starts at the sum
     * of the lengths before it in the order main, 1, 2, 3, 4, 5, 6. For example, with mainLength
     * 100, level1Length 20, level2Length 0, level3Length 5 and level4Length 10, level 5 starts at
     * character 135.
     */
    private void layoutBlocks() throws IOException {
        int index1;
        int index2;

        if (config.textboxLength > 0) {
            prepareLevel(5);
            int start = config.textLength + config.footnoteLength + config.headerLength + config.commentLength + config.endnoteLength;
            this.charOffset = start;
            int posA = mapPosition(start);
            int offset = this.colCount;
            int partLength;
            // Level 5 text is clamped to the last frame boundary, so records past it are not read.
            if (config.textboxLength > this.bookmarkTable.get(this.bookmarkTable.size() - 1)) {
                partLength = this.bookmarkTable.get(this.bookmarkTable.size() - 1);
            } else {
                partLength = config.textboxLength;
            }
            int posB = mapPosition(config.textLength + config.footnoteLength + config.headerLength
                    + config.commentLength + config.endnoteLength + partLength);

            // Level 6 below starts its searches from these indexes instead of 0, since its text
            // follows level 5.
            index1 = findParagraphPage(0, posA);
            index2 = findBreakIndex(0, posA);

            ArrayList<FieldParser> records = this.collectParagraphs(index1, posA, posB);
            if (records != null && records.size() > 0) {
                this.readRuns(index2, posA, records);
                this.colCount = offset;
                colCountMark = offset;
                for (int i = 0; i < records.size(); i++) {
                    this.currentLine = records.get(i);

                    // Lines are kept only while a next frame boundary exists. Their run lengths
                    // always advance the in-frame position.
                    if (this.currentLine.parseRuns(this.stream, this.auxStream, 5, this.cursorFlags, this.blockPos)) {
                        if (frameIndex < this.bookmarkTable.size() - 1) {
                            itemVector.addElement(this.currentLine);
                        }
                        int runCount = this.currentLine.runs.size();
                        for (int j = 0; j < runCount; j++) {
                            cursorFlags += (long) this.currentLine.runs.elementAt(j).baseOffset;
                        }
                    }

                    int lineOffset = this.currentLine.offset;
                    this.charOffset += lineOffset;
                    this.blockPos += lineOffset;

                    // With no next boundary this is -1, so any non-negative position takes the
                    // discard branch below.
                    int offset1 = (frameIndex < this.bookmarkTable.size() - 1 ? this.bookmarkTable.get(frameIndex + 1) : -1);

                    if (offset1 == this.blockPos) {

                        int size = itemVector.size();
                        // A trailing collected line shorter than 2 is dropped, unless it is the
                        // only one.
                        if (size > 1 && itemVector.get(size - 1).totalLength() < 2) {
                            itemVector.remove(size - 1);
                        }
                        // 清除低32位
                        this.cursorFlags &= ~0xFFFFFFFFL;
                        int shapeIndex;
                        ShapeObject layout;
                        if (frameIndex < this.textBoxShapes.size()) {
                            shapeIndex = this.textBoxShapes.get(this.frameIndex);
                            layout = this.shapeLayout.getShape(shapeIndex);
                        } else {
                            shapeIndex = 0;
                            layout = null;
                        }
                        // A missing shape, or shape index 0, drops the frame's lines but still
                        // uses up its boundary slot.
                        if (layout == null || shapeIndex == 0) {
                            itemVector.clear();
                            this.frameIndex++;
                            continue;
                        }

                        int type = layout.getObjectType();
                        // Only these object types receive text. Type 28 is laid out as type 7, and
                        // its paragraphs with align type 2 are switched to 1.
                        if (type == 7 || type == 1 || type == 22 || type == 28) {
                            boolean isGroup = type == 28;
                            if (isGroup) {
                                layout.setObjectType(7);
                            }

                            // The text object is created once per shape and attached to it, so
                            // later passes reuse it.
                            TextObject textWriter = (TextObject) layout.getDataByPointer();
                            if (textWriter == null) {
                                textWriter = new TextObject(this.auxRange, 13);
                                layout.setDataByPointer(textWriter);
                            }

                            int count = itemVector.size();
                            applyCellStyles();

                            for (int i2 = 0; i2 < count; i2++) {
                                FieldParser line = this.currentLine = itemVector.elementAt(i2);
                                if (isGroup && this.styleManager.getChineseAlignType(line.attrs) == 2) {
                                    this.styleManager.setChineseAlignType(this.currentLine.attrs, 1);
                                }
                                this.cursorFlags = emitLine(this.cursorFlags, 5, false);
                            }

                            this.cursorFlags = this.restoreSavedPosition(this.cursorFlags, 5, false, null);

                            ComposeElement row = new ComposeElement(this.auxRange, this.baseGap, this.auxRowCount, 0, (short) 0x015E);
                            this.auxRange.setCellObject(23, row);
                            this.cursorFlags += 0x100000000L;
                            textWriter.setEditingRange(row, null);

                            ESimpleAttributeSet attrSet = this.borrowAttributeSet();
                            TextControl.setSectionSize(styleManager,
                                    attrSet, layout.getWidth(), layout.getHeight());

                            int id = this.styleManager.addAttrToElement(row, null, attrSet);
                            row.setAttrsID(id, this.document);
                            this.styleManager.resetAttrMemory();
                            // Both row cursors move past the new element, so the next frame's
                            // element starts on the row after this one.
                            this.baseGap = this.auxRowCount = row.getEndRow() + 1;
                            itemVector.clear();
                            this.cursorFlags &= ~0xFFFFFFFFL;
                            this.frameIndex++;
                            // Layout types 4 and 5 are kept in floatingObjects. Other shapes only
                            // get their text recalculated.
                            byte at = layout.getLayoutType();
                            if (at == 4 || at == 5) {
                                if (floatingObjects == null)
                                    floatingObjects = new ArrayList<>();
                                floatingObjects.add(layout);
                            } else {
                                layout.setRecalcText(true);
                            }
                        } else {
                            itemVector.clear();
                            this.frameIndex++;

                            // For a shape that takes no text, level 5 bookmarks starting or ending
                            // at or past the frame base are switched off.
                            if (hasBookmarks) {
                                for (int i2 = 0, size2 = bookmarkNames.length; i2 < size2; i2++) {
                                    if (bookmarkLevels[i2] == 5) {
                                        if (bookmarkActive[i2] && bookmarkStarts[i2] >= cursorFlags) {
                                            bookmarkActive[i2] = false;
                                        }
                                        if (bookmarkFlags[i2] && bookmarkEnds[i2] >= cursorFlags) {
                                            bookmarkFlags[i2] = false;
                                        }
                                    }
                                }
                            }
                        }
                    } else if (this.blockPos > offset1 || this.blockPos >= this.config.textboxLength) {
                        // 丢弃跨过本部分末尾的段落
                        itemVector.clear();
                        this.frameIndex++;
                        this.cursorFlags &= ~0xFFFFFFFFL;
                    }
                    this.currentLine = null;
                }
            }

        } else {
            index2 = 0;
            index1 = 0;
        }

        if (config.headerTextboxLength > 0) {
            prepareLevel(6);
            int start = config.textLength + config.footnoteLength + config.headerLength + config.commentLength
                    + config.endnoteLength + config.textboxLength;
            this.charOffset = start;
            int posA = mapPosition(start);
            int offset = this.colCount;
            int posB = mapPosition(config.textLength + config.footnoteLength + config.headerLength
                    + config.commentLength + config.endnoteLength + config.textboxLength
                    + config.headerTextboxLength);

            int index = findParagraphPage(index1, posA);
            int breakIndex = findBreakIndex(index2, posA);

            ArrayList<FieldParser> records = this.collectParagraphs(index, posA, posB);
            if (records != null && records.size() > 0) {
                this.readRuns(breakIndex, posA, records);
                this.colCount = offset;
                colCountMark = offset;
                for (int i = 0; i < records.size(); i++) {
                    this.currentLine = records.get(i);

                    if (this.currentLine.parseRuns(this.stream, this.auxStream, 6, this.cursorFlags, this.counterE)) {
                        if (this.frameIndex2 < this.bufferH.size() - 1) {
                            itemVector.addElement(this.currentLine);
                        }
                        int runCount = this.currentLine.runs.size();
                        for (int j = 0; j < runCount; j++) {
                            cursorFlags += (long) this.currentLine.runs.elementAt(j).baseOffset;
                        }
                    }

                    int lineOffset = this.currentLine.offset;
                    this.charOffset += lineOffset;
                    this.counterE += lineOffset;

                    int offset1 = (this.frameIndex2 < this.bufferH.size() - 1 ? this.bufferH.get(this.frameIndex2 + 1) : -1);

                    if (offset1 == this.counterE) {

                        int size = itemVector.size();
                        // Unlike level 5, the last collected line is dropped whenever more than
                        // one was collected.
                        if (size > 1) {
                            itemVector.remove(size - 1);
                        }
                        this.cursorFlags &= ~0xFFFFFFFFL;
                        int shapeIndex;
                        ShapeObject layout1;
                        if (this.frameIndex2 < this.headerTextBoxShapes.size()) {
                            shapeIndex = this.headerTextBoxShapes.get(this.frameIndex2);
                            layout1 = this.shapeLayout.getShape(shapeIndex);
                        } else {
                            layout1 = null;
                            shapeIndex = 0;
                        }
                        if (layout1 == null || shapeIndex == 0) {
                            itemVector.clear();
                            this.frameIndex2++;
                            continue;
                        }

                        int type = layout1.getObjectType();
                        if (type == 7 || type == 1 || type == 22 || type == 28) {
                            boolean isGroup = type == 28;
                            if (isGroup) {
                                layout1.setObjectType(7);
                            }

                            TextObject textWriter = (TextObject) layout1.getDataByPointer();
                            if (textWriter == null) {
                                textWriter = new TextObject(this.auxRange, 13);
                                layout1.setDataByPointer(textWriter);
                            }
                            applyCellStyles();

                            int count = itemVector.size();
                            for (int i2 = 0; i2 < count; i2++) {
                                FieldParser line = this.currentLine = itemVector.elementAt(i2);
                                if (isGroup && this.styleManager.getChineseAlignType(line.attrs) == 2) {
                                    this.styleManager.setChineseAlignType(this.currentLine.attrs, 1);
                                }
                                this.cursorFlags = emitLine(this.cursorFlags, 6, false);
                            }

                            this.cursorFlags = this.restoreSavedPosition(this.cursorFlags, 6, false, null);

                            ComposeElement row = new ComposeElement(this.auxRange, this.baseGap, this.auxRowCount, 0, (short) 0x015E);
                            this.auxRange.setCellObject(23, row);
                            this.cursorFlags += 0x100000000L;
                            textWriter.setEditingRange(row, null);

                            ESimpleAttributeSet attrSet = this.borrowAttributeSet();
                            TextControl.setSectionSize(styleManager,
                                    attrSet, layout1.getWidth(), layout1.getHeight());

                            int id = this.styleManager.addAttrToElement(row, null, attrSet);
                            row.setAttrsID(id, this.document);
                            this.styleManager.resetAttrMemory();
                            this.baseGap = this.auxRowCount = row.getEndRow() + 1;
                            itemVector.clear();
                            this.cursorFlags &= ~0xFFFFFFFFL;
                            this.frameIndex2++;
                            byte at = layout1.getLayoutType();
                            if (at == 4 || at == 5) {
                                if (floatingObjects == null)
                                    floatingObjects = new ArrayList<>();
                                floatingObjects.add(layout1);
                            } else {
                                layout1.setRecalcText(true);
                            }

                        } else {
                            itemVector.clear();
                            this.cursorFlags &= ~0xFFFFFFFFL;
                            this.frameIndex2++;
                        }
                    } else if (this.counterE > offset1 || this.counterE >= this.config.headerTextboxLength) {
                        // 丢弃跨过本部分末尾的段落
                        itemVector.clear();
                        this.frameIndex2++;
                        this.cursorFlags &= ~0xFFFFFFFFL;
                    }
                    this.currentLine = null;
                }
            }

        }

        // Level 2 runs only when break positions exist. Otherwise the header sheet is set up and
        // hostRowCount moves down by 6, for example from 111 to 117.
        if (this.config.headerLength > 0 && this.breakPositions != null) {
            this.prepareLevel(2);
            hasFootnotes = true;

            int start = config.textLength + config.footnoteLength;
            this.charOffset = start;
            int posA = mapPosition(start);
            int offset = this.colCount;
            int posB = mapPosition(config.textLength + config.footnoteLength + config.headerLength);

            int index = findParagraphPage(0, posA);
            int breakIndex = findBreakIndex(0, posA);

            ArrayList<FieldParser> records = this.collectParagraphs(index, posA, posB);
            if (records != null && records.size() > 0) {
                this.readRuns(breakIndex, posA, records);
                this.colCount = offset;
                colCountMark = offset;

                // This is created once, with one slot fewer than the handler table, and reused by
                // later calls.
                if (cellLayouts == null)
                    cellLayouts = new HandlerLists[cellStates.getHandlerTable().length - 1];
                for (int i = 0; i < records.size(); i++) {
                    this.currentLine = records.get(i);

                    int height = this.currentLine.totalLength();

                    // A record starting one before pageLimit is skipped whole, and charOffset
                    // jumps to pageLimit.
                    if (this.charOffset == this.pageLimit - 1) {
                        this.charOffset = this.pageLimit;
                        continue;
                    }

                    // This is cellSeen before the line, passed to parseRuns as the line's start.
                    int tempCellSeen = cellSeen;
                    // ascentHeight is a field and only grows, so it keeps its place across
                    // records. Passing a break at index 1 to 6 whose handler type is not yet set
                    // bumps anchorOffset for 1, 2 and 5, and anchorLimit for the others.
                    for (; ascentHeight < breakPositions.length; ascentHeight++) {
                        if (cellSeen >= breakPositions[ascentHeight]) {
                            if (ascentHeight > 0 && ascentHeight < 7 && !handlerTypesSet[ascentHeight - 1]) {
                                if (ascentHeight == 5 || ascentHeight == 2 || ascentHeight == 1) {
                                    this.anchorOffset++;
                                } else {
                                    this.anchorLimit++;
                                }
                            }
                        } else {
                            break;
                        }
                    }

                    // Past the last break position the text is only counted, not parsed.
                    if (ascentHeight == breakPositions.length) {
                        this.charOffset += height;
                        continue;
                    }

                    cellSeen += height;

                    ParseState state = currentLine.sink;
                    if (state != null) {
                        this.currentLevel = state.level;
                    } else {
                        this.currentLevel = 0;
                    }

                    // This uses the same grouping as the loop above: remainders 1, 2 and 5 take
                    // anchorOffset. For ascentHeight 7 the remainder is 1 and the layout slot is (7 -
                    // 1) / 6 = 1.
                    int tempHandler = this.ascentHeight % 6;
                    if (tempHandler == 5 || tempHandler == 2 || tempHandler == 1) {
                        this.currentFlags = this.anchorOffset;
                    } else {
                        this.currentFlags = this.anchorLimit;
                    }
                    // 找到层
                    int layoutHandler = (ascentHeight - 1) / 6;
                    // The slot is pulled back one step when it passes the end of cellLayouts. For
                    // ascentHeight 0, integer division gives slot 0.
                    if (layoutHandler > (cellLayouts.length - 1)) {
                        layoutHandler--;
                    }
                    // A one-character line ending exactly on a break is counted but not parsed.
                    if (cellSeen == breakPositions[ascentHeight] && height == 1) {
                        this.charOffset++;
                    } else {
                        boolean fileData = this.currentLine.parseRuns(this.stream, this.auxStream, 2, this.currentFlags, tempCellSeen);

                        this.charOffset += this.currentLine.offset;
                        // Lines up to the first break, and lines whose runs did not parse, advance
                        // charOffset but register no handler.
                        if (breakPositions != null && (cellSeen <= breakPositions[0] || !fileData)) {
                            continue;
                        }
                        registerHandler(layoutHandler, tempHandler);

                        if (currentLine != null) {
                            this.advanceOffsets(tempHandler);
                        }
                    }

                    this.currentLine = null;
                }
            }
            updateRowLimits();

        } else {
            TextUtils2.initHeaderSheet(document, cellHost, hostRowCount);
            this.baseYPrev = (this.hostRowCount += 0x6);
        }

        if (config.commentLength > 0) {
            prepareLevel(3);
            int start = config.textLength + config.footnoteLength + config.headerLength;
            this.charOffset = start;
            int posA = mapPosition(start);
            int offset = this.colCount;
            int posB = mapPosition(config.textLength + config.footnoteLength
                    + config.headerLength + config.commentLength);

            int index = findParagraphPage(0, posA);
            int breakIndex = findBreakIndex(0, posA);

            ArrayList<FieldParser> records = this.collectParagraphs(index, posA, posB);
            if (records != null && records.size() > 0) {
                this.readRuns(breakIndex, posA, records);
                this.colCount = offset;
                colCountMark = offset;
                // There is one slot per comment offset; the current comment's slot starts at
                // auxRowCount.
                colBounds = new int[commentOffsets.size()];
                colBounds[commentIndex] = auxRowCount;
                for (int i = 0; i < records.size(); i++) {
                    this.currentLine = records.get(i);

                    // This is true only when the low 32 bits are zero, at the start of a comment.
                    // Room is reserved there for the author abbreviation, one more character and
                    // the numbered label. With a 2-character abbreviation and commentIndex 0 the
                    // label is 6 characters, so 9 is added.
                    if (this.cursorFlags == (this.cursorFlags & ~0xFFFFFFFFL)) {
                        int tempSize = 0;
                        if (authorAbbrs != null && authorAbbrs.length > commentIndex) {
                            tempSize = authorAbbrs[commentIndex].length();
                        }
                        this.commentLength = (tempSize + 1 + ("\u6279\u6ce8[" + Integer.toString(commentIndex + 1) + "]:").length());
                        this.cursorFlags += (long) this.commentLength;
                    }

                    if (this.currentLine.parseRuns(this.stream, this.auxStream, 3, this.cursorFlags, this.elementCount)) {
                        if (commentIndex < this.commentOffsets.size() - 1) {
                            itemVector.addElement(this.currentLine);
                        }
                        int tempCount = this.currentLine.runs.size();
                        for (int j = 0; j < tempCount; j++) {
                            this.cursorFlags += (long) this.currentLine.runs.elementAt(j).baseOffset;
                        }
                    }

                    int lineOffset = this.currentLine.offset;
                    this.charOffset += lineOffset;
                    this.elementCount += lineOffset;
                    // Any failure while closing a comment skips to the next comment and drops its
                    // collected lines. currentLine is cleared either way.
                    try {
                        int offset1 = (commentIndex < this.commentOffsets.size() - 1 ? this.commentOffsets
                                .get(commentIndex + 1) : -1);

                        if (this.elementCount == offset1 && itemVector.size() > 0) {
                            appendNoteParagraph();
                        } else if (this.elementCount > offset1 || this.elementCount >= this.config.commentLength) {
                            // 丢弃跨过本部分末尾的段落
                            commentIndex++;
                            itemVector.clear();
                            this.cursorFlags &= ~0xFFFFFFFFL;
                        }
                    } catch (Exception e) {
                        commentIndex++;
                        itemVector.clear();
                        this.cursorFlags &= ~0xFFFFFFFFL;
                        FcShapeLayout.logException(e);
                    } finally {
                        this.currentLine = null;
                    }
                }
            }
        }
        // This is reset so that a later pass starts at the first comment.
        commentIndex = 0;

        // Levels 1 and 4 run in two passes. First every record is parsed and its run lengths
        // summed; then offsets and flags are reset and only lines with runs are emitted.
        if (config.footnoteLength > 0 && this.hasColumnNames) {
            prepareLevel(1);
            this.charOffset = this.config.textLength;
            int posA = mapPosition(this.charOffset);
            int offset = this.colCount;
            int posB = mapPosition(this.config.textLength + this.config.footnoteLength);

            int index = findParagraphPage(0, posA);
            int breakIndex = findBreakIndex(0, posA);

            ArrayList<FieldParser> records = collectParagraphs(index, posA, posB);
            if (records != null && records.size() > 0) {
                this.readRuns(breakIndex, posA, records);
                this.colCount = offset;
                colCountMark = offset;

                for (int i = 0; i < records.size(); i++) {
                    this.currentLine = records.get(i);

                    boolean parseRuns = this.currentLine.parseRuns(this.stream, this.auxStream, 1, this.level1Flags, this.rowOffset);
                    this.charOffset += this.currentLine.offset;
                    this.rowOffset += this.currentLine.offset;
                    completedLines.addElement(this.currentLine);

                    if (parseRuns) {
                        int tempCount = this.currentLine.runs.size();
                        for (int j = 0; j < tempCount; j++) {
                            this.level1Flags += (long) this.currentLine.runs.elementAt(j).baseOffset;
                        }
                    }
                }

                // 重置一些状态
                this.rowOffset = 0;
                // Emitting starts again from the level 1 tag with the low bits zero.
                this.level1Flags = 0x3000000000000000L;
                pageIndexes = new int[cellStates.level1Bounds.length];
                // pageIndexes keeps the hostRowCount at which each level1Bounds segment begins, and
                // colIndex moves on once rowOffset reaches the next bound. Lines without runs
                // still grow rowOffset but never move colIndex.
                pageIndexes[colIndex] = hostRowCount;
                for (int i = 0, size = completedLines.size(); i < size; i++) {

                    this.currentLine = completedLines.get(i);
                    this.rowOffset += this.currentLine.offset;

                    if (this.currentLine.runs.size() != 0) {
                        this.level1Flags = emitLine(this.level1Flags, 1, true);
                        if (rowOffset >= cellStates.level1Bounds[colIndex + 1]) {
                            pageIndexes[colIndex + 1] = hostRowCount;
                            ++colIndex;
                        }
                    }
                }
            }
        }
        colIndex = 0;

        if (config.endnoteLength > 0) {
            prepareLevel(4);
            int start = config.textLength + config.footnoteLength + config.headerLength + config.commentLength;
            this.charOffset = start;
            int posA = mapPosition(start);
            int offset = this.colCount;
            int posB = mapPosition(config.textLength + config.footnoteLength + config.headerLength
                    + config.commentLength + config.endnoteLength);

            int index = findParagraphPage(0, posA);
            int breakIndex = findBreakIndex(0, posA);

            ArrayList<FieldParser> records = this.collectParagraphs(index, posA, posB);
            if (records != null && records.size() > 0) {
                this.readRuns(breakIndex, posA, records);
                this.colCount = offset;
                colCountMark = offset;

                for (int i = 0; i < records.size(); i++) {
                    this.currentLine = records.get(i);

                    boolean parseRuns = this.currentLine.parseRuns(this.stream, this.auxStream, 4, this.level4Flags, this.altOffset);
                    this.charOffset += this.currentLine.offset;
                    this.altOffset += currentLine.offset;
                    bodyRuns.addElement(currentLine);

                    if (parseRuns) {
                        int tempCount = this.currentLine.runs.size();
                        for (int j = 0; j < tempCount; j++) {
                            this.level4Flags += (long) this.currentLine.runs.elementAt(j).baseOffset;
                        }
                    }
                }

                // 重置一些状态
                this.altOffset = 0;
                // This works as for level 1, with level4Bounds, endIndexes and bottomIndex.
                this.level4Flags = 0x4000000000000000L;
                endIndexes = new int[cellStates.level4Bounds.length];
                endIndexes[bottomIndex] = hostRowCount;
                for (int i = 0, size = bodyRuns.size(); i < size; i++) {

                    this.currentLine = bodyRuns.get(i);
                    this.altOffset += this.currentLine.offset;

                    if (this.currentLine.runs.size() != 0) {
                        this.level4Flags = emitLine(this.level4Flags, 4, true);

                        if (this.altOffset >= this.cellStates.level4Bounds[bottomIndex + 1]) {
                            endIndexes[bottomIndex + 1] = hostRowCount;
                            ++bottomIndex;
                        }
                    }
                }
            }
        }
        bottomIndex = 0;

    }

    public Vector paragraphBlocks;

    protected int rowCount;

    private IntList docList;

    protected boolean bookmarkFlag;

    protected String[] fieldNames;

    private boolean[] bnIndexed;

    public IntList bookmarkStore;

    private boolean buildAll;

    protected DoorsSheet auxRange;

    private ShapeFactory shapeFactory;

    protected CellAttrSource docRef;

    protected LayoutEngine layoutEngine;

    protected CellState cellState;

    protected CellStates sectionReader;

    public Hashtable<Integer, Long> cellStartPositions;

    protected Hashtable<Integer, Integer> cellIndexMap;

    protected boolean allowOleLinks;

    public IntList extraList;

    private Vector<BasicRange> ranges;

    public int cellCounter;

    private int baseTextRow = 251;

    private long textObjectKey = 5764607523034234880L;

    protected int textRowCount = 251;

    private int textColumnCount = 251;

    private int auxCounter = 0;

    /**
     * Returns the paragraphs from the one containing startPos up to the last one ending at or
     * before endPos, scanning paragraph pages from page onward. Each listed parser is handed over
     * and a fresh one is borrowed, so list entries are never reused. The list is empty when
     * config.skipScan is set.
     */
    private ArrayList<FieldParser> collectParagraphs(int page, int startPos, int endPos) throws IOException {
        ArrayList<FieldParser> list = new ArrayList<>();
        if (!config.skipScan) {
            int[] pages = this.cellStates.getParagraphPages();
            this.stream.seek(pages[page] * flagBits);
            this.stream.readBytes(blockBuffer, 0, flagBits);
            readFlagState(blockBuffer);
            counterB = pageEntryCount(counterB, 13);
            // Position 0 is skipped, so the scan compares each entry's end position, positions
            // 1..count, against startPos.
            counterZ = 4;
            int index = 0;
            while (true) {
                if (index >= this.counterB) {
                    index = 0;
                    break;
                }
                if (BitFlags.toInt(blockBuffer[counterZ++], blockBuffer[counterZ++], blockBuffer[counterZ++], blockBuffer[counterZ++]) > startPos) {
                    break;
                }
                index++;
            }
            // The scan leaves counterZ just past the first end beyond startPos, and stepping back
            // two positions lands on that entry's start. For example, with index 2 counterZ is 16
            // and goes back to 8, which is position 2.
            counterZ -= 8;
            FieldParser fieldParser = this.currentLine;
            fieldParser.cursor = BitFlags.toInt(blockBuffer[counterZ++], blockBuffer[counterZ++], blockBuffer[counterZ++], blockBuffer[counterZ++]);
            int[] positions = this.cellStates.getPositions();
            int length = pages.length;
            for (; page < length; page++) {
                for (int entry = index; entry < this.counterB; entry++) {
                    FieldParser line = this.currentLine;
                    line.count = BitFlags.toInt(blockBuffer[counterZ++], blockBuffer[counterZ++], blockBuffer[counterZ++], blockBuffer[counterZ++]);
                    int end = line.count;
                    // Stops before the first paragraph ending past endPos, leaving it and all
                    // later paragraphs out.
                    if (end > endPos) {
                        return list;
                    }
                    int begin = line.cursor;
                    // An end below its start is taken to run to the last position in getPositions.
                    if (end < begin) {
                        line.count = positions[positions.length - 1];
                    } else if (end == begin) {
                        line.cursor = end;
                        line.count = BitFlags.toInt(blockBuffer[counterZ++], blockBuffer[counterZ++], blockBuffer[counterZ++], blockBuffer[counterZ++]);
                        continue;
                    }
                    byte[] bArr2 = blockBuffer;
                    // Each 13-byte entry starts with the properties' offset in 2-byte words
                    int offset = (bArr2[(this.counterB + 1) * 4 + entry * 13] + 256) % 256 * 2;
                    // Offsets decode to 0..510, and only those strictly between 0 and 510 are
                    // read. For example, a byte of -3 becomes 253, giving offset 506.
                    if (offset > 0 && offset < 510) {
                        linker.readParagraphProperties(bArr2, offset, auxStream, line);
                        if (!isFlagSet()) {
                            LayoutEngine engine = layoutA;
                            if (engine.find(engine, -10) != -1) {
                                setFlag(true);
                            }
                        }
                    }
                    // The filled parser now belongs to the list, and the next one starts where
                    // this one ended.
                    list.add(this.currentLine);
                    int lastEnd = this.currentLine.count;
                    this.currentLine = null;
                    (this.currentLine = borrowFieldParser()).cursor = lastEnd;
                }
                // On moving to the next page, its first position is the start of its first entry,
                // and entries are read from 0 again.
                if (page < length - 1) {
                    this.stream.seek(pages[page + 1] * flagBits);
                    this.stream.readBytes(blockBuffer, 0, flagBits);
                    readFlagState(blockBuffer);
                    counterB = pageEntryCount(counterB, 13);
                    counterZ = 0;
                    FieldParser nextLine = this.currentLine;
                    nextLine.cursor = BitFlags.toInt(blockBuffer[counterZ++], blockBuffer[counterZ++], blockBuffer[counterZ++], blockBuffer[counterZ++]);
                    index = 0;
                }
            }
            return list;
        }
        return list;
    }

    /**
     * Final pass after reading. It keeps at least one section, installs bookmarks, fields and
     * pasted links, links text boxes, swaps in shapes from paragraphBlocks and refreshes floating
     * text boxes. forceRefresh skips the shape work, and incremental selects how dirty flags are
     * applied.
     */
    private void finishLoading(boolean incremental) {
        // An empty section list gets a single section at 0, so the stored array is never empty.
        if (cellStates.sections.size() == 0) {
            cellStates.sections.add(0);
        }
        auxRange.setCellObjectForFC(50, 1, cellStates.sections.toArray());
        Vector<Bookmark> vector = collectBookmarks();
        SharedAttrLib.install(auxRange);
        positionTable.apply(cellHost);
        BookmarkSupport.registerFields(fieldListAlt, document);
        if (vector != null && vector.size() > 0) {
            addBookmarks(vector);
        }
        applyPastedLinks();
        if (!forceRefresh) {
            int columnCount = auxRange.getColumnCount(49);
            for (int i = 0; i < columnCount; i++) {
                ShapeObject cellObjectForFC = (SolidObject) auxRange.getCellObjectForFC(49, i);
                if (cellObjectForFC != null) {
                    // Type 7 shapes without a text object or range are downgraded to type 1.
                    if (cellObjectForFC.getObjectType() == 7) {
                        ShapeEditor dataByPointer = cellObjectForFC.getDataByPointer();
                        if (dataByPointer == null || ((TextObject) dataByPointer).getRange() == null) {
                            cellObjectForFC.setObjectType(1);
                        }
                    }
                    // A link id of 0 or below means no successor.
                    int linkId = getShapeFactory().getLinkId(i);
                    if (linkId > 0) {
                        ShapeObject linked = getShapeFactory().getShape(linkId);
                        if (linked != null) {
                            cellObjectForFC.setNextSolidInLink(linked);
                            linked.setPreSolidInLink(cellObjectForFC);
                            // A linked type 1 shape without text gets a new TextObject, and the
                            // text counters advance with it. Adding 2^32 raises the high 32-bit
                            // half of textObjectKey by one.
                            if (linked.getObjectType() == 1 && (TextObject) linked.getDataByPointer() == null) {
                                linked.setDataByPointer(new TextObject(auxRange, 13));
                                textRowCount++;
                                textColumnCount++;
                                textObjectKey += 4294967296L;
                            }
                            byte layoutType = linked.getLayoutType();
                            // Layout types 4 and 5 are collected for the floating pass below; all
                            // other layout types only get their text recalculated.
                            if (layoutType != 4 && layoutType != 5) {
                                linked.setRecalcText(true);
                            } else {
                                if (this.floatingObjects == null) {
                                    this.floatingObjects = new ArrayList<>();
                                }
                                this.floatingObjects.add(linked);
                            }
                        }
                    }
                }
            }
        }
        if (!forceRefresh && bookmarkFlag) {
            resolvePictureNames();
        }
        // Non-incremental loads apply the dirty flags. Incremental loads either clear them and
        // reset the caret, or, under forceRefresh with changeLog.loadFinished, apply them. Without cellDirty,
        // nothing happens.
        if (!incremental) {
            BookmarkSupport.applyDirtyFlags(auxRange, document, cellDirty, bnIndexed);
        } else {
            boolean[] dirty = cellDirty;
            if (dirty != null) {
                if (!forceRefresh) {
                    BookmarkSupport.clearDirtyFlags(auxRange, document, dirty.length);
                    BookmarkSupport.resetCaret(document, -1L);
                } else if (changeLog.loadFinished) {
                    BookmarkSupport.applyFlags(auxRange, document, dirty);
                }
            }
        }
        if (!forceRefresh) {
            Vector blocks = paragraphBlocks;
            if (blocks != null) {
                int size = blocks.size();
                int i = 0;
                // Entries come in triples: shape text, placeholder shape, object id
                while (i < size) {
                    String text = (String) paragraphBlocks.get(i++);
                    ShapeObject placeholder = (SolidObject) paragraphBlocks.get(i++);
                    Integer objectId = (Integer) paragraphBlocks.get(i++);
                    ShapeObject shape = FcShapeLayout.pasteClipShape(text, auxRange, 13, document);
                    if (shape != null) {
                        int columnNumber = placeholder.getColumnNumber();
                        auxRange.setCellObjectForFC(49, columnNumber, shape, 2);
                        shape.setCoordinateState((byte) 1);
                        shape.setColumnNumber(columnNumber);
                        shape.setApplicationType(1);
                        shape.setLayoutType(placeholder.getLayoutType());
                        // Placeholder bounds are copied, except for rotated groups of layout type
                        // 6, which keep their own bounds.
                        if (!shape.isGroup() || shape.getLayoutType() != 6 || shape.getRotateAngle() == 0.0F) {
                            shape.setStartEnd(placeholder.getX(), placeholder.getY(), placeholder.getX2(), placeholder.getY2(), true);
                        }
                        // Parented shapes take the parent's position ID and mark the parent
                        // changed; other shapes take the placeholder's position ID.
                        ShapeObject parentObject = (ShapeObject) placeholder.getParentObject();
                        if (parentObject != null) {
                            shape.setParentObject(parentObject);
                            shape.setPositionID(parentObject.getPositionID());
                            ((CompositeObject) parentObject).setObjectChange();
                        } else {
                            shape.setPositionID(placeholder.getPositionID());
                        }
                        shape.setObjectID(objectId);
                    } else {
                        // When the shape cannot be built, the placeholder stays as a type 1 shape
                        // with no data.
                        placeholder.setObjectType(1);
                        placeholder.setDataByPointer(null);
                    }
                }
                // The list is cleared and dropped so the triples are turned into shapes only once.
                paragraphBlocks.clear();
                paragraphBlocks = null;
            }
        }
        ArrayList<ShapeObject> floating = this.floatingObjects;
        if (floating != null) {
            int size = floating.size();
            for (int i = 0; i < size; i++) {
                ShapeObject shape = this.floatingObjects.get(i);
                int textAttRow = shape.getTextAttRow();
                int textAttLib = shape.getTextAttLib();
                // Shapes with shared text attributes get their fields updated; the rest only get a
                // text recalculation.
                if (TextAttrUtil.isAttrShared(attrSource, textAttRow, textAttLib)) {
                    ShapeEditor dataByPointer = shape.getDataByPointer();
                    if (dataByPointer instanceof TextObject) {
                        ComposeElement range = ((TextObject) dataByPointer).getRange();
                        if (range != null) {
                            ((FieldHandler) document.getHandler(4))
                                    .update(range.getStartOffset(document), range.getLength(document), new int[]{76, 80, 75, 49});
                        }
                    }
                    // The read flag is dropped only around the content-size reset and set again
                    // after it. This step is skipped during EIO conversion.
                    if (!MainControl.forEIOConvert) {
                        shape.setFCReadFlag(false);
                        shape.setresetContentSizeFlag(true);
                        shape.setFCReadFlag(true);
                    }
                } else {
                    shape.setRecalcText(true);
                }
            }
        }
        // This is the same list as above. It is emptied but kept, so a later call neither repeats
        // the work nor reallocates.
        ArrayList<ShapeObject> pending = this.floatingObjects;
        if (pending != null) {
            pending.clear();
        }
    }

    /**
     * Clamps count to 0..max. For example, with flagBits 512, 13-byte entries give 507 / 17 = 29
     * and 1-byte entries give 507 / 5 = 101. A count byte of 128 or more reads as negative and
     * yields 0.
     */
    private int pageEntryCount(int count, int entrySize) {
        // A page holds (count + 1) 4-byte positions and count entries, followed by the count byte
        int max = (flagBits - 5) / (4 + entrySize);
        return Math.max(0, Math.min(count, max));
    }

    /**
     * Returns the first paragraph page, from page on, whose last end position exceeds position.
     * Returns 0 when no page does or when config.skipScan is set. counterB is left at the clamped
     * count of the last page read.
     */
    private int findParagraphPage(int page, int position) throws IOException {
        if (!config.skipScan) {
            int[] pages = cellStates.getParagraphPages();
            int length = pages.length;
            for (; page < length; page++) {
                RandomAccessStream stream = this.stream;
                int pageIndex = pages[page];
                short size = flagBits;
                // The entry count is kept in the page's last byte
                stream.seek(pageIndex * size + size - 1);
                if ((counterB = pageEntryCount(this.stream.readByte(), 13)) == 0) {
                    // An empty page is treated as having one entry, so position 1 serves as its
                    // end.
                    counterB = 1;
                }
                // Reads the page's final position at byte counterB * 4. For example, page number 3
                // with flagBits 512 and counterB 29 gives 3 * 512 + 116 = 1652.
                this.stream.seek(pages[page] * flagBits + counterB * 4);
                if (this.stream.readInt() > position) {
                    return page;
                }
            }
        }
        return 0;
    }

    /**
     * Lays out paragraphs until the height laid out in this call, hostRowCount - curY, reaches start, or
     * until charOffset reaches textEnd (the end of the main text). It resumes from counterX (paragraph page), counter (entry
     * in that page), counterY (next run page), counterD (1-based run in the current run page),
     * counterE (last paragraph end) and counterF (last run end). Does nothing when changeLog.loadFinished is
     * set. setKeepLines(true) is called when textEnd is reached or every paragraph page is used
     * up.
     */
    private final void readObjects(int start) throws IOException {
        if (this.changeLog.loadFinished) {
            return;
        }
        int curY = this.hostRowCount;
        int[] bytePositions = this.cellStates.getParagraphPages();
        int[] attrPositions = this.cellStates.getRunPages();
        int[] subPositions = this.cellStates.getPositions();
        while (this.counterX < bytePositions.length) {
            // A new paragraph page is read when the current one is used up, including on the first
            // call, when both counters are 0.
            if (this.counter >= this.counterB) {
                this.stream.seek(bytePositions[this.counterX] * this.flagBits);
                this.stream.readBytes(this.blockBuffer, 0, this.flagBits);
                this.counterB = pageEntryCount(this.blockBuffer[this.flagBits - 1], 13);
                this.counter = 0;
                this.counterZ = 0;
            }
            // An empty page still yields one entry.
            if (this.counterB == 0) {
                this.counterB = 1;
            }
            paragraphs:
            while (this.counter < this.counterB) {
                boolean flag = false;
                // When no run carried over from the previous paragraph, reading continues in the
                // current run page if it has runs left; otherwise the next run page is loaded. The
                // very first paragraph always loads a page.
                if (this.currentRun == null) {
                    this.currentRun = borrowRunReader();
                    int i = ++this.counterD;
                    try {
                        if ((this.counterX | this.counter) != 0 && i <= this.counterC) {
                            this.currentRun.start = this.counterF;
                        } else {
                            this.stream.seek(attrPositions[this.counterY++] * this.flagBits);
                            this.stream.readBytes(this.buffer, 0, this.flagBits);
                            this.counterC = pageEntryCount(this.buffer[this.flagBits - 1], 1);
                            this.bufferPos = 0;
                            RunReader runReader = this.currentRun;
                            runReader.start = BitFlags.toInt(this.buffer[this.bufferPos++], this.buffer[this.bufferPos++], this.buffer[this.bufferPos++], this.buffer[this.bufferPos++]);
                            this.counterD = 1;
                        }
                        int runEnd = BitFlags.toInt(this.buffer[this.bufferPos++], this.buffer[this.bufferPos++], this.buffer[this.bufferPos++], this.buffer[this.bufferPos++]);
                        this.counterF = runEnd;
                        this.currentRun.end = runEnd;
                    } catch (Exception e) {
                        this.counterD = 1;
                        flag = true;
                    }
                }
                int offset;
                // currentLine is reset and reused here, unlike in collectParagraphs, which hands
                // each parser away.
                if (this.currentLine != null) {
                    this.currentLine.reset();
                } else {
                    this.currentLine = borrowFieldParser();
                }
                // Only the first entry of a page reads its start from the page; later entries
                // start at the previous end, counterE.
                if (this.counter == 0) {
                    FieldParser fieldParser = this.currentLine;
                    fieldParser.cursor = BitFlags.toInt(this.blockBuffer[this.counterZ++], this.blockBuffer[this.counterZ++], this.blockBuffer[this.counterZ++], this.blockBuffer[this.counterZ++]);
                } else {
                    this.currentLine.cursor = this.counterE;
                }
                offset = BitFlags.toInt(this.blockBuffer[this.counterZ++], this.blockBuffer[this.counterZ++], this.blockBuffer[this.counterZ++], this.blockBuffer[this.counterZ++]);
                this.counterE = offset;
                this.currentLine.count = offset;
                // As in collectParagraphs, an end below its start runs to the last position, and
                // an empty entry is skipped without being added.
                if (this.counterE < this.currentLine.cursor) {
                    this.currentLine.count = subPositions[subPositions.length - 1];
                } else if (this.counterE == this.currentLine.cursor) {
                    this.counter += 1;
                    continue;
                }
                if (flag) {
                    this.currentRun.start = this.currentLine.cursor;
                    this.currentRun.end = this.currentLine.count;
                }
                byte[] bArr2 = this.blockBuffer;
                // Each 13-byte entry starts with the properties' offset in 2-byte words
                offset = (bArr2[13 * this.counter + ((this.counterB + 1) * 4)] + 256) % 256 * 2;
                if (offset > 0 && offset < 510) {
                    this.linker.readParagraphProperties(bArr2, offset, this.auxStream, this.currentLine);
                    if (!isFlagSet() && this.layoutA.find(this.layoutA, -10) != -1) {
                        setFlag(true);
                    }
                }
                while (true) {
                    runs:
                    {
                        // Runs that end inside the paragraph are added whole and the next run is
                        // read, loading the next run page when this one is used up.
                        if (this.currentRun.end < this.currentLine.count) {
                            this.currentLine.runs.addElement(this.currentRun);
                            bArr2 = this.buffer;
                            // The run's property byte follows the run page's (counterC + 1)
                            // positions, and counterD is 1-based.
                            offset = (bArr2[(this.counterC + 1) * 4 + this.counterD - 1] + 256) % 256 * 2;
                            if (offset > 0 && offset < 510) {
                                this.linker.readRunProperties(bArr2, offset, this.currentRun, this.currentLine.attrs);
                            }
                            this.counterF = this.currentRun.end;
                            this.currentRun = borrowRunReader();
                            if (++this.counterD > this.counterC) {
                                // With no run pages left, one final run covers the rest of the
                                // paragraph.
                                if (this.counterY >= attrPositions.length) {
                                    this.currentRun.start = this.counterF;
                                    this.currentRun.end = this.currentLine.count;
                                    this.currentLine.runs.addElement(this.currentRun);
                                    this.counterF = this.currentRun.end;
                                    this.currentRun = null;
                                    break runs;
                                }
                                this.stream.seek(attrPositions[this.counterY++] * this.flagBits);
                                this.stream.readBytes(this.buffer, 0, this.flagBits);
                                this.counterC = pageEntryCount(this.buffer[this.flagBits - 1], 1);
                                this.bufferPos = 0;
                                RunReader runReader2 = this.currentRun;
                                runReader2.start = BitFlags.toInt(this.buffer[this.bufferPos++], this.buffer[this.bufferPos++], this.buffer[this.bufferPos++], this.buffer[this.bufferPos++]);
                                this.counterD = 1;
                            } else {
                                this.currentRun.start = this.counterF;
                            }
                            offset = BitFlags.toInt(this.buffer[this.bufferPos++], this.buffer[this.bufferPos++], this.buffer[this.bufferPos++], this.buffer[this.bufferPos++]);
                            this.counterF = offset;
                            this.currentRun.end = offset;
                            continue;
                        }
                        // A run that crosses the paragraph end is split. A clipped copy goes to
                        // this paragraph, and the remainder, now starting at the paragraph end,
                        // carries over to the next paragraph.
                        if (this.currentRun.end != this.currentLine.count) {
                            this.lastObject = this.currentRun.clone();
                            this.lastObject.end = this.currentLine.count;
                            this.currentLine.runs.addElement(this.lastObject);
                            byte[] bArr3 = this.buffer;
                            int runOffset = (bArr3[(this.counterC + 1) * 4 + this.counterD - 1] + 256) % 256 * 2;
                            if (runOffset > 0 && runOffset < 510) {
                                this.linker.readRunProperties(bArr3, runOffset, this.lastObject, this.currentLine.attrs);
                            }
                            this.currentRun.start = this.currentLine.count;
                        } else {
                            this.currentLine.runs.addElement(this.currentRun);
                            byte[] bArr4 = this.buffer;
                            int runOffset = (bArr4[(this.counterC + 1) * 4 + this.counterD - 1] + 256) % 256 * 2;
                            if (runOffset > 0 && runOffset < 510) {
                                this.linker.readRunProperties(bArr4, runOffset, this.currentRun, this.currentLine.attrs);
                            }
                            this.counterF = this.currentRun.end;
                            this.currentRun = null;
                        }
                    }
                    layoutNextItem();
                    if (this.charOffset >= this.textEnd) {
                        setKeepLines(true);
                        return;
                    }
                    // noOp is called once every 10 paragraphs.
                    if (++this.pendingCount == 10) {
                        this.pendingCount = 0;
                        noOp();
                    }
                    this.counter += 1;
                    // Stop once enough height has been laid out; counter already points at the
                    // next entry.
                    if (this.hostRowCount - curY >= start) {
                        break;
                    }
                    continue paragraphs;
                }
                break;
            }
            // If the page ran out before enough height was laid out, go on with the next page.
            if (this.hostRowCount - curY < start) {
                this.counterX += 1;
                continue;
            }
            // Advance to the next page only when this one is used up, so the next call resumes at
            // the right entry.
            if (this.counter >= this.counterB) {
                this.counterX += 1;
            }
            return;
        }
        setKeepLines(true);
    }

    private LayoutLimits tableProps;

    private boolean captureRowProps;

    private IntList breakPoints;


    protected boolean flagged;

    protected int firstIndex;

    protected int lastIndex;

    protected String[] names;

    private boolean ready;

    public boolean modified;

    public IntList indexList;

    private long startPosition;

    public Vector<Byte> firstBytes;

    public Vector<Byte> secondBytes;

    private long currentPosition;

    public int itemCount;

    private boolean columnsInit;

    public long[] startPositions;

    public long[] endPositions;

    protected IntList primaryList;

    public int[] offsets;

    protected IntList secondaryList;

    public boolean[] flags;

    private int count;

    public int index;

    public Vector<String> strings;

    private Hashtable<Integer, Vector> linesByLevel;

    private Vector allLines;

    public IntList marks;

    private int commentLevel;

    private Hashtable<Integer, Vector<FieldParser>> rowsByLevel;

    private Vector<FieldParser> tableLines;

    public IntList values;

    private int pieceIndex;

    private Hashtable<Integer, Vector<BasicRange>> rangesByLevel;

    public int total;

    int state;

    private long savedPosition;

    private boolean positionSaved;

    protected IntList autoshapeSet;

    protected HashMap<Integer, Float> floatMap;

    private LayoutLimits rowProps;

    private int hostRowCount = 111;

    private int nextRow = 111;

    private Hashtable<Integer, Hashtable<Integer, Integer>> nestedMaps = new Hashtable<>();

    private DocumentLoader.Dos changeLog = new DocumentLoader.Dos();

    private int extraCount = 0;

    /**
     * The run page's entry count under the name of the piece that reads other stories' runs;
     * readByteState keeps it in counterC, which readRuns reads.
     */
    private int runCount = 0;

    private String name;

    private void readRuns(int pageIndex, int position, ArrayList<FieldParser> paragraphs) throws IOException {
        if (!config.skipScan) {
            int[] pages = cellStates.getRunPages();
            this.stream.seek(pages[pageIndex] * flagBits);
            this.stream.readBytes(buffer, 0, flagBits);
            readByteState(buffer);
            checkRunCount();
            this.bufferPos = 4;
            // find the first run that ends after the requested position
            int firstRun = 0;
            while (true) {
                if (firstRun >= counterC) {
                    firstRun = 0;
                    break;
                }
                if (readRunBound() > position) {
                    break;
                }
                firstRun++;
            }
            this.bufferPos -= 8;
            this.currentRun.start = readRunBound();
            int[] limits = cellStates.getPositions();
            int pageCount = pages.length;
            int lineIndex = 0;
            for (; pageIndex < pageCount; pageIndex++) {
                for (int run = firstRun; run < counterC; run++) {
                    this.currentRun.end = readRunBound();
                    RunReader reader = this.currentRun;
                    int end = reader.end;
                    int start = reader.start;
                    if (end < start) {
                        reader.end = limits[limits.length - 1];
                    } else if (end == start) {
                        reader.start = end;
                        reader.end = readRunBound();
                        continue;
                    }
                    // one byte per run after the offsets table, holding the word offset of its properties
                    int offset = (buffer[(counterC + 1) * 4 + run] + 256) % 256 * 2;
                    if (offset > 0 && offset < 510) {
                        linker.readRunProperties(buffer, offset, reader, currentLine.attrs);
                    }
                    int runEnd = this.currentRun.end;
                    lineIndex = distributeRun(paragraphs, lineIndex, this.currentRun);
                    if (lineIndex >= paragraphs.size()) {
                        return;
                    }
                    this.currentRun = null;
                    (this.currentRun = borrowRunReader()).start = runEnd;
                }
                if (pageIndex < pageCount - 1) {
                    this.stream.seek(pages[pageIndex + 1] * flagBits);
                    this.stream.readBytes(buffer, 0, flagBits);
                    readByteState(buffer);
                    checkRunCount();
                    this.bufferPos = 0;
                    this.currentRun.start = readRunBound();
                    firstRun = 0;
                }
            }
        }
    }

    private void checkRunCount() throws IOException {
        if (counterC < 0 || (long) (counterC + 1) * 4 + counterC > buffer.length) {
            throw new IOException("Invalid run count: " + counterC);
        }
    }

    private int readRunBound() throws IOException {
        if (bufferPos < 0 || bufferPos + 4 > buffer.length) {
            throw new IOException("Run offset outside page: " + bufferPos);
        }
        return BitFlags.toInt(buffer[bufferPos++], buffer[bufferPos++], buffer[bufferPos++],
                buffer[bufferPos++]);
    }

    private long mergeCellLines(long position, int lineIndex, boolean inHost) {
        FieldParser line = this.currentLine;
        ParseState parseState;
        if (line.tracking && (parseState = line.sink) != null && parseState.cellBounds != null) {
            position = flushPendingItems(position, lineIndex, inHost);
            tableLines.add(this.currentLine);
            // a row end closes its row: a table split (flushPendingItems) keeps the lines up to it
            this.currentLine.boundary = true;
        } else {
            int last = line.runs.size() - 1;
            char[] chars = this.currentLine.runs.elementAt(last).chars;
            int length = chars.length;
            if (length > 0) {
                int end = length - 1;
                // a trailing cell mark becomes a line break
                if (chars[end] == '\u0007') {
                    this.currentLine.runs.elementAt(last).chars[end] = '\n';
                    FieldParser current = this.currentLine;
                    current.sink.endMarked = true;
                    if (last > 0) {
                        int previousRun = last - 1;
                        char[] previous = current.runs.elementAt(previousRun).chars;
                        int previousLength = previous.length;
                        if (previousLength > 0) {
                            int previousEnd = previousLength - 1;
                            if (previous[previousEnd] == '\n') {
                                this.currentLine.runs.elementAt(previousRun).chars[previousEnd] = ' ';
                            }
                        }
                    }
                }
            }
            FieldParser current = this.currentLine;
            if (current.sink.level == 1) {
                tableProps = current.hold;
            }
        }
        allLines.add(this.currentLine);
        return position;
    }

    private void adjustPositions() {
        if (this.tableLines.size() == 0) {
            columnBounds = new int[0];
            return;
        }
        IntList points = breakPoints;
        if (points != null) {
            points.clear();
        } else {
            breakPoints = new IntList();
        }
        IntList attrs = cellAttrs;
        if (attrs != null) {
            attrs.clear();
        } else {
            cellAttrs = new IntList();
        }
        int size = this.tableLines.size();
        IntList previousAttrs = null;
        for (int row = 0; row < size; row++) {
            FieldParser line = this.tableLines.elementAt(row);
            ParseState parseState = line.sink;
            if (parseState != null) {
                short[] bounds = parseState.cellBounds;
                TabStop[] filters = parseState.cellFlags;
                if (row == 0) {
                    int length = filters.length;
                    for (int col = 0; col < length; col++) {
                        if (!filters[col].started && filters[col].merged) {
                            filters[col].started = true;
                        }
                    }
                }
                if (row == size - 1) {
                    int length = filters.length;
                    for (int col = 0; col < length; col++) {
                        if (filters[col].started && filters[col].merged) {
                            filters[col].started = false;
                            filters[col].merged = false;
                        }
                    }
                }
                if (bounds != null) {
                    int length = bounds.length;
                    if (!isStaggered(bounds, filters, length)) {
                        if (breakPoints.size() == 0) {
                            line.sink.layoutMode = 1;
                            for (int col = 1; col < length; col++) {
                                bounds[col] = (short) (bounds[col - 1] + 2000);
                            }
                        } else {
                            for (int col = 1; col < length; col++) {
                                if (col < breakPoints.size() && breakPoints.get(col) > bounds[col - 1]) {
                                    bounds[col] = (short) breakPoints.get(col);
                                } else {
                                    bounds[col] = (short) (bounds[col - 1] + 2000);
                                    breakPoints.add(bounds[col]);
                                }
                            }
                        }
                    }
                    if (breakPoints.size() == 0) {
                        for (int col = 0; col < length; col++) {
                            if (!breakPoints.contains(bounds[col])) {
                                breakPoints.add(bounds[col]);
                            }
                            if (col < filters.length && filters[col].started && filters[col].merged) {
                                int next = col + 1;
                                if (next < length && (!cellAttrs.contains(bounds[col]) || !cellAttrs.contains(bounds[next]))) {
                                    cellAttrs.add(bounds[col]);
                                    cellAttrs.add(bounds[next]);
                                }
                            }
                        }
                    } else {
                        for (int col = 0; col < length; col++) {
                            if (col < filters.length && !filters[col].started && filters[col].merged) {
                                int next = col + 1;
                                if (next < length) {
                                    if (previousAttrs != null && previousAttrs.size() != 0) {
                                        if (previousAttrs.size() > 0) {
                                            int pairCount = previousAttrs.size();
                                            // align the cell end with the merged edge of the row above
                                            for (int pair = 0; pair < pairCount - 1; pair += 2) {
                                                int edge = previousAttrs.get(pair);
                                                if (bounds[col] >= edge - 8) {
                                                    short bound = bounds[col];
                                                    edge += 8;
                                                    if (bound <= edge) {
                                                        pair++;
                                                        int target = previousAttrs.get(pair);
                                                        int shift = target - bounds[next];
                                                        bounds[next] = (short) target;
                                                        if (shift > 8) {
                                                            for (int rest = col + 2; rest < length; rest++) {
                                                                bounds[rest] += shift;
                                                            }
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        filters[col].merged = false;
                                    }
                                    if (!filters[col].started && filters[col].merged) {
                                        try {
                                            int previousRow = row - 1;
                                            short[] previousBounds = this.tableLines.elementAt(previousRow).sink.cellBounds;
                                            TabStop[] previousFilters = this.tableLines.elementAt(previousRow).sink.cellFlags;
                                            int previousLength = previousBounds.length;
                                            short target = 0;
                                            boolean matched = false;
                                            for (int p = 0; p < previousLength; p++) {
                                                if (previousBounds[p] >= bounds[col] - 8 && previousBounds[p] <= bounds[col] + 8) {
                                                    matched = true;
                                                    break;
                                                }
                                                if (previousBounds[p] > bounds[col] + 8) {
                                                    target = previousBounds[p];
                                                    if (p >= 1) {
                                                        int before = p - 1;
                                                        if (previousFilters[before].merged
                                                                && previousBounds[p] - bounds[col] > bounds[col] - previousBounds[before]) {
                                                            target = previousBounds[before];
                                                        }
                                                    }
                                                    break;
                                                }
                                            }
                                            if (!matched && target != 0) {
                                                short shift = (short) (target - bounds[col]);
                                                for (int rest = col; rest < length; rest++) {
                                                    bounds[rest] += shift;
                                                }
                                            }
                                        } catch (Exception ex) {
                                            FcShapeLayout.logException(ex);
                                        }
                                    }
                                }
                            }
                            // snap the bound to a nearby break point or register it as a new one
                            int pointCount = breakPoints.size();
                            for (int p = 0; p < pointCount; p++) {
                                int point = breakPoints.get(p);
                                if (bounds[col] == point) {
                                    break;
                                }
                                if (bounds[col] > point) {
                                    if (p == pointCount - 1) {
                                        if (bounds[col] < point + 8) {
                                            bounds[col] = (short) point;
                                            break;
                                        }
                                        breakPoints.add(bounds[col]);
                                        break;
                                    }
                                } else {
                                    if (p == 0) {
                                        if (bounds[col] > point - 8) {
                                            bounds[col] = (short) point;
                                            break;
                                        }
                                        breakPoints.insert(bounds[col], 0);
                                        break;
                                    }
                                    int before = breakPoints.get(p - 1);
                                    if (bounds[col] > before) {
                                        if (bounds[col] < before + 8) {
                                            bounds[col] = (short) before;
                                            break;
                                        }
                                        if (bounds[col] > point - 8) {
                                            bounds[col] = (short) point;
                                            break;
                                        }
                                        breakPoints.insert(bounds[col], p);
                                        break;
                                    }
                                }
                            }
                        }
                        for (int col = 0; col < length; col++) {
                            if (col < filters.length) {
                                int next = col + 1;
                                if (next < length && filters[col].merged
                                        && (!cellAttrs.contains(bounds[col]) || !cellAttrs.contains(bounds[next]))) {
                                    cellAttrs.add(bounds[col]);
                                    cellAttrs.add(bounds[next]);
                                }
                            }
                        }
                    }
                    IntList swap = cellAttrs;
                    if (previousAttrs == null) {
                        cellAttrs = new IntList();
                    } else {
                        cellAttrs = previousAttrs;
                        previousAttrs.clear();
                    }
                    previousAttrs = swap;
                }
            }
        }
        columnBounds = breakPoints.toArray();
    }

    private long emitLine(long position, int lineIndex, boolean inHost) {
        if (this.currentLine.runs.size() == 0) {
            return position;
        }
        if (lineIndex >= 0) {
            boolean[] indexed = bnIndexed;
            if (lineIndex < indexed.length && !indexed[lineIndex]
                    && styleManager.getBNIndex(this.currentLine.attrs) >= 0) {
                bnIndexed[lineIndex] = true;
            }
        }
        if (!this.currentLine.tracking) {
            Vector<FieldParser> table = this.tableLines;
            if (table != null && table.size() > 0) {
                Vector lines = this.allLines;
                if (lines != null && lines.size() > 0 && this.allLines.lastElement() instanceof FieldParser
                        && !this.tableLines.lastElement().equals(this.allLines.lastElement())) {
                    FieldParser line = this.currentLine;
                    line.tracking = true;
                    line.sink = borrowParseState();
                    this.currentLine.sink.level = ((FieldParser) this.allLines.lastElement()).sink.level;
                }
            }
        }
        long result;
        if (this.currentLine.tracking) {
            if (!positionSaved) {
                this.savedPosition = position;
                positionSaved = true;
            }
            long advanced = advanceLevel(position, lineIndex, inHost);
            if (!positionSaved) {
                this.savedPosition = advanced;
                positionSaved = true;
            }
            result = advanced + totalLength(this.currentLine);
        } else {
            int level = currentLevel;
            if (level == 1) {
                Object[] objects = buildFormatSheet();
                if (objects != null) {
                    Element2[] elements = new Element2[2];
                    WPDocument doc = this.document;
                    ESimpleAttributeSet set = (ESimpleAttributeSet) objects[0];
                    long saved = this.savedPosition;
                    elements[0] = TextUtils2.createElementWithAttrs(doc, set, saved, saved + 1L,
                            ((ESimpleAttributeSet) objects[3]).getOtherAttr());
                    elements[1] = (Element2) objects[1];
                    currentLevel = 0;
                    if (inHost) {
                        WPDocument hostDocument = this.document;
                        int hostRow = this.hostRowCount;
                        DoorsSheet host = cellHost;
                        long start = this.savedPosition;
                        insertRows(hostDocument, elements, hostRow, host, start, 1L + start,
                                (Element2) host.getCellObjectForFC(101, commentLevel));
                        this.hostRowCount++;
                    } else {
                        auxRange.setSingleRowObjectForFC(auxRowCount, elements);
                        auxRowCount++;
                    }
                    position = layoutCellRecursive(elements, this.savedPosition);
                    flushPendingRanges(lineIndex);
                    positionSaved = false;
                    this.currentLine = (FieldParser) objects[2];
                } else {
                    positionSaved = false;
                    if (ElementFactory.getAreaIndex(position) == ElementFactory.getAreaIndex(this.savedPosition)) {
                        position = this.savedPosition;
                    }
                }
                resetState();
            } else if (level > 1) {
                position = this.savedPosition;
                currentLevel = 0;
                positionSaved = false;
                resetState();
            }
            if (inHost) {
                result = buildRows(cellHost, this.hostRowCount, position);
                this.hostRowCount++;
            } else {
                result = writeRow(auxRange, auxRowCount, position);
                auxRowCount++;
            }
        }
        return result;
    }

    private void setKeepLines(boolean enabled) {
        columnsInit = enabled;
        changeLog.setLoadFinished(enabled);
    }

    private long writeRow(DoorsSheet sheet, int row, long position) {
        applyDirection();
        int size = currentLine.runs.size();
        mergeCommentWidths(size);
        Object[] objects = new Object[size + 1];
        long end = position;
        for (int run = 0; run < size; run++) {
            RunReader reader = currentLine.runs.elementAt(run);
            end += (long) reader.baseOffset;
            Element2 element = TextUtils2.createTextElement(document, reader.attributes, reader.chars);
            objects[run + 1] = element;
        }
        objects[0] = TextUtils2.createBlockElement(document, currentLine.attrs, position, end);
        sheet.setSingleRowObjectForFC(row, objects);
        return end;
    }

    private void writeScaledRow(DoorsSheet sheet, int row, ParseState parseState, TabStop filter, int width) {
        applyDirection();
        if (captureRowProps) {
            captureRowProps = false;
            rowProps = currentLine.hold;
        }
        int size = currentLine.runs.size();
        mergeCommentWidths(size);
        Object[] objects = new Object[size + 1];
        int length = 0;
        for (int run = 0; run < size; run++) {
            RunReader reader = currentLine.runs.elementAt(run);
            length += reader.baseOffset;
            int autoshape = styleManager.getAutoshape(reader.attributes);
            if (autoshape >= 0) {
                IntList shapes = this.autoshapeSet;
                if (shapes != null && shapes.size() > 0 && this.autoshapeSet.contains(autoshape)) {
                    int left = filter.leftPadding;
                    if (left < 0) {
                        left = parseState.leftPadding;
                    }
                    int right = filter.rightPadding;
                    if (right < 0) {
                        right = parseState.rightPadding;
                    }
                    // resize the shape to its stored percentage of the cell's inner width
                    int innerWidth = width - left - right;
                    float percent = floatMap.get(autoshape).floatValue();
                    ShapeObject shape = (ShapeObject) auxRange.getCellObjectForFC(49, autoshape);
                    shape.setSize(innerWidth * ScaleFactors.scale * percent / 100.0F, shape.getHeight());
                }
            }
            Element2 element = TextUtils2.createTextElement(document, reader.attributes, reader.chars);
            objects[run + 1] = element;
        }
        objects[0] = TextUtils2.createBlockElement(document, currentLine.attrs, length, 0L);
        sheet.setSingleRowObjectForFC(row, objects);
    }

    /**
     * Builds the table that the lines collected at the current level form, as the .docx reader
     * builds one at a table end: a table sheet of its own whose aux sheet holds the paragraphs of
     * every cell from row 251 on (as writeScaledRow stores them and layoutCellRecursive walks
     * them; a nested table stands there as the entry its own build returned), one cell per cell
     * descriptor of each row end line on the column grid that adjustPositions gives, the row end's
     * paragraph in the column after the row's last cell, merged cells as ranges of the level's
     * merge list, and the table model in column 89 of the aux sheet. The cell starts of each row
     * wait in pendingCellRows until the table is laid out (flushPendingRanges). currentLine is
     * the scratch line of writeScaledRow meanwhile; the line being read is given back.
     *
     * @return {table attributes, table element, the line being read, attributes holding the
     *         table element's other-attr}, or null when no row end was collected
     */
    private Object[] buildFormatSheet() {
        Vector<FieldParser> rows = this.tableLines;
        if (rows == null || rows.size() == 0) {
            return null;
        }
        FieldParser reading = this.currentLine;
        adjustPositions();
        int[] grid = this.columnBounds;
        SpreadsheetBook tables = this.binder.getDocumentInfo();
        if (tables == null) {
            tables = new WorkBook(this.binder);
            this.binder.setDocumentInfo(tables);
        }
        Sheet sheet = (Sheet) tables.addFTSheet();
        DoorsSheet cellRows = sheet.getAuxSheet();
        sheet.setSaveFlag(false);
        cellRows.setSaveFlag(false);
        CellAttrSource attrIndexer = tables.getLibSet();
        if (this.ranges == null) {
            this.ranges = new Vector<>();
        }
        Vector<BasicRange> merges = this.ranges;
        // the vertical merge open in each grid column
        BasicRange[] openMerges = new BasicRange[grid.length + 1];
        Vector<Vector<ParagraphElement>> cellStarts = new Vector<>();
        TabStop rowEndCell = new TabStop();
        Vector lines = this.allLines;
        int lineCount = lines.size();
        int lineIndex = 0;
        int rowCount = rows.size();
        int colCount = Math.max(grid.length - 1, 1);
        int auxRow = 251;
        this.captureRowProps = true;
        for (int row = 0; row < rowCount; row++) {
            FieldParser rowEnd = rows.elementAt(row);
            ParseState state = rowEnd.sink;
            short[] bounds = state.cellBounds;
            TabStop[] descriptors = state.cellFlags != null ? state.cellFlags : new TabStop[0];
            Vector<ParagraphElement> starts = new Vector<>();
            // the row's height (x 50, 16269 1 exactly), 16261 0 it can't split, 16262 1 a header row: as the .docx reader keeps them
            sheet.setRowExtAttrIndex(row, 16260, Math.abs(state.rowHeight) * 50);
            sheet.setRowExtAttrIndex(row, 16269, state.rowHeight < 0 ? 1 : 0);
            sheet.setRowExtAttrIndex(row, 16261, state.cantSplit ? 0 : 1);
            if (state.headerRow) {
                sheet.setRowExtAttrIndex(row, 16262, 1);
            }
            int cell = 0;
            int firstRow = auxRow;
            int chars = 0;
            BasicRange rowMerge = null;
            while (lineIndex < lineCount) {
                Object item = lines.elementAt(lineIndex++);
                if (item == rowEnd) {
                    break;
                }
                if (item instanceof Object[]) {
                    Object[] nested = (Object[]) item;
                    Element2[] elements = {TextUtils2.createElementWithAttrs(this.document, (ESimpleAttributeSet) nested[0],
                            0L, 1L, ((ESimpleAttributeSet) nested[3]).getOtherAttr()), (Element2) nested[1]};
                    cellRows.setSingleRowObjectForFC(auxRow++, elements);
                    continue;
                }
                FieldParser line = (FieldParser) item;
                this.currentLine = line;
                TabStop descriptor = cell < descriptors.length ? descriptors[cell] : rowEndCell;
                int width = cell + 1 < bounds.length ? bounds[cell + 1] - bounds[cell] : 0;
                writeScaledRow(cellRows, auxRow++, state, descriptor, width);
                chars += totalLength(line);
                if (line.sink == null || !line.sink.endMarked) {
                    continue;
                }
                // the cell's end mark: its paragraphs are the aux rows [firstRow, auxRow)
                int startCol = gridColumn(grid, cell < bounds.length ? bounds[cell] : 0);
                int endCol = Math.max(startCol, gridColumn(grid, cell + 1 < bounds.length ? bounds[cell + 1] : 0) - 1);
                BasicRange merge = null;
                if (descriptor.merged && !descriptor.started && startCol < openMerges.length && openMerges[startCol] != null) {
                    merge = openMerges[startCol];
                    merge.setEndRow(row);
                } else if (descriptor.deleted && rowMerge != null) {
                    merge = rowMerge;
                    merge.setEndColumn(Math.max(merge.getEndColumn(), endCol));
                } else if (descriptor.started || descriptor.cleared || endCol > startCol) {
                    merge = new BasicRange(row, startCol, row, endCol);
                    merges.add(merge);
                }
                if (startCol < openMerges.length) {
                    openMerges[startCol] = descriptor.started || descriptor.merged ? merge : null;
                }
                rowMerge = merge;
                DCellAttr attributes = new DCellAttr();
                attributes.isWrap = true;
                attributes.setWrap = true;
                applyCellLook(attributes, descriptor);
                if (merge != null) {
                    attributes.isMerge = true;
                    attributes.setMerge = true;
                }
                // every grid column the cell covers gets its attributes, as the .docx reader does
                int attrIndex = attrIndexer.getAttrIndex2(attributes);
                for (int col = startCol; col <= endCol; col++) {
                    sheet.setCell(row, col, new Cell().setAttrIndex(attrIndex), 1024);
                }
                cell++;
                // a cell merged down into keeps no text, as the .docx reader gives it none: the merge's first cell holds it;
                // it stands in the row's starts as null, its characters in droppedChars
                if (merge != null && merge.getStartRow() < row) {
                    auxRow = firstRow;
                    starts.add(null);
                    this.droppedChars.add(chars);
                    chars = 0;
                    continue;
                }
                TableUtils.setCellElement(sheet, row, startCol, new ComposeElement(cellRows, firstRow, auxRow,
                        this.styleManager.createElementAttrs(-1, 268435468), (short) 10000));
                starts.add((ParagraphElement) cellRows.getSingleRowObjectForFC(firstRow)[0]);
                firstRow = auxRow;
                chars = 0;
            }
            // the row end mark is a paragraph of its own, like a cell's end mark a line break
            this.currentLine = rowEnd;
            RunReader last = rowEnd.runs.size() > 0 ? rowEnd.runs.lastElement() : null;
            if (last != null && last.chars.length > 0 && last.chars[last.chars.length - 1] == '\u0007') {
                last.chars[last.chars.length - 1] = '\n';
            }
            int rowEndRow = auxRow;
            writeScaledRow(cellRows, auxRow++, state, rowEndCell, 0);
            int endColumn = gridColumn(grid, bounds != null && bounds.length > 0 ? bounds[bounds.length - 1] : 0);
            TableUtils.setCellElement(sheet, row, Math.max(endColumn, cell), new ComposeElement(cellRows, rowEndRow,
                    auxRow, this.styleManager.createElementAttrs(-1, 268435468), (short) 10000));
            starts.add((ParagraphElement) cellRows.getSingleRowObjectForFC(rowEndRow)[0]);
            cellStarts.add(starts);
        }
        this.captureRowProps = false;
        this.currentLine = reading;
        sheet.setCell(rowCount, colCount, null, 1024);
        for (int col = 0; col + 1 < grid.length; col++) {
            sheet.setColExtAttrIndex(col, 16263, Math.max(grid[col + 1] - grid[col], 0) * 50);
        }
        sheet.setMergeVector(merges);
        FTModel model = new FTModel();
        model.setStartOffset(this.savedPosition);
        model.setSheetID(sheet.getID());
        model.setStartRow(0);
        model.setEndRow(rowCount - 1);
        model.setStartCol(0);
        model.setEndCol(colCount);
        int modelIndex = this.auxRange.setCellObject(89, model);
        Element2 tableElement = TextUtils2.newText(this.document, null, new char[] {'\n'});
        short[] other = AttributeUtil.setAttr(tableElement.getOtherAttr(), 16048, modelIndex);
        tableElement.setOtherAttr(other);
        ESimpleAttributeSet tableAttributes = new ESimpleAttributeSet(CharCodes.emptyShorts);
        AttributeUtil.setAttr(tableAttributes, -311, 0);
        // the first row's alignment and indent as the .docx reader keeps w:jc and w:tblInd (slots 9, 10 x 50); the table
        // paragraph's alignment places the table
        ParseState first = rows.elementAt(0).sink;
        // a right-to-left row's left and right come from the other side, as the writer's getRowAlignIndex gives them
        int align = first.rtl && first.alignment != 1 ? 2 - first.alignment : first.alignment;
        if (align > 0) {
            this.styleManager.setParaAlignType(tableAttributes, align);
            cellRows.setCellObjectForFC(203, 9, Integer.valueOf(align));
        }
        // right to left on the table's element, as the .docx reader keeps w:bidiVisual
        if (first.rtl) {
            this.styleManager.setDirection(tableAttributes, 1);
        }
        if (first.indent != 0) {
            cellRows.setCellObjectForFC(203, 10, Integer.valueOf(first.indent * 50));
        }
        // the default left and right cell padding (slots 3, 4 x 50), which the writer gives as their mean; 108 twips is the default
        if (first.leftPadding >= 0 && first.leftPadding != 108) {
            cellRows.setCellObjectForFC(203, 3, Integer.valueOf(first.leftPadding * 50));
            cellRows.setCellObjectForFC(203, 4, Integer.valueOf(first.rightPadding * 50));
        }
        // its borders as the .docx reader keeps w:tblBorders: the outer ones the table sheet's attributes, the inside lines slots 18-23
        if (first.refs != null) {
            TabStop sides = new TabStop();
            DCellAttr outer = new DCellAttr();
            DCellAttr inside = new DCellAttr();
            sides.anchorRef = first.refs[0];
            sides.textRef = first.refs[1];
            sides.styleRef = first.refs[2];
            sides.headerRef = first.refs[3];
            applyCellLook(outer, sides);
            sheet.setAttrIndex(attrIndexer.getAttrIndex(outer));
            TabStop insideSides = new TabStop();
            insideSides.anchorRef = first.refs[4];
            insideSides.textRef = first.refs[5];
            applyCellLook(inside, insideSides);
            if (inside.hasTopB) {
                cellRows.setCellObjectForFC(203, 18, Integer.valueOf(inside.tbType));
                cellRows.setCellObjectForFC(203, 20, Float.valueOf(inside.tbWidth));
                if (inside.tbColor != null) {
                    cellRows.setCellObjectForFC(203, 19, Integer.valueOf(inside.tbColor.getRGB()));
                }
            }
            if (inside.hasLeftB) {
                cellRows.setCellObjectForFC(203, 21, Integer.valueOf(inside.lbType));
                cellRows.setCellObjectForFC(203, 23, Float.valueOf(inside.lbWidth));
                if (inside.lbColor != null) {
                    cellRows.setCellObjectForFC(203, 22, Integer.valueOf(inside.lbColor.getRGB()));
                }
            }
        }
        LayoutLimits direction = this.rowProps != null ? this.rowProps : this.tableProps;
        if (direction != null) {
            this.styleManager.setTextDirection(tableAttributes, direction.textDirection);
            this.styleManager.setParaLevel(tableAttributes, BookmarkSupport.getParaLevel(direction));
        }
        sheet.setSaveFlag(true);
        cellRows.setSaveFlag(true);
        this.pendingCellRows.add(cellStarts);
        return new Object[] {tableAttributes, tableElement, reading, new ESimpleAttributeSet(other)};
    }

    /** The index of the grid column whose left edge is nearest to the given cell edge. */
    private static int gridColumn(int[] grid, int edge) {
        int best = 0;
        for (int i = 1; i < grid.length; i++) {
            if (Math.abs(grid[i] - edge) < Math.abs(grid[best] - edge)) {
                best = i;
            }
        }
        return best;
    }

    /**
     * Once a top-level table is laid out, its cells and those of the tables nested in it have
     * their offsets: each row's cell starts, the row end's start and end go to
     * remapBookmarkOffsets, which moves the bookmarks of the story (kind) that span table columns
     * (their first and limit column) onto those cells, as the .docx reader does at a table end.
     */
    private void flushPendingRanges(int kind) {
        Vector<Vector<Vector<Long>>> groups = new Vector<>();
        Vector<Long> removed = new Vector<>();
        for (Vector<Vector<ParagraphElement>> table : this.pendingCellRows) {
            Vector<Vector<Long>> rowOffsets = new Vector<>();
            for (Vector<ParagraphElement> row : table) {
                Vector<Long> offsets = new Vector<>();
                // a dropped cell starts where the next one does, and the positions read after its characters move back
                for (int cell = 0; cell < row.size(); cell++) {
                    int next = cell;
                    while (row.get(next) == null) {
                        next++;
                    }
                    offsets.add(row.get(next).getStartOffset(this.document));
                    for (int k = next > cell ? this.droppedChars.remove(0) : 0; k > 0; k--) {
                        removed.add(offsets.lastElement());
                    }
                }
                if (row.size() > 0) {
                    offsets.add(row.lastElement().getEndOffset(this.document));
                }
                rowOffsets.add(offsets);
            }
            groups.add(rowOffsets);
        }
        this.pendingCellRows.clear();
        shiftIndices(removed, kind);
        remapBookmarkOffsets(groups, kind);
    }

    /** The cell starts of the tables built since the last top-level table was laid out. */
    private Vector<Vector<Vector<ParagraphElement>>> pendingCellRows = new Vector<>();

    /** The characters of each cell merged down into that buildFormatSheet dropped, in pendingCellRows' order. */
    private IntList droppedChars = new IntList();

    private void applyDirection() {
        FieldParser line = this.currentLine;
        LayoutLimits props = line.hold;
        if (props != null) {
            styleManager.setTextDirection(line.attrs, props.textDirection);
            styleManager.setParaLevel(this.currentLine.attrs,
                    BookmarkSupport.getParaLevel(this.currentLine.hold));
        }
    }

    /** True once setFlag(true) marked the change log active (a paragraph carried attribute -10). */
    private boolean isFlagSet() {
        return changeLog.active;
    }

    private void setFlag(boolean value) {
        DocumentLoader.Dos log = changeLog;
        if (!log.active && value) {
            log.active = true;
        }
    }

    private int totalLength(FieldParser line) {
        int size = line.runs.size();
        int length = 0;
        for (int run = 0; run < size; run++) {
            length += line.runs.get(run).baseOffset;
        }
        return length;
    }

    // Maps a character index to its file position using the text pieces.
    private int mapPosition(int charIndex) {
        int piece = 0;
        int lastEnd = 0;
        int consumed = 0;
        int start;
        int offset;
        while (true) {
            ListEntry[] all = fonts;
            if (piece >= all.length) {
                return lastEnd;
            }
            int length;
            if (all[piece].simple) {
                length = all[piece].end - all[piece].start;
                if (consumed + length > charIndex) {
                    start = all[piece].start;
                    offset = charIndex - consumed;
                    break;
                }
            } else {
                length = (all[piece].end - all[piece].start) / 2;
                if (consumed + length > charIndex) {
                    start = all[piece].start;
                    offset = (charIndex - consumed) * 2;
                    break;
                }
            }
            lastEnd = all[piece].end;
            consumed += length;
            pieceIndex = piece;
            piece++;
        }
        pieceIndex = piece;
        return start + offset;
    }

    private void initLists() {
        allLines = new Vector<>();
        tableLines = new Vector<>();
        ranges = new Vector<>();
    }

    /**
     * Forgets the table being built once the text is back outside every table (currentLevel 0):
     * fresh line lists, no saved outer levels, no collected format entries, no table properties.
     */
    private void resetState() {
        initLists();
        linesByLevel.clear();
        rowsByLevel.clear();
        rangesByLevel.clear();
        tableProps = null;
        rowProps = null;
        pendingCellRows.clear();
        droppedChars.clear();
    }

    private void storeLists() {
        linesByLevel.put(currentLevel, allLines);
        rowsByLevel.put(currentLevel, tableLines);
        rangesByLevel.put(currentLevel, ranges);
    }

    private boolean started;

    protected int rowIndexStack;

    protected int baseRow;

    protected int baseCol;

    protected boolean hasBlockRanges;

    protected int blockDepth;

    public int cellCount;

    protected Vector<Long> blockRefs;

    protected IntList blockIndex;

    public int cellIndex;

    protected IntList commentOffsets;

    public Vector<FieldRecord> fieldItems;

    /** Number of open fields on fieldItems (FieldParser pushes and pops them). */
    public int fieldDepth;

    /** Next free column of the pinyin (phonetic guide) row 33 of auxRange. */
    public int pinyinCount;

    /** Set when RunReader queued linked shapes on pendingLinks; FieldParser drains them. */
    public boolean hasPendingLinks;

    /** Set once the first linked picture frame of the text was met (baseRow moves to it). */
    public boolean hasFrames;

    /** Bytes of the 8-bit text piece RunReader reads, reused between pieces. */
    public byte[] rowBytes;

    private Vector<FieldParser> activeNodes;

    protected DoorsWorkbook binder;

    public Hashtable<Field, FieldRecord> fieldMap;

    private ConvertListener listener;

    private CellAttrSource cellAttrSource;

    private RunReader lastRun;

    private Vector levelStack;

    private Vector<FieldParser> levelHandlers;

    public IntList oleLinkIds;

    private Hashtable<Integer, Vector<BasicRange>> rangeMap;

    protected int rangeDepth;

    protected int endnoteEnd;

    protected int textboxEnd;

    protected boolean hasCellMeta;

    protected int headerTextboxEnd;

    private boolean autoFlag = true;

    private int defaultStyleA = 251;

    private int cursorIndex = 0;

    private void initFields() throws IOException {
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
        this.layoutA.bindDocument(this.document, this.attrSource, this.cellHost.getID(), 0);
        this.layoutB = new LayoutEngine();
        this.positionTable = new CellState();
        // This runs last because it needs headerTextboxEnd and cellStates, which are set up above.
        loadBookmarkTables();
    }

    private void loadBookmarkTables() {
        // Files below version 10 carry no bookmark table here, so hasBookmarks stays false and the
        // bookmark arrays stay null.
        if (this.config.fibVersion < 10) {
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

    private void initBlockLists() throws IOException {
        this.hasBlockRanges = false;
        // The comment lists exist only when the file has comment text; otherwise hasBlockRanges stays false
        // and the lists are not created here.
        if (this.config.commentLength > 0) {
            getShapeFactory().setAttributeLib(this.attrSource);

            this.blockRefs = new Vector<Long>();
            this.blockIndex = new IntList();
            this.commentOffsets = new IntList();
            this.commentTimes = new Vector<Long>();
            this.activeNodes = new Vector<FieldParser>();
            this.hasBlockRanges = true;
            this.cellStates.readComments();
            // AtrdExtra: each comment's date (a DTTM, as FcKit.toRtfDate packs it) in 18 bytes
            for (int i = 0; this.config.fcLcbCount > 112 && i < this.config.lcb(112) / 18; i++) {
                this.dataStream.seek(this.config.fc(112) + i * 18);
                int d = this.dataStream.readInt();
                this.commentTimes.add(d == 0 ? System.currentTimeMillis() : FcKit.fromRtfDate(d));
            }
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
        this.fieldDepth = 0;

        if ((this.bookmarkStore == null) || (this.fieldMarkTypes == null) || (this.fieldFlags == null)) {
            this.bookmarkStore = new IntList();
            this.fieldMarkTypes = new Vector<Byte>();
            this.fieldFlags = new Vector<Byte>();
            this.fieldItems = new Vector<FieldRecord>();
            this.fieldList = new Vector<Field>();
            this.fieldMap = new Hashtable<Field, FieldRecord>();
        } else {
            this.bookmarkStore.clear();
            this.fieldMarkTypes.clear();
            this.fieldFlags.clear();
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
                    metaA = this.fieldMarkTypes;
                    metaB = this.fieldFlags;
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
                    metaA = this.fieldMarkTypes;
                    metaB = this.fieldFlags;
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
                    metaA = this.fieldMarkTypes;
                    metaB = this.fieldFlags;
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
                    metaA = this.fieldMarkTypes;
                    metaB = this.fieldFlags;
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
                    metaA = this.fieldMarkTypes;
                    metaB = this.fieldFlags;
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
                    metaA = this.fieldMarkTypes;
                    metaB = this.fieldFlags;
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
                    metaA = this.fieldMarkTypes;
                    metaB = this.fieldFlags;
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
        this.allLines = this.linesByLevel.remove(Integer.valueOf(level));
        this.tableLines = this.rowsByLevel.remove(Integer.valueOf(level));
        this.ranges = this.rangesByLevel.remove(Integer.valueOf(level));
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
        return this.changeLog.loadFinished;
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
        this.currentRun = borrowRunReader();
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
            this.currentLine = borrowFieldParser();
        }
    }

    private void initMaps() {
        this.currentLevel = 0;
        initLists();

        this.linesByLevel = new Hashtable<Integer, Vector>();
        this.rowsByLevel = new Hashtable<Integer, Vector<FieldParser>>();
        this.rangesByLevel = new Hashtable<Integer, Vector<BasicRange>>();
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
    private void initSecondLists() throws IOException {
        if (this.config.textboxLength > 0) {
            this.textBoxShapes = new IntList();
            this.bookmarkTable = new IntList();
            this.activeNodes = new Vector<FieldParser>();

            this.cellStates.readTextboxes();
            this.cellStates.readTextboxBreaks();

            this.shapeLayout = getShapeFactory();
            syncTextBoxShapesWithBookmarkTable();
        }

        if (this.config.headerTextboxLength > 0) {
            this.headerTextBoxShapes = new IntList();
            this.bufferH = new IntList();
            this.activeNodes = new Vector<FieldParser>();

            this.cellStates.readHeaderTextboxes();
            this.cellStates.readHeaderTextboxBreaks();

            this.shapeLayout = getShapeFactory();
            syncBufferFWithBufferH();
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
                        // oleLinkBookmarks. Every matching entry is removed, which is why j is not
                        // advanced after a removal.
                        if (this.oleLinkBookmarks == null) {
                            continue;
                        }

                        boolean found = false;
                        int j = 0;
                        while (j < this.oleLinkBookmarks.size()) {
                            if (this.bookmarkNames[i].equals(this.oleLinkBookmarks.elementAt(j))) {
                                this.oleLinkBookmarks.removeElementAt(j);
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

                    names.insertElementAt("每个人^" + EditorUtil.getStamp(-1) + ";" + i, insertionPoint);
                    types.insert(7, insertionPoint);
                    starts.insertElementAt(Long.valueOf(this.cellStates.permissionStarts[i]), insertionPoint);
                    ends.insertElementAt(Long.valueOf(this.cellStates.permissionEnds[i]), insertionPoint);
                }
            }

            // Positions are only mapped through positionTable here, after all ordering is done. If an
            // exception occurs part way through this loop, results keeps the bookmarks already
            // added.
            int total = names.size();
            for (int i = 0; i < total; ++i) {
                Bookmark bookmark = new Bookmark();
                bookmark.setName((String) names.elementAt(i));
                bookmark.setType(types.get(i));
                bookmark.setStart(this.positionTable.addPosition(((Long) starts.elementAt(i)).longValue(), false));
                bookmark.setEnd(this.positionTable.addPosition(((Long) ends.elementAt(i)).longValue(), false));
                results.add(bookmark);
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void addBookmarks(Vector<Bookmark> bookmarks) {
        if (this.forceRefresh) {
            this.changeLog.collectBookmarks(bookmarks);
        } else {
            // Row 63 holds the stored bookmarks. An empty row is filled in one call; otherwise the
            // new bookmarks are appended after the existing entries and the whole set is
            // re-sorted.
            int storedCount = this.auxRange.getRowDataLength(63);
            if (storedCount == 0) {
                BookmarkSupport.insertBookmarks(bookmarks, this.document, this.auxRange);
            } else {
                for (int j = 0; j < bookmarks.size(); j++) {
                    this.auxRange.setCellObjectForFC(63, storedCount + j, bookmarks.elementAt(j));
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
            // The comments' text rows, laid out before the body, move with the rows of this sheet too.
            if (this.colBounds != null && range == this.auxRange) {
                for (i = 0; i < this.colBounds.length; ++i) {
                    this.colBounds[i] += 1;
                }
            }
            // Only the main sheet goes through the change log in refresh mode; other sheets are
            // modified directly, and later rows are shifted by one from start.
            if ((this.forceRefresh) && (range.getMainSheet() == range)) {
                this.changeLog.insertFirst(document, range, commentRow, elements, start, end, rowIndex);
            } else {
                range.insertSysRows(rowIndex, 1);
                range.setSingleRowObjectForFC(rowIndex, elements);
                DocumentLoader.notifyInsert(document, 1, start);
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
     * oleLinkNames, oleLinkStarts and oleLinkEnds are parallel lists of names, starts and ends. A
     * non-empty segment that starts at or after start and ends before end is assigned idx in
     * oleLinkIds.
     */
    private void restoreBookmarkNames(int fromSection, int idx, long start, long end) {
        try {
            int segments = -1;
            if (this.oleLinkNames != null) {
                segments = this.oleLinkNames.size();
            }

            if ((segments > 0) && (this.hasBookmarks)) {
                if ((this.nameIndex == null) || (this.oleLinkIds == null)) {
                    this.nameIndex = new Hashtable<String, Integer>();
                }

                for (int k = 0; k < segments; ++k) {
                    String linkName = (String) this.oleLinkNames.elementAt(k);
                    long linkStart = ((Long) this.oleLinkStarts.elementAt(k)).longValue();
                    long linkEnd =
                            ((Long) this.oleLinkEnds.elementAt(k)).longValue();
                    if ((linkEnd > linkStart) && (linkStart >= start) && (linkEnd < end)) {
                        this.oleLinkIds.set(k, idx);
                    }

                    // A name is mapped only once; the first idx registered for it is kept.
                    if (this.nameIndex.get(linkName) != null) {
                        continue;
                    }

                    // Matching is case-insensitive and limited to fromSection. The search stops at
                    // the first bookmark with that name, even when that bookmark's range does not
                    // qualify.
                    for (int row = 0; row < this.bookmarkCount; ++row) {
                        if (this.bookmarkLevels[row] != fromSection
                                || !this.bookmarkNames[row].equalsIgnoreCase(linkName)) {
                            continue;
                        }

                        if (this.bookmarkActive[row] && this.bookmarkFlags[row]
                                && this.bookmarkEnds[row] >= this.bookmarkStarts[row]
                                && this.bookmarkStarts[row] >= start && this.bookmarkEnds[row] < end) {
                            this.nameIndex.put(linkName, Integer.valueOf(idx));
                        }

                        break;
                    }
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * In refresh mode the element goes to the change log; otherwise it is stored in row 105 at the
     * given name index.
     */
    private void setCellObject(Element2 element, int nameIndex, DoorsSheet range) {
        if (this.forceRefresh) {
            this.changeLog.addExtraElement(element, nameIndex);
        } else {
            range.setCellObjectForFC(105, nameIndex, element);
        }
    }

    protected int sectionIndex;

    public DoorsSheet tableType;

    protected DoorsSheet undoable;

    protected DoorsWorkbook workBook;

    protected IntList oleLinkModes;

    private SpreadsheetBook book;

    private RunReader spareRun;

    private byte[] rawBytes;

    private Vector completedLines2 = new Vector();

    int savedRow;


    protected boolean hasFlagA;

    protected int offsetB;

    private int lineCount2 = 0;

    private void remapBookmarkOffsets(Vector<Vector<Vector<Long>>> groups, int level) {
        try {
            if (!this.hasBookmarks && !this.hasFlagA) {
                return;
            }
            int groupCount = groups.size();
            for (int groupIndex = 0; groupIndex < groupCount; ++groupIndex) {
                Vector<Vector<Long>> rows = groups.elementAt(groupIndex);
                int rowCount = rows.size();
                for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
                    Vector<Long> offsets = rows.elementAt(rowIndex);
                    int offsetCount = offsets.size();
                    if (offsetCount > 0) {
                        if (this.hasBookmarks) {
                            for (int mark = 0; mark < this.bookmarkCount; ++mark) {
                                if (this.bookmarkLevels[mark] == level) {
                                    int endShift = this.bookmarkEndLevels[mark] - 128;
                                    if (this.bookmarkActive[mark] && this.bookmarkEndIdx[mark] > 0 && this.bookmarkEndIdx[mark] < offsetCount - 1 && this.bookmarkStarts[mark] == offsets.elementAt(0).longValue()) {
                                        for (int later = rowIndex; later < rowCount; ++later) {
                                            Vector<Long> laterOffsets = rows.elementAt(later);
                                            int laterSize = laterOffsets.size();
                                            if (laterSize > 0 && this.bookmarkEnds[mark] == laterOffsets.elementAt(laterSize - 1).longValue()) {
                                                this.bookmarkStarts[mark] = offsets.elementAt(this.bookmarkEndIdx[mark]).longValue();
                                                this.bookmarkEndIdx[mark] = 0;
                                                break;
                                            }
                                        }
                                    }
                                    if (this.bookmarkFlags[mark] && endShift > 0 && endShift < offsetCount && this.bookmarkEnds[mark] == offsets.elementAt(offsetCount - 1).longValue()) {
                                        this.bookmarkEnds[mark] = offsets.elementAt(endShift).longValue();
                                        this.bookmarkEndLevels[mark] = 0;
                                    }
                                }
                            }
                        }
                        if (this.hasFlagA) {
                            for (int mark = 0; mark < this.cellStates.count; ++mark) {
                                int endShift = this.cellStates.endLevels[mark] - 128;
                                if (this.cellStates.startSet[mark] && this.cellStates.startIndex[mark] > 0 && this.cellStates.startIndex[mark] < offsetCount - 1 && this.cellStates.starts[mark] == offsets.elementAt(0).longValue()) {
                                    for (int later = rowIndex; later < rowCount; ++later) {
                                        Vector<Long> laterOffsets = rows.elementAt(later);
                                        int laterSize = laterOffsets.size();
                                        if (laterSize > 0 && this.cellStates.ends[mark] == laterOffsets.elementAt(laterSize - 1).longValue()) {
                                            this.cellStates.starts[mark] = offsets.elementAt(this.cellStates.startIndex[mark]).longValue();
                                            this.cellStates.startIndex[mark] = 0;
                                            break;
                                        }
                                    }
                                }
                                if (this.cellStates.endSet[mark] && endShift > 0 && endShift < offsetCount && this.cellStates.ends[mark] == offsets.elementAt(offsetCount - 1).longValue()) {
                                    this.cellStates.ends[mark] = offsets.elementAt(endShift).longValue();
                                    this.cellStates.endLevels[mark] = 0;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }

    }

    private void applyParagraphAttrs(ListEntry entry, ESimpleAttributeSet attributes) {
        byte[] data;
        if (entry.shared && entry.index < this.cellStates.attrBytes.size()) {
            data = this.cellStates.attrBytes.get(entry.index);
        } else {
            data = entry.data;
        }
        if (data == null) {
            return;
        }
        this.linker.applySprms(data, attributes, this.cellStates.styleContext);
    }

    private void parseCellSprms(ListLevel level, byte[] bytes) {
        try {
            int length = bytes.length;
            int index = 0;
            short firstIndent = 0;
            short leftIndent = 0;
            while (index < length) {
                // each property starts with a two byte code followed by its operand
                char sprm = BitFlags.makeChar(bytes[index], bytes[index + 1]);
                int pos = index + 2;
                switch (sprm) {
                    case '\u840f':
                    case '\u845e': {
                        leftIndent = BitFlags.toShort(bytes[pos], bytes[pos + 1]);
                        index = pos + 2;
                        break;
                    }
                    case '\u8411':
                    case '\u8460': {
                        firstIndent = BitFlags.toShort(bytes[pos], bytes[pos + 1]);
                        index = pos + 2;
                        break;
                    }
                    case '\uc60d':
                    case '\uc615': {
                        level.setLegacy(false);
                        int countPos = pos + 1;
                        int operandLength = bytes[pos] & 0xff;
                        int tabPos = countPos + 1 + bytes[countPos] * 2 + 1;
                        if (tabPos < bytes.length - 1) {
                            level.setTabStop(BitFlags.toShort(bytes[tabPos], bytes[tabPos + 1]));
                        }
                        index = countPos + operandLength;
                        break;
                    }
                    default: {
                        index = this.linker.sprmSize(sprm, bytes, pos) + pos;
                        break;
                    }
                }
            }
            level.setIndent(leftIndent);
            level.setNumberPosition(firstIndent + leftIndent);
        } catch (Exception e) {
            // malformed property data is ignored
        }
    }

    private void storeCellObject(Element2 element, int nRow, DoorsSheet table) {
        if (forceRefresh) {
            changeLog.addElement(element, nRow);
        } else {
            table.setCellObjectForFC(104, nRow, element);
        }
    }

    private void resolvePictureNames() {
        int columnCount = auxRange.getColumnCount(52);
        for (int column = 0; column < columnCount; ++column) {
            // the levels of each list are kept in rows 53 to 61
            for (int levelIndex = 0; levelIndex < 9; ++levelIndex) {
                ListLevel level = (ListLevel) auxRange.getCellObjectForFC(levelIndex + 53, column);
                if (level != null && level.isPictureBullet()) {
                    try {
                        int pictureIndex = Integer.parseInt(level.getPicturePath());
                        if (this.fieldNames == null || pictureIndex < 0 || pictureIndex >= this.fieldNames.length) {
                            level.setPictureBullet(false);
                            level.setPictureEnabled(false);
                            continue;
                        }
                        String path = this.fieldNames[pictureIndex];
                        if (path == null) {
                            path = "";
                        }
                        level.setPicturePath(path);
                    } catch (Exception e) {
                        FcShapeLayout.logException(e);
                    }
                }
            }
        }
    }

    private int insertParagraphPair(int elementStart, int startRow, ESimpleAttributeSet attributes, int nRow) {
        Object[] objs = new Object[2];
        Element2 paragraph;
        if (nRow == 103) {
            paragraph = TextUtils2.createParagraph(document,
                    attributes, anchorLimit, anchorLimit + 1L);
            ++anchorLimit;
        } else {
            paragraph = TextUtils2.createParagraph(document,
                    attributes, anchorOffset, anchorOffset + 1L);
            ++anchorOffset;
        }
        char[] text = new char[]{'\n'};
        objs[0] = paragraph;
        objs[1] = TextUtils2.newText(document, null, text);
        cellHost.setSingleRowObjectForFC(hostRowCount, objs);
        hostRowCount++;
        Element2 range;
        if (nRow == 103) {
            range = TextUtils2.newFooter(document, elementStart,
                    hostRowCount);
        } else {
            range = TextUtils2.newHeader(document, elementStart,
                    hostRowCount);
        }
        cellHost.setCellObjectForFC(nRow, startRow, range);
        return hostRowCount;
    }

    private Vector<Bookmark> collectBookmarks() {
        try {
            Vector<Bookmark> result = new Vector<>();
            if (this.hasBookmarks && this.hasFlagA) {
                this.collectBookmarks(result);
                return result;
            }
            if (this.hasBookmarks) {
                for (int index = 0; index < this.bookmarkCount; ++index) {
                    if (this.bookmarkActive[index] && this.bookmarkFlags[index] && !this.bookmarkDone[index]) {
                        this.bookmarkDone[index] = true;
                        String upperName = this.bookmarkNames[index].toUpperCase();
                        if (!"_PictureBullets".equals(this.bookmarkNames[index])) {
                            if (upperName.startsWith("_HLK")) {
                                this.bookmarkNames[index] = "_Hlk" + this.bookmarkNames[index].substring(4);
                            } else if (upperName.startsWith("OLE_LINK")) {
                                if (this.oleLinkBookmarks == null) {
                                    continue;
                                }
                                boolean found = false;
                                for (int linkIndex = 0; linkIndex < this.oleLinkBookmarks.size(); ++linkIndex) {
                                    if (this.bookmarkNames[index].equals(this.oleLinkBookmarks.elementAt(linkIndex))) {
                                        this.oleLinkBookmarks.removeElementAt(linkIndex);
                                        found = true;
                                        --linkIndex;
                                    }
                                }
                                if (!found) {
                                    continue;
                                }
                            }
                            if (this.bookmarkStarts[index] > this.bookmarkEnds[index]) {
                                this.bookmarkStarts[index] = this.bookmarkEnds[index];
                            }
                            Bookmark bookmark = new Bookmark();
                            bookmark.setName(this.bookmarkNames[index]);
                            bookmark.setType(BookmarkSupport.getBookmarkType(this.bookmarkNames[index]));
                            bookmark.setStart(this.positionTable.addPosition(this.bookmarkStarts[index], false));
                            bookmark.setEnd(this.positionTable.addPosition(this.bookmarkEnds[index], false));
                            result.add(bookmark);
                        }
                    }
                }
            }
            if (this.hasFlagA) {
                for (int index = 0; index < this.cellStates.count; ++index) {
                    if (this.cellStates.startSet[index] && this.cellStates.endSet[index]) {
                        Bookmark bookmark = new Bookmark();
                        bookmark.setName("每个人^" + EditorUtil.getStamp(-1) + ";" + index);
                        bookmark.setType(7);
                        bookmark.setStart(this.positionTable.addPosition(this.cellStates.starts[index], false));
                        bookmark.setEnd(this.positionTable.addPosition(this.cellStates.ends[index], false));
                        result.add(bookmark);
                    }
                }
            }
            return result;
        } catch (Exception e) {
            FcShapeLayout.logException(e);
            return null;
        }
    }

    private int distributeRun(ArrayList<FieldParser> list, int index, RunReader run) {
        if (index >= list.size()) {
            return index;
        }
        this.currentLine = list.get(index);
        if (run.end <= this.currentLine.count) {
            if (run.start < this.currentLine.cursor) {
                run.start = this.currentLine.cursor;
            }
            this.currentLine.runs.addElement(run);
            if (run.end == this.currentLine.count) {
                ++index;
            }
            return index;
        }
        // split the run at each line end it crosses
        while (index < list.size()) {
            this.currentLine = list.get(index);
            if (run.end <= this.currentLine.count) {
                return this.distributeRun(list, index, run);
            }
            RunReader rest = run.clone();
            run.end = rest.start = this.currentLine.count;
            if (run.start < this.currentLine.cursor) {
                run.start = this.currentLine.cursor;
            }
            this.currentLine.runs.addElement(run);
            run = rest;
            ++index;
        }
        return index;
    }

    private void loadTableData() throws IOException {
        this.linker.enabled = false;
        try {
            IntList styles = this.readCellStyles();
            this.readCellObjects(styles);
        } finally {
            this.linker.enabled = true;
        }
    }

    private long restoreSavedPosition(long position, int kind, boolean flag, ESimpleAttributeSet attributes) {
        if (this.positionSaved && this.currentLevel == 1 && this.allLines != null && this.allLines.size() > 0 && this.tableLines != null && this.tableLines.size() > 0) {
            int found = -1;
            FieldParser last = this.tableLines.get(this.tableLines.size() - 1);
            for (int index = 0, size = this.allLines.size(); index < size; ++index) {
                if (last.equals(this.allLines.get(index))) {
                    found = index;
                    break;
                }
            }
            if (found != -1) {
                // drop every line after the matching one
                while (found + 1 < this.allLines.size()) {
                    this.allLines.remove(found + 1);
                }
            }
            this.currentLine = this.createEmptyParagraph();
            if (attributes != null) {
                this.currentLine.attrs = attributes;
            }
            position = this.emitLine(position, kind, flag);
        }
        return position;
    }

    private void reset() {
    }

    /**
     * A line holding only a paragraph mark (one run of "\r"), with the default attributes: the
     * paragraph a table that ends a story is closed with.
     */
    private FieldParser createEmptyParagraph() {
        FieldParser line = borrowFieldParser();
        RunReader run = borrowRunReader();
        run.chars = new char[] {'\r'};
        run.count = 1;
        run.baseOffset = 1;
        line.runs.addElement(run);
        return line;
    }

    /**
     * Ends the comment being read: its label and hidden mark fill the room kept at its start (as
     * layoutNextItem puts them), its collected lines become rows of the aux sheet (level 3, as
     * the text box text at level 5), the next comment's rows start after them (colBounds, the row
     * ranges layoutComments gives each comment), and the cursor moves to the next comment's block
     * (the high word, as layoutNextItem moves it), its character count starting again.
     */
    private void appendNoteParagraph() {
        RunReader mark = this.borrowRunReader();
        mark.chars = new char[]{7};
        mark.baseOffset = 1;
        this.styleManager.setCommentHidden(mark.attributes, true);
        this.itemVector.elementAt(0).runs.insertElementAt(mark, 0);
        mark = this.borrowRunReader();
        mark.chars = ("\u6279\u6ce8[" + (this.commentIndex < this.authorAbbrs.length ? this.authorAbbrs[this.commentIndex] : "") + (this.commentIndex + 1) + "]\uff1a").toCharArray();
        mark.baseOffset = mark.chars.length;
        if (this.styleManager.getStyleIndexByID(106) > -1) {
            this.styleManager.setBasedStyle(mark.attributes, this.styleManager.getStyleIndexByID(106));
        }
        this.itemVector.elementAt(0).runs.insertElementAt(mark, 0);
        this.cursorFlags &= ~0xFFFFFFFFL;
        int count = this.itemVector.size();
        for (int i = 0; i < count; i++) {
            this.currentLine = this.itemVector.elementAt(i);
            this.cursorFlags = emitLine(this.cursorFlags, 3, false);
        }
        this.cursorFlags = restoreSavedPosition(this.cursorFlags, 3, false, null);
        this.itemVector.clear();
        this.commentIndex++;
        if (this.colBounds != null && this.commentIndex < this.colBounds.length) {
            this.colBounds[this.commentIndex] = this.auxRowCount;
        }
        this.cursorFlags &= ~0xFFFFFFFFL;
        this.cursorFlags += 0x100000000L;
    }

    private void advanceOffsets(int kind) {
        for (int index = 0, size = this.currentLine.runs.size(); index < size; ++index) {
            RunReader run = this.currentLine.runs.elementAt(index);

            if (kind != 5 && kind != 2 && kind != 1) {
                if (kind == 0 || kind == 3 || kind == 4) {
                    this.anchorLimit += (long) run.baseOffset;
                }
            } else {
                this.anchorOffset += (long) run.baseOffset;
            }
        }
    }

    private void flushPendingRange() {
        this.autoFlag = false;
        if (this.baseYPrev < this.hostRowCount) {
            Element2 branch = ElementFactory.createRangeElement(this.document, this.cellStates.sectionAttrs[this.commentLevel], this.baseYPrev, this.hostRowCount);
            this.storeParagraphCell(branch, this.commentLevel, this.cellHost);
        }
    }

    private long layoutCellRecursive(Object[] objs, long offset) {
        ((ParagraphElement) objs[0]).setOffset(offset);
        int tableIndex = ShortTableSearch.findValue(((Element2) objs[0]).getOtherAttr(), 16048);
        Table table = (Table) this.auxRange.getCellObjectForFC(89, tableIndex);
        int sheetId = table.getSheetID();
        DoorsSheet auxSheet = this.binder.getDocumentInfo().getSheet(sheetId).getAuxSheet();
        int row = 251;
        Object[] rowObjects;
        while ((rowObjects = auxSheet.getSingleRowObjectForFC(row)) != null) {
            if (TableUtils.isTableElement((Element2) rowObjects[0], this.document)) {
                offset = this.layoutCellRecursive(rowObjects, offset);
            } else {
                long length = ((ParagraphElement) rowObjects[0]).getStartOffset(this.document);
                ((ParagraphElement) rowObjects[0]).setOffset(offset);
                ((ParagraphElement) rowObjects[0]).setEndOffs(offset += length);
            }
            ++row;
        }
        if (this.styleManager.isNeedRaoPai((ParagraphElement) objs[0])) {
            table.setPositionID(this.positionTable.addPosition(this.savedPosition, true));
        }
        table.setElement((Element2) objs[0]);
        table.setStartOffset(this.savedPosition);
        TableUtils.registerTable(this.document, table);
        ((ParagraphElement) objs[0]).setEndOffs(offset);
        return offset;
    }

    private ListLevel readCell(int charLimit, boolean checkBounds, byte styleIndex) {
        ListLevel level = new ListLevel();
        try {
            if (checkBounds) {
                int end = this.dataStream.getPosition() + 28;
                if (end > this.config.cellObjectsOffset + this.config.cellObjectsLength) {
                    ListLevel empty = new ListLevel();
                    empty.setNumberText(new char[]{'\u0000'});
                    empty.setLevelNumbers(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0});
                    return empty;
                }
            }
            level.setStartAt(this.dataStream.readInt());
            byte format = (byte) (this.dataStream.readByte() & 255);
            level.setNumberFormat(format == -1 ? (byte) 127 : format);
            byte flags = this.dataStream.readByte();
            level.setAlignment((byte) (flags & 3));
            level.setLegal((flags & 4) != 0);
            boolean inheritStyle = (flags & 8) == 0;
            boolean legacy = (flags & 0x40) != 0;
            if (legacy) {
                level.setLegacy(true);
            }
            byte[] numbers = new byte[9];
            IntList seen = new IntList(9);
            for (int index = 0; index < 9; ++index) {
                numbers[index] = this.dataStream.readByte();
                // a level number may only appear once
                if (numbers[index] > 0 && seen.contains(numbers[index])) {
                    numbers[index] = 0;
                }
                seen.add(numbers[index]);
            }
            level.setLevelNumbers(numbers);
            level.setFollowChar(this.dataStream.readByte());
            if (legacy) {
                int space = this.dataStream.readInt();
                if (space != 0) {
                    level.setIndent(space);
                    level.setLegacy(false);
                    level.setSpaceWidth(18.0F);
                }
                int indent = this.dataStream.readInt();
                if (indent != 0) {
                    level.setIndent(indent);
                }
            } else {
                this.dataStream.seekRelative(8);
            }
            int propsLength = this.dataStream.readByte() & 255;
            int sprmLength = this.dataStream.readByte() & 255;
            byte style = (byte) this.dataStream.readShort();
            if (inheritStyle && styleIndex != 0) {
                level.setStyleIndex(styleIndex);
                level.setStyleApplied(true);
            } else if (style == 0) {
                level.setStyleApplied(false);
            } else {
                level.setStyleIndex(style);
                level.setStyleApplied(true);
            }
            int mark = this.dataStream.getPosition();
            if (sprmLength > 0) {
                int next = mark + sprmLength;
                if (next < this.dataStream.getLength()) {
                    if (sprmLength > 2) {
                        byte[] sprms = new byte[sprmLength];
                        this.dataStream.readBytes(sprms, 0, sprmLength);
                        this.parseCellSprms(level, sprms);
                    }
                    this.dataStream.seek(next);
                }
            }
            mark = this.dataStream.getPosition();
            if (propsLength > 0) {
                int next = mark + propsLength;
                if (next < this.dataStream.getLength()) {
                    if (propsLength > 2) {
                        byte[] props = new byte[propsLength + 1];
                        props[0] = (byte) propsLength;
                        this.dataStream.readBytes(props, 1, propsLength);
                        RunReader run = this.borrowRunReader();
                        this.linker.readProperties(props, 0, false, run, run.attributes, false);
                        level.setAttributes(run.attributes.getAttributes(this.document));
                        if (run.hasPicture && this.allowOleLinks) {
                            level.setNumberFormat((byte) 23);
                            level.setPictureBullet(true);
                            level.setPictureEnabled(true);
                            level.setPicturePath(Integer.valueOf(run.pictureIndex).toString());
                        }
                    }
                    this.dataStream.seek(next);
                }
            }

            int textLength = this.dataStream.readShort() & 0xffff;
            mark = this.dataStream.getPosition();
            if (textLength > 0) {
                int next = mark + textLength * 2;
                if (next < this.dataStream.getLength()) {
                    char[] text = new char[textLength];
                    for (int index = 0; index < textLength; ++index) {
                        text[index] = this.dataStream.readChar();
                        // placeholders for level numbers are kept below the limit
                        if (seen.size() > 0 && seen.get(0) == index + 1) {
                            seen.remove(0);
                            if (text[index] >= charLimit) {
                                text[index] = (char) (charLimit - 1);
                            }
                        }
                    }
                    level.setNumberText(text);
                    this.dataStream.seek(next);
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
        return level;
    }

    private void storeParagraphCell(Element2 element, int row, DoorsSheet sheet) {
        if (forceRefresh) {
            changeLog.addObject(element, row);
        } else {
            sheet.setCellObjectForFC(101, row, element);
        }
    }

    private LayoutLimits hold;

    private boolean cellFlag;

    protected boolean repeatFlag;

    protected boolean needsWidthFix;

    protected int groupCount;

    protected boolean rangeSyncRequested;

    public long[] bookmarkStartPositions;

    public boolean[] bookmarkActiveFlags;

    public int bookmarkCursor;

    protected boolean commentsInit;

    protected boolean layoutDirty;

    protected int auxOffset;

    public int bookmarkTotal;

    int layoutLevel;

    protected boolean hasBodyRuns;

    private Hashtable<Integer, Hashtable<Integer, Integer>> attrMap2 = new Hashtable<>();

    private int tailIndex = 0;

    /**
     * Splits the accumulated lines into footnote blocks (completedLines against rowLimits) and
     * endnote blocks (bodyRuns against colLimits). It emits one element per block into cellHost.
     */
    private void assignCellPositions() {
        if (this.hasColumnNames && this.completedLines.size() > 0) {
            this.rowOffset = 0;
            // Starting key for emitLine; each call returns the key the next line must use, so it
            // is threaded through the loop.
            this.levelKeyA = 3458764513820540928L;
            int prevBaseY = this.hostRowCount;
            // Highest index whose next limit can still be read as rowLimits[row + 2]; it shrinks
            // each time two limits are merged.
            int lastRowIndex = this.cellStates.level1Bounds.length - 2;
            int length = this.completedLines.size();
            for (int i = 0; i < length; ++i) {
                FieldParser fieldParser = this.completedLines.get(i);
                this.currentLine = fieldParser;
                // Row counts add up even for lines with no runs, but only lines with runs can
                // close a block.
                this.rowOffset += fieldParser.offset;
                if (fieldParser.runs.size() != 0) {
                    this.levelKeyA = this.emitLine(this.levelKeyA, 1, true);
                    int rowOffset = this.rowOffset;
                    CellStates cellStates = this.cellStates;
                    int[] rowLimits = cellStates.level1Bounds;
                    int row = this.colIndex;
                    // rowLimits is changed in place below, so later readers of cellStates see the
                    // widened limits.
                    if (rowOffset >= rowLimits[row + 1]) {
                        int depth = this.blockDepth;
                        // On the last block, the block is stretched rather than closed. Either the
                        // next limit is pulled in, or the limit is raised to just below
                        // footnoteRowLimit. The index then stays put and the loop continues.
                        if (row == depth - 1) {
                            if (depth < lastRowIndex) {
                                rowLimits[row + 1] = rowLimits[row + 2];
                                --lastRowIndex;
                                continue;
                            }

                            int rowLimit = this.config.footnoteLength;
                            if (rowOffset < rowLimit - 1) {
                                rowLimits[row + 1] = rowLimit - 1;
                                continue;
                            }
                        }

                        // Only emit when at least one row was added since the previous block, so
                        // an empty block gets no element. The index still advances.
                        if (prevBaseY < this.hostRowCount) {
                            int attr = this.positionTable.addPosition(cellStates.footNotePositions[row], true);
                            Element2 footNote = TextUtils2.newFootNote(this.document, prevBaseY, this.hostRowCount, attr);
                            this.cellHost.setCellObjectForFC(104, this.colIndex, footNote);
                            prevBaseY = this.hostRowCount;
                        }

                        ++this.colIndex;
                    }

                    int current = this.colIndex;
                    // Stops once every block is placed or no further limit can be read.
                    if (current == this.blockDepth || current == lastRowIndex) {
                        break;
                    }
                }
            }
        }

        // Same procedure for endnotes, using the endnote limit, slot 105 and the bottomIndex
        // cursor.
        if (this.hasCellMeta && this.bodyRuns.size() > 0) {
            this.auxOffset = 0;
            this.levelKeyB = 4611686018427387904L;
            int prevBaseY = this.hostRowCount;
            int lastColIndex = this.cellStates.level4Bounds.length - 2;
            int length = this.bodyRuns.size();
            for (int j = 0; j < length; ++j) {
                FieldParser fieldParser = this.bodyRuns.get(j);
                this.currentLine = fieldParser;
                this.auxOffset += fieldParser.offset;
                if (fieldParser.runs.size() != 0) {
                    this.levelKeyB = this.emitLine(this.levelKeyB, 4, true);
                    int auxOffset = this.auxOffset;
                    CellStates cellStates = this.cellStates;
                    int[] colLimits = cellStates.level4Bounds;
                    int col = this.bottomIndex;
                    if (auxOffset >= colLimits[col + 1]) {
                        int count = this.rowCount;
                        if (col == count - 1) {
                            if (count < lastColIndex) {
                                colLimits[col + 1] = colLimits[col + 2];
                                --lastColIndex;
                                continue;
                            }

                            int auxLimit = this.config.endnoteLength;
                            if (auxOffset < auxLimit - 1) {
                                colLimits[col + 1] = auxLimit - 1;
                                continue;
                            }
                        }

                        if (prevBaseY < this.hostRowCount) {
                            int attr = this.positionTable.addPosition(cellStates.endNotePositions[col], true);
                            Element2 endNote = TextUtils2.newEndNote(this.document, prevBaseY, this.hostRowCount, attr);
                            this.cellHost.setCellObjectForFC(105, this.bottomIndex, endNote);
                            prevBaseY = this.hostRowCount;
                        }

                        ++this.bottomIndex;
                    }

                    int current = this.bottomIndex;
                    if (current == this.rowCount || current == lastColIndex) {
                        // Returning here also ends the method, since this is the last pass.
                        return;
                    }
                }
            }
        }
    }

    // Runs that share an extent and the same adjust width get the width multiplied by their count.
    private void mergeCommentWidths(int count) {
        if (this.needsWidthFix) {
            int groupLength = 0;
            int sameWidthCount = 0;
            int groupExtent = 0;
            int groupStart = 0;
            short groupWidth = 0;

            for (int i = 0; i < count; ++i) {
                RunReader run = this.currentLine.runs.elementAt(i);
                int extent = run.extent;
                if (extent != 0) {
                    // A run with the same extent as the previous one joins without a width check
                    // and does not raise sameWidthCount. At the flush it is still overwritten with
                    // the group width.
                    if (groupExtent == extent) {
                        ++groupLength;
                    } else if (groupLength == 0) {
                        groupWidth = this.styleManager.getTextAdjustWidth(run.attributes);
                        groupExtent = run.extent;
                        groupStart = i;
                        groupLength = 1;
                        sameWidthCount = 1;
                    } else {
                        short textAdjustWidth = this.styleManager.getTextAdjustWidth(run.attributes);
                        // A different extent with an equal width extends the group and counts
                        // toward the multiplier.
                        if (groupWidth == textAdjustWidth) {
                            groupExtent = run.extent;
                            ++groupLength;
                            ++sameWidthCount;
                        } else {
                            groupExtent = run.extent;
                            if (groupLength > 1 && sameWidthCount > 1) {
                                for (int k = groupStart; k < groupStart + groupLength; ++k) {
                                    RunReader grouped = this.currentLine.runs.elementAt(k);
                                    // The multiplier is sameWidthCount, not groupLength. The short
                                    // cast keeps only the low 16 bits, so a product above 32767
                                    // wraps.
                                    this.styleManager.setTextAdjustWidth(grouped.attributes, (short) (groupWidth * sameWidthCount));
                                }
                            }

                            groupStart = i;
                            groupWidth = textAdjustWidth;
                            groupLength = 1;
                            sameWidthCount = 1;
                        }
                    }

                    // One decrement per run with nonzero extent. The fix stays enabled until the
                    // count lands exactly on zero.
                    --this.groupCount;
                } else {
                    if (groupLength > 1 && sameWidthCount > 1) {
                        for (int k = groupStart; k < groupStart + groupLength; ++k) {
                            RunReader grouped = this.currentLine.runs.elementAt(k);
                            this.styleManager.setTextAdjustWidth(grouped.attributes, (short) (groupWidth * sameWidthCount));
                        }
                    }

                    groupLength = 0;
                    sameWidthCount = 0;
                    groupExtent = 0;
                    groupStart = 0;
                    groupWidth = 0;
                }
            }

            // Flushes a group that runs to the end of the loop, since no zero-extent run closed
            // it.
            if (groupLength > 1 && sameWidthCount > 1) {
                for (int k = groupStart; k < groupStart + groupLength; ++k) {
                    RunReader grouped = this.currentLine.runs.elementAt(k);
                    this.styleManager.setTextAdjustWidth(grouped.attributes, (short) (groupWidth * sameWidthCount));
                }
            }

            if (this.groupCount == 0) {
                this.needsWidthFix = false;
            }
        }
    }

    /**
     * Moves the nesting state from currentLevel to the level of currentLine, then finishes the
     * line. The returned value is the position to continue from.
     */
    private long advanceLevel(long pos, int index, boolean inBody) {
        FieldParser line = this.currentLine;
        int level = line.sink.level;
        int current = this.currentLevel;
        if (level > current) {
            // Going deeper from an existing level saves the open lists and starts fresh ones. From
            // level 0 nothing is saved.
            if (current > 0) {
                this.storeLists();
                this.initLists();
            }

            this.currentLevel = level;
        } else if (level < current) {
            // Going back up: reuse the saved entries for that level if any, otherwise start empty
            // lists.
            Object[] values = this.buildFormatSheet();
            if (this.linesByLevel.containsKey(level)) {
                this.popLevel(level);
            } else {
                this.initLists();
            }

            this.currentLevel = level;
            // Without a format sheet the line is dropped. It returns early, skipping finishLine
            // and leaving pos unchanged.
            if (values == null) {
                this.positionSaved = false;
                return pos;
            }

            this.allLines.add(values);
        } else if (level == 1 && !line.dirty && this.tableLines.size() > 0 && !this.tableLines.get(0).sink.standalone && ((FieldParser) this.allLines.lastElement()).dirty) {
            // The holds must match in both directions, with null accepted on either side. Only
            // then does the line continue the current run without being split off.
            LayoutLimits lineHold = this.currentLine.hold;
            if (lineHold == null || lineHold.matches(this.hold)) {
                LayoutLimits currentHold = this.hold;
                if (currentHold == null || currentHold.matches(this.currentLine.hold)) {
                    return this.mergeCellLines(pos, index, inBody);
                }
            }

            Object[] values = this.buildFormatSheet();
            if (values != null) {
                // The sheet array is used as: [0] attributes of the new element, [1] an existing
                // element, [2] the line to continue with, [3] attributes supplying the other-attr.
                // The new element covers one unit starting at savedPosition (the table start).
                Element2[] elements = new Element2[2];
                long baseX = this.savedPosition;
                elements[0] = TextUtils2.createElementWithAttrs(this.document, (ESimpleAttributeSet) values[0], baseX, baseX + 1L, ((ESimpleAttributeSet) values[3]).getOtherAttr());
                elements[1] = (Element2) values[1];
                // Body lines go into cellHost at hostRowCount under the comment object at commentLevel.
                // Other lines go into auxRange. Each path advances its own row counter.
                if (inBody) {
                    long rowStart = this.savedPosition;
                    this.insertRows(this.document, elements, this.hostRowCount, this.cellHost, rowStart, rowStart + 1L, (Element2) this.cellHost.getCellObjectForFC(101, this.commentLevel));
                    ++this.hostRowCount;
                } else {
                    this.auxRange.setSingleRowObjectForFC(this.auxRowCount, elements);
                    ++this.auxRowCount;
                }

                pos = this.layoutCellRecursive(elements, this.savedPosition);
                this.flushPendingRanges(index);
                this.positionSaved = false;
                // The line from the sheet replaces currentLine, so finishLine below works on it.
                this.currentLine = (FieldParser) values[2];
            }

            // Lists are reset even when no sheet was built.
            this.initLists();
        }

        return this.mergeCellLines(pos, index, inBody);
    }

    /**
     * Places pending notes and comments, then applies layout; once the main text is read (loadFinished), also
     * the headers and footers (applyCellStyles), and the final pass is not incremental: it numbers the lists
     * (finishLoading). With changeLog.loadFinished set on entry, nothing runs, including applyLayout.
     */
    private void layoutComments(int index, boolean dataFlag) {
        if (this.changeLog.loadFinished) {
            return;
        }

        this.forceRefresh = dataFlag;
        if (!this.hasLayoutFlag) {
            // A read failure is only printed; the pending notes and comments below are still
            // placed.
            try {
                this.readObjects(index);
            } catch (IOException e) {
                e.printStackTrace();
            }

            this.flushPendingRange();
            // Once the main text is read, its headers and footers follow it, as layoutParagraphs places them, on
            // rows of their own: after the rows the notes took in layoutBlocks (pageIndexes, endIndexes).
            if (this.changeLog.loadFinished) {
                if (this.pageIndexes != null) {
                    this.hostRowCount = Math.max(this.hostRowCount, this.pageIndexes[this.blockDepth]);
                }
                if (this.endIndexes != null) {
                    this.hostRowCount = Math.max(this.hostRowCount, this.endIndexes[this.rowCount]);
                }
                this.applyCellStyles();
            }
            // Closes every footnote block not yet placed by assignCellPositions. pageIndexes needs
            // at least blockDepth + 1 entries.
            if (this.pageIndexes != null) {
                for (int i = this.colIndex; i < this.blockDepth; ++i) {
                    int attr = this.positionTable.addPosition(this.cellStates.footNotePositions[i], true);
                    this.storeCellObject(TextUtils2.newFootNote(this.document, this.pageIndexes[i], this.pageIndexes[i + 1], attr), i, this.cellHost);
                }

                // Moves the cursor to the end so these blocks are not emitted again.
                this.colIndex = this.blockDepth;
            }

            if (this.endIndexes != null) {
                for (int i = this.bottomIndex; i < this.rowCount; ++i) {
                    int attr = this.positionTable.addPosition(this.cellStates.endNotePositions[i], true);
                    this.setCellObject(TextUtils2.newEndNote(this.document, this.endIndexes[i], this.endIndexes[i + 1], attr), i, this.cellHost);
                }

                this.bottomIndex = this.rowCount;
            }

            // The flag must be set before syncRanges is called.
            if (this.blockEnds != null) {
                this.rangeSyncRequested = true;
                this.syncRanges();
            }

            if (this.colBounds != null) {
                // Handles only comments added since the last call. colBounds needs
                // blockRefs.size() + 1 entries; blockStarts and blockEnds need one per comment.
                for (int i = this.commentIndex; i < this.blockRefs.size(); ++i) {
                    ComposeElement ele = new ComposeElement(this.auxRange, this.colBounds[i], this.colBounds[i + 1], 0, (short) 350);
                    this.auxRange.setCellObject(23, ele);
                    long start = this.blockStarts[i];
                    long end = this.blockEnds[i];
                    int wpStart;
                    int wpEnd;
                    // Reversed bounds are swapped so the smaller raw position is converted as the
                    // comment start.
                    if (start > end) {
                        wpStart = this.positionTable.addPosition(end, false);
                        wpEnd = this.positionTable.addPosition(start, false);
                    } else {
                        wpStart = this.positionTable.addPosition(start, false);
                        wpEnd = this.positionTable.addPosition(end, false);
                    }

                    SolidObject comment = new SolidObject(this.auxRange, 23, 504, null, null);
                    comment.setFCReadFlag(true);
                    comment.setFirstPaint(true);
                    comment.setFcNeedBool(true);
                    comment.setApplicationType(1);
                    ShapeEditor text = comment.getDataByPointer();
                    TextObject to;
                    // An existing TextObject is reused and pointed at the new range. Otherwise a
                    // new one is attached.
                    if (text != null && text instanceof TextObject) {
                        to = (TextObject) text;
                        to.setEditingRange(ele, null);
                    } else {
                        to = new TextObject(ele, null, this.attrSource, this.auxRange, 13);
                        comment.setDataByPointer(to);
                    }

                    to.setEditorType(13);
                    to.setInitCaretPosition(0L);
                    ShapeFactory shape = this.getShapeFactory();
                    int fillAttLib = shape.getFillAttLib();
                    // Shape attribute libraries are copied only when a fill library is set (value
                    // above 0).
                    if (fillAttLib > 0) {
                        comment.setFillAttLib(fillAttLib);
                        comment.setLineAttLib(shape.getLineAttLib());
                        comment.setLineOtherLib(shape.getLineOtherLib());
                        comment.setShadowAttLib(shape.getShadowAttLib());
                        comment.setThreeDAttLib(shape.getThreeDAttLib());
                        comment.setTextAttLib(shape.getTextAttLib());
                        comment.setShareAttLib(shape.getShareAttLib());
                    }

                    comment.setWpCommentStart(wpStart);
                    comment.setWpCommentEnd(wpEnd);
                    // Missing times, names or abbreviations fall back to the current time,
                    // "Unknown" and an empty string. A null abbreviation also becomes empty.
                    comment.setWpCommentTimeByPointer(i < this.commentTimes.size() ? this.commentTimes.elementAt(i).longValue() : System.currentTimeMillis());
                    String author = i < this.authorNames.length ? this.authorNames[i] : "Unknown";
                    int authorId = this.document.getTracker().getAuthorIndex(author);
                    comment.setWpCommentResvionType(-1);
                    comment.setWpCommentAuthor(authorId);
                    String authorAbb = this.authorAbbrs != null && this.authorAbbrs.length > i ? this.authorAbbrs[i] : "";
                    authorAbb = authorAbb != null ? authorAbb : "";
                    comment.setWpCommentAuthorAbb(authorAbb);
                    float shapeW = 80.0F;
                    // Width is 80 unless floatsB has an entry for the section containing the
                    // comment end. The height is always 17.
                    if (this.floatsB != null) {
                        int idx = this.findSectionIndex(end);
                        if (this.floatsB.length > idx && idx >= 0) {
                            shapeW = this.floatsB[idx];
                        }
                    }

                    comment.setSize(shapeW, 17.0F);
                    int textAttLib = comment.getTextAttLib();
                    int textRow = comment.getTextAttRow();
                    int shareLib = TextAttrUtil.resolveTextAttLib(this.attrSource, textRow, textAttLib, true);
                    comment.setTextAttLib(TextAttrUtil.registerTextAttLib(this.attrSource, textRow, shareLib, true));
                    comment.setColumnNumber(i);
                    byte layoutType = comment.getLayoutType();
                    // Layout types 4 and 5 are collected into floatingObjects, which is created on
                    // first use. All other types are marked for text recalculation.
                    if (layoutType != 4 && layoutType != 5) {
                        comment.setRecalcText(true);
                    } else {
                        if (this.floatingObjects == null) {
                            this.floatingObjects = new ArrayList<>();
                        }

                        this.floatingObjects.add(comment);
                    }

                    this.auxRange.setCellObjectForFC(65, i, comment);
                    // The next aux row follows this comment's element, and baseGap is kept equal
                    // to it.
                    this.auxRowCount = ele.getEndRow() + 1;
                    this.baseGap = this.auxRowCount;
                }

                // Marks all current comments as placed for the next call.
                this.commentIndex = this.blockRefs.size();
            }
        } else {
            // autoFlag is only ever set here, never cleared.
            if (this.charOffset < this.textEnd) {
                this.autoFlag = true;
            }

            // Parse and conversion failures are printed and swallowed. Layout is still applied
            // afterwards.
            try {
                this.layoutParagraphs(index);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ConvertException e) {
                e.printStackTrace();
            }
        }

        this.finishLoading(!this.changeLog.loadFinished);
    }

    protected int rowLimit;

    public boolean bookmarkFlag2;

    protected int bookmarkIndex;

    protected int bookmarkIndex2;

    public boolean[] bookmarkStartOpen;

    private int blockPos2;

    public boolean[] bookmarkEndOpen;

    public int[] bookmarkKinds;

    public int rangeCount;

    private int baseY2 = 111;

    private int contentHeight = 0;

    private int itemIndex = 0;

    private int auxRowCount2 = 0;

    // Reads the next paragraph and handles it according to the story it belongs to.
    private void layoutNextItem() {
        // sectionOf picks the story from the character offset. Any value outside 0 to 6 returns at
        // once and leaves currentLine as it is.
        int sectionIdx = this.sectionOf(this.charOffset);
        switch (sectionIdx) {
            case 0: {
                boolean ok = this.currentLine.parseRuns(this.stream, this.auxStream, 0, this.endPosition, this.charOffset);
                // The position advances whether or not parsing succeeded.
                this.charOffset += this.currentLine.offset;
                if (!ok) {
                    return;
                }
                this.endPosition = this.emitLine(this.endPosition, 0, true);
                // Reaching the next boundary in lineStarts closes the current section.
                if (this.charOffset == this.lineStarts[this.commentLevel + 1]) {
                    long rewound = this.endPosition;
                    this.endPosition = this.restoreSavedPosition(rewound, 0, true, null);
                    if (this.config.applyParaFormat) {
                        this.applyParagraphAttrs(this.fonts[this.offsetIndex], this.cellStates.sectionAttrs[this.commentLevel]);
                    }
                    Element2 elem = ElementFactory.createRangeElement(this.document, this.cellStates.sectionAttrs[this.commentLevel], this.baseYPrev, this.hostRowCount);
                    this.storeParagraphCell(elem, this.commentLevel, this.cellHost);
                    // The last section has no following attributes, so the current ones stay in
                    // place.
                    if (this.cellStates.sectionAttrs.length > this.commentLevel + 1) {
                        this.cellStates.setCurrent(this.cellStates.sectionAttrs[this.commentLevel + 1]);
                    }
                    this.baseYPrev = this.hostRowCount;
                    // commentLevel stops at lineStarts.length - 2, which keeps
                    // lineStarts[commentLevel + 1] inside the array for the check above.
                    if (this.commentLevel + 1 + 1 != this.lineStarts.length) {
                        this.commentLevel++;
                    }
                }
                // Only a tracking line is released at the end. Otherwise currentLine stays set for
                // the caller.
                if (this.currentLine == null || !this.currentLine.tracking) return;
                break;
            }
            case 1: {
                if (this.autoFlag) {
                    this.flushPendingRange();
                }
                boolean ok = this.currentLine.parseRuns(this.stream, this.auxStream, 1, this.levelKeyA, this.rowOffset);
                this.charOffset += this.currentLine.offset;
                this.rowOffset += this.currentLine.offset;
                // Every line is kept, but levelKeyA only moves past a line that parsed.
                this.completedLines.addElement(this.currentLine);
                if (ok) {
                    int highWater = this.currentLine.runs.size();
                    for (int j = 0; j < highWater; ++j) {
                        this.levelKeyA += this.currentLine.runs.elementAt(j).baseOffset;
                    }
                    break;
                }
                break;
            }
            case 2: {
                if (this.autoFlag) {
                    this.flushPendingRange();
                }
                int len = this.currentLine.totalLength();
                if (this.breakPositions == null) {
                    this.charOffset += len;
                    return;
                }
                // The character just before pageLimit is stepped over without parsing.
                if (this.charOffset == this.pageLimit - 1) {
                    this.charOffset = this.pageLimit;
                    return;
                }
                if (this.cellLayouts == null) {
                    // The array is created once, with one slot fewer than there are cell entries.
                    this.cellLayouts = new HandlerLists[this.cellStates.getHandlerTable().length - 1];
                }
                int prevSeen = this.cellSeen;
                // This loop passes every break position that cellSeen has already reached. Each
                // passed slot from 1 to 6 whose handler type was never set still takes a position.
                // Slots 1, 2 and 5 bump anchorOffset, and the others bump anchorLimit.
                while (this.ascentHeight < this.breakPositions.length) {
                    if (this.cellSeen < this.breakPositions[this.ascentHeight]) break;
                    if (this.ascentHeight > 0 && this.ascentHeight < 7 && !this.handlerTypesSet[this.ascentHeight - 1]) {
                        switch (this.ascentHeight) {
                            case 1: case 2: case 5:
                                ++this.anchorOffset;
                                break;
                            default:
                                ++this.anchorLimit;
                        }
                    }
                    ++this.ascentHeight;
                }
                // Once past the last break position, the text belongs to no cell and is skipped.
                if (this.ascentHeight == this.breakPositions.length) {
                    this.charOffset += len;
                    return;
                }
                this.cellSeen += len;
                ParseState sink = this.currentLine.sink;
                this.currentLevel = sink != null ? sink.level : 0;
                // This uses the same grouping as the loop above. Slots 1, 2 and 5 read positions
                // from anchorOffset, the others from anchorLimit.
                int handlePos = this.ascentHeight % 6;
                this.currentFlags = (handlePos == 5 || handlePos == 2 || handlePos == 1) ? this.anchorOffset : this.anchorLimit;
                // There are six slots per cell type, and an index one past the end is pulled back
                // to the last type. For example, ascentHeight 7 gives type 1, which becomes 0 when
                // cellLayouts has a single entry. Integer division makes ascentHeight 0 give type
                // 0.
                int cellType = (this.ascentHeight - 1) / 6;
                if (cellType > this.cellLayouts.length - 1) {
                    --cellType;
                }
                // A single character that lands exactly on a break position is consumed without
                // being parsed.
                if (this.cellSeen == this.breakPositions[this.ascentHeight] && len == 1) {
                    ++this.charOffset;
                    break;
                }
                // prevSeen is the count before this paragraph was added, which is where its text
                // starts.
                boolean ok = this.currentLine.parseRuns(this.stream, this.auxStream, 2, this.currentFlags, prevSeen);
                this.charOffset += this.currentLine.offset;
                // Text up to the first break position, or a paragraph that fails to parse,
                // registers no handler and leaves currentLine set.
                if (this.breakPositions != null && (this.cellSeen <= this.breakPositions[0] || !ok)) {
                    return;
                }
                int handlerSlot = this.ascentHeight % 6;
                this.registerHandler(cellType, handlerSlot);
                if (this.currentLine == null) break;
                this.advanceOffsets(handlerSlot);
                break;
            }
            case 3: {
                if (this.autoFlag) {
                    this.flushPendingRange();
                }
                if (!this.commentsInit) {
                    this.commentsInit = true;
                    this.syncRanges();
                }
                // At the start of a comment the low word is zero; reserve room for its label.
                if ((this.cursorFlags & 0xFFFFFFFF00000000L) == this.cursorFlags) {
                    int authorAbbrLen = 0;
                    if (this.authorAbbrs != null && this.authorAbbrs.length > this.commentIndex) {
                        authorAbbrLen = this.authorAbbrs[this.commentIndex].length();
                    }
                    this.commentLength = authorAbbrLen + 1;
                    String label = "批注[" + Integer.toString(this.commentIndex + 1) + "]:";
                    this.commentLength += label.length();
                    this.cursorFlags += (long)this.commentLength;
                }
                boolean ok = this.currentLine.parseRuns(this.stream, this.auxStream, 3, this.cursorFlags, this.elementCount);
                if (ok) {
                    // The final entry of commentOffsets has no following start. Lines read while
                    // commentIndex points at it are never collected.
                    if (this.commentIndex < this.commentOffsets.size() - 1) {
                        this.itemVector.addElement(this.currentLine);
                    }
                    int highWater = this.currentLine.runs.size();
                    for (int ri = 0; ri < highWater; ++ri) {
                        RunReader rr = this.currentLine.runs.elementAt(ri);
                        this.cursorFlags += rr.baseOffset;
                    }
                }
                this.charOffset += this.currentLine.offset;
                this.elementCount += this.currentLine.offset;
                try {
                    int markerSize;
                    if (this.commentIndex < this.commentOffsets.size() - 1) {
                        markerSize = this.commentOffsets.get(this.commentIndex + 1);
                    } else {
                        markerSize = -1;
                    }
                    if (this.elementCount == markerSize && this.itemVector.size() > 0) {
                        String authorName = this.commentIndex < this.authorNames.length
                                ? this.authorNames[this.commentIndex] : "Unknown";
                        RunReader bms = this.borrowRunReader();
                        bms.chars = new char[]{7};
                        bms.baseOffset = 1;
                        this.styleManager.setCommentHidden(bms.attributes, true);
                        Vector<RunReader> iht = this.itemVector.elementAt(0).runs;
                        // This hidden one-character run is the first thing added to the first
                        // collected line.
                        iht.insertElementAt(bms, 0);
                        RunReader denseFlag = this.borrowRunReader();
                        String authorAbb = this.authorAbbrs != null && this.authorAbbrs.length > this.commentIndex
                                ? this.authorAbbrs[this.commentIndex] : "";
                        String commentLabel = "批注[" + authorAbb + Integer.toString(this.commentIndex + 1) + "]：";
                        denseFlag.chars = commentLabel.toCharArray();
                        denseFlag.baseOffset = denseFlag.chars.length;
                        int labelStyleIndex = this.styleManager.getStyleIndexByID(106);
                        if (labelStyleIndex > -1) {
                            this.styleManager.setBasedStyle(denseFlag.attributes, labelStyleIndex);
                        }
                        // The label goes in front of the marker, so the first line reads label,
                        // then marker, then the comment's own text.
                        this.itemVector.elementAt(0).runs.insertElementAt(denseFlag, 0);
                        this.updateRowLimits();
                        // Collected lines are emitted again from offset zero of the block. The
                        // reserved prefix now exists as real runs in the first line.
                        this.cursorFlags &= 0xFFFFFFFF00000000L;
                        int highWater2 = this.itemVector.size();
                        for (int p = 0; p < highWater2; ++p) {
                            this.currentLine = this.itemVector.elementAt(p);
                            this.cursorFlags = this.emitLine(this.cursorFlags, 3, false);
                        }
                        this.cursorFlags = this.restoreSavedPosition(this.cursorFlags, 3, false, null);
                        ComposeElement cell = new ComposeElement(this.auxRange, this.baseGap, this.auxRowCount, 0, (short) 350);
                        this.auxRange.setCellObject(23, cell);
                        // Move on to the next block in the high word.
                        this.cursorFlags += 4294967296L;
                        this.itemVector.clear();
                        this.cursorFlags &= 0xFFFFFFFF00000000L;
                        long anchorStart = this.blockStarts[this.commentIndex];
                        long anchorEnd = this.blockEnds[this.commentIndex];
                        // Anchor positions past the main text are pulled back to endPosition - 1.
                        if (anchorStart > this.endPosition) {
                            anchorStart = this.endPosition - 1L;
                        }
                        if (anchorEnd > this.endPosition) {
                            anchorEnd = this.endPosition - 1L;
                        }
                        int bsi;
                        int bei;
                        // A reversed anchor range is swapped, so the start offset is never after
                        // the end offset.
                        if (anchorStart > anchorEnd) {
                            bsi = this.positionTable.addPosition(anchorEnd, false);
                            bei = this.positionTable.addPosition(anchorStart, false);
                        } else {
                            bsi = this.positionTable.addPosition(anchorStart, false);
                            bei = this.positionTable.addPosition(anchorEnd, false);
                        }
                        SolidObject so = new SolidObject(this.auxRange, 23, 1, null, null);
                        so.setFCReadFlag(true);
                        so.setFirstPaint(true);
                        so.setFcNeedBool(true);
                        so.setApplicationType(1);
                        TextObject to = null;
                        ShapeEditor shapeEditor = so.getDataByPointer();
                        if (shapeEditor != null && (shapeEditor instanceof TextObject)) {
                            to = (TextObject)shapeEditor;
                        }
                        if (to == null) {
                            to = new TextObject(cell, null, this.attrSource, this.auxRange, 13);
                            so.setDataByPointer(to);
                        } else {
                            to.setEditingRange(cell, null);
                        }
                        to.setEditorType(13);
                        // The caret opens right after the label, at its length in characters.
                        to.setInitCaretPosition(denseFlag.baseOffset);
                        ShapeFactory simpleAttr = this.getShapeFactory();
                        int lineAttLib = simpleAttr.getFillAttLib();
                        if (lineAttLib > 0) {
                            so.setFillAttLib(lineAttLib);
                            so.setLineAttLib(simpleAttr.getLineAttLib());
                            so.setLineOtherLib(simpleAttr.getLineOtherLib());
                            so.setShadowAttLib(simpleAttr.getShadowAttLib());
                            so.setThreeDAttLib(simpleAttr.getThreeDAttLib());
                            so.setTextAttLib(simpleAttr.getTextAttLib());
                            so.setShareAttLib(simpleAttr.getShareAttLib());
                        }
                        so.setWpCommentStart(bsi);
                        so.setWpCommentEnd(bei);
                        // If no time was recorded for this comment, the current clock time is
                        // used.
                        so.setWpCommentTimeByPointer(this.commentIndex < this.commentTimes.size() ? this.commentTimes.elementAt(this.commentIndex) : System.currentTimeMillis());
                        int author = this.document.getTracker().getAuthorIndex(authorName);
                        so.setWpCommentResvionType(-1);
                        so.setWpCommentAuthor(author);
                        so.setWpCommentAuthorAbb(authorAbb != null ? authorAbb : "");
                        // The width comes from floatsB for the section holding the anchor end,
                        // when that section has an entry. Otherwise it is 80. The height is always
                        // 17.
                        float commentPageHeight = 80.0f;
                        if (this.floatsB != null) {
                            int si = this.document.getSectionIndex(anchorEnd);
                            if (this.floatsB.length > si && si >= 0) {
                                commentPageHeight = this.floatsB[si];
                            }
                        }
                        so.setSize(commentPageHeight, 17.0f);
                        int textAttLib = so.getTextAttLib();
                        int textAttRow = so.getTextAttRow();
                        int tl = TextAttrUtil.resolveAttLib(this.attrSource, textAttRow, textAttLib, true);
                        tl = TextAttrUtil.copyAttLib(this.attrSource, textAttRow, tl, true);
                        so.setTextAttLib(tl);
                        so.setColumnNumber(this.commentIndex);
                        byte layoutType = so.getLayoutType();
                        if (layoutType == 4 || layoutType == 5) {
                            if (this.floatingObjects == null) {
                                this.floatingObjects = new ArrayList();
                            }
                            this.floatingObjects.add(so);
                        } else {
                            so.setRecalcText(true);
                        }
                        this.auxRange.setCellObjectForFC(65, this.commentIndex, so);
                        ++this.commentIndex;
                        // The next box's element starts on the row after this one's last row.
                        this.baseGap = this.auxRowCount = cell.getEndRow() + 1;
                        this.restoreBookmarkNames(3, so.getObjectID(), cell.getStartOffset(this.document), cell.getEndOffset(this.document));
                        break;
                    }
                    // Going past the next comment's start, or reaching the total comment text
                    // length, abandons the current comment and its collected lines.
                    if (this.elementCount > markerSize || this.elementCount >= this.config.commentLength) {
                        ++this.commentIndex;
                        this.itemVector.clear();
                        this.cursorFlags &= 0xFFFFFFFF00000000L;
                        break;
                    }
                }
                catch (Exception e) {
                    ++this.commentIndex;
                    this.itemVector.clear();
                    this.cursorFlags &= 0xFFFFFFFF00000000L;
                    FcShapeLayout.logException(e);
                }
                finally {
                    // currentLine was reused to walk the collected lines, so it is cleared on
                    // every way out of this case.
                    this.currentLine = null;
                }
                break;
            }
            case 4: {
                if (this.autoFlag) {
                    this.flushPendingRange();
                }
                boolean ok = this.currentLine.parseRuns(this.stream, this.auxStream, 4, this.levelKeyB, this.altOffset);
                this.charOffset += this.currentLine.offset;
                this.altOffset += this.currentLine.offset;
                // Every line is kept, but levelKeyB only moves past a line that parsed.
                this.bodyRuns.addElement(this.currentLine);
                if (ok) {
                    int highWater = this.currentLine.runs.size();
                    for (int j = 0; j < highWater; ++j) {
                        this.levelKeyB += this.currentLine.runs.elementAt(j).baseOffset;
                    }
                    break;
                }
                break;
            }
            case 5: {
                if (this.autoFlag) {
                    this.flushPendingRange();
                }
                boolean ok = this.currentLine.parseRuns(this.stream, this.auxStream, 5, this.cursorFlags, this.blockPos);
                if (ok) {
                    if (this.bookmarkIndex < this.bookmarkTable.size() - 1) {
                        this.itemVector.addElement(this.currentLine);
                    }
                    int highWater = this.currentLine.runs.size();
                    for (int j = 0; j < highWater; ++j) {
                        RunReader s = this.currentLine.runs.elementAt(j);
                        this.cursorFlags += s.baseOffset;
                    }
                }
                this.charOffset += this.currentLine.offset;
                this.blockPos += this.currentLine.offset;
                int markerSize = this.bookmarkIndex < this.bookmarkTable.size() - 1 ? this.bookmarkTable.get(this.bookmarkIndex + 1) : -1;
                if (markerSize == this.blockPos) {
                    int highWater2 = this.itemVector.size();
                    // A trailing line shorter than two characters is dropped, as long as another
                    // line remains.
                    if (highWater2 > 1 && this.itemVector.get(highWater2 - 1).totalLength() < 2) {
                        this.itemVector.remove(highWater2 - 1);
                    }
                    // The collected lines are emitted from the start of the current block.
                    this.cursorFlags &= 0xFFFFFFFF00000000L;
                    ShapeObject shape = null;
                    int cellIndex = 0;
                    if (this.bookmarkIndex < this.textBoxShapes.size()) {
                        cellIndex = this.textBoxShapes.get(this.bookmarkIndex);
                        shape = this.shapeLayout.getShape(cellIndex);
                    }
                    // A missing shape, or shape index 0, throws the collected text away. This
                    // return leaves currentLine set.
                    if (shape == null || cellIndex == 0) {
                        this.itemVector.clear();
                        ++this.bookmarkIndex;
                        return;
                    }
                    int objectType = shape.getObjectType();
                    // Only these object types take text. Type 28 is turned into type 7, and its
                    // lines with alignment type 2 get type 1.
                    if (objectType == 7 || objectType == 1 || objectType == 22 || objectType == 28) {
                        boolean txtOb = objectType == 28;
                        if (txtOb) {
                            shape.setObjectType(7);
                        }
                        TextObject textObject = (TextObject)shape.getDataByPointer();
                        if (textObject == null) {
                            textObject = new TextObject(this.auxRange, 13);
                            shape.setDataByPointer(textObject);
                        }
                        int lineCount = this.itemVector.size();
                        this.updateRowLimits();
                        for (int p = 0; p < lineCount; ++p) {
                            this.currentLine = this.itemVector.elementAt(p);
                            if (txtOb && 2 == this.styleManager.getChineseAlignType(this.currentLine.attrs)) {
                                this.styleManager.setChineseAlignType(this.currentLine.attrs, 1);
                            }
                            this.cursorFlags = this.emitLine(this.cursorFlags, 5, false);
                        }
                        this.cursorFlags = this.restoreSavedPosition(this.cursorFlags, 5, false, null);
                        ComposeElement cell = new ComposeElement(this.auxRange, this.baseGap, this.auxRowCount, 0, (short) 350);
                        this.auxRange.setCellObject(23, cell);
                        // This moves on to the next block in the high word before the low word is
                        // cleared.
                        this.cursorFlags += 4294967296L;
                        textObject.setEditingRange(cell, null);
                        ESimpleAttributeSet sas = this.borrowAttributeSet();
                        TextControl.setSectionSize(this.styleManager, sas, shape.getWidth(), shape.getHeight());
                        int paraInfo = this.styleManager.addAttrToElement(cell, null, sas);
                        cell.setAttrsID(paraInfo, this.document);
                        this.styleManager.resetAttrMemory();
                        this.baseGap = this.auxRowCount = cell.getEndRow() + 1;
                        this.itemVector.clear();
                        this.cursorFlags &= 0xFFFFFFFF00000000L;
                        ++this.bookmarkIndex;
                        this.restoreBookmarkNames(5, shape.getObjectID(), cell.getStartOffset(this.document), cell.getEndOffset(this.document));
                        byte layoutType = shape.getLayoutType();
                        if (layoutType == 4 || layoutType == 5) {
                            if (this.floatingObjects == null) {
                                this.floatingObjects = new ArrayList();
                            }
                            this.floatingObjects.add(shape);
                            break;
                        }
                        shape.setRecalcText(true);
                        break;
                    }
                    this.itemVector.clear();
                    ++this.bookmarkIndex;
                    // Pending bookmark marks of this story at or past the current position are dropped.
                    if (this.hasBookmarks) {
                        int nameCount = this.bookmarkNames.length;
                        for (int bi = 0; bi < nameCount; ++bi) {
                            if (this.bookmarkKinds[bi] == 5) {
                                if (this.bookmarkStartOpen[bi] && this.bookmarkStarts[bi] >= this.cursorFlags) {
                                    this.bookmarkStartOpen[bi] = false;
                                }
                                if (this.bookmarkEndOpen[bi] && this.bookmarkEnds[bi] >= this.cursorFlags) {
                                    this.bookmarkEndOpen[bi] = false;
                                }
                            }
                        }
                    }
                    break;
                }
                // If the text is still within this story and under textboxLimit, collecting goes
                // on. Otherwise the story's text is abandoned and the next story begins.
                if (this.blockPos <= markerSize && this.blockPos < this.config.textboxLength) break;
                this.itemVector.clear();
                ++this.bookmarkIndex;
                this.cursorFlags &= 0xFFFFFFFF00000000L;
                break;
            }
            case 6: {
                if (this.autoFlag) {
                    this.flushPendingRange();
                }
                boolean ok = this.currentLine.parseRuns(this.stream, this.auxStream, 6, this.cursorFlags, this.blockPos2);
                if (ok) {
                    if (this.bookmarkIndex2 < this.bufferH.size() - 1) {
                        this.itemVector.addElement(this.currentLine);
                    }
                    int highWater = this.currentLine.runs.size();
                    for (int j = 0; j < highWater; ++j) {
                        RunReader htxbxs = this.currentLine.runs.elementAt(j);
                        this.cursorFlags += htxbxs.baseOffset;
                    }
                }
                this.charOffset += this.currentLine.offset;
                this.blockPos2 += this.currentLine.offset;
                int markerSize = this.bookmarkIndex2 < this.bufferH.size() - 1 ? this.bufferH.get(this.bookmarkIndex2 + 1) : -1;
                if (markerSize == this.blockPos2) {
                    int highWater2 = this.itemVector.size();
                    if (highWater2 > 1) {
                        // Here the last line is dropped whatever its length, as long as more than
                        // one line remains.
                        this.itemVector.remove(highWater2 - 1);
                    }
                    this.cursorFlags &= 0xFFFFFFFF00000000L;
                    ShapeObject shape = null;
                    int cellIndex = 0;
                    if (this.bookmarkIndex2 < this.headerTextBoxShapes.size()) {
                        cellIndex = this.headerTextBoxShapes.get(this.bookmarkIndex2);
                        shape = this.shapeLayout.getShape(cellIndex);
                    }
                    if (shape == null || cellIndex == 0) {
                        this.itemVector.clear();
                        ++this.bookmarkIndex2;
                        return;
                    }
                    int objectType = shape.getObjectType();
                    // Shapes of other types get no text, and their collected lines are discarded.
                    if (objectType != 7 && objectType != 1 && objectType != 22 && objectType != 28) {
                        this.itemVector.clear();
                        this.cursorFlags &= 0xFFFFFFFF00000000L;
                        ++this.bookmarkIndex2;
                        break;
                    }
                    boolean txtOb = objectType == 28;
                    if (txtOb) {
                        shape.setObjectType(7);
                    }
                    TextObject htxt = (TextObject)shape.getDataByPointer();
                    if (htxt == null) {
                        htxt = new TextObject(this.auxRange, 13);
                        shape.setDataByPointer(htxt);
                    }
                    this.updateRowLimits();
                    int lineCount = this.itemVector.size();
                    for (int p = 0; p < lineCount; ++p) {
                        this.currentLine = this.itemVector.elementAt(p);
                        if (txtOb && 2 == this.styleManager.getChineseAlignType(this.currentLine.attrs)) {
                            this.styleManager.setChineseAlignType(this.currentLine.attrs, 1);
                        }
                        this.cursorFlags = this.emitLine(this.cursorFlags, 6, false);
                    }
                    this.cursorFlags = this.restoreSavedPosition(this.cursorFlags, 6, false, null);
                    ComposeElement cell = new ComposeElement(this.auxRange, this.baseGap, this.auxRowCount, 0, (short) 350);
                    this.auxRange.setCellObject(23, cell);
                    this.cursorFlags += 4294967296L;
                    htxt.setEditingRange(cell, null);
                    ESimpleAttributeSet sas = this.borrowAttributeSet();
                    TextControl.setSectionSize(this.styleManager, sas, shape.getWidth(), shape.getHeight());
                    int paraInfo = this.styleManager.addAttrToElement(cell, null, sas);
                    cell.setAttrsID(paraInfo, this.document);
                    this.styleManager.resetAttrMemory();
                    this.baseGap = this.auxRowCount = cell.getEndRow() + 1;
                    this.itemVector.clear();
                    this.cursorFlags &= 0xFFFFFFFF00000000L;
                    ++this.bookmarkIndex2;
                    this.restoreBookmarkNames(6, shape.getObjectID(), cell.getStartOffset(this.document), cell.getEndOffset(this.document));
                    byte layoutType = shape.getLayoutType();
                    if (layoutType == 4 || layoutType == 5) {
                        if (this.floatingObjects == null) {
                            this.floatingObjects = new ArrayList();
                        }
                        this.floatingObjects.add(shape);
                        break;
                    }
                    shape.setRecalcText(true);
                    break;
                }
                // If the text is still within this story and under headerTextboxLimit, collecting
                // goes on. Otherwise the story's text is abandoned.
                if (this.blockPos2 <= markerSize && this.blockPos2 < this.config.headerTextboxLength) break;
                this.itemVector.clear();
                ++this.bookmarkIndex2;
                this.cursorFlags &= 0xFFFFFFFF00000000L;
                break;
            }
            default:
                return;
        }
        this.currentLine = null;
    }

	/** Cell object index for each record read */
	protected int[] cellStartIndex;

	private Hashtable<Integer, Vector<FieldParser>> parsersByRow;

	protected boolean[] blockStartValid;

	protected boolean[] blockEndValid;

	private int auxRowLimit = 251;

	protected boolean optionEnabled;

	private short recordKind;

	private Vector<int[]> rangeEntries;

	private long basePosition;

	/**
	 * Updates row and cell limit flags based on document size.
	 */
	private void updateRowLimits() {
		// Each column adds 4294967296 on top of the fixed base, so three columns add 12884901888.
		// This assumes colCount is not negative.
		int colCount = auxRange.getColumnCount(23);
		cursorFlags = 5764607523034234880L + (colCount * 4294967296L);

		// The style defaults start at 251 and are only ever raised to the sheet's max row, never
		// lowered.
		if (auxRange.getMaxRow() > 251) {
			defaultStyleA = defaultStyleB = auxRange.getMaxRow();
		}
	}

	/**
	 * Applies pasted link range information from the read cell text.
	 */
	private void applyPastedLinks() {
		try {
			// Link data is held in parallel vectors. Without all four of them nothing is applied.
			if (oleLinkNames == null || oleLinkStarts == null || oleLinkEnds == null || oleLinkModes == null) {
				return;
			}
			int cellTextCount = oleLinkNames.size();
			int longsCount = oleLinkStarts.size();
			int positionCount = oleLinkEnds.size();
			int bufCCount = oleLinkModes.size();

			// Entries are paired by index, so a size mismatch among the four vectors skips every
			// link rather than pairing the wrong ones.
			if (cellTextCount == longsCount && longsCount == positionCount && positionCount == bufCCount) {
				int handlerIdx = 1;
				PasteLinkHandler handler = (PasteLinkHandler) document.getHandler(handlerIdx);

				boolean endValid = false;
				long linkStart = -1L;
				long linkEnd = -1L;

				for (int i = 0; i < cellTextCount; i++) {
					String cellText = oleLinkNames.elementAt(i);

					// Names are matched ignoring case, and the first bookmark that is both active
					// and flagged wins.
					if (hasBookmarks) {
						for (int j = 0; j < bookmarkCount; j++) {
							if (bookmarkActive[j] && bookmarkFlags[j]
									&& bookmarkNames[j].equalsIgnoreCase(cellText)) {
								linkStart = bookmarkStarts[j];
								linkEnd = bookmarkEnds[j];
								endValid = true;
								break;
							}
						}
					}

					if (endValid) {
						long target = oleLinkStarts.elementAt(i).longValue();
						long bmPos = oleLinkEnds.elementAt(i).longValue();
						int anchor = oleLinkModes.get(i);
						int editorPos = oleLinkIds.get(i);

						// A range is added only if both link positions are non-negative, bmPos
						// lies after target, and the bookmark end is not before its start.
						if (bmPos > target && target > -1L && linkEnd >= linkStart && linkStart > -1L) {
							int idx = -1;
							// This lookup is case-sensitive, unlike the match above. If the name
							// is absent, the index passed on is -1.
							if (nameIndex != null && nameIndex.get(cellText) != null) {
								idx = nameIndex.get(cellText).intValue();
							}
							handler.createLinkPair(idx, linkStart, linkEnd, editorPos, anchor, target, bmPos);
						}
						// The flag is reset so a later cell with no matching bookmark cannot reuse
						// this bookmark's range.
						endValid = false;
					}
				}
			}
		} catch (Exception e) {
			// Any failure is logged, and link ranges already added stay in place.
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * Decrements the stored positions that lie after each removed position,
	 * within the position range of the given level.
	 * @param insertedPositions Removed positions
	 * @param level Level of the entity
	 */
	private void shiftIndices(Vector<Long> insertedPositions, int level) {
		// Each level uses one half-open range [levelStart, levelEnd). Only range-checked positions
		// inside it are shifted.
		long levelStart = 5764607523034234880L;
		long levelEnd = 4611686018427387904L;

		try {
			if (level == 0) {
				levelStart = 0L;
				levelEnd = 1152921504606846976L;
			} else if (level == 1) {
				levelStart = 3458764513820540928L;
			} else if (level == 2) {
				// For level 2, the first removed position decides which of the two adjacent ranges
				// applies to all of them.
				if (insertedPositions.size() > 0 && ((Long) insertedPositions.elementAt(0)).longValue() >= 2305843009213693952L) {
					levelStart = 2305843009213693952L;
					levelEnd = 3458764513820540928L;
				} else {
					levelStart = 1152921504606846976L;
					levelEnd = 2305843009213693952L;
				}
			} else if (level == 4) {
				levelStart = 4611686018427387904L;
				levelEnd = 5764607523034234880L;
			} else if (level == 3) {
				levelEnd = 6917529027641081856L;
			} else if (level == 5) {
				levelEnd = 6917529027641081856L;
			} else if (level == 6) {
				levelEnd = 6917529027641081856L;
			} else {
				return;
			}

			// Each stored position drops by one for every removed position below it. All
			// comparisons use the removed positions as given, without adjusting them.
			int size = insertedPositions.size();

			// The structures in this block are shifted without the level range check.
			if (level == 0) {
				if (hasColumnNames) {
					for (int idx = 0; idx < size; idx++) {
						long pos = insertedPositions.elementAt(idx).longValue();
						for (int ci = 0; ci < blockDepth; ci++) {
							if (cellStates.footNotePositions[ci] > pos) {
								cellStates.footNotePositions[ci] = cellStates.footNotePositions[ci] - 1L;
							}
						}
					}
				}

				if (hasCellMeta) {
					for (int idx = 0; idx < size; idx++) {
						long pos = insertedPositions.elementAt(idx).longValue();
						for (int ci = 0; ci < rowCount; ci++) {
							if (cellStates.endNotePositions[ci] > pos) {
								cellStates.endNotePositions[ci] = cellStates.endNotePositions[ci] - 1L;
							}
						}
					}
				}

				if (hasBlockRanges) {
					for (int idx = 0; idx < size; idx++) {
						long pos = insertedPositions.elementAt(idx).longValue();
						int count = blockStarts.length;
						for (int ci = 0; ci < count; ci++) {
							long val = blockStarts[ci];
							if (blockStartValid[ci] && val > pos) {
								blockStarts[ci] = val - 1L;
							}
							val = blockEnds[ci];
							if (blockEndValid[ci] && val > pos) {
								blockEnds[ci] = val - 1L;
							}
						}

						if (blockRefs != null) {
							count = blockRefs.size();
							for (int ci = 0; ci < count; ci++) {
								long val = ((Long) blockRefs.elementAt(ci)).longValue();
								// A reference whose blockIndex entry is 0 is replaced in place, so
								// indices stay aligned with blockIndex. Its blockIndex entry is
								// then rewritten so that later removed positions skip it.
								if (blockIndex.get(ci) == 0 && val > pos) {
									blockRefs.insertElementAt(val - 1L, ci);
									blockRefs.remove(ci + 1);
									blockIndex.insert(1, ci);
									blockIndex.remove(ci + 1);
								}
							}
						}
					}
				}

				if (cellStates.hasStartMarks) {
					for (int idx = 0; idx < size; idx++) {
						long pos = insertedPositions.elementAt(idx).longValue();
						int count = cellStates.startMarks.length;
						for (int ci = 0; ci < count; ci++) {
							long val = cellStates.startMarks[ci];
							// A start mark adjusts its stored position at most once, because
							// clearing its pending flag stops any further shift.
							if (cellStates.startMarkPending[ci] && val > pos && cellStartPositions != null) {
								Long ref = (Long) cellStartPositions.get(cellStates.startMarkIds[ci]);
								if (ref != null) {
									ref = Long.valueOf(ref.longValue() - 1L);
									cellStartPositions.put(cellStates.startMarkIds[ci], ref);
									cellStates.startMarkPending[ci] = false;
								}
							}
						}
					}
				}
			}

			if (level == 2 && cellStates.hasEndMarks) {
				for (int idx = 0; idx < size; idx++) {
					long pos = insertedPositions.elementAt(idx).longValue();
					int count = cellStates.endMarks.length;
					for (int ci = 0; ci < count; ci++) {
						long val = cellStates.endMarks[ci];
						if (cellStates.endMarkPending[ci] && val > pos && cellEndPositions != null) {
							Long ref = (Long) cellEndPositions.get(cellStates.endMarkIds[ci]);
							if (ref != null) {
								ref = Long.valueOf(ref.longValue() - 1L);
								cellEndPositions.put(cellStates.endMarkIds[ci], ref);
								cellStates.endMarkPending[ci] = false;
							}
						}
					}
				}
			}

			// oleLinkEnds is read by the same index as oleLinkStarts, so it must be at least as
			// long.
			if (oleLinkStarts != null) {
				for (int idx = 0; idx < size; idx++) {
					long pos = insertedPositions.elementAt(idx).longValue();
					int count = oleLinkStarts.size();
					for (int ci = 0; ci < count; ci++) {
						long linkStart = oleLinkStarts.elementAt(ci).longValue();
						long linkEnd = oleLinkEnds.elementAt(ci).longValue();
						if (linkStart > pos && linkStart >= levelStart && linkStart < levelEnd) {
							oleLinkStarts.set(ci, Long.valueOf(linkStart - 1L));
						}
						if (linkEnd > pos && linkEnd >= levelStart && linkEnd < levelEnd) {
							oleLinkEnds.set(ci, Long.valueOf(linkEnd - 1L));
						}
					}
				}
			}

			if (hasBookmarks) {
				for (int idx = 0; idx < size; idx++) {
					long pos = insertedPositions.elementAt(idx).longValue();
					for (int ci = 0; ci < bookmarkCount; ci++) {
						if (bookmarkLevels[ci] == level) {
							if (bookmarkActive[ci] && bookmarkStarts[ci] > pos && bookmarkStarts[ci] >= levelStart && bookmarkStarts[ci] < levelEnd) {
								bookmarkStarts[ci]--;
							}
							if (bookmarkFlags[ci] && bookmarkEnds[ci] > pos && bookmarkEnds[ci] >= levelStart && bookmarkEnds[ci] < levelEnd) {
								bookmarkEnds[ci]--;
							}
						}
					}
				}
			}

			if (hasFlagA) {
				for (int idx = 0; idx < size; idx++) {
					long pos = insertedPositions.elementAt(idx).longValue();
					for (int ci = 0; ci < cellStates.count; ci++) {
						if (cellStates.startSet[ci] && cellStates.starts[ci] > pos && cellStates.starts[ci] >= levelStart && cellStates.starts[ci] < levelEnd) {
							cellStates.starts[ci]--;
						}
						if (cellStates.endSet[ci] && cellStates.ends[ci] > pos && cellStates.ends[ci] >= levelStart && cellStates.ends[ci] < levelEnd) {
							cellStates.ends[ci]--;
						}
					}
				}
			}

			if (positionTable.count > 0) {
				for (int idx = 0; idx < size; idx++) {
					long pos = insertedPositions.elementAt(idx).longValue();
					for (int ci = 0; ci < positionTable.count; ci++) {
						long val = ((Long) positionTable.positions.elementAt(ci)).longValue();
						if (val > pos && val >= levelStart && val < levelEnd) {
							positionTable.positions.set(ci, Long.valueOf(val - 1L));
						}
					}
				}
			}
		} catch (Exception e) {
			// An exception stops the remaining shifts, and the shifts already made are kept.
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * Reads cell objects and their levels from the data stream.
	 * @param sttbfStartPositions ids of the cell objects read before, by index
	 * @throws IOException
	 */
	private void readCellObjects(IntList sttbfStartPositions) throws IOException {
		if (config.cellObjectsLength <= 0) {
			return;
		}
		// Each record in the first pass takes exactly 16 bytes: id, 4 skipped, a value, a level
		// count byte, and 3 padding bytes.
		dataStream.seek(config.cellObjectsOffset);

		int objCount = dataStream.readInt();
		// each cell object record takes at least 16 bytes of the table
		if (objCount < 0 || objCount > config.cellObjectsLength / 16) {
			throw new IOException("Invalid cell object count: " + objCount);
		}
		cellStartIndex = new int[objCount];
		linker.cellObjectCount = objCount;

		int[] countArr = new int[objCount];
		int[] jArr = new int[objCount];
		IntList oraArr = new IntList();

		for (int i = 0; i < objCount; i++) {
			jArr[i] = dataStream.readInt();
			// This first maps to the style index with the same id. Objects actually stored are
			// remapped below to their new slot.
			cellStartIndex[i] = sttbfStartPositions.indexOf(jArr[i]);
			dataStream.seekRelative(4);
			int val = dataStream.readInt();
			if (val != 0) {
				oraArr.add(val);
			}
			int count = dataStream.readByte();
			countArr[i] = count;
			dataStream.seekRelative(3);
		}

		// New objects are stored after the styles, so style slots keep their indices.
		int destIdx = sttbfStartPositions.size();

		try {
			for (int i = 0; i < objCount; i++) {
				dataStream.seekRelative(4);
				int count = countArr[i];
				// Records with no levels or more than nine levels are not stored, and destIdx does
				// not advance for them.
				if (count < 1 || count > 9) {
					continue;
				}

				BulletCellObject bCobj = null;
				int sourceIdx = cellStartIndex[i];
				int j;
				ListLevel lineObj;
				if (sourceIdx != -1) {
					bCobj = (BulletCellObject) auxRange.getCellObjectForFC(52, sourceIdx);
					if (bCobj != null) {
						// A clone is stored so that changes here leave the style's own entry as it
						// was.
						bCobj = (BulletCellObject) bCobj.clone();
						bCobj.setSourceIndex(sourceIdx);
					} else {
						// If no style is stored at that index, the object is built as a new one
						// with default levels.
						sourceIdx = -1;
					}
				}
				if (bCobj == null) {
					bCobj = new BulletCellObject();
					bCobj.setListId(jArr[i]);
					if (count == 1) {
						bCobj.setSingleLevel(true);
						bCobj.setKind((byte) 4);
					}
				}
				auxRange.setCellObjectForFC(52, destIdx, bCobj);
				cellStartIndex[i] = destIdx;

				for (j = 0; j < count; j++) {
					int levelValue = dataStream.readInt();
					int levelFlags = dataStream.readInt();
					lineObj = null;
					// low four bits: level index; 0x10: value present; 0x20: level stored in the stream
					byte levelIndex = (byte)(levelFlags & 15);
					boolean hasCat = (levelFlags & 16) != 0;
					boolean hasReq = (levelFlags & 32) != 0;
					if (hasReq) {
						lineObj = readCell(count, true, levelIndex);
					} else if (sourceIdx != -1) {
						lineObj = (ListLevel) auxRange.getCellObjectForFC(levelIndex + 53, sourceIdx);
						if (lineObj != null) {
							lineObj = (ListLevel) lineObj.clone();
						}
					} else {
						lineObj = BookmarkSupport.createDefaultLevel();
					}
					// A stream start value overrides a copied level only. Any style-based object
					// carrying a value is marked modified.
					if (hasCat) {
						if (!hasReq && lineObj != null) {
							lineObj.setStartValue(levelValue);
						}
						if (sourceIdx != -1 && !bCobj.isModified()) {
							bCobj.setModified(true);
						}
					}
					// Level slots begin at 53, so level index 0 goes to 53 and index 15 to 68.
					auxRange.setCellObjectForFC(levelIndex + 53, destIdx, lineObj);
				}
				destIdx++;
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
		// Sized by the slots in use, which is the style count plus the objects stored, even when
		// reading stopped on an exception.
		cellDirty = new boolean[destIdx];
	}

	/**
	 * Adds the current line parser to the list of the given level in the given row.
	 * @param row Row index
	 * @param level List level
	 */
	private void registerHandler(int row, int level) {
		// Rows outside the layout array are ignored, and the current parser is not stored.
		if (cellLayouts == null || row < 0 || row >= cellLayouts.length) {
			return;
		}
		if (cellLayouts[row] == null) {
			cellLayouts[row] = new HandlerLists();
		}

		Vector<FieldParser> lines = null;
		if (level == 0) {
			if (cellLayouts[row].defaultLines == null) {
				cellLayouts[row].defaultLines = new Vector<FieldParser>();
			}
			lines = cellLayouts[row].defaultLines;
			lines.addElement(currentLine);
		} else if (level == 1) {
			if (cellLayouts[row].firstLevelLines == null) {
				cellLayouts[row].firstLevelLines = new Vector<FieldParser>();
			}
			lines = cellLayouts[row].firstLevelLines;
			lines.addElement(currentLine);
		} else if (level == 2) {
			if (cellLayouts[row].secondLevelLines == null) {
				cellLayouts[row].secondLevelLines = new Vector<FieldParser>();
			}
			lines = cellLayouts[row].secondLevelLines;
			lines.addElement(currentLine);
		} else if (level == 3) {
			if (cellLayouts[row].thirdLevelLines == null) {
				cellLayouts[row].thirdLevelLines = new Vector<FieldParser>();
			}
			lines = cellLayouts[row].thirdLevelLines;
			lines.addElement(currentLine);
		} else if (level == 4) {
			if (cellLayouts[row].fourthLevelLines == null) {
				cellLayouts[row].fourthLevelLines = new Vector<FieldParser>();
			}
			lines = cellLayouts[row].fourthLevelLines;
			lines.addElement(currentLine);
		} else if (level == 5) {
			if (cellLayouts[row].fifthLevelLines == null) {
				cellLayouts[row].fifthLevelLines = new Vector<FieldParser>();
			}
			lines = cellLayouts[row].fifthLevelLines;
			lines.addElement(currentLine);
		}
		// For row 0, level 0 marks slot 5, and levels 1 to 5 mark slots 0 to 4.
		if (row == 0) {
			if (level == 0) {
				handlerTypesSet[5] = true;
			} else {
				handlerTypesSet[level - 1] = true;
			}
		}
	}

	/**
	 * Reads the cell styles and their levels from the data stream.
	 * @return ids of the cell objects read, by index
	 * @throws IOException
	 */
	private IntList readCellStyles() throws IOException {
		if (config.cellStylesLength <= 0) {
			return new IntList(0);
		}
		dataStream.seek(config.cellStylesOffset);
		// A count of 0 gives an empty list. A negative count aborts the read.
		short count = dataStream.readShort();
		if (count < 0) {
			throw new IOException("Invalid cell style count: " + count);
		}

		short[][] resArr = new short[count][9];
		boolean singleLevel = false;

		// The ids list is ordered by style index, and readCellObjects looks up a source style by
		// its position in it.
		IntList ids = new IntList(count);

		int[] cellCountArr = new int[count];
		for (int i = 0; i < count; i++) {
			BulletCellObject bCobj = new BulletCellObject();
			int id = dataStream.readInt();
			ids.add(id);
			bCobj.setListId(id);
			int templateId = dataStream.readInt();
			bCobj.setTemplateId(templateId);
			for (int j = 0; j < 9; j++) {
				resArr[i][j] = dataStream.readShort();
			}

			byte flags = dataStream.readByte();

			// Bit 0 means a single level, which forces kind 4. Bit 1 is the option flag, and the
			// remaining bits give the kind.
			singleLevel = (flags & 1) == 1 ? true : false;
			bCobj.setSingleLevel(singleLevel);
			cellCountArr[i] = singleLevel ? 1 : 9;
			boolean option = (flags & 2) == 2 ? true : false;
			bCobj.setOption(option);
			byte kind = (byte) (flags >> 2);
			if (singleLevel) {
				kind = 4;
			}
			bCobj.setKind(kind);
			dataStream.seekRelative(1);
			auxRange.setCellObjectForFC(52, i, bCobj);
		}
		for (int i = 0; i < count; i++) {
			int cellCount = cellCountArr[i];
			int j = 0;
			try {
				while (j < cellCount) {
					byte levelIndex = (byte) j;
					ListLevel lineObj = readCell(cellCount, false, levelIndex);
					// A stored style index of 4095 keeps the level's own style index.
					if (resArr[i][j] != 4095) {
						lineObj.setStyleIndex(resArr[i][j]);
					}
					auxRange.setCellObjectForFC(j + 53, i, lineObj);
					j++;
				}
			} catch (Exception e) {
				FcShapeLayout.logException(e);
				for (int k = 0; k < cellCount; k++) {
					ListLevel lineObj = new ListLevel();
					auxRange.setCellObjectForFC(k + 53, i, lineObj);
				}
			}
		}
		return ids;
	}

    /**
     * Places header text in cell column 102 and footer text in column 103 from the per-layout
     * header and footer slots.
     */
    private void applyCellStyles() {
          // Without break positions or layouts nothing is placed, and neither anchor is set.
          if (this.breakPositions == null || this.cellLayouts == null) {
               return;
          }
          // cellIdx starts at hostRowCount and is set back to hostRowCount after each header or footer object is
          // created.
          int cellIdx = this.hostRowCount;
          // Header text is placed from 1L << 60, footer text from 1L << 61.
          anchorOffset = 1152921504606846976L;
          this.anchorLimit = 2305843009213693952L;
          ESimpleAttributeSet bodyAttrs = new ESimpleAttributeSet();
          // Header slots use style ID 31 and footer slots use style ID 32.
          this.styleManager.setBasedStyle(bodyAttrs, this.styleManager.getStyleIndexByID(31));
          ESimpleAttributeSet footAttrs = new ESimpleAttributeSet();
          this.styleManager.setBasedStyle(footAttrs, this.styleManager.getStyleIndexByID(32));
          int rowIdx = 0;
          int rowScan = 0;
          // Each layout entry owns three consecutive rows, so row = entry * 3 + slot. For example,
          // entry 2, slot 1 is row 7.
          while (rowScan < this.cellLayouts.length) {
               if (this.cellLayouts[rowScan] != null) {
                    int sub;
                    Element2 headNode;
                    if (this.cellLayouts[rowScan].firstLevelLines != null) {
                         for (sub = 0; sub < this.cellLayouts[rowScan].firstLevelLines.size(); sub++) {
                              this.currentLine = this.cellLayouts[rowScan].firstLevelLines.elementAt(sub);
                              anchorOffset = emitLine(anchorOffset, 2, true);
                         }
                         // Each non-empty slot is closed here before its header object is created.
                         anchorOffset = restoreSavedPosition(anchorOffset, 2, true, bodyAttrs);
                         headNode = TextUtils2.newHeader(document, cellIdx, this.hostRowCount);
                         this.cellHost.setCellObjectForFC(102, rowIdx, headNode);
                         cellIdx = this.hostRowCount;
                    } else if (rowScan == 0) {
                         cellIdx = insertParagraphPair(cellIdx, rowIdx, bodyAttrs, 102);
                    }
                    rowIdx++;
                    if (this.cellLayouts[rowScan].secondLevelLines != null) {
                         for (sub = 0; sub < this.cellLayouts[rowScan].secondLevelLines.size(); sub++) {
                              this.currentLine = this.cellLayouts[rowScan].secondLevelLines.elementAt(sub);
                              anchorOffset = emitLine(anchorOffset, 2, true);
                         }
                         anchorOffset = restoreSavedPosition(anchorOffset, 2, true, bodyAttrs);
                         headNode = TextUtils2.newHeader(document, cellIdx, this.hostRowCount);
                         this.cellHost.setCellObjectForFC(102, rowIdx, headNode);
                         cellIdx = this.hostRowCount;
                    } else if (rowScan == 0) {
                         cellIdx = insertParagraphPair(cellIdx, rowIdx, bodyAttrs, 102);
                    }
                    rowIdx++;
                    if (this.cellLayouts[rowScan].fifthLevelLines != null) {
                         for (sub = 0; sub < this.cellLayouts[rowScan].fifthLevelLines.size(); sub++) {
                              this.currentLine = this.cellLayouts[rowScan].fifthLevelLines.elementAt(sub);
                              anchorOffset = emitLine(anchorOffset, 2, true);
                         }
                         anchorOffset = restoreSavedPosition(anchorOffset, 2, true, bodyAttrs);
                         headNode = TextUtils2.newHeader(document, cellIdx, this.hostRowCount);
                         this.cellHost.setCellObjectForFC(102, rowIdx, headNode);
                         cellIdx = this.hostRowCount;
                    } else if (rowScan == 0) {
                         cellIdx = insertParagraphPair(cellIdx, rowIdx, bodyAttrs, 102);
                    }
                    rowIdx++;
               } else if (rowScan == 0) {
                    cellIdx = insertParagraphPair(cellIdx, rowIdx, bodyAttrs, 102);
                    rowIdx++;
                    cellIdx = insertParagraphPair(cellIdx, rowIdx, bodyAttrs, 102);
                    rowIdx++;
                    cellIdx = insertParagraphPair(cellIdx, rowIdx, bodyAttrs, 102);
                    rowIdx++;
               } else {
                    // A missing layout still uses up its three rows, which keeps later entries on
                    // their own rows.
                    rowIdx += 3;
               }
               rowScan++;
          }
          // Footer rows restart at 0. cellIdx keeps its value from the header pass.
          rowScan = 0;
          rowIdx = 0;
          while (rowScan < this.cellLayouts.length) {
               if (this.cellLayouts[rowScan] != null) {
                    int zoneIdx;
                    Element2 footNode;
                    if (this.cellLayouts[rowScan].thirdLevelLines != null) {
                         for (zoneIdx = 0; zoneIdx < this.cellLayouts[rowScan].thirdLevelLines.size(); zoneIdx++) {
                              this.currentLine = this.cellLayouts[rowScan].thirdLevelLines.elementAt(zoneIdx);
                              this.anchorLimit = emitLine(this.anchorLimit, 2, true);
                         }
                         this.anchorLimit = restoreSavedPosition(this.anchorLimit, 2, true, footAttrs);
                         footNode = TextUtils2.newFooter(document, cellIdx, this.hostRowCount);
                         this.cellHost.setCellObjectForFC(103, rowIdx, footNode);
                         cellIdx = this.hostRowCount;
                    } else if (rowScan == 0) {
                         cellIdx = insertParagraphPair(cellIdx, rowIdx, footAttrs, 103);
                    }
                    rowIdx++;
                    if (this.cellLayouts[rowScan].fourthLevelLines != null) {
                         for (zoneIdx = 0; zoneIdx < this.cellLayouts[rowScan].fourthLevelLines.size(); zoneIdx++) {
                              this.currentLine = this.cellLayouts[rowScan].fourthLevelLines.elementAt(zoneIdx);
                              this.anchorLimit = emitLine(this.anchorLimit, 2, true);
                         }
                         this.anchorLimit = restoreSavedPosition(this.anchorLimit, 2, true, footAttrs);
                         footNode = TextUtils2.newFooter(document, cellIdx, this.hostRowCount);
                         this.cellHost.setCellObjectForFC(103, rowIdx, footNode);
                         cellIdx = this.hostRowCount;
                    } else if (rowScan == 0) {
                         cellIdx = insertParagraphPair(cellIdx, rowIdx, footAttrs, 103);
                    }
                    rowIdx++;
                    if (this.cellLayouts[rowScan].defaultLines != null) {
                         for (zoneIdx = 0; zoneIdx < this.cellLayouts[rowScan].defaultLines.size(); zoneIdx++) {
                              this.currentLine = this.cellLayouts[rowScan].defaultLines.elementAt(zoneIdx);
                              this.anchorLimit = emitLine(this.anchorLimit, 2, true);
                         }
                         this.anchorLimit = restoreSavedPosition(this.anchorLimit, 2, true, footAttrs);
                         footNode = TextUtils2.newFooter(document, cellIdx, this.hostRowCount);
                         this.cellHost.setCellObjectForFC(103, rowIdx, footNode);
                         cellIdx = this.hostRowCount;
                    } else if (rowScan == 0) {
                         cellIdx = insertParagraphPair(cellIdx, rowIdx, footAttrs, 103);
                    }
                    rowIdx++;
               } else if (rowScan == 0) {
                    cellIdx = insertParagraphPair(cellIdx, rowIdx, footAttrs, 103);
                    rowIdx++;
                    cellIdx = insertParagraphPair(cellIdx, rowIdx, footAttrs, 103);
                    rowIdx++;
                    cellIdx = insertParagraphPair(cellIdx, rowIdx, footAttrs, 103);
                    rowIdx++;
               } else {
                    rowIdx += 3;
               }
               rowScan++;
          }
     }

     /**
      * Wraps the items after the last boundary line in a new list entry when the current line
      * leaves the group of the last active node. Returns the position adjusted for what was
      * removed and then added back.
      */
     private long flushPendingItems(long pos, int level, boolean emptyStack) {
          // With no active node there is no group to close, so pos is returned unchanged.
          if (this.tableLines.size() == 0) {
               return pos;
          } else {
               // Nothing to flush while the current line still belongs to the group of the last active node.
               LayoutLimits stackParent = this.tableLines.lastElement().hold;
               // A null kind on either side counts as a match, and both directions must match.
               // Even then the line stays in the group only if one of the groupId tests or the
               // first entry's flag holds.
               if (stackParent == null || stackParent.matches(this.currentLine.hold)) {
                    LayoutLimits currentParent = this.currentLine.hold;
                    if (currentParent == null || currentParent.matches(stackParent)) {
                         int stackZ = this.currentLine.sink.groupId;
                         if (stackZ == -1 || stackZ == this.tableLines.lastElement().sink.groupId || this.tableLines.lastElement().sink.groupId == -1 || this.currentLine.sink.cellFlags[0].merged) {
                              return pos;
                         }
                    }
               }

               Vector excess = new Vector();

               // Walks backwards and stops at the first FieldParser marked as a boundary, which
               // stays in place. Each removed item's length is taken off pos so pos points to
               // where that item began.
               for (int j = this.allLines.size() - 1; j >= 0; --j) {
                    Object spillObj = this.allLines.get(j);
                    if (spillObj instanceof FieldParser && ((FieldParser) spillObj).boundary) {
                         break;
                    }

                    excess.add(this.allLines.remove(j));
                    pos -= (long) (spillObj instanceof FieldParser ? this.totalLength((FieldParser) spillObj) : BookmarkSupport.getObjectLength(spillObj, this.auxRange, this.binder.getDocumentInfo(), true, this.document, 0));
               }

               // The code reads index 0 and 3 as attribute sets, index 1 as an Element2 and index
               // 2 as the FieldParser that becomes the current line.
               Object[] formatEntry = this.buildFormatSheet();
               this.initLists();
               // With no format entry the builder goes inactive, and the removed items are not
               // added back.
               if (formatEntry == null) {
                    this.positionSaved = false;
                    return pos;
               } else {
                    int listLevel = this.currentLine.sink.level;
                    if (listLevel == 1) {
                         // The new element spans one position, from savedPosition to savedPosition + 1.
                         Element2[] row = new Element2[]{TextUtils2.createElementWithAttrs(this.document, (ESimpleAttributeSet) formatEntry[0], this.savedPosition, this.savedPosition + 1L, ((ESimpleAttributeSet) formatEntry[3]).getOtherAttr()), (Element2) formatEntry[1]};
                         Element2 sheetElement;
                         // With an empty stack the row goes into the main sheet at hostRowCount under
                         // cell object 101 at commentLevel. Otherwise it goes into auxRange at
                         // auxRowCount. Each target's counter advances only when it is used.
                         if (emptyStack) {
                              sheetElement = (Element2) this.cellHost.getCellObjectForFC(101, this.commentLevel);
                              this.insertRows(this.document, row, this.hostRowCount, this.cellHost, this.savedPosition, this.savedPosition + 1L, sheetElement);
                              ++this.hostRowCount;
                         } else {
                              this.auxRange.setSingleRowObjectForFC(this.auxRowCount, row);
                              ++this.auxRowCount;
                         }

                         // The laid-out row's end becomes both the returned position and the new
                         // savedPosition. positionSaved is false while it changes.
                         pos = this.layoutCellRecursive(row, this.savedPosition);
                         this.flushPendingRanges(level);
                         this.positionSaved = false;
                         this.savedPosition = pos;
                         this.positionSaved = true;
                    } else if (listLevel > 1) {
                         // storeLists runs while currentLevel is the parent level. currentLevel
                         // ends at listLevel with fresh lists.
                         int parentLevel = listLevel - 1;
                         if (this.linesByLevel.containsKey(parentLevel)) {
                              this.popLevel(parentLevel);
                         } else {
                              this.initLists();
                         }

                         // The entry is added before the removed items come back, so they follow
                         // it. A level below 1 takes neither branch but still restores them.
                         this.allLines.add(formatEntry);
                         this.currentLevel = parentLevel;
                         this.storeLists();
                         this.currentLevel = listLevel;
                         this.initLists();
                    }

                    // The current line must be switched before the items are restored.
                    this.currentLine = (FieldParser) formatEntry[2];

                    // excess holds the items in reverse order, so walking it from the end re-adds
                    // them in their first order. For example, with [B, x, y] and B a boundary,
                    // excess is [y, x] and x is added before y. Their lengths go back onto pos.
                    for (int k = excess.size() - 1; k >= 0; --k) {
                         Object restoreObj = excess.get(k);
                         this.allLines.add(restoreObj);
                         pos += (long) (restoreObj instanceof FieldParser ? this.totalLength((FieldParser) restoreObj) : BookmarkSupport.getObjectLength(restoreObj, this.auxRange, this.binder.getDocumentInfo(), true, this.document, 0));
                    }

                    return pos;
               }
          }
     }

    protected boolean[] blockFlags;

    protected int[] blockValues;

    protected boolean flagD;

    protected int blockCount;

    private emo.frame.shape.ShapeFactory fcShapeLayout;

    private emo.frame.shape.ShapeBuilder fcShapeLayoutA;

    private ArrayList<ObjectRef> pendingParserObjects;

    private ArrayList<ParseState> nodeQueue;

    private ArrayList<FieldParser> outputMarks;

    private ArrayList<TabStop> blockList;

    protected emo.fc.rtf.CharBuffer quadCursor;

    protected boolean commentsLoaded;

    private Hashtable<Integer, Vector> cellSubLayouts;

    protected ArrayList<short[]> shortArrays;

    public IntList hyperlinkColumns;

    protected int indexB;

    protected int indexC;

    private LayoutLimits editorA;

    private FrameShape[] frameSet = null;

    private int styleIndex = 0;

    public emo.fc.image.ImportContext importContext;

    // Aligns the block start/end tables with the referenced block positions.
    private void syncRanges() {
        long[] ends = this.blockEnds;
        // With an empty end table there is nothing to align and the references are ignored.
        int endCount = ends.length;
        if (endCount < 1) {
            return;
        }
        int last = endCount - 1;
        // When the last end is zero or below and references exist, the tables are rebuilt from the
        // references. Each reference yields exactly one range, ending one past the reference.
        // Example: starts {2,12,0}, ends {10,20,0}, refs {20,15} give starts {12,15,0} and ends
        // {21,16,0}.
        if (ends[last] <= 0
                && this.blockRefs != null) {
            ArrayList<Long> newStarts = new ArrayList<Long>();
            ArrayList<Long> newEnds = new ArrayList<Long>();
            int refCount = this.blockRefs.size();
            for (int i = 0; i < refCount; ++i) {
                // The first end in table order that equals or exceeds the reference decides the
                // range. An exact match keeps that block's start; a larger end gives a
                // one-position range at the reference.
                for (int j = 0; j < endCount; ++j) {
                    // Compares the boxed reference with a primitive end, so this is a numeric
                    // comparison, not an identity check.
                    if (this.blockRefs.get(i) == this.blockEnds[j]) {
                        newStarts.add(this.blockStarts[j]);
						newEnds.add(this.blockRefs.get(i) + 1L);
                        break;
                    }
					if (this.blockRefs.get(i) < this.blockEnds[j]) {
                        newStarts.add(this.blockRefs.get(i));
						newEnds.add(this.blockRefs.get(i) + 1L);
                        break;
                    }
                    // No end reached the reference: it still gets a one-position range, so the
                    // result lists stay aligned with the references.
                    if (j == last) {
                        newStarts.add(this.blockRefs.get(i));
                        newEnds.add(this.blockRefs.get(i) + 1L);
                    }
                }
            }
            int newCount = newEnds.size();
            // Only the first entries are overwritten; later slots keep their earlier start and end
            // values.
            for (int m = 0; m < newCount; ++m) {
                this.blockStarts[m] = newStarts.get(m);
                this.blockEnds[m] = newEnds.get(m);
            }
            return;
        }
        // With one reference per block, an end equal to its reference is moved one past it. This
        // matches the exclusive ends built above; for example, end 20 with reference 20 becomes
        // 21, and other ends stay as they are.
        if (this.blockRefs != null
            && this.blockEnds.length == this.blockRefs.size()) {
            int endTotal = this.blockEnds.length;
            for (int i = 0; i < endTotal; ++i) {
                if ((long) this.blockRefs.get(i) == this.blockEnds[i]) {
                    ++this.blockEnds[i];
                }
            }
        }
    }

    // Puts the runs back into the pool, keeping their attribute sets for reuse.
    public void returnToPool(final Vector<RunReader> vector) {
        if (vector != null && vector.size() > 0) {
            final int runTotal = vector.size();
            // Grows both pools once for the whole batch instead of once per run.
            this.outputLines.ensureCapacity(this.outputLines.size() + runTotal);
            this.attributeSets.ensureCapacity(this.attributeSets.size() + runTotal);
            int i = runTotal;
            while (--i >= 0) {
                final RunReader runReader = vector.elementAt(i);
                // The attribute set leaves the run and goes to its own pool, where
                // borrowAttributeSet hands it out again.
                this.attributeSets.add(runReader.attributes);
                runReader.attributes = null;
                this.outputLines.add(runReader);
            }
        }
    }

	/**
	 * Reuses the most recently returned reference, reset first; otherwise makes a new one. The
	 * pool must exist (see initPools).
	 */
	public ObjectRef borrowObjectRef() {
        final int size = this.pendingParserObjects.size();
        if (size > 0) {
            final ObjectRef ref = this.pendingParserObjects.remove(size - 1);
            ref.reset();
            return ref;
        }
        return new ObjectRef(0);
    }

    /**
     * A cell's look as ParagraphReader keeps it in the cell's descriptor: its top, left, bottom and
     * right borders (BRC80: width in eighths of a point, Word's line type, colour) and its fill
     * colour (sprmTDefTableShd), a solid pattern fill as the .docx reader makes of a clear shading.
     * brcNil is a named "no line": type -2 with the .docx reader's default width.
     */
    private void applyCellLook(DCellAttr cell, TabStop tc) {
        ObjectRef[] edges = {tc.anchorRef, tc.textRef, tc.styleRef, tc.headerRef};
        for (int i = 0; i < edges.length; i++) {
            if (edges[i] == null) {
                continue;
            }
            int brc = edges[i].value;
            int type = brc == -1 ? -2 : 0;
            for (int k = 0; k < WriteContext.BORDER_TYPES.length; k++) {
                if (WriteContext.BORDER_TYPES[k] == ((brc >> 8) & 0xFF)) {
                    type = k;
                }
            }
            float width = (brc == -1 ? 2 : brc & 0xFF) / 8f;
            int ico = (brc >> 16) & 0xFF;
            Color color = ico > 0 && ico <= ParagraphReader.ICO_COLORS.length ? new Color(ParagraphReader.ICO_COLORS[ico - 1]) : null;
            cell.setBorder(i, type, color, width);
        }
        if (tc.shapeRef != null && tc.shapeRef.value != 0) {
            Color fill = new Color(tc.shapeRef.value & 0xFFFFFF);
            cell.fillIndex = FillPaintKit.setPatternFill(this.binder.getSharedAttrLib(), 268435479, -1, 0, -1, fill, -1, fill, 0);
            cell.hasFillEffect = true;
        }
    }

    public TabStop borrowTabStop() {
        final int size = this.blockList.size();
        if (size > 0) {
            final TabStop tabStop = this.blockList.remove(size - 1);
            tabStop.reset();
            return tabStop;
        }
        return new TabStop();
    }

    public emo.frame.shape.ShapeFactory getShapeFactory() {
		// Created on first use and kept until dispose.
		if (this.fcShapeLayout == null) {
			this.fcShapeLayout = new emo.frame.shape.ShapeFactory();
		}
		return this.fcShapeLayout;
	}

    public ESimpleAttributeSet borrowAttributeSet() {
        final int size = this.attributeSets.size();
        if (size > 0) {
            final ESimpleAttributeSet set = this.attributeSets.remove(size - 1);
            // A reused set is cleared to the default attributes, so no attributes from its earlier
            // use carry over.
            set.setAttributes(CharCodes.emptyShorts);
            return set;
        }
        return new ESimpleAttributeSet(CharCodes.emptyShorts);
    }

    public RandomAccessStream getStream() {
        return this.stream;
    }

	public emo.frame.shape.ShapeBuilder getShapeBuilder() {
		// Created on first use; dispose drops it without disposing it.
		if (this.fcShapeLayoutA == null) {
			this.fcShapeLayoutA = new emo.frame.shape.ShapeBuilder();
		}
        return this.fcShapeLayoutA;
    }

    /**
     * The pooled parser is reset before reuse. A new parser is bound to this builder.
     */
    public FieldParser borrowFieldParser() {
        final int size = this.outputMarks.size();
        if (size > 0) {
            final FieldParser parser = this.outputMarks.remove(size - 1);
            parser.reset();
            return parser;
        }
        return new FieldParser(this);
    }

    /**
     * Same LIFO reuse as the other borrow methods. Runs come back through returnToPool.
     */
    public RunReader borrowRunReader() {
        final int size = this.outputLines.size();
        if (size > 0) {
            final RunReader runReader = this.outputLines.remove(size - 1);
            runReader.reset();
            return runReader;
        }
        return new RunReader(this);
    }

    public ParseState borrowParseState() {
        final int size = this.nodeQueue.size();
        if (size > 0) {
            final ParseState parseState = this.nodeQueue.remove(size - 1);
            parseState.reset();
            return parseState;
        }
        return new ParseState();
    }

    /**
     * Creates fresh pools with room for 100 entries, dropping any objects already pooled. It must
     * run before any borrow or returnToPool call.
     */
    public void initPools() {
        this.pendingParserObjects = new ArrayList<>(100);
        this.outputLines = new ArrayList<>(100);
        this.attributeSets = new ArrayList<>(100);
        this.quadCursor = new emo.fc.rtf.CharBuffer();

        this.blockList = new ArrayList<>(100);
        this.outputMarks = new ArrayList<>(100);
        this.nodeQueue = new ArrayList<>(100);
    }

    /**
     * Resets the "D" group of the reading state that dispose does not clear inline: countD (its
     * neighbour countE is reset inline in dispose, counterD by the run-page reader).
     */
    private void resetDvState() {
        this.countD = 0;
    }

	@Override
	public void prepareBuild() {
        // State is reset before read flags are cleared and before any attributes are set on the
        // document.
        reset();
        FcShapeLayout.resetReadFlags(auxRange);
        if (this.bookmarkFlag) {
            // The borrowed set goes to the document and is not returned to the pool.
            final ESimpleAttributeSet set = borrowAttributeSet();
            styleManager.setDocFC(set, true);
            this.document.setDocAttributes(set);
        }
        // Protect mode is applied only when protection is enabled and not suppressed (type 4, forms, is mode 3).
        if (cellStates.protectionEnabled) {
            if (!cellStates.protectionSuppressed) {
                final ESimpleAttributeSet protectAttrs = borrowAttributeSet();
                styleManager.setDocProtectMode(protectAttrs, cellStates.protectionType == 4 ? 3 : cellStates.protectionType);
                this.document.setDocAttributes(protectAttrs);
            }
        }
    }

    @Override
    public void buildDispos() {
        // The buffers are dropped before the general disposal.
        this.buffer = null;
        this.blockBuffer = null;
        dispose();
    }

	@Override
	public boolean buildFilePart(final int currentOffset) {
		// Lays out comments at the given offset. This part always reports success.
		layoutComments(currentOffset, true);
		return true;
	}

	@Override
	public void finishBuild() {
		CommonFiles.cleanup();
    }

    @Override
    public void dispose() {
        // Everything runs in one try block. If a step throws, the exception is logged and every
        // later field keeps its reference.
        try {
            if (positionTable != null) {
                positionTable.clear();
                positionTable = null;
            }
            if (layoutA != null) {
                layoutA.dispose();
                layoutA = null;
            }
            if (layoutB != null) {
                layoutB.dispose();
                layoutB = null;
            }
            if (cellHost != null) {
                // The sheet's save flag is set before the reference is dropped.
                cellHost.setSaveFlag(true);
                cellHost = null;
            }
            this.blockFlags = null;
            this.blockValues = null;
            this.flagD = false;
            this.flagE = false;
            this.blockCount = 0;
            if (auxRange != null) {
                auxRange.setSaveFlag(true);
                auxRange = null;
            }
            bnIndexed = null;
            attrSource = null;
            columnsInit = false;
            document = null;
            docRef = null;
            styleManager = null;
            binder = null;
            if (shapeHelper != null) {
                shapeHelper.dispose();
                shapeHelper = null;
            }
            if (autoshapeSet != null) {
                autoshapeSet.release();
                autoshapeSet = null;
            }
            if (floatMap != null) {
                floatMap.clear();
                floatMap = null;
            }
            if (importContext != null) {
                importContext.dispose();
                importContext = null;
            }
            // Streams are closed here, so the builder cannot read any further after disposal.
            if (stream != null) {
                stream.close();
                stream = null;
            }
            if (dataStream != null) {
                dataStream.close();
                dataStream = null;
            }
            if (auxStream != null) {
                auxStream.close();
                auxStream = null;
            }
            config = null;

            if (cellStates != null) {
                cellStates.dispose();
                cellStates = null;
            }
            currentLine = null;
            currentRun = null;
            lastObject = null;
            lineStarts = null;
            // These lists are created with the object but not recreated here, so after disposal
            // they stay null.
            if (completedLines != null) {
                completedLines.clear();
                completedLines = null;
            }
            if (bodyRuns != null) {
                bodyRuns.clear();
                bodyRuns = null;
            }
            this.changed = false;
            if (this.bookmarkStore != null) {
                this.bookmarkStore.clear();
                this.bookmarkStore = null;
            }
            if (this.fieldMarkTypes != null) {
                this.fieldMarkTypes.clear();
                this.fieldMarkTypes = null;
            }
            if (this.fieldFlags != null) {
                this.fieldFlags.clear();
                this.fieldFlags = null;
            }

            this.cellCount = 0;
            this.fieldDepth = 0;
            this.linkFieldDepth = 0;
            if (this.fieldItems != null) {
                this.fieldItems.clear();
                this.fieldItems = null;
            }
            if (this.fieldList != null) {
                this.fieldList.clear();
                this.fieldList = null;
            }
            if (this.fieldListAlt != null) {
                this.fieldListAlt.clear();
                this.fieldListAlt = null;
            }
            if (this.fieldMap != null) {
                this.fieldMap.clear();
                this.fieldMap = null;
            }
            this.inLinkField = false;
            this.fieldCount = 0;

            this.hasBookmarks = false;
            this.bookmarkNames = null;
            this.bookmarkStarts = null;
            this.bookmarkEnds = null;
            this.bookmarkEndIdx = null;
            this.bookmarkEndLevels = null;
            this.bookmarkActive = null;
            this.bookmarkFlags = null;
            this.bookmarkLevels = null;
            this.bookmarkDone = null;
            this.bookmarkCount = 0;

            this.hyperLink = null;
            this.cellCounter = 0;
            if (this.hyperLinks != null) {
                this.hyperLinks.clear();
                this.hyperLinks = null;
            }
            if (this.hyperlinkColumns != null) {
                this.hyperlinkColumns.clear();
                this.hyperlinkColumns = null;
            }
            if (this.oleLinkBookmarks != null) {
                this.oleLinkBookmarks.clear();
                this.oleLinkBookmarks = null;
            }
            this.countE = 0;

            if (this.oleLinkNames != null) {
                this.oleLinkNames.clear();
                this.oleLinkNames = null;
            }
            if (this.oleLinkStarts != null) {
                this.oleLinkStarts.clear();
                this.oleLinkStarts = null;
            }
            if (this.oleLinkEnds != null) {
                this.oleLinkEnds.clear();
                this.oleLinkEnds = null;
            }
            if (this.oleLinkModes != null) {
                this.oleLinkModes.clear();
                this.oleLinkModes = null;
            }
            if (this.nameIndex != null) {
                this.nameIndex.clear();
                this.nameIndex = null;
            }
            if (this.oleLinkIds != null) {
                this.oleLinkIds.clear();
                this.oleLinkIds = null;
            }
            resetDvState();
            this.authorNames = null;

            this.hasBlockRanges = false;

            blockStarts = null;
            blockStartValid = null;
            blockEnds = null;
            blockEndValid = null;
            if (blockRefs != null) {
                blockRefs.clear();
                blockRefs = null;
            }
            if (blockIndex != null) {
                blockIndex.clear();
                blockIndex = null;
            }
            if (commentOffsets != null) {
                commentOffsets.clear();
                commentOffsets = null;
            }
            if (commentTimes != null) {
                commentTimes.clear();
                commentTimes = null;
            }
            if (itemVector != null) {
                itemVector.clear();
                itemVector = null;
            }

            commentsInit = false;
            commentsLoaded = false;
            // Back to -1, the same value the field starts with.
            commentLength = -1;
            authorAbbrs = null;
            if (shapeLayout != null) {
                shapeLayout = null;
            }
            if (textBoxShapes != null) {
                textBoxShapes.clear();
                textBoxShapes = null;
            }
            if (headerTextBoxShapes != null) {
                headerTextBoxShapes.clear();
                headerTextBoxShapes = null;
            }
            if (bookmarkTable != null) {
                bookmarkTable.clear();
                bookmarkTable = null;
            }
            if (bufferH != null) {
                bufferH.clear();
                bufferH = null;
            }
            if (cellStartPositions != null) {
                cellStartPositions.clear();
                cellStartPositions = null;
            }
            if (cellEndPositions != null) {
                cellEndPositions.clear();
                cellEndPositions = null;
            }
            if (indexMap != null) {
                indexMap.clear();
                indexMap = null;
            }
            if (cellIndexMap != null) {
                cellIndexMap.clear();
                cellIndexMap = null;
            }
            if (pendingLinks != null) {
                pendingLinks.clear();
                pendingLinks = null;
            }
            if (floatingObjects != null) {
                floatingObjects.clear();
                floatingObjects = null;
            }
            if (shortArrays != null) {
                shortArrays.clear();
                shortArrays = null;
            }
            if (rangeList != null) {
                rangeList.clear();
                rangeList = null;
            }
            floatsA = null;
            floatsB = null;
            calendar = null;
			this.flagF = false;

            this.frameIndex = 0;
            this.frameIndex2 = 0;
            this.bookmarkFlag = false;
			this.offsetC = 0;
			this.allowOleLinks = false;
			this.baseRow = 0;
			this.baseCol = 0;
			this.fieldNames = null;
			if (linker != null) {
				linker.reset();
				linker = null;
			}
			// Already null if the earlier disposal step ran, so the context is disposed only once.
			if (importContext != null) {
				importContext.dispose();
				importContext = null;
            }

            // The pools are cleared and nulled last. Every borrow method and returnToPool fails
            // until initPools is called again.
            if (pendingParserObjects != null) {
                pendingParserObjects.clear();
                pendingParserObjects = null;
            }
            if (nodeQueue != null) {
                nodeQueue.clear();
                nodeQueue = null;
            }
            if (outputMarks != null) {
                outputMarks.clear();
                outputMarks = null;
            }
            if (blockList != null) {
                blockList.clear();
                blockList = null;
            }
            if (outputLines != null) {
                outputLines.clear();
                outputLines = null;
            }
            if (attributeSets != null) {
                attributeSets.clear();
                attributeSets = null;
            }
            if (this.quadCursor != null) {
                this.quadCursor.clear();
                this.quadCursor = null;
            }
            // The factory is disposed before it is dropped; the builder below is only dropped. The
            // next getter call creates a new one.
            if (this.fcShapeLayout != null) {
                this.fcShapeLayout.release();
                this.fcShapeLayout = null;
            }
            this.fcShapeLayoutA = null;
            this.editorA = null;
        }
        catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }


    protected boolean hasLayoutFlag;

    private IntList commonObj;

    private emo.fc.image.ImportContext readContext;

    @Override // app.convert.DocBuilder
    public DoorsWorkbook getBinder() {
        return this.binder;
    }

    @Override // app.convert.DocBuilder
    public DocumentLoader.Dos getDos() {
        return this.changeLog;
    }

    @Override // app.convert.DocBuilder
    public int getPartCount() {
        return 4;
    }

    @Override // app.convert.DocBuilder
    public int getType() {
        return 0;
    }

    @Override // app.convert.DocBuilder
    public void buildPart(int index) throws Exception {
        this.macrosPresent = false;
        try {
            this.flagBits = this.editorC.getSectorSize();
            this.stream = this.editorC.getStream("WordDocument");
            if (this.stream == null) {
                throw new ConvertException(3);
            }
            this.config = new Fib(this.stream);
            this.oleSource = this.editorC;
            this.dataStream = this.editorC.getStream(this.config.useTable1 ? "1Table" : "0Table");
            if (this.dataStream == null) {
                throw new ConvertException(3);
            }
            this.auxStream = this.editorC.getStream("Data");
            if (index == 1) {
                this.cellHost = DoorsRegistry.createSheet(this.filePath);
            } else {
                this.cellHost = DoorsRegistry.createSheet(this.filePath);
            }
            if (this.cellHost == null) {
                return;
            }
            if (this.editorC.isItemStorage()) {
                this.cellHost.setScrap(true);
            }
            this.auxRange = this.cellHost.getAuxSheet();
            this.cellHost.setSaveFlag(false);
            this.auxRange.setSaveFlag(false);
            this.binder = this.cellHost.getParent();
            this.attrSource = this.binder.getSharedAttrLib();
            if (index == 1) {
                String title = this.editorC.getTitle();
                if (title != null) {
                    this.binder.setPassword(title);
                    int a = this.editorC.getKeyA();
                    SheetOptions.setDoorsLimit(this.binder, a);
                    if (a >= 2 && a <= 9) {
                        SheetOptions.setDoorsCount(this.binder, this.editorC.getKeyB());
                    }
                }
                if (this.editorC.getFileFlags() == 2) {
                    SheetOptions.setMainSaved(this.binder, true);
                    this.binder.setProtected(true);
                } else if (this.editorC.getFileFlags() == 1 && this.editorC.getPassword() != null) {
                    this.binder.setFilePath(this.editorC.getPassword());
                }
                CompoundDocumentReader er = this.editorC;
                RandomAccessStream s1 = er.getStream("\u0005SummaryInformation");
                RandomAccessStream s2 = er.getStream("\u0005DocumentSummaryInformation");
                SummaryInfoReader docMeta = new SummaryInfoReader(this.binder);
                try {
                    if (s1 != null) {
                        docMeta.read(s1, 1, 1);
                    }
                    if (s2 != null) {
                        docMeta.read(s2, 0, 1);
                    }
                } finally {
                    if (s1 != null) {
                        s1.close();
                    }
                    if (s2 != null) {
                        s2.close();
                    }
                }
                docMeta.apply();
            } else if (this.editorC.getTitle() != null || this.editorC.getFileFlags() == 1 && this.editorC.getPassword() != null) {
                this.cellHost.setMSPassword(true);
            }
            this.document = (WPDocument) TextControl.getInstance().getDocument(this.cellHost);
            TextControl.getInstance().registerdocSheetForWP(this.document, this.cellHost);
            this.styleManager = (WPStyleManager) this.document.getAttributeStyleManager();
            this.linker = new ParagraphReader(this);
            this.cellStates = new CellStates(this, this.config, this.dataStream, this.stream);
            if (!MainControl.forEIOConvert) {
                NameManager nm = new NameManager();
                nm.registerProject(this.binder, this.cellHost.getID(), this.editorC, "Macros");
                if (this.config.fibVersion > 10) {
                    byte[] b = this.cellStates.readFibBytes();
                    if (b != null) {
                        nm.storeBytes(this.binder, this.cellHost.getID(), b, "VBA_DOC_FIB");
                    }
                }
            }
            initFields();
            this.fonts = this.cellStates.readListEntries();
            this.macrosPresent = this.cellStates.hasMacros();
            this.cellStates.readFontTable();
            int count = this.cellStates.fontNames.size();
            if (count > 0) {
                this.offsetC = this.attrSource.addFontNames(this.cellStates.fontNames.toArray(new String[count]));
                FontUtil.registerFonts(this.binder, this.cellStates.fontInfos.toArray(new FontInfo[count]));
            }
            this.cellStates.readStyles();
            if (this.config.cellStylesLength > 0) {
                try {
                    loadTableData();
                } catch (Exception e) {
                    FcShapeLayout.logException(e);
                }
            }
            this.cellStates.readSettings();
            this.hasLayoutFlag = this.cellStates.hasLayoutFlag();
            this.hasCellMeta = this.cellStates.hasCellMeta();
            this.hasColumnNames = this.cellStates.hasColumnNames();
            this.cellStates.readDocumentProperties();
            this.cellStates.applyTo(this.document);
            this.cellStates.readLists();
            this.lineStarts = this.cellStates.readLineStarts();
            if (this.cellStates.sectionTable == null && this.config.sectionTableSize > 0) {
                this.cellStates.readSectionTable();
            }
            if (this.cellStates.noteTable == null && this.config.noteTableSize > 0) {
                this.cellStates.readNoteTable();
            }
            this.breakPositions = this.cellStates.readBreakPositions();
            if (this.config.drawingSize != 0) {
                this.shapeHelper = new ShapeConverter(this.config, this.stream, this.dataStream, this.auxStream, this.auxRange, this.document, getShapeFactory());
                this.shapeHelper.read();
                this.indexMap = this.shapeHelper.getMainAnchors();
                this.cellIndexMap = this.shapeHelper.getHeaderAnchors();
            }
            this.blockBuffer = new byte[this.flagBits];
            this.buffer = new byte[this.flagBits];
            if (this.config.isComplex) {
                TextUtils2.initHeaderSheet(this.document, this.cellHost, this.hostRowCount);
                this.hostRowCount += 6;
                this.baseYPrev = this.hostRowCount;
                this.hostRowCount = 111;
                this.baseYPrev = 111;
                this.charOffset = 0;
                this.currentRun = null;
                this.currentLine = null;
                this.offsetIndex = 0;
                this.colCount = 0;
                this.counterX = 0;
                this.counterY = 0;
                this.counterZ = 0;
                this.bufferPos = 0;
                this.counterB = 0;
                this.counterC = 0;
                this.counterD = 0;
                this.counterE = 0;
                this.counterF = 0;
                this.counter = 0;
                prepareLevel(0);
                storeParagraphCell(ElementFactory.createRangeElement(this.document, this.cellStates.sectionAttrs[this.commentLevel], this.baseYPrev, this.hostRowCount), this.commentLevel, this.cellHost);
                if (this.cellStates.sectionAttrs.length > this.commentLevel + 1) {
                    this.cellStates.setCurrent(this.cellStates.sectionAttrs[this.commentLevel + 1]);
                }
                if (this.changeLog.loadFinished) {
                    setKeepLines(false);
                }
                layoutComments(Integer.MAX_VALUE, false);
                return;
            }
            layoutBlocks();
            this.hostRowCount = 111;
            this.baseYPrev = this.hostRowCount;
            this.charOffset = 0;
            this.currentRun = null;
            this.currentLine = null;
            this.offsetIndex = 0;
            this.colCount = 0;
            this.counterX = 0;
            this.counterY = 0;
            this.counterZ = 0;
            this.bufferPos = 0;
            this.counterB = 0;
            this.counterC = 0;
            this.counterD = 0;
            this.counterE = 0;
            this.counterF = 0;
            this.counter = 0;
            prepareLevel(0);
            storeParagraphCell(ElementFactory.createRangeElement(this.document, this.cellStates.sectionAttrs[this.commentLevel], this.baseYPrev, this.hostRowCount), this.commentLevel, this.cellHost);
            if (this.cellStates.sectionAttrs.length > this.commentLevel + 1) {
                this.cellStates.setCurrent(this.cellStates.sectionAttrs[this.commentLevel + 1]);
            }
            if (this.changeLog.loadFinished) {
                setKeepLines(false);
                layoutComments(Integer.MAX_VALUE, false);
            } else {
                layoutComments(30, false);
            }
        } catch (ConvertException exp) {
            throw exp;
        } catch (Exception exp2) {
            FcShapeLayout.logException(exp2);
            ErrorLogger.writeException(exp2);
            throw new ConvertException(3);
        }
    }

    @Override // app.convert.DocBuilder
    public boolean isBuildAll() {
        return this.changeLog.loadFinished;
    }

    public int ensureColumnStyle() {
        int cols = this.auxRange.getColumnCount(52);
        if (!this.columnsInit) {
            this.columnsInit = true;
            BulletCellObject bco = new BulletCellObject();
            bco.setColumn(cols);
            bco.setKind((byte) 0);
            this.auxRange.setCellObjectForFC(52, cols, bco);
            ListLevel column = new ListLevel();
            column.setIndent(18.0f);
            column.setNumberText(new char[1]);
            byte[] nums = new byte[9];
            nums[0] = 1;
            column.setLevelNumbers(nums);
            column.setFlags(Byte.MAX_VALUE);
            this.auxRange.setCellObjectForFC(53, cols, column);
            for (int i = 1; i < 9; i++) {
                this.auxRange.setCellObjectForFC(i + 53, cols, column.clone());
            }
            cols++;
        }
        return cols;
    }

    public void addPieces(ObjectRef[] o) {
        for (int i = 0; i < o.length; i++) {
            if (o[i] != null) {
                this.pendingParserObjects.add(o[i]);
            }
        }
    }

    public void addRecordParts(FieldParser m) {
        if (m.sink.cellFlags != null) {
            for (TabStop bb : m.sink.cellFlags) {
                if (bb != null) {
                    if (bb.anchorRef != null) {
                        this.pendingParserObjects.add(bb.anchorRef);
                    }
                    if (bb.textRef != null) {
                        this.pendingParserObjects.add(bb.textRef);
                    }
                    if (bb.styleRef != null) {
                        this.pendingParserObjects.add(bb.styleRef);
                    }
                    if (bb.headerRef != null) {
                        this.pendingParserObjects.add(bb.headerRef);
                    }
                    if (bb.rowRef != null) {
                        this.pendingParserObjects.add(bb.rowRef);
                    }
                    if (bb.shapeRef != null) {
                        this.pendingParserObjects.add(bb.shapeRef);
                    }
                    this.blockList.add(bb);
                }
            }
        }
        if (m.sink.refs != null) {
            for (int i = 0; i < m.sink.refs.length; i++) {
                if (m.sink.refs[i] != null) {
                    this.pendingParserObjects.add(m.sink.refs[i]);
                }
            }
        }
        this.nodeQueue.add(m.sink);
        this.outputMarks.add(m);
    }

    public void addSectionRecord(FieldParser m) {
        if (m.sink != null) {
            this.nodeQueue.add(m.sink);
        }
        this.outputMarks.add(m);
    }
}
