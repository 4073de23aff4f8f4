package emo.fc.f.writer;

import app.convert.DocBuilder;
import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.simpletext.control.FrameAttrUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.control.TextObject;
import emo.wp.model.StyleManager;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class BookmarkSync implements DocBuilder {
    protected int ascentHeight;
    protected int colIndex;
    private IntList auxList;
    protected String[] authorAbbrs;
    protected int layoutWidth;
    protected int bottomIndex;
    private int elementCount;
    private boolean hasFootnotes;
    protected ListEntry[] fonts;
    protected int sectionOffset;
    private int commentIndex;
    protected int colCountMark;
    public Vector<Byte> byteListA;
    private long levelKeyA;
    private long levelKeyB;
    private long level1Flags;
    private long level4Flags;
    public WPDocument document;
    public DoorsSheet cellHost;
    private Vector<FieldParser> itemVector;
    protected DoorsSheet textUndoManager;
    protected SharedAttrLib attrSource;
    private ShapeFactory shapeLayout;
    protected int frameIndex;
    protected StyleManager styleManager;
    public boolean hasBookmarks;
    protected int frameIndex2;
    public String[] bookmarkNames;
    protected IntList bufferE;
    public long[] bookmarkStarts;
    protected IntList bufferF;
    private RandomAccessStream stream;
    public long[] bookmarkEnds;
    protected IntList bookmarkTable;
    protected IntList bufferH;
    private RandomAccessStream auxStream;
    private int blockPos;
    protected PartLengths config;
    public boolean[] bookmarkActive;
    private int counterE;
    protected LayoutTable cellStates;
    public boolean[] bookmarkFlags;
    public boolean[] bookmarkDone;
    public Hashtable<Integer, Long> cellEndPositions;
    private int counter;
    private FieldParser currentLine;//当前需要操作的行
    private int currentLevel;
    public int[] bookmarkLevels;
    protected Hashtable<Integer, Integer> levelMap;
    protected Hashtable<Integer, Integer> indexMap;
    private PartReader partReader;
    public Vector<String> cellTexts;
    private short flagBits;
    public Vector<Long> longs;
    protected boolean macrosPresent;
    public Vector<Long> bookmarkPositions;
    public IntList markList;
    private ArrayList<ShapeObject> floatingObjects;
    public Hashtable<String, Integer> nameIndex;
    private int colCount;
    private int[] pageIndexes;
    protected int charOffset;
    private int[] endIndexes;
    protected int rowOffset;
    public int[] breakPositions;
    private int[] colBounds;
    protected int altOffset;
    public int sectionCount;
    int cellSeen;
    protected int partStart;
    protected int pageLimit;
    protected int partEnd;
    protected boolean hasColumnNames;
    protected long currentFlags;
    private int baseY = 111;
    private int baseYPrev = 111;
    private Vector<FieldParser> completedLines = new Vector<>();
    private Vector<FieldParser> bodyRuns = new Vector<>();
    protected int commentLength = -1;
    /**
     * The top bits hold the part tag. Bits 32 and up grow by one for each text frame laid out, and
     * the low 32 bits count characters inside the current frame. Clearing the low 32 bits returns
     * to the start of a frame. One frame added to 0x5000000000000000 gives 0x5000000100000000.
     */
    private long cursorFlags = 0x5000000000000000L;
    protected int baseGap = 251;
    private int auxRowCount = 251;
    private HandlerLists[] cellLayouts = null;
    /**
     * This is indexed by ascentHeight - 1 for break indexes 1 to 6.
     */
    private boolean[] handlerTypesSet = new boolean[6];
    private int lastByteCount = 0;
    private int counterC = 0;
    private int cursorI = 0;

    // 查找第一个其读出的值大于 target 的起始索引，找不到时返回 0
    private int findBreakIndex(int start, int target) throws IOException {
        // The block address is starts[i] * flagBits. The block's last byte gives a count, and the
        // int at count * 4 inside the block is compared. With flagBits 512 and a start of 3, the
        // count is read at 2047; a count of 10 then reads the int at 1576. The last count read
        // stays in lastByteCount. This returns 0 both when nothing matches and when skipScan is
        // set.
        if (!config.skipScan) {
            int[] starts = cellStates.getRunStarts();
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

        if (config.level5Length > 0) {
            prepareLevel(5);
            int start = config.mainLength + config.level1Length + config.level2Length + config.level3Length + config.level4Length;
            this.charOffset = start;
            int posA = mapPosition(start);
            int offset = this.colCount;
            int partLength;
            // Level 5 text is clamped to the last frame boundary, so records past it are not read.
            if (config.level5Length > this.bookmarkTable.get(this.bookmarkTable.size() - 1)) {
                partLength = this.bookmarkTable.get(this.bookmarkTable.size() - 1);
            } else {
                partLength = config.level5Length;
            }
            int posB = mapPosition(config.mainLength + config.level1Length + config.level2Length
                    + config.level3Length + config.level4Length + partLength);

            // Level 6 below starts its searches from these indexes instead of 0, since its text
            // follows level 5.
            index1 = findRecordIndex(0, posA);
            index2 = findBreakIndex(0, posA);

            ArrayList<FieldParser> records = this.readRecords(index1, posA, posB);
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
                            cursorFlags += (long) this.currentLine.runs.elementAt(j).length;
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
                        if (size > 1 && itemVector.get(size - 1).getLength() < 2) {
                            itemVector.remove(size - 1);
                        }
                        // 清除低32位
                        this.cursorFlags &= ~0xFFFFFFFFL;
                        int shapeIndex;
                        ShapeObject layout;
                        if (frameIndex < this.bufferE.size()) {
                            shapeIndex = this.bufferE.get(this.frameIndex);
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
                                textWriter = new TextObject(this.textUndoManager, 13);
                                layout.setDataByPointer(textWriter);
                            }

                            int count = itemVector.size();
                            applyCellStyles();

                            for (int i2 = 0; i2 < count; i2++) {
                                FieldParser line = this.currentLine = itemVector.elementAt(i2);
                                if (isGroup && this.styleManager.getChineseAlignType(line.paragraph) == 2) {
                                    this.styleManager.setChineseAlignType(this.currentLine.paragraph, 1);
                                }
                                this.cursorFlags = emitLine(this.cursorFlags, 5, false);
                            }

                            this.cursorFlags = this.restoreSavedPosition(this.cursorFlags, 5, false, null);

                            ComposeElement row = new ComposeElement(this.textUndoManager, this.baseGap, this.auxRowCount, 0, (short) 0x015E);
                            this.textUndoManager.setCellObject(23, row);
                            this.cursorFlags += 0x100000000L;
                            textWriter.setEditingRange(row, null);

                            ESimpleAttributeSet attrSet = this.borrowAttributeSet();
                            FrameAttrUtil.setFrameSize(styleManager,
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
                    } else if (this.blockPos > offset1 || this.blockPos >= this.config.level5Length) {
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

        if (config.level6Length > 0) {
            prepareLevel(6);
            int start = config.mainLength + config.level1Length + config.level2Length + config.level3Length
                    + config.level4Length + config.level5Length;
            this.charOffset = start;
            int posA = mapPosition(start);
            int offset = this.colCount;
            int posB = mapPosition(config.mainLength + config.level1Length + config.level2Length
                    + config.level3Length + config.level4Length + config.level5Length
                    + config.level6Length);

            int index = findRecordIndex(index1, posA);
            int breakIndex = findBreakIndex(index2, posA);

            ArrayList<FieldParser> records = this.readRecords(index, posA, posB);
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
                            cursorFlags += (long) this.currentLine.runs.elementAt(j).length;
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
                        if (this.frameIndex2 < this.bufferF.size()) {
                            shapeIndex = this.bufferF.get(this.frameIndex2);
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
                                textWriter = new TextObject(this.textUndoManager, 13);
                                layout1.setDataByPointer(textWriter);
                            }
                            applyCellStyles();

                            int count = itemVector.size();
                            for (int i2 = 0; i2 < count; i2++) {
                                FieldParser line = this.currentLine = itemVector.elementAt(i2);
                                if (isGroup && this.styleManager.getChineseAlignType(line.paragraph) == 2) {
                                    this.styleManager.setChineseAlignType(this.currentLine.paragraph, 1);
                                }
                                this.cursorFlags = emitLine(this.cursorFlags, 6, false);
                            }

                            this.cursorFlags = this.restoreSavedPosition(this.cursorFlags, 6, false, null);

                            ComposeElement row = new ComposeElement(this.textUndoManager, this.baseGap, this.auxRowCount, 0, (short) 0x015E);
                            this.textUndoManager.setCellObject(23, row);
                            this.cursorFlags += 0x100000000L;
                            textWriter.setEditingRange(row, null);

                            ESimpleAttributeSet attrSet = this.borrowAttributeSet();
                            FrameAttrUtil.setFrameSize(styleManager,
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
                    } else if (this.counterE > offset1 || this.counterE >= this.config.level6Length) {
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
        // baseY moves down by 6, for example from 111 to 117.
        if (this.config.level2Length > 0 && this.breakPositions != null) {
            this.prepareLevel(2);
            hasFootnotes = true;

            int start = config.mainLength + config.level1Length;
            this.charOffset = start;
            int posA = mapPosition(start);
            int offset = this.colCount;
            int posB = mapPosition(config.mainLength + config.level1Length + config.level2Length);

            int index = findRecordIndex(0, posA);
            int breakIndex = findBreakIndex(0, posA);

            ArrayList<FieldParser> records = this.readRecords(index, posA, posB);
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

                    int height = this.currentLine.getLength();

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
                    // bumps levelKeyA for 1, 2 and 5, and levelKeyB for the others.
                    for (; ascentHeight < breakPositions.length; ascentHeight++) {
                        if (cellSeen >= breakPositions[ascentHeight]) {
                            if (ascentHeight > 0 && ascentHeight < 7 && !handlerTypesSet[ascentHeight - 1]) {
                                if (ascentHeight == 5 || ascentHeight == 2 || ascentHeight == 1) {
                                    this.levelKeyA++;
                                } else {
                                    this.levelKeyB++;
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

                    ParseState state = currentLine.state;
                    if (state != null) {
                        this.currentLevel = state.level;
                    } else {
                        this.currentLevel = 0;
                    }

                    // This uses the same grouping as the loop above: remainders 1, 2 and 5 take
                    // levelKeyA. For ascentHeight 7 the remainder is 1 and the layout slot is (7 -
                    // 1) / 6 = 1.
                    int tempHandler = this.ascentHeight % 6;
                    if (tempHandler == 5 || tempHandler == 2 || tempHandler == 1) {
                        this.currentFlags = this.levelKeyA;
                    } else {
                        this.currentFlags = this.levelKeyB;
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
            TextUtils2.initHeaderSheet(document, cellHost, baseY);
            this.baseYPrev = (this.baseY += 0x6);
        }

        if (config.level3Length > 0) {
            prepareLevel(3);
            int start = config.mainLength + config.level1Length + config.level2Length;
            this.charOffset = start;
            int posA = mapPosition(start);
            int offset = this.colCount;
            int posB = mapPosition(config.mainLength + config.level1Length
                    + config.level2Length + config.level3Length);

            int index = findRecordIndex(0, posA);
            int breakIndex = findBreakIndex(0, posA);

            ArrayList<FieldParser> records = this.readRecords(index, posA, posB);
            if (records != null && records.size() > 0) {
                this.readRuns(breakIndex, posA, records);
                this.colCount = offset;
                colCountMark = offset;
                // There is one slot per comment offset; the current comment's slot starts at
                // auxRowCount.
                colBounds = new int[commentOffsets().size()];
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
                        if (commentIndex < this.commentOffsets().size() - 1) {
                            itemVector.addElement(this.currentLine);
                        }
                        int tempCount = this.currentLine.runs.size();
                        for (int j = 0; j < tempCount; j++) {
                            this.cursorFlags += (long) this.currentLine.runs.elementAt(j).length;
                        }
                    }

                    int lineOffset = this.currentLine.offset;
                    this.charOffset += lineOffset;
                    this.elementCount += lineOffset;
                    // Any failure while closing a comment skips to the next comment and drops its
                    // collected lines. currentLine is cleared either way.
                    try {
                        int offset1 = (commentIndex < this.commentOffsets().size() - 1 ? this.commentOffsets()
                                .get(commentIndex + 1) : -1);

                        if (this.elementCount == offset1 && itemVector.size() > 0) {
                            appendNoteParagraph();
                        } else if (this.elementCount > offset1 || this.elementCount >= this.config.level3Length) {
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
        if (config.level1Length > 0 && this.hasColumnNames) {
            prepareLevel(1);
            this.charOffset = this.config.mainLength;
            int posA = mapPosition(this.charOffset);
            int offset = this.colCount;
            int posB = mapPosition(this.config.mainLength + this.config.level1Length);

            int index = findRecordIndex(0, posA);
            int breakIndex = findBreakIndex(0, posA);

            ArrayList<FieldParser> records = readRecords(index, posA, posB);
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
                            this.level1Flags += (long) this.currentLine.runs.elementAt(j).length;
                        }
                    }
                }

                // 重置一些状态
                this.rowOffset = 0;
                // Emitting starts again from the level 1 tag with the low bits zero.
                this.level1Flags = 0x3000000000000000L;
                pageIndexes = new int[cellStates.level1Bounds.length];
                // pageIndexes keeps the baseY at which each level1Bounds segment begins, and
                // colIndex moves on once rowOffset reaches the next bound. Lines without runs
                // still grow rowOffset but never move colIndex.
                pageIndexes[colIndex] = baseY;
                for (int i = 0, size = completedLines.size(); i < size; i++) {

                    this.currentLine = completedLines.get(i);
                    this.rowOffset += this.currentLine.offset;

                    if (this.currentLine.runs.size() != 0) {
                        this.level1Flags = emitLine(this.level1Flags, 1, true);
                        if (rowOffset >= cellStates.level1Bounds[colIndex + 1]) {
                            pageIndexes[colIndex + 1] = baseY;
                            ++colIndex;
                        }
                    }
                }
            }
        }
        colIndex = 0;

        if (config.level4Length > 0) {
            prepareLevel(4);
            int start = config.mainLength + config.level1Length + config.level2Length + config.level3Length;
            this.charOffset = start;
            int posA = mapPosition(start);
            int offset = this.colCount;
            int posB = mapPosition(config.mainLength + config.level1Length + config.level2Length
                    + config.level3Length + config.level4Length);

            int index = findRecordIndex(0, posA);
            int breakIndex = findBreakIndex(0, posA);

            ArrayList<FieldParser> records = this.readRecords(index, posA, posB);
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
                            this.level4Flags += (long) this.currentLine.runs.elementAt(j).length;
                        }
                    }
                }

                // 重置一些状态
                this.altOffset = 0;
                // This works as for level 1, with level4Bounds, endIndexes and bottomIndex.
                this.level4Flags = 0x4000000000000000L;
                endIndexes = new int[cellStates.level4Bounds.length];
                endIndexes[bottomIndex] = baseY;
                for (int i = 0, size = bodyRuns.size(); i < size; i++) {

                    this.currentLine = bodyRuns.get(i);
                    this.altOffset += this.currentLine.offset;

                    if (this.currentLine.runs.size() != 0) {
                        this.level4Flags = emitLine(this.level4Flags, 4, true);

                        if (this.altOffset >= this.cellStates.level4Bounds[bottomIndex + 1]) {
                            endIndexes[bottomIndex + 1] = baseY;
                            ++bottomIndex;
                        }
                    }
                }
            }
        }
        bottomIndex = 0;

    }

}
