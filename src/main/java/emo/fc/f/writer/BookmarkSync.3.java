package emo.fc.f.writer;

import app.convert.DocBuilder;
import app.convert.RandomAccessStream;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import emo.fc.f.writer.TextRange;
import emo.commonkit.TextAttrUtil;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.commonkit.BitFlags;
import emo.fc.table.BookmarkSupport;
import emo.fc.CellState;
import emo.fc.LayoutEngine;
import emo.frame.shape.ShapeBuilder;
import emo.frame.shape.ShapeFactory;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.CellAttrSource;
import emo.main.MainControl;
import emo.simpletext.func.field.Field;
import emo.wp.control.TextObject;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.model.ParagraphManager;
import emo.wp.model.WPDocument;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class BookmarkSync implements DocBuilder {
    private Fib config;
    public Vector paragraphBlocks;
    protected boolean[] cellDirty;
    protected int rowCount;
    private IntList docList;
    protected int colCount;
    private int currentLevel;
    protected boolean bookmarkFlag;
    private int pendingCount;
    protected String[] fieldNames;
    private boolean[] bnIndexed;
    protected int baseGap;
    public IntList bookmarkStore;
    private long anchorOffset;
    private long cursorFlags;
    public WPDocument document;
    private boolean buildAll;
    protected DoorsSheet auxRange;
    public Vector<Field> fieldListAlt;
    private boolean forceRefresh;
    private byte[] blockBuffer;
    protected SharedAttrLib attrSource;
    private ShapeFactory shapeFactory;
    private byte[] buffer;
    protected CellAttrSource docRef;
    protected LayoutEngine layoutEngine;
    private RandomAccessStream stream;
    protected CellState cellState;
    public long[] bookmarkEnds;
    protected IntList bookmarkTable;
    private RandomAccessStream auxStream;
    protected SectionReader sectionReader;
    public boolean[] bookmarkActive;
    protected CellStates cellStates;
    public boolean[] bookmarkDone;
    public Hashtable<Integer, Long> cellStartPositions;
    protected ParagraphReader linker;
    public boolean[] bookmarkFlags;
    public Hashtable<Integer, Long> cellEndPositions;
    private int counter;
    private FieldParser currentLine;
    private int auxRowCount;
    public int[] bookmarkLevels;
    private RunReader currentRun;
    private int[] columnBounds;
    public int bookmarkCount;
    protected Hashtable<Integer, Integer> cellIndexMap;
    private RunReader lastObject;
    private byte[] rawData;
    private short flagBits;
    public Vector<Long> longs;
    protected boolean allowOleLinks;
    private ArrayList<ShapeObject> floatingObjects;
    public IntList extraList;
    protected int charOffset;
    private Vector<BasicRange> ranges;
    public int cellCounter;
    protected int lastTop;
    private int baseY = 111;
    private int baseTextRow = 251;
    private long textObjectKey = 5764607523034234880L;
    protected int textRowCount = 251;
    private int textColumnCount = 251;
    private int counterX = 0;
    private int counterY = 0;
    private int counterZ = 0;
    private int bufferPos = 0;
    private int counterB = 0;
    private int counterC = 0;
    private int counterD = 0;
    private int counterE = 0;
    private int counterF = 0;
    private int auxCounter = 0;

    /**
     * Returns the paragraphs from the one containing startPos up to the last one ending at or
     * before endPos, scanning paragraph pages from page onward. Each listed parser is handed over
     * and a fresh one is borrowed, so list entries are never reused. The list is empty when
     * Fib.disabled is set.
     */
    private ArrayList<FieldParser> collectParagraphs(int page, int startPos, int endPos) throws IOException {
        ArrayList<FieldParser> list = new ArrayList<>();
        if (!Fib.disabled) {
            int[] pages = this.cellStates.getParagraphPages();
            this.stream.skip(pages[page] * flagBits);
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
                byte[] bArr = blockBuffer;
                int n = counterZ;
                counterZ = n + 1;
                byte b = bArr[n];
                n = counterZ;
                counterZ = n + 1;
                byte b2 = bArr[n];
                n = counterZ;
                counterZ = n + 1;
                byte b3 = bArr[n];
                n = counterZ;
                counterZ = n + 1;
                if (BitFlags.toInt(b, b2, b3, bArr[n]) > startPos) {
                    break;
                }
                index++;
            }
            // The scan leaves counterZ just past the first end beyond startPos, and stepping back
            // two positions lands on that entry's start. For example, with index 2 counterZ is 16
            // and goes back to 8, which is position 2.
            counterZ -= 8;
            FieldParser fieldParser = this.currentLine;
            byte[] bArr = blockBuffer;
            int n = counterZ;
            counterZ = n + 1;
            byte b = bArr[n];
            n = counterZ;
            counterZ = n + 1;
            byte b2 = bArr[n];
            n = counterZ;
            counterZ = n + 1;
            byte b3 = bArr[n];
            n = counterZ;
            counterZ = n + 1;
            fieldParser.start = BitFlags.toInt(b, b2, b3, bArr[n]);
            int[] positions = this.cellStates.getPositions();
            int length = pages.length;
            for (; page < length; page++) {
                for (int entry = index; entry < this.counterB; entry++) {
                    FieldParser line = this.currentLine;
                    byte[] bArr1 = blockBuffer;
                    int n1 = counterZ;
                    counterZ = n1 + 1;
                    byte b4 = bArr1[n1];
                    n1 = counterZ;
                    counterZ = n1 + 1;
                    byte b5 = bArr1[n1];
                    n1 = counterZ;
                    counterZ = n1 + 1;
                    byte b6 = bArr1[n1];
                    n1 = counterZ;
                    counterZ = n1 + 1;
                    line.end = BitFlags.toInt(b4, b5, b6, bArr1[n1]);
                    int end = line.end;
                    // Stops before the first paragraph ending past endPos, leaving it and all
                    // later paragraphs out.
                    if (end > endPos) {
                        return list;
                    }
                    int begin = line.start;
                    // An end below its start is taken to run to the last position in getPositions.
                    if (end < begin) {
                        line.end = positions[positions.length - 1];
                    } else if (end == begin) {
                        line.start = end;
                        byte[] bArr2 = blockBuffer;
                        int n2 = counterZ;
                        counterZ = n2 + 1;
                        byte b7 = bArr2[n2];
                        n2 = counterZ;
                        counterZ = n2 + 1;
                        byte b8 = bArr2[n2];
                        n2 = counterZ;
                        counterZ = n2 + 1;
                        byte b9 = bArr2[n2];
                        n2 = counterZ;
                        counterZ = n2 + 1;
                        line.end = BitFlags.toInt(b7, b8, b9, bArr2[n2]);
                        continue;
                    }
                    byte[] bArr2 = blockBuffer;
                    // Each 13-byte entry starts with the properties' offset in 2-byte words
                    int offset = (bArr2[(this.counterB + 1) * 4 + entry * 13] + 256) % 256 * 2;
                    // Offsets decode to 0..510, and only those strictly between 0 and 510 are
                    // read. For example, a byte of -3 becomes 253, giving offset 506.
                    if (offset > 0 && offset < 510) {
                        linker.readParagraphProperties(bArr2, offset, auxStream, line);
                        if (!isSuppressed()) {
                            LayoutEngine engine = layoutEngine;
                            if (engine.find(engine, -10) != -1) {
                                setFlag(true);
                            }
                        }
                    }
                    // The filled parser now belongs to the list, and the next one starts where
                    // this one ended.
                    list.add(this.currentLine);
                    int lastEnd = this.currentLine.end;
                    this.currentLine = null;
                    (this.currentLine = borrowFieldParser()).start = lastEnd;
                }
                // On moving to the next page, its first position is the start of its first entry,
                // and entries are read from 0 again.
                if (page < length - 1) {
                    this.stream.skip(pages[page + 1] * flagBits);
                    this.stream.readBytes(blockBuffer, 0, flagBits);
                    readFlagState(blockBuffer);
                    counterB = pageEntryCount(counterB, 13);
                    counterZ = 0;
                    FieldParser nextLine = this.currentLine;
                    byte[] bArr1 = blockBuffer;
                    int n1 = counterZ;
                    counterZ = n1 + 1;
                    byte b4 = bArr1[n1];
                    n1 = counterZ;
                    counterZ = n1 + 1;
                    byte b5 = bArr1[n1];
                    n1 = counterZ;
                    counterZ = n1 + 1;
                    byte b6 = bArr1[n1];
                    n1 = counterZ;
                    counterZ = n1 + 1;
                    nextLine.start = BitFlags.toInt(b4, b5, b6, bArr1[n1]);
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
        ((ParagraphManager) document.getPM()).rebuild();
        BookmarkSupport.attachFields(fieldListAlt, document);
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
                        ShapeObject linked = shapeFactory.getShape(linkId);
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
        // reset the caret, or, under forceRefresh with buildAll, apply them. Without cellDirty,
        // nothing happens.
        if (!incremental) {
            BookmarkSupport.applyDirtyFlags(auxRange, document, cellDirty, bnIndexed);
        } else {
            boolean[] dirty = cellDirty;
            if (dirty != null) {
                if (!forceRefresh) {
                    BookmarkSupport.clearDirtyFlags(auxRange, document, dirty.length);
                    BookmarkSupport.resetCaret(document, -1L);
                } else if (buildAll) {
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
                    ShapeObject shape = ShapeBuilder.createShape(text, auxRange, 13, document);
                    if (shape != null) {
                        int columnNumber = placeholder.getColumnNumber();
                        auxRange.setCellObjectForFC(49, columnNumber, shape, 2);
                        shape.setCoordinateState((byte) 1);
                        shape.setColumnNumber(columnNumber);
                        shape.setApplicationType(1);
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
                if (TextAttrUtil.isShared(attrSource, textAttRow, textAttLib)) {
                    ShapeEditor dataByPointer = shape.getDataByPointer();
                    if (dataByPointer instanceof TextObject) {
                        TextRange range = ((TextObject) dataByPointer).getRange();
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
     * Returns 0 when no page does or when Fib.disabled is set. counterB is left at the clamped
     * count of the last page read.
     */
    private int findParagraphPage(int page, int position) throws IOException {
        if (!Fib.disabled) {
            int[] pages = cellStates.getParagraphPages();
            int length = pages.length;
            for (; page < length; page++) {
                RandomAccessStream stream = this.stream;
                int pageIndex = pages[page];
                short size = flagBits;
                // The entry count is kept in the page's last byte
                stream.skip(pageIndex * size + size - 1);
                if ((counterB = pageEntryCount(this.stream.readByte(), 13)) == 0) {
                    // An empty page is treated as having one entry, so position 1 serves as its
                    // end.
                    counterB = 1;
                }
                // Reads the page's final position at byte counterB * 4. For example, page number 3
                // with flagBits 512 and counterB 29 gives 3 * 512 + 116 = 1652.
                this.stream.skip(pages[page] * flagBits + counterB * 4);
                if (this.stream.readInt() > position) {
                    return page;
                }
            }
        }
        return 0;
    }

    /**
     * Lays out paragraphs until the height laid out in this call, baseY - curY, reaches start, or
     * until charOffset reaches lastTop. It resumes from counterX (paragraph page), counter (entry
     * in that page), counterY (next run page), counterD (1-based run in the current run page),
     * counterE (last paragraph end) and counterF (last run end). Does nothing when buildAll is
     * set. setKeepLines(true) is called when lastTop is reached or every paragraph page is used
     * up.
     */
    private final void readObjects(int start) throws IOException {
        if (this.buildAll) {
            return;
        }
        int curY = this.baseY;
        int[] bytePositions = this.cellStates.getParagraphPages();
        int[] attrPositions = this.cellStates.getRunPages();
        int[] subPositions = this.cellStates.getPositions();
        while (this.counterX < bytePositions.length) {
            // A new paragraph page is read when the current one is used up, including on the first
            // call, when both counters are 0.
            if (this.counter >= this.counterB) {
                this.stream.skip(bytePositions[this.counterX] * this.flagBits);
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
                            this.stream.skip(attrPositions[this.counterY++] * this.flagBits);
                            this.stream.readBytes(this.buffer, 0, this.flagBits);
                            this.counterC = pageEntryCount(this.buffer[this.flagBits - 1], 1);
                            this.bufferPos = 0;
                            RunReader runReader = this.currentRun;
                            byte[] bArr = this.buffer;
                            int i2 = this.bufferPos;
                            this.bufferPos = i2 + 1;
                            byte b = bArr[i2];
                            i2 = this.bufferPos;
                            this.bufferPos = i2 + 1;
                            byte b2 = bArr[i2];
                            i2 = this.bufferPos;
                            this.bufferPos = i2 + 1;
                            byte b3 = bArr[i2];
                            i2 = this.bufferPos;
                            this.bufferPos = i2 + 1;
                            runReader.start = BitFlags.toInt(b, b2, b3, bArr[i2]);
                            this.counterD = 1;
                        }
                        byte[] bArr2 = this.buffer;
                        int i3 = this.bufferPos;
                        this.bufferPos = i3 + 1;
                        byte b4 = bArr2[i3];
                        i3 = this.bufferPos;
                        this.bufferPos = i3 + 1;
                        byte b5 = bArr2[i3];
                        i3 = this.bufferPos;
                        this.bufferPos = i3 + 1;
                        byte b6 = bArr2[i3];
                        i3 = this.bufferPos;
                        this.bufferPos = i3 + 1;
                        int runEnd = BitFlags.toInt(b4, b5, b6, bArr2[i3]);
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
                    byte[] bArr = this.blockBuffer;
                    int n = this.counterZ;
                    this.counterZ = n + 1;
                    byte b7 = bArr[n];
                    n = this.counterZ;
                    this.counterZ = n + 1;
                    byte b8 = bArr[n];
                    n = this.counterZ;
                    this.counterZ = n + 1;
                    byte b9 = bArr[n];
                    n = this.counterZ;
                    this.counterZ = n + 1;
                    fieldParser.start = BitFlags.toInt(b7, b8, b9, bArr[n]);
                } else {
                    this.currentLine.start = this.counterE;
                }
                byte[] bArr = this.blockBuffer;
                int n = this.counterZ;
                this.counterZ = n + 1;
                byte b10 = bArr[n];
                n = this.counterZ;
                this.counterZ = n + 1;
                byte b11 = bArr[n];
                n = this.counterZ;
                this.counterZ = n + 1;
                byte b12 = bArr[n];
                n = this.counterZ;
                this.counterZ = n + 1;
                offset = BitFlags.toInt(b10, b11, b12, bArr[n]);
                this.counterE = offset;
                this.currentLine.end = offset;
                // As in collectParagraphs, an end below its start runs to the last position, and
                // an empty entry is skipped without being added.
                if (this.counterE < this.currentLine.start) {
                    this.currentLine.end = subPositions[subPositions.length - 1];
                } else if (this.counterE == this.currentLine.start) {
                    this.counter += 1;
                    continue;
                }
                if (flag) {
                    this.currentRun.start = this.currentLine.start;
                    this.currentRun.end = this.currentLine.end;
                }
                byte[] bArr2 = this.blockBuffer;
                // Each 13-byte entry starts with the properties' offset in 2-byte words
                offset = (bArr2[13 * this.counter + ((this.counterB + 1) * 4)] + 256) % 256 * 2;
                if (offset > 0 && offset < 510) {
                    this.linker.readParagraphProperties(bArr2, offset, this.auxStream, this.currentLine);
                    if (!isSuppressed() && this.layoutEngine.find(this.layoutEngine, -10) != -1) {
                        setFlag(true);
                    }
                }
                while (true) {
                    runs:
                    {
                        // Runs that end inside the paragraph are added whole and the next run is
                        // read, loading the next run page when this one is used up.
                        if (this.currentRun.end < this.currentLine.end) {
                            this.currentLine.runs.addElement(this.currentRun);
                            bArr2 = this.buffer;
                            // The run's property byte follows the run page's (counterC + 1)
                            // positions, and counterD is 1-based.
                            offset = (bArr2[(this.counterC + 1) * 4 + this.counterD - 1] + 256) % 256 * 2;
                            if (offset > 0 && offset < 510) {
                                this.linker.readRunProperties(bArr2, offset, this.currentRun, this.currentLine.properties);
                            }
                            this.counterF = this.currentRun.end;
                            this.currentRun = borrowRunReader();
                            if (++this.counterD > this.counterC) {
                                // With no run pages left, one final run covers the rest of the
                                // paragraph.
                                if (this.counterY >= attrPositions.length) {
                                    this.currentRun.start = this.counterF;
                                    this.currentRun.end = this.currentLine.end;
                                    this.currentLine.runs.addElement(this.currentRun);
                                    this.counterF = this.currentRun.end;
                                    this.currentRun = null;
                                    break runs;
                                }
                                this.stream.skip(attrPositions[this.counterY++] * this.flagBits);
                                this.stream.readBytes(this.buffer, 0, this.flagBits);
                                this.counterC = pageEntryCount(this.buffer[this.flagBits - 1], 1);
                                this.bufferPos = 0;
                                RunReader runReader2 = this.currentRun;
                                bArr = this.buffer;
                                n = this.bufferPos;
                                this.bufferPos = n + 1;
                                byte b13 = bArr[n];
                                n = this.bufferPos;
                                this.bufferPos = n + 1;
                                byte b14 = bArr[n];
                                n = this.bufferPos;
                                this.bufferPos = n + 1;
                                byte b15 = bArr[n];
                                n = this.bufferPos;
                                this.bufferPos = n + 1;
                                runReader2.start = BitFlags.toInt(b13, b14, b15, bArr[n]);
                                this.counterD = 1;
                            } else {
                                this.currentRun.start = this.counterF;
                            }
                            bArr = this.buffer;
                            n = this.bufferPos;
                            this.bufferPos = n + 1;
                            byte b16 = bArr[n];
                            n = this.bufferPos;
                            this.bufferPos = n + 1;
                            byte b17 = bArr[n];
                            n = this.bufferPos;
                            this.bufferPos = n + 1;
                            byte b18 = bArr[n];
                            n = this.bufferPos;
                            this.bufferPos = n + 1;
                            offset = BitFlags.toInt(b16, b17, b18, bArr[n]);
                            this.counterF = offset;
                            this.currentRun.end = offset;
                            continue;
                        }
                        // A run that crosses the paragraph end is split. A clipped copy goes to
                        // this paragraph, and the remainder, now starting at the paragraph end,
                        // carries over to the next paragraph.
                        if (this.currentRun.end != this.currentLine.end) {
                            this.lastObject = this.currentRun.clone();
                            this.lastObject.end = this.currentLine.end;
                            this.currentLine.runs.addElement(this.lastObject);
                            byte[] bArr3 = this.buffer;
                            int runOffset = (bArr3[(this.counterC + 1) * 4 + this.counterD - 1] + 256) % 256 * 2;
                            if (runOffset > 0 && runOffset < 510) {
                                this.linker.readRunProperties(bArr3, runOffset, this.lastObject, this.currentLine.properties);
                            }
                            this.currentRun.start = this.currentLine.end;
                        } else {
                            this.currentLine.runs.addElement(this.currentRun);
                            byte[] bArr4 = this.buffer;
                            int runOffset = (bArr4[(this.counterC + 1) * 4 + this.counterD - 1] + 256) % 256 * 2;
                            if (runOffset > 0 && runOffset < 510) {
                                this.linker.readRunProperties(bArr4, runOffset, this.currentRun, this.currentLine.properties);
                            }
                            this.counterF = this.currentRun.end;
                            this.currentRun = null;
                        }
                    }
                    layoutNextItem();
                    if (this.charOffset >= this.lastTop) {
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
                    if (this.baseY - curY >= start) {
                        break;
                    }
                    continue paragraphs;
                }
                break;
            }
            // If the page ran out before enough height was laid out, go on with the next page.
            if (this.baseY - curY < start) {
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
}
